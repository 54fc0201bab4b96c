/*
 * Aggregates life-cycle model datasets from the result folder into aggregated process datasets,
 * and also writes scaled copies of each instance and an Excel sheet per model. execute walks the
 * model files and collects the processInstances that have a multiplication factor. For each one it
 * parses the matching instance dataset from PROCESESS_PAR, merges its exchanges by flow and
 * location into one map, scales the instance's resulting amounts and saves that copy into the
 * result folder. writeXmlFile then rebuilds the exchanges of the reference instance's dataset from
 * the merged map and saves it under AGREGATED_DATASET. writeExcelFileFromXml lists the model's
 * instances and groups, and the names of failed models are shown in one dialog at the end.
 */
package general;

import java.io.File;
import java.io.FileInputStream;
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
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RunGenerateAggregated extends ProcesRunUtil {
	/**
	 * Progress messages, including each model and instance path, are logged at warn level.
	 */
	final static Logger logger = Logger.getLogger(RunGenerateAggregated.class);

	/**
	 * Each model file is handled in its own try block, so a failure in one model only adds its
	 * name to failed and the loop moves on; the two builders are created once and reused for every
	 * parse.
	 */
	public void execute(String folderPackage) throws ParserConfigurationException {
		createResult();
		String folderLifecyclemodelsp = folderPackage + RESULT;
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(docBuilderFactory);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		DocumentBuilderFactory docBuilderFactorysec = DocumentBuilderFactory.newInstance();
		disableExternalEntities(docBuilderFactorysec);
		DocumentBuilder docBuildersec = docBuilderFactorysec.newDocumentBuilder();
		// Collects the names that failed, each followed by a space, for the final dialog.
		String failed = "";
		try {
			File pathModel = new File(folderLifecyclemodelsp);
			File[] filesModels = pathModel.listFiles();
			// listFiles returns null when the folder does not exist. The outer catch then reports
			// the folder.
			for (int i = 0; i < filesModels.length; i++) {
				String processUUID = "";
				String referenceToResultingProcessUUID = "";
				// Both maps are recreated for each file, so exchanges and factors never carry over
				// from one model to the next.
				HashMap<String, BeanExchangeForm> mapUUID = new HashMap<String, BeanExchangeForm>();
				HashMap<String, String> processFactor = new HashMap<String, String>();
				// Subfolders, non-XML files and any name containing an underscore are skipped.
				if (filesModels[i].isFile() && !filesModels[i].getName().contains("_")
						&& filesModels[i].getName().endsWith(".xml")) {
					try {
					Document processDoc = docBuilder.parse(filesModels[i]);
					logger.warn("ProcesGeneraRun-Model :" + filesModels[i]);
					// Tag names are matched literally with their prefix, as in common:UUID,
					// because the factories are left non-namespace-aware; a model without a UUID
					// throws here and is listed as failed.
					String uuidbase = processDoc.getElementsByTagName("common:UUID").item(0).getTextContent().trim();
					processDoc.getDocumentElement().normalize();
					// Only a non-blank refObjectId on the first referenceToResultingProcess is
					// used; otherwise the value stays empty, and the aggregated UUID and file name
					// start with a bare underscore, e.g. _model.xml.
					if (processDoc.getElementsByTagName("referenceToResultingProcess") != null
							&& ((Element) processDoc.getElementsByTagName("referenceToResultingProcess").item(0)) != null
							&& ((Element) processDoc.getElementsByTagName("referenceToResultingProcess").item(0))
									.getAttribute("refObjectId") != null
							&& ((Element) processDoc.getElementsByTagName("referenceToResultingProcess").item(0))
									.getAttribute("refObjectId").trim().length() > 0) {

						referenceToResultingProcessUUID = ((Element) processDoc
								.getElementsByTagName("referenceToResultingProcess").item(0)).getAttribute("refObjectId")
								.trim();

					}
					// Text of the first referenceToReferenceProcess, compared case-insensitively
					// with each dataSetInternalID below; if the element is missing, the cast value
					// is null, the call throws and the model fails.
					String referenceProcess = ((Element) processDoc.getElementsByTagName("referenceToReferenceProcess")
							.item(0)).getTextContent();
					XPathFactory xPathfactory = XPathFactory.newInstance();
					XPath xpath = xPathfactory.newXPath();
					// Converted to a string, the node set yields the text of the first baseName in
					// document order, or an empty string when there is none; it becomes the new
					// baseName in writeXmlFile.
					String baseName = ((String) xpath.evaluate("//baseName[1]/text()", processDoc,
							XPathConstants.STRING)).trim();
					try {
						NodeList listOfLoca = (NodeList) xpath.evaluate("//processInstance", processDoc,
								XPathConstants.NODESET);
						for (int y = 0; y < listOfLoca.getLength(); y++) {
							Node node = listOfLoca.item(y);
							if (node.getNodeType() == Node.ELEMENT_NODE) {
								Element elem = (Element) node;
								// Every processInstance must hold a referenceToProcess element,
								// otherwise this throws and the whole model fails.
								String referenceToProcess = ((Element) elem.getElementsByTagName("referenceToProcess")
										.item(0)).getAttribute("refObjectId").trim();
								String multiplicationFactor = elem.getAttribute("multiplicationFactor").trim();
								String dataSetInternalID = elem.getAttribute("dataSetInternalID").trim();

								// Marks the reference instance whose dataset writeXmlFile uses as
								// its template; if several match, the last one wins, and if none
								// does, processUUID stays empty.
								if (dataSetInternalID.equalsIgnoreCase(referenceProcess)) {
									processUUID = uuidbase + "_" + dataSetInternalID + "_" + referenceToProcess;
								}
								// Keys combine model UUID, internal ID and process UUID, e.g. U, 3
								// and R give U_3_R; instances without a factor get no entry and so
								// are neither scaled nor merged.
								if (multiplicationFactor.trim().length() > 0) {
									processFactor.put(
											uuidbase + "_" + dataSetInternalID + "_" + referenceToProcess,
											multiplicationFactor);
								} else {
									logger.warn("procesess:" + uuidbase + "_" + dataSetInternalID + "_"
											+ referenceToProcess
											+ " wasn't processed because doesn't have multiplication factor");

								}
							}
						}
					} catch (XPathExpressionException e) {
						// A failed expression is only logged; the model continues with whatever
						// factors were already collected.
						logger.error("tt" + e);
					}
					// One instance dataset is processed per collected factor; the factor string is
					// passed unparsed to the bean and is parsed as a double only when scaling.
					Iterator<?> it = processFactor.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry processuuid = (Map.Entry) it.next();
						String factor = processFactor.get(processuuid.getKey());
						// Each instance file must exist under PROCESESS_PAR, named with the
						// lowercased key. A missing file stops this model, which is reported.
						Document processDocsec = docBuildersec
								.parse(folderPackage + PROCESESS_PAR + "//" + processuuid.getKey().toString().toLowerCase().trim() + ".xml");
						logger.warn(folderPackage + PROCESESS_PAR + "//" + processuuid.getKey().toString().toLowerCase().trim() + ".xml");

						processDocsec.getDocumentElement().normalize();
						// First pass: each exchange of this instance becomes a bean built from the
						// element and the instance's factor, and the beans from all instances of
						// the model are merged into mapUUID.
						NodeList listLoca = (NodeList) xpath.evaluate("//exchange", processDocsec,
								XPathConstants.NODESET);
						for (int yy = 0; yy < listLoca.getLength(); yy++) {

							Node nodel = listLoca.item(yy);
							if (nodel.getNodeType() == Node.ELEMENT_NODE) {
								Element elemLis = (Element) nodel;
								BeanExchangeForm b = new BeanExchangeForm(elemLis, factor);
								// Keys join refObjectId and location, e.g. abc_ES; when the key
								// already exists, the stored resultingAmount is added to the new
								// bean's, so exchanges of 2.0 and 3.0 end as one bean holding 5.0
								// in string form.
								if (mapUUID.containsKey(b.getRefObjectId() + "_" + b.getLocation())) {
									BeanExchangeForm c = mapUUID.get(b.getRefObjectId() + "_" + b.getLocation());
									double d1 = Double.parseDouble(c.getResultingAmount())
											+ Double.parseDouble(b.getResultingAmount());
									b.setResultingAmount(d1 + "");
								}
								// The newest bean replaces the stored one, so fields other than
								// the summed amount come from the last exchange seen for that key;
								// an empty location still forms a key such as abc_.
								mapUUID.put(b.getRefObjectId() + "_" + b.getLocation(), b);
							}
						}
						// Second pass, run after the beans were built: each resultingAmount in
						// this instance's DOM is rewritten as the parsed amount times the parsed
						// factor, e.g. 2.5 and 4 give 10.0; a non-numeric amount or factor throws
						// and fails the model.
						NodeList listLoca2 = (NodeList) xpath.evaluate("//exchange", processDocsec,
								XPathConstants.NODESET);
						for (int yy = 0; yy < listLoca2.getLength(); yy++) {
							Node nodel = listLoca.item(yy);
							if (nodel.getNodeType() == Node.ELEMENT_NODE) {
								Element elemLis = (Element) nodel;
								String resultingAmount = ((Element) elemLis.getElementsByTagName("resultingAmount")
										.item(0)).getTextContent();
								// Concatenating a double uses Java's default formatting, so very
								// small or very large results appear in exponent form such as
								// 1.0E-5.
								double d1 = Double.parseDouble(resultingAmount) * Double.parseDouble(factor);
								((Element) elemLis.getElementsByTagName("resultingAmount").item(0)).setTextContent(d1+"");							}
						}
						// The double underscore makes this a separate file under the result
						// folder, and the underscore keeps it out of the model loop.
						String val = uuidbase + "__" + processuuid.getKey().toString().toLowerCase().trim() + ".xml";
						saveNewXml2(processDocsec, val);
					}

					// Runs only after every instance has been merged, so mapUUID holds the
					// complete set of summed exchanges for this model.
					writeXmlFile(filesModels[i], baseName, mapUUID, processUUID, referenceToResultingProcessUUID);
					// Reads the model file again from the result folder, e.g. model.xml gives
					// model.xlsx beside it; errors while reading or writing are printed inside
					// that method and do not mark the model as failed.
					writeExcelFileFromXml(folderLifecyclemodelsp, filesModels[i].getName());
					} catch (Exception e) {
						logger.error(filesModels[i] + ": " + e.toString());
						failed += filesModels[i].getName() + " ";
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.toString());
			failed += folderLifecyclemodelsp + " ";
		}
		// Shown with no parent window; processedMessage builds the text from failed, which is an
		// empty string when no model failed.
		JOptionPane.showMessageDialog(null, processedMessage(failed));
		logger.warn("END");

	}

	/**
	 * Stops the parser from resolving external entities
	 * @param factory
	 * @throws ParserConfigurationException
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) throws ParserConfigurationException {
		// Both features are set on every DocumentBuilderFactory in this class, so no parse here
		// loads external general or parameter entities; a parser that lacks a feature throws
		// ParserConfigurationException to the caller.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	/**
	 * Build Excel file
	 * @param folder
	 * @param baseName
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private void writeExcelFileFromXml(String folder, String baseName)
			throws ParserConfigurationException, SAXException, IOException {
		// The model is parsed again from disk with a builder of its own, separate from execute's
		// builders.
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(docFactory);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		XSSFWorkbook xSSFWorkbook = new XSSFWorkbook();
		CellStyle style = getStyle(xSSFWorkbook);
		CellStyle style1 = getStyle1(xSSFWorkbook);
		XSSFSheet info = xSSFWorkbook.createSheet("INFO");
		createHed(style, info);
		HashMap<String, String> mapUUID = new HashMap<String, String>();
		try {
			Document doc = docBuilder.parse(folder + baseName);
			doc.getDocumentElement().normalize();
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			try {
				// First pass: each group id, lower-cased, is mapped to its groupName text (empty
				// if absent), so the memberOf lookups below ignore case.
				NodeList listOfLoca2 = (NodeList) xpath.evaluate("//group", doc, XPathConstants.NODESET);
				for (int y = 0; y < listOfLoca2.getLength(); y++) {
					Node node = listOfLoca2.item(y);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elem = (Element) node;
						String id = elem.getAttribute("id").trim().toLowerCase();
						String desc = "";
						if (elem.getElementsByTagName("groupName").item(0) != null) {
							desc = ((Element) elem.getElementsByTagName("groupName").item(0)).getTextContent().trim();
						}
						mapUUID.put(id, desc);

					}
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
			// Row 0 holds the header from createHed and row 1 is left empty, so data starts at row
			// 2, in processInstance order.
			int infoRow = 2;
			try {
				NodeList listOfLoca = (NodeList) xpath.evaluate("//processInstance", doc, XPathConstants.NODESET);
				for (int y = 0; y < listOfLoca.getLength(); y++) {
					Node node = listOfLoca.item(y);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elem = (Element) node;
						String id = elem.getAttribute("dataSetInternalID").trim();
						String referenceToProcess = ((Element) elem.getElementsByTagName("referenceToProcess")
								.item(0)).getAttribute("refObjectId").trim();
						String desc = "";
						if (elem.getElementsByTagName("common:shortDescription").item(0) != null) {
							desc = ((Element) elem.getElementsByTagName("common:shortDescription").item(0))
									.getTextContent().trim();
						}
						String group = "";
						String groupDesc = "";
						// Only the first memberOf is used; a group id with no matching group keeps
						// an empty group name.
						if (elem.getElementsByTagName("memberOf").item(0) != null) {
							group = ((Element) elem.getElementsByTagName("memberOf").item(0)).getAttribute("groupId")
									.trim();

							if (mapUUID.containsKey(group.toLowerCase().trim())) {
								groupDesc = mapUUID.get(group.toLowerCase().trim());
							}
						}
						XSSFRow xSSFRow = info.createRow(infoRow++);
						Cell cell_00 = xSSFRow.createCell(0);
						Cell cell_01 = xSSFRow.createCell(1);
						Cell cell_02 = xSSFRow.createCell(2);
						Cell cell_03 = xSSFRow.createCell(3);
						Cell cell_04 = xSSFRow.createCell(4);
						cell_00.setCellStyle(style1);
						cell_01.setCellStyle(style1);
						cell_02.setCellStyle(style1);
						cell_03.setCellStyle(style1);
						cell_04.setCellStyle(style1);
						cell_00.setCellValue(id);
						cell_01.setCellValue(referenceToProcess);
						cell_02.setCellValue(desc);
						cell_03.setCellValue(group);
						cell_04.setCellValue(groupDesc);
					}
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
			// replace drops every literal .xml in the name before .xlsx is added, e.g. model.xml
			// becomes model.xlsx.
			createExcelFile(folder + baseName.replace(".xml", "") + ".xlsx", xSSFWorkbook);

		} catch (Exception tfe) {
			// Any parse or write failure is only printed here, so execute never sees it.
			tfe.printStackTrace();
		}

	}

	/**
	 * The header cells match the five data columns written for each instance: internal ID, process
	 * UUID, name, group ID and group name.
	 */
	private void createHed(CellStyle style1, XSSFSheet info) {
		XSSFRow xSSFRow = info.createRow(0);
		Cell cell_00 = xSSFRow.createCell(0);
		Cell cell_01 = xSSFRow.createCell(1);
		Cell cell_02 = xSSFRow.createCell(2);
		Cell cell_03 = xSSFRow.createCell(3);
		Cell cell_04 = xSSFRow.createCell(4);
		cell_00.setCellStyle(style1);
		cell_01.setCellStyle(style1);
		cell_02.setCellStyle(style1);
		cell_03.setCellStyle(style1);
		cell_04.setCellStyle(style1);
		cell_00.setCellValue("Dataset Internal ID");
		cell_01.setCellValue("UUID process");
		cell_02.setCellValue("Name");
		cell_03.setCellValue("Group ID");
		cell_04.setCellValue("Group Name");
	}

	/**
	 * The aggregated process is generated, with their flows values depending on 
	 * multiplication factor
	 * @param file
	 * @param baseName
	 * @param mapUUID
	 * @param process
	 * @param referenceToResultingProcessUUID
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws TransformerException
	 */

	private void writeXmlFile(File file, String baseName, HashMap<String, BeanExchangeForm> mapUUID, String process,
			String referenceToResultingProcessUUID)
			throws ParserConfigurationException, SAXException, IOException, TransformerException {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(docFactory);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		try {
			// Uses the class-level folderPackage, not execute's argument, and, unlike execute,
			// appends the reference instance key without lowercasing or a separator; with an empty
			// process, the path ends in PROCESESS_PAR followed by .xml. Parse errors propagate and
			// fail the model in execute.
			Document doc = docBuilder.parse(folderPackage + PROCESESS_PAR + process + ".xml");
			doc.getDocumentElement().normalize();
			if (doc.getElementsByTagName("baseName").item(0) != null) {
				doc.getElementsByTagName("baseName").item(0).setTextContent(baseName);
			}
			// The new UUID is the resulting-process UUID plus the lower-cased model name without
			// its extension, e.g. R and Model.xml give R_model; replaceAll treats .xml as a
			// regular expression, whose dot matches any character.
			if (doc.getElementsByTagName("common:UUID").item(0) != null) {
				doc.getElementsByTagName("common:UUID").item(0).setTextContent(
						referenceToResultingProcessUUID + "_" + file.getName().toLowerCase().trim().replaceAll(".xml", ""));
			}
			Iterator<?> it = mapUUID.entrySet().iterator();
			// Only the first exchanges element is removed; in a dataset without one, elemP is null
			// and the next call throws.
			Element elemP = (Element) doc.getElementsByTagName("exchanges").item(0);
			elemP.getParentNode().removeChild(elemP);
			Element elemTest = doc.createElement("exchanges");
			// One exchange is built per merged bean, in HashMap iteration order, so the order of
			// exchanges in the output is not fixed.
			while (it.hasNext()) {
				Map.Entry processuuid = (Map.Entry) it.next();
				BeanExchangeForm meBean = mapUUID.get(processuuid.getKey());

				Element factor = doc.createElement("exchange");
				Element referenceToFlowDataSet = doc.createElement("referenceToFlowDataSet");
				factor.appendChild(referenceToFlowDataSet);
				Attr attr = doc.createAttribute("refObjectId");
				attr.setValue(meBean.getRefObjectId());
				referenceToFlowDataSet.setAttributeNode(attr);
				Attr attr11 = doc.createAttribute("type");
				attr11.setValue("flow data set");
				referenceToFlowDataSet.setAttributeNode(attr11);
				Attr attr21 = doc.createAttribute("uri");
				attr21.setValue(meBean.getUri());
				referenceToFlowDataSet.setAttributeNode(attr21);
				Element shortDescription = doc.createElement("common:shortDescription");
				shortDescription.appendChild(doc.createTextNode(meBean.getShortDescriptionVal()));
				Attr attrshortDescription = doc.createAttribute("xml:lang");
				attrshortDescription.setValue("en");
				shortDescription.setAttributeNode(attrshortDescription);
				referenceToFlowDataSet.appendChild(shortDescription);
				if (meBean.getLocation().length() > 0) {
					Element location = doc.createElement("location");
					location.appendChild(doc.createTextNode(meBean.getLocation()));
					factor.appendChild(location);
				}
				Element exchangeDirection = doc.createElement("exchangeDirection");
				exchangeDirection.appendChild(doc.createTextNode(meBean.getExchangeDirectionVal()));
				factor.appendChild(exchangeDirection);
				// meanAmount and resultingAmount both carry the summed amount.
				Element meanValue = doc.createElement("meanAmount");
				meanValue.appendChild(doc.createTextNode(meBean.getResultingAmount()));
				factor.appendChild(meanValue);
				Element resultingAmount = doc.createElement("resultingAmount");
				resultingAmount.appendChild(doc.createTextNode(meBean.getResultingAmount()));
				factor.appendChild(resultingAmount);
				Element dataDerivationTypeStatus = doc.createElement("dataDerivationTypeStatus");
				dataDerivationTypeStatus.appendChild(doc.createTextNode(meBean.getDataDerivationTypeStatusVal()));
				factor.appendChild(dataDerivationTypeStatus);
				// An empty generalComment is still written for every exchange.
				Element generalComment = doc.createElement("generalComment");
				factor.appendChild(generalComment);
				elemTest.appendChild(factor);

			}
			// The rebuilt exchanges element is appended as the last child of the first
			// processDataSet, not at the position of the removed one.
			Element processDataSetElement = (Element) doc.getElementsByTagName("processDataSet").item(0);
			processDataSetElement.appendChild(elemTest);
			// Saved under AGREGATED_DATASET as the resulting-process UUID, an underscore and the
			// model file name, e.g. R_Model.xml.
			saveNewXml(doc, folderPackage + AGREGATED_DATASET + referenceToResultingProcessUUID + "_" + file.getName());
			System.out.println("File saved!");

		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		}
	}

	/**
	 * Save the aggregated process
	 * @param doc
	 * @param fileName
	 * @throws IOException
	 * @throws TransformerException
	 */
	private static void saveNewXml(Document doc, String fileName) throws IOException, TransformerException {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(new File(fileName));
		transformer.transform(source, result);
		// The written file is read back in full as UTF-8 before the output stream reopens and
		// truncates it, then written again as UTF-8; opening the output first would lose the
		// content.
		File filePath = new File(fileName);
		FileInputStream inputS = new FileInputStream(filePath);
		String content = IOUtils.toString(inputS, StandardCharsets.UTF_8);
		FileOutputStream outputS = new FileOutputStream(filePath);
		IOUtils.write(content, outputS, StandardCharsets.UTF_8);
		outputS.close();
		inputS.close();
	}

	/**
	 * Save the scaled process dataset into the result folder
	 * @param doc
	 * @param fileName
	 * @throws IOException
	 * @throws TransformerException
	 */
	private static void saveNewXml2(Document doc, String fileName) throws IOException, TransformerException {
		// Same steps as saveNewXml, but the target lies in the result folder of the class-level
		// folderPackage.
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source = new DOMSource(doc);
		// fileName is appended to the result folder path, which already ends with a separator.
		StreamResult result = new StreamResult(new File(folderPackage + RESULT + fileName));
		transformer.transform(source, result);
		// The read-back and UTF-8 rewrite follow the same order as in saveNewXml, reading fully
		// before truncating.
		File filePath = new File(folderPackage + RESULT + fileName);
		FileInputStream inputS = new FileInputStream(filePath);
		String content = IOUtils.toString(inputS, StandardCharsets.UTF_8);
		FileOutputStream outputS = new FileOutputStream(filePath);
		IOUtils.write(content, outputS, StandardCharsets.UTF_8);
		outputS.close();
		inputS.close();
	}
}
