/*
 * Checks aggregated life-cycle datasets against the models that produced them and reports the
 * comparison as an Excel workbook. execute first loads the configured impact-assessment methods
 * into a static map. It then makes two passes over the model XML files in the result folder. The
 * first pass recomputes each model's aggregated-dataset LCIA results from its exchanges and the
 * methods' characterisation factors, and rewrites that file. The second pass gathers, per model,
 * the LCIA values of the aggregated dataset, the resulting process, the reference process and a
 * fresh calculation, and writeExcelFileFro lays them out on five sheets whose method columns
 * follow the number each method got when loaded.
 */
package general;

import bean.BeanCheckAgregated;
import bean.FormReportBean;
import bean.pr.MethodBean;
import bean.ProcessBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.XMLConstants;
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

/**
 * Relies on members it does not declare itself: logger, folderPackage, folderPackageRef, the path
 * constants, and the style, number-check, message and file helpers, which come from
 * ProcesRunUtil's side of the hierarchy.
 */
public class RunCheckAggregated extends ProcesRunUtil {

	/** The propertis flows unit. */
	final static HashMap<String, String> propertisFlowsUnit = new HashMap<String, String>();
	/** The mapp reference to supported impact assessment methods. */
	final static HashMap<String, FormReportBean> mappReferenceToSupportedImpactAssessmentMethods = new HashMap<String, FormReportBean>();

	/**
	 * Execute.
	 *
	 * @param folderPackage the folder package
	 * @throws ParserConfigurationException the parser configuration exception
	 */
	public void execute(final String folderPackage) throws ParserConfigurationException {

		// update must run before either pass, because loadMethod and updateLciaResultInAggregated
		// iterate the method map it fills; with an empty map each aggregated file would get an
		// empty LCIAResults block.
		createResult();
		// folderPackage + RESULT is the folder holding the model files; both passes list it
		// afresh.
		final String folderLifecyclemodelsp = folderPackage + RESULT;
		update();
		final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// Restricts external DTD access for the parser; this one builder is reused for every model
		// in both passes.
		docBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		try {
			final File pathModel = new File(folderLifecyclemodelsp);
			// listFiles returns null when the folder is missing or is not a directory; the length
			// access then throws and the outer catch ends this pass without touching any file.
			final File[] filesModels = pathModel.listFiles();

			for (int i = 0; i < filesModels.length; i++) {
				String referenceToResultingProcessUUID = "";
				// Only regular files ending in .xml with no underscore in their name are treated
				// as models; anything else in the folder is ignored by both passes.
				if (filesModels[i].isFile() && !filesModels[i].getName().contains("_")
						&& filesModels[i].getName().endsWith(".xml")) {
					try {
					final Document processDoc = docBuilder.parse(filesModels[i]);
					logger.warn("ProcesCheckAggregatedRun :" + filesModels[i]);
					// The first common:UUID in the model is its UUID; together with the resulting
					// process UUID it names the aggregated dataset to rewrite.
					final String uuidbase = processDoc.getElementsByTagName("common:UUID").item(0).getTextContent()
							.trim();
					processDoc.getDocumentElement().normalize();

					// Only models whose first referenceToResultingProcess carries a non-blank
					// refObjectId are handled; the rest are skipped without a log entry, here and
					// in the second pass.
					if (processDoc.getElementsByTagName("referenceToResultingProcess") != null
							&& (Element) processDoc.getElementsByTagName("referenceToResultingProcess").item(0) != null
							&& ((Element) processDoc.getElementsByTagName("referenceToResultingProcess").item(0))
									.getAttribute("refObjectId") != null
							&& ((Element) processDoc.getElementsByTagName("referenceToResultingProcess").item(0))
									.getAttribute("refObjectId").trim().length() > 0) {
						referenceToResultingProcessUUID = ((Element) processDoc
								.getElementsByTagName("referenceToResultingProcess").item(0)).getAttribute("refObjectId")
										.trim();

						// The path is package folder + AGREGATED_DATASET + resultingUUID + "_" +
						// modelUUID + ".xml"; e.g. resulting process R and model M give R_M.xml.
						// prepareExcel builds the same name to read the rewritten file back, so
						// the two patterns must stay in step.
						updateLciaResultInAggregated(folderPackage + AGREGATED_DATASET + referenceToResultingProcessUUID
								+ "_" + uuidbase + ".xml");

					}
					} catch (final Exception e) {
						// a model that fails is logged, and reported by the second pass; the other
						// models are still updated
						logger.error(filesModels[i] + ": " + e.toString());
					}

				}
			}
		} catch (final Exception e) {
			// A missing folder ends this pass and is only logged; the second pass still runs.
			logger.error(e.toString());
		}

		// Second pass: the folder is listed again and one BeanCheckAgregated per qualifying model
		// is collected, keyed by model UUID, so two files sharing a UUID leave only one entry.
		final XPathFactory xPathfactory = XPathFactory.newInstance();
		final XPath xpath = xPathfactory.newXPath();
		// Collects space-separated names of model files that threw, plus the folder path if
		// listing or workbook writing failed; it is handed to processedMessage for the closing
		// dialog.
		String failed = "";
		try {
			final File pathModel = new File(folderLifecyclemodelsp);
			final File[] filesModels = pathModel.listFiles();
			final HashMap<String, BeanCheckAgregated> mappAgregatedMethods = new HashMap<String, BeanCheckAgregated>();
			for (int i = 0; i < filesModels.length; i++) {
				String referenceToResultingProcessUUID = "";
				if (filesModels[i].isFile() && !filesModels[i].getName().contains("_")
						&& filesModels[i].getName().endsWith(".xml")) {
					try {
					final Document processDoc = docBuilder.parse(filesModels[i]);
					processDoc.getDocumentElement().normalize();
					logger.warn("Model START prepare excel info:" + filesModels[i]);
					final String uuidbase = processDoc.getElementsByTagName("common:UUID").item(0).getTextContent()
							.trim();

					// baseName and referenceToReferenceProcess must exist: item(0) of an empty
					// list is null, so a model lacking either throws, is logged and added to
					// failed.
					final String namebase = processDoc.getElementsByTagName("baseName").item(0).getTextContent().trim();

					// This text is an internal id inside the model, not a UUID; the XPath below
					// resolves it to the matching processInstance.
					final String idREF = processDoc.getElementsByTagName("referenceToReferenceProcess").item(0)
							.getTextContent().trim();

					String referenceToReferenceProcess = "";
					String referenceName = "";
					// The id is spliced into the XPath literal, so it must not contain a single
					// quote. If several instances match, the last one's values win; if none match,
					// both reference fields stay empty and prepareExcel skips the reference
					// process.
					final NodeList listOfLocaq = (NodeList) xpath
							.evaluate("//processInstance[@dataSetInternalID='" + idREF + "']", processDoc,
									XPathConstants.NODESET);
					for (int j = 0; j < listOfLocaq.getLength(); j++) {
						final Node nodew = listOfLocaq.item(j);
						if (nodew.getNodeType() == Node.ELEMENT_NODE) {
							final Element elemw = (Element) nodew;
							if (elemw.getElementsByTagName("referenceToFlowDataSet") != null) {
								// referenceToProcess and common:shortDescription must exist inside
								// the matched instance, otherwise the cast result is null, the
								// call throws and the model lands in failed.
								referenceToReferenceProcess = ((Element) elemw
										.getElementsByTagName("referenceToProcess").item(0)).getAttribute("refObjectId")
												.trim();
								referenceName = ((Element) elemw.getElementsByTagName("common:shortDescription").item(0))
										.getTextContent();

							}
						}
					}

					if (processDoc.getElementsByTagName("referenceToResultingProcess") != null
							&& (Element) processDoc.getElementsByTagName("referenceToResultingProcess").item(0) != null
							&& ((Element) processDoc.getElementsByTagName("referenceToResultingProcess").item(0))
									.getAttribute("refObjectId") != null
							&& ((Element) processDoc.getElementsByTagName("referenceToResultingProcess").item(0))
									.getAttribute("refObjectId").trim().length() > 0) {
						referenceToResultingProcessUUID = ((Element) processDoc
								.getElementsByTagName("referenceToResultingProcess").item(0)).getAttribute("refObjectId")
										.trim();

						// The bean starts with identity fields only; prepareExcel adds the
						// per-method values and may replace the reference name with the reference
						// process's baseName.
						BeanCheckAgregated beanCheckAgregated = new BeanCheckAgregated();
						beanCheckAgregated.setNameModel(namebase);
						beanCheckAgregated.setUuidModel(uuidbase);
						beanCheckAgregated.setUuidProcess(referenceToResultingProcessUUID);
						beanCheckAgregated.setUuidREFProcess(referenceToReferenceProcess);
						beanCheckAgregated.setNameREFProcess(referenceName);
						beanCheckAgregated = prepareExcel(referenceToResultingProcessUUID, uuidbase, beanCheckAgregated,
								referenceToReferenceProcess);
						mappAgregatedMethods.put(uuidbase, beanCheckAgregated);

					}
					} catch (final Exception e) {
						logger.error(filesModels[i] + ": " + e.toString());
						failed += filesModels[i].getName() + " ";
					}

				}
			}
			// Written once after the loop, including when some models failed; if listing the
			// folder threw earlier, no workbook is written at all.
			writeExcelFileFro(mappAgregatedMethods);
		} catch (final Exception e) {
			logger.error(e.toString());
			failed += folderLifecyclemodelsp + " ";
		}

		// A modal dialog with a null parent blocks until the user dismisses it, so END is logged
		// only after that.
		JOptionPane.showMessageDialog(null, processedMessage(failed));

		logger.warn("END");
	}

	/**
	 * Prepare excel.
	 *
	 * @param referenceToResultingProcessUUID the reference to resulting process
	 *                                        UUID
	 * @param uuidbase                        the uuidbase
	 * @param mappAgregatedMethods            the mapp agregated methods
	 * @param referenceToREFUUID              the reference to REF UUID
	 * @return the bean check agregated
	 */
	private BeanCheckAgregated prepareExcel(final String referenceToResultingProcessUUID, final String uuidbase,
			final BeanCheckAgregated mappAgregatedMethods, final String referenceToREFUUID) {
		// Fills the bean's uuidFormVal map, keyed by LCIA method UUID, from up to three datasets
		// read in order: the aggregated dataset, the resulting process and the reference process,
		// then adds recalculated values. Each read has its own try, so a missing or malformed file
		// only leaves its own values unset and the rest still run.
		final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");

		final XPathFactory xPathfactory = XPathFactory.newInstance();
		final XPath xpath = xPathfactory.newXPath();
		try {
			final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			// Reads the file the first pass rewrote, building the package folder from the
			// folderPackage field rather than execute's parameter.
			final Document processDoc = docBuilder.parse(
					folderPackage + AGREGATED_DATASET + referenceToResultingProcessUUID + "_" + uuidbase + ".xml");
			final NodeList listOfLoca = (NodeList) xpath.evaluate("//LCIAResult", processDoc,
					XPathConstants.NODESET);
			for (int y = 0; y < listOfLoca.getLength(); y++) {
				final Node node = listOfLoca.item(y);
				if (node.getNodeType() == Node.ELEMENT_NODE) {

					final Element elem = (Element) node;
					final String id = ((Element) elem.getElementsByTagName("referenceToLCIAMethodDataSet").item(0))
							.getAttribute("refObjectId").trim();
					final String meanAmount = ((Element) elem.getElementsByTagName("meanAmount").item(0))
							.getTextContent();
					// Each LCIAResult creates a fresh entry holding its meanAmount; a later
					// LCIAResult for the same method id replaces the earlier entry.
					final FormReportBean benBean = new FormReportBean(id, "" + meanAmount);
					mappAgregatedMethods.getUuidFormVal().put(id, benBean);

				}
			}
		} catch (final Exception e) {
			logger.warn(e.toString());
		}

		try {
			final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			final Document processDoc = docBuilder
					.parse(folderPackage + PROCESSES_ILCD + referenceToResultingProcessUUID + ".xml");
			final String baseName = processDoc.getElementsByTagName("baseName").item(0).getTextContent().trim();
			mappAgregatedMethods.setNameProcess(baseName);
			final NodeList listOfLoca = (NodeList) xpath.evaluate("//LCIAResult", processDoc,
					XPathConstants.NODESET);
			for (int y = 0; y < listOfLoca.getLength(); y++) {
				final Node node = listOfLoca.item(y);
				if (node.getNodeType() == Node.ELEMENT_NODE) {

					final Element elem = (Element) node;

					final String id = ((Element) elem.getElementsByTagName("referenceToLCIAMethodDataSet").item(0))
							.getAttribute("refObjectId").trim();
					final String meanAmount = ((Element) elem.getElementsByTagName("meanAmount").item(0))
							.getTextContent();
					// Merges by method id: an existing entry gets this process's meanAmount as its
					// type, while a method absent from the aggregated dataset gets a new entry
					// with an empty second constructor argument, so only its type is filled.
					if (mappAgregatedMethods.getUuidFormVal().containsKey(id)) {
						final FormReportBean benBean = mappAgregatedMethods.getUuidFormVal().get(id);
						benBean.setType("" + meanAmount);

					} else {
						final FormReportBean benBean = new FormReportBean(id, "");
						benBean.setType("" + meanAmount);
						mappAgregatedMethods.getUuidFormVal().put(id, benBean);
					}

				}
			}
		} catch (final Exception e) {
			logger.warn(e.toString());
		}
		// A length above 1 means a reference process UUID was found; the empty string left by an
		// unmatched processInstance skips both this block and the recalculation.
		if (referenceToREFUUID.length() > 1) {
			try {
				final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				final Document processDoc = docBuilder
						.parse(folderPackage + PROCESSES_ILCD + referenceToREFUUID + ".xml");
				// A missing baseName throws before the name is replaced, so the instance's short
				// description remains as the reference name.
				final String baseName = processDoc.getElementsByTagName("baseName").item(0).getTextContent().trim();
				// On success the reference process's base name replaces the instance's short
				// description.
				mappAgregatedMethods.setNameREFProcess(baseName);
				final NodeList listOfLoca = (NodeList) xpath.evaluate("//LCIAResult", processDoc,
						XPathConstants.NODESET);
				for (int y = 0; y < listOfLoca.getLength(); y++) {
					final Node node = listOfLoca.item(y);
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						final Element elem = (Element) node;

						final String id = ((Element) elem.getElementsByTagName("referenceToLCIAMethodDataSet").item(0))
								.getAttribute("refObjectId").trim();
						final String meanAmount = ((Element) elem.getElementsByTagName("meanAmount").item(0))
								.getTextContent();
						// Same merge as for the resulting process, but the value lands in
						// referenceToReference, which feeds the "Provided ref_to_reference" sheet.
						if (mappAgregatedMethods.getUuidFormVal().containsKey(id)) {
							final FormReportBean benBean = mappAgregatedMethods.getUuidFormVal()
									.get(id);
							benBean.setReferenceToReference("" + meanAmount);

						} else {
							final FormReportBean benBean = new FormReportBean(id, "");
							benBean.setReferenceToReference("" + meanAmount);
							mappAgregatedMethods.getUuidFormVal().put(id, benBean);
						}

					}
				}

				// The recalculation runs only here, so it is skipped when there is no reference
				// process or reading it fails; the calculated values then stay empty for this
				// model.
				preparLciaResult(referenceToResultingProcessUUID, uuidbase, mappAgregatedMethods);

				return mappAgregatedMethods;
			} catch (final Exception e) {
				logger.warn(e.toString());
			}
		}
		return mappAgregatedMethods;
	}

	/**
	 * Prepar lcia result.
	 *
	 * @param referenceToResultingProcessUUID the reference to resulting process
	 *                                        UUID
	 * @param uuidbase                        the uuidbase
	 * @param mappAgregatedMethods            the mapp agregated methods
	 */
	private void preparLciaResult(final String referenceToResultingProcessUUID, final String uuidbase,
			final BeanCheckAgregated mappAgregatedMethods) {

		// Recomputes LCIA results for the resulting process from its exchanges and the method
		// factors, through the same uploadMapProcess and loadMethod steps the first pass uses, and
		// stores each total as calculatedResult.
		final HashMap<String, ProcessBean> valProcessMap = new HashMap<String, ProcessBean>();
		final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");

		try {
			final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			final Document processDoc = docBuilder
					.parse(folderPackage + PROCESSES_ILCD + referenceToResultingProcessUUID + ".xml");
			processDoc.getDocumentElement().normalize();
			// Exceptions other than XPath errors from uploadMapProcess reach the catch below and
			// leave every calculated value of this model empty.
			uploadMapProcess(valProcessMap, processDoc);

			final HashMap<String, MethodBean> valmeth = new HashMap<String, MethodBean>();

			loadMethod(valProcessMap, valmeth);
			final Iterator<?> it = valmeth.entrySet().iterator();
			while (it.hasNext()) {
				final Map.Entry me = (Map.Entry) it.next();
				final MethodBean meBean = valmeth.get(me.getKey());
				final String uuid = meBean.getUuid();
				final String meanAmountString = meBean.getWeighted();
				// The lookup uses the UUID read from the method file, not the configuration key;
				// methods with no entry in uuidFormVal are dropped rather than added.
				final FormReportBean benBean = mappAgregatedMethods.getUuidFormVal().get(uuid);
				if (benBean != null) {
					benBean.setCalculatedResult("" + meanAmountString);
				}

			}
		} catch (final Exception e) {
			logger.warn(e.toString());
		}

	}

	/**
	 * Update lcia result in aggregated.
	 *
	 * @param referenceToResultingProcessUUID the reference to resulting process
	 *                                        UUID
	 */
	private void updateLciaResultInAggregated(final String referenceToResultingProcessUUID) {

		// The parameter holds a full file path, not a UUID. The file's exchanges are summed per
		// flow and location, loadMethod turns them into one total per configured method, and the
		// totals replace the file's LCIA results.
		final HashMap<String, ProcessBean> valProcessMap = new HashMap<String, ProcessBean>();
		final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");

		try {
			final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			final Document processDoc = docBuilder
					.parse(referenceToResultingProcessUUID);
			processDoc.getDocumentElement().normalize();
			uploadMapProcess(valProcessMap, processDoc);

			final HashMap<String, MethodBean> valmeth = new HashMap<String, MethodBean>();

			loadMethod(valProcessMap, valmeth);
			
			// Only the first LCIAResults element is removed; rebuilding the block from scratch
			// keeps repeated runs from stacking old results next to new ones.
			final Element  remEl = (Element) processDoc.getElementsByTagName("LCIAResults").item(0);
			if(remEl!=null) {
				Node parent=remEl.getParentNode();
				parent.removeChild(remEl);
				parent.normalize();
			}
			final Element LCIAResults = processDoc.createElement("LCIAResults");

			// One LCIAResult per configured method, in HashMap order; fBean is present for each
			// key because loadMethod filled valmeth from the keys of the same map.
			final Iterator<?> it = valmeth.entrySet().iterator();
			while (it.hasNext()) {
				final Map.Entry me = (Map.Entry) it.next();
				final MethodBean meBean = valmeth.get(me.getKey());
				final FormReportBean fBean = mappReferenceToSupportedImpactAssessmentMethods.get(me.getKey());

				final String uuid = meBean.getUuid();
				// The configuration bean's name getter supplies the version attribute and its
				// report1 the short description, while the meanAmount is the weighted total
				// computed by loadMethod.
				final String versionMethod = fBean.getName();

				final Element LCIAResult = processDoc.createElement("LCIAResult");
				LCIAResults.appendChild(LCIAResult);
				final Element referenceToLCIAMethodDataSet = processDoc.createElement("referenceToLCIAMethodDataSet");
				final Attr attrRefObjectId = processDoc.createAttribute("refObjectId");
				attrRefObjectId.setValue(uuid);
				referenceToLCIAMethodDataSet.setAttributeNode(attrRefObjectId);
				final Attr attrVersion = processDoc.createAttribute("version");
				attrVersion.setValue(versionMethod);
				referenceToLCIAMethodDataSet.setAttributeNode(attrVersion);
				final Attr attrType = processDoc.createAttribute("type");
				attrType.setValue("LCIA method data set");
				referenceToLCIAMethodDataSet.setAttributeNode(attrType);
				final Attr attrUri = processDoc.createAttribute("uri");
				// The uri points at the method dataset relative to the file's own folder, using
				// the UUID read from the method file.
				attrUri.setValue("../lciamethods/" + uuid + ".xml");
				referenceToLCIAMethodDataSet.setAttributeNode(attrUri);

				final Element shortDescription = processDoc.createElement("common:shortDescription");

				shortDescription.setTextContent(fBean.getReport1());
				shortDescription.appendChild(processDoc.createTextNode(""));
				final Attr attrshortDescription = processDoc.createAttribute("xml:lang");
				attrshortDescription.setValue("en");
				shortDescription.setAttributeNode(attrshortDescription);

				referenceToLCIAMethodDataSet.appendChild(shortDescription);

				LCIAResult.appendChild(referenceToLCIAMethodDataSet);

				final Element meanAmount = processDoc.createElement("meanAmount");
				meanAmount.setTextContent(meBean.getWeighted());
				LCIAResult.appendChild(meanAmount);

			}
			// The new block goes right after the first exchanges element; when that is the last
			// child, insertBefore with a null sibling appends at the end. A document without
			// exchanges throws here, is logged, and is not saved.
			final Element elem = (Element) processDoc.getElementsByTagName("exchanges").item(0);
			
			elem.getParentNode().insertBefore(LCIAResults, elem.getNextSibling());
			// Overwrites the same file that was parsed.
			saveNewXml(processDoc, referenceToResultingProcessUUID);
		} catch (final Exception e) {
			logger.warn(e.toString());
		}

	}

	/**
	 * Write excel file fro.
	 *
	 * @param mappAgregatedMethods the mapp agregated methods
	 * @throws ParserConfigurationException the parser configuration exception
	 * @throws SAXException                 the SAX exception
	 * @throws IOException                  Signals that an I/O exception has
	 *                                      occurred.
	 */
	private void writeExcelFileFro(final HashMap<String, BeanCheckAgregated> mappAgregatedMethods)
			throws ParserConfigurationException, SAXException, IOException {
		// Builds five sheets that share row numbering: row 0 holds headers, and each model takes
		// row rowInt on four sheets and rows 4*(rowInt-1)+1 to 4*(rowInt-1)+4 on the weighted
		// summary. Models appear in HashMap iteration order, not in file order.
		final XSSFWorkbook xSSFWorkbook = new XSSFWorkbook();
		// styleStintic is set on each numeric cell the row writers fill; empty cells keep the
		// default style.
		final CellStyle style = getStyle(xSSFWorkbook);
		final CellStyle styleStintic = getStyleStintific(xSSFWorkbook);

		final XSSFSheet CalculatedreftoResulting = xSSFWorkbook.createSheet("Calculated ref_to_resulting");
		final XSSFSheet reftoRef = xSSFWorkbook.createSheet("Provided ref_to_reference");

		final XSSFSheet reftoresulting = xSSFWorkbook.createSheet("Provider ref_to _resulting");
		final XSSFSheet CalculatedLed = xSSFWorkbook.createSheet("Calculated LED aggregated");
		final XSSFSheet weighted = xSSFWorkbook.createSheet("Summary weighted - Pt");
		createHed(style, reftoresulting);
		createHed(style, CalculatedLed);

		createHed(style, CalculatedreftoResulting);

		createHed(style, reftoRef);
		createHedWeighted(style, weighted);

		// Starts at 1 because row 0 of each sheet is taken by the header.
		int rowInt = 1;
		final Iterator<?> it = mappAgregatedMethods.entrySet().iterator();
		while (it.hasNext()) {
			final Map.Entry me = (Map.Entry) it.next();
			final BeanCheckAgregated benForm = mappAgregatedMethods.get(me.getKey());

			creatRowDefault(reftoresulting, rowInt, benForm, styleStintic);
			creatRowCalculated(CalculatedLed, rowInt, benForm, styleStintic);
			creatRowRefToRef(reftoRef, rowInt, benForm, styleStintic);
			creatRowCalculatedreftoResulting(CalculatedreftoResulting, rowInt, benForm, styleStintic);
			creatRowWeighted(weighted, rowInt, benForm, styleStintic);

			rowInt++;
		}

		// Written as AGREGATED_check.xlsx in the result folder, under the folderPackage field.
		createExcelFile(folderPackage + RESULT + "AGREGATED_check.xlsx", xSSFWorkbook);
	}

	/**
	 * Creat row weighted.
	 *
	 * @param weighted    the weighted
	 * @param rowInt      the row int
	 * @param benFormA    the ben form A
	 * @param styleStintic the style stintic
	 */
	private void creatRowWeighted(final XSSFSheet weighted, final int rowInt, final BeanCheckAgregated benFormA,
			final CellStyle styleStintic) {
		// Four rows per model: rowInt 1 uses rows 1 to 4, rowInt 2 rows 5 to 8. Rows 1 and 2 carry
		// the resulting process's UUID and name, rows 3 and 4 the reference process's; column 4
		// labels the value type.
		final int valRow = 4 * (rowInt - 1);

		final XSSFRow xSSFRow = weighted.createRow(valRow + 1);
		final Iterator<?> it = mappReferenceToSupportedImpactAssessmentMethods.entrySet().iterator();
		xSSFRow.createCell(0).setCellValue(benFormA.getUuidModel());
		xSSFRow.createCell(1).setCellValue(benFormA.getNameModel());
		xSSFRow.createCell(2).setCellValue(benFormA.getUuidProcess());
		xSSFRow.createCell(3).setCellValue(benFormA.getNameProcess());
		xSSFRow.createCell(4).setCellValue("Ref to resulting");

		final XSSFRow xSSFRow1 = weighted.createRow(valRow + 2);
		xSSFRow1.createCell(0).setCellValue(benFormA.getUuidModel());
		xSSFRow1.createCell(1).setCellValue(benFormA.getNameModel());
		xSSFRow1.createCell(2).setCellValue(benFormA.getUuidProcess());
		xSSFRow1.createCell(3).setCellValue(benFormA.getNameProcess());
		xSSFRow1.createCell(4).setCellValue("Calculated LED aggregated");

		final XSSFRow xSSFRow2 = weighted.createRow(valRow + 3);
		xSSFRow2.createCell(0).setCellValue(benFormA.getUuidModel());
		xSSFRow2.createCell(1).setCellValue(benFormA.getNameModel());
		xSSFRow2.createCell(2).setCellValue(benFormA.getUuidREFProcess());
		xSSFRow2.createCell(3).setCellValue(benFormA.getNameREFProcess());
		xSSFRow2.createCell(4).setCellValue("Ref to reference");

		final XSSFRow xSSFRow3 = weighted.createRow(valRow + 4);
		xSSFRow3.createCell(0).setCellValue(benFormA.getUuidModel());
		xSSFRow3.createCell(1).setCellValue(benFormA.getNameModel());
		xSSFRow3.createCell(2).setCellValue(benFormA.getUuidREFProcess());
		xSSFRow3.createCell(3).setCellValue(benFormA.getNameREFProcess());
		xSSFRow3.createCell(4).setCellValue("Calculated ref to resulting");

		while (it.hasNext()) {
			final Map.Entry me = (Map.Entry) it.next();
			final FormReportBean benForm = mappReferenceToSupportedImpactAssessmentMethods.get(me.getKey());

			// Method columns start at 4 + the method's number, matching createHedWeighted, and
			// each row gets a cell for every configured method even when the model has no value
			// for it.
			final int val = Integer.parseInt(benForm.getReport2());
			final Cell bCell = xSSFRow.createCell(4 + val);
			final Cell aCell1 = xSSFRow1.createCell(4 + val);
			final Cell aCell2 = xSSFRow2.createCell(4 + val);
			final Cell aCell3 = xSSFRow3.createCell(4 + val);
			if (benFormA.getUuidFormVal().containsKey(me.getKey())) {
				final FormReportBean bean1 = benFormA.getUuidFormVal().get(me.getKey());
				if (!bean1.getType().isEmpty() && !bean1.getType().isBlank() && bean1.getType() != null) {
					// Each value is scaled as amount × globalVal ÷ weightedVal from the method
					// configuration; e.g. amount 2.0, globalVal 0.5, weightedVal 4 gives 0.25. A
					// weightedVal of 0 gives Infinity, or NaN for a zero amount, instead of an
					// error.
					final Double double1 = ((Double.parseDouble(bean1.getType()))
							* (Double.parseDouble(benForm.getGlobalVal())))
							/ Double.parseDouble(benForm.getWeightedVal());
					bCell.setCellStyle(styleStintic);
					bCell.setCellValue(double1);
				}
				// The second row takes the value read by getName, the same field the "Calculated
				// LED aggregated" sheet shows; the third and fourth take referenceToReference and
				// calculatedResult.
				if (!bean1.getName().isEmpty() && !bean1.getName().isBlank() && bean1.getName() != null) {
					final Double double2 = ((Double.parseDouble(bean1.getName()))
							* (Double.parseDouble(benForm.getGlobalVal())))
							/ Double.parseDouble(benForm.getWeightedVal());
					aCell1.setCellStyle(styleStintic);
					aCell1.setCellValue(double2);
				}
				if (!bean1.getReferenceToReference().isEmpty() && !bean1.getReferenceToReference().isBlank()
						&& bean1.getReferenceToReference() != null) {

					final Double double3 = ((Double.parseDouble(bean1.getReferenceToReference()))
							* (Double.parseDouble(benForm.getGlobalVal())))
							/ Double.parseDouble(benForm.getWeightedVal());
					aCell2.setCellStyle(styleStintic);
					aCell2.setCellValue(double3);
				}
				if (!bean1.getCalculatedResult().isEmpty() && !bean1.getCalculatedResult().isBlank()
						&& bean1.getCalculatedResult() != null) {
					final Double double4 = ((Double.parseDouble(bean1.getCalculatedResult()))
							* (Double.parseDouble(benForm.getGlobalVal())))
							/ Double.parseDouble(benForm.getWeightedVal());
					aCell3.setCellStyle(styleStintic);
					aCell3.setCellValue(double4);
				}

			}
		}
	}

	/**
	 * Creat row calculatedref to resulting.
	 *
	 * @param calculatedreftoResulting the calculatedref to resulting
	 * @param i                        the i
	 * @param benFormA                 the ben form A
	 * @param styleStintic             the style stintic
	 */
	private void creatRowCalculatedreftoResulting(final XSSFSheet calculatedreftoResulting, final int i,
			final BeanCheckAgregated benFormA, final CellStyle styleStintic) {
		// Writes each method's recalculated result at column 3 + the method's number, e.g. method
		// 1 at column 4; values failing checkIsNumber leave the cell blank.
		final XSSFRow xSSFRow = calculatedreftoResulting.createRow(i);
		final Iterator<?> it = mappReferenceToSupportedImpactAssessmentMethods.entrySet().iterator();
		xSSFRow.createCell(0).setCellValue(benFormA.getUuidModel());
		xSSFRow.createCell(1).setCellValue(benFormA.getNameModel());
		xSSFRow.createCell(2).setCellValue(benFormA.getUuidProcess());
		xSSFRow.createCell(3).setCellValue(benFormA.getNameProcess());

		while (it.hasNext()) {
			final Map.Entry me = (Map.Entry) it.next();
			final FormReportBean benForm = mappReferenceToSupportedImpactAssessmentMethods.get(me.getKey());

			final int val = Integer.parseInt(benForm.getReport2());
			final Cell aCell = xSSFRow.createCell(3 + val);
			if (benFormA.getUuidFormVal().containsKey(me.getKey())) {
				final FormReportBean bean1 = benFormA.getUuidFormVal().get(me.getKey());
				if (checkIsNumber(bean1.getCalculatedResult())) {
					aCell.setCellStyle(styleStintic);
					aCell.setCellValue(Double.parseDouble(bean1.getCalculatedResult()));
				}
			}

		}
	}

	/**
	 * Creat row ref to ref.
	 *
	 * @param reftoRef     the reftoRef
	 * @param i            the i
	 * @param benFormA     the ben form A
	 * @param styleStintic the style stintic
	 */
	private void creatRowRefToRef(final XSSFSheet reftoRef, final int i, final BeanCheckAgregated benFormA,
			final CellStyle styleStintic) {
		// Shows the reference process's UUID and name, and per method the value read from the
		// reference process's own LCIAResult.
		final XSSFRow xSSFRow = reftoRef.createRow(i);
		final Iterator<?> it = mappReferenceToSupportedImpactAssessmentMethods.entrySet().iterator();
		xSSFRow.createCell(0).setCellValue(benFormA.getUuidModel());
		xSSFRow.createCell(1).setCellValue(benFormA.getNameModel());
		xSSFRow.createCell(2).setCellValue(benFormA.getUuidREFProcess());
		xSSFRow.createCell(3).setCellValue(benFormA.getNameREFProcess());

		while (it.hasNext()) {
			final Map.Entry me = (Map.Entry) it.next();
			final FormReportBean benForm = mappReferenceToSupportedImpactAssessmentMethods.get(me.getKey());

			final int val = Integer.parseInt(benForm.getReport2());
			final Cell aCell = xSSFRow.createCell(3 + val);
			if (benFormA.getUuidFormVal().containsKey(me.getKey())) {
				final FormReportBean bean1 = benFormA.getUuidFormVal().get(me.getKey());
				if (checkIsNumber(bean1.getReferenceToReference())) {
					aCell.setCellStyle(styleStintic);
					aCell.setCellValue(Double.parseDouble(bean1.getReferenceToReference()));
				}
			}

		}
	}

	/**
	 * Creat row calculated.
	 *
	 * @param calculated   the calculated
	 * @param i            the i
	 * @param benFormA     the ben form A
	 * @param styleStintic the style stintic
	 */
	private void creatRowCalculated(final XSSFSheet calculated, final int i, final BeanCheckAgregated benFormA,
			final CellStyle styleStintic) {
		// Same column layout as the other single-row sheets, but filled from the value read by
		// getName.
		final XSSFRow xSSFRow = calculated.createRow(i);
		final Iterator<?> it = mappReferenceToSupportedImpactAssessmentMethods.entrySet().iterator();
		xSSFRow.createCell(0).setCellValue(benFormA.getUuidModel());
		xSSFRow.createCell(1).setCellValue(benFormA.getNameModel());
		xSSFRow.createCell(2).setCellValue(benFormA.getUuidProcess());
		xSSFRow.createCell(3).setCellValue(benFormA.getNameProcess());
		while (it.hasNext()) {
			final Map.Entry me = (Map.Entry) it.next();
			final FormReportBean benForm = mappReferenceToSupportedImpactAssessmentMethods.get(me.getKey());

			final int val = Integer.parseInt(benForm.getReport2());
			final Cell aCell = xSSFRow.createCell(3 + val);
			if (benFormA.getUuidFormVal().containsKey(me.getKey())) {
				final FormReportBean bean1 = benFormA.getUuidFormVal().get(me.getKey());
				if (checkIsNumber(bean1.getName())) {
					aCell.setCellStyle(styleStintic);
					aCell.setCellValue(Double.parseDouble(bean1.getName()));
				}
			}

		}
	}

	/**
	 * Creat row default.
	 *
	 * @param Default the default
	 * @param i            the i
	 * @param benFormA     the ben form A
	 * @param styleStintic the style stintic
	 */
	private void creatRowDefault(final XSSFSheet Default, final int i, final BeanCheckAgregated benFormA,
			final CellStyle styleStintic) {
		// Shows the values read from the resulting process's own LCIAResult, stored as type by
		// prepareExcel.
		final XSSFRow xSSFRow = Default.createRow(i);
		final Iterator<?> it = mappReferenceToSupportedImpactAssessmentMethods.entrySet().iterator();
		xSSFRow.createCell(0).setCellValue(benFormA.getUuidModel());
		xSSFRow.createCell(1).setCellValue(benFormA.getNameModel());
		xSSFRow.createCell(2).setCellValue(benFormA.getUuidProcess());
		xSSFRow.createCell(3).setCellValue(benFormA.getNameProcess());
		while (it.hasNext()) {
			final Map.Entry me = (Map.Entry) it.next();
			final FormReportBean benForm = mappReferenceToSupportedImpactAssessmentMethods.get(me.getKey());

			final int val = Integer.parseInt(benForm.getReport2());
			final Cell bCell = xSSFRow.createCell(3 + val);
			if (benFormA.getUuidFormVal().containsKey(me.getKey())) {
				final FormReportBean bean1 = benFormA.getUuidFormVal().get(me.getKey());
				if (checkIsNumber(bean1.getType())) {
					bCell.setCellStyle(styleStintic);
					bCell.setCellValue(Double.parseDouble(bean1.getType()));
				}
			}

		}
	}

	/**
	 * Creates the hed.
	 *
	 * @param style1 the style 1
	 * @param info   the info
	 */
	private void createHed(final CellStyle style1, final XSSFSheet info) {
		// Columns 0 to 3 are fixed; each method's title (report1) goes at column 3 + its number,
		// so a method numbered 1 lands in column 4 right after them. The single-row writers use
		// the same offset, so headers and values line up.
		final XSSFRow xSSFRow = info.createRow(0);
		xSSFRow.createCell(0).setCellValue("UUID Model");
		xSSFRow.createCell(1).setCellValue("Name Model");
		xSSFRow.createCell(2).setCellValue("UUID processes");
		xSSFRow.createCell(3).setCellValue("Name processes");
		final Iterator<?> it = mappReferenceToSupportedImpactAssessmentMethods.entrySet().iterator();
		while (it.hasNext()) {
			final Map.Entry me = (Map.Entry) it.next();
			final FormReportBean benForm = mappReferenceToSupportedImpactAssessmentMethods.get(me.getKey());

			final int val = Integer.parseInt(benForm.getReport2());
			xSSFRow.createCell(val + 3).setCellValue(benForm.getReport1());

		}
	}

	/**
	 * Creat hed weighted.
	 *
	 * @param style1 the style 1
	 * @param info   the info
	 */
	private void createHedWeighted(final CellStyle style1, final XSSFSheet info) {
		// The extra Type column shifts method titles one place right, to 4 + the method's number,
		// matching creatRowWeighted.
		final XSSFRow xSSFRow = info.createRow(0);
		xSSFRow.createCell(0).setCellValue("UUID Model");
		xSSFRow.createCell(1).setCellValue("Name Model");
		xSSFRow.createCell(2).setCellValue("UUID processes");
		xSSFRow.createCell(3).setCellValue("Name processes");
		xSSFRow.createCell(4).setCellValue("Type");

		final Iterator<?> it = mappReferenceToSupportedImpactAssessmentMethods.entrySet().iterator();
		while (it.hasNext()) {
			final Map.Entry me = (Map.Entry) it.next();
			final FormReportBean benForm = mappReferenceToSupportedImpactAssessmentMethods.get(me.getKey());

			final int val = Integer.parseInt(benForm.getReport2());
			xSSFRow.createCell(val + 4).setCellValue(benForm.getReport1());

		}
	}

	/**
	 * Upload map process.
	 *
	 * @param valProcessMap the val process map
	 * @param processDoc    the process doc
	 * @throws ParserConfigurationException the parser configuration exception
	 */
	protected void uploadMapProcess(final HashMap<String, ProcessBean> valProcessMap, final Document processDoc)
			throws ParserConfigurationException {

		// Indexes every exchange by "flowId_location"; without a location element the key ends in
		// an underscore, e.g. "F_". loadMethod builds its factor keys the same way, so the formats
		// must stay identical.
		final XPathFactory xPathfactory = XPathFactory.newInstance();
		final XPath xpath = xPathfactory.newXPath();
		try {

			final NodeList listOfLoca = (NodeList) xpath.evaluate("//exchange", processDoc, XPathConstants.NODESET);
			for (int y = 0; y < listOfLoca.getLength(); y++) {
				final Node node = listOfLoca.item(y);
				if (node.getNodeType() == Node.ELEMENT_NODE) {

					final Element elem = (Element) node;
					final String id = ((Element) elem.getElementsByTagName("referenceToFlowDataSet").item(0))
							.getAttribute("refObjectId").trim();
					String exchangeDirection = "";
					if (elem.getElementsByTagName("exchangeDirection") != null
							&& (Element) elem.getElementsByTagName("exchangeDirection").item(0) != null) {
						exchangeDirection = ((Element) elem.getElementsByTagName("exchangeDirection").item(0))
								.getTextContent().trim();
					}
					String loca = "";
					if ((Element) elem.getElementsByTagName("location").item(0) != null) {
						loca = ((Element) elem.getElementsByTagName("location").item(0)).getTextContent().trim();
					}
					// Only XPath errors are caught here; a missing referenceToFlowDataSet,
					// shortDescription or meanAmount throws a runtime exception that reaches the
					// caller's catch.
					final String desc = ((Element) elem.getElementsByTagName("common:shortDescription").item(0))
							.getTextContent().trim();
					String meanAmount = ((Element) elem.getElementsByTagName("meanAmount").item(0)).getTextContent();
					// resultingAmount, when present, replaces meanAmount as the exchange amount.
					if (elem.getElementsByTagName("resultingAmount") != null
							&& (Element) elem.getElementsByTagName("resultingAmount").item(0) != null) {
						meanAmount = ((Element) elem.getElementsByTagName("resultingAmount").item(0)).getTextContent();
					}

					final ProcessBean val = new ProcessBean(id, desc, meanAmount, loca, exchangeDirection);
					// Repeated flow and location pairs are summed into the new bean, which then
					// replaces the old one: exchanges of flow F at DE with 1.5 and 2.5 leave one
					// entry of 4.0 with moreFlowsSum set. The exchange direction is stored but
					// plays no part in the sum.
					if (valProcessMap.containsKey(id + "_" + loca)) {
						val.setMoreFlowsSum(true);
						final ProcessBean valSec = valProcessMap.get(id + "_" + loca);

						final double menvalue = Double.parseDouble(val.getMeanValueVal())
								+ Double.parseDouble(valSec.getMeanValueVal());
						val.setMeanValueVal("" + menvalue);

					}
					valProcessMap.put(id + "_" + loca, val);
				}
			}
		} catch (final XPathExpressionException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Save new xml.
	 *
	 * @param doc      the doc
	 * @param fileName the file name
	 * @throws IOException          Signals that an I/O exception has occurred.
	 * @throws TransformerException the transformer exception
	 */
	private static void saveNewXml(final Document doc, final String fileName)
			throws IOException, TransformerException {

		// Serialises the document with indentation into the file, then reads it back as UTF-8 and
		// writes it out again as UTF-8.
		final TransformerFactory transformerFactory = TransformerFactory.newInstance();
		final Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source;
		StreamResult result;
		source = new DOMSource(doc);
		result = new StreamResult(new File(fileName));
		transformer.transform(source, result);
		final File filePath = new File(fileName);
		final FileInputStream inputS = new FileInputStream(filePath);
		// The whole content must be read before the output stream is opened, because opening a
		// FileOutputStream truncates the file.
		final String content = IOUtils.toString(inputS, StandardCharsets.UTF_8);
		final FileOutputStream outputS = new FileOutputStream(filePath);
		IOUtils.write(content, outputS, StandardCharsets.UTF_8);
		outputS.close();
		inputS.close();

	}

	/**
	 * Update.
	 */
	private void update() {

		// Reads lookLciMethodInformation.config under folderPackageRef/other and registers each
		// configurationLCIAMethod whose dataset exists under ILCD/lciamethods. A missing config
		// file leaves the map unchanged; errors are printed, not thrown.
		final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		final DocumentBuilderFactory docBuilderFactory1 = DocumentBuilderFactory.newInstance();
		docBuilderFactory1.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		try {
			final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			final DocumentBuilder docBuilder1 = docBuilderFactory1.newDocumentBuilder();
			final File pathProcess = new File(folderPackageRef + "//other//lookLciMethodInformation.config");
			if (pathProcess.isFile()) {
				final Document processDoc = docBuilder.parse(pathProcess);
				final NodeList elemgeneralComment = processDoc.getElementsByTagName("configurationLCIAMethod");
				// Registered methods are numbered from 1 upward; a method whose file is missing is
				// printed and skipped without taking a number, so the spreadsheet columns stay
				// contiguous.
				int valMethID = 1;
				if (elemgeneralComment != null) {
					for (int t = 0; t < elemgeneralComment.getLength(); t++) {
						final Element e = (Element) elemgeneralComment.item(t);
						final String uuidString = e.getAttribute("uuid").trim();
						final String unitVal = e.getAttribute("unitVal");
						// unitVal, globalVal and weightedVal are kept as strings; globalVal and
						// weightedVal later scale the weighted summary sheet.
						final String globalVal = e.getAttribute("globalVal");
						final String weightedVal = e.getAttribute("weightedVal");
						final File filemeth = new File(folderPackageRef + "//ILCD//lciamethods//" + uuidString + ".xml");
						if (filemeth.isFile()) {
							final Document processMeth = docBuilder1.parse(filemeth);
							processMeth.getDocumentElement().normalize();
							String name = "";
							String version = "";
							// The first common:name and common:dataSetVersion are required:
							// item(0) of an empty list is null, so a method lacking either throws
							// into the outer catch and stops the remaining entries from being
							// registered.
							if (processMeth.getElementsByTagName("common:name") != null) {
								name = processMeth.getElementsByTagName("common:name").item(0).getTextContent().trim()
										.toLowerCase();
							}
							if (processMeth.getElementsByTagName("common:dataSetVersion") != null) {
								version = processMeth.getElementsByTagName("common:dataSetVersion").item(0)
										.getTextContent().trim().toLowerCase();
							}

							mappReferenceToSupportedImpactAssessmentMethods.put(e.getAttribute("uuid"),
									new FormReportBean(e.getAttribute("uuid"), version, name, "" + (valMethID++),
											unitVal, globalVal, weightedVal));
						} else {
							System.out.println("The method :: " + uuidString + " doesn't exist in the package");
						}
					}
				}

			}
		} catch (final Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Load method.
	 *
	 * @param valProcessMap the val process map
	 * @param valmeth       the valmeth
	 * @throws ParserConfigurationException         the parser configuration
	 *                                              exception
	 * @throws SAXException                         the SAX exception
	 * @throws IOException                          Signals that an I/O exception
	 *                                              has occurred.
	 * @throws XPathExpressionException the x path expression exception
	 */
	private void loadMethod(final HashMap<String, ProcessBean> valProcessMap, final HashMap<String, MethodBean> valmeth)
			throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {

		// For each configured method, parses its dataset and sums characterisation factor ×
		// exchange amount over factors whose "flowId_location" key matches an exchange. E.g.
		// factors 2 and 3 matched to amounts 4.0 and 1.0 give 2×4.0 + 3×1.0 = 11.0, stored as the
		// string "11.0".
		final Iterator<?> it = mappReferenceToSupportedImpactAssessmentMethods.entrySet().iterator();
		while (it.hasNext()) {
			final Map.Entry me = (Map.Entry) it.next();
			final String idMeth4 = (String) me.getKey();

			final FormReportBean idMeth = mappReferenceToSupportedImpactAssessmentMethods.get(me.getKey());

			final String stringMeth = folderPackageRef + "//ILCD//lciamethods//" + idMeth.getUuid() + ".xml";
			final DocumentBuilderFactory docBuilderFactory1 = DocumentBuilderFactory.newInstance();
			docBuilderFactory1.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");

			final DocumentBuilder docBuilder1 = docBuilderFactory1.newDocumentBuilder();
			final XPathFactory xPathfactory = XPathFactory.newInstance();
			final XPath xpath = xPathfactory.newXPath();
			// A missing or unreadable method file throws out of loadMethod, so the caller abandons
			// the whole dataset; updateLciaResultInAggregated then leaves its file unwritten.
			final Document methodDoc = docBuilder1.parse(stringMeth);
			methodDoc.getDocumentElement().normalize();
			final MethodBean beant = new MethodBean();
			// UUID, version and name come from the method file untrimmed; the UUID becomes the
			// refObjectId written into the aggregated dataset.
			beant.setUuid(methodDoc.getElementsByTagName("common:UUID").item(0).getTextContent());
			beant.setVersion(methodDoc.getElementsByTagName("common:dataSetVersion").item(0).getTextContent());
			beant.setShortDesc(methodDoc.getElementsByTagName("common:name").item(0).getTextContent());
			// Keyed by the configuration key so callers can fetch the matching configuration entry
			// for the same method.
			valmeth.put(idMeth4, beant);
			final NodeList listOf = (NodeList) xpath.evaluate("//factor", methodDoc, XPathConstants.NODESET);
			double valTotal = 0.00;
			for (int y = 0; y < listOf.getLength(); y++) {
				String locaMethod = "";
				final Node node = listOf.item(y);
				if (node.getNodeType() == Node.ELEMENT_NODE) {

					final Element elem = (Element) node;
					final String idMethod = ((Element) elem.getElementsByTagName("referenceToFlowDataSet").item(0))
							.getAttribute("refObjectId");
					final String meanValue = elem.getElementsByTagName("meanValue").item(0).getTextContent();
					// A factor without a location matches only exchanges that also have none,
					// since both keys then end in an underscore.
					if ((Element) elem.getElementsByTagName("location").item(0) != null) {
						locaMethod = ((Element) elem.getElementsByTagName("location").item(0)).getTextContent().trim();
					}
					final String codMethod = idMethod + "_" + locaMethod;
					if (valProcessMap.containsKey(codMethod)) {

						final ProcessBean matchedExchange = valProcessMap.get(codMethod);
						// Flags the exchange as matched; the same exchange can be matched again by
						// other methods, since nothing is removed from the map.
						matchedExchange.setFactor(true);

						final double valCF = Double.parseDouble(meanValue) * Double.parseDouble(matchedExchange.getMeanValueVal());

						valTotal += valCF;

					}

				}
			}
			// A method with no matching factor keeps the total 0.0, which is still written as a
			// result.
			beant.setWeighted("" + valTotal);

		}

	}

}
