/*
 * Holds one merged record per UUID and name built from spreadsheet percentages.
 * FormBean.addFormBean keys entries by the lowercased, trimmed UUID plus name and calls addNew
 * when a key repeats. The constructor stores the percentage as a fraction in the sum and in both
 * bounds. addNew then grows the count and sum and widens the bounds.
 */
package jrc.bean;

import general.Util;

import java.io.Serializable;

/**
 * General form of Storage all data get from excel tables
 * 
 *
 */

public class DetailFormBean extends Util implements Serializable {
	private static final long serialVersionUID = 1L;
	private String UUID;
	private String name;
	private int countUuid;
	private double perchentageSum;
	private double lowerP;
	private double haigherP;
	private String sourceExcelName;

	public String getSourceExcelName() {
		return sourceExcelName;
	}

	public void setSourceExcelName(String sourceExcelName) {
		this.sourceExcelName = sourceExcelName;
	}

	/**
	 * Percentages are divided by 100, so "25" gives 0.25 for the sum and both bounds. If
	 * checkIsNumber rejects the text, all three stay 0.0 while the count is still one.
	 */
	public DetailFormBean(String uuid, String name, String sourceExcelName, String perchentage) {
		setUUID(uuid);
		setName(name);
		setSourceExcelName(sourceExcelName);
		setCountUuid(1);
		if (checkIsNumber(perchentage)) {
			setPerchentageSum(Double.parseDouble(perchentage) / 100);
			setHaigherP(Double.parseDouble(perchentage) / 100);
			setLowerP(Double.parseDouble(perchentage) / 100);
		}
	}

	/**
	 * If the processes already exists action to avoid duplicate
	 * 
	 * @param det
	 */
	public void addNew(DetailFormBean det) {
		// The incoming bean's sum is read as its single value, which holds for a freshly built
		// bean. Merging 0.40 into 0.25 gives count 2, sum 0.65 and higher bound 0.40.
		countUuid = countUuid + 1;
		setPerchentageSum(perchentageSum + det.getPerchentageSum());
		if (det.getPerchentageSum() < lowerP)
			lowerP = det.getPerchentageSum();
		if (det.getPerchentageSum() > haigherP) {
			haigherP = det.getPerchentageSum();
			// The source file name follows the highest percentage seen, so it names the sheet that
			// supplied haigherP.
			setSourceExcelName(det.getSourceExcelName());
		}
	}

	public String getUUID() {
		if (UUID != null)
			return UUID;
		return "";
	}

	public void setUUID(String uUID) {
		UUID = uUID;
	}

	public String getName() {
		if (name != null)
			return name;
		return "";
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCountUuid() {
		return countUuid;
	}

	public void setCountUuid(int countUuid) {
		this.countUuid = countUuid;
	}

	public double getPerchentageSum() {
		return perchentageSum;
	}

	public void setPerchentageSum(double perchentageSum) {
		this.perchentageSum = perchentageSum;
	}

	public double getLowerP() {
		return lowerP;
	}

	public void setLowerP(double lowerP) {
		this.lowerP = lowerP;
	}

	public double getHaigherP() {
		return haigherP;
	}

	public void setHaigherP(double haigherP) {
		this.haigherP = haigherP;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
