/*
 * Checks each lifecycle model XML file in the package folder and writes check_dataset.xlsx into
 * the Util.RESULT folder, with two sheets. One sheet compares each process instance's
 * multiplicationFactor with the factor given for the same instance in the result file that carries
 * the model's UUID. The other lists the instance's process name, dataset type, reference flow UUID
 * and direction, and the reference-process UUID. execute calls prepareProcess for each model,
 * builds one BeanCheck per processInstance from the model and its referenced process file, and
 * then overlays calculated factors from the result file. Process, result and copied files are
 * opened only when isInsideFolder places them under the package folder.
 */
package general;

import bean.BeanCheck;
import bean.ModelBeanCheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Takes folderPackage, the folder constants and the spreadsheet and message helpers it calls
 * (createResult, getStyleStintific, checkIsNumber, checkUgulianza, processedMessage,
 * createExcelFile) from ProcesRunUtil or its supertypes, since none of them is declared here.
 */
public class RunCheckDataset extends ProcesRunUtil
{
	public static Logger logger = Logger.getLogger(RunCheckDataset.class);
	/**
	 * Next free row index of each sheet. execute post-increments these for the header rows, so
	 * data starts at row 1. They keep their value between calls of execute on the same instance.
	 */
	private int multiplicationRow =0;
	private int referenceRow =0;
	
	/**
	 * Checks the process instances of the lifecycle models and writes the result to check_dataset.xlsx
	 * @param folderPackage 
	 * @param folderOutputAgregatedProcess
	 * @param popup 
	 * @throws ParserConfigurationException
	 * @throws FileNotFoundException
	 */
	public void execute(String folderPackage, String folderOutputAgregatedProcess, boolean popup)
			throws ParserConfigurationException, FileNotFoundException
	{
		// One bean per process instance, keyed by model UUID + dataSetInternalID + process UUID
		// concatenated with no separator. The second pass uses the same key to find the bean
		// again, and a repeated triple replaces the earlier bean.
		HashMap<String,BeanCheck> beanChecks = new HashMap<String,BeanCheck>();
		createResult();
	    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// Turning off external general and parameter entities stops the parser from pulling
		// external entity content into the parsed documents.
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		// Space-separated names of the models (or the model folder) that threw. It is handed to
		// processedMessage for the popup.
		String failed = "";
		try
		{
			File pathModel = new File(folderPackage + folderIlcdLifecyclemodels);
			// listFiles returns null when the path is not a readable directory. The loop then
			// throws, and the outer catch adds the folder path to failed.
			File[] filesModels = pathModel.listFiles();

			// loop the lifecycle models
			for (int i = 0; i < filesModels.length; i++)
			{
				// Subdirectories are skipped. Each file gets its own try, so one broken model only
				// adds its name to failed and the rest are still checked.
				if (filesModels[i].isFile())
				{
				    try
				    {
				    Document processDoc = docBuilder.parse(filesModels[i]);
					processDoc.getDocumentElement().normalize();
					
					try
					{	
						// Failures while copying the resulting and reference processes are only
						// logged, so the check of this model still goes on.
						prepareProcess(processDoc);		        
					}
					catch (Exception e)
					{
						logger.error("PrepareProcess"+e);
					}
					

					// prepare holders
					
					String uuidbase = processDoc.getElementsByTagName("common:UUID").item(0).getTextContent().trim();
					// The model UUID taken just above is the first common:UUID element in document
					// order. If it is missing, item(0) is null, the model throws and it is listed
					// in failed. The model name stays empty when there is no baseName.
					String namedbase="";
					if(processDoc.getElementsByTagName("baseName").item(0) != null ){

						namedbase = processDoc.getElementsByTagName("baseName").item(0).getTextContent().trim();
					}
					
					try
					{
						// Matches processInstance elements at any depth of the model document.
						NodeList listOfLoca = (NodeList) xpath.evaluate("//processInstance", processDoc,
								XPathConstants.NODESET);
					
						// The internal ID of the reference process instance. It is compared
						// case-insensitively with each instance's dataSetInternalID further down.
						String referenceToReferenceProcessID ="";
				        if((Element) processDoc.getElementsByTagName("referenceToReferenceProcess").item(0) != null ){
				        	referenceToReferenceProcessID = ((Element) processDoc.getElementsByTagName("referenceToReferenceProcess").item(0)).getTextContent().trim();
				        }
				    
					
					for (int y = 0; y < listOfLoca.getLength(); y++)
					{
						// Model UUID and name are set before the element check, so every bean
						// carries them even when nothing else is filled in.
						BeanCheck beanCheck = new BeanCheck();
						beanCheck.setUuidModel(uuidbase);
						beanCheck.setNameModel(namedbase);
						Node node = listOfLoca.item(y);
						String dataSetInternalID="";
						String referenceToProcess="";
						
						if (node.getNodeType() == Node.ELEMENT_NODE)
						{
							
							Element elem = (Element) node;
							
							// An instance without a referenceToProcess child throws a
							// NullPointerException here. Only XPathExpressionException is caught
							// inside, so the whole model lands in failed, and beans already stored
							// for it stay in the map.
							referenceToProcess = ((Element) elem.getElementsByTagName("referenceToProcess").item(0)).getAttribute("refObjectId").trim();
							
							String multiplicationFactor=elem.getAttribute("multiplicationFactor").trim();	
							dataSetInternalID=	elem.getAttribute("dataSetInternalID").trim();					
							beanCheck.setID(dataSetInternalID);
							beanCheck.setUuidProcess(referenceToProcess);
							// getAttribute gives an empty string for a missing attribute, so a
							// model instance without a factor stores "" and later shows no number.
							if(multiplicationFactor.trim().length() >0){
								
								beanCheck.setM_F_original(multiplicationFactor);
							}
							else {
								beanCheck.setM_F_original("");
							}
							// Starts empty so the sheet code can trim it. It is only replaced when
							// the result file gives a non-empty factor for the same key.
							beanCheck.setM_F_calculated("");
							
							// Only the instance whose ID matches referenceToReferenceProcess gets
							// the reference UUID, which goes into column 8 of the Reference sheet.
							if(referenceToReferenceProcessID.equalsIgnoreCase(dataSetInternalID)){

								beanCheck.setReferenceToReferenceProcessUUID(referenceToProcess);
							}
							String nameFilesdet = folderPackage+"//ILCD//processes//" + referenceToProcess + ".xml";
							File fileDet = new File(nameFilesdet);
							// The referenced process file is read only if it exists and its
							// canonical path lies under folderPackage. Otherwise the bean keeps
							// just the model-side values.
							if (fileDet.isFile() && isInsideFolder(folderPackage, fileDet))
							{

								Document processDocPF = docBuilder.parse(fileDet);
								processDocPF.getDocumentElement().normalize();
								String typeOfDataSet ="";
								// Both spellings typeOfDataset and typeOfDataSet are accepted.
								// When both occur, the second assignment wins.
								if((Element) processDocPF.getElementsByTagName("typeOfDataset").item(0) != null ){
									typeOfDataSet =((Element) processDocPF.getElementsByTagName("typeOfDataset").item(0)).getTextContent();
								}
								if((Element) processDocPF.getElementsByTagName("typeOfDataSet").item(0) != null ){
									typeOfDataSet = ((Element) processDocPF.getElementsByTagName("typeOfDataSet").item(0)).getTextContent();
								}
								String namePr="";

								if(processDocPF.getElementsByTagName("baseName").item(0) != null ){
									namePr =processDocPF.getElementsByTagName("baseName").item(0).getTextContent().trim();
								}
								beanCheck.setTypeOfDataSet(typeOfDataSet);
								beanCheck.setNameProcess(namePr);
								// The text of referenceToReferenceFlow is an exchange's
								// dataSetInternalID. It is pasted into the XPath predicate to find
								// that exchange.
								if((Element) processDocPF.getElementsByTagName("referenceToReferenceFlow").item(0) != null ){

									String idREF =((Element)processDocPF.getElementsByTagName("referenceToReferenceFlow").item(0)).getTextContent();
									
									NodeList listOfLocaq = (NodeList) xpath.evaluate("//exchange[@dataSetInternalID='"+idREF+"']", processDocPF,
											XPathConstants.NODESET);
									
									// If several exchanges match, each one overwrites the flow
									// UUID, so the last one in document order is kept. The
									// direction is set only when a flow reference is present.
									for (int j = 0; j < listOfLocaq.getLength(); j++)
									{
										Node nodew = listOfLocaq.item(j);

										if (nodew.getNodeType() == Node.ELEMENT_NODE)
										{
											Element elemw = (Element) nodew;
																
											if(elemw.getElementsByTagName("referenceToFlowDataSet").item(0) != null){
												String uuidRefFlow = ((Element) elemw.getElementsByTagName("referenceToFlowDataSet").item(0)).getAttribute("refObjectId");
								
												beanCheck.setUuidProductFlow(uuidRefFlow);
												if(elemw.getElementsByTagName("exchangeDirection").item(0) != null ) {
													
													String exchangeDirection = ((Element) elemw.getElementsByTagName("exchangeDirection").item(0)).getTextContent();
													beanCheck.setType(exchangeDirection);
												}
											}
										}
									}
								}
								
							}

						}
						// Stored even when the node was not an element, in which case the key is
						// just the model UUID.
						beanChecks.put(uuidbase+dataSetInternalID+referenceToProcess, beanCheck);
					}
				
					
					}
					catch (XPathExpressionException e)
					{

						logger.error("tt"+e);
					}
					
					// The calculated factors come from a file named after the model UUID in the
					// Util.RESULT folder. Without that file every calculated factor stays "".
					String nameFilesdet = folderPackage+"//"+Util.RESULT+"//" + uuidbase + ".xml";
					File fileDet = new File(nameFilesdet);
					if (fileDet.isFile() && isInsideFolder(folderPackage, fileDet))
					{
						Document processDocs = docBuilder.parse(fileDet);
						processDocs.getDocumentElement().normalize();
						try
						{
							NodeList listOfLoca = (NodeList) xpath.evaluate("//processInstance", processDocs,
									XPathConstants.NODESET);
					
						
						for (int y = 0; y < listOfLoca.getLength(); y++)
						{
							Node node = listOfLoca.item(y);
							String dataSetInternalID="";
							String referenceToProcess="";
							
							if (node.getNodeType() == Node.ELEMENT_NODE)
							{
								
								Element elem = (Element) node;
								
								referenceToProcess = ((Element) elem.getElementsByTagName("referenceToProcess").item(0)).getAttribute("refObjectId").trim();
								
								String multiplicationFactor=elem.getAttribute("multiplicationFactor").trim();	
								dataSetInternalID=	elem.getAttribute("dataSetInternalID").trim();					
											
								// Only instances with a non-empty factor are looked up. An
								// instance in the result file whose key was not built from the
								// model gives a null bean here, throws, and the model is listed in
								// failed.
								if(multiplicationFactor.trim().length() >0){
									
									BeanCheck beanCheck = beanChecks.get(uuidbase+dataSetInternalID+referenceToProcess);
									beanCheck.setM_F_calculated(multiplicationFactor);
								}
							}
						}
						}
						catch (XPathExpressionException e)
						{

							logger.error("tt"+e);
						}
					}
					
				    }
				    catch (Exception e)
				    {
				    	// a model that fails is reported and the other models are still checked
				    	logger.error(filesModels[i] + ": " + e.toString());
				    	failed += filesModels[i].getName() + " ";
				    }
				}
			}
		}
		catch (Exception e)
		{
			logger.error(e.toString());
			failed += folderPackage + folderIlcdLifecyclemodels + " ";
		}
		
				

		// The sheets are built after all models have been read, so models that failed part way
		// still show the beans stored before the failure.
		Workbook workbook = new XSSFWorkbook();
		Sheet Multiplication_factor = workbook.createSheet("Multiplication_factor");

		Sheet Reference = workbook.createSheet("Reference");

		
		CellStyle styleStintic = getStyleStintific(workbook);
		// Writes the header at row 0 and leaves multiplicationRow at 1, which is the value passed
		// as the start row below.
		setvalHead(Multiplication_factor.createRow(multiplicationRow++));
	
		setFlowAllowedHead(Reference.createRow(referenceRow++));
	
		

		// Both sheets walk the same unchanged HashMap, so their rows come in the same order. That
		// order is the map's iteration order, not the order of the files.
		fillSheetMultiplicationFactor(beanChecks, Multiplication_factor, multiplicationRow,styleStintic);
	    fillSheetReference(beanChecks, Reference, referenceRow);
		
		createExcelFile(folderPackage+"//"+Util.RESULT+"//check_dataset.xlsx", workbook);

		// The popup lists the failed names through processedMessage. Without a popup, only the log
		// shows them.
		if (popup) {
			JOptionPane.showMessageDialog(null, processedMessage(failed));
		}
		logger.warn("Check data --END "); 

	}
	/**
	 * Writes one Reference row per bean, and its nine columns follow setFlowAllowedHead. The
	 * parameter named Multiplication_factor receives the Reference sheet from execute, and
	 * startRow is a copy, so the caller's counter does not move.
	 */
	protected void fillSheetReference(HashMap<String, BeanCheck> beanChecks,
			 Sheet Multiplication_factor, int startRow){
		
		logger.warn("fillSheetReference -start prepare excel ");
		
		Iterator<?> it = beanChecks.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry me = (Map.Entry) it.next();
			BeanCheck bean1 = beanChecks.get(me.getKey());
			Row row = Multiplication_factor.createRow(startRow++);
						
			row.createCell(0).setCellValue(bean1.getUuidModel()); 
			row.createCell(1).setCellValue(bean1.getNameModel());    
			row.createCell(2).setCellValue(bean1.getID());    
			row.createCell(3).setCellValue(bean1.getUuidProcess());    
			row.createCell(4).setCellValue(bean1.getNameProcess());    
			row.createCell(5).setCellValue(bean1.getTypeOfDataSet());    
			row.createCell(6).setCellValue(bean1.getUuidProductFlow());    
			row.createCell(7).setCellValue(bean1.getType());   
			row.createCell(8).setCellValue(bean1.getReferenceToReferenceProcessUUID());  
		}
	}
	
	/**
	 * Writes one row per bean: model UUID, instance ID and process UUID. Columns 3 and 4 are
	 * numeric cells only when checkIsNumber accepts the value. Column 5 holds the comparison, and
	 * only when both factors are non-empty and parse as doubles. Both factors must be non-null,
	 * which execute guarantees for element instances.
	 */
	protected void fillSheetMultiplicationFactor(HashMap<String, BeanCheck> beanChecks,
			 Sheet Multiplication_factor, int startRow,CellStyle styleStintic){
		
		logger.warn("fillSheetMultiplicationFactor -start prepare excel ");
		
		Iterator<?> it = beanChecks.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry me = (Map.Entry) it.next();
			BeanCheck bean1 = beanChecks.get(me.getKey());
			Row row = Multiplication_factor.createRow(startRow++);
						
			row.createCell(0).setCellValue(bean1.getUuidModel()); 
			row.createCell(1).setCellValue(bean1.getID());    
			row.createCell(2).setCellValue(bean1.getUuidProcess());    
			// A factor that checkIsNumber rejects leaves its cell absent rather than writing the
			// text.
			if(checkIsNumber(bean1.getM_F_original())){
				
				Cell cel3=row.createCell(3);
				cel3.setCellStyle(styleStintic);					
				cel3.setCellValue(Double.parseDouble(bean1.getM_F_original()));    
				
			}
			if(checkIsNumber(bean1.getM_F_calculated())){
				
				Cell cel4=row.createCell(4);
				cel4.setCellStyle(styleStintic);					
				cel4.setCellValue(Double.parseDouble(bean1.getM_F_calculated()));    
				
			}
			String val = bean1.getM_F_original();
			String val2 = bean1.getM_F_calculated();
				// check double
			if((val.trim().length() >0) && (val2.trim().length() >0) )
			{
				if(isDouble(val) && isDouble(val2)){
					double d1 = Double.parseDouble(val);
					double d2 = Double.parseDouble(val2);
					double res = d1 - d2;
					// checkUgulianza decides whether the two parsed values count as equal. When it
					// does not, the cell gets either the truncation note or the difference.
					if(checkUgulianza(d1, d2))
					{
						row.createCell(5).setCellValue("OK");   
					}
					else{
						// One value being a prefix of the other, past its decimal point, is treated
						// as truncation. For example, 0.123456 and 0.1234 give "OK-the value was
						// troncated" instead of a difference, while 1 and 1.5 give -0.5.
						if((val.startsWith(val2) && val2.contains(".")) || (val2.startsWith(val) && val.contains("."))){
							row.createCell(5).setCellValue("OK-the value was troncated");  
						}
						else{
							// The difference is original minus calculated. For example, "2" and
							// "2.75" give "-0.75".
							row.createCell(5).setCellValue(""+res);	 
						}
					}
				} 
				
			}		
		}
	}
	
	/**
	 * Opens the process file of bean1's process UUID, finds the exchange whose internal ID equals
	 * the process's referenceToReferenceFlow, and takes that exchange's flow UUID. When bean1's
	 * output map holds that UUID, it writes one row. It returns the next free row, which is
	 * unchanged on a skipped file, no match or any exception.
	 */
	protected int checkReferenceToReferenceProcess(ModelBeanCheck bean1, Sheet sheet, int rowIndex, String uuidbase ) throws ParserConfigurationException
	{
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		String processes = bean1.getUuidProcess(); 
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		try
		{
			String processPath = folderPackage+ PROCESSES_ILCD + processes + ".xml";
			// The path is built from the inherited folderPackage field, not from a parameter, so
			// that field must hold the package folder before this is called.
			if (!isInsideFolder(folderPackage, new File(processPath)))
			{
				logger.error("ProcessesRun file outside the package folder: " + processPath);
				return rowIndex;
			}
			Document processDoc = docBuilder.parse(processPath);
			processDoc.getDocumentElement().normalize();			
			// A process without referenceToReferenceFlow throws here, and the catch returns
			// rowIndex unchanged.
			String ref =processDoc.getElementsByTagName("referenceToReferenceFlow").item(0).getTextContent().trim();		
			NodeList listOfLoca = (NodeList) xpath.evaluate("//exchange[@dataSetInternalID='"+ref+"']", processDoc,
					XPathConstants.NODESET);
			String uuidFlow ="";
			// With several matching exchanges, the last one's flow UUID is used. An exchange
			// without referenceToFlowDataSet throws a NullPointerException, which ends in the
			// catch.
			for (int y = 0; y < listOfLoca.getLength(); y++)
			{
				Node node = listOfLoca.item(y);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element elem = (Element) node;
					if(elem.getElementsByTagName("referenceToFlowDataSet") != null){
						uuidFlow = ((Element) elem.getElementsByTagName("referenceToFlowDataSet").item(0)).getAttribute("refObjectId");
					}
				}
			
			}		
			// The row puts the flow UUID in the pId column and the output map's value for it in
			// the fourth column.
			if(bean1.getOutputUuidFlow().containsKey(uuidFlow))
			{
				Row row = sheet.createRow(rowIndex++);
				setValReferenceToRef(row, uuidbase,bean1.getUuidProcess(), uuidFlow,bean1.getOutputUuidFlow().get(uuidFlow) );
			}
			return rowIndex;
		}
		catch (Exception e)
		{
			logger.error("ProcessesRun"+e.toString());
		}
		return rowIndex;
	}
	/**
	 * Works in two passes over the same processInstance list. The first pass records, per instance
	 * ID in the caller's idProcess map, each outputExchange flow with its downstream ID, and
	 * registers each downstream flow on the bean of the downstream ID. The second pass writes
	 * OUTPUT and INPUT rows from those records. The first pass must finish before the second, so
	 * that inputs registered by instances later in the document are already present. idProcess is
	 * changed in place and can carry entries across calls.
	 */
	protected int checkFlowAllowed(Document processDoc, 
			Sheet sheet, int rowIndex, HashMap<String, ModelBeanCheck> idProcess)
	{
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		String uuidbase = processDoc.getElementsByTagName("common:UUID").item(0).getTextContent().trim();
		String typeOfDataSet ="";
		if(processDoc.getElementsByTagName("typeOfDataSet").item(0) != null ){
			typeOfDataSet = processDoc.getElementsByTagName("typeOfDataSet").item(0).getTextContent();
		}
				
		try
		{
			
			// A model without a common:UUID throws above, before this try, and that exception
			// reaches the caller.
			NodeList listOfLoca = (NodeList) xpath.evaluate("//processInstance", processDoc,
					XPathConstants.NODESET);
			for (int y = 0; y < listOfLoca.getLength(); y++)
			{
				Node node = listOfLoca.item(y);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element elem = (Element) node;
					String referenceToProcess = ((Element) elem.getElementsByTagName("referenceToProcess").item(0)).getAttribute("refObjectId").trim();
					String dataSetInternalID = elem.getAttribute("dataSetInternalID").trim();
					ModelBeanCheck beanOutput = new ModelBeanCheck();
					if(idProcess.containsKey(dataSetInternalID)){
						
						beanOutput = idProcess.get(dataSetInternalID);
					}
					beanOutput.setID(dataSetInternalID);
					beanOutput.setUuidProcess(referenceToProcess);					
					NodeList connections = elem.getElementsByTagName("outputExchange");
					for (int c = 0; c < connections.getLength(); c++)
					{
						Node nodet = connections.item(c);
						if (nodet.getNodeType() == Node.ELEMENT_NODE)
						{
							Element elemt = (Element) nodet;
							String flowUUID = elemt.getAttribute("flowUUID").trim();
							NodeList downstreamProcess = elemt.getElementsByTagName("downstreamProcess");
							for (int p = 0; p < downstreamProcess.getLength(); p++)
							{
								Node nodep = downstreamProcess.item(p);
								if (nodep.getNodeType() == Node.ELEMENT_NODE)
								{
									Element elemp = (Element) nodep;
									String flowInput = elemp.getAttribute("flowUUID").trim();
									String flowInputID = elemp.getAttribute("id").trim();
									
									// The output flow is recorded against the downstream instance
									// ID. A bean is created for the downstream ID even if that
									// instance has not been reached yet.
									beanOutput.setCheckOutput(flowUUID, flowInputID);
									ModelBeanCheck beanInput= new ModelBeanCheck();
									if(idProcess.containsKey(flowInputID)){
										
										beanInput = idProcess.get(flowInputID);
									}
									beanInput.setCheckInput(flowInput);
									idProcess.put(flowInputID, beanInput);
								}
							}
							
						}
					}
					idProcess.put(dataSetInternalID, beanOutput);
				}
			}
			
			// Second pass, which relies on idProcess now holding every link recorded in the first
			// pass.
			NodeList listOfLocasec = (NodeList) xpath.evaluate("//processInstance", processDoc,
					XPathConstants.NODESET);
			for (int y = 0; y < listOfLocasec.getLength(); y++)
			{
				Node node = listOfLocasec.item(y);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element elem = (Element) node;
					String dataSetInternalID = elem.getAttribute("dataSetInternalID").trim();
					ModelBeanCheck beanOutput = new ModelBeanCheck();
					if(idProcess.containsKey(dataSetInternalID)){
						
						beanOutput = idProcess.get(dataSetInternalID);
					}
		
					//write OUTPUT
					NodeList connections = elem.getElementsByTagName("outputExchange");
					for (int c = 0; c < connections.getLength(); c++)
					{
						Node nodet = connections.item(c);
						if (nodet.getNodeType() == Node.ELEMENT_NODE)
						{
							Element elemt = (Element) nodet;
							String flowUUID = elemt.getAttribute("flowUUID").trim();
							// An OUTPUT row is written for each downstream process only when the
							// bean's check-output map holds this exchange's flow UUID.
							if(beanOutput.getCheckOutputUuidFlow().containsKey(flowUUID))
							{							
								NodeList downstreamProcess = elemt.getElementsByTagName("downstreamProcess");
								for (int i = 0; i < downstreamProcess.getLength(); i++)
								{
									Node nodep = downstreamProcess.item(i);
									if (nodep.getNodeType() == Node.ELEMENT_NODE)
									{
										Element elemp = (Element) nodep;
										String flowInput = elemp.getAttribute("flowUUID").trim();
										String flowInputID = elemp.getAttribute("id").trim();
										Row row = sheet.createRow(rowIndex++);
										setvalAllowed(row, uuidbase, beanOutput.getUuidProcess(),beanOutput.getID(), flowInput,flowInputID,"OUTPUT",typeOfDataSet);
										
									}
								}
							}
							NodeList downstreamProcess2 = elemt.getElementsByTagName("downstreamProcess");
							for (int p = 0; p < downstreamProcess2.getLength(); p++)
							{
								Node nodep = downstreamProcess2.item(p);
								if (nodep.getNodeType() == Node.ELEMENT_NODE)
								{
									Element elemp = (Element) nodep;
									String flowInput = elemp.getAttribute("flowUUID").trim();
									String flowInputID = elemp.getAttribute("id").trim();
								
									ModelBeanCheck beanInput= new ModelBeanCheck();
									if(idProcess.containsKey(flowInputID)){
										beanInput = idProcess.get(flowInputID);
								
										// The INPUT row names the receiving instance's process and
										// ID. Its flow columns hold the sending exchange's flow
										// UUID and the sending instance's ID.
										if(beanInput.getCheckInputUuidFlow().containsKey(flowInput))
										{	
											Row row = sheet.createRow(rowIndex++);
											setvalAllowed(row, uuidbase, beanInput.getUuidProcess(), beanInput.getID(), flowUUID,beanOutput.getID(),"INPUT",typeOfDataSet);
										}
									}
								}
							}
							
						}
					}		
				}
			}
	
			// The returned value is the next free row, so a caller can chain several models onto
			// one sheet.
			return rowIndex;
		}
		catch (XPathExpressionException e)
		{
			logger.error("tt"+e);
		}
		
		return rowIndex;	
		
	}
	
	/**
	 * The five headers match columns 0 to 4 written by fillSheetMultiplicationFactor.
	 */
	protected static void setvalHead( Row row )
	{					
		row.createCell(0).setCellValue("Lifecyclemodel uuid"); 
		row.createCell(1).setCellValue("Process ID");    
		row.createCell(2).setCellValue("Process uuid");     
		row.createCell(3).setCellValue("Multiplication f. origina");
		row.createCell(4).setCellValue("Multiplication f. calculated");
	}
	/**
	 * The nine headers match the columns written by fillSheetReference.
	 */
	protected static void setFlowAllowedHead( Row row )
	{					
		row.createCell(0).setCellValue("Lifecyclemodel uuid"); 
		row.createCell(1).setCellValue("Lifecyclemodel name");
		row.createCell(2).setCellValue("Process ID"); 
		row.createCell(3).setCellValue("Process uuid");    
		row.createCell(4).setCellValue("Process name");  
		row.createCell(5).setCellValue("Type of DataSet");     
		row.createCell(6).setCellValue("Uuid product flow");
		row.createCell(7).setCellValue("Type");
		row.createCell(8).setCellValue("ReferenceToReferenceProcess uuid");
	}
	/**
	 * Columns in order: model UUID, process UUID, process ID, dataset type, flow UUID, flow ID,
	 * direction. Note that typeData goes in column 3, ahead of the flow values.
	 */
	protected static void setvalAllowed( Row row, String lifecyclemodel, String pUuid,String pId, String flowUuid,String flowId, String direction,String typeData)
	{					
		row.createCell(0).setCellValue(lifecyclemodel); 
		row.createCell(1).setCellValue(pUuid);    
		row.createCell(2).setCellValue(pId);    
		row.createCell(3).setCellValue(typeData); 
		row.createCell(4).setCellValue(flowUuid);    
		row.createCell(5).setCellValue(flowId);    
		row.createCell(6).setCellValue(direction);     	
	}
	/**
	 * Writes four cells in the order of its parameters. The caller decides what goes in pId and
	 * referenceValue.
	 */
	protected static void setValReferenceToRef( Row row, String lifecyclemodel, String pUuid,String pId, String referenceValue)
	{					
		row.createCell(0).setCellValue(lifecyclemodel); 
		row.createCell(1).setCellValue(pUuid);    
		row.createCell(2).setCellValue(pId);    
		row.createCell(3).setCellValue(referenceValue); 		
	}
	/**
	 * Column 1 gets pId and column 2 gets pUuid, so the cells follow setvalHead's order even
	 * though the calls do not.
	 */
	protected static void setvalcurrent( Row row, String lifecyclemodel, String pUuid,String pId, String originalValue, String calculatedValue)
	{					
		row.createCell(0).setCellValue(lifecyclemodel); 
		row.createCell(2).setCellValue(pUuid);    
		row.createCell(1).setCellValue(pId);    
		row.createCell(3).setCellValue(originalValue); 
		row.createCell(4).setCellValue(calculatedValue);
		// A plain prefix test on the strings. "0.25" and "0.2" are flagged, and an empty value is
		// a prefix of any string, so it always flags.
		if(originalValue.startsWith(calculatedValue) || calculatedValue.startsWith(originalValue) ){
			row.createCell(5).setCellValue("Maybe use troncate");
		}
	}
	
	/**
	 * Runs only when the model has a referenceToResultingProcess with a non-empty refObjectId. It
	 * first copies that resulting process file unchanged from PROCESSES_ILCD to
	 * REFERENCE_TO_RESULT. It then copies the process of the reference instance to
	 * REFERENCE_TO_REF under a combined name. Paths use the inherited folderPackage field.
	 */
	protected void prepareProcess(Document processDoc)
	{        
        if(
        	processDoc.getElementsByTagName("referenceToResultingProcess") != null 
        	&&
            (Element) processDoc.getElementsByTagName("referenceToResultingProcess").item(0) != null 
            &&
            ((Element) processDoc.getElementsByTagName("referenceToResultingProcess").item(0)).getAttribute("refObjectId") != null 
            &&	
            ((Element) processDoc.getElementsByTagName("referenceToResultingProcess").item(0)).getAttribute("refObjectId").trim().length() >0 
            ){
         
        	String referenceToResultingProcessUUID = ((Element) processDoc.getElementsByTagName("referenceToResultingProcess").item(0)).getAttribute("refObjectId").trim();
        	// create a copy of the resulting process
        	
    		try{
    			copyAnaRenameFile(folderPackage+ PROCESSES_ILCD + referenceToResultingProcessUUID + ".xml",folderPackage + REFERENCE_TO_RESULT + referenceToResultingProcessUUID + ".xml" );
    		}
    		catch (ParserConfigurationException e1)
    		{
    			e1.printStackTrace();
    		}
            // A model that has a resulting process but no referenceToReferenceProcess throws here,
            // after the first copy is already saved. execute then logs the exception.
            String referenceToReferenceProcessID = ((Element) processDoc.getElementsByTagName("referenceToReferenceProcess").item(0)).getTextContent().trim();
            // search the referenceToReferenceProcess instance and copy its process renamed
            XPathFactory xPathfactory = XPathFactory.newInstance();
            XPath xpath = xPathfactory.newXPath();
            try
            {
            	NodeList listOfLoca = (NodeList) xpath.evaluate("//processInstance", processDoc, XPathConstants.NODESET);
            	for (int y = 0; y < listOfLoca.getLength(); y++)
            	{
            		Node node = listOfLoca.item(y);
            		if (node.getNodeType() == Node.ELEMENT_NODE)
            		{
            			Element elem = (Element) node;
            			String id = elem
            				.getAttribute("dataSetInternalID").trim().toLowerCase();
            			
            			// The match ignores case, so the reference instance is found whatever the
            			// case of either ID.
            			if (id.equalsIgnoreCase(referenceToReferenceProcessID)){
            				String processUUID = ((Element) elem.getElementsByTagName("referenceToProcess").item(0)).getAttribute("refObjectId").trim();
            				try{
            					// The copy's file name and its common:UUID combine both UUIDs. For
            					// example, resulting "AB" and process "cd" give file AB_cd.xml,
            					// whose UUID becomes "ab_cd" because the three-argument copy
            					// lowercases it.
            					copyAnaRenameFile(folderPackage+ PROCESSES_ILCD + processUUID + ".xml",folderPackage + REFERENCE_TO_REF + referenceToResultingProcessUUID + "_"+ processUUID + ".xml", referenceToResultingProcessUUID + "_"+ processUUID );
            				}
            				catch (ParserConfigurationException e)
            				{
            					e.printStackTrace();
            				}
            			}
         
            		}
            	}       	
            }
            catch (XPathExpressionException e)
            {
                logger.error("ProcessesRun-prepareProcess"+e);
            }
     
        }
	}
	// copy and save processes
	private void copyAnaRenameFile(String process, String process2) throws ParserConfigurationException
	{
		// Copies one XML file to another by parsing it and saving it again. Only
		// ParserConfigurationException from building the parser reaches the caller. A source or
		// target outside folderPackage, or any parse or write error, is only logged and nothing is
		// written.
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		try
		{
			if (!isInsideFolder(folderPackage, new File(process)) || !isInsideFolder(folderPackage, new File(process2)))
			{
				logger.error("File outside the package folder: " + process + " -> " + process2);
				return;
			}
			Document processDoc = docBuilder.parse(process);
			processDoc.getDocumentElement().normalize();
			saveNewXml(processDoc, process2);
		}
		catch (Exception e)
		{
			logger.error(e.toString() );
		}
	}
	
	/**
	 * Same as the two-argument copy, but before saving it also replaces the text of the first
	 * common:UUID element with process2Name in lower case.
	 */
	private void copyAnaRenameFile(String process, String process2, String process2Name) throws ParserConfigurationException
	{
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		try
		{
		
			if (!isInsideFolder(folderPackage, new File(process)) || !isInsideFolder(folderPackage, new File(process2)))
			{
				logger.error("File outside the package folder: " + process + " -> " + process2);
				return;
			}
			Document processDoc = docBuilder.parse(process);
			processDoc.getDocumentElement().normalize();
			processDoc.getElementsByTagName("common:UUID").item(0).setTextContent(process2Name.toLowerCase());
			saveNewXml(processDoc, process2);
		}
		catch (Exception e)
		{
			logger.error(e.toString() );
		}
	}
	
	
	/**
	 * Accepts whatever Double.parseDouble accepts, including exponent forms such as "1E-3" and
	 * surrounding whitespace. A null string throws a NullPointerException, which is not caught
	 * here.
	 */
	public boolean isDouble(String string)
	{
		try
		{
			Double.parseDouble(string);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
	
	/**
	 * Compares canonical absolute paths, so "..", "." and symbolic links are resolved before the
	 * test. Adding the separator keeps a sibling such as /data/pkg2/a.xml from matching base
	 * /data/pkg. The base folder itself gives false. getCanonicalPath may throw IOException to the
	 * caller.
	 */
	private static boolean isInsideFolder(String baseFolder, File file) throws IOException
	{
		String basePath = new File(baseFolder).getAbsoluteFile().getCanonicalPath();
		String filePath = file.getAbsoluteFile().getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	/**
	 * Writes the DOM with indentation, then reads the file back as UTF-8 and writes the same text
	 * back as UTF-8.
	 */
	private static void saveNewXml(Document doc, String fileName) throws IOException, TransformerException
	{

		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(new File(fileName));
		transformer.transform(source, result);
		File filePath = new File(fileName);
		// The content has to be read completely before the FileOutputStream is opened, because
		// opening it truncates the file.
		FileInputStream inputS = new FileInputStream(filePath);
		String content = IOUtils.toString(inputS, StandardCharsets.UTF_8);
		FileOutputStream outputS = new FileOutputStream(filePath);
		IOUtils.write(content, outputS, StandardCharsets.UTF_8);
		outputS.close();
		inputS.close();
	}

	
}
