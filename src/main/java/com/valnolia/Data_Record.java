package com.valnolia;

import java.util.Date;

/**
 * An object that will contain all the necessary information to
 * save and retrieve a single data record.<br><br>
 * It is nothing more than a {@link com.valnolia.ParseXML} object with additional methods to
 * support a more flexible data field naming convention for
 * round-tripping data by making it easy to assign a new name and de-couple
 * the record data field name from the XML node name.<br>
 * <pre>
 * &lt;EXAMPLE:&gt;
 *   &lt;customer id="0001" val="Company A" /&gt;
 *   &lt;customer id="0002" val="Company B" /&gt;
 *   &lt;customer id="0003" val="Company C" /&gt;
 *
 *   &lt;customer&gt;
 *     &lt;id val="0014" /&gt;
 *     &lt;name val="Company D" /&gt;
 *   &lt;/customer&gt;
 * &lt;/EXAMPLE&gt;</pre>
 * The preceeding example shows 4 different ways to carry the same information.
 * The first three all involve a static &lt;customer&gt; node having 2 parameters:
 * id="..." and val="..."<br>
 * In the fourth example, the nodes under &lt;customer&gt; have been renamed
 * to "id" and "name".
 * <br>
 * Here is how the 4th example would be coded with Data_Record.
 * <blockquote><pre>
 * Data_Record rec1 = new Data_Record("customer");
 *
 * rec1.setValue("id", "0014");
 * rec1.setValue("name", "Company D");
 *
 * The same might be accomplished with a simple ParseXML object like so...
 *
 *    ParseXML rec1 = new ParseXML("customer");
 *    ParseXML idnode = new ParseXML("id");
 *         idnode.setNodeParm("val", "0014");
 *    ParseXML namenode = new ParseXML("name");
 *         namenode.setNodeParm("val", "Company D");
 *    rec1.addSubNode(idnode);
 *    rec1.addSubNode(namenode);
 * </pre></blockquote>
 * @see      com.valnolia.ParseXML
 *
 */
public class Data_Record extends ParseXML {

//------------------------------------------------------ Data_Record Constructors

    public Data_Record(String tag) {
        super(tag);
    }
//------------------------------------------------------
    /**
     * Used to build a Data_Record Out of an already loaded ParseXML Object
     */
    public Data_Record(ParseXML nde) {
        // Takes nde's name, then moves nde's children, value and attributes into this record and
        // puts it where nde sat in nde's parent.
        super(nde.nodeName);
        transformXMLNode(nde);
    }

//------------------------------------------------------
    /**
     * Flipping the instantiation of {@link com.valnolia.ParseXML} and Data_Record.  Instead
     * of creating an manipulating the Data_Record class first, you can build
     * an entire DOM using ParseXML objects, then flip one of the objects
     * to a Data_Record and you have the same DOM but ready to use the DataRecord
     * methods.
     */

    public void wrapThisAroundXMLNode(ParseXML nde) {
        transformXMLNode(nde);
    }

//------------------------------------------------------
    /**
     * The ParseXML node structure is replaced by a Data_Record Object, and
     * manipulated so that the Data_Record object is precisely fit into the
     * place where the ParseXML node once held court over the DOM.
     * @param nde
     */
    private void transformXMLNode(ParseXML nde) {
        // If nde has a parent, this record replaces it at the same index, so sibling order is
        // kept. Without a parent only the contents are taken over.
        ParseXML par = nde.getParent();
        if (par != null) {
            int pos = par.getSubNodeIndex(nde);
            par.remove(pos);
            par.insertSubNodeAt(this, pos);
        }
        // The children are unparented from nde before setChildren hands them to this record.
        ParseXML kids = nde.getChildren();
        if (kids != null) {
            kids.unparentMe();
        }
        super.setChildren(kids);
        // These are plain field assignments, so this record and nde now share the same attributes
        // object.
        super.dataValue  = nde.dataValue;
        super.attributes = nde.attributes;
    }

//---------------------------------------------------
    /**
     * Sets the node name, making sure valid data names are used in the Data_Record node.
     * @param nuname
     */
    public boolean setName(String nuname) {
        // An invalid name leaves nodeName as it was and returns false.
        if (!isValidTag(nuname)) {return false;}
        super.nodeName = nuname;
        return true;
    }

//---------------------------------------------------
    /**
     * Used by other methods to validate a parameter name as being safe to be used
     * as field name in a Data_Record Object.
     * 
     * @param nuname The name to test.
     * @return true / false
     */
    public boolean isValidTag(String nuname) {
        // A name passes only if it has no space and encodeToXMLSafeString gives it back unchanged.
        try {
            if (nuname.contains(" ")) {return false;}   // A space will break the code
            if (!nuname.equals(encodeToXMLSafeString(nuname))) {return false;} // close enough
            return true;
        } catch (Exception ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, ex, "Data_Record.isValidTag(" + nuname + ")");
        }
        return true;  //Assume it is valid if the check itself failed
    }

//---------------------------------------------------
    /**
     * sets a {@link java.util.Date} into a record.
     * @param field
     * @param val
     */
    public void setDateValue(String field, Date val) {
        // A null date is stored as an empty string, which getDateValue reads back as null.
        if (val == null){
            setValue(field, "");
        }
        else {
            setValue(field, Global.simpleDateFormat14.format(val));
        }
    }
//------------------------------------------------------------------------
    /**
     * Grab a {@link java.util.Date} from within the your Data_Record
     * @param fieldName
     * @return
     */
    public Date getDateValue(String fieldName) {
        Date dt;

        // An empty field gives null. A value of any length other than 14 is first turned into
        // compact form through P3Date. A value that still fails to parse also gives null.
        String s = getStringValue(fieldName);
        if (s.equals("")) {
            return null;
        }
        else if (s.length() != 14) {
            P3Date p3dt = new P3Date(s, 0);
            s = p3dt.getCompactTimeformat();
        }
        try {
            dt = Global.simpleDateFormat14.parse(s);
        } catch (Exception ex) {
            dt = null;
        }
        return dt;
    }

//------------------------------------------------------------------------
    /**
     * Grab a {@link java.lang.String} from within the your Data_Record
     * @param fieldName
     * @return
     */
    public String getStringValue(String fieldName) {
        // Returns "" when the record has no children, the field is missing, or an error is logged.
        // Only a sub-node whose name matches fieldName exactly supplies "val".
        try {
            if (!hasChildren()) { return ""; }
            ParseXML p3 = getFirstSubNode(fieldName);
            if (p3 == null) { return "";}
            if (!p3.nodeName.equals(fieldName)   ) {return "";}
            return p3.getNodeParm("val");
        } catch (Exception ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, ex, "Data_Record.getStringValue(" + fieldName + ")");
            return "";
        }
    }
    
//------------------------------------------------------------------------
    /**
     * Grab an int from within the your Data_Record
     * @param fldname
     * @return
     */
    public int getintValue(String fldname) {
        // Returns 0 for a missing field, a non-numeric value such as "12a", or any error. A stored
        // 0 looks the same as no value.
        try {
            int retval = 0;
            if (!hasChildren()) { return retval; }
            ParseXML p3 = getFirstSubNode(fldname);
            if (p3 == null) { return retval;}
            if (!p3.nodeName.equals(fldname)   ) {return retval;}
            String str = p3.getNodeParm("val");
            try {
                retval = Integer.parseInt(str);
            } catch (NumberFormatException nfx) {
                retval = 0;
            }
            return retval;
        } catch (Exception ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, ex, "Data_Record.getintValue(" + fldname + ")");
            return 0;
        }
    }
    
//------------------------------------------------------------------------
    /**
     * Grab a byte from within the your Data_Record
     * @param fldname
     * @return
     */
    public byte getbyteValue(String fldname) {
        // Byte.parseByte accepts only -128 to 127, so a stored "200" reads back as 0, the same as
        // an empty or missing field.
        byte retval = 0;
        try {
            if (!hasChildren()) { return retval; }
            ParseXML p3 = getFirstSubNode(fldname);
            if (p3 == null) { return retval;}
            if (!p3.nodeName.equals(fldname)   ) {return retval;}
            String str = p3.getNodeParm("val");
            if (str.equals("")) {return retval; }
            try {
                retval = Byte.parseByte(str);
            } catch (NumberFormatException nfx) {
                retval = 0;
            }
            return retval;
        } catch (Exception ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, ex, "Data_Record.getbyteValue(" + fldname + ")");
        }
        return retval;
    }
    
//------------------------------------------------------------------------
    /**
     * Grab a {@link com.valnolia.ParseXML} from within the your Data_Record
     * @param fldname
     * @return
     */
    public ParseXML getParseXMLValue(String fldname) {
        // Returns the children of the field node, not the node itself. Gives null when the field
        // is missing or has no children.
        try {
            if (!hasChildren()) { return null; }
            ParseXML p3 = getFirstSubNode(fldname);
            if (p3 == null) { return null;}
            if (!p3.nodeName.equals(fldname)   ) {return null;}
            if (!p3.hasChildren()) {return null; }
            return p3.getChildren();
        } catch (Exception ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, ex, "Data_Record.getXMLValue(" + fldname + ")");
        }
        return null;
    }
    
//------------------------------------------------------------------------
    /**
     * Set a specifically typed value into the Data_Record.<br>
     * <ul>
     * <li>ParseXML and Data_Record values are stored as children (type "x")</li>
     * <li>String values are stored as type "s"</li>
     * <li>Integer values are stored as type "i"</li>
     * <li>Byte values are stored as type "b"</li>
     * </ul>
     * Any other type is rejected.
     * @param field
     * @param val
     * @return true if the value was stored
     */
    public boolean setValue(String field, Object val) {
        // Setting a field that already exists reuses its first node and overwrites "type" and
        // "val". A node is added only when none exists yet. A null value or an unsupported type
        // stores nothing and returns false.
        if (!isValidTag(field)) {return false;}  // Your Data will get lost if it is not legal!!!
        ParseXML newnode = null;
        boolean nodeisnew = false;
        try {
            if (hasChildren()) {
                newnode = getFirstSubNode(field);
            }
            if (newnode == null) {
                newnode = new ParseXML(field);
                addSubNode(newnode);
                nodeisnew = true;
            }
            if (ParseXML.class.isInstance(val)) {
                newnode.setNodeParm("type", "x");
                newnode.setChildren((ParseXML) val);
                return true;
            }
            else if (Data_Record.class.isInstance(val)) {
                newnode.setNodeParm("type", "x");
                newnode.setChildren((ParseXML) val);
                return true;
            }
            else if (String.class.isInstance(val)) {
                newnode.setNodeParm("type", "s");
                newnode.setNodeParm("val", val);
                return true;
            }
            else if (Integer.class.isInstance(val)) {
                newnode.setNodeParm("type", "i");
                newnode.setNodeParm("val", ((Integer)val).toString());
                return true;
            }
             else if (Byte.class.isInstance(val)) {
                newnode.setNodeParm("type", "b");
                newnode.setNodeParm("val", ((Byte) val).toString());
                return true;
            }
        } catch (Exception ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, ex, "Data_Record.setValue(" + field + "," + val + ")");
        }
        // Only a node created by this call is removed. A failed set never drops a field that was
        // already there.
        if (nodeisnew) { removeNode(newnode);}
        return false;
    }

//------------------------------------------------------------------------
    /**
     * Set a integer value into the Data_Record
     * @param field
     * @param val
     * @return
     */
    public boolean setIntValue(String field, int val) {
        // Same reuse and rollback rules as setValue, for a primitive int stored as type "i".
        if (!isValidTag(field)) {return false;}  // Your Data will get lost if it is not legal!!!
        ParseXML newnode = null;
        boolean nodeisnew = false;
        try {
            if (hasChildren()) {
                newnode = getFirstSubNode(field);
            }
            if (newnode == null) {
                newnode = new ParseXML(field);
                addSubNode(newnode);
                nodeisnew = true;
            }
            newnode.setNodeParm("type", "i");
            newnode.setNodeParm("val", Integer.toString(val));
            return true;
        } catch (Exception ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, ex, "Data_Record.setIntValue(" + field + "," + val + ")");
        }
        if (nodeisnew) { removeNode(newnode);}
        return false;
    }
    
//------------------------------------------------------------------------
    /**
     * Set a byte value into the Data_Record
     * @param field
     * @param val
     * @return
     */
    public boolean setByteValue(String field, byte val) {
        // Same reuse and rollback rules as setValue, for a primitive byte stored as type "b".
        if (!isValidTag(field)) {return false;}  // Your Data will get lost if it is not legal!!!
        ParseXML newnode = null;
        boolean nodeisnew = false;
        try {
            if (hasChildren()) {
                newnode = getFirstSubNode(field);
            }
            if (newnode == null) {
                newnode = new ParseXML(field);
                addSubNode(newnode);
                nodeisnew = true;
            }
            newnode.setNodeParm("type", "b");
            newnode.setNodeParm("val", Byte.toString(val));
            return true;
        } catch (Exception ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, ex, "Data_Record.setByteValue(" + field + "," + val + ")");
        }
        if (nodeisnew) { removeNode(newnode);}
        return false;
    }

//------------------------------------------------------------------------

}
