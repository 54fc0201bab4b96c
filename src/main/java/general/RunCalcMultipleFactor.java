/*
 * For each lifecycle model XML file in a package folder, works out a multiplication factor for
 * every process instance so that the amounts passed along each link between processes balance,
 * then writes the model with those factors into a result folder. The reference process is seeded
 * from its scaling factor, or 1.0 if it has none, and factors spread outward from it. The amounts
 * used are the resulting amounts of exchanges, read from each process's own XML file by
 * getValueResultingAmount. All state is shared through the ModelBean maps, the calculatedFactor
 * and factoreMultiplicazioneSet flags on each ProcessInstanceBean, and the partial and
 * multiplicator factors on each OutputExchangeBean. For each model, calculReference must run
 * before calculFactor, and writeXmlFile runs last.
 */
package general;

import bean.IntputExchangeBean;
import bean.ModelBean;
import bean.OutputExchangeBean;
import bean.ProcessInstanceBean;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Folder paths, the result sub-folder, the Input and Output direction values, logger,
 * createResult, uploadMapProcess and processedMessage are not declared here, so they come from the
 * ProcesRunUtil hierarchy.
 */
public class RunCalcMultipleFactor extends ProcesRunUtil{

	/**
	 * Handles each model file on its own: parse, load its maps, seed the reference process,
	 * calculate the factors, then save. A failure in one file is logged and that file's name is
	 * added to the summary, and the next file is still processed.
	 */
	public void execute(String folderPackage,String folderOutputAgregatedProcess, boolean popup) 
			throws ParserConfigurationException {

		createResult();
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved while parsing
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

		// A model that fails is reported and the others are still calculated.
		String failed = "";
		try {
			// This path is built from the folderPackage parameter. If it is not a readable
			// directory, listFiles returns null, the length check throws, and the outer catch
			// records the folder path as failed.
			File pathModel = new File(folderPackage+ folderIlcdLifecyclemodels);
			File[] filesModels = pathModel.listFiles();

			for (int i = 0; i < filesModels.length; i++) {
				// Sub-directories are skipped.
				if (filesModels[i].isFile()) {
					try {
					Document processDoc = docBuilder.parse(filesModels[i]);
					processDoc.getDocumentElement().normalize();
					ModelBean model = new ModelBean();

					// The model maps must be filled before calculReference, because it and every
					// later step look processes up in them by dataSetInternalID.
					uploadMapProcess(model, processDoc);
					// Only the first referenceToReferenceProcess element is used.
					if (((Element) processDoc.getElementsByTagName("referenceToReferenceProcess").item(0)) != null) {
						String referenceToReferenceProcess = ((Element) processDoc
								.getElementsByTagName("referenceToReferenceProcess").item(0)).getTextContent();
						calculReference(referenceToReferenceProcess, model);

						calculFactor(model, filesModels[i]);
					}else {
						// With no reference, no factor is calculated, but the model is still
						// rewritten below with whatever the maps already hold.
						System.err.println("OOOOOOOOOOOO-ID reference missing");
					}
					writeXmlFile(filesModels[i],model);
					} catch (Exception e) {
						logger.error(filesModels[i] + ": " + e.toString());
						failed += filesModels[i].getName() + " ";
					}
				}
			}

		} catch (Exception e) {
		logger.error(e.toString());
		failed += folderPackage + folderIlcdLifecyclemodels + " ";
		}
		// The dialog lists the failed files and paths collected above. It is shown only when popup
		// is true, and it blocks until it is dismissed.
		if (popup) {
			JOptionPane.showMessageDialog(null, processedMessage(failed));
		}
		logger.warn("END");
	}

	/**
	 * Parses the source file again rather than reusing the DOM from execute. It then copies each
	 * instance's factoreMultiplicazione into the multiplicationFactor attribute of the matching
	 * processInstance element, and saves the result under the same file name.
	 */
	private void writeXmlFile(File file,ModelBean model) throws ParserConfigurationException, SAXException, IOException, TransformerException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved while parsing
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

		Document processDoc = docBuilder.parse(file);
		processDoc.getDocumentElement().normalize();

		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		try {
			NodeList listOfLoca = (NodeList) xpath.evaluate("//processInstance", processDoc, XPathConstants.NODESET);

			for (int y = 0; y < listOfLoca.getLength(); y++) {
				Node node = listOfLoca.item(y);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					String id = elem.getAttribute("dataSetInternalID").trim();

					// processInstances is checked before processIdRefInstances. An element whose
					// trimmed id is in neither map keeps its attribute as it was.
					if(model.processInstances.containsKey(id)) {
					
					elem.setAttribute("multiplicationFactor", model.getProcessInstances().get(id).factoreMultiplicazione);
					}
					else if(model.getProcessIdRefInstances().containsKey(id)) {
						
						elem.setAttribute("multiplicationFactor", model.getProcessIdRefInstances().get(id).factoreMultiplicazione);
					}
				}
			}
		} catch (XPathExpressionException e) {
			// If the XPath query fails, the trace is printed and the document is still saved
			// without any new attributes.
			e.printStackTrace();
		}
		saveNewXml(processDoc,file.getName());
	}

	/**
	 * Serialises the DOM with indentation to folderPackage + RESULT + fileName, using the
	 * inherited folderPackage field. It then reads the file back and rewrites it as UTF-8.
	 */
	private static void saveNewXml(Document doc,String fileName) throws IOException, TransformerException {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source = new DOMSource(doc);

		StreamResult result = new StreamResult(new File(folderPackage +RESULT+fileName));
		transformer.transform(source, result);
		File filePath = new File(folderPackage +RESULT+fileName);
		// The whole content is read into memory before the FileOutputStream is opened. Opening
		// that stream truncates the file, so reversing these steps would write back an empty
		// string.
		FileInputStream inputS = new FileInputStream(filePath);
		String content = IOUtils.toString(inputS, StandardCharsets.UTF_8);
		FileOutputStream outputS = new FileOutputStream(filePath);
		IOUtils.write(content, outputS, StandardCharsets.UTF_8);
		outputS.close();
		inputS.close();
	}

	/**
	 * Runs calcPartialFactor once, then repeats one link-level pass (calcoloPrimoMethodo) and one
	 * single-process step (secondoCalcolo).
	 */
	private void calculFactor(ModelBean model, File filesModels) throws ParserConfigurationException, SAXException, IOException, TransformerException {

		// The number of process instances limits how many rounds that yield no progress are
		// allowed.
		int f=model.getProcessInstances().size();

		calcPartialFactor(model);
		int t= 0;
		boolean test= true;
		while(test) {
			calcoloPrimoMethodo(model);
			test= secondoCalcolo(model);
			if(!test) {
				// t counts every round that made no progress and is never reset. For example, with
				// f = 3, such a round is retried while t is 0 to 4, so the sixth round with no
				// progress ends the loop. Each true result marks one process as calculated that
				// was not before.
				if(t++<f+2) {
					test=true;
				}
			}
		}
	}

	/**
	 * Calculates at most one process factor per call and reports whether it did. The balance rule
	 * is tried first, from every calculated process in the processall map. Only if that finds
	 * nothing is the scaling-factor fallback tried, from the processInstances map.
	 */
	private boolean secondoCalcolo(ModelBean model) throws ParserConfigurationException {
		model.setProcessall();
		Iterator<?> itProcess = model.getProcessall().entrySet().iterator();
		while (itProcess.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> me = (Map.Entry<String, String>) itProcess.next();
			ProcessInstanceBean proces = model.getProcessall().get(me.getKey());
			if(proces.calculatedFactor) {

				if(checkSecondoCalcoloProcess(proces,model)) {
					return true;
				}
			}
		}

		Iterator<?> itProcess1 = model.getProcessInstances().entrySet().iterator();
		while (itProcess1.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> me = (Map.Entry<String, String>) itProcess1.next();
			ProcessInstanceBean proces = model.getProcessInstances().get(me.getKey());
			if(proces.calculatedFactor) {

				if(checkSecondoCalcoloSFProcess(proces,model)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Fallback for a calculated process b. The first downstream process that is uncalculated and
	 * has a non-blank scalingFactor takes that scaling factor as its multiplication factor, and
	 * the method returns true. Downstream processes with no scaling factor are skipped.
	 */
	private boolean checkSecondoCalcoloSFProcess(ProcessInstanceBean b,ModelBean model) throws ParserConfigurationException {

		Iterator<OutputExchangeBean> iter = b.outputExchange.iterator();
		while (iter.hasNext()) {
			OutputExchangeBean form = iter.next();
			ProcessInstanceBean processDown = model.getProcess(form.getIdDownProccess());
			if (!processDown.calculatedFactor) {
				if (processDown.scalingFactor != null && processDown.scalingFactor.length() > 0) {

					processDown.setCalculatedFactor(true);
					processDown.setFactoreMultiplicazione(processDown.scalingFactor);
					System.err.println(processDown.getDataSetInternalID() + processDown.getFactoreMultiplicazione());
					processDown.setFactoreMultiplicazioneSet(true);
					return true;
				}
			}

		}

		return false;

	}

	/**
	 * Balances the first output of b whose downstream process is still uncalculated. Every path
	 * inside that branch returns, so later outputs wait for another call. It returns false when a
	 * needed neighbour factor is not known yet.
	 */
	private boolean checkSecondoCalcoloProcess(ProcessInstanceBean b,ModelBean model) throws ParserConfigurationException {
		double downFactor=0;
		Iterator<OutputExchangeBean> iter = b.outputExchange.iterator();
		while (iter.hasNext()) {
			OutputExchangeBean form = iter.next();
			ProcessInstanceBean processDown = model.getProcess(form.getIdDownProccess());

			if(!processDown.calculatedFactor) {

				String val2= getValueResultingAmount(form.getProcessUUID(),form.getFlowUUID(),Output);
				String valdue2= getValueResultingAmount(processDown.getReferenceToProcessID(),form.flowDownUUID,Input);
				double a12 =Double.parseDouble(val2) ;
				double a22 =Double.parseDouble(valdue2) ;
				double bb2=Double.parseDouble(b.getFactoreMultiplicazione());
				// Runs of the downstream process that b's output can feed. For example, if b
				// outputs 2 per run, the downstream takes 4 per run, and b's factor is 3, then 2 /
				// 4 * 3 = 1.5.
				downFactor= (a12/a22)*(bb2); 


				// Other consumers of the same output flow of b take part of it. Their consumption
				// is turned into runs of this downstream process and subtracted. For example, if b
				// produces 10 at factor 1 and this consumer takes 2 per run, the start is 5; a
				// sibling that takes 4 per run at factor 1 subtracts 4 / 2 * 1 = 2, giving 3.
				Iterator<OutputExchangeBean> iter2 = b.outputExchange.iterator();
				while (iter2.hasNext()) {
					OutputExchangeBean form2 = iter2.next();
					if(!form2.getIdDownProccess().equalsIgnoreCase(form.getIdDownProccess())) {
						if(form2.flowUUID.equalsIgnoreCase(form.flowUUID)){
							ProcessInstanceBean processDown2 = model.getProcess(form2.getIdDownProccess());
							// A sibling with no factor yet means the share cannot be fixed, so the
							// method waits.
							if(!processDown2.calculatedFactor) {
								return false;
							}
							String valdue= getValueResultingAmount(processDown2.getReferenceToProcessID(),form2.flowDownUUID,Input);
							String valduee= getValueResultingAmount(processDown.getReferenceToProcessID(),form.flowDownUUID,Input);
							double a1 =Double.parseDouble(valdue) ;
							double a2 =Double.parseDouble(valduee) ;
							double bb=Double.parseDouble(processDown2.getFactoreMultiplicazione());
							downFactor=downFactor -(a1/a2)*(bb); 
						}
					}

				}
				// The method also waits while another supplier of the same input flow of
				// processDown is uncalculated.
				if (checkIfProcessHaveForSameFlowCalculatedMF(processDown,  model, b, form)) {
					return false;
				}
				// For each other supplier of this input flow, its supply is converted into runs of
				// processDown as factor * its amount / processDown's amount, and is added to
				// downFactor. That supplier's other consumers of the same flow are first
				// subtracted from it. Every supplier and consumer involved must already have a
				// factor.
				Iterator<?> itInputs = processDown.inputExchange.entrySet().iterator();
				while (itInputs.hasNext()) {

					@SuppressWarnings("unchecked")
					Map.Entry<String, String> meProcessDown = (Map.Entry<String, String>) itInputs.next();
					IntputExchangeBean formInput = processDown.inputExchange.get(meProcessDown.getKey());
					if (formInput.flowUUID.equalsIgnoreCase(form.flowDownUUID)) {
						if (!formInput.getIdUpProccess().equalsIgnoreCase(b.dataSetInternalID)) {

							ProcessInstanceBean processDownInput = model.getProcessInstances()
									.get(formInput.getIdUpProccess());
							if (processDownInput.isFactoreMultiplicazioneSet()) {
								double dd2 = Double.parseDouble(processDownInput.getFactoreMultiplicazione());
								String valdueAA = getValueResultingAmount(formInput.getProcessUUID(),
										formInput.flowUUID, Input);
								// Looked up with the Input direction. If the supplier has no input
								// exchange of that flow, getValueResultingAmount falls back to the
								// last exchange of the flow in any direction.
								String valdueeAA = getValueResultingAmount(formInput.getProcessUpUUID(),
										formInput.flowUpUUID, Input);
								double dda = Double.parseDouble(valdueAA);
								double ddb = Double.parseDouble(valdueeAA);
								double supplierShare = (dd2 *ddb) / dda;
								Iterator<OutputExchangeBean> iterOutput = processDownInput.outputExchange.iterator();
								while(iterOutput.hasNext()) {
									OutputExchangeBean formOutputCheck =iterOutput.next();
									if(formOutputCheck.flowUUID.equalsIgnoreCase(formInput.flowUpUUID)) {
										if(!formOutputCheck.getIdDownProccess().equalsIgnoreCase(processDown.dataSetInternalID)) {

											ProcessInstanceBean processVecinInput = model.getProcessInstances()
													.get(formOutputCheck.getIdDownProccess());
											if(processVecinInput.isFactoreMultiplicazioneSet()) {
												String valdueeTT= getValueResultingAmount(processVecinInput.getReferenceToProcessID(),
														formOutputCheck.flowDownUUID, Input);
												double ddTT= Double.parseDouble(valdueeTT);
												double factoreM= Double.parseDouble(processVecinInput.getFactoreMultiplicazione());
												double valT =    (ddTT/dda)*(factoreM);
												supplierShare=supplierShare-valT;
											}
											else {
												return false;
											}
										}
									}
								}
								downFactor = downFactor +supplierShare;
							} else {
								return false;
							}

						}
					}
				}

				// The factor is stored as the decimal string of the double. setProcessForAll
				// copies the result to the model's combined view.
				processDown.setCalculatedFactor(true);
				processDown.setFactoreMultiplicazione("" + downFactor);
				processDown.setFactoreMultiplicazioneSet(true);
				model.setProcessForAll(processDown);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when processDown takes the same input flow from a supplier other than b that
	 * has not been calculated yet. Callers use a true result to put off balancing.
	 */
	private boolean checkIfProcessHaveForSameFlowCalculatedMF(ProcessInstanceBean processDown, ModelBean model,
			ProcessInstanceBean b, OutputExchangeBean form) {
		boolean test=false;
		Iterator<?> itInputs = processDown.inputExchange.entrySet().iterator();
		while (itInputs.hasNext()) {

			@SuppressWarnings("unchecked")
			Map.Entry<String, String> meProcessDown = (Map.Entry<String, String>) itInputs.next();
			IntputExchangeBean formInput = processDown.inputExchange.get(meProcessDown.getKey());
			if (formInput.flowUUID.equalsIgnoreCase(form.flowDownUUID)) {
				if (!formInput.getIdUpProccess().equalsIgnoreCase(b.dataSetInternalID)) {
					if(!model.getProcess(formInput.idUpProccess).getCalculatedFactor()) {
						test=true;
					}
				}
			}
		}
		return test;
	}

	/**
	 * Calculates link factors (multiplicatorFactor on an OutputExchangeBean) from downstream
	 * processes whose factor is already set, then process factors from fully calculated flows. It
	 * repeats while either step makes progress.
	 */
	private void calcoloPrimoMethodo(ModelBean model) throws ParserConfigurationException {


		// giraalvuoto is true when the last pass changed something. After a pass with no change,
		// one checkSameUUID attempt is made. If that also fails, valRet stays false and the loop
		// ends.
		boolean giraalvuoto = true;
		boolean valRet=true;
		while (valRet) {
			valRet=false;
			Iterator<?> itProcess = model.getProcessInstances().entrySet().iterator();

			if (giraalvuoto) {
				giraalvuoto = false;
				while (itProcess.hasNext()) {

					@SuppressWarnings("unchecked")
					Map.Entry<String, String> me = (Map.Entry<String, String>) itProcess.next();
					ProcessInstanceBean proces = model.getProcessInstances().get(me.getKey());
					Iterator<OutputExchangeBean> iter = proces.outputExchange.iterator();
					boolean valCheck=true;
					while (iter.hasNext()) {
						OutputExchangeBean form = iter.next();

						if (!form.isCalculateFactor()) {
							ProcessInstanceBean processDown = model.getProcess(form.getIdDownProccess());
							if (processDown.isFactoreMultiplicazioneSet()) {

								boolean valtestupdate = true;
								double ret = 0;

								double rett = Double.parseDouble(form.getPartialMultiplicatorFactor());
								double dd = Double.parseDouble(processDown.getFactoreMultiplicazione());

								// Upstream runs needed for this link: downstream factor *
								// (downstream input / upstream output). For example, a factor of 2
								// with a partial of 0.5 gives 1.
								ret = dd * rett;

								Iterator<?> itInputs = processDown.inputExchange.entrySet().iterator();
								while (itInputs.hasNext()) {

									@SuppressWarnings("unchecked")
									Map.Entry<String, String> meProcessDown = (Map.Entry<String, String>) itInputs.next();
									IntputExchangeBean formInput = processDown.inputExchange.get(meProcessDown.getKey());
									if (formInput.flowUUID.equalsIgnoreCase(form.flowDownUUID)) {
										if (!formInput.getIdUpProccess().equalsIgnoreCase(proces.dataSetInternalID)) {

											ProcessInstanceBean processDownInput = model.getProcessInstances()
													.get(formInput.getIdUpProccess());
											if (processDownInput.isFactoreMultiplicazioneSet()) {
												double dd2 = Double.parseDouble(processDownInput.getFactoreMultiplicazione());
												// ret is reassigned, not accumulated, for each other
												// supplier of the same flow. The other supplier's
												// factor is taken from the downstream factor before
												// scaling.
												ret = (dd - dd2) * rett;
											} else {
												valtestupdate = false;
											}
										}
									}
								}

								if (valtestupdate) {
									form.setMultiplicatorFactor("" + ret);
									form.setCalculateFactor(true);
									giraalvuoto = true;
								}
							}
							// Any output still uncalculated forces another pass, even if it could
							// not be calculated this time.
							valRet= true;
							valCheck=false;

						}

					}

				}


				// checkUUIDDiversi runs on every pass with progress. Its success also counts as
				// progress.
				if (checkUUIDDiversi(model)) {
					valRet = true;
					giraalvuoto = true;
				}

			} else {

				// Reached only after a pass with no progress.
				if (checkSameUUID(model)) {
					valRet = true;
					giraalvuoto = true;
				}
			}

		}
	}

	/**
	 * Tries the scaling-factor route on uncalculated processes in map order, and stops at the
	 * first one that succeeds.
	 */
	private boolean checkSameUUID(ModelBean model) throws ParserConfigurationException {

		Iterator<?> itProcess = model.getProcessInstances().entrySet().iterator();
		while (itProcess.hasNext()) {

			@SuppressWarnings("unchecked")
			Map.Entry<String, String> me = (Map.Entry<String, String>) itProcess.next();
			ProcessInstanceBean proces = model.getProcessInstances().get(me.getKey());
			if (!proces.calculatedFactor) {
				if(checkSameUUID(model,proces)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Applies when an upstream supplier of proces already has a calculated link to some other
	 * consumer of the same flow, and proces has a non-blank scalingFactor. proces then gets that
	 * scaling factor times the reference process's scaling factor, and factors are pushed downward
	 * from it with calculaDown.
	 */
	private boolean checkSameUUID(ModelBean model, ProcessInstanceBean proces) throws ParserConfigurationException {
		Iterator<?> it2 = proces.inputExchange.entrySet().iterator();
		while (it2.hasNext()) {

			@SuppressWarnings("unchecked")
			Map.Entry<String, String> mee = (Map.Entry<String, String>) it2.next();
			IntputExchangeBean mInputProcess = proces.inputExchange.get(mee.getKey());
			ProcessInstanceBean procesup = model.processInstances.get(mInputProcess.idUpProccess);

			Iterator<OutputExchangeBean> iter = procesup.outputExchange.iterator();
			while (iter.hasNext()) {
				OutputExchangeBean formUP = iter.next();
				if (!formUP.idDownProccess.equalsIgnoreCase(proces.dataSetInternalID)) {
					if (formUP.flowUUID.equalsIgnoreCase(mInputProcess.flowUpUUID)) {
						if(formUP.isCalculateFactor()) {
							double d=0;
							double d2 =0;
							double re =0;

							if(proces.getScalingFactor()!=null && proces.getScalingFactor().length()>0) {
								
								d=  Double.parseDouble(proces.getScalingFactor());
								ProcessInstanceBean refProcess = model.processIdRefInstances.get(model.getReferenceToReferenceProcess());
								d2	= Double.parseDouble(refProcess.getScalingFactor());
								// For example, a scaling factor of 2 with a reference scaling
								// factor of 1.0 gives 2.0.
								re=d*d2;
								proces.setFactoreMultiplicazione(re+"");

								proces.setCalculatedFactor(true);
								proces.setFactoreMultiplicazioneSet(true);					

								HashMap<String, String> parameters = new HashMap<>();
								parameters.put(proces.dataSetInternalID, proces.dataSetInternalID);
								// Rounds repeat only while every calculaDown call in the round
								// returns true. The first round in which any call returns false
								// ends the loop.
								boolean test=true;
								while(test) {
									test=true;
									// calculaDown adds and removes ids, so the round runs over a copy
									Iterator<?> itParameters = new HashMap<String, String>(parameters).entrySet().iterator();
									while (itParameters.hasNext()) {
										@SuppressWarnings("unchecked")
										Map.Entry<String, String> processuuid = (Map.Entry<String, String>) itParameters.next();
										String uuid = parameters.get(processuuid.getKey());
										if (!calculaDown(model, uuid, parameters)) {
											test=false;
										}
									}	
								}

								// A final sweep from proces itself, repeated until calculaDown
								// reports no change.
								while(calculaDown(model, proces.dataSetInternalID, parameters)) {

								}
								return true;
							}

						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * For each direct downstream process of the given id that is still uncalculated, sums the
	 * contribution of every supplier: supplier output / downstream input * supplier factor. It
	 * sets the sum only when all suppliers are calculated. The parameters map tracks ids still
	 * being pushed from. The method returns true when a downstream process was calculated here, or
	 * was already calculated and dropped from parameters.
	 */
	private boolean calculaDown(ModelBean model, String dataSetInternalID, HashMap<String, String> parameters) throws ParserConfigurationException {

		boolean ret= false;
		ProcessInstanceBean b = model.processInstances.get(dataSetInternalID);
		b.outputExchange.iterator();
		Iterator<OutputExchangeBean> iter2 = b.outputExchange.iterator();
		while (iter2.hasNext()) {
			OutputExchangeBean form = iter2.next();
			ProcessInstanceBean processDown = model.processInstances.get(form.idDownProccess);

			if (!processDown.calculatedFactor) {

				// An uncalculated downstream process is added to parameters, so it is tried again
				// as a source in the next round.
				parameters.put(form.idDownProccess, form.idDownProccess);

				Iterator<?> it2 = processDown.inputExchange.entrySet().iterator();
				boolean check=true;
				double set=0;

				while (it2.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<String, String> mee = (Map.Entry<String, String>) it2.next();
					IntputExchangeBean m = processDown.inputExchange.get(mee.getKey());

					ProcessInstanceBean processUP = model.processInstances.get(m.getIdUpProccess());
					
					if(!processUP.calculatedFactor) {
						
						check=false;
					}
					String valdue= getValueResultingAmount(m.processUUID, m.flowUUID,Input);

					double a1 =Double.parseDouble(valdue) ;

					String valdueUP= getValueResultingAmount(m.processUpUUID, m.flowUpUUID,Output);

					double aUP =Double.parseDouble(valdueUP) ;
					double nn = Double.parseDouble(processUP.factoreMultiplicazione);
					// For example, if the downstream takes 4 per run, supplier A outputs 2 at
					// factor 3 (giving 1.5) and supplier B outputs 1 at factor 2 (giving 0.5),
					// then the set is 2.0.
					aUP/=a1;
					aUP*=nn ;


					set=aUP+set;
				}
				if(check) {
					ret=true;
					processDown.setCalculatedFactor(true);
					processDown.setFactoreMultiplicazione(set+"");
					System.err.println(processDown.getDataSetInternalID()+"/"+processDown.getFactoreMultiplicazione());
					processDown.setFactoreMultiplicazioneSet(true);
					if (parameters.containsKey(processDown.dataSetInternalID)) {
						parameters.remove(processDown.dataSetInternalID);
					}
				}
			} else {

				// A downstream process that is already calculated is removed from the work set,
				// and this counts as progress.
				if (parameters.containsKey(form.idDownProccess)) {
					parameters.remove(form.idDownProccess);
					ret = true;
				}

			}
		}
		return ret;
	}

	/**
	 * Unlike checkSameUUID, this visits every uncalculated process and returns true if any of them
	 * got a factor.
	 */
	private boolean checkUUIDDiversi(ModelBean model) throws ParserConfigurationException {

		boolean ret = false;
		Iterator<?> itProcess = model.getProcessInstances().entrySet().iterator();
		while (itProcess.hasNext()) {

			@SuppressWarnings("unchecked")
			Map.Entry<String, String> me = (Map.Entry<String, String>) itProcess.next();
			ProcessInstanceBean proces = model.getProcessInstances().get(me.getKey());
			if (!proces.calculatedFactor) {
				if (checkUUIDDiversiInProcess(proces, model)) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Gives proces a factor once every output link of one of its flows has a link factor. It picks
	 * the first such flow in HashMap order, which is not fixed. The result is the sum of partial
	 * factor * downstream factor over that flow's outputs, minus the other suppliers' share.
	 */
	private boolean checkUUIDDiversiInProcess(ProcessInstanceBean proces, ModelBean model)
			throws ParserConfigurationException {
		boolean ret = false;
		
		Iterator<OutputExchangeBean> iter = proces.outputExchange.iterator();
		HashMap<String, String> testEtUuid = new HashMap<>();
		while (iter.hasNext()) {
			OutputExchangeBean form = iter.next();
			if (form.isCalculateFactor()) {
				testEtUuid.put(form.getFlowUUID(), form.getFlowUUID());
			}
		}

		Iterator<OutputExchangeBean> iter2 = proces.outputExchange.iterator();
		while (iter2.hasNext()) {
			OutputExchangeBean form = iter2.next();

			// A flow that still has an uncalculated output is dropped, so only fully calculated
			// flows remain.
			if (!form.isCalculateFactor()) {
				if (testEtUuid.containsKey(form.getFlowUUID())) {
					testEtUuid.remove(form.getFlowUUID());
				}
			}
		}

		if (!testEtUuid.isEmpty()) {
			Map.Entry<String, String> entry = testEtUuid.entrySet().iterator().next();
			String uuidDaCompare = entry.getValue();
			double set =0;
			double partialFactor =0;
			Iterator<OutputExchangeBean> iter3 = proces.outputExchange.iterator();
			boolean test=true;
			boolean valtestupdate = true;

			while (iter3.hasNext()) {
				OutputExchangeBean form = iter3.next();

				if (form.getFlowUUID().equalsIgnoreCase(uuidDaCompare)) {
					test=false;
					partialFactor = Double.parseDouble(form.getPartialMultiplicatorFactor());
					ProcessInstanceBean processDown = model.getProcess(form.idDownProccess);

					if (processDown.isFactoreMultiplicazioneSet()) {
						double dd = Double.parseDouble(processDown.getFactoreMultiplicazione());
						// For example, two consumers with partials of 0.5 and 0.25 and factors of
						// 2 and 4 give 0.5 * 2 + 0.25 * 4 = 2.
						set =set + (partialFactor *dd);
						Iterator<?> itProcessDow = processDown.inputExchange.entrySet().iterator();
						while (itProcessDow.hasNext()) {

							@SuppressWarnings("unchecked")
							Map.Entry<String, String> meProcessDown = (Map.Entry<String, String>) itProcessDow.next();
							IntputExchangeBean formInput = processDown.inputExchange.get(meProcessDown.getKey());
							if (formInput.flowUUID.equalsIgnoreCase(form.flowDownUUID)) {
								if (!formInput.getIdUpProccess().equalsIgnoreCase(proces.dataSetInternalID)) {

									ProcessInstanceBean processDownInput =model.getProcess(formInput.getIdUpProccess());
									if (processDownInput.isFactoreMultiplicazioneSet()) {

										double dd2 = Double.parseDouble(processDownInput.getFactoreMultiplicazione());
										String valdueUP=	getValueResultingAmount(formInput.processUpUUID,formInput.flowUpUUID,Output);
										double aUP = Double.parseDouble(valdueUP);
										String valdueDW=	getValueResultingAmount(form.processUUID,form.flowUUID,Output);
										double aDW = Double.parseDouble(valdueDW);
										// Each other supplier's output is converted into runs of
										// proces: its factor * its output / proces's output of the
										// flow.
										set =   set-((dd2*aUP)/aDW);
									}
									else {

										valtestupdate = false;
									}
								}
							}

						}
					}
				}
			}
			// A missing factor on another supplier leaves proces unchanged and returns false.
			if (valtestupdate) {
				ret = true;
			} else {
				return false;
			}
			if(test) {
				if(proces.scalingFactor!=null && proces.scalingFactor.trim().length()>0) {
					set = Double.parseDouble(proces.scalingFactor);
					proces.setFactoreMultiplicazione(set+"");
					proces.setFactoreMultiplicazioneSet(true);
					proces.setCalculatedFactor(true);
				}

			}	else if (Double.isNaN(set)) {
				if(proces.scalingFactor!=null && proces.scalingFactor.trim().length()>0) {
					set = Double.parseDouble(proces.scalingFactor);
					proces.setFactoreMultiplicazione(set+"");
					proces.setFactoreMultiplicazioneSet(true);
					proces.setCalculatedFactor(true);
				}
				else {
					return false;
				}
			}
			else {
				proces.setFactoreMultiplicazione(set+"");
				proces.setFactoreMultiplicazioneSet(true);
				proces.setCalculatedFactor(true);

			}
		}
		return ret;
	}

	/**
	 * For every link, stores the partial factor: downstream input per run / upstream output per
	 * run. For example, a downstream input of 10 and an upstream output of 5 give 2. Links into a
	 * process in processIdRefInstances also get their final link factor at once, from that
	 * process's factor.
	 */
	private void calcPartialFactor(ModelBean model) throws ParserConfigurationException {
		Iterator<?> itProcess = model.getProcessInstances().entrySet().iterator();
		while (itProcess.hasNext()) {

			@SuppressWarnings("unchecked")
			Map.Entry<String, String> me = (Map.Entry<String, String>) itProcess.next();
			ProcessInstanceBean proces = model.getProcessInstances().get(me.getKey());
			Iterator<OutputExchangeBean> iter = proces.outputExchange.iterator();
			double ret=0;
			while (iter.hasNext()) {
				OutputExchangeBean form = iter.next();
				// A downstream id that is missing from processInstances makes the next lookup
				// throw. execute then logs the whole model as failed.
				ProcessInstanceBean processDown = model.getProcessInstances().get(form.getIdDownProccess());
				String processuuuid = form.getProcessUUID();
				String flowuuuid = form.getFlowUUID();
				String val= getValueResultingAmount(processuuuid, flowuuuid,Output);
				String valdue= getValueResultingAmount(processDown.getReferenceToProcessID(),form.flowDownUUID,Input);

				double a1 =Double.parseDouble(val) ;
				double a2 =Double.parseDouble(valdue) ;
				double bb =0;
				ret =  a2/ a1;
				form.setPartialMultiplicatorFactor(ret+"");

				boolean verifica = false;
				if (model.getProcessIdRefInstances().containsKey(form.getIdDownProccess())) {
					ProcessInstanceBean processD = model.getProcessInstances().get(form.getIdDownProccess());
					double dd = Double.parseDouble(processD.getFactoreMultiplicazione());

					Iterator<?> itprocessD = processD.inputExchange.entrySet().iterator();
					while (itprocessD.hasNext()) {

						@SuppressWarnings("unchecked")
						Map.Entry<String, String> meprocessD = (Map.Entry<String, String>) itprocessD.next();
						IntputExchangeBean formInput = processD.inputExchange.get(meprocessD.getKey());
						if (formInput.getFlowUUID().equalsIgnoreCase(form.flowDownUUID)) {
							// valraport values of the reference process's inputs of this flow are
							// summed and taken off its input amount. For example, with an input of
							// 10, valraport values summing to 4, an output of 5 and a factor of 2,
							// the result is (10 - 4) / 5 * 2 = 2.4.
							bb += Double.parseDouble(formInput.getValraport());
							verifica = true;
						}
					}

					if (verifica) {
						a2 = a2 - bb;
						ret = a2 / a1;

					}
					ret =  dd * ret;

					form.setMultiplicatorFactor(ret + "");
					form.setCalculateFactor(true);
				}
			}
		}
	}

	/**
	 * Seeds the reference process: it is marked as calculated and set, and it is registered in
	 * processIdRefInstances so that calcPartialFactor and writeXmlFile can find it.
	 */
	private void calculReference(String referenceToReferenceProcess, ModelBean model)
			throws ParserConfigurationException {

		ProcessInstanceBean b = model.processInstances.get(referenceToReferenceProcess);
		if (b.getScalingFactor() != null && b.getScalingFactor().trim().length() > 0) {
			b.setFactoreMultiplicazione(b.getScalingFactor());
		} else {
			b.setFactoreMultiplicazione("1.0");
			// The reference scaling factor is also set to 1.0, because checkSameUUID parses it,
			// and a null or empty string would make Double.parseDouble throw.
			b.setScalingFactor("1.0");
		}
		b.setFactoreMultiplicazioneSet(true);
		model.getProcessIdRefInstances().put(referenceToReferenceProcess, b);
		b.setCalculatedFactor(true);
		b.setCalculatedFactor(true);
		model.getProcessIdRefInstances().put(b.getDataSetInternalID(), b);

	}

	/**
	 * Returns, as text, the resultingAmount of the exchange in folderPackage + PROCESESS_PAR +
	 * processuuuid + ".xml" whose flow refObjectId matches, ignoring case. An exchange that also
	 * matches the direction is preferred; otherwise any exchange of that flow is used. If none is
	 * found or the file is missing, "0.0" is returned. The file is parsed again on every call.
	 */
	private String getValueResultingAmount(String processuuuid, String flowuuuid, String inputOutput) throws ParserConfigurationException {
		String resultingAmount = "0.0";
		String resultingAmount2 = "0.0";
		boolean checkRest= false;
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved while parsing
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		boolean checkit = true;
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		try {
			File process = new File(folderPackage + PROCESESS_PAR + processuuuid + ".xml");

			if (process.isFile()) {

				Document processDoc = docBuilder.parse(process);
				processDoc.getDocumentElement().normalize();
				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
				NodeList listOfLoca = (NodeList) xpath.evaluate("//exchange", processDoc, XPathConstants.NODESET);

				for (int y = 0; y < listOfLoca.getLength(); y++) {
					Node node = listOfLoca.item(y);

					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elem = (Element) node;

						String id = ((Element) elem.getElementsByTagName("referenceToFlowDataSet").item(0))
								.getAttribute("refObjectId").trim();
						String exchangeDirection = ((Element) elem.getElementsByTagName("exchangeDirection").item(0))
								.getTextContent().trim();

						// Later matching exchanges overwrite earlier ones, so the last match in
						// document order wins.
						if(id.equalsIgnoreCase(flowuuuid) && exchangeDirection.equalsIgnoreCase(inputOutput)) {
							
							resultingAmount = ((Element) elem.getElementsByTagName("resultingAmount").item(0)).getTextContent();
							checkit = false;
							checkRest = true;
						}
						if(id.equalsIgnoreCase(flowuuuid)) {
							resultingAmount2 = ((Element) elem.getElementsByTagName("resultingAmount").item(0)).getTextContent();
							checkRest= true;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.toString());
		}
		if(!checkRest) {
		logger.error("Don't exist " +flowuuuid+ " IN " + processuuuid +".xml");
		}
		// checkit stays true when no exchange matched the direction. The any-direction value, or
		// "0.0", is returned instead.
		if(checkit) {
			return resultingAmount2;
		}
		
		return resultingAmount;
	}
}
