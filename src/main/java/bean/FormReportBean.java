/*
 * Holds one row of a form report as plain strings: a uuid, a name, up to five report columns, a
 * type, unit, global and weighted values, a reference-to-reference value and a calculated result.
 * Every field starts as an empty string. Each constructor stores the values it is given and sets
 * the unused report columns, type and reference-to-reference to empty strings. The getters
 * therefore return null only if a caller passes null in.
 */
package bean;

public class FormReportBean {

	private String name = "";
	private String uuid = "";
	private String type = "";
	private String unitVal = "";

	public String getUnitVal() {
		return unitVal;
	}

	public void setUnitVal(String unitVal) {
		this.unitVal = unitVal;
	}

	public String getGlobalVal() {
		return globalVal;
	}

	public void setGlobalVal(String globalVal) {
		this.globalVal = globalVal;
	}

	public String getWeightedVal() {
		return weightedVal;
	}

	public void setWeightedVal(String weightedVal) {
		this.weightedVal = weightedVal;
	}

	/**
	 * Declared after the accessors that use them; in Java, where a field is declared does not
	 * change how those methods see it.
	 */
	private String globalVal = "";
	private String weightedVal = "";

	private String report1 = "";
	private String report2 = "";
	private String report3 = "";
	private String report4 = "";
	private String report5 = "";
	
	private String referenceToReference = "";

	/**
	 * No constructor sets this, so it stays empty until setCalculatedResult is called.
	 */
	private String calculatedResult = "";


	public String getReferenceToReference() {
		return referenceToReference;
	}

	public void setReferenceToReference(String referenceToReference) {
		this.referenceToReference = referenceToReference;
	}

	public String getCalculatedResult() {
		return calculatedResult;
	}

	public void setCalculatedResult(String calculatedResult) {
		this.calculatedResult = calculatedResult;
	}

	/**
	 * Only the uuid and name are filled; the five report columns, type and reference-to-reference
	 * are set to "". The unit, global and weighted values keep their field default of "".
	 */
	public FormReportBean(String uuid, String name) {
		super();

		this.setUuid(uuid);

		this.setName(name);

		this.setReport1("");
		this.setReport2("");
		this.setReport3("");
		this.setReport4("");
		this.setReport5("");
		this.setType("");
		
		this.setReferenceToReference("");

	}

	/**
	 * Same as the two-argument form, but report1 holds the given value and report2 to report5 are
	 * empty.
	 */
	public FormReportBean(String uuid, String name, String report1) {
		super();

		this.setUuid(uuid);

		this.setName(name);

		this.setReport1(report1);
		this.setReport2("");
		this.setReport3("");
		this.setReport4("");
		this.setReport5("");
		this.setType("");
		
		this.setReferenceToReference("");
	}
	/**
	 * Fills report1 and report2; report3 to report5, type and reference-to-reference become empty
	 * strings.
	 */
	public FormReportBean(String uuid, String name, String report1, String report2) {
		super();

		this.setUuid(uuid);

		this.setName(name);

		this.setReport1(report1);
		this.setReport2(report2);
		this.setReport3("");
		this.setReport4("");
		this.setReport5("");
		this.setType("");
		
		this.setReferenceToReference("");
	}

	/**
	 * The only constructor that sets the unit, global and weighted values; the other three leave
	 * them as empty strings.
	 */
	public FormReportBean(String uuid, String name, String report1, String report2, String unitVal, String globalVal,
			String weightedVal) {
		super();

		this.setUuid(uuid);

		this.setName(name);

		this.setReport1(report1);
		this.setReport2(report2);
		this.setReport3("");
		this.setReport4("");
		this.setReport5("");
		this.setType("");
		
		this.setReferenceToReference("");

		this.setWeightedVal(weightedVal);
		this.setUnitVal(unitVal);
		this.setGlobalVal(globalVal);

	}

	

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReport1() {
		return report1;
	}

	public void setReport1(String report1) {
		this.report1 = report1;
	}

	public String getReport2() {
		return report2;
	}

	public void setReport2(String report2) {
		this.report2 = report2;
	}

	public String getReport3() {
		return report3;
	}

	public void setReport3(String report3) {
		this.report3 = report3;
	}

	public String getReport4() {
		return report4;
	}

	public void setReport4(String report4) {
		this.report4 = report4;
	}

	public String getReport5() {
		return report5;
	}

	public void setReport5(String report5) {
		this.report5 = report5;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
