/*
 * Runs the steps of the Start aggregation menu item on copied test packages and checks the XML,
 * workbooks and images they write. chain runs the first steps in menu order, because each step
 * reads files the previous ones wrote. First come prepared process copies under PROCESESS_PAR,
 * then models with multiplication factors under RESULT, then the checks and the aggregated
 * datasets, and last the images and the LCIA check. Tests stop the chain at the step they examine,
 * or run single steps after editing or deleting files to cover a wrong factor, a missing instance
 * and unreadable models.
 */
package general;

import static general.TestPackage.copy;
import static general.TestPackage.ignoreMessage;
import static general.TestPackage.read;
import static general.TestPackage.row;
import static general.TestPackage.use;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The steps of the "Start aggregation" menu item, run in the order ToolsLuca runs them on the
 * fixture package: model abc (A -> B -> C, C the reference, B with formulas and the instance
 * parameter ratio = 2.5) and model de (D -> E, no instance parameters).
 */
public class AggregationTest {

	static final String MODEL_ABC = "c0000000-0000-4000-8000-000000000001";
	static final String MODEL_DE = "c0000000-0000-4000-8000-000000000002";
	static final String PROCESS_A = "e0000000-0000-4000-8000-000000000001";
	static final String PROCESS_B = "e0000000-0000-4000-8000-000000000002";
	static final String PROCESS_D = "e0000000-0000-4000-8000-000000000004";
	static final String RESULTING_ABC = "d0000000-0000-4000-8000-000000000001";
	static final String CO2 = "f0000000-0000-4000-8000-000000000001";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String pkg;
	/**
	 * Shared by the helpers below; JUnit builds a new test instance for each test, so nothing
	 * carries over between tests.
	 */
	XPath xpath = XPathFactory.newInstance().newXPath();

	@Before
	public void setUp() throws Exception {
		// After use, the package path is read back from Util.folderPackage, and every path in the
		// tests is built from it.
		use(copy(tmp, "agg"), copy(tmp, "ref"));
		pkg = Util.folderPackage;
	}

	private Document xml(String path) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
	}

	/**
	 * Parses the file anew for each call; a missing node yields empty text, which makes
	 * parseDouble throw.
	 */
	private double number(String expression, String path) throws Exception {
		return Double.parseDouble(xpath.evaluate(expression, xml(path)));
	}

	/** Runs the chain up to and including the given number of steps. */
	private void chain(int steps) throws Exception {
		new RunPrepareProceses().execute(pkg, false);
		// chain(1) prepares only, 2 adds the factors, 3 adds both checks and the aggregated
		// datasets, and 4 adds the images and the aggregated check.
		if (steps > 1) {
			new RunCalcMultipleFactor().execute(pkg, pkg + Util.AGREGATED_DATASET, false);
		}
		if (steps > 2) {
			new RunCheckDataset().execute(pkg, pkg + Util.AGREGATED_DATASET, false);
			new RunCheckExistProcesses().execute(pkg, pkg + Util.AGREGATED_DATASET, false);
			ignoreMessage(() -> new RunGenerateAggregated().execute(pkg));
		}
		if (steps > 3) {
			new RunImg().execute(pkg, pkg + Util.AGREGATED_DATASET, false);
			ignoreMessage(() -> new RunCheckAggregated().execute(pkg));
		}
	}

	@Test
	public void prepareProcessesResolvesTheFormulas() throws Exception {
		chain(1);
		// Prepared files are named by model UUID, instance id and process UUID joined by
		// underscores.
		String b = pkg + Util.PROCESESS_PAR + MODEL_ABC + "_2_" + PROCESS_B + ".xml";
		// Expected values for ratio = 2.5: loss √2.5 ≈ 1.581, power 6.25 (2.5²) and annual 1.25E7.
		assertEquals(Math.sqrt(2.5), number("//variableParameter[@name='loss']/meanValue", b), 1e-9);
		assertEquals(6.25, number("//variableParameter[@name='power']/meanValue", b), 1e-9);
		assertEquals(1.25E7, number("//variableParameter[@name='annual']/meanValue", b), 1e-9);
		// the input bound to ratio: 1.0 x 2.5
		assertEquals(2.5, number("//exchange[referenceToVariable='ratio']/resultingAmount", b), 1e-9);
		// Model de has no instance parameters but still gets its prepared copy.
		assertTrue(new File(pkg + Util.PROCESESS_PAR + MODEL_DE + "_1_" + PROCESS_D + ".xml").isFile());
	}

	@Test
	public void multiplicationFactorsFollowTheModel() throws Exception {
		chain(2);
		Document model = xml(pkg + Util.RESULT + MODEL_ABC + ".xml");
		// The factors scale each instance to one unit of the reference C: A 10, B 4, C 1.
		assertEquals("10.0", xpath.evaluate("//processInstance[@dataSetInternalID='1']/@multiplicationFactor", model));
		assertEquals("4.0", xpath.evaluate("//processInstance[@dataSetInternalID='2']/@multiplicationFactor", model));
		assertEquals("1.0", xpath.evaluate("//processInstance[@dataSetInternalID='3']/@multiplicationFactor", model));
	}

	@Test
	public void checkDatasetComparesOriginalAndCalculatedFactors() throws Exception {
		// the original factor of A, 1, is no shortened form of the calculated 10.0
		File abc = new File(pkg + Util.folderIlcdLifecyclemodels + MODEL_ABC + ".xml");
		// The edit gives instance 1 the attribute multiplicationFactor="1" in the model file, so
		// the check compares 1 with the calculated 10.
		FileUtils.writeStringToFile(abc, FileUtils.readFileToString(abc, StandardCharsets.UTF_8).replace(
				"dataSetInternalID=\"1\">", "dataSetInternalID=\"1\" multiplicationFactor=\"1\">"), StandardCharsets.UTF_8);
		chain(2);
		new RunCheckDataset().execute(pkg, pkg + Util.AGREGATED_DATASET, false);
		Sheet factors = read(new File(pkg + Util.RESULT + "check_dataset.xlsx")).getSheet("Multiplication_factor");
		assertEquals("Process ID", factors.getRow(0).getCell(1).getStringCellValue());
		assertEquals("Process uuid", factors.getRow(0).getCell(2).getStringCellValue());
		// Rows are matched on the process UUID in column 2; column 5 is the original minus the
		// calculated factor, as text: 2.5 - 2.0 = 0.5 for D and 1 - 10 = -9.0 for A.
		Row d = row(factors, 2, PROCESS_D);
		assertEquals("1", d.getCell(1).getStringCellValue());
		assertEquals(2.5, d.getCell(3).getNumericCellValue(), 1e-9);
		assertEquals(2.0, d.getCell(4).getNumericCellValue(), 1e-9);
		assertEquals("0.5", d.getCell(5).getStringCellValue());
		assertEquals("-9.0", row(factors, 2, PROCESS_A).getCell(5).getStringCellValue());
	}

	@Test
	public void checkModelReportsMissingInstanceFiles() throws Exception {
		chain(1);
		// Without the prepared file of D's instance 1, model de is KO, with column 2 empty and D's
		// UUID in column 3, while abc stays OK.
		assertTrue(new File(pkg + Util.PROCESESS_PAR + MODEL_DE + "_1_" + PROCESS_D + ".xml").delete());
		new RunCheckExistProcesses().execute(pkg, pkg + Util.AGREGATED_DATASET, false);
		Sheet models = read(new File(pkg + Util.RESULT + "check_model.xlsx")).getSheet("Reference");
		assertEquals("Process doesn't exist in " + Util.PROCESESS_PAR, models.getRow(0).getCell(3).getStringCellValue());
		assertEquals("OK", row(models, 0, MODEL_ABC).getCell(1).getStringCellValue());
		Row de = row(models, 0, MODEL_DE);
		assertEquals("KO", de.getCell(1).getStringCellValue());
		assertEquals("", de.getCell(2).getStringCellValue());
		assertEquals(PROCESS_D, de.getCell(3).getStringCellValue());
	}

	@Test
	public void aggregatedDatasetSumsTheScaledExchanges() throws Exception {
		chain(3);
		String aggregated = pkg + Util.AGREGATED_DATASET + RESULTING_ABC + "_" + MODEL_ABC + ".xml";
		// CO2: 0.5 x 10 + 0.75 x 4 + 0.3 x 1
		String co2 = "//exchange[referenceToFlowDataSet/@refObjectId='" + CO2 + "']/";
		// The aggregated dataset stores the same sum, 8.3, as both resultingAmount and meanAmount.
		assertEquals(8.3, number(co2 + "resultingAmount", aggregated), 1e-9);
		assertEquals(8.3, number(co2 + "meanAmount", aggregated), 1e-9);
		// The scaled copy of A is named by model UUID, two underscores and the prepared file name,
		// and it holds 0.5 × 10 = 5.0.
		String scaledA = pkg + Util.RESULT + MODEL_ABC + "__" + MODEL_ABC + "_1_" + PROCESS_A + ".xml";
		assertEquals(5.0, number(co2 + "resultingAmount", scaledA), 1e-9);
	}

	@Test
	public void modelImageIsDrawn() throws Exception {
		chain(4);
		File image = new File(pkg + Util.IMG + MODEL_ABC + ".jpeg");
		// ImageIO.read returns null when no reader recognises the file, so a non-null result means
		// a readable image was written for each model.
		assertNotNull(ImageIO.read(image));
		assertNotNull(ImageIO.read(new File(pkg + Util.IMG + MODEL_DE + ".jpeg")));
	}

	@Test
	public void checkAggregatedRecomputesTheLciaResults() throws Exception {
		chain(4);
		// The recalculated climate change result, 8.3, matches the CO2 sum; the provider's stored
		// value for the resulting process is 8.0.
		Sheet calculated = read(new File(pkg + Util.RESULT + "AGREGATED_check.xlsx")).getSheet("Calculated LED aggregated");
		Row abc = row(calculated, 0, MODEL_ABC);
		assertEquals(8.3, abc.getCell(TestPackage.column(calculated, "climate change")).getNumericCellValue(), 1e-9);
		Sheet provider = read(new File(pkg + Util.RESULT + "AGREGATED_check.xlsx")).getSheet("Provider ref_to _resulting");
		assertEquals(8.0, row(provider, 0, MODEL_ABC).getCell(TestPackage.column(provider, "climate change"))
				.getNumericCellValue(), 1e-9);
		// the provider's values of the resulting process are labelled and named as such
		Sheet weighted = read(new File(pkg + Util.RESULT + "AGREGATED_check.xlsx")).getSheet("Summary weighted - Pt");
		// Looks for the first row of model abc labelled Ref to resulting, and fails after the loop
		// if there is none.
		for (Row row : weighted) {
			if (row.getCell(0).getStringCellValue().equals(MODEL_ABC)
					&& row.getCell(4).getStringCellValue().equals("Ref to resulting")) {
				assertEquals(RESULTING_ABC, row.getCell(2).getStringCellValue());
				assertEquals("Aggregated c", row.getCell(3).getStringCellValue());
				return;
			}
		}
		throw new AssertionError("no Ref to resulting row");
	}

	@Test
	public void brokenModelsAndMissingInstancesStopOnlyTheirOwnModel() throws Exception {
		// An unreadable file among the life cycle models must not stop either of the two real
		// models.
		FileUtils.writeStringToFile(new File(pkg + Util.folderIlcdLifecyclemodels + "c0000000-0000-4000-8000-000000000000.xml"),
				"not a model", StandardCharsets.UTF_8);
		chain(2);
		assertTrue(new File(pkg + Util.RESULT + MODEL_ABC + ".xml").isFile());
		assertTrue(new File(pkg + Util.RESULT + MODEL_DE + ".xml").isFile());
		new RunCheckDataset().execute(pkg, pkg + Util.AGREGATED_DATASET, false);
		Sheet factors = read(new File(pkg + Util.RESULT + "check_dataset.xlsx")).getSheet("Multiplication_factor");
		row(factors, 2, PROCESS_A);
		row(factors, 2, PROCESS_D);
		new RunCheckExistProcesses().execute(pkg, pkg + Util.AGREGATED_DATASET, false);
		Sheet models = read(new File(pkg + Util.RESULT + "check_model.xlsx")).getSheet("Reference");
		row(models, 0, MODEL_ABC);
		row(models, 0, MODEL_DE);
		// model de cannot be aggregated without the file of its instance 1
		assertTrue(new File(pkg + Util.PROCESESS_PAR + MODEL_DE + "_1_" + PROCESS_D + ".xml").delete());
		// A second unreadable model, this time in RESULT, must not stop aggregation or drawing
		// either.
		FileUtils.writeStringToFile(new File(pkg + Util.RESULT + "c0000000-0000-4000-8000-000000000000.xml"), "not a model",
				StandardCharsets.UTF_8);
		ignoreMessage(() -> new RunGenerateAggregated().execute(pkg));
		assertTrue(new File(pkg + Util.AGREGATED_DATASET + RESULTING_ABC + "_" + MODEL_ABC + ".xml").isFile());
		// Model de still gets its image even without the file of its instance 1.
		new RunImg().execute(pkg, pkg + Util.AGREGATED_DATASET, false);
		assertTrue(new File(pkg + Util.IMG + MODEL_ABC + ".jpeg").isFile());
		assertTrue(new File(pkg + Util.IMG + MODEL_DE + ".jpeg").isFile());
		ignoreMessage(() -> new RunCheckAggregated().execute(pkg));
		row(read(new File(pkg + Util.RESULT + "AGREGATED_check.xlsx")).getSheet("Calculated LED aggregated"), 0, MODEL_ABC);
	}

	@Test
	public void treatmentFactorLeavesOutTheWasteAnotherConsumerTakes() throws Exception {
		// A (factor 2) and S (factor 1) send 1 and 3 of waste to T, which takes 4; N, factor 1,
		// takes 1 of the waste of S
		use(copy(tmp, "waste"), new File(Util.folderPackageRef));
		pkg = Util.folderPackage;
		chain(2);
		Document model = xml(pkg + Util.RESULT + "c0000000-0000-4000-8000-000000000003.xml");
		// The waste reaching T is A's factor 2 × 1 plus the 3 − 1 that S keeps after N takes its
		// 1, so 4, which is exactly T's intake for one unit.
		assertEquals("2.0", xpath.evaluate("//processInstance[@dataSetInternalID='2']/@multiplicationFactor", model));
		assertEquals(1.0, Double.parseDouble(xpath.evaluate("//processInstance[@dataSetInternalID='4']/@multiplicationFactor", model)), 1e-9);
	}

	private static String instance(String id, String process, String... outputs) {
		// Builds a processInstance element for id that refers to the process with the given last
		// digit, with one outputExchange per output.
		StringBuilder connections = new StringBuilder();
		for (String output : outputs) {
			// "flow>id": the flow f0000000-...-0000000000<flow> goes to the instance id
			String flow = "f0000000-0000-4000-8000-0000000000" + output.split(">")[0];
			connections.append("<outputExchange flowUUID=\"" + flow + "\"><downstreamProcess flowUUID=\"" + flow
					+ "\" id=\"" + output.split(">")[1] + "\"/></outputExchange>");
		}
		return "<processInstance dataSetInternalID=\"" + id + "\"><referenceToProcess refObjectId=\"e0000000-0000-4000-8000-00000000000"
				+ process + "\"/><connections>" + connections + "</connections></processInstance>";
	}

	/** Draws model abc with other process instances, C (3) staying the reference. */
	private BufferedImage drawn(String... instances) throws Exception {
		// (?s) lets .* cross line breaks, and the match is greedy, so everything from the first
		// <processes> to the last </processes> is replaced.
		String model = FileUtils.readFileToString(new File(pkg + Util.folderIlcdLifecyclemodels + MODEL_ABC + ".xml"),
				StandardCharsets.UTF_8).replaceAll("(?s)<processes>.*</processes>", "<processes>" + String.join("", instances) + "</processes>");
		// RunImg then runs on this edited model directly, with no earlier chain step.
		FileUtils.writeStringToFile(new File(pkg + Util.RESULT + MODEL_ABC + ".xml"), model, StandardCharsets.UTF_8);
		new RunImg().execute(pkg, pkg + Util.AGREGATED_DATASET, false);
		return ImageIO.read(new File(pkg + Util.IMG + MODEL_ABC + ".jpeg"));
	}

	/**
	 * The timeout turns drawing that never ends on the A–B loop into a failure instead of a hung
	 * build.
	 */
	@Test(timeout = 30000)
	public void modelImageIsDrawnForAModelWithALoop() throws Exception {
		// C, the reference, sends waste to A; A and B send a recycled flow to each other
		assertNotNull(drawn(instance("1", "1", "11>2"), instance("2", "2", "12>1"), instance("3", "3", "13>1")));
	}

	@Test
	public void processesPlacedInANewColumnOfTheImageGetARowEach() throws Exception {
		// A feeds C and B; B feeds D and, in the second image, E in the column right of C
		String a = instance("1", "1", "11>3", "13>2");
		String c = instance("3", "3");
		// Only B's extra output to E differs between the two drawings, so the larger height comes
		// from E's added row.
		int oneRow = drawn(a, instance("2", "2", "14>4"), c, instance("4", "4")).getHeight();
		int twoRows = drawn(a, instance("2", "2", "14>4", "15>5"), c, instance("4", "4"), instance("5", "5")).getHeight();
		assertTrue(twoRows > oneRow);
	}}
