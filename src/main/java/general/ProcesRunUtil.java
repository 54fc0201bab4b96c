/*
 * Shared helpers for runs that load lifecycle-model XML into a ModelBean, save Apache POI
 * workbooks to disk, round numbers and rewrite expression strings. uploadMapProcess and
 * uploadMapProcess2 read the model's UUID and base name and turn each processInstance element into
 * a ProcessInstanceBean keyed by its dataSetInternalID. They then make a second pass that copies
 * every recorded link into an IntputExchangeBean on the linked instance. That pass needs the
 * complete instance map, so it runs only after every instance is loaded. createExcelFile writes
 * and then closes a finished workbook, and checkespresion substitutes standalone names inside
 * expression strings.
 */
package general;

import bean.IntputExchangeBean;
import bean.ModelBean;
import bean.OutputExchangeBean;
import bean.ProcessInstanceBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProcesRunUtil extends Util {
	/**
	 * Static log4j logger for this class; createExcelFile reports the start of each save through
	 * it.
	 */
	public static transient Logger logger1 = Logger.getLogger( ProcesRunUtil.class );
	
	public double refPercentage=80;

	/**
	 * Rounds half up to the given number of places: roundAvoid(0.125, 2) is 12.5, then 13, then
	 * 0.13. Math.round's long result saturates once value * 10^places passes about 9.22E18.
	 */
	public static double roundAvoid(double value, int places) {
	    double scale = Math.pow(10, places);
	    return Math.round(value * scale) / scale;
	}
	/**
	 * Every call adds another style to the workbook, and workbooks cap how many styles they hold,
	 * so one returned style is meant to be shared across cells; with format 0.000%, a cell holding
	 * 0.12345 shows 12.345%.
	 */
	protected CellStyle getStylePercentage(Workbook workbook) {
	    CellStyle stylePercentage = workbook.createCellStyle();
		stylePercentage.setDataFormat(workbook.createDataFormat().getFormat("0.000%"));
		return stylePercentage;
}
	/**
	 * Fills the model by walking upstream links: each inputExchange's upstreamProcess children
	 * become OutputExchangeBean entries whose flowDownUUID and idDownProccess come from the
	 * upstream element. The UUID and baseName elements must exist, or item(0) is null and
	 * getTextContent throws; referenceToReferenceProcess is optional. An XPath failure is logged
	 * and leaves the model partly filled.
	 */
	protected void uploadMapProcess2(ModelBean model, Document processDoc)throws ParserConfigurationException
	{	
		if( (Element)processDoc.getElementsByTagName("referenceToReferenceProcess").item(0)!=null)
		{
			String referenceToReferenceProcess=((Element)processDoc.getElementsByTagName("referenceToReferenceProcess").item(0)).getTextContent();
			model.setReferenceToReferenceProcess(referenceToReferenceProcess);
		}
		model.setUuid(processDoc.getElementsByTagName("common:UUID").item(0).getTextContent().trim());
		model.setBaseName(processDoc.getElementsByTagName("baseName").item(0).getTextContent().trim());	
	    XPathFactory xPathfactory = XPathFactory.newInstance();
	    XPath xpath = xPathfactory.newXPath();
		try {
			NodeList listOfLoca = (NodeList)xpath.evaluate("//processInstance", processDoc, XPathConstants.NODESET);
			for (int y = 0; y < listOfLoca.getLength(); y++) 
			{
				Node node =listOfLoca.item(y);
				if (node.getNodeType() == Node.ELEMENT_NODE) 
				{				
					Element elem = (Element) node;
					// Each processInstance needs a referenceToProcess element or the null item
					// throws here; getElementsByTagName searches all descendants, not only direct
					// children.
					String referenceToProcess=	((Element) elem.getElementsByTagName("referenceToProcess").item(0)).getAttribute("refObjectId").trim();
					String id =  elem.getAttribute("dataSetInternalID").trim();
						
					ProcessInstanceBean processInstance=new ProcessInstanceBean();
					processInstance.setDataSetInternalID(id);
					// Joins model UUID, instance id and process reference with underscores: UUID
					// M1, id 3 and reference P7 give M1_3_P7. The same string becomes each link's
					// processUUID and is later read back as the linked instance's process ID.
					processInstance.setReferenceToProcessID(model.getUuid()+"_"+id+"_"+referenceToProcess);
					// Starts empty so that instances without a scalingFactor element still hold a
					// non-null value.
					processInstance.setScalingFactor("");
					if( (Element)elem.getElementsByTagName("scalingFactor").item(0)!=null)
					{
						String scalingFactor=((Element)elem.getElementsByTagName("scalingFactor").item(0)).getTextContent();
						processInstance.setScalingFactor(scalingFactor);
					}
					NodeList parameters=elem.getElementsByTagName("parameter");
					for(int t=0;t<parameters.getLength();t++)
					{	
						Node nodet =parameters.item(t);
					    if (nodet.getNodeType() == Node.ELEMENT_NODE) 
					    {
					    	Element elemt = (Element) nodet;
					    	String nameparam = elemt.getAttribute("name").trim();
					    	String nameparamval= elemt.getTextContent().trim();
					    	// A later parameter with the same name replaces the earlier value.
					    	processInstance.getParameters().put(nameparam, nameparamval);
					    }	
					}
					NodeList connections=elem.getElementsByTagName("inputExchange");
					for(int c=0;c<connections.getLength();c++)
					{	
						Node nodet =connections.item(c);
					    if (nodet.getNodeType() == Node.ELEMENT_NODE) 
					    {
					    	Element elemt = (Element) nodet;
					    	String flowUUID= elemt.getAttribute("flowUUID").trim();
					    	NodeList upstreamProcess=elemt.getElementsByTagName("upstreamProcess");
							for(int p=0;p<upstreamProcess.getLength();p++)
							{	
								Node nodep =upstreamProcess.item(p);
							    if (nodep.getNodeType() == Node.ELEMENT_NODE) 
							    {
							    	Element elemp = (Element) nodep;
							    	OutputExchangeBean outputExchangeBean=new OutputExchangeBean();
							    	outputExchangeBean.setFlowUUID(flowUUID);
							    	outputExchangeBean.setProcessUUID(model.getUuid()+"_"+id+"_"+referenceToProcess);
							    	outputExchangeBean.setFlowDownUUID(elemp.getAttribute("flowUUID").trim());
							    	outputExchangeBean.setIdDownProccess( elemp.getAttribute("id").trim());
							    	if(elemp.getAttribute("dominant")!=null) {
							    	   outputExchangeBean.setDominant( elemp.getAttribute("dominant").trim());
							    	}
							    	
							    	processInstance.outputExchange.add(outputExchangeBean);
							    }	
							}			    	
					    }	
					}	
					// Keyed by dataSetInternalID; a repeated id replaces the earlier instance, and
					// that instance's links never reach the second pass.
					model.getProcessInstances().put(id, processInstance); 	
				}
			}
			// aggion dati di flusso input dal wupstream
			Iterator<?> itProcess = model.getProcessInstances().entrySet().iterator();
			while (itProcess.hasNext()) {
				Map.Entry me = (Map.Entry) itProcess.next();
				ProcessInstanceBean proces=model.getProcessInstances().get(me.getKey());
				Iterator<OutputExchangeBean> iter=proces.outputExchange.iterator(); 
				while (iter.hasNext()) {
					OutputExchangeBean form=iter.next();
					ProcessInstanceBean procesDown=model.getProcessInstances().get(form.idDownProccess);
					
					IntputExchangeBean val=new  IntputExchangeBean();
					val.setIdUpProccess(proces.dataSetInternalID);
					val.setFlowUpUUID(form.flowUUID);
					val.setProcessUpUUID(form.processUUID);
					
					val.setFlowUUID(form.flowDownUUID);
					val.setProcessUUID(procesDown.getReferenceToProcessID());
					// Every new link starts with valraport "0".
					val.setValraport("0");
					// Key is flow UUID and upstream id, so flow F from instance 3 gives F_3; two
					// links with the same pair keep only the last one.
					procesDown.inputExchange.put(val.flowUUID+"_"+val.idUpProccess,val);
				}
			}
		} catch (XPathExpressionException e) {
			logger.error("tt"+e);
		}		
	}
	/**
	 * Same loading as uploadMapProcess2, but it follows outputExchange elements and their
	 * downstreamProcess children. idDownProccess therefore names the receiving instance, and the
	 * second pass records the input on that receiving instance.
	 */
	protected void uploadMapProcess(ModelBean model, Document processDoc)throws ParserConfigurationException
	{	
		if( (Element)processDoc.getElementsByTagName("referenceToReferenceProcess").item(0)!=null)
		{
			String referenceToReferenceProcess=((Element)processDoc.getElementsByTagName("referenceToReferenceProcess").item(0)).getTextContent();
			model.setReferenceToReferenceProcess(referenceToReferenceProcess);
		}
		model.setUuid(processDoc.getElementsByTagName("common:UUID").item(0).getTextContent().trim());
		model.setBaseName(processDoc.getElementsByTagName("baseName").item(0).getTextContent().trim());	
	    XPathFactory xPathfactory = XPathFactory.newInstance();
	    XPath xpath = xPathfactory.newXPath();
		try {
			NodeList listOfLoca = (NodeList)xpath.evaluate("//processInstance", processDoc, XPathConstants.NODESET);
			for (int y = 0; y < listOfLoca.getLength(); y++) 
			{
				Node node =listOfLoca.item(y);
				if (node.getNodeType() == Node.ELEMENT_NODE) 
				{				
					Element elem = (Element) node;
					String referenceToProcess=	((Element) elem.getElementsByTagName("referenceToProcess").item(0)).getAttribute("refObjectId").trim();
					String id =  elem.getAttribute("dataSetInternalID").trim();
						
					ProcessInstanceBean processInstance=new ProcessInstanceBean();
					processInstance.setDataSetInternalID(id);
					processInstance.setReferenceToProcessID(model.getUuid()+"_"+id+"_"+referenceToProcess);
					processInstance.setScalingFactor("");
					if( (Element)elem.getElementsByTagName("scalingFactor").item(0)!=null)
					{
						String scalingFactor=((Element)elem.getElementsByTagName("scalingFactor").item(0)).getTextContent();
						processInstance.setScalingFactor(scalingFactor);
					}
					NodeList parameters=elem.getElementsByTagName("parameter");
					for(int t=0;t<parameters.getLength();t++)
					{	
						Node nodet =parameters.item(t);
					    if (nodet.getNodeType() == Node.ELEMENT_NODE) 
					    {
					    	Element elemt = (Element) nodet;
					    	String nameparam = elemt.getAttribute("name").trim();
					    	String nameparamval= elemt.getTextContent().trim();
					    	processInstance.getParameters().put(nameparam, nameparamval);
					    }	
					}
					// Only this element name and the downstreamProcess name below differ from
					// uploadMapProcess2.
					NodeList connections=elem.getElementsByTagName("outputExchange");
					for(int c=0;c<connections.getLength();c++)
					{	
						Node nodet =connections.item(c);
					    if (nodet.getNodeType() == Node.ELEMENT_NODE) 
					    {
					    	Element elemt = (Element) nodet;
					    	String flowUUID= elemt.getAttribute("flowUUID").trim();
					    	NodeList downstreamProcess=elemt.getElementsByTagName("downstreamProcess");
							for(int p=0;p<downstreamProcess.getLength();p++)
							{	
								Node nodep =downstreamProcess.item(p);
							    if (nodep.getNodeType() == Node.ELEMENT_NODE) 
							    {
							    	Element elemp = (Element) nodep;
							    	OutputExchangeBean outputExchangeBean=new OutputExchangeBean();
							    	outputExchangeBean.setFlowUUID(flowUUID);
							    	outputExchangeBean.setProcessUUID(model.getUuid()+"_"+id+"_"+referenceToProcess);
							    	outputExchangeBean.setFlowDownUUID(elemp.getAttribute("flowUUID").trim());
							    	outputExchangeBean.setIdDownProccess( elemp.getAttribute("id").trim());
							    	if(elemp.getAttribute("dominant")!=null)
							    	{   
							    	  outputExchangeBean.setDominant( elemp.getAttribute("dominant").trim());
							    	}
							    	
							    	processInstance.outputExchange.add(outputExchangeBean);
							    }	
							}			    	
					    }	
					}	
					model.getProcessInstances().put(id, processInstance); 	
				}
			}
		// aggion dati di flusso input dal wupstream
			Iterator<?> itProcess = model.getProcessInstances().entrySet().iterator();
			while (itProcess.hasNext()) {
				Map.Entry me = (Map.Entry) itProcess.next();
				ProcessInstanceBean proces=model.getProcessInstances().get(me.getKey());
				Iterator<OutputExchangeBean> iter=proces.outputExchange.iterator(); 
				while (iter.hasNext()) {
					OutputExchangeBean form=iter.next();
					// A downstream id that is not in the map leaves procesDown null, and
					// setProcessUUID on it throws.
					ProcessInstanceBean procesDown=model.getProcessInstances().get(form.idDownProccess);
					IntputExchangeBean val=new  IntputExchangeBean();
					val.setIdUpProccess(proces.dataSetInternalID);
					val.setFlowUpUUID(form.flowUUID);
					val.setProcessUpUUID(form.processUUID);
					
					val.setFlowUUID(form.flowDownUUID);
					val.setProcessUUID(procesDown.getReferenceToProcessID());
					val.setValraport("0");
					procesDown.inputExchange.put(val.flowUUID+"_"+val.idUpProccess,val);
				}
			}
		
		} catch (XPathExpressionException e) {
			logger.error("tte"+e);
		}		
	}
	
	/**
	 * Saves the workbook to excelName, replacing any existing file, and returns false when
	 * opening, writing or closing fails. The workbook is closed in every case, so it cannot be
	 * written again after this call.
	 */
	@Override
	protected boolean createExcelFile(String excelName,Workbook workbook)
	{
		boolean ret=true;
		logger1.warn("Start saveExcel:"+excelName);
		File f = new File(excelName);
		if(f.exists()) f.delete();
		// the file cannot be deleted while it is still open elsewhere
		while(f.exists())
		{
			// Blocks the caller with one modal dialog per attempt until the delete succeeds; the
			// number of retries has no limit.
			JOptionPane.showMessageDialog(null, " Hi  You are too fast Close the File:"+excelName);
			f.delete();
		}
		
		// try-with-resources closes the stream before the finally block closes the workbook.
		try (FileOutputStream outputStream = new FileOutputStream(excelName))
		{
			outputStream.flush();
			workbook.write(outputStream);
		} catch (FileNotFoundException e) 
		{	
			
			e.printStackTrace();
			ret=false;
		}
		catch (Exception e) 
		{	
			e.printStackTrace();
			ret=false;
		}
		finally
		{
			try
			{
			  if(workbook!=null) 
			  	workbook.close();
			}
			catch (IOException e) {
				ret=false;
			}
		}
		return ret;
	}
	/**
	 * Rounds half up in the same way as roundAvoid: arrotonda(3.14159, 2) scales to 314.159,
	 * rounds to 314 and returns 3.14. Math.round moves halves toward positive infinity, so -2.5 at
	 * 0 places gives -2.
	 */
	public static double arrotonda(double value, int numCifreDecimali) {
		double tmp = Math.pow(10, numCifreDecimali);  
		return (Math.round(value * tmp) / tmp) ;  
	}

	/**
	 * Rounds to 12 decimals. Math.rint keeps the scaled value a double, so large values are not
	 * cut at the long range.
	 */
	public static double arrotonda(double value ) {
		double tmp = Math.pow(10, 12);  
		return (Math.rint(value * tmp) / tmp) ;  
	}
	/**
	 * Replaces target with value only where it stands alone, meaning neither neighbour is an ASCII
	 * letter or digit: "a+b" with target "a" and value "2" gives "2+b". Each round inspects the
	 * first remaining occurrence. Once that occurrence touches a letter or digit, the method
	 * returns at once and leaves that occurrence and all later ones unchanged, so "ab+a" comes
	 * back as it was.
	 */
	protected static String checkespresion(String expression,String target,String value)
	{
		
		while(expression.contains(target))
		{
		   int dt=expression.indexOf(target);
		   
		   // A positive dt means the match has a character before it to inspect.
		   if(dt>0)
		   {
			   String charBefore=expression.substring(dt-1,dt);
			   if(isLetterOrDigit(charBefore.charAt(0)))
				   return expression;
		   }
		   // dt now points just past the match; when the match ends the string, there is no
		   // following character to test.
		   dt=expression.indexOf(target)+target.length();
		   if(dt<expression.length())
		   {   
			   String charAfter=expression.substring(dt,dt+1);   
			   if(isLetterOrDigit(charAfter.charAt(0)))				
				return expression;			
		   } 
		   // dt - target.length() is the start of the match, so value takes exactly the matched
		   // span.
		   expression=expression.substring(0,dt-target.length())+value+expression.substring(dt);
		}
		return expression;
	}
	/**
	 * ASCII-only test: accented letters, underscore and dot all count as separators, so "x_a" with
	 * target "a" still becomes "x_" followed by the value.
	 */
	private static boolean isLetterOrDigit(char c)
	{
		return (c >= 'a' && c <= 'z') || ( c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
	}
}
