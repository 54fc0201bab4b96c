/*
 * Holds descriptive string attributes of a method (uuid, unit, global, weighted, short
 * description, name and version), with a setter for each field.
 */
package bean.pr;

public class MethodBean {

	private String name;
	
	private String uuid;
	private String unit; 
	private String global;
	private String weighted;
	private String shortDesc;
	private String version;
	
	
	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Fills five of the seven fields; name and version stay null until setName or setVersion is
	 * called.
	 */
	public MethodBean(String uuidVal, String unitVal, String globalVal, String weightedVal,String shortDescVal){
		setGlobal(globalVal);
		setUnit(unitVal);
		setUuid(uuidVal);
		setWeighted(weightedVal);
		setShortDesc(shortDescVal);
	}
	
	public MethodBean() {
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getShortDesc() {
		return shortDesc;
	}
	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}
	
	public String getUuid() {
		return uuid;
	}
	public String getWeighted() {
		return weighted;
	}

	public void setWeighted(String weighted) {
		this.weighted = weighted;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getGlobal() {
		return global;
	}
	public void setGlobal(String global) {
		this.global = global;
	}
	
}
