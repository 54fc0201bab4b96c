/*
 * Lets the user pick a process package folder and a reference package folder, each of which must
 * contain an ILCD subfolder, and stores them in the inherited folderPackage and folderPackageRef.
 * It then runs the static createResult on a SwingWorker while a modal progress dialog blocks the
 * caller. execute first points the root log4j logger at a console appender and a dated file
 * appender, then runs the two chooser loops in order and reports the outcome in a message box.
 * createAndShowGUI builds a separate frame whose first button resets folderPackage with the same
 * ILCD check.
 */
package fenvaRia;

import general.Util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class ToolsSetAll extends Util implements ActionListener, ItemListener {

    /**
     * Returns false if either chooser is cancelled while its ILCD check is failing, or if the
     * result folders cannot be made. Otherwise returns true, but only once the wait dialog has
     * closed. The event source must be an AbstractButton, or the cast further down throws
     * ClassCastException.
     */
    public boolean execute(ActionEvent evt) throws ParserConfigurationException {
        // apply the LOG4J settings
        PatternLayout layout = new PatternLayout();
        // Log4j pattern: the level left-aligned in 7 characters, then the date, the thread in
        // brackets, the logger category and the nested diagnostic context, then the message and a
        // line break.
        String conversionPattern = "%-7p %d [%t] %c %x - %m%n";
        layout.setConversionPattern(conversionPattern);

        // creates console appender
        ConsoleAppender consoleAppender = new ConsoleAppender();
        consoleAppender.setLayout(layout);
        // Log4j appenders apply their settings only in activateOptions. For the file appender this
        // is also when the file is opened, so it must come after setFile and setLayout.
        consoleAppender.activateOptions();

        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        // Formatted in the default time zone, and the string becomes part of the log file name, so
        // each day's runs write to a separate file.
        String date = simpleDateFormat.format(new Date());
        System.out.println(date);

        // creates file appender
        FileAppender fileAppender = new FileAppender();
        // A relative name, so the file lands in the process's working directory. FileAppender
        // appends by default, so runs on the same day add to one file.
        fileAppender.setFile("applog" + date + ".txt");
        fileAppender.setLayout(layout);
        fileAppender.activateOptions();

        // configure the root logger
        Logger rootLogger = Logger.getRootLogger();
        // DEBUG is the lowest level used here, so the debug message below is written too.
        rootLogger.setLevel(Level.DEBUG);
        // the appenders of an earlier run are closed, so each line is logged once
        rootLogger.removeAllAppenders();
        rootLogger.addAppender(consoleAppender);
        rootLogger.addAppender(fileAppender);

        // creates a custom logger and log messages
        Logger logger = Logger.getLogger(ToolsSetAll.class);

        logger.debug("this is a debug log message");
        logger.info("this is a information log message");
        logger.warn("this is a warning log message");

        JFileChooser fileChooser = new JFileChooser();
        // Cancelling this first dialog does not end the method: the path stays empty, and only the
        // loop below can return false.
        String folderPackageNew = "";
        fileChooser.setDialogTitle("Choose the directory of the ILCD folder containing the process datasets:");
        fileChooser.setCurrentDirectory(new File(folderPackage));
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int result = fileChooser.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            folderPackageNew = selectedFile.getAbsolutePath();
        }

        // Repeats until the chosen folder has an ILCD child. Only CANCEL_OPTION leaves with false;
        // an ERROR_OPTION result keeps the previous path and opens the chooser again.
        while (true) {
            if (!(new File(folderPackageNew + "//ILCD//").exists())) {
                fileChooser.setDialogTitle("Choose the directory of the ILCD folder containing the process datasets(YOU must have ILCD folder in package):");
                fileChooser.setCurrentDirectory(new File(folderPackage));
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                result = fileChooser.showOpenDialog(null);
                if (result == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = fileChooser.getSelectedFile();
                    folderPackageNew = selectedFile.getAbsolutePath();

                } else if (result == JFileChooser.CANCEL_OPTION) {
                    return false;
                }
            } else {
                // folderPackage changes only after the check passes, so a cancel in this loop
                // keeps its old value. A cancel in the second loop still returns false after this
                // assignment has been made.
                folderPackage = folderPackageNew;
                break;
            }
        }
        String folderPackageNew1 = "";
        fileChooser.setDialogTitle("Choose the reference package:");
        // Opens in the package folder just accepted, not in any earlier reference folder.
        fileChooser.setCurrentDirectory(new File(folderPackage));
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        result = fileChooser.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            folderPackageNew1 = selectedFile.getAbsolutePath();
        }

        while (true) {
            if (!(new File(folderPackageNew1 + "//ILCD//").exists())) {
                fileChooser.setDialogTitle("Choose the reference package(YOU must have ILCD folder in package):");
                fileChooser.setCurrentDirectory(new File(folderPackage));
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                result = fileChooser.showOpenDialog(null);
                if (result == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = fileChooser.getSelectedFile();
                    folderPackageNew1 = selectedFile.getAbsolutePath();

                } else if (result == JFileChooser.CANCEL_OPTION) {
                    return false;
                }
            } else {
                // Stored only once the reference choice also has an ILCD child.
                folderPackageRef = folderPackageNew1;
                break;
            }
        }

        // createResult runs off the event dispatch thread, so the modal dialog below can paint
        // while it works.
        SwingWorker<Void, Void> mySwingWorker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {

                ToolsSetAll.createResult();

                return null;
            }
        };

        // The dialog's owner is the window holding the clicked button. A source that is not an
        // AbstractButton throws ClassCastException here, after both folders have already been
        // stored.
        Window win = SwingUtilities.getWindowAncestor((AbstractButton) evt.getSource());
        // APPLICATION_MODAL makes the setVisible(true) call below block until the dialog is
        // disposed.
        final JDialog dialog = new JDialog(win, "Dialog", Dialog.ModalityType.APPLICATION_MODAL);
        // Registered before execute, so the change to DONE cannot happen before a listener exists.
        // SwingWorker delivers these events on the event dispatch thread.
        mySwingWorker.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the change to DONE closes the dialog. DONE comes on success, failure or
                // cancellation alike, so the blocked setVisible call is always released.
                if (evt.getPropertyName().equals("state")
                        && SwingWorker.StateValue.DONE == evt.getNewValue()) {
                    dialog.dispose();
                }
            }
        });
        // Started before the dialog is shown, because setVisible(true) does not return until the
        // worker is done.
        mySwingWorker.execute();
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(progressBar, BorderLayout.CENTER);
        panel.add(new JLabel("Please wait......."), BorderLayout.PAGE_START);
        dialog.add(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(win);
        dialog.setVisible(true);
        try {
            // The worker has already finished, so get does not wait. It rethrows an exception from
            // createResult wrapped in ExecutionException, which is why the message shows getCause.
            mySwingWorker.get();
        } catch (Exception e) {
            logger.error(e.toString());
            JOptionPane.showMessageDialog(null, "The folders could not be set: " + e.getCause());
            return false;
        }
        // Reached only when createResult completed without throwing.
        JOptionPane.showMessageDialog(null, "All the folders have been setted ");
        return true;

    }

    @Override
    public void itemStateChanged(ItemEvent arg0) {

    }

    @Override

    public void actionPerformed(ActionEvent e) {

    }

    /**
     * Builds a fixed-size frame whose labels show folderPackage and PROCESESS_ANALISY. Button b
     * lets the user replace folderPackage and b3 refreshes label2. Returns true once the frame is
     * shown and these listeners are attached.
     */
    private static boolean createAndShowGUI() {
        // Create and set up the window.
        JFrame f = new JFrame(Util.lciAnalysis);

        // Initialize buttons
        JButton b = new JButton("Choose EF package(Folder Package):");
        JButton b1 = new JButton("Choose  Folder with processes:");
        JButton b2 = new JButton("Choose Folder result processes:");
        JButton b3 = new JButton("Execute");

        // These bounds take effect only because the frame's layout is set to null further down; a
        // layout manager would override them.
        b.setBounds(200, 50, 240, 40);

        b1.setBounds(200, 100, 240, 40);
        b2.setBounds(200, 150, 240, 40);

        b3.setBounds(100, 200, 140, 40);

        JLabel label = new JLabel();

        JLabel label1 = new JLabel();
        JLabel label2 = new JLabel();
        label.setText(Util.folderPackage);
        label2.setText(Util.PROCESESS_ANALISY);
        label.setBounds(10, 50, 240, 40);

        label1.setBounds(10, 100, 240, 40);
        label2.setBounds(10, 150, 340, 40);
        f.add(label);

        f.add(label1);
        f.add(label2);

        f.add(b);
        f.add(b1);
        f.add(b2);
        f.add(b3);
        f.setSize(400, 400); // Set the initial frame size
        // With a null layout, each component keeps the bounds set above.
        f.setLayout(null);
        f.setVisible(true);
        // Only this frame is disposed on close, so closing it does not end the JVM.
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Uses the same ILCD check as execute, but cancelling does not abort. It sets valTest to
        // false, which skips the check and leaves folderPackage unchanged.
        b.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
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
                while (true) {

                    // Once valTest is false the && short-circuits, and control goes to the else
                    // branch, which ends the loop.
                    if (!(new File(folderPackageNew + "//ILCD//").exists()) && valTest) {
                        fileChooser.setDialogTitle("Choose package(Folder Package-YOU must have ILCD folder in package):");
                        fileChooser.setCurrentDirectory(new File(folderPackage));
                        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        result = fileChooser.showOpenDialog(null);
                        if (result == JFileChooser.APPROVE_OPTION) {
                            File selectedFile = fileChooser.getSelectedFile();
                            folderPackageNew = selectedFile.getAbsolutePath();
                        } else if (result == JFileChooser.CANCEL_OPTION) {
                            valTest = false;
                        }
                    } else {
                        if (valTest) {
                            folderPackage = folderPackageNew;
                        }
                        // The label is refreshed on both exits and shows either the new folder or
                        // the unchanged old one.
                        label.setText(Util.folderPackage);
                        break;
                    }

                }
            }
        });

        b3.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Only re-reads PROCESESS_ANALISY into label2; this listener runs nothing else.
                label2.setText(Util.PROCESESS_ANALISY);
            }
        });
        return true;
    }
}
