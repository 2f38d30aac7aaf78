/*
 * Edits one network user's permission record in a Swing dialog and writes the choices back into
 * the shared users list. The constructor either loads the record at row `nrow` of that list or,
 * for a negative row, asks for a user type and starts from a matching template record; it then
 * copies each stored value into the widgets on the left panel and the four tabs. Saving checks
 * that the email is present and unique, writes every widget back into the record (appending a new
 * one when adding), and disposes the dialog. `netselrow` is the state shared by loading and
 * saving, and the view-limit widgets are kept consistent by `changedViewLimitOnOff` and
 * `changedViewLimitField`.
 */
package com.valnolia;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class Enterprise_UserRights_Dialog extends JDialog {

    /**
     * Display labels for the four shared-resource drop lists. They pair by index with
     * `storedResourceRoles`, so both arrays must keep the same order and length.
     */
    final String[] resourceRoles = {"Shared Admin", "Shared User"};
    /**
     * Codes written to the record. `getLevelLabel` maps a code to its label on load, and the save
     * step maps the selected index back to a code.
     */
    final String[] storedResourceRoles = {"netadm", "netusr"};

    /**
     * Role labels, paired by index with `storedAdminRoles` in the same way as the resource roles.
     */
    final String[] adminRoles = {"Admin", "User"};
    final String[] storedAdminRoles = {"admin", "user"};

    /**
     * Index of the user being edited in the users list, or a negative value when adding a new
     * user. It is set in the constructor and read again on save to choose between updating and
     * appending.
     */
    int netselrow = 0;

    Data_User_Settings user = Data_User_Settings.get_Pointer();
    Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();

    JPanel jpLeft = new JPanel();
    JMenuBar jmb = new JMenuBar();
    JButton jButton_OK = new JButton("Save & Close");
    JButton jButton_Cancel = new JButton("Cancel Changes");
    JTabbedPane jtpRights = new JTabbedPane();

    JPanel jpGeneral = new JPanel();
    JPanel jpSourcing = new JPanel();
    JPanel jpOrdering = new JPanel();
    JPanel jpReselling = new JPanel();

    JLabel jLabel_name = new JLabel("User Name", JLabel.LEFT);
    JTextField jtfname = new JTextField();

    JLabel jLabel_email = new JLabel("Email Address", JLabel.LEFT);
    JTextField jtfemail = new JTextField();

    JLabel jLabel_role = new JLabel("Enterprise Role", JLabel.LEFT);
    JComboBox roleDL = new JComboBox(adminRoles);

    JLabel jLabel_supplier = new JLabel("Suppliers Data", JLabel.LEFT);
    JComboBox supplierDL = new JComboBox(resourceRoles);

    JLabel jLabel_clients = new JLabel("Clients Data", JLabel.LEFT);
    JComboBox clientsDL = new JComboBox(resourceRoles);

    JLabel jLabel_templates = new JLabel("Flexi-Spec Templates", JLabel.LEFT);
    JComboBox templatesDL = new JComboBox(resourceRoles);

    JLabel jLabel_jobnum = new JLabel("Job Numbering", JLabel.LEFT);
    JComboBox jobnumDL = new JComboBox(resourceRoles);

    JCheckBox jcbReporting = new JCheckBox("Can access the aggregate reporting system");
    JCheckBox jcbSeesOtherUsers = new JCheckBox("Can see other non-admin users");
    /**
     * The four view-limit choices. Their index is what gets stored: 0 is owner, 1 company name, 2
     * account manager and 3 category. The index also picks which value picker is shown. The
     * constructor overwrites element 0 with the edited user's email.
     */
    String[] viewLimitFields = {"Owner equals this user",
                                "Customer:Company contains ",
                                user.networkdata.getSalesRepListLabel() + " equals",
                                "Customer:Category contains"};
    /**
     * The option lists for the three value pickers are read once when the dialog is built, so
     * values added elsewhere while it is open do not appear.
     */
    ArrayList accountManagers = Data_Network.getListValuesAL(27);
    TreeSet customerCategories = dtc.getColumnValueList(17);
    TreeSet customerNames = dtc.getColumnValueList(2);
    JCheckBox jCBViewLimitOnOff = new JCheckBox("Limit Job/Project access. ");
    JComboBox jCBViewLimitField = new JComboBox(new DefaultComboBoxModel(viewLimitFields));
    JComboBox jCBCustAcctMgrs = new JComboBox(new DefaultComboBoxModel(accountManagers.toArray()));
    JComboBox jCBCustCats = new JComboBox(new DefaultComboBoxModel(customerCategories.toArray()));
    JComboBox jCBCustNames = new JComboBox(new DefaultComboBoxModel(customerNames.toArray()));
    JCheckBox jcbDeleteJobs = new JCheckBox("Can DELETE Jobs, Projects and Ratecards");
    JCheckBox jcbCanCopy = new JCheckBox("Can Copy Jobs, Projects and Ratecards");
    JCheckBox jcbSeeAllJobs = new JCheckBox("Can See Other User's Jobs & Projects");
    JCheckBox jcbEditAnyJob = new JCheckBox("Can Edit Other User's Jobs & Projects");
    JCheckBox jcbNoApltLogin = new JCheckBox("PREVENT online login");
    JCheckBox jCBRateCards = new JCheckBox("Enable Rate Card Features");
    JCheckBox jCBFileMgr = new JCheckBox("File Management Features");

    JCheckBox jcbSelectsups = new JCheckBox("Can Select Suppliers");
    JCheckBox jcbSendRFQs = new JCheckBox("Can send RFQs & Reminders");
    JCheckBox jcbViewBids = new JCheckBox("Can View Bids & Order Information");
    JCheckBox jcbManualEntry = new JCheckBox("Can Enter/Edit Supplier Bids Manually");
    /**
     * Sealed-bid choices. The record stores the chosen text itself, so a stored value must equal
     * one of these strings to be selected on load.
     */
    static final String[] optsSealedBids = {"Off", "On", "Must Use"};
    JComboBox jCBReqSealedBids = new JComboBox(optsSealedBids);

    JLabel jLNewJobSection = new JLabel("New Job Default Settings");
    JLabel jLReqSealedBids = new JLabel("Sealed Bidding");

    JCheckBox jcbReqEstNumber = new JCheckBox("Always request estimate number with response");
    JCheckBox jcbReqValidUntil = new JCheckBox("Always request estimate valid until date with response");
    JCheckBox jcbReqTurnaround = new JCheckBox("Always request production turnaround time with response");

    JCheckBox jcbAward = new JCheckBox("Can Award Jobs");

    JCheckBox jcbOrdering = new JCheckBox("Can Send Purchase Orders / Work Orders");
    JCheckBox jcbJobCosting = new JCheckBox("Can Access Job Cost Panel and enter data");
    JCheckBox jcbPORequired = new JCheckBox("Must Have A Purchase Order Number");
    JCheckBox jcbSpendLimit = new JCheckBox("Has A Limit On Spending");
    Util_Price_Field jtfSpendLimit = new Util_Price_Field(0.0, 12);
    JLabel jlSpendLimit = new JLabel("Maximum Order Value", JLabel.LEFT);

    JCheckBox jCBProjectList = new JCheckBox("Show Project List");
    JCheckBox jcbResellingView = new JCheckBox("Can View Proposals and Invoices");
    JCheckBox jcbResellingEdit = new JCheckBox("Can Edit Proposals and Invoices");
    JCheckBox jcbResellingSend = new JCheckBox("Can Send Proposals and Invoices");

    JRadioButton jrbMarkUp = new JRadioButton("Use Mark Up Calculation method");
    JRadioButton jrbMargin = new JRadioButton("Use Margin Calculation method");
    /**
     * Makes mark-up and margin mutually exclusive once both buttons are added in `initComponents`.
     */
    ButtonGroup bgMM = new ButtonGroup();
    JCheckBox jcbChangeMethod = new JCheckBox("Can Change Margin/Mark-Up Method on jobs");

    Util_Percent_Field jtfDefMUPct = new Util_Percent_Field(0.0, 12);
    JLabel jlDefMUPct = new JLabel("Default Mark-Up/Margin Percentage", JLabel.LEFT);
    Util_Percent_Field jtfMinMUPct = new Util_Percent_Field(0.0, 12);
    JLabel jlMinMUPct = new JLabel("Minimum Mark-Up/Margin Percentage", JLabel.LEFT);

    JScrollPane jsphelp = new JScrollPane();
    JTextArea jTextArea_help = new JTextArea(
            "The drop lists to the left specify the various permissions/attributes for this network user.\r\n\r\n"
            + "A users Role is either Admin or User. Because you can see this dialog, you are an Admin user. Admin "
            + "users can also make changes to any user's jobs. A non-Admin user cannot modify network user permissions.\n\n"
            + "The Supplier and Client databases as well as the Flexi Spec templates may reside on the users local "
            + "computer or in the shared network directory. If local, the user can update these items as necessary. If they "
            + "reside in the shared directory, a user can be restricted from changing by setting them as a Shared User. A "
            + "Shared Admin can modify as if they are a local item but they are locked during modification to maintain integrity.\n\n"
            + "The Delete Jobs indicates whether or not the Delete Jobs button is available on the Job List screen.\n\n"
            + "The Manual Bid Entry indicates whether or not the Bid Details screen will allow manual entry of bids.\n\n"
            + "The automatic job numbering settings can be obtained locally or from the shared network directory. "
            + "If locally, each user has complete control over their job number generation. Otherwise, a user can be "
            + "set as a Shared Admin or a Shared User. Shared Users can only change their job number prefix. The "
            + "Shared Admin can set the value of the index as well as the precision and leading zeros indicator. ");

    /**
     * `nrow` at zero or above edits that row of the users list. A negative `nrow` asks which kind
     * of user to add.
     */
    public Enterprise_UserRights_Dialog(Dialog input_Parent, boolean modality, int nrow) {
        super(input_Parent, modality);
        // With a null layout, every component is placed by explicit bounds through `p3init` in
        // `initComponents`.
        super.getContentPane().setLayout(null);
        super.setTitle("Enterprise User Rights Editor");
        super.setJMenuBar(jmb);

        jmb.setBackground(Global.colorMenuBar);
        // The glue pushes the two buttons to the right end of the menu bar. Cancel is added first,
        // so it sits left of Save.
        jmb.add(Box.createHorizontalGlue());
        Global.p3init(jButton_Cancel, jmb, true, null);
        Global.p3init(jButton_OK, jmb, true, null);

        // Stored before any prompt, so the save step can tell an edit from an add.
        netselrow = nrow;
        try {
            // Components are built and wired before the record is read, so the models and
            // listeners exist when values are pushed into them.
            initComponents();
            ParseXML userRec;
            if (nrow >= 0) {
                userRec = user.networkdata.usersListData.getNthSubNode("user", nrow);
            } else {
                //get user type
                Object opts[] = {"Standard", "Restricted", "Administrator"};
                Object result = JOptionPane.showInputDialog(this,
                        "Please select the type of user you want to add.",
                        "User Type Selector",
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        opts,
                        opts[0]);
                // Dismissing the prompt returns from the constructor at once, so the widgets keep
                // their default values.
                if (result == null) {
                    return;
                }
                if (result.equals(opts[0])) {
                    userRec = user.networkdata.make_Blank_Record("", "");
                } else if (result.equals(opts[1])) {
                    userRec = user.networkdata.make_Restricted_Record("", "");
                } else if (result.equals(opts[2])) {
                    userRec = user.networkdata.make_Blank_Admin_Record("", "");
                } else {
                    return;
                }
            }

            jtfname.setText(userRec.getValueOfFirstSubNode("name"));
            jtfemail.setText(userRec.getValueOfFirstSubNode("email"));
            jtfDefMUPct.setText(userRec.getValueOfFirstSubNode("DefaultMU"));
            jtfMinMUPct.setText(userRec.getValueOfFirstSubNode("MinimumMU"));
            jtfSpendLimit.setText(userRec.getValueOfFirstSubNode("SpendLimit"));
            // Only the exact code `"admin"` shows as Admin. Any other value, including empty,
            // shows as User.
            if (userRec.getValueOfFirstSubNode("role").equals("admin")) {
                roleDL.setSelectedItem("Admin");
            } else {
                roleDL.setSelectedItem("User");
            }
            // Unknown or empty codes come back as Shared User from `getLevelLabel`.
            supplierDL.setSelectedItem(getLevelLabel(userRec.getValueOfFirstSubNode("supplier")));
            clientsDL.setSelectedItem(getLevelLabel(userRec.getValueOfFirstSubNode("client")));
            templatesDL.setSelectedItem(getLevelLabel(userRec.getValueOfFirstSubNode("template")));
            jobnumDL.setSelectedItem(getLevelLabel(userRec.getValueOfFirstSubNode("jobnumbering")));
            // On a non-editable combo box, text that matches none of `optsSealedBids` is ignored
            // and the current selection stays.
            jCBReqSealedBids.setSelectedItem(userRec.getValueOfFirstSubNode("ReqSealedBids"));

            // The record stores whether all jobs are visible, so the limit is on only when
            // `SeeAllJobs` is exactly `"no"`. For example, `"yes"` or an empty value both mean no
            // limit.
            boolean isOn = userRec.getValueOfFirstSubNode("SeeAllJobs").equals("no");
            jCBViewLimitOnOff.setSelected(isOn);
            // Called directly because setting a check box from code does not raise its action
            // event.
            changedViewLimitOnOff(isOn);
            // Replaces the generic owner label with this user's email. The model is rebuilt so the
            // combo box shows the changed array.
            viewLimitFields[0] = "Owner equals " + userRec.getValueOfFirstSubNode("email");
            jCBViewLimitField.setModel(new DefaultComboBoxModel(viewLimitFields));
            // Stays 0 (owner) when `LimitViewField` is missing or not a number, because the parse
            // error is swallowed.
            int sel = 0;
            try {
                sel = Integer.parseInt(userRec.getValueOfFirstSubNode("LimitViewField"));
            } catch (Exception e) {
            }
            // With the limit off, the field selection is cleared. For example, `SeeAllJobs`
            // `"yes"` with `LimitViewField` `"2"` gives -1, which hides every value picker.
            if (!isOn) {
                sel = -1;
            }
            // Index -1 clears the selection. An index above 3 makes `setSelectedIndex` throw,
            // which lands in the outer catch and leaves the remaining fields unloaded.
            jCBViewLimitField.setSelectedIndex(sel);
            changedViewLimitField(sel);
            // Only the picker that matches `sel` receives the stored value. Names and categories
            // are editable, so text not in their lists still shows; the account manager list is
            // not editable, so an unlisted value is ignored.
            String item = userRec.getValueOfFirstSubNode("LimitViewValue");
            if (sel == 1) {
                jCBCustNames.setSelectedItem(item);
            }
            if (sel == 2) {
                jCBCustAcctMgrs.setSelectedItem(item);
            }
            if (sel == 3) {
                jCBCustCats.setSelectedItem(item);
            }

            // Each flag is set through `setJCB`, which lets `Data_Network.hasRight` decide from
            // the record and tag.
            setJCB("EditAnyJob", jcbEditAnyJob, userRec);
            setJCB("delete", jcbDeleteJobs, userRec);
            setJCB("CanCopy", jcbCanCopy, userRec);
            setJCB("Reporting", jcbReporting, userRec);
            setJCB("Costing", jcbJobCosting, userRec);
            setJCB("OthersVisible", jcbSeesOtherUsers, userRec);
            setJCB("NoApltLogin", jcbNoApltLogin, userRec);
            setJCB("SHOWRATECARDS", jCBRateCards, userRec);
            setJCB("SHOWPROJECTLIST", jCBProjectList, userRec);
            setJCB("FILEMANAGER", jCBFileMgr, userRec);

            setJCB("SelectSups", jcbSelectsups, userRec);
            setJCB("SendRFQs", jcbSendRFQs, userRec);
            setJCB("ViewBids", jcbViewBids, userRec);
            setJCB("manent", jcbManualEntry, userRec);
            setJCB("ReqEstNumber", jcbReqEstNumber, userRec);
            setJCB("ReqValidUntil", jcbReqValidUntil, userRec);
            setJCB("ReqTurnaround", jcbReqTurnaround, userRec);
            setJCB("CanAward", jcbAward, userRec);
            setJCB("CanOrder", jcbOrdering, userRec);
            setJCB("HasSpendLimit", jcbSpendLimit, userRec);
            setJCB("PORequired", jcbPORequired, userRec);
            setJCB("ResaleEdit", jcbResellingEdit, userRec);
            setJCB("ResaleView", jcbResellingView, userRec);
            setJCB("ResaleSend", jcbResellingSend, userRec);
            setJCB("ModMUMethod", jcbChangeMethod, userRec);

            // Margin is selected only when `UseMarkUp` is exactly `"no"`; any other value selects
            // mark-up. This mirrors the `"yes"`/`"no"` written on save.
            boolean useMargin = userRec.getValueOfFirstSubNode("UseMarkUp").equals("no");
            jrbMargin.setSelected(useMargin);
            jrbMarkUp.setSelected(!useMargin);
        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(input_Parent, e, "Exception Opening Enterprise User Rights Editor");
        }
        // Fixed size, centred over the parent and then moved 50 pixels down.
        super.setSize(700, 405);
        super.setLocationRelativeTo(input_Parent);
        Point p = super.getLocation();
        super.setLocation(p.x, p.y + 50);
        super.setResizable(false);
    }

    /**
     * Places every component on the left panel or one of the four tab panels, sets up the help
     * text, and attaches all listeners. It must run before the record values are loaded.
     */
    private void initComponents() throws Exception {
        jpLeft.setLayout(null);
        jpGeneral.setLayout(null);
        jpSourcing.setLayout(null);
        jpOrdering.setLayout(null);
        jpReselling.setLayout(null);

        Global.p3init(jpLeft, getContentPane(), true, null, 285, 320, 0, 0);
        Global.p3init(jLabel_email, jpLeft, true, Global.D10P, 120, 20, 5, 10);
        Global.p3init(jtfemail, jpLeft, true, Global.D10P, 140, 20, 130, 10);

        Global.p3init(jLabel_name, jpLeft, true, Global.D10P, 120, 20, 5, 35);
        Global.p3init(jtfname, jpLeft, true, Global.D10P, 140, 20, 130, 35);

        Global.p3init(jLabel_role, jpLeft, true, Global.D10P, 120, 20, 5, 60);
        Global.p3init(roleDL, jpLeft, true, Global.D10P, 140, 20, 130, 60);

        Global.p3init(jLabel_supplier, jpLeft, true, Global.D10P, 120, 20, 5, 100);
        Global.p3init(supplierDL, jpLeft, true, Global.D10P, 140, 20, 130, 100);

        Global.p3init(jLabel_clients, jpLeft, true, Global.D10P, 120, 20, 5, 125);
        Global.p3init(clientsDL, jpLeft, true, Global.D10P, 140, 20, 130, 125);

        Global.p3init(jLabel_templates, jpLeft, true, Global.D10P, 120, 20, 5, 150);
        Global.p3init(templatesDL, jpLeft, true, Global.D10P, 140, 20, 130, 150);

        Global.p3init(jLabel_jobnum, jpLeft, true, Global.D10P, 120, 20, 5, 175);
        Global.p3init(jobnumDL, jpLeft, true, Global.D10P, 140, 20, 130, 175);

        Global.p3init(jtpRights, getContentPane(), true, Global.D10P, 400, 320, 290, 10);

        // The email can't be typed into directly. A click opens a prompt prefilled with the
        // current text; OK replaces the text, and Cancel returns null and keeps it. An empty entry
        // is accepted here but rejected on save.
        jtfemail.setEditable(false);
        jtfemail.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                String result = JOptionPane.showInputDialog(jtfemail,
                        "CAUTION: Changing the email address here will NOT change the user's\n"
                        + "registered email address. To do that either:\n"
                        + " * Log on to the User's account and change the address.\n"
                        + " * Contact Acme Vendor support to have them make the change.\n\n"
                        + "Modify the address below if you would like to proceed anyway.", jtfemail.getText());
                if (result != null) {
                    jtfemail.setText(result);
                }
            }
        });

        jtpRights.addTab("General", jpGeneral);
        jtpRights.addTab("Sourcing/RFQs", jpSourcing);
        jtpRights.addTab("Ordering/POs", jpOrdering);
        jtpRights.addTab("Proposals/Invoices", jpReselling);
        P3Util.setTabbedPaneComponentBorders(jtpRights, Global.BORDERS);

        // Names and categories accept free text as well as listed values. Account managers are
        // limited to the list.
        jCBCustNames.setEditable(true);
        jCBCustCats.setEditable(true);
        jCBCustAcctMgrs.setEditable(false);

        Global.p3init(jcbReporting, jpGeneral, true, Global.D10P, 350, 20, 5, 5);
        Global.p3init(jcbDeleteJobs, jpGeneral, true, Global.D10P, 350, 20, 5, 25);
        Global.p3init(jcbCanCopy, jpGeneral, true, Global.D10P, 350, 20, 5, 45);
        Global.p3init(jCBViewLimitOnOff, jpGeneral, true, Global.D10P, 350, 20, 5, 70);
        // The field list and the three value pickers are added hidden. The pickers share one
        // position, and `changedViewLimitField` shows at most one of them at a time.
        Global.p3init(jCBViewLimitField, jpGeneral, false, Global.D10P, 225, 20, 20, 95);
        Global.p3init(jCBCustNames, jpGeneral, false, Global.D10P, 140, 20, 250, 95);
        Global.p3init(jCBCustCats, jpGeneral, false, Global.D10P, 140, 20, 250, 95);
        Global.p3init(jCBCustAcctMgrs, jpGeneral, false, Global.D10P, 140, 20, 250, 95);
        Global.p3init(jcbSeesOtherUsers, jpGeneral, true, Global.D10P, 350, 20, 5, 130);
        Global.p3init(jcbEditAnyJob, jpGeneral, true, Global.D10P, 350, 20, 5, 150);
        Global.p3init(jcbNoApltLogin, jpGeneral, true, Global.D10P, 350, 20, 5, 170);
        Global.p3init(jCBRateCards, jpGeneral, true, Global.D10P, 350, 20, 5, 190);

        Global.p3init(jcbViewBids, jpSourcing, true, Global.D10P, 350, 20, 5, 10);
        Global.p3init(jcbSelectsups, jpSourcing, true, Global.D10P, 350, 20, 5, 50);
        Global.p3init(jcbSendRFQs, jpSourcing, true, Global.D10P, 350, 20, 5, 70);
        Global.p3init(jcbManualEntry, jpSourcing, true, Global.D10P, 350, 20, 5, 90);

        Global.p3init(jLNewJobSection, jpSourcing, true, Global.D11B, 255, 20, 5, 130);
        Global.p3init(jcbReqEstNumber, jpSourcing, true, Global.D10P, 350, 20, 5, 150);
        Global.p3init(jcbReqValidUntil, jpSourcing, true, Global.D10P, 350, 20, 5, 170);
        Global.p3init(jcbReqTurnaround, jpSourcing, true, Global.D10P, 350, 20, 5, 190);
        Global.p3init(jCBReqSealedBids, jpSourcing, true, Global.D10P, 90, 20, 5, 210);
        Global.p3init(jLReqSealedBids, jpSourcing, true, Global.D10P, 255, 20, 100, 210);

        Global.p3init(jcbAward, jpOrdering, true, Global.D10P, 350, 20, 5, 10);
        Global.p3init(jcbOrdering, jpOrdering, true, Global.D10P, 350, 20, 5, 30);
        Global.p3init(jcbJobCosting, jpOrdering, true, Global.D10P, 350, 20, 5, 50);
        Global.p3init(jcbPORequired, jpOrdering, true, Global.D10P, 350, 20, 5, 90);
        Global.p3init(jcbSpendLimit, jpOrdering, true, Global.D10P, 350, 20, 5, 110);
        Global.p3init(jtfSpendLimit, jpOrdering, true, Global.D10P, 100, 20, 5, 130);
        Global.p3init(jlSpendLimit, jpOrdering, true, Global.D10P, 245, 20, 110, 130);

        Global.p3init(jCBProjectList, jpReselling, true, Global.D10P, 350, 20, 5, 10);
        Global.p3init(jcbResellingView, jpReselling, true, Global.D10P, 350, 20, 5, 30);
        Global.p3init(jcbResellingEdit, jpReselling, true, Global.D10P, 350, 20, 5, 50);
        Global.p3init(jcbResellingSend, jpReselling, true, Global.D10P, 350, 20, 5, 70);

        Global.p3init(jrbMarkUp, jpReselling, true, Global.D10P, 350, 20, 5, 110);
        Global.p3init(jrbMargin, jpReselling, true, Global.D10P, 350, 20, 5, 130);
        Global.p3init(jcbChangeMethod, jpReselling, true, Global.D10P, 350, 20, 5, 150);
        Global.p3init(jtfDefMUPct, jpReselling, true, Global.D10P, 50, 20, 5, 170);
        Global.p3init(jlDefMUPct, jpReselling, true, Global.D10P, 295, 20, 60, 170);
        Global.p3init(jtfMinMUPct, jpReselling, true, Global.D10P, 50, 20, 5, 190);
        Global.p3init(jlMinMUPct, jpReselling, true, Global.D10P, 295, 20, 60, 190);

        bgMM.add(jrbMarkUp);
        bgMM.add(jrbMargin);

        jsphelp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jsphelp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        jTextArea_help.setWrapStyleWord(true);
        jTextArea_help.setTabSize(2);
        jTextArea_help.setLineWrap(true);
        jTextArea_help.setEditable(false);
        jTextArea_help.setRequestFocusEnabled(false);
        jTextArea_help.setOpaque(false);
        jTextArea_help.setForeground(new java.awt.Color(170, 0, 0));
        jTextArea_help.setCaretPosition(1);

        // Turning the limit on or off shows or hides the field list and pickers through
        // `changedViewLimitOnOff`.
        jCBViewLimitOnOff.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                changedViewLimitOnOff(jCBViewLimitOnOff.isSelected());
            }
        });
        // Changing the field choice swaps which value picker is visible.
        jCBViewLimitField.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                changedViewLimitField(jCBViewLimitField.getSelectedIndex());
            }
        });
        // Only shows a restart notice, on every toggle in either direction. The value itself is
        // written on save.
        jCBProjectList.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(jCBProjectList,
                        "You will need to restart the " + Global.mainAppName + " system\n"
                        + "for this change to take effect.", "Restart Advisory", JOptionPane.INFORMATION_MESSAGE);
            }
        });
        jCBRateCards.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(jCBRateCards,
                        "You will need to restart the " + Global.mainAppName + " system \n"
                        + "for this change to take effect.", "Restart Advisory", JOptionPane.INFORMATION_MESSAGE);
            }
        });
        jCBFileMgr.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(jCBFileMgr,
                        "You will need to restart the " + Global.mainAppName + " system \n"
                        + "for this change to take effect.", "Restart Advisory", JOptionPane.INFORMATION_MESSAGE);
            }
        });
        /////////////////////////////////////////////////////////////////////////
        // SET ACTION LISTENERS
        /////////////////////////////////////////////////////////////////////////
        jButton_OK.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButton_OKMouseClicked(e);
            }
        });
        jButton_Cancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButton_CancelMouseClicked(e);
            }
        });
        // Closing the window behaves like Cancel, so nothing is written to the record.
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });
    }

    /**
     * Shows the value picker for the chosen field index: 1 shows names, 2 account managers, 3
     * categories. Index 0 (owner needs no value), -1 and any other index hide all three. For
     * example, `sel` 2 leaves only the account manager list visible.
     */
    private void changedViewLimitField(int sel) {
        if (sel == 0) {
            jCBCustAcctMgrs.setVisible(false);
            jCBCustCats.setVisible(false);
            jCBCustNames.setVisible(false);
        } else if (sel == 1) {
            jCBCustAcctMgrs.setVisible(false);
            jCBCustCats.setVisible(false);
            jCBCustNames.setVisible(true);
        } else if (sel == 2) {
            jCBCustAcctMgrs.setVisible(true);
            jCBCustCats.setVisible(false);
            jCBCustNames.setVisible(false);
        } else if (sel == 3) {
            jCBCustAcctMgrs.setVisible(false);
            jCBCustCats.setVisible(true);
            jCBCustNames.setVisible(false);
        } else {
            jCBCustAcctMgrs.setVisible(false);
            jCBCustCats.setVisible(false);
            jCBCustNames.setVisible(false);
        }
    }

    /**
     * Changes the check box caption to match the state. When the limit is on, it re-applies the
     * current field index so the right picker shows; when off, it hides the field list and all
     * pickers.
     */
    private void changedViewLimitOnOff(boolean limitIsOn) {
        if (limitIsOn) {
            jCBViewLimitOnOff.setText("Jobs/Projects Viewing Limited To:");
            jCBViewLimitField.setVisible(true);
            changedViewLimitField(jCBViewLimitField.getSelectedIndex());
        } else {
            jCBViewLimitOnOff.setText("Jobs/Projects Viewing: No Limits. (Check box to add limits.)");
            jCBViewLimitField.setVisible(false);
            jCBCustAcctMgrs.setVisible(false);
            jCBCustCats.setVisible(false);
            jCBCustNames.setVisible(false);
        }

    }

    /**
     * Hides and disposes the dialog without touching the record.
     */
    private void thisWindowClosing(WindowEvent e) {
        super.setVisible(false);
        super.dispose();
    }

    /**
     * Same as closing the window: every change made in the widgets is discarded.
     */
    public void jButton_CancelMouseClicked(ActionEvent e) {
        super.setVisible(false);
        super.dispose();
    }

    /**
     * Maps a stored resource code to its label: `"netadm"` gives Shared Admin, while `"netusr"`
     * and any other text give Shared User.
     */
    private String getLevelLabel(String input) {
        if (input.equals(storedResourceRoles[0])) {
            return resourceRoles[0];
        }
        if (input.equals(storedResourceRoles[1])) {
            return resourceRoles[1];
        }
        return resourceRoles[1];
    }

    /**
     * The `"yes"`/`"no"` encoding used for every flag written on save, which the `"no"` checks on
     * load rely on.
     */
    public String booleanToYN(boolean b) {
        if (b) {
            return "yes";
        } else {
            return "no";
        }
    }

    /**
     * Validates the email, finds or creates the record, writes every widget into it, then closes.
     * Each validation failure shows an error and returns before anything is changed.
     */
    public void jButton_OKMouseClicked(ActionEvent e) {
        String newEmail = jtfemail.getText();
        // Only an exactly empty field is rejected here. Spaces alone pass, because the text is not
        // trimmed before this check.
        if (newEmail.equals("")) {
            JOptionPane.showMessageDialog(this,
                    "Blank email address is not allowed.", "Email Entry Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Emails are compared trimmed and case-insensitive, so `" ab@cd "` clashes with `"AB@CD"`.
        // When adding, any match is rejected. When editing, a match at the edited row's own index
        // is allowed and a match at any other index is rejected.
        ArrayList users = user.networkdata.usersListData.findOccurancesOf("user", new ArrayList());
        for (int i = 0; i < users.size(); i++) {
            if (newEmail.trim().equalsIgnoreCase(((ParseXML) users.get(i)).getValueOfFirstSubNode("email").trim())) {
                if (netselrow < 0) {
                    JOptionPane.showMessageDialog(this,
                            "A user with this email address already exists.", "Email Entry Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                } else if (netselrow != i) {
                    JOptionPane.showMessageDialog(this,
                            "The email address you entered is already used by another user.",
                            "Email Entry Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
        ParseXML userRec;
        // An existing record is updated in place. A new record is appended only after validation
        // has passed, so a rejected save adds nothing.
        if (netselrow >= 0) {
            userRec = user.networkdata.usersListData.getNthSubNode("user", netselrow);
        } else {
            userRec = user.networkdata.make_Blank_Record();
            user.networkdata.usersListData.addSubNode(userRec);
        }
        userRec.setFirstSubNode("name", jtfname.getText());
        userRec.setFirstSubNode("email", jtfemail.getText());
        userRec.setFirstSubNode("DefaultMU", jtfDefMUPct.getText());
        userRec.setFirstSubNode("MinimumMU", jtfMinMUPct.getText());
        userRec.setFirstSubNode("SpendLimit", jtfSpendLimit.getText());
        // The selected index picks the stored code, which relies on the label and code arrays
        // sharing order.
        userRec.setFirstSubNode("role", storedAdminRoles[roleDL.getSelectedIndex()]);
        userRec.setFirstSubNode("supplier", storedResourceRoles[supplierDL.getSelectedIndex()]);
        userRec.setFirstSubNode("client", storedResourceRoles[clientsDL.getSelectedIndex()]);
        userRec.setFirstSubNode("template", storedResourceRoles[templatesDL.getSelectedIndex()]);
        userRec.setFirstSubNode("jobnumbering", storedResourceRoles[jobnumDL.getSelectedIndex()]);
        userRec.setFirstSubNode("NoApltLogin", booleanToYN(jcbNoApltLogin.isSelected()));
        userRec.setFirstSubNode("SHOWRATECARDS", booleanToYN(jCBRateCards.isSelected()));
        userRec.setFirstSubNode("SHOWPROJECTLIST", booleanToYN(jCBProjectList.isSelected()));
        userRec.setFirstSubNode("FILEMANAGER", booleanToYN(jCBFileMgr.isSelected()));
        userRec.setFirstSubNode("EditAnyJob", booleanToYN(jcbEditAnyJob.isSelected()));
        userRec.setFirstSubNode("delete", booleanToYN(jcbDeleteJobs.isSelected()));
        userRec.setFirstSubNode("CanCopy", booleanToYN(jcbCanCopy.isSelected()));
        userRec.setFirstSubNode("Reporting", booleanToYN(jcbReporting.isSelected()));
        userRec.setFirstSubNode("Costing", booleanToYN(jcbJobCosting.isSelected()));
        // Stored inverted: a checked limit box writes `SeeAllJobs` as `"no"`.
        userRec.setFirstSubNode("SeeAllJobs", booleanToYN(!jCBViewLimitOnOff.isSelected()));
        // Is -1 when the limit is off, and is then written as `"-1"`. No `LimitViewValue` is
        // written for -1, so the record keeps whatever value it had.
        int sel = jCBViewLimitField.getSelectedIndex();

        userRec.setFirstSubNode("LimitViewField", sel + "");
        if (sel == 0) {
            userRec.setFirstSubNode("LimitViewValue", "");
        }
        if (sel == 1) {
            userRec.setFirstSubNode("LimitViewValue", jCBCustNames.getSelectedItem() + "");
        }
        if (sel == 2) {
            userRec.setFirstSubNode("LimitViewValue", jCBCustAcctMgrs.getSelectedItem() + "");
        }
        if (sel == 3) {
            userRec.setFirstSubNode("LimitViewValue", jCBCustCats.getSelectedItem() + "");
        }
        userRec.setFirstSubNode("OthersVisible", booleanToYN(jcbSeesOtherUsers.isSelected()));
        userRec.setFirstSubNode("SelectSups", booleanToYN(jcbSelectsups.isSelected()));
        userRec.setFirstSubNode("SendRFQs", booleanToYN(jcbSendRFQs.isSelected()));
        userRec.setFirstSubNode("ViewBids", booleanToYN(jcbViewBids.isSelected()));
        userRec.setFirstSubNode("manent", booleanToYN(jcbManualEntry.isSelected()));
        // Stores the display text (Off, On or Must Use), which is what the constructor matches on
        // load.
        userRec.setFirstSubNode("ReqSealedBids", jCBReqSealedBids.getSelectedItem().toString());
        userRec.setFirstSubNode("ReqEstNumber", booleanToYN(jcbReqEstNumber.isSelected()));
        userRec.setFirstSubNode("ReqValidUntil", booleanToYN(jcbReqValidUntil.isSelected()));
        userRec.setFirstSubNode("ReqTurnaround", booleanToYN(jcbReqTurnaround.isSelected()));
        userRec.setFirstSubNode("CanAward", booleanToYN(jcbAward.isSelected()));
        userRec.setFirstSubNode("CanOrder", booleanToYN(jcbOrdering.isSelected()));
        userRec.setFirstSubNode("PORequired", booleanToYN(jcbPORequired.isSelected()));
        userRec.setFirstSubNode("HasSpendLimit", booleanToYN(jcbSpendLimit.isSelected()));
        userRec.setFirstSubNode("ResaleView", booleanToYN(jcbResellingView.isSelected()));
        userRec.setFirstSubNode("ResaleEdit", booleanToYN(jcbResellingEdit.isSelected()));
        userRec.setFirstSubNode("ResaleSend", booleanToYN(jcbResellingSend.isSelected()));
        // Mark-up writes `"yes"` and margin writes `"no"`, matching the check on load.
        userRec.setFirstSubNode("UseMarkUp", booleanToYN(jrbMarkUp.isSelected()));
        userRec.setFirstSubNode("ModMUMethod", booleanToYN(jcbChangeMethod.isSelected()));

        super.setVisible(false);
        super.dispose();
    }

    /**
     * Sets one check box from the record. Every flag on load goes through here, while save writes
     * each flag directly with `booleanToYN`.
     */
    private void setJCB(String tag, JCheckBox jcb, ParseXML userRec) {
        jcb.setSelected(Data_Network.hasRight(userRec, tag));
    }
}
