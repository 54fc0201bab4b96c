/*
 * Builds one Excel impact-assessment workbook for each process XML file, plus one shared warning
 * workbook. For each process, execute loads the exchanges into a map. It then walks every XML
 * method file and multiplies each matching factor by the exchange amount. The results fill a sheet
 * per method, a normalised and weighted summary row, and a list of the top contributors up to
 * refPercentage. The water method is held back and handled after the other method files by
 * rewinding the loop index. Weighted shares are filled in once all methods are done, and the
 * warning maps gathered along the way are written at the end.
 */
package fenvaRia;

import bean.pr.ProcessBean;
import bean.pr.ProcessUnchBean;
import bean.pr.ProcessWABean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Uses inherited members such as folderPackageRef, methodConfigMap, refPercentage, WATER, SUMMARY
 * and the style and sheet helpers. execute is the only public method.
 */
public class ProcesNewRun extends ProcesRunUtil {

	static final Logger logger = Logger.getLogger(ProcesNewRun.class);
	
	/**
	 * Only ParserConfigurationException from building the parsers leaves this method. Every later
	 * failure is logged and its name added to failed, and the closing dialog is shown in every
	 * such case.
	 */
	public void execute(String folderPackage,String folderProcess, String folderOutputProcess) throws ParserConfigurationException {
		DocumentBuilderFactory docBuilderFactory;
		DocumentBuilderFactory docBuilderMethodFactory;
		DocumentBuilder docBuilder;
		DocumentBuilder docBuilderMethod;
		XPathFactory xPathfactory;
		XPath xpath;
		// Shared by all process files through uploadMapProcess, and released after the loop.
		HashMap<String,String> flowNameMap=new HashMap<String,String>();
		
		docBuilderFactory = DocumentBuilderFactory.newInstance();
		// Process files and method files each get their own factory and builder. External entities
		// are disabled on both before their builders are created, so the settings apply to those
		// builders.
		docBuilderMethodFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(docBuilderFactory);
		disableExternalEntities(docBuilderMethodFactory);
		docBuilder = docBuilderFactory.newDocumentBuilder();
		docBuilderMethod = docBuilderMethodFactory.newDocumentBuilder();	
		xPathfactory = XPathFactory.newInstance();
		xpath = xPathfactory.newXPath();
		// Reloaded once per run. Entries are keyed by method UUID and give the unit, the global
		// normaliser and the weight used on the SUMMARY sheet.
		methodConfigMap=updateFromConfig();
		// These maps collect results across all process files. resumeWAMap holds methods with a
		// weighted share of at least 0.5, resumeNCMap holds methods with a negative total, and
		// resumeUCMap is filled by createSheetNonCharHead. Keys start with the process UUID, so
		// each process and method pair is stored once.
		HashMap<String,ProcessWABean> resumeWAMap=new HashMap<String,ProcessWABean>();
		HashMap<String,ProcessWABean> resumeNCMap=new HashMap<String,ProcessWABean>();
		HashMap<String,ProcessUnchBean> resumeUCMap=new HashMap<String,ProcessUnchBean>();
		// Counts every directory entry, including the hidden files and subfolders that are skipped
		// below.
		int numberProcess=0;
		// Space-separated names of failed inputs, shown by the final dialog.
		String failed="";
		
		try {
			File pathProcess = new File(folderProcess);
		    // listFiles gives null when folderProcess is not a readable directory. The exception
		    // that follows lands in the outer catch, which marks the whole folder as failed.
		    File[] filesProcess = pathProcess.listFiles();
		    numberProcess=filesProcess.length;
		    for (int i = 0; i < filesProcess.length;i++) {
		        if (filesProcess[i].isFile()&&!filesProcess[i].isHidden()) {
		        	try {
		        	// A process file that fails anywhere below is caught per file, so the
		        	// remaining files are still handled.
		        	Document processDoc  = docBuilder.parse(filesProcess[i]);
					System.out.print("Start analisy process:"+filesProcess[i]);
					HashMap<String,ProcessBean> valProcessMap=null;
					valProcessMap=new HashMap<String,ProcessBean>();
					List<ProcessBean> valMapSummaryFinal=null;
					valMapSummaryFinal=new ArrayList<ProcessBean>();
					// Sum of the weighted scores of every configured method of this process. After
					// the method loop it divides each score to fill column 5.
					double valSummaryWheightedTotal=0;
					processDoc.getDocumentElement().normalize();
					// The factor loop looks exchanges up by flow id + "_" + location, so the
					// entries must be keyed in that form to be characterised.
					uploadMapProcess(valProcessMap,processDoc,flowNameMap);
					String name=xpath.evaluate("//baseName[1]/text()",processDoc,XPathConstants.STRING).toString().trim();
					String nameGraph=name;
					// Shortens the base name for the file name. Example: "CO2: steel, hot-rolled"
					// loses its punctuation to become "CO2 steel hotrolled", is cut to 10
					// characters and trimmed to "CO2 steel", then becomes "CO2_steel". nameGraph
					// keeps the untouched name for the summaries.
					name=name.replaceAll("[^\\p{L}\\p{N} ]+", "");
					name=name.length()>10?name.substring(0, 10).trim():name;
					name=name.replace(" ", "_");
					name=name.replace(":", "_");
					name=name.replace("-", "_");
					name=name.replace(",", "_");
					name=name.replace("/", "_");
					
					// The file name without its extension serves as the process key prefix in the
					// warning maps and as part of the output file name.
					String uuidProcess=filesProcess[i].getName().replaceAll(".xml", "");
					String excelName=folderOutputProcess+File.separator+name+"_"+filesProcess[i].getName().replaceAll(".xml", "")+".xlsx";
					XSSFWorkbook xSSFWorkbook = new XSSFWorkbook();
					CellStyle style=getStyle(xSSFWorkbook);
					CellStyle style1=getStyle1(xSSFWorkbook);
					CellStyle styleYelow=getStyleYelow(xSSFWorkbook);
					CellStyle stylePercentage=getStylePercentage(xSSFWorkbook);
					// Next free row on the SUMMARY sheet. Rows 0 and 1 are left for the header
					// written before the method loop. The row is shared by method rows,
					// contributor rows and the water block.
					int sheetSumaryInt=2;
					XSSFSheet sheetSummaryGraph = xSSFWorkbook.createSheet(SUMMARY_GRAPH);
					String location="";
					// Location attribute of the first locationOfOperationSupplyOrProduction
					// element, or empty when there is none.
					if((Element)processDoc.getElementsByTagName("locationOfOperationSupplyOrProduction").item(0)!=null) {
						location=((Element)processDoc.getElementsByTagName("locationOfOperationSupplyOrProduction").item(0)).getAttribute("location");
					
					}
					String referenceFlow="";
					String referenceFlowAmount="";
					String id="0";
					String unit="";
					// The text of referenceToReferenceFlow is an internal id. The exchange with
					// that dataSetInternalID supplies the flow UUID, the description and the
					// amount. When several match, the last one wins. With no reference, unit stays
					// empty and getUnitValue returns "".
					if((Element)processDoc.getElementsByTagName("referenceToReferenceFlow").item(0)!=null) {
						id=((Element)processDoc.getElementsByTagName("referenceToReferenceFlow").item(0)).getTextContent();
						NodeList  listOfLoca = (NodeList) xpath.evaluate("//exchange[@dataSetInternalID='"+id+"']",processDoc, XPathConstants.NODESET);
						for(int y=0; y<listOfLoca.getLength();y++){
							Node node = listOfLoca.item(y);
							if (node.getNodeType() == Node.ELEMENT_NODE) {
								   Element elem = (Element) node;
								   if(elem.getElementsByTagName("referenceToFlowDataSet").item(0)!=null) {
									   unit=((Element)elem.getElementsByTagName("referenceToFlowDataSet").item(0)).getAttribute("refObjectId");
									   
								   }
								   if(elem.getElementsByTagName("common:shortDescription").item(0)!=null) {
									   referenceFlow=((Element)elem.getElementsByTagName("common:shortDescription").item(0)).getTextContent();					   
								   }
								   if(elem.getElementsByTagName("meanAmount").item(0)!=null) {
									   referenceFlowAmount=((Element)elem.getElementsByTagName("meanAmount").item(0)).getTextContent();					   
								   }
								}
						}
						
					}
					// The unit cell shows the flow property with its unit in parentheses, as
					// resolved by getUnitValue.
					createSumaryHead(xSSFWorkbook, xpath.evaluate("//baseName[1]/text()",processDoc,XPathConstants.STRING).toString().trim(),referenceFlow,referenceFlowAmount,getUnitValue(unit),location,style1);
					try {
						File pathMethod=new File(folderPackageRef+method_ILCD);
						File[] filesMethod = pathMethod.listFiles();
						// testMethod turns true once the water method has been seen and skipped.
						// method stores the index just before it, so the loop's j++ lands on the
						// water file after a rewind. Example with 4 files and water at index 1:
						// method=0, after index 3 j becomes 0, then j++ gives 1 and water is
						// processed.
						boolean testMethod=false;
						int method=-1;
						    // A null filesMethod, or a failure on any method file, ends the method
						    // loop for this process through the inner catch.
						    for (int j = 0; j < filesMethod.length;j++) {
						        if (filesMethod[j].isFile()&&filesMethod[j].getAbsolutePath().endsWith(".xml")) {
						        	Document methodDoc = docBuilderMethod.parse(filesMethod[j]);
						        	methodDoc.getDocumentElement().normalize();
								    // Reads the first common:name and common:UUID. The UUID
								    // decides whether this is the water method and whether a
								    // config entry exists.
								    String methodName=methodDoc.getElementsByTagName("common:name").item(0).getTextContent().trim();
								    String methodUUID=methodDoc.getElementsByTagName("common:UUID").item(0).getTextContent().trim();
								    // the water method is skipped on first sight and processed after all the other methods
								    if(!methodUUID.equalsIgnoreCase(WATER) || testMethod) {
								    // Each processed method gets its own sheet, with the header
								    // written by createHeadNew.
								    XSSFSheet sheet = xSSFWorkbook.createSheet(sheetName(xSSFWorkbook, methodName+"_"+methodUUID));
								    createHeadNew(sheet,style1,style,methodUUID);
								  NodeList listOf = (NodeList) xpath.evaluate("//factor",methodDoc, XPathConstants.NODESET);
								  HashMap<String,ProcessBean> valMap=new HashMap<String,ProcessBean>();
								  HashMap<String,String> valChangeDirection=new HashMap<String,String>();
								  HashMap<String,String> valMapCountry=new HashMap<String,String>();
								  List<ProcessBean> valMapSummary=new ArrayList<ProcessBean>();
								  List<ProcessBean> valMapSummaryWater=new ArrayList<ProcessBean>();
								  double valTotal=0;
								  double valTotalCD=0;
								  double valTotalPlus=0;
								  double valTotalMinus=0;
								  for(int y=0; y<listOf.getLength();y++){
								   String locaMethod="";
								   Node node = listOf.item(y);
								   if (node.getNodeType() == Node.ELEMENT_NODE) {
								    Element elem = (Element) node;
								    // The factor's flow UUID and location form codMethod. A factor
								    // counts only when the process map holds that exact key.
								    // meanValue here is the characterisation factor.
								    String idMethod=((Element)elem.getElementsByTagName("referenceToFlowDataSet").item(0)).getAttribute("refObjectId");
								    String meanValue=elem.getElementsByTagName("meanValue").item(0).getTextContent();
								    String exchangeDirection="";
								    // When the factor has no exchangeDirection the string stays
								    // empty, and no sign change can happen.
								    if(elem.getElementsByTagName("exchangeDirection")!=null && (Element)elem.getElementsByTagName("exchangeDirection").item(0)!=null) {
								    	exchangeDirection=elem.getElementsByTagName("exchangeDirection").item(0).getTextContent().trim();
								    }
								    if((Element)elem.getElementsByTagName("location").item(0)!=null) {
								    	locaMethod=((Element)elem.getElementsByTagName("location").item(0)).getTextContent().trim();
								    }
								    String codMethod=idMethod+"_"+locaMethod;
								    if(valProcessMap.containsKey(codMethod)) {
								     ProcessBean matchedExchange=valProcessMap.get(codMethod);
								     // Marks the exchange as characterised by at least one method.
								     // The flag stays on the shared valProcessMap entry that
								     // createSheetNonCharHead receives after the loop.
								     matchedExchange.setFactor(true);
								     
								     // A new bean carries this method's factor, so the process map
								     // entry gains nothing but the flag.
								     ProcessBean characterisedExchange=new ProcessBean(
								       matchedExchange.getRefObjectId(),
								       matchedExchange.getShortDescriptionVal(),
								       matchedExchange.getMeanValueVal(),
								       matchedExchange.getLocation(),
								       meanValue,
								       matchedExchange.isMoreFlowsSum(),
								       exchangeDirection);
								     valMap.put(matchedExchange.getRefObjectId()+"_"+matchedExchange.getLocation(), characterisedExchange);
								     // Example: CF 3 and amount 2 give 6. valTotalCD takes this
								     // unsigned 6 before the direction check, while valTotal gets
								     // the signed value.
								     double valCF=Double.parseDouble(meanValue)*Double.parseDouble(matchedExchange.getMeanValueVal());
								     valTotalCD+=valCF;
								     // The sign flips only when both directions are present and
								     // differ. For example, a factor on one direction and an
								     // exchange on the other turns 6 into -6 and marks the key
								     // with YES.
								     if(exchangeDirection.trim().length()>0 && matchedExchange.getExchangeDirection().trim().length()>0 && !matchedExchange.getExchangeDirection().equalsIgnoreCase(exchangeDirection)) {
								    	 valChangeDirection.put(codMethod, "YES");
								    	 valCF*=-1;
								     }
								     valTotal+=valCF;
								     // Zero contributions are counted in the negative total.
								     if(valCF>0) {
								    	 valTotalPlus+=valCF;
								    	 } else {
							    		 valTotalMinus+=valCF;
							    	 }
								    	 // Country totals are keyed by the factor location, or
								    	 // "BLANK" when it is empty. They are stored as strings,
								    	 // so each addition parses the previous value. Example:
								    	 // two DE flows of 6 and -2 give "4.0".
								    	 String loc="BLANK";
									 if(locaMethod.trim().length()>0) {
										 loc=locaMethod;
								    	 }
									 double locDoble=valCF;
									 if(valMapCountry.containsKey(loc)) {
										 locDoble=valCF+Double.parseDouble(valMapCountry.get(loc));
									 }
									 valMapCountry.put(loc, ""+locDoble);
							    	 
								    }
								   }
								  }
								  // Writes one row per characterised flow, starting at row 1, in
								  // HashMap iteration order rather than sorted.
								  Iterator it = valMap.entrySet().iterator();
								  int flowRow=1;
								    while (it.hasNext()) {
									 Map.Entry me = (Map.Entry)it.next();
									 ProcessBean meBean=valMap.get(me.getKey());
									 XSSFRow xSSFRow=sheet.createRow(flowRow);
									 flowRow=flowRow+1;
									 Cell cell00=xSSFRow.createCell(0);
									 Cell cell01=xSSFRow.createCell(1);
									 Cell cell02=xSSFRow.createCell(2);
									 Cell cell03=xSSFRow.createCell(3);
									 Cell cell04=xSSFRow.createCell(4);
									 Cell cell05=xSSFRow.createCell(5);
									 Cell cell17=xSSFRow.createCell(17);
									 Cell cell18=xSSFRow.createCell(18);
									 Cell cell19;
									 // flowRow is already incremented, so 2 means the first data
									 // row. The method totals (columns 6, 8, 10, 19) are written
									 // only there, and row 0 is left for the header.
									 if(flowRow==2) {
										 Cell cell06=xSSFRow.createCell(6);
										 cell06.setCellValue(valTotal);
										 cell19=xSSFRow.createCell(19);
										 cell19.setCellValue(valTotalCD);
									 }
									 
									 Cell cell07=xSSFRow.createCell(7);
									 Cell cell08;
									 if(flowRow==2) {
										 cell08=xSSFRow.createCell(8);
										 cell08.setCellValue(valTotalPlus);
									 }
									 Cell cell09=xSSFRow.createCell(9);
									 Cell cell010;
									 if(flowRow==2) {
										 cell010=xSSFRow.createCell(10);
										 cell010.setCellValue(valTotalMinus);
									 }
									 
									 Cell cell011=xSSFRow.createCell(11);
									 // Flows flagged isMoreFlowsSum are highlighted in yellow.
									 if(meBean.isMoreFlowsSum()) {
										 cell00.setCellStyle(styleYelow);
										 cell01.setCellStyle(styleYelow);
										 cell02.setCellStyle(styleYelow);
										 cell03.setCellStyle(styleYelow);
										 cell04.setCellStyle(styleYelow);
										 cell05.setCellStyle(styleYelow);
										 cell07.setCellStyle(styleYelow);
										 cell09.setCellStyle(styleYelow);
										 cell011.setCellStyle(styleYelow);
									 }
									 // Columns 0 to 4 hold flow UUID, location, description,
									 // amount and CF.
									 cell00.setCellValue(meBean.getRefObjectId());
									 cell01.setCellValue(meBean.getLocation());
									 cell02.setCellValue(meBean.getShortDescriptionVal());
									 cell03.setCellValue(meBean.getMeanValueVal());
									 cell04.setCellValue(meBean.getMeanValueValCF());
									 String codChange=meBean.getRefObjectId()+"_"+meBean.getLocation();
									 if(valChangeDirection.containsKey(codChange)) {
										 cell17.setCellValue("CHANGE DIRECTION");
									 }
									 // Recomputes the signed contribution for column 5. For
									 // flipped flows, column 18 keeps the unsigned value. Example:
									 // 2 × 3 gives -6 in column 5 and 6 in column 18.
									 double t=Double.parseDouble(meBean.getMeanValueVal())*Double.parseDouble(meBean.getMeanValueValCF());
									 if(valChangeDirection.containsKey(codChange)) {
										 t*=-1;
										 cell18.setCellValue(t*-1);
									 }
									 cell05.setCellValue(t);
									 // Shares in percent. Example with flows 6 and -2: total 4,
									 // plus 6, minus -2. The first flow gets 150 in column 7 and
									 // 100 in column 9. The second gets -50 in column 7 and 100 in
									 // column 11.
									 double t2=100*t/valTotal;
									 cell07.setCellValue(t2);
									 valMapSummary.add(meBean);
									 if(t>0) {
										 double d=100*t/valTotalPlus;
										 cell09.setCellValue(d);
									 } else {
										 double t3=100*t/valTotalMinus;
										 cell011.setCellValue(t3);
									 }
								    }
								    // Country columns 14 to 16 reuse rows created by the flow
								    // loop. getRow returns null for a row that was never created,
								    // so there must be at least as many flow rows as countries.
								    Iterator itSec = valMapCountry.entrySet().iterator();
								    int countryRow=1;
								    while (itSec.hasNext()) {
									 Map.Entry meSec = (Map.Entry)itSec.next();
									 String key=(String) meSec.getKey();
									 String val=valMapCountry.get(meSec.getKey());
									 XSSFRow xSSFRow=sheet.getRow(countryRow);
									 countryRow=countryRow+1;
									 Cell cell014=xSSFRow.createCell(14);
									 Cell cell015=xSSFRow.createCell(15);
									 Cell cell016=xSSFRow.createCell(16);
									 cell014.setCellValue(key);
									 double tSec=Double.parseDouble(val);
									 // Country share of the signed method total. In the example
									 // above, DE with 4 out of 4 gives 100.
									 double t2Sec=100*tSec/(valTotal);
									 cell015.setCellValue(tSec);
									 cell016.setCellValue(t2Sec);
									 valMapSummaryWater.add(new ProcessBean(key, t2Sec));
								    }
								    // Only methods with a config entry reach the SUMMARY sheet.
								    // The water method gets its own block below.
								    if(methodConfigMap.containsKey(methodUUID)) {
								     XSSFSheet xSSFSheet=xSSFWorkbook.getSheet(SUMMARY);
								     if(!methodUUID.equalsIgnoreCase(WATER)) {
								    	 // Summary row: name, total, unit, normalised and weighted
								    	 // value. Example: total 50, global "1000" and weighted
								    	 // "0.2" give 0.05 and 0.01. Cells show 0 when the result
								    	 // is NaN or infinite, for example when global is "0".
								    	 XSSFRow xSSFRow=xSSFSheet.createRow(sheetSumaryInt);
								    	 sheetSumaryInt=sheetSumaryInt+1;
								        	Cell cellSheetSummaryUpdate0=xSSFRow.createCell(0); 
										    Cell cellSheetSummaryUpdate1=xSSFRow.createCell(1);  	
										    Cell cellSheetSummaryUpdate2=xSSFRow.createCell(2);  	
										    Cell cellSheetSummaryUpdate3=xSSFRow.createCell(3); 	
										    Cell cellSheetSummaryUpdate4=xSSFRow.createCell(4); 
										    cellSheetSummaryUpdate0.setCellValue(methodName);
										    cellSheetSummaryUpdate0.setCellStyle(style1);
											cellSheetSummaryUpdate1.setCellValue(valTotal);
											if(valTotal<0) {
												resumeNCMap.put(uuidProcess+methodUUID, new ProcessWABean(uuidProcess,nameGraph, methodName, valTotal, methodConfigMap.get(methodUUID).getUnit()));
											}
											cellSheetSummaryUpdate2.setCellValue(methodConfigMap.get(methodUUID).getUnit());
											double valSummary1=valTotal/Double.parseDouble(methodConfigMap.get(methodUUID).getGlobal());
											double valSummary2=valSummary1*Double.parseDouble(methodConfigMap.get(methodUUID).getWeighted());
											cellSheetSummaryUpdate3.setCellValue(valSummary1);
											cellSheetSummaryUpdate4.setCellValue(valSummary2);
											if(Double.isNaN(valSummary1) || Double.isInfinite(valSummary1)){
												cellSheetSummaryUpdate3.setCellValue(Double.parseDouble("0"));
											}
											if(Double.isNaN(valSummary2) || Double.isInfinite(valSummary2)){
												cellSheetSummaryUpdate4.setCellValue(Double.parseDouble("0"));
											}
											// Records the row index of this summary row (already
											// incremented, hence minus 1), so column 5 can be
											// filled once the weighted total of all methods is
											// known.
											ProcessBean addBean=new ProcessBean(sheetSumaryInt-1, valSummary2,methodName,methodUUID);
											valSummaryWheightedTotal+=valSummary2;
											valMapSummaryFinal.add(addBean);
											if(valTotal<0) {
											    // Contributors are ordered in the direction of the
											    // total: most negative first when the total is
											    // negative, largest first otherwise. The sort key is
											    // CF × amount with the direction sign of the method sheet.
											    Collections.sort(valMapSummary, new Comparator() {
	
													    @Override
													    public int compare(final Object o1, final Object o2) {
													    	double tvalMapSummary1=signedContribution((ProcessBean) o1, valChangeDirection);
													    	double tvalMapSummary2=signedContribution((ProcessBean) o2, valChangeDirection);
													        if (tvalMapSummary1 > tvalMapSummary2) {
													            return 1;
													        } else if (tvalMapSummary1 < tvalMapSummary2) {
													            return -1;
													        }
													        return 0;
													    }
													});
											} else {
												 Collections.sort(valMapSummary, new Comparator() {
												    @Override
												    public int compare(final Object o1, final Object o2) {
												    	double tvalMapSummary1=signedContribution((ProcessBean) o1, valChangeDirection);
												    	double tvalMapSummary2=signedContribution((ProcessBean) o2, valChangeDirection);
												        if (tvalMapSummary1 > tvalMapSummary2) {
												            return -1;
												        } else if (tvalMapSummary1 < tvalMapSummary2) {
												            return 1;
												        }
												        return 0;
												    }
												});
											}
											// Contributor rows sit below the summary row, with
											// description in column 6, share of the total in
											// column 7 and flow UUID in column 9. The row that
											// pushes the running share past refPercentage is still
											// written. Example: refPercentage 80 and shares 50,
											// 40, 10 give two rows.
											double percentage=0;
										    for(int position=0;position<valMapSummary.size();position++) {
										    	ProcessBean beanSumary=valMapSummary.get(position);
										    	// Divides by the signed total, so with a negative
										    	// total a negative contribution shows as a positive
										    	// share.
										    	double t2=100*signedContribution(beanSumary, valChangeDirection)/(valTotal);
										    	percentage+=t2;
											    xSSFRow=xSSFSheet.createRow(sheetSumaryInt);
											    sheetSumaryInt=sheetSumaryInt+1;
											    Cell cellSheetSumaryUpdateSec6=xSSFRow.createCell(6); 
											    Cell cellSheetSumaryUpdateSec7=xSSFRow.createCell(7); 
											    Cell cellSheetSumaryUpdateSec8=xSSFRow.createCell(9); 
											    if(beanSumary.isMoreFlowsSum()) {
													 cellSheetSumaryUpdateSec6.setCellStyle(styleYelow);
													 cellSheetSumaryUpdateSec7.setCellStyle(styleYelow);
													 cellSheetSumaryUpdateSec8.setCellStyle(styleYelow);
												 }
											    cellSheetSumaryUpdateSec6.setCellValue(beanSumary.getShortDescriptionVal()); 
											    cellSheetSumaryUpdateSec7.setCellValue(t2); 
											    cellSheetSumaryUpdateSec8.setCellValue(beanSumary.getRefObjectId());
											   if(percentage>refPercentage) {
										    	break;
										    }
											}
											
											// After the last method file, jump back to the
											// postponed water file if one was seen.
											if(j+1==filesMethod.length ) {
												if(testMethod) {
													j=method;
												}
											}
							        	} else {
							        		// The water method runs last, so setting j past the
							        		// end stops the loop after this block. Three rows are
							        		// skipped, then the Country header is written, then
							        		// the total row, which has the same layout as the
							        		// other methods.
							        		j=filesMethod.length;
							        		sheetSumaryInt=sheetSumaryInt+3;
							        		XSSFRow xSSFRow=xSSFSheet.createRow(sheetSumaryInt);
							        		sheetSumaryInt=sheetSumaryInt+1;
							        		Cell cellSSUH6=xSSFRow.createCell(6);
							        		Cell cellSSUH7=xSSFRow.createCell(7); 
							        		cellSSUH6.setCellValue("Country");
							        		cellSSUH7.setCellValue("Net Contribution [%]"); 
							        		cellSSUH7.setCellStyle(style1);
							        		cellSSUH6.setCellStyle(style1);
							        		// FOR TOTAL
							        		xSSFRow=xSSFSheet.createRow(sheetSumaryInt);
							        		sheetSumaryInt=sheetSumaryInt+1;
							        		Cell cellSheetSummaryUpdate0=xSSFRow.createCell(0); 
										    Cell cellSheetSummaryUpdate1=xSSFRow.createCell(1);  	
										    Cell cellSheetSummaryUpdate2=xSSFRow.createCell(2);  	
										    Cell cellSheetSummaryUpdate3=xSSFRow.createCell(3); 	
										    Cell cellSheetSummaryUpdate4=xSSFRow.createCell(4); 
										    cellSheetSummaryUpdate0.setCellValue(methodName);
										    cellSheetSummaryUpdate0.setCellStyle(style1);
											cellSheetSummaryUpdate1.setCellValue(valTotal);
											if(valTotal<0) {
												resumeNCMap.put(uuidProcess+methodUUID, new ProcessWABean(uuidProcess,nameGraph, methodName, valTotal, methodConfigMap.get(methodUUID).getUnit()));
											}
											cellSheetSummaryUpdate2.setCellValue(methodConfigMap.get(methodUUID).getUnit());
											double valSummary1=valTotal/Double.parseDouble(methodConfigMap.get(methodUUID).getGlobal());
											double valSummary2=valSummary1*Double.parseDouble(methodConfigMap.get(methodUUID).getWeighted());
											cellSheetSummaryUpdate3.setCellValue(valSummary1);
											cellSheetSummaryUpdate4.setCellValue(valSummary2);
											// Water is added to valMapSummaryFinal too, so its
											// weighted value takes part in the column 5 shares.
											ProcessBean addBean=new ProcessBean(sheetSumaryInt-1, valSummary2,methodName,methodUUID);
											valSummaryWheightedTotal+=valSummary2;
											valMapSummaryFinal.add(addBean);
										    // Countries are ranked by share, largest first, using
										    // the same running cut-off at refPercentage as the
										    // flow contributors.
										    Collections.sort(valMapSummaryWater, new Comparator() {
												    @Override
												    public int compare(final Object o1, final Object o2) {
												        if (((ProcessBean) o1).getWheighted() >((ProcessBean) o2).getWheighted()) {
												            return -1;
												        } else if (((ProcessBean) o1).getWheighted() < ((ProcessBean) o2).getWheighted()) {
												            return 1;
												        }
												        return 0;
												    }
												});
											double percentage=0;
										    for(int position=0;position<valMapSummaryWater.size();position++) {
										    	ProcessBean beanSumary=valMapSummaryWater.get(position);
										    	 percentage+=beanSumary.getWheighted();
											    xSSFRow=xSSFSheet.createRow(sheetSumaryInt);
											    sheetSumaryInt=sheetSumaryInt+1;
											    Cell cellSheetSumaryUpdateSec6=xSSFRow.createCell(6);
											    Cell cellSheetSumaryUpdateSec7=xSSFRow.createCell(7);
											    cellSheetSumaryUpdateSec6.setCellValue(beanSumary.getLocation()); 
											    cellSheetSumaryUpdateSec7.setCellValue(beanSumary.getWheighted());
											    if(percentage>refPercentage) {
											    	break;
											    }
										    }
							        	}
						        	} else {
						        		// Methods without a config entry must also trigger the
						        		// rewind. Otherwise a last file missing from the config
						        		// would leave the water method unprocessed. After the
						        		// postponed water method itself the loop ends, as in the
						        		// configured branch.
						        		if(methodUUID.equalsIgnoreCase(WATER)) {
						        			j=filesMethod.length;
						        		} else if(j+1==filesMethod.length) {
						        			if(testMethod) {
						        				j=method;
						        			}
						        		}
						        	}
								    } else {
								    	// Records that water was seen. method=j-1 lets the loop's
								    	// j++ return to this index after a rewind.
								    	testMethod=true;
								    	method=j-1;
								    	// The water file is the last one: no later file rewinds,
								    	// so rewind here.
								    	if(j+1==filesMethod.length) {
								    		j=method;
								    	}
								    }
						        }
						    }
						    // Column 5 holds each method's share of the weighted total. Example:
						    // 0.01 and 0.03 sum to 0.04, giving 0.25 and 0.75. A share of 0.5 or
						    // more goes to resumeWAMap, keyed by process UUID plus the method name
						    // read from column 0.
						    XSSFSheet sheetSumaryUpdate=xSSFWorkbook.getSheet(SUMMARY);
						    XSSFRow xSSFRow;
						    for(int position=0;position<valMapSummaryFinal.size();position++) {
						    	ProcessBean beanSumary=valMapSummaryFinal.get(position);
						    	xSSFRow=sheetSumaryUpdate.getRow(beanSumary.getRow());
						    	Cell cellSheetSumaryUpdateWheighte5=xSSFRow.createCell(5); 
						    	double valueEND=beanSumary.getWheighted()/valSummaryWheightedTotal;
						    	cellSheetSumaryUpdateWheighte5.setCellValue(valueEND); 
						    	// When the weighted total is NaN or infinite, the share cell is
						    	// overwritten with 0.
						    	if(Double.isNaN(valSummaryWheightedTotal) || Double.isInfinite(valSummaryWheightedTotal)){
						    		cellSheetSumaryUpdateWheighte5.setCellValue(Double.parseDouble("0"));
								}
						    	if(((beanSumary.getWheighted()/valSummaryWheightedTotal))>=0.5) {
						    		resumeWAMap.put(uuidProcess+getVal(xSSFRow.getCell(0)).trim(), new ProcessWABean(uuidProcess,nameGraph, (beanSumary.getWheighted()/valSummaryWheightedTotal), getVal(xSSFRow.getCell(0)).trim()));
						    	}
						    	cellSheetSumaryUpdateWheighte5.setCellStyle(stylePercentage); 
							}
						    // The SUMMARY_GRAPH sheet is built from the same bean list and
						    // weighted total.
						    addToSummaryGrap(valMapSummaryFinal, sheetSummaryGraph, xSSFWorkbook,valSummaryWheightedTotal, nameGraph, stylePercentage, style);
					} catch (Exception e) {
						// A failure here skips the remaining methods of this process and marks it
						// failed. The workbook is still completed and saved with whatever was
						// already written.
						logger.error("C1"+e.toString());
						failed+=filesProcess[i].getName()+" ";
					}
					CellStyle styleStintic = getStyleStintific(xSSFWorkbook);
					// Runs after the method loop so it sees every factor flag set on
					// valProcessMap.
					createSheetNonCharHead(xSSFWorkbook,valProcessMap,style1,styleYelow,resumeUCMap,styleStintic);
					createExcelFile(excelName, xSSFWorkbook,i);
		        	} catch (Exception e) {
		        		// one failing process file is reported, the others are still analysed
		        		logger.error(filesProcess[i]+": "+e.toString());
		        		failed+=filesProcess[i].getName()+" ";
		        	}
		    	}
		    }
		    // flowNameMap is dropped once all processes are done.
		    flowNameMap=null;
		    // The warning workbook is written once, into the output folder, after every process
		    // file has been handled.
		    createHeadResume(folderOutputProcess+File.separator+"warning_dataset.xlsx",resumeWAMap,resumeNCMap,resumeUCMap,numberProcess);
		} catch (Exception e) {
			logger.error( e.toString());
			failed+=folderProcess+" ";
		}
		// The dialog appears even when the outer catch was taken.
		JOptionPane.showMessageDialog(null, processedMessage(failed));
			logger.warn("END");
	}	
	
	/**
	 * Turns a flow UUID into "property(unit)". It looks for the flow file first in the reference
	 * package and then in folderPackage, and reads only the first flowProperty. Example: "Mass"
	 * with a property id mapped to "kg" gives "Mass(kg)". An id with no mapping logs a warning and
	 * gives "Mass()". An empty input or a file found in neither folder gives "". A fresh parser is
	 * built on every call.
	 */
	private String getUnitValue(String unit) throws SAXException,
	IOException, ParserConfigurationException, XPathExpressionException {
		DocumentBuilderFactory docBuilderFactory;
		DocumentBuilder docBuilder;
		XPathFactory xPathfactory;
		XPath xpath;
		docBuilderFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(docBuilderFactory);
		docBuilder = docBuilderFactory.newDocumentBuilder();
		xPathfactory = XPathFactory.newInstance();
		xpath = xPathfactory.newXPath();	
		Document processDoc;
		NodeList list;
		Node node;
		if(unit.trim().length()>0 ) {
			if( fileExists(folderPackageRef+flows_ILCD+File.separator+unit+".xml")) {
				processDoc  = docBuilder.parse(folderPackageRef+flows_ILCD+File.separator+unit+".xml");
				list = (NodeList)xpath.evaluate("//flowProperty",processDoc, XPathConstants.NODESET);
				String id="";
				String retId="";
				if(list.getLength()>0) {
					node = list.item(0);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elem = (Element) node;   
						if(elem.getElementsByTagName("common:shortDescription")!=null) {
							unit=((Element)elem.getElementsByTagName("common:shortDescription").item(0)).getTextContent();
						}
						if(elem.getElementsByTagName("referenceToFlowPropertyDataSet")!=null) {
							id=((Element)elem.getElementsByTagName("referenceToFlowPropertyDataSet").item(0)).getAttribute("refObjectId");
							
						}
						// propertisFlowsUnit maps the flow property UUID to its unit text.
						if(propertisFlowsUnit.containsKey(id)) {
							retId=propertisFlowsUnit.get(id);
							
						} else {
							logger.warn("Doesn't exist this file:"+id+".xml");
						}
						unit=unit+"("+retId+")";
					}
				}
			} else if( fileExists(folderPackage+flows_ILCD+File.separator+unit+".xml")) {
				
				processDoc  = docBuilder.parse(folderPackage+flows_ILCD+File.separator+unit+".xml");
				list = (NodeList)xpath.evaluate("//flowProperty",processDoc, XPathConstants.NODESET);
				String id="";
				String retId="";
				if(list.getLength()>0) {
					node = list.item(0);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elem = (Element) node;   
						if(elem.getElementsByTagName("common:shortDescription")!=null) {
							unit=((Element)elem.getElementsByTagName("common:shortDescription").item(0)).getTextContent();
						}
						if(elem.getElementsByTagName("referenceToFlowPropertyDataSet")!=null) {
							id=((Element)elem.getElementsByTagName("referenceToFlowPropertyDataSet").item(0)).getAttribute("refObjectId");
							
						}
						if(propertisFlowsUnit.containsKey(id)) {
							retId=propertisFlowsUnit.get(id);
							
						} else {
							logger.warn("Doesn't exist this file:"+id+".xml");
						}
						unit=unit+"("+retId+")";
					}
				}
			} else {
				logger.warn("Doesn't exist the product flow :"+unit+".xml");
				return "";
			}
			return unit;
		} else {
			logger.warn("Doesn't exist the reference to unit in proces");
			return "";
		}
		
		
	}

	/**
	 * Turns off external general and parameter entities and entity expansion. It must be called
	 * before newDocumentBuilder, because a builder takes the factory settings in force when it is
	 * created.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) throws ParserConfigurationException {
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
	}

	/**
	 * CF × amount of a flow, negated when its exchange direction differs from the factor's, as on
	 * the method sheet.
	 */
	private static double signedContribution(ProcessBean bean, HashMap<String,String> valChangeDirection) {
		// The key refObjectId_location matches the codChange check on the method sheet, so sorting
		// and percentages use the same sign as column 5.
		double t=Double.parseDouble(bean.getMeanValueValCF())*Double.parseDouble(bean.getMeanValueVal());
		if(valChangeDirection.containsKey(bean.getRefObjectId()+"_"+bean.getLocation())) {
			t*=-1;
		}
		return t;
	}

	/**
	 * Returns string cells trimmed and numeric cells as Java double text, so 7 becomes "7.0". A
	 * null cell or any other cell type gives "".
	 */
	static String getVal(Cell cell) {
		 if (cell != null) {
		     switch (cell.getCellType()) {
		     case Cell.CELL_TYPE_STRING:
		        return cell.getStringCellValue().trim();
	
		     case Cell.CELL_TYPE_NUMERIC:
		    	return cell.getNumericCellValue()+"";
	
		     default:
		 }
		 }
		 return "";
		}
	
}
