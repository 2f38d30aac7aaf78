/*
 * Builds and runs a modal Swing dialog that configures accounting integration through the shared
 * Data_User_Settings singleton and Accounting_Integration. The constructor lays out absolutely
 * positioned controls, loads stored settings into them, then attaches listeners; because the
 * dialog is modal, the constructor returns only after the dialog is disposed. A connection-type
 * combo writes the new type, and toggleType then reads the integration mode back from
 * Accounting_Integration to decide which of the stacked panels is visible. The default-item button
 * and label are single components that are moved into whichever panel is shown. The other actions
 * (templates, default item, PO conversion, tax rates, communications log) each hand off to helper
 * classes and update labels from the stored result.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

@SuppressWarnings({ "serial", "unused" })
public class ExtAcctParm_Dialog extends JDialog
{

 static final String LABEL_EXP_DEFAULT_TEMPLATE = "Initial Template: ";
 // One settings object shared by every method here; saveChanges and the pickers write into it
 // directly, so edits take effect in memory as soon as they are made.
 static Data_User_Settings user = Data_User_Settings.get_Pointer();
 JMenuBar jmb = new JMenuBar();
 JMenu jmUtilities = new JMenu("Utilities");

 JMenuItem jmiItemDef = new JMenuItem("Set Default Item");
 JMenuItem jmiVL  = new JMenuItem("View Communications Log");
 JMenuItem jmiSave = new JMenuItem("Save Changes");
 JMenuItem jmiTaxSync = new JMenuItem("Synchronize Tax Rates");
 JMenuItem jmiTaxView = new JMenuItem("View Tax Rates");

 JButton jButtonCancel = new JButton("Cancel");
 JButton jButtonOK = new JButton(" Save ");
 JLabel jLConnType = new JLabel("Connection Type", SwingConstants.RIGHT);
 // The selected index is what saveChanges passes to setExternalAccountingType; loadSettings maps
 // stored modes back to these indexes (mode 2 to 1, mode 3 to 2, mode 4 to 3, modes 5 and 8 to 11
 // to 4, mode 6 to 5, mode 7 to 6, anything else to the blank entry 0).
 String[] optsCommTyp = {"", "QuickBooks Desktop", "QuickBooks Online", "P3API Queue Mode", "P3 Export Mode", "Pressero Mode", "PressWise Mode"};
 JComboBox jCBConnType = new JComboBox(optsCommTyp);

 // Currently used panels
 JPanel jPPressMode = new JPanel(null, false);
 JPanel jPP3APIMode = new JPanel(null, false);
 // The text is built once when the dialog is constructed; loadSettings and selectDefaultQBItem
 // rebuild it with the same format after the default item can change.
 JLabel jLItemDefault = new JLabel("Default " + user.getEnterpriseLabel(3) + ": " + Accounting_Integration.getDefaultItem(), SwingConstants.LEFT);
 JButton jBExportPath = new JButton("Set");

 JButton jBItemDefault = new JButton("Set");
 JCheckBox jCBExportOnI = new JCheckBox("Project Invoice Export");
 JCheckBox jCBExportOnJ = new JCheckBox("Project-Jobs Data Export");
 JCheckBox jCBExportOnP = new JCheckBox("Job Order Export");
 JCheckBox jCBExportOnS = new JCheckBox("Job Specifications Export");
 JCheckBox jCBExportOnD = new JCheckBox("Job Shipments Export");
 JButton jBExportTempP = new JButton("Set");
 JButton jBExportTempS = new JButton("Set");
 JButton jBExportTempD = new JButton("Set");
 JButton jBExportTempI = new JButton("Set");
 JButton jBExportTempJ = new JButton("Set");
 JLabel jLExportTempP  = new JLabel(LABEL_EXP_DEFAULT_TEMPLATE + "None", SwingConstants.LEFT);
 JLabel jLExportTempS  = new JLabel(LABEL_EXP_DEFAULT_TEMPLATE + "None", SwingConstants.LEFT);
 JLabel jLExportTempD  = new JLabel(LABEL_EXP_DEFAULT_TEMPLATE + "None", SwingConstants.LEFT);
 JLabel jLExportTempI  = new JLabel(LABEL_EXP_DEFAULT_TEMPLATE + "None", SwingConstants.LEFT);
 JLabel jLExportTempJ  = new JLabel(LABEL_EXP_DEFAULT_TEMPLATE + "None", SwingConstants.LEFT);
 JLabel jLExportPath  = new JLabel("Export Folder: None", SwingConstants.LEFT);

 // QBD Panel
 JPanel jPQBDesktop = new JPanel(null, false); // 2 QBD Method
 JLabel jLOpenMode = new JLabel("Open Mode", SwingConstants.RIGHT);
 String[] optsOpenMode = {"Single User Only", "Multi User Only", "Either"};
 JComboBox jcbOpenMode = new JComboBox(optsOpenMode);
 JLabel jLQBVersion = new JLabel("Quick Books Version", SwingConstants.RIGHT);
 String[] optsQBVersion = {"", "US 2006-2007", "Canada 2006-2007", "US 2008+"};
 JComboBox jcbQBVersion = new JComboBox(optsQBVersion);
 JLabel jLCompanyFilePath = new JLabel("Company file path", SwingConstants.LEFT);
 JTextField jTFCompanyFilePath = new JTextField();
 JButton jBCompanyFilePath = new JButton("Select Company File");
 JButton jBTestQBD = new JButton("Test QBD Connection");

 // QBO Panel
 JPanel jPQBOnLine = new JPanel(null, false); // QBO Method

 JLabel jLQBOOauthStatusTXT = new JLabel("Your account is not yet connected to QuickBooks Onine.", SwingConstants.LEFT);
 JLabel jLQBOOauthStatusLBL = new JLabel("QBO Status:", SwingConstants.RIGHT);
 JLabel jLQBOOauthInstrux = new JLabel("Click the button below to connect the " + Global.mainAppName + " system to QuickBooks Online.", SwingConstants.LEFT);
 JButton jBQBOOauthTrigger = new JButton("Authorize P3 with QBO");
 JButton jBQBOOauthDisconnect = new JButton("Disconnect P3 from QBO");

 JButton jBQBOOPOVsBill = new JButton("PO vs Bill Option");

 // The super call makes the dialog modal on the parent's frame, so setVisible(true) at the end
 // blocks until the dialog is disposed; initComponents must run first or an empty window would be
 // shown.
 public ExtAcctParm_Dialog(Dialog parent)
 {
  super(Global.getParentFrame(parent), true);
  super.setTitle("Accounting Integration Configuration");
  // With a null layout, every component's bounds come from the Global.p3init calls in
  // initComponents.
  super.getContentPane().setLayout(null);
  super.setSize(680,400);
  initComponents();
  super.setResizable(false);
  super.setLocationRelativeTo(parent);
  super.setModal(true);
  super.setVisible(true);
 }

  private void initComponents()
  {
   this.setJMenuBar(jmb);
   jmb.setBackground(Global.colorMenuBar);
   jmb.add(jmUtilities);
   jmUtilities.add(jmiVL);
   jmUtilities.add(jmiItemDef);
   jmUtilities.add(jmiTaxSync);
   jmUtilities.add(jmiTaxView);
   jmUtilities.add(jmiSave);
   jmb.add(Box.createHorizontalGlue());

   // Set the borders and colors
   jPP3APIMode.setBorder(Global.border);
   jPQBDesktop.setBorder(Global.border);
   jPQBOnLine.setBorder(Global.border);
   jPPressMode.setBorder(Global.border);
   this.getContentPane().setBackground(Color.WHITE);
   jPQBDesktop.setBackground(Global.colorQB);
   jPQBOnLine.setBackground(Global.colorQB);
   jPP3APIMode.setBackground(Global.colorQB);
   jPPressMode.setBackground(Global.colorQB);
   // OK and Cancel go on the menu bar, after the horizontal glue, rather than on the content pane.
   Global.p3init(jButtonCancel, jmb, true, null, 90, 25, 565,5);
   Global.p3init(jButtonOK, jmb, true, null, 90, 25, 470,5);
   Global.p3init(jLConnType, getContentPane(), true, Global.D11P,        150,  25,  10, 15);
   Global.p3init(jCBConnType, getContentPane(), true, Global.M12P,        250,  25, 165, 15);

   // All four panels get the same bounds, so the one that is seen depends only on visibility,
   // which toggleType keeps to at most one.
   Global.p3init(jPP3APIMode, getContentPane(), false, null,                665, 290,   5, 50);
   Global.p3init(jPPressMode, getContentPane(), false, null,                665, 290,   5, 50);

   Global.p3init(jPQBDesktop, getContentPane(), false, null,                665, 290,   5, 50);
   Global.p3init(jPQBOnLine, getContentPane(), false, null,                665, 290,   5, 50);

   // QuickBooks Online
   Global.p3init(jLQBOOauthStatusLBL,    jPQBOnLine, true, Global.D11P      ,150, 25,   5, 35);
   Global.p3init(jLQBOOauthStatusTXT,    jPQBOnLine, true, Global.D12B      ,500, 25, 160, 35);
   Global.p3init(jLQBOOauthInstrux,      jPQBOnLine, true, Global.D11P      ,500, 25, 160, 65);
   // The authorize and disconnect buttons share one position; toggleType shows at most one of them
   // at a time.
   Global.p3init(jBQBOOauthTrigger,      jPQBOnLine, true, Global.D12B      ,250, 25, 160, 95);
   Global.p3init(jBQBOOauthDisconnect,   jPQBOnLine, true, Global.D12B      ,250, 25, 160, 95);
   Global.p3init(jBQBOOPOVsBill,         jPQBOnLine, true, Global.D11B      ,250, 25, 160,155);

   // Quickbooks Desktop
   Global.p3init(jLCompanyFilePath,      jPQBDesktop, true, Global.D12B    ,250, 25, 160, 35);
   Global.p3init(jBCompanyFilePath,      jPQBDesktop, true, Global.D12B    ,150, 25,   5, 65);
   Global.p3init(jTFCompanyFilePath,     jPQBDesktop, true, Global.D11P    ,500, 25, 160, 65);
   Global.p3init(jLQBVersion,            jPQBDesktop, true, Global.D11P    ,150, 25,   5, 95);
   Global.p3init(jcbQBVersion,           jPQBDesktop, true, Global.M12P    ,150, 25, 160, 95);
   Global.p3init(jLOpenMode,             jPQBDesktop, true, Global.D11P    ,150, 25,   5,125);
   Global.p3init(jcbOpenMode,            jPQBDesktop, true, Global.M12P    ,150, 25, 160,125);
   Global.p3init(jBTestQBD,              jPQBDesktop, true, Global.D12P    ,300, 25, 160,155);

   // These two controls start on the export panel, but toggleType re-adds them to the QBD or QBO
   // panel; a Swing component has one parent, so adding it elsewhere takes it off this panel while
   // keeping these bounds.
   Global.p3init(jBItemDefault,         jPP3APIMode, true, Global.D11P     , 40, 20, 210,  5);
   Global.p3init(jLItemDefault,         jPP3APIMode, true, Global.D11P     ,415, 20, 255,  5);

   Global.p3init(jBExportPath,           jPP3APIMode, true, Global.D11P     , 40, 20, 210, 30);
   Global.p3init(jLExportPath,           jPP3APIMode, true, Global.D11P     ,415, 20, 255, 30);

   Global.p3init(jCBExportOnP,           jPP3APIMode, true, Global.D11B     ,200, 20,   5, 65);
   Global.p3init(jBExportTempP,          jPP3APIMode, true, Global.D11P     , 40, 20, 210, 65);
   Global.p3init(jLExportTempP,          jPP3APIMode, true, Global.D11P     ,350, 20, 255, 65);

   Global.p3init(jCBExportOnS,           jPP3APIMode, true, Global.D11B     ,200, 20,   5, 85);
   Global.p3init(jBExportTempS,          jPP3APIMode, true, Global.D11P     , 40, 20, 210, 85);
   Global.p3init(jLExportTempS,          jPP3APIMode, true, Global.D11P     ,350, 20, 255, 85);

   Global.p3init(jCBExportOnD,           jPP3APIMode, true, Global.D11B     ,200, 20,   5,105);
   Global.p3init(jBExportTempD,          jPP3APIMode, true, Global.D11P     , 40, 20, 210,105);
   Global.p3init(jLExportTempD,          jPP3APIMode, true, Global.D11P     ,350, 20, 255,105);

   Global.p3init(jCBExportOnI,           jPP3APIMode, true, Global.D11B     ,200, 20,   5,145);
   Global.p3init(jBExportTempI,          jPP3APIMode, true, Global.D11P     , 40, 20, 210,145);
   Global.p3init(jLExportTempI,          jPP3APIMode, true, Global.D11P     ,350, 20, 255,145);

   Global.p3init(jCBExportOnJ,           jPP3APIMode, true, Global.D11B     ,200, 20,   5,165);
   Global.p3init(jBExportTempJ,          jPP3APIMode, true, Global.D11P     , 40, 20, 210,165);
   Global.p3init(jLExportTempJ,          jPP3APIMode, true, Global.D11P     ,350, 20, 255,165);

   // Inits
   jCBExportOnS.setOpaque(false);
   jCBExportOnD.setOpaque(false);
   jCBExportOnP.setOpaque(false);
   jCBExportOnI.setOpaque(false);
   jCBExportOnJ.setOpaque(false);
   jBExportTempP.setMargin(Global.MARGINS0);
   jBExportTempS.setMargin(Global.MARGINS0);
   jBExportTempD.setMargin(Global.MARGINS0);
   jBExportTempI.setMargin(Global.MARGINS0);
   jBExportTempJ.setMargin(Global.MARGINS0);
   jBExportPath.setMargin(Global.MARGINS0);
   jBItemDefault.setMargin(Global.MARGINS0);

   jBCompanyFilePath.setToolTipText("Click to select your QuickBooks Company file");
   jcbOpenMode.setToolTipText("Open Mode");
   jcbQBVersion.setToolTipText("Quick Books Version");
   jcbQBVersion.setEditable(false);
   jCBConnType.setEditable(false);
   jcbOpenMode.setEditable(false);

   // Settings are loaded before any listener is attached, so the setSelectedIndex calls in
   // loadSettings do not fire the combo listener and trigger a save.
   loadSettings();
   // Saving first is required because toggleType reads the mode from Accounting_Integration, not
   // from the combo.
   jCBConnType.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     saveChanges();
     toggleType(false);
    }
   });
   jBCompanyFilePath.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     // The loop runs at most once: a cancelled chooser breaks out, and an approved choice clears
     // the flag.
     boolean gooddir=true;
     while (gooddir)
     {
      // The chooser opens at user.extPkgPath, the same field selectExportPath writes, so the
      // company file and export folder share one stored path.
      JFileChooser jfc=new JFileChooser(user.extPkgPath);
      jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      jfc.setDialogTitle("Company File Folder Selector");
      jfc.addChoosableFileFilter(new QBWFilter());
      int choice=jfc.showDialog(null, "Select");
      if (choice != JFileChooser.APPROVE_OPTION)
       break;       
      // The path goes into settings at once and into the text field; saveChanges copies the field
      // back only in mode 2.
      user.extPkgPath = jfc.getSelectedFile().getPath(); 
      jTFCompanyFilePath.setText(user.extPkgPath);
      gooddir=false;
     }
    }
   });


   jBQBOOPOVsBill.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     selectPOvsBill();
    }
   });
   // Saving before opening makes the test use the values currently on screen.
   jBTestQBD.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     saveChanges();
     String msg = "QuickBooks Desktop \nConnection Failed.";

     if (Accounting_Integration.open(getContentPane()))
      msg = "QuickBooks Desktop \nIntegration Running OK";

     JOptionPane.showMessageDialog(rootPane, msg, "QBD Test Results", JOptionPane.INFORMATION_MESSAGE);
    }
   });
   jmiItemDef.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     selectDefaultQBItem();
    }
   });
   jBItemDefault.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     selectDefaultQBItem();
    }
   });
   jBExportTempP.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     selectExportTemplate("P", jLExportTempP);
    }
   });
   jBExportTempS.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     selectExportTemplate("S", jLExportTempS);
    }
   });
   jBExportTempD.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     selectExportTemplate("D", jLExportTempD);
    }
   });
   jBExportTempI.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     selectExportTemplate("I", jLExportTempI);
    }
   });

   jBExportTempJ.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     selectExportTemplate("J", jLExportTempJ);
    }
   });
   
   jBExportPath.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     selectExportPath();
    }
   });
   
   jmiVL.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     Accounting_Integration.showCommLog(jmb);
    }
   });
   jmiTaxView.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     actionOpenTaxRates();
    }
   });
   jmiTaxSync.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     syncTaxes();
    }
   });
   jmiSave.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     saveChanges();
    }
   });
   // Save then close; Cancel and the window close button skip the save.
   jButtonOK.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     saveChanges();
     jButton_CancelMouseClicked();
    }
   });
   // This is the only caller that passes true to toggleType, which forwards it to QBOOauthCheck;
   // the combo listener and windowOpened pass false.
   jBQBOOauthTrigger.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     toggleType(true);
    }
   });

   // The disconnect result is only printed; toggleType(false) then re-checks the connection to set
   // the status text and buttons.
   jBQBOOauthDisconnect.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     System.out.println("Attepmting disconnect button");
     Boolean disconnected = Accounting_Integration.jniExtPkg.QBOOauthDisconnect();
     System.out.println("Disconnect Result: " + disconnected);
     toggleType(false);
    }
   });
   jButtonCancel.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     jButton_CancelMouseClicked();
    }
   });

   // windowClosing disposes without saving; windowOpened sets the first panel visibility, since
   // initComponents never calls toggleType.
   addWindowListener(new WindowAdapter()
   {
    public void windowClosing(WindowEvent e)
    {
     jButton_CancelMouseClicked();
    }

    @Override
    public void windowOpened(WindowEvent e)
    {
     toggleType(false);
    }
   });

  }

  // Needs a working connection, otherwise it only shows a notice. The chooser preselects the
  // option at the stored ExtAcctPOvsBill byte; on a choice, the option's index is found by equals
  // and stored, so picking the second option stores 1.
  public void selectPOvsBill()
  {
   if (!Accounting_Integration.extAcctRunningOK)
   {
    JOptionPane.showMessageDialog(this, "Sorry, you cannot set this option until \nyou are connected to an Accounting System", "No Connection Established", JOptionPane.INFORMATION_MESSAGE);
    return;
   }
   Object result = JOptionPane.showInputDialog(
     this,
     "Please select the document type you would like the\n"+Global.mainAppName+" Purchase Order documents converted to \nin your " + Accounting_Integration.getName() + " system. \n",
     Global.mainAppName+" PO Conversion Selector",
     JOptionPane.QUESTION_MESSAGE,
     null,
     JniExtPkg.POvsBillOptions,
     JniExtPkg.POvsBillOptions[user.networkdata.enterpriseData.getbyteValue("ExtAcctPOvsBill")]);
   // A cancelled chooser returns here, before the lock is taken, so no lock is left held.
   if (result==null)
   {
    return;
   }

   // The enterprise data is locked and reloaded before the byte is written, and saved and unlocked
   // afterwards, whether or not a match was found.
   user.networkdata.lockAndLoad();
   for (byte i=0; i<JniExtPkg.POvsBillOptions.length; i++)
   {
    if (result.equals(JniExtPkg.POvsBillOptions[i]))
    {
     user.networkdata.enterpriseData.setByteValue("ExtAcctPOvsBill", i);
     break;
    }
   }
   user.networkdata.saveAndUnlock();
 
  }
  private void actionOpenTaxRates()
  {
   new TaxRates_List(this);
  }

  // Shows a wait cursor while the synchronisation runs, then reports the result and the current
  // tax record count; the count is shown even after a failure. The normal cursor is restored only
  // once the modal message is closed.
  public void syncTaxes()
  {
   setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   String msg = "Tax Rate Synchronization Failed.";
   if (Accounting_Integration.synchronizeTaxRates(jmb))
    msg = "Tax Rate Synchronization successful.";

   JOptionPane.showMessageDialog(this, msg + "\nTax Record Count: " + Data_TableTaxRates.get_Pointer().getRecords().size(), 
     "QBOL Sync Complete", JOptionPane.INFORMATION_MESSAGE);
   setCursor(Cursor.getDefaultCursor());
  }

  // Lets the user pick a folder, starting at the home directory, and stores it in user.extPkgPath,
  // the same field used for the QuickBooks company file path. A cancelled chooser changes nothing.
  public void selectExportPath()
  {
	  JFileChooser jfc=new JFileChooser("");
	  jfc.setSize(400,300);
	  jfc.setDialogTitle("Select Export Folder");
	  jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	  jfc.setSelectedFile(new File(System.getProperty("user.home")));
	  int choice = jfc.showSaveDialog(this);
   
	  if (choice != JFileChooser.APPROVE_OPTION)
		  return;
   
	  user.extPkgPath = jfc.getSelectedFile().getPath();
	  // The prefix here, "Export Path: ", replaces the initial "Export Folder: None" text.
	  jLExportPath.setText("Export Path: " + user.extPkgPath);  	
  }
  
  // The Component argument is not used; the chooser is parented to Global.mainApplicationPanel.
  // The settings key comes from the chosen template's own type checks, not from the type argument,
  // and a later true check overrides an earlier one. For example, a template whose isSHIPType is
  // true stores its file name under "ExportTemplateD" and returns that key. Returns an empty
  // string on cancel or when the selection is not an ExportConfiguration.
  public static String selectExportTemplate(Component c, String type)
  {
   ArrayList configs = ExportConfiguration.getExportTemplates(type, Global.mainApplicationPanel);
   Object selection = JOptionPane.showInputDialog(
     Global.mainApplicationPanel,
     "Please select an Export Template",
     "Export Template Selector",
     JOptionPane.WARNING_MESSAGE,
     null,
     configs.toArray(),
     null);
   if(selection == null)
   {
    return "";
   }
   
   String tag = "";
   if (ExportConfiguration.class.isInstance(selection)){
    ExportConfiguration ec = (ExportConfiguration)selection;
    if(ec.isPOType())
      tag = "ExportTemplateP"; 
    if(ec.isSPECType())
      tag = "ExportTemplateS";
    if(ec.isSHIPType())
      tag = "ExportTemplateD";
    if (ec.isINVType())
        tag = "ExportTemplateI";
    if (ec.isPROJOBType())
        tag = "ExportTemplateJ";
    user.setGeneralSetting(tag, ec.getFileName());
   }
   return tag;
  }

  // An empty tag means nothing was stored, so the label is left as it is; otherwise the label
  // shows the value just saved under that tag.
  public void selectExportTemplate(String type, JLabel label)
  {
   String tag = selectExportTemplate(this, type);
   if(tag.isEmpty())
   {
    return;
   }
   
   label.setText("Initial Template: " + user.getGeneralSetting(tag));
  }

  // Needs a working connection. It fetches the item list, preselects the current default, and
  // after a choice stores it and rebuilds the label from getDefaultItem, not from the raw
  // selection.
  public void selectDefaultQBItem()
  {
   if (!Accounting_Integration.extAcctRunningOK)
   {
    JOptionPane.showMessageDialog(this, "Sorry, you cannot select a default Accounting Item \nuntil you are connected to an Accounting System", "No Connection Established", JOptionPane.INFORMATION_MESSAGE);
    return;
   }
   String currentsel = Accounting_Integration.getDefaultItem();
   ArrayList alItems = Accounting_Integration.getItemsAL(this, false);
   Object result = JOptionPane.showInputDialog(
     this,
     "Please select a Default Accounting Item to use on Proposal and Invoice Lines",
     "Accounting Item Selector",
     JOptionPane.QUESTION_MESSAGE,
     null,
     alItems.toArray(),
     currentsel);
   if (result!=null)
   {
    Accounting_Integration.setDefaultItem(result);
    jLItemDefault.setText("Default " + user.getEnterpriseLabel(3) + ": " + Accounting_Integration.getDefaultItem());
   }
  }

  // Writes the combo index as the integration type, then reads the resulting mode back from
  // Accounting_Integration, so mode-dependent fields follow the stored mode. QuickBooks Desktop
  // fields are copied only in mode 2, and export flags only in modes 4 to 11. setMode is called in
  // every case, including when the blank entry is chosen.
  public void saveChanges()
  {
   user.setExternalAccountingType(jCBConnType.getSelectedIndex());
   int mode = Accounting_Integration.getAccountingIntegrationType();
   if (mode==2)
   {
    user.extPkgPath=jTFCompanyFilePath.getText();
    // Open mode and version are stored as decimal strings of the combo indexes, for example "1"
    // for Multi User Only; loadSettings reads back only the first character of the open mode.
    user.extPkgPrm4=jcbOpenMode.getSelectedIndex()+"";
    user.extPkgVersion = jcbQBVersion.getSelectedIndex() + "";
   }
   if (mode == 4 || mode == 5 ||
       mode == 6 || mode == 7 ||
       mode == 8 || mode == 9 ||
       mode == 10 || mode == 11)
   {
    // Flag slots are 0 order, 1 invoice, 2 specifications, 3 shipments and 4 project-jobs,
    // matching the reads in loadSettings.
    user.setGeneralFlag(1, jCBExportOnI.isSelected());
    user.setGeneralFlag(4, jCBExportOnJ.isSelected());
    user.setGeneralFlag(0, jCBExportOnP.isSelected());
    user.setGeneralFlag(2, jCBExportOnS.isSelected());
    user.setGeneralFlag(3, jCBExportOnD.isSelected());
   }
   Accounting_Integration.setMode(this, mode);
  }

  // Copies stored settings into every control, whatever the current mode, so hidden panels are
  // filled too.
  private void loadSettings()
  {
   int mode = Accounting_Integration.getAccountingIntegrationType();

   if (mode==2)
    jCBConnType.setSelectedIndex(1);
   else if (mode==3)
    jCBConnType.setSelectedIndex(2);
   else if (mode == 4)
    jCBConnType.setSelectedIndex(3);
   else if(mode == 5)
    jCBConnType.setSelectedIndex(4);
   else if(mode == 6)
    jCBConnType.setSelectedIndex(5);
   else if(mode == 7)
    jCBConnType.setSelectedIndex(6);
   else if (mode == 8)
    jCBConnType.setSelectedIndex(4);
   else if (mode == 9)
    jCBConnType.setSelectedIndex(4);
   else if (mode == 10)
    jCBConnType.setSelectedIndex(4);
   else if (mode == 11)
    jCBConnType.setSelectedIndex(4);
   else
    jCBConnType.setSelectedIndex(0);

   jTFCompanyFilePath.setText(user.extPkgPath);
   // An empty value or any first character other than 0, 1 or 2 falls back to index 2, "Either";
   // "0" gives Single User Only.
   if(user.extPkgPrm4.length() == 0)
    jcbOpenMode.setSelectedIndex(2);
   else if(user.extPkgPrm4.charAt(0) == '0')
    jcbOpenMode.setSelectedIndex(0);
   else if(user.extPkgPrm4.charAt(0) == '1')
    jcbOpenMode.setSelectedIndex(1);
   else if(user.extPkgPrm4.charAt(0) == '2')
    jcbOpenMode.setSelectedIndex(2);
   else
    jcbOpenMode.setSelectedIndex(2);
   // The stored version is used directly as a combo index, so it must be between 0 and 3.
   jcbQBVersion.setSelectedIndex(user.getQBXMLVersion());
   
   jCBExportOnI.setSelected(user.getGeneralFlagBoolean(1, false));
   jCBExportOnJ.setSelected(user.getGeneralFlagBoolean(4, false));
   jCBExportOnP.setSelected(user.getGeneralFlagBoolean(0, false));
   jCBExportOnS.setSelected(user.getGeneralFlagBoolean(2, false));
   jCBExportOnD.setSelected(user.getGeneralFlagBoolean(3, false));
   
   // Each template label shows whatever is stored under its key, appended to the fixed prefix.
   jLExportTempP.setText(LABEL_EXP_DEFAULT_TEMPLATE + user.getGeneralSetting("ExportTemplateP"));
   jLExportTempS.setText(LABEL_EXP_DEFAULT_TEMPLATE + user.getGeneralSetting("ExportTemplateS"));
   jLExportTempD.setText(LABEL_EXP_DEFAULT_TEMPLATE + user.getGeneralSetting("ExportTemplateD"));
   jLExportTempI.setText(LABEL_EXP_DEFAULT_TEMPLATE + user.getGeneralSetting("ExportTemplateI"));
   jLExportTempJ.setText(LABEL_EXP_DEFAULT_TEMPLATE + user.getGeneralSetting("ExportTemplateJ"));
   jLItemDefault.setText("Default " + user.getEnterpriseLabel(3) + ": " + Accounting_Integration.getDefaultItem());
   jLExportPath.setText("Export Path: " + user.extPkgPath);  	
   
  }

  void thisWindowClosing()
  {
   this.setVisible(false);
   this.dispose();
  }

  // Hides and disposes without saving; anything already saved by switching connection type,
  // testing QBD or using Save Changes remains saved.
  public void jButton_CancelMouseClicked()
  {
   this.setVisible(false);
   this.dispose();
  }

  // Reads the stored mode and shows the matching panel: mode 2 QuickBooks Desktop, mode 3
  // QuickBooks Online, modes 4 to 11 the export panel, anything else no panel. For mode 3 it also
  // checks the OAuth state and sets the status text and buttons.
  private void toggleType(boolean offerToAuthorize)
  {
   int mode = Accounting_Integration.getAccountingIntegrationType();
   if (mode==2)
   {
    // Moving the shared default-item controls here takes them off whichever panel held them
    // before.
    jPQBDesktop.add(jBItemDefault);
    jPQBDesktop.add(jLItemDefault);
    
    jPQBDesktop.setVisible(true);
    jPQBOnLine.setVisible(false);
    jPP3APIMode.setVisible(false);
    jPPressMode.setVisible(false);

   }
   else if (mode==3)
   {
    jPQBOnLine.add(jBItemDefault);
    jPQBOnLine.add(jLItemDefault);
    
    jPQBDesktop.setVisible(false);
    jPQBOnLine.setVisible(true);
    jPP3APIMode.setVisible(false);
    jPPressMode.setVisible(false);
    // Users who are not remote-data users get a fixed message and have all OAuth controls hidden,
    // so no check is made.
    if (!user.isRemoteDataUser())
    {
     jLQBOOauthStatusTXT.setText("Not NetPlus: Your account cannot be connected to Quickbooks Online.");
     jBQBOOauthTrigger.setVisible(false);
     jLQBOOauthInstrux.setVisible(false);
     jBQBOOauthDisconnect.setVisible(false);
    }
    else
    {
     // QBOOauthCheck runs on the event thread, so the dialog is unresponsive until it returns; the
     // wait cursor signals this.
     this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
     // A connected account shows only the disconnect button; otherwise the authorize button and
     // instructions are shown instead.
     if (Accounting_Integration.jniExtPkg.QBOOauthCheck(offerToAuthorize))
     {
      jLQBOOauthStatusTXT.setText("Connected: Your account is connected to to Quickbooks Online.");
      jBQBOOauthTrigger.setVisible(false);
      jLQBOOauthInstrux.setVisible(false);
      jBQBOOauthDisconnect.setVisible(true);
     }
     else
     {
      jLQBOOauthStatusTXT.setText("Disconnected: Your account is NOT connected to to Quickbooks Online.");
      jBQBOOauthTrigger.setVisible(true);
      jLQBOOauthInstrux.setVisible(true);
      jBQBOOauthDisconnect.setVisible(false);
     }
     this.setCursor(Cursor.getDefaultCursor());
    }
   }
   else if (mode == 4 || mode == 5
     || mode == 6 || mode == 7 ||
     mode == 8 || mode == 9 ||
     mode == 10 || mode == 11)
   {
    // The default item controls are shared between panels, so move them to the visible one
    jPP3APIMode.add(jBItemDefault);
    jPP3APIMode.add(jLItemDefault);
    
    jPPressMode.setVisible(false);
    jPQBDesktop.setVisible(false);
    jPQBOnLine.setVisible(false);
    jPP3APIMode.setVisible(true);
   }
   else
   {
    // With no known mode, only the connection type row stays visible.
    jPQBDesktop.setVisible(false);
    jPQBOnLine.setVisible(false);
    jPP3APIMode.setVisible(false);
    jPPressMode.setVisible(false);
   }
  }

  // Accepts directories so the chooser can navigate, plus files whose extension is exactly "qbw"
  // or "QBW"; a mixed case such as "Qbw", or no extension, is rejected.
  class QBWFilter extends FileFilter 
  {
   public boolean accept(File f)
   {
    if (f.isDirectory())
     return true;
    String extension=P3Util.getExtension(f);
    if (extension!=null)
    {
     if (extension.equals("qbw"))
      return true;
     else if (extension.equals("QBW"))
      return true;
    }
    return false;
   }
   public String getDescription()
   {
    return "Just QB Company files";
   }
  }
}
