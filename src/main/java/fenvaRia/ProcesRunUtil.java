/*
 * Builds Excel reports with Apache POI from ILCD-style XML process and flow files.
 * uploadMapProcess reads a process document's exchanges into a map keyed by flow id and location.
 * Exchanges that share a key are merged by summing their amounts. createSheetNonCharHead writes
 * that map's elementary flows to a "Non_characterised" sheet and keeps a per-flow usage count in a
 * map that callers can pass again for later processes. addToSummaryGrap adds a weighted table and
 * a JFreeChart bar chart, and createHeadResume writes the collected alerts to a separate workbook.
 * updateFromConfig fills the unit lookup and returns method settings; methodConfigMap must hold an
 * entry for every method id that the header and chart code look up.
 */
package fenvaRia;

import bean.pr.MethodBean;
import bean.pr.ProcessBean;
import bean.pr.ProcessUnchBean;
import bean.pr.ProcessWABean;

import general.Util;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Adds sheet, header and style helpers to Util, plus the XML loaders that feed them.
 * folderPackage, folderPackageRef, the ILCD folder names, logger and SUMMARY come from Util.
 */
public class ProcesRunUtil extends Util{
	
	/**
	 * Static, so it is shared by every instance. updatePropertisFlowsUnit fills it with flow
	 * property UUID as key and unit name as value. It is never cleared, so each reload adds to or
	 * overwrites earlier entries.
	 */
	static final HashMap<String, String> propertisFlowsUnit = new HashMap<String, String>();
	/**
	 * Method settings keyed by method UUID. createHead and createHeadNew read the unit from it,
	 * and addToSummaryGrap reads the bar label from it.
	 */
	protected HashMap<String, MethodBean> methodConfigMap;
	
	/**
	 * Defaults to 80. updateFromConfig replaces it when the config file holds a numeric
	 * percentageLCIA value.
	 */
	public double refPercentage=80;
	
	
	/**
	 * Writes one row per elementary flow of a process that has no characterisation, using
	 * resumeUCMap as a memory across calls. The key is the trimmed flow id followed by the trimmed
	 * location, with no separator. A count above 0 means the flow is elementary and gives the
	 * number of rows written for it so far. A count of 0 means the flow was checked once and is
	 * not elementary, so its file is not parsed again.
	 */
	protected void createSheetNonCharHead(Workbook workbook, HashMap<String, ProcessBean> valProcessMap,
			CellStyle style1, CellStyle styleYelow, HashMap<String, ProcessUnchBean> resumeUCMap, CellStyle styleStintic)
			throws ParserConfigurationException {
		XSSFSheet sheetT = (XSSFSheet) workbook.createSheet("Non_characterised");
		pupulateSheetNonCharHead(sheetT, style1);
		String valId = "";
		Iterator<?> it = valProcessMap.entrySet().iterator();
		int sheetRow = 1;

		while (it.hasNext()) {
			Map.Entry me = (Map.Entry) it.next();
			ProcessBean meBean = valProcessMap.get(me.getKey());
			// Beans flagged as factor are skipped only this once. The flag is reset to false, so a
			// later pass over the same map includes them.
			if (meBean.isFactor() == false) {
				valId = meBean.getRefObjectId().trim() + meBean.getLocation().trim();
				if (resumeUCMap.containsKey(valId)) {
					// An entry with count 0 is a known non-elementary flow and writes nothing.
					// Only known elementary flows get another row and a higher count.
					if(resumeUCMap.get(valId).getValIch()>0) {
						XSSFRow xSSFRow = sheetT.createRow(sheetRow++);
						Cell cell_00 = xSSFRow.createCell(0);
						Cell cell_01 = xSSFRow.createCell(1);
						Cell cell_02 = xSSFRow.createCell(2);
						Cell cell_03 = xSSFRow.createCell(3);
						// Marks rows whose amount is a sum of several exchanges. For a numeric
						// amount, the quantity cell's style is then replaced by styleStintic, so
						// only the first three cells keep styleYelow.
						if(meBean.isMoreFlowsSum()) {
							cell_00.setCellStyle(styleYelow);
							cell_01.setCellStyle(styleYelow);
							cell_02.setCellStyle(styleYelow);
							cell_03.setCellStyle(styleYelow);
						}
						cell_00.setCellValue(meBean.getRefObjectId());
						cell_01.setCellValue(meBean.getLocation());
						cell_02.setCellValue(meBean.getShortDescriptionVal());
						// Numeric amounts are written as numbers so the sheet can compute with
						// them; other text is written unchanged as a string.
						if (checkIsNumber(meBean.getMeanValueVal())) {
							double a=Double.parseDouble(meBean.getMeanValueVal());
							cell_03.setCellStyle(styleStintic);
							cell_03.setCellValue(a);
						} else {
							cell_03.setCellValue(meBean.getMeanValueVal());
						}
						
						// After three processes that each use the same elementary flow, the counts
						// run 1, 2, 3. createHeadResume writes that final count in its "Used in"
						// column.
						ProcessUnchBean pr = resumeUCMap.get(valId);
						pr.setValIch(pr.getValIch()+1);
						resumeUCMap.put(valId, pr);
					 }
				} else {
					// This is the first time this flow is seen: its flow file is parsed once to
					// decide which count it starts with.
					if (checkFlowElemantary(meBean)) {
						resumeUCMap.put(valId, new ProcessUnchBean(meBean.getRefObjectId(), meBean.getLocation(),
								meBean.getShortDescriptionVal(), 1));
						XSSFRow xSSFRow = sheetT.createRow(sheetRow++);
						Cell cell_00 = xSSFRow.createCell(0);
						Cell cell_01 = xSSFRow.createCell(1);
						Cell cell_02 = xSSFRow.createCell(2);
						Cell cell_03 = xSSFRow.createCell(3);
						if(meBean.isMoreFlowsSum()) {
							cell_00.setCellStyle(styleYelow);
							cell_01.setCellStyle(styleYelow);
							cell_02.setCellStyle(styleYelow);
							cell_03.setCellStyle(styleYelow);
						}
						cell_00.setCellValue(meBean.getRefObjectId());
						cell_01.setCellValue(meBean.getLocation());
						cell_02.setCellValue(meBean.getShortDescriptionVal());
						if (checkIsNumber(meBean.getMeanValueVal())) {
							double a=Double.parseDouble(meBean.getMeanValueVal());
							cell_03.setCellStyle(styleStintic);
							cell_03.setCellValue(a);
						} else {
							cell_03.setCellValue(meBean.getMeanValueVal());
						}
					} else {
						// A count of 0 records the flow as non-elementary, so later processes skip
						// it without reading the file again.
						resumeUCMap.put(valId, new ProcessUnchBean(meBean.getRefObjectId(), meBean.getLocation(),
								meBean.getShortDescriptionVal(), 0));
					}
				}
			}else {
				meBean.setFactor(false);
			}
		}
	}
	
	
	/**
	 * Returns true only when the flow file exists and its first typeOfDataSet element reads
	 * "Elementary flow", ignoring case and surrounding spaces. A missing file, a missing element
	 * or a parse error all give false; a parse error also prints its stack trace.
	 */
	private boolean checkFlowElemantary(ProcessBean meBean) throws ParserConfigurationException {
		// The reference package is searched first; the working package is used only when the file
		// is missing there.
		String fileFlowName = folderPackageRef + flows_ILCD + meBean.getRefObjectId() + ".xml";
		if (!fileExists(fileFlowName)) {
			fileFlowName = folderPackage + flows_ILCD + meBean.getRefObjectId() + ".xml";
		} 
		// External general and parameter entities are turned off, so the parser does not load
		// outside content named in the file.
		final DocumentBuilderFactory docFlowBuilderFactory = DocumentBuilderFactory.newInstance();
		docFlowBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docFlowBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		final DocumentBuilder docFlowBuilder = docFlowBuilderFactory.newDocumentBuilder();
		
		try {
			File fileFlow = new File(fileFlowName);
			if (!fileFlow.isFile()) {
				return false;
			} else {
				final Document flowsDoc = docFlowBuilder.parse(fileFlow);
				if (flowsDoc.getElementsByTagName("typeOfDataSet").item(0) != null) {
					if (flowsDoc.getElementsByTagName("typeOfDataSet").item(0).getTextContent().trim()
							.equalsIgnoreCase("Elementary flow")) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}
		return false;

	}
	
	//set flow name
	private void checkNameFlowElemantary(ProcessBean meBean, HashMap<String, String> flowNameMap)
			throws ParserConfigurationException, XPathExpressionException {
		final XPathFactory xPathfactory = XPathFactory.newInstance();
		final XPath xpath = xPathfactory.newXPath();

		// The file lookup and parser setup match checkFlowElemantary. When the flow file is
		// missing, the bean's description stays as it was.
		String fileFlowName = folderPackageRef + flows_ILCD + meBean.getRefObjectId() + ".xml";
		if (!fileExists(fileFlowName)) {
			fileFlowName = folderPackage + flows_ILCD + meBean.getRefObjectId() + ".xml";
		} 
		final DocumentBuilderFactory docFlowBuilderFactory = DocumentBuilderFactory.newInstance();
		docFlowBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docFlowBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		final DocumentBuilder docFlowBuilder = docFlowBuilderFactory.newDocumentBuilder();
		
		try {
			File fileFlow = new File(fileFlowName);
			if (fileFlow.isFile()) {

				final Document flowsDoc = docFlowBuilder.parse(fileFlow);
				// Only the text of the first baseName element is used; the expression yields an
				// empty string when there is none.
				final String name = (String) xpath.evaluate("//baseName[1]/text()", flowsDoc, XPathConstants.STRING);
				
				// Appends the text of the last common:category element to the name, separated by
				// one space. With no category element, the description is just the base name.
				NodeList elemgeneralComment = flowsDoc.getElementsByTagName("common:category");
				if(elemgeneralComment.getLength()>0) {
					meBean.setShortDescriptionVal((name + " " + ((Element) elemgeneralComment
							.item(elemgeneralComment.getLength() - 1)).getTextContent()));
				}else {
					meBean.setShortDescriptionVal((name));
				}
			}
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * Writes one row per bean in the given list order, then draws the same figures as a bar chart
	 * anchored on the sheet. Each bean's ref object id must be a key in methodConfigMap, because
	 * its short description becomes both the row label and the bar label.
	 */
	protected void addToSummaryGrap(List<ProcessBean> valMapSummaryFinal, XSSFSheet sheetSummaryGraph,
			Workbook workbook, double valSummaryWheightedTotal, String nameGraph, CellStyle stylePercentage, CellStyle style)
			throws IOException {
		DefaultCategoryDataset my_bar_chart_dataset = new DefaultCategoryDataset();
		String chart_label = "a";
		Number chart_data = 0;
		int summaryRow = 1;

		createHeadSheetSummaryGraph(sheetSummaryGraph, getStyle2(workbook));
		
		for (int position = 0; position < valMapSummaryFinal.size(); position++) {
			ProcessBean beanSumary = valMapSummaryFinal.get(position);
			// The dataset always uses the same empty row key, so beans that share a label fill one
			// bar, and the last one written sets its value.
			chart_label = methodConfigMap.get(beanSumary.getRefObjectId()).getShortDesc();
			XSSFRow xSSFRow = sheetSummaryGraph.createRow(summaryRow++);
			Cell cell00 = xSSFRow.createCell(0);
			Cell cell01 = xSSFRow.createCell(1);
			Cell cell02 = xSSFRow.createCell(2);
			cell00.setCellValue(chart_label);
			cell01.setCellValue(beanSumary.getShortDescriptionVal());
			// The chart gets a percentage, while the cell gets a fraction that the percentage
			// style displays. Weighted 2.5 of a total of 10 gives 25.0 on the chart and 0.25 in
			// the cell, shown as 25.000%.
			chart_data = (100 * beanSumary.getWheighted()) / valSummaryWheightedTotal;
			cell02.setCellValue(beanSumary.getWheighted() / valSummaryWheightedTotal);
			// A total of 0 makes the ratio NaN or infinite; the cell is then set to 0 instead of
			// an error value.
			if(Double.isNaN(beanSumary.getWheighted() / valSummaryWheightedTotal)||Double.isInfinite(beanSumary.getWheighted() / valSummaryWheightedTotal)) {
				cell02.setCellValue(Double.parseDouble("0"));
			}
			cell02.setCellStyle(stylePercentage);
			// Rounded to one decimal place by roundAvoid, so 24.96 becomes a bar of 25.0.
			my_bar_chart_dataset.addValue(roundAvoid(chart_data.doubleValue(), 1), "", chart_label);
		}
		
		
		
		// Legend, tooltips and URLs are all off, and only the value axis is labelled.
		final JFreeChart barChart = ChartFactory.createBarChart(nameGraph, "", "Weight [%]", // remove x axis label
				my_bar_chart_dataset, PlotOrientation.VERTICAL, false, false, false);

		barChart.setBackgroundPaint(Color.WHITE);
		final CategoryPlot plot = (CategoryPlot)barChart.getPlot();
	    plot.setBackgroundPaint(new Color(221, 223, 238));
	    plot.setRangeGridlinePaint(Color.white);
	     
		 final BarRenderer renderer = (BarRenderer)plot.getRenderer();
		 // Prints each bar's value above it.
		 renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		 renderer.setBaseItemLabelsVisible(true);
		 renderer.setSeriesPaint(0, new Color(20, 13, 77));
		 renderer.setSeriesPaint(1, new Color(20, 13, 77));

		// Render the chart as PNG and place it on the sheet
		 int width = 640;   /* Width of the image */
		 // The chart is drawn at this pixel size into memory and embedded as a PNG; no file is
		 // written.
		 int height = 480;  /* Height of the image */ 
		 ByteArrayOutputStream chart_out = new ByteArrayOutputStream();
		 ChartUtilities.writeChartAsPNG( chart_out, barChart, width, height );
		 int my_picture_id = workbook.addPicture(chart_out.toByteArray(), Workbook.PICTURE_TYPE_PNG);
		 chart_out.close();
		 
		 // Anchors the picture's top-left corner at column E, row 6, which is to the right of the
		 // three table columns. resize() then sizes the picture to the image's own dimensions.
		 XSSFDrawing drawing =  sheetSummaryGraph.createDrawingPatriarch();
		 final XSSFClientAnchor xSSFClientAnchor = new XSSFClientAnchor();
		 xSSFClientAnchor.setCol1(4);
		 xSSFClientAnchor.setRow1(5);
		 final XSSFPicture my_picture = drawing.createPicture(xSSFClientAnchor, my_picture_id);
		 my_picture.resize();
	}

	/**
	 * Builds a separate workbook with three sheets and writes it to excelResumeName. "Weight
	 * Alert" and "Negative values alert" list their beans sorted by weighted value, highest first.
	 * "Uncharacterized" lists each flow whose count is above 0, along with that count.
	 * numberProcess only appears in a header label.
	 */
	protected void createHeadResume(String excelResumeName, HashMap<String, ProcessWABean> resumeWAMap,
			HashMap<String, ProcessWABean> resumeNCMap, HashMap<String, ProcessUnchBean> resumeUCMap, int numberProcess) throws FileNotFoundException {
		final XSSFWorkbook xSSFWorkbook = new XSSFWorkbook();
		CellStyle style = getStyle2(xSSFWorkbook);
		final XSSFSheet weig = xSSFWorkbook.createSheet("Weight Alert");
		XSSFRow xSSFRow1 = weig.createRow(0);
		Cell cell0 = xSSFRow1.createCell(0);
		Cell cell1 = xSSFRow1.createCell(1);
		Cell cell2 = xSSFRow1.createCell(2);
		Cell cell3 = xSSFRow1.createCell(3);
		cell0.setCellStyle(style);
		cell1.setCellStyle(style);
		cell2.setCellStyle(style);
		cell3.setCellStyle(style);
		cell0.setCellValue("Process name");
		cell1.setCellValue("uuid");
		cell2.setCellValue("impact category");
		cell3.setCellValue("weighted [%]");
		// ORDER BEANLIST
		List<ProcessWABean> resumeListWAMap = new ArrayList<ProcessWABean>();
		// The map's values are copied into a list so they can be sorted; the map itself is left in
		// its own order.
		Iterator<?> itSec = resumeWAMap.entrySet().iterator();
		while (itSec.hasNext()) {
			Map.Entry meSec = (Map.Entry) itSec.next();
			resumeListWAMap.add(resumeWAMap.get(meSec.getKey()));
		}
		// Sorts in descending order of getWheighted. Equal values compare as 0, so their order
		// depends on the map's iteration order.
		Collections.sort(resumeListWAMap, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				if (((ProcessWABean) o1).getWheighted() > ((ProcessWABean) o2).getWheighted())
					return -1;
				if (((ProcessWABean) o1).getWheighted() < ((ProcessWABean) o2).getWheighted())
					return 1;
				return 0;
			}
		});
		for (int v = 0; v < resumeListWAMap.size(); v++) {
			ProcessWABean beanP = resumeListWAMap.get(v);
			XSSFRow xSSFRow = weig.createRow((v + 1));
			Cell cellv0 = xSSFRow.createCell(0);
			Cell cellv1 = xSSFRow.createCell(1);
			Cell cellv2 = xSSFRow.createCell(2);
			Cell cellv3 = xSSFRow.createCell(3);
			cellv0.setCellValue(beanP.getShortDescriptionVal());
			cellv1.setCellValue(beanP.getRefObjectId());
			cellv2.setCellValue(beanP.getImpactCategory());
			// The value is shown in the "0.000%" format, so 0.125 displays as 12.500%. A new style
			// is created for each row.
			cellv3.setCellValue(beanP.getWheighted());
			cellv3.setCellStyle(getStylePercentage(xSSFWorkbook));

		}

		// Same order as the weight sheet. The "Characterized result" column shows getWheighted
		// without a percentage format, followed by the unit.
		final XSSFSheet neg = xSSFWorkbook.createSheet("Negative values alert");
		XSSFRow xSSFRow2 = neg.createRow(0);
		Cell cell01 = xSSFRow2.createCell(0);
		Cell cell11 = xSSFRow2.createCell(1);
		Cell cell21 = xSSFRow2.createCell(2);
		Cell cell31 = xSSFRow2.createCell(3);
		Cell cell41 = xSSFRow2.createCell(4);
		cell01.setCellStyle(style);
		cell11.setCellStyle(style);
		cell21.setCellStyle(style);
		cell31.setCellStyle(style);
		cell41.setCellStyle(style);
		cell01.setCellValue("Process name");
		cell11.setCellValue("uuid");
		cell21.setCellValue("impact category");
		cell31.setCellValue("Characterized result");
		cell41.setCellValue("Unit");

		// NEGATIVE ORDER BEANLIST
		List<ProcessWABean> resumeLisNCMap = new ArrayList<ProcessWABean>();
		Iterator<?> itSecNC = resumeNCMap.entrySet().iterator();
		while (itSecNC.hasNext()) {
			Map.Entry meSec = (Map.Entry) itSecNC.next();
			resumeLisNCMap.add(resumeNCMap.get(meSec.getKey()));
		}
		Collections.sort(resumeLisNCMap, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				if (((ProcessWABean) o1).getWheighted() > ((ProcessWABean) o2).getWheighted())
					return -1;
				if (((ProcessWABean) o1).getWheighted() < ((ProcessWABean) o2).getWheighted())
					return 1;
				return 0;
			}
		});
		for (int i = 0; i < resumeLisNCMap.size(); i++) {
			ProcessWABean beanP = resumeLisNCMap.get(i);
			XSSFRow xSSFRow = neg.createRow((i + 1));
			Cell cellv0 = xSSFRow.createCell(0);
			Cell cellv1 = xSSFRow.createCell(1);
			Cell cellv2 = xSSFRow.createCell(2);
			Cell cellv3 = xSSFRow.createCell(3);
			Cell cellv4 = xSSFRow.createCell(4);
			cellv0.setCellValue(beanP.getShortDescriptionVal());
			cellv1.setCellValue(beanP.getRefObjectId());
			cellv2.setCellValue(beanP.getImpactCategory());
			cellv3.setCellValue(beanP.getWheighted());
			cellv4.setCellValue(beanP.getUnit());

		}

		
		// Rows follow the map's iteration order and are not sorted.
		XSSFSheet un = xSSFWorkbook.createSheet("Uncharacterized");
		XSSFRow xSSFRow3 = un.createRow(0);
		Cell cell02 = xSSFRow3.createCell(0);
		Cell cell12 = xSSFRow3.createCell(1);
		Cell cell22 = xSSFRow3.createCell(2);
		Cell cell32 = xSSFRow3.createCell(3);
		cell02.setCellStyle(style);
		cell12.setCellStyle(style);
		cell22.setCellStyle(style);
		cell32.setCellStyle(style);
		cell02.setCellValue("ID FLOW");
		cell12.setCellValue("LOCATION FLOW");
		cell22.setCellValue("NAME FLOW");
		cell32.setCellValue("Used in (number of process="+numberProcess+")");
		int t=1;
		Iterator<?> itSecUC = resumeUCMap.entrySet().iterator();
		while (itSecUC.hasNext()) {
			Map.Entry meSec = (Map.Entry) itSecUC.next();
			ProcessUnchBean uncharacterised = resumeUCMap.get(meSec.getKey());
			// Flows recorded with count 0 are the non-elementary ones from createSheetNonCharHead
			// and are left out.
			if(uncharacterised.getValIch()>0) {
			XSSFRow xSSFRow = un.createRow(t++);
			Cell cellt02 = xSSFRow.createCell(0);
			Cell cellt12 = xSSFRow.createCell(1);
			Cell cellt22 = xSSFRow.createCell(2);
			Cell cellt32 = xSSFRow.createCell(3);
			cellt02.setCellValue(uncharacterised.getRefObjectId());
			cellt12.setCellValue(uncharacterised.getLocation());
			cellt22.setCellValue(uncharacterised.getShortDescriptionVal());
			cellt32.setCellValue(uncharacterised.getValIch());
			}
		}
		
		
	
		
		// createExcelFile also closes the workbook, so it cannot be written again after this call.
		createExcelFile(excelResumeName, xSSFWorkbook);
	}
	
	/**
	 * Writes the header row of a per-method detail sheet. Columns 12 to 14 are left empty. The
	 * method's own UUID goes in column 18, so the sheet carries the id it was built for.
	 */
	protected void createHead(XSSFSheet sheet, CellStyle style1, CellStyle style, String methodUUID) {
		final XSSFRow xSSFRow = sheet.createRow(0);
		final Cell cell0 = xSSFRow.createCell(0);
		final Cell cell1 = xSSFRow.createCell(1);
		final Cell cell2 = xSSFRow.createCell(2);
		final Cell cell3 = xSSFRow.createCell(3);
		final Cell cell4 = xSSFRow.createCell(4);
		final Cell cell5 = xSSFRow.createCell(5);
		final Cell cell6 = xSSFRow.createCell(6);
		final Cell cell7 = xSSFRow.createCell(7);
		final Cell cell8 = xSSFRow.createCell(8);
		final Cell cell9 = xSSFRow.createCell(9);
		final Cell cell10 = xSSFRow.createCell(10);
		final Cell cell11 = xSSFRow.createCell(11);
		final Cell cell15 = xSSFRow.createCell(15);
		final Cell cell16 = xSSFRow.createCell(16);
		final Cell cell17 = xSSFRow.createCell(17);
		final Cell cell18 = xSSFRow.createCell(18);
		cell0.setCellValue("ID FLOW");
		cell1.setCellValue("LOCATION FLOW");
		cell2.setCellValue("NAME FLOW");
		cell3.setCellValue("QUANTITY");
		cell4.setCellValue("CF METHOD");
		// When the method is not configured, the unit stays empty and the header reads "Charact
		// Result []".
		String unit = "";
		if (methodConfigMap.containsKey(methodUUID)) {
			unit = methodConfigMap.get(methodUUID).getUnit();
		}
		cell5.setCellValue("Charact Result [" + unit + "]");
		cell6.setCellValue("Total result");
		cell7.setCellValue("Contribution [%]");
		cell8.setCellValue("Total result positiv");
		cell9.setCellValue("Contribution positiv [%]");
		cell10.setCellValue("Total result negativ");
		cell11.setCellValue("Contribution negativ [%]");
		cell15.setCellValue("Total per country");
		cell16.setCellValue("Share per country [%]");
		cell17.setCellValue("Exchange Direction");
		cell18.setCellValue(methodUUID);

		cell0.setCellStyle(style1);
		cell1.setCellStyle(style1);
		cell2.setCellStyle(style);
		cell3.setCellStyle(style1);
		cell4.setCellStyle(style1);
		cell5.setCellStyle(style);
		cell6.setCellStyle(style);
		cell7.setCellStyle(style1);
		cell8.setCellStyle(style1);
		cell9.setCellStyle(style1);
		cell10.setCellStyle(style1);
		cell11.setCellStyle(style1);
		cell15.setCellStyle(style1);
		cell16.setCellStyle(style1);
		cell17.setCellStyle(style1);
		cell18.setCellStyle(style1);
	}
	

	/**
	 * Same layout as createHead up to column 16. Column 17 is labelled for changed direction, and
	 * columns 18 and 19 are headers for results with the direction unchanged, in place of the
	 * method UUID.
	 */
	protected void createHeadNew(XSSFSheet sheet, CellStyle style1, CellStyle style, String methodUUID) {
		final XSSFRow xSSFRow = sheet.createRow(0);
		final Cell cell0 = xSSFRow.createCell(0);
		final Cell cell1 = xSSFRow.createCell(1);
		final Cell cell2 = xSSFRow.createCell(2);
		final Cell cell3 = xSSFRow.createCell(3);
		final Cell cell4 = xSSFRow.createCell(4);
		final Cell cell5 = xSSFRow.createCell(5);
		final Cell cell6 = xSSFRow.createCell(6);
		final Cell cell7 = xSSFRow.createCell(7);
		final Cell cell8 = xSSFRow.createCell(8);
		final Cell cell9 = xSSFRow.createCell(9);
		final Cell cell10 = xSSFRow.createCell(10);
		final Cell cell11 = xSSFRow.createCell(11);
		final Cell cell15 = xSSFRow.createCell(15);
		final Cell cell16 = xSSFRow.createCell(16);
		final Cell cell17 = xSSFRow.createCell(17);
		final Cell cell18 = xSSFRow.createCell(18);
		final Cell cell19 = xSSFRow.createCell(19);

		cell0.setCellValue("ID FLOW");
		cell1.setCellValue("LOCATION FLOW");
		cell2.setCellValue("NAME FLOW");
		cell3.setCellValue("QUANTITY");
		cell4.setCellValue("CF METHOD");
		String unit = "";
		if (methodConfigMap.containsKey(methodUUID)) {
			unit = methodConfigMap.get(methodUUID).getUnit();
		}
		cell5.setCellValue("Charact Result [" + unit + "]");
		cell6.setCellValue("Total result");
		cell7.setCellValue("Contribution [%]");
		cell8.setCellValue("Total result positiv");
		cell9.setCellValue("Contribution positiv [%]");
		cell10.setCellValue("Total result negativ");
		cell11.setCellValue("Contribution negativ [%]");
		cell15.setCellValue("Total per country");
		cell16.setCellValue("Share per country [%]");
		cell17.setCellValue("Change direction");
		cell18.setCellValue("Characterized results_direction not changed");
		cell19.setCellValue("Total Results_Direction not Changed");

		cell0.setCellStyle(style1);
		cell1.setCellStyle(style1);
		cell2.setCellStyle(style);
		cell3.setCellStyle(style1);
		cell4.setCellStyle(style1);
		cell5.setCellStyle(style);
		cell6.setCellStyle(style);
		cell7.setCellStyle(style1);
		cell8.setCellStyle(style1);
		cell9.setCellStyle(style1);
		cell10.setCellStyle(style1);
		cell11.setCellStyle(style1);
		cell15.setCellStyle(style1);
		cell16.setCellStyle(style1);
		cell17.setCellStyle(style1);
		cell18.setCellStyle(style1);
		cell19.setCellStyle(style1);
	}
	
	/**
	 * Writes the four-column header that matches the rows written by createSheetNonCharHead.
	 */
	protected void pupulateSheetNonCharHead(XSSFSheet sheetT, CellStyle style1){
		XSSFRow xSSFRow = sheetT.createRow(0);
		Cell cell_0 = xSSFRow.createCell(0);
		Cell cell_1 = xSSFRow.createCell(1);
		Cell cell_2 = xSSFRow.createCell(2);
		Cell cell_3 = xSSFRow.createCell(3);
		
		cell_0.setCellValue("ID FLOW");
		cell_1.setCellValue("LOCATION FLOW");
		cell_2.setCellValue("NAME FLOW");
		cell_3.setCellValue("QUANTITY");
		
		cell_0.setCellStyle(style1);
		cell_1.setCellStyle(style1);
		cell_2.setCellStyle(style1);
		cell_3.setCellStyle(style1);
	}
		
	/**
	 * Header for the three columns that addToSummaryGrap fills from row 1 on.
	 */
	protected void createHeadSheetSummaryGraph(XSSFSheet sheetSummaryGraph, CellStyle style) {
		XSSFRow xSSFRow = sheetSummaryGraph.createRow(0);
		Cell cell0 = xSSFRow.createCell(0);
		Cell cell1 = xSSFRow.createCell(1);
		Cell cell2 = xSSFRow.createCell(2);
		cell0.setCellStyle(style);
		cell1.setCellStyle(style);
		cell2.setCellStyle(style);

		cell0.setCellValue("Acronim");
		cell1.setCellValue("LCIA method");
		cell2.setCellValue("weighted [%]");
	}
	/**
	 * Creates the SUMMARY sheet. Row 0 holds the process name, location, reference flow, amount
	 * and unit, and row 1 holds the column titles. Data rows are left to the caller.
	 */
	protected void createSumaryHead(Workbook workbook, String nameProc, String referenceFlow, String referenceFlowAmount, String unit, String location, CellStyle style1) {
		XSSFSheet sheetSumary = (XSSFSheet) workbook.createSheet(SUMMARY);
		CellStyle style2 = getStyle2(workbook);

		XSSFRow xSSFRow1 = sheetSumary.createRow(0);
		Cell cellSheetSummary00 = xSSFRow1.createCell(0);
		cellSheetSummary00.setCellValue(nameProc);
		Cell cellSheetSummary01 = xSSFRow1.createCell(1);
		cellSheetSummary01.setCellValue(location);
		Cell cellSheetSummary02 = xSSFRow1.createCell(2);
		cellSheetSummary02.setCellValue(referenceFlow);
		Cell cellSheetSummary03 = xSSFRow1.createCell(3);
		cellSheetSummary03.setCellValue(referenceFlowAmount);
		Cell cellSheetSummary04 = xSSFRow1.createCell(4);
		cellSheetSummary04.setCellValue(unit);

		cellSheetSummary00.setCellStyle(style2);
		cellSheetSummary01.setCellStyle(style2);
		cellSheetSummary02.setCellStyle(style2);
		cellSheetSummary03.setCellStyle(style2);
		cellSheetSummary04.setCellStyle(style2);
		
		XSSFRow xSSFRow2 = sheetSumary.createRow(1);
		Cell cellSheetSummary0 = xSSFRow2.createCell(0);
		Cell cellSheetSummary1 = xSSFRow2.createCell(1);
		Cell cellSheetSummary2 = xSSFRow2.createCell(2);
		Cell cellSheetSummary3 = xSSFRow2.createCell(3);
		Cell cellSheetSummary4 = xSSFRow2.createCell(4);
		Cell cellSheetSummary5 = xSSFRow2.createCell(5);
		Cell cellSheetSummary6 = xSSFRow2.createCell(6);
		Cell cellSheetSummary7 = xSSFRow2.createCell(7);
		// Column 8 is skipped, so "UUID Flow" lands in column 9.
		Cell cellSheetSummary8 = xSSFRow2.createCell(9);

		
		cellSheetSummary0.setCellValue("LCIA method");
		cellSheetSummary1.setCellValue("Characterized results"); 
		cellSheetSummary2.setCellValue("Unit");
		cellSheetSummary3.setCellValue("normalized");
		cellSheetSummary4.setCellValue("weighted [Pt]");
		cellSheetSummary5.setCellValue("weighted [%]");
		cellSheetSummary6.setCellValue("Most relevant elementary flows. Selected as cumulative up to 80% ");
		cellSheetSummary7.setCellValue("Share [%]");
		cellSheetSummary8.setCellValue("UUID Flow");

		
		cellSheetSummary0.setCellStyle(style1);
		cellSheetSummary1.setCellStyle(style1);
		cellSheetSummary2.setCellStyle(style1);
		cellSheetSummary3.setCellStyle(style1);
		cellSheetSummary4.setCellStyle(style1);
		cellSheetSummary5.setCellStyle(style1);
		cellSheetSummary6.setCellStyle(style1);
		cellSheetSummary7.setCellStyle(style1);
		cellSheetSummary8.setCellStyle(style1);
		
				 
	}
	
    /**
     * Each call adds a new style and font to the workbook: bold, black, 11 pt Arial. The fill
     * colours are set, but no fill pattern is set.
     */
    @Override
    protected CellStyle getStyle1(Workbook workbook) {
        CellStyle st = workbook.createCellStyle();
        XSSFFont font1 = (XSSFFont) workbook.createFont();
        font1.setFontHeightInPoints((short) 11);
        font1.setFontName("Arial");
        font1.setColor(IndexedColors.BLACK.getIndex());
        font1.setBold(true);
        font1.setItalic(false);
        st.setFont(font1);
        st.setFillBackgroundColor(IndexedColors.BLACK.getIndex());
        st.setFillForegroundColor(IndexedColors.BLACK.getIndex());
        return st;
    }
    
	/**
	 * Blue Arial font, with no size or bold set, and blue fill colours. createSheetNonCharHead
	 * receives this kind of style for rows built from merged exchanges.
	 */
	protected CellStyle getStyleYelow(Workbook workbook) {
		CellStyle st = workbook.createCellStyle();
		XSSFFont font1 = (XSSFFont) workbook.createFont();
		font1.setFontName("Arial");
		font1.setColor(IndexedColors.BLUE.getIndex());
		font1.setItalic(false);
		st.setFont(font1);
		st.setFillBackgroundColor(IndexedColors.BLUE.getIndex());
		st.setFillForegroundColor(IndexedColors.BLUE.getIndex());
		return st;
	}

    /**
     * Static, so code without an instance can use it. Each call adds a new style and font: bold
     * italic blue 11 pt Arial.
     */
    public static CellStyle getStyle2(Workbook workbook) {

		CellStyle st = workbook.createCellStyle();

		XSSFFont font = (XSSFFont) workbook.createFont();
		font.setFontHeightInPoints((short) 11);
		font.setFontName("Arial");
		font.setItalic(true);
		font.setBold(true);
		font.setColor(IndexedColors.BLUE.getIndex());
		st.setFont(font);

		st.setFillBackgroundColor(IndexedColors.BLACK.getIndex());
		st.setFillForegroundColor(IndexedColors.BLACK.getIndex());

		return st;
	}

    
	/**
	 * Each call adds a new style: bold red 11 pt Arial.
	 */
	@Override
	protected CellStyle getStyle(Workbook workbook) {

		CellStyle st = workbook.createCellStyle();

		XSSFFont font = (XSSFFont) workbook.createFont();
		font.setFontHeightInPoints((short) 11);
		font.setFontName("Arial");
		font.setColor(IndexedColors.RED.getIndex());
		font.setBold(true);
		font.setItalic(false);
		st.setFont(font);

		st.setFillBackgroundColor(IndexedColors.BLACK.getIndex());
		st.setFillForegroundColor(IndexedColors.BLACK.getIndex());

		return st;
	}
	
	/**
	 * Scales, rounds half up with Math.round, then scales back. roundAvoid(24.96, 1) gives 249.6,
	 * then 250, then 25.0. roundAvoid(-2.25, 1) gives -22.5, then -22, then -2.2.
	 */
	public static  double roundAvoid(double value, int places) {
        double scale = Math.pow(10, places);
        return (double)Math.round(value * scale) / scale;
   }
	
	/**
	 * "0.000%" multiplies by 100 for display, so values must be fractions: 0.25 shows as 25.000%.
	 */
	protected CellStyle getStylePercentage(Workbook workbook) {
		CellStyle stylePercentage = workbook.createCellStyle();
		stylePercentage.setDataFormat(workbook.createDataFormat().getFormat("0.000%"));
		return stylePercentage;
	}
	
	// upload file process

	protected void uploadMapProcess(HashMap<String, ProcessBean> valProcessMap, Document processDoc,
			HashMap<String, String> flowNameMap) throws ParserConfigurationException {
		final XPathFactory xPathfactory = XPathFactory.newInstance();
		final XPath xpath = xPathfactory.newXPath();
		try {
			// Every exchange element in the document is read, at any depth.
			final NodeList listOfLoca = (NodeList) xpath.evaluate("//exchange", processDoc, XPathConstants.NODESET);

			for (int y = 0; y < listOfLoca.getLength(); y++) {
				final Node node = listOfLoca.item(y);

				if (node.getNodeType() == Node.ELEMENT_NODE) {

					final Element elem = (Element) node;
					// The flow reference and common:shortDescription are required: if either is
					// missing, the cast result is null and the call fails. Location and exchange
					// direction are optional and default to an empty string.
					final String id = ((Element) elem.getElementsByTagName("referenceToFlowDataSet").item(0))
							.getAttribute("refObjectId").trim();
					
					String exchangeDirection="";
					if(elem.getElementsByTagName("exchangeDirection")!=null && ((Element) elem.getElementsByTagName("exchangeDirection").item(0))!=null) {
						exchangeDirection = ((Element) elem.getElementsByTagName("exchangeDirection").item(0)).getTextContent().trim();
					}
					
					String loca = "";
					if (((Element) elem.getElementsByTagName("location").item(0)) != null) {
						loca = ((Element) elem.getElementsByTagName("location").item(0)).getTextContent().trim();
						
					}
					final String desc = ((Element) elem.getElementsByTagName("common:shortDescription").item(0))
							.getTextContent().trim();
					String meanAmount = ((Element) elem.getElementsByTagName("meanAmount").item(0)).getTextContent();
					// When resultingAmount is present, it replaces meanAmount as the exchange's
					// amount.
					if(elem.getElementsByTagName("resultingAmount")!=null && ((Element) elem.getElementsByTagName("resultingAmount").item(0))!=null) {
						meanAmount = ((Element) elem.getElementsByTagName("resultingAmount").item(0)).getTextContent();
					}
					
					
					ProcessBean val = new ProcessBean(id, desc, meanAmount, loca, exchangeDirection);
					// take the flow name from the map if known
					if (flowNameMap.containsKey(val.getRefObjectId())) {
						// A stored name that is blank keeps the exchange's own short description.
						// A key that is absent makes checkNameFlowElemantary look up the name in
						// the flow file instead.
						if (flowNameMap.get(val.getRefObjectId()).trim().length() > 0) {
							val.setShortDescriptionVal(flowNameMap.get(val.getRefObjectId()));
						}
					} else {
						// set name flow
						checkNameFlowElemantary(val, flowNameMap);
					}

					// The key is the flow id, an underscore, then the location. This differs from
					// the key without a separator that createSheetNonCharHead uses for
					// resumeUCMap.
					if (valProcessMap.containsKey(id + "_" + loca)) {
						val.setMoreFlowsSum(true);
						ProcessBean valSec = valProcessMap.get(id + "_" + loca);
						// Both amounts must parse as doubles, or a NumberFormatException is
						// thrown. Amounts 1.5 and 2.0 are stored as the string "3.5". The newer
						// exchange's description and direction are kept.
						val.setMeanValueVal("" + (Double.parseDouble(val.getMeanValueVal())
								+ Double.parseDouble(valSec.getMeanValueVal())));
					}
					// The new bean replaces any earlier one, so each key holds one bean with the
					// running total.
					valProcessMap.put(id + "_" + loca, val);
				}
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

		
	/**
	 * Logs only when the write succeeds; the index is appended directly to the file name in the
	 * message.
	 */
	@Override
	protected void createExcelFile(String excelName, Workbook workbook, int i) {
		if (createExcelFile(excelName, workbook)) {
			logger.warn(new Date() + ":Create:" + excelName + i);
		}
	}
	
	/**
	 * Returns true when the workbook was written and closed, and false if writing or closing
	 * failed. The stack trace is printed for a write failure but not for a close failure.
	 */
	@Override
	protected boolean createExcelFile(String excelName, Workbook workbook) {
		boolean ret = true;
		File f = new File(excelName);
		// A leftover file is deleted first, so the workbook is never written over an existing
		// file.
		if (f.exists()) {
			f.delete();
		}
		// Loops until the old file is gone. Each failed delete shows a modal dialog and then tries
		// again, so a file held open elsewhere blocks this call until it is released.
		while (true) {
			if (!f.exists()) {
				try (FileOutputStream outputStream = new FileOutputStream(excelName)) {
					outputStream.flush();
					workbook.write(outputStream);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ret = false;
				} catch (Exception e) {
					e.printStackTrace();
					ret = false;
				} finally {
					// The workbook is closed whether or not the write worked.
					if (workbook != null) {
						try {
							workbook.close();
						} catch (IOException e) {
							ret = false;
						}
					}
				}
				return ret;
			}
			// the old file could not be deleted, ask the user to close it
			JOptionPane.showMessageDialog(null, " Hi  You are too fast Close the File:" + excelName);
			f.delete();
		}
	}

	
	//Flow_uuid-UNIT
	private void updatePropertisFlowsUnit() throws ParserConfigurationException {
		// Builds propertisFlowsUnit in two stages. First it maps each unit group UUID, lowercased,
		// to the name of the first unit element in that file. Then it maps each flow property UUID
		// to the unit name of the group it references.
		logger.warn("updatePropertisFlowsUnit");

		final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		final XPathFactory xPathfactory = XPathFactory.newInstance();
		final XPath xpath = xPathfactory.newXPath();

		// Local to this call; only the flow property mapping is kept afterwards, in the static
		// map.
		HashMap<String, String> propertisUnit = new HashMap<String, String>();
		try {
			// UNITGROUP-UNIT
			final File pathP = new File(folderPackage + unitgroups_ILCD + File.separator);
			final File[] files = pathP.listFiles();

			Document processDoc;

			String name="";
			// A folder that is missing gives a null listing, and the loop then does nothing.
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isFile()) {
					processDoc = docBuilder.parse(files[i]);
					processDoc.getDocumentElement().normalize();
					// Only the first unit element in each file is read, and an id or name that is
					// missing stays an empty string.
					final NodeList list = (NodeList) xpath.evaluate("//unit", processDoc, XPathConstants.NODESET);
					String id = "";
					name = "";
					if (list.getLength() > 0) {
						final Node node = list.item(0);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							final Element elem = (Element) node;
							if (elem.getElementsByTagName("name").item(0) != null) {
								name = ((Element) elem.getElementsByTagName("name").item(0)).getTextContent();

							}
							if (processDoc.getElementsByTagName("common:UUID").item(0) != null) {
								id = processDoc.getElementsByTagName("common:UUID").item(0).getTextContent().trim()
										.toLowerCase();
							}
							propertisUnit.put(id, name);
						}
					}
				}
			}

			// The reference package is read second, so its unit group names replace those from the
			// working package when the UUIDs match.
			final File pathP1 = new File(folderPackageRef + unitgroups_ILCD + File.separator);
			final File[] files1 = pathP1.listFiles();
			
			for (int i = 0; files1 != null && i < files1.length; i++) {
				if (files1[i].isFile()) {
					processDoc = docBuilder.parse(files1[i]);
					processDoc.getDocumentElement().normalize();
					final NodeList list = (NodeList) xpath.evaluate("//unit", processDoc, XPathConstants.NODESET);
					String id = "";
					name = "";
					if (list.getLength() > 0) {
						final Node node = list.item(0);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							final Element elem = (Element) node;
							if (elem.getElementsByTagName("name").item(0) != null) {
								name = ((Element) elem.getElementsByTagName("name").item(0)).getTextContent();

							}
							if (processDoc.getElementsByTagName("common:UUID").item(0) != null) {
								id = processDoc.getElementsByTagName("common:UUID").item(0).getTextContent().trim()
										.toLowerCase();
							}
							// Keys here are trimmed and lowercased.
							propertisUnit.put(id, name);
						}
					}
				}
			}	
			int i=0;

			// flowpropertes-unitgroups
			final File pathP2 = new File(folderPackage + flowproperties_ILCD);
			// This folder path is joined without File.separator, unlike the unit group paths.
			final File[] files2 = pathP2.listFiles();
			
			for (i = 0; files2 != null && i < files2.length; i++) {
				if (files2[i].isFile()) {
					processDoc = docBuilder.parse(files2[i]);
					processDoc.getDocumentElement().normalize();
					String id = "";
					name = "";
					// The referenced group id is used as written, without trimming or lowercasing.
					// A group that is not found stores a null unit.
					if (processDoc.getElementsByTagName("referenceToReferenceUnitGroup").item(0) != null) {
						name = ((Element) processDoc.getElementsByTagName("referenceToReferenceUnitGroup").item(0))
								.getAttribute("refObjectId");
					}
					if (processDoc.getElementsByTagName("common:UUID").item(0) != null) {
						id = ((Element) processDoc.getElementsByTagName("common:UUID").item(0))
								.getTextContent();
					}
					// The flow property UUID is stored untrimmed, as the element's raw text.
					propertisFlowsUnit.put(id, propertisUnit.get(name));
				}
			}
			
			// flow properties from the reference package
			final File pathP4 = new File(folderPackageRef + flowproperties_ILCD);
			final File[] files4 = pathP4.listFiles();
			
			for (i = 0; files4 != null && i < files4.length; i++) {
				if (files4[i].isFile()) {
					processDoc = docBuilder.parse(files4[i]);
					processDoc.getDocumentElement().normalize();
					String id = "";
					name = "";
					if (processDoc.getElementsByTagName("referenceToReferenceUnitGroup").item(0) != null) {
						name = ((Element) processDoc.getElementsByTagName("referenceToReferenceUnitGroup").item(0))
								.getAttribute("refObjectId");
					}
					if (processDoc.getElementsByTagName("common:UUID").item(0) != null) {
						id = ((Element) processDoc.getElementsByTagName("common:UUID").item(0))
								.getTextContent();
					}
					// The reference package again comes second, so its entries replace
					// working-package entries with the same UUID.
					propertisFlowsUnit.put(id, propertisUnit.get(name));
				}
			}
			
		} catch (Exception e) {
			// Any parse or IO error stops the rest of the loading. Entries stored before the error
			// stay in the static map.
			System.out.println(e.toString());
		}
	}

	/**
	 * Loads units into propertisFlowsUnit first, then reads method settings from the reference
	 * package's config file. It returns a map keyed by each method's uuid attribute. A missing
	 * file gives an empty map, and refPercentage keeps its value.
	 */
	protected HashMap<String, MethodBean> updateFromConfig() throws ParserConfigurationException {
		
		updatePropertisFlowsUnit();
		
		HashMap<String, MethodBean> methodMap = new HashMap<String, MethodBean>();
		final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		try {
			final File pathProcess = new File(folderPackageRef + "//other//lookLciMethodInformation.config");
			if (pathProcess.isFile()) {
			final Document processDoc = docBuilder.parse(pathProcess);
			final NodeList elemgeneralComment = processDoc.getElementsByTagName("configurationLCIAMethod");
			if (elemgeneralComment != null) {
				// Each configurationLCIAMethod element becomes one MethodBean. When a uuid
				// repeats, the later element replaces the earlier one.
				for (int t = 0; t < elemgeneralComment.getLength(); t++) {
					final Element e = (Element) elemgeneralComment.item(t);
					methodMap.put(e.getAttribute("uuid"), new MethodBean(e.getAttribute("uuid"), e.getAttribute("unitVal"),
							e.getAttribute("globalVal"), e.getAttribute("weightedVal"), e.getAttribute("shortDesc")));
				}
			}
			// A missing percentageLCIA element makes item(0) null and throws. The catch below
			// takes it, and the methods already read are still returned.
			if (processDoc.getElementsByTagName("percentageLCIA") != null
					&& processDoc.getElementsByTagName("percentageLCIA").item(0).getTextContent() != null) {
				final String val = processDoc.getElementsByTagName("percentageLCIA").item(0).getTextContent().trim();
				if (val.length() > 0) {
					try {
						double d = Double.parseDouble(val);
						// Text that does not parse leaves refPercentage at its previous value.
						refPercentage = d;
					} catch (NumberFormatException e) {
					}
				}
			}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.warn("updateFromConfig done");
		// The result is returned and not stored here; callers assign methodConfigMap themselves.
		return methodMap;
	}

}
