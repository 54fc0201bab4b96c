/*
 * Mutable record for one process: name, uuid, dataSetInternalID, location, position x and y as
 * strings, a parameter map and two lists of Connection. getXfinal and getYfinal derive end
 * coordinates from y or x plus the static sizes lenghx, lenghy and lenghtparameter. These sizes
 * are shared by every instance, so their static setters change the results for all objects.
 * setMarimeProcess only ever raises the stored count.
 */
package bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Dto {
	/**
	 * Starts at "1" and is compared numerically in setMarimeProcess, so it must always hold an
	 * integer string.
	 */
	public String marimeProcess="1";
	public String generate = "";
	public String idLanditerator = "0";
	public String name;
	public String uuid;
	public String dataSetInternalID;
	

	public String getDataSetInternalID() {
		return dataSetInternalID;
	}

	public void setDataSetInternalID(String dataSetInternalID) {
		this.dataSetInternalID = dataSetInternalID;
	}

	static int lenghtparameter = 5;
	static int lenghy =26;
	static int lenghx = 26;

	public static int getLenghtparameter() {
		return lenghtparameter;
	}

	public static void setLenghtparameter(int lenghtparameter) {
		Dto.lenghtparameter = lenghtparameter;
	}

	public static int getLenghy() {
		return lenghy;
	}

	public static void setLenghy(int lenghy) {
		Dto.lenghy = lenghy;
	}

	public static int getLenghx() {
		return lenghx;
	}

	public static void setLenghx(int lenghx) {
		Dto.lenghx = lenghx;
	}


	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public String getMarimeProcess() {
		return marimeProcess;
	}

	public void setMarimeProcess(String marimePro) {
		// Keeps the larger value: starting from "1", setting "3" stores "3" and a later "2" is
		// ignored. A non-integer or null argument throws NumberFormatException from
		// Integer.parseInt.
		if (Integer.parseInt(marimePro)>Integer.parseInt(marimeProcess))
		this.marimeProcess = marimePro;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getYfinal() {
		// Built from x, not y: with x "10", three parameters and the default sizes, 10 + 26 + 3*5
		// = 51, returned as "51". x is null until set, and Integer.parseInt(null) throws
		// NumberFormatException.
		int xValue = Integer.parseInt(x);
		int yFinal = xValue + lenghy + (parameters.size() * lenghtparameter);
		return "" + yFinal;
	}

	public String getIdLanditerator() {
		return idLanditerator;
	}

	public void setIdLanditerator(String idLanditerator) {
		this.idLanditerator = idLanditerator;
	}

	public String getXfinal() {
		// Built from y: with y "40" and lenghx 26 this returns "66". It throws the same
		// NumberFormatException if y is unset or not an integer.
		int yValue = Integer.parseInt(y);
		int xFinal = yValue + lenghx;
		return "" + xFinal;
	}

	public String getGenerate() {
		return generate;
	}

	public void setGenerate(String generate) {
		this.generate = generate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public List<Connection> getConnection() {
		return connection;
	}

	public void setConnection(List<Connection> connection) {
		this.connection = connection;
	}

	public Dto() {

	}

	public String x;
	public String y;

	public HashMap<String, String> getParameters() {
		return parameters;
	}



	public String getNumberConnection() {
		return numberConnection;
	}
/**
 * Every new Dto gets this location until setLocation replaces it.
 */
public String location="EU-28+EFTA";

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setNumberConnection(String numberConnection) {
		this.numberConnection = numberConnection;
	}

	public String numberConnection;

	/**
	 * The connection lists and the parameter map start empty, and their getters return the live
	 * collections, so entries a caller adds change this object.
	 */
	public List<Connection> connectionLand = new ArrayList<Connection>();

	public List<Connection> getConnectionLand() {
		return connectionLand;
	}

	public void setConnectionLand(List<Connection> connectionLand) {
		this.connectionLand = connectionLand;
	}

	public void setParameters(HashMap<String, String> parameters) {
		this.parameters = parameters;
	}

	public HashMap<String, String> parameters = new HashMap<String, String>();

	public List<Connection> connection = new ArrayList<Connection>();
}
