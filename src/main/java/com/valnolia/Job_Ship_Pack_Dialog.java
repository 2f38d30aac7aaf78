/*
 * Edits a job's packing and shipping instructions: notes, destination, carton and pallet quantity
 * descriptions, and seven on/off marking flags. The constructor copies values from the job's
 * record into the controls, and closeWithSave copies them back under the same keys, storing each
 * flag as byte 1 or 0. Closing the window or pressing Cancel goes through closeNoSave, which asks
 * before discarding only when the job is locked. A reusable default shipping note is kept in user
 * settings text slot 16; one button edits that note in a separate dialog and another copies it
 * into this job's notes.
 */
package com.valnolia;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Job_Ship_Pack_Dialog extends JDialog {

    /**
     * Settings object that is read and written for the stored default shipping note in text slot
     * 16.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();

    JMenuBar jmb = new JMenuBar();
    JButton jButton_getShipInstrux = new JButton();
    JButton jButton_editShipInstrux = new JButton();

    JButton jButton_OK = new JButton("   Save & Close   ");
    JButton jButton_Cancel = new JButton(" Cancel Changes ");
    JButton jButton_Help = new JButton("       Help       ");

    JLabel jLabel1 = new JLabel();
    JScrollPane jScrollPane1 = new JScrollPane();
    Util_Clean_Text jTANotes = new Util_Clean_Text();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    JCheckBox jCBCartonPack = new JCheckBox();

    /**
     * Preset quantities offered by both combo boxes; because both boxes are made editable in
     * initComponents, a record value outside these three, such as "500 Units", can still be shown
     * and saved.
     */
    String[] optsQty = {"All", "1000 Units", "Balance"};
    JComboBox jTFCartonPack = new JComboBox(optsQty);
    JCheckBox jCBPalettePack = new JCheckBox();
    JCheckBox jCBPONumber = new JCheckBox();
    JCheckBox jCBCounts = new JCheckBox();
    JCheckBox jCBNameNum = new JCheckBox();
    JCheckBox jCBSample = new JCheckBox();
    JCheckBox jCBDeptName = new JCheckBox();
    JTextField jTFShipsTo = new JTextField();
    JComboBox jTFPalettePack = new JComboBox(optsQty);

    JLabel jLabel5 = new JLabel();
    JLabel jLabel6 = new JLabel();
    JLabel jTAPPInst = new JLabel();
    JLabel jLabel8 = new JLabel();
    JLabel jLabel9 = new JLabel();
    JLabel jTextArea2 = new JLabel();

    /**
     * Record being edited; the constructor reads it and only closeWithSave writes it.
     */
    Job_Record_Data job;
    int row;
    /**
     * Owner dialog, also used to center this one in initComponents.
     */
    Job_Record_Master_Dialog parent;


    /**
     * The fields are assigned before initComponents runs because it uses job for the window title
     * and parent for positioning.
     */
    public Job_Ship_Pack_Dialog(Dialog parent, boolean modality, Job_Record_Data job, int row) {
        super(parent, modality);
        // The cast happens before the try block, so the parent must be a Job_Record_Master_Dialog;
        // any other Dialog type throws ClassCastException here instead of reaching the log viewer.
        this.parent = (Job_Record_Master_Dialog)parent;
        this.job = job;
        this.row = row;

        try {
            // Runs first so the controls exist and both combo boxes are editable before any record
            // values are placed in them.
            initComponents();
            // Replaces the "Packing and Shipping" heading set in initComponents with the job's
            // string.
            jLabel1.setText("Job: " + job.toString());
            jTANotes.setText(job.job_Record.getStringValue("SHIPNOTE"));
            jTFShipsTo.setText(job.job_Record.getStringValue("SHIPLOC"));

            // An uneditable JComboBox ignores setSelectedItem for a value not in its list, so the
            // editable setting made earlier is what keeps custom descriptions from being dropped.
            jTFCartonPack.setSelectedItem(job.job_Record.getStringValue("SHIPCARTDESC"));
            jTFPalettePack.setSelectedItem(job.job_Record.getStringValue("SHIPPLTDESC"));

            // Each box is ticked only when the stored byte is exactly 1; 0 or any other value
            // leaves it unticked. These keys must match the ones closeWithSave writes, including
            // SHIPPLYPK for the pallet flag.
            jCBCartonPack.setSelected(job.job_Record.getbyteValue("SHIPCARTPK")==1);
            jCBPalettePack.setSelected(job.job_Record.getbyteValue("SHIPPLYPK")==1);
            jCBPONumber.setSelected(job.job_Record.getbyteValue("SHIPMPO")==1);
            jCBCounts.setSelected(job.job_Record.getbyteValue("SHIPCPC")==1);
            jCBNameNum.setSelected(job.job_Record.getbyteValue("SHIPJOBNM")==1);
            jCBSample.setSelected(job.job_Record.getbyteValue("SHIPTAPE")==1);
            jCBDeptName.setSelected(job.job_Record.getbyteValue("SHIPDPT")==1);

        }
        catch(Exception e) {
            // Any failure while building or loading is shown in the log viewer and the constructor
            // still returns, so the dialog can open with its controls only partly filled.
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(parent,e,"Initializing Shipping Specs");
        }

    }

    /******************************************************************

    Initialize and define components

    ******************************************************************/

    private void initComponents() throws Exception {

        super.setJMenuBar(jmb);
        jmb.setBackground(Global.colorMenuBar);
        // The glue goes onto the menu bar first, so items placed after it are pushed toward the
        // right end.
        jmb.add(Box.createHorizontalGlue());

        Global.p3init(jButton_Help, jmb, true, null, 135, 20, 35, 35);
        Global.p3init(jButton_Cancel, jmb, true, null, 135, 20, 35, 35);
        Global.p3init(jButton_OK, jmb, true, null, 135, 20, 35, 35);

        // Every control gets an explicit pixel size and location; these coordinates are used only
        // because the content pane's layout is set to null further down.
        jButton_getShipInstrux.setVisible(true);
        jButton_getShipInstrux.setSize(new Dimension(160, 30));
        jButton_getShipInstrux.setLocation(new Point(435, 335));
        jButton_getShipInstrux.setText("Get Default Shipping Note");
        jButton_getShipInstrux.setFont(new Font("Dialog", Font.PLAIN, 10));
        jButton_getShipInstrux.setMargin(new Insets(1, 1, 1, 1));

        jButton_editShipInstrux.setVisible(true);
        jButton_editShipInstrux.setSize(new Dimension(160, 30));
        jButton_editShipInstrux.setLocation(new Point(435, 370));
        jButton_editShipInstrux.setText("Edit Default Shipping Note");
        jButton_editShipInstrux.setFont(new Font("Dialog", Font.PLAIN, 10));
        jButton_editShipInstrux.setMargin(new Insets(1, 1, 1, 1));

        jLabel1.setSize(new Dimension(425, 25));
        jLabel1.setLocation(new Point(5, 5));
        jLabel1.setVisible(true);
        jLabel1.setText("Packing and Shipping");
        jLabel1.setFont(new Font("Dialog", Font.BOLD, 14));

        jLabel4.setSize(new Dimension(100, 20));
        jLabel4.setLocation(new Point(5, 65));
        jLabel4.setVisible(true);
        jLabel4.setText("Packing");
        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);

        jCBCartonPack.setVisible(true);
        jCBCartonPack.setSize(new Dimension(100, 20));
        jCBCartonPack.setText("Carton Pack");
        jCBCartonPack.setLocation(new Point(110, 65));

        // Editable so the user can type a description other than the three presets; whatever is
        // shown becomes the selected item that closeWithSave reads.
        jTFCartonPack.setEditable(true);
        jTFCartonPack.setVisible(true);
        jTFCartonPack.setSize(new Dimension(260, 25));
        jTFCartonPack.setLocation(new Point(305, 65));

        jCBPalettePack.setVisible(true);
        jCBPalettePack.setSize(new Dimension(100, 20));
        jCBPalettePack.setText("Pallet Pack");
        jCBPalettePack.setLocation(new Point(110, 120));

        jLabel6.setSize(new Dimension(135, 20));
        jLabel6.setLocation(new Point(5, 165));
        jLabel6.setVisible(true);
        jLabel6.setText("Mark Containers:");
        jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);

        jCBPONumber.setVisible(true);
        jCBPONumber.setSize(new Dimension(200, 20));
        jCBPONumber.setText("Purchase Order Number");
        jCBPONumber.setLocation(new Point(110, 185));

        jCBCounts.setVisible(true);
        jCBCounts.setSize(new Dimension(200, 20));
        jCBCounts.setText("Carton/Pallet Count");
        jCBCounts.setLocation(new Point(110, 205));

        jCBNameNum.setVisible(true);
        jCBNameNum.setSize(new Dimension(200, 20));
        jCBNameNum.setText("Job Name and Number");
        jCBNameNum.setLocation(new Point(110, 225));

        jCBSample.setVisible(true);
        jCBSample.setSize(new Dimension(200, 20));
        jCBSample.setText("Tape Sample to Boxes");
        jCBSample.setLocation(new Point(110, 245));

        jCBDeptName.setVisible(true);
        jCBDeptName.setSize(new Dimension(200, 20));
        jCBDeptName.setText("Department Name");
        jCBDeptName.setLocation(new Point(110, 265));

        jTFShipsTo.setVisible(true);
        jTFShipsTo.setSize(new Dimension(260, 25));
        jTFShipsTo.setLocation(new Point(110, 295));

        jTFPalettePack.setVisible(true);
        jTFPalettePack.setEditable(true);
        jTFPalettePack.setSize(new Dimension(260, 25));
        jTFPalettePack.setLocation(new Point(305, 120));

        jLabel5.setSize(new Dimension(100, 20));
        jLabel5.setLocation(new Point(5, 295));
        jLabel5.setVisible(true);
        jLabel5.setText("Ships To");
        jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);

        jTAPPInst.setVisible(true);
        jTAPPInst.setSize(new Dimension(475, 20));
        jTAPPInst.setOpaque(false);
        jTAPPInst.setFont(new Font("Serif", Font.PLAIN, 11));
        jTAPPInst.setText("Bundle tie and brick pack on pallets for easy unpacking and handling (e.g. mailing and collation)");
        jTAPPInst.setLocation(new Point(110, 145));

        jLabel8.setSize(new Dimension(70, 20));
        jLabel8.setLocation(new Point(230, 65));
        jLabel8.setVisible(true);
        jLabel8.setText("Quantity");
        jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);

        jLabel9.setSize(new Dimension(70, 20));
        jLabel9.setLocation(new Point(230, 120));
        jLabel9.setVisible(true);
        jLabel9.setText("Quantity");
        jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);

        jTextArea2.setVisible(true);
        jTextArea2.setSize(new Dimension(410, 20));
        jTextArea2.setOpaque(false);
        jTextArea2.setFont(new Font("Serif", Font.PLAIN, 11));
        jTextArea2.setText("Pack in cartons appropriate for shipment and storage.");
        jTextArea2.setLocation(new Point(115, 90));

        // Horizontal scrolling is turned off, so the notes area has to wrap its lines to stay
        // inside the 370-pixel width.
        jScrollPane1.setSize(new Dimension(370, 100));
        jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setLocation(new Point(60, 335));
        jScrollPane1.setVisible(true);
        jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        jLabel3.setSize(new Dimension(50, 20));
        jLabel3.setLocation(new Point(5, 335));
        jLabel3.setVisible(true);
        jLabel3.setText("Notes");
        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);

        // Wrapping at word boundaries works with the never-horizontal scroll policy above, so long
        // notes stay readable without sideways scrolling.
        jTANotes.setWrapStyleWord(true);
        jTANotes.setLineWrap(true);
        jTANotes.setVisible(true);
        jTANotes.setTabSize(5);
        jTANotes.setFont(new Font("Monospaced", Font.PLAIN, 12));
        jScrollPane1.getViewport().add(jTANotes);

        this.getContentPane().add(jScrollPane1);
        this.getContentPane().add(jLabel3);
        this.getContentPane().add(jLabel4);
        this.getContentPane().add(jCBCartonPack);
        this.getContentPane().add(jTFCartonPack);
        this.getContentPane().add(jCBCounts);
        this.getContentPane().add(jCBPONumber);
        this.getContentPane().add(jCBNameNum);
        this.getContentPane().add(jCBPalettePack);
        this.getContentPane().add(jCBSample);
        this.getContentPane().add(jCBDeptName);
        this.getContentPane().add(jTFShipsTo);
        this.getContentPane().add(jTFPalettePack);
        this.getContentPane().add(jLabel5);
        this.getContentPane().add(jLabel6);
        this.getContentPane().add(jTAPPInst);
        this.getContentPane().add(jLabel8);
        this.getContentPane().add(jLabel9);
        this.getContentPane().add(jTextArea2);
        this.getContentPane().add(jButton_editShipInstrux);
        this.getContentPane().add(jButton_getShipInstrux);
        // With a null layout, the fixed coordinates set above are used as they are; the size is
        // fixed below so the absolute layout is never stretched.
        getContentPane().setLayout(null);

        setTitle("Packing & Distribution Instructions - " + job.toString());
        setSize(785, 505);
        setResizable(false);
        // parent here is the field assigned in the constructor.
        setLocationRelativeTo(parent);

        // After centering on the parent, the dialog is moved 40 pixels down; for example, a
        // centered top edge at y=200 ends at y=240.
        java.awt.Point p = this.getLocation();
        this.setLocation(p.x, p.y + 40);



        jButton_OK.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    jButton_OKActionPerformed(e);
                }
            });
        jButton_Cancel.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    jButton_CancelActionPerformed(e);
                }
            });
        // Closing from the title bar takes the same path as Cancel, so a locked job still gets the
        // discard-or-save prompt.
        this.addWindowListener(
            new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent e) {
                    thisWindowClosing(e);
                }
            });
        jButton_editShipInstrux.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    jButton_editShipInstruxActionPerformed();
                }

            });
        jButton_getShipInstrux.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    jButton_getShipInstruxActionPerformed();
                }

            });
        // Opens shipping.html under Global.helpURL; any exception from launching the browser is
        // caught and nothing is shown.
        jButton_Help.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    try {
                        BrowserLauncher.openURL(Global.helpURL + "shipping.html");
                    }
                    catch(Exception e1) {
                    }
                }
            });
    }



    /******************************************************************

    User GUI Interactions

    ******************************************************************/


    void thisWindowClosing(java.awt.event.WindowEvent e) {

        closeNoSave();
    }

    public void jButton_OKActionPerformed(java.awt.event.ActionEvent e) {
        closeWithSave();
    }

    public void jButton_CancelActionPerformed(java.awt.event.ActionEvent e) {
        closeNoSave();
    }

    /**
     * For an unlocked job the dialog closes at once without asking, and nothing is written to the
     * record.
     */
    public void closeNoSave() {


        if(!job.isLocked()) {
            setVisible(false);
            dispose();
            return;
        }

        // Button index 0 is OK, which discards, and index 1 is SAVE, which is also the default
        // choice.
        String[] btns = {"OK", "SAVE"};
        int result = JOptionPane.showOptionDialog(this,
                                              "Your changes will not be saved. \nClick OK to discard changes or SAVE to save them.", "Changes not saved",
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.WARNING_MESSAGE,
                                              null, btns, btns[1]);

        // Only index 1 saves. OK returns 0 and dismissing the prompt returns
        // JOptionPane.CLOSED_OPTION (-1), and both of these discard.
        if(result==1)
            closeWithSave();
        else {
            setVisible(false);
            dispose();
        }
    }


    /**
     * Replaces everything in the notes area, including unsaved typing, with the stored default
     * note. When slot 16 is empty, the notes area gets a message telling the user to create a note
     * first, and that message becomes the note if the user then saves.
     */
    public void jButton_getShipInstruxActionPerformed() {

        if(user.getDefText(16).equals(""))
            jTANotes.setText("You need to create a Stock Shipping Note before you can add it. Click the edit button to create/edit one.");
        else
            jTANotes.setText(user.getDefText(16));
    }

    /**
     * Opens an editor for the stored note in slot 16; Save writes the text straight to user
     * settings, while the close button, relabeled Cancel, leaves it unchanged. Editing here does
     * not touch this job's notes until Get Default Shipping Note is pressed.
     */
    public void jButton_editShipInstruxActionPerformed() {

        Util_TextAreaDialog dialog = new Util_TextAreaDialog(Global.getParentDialog(this),false);
        dialog.jta.setEditable(true);
        dialog.setTitle("Stored Shipping and Packing Note Editor");
        dialog.setText(user.getDefText(16));
        dialog.setSize(500,400);
        dialog.jbClose.setText("Cancel");
        dialog.jbSave.setVisible(true);
        // After storing the text, the save listener closes the editor itself, which lets the
        // blocking setVisible call below return.
        dialog.jbSave.addActionListener( new ActionListener() {
            public  void actionPerformed(ActionEvent e) {
                user.setDefText(16,dialog.jta.getText());
                dialog.setVisible(false);
                dialog.dispose();
            }


            }
        );


        // The editor is built non-modal and switched to modal just before it is shown, so
        // setVisible blocks here until the editor closes; the dispose that follows runs whichever
        // button was used.
        dialog.setModal(true);
        dialog.setVisible(true);
        dialog.dispose();
    }



    /******************************************************************

    Non-UI methods for persistance

    ******************************************************************/


    public void closeWithSave() {
        // Hiding does not clear the controls, so their values are still read correctly below;
        // dispose comes last, after every value has been copied.
        setVisible(false);
        setModal(false);

        job.job_Record.setValue("SHIPNOTE", jTANotes.getText());
        // The preset items are Strings, so the cast holds for them; when nothing is selected, null
        // is written.
        job.job_Record.setValue("SHIPCARTDESC", (String)jTFCartonPack.getSelectedItem());
        job.job_Record.setValue("SHIPPLTDESC", (String)jTFPalettePack.getSelectedItem());
        job.job_Record.setValue("SHIPLOC", jTFShipsTo.getText());

        // Each checkbox is stored as a Byte of 1 or 0 through convertBoolToByte. The constructor
        // tests for the same encoding with ==1, so saving and then reopening shows the same ticks.
        job.job_Record.setValue("SHIPCARTPK", new Byte(convertBoolToByte(jCBCartonPack.isSelected())));
        job.job_Record.setValue("SHIPPLYPK", new Byte(convertBoolToByte(jCBPalettePack.isSelected())));
        job.job_Record.setValue("SHIPMPO", new Byte(convertBoolToByte(jCBPONumber.isSelected())));
        job.job_Record.setValue("SHIPCPC", new Byte(convertBoolToByte(jCBCounts.isSelected())));
        job.job_Record.setValue("SHIPJOBNM", new Byte(convertBoolToByte(jCBNameNum.isSelected())));
        job.job_Record.setValue("SHIPTAPE", new Byte(convertBoolToByte(jCBSample.isSelected())));
        job.job_Record.setValue("SHIPDPT", new Byte(convertBoolToByte(jCBDeptName.isSelected())));

        dispose();
    }

    /**
     * Maps true to 1 and false to 0, the only two values this dialog ever writes for a flag.
     */
    public byte convertBoolToByte(boolean input)
    {
        byte output = (byte)0;
        if(input) output = (byte)1;
        return output;
    }

}
