/*
 * Copies the job record's bindery fields into the controls and writes them back under the same
 * field keys, so a key added to loadData also needs a matching line in saveData. The constructor
 * builds three bordered sections on null layouts and calls super.showWindow() last, after every
 * control exists. The Bound and Flat sub-panels sit at identical bounds inside the format panel,
 * and adjustVisibility shows exactly one of them. It also shows or hides each detail field
 * according to its checkbox. One shared listener on the radio buttons and gating checkboxes reruns
 * adjustVisibility after every user change.
 */
package com.valnolia;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Editor of the Bindery Instructions of a detailed spec (binding or trim/fold,
 * drilling, wafer seals, shrink wrap, special kitting and the bindery note),
 * opened from the spec component list; modal, shows itself from the constructor.
 * The job tokens are the ones JobSpecString.getBinderyRows prints.
 */
public class Job_Bindery_Dialog extends P3Dialog {

    Data_User_Settings user = Data_User_Settings.get_Pointer();
    /**
     * Offered choices only; the combos are made editable below, so other text can be typed or
     * loaded.
     */
    String[] optsBindTypes = {"Saddle Stitch", "Perfect Bound", "Side Stitch", "Wire-O", "Spiral Coil",
        "Plastic Comb", "Sewn", "Case Bound (Hard Cover)"};
    String[] optsFolds = {"Trim to size", "Single fold", "Letter fold", "Z fold", "Gate fold",
        "Double parallel fold", "French fold", "Accordion fold"};
    String[] optsShrink = {"Individually", "In packs of 25", "In packs of 50", "In packs of 100"};

    JPanel jPFormat = new JPanel(null);
    JLabel jLFormat = new JLabel("Binding or Trim/Fold:", JLabel.LEFT);
    JRadioButton jRBBound = new JRadioButton("Bound");
    JRadioButton jRBFlat = new JRadioButton("Flat or Folded");
    /**
     * Grouping makes Bound and Flat mutually exclusive; loadData always selects one of them.
     */
    ButtonGroup jBGFormat = new ButtonGroup();

    JPanel jPBound = new JPanel(null);
    JLabel jLBindType = new JLabel("Binding Type:", JLabel.RIGHT);
    JComboBox jCBBindType = new JComboBox(optsBindTypes);
    JCheckBox jCXOblong = new JCheckBox("Oblong - binds on the short dimension");
    JCheckBox jCXCoverFold = new JCheckBox("Special cover fold:");
    JTextField jTFCoverFold = new JTextField();
    JCheckBox jCXInserts = new JCheckBox("Bind in inserts, number:");
    JTextField jTFInserts = new JTextField();

    JPanel jPFlat = new JPanel(null);
    JLabel jLFold = new JLabel("Trim/Fold:", JLabel.RIGHT);
    JComboBox jCBFold = new JComboBox(optsFolds);

    JPanel jPFinishing = new JPanel(null);
    JLabel jLFinishing = new JLabel("Finishing:", JLabel.LEFT);
    JCheckBox jCXDrill = new JCheckBox("Hole drilling (describe in notes)");
    JCheckBox jCXWafer = new JCheckBox("Wafer seal, color:");
    JTextField jTFWaferColor = new JTextField();
    JCheckBox jCXWaferPerf = new JCheckBox("with perf");
    JCheckBox jCXShrink = new JCheckBox("Shrink wrap:");
    JComboBox jCBShrink = new JComboBox(optsShrink);
    JCheckBox jCXSpecial = new JCheckBox("Special kitting and collation (describe in notes)");

    JPanel jPNotes = new JPanel(null);
    JLabel jLNotes = new JLabel("Bindery Notes:", JLabel.LEFT);
    JScrollPane jSPNotes = new JScrollPane();
    Util_Clean_Text jTANotes = new Util_Clean_Text();

    Job_Record_Data job;
    int row;

    /**
     * Fields, sizes and the help page are set before building the controls, and showWindow comes
     * last so the dialog opens fully assembled.
     */
    public Job_Bindery_Dialog(Dialog parent, boolean modality, Job_Record_Data job, int row) {
        super(parent);
        this.job = job;
        this.row = row;
        this.helpPageName = "jobmast-specs.html";
        this.dialogName = "Bindery Instructions";
        width = 580;
        height = 560;

        jPFormat.setBorder(Global.border);
        jPFinishing.setBorder(Global.border);
        jPNotes.setBorder(Global.border);
        jBGFormat.add(jRBBound);
        jBGFormat.add(jRBFlat);

        // Editable combos display a stored value that is not in the option list when loadData
        // calls setSelectedItem, and accept free text.
        jCBBindType.setEditable(true);
        jCBFold.setEditable(true);
        jCBShrink.setEditable(true);

        jSPNotes.getViewport().add(jTANotes);
        jSPNotes.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jSPNotes.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        Global.initTextAreaSettings(jTANotes, true, true, true, 5, Global.MARGINS2, null, Global.D12P);

        Global.p3init(jPFormat, contentPane, true, Global.D10P, 550, 130, 10, 5);
        Global.p3init(jLFormat, jPFormat, true, Global.D12B, 150, 20, 5, 0);
        Global.p3init(jRBBound, jPFormat, true, Global.D10P, 120, 15, 10, 25);
        Global.p3init(jRBFlat, jPFormat, true, Global.D10P, 120, 15, 10, 45);

        // Same bounds as jPFlat below; the two overlap, and adjustVisibility keeps only one
        // visible.
        Global.p3init(jPBound, jPFormat, true, Global.D10P, 410, 120, 135, 5);
        Global.p3init(jLBindType, jPBound, true, Global.D10P, 95, 20, 0, 0);
        Global.p3init(jCBBindType, jPBound, true, Global.D12P, 300, 20, 100, 0);
        Global.p3init(jCXOblong, jPBound, true, Global.D10P, 400, 20, 0, 25);
        Global.p3init(jCXCoverFold, jPBound, true, Global.D10P, 160, 20, 0, 50);
        Global.p3init(jTFCoverFold, jPBound, true, Global.D12P, 240, 20, 160, 50);
        Global.p3init(jCXInserts, jPBound, true, Global.D10P, 160, 20, 0, 75);
        Global.p3init(jTFInserts, jPBound, true, Global.D12P, 50, 20, 160, 75);

        Global.p3init(jPFlat, jPFormat, true, Global.D10P, 410, 120, 135, 5);
        Global.p3init(jLFold, jPFlat, true, Global.D10P, 95, 20, 0, 0);
        Global.p3init(jCBFold, jPFlat, true, Global.D12P, 300, 20, 100, 0);

        Global.p3init(jPFinishing, contentPane, true, Global.D10P, 550, 135, 10, 140);
        Global.p3init(jLFinishing, jPFinishing, true, Global.D12B, 150, 20, 5, 0);
        Global.p3init(jCXDrill, jPFinishing, true, Global.D10P, 400, 20, 10, 22);
        Global.p3init(jCXWafer, jPFinishing, true, Global.D10P, 140, 20, 10, 44);
        Global.p3init(jTFWaferColor, jPFinishing, true, Global.D12P, 150, 20, 155, 44);
        Global.p3init(jCXWaferPerf, jPFinishing, true, Global.D10P, 100, 20, 315, 44);
        Global.p3init(jCXShrink, jPFinishing, true, Global.D10P, 140, 20, 10, 66);
        Global.p3init(jCBShrink, jPFinishing, true, Global.D12P, 250, 20, 155, 66);
        Global.p3init(jCXSpecial, jPFinishing, true, Global.D10P, 400, 20, 10, 88);

        Global.p3init(jPNotes, contentPane, true, Global.D10P, 550, 165, 10, 280);
        Global.p3init(jLNotes, jPNotes, true, Global.D12B, 150, 20, 5, 5);
        Global.p3init(jSPNotes, jPNotes, true, Global.D12P, 535, 130, 5, 28);

        // A single listener for every control that gates another, since adjustVisibility
        // recomputes all visibility from the current selections.
        ActionListener visibility = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                adjustVisibility();
            }
        };
        jRBBound.addActionListener(visibility);
        jRBFlat.addActionListener(visibility);
        jCXCoverFold.addActionListener(visibility);
        jCXInserts.addActionListener(visibility);
        jCXWafer.addActionListener(visibility);
        jCXShrink.addActionListener(visibility);

        super.showWindow();
    }

    /**
     * Shows the controls that belong to the selected binding format and options.
     */
    private void adjustVisibility() {
        // For example, Flat selected with Wafer unchecked shows jPFlat, hides jPBound and hides
        // both the wafer color field and the perf box. Hidden controls keep their values.
        jPBound.setVisible(jRBBound.isSelected());
        jPFlat.setVisible(jRBFlat.isSelected());
        jTFCoverFold.setVisible(jCXCoverFold.isSelected());
        jTFInserts.setVisible(jCXInserts.isSelected());
        jTFWaferColor.setVisible(jCXWafer.isSelected());
        jCXWaferPerf.setVisible(jCXWafer.isSelected());
        jCBShrink.setVisible(jCXShrink.isSelected());
    }

    @Override
    public void loadData() {
        this.setTitle("Bindery for Job: " + job.toString());
        // 0 means Bound and any other value means Flat; saveData writes back only 0 or 1.
        if (job.job_Record.getbyteValue("FOLDTYP") == 0) {
            jRBBound.setSelected(true);
        } else {
            jRBFlat.setSelected(true);
        }
        jCBBindType.setSelectedItem(job.job_Record.getStringValue("BINDTYP"));
        // Flag fields count as checked only when they equal 1.
        jCXOblong.setSelected(job.job_Record.getbyteValue("UPOBLNG") == 1);
        jCXCoverFold.setSelected(job.job_Record.getbyteValue("CVRFOLD") == 1);
        jTFCoverFold.setText(job.job_Record.getStringValue("CVRFLDTXT"));
        jCXInserts.setSelected(job.job_Record.getbyteValue("BINDINS") == 1);
        jTFInserts.setText(job.job_Record.getStringValue("NBINDINS"));
        jCBFold.setSelectedItem(job.job_Record.getStringValue("FOLDTXT"));

        jCXDrill.setSelected(job.job_Record.getbyteValue("DRILL") == 1);
        jCXWafer.setSelected(job.job_Record.getbyteValue("WAFSEAL") == 1);
        jTFWaferColor.setText(job.job_Record.getStringValue("WAFCLR"));
        jCXWaferPerf.setSelected(job.job_Record.getbyteValue("WAFPERF") == 1);
        jCXShrink.setSelected(job.job_Record.getbyteValue("SHRNK") == 1);
        jCBShrink.setSelectedItem(job.job_Record.getStringValue("SHRTXT"));
        jCXSpecial.setSelected(job.job_Record.getbyteValue("SPECIAL") == 1);

        // Caret at 0 so long notes are shown from their start, not scrolled to the end.
        jTANotes.setText(job.job_Record.getStringValue("BINDNOTE"));
        jTANotes.setCaretPosition(0);
        // Needed because setSelected called from code fires no ActionEvent, so the visibility
        // listener does not run while values load.
        adjustVisibility();
        validate();
    }

    @Override
    public void saveData() {
        // Every field is written whatever its visibility, so text in a hidden field, such as
        // cover-fold text with the box unchecked, is kept.
        job.job_Record.setValue("FOLDTYP", jRBBound.isSelected() ? (byte) 0 : (byte) 1);
        job.job_Record.setValue("BINDTYP", getText(jCBBindType));
        job.job_Record.setValue("UPOBLNG", convertBoolToByte(jCXOblong.isSelected()));
        job.job_Record.setValue("CVRFOLD", convertBoolToByte(jCXCoverFold.isSelected()));
        job.job_Record.setValue("CVRFLDTXT", jTFCoverFold.getText());
        job.job_Record.setValue("BINDINS", convertBoolToByte(jCXInserts.isSelected()));
        job.job_Record.setValue("NBINDINS", jTFInserts.getText());
        job.job_Record.setValue("FOLDTXT", getText(jCBFold));

        job.job_Record.setValue("DRILL", convertBoolToByte(jCXDrill.isSelected()));
        job.job_Record.setValue("WAFSEAL", convertBoolToByte(jCXWafer.isSelected()));
        job.job_Record.setValue("WAFCLR", jTFWaferColor.getText());
        job.job_Record.setValue("WAFPERF", convertBoolToByte(jCXWaferPerf.isSelected()));
        job.job_Record.setValue("SHRNK", convertBoolToByte(jCXShrink.isSelected()));
        job.job_Record.setValue("SHRTXT", getText(jCBShrink));
        job.job_Record.setValue("SPECIAL", convertBoolToByte(jCXSpecial.isSelected()));

        job.job_Record.setValue("BINDNOTE", jTANotes.getText());
    }

    /**
     * With an editable combo the selected item is the typed text; a null selection is stored as
     * "".
     */
    private String getText(JComboBox comboBox) {
        Object sel = comboBox.getSelectedItem();
        return sel == null ? "" : sel.toString();
    }
}
