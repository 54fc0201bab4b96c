/*
 * Builds a relevance-check workbook for elementary flows from the .xlsx result files in one
 * folder. updateFromExcel reads the SUMMARY sheet of each workbook and groups flow rows under the
 * section row above them. It merges repeats of the same flow across files and counts the workbooks
 * read into valAllProcess. execute then writes one sheet per section through createSheet, whose
 * shares divide by that count, so updateFromExcel must run before any sheet is made.
 * createExcelFile writes the result as RELEVANCE CHECK_EF.xlsx into the scanned folder, which a
 * later run lists again as an input and reads like any other.
 */
package fenvaRia;

import general.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import jrc.bean.DetailFormBean;
import jrc.bean.FormBean;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ProcesSecondRun extends Util {
    static final Logger logger = Logger.getLogger(ProcesSecondRun.class);
    /**
     * Count of workbooks with a SUMMARY sheet, kept as text. updateFromExcel sets it, execute
     * passes it to each createSheet call, and createSheet parses it back to a double.
     */
    private String valAllProcess = "";

    public void execute(String folderOutputProcess) throws ParserConfigurationException {
        // Reset so that a second call on the same object does not reuse the last count.
        // updateFromExcel overwrites it in its finally block, even when the folder listing fails.
        valAllProcess = "0";
        HashMap<String, FormBean> mappInfo = updateFromExcel(folderOutputProcess);
        Workbook workbook = new XSSFWorkbook();
        // There is one sheet per map key, in HashMap order rather than input order. The keys are
        // lowercased, trimmed cell texts; sheetName keeps them apart once cut to a valid name.
        final Iterator<?> it = mappInfo.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            FormBean meBean = mappInfo.get(me.getKey());
            createSheet(workbook, meBean, me.getKey().toString(), valAllProcess);
        }
        // The output goes into the folder that was just scanned. createExcelFile closes the
        // workbook, so it cannot be written a second time.
        createExcelFile(folderOutputProcess + File.separator + "RELEVANCE CHECK_EF.xlsx", workbook);
        logger.warn("EF checks END");
    }

    /**
     * Writes a ten-column sheet: a styled header row, then one row per merged flow of the section,
     * in HashMap order. A section with no flows yields a sheet with only the header.
     */
    private void createSheet(Workbook workbook, FormBean meBean, String nameSheet, String valAllProcess) {
        XSSFSheet sheetName = (XSSFSheet) workbook.createSheet(sheetName(workbook, nameSheet));
        // Both styles are created again for each sheet, so each sheet adds two more cell styles to
        // the workbook.
        CellStyle stylePercentage = getStylePercentage(workbook);
        int sheetSumaryInt = 0;
        CellStyle style = getStyle2(workbook);
        // sheetSumaryInt is the next free row index. The header takes row 0 and each flow takes
        // the next row.
        Row rowSheetSumaryUpdate1 = sheetName.createRow(sheetSumaryInt++);
        Cell cellSheetSummary100 = rowSheetSumaryUpdate1.createCell(0);
        Cell cellSheetSummary11 = rowSheetSumaryUpdate1.createCell(1);
        Cell cellSheetSummary12 = rowSheetSumaryUpdate1.createCell(2);
        Cell cellSheetSummary13 = rowSheetSumaryUpdate1.createCell(3);
        Cell cellSheetSummary14 = rowSheetSumaryUpdate1.createCell(4);
        Cell cellSheetSummary15 = rowSheetSumaryUpdate1.createCell(5);
        Cell cellSheetSummary16 = rowSheetSumaryUpdate1.createCell(6);
        Cell cellSheetSummary17 = rowSheetSumaryUpdate1.createCell(7);
        Cell cellSheetSummary18 = rowSheetSumaryUpdate1.createCell(8);
        Cell cellSheetSummary19 = rowSheetSumaryUpdate1.createCell(9);

        cellSheetSummary100.setCellStyle(style);
        cellSheetSummary11.setCellStyle(style);
        cellSheetSummary12.setCellStyle(style);
        cellSheetSummary13.setCellStyle(style);
        cellSheetSummary14.setCellStyle(style);
        cellSheetSummary15.setCellStyle(style);
        cellSheetSummary16.setCellStyle(style);
        cellSheetSummary17.setCellStyle(style);
        cellSheetSummary18.setCellStyle(style);
        cellSheetSummary19.setCellStyle(style);

        cellSheetSummary100.setCellValue("Elementary flow");
        cellSheetSummary11.setCellValue("uuid");
        cellSheetSummary12.setCellValue("max relevance");
        cellSheetSummary13.setCellValue("Source excel");
        cellSheetSummary14.setCellValue("min relevance");
        cellSheetSummary15.setCellValue("average");
        cellSheetSummary16.setCellValue("average total datasets");
        cellSheetSummary17.setCellValue("relevant in datasets");
        cellSheetSummary18.setCellValue("total datasets analyzed");
        cellSheetSummary19.setCellValue("relevance share [%]");
        final Iterator<?> it = meBean.getFormBean().entrySet().iterator();
        // totalProcesses is at least 1 whenever rows are written, since a section only enters the
        // map while reading a workbook that has already been counted.
        double totalProcesses = Double.parseDouble(valAllProcess);
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            DetailFormBean meBeanDet = meBean.getFormBean().get(me.getKey());
            Row rowSheetSumaryUpdate = sheetName.createRow(sheetSumaryInt++);
            Cell cellSheetSummary0 = rowSheetSumaryUpdate.createCell(0);
            Cell cellSheetSummary1 = rowSheetSumaryUpdate.createCell(1);
            Cell cellSheetSummary2 = rowSheetSumaryUpdate.createCell(2);
            Cell cellSheetSummary3 = rowSheetSumaryUpdate.createCell(3);
            Cell cellSheetSummary4 = rowSheetSumaryUpdate.createCell(4);
            Cell cellSheetSummary5 = rowSheetSumaryUpdate.createCell(5);
            Cell cellSheetSummary6 = rowSheetSumaryUpdate.createCell(6);
            Cell cellSheetSummary7 = rowSheetSumaryUpdate.createCell(7);
            Cell cellSheetSummary8 = rowSheetSumaryUpdate.createCell(8);
            Cell cellSheetSummary9 = rowSheetSumaryUpdate.createCell(9);
            cellSheetSummary0.setCellValue(meBeanDet.getName());
            cellSheetSummary1.setCellValue(meBeanDet.getUUID());
            // Columns 2, 4, 5, 6 and 9 hold fractions shown with the 0.000% format. Columns 7 and
            // 8 are plain counts.
            cellSheetSummary2.setCellStyle(stylePercentage);
            cellSheetSummary3.setCellValue(meBeanDet.getSourceExcelName());
            cellSheetSummary4.setCellStyle(stylePercentage);
            cellSheetSummary5.setCellStyle(stylePercentage);
            cellSheetSummary6.setCellStyle(stylePercentage);
            cellSheetSummary9.setCellStyle(stylePercentage);
            cellSheetSummary2.setCellValue(meBeanDet.getHaigherP());
            cellSheetSummary4.setCellValue(meBeanDet.getLowerP());
            // The flow's sum divided by its own count: a sum of 0.9 and a count of 3 give 0.3,
            // shown as 30.000%.
            cellSheetSummary5.setCellValue(meBeanDet.getPerchentageSum() / meBeanDet.getCountUuid());
            // Turns the count into a double through its text form, whatever its numeric type, so
            // the share below is a floating-point division.
            double countUuidValue = Double.parseDouble("" + meBeanDet.getCountUuid());
            cellSheetSummary7.setCellValue(countUuidValue);
            // The same sum spread over every counted workbook: 0.9 over 4 workbooks gives 0.225,
            // shown as 22.500%.
            cellSheetSummary6.setCellValue(meBeanDet.getPerchentageSum() / totalProcesses);
            cellSheetSummary8.setCellValue(totalProcesses);
            // With a count of 3 and 4 workbooks the share is 0.75, shown as 75.000%.
            double relevanceShare = countUuidValue / totalProcesses;
            cellSheetSummary9.setCellValue(relevanceShare);
        }
    }

    /**
     * Deletes any older copy, then writes the workbook once and closes both the stream and the
     * workbook. Returns false if opening, writing or closing fails, after printing the stack
     * trace.
     */
    @Override
    protected boolean createExcelFile(String excelName, Workbook workbook) {
        boolean ret = true;
        FileOutputStream outputStream = null;
        File file = new File(excelName);
        // The result of delete is not checked; the loop below tests the file again instead.
        if (file.exists()) {
            file.delete();
        }
        // The file is still there when it is open in another program: ask to close it
        while (file.exists()) {
            // The dialog blocks until it is dismissed, then delete is tried again, so the method
            // does not go on until the old file is gone.
            JOptionPane.showMessageDialog(null, " Hi Tomas You are too fast Close the File:" + excelName);
            file.delete();
        }
        // The file was just removed, so the body runs. Every path through it ends in break, so it
        // runs at most once and never retries.
        while (!file.exists()) {
            try {
                // Opening the stream creates the file. FileNotFoundException here means the path
                // or folder cannot be written.
                outputStream = new FileOutputStream(excelName);
                outputStream.flush();
                workbook.write(outputStream);
                break;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ret = false;
                break;
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
                break;
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = false;
                }
                // The workbook is closed here as well, so the caller must not use it after this
                // call.
                if (workbook != null) {
                    try {
                        workbook.close();
                    } catch (IOException e) {
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Scans every .xlsx file directly in the folder and returns the sections found in their
     * SUMMARY sheets, keyed by the text of column A. A row with text in A, none in G and some in F
     * opens a section. A later row with A empty and G filled, unless G reads Country, is a flow
     * added to the open section.
     */
    private HashMap<String, FormBean> updateFromExcel(String folder) throws ParserConfigurationException {
        HashMap<String, FormBean> methodMap = new HashMap<String, FormBean>();
        Workbook workbook = null;
        int valProcess = 0;
        try {
            File pathProcess = new File(folder);
            // listFiles returns null when the folder is missing or unreadable. The loop then
            // throws, the outer catch logs it and an empty map is returned.
            File[] filesProcess = pathProcess.listFiles();
            // det is the section that flow rows go to. It starts as a bean kept out of the map, so
            // flow rows before any section row are not written out. It is not reset per file, so a
            // file's first flow rows join the last section of the file before.
            FormBean det = new FormBean();
            for (int i = 0; i < filesProcess.length; i++) {

                // Non-short-circuit & evaluates both sides. The suffix check is case-sensitive, so
                // a file ending in .XLSX is skipped.
                if (filesProcess[i].isFile() & filesProcess[i].getAbsolutePath().endsWith(".xlsx")) {
                    try {
                    workbook = readWorkbook(filesProcess[i]);
                    if (workbook.getSheet(SUMMARY) != null) {
                        Sheet firstSheet = workbook.getSheet(SUMMARY);
                        Iterator<Row> iterator = firstSheet.iterator();
                        // Counted as soon as the SUMMARY sheet exists, before any row is read.
                        valProcess++;
                        while (iterator.hasNext()) {
                            Row nextRow = iterator.next();
                            if (getVal(nextRow.getCell(0)).length() > 0 && getVal(nextRow.getCell(6)).length() < 1 && getVal(nextRow.getCell(5)).length() > 0) {
                                // Sections with the same key in different workbooks share one
                                // bean, so their flows are merged.
                                if (methodMap.containsKey(getVal(nextRow.getCell(0)))) {
                                    det = methodMap.get(getVal(nextRow.getCell(0)));
                                } else {
                                    det = new FormBean();
                                    methodMap.put(getVal(nextRow.getCell(0)), det);
                                }
                            }
                            // Cell 6 is not null here, because getVal returned text for it, so
                            // toString cannot throw NullPointerException.
                            if (getVal(nextRow.getCell(0)).length() < 1 && getVal(nextRow.getCell(6)).length() > 0 && !nextRow.getCell(6).toString().equalsIgnoreCase("Country")) {

                                // Flows match on column J followed by column G: J abc and G water
                                // give abcwater, so the same flow from several files is merged
                                // into one DetailFormBean.
                                String key = getVal(nextRow.getCell(9)).toLowerCase() + getVal(nextRow.getCell(6)).toLowerCase();
                                // Counts every flow row of the section, repeats included.
                                det.setCount(det.getCount() + 1);
                                if (det.getFormBean().containsKey(key)) {
                                    DetailFormBean detail = det.getFormBean().get(key);
                                    // A repeat is merged through addNew with its own file name and
                                    // column H value; the put then stores the same object again.
                                    detail.addNew(new DetailFormBean(getVal(nextRow.getCell(9)), getVal(nextRow.getCell(6)), filesProcess[i].getName(), getVal(nextRow.getCell(7))));
                                    det.getFormBean().put(key, detail);
                                } else {
                                    DetailFormBean info = new DetailFormBean(getVal(nextRow.getCell(9)), getVal(nextRow.getCell(6)), filesProcess[i].getName(), getVal(nextRow.getCell(7)));
                                    det.getFormBean().put(key, info);
                                }
                            }

                        }
                    }
                    // Closed once per file; the finally block below closes the last one again.
                    workbook.close();
                    } catch (Exception e) {
                        // an unreadable workbook, such as the lock file of an open one, is skipped
                        logger.error(filesProcess[i] + ": " + e.toString());
                    }
                }
            }

        } catch (Exception e) {
            logger.error("aaaaaaaaaaaaaa" + e.getStackTrace());
            e.printStackTrace();
        } finally {
            logger.warn("finally");
            // A workbook that cannot be read is not counted.
            valAllProcess = "" + valProcess;
            if (workbook != null) {
                try {
                    logger.warn("workbook" + workbook.getAllNames().size());
                    workbook.close();
                } catch (IOException e) {
                }
            }
        }
        return methodMap;
    }

    /**
     * Writes through the two-argument createExcelFile, and logs the time, file name and index only
     * when that write succeeded.
     */
    @Override
    protected void createExcelFile(String excelName, Workbook workbook, int i) {
        if (createExcelFile(excelName, workbook)) {
            logger.warn(new Date() + ":" + "Create:" + excelName + i);
        }
    }

    /**
     * Gives cell text for comparisons and keys. Numbers use Java's double text, so 12 becomes
     * 12.0, and strings are lowercased and trimmed. Null, blank, boolean, formula and error cells
     * all give an empty string.
     */
    private static String getVal(Cell cell) {
        if (cell != null) {
            switch (cell.getCellType()) {
                case Cell.CELL_TYPE_NUMERIC:
                    return cell.getNumericCellValue() + "";
                case Cell.CELL_TYPE_STRING:
                    return cell.getStringCellValue().toLowerCase().trim();
            }
        }
        return "";
    }

    /**
     * Bold, upright black Arial 11 with black fill colours; createSheet does not use it.
     */
    @Override
    protected CellStyle getStyle1(Workbook workbook) {

        CellStyle st = workbook.createCellStyle();
        XSSFFont font1 = (XSSFFont) workbook
                .createFont();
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
     * Header style for createSheet: bold italic blue Arial 11. Each call adds a new style and font
     * to the workbook.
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
     * Shows a fraction as a percentage with three decimals, so 0.1234 appears as 12.340% while the
     * stored value stays 0.1234.
     */
    protected CellStyle getStylePercentage(Workbook workbook) {

        CellStyle stylePercentage = workbook.createCellStyle();
        stylePercentage.setDataFormat(workbook.createDataFormat().getFormat("0.000%"));
        return stylePercentage;
    }
}
