package com.valnolia;

import com.toedter.calendar.JDateChooser;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Project_Manager_Dialog extends JDialog {
    static Data_Project project = null;
    Data_User_Settings user = Data_User_Settings.get_Pointer();

    Control_Browser_Panel jXBProposal;
    Control_Browser_Panel jXBInvoice;
    Control_Browser_Panel jXBReports;

    // menu items
    JMenuItem jmiOwner = new JMenuItem("Change Owner");
    JMenuItem jmiCurrency = new JMenuItem("Change Currency");
    JMenuItem jmiUnits = new JMenuItem("Change Units");
    JMenuItem jmiEMUpdate = new JMenuItem("Email Project Update");
    JMenuItem jmiAdd = new JMenuItem("Option Column: Add");
    JMenuItem jmiRemove = new JMenuItem("Option Column: Remove");
    JMenuItem jmiMM = new JMenuItem("Calculation Method: Mark-UP or Margin");
    JMenuItem jmiPropEditIN = new JMenuItem("Edit Default Introduction Note");
    JMenuItem jmiPropTitle = new JMenuItem("Edit Proposal Title Text");
    JMenuItem jmiIncSpecs = new JMenuItem("Include Primary Job's Specs");
    JMenuItem jmiEmailP = new JMenuItem("Email Proposal");
    JMenuItem jmiConvertProp = new JMenuItem("Convert Proposal to Order");
    JMenuItem jmiInvTitle = new JMenuItem("Edit Invoice Title Text");
    JMenuItem jmiEmailI = new JMenuItem("Email Invoice");
    JMenuItem jmiExtAcctErase = new JMenuItem("Erase External Accounting Data");

    JButton jButtonEmail = new JButton("   Email   ");
    JTabbedPane jtpMain = new JTabbedPane();
    JTabbedPane jTPNotes;

    JPanel jpMain = new JPanel(null);

    // general project info tab
    JPanel jpGeneral = new JPanel(null);
    JPanel jPGenControls = new JPanel(new FlowLayout(FlowLayout.LEADING));

    // project jobs tab
    JPanel jpJobs = new JPanel(null);
    JMenuBar jPJobsButtons = new JMenuBar();

    // proposal editing tab
    JPanel jpProposal = new JPanel(null);
    JPanel jPProControls = new JPanel(new FlowLayout(FlowLayout.LEADING));

    // customer ordering tab
    JPanel jpOrder = new JPanel(null);

    // project invoice/accounting export tab
    JPanel jpInvoice = new JPanel(null);
    JPanel jPInvControls = new JPanel(new FlowLayout(FlowLayout.LEADING));

    // reports tab
    JPanel jPReports = new JPanel(null);
    JPanel jPRptControls = new JPanel(new FlowLayout(FlowLayout.LEADING));

    // external accounting controls
    JPanel jpQB = new JPanel(null);
    // Global controls on screen.
    JButton jbSelectCust = new JButton("No Customer Selected");
    JTextField jtfPrjName = new JTextField();
    JComboBox jcbPrjStatus = new JComboBox(user.getPrjStatusList().toArray());
    JComboBox jcbSalesRep = new JComboBox(Data_Network.getListValuesAL(27).toArray());
    JButton jbSalesRep = new JButton("Add");
    JCheckBox jCBActive = new JCheckBox("");

    JScrollPane jspNotes = new JScrollPane();
    JTextArea jtaNotes = new JTextArea();

    boolean extflag = Accounting_Integration.allowExtAcctINVUpdates();
    JComboBox jcbExtJob = new JComboBox();
    JButton jBReloadTI = new JButton();
    JButton jBExtSync = new JButton();
    JCheckBox jcb2BPrinted = new JCheckBox();
    JLabel jlExtInvStatus = new JLabel();
    JButton jBViewQBLog = new JButton();

    JScrollPane jspBrief = new JScrollPane();// for the P3Connect Briefing
    JTextArea jtaBrief = new JTextArea();
    JScrollPane jspHist = new JScrollPane();

    // Job Tab
    JScrollPane jspJobs = new JScrollPane();
    JButton jbNewJob = new JButton("New Job");
    JButton jbCopyJob = new JButton("Copy Job");
    JButton jbJobStatus = new JButton("Set Status All Jobs");
    JButton jbJobsAdd = new JButton("Add Existing Job");
    JButton jbJobsRemove = new JButton("Remove from Project");

    // Proposal controls.
    JButton jbPropEditIntro = new JButton("Add/Edit");
    JButton jbPropTC = new JButton("Add/Edit");
    JButton jbPropAddItem = new JButton("  Add  ");
    JButton jbPropEditItem = new JButton("  Edit  ");
    JButton jbPropCopyItem = new JButton("  Copy  ");
    JButton jbPropDeleteItem = new JButton("Delete");
    JButton jbPropUP = new JButton(" Up ▲ ");

    // Order screen
    JScrollPane jspOrder = new JScrollPane();
    JTable jtOrder = new JTable();

    JTabbedPane jtpCmtHistNts;
    JLabel jlOrder = new JLabel("Customer Revenue (double-click to modify)");
    JLabel jlCost = new JLabel("Project Cost Information");
    JLabel jLFootnote = new JLabel("");

    // Invoice controls.
    JTextField jtfPONum = new JTextField();
    JTextField jtfInvNum = new JTextField();
    JDateChooser jdcInvCal = new JDateChooser(null, user.getDateFormatPattern());

    boolean readOnly = true;
    private Window window;
    private int selectedTab = 0;

    private void windowOpenedAction() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            super.addComponentListener(new ComponentListener() {
                public void componentHidden(ComponentEvent i_e) {
                }

                public void componentShown(ComponentEvent i_e) {
                }

                public void componentMoved(ComponentEvent i_e) {
                }

                public void componentResized(ComponentEvent i_e) {
                    reSize();
                }
            });

            loadProjectData();
            jXBProposal = getDocViewer(2, 1);
            jXBInvoice = getDocViewer(3, 4);
            jXBReports = getDocViewer(4, 5);
            jXBProposal.projectManager = this;
            jXBInvoice.projectManager = this;

            loadProjectData();
            if (extflag) {
                Global.p3init(jXBInvoice, jpInvoice, true, null, 480, 420, 290, 5);
                Global.p3init(jpQB, jpInvoice, true, null, 480, 70, 290, 430);
                initializeQBControls();
            } else {
                Global.p3init(jXBInvoice, jpInvoice, true, null, 480, 495, 290, 5);
            }

            Global.p3init(jXBProposal, jpProposal, true, null, 480, 495, 290, 5);
            Global.p3init(jXBReports, jPReports, true, null, 480, 495, 290, 5);
            int uw = P3Util.stringToInt(user.getUserRecordValue("ProjectManagerWidth"));
            int uh = P3Util.stringToInt(user.getUserRecordValue("ProjectManagerHeight"));
            setSize(new Dimension(uw, uh));
            setLocationRelativeTo(window);
            jtpMain.setVisible(true);
            jtpMain.setSelectedIndex(selectedTab);

            setSummaryReport();
            reSize();
        } catch (Exception e) {
            new Exception_Dialog(this, e, "Project Manager: Opened Window Action");
            setVisible(false);
            project.unlockFile();
            dispose();
            return;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    public void reSize() {
        Dimension d = this.getSize();
        if (d.width < 800)
            d.width = 800;
        if (d.height < 600)
            d.height = 600;
        super.setSize(d);
        super.setPreferredSize(d);

        // JTabbedPane
        Dimension jpmSize = jpMain.getSize();
        Dimension mtpSize = new Dimension(jpmSize.width - 10, jpmSize.height - 10);
        jtpMain.setSize(mtpSize);
        this.validate();

        // General Tab
        int leftPanelWidth = 350;
        Dimension genSize = jpGeneral.getSize();
        // Notes Panel
        Dimension ntpSize = new Dimension(genSize.width - 15 - leftPanelWidth, genSize.height - 10);
        jTPNotes.setSize(ntpSize);
        // Control Panel
        Dimension gcpSize = new Dimension(leftPanelWidth, genSize.height - 10);
        jPGenControls.setSize(gcpSize);

        // Jobs Tab
        Dimension jpjSize = jpJobs.getSize();
        jspJobs.setSize(new Dimension(jpjSize.width - 10, jpjSize.height - 85));
        jPJobsButtons.setSize(new Dimension(jpjSize.width - 10, 40));

        // Proposal Tab
        int pcpW = 280;
        Dimension jppSize = jpProposal.getSize();
        // Document Viewer
        jXBProposal.setSize(jppSize.width - 15 - pcpW, jppSize.height - 10);
        jXBProposal.setLocation(pcpW + 10, 5);
        // Proposal Controls
        jPProControls.setSize(pcpW, jppSize.height - 10);

        // Order Tab
        Dimension jpoSize = jpOrder.getSize();
        jtpCmtHistNts.setSize(jpoSize.width - 390, 195);
        jspOrder.setSize(jpoSize.width - 10, jpoSize.height - 250);
        jLFootnote.setLocation(5, jpoSize.height - 25);
        int orderColWidth = 40;// rough calculations based upon how the columns look.
        for (int i = 0; i < 4; i++)
            orderColWidth += jtOrder.getColumnModel().getColumn(1).getWidth();
        jlOrder.setSize(orderColWidth, 20);
        jlCost.setSize(jpoSize.width - orderColWidth - 10, 20);
        jlCost.setLocation(orderColWidth + 5, 205);

        // Invoice Tab
        int icpW = 280;
        Dimension jpiSize = jpInvoice.getSize();
        // Invoice controls
        jPInvControls.setSize(icpW, jpiSize.height - 10);

        jXBInvoice.setSize(jpiSize.width - 15 - icpW, jpiSize.height - 10);
        jXBInvoice.setLocation(icpW + 10, 5);
        if (extflag) {
            // （当有External Accounting时才执行）
            jXBInvoice.setSize(jpiSize.width - 15 - icpW, jpiSize.height - 85);
            // Invoice external accounting controls
            jpQB.setSize(jpiSize.width - 15 - icpW, 70);
            jpQB.setLocation(icpW + 10, jpiSize.height - 75);
        }

        // Reports Tab
        int rcpW = 280;
        Dimension jprSize = jPReports.getSize();
        // Document Viewer
        jXBReports.setSize(jprSize.width - 15 - rcpW, jprSize.height - 10);
        jXBReports.setLocation(rcpW + 10, 5);
        jPRptControls.setSize(rcpW, jprSize.height - 10);
    }

    public void refreshOrderTab() {
        project.otm.refresh();
        jLFootnote.setText(project.otm.footnote);
        // history and notes need to be assigned to tabs.
        jtpCmtHistNts.add("History", jspHist);
        jtpCmtHistNts.add("Notes", jspNotes);
    }

    public void refreshGeneralTab() {
        jTPNotes.add("Notes", jspNotes);
        jTPNotes.add("History", jspHist);
        jTPNotes.add("P3Connect Briefing", jspBrief);
        P3Util.setTabbedPaneComponentBorders(jTPNotes, Global.BORDERS);
    }

    public boolean isInvoiceBlocked(boolean showMessage) {
        int blocked = project.isInvoiceEditingBlocked();
        if (blocked > 0) {// blocking with non-zero value.
            String msg = "You do not have rights to edit Orders and Invoices.";
            if (blocked == 2)
                msg = "The Project Invoice has been sent to the customer. \n" +
                        "The order/Invoice should not be modified. \n" +
                        "If you really need to make a change, set the status \n" +
                        "back to \"Writing Invoice\" to unblock editing.";
            if (blocked == 3)
                msg = "The Project Invoice has been Exported to the \n" +
                        "External Accounting system. The Order/Invoice \n" +
                        "can no longer be modified.";
            if (showMessage)
                JOptionPane.showMessageDialog(this, msg, "Invoice Editing Blocked", JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        return false;
    }

    public void manageOrder() {
        if (readOnly)
            return;
        saveScreenData();
        if (isInvoiceBlocked(true))
            return;
        Project_Ordering_Dialog dialog = new Project_Ordering_Dialog(this, project);
        dialog.dispose();
        loadProjectData();
        setInvoiceText();
        Object[] opts = user.getPrjStatusList().toArray();
        int isps = Data_Network.getPositionInListOfLabel(20, "Proposal Accepted");
        if (isps < 0) // no proposal accepted status
            isps = 2; // fall back to a fixed position
        if (jcbPrjStatus.getSelectedIndex() < isps) {
            Object newStatus = opts[isps];
            project.setStatus(newStatus.toString(), true);
            jcbPrjStatus.setSelectedItem(newStatus);
        }
    }

    public void eraseExtAcctData() {
        if (0 == JOptionPane.showConfirmDialog(this,
                "Are you sure you want to remove all External\n" +
                        "Accounting information from this Project?",
                "Confirm Removal",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE)) {
            this.saveScreenData();
            project.eraseExtAcctData();
            project.writeFile();
            JOptionPane.showMessageDialog(this,
                    "External Accounting information removed.",
                    "Confirm Removal",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    // 外部账户部份
    public void initializeQBControls() {
        jpQB.setVisible(extflag); // to not show when not in use.
        jBViewQBLog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Accounting_Integration.showCommLog(jBViewQBLog);
            }
        });

        jBReloadTI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reloadQBItemsTaxes();
            }
        });

        jBExtSync.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                submitInvoiceToExtAcct();
                setCursor(Cursor.getDefaultCursor());
            }
        });

        if (user.isEnterpriseAdmin()) {
            jlExtInvStatus.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    if (e.getClickCount() > 1) {
                        resetExportStatus();
                    }
                    setCursor(Cursor.getDefaultCursor());
                }
            });
        }

        jcbExtJob.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                jcbExtJobAction(e);
                setCursor(Cursor.getDefaultCursor());
            }
        });
        jcb2BPrinted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean projState =
                        project.budget_Header.getbyteValue("INV2BPRT") == 1;
                if (jcb2BPrinted.isSelected() != projState)
                    setSyncDataModified();
            }
        });
        jtfInvNum.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!jtfInvNum.getText().equals(
                        project.budget_Header.getStringValue("INVNUM")))
                    setSyncDataModified();
            }
        });
        jtfPONum.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!jtfPONum.getText().equals(
                        project.budget_Header.getStringValue("INVPONUM")))
                    setSyncDataModified();
            }
        });
        jdcInvCal.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("date"))
                    setSyncDataModified();
            }
        });
    }

    // 禁用界面所有按钮（只读模式）
    private void adjustForReadOnly() {
        if (readOnly == false)
            return;

        // Edit Menu
        jmiOwner.setEnabled(false);
        jmiCurrency.setEnabled(false);
        jmiUnits.setEnabled(false);
        jmiEMUpdate.setEnabled(false);
        jmiAdd.setEnabled(false);
        jmiRemove.setEnabled(false);
        jmiMM.setEnabled(false);
        jmiPropEditIN.setEnabled(false);
        jmiPropTitle.setEnabled(false);
        jmiIncSpecs.setEnabled(false);
        jmiEmailP.setEnabled(false);
        jmiConvertProp.setEnabled(false);
        jmiInvTitle.setEnabled(false);
        jmiEmailI.setEnabled(false);
        jmiExtAcctErase.setEnabled(false);

        // Global controls on screen.
        jButtonEmail.setEnabled(false);
        jbSelectCust.setEnabled(false);
        jcbPrjStatus.setEnabled(false);
        jcbSalesRep.setEnabled(false);
        jbSalesRep.setEnabled(false);
        jCBActive.setEnabled(false);

        jtfPrjName.setEditable(false);
        jtaNotes.setEditable(false);
        jtaBrief.setEditable(false);

        // Job Tab
        jbNewJob.setEnabled(false);
        jbCopyJob.setEnabled(false);
        jbJobStatus.setEnabled(false);
        jbJobsAdd.setEnabled(false);
        jbJobsRemove.setEnabled(false);

        jbPropEditIntro.setEnabled(false);
        jbPropTC.setEnabled(false);
        jbPropAddItem.setEnabled(false);
        jbPropDeleteItem.setEnabled(false);
        jbPropUP.setEnabled(false);
        jbPropDN.setEnabled(false);
        jbPropCopyItem.setEnabled(false);
        jbPropEditItem.setEnabled(false);

        jcbIncludeTotals.setEnabled(false);
        jcbShowPropURL.setEnabled(false);
        jcbShowSpecs.setEnabled(false);
        jdcPropCal.setEnabled(false);
        jcbPropTax.setEnabled(false);
        jtfPropNum.setEditable(false);

        // Ordering and Invoice controls.
        jbManageOrder.setEnabled(false);
        jbEmailUp.setEnabled(false);
        jbInvEditIntro.setEnabled(false);
        jbInvTC.setEnabled(false);
        jbInvAddItem.setEnabled(false);
        jbInvDeleteItem.setEnabled(false);
        jbInvUP.setEnabled(false);
        jbInvDN.setEnabled(false);
        jbInvEditItem.setEnabled(false);
        jcbPmtTerms.setEnabled(false);
        jdcInvCal.setEnabled(false);
        jcbInvTax.setEnabled(false);
        jtfPONum.setEditable(false);
        jtfCCostCode.setEditable(false);
        jtfInvNum.setEditable(false);

        // QB Controls
        jcbExtJob.setEnabled(false);
        jBExtSync.setEnabled(false);
        jcb2BPrinted.setEnabled(false);
    }

    // 禁用配置中相应功能
    private void adjustForEnterpriseRights() {
        int licenseType = user.getLicenseType();
        boolean vis = licenseType > 2;
        jlSalesRep.setVisible(vis);
        jcbSalesRep.setVisible(vis);
        vis = user.isEnterpriseAdmin() && user.isEnterprise() &&
                licenseType > 2;
        jbSalesRep.setVisible(vis);
        if (Data_Network.hasRight(user.getMyEnterpriseRecord(), "UseMarkUp")) {// enterprise is using Markup and not
                                                                               // Margin
        }
        if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "ModMUMethod"))
            jmiMM.setEnabled(false);

        if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "ResaleSend")) {
            jButtonPrint.setVisible(false);
            jButtonEmail.setVisible(false);
            jmiPrintI.setEnabled(false);
            jmiPrintP.setEnabled(false);
            jmiCreateShipment.setEnabled(false);
            jmiPrintS.setEnabled(false);

            jmiEmailI.setEnabled(false);
            jmiEmailP.setEnabled(false);
        }
        if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "ResaleEdit")) {
            jcbPrjStatus.setEnabled(false);// 项目状态的改变依赖于“Order/Invoice Management”按钮
            jtfPrjName.setEnabled(false);
            jbSelectCust.setEnabled(false);
            jmiOwner.setEnabled(false);
            jmiCurrency.setEnabled(false);
            jmiUnits.setEnabled(false);

            jmiPrintS.setEnabled(false);
            jmiCreateShipment.setEnabled(false);// 创建出货或运送单
            setProposalEditingEnabled(false);// 禁用“Proposal”编辑
            setInvoiceEditingEnabled(false);// 禁用“Invoice/Order”编辑
            setInvoiceSyncEnabled(false);// 禁用“外部账务状态/同步”
            jbJobsAdd.setEnabled(false);// remove the ability to add or remove jobs from projects
            jbJobsRemove.setEnabled(false);

            jtpMain.remove(jPReports);// 移除“Reports”tab
            jtpMain.remove(jpJobs);// 移除“Jobs”tab
        }
    }

    public void setProposalEditingEnabled(boolean on) {
        // Edit Menu
        jmiMM.setEnabled(on);// Calculation Method
        jmiRemove.setEnabled(on);// 删除报价单中某一可选列
        jmiAdd.setEnabled(on);// 增加报价单中某一可选列
        jmiEMUpdate.setEnabled(on);// Email Project Update
        // 报价日期/项目控制
        jdcPropCal.setEnabled(on);// 输入项目报价日期
        jbPropEditIntro.setEnabled(on);// Add/Edit（输入/编辑报价单的说明）
        jtfPropNum.setEnabled(on);// 输入项目报价单号码
        // 报价单项目控制
        jmiPropEditIN.setEnabled(on);// 编辑项目报价单的默认说明（同Add/Edit）
        jbPropAddItem.setEnabled(on);// 添加报价单项目
        jbPropEditItem.setEnabled(on);// 编辑报价单项目
        jbPropCopyItem.setEnabled(on);// 拷贝现有的项目做为一个新的报价项
        jbPropDeleteItem.setEnabled(on);// 删除报价项目
        jbPropDN.setEnabled(on);// 下降报价单项
        jbPropUP.setEnabled(on);// 提升报价单项
        // 报价单控制
        jcbIncludeTotals.setEnabled(on);// 包含合计
        jcbPropTax.setEnabled(on);// 税率选择
        jcbShowPropURL.setEnabled(on);// 显示网址
        jcbShowSpecs.setEnabled(on);// 添加/删除项目主要工作的规格
        jmiIncSpecs.setEnabled(on);// Include Primary Job's Specs
        // 条款和条件
        jbPropTC.setEnabled(on);// 编辑条款和条件
        jmiPropEditTC.setEnabled(on);
    }
}
