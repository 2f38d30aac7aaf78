package com.valnolia;

/**
 * A data row for a {@link Data_TableNetAddress}
 * 
 * 
 */
public class Data_Row_NetAddress extends Data_Table_Row  {

//-------------------------------------------------- Constructor ---------------
    public Data_Row_NetAddress(Data_TableNetAddress myData_Table, String rec) {
        super(myData_Table, rec);
    }

//------------------------------------------ Object overrides -------

	/**
	 * Convenience method... Used primarily for display
	 * @return Fields 4 and 5 joined as {@link java.lang.String}   */
	@Override
	public String toString() {
            // Shows fields 4 and 5 joined by " - ".
            return getVal(4) + " - " + getVal(5); 
	}

    public boolean updateField(int idx, String nuValue){
        // Field 1 gets the current time in seconds. A failed or throwing server post restores
        // field idx and field 1 before unlocking. The method returns false when the lock cannot be
        // taken.
        if (lock()) {
            // Since we locked it, nobody else can touch the item while I'm playing with it...
            String oldval = getVal(idx);
            String olddate = getVal(1);
            setVal(idx, nuValue);
            long ts = Global.getNowInSecs();
            setVal(1, ts + "");
            boolean mustUpdateServer = myData_Table.addRecord(this);
            if (mustUpdateServer) { 
                boolean updated = false;
                try { updated = myData_Table.postIncrementalUpdates(this.getMyTDTRow(), true);} catch (Exception ex) {  }
                if (!updated) {
                    setVal(1, olddate);
                    setVal(idx, oldval);
                    unlock();
                    return false;
                }
            }
            unlock();
            return true;
        }
        return false;  // We couldn't lock the record... cant overwrite someone else's data without our chain rattlin!
    }

    protected String get_NetAddress_Record_txt() {return get_NetAddress_Record_txt("\n");}

    protected String get_NetAddress_Record_txt(String linebr) {
        // Each of fields 4 and 5 is followed by linebr, even when the field is empty.
        String suptext  = getVal(4) + linebr;
            suptext = suptext + getVal(5) + linebr;
        return suptext;
    }

/** Get the value of the Record at idx.  <br>
 * Override Note: field 10 returns "&lt;br /&gt;" as "\n" .
 * @param idx
 * @return
 */
@Override public String getVal(int idx) {
    // Field 10 is stored with "<br />" in place of newlines, and getVal and setVal convert both
    // ways.
    if (idx == 10) { return getValue(idx).replaceAll("<br />", "\n");}
    return getValue(idx);
}

//------------------------------------------------------------------------
    /** Set the value of the Record at idx.  <br>
     * Override Note: for field 10, "\n" is replaced by "&lt;br /&gt;" before the value is set.
      * @param idx
     */
    @Override
    public void setVal(int idx, String nuVal) {
        if (idx == 10 ) { setValue(idx, nuVal.replaceAll("\n", "<br />"));}
        else { setValue(idx, nuVal);}
    }

}
