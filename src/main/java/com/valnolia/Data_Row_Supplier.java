/*
 * Wraps one supplier record and reads and writes its columns by position. It turns them into
 * display text, and handles the comma-separated category column as a sorted set. getVal and setVal
 * intercept two columns. Column 34 is never stored in the row; it is read and written through the
 * supplier table's shared selectionMap, keyed by column 0. Column 18 is stored with "<br />" where
 * callers see line breaks. updateField locks the row, stamps column 1 and hands the row to its
 * table, posting it to the server when asked and rolling back if that post fails. The category
 * methods read and write column 17 directly through getCategories and setCategories.
 */
package com.valnolia;

import java.util.ArrayList;
import java.util.TreeSet;

public class Data_Row_Supplier extends Data_Table_Row
{
    /**
     * Null until getAttachmentsContainer first runs, then reused for the life of this row.
     */
    Attachments_Container attachmentsContainer = null;

    public Data_Row_Supplier(Data_TableSuppliers table, String rec)
    {
        super(table, rec);
    }

    @Override
    public String toString()
    {
        // Goes through the overriding getVal, so the result reads "col2 - col3".
        return (getVal(2) + " - " + getVal(3));
    }

    public Boolean isActive()
    {
        String val = getVal(25);
        // The comparison ignores case, and anything other than "0" counts as active, including an
        // empty value.
        if (!val.equalsIgnoreCase("0")) return true;
        return false;
    }

    //A supplier with a value in the SN field is a P3 supplier.
    public Boolean isP3SN()
    {
        // Any text at all in column 20 makes this true, even whitespace.
        return !getVal(20).isEmpty();
    }


    public boolean updateField(int field, String newValue)
    {
        // If the lock cannot be taken, nothing is changed and false is returned.
        if (lock())
        {
            // The old field value and old timestamp are kept so a failed server post can be
            // undone.
            String oldval = this.getVal(field);
            String olddate = this.getVal(1);
            setVal(field, newValue);
            long ts = Global.getNowInSecs();
            // Column 1 holds the change time as whole seconds in text; if field is 1 itself, this
            // stamp overwrites newValue.
            setVal(1, ts + "");

            // The table's answer decides whether a server post is needed; when it is false, the
            // local change alone counts as success.
            boolean mustUpdateServer = myData_Table.addRecord(this);
            if (mustUpdateServer)
            {
                boolean updated = false;
                try
                {
                    // A thrown exception leaves updated false, so it is handled the same as a
                    // refused post.
                    updated = myData_Table.postIncrementalUpdates(this.getMyTDTRow(), true);
                }
                catch (Exception e)
                {
                }
                if (!updated)
                {
                    //Undo the update and exit
                    setVal(1, olddate);
                    setVal(field, oldval);
                    unlock();
                    return false;
                }
            }
            unlock();
            return true;
        }
        else
        {
            return false;
        }
    }

    /*
  Return the display text for this supplier
   */
    protected String get_Supplier_Record_txt()
    {
        String suptext = this.getVal(2) + "\n";
        suptext = suptext + this.getVal(3) + "\n";
        if (!this.getVal(4).equals(""))
            suptext = suptext + this.getVal(4) + "\n";
        suptext = suptext + this.getVal(5) + "\n";
        if (!this.getVal(6).equals(""))
            suptext = suptext + this.getVal(6) + "\n";
        // For example, columns 7, 8 and 9 holding "Avon", "CO" and "81620" give "Avon, CO 81620".
        suptext = suptext + this.getVal(7) + ", " + this.getVal(8) + " " + this.getVal(9) + "\n";
        String country = this.getVal(10);
        if (country.length() != 0)
            suptext = suptext + this.getVal(10) + "\n";
        if (!this.getVal(13).equals(""))
            suptext = suptext + "Phone: " + this.getVal(13) + "\n";
        if (!this.getVal(15).equals(""))
            suptext = suptext + "FAX: " + this.getVal(15) + "\n";
        if (!this.getVal(14).equals(""))
            suptext = suptext + "Mobile: " + this.getVal(14) + "\n";
        suptext = suptext + "Email: " + this.getVal(11) + "\n";
        if (!this.getVal(12).equals(""))
            suptext = suptext + "CCEmail: " + this.getVal(12) + "\n";
        if (!this.getVal(16).equals(""))
            suptext = suptext + "Tax ID#: " + this.getVal(16) + "\n";
        return suptext;
    }

    /*
  Return the short form display text for this supplier
   */
    protected String getSupplierAddress()
    {
        // Column 3 is passed ahead of column 2, and an empty string fills the eleventh argument;
        // the layout itself comes from Util_HTML.composeAddress.
        final String myaddress = Util_HTML.composeAddress(this.getVal(3), this.getVal(4),
                this.getVal(2), this.getVal(5), this.getVal(6),
                this.getVal(7), this.getVal(8), this.getVal(9),
                this.getVal(10), this.getVal(13), "", this.getVal(11));

        return myaddress;
    }


    /*
    Return the business/equipment/categories display text for this supplier
     */
    protected String get_Supplier_Business_info()
    {
        // Three sections are built in turn: labelled fields, notes, then categories. A blank line
        // follows each non-empty earlier part, so text with only a Website and no notes ends
        // "Website: x\n\n\n" before the categories.
        String bizTxt = "";

        if (!this.getVal(22).equals("")) bizTxt = bizTxt + "Payment Terms: " + this.getVal(22) + "\n";
        if (!this.getVal(19).equals("")) bizTxt = bizTxt + "Account Code: " + this.getVal(19) + "\n";
        if (!this.getVal(21).equals("")) bizTxt = bizTxt + "Website: " + this.getVal(21) + "\n";
        if (!this.getVal(26).equals("")) bizTxt = bizTxt + "Equipment: " + this.getVal(26) + "\n";
        if (!bizTxt.isEmpty()) bizTxt = bizTxt + "\n";

        if (!this.getVal(18).equals(""))
        {
            // Read through getVal, so stored "<br />" tags come out as line breaks.
            bizTxt = bizTxt + "Notes: \n" + this.getVal(18) + "\n";
        }
        if (!bizTxt.isEmpty()) bizTxt = bizTxt + "\n";

        if (!this.getVal(17).equals(""))
        {
            bizTxt = bizTxt + "Category Keywords: \n";
            // Entries are split without trimming, so "a, b" lists "\ta" and "\t b".
            String[] cats = this.getVal(17).split(",");
            for (String cat : cats)
            {
                bizTxt = bizTxt + "\t" + cat + "\n";
            }
        }
        return bizTxt;
    }


    public String getVal(String field)
    {
        // An unknown name prints a message and yields "" instead of throwing; known names go
        // through the int overload, so columns 18 and 34 keep their special handling.
        Data_Table.ColumnInfo ci = myData_Table.getColumnInfoByName(field);
        if (ci == null)
        {
            System.out.println("Invalid Field Name: " + field);
            return "";
        }
        return getVal(ci.index);
    }

    /*
    Override getVal from dataRow to get the value of the note for this record.
    This provides a place for the P3 application to modify the note.
    Field 34 is the selection flag, kept in the table's selection map.
     */
    public String getVal(int field)
    {
        // For column 34 this stored value is read but not used.
        String val = super.getVal(field);
        if (field == 34)
        {
            Data_TableSuppliers TABLE_SUPPLIERS = Data_TableSuppliers.get_Pointer();
            // Selected means column 0's value is a key in the table's selectionMap.
            if (TABLE_SUPPLIERS.selectionMap.containsKey(getValue(0))) return "1";
            else return "0";
        }
        else if (field == 18)
        {
            // For example, a stored "a<br />b" is returned as "a\nb"; setVal reverses this.
            return val.replaceAll("<br />", "\n");
        }
        return val;
    }

    /*
        Override setVal from dataRow to set the value of the note for this record.
        This provides a place for the P3 application to modify the note.
        Field 34 is the selection flag, kept in the table's selection map.
         */
    public void setVal(int field, String value)
    {
        if (field == 34)
        {
            Data_TableSuppliers TABLE_SUPPLIERS = Data_TableSuppliers.get_Pointer();

            // Only "0" and "1" change the selection, and any other value is ignored. The
            // containsKey checks make repeats harmless, and the index is stored as both key and
            // value.
            if (value.equals("0"))
            {
                if (TABLE_SUPPLIERS.selectionMap.containsKey(getValue(0)))
                    TABLE_SUPPLIERS.selectionMap.remove(getValue(0));
            }
            else if (value.equals("1"))
            {
                if (!TABLE_SUPPLIERS.selectionMap.containsKey(getValue(0)))
                    TABLE_SUPPLIERS.selectionMap.put(getValue(0), getValue(0));
            }
        }
        else if (field == 18)
        {
            setValue(field, value.replaceAll("\n", "<br />"));
        }
        else
        {
            // Every other column is stored unchanged with no timestamp or server post; only
            // updateField does those.
            setValue(field, value);
        }
    }


    /*
    Provide a method for getting the categories as a TreeSet<String>
     */
    public TreeSet<String> getCategories()
    {
        TreeSet<String> retval = new TreeSet<String>();
        // Reads the raw column with getValue, and null or empty gives an empty set.
        String supscats = this.getValue(17);
        if (supscats == null || supscats.equals("")) return retval;
        String[] newcats = supscats.split(",");
        for (String next : newcats)
        {
            next = next.trim();
            // Entries are trimmed, cut to 200 characters, and dropped if empty; the TreeSet then
            // sorts them and merges duplicates, so " b,a,,b " becomes {a, b}.
            if (next.length() > 200) next = next.substring(0, 200);
            if (!next.isEmpty()) retval.add(next);
        }
        return retval;
    }


    /*
    Provide a method for setting the categories using a TreeSet<String>
     */
    public void setCategories(TreeSet<String> cats)
    {
        String csvCats = "";
        for (String next : cats)
        {
            // Commas are stripped so an entry cannot split in two on the next read. Two entries
            // that become equal after cleaning are both written, and getCategories merges them
            // again.
            next = next.trim().replaceAll(",", "");
            if (next.length() > 200) next = next.substring(0, 200);
            if (!next.isEmpty())
            {
                if (!csvCats.isEmpty()) csvCats = csvCats + ",";
                csvCats = csvCats + next;
            }
        }
        // Written in the set's sorted order, joined by commas with no spaces.
        this.setValue(17, csvCats);
    }

    /*
    Remove the given values from the categories for this supplier
     */

    public boolean removeCategories(TreeSet<String> targets)
    {
        boolean removed = false;
        TreeSet<String> cats = getCategories();
        // The non-short-circuit |= removes every target and reports true if any one was present;
        // the column is rewritten even when nothing matched.
        for (String next : targets) removed |= cats.remove(next);
        setCategories(cats);
        return removed;
    }


    /*
    Add the given values to the categories for this supplier
     */
    public void addCategories(TreeSet<String> newValues)
    {
        TreeSet<String> cats = getCategories();
        // New values are only cleaned (trimmed, commas removed, cut to 200) when setCategories
        // writes them.
        for (String next : newValues) cats.add(next);
        setCategories(cats);
    }

    public boolean replaceCategories(TreeSet<String> targets, String newValue)
    {
        boolean replaced = false;
        TreeSet<String> cats = getCategories();
        for (String next : targets)
        {
            // Every matching target becomes the same newValue, so targets {x, y} with "z" leave a
            // single "z". An empty newValue is dropped on write, so the targets are simply
            // removed.
            if (cats.contains(next))
            {
                cats.remove(next);
                cats.add(newValue);
                replaced = true;
            }
        }
        setCategories(cats);
        return replaced;
    }

    public Attachments_Container getAttachmentsContainer()
    {
        if (attachmentsContainer == null)
        {
            attachmentsContainer = new Attachments_Container(this);
        }
        return attachmentsContainer;
    }

    public ArrayList<Attachments_Container> getAttachmentsContainers()
    {
        ArrayList<Attachments_Container> retval = new ArrayList<Attachments_Container>();
        // The list always holds exactly this row's one container.
        retval.add(getAttachmentsContainer());
        return retval;
    }

}
