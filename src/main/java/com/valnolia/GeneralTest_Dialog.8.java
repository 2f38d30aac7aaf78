package com.valnolia;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class GeneralTest_Dialog extends JDialog
{
  Data_User_Settings user = Data_User_Settings.get_Pointer();
  public class JacksTestPanel extends JPanel
  {
    JLabel      jlabel_title = new JLabel("Datatable Test");
    JButton     testInit     = new JButton();
    JButton     testReadFirst= new JButton();
    JButton     testReadNext = new JButton();
    JButton     testPurge    = new JButton();
    JButton     testWrite    = new JButton();
    JTextField  jTFcol1      = new JTextField();
    JTextField  jTFcol2      = new JTextField();
    JTextField  jTFcol3      = new JTextField();
    JTextField  jTFcol4      = new JTextField();
    JButton       testLockInfo      = new JButton();
    JTextField    jTFLockName       = new JTextField();
    JTextArea jTextAreaRSP         = new JTextArea();
    JScrollPane jvsRSPscrlpane     = new JScrollPane();
    Virtualfile dtbl = null;
    String dtoken    = "";
    String dsp = "";
      
    public JacksTestPanel()
    {
      super(null);
      super.setBorder( Global.BORDERS );
      super.setSize(700, 500);
      dtbl = new Virtualfile(9, "gunka");
      
        //Data Table Init
      Global.p3init(jlabel_title, this, true,  Global.D12P, 690, 20,  5,  5);
      jlabel_title.setHorizontalAlignment(jlabel_title.CENTER);
      Global.p3init(testInit, this, true,  Global.D10B, 100, 25,  5,  30);
      testInit.setText("Initialize");
      testInit.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dsp = "Initializing\n";
          jTextAreaRSP.setText(dsp);
          long exist = dtbl.exists();
          if(exist == -1)
            dsp += "Does not exist\n";
          else
          {
            dsp += "File exists - Deleting\n";
            jTextAreaRSP.setText(dsp);
            boolean excpt = false;
            try
            {
              dtbl.deleteFile(); 
            }catch(Exception ee)
            {
              dsp += "Delete exception: " + ee.getMessage() + "\n";
              excpt = true;
            }
            if ( ! excpt)
            dsp += "Delete successful\n";
          }//end if the file did not exist
          jTextAreaRSP.setText(dsp);
          dsp += "Now Appending Record\n";
          jTextAreaRSP.setText(dsp);
          DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
          Date date = new Date();
          String dtm = "TheKey\tFName\tLName\n"+
                       dateFormat.format(date)+"\tTom\tJones\n";
          dsp += "Appending: "+dtm;
          boolean rslt = false;
          try{rslt = dtbl.saveTableRecord(dtm);}catch(Exception e1){}
          dsp += "Status: ";
          if( ! rslt)
            dsp += "Error: "+dtbl.lastExceptionErrorText;
          else
            dsp += "Good return";
          dsp += "\n";
          jTextAreaRSP.setText(dsp);
        }//end on button click
      });//end addAction for button
      
        //Data Table Read First
      Global.p3init(testReadFirst, this, true,  Global.D10B, 100, 25,  115, 30);
      testReadFirst.setText("Get First");
      testReadFirst.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dsp+="\nGet First\n";
          jTextAreaRSP.setText(dsp);
          dtoken = "";
          String rslt = "";
          try
          {
            dtbl.resetTableToken();
            rslt = dtbl.getRecordUpdates();
          }catch(Exception e1){}
          if (rslt == null)
          {
            rslt = dtbl.lastExceptionErrorText;
          }
          else
          {
            dtoken = dtbl.getRecordUpdateToken();
          }//end if not return updated records
          dsp += "Token:"+dtoken+":\n";
          dsp += "First read:\n---------------------------\n";
          dsp += rslt+"---------------------------\n";
          jTextAreaRSP.setText(dsp);
        }//end do read first
      });//end addAction for button
      
        //Data Table Read Next
      Global.p3init(testReadNext, this, true,  Global.D10B, 100, 25, 225, 30);
      testReadNext.setText("Get Updates");
      testReadNext.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dsp+="\nGet Updates\n";
          jTextAreaRSP.setText(dsp);
          String rslt = "";
          try{rslt = dtbl.getRecordUpdates();}catch(Exception e1){}
          if (rslt == null)
          {
            rslt = dtbl.lastExceptionErrorText;
          }
          else
          {
            dtoken = dtbl.getRecordUpdateToken();
          }//end if not return updated records
          String lastRead = "Complete";
          if (dtbl.wasDatatableReadPartial()) lastRead = "Partial";
          dsp += "New Token:"+dtoken+":\nLast read was "+lastRead+"\n";
          dsp += "Update read data\n---------------------------\n";
          dsp += rslt+"---------------------------\n";
          jTextAreaRSP.setText(dsp);
        }//end do read updates
      });//end addAction for button
      
        //Data Table Purge
      Global.p3init(testPurge, this, true,  Global.D10B, 100, 25, 335, 30);
      testPurge.setText("Purge");
      testPurge.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dsp+="\nPurging\n";
          jTextAreaRSP.setText(dsp);
          String rslt;
          try
          {
            if(dtbl.purgeTable())
              rslt = "Purge completed successfully";
            else
              rslt = "Purge was not successful";
          }catch(Exception ex){rslt = ex.getMessage();}
          
          dsp +=rslt+"\n";
          jTextAreaRSP.setText(dsp);
        }//end do purge
      });//end addAction for button
      
        //Data Table Write New text
      int vertOff = 60;
      Global.p3init(testWrite, this, true,  Global.D10B, 150, 20, 460, vertOff);
      testWrite.setText("Append Record");
      testWrite.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dsp+="\nAppend Record\n";
          jTextAreaRSP.setText(dsp);
          String dtm = jTFcol1.getText()+"\t"+
                       jTFcol2.getText()+"\t"+
                       jTFcol3.getText()+"\t"+
                       jTFcol4.getText()+"\n";
          dsp += "Appending: "+dtm;
          
          boolean rslt = false;
          String errtxt = "";
          try{rslt = dtbl.saveTableRecord(dtm);}
          catch(Exception ex)
          {
            rslt = false;
            errtxt = ex.getMessage();
          }//end if there was an exception
          
          dsp += "Status: ";
          if( ! rslt)
            dsp += "Error: "+errtxt;
          else
            dsp += "Good return";
          dsp += "\n";
          jTextAreaRSP.setText(dsp);
        }//end do append record
      });//end addAction for button
      
      
      //     record columns
      Global.p3init(jTFcol1, this, true,  Global.D10P, 100, 20, 5, vertOff);
      jTFcol1.setText("index");
      Date datex = new Date();
      Global.p3init(jTFcol2, this, true,  Global.D10P, 100, 20, 120, vertOff);
      jTFcol2.setText(""+datex.getTime());
      Global.p3init(jTFcol3, this, true,  Global.D10P, 100, 20, 235, vertOff);
      jTFcol3.setText("Tom");
      Global.p3init(jTFcol4, this, true,  Global.D10P, 100, 20, 350, vertOff);
      jTFcol4.setText("Jones");
      
        //Test a Lock
      vertOff += 30;
      Global.p3init(jTFLockName, this, true,  Global.D10P, 150, 20, 5, vertOff);
      jTFLockName.setText(user.getUserLockName());
      Global.p3init(testLockInfo, this, true,  Global.D10B, 150, 20, 165, vertOff);
      testLockInfo.setText("Test Lock");
      testLockInfo.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dsp+="\nGetting Lock Info\n";
          jTextAreaRSP.setText(dsp);
          String lockname = jTFLockName.getText();
          if (lockname.equals(""))
          {
            dsp+="\nLock name must not be blank\n";
            jTextAreaRSP.setText(dsp);
            return;
          }
          if (lockname.length() < 4)
          {
            dsp += "\nLock name must be greater than 4 characters.\n";
            jTextAreaRSP.setText(dsp);
            return;
          }
          NetLock thelock = new NetLock(lockname);
          String rslt = thelock.getLockInfo();
          dsp += "\nLock info for: "  +lockname;
          dsp += "\nresult: "  +rslt;
          dsp += "\nEmail: "+thelock.email+"\n";
          jTextAreaRSP.setText(dsp);
        }//end get info
      });//end addAction for button
      
        //Response JTextArea
      vertOff += 30;
      
      jTextAreaRSP.setWrapStyleWord(true);
      jTextAreaRSP.setTabSize(2);
      jTextAreaRSP.setLineWrap(true);
      jTextAreaRSP.setVisible(true);
      jTextAreaRSP.setEditable(true);
      jTextAreaRSP.setForeground(new Color(187, 0, 0));
      jTextAreaRSP.setFont(Global.D12B);
      
      
      Global.p3init(jvsRSPscrlpane,     this, true,  Global.D12P, 690, 300,  5, vertOff);
      jvsRSPscrlpane.setVerticalScrollBarPolicy(jvsRSPscrlpane.VERTICAL_SCROLLBAR_ALWAYS);
      jvsRSPscrlpane.setVisible(true);
      jvsRSPscrlpane.setHorizontalScrollBarPolicy(jvsRSPscrlpane.HORIZONTAL_SCROLLBAR_ALWAYS );
      jvsRSPscrlpane.getViewport().add(jTextAreaRSP);
      super.add(jvsRSPscrlpane);
    }//end constructor
  }//end child panel class
}//end dialog class
