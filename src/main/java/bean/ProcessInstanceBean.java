/*
 * Holds the state of one process instance as plain mutable data: string identifiers and a scaling
 * value, two flags, a map of named parameters, a map of input exchanges keyed by string, a list of
 * output exchanges, and a further string map named valFactorDerived. Every field is public and
 * also has a getter and setter, so callers can reach the same state either way. Strings start as
 * the empty string and collections start empty, so a fresh bean returns no nulls from its getters.
 */
package bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProcessInstanceBean {

	
	/**
	 * The string and the factoreMultiplicazioneSet flag are independent fields; setting one never
	 * changes the other, so callers keep them in step themselves.
	 */
	public String factoreMultiplicazione="";
	public boolean factoreMultiplicazioneSet=false;
	public String dataSetInternalID="";
	
	public String referenceToProcessID="";
	public String scalingFactor="";
	
	/**
	 * Boxed Boolean, unlike the primitive flag above, so setCalculatedFactor(null) is accepted and
	 * getCalculatedFactor then returns null.
	 */
	public Boolean calculatedFactor=false;
	
	
	public HashMap<String, String> parameters = new HashMap<String, String>();
	public HashMap<String, IntputExchangeBean> inputExchange = new HashMap<String, IntputExchangeBean>();
	
	
	
	/**
	 * Returns the live map, not a copy, so a put by the caller changes this bean's state directly.
	 */
	public HashMap<String, IntputExchangeBean> getInputExchange() {
		return inputExchange;
	}

	/**
	 * Replaces the map reference itself; later changes to the passed map are seen through this
	 * bean.
	 */
	public void setInputExchange(HashMap<String, IntputExchangeBean> inputExchange) {
		this.inputExchange = inputExchange;
	}

	public HashMap<String, String> valFactorDerived= new HashMap<String, String>();
	
	public boolean isFactoreMultiplicazioneSet() {
		return factoreMultiplicazioneSet;
	}

	public void setFactoreMultiplicazioneSet(boolean factoreMultiplicazioneSet) {
		this.factoreMultiplicazioneSet = factoreMultiplicazioneSet;
	}

	public HashMap<String, String> getValFactorDerived() {
		return valFactorDerived;
	}

	public void setValFactorDerived(HashMap<String, String> valFactorDerived) {
		this.valFactorDerived = valFactorDerived;
	}

	public List<OutputExchangeBean> outputExchange= new ArrayList<OutputExchangeBean>();

	public List<OutputExchangeBean> getOutputExchange() {
		return outputExchange;
	}

	public void setOutputExchange(List<OutputExchangeBean> outputExchange) {
		this.outputExchange = outputExchange;
	}
	
	public String getScalingFactor() {
		return scalingFactor;
	}

	public void setScalingFactor(String scalingFactor) {
		this.scalingFactor = scalingFactor;
	}

	public String getFactoreMultiplicazione() {
		return factoreMultiplicazione;
	}

	public void setFactoreMultiplicazione(String factoreMultiplicazione) {
		this.factoreMultiplicazione = factoreMultiplicazione;
	}
	
	
	public String getDataSetInternalID() {
		return dataSetInternalID;
	}

	public void setDataSetInternalID(String dataSetInternalID) {
		this.dataSetInternalID = dataSetInternalID;
	}
	
	public String getReferenceToProcessID() {
		return referenceToProcessID;
	}

	public void setReferenceToProcessID(String referenceToProcessID) {
		this.referenceToProcessID = referenceToProcessID;
	}
	
	public HashMap<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(HashMap<String, String> parameters) {
		this.parameters = parameters;
	}

	public Boolean getCalculatedFactor() {
		return calculatedFactor;
	}

	public void setCalculatedFactor(Boolean calculatedFactor) {
		this.calculatedFactor = calculatedFactor;
	}
	
	
	
	
}
