package general;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.rules.TemporaryFolder;

/**
 * Copies the ILCD fixtures of src/test/resources into a temporary folder, sets them as the package
 * and reference package the way ToolsSetAll does, and reads back the workbooks the jobs write.
 */
public class TestPackage {

	public interface Job {
		void run() throws Exception;
	}

	public static File copy(TemporaryFolder tmp, String name) throws Exception {
		File to = tmp.newFolder(name);
		FileUtils.copyDirectory(new File(TestPackage.class.getResource("/" + name).toURI()), to);
		return to;
	}

	/** Picks the package and the reference package and creates the result folders. */
	public static void use(File folderPackage, File folderPackageRef) {
		Util.folderPackage = folderPackage.getAbsolutePath();
		Util.folderPackageRef = folderPackageRef.getAbsolutePath();
		Util.createResult();
	}

	/** Runs a job that ends with a message dialog, which a headless run cannot show. */
	public static void ignoreMessage(Job job) throws Exception {
		try {
			job.run();
		} catch (HeadlessException e) {
			// the job has written its files before the closing message
		}
	}

	public static XSSFWorkbook read(File file) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			return new XSSFWorkbook(in);
		}
	}

	/** The first row whose cell in column key holds text, compared ignoring case. */
	public static Row row(Sheet sheet, int key, String text) {
		for (Row row : sheet) {
			Cell cell = row.getCell(key);
			if (cell != null && cell.getCellType() == Cell.CELL_TYPE_STRING
					&& cell.getStringCellValue().trim().equalsIgnoreCase(text)) {
				return row;
			}
		}
		throw new AssertionError("no row with " + text + " in " + sheet.getSheetName());
	}

	/** The column whose header in row 0 is text, compared ignoring case. */
	public static int column(Sheet sheet, String text) {
		for (Cell cell : sheet.getRow(0)) {
			if (cell.getCellType() == Cell.CELL_TYPE_STRING && cell.getStringCellValue().trim().equalsIgnoreCase(text)) {
				return cell.getColumnIndex();
			}
		}
		throw new AssertionError("no column " + text + " in " + sheet.getSheetName());
	}
}
