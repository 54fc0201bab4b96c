/*
 * Mutable record of thirteen string values, each with a getter that returns the field and a setter
 * that overwrites it with no check or conversion. Every field starts as the empty string, so a
 * getter returns "" rather than null until a setter stores something else. The fields are
 * package-private, so other classes in bean can read and write them directly and bypass the
 * accessors.
 */
package bean;

public class BeanCheck {
	/**
	 * Initialised to "" rather than left null, so callers can compare or concatenate without a
	 * null check on a fresh object.
	 */
	String uuidProcess = "";
	String nameProcess="";
	public String getNameProcess() {
		return nameProcess;
	}

	public void setNameProcess(String nameProcess) {
		this.nameProcess = nameProcess;
	}

	public String getNameModel() {
		return nameModel;
	}

	public void setNameModel(String nameModel) {
		this.nameModel = nameModel;
	}

	/**
	 * Declaration order has no effect in Java, so fields placed between accessors behave the same
	 * as fields declared at the top.
	 */
	String ID = "";
	String uuidModel = "";
	String nameModel = "";
	/**
	 * Held as text, not numbers, so any comparison or arithmetic on these two values needs the
	 * caller to parse them first.
	 */
	String m_F_original = "";
	String m_F_calculated = "";
	String uuidProductFlow = "";

	public String getTypeOfDataSet() {
		return typeOfDataSet;
	}

	public void setTypeOfDataSet(String typeOfDataSet) {
		this.typeOfDataSet = typeOfDataSet;
	}

	String type = "";
	String typeOfDataSet = "";
	String referenceToReferenceProcessUUID = "";
	String referenceFlowuuid = "";

	public String getReferenceToReferenceProcessUUID() {
		return referenceToReferenceProcessUUID;
	}

	public void setReferenceToReferenceProcessUUID(String referenceToReferenceProcessUUID) {
		this.referenceToReferenceProcessUUID = referenceToReferenceProcessUUID;
	}

	public String getReferenceFlowuuid() {
		return referenceFlowuuid;
	}

	public void setReferenceFlowuuid(String referenceFlowuuid) {
		this.referenceFlowuuid = referenceFlowuuid;
	}

	String linked = "";

	public String getUuidProductFlow() {
		return uuidProductFlow;
	}

	public void setUuidProductFlow(String uuidProductFlow) {
		this.uuidProductFlow = uuidProductFlow;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLinked() {
		return linked;
	}

	public void setLinked(String linked) {
		this.linked = linked;
	}

	public String getUuidProcess() {
		return uuidProcess;
	}

	public void setUuidProcess(String uuidProcess) {
		this.uuidProcess = uuidProcess;
	}

	public String getID() {
		return ID;
	}

	/**
	 * The parameter is named iD, unlike the field ID, so the plain assignment needs no this
	 * prefix.
	 */
	public void setID(String iD) {
		ID = iD;
	}

	public String getUuidModel() {
		return uuidModel;
	}

	public void setUuidModel(String uuidModel) {
		this.uuidModel = uuidModel;
	}

	public String getM_F_original() {
		return m_F_original;
	}

	public void setM_F_original(String m_F_original) {
		this.m_F_original = m_F_original;
	}

	public String getM_F_calculated() {
		return m_F_calculated;
	}

	public void setM_F_calculated(String m_F_calculated) {
		this.m_F_calculated = m_F_calculated;
	}
}
