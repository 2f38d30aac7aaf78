/*
 * Asks the server for price responses for one user, optionally scoped to one job or rate card, and
 * writes progress either into a Swing text area or into a growing string, depending on which
 * constructor built the object. fetchprices4user sends a FetchPrices request and, when the reply
 * code is "R", hands off to analyze_Get_Data_Feedback. That method groups the returned RFQPrices
 * records by jobid, opens each job (.PRJ) or rate card (ids starting with "R"), and applies every
 * record to its matching bid through updateJobBid before saving. When a target file cannot be
 * opened or locked, each record is returned to the server with status "R" by resetRFQstatus. The
 * job and rateCard fields set by the overloaded entry points steer both the request and which
 * already-loaded object is reused.
 */
package com.valnolia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

public class Fetch_Prices 
{
  /**
   * Text-area target and its size, used only when stringout is false so append2output can repaint
   * the whole area immediately.
   */
  JTextArea jTextarea = null;
  int taheight = 0;
  int tawidth = 0;
  String textout = "";
  /**
   * True selects string mode, where output collects in textout instead of the text area.
   */
  boolean stringout = true;
  
  /**
   * Set as soon as any RFQPrices record is grouped; decides whether "No Prices Fetched" is printed
   * and whether string mode prints the closing separator.
   */
  boolean updatesReceivedFlg = false;
   
  ServerRequest serverrequest = new ServerRequest();
  
  /**
   * Radio choices are captured once in the constructor, so later clicks on the buttons do not
   * affect this object; with both false, manually modified bids are replaced without asking.
   */
  boolean jRadio_NeverBool = false;
  boolean jRadio_PromptBool = false;
  
  Data_User_Settings user = null;
  Job_Record_Data job = null;
  Data_RateCard rateCard = null;
  
  /**
   * String-mode constructor: no text area, no radio buttons, so updateJobBid never skips a bid for
   * manual modifications.
   */
  public Fetch_Prices() 
  {
    stringout = true;
    user = Data_User_Settings.get_Pointer();
  }

  /**
   * Only the Never and Prompt buttons are read; the Always button matters only in that neither of
   * the other two is selected.
   */
  public Fetch_Prices(
        JTextArea jt,
        int height,
        int width,
        JRadioButton jRadio_Never,
      JRadioButton jRadio_Always,
      JRadioButton jRadio_Prompt) 
  {
    stringout = false;
    jTextarea = jt;
    taheight = height;
    tawidth = width;
    user = Data_User_Settings.get_Pointer();
    
    jRadio_NeverBool = jRadio_Never.isSelected();
    jRadio_PromptBool = jRadio_Prompt.isSelected();
  }

  /**
   * In text-area mode the caret is moved to the end and the area painted at once, so each line
   * shows while the calling thread is still busy with the request.
   */
  void append2output(String out) 
  {
    if (!stringout) 
    {
      jTextarea.append(out);
      jTextarea.setCaretPosition(jTextarea.getText().length()-1);
      jTextarea.paintImmediately(0, 0, tawidth, taheight);
    }
    else {
      textout += out;
    }
  }
  /**
   * Remembers the job so its id is sent with the request and analyze_Get_Data_Feedback reuses this
   * loaded instance instead of reopening the file; the user is taken from CREATOR.
   */
  public boolean fetchprices4user(Job_Record_Data curJob)
  {
    job = curJob;
    String uemail = job.job_Record.getStringValue("CREATOR");
    return fetchprices4user(uemail);
  }
  /**
   * Same as the job overload but for a rate card, using its OWNER as the user.
   */
  public boolean fetchprices4user(Data_RateCard curRC)
  {
    rateCard = curRC;
    String uemail = rateCard.getStringValue("OWNER");
    return fetchprices4user(uemail);
  }

  /**
   * Returns true when the request fails or the server code is not "R", and false otherwise,
   * including after a caught exception.
   */
  public boolean fetchprices4user(String uemail) 
  {
    try 
    {
      append2output("Fetching prices for: " + uemail + "\n");


      ParseXML ub = new ParseXML("UserBlock");

      ub.setNodeParm("uemail", ParseXML.encodeToXMLSafeString(uemail));
      // Sends the first 8 characters of targetname, so a returned jobid with ".PRJ" appended
      // equals targetname and the current job is reused.
      if (job != null) ub.setNodeParm("job", ParseXML.encodeToXMLSafeString(job.targetname.substring(0,8)));
      if (rateCard != null) 
      {
        // The id is "R" plus the 7 characters before the 4-character extension: a file name ending
        // "R1234567.xml" gives "1234567", so jid is "R1234567"; the leading R later routes it to
        // the rate-card branch.
        int fnl = rateCard.getFileName().length();
        String jid = "R" + rateCard.getFileName().substring(fnl-11,fnl-4);
        ub.setNodeParm("job", ParseXML.encodeToXMLSafeString(jid));
      }
      serverrequest.setRequestTypeAndContent("FetchPrices", ub);

      if (!serverrequest.doRequest()) 
      {
        append2output(serverrequest.lastErrorText);
        return true;
      }
      String rtntxt = serverrequest.getRequestResultString();
      serverrequest.closeURL();
      // The text area always shows the raw reply; string mode shows it only for a non-"R" code.
      if (!stringout) {
        append2output(rtntxt + "\n");
      }

      String rtncode = serverrequest.getRequestResultCode();
      // Any code other than "R" means there are no prices to process.
      if (!rtncode.equals("R")) 
      {
        if (stringout) {
          append2output(rtntxt + "\n");
        }
        append2output("-----------------------------------------------\n");
        return true;
      }


      // Inner try so a failure while applying prices is shown in a dialog but the summary lines
      // below are still written.
      try 
      {
        analyze_Get_Data_Feedback();
      }
      catch (Exception e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(jTextarea),e, "Exception Processing Fetched Prices");
      }

      
      if (!updatesReceivedFlg) append2output("No Prices Fetched\n");
      // String mode prints the separator only if something arrived; text-area mode always does.
      if (!stringout || updatesReceivedFlg) append2output("-----------------------------------------------\n");
    } 
    catch (Exception e ) {
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(jTextarea),e, "Exception Fetching Prices");
    }
    
    return false;
  }
  
  /**
   * Reads serverrequest.xmlresult, so it only has data after fetchprices4user has run its request.
   */
  public void analyze_Get_Data_Feedback() 
  {
    ParseXML parseDtl = serverrequest.xmlresult;
    if (parseDtl == null) 
    {
      append2output("No RFQ results returned\n");
      return;
    }
    append2output("Processing RFQ Data\n\n");
    if (!parseDtl.nodeName.equals("xml")) 
    {
      append2output("Returned data format error\n");
      return;
    }

    // The sorted map lets each job or rate card be opened once and handled in id order, whatever
    // order the records arrive in.
    TreeMap fileGroups = new TreeMap ();
    
    List bURecs = parseDtl.getChildrenAL("RFQPrices");
    
    for (int i=0;i<bURecs.size();i++)
    {
      ParseXML nextBURec = (ParseXML) bURecs.get(i);
      String fileid = nextBURec.getValue1stSubNode("jobid");
      Object obj = fileGroups.get(fileid);
      if (obj == null)
      {
        obj = new ArrayList();
        fileGroups.put(fileid, obj);
      }
      ((List) obj).add(nextBURec);
      updatesReceivedFlg = true;
    }
    
    Data_RateCard nextrc = null;
    
    Iterator fgit = fileGroups.keySet().iterator();

    while (fgit.hasNext()) 
    {
        String nextJobID = fgit.next().toString();
        
        boolean resetbids;
        
        // Ids without a leading "R" are job files named id + ".PRJ".
        if (!nextJobID.startsWith ("R"))
        {
          
          try
          {
            String jfn = nextJobID + ".PRJ";
            resetbids = false;
            Job_Record_Data nextjob;
            // The caller's job is used as is; it is not loaded or locked here and so is not
            // unlocked at the end.
            if ((job != null) && job.targetname.equals(jfn))
            {
              nextjob = job;
            }
            else
            {
              nextjob = new Job_Record_Data(jfn, jTextarea);
              if (!nextjob.load_Job_Record_From_File(nextjob.targetname))
              {
                append2output("Unable to open file: " + jfn + ", update skipped\n");
                // resetbids means prices cannot be stored, so every record in this group is handed
                // back to the server instead.
                resetbids = true;
              }
              else if (!nextjob.lockAndLoad())
              {
                append2output("Could not lock: " + nextjob.toString() + ", update skipped.\n");
                resetbids = true;
              }
            }


            if (!resetbids) 
            {
              append2output("Processing responses for Job: " + nextjob.toString() + "\n");
            }
            else 
            {
              append2output("Resetting responses for Job: " + jfn + "\n");
            }
            List burecs = (List) fileGroups.get(nextJobID);
            for (int i = 0; i < burecs.size(); i++) 
            {
              ParseXML burec = (ParseXML) burecs.get(i);
              String bidid = burec.getValueOfFirstSubNode("rfqid");

              if (resetbids) 
              {
                append2output(resetRFQstatus(bidid, "R") + " - Bid ID: " + bidid + "\n");
              } 
              else 
              {
                String vc = burec.getValueOfFirstSubNode("vcode");
                // The bid is found by vendor code; records whose vendor has no bid in the job are
                // neither applied nor reset.
                Data_RFQ_Bid bidrec = nextjob.bidder_Table_Model.getBidRec(vc);
                if (bidrec != null) 
                {
                  updateJobBid(bidrec, burec);
                  // The flag is set whenever a matching bid exists, even if updateJobBid skipped
                  // it.
                  nextjob.job_Record.setValue("NEWBIDS", "* New Prices");
                }
              }
            }
            if (!resetbids) 
            {
              nextjob.save_Job_Record_File();
              // Only a job locked in this method is unlocked; the caller keeps ownership of its
              // own job.
              if (nextjob != job) nextjob.unlock();
            }

            append2output("\n");
          }
          catch (Exception e)
          {
            
          }
        }
        else
        {
          try
          {
            resetbids = false;
            // Rate-card branch: reuse the caller's rate card, or search the folder for the file.
            if (rateCard != null) 
            {
              nextrc = rateCard;
            } 
            else 
            {
              // Starts as true so that when no file matches, the records are reset.
              resetbids = true;
              Virtualfile folder = new Virtualfile(9, "mainfolder");
              // Cutoff in seconds: 86400 × 90 = 7,776,000 seconds before now, so only R*.xml files
              // changed in the last 90 days are searched.
              long ninetyDaysAgo = Calendar.getInstance().getTimeInMillis()/1000L - (86400L * 90L);

              ArrayList<ArrayList> files = folder.getFileListLastMod("R", ".xml", ninetyDaysAgo);

              if (files.size() > 0) 
              {
                for (int i = 0; i < files.size(); i++) 
                {
                  ArrayList fileinfo = files.get(i);
                  // Matches by suffix: id "R1234567" looks for a name ending "1234567.xml".
                  if (fileinfo.get(0).toString().endsWith(nextJobID.substring(1) + ".xml")) 
                  {
                    resetbids = false;
                    nextrc = new Data_RateCard(fileinfo.get(0).toString());
                    if (!nextrc.readFile()) 
                    {
                      append2output("Unable to open file: " + fileinfo.get(0) + ", update skipped\n");
                      resetbids = true;
                      break;
                    }
                    if (!nextrc.lockAndLoad()) 
                    {
                      append2output("Could not lock: " + nextrc.toString() + ", update skipped.\n");
                      resetbids = true;
                    }
                    // The first matching file ends the search, whether or not it could be locked.
                    break;
                  }
                }
              }
            }
            if (!resetbids) 
            {
              append2output("Processing responses for RateCard: " + nextrc.toString() + "\n");
            }
            else 
            {
              append2output("Resetting responses for RateCard: " + nextJobID + "\n");
            }
            List burecs = (List) fileGroups.get(nextJobID);
            for (int i = 0; i < burecs.size(); i++) 
            {
              ParseXML burec = (ParseXML) burecs.get(i);
              String bidid = burec.getValueOfFirstSubNode("rfqid");

              if (resetbids) 
              {
                append2output(resetRFQstatus(bidid, "R") + " - Bid ID: " + bidid + "\n");
              } 
              else 
              {
                String vc = burec.getValueOfFirstSubNode("vcode");
                Data_RFQ_Bid bidrec = nextrc.bidder_Table_Model.getBidRec(vc);
                if (bidrec != null) 
                {
                  updateJobBid(bidrec, burec);
                  nextrc.setValue("NEWBIDS", "* New Prices Received");
                }
              }
            }
            if (!resetbids) 
            {
              nextrc.writeFile();
              // The rate card table is rescanned so its list reflects the stored prices.
              Data_TableRateCards.get_Pointer().scanRateCard(nextrc);
              if (rateCard == null) nextrc.unlockFile();
            }

            append2output("\n");
          }
          catch (Exception e)
          {
            
          }
          
        }
    }

  }

  /**
   * Chooses whether to apply a response: a manually modified bid is skipped under Never, asked
   * about under Prompt, otherwise replaced; failing that, a response for an older RFQ lock time
   * prompts Keep or Discard; failing that, a response received earlier than the stored one is
   * skipped silently. If reading any of these values throws, the checks stop and the bid is
   * updated.
   */
  public boolean updateJobBid(Data_RFQ_Bid bidrec, ParseXML burec) 
  {
    boolean updateBid = true;
    boolean updateRespOnly = true;
    boolean changed = false;

    try {
      long lockUTCvalOld = P3Util.getLong(bidrec.getPriceMatrix().getBidParam("LockUTC"));
      long lockUTCvalNew = P3Util.getLong(burec.getValueOfFirstSubNode("LockUTC"));
      
      long rrUTCvalOld = P3Util.getLong(bidrec.getPriceMatrix().getBidParam("ResponseReceivedUTC"));
      long rrUTCvalNew = P3Util.getLong(burec.getValueOfFirstSubNode("ResponseReceivedUTC"));

      if (bidrec.getPriceMatrix().getBidParam("ManualModifications").equals("Y")) 
      {
        if (jRadio_NeverBool) 
        {
          updateBid = false;
        }
        if (jRadio_PromptBool) 
        {

          String[] btns = {"Replace", "Discard"};
          int result = JOptionPane.showOptionDialog(
                                                    jTextarea,
                                                    "It appears that the response for:\n    "
                  + bidrec.getStringValue("BDNAME") + "\nhas already been received and modified manually.\n"
                  + "\nDo you want to Replace the previous response or \ndiscard the new response?",
                  "Replace or Discard Response?",
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.WARNING_MESSAGE,
                  null,
                  btns,
                  btns[1]);
          // Index 1 is Discard; closing the dialog returns -1, so the response is then applied.
          if (result == 1) 
          {
            updateBid = false;
          }
        }

      } 
      else if (lockUTCvalNew < lockUTCvalOld) 
      {

        // Discard is the default button, so pressing Enter drops a response for an older RFQ
        // version.
        String[] btns = {"Keep", "Discard"};
        int result = JOptionPane.showOptionDialog(
                                                  jTextarea,
                                                  "It appears that the response for:\n    " + bidrec.getStringValue("BDNAME")
                + "\nis for an OLDER version of the RFQ."
                + "\n\nDo you want to Keep the new response or \ndiscard it?",
                "Keep or Discard Response?",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                btns,
                btns[1]);
        if (result == 1) 
        {
          updateBid = false;
          updateRespOnly = false;
        }

      } 
      else if (rrUTCvalNew < rrUTCvalOld) 
      {
        // Example: stored receive time 1700, new 1600, so the newer stored response is kept
        // without asking.
        updateBid = false;
      }
      if (lockUTCvalNew == lockUTCvalOld) 
      {
        updateRespOnly = true;
      }
    } 
    catch (Exception e) 
    {

    }
    
    if (updateBid) 
    {
      // Insertion runs only for BidParms version 3.0; a thrown error is logged and reported as a
      // failed update.
      ParseXML bidparms = burec.findFirst("BidParms");
      String version = bidparms.getNodeParm("version");
      if (burec != null && version.equals("3.0")) 
      {
        try 
        {
          bidrec.insertBidResponse(bidparms, updateRespOnly);
        } 
        catch (Exception e) {
          Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(jTextarea),e, "Exception Processing Fetched Prices");
          append2output("   Update Failed For: " + bidrec.toString() + " \n");
          return false;
        }
      }   

      append2output("   Updated Bid For: " + bidrec.toString() + " \n");
      return true;
    }
    append2output("   Skipped Update For: " + bidrec.toString() + " \n");
    return false;
    
  }
 
  /**
   * Uses its own ServerRequest so the xmlresult being iterated in analyze_Get_Data_Feedback is
   * left intact; returns text for the progress output.
   */
  static String resetRFQstatus(String RFQid, String stat) 
  {


    ServerRequest svrrqst = new ServerRequest();

    ParseXML rqstpacket = new ParseXML("UserBlock");
    rqstpacket.setNodeParm("rfqid", RFQid);
    rqstpacket.setNodeParm("status", stat);

    svrrqst.setRequestTypeAndContent("FetchReset", rqstpacket);

    if (!svrrqst.doRequest()) 
    {

      // On connection failure the returned text gives connection and proxy guidance, the error
      // text, and tells the user to load prices from the Bids Compare dialog instead.
      String outstat = "There was a problem connecting to the Acme Server from your computer.\n"
              + "1) Make sure your computer has an established Internet connection.\n"
              + "2) If you are connected, your local network may be protected by a\n"
              + "   Proxy server. If so, you will need to enter your proxy server information\n"
              + "   in My Settings before connecting to the Acme Server.\n"
              + svrrqst.lastErrorText;
      outstat += "Prices must be loaded from the Bids Compare dialog.\n";

      return outstat;
    }
    svrrqst.closeURL();
    String rtntxt = svrrqst.getRequestResultString();

    return rtntxt + "\n";
  }
}
