/*
 * A non-modal Swing dialog that builds a shipment request as a ParseXML tree rooted at "data",
 * with "recipient", "shipper" and "packages" child nodes that two inner table models read and
 * write directly. The constructor either adopts a tree it is given or builds a new one seeded from
 * the job or project, fills an empty recipient and shipper from the customer record and user
 * settings, and then lays out and wires the components. Rate estimates and shipment creation both
 * copy the header fields into the tree through getDataFromDialog, then post the tree's XML to the
 * user's API URL on a SwingWorker and update the method combo or close the dialog when finished.
 * Editing packages clears the rate-valid flag and reloads default rates, and picking a method
 * shows its cost.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class Shipment_Dialog extends P3Dialog {

    /**
     * Shared user settings that supply the shipper defaults, the metric fallback and the base URL
     * for both API requests.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();

    /**
     * Reads the recipient and shipper fields on every call, so those nodes must exist before the
     * table paints; the constructor sets them before the dialog is shown.
     */
    ShipToTableModel sttm = new ShipToTableModel();

    /**
     * Reads the packages field on every row count and cell query, so packages must be set before
     * the table is displayed.
     */
    PackageTableModel ptm = new PackageTableModel();

    Box boxMain = Box.createVerticalBox();
    Box boxShipNum = Box.createHorizontalBox();
    JLabel jLOrderNumName = new JLabel("Order Number-Name:");
    JTextField jTFOrderNumName = new JTextField();

    Box boxShipToCtrls = Box.createHorizontalBox();
    JButton jBLoadCustomer = new JButton("Load Customer");
    JButton jBFindContact = new JButton("Find Contact");
    JButton jBClearShipTo = new JButton("Clear Ship-To");
    JScrollPane jSPShipTo = new JScrollPane();
    /**
     * Column 0 holds only row labels, so any selection request for column 0 is moved to column 1
     * and keyboard moves land on an editable cell.
     */
    JTable jTShipTo = new JTable(sttm) {
        @Override
        public void changeSelection(int row, int col, boolean toggle, boolean expand) {
            if (col == 0) {
                col = 1;
            }
            super.changeSelection(row, col, toggle, expand);
        }
    };

    JLabel jLPackages = new JLabel("Package Information:");
    Box boxPkgCtrls = Box.createHorizontalBox();
    JButton jBAdd = new JButton("Add");
    JButton jBDel = new JButton("Delete");
    JButton jBCopy = new JButton("Copy");
    JButton jBPaste = new JButton("Paste");
    JButton jBUp = new JButton("Up");
    JButton jBDn = new JButton("Down");
    JScrollPane jSPPackages = new JScrollPane();
    /**
     * Besides skipping the label column, selection that reaches the trailing Total row wraps to
     * row 0; with two packages the row count is 3, so moving onto row 2 selects row 0 instead.
     */
    JTable jTPackages = new JTable(ptm) {
        @Override
        public void changeSelection(int row, int col, boolean toggle, boolean expand) {
            if (col == 0) {
                col = 1;
            }
            if (row == getRowCount() - 1) {
                row = 0;
            }
            super.changeSelection(row, col, toggle, expand);
        }
    };

    JLabel jLCarrierRate = new JLabel("Carrier & Method:");
    Box boxRate = Box.createHorizontalBox();
    /**
     * Index 1 is selected at startup; setCarrier treats any entry containing "fedex" (ignoring
     * case) as fedex and every other non-empty entry as "manual".
     */
    String[] carriers = {"", "FedEx", "Other (Labels Only)"};
    JComboBox jCBCarrier = new JComboBox(carriers);
    /**
     * Placeholder entries only; the constructor replaces them through loadRateSelector before the
     * dialog is shown.
     */
    String[] methods = {"", "Over Night", "Second Day", "Ground"};
    JComboBox jCBMethod = new JComboBox(methods);

    Box boxEst = Box.createHorizontalBox();
    JLabel jLCostLabel = new JLabel("Cost Estimate:");
    JTextField jTFCostValue = new JTextField();
    JButton jBGetRate = new JButton("Get Estimate");
    JButton jBGetLabels = new JButton("Create Shipment");

    JScrollPane jSPCommOutput = new JScrollPane();
    JTextArea jTACommOutput = new JTextArea();

    Dimension spacer = new Dimension(5, 5);

    /**
     * Root of the request tree; its XML is the body of both the rate and the ship request.
     */
    ParseXML data;
    /**
     * Child node of data holding the ship-to fields under the tags in ShipToTableModel.rowTags.
     */
    ParseXML recipient;
    ParseXML shipper;
    /**
     * Child node of data holding one "package" node per table row; the constructor guarantees at
     * least one at startup.
     */
    ParseXML packages;
    /**
     * Holds a reference to a package node, not a copy; the clone is taken at paste time, so edits
     * to that package made before pasting appear in the pasted row.
     */
    ParseXML clipboard;

    Job_Record_Data job;
    Data_Project project;

    /**
     * Set true when a method is picked and false whenever package data changes; setCarrier skips a
     * new rate request only while this is true and the carrier is unchanged.
     */
    boolean rateCalcValid = false;
    /**
     * Blocks a second ship request while one is pending and makes ship-to cells read-only; it is
     * cleared again only when the request fails.
     */
    boolean submitted = false;

    /**
     * The tooltip dismiss delay is global to ToolTipManager, so the value in force before the
     * dialog opened is kept here and restored on windowClosing.
     */
    int ttdDefault = 10000;

    /**
     * Recomputed by recalculateWeight as the sum of every package's weight and sent as
     * total_weight; costTotal is only displayed on the Total row.
     */
    double weightTotal = 0;
    double costTotal = 0;
    /**
     * Starts as "FedEx" and becomes "fedex", "manual" or "" after setCarrier; both requests
     * compare it ignoring case and place it in the URL path.
     */
    String carrier = "FedEx";

    JTextField jtf = new JTextField();
    /**
     * Both editors are stopped before each action that reads or reshapes the tree, so a value
     * still being typed is stored first.
     */
    DefaultCellEditor stDCE = new DefaultCellEditor(jtf);
    DefaultCellEditor pkgsDCE = new DefaultCellEditor(new JTextField());

    /**
     * Labels in column 0 are small and right-aligned, values bold and left-aligned; read-only
     * cells, such as labels or any cell after submission, get the panel background instead of
     * white.
     */
    DefaultTableCellRenderer stDTCR = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, int col) {

            if (col == 0) {
                setFont(Global.D11P);
                setHorizontalAlignment(SwingConstants.RIGHT);

            } else {
                setFont(Global.D12B);
                setHorizontalAlignment(SwingConstants.LEFT);

            }

            if (table.isCellEditable(row, col)) {
                setBackground(Color.WHITE);

            } else {
                setBackground(Global.colorGeneralPanelBG);

            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        }
    };

    /**
     * Alignment is the reverse of the ship-to renderer so the numeric columns line up on the
     * right; the non-editable Total row and Package # column are shaded.
     */
    DefaultTableCellRenderer pkgsDTCR = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, int col) {

            if (col == 0) {
                setFont(Global.D11P);
                setHorizontalAlignment(SwingConstants.LEFT);

            } else {
                setFont(Global.D12B);
                setHorizontalAlignment(SwingConstants.RIGHT);

            }

            if (table.isCellEditable(row, col)) {
                setBackground(Color.WHITE);

            } else {
                setBackground(Global.colorGeneralPanelBG);

            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        }
    };

    /**
     * Parallel arrays: entry i of a names array pairs with entry i of its types array in
     * getDefaultRateList, so each pair must keep the same length (7 for FedEx, 6 for other).
     */
    String[] fedExRateTypes = {"FIRST_OVERNIGHT", "PRIORITY_OVERNIGHT", "STANDARD_OVERNIGHT", "FEDEX_2_DAY_AM", "FEDEX_2_DAY", "FEDEX_EXPRESS_SAVER", "FEDEX_GROUND"};
    String[] fedExRateNames = {"First Overnight", "Priority Overnight", "Standard Overnight", "Fedex 2 Day Am", "Fedex 2 Day", "Fedex Express Saver", "Fedex Ground"};
    String[] otherRateTypes = {"LOCAL_COURIER", "LOCAL_TRUCK", "LTL_FREIGHT", "OVERNIGHT", "2_DAY", "GROUND"};
    String[] otherRateNames = {"Local Courier", "Local Truck", "LTL Freight", "Overnight Parcel", "2 Day Parcel", "Ground Parcel"};

    /**
     * When data is null a new tree is built and seeded; when a tree is passed its existing
     * recipient, shipper and packages are kept and only empty ones are filled.
     */
    public Shipment_Dialog(java.awt.Window parent, Job_Record_Data job, Data_Project project, ParseXML data) {
        super(parent, false);
        super.setTitle("Shipment Creator");

        this.job = job;
        this.project = project;

        this.data = data;
        // When both job and project are given, the project block runs second and overwrites the
        // order text and enterprise_accounting_code.
        if (this.data == null) {
            this.data = new ParseXML("data");
            setDefaultUnits();
            if (job != null) {
                jTFOrderNumName.setText(job.toString());
                this.data.setFirstSubNode("enterprise_accounting_code", job.job_Record.getStringValue("PRJREF"));
                this.data.setFirstSubNode("jobIndex", job.targetname);
            }
            if (project != null) {
                // The invoice number and project text are joined with " - ", the "<b>POD</b>"
                // markup is removed, and the result is cut to 30 characters for the order field.
                String numName = project.budget_Header.getStringValue("INVNUM") + " - " + project.toString();
                numName = numName.replace("<b>POD</b>", "");
                if (numName.length() > 30) {
                    numName = numName.substring(0, 30);
                }
                jTFOrderNumName.setText(numName);
                this.data.setFirstSubNode("enterprise_accounting_code", project.budget_Header.getStringValue("INVNUM"));
                this.data.setFirstSubNode("projectIndex", project.getFileName());
            }

        }

        // findOrCreateSubNode reuses an existing node, so the customer is loaded only when no
        // recipient fields exist yet; with no customer, loadCustomer shows a message and leaves
        // the node empty.
        recipient = this.data.findOrCreateSubNode("recipient");
        if (recipient.getChildCount() == 0) {
            loadCustomer();
        }

        shipper = this.data.findOrCreateSubNode("shipper");
        if (shipper.getChildCount() == 0) {
            loadUser();
        }

        // At least one package node is needed so the table has an editable row above Total and
        // windowOpened can start editing cell (0, 1).
        packages = this.data.findOrCreateSubNode("packages");
        if (packages.getChildCount() == 0) {
            packages.addSubNode(new ParseXML("package"));
        }

        jBAdd.setMargin(Global.MARGINS0);
        jBDel.setMargin(Global.MARGINS0);
        jBCopy.setMargin(Global.MARGINS0);
        jBPaste.setMargin(Global.MARGINS0);
        jBUp.setMargin(Global.MARGINS0);
        jBDn.setMargin(Global.MARGINS0);
        jBGetRate.setMargin(Global.MARGINS0);
        jBLoadCustomer.setMargin(Global.MARGINS0);
        jBFindContact.setMargin(Global.MARGINS0);
        jBClearShipTo.setMargin(Global.MARGINS0);

        jTFCostValue.setBorder(Global.BORDERS);
        jTFCostValue.setEnabled(false);
        jTFCostValue.setDisabledTextColor(Global.COLOR_DISABLED_TEXT);

        int rowh = 20;

        // The ship-to table gets 20-pixel rows; nine rows take 180 pixels of the 203-pixel pane,
        // which is why its vertical scroll bar is turned off below.
        jTShipTo.setRowHeight(rowh);

        Container cp = super.getContentPane();
        cp.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

        boxMain.add(Box.createRigidArea(spacer));
        Global.p3init(boxMain, cp, true, Global.D12B);

        Global.p3init(boxShipNum, boxMain, true, Global.D12B, 480, 20, 480, 20, 480, 20, 0f);
        Global.p3init(jLOrderNumName, boxShipNum, true, Global.D12B, 150, 20, 150, 20, 150, 20, 0f);
        Global.p3init(jTFOrderNumName, boxShipNum, true, Global.D12P, 240, 20, 240, 20, 240, 20, 0f);

        boxMain.add(Box.createRigidArea(spacer));
        Global.p3init(jSPShipTo, boxMain, true, Global.D12P, 480, 203, 480, 203, 480, 203, 0f);
        Global.p3init(boxShipToCtrls, boxMain, true, Global.D11P, 480, 20, 480, 20, 480, 20, 0f);
        Global.p3init(jBLoadCustomer, boxShipToCtrls, true, Global.D11P, 160, 20, 160, 20, 160, 20, 0f);
        Global.p3init(jBFindContact, boxShipToCtrls, true, Global.D11P, 160, 20, 160, 20, 160, 20, 0f);
        Global.p3init(jBClearShipTo, boxShipToCtrls, true, Global.D11P, 160, 20, 160, 20, 160, 20, 0f);

        boxMain.add(Box.createRigidArea(spacer));
        Global.p3init(jLPackages, boxMain, true, Global.D12B, 480, 20, 480, 20, 480, 20, 0f);
        Global.p3init(jSPPackages, boxMain, true, Global.D11P, 480, 100, 480, 100, 480, 100, 0f);
        Global.p3init(boxPkgCtrls, boxMain, true, Global.D12P, 480, 20, 480, 20, 480, 20, 0f);
        Global.p3init(jBAdd, boxPkgCtrls, true, Global.D11P, 80, 20, 80, 20, 80, 20, 0f);
        Global.p3init(jBDel, boxPkgCtrls, true, Global.D11P, 80, 20, 80, 20, 80, 20, 0f);
        Global.p3init(jBCopy, boxPkgCtrls, true, Global.D11P, 80, 20, 80, 20, 80, 20, 0f);
        Global.p3init(jBPaste, boxPkgCtrls, true, Global.D11P, 80, 20, 80, 20, 80, 20, 0f);
        Global.p3init(jBUp, boxPkgCtrls, true, Global.D11P, 80, 20, 80, 20, 80, 20, 0f);
        Global.p3init(jBDn, boxPkgCtrls, true, Global.D11P, 80, 20, 80, 20, 80, 20, 0f);

        boxMain.add(Box.createRigidArea(spacer));

        boxMain.add(Box.createRigidArea(spacer));
        Global.p3init(boxRate, boxMain, true, Global.D11P, 480, 20, 480, 20, 480, 20, 0f);
        Global.p3init(jLCarrierRate, boxRate, true, Global.D12B, 150, 20, 150, 20, 150, 20, 0f);
        Global.p3init(jCBCarrier, boxRate, true, Global.D11P, 150, 20, 150, 20, 150, 20, 0f);
        Global.p3init(jCBMethod, boxRate, true, Global.D11P, 150, 20, 150, 20, 150, 20, 0f);

        boxMain.add(Box.createRigidArea(spacer));
        Global.p3init(boxEst, boxMain, true, Global.D11P, 480, 25, 480, 25, 480, 25, 0f);
        Global.p3init(jBGetRate, boxEst, true, Global.D11P, 150, 25, 150, 25, 150, 25, 0f);
        Global.p3init(jTFCostValue, boxEst, true, Global.D12P, 150, 25, 150, 25, 150, 25, 0f);
        Global.p3init(jBGetLabels, boxEst, true, Global.D12B, 150, 25, 150, 25, 150, 25, 0f);

        boxMain.add(Box.createRigidArea(spacer));
        boxMain.add(Box.createRigidArea(spacer));

        boxMain.add(Box.createRigidArea(spacer));
        Global.p3init(jSPCommOutput, boxMain, false, Global.D12B, 480, 100, 480, 100, 480, 100, 0f);

        // This runs before the carrier and method listeners are added, so no rate request is sent
        // at startup; the default FedEx list gives "", a blank entry and seven services, and index
        // 8, the last, is Fedex Ground.
        jCBCarrier.setSelectedItem(carriers[1]);
        loadRateSelector(getDefaultRateList(carriers[1]));
        jCBMethod.setSelectedIndex(jCBMethod.getItemCount() - 1);

        jCBMethod.setMaximumRowCount(20);
        jCBCarrier.setMaximumRowCount(carriers.length);

        // Each action from the method combo calls selectedRateCode, which shows the selected cost
        // and sets rateCalcValid.
        jCBMethod.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectedRateCode();
            }
        });

        // A carrier change goes through setCarrier, which may send a new rate request.
        jCBCarrier.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setCarrier();
            }
        });

        jBGetRate.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                getRatesFromServer();
            }
        });

        jBGetLabels.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createShipment();
            }
        });

        jBLoadCustomer.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadCustomer();
            }
        });

        jBFindContact.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findShipTo();
            }
        });

        jBClearShipTo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearShipTo();
            }
        });

        jBAdd.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addPackage();
            }
        });

        jBDel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deletePackage();
            }
        });

        jBCopy.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyPackage();
            }
        });

        jBPaste.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pastePackage();
            }
        });

        jBUp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moveUpPackage();
            }
        });

        jBDn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moveDownPackage();
            }
        });

        // While the dialog is open tooltips stay up for 10 seconds; the listener below restores
        // the previous delay when the window closes.
        ttdDefault = ToolTipManager.sharedInstance().getDismissDelay();
        ToolTipManager.sharedInstance().setDismissDelay(10000);
        super.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ToolTipManager.sharedInstance().setDismissDelay(ttdDefault);
            }
        });

        // A click count of 0 lets a single click start editing a cell.
        stDCE.setClickCountToStart(0);
        // Commits an edit when focus leaves the table, for example when a button is clicked, so
        // the typed value reaches the tree.
        jTShipTo.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        jTShipTo.getTableHeader().setFont(Global.D12B);
        jTShipTo.setDefaultRenderer(String.class, stDTCR);
        jTShipTo.setCellEditor(stDCE);
        jTShipTo.setRowSelectionAllowed(true);
        jTShipTo.setColumnSelectionAllowed(true);
        jSPShipTo.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // Only the label column is sized and capped at 150 pixels; the recipient and shipper
        // columns share the rest.
        int[] colWST = {150};
        TableColumnModel tcmST = jTShipTo.getColumnModel();
        for (int i = 0; i < colWST.length; i++) {
            tcmST.getColumn(i).setPreferredWidth(colWST[i]);
            tcmST.getColumn(i).setMaxWidth(colWST[i]);
        }
        jSPShipTo.getViewport().add(jTShipTo);

        pkgsDCE.setClickCountToStart(0);
        jTPackages.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        jTPackages.getTableHeader().setFont(Global.D12B);
        jTPackages.setDefaultRenderer(String.class, pkgsDTCR);
        jTPackages.setCellEditor(pkgsDCE);
        jTPackages.setRowSelectionAllowed(true);
        jTPackages.setColumnSelectionAllowed(true);

        // Caps the Package # column at 150 pixels; the four measurement columns share the
        // remaining width.
        int[] colWPkgs = {150};
        TableColumnModel tcmPkgs = jTPackages.getColumnModel();
        for (int i = 0; i < colWPkgs.length; i++) {
            tcmPkgs.getColumn(i).setPreferredWidth(colWPkgs[i]);
            tcmPkgs.getColumn(i).setMaxWidth(colWPkgs[i]);
        }
        jSPPackages.getViewport().add(jTPackages);

        jSPCommOutput.getViewport().add(jTACommOutput);
        jTACommOutput.setWrapStyleWord(true);
        jTACommOutput.setLineWrap(true);
        jTACommOutput.setMargin(Global.MARGINS2);

        // On open, focus goes to the first package's Length cell and editing starts there, relying
        // on the package guaranteed above.
        super.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                jTPackages.changeSelection(0, 1, false, false);
                jTPackages.requestFocusInWindow();
                jTPackages.editCellAt(0, 1);

            }

        });

        // Width and height are set before showWindow; the minimum size stops the dialog from
        // shrinking below 520 by 550.
        width = 520;
        height = 550;
        super.setResizable(true);
        super.setMinimumSize(new Dimension(width, height));
        super.validate();
        super.showWindow();

    }

    /**
     * The dialog keeps nothing of its own; all edits live in the data tree.
     */
    @Override
    public void saveData() {
        // do nothing;
    }

    @Override
    public void loadData() {
        // do nothing
    }

    /**
     * Writes the nine user fields under the same tags as ShipToTableModel.rowTags so they appear
     * in the Ship-From column.
     */
    private void loadUser() {

        shipper.setFirstSubNode("contact", user.user_Name);
        shipper.setFirstSubNode("address", user.user_Address1);
        shipper.setFirstSubNode("location", user.user_Address2);
        shipper.setFirstSubNode("city", user.user_City);
        shipper.setFirstSubNode("state", user.user_State);
        shipper.setFirstSubNode("zip", user.user_Zip);
        shipper.setFirstSubNode("country", user.user_Country);
        shipper.setFirstSubNode("email", user.user_Email);
        shipper.setFirstSubNode("phone", user.user_Phone);

        sttm.fireTableDataChanged();
    }

    /**
     * The project's customer is preferred over the job's; the call overwrites any recipient values
     * typed so far.
     */
    private void loadCustomer() {

        Data_Row_Customer cr = null;
        if (project != null) {
            cr = project.getCustRecord();
        } else if (job != null) {
            cr = job.getCustomer();
        }

        if (cr == null) {
            JOptionPane.showMessageDialog(parent, "No Customer Selected");
            return;
        }

        // set table data
        for (int i = 0; i < sttm.rowTags.length; i++) {
            String val = cr.getVal(sttm.custTableCols[i]);
            recipient.setFirstSubNode(sttm.rowTags[i], val);
        }
        sttm.fireTableDataChanged();
    }

    /**
     * Commits any pending edit, shows a message and refreshes the table; the recipient node is not
     * changed here.
     */
    private void findShipTo() {
        stDCE.stopCellEditing();
        JOptionPane.showMessageDialog(parent, "Action TBD: Find Ship-To");

        sttm.fireTableDataChanged();
    }

    /**
     * Each tag is set to an empty value rather than removed, so the nodes stay in the tree and the
     * table shows blanks.
     */
    private void clearShipTo() {
        stDCE.stopCellEditing();

        for (int i = 0; i < sttm.rowTags.length; i++) {
            recipient.setFirstSubNode(sttm.rowTags[i], "");
        }

        sttm.fireTableDataChanged();
    }

    /**
     * The new package is appended last, and the row to edit is getRowCount() - 2 because the last
     * row is Total; with two packages the count is 3, so row 1 is edited.
     */
    private void addPackage() {
        pkgsDCE.stopCellEditing();

        packages.addSubNode(new ParseXML("package"));
        ptm.fireTableDataChanged();

        jTPackages.requestFocusInWindow();
        jTPackages.changeSelection(ptm.getRowCount() - 2, 1, false, false);
        jTPackages.editCellAt(ptm.getRowCount() - 2, 1);
    }

    /**
     * A selection at or past the package count is the Total row and is ignored; after removal the
     * row above is selected, or row 0 when the first row was deleted.
     */
    private void deletePackage() {
        pkgsDCE.stopCellEditing();

        int sel = jTPackages.getSelectedRow();
        if (sel == -1 || sel >= packages.getSubNodeCount()) {
            return;
        }

        packages.getNthSubNode("package", sel).removeFromTree();

        // This fireTableDataChanged also clears the rate flag and recomputes the total weight.
        ptm.fireTableDataChanged();

        if (sel > 0) {
            sel--;
        }
        jTPackages.changeSelection(sel, 1, false, false);
    }

    /**
     * Keeps only a reference to the selected package; nothing is copied until paste.
     */
    private void copyPackage() {
        pkgsDCE.stopCellEditing();
        int sel = jTPackages.getSelectedRow();
        if (sel == -1) {
            return;
        }

        clipboard = packages.getNthSubNode("package", sel);
    }

    /**
     * The clone is inserted at the selected index, pushing the selected package down, so the
     * selection stays on the pasted copy; without a clipboard entry the table is only refreshed.
     */
    private void pastePackage() {
        pkgsDCE.stopCellEditing();
        int sel = jTPackages.getSelectedRow();
        if (sel == -1) {
            return;
        }

        if (clipboard != null) {
            ParseXML clone = clipboard.getCloneOfMeAndChildren();
            packages.insertSubNodeAt(clone, sel);
        }

        ptm.fireTableDataChanged();

        jTPackages.requestFocusInWindow();
        jTPackages.changeSelection(sel, 1, false, false);
    }

    /**
     * Row 0 cannot move up; the selected package is removed and reinserted one index higher, and
     * the selection follows it in the same column.
     */
    private void moveUpPackage() {
        pkgsDCE.stopCellEditing();

        int selc = jTPackages.getSelectedColumn();
        int sel = jTPackages.getSelectedRow();
        if (sel < 1) {
            return;
        }
        if (sel > jTPackages.getRowCount() - 1) {
            return;
        }

        ParseXML target = packages.getNthSubNode(sel).removeFromTree();
        packages.insertSubNodeAt(target, sel - 1);

        ptm.fireTableDataChanged();

        jTPackages.requestFocusInWindow();
        jTPackages.changeSelection(sel - 1, selc, false, false);
    }

    /**
     * The next package is moved up into the selected index, which moves the selected one down;
     * with three packages the row count is 4, so only rows 0 and 1 may move and the last package
     * stays put.
     */
    private void moveDownPackage() {
        pkgsDCE.stopCellEditing();

        int selc = jTPackages.getSelectedColumn();
        int sel = jTPackages.getSelectedRow();
        if (sel == -1) {
            return;
        }
        if (sel > jTPackages.getRowCount() - 3) {
            return;
        }

        ParseXML target = packages.getNthSubNode(sel + 1).removeFromTree();
        packages.insertSubNodeAt(target, sel);

        ptm.fireTableDataChanged();

        jTPackages.requestFocusInWindow();
        jTPackages.changeSelection(sel + 1, selc, false, false);
    }

    /**
     * The submitted flag stops a second request while one is pending; on success the dialog
     * closes, on failure the flag is cleared so the user can retry.
     */
    public void createShipment() {
        stDCE.stopCellEditing();
        pkgsDCE.stopCellEditing();

        if (submitted) {
            return;
        }

        submitted = true;
        // Header fields are written into the tree on the event thread before the worker starts, so
        // the background thread only reads data.
        getDataFromDialog();

        new SwingWorker<Void, Void>() {

            boolean success = false;
            String msg = "";
            ArrayList<RateInfo> rateInfoAL = new ArrayList<RateInfo>();
            APIRequest ar;

            @Override
            public Void doInBackground() {

                // Only the fedex carrier sends a request; for any other carrier success stays
                // false, ar stays null and no message is shown.
                if (carrier.equalsIgnoreCase("fedex")) {
                    ar = new APIRequest(user.getAPIURL() + "/ship/" + carrier + "/ship", data.getXML(), null);
                    success = ar.sendRequest();
                }

                if (success) {
                    msg = "Shipment Successful.";
                    ar.getResponseXML();

                } else {
                    // Only an HTTP 400 reply builds a message, adding each child of the "messages"
                    // node on its own line.
                    if (ar != null && ar.respCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        msg = "Shipment Rejected:";
                        ParseXML messagesNode = ar.getResponseXML().findFirst("messages");
                        if (messagesNode != null) {
                            for (ParseXML next : messagesNode.getChildrenArray()) {
                                msg += "\n" + next.dataValue;
                            }
                        } else {
                            msg += "\nNo Details Provided.";
                        }
                    }
                    submitted = false;
                }

                return null;
            }

            // done runs on the event thread, so the message box and closeNoSave are called from
            // there after the worker finishes.
            @Override
            protected void done() {

                if (!msg.isEmpty()) {
                    JOptionPane.showMessageDialog(parent, msg);
                }

                if (success) {
                    closeNoSave();
                }
            }

        }.execute();

    }

    /**
     * Maps the combo text to "fedex", "manual" or "" and enables the cost field only for non-fedex
     * carriers, where the cost is typed by hand. Picking "Other (Labels Only)" sets "manual",
     * after which getRatesFromServer sends nothing and loads the other default list.
     */
    private void setCarrier() {
        Object sel = jCBCarrier.getSelectedItem();

        if (sel != null && !sel.toString().isEmpty()) {
            if (sel.toString().toLowerCase().contains("fedex")) {
                if (carrier.equals("fedex") && rateCalcValid) {
                    return;
                }
                carrier = "fedex";
                jTFCostValue.setEnabled(false);
            } else {
                if (carrier.equals("manual") && rateCalcValid) {
                    return;
                }
                carrier = "manual";
                jTFCostValue.setEnabled(true);
            }
        } else {
            if (carrier.equals("") && rateCalcValid) {
                return;
            }
            carrier = "";
            jTFCostValue.setEnabled(true);
        }

        getRatesFromServer();
    }

    /**
     * Same request flow as createShipment but against the rate path; any failure or non-fedex
     * carrier falls back to the default list for the current carrier.
     */
    private void getRatesFromServer() {
        stDCE.stopCellEditing();
        pkgsDCE.stopCellEditing();

        getDataFromDialog();

        new SwingWorker<Void, Void>() {

            boolean success = false;
            String msg = "";
            ArrayList<RateInfo> rateInfoAL = new ArrayList<RateInfo>();
            APIRequest ar;

            @Override
            public Void doInBackground() {

                if (carrier.equalsIgnoreCase("fedex")) {
                    ar = new APIRequest(user.getAPIURL() + "/ship/" + carrier + "/rate", data.getXML(), null);
                    success = ar.sendRequest();
                }

                if (success) {
                    ParseXML respRoot = ar.getResponseXML();
                    ParseXML rates = respRoot.findFirst("rates");
                    // Collects every "rate" node below "rates"; each becomes a RateInfo from its
                    // service_name, service_type and net_charge values.
                    ArrayList<ParseXML> rateAL = rates.findOccurancesOf("rate", new ArrayList<>());
                    for (ParseXML next : rateAL) {
                        rateInfoAL.add(new RateInfo(next.getValue1stSubNode("service_name"), next.getValue1stSubNode("service_type"), next.getValue1stSubNode("net_charge")));
                    }

                    msg = "Rate List Updated";

                } else {
                    if (ar != null && ar.respCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        msg = "Rate Request Rejected:";
                        ParseXML messagesNode = ar.getResponseXML().findFirst("messages");
                        if (messagesNode != null) {
                            for (ParseXML next : messagesNode.getChildrenArray()) {
                                String errMsg = next.dataValue;
                                // Each server message is cut to 100 characters so the dialog box
                                // stays readable.
                                if (errMsg.length() > 100) {
                                    errMsg = errMsg.substring(0, 100);
                                }
                                msg += "\n" + errMsg;
                            }
                        } else {
                            msg += "\nNo Details Provided.";
                        }
                    }
                    rateInfoAL = getDefaultRateList(carrier);

                }

                return null;
            }

            @Override
            protected void done() {
                super.done();
                // The combo is rebuilt in done so Swing components are changed only on the event
                // thread.
                loadRateSelector(rateInfoAL);
                if (!msg.isEmpty()) {
                    JOptionPane.showMessageDialog(parent, msg);
                }
            }

        }.execute();

    }

    /**
     * Remembers the type code of the current RateInfo, rebuilds the list after a leading "" item,
     * and reselects the entry with the same type, so Fedex Ground from the defaults stays selected
     * once it carries a server price. When the current item is the "" string, curType stays "" and
     * the blank default entry matches; with no match at all the selection is cleared.
     */
    private void loadRateSelector(ArrayList<RateInfo> rateList) {
        String curType = "";

        Object curSel = jCBMethod.getSelectedItem();
        Object newSel = null;
        if (curSel != null && RateInfo.class.isInstance(curSel)) {
            curType = ((RateInfo) curSel).type;
        }

        jCBMethod.removeAllItems();
        jCBMethod.addItem("");
        for (RateInfo next : rateList) {
            jCBMethod.addItem(next);
            if (next.type.equals(curType)) {
                newSel = next;
            }
        }

        jCBMethod.setSelectedItem(newSel);
    }

    /**
     * Starts with a blank entry and leaves every amount empty, so toString shows names only; a
     * carrier of "" returns just the blank entry.
     */
    private ArrayList<RateInfo> getDefaultRateList(String carrier) {
        ArrayList<RateInfo> recs = new ArrayList<RateInfo>();
        recs.add(new RateInfo("", "", ""));

        if (carrier.toLowerCase().contains("fedex")) {
            for (int i = 0; i < fedExRateNames.length; i++) {
                recs.add(new RateInfo(fedExRateNames[i], fedExRateTypes[i], ""));
            }
        } else if (carrier.toLowerCase().contains("manual")) {
            for (int i = 0; i < otherRateNames.length; i++) {
                recs.add(new RateInfo(otherRateNames[i], otherRateTypes[i], ""));
            }
        }

        return recs;

    }

    /**
     * The order text is cut to 50 characters; the carrier node gets the combo's display text,
     * while service gets the selected type code.
     */
    private void getDataFromDialog() {

        String crn = jTFOrderNumName.getText();
        if (crn.length() > 50) {
            crn = crn.substring(0, 50);
        }

        // enterprise_accounting_code, jobIndex OR projectIndex should have already been
        // set when data was created
        data.setFirstSubNode("customer_reference_number", crn);
        data.setFirstSubNode("dropoff_type", "REGULAR_PICKUP");
        data.setFirstSubNode("carrier", jCBCarrier.getSelectedItem().toString());
        data.setFirstSubNode("service", getSelectedServiceType());
        data.setFirstSubNode("total_weight", Global.plainFormat.format(weightTotal));
        // package_count comes from the node's child count, which is the number of package rows.
        data.setFirstSubNode("package_count", Global.quantityFormat.format(packages.getChildCount()));

    }

    /**
     * The leading "" item, no selection and any non-RateInfo item all give an empty service type.
     */
    private String getSelectedServiceType() {
        Object obj = jCBMethod.getSelectedItem();

        if (obj == null || obj.equals("")) {
            return "";
        }

        if (RateInfo.class.isInstance(obj)) {
            return ((RateInfo) obj).type;
        }

        return "";
    }

    /**
     * Default-list entries have empty amounts, so the value comes only from server rates or is 0.
     */
    private double getSelectedServiceAmount() {
        Object obj = jCBMethod.getSelectedItem();

        if (obj == null || obj.equals("")) {
            return 0;
        }

        if (RateInfo.class.isInstance(obj)) {
            return P3Util.stringToDouble(((RateInfo) obj).amount);
        }

        return 0;
    }

    /**
     * The unit system comes from the project first, then the job, then the user settings.
     */
    private void setDefaultUnits() {
        boolean metric;
        if (project != null) {
            metric = project.isMetric();
        } else if (job != null) {
            metric = job.isMetric();
        } else {
            metric = user.isMetric();
        }
        setUnits(metric);
    }

    /**
     * Writes the three unit nodes and shows the units in the package label, for example "Package
     * Information (inches & pounds):".
     */
    private void setUnits(boolean metric) {
        if (metric) {
            data.setFirstSubNode("system", "metric");
            data.setFirstSubNode("dimension_type", "centimeters");
            data.setFirstSubNode("weight_type", "kilograms");
        } else {
            data.setFirstSubNode("system", "imperial");
            data.setFirstSubNode("dimension_type", "inches");
            data.setFirstSubNode("weight_type", "pounds");
        }
        jLPackages.setText("Package Information" + " (" + data.getValue1stSubNode("dimension_type") + " & " + data.getValue1stSubNode("weight_type") + "):");
    }

    /**
     * Any method selection marks rates valid, including a blank one, which shows the formatted
     * value of 0.
     */
    public void selectedRateCode() {
        jTFCostValue.setText(Global.moneyFormat.format(getSelectedServiceAmount()));
        rateCalcValid = true;
    }

    /**
     * Invalidating resets the method list to FedEx defaults only when the carrier combo text
     * equals "fedex" ignoring case; the selected type is kept by loadRateSelector, but server
     * prices are dropped.
     */
    private void setRatesValid(boolean valid) {
        rateCalcValid = valid;
        if (!valid) {
            Object obj = jCBCarrier.getSelectedItem();
            if (obj != null && obj.toString().equalsIgnoreCase("fedex")) {
                loadRateSelector(getDefaultRateList("fedex"));
            }
        }
    }

    /**
     * Rows are the nine address fields and columns are label, recipient and shipper; rowNames,
     * rowTags and custTableCols are parallel by row index and must keep the same length.
     */
    class ShipToTableModel extends AbstractTableModel {

        String[] columnNames = {"", "Ship-To Recipient", "Ship-From Shipper"};

        String[] rowNames = {"Contact Name", "Address", "Location", "City", "State (2 Characters)", "Postal Code", "Country (2 Characters)", "Email", "Phone"};
        String[] rowTags = {"contact", "address", "location", "city", "state", "zip", "country", "email", "phone"};
        int[] custTableCols = {3, 5, 6, 7, 8, 9, 10, 11, 13};

        public ShipToTableModel() {
        }

        @Override
        public int getRowCount() {
            return rowNames.length;
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        /**
         * Labels are never editable; address cells are editable until a shipment is submitted.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            if (col == 0) {
                return false;
            }
            return !submitted;
        }

        @Override
        public Class getColumnClass(int col) {
            return String.class;
        }

        @Override
        public Object getValueAt(int row, int col) {

            if (col == 0) {
                return rowNames[row];

            } else if (col == 1) {
                return recipient.getValue1stSubNode(rowTags[row]);

            } else if (col == 2) {
                return shipper.getValue1stSubNode(rowTags[row]);

            } else {
                return "";
            }
        }

        /**
         * Column 0 edits are ignored; columns 1 and 2 write straight into the recipient and
         * shipper nodes.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {

            if (col == 1) {
                recipient.setFirstSubNode(rowTags[row], value.toString());
            }
            if (col == 2) {
                shipper.setFirstSubNode(rowTags[row], value.toString());
            }

        }

    }

    /**
     * One row per package node plus a trailing Total row; columnTags maps each column to the tag
     * read and written on that package node.
     */
    class PackageTableModel extends AbstractTableModel {

        String[] columnNames = {"Package #", "Length", "Width", "Height", "Weight"};
        String[] columnTags = {"", "length", "width", "height", "weight"};

        public PackageTableModel() {
        }

        /**
         * Every structural refresh first invalidates rates and recomputes the weight, so the Total
         * row is current when listeners repaint.
         */
        @Override
        public void fireTableDataChanged() {

            setRatesValid(false);
            recalculateWeight();
            super.fireTableDataChanged();
        }

        private void recalculateWeight() {

            weightTotal = 0;
            if (packages == null) {
                return;
            }

            // Sums the weight of every package; for example weights "2.5" and "4" give 6.5.
            for (ParseXML row : packages.getChildrenArray()) {
                weightTotal += P3Util.stringToDouble(row.getValue1stSubNode("weight"));
            }

            // Repaints only the Total row, which shows the new sum.
            fireTableRowsUpdated(getRowCount() - 1, getRowCount() - 1);

        }

        @Override
        public int getRowCount() {
            return packages.getSubNodeCount() + 1;
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        /**
         * The Total row and the Package # column are locked; the length, width, height and weight
         * cells are editable.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            if (row == getRowCount() - 1) {
                return false;
            }

            if (col == 0) {
                return false;
            }

            if (col == 5) {
                return false;
            }

            return true;
        }

        @Override
        public Class getColumnClass(int col) {
            return String.class;
        }

        @Override
        public Object getValueAt(int row, int col) {

            // The Total row shows the label in column 0 and the weight sum in column 4, with other
            // columns left blank.
            if (row == getRowCount() - 1) {
                if (col == 0) {
                    return "Total";
                } else if (col == 4) {
                    return Global.plainFormat.format(weightTotal);
                } else if (col == 5) {
                    return Global.moneyFormat.format(costTotal);
                } else {
                    return "";
                }
            }

            ParseXML rowRec = packages.getNthSubNode(row);

            String val = rowRec.getValue1stSubNode(columnTags[col]);
            // A package with no value in column 0 is shown as "New Package" plus its 1-based row
            // number, such as "New Package 2" for row 1.
            if (col == 0 && val.isEmpty()) {
                return "New Package " + (row + 1);
            }

            return val;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {

            ParseXML rowRec = packages.getNthSubNode(row);
            // The input is cleaned by P3Util.cleanNumberString before it is stored; the weight sum
            // is then recomputed and rates invalidated without a full table refresh.
            rowRec.setFirstSubNode(columnTags[col], P3Util.cleanNumberString(value.toString()));

            recalculateWeight();
            setRatesValid(false);
        }

    }

    /**
     * Combo item holding a display name, a carrier type code sent as the service, and an amount
     * string.
     */
    class RateInfo {

        String name = "";
        String type = "";
        String amount = "";

        public RateInfo(String name, String type, String amount) {
            this.name = name;
            this.type = type;
            this.amount = amount;
        }

        @Override
        public String toString() {
            // The price suffix appears only when the amount parses to non-zero, so default entries
            // show just the name and server entries show the name followed by " ($ " and the
            // formatted amount.
            double d = P3Util.stringToDouble(amount);
            String retval = name;
            if (d != 0) {
                retval += " ($ " + Global.moneyFormat.format(d) + ")";
            }
            return retval;
        }

    }
}
