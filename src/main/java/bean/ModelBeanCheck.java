/*
 * Records the output and input flow uuids of one process and detects repeats. Each setCheckOutput
 * or setCheckInput call stores the key in its main map. If that key was already present, the call
 * also copies it into the matching check map, so a non-empty check map means some flow uuid was
 * added more than once.
 */
package bean;

import java.util.HashMap;

public class ModelBeanCheck {

	String uuidProcess = "";
	String ID = "";
	HashMap<String, String> outputUuidFlow = new HashMap<String, String>();
	HashMap<String, String> inputUuidFlow = new HashMap<String, String>();

	HashMap<String, String> checkOutputUuidFlow = new HashMap<String, String>();
	HashMap<String, String> checkInputUuidFlow = new HashMap<String, String>();


	public String getUuidProcess() {
		return uuidProcess;
	}

	public void setUuidProcess(String uuidProcess) {
		this.uuidProcess = uuidProcess;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	/**
	 * Checks for the key before the put, so the first call never marks a duplicate. For example,
	 * ("a","x") then ("a","y") leaves a→y in both outputUuidFlow and checkOutputUuidFlow.
	 */
	public void setCheckOutput(String output, String Link) {

		if (this.outputUuidFlow.containsKey(output)) {
			this.checkOutputUuidFlow.put(output, Link);

		}
		
		this.outputUuidFlow.put(output, Link);

	}

	/**
	 * The input maps only record presence, so each key maps to itself. A second call with the same
	 * input puts it into checkInputUuidFlow.
	 */
	public void setCheckInput(String input) {
		if(this.inputUuidFlow.containsKey(input)) {
			this.checkInputUuidFlow.put(input, input);
		}
		
		this.inputUuidFlow.put(input, input);

	}

	public HashMap<String, String> getOutputUuidFlow() {
		return outputUuidFlow;
	}

	public void setOutputUuidFlow(HashMap<String, String> outputUuidFlow) {
		this.outputUuidFlow = outputUuidFlow;
	}

	public HashMap<String, String> getInputUuidFlow() {
		return inputUuidFlow;
	}

	public void setInputUuidFlow(HashMap<String, String> inputUuidFlow) {
		this.inputUuidFlow = inputUuidFlow;
	}

	public HashMap<String, String> getCheckOutputUuidFlow() {
		return checkOutputUuidFlow;
	}

	public void setCheckOutputUuidFlow(HashMap<String, String> checkOutputUuidFlow) {
		this.checkOutputUuidFlow = checkOutputUuidFlow;
	}

	public HashMap<String, String> getCheckInputUuidFlow() {
		return checkInputUuidFlow;
	}

	public void setCheckInputUuidFlow(HashMap<String, String> checkInputUuidFlow) {
		this.checkInputUuidFlow = checkInputUuidFlow;
	}

}
