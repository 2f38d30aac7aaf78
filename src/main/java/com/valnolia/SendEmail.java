package com.valnolia;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class SendEmail extends ServerRequest
{
      ParseXML eB = new ParseXML("EmailBlock");
     public final static String ATTACHMENT_LIST_TAG = "attachments";
     public final static String ATTACHMENT_FILE_TAG = "attachfile";
     public final static String ATTACHMENT_FILE_NAME = "attname";

 	 public final static String ATTACHMENT_DATA_PROP = "attach";
     
	/**
	 * Defaults to Envelope format with no return receipt. The sender, xml, AddHeaders and mx
	 * parameters are set only when their setters are called.
	 */
	public SendEmail()
	{
          eB.setNodeParm("to", "");
          eB.setNodeParm("from", "");
          eB.setNodeParm("cc", "");
          eB.setNodeParm("subject", "");
          eB.setNodeParm("Envelope", "Y");
          eB.setNodeParm("html", "");
          eB.setNodeParm("text", "");
          eB.setNodeParm("returnack", "N");
	}
                      
     /*
      * Email to address.... we should only have one of these
      * */
    public void setTo(String toemail)
    {
          eB.setNodeParm("to", toemail);
    }
     
     /*
      * Email from address.... we should only have one of these
      * */
    public void setFrom(String fromemail)
    {
          eB.setNodeParm("from", fromemail);
    }
     
     /*
      * Email CC address.... we should only have one of these,
      * though this version supports multiple, use commas to Separate
      * */
    public void setCc(String ccemail)
    {
          eB.setNodeParm("cc", ccemail);
    }

    public void setSubject(String asubject)
    {
          eB.setNodeParm("subject", asubject);
    }

    public void setSender(String sender)
    {
          eB.setNodeParm("sender", sender);
    }

    public void setReturnReceipt(boolean needrcpt)
    {
          if(needrcpt)
          {
               eB.setNodeParm("returnack", "Y");
          }
          else
          {
               eB.setNodeParm("returnack", "N");
          }
    }

    /*
     * Extra headers, passed as a single String,
     * presumably containing a number of 'Header: Value' combinations.
     * */
    public void setExtraHeaders(String input)
    {
          eB.setNodeParm("AddHeaders", input);
    }

     
     /*
      * Adds an "Order" node built from the job record and its winning bid.
      * */
    public void setOrder(Job_Record_Data job)
    {
    	Data_RFQ_Bid winner = job.getWinningBidRecord();        
          // let's just map what we need into an "Order" node
          ParseXML orderNode = new ParseXML();

          orderNode.nodeName = "Order";
          // targetname must have at least 8 characters, or substring throws
          // StringIndexOutOfBoundsException. The job must also have a winning bid, because winner
          // is used without a null check.
          orderNode.setNodeParm("jobid", job.targetname.substring(0,8));
          orderNode.setNodeParm("company", winner.getStringValue("BDNAME"));
          orderNode.setNodeParm("email", winner.getStringValue("BDEMAIL"));
          orderNode.setNodeParm("amount", job.job_Record.getStringValue("ORDPRICE"));
          orderNode.setNodeParm("quantity", job.job_Record.getStringValue("ORDQUANT"));
          
          // now add our order node to our email
          eB.addSubNode(orderNode);
    }
     
     /*
      * Sets the "mx" flag to Y or N
      * */
    public void setBigBrother(boolean bbon)
    {
          if(bbon)
          {
               eB.setNodeParm("mx", "Y");
          }
          else
          {
               eB.setNodeParm("mx", "N");
          }
    }
     
    /*
     * set the content type of the email, {Y}ES .. use Envelope format
     *                                    {N}O .. plain vanilla
     *                                    {T}ext .. plain text only, no html
     *                                    {B}ase .. base64 encoded full email, no other stuff
     * */
    public void setEnvelope(String aenv)
    {
    	// Any other value is ignored and the previous setting stays, which is "Y" from the
    	// constructor by default.
    	if(aenv.equals("Y") || aenv.equals("N") || aenv.equals("T") || aenv.equals("B"))
    	{
    		eB.setNodeParm("Envelope", aenv);
    	}
    }
     
     /*
      * Email html content
      * */
    public void setHTMLcontent(String html)
    {
          eB.setNodeParm("html", html);
    }
     
     /*
      * Email XML content
      * */
    public void setXMLcontent(String xml)
    {
          eB.setNodeParm("xml", xml);
    }
     
     /*
      * Email TEXT content
      * */
    public void setTextContent(String txt)
    {
          eB.setNodeParm("text", txt);
    }
	public boolean addHTMLImage(String name, String type, String fpath)
	{
		// An empty name adds nothing and still counts as success. A null name throws
		// NullPointerException.
		if(name.equals(""))
		{
			return true;
		}

		// read the whole file
		RandomAccessFile attfile = null;
		int count;
		int readCount = 0;
		byte[] fileBytes;

		try
		{
			attfile = new RandomAccessFile(fpath,"r");
			count = (int)attfile.length();
			attfile.seek(0);

			// The whole file is read into one array, so its length must fit in an int.
			fileBytes = new byte[(int)attfile.length()];
			attfile.readFully(fileBytes);

			attfile.close();
		}
		catch (Exception fnf)
		{
			// Any failure, including a missing file, is shown in a log dialog and gives false.
			// addAttachment returns false without showing anything.
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, fnf, "Send Email addHTMLImage() Exception");
			return false;
		}
		
		ParseXML imgNode = new ParseXML();

		imgNode.nodeName = "Image";
		imgNode.setNodeParm("name", name);
		imgNode.setNodeParm("type", type);
		imgNode.dataValue = Base64.encodeBytes(fileBytes, true);
		
		// if there is already an image in the email, do not add a new one
		ParseXML currentIN = eB.findFirst("Image");
		
		if(currentIN == null)
		{
			eB.addSubNode(imgNode);
		}
		
		//TODO: Possible Error Condition, but need to verify that we want to report 
		//      or not since it really is an error for us, but not such a big deal.
		return true;
	}
    /*
     * Replaces the attachment list with the given nodes
     * */
    
    public void addAttachmentNodes(ParseXML nodes)
    {
    	// This replaces the list, so attachments added earlier are dropped, and later
    	// addAttachment calls append to these nodes.
    	attachments = nodes;
    }
    /*
     * Reads the file at fpath and adds it, base64 encoded, to the attachment list
     * */
	public boolean addAttachment(String name, String fpath)
	{
		// An empty name adds nothing and returns true.
		if(name.equals(""))
		{
			return true;
		}

		// read the whole file
		RandomAccessFile attfile = null;
		
		byte[] fileBytes;

		try
		{
			attfile = new RandomAccessFile(fpath,"r");
			attfile.seek(0);

			fileBytes = new byte[(int)attfile.length()];
			attfile.readFully(fileBytes);

			attfile.close();
		}
		catch (FileNotFoundException fnf)
		{
			return false;
		}
		catch (IOException ioe)
		{
			return false;
		}
		
		ParseXML attFile = new ParseXML();

		attFile.nodeName = ATTACHMENT_FILE_TAG;
		attFile.setNodeParm(ATTACHMENT_FILE_NAME, name);
		attFile.setNodeParm(ATTACHMENT_DATA_PROP, Base64.encodeBytes(fileBytes, true));
		
		// Appends to whatever list attachments holds, including a list set by addAttachmentNodes.
		attachments.addSubNode(attFile);
		
		//TODO: Possible Error Condition, but need to verify that we want to report 
		//      or not since it really is an error for us, but not such a big deal.
		return true;
	}

    /*
     * Sends the request and shows the result
     * */
    public boolean send()
    {
          boolean result = true;

          result = doRequest();

          // The label is updated with the result string whether the request succeeded or failed.
          updateLabel(getRequestResultString());
          
          return result;
    }
     
	public boolean sendWithPopup(String title)
	{
		commDialog senddlg = new commDialog(title);
		senddlg.setModal(true);
		// The dialog is modal, so this call returns only after the dialog is disposed, and
		// commresult is read after the request in windowOpened has finished or the window was
		// closed.
		senddlg.setVisible(true);
		
		return senddlg.commresult;
	}

    public class commDialog extends JDialog
    {
    	JLabel jLabelMsg = new JLabel();
    	
    	Util_Clean_Text lupdcommrslt = new Util_Clean_Text();
    	JScrollPane jScrollPane_lupdcommrslt = new JScrollPane();
    	
    	JButton jButton_close = new JButton();
    	boolean commresult = false;
    	
    	JDialog ourdialog = null;
    	
    	public commDialog(String title)
    	{
    		if(ourdialog == null)
    		{
				// Kept in a field because the anonymous listeners below cannot reach the dialog
				// through this.
				ourdialog = this;
    		}
    		
    		super.setLocation(new Point(0, 0));
    		super.setTitle(title);
         	super.setSize(new Dimension(431,257));
         	// With a null layout, every component must get an explicit location and size, as done
         	// below.
         	super.getContentPane().setLayout(null);
         	
    		lupdcommrslt.setLineWrap(true);
    		lupdcommrslt.setWrapStyleWord(true);
    		lupdcommrslt.setVisible(true);
    		lupdcommrslt.setEditable(false);
    		lupdcommrslt.setTabSize(5);
    		lupdcommrslt.setOpaque(false);
    		lupdcommrslt.setText("");
    		lupdcommrslt.setFont(new Font("Dialog", Font.BOLD, 14));
    		
    		jScrollPane_lupdcommrslt.setLocation(new Point(10, 60));
    		jScrollPane_lupdcommrslt.setSize(new Dimension(406, 140));
    		// 22 is JScrollPane.VERTICAL_SCROLLBAR_ALWAYS and 31 is HORIZONTAL_SCROLLBAR_NEVER, so
    		// long lines wrap in the text area instead of scrolling sideways.
    		jScrollPane_lupdcommrslt.setVerticalScrollBarPolicy(22); // Vertical... always
    		jScrollPane_lupdcommrslt.setVisible(true);
    		jScrollPane_lupdcommrslt.setHorizontalScrollBarPolicy(31);
    		
    		jScrollPane_lupdcommrslt.getViewport().add(lupdcommrslt);
			super.getContentPane().add(jScrollPane_lupdcommrslt);
			
            // The text area is handed to setRequestMsgArea before the request starts, which
            // happens only once the window opens.
            setRequestMsgArea(lupdcommrslt);
         		
			jLabelMsg.setLocation(new Point(10, 10));
    		jLabelMsg.setSize(new Dimension(200, 20));
    		jLabelMsg.setVisible(true);
    		jLabelMsg.setText("Messages");
    		jLabelMsg.setFont(new Font("Dialog", Font.BOLD, 12));

            super.getContentPane().add(jLabelMsg);
			
			jLabelMsg.addMouseListener(new java.awt.event.MouseAdapter()
			{
				public void mousePressed(MouseEvent e) 
				{
					GeneralTest_Dialog lupddlg = new GeneralTest_Dialog(Global.getParentFrame(jLabelMsg), true);
	            }
			});
    		
			// The close button stays hidden until doRequest() returns in windowOpened.
			jButton_close.setVisible(false);
            jButton_close.setSize(new Dimension(80,40));
            jButton_close.setText("Close");
            jButton_close.setLocation(new Point(335, 10));
            
			super.getContentPane().add(jButton_close);
    		super.setResizable(false);
			// This replaces the (0, 0) location set above.
			super.setLocationRelativeTo(Global.getParentFrame(this));
    		
    		super.addWindowListener(new WindowAdapter()
			{
		        public void windowOpened(WindowEvent e) 
		        {
		        	// Painting the dialog by hand before doRequest() runs makes the labels and
		        	// text area show up first, since the request runs inside this event handler.
		        	ourdialog.update(ourdialog.getGraphics());
		        	// do our request.... 
		        	commresult = doRequest();
		        	
		        	jButton_close.setVisible(true);
		        }
		        
		        public void windowClosing(WindowEvent e) 
		        {
		        	setVisible(false);
		        	dispose();
		        }
			});
    		
			jButton_close.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e) 
				{
		        	setVisible(false);
		        	dispose();
				}
			});
			
    	}
    }
}
