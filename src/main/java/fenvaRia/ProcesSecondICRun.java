/*
 * Collects impact rows from every .xlsx workbook in a folder and writes them into one new workbook
 * saved in that same folder. updateFromExcel groups the chosen rows of each input's SUMMARY sheet
 * by method (column 0) and then by source file name. execute writes one sheet per method, keeps
 * the first bean seen for each method, and groups beans by process UUID. It then gives each method
 * a column number from 3 upward, which the two header builders and addSheetNameChar share through
 * methodMapIndex and the static valInt, so valInt must be set before they run. createExcelFile
 * then replaces the output file, waiting on a dialog until the old one can be deleted.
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

import jrc.bean.DetailFormBeanIC;
import jrc.bean.DetailFormBeanIC_SUMMARY;
import jrc.bean.FormBeanIC_SUMMARY;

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

/**
 * Constants such as SUMMARY, SUMMARY_CHAR and SUMMARY_WEIGHT, and helpers such as readWorkbook,
 * checkIsNumber, sheetName and getStyleStintific, are used unqualified, so they come from Util or
 * its ancestors.
 */
public class ProcesSecondICRun extends Util {
    static final Logger logger = Logger.getLogger( ProcesSecondICRun.class );
    /**
     * First column after the last method column, used to place the reference-flow columns on the
     * characterized summary sheet. It is static, so every instance sees the value left by the
     * latest execute call.
     */
    static int valInt = 0;

    /**
     * Builds the whole output in memory and writes it once at the end. Per-method sheets are
     * filled first because that pass also fills methodMap and methodSummaryMap, which the summary
     * sheets need.
     */
    public void execute(String folderOutputProcess) throws ParserConfigurationException {
        // Outer key is the method text from column 0, lowercased and trimmed; inner key is the
        // source file name without its extension; the value is the one row kept for that pair.
        HashMap<String, HashMap<String, DetailFormBeanIC>> mappInfo = this.updateFromExcel(folderOutputProcess);
        // Keyed by process UUID, so rows for the same process from different methods merge into
        // one summary row.
        HashMap<String, FormBeanIC_SUMMARY> methodSummaryMap = new HashMap<>();
        HashMap<String, DetailFormBeanIC> methodMap = new HashMap<>();
        // Maps each lowercased method key to its output column number, stored as decimal text and
        // parsed back with Integer.parseInt wherever it is used.
        HashMap<String, String> methodMapIndex = new HashMap<>();
        Workbook workbook = new XSSFWorkbook();
        Iterator<?> it = mappInfo.entrySet().iterator();
        // Styles are created once per workbook and shared by all cells; creating one per cell
        // would grow the workbook's style table.
        CellStyle style = getStyle2(workbook);
        CellStyle style3 = getStyle3(workbook);
        CellStyle styleNormal = this.getStyle1(workbook);
        CellStyle stylePercentage = this.getStylePercentage(workbook);
        CellStyle styleStintic = this.getStyleStintific(workbook);

        while(it.hasNext()) {
            Map.Entry me = (Map.Entry)it.next();
            HashMap<String, DetailFormBeanIC> hashDet = mappInfo.get(me.getKey());
            // One sheet per method key. Keys are already lowercased by getVal, and the key, made a
            // valid and unused name by sheetName, becomes the sheet name.
            XSSFSheet sheetName = (XSSFSheet)workbook.createSheet(sheetName(workbook, me.getKey().toString().trim().toLowerCase()));
            // Row 0 holds the headers, so data rows start at 1 and follow the inner map's
            // iteration order, not file order.
            int sheetSumaryInt = 0;
            Row rowSheetSumaryUpdate1 = sheetName.createRow(sheetSumaryInt++);
            Cell cellSheetSummary0 = rowSheetSumaryUpdate1.createCell(0);
            Cell cellSheetSummary1 = rowSheetSumaryUpdate1.createCell(1);
            Cell cellSheetSummary2 = rowSheetSumaryUpdate1.createCell(2);
            Cell cellSheetSummary3 = rowSheetSumaryUpdate1.createCell(3);
            Cell cellSheetSummary4 = rowSheetSumaryUpdate1.createCell(4);
            Cell cellSheetSummary5 = rowSheetSumaryUpdate1.createCell(5);
            Cell cellSheetSummary6 = rowSheetSumaryUpdate1.createCell(6);
            Cell cellSheetSummary7 = rowSheetSumaryUpdate1.createCell(7);
            Cell cellSheetSummary8 = rowSheetSumaryUpdate1.createCell(8);
            cellSheetSummary0.setCellStyle(style);
            cellSheetSummary1.setCellStyle(style);
            cellSheetSummary2.setCellStyle(style);
            cellSheetSummary3.setCellStyle(style);
            cellSheetSummary4.setCellStyle(style);
            cellSheetSummary5.setCellStyle(style);
            cellSheetSummary6.setCellStyle(style);
            cellSheetSummary7.setCellStyle(style);
            cellSheetSummary0.setCellValue("Process name");
            cellSheetSummary1.setCellValue("Location");
            cellSheetSummary2.setCellValue("UUID");
            cellSheetSummary3.setCellValue("Characterized results");
            cellSheetSummary4.setCellValue("Unit");
            cellSheetSummary5.setCellValue("normalized");
            cellSheetSummary6.setCellValue("weighted [Pt]");
            cellSheetSummary7.setCellValue("weighted [%]");
            cellSheetSummary8.setCellValue("Source excel");
            // Each entry is one source workbook's row for the current method.
            Iterator<?> itSec = hashDet.entrySet().iterator();

            while(itSec.hasNext()) {
                Map.Entry meSec = (Map.Entry)itSec.next();
                DetailFormBeanIC detForm = hashDet.get(meSec.getKey());
                Row rowUpdate1 = sheetName.createRow(sheetSumaryInt++);
                Cell cell0 = rowUpdate1.createCell(0);
                Cell cell1 = rowUpdate1.createCell(1);
                Cell cell2 = rowUpdate1.createCell(2);
                Cell cell3 = rowUpdate1.createCell(3);
                Cell cell4 = rowUpdate1.createCell(4);
                Cell cell5 = rowUpdate1.createCell(5);
                Cell cell6 = rowUpdate1.createCell(6);
                Cell cell7 = rowUpdate1.createCell(7);
                Cell cell8 = rowUpdate1.createCell(8);

                cell0.setCellStyle(styleNormal);
                cell1.setCellStyle(styleNormal);
                cell2.setCellStyle(styleNormal);
                cell3.setCellStyle(styleStintic);
                cell4.setCellStyle(styleNormal);
                cell5.setCellStyle(styleStintic);
                cell6.setCellStyle(styleStintic);
                cell7.setCellStyle(stylePercentage);
                cell8.setCellStyle(styleNormal);
                cell0.setCellValue(detForm.getNameProces());
                cell1.setCellValue(detForm.getLocation());
                cell2.setCellValue(detForm.getUuid());
                cell8.setCellValue(detForm.getSourceExcelName());

                // Text that checkIsNumber rejects leaves the cell styled but empty instead of
                // failing in parseDouble; the same holds for the other three numeric columns.
                if(checkIsNumber(detForm.getCharResult())) {
                    cell3.setCellValue(Double.parseDouble(detForm.getCharResult()));
                }

                cell4.setCellValue(detForm.getUnit());

                if(checkIsNumber(detForm.getNormalize())) {
                    cell5.setCellValue(Double.parseDouble(detForm.getNormalize()));
                }

                if(checkIsNumber(detForm.getWeightedPT())) {
                    cell6.setCellValue(Double.parseDouble(detForm.getWeightedPT()));
                }

                if(checkIsNumber(detForm.getWeightedPerch())) {
                    cell7.setCellValue(Double.parseDouble(detForm.getWeightedPerch()));
                }

                // Only the first bean for a method is kept; its getMethod and getUnit later become
                // that method's column headers on the summary sheets.
                if(!methodMap.containsKey(detForm.getMethod().toLowerCase().trim())) {
                    methodMap.put(detForm.getMethod().toLowerCase().trim(), detForm);
                }

                // The first bean for a UUID starts a new summary; later beans with that UUID are
                // added to it as details. The put afterwards stores the same object again.
                if(methodSummaryMap.containsKey(detForm.getUuid())) {
                    DetailFormBeanIC_SUMMARY dett = new DetailFormBeanIC_SUMMARY(detForm);
                    FormBeanIC_SUMMARY det = methodSummaryMap.get(detForm.getUuid());
                    det.addFormBean(dett);
                    methodSummaryMap.put(detForm.getUuid(), det);
                } else {
                    FormBeanIC_SUMMARY f = new FormBeanIC_SUMMARY(detForm);
                    methodSummaryMap.put(detForm.getUuid(), f);
                }
            }
        }

        // Columns 0 to 2 hold name, location and UUID, so method columns start at 3. With two
        // methods they get 3 and 4 in HashMap order, valM ends at 5, and the reference columns
        // land at 6, 7 and 8, leaving column 5 empty.
        int valM = 3;

        for(Map.Entry<String, DetailFormBeanIC> item : methodMap.entrySet()) {
            String key = item.getKey();
            methodMapIndex.put(key, "" + valM++);
        }

        // Must be set before the header and row builders below, which place the reference columns
        // from it.
        valInt = valM;
        Iterator<?> itSecond = methodSummaryMap.entrySet().iterator();
        // Two summary sheets share one layout: the first holds characterized values, the second
        // weighted values.
        XSSFSheet sheetNameChar = (XSSFSheet)workbook.createSheet(SUMMARY_CHAR);
        this.createHeadSheetNameChar(sheetNameChar, style, style3, methodMapIndex, methodMap);
        XSSFSheet sheetNameWeight = (XSSFSheet)workbook.createSheet(SUMMARY_WEIGHT);
        this.createHeadSheetName(sheetNameWeight, style, style3, methodMapIndex, methodMap);

        // Rows 0 and 1 are the two header rows, so data starts at 2, with one row per UUID.
        for(int dataRow = 2; itSecond.hasNext(); ++dataRow) {
            Map.Entry meSecond = (Map.Entry)itSecond.next();
            FormBeanIC_SUMMARY detFormSecond = methodSummaryMap.get(meSecond.getKey());
            this.addSheetNameChar(sheetNameChar, sheetNameWeight, styleNormal, stylePercentage, styleStintic, methodMapIndex, detFormSecond, dataRow, methodMap);
        }

        // The output goes into the scanned folder, so a later run opens it too and uses it only if
        // it has a sheet named by SUMMARY.
        this.createExcelFile(folderOutputProcess + File.separator + "RELEVANCE CHECK_IC.xlsx", workbook);
        logger.warn("IC END");
    }

    /**
     * Writes row i of both summary sheets for one process. Only the characterized sheet gets the
     * reference flow, amount and unit.
     */
    private void addSheetNameChar(XSSFSheet sheetNameChar, XSSFSheet sheetNameWeight, CellStyle styleNormal, CellStyle stylePercentage, CellStyle styleStintic, HashMap<String, String> methodMapIndex, FormBeanIC_SUMMARY detFormSecond, int i, HashMap<String, DetailFormBeanIC> methodMap) {
        Row rowSheetNameChar = sheetNameChar.createRow(i);
        Cell cellrowSheetNameChar0 = rowSheetNameChar.createCell(0);
        Cell cellrowSheetNameChar1 = rowSheetNameChar.createCell(1);
        Cell cellrowSheetNameChar20 = rowSheetNameChar.createCell(2);
        // Placed relative to valInt, so these columns move right as the number of methods grows.
        Cell cellrowSheetNameChar3 = rowSheetNameChar.createCell(valInt + 1);
        Cell cellrowSheetNameChar4 = rowSheetNameChar.createCell(valInt + 2);
        Cell cellrowSheetNameChar5 = rowSheetNameChar.createCell(valInt + 3);
        cellrowSheetNameChar0.setCellStyle(styleNormal);
        cellrowSheetNameChar1.setCellStyle(styleNormal);
        cellrowSheetNameChar20.setCellStyle(styleNormal);
        cellrowSheetNameChar3.setCellStyle(styleNormal);
        cellrowSheetNameChar4.setCellStyle(styleNormal);
        cellrowSheetNameChar5.setCellStyle(styleNormal);
        cellrowSheetNameChar0.setCellValue(detFormSecond.getProcessName());
        cellrowSheetNameChar1.setCellValue(detFormSecond.getLocation());
        cellrowSheetNameChar20.setCellValue(detFormSecond.getUuidProcessName());
        cellrowSheetNameChar3.setCellValue(detFormSecond.getReference());
        cellrowSheetNameChar4.setCellValue(detFormSecond.getAmountReference());
        cellrowSheetNameChar5.setCellValue(detFormSecond.getUnitReference());
        Row rowSheetNameWeight = sheetNameWeight.createRow(i);
        Cell cellsheetNameWeight0 = rowSheetNameWeight.createCell(0);
        Cell cellsheetNameWeight1 = rowSheetNameWeight.createCell(1);
        Cell cellsheetNameWeight20 = rowSheetNameWeight.createCell(2);
        cellsheetNameWeight0.setCellStyle(styleNormal);
        cellsheetNameWeight1.setCellStyle(styleNormal);
        cellsheetNameWeight0.setCellValue(detFormSecond.getProcessName());
        cellsheetNameWeight1.setCellValue(detFormSecond.getLocation());
        cellsheetNameWeight20.setCellValue(detFormSecond.getUuidProcessName());

        // Each method column gets a styled cell on both sheets, even when this process has no
        // value for that method.
        for(Map.Entry<String, DetailFormBeanIC> item : methodMap.entrySet()) {
            String key = item.getKey();
            int val = Integer.parseInt(methodMapIndex.get(key));
            Cell cellrowSheetNameChar2 = rowSheetNameChar.createCell(val);
            cellrowSheetNameChar2.setCellStyle(styleStintic);
            Cell cellrowSheetNameWeight2 = rowSheetNameWeight.createCell(val);
            cellrowSheetNameWeight2.setCellStyle(stylePercentage);
            // The lookup uses the same lowercased, trimmed method key that chose the column, so a
            // value lands under its own method's header.
            if(detFormSecond.getFormBean().containsKey(key)) {
                DetailFormBeanIC_SUMMARY detail = detFormSecond.getFormBean().get(key);
                if(checkIsNumber(detail.getCharValue())) {
                    // Characterized values use the scientific style, weighted values the
                    // percentage style.
                    cellrowSheetNameChar2.setCellValue(Double.parseDouble(detail.getCharValue()));
                }

                if(checkIsNumber(detail.getWeighted())) {
                    cellrowSheetNameWeight2.setCellValue(Double.parseDouble(detail.getWeighted()));
                }
            }
        }

    }

    /**
     * Header for the characterized sheet: row 0 has the fixed titles, the method names at their
     * columns and the reference titles after valInt; row 1 has each method's unit.
     */
    private void createHeadSheetNameChar(XSSFSheet sheetName, CellStyle style, CellStyle style3, HashMap<String, String> methodMapIndex, HashMap<String, DetailFormBeanIC> methodMap) {
        Row rowSheetSumaryUpdate1 = sheetName.createRow(0);
        Row rowSheetSumaryUpdate2 = sheetName.createRow(1);
        Cell cellSheetSummary0 = rowSheetSumaryUpdate1.createCell(0);
        Cell cellSheetSummary1 = rowSheetSumaryUpdate1.createCell(1);
        Cell cellSheetSummary2 = rowSheetSumaryUpdate1.createCell(2);
        // With valInt at 5 these headers sit at columns 6, 7 and 8, matching the cells
        // addSheetNameChar writes.
        Cell cellSheetSummary3 = rowSheetSumaryUpdate1.createCell(valInt + 1);
        Cell cellSheetSummary4 = rowSheetSumaryUpdate1.createCell(valInt + 2);
        Cell cellSheetSummary5 = rowSheetSumaryUpdate1.createCell(valInt + 3);
        cellSheetSummary0.setCellStyle(style);
        cellSheetSummary1.setCellStyle(style);
        cellSheetSummary2.setCellStyle(style);
        cellSheetSummary3.setCellStyle(style);
        cellSheetSummary4.setCellStyle(style);
        cellSheetSummary5.setCellStyle(style);
        cellSheetSummary0.setCellValue("Process name");
        cellSheetSummary1.setCellValue("Location");
        cellSheetSummary2.setCellValue("UUID");
        cellSheetSummary3.setCellValue("Reference flow");
        cellSheetSummary4.setCellValue("Amount");
        cellSheetSummary5.setCellValue("Unit");

        for(Map.Entry<String, DetailFormBeanIC> item : methodMap.entrySet()) {
            String key = item.getKey();
            // The representative bean kept in execute supplies both the method name and its unit.
            DetailFormBeanIC value = methodMap.get(key);
            int val = Integer.parseInt(methodMapIndex.get(key));
            Cell cellSheetSummary33 = rowSheetSumaryUpdate1.createCell(val);
            cellSheetSummary33.setCellStyle(style);
            cellSheetSummary33.setCellValue(value.getMethod());
            Cell cellSheetSummary22 = rowSheetSumaryUpdate2.createCell(val);
            cellSheetSummary22.setCellStyle(style3);
            cellSheetSummary22.setCellValue(value.getUnit());
        }

    }

    /**
     * Header for the weighted sheet: same fixed titles and method columns as the characterized
     * sheet, but no reference columns.
     */
    private void createHeadSheetName(XSSFSheet sheetName, CellStyle style, CellStyle style3, HashMap<String, String> methodMapIndex, HashMap<String, DetailFormBeanIC> methodMap) {
        Row rowSheetSumaryUpdate1 = sheetName.createRow(0);
        Row rowSheetSumaryUpdate2 = sheetName.createRow(1);
        Cell cellSheetSummary0 = rowSheetSumaryUpdate1.createCell(0);
        Cell cellSheetSummary1 = rowSheetSumaryUpdate1.createCell(1);
        Cell cellSheetSummary2 = rowSheetSumaryUpdate1.createCell(2);
        cellSheetSummary0.setCellStyle(style);
        cellSheetSummary1.setCellStyle(style);
        cellSheetSummary2.setCellStyle(style);
        cellSheetSummary0.setCellValue("Process name");
        cellSheetSummary1.setCellValue("Location");
        cellSheetSummary2.setCellValue("UUID");

        for(Map.Entry<String, DetailFormBeanIC> item : methodMap.entrySet()) {
            String key = item.getKey();
            DetailFormBeanIC value = methodMap.get(key);
            int val = Integer.parseInt(methodMapIndex.get(key));
            Cell cellSheetSummaryNew = rowSheetSumaryUpdate1.createCell(val);
            cellSheetSummaryNew.setCellStyle(style);
            cellSheetSummaryNew.setCellValue(value.getMethod());
            Cell cellSheetSummary22 = rowSheetSumaryUpdate2.createCell(val);
            cellSheetSummary22.setCellStyle(style3);
            // Weighted values are shown as shares, so the second header row labels every method
            // column with a percent sign instead of a unit.
            cellSheetSummary22.setCellValue("%");
        }

    }

    @Override
    protected boolean createExcelFile(String excelName, Workbook workbook) {
        boolean ret = true;

        File f = new File(excelName);
        // A first delete is tried before the loop, so the dialog appears only when the file is
        // still locked.
        if(f.exists()) {
            f.delete();
        }

        // the old file cannot be deleted while it is still open elsewhere
        for(; f.exists(); f.delete()) {
            // The modal dialog blocks until dismissed, then the loop's update step tries the
            // delete again; this repeats until the file is gone.
            JOptionPane.showMessageDialog(null, " Hi Marta You are too fast Close the File:" + excelName);
        }

        if(!f.exists()) {
            // Try-with-resources closes the stream even when the write fails.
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
                // The workbook is closed here whatever happened, so a caller cannot write the same
                // workbook again afterwards.
                if(workbook != null) {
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
     * Opens each workbook in turn and keeps only rows that pass the column filter, grouped by
     * method and then by file.
     */
    private HashMap<String, HashMap<String, DetailFormBeanIC>> updateFromExcel(String folder) throws ParserConfigurationException {
        HashMap<String, HashMap<String, DetailFormBeanIC>> methodMap = new HashMap<>();
        Workbook workbook = null;

        try {
            File pathProcess = new File(folder);
            // listFiles yields null when the folder cannot be listed; the loop then throws and the
            // outer catch handles it.
            File[] filesProcess = pathProcess.listFiles();
            HashMap<String, DetailFormBeanIC> hash = new HashMap<>();

            for(int i = 0; i < filesProcess.length; ++i) {
                // Files are chosen by a case-sensitive .xlsx suffix; subfolders are skipped.
                if(filesProcess[i].isFile() & filesProcess[i].getAbsolutePath().endsWith(".xlsx")) {
                    // This inner try keeps one bad file from stopping the scan of the rest.
                    try {
                    workbook = readWorkbook(filesProcess[i]);
                    if(workbook.getSheet(SUMMARY) != null) {
                        Sheet firstSheet = workbook.getSheet(SUMMARY);
                        Iterator<Row> iterator = firstSheet.iterator();
                        // The first row is passed to every bean built from this sheet, along with
                        // the row itself.
                        Row zeroRow = firstSheet.getRow(0);

                        while(iterator.hasNext()) {
                            Row nextRow = iterator.next();
                            String valCell = getVal(nextRow.getCell(0));
                            String valCell5 = getVal(nextRow.getCell(5));
                            // A row is taken when column 0 and column 5 have values and column 6
                            // is empty; blank, formula and boolean cells count as empty through
                            // getVal.
                            if(valCell.length() > 0 && getVal(nextRow.getCell(6)).length() < 1 && valCell5.length() > 0) {
                                // File name without the extension, lowercased, for example
                                // "Steel.xlsx" gives "steel"; this becomes the inner key and the
                                // sheet row's source.
                                String cod = filesProcess[i].getName().replaceAll(".xlsx", "").toLowerCase().trim();
                                DetailFormBeanIC f = new DetailFormBeanIC(nextRow, cod, zeroRow);
                                String methodCod = getVal(nextRow.getCell(0));

                                // If one file has several matching rows for the same method, only
                                // the first is kept.
                                if(methodMap.containsKey(methodCod)) {
                                    hash = methodMap.get(methodCod);
                                    if(!hash.containsKey(cod)) {
                                        hash.put(cod, f);
                                        methodMap.put(methodCod, hash);
                                    }
                                } else {
                                    hash = new HashMap<>();
                                    hash.put(cod, f);
                                    methodMap.put(methodCod, hash);
                                }
                            }
                        }
                    }
                    // Closed per file, so only the last opened workbook is still referenced when
                    // the loop ends.
                    workbook.close();
                    } catch(Exception e) {
                        // an unreadable workbook, such as the lock file of an open one, is skipped
                        logger.error(filesProcess[i] + ": " + e.toString());
                    }
                }
            }

            return methodMap;
        } catch (Exception e) {
            logger.error("aaaaaaaaaaaaaa"+e.getStackTrace());
            e.printStackTrace();
        } finally {
            logger.warn("finally");
            // Runs on both normal and failed exits and closes the last workbook opened, ignoring
            // any error from close.
            if(workbook != null) {
                try {
                    logger.warn("workbook"+workbook.getAllNames().size());
                    workbook.close();
                } catch (IOException e) {
                }
            }

        }

        // This is reached only when the folder cannot be listed; the map is then empty.
        return methodMap;
    }

    @Override
    protected void createExcelFile(String excelName, Workbook workbook, int i) {
        if(this.createExcelFile(excelName, workbook)) {
            logger.warn(new Date() + ":Create:" + excelName + i);
        }

    }

    /**
     * Turns a cell into comparison text: numbers become their double form, strings are lowercased
     * and trimmed, and null or other cell types give an empty string.
     */
    private static String getVal(Cell cell) {
        if(cell != null) {
            switch(cell.getCellType()) {
                case Cell.CELL_TYPE_NUMERIC:
                    // A cell holding 5 yields "5.0", so numeric method codes keep the ".0" suffix
                    // in keys and sheet names.
                    return "" + cell.getNumericCellValue();
                case Cell.CELL_TYPE_STRING:
                    return cell.getStringCellValue().toLowerCase().trim();
                default:
                    break;
            }
        }

        return "";
    }

    @Override
    protected CellStyle getStyle1(Workbook workbook) {
        CellStyle st = workbook.createCellStyle();
        XSSFFont font1 = (XSSFFont)workbook.createFont();
        font1.setFontHeightInPoints((short)11);
        font1.setFontName("Arial");
        font1.setColor(IndexedColors.BLACK.getIndex());
        font1.setItalic(false);
        st.setFont(font1);
        st.setFillBackgroundColor(IndexedColors.BLACK.getIndex());
        st.setFillForegroundColor(IndexedColors.BLACK.getIndex());
        return st;
    }

    /**
     * Header style: 11-point bold italic blue Arial, used on the first header row of every sheet.
     */
    public static CellStyle getStyle2(Workbook workbook) {
        CellStyle st = workbook.createCellStyle();
        XSSFFont font = (XSSFFont)workbook.createFont();
        font.setFontHeightInPoints((short)11);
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
     * Second header row style: 10-point bold italic black Arial, used for units and the percent
     * labels.
     */
    public static CellStyle getStyle3(Workbook workbook) {
        CellStyle st = workbook.createCellStyle();
        XSSFFont font = (XSSFFont)workbook.createFont();
        font.setFontHeightInPoints((short)10);
        font.setFontName("Arial");
        font.setItalic(true);
        font.setBold(true);
        font.setColor(IndexedColors.BLACK.getIndex());
        st.setFont(font);
        st.setFillBackgroundColor(IndexedColors.BLACK.getIndex());
        st.setFillForegroundColor(IndexedColors.BLACK.getIndex());
        return st;
    }

    /**
     * Excel percent formats multiply by 100 when shown, so a stored 0.1234 displays as 12.340%.
     */
    protected CellStyle getStylePercentage(Workbook workbook) {
        CellStyle stylePercentage = workbook.createCellStyle();
        stylePercentage.setDataFormat(workbook.createDataFormat().getFormat("0.000%"));
        return stylePercentage;
    }
}
