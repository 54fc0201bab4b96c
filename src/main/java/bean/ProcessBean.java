/*
 * Extends ProcessBaseBean with a location, an exchange direction, a factor flag, a moreFlowsSum
 * flag and two mean values kept as strings. Each constructor fills a different subset of fields,
 * and anything left unset keeps the Java default. The location is trimmed and has null turned into
 * "", both when it is set and when it is read.
 */
package bean;

public class ProcessBean extends ProcessBaseBean{
	
	private String location;
	private String exchangeDirection;
	private boolean factor;
	
	
	

	private boolean moreFlowsSum;
	private String meanValueVal; 
	private String meanValueValCF;
	
	
	
	
	
	
	
	public void setExchangeDirection(String exchangeDirection) {
		this.exchangeDirection = exchangeDirection;
	}
	
	public boolean isMoreFlowsSum() {
		return moreFlowsSum;
	}
	public String getExchangeDirection() {
		return exchangeDirection;
	}
	public void setMoreFlowsSum(boolean moreFlowsSum) {
		this.moreFlowsSum = moreFlowsSum;
	}
	public String getMeanValueValCF() {
		return meanValueValCF;
	}
	public void setMeanValueValCF(String meanValueValCF) {
		this.meanValueValCF = meanValueValCF;
	}
	public boolean isFactor() {
		return factor;
	}
	public void setFactor(boolean factor) {
		this.factor = factor;
	}
	/**
	 * Leaves the location unset; getLocation still returns "" for it.
	 */
	public ProcessBean(int rowId , double wheighted, String shortDescriptionVal, String refObjectId) {
		
		this.setMoreFlowsSum(false);
		this.setRow(rowId);
		this.setRefObjectId(refObjectId);
		this.setWheighted(wheighted);
		this.setShortDescriptionVal( shortDescriptionVal);
	}
	
	/**
	 * Clears factor explicitly; the two constructors that take meanValueValCF do not set it, but
	 * it still defaults to false.
	 */
	public ProcessBean( String refObjectId, String shortDescriptionVal, String meanValueVal, String location) {
		
		this.setMoreFlowsSum(false);
		this.setRefObjectId(refObjectId);
		this.setShortDescriptionVal( shortDescriptionVal);
		this.setMeanValueVal(meanValueVal);
		this.setLocation(location);
		
		this.setFactor(false);
	}
	
	public ProcessBean( String refObjectId, String shortDescriptionVal, String meanValueVal, String location, String exchangeDirection) {
		
		this.setMoreFlowsSum(false);
		this.setRefObjectId(refObjectId);
		this.setShortDescriptionVal( shortDescriptionVal);
		this.setMeanValueVal(meanValueVal);
		this.setLocation(location);
		this.setExchangeDirection(exchangeDirection);
		this.setFactor(false);
	}
	
	/**
	 * moreFlowsSum is first cleared and then overwritten by the argument, so the argument decides
	 * its value.
	 */
	public ProcessBean( String refObjectId, String shortDescriptionVal, String meanValueVal, String location,String meanValueValCF, boolean moreFlowsSum) {
		
		this.setMoreFlowsSum(false);
		this.setRefObjectId(refObjectId);
		this.setShortDescriptionVal( shortDescriptionVal);
		this.setMeanValueVal(meanValueVal);
		this.setLocation(location);
		
		this.setMeanValueValCF(meanValueValCF);
		
		this.setMoreFlowsSum(moreFlowsSum);
		
	}
	
	public ProcessBean( String refObjectId, String shortDescriptionVal, String meanValueVal, String location,String meanValueValCF, boolean moreFlowsSum, String exchangeDirection) {
		
		this.setMoreFlowsSum(false);
		this.setRefObjectId(refObjectId);
		this.setShortDescriptionVal( shortDescriptionVal);
		this.setMeanValueVal(meanValueVal);
		this.setLocation(location);
		
		this.setMeanValueValCF(meanValueValCF);
		
		this.setMoreFlowsSum(moreFlowsSum);
		this.setExchangeDirection(exchangeDirection);
		
	}
	
	

	/**
	 * Sets only the location and weight; refObjectId and the description stay null.
	 */
	public ProcessBean(String location, double wheighted) {
		
		this.setLocation(location);
		this.setWheighted(wheighted);
	}
	/**
	 * Every field keeps its default: null strings, false flags, zero row and weight.
	 */
	public ProcessBean() {
	}
	public String getMeanValueVal() {
		return meanValueVal;
	}
	public void setMeanValueVal(String meanValueVal) {
		this.meanValueVal = meanValueVal;
	}
	/**
	 * Since setLocation already trims, this trim only matters if the field is set another way. A
	 * null field gives "".
	 */
	public String getLocation() {
		if( location != null) {
			return location.trim();
		} else {
			return "";
		}
	}
	/**
	 * For example, "  IT " is stored as "IT", and null is stored as "".
	 */
	public void setLocation(String location) {
		if( location != null )
		this.location = location.trim();
		else 
			this.location = "";
	}

}
