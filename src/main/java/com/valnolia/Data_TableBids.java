/*
 * Holds the single bid table built when the class loads: column positions, column metadata, joins
 * to the jobs and suppliers tables, and how computed columns are displayed, sorted and filtered.
 * Records have 29 fields, of which only the first 23 are written out. getValueString computes
 * columns 23 to 28 from other bid columns and from the job row found through JOBINX. Only this
 * table's own columns (source -1) are handled here, and everything else goes to Data_Table.
 * Filters on flag and status columns store the position of the chosen text in the option list.
 */
package com.valnolia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Data_TableBids extends Data_Table
{

    /**
     * Also used as fileString and passed to initialize.
     */
    public static final String TABLE_NAME = "DT03_Bids";

    /**
     * These positions must match the indices given to initializeDataColumn below.
     */
    public static final int INDEX = 0;
    public static final int LASTMOD = 1;
    public static final int JOBINX = 2;
    public static final int BIDINX = 3;
    public static final int BDEMAIL = 4;
    public static final int BDSUPNUM = 5;
    public static final int BDNAME = 6;
    public static final int BDCONTACT = 7;
    public static final int BDSUPINX = 8;
    public static final int BDAWARD = 9;
    public static final int BDNOBID = 10;
    public static final int BDRECD = 11;
    public static final int BDRFQSENT = 12;
    public static final int BDSUPRESP = 13;
    public static final int BDBID0 = 14;
    public static final int BDBID1 = 15;
    public static final int BDBID2 = 16;
    public static final int BDBID3 = 17;
    public static final int SEALED = 18;
    public static final int ESTNUM = 19;
    public static final int TURNTIME = 20;
    public static final int VALIDTIL = 21;
    public static final int BIDDUEDT = 22;
    public static final int BDPAR0 = 23;
    public static final int BDPAR1 = 24;
    public static final int BDPAR2 = 25;
    public static final int BDPAR3 = 26;
    public static final int RSPTIME = 27;
    public static final int RSPONTIME = 28;

    /**
     * Created eagerly, so the constructor's initialize call runs when the class loads.
     */
    private static Data_TableBids data_TableBids = new Data_TableBids();

    protected static Data_TableBids get_Pointer()
    {
        return data_TableBids;
    }

    private Data_TableBids()
    {
        fileString = TABLE_NAME;
        tableLabel = "Bidding Data Records";
        fieldCount = 29; //LENGTH OF DATA RECORDS
        // Fields 23 to 28 are left out when saving and are produced by getValueString.
        writeFieldCount = 23; //LENGTH OF SAVED DATA RECORDS (WITHOUT CALCULATED FIELDS)

        initializeDataColumn(0, -1, 0, "INDEX", "Bid Index + Job Filename", 0, false, false, false, false);
        initializeDataColumn(1, -1, 1, "LastModifiedDate", "Last Modified Date", 0, false, false, false, false);
        initializeDataColumn(2, -1, 2, "JOBINX", "Job File Name", 0, false, false, false, false);
        initializeDataColumn(3, -1, 3, "BDINX", "Bid Index Number", 0, false, false, false, false);
        initializeDataColumn(4, -1, 4, "BDEMAIL", "Supplier: Email", 0, true, true, false, true);
        initializeDataColumn(5, -1, 5, "BDSUPNUM", "Supplier: Number", 0, false, false, false, false);
        initializeDataColumn(6, -1, 6, "BDNAME", "Supplier: Company", 0, true, true, false, true);
        initializeDataColumn(7, -1, 7, "BDCONTACT", "Supplier: Contact", 0, true, true, false, true);
        initializeDataColumn(8, -1, 8, "BDSUPINX", "Supplier: Index", 0, false, false, false, false);
        initializeDataColumn(9, -1, 9, "BDAWARD", "Bid Status", 3, true, true, false, true);
        initializeDataColumn(10, -1, 10, "BDNOBID", "No Bid Flag", 11, true, true, false, true);
        initializeDataColumn(11, -1, 11, "BDRECD", "Bid Received", 11, true, true, false, true);
        initializeDataColumn(12, -1, 12, "BDRFQSENT", "Time RFQ Sent", 8, true, true, true, false);
        initializeDataColumn(13, -1, 13, "BDSUPRSP", "Time Resp Recd", 8, true, true, true, false);
        initializeDataColumn(14, -1, 14, "BDBID0", "RFQ Price1", 1, true, false, false, false);
        initializeDataColumn(15, -1, 15, "BDBID1", "RFQ Price2", 1, true, false, false, false);
        initializeDataColumn(16, -1, 16, "BDBID2", "RFQ Price3", 1, true, false, false, false);
        initializeDataColumn(17, -1, 17, "BDBID3", "RFQ Price4", 1, true, false, false, false);
        initializeDataColumn(18, -1, 18, "SEALED", "Sealed Bid", 11, true, true, false, true);
        initializeDataColumn(19, -1, 19, "ESTNUM", "Estimate Number", 0, true, false, false, false);
        initializeDataColumn(20, -1, 20, "TURNTIME", "Production Time", 0, true, false, false, false);
        initializeDataColumn(21, -1, 21, "VALIDTIL", "Est Valid Until", 0, true, false, false, false);
        initializeDataColumn(22, -1, 22, "BIDDUEDT", "Bids Due Date", 8, true, true, true, false);
        initializeDataColumn(23, -1, 23, "BDPAR0", "Price/Ave.%1", 10, true, false, false, false);
        initializeDataColumn(24, -1, 24, "BDPAR1", "Price/Ave.%2", 10, true, false, false, false);
        initializeDataColumn(25, -1, 25, "BDPAR2", "Price/Ave.%3", 10, true, false, false, false);
        initializeDataColumn(26, -1, 26, "BDPAR3", "Price/Ave.%4", 10, true, false, false, false);
        initializeDataColumn(27, -1, 27, "RSPTIME", "Bid Resp Hours", 7, false, false, false, false);
        initializeDataColumn(28, -1, 28, "RSPONTIME", "Bid On-Time", 11, true, true, false, true);
        // Runs only after every column has been declared.
        initialize(TABLE_NAME);
    }


    @Override
    public void joinDataTables()
    {
        // The arrays are parallel: entry 0 links jobs through JOBINX, entry 1 links suppliers
        // through BDSUPINX. They must be filled before the superclass call uses them.
        joinStartIndex = new int[2];
        joinedTables = new Data_Table[2];
        joinedTables[0] = Data_TableJobs.get_Pointer();
        joinedTables[1] = Data_TableSuppliers.get_Pointer();
        joinKeyColumns = new int[2];
        joinKeyColumns[0] = JOBINX;
        joinKeyColumns[1] = BDSUPINX;
        joinLabelPrefix = new String[2];
        joinLabelPrefix[0] = "Job: ";
        joinLabelPrefix[1] = "Supplier: ";
        super.joinDataTables();
    }

    public String getDateFloor()
    {
        return USER.getDateFloor();
    }

    public String getValueString(Data_Table_Row datarow, ColumnInfo ci)
    {
        if (ci == null) return "";
        if (datarow == null) return "";
        // Only this table's own columns are computed here; joined columns go straight to the
        // superclass.
        if (ci.source == -1)
        {
            int field = ci.index;
            try
            {
                if (field == BDAWARD)
                {
                    // The stored number indexes Global.optsJobBS, and a value out of range throws
                    // and is shown as "-" by the outer catch.
                    int enumval = P3Util.stoi(datarow.getValue(field));
                    return Global.optsJobBS[enumval];
                }
                else if (field == RSPTIME)
                {
                    // Response time is the gap from RFQ sent to response received, as computed by
                    // getTimeDifference.
                    double diff = getTimeDifference(datarow.getValue(BDRFQSENT), datarow.getValue(BDSUPRESP));
                    return Global.plainFormat.format(diff);
                }
                else if (field == RSPONTIME)
                {
                    try
                    {
                        // "1" when the response-to-due difference is zero or more, "0" when
                        // negative, "-1" when it cannot be computed; this inner catch means the
                        // column never shows "-".
                        double diff = getTimeDifference(datarow.getValue(BDSUPRESP), datarow.getValue(BIDDUEDT));
                        if (diff < 0.0) return "0";
                        else return "1";
                    }
                    catch (Exception e)
                    {
                        //if we got here something was not formatted correctly, so just return unknown status
                    }
                    return "-1";
                }
                else if (field == BDPAR0)
                {
                    // Each price ratio divides one bid price by the matching job column, 42 to 45.
                    // Bid 110 against 100 gives 1.1, formatted by moneyFormat. A missing job row
                    // or unparsable number throws and shows "-". A zero divisor does not throw but
                    // gives Infinity or NaN.
                    Data_Table_Row relDataRow = Data_TableJobs.get_Pointer().getDataRow(datarow.getValue(Data_TableBids.JOBINX));
                    double bid = Double.parseDouble(datarow.getValue(Data_TableBids.BDBID0));
                    double ave = Double.parseDouble(relDataRow.getValue(42));
                    return Global.moneyFormat.format(bid / ave);
                }
                else if (field == BDPAR1)
                {
                    Data_Table_Row relDataRow = Data_TableJobs.get_Pointer().getDataRow(datarow.getValue(Data_TableBids.JOBINX));
                    double bid = Double.parseDouble(datarow.getValue(Data_TableBids.BDBID1));
                    double ave = Double.parseDouble(relDataRow.getValue(43));
                    return Global.moneyFormat.format(bid / ave);
                }
                else if (field == BDPAR2)
                {
                    Data_Table_Row relDataRow = Data_TableJobs.get_Pointer().getDataRow(datarow.getValue(Data_TableBids.JOBINX));
                    double bid = Double.parseDouble(datarow.getValue(Data_TableBids.BDBID2));
                    double ave = Double.parseDouble(relDataRow.getValue(44));
                    return Global.moneyFormat.format(bid / ave);
                }
                else if (field == BDPAR3)
                {
                    Data_Table_Row relDataRow = Data_TableJobs.get_Pointer().getDataRow(datarow.getValue(Data_TableBids.JOBINX));
                    double bid = Double.parseDouble(datarow.getValue(Data_TableBids.BDBID3));
                    double ave = Double.parseDouble(relDataRow.getValue(45));
                    return Global.moneyFormat.format(bid / ave);
                }
            }
            catch (Exception e)
            {
                //if we got here some value was not parsed correctly, so catch the issue and return a dash
                return "-";
            }
        }
        // Stored own columns, and computed ones that did not return above, use the default
        // formatting.
        return super.getValueString(datarow, ci);
    }

    public String getCurrencySymbol(Data_Table_Row datarow)
    {
        //Refer to the Jobs TABLE_JOBS to determine the currency symbol
        Data_Table_Row relDataRow = Data_TableJobs.get_Pointer().getDataRow(datarow.getValue(Data_TableBids.JOBINX));
        if (relDataRow == null) return "";
        return Data_TableJobs.get_Pointer().getCurrencySymbol(relDataRow);
    }

    public String getSortableValue(Data_Table_Row dataRow, ColumnInfo ci)
    {
        // Only BDAWARD produces an enum sort key, its raw stored number; any other type-3 column
        // sorts as "".
        if (ci.type == 3) return getEnumSortValue(dataRow, ci);
        return super.getSortableValue(dataRow, ci);
    }

    public String getEnumSortValue(Data_Table_Row dataRow, ColumnInfo ci)
    {
        if (ci.type != 3) return "";
        String val = dataRow.getValue(ci.index);
        if (ci.index == BDAWARD) return val;
        return "";
    }

    @Override
    public List getFilterSelectionsList(ColumnInfo ci)
    {
        // A null column gives null, not an empty list.
        if (ci == null) return null;
        if (ci.source == -1)
        {
            String opts[] = new String[0];
            int field = ci.index;
            // Only BDAWARD has its options here, copied into a new list so changes to it leave
            // Global.optsJobBS untouched.
            if (field == BDAWARD)
                opts = Global.optsJobBS;
            if (opts.length > 0)
            {
                List retval = new ArrayList();
                retval.addAll(Arrays.asList(opts));
                return retval;
            }
        }
        return super.getFilterSelectionsList(ci);
    }

    public void setStringFilter(ColumnInfo ci, int comparator, String value)
    {
        //If the supplied field is not in this table return
        if (ci == null) return;

        if (ci.source == -1)
        {
            int field = ci.index;
            // The filter value is the position of the matching text, so the third option gives "2"
            // and an unmatched value gives "". BDRECD, SEALED and BDNOBID take their option list
            // from the superclass.
            if (field == BDAWARD || field == BDRECD || field == SEALED || field == BDNOBID)
            {
                String index = "";
                List list = getFilterSelectionsList(ci);
                for (int i = 0; i < list.size(); i++)
                {
                    if (((String) list.get(i)).equals(value))
                    {
                        index = i + "";
                        break;
                    }
                }
                filters.add(new EnumeratedListRecordFilter(ci, comparator, index));
                return;
            }
            else if (field == BDBID0)
            {
                // Price and price-ratio columns are filtered as numbers.
                filters.add(new DoubleRecordFilter(ci, comparator, value));
                return;
            }
            else if (field == BDBID1)
            {
                filters.add(new DoubleRecordFilter(ci, comparator, value));
                return;
            }
            else if (field == BDBID2)
            {
                filters.add(new DoubleRecordFilter(ci, comparator, value));
                return;
            }
            else if (field == BDBID3)
            {
                filters.add(new DoubleRecordFilter(ci, comparator, value));
                return;
            }
            else if (field == BDPAR0)
            {
                filters.add(new DoubleRecordFilter(ci, comparator, value));
                return;
            }
            else if (field == BDPAR1)
            {
                filters.add(new DoubleRecordFilter(ci, comparator, value));
                return;
            }
            else if (field == BDPAR2)
            {
                filters.add(new DoubleRecordFilter(ci, comparator, value));
                return;
            }
            else if (field == BDPAR3)
            {
                filters.add(new DoubleRecordFilter(ci, comparator, value));
                return;
            }
        }
        // Any other column, own or joined, uses the superclass filter.
        super.setStringFilter(ci, comparator, value);
    }
}
