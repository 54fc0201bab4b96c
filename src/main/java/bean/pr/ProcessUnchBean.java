/*
 * Holds a referenced object id, a location, a short description and an integer valIch, all set by
 * its single constructor.
 */
package bean.pr;

public class ProcessUnchBean {

	
	private String location;
	private String refObjectId;
	private String shortDescriptionVal;
	private int valIch;
	
	
	public ProcessUnchBean(String refObjectId,String location, String shortDescriptionVal,int valIch){
		setRefObjectId(refObjectId);
		setLocation(location);
		setShortDescriptionVal(shortDescriptionVal);
		setValIch(valIch);	
		
	}
	
	
	
	public String getRefObjectId() {
		return refObjectId;
	}

	public void setRefObjectId(String refObjectId) {
		this.refObjectId = refObjectId;
	}

	public String getShortDescriptionVal() {
		return shortDescriptionVal;
	}

	public void setShortDescriptionVal(String shortDescriptionVal) {
		this.shortDescriptionVal = shortDescriptionVal;
	}

	public int getValIch() {
		return valIch;
	}

	public void setValIch(int valIch) {
		this.valIch = valIch;
	}

	public String getLocation() {
		if(location!=null){
			return location.trim();
		}else{
			return "";
		}
	}

	/**
	 * Trims on store and again on read, and null becomes "", so a value like " DE" reads back as
	 * "DE".
	 */
	public void setLocation(String location) {
		if(location!=null){
			this.location = location.trim();
		}else{
			this.location="";
		}
		
	}
	
	
}
