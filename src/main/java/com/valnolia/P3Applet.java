package com.valnolia;

import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.net.InetAddress;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import netscape.javascript.JSException;

/**
 * Applet entry point. It registers itself in Global, reads the page parameters once per browser
 * JVM, and from start() runs the application in its own window.
 */
public class P3Applet extends JApplet
{

  JProgressBar            jPBar_Loading;
  
  JLabel jLabelSplash, jLabelSplashText;
  JLabel jLabelLoadedText1 = new JLabel("Loading the " + Global.mainAppName + " system...", JLabel.CENTER);
  JLabel jLabelLoadedText2 = new JLabel("", JLabel.CENTER);

  int appheight = 0;
  int appwidth = 0;

  Data_User_Settings user;

  MainApplicationPanel ourMainAppPanel;

  boolean alreadyRunning = false; // set true if the system has already been started in this browser
  
  boolean suppressCourtesyNote = false;
  

  //Construct the applet
  public P3Applet()
  {
  }

  //Initialize the applet
  public void init()
  {
    setLayout(null);
    Global.ourapplet = this;
    Global.isApplet = true;
    Global.isWebLaunched = true;
       
    try 
    { // get our machine's IP and stor it for later use.
      InetAddress thisIp = InetAddress.getLocalHost();
      // InetAddress.toString gives the host name and address joined by '/'. On failure the
      // exception is shown and applet_IP is not set here.
      Global.applet_IP = thisIp.toString();
    }
    catch (Exception e)
    { // if there is an exception, log it and leave the IP blank.
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this.rootPane),e, "Exception Getting Local Host");
    }

    // on a Mac, use Cross-Platform LAF and resize the app Panel.
    String osName = System.getProperty("os.name").toLowerCase();

    if (osName.startsWith("mac os x"))
    {
      Global.isMac = true;
      try
      {
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName()); //paint with java
        SwingUtilities.updateComponentTreeUI(Global.getParentFrame(this)); // do it on our frame
        Global.getParentFrame(this).pack(); // re pack it now that it's different
      }
      catch (Exception e)
      {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this.rootPane), e, "Exception setting our LookAndFeel\n");
      }
    }
 
    String inEmailParam = getParameter("email");

    // Global is static, so this flag survives a reload of the page in the same browser JVM. A
    // second instance takes the else branch and never starts the application.
    if (!Global.weAreAlreadyLoaded)
    {
      Global.weAreAlreadyLoaded = true; // indicate we are loaded for next times
      
      Global.applet_email = inEmailParam;
      Global.applet_password = getParameter("password");
      Global.applet_custid = getParameter("cid");
      Global.applet_rmtscript = getParameter("script");
      Global.applet_finpage = getParameter("finpage");
      Global.applet_comurl = "https://" + getParameter("comurl");
      
      Global.applet_splashurl = getParameter("image");

      Global.p3init(jLabelLoadedText1, getContentPane(), true, Global.D12B, 500, 20, 0, 50);
      Global.p3init(jLabelLoadedText2, getContentPane(), true, Global.D12B, 500, 20, 0, 75);

      // Paints the loading text right away instead of waiting for a normal repaint.
      jLabelLoadedText1.paintImmediately(0, 0, 500, 20);
    }
    else
    {
      String dlgmsg = "There is a problem. There is data left over in the browser\n" + "system from an earlier session running the " + Global.mainAppName + " system.\n" + "The browser must be shut down and restarted before you can\n" + "log back in to the " + Global.mainAppName + " system. Sorry for the inconvenience.\n" + "Would you like to shut your browser down now or leave it\nrunning so you can access other active windows in your browser?\n";
      String[] btns =
      {
        "Shut Down Browser", "Leave Browser Running"
      };
      int result = JOptionPane.showOptionDialog(Global.mainFrameHome, dlgmsg, Global.mainAppName + " system - Browser Instance Old", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, btns, btns[1]);
      // "Shut Down Browser" is the first button, so it maps to YES_OPTION. System.exit ends the
      // whole JVM, not just this applet.
      if (result == JOptionPane.YES_OPTION) System.exit(0);
      
      // With this set, start(), stop(), destroy() and browserclosing() do nothing for this
      // instance.
      alreadyRunning = true;
      JOptionPane.showMessageDialog(this, Global.mainAppName + " system exiting and leaving your browser active.\n", Global.mainAppName + " system Information", JOptionPane.ERROR_MESSAGE);
      
      try
      {
        AppletContext ourContext = Global.ourapplet.getAppletContext();
        // Sends the page to finpage. Any failure, such as a missing or malformed URL, is silently
        // ignored.
        ourContext.showDocument(new URL(Global.applet_finpage), "_self");
      }
      catch (Exception e)
      {
      }
      
    }

  }

  //Start the applet
  public void start()
  {
    if (alreadyRunning) return; // we are too late to run, get out if we were already invoked.
    
    try
    {
      jLabelLoadedText1.setText("The " + Global.mainAppName + " system is now running in a separate application window.");
      jLabelLoadedText2.setText("Do NOT close this browser window, without first exiting from the application.");
      // Paints synchronously so both messages show before the application window is built.
      rootPane.paint(rootPane.getGraphics());

      JExpeditor ourmdi = new JExpeditor();
      // ourMainAppPanel is read from Global only after JExpeditor is constructed. stop() and
      // destroy() save through it.
      ourMainAppPanel = Global.mainApplicationPanel;
    }
    catch (JSException jse)
    {
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this.rootPane), jse, "P3Applet start() Exception");
      stop(); // close the system ourselves
    }
  }

  // get a pointer to the parent frame, recursively
  public Frame getParentFrame(Component c)
  {
    // Walks up the parent chain until it reaches a Frame. c must sit inside a Frame, because a
    // null parent is not handled.
    Container cont = c.getParent();
    if (cont instanceof Frame)
    {
      return (Frame) cont;
    }
    else
      return (getParentFrame(cont));
  }

  /**
   * Saves and shuts down unless this instance never started. The returned text is a fixed value.
   */
  public String browserclosing()
  {
    if (!alreadyRunning) ourMainAppPanel.saveDataAndShutDown();
    return new String("a string");
  }

  //Stop the applet
  public void stop()
  {
    if (alreadyRunning) return; // nothing was started in this instance, nothing to shut down.
    ourMainAppPanel.saveDataAndShutDown();
  }

  //Destroy the applet
  public void destroy()
  {
    if (alreadyRunning) return;
    ourMainAppPanel.saveDataAndShutDown();
  }

}
