/*
 * Runs as a thread that fetches distributor branding from a server. run retries the 'D' request
 * until it returns 0, waiting up to 30 s between tries. If the date it gets back differs from the
 * stored one, run repeats the same loop with 'V'. The thread ends whenever a stopSignal acquire
 * returns true. Replies are read line by line through p3rdline and parsed by
 * analyze_Get_Data_Feedback, which writes the results into the shared user settings.
 */
package com.valnolia;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class Distcomm extends Thread
{
  Data_User_Settings user_Data	= Data_User_Settings.get_Pointer();
  P3Semaphore stopSignal;
  boolean distvalid				= false;
  public boolean dcrunning		= false;
  URL sourceURL;
  URLConnection sourceConnection;
  InputStream sourceIn;
  public ArrayList newsups;

  @Override
  public void run()
  {
    stopSignal					= new P3Semaphore();
    dcrunning				= true;
    // A non-zero result (1 for an exception, 4 for a bad reply) leads to another wait and retry.
    while( dcrunning )
      if( get_Data('D')==0 )
        break;
      else
        if( stopSignal.acquire( 30000 ) )
        {
          quitit();
          return;
        }
    // A brief 10 ms check for a stop request between the two phases.
    if( stopSignal.acquire( 10 ) )
    {
      quitit();
      return;
    }
    // newdistdatetime comes from the 'D' reply; branding is downloaded only when it differs from
    // the stored distdatetime.
    if( !user_Data.distdatetime.equals( user_Data.newdistdatetime ) )
      while( dcrunning )
        if( get_Data( 'V' )==0 )
          break;
        else
          if( stopSignal.acquire( 30000 ) )
          {
            quitit();
            return;
          }
    quitit();
  }

  public void quitit()
  {
    dcrunning	= false;
    stopSignal.release( );
  }

  public int get_Data(char request_Type)
  {
    String srcURL	= "https://";
    String[] sa		= user_Data.getComURL( ).split( "/" );
    if( sa.length>2 )
      srcURL		+= sa[2];
    else
      srcURL		+= "server.example";
    String srcArgs	= "";

    // Any other request type adds no path or arguments.
    switch(request_Type)
    {
      case 'D': // Get date and time the distributor branding was last changed
        srcURL += "/api/getDistributorBrandDate";
        srcArgs = "?cid="+user_Data.custid+"&did="+user_Data.dist_Code;
        break;
      case 'V': // Get the distributor branding
        srcURL += "/api/getDistributorBranding";
        srcArgs = "?cid="+user_Data.custid+"&did="+user_Data.dist_Code;
        break;

    }
    try
    {
      sourceURL					= new URL( srcURL+srcArgs );
      sourceConnection			= sourceURL.openConnection( );
      sourceConnection.setRequestProperty( "User-Agent", Global.userAgent );
      sourceConnection.setDoOutput( false );

      if(user_Data.use_HTTPS)
          ((HttpsURLConnection)sourceConnection).setRequestMethod("GET");
      else
          ((HttpURLConnection)sourceConnection).setRequestMethod("GET");

      sourceIn = sourceConnection.getInputStream();
      // A reply parsed as "b" returns 4, an exception returns 1, and a good reply returns 0.
      if(analyze_Get_Data_Feedback(request_Type).equals("b"))
      {
        sourceIn.close( );
        return 4;
      }
      sourceIn.close( );
    }
    catch( Exception e )
    {
      new Exception_Dialog( null, e,"Distcomm.get_Data(V)" );
      return 1;
    }
    return 0;
  } // end of get_Data(...)

  String p3rdline()
  {
    String line		= "";
    byte[] cvt = new byte[1];
    try
    {
      int b;
      // Reads one byte at a time and decodes each byte on its own into the line.
      while((b = sourceIn.read()) != -1)
      {
          // Got a character of the data record
          // If return character, deliver this line
          if(b == 10)
          {
            if(Global.serverRequest != null)
            Global.serverRequest.requestRawResponse += line;
            return line;
          }
          if(b != 13) // Ignore carriage return character, just in case...
          {
              // Add it to the data record
              cvt[0] = (byte)b;
              line += new String(cvt);
          }
      }
      // At end of stream null is returned, even if a partial line was read; that partial text is
      // only logged.
      if(Global.serverRequest != null)
      Global.serverRequest.requestRawResponse += "Read is -1\n" + line;
      return null;
    }
    catch( Exception e )
    {
      if(Global.serverRequest != null)
        Global.serverRequest.requestRawResponse += "Read Exception\n" + line
                                                +  "\n" + e.getMessage();
      return null;
    }
  } // end of p3rdline()


  String analyze_Get_Data_Feedback( char request_Type )
  {
    System.out.println( "Distcomm.analyze_Get_Data_Feedback("+request_Type+")" );
    if(request_Type == 'D') // Get date and time the distributor branding was last changed
    {
      // A 'D' reply must be a "good" line followed by the new branding date line.
      String sline = p3rdline();
      if(sline==null)
        return "b";
      if(!sline.equalsIgnoreCase("good"))
        return "b";
      sline = p3rdline();
      if(sline==null)
        return "b";
      user_Data.newdistdatetime = sline;
      return "g";
    }
    else // Get the distributor branding
    {
      if(request_Type == 'V')
      {
        String sline = p3rdline();
        if(sline==null) return "b";
        if(!sline.equalsIgnoreCase("good")) return "b";
        sline = p3rdline();
        if(sline==null) return "b";
        user_Data.distdatetime = sline;
        // After "good" and the date comes one skipped line, then four link entries.
        sline = p3rdline();
        for(int i=0;i<4;i++)
        {
          // If the line read starts with "htt" or is empty, it is the link. Otherwise one more
          // line is skipped and the line after that is taken. One further line is consumed after
          // each link.
          sline = p3rdline();
          if(sline.startsWith("htt")  ||  sline.isEmpty())
          {}
          else
          {
            p3rdline();
            sline = p3rdline();
          }
          switch(i)
          {
            case 0: user_Data.webLink1		= sline; break;
            case 1: user_Data.webLink2		= sline; break;
            case 2: user_Data.webLink3		= sline; break;
            case 3: user_Data.webLink4		= sline; break;
          }
          sline = p3rdline();
        }
        // The bottom button bar is refreshed so it picks up the new links.
        Global.mainApplicationPanel.jTBBottomButtons.refreshDist();

        sline = p3rdline();
        if(sline==null)
          return "b";
        // Next come the maximum supplier count and a count of supplier lines, which are read and
        // discarded, so newsups is left empty.
        user_Data.maxsuppliers	= P3Util.stringToInt(sline);
        sline = p3rdline();
        if(sline==null)
          return "b";
        int suprecs				= P3Util.stringToInt(sline);
        newsups					= new ArrayList( );
        for(int i = 0;i<suprecs;i++)
        {
          sline = p3rdline();
        }
        return "g";
      }
    }
    return "b";
  }
}
