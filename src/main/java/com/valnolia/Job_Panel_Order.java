/*
 * Swing panel for the order stage of a job, built on the job held by the owning
 * Job_Record_Master_Dialog. A column of controls on the left handles supplier award, order number,
 * order date, authorization and the order sub-dialogs, and a document viewer on the right shows
 * the HTML order report. loadData copies job values into the controls and then refreshes the award
 * widgets, button labels, enable states and the report, in that order. Most handlers call saveData
 * first, so typed values reach the job record before a dialog opens, and call setOrderText
 * afterwards so the preview matches the record. Authorizing checks the user's spending limit,
 * stamps the order and sends it to the server.
 */
package com.valnolia;

import com.toedter.calendar.JDateChooser;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Job_Panel_Order extends JPanel
{
    Data_User_Settings user          = Data_User_Settings.get_Pointer();
    int                integrationMode = Accounting_Integration.getAccountingIntegrationType();
    /**
     * These three values are read once, when the panel is constructed; extAcctPOisOn decides
     * whether the integration panel is added and whether resizeComponents reserves room for it.
     */
    boolean            extAcctPOisOn   = Accounting_Integration.allowExtAcctPOUpdates();
    
    /**
     * Right-hand report viewer; the constructor replaces every listener on its email button, so
     * emailing from this panel always goes through the order checks below.
     */
    Control_Browser_Panel jXBOrder = Control_Browser_Panel.getDocViewer(6);
    JPanel                jPControls   = new JPanel();
    Job_Record_Data   job;    
    /**
     * Owning dialog; it supplies the job and the supplier selection, award, reload and
     * order-window actions used by the handlers.
     */
    Job_Record_Master_Dialog      jrmd;
    
    JLabel                            jLSelectedSup      = new JLabel("Selected Supplier" ,JLabel.CENTER);
    JButton                               jBAward        = new JButton("Select Supplier");
    JComboBox                             jCBAward       = new JComboBox();
    JTextField                            jTFPONumber    = new JTextField();
    JButton                               jBUseJobNum    = new JButton("Insert Job#");
    JButton                               jBSchedule     = new JButton("Set Schedule");
    JDateChooser                          jDCOrderDate   = new JDateChooser(null, Global.simpleMySQLDateFormat.toPattern());
    JButton                               jBEditNote     = new JButton("Edit Order Instructions");
    JButton                               jBEditLines    = new JButton("Create Order Items");
    JButton                               jBShipping     = new JButton("Edit Shipping & Mailing");
    JButton                               jBTerms        = new JButton("Edit Terms & Conditions");
    JButton                               jBAuthorize    = new JButton("Authorize");
    JLabel                                jLAuthName     = new JLabel(""); 
    JLabel                                jLAuthDate     = new JLabel("");
    JButton                               jBOptions      = new JButton("Report Options");
    JButton                               jBSendOrder    = new JButton("Send Order");
    
    /**
     * Kept as a field because setSupplierAwardControl swaps this award-button panel in and out
     * against the supplier combo box and its label.
     */
    P3_Labeled_Panel                      p3LPAward;
    /**
     * Always created, even when it is not added to the panel, because resizeComponents and the
     * load and save paths use it without a null check.
     */
    Job_Panel_Integration                 jPIntegration;
    
    int        labelWidth = 100;
    /**
     * cpWidth is the width given to each control inside the left column, and cpW is the width of
     * the column itself; the viewer starts at cpW + 10.
     */
    int        cpWidth    = 270, cpW = 280;
    int        minW       = 700, minH = 500; 
    /**
     * Report options handed to the report builder; setOrderText fills indices 1 to 4 from the
     * user's report settings, and index 0 is passed as text when emailing.
     */
    int [] settings = {0,0,0,0,0};
    
    public Job_Panel_Order(Job_Record_Master_Dialog jrmd)
    {
        // A null layout means no layout manager places the children, so resizeComponents must set
        // every child's location and size by hand.
        super(null);
        this.jrmd = jrmd;
        job       = jrmd.job;
        
        jPIntegration = new Job_Panel_Integration(this);
        
        try 
        {        
            
            jXBOrder.jobManager = this.jrmd;
            // This name is temporary; setOrderText, called at the end of the constructor, sets
            // docType 2101 and renames the document again.
            jXBOrder.setDocumentName(job.getReportFullDescription(2001));
            
            // Fonts larger than 12 points widen the column, label area and controls (270 to 300,
            // 280 to 310, 100 to 120); this must run before the controls below are sized from
            // these fields.
            if (user.getFontRegular().getSize() > 12)
            {
                cpWidth    = 300;
                cpW        = 310;
                labelWidth = 120;
            }

            super.add(jPControls); jPControls.setVisible(true);
            super.add(jXBOrder);         jXBOrder.setVisible(true);
            
            // The integration panel is added only when external PO updates are allowed, matching
            // the 95 pixels reserved for it in resizeComponents.
            if (extAcctPOisOn)
            {
                super.add(jPIntegration); jPIntegration.setVisible(true);                
            }

            // One shared configuration, so every labeled panel below uses the same label width.
            final P3_Labeled_Panel.Configuration plpConfig = P3_Labeled_Panel.getDefaultConfiguration();
            plpConfig.labelWidth = labelWidth;

            // The order-number field is paired with the Insert Job# button, which is given a fixed
            // width of 70.
            P3_JComp_With_JBtn jPPONum;          jPPONum    = new P3_JComp_With_JBtn(jTFPONumber,       jBUseJobNum);         jBUseJobNum.setFont(Global.D10P);                          jPPONum.widthB = 70;
            p3LPAward = new P3_Labeled_Panel(   plpConfig, jBAward,         "");
            
                            // The supplier label, combo box and award panel are all added here;
                            // the first loadData call runs setSupplierAwardControl, which then
                            // removes whichever of them does not fit the bidder list.
                            Global.p3init(jPControls, jLSelectedSup, Global.D14B,cpWidth, 25,      cpWidth, 25,       cpWidth, 25, 0.0f);
                            Global.p3init(jPControls, cpWidth, 25, jCBAward);
                            
                            Global.p3init(jPControls, cpWidth, 25, p3LPAward);
                            jPControls.add(Box.createRigidArea(new Dimension(5, 5)));
                            
                            Global.p3init(jPControls, cpWidth, 20, new P3_Labeled_Panel(plpConfig, jPPONum,       user.getEnterpriseLabel(4) ));
                            Global.p3init(jPControls, cpWidth, 20, new P3_Labeled_Panel(plpConfig, jDCOrderDate,  "Order Date"));
                            
                            Global.p3init(jBEditLines, jPControls, true, Global.D14B, cpWidth, 30,      cpWidth, 30,        cpWidth, 30, 0.0f);
                            Global.p3init(jPControls, cpWidth, 30, new P3_Labeled_Panel(plpConfig, jBAuthorize,     "" ).setFonts(Global.D10P, Global.D14B));
                            Global.p3init(jPControls, cpWidth, 15, new P3_Labeled_Panel(plpConfig, jLAuthName,      "Authorized By:" ).setFonts(Global.D10P, Global.D10P));    
                            Global.p3init(jPControls, cpWidth, 15, new P3_Labeled_Panel(plpConfig, jLAuthDate,      "Authorized On:" ).setFonts(Global.D10P, Global.D10P));
                            
                            jPControls.add(Box.createRigidArea(new Dimension(5, 5)));
                            Global.p3init(jPControls, cpWidth, 20, new P3_Labeled_Panel(plpConfig, jBEditNote,      "").setFonts(Global.D10P, Global.D11P)); 
                            Global.p3init(jPControls, cpWidth, 25, new P3_Labeled_Panel(plpConfig, jBShipping,      "").setFonts(Global.D10P, Global.D14B)); 
                            Global.p3init(jPControls, cpWidth, 25, new P3_Labeled_Panel(plpConfig, jBSchedule,      "").setFonts(Global.D10P, Global.D14B)); 

                            jPControls.add(Box.createRigidArea(new Dimension(5, 5)));
                            Global.p3init(jPControls, cpWidth, 30, new P3_Labeled_Panel(plpConfig, jBSendOrder,      "").setFonts(Global.D10P, Global.D14B)); 
                            jPControls.add(Box.createRigidArea(new Dimension(5, 5)));
                            
                            Global.p3init(jPControls, cpWidth, 20, new P3_Labeled_Panel(plpConfig, jBOptions,      "").setFonts(Global.D10P, Global.D11P)); 
                            // The Terms button is placed only for enterprise administrators; its
                            // listener and enable state are still set up for every user.
                            if (user.isEnterpriseAdmin())
                            {
                                Global.p3init(jPControls, cpWidth, 20, new P3_Labeled_Panel(plpConfig, jBTerms,      "").setFonts(Global.D10P, Global.D11P)); 
                            }            

            jBUseJobNum. setMargin(Global.MARGINS0);
            jBEditNote.  setMargin(Global.MARGINS0);
            jBEditLines. setMargin(Global.MARGINS0);
            jBShipping.  setMargin(Global.MARGINS0);
            jBTerms.     setMargin(Global.MARGINS0);
            jBAuthorize. setMargin(Global.MARGINS0);
            jBOptions.   setMargin(Global.MARGINS0);

            jLSelectedSup.setForeground(Global.colorSearchText); 
            jPControls.setBackground(Global.colorSearch);

            ((JTextField)jDCOrderDate.getDateEditor().getUiComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
            // The date editor, this field and the combo editor all get the same disabled text
            // colour, because adjustForAuthorizationStatus disables them once an order is
            // authorized and their values must stay readable.
            jTFPONumber.setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
            ((JTextField)jCBAward.getEditor().getEditorComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);          

            // Only resizing matters here; each size change reruns the manual layout.
            super.addComponentListener(new ComponentListener()
            {
                @Override public void componentHidden (ComponentEvent i_e){}
                @Override public void componentShown (ComponentEvent i_e) {}
                @Override public void componentMoved (ComponentEvent i_e) {}

                @Override public void componentResized(ComponentEvent i_e) 
                {                    
                    resizeComponents();
                }                
            });
            
            jCBAward.addActionListener(new ActionListener()
            {
                // The selected item is either a bid or the "No Supplier Selected" placeholder
                // string that setSupplierAwardControl puts first when there is no winner.
                @Override public void actionPerformed(ActionEvent e) 
                {       
                    final Object selection = jCBAward.getSelectedItem();
                    jCBAward.hidePopup();
                    if (Data_RFQ_Bid.class.isInstance(selection))
                    {
                        Data_RFQ_Bid supplier = (Data_RFQ_Bid)selection;
                        // Choosing the bid that has already won does nothing and skips the refresh
                        // below.
                        if (supplier.isWinner())
                        {
                            return;
                        }

                        final String msg = "Awarding Job To: \n" + supplier.toString();

                        // Zero is the OK choice; cancelling puts the current winner back in the
                        // combo box instead of leaving the rejected bid selected.
                        if (0 == JOptionPane.showConfirmDialog(jXBOrder, msg, "Award Confirmation",  JOptionPane.OK_CANCEL_OPTION))
                        {
                            job.awardJobToBidder(jXBOrder, supplier);
                        }
                        else
                        {
                            jCBAward.setSelectedItem(job.getWinningBidRecord());
                        }
                    }
                    else
                    {
                        // The placeholder cannot be awarded, so any non-bid choice snaps back to
                        // the first entry.
                        jCBAward.setSelectedIndex(0);
                    }
                    // The award may have changed the winner, so the combo model, enable states and
                    // report are rebuilt in that order.
                    setSupplierAwardControl();
                    adjustForAuthorizationStatus();
                    setOrderText();
                }
            });
             
            jBAward.addActionListener(new ActionListener() 
            {
                // This button is shown only while the job has no bidders; setSupplierAwardControl
                // shows the combo box otherwise.
                @Override public void actionPerformed(ActionEvent e) 
                {
                    // With no bidders the user picks suppliers first; if exactly one is chosen it
                    // is awarded at once, so a single-supplier job needs no second step.
                    if (job.bidder_List.isEmpty())
                    {
                        jrmd.selectSuppliers();
                        if (job.bidder_List.size() == 1)
                        {
                            job.awardJobToBidder(jBAward, job.bidder_List.get(0));
                        }
                    }                    
                    else
                    {
                        // The index passed on counts the placeholder entry, which is present only
                        // when no winner exists.
                        jrmd.awardJob(jCBAward.getSelectedIndex());
                    }
                    
                    setSupplierAwardControl();
                    adjustForAuthorizationStatus();
                    setOrderText();
                }
            });
            
            jBSchedule.addActionListener(new ActionListener() 
            {
                @Override public void actionPerformed(ActionEvent e) 
                {
                    // The schedule dialog edits the job directly, so the whole master dialog is
                    // reloaded afterwards to show the new dates.
                    new Job_Dialog_RFQ_Schedule(Global.getParentWindow(jBSchedule), job, false);
                    jrmd.load_Data_Into_Dialog();
                    setOrderText();
                }
            });                 
            
            jBSendOrder.addActionListener(new ActionListener() 
            {
                @Override public void actionPerformed(ActionEvent e) 
                {
                    // Send Order reuses the viewer's email button, so both go through the
                    // replacement listener that saves and checks before emailing.
                    jXBOrder.jBEmail.doClick();
                }
            }); 

            jBUseJobNum.addActionListener(new ActionListener() 
            {
                @Override public void actionPerformed(ActionEvent e) 
                {                  
                    // The value goes into both the record and the field, so a later saveData
                    // writes the same value back instead of older text.
                    job.job_Record.setValue("ORDNUM", job.getStringValue("PRJREF") );
                    jTFPONumber.setText(job.getStringValue("PRJREF"));
                    setOrderText();
                }
            });

            jTFPONumber.addActionListener(new ActionListener() 
            {
                // Pressing Enter in the order-number field commits the field and date and
                // refreshes the preview.
                @Override public void actionPerformed(ActionEvent e) 
                {
                    saveData();
                    job.job_Record.setValue("ORDNUM", jTFPONumber.getText());
                    setOrderText();
                }
            });
            
            jBEditNote.addActionListener(new ActionListener() 
            {
                // Every editing button below follows the same pattern: save typed values, open the
                // editor, then rebuild the preview from the updated job.
                @Override public void actionPerformed(ActionEvent e) 
                {
                    saveData();
                    viewOrderInstructions();
                    setOrderText();
                }
            });
            
            jBEditLines.addActionListener(new ActionListener() 
            {
                @Override public void actionPerformed(ActionEvent e) 
                {
                    saveData();
                    jrmd.openOrderWindow();
                    setOrderText();
                }
            });
            
            jBTerms.addActionListener(new ActionListener() 
            {
                @Override public void actionPerformed(ActionEvent e) 
                {
                    saveData();
                    viewTandC();
                    setOrderText();
                }
            });
            
            jBShipping.addActionListener(new ActionListener() 
            {
                @Override public void actionPerformed(ActionEvent e) 
                {
                    saveData();
                    openShippingSpecs();
                    setOrderText();
                }
            });
            
            jBAuthorize.addActionListener(new ActionListener() 
            {
                @Override public void actionPerformed(ActionEvent e) 
                {
                    // The button toggles: an authorized order is unlocked and any other order goes
                    // through authorizePO; loadData then refreshes the labels, enable states and
                    // report.
                    saveData();
                    if (job.order.isAuthorized())
                    {
                        unlockOrder();
                    }
                    else
                    {
                        authorizePO();
                    }
                    loadData();
                    setOrderText();
                }
            });
            
            jBOptions.addActionListener(new ActionListener() 
            {
                @Override public void actionPerformed(ActionEvent e) 
                {                    
                    new Job_Dialog_Order_Options(Global.getParentWindow(jBOptions), job);
                    setOrderText();
                }
            });
            
            // All existing listeners are removed first, so clicking the viewer's email button runs
            // only the order-specific handler below.
            for(ActionListener next : jXBOrder.jBEmail.getActionListeners())
            {
                jXBOrder.jBEmail.removeActionListener(next);
            }
            
            jXBOrder.jBEmail.addActionListener(new ActionListener() 
            {
                @Override public void actionPerformed(ActionEvent e) 
                {
                    // The job is saved before the parameter check, and the report is emailed only
                    // if checkOrderParams passes, using the docType and page that setOrderText
                    // last set.
                    job.save_Job_Record_File();
                    if (jrmd.checkOrderParams())
                    {
                        job.emailReport(Global.getParentWindow(jXBOrder), jXBOrder.docType, jXBOrder, jXBOrder.docPage,  settings[0] + "");                            
                    }

                }
            });
            
            // Initial fill; the explicit size of 700 by 500 followed by resizeComponents gives the
            // children bounds before the panel is first shown.
            loadData();
            setOrderText();
            super.setVisible(true);
            super.setBackground(Global.colorSearch);       
            super.setSize(minW, minH);          
            resizeComponents();
        }
        catch(Exception e)
        {
            // Any exception during construction is reported in a dialog, and the panel is left as
            // far as it was built.
            new Exception_Dialog(Global.getParentWindow(jrmd), e, "RFQ Panel Constructor");
        }
    }
    /**
     * Lays out the three children by hand. Example: a 1000 x 600 panel with cpW 280 and
     * integration on (heightQB 95) puts the viewer at (290, 5) with size 705 x 495 and the
     * integration panel at (290, 500) with height 95, and gives the control column 280 x 590 at
     * (5, 5).
     */
    private void resizeComponents()
    {
        final Dimension jPRSize = this.getSize();
        int heightQB = 0;
        if (extAcctPOisOn)
        {
            heightQB = 95;
        }
        
        jXBOrder.setSize(jPRSize.width-15-cpW, jPRSize.height-10 - heightQB);
        jXBOrder.setPreferredSize(new Dimension(jPRSize.width-15-cpW, jPRSize.height-10 - heightQB));
        
        // With integration off heightQB stays 0, so the integration panel gets no height and the
        // viewer takes the full height.
        jPIntegration.setSize(jPRSize.width-15-cpW, heightQB);
        
        // This second preferred size replaces the one set just above, so the viewer's preferred
        // height is the panel height minus heightQB minus 5.
        jXBOrder.setPreferredSize(new Dimension(jPRSize.width-15-cpW, jPRSize.height-heightQB-5));
        
        jXBOrder.setLocation(    cpW + 10, 5);
        jPIntegration.setLocation(  cpW + 10, jPRSize.height - heightQB - 5);
        
        jPControls.setLocation(5,5);       
        jPControls.setSize(     cpW,   jPRSize.height-10);
        jPControls.setPreferredSize(new Dimension(cpW, jPRSize.height-10));
        
        // Revalidation lets the layout-dependent parts of the children update after their bounds
        // change.
        revalidate();
    }    
    
    /**
     * Switches the panel to another job and reloads every control from it; loadData ends in
     * setOrderText, which replaces this document name with the one for docType 2101.
     */
    public void setJob(Job_Record_Data job)
    {
        this.job = job;
        
        jXBOrder.jobManager = jrmd;
        jXBOrder.setDocumentName(job.getReportFullDescription(2101));
        
        loadData();
    }
    /**
     * Rebuilds the order preview: it reads the user's report settings into the settings array,
     * fixes docType at 2101 and asks the job for the page. If the job returns null, the previous
     * page and HTML stay in the viewer.
     */
    private void setOrderText()
    {
        if (jXBOrder != null)
        {
            settings[3] = Global.booleanTo10(user.getReportSettingsAsBool(23));
            settings[4] = Global.booleanTo10(user.getReportSettingsAsBool(24));
            
            settings[2] =                    user.getReportSettingsListIndex(25);
            settings[1] =                    user.getReportSettingsFont(22);
            
            jXBOrder.docType = 2101;
            jXBOrder.setDocumentName(job.getReportFullDescription(jXBOrder.docType));
            
            P3HTML.WebPageDocument orderNodes = job.getReportContentPage(jXBOrder.docType, settings);
            
            if (orderNodes != null)
            {
                jXBOrder.docPage = orderNodes;
                jXBOrder.loadHTML(orderNodes.getXML());
            }
        }
    }
    /**
     * Chooses the supplier widgets. With no bidders, only the award-button panel is placed at the
     * top. Otherwise the combo box and then the label are inserted at index 0, leaving the label
     * above the combo box. Adding a component that is already in the container moves it, so
     * repeated calls do not duplicate it. Example: three bidders and no winner give four entries
     * with the placeholder selected, while a winner gives three entries with the winner selected.
     */
    public void setSupplierAwardControl()
    {
        if (job != null)
        {
            if (job.bidder_List.isEmpty())
            {             
                jPControls.remove(jCBAward);
                jPControls.remove(jLSelectedSup);
                jPControls.add(p3LPAward, 0);
            }
            else
            {
                jPControls.add(jCBAward,    0);
                jPControls.add(jLSelectedSup, 0);
                jPControls.remove(p3LPAward);
                
                ArrayList suppliers = new ArrayList();
                final Data_RFQ_Bid winner = job.getWinningBidRecord();
                
                if (winner == null)
                {
                    suppliers.add("No Supplier Selected");
                }
                suppliers.addAll(job.bidder_List);
                
                final DefaultComboBoxModel cBMAward = new DefaultComboBoxModel(suppliers.toArray());   
                          
                jCBAward.setModel(cBMAward);
                if (winner == null)
                {
                    jCBAward.setSelectedIndex(0);
                }
                else
                {
                    jCBAward.setSelectedItem(winner);
                }                
            }
        }
    }
    /**
     * Copies job values into the controls, then refreshes the award widgets, button labels, enable
     * states and report; later steps depend on the job state read here.
     */
    public void loadData()
    {        
        jTFPONumber.setText(job.getStringValue("ORDNUM"));
        jDCOrderDate.setDate(job.getDateValue("OrderDate")); 

        final String authEmail = job.getStringValue("OrderAuthorizer");
        
        // An empty authorizer email is treated as not authorized, whatever the stored name holds.
        if (authEmail.isEmpty())
        {
            jLAuthName.setText("Order Not Authorized");
        }
        else
        {
            jLAuthName.setText(job.getStringValue("OrderAuthName") + " (" + authEmail + ")"); 

        }
        
        final Date authDate = job.getDateValue("ORDAUTHDATE");
        String authDateText = "Order Not Authorized";
        // Without an authorization date the label shows the same "not authorized" text; otherwise
        // the date is shown in the MySQL date-time pattern.
        if (authDate != null)
        {
            authDateText = Global.simpleMySQLDateTimeFormat.format(job.getDateValue("ORDAUTHDATE"));            
        }
        jLAuthDate.setText(   authDateText);
        // The integration panel is loaded only for users with QB integration, a separate test from
        // the one that decides whether it is shown.
        if (user.isUsingQBIntegration())
        {
            jPIntegration.loadData();
        }
        
        setSupplierAwardControl();
        updateButtonText();
        adjustForAuthorizationStatus();
        setOrderText();
    }
    /**
     * Writes the order number and date back to the job, plus the integration fields for QB
     * integration users; it does not save the job file.
     */
    public void saveData()
    {
        job.job_Record.setValue("ORDNUM",jTFPONumber.getText()); 
        job.setDateValue("OrderDate",     jDCOrderDate.getDate());      
        if (user.isUsingQBIntegration())
        {
            jPIntegration.saveData();
        }        
    }     
    public void openShippingSpecs()
    {
        try 
        {
            // The cast assumes the panel sits inside a Dialog; any failure here, a failed cast
            // included, is caught and shown in the log viewer.
            Job_Kitting_Dialog dialog = new Job_Kitting_Dialog((Dialog)getRootPane().getParent(), true, job, 0);
            // The second tab is selected before any removal, so when the first tab is removed
            // below, that same tab becomes the only one shown first.
            dialog.jTPKM.setSelectedIndex(1);

            // When QSPEC is below 2 the first tab is removed and the title names shipping and
            // mailing only.
            if (job.getbyteValue("QSPEC") < 2)
            {
                dialog.setTitle("Shipping & Mailing - " + job.toString());
                dialog.jTPKM.remove(0);
            }
            
            dialog.setModal(true);
            dialog.setVisible(true);  
        }
        catch (Exception f)
        {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(jrmd, f, "Exception Opening Shipping Dialog");
        }
    }  
    /**
     * Opens a modal editor on the order notes. Save writes the text to ORDNOTES and closes the
     * dialog, and Cancel leaves the record unchanged. The button label is not updated here;
     * updateButtonText runs only from loadData.
     */
    public void viewOrderInstructions()
    {
        final Util_TextAreaDialog dialog = new Util_TextAreaDialog(jrmd, false); 
        dialog.jta.setEditable(true);
        dialog.setTitle(user.networkdata.getPOString() + " Instructions");
        dialog.setText(job.getStringValue("ORDNOTES"));
        dialog.setSize(500, 400);
        dialog.jbClose.setText("Cancel");        

        dialog.jbSave.setVisible(true);
        dialog.jbSave.addActionListener(new ActionListener()
        {
            @Override public void actionPerformed(ActionEvent e) 
            {                
                job.job_Record.setValue("ORDNOTES",dialog.jta.getText());
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        
        dialog.setModal(true);
        dialog.setVisible(true);
    }
    
    /**
     * Edits the user's default text slot 10 rather than a job field, so a saved change applies
     * beyond this job.
     */
    public void viewTandC()
    {
        final Util_TextAreaDialog dialog = new Util_TextAreaDialog(jrmd, false); 
        dialog.jta.setEditable(true);
        dialog.setTitle(user.networkdata.getPOString() + " Terms & Conditions Viewer");
        dialog.setText(user.getDefText(10));
        dialog.setSize(500, 400);
        dialog.jbClose.setText("Cancel");
        
        dialog.jbSave.setVisible(true);
        dialog.jbSave.addActionListener(new ActionListener()
        {
            @Override public void actionPerformed(ActionEvent e) 
            {
                user.setDefText(10,dialog.jta.getText());
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        
        dialog.setModal(true);
        dialog.setVisible(true);
    }
    
    public void unlockOrder()
    {
        // Zero is the Yes choice; declining leaves the authorization in place.
        if (0 == JOptionPane.showConfirmDialog(this, "Are you sure you want to remove the\n order authorization and unlock this order?", "Confirm Action",  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
        {
            job.order.unlockAuthorization("Order Authorization Removed: \n");
            loadData();
        }
    }
    
    /**
     * Authorizes the order. It returns false if the spending limit is exceeded or the user
     * declines the confirmation. On success it stamps the order, fills empty dates, saves, sends
     * the order to the server and returns true.
     */
    public boolean authorizePO()
    {
        //------------------------------------------------------------------------------------------------------------------------------------------------------
        // Check to see if we are exceeding the user spending limit, set in members record.
        //------------------------------------------------------------------------------------------------------------------------------------------------------
        
        ParseXML userEntRec = user.getMyEnterpriseRecord();
        
        String haslimit  = userEntRec.getValueOfFirstSubNode("HasSpendLimit");
        
        final String currSymbol =                 job.getStringValue("CURSYMBOL");      // Gets the currency symbol for the displayed price
        double         amt      =                 job.order.getCostTotal();

        // Any value other than exactly "no" enforces the limit. A missing or unparsable limit
        // leaves lmt at 0, so any positive total is refused.
        if (!haslimit.equals("no"))
        {
            String limit    = userEntRec.getValueOfFirstSubNode("SpendLimit");
            
            double lmt = 0;
            try { lmt = Double.parseDouble(limit); } catch (Exception e) {}
            
            //------------------------------------------------------------------------------------------------------------------------------------------------------
            // If we exceed the spend limit then abort without authorizing the order.
            //------------------------------------------------------------------------------------------------------------------------------------------------------
            
            if (amt > lmt)                      
            {
                JOptionPane.showMessageDialog(this, "The amount you specified: "+job.getStringValue("CURSYMBOL") + 
                                                    Global.moneyFormat.format(amt)+ 
                                                    "\nexceeds your approval limit of: "+ 
                                                    Global.moneyFormat.format(lmt), 
                                                    "Spending Limit Exceeded", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        //------------------------------------------------------------------------------------------------------------------------------------------------------
        // OK we can authorize the order.
        //------------------------------------------------------------------------------------------------------------------------------------------------------

        String authorizer = job.getStringValue("OrderAuthorizer");
        String authname   = job.getStringValue("OrderAuthName");
        
        String oldAuthLabel = authname   + " (" + authorizer + ")";
        String newAuthLabel = user.user_Name               + " (" + user.user_Email + ")";
        
        String oqp =                           "New Quantity: " + job.order.getQuantityTotal()     + "\n" +
                     "New Price: " + currSymbol + Global.moneyFormat.format(amt) + "\n";
        
        // The tax is taken from static values held by Job_Record_Order_Dialog, and a tax line is
        // added to the message only when the result is positive.
        double taxamt = Job_Record_Order_Dialog.tax * Job_Record_Order_Dialog.tpt;
                                            
        if (taxamt > 0)
        {
            oqp += "Plus Tax of: " + currSymbol + Global.moneyFormat.format(taxamt) + "\n";
        }

        // The prompt differs depending on whether an authorizer is already recorded; declining
        // either prompt returns false before anything changes, so authorized is always true once
        // the code gets past them.
        boolean authorized;
        
        //------------------------------------------------------------------------------------------------------------------------------------------------------
        // Since the order may have been authorized previously, deal with it approriately.
        //------------------------------------------------------------------------------------------------------------------------------------------------------
        
        if (authorizer.equals(""))
        {
            if (JOptionPane.showConfirmDialog(this, "Do you want to authorize this purchase?\n\n" + oqp, "Confirm Authorization", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
            {
                authorized = true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            if (JOptionPane.showConfirmDialog(this, "Do you want to revise the authorized amount \nmade previously by " + oldAuthLabel + "?\n\n" + oqp, "Confirm Reauthorization", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
            {
                authorized = true;
            }
            else
            {
                return false;
            }
        }
        
        if (authorized)
        {
            // The log text reads BDNAME from the winning bid; the Authorize button is enabled only
            // when a winning bid exists.
            job.order.authorizeOrder(user, "Order Authorized: \n" + oqp + "Supplier: " + job.getWinningBidRecord().getStringValue("BDNAME") + "\n");
            
            // An empty order date defaults to now, and saveData below writes it to the job.
            if (jDCOrderDate.getCalendar()==null)
            {
                jDCOrderDate.setDate(new Date());
            }
            
            // Revised dates are copied from the originals only when empty, so a reauthorization
            // keeps any revised dates already set.
            if (job.getDateValue("RTOPRNDATE")==null)
            {
                job.setDateValue("RTOPRNDATE", job.getDateValue("TOPRNDATE"));
            }
            
            if (job.getDateValue("RPROOFDATE")==null)
            {
                job.setDateValue("RPROOFDATE", job.getDateValue("PROOFDATE"));
            }
            
            if (job.getDateValue("RDUEDATE")==null)
            {
                job.setDateValue("RDUEDATE", job.getDateValue("DUEDATE"));
            }
            
            // Saving comes before the send, so the order number and date typed in the panel are in
            // the record that goes to the server.
            saveData();
            job.job_Record.setValue("current_order_document", "none");
            job.order.sendOrderToServer(user);
            return true;
        }

        return false;
    }        
    /**
     * Sets the enable states from two flags. The supplier choice is locked once authorized. The
     * order number, job-number button and date are editable only when awarded and not yet
     * authorized. The editing buttons need only an award. Sending and emailing need both award and
     * authorization.
     */
    public void adjustForAuthorizationStatus()
    {    
        boolean awarded   = job.getWinningBidRecord()!=null;
        boolean authorized= job.order.isAuthorized();
       
        jCBAward.setEnabled(!authorized);
        
        jTFPONumber.setEnabled(awarded && !authorized);
        jBUseJobNum.setEnabled(awarded && !authorized);
        jDCOrderDate.setEnabled(awarded && !authorized);       
        jBEditLines.setEnabled(awarded);
        
        if (authorized)
        {
            // After authorization the lines button only views the lines, although it stays
            // enabled.
            jBEditLines.setText("View Order Lines");
        }
        else
        {
            jBEditLines.setText("Create Order Lines");
        }
        
        jBEditNote.setEnabled(awarded);
        jBShipping.setEnabled(awarded);
        jBSchedule.setEnabled(awarded);
        
        jBTerms.setEnabled(awarded);
        jBAuthorize.setEnabled(awarded);
        jBOptions.setEnabled(awarded);
        jBSendOrder.setEnabled(awarded && authorized);
        jXBOrder.jBEmail.setEnabled(awarded && authorized);

        // The Authorize button reads as an unlock action only when the order is both awarded and
        // authorized, matching the toggle in its listener.
        if (awarded && authorized)
        {
            jBAuthorize.setText("Unlock Authorization");
        }
        else
        {
            jBAuthorize.setText("Authorize Order");
        }
    }
    /**
     * Sets button labels from the job. It also stores DISTDATA in the static
     * Job_Dist_Panel.distInfo, so that shared value changes on every call. A null value or one
     * with no children counts as no shipments.
     */
    private void updateButtonText()
    {
        if (job.getStringValue("ORDNOTES").isEmpty())
        {
            jBEditNote.setText("Add Order Instructions");
        }
        else
        {
            jBEditNote.setText("Edit Order Instructions");   
        }
        
        Job_Dist_Panel.distInfo = job.job_Record.getParseXMLValue("DISTDATA");
                        
        if (Job_Dist_Panel.distInfo == null)
        {
            jBShipping.setText("Add Shipment(s)");
        }        
        else
        {
            if (Job_Dist_Panel.distInfo.getChildCount() == 0)
            {
                jBShipping.setText("Add Shipment(s)");
            }
            else
            {
                jBShipping.setText("Edit Shipment(s)");            
            }
        }
    }
    /**
     * Passing false adds a notice label to this panel and hides the control column and the viewer;
     * passing true only shows the two again.
     */
    public void setComponentsVisible(boolean visible)
    {       
        if (!visible)
        {
            final JLabel advice = new JLabel("You are not authorized to view this data.");
                         advice.setForeground(Global.colorSearchText);
            Global.p3init(advice, this, true, Global.D14B, 500, 25, 5, 5);     
        }
        
        jPControls.setVisible(visible);
        jXBOrder.setVisible(visible);
    }
}
