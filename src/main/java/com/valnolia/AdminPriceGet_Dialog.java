/*
 * Builds a modal dialog with absolutely placed controls, a choice of how hand-modified bids are
 * treated, and a log area that the price fetch writes into. Each constructor stores its target
 * (the user scope or the RFQ) before calling init, because init ends by showing the dialog, and
 * that call does not return until the dialog closes. Pressing Get Prices runs fetch on the event
 * thread, and fetch sends each target through its own new Fetch_Prices. The radio buttons and the
 * text area are handed to each fetcher, so the user's choice and the progress travel with them.
 */
package com.valnolia;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

//*********************************************************************************
//
//                              AdminPriceGet_Dialog
//
//  Fetches the supplier prices waiting on the comm server (Fetch_Prices) for
//  this user, for all users of the enterprise, or for one job or rate card, and
//  shows the progress.  The user chooses what happens to bids already modified
//  by hand.  The dialog is modal and runs from its constructor.
//
//*********************************************************************************
@SuppressWarnings("serial")
public class AdminPriceGet_Dialog extends JDialog
{
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	RFQ_Container rfq = null;				// one job or rate card
	boolean thisUserOnly = true;

	JLabel jLTitle = new JLabel();
	JLabel jLManual = new JLabel("When a bid was modified by hand:");
	JRadioButton jRadio_Never = new JRadioButton("Keep my changes");
	JRadioButton jRadio_Always = new JRadioButton("Replace with the new prices");
	JRadioButton jRadio_Prompt = new JRadioButton("Ask me");
	ButtonGroup bgManual = new ButtonGroup();
	JTextArea jTAOutput = new JTextArea();
	JScrollPane jSPOutput = new JScrollPane(jTAOutput);
	JButton jBGet = new JButton("Get Prices");
	JButton jBClose = new JButton("Close");

	/** thisUserOnly: prices of this user; otherwise of every user of the enterprise */
	public AdminPriceGet_Dialog(Frame owner, boolean thisUserOnly)
	{
		super(owner, true);
		// Must be set before init, since init blocks in setVisible until the dialog closes and
		// fetch reads this flag meanwhile.
		this.thisUserOnly = thisUserOnly;
		init(owner, thisUserOnly ? "Get Price Updates for " + user.user_Email : "Get Price Updates for All Users");
	}

	/** prices of one job or rate card */
	public AdminPriceGet_Dialog(JDialog owner, RFQ_Container rfq)
	{
		super(owner, true);
		// Set before init for the same reason: fetch decides between job, rate card or users from
		// this field while the modal dialog is open.
		this.rfq = rfq;
		init(owner, "Get Price Updates for " + rfq.toString());
	}

	private void init(Window owner, String title)
	{
		setTitle("Price Updates");
		Container cp = getContentPane();
		cp.setLayout(null);
		cp.setBackground(Global.colorSearch);
		jLTitle.setText(title);
		jLTitle.setForeground(Global.colorSearchText);
		jLManual.setForeground(Global.colorSearchText);
		Global.p3init(jLTitle, cp, true, Global.D14B, 520, 25, 10, 5);
		Global.p3init(jLManual, cp, true, Global.D11B, 230, 20, 10, 35);
		int x = 240;
		// The ButtonGroup makes the three choices mutually exclusive; Prompt is selected below as
		// the default.
		for (JRadioButton rb : new JRadioButton[]{jRadio_Prompt, jRadio_Never, jRadio_Always})
		{
			bgManual.add(rb);
			rb.setOpaque(false);
			rb.setForeground(Global.colorSearchText);
		}
		Global.p3init(jRadio_Prompt, cp, true, Global.D11P, 280, 20, x, 35);
		Global.p3init(jRadio_Never, cp, true, Global.D11P, 280, 20, x, 55);
		Global.p3init(jRadio_Always, cp, true, Global.D11P, 280, 20, x, 75);
		jRadio_Prompt.setSelected(true);
		Global.initTextAreaSettings(jTAOutput, true, true, false, 8, Global.MARGINS2, null, Global.M11P);
		Global.p3init(jSPOutput, cp, true, Global.D11P, 520, 260, 10, 105);
		Global.p3init(jBClose, cp, true, Global.D12B, 100, 30, 320, 375);
		Global.p3init(jBGet, cp, true, Global.D12B, 100, 30, 430, 375);
		jBGet.addActionListener(e -> fetch());
		jBClose.addActionListener(e -> close());
		// Closing by the window frame goes through the same hide-and-dispose path as the Close
		// button.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
		setSize(550, 450);
		setResizable(false);
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	private void close()
	{
		setVisible(false);
		dispose();
	}

	private Fetch_Prices newFetcher()
	{
		// A new fetcher is made for every target, each given the output area with its current
		// height and width and the three radio buttons it reads the chosen behaviour from.
		return new Fetch_Prices(jTAOutput, jTAOutput.getHeight(), jTAOutput.getWidth(), jRadio_Never, jRadio_Always, jRadio_Prompt);
	}

	private void fetch()
	{
		// The button stays disabled and the wait cursor shows until the loop ends; both are
		// restored after success or exception alike.
		jBGet.setEnabled(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		jTAOutput.setText("");
		try
		{
			if (rfq instanceof Job_Record_Data) newFetcher().fetchprices4user((Job_Record_Data) rfq);
			else if (rfq instanceof Data_RateCard) newFetcher().fetchprices4user((Data_RateCard) rfq);
			else
				for (String email : getUserEmails()) newFetcher().fetchprices4user(email);
			// Reached only when no target threw; the first exception stops the remaining users and
			// opens the log viewer instead.
			jTAOutput.append("Done.\n");
		}
		catch (Exception e)
		{
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception Fetching Prices");
		}
		setCursor(Cursor.getDefaultCursor());
		jBGet.setEnabled(true);
	}

	// this user, or every user of the enterprise for an administrator's "all users"
	private ArrayList<String> getUserEmails()
	{
		ArrayList<String> emails = new ArrayList<>();
		emails.add(user.user_Email);
		// Only an enterprise network licence ("Y") with role 0 widens the list; in every other
		// case the result is just the current user.
		if (thisUserOnly || !user.network_License.equals("Y") || user.getUserRole() != 0) return emails;
		ArrayList<ParseXML> list = user.networkdata.usersListData.findOccurancesOf("user", new ArrayList<ParseXML>());
		for (ParseXML next : list)
		{
			String email = next.getValueOfFirstSubNode("email").trim();
			if (!email.isEmpty() && !emails.contains(email) && !emails.contains(email.toLowerCase())) emails.add(email);
		}
		return emails;
	}
}
