/*
 * Lets the user pick a tax rate from the shared tax-rate table and read it back as a rate, a
 * description or a record id. loadList rebuilds the combo model from the table sorted by value.
 * The model has a leading blank item for no tax and, for enterprise admins with QB_ON false, a
 * trailing entry that creates a new rate. The Edit button is shown under the same condition. Each
 * selection change goes through selectionChangeAction, which leaves records as they are and turns
 * any other string into a record through setSelectedValue or the new-rate dialog.
 */
package com.valnolia;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JPanel;

public class Control_TaxSelector extends JPanel {
    static final String ADDSTR = "<new rate>";
    private static final Data_TableTaxRates DTTR = Data_TableTaxRates.get_Pointer();
    ArrayList items = new ArrayList();
    Control_Wide_ComboBox jcbSel = new Control_Wide_ComboBox();
    JButton jbEdit = new JButton("Edit");
    DefaultComboBoxModel dcbm;
    private static final Data_User_Settings USER = Data_User_Settings.get_Pointer();
    /**
     * As a static final, this is read once when the class initialises and stays fixed for every
     * instance after that.
     */
    private static final boolean QB_ON = USER.isUsingQBIntegration();
    private int btnW = 30;
    private boolean showB = true;

    public Control_TaxSelector() {
        super.setLayout(null);
        // The Edit button and the add entry share this test; when the button is hidden, btnW 0
        // lets the combo take the full width.
        showB = !QB_ON && Data_User_Settings.get_Pointer().isEnterpriseAdmin(); //don't show if using Quickbooks tax rates
        if (!showB) btnW = 0;
        Global.p3init(jcbSel,this,true,Global.D10B,100-btnW,20,0,0);
        Global.p3init(jbEdit,this,showB,Global.D9P,btnW,20,100,0);
        jbEdit.setMargin(new Insets(0,0,0,0));
        jbEdit.setToolTipText("Edit the selected tax rate record.");
        jcbSel.setMaximumRowCount(20);

        jcbSel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectionChangeAction();
        }});
        jbEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editRecordAction();
        }});

        loadList();
        // super.setSize bypasses the override, so the children keep the widths p3init gave them
        // above.
        super.setSize(130,20);
    }

    @Override
    public void setSize(int w, int h) {
        // Enforces a minimum of 130 by 20 and keeps the button on the right edge; e.g. w 200 with
        // btnW 30 gives a combo 170 wide and the button at x 170.
        if (w<130) w = 130;
        if (h<20) h = 20;
        jcbSel.setSize(w-btnW,h);
        jbEdit.setSize(btnW,h);
        jbEdit.setLocation(w-btnW,0);
        super.setSize(w,h);
    }

    /**
     * Returns 0.0 if not set.
     */
    public double getSelectedRate() {
        Object obj = jcbSel.getSelectedItem();
        if (obj==null) return 0.0;
        if (Data_Row_TaxRate.class.isInstance(obj)) {
            return ((Data_Row_TaxRate) obj).getRate();
        } else {
            try {
                // Text items are cleaned and parsed as a number, and anything that cannot be
                // parsed gives 0.0.
                return Double.parseDouble(P3Util.cleanNumberString(obj.toString()));
            } catch (Exception e) {
                return 0.0;
            }
        }
    }

    /**
     * Returns the description of the tax rate, or an empty String if nothing is selected.
     * @return The description of the tax rate, or an empty String if nothing is selected.
     */
    public String getSelectedValue() {
        Object obj = jcbSel.getSelectedItem();
        if (obj==null) return "";
        // Items that are not records fall back to the parsed rate as text, e.g. "0.0".
        if (Data_Row_TaxRate.class.isInstance(obj)) {
            return ((Data_Row_TaxRate) obj).toString();
        } else return getSelectedRate() + "";
    }

    public String getSelectedP3ID() {
        Object obj = jcbSel.getSelectedItem();
        if (obj==null) return "";
        if (Data_Row_TaxRate.class.isInstance(obj)) {
            return ((Data_Row_TaxRate) obj).index;
        } else return getSelectedRate() + "";
    }

    public boolean setSelectedP3ID(String instr) {
        // Searches only the items currently loaded, comparing each record's index; when none
        // matches it returns false and keeps the current selection.
        for (int i = 0; i < items.size(); i++) {
            Object obj = items.get(i);
            if (obj!=null && Data_Row_TaxRate.class.isInstance(obj)) {
                if (((Data_Row_TaxRate) obj).index.equals(instr)) {
                    jcbSel.setSelectedItem(obj);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Selects the item with description instr in the list.
     * @param instr A string containing either the description of the tax rate
     * or the rate itself (either as a decimal or a percentage, e.g. 0.075 or 7.5%)
     */
    public void setSelectedValue(String instr) {
        if (instr.isEmpty()) {
            jcbSel.setSelectedItem(null);
            return;
        }
        // Matching runs in order: first by description across every row of the shared table, then
        // by the parsed rate, where "7.5%" becomes 0.075 and is compared with exact double
        // equality.
        for (Data_Table_Row item : DTTR.table.values()) {
            if (item.toString().equals(instr)) {
                jcbSel.setSelectedItem(item);
                return;
            }
        }
        boolean hasPctSign = instr.contains("%");
        double val = P3Util.stringToDouble(instr);
        if (hasPctSign) val = val / 100;
        // Don't add new tax rate if val is 0
        if (val == 0) {
            jcbSel.setSelectedItem(null);
            return;
        }
        for (Data_Table_Row item : DTTR.table.values()) {
            if (((Data_Row_TaxRate)item).getRate() == val) {
                jcbSel.setSelectedItem(item);
                return;
            }
        }
        // Create new tax rate item and fill in the value
        Data_Row_TaxRate newTaxItem = DTTR.createNewRecord("");
        newTaxItem.setValue(Data_TableTaxRates.VALUE, val + "");
        jcbSel.setSelectedItem(newTaxItem);
    }

    public void editRecordAction() {
        Object obj = jcbSel.getSelectedItem();
        if (obj!=null && Data_Row_TaxRate.class.isInstance(obj)) {
            TaxRate_Editor_Dialog d = new TaxRate_Editor_Dialog(Global.getParentDialog(jbEdit), (Data_Row_TaxRate) obj);
            // Selecting "" first makes the edited record count as a fresh selection; the blank
            // item goes through setSelectedValue, which clears the selection, and selecting d.tri
            // afterwards returns early in selectionChangeAction because it is a record.
            jcbSel.setSelectedItem("");
            jcbSel.setSelectedItem(d.tri);
            d.dispose();
        }
    }

    public void selectionChangeAction() {
        final Object selRate = jcbSel.getSelectedItem();
        if (selRate!=null) {
            // Records need no further handling, and this return also ends the recursion when the
            // code below selects a record again.
            if (Data_Row_TaxRate.class.isInstance(selRate)) return;

            // The add entry opens the editor on a fresh record; any other string, such as the
            // blank item, goes to setSelectedValue, which clears the selection for the blank item.
            if (selRate.equals(ADDSTR)) {
                Data_Row_TaxRate newRate = DTTR.createNewRecord("");
                TaxRate_Editor_Dialog tred = new TaxRate_Editor_Dialog(Global.getParentDialog(this), newRate);
                // Only a saved dialog adds the record and rebuilds the list so the record appears
                // in value order; cancelling clears the selection.
                if (tred.saveChanges) {
                    DTTR.addRecord(newRate);
                    loadList();
                    jcbSel.setSelectedItem(newRate);
                } else {
                    jcbSel.setSelectedItem(null);
                }
                tred.dispose();
            } else {
                setSelectedValue(selRate.toString());
            }
        }
    }

    @Override
    public void setEnabled(boolean ison) {
        jcbSel.setEnabled(ison);
        jbEdit.setEnabled(ison);
    }

    public void reloadList() {
        // Keeps the current selection object across the model rebuild.
        Object cursel = jcbSel.getSelectedItem();
        loadList();
        jcbSel.setSelectedItem(cursel);
    }

    private void loadList() {
        items.clear();
        items.add(""); //empty item (no tax)
        // Resets sortation and filters on the shared table before sorting by VALUE, so any sort or
        // filter other code has set on DTTR is replaced.
        DTTR.clearSortation();
        DTTR.clearFilters();
        DTTR.setSortation(Data_TableTaxRates.VALUE);
        DTTR.getResults();
        for (Data_Table_Row next : DTTR.resultArray) {
            // With QB_ON, only rows that have an EXTACTCODE value are listed.
            if (!QB_ON || next.getValue(Data_TableTaxRates.EXTACTCODE).length()>0) items.add(next);
        }
        if (!QB_ON && Data_User_Settings.get_Pointer().isEnterpriseAdmin()) items.add(ADDSTR); //don't show if using Quickbooks tax rates
        dcbm = new DefaultComboBoxModel(items.toArray());
        jcbSel.setModel(dcbm);
    }
}
