/*
 * Shows a modal dialog that lists business-rule exceptions by code and asks the user to override
 * them with a written reason or to cancel. The static showExplainException clears the shared
 * result flag and builds the dialog. Because the constructor makes the dialog modal and visible,
 * the call blocks until a button closes it, and then returns the flag. Overriding with a job logs
 * the first exception and the reason in the job history. When the user setting is on, it also
 * stores the first exception code on the job record.
 */
package com.valnolia;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExplainExceptionDialog extends JDialog {

    JLabel jLException = new JLabel("Business Rules Exception");
    JTextArea jTAException = new JTextArea("");
    JLabel jLExplanation = new JLabel("Reason for Exception?");
    JTextArea jTAExplanation = new JTextArea();
    JScrollPane jSPExplanation = new JScrollPane();
    JButton jBOverride = new JButton("Override");
    JButton jBCancel = new JButton("Cancel");

    /**
     * result is static so the value a button handler sets outlives the disposed dialog and can be
     * read by showExplainException.
     */
    static boolean result = false;
    static String overrideInstruction = "Please enter your reason for overriding the business rules below and press override or cancel to fix the exceptions";
    Job_Record_Data job = null;


    /**
     * Expected to hold Integer codes that index Data_Network.BREXCEPTIONS.
     */
    ArrayList ExceptionList;

    private ExplainExceptionDialog(Window Parent, ArrayList exceptionList, Job_Record_Data job){
        super(Parent);

        try{
            // The fields are assigned before initComponents, which reads ExceptionList. setModal
            // comes before setVisible so that setVisible blocks.
            this.job=job;
            ExceptionList=exceptionList;
            super.getContentPane().setLayout(null);
            initComponents();

            super.setTitle("Business Rules Exception");
            super.setResizable(false);

            super.setLocationRelativeTo(Parent);
            super.setModal(true);
            super.setVisible(true);

        }catch(Exception e){
            // If setup throws, setVisible is never reached, so no dialog appears and
            // showExplainException returns false.
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(ExplainExceptionDialog.this, e, "Exception Opening Supplier Details Dialog");
        }
    }


    public static boolean showExplainException (Dialog Parent, ArrayList ExceptionList, Job_Record_Data job){
        // Reset first so that an earlier override cannot leak into this call's answer.
        result = false;
        new ExplainExceptionDialog(Parent, ExceptionList, job);
        return result;
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */

    private void initComponents() throws Exception{
            this.setSize(360+120,240+60);

            Global.p3init(jLException, getContentPane(), true, Global.D12B , 200, 20, 5, 5);
            Global.p3init(jTAException, getContentPane(), true, Global.D11P , 460, 50, 5, 25);

            Global.p3init(jLExplanation, getContentPane(), true, Global.D11B , 200, 20, 5, 75);
            Global.p3init(jSPExplanation, getContentPane(), true, Global.D11P , 460, 125, 5, 100);
            Global.p3init(jTAExplanation, jSPExplanation.getViewport(), true, Global.D11P , 460, 125, 0, 0);
            Global.p3init(jBOverride, getContentPane(), true, null , 100, 25, 115, 230);
            Global.p3init(jBCancel, getContentPane(), true, null , 100, 25, 220, 230);

            jTAException.setEditable(false);
            jTAExplanation.setEditable(true);
            jTAExplanation.setMargin(new Insets(2,2,2,2));
            jTAExplanation.setWrapStyleWord(true);
            jTAExplanation.setLineWrap(true);
            jTAException.setBackground(Global.colorGeneralPanelBG);
            jTAException.setBorder(Global.border);
            jTAException.setMargin(new Insets(2,2,2,2));

            jSPExplanation.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            jSPExplanation.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            
    	// Each element is cast to Integer and its text is placed on its own line. A null list
    	// leaves the area empty.
    	if (ExceptionList != null) {
            String contents = "";
            Iterator exIt = ExceptionList.iterator();
            while (exIt.hasNext()) {
                contents += Data_Network.BREXCEPTIONS[(Integer)exIt.next()];
                contents += "\n";
            }
            jTAException.setText(contents);
        }

        jBOverride.addActionListener(
                new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                                jBOverrideMouseclicked();
                        }
                } );

        jBCancel.addActionListener(
                new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                                // Cancel always reports false, whatever reason text was entered.
                                result = false;
                                ExplainExceptionDialog.this.setVisible(false);
                                ExplainExceptionDialog.this.dispose();
                        }
                } );

    }

    public void jBOverrideMouseclicked(){
        try{
            if (job != null) {
                String reason = jTAExplanation.getText();
                // isEmpty does not trim, so a reason made only of spaces is accepted.
                if (reason.isEmpty()) {
                    JOptionPane.showMessageDialog(this,
                    "You need to enter a reason for violating Business Rules.",
                    "No Reason entered",
                    JOptionPane.ERROR_MESSAGE );
                    return;
                }
            if (Data_User_Settings.get_Pointer().isOnCSBRReporting()) {
                // Only the first exception code is stored, and only the first one's text goes into
                // the history entry.
                job.job_Record.setValue("EXTPO2", ExceptionList.get(0));
            }
            String logString = "Business Rules Override:\n";
            logString += Data_Network.BREXCEPTIONS[(Integer)ExceptionList.get(0)]+"\n";
            logString += "Reason: "+jTAExplanation.getText();
            job.logHistoryEntry(logString);
            }

        }catch(Exception e){
            // A failure while recording is shown, but the dialog still closes with result true. A
            // null job skips recording and also returns true.
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(ExplainExceptionDialog.this, e, "Exception Recording Business Rules Exception");
        }
        result=true;
        this.setVisible(false);
        this.dispose();

    }
}
