/*
 * Opens a small Swing window for picking the package folder and starting the analysis, and runs
 * the whole chain of passes for it. The package button stores the chosen folder in folderPackage,
 * a static field inherited from Util that every pass reads. The Execute button calls execute,
 * which starts the passes on a SwingWorker and shows a modal wait dialog that the worker's
 * completion closes. Because execute collects the worker's result after the dialog closes, an
 * exception from any pass reaches the user as a message instead of staying in the background
 * thread.
 */
package fenvaRia;

import general.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.PatternLayout;

public class ToolsAll extends Util implements ActionListener, ItemListener {
    /**
     * Runs the four passes in order on a background worker while a modal dialog blocks the window.
     * It returns false, after telling the user, when a pass throws.
     */
    public boolean execute(ActionEvent evt) throws ParserConfigurationException {
        PatternLayout layout = new PatternLayout();
        String conversionPattern = "%-7p %d [%t] %c %x - %m%n";
        layout.setConversionPattern(conversionPattern);
        ConsoleAppender consoleAppender = new ConsoleAppender();
        consoleAppender.setLayout(layout);
        consoleAppender.activateOptions();
        logger.warn("Folder ILCD:" + folderPackage);
        SwingWorker<Void, Void> mySwingWorker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // ProcesNewRun runs first and gets the analysis folder. The passes after it read from
                // that same folder.
                new ProcesNewRun().execute(folderPackage, folderPackage + PROCESSES_ILCD, folderPackage + PROCESESS_ANALISY);
                // Each pass starts only after the one before returns. An exception in any pass
                // skips the rest and ends the worker.
                new ProcesSecondRun().execute(folderPackage + PROCESESS_ANALISY);
                new ProcesSecondICRun().execute(folderPackage + PROCESESS_ANALISY);
                new ProcesLCIAProvider().execute(folderPackage + PROCESSES_ILCD, folderPackage + PROCESESS_ANALISY);
                return null;
            }
        };
        // The event source must be a button; its window owns the dialog and places it. Any other
        // source makes this cast throw ClassCastException.
        java.awt.Window win = SwingUtilities.getWindowAncestor(((javax.swing.AbstractButton) evt.getSource()));
        // Application-modal: setVisible below blocks this call and keeps other windows from taking
        // input until the dialog is disposed, while events are still dispatched.
        final javax.swing.JDialog dialog = new javax.swing.JDialog(win, "Dialog", java.awt.Dialog.ModalityType.APPLICATION_MODAL);

        mySwingWorker.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            @Override
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                // Fires on the event thread when the worker finishes, whether it completed or
                // threw, so the wait dialog closes in both cases.
                if (evt.getPropertyName().equals("state") && evt.getNewValue() == javax.swing.SwingWorker.StateValue.DONE) {
                    dialog.dispose();
                }
            }
        });
        // Started before the dialog is shown, so the passes run while the modal dialog blocks
        // below.
        mySwingWorker.execute();

        javax.swing.JProgressBar progressBar = new javax.swing.JProgressBar();
        progressBar.setIndeterminate(true);

        javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
        panel.add(progressBar, java.awt.BorderLayout.CENTER);
        panel.add(new javax.swing.JLabel("Please wait......."), java.awt.BorderLayout.PAGE_START);

        dialog.add(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(win);
        dialog.setVisible(true);

        try {
            // The worker is done here. get rethrows a pass's exception wrapped in an
            // ExecutionException, and the message shows its cause.
            mySwingWorker.get();
        } catch (Exception e) {
            logger.error(e.toString());
            JOptionPane.showMessageDialog(null, "The analysis stopped: " + e.getCause());
            return false;
        }
        JOptionPane.showMessageDialog(null, "All the files have been processed ");
        return true;
    }

    /**
     * Both listener methods are empty; the buttons built in createAndShowGUI carry their own
     * listeners.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }

    /**
     * Builds the frame with a null layout, so every label and button is placed by its absolute
     * bounds.
     */
    private static boolean createAndShowGUI() {

        final JFrame frame = new JFrame(lciAnalysis);
        final JButton button = new JButton("Choose EF package(Folder Package):");
        final JButton button1 = new JButton("Choose  Folder with processes:");
        final JButton button2 = new JButton("Choose Folder result processes:");
        final JButton button3 = new JButton("Execute");
        button.setBounds(200, 50, 240, 40);
        button1.setBounds(200, 100, 240, 40);
        button2.setBounds(200, 150, 240, 40);
        button3.setBounds(100, 200, 140, 40);
        final JLabel label = new JLabel();
        final JLabel label1 = new JLabel();
        final JLabel label2 = new JLabel();
        label.setText(folderPackage);
        label2.setText(PROCESESS_ANALISY);
        label.setBounds(10, 50, 240, 40);
        label1.setBounds(10, 100, 240, 40);
        label2.setBounds(10, 150, 340, 40);
        frame.add(label);
        frame.add(label1);
        frame.add(label2);
        frame.add(button);
        frame.add(button1);
        frame.add(button2);
        frame.add(button3);
        frame.setSize(400, 400);
        frame.setLayout(null);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                JFileChooser fileChooser = new JFileChooser();
                String folderPackageNew = "";
                fileChooser.setDialogTitle("Choose package(Folder Package):");
                fileChooser.setCurrentDirectory(new File(folderPackage));
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                int result = fileChooser.showOpenDialog(null);
                if (result == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = fileChooser.getSelectedFile();
                    folderPackageNew = selectedFile.getAbsolutePath();
                }
                boolean valTest = true;
                // Ask again until the chosen package has an ILCD folder or the user cancels
                while (!new File(folderPackageNew + "//ILCD//").exists() && valTest) {
                    fileChooser.setDialogTitle("Choose package(Folder Package-YOU must have ILCD folder in package):");
                    fileChooser.setCurrentDirectory(new File(folderPackage));
                    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    result = fileChooser.showOpenDialog(null);
                    if (result == JFileChooser.APPROVE_OPTION) {
                        File selectedFile = fileChooser.getSelectedFile();
                        folderPackageNew = selectedFile.getAbsolutePath();
                    }
                    // Closing the chooser window also returns CANCEL_OPTION. An error result
                    // leaves the loop asking again.
                    if (result == JFileChooser.CANCEL_OPTION) {
                        valTest = false;
                    }
                }
                // On cancel the earlier folderPackage is kept; the label is refreshed either way.
                if (valTest) {
                    folderPackage = folderPackageNew;
                }
                label.setText(folderPackage);
            }

        });
        button3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                label2.setText(PROCESESS_ANALISY);
                try {
                    // Called on the event thread with this button as the event source, which
                    // execute needs for its cast. The returned success flag is not used.
                    new ToolsAll().execute(event);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
            }

        });
        return true;
    }
}
