/*
 * Shared settings and helpers for a Swing tool that uses Apache POI to write Excel results under a
 * base folder. Each folder constant starts and ends with File.separator and is appended to
 * folderPackage. createResult builds the output tree from those paths. The style builders,
 * sheetName, readWorkbook and createExcelFile prepare, name, read and finally write and close the
 * workbooks.
 */
package general;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Util {

	/**
	 * This is an instance field, so each Util instance holds its own reference; the three-argument
	 * createExcelFile logs through it.
	 */
	public Logger logger = Logger.getLogger(Util.class);

	protected static final String SUMMARY = "Summary";
	protected static final String SUMMARY_GRAPH = "Summary Graph";

	protected static final String SUMMARY_CHAR = "SUMMARY_Char";
	protected static final String SUMMARY_WEIGHT = "SUMMARY_Weight";

	protected static final String WATER = "b2ad66ce-c78d-11e6-9d9d-cec0c932ce01";

	/**
	 * This is the base folder that createResult and the path constants below are joined to. It is
	 * static and mutable, so setting it once moves every derived path.
	 */
	public static String folderPackage = "C:\\";
	public static String folderPackageRef = "C:\\";

	/**
	 * Each path begins and ends with the separator, so folderPackage + RESULT + "x.xlsx" forms a
	 * full file path without extra joins.
	 */
	public static String other = File.separator + "LED-RESULT" + File.separator;
	public static String PROCESSES_ILCD = File.separator + "ILCD" + File.separator + "processes" + File.separator;
	public static String method_ILCD = File.separator + "ILCD" + File.separator + "lciamethods" + File.separator;
	public static String model_ILCD = File.separator + "ILCD" + File.separator + "lifecyclemodels" + File.separator;
	public static String flows_ILCD = File.separator + "ILCD" + File.separator + "flows" + File.separator;
	public static String unitgroups_ILCD = File.separator + "ILCD" + File.separator + "unitgroups" + File.separator;
	public static String flowproperties_ILCD = File.separator + "ILCD" + File.separator + "flowproperties" + File.separator;
	public static String RESULT = File.separator + "LED-RESULT" + File.separator + "MODEL_RESULT" + File.separator;
	public static String PROCESESS_PAR = File.separator + "LED-RESULT" + File.separator + "PROCESSES_PAR"
			+ File.separator;
	public static String AGREGATED_DATASET = File.separator + "LED-RESULT" + File.separator + "AGGREGATED_DATASET"
			+ File.separator;
	public static String REFERENCE_TO_RESULT = File.separator + "LED-RESULT" + File.separator + "REFERENCE_TO_RESULT"
			+ File.separator;

	public static String REFERENCE_TO_REF = File.separator + "LED-RESULT" + File.separator + "REFERENCE_TO_REF"
			+ File.separator;

	public static String IMG = File.separator + "LED-RESULT" + File.separator + "IMG" + File.separator;

	public static String PROCESESS_ANALISY = File.separator + "LED-RESULT" + File.separator + "PROCESSES_ANALYSED"
			+ File.separator;
	public static String folderIlcdLifecyclemodels = File.separator + "ILCD" + File.separator + "lifecyclemodels"
			+ File.separator;

	public static int maxY = 145;
	public static int maxX = 38;
	public static int maxProdo = 2775;

	protected static String START_AGGREGATION = "Start aggregation";

	public static String Input = "Input";
	public static String Output = "Output";

	protected static final String DIFFERENCE = "Difference";

	protected static final String LCIA_Provider = "LCIA_Provider";

	static final String TEST_ID_FLOW_DET = "9575e5d0-f865-4ad1-9d98-6b0d6e275780";
	public static String lciAnalysis = "LCI Analysis";
	public static String lciRelevanceCheckEF = "Relevance check EF";
	public static String lciRelevanceCheckIC = "Relevance check IC";
	public static String lciCompareResult = "Compare different EF packages";
	public static String lciaProvider = "LCIA_Provider";
	public static String lcihelp = "Help";
	public static String lciinfo = "Info";
	public static String lciexit = "EXIT";
	
	public static String nameMenu ="look@LCI";

	/**
	 * Whatever Double.parseDouble accepts counts as a number, for example "1e3", " 2.5 "
	 * (surrounding whitespace is trimmed) or "NaN". A null argument throws NullPointerException,
	 * which is not caught here.
	 */
	protected static boolean checkIsNumber(String number) {
		try {
			Double.parseDouble(number);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Both conditions are needed. A path that exists but cannot be read returns false, and a
	 * readable directory returns true.
	 */
	protected static boolean fileExists(String path) {
		File test = new File(path);
		if (test.exists() && test.canRead()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * This uses exact == on doubles, so 0.1 + 0.2 compared with 0.3 gives false. Any NaN argument
	 * also gives false.
	 */
	protected static boolean checkUgulianza(double x, double a) {

		if (x == a) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * File.mkdir makes only one level, so LED-RESULT (other) is created first and its subfolders
	 * afterwards. folderPackage itself must already exist.
	 */
	protected static void createResult() {

		File directoryOther = new File(folderPackage + other);

		if (!directoryOther.exists()) {

			directoryOther.mkdir();
		}

		File directory = new File(folderPackage + RESULT);

		if (!directory.exists()) {

			directory.mkdir();
		}

		File directory1 = new File(folderPackage + PROCESESS_PAR);

		if (!directory1.exists()) {

			directory1.mkdir();
		}

		File directory2 = new File(folderPackage + AGREGATED_DATASET);

		if (!directory2.exists()) {

			directory2.mkdir();
		}

		File directory3 = new File(folderPackage + REFERENCE_TO_RESULT);

		if (!directory3.exists()) {

			directory3.mkdir();
		}
		File directory4 = new File(folderPackage + REFERENCE_TO_REF);

		if (!directory4.exists()) {

			directory4.mkdir();
		}

		File directory5 = new File(folderPackage + IMG);

		if (!directory5.exists()) {

			directory5.mkdir();
		}

		File directory6 = new File(folderPackage + PROCESESS_ANALISY);

		if (!directory6.exists()) {

			directory6.mkdir();
		}

	}

	/**
	 * Logs only when the write succeeded. num is appended straight after the name, so "out.xlsx"
	 * with 3 logs "out.xlsx3".
	 */
	protected void createExcelFile(String excelName, Workbook workbook, int num) {
		if (createExcelFile(excelName, workbook)) {
			logger.warn(new Date() + ":Create:" + excelName + num);
		}

	}

	/**
	 * Each call adds a new style and font to the workbook, so callers should build it once per
	 * workbook and reuse it. The font is bold black Arial 11.
	 */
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
	 * Same as getStyle1 except the font colour is red.
	 */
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
	 * Create excel file
	 * 
	 * @param excelName the excel file
	 * @param workbook  the excel workbook
	 * @return true if everything is fine, false otherwise
	 */
	protected boolean createExcelFile(String excelName, Workbook workbook) {
		boolean ret = true;

		File fxls = new File(excelName);
		// An older file of the same name is removed first, so the stream below always starts a new
		// file.
		if(fxls.exists())fxls.delete();
		
		// the file cannot be deleted while it is still open elsewhere
		while (fxls.exists()) {
			// The dialog blocks, and the loop retries the delete until the user closes the file in
			// the program that still holds it open.
			JOptionPane.showMessageDialog(null, " Hi  You are too fast Close the File:" + excelName);
			fxls.delete();

		}

		// Try-with-resources closes the stream after the write, including when write throws.
		try (FileOutputStream os = new FileOutputStream(excelName)){
			os.flush();
			// generate a file that corresponds to content of Workbook
			workbook.write(os);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret =  false;
		} catch (Exception e) {
			e.printStackTrace();
			ret =  false;
		} finally {
			// The workbook is closed on every path, so callers must not use it after this call. A
			// failure while closing also makes the result false.
			try {
				if (workbook != null) {
					workbook.close();
				}
			} catch (IOException e) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * The closing message of a job: all files processed, or the files (and folders) in failed,
	 * each followed by a space, that could not be.
	 */
	protected static String processedMessage(String failed) {
		// Any non-empty string selects the failure text, for example "a.xlsx b.xlsx ".
		return failed.isEmpty() ? "All the files have been processed " : "These files could not be processed: " + failed;
	}

	/**
	 * Reads a workbook and closes its file at once, also when the file is no workbook.
	 */
	protected static Workbook readWorkbook(File file) throws IOException {
		try (FileInputStream inputStream = new FileInputStream(file)) {
			return new XSSFWorkbook(inputStream);
		}
	}

	/**
	 * A sheet name Excel accepts and the workbook does not hold yet: forbidden characters become
	 * spaces, the name is cut to 31 characters, and a name already taken ends in (2), (3), ...
	 */
	protected static String sheetName(Workbook workbook, String name) {
		// createSafeSheetName replaces characters Excel forbids and cuts the name to 31
		// characters. The loop below then only has to avoid duplicates.
		String base = WorkbookUtil.createSafeSheetName(name);
		String safe = base;
		// Each pass tries the next number until the name is free. If "Data" and "Data(2)" are
		// taken, the result is "Data(3)".
		for (int n = 2; workbook.getSheet(safe) != null; n++) {
			String suffix = "(" + n + ")";
			// The base is shortened so the name plus suffix stays within 31 characters. A
			// 31-character base with "(2)" keeps 28 characters, giving 28 + 3 = 31.
			safe = base.substring(0, Math.min(base.length(), 31 - suffix.length())) + suffix;
		}
		return safe;
	}

	public static CellStyle getStyleStintific(Workbook workbook) {
		CellStyle st = workbook.createCellStyle();
		DataFormat df = workbook.createDataFormat();
		// The format shows two decimals in scientific notation, so 12345 displays as 1.23E+04. The
		// stored value is unchanged.
		st.setDataFormat(df.getFormat("0.00E+00"));

		// Like the other builders, this adds a new font and style each call. Here the font is bold
		// italic Arial 10 in black.
		XSSFFont font = (XSSFFont) workbook.createFont();
		font.setFontHeightInPoints((short) 10);
		font.setFontName("Arial");
		font.setItalic(true);
		font.setBold(true);
		font.setColor(IndexedColors.BLACK.getIndex());
		st.setFont(font);
		st.setFillBackgroundColor(IndexedColors.BLACK.getIndex());
		st.setFillForegroundColor(IndexedColors.BLACK.getIndex());
		return st;
	}
	
	
}
