/*
 * Keeps the table of job records: it declares 82 columns, joins the item, winning bid, customer,
 * rate card and cost tables, and formats, sorts, colours and filters job values for display.
 * scanInJob turns a job record into a row, rebuilds that job's bid rows and cost row in their own
 * tables, and marks bids that are no longer in the job with "DELETE". The single-job path posts
 * each changed row straight away. Batch rescans run in order: setUpProcess lists the PRJ files
 * changed between two times and resets three update buffers, processRow rescans each file and
 * appends its job, cost and bid rows, and sendUpdates posts the buffers and empties them. One
 * eagerly built instance is shared through get_Pointer.
 */
package com.valnolia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

public class Data_TableJobs extends Data_Table {

    /**
     * Pointer to the shared bids table, taken again from Data_TableBids.get_Pointer by scanInJob,
     * removeBidsForJob, getBidsForJob and setUpProcess; tasksCompleteAction and processRow read it
     * without setting it.
     */
    Data_TableBids bidsTable;
    /**
     * Pointer to the shared costs table, set only by the full scanInJob and by setUpProcess, so
     * tasksCompleteAction and processRow need one of those to have run first.
     */
    Data_TableCosts costsTable;
    /**
     * Batch buffers of TDT rows for jobs, costs and bids. They are null until setUpProcess creates
     * them, processRow appends to them, and sendUpdates posts and replaces them.
     */
    StringBuilder jobUpdates;
    StringBuilder costUpdates;
    StringBuilder bidUpdates;

    public static final String TABLE_NAME = "DT03_Jobs";
    /**
     * Column positions within a row. Each constant equals the position passed as the third
     * argument to initializeDataColumn, running from 0 to 81 to match fieldCount of 82.
     */
    public static final int JOBFILENAME = 0;
    public static final int JOBLASTMOD = 1;
    public static final int JOBNUMBER = 2;
    public static final int JOBNAME = 3;
    public static final int JOBCUSTCOMPANY = 4;
    public static final int JOBCUSTINX = 5;
    public static final int JOBPROJECT = 6;
    public static final int JOBPROJECTFILE = 7;
    public static final int JOBITEMINX = 8;
    public static final int JOBOWNER = 9;
    public static final int SALESREP = 10;
    public static final int JOBCATEGORY1 = 11;
    public static final int JOBCATEGORY2 = 12;
    public static final int JOBSPECIAL1 = 13;
    public static final int JOBSPECIAL2 = 14;
    public static final int JOBSPECIAL3 = 15;
    public static final int JOBSPECIAL4 = 16;
    public static final int JOBSTATUS = 17;
    public static final int JOBACTIVE = 18;
    public static final int CURRSYMBOL = 19;
    public static final int METRIC = 20;
    public static final int SPECTYPE = 21;
    public static final int SPECCOMPS = 22;
    public static final int BIDSDUE = 23;
    public static final int BIDSDUEX = 24;
    public static final int ARTDUE = 25;
    public static final int ARTDUEX = 26;
    public static final int PROOFDUE = 27;
    public static final int PROOFDUEX = 28;
    public static final int DELDUE = 29;
    public static final int DELDUEX = 30;
    public static final int ARTPLAN = 31;
    public static final int PROOFPLAN = 32;
    public static final int DELPLAN = 33;
    public static final int ORDERDATE = 34;
    public static final int COMPDATE = 35;
    public static final int CREATEDDATE = 36;
    public static final int NUMBIDDERS = 37;
    public static final int NUMBIDS = 38;
    public static final int NEWBIDS = 39;
    public static final int WINBIDINX = 40;
    public static final int RATECARDID = 41;
    public static final int RFQAVEBID1 = 42;
    public static final int RFQAVEBID2 = 43;
    public static final int RFQAVEBID3 = 44;
    public static final int RFQAVEBID4 = 45;
    public static final int RFQQTY1 = 46;
    public static final int RFQQTY2 = 47;
    public static final int RFQQTY3 = 48;
    public static final int RFQQTY4 = 49;
    public static final int ORDERQTY = 50;
    public static final int ORDERAMT = 51;
    public static final int ORDERPO = 52;
    public static final int ORDAUTH = 53;
    public static final int ORDAUTHDATE = 54;
    public static final int ORDERSENTDT = 55;
    public static final int EXTACCTSYNC = 56;
    public static final int ACTUALAMT = 57;
    public static final int QUALITYRATE = 58;
    public static final int QCOMMENT = 59;
    public static final int SAVINGSQTY = 60;
    public static final int SAVEBASE1 = 61;
    public static final int SAVEBASE2 = 62;
    public static final int SAVESTART = 63;
    public static final int SAVEPRICE = 64;
    public static final int SAVEAMT = 65;
    public static final int SAVEBASIS = 66;
    public static final int SCOMMENT = 67;
    /**
     * Positions 68 to 81 are at or past writeFieldCount (68), so getJobRow never fills them from
     * the job. getValueString works out the on-time, bid stats and custom values from other
     * columns instead.
     */
    public static final int ARTONTIME = 68;
    public static final int PRFONTIME = 69;
    public static final int DELONTIME = 70;
    public static final int BIDSTAT = 71;
    public static final int JOBCUSTOM01 = 72;
    public static final int JOBCUSTOM02 = 73;
    public static final int JOBCUSTOM03 = 74;
    public static final int JOBCUSTOM04 = 75;
    public static final int JOBCUSTOM05 = 76;
    public static final int JOBCUSTOM06 = 77;
    public static final int JOBCUSTOM07 = 78;
    public static final int JOBCUSTOM08 = 79;
    public static final int JOBCUSTOM09 = 80;
    public static final int JOBCUSTOM10 = 81;

    @Override
    public String getDateFloor() {
        return USER.getDateFloor();
    }

    /**
     * Built eagerly when the class loads, so USER.networkdata and Data_TableItems, which the
     * constructor reads, must be ready by then. The private constructor keeps this the only
     * instance.
     */
    private static final Data_TableJobs JOBS_TABLE = new Data_TableJobs();

    protected static Data_TableJobs get_Pointer() {
        return JOBS_TABLE;
    }

    private Data_TableJobs() {
        super();

        fileString = TABLE_NAME;
        tableLabel = "Job Order Records";
        fieldCount = 82; // # of data columns (including join index column)
        // With 82 columns this is 68, so positions 0 to 67 are saved and filled by getJobRow, and
        // positions 68 to 81 are left out.
        writeFieldCount = fieldCount - 14; //Number of columns to save in TDT file
        // Labels come from the network's custom label slots in the order used below: entries 0 to
        // 5 label the two category columns and the four special columns, 6 the order PO column, 7
        // the sales rep and 8 the item index.
        String[] entLabels = {
            USER.networkdata.getCustomLabelValue(5),
            USER.networkdata.getCustomLabelValue(6),
            USER.networkdata.getCustomLabelValue(7),
            USER.networkdata.getCustomLabelValue(8),
            USER.networkdata.getCustomLabelValue(9),
            USER.networkdata.getCustomLabelValue(10),
            USER.networkdata.getCustomLabelValue(4),
            USER.networkdata.getCustomLabelValue(1),
            Data_TableItems.get_Pointer().getGeneralItemName() + ": Index"};

        // One data type for each of the four special columns, each read from special field slot 5.
        int[] entDataTypes = new int[]{
            USER.networkdata.getSpecialFieldTableDataType(5),
            USER.networkdata.getSpecialFieldTableDataType(5),
            USER.networkdata.getSpecialFieldTableDataType(5),
            USER.networkdata.getSpecialFieldTableDataType(5)
        };

        // After the label come a type code and four flags. getHTMLCellStyle parses types 4 and 8
        // as dates, and getEnumSortValue handles only type 3.
        initializeDataColumn(JOBFILENAME, -1, 0, "filename", "Job File Name", 0, false, false, false,false);//0
        initializeDataColumn(JOBLASTMOD, -1, 1, "ldoc", "Last Modified Date", 0, false, false, false,false);//1
        initializeDataColumn(JOBNUMBER, -1, 2, "PRJREF", "Job Number", 0, true,true,false,true);//2
        initializeDataColumn(JOBNAME, -1, 3, "PRJDESC", "Job Name", 0, true,true,false,true);//3
        initializeDataColumn(JOBCUSTCOMPANY, -1, 4, "JOBDEPT", "Customer: Company", 0, true,true,false,true);//4
        initializeDataColumn(JOBCUSTINX, -1, 5, "JOBDEPTNUM", "Customer: Index", 0, false,false,false,false);//5
        initializeDataColumn(JOBPROJECT, -1, 6, "JOBCAT", "Project: Name", 0, true,true,false,true);//6
        initializeDataColumn(JOBPROJECTFILE, -1, 7, "PROJECTFILE", "Project: File Name", 0, false,false,false,false);//7
        initializeDataColumn(JOBITEMINX, -1, 8, "JOBITEMINX", entLabels[8], 0, false,false,false,false);//8
        initializeDataColumn(JOBOWNER, -1, 9, "CREATOR", "Owner", 0, true,true,false,true);//9
        initializeDataColumn(SALESREP, -1, 10, "SALESREP", entLabels[7], 0, true,true,false,true);//10
        initializeDataColumn(JOBCATEGORY1, -1, 11, "Reprint", entLabels[0], 0, true,true,false,true);//11
        initializeDataColumn(JOBCATEGORY2, -1, 12, "InventoryType", entLabels[1], 0, true,true,false,true);//12
        initializeDataColumn(JOBSPECIAL1, -1, 13, "EXTPORQ1", entLabels[2], entDataTypes[0], true,true,false,true);//13
        initializeDataColumn(JOBSPECIAL2, -1, 14, "EXTPORQ2", entLabels[3], entDataTypes[1], true,true,false,true);//14
        initializeDataColumn(JOBSPECIAL3, -1, 15, "EXTPO1", entLabels[4], entDataTypes[2], true,true,false,true);//15
        initializeDataColumn(JOBSPECIAL4, -1, 16, "EXTPO2", entLabels[5], entDataTypes[3], true,true,false,true);//16
        initializeDataColumn(JOBSTATUS, -1, 17, "JOBSTATUS", "Job Status", 9, true,true,false,true);//17
        initializeDataColumn(JOBACTIVE, -1, 18, "JOBACT", "Active", 3, true,true, false,true);//18
        initializeDataColumn(CURRSYMBOL, -1, 19, "CURSYMBOL", "Curency Symbol", 0, false,false, false,true);//19
        initializeDataColumn(METRIC, -1, 20, "METRIC", "Measurement System", 3, true,true,false,true);//20
        initializeDataColumn(SPECTYPE, -1, 21, "QSPEC", "Specification Type", 3, true,true,false,true);//21
        initializeDataColumn(SPECCOMPS, -1, 22, "SPECCOMPS", "Spec Component Count", 0, false,false,false,true);//22
        initializeDataColumn(BIDSDUE, -1, 23, "NEEDQDATE", "Bids Due Date", 8, true,true,true,false);//23
        initializeDataColumn(BIDSDUEX, -1, 24, "XNEEDQDATE", "Bids Open/Closed", 3, false,false,false,true);//24
        initializeDataColumn(ARTDUE, -1, 25, "TOPRNDATE", "Art Due Date", 4, true,true,true,false);//25
        initializeDataColumn(ARTDUEX, -1, 26, "XTOPRNDATE", "Art Ant/Final", 3, false,false,false,true);//26
        initializeDataColumn(PROOFDUE, -1, 27, "PROOFDATE", "Proofs Due", 4, true,true,true,false);//27
        initializeDataColumn(PROOFDUEX, -1, 28, "XPROOFDATE", "Proofs Ant/Final", 3, false,false,false,true);//28
        initializeDataColumn(DELDUE, -1, 29, "DUEDATE", "Delivery Date", 4, true,true,true,false);//29
        initializeDataColumn(DELDUEX, -1, 30, "XDUEDATE", "Delivery Ant/Final", 3, false,false,false,true);//30
        initializeDataColumn(ARTPLAN, -1, 31, "RTOPRNDATE", "Planned Art Due", 4, false,false,true,false);//31
        initializeDataColumn(PROOFPLAN, -1, 32, "RPROOFDATE", "Planned Proof Due", 4, false,false,true,false);//32
        initializeDataColumn(DELPLAN, -1, 33, "RDUEDATE", "Planned Delivery", 4, false,false,true,false);//33
        initializeDataColumn(ORDERDATE, -1, 34, "OrderDate", "Order Date", 4, true,true,true,false);//34
        initializeDataColumn(COMPDATE, -1, 35, "COMPDATE", "Completion Date", 4, true,true,true,false);//35
        initializeDataColumn(CREATEDDATE, -1, 36, "CREATEDDATE", "Created Date", 8, true,true,true,false);//36
        initializeDataColumn(NUMBIDDERS, -1, 37, "NUMBIDDERS", "Number Bidders", 2, true,true, false,true);//37
        initializeDataColumn(NUMBIDS, -1, 38, "NUMBIDS", "Number Bids Received", 2, true,true, false,true);//38
        initializeDataColumn(NEWBIDS, -1, 39, "NEWBIDS", "New Bid(s) Received", 0, true, false, false,false);//39
        initializeDataColumn(WINBIDINX, -1, 40, "WINBIDINX", "Winning Bid Index", 0, false,false,false,false);//40
        initializeDataColumn(RATECARDID, -1, 41, "RATECARDID", "RateCard File ID", 0, true,true, false,true);//41
        initializeDataColumn(RFQAVEBID1, -1, 42, "AVEBID1", "Average Bid1", 1, false,false,false,true);//42
        initializeDataColumn(RFQAVEBID2, -1, 43, "AVEBID2", "Average Bid2", 1, false,false,false,true);//43
        initializeDataColumn(RFQAVEBID3, -1, 44, "AVEBID3", "Average Bid3", 1, false,false,false,true);//44
        initializeDataColumn(RFQAVEBID4, -1, 45, "AVEBID4", "Average Bid4", 1, false,false,false,true);//45
        initializeDataColumn(RFQQTY1, -1, 46, "QUANT1", "RFQ Quantity1", 2, false,false,false,true);//46
        initializeDataColumn(RFQQTY2, -1, 47, "QUANT2", "RFQ Quantity2", 2, false,false,false,true);//47
        initializeDataColumn(RFQQTY3, -1, 48, "QUANT3", "RFQ Quantity3", 2, false,false,false,true);//48
        initializeDataColumn(RFQQTY4, -1, 49, "QUANT4", "RFQ Quantity4", 2, false, false,false,true);//49
        initializeDataColumn(ORDERQTY, -1, 50, "ORDQUANT", "Order Quantity", 2, true,false,false,true);//50
        initializeDataColumn(ORDERAMT, -1, 51, "ORDPRICE", "Order Price", 1, true,false,false,true);//51
        initializeDataColumn(ORDERPO, -1, 52, "ORDNUM", entLabels[6], 0, true,true,false,true);//52
        initializeDataColumn(ORDAUTH, -1, 53, "OrderAuthorizer", "Order Authorizer", 0, true,true,false,true);//53
        initializeDataColumn(ORDAUTHDATE, -1, 54, "ORDAUTHDATE", "Order Authorization Date", 4, true,true,true,false);//54
        initializeDataColumn(ORDERSENTDT, -1, 55, "ORDERSENTDT", "Order Sent Date/Time", 8, true,true,true,false);//55
        initializeDataColumn(EXTACCTSYNC, -1, 56, "EXTACCTSYNC", "External Accounting Sync", 3, false,false,false,true);//56
        initializeDataColumn(ACTUALAMT, -1, 57, "FINALPRICE", "Savings Final Amt Manual", 1, true,false,false,true);//57
        initializeDataColumn(QUALITYRATE, -1, 58, "SUPRATE", "Quality Rating", 3, true,true,false,true);//58
        initializeDataColumn(QCOMMENT, -1, 59, "SUPNOTE", "Quality Comment", 0, false,false,false,true);//59
        initializeDataColumn(SAVINGSQTY, -1, 60, "savingsQty", "Savings Quantity", 2, true,false,false,true);//60
        initializeDataColumn(SAVEBASE1, -1, 61, "SAVEBASE1", "Benchmark Description", 0, false,false,false,true);//61
        initializeDataColumn(SAVEBASE2, -1, 62, "SAVEBASE2", "Final Amount Description", 0, false,false,false,true);//62
        initializeDataColumn(SAVESTART, -1, 63, "PBUDGET", "Savings Benchmark", 1, true,false,false,true);//63
        initializeDataColumn(SAVEPRICE, -1, 64, "savingsPri", "Savings Final Amount", 1, true,false,false,true);//64
        initializeDataColumn(SAVEAMT, -1, 65, "savingsAmt", "Amount Saved", 1, true,false,false,true);//65
        initializeDataColumn(SAVEBASIS, -1, 66, "SAVETYPE", "Savings Category", 0, true,true,false,true);//66
        initializeDataColumn(SCOMMENT, -1, 67, "SAVENOTE", "Savings Comments", 0, false,false,false,true);//67
        initializeDataColumn(ARTONTIME, -1, 68, "ARTONTIME", "Art On Time", 5, true,true,false,true);//68
        initializeDataColumn(PRFONTIME, -1, 69, "PRFONTIME", "Proof On Time", 5, true,true,false,true);//69
        initializeDataColumn(DELONTIME, -1, 70, "DELONTIME", "Delivery On Time", 5, true,true,false,true);//70
        initializeDataColumn(BIDSTAT, -1, 71, "BIDSTAT", "RFQ Stats", 0, true, false,false,true);//71

        initializeDataColumn(JOBCUSTOM01, -1, 72, "JOBCUSTOM01", "Not in use", 11, false, false, false, false);//72
        initializeDataColumn(JOBCUSTOM02, -1, 73, "JOBCUSTOM02", "Not in use", 11, false, false, false, false);//73
        initializeDataColumn(JOBCUSTOM03, -1, 74, "JOBCUSTOM03", "Not in use", 11, false, false, false, false);//74
        initializeDataColumn(JOBCUSTOM04, -1, 75, "JOBCUSTOM04", "Not in use", 11, false, false, false, false);//75
        initializeDataColumn(JOBCUSTOM05, -1, 76, "JOBCUSTOM05", "Not in use", 11, false, false, false, false);//76
        initializeDataColumn(JOBCUSTOM06, -1, 77, "JOBCUSTOM06", "Not in use", 11, false, false, false, false);//77
        initializeDataColumn(JOBCUSTOM07, -1, 78, "JOBCUSTOM07", "Not in use", 11, false, false, false, false);//78
        initializeDataColumn(JOBCUSTOM08, -1, 79, "JOBCUSTOM08", "Not in use", 11, false, false, false, false);//79
        initializeDataColumn(JOBCUSTOM09, -1, 80, "JOBCUSTOM09", "Not in use", 11, false, false, false, false);//80
        initializeDataColumn(JOBCUSTOM10, -1, 81, "JOBCUSTOM10", "Not in use", 11, false, false, false, false);//81

        // Called once all columns are declared, passing the table's file name.
        initialize(TABLE_NAME);
        
    }

    @Override
    public void joinDataTables() {
        // These arrays run in parallel: entry n names a joined table, the column of this table
        // holding its key, and the prefix for its labels. getPrimarySearchColumns and
        // getColumnInfo reach customer columns through joinStartIndex[2], so the customer table
        // must stay at position 2.
        joinStartIndex = new int[5];
        joinedTables = new Data_Table[5];
        joinedTables[0] = Data_TableItems.get_Pointer();
        joinedTables[1] = Data_TableBids.get_Pointer();
        joinedTables[2] = Data_TableCustomers.get_Pointer();
        joinedTables[3] = Data_TableRateCards.get_Pointer();
        joinedTables[4] = Data_TableCosts.get_Pointer();

        joinKeyColumns = new int[5];
        joinKeyColumns[0] = JOBITEMINX;
        joinKeyColumns[1] = WINBIDINX;
        joinKeyColumns[2] = JOBCUSTINX;
        joinKeyColumns[3] = RATECARDID;
        // The cost table is keyed by the job file name itself, which is also how processRow looks
        // up a job's cost row.
        joinKeyColumns[4] = JOBFILENAME;
        
        joinLabelPrefix = new String[5];
        joinLabelPrefix[0] = Data_TableItems.get_Pointer().getGeneralItemName() + ": ";
        joinLabelPrefix[1] = "Winning Bid: ";
        joinLabelPrefix[2] = "Customer: ";
        joinLabelPrefix[3] = "RateCard: ";
        joinLabelPrefix[4] = "JobCost: ";
        // Called last so the base class works with the arrays filled in above.
        super.joinDataTables();

    }

    @Override
    public String getValueString(Data_Table_Row datarow, ColumnInfo ci) {
        if (ci == null) {
            return "";
        }
        if (datarow == null) {
            return ""; 
        }
        // Special formatting
        if (ci.source == -1) {
            int field = ci.index;
            try {
                if (field == JOBNUMBER) {
                    return "\t" + datarow.getValue(JOBNUMBER);//prepend tab
                } else if (field == ARTONTIME) {
                    // On-time values are not stored. Each is getDateDifference of the due date and
                    // the planned date, formatted with plainFormat.
                    return Global.plainFormat.format(getDateDifference(datarow.getValue(ARTDUE), datarow.getValue(ARTPLAN)));
                } else if (field == PRFONTIME) {
                    return Global.plainFormat.format(getDateDifference(datarow.getValue(PROOFDUE), datarow.getValue(PROOFPLAN)));
                } else if (field == DELONTIME) {
                    return Global.plainFormat.format(getDateDifference(datarow.getValue(DELDUE), datarow.getValue(DELPLAN)));
                } else if (field == BIDSTAT) {
                    // A rate card ID longer than 8 characters shows the bidder count with "RC".
                    // Otherwise, with 3 bidders, 2 bids and an empty NEWBIDS, the result is " 3 /
                    // 2 ".
                    if (datarow.getValue(RATECARDID).length() > 8) {
                        return " " + datarow.getValue(NUMBIDDERS) + " / RC";
                    } else {
                        return " " + datarow.getValue(NUMBIDDERS) + " / " + datarow.getValue(NUMBIDS) +" "+datarow.getValue(NEWBIDS);
                    }
                } else if (field == METRIC) {
                    // Stored values are positions in the Global option arrays, and P3Util.stoi
                    // turns the text into that index, so a stored "1" shows optsmet[1].
                    return Global.optsmet[P3Util.stoi(datarow.getValue(field))];
                } else if (field == SPECTYPE) {
                    return Global.optsSpecTypes[P3Util.stoi(datarow.getValue(field))];
                } else if (field == JOBACTIVE) {
                    return Global.optsJobAI[P3Util.stoi(datarow.getValue(field))];
                } else if (field == BIDSDUEX) {
                    return Global.optsDateOC[P3Util.stoi(datarow.getValue(field))];
                } else if (field == ARTDUEX || field == PROOFDUEX || field == DELDUEX) {
                    return Global.optsDateAF[P3Util.stoi(datarow.getValue(field))];
                } else if (field == JOBSTATUS) {
                    // Status and quality values are keys into network list maps 0 and 31. A key
                    // missing from the map gives null, whose toString throws and ends in the
                    // catch.
                    return ((String) Data_Network.getListTreeMap(0).get(datarow.getValue(field))).toString();
                } else if (field == QUALITYRATE) {
                    return ((String) Data_Network.getListTreeMap(31).get(datarow.getValue(field))).toString();
                } else if (field == EXTACCTSYNC) {
                    int val;
                    try {
                        // Text that does not parse as an integer counts as 0.
                        val = Integer.parseInt(datarow.getValue(field));
                    } catch (Exception e) {
                        val = 0;
                    }
                    return Accounting_Integration.getExtAcctStatusLabel(val);
                } else if (field >= JOBCUSTOM01 && field <= JOBCUSTOM10) {
                    // Custom columns are worked out from their ColumnInfo: the test field's
                    // display string, found by recursion, is compared with ccTESTVALUE. Operator 1
                    // means contains, 2 means does not contain and 3 means a regex match; any
                    // other operator leaves the test failed.
                    boolean passes = false;
                    String testVal = getValueString(datarow, ci.ccTESTFIELD);
                    String compVal = ci.ccTESTVALUE;
                    int operator = ci.ccTESTOPERATOR;
                    if (operator == 1) {
                        passes = testVal.contains(compVal);
                    } else if (operator == 2) {
                        passes = !testVal.contains(compVal);
                    } else if (operator == 3) {
                        // matches needs the whole test value to fit the pattern. So "Rush" fails
                        // against "Rush Order" under operator 3, while operator 1 passes it.
                        passes = testVal.matches(compVal);
                    }
                    // With no value field the column is a flag of "1" or "0". With one, it shows
                    // that field's display string only when the test passes, and otherwise shows
                    // an empty string.
                    if (ci.ccVALUFIELD == null) {
                        return passes ? "1" : "0";
                    } else {
                        if (!passes) {
                            return "";
                        }
                        return getValueString(datarow, ci.ccVALUFIELD);
                    }
                }
            } catch (Exception e) {
                return "";
            }
        }

        // Joined columns, and local columns not handled above, use the base formatting.
        return super.getValueString(datarow, ci);
    }

    @Override
    public String getSortableValue(Data_Table_Row dataRow, ColumnInfo ci) {
        // Type-3 columns sort on their raw stored value, and type-9 status columns on the key from
        // Util_JobStatus.
        if (ci.type == 3) {
            return getEnumSortValue(dataRow,ci);
        } else if (ci.type == 9) {
            return Util_JobStatus.getSortValue(dataRow.getValue(ci.index));
        } else if (ci.type == 8 && ci.field.equals("NEEDQDATE")) {
            // Bids due sort by its open/closed label first and then by the date text, so rows with
            // the same label group together.
            return getValueString(dataRow, BIDSDUEX) + getValueString(dataRow, ci);
        } else if (ci.type == 4) {
            // Art, proof and delivery dates are likewise prefixed with their Ant/Final label; any
            // other type-4 date falls through to the base sort.
            if (ci.field.equals("TOPRNDATE")) {
                return getValueString(dataRow, ARTDUEX) + getValueString(dataRow, ci);
            } else if (ci.field.equals("PROOFDATE")) {
                return getValueString(dataRow, PROOFDUEX) + getValueString(dataRow, ci);
            } else if (ci.field.equals("DUEDATE")) {
                return getValueString(dataRow, DELDUEX) + getValueString(dataRow, ci);
            }
        }
        return super.getSortableValue(dataRow, ci);
    }

    @Override
    public String getEnumSortValue(Data_Table_Row dataRow, ColumnInfo ci){
        if( ci.type != 3)
            return "";
        // Each type-3 column declared in the constructor returns its stored value unchanged. Any
        // other column index gets an empty string.
        String val = dataRow.getValue(ci.index);
        if (ci.index == JOBACTIVE) {
            return val;
        } else if (ci.index == METRIC) {
            return val;
        } else if (ci.index == SPECTYPE) {
            return val;
        } else if (ci.index == BIDSDUEX) {
            return val;
        } else if (ci.index == ARTDUEX) {
            return val;
        } else if (ci.index == PROOFDUEX) {
            return val;
        } else if (ci.index == DELDUEX) {
            return val;
        } else if (ci.index == EXTACCTSYNC) {
            return val;
        } else if (ci.index == QUALITYRATE) {
            return val;
        }
        return "";
    }

    @Override
    public ColumnInfo[] getPrimarySearchColumns() {
        ColumnInfo[] cia = new ColumnInfo[4];
        cia[0] = getColumnInfo(JOBOWNER);
        cia[1] = getColumnInfo(JOBCUSTCOMPANY);
        cia[2] = getColumnInfo(SALESREP);
        // Column 17 of the joined customer table, offset by joinStartIndex[2], so joinDataTables
        // must have run first.
        cia[3] = getColumnInfo(joinStartIndex[2] + 17);
        return cia;
    }

    @Override
    public ColumnInfo getColumnInfo(String type) {
        // Maps a role name to a column. Names not listed here return null, which callers must
        // handle.
        if (type.equals("DefaultSearch")) {
            return getColumnInfo(JOBNAME);
        } else if (type.equals("Owner")) {
            return getColumnInfo(JOBOWNER);
        } else if (type.equals("Active")) {
            return getColumnInfo(Data_TableJobs.JOBACTIVE);
        } else if (type.equals("Status")) {
            return getColumnInfo(Data_TableJobs.JOBSTATUS);
        } else if (type.equals("SalesRep")) {
            return getColumnInfo(SALESREP);
        } else if (type.equals("CustSalesRep")) {
            // Column 22 of the joined customer table, reached through the same customer offset as
            // the primary search columns.
            return getColumnInfo(joinStartIndex[2] + 22);
        } else {
            return null;
        }
    }

    @Override
    public String getHTMLCellStyle(ColumnInfo ci, String value) {
        if (ci == null) {
            return "";
        }
        // Starts from the base style and appends colour rules.
        String styleStr = super.getHTMLCellStyle(ci, value);

        // For type-4 dates in the user's format, a date before startOfDay turns red and one after
        // endOfDay turns green. A date within today, an empty value or unparsable text adds
        // nothing, because the exception is swallowed.
        if (ci.type == 4) {
            try {
                Date d = USER.getDateFormat().parse(value);
                if (d.before(startOfDay.getTime())) {
                    styleStr += "color:#BB0000; ";
                }
                if (d.after(endOfDay.getTime())) {
                    styleStr += "color:#009933; ";
                }
            } catch (Exception e) {
            }
        }
        if (ci.type == 8) {
            try {
                // Only the first ten characters are parsed with the MySQL date format, so any time
                // part is ignored. A value shorter than ten characters throws inside substring and
                // gets no colour.
                Date d = Global.simpleMySQLDateFormat.parse(value.substring(0, 10));
                if (d.before(startOfDay.getTime())) {
                    styleStr += "color:#BB0000; ";
                }
                if (d.after(endOfDay.getTime())) {
                    styleStr += "color:#009933; ";
                }
            } catch (Exception e) {
            }
        }
        if (ci.index == BIDSTAT && value.startsWith("*")) {
            styleStr += "color:#009933; ";
        }
        return styleStr;
    }

    @Override
    public String getCurrencySymbol(Data_Table_Row datarow) {
        // The symbol is this row's own CURRSYMBOL value, formatted through getValueString.
        return getValueString(datarow, CURRSYMBOL);
    }

    @Override
    public List getFilterSelectionsList(ColumnInfo ci) {
        if (ci == null) {
            return null;
        }
        if (ci.source == -1) {
            int field = ci.index;
            // Category 1, category 2, status and quality choices come from network lists 1, 2, 0
            // and 31.
            if (field == JOBCATEGORY1) {
                return Data_Network.getListValuesAL(1);
            } else if (field == JOBCATEGORY2) {
                return Data_Network.getListValuesAL(2);
            } else if (field == JOBSTATUS){
                return Data_Network.getListValuesAL(0); }
            else if (field == QUALITYRATE){
                    return Data_Network.getListValuesAL(31);
            }else {
                // Fixed option arrays are copied into a new list on each call, so a caller
                // changing the list leaves the Global arrays untouched.
                ArrayList retval = new ArrayList();
                if (field == NUMBIDDERS || field == NUMBIDS || field == ORDERAMT || field == SAVEAMT || field == ACTUALAMT) {
                    retval.addAll(Arrays.asList(Global.numericOpts));
                    return retval;
                } else if (field == METRIC) {
                    retval.addAll(Arrays.asList(Global.optsmet));
                    return retval;
                } else if (field == SPECTYPE) {
                    retval.addAll(Arrays.asList(Global.optsSpecTypes));
                    return retval;
                } else if (field == EXTACCTSYNC) {
                    retval.addAll(Arrays.asList(Accounting_Integration.EXTACCT_SYNC_LABELS));
                    return retval;
                } else if (field == JOBACTIVE) {
                    retval.addAll(Arrays.asList(Global.optsJobAI));
                    return retval;
                } else if (field == BIDSDUEX) {
                    retval.addAll(Arrays.asList(Global.optsDateOC));
                    return retval;
                } else if (field == DELDUEX || field == ARTDUEX || field == PROOFDUEX) {
                    retval.addAll(Arrays.asList(Global.optsDateAF));
                    return retval;
                } else if (field == DELONTIME || field == PRFONTIME || field == ARTONTIME) {
                    retval.addAll(Arrays.asList(Global.optsDateEOL));
                    return retval;
                } else if (field == JOBOWNER) {
                    // With SeeAllJobs set to "yes", owners already in the column are lowercased
                    // and merged with every user key. The TreeSet sorts them and drops duplicates.
                    if (USER.getMyEnterpriseRecord().getValue1stSubNode("SeeAllJobs").equals("yes")) {
                        TreeSet ts = getColumnValueList(ci.index);
                        TreeSet retts = new TreeSet();
                        for (Iterator tsit = ts.iterator(); tsit.hasNext();) {
                            retts.add(tsit.next().toString().toLowerCase());
                        }
                        TreeMap tm = USER.networkdata.getUsersTreeMap(null);
                        retts.addAll(tm.keySet());
                        return new ArrayList(retts);
                    } else {
                        // Without that setting, the only choice is the current user's lowercased
                        // email.
                        ArrayList vals = new ArrayList();
                        vals.add(USER.user_Email.toLowerCase());
                        return vals;
                    }
                }

            }
        }

        // Any column not matched above, including local ones such as the job name, falls through
        // to the base list.
        return super.getFilterSelectionsList(ci);
    }

    @Override
    public Object[] getFilterOperationsVector(ColumnInfo ci) {
        // The active column offers activeOperators instead of the base operators.
        if (ci != null && ci.index == JOBACTIVE) {
            return activeOperators;
        } else {
            return super.getFilterOperationsVector(ci);
        }
    }

    @Override
    public void setStringFilter(ColumnInfo ci, int comparator, String value) {
        if (ci == null) {
            return;
        }
        if (ci.source == -1) {
            int field = ci.index;

            if (field == JOBACTIVE) {
                // The active filter always uses comparator 5, whatever comparator was passed.
                filters.add(new StringRecordFilter(ci, 5, value));
                return;
            } else if (field == QUALITYRATE) {
                // The chosen quality label is turned into its position in list 31 as text, so a
                // label at position 2 filters on "2". A label not in the list leaves the index
                // empty.
                String index = "";
                List list = getFilterSelectionsList(ci);
                for (int i = 0; i < list.size(); i++) {
                    if (((String) list.get(i)).equals(value)) {
                        index = i + "";
                        break;
                    }
                }
                filters.add(new EnumeratedListRecordFilter(ci, comparator, index));
                return;
            } else if (field == DELONTIME || field == PRFONTIME || field == ARTONTIME) {
                filters.add(new OnTimeRecordFilter(ci, comparator, value));
                return;
            } else if (field == ORDERAMT || field == NUMBIDDERS || field == NUMBIDS || field == SAVEAMT || field == ACTUALAMT) {
                // These numeric columns are compared as doubles; status gets its own filter class.
                filters.add(new DoubleRecordFilter(ci, comparator, value));
                return;
            } else if (field == JOBSTATUS) {
                filters.add(new JobStatusRecordFilter(ci, comparator, value));
                return;
            }
        }
        // Joined columns and other local columns use the base string filter.
        super.setStringFilter(ci, comparator, value);
    }

    @Override
    public boolean isUpdateRunning() {
        // The table counts as busy while it or any joined table is updating, skipping null slots.
        // joinedTables must already be set by joinDataTables, or the loop throws.
        if (super.isUpdateRunning()) {
            return true;
        }
        for (Data_Table next : joinedTables) {
            if (next != null && next.isUpdateRunning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Batch path. Element 0 of a file-list entry is the job file name and element 1 is its
     * last-modified time, which becomes JOBLASTMOD. Nothing is posted here, because processRow
     * gathers the rows for sendUpdates.
     */
    private void scanInJob(ArrayList next) {
        String jfn = next.get(0)+ "";
        Job_Record_Data job = new Job_Record_Data(jfn,null);
        job.load_Job_Record_From_File(jfn);
        scanInJob(job,next.get(1)+"",false);
    }

    /**
     * Single-job path: stamps the row with the current time in seconds since the epoch and posts
     * each changed row at once.
     */
    public void scanInJob(Job_Record_Data job) {
        long ldoc = Calendar.getInstance().getTimeInMillis()/1000L;
        scanInJob(job,ldoc+"",true);
    }

    /**
     * Builds a job row without adding it anywhere. It sets the file name and timestamp, copies
     * saved fields from the job, settles the customer index and company, and rewrites the main
     * dates in one format.
     */
    Data_Table_Row getJobRow(Job_Record_Data job, String ldoc){
         //filename first
        Data_Table_Row jobRow = this.loadTDTintoDataTableRow("");
        jobRow.setVal(JOBFILENAME, job.targetname);
        jobRow.setVal(JOBLASTMOD, ldoc);
        // load all setable fields using part of the ColumnInfo
        for (int j = 2; j < this.writeFieldCount; j++) {
            String v = job.getStringValue(this.getColumnInfo(j).field);
            jobRow.setVal(j, v);
        }
        //If the customer index is an ID, just get the company from the Cust table
        //If not, look the customer up by company name or label from the job
        Data_TableCustomers customerTable = Data_TableCustomers.get_Pointer();
        String custID = jobRow.getValue(JOBCUSTINX);
        if (custID.length() != 8) { // not an ID

            // Looks the customer up by company name first, then by label. If both fail, the index
            // and company stay as the job gave them.
            Data_Row_Customer cust = customerTable.getCustomerByName(null, jobRow.getValue(JOBCUSTCOMPANY));
            if (cust == null) {
                cust = customerTable.getCustomerByLabel(null, jobRow.getValue(JOBCUSTCOMPANY));
            }
            if (cust != null) {
                jobRow.setVal(JOBCUSTINX, cust.getVal(0));
                jobRow.setVal(JOBCUSTCOMPANY, cust.toString());
            }
        } else { //is an Id, use it to get the company 
            Data_Row_Customer cust = customerTable.getCustomerRecordByID(jobRow.getValue(JOBCUSTINX));
            if (cust != null) {
                jobRow.setVal(JOBCUSTCOMPANY, cust.toString());
            }
        }
        // Add the projectfile field which is explicit in the XML Job Construct
        jobRow.setVal(JOBPROJECTFILE, job.getProjectFN());
        // the item inx for this jobs project
        jobRow.setVal(JOBITEMINX, job.job_Record.getItemCode());
        // write date values with simpleDateFormat14
        int[] dts = {25, 27, 29, 31, 32, 33, 35,34};
        // Positions 25, 27, 29, 31, 32, 33, 35 and 34 are the art, proof and delivery due and
        // planned dates, then completion and order. They are read again as Date objects and
        // overwrite the loop's text in simpleDateFormat14, or become empty when the job has no
        // date. Other dates, such as bids due, keep the loop's text.
        for (int i = 0; i < dts.length; i++) {
            Date d = job.job_Record.getDateValue(this.getColumnInfo(dts[i]).field);
            if (d == null) {
                jobRow.setVal(dts[i], "");
            } else {
                jobRow.setVal(dts[i], Global.simpleDateFormat14.format(d));
            }
        }
        return jobRow;

    }

    /**
     * Order matters: bids are built and reconciled first, then the cost row, then the job row.
     * When postIncrementalUpdates is true, each table with a change posts its rows.
     */
    public void scanInJob(Job_Record_Data job,String ldoc, boolean postIncrementalUpdates) {

        Data_Table_Row jobRow = getJobRow(job,ldoc);
        
        // Scan in Quotes/bids
      
        TreeMap<String,Data_Table_Row> newBidRecs = new TreeMap<>();
        
        // Each bid row is tied to this job's file name and its timestamp from column 1.
        for (Data_RFQ_Bid nextbs : job.bidder_List) {// iterate through all bid submissions in the job
            // scan in each bid into the bidsTable build the bid row first
            try {
                Data_Table_Row bidRow = (nextbs).getBidTableRow(jobRow.getValue(JOBFILENAME), jobRow.getValue(1));
                // Keyed by bid index, so a later bid with the same index replaces an earlier one.
                newBidRecs.put(bidRow.index,bidRow);
                
                // getting the winning bid key from the bid
                if (bidRow.getValue(9).equals("1")) {
                    // When several bids have "1" in column 9, the last such bid in bidder_List
                    // order sets the winning index.
                    jobRow.setVal(WINBIDINX, bidRow.index);
                }
                
            } catch (Exception e) { // log and continue with the next bid
               // A failing bid is logged and left out of newBidRecs, so the check below marks its
               // existing row in the table, if there is one, as deleted.
               Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null),e,"Exception scanning job bidding sub-record.");
            }
        }
        
        bidsTable = Data_TableBids.get_Pointer();
        boolean saveBidRecs = false;
        // Collects the TDT rows of added, changed and deleted bids for one incremental post.
        StringBuilder rowUpdates = new StringBuilder();
        for(Data_Table_Row next:newBidRecs.values())
            if(bidsTable.addRecord(next)){// true if either changed or added the bid
                rowUpdates.append(next.getMyTDTRow());
                saveBidRecs = true;
            }
        try {
            // now checking for deleted bids:
            ArrayList<String> deletables = new ArrayList<>();
            // Runs after the new bids are added, so every bid of this job now in the table is
            // checked. Those not in this scan get "DELETE" in column 1 and go out with the
            // updates; they stay in the table.
            ArrayList<String> bidKeys = getBidsForJob(jobRow.index);
            for(String nextKey : bidKeys){
                Data_Table_Row next = bidsTable.table.get(nextKey);
                if(!newBidRecs.containsKey(next.index)){
                    next.setValue(1, "DELETE");
                    rowUpdates.append(next.getMyTDTRow());
                    saveBidRecs = true;
                    deletables.add(next.index);
                }
            }
        } catch (Exception e) {
           Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null),e,"Exception cheching for deleted records. ");
        }
        // Only the single-job path posts here; in batch mode processRow collects the rows instead.
        if(saveBidRecs && postIncrementalUpdates){
            bidsTable.postIncrementalUpdates(rowUpdates.toString());
        }
        //** Read in all the costing infor for JOBCOSTS table
        costsTable = Data_TableCosts.get_Pointer();
        // A job with no COSTDATA section leaves the cost table untouched.
        ParseXML costData = job.job_Record.getParseXMLValue("COSTDATA");
        
        if(costData != null){
            // The cost row is built from the job's key, timestamp and currency symbol together
            // with the cost XML.
            Data_Table_Row newCostRec = costsTable.getCostRecord(jobRow.index,jobRow.getValue(1),jobRow.getValue(CURRSYMBOL),costData);
            boolean saveCostRec = costsTable.addRecord(newCostRec);
            if(saveCostRec && postIncrementalUpdates){
                costsTable.postIncrementalUpdates(newCostRec.getMyTDTRow());
            }
        }
        // The job row is added last and posted only when addRecord reports a change.
        boolean saveJobRec = addRecord(jobRow);
        if(saveJobRec && postIncrementalUpdates){
            postIncrementalUpdates(jobRow.getMyTDTRow());
        }
    }
    /**
     * Does nothing for file names that are not exactly 12 characters. Keys are collected first and
     * removed afterwards, so the map is not changed while its key set is being walked. Removal
     * touches only the in-memory bids table and posts nothing.
     */
    public void removeBidsForJob(String jobFileName){
        bidsTable = Data_TableBids.get_Pointer();
        try{
            if(jobFileName.length() != 12)
                return;
            ArrayList<String> bidKeys = getBidsForJob(jobFileName);
       
            Iterator keyIT = bidKeys.iterator();
            while(keyIT.hasNext())
                bidsTable.table.remove(keyIT.next().toString());
      
        } catch (Exception e) { 
           Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null),e,"Exception removing bids for: "+jobFileName);
        }

        
        
    }
    /**
     * Scans every bid row and keeps the keys whose column 2 equals the job file name. If an
     * exception occurs, it is logged and the keys found so far are returned.
     */
    public ArrayList<String> getBidsForJob(String jobFileName){
        bidsTable = Data_TableBids.get_Pointer();
        ArrayList<String> list = new ArrayList<>();
        try{
            Iterator keyIT = bidsTable.table.keySet().iterator();
            
            while(keyIT.hasNext()){
                Object key = keyIT.next();
                Data_Table_Row rec = bidsTable.table.get(key.toString());
                if(rec.getVal(2).equals(jobFileName))
                    list.add(key.toString());
            }
        } catch (Exception e) { 
           Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null),e,"Exception removing bids for: "+jobFileName);
        }
        return list;
    }
    public ArrayList<ArrayList> getJobUpdateList(long startAt){
        // The end of the window defaults to now, in seconds since the epoch.
        return getJobUpdateList(startAt,Calendar.getInstance().getTimeInMillis()/1000L);
    }
    public ArrayList<ArrayList> getJobUpdateList(long startAt,long endAt){

        // Lists PRJ files in the virtual directory whose last-modified time falls between startAt
        // and endAt. processRow reads each entry's element 0 as the file name and element 1 as its
        // time.
        Virtualfile directory =  new Virtualfile(9,"directory");
         ArrayList list = directory.getFileListLastMod("","PRJ", startAt, endAt);
         return list;
    }
    @Override
    public void createTableFile() {
        // Writes the table file, then opens the maintenance window on the main frame.
        writefile();
        DataTable_Maintenance_Manager.showWindow(Global.mainFrameHome);
    }

    @Override
    protected void tasksCompleteAction(DataTable_Maintenance_Manager dttm, int count, int scanned) {
        // Starts the cost and bid tables' background updates before the base completion step. Both
        // pointers must have been set, normally by setUpProcess.
        costsTable.runBackgroundTableUpdate();
        bidsTable.runBackgroundTableUpdate();
        super.tasksCompleteAction(dttm,count,scanned);
    }

    @Override
    protected boolean processRow(ArrayList next,boolean updatesOnly) {
        String fn = next.get(0).toString();
            // In updates-only mode, a file is skipped unless it is newer than the stored row. For
            // example, a row stamped 500 and a file stamped 520 is rescanned, while a file stamped
            // 500 is not.
            if (updatesOnly) {
                long rowLastMod = P3Util.stringToLong(getDataRow(fn).getVal(JOBLASTMOD));
                long fileLastMod = P3Util.stringToLong(next.get(1).toString());
                if (rowLastMod >= fileLastMod) {
                    return false;
                }
            }
            // After the rescan, the job row, its cost row if any, and every bid row for the file
            // are read back and appended to the batch buffers that sendUpdates posts.
            scanInJob(next);
            jobUpdates.append(getDataRow(fn).getMyTDTRow());
            Data_Table_Row costRow = costsTable.getDataRow(fn);
            if (costRow != null) costUpdates.append(costRow.getMyTDTRow());
            ArrayList<String> bidKeys = getBidsForJob(fn );
       
            for(String bidID : bidKeys){
                bidUpdates.append(bidsTable.table.get(bidID).getMyTDTRow());
            }
         return true;
    }

    @Override
    protected void sendUpdates(ArrayList<ArrayList> updateQueue) {
        // Posts each buffer to its own table in one call: jobs to this table, costs and bids to
        // theirs.
        System.out.println("************************************************************Sending Updates: "+updateQueue.size());
        System.out.println("Job Updates Length: "+jobUpdates.length());
          postIncrementalUpdates(jobUpdates.toString());
          costsTable.postIncrementalUpdates(costUpdates.toString());
          bidsTable.postIncrementalUpdates(bidUpdates.toString());
          // New buffers and an empty queue let the next batch start clean.
          jobUpdates = new StringBuilder();
          costUpdates = new StringBuilder();
          bidUpdates = new StringBuilder();
          updateQueue.clear();
    }

    @Override
    protected ArrayList<ArrayList> setUpProcess(long startAt, long endAt) {
        // Must run before processRow, sendUpdates and tasksCompleteAction. It sets both table
        // pointers, creates the three buffers and returns the files to process.
        bidsTable = Data_TableBids.get_Pointer();
        costsTable = Data_TableCosts.get_Pointer();
        jobUpdates = new StringBuilder();
        costUpdates = new StringBuilder();
        bidUpdates = new StringBuilder();
        return getJobUpdateList(startAt,endAt);
    }
}
