package com.valnolia;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.ToolTipManager;

/**********************************************************************************
 * The Attachment_Access_List_Editor class creates and handles a dialog allowing the user to
 * edit the Access Privilege level, and if sharing privilege select the people to allow access
 * 
 **********************************************************************************/
@SuppressWarnings("serial")
public class Attachment_Access_List_Editor extends JDialog
{
   Email_List_Editor jSPMembers = new Email_List_Editor("Exclusive Access List",
           P3Util.getAllEmailAddresses(true, true, true));           // scrolling listing of group members
   JButton jBSave = new JButton("Save");                      // save the changes
   JButton jBCancel = new JButton("Cancel");                  // cancel out
   /**
    * Indexes 0-2 match PRIVACY_LABELS and ACCESS_TIPS. Level 2 is the only level that uses the
    * member list.
    */
   JRadioButton[] jRBAccessBtns = new JRadioButton[3];        // select the privilege level
   ButtonGroup bGAccess = new ButtonGroup();                  // match these controls to bind them together
   boolean saveChanges = false;                               // true if they selected to save changes
   /**
    * A value outside 0-2 leaves no radio button selected.
    */
   int accessLevel = 0;                                       // privilege selected
   int ttdDefault = 10000;                                    // save current tool tip delay

   public Attachment_Access_List_Editor(Component c, int accessLevelIn, ArrayList<String> members)
   {
      // Modeless, so showing the dialog does not block its caller.
      super(Global.getParentWindow(c), Dialog.ModalityType.MODELESS);
      super.setLayout(null);
      accessLevel = accessLevelIn;                            // copy in incoming information
      jSPMembers.setList(members);
      super.getContentPane().setBackground(Global.colorSearch);  // add in controls to panel
      for (int i=0; i<3; i++)                                 // all three radio buttons
      {
         jRBAccessBtns[i] = new JRadioButton(Attachment_Record.PRIVACY_LABELS[i]);
         jRBAccessBtns[i].setBackground(Global.colorSearch);
         jRBAccessBtns[i].setForeground(Global.colorSearchText);
         jRBAccessBtns[i].setToolTipText(Attachment_Record.ACCESS_TIPS[i]);
         jRBAccessBtns[i].setSelected(accessLevel == i);
         bGAccess.add(jRBAccessBtns[i]);
         // The anonymous listener needs a final copy of the index, because i keeps changing.
         final int mynum = i;
         jRBAccessBtns[i].addActionListener(new ActionListener()
                                   { public void actionPerformed(ActionEvent e) 
                                           { accessLevel = mynum; adjustAccessLevel(); }});
         // Rows sit at y = 5, 25 and 45.
         Global.p3init(jRBAccessBtns[i], super.getContentPane(), true, Global.D12B, 120, 15, 5,  5+i*20);
      }
      // The dismiss delay is shared by the whole application. It is raised to 10 s while this
      // dialog is open and restored in windowClosing, which fires when the user closes the window
      // from its frame.
      ttdDefault = ToolTipManager.sharedInstance().getDismissDelay();
      ToolTipManager.sharedInstance().setDismissDelay(10000);
      super.addWindowListener(new WindowAdapter(){             // need window event to pass thru
         public void windowClosing(WindowEvent e) { ToolTipManager.sharedInstance().setDismissDelay(ttdDefault); } });
      Global.p3init(jBCancel,   super.getContentPane(), true, Global.D12B, 80,20, 130, 5);
      Global.p3init(jBSave,     super.getContentPane(), true, Global.D12B, 80,20, 210, 5);
      Global.p3init(jSPMembers, super.getContentPane(), true, Global.D12B, 285, 190, 5, 70);
      jBCancel.addActionListener(new ActionListener()                      
         { public void actionPerformed(ActionEvent e)
                 { setVisible(false); } });  // user chooses to not save info
      jBSave.addActionListener(new ActionListener()                      
         { public void actionPerformed(ActionEvent e)
                  { saveChanges = true; setVisible(false); } });  // user chooses to save info
      // Sets the first size, because setSelected above does not fire the action listeners.
      adjustAccessLevel();
      super.setTitle("Access Selector");
      super.setResizable(false);        
      super.setLocationRelativeTo(c);
   }
   
   private void adjustAccessLevel()
   {
      // At 305 high, the member list (y 70, height 190) is visible; at 110 it is cut off, so it
      // shows only for level 2.
      if (accessLevel == 2)
         super.setSize(310,305); 
      else
         super.setSize(310,110);
   }
   
   public ParseXML getAccessList()
   {
      ParseXML listNode = new ParseXML(Attachment_Record.TAGS[20]);
      // Members are written only for level 2; other levels return an empty node, even if a list
      // was passed in.
      if (accessLevel == 2)         // if private to a group
         for (Object next : jSPMembers.getList())
            listNode.addSubNode(new ParseXML("member", next.toString()));
      return listNode;
   }
}
