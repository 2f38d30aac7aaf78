package com.valnolia;

/**
 * A data row for a {@link com.valnolia.Data_TableCSRelation}
 * 
 * 
 */
public class Data_Row_CSRelation extends Data_Table_Row  {

//-------------------------------------------------- Constructor ---------------
    public Data_Row_CSRelation(Data_TableCSRelation myData_Table, String rec) {
        super(myData_Table, rec);
    }

//------------------------------------------ Object overrides -------

	/**
	 * Convenience method... Used primarily to return the SK
	 * @return The SK of the record as {@link java.lang.String}   */
	@Override
	public String toString() {
            // Reads field 0 through getValue, so the field 5 newline conversion never applies
            // here.
            return getValue(0);  // The SK for the Record
	}


    /**
     * Calls {@link Data_Table_Row#lock} and {@link Data_Table_Row#unlock}
     * while it stores the value, and setting a new LastAccessDate in the
     * record.
     * @param idx
     * @param nuValue
     * @return  True if the record lock could be obtained and the new value
     *          was stored (and posted to the server when required).
     */
    public boolean updateField(int idx, String nuValue){
        // Field 1 gets the current time in seconds. If addRecord reports a server update and
        // posting fails or throws, field idx and field 1 are put back to their old values. Every
        // path that took the lock releases it before returning.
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


    /**
     * Uses "\n" as the line break by default.
     */
    protected String get_CSRelation_Record_txt() {return get_CSRelation_Record_txt("\n");}

    protected String get_CSRelation_Record_txt(String linebr) {
        String suptext  = getVal(4) + linebr;
            return suptext;
    }

    public String getRelationshipTypeText(){
        String typeStr = getVal(4);
        return Data_TableCSRelation.getRelationshipTypeText(typeStr);
    }


/** Get the value of the Record at idx.  <br>
 * Override Note: field 5 returns "&lt;br /&gt;" as "\n".
 * @param idx
 * @return
 */
@Override public String getVal(int idx) {
    // Field 5 is stored with "<br />" in place of newlines, and getVal and setVal convert both
    // ways. For example, "a\nb" is stored as "a<br />b".
    if (idx == 5) { return getValue(idx).replaceAll("<br />", "\n");}
    return getValue(idx);
}

//------------------------------------------------------------------------
    /** Set the value of the Record at idx.  <br>
     * Override Note: for field 5, "\n" is replaced by "&lt;br /&gt;" before the value is set.
      * @param idx
     */
    @Override
    public void setVal(int idx, String nuVal) {
        if (idx == 5 ) { setValue(idx, nuVal.replaceAll("\n", "<br />"));}
        else { setValue(idx, nuVal);}
    }

}
