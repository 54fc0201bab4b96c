/*
 * Runs the LCI analysis, the LCIA provider comparison and both relevance checks on copied test
 * packages, then checks the workbooks they write. setUp copies the pkg and ref packages into a
 * temporary folder and passes them to use. It then takes the analysis folder from
 * Util.folderPackage, so every test works on fresh copies. Most tests call analyse first, because
 * the later passes read the per-process workbooks it writes. Several tests edit the copies
 * beforehand to cover a method left out of the config, renamed methods and unreadable files.
 */
package fenvaRia;

import static general.TestPackage.column;
import static general.TestPackage.copy;
import static general.TestPackage.ignoreMessage;
import static general.TestPackage.read;
import static general.TestPackage.row;
import static general.TestPackage.use;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import general.Util;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The passes of the LCI analysis menu item, run as ToolsAll runs them on the fixture package
 * (three processes) and reference package (climate change, acidification and the water method).
 */
public class LciAnalysisTest {

	static final String WOOD_CHIPS = "b0000000-0000-4000-8000-000000000001";
	static final String ELECTRICITY = "b0000000-0000-4000-8000-000000000002";
	static final String WOOD_PELLETS = "b0000000-0000-4000-8000-000000000003";
	static final String WATER = "b2ad66ce-c78d-11e6-9d9d-cec0c932ce01";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File pkg;
	File ref;
	File analysed;

	@Before
	public void setUp() throws Exception {
		pkg = copy(tmp, "pkg");
		ref = copy(tmp, "ref");
		use(pkg, ref);
		analysed = new File(Util.folderPackage + Util.PROCESESS_ANALISY);
	}

	/**
	 * Writes one workbook per process into folderOutput; like the provider comparison, which ends
	 * with a message dialog, the call goes through ignoreMessage.
	 */
	private void analyse(File folderOutput) throws Exception {
		ignoreMessage(() -> new ProcesNewRun().execute(Util.folderPackage, Util.folderPackage + Util.PROCESSES_ILCD,
				folderOutput.getPath()));
	}

	/**
	 * Workbooks are named by a short name prefix, an underscore and the process UUID, e.g.
	 * Wood_chips_<uuid>.xlsx.
	 */
	private Sheet summary(File folderOutput, String name, String uuid) throws Exception {
		return read(new File(folderOutput, name + "_" + uuid + ".xlsx")).getSheet("Summary");
	}

	@Test
	public void analysisWritesCharacterizedNormalizedAndWeightedResults() throws Exception {
		analyse(analysed);
		// In a Summary sheet, column 1 holds the characterized value, 3 the normalised one, 4 the
		// weighted one and 5 the share of the weighted total, here 0.1125 / 0.2445, about 0.46.
		Row climate = row(summary(analysed, "Wood_chips", WOOD_CHIPS), 0, "Climate change");
		// CO2 2.0 x 1 + CH4 0.01 x 25; normalised by 10, weighted by 0.5
		assertEquals(2.25, climate.getCell(1).getNumericCellValue(), 1e-9);
		assertEquals(0.225, climate.getCell(3).getNumericCellValue(), 1e-9);
		assertEquals(0.1125, climate.getCell(4).getNumericCellValue(), 1e-9);
		// 0.1125 of 0.1125 + 0.125 (acidification) + 0.007 (water: 3 x 2 in IT and 1 x 1)
		assertEquals(0.1125 / 0.2445, climate.getCell(5).getNumericCellValue(), 1e-9);

		// Electricity's acidification result of -4.0 appears in the negative values sheet of the
		// warning workbook, with the process UUID in column 1 and the method in column 2.
		Sheet negative = read(new File(analysed, "warning_dataset.xlsx")).getSheet("Negative values alert");
		Row alert = row(negative, 0, "Electricity");
		assertEquals(ELECTRICITY, alert.getCell(1).getStringCellValue());
		assertEquals("Acidification", alert.getCell(2).getStringCellValue());
		assertEquals(-4.0, alert.getCell(3).getNumericCellValue(), 1e-9);
	}

	@Test
	public void lciaProviderComparesStoredResultsWithTheAnalysis() throws Exception {
		analyse(analysed);
		// The provider pass reads the workbooks the analysis just wrote, so it has to run after
		// it.
		ignoreMessage(() -> new ProcesLCIAProvider().execute(Util.folderPackage + Util.PROCESSES_ILCD,
				Util.folderPackage + Util.PROCESESS_ANALISY));
		Workbook workbook = read(new File(analysed, "LCIA_Provider.xlsx"));
		Sheet provider = workbook.getSheet("LCIA_Provider");
		Sheet difference = workbook.getSheet("Difference");
		// Method columns are found by lower-case name, the form the provider pass uses for its
		// keys.
		int climate = column(provider, "climate change");
		int acidification = column(difference, "acidification");
		Row chips = row(provider, 0, "Wood chips");
		assertEquals("IT", chips.getCell(1).getStringCellValue());
		assertEquals(WOOD_CHIPS, chips.getCell(2).getStringCellValue());
		// 2.2 is the value the wood chips dataset stores; the difference sheet holds the analysis
		// minus it, 2.25 - 2.2 = 0.05, and 0.0 where both agree.
		assertEquals(2.2, chips.getCell(climate).getNumericCellValue(), 1e-9);
		assertEquals(2.25 - 2.2, row(difference, 0, "Wood chips").getCell(climate).getNumericCellValue(), 1e-9);
		assertEquals(0.0, row(difference, 0, "Wood chips").getCell(acidification).getNumericCellValue(), 1e-9);
		// no LCIA results stored by the provider: nothing to compare
		assertNull(row(difference, 0, "Electricity").getCell(climate));
		// No Summary sheet is carried into the output workbook.
		assertNull(workbook.getSheet("Summary"));
	}

	@Test
	public void efRelevanceCheckGroupsTheMostRelevantFlows() throws Exception {
		analyse(analysed);
		new ProcesSecondRun().execute(Util.folderPackage + Util.PROCESESS_ANALISY);
		Sheet climate = read(new File(analysed, "RELEVANCE CHECK_EF.xlsx")).getSheet("climate change");
		Row co2 = row(climate, 0, "carbon dioxide");
		// shares 2.0 / 2.25, 5.0 / 5.0 and -2.0 / -1.95 in the three processes
		assertEquals(2.0 / 1.95, co2.getCell(2).getNumericCellValue(), 1e-9);
		assertEquals(2.0 / 2.25, co2.getCell(4).getNumericCellValue(), 1e-9);
		assertEquals((2.0 / 2.25 + 1 + 2.0 / 1.95) / 3, co2.getCell(5).getNumericCellValue(), 1e-9);
		assertEquals(1.0, co2.getCell(9).getNumericCellValue(), 1e-9);
	}

	@Test
	public void icRelevanceCheckTabulatesProcessesAgainstMethods() throws Exception {
		analyse(analysed);
		new ProcesSecondICRun().execute(Util.folderPackage + Util.PROCESESS_ANALISY);
		Workbook workbook = read(new File(analysed, "RELEVANCE CHECK_IC.xlsx"));
		Sheet characterized = workbook.getSheet("SUMMARY_Char");
		Sheet weighted = workbook.getSheet("SUMMARY_Weight");
		// Rows are matched on the process UUID in column 2; the characterized sheet repeats the
		// Summary value 2.25 and the weighted one the share 0.1125 / 0.2445.
		assertEquals(2.25, row(characterized, 2, WOOD_CHIPS).getCell(column(characterized, "climate change"))
				.getNumericCellValue(), 1e-9);
		assertEquals(0.1125 / 0.2445, row(weighted, 2, WOOD_CHIPS).getCell(column(weighted, "climate change"))
				.getNumericCellValue(), 1e-9);
	}

	@Test
	public void summaryContributorSharesFollowTheExchangeDirection() throws Exception {
		analyse(analysed);
		// CO2 entered as Input against an Output factor counts -2.0; CH4 0.002 x 25 = 0.05
		Sheet summary = summary(analysed, "Wood_pelle", WOOD_PELLETS);
		Row climate = row(summary, 0, "Climate change");
		// The row right under the method's row holds its first contributor, with the name in
		// column 6 and a percentage in column 7: 100 × -2.0 / -1.95, about 102.6, above 100
		// because CH4 pulls the total toward zero.
		Row first = summary.getRow(climate.getRowNum() + 1);
		assertEquals("carbon dioxide", first.getCell(6).getStringCellValue());
		assertEquals(100 * -2.0 / -1.95, first.getCell(7).getNumericCellValue(), 1e-9);
	}

	@Test
	public void waterMethodIsAnalysedWhenListedLastOrMissingFromTheConfig() throws Exception {
		File config = new File(ref, "other/lookLciMethodInformation.config");
		String text = FileUtils.readFileToString(config, StandardCharsets.UTF_8);
		// The regex removes the water method's opening configuration tag, so the method file stays
		// in place but the config no longer lists it.
		FileUtils.writeStringToFile(config, text.replaceAll("<configurationLCIAMethod uuid=\"" + WATER + "\"[^>]*>", ""),
				StandardCharsets.UTF_8);
		analyse(analysed);
		Workbook workbook = read(new File(analysed, "Wood_chips_" + WOOD_CHIPS + ".xlsx"));
		// The water method still gets its own sheet, named Water use_ plus the first 21 characters
		// of its UUID.
		assertNotNull(workbook.getSheet("Water use_" + WATER.substring(0, 21)));
		// without a configured water method the shares are of 0.1125 + 0.125 only
		Row climate = row(workbook.getSheet("Summary"), 0, "Climate change");
		assertEquals(0.1125 / 0.2375, climate.getCell(5).getNumericCellValue(), 1e-9);

		// the water method as the only, and so the last, method file
		for (File method : new File(ref, "ILCD/lciamethods").listFiles()) {
			if (!method.getName().startsWith(WATER)) {
				assertTrue(method.delete());
			}
		}
		FileUtils.writeStringToFile(config, text, StandardCharsets.UTF_8);
		// A fresh output folder keeps the second run's workbooks apart from the first run's.
		File second = tmp.newFolder("second");
		analyse(second);
		Sheet summary = summary(second, "Wood_chips", WOOD_CHIPS);
		// 7.0 is 3 × 2 in IT plus 1 × 1.
		assertEquals(7.0, row(summary, 0, "Water use").getCell(1).getNumericCellValue(), 1e-9);
		// Two rows below the Country row, column 6 holds IT.
		assertEquals("IT", row(summary, 6, "Country").getSheet().getRow(row(summary, 6, "Country").getRowNum() + 2)
				.getCell(6).getStringCellValue());
	}

	/**
	 * Fails when from is absent, so a changed test file cannot turn the replacement into a silent
	 * no-op.
	 */
	private static void replace(File file, String from, String to) throws Exception {
		String text = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
		assertTrue(text.contains(from));
		FileUtils.writeStringToFile(file, text.replace(from, to), StandardCharsets.UTF_8);
	}

	@Test
	public void aBrokenProcessFileIsSkippedAndTheOthersAnalysed() throws Exception {
		File processes = new File(pkg, "ILCD/processes");
		// A file named like a process but holding no XML must be logged and skipped by both the
		// analysis and the provider pass.
		FileUtils.writeStringToFile(new File(processes, "b0000000-0000-4000-8000-000000000000.xml"), "not a process",
				StandardCharsets.UTF_8);
		analyse(analysed);
		assertTrue(new File(analysed, "Electricit_" + ELECTRICITY + ".xlsx").isFile());
		assertTrue(new File(analysed, "Wood_chips_" + WOOD_CHIPS + ".xlsx").isFile());
		assertTrue(new File(analysed, "Wood_pelle_" + WOOD_PELLETS + ".xlsx").isFile());
		assertEquals(-4.0, row(read(new File(analysed, "warning_dataset.xlsx")).getSheet("Negative values alert"), 0,
				"Electricity").getCell(3).getNumericCellValue(), 1e-9);
		ignoreMessage(() -> new ProcesLCIAProvider().execute(Util.folderPackage + Util.PROCESSES_ILCD, analysed.getPath()));
		// The wood chips row must still be written after the broken file is skipped.
		row(read(new File(analysed, "LCIA_Provider.xlsx")).getSheet("LCIA_Provider"), 0, "Wood chips");
	}

	@Test
	public void methodNamesThatAreNoSheetNamesGetASheetEach() throws Exception {
		// cut to 31 characters the two ecotoxicity names are the same; "/" is not allowed
		replace(new File(ref, "ILCD/lciamethods/a0000000-0000-4000-8000-000000000001.xml"), "Climate change",
				"Particulate matter/Respiratory inorganics");
		replace(new File(ref, "ILCD/lciamethods/a0000000-0000-4000-8000-000000000002.xml"), "Acidification",
				"Ecotoxicity, freshwater - part 1");
		replace(new File(ref, "ILCD/lciamethods/" + WATER + ".xml"), "Water use", "Ecotoxicity, freshwater - part 2");
		analyse(analysed);
		new ProcesSecondRun().execute(Util.folderPackage + Util.PROCESESS_ANALISY);
		new ProcesSecondICRun().execute(Util.folderPackage + Util.PROCESESS_ANALISY);
		Workbook chips = read(new File(analysed, "Wood_chips_" + WOOD_CHIPS + ".xlsx"));
		assertEquals(7.0, row(chips.getSheet("Summary"), 0, "Ecotoxicity, freshwater - part 2").getCell(1)
				.getNumericCellValue(), 1e-9);
		Workbook ef = read(new File(analysed, "RELEVANCE CHECK_EF.xlsx"));
		// In the EF workbook the names are lowercased, the / becomes a space and the result is cut
		// to 31 characters; the second ecotoxicity name, identical once cut, is shortened further
		// to make room for (2).
		assertNotNull(ef.getSheet("particulate matter respiratory "));
		assertNotNull(ef.getSheet("ecotoxicity, freshwater - part "));
		assertNotNull(ef.getSheet("ecotoxicity, freshwater - pa(2)"));
		assertEquals(5, read(new File(analysed, "RELEVANCE CHECK_IC.xlsx")).getNumberOfSheets());
	}

	@Test
	public void relevanceChecksSkipWorkbooksTheyCannotRead() throws Exception {
		analyse(analysed);
		// the lock file a spreadsheet program leaves beside an open workbook
		FileUtils.writeStringToFile(new File(analysed, "~$Wood_chips_" + WOOD_CHIPS + ".xlsx"), "locked",
				StandardCharsets.UTF_8);
		// With the unreadable file in the folder, the carbon dioxide row still shows 3.0 in column
		// 8, and each of the three processes still gets a row in SUMMARY_Char.
		new ProcesSecondRun().execute(Util.folderPackage + Util.PROCESESS_ANALISY);
		new ProcesSecondICRun().execute(Util.folderPackage + Util.PROCESESS_ANALISY);
		Sheet climate = read(new File(analysed, "RELEVANCE CHECK_EF.xlsx")).getSheet("climate change");
		assertEquals(3.0, row(climate, 0, "carbon dioxide").getCell(8).getNumericCellValue(), 1e-9);
		Sheet characterized = read(new File(analysed, "RELEVANCE CHECK_IC.xlsx")).getSheet("SUMMARY_Char");
		for (String process : new String[] { WOOD_CHIPS, ELECTRICITY, WOOD_PELLETS }) {
			row(characterized, 2, process);
		}
	}
}
