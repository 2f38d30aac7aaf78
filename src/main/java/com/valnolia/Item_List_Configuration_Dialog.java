/*
 * Lets the user edit how items are labelled: the item name, four column labels, and which of five
 * parts (four group columns plus the description) make up an item's visible code. The constructor
 * lays out a fixed-position panel, loads the stored settings from the Data_TableItems instance
 * into the editors and shows the dialog modally. Each checkbox toggle writes straight into the
 * static Data_TableItems.visParts array and refreshes a sample code and a connector drawing built
 * from a fixed sample row. Save writes the flags and labels into the enterprise data, reloads them
 * and refreshes the main panel's label, while Cancel only hides the dialog.
 */
package com.valnolia;

import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class Item_List_Configuration_Dialog extends JDialog {

    JMenuBar jmb = new JMenuBar();
    JPanel configPanel = new JPanel();

    JButton    jbSave = new JButton("Save & Close");
    JButton  jbCancel = new JButton("Cancel");

    JLabel  cmnInstrux = new JLabel();

    JLabel   fnInstrux = new JLabel();
    JLabel     fnLabel = new JLabel("Item Label Editor");
    JTextField fnEditor = new JTextField();

    JLabel   ftLabel = new JLabel("Visible Code:    (check columns to be part of visible code)");
    JCheckBox ftincGroup0 = new JCheckBox("Column 1", true);
    JCheckBox ftincGroup1 = new JCheckBox("Column 2", true);
    JCheckBox ftincGroup2 = new JCheckBox("Column 3", true);
    JCheckBox ftincGroup3 = new JCheckBox("Column 4", true);
    JCheckBox   ftincDes  = new JCheckBox("Description", true);

    JLabel      cnmLabel = new JLabel("Column Labels:   (Modify labels as desired)");
    JTextField cnmEditor0 = new JTextField();
    JTextField cnmEditor1 = new JTextField();
    JTextField cnmEditor2 = new JTextField();
    JTextField cnmEditor3 = new JTextField();

    JTextField jtfVisible = new JTextField();
    JLabel     jlVisible = new JLabel("Visible Code Example: ", JLabel.RIGHT);
    /**
     * Overrides paint so that the connector lines from paintpanel are drawn on top of the panel's
     * normal painting.
     */
    JPanel jpVisible = new JPanel(){
        public void paint(Graphics g){
            super.paint(g);
            paintpanel(g);
        }
    };

    Data_User_Settings user = Data_User_Settings.get_Pointer();
    Data_Network entSet = user.networkdata;
    Data_TableItems dti = Data_TableItems.get_Pointer();
    /**
     * Fixed sample row that is passed only to getVisCode, so the preview shows how the current
     * flags assemble a code; it is never saved.
     */
    Data_Row_Item visDispTemp = new Data_Row_Item(dti, "99999999\t\tY\t123\t456\t567\t890\tAn Example");

    /**
     * The dialog is created non-modal and made modal later, and the panel must be built before
     * openConfigurationDialog runs, because the modal setVisible there blocks this constructor
     * until the dialog is hidden.
     */
    public Item_List_Configuration_Dialog(Dialog parent){
        super(parent, false);
        buildConfigPanel();
        openConfigurationDialog();
    }

    private void openConfigurationDialog(){
        // Reloads the stored settings first so the editors show saved values rather than whatever
        // the table instance last held.
        dti.loadEnterpriseSettings();
        fnEditor.setText(dti.getGeneralItemName());
        // Column label positions 3 through 6 of the table feed editors 0 through 3 in order.
        cnmEditor0.setText(dti.getColLabelString(3));
        cnmEditor1.setText(dti.getColLabelString(4));
        cnmEditor2.setText(dti.getColLabelString(5));
        cnmEditor3.setText(dti.getColLabelString(6));
        // Indices 0 to 3 of visParts are the group columns and index 4 is the description; the
        // same order is used by the listeners and saveAndClose.
        ftincGroup0.setSelected(Data_TableItems.visParts[0]);
        ftincGroup1.setSelected(Data_TableItems.visParts[1]);
        ftincGroup2.setSelected(Data_TableItems.visParts[2]);
        ftincGroup3.setSelected(Data_TableItems.visParts[3]);
        ftincDes.setSelected(Data_TableItems.visParts[4]);
        setModal(true);
        // On a modal dialog this call blocks until cancelAction or saveAndClose hides it.
        setVisible(true);
    }//openConfigurationDialog

    private void buildConfigPanel(){
        getContentPane().add(configPanel);
        this.setLocation(100, 100);
        this.setSize(580, 480);
        this.setResizable(false);
        this.setTitle("Item List Configuration Panel");
        configPanel.setSize(560, 440);
        configPanel.setLocation(0, 0);
        // With no layout manager, each control is placed and sized by the explicit numbers passed
        // to p3init.
        configPanel.setLayout(null);
        setJMenuBar(jmb);
        jmb.setBackground(Global.colorMenuBar);
        // The glue pushes the Cancel and Save buttons added next to the right end of the menu bar.
        jmb.add(Box.createHorizontalGlue());
        Global.p3init(jbCancel, jmb, true, null);
        Global.p3init(jbSave, jmb, true, null);
        Global.p3init(fnLabel, configPanel, true, Global.D12B, 120, 20, 10, 5);
        Global.p3init(fnEditor, configPanel, true, Global.D11B, 120, 20, 5, 25);
        Global.p3init(fnInstrux, configPanel, true, Global.D10P, 410, 75, 140, 5);
        // Column names
        Global.p3init(cnmLabel, configPanel, true, Global.D12B, 400, 20, 5, 85);
        Global.p3init(cnmEditor0, configPanel, true, Global.D11B, 100, 20, 5, 105);
        Global.p3init(cnmEditor1, configPanel, true, Global.D11B, 100, 20, 110, 105);
        Global.p3init(cnmEditor2, configPanel, true, Global.D11B, 100, 20, 215, 105);
        Global.p3init(cnmEditor3, configPanel, true, Global.D11B, 100, 20, 320, 105);
        // Field Parts
        Global.p3init(ftLabel, configPanel, true, Global.D12B, 400, 20, 5, 155);
        Global.p3init(ftincGroup0, configPanel, true, Global.D10P, 100, 20, 5, 180);
        Global.p3init(ftincGroup1, configPanel, true, Global.D10P, 100, 20, 105, 180);
        Global.p3init(ftincGroup2, configPanel, true, Global.D10P, 100, 20, 205, 180);
        Global.p3init(ftincGroup3, configPanel, true, Global.D10P, 100, 20, 305, 180);
        Global.p3init(ftincDes, configPanel, true, Global.D10P, 100, 20, 405, 180);
        Global.p3init(jpVisible, configPanel, true, Global.D10P, 500, 50, 10, 200);
        // Field Disp
        Global.p3init(jtfVisible, configPanel, true, Global.D10P, 300, 20, 155, 250);
        Global.p3init(jlVisible, configPanel, true, Global.D11B, 150, 20, 5, 250);
        // Master instructions
        Global.p3init(cmnInstrux, configPanel, true, Global.D10P, 545, 150, 5, 280);
        // The preview field is read-only, and its first text comes from the flags in visParts at
        // build time.
        jtfVisible.setEditable(false);
        jtfVisible.setText(Data_TableItems.getVisCode(visDispTemp));

        // Each listener writes its flag into the shared static array at once, so the preview text
        // and the connector drawing change before Save, and anything else reading visParts sees
        // the change as well.
        ftincGroup0.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){Data_TableItems.visParts[0] = ftincGroup0.isSelected(); jtfVisible.setText(Data_TableItems.getVisCode(visDispTemp)); jpVisible.paint(jpVisible.getGraphics());}});
        ftincGroup1.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){Data_TableItems.visParts[1] = ftincGroup1.isSelected(); jtfVisible.setText(Data_TableItems.getVisCode(visDispTemp)); jpVisible.paint(jpVisible.getGraphics());}});
        ftincGroup2.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){Data_TableItems.visParts[2] = ftincGroup2.isSelected(); jtfVisible.setText(Data_TableItems.getVisCode(visDispTemp)); jpVisible.paint(jpVisible.getGraphics());}});
        ftincGroup3.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){Data_TableItems.visParts[3] = ftincGroup3.isSelected(); jtfVisible.setText(Data_TableItems.getVisCode(visDispTemp)); jpVisible.paint(jpVisible.getGraphics());}});
        ftincDes.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){Data_TableItems.visParts[4] = ftincDes.isSelected(); jtfVisible.setText(Data_TableItems.getVisCode(visDispTemp)); jpVisible.paint(jpVisible.getGraphics());}});
        jbSave.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){saveAndClose();}});
        jbCancel.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){cancelAction();}});
        fnInstrux.setVerticalAlignment(JLabel.TOP);
        cmnInstrux.setVerticalAlignment(JLabel.TOP);
        fnInstrux.setText("<HTML><BODY Style='font-family: Arial, Helvetica, sans-serif; font-size: 8px; color: #000000;' >The <B>\"Item Label\"</B> is the name that is used to refer to the items (or whatever you want to call them) listed on the item manager dialog. It is also used on the job master dialog, this dialog and various reports. If you modify the label use the singular form of the name. Where the plural form is appropriate an \"s\" will be added.</BODY></HTML>");
        cmnInstrux.setText("<HTML><BODY Style='font-family: Arial, Helvetica, sans-serif; font-size: 8px; color: #000000;' >The <B>\"Visible Code\"</B> field of the items table can be customized to include (or not) the 4 item group codes and item description.The Visible Name is used on the, item list manager, job master, job list and reports to show the item as a single string of text. The non-visible columns can still be used for reporting roll ups etc. Check the components you want included in the Visible Name.<br /><br /> The <B>\"Column Labels\"</B> on the item manager are customizable to the particular terms used in your organization. Simply edit the labels to fit your needs.<br /></BODY></HTML>");
    }

    /**
     * For each selected part, draws an elbow line from that part's x position down to y 25, across
     * to x 240 and down to y 50, so all selected parts converge on one point. For example, with
     * only column 2 selected the line runs (105,0), (105,25), (240,25), (240,50). The starting x
     * values are the same numbers used to place the checkboxes.
     */
    public void paintpanel(Graphics g){
        int xps = 240;
        int x0s[] = {  5,   5, xps, xps };  
        int y0s[] = {  0,  25,  25,  50};
        if(Data_TableItems.visParts[0])
            g.drawPolyline(x0s,y0s,4);
        int x1s[] = {105, 105, xps, xps };  
        if(Data_TableItems.visParts[1])
            g.drawPolyline(x1s,y0s,4);
        int x2s[] = {205, 205, xps, xps };  
        if(Data_TableItems.visParts[2])
            g.drawPolyline(x2s,y0s,4);
        int x3s[] = {305, 305, xps, xps };  
        if(Data_TableItems.visParts[3])
            g.drawPolyline(x3s,y0s,4);
        int x4s[] = {405, 405, xps, xps };  
        if(Data_TableItems.visParts[4])
            g.drawPolyline(x4s,y0s,4);
        // The arrowhead triangle spans x 235 to 245 and y 40 to 50 at the convergence point, and
        // it is drawn only when at least one part is selected.
        int txs[] = {xps-5, xps+5, xps };  
        int tys[] = {  40,   40,  50};  
        if(Data_TableItems.visParts[0] || 
            Data_TableItems.visParts[1] ||
            Data_TableItems.visParts[2] ||
            Data_TableItems.visParts[3] ||
            Data_TableItems.visParts[4])
            g.fillPolygon(txs,tys,3);
    }
    
    /**
     * Only hides the dialog and writes nothing to the enterprise data.
     */
    public void cancelAction(){
        setModal(false);
        setVisible(false);
    }
    
    /**
     * Copies the checkboxes back into visParts, then encodes the five flags in index order as a
     * Y/N string. For example, column 1, column 3 and the description checked gives "YNYNY".
     */
    public void saveAndClose(){
        Data_TableItems.visParts[0] = ftincGroup0.isSelected();
        Data_TableItems.visParts[1] = ftincGroup1.isSelected();
        Data_TableItems.visParts[2] = ftincGroup2.isSelected();
        Data_TableItems.visParts[3] = ftincGroup3.isSelected();
        Data_TableItems.visParts[4] = ftincDes.isSelected();
        String val = "";
        for(int i = 0; i < 5; i++){
            if(Data_TableItems.visParts[i])
                 val += "Y";
            else val += "N";
        }
        // The flags string, the four column labels and the item name are stored under separate
        // enterprise keys.
        entSet.enterpriseData.setValue("ItemsVisibleNameFlags", val);
        entSet.enterpriseData.setValue("ItemsLabelPart0", cnmEditor0.getText());
        entSet.enterpriseData.setValue("ItemsLabelPart1", cnmEditor1.getText());
        entSet.enterpriseData.setValue("ItemsLabelPart2", cnmEditor2.getText());
        entSet.enterpriseData.setValue("ItemsLabelPart3", cnmEditor3.getText());
        String nn = fnEditor.getText();
        entSet.enterpriseData.setValue("ItemsListName", nn);
        // Reloads the settings so the table instance picks up the values just written, before the
        // main panel refreshes its items label.
        dti.loadEnterpriseSettings();
        Global.mainApplicationPanel.setItemsListLabel();
        setModal(false);
        setVisible(false);
    }
}
