/*
 * Collects the processes of one model, with a uuid, a base name and a scaling factor. Processes
 * sit in two maps, one keyed by ID and one holding processes whose refObjectId is known, and
 * getProcess searches them in that order. setProcessall merges both maps into a third.
 * setProcessForAll swaps an updated process into whichever of the three maps already hold its key.
 */
package bean;

import java.util.HashMap;

public class ModelBean {

	

	String uuid = "";

	String baseName = "";

	/**
	 * Held as a string and defaults to "1"; any caller that does arithmetic with it has to parse
	 * it first.
	 */
	String scalingFactor = "1";

	HashMap<String, String> idProcessMoltiplicatoreReference = new HashMap<String, String>();

	String referenceToReferenceProcess = "";

	public HashMap<String, ProcessInstanceBean> processInstances = new HashMap<String, ProcessInstanceBean>();
	
	/**
	 * carico i processi di cui conosco il refObjectId
	 */
	
	public HashMap<String, ProcessInstanceBean> processIdRefInstances = new HashMap<String, ProcessInstanceBean>();
	
	
	/**
	 * If an ID is in both maps, the entry in processInstances wins. An ID found in neither map
	 * gives null, not an exception.
	 */
	public ProcessInstanceBean getProcess(String Id) {
		
		if (this.processInstances.containsKey(Id)) {

			return this.processInstances.get(Id);

		} else if(this.processIdRefInstances.containsKey(Id) ) {
			
			return this.processIdRefInstances.get(Id);
			
		}else {
			
			return null;
			
		}

	}

	/**
	 * Stays empty until setProcessall runs, and it does not follow later changes to the other two
	 * maps.
	 */
	public HashMap<String, ProcessInstanceBean> processall = new HashMap<String, ProcessInstanceBean>();
	

	public HashMap<String, ProcessInstanceBean> getProcessall() {
		return processall;
	}

	/**
	 * Does not clear processall first, so entries from earlier calls remain. processIdRefInstances
	 * is added second, so on a shared key its process overwrites the one from processInstances.
	 * That is the reverse of getProcess, which prefers processInstances.
	 */
	public void setProcessall(){
		
		this.processall.putAll(this.processInstances);
		this.processall.putAll(this.processIdRefInstances);
	}

	public HashMap<String, ProcessInstanceBean> getProcessIdRefInstances() {
		return processIdRefInstances;
	}

	public void setProcessIdRefInstances(HashMap<String, ProcessInstanceBean> processIdRefInstances) {
		this.processIdRefInstances = processIdRefInstances;
	}

	public HashMap<String, String> getIdProcessMoltiplicatoreReference() {
		return idProcessMoltiplicatoreReference;
	}

	public void setIdProcessMoltiplicatoreReference(HashMap<String, String> idProcessMoltiplicatoreReference) {
		this.idProcessMoltiplicatoreReference = idProcessMoltiplicatoreReference;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getBaseName() {
		return baseName;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	public String getScalingFactor() {
		return scalingFactor;
	}

	public void setScalingFactor(String scalingFactor) {
		this.scalingFactor = scalingFactor;
	}

	public String getReferenceToReferenceProcess() {
		return referenceToReferenceProcess;
	}

	public void setReferenceToReferenceProcess(String referenceToReferenceProcess) {
		this.referenceToReferenceProcess = referenceToReferenceProcess;
	}

	public HashMap<String, ProcessInstanceBean> getProcessInstances() {
		return processInstances;
	}

	public void setProcessInstances(HashMap<String, ProcessInstanceBean> processInstances) {
		this.processInstances = processInstances;
	}

	
	/**
	 * Never adds a key, so a process that none of the maps holds is ignored. The key is the
	 * process's getDataSetInternalID().
	 */
	public void setProcessForAll(ProcessInstanceBean processDown) {
	// replace the process only in the maps that already contain it
		
	if(this.processInstances.containsKey(processDown.getDataSetInternalID())) {

		this.processInstances.put(processDown.getDataSetInternalID(), processDown);
		
	}
	
	if(this.processIdRefInstances.containsKey(processDown.getDataSetInternalID())) {

		this.processIdRefInstances.put(processDown.getDataSetInternalID(), processDown);
		
	}
	
	
	// Only updated if setProcessall has already copied this key in.
	if(this.processall.containsKey(processDown.getDataSetInternalID())) {

		this.processall.put(processDown.getDataSetInternalID(), processDown);
	}
	
     
		
	}
	

	
}
