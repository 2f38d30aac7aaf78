/*
 * Copies a project into a new project file and lets the user choose which of its jobs to duplicate
 * and whether proposal and invoice data come along. The constructor snapshots the old project's
 * jobs into oldJobs and builds a form whose table model keeps one checkbox per job in selections,
 * at the same index as oldJobs. The copy button runs makeCopy, which clones the project through
 * XML, locks and writes the clone, then resets its numbering, status and external-sync header
 * fields. It copies the chosen jobs before filtering line items, because the job pass fills
 * mapOldJobsToNewJobs and the line-item pass reads it to repoint quote calc lines.
 */
package com.valnolia;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class Project_Copy_Dialog extends P3Dialog
{
    /**
     * Shared user settings, read for the current user's email, the numbering mode, default tax,
     * terms texts and the proposal-URL flag.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    boolean autoOn = user.isAutoNumberingOn();
    
    Box mainPanel = Box.createVerticalBox();


    // Fields
    JLabel jLProjOptions = new JLabel("Project Copying Options:");
    JCheckBox jCXIncludeProp   = new JCheckBox("Include Project Proposal Information");
    JCheckBox jCXIncludeInv    = new JCheckBox("Include Project Invoice Information");
    JLabel jLJobsSelect = new JLabel("Job List for this Project:");
    /**
     * The model reads oldProject, oldJobs and selections from this dialog, so rows describe the
     * project passed to the constructor.
     */
    JTable jTJobs = new JTable(new JobsTableModel());
    JScrollPane jSPJobs = new JScrollPane();
    JLabel jLJobOptions = new JLabel("Job Copying Options:");
    JCheckBox jCXIncJobDates    = new JCheckBox("Include Job Dates");
    JCheckBox jCXIncJobNotes    = new JCheckBox("Include Job Notes");
    JCheckBox jCXIncJobSups     = new JCheckBox("Include Job Suppliers");
    JCheckBox jCXIncJobBids     = new JCheckBox("Include Job RFQ Prices");

    
    JButton jBCopy      = new JButton("Make Copy");
    Dimension spacer = new Dimension(5,5);
    
    Data_Project oldProject;
    Data_Project newProject = null;
    /**
     * Stays empty when auto numbering is off, so the copy's PROPNUM and INVNUM are written as
     * blank strings.
     */
    String newProjNum = "";
    /**
     * Fixed snapshot of the old project's job values taken once in the constructor; table row i
     * and selections index i both refer to oldJobs[i].
     */
    Object[] oldJobs;
    /**
     * Grown lazily by the table model's getValueAt, with each new entry false, so an unticked job
     * is never copied.
     */
    ArrayList<Boolean> selections = new ArrayList<>();
    /**
     * Maps an old job's targetname to its newly copied Job_Record_Data; a job is absent if it was
     * not selected or its copy failed.
     */
    HashMap mapOldJobsToNewJobs = new HashMap<>();

    public Project_Copy_Dialog(Window parent, Data_Project oldProject)
    {
        super(parent, false);
        this.oldProject = oldProject;
        // Taken before the table is built so the row order shown to the user matches the order
        // processProjectJobs walks.
        oldJobs = oldProject.project_Job_List.values().toArray();

        super.setTitle("Copy Project: " + oldProject.toString());
        mainPanel.add(Box.createRigidArea(spacer));
        
        jCXIncludeProp.setOpaque(false);
        jCXIncludeInv.setOpaque(false);
        jCXIncJobNotes.setOpaque(false);
        jCXIncJobDates.setOpaque(false);
        jCXIncJobSups.setOpaque(false);
        jCXIncJobBids.setOpaque(false);
        
        Container cp = super.getContentPane();
        cp.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));

        // The job label and scroll pane get this flag, so a project with no jobs passes false for
        // both.
        boolean hasjobs = jTJobs.getRowCount()>0;
        
        Global.p3init(mainPanel,       cp,                      true, Global.D12B, 350,420,350,420,350,420,0f);
            Global.p3init(jLProjOptions,   mainPanel,               true, Global.D12B, 350,20,350,20,350,20,0f);
            Global.p3init(jCXIncludeProp,  mainPanel,               true, Global.D11P, 350,20,350,20,350,20,0f);
            Global.p3init(jCXIncludeInv,   mainPanel,               false, Global.D11P, 350,20,350,20,350,20,0f);
            mainPanel.add(Box.createRigidArea(spacer));
            mainPanel.add(Box.createRigidArea(spacer));
            Global.p3init(jLJobsSelect,    mainPanel,               hasjobs, Global.D12B, 350,20,350,20,350,20,0f);
            Global.p3init(jSPJobs,         mainPanel,               hasjobs, Global.D12P, 350,120,350,120,350,120, 0f);
            mainPanel.add(Box.createRigidArea(spacer));
            
            Global.p3init(jLJobOptions,    mainPanel,               false, Global.D11B, 350,20,350,20,350,20,0f);
            Global.p3init(jCXIncJobNotes,  mainPanel,               false, Global.D11P, 350,20,350,20,350,20,0f);
            Global.p3init(jCXIncJobDates,  mainPanel,               false, Global.D11P, 350,20,350,20,350,20,0f);
            Global.p3init(jCXIncJobSups,   mainPanel,               false, Global.D11P, 350,20,350,20,350,20,0f);
            Global.p3init(jCXIncJobBids,   mainPanel,               false, Global.D11P, 350,20,350,20,350,20,0f);
            
            mainPanel.add(Box.createRigidArea(spacer));
            mainPanel.add(Box.createRigidArea(spacer));
            mainPanel.add(Box.createRigidArea(spacer));
            
        Global.p3init(jBCopy,          mainPanel,               true, Global.D12B, 200,25, 200,25, 200,25,0f);
        
        jSPJobs.getViewport().add(jTJobs);

        // The invoice option is shown only while the proposal option is ticked, and unticking
        // proposal also unticks invoice, so invoice data is never copied without proposal data.
        jCXIncludeProp.addActionListener(new ActionListener(){
            @Override public void actionPerformed(ActionEvent e)
            {
                jCXIncludeInv.setVisible(jCXIncludeProp.isSelected());
                if (!jCXIncludeProp.isSelected()) jCXIncludeInv.setSelected(false);
            }});
        
        // The same pairing for jobs: RFQ prices can be chosen only while suppliers are included,
        // since bids are matched to suppliers.
        jCXIncJobSups.addActionListener(new ActionListener(){
            @Override public void actionPerformed(ActionEvent e)
            {
                jCXIncJobBids.setVisible(jCXIncJobSups.isSelected());
                if (!jCXIncJobSups.isSelected()) jCXIncJobBids.setSelected(false);
            }});
        
        jBCopy.addActionListener(new ActionListener(){
            @Override public void actionPerformed(ActionEvent e){makeCopy();
        }});
        
        // The two widths add up to 350, the width given to the scroll pane above.
        jTJobs.getColumnModel().getColumn(0).setPreferredWidth(75);
        jTJobs.getColumnModel().getColumn(1).setPreferredWidth(275);
        
        jmWin.remove(jmiClose);
        width=380; height=440;
        super.setResizable(true);
        super.setMinimumSize(new Dimension(width,height));
        super.showWindow();
    }

    /**
     * Both hooks are empty; the dialog keeps no data of its own, and the new project is saved
     * inside makeCopy.
     */
    @Override public void saveData(){}
    @Override public void loadData(){}
    
    /**
     * Runs the whole copy on the event thread under a wait cursor; any exception thrown inside the
     * try is shown in an Exception_Dialog, and the dialog then closes without saving.
     */
    public void makeCopy()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            // The clone is rebuilt from XML nodes, so the new project starts as a full copy of
            // every header field, job link and line item before anything is reset.
            ParseXML nodes = oldProject.getFullClone();
            newProject = new Data_Project(nodes,"");
            newProject.loadProjectDataFromXML(null);
            newProject.budget_Header.setValue("OWNER", user.user_Email);
            // Locking and the first write happen before any edits, so the copy exists on disk and
            // is held by this user while it is changed.
            if (!newProject.lockFile(this))
            {
                JOptionPane.showMessageDialog(this,"Copying Cancelled: The new Project file could not be locked.","Copying Cancelled:",JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (!newProject.writeFile())
            {
                JOptionPane.showMessageDialog(this,"Copying Cancelled: The new Project file could not be written.","Copying Cancelled:",JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The number is requested only here, after the file write has succeeded.
            if (user.isAutoNumberingOn()) newProjNum = user.getNewJobNumber(this); 
            
            newProject.budget_Header.setValue("PROPNUM",newProjNum);
            newProject.budget_Header.setValue("INVNUM",newProjNum);
            newProject.setActiveStatus(this,true);
            // Clearing the response key and requiring validation keeps the copy from reusing any
            // customer response tied to the old project.
            newProject.budget_Header.setValue("ResponseKey","");
            newProject.budget_Header.setValue("MustValidateResponseKey","Y");
            newProject.setStatus(Byte.valueOf("0"),false);
            newProject.budget_Header.setValue("PROPTAX",user.getDefaultTaxRate());
            newProject.budget_Header.setValue("INVTAX",user.getDefaultTaxRate());
            newProject.budget_Header.setByteValue("SHOWPROPURL",Data_User_Settings.boolTobyte(user.getGeneralFlagBoolean(30,true)));
            newProject.budget_Header.setValue("INVDATE","");
            newProject.budget_Header.setValue("PROPDATE","");
            newProject.budget_Header.setValue("INVPONUM","");
            newProject.budget_Header.setValue("CUSTAUTH","");
            newProject.budget_Header.setValue("CUSTAUTHTYPE","");
            newProject.budget_Header.setValue("CUSTAUTHCMT","");
            newProject.budget_Header.setValue("CUSTACCTCODE","");
            newProject.budget_Header.setValue("EXTINVREC","");
            newProject.budget_Header.setValue("EXTINVVER","");
            newProject.budget_Header.setValue("EXTJOB","");
            newProject.budget_Header.setValue("EXTINVSYNC","0");
            newProject.budget_Header.setValue("EXTSALESORDNUM","");
            // Records the source file name and proposal number so the copy can be traced back to
            // the project it came from.
            newProject.budget_Header.setValue("COPIED_FROM_ID",oldProject.getFileName());
            newProject.budget_Header.setValue("COPIED_FROM_NUM",oldProject.getStringValue("PROPNUM"));
            newProject.budget_Header.setValue("PROPTC",user.getDefText(12));
            newProject.budget_Header.setValue("INVTC",user.getDefText(14));
            // History is emptied first so the copy's log begins with this single creation entry.
            newProject.budget_Header.setValue("HISTORY","");
            newProject.logHistoryEntry("Project Created by Copy Command.\nOld Project: "+oldProject.toString()+"\n");
            
            String newNote = newProject.budget_Header.getStringValue("NOTES");
            // Only a non-empty text gets the heading; for example, a note "Call first" becomes the
            // heading line, a blank line, then "Call first", while an empty note stays empty.
            if (!newNote.isEmpty()) newNote = "*** Notes below copied from Project: "+oldProject.toString()+"\n\n"+newNote;
            newProject.budget_Header.setValue("NOTES",newNote);
            String newBrief = newProject.budget_Header.getStringValue("BRIEF");
            if (!newBrief.isEmpty()) newBrief = "*** Brief below copied from Project: "+oldProject.toString()+"\n\n"+newBrief;
            newProject.budget_Header.setValue("BRIEF",newBrief);

            
            

            // Without proposal data, the proposal notes and terms are blanked, tax and totals are
            // excluded, and the include-specs flag returns to the user's general setting.
            if (!jCXIncludeProp.isSelected())
            {
                newProject.budget_Header.setValue("BGTNOTES","");
                newProject.budget_Header.setValue("PROPTC","");
                newProject.setIncludeTaxNTotals("N");
                newProject.setIncludeSpecs(user.getGeneralSetting("ProposalIncludeSpecs"));
            }
                
            if (!jCXIncludeInv.isSelected())
            {
                newProject.budget_Header.setValue("INVNOTES","");
                newProject.budget_Header.setValue("INVTC","");
                newProject.budget_Header.setValue("INVPMTTERMS","");
                newProject.budget_Header.setValue("EXTITEMID","");
                newProject.budget_Header.setValue("TxnLineID","");
            }
            

            // Jobs must be copied first: processProjectLineItems calls replaceSupplierQuoteSource,
            // which needs mapOldJobsToNewJobs already filled.
            processProjectJobs();
            processProjectLineItems();
        
            // The owner is written again after the job and line-item passes, just before the
            // recalculation and final save.
            newProject.budget_Header.setValue("OWNER", user.user_Email);

            
            // ReCalc and save everything.
            Data_Row_Customer customer = this.oldProject.getCustRecord();
            // The copy takes the old project's customer record before totals are recalculated and
            // the file is saved and unlocked.
            newProject.setCustomer(customer);
            newProject.recalculateTotals();
            newProject.saveAndUnlockFile();
            // Registers the new project in the project table so it appears in project lists.
            Data_TableProjects.get_Pointer().scanProject(this,newProject);

        }
        catch (Exception e)
        {
            new Exception_Dialog(this,e,"Copy Project: makeCopy() process");
        }

        setCursor(Cursor.getDefaultCursor());
        closeNoSave();
    }

    /**
     * Builds a new item list from the cloned items; if proposal data is excluded every item is
     * skipped, so the copy ends with no line items.
     */
    private void processProjectLineItems()
    {
        ArrayList<Data_Project.PIItem_Record> newList = new ArrayList<>();
        
        for (Data_Project.PIItem_Record item : newProject.projectItemList)
        {
            if (item == null) continue;
            if (!jCXIncludeProp.isSelected()) continue;
            
            // keep
            newList.add(item);
            // Each kept item loses its ID, cost, job, supplier and external links, so it refers to
            // nothing from the old project.
            item.setValue("EXTITEMID","");
            item.setValue("EXTINVLINE","");
            item.setValue("ID","");
            item.setValue("COST","");
            item.setValue("JOBID", "");
            item.setValue("SUPPLIERID", "");
            
            // Only calc lines whose calctype is "quote" are rewritten; other calc types keep their
            // cloned values.
            for (Project_Proposal_Calc_Line line : item.calcLines)
            {
                // point quote lines at the copied jobs and bids
                if (line.getNodeParm("calctype").equals("quote")) replaceSupplierQuoteSource(line);
            }
            
            // Without invoice data, items that are not on the proposal are dropped, and the rest
            // have every invoice field reset and are no longer marked invoice-only.
            if (!jCXIncludeInv.isSelected())
            {
                if (!item.isOnProposal())
                {
                    // The item was added to newList just above, so it is removed here rather than
                    // skipped earlier.
                    newList.remove(item);
                    continue;
                }
                item.setValue("TAXI", 0);
                item.setValue("INVQTY","");
                item.setValue("INVRATETYPE","");
                item.setValue("INVRATEAMT","");
                item.setValue("INVOICE","");
                item.setValue("CUSTITEMCODE","");
                item.setValue("SELPROPOP", "0");
                item.setInvoiceOnly((byte) 0);
            }
            
        }
        // Replaces the cloned list, so items skipped or removed above are gone from the new
        // project.
        newProject.projectItemList = newList;
        
        
    }

    /**
     * Points a quote calc line at the matching job and bid in the copy, chosen by supplier rather
     * than by bid index. Suppose the line has SRCJOB "J1" and srcbid "2", and bid 2 of old job J1
     * belongs to supplier S: if J1 was copied, the line takes the new job's targetname and the
     * index of the new job's bid from S, or an empty bid if none matches.
     */
    private void replaceSupplierQuoteSource(Project_Proposal_Calc_Line line)
    {
        String newSrcJobID = "";
        String newSrcLabel  = "";
        String newSrcBidID = "";
        // lookup old data
        String oldSrcJobID = line.getNodeParm("SRCJOB");
        String oldSrcBidID = line.getNodeParm("srcbid");
        // A line with no source job is left as it is.
        if (!oldSrcJobID.isEmpty())
        {
            Job_Record_Data oldSrcJob = oldProject.project_Job_List.get(oldSrcJobID);
            if (oldSrcJob != null)
            {
                String supplierID = "";
                for (Data_RFQ_Bid bidRec : oldSrcJob.bidder_List)
                {
                    if (oldSrcBidID.equals(bidRec.getBidIndex()))
                    {
                        // The supplier is read from the old bid whose index matches srcbid; if
                        // none matches, supplierID stays empty and later matches only a new bid
                        // whose supplier value is also empty.
                        supplierID = bidRec.getSupplierRecord() == null ? "" : bidRec.getSupplierRecord().getVal(0);
                        break;
                    }
                }
                
                // lookup new data
                search:
                {
                    if (mapOldJobsToNewJobs.containsKey(oldSrcJobID))
                    {
                        Job_Record_Data newSrcJob = (Job_Record_Data) mapOldJobsToNewJobs.get(oldSrcJobID);
                        newSrcJobID = newSrcJob.targetname;
                        newSrcLabel = "JOB QUOTE: " + newSrcJob.toString();

                        for (Data_RFQ_Bid bidRec : newSrcJob.bidder_List)
                        {
                            if (bidRec.getSupplierRecord() != null && supplierID.equals(bidRec.getSupplierRecord().getVal(0)))
                            {
                                newSrcBidID = bidRec.getBidIndex();
                                // Leaves the labeled block at the first matching supplier,
                                // skipping the else branch.
                                break search;
                            }
                        }
                    }
                    else // source job was not copied; keep the original job reference.
                    {
                        // An uncopied job keeps its old reference and is labeled external, but the
                        // bid reference is cleared.
                        newSrcJobID = oldSrcJobID;
                        newSrcLabel = "EXTERNAL JOB QUOTE: " + oldSrcJob.toString();
                    }
                }
            }
            // These three writes also run when the old job is no longer in the old project, which
            // sets the source job, bid and label all to empty.
            line.setNodeParm("SRCJOB", newSrcJobID);
            line.setNodeParm("srcbid", newSrcBidID);
            line.setNodeParm("label", newSrcLabel);
        }       
    }

    /**
     * Copies each ticked job into the new project, one at a time.
     */
    private void processProjectJobs()
    {
        // The clone still lists the old project's jobs; the list is emptied and written before the
        // loop so the copy only ever holds jobs made here.
        newProject.project_Job_List.clear();
        newProject.saveProjectJobList();
        newProject.writeFile();
        // Index i lines up with the table row the user ticked, because both come from oldJobs.
        for (int i=0; i<oldJobs.length; i++)
        {
            if (selections.get(i).booleanValue())
            {
                Object oldJobObject = oldJobs[i];
                if (Job_Record_Data.class.isInstance(oldJobObject))
                {
                    Job_Record_Data oldJob = (Job_Record_Data)oldJobObject;
                    // The job number is taken from the new project, so it follows that project's
                    // numbering.
                    String newJobNumber = newProject.getNewJobNumber();
                    
                    try
                    {
                        Job_Record_Data newJob = Job_Record_Copy_Dialog.copyJobRecord(parent, oldJob, newJobNumber, false, false, jCXIncJobDates.isSelected(), jCXIncJobSups.isSelected(), jCXIncJobBids.isSelected(), jCXIncJobNotes.isSelected());
                        // Each copy is locked, saved, added to the job table, unlocked and then
                        // reloaded from its file, so the stored object reflects what was saved.
                        if(!newJob.lock()) throw new Exception("Could not lock new Job.");
                        newJob.save_Job_Record_File();
                        Data_TableJobs.get_Pointer().scanInJob(newJob);
                        newJob.unlock();
                        newJob.load_Job_Record_From_File(newJob.targetname);
                        mapOldJobsToNewJobs.put(oldJob.targetname, newJob);

                        newProject.addJobToProject(newJob);
                    }
                    catch (Exception e)
                    {
                        // A failure is reported for that job only and the loop goes on; the failed
                        // job is not in mapOldJobsToNewJobs, so quote lines pointing at it are
                        // labeled external.
                        new Exception_Dialog(this, e, "Copy Project: Copying Job: "+oldJob.toString()+" - "+oldJob.targetname);
                    }
                }
            }



        }
    }


    /**
     * Table of the old project's jobs: column 0 is an editable checkbox bound to selections,
     * column 1 is the job's text.
     */
    class JobsTableModel extends AbstractTableModel
    {
        String[] columnNames = {"Make Copy","Job Number - Name"};
        
        public JobsTableModel(){}
        
        @Override public int getRowCount() { return oldProject.project_Job_List.size(); }
        @Override public int getColumnCount() { return columnNames.length; }
        @Override public String getColumnName(int col) { return columnNames[col]; }
        @Override public boolean isCellEditable(int row, int col){ return col==0;}
        @Override public Class getColumnClass(int col)
        {
            if (col==0) return Boolean.class;
            return String.class;
        }

        @Override
        public Object getValueAt(int row, int col)
        {
            if (col == 0)
            {
                while (selections.size() < getRowCount()+1) selections.add(false);
                return selections.get(row);
            }
            
            if (col==1) return oldJobs[row].toString();
            return "";
        }
        
        
        
        /**
         * After each edit the job options are shown only while at least one job is ticked, and the
         * bids option additionally needs the suppliers option ticked.
         */
        @Override public void setValueAt(Object value, int row, int col)
        {
            if (col==0 && Boolean.class.isInstance(value))
            {
                selections.set(row, (Boolean)value);
            }
            boolean supplierSelected = false;

            for (boolean selected : selections)
            {
                if (selected) supplierSelected=true;
            }
            
            jLJobOptions.setVisible(supplierSelected);
            jCXIncJobNotes.setVisible(supplierSelected);
            jCXIncJobDates.setVisible(supplierSelected);
            jCXIncJobSups.setVisible(supplierSelected);
            jCXIncJobBids.setVisible(jCXIncJobSups.isSelected());

        }

    } // end 'class JobsTableModel'

}
