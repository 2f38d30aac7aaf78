/*
 * Base for modal editing dialogs: it builds a menu bar with Window and Help menus plus Save &
 * Close and Cancel buttons, and leaves loading and saving to subclasses through loadData and
 * saveData. The constructor flag picks one mode: either closing saves and only the save controls
 * show, or closing discards and only the cancel controls show. loadData runs when the window first
 * opens, and closeWithSave validates before hiding and saving. showWindow sizes the dialog from
 * width and height and blocks until it is hidden.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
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

abstract class P3Dialog extends JDialog 
{
  JMenuBar  jmb               = new JMenuBar();
  JMenu     jmWin             = new JMenu("Window");
  JMenuItem jmiClose          = new JMenuItem("Save & Close");
  JMenuItem jmiCancel         = new JMenuItem("Cancel & Close");
  JMenu     jmHelp            = new JMenu("Help");
  JMenuItem jmiHelp           = new JMenuItem("Help");
  JMenuItem jmiEMS            = new JMenuItem("Email P3Support");
  JButton    jBClose           = new JButton("Save & Close");
  JButton    jBCancel          = new JButton("Cancel");
  Container contentPane;
  int width = 600;
  int height = 470;
  String helpPageName = "home";
  String dialogName = "P3Dialog";
  Window parent;

  public P3Dialog(java.awt.Window parent, boolean upperRightSaves)
  {
    super(parent);
    initialize(parent, upperRightSaves);
  }
  
  public P3Dialog(java.awt.Window parent)
  {
    super(parent);
    initialize(parent, true);
  }
  
  private void initialize(java.awt.Window parent, boolean upperRightSaves)
  {
    this.parent = parent;
    
    try
    {
      contentPane = super.getContentPane();
      contentPane.setLayout(null);
      contentPane.setBackground(Color.WHITE);
      super.setJMenuBar(jmb);
      jmb.setBackground(Global.colorMenuBar);
      jmb.setBorder(Global.border);
      jmb.setBorderPainted(true);

      jmb.add(jmWin);
      jmWin.add(jmiClose);
      jmWin.add(jmiCancel);
      jmb.add(jmHelp);
      jmHelp.add(jmiHelp);
      jmHelp.add(jmiEMS);

      // The glue pushes the two buttons to the right edge of the menu bar.
      jmb.add(Box.createHorizontalGlue());
      
      jmb.add(jBCancel);
      jmb.add(jBClose);
      
      jmiClose.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
        	closeWithSave();
        }
      });

      jmiCancel.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
        	closeNoSave();        	
        }
      });

      jmiHelp.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
          {
            try
            {
              // Relative page names get the help base URL prefixed; because the field is
              // reassigned, later clicks reuse the full URL. Failures to open the browser are
              // ignored.
              if (!helpPageName.startsWith("http")) helpPageName = Global.helpURL + helpPageName;
              BrowserLauncher.openURL(helpPageName);
            }
            catch (Exception ex)
            {
            } 
          }
        });
              
      jBCancel.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
        	closeNoSave();        	
        }
      });

      jBClose.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
        	closeWithSave();
        }
      });
        
      // Data loads on first open rather than in the constructor, so subclass fields are already
      // initialised when loadData runs.
      super.addWindowListener(new WindowAdapter() 
      {
        public void windowOpened(WindowEvent e) 
        {
        	loadData();
        }
      });
      
      setWindowCloseBehavior(upperRightSaves);
      
      // Only the controls matching the close mode are shown, so the user cannot pick the other
      // action from the menu or the buttons.
      jmiCancel.setVisible(!upperRightSaves);
      jBCancel.setVisible(!upperRightSaves);
      
      jmiClose.setVisible(upperRightSaves);
      jBClose.setVisible(upperRightSaves);
      super.setResizable(false);
    }
    catch (Exception e)
    {
      Exception_Dialog ed = new Exception_Dialog(parent, e, "Constructing " + dialogName);
      ed.dispose();
    }
    
  }
  
  /**
   * Each call adds another windowClosing listener without removing earlier ones, so calling it
   * again after construction makes both handlers run.
   */
  public void setWindowCloseBehavior(boolean saveDataOnClose)
  {
    if (saveDataOnClose)
    {
      super.addWindowListener(new WindowAdapter() 
      {
        public void windowClosing(WindowEvent e) 
        {
        	closeWithSave();
        }
      });
    }
    else
    {
      super.addWindowListener(new WindowAdapter() 
      {
        public void windowClosing(WindowEvent e) 
        {
          closeNoSave();
        }
      });
    }
  }
  
  abstract void loadData();
  abstract void saveData();
  
  public void showWindow()
  {
    this.setSize(width, height);
    this.setLocationRelativeTo(parent);
    // Modality is set before setVisible, so setVisible blocks the caller until closeNoSave or
    // closeWithSave hides the dialog.
    this.setModal(true);
    this.setVisible(true);
  }

  // called to let the user abort changes made in the window
  // and close the window without saving
  public void closeNoSave()
  {
    this.setVisible(false);
    this.setModal(false);
  }

  // called to save the changes the user made to the data
  // then close the window, if the inputs are valid
  public void closeWithSave()
  {
	// When validation fails the dialog stays open and nothing is saved; saveData runs only after
	// the dialog is hidden.
	boolean dataIsEntered = validateInputs();
    if (!dataIsEntered) return; 
  	this.setVisible(false);
    this.setModal(false);
    saveData();
  }
  
  /**
   * Accepts every input unless overridden.
   */
  public boolean validateInputs()
  {
    return true;
  }
  
  public byte convertBoolToByte(boolean input)
  {
    byte output = 0;
    if (input) output = 1;
    return output;
  }
}
