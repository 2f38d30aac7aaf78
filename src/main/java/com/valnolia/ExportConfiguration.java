/*
 * Describes one export template and turns loaded job or project records into CSV, tab-text or XML
 * export content. A template is either the built-in P3 set made by getP3Config, filled from the
 * static column tables or a built XML tree, or a stored file whose name encodes kind, name and
 * extension, read by the file-name constructor. An export runs in this order: prepareContent
 * resets the output, loadJobIntoList or loadProjectIntoList runs once per record, buildOutputNode
 * renders XML, and getExportContent or writeOutputFile produces the text. CSV and TXT rows build
 * up in outputArray as records load. XML instead collects jobs and projects for P3XMLExporter.
 */
package com.valnolia;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * One instance holds one template plus the state of a single export run, so output fields are
 * overwritten each time prepareContent is called.
 */
public class ExportConfiguration {
	/**
	 * Stored templates must start with this prefix; loadConfigFromFileName rejects other names and
	 * getExportTemplates lists files by it.
	 */
	static final String TEMPLATE_PREFIX  = "P3_EXPORT_TEMPLATE_";
	/**
	 * Starts every generated export file name, so exports and templates never share a name.
	 */
	static final String DATAFILE_PREFIX  = "P3_EXPORTED_DATA_";
	static final String SUFFIX_XML  = ".xml";
	static final String SUFFIX_CSV  = ".csv";
	static final String SUFFIX_TXT  = ".txt";
	/**
	 * Row indices into TYPES and, in the same order, into COLUMN_TYPES.
	 */
	static final int JOB_ORDER = 0;
	static final int JOB_SPECS = 1;
	static final int JOB_SHIPS = 2;
	static final int PRO_INVOICE = 3;
	static final int PRO_JOB = 4;
	/**
	 * Each row holds the file-name prefix, the one-letter type code stored in configType, and a
	 * display label. The codes here are the ones the isXType checks compare against.
	 */
	static final String[][] TYPES = {
		{"PO_","P","Job Purchase Order Liness"},
		{"SPECS_","S","Job Specifications Parts"},
		{"SHIPS_","D","Job Shipments"},
		{"INV_","I","Project Invoice Liness"},
		{"PROJOB_","J","Project Jobs"}};
	/**
	 * These prefixes follow the type-code segment in template and export file names; none is a
	 * leading part of another, so loadConfigFromFileName can test them in any order.
	 */
	static final String TYPE_PO 	 		= TYPES[JOB_ORDER][0];
	static final String TYPE_SPECS 	= TYPES[JOB_SPECS][0];
	static final String TYPE_SHIPS  = TYPES[JOB_SHIPS][0];
	static final String TYPE_INV   	= TYPES[PRO_INVOICE][0];
	static final String TYPE_PROJOB = TYPES[PRO_JOB][0];
	/**
	 * For each type in TYPES order, the allowed column data-source codes with a label and an
	 * optional note; the codes are those used as the first field of the P3 column templates below.
	 */
	static final String[][][] COLUMN_TYPES = {
		{ // Job Orders
			{"H","Job",""},
			{"C","Customer",""},
			{"B","Winning Bid",""},
			{"JC","Job Cost",""},
			{"L","POLine",""}
		},{ // Job Specs
			{"H","Job",""},
			{"C","Customer",""},
			{"B","Winning Bid",""},
			{"JC","Job Cost",""},
			{"S","Full Spec Text",""},
			{"L","Spec Part","(FlexiSpec, Detailed Components or Items)"}
		},{ // Job Shipments
			{"H","Job",""},
			{"C","Customer",""},
			{"B","Winning Bid",""},
			{"JC","Job Cost",""},
			{"S","All Shipments",""},
			{"L","POLine",""}
		},{ // Project Invoices
			{"H","Project",""},
			{"C","Customer",""},
			{"K","Constant",""},
			{"L","Project Line Item",""}
		},{ // Project Jobs
			{"H","Project",""},
			{"C","Project Customer",""},
			{"K","Constant",""},
			{"L","Project Member Job",""},
			{"B","Winning Bid",""},
			{"JC","Job Cost",""},
			{"S","Full Spec Text",""},
			{"D","Shipping Text",""}
		}
	};
	static final String[][] PROJECT_FIELDS = {
		{"", "", "", ""},
		{"", "", "", ""}
	};
	/**
	 * Prepended to XML export content by getExportContent.
	 */
	static final String XMLLEADER 	  = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
	static final String INSTRUCTIONS = "INST";
	
	/**
	 * Built-in CSV/TXT columns for job purchase orders: each tab-padded string holds a data-source
	 * code, a value tag, a column label and an optional format, and is parsed by ExpColInfo. Rows
	 * whose code is L make loadP3DefaultValues mark the template as having line-item columns.
	 */
	static final String[] P3_PO_TEMPLATE = new String[] {
    "H,\t\tPRJREF,\t\t\tJob NUMBER,\t\t\t",
    "H,\t\tPRJDESC,\t\tJob Name,\t\t\t",
    "H,\t\tJOBDEPT,\t\tCustomer Name,\t\t",
    "H,\t\tJOBDEPTNUM,\t\tCustomer P3ID,\t\t",
    "C,\t\tContact,\t\tCust Contact,\t\t",
    "C,\t\tAcctCode,\t\tAccount Code,\t\t",
    "B,\t\tBDNAME,\t\t\tSupplier Name,\t\t",
    "B,\t\tBDSUPINX,\t\tSupplier P3ID,\t\t",
    "B,\t\tBDSUPNUM,\t\tAccount Code,\t\t",
    "H,\t\tEXTACCTSYNC,\tExportSync,\t\t\t",
    "H,\t\tORDNUM,\t\t\tPO Number,\t\t\t",
    "H,\t\tORDQUANT,\t\tQuantity Total,\t\t",
    "H,\t\tORDPRICE,\t\tAmount Total,\t\t",
    "H,\t\tORDCOMPNY,\t\tSupplier,\t\t\t",
    "H,\t\tOrderDate,\t\tOrder Date,\t\t\tDate(mysqldate)",
    "L,\t\tQuantity,\t\tLine Quantity,\t\t",
    "L,\t\tDescription,\tLine Description,\t",
    "L,\t\tPrice,\t\t\tLine Amount,\t\t",
    "L,\t\tTaxable,\t\tLine Taxable,\t\t",
    "L,\t\tQBItem,\t\t\tLine Acct Code,\t\t"
	};
	/**
	 * Spec columns; the S row has an empty value tag and carries the full spec text.
	 */
	static final String[] P3_SPEC_TEMPLATE = new String[] {
    "H,\t\tPRJREF,\t\t\t\tJob Number,\t\t\t\t",
    "H,\t\tPRJDESC,\t\t\tJob Name,\t\t\t\t",
    "H,\t\tJOBDEPT,\t\t\tCustomer Name,\t\t\t",
    "H,\t\tSTRING_SPECTYPE,\tSpec Type,\t\t\t\t",
    "S,\t\t,\t\t\t\t\tFull Spec Text,\t\t\t",
    "L,\t\tSTNUMPGS,\t\t\tPage Count,\t\t\t\t",
    "L,\t\tCMPDESC,\t\t\tDescription,\t\t\t",
    "L,\t\tCMPNOTE,\t\t\tPress Note,\t\t\t\t",
    "L,\t\tSTRING_FLT_SIZE,\tFlat Size,\t\t\t\t",
    "L,\t\tSTRING_FIN_SIZE,\tFinished Size,\t\t\t",
    "L,\t\tSTRING_BLEED,\t\tBleeds,\t\t\t\t\t",
    "L,\t\tSTRING_INK_COUNTS,\tInks Counts,\t\t\t",
    "L,\t\tSTRING_INK_DETAILS,\tInks Details,\t\t\t",
    "L,\t\tSTRING_PAPER,\t\tPaper Specs,\t\t\t",
    "L,\t\tSTRING_PKT_FOLDER,\tPocketFolder Specs,\t\t"
	};
	static final String[] P3_SHIP_TEMPLATE = new String[] {
    "H,\t\tPRJREF,\t\t\t\tJob Number,\t\t\t\t",
    "H,\t\tPRJDESC,\t\t\tJob Name,\t\t\t\t",
    "H,\t\tJOBDEPT,\t\t\tCustomer Name,\t\t\t",
    "L,\t\tQuantity,\t\t\tQuantity,\t\t\t\t",
    "L,\t\tCompany,\t\t\tCompany,\t\t\t\t",
    "L,\t\tContact,\t\t\tContact,\t\t\t\t",
    "L,\t\tPhone,\t\t\t\tPhone,\t\t\t\t\t",
    "L,\t\tAddress1,\t\t\tAddress1,\t\t\t\t",
    "L,\t\tAddress2,\t\t\tAddress2,\t\t\t\t",
    "L,\t\tCity,\t\t\t\tCity,\t\t\t\t\t",
    "L,\t\tState,\t\t\t\tState,\t\t\t\t\t",
    "L,\t\tPost,\t\t\t\tPostal Code,\t\t\t"
	};
	static final String[] P3_PROINV_TEMPLATE = new String[] {
    "H,\t\tINVNUM,\t\t\tInvoice Number,\t\tDate(mysqldate)",
    "H,\t\tJOBCAT,\t\t\tProject Name,\t\t",
    "H,\t\tJOBDEPT,\t\tCustomer Name,\t\t",
    "H,\t\tJOBDEPTNUM,\t\tCustomer P3ID,\t\t",
    "H,\t\tINVTAX,\t\t\tTax Rate,\t\t\t",
    "C,\t\tContact,\t\tContact,\t\t\t",
    "C,\t\tAcctCode,\t\tAccount Code,\t\t",
    "L,\t\tITEMNAME,\t\tLine Description,\t",
    "L,\t\tINVOICE,\t\tLine Amount,\t\t",
    "L,\t\tTAXI,\t\t\tLine Has Tax,\t\t",
    "L,\t\tEXTITEMID,\t\tLine Item Code,\t\t",
    "L,\t\tINVQTY,\t\t\tLine Quantity,\t\t"
	};
	/**
	 * Project-job columns; its L rows are filled once per member job by extractProjectJobCSVData.
	 */
	static final String[] P3_PROJOB_TEMPLATE = new String[] {
    "H,\t\tINVNUM,\t\t\tInvoice Number,\t\tDate(mysqldate)",
    "H,\t\tJOBCAT,\t\t\tProject Name,\t\t",
    "H,\t\tJOBDEPT,\t\tCustomer Name,\t\t",
    "H,\t\tJOBDEPTNUM,\t\tCustomer P3ID,\t\t",
    "H,\t\tINVTAX,\t\t\tTax Rate,\t\t\t",
    "H,\t\tINVOICE,\t\tInvoice Amount,\t\t",
    "H,\t\tINVQTY,\t\t\tInvoice Quantity,\t",
    "C,\t\tContact,\t\tContact,\t\t\t",
    "C,\t\tAcctCode,\t\tAccount Code,\t\t",
    "L,\t\tPRJREF,\t\t\tJob Number,\t\t\t",
    "L,\t\tPRJDESC,\t\tJob Name,\t\t\t",
    "L,\t\tORDNUM,\t\t\tPO Number,\t\t\t",
    "L,\t\tORDQUANT,\t\tQuantity Total,\t\t",
    "L,\t\tORDPRICE,\t\tAmount Total,\t\t",
    "L,\t\tORDCOMPNY,\t\tSupplier,\t\t\t",
    "L,\t\tOrderDate,\t\tOrder Date,\t\t\tDate(mysqldate)",
    "L,\t\tPRJDESC,\t\tJob Name,\t\t\t"
	};
	
	String configType   = "";       // type code, e.g. "P" as defined by TYPES
	String configPrefix = "";       // file name prefix e.g. "PO_" defined by TYPES
	String configName   = "";				// name of this configuration
	String configExt    = "";				// file extension (.csv, .txt, .xml)
	/**
	 * Set to false only when a parsed file name's template body fails to load. A name that does
	 * not parse leaves it true with configType empty, so callers also compare configType.
	 */
	boolean loadedOK 	= true;
	
	/**
	 * True once any column's dataSource is L. The extract methods then emit one row per line item,
	 * component or shipment instead of one row per record.
	 */
	boolean hasLineItemColumns 	= false;
	/**
	 * Read from the fifth field of a CSV template's first row. For project exports it forces a
	 * standalone header-only row before the line rows.
	 */
	boolean separateHeaderRow  	= false;
	/**
	 * Read from the sixth field of the first template row. When set, a row of each column's
	 * docValTag follows the header row.
	 */
	boolean hasLeadRow  				= false;
	
	/**
	 * The list order is the output column order for header, lead and data rows alike.
	 */
	ArrayList<ExpColInfo> ColumnConfigs = new ArrayList<ExpColInfo>();
	/**
	 * Output rows for CSV/TXT exports. Row 0 is the header, optionally followed by the lead row,
	 * then data rows appended by the extract methods.
	 */
	ArrayList<String[]> outputArray = new ArrayList<String[]>();
	
	/**
	 * XML template tree. It is either parsed from a file or built by loadP3DefaultValues, and it
	 * stays null for built-in kinds with no XML form.
	 */
	ParseXML xmltemplate = new ParseXML();
	/**
	 * Rendered XML result, rebuilt from a clone of xmltemplate by buildOutputNode.
	 */
	ParseXML outputNode = new ParseXML();
  /**
   * Filled only for XML exports; CSV/TXT exports turn each record into rows at once instead.
   */
  ArrayList<Job_Record_Data> jobs 		= new ArrayList<Job_Record_Data>();
  ArrayList<Data_Project> projects 		= new ArrayList<Data_Project>();
  public static final String[][] dataSourcesInfo = {
  	{"", ""},
  	{"", ""},
  	{"", ""},
  	{"", ""},
  	{"", ""},
  	{"", ""}
  };

	/**
	 * Each check compares configType or configExt exactly, so a configuration with an empty type
	 * or extension answers false to all of them.
	 */
	public boolean isPOType()   {return this.configType.equals("P");}
	public boolean isINVType()  {return this.configType.equals("I");}
	public boolean isPROJOBType(){return this.configType.equals("J");}
	public boolean isSPECType() {return this.configType.equals("S");}
	public boolean isSHIPType() {return this.configType.equals("D");}
	public boolean isXML()      {return this.configExt.equals(SUFFIX_XML);}
  public boolean isCSV()      {return this.configExt.equals(SUFFIX_CSV);}
	public boolean isTXT()      {return this.configExt.equals(SUFFIX_TXT);}
	
  /**
   * Leaves every field at its default; getP3Config fills it in afterwards.
   */
  public ExportConfiguration() { // Used to create the default template
  }
	
	/**
	 * The template body is read only when the name parses; loadedOK records whether that read
	 * worked.
	 */
	public ExportConfiguration(String fileName, Component c) { // used to load template from file
		if (loadConfigFromFileName(fileName))
			this.loadedOK = loadTemplateFromFile(c);
	}

	@Override
	public String toString() {
		String retval = this.configName;
		if (isPOType())   retval  += " Job Order Template";
		if (isSPECType()) retval  += " Specs Template ";
		if (isSHIPType()) retval  += " Shipments Template ";
		if (isINVType())  retval  += " Invoice Template ";
		if (isPROJOBType())  retval  += " Project-Job Template ";
		if (isXML())      retval  += " (" + SUFFIX_XML + ")";
		if (isCSV())		  retval  += " (" + SUFFIX_CSV + ")";
		if (isTXT())	    retval  += " (" + SUFFIX_TXT + ")";
		return retval;
	}
	
	/**
	 * Inverse of loadConfigFromFileName: prefix PO_, name Weekly and .csv give
	 * P3_EXPORT_TEMPLATE_PO_Weekly.csv, which parses back to the same three fields.
	 */
	public String getFileName() {
		return TEMPLATE_PREFIX + configPrefix + configName + configExt;
	}

	public String getExportFileName(boolean includeTime) {
		String timestamp = "";
		if (includeTime) {
			// Spaces become underscores and colons become hyphens, so the formatted date-time can
			// sit inside a file name.
			timestamp =	Global.simpleMySQLDateTimeFormat.format(new Date());
			timestamp = timestamp.replaceAll(" ","_").replaceAll(":","-");
		}
		return DATAFILE_PREFIX + configPrefix + configName + timestamp + configExt;
	}
	
	/**
	 * Returns the template body as text for the current extension, or an empty string when the
	 * extension is none of the three.
	 */
	public String 	getConfigText() {
		if (isXML()) return getXMLTemplate();
		if (isCSV()) return getCVSTemplate();
		if (isTXT()) return getTXTTemplate();
		return "";
	}
	
  private boolean loadTemplateFromFile(Component c){
  	// A file whose name part is P3 is never read; the built-in defaults are loaded in its place.
  	if (this.configName.equals("P3")) {
  		loadP3DefaultValues(this);
  		return true;
  	}
  	if (isXML()) return loadTemplateFromXMLFile(getFileName(),c);
  	if (isCSV()) return loadTemplateFromCSVFile(getFileName(),c);
  	// Tab-text templates are stored in the same comma format as CSV templates, so both use one
  	// loader.
  	if (isTXT()) return loadTemplateFromCSVFile(getFileName(),c); // TXT and CSV with same parsing
  	return false;
  }
  
	/**
	 * Splits a template file name into extension, type code, prefix and name. For
	 * P3_EXPORT_TEMPLATE_SPECS_Weekly.xml this gives .xml, then SPECS_Weekly after both ends are
	 * stripped, so type S, prefix SPECS_ and name Weekly. The extension is checked first because
	 * its length is needed to strip the suffix.
	 */
	private boolean loadConfigFromFileName(String name) {
		
		// Check ends
		if      (name.endsWith(SUFFIX_XML)) this.configExt = SUFFIX_XML;
		else if (name.endsWith(SUFFIX_CSV)) this.configExt = SUFFIX_CSV;
		else if (name.endsWith(SUFFIX_TXT)) this.configExt = SUFFIX_TXT;
		else return false;
		
		// Check starts
		if (!name.startsWith(TEMPLATE_PREFIX)) return false;
		
		// Remove prefix and suffix
		name = name.substring(TEMPLATE_PREFIX.length(), name.length() - this.configExt.length());
		if (name.startsWith(TYPE_PO)) {
			this.configType = "P";
			this.configPrefix = TYPE_PO;
			this.configName = name.substring(TYPE_PO.length());
			return true;
		}
		if (name.startsWith(TYPE_SPECS)) {
			this.configType = "S";
			this.configPrefix = TYPE_SPECS;
			this.configName = name.substring(TYPE_SPECS.length());
			return true;
		}
		if (name.startsWith(TYPE_SHIPS)) {
			this.configType = "D";
			this.configPrefix = TYPE_SHIPS;
			this.configName = name.substring(TYPE_SHIPS.length());
			return true;
		}
		if (name.startsWith(TYPE_INV)) {
			this.configType = "I";
			this.configPrefix = TYPE_INV;
			this.configName = name.substring(TYPE_INV.length());
			return true;
		}
		if (name.startsWith(TYPE_PROJOB)) {
			this.configType = "J";
			this.configPrefix = TYPE_PROJOB;
			this.configName = name.substring(TYPE_PROJOB.length());
			return true;
		}
 		// No known type prefix: configType stays empty, so the constructor loads nothing.
 		return false;
	}
   
  private boolean loadTemplateFromXMLFile(String fileName, Component c){
    try  {
    	Virtualfile source = new Virtualfile(9,fileName);
    	String contents = source.readString();
  		// Any read or parse failure is shown in a log dialog and the method returns false, which
  		// the constructor stores in loadedOK.
  		xmltemplate.parseprep(contents);
    	if (!xmltemplate.parse())
    		throw new Exception("Parsing XML Failed");
  		// Blanks whitespace-only text left between elements so it is not treated as data.
  		trimXMLDataValues(xmltemplate);
    	return true;
    } catch (Exception e) {
    	Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(c), e, "Template Loading Exception");
    	return false;
    }
  }

  /**
   * Writes one row per column configuration, passing separateHeaderRow so the flag can be stored
   * in the first row. Write failures are reported only as false.
   */
  public boolean saveCSVFile()  {
  	Virtualfile outFile = new Virtualfile(9, getFileName());
  	String contents="";
  	for (ExpColInfo next : this.ColumnConfigs)
  		contents += next.getCSVRow(this.separateHeaderRow);
  	try {
  		return outFile.writeString(contents);
  	} catch (Exception ignore) {
  		return false;
  	}
  }
  
  private boolean loadTemplateFromCSVFile(String fileName, Component c){
    try  {
    	Virtualfile source = new Virtualfile(9,fileName);
    	String contents = source.readString();
    	// Line endings are normalised to \n before splitting, so \r\n, \r and \n files all give
    	// the same rows.
    	contents = contents.replace("\r\n", "\n").replace('\r', '\n');
    	char delimiter = '\n';
    	// Quotes are honoured at this stage, so a quoted field containing a newline stays inside
    	// its row.
    	ArrayList<String> rows = splitCSVLine(contents, delimiter, false, false);
    	// First line carries the header row and lead row flags
    	ArrayList<String> firstLine = splitCSVLine(rows.get(0).toString(), ',', true, true);
    	// The header and lead flags are true when the fifth or sixth field of the first row is
    	// non-empty, whatever its text. An empty file splits into one empty row, so both flags
    	// stay false.
    	if (firstLine.size()>4 && !firstLine.get(4).isEmpty()) this.separateHeaderRow = true;
    	if (firstLine.size()>5 && !firstLine.get(5).isEmpty()) this.hasLeadRow = true;
    	for (String row : rows) {
    		ArrayList<String> settings = splitCSVLine(row.toString(), ',', true, true);
    		// Rows with fewer than three fields are skipped, which drops blank lines such as the
    		// one after a trailing newline. An empty file therefore loads successfully with no
    		// columns.
    		if (settings.size() > 2) {
    			ExpColInfo next = new ExpColInfo(settings);
    			if (next.dataSource.equals("L")) this.hasLineItemColumns = true;
    			ColumnConfigs.add(next);
    		}
    	}
    	return true;
    } catch (Exception e) {
    	Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(c), e, "Template Loading Exception");
    	return false;
    }
  }
  
  public String getXMLTemplate() {
  	return this.xmltemplate.getXMLNR("").toString();
  }

	public String getCVSTemplate() {
		StringBuilder sb = new StringBuilder();
		for (ExpColInfo next : ColumnConfigs)
			sb.append(next.getColumnConfigText());
		return sb.toString();
	}
	
	public String getTXTTemplate() {
		StringBuilder sb = new StringBuilder();
		for (ExpColInfo next : ColumnConfigs)
			sb.append(next.getColumnConfigText());
		return sb.toString();
	}
	
	/**
	 * Returns one docValTag per column, or null when the template has no lead row.
	 */
	public String[] getLeaderRow() {
		if (!this.hasLeadRow) return null;
		String[] leadRow = new String[this.ColumnConfigs.size()];
		for (int i=0; i<this.ColumnConfigs.size(); i++)
			leadRow[i] = ColumnConfigs.get(i).docValTag;
		return leadRow;
	}
	
	/**
	 * Column titles come from each ExpColInfo's toString, in ColumnConfigs order.
	 */
	public String[] getHeaderRow() {
		String[] colHeads = new String[this.ColumnConfigs.size()];
		for (int i=0; i<this.ColumnConfigs.size(); i++)
			colHeads[i] = ColumnConfigs.get(i).toString();
		return colHeads;		
	}
	
	/**
	 * Writes getExportContent as UTF-8. Any IOException, including a file that cannot be opened,
	 * is shown in a log dialog and the method returns false.
	 */
	public boolean writeOutputFile(File outFile, Component c) {
		boolean retval = false;
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(outFile, "UTF-8");
			writer.write(getExportContent());
			writer.close();
			retval = true;
		} catch (IOException ex) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(c), ex, "Writing CSV File");
		} finally {
			// Closes again in case write threw. If the constructor failed, writer is null and the
			// resulting exception is ignored here.
			try {writer.close();} catch (Exception ignore) { }
		}
		return retval; 
	}
	
	// Setup, then load records, then write output file
	public void prepareContent() {
		// This replaces outputArray, so it must run before any record is loaded or earlier rows
		// are lost.
		if (isCSV()) buildCSVOutputArray();
		if (isTXT()) buildTXTOutputArray();
		// XML exports start from empty record lists, because buildOutputNode reads them all at
		// once.
		if (isXML()) {
			this.jobs.clear();
			this.projects.clear();
		}
	}
	
	/**
	 * Renders a clone so the stored template is not changed by an export. If processing throws, a
	 * dialog is shown and outputNode keeps the unprocessed clone.
	 */
	public void buildOutputNode() {
		this.outputNode = this.xmltemplate.getFullClone();
		P3XMLExporter xmlExportor = new P3XMLExporter(this.jobs, this.projects);
		try {this.outputNode = xmlExportor.process(this.outputNode);} 
		catch (Exception e) {new Exception_Dialog(Global.mainFrameHome, e, "Exception Rendering Template");}
	}
	
	private boolean configHasLineItems() {
		for (ExpColInfo next : ColumnConfigs)
			if (next.dataSource.equals("L")) return true;
		return false;
	}
	
	// Starts the output array with the header row (and lead row if any)
	private void buildCSVOutputArray() {
		this.outputArray = new ArrayList<String[]>();
		this.outputArray.add(getHeaderRow());
		if (this.hasLeadRow) this.outputArray.add(getLeaderRow());
	}
	
	// Starts the output array with the header row (and lead row if any)
	private void buildTXTOutputArray() {
		this.outputArray = new ArrayList<String[]>();
		this.outputArray.add(getHeaderRow());
		if (this.hasLeadRow) this.outputArray.add(getLeaderRow());
	}

	public void loadJobIntoList(Data_Table_Row record, Component c) throws Exception {
		// Field 0 of the table row is taken as the job's file name.
		String fn = (String)record.getVal(0);
	  Job_Record_Data job = new Job_Record_Data(fn, c);
		job.load_Job_Record_From_File(fn);
		if (isXML()) {
      this.jobs.add(job);
    } else {
			// Only the three job kinds produce rows here; an invoice or project-job template adds
			// nothing for a job record.
			if (this.isPOType())  this.extractJobOrderCSVData(job, hasLineItemColumns);
			if (this.isSPECType()) this.extractJobSpecCSVData(job, hasLineItemColumns);
			if (this.isSHIPType()) this.extractJobShipCSVData(job, hasLineItemColumns);
		}
	}
	
	/**
	 * Loads the project file and refreshes its otm member before any value is read from it.
	 */
	public void loadProjectIntoList(Data_Table_Row record) throws Exception {
		String fn = (String)record.getVal(0);
	  Data_Project project = new Data_Project(null, fn);
	  project.readFile();
	  project.otm.refresh();
		if (isXML()) {
      this.projects.add(project);
		} else {
			// Only the two project kinds produce rows; job-kind templates add nothing for a
			// project.
			if (this.isINVType())  this.extractProjectInvoiceCSVData(project);
			if (this.isPROJOBType())  this.extractProjectJobCSVData(project);
		}
	}

	// Function to get base job data
	private void extractJobOrderCSVData(Job_Record_Data job, boolean hasLines) {
		// Bid, customer, item and cost row are looked up once per job and shared by every row that
		// job produces. The cost row is fetched by the job's targetname from the shared costs
		// table.
		Data_RFQ_Bid winbid = job.getWinningBidRecord();
		Data_Row_Customer customer = job.getCustomer();
		Data_Row_Item item = job.job_Record.getItemRecord();
		Data_Table_Row costRecord = Data_TableCosts.get_Pointer().getDataRow(job.targetname);
		// With line columns, each purchase-order line gives a row in which header values repeat.
		// For example, 3 lines and 20 columns give 3 rows of 20 values. A job with no lines gives
		// no rows at all.
		if (hasLines) {
			ArrayList<Data_Job_Order_LineItem> lineItems = job.order.getLineItems();
			for (int l=0; l<lineItems.size(); l++) {
				String[] outRec = new String[this.ColumnConfigs.size()];
				for (int i=0; i<this.ColumnConfigs.size(); i++)
					outRec[i] = ColumnConfigs.get(i).getJobPOLineValue(job, lineItems.get(l), winbid, item, customer, costRecord);
				this.outputArray.add(outRec);
			}
		} else {
			// Without line columns each column gets null for the line, so the job gives exactly
			// one row.
			String[] outRec = new String[this.ColumnConfigs.size()];
			for (int i=0; i<this.ColumnConfigs.size(); i++)
				outRec[i] = ColumnConfigs.get(i).getJobPOLineValue(job, null, winbid, item, customer, costRecord);
			this.outputArray.add(outRec);
		}
	}
	
	private void extractJobSpecCSVData(Job_Record_Data job, boolean hasLines) {
		Data_RFQ_Bid winbid = job.getWinningBidRecord();
		Data_Row_Customer customer = job.getCustomer();
		Data_Row_Item item = job.job_Record.getItemRecord();
		Data_Table_Row costRecord = Data_TableCosts.get_Pointer().getDataRow(job.targetname);
		// The spec-type value picks which sub-records become rows.
		int spectype = job.job_Record.getbyteValue("QSPEC");
		// With no line columns the job always gives a single row, whatever its spec type.
		if (!hasLines) {
			String[] outRec = new String[this.ColumnConfigs.size()];
			for (int i=0; i<this.ColumnConfigs.size(); i++)
				outRec[i] = ColumnConfigs.get(i).getJobSpecValue(job, null, winbid, item, customer, costRecord);
			this.outputArray.add(outRec);
		} else if (spectype==4) {
			ArrayList<ParseXML> multiItemList = job.dataRFQMatrix.getMultiItemSpecNodes();
			for (int l=0; l<multiItemList.size(); l++) {
				String[] outRec = new String[this.ColumnConfigs.size()];
				for (int i=0; i<this.ColumnConfigs.size(); i++)
					outRec[i] = ColumnConfigs.get(i).getJobSpecValue(job, multiItemList.get(l), winbid, item, customer, costRecord);
				this.outputArray.add(outRec);
			}
		} else if (spectype == 0 || spectype == 3 || spectype == 2) {
			ArrayList<Job_Record_Data.Component_Subrecord> components = job.getComponentsList();
			for (int l=0; l<components.size(); l++) {
				String[] outRec = new String[this.ColumnConfigs.size()];
				for (int i=0; i<this.ColumnConfigs.size(); i++)
					outRec[i] = ColumnConfigs.get(i).getJobSpecValue(job, components.get(l), winbid, item, customer, costRecord);
				this.outputArray.add(outRec);
			}
		} else {
			String[] outRec = new String[this.ColumnConfigs.size()];
			for (int i=0; i<this.ColumnConfigs.size(); i++)
				outRec[i] = ColumnConfigs.get(i).getJobSpecValue(job, null, winbid, item, customer, costRecord);
			this.outputArray.add(outRec);
		}
	}
	
	private void extractJobShipCSVData(Job_Record_Data job, boolean hasLines) {
		Data_RFQ_Bid winbid = job.getWinningBidRecord();
		Data_Row_Customer customer = job.getCustomer();
		Data_Row_Item item = job.job_Record.getItemRecord();
		Data_Table_Row costRecord = Data_TableCosts.get_Pointer().getDataRow(job.targetname);
		if (hasLines) {
			ArrayList<ParseXML> shipsList = getShipmentRecs(job);
			// A null placeholder guarantees at least one row per job even when it has no
			// shipments, unlike purchase-order lines.
			if (shipsList.isEmpty()) shipsList.add(null);
			for (int j=0; j<shipsList.size(); j++) {
				String[] outRec = new String[this.ColumnConfigs.size()];
				for (int i=0; i<this.ColumnConfigs.size(); i++)
					outRec[i] = ColumnConfigs.get(i).getJobShipValue(job, shipsList.get(j), winbid, item, customer, costRecord);
					// Runs once per shipment, after the inner loop has filled every column of that
					// shipment's row.
					this.outputArray.add(outRec);
			}
		} else {
			String[] outRec = new String[this.ColumnConfigs.size()];
			for (int i=0; i<this.ColumnConfigs.size(); i++)
				outRec[i] = ColumnConfigs.get(i).getJobShipValue(job, null, winbid, item, customer, costRecord);
				this.outputArray.add(outRec);
		}
	}
	
	private ArrayList<ParseXML> getShipmentRecs(Job_Record_Data job) {
		// Missing distribution data or a missing list is replaced by empty nodes, so the search
		// below returns an empty list rather than failing.
		ParseXML distInfo = job.job_Record.getParseXMLValue("DISTDATA");
  	if (distInfo==null) distInfo = new ParseXML("DistInfo");
  	ParseXML distList = distInfo.getFirstSubNode("DistList");
  	if (distList==null) {
  		distList = new ParseXML("DistList");
  		distInfo.addSubNode(distList);
  	}
  	return distList.findOccurancesOf("DistRec", new ArrayList<ParseXML>());
	}
	
	// Function to get project invoice data
	private void extractProjectInvoiceCSVData(Data_Project project) {
		Data_Row_Customer customer = project.getCustRecord();
		// A header-only row is written when headers are kept separate, when there are no line
		// columns, or when the project has no items. For example, with lines configured and an
		// empty item list the project still gives one row.
		if (this.separateHeaderRow || !hasLineItemColumns || project.projectItemList.isEmpty()) {
			String[] headRec = new String[this.ColumnConfigs.size()];
			for (int i=0; i<this.ColumnConfigs.size(); i++)
				headRec[i] = ColumnConfigs.get(i).getProjectValue(project, null, customer, true);
			this.outputArray.add(headRec);
		}
		if (hasLineItemColumns) {
			for (Data_Project.PIItem_Record nextItem : project.projectItemList) {
				// Only items marked as on the invoice give rows. A project whose items are all off
				// the invoice and which needs no header row gives no rows.
				if (nextItem.isOnInv()) {
					String[] outRec = new String[this.ColumnConfigs.size()];
					for (int i=0; i<this.ColumnConfigs.size(); i++)
						outRec[i] = ColumnConfigs.get(i).getProjectValue(project, nextItem, customer, false);
					this.outputArray.add(outRec);
				}
			}
		}
	}
  
	// Function to get base project data
	private void extractProjectJobCSVData(Data_Project project) {
		Data_Row_Customer customer = project.getCustRecord();
		// Same header rule as invoices, but the line records are the project's member jobs.
		if (this.separateHeaderRow || !hasLineItemColumns || project.project_Job_List.isEmpty()) {
			String[] headRec = new String[this.ColumnConfigs.size()];
			for (int i=0; i<this.ColumnConfigs.size(); i++) {
				// The header flag is passed as separateHeaderRow, so ExpColInfo can tell a
				// standalone header row from a merged one.
				headRec[i] = ColumnConfigs.get(i).getProjectJobValue(project, customer, null, null, null, null, this.separateHeaderRow);
			}
			this.outputArray.add(headRec);
		}
		if (hasLineItemColumns) {
			// Each member job looks up its own bid, item and cost row, while the project and
			// customer stay shared.
			for (Job_Record_Data nextJob : project.project_Job_List.values()) {
				Data_RFQ_Bid winbid = nextJob.getWinningBidRecord();
				Data_Row_Item item = nextJob.job_Record.getItemRecord();
				Data_Table_Row costRecord = Data_TableCosts.get_Pointer().getDataRow(nextJob.targetname);
				String[] outRec = new String[this.ColumnConfigs.size()];
				for (int i=0; i<this.ColumnConfigs.size(); i++)
					outRec[i] = ColumnConfigs.get(i).getProjectJobValue(project, customer, nextJob, winbid, item, costRecord, this.separateHeaderRow);
				this.outputArray.add(outRec);
			}
		}
	}
  
  // Creates a Basic P3 configuration
	public static ExportConfiguration getP3Config(String type, String extension) {
		ExportConfiguration retval = new ExportConfiguration();
		retval.configName = "P3";
		retval.configExt = extension;
		retval.configType = type;
		if (retval.isPOType())  retval.configPrefix  = TYPE_PO;
		if (retval.isSPECType()) retval.configPrefix  = TYPE_SPECS;
		if (retval.isSHIPType()) retval.configPrefix  = TYPE_SHIPS;
		if (retval.isINVType())  retval.configPrefix  = TYPE_INV;
		if (retval.isPROJOBType())  retval.configPrefix  = TYPE_PROJOB;
		return loadP3DefaultValues(retval);
	}
	
	private static ExportConfiguration loadP3DefaultValues(ExportConfiguration config) {
		// Populate CSV configuration from static array
		if (config.isCSV() || config.isTXT()) {
			String[] ccts = new String[0];
			if (config.isPOType()) 		 ccts = P3_PO_TEMPLATE;
			if (config.isSPECType()) 	 ccts = P3_SPEC_TEMPLATE;
			if (config.isSHIPType()) 	 ccts = P3_SHIP_TEMPLATE;
			if (config.isINVType())  	 ccts = P3_PROINV_TEMPLATE;
			if (config.isPROJOBType())	 ccts = P3_PROJOB_TEMPLATE;
			for (int i=0; i<ccts.length; i++) {
				ExpColInfo next = new ExpColInfo(ccts[i]);
				if (next.dataSource.equals("L")) config.hasLineItemColumns = true;
				config.ColumnConfigs.add(next);
			}
		} 
		if (config.isXML()) {
			// Builds the tree Document, then a P3FOREACH over Jobs holding a header of value
			// nodes, then a LineItems node holding a P3FOREACH over POLines that repeats one
			// LineItem. LineItems is added after the header values, so it is the header's last
			// child.
			if (config.isPOType()) {
				ParseXML document      = new ParseXML("P3PurchaseOrders", "");
				ParseXML p3foreachj    = new ParseXML("P3FOREACH","");
				ParseXML header        = new ParseXML("P3PurchaseOrder", "");
				ParseXML lineItems     = new ParseXML("LineItems", "");
				ParseXML p3foreachl    = new ParseXML("P3FOREACH","");
				ParseXML lineItem      = new ParseXML("LineItem", "");
				p3foreachj.setNodeParm("source", "Jobs");
				p3foreachl.setNodeParm("source", "POLines");
				String[][] hip = new String[][] {
					// Tag Name           Value Source  P3 Value Tag   Data Format
					{ "Customer",				"Jobs",		"JOBDEPT",			""},
					{ "CustomerP3ID",		"Jobs",		"JOBDEPTNUM",		""},
					{ "CustomerID",		  "Customer",	"AcctCode",			""},
					{ "Supplier",				"Supplier",	"Company",			""},
					{ "SupplierID",			"Supplier",	"AcctCode",			""},
					{ "OrderDate",			"Jobs",		"OrderDate",		"Date(mysqldate)"},
					{ "DeliveryDate",		"Jobs",		"DUEDATE",			"Date(mysqldate)"},
					{ "OrderNumber",		"Jobs",		"ORDNUM",				""},
					{ "TotalAmount",		"Jobs",		"ORDPRICE",			"Number(2,2)"},
					{ "TaxRate",				"Jobs",		"POTaxRate",		""},
					{ "TotalTaxAmount",		"Jobs",		"TotalTaxAmt",	"Number(2,2)"},
				};
				// Each hip row gives tag name, value source, value tag and format, in the order
				// getValueNode takes them.
				for (int i=0; i<hip.length; i++)
					header.addSubNode(getValueNode(hip[i][0], hip[i][1], hip[i][2], hip[i][3]));
				String[][] lip = new String[][] {
					// Tag Name           Value Source  P3 Value Tag   Data Format
					{ "Description",		"POLines",		"Description",		""},
					{ "ItemID",					"POLines",		"QBItem",					""},
					{ "Quantity",				"POLines",		"Quantity",				"Number(0,0)"},
					{ "UnitAmount",			"POLines",		"UnitPrice",			"Number(0,8)"},
					{ "UnitMeasure",		"POLines",		"UnitRate",				""},
					{ "Amount",					"POLines",		"Price",					"Number(2,2)"},
					{ "Taxable",				"POLines",		"Taxable",				""},
					{ "TaxAmount",			"POLines",		"TaxAmount",			"Number(2,2)"},
				};
				for (int i=0; i<lip.length; i++)
					lineItem.addSubNode(getValueNode(lip[i][0], lip[i][1], lip[i][2], lip[i][3]));
				document.addSubNode(p3foreachj);
				p3foreachj.addSubNode(header);
				header.addSubNode(lineItems);
				lineItems.addSubNode(p3foreachl);
				p3foreachl.addSubNode(lineItem);
				config.xmltemplate = document;
			}
			// Specs, shipments and project jobs have no built-in XML form. Their null template
			// makes getExportTemplates leave them out.
			if (config.isSPECType()) {
				config.xmltemplate = null;
			}
			if (config.isSHIPType()) {
				config.xmltemplate = null;
			}
			// Same structure as the purchase-order tree, repeating over Projects and then over
			// PIItems.
			if (config.isINVType()) {
				ParseXML document      = new ParseXML("P3Invoices", "");
				ParseXML p3foreachp    = new ParseXML("P3FOREACH","");
				ParseXML header        = new ParseXML("P3Invoice", "");
				ParseXML lineItems     = new ParseXML("LineItems", "");
				ParseXML p3foreachl    = new ParseXML("P3FOREACH","");
				ParseXML lineItem      = new ParseXML("LineItem", "");
				p3foreachp.setNodeParm("source", "Projects");
				p3foreachl.setNodeParm("source", "PIItems");
				String[][] hip = new String[][] {
				// Tag Name           Value Source 		P3 Value Tag   	Data Format
				{ "Customer",							"Projects",	"JOBDEPT",			""},
				{ "CustomerP3ID",					"Projects",	"JOBDEPTNUM",		""},
				{ "CustomerID",		  			"Customer",	"AcctCode",			""},
				{ "InvoiceDate",					"Projects",	"INVDATE",			"Date(mysqldate)"},
				{ "InvoiceNumber",				"Projects",	"INVNUM",				""},
				{ "TotalAmount",					"Projects",	"INVTOTALREV",	"Number(2,2)"},
				{ "TaxRate",							"Projects",	"INVTAX",				""},
				{ "TotalTaxAmount",				"Projects",	"INVTOTALTAX",	"Number(2,2)"},
				};
				for (int i=0; i<hip.length; i++) 
					header.addSubNode(getValueNode(hip[i][0], hip[i][1], hip[i][2], hip[i][3]));
				String[][] lip = new String[][] {
				// Tag Name             Value Source   P3 Value Tag       Data Format
				{ "Description",					"PIItems",	"ITEMNAME",				""},
				{ "ItemCode",							"PIItems",	"EXTITEMID",			""},
				{ "CustomerItemCode",			"PIItems",	"CUSTITEMCODE",		""},
				{ "Quantity",							"PIItems",	"INVQTY",					"Number(0,0)"},
				{ "UnitRate",							"PIItems",	"INVRATEAMT",			"Number(0,8)"},
				{ "UnitMeasure",					"PIItems",	"INVRATETYPE",		""},
				{ "Amount",								"PIItems",	"INVOICE",				"Number(2,2)"},
				{ "Taxable",							"PIItems",	"TAXI",						""},
				{ "TaxAmount",						"PIItems",	"INVTAXAMT",			"Number(2,2)"},
				};
				for (int i=0; i<lip.length; i++) 
					lineItem.addSubNode(getValueNode(lip[i][0], lip[i][1], lip[i][2], lip[i][3]));
				document.addSubNode(p3foreachp);
				p3foreachp.addSubNode(header);
				header.addSubNode(lineItems);
				lineItems.addSubNode(p3foreachl);
				p3foreachl.addSubNode(lineItem);
				config.xmltemplate = document;
			}
			if (config.isPROJOBType()) {
				config.xmltemplate = null;
			}
		}
		return config;
	}
	
	// Builds a tag node holding a P3VALUE node with the given source, tag and format
	private static ParseXML getValueNode(String tag, String source, String p3tag, String format) {
		ParseXML retval = new ParseXML(tag,"");
		retval.setChildren(new ParseXML("P3VALUE","")); // P3VALUE
		retval.getChildren().setNodeParm("source", source);
		retval.getChildren().setNodeParm("p3tag", p3tag);
		retval.getChildren().setNodeParm("format", format);
		return retval;
	}

  /**
   * Null items become empty fields, fields are joined with commas, and the line ends with the
   * platform line separator.
   */
  public static String makeCSVLine(ArrayList list, boolean escape, boolean addQuotes) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < list.size(); i++) {
			Object s = list.get(i);
			if (s==null) s = "";
      sb.append(escapeString(s.toString(), escape, addQuotes));
      if (i != list.size() - 1) sb.append(",");
    }
    sb.append(System.getProperty("line.separator"));
    return sb.toString();
  }

  /**
   * Copies the list into an array and hands it to Data_Table.makeTabDelimitedRow.
   */
  public static String makeTXTLine(ArrayList<String> list, boolean escape, boolean addQuotes) {
  	String[] sa = new String[list.size()];
  	for (int i=0; i<list.size(); i++) sa[i] = list.get(i);
  	return Data_Table.makeTabDelimitedRow(sa);
  }

	/**
	 * Each quote character flips insideQuotes, so a doubled quote flips it twice and leaves the
	 * state unchanged, while delimiters inside quotes are kept. For example, a,"b,c",d splits into
	 * a, b,c and d when quotes are removed. The result always has at least one element, and a
	 * trailing delimiter adds an empty last field.
	 */
	public static ArrayList<String> splitCSVLine(String s, char delimiter, boolean unescape, boolean removeQuotes) {
		ArrayList<String> words = new ArrayList<String>();
		boolean insideQuotes = false;
		int start = 0;
		for(int i = 0;i < s.length(); i++) {
			if (s.charAt(i) == delimiter && !insideQuotes) {
				words.add(unescapeString(s.substring(start, i), unescape, removeQuotes));
				start = i + 1;
			} else if (s.charAt(i) == '\"') {
				insideQuotes = !insideQuotes;
			}
		}
		words.add(unescapeString(s.substring(start), unescape, removeQuotes));
		return words;
	}

  public static String escapeString(String s, boolean escape, boolean addQuotes) {
    // Doubles quotes and turns newlines into carriage returns so a field stays on one line. For
    // example, a"b plus a newline plus c becomes a""b\rc before quoting.
    if (escape) s = s.replaceAll("\"", "\"\"").replaceAll("\n", "\r");
    if (addQuotes) s = "\"" + s + "\"";
    return s;
  }

  /**
   * Inverse of escapeString: trims, maps blank input and a lone pair of quotes to empty, strips
   * one pair of surrounding quotes, then restores single quotes and newlines.
   */
  public static String unescapeString(String s, boolean unescape, boolean removeQuotes) {
    s = s.trim();
    if (s.isEmpty()) return "";
    if (s.equals("\"\"")) return "";
    try {
    	if (removeQuotes && s.startsWith("\"") && s.endsWith("\""))
    		s = s.substring(1, s.length() - 1);
    	if (unescape) s = s.replaceAll("\"\"", "\"").replaceAll("\r", "\n");
    	return s;
    } catch (Exception e) {
  		return "";
  	}
  }
  
  /**
   * Only whitespace-only values are blanked; values with visible text are left untrimmed. The walk
   * covers the node and all of its descendants.
   */
  public static void trimXMLDataValues(ParseXML node) {
  	if (node==null) return;
  	if (node.dataValue.trim().isEmpty()) node.dataValue = "";
  	for (ParseXML next : node.getChildrenArray())
  		trimXMLDataValues(next);
  }
  
	/**
	 * XML output comes from outputNode, so buildOutputNode must run first. CSV and TXT output walk
	 * outputArray, skipping null rows and quoting and escaping every field.
	 */
	public String getExportContent() {
		StringBuilder content = new StringBuilder();
		if (isXML()) content.append( XMLLEADER
		).append(this.outputNode.getXML());
		if (isCSV()) for (Object[] next : this.outputArray)
			if (next !=null) content.append(makeCSVLine(new ArrayList(Arrays.asList(next)),true, true));
		if (isTXT()) for (Object[] next : this.outputArray)
			if (next !=null) content.append(makeTXTLine(new ArrayList(Arrays.asList((String[]) next)),true, true));
		return content.toString();
	}

	/**
	 * Built-in P3 templates come first in CSV, TXT, XML order, with XML only when a built-in tree
	 * exists. Stored templates of the requested type follow.
	 */
	public static ArrayList<ExportConfiguration> getExportTemplates(String type, Component c) {
		ArrayList<ExportConfiguration> retval = new ArrayList<ExportConfiguration>();
		String[] extensions = new String[]{SUFFIX_CSV,SUFFIX_TXT,SUFFIX_XML};
		for (String extension : extensions) {
			ExportConfiguration ec = getP3Config(type, extension);
			if (!ec.isXML() || (ec.isXML() && ec.xmltemplate!=null))
				retval.add(ec);
		}
  	try {
      Virtualfile xmltemplates = new Virtualfile(9, "getTemplateFileList");
      // Lists template files by prefix, modified between time zero and one day (86400 seconds)
      // past now.
      ArrayList<ArrayList> xmlTemplateList = xmltemplates.getFileListLastMod(ExportConfiguration.TEMPLATE_PREFIX, "", 0L, Global.getNowInSecs()+86400L);
      for (ArrayList next : xmlTemplateList) {
      	String name = next.get(0).toString();
      	ExportConfiguration nextConfig = new ExportConfiguration(name, c);
      	if (nextConfig.loadedOK && nextConfig.configType.equals(type))
      		retval.add(nextConfig);
      }
		} catch (Exception e) {
			// On failure the user sees the message, and the built-in templates plus any stored
			// ones loaded before the error are still returned.
			JOptionPane.showMessageDialog(Global.getParentDialog(c), "Exception Reading Template File:\n"+e.getMessage());
		}
		return retval;
	}

  /**
   * Deletes the stored file named by getFileName; any exception is reported as false.
   */
  public boolean deleteFile() {
  	Virtualfile outFile = new Virtualfile(9, getFileName());
  	try {
  		return outFile.deleteFile();
  	} catch (Exception ignore) {
  		return false;
  	}
  }

}
