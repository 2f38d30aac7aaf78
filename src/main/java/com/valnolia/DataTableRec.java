package com.valnolia;

import java.util.Calendar;

/**
 * A single data record (row) of a Data_Table, with an optional network lock
 * named after the table and the record's index value.
 */
public class DataTableRec implements Comparable
{
    /**
     * Created on the first lock() or isLocked().
     */
    public NetLock mylock = null;
    public String[] data = null;
    public Data_Table myData_Table;

    static final int INDEX_COL = 0;
    static final int LDOC_COL = 1;

    public DataTableRec(String[] sa)
    {
        data=sa;
    }

    public void createALock()
    {
        // Lock name is table name, underscore, index value, then ".xxx"; for table "jobs" and
        // index "42" it is "jobs_42.xxx".
        String fileName =  myData_Table.tableName+"_"+data[INDEX_COL] + ".xxx";

        mylock = new NetLock(fileName);
    }

    public boolean lock()
    {
        if (mylock == null)
        {
            createALock();
        }

        return  (mylock.lock());
    }

    /**
     * Orders records by their string form, then by hash code.
     *
     * @param obj = object to compare this against.
     * @return negative, zero or positive as this sorts before, equal to or after obj
     */
    @Override
    public int compareTo(Object obj)
    { 
        int retval = this.toString().compareTo(obj.toString());

        if (retval != 0)
            return retval;

        return this.hashCode()-obj.hashCode();
    }

    public boolean unlock()
    {
        if (mylock==null)
        {
            return true; //no lock thus nothing to unlock
        }
        // Counts as unlocked only when NetLock.unlock returns 0.
        return (mylock.unlock()==0);
    }

    public boolean isLocked()
    {
        if (mylock ==null)
        {
            createALock();
        }
        return mylock.isLocked();
    }

    public String getVal(String field)
    {
        Data_Table.ColumnInfo ci= myData_Table.getColumnInfoByName(field);

        if (ci==null)
        {
            System.out.println("Invalid Field Name");
            return "";
        }

        return getVal(ci.index);
    }

    public String getVal(int field)
    {
        // A column past the end of the row, or a null cell, reads as "".
        if (field >= data.length)
            return "";
        String val = data[field];

        if (val == null)
            val = "";

        return val;
    }

    public void setVal(int field, String value)
    {
        data[field] = value;
    }

    public boolean saveRecordToFile()
    {
        // Posts the whole row, tab-delimited, as an incremental update.
        return myData_Table.postIncrementalUpdates(Data_Table.makeTabDelimitedRow(data), true);
    }

    // stores the current time in seconds as the last-modified value
    public void setLastMod()
    {
        // Milliseconds are divided by 1000 with truncation; 5999 ms is stored as "5".
        data[LDOC_COL] = Long.toString(Calendar.getInstance().getTimeInMillis()/1000L);
    }
}
