/*
 * Builds one record from two spreadsheet rows. A result row supplies the method, characterised
 * result, unit, and normalised and weighted values in cells 0 to 5. A header row supplies the
 * process name, location, and the reference name, amount and unit in cells 0 to 4. The file name
 * gives the uuid and source name. Every cell passes through getVal except the unit, which uses
 * getValNormal to keep its letter case. The no-argument constructor leaves every field null.
 */
package jrc.bean;

import java.io.Serializable;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 * General form of Storage all data get from excel files
 * 
 * 
 *
 */

public class DetailFormBeanIC implements Serializable {
	private static final long serialVersionUID = 1L;
	private String charResult;
	private String unit;
	private String normalize;
	private String weightedPT;
	private String weightedPerch;
	private String uuid;
	private String nameProces;
	private String location;
	private String reference;
	private String amountReference;
	private String unitReference;
	private String method;
	private String sourceExcelName;

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getAmountReference() {
		return amountReference;
	}

	public void setAmountReference(String amountReference) {
		this.amountReference = amountReference;
	}

	public String getUnitReference() {
		return unitReference;
	}

	public void setUnitReference(String unitReference) {
		this.unitReference = unitReference;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

	public DetailFormBeanIC(Row nextRow, String nameFile, Row zeroRow) {
		setCharResult(getVal(nextRow.getCell(1)));
		setUnit(getValNormal(nextRow.getCell(2)));
		setNormalize(getVal(nextRow.getCell(3)));
		setWeightedPT(getVal(nextRow.getCell(4)));
		setWeightedPerch(getVal(nextRow.getCell(5)));
		setNameProces(getVal(zeroRow.getCell(0)));
		setLocation(getVal(zeroRow.getCell(1)));
		// Set refernece data - name and value
		setReference(getVal(zeroRow.getCell(2)));
		setAmountReference(getVal(zeroRow.getCell(3)));
		setUnitReference(getVal(zeroRow.getCell(4)));

		// The text after the last underscore becomes the uuid with the extension included, so
		// "steel_ab12.xlsx" gives "ab12.xlsx". With no underscore, lastIndexOf returns -1 and the
		// whole name is kept.
		setUuid(nameFile.substring(nameFile.lastIndexOf("_") + 1));
		// replaceAll takes a regular expression, so the leading dot matches any character, and
		// each occurrence of any character followed by xlsx is removed.
		setSourceExcelName(nameFile.replaceAll(".xlsx", ""));
		setMethod(getVal(nextRow.getCell(0)));
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public DetailFormBeanIC() {

	}

	public String getCharResult() {
		return charResult;
	}

	public void setCharResult(String charResult) {
		this.charResult = charResult;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getNormalize() {
		return normalize;
	}

	public void setNormalize(String normalize) {
		this.normalize = normalize;
	}

	public String getWeightedPT() {
		return weightedPT;
	}

	public void setWeightedPT(String weightedPT) {
		this.weightedPT = weightedPT;
	}

	public String getWeightedPerch() {
		return weightedPerch;
	}

	public void setWeightedPerch(String weightedPerch) {
		this.weightedPerch = weightedPerch;
	}

	public String getSourceExcelName() {
		return sourceExcelName;
	}

	public void setSourceExcelName(String sourceExcelName) {
		this.sourceExcelName = sourceExcelName;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Numbers come back as Java's double text, so 3 becomes "3.0", and strings are lowercased and
	 * trimmed. Null cells and any other cell type give an empty string, so callers never receive
	 * null.
	 */
	private static String getVal(Cell cell) {
		if (cell != null) {
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_NUMERIC:
				return "" + cell.getNumericCellValue();
			case Cell.CELL_TYPE_STRING:
				return cell.getStringCellValue().toLowerCase().trim();
			default:
				break;

			}
		}
		return "";
	}

	/**
	 * Works the same as getVal but keeps the original letter case of strings.
	 */
	private static String getValNormal(Cell cell) {
		if (cell != null) {
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_NUMERIC:
				return "" + cell.getNumericCellValue();
			case Cell.CELL_TYPE_STRING:
				return cell.getStringCellValue().trim();
			default:
				break;

			}
		}
		return "";
	}

}
