/*
 * Mutable link record with a start side and a land side: each side has a flow name with amount,
 * unit and Misura strings, plus a process uuid, a process id and a position id.
 * idLandCountProcess, numberConnectionLand, idPosition and dominant are stored alongside them. Dto
 * keeps lists of these objects in its connection and connectionLand fields. Every value is a
 * public String with a plain getter and setter.
 */
package bean;

public class Connection {
	/**
	 * With no initializer these fields stay null until set, so code reading them must allow for
	 * null.
	 */
	public String flowNameStart;
	public String flowNameStartAmount;
	/**
	 * Amounts and units are kept as text, so any sum or unit conversion has to parse them outside
	 * this class.
	 */
	public String flowNameStartUnit;
	public String flowNameStartMisura;
	public String flowNameLand;
	public String flowNameLandAmount;
	public String flowNameLandUnit;
	public String flowNameLandMisura;
	public String idStartPos;

	/**
	 * The uuid and id of each end's process are stored separately, and nothing here checks that
	 * they agree.
	 */
	public String uuidStartProcess;
	public String idStartProcess;
	public String idLandProcess;
	public String idLandCountProcess;
	public String uuidLandProcess;
	public String idLandPos;
	public String idPosition;
	/**
	 * dominant alone starts as "", so getDominant returns an empty string, not null, on a fresh
	 * object.
	 */
	public String dominant = "";
	/**
	 * numberConnectionLand is a String like the rest, so a caller that counts with it must parse
	 * it and write the result back as text.
	 */
	public String numberConnectionLand;

	public String getFlowNameStart() {
		return flowNameStart;
	}

	public void setFlowNameStart(String flowNameStart) {
		this.flowNameStart = flowNameStart;
	}

	public String getFlowNameStartAmount() {
		return flowNameStartAmount;
	}

	public void setFlowNameStartAmount(String flowNameStartAmount) {
		this.flowNameStartAmount = flowNameStartAmount;
	}

	public String getFlowNameStartUnit() {
		return flowNameStartUnit;
	}

	public void setFlowNameStartUnit(String flowNameStartUnit) {
		this.flowNameStartUnit = flowNameStartUnit;
	}

	public String getFlowNameLand() {
		return flowNameLand;
	}

	public void setFlowNameLand(String flowNameLand) {
		this.flowNameLand = flowNameLand;
	}

	public String getFlowNameLandAmount() {
		return flowNameLandAmount;
	}

	public void setFlowNameLandAmount(String flowNameLandAmount) {
		this.flowNameLandAmount = flowNameLandAmount;
	}

	

	public String getFlowNameLandUnit() {
		return flowNameLandUnit;
	}

	public void setFlowNameLandUnit(String flowNameLandUnit) {
		this.flowNameLandUnit = flowNameLandUnit;
	}

	public String getIdStartProcess() {
		return idStartProcess;
	}

	

	public String getIdPosition() {
		return idPosition;

	}

	public void setIdPosition(String idPosition) {
		this.idPosition = idPosition;
	}

	public String getDominant() {
		return dominant;
	}

	public void setDominant(String dominant) {
		this.dominant = dominant;
	}

	public String getIdStartPos() {
		return idStartPos;
	}

	public void setIdStartPos(String idStartPos) {
		this.idStartPos = idStartPos;
	}

	public String getFlowNameStartMisura() {
		return flowNameStartMisura;
	}

	public void setFlowNameStartMisura(String flowNameStartMisura) {
		this.flowNameStartMisura = flowNameStartMisura;
	}

	public String getFlowNameLandMisura() {
		return flowNameLandMisura;
	}

	public String getIdLandCountProcess() {
		return idLandCountProcess;
	}

	public void setIdLandCountProcess(String idLandCountProcess) {
		this.idLandCountProcess = idLandCountProcess;
	}

	public void setFlowNameLandMisura(String flowNameLandMisura) {
		this.flowNameLandMisura = flowNameLandMisura;
	}

	public String getIdLandPos() {
		return idLandPos;
	}

	public void setIdLandPos(String idLandPos) {
		this.idLandPos = idLandPos;
	}

	public void setIdStartProcess(String idStartProcess) {
		this.idStartProcess = idStartProcess;
	}

	public String getIdLandProcess() {
		return idLandProcess;
	}

	public String getNumberConnectionLand() {
		return numberConnectionLand;
	}

	public String getUuidStartProcess() {
		return uuidStartProcess;
	}

	public void setUuidStartProcess(String uuidStartProcess) {
		this.uuidStartProcess = uuidStartProcess;
	}

	public String getUuidLandProcess() {
		return uuidLandProcess;
	}

	public void setUuidLandProcess(String uuidLandProcess) {
		this.uuidLandProcess = uuidLandProcess;
	}

	public void setNumberConnectionLand(String numberConnectionLand) {
		this.numberConnectionLand = numberConnectionLand;
	}

	public void setIdLandProcess(String idLandProcess) {
		this.idLandProcess = idLandProcess;
	}

}
