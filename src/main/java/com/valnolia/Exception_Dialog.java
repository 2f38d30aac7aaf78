/*
 * Shows a modal dialog that reports an unexpected Throwable and lets the user send or copy a
 * trouble report about it. Construction builds the menus and a tabbed form with absolute
 * positions, fills an "Event Details" tab from getThrowableData, wires every button and menu item,
 * and only then shows the dialog. Because the dialog is modal, the constructor does not return
 * until the window closes. sendReport and copyToClipboard both build their text with
 * getReportBody, from the form fields plus the details tab. The Utilities items resolve a URL
 * taken from the user settings and run the system trace route command on a SwingWorker, streaming
 * its output into a trace tab that is added on first use.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

public class Exception_Dialog extends JDialog{
	
	/**
	 * Filled from the user settings by the first constructor or given directly to the second. It
	 * is used in the report subject and, when there is no user, in the details text.
	 */
	String emailAddress = "";
	/**
	 * Stays null when the second constructor is used. In that case the details show an
	 * un-authenticated header and both trace items stop at "Empty URL".
	 */
	Data_User_Settings user = null;
	
	/**
	 * Index 0 of this array and the two below is a blank entry. sendReport treats an empty
	 * selection as unanswered and prompts for a value before emailing.
	 */
	String[] howBig = {"", "Minor - Infrequent and allows continued operation.",  "Major - Causes significant problems using the system.", "Critical - Cannot use the system at all."};	
	String[] howOften = {"","First time I have seen this.", "Every start up of the application.", "Occasionally during normal operation.", "Frequently during normal operation.",  "Every time do the action described below."};	
	String[] response = {"", "No response is necessary.", "Please respond by email.", "Please respond by phone.", "Please call immediately URGENT!"};	
	   
	JMenuBar jmb = new JMenuBar();
	
	JMenu jmWin = new JMenu("Window");
		JMenuItem jmiEmail = new JMenuItem("Email Report"); 
		JMenuItem jmiCopy = new JMenuItem("Copy Report to Cllipboard");
		JMenuItem jmiClose = new JMenuItem("Close"); 
		
		
	JMenu jmUtil = new JMenu("Utilities");
		JMenuItem jmiTrace = new JMenuItem("Trace Communications"); 	 
		JMenuItem jmiNPTrace = new JMenuItem("Trace Data Access"); 		
	
	JButton jBClose = new JButton("Close");
	JButton jBEmail = new JButton("Email Report");
	JButton jBCopy = new JButton("Copy Report");	
	
	JTabbedPane jTPMain = new JTabbedPane();
	
	JPanel jPMain = new JPanel(null, true);
	JLabel jLMain = new JLabel("Event Type: ",SwingConstants.LEFT);
	JLabel jLMessage = new JLabel("Message: ",SwingConstants.LEFT);
	JTextArea jTAIntro = new JTextArea();
	
		JLabel jLIcon = new JLabel(UIManager.getIcon("OptionPane.warningIcon"));
		JLabel jLHowBig = new JLabel("Problem Severity: ", SwingConstants.RIGHT);
		JLabel jLHowOften = new JLabel("Problem Frequency: ", SwingConstants.RIGHT);
		JLabel jLResponse = new JLabel("Desired Response: ", SwingConstants.RIGHT);
		JLabel jLComments = new JLabel("Comments: ", SwingConstants.RIGHT);
		
		JComboBox jCBHowBig = new JComboBox(howBig);
		JComboBox jCBHowOften = new JComboBox(howOften);
		JComboBox jCBResponse = new JComboBox(response);
		
		JScrollPane jSPInput = new JScrollPane();
		JTextArea jTAInput = new JTextArea();
	
	JScrollPane jSPOutput = new JScrollPane();
	JTextArea jTAOutput = new JTextArea();

	JScrollPane jSPTrace = new JScrollPane();
	JTextArea jTATrace = new JTextArea();
	
	/**
	 * Smallest dialog size. It is the initial size and the floor that reSize enforces.
	 */
	static final int minh = 425;
	static final int minw = 700;
	/**
	 * NETPLUS and COMMUNICATIONS are passed to runCommunicationsTrace to choose which settings URL
	 * to trace.
	 */
	static final int NETPLUS = 1;
	static final int COMMUNICATIONS = 0;
	/**
	 * Both fields are set by runCommunicationsTrace. The background TraceRoute worker then reads
	 * ipAddress, so the worker sees whatever value the last resolve stored.
	 */
	String targetURL = "";
	String ipAddress = "";
	
	static final String introText = "The unexpected event described above was detected. "
			+ "Some corrective action may already have been taken. Please "
			+ "feel free to report this event using the form below, especially "
			+ "if the problem is frequent or severe. \n";
	static final String traceStartMsg = "Starting communications Trace Route diagnostic process. \n\n";
	static final String traceRunningMsg = 
			"Please be patient as this function takes time to run. While the Trace\n" +
			"Route runs, the results data will be listed below as it returns.\n\n" +
			"At each hop in the network 3 test measurements are taken and displayed.\n" +
			"The measurements indicate the time (milliseconds) it took to reach the \n" +
			"listed device (router/server) at each point in the communications route.\n" +
			"========================================================================\n";
	static final String traceCompleteMsg = "========================================================================\n" +
			"Trace Route complete. \n\n";
	
	/**
	 * Takes the user and the reply address from the shared settings object, then builds and shows
	 * the dialog. The call blocks until the dialog is closed.
	 */
	public Exception_Dialog(Window w, Throwable e, String message){
		super(w);
		user = Data_User_Settings.get_Pointer();
		emailAddress = user.user_Email;
		initialize(w, e, message);
	}
	
	/**
	 * Leaves user null and uses the given address. This suits callers that have no signed-in user.
	 */
	public Exception_Dialog(Window w, Throwable e, String message, String emailAddress){
		super(w);
		this.emailAddress = emailAddress;
		initialize(w, e, message);
	}	

	/**
	 * The content pane uses a null layout, so child components keep fixed bounds and only the tab
	 * pane is resized later by reSize. Every listener is registered before the final modal
	 * setVisible. Any code placed after that call would run only once the dialog is closed.
	 */
	private void initialize(Window w, Throwable e, String message){
		super.setTitle("Trouble Event Handler");		
		super.setJMenuBar(jmb);
		
		jmb.setBackground(Global.colorMenuBar);
		jmb.setBorder(Global.border);
		jmb.setBorderPainted(true);	
	
		jmb.add( jmWin );
			jmWin.add(jmiEmail);
			jmWin.add(jmiCopy);			
			jmWin.add(jmiClose);
			
		jmb.add( jmUtil );
			jmUtil.add(jmiTrace);	
			jmUtil.add(jmiNPTrace);	
			
		jmb.add( Box.createHorizontalGlue() );		
		jmb.add(jBClose);
		
		Container cont = super.getContentPane();
		cont.setLayout(null);
		
		cont.setBackground(Color.ORANGE);
		
		jPMain.setBackground(Global.colorGreyf8f8f8);
		
		Global.p3init(jTPMain, cont, true, Global.D12B, 575, 320, 5, 5);  
			Global.p3init(jLIcon, jPMain, true, Global.D12B, 120, 70, 5, 5);  
			Global.p3init(jLMain, jPMain, true, Global.D14B, 435, 20, 130, 5);  
			Global.p3init(jLMessage, jPMain, true, Global.D11B, 435, 20, 130, 25);
			Global.p3init(jTAIntro, jPMain, true, Global.D10P, 435, 50, 130, 50);
			
			Global.p3init(jLHowBig, jPMain, true, Global.D11P, 120, 20, 5, 100);  
			Global.p3init(jCBHowBig, jPMain, true, Global.D11B, 435, 20, 130, 100);  
			
			Global.p3init(jLHowOften, jPMain, true, Global.D11P, 120, 20, 5, 125);  
			Global.p3init(jCBHowOften, jPMain, true, Global.D11B, 435, 20, 130, 125);  
			
			Global.p3init(jLResponse, jPMain, true, Global.D11P, 120, 20, 5, 150);  
			Global.p3init(jCBResponse, jPMain, true, Global.D11B, 435, 20, 130, 150);  
			
			Global.p3init(jLComments, jPMain, true, Global.D11P, 120, 20, 5, 175);  
			Global.p3init(jSPInput, jPMain, true, Global.D11P, 435, 105, 130, 175);  
			
			Global.p3init(jBEmail, jPMain, true, Global.D12B, 150, 25, 130, 285);  
			Global.p3init(jBCopy, jPMain, true, Global.D12B, 150, 25, 300, 285);  
			
			jBEmail.setMargin(Global.MARGINS0);
			jBCopy.setMargin(Global.MARGINS0);
		
			// The combos are editable, so the user can type free text. Index 1 is preselected so
			// that a report can be sent without any prompts unless the user clears a field or
			// picks the blank entry.
			jCBHowBig.setEditable(true);
			jCBHowOften.setEditable(true);
			jCBResponse.setEditable(true);			
			
			jCBHowBig.setSelectedIndex(1);
			jCBHowOften.setSelectedIndex(1);
			jCBResponse.setSelectedIndex(1);			
			
			jTAIntro.setOpaque(false);
			Global.initTextAreaSettings(jTAIntro, true, true, false, 4, Global.MARGINS2, Color.WHITE, Global.D11P);
			
			jSPInput.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			jSPInput.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			jSPInput.getViewport().add(jTAInput);
			jTAInput.setVisible(true);
			Global.initTextAreaSettings(jTAInput, true, true, true, 4, Global.MARGINS2, Color.WHITE, Global.D11P);

			jSPOutput.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			jSPOutput.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			jSPOutput.getViewport().add(jTAOutput);
			jTAOutput.setVisible(true);
			Global.initTextAreaSettings(jTAOutput, false, false, false, 4, Global.MARGINS2, Global.colorGreyf8f8f8, Global.M11P);		

			jSPTrace.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			jSPTrace.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			jSPTrace.getViewport().add(jTATrace);
			jTATrace.setVisible(true);
			Global.initTextAreaSettings(jTATrace, false, false, false, 4, Global.MARGINS2, Global.colorGreyf8f8f8, Global.M11P);		
			
			// The trace pane is hidden and not yet in any tab. runCommunicationsTrace adds it on
			// first use.
			jSPTrace.setVisible(false);
			
		jTPMain.addTab("Main", jPMain);
		jTPMain.addTab("Event Details", jSPOutput);
			
		P3Util.setTabbedPaneComponentBorders(jTPMain, Global.BORDERS);	
		
		// When e is null, the message label and the details tab stay empty and only the event type
		// is shown.
		StringBuilder details = new StringBuilder();
		String mess = "";
		if(e != null){
			mess = "Message: " +  e.getMessage();
			if(user != null) {
				details.append(user.getUserSystemInfo()).append("\n");
			}else {
				details.append("Un-Authenticated User: ").append(emailAddress).append("\n");
			}
			details.append(getThrowableData(e));
		}
			
		jLMain.setText("Event Type: " + message); 
		jLMessage.setText(mess);		
		jTAIntro.setText(introText);		
		jTAOutput.setText(details.toString());
		jTAOutput.setCaretPosition(0);		
		
		jmiTrace.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {	
				runCommunicationsTrace(COMMUNICATIONS);
			}
		});         
		
		jmiNPTrace.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {	
				runCommunicationsTrace(NETPLUS);
			}
		});         
		
		jmiCopy.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipboard();
			}
		});         
		jBCopy.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipboard();
			}
		});     		
		
		jmiEmail.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				sendReport();
			}
		});         
		jBEmail.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				sendReport();
			}
		});     
		
		jmiClose.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				closeWindow();
			}
		});         
		jBClose.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				closeWindow();
			}
		});         
		
		// Only resize events matter here. reSize keeps the dialog at or above the minimum size and
		// stretches the tab pane with it.
		super.addComponentListener(new ComponentListener() {
			@Override
			public void componentHidden(ComponentEvent i_e) { }
			
			@Override
			public void componentShown(ComponentEvent i_e) { }
			
			@Override
			public void componentMoved(ComponentEvent i_e) { }
			
			@Override
			public void componentResized(ComponentEvent i_e) {
				reSize();
			}
		});		
		
		super.setSize( minw, minh );
		super.setLocationRelativeTo( w );
		super.setResizable(true);
		super.setModal(true);
		// The dialog is modal, so this call blocks the caller until closeWindow or the window
		// frame hides the dialog.
		super.setVisible( true );
	}
	
	/**
	 * Builds a plain-text dump that starts with a separator line and lists the message, simple
	 * class name and one stack frame per line. It then recurses into each suppressed throwable,
	 * then into the cause under a "Caused By:" heading. For example, a wrapper around an
	 * IOException that carries one suppressed exception yields three blocks in the order wrapper,
	 * suppressed, IOException. The cause != t test stops a throwable that names itself as its
	 * cause from recursing on that link.
	 */
	public String getThrowableData(Throwable t){

		StringBuilder details = new StringBuilder();
		details.append("========================================================\n");
		details.append("Exception Message: ").append(t.getMessage()).append("\n");
		details.append("Exception Class: ").append(t.getClass().getSimpleName()).append("\n");
		details.append("Exception Stack Trace: ").append("\n");
		StackTraceElement[] ells = t.getStackTrace();
		for( int i=0; i< ells.length; i++) {
			details.append(ells[i]).append("\n");
		}
		Throwable[] suppEs = t.getSuppressed();
		for(Throwable next : suppEs) {
			details.append(getThrowableData(next));
		}
		Throwable cause = t.getCause();
		if(cause != null && cause != t) {
			details.append("Caused By: ").append("\n");
			details.append(getThrowableData(cause));
		}
		return details.toString();
	}
	
	/**
	 * Clamps the size to at least 700x425 and sizes the tab pane 25 pixels narrower and 80 shorter
	 * than the dialog, leaving room for the menu bar and borders. For example, 800x500 gives a tab
	 * pane of 775x420, while 600x300 is raised to 700x425 with a 675x345 tab pane.
	 */
	public void reSize() {
		Dimension d = getSize();
		
		if(d.height < minh){
			d.height = minh;
		}
		if(d.width < minw){
			d.width = minw;
		}
		jTPMain.setSize( d.width - 25 , d.height - 80);
		super.setSize( d );
	}
	
	/**
	 * Each of the three checks prompts only when its combo text is empty. Cancelling any prompt
	 * returns without sending anything, and a chosen value is written back to the combo so the
	 * report body uses it.
	 */
	private void sendReport(){
		
		if(jCBHowBig.getSelectedItem().toString().isEmpty()){           
			Object sel = JOptionPane.showInputDialog(rootPane, 
					"Please indicate how severe the problem is.", 
					"Severity Selector", 
					JOptionPane.WARNING_MESSAGE, 
					null, 
					howBig, 
					howBig[1]);				
			if( sel == null) { return; }		
			jCBHowBig.setSelectedItem(sel);            	
		}

		if(jCBHowOften.getSelectedItem().toString().isEmpty()){     
			Object sel = JOptionPane.showInputDialog(rootPane, 
					"Please indicate how frequent the problem is.", 
					"Frequency Selector", 
					JOptionPane.WARNING_MESSAGE, 
					null, 
					howOften, 
					howOften[1]);				
			if( sel == null) { return; }		
			jCBHowOften.setSelectedItem(sel);                        
		}

		if(jCBResponse.getSelectedItem().toString().isEmpty()){          
			Object sel = JOptionPane.showInputDialog(rootPane, 
					"Please indicate how you would like us to respond.", 
					"Response Selector", 
					JOptionPane.WARNING_MESSAGE, 
					null, 
					response, 
					response[1]);				
			if( sel == null) { return; }		
			jCBResponse.setSelectedItem(sel);     
		}    
    	
		// The subject begins with the first word of the severity text, so "Major - Causes
		// significant…" gives "Major Trouble Report from:…". Typed text that starts with a space
		// splits to an empty first word, which is skipped.
		String subject = "";
		String[] words = jCBHowBig.getSelectedItem().toString().split(" ");
		if((words.length > 0) && (!words[0].isEmpty())) {
			subject += words[0] + " ";
		}
		subject += "Trouble Report from:" + emailAddress;
        Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(this, 
        		null, 
        		0,
        		subject, 
        		null, 
        		"", 
        		"Trouble Report Message", 
        		"helpdesk@support.example");    	
        
        // The body is filled after the send dialog is built and before it is shown. The cancel
        // flag is read once setVisible returns.
        send.jTAMessage.setText(getReportBody());
        send.setVisible(true);

        // On cancel the user is offered the same text on the clipboard as a fallback, and the send
        // dialog is disposed in every case.
        if(send.actioncanceled){
        	int option = JOptionPane.showConfirmDialog(
        			this,
        			"Did have trouble sending that email message?\n\n" +
        			"Click Yes and the message contents will be \n" +
        			"copied to the clpboard so you can paste them \n" +
        			"into a message in your regular email system.",
        			"Email Cancelled",
        			JOptionPane.YES_NO_OPTION);
        	if(JOptionPane.YES_OPTION == option){
        		copyToClipboard();
        	}
        } 
        send.dispose();		
	}
	
	/**
	 * Each label already ends with ": ", so a line reads, for example, "Problem Severity: Minor -
	 * Infrequent…". Comments go on their own line, and the full exception details come last.
	 */
	private String getReportBody() {
        
		StringBuilder sb = new StringBuilder();
        sb.append(jLMain.getText()).append("\n\n");    
        sb.append(jLHowBig.getText()).append(jCBHowBig.getSelectedItem()).append("\n\n");    
        sb.append(jLHowOften.getText()).append(jCBHowOften.getSelectedItem()).append("\n\n");     
        sb.append(jLResponse.getText()).append(jCBResponse.getSelectedItem()).append("\n\n"); 
        sb.append(jLComments.getText()).append("\n").append(jTAInput.getText()).append("\n\n"); 
        sb.append(jTAOutput.getText());
        
        return sb.toString();
		
	}
	
	/**
	 * Puts a support-address line ahead of the same body that sendReport emails, so a pasted copy
	 * carries the destination. A confirmation message box is then shown over the details area.
	 */
	private void copyToClipboard(){
		
        StringBuilder sb = new StringBuilder();
        sb.append("Support Email Adderss: ").append("helpdesk@support.example").append("\n\n");        
        sb.append(getReportBody());
        
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
			new StringSelection(sb.toString()), null);
        JOptionPane.showMessageDialog(jTAOutput,
            "The Report Information has been copied \n" +
            "to your computer's Clipboard.\n\n",
                "Copy Confirmation", JOptionPane.INFORMATION_MESSAGE);
    }
	
	/**
	 * Runs on the event thread from a menu action. It checks getParent so the trace tab is added
	 * only once, selects that tab, and appends a start banner.
	 */
	private void runCommunicationsTrace(int serverType){
				
		if(jSPTrace.getParent() == null){
			jTPMain.addTab("Trace Routes", jSPTrace);
			jSPTrace.setVisible(true);
		}
		jTPMain.setSelectedComponent(jSPTrace);
		
		addTextToTraceArea(traceStartMsg);
		// targetURL keeps its previous value when user is null or serverType matches neither
		// constant. With no user it is still the initial empty string, so the trace aborts below.
		if(user != null){
			if(serverType == COMMUNICATIONS){
				targetURL = user.getComURL();
			}
			if(serverType == NETPLUS){
				targetURL = user.getNetPlusURL();
			}
		}
		if(targetURL.isEmpty()){
			addTextToTraceArea("Empty URL - Trace Aborted.\n");
			return;
		}

		// Any failure here, whether a malformed URL or a host that cannot be resolved, is reported
		// with the same "Malformed URL" line and stops the trace.
		try{
			ipAddress = InetAddress.getByName( new URL(targetURL).getHost() ).getHostAddress();
		}catch(Exception e){
			addTextToTraceArea("Malformed URL: " + targetURL + " - Trace Aborted.\n");
			return;
		}

		addTextToTraceArea("Trace Route: " + targetURL + " (" + ipAddress + ")\n\n");
		addTextToTraceArea(traceRunningMsg);
		
		// A new worker is created on every call, because a SwingWorker can run only once.
		TraceRoute trace = new TraceRoute();
		trace.execute();
	}

	/**
	 * Runs the trace command off the event thread and streams its lines back through publish.
	 * SwingWorker delivers them in batches to process on the event thread.
	 */
	public class TraceRoute extends SwingWorker <Void, String> {
		
		@Override	
		public Void doInBackground() {
			
			Process pro=null;
			
			try {
				// The command is chosen from the os.name property: "tracert" when the name
				// contains "Win", otherwise "traceroute". It is run against the resolved numeric
				// address, not the host name.
				String traceCMD = "tracert ";
				if (! System.getProperty("os.name").contains("Win"))
			       {                  
					traceCMD = "traceroute ";
			       }					
				
				pro = Runtime.getRuntime().exec(traceCMD + ipAddress);   	
				
				if(pro !=null) {
					// Standard output is read to the end first and standard error afterwards, so
					// any error lines appear after all normal output.
					BufferedReader reader = new BufferedReader( new InputStreamReader( pro.getInputStream(), Global.charset ) );
					String line;
					while( (line = reader.readLine()) != null ) {
						publish(line);
					}    	

					reader = new BufferedReader( new InputStreamReader( pro.getErrorStream(), Global.charset ) );	            	        
					while( (line = reader.readLine()) != null ) {
						publish(line);	                
					}		 
				}
			} catch (Exception e) {
				publish("Exception Starting Trace Route");
				publish(e.getMessage());
			}
			finally {
				if(pro !=null) {
					pro.destroy();
				}
			}
			publish(traceCompleteMsg);
			return null;
		}

		@Override
		protected void process(List<String> lines) {
			for (String line : lines) {
				addTextToTraceArea(line);
			}
		}	
	}
	
	/**
	 * Must run on the event thread, and both callers satisfy this. The method appends the line,
	 * scrolls the view so its bottom edge meets the end of the text, and moves the caret to the
	 * end so that later appends keep the view pinned to the newest output.
	 */
	private void addTextToTraceArea(String line){
		jTATrace.append(line + "\n");
		Rectangle rect = jTATrace.getVisibleRect();
		rect.y = jTATrace.getSize().height - jSPTrace.getViewportBorderBounds().height;
		jTATrace.scrollRectToVisible(rect);      
		jTATrace.setCaretPosition(jTATrace.getText().length());
	}
	
	/**
	 * Hiding the modal dialog releases the blocked setVisible call in initialize. dispose then
	 * frees the window resources.
	 */
	private void closeWindow(){
		this.setVisible(false);
		this.dispose();
	}
}
