/*
 * Reads one exchange element of an XML document into string fields: the flow reference,
 * descriptive text, amounts and quality data. The element constructor copies attributes and the
 * text of the first matching descendant for each tag. It multiplies resultingAmount by a
 * caller-supplied factor before storing the product as text. Optional tags fall back to the empty
 * string, while the no-argument constructor fills fixed literal values instead. Location is
 * trimmed on set and get, with null mapped to the empty string.
 */
package general;

import org.w3c.dom.Element;

public class BeanExchangeForm {
	
	
	private String refObjectId;
	
	private String dataSetInternalID;
	
	private String version;
	
	
	
	public String getDataSetInternalID() {
		return dataSetInternalID;
	}

	public void setDataSetInternalID(String dataSetInternalID) {
		this.dataSetInternalID = dataSetInternalID;
	}

	/**
	 * Tags are looked up with getElementsByTagName, which matches descendants at any depth by
	 * their full tag name, so "common:shortDescription" must appear with that exact prefix.
	 * item(0) takes the first match in document order.
	 */
	public BeanExchangeForm(Element elemLis,String factor){
	
		if(elemLis.getElementsByTagName("referenceToFlowDataSet")!=null){
			// getAttribute returns the empty string rather than null when the attribute is absent,
			// so a missing dataSetInternalID is stored as "".
			if(elemLis.getAttribute("dataSetInternalID")!=null){
				String dataSetInternalID  = elemLis.getAttribute("dataSetInternalID");				
				setDataSetInternalID(dataSetInternalID);
			}
			// referenceToFlowDataSet must exist, because otherwise item(0) is null and reading its
			// attribute throws NullPointerException. Missing refObjectId, uri or version
			// attributes become "".
			String UUID= ((Element)elemLis.getElementsByTagName("referenceToFlowDataSet").item(0)).getAttribute("refObjectId");
			setRefObjectId(UUID);
			setUri(((Element)elemLis.getElementsByTagName("referenceToFlowDataSet").item(0)).getAttribute("uri"));
			
			setVersion(((Element)elemLis.getElementsByTagName("referenceToFlowDataSet").item(0)).getAttribute("version"));
			
			
			String desc="";
			if(elemLis.getElementsByTagName("common:shortDescription").item(0)!=null){
				desc = ((Element)elemLis.getElementsByTagName("common:shortDescription").item(0)).getTextContent().trim();
			}
			setShortDescriptionVal(desc);
			
			String loca="";
			if((Element)elemLis.getElementsByTagName("location").item(0)!=null){
				loca = ((Element)elemLis.getElementsByTagName("location").item(0)).getTextContent().trim();
			}
			setLocation(loca);
			
			// meanAmount is required in the same way, and its text is stored untrimmed.
			String meanAmount= ((Element)elemLis.getElementsByTagName("meanAmount").item(0)).getTextContent();
			setMeanValueVal(meanAmount);
			
			// resultingAmount and factor must both parse as doubles, or Double.parseDouble throws
			// NumberFormatException. Example: resultingAmount "2.5" with factor "4" gives 10.0,
			// which is stored as "10.0".
			String resultingAmount= ((Element)elemLis.getElementsByTagName("resultingAmount").item(0)).getTextContent();
			// resulting amount scaled by the given factor
			double product=Double.parseDouble(resultingAmount) * Double.parseDouble(factor);
			double result = product;
			setResultingAmount(""+result);
		
			
			
			// Each optional child below uses the same pattern: the trimmed text of the first
			// match, or "" when there is none.
			String exchangeDirection="";
			if((Element)elemLis.getElementsByTagName("exchangeDirection").item(0)!=null){
				exchangeDirection = ((Element)elemLis.getElementsByTagName("exchangeDirection").item(0)).getTextContent().trim();
			}
			setExchangeDirectionVal(exchangeDirection);
			
			
			
			String dataSourceType="";
			if((Element)elemLis.getElementsByTagName("dataSourceType").item(0)!=null){
				dataSourceType = ((Element)elemLis.getElementsByTagName("dataSourceType").item(0)).getTextContent().trim();
			}
			setDataSourceType(dataSourceType);
			
			
			
			String dataDerivationTypeStatus="";
			if((Element)elemLis.getElementsByTagName("dataDerivationTypeStatus").item(0)!=null){
				dataDerivationTypeStatus = ((Element)elemLis.getElementsByTagName("dataDerivationTypeStatus").item(0)).getTextContent().trim();
			}
			setDataDerivationTypeStatusVal(dataDerivationTypeStatus);
			
			String relativeStandardDeviation95In="";
			if((Element)elemLis.getElementsByTagName("relativeStandardDeviation95In").item(0)!=null){
				relativeStandardDeviation95In = ((Element)elemLis.getElementsByTagName("relativeStandardDeviation95In").item(0)).getTextContent().trim();
			}
			setRelativeStandardDeviation95In(relativeStandardDeviation95In);
			
			
		}
	
	
	}
	
	/**
	 * Builds an instance without XML: a fixed identifier and literal texts, resultingAmount "0.0"
	 * and deviation "0". dataSetInternalID, meanValueVal, dataSourceType, version and
	 * generalComment stay null, and location reads as "".
	 */
	public BeanExchangeForm(){
		setRefObjectId("0123d60d-1c78-4a38-9fa0-90b1b6c9491e");
		setRelativeStandardDeviation95In("0");
		setDataDerivationTypeStatusVal("aa");
		setUri("aaa");
		setResultingAmount("0.0");
		setExchangeDirectionVal("aaa");
		setShortDescriptionVal("ssss");
	}
		
	private String uri;
	private String shortDescriptionVal;
	private String exchangeDirectionVal;
	private String meanValueVal;
	private String resultingAmount;
	private String relativeStandardDeviation95In;
	private String dataDerivationTypeStatusVal;
	private String dataSourceType;
	private String location;
	/**
	 * Neither constructor fills generalComment; only setGeneralComment assigns it.
	 */
	private String generalComment;
	
	
	public String getVersion() {
		return version;
	}

	public String getGeneralComment() {
		return generalComment;
	}
	public void setGeneralComment(String generalComment) {
		this.generalComment = generalComment;
	}
	
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getResultingAmount() {
		return resultingAmount;
	}

	public void setResultingAmount(String resultingAmount) {
		this.resultingAmount = resultingAmount;
	}

	

	public String getRelativeStandardDeviation95In() {
		return relativeStandardDeviation95In;
	}

	public void setRelativeStandardDeviation95In(
			String relativeStandardDeviation95In) {
		this.relativeStandardDeviation95In = relativeStandardDeviation95In;
	}

	



	

	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public String getRefObjectId() {
		return refObjectId;
	}

	public void setRefObjectId(String refObjectId) {
		this.refObjectId = refObjectId;
	}

	public String getShortDescriptionVal() {
		return shortDescriptionVal;
	}

	public void setShortDescriptionVal(String shortDescriptionVal) {
		this.shortDescriptionVal = shortDescriptionVal;
	}

	public String getExchangeDirectionVal() {
		return exchangeDirectionVal;
	}

	public void setExchangeDirectionVal(String exchangeDirectionVal) {
		this.exchangeDirectionVal = exchangeDirectionVal;
	}

	public String getMeanValueVal() {
		return meanValueVal;
	}

	public void setMeanValueVal(String meanValueVal) {
		this.meanValueVal = meanValueVal;
	}

	
	public String getDataDerivationTypeStatusVal() {
		return dataDerivationTypeStatusVal;
	}

	public void setDataDerivationTypeStatusVal(String dataDerivationTypeStatusVal) {
		this.dataDerivationTypeStatusVal = dataDerivationTypeStatusVal;
	}


	/**
	 * Same normalization as setLocation, so even the no-argument constructor, which leaves
	 * location null, yields "".
	 */
	public String getLocation() {
		if(location!=null){
			return location.trim();
		}else{
			return "";
		}
	}

	public void setLocation(String location) {
		if(location!=null){
			this.location = location.trim();
		}else{
			this.location="";
		}
		
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	
}
