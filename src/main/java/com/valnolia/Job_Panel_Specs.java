/*
 * Shows a job's specification text as read-only HTML in a scroll pane under a title label. The
 * constructor places both components at fixed positions and keeps the panel's job from the dialog
 * it is given. A resize listener then stretches the scroll pane to the panel. loadData fills the
 * pane from JobSpecString for that job.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class Job_Panel_Specs extends JPanel
{
    Job_Record_Data job;
    Job_Record_Master_Dialog jrmd;
    Data_User_Settings user = Data_User_Settings.get_Pointer();

    JLabel jLTitle = new JLabel("Job Specifications");
    JScrollPane jSPSpecs = new JScrollPane();
    JEditorPane jEPSpecs = new JEditorPane();

    public Job_Panel_Specs(Job_Record_Master_Dialog jrmd)
    {
        // A null layout means p3init's sizes and positions are final until resizeComponents
        // changes them by hand.
        super(null);

        this.job = jrmd.job;
        this.jrmd = jrmd;

        Global.p3init(jLTitle,this,true,null,380,25,5,5);
        Global.p3init(jSPSpecs,this,true,null,380,470,5,35);
        jSPSpecs.getViewport().add(jEPSpecs);
        jSPSpecs.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jSPSpecs.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        jEPSpecs.setVisible(true);
        jEPSpecs.setFont(user.getFontRegular());
        jEPSpecs.setContentType("text/html");
        jEPSpecs.setOpaque(true);
        jEPSpecs.setEditable(false);
        jEPSpecs.setBackground(Color.white);
        jEPSpecs.setFont(Global.D10P);

        addComponentListener(new ComponentListener()
        {
            public void componentHidden(ComponentEvent i_e) { }
            public void componentShown(ComponentEvent i_e) { }
            public void componentMoved(ComponentEvent i_e) { }
            // Only resizing matters here, so that the scroll pane follows the panel's size.
            public void componentResized(ComponentEvent i_e) { resizeComponents(); }
        });
    }

    public void resizeComponents()
    {
        Dimension d=this.getSize();

        // A 10-pixel margin, capped at 800; for example, a panel 1000 wide gives 990, which is cut
        // to 800.
        int tpcW = this.getSize().width-10;
        if (tpcW>800) tpcW=800;
        // Height less 40 leaves room for the title, since the pane starts at y 35.
        jSPSpecs.setSize(tpcW,d.height-40);
    }

    public void loadData()
    {
        System.out.println("Job_Panel_Specs.loadData()");
        // With no job the pane keeps whatever it showed before.
        if (job==null) return;

        jEPSpecs.setEditable(false);
        // Any exception while building or setting the text is swallowed, leaving the earlier text
        // in place.
        try {
          jEPSpecs.setText(JobSpecString.get_Spec_Table_Text(job));
        } catch (Exception e) { };
        // Returns the view to the top of the new text.
        jEPSpecs.setCaretPosition(0);
    }

    public void saveData()
    {

    }
}
