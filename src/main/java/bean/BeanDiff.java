/*
 * Holds a process uuid, name and location, set together by the only constructor, plus two
 * string-to-string maps, lciaProvider and summary, that callers fill after construction.
 */
package bean;

import java.util.HashMap;

public class BeanDiff {
	String uuidProcess = "";
	String nameProcess="";
	String location="";
	/**
	 * Both maps start empty and their getters return the live objects, so callers add entries
	 * through the returned map; the setters replace the reference without copying.
	 */
	public HashMap<String, String> lciaProvider = new HashMap<String, String>();
	public HashMap<String, String> summary = new HashMap<String, String>();
	

	public BeanDiff(String location,String uuidProcess,String name) {
		setUuidProcess(uuidProcess);
		setNameProcess(name);
		setLocation(location);

	}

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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public HashMap<String, String> getLciaProvider() {
		return lciaProvider;
	}

	public void setLciaProvider(HashMap<String, String> lciaProvider) {
		this.lciaProvider = lciaProvider;
	}

	public HashMap<String, String> getSummary() {
		return summary;
	}

	public void setSummary(HashMap<String, String> summary) {
		this.summary = summary;
	}


	
	
}
