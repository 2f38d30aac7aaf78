package com.valnolia;

import java.util.ArrayList;

/**
 * Data_Row_Customer encapsulates {@link Data_TableCustomers} fields with named
 * getters.
 * 
 */
public class Data_Row_Customer extends Data_Table_Row {
//=========================================== Instance Variables   =============

    Attachments_Container attachmentsContainer = null;

//======================================== Method Overrides ====================
//-------------------------------------------------- Constructor ---------------
    public Data_Row_Customer(Data_TableCustomers myData_Table, String rec) {
        super(myData_Table, rec);
    }

//---------------------------------------------------------- toString() --------
    /**
        * Get <b>Company Ref Code</b> and <b>Company Name</b> as a single {@link java.lang.String} for display
        * @return The 2 Field Display as a {@link java.lang.String}
        */
    @Override
    public String toString() {
        // Shows fields 2 and 3, for example "C01 - Company A".
        return getVal(2) + " - " + getVal(3);
    }


    /**
     * Returns customer active status.
     * @return True if Customer is active.
     */
    public Boolean isActive() {
        // Any value other than "0", including an empty field, counts as active.
        String val = getVal(21);
        if (!val.equalsIgnoreCase("0")) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }


    /** Calls {@link Data_Table_Row#lock} and {@link Data_Table_Row#unlock} to allow safe update of fields even if others are working.
     * @param idx
     * @param nuValue
     * @return
     */
    public boolean updateField(int idx, String nuValue){
        // Old values are read through getVal, so the note fields are restored through the same
        // newline conversion. Field 1 holds the timestamp in seconds, and a failed server post
        // rolls back both fields.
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

//-------------------------------------------------------------------------------
    protected String get_Customer_Address(String linebr) {      // Just a convenience method to keep the Customer Address formatting in one place...
        // Field 5 is always followed by linebr, even when empty, while field 6 is added only if it
        // is present. Fields 7, 8 and 9 are joined with separators only between non-empty parts.
        // For example, "Town", "ST", "12345" gives "Town, ST  12345", and with field 7 empty it
        // gives "ST  12345".
        String adrtext = "";
        adrtext = adrtext + getVal(5) + linebr;
        if (!getVal(6).equals("")) {adrtext = adrtext + getVal(6) + linebr;}
        String csztext = "";
        csztext = csztext + getVal(7);
        if (csztext.isEmpty()) {csztext = csztext + getVal(8);}
        else if (!getVal(8).isEmpty()) {csztext = csztext + ", " + getVal(8);}
        if (csztext.isEmpty()) {csztext = csztext + getVal(9);}
        else if (!getVal(9).isEmpty()) {csztext = csztext + "  " + getVal(9);}
        if (!csztext.isEmpty()) {adrtext = adrtext + csztext + linebr;}
        return adrtext;
    }

    // -------------------------------------------------------------------------------
    public String getCustContactBlock() {
        String out = "";
        out = out + getCustAdressBlock();
        // Fixed line order: email (11), phone (13), fax (15), mobile (14), tax ID (16). Empty
        // fields are left out.
        if (!getVal(11).equals("")) {out = out + "Email: " + getVal(11) + "\n";}
        if (!getVal(13).equals("")) {out = out + "Phone: " + getVal(13) + "\n";}
        if (!getVal(15).equals("")) {out = out + "Fax: " + getVal(15) + "\n";}
        if (!getVal(14).equals("")) {out = out + "Mobile: " + getVal(14) + "\n";}
        if (!getVal(16).equals("")) {out = out + "Tax ID#: " + getVal(16) + "\n";}
        return out;
    }

    // ----------------------------------------------------------------------
    public String getCustExtendedBlock() {
        String out = "";
        // Fields 17, 19, 22 and 30 take their label from the column info, so renaming a column
        // changes the text here.
        if (!getVal(17).equals("")) {out = out + myData_Table.getColumnInfo(17).name + ": " + getVal(17) + "\n";}
        if (!getVal(19).equals("")) {out = out + myData_Table.getColumnInfo(19).name + ": " + getVal(19) + "\n";}
        if (!getVal(22).equals("")) {out = out + myData_Table.getColumnInfo(22).name + ": " + getVal(22) + "\n";}
        if (!getVal(23).equals("")) {out = out + "Default Markup: " + getVal(23) + "\n";}
        // Fields 24 to 27 appear only when the user setting isOnCSBRules is on. Fields 26 and 27
        // count only when they are exactly "1".
        if (Data_User_Settings.get_Pointer().isOnCSBRules()) {
            if (!getVal(24).equals("")) {out = out + "Minimum Suppliers: " + getVal(24) + "\n";}
            if (!getVal(25).equals("")) {out = out + "Minimum Bids for RFQ: " + getVal(25) + "\n";}
            if (getVal(26).equals("1")) {out = out + "Must Use Sealed Bidding" + "\n";}
            if (getVal(27).equals("1")) {out = out + "Must Use all Suppliers in Category" + "\n";}
        }
        if (!getVal(30).equals("")) { out = out + myData_Table.getColumnInfo(30).name + ": " + getVal(30) + "\n";}
        if (!getVal(28).equals("")) {out = out + "\nSpecial RFQ Rules:\n" + getVal(28) + "\n";}
        if (!getVal(18).equals("")) {out = out + "\nNotes:\n" + getVal(18) + "\n";}
        return out;
    }

//-------------------------------------------------------------------------------
    public String getCustAdressBlock() {     // Returns a visually formated address
        String block = "";
        String element = getVal(2);
        // The length must be greater than 1, so a one-character value in field 2 is skipped.
        if (element.length() > 1) {
            block = block + element + "\n";
        }
        element = getVal(3);
        if (element.length() > 0) {
            block = block + "    " + element + "\n";
        }
        element = getVal(5);
        if (element.length() > 0) {
            block = block + "    " + element + "\n";
        }
        element = getVal(6);
        if (element.length() > 0) {
            block = block + "    " + element + "\n";
        }
        // The separators are added in both branches, so the city line is always written, even when
        // fields 7 to 9 are empty.
        element = getVal(7);
        if (element.length() > 0) {
            element = element + ", " + getVal(8) + "  " + getVal(9);
        } else {
            element = getVal(8) + "  " + getVal(9);
        }
        if (element.length() > 0) {
            block = block + "    " + element + "\n";
        }
        element = getVal(10);
        if (element.length() > 0) {
            block = block + "    " + element + "\n";
        }
        return block;
    }

    /**
     * Standard {@link Data_Table_Row#getVal(java.lang.String)}, but providing instant
     * support for converting field labels to <var>int</var> numbers so they can be input
     * into the dynamic form packaging when writing a generic form.
     * @param field - the Data_Table field label wanted
     * @return The String value of the field
     */
    @Override public String getVal(String field) {
        // Maps a column label to its index and goes through getVal(int), so the note-field
        // conversion applies. An unknown name prints a message and returns "".
        Data_Table.ColumnInfo ci = myData_Table.getColumnInfoByName(field);
        if (ci != null) { return getVal(ci.index);}
        System.out.println("Invalid Customer Field Name: " + field);
        return "";
    }

    /** Get the value of the Record at idx.  <br>
     * Override Note: the note fields return "&lt;br /&gt;"
     * as "\n" .
     * @param idx
     * @return
     */
    @Override
    public String getVal(int idx) {
        // Note fields 18 and 28 are stored with "<br />" in place of newlines. Only these two are
        // converted back.
        String val = super.getVal(idx);
        if (idx == 18 || idx == 28) {  // "Note" Fields
            return val.replaceAll("<br />", "\n");
        }
        return val;
    }

    /** Set the value of the Record at idx.  <br>
     * Override Note: the note fields store "\n"
     * as "&lt;br /&gt;" .
     * @param idx
     */
    @Override
    public void setVal(int idx, String nuVal) {
        if (idx != 18 && idx != 28) {
            super.setVal(idx, nuVal);
        } // "Note" Fields
        else {
            super.setVal(idx, nuVal.replaceAll("\n", "<br />"));
        }
    }

    //-------------------------------------------------------------------------------
    public boolean isCustPORequired() {
        // Fields 32, 33 and 34 are Y/N flags read through Global.YNToBoolean.
        return Global.YNToBoolean(getVal(32));
    }

    //-------------------------------------------------------------------------------
    public boolean isCostCodeRequired() {
        return Global.YNToBoolean(getVal(33));
    }

    //-------------------------------------------------------------------------------
    public boolean isLineItemCodeRequired() {
        return Global.YNToBoolean(getVal(34));
    }

    //==================================== Returned Value Methods ==================

    public Attachments_Container getAttachmentsContainer(){
        // Created on first request and then reused for the life of the row.
        if (attachmentsContainer ==null) {
            attachmentsContainer = new Attachments_Container(this);
        }
        return attachmentsContainer;
    }

    /**
     * The list always holds exactly one container, the same one getAttachmentsContainer returns.
     */
    public ArrayList<Attachments_Container> getAttachmentsContainers(){
        ArrayList<Attachments_Container> retval = new ArrayList<Attachments_Container>();
        retval.add(getAttachmentsContainer());
        return retval;
    }


}
