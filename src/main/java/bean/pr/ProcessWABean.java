/*
 * Extends ProcessBaseBean with an impact category and a unit. It is built either from an existing
 * ProcessBean or from raw values.
 */
package bean.pr;

public class ProcessWABean extends ProcessBaseBean {

	
	
	private String impactCategory;
	private String unit;
	
	
	
	
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Copies id, short description and weight from proc, but not row, which stays 0; unit stays
	 * null. proc must be non-null.
	 */
	public ProcessWABean(ProcessBean proc,String impactCategoryVal){
		
		setRefObjectId(proc.getRefObjectId());
		setShortDescriptionVal(proc.getShortDescriptionVal());
		setWheighted(proc.getWheighted());
		setImpactCategory(impactCategoryVal);
		
	}
	

	/**
	 * Package-private, so only classes in bean.pr can use this variant, which also sets the unit.
	 */
	ProcessWABean(ProcessBean proc,String impactCategoryVal, String unitVal) {
		setRefObjectId(proc.getRefObjectId());
		setShortDescriptionVal(proc.getShortDescriptionVal());
		setWheighted(proc.getWheighted());
		
		setImpactCategory(impactCategoryVal);
		setUnit(unitVal);
	}

	/**
	 * methodName is stored as the impact category and nameGraph as the short description.
	 */
	public ProcessWABean(String uuID, String nameGraph,String methodName,double valTotal, String valUnit) {
		setRefObjectId(uuID);
		setShortDescriptionVal(nameGraph);
		setWheighted(valTotal);
		setImpactCategory(methodName);
		setUnit(valUnit);
	}

	public ProcessWABean(String refObjectId, String shortDescriptionVal, double wheighted, String impactCategoryVal){
		setRefObjectId(refObjectId);
		setShortDescriptionVal(shortDescriptionVal);
		setWheighted(wheighted);
		setImpactCategory(impactCategoryVal);
		
		
	}
	
	
	
	public String getImpactCategory() {
		return impactCategory;
	}

	public void setImpactCategory(String impactCategory) {
		this.impactCategory = impactCategory;
	}		
	
	
}
