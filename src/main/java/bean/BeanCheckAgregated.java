/*
 * Mutable holder for the uuid and name of a model, a process and a REF process, all starting as
 * empty strings, plus a map from string keys to FormReportBean values. Every field is public, so
 * callers can bypass the accessors.
 */
package bean;

import java.util.HashMap;

public class BeanCheckAgregated {
	public String uuidModel = "";
	public String nameModel = "";

	public String getUuidModel() {
		return uuidModel;
	}

	public void setUuidModel(String uuidModel) {
		this.uuidModel = uuidModel;
	}

	public String getNameModel() {
		return nameModel;
	}

	public void setNameModel(String nameModel) {
		this.nameModel = nameModel;
	}

	public String uuidProcess = "";
	public String nameProcess="";
	public String uuidREFProcess = "";
	public String nameREFProcess="";

	public String getUuidREFProcess() {
		return uuidREFProcess;
	}

	public void setUuidREFProcess(String uuidREFProcess) {
		this.uuidREFProcess = uuidREFProcess;
	}

	public String getNameREFProcess() {
		return nameREFProcess;
	}

	public void setNameREFProcess(String nameREFProcess) {
		this.nameREFProcess = nameREFProcess;
	}

	/**
	 * Created empty for each instance. getUuidFormVal hands out this same map, so entries a caller
	 * adds appear here, and setUuidFormVal swaps in the caller's map without copying its entries.
	 */
	public HashMap<String, FormReportBean> uuidFormVal=new HashMap<String, FormReportBean>();

	public String getUuidProcess() {
		return uuidProcess;
	}

	public void setUuidProcess(String uuidProcess) {
		this.uuidProcess = uuidProcess;
	}

	public String getNameProcess() {
		return nameProcess;
	}

	public void setNameProcess(String nameProcess) {
		this.nameProcess = nameProcess;
	}

	public HashMap<String, FormReportBean> getUuidFormVal() {
		return uuidFormVal;
	}

	public void setUuidFormVal(HashMap<String, FormReportBean> uuidFormVal) {
		this.uuidFormVal = uuidFormVal;
	}
	
	

}
