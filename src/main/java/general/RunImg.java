/*
 * Turns each lifecycle model in the package folder into a diagram. execute first loads unit names
 * from the unit group and flow property files into the static propertisFlowsUnit map. Then, for
 * each model with a same-named file under the result folder, uploadMapProcess reads the process
 * instances into Dto objects keyed by dataSetInternalID and their output links into Connection
 * objects. Each linked connection sits on its source process (connection, with a start slot) and
 * on its downstream process (connectionLand, with a landing slot). generaMatriceDown gives every
 * reachable process a grid column, row and height, starting from the reference process at column
 * 1, row 1, and designImg paints each grid cell as 1720 by 450 pixels into one JPEG or, above the
 * limits in Util, into several tiles.
 */
package general;

import bean.Connection;
import bean.Dto;
import bean.ModelImgBean;
import bean.SplitBean;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Generate image file
 */
public class RunImg extends ProcesRunUtil{

	public static Logger logger = Logger.getLogger(RunImg.class);

	/**
	 * folderPackage is used here only as a string prefix for the model folder and the result
	 * folder, and nothing else in this method reads it. The helper methods build their own paths
	 * from the folderPackage field, not from this parameter. Models are handled one at a time, and
	 * each one is parsed, linked, laid out and drawn before the next is read.
	 */
	public void execute(String folderPackage,String folderOutputAgregatedProcess,boolean popup ) throws ParserConfigurationException 	{
			
		createResult();

		
	    // Must run before any model is read, because getUnit looks units up in the map this fills.
	    // The map is static and only ever has entries put into it, so entries from earlier runs
	    // stay unless a later file overwrites the same id.
	    updatePropertisFlowsUnit();		
		
		// One parser is reused for every model file in the loop below. This works because each
		// parse call runs to completion before the next starts.
		DocumentBuilderFactory docBuilderFactory = newDocumentBuilderFactory();
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();


		// A model that fails is reported and the others are still drawn. If the model folder is
		// missing, listFiles returns null and the loop throws at once.
		String failed = "";
		try {
			// Get list model process
		
			File pathModel = new File(folderPackage + folderIlcdLifecyclemodels);
			File[] filesModels = pathModel.listFiles();

			for (int i = 0; i < filesModels.length; i++) {
				if (filesModels[i].isFile()) {
					
					logger.warn("Model :" + filesModels[i]);
					String nameFile = filesModels[i].getName();
					// The file in the model folder itself is never parsed; only its namesake under
					// the result folder is read. Its name is appended directly to folderPackage
					// and Util.RESULT, with no separator added.
					String nameFilesdet = folderPackage + Util.RESULT + nameFile ;
					File fileDet = new File(nameFilesdet);					
	
					// A model with no matching result file is skipped without a log line and is
					// not added to failed, so the popup does not report it.
					if (fileDet.isFile()) {
						try {
						Document processDoc = docBuilder.parse(fileDet);
						processDoc.getDocumentElement().normalize();
						ModelImgBean model =new ModelImgBean();
						uploadMapProcess(model, processDoc);
						// designImg reads the coordinates and the maxlengx/maxlengy values that
						// uploadMapProcess sets, so the two calls must stay in this order on the
						// same bean.
						designImg(model);
						} catch (Exception e) {
							logger.error(fileDet + ": " + e.toString());
							// Collects the file names of failed models, each followed by a space.
							// The resulting string is passed to processedMessage for the popup.
							failed += nameFile + " ";
						}
					}
				}
			}

		} catch (Exception e) {
			logger.error(e.toString());
			// Reached when listing the model folder fails, for example when listFiles returns
			// null. In that case the folder path itself is recorded as the failure.
			failed += folderPackage + folderIlcdLifecyclemodels + " ";
		}
		
		// JOptionPane.showMessageDialog is modal, so when popup is true execute does not return
		// until the dialog is closed. It also needs a display, which means headless runs should
		// pass false.
		if(popup) {
			JOptionPane.showMessageDialog(null, processedMessage(failed));
		}
		
		logger.warn("END");
	}

	// Parser factory with external entities and external DTDs disabled
	private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
		// Every parser in this class is created here. DocumentBuilderFactory.setFeature throws
		// ParserConfigurationException for a feature name the implementation does not recognise,
		// and that exception propagates to the caller. The load-external-dtd name is one the JDK's
		// bundled Xerces-based parser accepts.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}

	/**
	 * Maps a flow property UUID, exactly as read from its common:UUID text, to the name of the
	 * first unit in the unit group it references. Filled once by updatePropertisFlowsUnit and read
	 * by getUnit.
	 */
	static final HashMap<String, String> propertisFlowsUnit = new HashMap<String, String>();
	/**
	 * Works in two passes whose order matters. The first builds a local map from unit group UUID
	 * to unit name; the second maps each flow property to a unit name through its reference to a
	 * unit group. Any exception stops both passes at that file, and whatever was stored up to that
	 * point is kept.
	 */
	private static void updatePropertisFlowsUnit() throws ParserConfigurationException {
		DocumentBuilderFactory docBuilderFactory = newDocumentBuilderFactory();
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		HashMap<String, String> propertisUnit = new HashMap<String, String>();
		
		try {
			File pathP = new File(folderPackage+"//ILCD//unitgroups//");
			File[] files = pathP.listFiles();
			String name="";
			// The null check means a missing folder yields no entries rather than an exception.
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isFile()) {

					Document processDoc = docBuilder.parse(files[i]);
					processDoc.getDocumentElement().normalize();
					// Selects every unit element in the document, but only the first one found is
					// used for the group's name.
					NodeList list = (NodeList) xpath .evaluate("//unit", processDoc, XPathConstants.NODESET); 
					String id="";
					name="";

					if (list.getLength() > 0){
						Node node = list.item(0);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element elem = (Element) node;
							if(elem.getElementsByTagName("name").item(0)!=null) {
								name=((Element) elem.getElementsByTagName("name").item(0)).getTextContent();
							}
							if (processDoc.getElementsByTagName("common:UUID")!=null) {
								// Unit group keys are trimmed and lowercased. The flow property
								// pass looks them up with refObjectId exactly as written, so only
								// ids that are already lowercase and unpadded will match. A file
								// without common:UUID makes item(0) null here, and the resulting
								// exception ends both passes.
								id=((Element) processDoc.getElementsByTagName("common:UUID").item(0)).getTextContent().trim().toLowerCase();
							}

							// If two unit group files share an id, the later file replaces the
							// earlier one's name.
							propertisUnit.put(id,name);
						}	
						
					}
				}
			}
			
			// Flowproperties
			
			pathP = new File(folderPackage+"//ILCD//flowproperties//");
			files = pathP.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isFile()) {
					Document processDoc = docBuilder.parse(files[i]);
					processDoc.getDocumentElement().normalize();
					String id="";
					name="";
					
					// In this pass name holds the referenced unit group UUID, not a name. When the
					// reference is missing, name stays empty and the stderr line prints an empty
					// id, because id has not been read yet.
					if (processDoc.getElementsByTagName("referenceToReferenceUnitGroup")!=null && ((Element) processDoc.getElementsByTagName("referenceToReferenceUnitGroup").item(0))!=null) {
						name=((Element) processDoc.getElementsByTagName("referenceToReferenceUnitGroup").item(0)).getAttribute("refObjectId");
					}else{
						System.err.println(id+"//"+files[i]);
					}
					if (processDoc.getElementsByTagName("common:UUID")!=null) {
						// This id is neither trimmed nor lowercased. getUnit later looks it up
						// with refObjectId from the flow file as written.
						id=((Element) processDoc.getElementsByTagName("common:UUID").item(0)).getTextContent();
					}
				
					// A flow property whose unit group was not found gets no entry at all, so
					// getUnit returns an empty unit for flows that use it.
					if(propertisUnit.containsKey(name)) { 
						propertisFlowsUnit.put(id,propertisUnit.get(name));
					}else{
						System.err.println(id+"//"+name);
					}	
					
				}
			}
			

		} catch (Exception e) {
			// Reported on standard output, not through the logger. All files after the failing one
			// are left unread.
			System.out.println(e.toString());
		}
	}

	
	// Upload bean models
	protected void uploadMapProcess(ModelImgBean model,Document processDoc)	throws ParserConfigurationException, SAXException, IOException, TransformerException
	{
		// Save reference result operation process 
		if((Element)processDoc.getElementsByTagName("referenceToReferenceProcess").item(0)!=null) {		
			// Holds the dataSetInternalID of the reference process, untrimmed. setReference and
			// generaMatriceDown use it as a key into processDto, whose keys are trimmed. When the
			// element is missing the value stays unset, and those later lookups return null.
			String referenceToReferenceProcess = ((Element)processDoc.getElementsByTagName("referenceToReferenceProcess").item(0)).getTextContent();
			model.setReferenceToReferenceProcess(referenceToReferenceProcess);
		}
		// The trimmed model UUID forms every result file name used below, built as
		// modelUuid__modelUuid_internalId_processUuid. A model without common:UUID throws here,
		// and execute's per-model catch then records the model as failed.
		model.setUuid(	processDoc.getElementsByTagName("common:UUID").item(0).getTextContent().trim());

		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		try {
			
			// Each processInstance becomes one Dto. The two counters below track the largest
			// parameter count and the largest connection count across all instances.
			NodeList listOfLoca = (NodeList) xpath .evaluate("//processInstance", processDoc, XPathConstants.NODESET); 
			int maxlengparam=0;
			int maxlengconnectionstart=0;
			
			// Save process
			for (int y = 0; y < listOfLoca.getLength(); y++) {
				Node node = listOfLoca.item(y);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
				
					// A processInstance without referenceToProcess throws NullPointerException.
					// Only XPathExpressionException is caught in this method, so the exception
					// reaches execute and the model is marked failed.
					String referenceToProcess = ((Element) elem.getElementsByTagName("referenceToProcess").item(0)).getAttribute("refObjectId").trim();
							
					// This trimmed id is the processDto key and the value that downstreamProcess
					// id attributes refer to. A repeated id replaces the earlier instance when it
					// is stored.
					String id = elem.getAttribute("dataSetInternalID").trim();
					String name="";
					if(elem.getElementsByTagName("common:shortDescription").item(0)!=null) {
						 name = ((Element) elem.getElementsByTagName("common:shortDescription").item(0)).getTextContent().trim();
					}
					
					Dto processInstance=new Dto();
					processInstance.setDataSetInternalID(id);
					processInstance.setUuid(referenceToProcess);
					processInstance.setName(name);
					NodeList parameters = elem.getElementsByTagName("parameter");
					
					if (parameters.getLength()>maxlengparam) {
						maxlengparam=parameters.getLength();
					}
					
					// Estimates how many 37-character lines the parameters need. valpa is the
					// current line and gets "name,value" pairs joined by commas; a pair that would
					// push it past 37 characters counts as a break and starts a new line. Example:
					// "a,1" followed by "bb,22" gives "a,1,bb,22", which is 9 characters and needs
					// no break.
					String valpa ="";
					int lineBreaks=0;
					for (int t = 0; t < parameters.getLength(); t++) {
						Node nodet = parameters.item(t);
						if (nodet.getNodeType() == Node.ELEMENT_NODE) {
							Element elemt = (Element) nodet;
							String nameparam = elemt.getAttribute("name").trim();
							String nameparamval = elemt.getTextContent().trim();
							// Parameters are keyed by name, so a repeated name keeps only its last
							// value.
							processInstance.getParameters().put(nameparam, nameparamval);
							String parameterPair=nameparam+","+nameparamval;
							if(valpa.length()>37) {	
								lineBreaks++;
								valpa=parameterPair;
							} else {
								if((valpa+","+parameterPair).length()>37) {	
									lineBreaks++;
									valpa=parameterPair;
								} else	if(valpa.length()>0) {
									 valpa+=","+parameterPair;
								}else {
									valpa=parameterPair;
								}
							}						
						}
					}


					// Height in rows taken from the parameter text. lineBreaks counts the line breaks
					// needed at 37 characters. Example: 0 to 4 breaks give height 1, and 5 to 14
					// give height 2. The connection count below replaces this value whenever the
					// process has an outputExchange element.
					int rest=(lineBreaks+5)/ 10 +1;
					// Stored as a string, like every layout value on Dto. The layout code and
					// drawing code parse it back with Integer.parseInt and use it as the number of
					// grid rows the process box spans.
					processInstance.setMarimeProcess(""+rest);
					
					// Aggiungo location
					String locationOfOperationSupplyOrProduction = getStringNotNull(getLocation(model.getUuid()+"__"+model.getUuid()+"_"+id+"_"+referenceToProcess));
					processInstance.setLocation(locationOfOperationSupplyOrProduction);

					// Add connections
					NodeList connections = elem.getElementsByTagName("outputExchange");
					// Start slot counter for this process, shared across all of its outputExchange
					// elements. Each exchange that has at least one downstream process takes the
					// next number. Example: two exchanges, the first with two downstream processes
					// and the second with one, give slots 1, 1 and 2 and leave conn at 3.
					int conn = 1;
					for (int c = 0; c <connections.getLength(); c++) {
						Node nodet = connections.item(c);
						if (nodet.getNodeType() == Node.ELEMENT_NODE) {
							Element elemt = (Element) nodet;
						
							String flowUUID = elemt.getAttribute("flowUUID").trim();							
							
							// Update name
							String nameFlow =getStringNotNull(getFlowName(flowUUID));
							
							// Update value
							String flowNameStartAmount =getStringNotNull(getAmountProcess(flowUUID,model.getUuid()+"__"+model.getUuid()+"_"+id+"_"+referenceToProcess));
							
							// Downstream process	
							NodeList downstreamProcess = elemt.getElementsByTagName("downstreamProcess");
							// Created fresh for each outputExchange, so slot sharing by flow UUID
							// only happens among the downstream processes of a single exchange.
							HashMap<String, Connection> connNewtestEx=new HashMap<String, Connection>();
							for(int p=0;p<downstreamProcess.getLength();p++) {					
								 Node nodep = downstreamProcess.item(p);
								 if (nodep.getNodeType() == Node.ELEMENT_NODE) {
									Element elemp = (Element) nodep;
									
									Connection outputExchangeBean =new Connection();
									outputExchangeBean.setFlowNameStartUnit(flowUUID);	
									outputExchangeBean.setFlowNameStart(nameFlow);									
									outputExchangeBean.setFlowNameStartAmount(flowNameStartAmount);
									outputExchangeBean.setUuidStartProcess(referenceToProcess);
	
									// The flow UUID on the receiving side, which may differ from
									// the outgoing flowUUID. It is used to look up the landing
									// name, amount and unit.
									String flowLand = elemp.getAttribute("flowUUID").trim();
									String nameFlowland =getStringNotNull(getFlowName(flowLand));
									
									outputExchangeBean.setFlowNameLandUnit(flowLand);
									outputExchangeBean.setFlowNameLand(nameFlowland);
									// The downstream process's dataSetInternalID. The linking pass
									// and the layout use it as the key into processDto.
									outputExchangeBean.setIdLandProcess(elemp.getAttribute("id").trim());
									outputExchangeBean.setIdStartProcess(id);
									// DOM getAttribute returns an empty string, never null, for a
									// missing attribute. This means dominant is set to "" when the
									// attribute is absent.
									if(elemp.getAttribute("dominant")!=null) {
										outputExchangeBean.setDominant(elemp.getAttribute("dominant").trim());
									}
									
									// The first downstream process of an exchange takes a new slot
									// and is remembered. Later downstream processes with the same
									// start flow reuse that slot, so their labels share one line.
									if(connNewtestEx.containsKey(outputExchangeBean.getFlowNameStartUnit())) {
										outputExchangeBean.setIdStartPos(connNewtestEx.get(outputExchangeBean.getFlowNameStartUnit()).getIdStartPos());
									}else{
										outputExchangeBean.setIdStartPos(""+conn++);
										connNewtestEx.put(outputExchangeBean.getFlowNameStartUnit(), outputExchangeBean);
										outputExchangeBean.setIdLandProcess(elemp.getAttribute("id").trim());	
									}
									
									processInstance.connection.add(outputExchangeBean);			
								}				
							}
							// conn is one past the last slot used. Example: slots 1 to 4 leave
							// conn at 5, which gives 5/5+1 = 2 rows.
							int connectionHeight =conn/5 +1;
									processInstance.setMarimeProcess(""+connectionHeight);
						}
					}
					// Counts connections, not slots, so several downstream processes of one
					// exchange each add to this maximum.
					if (processInstance.connection.size()>maxlengconnectionstart) {
						maxlengconnectionstart=processInstance.connection.size();
					}
					
					// Must run after all of this process's connections exist and before
					// setReference adds its reference connection. As a result, the reference
					// connection never gets a joined landing id.
					setValSumId(processInstance);
					

					model.processDto.put( processInstance.getDataSetInternalID(), processInstance);
					
				}
			}
			
			model.setMaxlengparam(""+maxlengparam);
			model.setMaxlengconnectionStart(""+maxlengconnectionstart);
			
			// Update connection start process		
			 Iterator<?> itProcess =model.getProcessDto().entrySet().iterator();
			
				//aggiugno riferimeto model
			 
			 setReference(model);
			 
			 // Second pass over all processes. It has to follow the first because a downstream
			 // process can appear later in the file than its source. The reference connection
			 // added by setReference has no landing id, so the length check below skips it.
			 while(itProcess.hasNext()) {
				  Map.Entry me = (Map.Entry) itProcess.next();
				  Dto proces =model.getProcessDto().get(me.getKey()); 
				  Iterator<Connection> iter =proces.connection.iterator();
				  while(iter.hasNext()) {			
					Connection form =iter.next();
					if(getStringNotNull(form.getIdLandProcess()).length()>0) {
						// A landing id with no matching processInstance makes procesDown null. The
						// next line then throws, the exception reaches execute, and the model is
						// marked failed.
						Dto procesDown =model.getProcessDto().get(form.getIdLandProcess());
						// The landing amount is read from the downstream process's result file,
						// using the landing flow UUID.
						String flowNameLandAmount =getStringNotNull(getAmountProcess(form.getFlowNameLandUnit(),model.getUuid()+"__"+model.getUuid()+"_"+procesDown.getDataSetInternalID()+"_"+procesDown.getUuid()));	
						String flowNameLandMisura =getStringNotNull(getUnit(form.getFlowNameLandUnit()));
						String flowNameStartMisura =getStringNotNull(getUnit(form.getFlowNameStartUnit()));
						
						form.setFlowNameLandMisura(flowNameLandMisura);
						form.setFlowNameStartMisura(flowNameStartMisura);
						form.setFlowNameLandAmount(flowNameLandAmount);
						form.setUuidLandProcess(getStringNotNull(procesDown.getUuid()));
						// Each connection that lands on a process takes that process's counter
						// plus one as its landing slot, and the counter is saved. Landings on the
						// same process therefore get consecutive slots in the order they are
						// visited here.
						int nextLandSlot =Integer.parseInt(procesDown.getIdLanditerator())+1;
						form.setIdLandPos(""+nextLandSlot);
						procesDown.setIdLanditerator(""+nextLandSlot);
						procesDown.connectionLand.add(form);
						// Replaces whatever height was set from parameters or outgoing slots.
						// Example: five landings give 5/5+1 = 2 rows.
						int landHeight=procesDown.connectionLand.size()/5+1;
						procesDown.setMarimeProcess(""+landHeight);
					}				
				  }
			 }
			 
			 // Layout needs every Dto, connection and landing slot to be in place, so it runs
			 // last.
			 generaMatriceDown(model);		 
		} catch (XPathExpressionException e) {
			// Only XPath errors are logged here. Every other exception propagates to execute.
			logger.error("tt"+e);
		}	
	}
	
	
	/**
	 * Finds the exchange in the reference process's result file whose dataSetInternalID equals
	 * referenceToReferenceFlow. It records that flow's UUID, amount, name and unit on the model
	 * and builds a reference Connection in start slot 1 with no downstream process. If the
	 * reference process has no start connection for that flow, the new connection is appended.
	 */
	private void setReference(ModelImgBean model) {
		Dto pr=model.processDto.get(model.getReferenceToReferenceProcess());
		// This line sits outside the try, so a model whose reference id matches no process throws
		// NullPointerException to execute.
		String modelResultName=model.getUuid()+"__"+model.getUuid()+"_"+model.getReferenceToReferenceProcess()+"_"+pr.getUuid();
		Connection ref=new  Connection();
		try {
			DocumentBuilderFactory docBuilderOldFactory = newDocumentBuilderFactory();
			DocumentBuilder docBuilder = docBuilderOldFactory.newDocumentBuilder();
			Document processDoc = docBuilder.parse(folderPackage+RESULT+modelResultName+".xml");
				
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			// The referenceToReferenceFlow text is not trimmed. It is compared case-insensitively
			// with each exchange's dataSetInternalID.
			String referenceToReferenceFlow= ((Element) processDoc.getElementsByTagName("referenceToReferenceFlow").item(0)).getTextContent();
			
				NodeList listOfLoca = (NodeList) xpath .evaluate("//exchange", processDoc, XPathConstants.NODESET); 
				for (int y = 0; y < listOfLoca.getLength(); y++) {
					Node node = listOfLoca.item(y);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elem = (Element) node;
						String id=elem.getAttribute("dataSetInternalID");
						String uuid=((Element)elem.getElementsByTagName("referenceToFlowDataSet").item(0)).getAttribute("refObjectId").trim();
						
						if (id.equalsIgnoreCase(referenceToReferenceFlow)){
							String resultingAmount=((Element)elem.getElementsByTagName("resultingAmount").item(0)).getTextContent();
							// The parsed value is discarded. A non-numeric amount throws
							// NumberFormatException, which lands in the catch below and leaves the
							// model's flow fields unset.
							Double.parseDouble(resultingAmount);
							model.setFlowNameStartAmount(resultingAmount);
							model.setFlowUUID(uuid);
							
							String nameFlow =getStringNotNull(getFlowName(uuid));
							model.setFlowNameStart(nameFlow);
							String flowNameStartMisura =getStringNotNull(getUnit(uuid));
							model.setFlowNameStartMisura(flowNameStartMisura);
								
							ref.setFlowNameStart(nameFlow);
							ref.setFlowNameStartAmount(resultingAmount);
							ref.setIdStartPos("1");
				
							ref.setFlowNameStartMisura(flowNameStartMisura);
							ref.setFlowNameStartUnit(uuid);
						break;
					}
				}		
			}
			
			// Searches the reference process's start connections for one on the reference flow.
			// model.flowUUID is null when no exchange matched, equalsIgnoreCase(null) is false,
			// and the reference connection is then still appended.
			boolean val=false;
			Iterator<Connection> iterConStart =pr.connection.iterator();
			while(iterConStart.hasNext()) {
				   Connection formConStart =iterConStart.next();
					if(formConStart.flowNameStartUnit.equalsIgnoreCase(model.flowUUID)) {
						val=true;
						break;
					}
			}
			if(!val) {
				Iterator<Connection> iterConStart2 =pr.connection.iterator();
				while(iterConStart2.hasNext()) {
					   Connection formConStart =iterConStart2.next();
					   // Moves every existing start slot down by one to free slot 1. Example:
					   // slots 1, 1 and 2 become 2, 2 and 3. The process height is not recomputed
					   // for the extra slot.
					   formConStart.setIdStartPos(""+(Integer.parseInt(formConStart.getIdStartPos())+1));
				}
			    pr.connection.add(ref);
		   }	
			

		}catch (Exception e) { 
			logger.error(e.toString());
		}	
	}
	
	/**
	 * For each start flow UUID, joins the landing ids of its connections with "-" in list order,
	 * then gives every connection on that flow the joined string. Example: two connections on flow
	 * F landing on ids 3 and 7 both get "3-7", which is drawn as "to (id:3-7)".
	 */
	private void setValSumId(Dto process) {
		HashMap<String, String> uuidvalsum=new HashMap<String,String>();
		Iterator<Connection> iterConStart =process.connection.iterator();
		while(iterConStart.hasNext()) {
		   Connection formConStart =iterConStart.next();
		   String val =formConStart.getIdLandProcess();
		   if(uuidvalsum.containsKey(formConStart.getFlowNameStartUnit())) {
			   val=uuidvalsum.get(formConStart.getFlowNameStartUnit())+"-"+val;
		   }
		   uuidvalsum.put(formConStart.getFlowNameStartUnit(), val);
		}
		
		Iterator<Connection> iterConsec =process.connection.iterator();
		while(iterConsec.hasNext()) {
		   Connection formConStarta =iterConsec.next();
		   formConStarta.setIdLandCountProcess(uuidvalsum.get(formConStarta.getFlowNameStartUnit()));
		}
		
	}
	
	
	/**
	 * Reads the first referenceToFlowPropertyDataSet of the flow file and maps its refObjectId
	 * through propertisFlowsUnit. Any failure, including an unreadable flow file, gives an empty
	 * unit. The warning names the property id, which is not a file that was checked.
	 */
	private String getUnit(String uuid) { 
		String unit="";
		
		try {
		
			DocumentBuilderFactory docBuilderOldFactory = newDocumentBuilderFactory();
			DocumentBuilder docBuilder = docBuilderOldFactory.newDocumentBuilder();
			Document processDoc = docBuilder.parse(folderPackage+flows_ILCD+uuid+".xml");
			// Save reference flow unit
			
		String id="";
			if(processDoc.getElementsByTagName("referenceToFlowPropertyDataSet")!=null) {
				id=((Element) processDoc.getElementsByTagName("referenceToFlowPropertyDataSet").item(0)).getAttribute("refObjectId");
			}
			if(propertisFlowsUnit.containsKey(id)) { 
				unit=propertisFlowsUnit.get(id);
			}else{
				logger.warn("Doesn't exist this file:" +id+".xml");
			}
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return unit;
	}
	
	
	/**
	 * Returns the trimmed text of the first baseName element in the flow file, or an empty string
	 * if there is none or the file cannot be read.
	 */
	private String getFlowName(String uuid) {
		String name ="";
		
		try {		
			DocumentBuilderFactory docBuilderOldFactory = newDocumentBuilderFactory();
			DocumentBuilder docBuilder = docBuilderOldFactory.newDocumentBuilder();
			Document processDoc = docBuilder.parse(folderPackage+flows_ILCD+uuid+".xml");
	
			
			if(processDoc.getElementsByTagName("baseName").item(0)!=null) { 
				name=	processDoc.getElementsByTagName("baseName").item(0).getTextContent().trim();
			}
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return name;
	}
	
	/**
	 * Scans the exchanges of the given process result file and returns the resultingAmount text,
	 * untrimmed, of the first exchange whose flow reference matches uuid case-insensitively. No
	 * match, a non-numeric amount, or an exchange without a flow reference all give an empty
	 * string.
	 */
	private String getAmountProcess(String uuid,String process) {
		String ret ="";
		try {		
			DocumentBuilderFactory docBuilderOldFactory = newDocumentBuilderFactory();
			DocumentBuilder docBuilder = docBuilderOldFactory.newDocumentBuilder();
			Document processDoc = docBuilder.parse(folderPackage+RESULT+process+".xml");
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			NodeList listOfLoca = (NodeList) xpath .evaluate("//exchange", processDoc, XPathConstants.NODESET); 
			for (int y = 0; y < listOfLoca.getLength(); y++) {
				Node node = listOfLoca.item(y);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					
					String id=((Element)elem.getElementsByTagName("referenceToFlowDataSet").item(0)).getAttribute("refObjectId").trim();
		
					if (id.equalsIgnoreCase(uuid)){
						String resultingAmount=((Element)elem.getElementsByTagName("resultingAmount").item(0)).getTextContent();
						// Only validates the value. NumberFormatException skips the return and
						// lands in the catch.
						Double.parseDouble(resultingAmount);
						return resultingAmount;
					}
				}
			}			
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return ret;
	}
	
	/**
	 * Returns the location attribute of the first locationOfOperationSupplyOrProduction element,
	 * or an empty string. DOM getAttribute also returns an empty string when the element lacks
	 * that attribute.
	 */
	private String getLocation(String process) {
		String ret ="";
		try {		
			
			DocumentBuilderFactory docBuilderOldFactory = newDocumentBuilderFactory();
			DocumentBuilder docBuilder = docBuilderOldFactory.newDocumentBuilder();
			Document processDoc = docBuilder.parse(folderPackage+RESULT+process+".xml");
		
			if((Element) processDoc.getElementsByTagName("locationOfOperationSupplyOrProduction").item(0)!=null) {
				ret=((Element) processDoc.getElementsByTagName("locationOfOperationSupplyOrProduction").item(0)).getAttribute("location");		
			}
			
		} catch (Exception e) {
			logger.error(e.toString());
		}
		
		return ret;
	}
	
	/**
	 * Keeps, for each column key, the largest row number seen, compared as integers and stored as
	 * strings. Example: column "2" holding "3" stays "3" when offered "2" and becomes "5" when
	 * offered "5".
	 */
	private void setmaxx(HashMap<String, String> maxY, String x, String y) {
		if(maxY.containsKey(x)) {
			String yy=maxY.get(x);
			int a=Integer.parseInt(yy);
			int b=Integer.parseInt(y);
			if(b>a) {
				maxY.put(x, y);	
			}
		}else{
			maxY.put(x, y);	
		}
	}
	
	/**
	 * maxY maps each column to the last row used in it, so the next process placed there goes one
	 * row below. The method runs a breadth-first pass from the reference process, then alternates
	 * two passes. One places unplaced upstream processes one column left; the other places
	 * unplaced downstream processes one column right. When nothing changes, the grid size is
	 * written to the model.
	 */
	private void generaMatriceDown(ModelImgBean model) throws ParserConfigurationException, SAXException, IOException, TransformerException {
		HashMap<String, String> maxY=new HashMap<String, String>();
		Dto a=model.processDto.get(model.getReferenceToReferenceProcess());
		a.setX("1");
		a.setY("1");
		
		// Height of the reference process. translate rebuilds column 1 from it, and a process
		// placed in a new column starts just below it.
		int marimeProcesbase = Integer.parseInt(a.getMarimeProcess());
		model.setMaxlengx("1");
		model.setMaxlengy("1");
		
		setmaxx(maxY, "1",""+marimeProcesbase);

		
		HashMap<String, Dto> dtoUpdate=new HashMap<String, Dto>();
		dtoUpdate.put(model.getReferenceToReferenceProcess(), a);
		
		List<Dto> listDto =new ArrayList<Dto>(); 
		listDto.add(a);
		// This is a breadth-first walk in waves. Every process reached from the current wave goes
		// one column to the right of its parent. dtoUpdate holds the processes already placed, so
		// each is placed once and a loop in the model ends the walk.
		while(listDto.size()>0) {
			Iterator<Dto> iter=listDto.iterator();
			List<Dto> listDto1 =new ArrayList<Dto>(); //Copio in una lista di supporto
			// Row counters restart for each wave. Every process in one wave sits in the same
			// column, because each child goes exactly one column right of its parent and the walk
			// starts from a single process.
			int y=1;
			while(iter.hasNext()) {
				Dto form =iter.next();
				int x=Integer.parseInt(form.getX())+1;
				Iterator<Connection> iterCon =form.connection.iterator();
					while(iterCon.hasNext()) {
						Connection formC = iterCon.next();
						String key = formC.getIdLandProcess();
						if(!dtoUpdate.containsKey(key)) { // Verifico che il processo i figli non sono stati analizzati 
							if(model.processDto.containsKey(key)) {
								Dto child = model.processDto.get(key);
								dtoUpdate.put(key, child);
								// A child fills rows childRow to childRow+height-1. Example: the
								// first child with height 2 takes rows 1 and 2, the next child
								// starts at row 3, and maxY records 2 for the first.
								int childRow=y++;
								child.setX(""+x);
								child.setY(""+childRow);
								listDto1.add(child);
								int rowsLeft=Integer.parseInt(child.getMarimeProcess());
								while(rowsLeft>1) {
									rowsLeft--;
									childRow=y++;
								} 
								setmaxx(maxY, ""+x,""+childRow);
							}
						}
					}
			}
			listDto.clear();
			listDto.addAll(listDto1);
		}

		
		// Repeats the left and right passes until the right pass places nothing. A process placed
		// on the right may itself have unplaced upstream processes.
		boolean placedRight=true;
		while(placedRight) {
			placedRight=false;
		// Riporto tutto tutti i figli a sinistra
		boolean shiftRight=true;
		// Places each unplaced process that feeds a placed one in the column to its left, below
		// that column's last row. A placed process in column 1 has no column to its left, so the
		// whole grid shifts right once and the pass runs again.
		while(shiftRight) {
			shiftRight=false;
			boolean repeat=true;
			while(repeat) {
				// Cleared on every repeat. An unplaced upstream process of a column-1 process
				// stays unplaced, so the final repeat finds it again and sets the flag.
				shiftRight=false;
				repeat=false;
				 Iterator<?> iterModel =model.processDto.entrySet().iterator();
				  while(iterModel.hasNext()) {
					  Map.Entry me = (Map.Entry) iterModel.next();
					  Dto formModel =model.processDto.get(me.getKey());
					  if(checkLocation(formModel)) {
						   Iterator<Connection> iterConLand =formModel.connectionLand.iterator();
						   while(iterConLand.hasNext()) {
							   Connection formConLand =iterConLand.next();
							   String keyId=formConLand.getIdStartProcess();
							   Dto testModel=model.processDto.get(keyId);
							   if(!checkLocation(testModel)){
								   int xFormModel=Integer.parseInt(formModel.getX());
								   if(xFormModel>1) {
									   xFormModel--;
									   testModel.setX(""+xFormModel);
									   // The upstream process goes one row below the last row used
									   // in the target column, and maxY then moves down by its
									   // height. Example: last row 4 and height 2 put it at row 5
									   // and set maxY to 6.
									   int yTestModel=Integer.parseInt(maxY.get(""+xFormModel));
									   yTestModel++;
									   testModel.setY(""+yTestModel);
								
									   int valladd=Integer.parseInt(testModel.getMarimeProcess())-1;
									   int setY=yTestModel+valladd;
									   setmaxx(maxY, ""+xFormModel,""+setY);
									   repeat=true;
								   }else{	
									   shiftRight=true;
								   }
							   }
						   }	
					  }
				  }		
			}
			// No free column on the left: shift everything right by one
			if(shiftRight) {
				// translate clears and refills the same map and returns it, so both names refer to
				// one object.
				maxY =translate(model,  maxY, ""+marimeProcesbase);
			}
		}
		
		//Ricolloco tutti i figli delle connessioni aggiunte
				boolean repeatdown=true;			
				// Places each unplaced process that a placed one feeds in the column to its right.
				// Setting placedRight sends the outer loop through the left pass again.
				while(repeatdown) {
					repeatdown=false;
					Iterator<?> iterModel =model.processDto.entrySet().iterator();
					  while(iterModel.hasNext()) {
						  Map.Entry me = (Map.Entry) iterModel.next();
						  Dto formModel =model.processDto.get(me.getKey());
						  if(checkLocation(formModel)) {
							   Iterator<Connection> iterConStart =formModel.connection.iterator();
							   while(iterConStart.hasNext()) {
								   Connection formConStart =iterConStart.next();
								   if(getStringNotNull(formConStart.getIdLandProcess()).length()>0) {
									   String keyId=formConStart.getIdLandProcess();
									   Dto testModel=model.processDto.get(keyId);
									   if(!checkLocation(testModel)){
										   int xFormModel=Integer.parseInt(formModel.getX());
										   xFormModel++;
										   testModel.setX(""+xFormModel);
										   int valladd=Integer.parseInt(testModel.getMarimeProcess())-1;
										   if(maxY.containsKey(""+xFormModel)) {
											   int yTestModel=Integer.parseInt(maxY.get(""+xFormModel));
											   yTestModel++;
											   testModel.setY(""+yTestModel);
											   int setY=yTestModel+valladd;
											   setmaxx(maxY, ""+xFormModel,""+setY);
										   }else{
											   // A column not yet in maxY starts at row 1 plus the
											   // reference height. Example: reference height 2 puts
											   // the process at row 3 and records row 3+height-1.
											   int setY=1+marimeProcesbase+valladd;
											   setmaxx(maxY, ""+xFormModel,""+setY);
											   testModel.setY(""+(1+marimeProcesbase));
										   }
										   repeatdown=true;
										   placedRight=true;
									   }
	
								   }
							   }	
						  }
					  }	 
				}
		}
		// The grid size is the largest column key and the largest last row across maxY. Unplaced
		// processes do not count towards it.
		int maxColumn=0;
		int maxRow=0;
		Iterator<?> itermax =maxY.entrySet().iterator();
		 while(itermax.hasNext()) {
			  Map.Entry me = (Map.Entry) itermax.next();
			  String max =maxY.get(me.getKey());
			  if(Integer.parseInt(max)>maxRow) {
				  	maxRow=Integer.parseInt(max);
			  }
			  if(Integer.parseInt(me.getKey().toString())>maxColumn) {
				  maxColumn=Integer.parseInt(me.getKey().toString());
			  } 
		 }
		model.setMaxlengx(""+maxColumn);
		model.setMaxlengy(""+maxRow);
	}
	
	
	
	/**
	 * Moves every placed process one column right and rebuilds maxY from each one's bottom row,
	 * which is y plus height minus 1. Column 1 ends up empty but reserved down to row z, so the
	 * next process moved into it starts at row z+1.
	 */
	private HashMap<String, String> translate(	ModelImgBean model, HashMap<String, String> maxY, String z) {
		maxY.clear();
		Iterator<?> iterModel =model.processDto.entrySet().iterator();
		  while(iterModel.hasNext()) {
			  Map.Entry me = (Map.Entry) iterModel.next();
			  Dto formModel =model.processDto.get(me.getKey());
			  if(checkLocation(formModel)) {
				  	int x=Integer.parseInt(formModel.getX())+1;
				  	formModel.setX(""+x);
				  	
				  	int marime=Integer.parseInt(formModel.getMarimeProcess())-1;
				  	marime=Integer.parseInt(formModel.getY())+marime;
				  	
				  	setmaxx(maxY, ""+x,""+marime);
			  }
		  }
		//Ricostruisco riga zero
		setmaxx(maxY, "1",z);
		// The returned map is the same object passed in.
		return maxY; 
	}
	
	
	/**
	 * A process counts as placed once its X is non-blank; Y is not checked.
	 */
	private boolean checkLocation(Dto y) {
		if(y.getX()!=null&&y.getX().trim().length()>0) {
			return true;
		}
		return false;
	}
	

	
	/**
	 * Draws each placed process into cells that are 1720 pixels wide and 450 pixels per row.
	 * Inside a cell, incoming labels start at x offset 0, the box spans offsets 570 to 1140,
	 * outgoing labels start at 1140, and stubs end at 1300. Connection labels sit 80 pixels apart
	 * per slot.
	 */
	private void designImg(ModelImgBean model) throws ParserConfigurationException, SAXException, IOException, TransformerException {
		
		//verifico che tutti i processi abbiano coordinate
		Iterator<?> itProcessa = model.processDto.entrySet().iterator();
		while(itProcessa.hasNext()) {
			  Map.Entry me = (Map.Entry) itProcessa.next();
			  Dto proces =model.getProcessDto().get(me.getKey());
			  // Unplaced processes are only reported here; the drawing loops skip them.
			  if(proces.getX()==null || proces.getY()==null )  {
				  System.out.println("IDProcess:"+proces.getDataSetInternalID()+"NO conected");
			  }
		}
		
		int a =Integer.parseInt(model.getMaxlengx());
		 int b =Integer.parseInt(model.getMaxlengy());
		 
		 System.err.println("a:"+a+"b:"+b+"..."+a*b+" :processes:"+model.processDto.size());
		 // A single image is used only when the cell count and both grid dimensions stay within
		 // the Util limits. Otherwise the grid is cut into tiles by createmapp.
		 if(Util.maxProdo>=a*b && a<=Util.maxX && b<=Util.maxY) {
		 
		 
		// graphic img
	 BufferedImage img = new BufferedImage(a*1720, b*450, BufferedImage.TYPE_INT_RGB );
		Graphics2D graphic = img.createGraphics();
		graphic.setBackground(new Color(255, 255, 255));
		graphic.fillRect(0, 0, a*1720, b*450);
		graphic.setColor(new Color(0, 0, 0));
		// Java substitutes a default font if Calibri is not installed, so text widths can vary
		// between machines.
		graphic.setFont(new Font("Calibri", Font.PLAIN, 33));

		// Save in new package
		File f = new File(folderPackage+IMG+model.getUuid()+".jpeg");

		Iterator<?> itProcess = model.processDto.entrySet().iterator();
		while(itProcess.hasNext()) {
			  Map.Entry me = (Map.Entry) itProcess.next();
			  Dto proces =model.getProcessDto().get(me.getKey()); 
			  if(proces.getX()!=null && proces.getX().trim().length()>0 )  {
				  try {
				  // An exception while drawing one process is swallowed without a log line. Parts
				  // of that process drawn before the exception stay on the image.
				  disgn(graphic, proces,model);
				 
				  }catch(Exception e) {
					
				  }
			}
		}
		// An IOException from writing propagates to execute, which records the model as failed.
		ImageIO.write(img, "jpeg", f); 
		
	}else {
		// Image too large: split it into several tiles

		HashMap<String, SplitBean> splitCheck =createmapp(a,b);

		
		System.err.println("a:"+a);
		System.err.println("b:"+b);
		
		// Each tile is drawn on its own image of the tile's width and height in cells. The file
		// name adds the tile number to the model UUID.
		Iterator<?> splitCheckIt =splitCheck.entrySet().iterator();
		while(splitCheckIt.hasNext()) {
			  Map.Entry me = (Map.Entry) splitCheckIt.next();
			  SplitBean splitT=splitCheck.get(me.getKey());
			  // a and b are reused as the tile's width and height in cells.
			  a =Integer.parseInt(splitT.getValX());
			  b =Integer.parseInt(splitT.getValY());
			  
			  
			 
			  // graphic img
		  BufferedImage img = new BufferedImage(a*1720, b*450, BufferedImage.TYPE_INT_RGB );
		  Graphics2D graphic = img.createGraphics();
		  graphic.setBackground(new Color(255, 255, 255));
		  graphic.fillRect(0, 0, a*1720, b*450);
		  graphic.setColor(new Color(0, 0, 0));
		  graphic.setFont(new Font("Calibri", Font.PLAIN, 33));
		   
		  
		  

			// Save in new package
			File f = new File(folderPackage+IMG+model.getUuid()+"_"+splitT.getValPos()+".jpeg");
	
			Iterator<?> itProcess = model.processDto.entrySet().iterator();
			while(itProcess.hasNext()) {
				  Map.Entry me2 = (Map.Entry) itProcess.next();
				  Dto proces =model.getProcessDto().get(me2.getKey()); 
				  if(proces.getX()!=null && proces.getX().trim().length()>0 )  {
					  try {
					  disgn(graphic, proces,model,splitT);
					  }catch(Exception e) {
						  
					  }
				}
			}
			ImageIO.write(img, "jpeg", f); 
		}
		}
	}


	
	/**
	 * Classifies a process against a tile, which covers columns xreale+1 to xreale+valX and rows
	 * yreale+1 to yreale+valY. PROCESS_OK means the box starts and ends inside the tile;
	 * PROCESS_OK_DOWN means it starts inside but runs below; PROCESS_OK_UP means it is in a tile
	 * column with its top row above the tile; PROCESS_KO covers everything else.
	 */
	private static SplitBean checkProcess(Dto proces, SplitBean splitT) {
			int splitValXReale=Integer.parseInt(splitT.getValXreale());
			int splitValYReale=Integer.parseInt(splitT.getValYreale());
			int splitValX=Integer.parseInt(splitT.getValX());
			int splitValY=Integer.parseInt(splitT.getValY());			
			int x=Integer.parseInt(proces.getX());
			int y=Integer.parseInt(proces.getY());
			int z=Integer.parseInt(proces.getMarimeProcess());

			SplitBean v=new SplitBean();
			v.setValPos("PROCESS_KO");
			
			if(splitValXReale<x && x<=(splitValXReale+splitValX)) {
				if(splitValYReale<y && y<=(splitValYReale+splitValY)) {
					// y+z-1 is the box's last row. Example: with yreale 0 and valY 5, y=4 and z=2
					// ends on row 5, giving PROCESS_OK, while y=5 and z=2 ends on row 6, giving
					// PROCESS_OK_DOWN.
					if(y+z>(splitValYReale+splitValY)+1){
						v.setValPos("PROCESS_OK_DOWN");
					}else{	
							v.setValPos("PROCESS_OK");
					}
				}else{
					if(y+z<=(splitValYReale+splitValY)+1){
						v.setValPos("PROCESS_OK_UP");
					}
				}
			}
		
		return v;
	}

	/**
	 * Draws a process whose box lies wholly inside the tile: the box, its labels and parameters,
	 * every incoming connection label, and every outgoing connection. Each outgoing line is drawn
	 * fully, cut at the tile edge, or left out, depending on where its downstream process falls.
	 */
	private static void designProcessOk(Graphics2D graphic, Dto proces, ModelImgBean model, SplitBean splitT, SplitBean v) {
		
		
		int x=Integer.parseInt(proces.getX());
		int y=Integer.parseInt(proces.getY());
		// Keeps the absolute row, which picks the colour of lines to the next column.
		int processRow=Integer.parseInt(proces.getY());
		int z=Integer.parseInt(proces.getMarimeProcess());
		
			try {
			// Converts to tile-relative cell coordinates so that the first cell of the tile is
			// (1,1).
			x=Integer.parseInt(proces.getX())-Integer.parseInt(splitT.getValXreale());
			y=Integer.parseInt(proces.getY())-Integer.parseInt(splitT.getValYreale());
			z=Integer.parseInt(proces.getMarimeProcess());
			// The box is 570 pixels wide and 430 pixels per row of height. A process two rows high
			// therefore spans 860 pixels, reaching into the row below.
			graphic.drawRect((x-1)*1720+570, (y-1)*450+10, 570, z*430); // Grande  methodShape
			String name=proces.getName();
			// Names are cut to 37 characters, then at the first semicolon.
			if(name.length()>37) {
				name=name.substring(0, 37);
			}
			if(name.contains(";")) {
				name=name.substring(0, name.indexOf(";"));
			}
			
			// Name, location, id and uuid of the process
			graphic.setColor(new Color(0, 51, 153));
			graphic.drawString(name, (x-1)*1720+580, (y-1)*450+40);
			graphic.drawString(proces.getLocation(), (x-1)*1720+580, (y-1)*450+80);
			graphic.setColor(new Color(255, 0, 0));
			graphic.drawString("id:"+proces.getDataSetInternalID(), (x-1)*1720+580, (y-1)*450+120);
			if(checkProcessRef(proces,model)) {
				graphic.setColor(new Color(0, 204, 0));
				graphic.drawString("Reference process", (x-1)*1720+700, (y-1)*450+120);
			}
			graphic.setColor(new Color(153,153, 153));
			graphic.drawString(proces.getUuid(), (x-1)*1720+580, (y-1)*450+160);
		 
		 Iterator<?> parm =proces.parameters.entrySet().iterator();
		 // Wraps parameters into lines of about 37 characters, starting after "parameters:". Each
		 // pair is "name=value," and a full line is drawn 40 pixels below the previous one,
		 // starting 200 pixels into the cell. Example: "parameters:" plus "a=1," is 15 characters
		 // and stays on the first line.
		 String valpa ="parameters:";
		 int paramp =0;
		  while(parm.hasNext()) {
			  Map.Entry me = (Map.Entry) parm.next();
				String val =proces.parameters.get(me.getKey());
				String parameterPair=me.getKey()+"="+val;
				if(valpa.length()>37) {	
					graphic.drawString(valpa, (x-1)*1720+580, (y-1)*450+200+40*paramp++);
					valpa=parameterPair;
				}else{
					if((valpa+parameterPair+",").length()>37) {	
						graphic.drawString(valpa, (x-1)*1720+580, (y-1)*450+200+40*paramp++);
						valpa=parameterPair;
					}else	if(valpa.length()>0) {
						 valpa+=parameterPair+",";
					}else {
						valpa=parameterPair;
					}
				}
		  }
		  // Removes the trailing comma left by the last pair before drawing the final line.
		  String test =valpa.substring(valpa.length() - 1);
		  if(test.equalsIgnoreCase(",")){
			  valpa	=valpa.substring(0, valpa.length() - 1);
		  }
		  graphic.drawString(valpa, (x-1)*1720+580, (y-1)*450+200+40*paramp++);
	} catch (Exception e) {
		logger.error(proces.getDataSetInternalID());
		logger.error(e.toString());
	}
		 
		// AddIn
	   Iterator<Connection> iterConLand =proces.connectionLand.iterator();
	   while(iterConLand.hasNext()) {
		   Connection formConLand =iterConLand.next();
		   
		   try {
		   // The landing slot sets the label's height in the cell, at 80 pixels per slot. The
		   // arrow starts 5 pixels further left for each start slot after the first, matching the
		   // vertical lane that drowConnection uses.
		   int landSlot=Integer.parseInt(formConLand.getIdLandPos());
		   int startpos=Integer.parseInt(formConLand.getIdStartPos());
		   
		   String amountLabel ="from (id:"+getStringNotNull(formConLand.getIdStartProcess())+") "+formConLand.getFlowNameLandAmount() +" "+formConLand.getFlowNameLandMisura();
		   String nameland =getStringNotNull(formConLand.getFlowNameLand());
		   if(nameland.length()>37) {
			   nameland=nameland.substring(0,37);
		   }
		   
		   graphic.setColor(new Color(0, 0, 0));
		   graphic.drawString(nameland, (x-1)*1720, (y-1)*450+landSlot*80);
		   graphic.setColor(new Color(153,153, 153));
		   graphic.drawString(amountLabel, (x-1)*1720, (y-1)*450+40+landSlot*80); 
		   graphic.setColor(new Color(0, 0, 0));
		   graphic.drawLine((x-1)*1720+200-5*(startpos-1), (y-1)*450+(landSlot)*80, (x-1)*1720+570	, (y-1)*450+(landSlot)*80);
		   // The arrowhead sits on the box's left edge, where the incoming line ends.
		   drowFreccia(graphic,(x-1)*1720+570, (y-1)*450+(landSlot)*80);
		   }
		   catch (Exception e) {
			   logger.error(proces.getDataSetInternalID());
				logger.error(e.toString());
		   }
	   }	   
	   
	   
	 Iterator<Connection> iterConStart =proces.connection.iterator();
	   while(iterConStart.hasNext()) {
		   Connection formConStart =iterConStart.next();
		  try {
		 	// The start slot sets the height of the outgoing label and stub, at 80 pixels per
		 	// slot.
		 	int startpos=Integer.parseInt(formConStart.getIdStartPos());
		 	if(getStringNotNull(formConStart.getIdLandProcess()).length()>0) {
		 		
		 		
		 		Dto processland =model.processDto.get(formConStart.idLandProcess);
		 		String toLabel="";
		 		String nameStart="";
		 		
		 		toLabel=" to (id:"+formConStart.getIdLandCountProcess()+") "+formConStart.getFlowNameStartAmount() +" "+formConStart.getFlowNameStartMisura();	
		 		nameStart=getStringNotNull(formConStart.getFlowNameStart());
		 			 	
		 	 if(nameStart.length()>37) {
				   nameStart=nameStart.substring(0,37);
			   }
			   
			   graphic.setColor(new Color(0, 0, 0));
			   if(checkConnectionRef(proces,model,formConStart)) {
				   graphic.setColor(new Color(0, 204, 0));	
			   }
			   graphic.drawString(nameStart, (x-1)*1720+1140, (y-1)*450+startpos*80);
		
			   graphic.setColor(new Color(153,153, 153));
			   if(checkConnectionRef(proces,model,formConStart)) {
				   graphic.setColor(new Color(0, 204, 0));	
			   }
			   graphic.drawString(toLabel, (x-1)*1720+1140, (y-1)*450+40+startpos*80);
			   graphic.setColor(new Color(0, 0, 0));
		 			int xland=Integer.parseInt(processland.getX());
		 			// A line to the next column takes one of three colours from absolute row plus
		 			// slot. Any other line takes one of five colours from tile-relative row plus
		 			// slot. The reference connection is always green.
		 			if(xland-1==x) {
		 				  int rest =(processRow+startpos)%3;
						   if (rest==0) {
							   graphic.setColor(new Color(255, 0, 0));
						   } else if (rest==1) {
							   graphic.setColor(new Color(0, 51, 153));						   
						   } else if (rest==2) {
							   graphic.setColor(new Color(0, 255, 0));						   
						   }
		 				
		 				
		 			}else{
		 				  int rest =(y+startpos)%5;
						   if (rest==0) {
							   graphic.setColor(new Color(0, 191, 255));
						   } else if (rest==1) {
							   graphic.setColor(new Color(204, 0, 0));						   
						   } else if (rest==2) {
							   graphic.setColor(new Color(0, 0, 153));						   
						   }else if (rest==3) {
							   graphic.setColor(new Color(153, 0, 153));						   
						   }else if (rest==4) {
							   graphic.setColor(new Color(255, 255, 0));						   
						   }					
		 			}
				if(checkConnectionRef(proces,model,formConStart)) {
			  	   graphic.setColor(new Color(0, 204, 0));	
			     }
		   // Short stub from the label area to where the connecting line starts.
		   graphic.drawLine((x-1)*1720+1140, ((y-1)*450)+startpos*80, (x-1)*1720+1300, (y-1)*450+startpos*80);
		   
		   // Only connections to processes fully inside or outside this tile are drawn
		   SplitBean vland =checkProcess(processland, splitT);
		   switch (vland.valPos) {
		   case "PROCESS_OK_UP": {
			    break;
		   }case "PROCESS_OK": {
				  drowConnection(graphic,formConStart,processland,x,y,splitT);  
			    break;
		   }case "PROCESS_OK_DOWN": {
			    break;
		   }case "PROCESS_KO": {
			   drowConnectionKO(graphic,formConStart,processland,x,y,splitT);  
			    break;
		    }
		  }
		 		
		 	}else{
		 		
		 		// No downstream process
		 		String amountLabel =formConStart.getFlowNameStartAmount() +" "+formConStart.getFlowNameStartMisura();
		 		String nameland = getStringNotNull(formConStart.getFlowNameStart());
		 		if(nameland.length()>37) {
					   nameland=nameland.substring(0,37);
				}
				   
				 graphic.setColor(new Color(0, 0, 0));
				 if(checkConnectionRef(proces,model,formConStart)) {
					   graphic.setColor(new Color(0, 204, 0));	
				   }
				 graphic.drawString(nameland, (x-1)*1720+1140, (y-1)*450+startpos*80);
				 graphic.setColor(new Color(153,153, 153)); 
				 if(checkConnectionRef(proces,model,formConStart)) {
					   graphic.setColor(new Color(0, 204, 0));	
				   }
				 graphic.drawString(amountLabel, (x-1)*1720+1140, (y-1)*450+40+startpos*80);
				 graphic.setColor(new Color(0, 0, 0));
				 // The black set just before is replaced at once: an outgoing flow with no
				 // downstream process is drawn red, or green for the reference connection.
				 graphic.setColor(new Color(255, 0, 0));
				 if(checkConnectionRef(proces,model,formConStart)) {
					   graphic.setColor(new Color(0, 204, 0));	
				   }
			   graphic.drawLine((x-1)*1720+1140, ((y-1)*450)+startpos*80, (x-1)*1720+1300, (y-1)*450+startpos*80);	
		 	}
		   }catch(Exception e) {
			   logger.error("B"+proces.getDataSetInternalID());
				logger.error(e.toString());			
		   }
	   }
	}

	/**
	 * Draws nothing of a process outside the tile. For each outgoing connection whose downstream
	 * box lies wholly inside the tile, it draws the part of the line that enters the tile, using
	 * the same colour rules as designProcessOk.
	 */
	private static void designProcessKo(Graphics2D graphic, Dto proces, ModelImgBean model, SplitBean splitT,
			SplitBean v) {
		
		
	
		int x=Integer.parseInt(proces.getX());
		int y=Integer.parseInt(proces.getY());
		int processRow=Integer.parseInt(proces.getY());
		int z=Integer.parseInt(proces.getMarimeProcess());
		
			try {
			// The relative coordinates can be zero, negative, or beyond the tile size, and
			// drowConnectionFromKO uses their sign to pick the edge the line enters from.
			x=Integer.parseInt(proces.getX())-Integer.parseInt(splitT.getValXreale());
			y=Integer.parseInt(proces.getY())-Integer.parseInt(splitT.getValYreale());
			z=Integer.parseInt(proces.getMarimeProcess());
		
			 Iterator<Connection> iterConStart =proces.connection.iterator();
			   while(iterConStart.hasNext()) {
				   Connection formConStart =iterConStart.next();
				  try {
				 	int startpos=Integer.parseInt(formConStart.getIdStartPos());
				 	if(getStringNotNull(formConStart.getIdLandProcess()).length()>0) {
				 		Dto processland =model.processDto.get(formConStart.idLandProcess);
						   graphic.setColor(new Color(0, 0, 0));
				 		int xland=Integer.parseInt(processland.getX());
				 			if(xland-1==x) {
				 				  int rest =(processRow+startpos)%3;
								   if (rest==0) {
									   graphic.setColor(new Color(255, 0, 0));
								   } else if (rest==1) {
									   graphic.setColor(new Color(0, 51, 153));						   
								   } else if (rest==2) {
									   graphic.setColor(new Color(0, 255, 0));						   
								   }
				 				
				 				
				 			}else{
				 				  int rest =(y+startpos)%5;
								   if (rest==0) {
									   graphic.setColor(new Color(0, 191, 255));
								   } else if (rest==1) {
									   graphic.setColor(new Color(204, 0, 0));						   
								   } else if (rest==2) {
									   graphic.setColor(new Color(0, 0, 153));						   
								   }else if (rest==3) {
									   graphic.setColor(new Color(153, 0, 153));						   
								   }else if (rest==4) {
									   graphic.setColor(new Color(255, 255, 0));						   
								   }					
				 			}
						if(checkConnectionRef(proces,model,formConStart)) {
					  	   graphic.setColor(new Color(0, 204, 0));	
					     }
				 		
				 		 // Only connections landing on a process inside this tile are drawn
				 		 SplitBean vland =checkProcess(processland, splitT);
						   switch (vland.valPos) {
						   case "PROCESS_OK_UP": {
				  
						    break;
						   }case "PROCESS_OK": {
							   drowConnectionFromKO(graphic,formConStart,processland,x,y,splitT);
						    break;
						   }case "PROCESS_OK_DOWN": {
			
							    break;
						   }case "PROCESS_KO": {
							  
							    break;
						    }
						  }
						    }	
				  }catch (Exception e) {
					  System.err.println(proces.getDataSetInternalID()+"");
					  System.err.println("BBBBBBBBBB");
					  logger.error(e.toString());	
				  }
			   }
			} catch (Exception e) {
				System.err.println(proces.getDataSetInternalID()+"");
				System.err.println("DDDDDDDDDDD");
				logger.error(e.toString());	
			}
			 
		}
	
	
	/**
	 * For a box whose top row is above the tile, only incoming labels and arrows are drawn. Rows
	 * with a relative y at or below zero fall at negative pixel positions, and Graphics2D clips
	 * them.
	 */
	private static void designProcessOkUp(Graphics2D graphic, Dto proces, ModelImgBean model, SplitBean splitT,SplitBean v) {
		
		
		int x=Integer.parseInt(proces.getX());
		int y=Integer.parseInt(proces.getY());
		int z=Integer.parseInt(proces.getMarimeProcess());
		

			try {
			x=Integer.parseInt(proces.getX())-Integer.parseInt(splitT.getValXreale());
			y=Integer.parseInt(proces.getY())-Integer.parseInt(splitT.getValYreale());
			z=Integer.parseInt(proces.getMarimeProcess());		

		 }catch (Exception e) {
			 System.err.println(proces.getDataSetInternalID()+"");
				System.err.println("DDDDDDDDDDD");
			logger.error(e.toString());	
		 }
		 
			// AddIn
	   Iterator<Connection> iterConLand =proces.connectionLand.iterator();
	   while(iterConLand.hasNext()) {
		   Connection formConLand =iterConLand.next();
		   
		   try {
		   int landSlot=Integer.parseInt(formConLand.getIdLandPos());
		   int startpos=Integer.parseInt(formConLand.getIdStartPos());
		   
		   String amountLabel ="from (id:"+getStringNotNull(formConLand.getIdStartProcess())+") "+formConLand.getFlowNameLandAmount() +" "+formConLand.getFlowNameLandMisura();
		   String nameland =getStringNotNull(formConLand.getFlowNameLand());
		   if(nameland.length()>37) {
			   nameland=nameland.substring(0,37);
		   }
		   
		   graphic.setColor(new Color(0, 0, 0));
		   graphic.drawString(nameland, (x-1)*1720, (y-1)*450+landSlot*80);
		   graphic.setColor(new Color(153,153, 153));
		   graphic.drawString(amountLabel, (x-1)*1720, (y-1)*450+40+landSlot*80); 
		   graphic.setColor(new Color(0, 0, 0));
		   graphic.drawLine((x-1)*1720+200-5*(startpos-1), (y-1)*450+(landSlot)*80, (x-1)*1720+570	, (y-1)*450+(landSlot)*80);
		   drowFreccia(graphic,(x-1)*1720+570, (y-1)*450+(landSlot)*80);
		   }
		   catch (Exception e) {
			   logger.error(proces.getDataSetInternalID());
			   logger.error(e.toString());
		   }
	   }	   
	}
	
/**
 * For a box that runs below the tile, only incoming labels and arrows are drawn. The box, its text
 * and its outgoing lines are left out of this tile.
 */
private static void designProcessOkDown(Graphics2D graphic, Dto proces, ModelImgBean model, SplitBean splitT, SplitBean v) {
		
		
		int x=Integer.parseInt(proces.getX());
		int y=Integer.parseInt(proces.getY());
		int z=Integer.parseInt(proces.getMarimeProcess());

		
			try {
			x=Integer.parseInt(proces.getX())-Integer.parseInt(splitT.getValXreale());
			y=Integer.parseInt(proces.getY())-Integer.parseInt(splitT.getValYreale());
			z=Integer.parseInt(proces.getMarimeProcess());
		 }catch (Exception e) {
				logger.error(proces.getDataSetInternalID());
			 logger.error(e.toString());	
		 }
		 
			// AddIn
	   Iterator<Connection> iterConLand =proces.connectionLand.iterator();
	   while(iterConLand.hasNext()) {
		   Connection formConLand =iterConLand.next();
		   
		   try {
		   int landSlot=Integer.parseInt(formConLand.getIdLandPos());
		   int startpos=Integer.parseInt(formConLand.getIdStartPos());
		   
		   String amountLabel ="from (id:"+getStringNotNull(formConLand.getIdStartProcess())+") "+formConLand.getFlowNameLandAmount() +" "+formConLand.getFlowNameLandMisura();
		   String nameland =getStringNotNull(formConLand.getFlowNameLand());
		   if(nameland.length()>37) {
			   nameland=nameland.substring(0,37);
		   }
		   
		   graphic.setColor(new Color(0, 0, 0));
		   graphic.drawString(nameland, (x-1)*1720, (y-1)*450+landSlot*80);
		   graphic.setColor(new Color(153,153, 153));
		   graphic.drawString(amountLabel, (x-1)*1720, (y-1)*450+40+landSlot*80); 
		   graphic.setColor(new Color(0, 0, 0));
		   graphic.drawLine((x-1)*1720+200-5*(startpos-1), (y-1)*450+(landSlot)*80, (x-1)*1720+570	, (y-1)*450+(landSlot)*80);
		   drowFreccia(graphic,(x-1)*1720+570, (y-1)*450+(landSlot)*80);
		   }
		   catch (Exception e) {
			   System.err.println(proces.getDataSetInternalID()+"");
				System.err.println("AAAAAAAAAA");
			   logger.error(e.toString());
		   }
	   }	   
	}
	
	
	
	/**
	 * Dispatches on checkProcess so that each process is drawn fully, partly, or only through
	 * lines that enter the tile.
	 */
	private static void disgn(Graphics2D graphic, Dto proces, ModelImgBean model, SplitBean splitT) {
		int x=Integer.parseInt(proces.getX());
		int y=Integer.parseInt(proces.getY());
		int z=Integer.parseInt(proces.getMarimeProcess());
		
		SplitBean v = checkProcess(proces, splitT);
		
		switch (v.valPos) {
		   case "PROCESS_OK_UP": {
			   designProcessOkUp(graphic, proces, model, splitT,v);
			   
		    break;
		   }case "PROCESS_OK": {
		  
			   designProcessOk(graphic, proces, model, splitT,v); 
		    break;
		   }case "PROCESS_OK_DOWN": {
			   designProcessOkDown(graphic, proces, model, splitT,v);
		    break;
		   }case "PROCESS_KO": {
			   designProcessKo(graphic, proces, model, splitT,v);
		    break;
		    }
		  }
	}

	/**
	 * Splits a grid of a columns by b rows into tiles and keys each tile by its starting column
	 * and row offsets joined with "_". Each tile is built from its offsets, its size in cells and
	 * a running number pos that starts at 1.
	 */
	public static HashMap<String, SplitBean> createmapp(int a,	int b) {
		HashMap<String, SplitBean> split= new HashMap<String, SplitBean>();
		int pos=1;
		
		int valx=a;
		int valy=b;
			if(b>Util.maxY) {
				// Example with maxY 10 and maxProdo 40: b=25 gives tiles 10 rows high and 4
				// columns wide. 25/10=2 with remainder 5 gives 3 tile rows, and a=9 gives 9/4=2
				// with remainder 1, so 3 tile columns and 9 tiles in all.
				int quoziente = b / Util.maxY;
				valy=Util.maxY;
				valx=Util.maxProdo/Util.maxY;
				if (b % Util.maxY != 0 || quoziente <= 0) {
					quoziente++;
				}
				
				//x
				int quozienteA = a / valx;
				int restoA = a % valx;
				if (restoA >0) {
					quozienteA++;
				}
	
				for(int xx=0;xx<quozienteA;xx++) {
				   	for(int ii=0;ii<quoziente;ii++) {
					SplitBean first =new SplitBean(""+(valx*xx),""+(valy*ii),""+valx,""+valy,""+pos++);
					split.put(valx*xx+"_"+valy*ii, first);	   			
				   }
				}
			}else {
				 // All rows fit in one tile, so tiles are only cut by column. Each holds
				 // maxProdo/b columns, and the count is rounded up to cover all a columns.
				 valx=Util.maxProdo/valy;
				int quoziente = a / valx;
				if (a % valx > 0) {
					quoziente++;
				}
				for(int ii=0;ii<quoziente;ii++) {
					SplitBean first =new SplitBean(""+(valx*ii),"0",""+(valx),""+valy,""+pos++);
					split.put(valx*ii+"_"+valy, first);	   			
				}
		}
			return split;
	}

	
	private static String getStringNotNull(String bb) {
		if(bb!=null) return bb;
		return "";
	}

	/**
	 * Draws one process on the single full image using absolute grid coordinates. It follows the
	 * same layout as designProcessOk, but every outgoing line is drawn whole.
	 */
	private static void disgn(Graphics2D graphic, Dto proces,ModelImgBean model) {
		int x=1;
		int y=1;
		int z=1;
		
		// If parsing fails, the defaults of 1 (or the values parsed so far) stay in place, and the
		// connection drawing below uses those positions.
		try {
			x=Integer.parseInt(proces.getX());
			y=Integer.parseInt(proces.getY());
			z=Integer.parseInt(proces.getMarimeProcess());
			graphic.drawRect((x-1)*1720+570, (y-1)*450+10, 570, z*430); // Grande  methodShape
			
			String name=proces.getName();
			if(name.length()>37) {
				name=name.substring(0, 37);
			}
			if(name.contains(";")) {
				name=name.substring(0, name.indexOf(";"));
			}
			
			// Name, location, id and uuid of the process
			graphic.setColor(new Color(0, 51, 153));
			graphic.drawString(name, (x-1)*1720+580, (y-1)*450+40);
			graphic.drawString(proces.getLocation(), (x-1)*1720+580, (y-1)*450+80);
			graphic.setColor(new Color(255, 0, 0));
			graphic.drawString("id:"+proces.getDataSetInternalID(), (x-1)*1720+580, (y-1)*450+120);
			if(checkProcessRef(proces,model)) {
				graphic.setColor(new Color(0, 204, 0));
				graphic.drawString("Reference process", (x-1)*1720+700, (y-1)*450+120);
			}
			graphic.setColor(new Color(153,153, 153));
			graphic.drawString(proces.getUuid(), (x-1)*1720+580, (y-1)*450+160);
			
			Iterator<?> parm =proces.parameters.entrySet().iterator();
			String valpa ="parameters:";
			int paramp =0;
			while(parm.hasNext()) {
				Map.Entry me = (Map.Entry) parm.next();
				String val =proces.parameters.get(me.getKey());
				String parameterPair=me.getKey()+"="+val;
				if(valpa.length()>37) {	
					graphic.drawString(valpa, (x-1)*1720+580, (y-1)*450+200+40*paramp++);
					valpa=parameterPair;
				}else{
					if((valpa+parameterPair+",").length()>37) {	
						graphic.drawString(valpa, (x-1)*1720+580, (y-1)*450+200+40*paramp++);
						valpa=parameterPair;
					}else	if(valpa.length()>0) {
						 valpa+=parameterPair+",";
					}else {
						valpa=parameterPair;
					}
				}
			}
			String test =valpa.substring(valpa.length() - 1);
			if(test.equalsIgnoreCase(",")){
				valpa	=valpa.substring(0, valpa.length() - 1);
			}
			graphic.drawString(valpa, (x-1)*1720+580, (y-1)*450+200+40*paramp++);
			}catch (Exception e) {
				System.err.println(proces.getDataSetInternalID());
				logger.error(e.toString());	
			}
		 
	
			// AddIn
	  
			
	   Iterator<Connection> iterConLand =proces.connectionLand.iterator();
	   while(iterConLand.hasNext()) {
		   Connection formConLand =iterConLand.next();
		   
		   try {
		   int landSlot=Integer.parseInt(formConLand.getIdLandPos());
		   int startpos=Integer.parseInt(formConLand.getIdStartPos());
		   
		   String amountLabel ="from (id:"+getStringNotNull(formConLand.getIdStartProcess())+") "+formConLand.getFlowNameLandAmount() +" "+formConLand.getFlowNameLandMisura();
		   String nameland =getStringNotNull(formConLand.getFlowNameLand());
		   if(nameland.length()>37) {
			   nameland=nameland.substring(0,37);
		   }
		   
		   graphic.setColor(new Color(0, 0, 0));
		   graphic.drawString(nameland, (x-1)*1720, (y-1)*450+landSlot*80);
		   graphic.setColor(new Color(153,153, 153));
		   graphic.drawString(amountLabel, (x-1)*1720, (y-1)*450+40+landSlot*80); 
		   graphic.setColor(new Color(0, 0, 0));
		   graphic.drawLine((x-1)*1720+200-5*(startpos-1), (y-1)*450+(landSlot)*80, (x-1)*1720+570	, (y-1)*450+(landSlot)*80);
		   drowFreccia(graphic,(x-1)*1720+570, (y-1)*450+(landSlot)*80);
		   }
		   catch (Exception e) {
			   System.err.println(proces.getDataSetInternalID()+"");
				System.err.println("AAAAAAAAAA");
			   logger.error(e.toString());
		   }
	   }
	   
	   
	 Iterator<Connection> iterConStart =proces.connection.iterator();
	   while(iterConStart.hasNext()) {
		   Connection formConStart =iterConStart.next();
		  try {
		 	int startpos=Integer.parseInt(formConStart.getIdStartPos());
		 	if(getStringNotNull(formConStart.getIdLandProcess()).length()>0) {
		 		
		 		
		 		Dto processland =model.processDto.get(formConStart.idLandProcess);
		 		String toLabel="";
		 		String nameStart="";
		 		
		 		
		 		toLabel=" to (id:"+formConStart.getIdLandCountProcess()+") "+formConStart.getFlowNameStartAmount() +" "+formConStart.getFlowNameStartMisura();	
		 		nameStart=getStringNotNull(formConStart.getFlowNameStart());
		 			 
		 	 if(nameStart.length()>37) {
				   nameStart=nameStart.substring(0,37);
			   }
			   
			   graphic.setColor(new Color(0, 0, 0));
			   if(checkConnectionRef(proces,model,formConStart)) {
				   graphic.setColor(new Color(0, 204, 0));	
			   }
			   graphic.drawString(nameStart, (x-1)*1720+1140, (y-1)*450+startpos*80);
		
			   graphic.setColor(new Color(153,153, 153));
			   if(checkConnectionRef(proces,model,formConStart)) {
				   graphic.setColor(new Color(0, 204, 0));	
			   }
			   graphic.drawString(toLabel, (x-1)*1720+1140, (y-1)*450+40+startpos*80);
			   graphic.setColor(new Color(0, 0, 0));
		 
		 			int xland=Integer.parseInt(processland.getX());
		 			if(xland-1==x) {
		 				  // y here is the absolute row, so this colour choice matches the one the
		 				  // tiled drawing makes from processRow.
		 				  int rest =(y+startpos)%3;
						   if (rest==0) {
							   graphic.setColor(new Color(255, 0, 0));
						   } else if (rest==1) {
							   graphic.setColor(new Color(0, 51, 153));						   
						   } else if (rest==2) {
							   graphic.setColor(new Color(0, 255, 0));						   
						   }
		 				
		 				
		 			}else{
		 				  int rest =(y+startpos)%5;
						   if (rest==0) {
							   graphic.setColor(new Color(0, 191, 255));
						   } else if (rest==1) {
							   graphic.setColor(new Color(204, 0, 0));						   
						   } else if (rest==2) {
							   graphic.setColor(new Color(0, 0, 153));						   
						   }else if (rest==3) {
							   graphic.setColor(new Color(153, 0, 153));						   
						   }else if (rest==4) {
							   graphic.setColor(new Color(255, 255, 0));						   
						   }					
		 			}
		 			
				if(checkConnectionRef(proces,model,formConStart)) {
			  	   graphic.setColor(new Color(0, 204, 0));	
			     }
		   graphic.drawLine((x-1)*1720+1140, ((y-1)*450)+startpos*80, (x-1)*1720+1300, (y-1)*450+startpos*80);
	 
		   // Draws the whole route to the downstream process, wherever it is in the grid.
		   drowConnection(graphic,formConStart,processland,x,y);
		 		
		 	}else{
		 		
		 		// No downstream process
		 		 String amountLabel =formConStart.getFlowNameStartAmount() +" "+formConStart.getFlowNameStartMisura();
		 		String nameland = getStringNotNull(formConStart.getFlowNameStart());
		 		if(nameland.length()>37) {
					   nameland=nameland.substring(0,37);
				}
				   
				 graphic.setColor(new Color(0, 0, 0));
				 if(checkConnectionRef(proces,model,formConStart)) {
					   graphic.setColor(new Color(0, 204, 0));	
				   }
				 graphic.drawString(nameland, (x-1)*1720+1140, (y-1)*450+startpos*80);
				 graphic.setColor(new Color(153,153, 153)); 
				 if(checkConnectionRef(proces,model,formConStart)) {
					   graphic.setColor(new Color(0, 204, 0));	
				   }
				 graphic.drawString(amountLabel, (x-1)*1720+1140, (y-1)*450+40+startpos*80);
				 graphic.setColor(new Color(0, 0, 0));
				 graphic.setColor(new Color(255, 0, 0));
				 if(checkConnectionRef(proces,model,formConStart)) {
					   graphic.setColor(new Color(0, 204, 0));	
				   }
			   graphic.drawLine((x-1)*1720+1140, ((y-1)*450)+startpos*80, (x-1)*1720+1300, (y-1)*450+startpos*80);	
		 	}
		   }catch(Exception e) {
			   System.err.println(proces.getDataSetInternalID()+"");
				System.err.println("BBBBBBBBBB");
				logger.error(e.toString());			
		   }
	   }

	}


	/**
	 * Compares the internal id with the reference process id, ignoring case.
	 */
	private static boolean checkProcessRef(Dto proces, ModelImgBean model) {
		if(proces.getDataSetInternalID().equalsIgnoreCase(model.getReferenceToReferenceProcess())) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * True only for a start connection of the reference process whose flow is the model's
	 * reference flow. A null flow UUID on the connection throws, and callers catch that.
	 */
	private static boolean checkConnectionRef(Dto proces, ModelImgBean model, Connection formConStart) {
		if(proces.getDataSetInternalID().equalsIgnoreCase(model.getReferenceToReferenceProcess() ) && formConStart.flowNameStartUnit.equalsIgnoreCase(model.getFlowUUID())) {
			return true;
		}else {
			return false;
		}
	}
	
	
	/**
	 * Two 10-pixel strokes from 5 pixels above and below, forming an arrowhead that points right
	 * at the given point.
	 */
	private static void drowFreccia(Graphics2D graphic, int x, int y) {
		graphic.drawLine(x-10, y-5,  x,		y	);
		graphic.drawLine(x-10, y+5,  x,     y   );
	}
	/**
	 * x and y are the source process's cell. A downstream process in the next column gets a
	 * straight line from the stub end to its landing point. Any other route goes up a lane at the
	 * source, along the top edge of the source row, and down a lane at the target.
	 */
	private static void drowConnection(Graphics2D graphic, Connection formConStart, Dto process, int x, int y) {
		
		int startpos=Integer.parseInt(formConStart.idStartPos);
		int landpos=Integer.parseInt(formConStart.idLandPos);
		int xland=Integer.parseInt(process.getX());
		int yland=Integer.parseInt(process.getY());
		if(xland-1==x) {
			graphic.drawLine((x-1)*1720+1300, ((y-1)*450)+startpos*80, (xland-1)*1720+200, (yland-1)*450+landpos*80);
			graphic.drawOval((x-1)*1720+1300, (y-1)*450+startpos*80, 5, 5);
			 graphic.drawOval((xland-1)*1720+200, (yland-1)*450+landpos*80, 5, 5);
		}else{
			// Each lane moves 5 pixels per start slot so that parallel routes stay apart. Example:
			// start slot 3 uses offset 1310 at the source and 190 at the target.
			graphic.drawOval((x-1)*1720+1300+5*(startpos-1), (y-1)*450+startpos*80, 5, 5);
			 graphic.drawOval((xland-1)*1720+200-5*(startpos-1), (yland-1)*450+landpos*80, 5, 5);
			 graphic.drawLine((x-1)*1720+1300+5*(startpos-1), (y-1)*450+startpos*80, (x-1)*1720+1300+5*(startpos-1), (y-1)*450);
			 graphic.drawLine((x-1)*1720+1300+5*(startpos-1), (y-1)*450, (xland-1)*1720+200-5*(startpos-1), (y-1)*450);
			 graphic.drawLine((xland-1)*1720+200-5*(startpos-1), (y-1)*450, (xland-1)*1720+200-5*(startpos-1), (yland-1)*450+landpos*80);
			
		}
		 graphic.setColor(new Color(0, 0, 0));
	}

	/**
	 * Same routes as the untiled version, with the downstream process converted to coordinates
	 * relative to the tile. The source x and y passed in are already relative.
	 */
	private static void drowConnection(Graphics2D graphic, Connection formConStart,	Dto process, int x, int y, SplitBean splitT) {
		int startpos=Integer.parseInt(formConStart.idStartPos);
		int landpos=Integer.parseInt(formConStart.idLandPos);
		int xland=Integer.parseInt(process.getX())-Integer.parseInt(splitT.getValXreale());
		int yland=Integer.parseInt(process.getY())-Integer.parseInt(splitT.getValYreale());
		if(xland-1==x) {
			graphic.drawLine((x-1)*1720+1300, ((y-1)*450)+startpos*80, (xland-1)*1720+200, (yland-1)*450+landpos*80);
			graphic.drawOval((x-1)*1720+1300, (y-1)*450+startpos*80, 5, 5);
			 graphic.drawOval((xland-1)*1720+200, (yland-1)*450+landpos*80, 5, 5);
		}else{
			graphic.drawOval((x-1)*1720+1300+5*(startpos-1), (y-1)*450+startpos*80, 5, 5);
			 graphic.drawOval((xland-1)*1720+200-5*(startpos-1), (yland-1)*450+landpos*80, 5, 5);
			 graphic.drawLine((x-1)*1720+1300+5*(startpos-1), (y-1)*450+startpos*80, (x-1)*1720+1300+5*(startpos-1), (y-1)*450);
			 graphic.drawLine((x-1)*1720+1300+5*(startpos-1), (y-1)*450, (xland-1)*1720+200-5*(startpos-1), (y-1)*450);
			 graphic.drawLine((xland-1)*1720+200-5*(startpos-1), (y-1)*450, (xland-1)*1720+200-5*(startpos-1), (yland-1)*450+landpos*80);
			
		}
		 graphic.setColor(new Color(0, 0, 0));
		
	}
	
	/**
	 * Draws the part of a line that leaves the tile towards a downstream process outside it. A
	 * next-column target gets a line ending on the target column's left edge, at the height midway
	 * between the two points. Otherwise the line rises to the row top and runs to the tile's left
	 * edge when the target lies left, or to its right edge at valX*1720 when it does not.
	 */
	private static void drowConnectionKO(Graphics2D graphic, Connection formConStart,	Dto process, int x, int y, SplitBean splitT) {
		int startpos=Integer.parseInt(formConStart.idStartPos);
		int landpos=Integer.parseInt(formConStart.idLandPos);
		int xland=Integer.parseInt(process.getX())-Integer.parseInt(splitT.getValXreale());
		int yland=Integer.parseInt(process.getY())-Integer.parseInt(splitT.getValYreale());
		int xmax=Integer.parseInt(splitT.getValX());
		
		
		if(xland-1==x) {
			graphic.drawLine((x-1)*1720+1300, ((y-1)*450)+startpos*80, (xland-1)*1720, (((yland-1)*450+landpos*80+(y-1)*450+startpos*80)/2));
			graphic.drawOval((x-1)*1720+1300, (y-1)*450+startpos*80, 5, 5);
		}else{
			graphic.drawOval((x-1)*1720+1300+5*(startpos-1), (y-1)*450+startpos*80, 5, 5);
			 graphic.drawLine((x-1)*1720+1300+5*(startpos-1), (y-1)*450+startpos*80, (x-1)*1720+1300+5*(startpos-1), (y-1)*450);
			 if(x>xland) { // passo per 0
				 graphic.drawLine((x-1)*1720+1300+5*(startpos-1), (y-1)*450, 0, (y-1)*450);
			 }else{
				 graphic.drawLine((x-1)*1720+1300+5*(startpos-1), (y-1)*450, xmax*1720, (y-1)*450);
			 }
			
		}
		 graphic.setColor(new Color(0, 0, 0));
		
	}
	
	
	/**
	 * Draws the part of a line that enters the tile towards a box inside it when the source lies
	 * outside. A next-column source gets a line from the left edge at the midway height. Otherwise
	 * the route is cut at the top edge, the left edge, the right edge at xref*1720, or the bottom
	 * edge at yref*450, whichever the source lies beyond.
	 */
	private static void drowConnectionFromKO(Graphics2D graphic, Connection formConStart, Dto process, int x, int y,	SplitBean splitT) {
		  int startpos=Integer.parseInt(formConStart.idStartPos);
	        int landpos=Integer.parseInt(formConStart.idLandPos);
	        int xland=Integer.parseInt(process.getX())-Integer.parseInt(splitT.getValXreale());
	        int yland=Integer.parseInt(process.getY())-Integer.parseInt(splitT.getValYreale());
	        int yref=Integer.parseInt(splitT.getValY());
			int xref=Integer.parseInt(splitT.getValX());
			
		if(xland-1==x) {
				graphic.drawLine(0, (((y-1)*450+startpos*80+(yland-1)*450+landpos*80)/2), (xland-1)*1720+200, (yland-1)*450+landpos*80);
				graphic.drawOval((xland-1)*1720+200, (yland-1)*450+landpos*80, 5, 5);
			}else{
			     graphic.drawOval((xland-1)*1720+200-5*(startpos-1), (yland-1)*450+landpos*80, 5, 5);
				 
				 if(x<1) {
					   
					   if(y<1) {
						   graphic.drawLine((xland-1)*1720+200-5*(startpos-1),0 , (xland-1)*1720+200-5*(startpos-1), (yland-1)*450+landpos*80); 
					   }else{
						   // A source left of the tile whose row is inside it runs along that
						   // row's top edge from the left border, then down the target lane.
						   if(y<=yref && 1<=y) {
							   graphic.drawLine(0,(y-1)*450 , (xland-1)*1720+200-5*(startpos-1), (y-1)*450); 
							   graphic.drawLine((xland-1)*1720+200-5*(startpos-1), (y-1)*450, (xland-1)*1720+200-5*(startpos-1), (yland-1)*450+landpos*80); 
						   }else{

							   graphic.drawLine((xland-1)*1720+200-5*(startpos-1), (yref)*450, (xland-1)*1720+200-5*(startpos-1), (yland-1)*450+landpos*80); 
						   }
					   } 
					   
				   }else{
					   
					   // The source column lies inside the tile but its row does not: the line
					   // enters from the top or from the bottom edge.
					   if(x<=xref && x>=1) {
										 
						   if(y<1) {
							   graphic.drawLine((x-1)*1720+1300+5*(startpos-1), 0 , (xland-1)*1720+200-5*(startpos-1), (y-1)*450); 
						   }else{
							   graphic.drawLine((xland-1)*1720+200-5*(startpos-1), (yref)*450, (xland-1)*1720+200-5*(startpos-1), (yland-1)*450+landpos*80); 
						   }
						  	  
					   }else{
						   // The source lies right of the tile: the line enters through the top,
						   // through the right edge along the row top, or through the bottom edge.
						   if(y<1) {
							   graphic.drawLine((xland-1)*1720+200-5*(startpos-1),0 , (xland-1)*1720+200-5*(startpos-1), (yland-1)*450+landpos*80); 
						   }else{
							   if(y<=yref && y>=1) {
								   graphic.drawLine((xref)*1720, (y-1)*450 , (xland-1)*1720+200-5*(startpos-1), (y-1)*450); 
								   graphic.drawLine((xland-1)*1720+200-5*(startpos-1), (y-1)*450, (xland-1)*1720+200-5*(startpos-1), (yland-1)*450+landpos*80); 
							   }else{
								   graphic.drawLine((xland-1)*1720+200-5*(startpos-1), (yref)*450, (xland-1)*1720+200-5*(startpos-1), (yland-1)*450+landpos*80); 
							   }
						   }
					   }
				   }
				 
				}
		
		 graphic.setColor(new Color(0, 0, 0));
	}
	
}
