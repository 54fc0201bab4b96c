package jrc.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * General form - storage all data get from excel files
 * 
 *
 */
public class FormBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Every row adds to count, including rows merged into an existing entry. So count can exceed
	 * the number of map entries.
	 */
	void addFormBean(DetailFormBean det) {
		count++;
		// Create new key.
		String keys = det.getUUID().toLowerCase().trim() + det.getName().toLowerCase().trim();
		// Search the exists elements an add duble data from one UUID
		if (formBean.containsKey(keys)) {
			DetailFormBean existingDetail = formBean.get(keys);
			existingDetail.addNew(det);
			formBean.put(keys, existingDetail);
		} else {
			formBean.put(keys, det);
		}
	}

	// Storage data
	HashMap<String, DetailFormBean> formBean = new HashMap<String, DetailFormBean>();
	private int count;
	private String cod;

	public FormBean() {
		setCount(0);
	}

	public String getCod() {
		return cod;
	}

	public void setCod(String cod) {
		this.cod = cod;
	}

	public HashMap<String, DetailFormBean> getFormBean() {
		return formBean;
	}

	public void setFormBean(HashMap<String, DetailFormBean> formBean) {
		this.formBean = formBean;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
