/*
 * Shows a modal dialog with three editable combo boxes for a currency's label, symbol and ISO
 * code, filled from Global option lists. The constructor builds and shows the dialog, and
 * setVisible blocks until OK or Cancel hides it. The caller then reads confirmed and the selected
 * items from the public fields. Picking a listed label sets the symbol and ISO code found at the
 * same list index.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

@SuppressWarnings("serial")
public class Control_Currency_Selector extends JDialog {

    private JButton jBOK = new JButton("OK");
    private JButton jBCancel = new JButton("Cancel");
    
    /**
     * Set to true only by OK; it stays false after Cancel or closing the window.
     */
    public boolean confirmed = false;
    
    public JComboBox jCBLBL = new JComboBox(Global.optsCur);
    public JComboBox jCBSYM = new JComboBox(Global.optsCursym);
    public JComboBox jCBISO = new JComboBox(Global.optsCurISO);

    /**
     * Shows a modal dialog for choosing a currency label, symbol and ISO code.
     *
     * @param parent the parent component
     * @param label  the currency label
     * @param symbol the currency symbol
     * @param isoCode ISO Code
     */
    public Control_Currency_Selector(Component parent, String label, String symbol, String isoCode) {
        // With a null layout, no layout manager positions the components.
        super.setLayout(null);
        super.setTitle("Currency Selector");
        Global.p3init(this.jCBLBL, super.getContentPane(),
                true, Global.D11B, 160, 20, 5, 5);
        Global.p3init(this.jCBSYM, super.getContentPane(),
                true, Global.D12B, 50, 20, 170, 5);
        Global.p3init(this.jCBISO, super.getContentPane(),
                true, Global.D11B, 50, 20, 225, 5);
        Global.p3init(this.jBOK, super.getContentPane(),
                true, Global.D11B, 70, 20, 70, 35);
        Global.p3init(this.jBCancel, super.getContentPane(),
                true, Global.D11B, 70, 20, 145, 35);
        this.jBOK.setMargin(Global.MARGINS0);
        this.jBCancel.setMargin(Global.MARGINS0);

        this.jCBLBL.setEditable(true);
        this.jCBLBL.setMaximumRowCount(30);
        // Initial selections are made before the label listener exists, so the given symbol and
        // ISO code are not overwritten.
        this.jCBLBL.setSelectedItem(label);
        this.jCBSYM.setEditable(true);
        this.jCBSYM.setMaximumRowCount(30);
        this.jCBSYM.setSelectedItem(symbol);
        // isoCode must be non-null; an empty code is looked up from the label.
        if ( isoCode.isEmpty() ) {
            isoCode = Global.getCurrencyISOCodeFor(label);
        }
        this.jCBISO.setEditable(true);
        this.jCBISO.setMaximumRowCount(30);
        this.jCBISO.setSelectedItem(isoCode);

        this.jBCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });
        this.jBOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                confirmed = true;
                closeWindow();
            }
        });
        this.jCBLBL.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCurrencyLabel();
            }
        });

        super.setSize(300, 100);
        super.setLocationRelativeTo(parent);
        super.setResizable(false);
        super.setModal(true);
        // On a modal dialog this call blocks until closeWindow hides it, so the listeners must be
        // registered first.
        super.setVisible(true);
    }

    private void setCurrencyLabel() {
        // Text typed into the box that is not in the list gives -1 and leaves the symbol and ISO
        // code unchanged. Both lookup arrays are read at the same index as the label list.
        int sel = this.jCBLBL.getSelectedIndex();
        if (sel > -1) {
            this.jCBISO.setSelectedItem(Global.optsCurISO[sel]);
            this.jCBSYM.setSelectedItem(Global.optsCurSymMap[sel]);
        }
    }

    private void closeWindow() {
        // Hiding the dialog ends the modal wait, so the constructor returns to its caller.
        super.setVisible(false);
        super.setModal(false); 
    }
}
