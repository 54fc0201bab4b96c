/*
 * Checks every lifecycle-model file in a package folder for referenced process files that are
 * absent, and writes the findings to check_model.xlsx in the result folder. execute parses each
 * model and keeps one BeanCheckAgregated per model UUID. prepareProcess records the missing files
 * for each process reference. prepareExcel then turns the beans into rows under the header written
 * by setvalHead. A model that fails to parse is named in the final popup, and the remaining models
 * are still checked.
 */
package general;

import bean.BeanCheckAgregated;
import bean.FormReportBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RunCheckExistProcesses extends ProcesRunUtil {
	public static Logger logger = Logger.getLogger( RunCheckExistProcesses.class );
	
	public void execute(String folderPackage,String folderOutputAgregatedProcess,boolean popup) throws ParserConfigurationException, FileNotFoundException
	{
		HashMap <String,BeanCheckAgregated> checkBeans = new HashMap<String,BeanCheckAgregated>();
		this.createResult();
		// External entities and external DTD loading are off, so parsing a model fetches nothing
		// that the model refers to.
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		String failed="";
		try
		{		
			// If this path is missing or not a directory, listFiles returns null and the loop
			// throws; the folder is then added to failed, and the workbook is still written with
			// only its header.
			File  pathModel=new File( folderPackage +folderIlcdLifecyclemodels);
			File[] filesModels=pathModel.listFiles();
			for(int i=0;i<filesModels.length;i++)
			{
				if(!filesModels[i].isFile()) 
				{
					continue;
				}
				// A file that fails to parse is reported and the other models are still checked.
				try
				{
				Document modelDoc =docBuilder.parse(filesModels[i]);
				modelDoc.getDocumentElement().normalize();
				String uuidbase,namedbase="";
				// A model without a UUID throws here and counts as failed; baseName stays empty
				// when absent.
				uuidbase=modelDoc.getElementsByTagName("common:UUID").item(0).getTextContent().trim();
				if(modelDoc.getElementsByTagName("baseName").item(0)!=null)
					namedbase=modelDoc.getElementsByTagName("baseName").item(0).getTextContent().trim();
				logger.warn("ProcessesCheck MODEL start:"+filesModels[i]);

				BeanCheckAgregated beanCheckAgregated=new BeanCheckAgregated();
				beanCheckAgregated.setUuidFormVal(new    HashMap<String,FormReportBean>());
				beanCheckAgregated.setUuidProcess(uuidbase);
				beanCheckAgregated.setNameProcess(namedbase);
				// Keyed by model UUID, so two files with the same UUID leave only the later one in
				// the report.
				checkBeans.put(uuidbase,beanCheckAgregated);
				// A failure inside prepareProcess is only logged; the model stays in the report,
				// and its file is not added to failed.
				try
				{
				  this.prepareProcess(modelDoc, checkBeans,beanCheckAgregated);
				}
				catch(Exception e)
				{
					logger.error("PrepareProcess"+e);
				}
				}
				catch(Exception e)
				{
					logger.error(filesModels[i]+": "+e);
					failed+=filesModels[i].getName()+" ";
				}
			}
		} 
		catch (Exception  e) 
		{
			logger.error(e.toString());
			failed+=folderPackage+folderIlcdLifecyclemodels+" ";
		}
		XSSFWorkbook workbook = new XSSFWorkbook();
		Sheet Reference = workbook.createSheet("Reference");
		this.setvalHead( Reference.createRow(0));// head
		this.prepareExcel( Reference, checkBeans);
		
		createExcelFile(folderPackage+"//"+RESULT+"//check_model.xlsx",workbook);	
		if(popup)
			JOptionPane.showMessageDialog(null,(failed.isEmpty()?"All the files have been analysis":"These files could not be processed: "+failed+"\nThe others have been analysis")+" and the result you can consult at: "+folderPackage+"//"+RESULT+"//check_model.xlsx");
		logger.warn("Check data --END ");
	
	}
	/**
	 * Writes rows from row 1 down, in HashMap order rather than file order. Each recorded
	 * reference gives a KO row, placed in column 2 when getName is empty and in column 3
	 * otherwise. valString resets to OK for each model and any entry sets it to KO, so only a
	 * model with no entries gets its single OK row: a model with two missing processes gives two
	 * KO rows and no OK row.
	 */
	private  void prepareExcel(Sheet reference, HashMap <String,BeanCheckAgregated> checkBeans)
	{
		int rowIndex =1;
		String uuidPRString,uuidGenerateString,valString;
		Iterator<?> it = checkBeans.entrySet().iterator();
		while (it.hasNext()) 
		{	
			Map.Entry me = (Map.Entry) it.next();
			BeanCheckAgregated bean=checkBeans.get(me.getKey());		
			Iterator<?> it1 = bean.getUuidFormVal().entrySet().iterator();
			valString="OK";

			while (it1.hasNext()) 
			{	
				Map.Entry me1 = (Map.Entry) it1.next();
				FormReportBean form=bean.getUuidFormVal().get(me1.getKey());
				valString="KO";
				uuidPRString="";
				uuidGenerateString="";				
	            if(form.getName().trim().length()>0)
	            {
	            	uuidGenerateString=form.getUuid();
	            }
	            else
	            {	
	            	uuidPRString=form.getUuid();
	            }
		    	this.setvalAllowed(reference.createRow(rowIndex++), bean.getUuidProcess(), valString, uuidPRString,uuidGenerateString);                   
			}
			if(valString.equalsIgnoreCase("OK"))
			{
				this.setvalAllowed(reference.createRow(rowIndex++), bean.getUuidProcess(), valString, "","");  	       
			}
					
		}
		
	}
	/**
	 * For each processInstance, looks for the process file under ILCD/processes and, only when
	 * that file exists, for the per-instance file under PROCESESS_PAR, named from model UUID,
	 * instance id and reference joined by underscores. Paths start from the folderPackage field,
	 * not from execute's argument.
	 */
	protected  void prepareProcess( Document processDoc, HashMap <String,BeanCheckAgregated> checkBeans,BeanCheckAgregated bean)
	{	
		XPathFactory xPathfactory = XPathFactory.newInstance();
	    XPath xpath = xPathfactory.newXPath();
		try {
			NodeList listOfLoca = (NodeList)xpath.evaluate("//processInstance", processDoc, XPathConstants.NODESET);
			for (int y = 0; y < listOfLoca.getLength(); y++) 
			{
				Node node =listOfLoca.item(y);
				if (node.getNodeType() == Node.ELEMENT_NODE) 
				{				
					Element elem = (Element) node;
					String referenceToProcess=	((Element) elem.getElementsByTagName("referenceToProcess").item(0)).getAttribute("refObjectId").trim();
					String dataSetInternalID =  elem.getAttribute("dataSetInternalID").trim();	
					
					String nameFilesdet =this.folderPackage+"//ILCD//processes//"+referenceToProcess+".xml";							   		
					File fileDet = new File(nameFilesdet);	
					String nameFilesdet1=this.folderPackage+this.PROCESESS_PAR+ bean.uuidProcess+ "_"+dataSetInternalID+"_"+referenceToProcess+".xml";						    		
					File  fileDet1 = new File(nameFilesdet1);
					// Entries are keyed by process reference, so instances sharing a process keep
					// only the last finding; the second constructor argument is empty for a
					// missing ILCD file and equals the reference for a missing per-instance file.
					if (!fileDet.isFile())
					{
						bean.getUuidFormVal().put(referenceToProcess,new FormReportBean(referenceToProcess,"")); 
					}
					else if(!fileDet1.isFile())
					{
						bean.getUuidFormVal().put(referenceToProcess,new FormReportBean(referenceToProcess,referenceToProcess)); 						
					}	
				}
			}
	     }		 
		catch (XPathExpressionException e) {
			logger.error("tt"+e);
		}
		checkBeans.put(bean.getUuidProcess(),bean);		
	}
	
	/**
	 * The column order here must match the four cells that setvalAllowed writes.
	 */
	protected static void setvalHead(Row row)
	{
		
		row.createCell(0).setCellValue("Lifecyclemodel uuid");
		row.createCell(1).setCellValue("Model ok/ko");
		row.createCell(2).setCellValue("Process doesn't exist in ILCD\\processes");
		row.createCell(3).setCellValue("Process doesn't exist in "+PROCESESS_PAR);	
	
	}
	protected static void setvalAllowed(Row row,String lifecyclemodel,String model,String pId,String uuidPAR)
	{
		
		row.createCell(0).setCellValue(lifecyclemodel);
		row.createCell(1).setCellValue(model);
		row.createCell(2).setCellValue(pId);
		row.createCell(3).setCellValue(uuidPAR);
	
	}
}
