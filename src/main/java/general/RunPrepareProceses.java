/*
 * Prepares parameterised copies of process datasets from the lifecycle model files in a package
 * folder. execute parses each model, and prepareProcess reads the parameter values that each
 * processInstance sets. When a process instance has parameter values, prepareProcessDetail loads
 * the referenced process file and resolves its variableParameter formulas against those values. It
 * then writes the resulting mean values and exchange amounts and saves the result under a
 * model-specific name. When a process instance has no parameter values, prepareProcessDetailSave
 * re-serialises the process unchanged under that name. Names are matched in lower case throughout.
 */
package general;

import bean.ParameterBean;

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
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.mariuszgromada.math.mxparser.Expression;
import org.mvel2.MVEL;
import org.mvel2.compiler.ExecutableStatement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RunPrepareProceses extends ProcesRunUtil
{
	public static Logger logger = Logger.getLogger(RunPrepareProceses.class);

	/**
	 * Processes every plain file in folderPackage + folderIlcdLifecyclemodels and collects the
	 * names of failures in a space-separated string. If popup is true, that string is passed to
	 * processedMessage and shown in a dialog. A ParserConfigurationException from the parser setup
	 * is thrown to the caller rather than being recorded as a failure.
	 */
	public void execute(String folderPackage, boolean popup) throws ParserConfigurationException
	{

		createResult();

		// External general and parameter entities are not resolved, and an external DTD is not
		// loaded. setFeature throws ParserConfigurationException if the parser does not support
		// one of these features.
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		String failed = "";
		try
		{

			// If the folder does not exist, listFiles returns null and the loop throws; the outer
			// catch then records the whole folder path as failed.
			File pathModel = new File(folderPackage + folderIlcdLifecyclemodels);
			File[] filesModels = pathModel.listFiles();

			// A model that fails is reported and the remaining model files are still prepared.
			for (int i = 0; i < filesModels.length; i++)
			{
				if (filesModels[i].isFile())
				{
					try
					{

					logger.warn("ProcessesRun MODEL start prepare:" + filesModels[i]);

					// The same DocumentBuilder is reused for each file in turn, since the files
					// are parsed one after another.
					Document processDoc = docBuilder.parse(filesModels[i]);

					processDoc.getDocumentElement().normalize();

					prepareProcess(processDoc);
					}
					catch (Exception e)
					{
						logger.error(filesModels[i] + ": " + e.toString());
						failed += filesModels[i].getName() + " ";
					}

				}
			}
		}
		catch (Exception e)
		{
			logger.error("ProcessesRun" + e.toString());
			// Reached only when the folder itself cannot be listed, because failures inside a
			// single file are caught per file above.
			failed += folderPackage + folderIlcdLifecyclemodels + " ";
		}

		if (popup)
		{
			JOptionPane.showMessageDialog(null, processedMessage(failed));
		}
		logger.warn("END");
	}

	/**
	 * Reads the model's own UUID and then handles each processInstance element, so one model can
	 * produce several output files. Only XPath errors are caught here; a missing UUID or
	 * referenceToProcess element makes item(0) null and throws, and execute then records the whole
	 * model file as failed.
	 */
	protected void prepareProcess(Document processDoc) throws ParserConfigurationException
	{

		// The first common:UUID element anywhere in the model is taken as the model identifier and
		// becomes the prefix of every output name.
		String uuidbase = processDoc.getElementsByTagName("common:UUID").item(0).getTextContent().trim();

		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		XPathExpression expr;

		try
		{
			expr = xpath.compile("//processInstance");
			NodeList listOfLoca = (NodeList) expr.evaluate(processDoc, XPathConstants.NODESET);

			for (int y = 0; y < listOfLoca.getLength(); y++)
			{
				Node node = listOfLoca.item(y);

				if (node.getNodeType() == Node.ELEMENT_NODE)
				{

					Element elem = (Element) node;

					String processUUID;

					// Only the first referenceToProcess element under the instance is used; its
					// refObjectId names the process file to load, as refObjectId + ".xml".
					processUUID = ((Element) elem.getElementsByTagName("referenceToProcess").item(0)).getAttribute("refObjectId").trim();

					String id = elem.getAttribute("dataSetInternalID").trim();

					HashMap<String, String> parametersProcesses = new HashMap<String, String>();

					// getElementsByTagName searches all descendants, so parameter elements at any
					// depth below the instance are collected.
					NodeList parameters = elem.getElementsByTagName("parameter");

					for (int t = 0; t < parameters.getLength(); t++)
					{

						Node nodet = parameters.item(t);

						if (nodet.getNodeType() == Node.ELEMENT_NODE)
						{
							Element elemt = (Element) nodet;

							// Keys are trimmed and lower-cased so that they match the lower-cased
							// variableParameter names later; if a name repeats, the last value
							// wins.
							String nameparam = elemt.getAttribute("name").trim().toLowerCase();
							String nameparamval = elemt.getTextContent().trim();

							parametersProcesses.put(nameparam, nameparamval);
						}
					}

					if (!parametersProcesses.isEmpty())
					{
						// Output name example: model UUID "M", instance id "3" and process "P"
						// give the input "P.xml" and the output "M_3_P.xml". Including the
						// instance id keeps two instances of the same process apart.
						prepareProcessDetail(parametersProcesses, processUUID + ".xml", uuidbase + "_" + id + "_" + processUUID + ".xml");
					}
					else
					{
						prepareProcessDetailSave(parametersProcesses, processUUID + ".xml", uuidbase + "_" + id + "_" + processUUID + ".xml");
					}
				}
			}

		}
		catch (XPathExpressionException e)
		{
			logger.error("ProcessesRun-prepareProcess" + e);
		}
	}

	/**
	 * Resolves the process's variableParameter values in repeated passes. Values given by the
	 * model are fixed first, then formulas are evaluated with MVEL or, failing that, mXparser. The
	 * resolved means are written back into the document, and each exchange linked to a variable
	 * gets resultingAmount = meanAmount × that variable's mean. Any parse or evaluation exception
	 * that escapes is logged, and no file is saved.
	 */
	private void prepareProcessDetail(HashMap<String, String> parametersProcesses, String process, String fileName)
	{
		Document processDoc;
		try
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			try
			{
				// The source path is built from Util.folderPackage and Util.PROCESSES_ILCD, while
				// the save at the end uses the inherited folderPackage field.
				File pathModel = new File(Util.folderPackage + Util.PROCESSES_ILCD + process);
				System.out.println(process);

				processDoc = docBuilder.parse(pathModel);

				processDoc.getDocumentElement().normalize();

				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
				XPathExpression expr;

				expr = xpath.compile("//variableParameter");

				NodeList listOfLoca = (NodeList) expr.evaluate(processDoc, XPathConstants.NODESET);
				// parameterBean holds every parameter by lower-case name and shrinks as parameters
				// are resolved. parameterCloseBean collects the resolved ones, and vars maps names
				// to Double values for formula evaluation.
				HashMap<String, ParameterBean> parameterBean = new HashMap<String, ParameterBean>();
				HashMap<String, ParameterBean> parameterCloseBean = new HashMap<String, ParameterBean>();
				HashMap<String, Object> vars = new HashMap<String, Object>();

				for (int y = 0; y < listOfLoca.getLength(); y++)
				{
					Node node = listOfLoca.item(y);

					if (node.getNodeType() == Node.ELEMENT_NODE)
					{

						Element elem = (Element) node;

						ParameterBean bean1 = new ParameterBean();

						String name = elem.getAttribute("name").trim();
						String formula = "";
						// A parameter counts as already known (calculClose) when its formula is
						// empty or missing, or when the formula is itself a number such as "2.5".
						// In that case the meanValue element, not the formula text, is used as its
						// value.
						if ((((Element) elem.getElementsByTagName("formula").item(0)) != null) && ((((Element) elem.getElementsByTagName("formula").item(0)).getTextContent().trim().length() > 0)))
						{
							formula = (((Element) elem.getElementsByTagName("formula").item(0)).getTextContent());
							if (isDouble(formula))
							{
								bean1.setCalculClose(true);
							}
						}
						else
						{
							bean1.setCalculClose(true);
						}
						String meanValue = "";
						if (((Element) elem.getElementsByTagName("meanValue").item(0)) != null && ((Element) elem.getElementsByTagName("meanValue").item(0)).getTextContent().trim().length() > 0)
						{
							meanValue = (((Element) elem.getElementsByTagName("meanValue").item(0)).getTextContent());
						}
						String relativeStandardDeviation95In = "";
						if (((Element) elem.getElementsByTagName("relativeStandardDeviation95In").item(0)) != null && ((Element) elem.getElementsByTagName("relativeStandardDeviation95In").item(0)).getTextContent().trim().length() > 0)
						{
							relativeStandardDeviation95In = (((Element) elem.getElementsByTagName("relativeStandardDeviation95In").item(0)).getTextContent());
						}

						String minimumValue = "";

						if (((Element) elem.getElementsByTagName("minimumValue").item(0)) != null && ((Element) elem.getElementsByTagName("minimumValue").item(0)).getTextContent().trim().length() > 0)
						{
							minimumValue = (((Element) elem.getElementsByTagName("minimumValue").item(0)).getTextContent());
						}
						String maximumValue = "";

						if (((Element) elem.getElementsByTagName("maximumValue").item(0)) != null && ((Element) elem.getElementsByTagName("maximumValue").item(0)).getTextContent().trim().length() > 0)
						{
							maximumValue = (((Element) elem.getElementsByTagName("maximumValue").item(0)).getTextContent());
						}

						bean1.setName(name);
						bean1.setFormula(formula);
						bean1.setMeanValue(meanValue);
						bean1.setMaximumValue(maximumValue);
						bean1.setMinimumValue(minimumValue);
						bean1.setRelativeStandardDeviation95In(relativeStandardDeviation95In);

						// A value from the model overrides the file's meanValue and makes the
						// parameter known even if it has a formula.
						if (parametersProcesses.containsKey((name.toLowerCase())))
						{
							bean1.setMeanValue(parametersProcesses.get((name.toLowerCase())));
							bean1.setCalculClose(true);
						}
						if (bean1.getCalculClose())
						{
							parameterCloseBean.put((name.toLowerCase()), bean1);
							// A known parameter with an empty meanValue makes parseDouble throw
							// here, which aborts the whole process file through the catch below.
							vars.put((name.toLowerCase()), Double.parseDouble(bean1.meanValue));
						}

						parameterBean.put((name.toLowerCase()), bean1);

					}
				}

				// Model parameters that have no matching variableParameter are still added as
				// known values, so formulas can reference them; their keys are already
				// lower-cased.
				Iterator<?> it = parametersProcesses.entrySet().iterator();
				while (it.hasNext())
				{
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) it.next();
					if (!parameterBean.containsKey(entry.getKey()))
					{
						String val = parametersProcesses.get(entry.getKey());
						ParameterBean bean1 = new ParameterBean();

						bean1.setCalculClose(true);
						bean1.setName("" + entry.getKey());
						bean1.setMeanValue(val);

						parameterBean.put(bean1.getName(), bean1);
						vars.put((bean1.getName()).toLowerCase(), Double.parseDouble(bean1.meanValue));
					}
				}

				// Each pass can resolve parameters that depend on values resolved in an earlier
				// pass. For example, with a = "b*2" and b overridden to 3, a fails in MVEL if it
				// is visited before b. The pass still sets check because b was resolved, so a gets
				// 6 on the next pass.
				boolean check = true;

				// Keep evaluating formulas while at least one parameter got resolved in the last pass
				while (check)
				{
					check = false;

					Iterator<?> it2 = parameterBean.entrySet().iterator();
					while (it2.hasNext())
					{
						@SuppressWarnings("rawtypes")
						Map.Entry entry = (Map.Entry) it2.next();
						ParameterBean bean1 = parameterBean.get(entry.getKey());

						// Known parameters are moved out of parameterBean into the resolved maps;
						// removing them through the iterator is what lets later passes see only
						// open formulas.
						if (bean1.calculClose)
						{

							parameterCloseBean.put("" + entry.getKey(), bean1);
							parametersProcesses.put(bean1.getName(), bean1.getMeanValue());
							vars.put((bean1.getName()).toLowerCase(), Double.parseDouble(bean1.meanValue));

							check = true;
							it2.remove();
							continue;
						}

						try
						{
							// Formulas outside plain arithmetic skip MVEL entirely: the thrown
							// exception lands in the outer catch, which uses mXparser instead.
							if (!isArithmeticFormula(bean1.getFormula().toLowerCase().trim()))
							{
								throw new IllegalArgumentException("Unsupported formula: " + bean1.getFormula());
							}
							ExecutableStatement statement = (ExecutableStatement) MVEL.compileExpression(bean1.getFormula().toLowerCase().trim());
							try
							{
								// MVEL looks up identifiers in vars; an identifier not resolved
								// yet makes execution throw, and the bean stays open for a later
								// pass.
								Object result3 = MVEL.executeExpression(statement, vars);
								System.out.println(result3);
								bean1.setMeanValue("" + arrotonda(Double.parseDouble(result3.toString())));
								bean1.setCalculClose(true);
								parameterCloseBean.put("" + entry.getKey(), bean1);
								parametersProcesses.put(bean1.getName().toLowerCase(), bean1.getMeanValue());
								vars.put((bean1.getName()).toLowerCase(), Double.parseDouble(bean1.meanValue));
								check = true;
								it2.remove();

							}
							catch (Exception e)
							{
								System.out.println(bean1.getName() + "||" + bean1.getFormula().toLowerCase().trim() + "//" + e);
							}

						}
						catch (Exception e)
						{
							// mXparser fallback: each known variable name found in the lower-cased
							// formula is replaced with its numeric value through checkespresion,
							// and then the text is evaluated.
							String expressionStr = bean1.getFormula().toLowerCase();

							Iterator<?> itvars = vars.entrySet().iterator();
							while (itvars.hasNext())
							{
								@SuppressWarnings("rawtypes")
								Map.Entry ke = (Map.Entry) itvars.next();

								Double value = (Double) vars.get(ke.getKey());
								if (expressionStr.contains("" + ke.getKey()))
								{
									expressionStr = checkespresion(expressionStr, "" + ke.getKey(), "" + value);
								}
							}
							Expression expression = new Expression(expressionStr);
							// When the substituted text still fails mXparser's syntax check, the
							// parameter stays unresolved and is only printed.
							if (!expression.checkSyntax())
							{
								System.out.println("aaaa" + bean1.getName() + "||" + expression.calculate());
							}
							else
							{
								bean1.setMeanValue("" + expression.calculate());
								bean1.setCalculClose(true);
								parameterCloseBean.put("" + entry.getKey(), bean1);
								parametersProcesses.put(bean1.getName().toLowerCase(), bean1.getMeanValue());
								vars.put((bean1.getName()).toLowerCase(), Double.parseDouble(bean1.meanValue));
								check = true;
								it2.remove();
								System.out.println(bean1.getName() + "||" + expression.calculate());
							}
						}

					}

					// A second sweep tries the remaining open parameters again within the same
					// pass. Here an MVEL success marks the bean as resolved but leaves it in
					// parameterBean, while an mXparser success removes it.
					Iterator<?> it3 = parameterBean.entrySet().iterator();
					while (it3.hasNext())
					{
						@SuppressWarnings("rawtypes")
						Map.Entry entry = (Map.Entry) it3.next();
						ParameterBean bean1 = parameterBean.get(entry.getKey());

						try
						{
							if (!isArithmeticFormula(bean1.getFormula().toLowerCase().trim()))
							{
								throw new IllegalArgumentException("Unsupported formula: " + bean1.getFormula());
							}
							ExecutableStatement statement = (ExecutableStatement) MVEL.compileExpression(bean1.getFormula().toLowerCase().trim());
							try
							{
								Object result3 = MVEL.executeExpression(statement, vars);
								System.out.println(result3);
								bean1.setMeanValue("" + arrotonda(Double.parseDouble(result3.toString())));
								bean1.setCalculClose(true);
								parameterCloseBean.put("" + entry.getKey(), bean1);
								parametersProcesses.put(bean1.getName(), bean1.getMeanValue());
								vars.put((bean1.getName()).toLowerCase(), Double.parseDouble(bean1.meanValue));
								check = true;

							}
							catch (Exception e)
							{
								System.out.println(bean1.getName() + "||" + bean1.getFormula().toLowerCase().trim() + "//" + e);
							}

						}
						catch (Exception e)
						{
							String expressionStr = bean1.getFormula().toLowerCase();

							Iterator<?> itvars = vars.entrySet().iterator();
							while (itvars.hasNext())
							{
								@SuppressWarnings("rawtypes")
								Map.Entry ke = (Map.Entry) itvars.next();

								Double value = (Double) vars.get(ke.getKey());
								if (expressionStr.contains("" + ke.getKey()))
								{
									expressionStr = checkespresion(expressionStr, "" + ke.getKey(), "" + value);
								}
							}
							Expression expression = new Expression(expressionStr);
							if (!expression.checkSyntax())
							{
								System.out.println("aaaa" + expression.calculate());
							}
							else
							{
								bean1.setMeanValue("" + expression.calculate());
								bean1.setCalculClose(true);
								parameterCloseBean.put("" + entry.getKey(), bean1);
								parametersProcesses.put(bean1.getName().toLowerCase(), bean1.getMeanValue());
								vars.put((bean1.getName()).toLowerCase(), Double.parseDouble(bean1.meanValue));
								check = true;
								it3.remove();
								System.out.println(expression.calculate());
							}
						}

					}
				}

				// Reuses the compiled //variableParameter expression to visit the parameter
				// elements again and write each resolved mean into its meanValue element.
				NodeList listOfLoca2 = (NodeList) expr.evaluate(processDoc, XPathConstants.NODESET);

				for (int i = 0; i < listOfLoca2.getLength(); i++)
				{
					Node node = listOfLoca2.item(i);

					if (node.getNodeType() == Node.ELEMENT_NODE)
					{

						Element elem = (Element) node;

						String name = elem.getAttribute("name").trim().toLowerCase();
						if (parameterCloseBean.containsKey(name))
						{
							ParameterBean beannt = parameterCloseBean.get(name);
							((Element) elem.getElementsByTagName("meanValue").item(0)).setTextContent(beannt.getMeanValue());
						}

					}
				}

				// Only exchanges with a non-empty referenceToVariable are scaled. For example, a
				// meanAmount of 2 and a variable mean of 1.5 set resultingAmount to "3.0".
				NodeList listOfe = (NodeList) xpath.evaluate("//exchange", processDoc, XPathConstants.NODESET);
				for (int j = 0; j < listOfe.getLength(); j++)
				{
					Node node = listOfe.item(j);

					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element elem = (Element) node;

						if ((((Element) elem.getElementsByTagName("referenceToVariable").item(0)) != null) && ((((Element) elem.getElementsByTagName("referenceToVariable").item(0)).getTextContent().trim().length() > 0)))
						{
							String referenceToVariable = ((Element) elem.getElementsByTagName("referenceToVariable").item(0)).getTextContent().toLowerCase().trim();

							if (parameterCloseBean.containsKey(referenceToVariable))
							{

								ParameterBean beannt = parameterCloseBean.get(referenceToVariable);

								String resultingAmount = ((Element) elem.getElementsByTagName("meanAmount").item(0)).getTextContent();

								double product = Double.parseDouble(resultingAmount) * Double.parseDouble(beannt.getMeanValue());
								((Element) elem.getElementsByTagName("resultingAmount").item(0)).setTextContent("" + product);

							}
							else if (parameterBean.containsKey(referenceToVariable))
							{

								// The fallback takes a parameter that is still in parameterBean,
								// so its mean is whatever value it holds at that point, such as
								// the meanValue read from the file for one that was never
								// resolved.
								ParameterBean beannt = parameterBean.get(referenceToVariable);

								String resultingAmount = ((Element) elem.getElementsByTagName("meanAmount").item(0)).getTextContent();

								double product = Double.parseDouble(resultingAmount) * Double.parseDouble(beannt.getMeanValue());
								((Element) elem.getElementsByTagName("resultingAmount").item(0)).setTextContent("" + product);

							}
						}

					}
				}

				// The output goes to the inherited folderPackage + PROCESESS_PAR, under the
				// model-specific name built in prepareProcess.
				saveNewXml(processDoc, folderPackage + PROCESESS_PAR, fileName);

			}
			catch (Exception e)
			{

				logger.error(e.toString());
			}

		}
		catch (Exception e)
		{
			logger.error(e.toString());
		}

		logger.warn("END");
	}

	/**
	 * Copies the process file to the output folder without changing any values, by parsing it and
	 * writing it back through saveNewXml. parametersProcesses2 is not used. Errors while reading
	 * or writing are logged, not thrown.
	 */
	private void prepareProcessDetailSave(HashMap<String, String> parametersProcesses2, String process, String fileName) throws ParserConfigurationException
	{

		Document processDoc;
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

		try
		{

			File pathModel = new File(folderPackage + PROCESSES_ILCD + process);

			processDoc = docBuilder.parse(pathModel);

			processDoc.getDocumentElement().normalize();

			try
			{

				saveNewXml(processDoc, folderPackage + PROCESESS_PAR, fileName);

			}
			catch (Exception e)
			{

				logger.error(e.toString());
			}

		}
		catch (Exception e)
		{
			logger.error(e.toString());
		}

	}

	/**
	 * Accepts only characters allowed in plain arithmetic. A dot next to a letter or underscore is
	 * rejected, so "a*1.5" passes but "x.y" and "math.sqrt(a)" fail. A function call such as
	 * "sqrt(a)" and the power operator "^" (XOR in MVEL) are left to mXparser. An empty string
	 * passes.
	 */
	private static boolean isArithmeticFormula(String formula)
	{
		for (int i = 0; i < formula.length(); i++)
		{
			char c = formula.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || Character.isWhitespace(c))
			{
				continue;
			}
			if (c == '.')
			{
				if (i > 0 && (Character.isLetter(formula.charAt(i - 1)) || formula.charAt(i - 1) == '_'))
				{
					return false;
				}
				if (i + 1 < formula.length() && (Character.isLetter(formula.charAt(i + 1)) || formula.charAt(i + 1) == '_'))
				{
					return false;
				}
				continue;
			}
			// An opening parenthesis right after a letter, digit or underscore is a call such as
			// "sqrt(" or a form such as "2(", so it is refused here and sent to mXparser.
			if (c == '(' && i > 0 && (Character.isLetterOrDigit(formula.charAt(i - 1)) || formula.charAt(i - 1) == '_'))
			{
				return false;
			}
			// Any other symbol, such as a bracket, a quote or '$', makes the formula
			// non-arithmetic.
			if ("+-*/%(),<>=!?:&|".indexOf(c) < 0)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * True when s parses as a Java double, for example "2.5", " 3 " or "1e3". parseDouble trims
	 * surrounding whitespace first, so padded numbers also count.
	 */
	public boolean isDouble(String s)
	{
		try
		{
			Double.parseDouble(s);
		}
		catch (NumberFormatException e)
		{
			return false;
		}

		return true;

	}

	/**
	 * Writes the document with indentation to folder + fileName, overwriting any existing file,
	 * and then rewrites the file's text as UTF-8.
	 */
	private static void saveNewXml(Document doc, String folder, String fileName) throws IOException, TransformerException
	{
		javax.xml.transform.TransformerFactory transformerFactory = javax.xml.transform.TransformerFactory.newInstance();
		javax.xml.transform.Transformer transformer = transformerFactory.newTransformer();

		transformer.setOutputProperty(OutputKeys.INDENT, "yes");

		javax.xml.transform.dom.DOMSource source = new javax.xml.transform.dom.DOMSource(doc);
		// The folder already ends with a separator.
		javax.xml.transform.stream.StreamResult result = new javax.xml.transform.stream.StreamResult(new File(folder + fileName));

		transformer.transform(source, result);

		File filePath = new File(folder + fileName);

		logger.warn("Save Xml :" + folder + fileName);

		// The whole content is read into a string before the FileOutputStream is opened, because
		// opening that stream truncates the file.
		FileInputStream inputS = new FileInputStream(filePath);
		String content = IOUtils.toString(inputS, StandardCharsets.UTF_8);
		FileOutputStream outputS = new FileOutputStream(filePath);
		IOUtils.write(content, outputS, StandardCharsets.UTF_8);

		outputS.close();
		inputS.close();

	}

}
