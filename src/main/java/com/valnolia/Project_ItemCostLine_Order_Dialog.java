/*
 * Shows a modal dialog that turns one cost line of a project item into a new job record, either
 * sent out for quotes or awarded directly to a chosen supplier. The constructor lays out
 * fixed-position controls and seeds a one-row cost table from the item's quantity, the calc line's
 * cost at the item's selected proposal option, and a generated description. The radio buttons call
 * adjustJN and adjustType to show or hide the job-number and supplier controls. createJobAction
 * checks the input, creates, locks, fills, saves and unlocks the job, and for a direct order it
 * also builds an awarded bid and a purchase-order item. The inner CostTableModel holds the
 * quantity, description and total that the table edits and job creation share.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class Project_ItemCostLine_Order_Dialog extends JDialog
{
    /**
     * Set only when createJobAction gets through every check and reset to null on each failure, so
     * after the dialog closes a non-null value means a job was created and saved.
     */
    Job_Record_Data newJob;

    Data_Project project;
    Project_Proposal_Calc_Line calcline;
    Data_Project.PIItem_Record item;
    Data_Row_Supplier selSup;
    /**
     * Supplies the email, the current time and the enterprise job-number policy used when
     * numbering and logging the job.
     */
    Data_User_Settings user=Data_User_Settings.get_Pointer();

    /**
     * The item's invoice quantity, truncated to an int.
     */
    int quant=0;
    /**
     * The item's SELPROPOP option index; it picks the cost and the paper sheet and weight values.
     */
    int selOption=0;
    /**
     * The calc line's cost at selOption and quant.
     */
    double cost=0;

    JMenuBar jmb=new JMenuBar();
    JMenu jmWindow=new JMenu("Window");
    JMenuItem jmiNewOrder=new JMenuItem("Create New Order");
    JMenuItem jmiCancel=new JMenuItem("Cancel");
    JMenu jmHelp=new JMenu("Help");
    JMenuItem jmiRCO=new JMenuItem("Project Ordering Web Page");
    JMenuItem jmiSST=new JMenuItem("Show Start Up Tip");
    JMenuItem jmiEMS=new JMenuItem("Email P3Support");
    JButton jBCancel=new JButton("Cancel");
    JButton jBNewOrder=new JButton("Create Job-Order");

    /**
     * Null layout: every child is placed by absolute coordinates relative to this panel.
     */
    JPanel jpJN=new JPanel(null,false);
    JLabel jlJobName=new JLabel("Job Name",SwingConstants.LEFT);
    JTextField jtfJobName=new JTextField();
    JLabel jlJobNum=new JLabel("Job Number",SwingConstants.LEFT);
    JRadioButton jrbJNAuto=new JRadioButton("Get Automatic Job Number");
    JRadioButton jrbJNProj=new JRadioButton("Use Project-Proposal Number");
    ButtonGroup bgJN=new ButtonGroup();
    JTextField jtfJobNumber=new JTextField();
    JLabel jlJNInstrux=new JLabel("Limit 16 characters, add a suffix or edit as desired:",SwingConstants.RIGHT);

    JPanel jpType=new JPanel(null,false);
    JRadioButton jrbRFQ=new JRadioButton("Request Quotes Before Ordering");
    JRadioButton jrbOrder=new JRadioButton("Order Job Directly");
    ButtonGroup bgType=new ButtonGroup();
    JLabel jlSupplier=new JLabel(" Select a supplier to award the job to. ",SwingConstants.LEFT);
    JLabel jlSelSup=new JLabel(" No Supplier Selected");
    JButton jbSupplier=new JButton("Select Supplier");

    /**
     * Its qty, descriptions and totals are what createJobAction writes into the job, so edits made
     * in the table carry through to the order.
     */
    CostTableModel ctm=new CostTableModel();
    JTable jtCost=new JTable(ctm);
    JScrollPane jspCost=new JScrollPane();

    JScrollPane jspSpecs=new JScrollPane();
    JLabel jlSpecs=new JLabel("Specifications (editable)",SwingConstants.LEFT);
    JTextArea jtaSpecs=new JTextArea();

    JLabel jlQuant=new JLabel("Ordered Quantity: ",SwingConstants.LEFT);
    JLabel jlCost=new JLabel("Proposal Cost: ",SwingConstants.RIGHT);

//  to render the description using an html table layout
    Util_EditorPaneCellRenderer uepcr=new Util_EditorPaneCellRenderer()
    {
        // Wraps the value in a one-cell HTML table as wide as the description column so the text
        // wraps to that width; setRowHeight measures this same component to size the row.
        public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
        {
            P3HTML.Table t=new P3HTML.Table();
            t.setProperty("width",ctm.colwidths[1]+"");

            P3HTML.Row r=t.addRow();
            P3HTML.Cell c=r.addCell(value.toString());
            c.setStyle(P3HTML.styleSans(12));

            setText(t.getXML());

            if (isSelected) setBackground(Global.colorSelected);
            else setBackground(Color.WHITE);

            return (this);
        }
    };

    public Project_ItemCostLine_Order_Dialog(Component parent,Data_Project inproject,Data_Project.PIItem_Record initem,Project_Proposal_Calc_Line incalcline)
    {
        // Created non-modal; the dialog is made modal only just before it is shown at the end of
        // the constructor.
        super(Global.getParentDialog(parent),false);
        super.getContentPane().setLayout(null);

        project=inproject;
        calcline=incalcline;
        item=initem;

        super.setJMenuBar(jmb);
        jmb.setBackground(Global.colorMenuBar);
        jmb.add(jmWindow);
        jmWindow.add(jmiNewOrder);
        jmWindow.add(jmiCancel);
        jmb.add(jmHelp);
        jmHelp.add(jmiRCO);
        jmHelp.add(jmiSST);
        jmHelp.add(jmiEMS);
        jmb.add(Box.createHorizontalGlue());
        jmb.add(jBCancel);
        jmb.add(jBNewOrder);

        Container cp=super.getContentPane();
        cp.setBackground(Color.WHITE);

        int x=5;
        int y=5;

        // The type panel sits at 5,5 with a size of 490 by 95, and y restarts at 5 because child
        // coordinates are relative to the panel; the supplier label and button share one row, with
        // the button at x 270.
        Global.p3init(jpType,cp,true,Global.D11B,480+10,95,x,y); y=5;
        Global.p3init(jrbRFQ,jpType,true,Global.D11B,470+10,20,x,y); y+=20;
        Global.p3init(jrbOrder,jpType,true,Global.D11B,470+10,20,x,y); y+=20;
        Global.p3init(jlSupplier,jpType,true,Global.D11P,470+10,20,x+15,y); y+=20;
        Global.p3init(jlSelSup,jpType,true,Global.D11B,235+10,25,x+15,y); y+=0;
        Global.p3init(jbSupplier,jpType,true,Global.D11B,115,25,x+265,y); y+=10;

        x=5;
        y=105;

        // The job-number panel sits below at y 105; the instructions label is placed at x-75,
        // which is 5, so it starts at the panel edge while the number field sits at 285.
        Global.p3init(jpJN,cp,true,Global.D11B,480+10,95,x,y); y=5;
        Global.p3init(jlJobName,jpJN,true,Global.D11B,75,20,x,y); x+=0;
        Global.p3init(jtfJobName,jpJN,true,Global.D11B,200,20,x+80,y); y+=25; x=5;
        Global.p3init(jlJobNum,jpJN,true,Global.D11B,75,20,x,y); x+=75;
        Global.p3init(jrbJNAuto,jpJN,true,Global.D11B,230,20,x,y); y+=20;
        Global.p3init(jrbJNProj,jpJN,true,Global.D11B,230,20,x,y); y+=20;
        Global.p3init(jlJNInstrux,jpJN,true,Global.D10P,275,20,x-75,y);
        Global.p3init(jtfJobNumber,jpJN,true,Global.D11P,100,20,x+205,y);

        x=5;
        y=205;

        // The quantity and cost labels share the row at y 205, and the cost table occupies 235 to
        // 400.
        Global.p3init(jlQuant,cp,true,Global.D11P,280,20,x+5,y);
        Global.p3init(jlCost,cp,true,Global.D11P,200,20,x+285,y); y+=0;

        y=235;

        Global.p3init(jspCost,cp,true,Global.D11P,480+10,165,5,y); y+=0;

        DefaultTableCellRenderer rcr=new DefaultTableCellRenderer();
        rcr.setHorizontalAlignment(SwingConstants.RIGHT);
        rcr.setVerticalAlignment(SwingConstants.TOP);

        TableColumnModel tcm=jtCost.getColumnModel();
        // Widths come from colwidths; the description column uses the HTML renderer and the others
        // are right and top aligned.
        for (int c=0;c<tcm.getColumnCount();c++)
        {
            TableColumn tc=tcm.getColumn(c);
            tc.setPreferredWidth(ctm.colwidths[c]);
            tc.setWidth(ctm.colwidths[c]);

            if (c!=1) tc.setCellRenderer(rcr);
            else tc.setCellRenderer(uepcr);
        }

        jspCost.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        jtCost.getTableHeader().setReorderingAllowed(false);
        jtCost.setRowSelectionAllowed(false);
        jtCost.setColumnSelectionAllowed(false);

        jtaSpecs.setMargin(new Insets(4,4,4,4));
        jbSupplier.setMargin(new Insets(1,1,1,1));

        jspCost.getViewport().add(jtCost);
        jspSpecs.getViewport().add(jtaSpecs);

        jpType.setBorder(Global.border);
        jpJN.setBorder(Global.border);

        bgJN.add(jrbJNAuto);
        bgJN.add(jrbJNProj);
        bgType.add(jrbRFQ);
        bgType.add(jrbOrder);

        // A double-click on the description cell opens the HTML editor; the text is written back
        // only when it changed, which goes through the model's setValueAt and re-measures the row.
        jtCost.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount()>1)
                {
                    int col=jtCost.getSelectedColumn(); int row=jtCost.getSelectedRow();

                    if (col==1 && row!=-1)
                    {
                        String input=jtCost.getValueAt(row,col).toString();
                        String result=editDescription(input);
                        if (!result.equals(input)) jtCost.setValueAt(result,row,col);
                    }
                }
            }
        });

        jrbJNAuto.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { adjustJN(); }});
        jrbJNProj.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { adjustJN(); }});
        jrbRFQ.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { adjustType(); }});
        jrbOrder.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { adjustType(); }});
        jbSupplier.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { selectSupplier(); }});

        jlSelSup.setBorder(Global.border);

        jmiEMS.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { jmiEMS_Clicked(); }});
        jBNewOrder.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { createJobAction(); }});
        jmiNewOrder.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { createJobAction(); }});
        jBCancel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { cancelAction(); } });
        jmiCancel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { cancelAction(); }});
        jmiRCO.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae)
        { try { BrowserLauncher.openURL(Global.helpURL+"jobmast.html"); } catch (Exception e) {} }});

        quant=(int)item.getInvQty();
        jlQuant.setText("Customer Order Quantity: "+Global.quantityFormat.format(quant));

        ctm.qty=quant;

        // An empty suggestion preselects automatic numbering, and otherwise the project number is
        // preselected.
        String newJobNumber=project.getNewJobNumber();
        jtfJobNumber.setText(newJobNumber);
        if (newJobNumber.isEmpty()) jrbJNAuto.setSelected(true);
        else jrbJNProj.setSelected(true);

        String orderType="";
        // A paper line becomes "Paper Order", while fixed and unit lines use their label; any
        // other type leaves the text empty, so the job name ends in ": ".
        String type=calcline.getNodeParm("calctype");
        if (type.equals("paper")) orderType="Paper Order";
        if (type.equals("fixed") || type.equals("unit")) orderType=calcline.getNodeParm("label");

        jtfJobName.setText(project.getStringValue("JOBCAT")+": "+orderType);

        // Example: a cost of 1250.00 at a quantity of 5000 gives a unit rate of 0.25 in the table.
        selOption=item.getintValue("SELPROPOP");
        cost=calcline.getCostAt(selOption,quant);
        jlCost.setText("Proposal Cost Basis: "+Global.moneyFormat.format(cost));

        ctm.totals=cost;
        // For paper lines getDescription also overwrites ctm.qty with sheets or weight, so the
        // table quantity can differ from the customer quantity shown above while totals stays at
        // cost.
        ctm.descriptions=getDescription();

        // Must follow the assignment of descriptions, because the height is measured from that
        // text.
        setRowHeight(0); // set row height to html table height
        // Calling getDescription again recomputes the paper values and sets ctm.qty to the same
        // result.
        jtaSpecs.setText(getDescription());

        // Preselects the paper's supplier before adjustType displays the selection.
        setInitialSupplier();

        // An enterprise policy value of 2 requests automatic numbering regardless of the
        // suggestion above.
        if (user.networkdata.enterpriseData.getintValue("ProjectNewJobNumPolicy")==2) jrbJNAuto.setSelected(true);
        else jrbJNAuto.setSelected(false);

        adjustJN();

        // Selecting a button from code fires no ActionEvent, so adjustType is called directly to
        // sync the supplier controls.
        jrbOrder.setSelected(true);
        adjustType();

        super.setTitle("Create Job-Order");
        super.setSize(515,475);
        super.setLocationRelativeTo(parent);
        super.setResizable(false);
        // Because the dialog is modal, setVisible blocks the constructor until createJobAction or
        // cancelAction hides it; the caller then reads newJob.
        super.setModal(true);
        super.setVisible(true);
    }

    /**
     * The editor is modal, so this blocks until it closes, then returns its HTML and disposes it.
     */
    public String editDescription(String inHTML)
    {
        Util_HTML_Editor_Dialog dialog=new Util_HTML_Editor_Dialog(this);
        dialog.setHTML(inHTML);
        dialog.setSize(400,300);
        dialog.setTitle("Order Item Description Editor");
        dialog.setModal(true);
        dialog.setVisible(true);
        String outHTML=dialog.getHTML();
        dialog.dispose();
        return outHTML;
    }

    /**
     * For paper lines the supplier list is prefiltered to the Paper category; the current
     * selection is passed in and replaced by the selector's result, and then the label is
     * refreshed.
     */
    public void selectSupplier()
    {
        String preFilterCategory="";
        if (calcline.getNodeParm("calctype").equals("paper")) preFilterCategory="Paper";
        Supplier_Selector_Dialog ssd=new Supplier_Selector_Dialog(this,preFilterCategory,selSup);
        selSup=ssd.sup; adjustType();
    }

    /**
     * Works only for paper lines that have a paper ID; if no paper record is found, selSup is left
     * as it was.
     */
    private void setInitialSupplier()
    {
        if (calcline.getNodeParm("calctype").equals("paper"))
        {
            String paperID=calcline.getNodeParm("P3PaperID");

            if (!paperID.isEmpty())
            {
                Data_Row_Paper rec=Data_TablePapers.get_Pointer().getPaperRecord(paperID);
                if (rec!=null) selSup=rec.getSupplierRecord();
            }
        }
    }

    /**
     * In quote mode the supplier controls are hidden, since suppliers are chosen after the job
     * opens; otherwise the label shows the selected supplier or a prompt.
     */
    private void adjustType()
    {
        boolean rfqOn=jrbRFQ.isSelected();

        if (rfqOn) jlSelSup.setText(" Select RFQ Suppliers when job opens.");
        else if (selSup==null) jlSelSup.setText(" No Supplier Selected");
        else jlSelSup.setText(" "+selSup.toString());

        jbSupplier.setVisible(!rfqOn);
        jlSupplier.setVisible(!rfqOn);
        jlSelSup.setVisible(!rfqOn);
    }

    /**
     * The number field matters only in project-number mode, because createJobAction reads it only
     * then; in automatic mode it is hidden but still refilled.
     */
    private void adjustJN()
    {
        boolean autoOn=jrbJNAuto.isSelected();

        jtfJobNumber.setVisible(!autoOn);
        jlJNInstrux.setVisible(!autoOn);

        if (autoOn)
        {
            String newNum=project.budget_Header.getStringValue("PROPNUM");
            // Policy 0 appends the next job count, so a proposal number "P100" with 2 existing
            // jobs gives "P100-3".
            if (user.networkdata.enterpriseData.getintValue("ProjectNewJobNumPolicy")==0)
                newNum+="-"+(project.project_Job_List.size()+1);

            jtfJobNumber.setText(newNum);
        }
    }

    /**
     * Non-paper lines get the item text, a dash and the line label; paper lines replace that with
     * the calculator's specs plus gross sheets and weight at selOption.
     */
    private String getDescription()
    {
        String specs=item.toString()+" - "+calcline.getNodeParm("label")+"\n";

        if (calcline.getNodeParm("calctype").equals("paper"))
        {
            PaperCalculator pc=new PaperCalculator(calcline,item.quantities,project);

            specs=pc.getPaperSpecs();
			specs+="Quantity: "+pc.grossSheets.getValueAt(selOption)+" Sheets\n";
            specs+="Weight: "+pc.grossWeight.getValueAt(selOption)+" "+pc.weightUnits+"\n";

            // As a side effect, the table quantity becomes the gross weight (truncated) when
            // priced by weight and the gross sheets otherwise.
            if (calcline.getNodeParm("PRICEUNITS").equals("weight")) ctm.qty=(int)pc.grossWeight.getValueAt(selOption);
            else ctm.qty=(int)pc.grossSheets.getValueAt(selOption);
        }

        return specs;
    }

    /**
     * Renders the description off-screen through uepcr and applies its preferred height, with a
     * minimum of 20 pixels; only the target row varies, since the rendered content is always row
     * 0's description.
     */
    private void setRowHeight(int row)
    {
        Component c=uepcr.getTableCellRendererComponent(jtCost,ctm.descriptions,false,false,0,1);
        int ph=c.getPreferredSize().height;
        if (ph<20) ph=20;
        jtCost.setRowHeight(row,ph);
    }

// create the new job, awarding it directly when ordering
    private void createJobAction()
    {
        // A supplier is required only for a direct order; quote requests may proceed without one.
        if (selSup==null && jrbOrder.isSelected())
        {
            newJob=null;
            JOptionPane.showMessageDialog(this,"You need to select a supplier.");
            return;
        }

        String jn="";
        // In automatic mode an empty job number is passed to init_new_job.
        if (jrbJNProj.isSelected()) jn=jtfJobNumber.getText();

        newJob=new Job_Record_Data("",this);
        newJob.add_Component();
        newJob.init_new_job(jn);

        // An empty file name signals failure, and the job is abandoned before locking.
        String jfname=newJob.createNewJobFileName();

        if (jfname.equals(""))
        {
            javax.swing.JOptionPane.showMessageDialog(this,"Could not create new Job File","Create Job Failure",javax.swing.JOptionPane.ERROR_MESSAGE);
            newJob=null;
            return;
        }

        if (!newJob.lock())
        {
            javax.swing.JOptionPane.showMessageDialog(this,"Could not lock the new Job File","Job Locking Failure",javax.swing.JOptionPane.ERROR_MESSAGE);
            newJob=null;
            return;
        }

        newJob.job_Record.setValue("PRJDESC",jtfJobName.getText());
        newJob.job_Record.setValue("JOBDEPT",project.budget_Header.getStringValue("JOBDEPT"));
        newJob.job_Record.setValue("JOBDEPTNUM",project.budget_Header.getStringValue("JOBDEPTNUM"));
        newJob.job_Record.setValue("SALESREP",project.budget_Header.getStringValue("SALESREP"));

        // Prepending the message to both the job and the project history keeps the newest entry
        // first.
        String message="Paper Order Created from Project: "+project.getProjectName()+"\nBy: "+user.user_Email+"\nOn: "+user.getCurrentDateTimeString()+"\n\n";

        newJob.job_Record.setValue("HISTORY",message+newJob.job_Record.getStringValue("HISTORY"));
        project.budget_Header.setValue("HISTORY",message+project.budget_Header.getStringValue("HISTORY"));

        // getDescription resets ctm.qty for paper lines, so the quantity edited in the table is
        // saved and restored around the call.
        int editedQty=ctm.qty;
        newJob.job_Record.setValue("BSPEC",getDescription());
        ctm.qty=editedQty;
        newJob.setSpecType("flexi");

// number of blocks
        newJob.dataRFQMatrix.qtm.setNumRows(1);

// put quantities into the variable blocks
        newJob.dataRFQMatrix.qtm.setValueAt(ctm.qty+"",0,0);

// no variable tags
        newJob.dataRFQMatrix.vtm.setNumRows(0);

        // The quantity matrix is stored before the direct-order branch locks it and builds the bid
        // from it.
        newJob.job_Record.setValue("PRICEMATRIX",newJob.dataRFQMatrix.getNodes());

// direct order
        if (jrbOrder.isSelected())
        {
            // Marks the job as ordered with status 2, and locks the matrix with the current time
            // in milliseconds as text.
            newJob.job_Record.setValue("XNEEDQDATE",new Byte("1"));
            newJob.job_Record.setValue("JOBSTATUS",new Byte("2"));
            newJob.dataRFQMatrix.lockMatrix(Calendar.getInstance().getTimeInMillis()+"");

            Data_RFQ_Bid newBid=new Data_RFQ_Bid(null,newJob);
            newBid.setSupplier(selSup);

            try { newBid.setMatrix(newJob.dataRFQMatrix); } catch (Exception e) {}

            // A null index aborts with newJob set to null, so the caller sees no job.
            String index=newBid.setNewUniqueIndex(newJob.bidder_List);
            if (index==null)
            {
                JOptionPane.showMessageDialog(Global.mainApplicationPanel,"Could not create a new bid record.","Bid Creation Error",JOptionPane.ERROR_MESSAGE);
                newJob=null;
                return;
            }

            newJob.bidder_List.add(newBid);
            newBid.setbyteValue("BDAWARD",(byte)1);
            newJob.logHistoryEntry("Job Awarded To: "+newBid.toString()+"\n");

            newBid.getPriceMatrix().setBidParam("ResponseComment","Ordered Directly From Project: "+project.toString());

            // ORDDATA is stored empty here and stored again below once its PO item is filled in.
            ParseXML orderdata=new ParseXML("ORDDATA");
            newJob.job_Record.setValue("ORDDATA",orderdata);

            ParseXML poitems=new ParseXML("POItems");
            orderdata.addSubNode(poitems);

            String unitRate="per unit";
            ParseXML newPOI=new ParseXML("POItem");
            poitems.addSubNode(newPOI);

            newPOI.setFirstSubNode("Quantity",ctm.qty+"");
            newPOI.setFirstSubNode("Description",ctm.descriptions);
            // The unit price is totals divided by qty, for example 500 over 2000 giving 0.25; as
            // double division, a qty of zero yields an infinite or NaN result.
            newPOI.setFirstSubNode("UnitPrice",Global.precisionFormat.format(ctm.totals/ctm.qty));
            newPOI.setFirstSubNode("Price",ctm.totals+"");
            newPOI.setFirstSubNode("UnitRate",unitRate);

            newJob.job_Record.setValue("ORDDATA",orderdata);

            // Values are formatted and then cleaned to plain number strings before being stored.
            newJob.job_Record.setValue("ORDPRICE",P3Util.cleanNumberString(Global.moneyFormat.format(ctm.totals)));
            newJob.job_Record.setValue("ORDQUANT",P3Util.cleanNumberString(Global.quantityFormat.format(ctm.qty)));
        }

// save and unlock the job
        newJob.save_Job_Record_File();
        // The file is unlocked only after it has been saved.
        newJob.unlock();

// close the dialog
        setVisible(false); setModal(false);
    }

    /**
     * Hiding the dialog releases the constructor's modal wait, and newJob stays null.
     */
    private void cancelAction()
    {
        setVisible(false); setModal(false);
    }

    public void jmiEMS_Clicked()
    {
        Send_Email_Now_Dialog.sendSupportEmail(this);
    }

    /**
     * Has a single row; qty, descriptions and totals are fields the dialog reads and writes
     * directly.
     */
    class CostTableModel extends AbstractTableModel
    {
        String[] columnNames={"Quantity","Description","Unit Rate","Cost"};
        int[] colwidths={65,271,65,70};

        int qty=0;
        String descriptions="";
        double totals=0;

        public Object getValueAt(int row,int col)
        {
            if (col==0) return Global.quantityFormat.format(qty);

            if (col==1) return descriptions;

            // The unit rate is derived as totals over qty, not stored separately.
            if (col==2) return Global.cpuFormat.format(totals/qty);

            if (col==3) return Global.moneyFormat.format(totals);

            return "";
        }

        public String getColumnName(int col) { return (columnNames[col]); }

        public int getRowCount() { return 1; }

        public int getColumnCount() { return columnNames.length; }

        /**
         * The description is not edited in place; it changes only through the double-click editor.
         */
        public boolean isCellEditable(int row,int col)
        {
            if (col==0) return true;

            if (col==1) return false;

            if (col==2) return true;
            if (col==3) return true;

            return false;
        }

        /**
         * Unparsable input is swallowed and leaves the old values in place, because the parse
         * throws before any field changes.
         */
        public void setValueAt(Object aValue,int row,int col)
        {
            try
            {
                if (col==0)
                {
                    int oldqty=qty;
                    qty=Integer.parseInt(P3Util.cleanNumberString(aValue.toString()));
                    // Scales the total to keep the unit rate, so qty 1000 with total 250 becomes
                    // qty 2000 with total 500; an old qty of zero gives an infinite or NaN total.
                    totals=qty*totals/oldqty;
                }

                if (col==1) descriptions=aValue.toString();

                if (col==2)
                {
                    double cpu=Double.parseDouble(P3Util.cleanNumberString(aValue.toString()));
                    // Editing the unit rate recomputes the total as rate times quantity.
                    totals=cpu*qty;
                }

                if (col==3) totals=Double.parseDouble(P3Util.cleanNumberString(aValue.toString()));
            }
            catch (Exception e) {}

            fireTableDataChanged();
            // Re-measured on every edit, since the description may have changed length.
            setRowHeight(0); // to html table height
        }
    }
}
