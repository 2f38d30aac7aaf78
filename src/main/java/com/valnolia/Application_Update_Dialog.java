package com.valnolia;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Dialog that downloads update files into the working directory. On success it sets map.dop3update
 * true and closes, so the code that opened it can run the update; every other way out leaves the
 * flag false.
 */
class Application_Update_Dialog extends JDialog
{
   JLabel jLabel_title   = new JLabel();  // labels/buttons
   JLabel jLabel_file    = new JLabel();
   JButton jButton_close = new JButton();
   JButton jButton_check = new JButton();
   JProgressBar progressBar = new JProgressBar();

   int dlgx = 400;             // window size
   int dlgy = 270;
   long sourceDate;            // source date 

   Data_User_Settings user = Data_User_Settings.get_Pointer();
   MainApplicationPanel map = Global.mainApplicationPanel;
   
  /********** CONSTRUCTOR **********/
   public Application_Update_Dialog(Frame parent, boolean modality)
   {
      super(parent, modality);
      setTitle("Update Your Copy of the "+Global.mainAppName+" system");
      // dlgx and dlgy also set the hidden alpha/beta click areas in processMouseClick, so resizing
      // the window moves those areas.
      setSize(new Dimension(dlgx,dlgy));  // window height:270 width:400
      setResizable(false);                // no resize
      setLocationRelativeTo(parent);
      jLabel_title.setSize(new Dimension(390,35));
      jLabel_title.setLocation(new Point(5,10));
      jLabel_title.setVisible(true);
      jLabel_title.setText("Update Your Copy of the "+Global.mainAppName+" system");
      jLabel_title.setFont(new Font("Dialog", 1, 16));
      jLabel_title.setForeground(new Color(170, 0, 0));
      jLabel_title.setHorizontalAlignment(SwingConstants.CENTER);
      jButton_check.setVisible(true);
      jButton_check.setText("Update Now");
      jButton_check.setSize(new Dimension(150,40));
      jButton_check.setLocation(new Point(125,50));
      jLabel_file.setSize(new Dimension(390,15));
      jLabel_file.setLocation(new Point(5,100));
      jLabel_file.setVisible(true);
      jLabel_file.setText("");
      jLabel_file.setFont(new Font("Dialog", 1, 11));
      jLabel_file.setHorizontalAlignment(SwingConstants.CENTER);
      progressBar.setMinimum(0);
      // Placeholder range; getaurl resets the maximum for each file from its Content-Length.
      progressBar.setMaximum(3);
      progressBar.setValue(1);
      progressBar.setVisible(false);
      progressBar.setSize(new Dimension(200,25));
      progressBar.setLocation(new Point(100,125));
      jButton_close.setVisible(true);
      jButton_close.setSize(new Dimension(80,40));
      jButton_close.setText("Close");
      jButton_close.setLocation(new Point(160,175));
      getContentPane().add(jLabel_title);
      getContentPane().add(jButton_check);
      getContentPane().add(jLabel_file);
      getContentPane().add(progressBar);
      getContentPane().add(jButton_close);
      // With no layout manager, the setSize and setLocation calls above decide where every control
      // sits.
      getContentPane().setLayout(null);
      jButton_close.addActionListener(new ActionListener() {  // close event
         public void actionPerformed(ActionEvent e) {
           jButton_closeActionPerformed(e); } });
      jButton_check.addActionListener(new ActionListener() { // update event
         public void actionPerformed(ActionEvent e) {
           jButton_checkActionPerformed(e); } });
      // Registered on the dialog itself, so presses on the buttons or labels do not reach
      // processMouseClick.
      addMouseListener(new MouseAdapter() {      // alpha/beta test click event
         public void mousePressed(MouseEvent e) { processMouseClick(e); } });  
   } // end of Application_Update_Dialog constructor

/**************************************************************************
   * user clicked the close button 
   *************************************************************************/
   void jButton_closeActionPerformed(ActionEvent e)
   {
      thisWindowClosing2();
   } // end of jButton_closeActionPerformed
   
   /** Close the dialog without performing an update **/
   void thisWindowClosing2()
   {
      map.dop3update = false;
      setVisible(false);               // hide the frame
      dispose();
   } // end of thisWindowClosing2
   
/**************************************************************************
   * user clicked the check for updates button 
   *************************************************************************/
   void jButton_checkActionPerformed(ActionEvent e)
   {
      // Downloads run on the event thread, so the buttons stay disabled until every download has
      // finished or failed.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      jButton_check.setEnabled(false);
      jButton_close.setEnabled(false);
      String base = "https://software-vendor.example/updates/";  // base url for releases
      try
      {
         URL baseURL = new URL(user.getLicURL());
         base = baseURL.getProtocol() + "://" + baseURL.getAuthority() + "/updates/";
      }
      catch (Exception ex)
      {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(this,ex,"Application Update: Creating BaseURL");
      }
      // go get the new files
      File libdir = new File("lib");
      if (!libdir.exists()) libdir.mkdir();
      // getaurl is called before the && so each library is still fetched after an earlier failure,
      // and the flag ends true only if all of them succeed. Putting map.allowupdates first would
      // skip the later downloads.
      map.allowupdates = getaurl(base+"lib/pd4ml.jar",   "lib/pd4ml.jar");    // PD4ML PDF lib
      map.allowupdates = getaurl(base+"lib/pd4ml_rc.jar","lib/pd4ml_rc.jar") && map.allowupdates; // PD4ML resource lib
      map.allowupdates = getaurl(base+"lib/ss_css2.jar", "lib/ss_css2.jar") && map.allowupdates;  // PD4ML resource lib
      map.allowupdates = getaurl(base+"p3update.jar", "p3update.new") && map.allowupdates;   // P3 auto-updater
      // From here on, each step runs only if everything before it succeeded. The updater jar is
      // swapped in before the main jar is fetched, and valnolia.new is left under that name.
      if (map.allowupdates)                              // if update was ok so far
         map.allowupdates = fixupdatejar();                  // replace jar file
      if (map.allowupdates)                              // if update was ok so far
         map.allowupdates = getaurl(base+"valnolia.jar", "valnolia.new"); // main system code
      if (user.hasExtAcctLicense())
      {
         if (map.allowupdates)                           // and update integration library
           map.allowupdates = getaurl(base+"p3qbint.dll", "p3extpkg.new"); // extapi integration system
         if (map.allowupdates)                           // update config utility
            map.allowupdates = getaurl(base+"P3QBCfg.exe", "P3ExtCfg.new"); // extapi config utility
      }
      jButton_check.setEnabled(true);
      jButton_close.setEnabled(true);
      progressBar.setVisible(false);
      setCursor(Cursor.getDefaultCursor());
      // then start to shutdown and restart
      if (map.allowupdates)                              // if update was ok so far
      {  // remember the release date of the code so we'll know if any changes come across
         // The release date is recorded only after a fully successful update.
         user.lastreleasedate = user.currentreleasedate;
         map.dop3update = true;                          // tell code below will call update code
         setVisible(false);                            // hide the frame
         dispose();
      }
   } // end of jButton_checkActionPerformed
/**************************************************************************
   * download a file from the Internet 
   * @return true if it was able to get the file, false if it could not
   *************************************************************************/
   boolean getaurl(String srcURL, String destFile)
   {
      progressBar.setVisible(true);
      try
      {
         if (user.use_Proxy_Settings)                    // if proxy information provided
         {
            // These are JVM-wide properties and stay set for every later connection. A null host
            // or port makes setProperty throw, which the catch below turns into a false result.
            Properties systemProperties = System.getProperties();
            systemProperties.setProperty("http.proxyHost", user.proxy_Host);
            systemProperties.setProperty("http.proxyPort", user.proxy_Port);
         }
         URL sourceURL = new URL(srcURL);                 // get the new file
         File copy = new File(destFile);                  // and save where indicated
         HttpURLConnection sourceConnection =
         (HttpURLConnection)sourceURL.openConnection();
         sourceConnection.setRequestProperty(             // identify the client
                 "User-Agent", "ValnoLia/1.0 "+user.custid);
         // Returns 0 both when the connection fails and when the server sends no Last-Modified
         // header, so either case is treated as a failed download.
         sourceDate = sourceConnection.getLastModified(); // get as well
         if (sourceDate == 0)                             // if cannot get source file (bad proxy?)
         {                                                // inform user and exit
            JOptionPane.showMessageDialog(this,
                    "Unable to connect to the P3Software server.\n"+
                    "Make sure you are connected to the Internet\nand try again. ",
                       "Update Failed", JOptionPane.WARNING_MESSAGE);
            return false;
         }
         // The value is -1 when the server sends no length. The bar then gets a maximum of 0, and
         // the final length check fails.
         int urllen = sourceConnection.getContentLength();  // length of downloading file
         // The bar counts 20000-byte steps, e.g. 1,000,000 bytes gives a maximum of 50.
         progressBar.setMaximum(urllen/20000);
         // Drops the last four characters, e.g. "lib/pd4ml.jar" becomes "lib/pd4ml" and
         // "valnolia.new" becomes "valnolia". destFile must be at least 4 characters long.
         jLabel_file.setText("Downloading "+destFile.substring(0,destFile.length()-4));
         // paintImmediately is needed because the event thread is busy in this loop and an
         // ordinary repaint would wait until the handler returns.
         jLabel_file.paintImmediately(0,0,400,20);
         InputStream sourceIn = sourceConnection.getInputStream();
         BufferedInputStream bis = new BufferedInputStream(sourceIn);
         FileOutputStream copyOut =         
                new FileOutputStream(copy);
         BufferedOutputStream bos =
                new BufferedOutputStream(copyOut);
         int b; int cpylen=0;
         getContentPane().paintAll(getContentPane().getGraphics());
         while ((b=bis.read()) != -1)
         {
            bos.write(b);
            cpylen++;
            // True on every multiple of 20000 bytes (cpylen % 20000 == 0).
            if (cpylen - cpylen/20000*20000 == 0)
            {
               progressBar.setValue(cpylen/20000);
               progressBar.paintImmediately(0,0,200,25);
            }
         }
         bis.close();bos.close(); sourceIn.close(); copyOut.close();
         // The download counts as good only when the bytes copied equal the declared
         // Content-Length.
         if (urllen == cpylen)
            return true;
         JOptionPane.showMessageDialog(this, 
                                       "The "+Global.mainAppName+" system update failed - please try again.",
                                       "Update Failed",JOptionPane.WARNING_MESSAGE);
         return false;
      }
      catch (Exception e)
      {
         // Any exception, including a malformed URL or an I/O error, is shown in the log viewer
         // and ends in false.
         Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(map.lpc), e,
           "Exception in Update Download process in URL copy.");
      }
      return false;
   } // end of getaurl
/**************************************************************************
   * copy the downloaded file to the main program file 
   *************************************************************************/
   boolean fixupdatejar()
   {
      // Only the updater jar is swapped here; the main jar stays as valnolia.new.
      return updatefile2("p3update"); } // update the overseer code
/**************************************************************************
   * copy the downloaded file to the program file 
   * @return true if it updated the file , false if it could not
   *************************************************************************/
   boolean updatefile2(String fnam)
   {
      try
      {
         File p3new = new File(fnam+".new");
         // No message is shown when the .new file is missing.
         if (!p3new.exists()) return false;
         // rename existing file (if there is one) to .old, then rename the new one into place
         File p3ren = new File(fnam+".old"); 
         if (p3ren.exists()) p3ren.delete();
         File p3exp = new File(fnam+".jar");
         // The result is ignored, so a missing current jar does not stop the update.
         if (!p3exp.renameTo(p3ren)) {}  // rename current jar to .old
         if (p3new.renameTo(p3exp))
            return true;
         // Tries to put back the jar moved to .old. Both failure paths show the same message and
         // return false.
         if (!p3ren.renameTo(p3exp))     // try to restore the old jar
         {
            JOptionPane.showMessageDialog(this, "Unable to update existing "+
               Global.mainAppName+" system file: "+fnam+".\n",
               "Update Error",JOptionPane.WARNING_MESSAGE);
            return false;
         }
         JOptionPane.showMessageDialog(this, "Unable to update existing "+
            Global.mainAppName+" system file: "
            +fnam+".\n",
            "Update Error",JOptionPane.WARNING_MESSAGE);
         return false;
      }
      catch (SecurityException se)
      {
         Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), se,
           "There was an security exception updating (" + fnam + ")");
         return false;
      }
   } // end of updatefile2
   
   
   //**********************************************
   //* pop up prompt to see if user wants to get the alpha or beta edition
   //**********************************************
   private void processMouseClick(MouseEvent e)
   {
      String alphabeta = "alpha";
      // Coordinates include the window frame. Alpha requires x >= 370 and y <= 70; beta requires x
      // >= 370 and y >= 240. Any other press does nothing.
      if (e.getX() < dlgx-30) return;  // must click near the right edge
      if (e.getY() > 70)
      {
         if (e.getY() < (dlgy-30) ) return;  // must click in right location
         alphabeta = "beta";
      }
      String betamsg = "This will download the current "+alphabeta+
              " version.\nWould you like to continue?\n";
      String[] btns = {"Continue","Cancel"};
      int result = JOptionPane.showOptionDialog(this, betamsg, 
              "Update to "+alphabeta+" Version", 
              JOptionPane.YES_NO_OPTION,
              JOptionPane.WARNING_MESSAGE, null, btns, btns[1]);
      // "Continue" is option 0, which equals OK_OPTION. Cancel or closing the prompt also closes
      // this dialog with no update.
      if (result != JOptionPane.OK_OPTION)  // if user decided not to
      {
         map.dop3update = false;
         setVisible(false);               // hide the frame
         dispose();
         return;
      }
      // Repaints the area under the prompt before the blocking downloads start.
      getContentPane().paintAll(getContentPane().getGraphics());
      getParent().paintAll(getParent().getGraphics());
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      jButton_check.setEnabled(false);
      jButton_close.setEnabled(false);
      // Files come from the alpha or beta subfolder under /updates/ on the licence host when the
      // licence URL parses.
      String base = "http://test.software-vendor.example/updates/";  // base url for releases
      try
      {
         URL baseURL = new URL(user.getLicURL());
         base = baseURL.getProtocol() + "://" + baseURL.getAuthority() + "/updates/";
      }
      catch (Exception ex)
      {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), ex,
          "Application Update: Creating Base URL");
      }
      // go get the new files
      File libdir = new File("lib");
      if (!libdir.exists()) libdir.mkdir();
      map.allowupdates = getaurl(base+alphabeta+"/lib/pd4ml.jar","lib/pd4ml.jar");    // PD4ML PDF lib
      map.allowupdates = getaurl(base+alphabeta+"/lib/pd4ml_rc.jar","lib/pd4ml_rc.jar") && map.allowupdates; // PD4ML resource lib
      map.allowupdates = getaurl(base+alphabeta+"/lib/ss_css2.jar","lib/ss_css2.jar") && map.allowupdates;   // PD4ML resource lib
      map.allowupdates = getaurl(base+alphabeta+"/p3update.jar", "p3update.new") && map.allowupdates;  // P3 auto-updater
      if (map.allowupdates)                                // if update was ok so far
         map.allowupdates = fixupdatejar();                    // replace jar file
      if (map.allowupdates)                                // if update was ok so far
         map.allowupdates = getaurl(base+alphabeta+"/valnolia.jar", "valnolia.new"); // main system code
      // This path checks whether integration is enabled, not the user's licence as the button path
      // does.
      if (Accounting_Integration.isExtAcctEnabled())
      {
         if (map.allowupdates)                             // and update integration library
           map.allowupdates = getaurl(base+alphabeta+"/p3qbint.dll", "p3extpkg.new"); // extapi integration system
         if (map.allowupdates)                             // update config utility
            map.allowupdates = getaurl(base+alphabeta+"/P3QBCfg.exe", "P3ExtCfg.new"); // extapi config utility
      }
      jButton_check.setEnabled(true);
      jButton_close.setEnabled(true);
      progressBar.setVisible(false);
      setCursor(Cursor.getDefaultCursor());
      // then start to shutdown and restart
      if (map.allowupdates)                                // if update was ok so far
      {                                                    // then restart and finish there
         map.dop3update = true;                            // tell code below will call update code
         setVisible(false);                            // hide the frame
         dispose();
      }
      return;
   }
   
}  // end of Application_Update_Dialog class
