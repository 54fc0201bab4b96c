/*
 * Pairs an old and a new value for one code and method, and getDif returns new minus old. Each
 * constructor fills one side and leaves the other at 0.
 */
package jrc.bean;

import java.io.Serializable;

/**
 * General form of Storage all data get from excel files
 * 
 * 
 *
 */

public class FormCompareBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cod;
	private double cfOld;
	private double cfNew;
	private String nameMethod;

	/**
	 * Here cf becomes the new value with the old value at 0, so getDif returns cf itself. A
	 * non-numeric cf throws NumberFormatException.
	 */
	public FormCompareBean(String cod, String cf, String name) {
		setCod(cod);
		setCfNew(Double.parseDouble(cf));
		setCfOld(Double.parseDouble("0"));
		setNameMethod(name);
	}

	/**
	 * Here cf becomes the old value and the new value stays 0, so getDif returns minus cf.
	 */
	public FormCompareBean(String cod, String cf, String cfOther, String name) {
		setCod(cod);
		setCfNew(Double.parseDouble("0"));
		setCfOld(Double.parseDouble(cf));
		setNameMethod(name);
	}

	public FormCompareBean() {
		setCfNew(Double.parseDouble("0"));
		setCfOld(Double.parseDouble("0"));
	}

	public String getCod() {
		return cod;
	}

	public void setCod(String cod) {
		this.cod = cod;
	}

	public double getCfOld() {
		return cfOld;
	}

	public void setCfOld(double cfOld) {
		this.cfOld = cfOld;
	}

	public double getCfNew() {
		return cfNew;
	}

	public void setCfNew(double cfNew) {
		this.cfNew = cfNew;
	}

	public String getNameMethod() {
		return nameMethod;
	}

	public void setNameMethod(String nameMethod) {
		this.nameMethod = nameMethod;
	}

	public double getDif() {
		return cfNew - cfOld;
	}

}
