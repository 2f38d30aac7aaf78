/*
 * Opens a modal editor for the text value of one ParseXML node. The constructor builds the menus,
 * the buttons and a word-wrapping text area, copies the node's dataValue into the area and then
 * shows the dialog, so construction does not return until the window closes. The Save & Close menu
 * item, the Save & Close button and the window's close box all lead to saveAndClose, which writes
 * the text back to the node before disposing. The template actions open a Template_Manager_Dialog.
 * Saving and managing templates first need the user's template-update right and a network lock,
 * which is released after that dialog is disposed.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Job_Spec_Flexi_Dialog extends JDialog {
	   //--- Window stuff
	   JMenuBar  jmb = new JMenuBar();
	   JMenu     jmWindow = new JMenu("Window"); 
	   JMenu     jmTemplates = new JMenu("Flexi-Specs"); 
	   JMenu     jmHelp = new JMenu("Help");
	   JMenuItem jmiClose = new JMenuItem("Save & Close");
	   JMenuItem jmiSaveAs = new JMenuItem("Save As Template"); 
	   JMenuItem jmiLoad = new JMenuItem("Insert Template"); 
	   JMenuItem jmiManage = new JMenuItem("Manage Templates");  
	   JButton   jBClose  = new JButton("Save & Close"); 

	   //--- For the components of this Dialog box
	   JScrollPane       jSPEditor    = new JScrollPane();
	   /**
	    * The panel has a null layout, like the content pane, so each child is placed only by the
	    * numbers passed to p3init.
	    */
	   JPanel            jPEditor     = new JPanel(null,true);    
	   JTextArea         jTAEditor    = new JTextArea();  
	   JButton           jBGetTemplate  = new JButton("Get Template");    
	   JButton           jBSaveAs       = new JButton("Save As Template");  
	   JButton           jBManage       = new JButton("Manage Templates");
	   
	   //--- The node whose text is edited
       ParseXML  dataNode  = null;    
      
       public Job_Spec_Flexi_Dialog(Component owner, ParseXML inNode){
    	  // The dialog is created modeless here and made modal only just before it is shown, after
    	  // all setup is done.
    	  super(Global.getParentDialog(owner),"Flexi-Spec Editor",false);
    	  final Container cp  = super.getContentPane();
  		  cp.setLayout(null);
  		  this.dataNode = inNode;

   	   //--- Setup and display everything
    	  super.setJMenuBar(jmb);
    	  jmb.setBackground(Global.colorMenuBar);
  		  jmb.add(jmWindow); 
  		  jmb.add(jmTemplates); 
  		  jmb.add(jmHelp); 
  		  // The glue takes up the spare width of the menu bar, so the close button added after it
  		  // sits at the right end.
  		  jmb.add(Box.createHorizontalGlue());              
 	      Global.p3init(jBClose,jmb,true,null,135,25,655,35);   
   		  jmWindow.add(jmiClose);   
   		  
   		jmTemplates.add(jmiSaveAs); 
  	  	jmTemplates.add(jmiLoad);
  	  	jmTemplates.add(jmiManage);
  	  	jmiManage.addActionListener(new ActionListener(){
          	  public void actionPerformed(ActionEvent ae){jBManageMouseClicked();}			
          	});     

        jmiLoad.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent ae){jBGetTemplateMouseClicked();}			
        });     

        jmiSaveAs.addActionListener(new ActionListener(){
         	public void actionPerformed(ActionEvent ae){jBSaveAsMouseClicked();}			
         });     

        JMenuItem jmiHelp    = new JMenuItem("Help");
        JMenuItem jmiStartUp = new JMenuItem("Start Up Tips");
        JMenuItem jmiEMS     = new JMenuItem("Email P3Support");
        jmHelp.add(jmiHelp);
        jmHelp.add(jmiStartUp);
        jmHelp.add(jmiEMS);
        
        jmiHelp.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent ae){
        		// Any failure to open the help page is ignored, so the menu item then does nothing
        		// visible.
        		try{ BrowserLauncher.openURL(Global.helpURL+"flexieditor.html"); }
					catch(Exception e){ }
        	}			
        });     
        
        jmiStartUp.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent ae){Start_Up_Tips_Dialog.showStartUpTip(jmb,11,true);}			
        });     

        jmiEMS.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent ae){Send_Email_Now_Dialog.sendSupportEmail(jBClose);}			
        });     

        
        //--- Create a new instance of a window adapter to listen for window events
        super.addWindowListener(new WindowAdapter(){
  		//--- this method overides the windowOpened method in the WindowAdapter class to call the method to display the Start Up Tip
          public void windowOpened(WindowEvent we){Start_Up_Tips_Dialog.showStartUpTip(jmb,11);}
  		//---- this method overides the windowClosing method to save and close the dialog.
          public void windowClosing(WindowEvent we){saveAndClose();}
        });

        jBClose.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){saveAndClose();}
        });

        // Word wrapping together with a horizontal scroll policy of never keeps all text within
        // the view's width.
        jTAEditor.setMargin(new Insets(2,2,2,2));  
        jTAEditor.setWrapStyleWord(true);
        jTAEditor.setLineWrap(true);
        
        jSPEditor.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jSPEditor.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        Global.p3init(jSPEditor,jPEditor,true,null,380,405,0,0);
        Global.p3init(jTAEditor,jSPEditor.getViewport(),true,Global.D11P,380,405,0,0);
        Global.p3init(jPEditor,cp,true,null,380,405,5,5);
        Global.p3init(jBGetTemplate,cp,true,Global.D10B,130,25,5,415);
        Global.p3init(jBSaveAs,cp,false,Global.D10B,120,25,135,415);
        Global.p3init(jBManage,cp,false,Global.D10B,130,25,255,415);
	  	jBGetTemplate.setMargin(Global.MARGINS1);
	  	jBSaveAs.setMargin(Global.MARGINS1);
	  	jBManage.setMargin(Global.MARGINS1);
        
        jBGetTemplate.setToolTipText("Pick a spec template from the list of templates ");
        jBSaveAs.setToolTipText("Save current spec as a template for future use");
        jBManage.setToolTipText("Manage your list of spec templates");

	  	// The save-as and manage buttons are made visible here only when the user setting grants
	  	// template-update rights. Their handlers check the same right again.
	  	if(Data_User_Settings.get_Pointer().getUserTmplUpd()){ jBSaveAs.setVisible(true); jBManage.setVisible(true);}

        jBGetTemplate.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent ae){jBGetTemplateMouseClicked();}			
        });     

        jBSaveAs.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent ae){jBSaveAsMouseClicked();}			
           });     

        jBManage.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent ae){jBManageMouseClicked();}			
           });     
     
        // This second closing listener runs as well as the one above. It stores the editor text
        // into the node again.
        super.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent we){saveDataFromDialog();}
        });		
	
        //---- Load the textArea with the data from the node on the tree
        loadDataNode(); 
        
        super.setSize(410,520);	
        super.setLocationRelativeTo(owner);
        Point p = super.getLocation();
        // The dialog is shifted from its centered position by 10 to the right and 20 up. For
        // example, a centered location of (300,200) becomes (310,180).
        super.setLocation(p.x+10,p.y-20);
        super.setModal(true); 
  		super.setVisible(true);           
      } 
	  
	  /**
	   * Saves before hiding and disposing, so the node holds the final text even though the window
	   * is about to go away.
	   */
	  public void saveAndClose(){
		saveDataFromDialog();
		setVisible(false);
		setModal(false);
		dispose();
		}
        
		//*****************************************************************************/
		//--- Loads the data node in the text editor text area
		private void loadDataNode(){
		  jTAEditor.setText(dataNode.dataValue);
		  // Moving the caret to offset 0 scrolls the view to the start of the text rather than the
		  // end.
		  jTAEditor.setCaretPosition(0);
		}

		//====================================================================
		//--- Saves the data in the text editor in the node
		public void saveDataFromDialog(){
		  dataNode.dataValue =  jTAEditor.getText(); 	
		}	
     
	public void jBGetTemplateMouseClicked(){
		    // The caret offset is read before the template dialog opens. The chosen templateText
		    // is inserted at that offset, and an offset of 0 puts it at the very start.
		    int cp              = jTAEditor.getCaretPosition();	
			Template_Manager_Dialog dialog = new Template_Manager_Dialog(this,0,"");
		    jTAEditor.insert(dialog.templateText,cp);	
		    dialog.dispose();			
	}

	public void jBSaveAsMouseClicked(){
//--- make sure the user has update template rights
	   if(!Data_User_Settings.get_Pointer().getUserTmplUpd()){return;}
       // Every template save and manage action uses the same lock name, so only one template
       // administrator can change templates at a time.
       NetLock tmpllock = new NetLock("template.xyz");
       if(!tmpllock.lock()){
           // When the lock is held elsewhere, the message includes the lock's details and the
           // method returns without opening the template dialog.
           JOptionPane.showMessageDialog(this,"Unable to lock the templates.\nThey are in-use by another\ntemplate administrator:\n"+tmpllock.getLockInfo(),"Templates In Use",JOptionPane.INFORMATION_MESSAGE); return;
       }
	   // The whole current editor text is passed to the template dialog. The lock is released only
	   // after that dialog is disposed.
	   Template_Manager_Dialog dialog = new Template_Manager_Dialog(this,2,jTAEditor.getText());
	   dialog.dispose(); 
	   tmpllock.unlock();
	}
	
	public void jBManageMouseClicked(){
		//--- make sure the user has update template rights
	    if(!Data_User_Settings.get_Pointer().getUserTmplUpd()){return;}
	    // Failures while opening the manager are shown in an Exception_Dialog instead of
	    // propagating to the Swing event handler.
	    try{
            NetLock tmpllock = new NetLock("template.xyz");
            if(!tmpllock.lock()){
              JOptionPane.showMessageDialog(this,"Unable to lock the templates.\nThey are in-use by another\ntemplate administrator:\n"+tmpllock.getLockInfo(),"Templates In Use",JOptionPane.INFORMATION_MESSAGE); return;
            }
		  Template_Manager_Dialog dialog = new Template_Manager_Dialog(this,1,""); 
    	  dialog.dispose();
    	  tmpllock.unlock();
	    }
	    catch(Exception e){
		  Exception_Dialog ed = new Exception_Dialog(this,e,"Manage Templates Launch.");
	  	  ed.dispose();
	    }
	}	    

}
