/*
 * Holds one parameter: a name, mean, minimum and maximum values, a formula, a relative standard
 * deviation, and two flags. All numbers are stored as strings. It implements Serializable so it
 * can be written out and read back.
 */
package bean;

import java.io.Serializable;

public class ParameterBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps saved copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String name = "";
	/**
	 * Boxed Boolean that starts as false, but the setters accept null, so readers that unbox it
	 * could get a NullPointerException.
	 */
	public Boolean calculated = false;
	public String meanValue = "";
	public String minimumValue = "";
	/**
	 * Unlike the other values, which start empty, the maximum defaults to "1".
	 */
	public String maximumValue = "1";
	public String formula = "";
	public String relativeStandardDeviation95In = "";

	public Boolean calculClose = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getCalculClose() {
		return calculClose;
	}

	public void setCalculClose(Boolean calculClose) {
		this.calculClose = calculClose;
	}

	public Boolean getCalculated() {
		return calculated;
	}

	public void setCalculated(Boolean calculated) {
		this.calculated = calculated;
	}

	public String getMeanValue() {
		return meanValue;
	}

	public void setMeanValue(String meanValue) {
		this.meanValue = meanValue;
	}

	public String getMinimumValue() {
		return minimumValue;
	}

	public void setMinimumValue(String minimumValue) {
		this.minimumValue = minimumValue;
	}

	public String getMaximumValue() {
		return maximumValue;
	}

	public void setMaximumValue(String maximumValue) {
		this.maximumValue = maximumValue;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getRelativeStandardDeviation95In() {
		return relativeStandardDeviation95In;
	}

	public void setRelativeStandardDeviation95In(String relativeStandardDeviation95In) {
		this.relativeStandardDeviation95In = relativeStandardDeviation95In;
	}

}
