/*
 * Reduces a DetailFormBeanIC to one method's values for a summary. It keeps the method name, the
 * characterised unit and value, the weighted percentage, and the process uuid, name and location,
 * with the weighted unit fixed to "%". FormBeanIC_SUMMARY stores these per method name.
 */
package jrc.bean;

import java.io.Serializable;

public class DetailFormBeanIC_SUMMARY implements Serializable {
	private static final long serialVersionUID = 1L;
	private String charUnit;
	private String charValue;
	private String weightedUnit;
	private String weighted;
	private String uuid;
	private String nameProces;
	private String location;
	private String methodName;

	/**
	 * Fields are copied as they stand, so nulls from a DetailFormBeanIC built with the empty
	 * constructor pass through. The normalize and weightedPT values and the reference data are not
	 * carried over.
	 */
	public DetailFormBeanIC_SUMMARY(DetailFormBeanIC detForm) {
		setMethodName(detForm.getMethod());
		setCharUnit(detForm.getUnit());
		setCharValue(detForm.getCharResult());
		setWeighted(detForm.getWeightedPerch());
		setNameProces(detForm.getNameProces());
		setLocation(detForm.getLocation());
		setUuid(detForm.getUuid());
		setWeightedUnit("%");
	}

	public String getMethodName() {
		return methodName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getCharUnit() {
		return charUnit;
	}

	public void setCharUnit(String charUnit) {
		this.charUnit = charUnit;
	}

	public String getCharValue() {
		return charValue;
	}

	public void setCharValue(String charValue) {
		this.charValue = charValue;
	}

	public String getWeightedUnit() {
		return weightedUnit;
	}

	public void setWeightedUnit(String weightedUnit) {
		this.weightedUnit = weightedUnit;
	}

	public String getWeighted() {
		return weighted;
	}

	public void setWeighted(String weighted) {
		this.weighted = weighted;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getNameProces() {
		return nameProces;
	}

	public void setNameProces(String nameProces) {
		this.nameProces = nameProces;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
