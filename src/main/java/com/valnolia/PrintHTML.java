/*
 * Writes a report as HTML into a file in the user's local temp directory, then turns it into the
 * chosen output. For pdf it renders with PD4ML; for other types it renames the file to the
 * selected extension. Callers set the filename and output type, call open, write pieces, then call
 * close. write and close do nothing and return false unless open succeeded, which isPrintOK
 * tracks. Failures are recorded as a numeric type and a message and shown by rpterr. Static
 * helpers let the user pick a format and turn an HTML string into a PDF in one call.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Insets;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;

import org.zefer.pd4ml.PD4Constants;
import org.zefer.pd4ml.PD4ML;

public class PrintHTML
{
  /**
   * Parallel to defFormats: the prompt at index i selects the format key at the same index, and
   * "Direct to Printer" maps to an empty key.
   */
  private static final String defPrompts[] =
  {
    "Web - html",
    "Word - doc",
    "Excel - xls",
    "Portable Document Format - pdf",
    "Direct to Printer"
  };
  private static final String defFormats[] =
  {
    "html",
    "doc",
    "xls",
    "pdf",
    ""
  };
  
  /**
   * Base name of the temp file. The file carries no extension until close renames it or makepdf
   * writes a separate .pdf beside it.
   */
  String filename;
  public String extension = "html";
  /**
   * Set only by setOutputType when the type is pdf in any case; close then renders a PDF instead
   * of renaming.
   */
  boolean pdfOutput = false;
  boolean landscape = false;
  /**
   * Layout width handed to PD4ML's setHtmlWidth when rendering a PDF.
   */
  int HTMLWidth = 700;

  BufferedWriter htmlfile = null;
  FileWriter htmlfw  = null;
  File htmlfl  = null;
  private Data_User_Settings user = null;

  /**
   * Error type shown by rpterr: 1 or 2 when the file cannot be opened, 3 or 4 when the doctype
   * cannot be written, 5 on close, 6 on write.
   */
  public int htmlerrtyp = 0;
  public String htmlerrtxt = "";
  public boolean isPrintOK = false;

  protected PrintHTML()
  {
    user = Data_User_Settings.get_Pointer();
    filename = "report";
    extension = "html";
  }
  /** this routine opens the output text file in the local temp directory
  */
  protected boolean open()
  {
    isPrintOK = false;
    String tempLoc = user.getLocalTempDir();
    String seperator = System.getProperty("file.separator");
    if (!tempLoc.endsWith(seperator))
    {
      tempLoc += seperator;
    }
    //replace illegal characters from fileName
    filename = filename.replaceAll("[^0-9a-zA-Z-+]", "_");

    // The File is kept so that close can rename it and getFilePath and displayInBrowser can find
    // it.
    htmlfl  = new File(tempLoc + filename);
    htmlerrtyp = 0;
    htmlfile = null;
    try
    {
      // FileWriter truncates any existing file with the same name, so each open starts an empty
      // report.
      htmlfw = new FileWriter(tempLoc + filename);
      htmlfile = new BufferedWriter(htmlfw, 5000);
    }
    catch (FileNotFoundException fnfe)
    {
      htmlerrtyp = 1;
      htmlerrtxt = fnfe.getMessage();
      rpterr();
      return false;
    }
    catch (IOException ioe)
    {
      htmlerrtyp = 2;
      htmlerrtxt = ioe.getMessage();
      rpterr();
      return false;
    }
    isPrintOK = true;
    return true;
  }
  /**
   * The title argument is not used; after the plain open, only the doctype line is written.
   */
  protected boolean open(String title)
  {
    if (!open())
    {
      return false;
    }
    try
    {
      htmlfile.write("<!DOCTYPE html>");
    }
    catch (FileNotFoundException fnfe)
    {
      htmlerrtyp = 3;
      htmlerrtxt = fnfe.getMessage();
      rpterr();
      return false;
    }
    catch (IOException ioe)
    {
      htmlerrtyp = 4;
      htmlerrtxt = ioe.getMessage();
      rpterr();
      return false;
    }
    isPrintOK = true;
    return true;
  }
  protected void rpterr()
  {
    JOptionPane.showMessageDialog(
      Global.getParentDialog(null),
      "There was a problem with the html report file\n\n"
      + "Error type: " + htmlerrtyp
      + "\n\nMessage: " + htmlerrtxt,
      "HTML File Error",
      JOptionPane.ERROR_MESSAGE
      );
  }
  /** this routine writes the closing tags, closes the output text file
   * and converts it to the selected output type
   */
  protected boolean close()
  {
    // Without a successful open there is no writer to close, so the method returns false at once.
    if (!isPrintOK)
    {
      return false;
    }
    try
    {
      htmlfile.write("</BODY>\n</HTML>\n");
      htmlfile.close();
      // For PDF the HTML temp file keeps its bare name, and makepdf writes filename.pdf next to
      // it.
      if (pdfOutput)
      {
        return makepdf();
      }
      // Any earlier file with the final name is deleted first, so the rename can take its place.
      // Example: "report" becomes "report.doc", or "report." when the extension is empty.
      File finaloutput = new File(htmlfl.getAbsolutePath() + "." + extension);
      boolean returnval = finaloutput.delete();
      System.out.println("result of delete" + returnval);
      htmlfl.renameTo(finaloutput);
      return true;
    }
    catch (Exception ioe)
    {
      htmlerrtyp = 5;
      htmlerrtxt = ioe.getMessage();
      rpterr();
      return false;
    }
    }
  /**
   * Closes the writer only: no closing tags are written and no conversion or rename takes place.
   */
  protected boolean close(String text)
  {
    if (!isPrintOK)
    {
      return false;
    }
    try
    {
      htmlfile.close();
      return true;
    }
    catch (Exception ioe)
    {
      htmlerrtyp = 5;
      htmlerrtxt = ioe.getMessage();
      rpterr();
      return false;
    }
  }
  protected boolean write(String output)
  {
    if (!isPrintOK)
    {
      return false;
    }
    try
    {
      htmlfile.write(output);
      return true;
    }
    catch (Exception ioe)
    {
      htmlerrtyp = 6;
      htmlerrtxt = ioe.getMessage();
      rpterr();
      return false;
    }
    }
  protected void setOutputType(String filetype)
  {
    extension = filetype;
    if (filetype.equalsIgnoreCase("pdf"))
    {
      pdfOutput = true;
    }
  }
/** this routine gets the full pathname of the htmlfile for any further display
*/
  protected String getFilePath()
  {
    // Returns the temp path without an extension; callers append "." plus the extension, as
    // createPDF does.
    return htmlfl.getAbsolutePath();
  }
/** this routine opens the finished report in a browser
*/
  protected void displayInBrowser()
  {
    htmlfl.getAbsolutePath();
    try
    {
			// Builds a file URL for the final output name. A MalformedURLException is swallowed,
			// so nothing opens.
			String url = new File(htmlfl.getAbsolutePath() + "." + extension).toURI().toURL().toString();
			displayInBrowser(url);
  	}
		catch (MalformedURLException e)
		{
		}
  }

  protected void displayInBrowser(String inputURL)
  {
    // A launch failure is printed and also shown in a log viewer dialog instead of being thrown.
    try
    {
      BrowserLauncher.openURL(inputURL);
    }
    catch (Exception eio)
    {
      System.out.print(eio.getMessage());
      Util_Text_Area_LogViewer_Dialog.showLog(new Dialog(null, false), eio.getMessage(), "Error Launching Browser");
    }
  }
  public void setLandscapeOrientation(boolean landscapevalue)
  {
    landscape = landscapevalue;
  }
  private boolean makepdf()
  {
    // Renders the temp HTML file, read as UTF-8, into filename.pdf in the same temp directory.
    try
    {
      PD4ML pd4ml = new PD4ML();
      String pdffn = filename + ".pdf";
      try
      {
        pd4ml.enableDebugInfo();
        pd4ml.generatePdfa(true);
	      pd4ml.useTTF( "java:fonts", true );
        pd4ml.setDefaultTTFs( "Times New Roman","Arial", "Courier New" );
 	      // Physical unit dimensions are protected only in portrait mode.
 	      if (!landscape)
 	        pd4ml.protectPhysicalUnitDimensions();

        // A metric flag starting with "N" selects Letter with insets of 18; anything else selects
        // A4 with 10 mm insets. Landscape swaps the orientation of either size.
        if (user.metricflag.startsWith("N"))
        {
          pd4ml.setPageSize(landscape?pd4ml.changePageOrientation(PD4Constants.LETTER):PD4Constants.LETTER);
	     	  pd4ml.setPageInsets( new Insets( 18,18,18,18 ) );
        }
        else 
        {
       	  pd4ml.setPageSize(landscape?pd4ml.changePageOrientation(PD4Constants.A4):PD4Constants.A4);
	     	  pd4ml.setPageInsetsMM( new Insets( 10,10,10,10 ) );
        }

        pd4ml.setHtmlWidth(HTMLWidth);

        String tempLoc = user.getLocalTempDir();
        String seperator = System.getProperty("file.separator");
        if (!tempLoc.endsWith(seperator))
        {
          tempLoc += seperator;
        }
        // Using the temp directory as the base URL lets relative references in the HTML resolve
        // against that directory.
        URL base = new File(tempLoc).toURI().toURL();
        FileInputStream htmlStream = new FileInputStream(tempLoc + filename);
        InputStreamReader isr = new InputStreamReader(htmlStream, "UTF-8");
        File f = new File(tempLoc + pdffn);
        // Up to three render attempts, each failure followed by a one-second pause. If the pause
        // is interrupted, the interrupt flag is restored and the loop carries on.
        boolean written = false;
        // retry a few times in case the pdf file is still locked
        for (int i = 0; i < 3; i++) 
        {
          try
          {
            FileOutputStream pdfStream = new FileOutputStream(f);
            pd4ml.render(isr, pdfStream, base);
            pdfStream.close();
            written = true;
            break;
          }
          catch(Exception e)
          {
            try
            {
              // sleep for a 1000 ms
              Thread.sleep(1000);
            }
            catch (InterruptedException ex)
            {
              Thread.currentThread().interrupt(); 
            }
          }
        }
        if(!written)
        {
          JOptionPane.showMessageDialog(null, "The " + Global.mainAppName + " system is not able to write\nthe PDF file to your system's temporary directory.\n\n"
            + "If this situation persists contact \nP3Software support.", "Temp Directory Unavailable", JOptionPane.ERROR_MESSAGE);
          return false;
        }
        htmlStream.close();
        return true;
      }
      catch (IOException exc)
      {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), exc, "I/O Problem inside PrintHTML.makepdf():");
        return false;
      }
    }
    catch (Error cnf)
    {
      // Catching Error covers the case where the PD4ML classes cannot be loaded. The message
      // depends on how the application was launched, and this path always returns false.
      String message;
      int resp;
      if (!Global.isWebLaunched)
      {
      message = "The PDF creator library files are not installed.\n"
        + "Please run the Global/Update Application function\n"
        + "to install the missing libraries.\n"
        + "\nIf problem persists contact P3Support";

      JOptionPane.showMessageDialog(Global.getParentDialog(null), message, "PDF Library Error", JOptionPane.ERROR_MESSAGE);
      }
      else
      {
      message = "Sorry, the PDF File Creator is unavailable. For now,\n"
        + "we will proceed without the creating a PDF file.\n"
        + "\nIf you launched the " + Global.mainAppName + " system from a Desktop Icon,\n"
        + "that Launch Icon probably needs to be replaced. \n"
        + "\nWould you like to update your Desktop Launch Icon now?";
        resp = JOptionPane.showConfirmDialog(Global.getParentDialog(null), message, "PDF Library Error", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
        // Only a yes answer triggers the launch file update; the report is not retried.
        if  (resp == JOptionPane.YES_OPTION)
        {
          Global.mainApplicationPanel.updateJNLPFile(true);
        }
        
      }
      return false;
    }
  }
  public static String createPDF(String htmltxt, String filename)
  {
      // Returns the full path of the PDF, or an empty string when close fails. Example: "Q1 sales"
      // gives the temp path ending in "Q1_sales.pdf", the same file makepdf writes.
      PrintHTML out = new PrintHTML();
      out.filename = filename;
      //replace illegal characters from fileName
      out.filename = out.filename.replaceAll("[^0-9a-zA-Z-+]", "_");
      out.setOutputType("pdf");
      out.open("");
      out.write(htmltxt);
      if (out.close())
      {
        return out.getFilePath() + "." + out.extension;
      }
      else
      {
        return "";
      }
  }
  /**
   *
   * @param c is the parent component for the dialog box
   * @return FormatKey string for Format Key
   */
  public static String formatSelectDialog(Component c)
  {
    return formatSelectDialog(c, defPrompts, defFormats);
  }

  /**
   *
   * @param c is the parent component for the dialog box
   * @param prompts an array of readable format prompts
   * @param formats an array containing corresponding String format keys for the Prompt array
   * @return FormatKey string for Format Key
   */
  public static String formatSelectDialog(Component c, String prompts[], String formats[])
  {
    // Passing an array shows a selection list; the result is null when the dialog is cancelled.
    Object sel = JOptionPane.showInputDialog(
            c,
            "Please Select the File Format for your Report",
            "File Format Selector",
            JOptionPane.QUESTION_MESSAGE,
            null,prompts,prompts[0]);
    if (sel == null)
    {
      return null;
    }
    // The chosen prompt is matched by equals, and the format at the same index is returned; null
    // is returned when nothing matches.
    for (int i = 0; i < prompts.length; i++)
    {
      if (((String) sel).equals(prompts[i]))
      {
        return formats[i];
      }
    }
    return null;
  }

}
