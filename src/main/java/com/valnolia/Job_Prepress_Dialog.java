/*
 * Dialog for editing a job's prepress details: how artwork arrives, digital file particulars, scan
 * counts, proofing choices and free-text notes. The constructor builds fixed-position panels with
 * Global.p3init and wires listeners. loadData copies fields of job.job_Record into the controls
 * and decides which panels are visible, and saveData writes the same fields back. The two note
 * buttons read and write a per-user default text held in Data_User_Settings, not in the job
 * record.
 */
package com.valnolia;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class Job_Prepress_Dialog extends P3Dialog {

    /**
     * Settings object from get_Pointer; its default text slot 15 backs both note buttons.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    /**
     * Option lists for the combo boxes; because every combo is made editable, stored values
     * outside these lists still load and save.
     */
    String[] optsScreens = {"85", "100", "133", "150", "175", "200"};
    String[] optsFileType = {"Adobe PDF", "QuarkXPress", "InDesign", "Photoshop", "Illustrator", "MS Word"};
    String[] optsOpSys = {"Mac OSX", "Windows"};
    String[] optsDelMedia = {"Internet File Transfer", "CD", "DVD"};
    String[] optsTasks = {"Ready to plate", "Pre-flight and proof", "Merge hi-res scans & proof"};
    /**
     * Null layout, so each child is placed only by the bounds given to it through Global.p3init.
     */
    JPanel jPArtFormat = new JPanel(null);
    JLabel jLArtFormat = new JLabel("Art Work Provided As:", JLabel.LEFT);
    JRadioButton jRBFile = new JRadioButton("Digital File");
    JRadioButton jRBArt = new JRadioButton("Camera Ready Art");
    JRadioButton jRBFilm = new JRadioButton("Composed Films");
    /**
     * Makes the three radios mutually exclusive; once one is clicked the user cannot return to
     * having none selected.
     */
    ButtonGroup jBGArtFormat = new ButtonGroup();
    /**
     * Nested inside jPArtFormat and shown only while the Digital File radio is selected.
     */
    JPanel jPFileInfo = new JPanel(null);
    JLabel jLFileType = new JLabel("File Type:", JLabel.RIGHT);
    JLabel jLOpSys = new JLabel("Operating System:", JLabel.RIGHT);
    JLabel jLDelMedia = new JLabel("Delivery Media:", JLabel.RIGHT);
    JLabel jLTasks = new JLabel("Prepress work:", JLabel.RIGHT);
    JComboBox jCBFileType = new JComboBox(optsFileType);
    JComboBox jCBOpSys = new JComboBox(optsOpSys);
    JComboBox jCBDelMedia = new JComboBox(optsDelMedia);
    JComboBox jCBTasks = new JComboBox(optsTasks);

    JPanel jPScans = new JPanel(null);
    JLabel jLabel4 = new JLabel("Scanning Requirements:", JLabel.LEFT);
    JTextField jTextField1 = new JTextField();
    JLabel jLabel5 = new JLabel("Number of Color Separations:", JLabel.RIGHT);
    JLabel jLabel6 = new JLabel("Halftones:", JLabel.RIGHT);
    JTextField jTextField2 = new JTextField();
    JLabel jLabel7 = new JLabel("Duotones:", JLabel.RIGHT);
    JTextField jTextField3 = new JTextField();
    JLabel jLabel10 = new JLabel("Line Work:", JLabel.RIGHT);
    JTextField jTextField4 = new JTextField();
    JLabel jLabel8 = new JLabel("line screen printing", JLabel.LEFT);
    JLabel jLabel9 = new JLabel("Scan for:", JLabel.RIGHT);
    JComboBox jComboBox1 = new JComboBox(optsScreens);

    JPanel jPProofing = new JPanel(null);
    JLabel jLProofing = new JLabel("Proofing Requirements:", JLabel.LEFT);
    JCheckBox jCBContractColor = new JCheckBox("Contract Color");
    JCheckBox jCBColorLayout = new JCheckBox("Color Layout");
    JCheckBox jCBReadersProof = new JCheckBox("Reader's Proofs");
    JCheckBox jCBSoftProof = new JCheckBox("Softproof");

    JPanel jPNotes = new JPanel(null);
    JScrollPane jSPNotes = new JScrollPane();
    Util_Clean_Text jTANotes = new Util_Clean_Text();
    JLabel jLNotes = new JLabel("Prepress Notes: ", JLabel.LEFT);
    JButton jBEditDefaultNote = new JButton("Edit Default Prepress Note");
    JButton jBGetDefaultNote = new JButton("Get Default Prepress Note");
    /**
     * Record whose job_Record is both the source in loadData and the target in saveData.
     */
    Job_Record_Data job;
    Job_Record_Master_Dialog jrmd;
    int row;

    public Job_Prepress_Dialog(Dialog parent, boolean modality, Job_Record_Data job, int row) {
        super(parent);
        // The parent must be a Job_Record_Master_Dialog, otherwise this cast throws
        // ClassCastException.
        this.jrmd = (Job_Record_Master_Dialog) parent;
        this.job = job;
        this.row = row;
        this.helpPageName = "prepress.html";
        // Top-level panels flow left to right and wrap, so the 305-wide proofing panel and
        // 250-wide scans panel (555 together) can share a row under the 560-wide panels.
        contentPane.setLayout(new FlowLayout(FlowLayout.LEADING));
        jPScans.setBorder(Global.border);
        jPProofing.setBorder(Global.border);
        jPArtFormat.setBorder(Global.border);
        jPNotes.setBorder(Global.border);
        jBGArtFormat.add(jRBFile);
        jBGArtFormat.add(jRBArt);
        jBGArtFormat.add(jRBFilm);

        // With the vertical bar always shown, the horizontal bar disabled and line wrapping on,
        // long note lines wrap instead of scrolling sideways.
        jSPNotes.getViewport().add(jTANotes);
        jSPNotes.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jSPNotes.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jTANotes.setWrapStyleWord(true);
        jTANotes.setLineWrap(true);
        jTANotes.setVisible(true);
        jTANotes.setTabSize(5);
        jTANotes.setFont(Global.D12P);
        jTANotes.setMargin(Global.MARGINS2);

        jBGetDefaultNote.setMargin(Global.MARGINS1);
        jBEditDefaultNote.setMargin(Global.MARGINS1);
        // Editable combos let setSelectedItem in loadData show any stored string, even one missing
        // from the option arrays.
        jComboBox1.setEditable(true);
        jCBFileType.setEditable(true);
        jCBOpSys.setEditable(true);
        jCBDelMedia.setEditable(true);
        jCBTasks.setEditable(true);

        Global.p3init(jPArtFormat, contentPane, false, Global.D10P, 560, 105, 560, 105, 560, 105, 0.0F);
        Global.p3init(jLArtFormat, jPArtFormat, true, Global.D12B, 145, 20, 5, 0);
        // The last argument steps by 20 for each radio, stacking them in one column beside the
        // file info panel.
        Global.p3init(jRBFile, jPArtFormat, true, Global.D10P, 140, 15, 10, 20);
        Global.p3init(jRBArt, jPArtFormat, true, Global.D10P, 140, 15, 10, 40);
        Global.p3init(jRBFilm, jPArtFormat, true, Global.D10P, 140, 15, 10, 60);

        Global.p3init(jPFileInfo, jPArtFormat, false, Global.D10P, 400, 95, 155, 5);
        Global.p3init(jLFileType, jPFileInfo, true, Global.D10P, 115, 15, 25, 5);
        Global.p3init(jCBFileType, jPFileInfo, true, Global.D12P, 250, 20, 145, 5);
        Global.p3init(jLOpSys, jPFileInfo, true, Global.D10P, 115, 15, 25, 25);
        Global.p3init(jCBOpSys, jPFileInfo, true, Global.D12P, 250, 20, 145, 25);
        Global.p3init(jLDelMedia, jPFileInfo, true, Global.D10P, 115, 15, 25, 45);
        Global.p3init(jCBDelMedia, jPFileInfo, true, Global.D12P, 250, 20, 145, 45);
        Global.p3init(jLTasks, jPFileInfo, true, Global.D10P, 115, 15, 25, 65);
        Global.p3init(jCBTasks, jPFileInfo, true, Global.D12P, 250, 20, 145, 65);

        Global.p3init(jPProofing, contentPane, true, Global.D10P, 305, 130, 305, 130, 560, 130, 0.0F);
        Global.p3init(jLProofing, jPProofing, true, Global.D12B, 170, 20, 5, 0);
        Global.p3init(jCBContractColor, jPProofing, true, Global.D12P, 280, 15, 15, 25);
        Global.p3init(jCBColorLayout, jPProofing, true, Global.D12P, 280, 15, 15, 50);
        Global.p3init(jCBReadersProof, jPProofing, true, Global.D12P, 280, 15, 15, 75);
        Global.p3init(jCBSoftProof, jPProofing, true, Global.D12P, 280, 15, 15, 100);

        Global.p3init(jPScans, contentPane, false, Global.D10P, 250, 130, 250, 130, 250, 130, 0.0F);
        Global.p3init(jLabel4, jPScans, true, Global.D12B, 170, 20, 5, 0);
        Global.p3init(jLabel8, jPScans, true, Global.D10P, 110, 20, 140, 20);
        Global.p3init(jLabel9, jPScans, true, Global.D10P, 50, 20, 5, 20);
        Global.p3init(jComboBox1, jPScans, true, Global.D12P, 75, 20, 60, 20);
        Global.p3init(jTextField1, jPScans, true, Global.D12P, 45, 20, 180, 45);
        Global.p3init(jLabel5, jPScans, true, Global.D10P, 170, 20, 5, 45);
        Global.p3init(jLabel6, jPScans, true, Global.D10P, 170, 20, 5, 65);
        Global.p3init(jTextField2, jPScans, true, Global.D12P, 45, 20, 180, 65);
        Global.p3init(jLabel7, jPScans, true, Global.D10P, 170, 20, 5, 85);
        Global.p3init(jTextField3, jPScans, true, Global.D12P, 45, 20, 180, 85);
        Global.p3init(jLabel10, jPScans, true, Global.D10P, 170, 20, 5, 105);
        Global.p3init(jTextField4, jPScans, true, Global.D12P, 45, 20, 180, 105);

        Global.p3init(jPNotes, contentPane, true, Global.D10P, 560, 150, 560, 150, 560, 150, 0.0F);
        Global.p3init(jLNotes, jPNotes, true, Global.D12B, 150, 20, 5, 5);
        Global.p3init(jSPNotes, jPNotes, true, Global.D12P, 380, 115, 5, 30);
        Global.p3init(jBGetDefaultNote, jPNotes, true, Global.D10P, 160, 25, 390, 30);
        Global.p3init(jBEditDefaultNote, jPNotes, true, Global.D10P, 160, 25, 390, 60);

        jBEditDefaultNote.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editPrepInstruxAction();
            }
        });
        jBGetDefaultNote.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                getPrepInstruxAction();
            }
        });
        // All three radio listeners apply the same rule, so choosing Camera Ready Art or Composed
        // Films hides the file info panel and Digital File shows it.
        jRBFile.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jPFileInfo.setVisible(jRBFile.isSelected());
            }
        });
        jRBArt.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jPFileInfo.setVisible(jRBFile.isSelected());
            }
        });
        jRBFilm.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jPFileInfo.setVisible(jRBFile.isSelected());
            }
        });
        // Called last, after every component and listener is in place.
        super.showWindow();
    }

    @Override
    public void loadData() {
        //Display data
        this.setTitle("Prepress for Job: " + job.toString());
        // getStringValue is expected to return non-null here, since the checks below call isEmpty
        // on the same fields.
        jComboBox1.setSelectedItem(job.job_Record.getStringValue("SCREEN"));
        jTextField1.setText(job.job_Record.getStringValue("CLRSEP"));
        jTextField2.setText(job.job_Record.getStringValue("BWHALF"));
        jTextField3.setText(job.job_Record.getStringValue("BWDUO"));
        jTextField4.setText(job.job_Record.getStringValue("BWLINE"));
        // Scans panel shows if any of the four count fields is non-empty; for example only BWDUO
        // set still shows it.
        boolean showScans = false;
        if (!job.job_Record.getStringValue("CLRSEP").isEmpty()) {
            showScans = true;
        }
        if (!job.job_Record.getStringValue("BWHALF").isEmpty()) {
            showScans = true;
        }
        if (!job.job_Record.getStringValue("BWDUO").isEmpty()) {
            showScans = true;
        }
        if (!job.job_Record.getStringValue("BWLINE").isEmpty()) {
            showScans = true;
        }
        jPScans.setVisible(showScans);
        // Proofing fills the full 560 width when alone and shrinks to 305 so it fits beside the
        // 250-wide scans panel.
        Dimension proofsize = new Dimension(560, 130);
        if (showScans) {
            proofsize = new Dimension(305, 130);
        }
        jPProofing.setPreferredSize(proofsize);
        jPProofing.setMaximumSize(proofsize);
        jPProofing.setMaximumSize(proofsize);

        // Codes 0, 1 and 2 select Digital File, Camera Ready Art and Composed Films; 3 or higher
        // hides the whole art panel, and a negative value shows the panel with no radio selected.
        byte art = job.job_Record.getbyteValue("ARTWORK");
        jPArtFormat.setVisible(art < 3);
        // Set directly here because setSelected below does not fire the radios' action listeners.
        jPFileInfo.setVisible(art == 0);
        switch (art) {
            case 0:
                jRBFile.setSelected(true);
                break;
            case 1:
                jRBArt.setSelected(true);
                break;
            case 2:
                jRBFilm.setSelected(true);
                break;
            default:
                break;
        }

        // Editable combos accept whatever string is stored in these fields.
        jCBOpSys.setSelectedItem(job.job_Record.getStringValue("DIGOS"));
        jCBDelMedia.setSelectedItem(job.job_Record.getStringValue("DIGMEDIA"));
        jCBTasks.setSelectedItem(job.job_Record.getStringValue("DIGPPTASK"));
        jCBFileType.setSelectedItem(job.job_Record.getStringValue("DIGCOMP"));
        jTANotes.setText(job.job_Record.getStringValue("PPNOTE"));

        // Only a stored value of exactly 1 checks a box; any other byte loads unchecked.
        jCBContractColor.setSelected(job.job_Record.getbyteValue("PROFCNTR") == 1);
        jCBColorLayout.setSelected(job.job_Record.getbyteValue("PROFLASER") == 1);
        jCBReadersProof.setSelected(job.job_Record.getbyteValue("PROFREAD") == 1);
        jCBSoftProof.setSelected(job.job_Record.getbyteValue("PROFSOFT") == 1);
        validate();
    }

    @Override
    public void saveData() {
        //Prep prepress data
        job.job_Record.setValue("SCREEN", (String) jComboBox1.getSelectedItem());
        job.job_Record.setValue("CLRSEP", jTextField1.getText());
        job.job_Record.setValue("BWHALF", jTextField2.getText());
        job.job_Record.setValue("BWDUO", jTextField3.getText());
        job.job_Record.setValue("BWLINE", jTextField4.getText());
        // Digital file fields are written even when the file info panel is hidden, so their last
        // values persist.
        job.job_Record.setValue("DIGOS", (String) jCBOpSys.getSelectedItem());
        job.job_Record.setValue("DIGMEDIA", (String) jCBDelMedia.getSelectedItem());
        job.job_Record.setValue("DIGPPTASK", (String) jCBTasks.getSelectedItem());
        job.job_Record.setValue("DIGCOMP", (String) jCBFileType.getSelectedItem());
        job.job_Record.setValue("PPNOTE", jTANotes.getText());
        // Writes 3 first and lets the selected radio overwrite it; the group allows at most one,
        // so 3 remains only when none is selected, which loadData then treats as hiding the art
        // panel.
        job.job_Record.setValue("ARTWORK", (byte) 3);
        if (jRBFile.isSelected()) {
            job.job_Record.setValue("ARTWORK", (byte) 0);
        }
        if (jRBArt.isSelected()) {
            job.job_Record.setValue("ARTWORK", (byte) 1);
        }
        if (jRBFilm.isSelected()) {
            job.job_Record.setValue("ARTWORK", (byte) 2);
        }
        // Each checkbox state is stored as a byte through convertBoolToByte, matching the byte
        // comparison in loadData.
        job.job_Record.setValue("PROFCNTR", convertBoolToByte(jCBContractColor.isSelected()));
        job.job_Record.setValue("PROFLASER", convertBoolToByte(jCBColorLayout.isSelected()));
        job.job_Record.setValue("PROFREAD", convertBoolToByte(jCBReadersProof.isSelected()));
        job.job_Record.setValue("PROFSOFT", convertBoolToByte(jCBSoftProof.isSelected()));
    }

    /**
     * Puts the stored default prepress note into the notes area.
     */
    public void getPrepInstruxAction() {
        // Both branches replace the current notes instead of appending, so any typed note is lost;
        // an empty slot 15 puts instructions into the notes area in place of a default.
        if (user.getDefText(15).equals("")) {
            jTANotes.setText("You need to create a Stock Prepress Note before you can add it. Click the edit button to create/edit one.");
        } else {
            jTANotes.setText(user.getDefText(15));
        }
    }

    /**
     * Opens a modal editor for the stored default prepress note.
     */
    public void editPrepInstruxAction() {
        // Created non-modal, then switched to modal just before showing so setVisible blocks this
        // method.
        final Util_TextAreaDialog dialog = new Util_TextAreaDialog(Global.getParentDialog(this), false);
        dialog.jta.setEditable(true);
        dialog.setTitle("Stored Prepress Note Editor");
        // Editor starts with the current slot 15 text, so editing an empty slot starts from a
        // blank area.
        dialog.setText(user.getDefText(15));
        dialog.setSize(500, 400);
        dialog.jbClose.setText("Cancel");
        dialog.jbSave.setVisible(true);
        // Saving writes the edited text straight into slot 15 and closes the editor; the notes
        // area of this dialog is not changed until Get Default is pressed.
        dialog.jbSave.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                user.setDefText(15, dialog.jta.getText());
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        dialog.setModal(true);
        // Blocks until the editor is hidden, after which it is disposed however it was closed.
        dialog.setVisible(true);
        dialog.dispose();
    }
}
