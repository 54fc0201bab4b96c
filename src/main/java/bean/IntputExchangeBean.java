/*
 * Carries string identifiers for one input exchange: its flow and process, the upstream process
 * ID, the upstream flow and process, and a value named valraport. The fields are public and start
 * as empty strings, so reading a field directly gives the same result as calling its getter.
 */
package bean;

public class IntputExchangeBean {
	
	public String flowUUID ="";
	public String processUUID ="";
	public String idUpProccess ="";
	public String flowUpUUID = "";
	public String getValraport() {
		return valraport;
	}
	public void setValraport(String valraport) {
		this.valraport = valraport;
	}
	public String processUpUUID = "";
	public String valraport = "";
	public String getFlowUUID() {
		return flowUUID;
	}
	public void setFlowUUID(String flowUUID) {
		this.flowUUID = flowUUID;
	}
	public String getProcessUUID() {
		return processUUID;
	}
	public void setProcessUUID(String processUUID) {
		this.processUUID = processUUID;
	}
	public String getIdUpProccess() {
		return idUpProccess;
	}
	public void setIdUpProccess(String idUpProccess) {
		this.idUpProccess = idUpProccess;
	}
	public String getFlowUpUUID() {
		return flowUpUUID;
	}
	public void setFlowUpUUID(String flowUpUUID) {
		this.flowUpUUID = flowUpUUID;
	}
	public String getProcessUpUUID() {
		return processUpUUID;
	}
	public void setProcessUpUUID(String processUpUUID) {
		this.processUpUUID = processUpUUID;
	}

	public void writeForm() {
	}

}
