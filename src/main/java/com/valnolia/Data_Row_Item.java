/*
 * Wraps an item record so that its display code comes from Data_TableItems: toString and field 8
 * both resolve to the visible code that getVisCode builds. updateField locks the row and writes
 * the new value with a fresh timestamp in field 1. It then hands the row to the table and, when
 * the table says the server must be updated, posts the change, restoring both old values if the
 * post fails. getPOTable renders fields 3–6 as label/value rows in a P3HTML table.
 */
package com.valnolia;

/**
 * Functions, Data in the Data_Table_Row, but catering to Item functions (mostly the name
 * construction)  .
 *
 */
public class Data_Row_Item extends Data_Table_Row {

//------------------------------------------------ CONSTRUCTOR--------------------
    public Data_Row_Item(Data_TableItems table, java.lang.String rec) {
        super(table, rec);
    }

//--------------------------------------------- toString()---------------------------

    /**
     * Convenience method... .
     * @return Visible Code
     */
    @Override
    public String toString() {
        return getVisibleCode();
    }

    //--------------------------------------------- getVal()---------------------------
    @Override
    public String getVal(int idx) {
        // Field 8 is always recomputed from the table's visible-code rule, so getVal(8) returns
        // the computed code while getValue(8) still returns the stored text.
        if (idx == 8){
            return getVisibleCode();
        } 
        return super.getVal(idx);
    }
    
//------------------------------------------- getVisibleCode () ------------------------------
    public String getVisibleCode() {
        return Data_TableItems.getVisCode(this);
    }
//------------------------------------------- getCompleteCode () ------------------------------
    public String getCompleteCode() {
        return Data_TableItems.getCompCode(this);
    }

//---------------------------------------------------------------------------------------------
    /**
    * Calls {@link #lock} and {@link #unlock} to allow safe update of fields even from
    * other running Clients or Processes.
    */
   public boolean updateField(int idx, String nuValue){
       if (lock()) {
           // Raw getValue/setValue bypass the field-8 substitution in getVal, so the saved old
           // value is the stored text that the rollback puts back.
           String oldval = getValue(idx);
           String olddate = getValue(1);
           setValue(idx, nuValue);
           long ts = Global.getNowInSecs();
           setValue(1, ts + "");
           // The boolean from addRecord decides whether a server post is needed; when it is false
           // the change stays local and the update counts as successful.
           boolean mustUpdateServer = myData_Table.addRecord(this);
           if (mustUpdateServer) {   
               boolean updated = myData_Table.postIncrementalUpdates(this.getMyTDTRow(), true); 
               // A failed post puts back both the edited field and the timestamp in field 1 before
               // unlocking, so the row returns to its values from before the edit.
               if (!updated) {
                   setValue(1, olddate);
                   setValue(idx, oldval);
                   unlock();
                   return false;
               }
           }
           unlock();
           return true;
       }
       return false;  // We couldn't lock the record... cant overwrite someone else's data without our chain rattlin!
   }
    
    
//---------------------------------------------------------------------------------
    public P3HTML.Table getPOTable(){
        // The concatenation is empty only when all four fields are empty, for example "" + "" + ""
        // + "" gives "", and then no table is built.
        String test = getValue(3)+getValue(4)+getValue(5)+getValue(6);
        if (test.isEmpty()) {return null;}
        P3HTML.Table table = new P3HTML.Table();
        Data_TableItems TABLE_ITEMS = Data_TableItems.get_Pointer();
        // The header row always pairs the general item name with this row's visible code; each
        // non-empty field from 3 to 6 then adds one label/value body row.
        P3HTML.Row atRow = table.addRow();
            atRow.addCell(TABLE_ITEMS.getGeneralItemName());
            atRow.addCell(this.getVisibleCode());
        if (!getValue(3).equals("")) {
            P3HTML.Row atRow1 = table.addBodyRow(null);
            atRow1.addCell(this.myData_Table.getColLabelString(3) + ":");
            atRow1.addCell(getValue(3));
        }
        if (!getValue(4).equals("")) {
            P3HTML.Row atRow2 = table.addBodyRow(null);
            atRow2.addCell(this.myData_Table.getColLabelString(4) + ":");
            atRow2.addCell(getValue(4));
        }
        if (!getValue(5).equals("")) {
            P3HTML.Row atRow3 = table.addBodyRow(null);
            atRow3.addCell(this.myData_Table.getColLabelString(5) + ":");
            atRow3.addCell(getValue(5));
        }
        if (!getValue(6).equals("")) {
            P3HTML.Row atRow4 = table.addBodyRow(null);
            atRow4.addCell(this.myData_Table.getColLabelString(6) + ":");
            atRow4.addCell(getValue(6));
        }
        return table;
    }

}
