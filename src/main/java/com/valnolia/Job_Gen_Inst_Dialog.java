/*
 * Modal editor for one text field of the job record. loadData puts JOBNOTE into a scrolling text
 * area, and saveData writes the whole text back to the same token.
 */
package com.valnolia;

import java.awt.Dialog;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Editor of the General Instructions of a detailed spec (job token JOBNOTE),
 * opened from the spec component list; modal, shows itself from the constructor.
 */
public class Job_Gen_Inst_Dialog extends P3Dialog {

    Data_User_Settings user = Data_User_Settings.get_Pointer();
    JLabel jLInstrux = new JLabel("General Instructions:", JLabel.LEFT);
    JLabel jLAdvice = new JLabel("Describe the job as a whole: purpose, special handling, contacts, etc.", JLabel.LEFT);
    JScrollPane jSPInstrux = new JScrollPane();
    Util_Clean_Text jTAInstrux = new Util_Clean_Text();
    Job_Record_Data job;
    int row;

    public Job_Gen_Inst_Dialog(Dialog parent, boolean modality, Job_Record_Data job, int row) {
        super(parent);
        this.job = job;
        this.row = row;
        this.helpPageName = "generalinst.html";
        this.dialogName = "General Instructions";
        width = 560;
        height = 400;

        // The text area becomes the scroll pane's view. With no horizontal scroll bar, long lines
        // must be handled by the text area settings below.
        jSPInstrux.getViewport().add(jTAInstrux);
        jSPInstrux.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jSPInstrux.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        Global.initTextAreaSettings(jTAInstrux, true, true, true, 5, Global.MARGINS2, null, Global.D12P);

        Global.p3init(jLInstrux, contentPane, true, Global.D12B, 530, 20, 10, 5);
        Global.p3init(jLAdvice, contentPane, true, Global.D10P, 530, 15, 10, 25);
        Global.p3init(jSPInstrux, contentPane, true, Global.D12P, 530, 285, 10, 45);

        super.showWindow();
    }

    @Override
    public void loadData() {
        this.setTitle("General Instructions for Job: " + job.toString());
        jTAInstrux.setText(job.job_Record.getStringValue("JOBNOTE"));
        // Moves the caret to the start so the pane opens at the top of long notes.
        jTAInstrux.setCaretPosition(0);
    }

    @Override
    public void saveData() {
        // Replaces the whole JOBNOTE value with the current text, including when it is empty.
        job.job_Record.setValue("JOBNOTE", jTAInstrux.getText());
    }
}
