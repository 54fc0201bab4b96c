/*
 * Holds the data used to describe a model: the model uuid, several maxleng values kept as strings,
 * the name, amount, unit and measure of its starting flow, that flow's uuid, and a map of Dto
 * objects keyed by string. Nothing here computes; the values are set and read through the
 * accessors or the public fields.
 */
package bean;

import java.util.HashMap;

public class ModelImgBean {

	String uuid = "";
	String maxlengparam = "";
	String maxlengconnectionland = "";
	String maxlengconnectionStart = "";
	
	/**
	 * Like the other maxleng values, these are kept as strings that start empty. Any numeric use
	 * needs a parse by the caller.
	 */
	String maxlengx = "";
	String maxlengy = "";

	/**
	 * These five public fields have no initializer, so they are null until set, unlike the string
	 * fields that start as "".
	 */
	public String flowNameStart;
	public String flowNameStartAmount;
	public String flowNameStartUnit;
	public String flowNameStartMisura;
	
	public String flowUUID;

	/**
	 * Holds the same kind of map as ModelBean. setIdProcessMoltiplicatoreReference replaces the
	 * map itself, so later changes to the caller's map show through here.
	 */
	HashMap<String, String> idProcessMoltiplicatoreReference = new HashMap<String, String>();

	String referenceToReferenceProcess = "";

	/**
	 * Public and created empty. getProcessDto returns this same map, so callers that add to it
	 * change the bean.
	 */
	public HashMap<String, Dto> processDto = new HashMap<String, Dto>();
	

	public String getUuid() {
		return uuid;
	}
	
	

	public String getMaxlengconnectionland() {
		return maxlengconnectionland;
	}

	public void setMaxlengconnectionland(String maxlengconnectionland) {
		this.maxlengconnectionland = maxlengconnectionland;
	}

	public String getMaxlengconnectionStart() {
		return maxlengconnectionStart;
	}

	public void setMaxlengconnectionStart(String maxlengconnectionStart) {
		this.maxlengconnectionStart = maxlengconnectionStart;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	

	public HashMap<String, String> getIdProcessMoltiplicatoreReference() {
		return idProcessMoltiplicatoreReference;
	}

	public void setIdProcessMoltiplicatoreReference(HashMap<String, String> idProcessMoltiplicatoreReference) {
		this.idProcessMoltiplicatoreReference = idProcessMoltiplicatoreReference;
	}

	public String getMaxlengparam() {
		return maxlengparam;
	}

	public void setMaxlengparam(String maxlengparam) {
		this.maxlengparam = maxlengparam;
	}

	

	public String getReferenceToReferenceProcess() {
		return referenceToReferenceProcess;
	}

	public void setReferenceToReferenceProcess(String referenceToReferenceProcess) {
		this.referenceToReferenceProcess = referenceToReferenceProcess;
	}

	public HashMap<String, Dto> getProcessDto() {
		return processDto;
	}

	public String getMaxlengx() {
		return maxlengx;
	}

	public void setMaxlengx(String maxlengx) {
		this.maxlengx = maxlengx;
	}

	public String getMaxlengy() {
		return maxlengy;
	}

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

	public String getFlowNameStartMisura() {
		return flowNameStartMisura;
	}

	public void setFlowNameStartMisura(String flowNameStartMisura) {
		this.flowNameStartMisura = flowNameStartMisura;
	}

	public void setMaxlengy(String maxlengy) {
		this.maxlengy = maxlengy;
	}

	public String getFlowUUID() {
		return flowUUID;
	}

	public void setFlowUUID(String flowUUID) {
		this.flowUUID = flowUUID;
	}

	/**
	 * Replaces the map reference, so a map obtained earlier from getProcessDto no longer belongs
	 * to this bean.
	 */
	public void setProcessDto(HashMap<String, Dto> processDto) {
		this.processDto = processDto;
	}

}
