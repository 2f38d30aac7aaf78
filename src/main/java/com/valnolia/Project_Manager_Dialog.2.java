package com.valnolia;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Project_Manager_Dialog extends JDialog {

    // Base Objects.
    static Data_Project project = null;
    Data_User_Settings user = Data_User_Settings.get_Pointer();

    // Files Panel
    Attachments_List_Panel jPFiles = new Attachments_List_Panel();

    // MenuBar Items
    JMenuBar jmb = new JMenuBar();
    JMenu jmResale = new JMenu("Project", false);
    JMenuItem jmiOwner = new JMenuItem("Change Owner");
    JMenuItem jmiCurrency = new JMenuItem("Change Currency");
    JMenuItem jmiUnits = new JMenuItem("Change Units");
    JMenuItem jmiEMUpdate = new JMenuItem("Email Project Update");
    JMenuItem jmiPrintS = new JMenuItem("Print Summary");
    JMenuItem jmiCreateShipment = new JMenuItem("Create Shipment");
    JMenuItem jmiClose = new JMenuItem("Save & Close");

    // Proposal MenuBar Items
    JMenu jmProposal = new JMenu("Proposal", false);
    JMenuItem jmiAdd = new JMenuItem("Option Column: Add");
    JMenuItem jmiRemove = new JMenuItem("Option Column: Remove");
    JMenuItem jmiMM = new JMenuItem("Calculation Method: Mark-UP or Margin");
    JMenuItem jmiPropEditIN = new JMenuItem("Edit Default Introduction Note");
    JMenuItem jmiPropEditTC = new JMenuItem("Edit Default Terms & Conditions");
    JMenuItem jmiShowURLDef = new JMenuItem("Proposal Response URL On/Off");
    JMenuItem jmiPropTitle = new JMenuItem("Edit Proposal Title Text");
    JMenuItem jmiIncSpecs = new JMenuItem("Include Primary Job's Specs");
    JMenuItem jmiPrintP = new JMenuItem("Print Proposal");
    JMenuItem jmiEmailP = new JMenuItem("Email Proposal");

    // Invoice MenuBar Items
    JMenu jmInvoice = new JMenu("Invoice", false);
    JMenuItem jmiConvertProp = new JMenuItem("Convert Proposal to Order");
    JMenuItem jmiInvEditIN = new JMenuItem("Edit Default Introductory Note");
    JMenuItem jmiInvEditTC = new JMenuItem("Edit Default Terms & Conditions");
    JMenuItem jmiInvTitle = new JMenuItem("Edit Invoice Title Text");
    JMenuItem jmiPrintI = new JMenuItem("Print Invoice");
    JMenuItem jmiEmailI = new JMenuItem("Email Invoice");
    JMenuItem jmiExtAcctErase = new JMenuItem("Erase External Accounting Data");
    JMenuItem jmiAllCost = new JMenuItem("Allocate Job Costs");

    // HelpMenu Items
    JMenu jmHelp = new JMenu("Help", false);
    JMenuItem jmiHelp = new JMenuItem("Web Page");
    JMenuItem jmiEPS = new JMenuItem("Email P3Support");

    // MenuBar Push Buttons
    JButton jButtonEmail = new JButton("   Email   ");
    JButton jButtonPrint = new JButton("View/Print");
    JButton jButtonOK = new JButton("Save & Close");

    // Main panel
    JTabbedPane jtpMain = new JTabbedPane();
    JTabbedPane jTPNotes;
    JPanel jpMain = new JPanel(null);

    // Sub-panels (tabs)
    JPanel jpGeneral = new JPanel(null);
    JPanel jpJobs = new JPanel(null);
    JPanel jpProposal = new JPanel(null);
    JPanel jpOrder = new JPanel(null);
    JPanel jpInvoice = new JPanel(null);
    JPanel jPReports = new JPanel(null);

    // Boolean variable(s)
    boolean extflag = Accounting_Integration.allowExtAcctINVUpdates();

    // Controls common to most screens.
    JTabbedPane jtpCmtHistNts;
    String startingNotesValue = "";

    // Private fields
    private Window window;
    private int selectedTab = 0;
    private boolean specialFields = false;
    private Timer activityTimer;
    private AWTEventListener activityListener;

    //=========================================================================================================
    //
    // Common Constructor
    //
    //=========================================================================================================
    private void commonConstructor(int selectedTab, Component parParent) {
        UIManager.put("TabbedPane.selected", Global.colorSelected);
        jTPNotes = new JTabbedPane();
        jtpCmtHistNts = new JTabbedPane();
        UIManager.put("TabbedPane.selected", Global.colorSearch);
        jTPNotes.setForeground(Color.BLACK);
        jtpCmtHistNts.setForeground(Color.BLACK);
        startingNotesValue = project.budget_Header.getStringValue("NOTES");

        this.selectedTab = selectedTab;
        specialFields = user.networkdata.hasSpecialFields();

        try {
            // Build frame
            this.setJMenuBar(jmb);
            jmb.setBackground(Global.colorMenuBar);
            jmb.add(jmResale);

            jmResale.add(jmiOwner);
            jmiOwner.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    changeOwner();
                }
            });

            jmResale.add(jmiCurrency);
            jmiCurrency.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    changeCurrency();
                }
            });

            jmResale.add(jmiUnits);
            jmiUnits.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    changeUnits();
                }
            });

            jmResale.add(jmiEMUpdate);
            jmiEMUpdate.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    emailReport(6, null);
                }
            });

            if (user.networkdata.hasFreightManager()) {
                jmResale.add(jmiCreateShipment);
                jmiCreateShipment.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        createShipment();
                    }
                });
            }

            jmResale.add(jmiPrintS);
            jmiPrintS.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showReportPreview(5);
                }
            });

            jmResale.add(jmiClose);
            jmiClose.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    closeWindowAction(true);
                }
            });

            //==================
            // Proposal
            //==================
            jmb.add(jmProposal);
            jmProposal.add(jmiAdd);
            jmiAdd.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int cols = project.getOptCount();
                    project.setOptCount(cols + 1);
                    setProposalText();
                }
            });

            jmProposal.add(jmiRemove);
            jmiRemove.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int cols = project.getOptCount();
                    if (cols > 1) {
                        project.setOptCount(cols - 1);
                        setProposalText();
                    }
                }
            });

            jmProposal.add(jmiMM);
            jmiMM.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    chooseMarginOrMarkup();
                }
            });

            jmProposal.add(jmiIncSpecs);
            jmiIncSpecs.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    changeIncludeSpecs();
                }
            });

            jmProposal.add(jmiPropEditIN);
            jmiPropEditIN.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    jbEditDefaultAction("PROPNOTES", "Default Proposal Introductory Note");
                }
            });

            jmProposal.add(jmiPropEditTC);
            jmiPropEditTC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    jbEditDefaultAction("PROPTC", "Default Proposal Terms & Conditions");
                }
            });

            jmProposal.add(jmiShowURLDef);
            jmiShowURLDef.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setShowPropURL();
                }
            });

            jmProposal.add(jmiPropTitle);
            jmiPropTitle.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    jbEditPropTitleAction();
                }
            });

            jmProposal.add(jmiPrintP);
            jmiPrintP.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showReportPreview(1);
                }
            });

            jmProposal.add(jmiEmailP);
            jmiEmailP.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    emailReport(1, Control_Browser_Panel.getDocViewer(2));
                }
            });

            //==================
            // Invoice
            //==================
            jmb.add(jmInvoice);

            jmInvoice.add(jmiConvertProp);
            jmiConvertProp.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    manageOrder();
                }
            });

            jmInvoice.add(jmiInvEditIN);
            jmiInvEditIN.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    jbEditDefaultAction("INVNOTES", "Default Invoice Introductory Note");
                }
            });

            jmInvoice.add(jmiInvEditTC);
            jmiInvEditTC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    jbEditDefaultAction("INVTC", "Default Invoice Terms & Conditions");
                }
            });

            jmInvoice.add(jmiInvTitle);
            jmiInvTitle.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    jbEditInvTitleAction();
                }
            });

            jmInvoice.add(jmiPrintI);
            jmiPrintI.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showReportPreview(4);
                }
            });
            jmInvoice.add(jmiEmailI);
            jmiEmailI.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    emailReport(4, Control_Browser_Panel.getDocViewer(3));
                }
            });
            if (extflag) {
                jmInvoice.add(jmiExtAcctErase);
            }
            jmiExtAcctErase.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    eraseExtAcctData();
                }
            });
            if (Accounting_Integration.getAccountingIntegrationType() == 10) {
                jmInvoice.add(jmiAllCost);
                jmiAllCost.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ProjectCostAllocationDialog.showAllocator(jtpMain, project);
                    }
                });
            }

            //==================
            // Help
            //==================
            jmb.add(jmHelp);
            jmHelp.add(jmiHelp);
            jmiHelp.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        BrowserLauncher.openURL(Global.helpURL + "project.html");
                    } catch (Exception e1) {
                    }
                }
            });
            jmHelp.add(jmiEPS);
            jmiEPS.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Send_Email_Now_Dialog.sendSupportEmail(jButtonOK);
                }
            });

            //==================
            // Push Buttons
            //==================
            jmb.add(Box.createHorizontalGlue());  // this is to force the buttons to the right side
            jmb.add(jButtonPrint);
            jmb.add(jButtonEmail);
            jmb.add(jButtonOK);

            jButtonOK.setVisible(true);
            jButtonOK.setSize(100, 20);
            jButtonOK.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    closeWindowAction(true);
                }
            });

            jButtonPrint.setVisible(true);
            jButtonPrint.setSize(100, 20);
            jButtonPrint.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int sel = jtpMain.getSelectedIndex();
                    if (sel == 2) {
                        showReportPreview(1);
                    } else if (sel == 3) {
                        showReportPreview(2);
                    } else if (sel == 4) {
                        showReportPreview(4);
                    } else if (sel == 5) {
                        showReportPreview(5);
                    } else {
                        showReportPreview(5);
                    }
                }
            });

            jButtonEmail.setVisible(true);
            jButtonEmail.setSize(100, 20);
            jButtonEmail.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    emailButtonAction();
                }
            });

            //==================
            // Main JPanel
            //==================
            try {
                initGeneralPanel();
            } catch (Exception ex) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Initializing General Panel.");
            }
            try {
                initSummaryPanel();
            } catch (Exception ex) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Initializing Summary Panel.");
            }
            try {
                initProposalPanel();
            } catch (Exception ex) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Initializing Proposal Panel.");
            }
            try {
                initOrderPanel();
            } catch (Exception ex) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Initializing Order Panel.");
            }
            try {
                initInvoicePanel();
            } catch (Exception ex) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Initializing Invoice Panel.");
            }
            try {
                initJobsPanel();
            } catch (Exception ex) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Initializing Jobs Panel.");
            }
            try {
                if (extflag) {
                    initExtAcctPanel();
                }
            } catch (Exception ex) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Initializing ExtAcct Panel.");
            }

            //================================
            // Tabs
            //================================
            getContentPane().add(jpMain);
            jpMain.setBackground(Color.white);
            jpMain.setVisible(true);
            jpMain.add(jtpMain);
            jtpMain.setLocation(5, 5);

            if (user.networkdata.hasFileManager()) {
                jPFiles.setProject(project);
            }

            jtpMain.insertTab("General", null, jpGeneral, "General Project Information", 0);
            jtpMain.insertTab("Jobs/RFQs", null, jpJobs, "List of jobs associated with project", 1);
            jtpMain.insertTab("Proposal", null, jpProposal, "The Proposal Builder Panel", 2);
            jtpMain.insertTab("Order", null, jpOrder, "The Order Information Panel", 3);
            jtpMain.insertTab("Invoice", null, jpInvoice, "The Invoice Builder Panel", 4);
            jtpMain.insertTab("Reports", null, jPReports, "Summary Panel for the Project", 5);
            if (user.networkdata.hasFileManager()) {
                jtpMain.insertTab("FileBank", null, jPFiles, "Files attached to this Project", 6);
            }

            jtpMain.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent evt) {
                    saveScreenData();
                    newTabSelectedAction();
                }
            });

            adjustForEnterpriseRights();
            setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    closeWindowAction(true);
                }

                @Override
                public void windowOpened(WindowEvent e) {
                    new SwingWorker<Boolean, Void>() {
                        @Override
                        public Boolean doInBackground() {
                            Timer timer = new Timer(1, new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent ae) {
                                    windowOpenedAction();
                                }
                            });
                            timer.setRepeats(false);
                            timer.setCoalesce(true);
                            timer.start();
                            return true;
                        }
                    }.execute();
                }
            });

            int w = 800;  // Defaults
            int h = 600;  // Defaults
            this.setMinimumSize(new Dimension(w, h));
            this.setSize(w, h);
            this.setLocationRelativeTo(window);
            adjustForReadOnly();

            // closes the window after a period without activity
            activityTimer = new Timer(user.getTimeoutPeriod("INACTIVE_PROJECT"), new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    closeWindowAction(false);
                }
            });
            activityTimer.setRepeats(false);
            activityTimer.start();

            activityListener = new AWTEventListener() {
                @Override
                public void eventDispatched(AWTEvent event) {
                    Object source = event.getSource();
                    if (source instanceof Component) {
                        Component comp = (Component) source;
                        if (Project_Manager_Dialog.class.isInstance(Global.getParentDialog(comp))) {
                            if (event.getID() == 1005) { // focus lost
                                if (((FocusEvent) event).getOppositeComponent() != null) {
                                    activityTimer.stop();
                                }
                            } else if (event.getID() != 1004) { // focus gained
                                activityTimer.restart();
                            }
                        }
                    }
                }
            };
            getToolkit().addAWTEventListener(activityListener,
                    AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception in Project Manager Common Constructor.");
        }

    }

    private void emailButtonAction() {
        int sel = jtpMain.getSelectedIndex();
        if (sel != 2 && sel != 4 && sel != 6) {  // on other tabs, ask whether to email the Proposal or Invoice
            Object[] opns = {"Proposal", "Invoice"};
            int resp = JOptionPane.showOptionDialog(jButtonEmail,
                    "Do you want to email the Proposal or Invoice?",
                    "Email Type Selector",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    opns,
                    opns[0]);
            if (resp == JOptionPane.YES_OPTION) {
                sel = 2;
            }
            if (resp == JOptionPane.NO_OPTION) {
                sel = 4;
            }
        }
        if (sel == 2) {
            emailReport(1, Control_Browser_Panel.getDocViewer(2));
        } else if (sel == 4) {
            emailReport(4, Control_Browser_Panel.getDocViewer(3));
        } else if (sel == 6) {
            emailReport(8, null);
        }
    }

    private void newTabSelectedAction() {
        int sel = jtpMain.getSelectedIndex();
        if (sel == 4) {
            setInvoiceText();
        } else if (sel == 0) {
            refreshGeneralTab();
        } else if (sel == 2) {
            setProposalText();
        } else if (sel == 3) {
            refreshOrderTab();
        } else if (sel == 1) {
            loadJobsList();
        } else if (sel == 5) {
            setSummaryReport();
        } else if (sel == 6) {
            jPFiles.refreshData();
        }
    }

    //---------------------------------------------------------------------
    //
    //  private Control_Browser_Panel getDocViewer(int mode, int report)
    //
    //---------------------------------------------------------------------
    private Control_Browser_Panel getDocViewer(int mode, int report) {
        Control_Browser_Panel viewer = Control_Browser_Panel.getDocViewer(mode);
        viewer.setDocumentName(project.getReportFullDescription(report));
        viewer.dataFile = project;
        return viewer;
    }

}
