/*
 * Extends ProcessBaseBean with a location, an exchange direction, two mean-value strings and two
 * flags. It is filled through one of six constructors, each of which sets a different subset of
 * the fields. Location is normalized on both set and get: it is trimmed and null becomes the empty
 * string, so getLocation never returns null.
 */
package bean.pr;

public class ProcessBean extends ProcessBaseBean{

	
	
	private String location;
	private String exchangeDirection;

	
	private boolean factor;
	
	
	

	private boolean moreFlowsSum;

	
	private String meanValueVal;

	private String meanValueValCF;
	

	
	public String getExchangeDirection() {
		return exchangeDirection;
	}


	public void setExchangeDirection(String exchangeDirection) {
		this.exchangeDirection = exchangeDirection;
	}


	public boolean isMoreFlowsSum() {
		return moreFlowsSum;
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
	 * Row-based form: valSummary becomes the weight and methodName the short description. Location
	 * stays null inside, yet getLocation still returns the empty string.
	 */
	public ProcessBean(int rowId,double valSummary, String methodName, String refObjectId){
		setMoreFlowsSum(false);
		setRow(rowId);
		setRefObjectId(refObjectId);
		setWheighted(valSummary);
		setShortDescriptionVal(methodName);
	}
	
	public ProcessBean(String refObjectId, String shortDescriptionVal,String meanValueVal,String location) {
		
		setMoreFlowsSum(false);
		setRefObjectId(refObjectId);
		setShortDescriptionVal(shortDescriptionVal);
		setMeanValueVal(meanValueVal);
		setLocation(location);
		setFactor(false);
		
	}
	
	
	public ProcessBean(String refObjectId, String shortDescriptionVal,String meanValueVal,String location,String exchangeDirection) {
		
		setMoreFlowsSum(false);
		setRefObjectId(refObjectId);
		setShortDescriptionVal(shortDescriptionVal);
		setMeanValueVal(meanValueVal);
		setLocation(location);
		setExchangeDirection(exchangeDirection);
		setFactor(false);
		
	}
	

	/**
	 * moreFlowsSum is cleared first and then set from val, so its final value is val. factor is
	 * not set here and keeps the primitive default false.
	 */
	public ProcessBean(String refObjectId, String shortDescriptionVal,String meanValueVal,String location, String meanValue, boolean val) {
		
		setMoreFlowsSum(false);
		setRefObjectId(refObjectId);
		setShortDescriptionVal(shortDescriptionVal);
		setMeanValueVal(meanValueVal);
		setLocation(location);
		setMeanValueValCF(meanValue);
		setMoreFlowsSum(val);
		
	}
	public ProcessBean(String refObjectId, String shortDescriptionVal,String meanValueVal,String location, String meanValue, boolean val, String exchangeDirection) {
		
		setMoreFlowsSum(false);
		setRefObjectId(refObjectId);
		setShortDescriptionVal(shortDescriptionVal);
		setMeanValueVal(meanValueVal);
		setLocation(location);
		setMeanValueValCF(meanValue);
		setMoreFlowsSum(val);
		setExchangeDirection(exchangeDirection);
		
	}
	
	
	
	
	/**
	 * Only location and weight are set; moreFlowsSum and factor stay false, and the string fields
	 * stay null.
	 */
	public ProcessBean(String location, double wheighted){
		setLocation(location);
		setWheighted(wheighted);
	}
	
	
	
	
	
	public String getMeanValueVal() {
		return meanValueVal;
	}

	public void setMeanValueVal(String meanValueVal) {
		this.meanValueVal = meanValueVal;
	}


	public String getLocation() {
		if(location!=null){
			return location.trim();
		}else{
			return "";
		}
	}

	/**
	 * Example: "  IT " is stored as "IT", and null is stored as "".
	 */
	public void setLocation(String location) {
		if(location!=null){
			this.location = location.trim();
		}else{
			this.location="";
		}
		
	}
	
	
	
	
	
	
	
}
