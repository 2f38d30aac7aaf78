/*
 * Edits one export template. The header labels show the template's properties, the left table
 * lists its column definitions (config.ColumnConfigs), and the right panel edits the selected
 * definition. Selecting a table row passes that ExpColInfo object to the editor. The editor's
 * listeners write changes straight into that object and fire a row update, so the table follows
 * each keystroke. The editor's source type choices come from source_type_lists, keyed by the
 * template type. Its element list comes from source_element_lists, keyed by template type plus
 * source type. Saving writes the template to CSV, except that a template named P3 is refused; Save
 * As renames the template first and then saves.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class Export_Config_Manager_Dialog extends P3Dialog {
/**
 * Each row pairs a source type code with the description shown in the combo; this list serves
 * templates of type P. Row 0 is blank so the combo can show no source type. The P, S and D lists
 * share their codes and differ only in what L describes, so L points at different line records
 * depending on template type.
 */
static final String[][] ELEMENT_TYPES_P = {
        {"", ""},
        {"H", "Job Header Element"},
        {"C", "Customer"},
        {"I", "Item Record"},
        {"B", "Winning Bid Record"},
        {"JC", "Job Cost"},
        {"L", "PO Line Item"},
        {"S", "Specification Full Text All components (No element needed)"},
        {"D", "Delivery Full Full Text All Components (No element needed)"}
};
	
/**
 * Source types for S templates; the S + L key maps to ELEMENTS_SPECS.
 */
static final String[][] ELEMENT_TYPES_S = {
        {"", ""},
        {"H", "Job Header Element"},
        {"C", "Customer"},
        {"I", "Item Record"},
        {"B", "Winning Bid Record"},
        {"JC", "Job Cost"},
        {"L", "Spec Line Item (Component or Item)"},
        {"S", "Specification Full Text All components (No element needed)"},
        {"D", "Delivery Full Full Text All Components (No element needed)"}
};
/**
 * Source types for D templates; the D + L key maps to ELEMENTS_SHIPS.
 */
static final String[][] ELEMENT_TYPES_D = {
        {"", ""},
        {"H", "Job Header Element"},
        {"C", "Customer"},
        {"I", "Item Record"},
        {"B", "Winning Bid Record"},
        {"JC", "Job Cost"},
        {"L", "Shipment Line Item"},
        {"S", "Specification Full Text All components (No element needed)"},
        {"D", "Delivery Full Full Text All Components (No element needed)"}
};
	
static final String[][] ELEMENT_TYPES_I = {
        {"", ""},
        {"H", "Project Header Element"},
        {"C", "Customer Record"},
        {"L", "Proposal Invoice Line Item"},
        {"K", "Constant Value"}
};

/**
 * Source types for J templates. Here L maps (JL) to ELEMENTS_JH, the job header codes that P, S
 * and D use for H, while J's own H maps to ELEMENTS_PH.
 */
static final String[][] ELEMENT_TYPES_J = {
        {"", ""},
        {"H", "Project Header Element"},
        {"K", "Constant Value"},
        {"C", "Customer Record"},
        {"L", "Project Member Jobs Header Element"},
        {"I", "Item Record"},
        {"B", "Winning Bid Record"},
        {"JC", "Job Cost"},
        {"S", "Specification Full Text All components (No element needed)"},
        {"D", "Delivery Full Full Text All Components (No element needed)"}
};
/**
 * Maps a template type code (config.configType) to its source type list; filled in the constructor
 * and read by the editor's setTemplateType to build the combo.
 */
HashMap<String, String[][]> source_type_lists = new HashMap<String, String[][]>();

/**
 * Element codes for job header records. Column 0 is the code stored into a column's lineValTag
 * when picked in the editor; column 1 is only shown beside it as help text.
 */
static final String[][] ELEMENTS_JH = {
        {"", ""},
        {"JOB_INDEX", "Job File Name"},
        {"PRJREF", "Job Number"},
        {"PRJDESC", "Job Name"},
        {"JOBDEPT", "Customer Company"},
        {"JOBDEPTNUM", "Customer Record ID"},
        {"JOBCAT", "Project Name"},
        {"PROJECTFILE", "Project ID/File name is Stored in a special job node \"budsptr\""},
        {"InventoryType", "Inventory Type, could be customized"},
        {"Reprint", "Product Type, could be customized"},
        {"SALESREP", "Sales rep Name, could be customized"},
        {"CREATOR", "Job Owner"},
        {"STRING_CREATOR", "Job Creator"},
        {"ITEMCODE", "Index of the Item code for the job. Replaces ITEMDATA"},
        {"JOBITEMINX", "Checks for legacy ITEMDATA xml (ITEMCODE does not check)"},
        {"JOBACT", "Enumeration see \"STRING_ACTIVE\""},
        {"STRING_ACTIVE", "Enumerations Converted to String"},
        {"JOBSTATUS", "Enumeration see \"STRING_STATUS\""},
        {"STRING_STATUS", "Enumerations Converted to String"},
        {"QSPEC", "Enumeration see \"STRING_SPECTYPE\""},
        {"STRING_SPECTYPE", "Enumerations Converted to String"},
        {"SPECCOMPS", "Calculated count of Press-Paper-Ink Components"},
        {"NUMBIDDERS", "Calculated number of Bidders"},
        {"NUMBIDS", "Calculated number of bids received"},
        {"NEWBIDS", "either an \"\" or a \"*\" indicating new prices have been received. Gets set to \"\" any time the Job Master Window is closed. "},
        {"CREATEDDATE", "Calculated from Job File Name"},  
        {"NEEDQDATE", "From Bid Matrix"},
        {"NEEDQDATE", "Bids Due Date/Time"},
        {"XNEEDQDATE", "Bids Due Open/Closed Toggle"},
        {"LABEL_RFQ_DATE", "Complex function(Sealed,Date,Selected,Sent) converted to String"},
        {"TOPRNDATE", "Anticipated or Actual Art Due Date"},
        {"XTOPRNDATE", "Anticipated/Actual Toggle Art Due Date"},
        {"RTOPRNDATE", "Planned Art Due Date"},
        {"LABEL_ART_DATE", "Complex function(Date,Selected) converted to String"},
        {"PROOFDATE", "Anticipated or Actual Proof Date"},
        {"XPROOFDATE", "Anticipated/Actual Toggle Proofs Date"},
        {"RPROOFDATE", "Planned Proof Due Date"},
        {"LABEL_PRF_DATE", "Complex function(Date,Selected) converted to String"}, 
        {"DUEDATE", "Anticipated or Actual Delivery Date"}, 
        {"XDUEDATE", "Anticipated/Actual Toggle Delivery Date"}, 
        {"RDUEDATE", "Planned Delivery Date"}, 
        {"LABEL_DEL_DATE", "Complex function(Date,Selected) converted to String"},
        {"OrderDate", "Official date order was placed"},
        {"ORDERSENTDT", "UTC a date string for the time an order is first sent."},
        {"ORDAUTHDATE", "UTC a date string for the time an order is first sent."},
        {"COMPDATE", "Job Completion Date."},
        {"OVERPCT", "Allowed Over Run Percentage"},
        {"UNDERPCT", "Allowed Under Run Percentage"},
        {"ORDNUM", "P3Source Purchase Order Number"},
        {"ACCTSYSPO", "External Accounting System PO"},
        {"ACCTSYSITEM", "External Accounting System Item ID"},
        {"ORDQUANT", "Order Quantity Total (all line items)"},
        {"ORDPRICE", "Order Amount Total (all line items)"},
        {"ORDTAX", "Order Tax Total (all line items)"},
        {"ORDTTOTWTAX", "Order Amount wuth Tax Total (all line items)"},
        {"ORDNOTES", "Order Notes Text"},
        {"OrderAuthName", "Name of Order Authorizer"},
        {"OrderAuthorizer", "Email Address of Order Authorizer"},
        {"POTaxRate", "Tax Rate for Purchase Order"},
        {"POTaxID", "Tax Rate ID for Purchase Order"},
        {"JOBNOTE", "Detailed-Spec General Information Text"},
        {"MYNOTE", "Holds Job Notes Field."},
        {"HISTORY", "Job History Field."},
        {"SAVETYPE", "Savings category."},
        {"SAVENOTE", "Savings Note Field."},
        {"PRICEMATRIX", "Holds the Job's price matrix structure, copied into bidder records."},
        {"SAVEBASE1", "Savings Benchmark."},
        {"SAVEBASE2", "Savings Final Ammount."},
        {"BUDGET", ""},
        {"PBUDGET", "Savings Benchmark amount"},
        {"FINALPRICE", "Savings Final amount"},
        {"ACTUALCOST", "Total Cost Calculated from Job Cost (Supplier Invoice) Data"},
        {"ACTUALQUANTITY", "Total Quantity Calculated from Job Cost (Supplier Invoice) Data"},
        {"SUPRATE", "Supplier Rating number (typically 0-5)"},
        {"SUPNOTE", "Supplier Rating Comment"},
        {"STRING_RATING", "Rating Enumeration Converted to String"},
        {"EXTACCTSYNC", "\"0\" = no sync(Default)"},
        {"QBTxnID", "Purchase Order Transaction Number from Quick Books"},
        {"QBEdSeq", "Purchase Order Version control code from QB"},  
        {"UnitOfMeasure", "From Job Ticket"},
        {"SellPrice", "From Job Ticket"},
        {"EXTPORQ1", "From Job Ticket, Special Custom Field, used for CE SAP originally"},
        {"EXTPORQ2", "From Job Ticket, Special Custom Field, used for CE SAP originally"},
        {"EXTPO1", "From Job Ticket, Special Custom Field, used for CE SAP originally"},
        {"EXTPO2", "From Job Ticket, Special Custom Field, used for CE SAP originally"},
        
        {"UPOBLNG", ""},
        {"BINDTYP", ""},
        {"FOLDTYP", ""},
        {"FOLDTXT", ""},
        {"CVRFOLD", ""},
        {"CVRFLDTXT", ""},
        {"BINDINS", ""},
        {"NBINDINS", ""},
        {"DRILL", ""},
        {"WAFSEAL", ""},
        {"WAFCLR", ""},
        {"WAFPERF", ""},
        {"SHRNK", ""},
        {"SHRTXT", ""},
        {"SPECIAL", ""},
        {"BINDNOTE", ""},
        {"SCREEN", ""},
        {"CLRSEP", ""},
        {"BWHALF", ""},
        {"BWDUO", ""},
        {"BWLINE", ""},
        {"ARTWORK", ""},
        {"DIGOS", ""},
        {"DIGMEDIA", ""},
        {"DIGPPTASK", ""},
        {"DIGCOMP", ""},
        {"PROFCNTR", ""},
        {"PROFLASER", ""},
        {"PROFREAD", ""},
        {"PROFSOFT", ""},
        {"PPNOTE", ""},
        {"AVEBID1", "Average Bid 1st Quantity"},
        {"AVEBID2", "Average Bid 2nd Quantity"},
        {"AVEBID3", "Average Bid 3rd Quantity"},
        {"AVEBID4", "Average Bid 4th Quantity"},
        {"AVEBIDIQ", "Average Bid Implied Price Quantity"},   
        {"QUANT1", "1st Quantity"},
        {"QUANT2", "2nd Quantity"},
        {"QUANT3", "3rd Quantity"},
        {"QUANT4", "4th Quantity"},
        {"IMPLQNT", "Implied Price Quantity"},
        {"KITDATA", "Holds Kitting Data XML."},
        {"DISTDATA", "Holds Shipping Data XML."},
        {"RATECARDID", "File name of rate card used to generate job"},
        {"CURISOCODE", 
            "\t3 letter code for the currency of the Job. Relates to (RFQCURNCY, CURSYMBOL) added July-2018"},
        {"RFQCURNCY", "Job/RFQ Currency"},  
        {"CURSYMBOL", "Currency Symbol"},
        {"BSPEC", "Flexi-Spec Text"},
        {"METRIC", "Units Type enumeration"  }
};

static final String[][] ELEMENTS_PH = {
        {"", ""},
        {"PROJECT_INDEX", "STRING\t\t\tText, project file name"},
        {"JOBCAT", "STRING\t\t\tText, project name"},
        {"BGTNOTES", "String\t\t\tText, Proposal Intro Note"},
        {"INVTAX", "String\t\t\tPercent String"},
        {"INVTAXID", "String\t\t\t8-character P3ID"},
        {"JOBDEPTNUM", "String\t\t\tCustomer Index String"},
        {"JOBDEPT", "String\t\t\tCustomer Company Name String"},
        {"PROPNUM", "String\t\t\tText"},   //proposal number
        {"PROPDATE", "String\t\t\tDate Text"},
        {"PROPTAX", "String\t\t\tPercent String"},
        {"PROPTAXID", "String\t\t\t8-character P3ID for the tax rate."},
        {"PROPIS", "byte\t\t\t1 = true, Show Primary Job Specs on Proposal."},
        {"SHOWCOINFO", "byte \t\t\t0 = true, show company info at the top of the proposal "
                + "and invoice. May be Deprecated"
        },
        {"INCTOTALP", "byte\t\t\t0 = true, Proposal shows totals and taxes"},
        {"INVNOTES", "String\t\t\tText, Invoice Intro Note"},
        {"INVPMTTERMS", "String\t\t\tText"},
        {"INVNUM", "String(11)\t\tText\t\t\t\t\t\t\t\t\t\tQB: RefNumber"},
        {"INVPONUM", "String(25)\t\tText\t\t\t\t\t\t\t\t\t\tQB: PONumber Customer PO Number"},
        {"INVDATE", "String(10)\t\tDate Text\t\t\t\t\t\t\t\t\tQB: TxnDate"},
        {"EXTJOB", "String(209)\tQB Customer:Job FullName\t\t\t\t\tQB: CustomerRef/FullName"},
        {"INV2BPRT", "byte\t\t\t1 = true, QB To be printed flag on\t\t\tQB: IsToBePrinted"},
        {"EXTINVREC", "String(36)\t\tThe QB record number\t\t\t\t\t\tQB: TxnID"},
        {"EXTINVVER", "String(16)\t\tThe QB record version\t\t\t\t\t\tQB: EditSequence"},
        {"optCount", "integer - Number of option columns to display on proposal."},
        {"PRJSTATUS", "Enumeration indicating the status of the project"},
        {"CURRSYM", "Currency Symbol"},
        {"CURRTXT", "Currency long description"},
        {"CURRISO", "String - ISO 3 letter code for the currency."},
        {"METRIC", "Enumeration indicating the type of measurement units in use."},
        {"OWNER", "The current Project/Job owner,"},
        {"INVTOTALREV", "Calculated total value of invoice without tax"},
        {"INVTOTALTAX", "Calculated total value of invoice taxes"},
        {"INVTOTREVANDTAX", "Calculated total invoice revenue plus taxes"},
        {"SALESREP", "Account Manager, Sales Rep or Other customized use of this field."},
        {"ACTIVE", "byte - 1 = true, is an Active project."},
        {"NOTES", "User nots"},
        {"HISTORY", "History Log"},
        {"CUSTAUTH", "String - Authorizer"},
        {"CUSTAUTHTYPE", "String - Authorization Type"},
        {"CUSTAUTHCMT", "Authorization Comment"},
        {"CUSTACCTCODE", "Customer Account code"},
        {"EXTINVSYNC", "\"0\" = no sync(Default)"},
        {"EXTSALESORDNUM", "Special Custom Field Originally used for CE-SAP."},
        {"SPECIALFIELD2", "Special Custom Field not currently in use."},
        {"SPECIALFIELD3", "Special Custom Field not currently in use."},
        {"SPECIALFIELD4", "Special Custom Field not currently in use."},
        {"SHOWPROPURL", 	"byte - Show the Proposal response link 0 = false, 1 = true. (defaults to Off)"},
        {"AUTOBILLFREIGHT", "\"N\" = Do not Auto-Bill Freight, otherwise it bliis automatically. "
                + "(July 2018 - Shipment Manager Only.)"
        },
        {"CREATEDDATE", "Tag gives the Created date for the Project."},
        {"STRING_ACTIVE", "Enumeration to String"},
        {"STRING_STATUS", "Enumeration to String"},
        {"STRING_EXT_SYNC", "Enumeration to String"},
        {"INVQUANTITY", "Invoice Total Quantity"},
        {"ACTUAL_COST", "Actual Cost Total"},
        {"ACTUAL_QUANT", "Actual Job Quantity Total"},
        {"JOB_PO_COST", "PO Cost Total"},
        {"JOB_PO_QUANT", "PO Job Quantity Total"},
        {"INVMARPOS", "Invoice Margigin based on PO Cost"},
        {"INVMARACT", "Invoice Margigin based on Actual Cost"},
        {"INVMARPOSPCT", "Invoice Margigin Percent based on PO Cost"},
        {"INVMARACTPCT", "Invoice Margigin percent based on Actual Cost"},
        {"PROPCOST1", "Proposal Item 1: Cost"},
        {"PROPGTOT1", "Proposal Item 1: Price"},
        {"PROPTAX1", "Proposal Item 1: Tax"},
        {"PROP1MAR", "Proposal Item 1: Margin Calculated"},
        {"PROP1MARPCT", "Proposal Item 1: Margin percent Calculated"},
        {"PROPCOSTAVE", "Proposal Item Average: Cost"},
        {"PROPGTOTAVE", "Proposal Item Average: Price"},
        {"PROPTAXAVE", "Proposal Item Average: Tax"},
        {"PROPAVEMAR", "Proposal Item Average: Margin Calculated"},
        {"PROPAVEMARPCT", "Proposal Item Average: Margin Percent Calculated"},
};

/**
 * Element codes for PO line items, reached by the P + L key.
 */
static final String[][] ELEMENTS_POS = {
        {"", ""},
        {"Quantity", "Number Formated String"},
        {"Description", "String containing HTML formatting tags."},
        {"UnitPrice", "Number Formated String"},
        {"UnitRate", "String (\"per thousand\", \"per unit\")"},
        {"Price", "Number Formated String"},
        {"Taxable", "Y/N"},
        {"QBItem", "String"},
};	

/**
 * Element codes for spec line entries (S + L), covering press, ink, page, paper and finishing
 * fields.
 */
static final String[][] ELEMENTS_SPECS = {
        {"", ""},
        {"Flexi", "Flexi Spec text Block"},
        {"Name", "Multi-Item Spec Item Name"},
        {"Description", "Multi-Item Spec Item Description"},
        {"CMPDESC", "Press Component Description"},
        {"JOBTYPE", ""},
        {"CMPNOTE", ""},		
        {"PRESSCHK", ""},
        {"INKTYPE", ""},
        {"NUMINK1", ""},
        {"NUMINK2", ""},
        {"BLACKONLY1", ""},
        {"BLACKONLY2", ""},
        {"FOURCLR1", ""},
        {"FOURCLR2", ""},
        {"SPOTCLR1", ""},
        {"SPOTCLR2", ""},
        {"SPOTGLS1", ""},
        {"SPOTGLS2", ""},
        {"SPOTDUL1", ""},
        {"SPOTDUL2", ""},
        {"OVRGLS1", ""},
        {"OVRGLS2", ""},
        {"OVRDUL1", ""},
        {"OVRDUL2", ""},
        {"COVRG1", ""},
        {"COVRG2", ""},
        {"INKPNOTE", ""},
        //COMPONENT PAGE ELEMENTS		
        {"STNUMPGS", "Component Page count"},
        {"STKFLTSIZE", "Flat Size Dimension 1"},
        {"STKFLTSIZE2", "Flat Size Dimension 2"},
        {"STKFINSIZE", "Finished Size Dimension 1"},
        {"STKFINSIZE2", "Finished Size Dimension 2"},
        {"EDGESBLEED", ""},
        {"HEAD", ""},
        {"FOOT", ""},
        {"FACE", ""},
        {"SPINETAIL", ""},
        {"PAPERTYPE", ""},
        {"PAPERNAME", ""},
        {"PAPERWEIGHT", ""},
        {"PAPERTXTCOV", ""},
        {"PAPERFINISH", ""},
        {"PAPERCOLOR", ""},
        {"DIEPKTFLDR", ""},
        {"DIELFTFRTPKT", ""},
        {"DIERITRERPKT", ""},
        {"POCKHGTRR", ""},
        {"POCKHGTLF", ""},
        {"GLUEDPOCRR", ""},
        {"GLUEDPOCLF", ""},
        {"BUSCRDSLTRR", ""},
        {"BUSCRDSLTLF", ""},
        {"BOXPOKLF", ""},
        {"BOXPOKFF", ""},
        {"BOXTHKRR", ""},
        {"BOXTHKLF", ""},
        {"PADDING", ""},
        {"SHTPERPAD", ""},
        {"CHIPBRD", ""},
        {"SCOREPERF", ""},
        {"PERFTYP", ""},
        {"SCORE", ""},
        {"OTHRDIECT", ""},
        {"INDEXTAB", ""},
        {"ROUNDCNR", ""},
        {"SEQNUM", ""},
        {"COATLAM", ""},
        {"PROCESS", ""},
        {"FOILSTMP", ""},
        {"IMGAREA", ""},
        {"EMBDEB", ""},
        {"EDIMGAREA", ""},
        {"FOILCOLOR", ""},
        {"FINNOTE", ""},
        {"STRING_PAGE_COUNT", ""},
        {"STRING_FLATSIZE", ""},
        {"STRING_FINISHEDSIZE", ""},
        {"STRING_BLEED", ""},
        {"STRING_INK_COUNTS", ""},
        {"STRING_INK_DETAILS", ""},
        {"STRING_POCKET_FOLDER", ""},
        {"STRING_PAPER", ""},
};

/**
 * Element codes for shipment distribution records (D + L), including the mailing rule fields after
 * the address block.
 */
static final String[][] ELEMENTS_SHIPS = {
        {"", ""},
        {"DistRec", "ParseXML - A holding node for a set of Dist Instructions (Quantity, carrier, comment, destination)"},
        {"Type", "int - 0-Bulk, 1-Mailing"},
        {"Quantity", "Text - Integer Quantity for a particular destination"},
        {"Carrier", "Text -\tOptional: desired carrier, billing code, rate, etc"},
        {"Comment", "Text - Size of Item (Editible list of standard items sizes)"},
        {"ContactType", "Enum - \"Supplier\" or \"Customer\""},
        {"ContactIndex", "P3Index - Index code within either suppliers or customers"},
        {"Company", "Text - Destination Company name"},
        {"Contact", "Text - Contact person's name"},
        {"Phone", "Text - Phone"},
        {"Address1", "Text"},
        {"Address2", "Text"},
        {"City", "Text"},
        {"State", "Text"},
        {"Post", "Text"},
        {"Country", "Text"},
        {"Pack", "Text - \"Pack\" in Cartons or on Pallets"},
        {"CtnPO", "Y/N"},
        {"CtnJob", "Y/N"},
        {"CtnCount", "Y/N"},
        {"CtnDept", "Y/N"},
        {"CtnSample", "Y/N"},
        //mail rules 
        {"Addressing", "Text"},             
        {"PostVeri", "Text"},
        {"PostRate", "Text"},
        {"PostSort", "Text"},
        {"ListPro", "Text"},
        {"PostCPU", "Text"},		
};
	
/**
 * Element codes for proposal and invoice line items (I + L).
 */
static final String[][] ELEMENTS_PII = {
        {"", ""},
        {"ITEMNAME", "Item Description QB: Desc String(4095)"},
        {"DISPCPU", "0 = do not show"},
        {"TAXP", "1 = true, item is taxable on proposal"},
        {"TAXI", "1 = true, item is taxable on invoice. QB: SalesTaxCodeRef/FullName"},
        {"INVONLY", "1 = true, is an Invoice Only line"},
        {"INVQTY", "Integer String\tQB: Quantity String(12)"},
        {"INVRATETYPE", "Text describing the unit rate type(e.g. per unit)"},
        {"INVRATEAMT", "Numeric string unit rate amount for the line."},
        {"INVOICE", "Numeric string amount for the line QB: Amount String(10)"},
        {"EXTITEMID", "QB Item full name\tQB: ItemRef/FullName"},
        {"EXTINVLINE", "TxnLineID\t\tQB: TxnLineID String (36)"},
        {"CUSTITEMCODE", "Text, Customer Required Line Item Code"},
        {"SELPROPOP", "Integer Proposal option selected (0 = none selected, options are listed 1 to n)."},
        {"INVTAXAMT", "Invoice line item tax $ amount(money formatted)."},
        {"INVTAXAMTA", "Invoice line split rate part A item tax $ amount(money formatted)."},
        {"INVTAXAMTB", "Invoice line split rate part B item tax $ amount(money formatted)."},
        {"ACTUALCOST", "Invoice line total of Actual Job Costs from all related Jobs"},
        {"PORDERCOST", "Invoice line total of Job Purchase Order Costs from all related Jobs"},
        {"PROPCOST", "Invoice line total of Proposal Costs for the line"},
};

/**
 * Single blank row used where a source type needs no element (K, S, D). It is also the fallback
 * when a type plus source key has no entry, so the element table always has an array to show.
 */
static final String[][] ELEMENTS_NULL = {
        {"", ""}
};

/**
 * Item record codes, used by P, S, D and J templates under source type I.
 */
static final String[][] ELEMENTS_ITEMS = {
        {"", ""},
        {"ItemIndex", ""},
        {"LastMod", ""},
        {"Active", ""},
        {"ItemPart1", ""},
        {"ItemPart2", ""},
        {"ItemPart3", ""},
        {"ItemPart4", ""},
        {"Description", ""},
        {"VisibleCode", ""},
};
	
/**
 * Winning bid record codes, used under source type B; BIDVQF takes arguments written in the format
 * its description shows.
 */
static final String[][] ELEMENTS_BIDS = {
        {"", ""},
        {"BDINX", "String - Unique 8 character P3Timestamp for this bid"},
        {"BDAWARD", "Byte - Indicates the Awarded status of the bid record"},
        {"BDSUPINX", "String - Unique 8 character P3Timestamp key for supplier record."},
        {"BDEMAIL", ""},
        {"BDSUPNUM", "String - External accounting code/number"},
        {"BDNAME", ""},
        {"BDCONTACT", ""},
        {"BDTITLE", ""},
        {"BDADDR1", ""},
        {"BDADDR2", ""},
        {"BDCITY", ""},
        {"BDSTATE", ""},
        {"BDZIP", ""},
        {"BDCOUNTRY", ""},
        {"BDPHONE", ""},
        {"BDFAX", ""},
        {"BDCCEMAIL", ""},
        {"BDHTMLEM", ""},
        {"BDTAXID", ""},
        {"BDAWARD", ""},
        {"BDNOBID", ""},
        {"BDRECD", ""},
        {"BDRFQSENT", ""},
        {"BDSUPRESP", ""},
        {"BDBID0", ""},
        {"BDBID1", ""},
        {"BDBID2", ""},
        {"BDBID3", ""},
        {"SEALED", ""},
        {"ESTNUM", ""},
        {"TURNTIME", ""},
        {"VALIDTIL", ""},
        {"BIDDUEDT", ""},
        {"BDPAR0", ""},
        {"BDPAR1", ""},
        {"BDPAR2", ""},
        {"BDPAR3", ""},
        {"RSPTIME", ""},
        {"RSPONTIME", ""},
        {"BIDVQF", "Bid Matrix Value Function: "
                + "Version, Quantity, Field. Use format like this BIDVQF(0,1,0)"
        },
};

/**
 * Job cost codes. Rows 1 to 11 are fixed; from index 12 on, the constructor writes one row per
 * cost category. It is not final because the constructor may replace it with a longer copy.
 */
static String[][] ELEMENTS_COSTS = {
        {"", ""},
        {"JobFileName", ""},
        {"JobLastChanged", ""},
        {"CurrencySymbol", ""},
        {"QuantityTotal", ""},
        {"InvoiceDate", ""},
        {"InvoiceNumber", ""},
        {"PaymentDate", ""},
        {"PaymentNumber", ""},
        {"JobTotalCost", ""},
        {"Payments", ""},
        {"UncategorizedCosts", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},	
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},															
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
};

/**
 * Customer record codes, shared by every template type under source type C.
 */
static final String[][] ELEMENTS_CUST = {
        {"", ""},
        {"CustIndex", ""},
        {"LastMod", ""},
        {"Company", ""},
        {"Contact", ""},
        {"Title", ""},
        {"Address1", ""},
        {"Address2", ""},
        {"City", ""},
        {"State", ""},
        {"PostCode", ""},
        {"Country", ""},
        {"Email", ""},
        {"CCEmail", ""},
        {"Phone", ""},
        {"Cell", ""},
        {"Fax", ""},
        {"TaxID", ""},
        {"Category", ""},
        {"Notes", ""},
        {"AcctCode", ""},
        {"Active", ""},
        {"SalesRep", ""},
        {"DefMarkUp", ""},
        {"MinSups4RFQ", ""},
        {"MinBids2Ord", ""},
        {"MustSealBids", ""},
        {"UseAllSuppliers", ""},
        {"RFQRules", ""},
        {"DefaultSupStatus", ""}, 
        {"PMTTerms", ""},
        {"TaxRate", ""},
        {"ReqCustPO", ""},
        {"ReqCustCC", ""},
        {"ReqCustLICC", ""},
        {"ShortName", ""},
};

/**
 * Maps template type plus source type code to an element array; rebuildDataElementsList builds the
 * key by concatenation, and keys with no entry fall back to ELEMENTS_NULL.
 */
HashMap<String, String[][]> source_element_lists = new HashMap<String, String[][]>();

/**
 * Formula snippets offered by the editor's Insert button. Each is appended to the formula text as
 * written, with placeholders such as x and regex left in; the blank first entry is the preselected
 * choice.
 */
static final String[] FORMAT_INFO = {
        "",
        "Date(mysqldate)",
        "Date(mysqldatetime)",
        "Date(usadate)",
        "Date(eurodate)",
        "Number(0,0)",
        "Number(2,2)",
        "Number(0,0,Y)",
        "Left(10)",
        "LeftOf(x)",
        "LeadFill(x, 10)",
        "Label(xxx)",
        "StripCommas()",
        "Replace(regex,xxx)",
};

//Marker shown in the selected row of the config table
final static String ARROW = String.valueOf(Character.toChars(Integer.parseInt("1f846", 16)));

/**
 * Menu counterpart of jBSaveAs; both call saveAsAction.
 */
JMenuItem jMISaveAs = new JMenuItem("Save as...");


JLabel jLTempName = new JLabel("Template Name", JLabel.RIGHT);
JLabel jLTempType = new JLabel("Template Type", JLabel.RIGHT);
JLabel jLPrefix = new JLabel("Template Prefix", JLabel.RIGHT);
JLabel jLExtension = new JLabel("Template Extension", JLabel.RIGHT);
JLabel jLSepHeadRow = new JLabel("Separate Header Row", JLabel.RIGHT);

/**
 * Value labels, filled by loadData from the config's name, type, prefix, extension and header-row
 * flag.
 */
JLabel jLTempNameV = new JLabel();
JLabel jLTempTypeV = new JLabel();
JLabel jLPrefixV = new JLabel();
JLabel jLExtensionV = new JLabel();
JLabel jLSepHeadRowV = new JLabel();

/**
 * These act on the selected row of jTConfig and then reselect the affected row so the editor
 * follows it.
 */
JButton jBMoveUp = new JButton("Up");
JButton jBMoveDn = new JButton("Down");
JButton jBRemove = new JButton("Remove");
JButton jBAddNew = new JButton("Add");
JButton jBSaveAs = new JButton("Save As");

JScrollPane jSPConfig = new JScrollPane();
JTable jTConfig = new JTable();
/**
 * Created in the constructor after config is set; the editor's change handlers call its fire
 * methods to repaint the edited row.
 */
ConfigTableModel ctm;
/**
 * Built as a field initializer, so it runs before the constructor body assigns config. Its first
 * setTemplateType therefore sees config null and offers only the blank source type until loadData
 * rebuilds the list.
 */
Export_Column_Config_Editor ecce = new Export_Column_Config_Editor();

/**
 * Lower bounds for the window size, enforced in resize.
 */
int minw = 800;
int minh = 600;

/**
 * Template being edited. Table rows are the config.ColumnConfigs entries themselves, so every edit
 * in the dialog changes this object directly, and saveCSVFile writes it out.
 */
ExportConfiguration config = null;

/**
 * Fills the lookup maps, lays out the controls at fixed positions and wires the listeners.
 * showWindow comes last, so the dialog is fully built when it appears.
 */
public Export_Config_Manager_Dialog(Window w, ExportConfiguration config) {
	super(w, true);
	// With no layout manager, every component is placed by absolute bounds, and resize moves them
	// by hand.
	super.setLayout(null);
	this.config = config;
	width = 800;
	height = 600;
	helpPageName = "home";
	dialogName = "Export Configuration Manager";	
	
	//Add Cost Elements
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	// Each costcategory node supplies a COLUMN_ID code and a LABEL description for the job cost
	// element list.
	ArrayList<ParseXML> costCats = user.networkdata.costCategories.findOccurancesOf("costcategory", new ArrayList<ParseXML>());
	int jcc = 12; //added at index 12
	// Grows the array only when the categories would run past its end. Example: 40 categories give
	// a copy of 12 + 40 = 52 rows, filled exactly; with 5 the array keeps its size and rows 12 to
	// 16 are filled.
	if (costCats.size() > ELEMENTS_COSTS.length - jcc) {
		ELEMENTS_COSTS = Arrays.copyOf(ELEMENTS_COSTS, jcc + costCats.size());
	}
	for(ParseXML next: costCats) {
		String[] sa = new String[2];
		sa[0] = next.attributes.get("COLUMN_ID");
		sa[1] = next.attributes.get("LABEL");
		ELEMENTS_COSTS[jcc++] = sa;
	}	
	// The array is static, so rows written by an earlier dialog remain. This loop blanks every row
	// after the last category, so codes left over from a longer earlier list do not show.
	for (int k = jcc; k < ELEMENTS_COSTS.length; k++) {
		ELEMENTS_COSTS[k] = new String[] {"", ""};
	}
	
	// Keyed by the single-letter template type held in config.configType.
	source_type_lists.put("P", ELEMENT_TYPES_P);
	source_type_lists.put("S", ELEMENT_TYPES_S);
	source_type_lists.put("D", ELEMENT_TYPES_D);
	source_type_lists.put("I", ELEMENT_TYPES_I);
	source_type_lists.put("J", ELEMENT_TYPES_J);
	
	// Element keys are template type plus source type, for example P + C = PC; customer fields are
	// the same for every template type.
	source_element_lists.put("PC", ELEMENTS_CUST);
	source_element_lists.put("SC", ELEMENTS_CUST);
	source_element_lists.put("DC", ELEMENTS_CUST);
	source_element_lists.put("IC", ELEMENTS_CUST);
	source_element_lists.put("JC", ELEMENTS_CUST);
	
	// Job templates (P, S, D) use job header fields and project templates (I, J) use project
	// header fields.
	source_element_lists.put("PH", ELEMENTS_JH);
	source_element_lists.put("SH", ELEMENTS_JH);
	source_element_lists.put("DH", ELEMENTS_JH);
	source_element_lists.put("IH", ELEMENTS_PH);
	source_element_lists.put("JH", ELEMENTS_PH);

	// Line records differ per template type; J's L lists member jobs, so it takes the job header
	// fields.
	source_element_lists.put("PL", ELEMENTS_POS);
	source_element_lists.put("SL", ELEMENTS_SPECS);
	source_element_lists.put("DL", ELEMENTS_SHIPS);	
	source_element_lists.put("IL", ELEMENTS_PII);	
	source_element_lists.put("JL", ELEMENTS_JH);	
	
	// K, S and D sources carry no selectable element, so their keys get the single blank row.
	source_element_lists.put("IK", ELEMENTS_NULL);	
	source_element_lists.put("JK", ELEMENTS_NULL);	
	
	source_element_lists.put("PS", ELEMENTS_NULL);	
	source_element_lists.put("SS", ELEMENTS_NULL);	
	source_element_lists.put("DS", ELEMENTS_NULL);	
	
	source_element_lists.put("PD", ELEMENTS_NULL);	
	source_element_lists.put("SD", ELEMENTS_NULL);	
	source_element_lists.put("DD", ELEMENTS_NULL);	
	
	source_element_lists.put("PI", ELEMENTS_ITEMS);	
	source_element_lists.put("SI", ELEMENTS_ITEMS);	
	source_element_lists.put("DI", ELEMENTS_ITEMS);	
	source_element_lists.put("JI", ELEMENTS_ITEMS);	
	
	source_element_lists.put("PB", ELEMENTS_BIDS);	
	source_element_lists.put("SB", ELEMENTS_BIDS);	
	source_element_lists.put("DB", ELEMENTS_BIDS);	
	source_element_lists.put("JB", ELEMENTS_BIDS);	
	
	// Keys end in the two-letter code JC, for example P + JC = PJC. They are stored after any
	// reassignment above, so they hold the resized array.
	source_element_lists.put("PJC", ELEMENTS_COSTS);	
	source_element_lists.put("SJC", ELEMENTS_COSTS);	
	source_element_lists.put("DJC", ELEMENTS_COSTS);	
	source_element_lists.put("JJC", ELEMENTS_COSTS);	

	UIManager.getColor("Table.selectionBackground");
	
(jBCancel).setVisible(true);
(jmiCancel).setVisible(true);
// Puts the Save As item at the top of the window menu.
jmWin.insert(jMISaveAs, 0);

// The model reads config on every call, which is why it is created only after config is assigned.
ctm = new ConfigTableModel();
jTConfig.setModel(ctm);

contentPane.setBackground(Color.WHITE);

// Also places a Save As button in the menu bar at index 3.
jmb.add(jBSaveAs, 3);
jBSaveAs.setVisible(true);

// After the font, the p3init arguments are width, height, x and y, matching the setSize and
// setLocation values resize uses for the same components; the labels stack every 25 pixels.
Global.p3init(jLTempName, contentPane, true, Global.D12P, 150, 20, 5, 5);
Global.p3init(jLTempType, contentPane, true, Global.D12P, 150, 20, 5, 30);
Global.p3init(jLPrefix, contentPane, true, Global.D12P, 150, 20, 5, 55);
Global.p3init(jLExtension, contentPane, true, Global.D12P, 150, 20, 5, 80);
Global.p3init(jLSepHeadRow, contentPane, true, Global.D12P, 150, 20, 5, 105);

Global.p3init(jLTempNameV, contentPane, true, Global.D12B, 150, 20, 160, 5);
Global.p3init(jLTempTypeV, contentPane, true, Global.D12B, 150, 20, 160, 30);
Global.p3init(jLPrefixV, contentPane, true, Global.D12B, 150, 20, 160, 55);
Global.p3init(jLExtensionV, contentPane, true, Global.D12B, 150, 20, 160, 80);
Global.p3init(jLSepHeadRowV, contentPane, true, Global.D12B, 150, 20, 160, 105);

// The four row buttons sit side by side under the table; resize keeps their x positions and moves
// them with the bottom edge.
Global.p3init(jBAddNew, contentPane, true, Global.D12B, 95, 25, 5, 530);
Global.p3init(jBMoveUp, contentPane, true, Global.D12B, 95, 25, 100, 530);
Global.p3init(jBMoveDn, contentPane, true, Global.D12B, 95, 25, 195, 530);
Global.p3init(jBRemove, contentPane, true, Global.D12B, 95, 25, 290, 530);

// Table pane on the left and editor on the right, both starting below the header labels.
Global.p3init(jSPConfig, contentPane, true, Global.D12B, 380, 400, 5, 130);
Global.p3init(ecce, contentPane, true, Global.D12B, 390, 400, 385, 130);

jSPConfig.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
jSPConfig.getViewport().add(jTConfig);

// Widths are applied by column index, so the array must match the model's column count. There are
// five columns normally, and seven when separateHeaderRow adds the two tag columns.
TableColumnModel tcm = jTConfig.getColumnModel();
int[] colWidths = ctm.columnWidths;
if (config.separateHeaderRow) {
	colWidths = ctm.columnWidthsML;
}
for (int i = 0; i < colWidths.length; i++) {
	tcm.getColumn(i).setPreferredWidth(colWidths[i]);
}

jTConfig.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
// Loads the chosen row into the editor once the selection settles. The setRowSelectionInterval
// calls in the action methods come through here as well.
jTConfig.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	public void valueChanged(ListSelectionEvent lse) {
		if (!lse.getValueIsAdjusting()) {
			loadCurrentRow();
		}
	}
});

super.setResizable(true);
// Re-lays out the controls whenever the user resizes the window.
super.addComponentListener(  new ComponentAdapter()
{
	public void componentResized( ComponentEvent i_e )
	{
		resize();
	}
});

jMISaveAs.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent ae) {
    	saveAsAction();
    }
});

jBSaveAs.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent ae) {
    	saveAsAction();
    }
});

jBAddNew.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent ae) {
    	actionAddNew();
    }
});

jBMoveUp.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent ae) {
    	actionMoveUp();
    }
});

jBMoveDn.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent ae) {
    	actionMoveDn();
    }
});

jBRemove.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent ae) {
		actionRemove();
	}
});

super.showWindow();
}

/**
 * Swaps the selected entry with the one above by removing and reinserting it. Row 0 or no
 * selection (-1) returns. Example: selected row 3 moves to index 2, and the selection follows it,
 * which reloads the editor with the same entry.
 */
private void actionMoveUp() {
	int sel = jTConfig.getSelectedRow();
	if (sel < 1) { //At the top of list
		return;
	}
	ExpColInfo target = config.ColumnConfigs.remove(sel);
	config.ColumnConfigs.add(sel - 1, target);
	jTConfig.setRowSelectionInterval(sel - 1, sel - 1);
}

/**
 * Example: with 5 entries, row 4 is the last row and 4 > 3 returns; row 3 moves to index 4 and the
 * selection follows.
 */
private void actionMoveDn() {
	int sel = jTConfig.getSelectedRow();
	if (sel < 0) { //Nothing Selected
		return;
	}
	if (sel > config.ColumnConfigs.size() - 2) { //Already at bottom of list
		return;
	}
	ExpColInfo target = config.ColumnConfigs.remove(sel);
	config.ColumnConfigs.add(sel + 1, target);
	jTConfig.setRowSelectionInterval(sel + 1, sel + 1);
}

/**
 * Removes the selected entry and reselects a neighbour.
 */
private void actionRemove() {
	int sel = jTConfig.getSelectedRow();
	if (sel < 0) { //Nothing Selected
		return;
	}
	if (sel > config.ColumnConfigs.size() - 1) { //Off end of list
		return;
	}
	ExpColInfo target = config.ColumnConfigs.remove(sel);
	// Detaches the editor before the table refresh, so its listeners stop writing to the removed
	// entry.
	ecce.setExpColInfo(null, -1);
	ctm.fireTableDataChanged();
	
	// Example: removing row 3 selects row 2. Removing row 0 keeps index 0, which is now the former
	// row 1. When the list becomes empty, the size check below skips the selection.
	if (sel > 0) { //Select the row above the removed one
		sel--;
	}
	if (sel < config.ColumnConfigs.size()) {
		jTConfig.setRowSelectionInterval(sel, sel);
	}
}

/**
 * Builds an empty entry and inserts it at the selected row, or appends it when nothing is
 * selected. Either way the new row ends up selected, which loads it into the editor.
 */
private void actionAddNew() {
	int sel = jTConfig.getSelectedRow();
	// One empty value per data column: four, or six when separateHeaderRow adds the header and
	// line tag columns.
	ArrayList<String> vals = new ArrayList<String>();
		vals.add("");
		vals.add("");
		vals.add("");
		vals.add("");
		if (config.separateHeaderRow) {
			vals.add("");
			vals.add("");
		}
	ExpColInfo target = new ExpColInfo(vals);
	
	if (sel == -1) { //Nothing selected, append to the end.
		int newSel = config.ColumnConfigs.size();
		config.ColumnConfigs.add(target);
		ctm.fireTableDataChanged();
		jTConfig.setRowSelectionInterval(newSel, newSel);
	} else {
		// Inserting at sel shifts the old row at sel down by one, and the new entry takes index
		// sel.
		config.ColumnConfigs.add(sel, target);
		ctm.fireTableDataChanged();
		jTConfig.setRowSelectionInterval(sel, sel);
	}
}

/**
 * Passes the selected entry and its index to the editor, or null and -1 with no selection, which
 * clears the editor.
 */
public void loadCurrentRow() {
	ExpColInfo target = null;
	int sel = jTConfig.getSelectedRow();
	if (sel > -1) {
		target = config.ColumnConfigs.get(sel);
	}
	ecce.setExpColInfo(target, sel);
}

@Override
public void loadData() {
	// Copies the template properties into the value labels and rebuilds the editor's source type
	// list for the current configType.
	jLTempNameV.setText(config.configName);
	jLTempTypeV.setText(config.configType);
	jLPrefixV.setText(config.configPrefix);
	jLExtensionV.setText(config.configExt);
	// The boolean shows as the text true or false.
	jLSepHeadRowV.setText(config.separateHeaderRow + "");
	ecce.setTemplateType();
}

@Override
public boolean validateInputs() {
	// The template named P3 is read-only; returning false refuses the save and points the user to
	// Save As.
	if (config.configName.equals("P3")) {
		JOptionPane.showMessageDialog(parent, "The P3 Templates are set to Read Only.\n" +
				"Please use the \"Save As\" menu item to\n" +
				"rename and save this Export Template");
		return false;
	}
	return true;
}

@Override
public void saveData() {
	// Writes the whole template, including every column edit already made through the table and
	// editor.
	config.saveCSVFile();
}

/**
 * Renames the template, saves it and refreshes the labels. Cancel (null) or an empty name returns
 * with the config unchanged. This path does not call validateInputs, so it also works from the P3
 * template.
 */
public void saveAsAction() {
	String result = JOptionPane.showInputDialog(parent, "Please enter a new name for the template.", "Save As Dialog", JOptionPane.QUESTION_MESSAGE);
	if ((result == null) || (result.isEmpty())) {
		return;
	}
	config.configName = result;
	config.saveCSVFile();
	loadData();
}

/**
 * Clamps the window to minw by minh, then resizes the table pane and editor and pins the buttons
 * to the bottom. Example: a content height of 600 gives a table pane 435 tall and buttons at y
 * 565.
 */
private void resize() {
	width = getWidth();
	height = getHeight();	
	if( width < minw ) { width = minw; } 
	if( height < minh ) { height = minh; }
	setSize(width, height);
	
	Dimension d = getContentPane().getSize();
	jSPConfig.setSize(380, d.height - 165);
	jBAddNew.setLocation(5, d.height - 35);	
	jBMoveUp.setLocation(100, d.height - 35);	
	jBMoveDn.setLocation(195, d.height - 35);
	jBRemove.setLocation(290, d.height - 35);
	// The editor fills the width right of the table; its own resize listener lays out its
	// contents.
	ecce.setSize(d.width - 390, d.height - 140);
}

/**
 * Presents config.ColumnConfigs as table rows and holds no data of its own, so callers fire a
 * table event after changing the list.
 */
class ConfigTableModel extends AbstractTableModel {
	/**
	 * The unnamed last column shows the selection marker.
	 */
	String[] columnNames = {"Column Label", "Source Type", "Source Element", "Format", ""};
	int[] columnWidths = {150, 40, 90, 90, 15};
	
	String[] columnNamesML = {"Column Label", "Source Type", "Source Element", "Format", "Header Source Tag", "Line Source Tag", ""};
	int[] columnWidthsML = {150, 40, 90, 90, 90, 90, 15};
	
	@Override
	public int getColumnCount() {
		// Seven columns when header and line tags are shown separately, otherwise five.
		if (config.separateHeaderRow) {
			return columnNamesML.length;
		} else {
			return columnNames.length;
		}
	}
	
	public int getRowCount() {
		if ((config != null) && (config.ColumnConfigs != null)) {
			return config.ColumnConfigs.size();
		}
		return 0;
	}
	
	/**
	 * Column 2 shows lineValTag, the chosen element code. The marker depends on the table's
	 * current selection, so it shows on whichever row is selected when the cell is painted.
	 */
	public Object getValueAt(int row, int col) {
		if ((config != null) && (config.ColumnConfigs != null)) {
			ExpColInfo ec = config.ColumnConfigs.get(row);
			if (col == 0) {
				return ec.outputName;
			}
			if (col == 1) {
				return ec.dataSource;
			}
			if (col == 2) {
				return ec.lineValTag;
			}
			if (col == 3) {
				return ec.outFormat;
			}
			// In that case columns 4 and 5 show headValTag and docValTag, and the marker moves to
			// column 6; otherwise it sits in column 4.
			if (config.separateHeaderRow) {
				if (col == 4) {
					return ec.headValTag;
				}
				if (col == 5) {
					return ec.docValTag;
				}
				if ((col == 6)
						&& (row == jTConfig.getSelectedRow())) {
					return ARROW;
				}
			} else if ((col == 4)
					&& (row == jTConfig.getSelectedRow())) {
				return ARROW;
			}
			return "";
		}
		return "";
	}
	
	/**
	 * Header names follow the same flag as getColumnCount, so the two arrays stay aligned with the
	 * column count.
	 */
	public String getColumnName(int col) {
		if (config != null && config.separateHeaderRow) {
			return columnNamesML[col];
		}
		return columnNames[col];
	}
}

/**
 * Edits one ExpColInfo at a time through a name field, a formula field, a source type combo and an
 * element table. Each control's listener writes straight into currentECI and fires a row update on
 * ctm. Only setExpColInfo changes currentECI and selRow.
 */
class Export_Column_Config_Editor extends JPanel {
	JLabel jLName = new JLabel("Export Column Label",JLabel.RIGHT);
	JLabel jLParams = new JLabel("Formatting Formula",JLabel.RIGHT);
	JLabel jLType = new JLabel("Data Source Type",JLabel.RIGHT);
	JLabel jLFieldSel = new JLabel("Data Source Element",JLabel.RIGHT);
	
	JTextField jTFName = new JTextField();
	JTable jTSTFieldSel = new JTable();
	JButton jBInsertFormat = new JButton("Insert");
	JButton jBDocs = new JButton("Docs");
	JTextField jTFParams = new JTextField();
	JComboBox jCBType = new JComboBox();
	
	JScrollPane jSPFieldSel = new JScrollPane();
	
	/**
	 * Element table model; rebuildDataElementsList swaps its dataSource.
	 */
	FieldListTableModel fltm = new FieldListTableModel();
	
	/**
	 * Null when no row is selected; every change handler then returns early.
	 */
	ExpColInfo currentECI = null;
	int selRow = -1;
	/**
	 * Rebuilt by setTemplateType; setDataSourceSelection searches it by code.
	 */
	ArrayList<JCB_Item> typeOptions;
	/**
	 * Source type whose element list fltm currently shows; lets typeChanged and
	 * setDataSourceSelection skip the rebuild when the type has not changed.
	 */
	String currentSourceType = "";
	
	public Export_Column_Config_Editor() {
		super.setLayout(null);
		super.setBorder(Global.border);
		initialize();
	}
	
	private void initialize() {
		Global.p3init(jLName, this, true, Global.D11P, 100, 20, 5, 5);
		Global.p3init(jLParams, this, true, Global.D11P, 100, 20, 5, 30);
		Global.p3init(jLType, this, true, Global.D11P, 100, 20, 5, 80);
		Global.p3init(jLFieldSel, this, true, Global.D11P, 100, 20, 5, 105);
		
		Global.p3init(jTFName, this, true, Global.D11B, 150, 20, 110, 5);
		Global.p3init(jTFParams, this, true, Global.D11B, 130, 20, 110, 30);
		Global.p3init(jBInsertFormat, this, true, Global.D11B, 70, 20, 245, 30);
		Global.p3init(jBDocs, this, true, Global.D11B, 70, 20, 320, 30);
		Global.p3init(jCBType, this, true, Global.D11B, 285, 20, 110, 80);
		Global.p3init(jSPFieldSel, this, true, Global.D11B, 280, 160, 110, 105);
	
		jSPFieldSel.getViewport().add(jTSTFieldSel);
		jSPFieldSel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jTSTFieldSel.setModel(fltm);
		// Narrow code column, wider description column.
		jTSTFieldSel.getColumnModel().getColumn(0).setPreferredWidth(90);
		jTSTFieldSel.getColumnModel().getColumn(1).setPreferredWidth(190);
		
		super.addComponentListener(  new ComponentAdapter() {
			public void componentResized( ComponentEvent i_e ) {
				resize();
			}
		});
		
		// Offers FORMAT_INFO in a chooser; cancelling returns null and leaves the formula as it
		// was.
		jBInsertFormat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object obj = JOptionPane.showInputDialog(parent, 
						"Select a data formatting function to insert", 
						"Data Formatting Selector", JOptionPane.QUESTION_MESSAGE, null, FORMAT_INFO, FORMAT_INFO[0]);
				if (obj == null) {
					return;
				}
				// Appends with a "; " separator. Example: "Date(usadate); " plus Left(10) becomes
				// "Date(usadate); Left(10); ", and the text change fires formatChanged.
				jTFParams.setText(jTFParams.getText() + obj.toString() + "; ");
			}
		});
		
		jBDocs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any failure to open the help page is caught and dropped.
				try {
					BrowserLauncher.openURL(Global.helpURL + "ExportFormatDocs");
				} catch (Exception e1) {
				}
			}
		});
		
		jTSTFieldSel.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				elementChanged();
			}
		});
		
		// Fires on a user choice and also on the setSelectedItem calls made by
		// setDataSourceSelection.
		jCBType.addActionListener(new ActionListener() {
    	    public void actionPerformed(ActionEvent ae) {
    	    	typeChanged();
    	    }
    	});  
		
		// Every insert or removal in the name field writes through to the entry.
		jTFName.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent de) {
				nameChanged();
			}
			
			@Override
			public void insertUpdate(DocumentEvent de) {
				nameChanged();
			}
			
			@Override
			public void removeUpdate(DocumentEvent de) {
				nameChanged();
			}
		});
		
		jTFParams.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent de) {
				formatChanged();
			}
			
			@Override
			public void insertUpdate(DocumentEvent de) {
				formatChanged();
			}
			
			@Override
			public void removeUpdate(DocumentEvent de) {
				formatChanged();
			}
		});
		
		
		// config is still null here, so the combo holds only the blank type and the element list
		// stays ELEMENTS_NULL; setDataSourceSelection("") just selects that blank option.
		setTemplateType();
		setDataSourceSelection("");
	}
	
	/**
	 * Stores the code from column 0 of the picked element row as the entry's lineValTag. frow is
	 * -1 when the element list is rebuilt or emptied, which leaves the tag as it was.
	 */
	public void elementChanged() {
		if (currentECI == null) {
			return;
		}
		int frow = jTSTFieldSel.getSelectedRow();
		if (frow < 0) {
			return;
		}
		currentECI.lineValTag = jTSTFieldSel.getValueAt(frow, 0).toString();
		ctm.fireTableRowsUpdated(selRow, selRow);
	}
	
	/**
	 * Reads the code from the chosen JCB_Item and rebuilds the element list if the type changed.
	 * It then stores the code as the entry's dataSource. A null selection counts as the blank
	 * type.
	 */
	public void typeChanged() {
		Object obj = jCBType.getSelectedItem();
		String sourceType = "";
		if (obj != null) {
			sourceType = ((JCB_Item) obj).getValue();
		}
		if (!sourceType.equals(currentSourceType)) {
			rebuildDataElementsList(sourceType);
			currentSourceType = sourceType;
		}
		if(currentECI == null) {
			return;
		}
		currentECI.dataSource = sourceType;
		ctm.fireTableRowsUpdated(selRow, selRow);
	}
	
	/**
	 * Stores the formula text exactly as typed; it is not parsed here.
	 */
	public void formatChanged(){
		if (currentECI == null) {
			return;
		}
		if (selRow < 0) {
			return;
		}
		currentECI.outFormat = jTFParams.getText();
		ctm.fireTableRowsUpdated(selRow, selRow);
	}
	
	public void nameChanged(){
		if (currentECI == null) {
			return;
		}
		if (selRow < 0) {
			return;
		}
		currentECI.outputName = jTFName.getText();
		ctm.fireTableRowsUpdated(selRow, selRow);
	}
	
	
	/**
	 * Assigns currentECI and selRow before touching the controls, because setText and the combo
	 * selection fire the write-back handlers. Set in this order, those handlers write the new
	 * entry's own values back into it, not into the previous row. With null, the handlers return
	 * early, so clearing the fields leaves the old entry unchanged.
	 */
	private void setExpColInfo(ExpColInfo eci, int selRow) {
		currentECI = eci;
		this.selRow = selRow;
		
		if (eci == null) {
			setBackground(Global.colorGeneralPanelBG); //nothing selected
			jTFName.setText("");
			jTFParams.setText("");
			setDataSourceSelection("");
			setDataElementSelection(null);
		} else {
			// The selection colour marks the panel as bound to a row.
			Color color = UIManager.getColor("Table.selectionBackground");
			setBackground(color); //something selected
			jTFName.setText(eci.outputName);
			jTFParams.setText(eci.outFormat);
			// Source type comes first, because the element list must be rebuilt for this type
			// before the row's code can be found in it.
			setDataSourceSelection(eci.dataSource);
			setDataElementSelection(eci.lineValTag);
		}
	}
	
	private void saveChanges(){
	}

	/**
	 * Selects the first element row whose code equals elementCode. A null or empty code, or one
	 * missing from the list, leaves the table selection as it is.
	 */
	private void setDataElementSelection(String elementCode) {
		if ((elementCode == null) || (elementCode.isEmpty())) {
			return;
		}
		for(int i = 0; i < fltm.dataSource.length; i++) {
			if (fltm.dataSource[i][0].equals(elementCode)) {
				jTSTFieldSel.setRowSelectionInterval(i, i);
				return;
			}
		}
		
	}

	/**
	 * Finds the combo option with this code; when none matches, selection stays null. The list is
	 * rebuilt and currentSourceType updated before setSelectedItem, so the typeChanged call it
	 * triggers sees the same type and does not rebuild again.
	 */
	private void setDataSourceSelection(String newSourceType) {
		if (newSourceType == null) {
			return;
		}
		JCB_Item selection = null;
		for(JCB_Item next: typeOptions) {
			if (next.getValue().equals(newSourceType)) {
				selection = next;
				break;
			}
		}
		if (!newSourceType.equals(currentSourceType)) {
			rebuildDataElementsList(newSourceType);
			currentSourceType = newSourceType;
		}
		jCBType.setSelectedItem(selection);
	}
	
	/**
	 * Looks up configType plus sourceType, for example "D" + "L" gives ELEMENTS_SHIPS. With no
	 * config, or a key with no entry, the list is ELEMENTS_NULL.
	 */
	private void rebuildDataElementsList(String sourceType) {
		String[][] list = ELEMENTS_NULL;
		if (config != null) {
			list = source_element_lists.get(config.configType + sourceType);
		} 
		if (list == null) {
			list = ELEMENTS_NULL;
		}
		fltm.dataSource = list;
		
		// A structure change makes the table reread its columns and rows, and clears any selection
		// in it.
		fltm.fireTableStructureChanged();
	}
	
	/**
	 * Rebuilds typeOptions from the list for configType, one JCB_Item per row, shown as code -
	 * description. With config null, only the blank row is used.
	 */
	public void setTemplateType() {
		//Builds the Data Source Type List
		typeOptions = new ArrayList<JCB_Item>();
		String[][] list = ELEMENTS_NULL;
		if (config != null) {
			list = source_type_lists.get(config.configType);
		}
		for(String[] next: list) {
			typeOptions.add(new JCB_Item(next));
		}
		// A new model replaces the previous options entirely.
		jCBType.setModel(new DefaultComboBoxModel(typeOptions.toArray()));
	}
	
	/**
	 * Stretches the fields and table with the panel and keeps the two buttons at the right edge.
	 * Example: width 390 gives a formula field 125 wide, a combo 275 wide, and Docs at x 315.
	 */
	private void resize() {
		Dimension d = getSize();
		jTFParams.setSize(d.width - 265, 20);
		jCBType.setSize(d.width - 115, 20);
		jSPFieldSel.setSize(d.width - 115, d.height - 110);
		jBDocs.setLocation(d.width - 75, 30);
		jBInsertFormat.setLocation(d.width - 150, 30);
		
	}

}

/**
 * Wraps a {code, description} row for the combo; getValue gives the code that is stored as
 * dataSource.
 */
class JCB_Item{
	String[] info;
	
	public JCB_Item(String[] info) {
		this.info = info;
	}
	
	/**
	 * Example: {"H", "Job Header Element"} shows as "H - Job Header Element"; the blank row {"",
	 * ""} shows as empty text, because the separator is added only after a non-empty code.
	 */
	@Override
	public String toString() {
		String retval = "";
		if (info.length > 0) {
			retval += info[0];
		}
		if (info.length > 1) {
			if (!retval.isEmpty()) {
				retval += " - ";
			}
			retval += info[1];
		}
		return retval;
	}
	
	public String getValue() {
		if (info.length > 0) {
			return info[0];
		}
		return "";
	}
}

/**
 * Read-only view of one element array. dataSource holds the static array itself, not a copy.
 */
public class FieldListTableModel extends AbstractTableModel {
	String [] colNames = {"ID Code", "Description"};
	String [][] dataSource = ELEMENTS_NULL;
	@Override
	public int getColumnCount() {
		return colNames.length;
	}

	@Override
	public int getRowCount() {
		return dataSource.length;
	}
	
	public String getColumnName(int col) { 
		return colNames[col];  
	}
	
	public Class getColumnClass(int c) {
	      return String.class;
	}
	
	public boolean isCellEditable(int row, int col) { 
		return false;  
	} 
	
	@Override
	public Object getValueAt(int row, int col) {
		// row and col index the array directly; each element row holds two strings, one per
		// column.
		return dataSource[row][col];
	}
	
}
}
