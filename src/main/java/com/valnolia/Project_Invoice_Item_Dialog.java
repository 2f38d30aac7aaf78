/*
 * Edits one invoice line item of a project in a modal Swing dialog: description, quantity, rate
 * type, unit rate, price, taxability, customer item code and, when accounting integration permits,
 * an external accounting item. The constructor takes the given record, or asks the project for a
 * new one, builds the widgets, copies record fields into them and lists the proposal options
 * before showing the dialog. Focus-lost handlers write quantity, unit rate and price straight into
 * the record and call setPriceDisplay to recompute whichever of price or rate depends on the
 * others. Save & Close, the menu item and the window close box all run jButtonOKActionPerformed,
 * which writes the remaining fields and disposes.
 */
package com.valnolia;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class Project_Invoice_Item_Dialog extends JDialog {

    NumberFormat MoneyFormat = Global.moneyFormat;
    NumberFormat PlainFormat = Global.plainFormat;
    NumberFormat QuantityFormat = Global.quantityFormat;
    NumberFormat PctFormat = Global.pctFormat;

    /**
     * Combo items for RateType; setPriceDisplay reads the selected index, treating index 6 as per
     * thousand and index 7 as a case that zeroes all three numeric fields.
     */
    String[] list = Data_Project.RATELABELS;

    Data_User_Settings user = Data_User_Settings.get_Pointer();

    /**
     * Set once in the constructor; isANewItem decides whether the record is appended to the
     * project's item list when the dialog closes.
     */
    Data_Project project = null;
    Data_Project.PIItem_Record item = null;
    boolean isANewItem = false;

    /**
     * Filled by loadData and used by loadPropOps, so loadData must run first.
     */
    String currencySymbol = "";
    String sourceFileName = "";
    String selectedBidderID = "";

    JMenuBar jmb = new JMenuBar();
    JMenu jmDialog = new JMenu("Dialog");
    JMenuItem jmiClose = new JMenuItem("Save & Close");
    JMenu jmHelp = new JMenu("Help");
    JMenuItem jmiHelp = new JMenuItem("Web Page");
    JMenuItem jmiEPS = new JMenuItem("Email P3Support");

    JButton jButtonOK = new JButton("Save & Close");
    JPanel jPanelItem = new JPanel();
    JScrollPane jspDesc = new JScrollPane();
    JLabel jlDesc = new JLabel("Description: ");
    Util_Clean_Text jtaDesc = new Util_Clean_Text(false);

    JButton jbGetSpecs = new JButton("Insert Job Specs Text");

    JComboBox RateType = new JComboBox(list);
    Util_Price_Field RateAmt = new Util_Price_Field(0.0, 12);
    Util_Price_Field Price = new Util_Price_Field(0.0, 12);
    Util_Quantity_Field Quantity = new Util_Quantity_Field(0, 12);

    JLabel jlRateType = new JLabel("Price per", SwingConstants.CENTER);
    JLabel jlRateAmt = new JLabel("Unit Rate", SwingConstants.CENTER);
    JLabel jlPrice = new JLabel("Price", SwingConstants.CENTER);
    JLabel jlQuantity = new JLabel("Quantity", SwingConstants.CENTER);

    JCheckBox jcbTaxable = new JCheckBox("Taxable Item (include in taxable subtotal on invoice)");

    JPanel jpPropData = new JPanel(null);
    JScrollPane jspPropOpts = new JScrollPane();
    DefaultListModel dlmOptsModel = new DefaultListModel();

    /**
     * Row i of this list shows proposal option i + 1, because options are numbered from 1.
     */
    JList jlPropOpts = new JList(dlmOptsModel);
    JLabel jLabelProp = new JLabel("Proposal Data (click a price to select it for the invoice) ", SwingConstants.LEFT);

    //these are used for accounting integration:

    JPanel jpQB = new JPanel(null);
    /**
     * Its model is replaced by loadExtAcctItems; it only becomes visible when accounting updates
     * are allowed.
     */
    JComboBox jCBExtAcctItem = new JComboBox();
    JLabel jLExtAcctItem = new JLabel();
    JTextField jTFCustCode = new JTextField(); //optional vendor/client cross-reference, based on client's preference
    JLabel jLCustCode = new JLabel();

    /**
     * **************************************************************************************
     * Construct with Parent
     * ***************************************************************************************
     */
    public Project_Invoice_Item_Dialog(Dialog parParent, Data_Project parProject, Data_Project.PIItem_Record parItem) {

        // Created non-modal; modality is switched on just before setVisible, so the constructor's
        // final setVisible call blocks until the dialog is disposed.
        super(parParent, false);
        project = parProject;
        if (parItem == null) {
            isANewItem = true;
            // A new record stays outside the project's item list until the dialog closes through
            // jButtonOKActionPerformed.
            item = project.getNewBudgetRecord();
        } else {
            item = parItem;
        }
        // If building the widgets fails, the dialog is disposed and never shown, and a new record
        // is never added to the project.
        try {
            initComponents();
        } catch (Exception e) {
            super.dispose();
            return;
        }

        RateAmt.setFractionDigits(6); //6 fraction digits for unit rates
        RateAmt.setCurrency(parProject.getCurrencySymbol());
        Price.setCurrency(parProject.getCurrencySymbol());

        jPanelItem.setBorder(Global.border);
        jpPropData.setBorder(Global.border);

        // The external item list is loaded before loadData, so setExtItem inside loadData selects
        // from a filled combo box.
        if (Accounting_Integration.allowExtAcctINVUpdates()) {
            loadExtAcctItems();
        }

        loadData();
        loadPropOps();

        // Rate is derived from price once more after loading, as in the Price focus-lost handler.
        setPriceDisplay(false);

        super.setTitle("Invoice Item Editor");
        super.getContentPane().setLayout(null);
        super.setSize(new Dimension(750, 500));
        super.setResizable(false);
        super.setLocationRelativeTo(parParent);
        super.setModal(true);

        super.setVisible(true);
    }

//Initialize the components on the screen

    /**
     * *************************************************************************************
     * Initialize Components
     * **************************************************************************************
     */
    private void initComponents() throws Exception {

        this.setJMenuBar(jmb);
        jmb.setBackground(Global.colorMenuBar);
        jmb.add(jmDialog);
        jmDialog.add(jmiClose);
        jmiClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonOKActionPerformed();
            }
        });

        jmb.add(jmHelp);
        jmHelp.add(jmiHelp);
        jmiHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    BrowserLauncher.openURL(Global.helpURL + "invoice.html");
                } catch (Exception ex) {
                }
            }
        });
        jmHelp.add(jmiEPS);
        jmiEPS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                Send_Email_Now_Dialog.sendSupportEmail(jButtonOK);
            }
        });

        jmb.add(Box.createHorizontalGlue()); //forces right side

        jmb.add(jButtonOK);
        jButtonOK.setVisible(true);
        jButtonOK.setSize(new Dimension(75, 20));
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonOKActionPerformed();
            }
        });

        jPanelItem.setLayout(null);
        jpPropData.setLayout(null);

        // All panels use null layouts, so each widget gets an absolute size and position here.
        Global.p3init(jPanelItem, getContentPane(), true, null, 735, 400, 5, 5);
        Global.p3init(jtaDesc, jspDesc.getViewport(), true, Global.D12P, 350, 285, 5, 25);
        Global.p3init(jlDesc, jPanelItem, true, null, 85, 20, 5, 5);
        Global.p3init(jspDesc, jPanelItem, true, null, 350, 285, 5, 25);
        Global.p3init(jbGetSpecs, jPanelItem, true, Global.D10P, 350, 20, 5, 310);
        Global.p3init(jcbTaxable, jPanelItem, true, Global.D10P, 80, 20, 390, 25);
        Global.p3init(Quantity, jPanelItem, true, Global.D10P, 80, 20, 390, 25);
        Global.p3init(RateType, jPanelItem, true, Global.D10P, 80, 20, 470, 25);
        Global.p3init(RateAmt, jPanelItem, true, Global.D10P, 80, 20, 550, 25);
        Global.p3init(Price, jPanelItem, true, Global.D10P, 80, 20, 630, 25);
        Global.p3init(jlQuantity, jPanelItem, true, null, 80, 20, 390, 5);
        Global.p3init(jlRateType, jPanelItem, true, null, 80, 20, 470, 5);
        Global.p3init(jlRateAmt, jPanelItem, true, null, 80, 20, 550, 5);
        Global.p3init(jlPrice, jPanelItem, true, null, 80, 20, 630, 5);

        Global.p3init(jcbTaxable, jPanelItem, true, Global.D10B, 310, 15, 390, 60);

        Global.p3init(jpPropData, jPanelItem, true, null, 330, 160, 390, 90);
        // The customer code and accounting widgets start hidden and are shown only in the
        // accounting block below.
        Global.p3init(jLCustCode, jPanelItem, false, Global.D10P, 300, 15, 390, 315);
        Global.p3init(jTFCustCode, jPanelItem, false, Global.D10P, 300, 20, 390, 330);
        Global.p3init(jpQB, jPanelItem, false, null, 330, 50, 390, 260);
        Global.p3init(jLExtAcctItem, jpQB, false, Global.D10P, 300, 15, 5, 5);
        Global.p3init(jCBExtAcctItem, jpQB, false, Global.D10P, 300, 20, 5, 20);
        //accounting setups are below

        Global.p3init(jLabelProp, jpPropData, true, null, 320, 20, 5, 5);
        Global.p3init(jlPropOpts, jspPropOpts.getViewport(), true, null, 320, 120, 5, 30);
        Global.p3init(jspPropOpts, jpPropData, true, null, 320, 120, 5, 30);

        jpQB.setBorder(Global.border);
        jpQB.setBackground(Global.colorQB);

        jspDesc.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jspDesc.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jspPropOpts.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jspPropOpts.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        jtaDesc.setText("Enter an Item Description...");
        jtaDesc.setWrapStyleWord(true);
        jtaDesc.setLineWrap(true);

        RateType.setEditable(true); //editable, so values not in the list can still be shown
        ((BasicComboBoxRenderer) RateType.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
        Quantity.setHorizontalAlignment(SwingConstants.RIGHT);
        RateAmt.setHorizontalAlignment(SwingConstants.RIGHT);
        Price.setHorizontalAlignment(SwingConstants.RIGHT);

        jCBExtAcctItem.setEditable(false);
        jCBExtAcctItem.setMaximumRowCount(25); //show up to 25 rows before scrolling (default is 8)

        // Accounting widgets and their listeners exist only when the integration allows invoice
        // updates; otherwise the panel stays hidden and EXTITEMID is neither loaded nor saved.
        if (Accounting_Integration.allowExtAcctINVUpdates()) {
            jpQB.setVisible(true);
            jLExtAcctItem.setText(Accounting_Integration.getName() + ": " + user.getEnterpriseLabel(3));
            jLExtAcctItem.setVisible(true);
            jCBExtAcctItem.setVisible(true);
            // This fires on every selection change, including the setSelectedItem calls in
            // setExtItem; changedItemSelection returns at once unless the add-item entry was
            // picked.
            jCBExtAcctItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    // This is for handling if the user wants to add an item from within p3
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    changedItemSelection();
                    setCursor(Cursor.getDefaultCursor());
                }
            });
            //next lines control taxable checkbox
            boolean isQB = user.isUsingQBIntegration();
            // When QuickBooks integration is in use the box is disabled, so the TAXI value loaded
            // from the record is saved back unchanged.
            jcbTaxable.setEnabled(!isQB);

            if (isQB) {
                jcbTaxable.setText("Taxable Item (taxability determined by " + Accounting_Integration.getName() + ": " + user.getEnterpriseLabel(3) + ")");
            }
            boolean custCodeOn = false;
            // If the customer record cannot be read, the code stays false and the customer code
            // field stays hidden.
            try {
                custCodeOn = project.getCustRecord().isLineItemCodeRequired();
            } catch (Exception e) {
                //do nothing
            }

            jLCustCode.setText(user.getEnterpriseLabel(21));
            jLCustCode.setVisible(custCodeOn);
            jTFCustCode.setVisible(custCodeOn);

        }

        // Tab in the description area moves focus to the taxable checkbox, and Shift+Tab moves it
        // to the OK button.
        jtaDesc.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ev) {
                if (ev.getKeyCode() == KeyEvent.VK_TAB) {
                    if (!ev.isShiftDown()) {
                        jcbTaxable.requestFocus();
                    } else {
                        jButtonOK.requestFocus();
                    }
                }
            }
        });

        jbGetSpecs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                insertSpecs();
            }
        });

        // A field that is not editable hands focus to the next control, so the focus chain skips
        // it.
        Quantity.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent ev) {
                if (Quantity.isEditable()) {
                    Quantity.setToEdit();
                } else {
                    RateType.requestFocus();
                }
            }

            // Storing INVQTY and then calling setPriceDisplay(true) recomputes the price from the
            // unit rate when the rate is positive: a quantity of 5000 at rate type 6 with a rate
            // of 12 gives a price of 5000 / 1000 * 12 = 60.
            public void focusLost(FocusEvent ev) {
                Quantity.setToDisplay();
                item.setValue("INVQTY", Quantity.getText());
                setPriceDisplay(true);
            }
        });

        Price.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent ev) {
                if (Price.isEditable()) {
                    Price.setToEdit();
                } else {
                    jButtonOK.requestFocus();
                }
            }

            // Here the price is the input and the unit rate is derived: a price of 60 for a
            // quantity of 5000 at rate type 6 gives a rate of 60 / 5000 * 1000 = 12.
            public void focusLost(FocusEvent ev) {
                Price.setToDisplay();
                item.setValue("INVOICE", Price.getText());
                setPriceDisplay(false);
            }
        });

        RateAmt.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent ev) {
                if (RateAmt.isEditable()) {
                    RateAmt.setToEdit();
                } else {
                    Price.requestFocus();
                }
            }

            // A new unit rate is stored and the price is recomputed from quantity times rate, as
            // for a quantity change.
            public void focusLost(FocusEvent ev) {
                RateAmt.setToDisplay();
                item.setValue("INVRATEAMT", RateAmt.getText());
                setPriceDisplay(true);
            }
        });

        // Swing reports both the deselect and the select event, so this runs twice per change;
        // choosing index 1 loads option 1's quantity and price from the record.
        RateType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ev) {
                if (RateType.getSelectedIndex() == 1) {
                    Quantity.setValue(P3Util.cleanNumberString(item.quantities.getStringValueAt(1)));
                    Price.setValue(P3Util.cleanNumberString(item.prices.getStringValueAt(1)));
                }
                setPriceDisplay(false);
            }
        });

        // Only a double-click acts; a single click just selects a row.
        jlPropOpts.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent ev) {
                if (ev.getClickCount() < 2) {
                    return; /*not dcl */
                }

                // Setting index 1 first triggers the RateType listener, which loads option 1; the
                // lines below then overwrite that with the clicked option's values.
                RateType.setSelectedIndex(1);
                int sel = jlPropOpts.getSelectedIndex() + 1;
                // With no row selected the index is -1, so sel is 0 and nothing is copied,
                // although the rate type has already been switched.
                if (sel < 1) {
                    return; /*no selection? */
                }
                Quantity.setValue(P3Util.cleanNumberString(item.quantities.getStringValueAt(sel)));
                Price.setValue(P3Util.cleanNumberString(item.prices.getStringValueAt(sel)));

                // The chosen price is stored at once; the quantity is stored only when the dialog
                // is saved.
                item.setValue("INVOICE", Price.getText());
                setPriceDisplay(false);
            }
        });

        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {
                thisWindowClosing(ev);
            }
        });
    }

    /**
     * Rebuilds the option list with one row per proposal option, from 1 to the project's option
     * count; a count of 0 leaves the list empty.
     */
    private void loadPropOps() {

        dlmOptsModel.clear();
        int optcnt = project.getOptCount();
        for (int i = 1; i < optcnt + 1; i++) { //options are numbered from 1

            String optTxt = "Option " + i + " - Quantity: " + Global.quantityFormat.format(item.quantities.getValueAt(i))
                    + " - Price: " + currencySymbol + Global.moneyFormat.format(item.prices.getValueAt(i));
            dlmOptsModel.addElement(optTxt);
        }
    }

    /**
     * *************************************************************************************
     * Insert Specs
     * **************************************************************************************
     */
    public void insertSpecs() {
        // Delegates to the proposal item dialog's static helper, which gets the project, the
        // record and the description area to write into.
        Project_Proposal_Item_Dialog.insertSpecs(project, item, jtaDesc);
    }

    /**
     * Closing the window saves, exactly as Save & Close does; there is no path that discards
     * edits.
     */
    void thisWindowClosing(WindowEvent e) {
        jButtonOKActionPerformed();
    }

    /**
     * *************************************************************************************
     * jButtonOKActionPerformed
     * *************************************************************************************
     */
    public void jButtonOKActionPerformed() {
        // Append first, then save: the record object is shared, so the fields written next also
        // reach the list entry.
        if (isANewItem) {
            project.projectItemList.add(item);
        }
        saveScreenData();
        setVisible(false);
        dispose();
    }

    /**
     * *************************************************************************************
     * Set Price Display
     * **************************************************************************************
     */
    private void setPriceDisplay(boolean useCPU) {

        // Parses all three fields with PlainFormat and treats any unparsable text as 0, so a blank
        // quantity gives q = 0.
        double mRate = 1.0;
        // All three fields are made editable again on every call.
        Price.setEditable(true);
        RateAmt.setEditable(true);
        Quantity.setEditable(true);

        double cpu;
        double q;
        try {
            q = PlainFormat.parse(Quantity.getText()).doubleValue();
        } catch (Exception ex) {
            q = 0.0;
        }

        try {
            cpu = PlainFormat.parse(RateAmt.getText()).doubleValue();
        } catch (Exception ex) {
            cpu = 0.0;
        }

        double p;
        try {
            p = PlainFormat.parse(Price.getText()).doubleValue();
        } catch (Exception ex) {
            p = 0.0;
        }

        // Rate type 7 clears quantity, rate and price to 0 and returns before any other
        // calculation.
        int rt = RateType.getSelectedIndex();
        if (rt == 7) {

            Quantity.setValue("0");
            RateAmt.setValue("0");
            Price.setValue("0");

            return;
        }

        if (rt == 6) { //per thousand
            mRate = 1000.0;
        }
        // With useCPU and a positive rate, price = quantity / mRate * rate; otherwise, if quantity
        // is nonzero, rate = price / quantity * mRate; with a quantity of 0 the rate field is
        // blanked, so it never divides by zero.
        if (useCPU && cpu > 0.0) {
            p = ((q / mRate) * cpu);
            Price.setValue(p + "");

        } else if (q != 0) {
            RateAmt.setValue(((p / q) * mRate) + "");

        } else {
            RateAmt.setText("");
        }
    }

    /**
     * **************************************************************************************
     * Load Data
     * ***************************************************************************************
     */
    private void loadData() { //reads the record

        currencySymbol = project.getCurrencySymbol();

        // The caret is reset to 0 so a long description opens scrolled to its start.
        jtaDesc.setText(item.getStringValue("ITEMNAME"));
        jtaDesc.setCaretPosition(0);

        // RateType is editable, so a stored label that is not in the list is still shown.
        RateType.setSelectedItem(item.getStringValue("INVRATETYPE"));
        RateAmt.setValue(item.getStringValue("INVRATEAMT"));
        Price.setValue(item.getStringValue("INVOICE"));
        Quantity.setValue(item.getStringValue("INVQTY"));
        // TAXI holds 1 for taxable; any other value leaves the box unchecked.
        jcbTaxable.setSelected(item.getbyteValue("TAXI") == 1);

        jTFCustCode.setText(item.getStringValue("CUSTITEMCODE"));

        if (Accounting_Integration.allowExtAcctINVUpdates()) {
            setExtItem();
        }

        setPriceDisplay(false);
    }

    /**
     * Selects the record's external item, falling back to the integration's default when it is
     * empty.
     */
    public void setExtItem() {
        String extitemid = item.getStringValue("EXTITEMID");
        if (extitemid.isEmpty()) {
            extitemid = Accounting_Integration.getDefaultItem();
        }
        jCBExtAcctItem.setSelectedItem(extitemid);
        if (!extitemid.isEmpty()) {
            // When the item is not in the combo box the selection does not change, so this check
            // finds ids missing from the list; without QuickBooks integration such an id is added
            // and selected.
            if (!jCBExtAcctItem.getSelectedItem().equals(extitemid)) {
                if (!user.isUsingQBIntegration()) {
                    jCBExtAcctItem.addItem(extitemid);
                    jCBExtAcctItem.setSelectedItem(extitemid);
                }
            }
        }
    }

    /**
     * **************************************************************************************
     * Save Screen Data
     * ***************************************************************************************
     */
    public void saveScreenData() { //called on OK
        // INVRATEAMT is not written here; it is stored only by the RateAmt focus-lost handler.
        item.setValue("INVRATETYPE", (String) RateType.getSelectedItem());

        item.setValue("INVOICE", Price.getText());
        item.setValue("INVQTY", Quantity.getText());

        item.setValue("ITEMNAME", jtaDesc.getText());
        item.setValue("CUSTITEMCODE", jTFCustCode.getText());

        if (jcbTaxable.isSelected()) {
            // TAXI is stored as a Byte, 1 for checked and 0 otherwise, matching the test in
            // loadData.
            item.setValue("TAXI", new Byte("1"));
        } else {
            item.setValue("TAXI", new Byte("0"));
        }

        if (Accounting_Integration.allowExtAcctINVUpdates()) {
            // With no selection, an empty string is stored as EXTITEMID.
            Object extitem = jCBExtAcctItem.getSelectedItem();
            if (null == extitem) {
                extitem = "";
            }
            item.setValue("EXTITEMID", extitem.toString()); //modify the table data
        }
    }

    /**
     * The repeated check makes this a no-op when updates are not allowed, whichever caller invokes
     * it.
     */
    private void loadExtAcctItems() { //called from dialog
        if (!Accounting_Integration.allowExtAcctINVUpdates()) {
            return;
        }
        ArrayList alItems = Accounting_Integration.getItemsAL(this, true);

        // Replaces the whole model, so ids added earlier by setExtItem are dropped until
        // setExtItem runs again.
        jCBExtAcctItem.setModel(new DefaultComboBoxModel(alItems.toArray())); /*convert to a combobox */
    }

    /**
     * Acts only when the special add-item entry is selected: it asks for a new id and adds it
     * through the integration package.
     */
    public void changedItemSelection() {

        try {
            String extitemid = (String) jCBExtAcctItem.getSelectedItem();
            if (null == extitemid) {
                return;
            }
            if (!extitemid.equals(Accounting_Integration.ADD_ITEM_STRING)) {
                return;
            }
            // This is for handling if the user wants to add an item from within p3
            if (Accounting_Integration.open(this)) {
                String newExtItemId = JOptionPane.showInputDialog(this, "Please enter a new " + Accounting_Integration.getName() + ": " + user.getEnterpriseLabel(3), "New Item Dialog", JOptionPane.QUESTION_MESSAGE);

                // A cancelled or empty entry selects the first row again, so the add-item entry
                // does not stay selected.
                if (newExtItemId == null || newExtItemId.isEmpty()) {
                    jCBExtAcctItem.setSelectedIndex(0);
                    return;
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                boolean reply = Accounting_Integration.jniExtPkg.addItem(this, newExtItemId);
                // On failure an empty selection is requested; on success the list is reloaded and
                // setExtItem reselects the record's stored item or the default, not the id just
                // entered.
                if (!reply) {
                    jCBExtAcctItem.setSelectedItem("");
                } else {
                    loadExtAcctItems();
                    setExtItem();
                }
                setCursor(Cursor.getDefaultCursor());
            }
        } catch (Exception ex) {
            // Any exception is printed and swallowed; the calling listener still restores the
            // default cursor afterward.
            System.out.println("Exception In: setExtItem()");
        }
    }
}
