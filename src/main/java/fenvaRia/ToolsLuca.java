/*
 * Opens the main window and sends each menu choice to its job. main builds the frame on the Swing
 * event thread, and all menu items share one ActionListener. actionPerformed picks the job by
 * comparing the clicked item's text with the label constants. Jobs that need the package and the
 * reference package first run ToolsSetAll and go on only when it returns true. Any exception from
 * a job is logged and the window stays open.
 */
package fenvaRia;

import general.RunCalcMultipleFactor;
import general.RunCheckAggregated;
import general.RunCheckDataset;
import general.RunCheckExistProcesses;
import general.RunGenerateAggregated;
import general.RunImg;
import general.RunPrepareProceses;
import general.Util;
import general.compare.processes.CompareProcessesRun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The start of the program: one window whose menu reaches every job.
 */
public class ToolsLuca extends Util implements ActionListener {

	public static void main(String[] args) {
		// invokeLater runs the frame construction on the event dispatch thread, where Swing
		// components are meant to be created.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				createAndShowGUI();
			}
		});
	}

	private static void createAndShowGUI() {
		JFrame frame = new JFrame(nameMenu);
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu(nameMenu);
		// One listener instance serves every item; the items appear in the order of this array.
		ToolsLuca listener = new ToolsLuca();
		for (String label : new String[] { lciAnalysis, lciRelevanceCheckEF, lciRelevanceCheckIC, lciCompareResult,
				lciaProvider, START_AGGREGATION, lcihelp, lciinfo, lciexit }) {
			JMenuItem item = new JMenuItem(label);
			item.addActionListener(listener);
			menu.add(item);
		}
		menuBar.add(menu);
		frame.setJMenuBar(menuBar);
		frame.setSize(500, 300);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The branch is chosen by the item's text, so if two label constants were equal only the
		// first matching branch would run.
		String action = ((JMenuItem) e.getSource()).getText();
		try {
			if (action.equals(lciAnalysis)) {
				if (new ToolsSetAll().execute(e)) {
					new ToolsAll().execute(e);
				}
			} else if (action.equals(lciRelevanceCheckEF) || action.equals(lciRelevanceCheckIC)) {
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setDialogTitle("Choose Folder result processes:");
				fileChooser.setCurrentDirectory(new File(folderPackage + PROCESESS_ANALISY));
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
					String folder = fileChooser.getSelectedFile().getAbsolutePath();
					// Both relevance checks read the same chosen folder of analysed workbooks;
					// only the pass that runs differs.
					if (action.equals(lciRelevanceCheckEF)) {
						new ProcesSecondRun().execute(folder);
					} else {
						new ProcesSecondICRun().execute(folder);
					}
					JOptionPane.showMessageDialog(null, "All the files have been processed ");
				}
			} else if (action.equals(lciCompareResult)) {
				CompareProcessesRun.execute(e);
			} else if (action.equals(lciaProvider)) {
				if (new ToolsSetAll().execute(e)) {
					// Processes come from the package's ILCD processes; the workbooks compared
					// against them come from the analysis folder, and the result is written into
					// that folder too.
					new ProcesLCIAProvider().execute(folderPackage + PROCESSES_ILCD, folderPackage + PROCESESS_ANALISY);
				}
			} else if (action.equals(START_AGGREGATION)) {
				if (new ToolsSetAll().execute(e)) {
					// The steps run in this order because each one reads what earlier ones wrote:
					// prepared process files, then models with multiplication factors, before the
					// checks, the aggregated datasets, the images and the final check.
					new RunPrepareProceses().execute(folderPackage, false);
					new RunCalcMultipleFactor().execute(folderPackage, folderPackage + AGREGATED_DATASET, false);
					// the two checks tell the user which models could not be read
					new RunCheckDataset().execute(folderPackage, folderPackage + AGREGATED_DATASET, true);
					new RunCheckExistProcesses().execute(folderPackage, folderPackage + AGREGATED_DATASET, true);
					new RunGenerateAggregated().execute(folderPackage);
					new RunImg().execute(folderPackage, folderPackage + AGREGATED_DATASET, false);
					new RunCheckAggregated().execute(folderPackage);
				}
			} else if (action.equals(lcihelp)) {
				JOptionPane.showMessageDialog(null, lciAnalysis
						+ ": choose the package (with ILCD/), then the reference package (with ILCD/ and\n"
						+ "    other/lookLciMethodInformation.config); the workbooks are written to <package>" + PROCESESS_ANALISY + "\n"
						+ lciRelevanceCheckEF + " / " + lciRelevanceCheckIC
						+ ": choose the folder of analysed process workbooks; the check is written into it\n"
						+ lciCompareResult + ": choose old and new method folders, old and new workbook folders and a result folder\n"
						+ lciaProvider + ": choose both packages; LCIA_Provider.xlsx is written to <package>" + PROCESESS_ANALISY + "\n"
						+ START_AGGREGATION + ": choose both packages; the results are written to <package>" + other + "\n"
						+ lciexit + ": close the program");
			} else if (action.equals(lciinfo)) {
				JOptionPane.showMessageDialog(null, nameMenu);
			} else if (action.equals(lciexit)) {
				// Ends the JVM at once, without disposing of the frame first.
				System.exit(0);
			}
		} catch (Exception ex) {
			logger.error(ex.toString());
		}
	}
}
