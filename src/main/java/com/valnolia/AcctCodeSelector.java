/*
 * Shows a dialog that links one supplier to a vendor record of the accounting integration. The
 * vendor list in JniExtPkg.vendorsList is either reused or reloaded on a SwingWorker, then turned
 * into sorted display strings that map back to ListIDs. The supplier's own vendor is preselected.
 * Select stores the matching ListID in Itemselection, Add creates a new vendor from the supplier
 * columns and stores its ListID, and Cancel or closing the window clears Itemselection and cancels
 * any running load.
 */
package com.valnolia;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Picks the external accounting (QuickBooks vendor) code of a supplier: select a
 * vendor from the list, or add the supplier as a new vendor.  The chosen ListID is
 * left in Itemselection ("" when nothing was chosen).  The supplier counterpart of
 * CustomerAcctCodeSelector.
 */
public class AcctCodeSelector extends JDialog
{
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    JLabel msg = new JLabel("Find a QB record to match and click Select.", JLabel.LEFT);
    JLabel msg2 = new JLabel("Or, to add a new QB Vendor, click Add.", JLabel.RIGHT);
    JButton jButtonOK = new JButton("Select");
    JButton jButtonCANCEL = new JButton("Cancel");
    JButton jButtonADDNEW = new JButton("Add");
    JButton jBRefreshList = new JButton("Refresh");
    JComboBox jComboBox_Item = new JComboBox();
    /**
     * Maps each display string "name - contact - email" to its ListID. TreeMap order gives the
     * combo an alphabetical list; two vendors with the same display string collapse into one entry
     * and the later ListID wins.
     */
    TreeMap vendorValues = new TreeMap();
    /**
     * Holds "" after Cancel, after closing the window, or after Select on an item that is not a
     * vendor; otherwise it holds a ListID.
     */
    public String Itemselection = "";
    Dialog parent = null;
    Data_Row_Supplier supplier = null;
    SwingWorker refreshList = null;

    public AcctCodeSelector(Supplier_Record_Dialog parent, boolean modal, Data_Row_Supplier supplierin)
    {
        super(parent, modal);
        this.parent = parent;
        supplier = supplierin;
        Itemselection = "";
        initComponents();
        super.setResizable(false);
        // Centring has to come after initComponents, which sets the 480x200 size and moves the
        // dialog to 0,0.
        super.setLocationRelativeTo(parent);
    }


    private void initComponents()
    {
        setSize(480, 200);
        setLocation(0,0);
        getContentPane().setLayout(null);
        setTitle("Supplier Accounting Code Synchronizer");

        jComboBox_Item.setAutoscrolls(true);
        jComboBox_Item.setToolTipText("Selects a vendor");
        jComboBox_Item.setEditable(false);
        jComboBox_Item.setMaximumRowCount(20);

        getContentPane().setBackground(Global.colorQB);

        Global.p3init(msg,                  getContentPane(), true, Global.D12B,350,25,5,5);
        Global.p3init(jBRefreshList,        getContentPane(), false, Global.D12B, 95, 25,360,5);
        Global.p3init(jComboBox_Item,       getContentPane(), true, Global.D12B,350,25,5,40);
        Global.p3init(jButtonOK,            getContentPane(), true, Global.D12B,95,25,360,40);
        Global.p3init(msg2,                 getContentPane(), true, Global.D12B,350,25,5,75);
        Global.p3init(jButtonADDNEW,        getContentPane(), true, Global.D12B,95,25,360,75);
        Global.p3init(jButtonCANCEL,        getContentPane(), true, Global.D12B,95,25,360,110);

        jBRefreshList.setToolTipText("Click to refresh the list of Vendors from QuickBooks.");

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // Stops a vendor load that is still running before the dialog is disposed.
                if (refreshList != null)
                    refreshList.cancel(true);

                Itemselection = "";
                setVisible(false);
                dispose();
            }

            @Override
            public void windowOpened(WindowEvent e)
            {
                // The vendor list is only loaded when the integration opens; otherwise the combo
                // box stays empty.
                if (Accounting_Integration.open(getContentPane()))
                    updateVendorList(false);
            }
        });

        jBRefreshList.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
               updateVendorList(true);
            }
        });

        jButtonCANCEL.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (refreshList != null)
                    refreshList.cancel(true);

                Itemselection = "";
                setVisible(false);
            }
        });

        jButtonOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The selected item is a display string. The placeholder and the loading text are
                // not keys in vendorValues, so get returns null and Itemselection becomes "".
                Object code = vendorValues.get(jComboBox_Item.getSelectedItem());
                Itemselection = (code == null) ? "" : code.toString();
                setVisible(false);
            }
        });

        jButtonADDNEW.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Without an open integration the dialog stays up and nothing changes.
                if (!Accounting_Integration.open(getContentPane()))
                    return;

                if (refreshList != null)
                    refreshList.cancel(true);

                // Columns are passed out of numeric order (13 to 15 before 11 and 12, 18 before
                // 17). Any edit must keep each position matched to the addSupplier parameters.
                boolean response = Accounting_Integration.jniExtPkg.addSupplier(getContentPane(), supplier.getVal(2), supplier.getVal(3),
                    supplier.getVal(4), supplier.getVal(5), supplier.getVal(6), supplier.getVal(7), supplier.getVal(8), supplier.getVal(9),
                    supplier.getVal(10), supplier.getVal(13), supplier.getVal(14), supplier.getVal(15), supplier.getVal(11), supplier.getVal(12),
                    supplier.getVal(16), supplier.getVal(18), supplier.getVal(17));

                // the response is only a flag, so the new ListID is read from the returned vendor record
                if (response)
                {
                    Itemselection = JniExtPkg.vendor.getValue1stSubNode("ListID");
                    JOptionPane.showMessageDialog(getContentPane(), "Added New Vendor to " + Accounting_Integration.getName(), "Vendor Added", JOptionPane.INFORMATION_MESSAGE);
                }
                // The dialog hides even when the add fails; in that case Itemselection keeps
                // whatever value it had.
                setVisible(false);
            }
        });
    }


    private void updateVendorList(boolean forceRefresh)
    {
        // A cached list of more than 100 vendors is reused unless a refresh is forced, and the
        // Refresh button is shown instead. For example, 150 cached vendors give no reload, while
        // 100 or fewer are reloaded each time the dialog opens.
        if (!forceRefresh && JniExtPkg.vendorsList.size() > 100)
        {
            jBRefreshList.setVisible(true);
            loadComboBox(supplier);
            return;
        }

        // While loading, the only item is this message, so pressing Select during the load yields
        // "".
        jComboBox_Item.removeAllItems();
        jComboBox_Item.addItem("Loading QB Vendor List...");
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        refreshList = new SwingWorker<Boolean, Void>()
        {
            @Override
            public Boolean doInBackground()
            {
                String QBReturnTags[] = {"ListID", "Name", "CompanyName", "Email", "Contact"};

                // done() rebuilds the combo from JniExtPkg.vendorsList, so it relies on this call
                // having refilled that list.
                Accounting_Integration.jniExtPkg.loadSupplierData(getContentPane(), QBReturnTags, "");
                return true;
            }

            @Override
            protected void done()
            {
                // done() runs on the event thread, so updating the combo box and cursor here is
                // done on that thread.
                loadComboBox(supplier);
                setCursor(Cursor.getDefaultCursor());
            }
        };
        refreshList.execute();
    }

    /** **********************************************************************
     * load the combo box with the current vendor list, the supplier's own vendor selected
     */
    public void loadComboBox(Data_Row_Supplier supplierin)
    {
        Iterator vit = JniExtPkg.vendorsList.iterator();

        String listItemZero = "No QB Vendor Selected";
        String selrec = listItemZero;
        // Column 11 is matched against the vendor e-mail and column 19 against the ListID; the two
        // together pick the preselected vendor.
        String EMail = supplierin.getVal(11);
        String acctcode = supplierin.getVal(19);
        vendorValues.clear();

        while (vit.hasNext())
        {
            try
            {
                ParseXML vn = (ParseXML) vit.next();
                String name = vn.getValue1stSubNode("CompanyName");
                if (name.isEmpty())
                    name = vn.getValue1stSubNode("Name");
                String rec = name + " - " + vn.getValue1stSubNode("Contact") + " - " + vn.getValue1stSubNode("Email");

                // A ListID match always wins, even over an earlier e-mail match. An e-mail match
                // is taken only while nothing is selected yet. For example, if vendor A's e-mail
                // matches first and vendor B's ListID matches later, B is selected.
                if (acctcode.equals(vn.getValue1stSubNode("ListID")))
                    selrec = rec;
                else if (EMail.equalsIgnoreCase(vn.getValue1stSubNode("Email")) && selrec.equals(listItemZero))
                    selrec = rec;

                vendorValues.put(rec, vn.getValue1stSubNode("ListID"));
            }
            catch (Exception e)
            {
                // A record that fails is logged and skipped, and the loop goes on with the next
                // vendor.
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this.parent, e, "Loading Combo Box");
            }
        }

        jComboBox_Item.removeAllItems();
        // The placeholder always comes first, ahead of the sorted vendor strings.
        jComboBox_Item.addItem(listItemZero);

        Iterator vvit = vendorValues.keySet().iterator();

        while (vvit.hasNext())
            jComboBox_Item.addItem(vvit.next());

        // When no vendor matched, selrec is still the placeholder, so the first item is selected.
        jComboBox_Item.setSelectedItem(selrec);
    }
}
