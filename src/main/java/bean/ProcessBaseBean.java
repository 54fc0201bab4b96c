/*
 * Base for ProcessBean, holding a refObjectId, a short description, a double weight and a row
 * number. The fields have no initializer, so the strings start null and the numbers start at 0.
 */
package bean;

public class ProcessBaseBean {
	
	private String refObjectId;
	private String shortDescriptionVal;
	private double wheighted;
	private int row;
	
	

	
	
	public int getRow() {
		return row;
	}
	public void setRow(int row) {
		this.row = row;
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
	public double getWheighted() {
		return wheighted;
	}
	public void setWheighted(double wheighted) {
		this.wheighted = wheighted;
	}
	
	
	

}
