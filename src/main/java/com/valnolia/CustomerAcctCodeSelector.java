/*
 * Lets the user link a customer record to a customer in the accounting system, either by choosing
 * one from a combo box or by adding the customer there. When the window opens, it opens the
 * accounting integration and fills the list, from the cached customer list or a background
 * SwingWorker load. Select, Add, Cancel or closing only set clientselection and hide the dialog;
 * the caller reads clientselection afterwards. clvalues maps each displayed entry to its ListID,
 * and loadComboBox rebuilds the combo box from it.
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

public class CustomerAcctCodeSelector extends JDialog
{
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    boolean doSynch = true;
    boolean addedNew = false;
    JLabel msg = new JLabel("Find a QB record to match and click Select.", JLabel.LEFT);
    JLabel msg2 = new JLabel("Or, to add a new QB Customer, click Add.", JLabel.RIGHT);
    JButton jButtonOK = new JButton("Select");
    JButton jButtonCANCEL = new JButton("Cancel");
    JButton jButtonADDNEW = new JButton("Add");
    JButton jBRefreshList = new JButton("Refresh");
    JComboBox jComboBox_Item = new JComboBox();
    /**
     * Maps display text "Company - Contact - Email" to ListID; being a TreeMap, the combo box
     * lists entries alphabetically.
     */
    TreeMap clvalues = new TreeMap();
    /**
     * Empty after Cancel or closing, a ListID after Select or a successful Add, and null when
     * Select is pressed on an item that is not a clvalues key, such as the placeholder.
     */
    public String clientselection = "";
    public String EMailOut = "";
    Dialog parent = null;
    Data_Row_Customer customer = null;
    /**
     * Kept so Cancel, closing and Add can cancel a list load still running.
     */
    SwingWorker refreshList = null;
    
    /**
     * The list is not loaded here; loading starts in windowOpened, after the dialog is shown.
     */
    public CustomerAcctCodeSelector(Dialog parent, Data_Row_Customer clientin)
    {
        super(Global.getParentFrame(parent), false);
        this.parent = parent;
        customer = clientin;
        clientselection = "";
        initComponents();
        super.setResizable(false);
        super.setLocationRelativeTo(parent);
    }


    private void initComponents()
    {
        setSize(480, 200);
        setLocation(0,0);
        getContentPane().setLayout(null);
        setTitle("Customer Accounting Code Synchronizer");

        jComboBox_Item.setAutoscrolls(true);
        jComboBox_Item.setToolTipText("Selects a customer");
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
        
        jBRefreshList.setToolTipText("Click to refresh the list of Customers from QuickBooks.");

        // Unlike Cancel, closing the window also disposes the dialog.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                if (refreshList != null)
                    refreshList.cancel(true);

                clientselection = "";
                setVisible(false);
                dispose();
            }

            @Override
            public void windowOpened(WindowEvent e)
            {
                // Nothing is loaded when the integration cannot be opened, leaving the combo box
                // empty.
                if ( Accounting_Integration.open(getContentPane()))
                    updateCustomerList(false);
            }
        });

        jBRefreshList.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
               updateCustomerList(true);
            }
        });

        jButtonCANCEL.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (refreshList != null)
                    refreshList.cancel(true);

                clientselection = "";
                EMailOut="";
                setVisible(false);
            }
        });

        jButtonOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                clientselection = "";
                EMailOut="";
                // Looks up the chosen display text in clvalues to return its ListID rather than
                // the text.
                clientselection = (String) clvalues.get(jComboBox_Item.getSelectedItem());
                setVisible(false);
            }
        });

        jButtonADDNEW.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // If the integration cannot be opened the dialog stays open and clientselection is
                // unchanged.
                boolean stat = Accounting_Integration.open(getContentPane());

                if (stat)
                {
                    if (refreshList != null)
                        refreshList.cancel(true);

                    // Customer fields 2–18 are passed in the order addClient takes them, not in
                    // field order: 13–15 come before 11–12, and 18 before 17.
                    boolean response = Accounting_Integration.jniExtPkg.addClient(getContentPane(), customer.getVal(2), customer.getVal(3),
                        customer.getVal(4), customer.getVal(5), customer.getVal(6), customer.getVal(7), customer.getVal(8), customer.getVal(9),
                        customer.getVal(10), customer.getVal(13), customer.getVal(14), customer.getVal(15), customer.getVal(11), customer.getVal(12),
                        customer.getVal(16), customer.getVal(18), customer.getVal(17));

                    // the response is only a flag, so the new ListID is read from the returned customer record
                    if (response)
                    {
                        clientselection = JniExtPkg.customer.findFirst("ListID").dataValue;
                        JOptionPane.showMessageDialog(getContentPane(), "Added New Client to "+Accounting_Integration.getName(), "Client Added", JOptionPane.INFORMATION_MESSAGE);
                    }
                    // The dialog hides even when the add is refused, leaving clientselection as it
                    // was.
                    setVisible(false);
                }
            }
        });
    }



    /**
     * Reuses the cached customer list when it holds more than 100 entries and no refresh is
     * forced. For example 250 cached entries are shown at once with the Refresh button, while 100
     * or fewer are loaded again in the background.
     */
    private void updateCustomerList(boolean forceRefresh)
    {
        if (!Accounting_Integration.open(getContentPane()))
            return;

        if (!forceRefresh && JniExtPkg.customersList.size() > 100)
        {
            jBRefreshList.setVisible(true);
            loadComboBox(customer);
            return;
        }

        // A placeholder item stays in the combo box until done() refills it.
        jComboBox_Item.removeAllItems();
        jComboBox_Item.addItem("Loading QB Customer List...");
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        refreshList = new SwingWorker<Boolean, Void>()
        {
            @Override
            public Boolean doInBackground()
            {
                // These tags are the ones loadComboBox reads from each customer node.
                String QBReturnTags[] = {"ListID", "CompanyName", "Sublevel", "Email", "Contact"};

                Accounting_Integration.jniExtPkg.loadCustomerData(getContentPane(), QBReturnTags, "");

                return true;
            }

            @Override
            protected void done()
            {
                loadComboBox(customer);
                setCursor(Cursor.getDefaultCursor());
            }
        };
        refreshList.execute();
    }

    /** **********************************************************************
     * load a combo box with the current account list
     */
    public void loadComboBox(Data_Row_Customer clientin)
    {
        System.err.println("Begin Loading Combobox");

        Iterator clit = JniExtPkg.customersList.iterator();

        String listItemZero = "No QB Customer Selected";
        String selrec = listItemZero;
        // Field 11 is compared with the email and field 19 with the ListID to preselect the
        // matching entry.
        String EMail = clientin.getVal(11);
        String acctcode = clientin.getVal(19);

        while (clit.hasNext())
        {
            try
            {
                ParseXML cn = (ParseXML) clit.next();

                String sl = cn.getValueOfFirstSubNode("Sublevel");

                // Only customers at sublevel "0" are listed.
                if (sl.equals("0"))
                {
                    String rec = cn.getValueOfFirstSubNode("CompanyName") +
                                    " - " + cn.getValueOfFirstSubNode("Contact") +
                                    " - " + cn.getValueOfFirstSubNode("Email");
                    
                    // A ListID match always takes the selection; an email match, compared
                    // case-insensitively, is used only while nothing is chosen yet.
                    if (acctcode.equals(cn.getValueOfFirstSubNode("ListID")))
                    {
                        selrec = rec;
                    }
                    
                    else if (EMail.equalsIgnoreCase(cn.getValueOfFirstSubNode("Email")))
                    {
                        if (selrec.equals(listItemZero))
                            selrec = rec;
                    }

                    // Entries whose display text is identical collapse into one, keeping the later
                    // ListID.
                    clvalues.put(rec, cn.getValueOfFirstSubNode("ListID"));                    
                }
            }
            catch (Exception e)
            {
                // A failure on one customer node is logged and the remaining nodes are still read.
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this.parent, e, "Loading Combo Box");
            }
        }

        jComboBox_Item.removeAllItems();
        // The placeholder is always first, so when no match is found it ends up as the selection.
        jComboBox_Item.addItem(listItemZero);

        Iterator clvit = clvalues.keySet().iterator();

        while (clvit.hasNext())
            jComboBox_Item.addItem(clvit.next());

        jComboBox_Item.setSelectedItem(selrec);
        System.out.println("End Loading Combobox records: " + clvalues.size());
    }
}
