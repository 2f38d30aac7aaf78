/*
 * Lets the user pick one accounting item code from a list and returns it as a string. showDialog
 * builds a fresh dialog on each call, makes it modal and blocks until it is hidden. The
 * constructor fills the list from Accounting_Integration, adds a blank entry and preselects the
 * current default item. A double click or the Select button runs okAction, which sets the shared
 * oktochange flag and hides the dialog. showDialog then reads that flag and the list's selection.
 * All widgets and flags are static, so they are shared by every call.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class Util_Acct_Item_Selector_Dialog extends JDialog
{
    static TreeMap valsList = new TreeMap();

    static Data_User_Settings user = Data_User_Settings.get_Pointer();
    /**
     * Reset to false by showDialog before each showing, and set true only by okAction.
     */
    static boolean oktochange = false;

    static JLabel jLInstrux = new JLabel("Please select a code from the list below.");
    static JScrollPane jSPList = new JScrollPane();
    static JButton jBOK = new JButton("Select");
    static DefaultListModel dlm = new DefaultListModel();
    
    /**
     * Rebuilt on each construction around the shared static model.
     */
    static JList jLAcctItems;

    private static Util_Acct_Item_Selector_Dialog me = null;

    /**
     * Created non-modal; showDialog switches it to modal before showing it.
     */
    private Util_Acct_Item_Selector_Dialog(Dialog parent)
    {
        // Call super constructor                                                                                                [JDialog]
        // -----------------------------------------
        super(parent,false);

        jLAcctItems = new JList(dlm);

        // Obtain content panel's container
        // --------------------------------
        Container cp = super.getContentPane();
        cp.setLayout(null);

        // Add the components
        //----------------------------------------------------------------------------------------------------------------------------------------------------
        String currentsel = Accounting_Integration.getDefaultItem();
        ArrayList alItems = Accounting_Integration.getItemsAL(this,false);

        // The model is static, so without clearing it each call would append the items again.
        dlm.clear();
        for (int i=0;i<alItems.size();i++) dlm.addElement(alItems.get(i));
        // The blank entry lets the user choose no code, which comes back as "" rather than null.
        dlm.addElement("");
        // If the default is not in the list, nothing is selected.
        jLAcctItems.setSelectedValue(currentsel,true);

        jSPList.getViewport().add(jLAcctItems);
        jSPList.setFont(Global.D12P);

        Global.p3init(jLInstrux,cp,true,Global.D12B,400,25,10,10);
        Global.p3init(jSPList,cp,true,Global.D12P,410,310,10,40);
        Global.p3init(jBOK,cp,true,Global.D12B,120,20,300,355);

        jLAcctItems.addMouseListener(new MouseAdapter()
        {
            // A double click acts the same as pressing Select.
            public void mouseClicked(MouseEvent e) { if (e.getClickCount()>1) okAction(); }
        });
        jBOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) { okAction(); }
        });

        // Establish size, disable resizing, name Dialog, and position Dialog
        // ------------------------------------------------------------------
        super.setSize(445,420);
        super.setResizable(false);
        super.setTitle("Accounting Item Selector");

        super.setLocationRelativeTo(parent);
    }

    // Launch a modal instance of this Dialog
    //-----------------------------------------------------------------------------------------------------------------------------------------------------
    public static String showDialog(Component parent)
    {
        return showDialog(parent,null);
    }

    public static String showDialog(Component parent,Object currentVal)
    {
        // A new instance each call; the previous one is replaced in me.
        me = new Util_Acct_Item_Selector_Dialog(Global.getParentDialog(parent));

        oktochange = false;
        me.setModal(true);
        // Blocks here until okAction or the window's close hides the dialog.
        me.setVisible(true);
        // Listen on screen, something will happen to 'oktochange'

        if (!oktochange) return null;
        else
        {
          Object sel = jLAcctItems.getSelectedValue();
          // Select with nothing highlighted also gives null.
          if (sel==null) return null;
          else return sel.toString();
        }
    }

    private void okAction()
    {
        // showDialog reads this flag after setVisible returns.
        oktochange = true;
        // Hide Dialog [JDialog]
        // ---------------------
        me.setVisible(false);
        me.setModal(false);
    }

}
