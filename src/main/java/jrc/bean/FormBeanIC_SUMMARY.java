/*
 * Gathers the per-method summaries of one process. The constructor takes the process-level data
 * and the first method row from a DetailFormBeanIC. addFormBean then adds further rows keyed by
 * method name, keeping the first row for each method and logging any later one. The map is exposed
 * and replaceable through its getter and setter.
 */
package jrc.bean;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class FormBeanIC_SUMMARY implements Serializable {
	static final Logger logger = Logger.getLogger(FormBeanIC_SUMMARY.class);
	private static final long serialVersionUID = 1L;

	/**
	 * The key is the lowercased, trimmed method name. Values built by DetailFormBeanIC's getVal
	 * are already in that form, so they match the key the constructor stored.
	 */
	public void addFormBean(DetailFormBeanIC_SUMMARY det) {
		// Create new key.
		String keys = det.getMethodName().toLowerCase().trim();
		// Add only the first entry per method; duplicates are logged
		if (!formBean.containsKey(keys)) {
			formBean.put(keys, det);
		} else {
			// A repeated method is logged at error level and dropped, so addFormBean never
			// replaces an existing entry.
			logger.error("Check  processes::" + det.getUuid() + "--" + det.getNameProces() + "/ method::"
					+ det.getMethodName());
		}
	}

	// Storage data
	private HashMap<String, DetailFormBeanIC_SUMMARY> formBean = new HashMap<String, DetailFormBeanIC_SUMMARY>();
	private String processName;
	private String location;
	private String reference;
	private String amountReference;
	private String unitReference;
	private String uuidProcessName;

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

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getUuidProcessName() {
		return uuidProcessName;
	}

	public void setUuidProcessName(String uuidProcessName) {
		this.uuidProcessName = uuidProcessName;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public FormBeanIC_SUMMARY(DetailFormBeanIC detForm) {
		setProcessName(detForm.getNameProces());
		setLocation(detForm.getLocation());
		setUuidProcessName(detForm.getUuid());
		setReference(detForm.getReference());
		setAmountReference(detForm.getAmountReference());
		setUnitReference(detForm.getUnitReference());
		// The seed row goes in under the raw method string, without the lowercasing and trimming
		// that addFormBean applies.
		formBean.put(detForm.getMethod(), new DetailFormBeanIC_SUMMARY(detForm));
	}

	public HashMap<String, DetailFormBeanIC_SUMMARY> getFormBean() {
		return formBean;
	}

	public void setFormBean(HashMap<String, DetailFormBeanIC_SUMMARY> formBean) {
		this.formBean = formBean;
	}

}
