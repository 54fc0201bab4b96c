/*
 * Describes one output exchange of a process: its flow and location, the downstream process and
 * flow, a dominant marker, and partial and full multiplication factors kept as strings. A
 * calculateFactor flag goes with the factors. All string fields are public and start empty, and
 * write() dumps three of them to the log.
 */
package bean;

import org.apache.log4j.Logger;

public class OutputExchangeBean {

	public String flowUUID = "";
	public String locationFlowUUID = "";
	/**
	 * Shared by all instances. The log4j logger is named after this class.
	 */
	final static Logger logger = Logger.getLogger(OutputExchangeBean.class);

	public String getLocationFlowUUID() {
		return locationFlowUUID;
	}

	public void setLocationFlowUUID(String locationFlowUUID) {
		this.locationFlowUUID = locationFlowUUID;
	}

	public String getLocationFlowDownUUID() {
		return locationFlowDownUUID;
	}

	public void setLocationFlowDownUUID(String locationFlowDownUUID) {
		this.locationFlowDownUUID = locationFlowDownUUID;
	}

	public String processUUID = "";
	public String idDownProccess = "";
	public String flowDownUUID = "";
	public String locationFlowDownUUID = "";

	/**
	 * Held as a string; this class gives no meaning to its values.
	 */
	public String dominant = "";

	public String partialMultiplicatorFactor = "";
	public String multiplicatorFactor = "";

	/**
	 * Defaults to false and is changed only through setCalculateFactor or the public field.
	 */
	public boolean calculateFactor = false;

	public String getMultiplicatorFactor() {
		return multiplicatorFactor;
	}

	public void setMultiplicatorFactor(String multiplicatorFactor) {
		this.multiplicatorFactor = multiplicatorFactor;
	}

	public boolean isCalculateFactor() {
		return calculateFactor;
	}

	public void setCalculateFactor(boolean calculateFactor) {
		this.calculateFactor = calculateFactor;
	}

	public String getPartialMultiplicatorFactor() {
		return partialMultiplicatorFactor;
	}

	public void setPartialMultiplicatorFactor(String partialMultiplicatorFactor) {
		this.partialMultiplicatorFactor = partialMultiplicatorFactor;
	}

	/**
	 * Declared among the accessors; it is a separate value from multiplicatorFactor and
	 * partialMultiplicatorFactor.
	 */
	public String multiplicationFactorforOutputExchange = "";

	public String getMultiplicationFactorforOutputExchange() {
		return multiplicationFactorforOutputExchange;
	}

	public void setMultiplicationFactorforOutputExchange(String multiplicationFactorforOutputExchange) {
		this.multiplicationFactorforOutputExchange = multiplicationFactorforOutputExchange;
	}

	public String getFlowUUID() {
		return flowUUID;
	}

	public void setFlowUUID(String flowUUID) {
		this.flowUUID = flowUUID;
	}

	public String getProcessUUID() {
		return processUUID;
	}

	public void setProcessUUID(String processUUID) {
		this.processUUID = processUUID;
	}

	public String getIdDownProccess() {
		return idDownProccess;
	}

	public void setIdDownProccess(String idDownProccess) {
		this.idDownProccess = idDownProccess;
	}

	public String getFlowDownUUID() {
		return flowDownUUID;
	}

	public void setFlowDownUUID(String flowDownUUID) {
		this.flowDownUUID = flowDownUUID;
	}

	public String getDominant() {
		return dominant;
	}

	public void setDominant(String dominant) {
		this.dominant = dominant;
	}

	/**
	 * Logs at WARN level, joining each label straight onto its value with no separator. For
	 * example, an idDownProccess of "P1" logs as "idDownProccessP1", and an empty field logs only
	 * the label.
	 */
	public void write() {
		logger.warn("idDownProccess" + this.idDownProccess);
		logger.warn("partialMultiplicatorFactor" + this.partialMultiplicatorFactor);
		logger.warn("multiplicatorFactor" + this.multiplicatorFactor);

	}
}
