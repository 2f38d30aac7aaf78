/*
 * Shows a small price display dialog for one proposal item and writes the chosen mode into its
 * DISPCPU value. The tens digit selects the mode, with 1 for per thousand and 2 for per unit, and
 * the units digit gives the decimal places; 0 means total price only. adjustUnitCostDisplay builds
 * the dialog, stores it in the static pcps and shows it modally. OK and Cancel both act through
 * pcps.
 */
package com.valnolia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class Project_CostPer_Selector extends JDialog
{

    JLabel jLInstrux = new JLabel("Proposal Price display options.");
    JRadioButton jRBNone = new JRadioButton("Display Total Price Only.");
    JRadioButton jRBCPM = new JRadioButton("Display Price per Thousand.");
    JRadioButton jRBCPU = new JRadioButton("Display Price per Unit.");
    ButtonGroup jBGRadios = new ButtonGroup();
    
    /**
     * Index 0 maps to 2 decimal places and index 1 to 4 in the OK handler.
     */
    Object[] numsList = {"Display 2 Decimal Places","Display up to 4 Decimal Places"};
    JComboBox jCBPlaces = new JComboBox(numsList);
    JCheckBox jCBRemember = new JCheckBox("Use this setting on all new Proposals");
    JButton jBOK = new JButton("OK");
    JButton jBCancel = new JButton("Cancel");
    
    /**
     * Holds the most recently opened dialog; both button handlers act on this instance.
     */
    static Project_CostPer_Selector pcps;
    
    
    Data_Project.PIItem_Record item;


    private Project_CostPer_Selector(JDialog owner, Data_Project.PIItem_Record initem)
    {
        super(owner,false);
        
        this.item = initem;

        
        // With a null layout, each component is placed by the size and position passed to p3init.
        setLayout(null);
        setSize(300,250);
        setLocationRelativeTo(owner);
        setTitle("Price Display Options");
        setResizable(false);
        
        Global.p3init(jLInstrux,getContentPane(),   true, Global.D12B, 280,20, 5,10);
        Global.p3init(jRBNone,getContentPane(),     true, Global.D11B, 280,20, 5,40);
        Global.p3init(jRBCPM,getContentPane(),      true, Global.D11B, 280,20, 5,60);
        Global.p3init(jRBCPU,getContentPane(),      true, Global.D11B, 280,20, 5,80);
        Global.p3init(jCBPlaces,getContentPane(),   true, Global.D11B, 200,20, 5,110);
        Global.p3init(jCBRemember,getContentPane(), true, Global.D11B, 280,20, 5,150);
        Global.p3init(jBOK,getContentPane(),        true, Global.D12B, 100,25, 40,180);
        Global.p3init(jBCancel,getContentPane(),    true, Global.D12B, 100,25, 150,180);

        jBGRadios.add(jRBNone);
        jBGRadios.add(jRBCPM);
        jBGRadios.add(jRBCPU);
        
        // Maps a stored code to the controls: 1 and 12 mean per thousand with 2 places, 14 per
        // thousand with 4, 2 and 24 per unit with 4, 22 per unit with 2; anything else leaves
        // total only with 2 places.
        int oldVal = item.getintValue("DISPCPU");
        
        jCBRemember.setSelected(false);
        jCBPlaces.setSelectedIndex(0);
        jRBNone.setSelected(true);
        if (oldVal == 1) jRBCPM.setSelected(true);
        else if (oldVal == 12) jRBCPM.setSelected(true);
        else if (oldVal == 14) { jRBCPM.setSelected(true); jCBPlaces.setSelectedIndex(1); }
        else if (oldVal == 2) { jRBCPU.setSelected(true); jCBPlaces.setSelectedIndex(1); }
        else if (oldVal == 22) jRBCPU.setSelected(true);
        else if (oldVal == 24) { jRBCPU.setSelected(true); jCBPlaces.setSelectedIndex(1); }
        
        // Cancel closes the dialog without touching DISPCPU.
        jBCancel.addActionListener(new ActionListener(){@Override public void actionPerformed(ActionEvent e) {pcps.setVisible(false); pcps.setModal(false); pcps.dispose();}});
        jBOK.addActionListener(new ActionListener()
        {
            @Override public void actionPerformed(ActionEvent e)
            {
                pcps.setVisible(false);
                pcps.setModal(false);
                // Example: per unit with index 1 gives 20+4 = 24; total only always writes 0,
                // whatever the places choice.
                int places = 4;
                if (jCBPlaces.getSelectedIndex() == 0) places = 2;
                int newVal = 0;
                if (jRBCPM.isSelected()) newVal=10+places;
                if (jRBCPU.isSelected()) newVal=20+places;
                // set unit
                item.setIntValue("DISPCPU", newVal);
                // set default
                if (jCBRemember.isSelected()) Data_User_Settings.get_Pointer().setGeneralSetting("ProposalCPUChoice", ""+newVal);
                pcps.dispose();
            }
        });
        
    }

    /**
     * setVisible(true) on a modal dialog blocks until the dialog is hidden, so when this returns
     * the item already holds any value chosen with OK.
     */
    static public void adjustUnitCostDisplay(JDialog d, Data_Project.PIItem_Record rec)
    {
        pcps = new Project_CostPer_Selector(d,rec);
        pcps.setModal(true);
        pcps.setVisible(true);
    }


}
