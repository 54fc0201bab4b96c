/*
 * Compares characterization factors per process and impact method between two folders of process
 * workbooks, and writes each pair to one Excel sheet. An entry point (main, or execute from a
 * Swing action) sets up log4j, asks for five folders and calls executeDet. executeDet asks
 * updateFromExcel for a map keyed by workbook name plus method UUID. That method first reads the
 * method XML folders into name-to-UUID maps, then builds beans from the new process workbooks and
 * sets the old factor from the old ones. Each bean becomes one row of a RESULT sheet saved as
 * RELEVANCE_DIFFERENCE_CHECK_EF.xlsx, and files that fail are gathered in the failed field and
 * shown in a closing dialog.
 */
package general.compare.processes;

import fenvaRia.ToolsLuca;

import general.Util;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jrc.bean.FormCompareBean;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;

/**
 * readWorkbook, SUMMARY and processedMessage are not declared here, so they come from Util or
 * above; both createExcelFile methods override inherited ones.
 */
public class CompareProcessesRun extends Util {

    /**
     * Class-wide logger used by executeDet and updateFromExcel; in main and execute a local logger
     * of the same name hides it.
     */
    final static   Logger logger = Logger.getLogger(CompareProcessesRun.class);
    // the workbooks that could not be read or written, named in the closing message
    private String failed = "";

   /**
    * Standalone entry. It adds console and applog.txt appenders to the root logger at DEBUG, then
    * asks for five folders in a fixed order: old method, new method, old process, new process and
    * output. Cancelling a dialog keeps that folder's hard-coded default. Each approved choice
    * except the last moves the next dialog's start to the parent of the chosen folder, so sibling
    * folders are one step away.
    */
   public static void main(String[] args) throws ParserConfigurationException{
    	//------ configuration of Log4j --------   
    	   // 1. Create an appender, you can also create ConsoleAppender 
    	   PatternLayout  layout = new PatternLayout();  
    	   // Level padded to seven characters, then date, thread, logger name, nested diagnostic
    	   // context, message and line break.
    	   String conversionPattern = "%-7p %d [%t] %c %x - %m%n";  
    	   layout.setConversionPattern(conversionPattern);  
    	     
    	   ConsoleAppender consoleAppender = new ConsoleAppender();  
    	   consoleAppender.setLayout(layout);     
    	   consoleAppender.activateOptions();  
    	     
    	   // 2. Creat FileAppender, use this way you can log into file  
    	   FileAppender fileAppender = new FileAppender();  
    	   // A relative name, so the log lands in the JVM's working directory; log4j's
    	   // FileAppender appends to an existing file by default.
    	   fileAppender.setFile("applog.txt");  
    	   fileAppender.setLayout(layout);  
    	   fileAppender.activateOptions();  
    	   
    	   // 3. Set to Root Logger  
    	   Logger rootLogger = Logger.getRootLogger();  
    	   rootLogger.setLevel(Level.DEBUG);  
    	   // Unlike execute, appenders already on the root logger are kept, so any that were
    	   // present before also write each line.
    	   rootLogger.addAppender(consoleAppender);  
    	   rootLogger.addAppender(fileAppender);  
    	     
    	   // 4. Output log with various levels  
    	   Logger logger = Logger.getLogger(ToolsLuca.class);  
    	    
    	   // These three lines only show that the appenders work; they go to the ToolsLuca logger,
    	   // not to this class's logger.
    	   logger.debug("this is a debug log message");  
    	   logger.info("this is a information log message");  
    	   logger.warn("this is a warning log message");  
    	   
    	   
    	   final JFileChooser fileChooser = new JFileChooser();
    	   String folder ="C:\\";
    	   String folderOldMethod = "C:\\alex\\lciamethods";
    	   String folderNewMethod = "C:\\alex\\lciamethods";
    	   String folderOldProcess = "C:\\alex\\process";
    	   String folderNewProcess = "C:\\alex\\process";
    	   String folderOutputProcess = "C:\\alex\\out";

    	   fileChooser.setDialogTitle("Choose Folder with old method:");
    	   fileChooser.setCurrentDirectory(new File(folder) );
    	   
    	   fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	   // Blocks until the user approves or cancels; only APPROVE_OPTION replaces the default
    	   // path.
    	   int result = fileChooser.showOpenDialog(null);
    	   if (result == JFileChooser.APPROVE_OPTION) {
    	       File selectedFile = fileChooser.getSelectedFile();
    	       folderOldMethod =selectedFile.getAbsolutePath();
    	       folder =selectedFile.getParent();
    	   }
    	   
    	   fileChooser.setDialogTitle("Choose Folder with new method:");
    	   fileChooser.setCurrentDirectory(new File(folder) );
    	   
    	   fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	   int resultN = fileChooser.showOpenDialog(null);
    	   if (resultN == JFileChooser.APPROVE_OPTION) {
    	       File selectedFile = fileChooser.getSelectedFile();
    	       folderNewMethod =selectedFile.getAbsolutePath();
    	       folder =selectedFile.getParent();
    	   }
    	   
    	   fileChooser.setDialogTitle("Choose Folder with old Excel processes:");
    	   fileChooser.setCurrentDirectory(new File(folder) );
    	   
    	   fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	   int result1 = fileChooser.showOpenDialog(null);
    	   if (result1 == JFileChooser.APPROVE_OPTION) {
    	       File selectedFile = fileChooser.getSelectedFile();
    	       folderOldProcess =selectedFile.getAbsolutePath();
    	       folder =selectedFile.getParent();
    	   }
    	   
    	   fileChooser.setDialogTitle("Choose Folder with new Excel processes:");
    	   fileChooser.setCurrentDirectory(new File(folder) );
    	   
    	   fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	   int result2 = fileChooser.showOpenDialog(null);
    	   if (result2 == JFileChooser.APPROVE_OPTION) {
    	       File selectedFile = fileChooser.getSelectedFile();
    	       folderNewProcess =selectedFile.getAbsolutePath();
    	       folder =selectedFile.getParent();
    	   }
    	   
    	   fileChooser.setDialogTitle("Choose Folder result :");
    	   fileChooser.setCurrentDirectory(new File(folder) );
    	   
    	   fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	   int result4 = fileChooser.showOpenDialog(null);
    	   if (result4 == JFileChooser.APPROVE_OPTION) {
    	       File selectedFile = fileChooser.getSelectedFile();
    	       // The output choice does not update folder, since no dialog follows it.
    	       folderOutputProcess =selectedFile.getAbsolutePath();
    	   }
    	   
    	   // Process folders are passed before method folders, new before old in each pair;
    	   // executeDet takes them in this order, so swapping arguments would swap old and new
    	   // factors.
    	   new CompareProcessesRun().executeDet( folderNewProcess,folderOldProcess, folderNewMethod,   folderOldMethod,  folderOutputProcess);
    }
    
    
    
    
    /**
     * Same flow as main, for a Swing action; the event is not read. Returns true once executeDet
     * returns, and exceptions from it propagate to the caller.
     */
    public static boolean execute(ActionEvent e) throws ParserConfigurationException{
    
    	//------ configuration of Log4j --------   
 	   // 1. Create an appender, you can also create ConsoleAppender 
    	   PatternLayout  layout = new PatternLayout();  
    	   String conversionPattern = "%-7p %d [%t] %c %x - %m%n";  
    	   layout.setConversionPattern(conversionPattern);  
    	     
    	   ConsoleAppender consoleAppender = new ConsoleAppender();  
    	   consoleAppender.setLayout(layout);     
    	   consoleAppender.activateOptions();  
    	     
    	   // 2. Creat FileAppender, use this way you can log into file  
    	   FileAppender fileAppender = new FileAppender();  
    	   fileAppender.setFile("applog.txt");  
    	   fileAppender.setLayout(layout);  
    	   fileAppender.activateOptions();  
    	   
    	   // 3. Set to Root Logger  
    	   Logger rootLogger = Logger.getRootLogger();  
    	   rootLogger.setLevel(Level.DEBUG);  
    	   // the appenders of an earlier run are closed, so each line is logged once
    	   rootLogger.removeAllAppenders();
    	   rootLogger.addAppender(consoleAppender);  
    	   rootLogger.addAppender(fileAppender);  
    	     
    	   // 4. Output log with various levels  
    	   Logger logger = Logger.getLogger(ToolsLuca.class);  
    	    
    	   logger.debug("this is a debug log message");  
    	   logger.info("this is a information log message");  
    	   logger.warn("this is a warning log message");  
    	   
		   // A new chooser on each call, so every run starts again from C:\ and the hard-coded
		   // defaults.
		   JFileChooser fileChooser = new JFileChooser();
    	   String folder ="C:\\";
    	   String folderOldMethod = "C:\\alex\\lciamethods";
    	   String folderNewMethod = "C:\\alex\\lciamethods";
    	   String folderOldProcess = "C:\\alex\\process";
    	   String folderNewProcess = "C:\\alex\\process";
    	   String folderOutputProcess = "C:\\alex\\out";

    	   fileChooser.setDialogTitle("Choose Folder with old method:");
    	   fileChooser.setCurrentDirectory(new File(folder) );
    	   
    	   fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	   int result = fileChooser.showOpenDialog(null);
    	   if (result == JFileChooser.APPROVE_OPTION) {
    	       File selectedFile = fileChooser.getSelectedFile();
    	       folderOldMethod =selectedFile.getAbsolutePath();
    	       folder =selectedFile.getParent();
    	   }
    	   
    	   fileChooser.setDialogTitle("Choose Folder with new method:");
    	   fileChooser.setCurrentDirectory(new File(folder) );
    	   
    	   fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	   int resultN = fileChooser.showOpenDialog(null);
    	   if (resultN == JFileChooser.APPROVE_OPTION) {
    	       File selectedFile = fileChooser.getSelectedFile();
    	       folderNewMethod =selectedFile.getAbsolutePath();
    	       folder =selectedFile.getParent();
    	   }
    	   
    	   fileChooser.setDialogTitle("Choose Folder with old Excel processes:");
    	   fileChooser.setCurrentDirectory(new File(folder) );
    	   
    	   fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	   int result1 = fileChooser.showOpenDialog(null);
    	   if (result1 == JFileChooser.APPROVE_OPTION) {
    	       File selectedFile = fileChooser.getSelectedFile();
    	       folderOldProcess =selectedFile.getAbsolutePath();
    	       folder =selectedFile.getParent();
    	   }
    	   
    	   fileChooser.setDialogTitle("Choose Folder with new Excel processes:");
    	   fileChooser.setCurrentDirectory(new File(folder) );
    	   
    	   fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	   int result2 = fileChooser.showOpenDialog(null);
    	   if (result2 == JFileChooser.APPROVE_OPTION) {
    	       File selectedFile = fileChooser.getSelectedFile();
    	       folderNewProcess =selectedFile.getAbsolutePath();
    	       folder =selectedFile.getParent();
    	   }
    	   
    	   fileChooser.setDialogTitle("Choose Folder result :");
    	   fileChooser.setCurrentDirectory(new File(folder) );
    	   
    	   fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	   int result4 = fileChooser.showOpenDialog(null);
    	   if (result4 == JFileChooser.APPROVE_OPTION) {
    	       File selectedFile = fileChooser.getSelectedFile();
    	       folderOutputProcess =selectedFile.getAbsolutePath();
    	   }
    	   
    	   	   	   
    	   new CompareProcessesRun().executeDet( folderNewProcess,folderOldProcess, folderNewMethod,   folderOldMethod,  folderOutputProcess);
    	   return true;
    }
   
   /**
    * Builds the report. Row 0 holds six headers, and each map entry takes the next row from 1 on.
    * HashMap iteration order decides the row order, so rows are not grouped by process or method.
    * createSheet fills five columns, leaving the Percentage column empty. createExcelFile closes
    * the workbook, so it cannot be written again. The closing dialog appears even when failed is
    * empty.
    */
   public void executeDet(String folderNewProcess, String folderOldProcess, String folderNewMethod, String folderOldMethod, String folderOutputProcess) throws ParserConfigurationException{
       
       
       HashMap<String, FormCompareBean> mappInfo = updateFromExcel(folderNewProcess,  folderOldProcess,  folderNewMethod, folderOldMethod);
   		
		
       Workbook workbook = new XSSFWorkbook();
		
       // Next free row on RESULT; the post-increment hands out 0 for the header and then 1, 2 and
       // so on for the entries.
       int sheetSumaryInt=0;
       XSSFSheet sheetName = (XSSFSheet) workbook.createSheet("RESULT");

       
       
       Row rowSheetSumaryUpdate1 = sheetName.createRow(sheetSumaryInt++);
      
       Cell cellSheetSummary0 = rowSheetSumaryUpdate1.createCell(0);
       Cell cellSheetSummary1 = rowSheetSumaryUpdate1.createCell(1);
       Cell cellSheetSummary2 = rowSheetSumaryUpdate1.createCell(2);
       Cell cellSheetSummary3 = rowSheetSumaryUpdate1.createCell(3);
       Cell cellSheetSummary4 = rowSheetSumaryUpdate1.createCell(4);
       Cell cellSheetSummary5 = rowSheetSumaryUpdate1.createCell(5);

       
       cellSheetSummary0.setCellValue("UUID PROCESSES");
       cellSheetSummary1.setCellValue("METHOD");
       cellSheetSummary2.setCellValue("CF OLD");
       cellSheetSummary3.setCellValue("CF NEW");
       cellSheetSummary4.setCellValue("DIFF(CF OLD- CF NEW)");
       cellSheetSummary5.setCellValue("Percentage");

		   Iterator<?> it = mappInfo.entrySet().iterator();
		   while (it.hasNext()) {
		      Map.Entry  mEntry = (Map.Entry) it.next();
		      
		      // Looks the bean up again by its key; this gives the same object as the entry's
		      // value.
		      FormCompareBean meBean = mappInfo.get(mEntry.getKey());
		      this.createSheet(workbook,   meBean,sheetName, sheetSumaryInt++);
		   }
		   
	   
  
       // Any file of this name in the output folder is replaced; if writing fails, the name is
       // added to failed so the dialog lists it.
       if(!this.createExcelFile(folderOutputProcess+File.separator+"RELEVANCE_DIFFERENCE_CHECK_EF.xlsx", workbook)) failed+="RELEVANCE_DIFFERENCE_CHECK_EF.xlsx ";
       
      
     
   		   JOptionPane.showMessageDialog(null, processedMessage(failed));   
   	   
   	   logger.warn("END");
            
   }
   /**
    * Writes one row at the given index: the bean's code, method name, old factor, new factor and
    * difference in columns A to E. The caller passes a new index for each bean so that rows do not
    * overlap.
    */
   private void createSheet(Workbook workbook,  FormCompareBean  meBean, XSSFSheet sheetName,int sheetSumaryInt) {
   	 
   	
       
       

       
       Row rowSheetSumaryUpdate = sheetName.createRow(sheetSumaryInt);
      
       Cell cellSheetSummary0 = rowSheetSumaryUpdate.createCell(0);
       Cell cellSheetSummary1 = rowSheetSumaryUpdate.createCell(1);
       Cell cellSheetSummary2 = rowSheetSumaryUpdate.createCell(2);
       Cell cellSheetSummary3 = rowSheetSumaryUpdate.createCell(3);
       Cell cellSheetSummary4 = rowSheetSumaryUpdate.createCell(4);

       
       cellSheetSummary0.setCellValue(meBean.getCod());
       cellSheetSummary1.setCellValue(meBean.getNameMethod());
       cellSheetSummary2.setCellValue(meBean.getCfOld());
       cellSheetSummary3.setCellValue(meBean.getCfNew());
       cellSheetSummary4.setCellValue(meBean.getDif());
	
	
   
	  
   }
   
   /**
    * Deletes any existing file first and keeps prompting for as long as it cannot be deleted, for
    * example while another program holds it open on Windows. The loop has no limit, so the call
    * waits until the user frees the file. Returns false if writing or closing fails. The workbook
    * is closed in every case.
    */
   @Override
   protected boolean createExcelFile( String excelName,   Workbook workbook){
	   boolean ret = true;
	   
	   File f = new File(excelName);
	   if(f.exists()){
		   f.delete();
	   }
	   // keep asking until the previous output file can be removed
		while(f.exists() ){
			JOptionPane.showMessageDialog(null," Hi Alex You are too fast Close the File:"+excelName);
			f.delete();
		} 
	
		try  
       { 
	        // try-with-resources closes the stream after write, even when write throws.
	        try (FileOutputStream outputStream = new FileOutputStream(excelName)) {
	    	    outputStream.flush();
				workbook.write(outputStream);
	    	}  
      
       }catch (FileNotFoundException e) { 
    	 e.printStackTrace();
    	 ret = false;
       }catch (Exception e) { 
       	 e.printStackTrace();
       	 ret = false;
       }finally {
       	// The close runs after success and after failure alike; a failed close also turns the
       	// result to false.
       	if(workbook != null){
       		try {
       			   workbook.close();
       			} catch (IOException e) {
       				ret = false;
       			}
       	}
       	
       }
	
	
	return ret;
  }
   
   /**
    * Two passes, new process workbooks first and then old ones. The first pass creates one bean
    * per key. The second sets the old factor on a bean with the same key, or creates a bean with
    * the value in both factor positions when no new workbook had that key. A key is the workbook
    * name without .xlsx, an underscore and the method UUID: row gwp in p1.xlsx, with gwp mapped to
    * abc, gives p1_abc.
    */
   private HashMap<String, FormCompareBean> updateFromExcel(String folderNewProcess, String folderOldProcess, String folderNewMethod, String folderOldMethod) throws ParserConfigurationException {


       HashMap<String, FormCompareBean> methodMap = new HashMap<String, FormCompareBean>();
       
       HashMap<String, String> methodOldMap= new HashMap<String, String>();
       HashMap<String, String> methodNewMap= new HashMap<String, String>();
       
       HashMap<String, String> methodOldReverseMap= new HashMap<String, String>();
       HashMap<String, String> methodNewReverseMap= new HashMap<String, String>();
       
       methodOldMap =  this.updateMehod(folderOldMethod);
       methodNewMap =  this.updateMehod(folderNewMethod);
       
       // Name-to-UUID maps, keyed by the trimmed lowercase name that the row lookups below also
       // use.
       methodOldReverseMap =  this.updateMehodReverse(folderOldMethod);
       methodNewReverseMap =  this.updateMehodReverse(folderNewMethod);
       
       Workbook workbook =null;
       try 
       { 
    	   File pathProcess = new File(folderNewProcess);
    	   // listFiles gives null when the path is not a readable folder. files2.length then
    	   // throws, the outer catch adds the folder to failed, and the old pass still runs.
    	   File files2[]=pathProcess.listFiles();
    	   
           FormCompareBean det = new FormCompareBean();
           
    	   // A workbook that cannot be read is reported, and the files after it are still read.
    	   for(int i=0;i<files2.length;i++){
    		   // Only regular files ending in .xlsx are read, so subfolders are skipped. The
    		   // single & evaluates both sides, and neither has side effects.
    		   if(files2[i].isFile() &  files2[i].getAbsolutePath().endsWith(".xlsx")){   	    		    			    	    		   
    			   try {
		    	   System.out.println(""+files2[i].getAbsolutePath());
		    	   workbook = readWorkbook(files2[i]);
		    	   if(workbook.getSheet(SUMMARY)  != null){
			    	   Sheet firstSheet = workbook.getSheet(SUMMARY);
			    	   // For p1.xlsx this gives p1, the prefix of every key from this workbook.
			    	   String nameFile = files2[i].getName().replaceAll(".xlsx","");
			    	   
			           Iterator<Row> iterator = firstSheet.iterator();
			           
			           while (iterator.hasNext()) {
			       		
			                Row nextRow = iterator.next();
			                // Only method rows are taken: text or a number in columns A and F and
			                // nothing readable in column G. getVal returns "" for missing cells and for
			                // formula, boolean and blank cells, so those count as empty here.
			                if(getVal(nextRow.getCell(0)).length()>0  && getVal(nextRow.getCell(5)).length()>0 && getVal(nextRow.getCell(6)).length()<1){			                	                
				                String methodName = getVal(nextRow.getCell(0)).toLowerCase().trim();
								// Column B holds the factor as text from getVal; a numeric cell
								// holding 2 reads as "2.0".
								String cf = getVal(nextRow.getCell(1));
								String uuidMethod="";
								if(methodNewReverseMap.containsKey(methodName)) uuidMethod = methodNewReverseMap.get(methodName).toLowerCase().trim();
								// The old method map is checked last, so when both method folders
								// know the name the old UUID wins. When neither knows it,
								// uuidMethod stays empty and the key ends in an underscore, as in
								// p1_, so all such rows of one workbook share that key.
								if(methodOldReverseMap.containsKey(methodName)) uuidMethod = methodOldReverseMap.get(methodName).toLowerCase().trim();
								det =  new FormCompareBean(nameFile+"_"+uuidMethod, cf,  methodName);
								
								// A later row with the same key in the same workbook replaces this
								// bean.
								methodMap.put(nameFile+"_"+uuidMethod, det);
								
								 			                
			                }
			                
			            
			           
			       }
		    	   }
		    	   workbook.close();
    			   } catch (Exception e) {
    				   logger.error(files2[i]+": "+e.toString());
    				   failed+=files2[i].getName()+" ";
    			   }
	    	   
	    	    
		
    	   
    	   }
    	   }
              
       }catch (Exception e) { 
       	 logger.error("aaaaaaaaaaaaaa"+ e.getStackTrace());
       	 e.printStackTrace();
       	 failed+=folderNewProcess+" ";
       }finally {
   		logger.warn("finally");
           if(workbook != null){
           	try {
           			logger.warn("workbook"+workbook.getAllNames().size());
           		   workbook.close();
           		   
           		} catch (IOException e) {
           		}
           }  	
       	
       }
       
       
       
       
       
       // Reset so that the second pass's finally only sees a workbook this pass opened.
       workbook =null;
       try 
       { 
    	   File pathProcess = new File(folderOldProcess);
    	   File files2[]=pathProcess.listFiles();
    	   
           FormCompareBean det = new FormCompareBean();
           
    	   for(int i=0;i<files2.length;i++){
    		   if(files2[i].isFile() &  files2[i].getAbsolutePath().endsWith(".xlsx")){   	    		    			    	    		   
    			   try {
		    	   System.out.println("///"+files2[i].getAbsolutePath());
		    	   workbook = readWorkbook(files2[i]);
		    	   if(workbook.getSheet(SUMMARY)  != null){
			    	   Sheet firstSheet = workbook.getSheet(SUMMARY);
			    	   String nameFile = files2[i].getName().replaceAll(".xlsx","");
			    	   
			           Iterator<Row> iterator = firstSheet.iterator();
			           
			           while (iterator.hasNext()) {
			       		
			                Row nextRow = iterator.next();
			                if(getVal(nextRow.getCell(0)).length()>0  && getVal(nextRow.getCell(5)).length()>0 && getVal(nextRow.getCell(6)).length()<1){			                	                
				                String methodName = getVal(nextRow.getCell(0)).toLowerCase().trim();
								String cf = getVal(nextRow.getCell(1));
								
								String uuidMethod="";
								if(methodNewReverseMap.containsKey(methodName)) uuidMethod = methodNewReverseMap.get(methodName).toLowerCase().trim();
								if(methodOldReverseMap.containsKey(methodName)) uuidMethod = methodOldReverseMap.get(methodName).toLowerCase().trim();
								// Same key rule as the first pass, so a process and method found
								// in both folders end up in one bean.
								if(methodMap.containsKey(nameFile+"_"+uuidMethod)){
								FormCompareBean val = methodMap.get(nameFile+"_"+uuidMethod);
								
								// cf comes from getVal, so a numeric cell reads like "2.0" and
								// parses. A text cell that is not a number throws
								// NumberFormatException, and the catch below then reports this
								// workbook; the other workbooks are still read.
								val.setCfOld(Double.parseDouble(cf));
								methodMap.put(nameFile+"_"+uuidMethod,  val);
								}else{
									// Key found only in the old folders: the bean gets cf in both
									// factor positions.
									det =  new FormCompareBean(nameFile+"_"+uuidMethod, cf,cf,  methodName);
									
									methodMap.put(nameFile+"_"+uuidMethod, det);
								}
								 							                
			                }
			            }
			           
			       }
		    	   workbook.close();
    			   } catch (Exception e) {
    				   logger.error(files2[i]+": "+e.toString());
    				   failed+=files2[i].getName()+" ";
    			   }
		    	   }
	    	   
    	   }
              
       }catch (Exception e) { 
       	 logger.error("aaaaaaaaaaaaaa"+ e.getStackTrace());
       	 e.printStackTrace();
       	 // As in the first pass, an unreadable folder is named in failed, and the map keeps the
       	 // beans from the new folder.
       	 failed+=folderOldProcess+" ";
       }finally {
   		logger.warn("finally");
           if(workbook != null){
           	try {
           			logger.warn("workbook"+workbook.getAllNames().size());
           		   workbook.close();
           		   
           		} catch (IOException e) {
           		}
           }  	
       	
       }
       
       
       return methodMap;

   }
   
   /**
    * Maps each method file's UUID to its name. Both come from the first common:UUID and
    * common:name elements, trimmed and lowercased. The factory is not namespace aware by default,
    * so getElementsByTagName matches the literal prefixed tag names. A file without those elements
    * makes item(0) return null, and it is logged and skipped. If two files share a UUID, the one
    * listed later wins.
    */
   public HashMap<String, String> updateMehod(String folderMethod) throws ParserConfigurationException {


       HashMap<String, String> methodMap = new HashMap<String, String>();
       DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
       // do not resolve external entities of the parsed method files
       docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
       docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       docBuilderFactory.setXIncludeAware(false);
       docBuilderFactory.setExpandEntityReferences(false);
       DocumentBuilder docBuilder= docBuilderFactory.newDocumentBuilder();
           
       try {

    	   File pathP = new File(folderMethod);
    	   File files[]=pathP.listFiles();
   	   
			for(int i=0;i<files.length;i++){
				if(files[i].isFile())
				{
		    	   try {
		    	   Document processDoc =  docBuilder.parse(files[i]);
		    	   processDoc.getDocumentElement().normalize();
		    	   // item(0) is the first matching element in document order; any later
		    	   // common:name in the same file is not read.
		    	   String	methodName = processDoc.getElementsByTagName("common:name").item(0).getTextContent().trim().toLowerCase();
		    	   String methodUUID = processDoc.getElementsByTagName("common:UUID").item(0).getTextContent().trim().toLowerCase();
		    	   methodMap.put(methodUUID, methodName);
		    	   } catch (Exception e) {
		    		   // a file that is not a method dataset is skipped
		    		   logger.error(files[i]+": "+e.toString());
		    	   }
				}
			}
       			
       		return methodMap;
           
           
       } catch (Exception e) {
       	   // A missing folder gives an empty map.
       	   System.out.println(e.toString());
           }
       return methodMap;
   

   }
   
   /**
    * Same parse as updateMehod with key and value swapped. If two method files share a name, only
    * the UUID read last is kept, and rows with that name all resolve to it.
    */
   public HashMap<String, String> updateMehodReverse(String folderMethod) throws ParserConfigurationException {


       HashMap<String, String> methodMap = new HashMap<String, String>();
       DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
       // do not resolve external entities of the parsed method files
       docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
       docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       docBuilderFactory.setXIncludeAware(false);
       docBuilderFactory.setExpandEntityReferences(false);
       DocumentBuilder docBuilder= docBuilderFactory.newDocumentBuilder();
           
       try {

    	   File pathP = new File(folderMethod);
    	   File files[]=pathP.listFiles();
   	   
			for(int i=0;i<files.length;i++){
				if(files[i].isFile())
				{
		    	   try {
		    	   Document processDoc =  docBuilder.parse(files[i]);
		    	   processDoc.getDocumentElement().normalize();
		    	   String	methodName = processDoc.getElementsByTagName("common:name").item(0).getTextContent().trim().toLowerCase();
		    	   String methodUUID = processDoc.getElementsByTagName("common:UUID").item(0).getTextContent().trim().toLowerCase();
		    	   
		    	   
		    	   methodMap.put(methodName,methodUUID);
		    	   } catch (Exception e) {
		    		   // a file that is not a method dataset is skipped
		    		   logger.error(files[i]+": "+e.toString());
		    	   }
				}
			}
       			
       		return methodMap;
           
           
       } catch (Exception e) {
       	   System.out.println(e.toString());
           }
       return methodMap;
   

   }
   
	@Override
	protected void createExcelFile(String excelName, Workbook workbook, int index) {
		if(createExcelFile(excelName,workbook))logger.warn(new Date()+":Create:"+excelName+index);					
	}
	/**
	 * Makes a new style on each call, with three decimals: 0.12345 shows as 12.345%. Each call
	 * adds another style to the workbook.
	 */
	protected CellStyle getStylePercentage(Workbook workbook){
		CellStyle stylePercentage = workbook.createCellStyle();
		stylePercentage.setDataFormat( workbook.createDataFormat().getFormat("0.000%"));
		return stylePercentage;
	}
	
/**
 * Reads a cell as text for the row tests and keys. A numeric cell gives Java's double text, so 5
 * gives "5.0" and 0.0001 gives "1.0E-4". A text cell is lowercased and trimmed, so "GWP " gives
 * "gwp".
 */
private static String getVal(Cell cell) {
		
		if (cell != null ){
			switch (cell.getCellType()) {
				case Cell.CELL_TYPE_NUMERIC:
				return cell.getNumericCellValue() + "";
				
				case Cell.CELL_TYPE_STRING:
				return cell.getStringCellValue().toLowerCase().trim();
				default: break;

			}
	}
		
		return "";
	}

}
