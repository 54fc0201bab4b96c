/*
 * Runs the process results job twice on one package, first against the copied reference package
 * and then against a copy that changes one characterisation factor, then compares the two output
 * folders and checks one row of the relevance workbook. The static Util package folders are shared
 * state, so use must come before each run. Every job goes through ignoreMessage because each ends
 * in a dialog.
 */
package general.compare.processes;

import static general.TestPackage.copy;
import static general.TestPackage.ignoreMessage;
import static general.TestPackage.read;
import static general.TestPackage.row;
import static general.TestPackage.use;
import static org.junit.Assert.assertEquals;

import fenvaRia.ProcesNewRun;
import general.Util;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompareProcessesRunTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void comparesTheResultsOfTwoPackages() throws Exception {
		File pkg = copy(tmp, "pkg");
		File oldRef = copy(tmp, "ref");
		File oldOut = tmp.newFolder("old");
		File newOut = tmp.newFolder("new");
		// files that are no method dataset or no workbook are skipped
		FileUtils.writeStringToFile(new File(oldRef, "ILCD/lciamethods/readme.txt"), "methods", StandardCharsets.UTF_8);
		use(pkg, oldRef);
		ignoreMessage(() -> new ProcesNewRun().execute(Util.folderPackage, Util.folderPackage + Util.PROCESSES_ILCD, oldOut.getPath()));
		// the new package characterises methane with 28 instead of 25
		File newRef = tmp.newFolder("newRef");
		FileUtils.copyDirectory(oldRef, newRef);
		File climate = new File(newRef, "ILCD/lciamethods/a0000000-0000-4000-8000-000000000001.xml");
		FileUtils.writeStringToFile(climate, FileUtils.readFileToString(climate, StandardCharsets.UTF_8)
				.replace("<meanValue>25</meanValue>", "<meanValue>28</meanValue>"), StandardCharsets.UTF_8);
		// Repoints Util.folderPackageRef to newRef, or the second run would read the unchanged
		// methods again.
		use(pkg, newRef);
		ignoreMessage(() -> new ProcesNewRun().execute(Util.folderPackage, Util.folderPackage + Util.PROCESSES_ILCD, newOut.getPath()));

		// Lock-style files sit in both output folders while the comparison runs.
		FileUtils.writeStringToFile(new File(oldOut, "~$lock.xlsx"), "locked", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(newOut, "~$lock.xlsx"), "locked", StandardCharsets.UTF_8);
		File result = tmp.newFolder("result");
		ignoreMessage(() -> new CompareProcessesRun().executeDet(newOut.getPath(), oldOut.getPath(),
				newRef + Util.method_ILCD, oldRef + Util.method_ILCD, result.getPath()));
		// The key in column 0 joins the process name, process UUID and the UUID of the edited
		// method file.
		Row row = row(read(new File(result, "RELEVANCE_DIFFERENCE_CHECK_EF.xlsx")).getSheet("RESULT"), 0,
				"Wood_chips_b0000000-0000-4000-8000-000000000001_a0000000-0000-4000-8000-000000000001");
		assertEquals(2.25, row.getCell(2).getNumericCellValue(), 1e-9);
		assertEquals(2.28, row.getCell(3).getNumericCellValue(), 1e-9);
		// Column 4 is column 3 minus column 2: 2.28 − 2.25 = 0.03, within 1e-9.
		assertEquals(0.03, row.getCell(4).getNumericCellValue(), 1e-9);
	}
}
