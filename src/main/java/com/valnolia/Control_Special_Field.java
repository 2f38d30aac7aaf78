/*
 * Wraps one editing control for a special-field list and exposes its value as text or as a date.
 * The constructor asks the user's network data for the list's control type and builds the matching
 * editor. That type never changes afterwards, so getText, setText, getDate and setDate all branch
 * on it and cast editor to match. Dates go in and out as strings through
 * Global.simpleDateFormat14. The size overrides resize the editor with the panel so it always
 * fills it, and the appearance overrides pass straight to the editor.
 */
package com.valnolia;

import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Control_Special_Field extends JPanel {
    /**
     * Pairs each list id with the tag at the same position; these pairs are the non-empty entries
     * of storageTags, e.g. 21 with EXTSALESORDNUM.
     */
    private static final Integer[] LIST_IDS = {5,6,7,8,21,22,23,24};
    private static final String[] STORAGE_TAGS = {"EXTPORQ1","EXTPORQ2","EXTPOQ1","EXTPOQ2","EXTSALESORDNUM","SPECIALFIELD2","SPECIALFIELD3","SPECIALFIELD4"};
    private int dataType = 0;
    public int listID = -1;

    private Data_User_Settings user;
    private JComponent editor;

    /**
     * Indexed directly by list id, with 37 slots from 0 to 36; only ids 5-8 and 21-24 hold a tag,
     * so any other id in range gives an empty string, and an id outside the range throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] storageTags = new String[]{
        "", "", "", "", "", "EXTPORQ1", "EXTPORQ2", "EXTPOQ1", "EXTPOQ2", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "EXTSALESORDNUM", "SPECIALFIELD2", "SPECIALFIELD3", "SPECIALFIELD4", "", "", "", "", "",
        "", "", "", "", "", "", ""
    };

    public Control_Special_Field(int listID) {
        user = Data_User_Settings.get_Pointer();
        editor = new JTextField();
        // Null layout, so the editor is placed by hand at 0,0 and the setSize overrides below keep
        // it sized to the panel.
        super.setLayout(null);
        this.listID = listID;

        // Choose the editing control according to the list's configured control type
        dataType = user.networkdata.getSpecialFieldControlType(listID);
        if (dataType==1 || dataType==2) {
            ParseXML list = Data_Network.lists[listID];
            ArrayList<String> values = new ArrayList<String>();
            for (ParseXML next : list.getChildrenArray()) {
                values.add(next.findFirst("LABEL").dataValue);
            }
            editor = new Control_Wide_ComboBox(values.toArray());
            ((JComboBox) editor).setEditable(dataType==1);
        }
        if (dataType==3) {
            editor = new JDateChooser(null, user.getDateFormatPattern());
        }
        if (dataType==4) {
            editor = new Control_DateTime_Selector(Global.simpleMySQLDateFormat.toPattern());
        }

        super.add(editor);
        editor.setLocation(0, 0);
        editor.setSize(20, 200);        
        super.setSize(20, 200);
        super.validate();
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        if (editor != null) editor.setSize(w, h);
    }

    @Override
    public void setSize(Dimension d) {
        super.setSize(d);
        if (editor != null) editor.setSize(d);
    }

    @Override
    public void setVisible(boolean vis) {
        // Only the editor is shown or hidden; super is never called, so the panel's own visibility
        // does not change.
        if (editor != null) editor.setVisible(vis);
    }

    @Override
    public void setFont(Font font) {
        // The null check covers calls from the JPanel superclass constructor, which sets the
        // look-and-feel font and colours before the constructor body assigns editor.
        if (editor != null) editor.setFont(font);
    }

    @Override
    public void setForeground(Color color) {
        if (editor != null) editor.setForeground(color);
    }

    @Override
    public void setBackground(Color color) {
        if (editor != null) editor.setBackground(color);
    }

    public String getText() {
        // Combos return the selected item's text, or "" when nothing is selected; date controls
        // are formatted with simpleDateFormat14, and an empty chooser gives "".
        if (dataType == 0) return ((JTextField) editor).getText();
        if (dataType == 1 || dataType == 2) {
            Object obj = ((JComboBox) editor).getSelectedItem();
            if (obj == null) return "";
            return obj.toString();
        }
        if (dataType == 3) return ((JDateChooser) editor).getDate() == null ? "" : Global.simpleDateFormat14.format(((JDateChooser) editor).getDate());
        if (dataType == 4) return Global.simpleDateFormat14.format(((Control_DateTime_Selector) editor).getDate());
        return "";
    }

    public void setText(String input) {
        if (dataType == 0) ((JTextField) editor).setText(input);
        if (dataType == 1) ((JComboBox) editor).setSelectedItem(input);
        // A non-editable combo ignores a value that is not in its list, so the selection check
        // fails, and the value is appended as a new item and then selected; the editable type 1
        // combo takes the value directly.
        if (dataType == 2) {
            ((JComboBox) editor).setSelectedItem(input);
            if (!input.equals(getText())) {
                ((JComboBox) editor).addItem(input);
                ((JComboBox) editor).setSelectedItem(input);
            }
        }
        if (dataType == 3) {
            // Input that simpleDateFormat14 cannot parse sets the current date and time instead of
            // clearing the control.
            try {
                ((JDateChooser) editor).setDate(Global.simpleDateFormat14.parse(input));
            } catch (Exception e) {
            ((JDateChooser) editor).setDate(Calendar.getInstance().getTime());
            }
        }
        if (dataType == 4) {
            try {
                ((Control_DateTime_Selector) editor).setDate(Global.simpleDateFormat14.parse(input));
            } catch (Exception e) {
            ((Control_DateTime_Selector) editor).setDate(Calendar.getInstance().getTime());
            }
        }
    }

    public Date getDate() {
        // An empty date chooser and every non-date type report the current time rather than null.
        if (dataType == 3) return ((JDateChooser) editor).getDate() != null ? ((JDateChooser) editor).getDate() : Calendar.getInstance().getTime();
        if (dataType == 4) return ((Control_DateTime_Selector) editor).getDate();
        return Calendar.getInstance().getTime();
    }

    public void setDate(Date d) {
        // Date controls take the Date directly; every other type receives it as text formatted
        // with simpleDateFormat14.
        if (dataType == 3) ((JDateChooser) editor).setDate(d);
        else if (dataType == 4) ((Control_DateTime_Selector) editor).setDate(d);
        else setText(Global.simpleDateFormat14.format(d));
    }

    public String getStorageTag() {
        // Uses this instance's listID, so the range rules of storageTags apply.
        return storageTags[listID];
    }

    public static String getStorageTag(int lstID) {
        return storageTags[lstID];
    }

}
