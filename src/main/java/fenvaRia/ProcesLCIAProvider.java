/*
 * Builds a two-sheet workbook that compares the LCIA results each process dataset stores with the
 * characterized totals the LCI analysis wrote into that process's workbook. execute parses every
 * XML process in folderProcess into a BeanDiff. Its lciaProvider map is filled from the dataset's
 * LCIAResult elements, and its summary map from the Summary sheet of each workbook in
 * folderOutputProcess whose name ends with _<uuid>.xlsx. Both maps are keyed by lower-case method
 * name, and the sorted union of their keys fixes the method columns. createHeadProvider and
 * createRowProvider lay out the header and the three identifying columns that both sheets share.
 */
package fenvaRia;

import bean.BeanDiff;

import general.compare.processes.CompareProcessesRun;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Compares, per process dataset, the LCIA results stored by the data provider with the
 * characterized results of the LCI analysis workbook, and writes LCIA_Provider.xlsx.
 */
public class ProcesLCIAProvider extends ProcesRunUtil {

	static final Logger logger = Logger.getLogger(ProcesLCIAProvider.class);

	public void execute(String folderProcess, String folderOutputProcess) throws ParserConfigurationException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// External general and parameter entities are turned off, so parsing a process file does
		// not pull in content from outside it.
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		XPath xpath = XPathFactory.newInstance().newXPath();
		// method UUID (lower case) to method name (lower case)
		HashMap<String, String> methodNames = new CompareProcessesRun().updateMehod(folderPackageRef + method_ILCD);
		List<BeanDiff> beans = new ArrayList<BeanDiff>();
		// Sorted union of every method seen in either source; its iteration order is the column
		// order of both sheets.
		TreeSet<String> methods = new TreeSet<String>();
		String failed = "";
		try {
			File[] filesProcess = new File(folderProcess).listFiles();
			File[] filesOutput = new File(folderOutputProcess).listFiles();
			for (int i = 0; i < filesProcess.length; i++) {
				if (filesProcess[i].isFile() && filesProcess[i].getName().endsWith(".xml")) {
					// The inner try lets one unreadable process be logged and added to failed
					// while the loop goes on with the rest.
					try {
					Document processDoc = docBuilder.parse(filesProcess[i]);
					processDoc.getDocumentElement().normalize();
					String uuidProcess = filesProcess[i].getName().replaceAll(".xml", "");
					String name = xpath.evaluate("//baseName[1]/text()", processDoc, XPathConstants.STRING).toString().trim();
					String location = "";
					// A dataset without this element keeps an empty location instead of failing.
					if (processDoc.getElementsByTagName("locationOfOperationSupplyOrProduction").item(0) != null) {
						location = ((Element) processDoc.getElementsByTagName("locationOfOperationSupplyOrProduction").item(0)).getAttribute("location");
					}
					BeanDiff bean = new BeanDiff(location, uuidProcess, name);
					NodeList results = (NodeList) xpath.evaluate("//LCIAResult", processDoc, XPathConstants.NODESET);
					for (int y = 0; y < results.getLength(); y++) {
						Element elem = (Element) results.item(y);
						String id = ((Element) elem.getElementsByTagName("referenceToLCIAMethodDataSet").item(0)).getAttribute("refObjectId").trim().toLowerCase();
						String meanAmount = ((Element) elem.getElementsByTagName("meanAmount").item(0)).getTextContent().trim();
						String method = methodNames.containsKey(id) ? methodNames.get(id) : id;
						// Lowercasing matches the lowercased labels taken from the Summary sheet,
						// so the same method lands in the same column.
						bean.lciaProvider.put(method.toLowerCase().trim(), meanAmount);
					}
					for (int f = 0; f < filesOutput.length; f++) {
						// Every workbook whose name ends with _<uuid>.xlsx is read; when several
						// match, a later one overwrites same-named methods in summary.
						if (filesOutput[f].getName().endsWith("_" + uuidProcess + ".xlsx")) {
							try (FileInputStream is = new FileInputStream(filesOutput[f]); XSSFWorkbook workbook = new XSSFWorkbook(is)) {
								Sheet summary = workbook.getSheet(SUMMARY);
								for (Row row : summary) {
									// Keeps only rows with a label in column 0, a value in column
									// 5 and nothing in column 6; contributor rows carry a flow
									// name in column 6, so only method totals pass, and their
									// column 1 value is stored.
									if (ProcesNewRun.getVal(row.getCell(0)).length() > 0 && ProcesNewRun.getVal(row.getCell(5)).length() > 0
											&& ProcesNewRun.getVal(row.getCell(6)).length() < 1) {
										bean.summary.put(ProcesNewRun.getVal(row.getCell(0)).toLowerCase(), ProcesNewRun.getVal(row.getCell(1)));
									}
								}
							}
						}
					}
					methods.addAll(bean.lciaProvider.keySet());
					methods.addAll(bean.summary.keySet());
					beans.add(bean);
					} catch (Exception e) {
						// a process that cannot be read is reported, the others are compared
						logger.error(filesProcess[i] + ": " + e.toString());
						failed += filesProcess[i].getName() + " ";
					}
				}
			}
			// An exception from here on, or from listing the two folders, is caught below and
			// marks the whole folder as failed.
			XSSFWorkbook xSSFWorkbook = new XSSFWorkbook();
			CellStyle style = getStyle2(xSSFWorkbook);
			XSSFSheet provider = xSSFWorkbook.createSheet(LCIA_Provider);
			XSSFSheet difference = xSSFWorkbook.createSheet(DIFFERENCE);
			createHeadProvider(provider, style, methods);
			createHeadProvider(difference, style, methods);
			// Rows start at r + 1 because row 0 holds the header.
			for (int r = 0; r < beans.size(); r++) {
				BeanDiff bean = beans.get(r);
				XSSFRow rowProvider = createRowProvider(provider, r + 1, bean);
				XSSFRow rowDifference = createRowProvider(difference, r + 1, bean);
				// Method columns start after name, location and UUID, and col advances for every
				// method even when no cell is written, so each value stays under its own header.
				int col = 3;
				for (String method : methods) {
					String valProvider = bean.lciaProvider.get(method);
					String valSummary = bean.summary.get(method);
					// A missing or non-numeric provider value leaves both cells empty; the
					// difference is summary minus provider, e.g. 2.25 - 2.2 = 0.05 for climate
					// change of the wood chips test process.
					if (valProvider != null && checkIsNumber(valProvider)) {
						rowProvider.createCell(col).setCellValue(Double.parseDouble(valProvider));
						if (valSummary != null && checkIsNumber(valSummary)) {
							rowDifference.createCell(col).setCellValue(Double.parseDouble(valSummary) - Double.parseDouble(valProvider));
						}
					}
					col++;
				}
			}
			createExcelFile(folderOutputProcess + File.separator + LCIA_Provider + ".xlsx", xSSFWorkbook);
		} catch (Exception e) {
			logger.error(e.toString());
			failed += folderProcess + " ";
		}
		logger.warn("END");
		JOptionPane.showMessageDialog(null, processedMessage(failed));
	}

	/**
	 * Row 0 gets the three fixed titles, then one column per method in sorted order, and each of
	 * these cells is styled; col ends at 3 plus the number of methods.
	 */
	private void createHeadProvider(XSSFSheet sheet, CellStyle style, TreeSet<String> methods) {
		XSSFRow row = sheet.createRow(0);
		int col = 0;
		for (String head : new String[] { "Process name", "Location", "UUID" }) {
			row.createCell(col++).setCellValue(head);
		}
		for (String method : methods) {
			row.createCell(col++).setCellValue(method);
		}
		for (int c = 0; c < col; c++) {
			row.getCell(c).setCellStyle(style);
		}
	}

	/**
	 * Fills columns 0 to 2 with process name, location and UUID; callers write the method values
	 * from column 3 on.
	 */
	private XSSFRow createRowProvider(XSSFSheet sheet, int rowIndex, BeanDiff bean) {
		XSSFRow row = sheet.createRow(rowIndex);
		row.createCell(0).setCellValue(bean.getNameProcess());
		row.createCell(1).setCellValue(bean.getLocation());
		row.createCell(2).setCellValue(bean.getUuidProcess());
		return row;
	}
}
