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
    private static final Integer[] LIST_IDS = {5,6,7,8,21,22,23,24};
    private static final String[] STORAGE_TAGS = {"EXTPORQ1","EXTPORQ2","EXTPOQ1","EXTPOQ2","EXTSALESORDNUM","SPECIALFIELD2","SPECIALFIELD3","SPECIALFIELD4"};
    private int dataType = 0;
    public int listID = -1;

    private Data_User_Settings user;
    private JComponent gizmo;

    private static String[] storageTags = new String[]{
        "", "", "", "", "", "EXTPORQ1", "EXTPORQ2", "EXTPOQ1", "EXTPOQ2", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "EXTSALESORDNUM", "SPECIALFIELD2", "SPECIALFIELD3", "SPECIALFIELD4", "", "", "", "", "",
        "", "", "", "", "", "", ""
    };

    public Control_Special_Field(int listID) {
        user = Data_User_Settings.get_Pointer();
        gizmo = new JTextField();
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
            gizmo = new Control_Wide_ComboBox(values.toArray());
            ((JComboBox) gizmo).setEditable(dataType==1);
        }
        if (dataType==3) {
            gizmo = new JDateChooser(null, user.getDateFormatPattern());
        }
        if (dataType==4) {
            gizmo = new Control_DateTime_Selector(Global.simpleMySQLDateFormat.toPattern());
        }

        super.add(gizmo);
        gizmo.setLocation(0, 0);
        gizmo.setSize(20, 200);        
        super.setSize(20, 200);
        super.validate();
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        if (gizmo != null) gizmo.setSize(w, h);
    }

    @Override
    public void setSize(Dimension d) {
        super.setSize(d);
        if (gizmo != null) gizmo.setSize(d);
    }

    @Override
    public void setVisible(boolean vis) {
        if (gizmo != null) gizmo.setVisible(vis);
    }

    @Override
    public void setFont(Font font) {
        if (gizmo != null) gizmo.setFont(font);
    }

    @Override
    public void setForeground(Color color) {
        if (gizmo != null) gizmo.setForeground(color);
    }

    @Override
    public void setBackground(Color color) {
        if (gizmo != null) gizmo.setBackground(color);
    }

    public String getText() {
        if (dataType == 0) return ((JTextField) gizmo).getText();
        if (dataType == 1 || dataType == 2) {
            Object obj = ((JComboBox) gizmo).getSelectedItem();
            if (obj == null) return "";
            return obj.toString();
        }
        if (dataType == 3) return ((JDateChooser) gizmo).getDate() == null ? "" : Global.simpleDateFormat14.format(((JDateChooser) gizmo).getDate());
        if (dataType == 4) return Global.simpleDateFormat14.format(((Control_DateTime_Selector) gizmo).getDate());
        return "";
    }

    public void setText(String input) {
        if (dataType == 0) ((JTextField) gizmo).setText(input);
        if (dataType == 1) ((JComboBox) gizmo).setSelectedItem(input);
        if (dataType == 2) {
            ((JComboBox) gizmo).setSelectedItem(input);
            if (!input.equals(getText())) {
                ((JComboBox) gizmo).addItem(input);
                ((JComboBox) gizmo).setSelectedItem(input);
            }
        }
        if (dataType == 3) {
            try {
                ((JDateChooser) gizmo).setDate(Global.simpleDateFormat14.parse(input));
            } catch (Exception e) {
            ((JDateChooser) gizmo).setDate(Calendar.getInstance().getTime());
            }
        }
        if (dataType == 4) {
            try {
                ((Control_DateTime_Selector) gizmo).setDate(Global.simpleDateFormat14.parse(input));
            } catch (Exception e) {
            ((Control_DateTime_Selector) gizmo).setDate(Calendar.getInstance().getTime());
            }
        }
    }

    public Date getDate() {
        if (dataType == 3) return ((JDateChooser) gizmo).getDate() != null ? ((JDateChooser) gizmo).getDate() : Calendar.getInstance().getTime();
        if (dataType == 4) return ((Control_DateTime_Selector) gizmo).getDate();
        return Calendar.getInstance().getTime();
    }

    public void setDate(Date d) {
        if (dataType == 3) ((JDateChooser) gizmo).setDate(d);
        else if (dataType == 4) ((Control_DateTime_Selector) gizmo).setDate(d);
        else setText(Global.simpleDateFormat14.format(d));
    }

    public String getStorageTag() {
        return storageTags[listID];
    }

    public static String getStorageTag(int lstID) {
        return storageTags[lstID];
    }

}
