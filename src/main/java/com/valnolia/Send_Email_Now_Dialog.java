/*
 * Composes and sends an e-mail about one record, either to typed addresses or, in bidder mode, to
 * a chosen subset of the record's suppliers. The constructor fills in the fields, then checks
 * whether sending is allowed; the answer goes into sendAllowed and actioncanceled, and setVisible
 * refuses to show a dialog that is not allowed. In bidder mode, bids and bidSelected are shared by
 * setRecipients, BidderTableModel and sendAction, and each table row is the bid at the same index.
 * On Send, sendAction builds a target list, checks addresses and gathers files. It then makes one
 * SendEmail per target through buildEmail, records the sending in history when at least one
 * message got through, and closes. The static helpers normalise and check address lists for this
 * dialog and for other callers.
 */
package com.valnolia;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

//*********************************************************************************
//
//                              Send_Email_Now_Dialog
//
//  Compose-and-send dialog for a job, project, rate card, customer, supplier or a
//  plain report.  The message goes out through SendEmail (a ServerRequest to the
//  comm server) with the request type matching the message type, the PDF (or the
//  document as an HTML file) attached as bytes.  Messages about a job or rate card
//  to its suppliers go one per supplier: RFQs and reminders carry an <RFQ> node
//  (job id, bidder code, lock time and the bid's price matrix) in the xml part so
//  that the server can take the supplier's answer for FetchPrices.
//
//  Message types: 0 general, 1/2 RFQ, 3 reminder, 4 award, 5 decline, 6 cancel
//  RFQ, 7 order, 8 cancel order, 9 proposal, 10 project update / invoice / packing
//  slip, 11 ownership transfer, 12 project order confirmation.
//
//  Use: construct (modal, not yet shown), check actioncanceled, setVisible(true);
//  afterwards actioncanceled is false only when the message was sent.
//
//*********************************************************************************
@SuppressWarnings("serial")
public class Send_Email_Now_Dialog extends JDialog
{
	/**
	 * Passed as the recipient by sendSupportEmail; it contains an "@", so setRecipients treats it
	 * as an address and not as a bidder index.
	 */
	public static final String SUPPORT_EMAIL = "techsupport@vendor.example";
	/**
	 * A local part of letters, digits and ._%+'&-, then "@", then a domain that ends in a dot and
	 * at least two letters: "a.b@x-y.com" matches, "a@b" does not.
	 */
	static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+'&-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	/**
	 * Static, so it is shared by every dialog: it holds the cleaned list that was last warned
	 * about, so repeating the same text gives no second warning.
	 */
	private static String lastWarned = "";

	/**
	 * Source of the sender's address, name, company, phone, licence state, default texts and temp
	 * folder.
	 */
	Data_User_Settings user = Data_User_Settings.get_Pointer();

	/**
	 * Before the dialog is shown, this is false exactly when checkAllowed passed, so callers test
	 * it before calling setVisible(true).
	 */
	public boolean actioncanceled = false;						// true when not allowed, cancelled or not sent
	/**
	 * Public so that callers such as sendSupportEmail can replace the default text after
	 * construction.
	 */
	public JTextArea jTAMessage = new JTextArea();
	/**
	 * Emptied when the user removes its ".html" entry; its body is also appended to HTML mails by
	 * buildEmail.
	 */
	public String document = "";									// HTML of the document (attached when there is no PDF)
	/**
	 * Both the attachment's display name and the base name of the temp file; built in the
	 * constructor from safe characters only.
	 */
	public String documentName = "";
	/**
	 * Callers may fill this after construction, because setVisible refreshes the list. Each
	 * record's FILENAME and FILE_URL go into the text part, and its getLinkHTML output goes into
	 * the HTML part.
	 */
	public ArrayList<Attachment_Record> listModel_FileList = new ArrayList<>();	// file bank files, sent as links

	/**
	 * Only used through instanceof checks: it picks job, rate card or project, and
	 * recipientWantsHTML reads supplier and customer rows from it.
	 */
	Object data;
	/**
	 * Chooses the default text, the recipient mode, whether the web link is offered, RFQ locking,
	 * the RFQ node and the server request type.
	 */
	int msgType;
	/**
	 * Never null after the constructor; removeSelectedFile clears it when the PDF entry is
	 * removed.
	 */
	String pdfPath;
	String docLabel;
	boolean sendAllowed = true;

	Job_Record_Data job = null;
	Data_RateCard rateCard = null;
	Data_Project project = null;
	/**
	 * The record's own bidder_List, assigned by reference, so the indexes stored in targets match
	 * the record's bids.
	 */
	ArrayList<Data_RFQ_Bid> bids = null;						// bidder mode when not null
	/**
	 * Same length and order as bids; the table's Send column reads and writes it.
	 */
	boolean[] bidSelected;
	/**
	 * Local files chosen with Add File; they are attached as files, unlike listModel_FileList,
	 * which is sent as links.
	 */
	ArrayList<File> localFiles = new ArrayList<>();

	JLabel jLTitle = new JLabel();
	JLabel jLTo = new JLabel("To:", JLabel.RIGHT);
	JTextField jTFTo = new JTextField();
	JButton jBFindTo = new JButton("Find...");
	JLabel jLCc = new JLabel("Cc:", JLabel.RIGHT);
	JTextField jTFCc = new JTextField();
	JButton jBFindCc = new JButton("Find...");
	BidderTableModel btm = new BidderTableModel();
	JTable jTBidders = new JTable(btm);
	JScrollPane jSPBidders = new JScrollPane(jTBidders);
	JLabel jLSubject = new JLabel("Subject:", JLabel.RIGHT);
	JTextField jTFSubject = new JTextField();
	JLabel jLMessage = new JLabel("Message:", JLabel.RIGHT);
	JScrollPane jSPMessage = new JScrollPane(jTAMessage);
	JLabel jLAttach = new JLabel("Attached:", JLabel.RIGHT);
	DefaultListModel<String> attachModel = new DefaultListModel<>();
	JList<String> jLAttachments = new JList<>(attachModel);
	JScrollPane jSPAttach = new JScrollPane(jLAttachments);
	JButton jBAddFile = new JButton("Add File...");
	JButton jBRemoveFile = new JButton("Remove");
	JCheckBox jCBWebLink = new JCheckBox("Include the web link");
	JCheckBox jCBReceipt = new JCheckBox("Request a return receipt");
	JCheckBox jCBCopyMe = new JCheckBox("Send me a copy");
	JLabel jLStatus = new JLabel(" ");
	JButton jBSend = new JButton("Send");
	JButton jBCancel = new JButton("Cancel");

	/**
	 * recipient is either addresses (one per line: the first line goes to To, the rest to Cc) or,
	 * for supplier messages about a job or rate card, a bidder index or selection keyword (see
	 * setRecipients).
	 */
	public Send_Email_Now_Dialog(Window owner, Object data, int msgType, String subject,
			P3HTML.WebPageDocument docPage, String pdfPath, String docLabel, String recipient)
	{
		// Application-modal, so setVisible(true) blocks the caller until the dialog is hidden;
		// actioncanceled can then be read.
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		this.data = data;
		this.msgType = msgType;
		this.pdfPath = (pdfPath == null) ? "" : pdfPath;
		this.docLabel = (docLabel == null) ? "" : docLabel;
		// The record fields are set before initComponents because its web-link check reads job,
		// rateCard and project.
		if (data instanceof Job_Record_Data) job = (Job_Record_Data) data;
		if (data instanceof Data_RateCard) rateCard = (Data_RateCard) data;
		if (data instanceof Data_Project) project = (Data_Project) data;
		if (docPage != null) document = docPage.toString();
		// docLabel wins over subject. For example, docLabel "" and subject "Order #12 / Box" lose
		// "#" and "/" to become "Order 12  Box", and then "Order_12__Box".
		documentName = (this.docLabel.isEmpty() ? (subject == null ? "Document" : subject) : this.docLabel)
				.replaceAll("[^A-Za-z0-9- _]", "").trim().replace(' ', '_');
		// Used when every character was stripped, for example when the subject was "#/".
		if (documentName.isEmpty()) documentName = "Document";

		// Components must exist before the fields below are filled and before setRecipients hides
		// or shows them.
		initComponents();
		jTFSubject.setText(subject == null ? "" : subject);
		jTAMessage.setText(getDefaultMessage());
		jTAMessage.setCaretPosition(0);
		setRecipients(recipient == null ? "" : recipient);
		refreshAttachments();

		// checkAllowed may show its own message boxes before this dialog ever appears.
		sendAllowed = checkAllowed(owner);
		actioncanceled = !sendAllowed;
		super.setLocationRelativeTo(owner);
	}

	private void initComponents()
	{
		Container cp = getContentPane();
		// A null layout, so every component is placed at fixed coordinates by Global.p3init and
		// the dialog cannot be resized.
		cp.setLayout(null);
		cp.setBackground(Global.colorSearch);
		setTitle("Send Email" + (docLabel.isEmpty() ? "" : ": " + docLabel));
		setSize(650, 640);
		setResizable(false);
		// Closing the window is routed through the listener below to cancelAction, so
		// actioncanceled is set on every way out except a send.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		jLTitle.setText(docLabel.isEmpty() ? "Send Email Message" : docLabel);
		jLTitle.setForeground(Global.colorSearchText);
		Global.p3init(jLTitle, cp, true, Global.D14B, 620, 25, 10, 5);

		Global.p3init(jLTo, cp, true, Global.D12B, 65, 25, 5, 40);
		Global.p3init(jTFTo, cp, true, Global.D12P, 450, 25, 75, 40);
		Global.p3init(jBFindTo, cp, true, Global.D11B, 100, 25, 530, 40);
		Global.p3init(jLCc, cp, true, Global.D12B, 65, 25, 5, 70);
		Global.p3init(jTFCc, cp, true, Global.D12P, 450, 25, 75, 70);
		Global.p3init(jBFindCc, cp, true, Global.D11B, 100, 25, 530, 70);
		// Placed over the To and Cc rows (from y 40, 115 high, ending just above Subject at 160)
		// and created hidden; setRecipients swaps it in for the address fields in bidder mode.
		Global.p3init(jSPBidders, cp, false, Global.D11P, 555, 115, 75, 40);
		jTBidders.setFont(Global.D11P);
		jTBidders.setRowHeight(18);
		// Column 0 is the Boolean Send checkbox column, kept narrow.
		jTBidders.getColumnModel().getColumn(0).setMaxWidth(45);
		jLTo.setForeground(Global.colorSearchText);
		jLCc.setForeground(Global.colorSearchText);
		jBFindTo.setToolTipText("Pick addresses of suppliers, customers and users");
		jBFindCc.setToolTipText("Pick addresses of suppliers, customers and users");

		Global.p3init(jLSubject, cp, true, Global.D12B, 65, 25, 5, 160);
		Global.p3init(jTFSubject, cp, true, Global.D12P, 555, 25, 75, 160);
		jLSubject.setForeground(Global.colorSearchText);

		Global.p3init(jLMessage, cp, true, Global.D12B, 65, 25, 5, 190);
		Global.p3init(jSPMessage, cp, true, Global.D12P, 555, 230, 75, 190);
		jLMessage.setForeground(Global.colorSearchText);
		Global.initTextAreaSettings(jTAMessage, true, true, true, 8, Global.MARGINS2, null, Global.D12P);

		Global.p3init(jLAttach, cp, true, Global.D12B, 65, 25, 5, 425);
		Global.p3init(jSPAttach, cp, true, Global.D11P, 445, 60, 75, 425);
		Global.p3init(jBAddFile, cp, true, Global.D11B, 105, 25, 525, 425);
		Global.p3init(jBRemoveFile, cp, true, Global.D11B, 105, 25, 525, 455);
		jLAttach.setForeground(Global.colorSearchText);

		Global.p3init(jCBWebLink, cp, true, Global.D11B, 180, 20, 75, 490);
		Global.p3init(jCBReceipt, cp, true, Global.D11B, 190, 20, 260, 490);
		Global.p3init(jCBCopyMe, cp, true, Global.D11B, 170, 20, 455, 490);
		for (JCheckBox cb : new JCheckBox[]{jCBWebLink, jCBReceipt, jCBCopyMe})
		{
			cb.setOpaque(false);
			cb.setForeground(Global.colorSearchText);
		}
		jCBWebLink.setToolTipText("Adds the link to the response page for the recipient");
		// Offered for RFQs and reminders (types 1-3) about a job or rate card, and for proposals
		// (type 9) about a project: type 2 with a job gives true, type 9 with a job gives false.
		boolean linkable = (msgType >= 1 && msgType <= 3 && (job != null || rateCard != null)) || (msgType == 9 && project != null);
		showWebLink(linkable);

		Global.p3init(jLStatus, cp, true, Global.D11P, 620, 40, 10, 515);
		jLStatus.setForeground(Global.colorSearchText);
		jLStatus.setVerticalAlignment(JLabel.TOP);
		Global.p3init(jBCancel, cp, true, Global.D12B, 100, 30, 420, 565);
		Global.p3init(jBSend, cp, true, Global.D12B, 100, 30, 530, 565);

		jBFindTo.addActionListener(e -> addFoundAddresses(jTFTo));
		jBFindCc.addActionListener(e -> addFoundAddresses(jTFCc));
		jBAddFile.addActionListener(e -> addLocalFile());
		jBRemoveFile.addActionListener(e -> removeSelectedFile());
		jBSend.addActionListener(e -> sendAction());
		jBCancel.addActionListener(e -> cancelAction());
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Same path as the Cancel button, so closing the window also counts as cancelled.
				cancelAction();
			}
		});
	}

	/** Shows or hides (and sets) the "Include the web link" option. */
	public void showWebLink(boolean show)
	{
		jCBWebLink.setVisible(show);
		// The tick follows visibility, so hiding the option also unticks it; getRFQNode reads only
		// isSelected, so a hidden option sends weblink "N".
		jCBWebLink.setSelected(show);
	}

	/** Not shown when sending is not allowed for this record (owner, read only, licence). */
	@Override
	public void setVisible(boolean b)
	{
		// When sending is not allowed, showing does nothing and a modal call returns at once.
		if (b && !sendAllowed) return;
		if (b) refreshAttachments();		// callers may add files or the document after construction
		super.setVisible(b);
	}

	// ============== Set-up ==============

	private boolean checkAllowed(Window owner)
	{
		// Record checks come first. Any refusal returns false before the licence and sender
		// checks, and each check may prompt the user through owner.
		if (job != null && !job.isOkToSendMessage(owner)) return false;
		if (rateCard != null && !rateCard.isOkToSendMessage(owner)) return false;
		if (project != null && !project.isOkToSendMessage(owner)) return false;
		// An empty string means licensed; any other text is the problem shown to the user.
		String badmsg = user.isLicensed(0);
		if (!badmsg.isEmpty())
		{
			if (JOptionPane.showConfirmDialog(owner, badmsg, "License Problem", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				new P3_Comm().License_Updater(owner);
			// Checked again after the optional updater, so a fixed licence lets sending go on in
			// the same call.
			if (!user.isLicensed(0).isEmpty()) return false;
		}
		// The user's own address must pass EMAIL_PATTERN, because it becomes the From address and
		// the copy-me address.
		if (!isValidEmail(user.user_Email.trim()))
		{
			JOptionPane.showMessageDialog(owner, "Your own e-mail address (\"" + user.user_Email + "\") is not valid.\n"
					+ "Please correct it in My Settings before sending e-mail.", "No Sender Address", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	private String getDefaultMessage()
	{
		// -1 means no default text, which is the case for types 0, 9 and 11 and for unknown types.
		int defText = -1;
		switch (msgType)
		{
			case 1: case 2: defText = Data_User_Settings.EM_RFQ; break;
			case 3: defText = Data_User_Settings.EM_REMIND; break;
			case 4: defText = Data_User_Settings.EM_AWARD; break;
			case 5: defText = Data_User_Settings.EM_DECLINE; break;
			case 6: case 8: defText = Data_User_Settings.EM_CANCELED; break;
			case 7: defText = Data_User_Settings.EM_ORDER; break;
			case 12: defText = Data_User_Settings.EM_PRJ_CONFIRM; break;
			// A type 10 message gets the project-update text only when docLabel is exactly
			// "Update"; invoices and packing slips of type 10 start empty.
			case 10: if (docLabel.equals("Update")) defText = Data_User_Settings.EM_PRJ_UPDATE; break;
			default: break;
		}
		return (defText < 0) ? "" : user.getDefText(defText);
	}

	/**
	 * Job and rate card messages to suppliers (types 1-8) go to the bidders: recipient is then the bidder
	 * index ("" or a negative index for the usual bidders of the type, "ExcludeNoBids" to leave out
	 * no-bids of a decline).  Otherwise recipient holds the e-mail addresses.
	 */
	private void setRecipients(String recipient)
	{
		boolean toBidders = (job != null || rateCard != null) && msgType >= 1 && msgType <= 8 && !recipient.contains("@");
		if (!toBidders)
		{
			// In address mode a numeric recipient is not an address, so it is dropped instead of
			// being put in To.
			if (recipient.trim().matches("-?\\d+")) recipient = "";		// a bidder index of a report: no address
			String[] parts = recipient.split("\n");
			ArrayList<String> addrs = new ArrayList<>();
			// Lines that hold only commas and blanks are skipped; the others are kept as they are,
			// since cleanUpEmails trims them.
			for (String p : parts) if (!p.trim().replace(",", "").isEmpty()) addrs.add(p);
			jTFTo.setText(addrs.isEmpty() ? "" : cleanUpEmails(addrs.get(0), null));
			if (addrs.size() > 1) jTFCc.setText(cleanUpEmails(String.join(",", addrs.subList(1, addrs.size())), null));
			return;
		}
		bids = (job != null) ? job.bidder_List : rateCard.bidder_List;
		bidSelected = new boolean[bids.size()];
		// Anything that is not an integer, such as "" or "ExcludeNoBids", becomes -1, which means
		// select by message type.
		int index = recipient.trim().matches("-?\\d+") ? Integer.parseInt(recipient.trim()) : -1;
		// May be null when nothing was awarded, which widens the award and decline selections
		// below.
		Data_RFQ_Bid winner = (job != null) ? job.getWinningBidRecord() : rateCard.getWinningBidRecord();
		for (int i = 0; i < bids.size(); i++)
		{
			Data_RFQ_Bid b = bids.get(i);
			boolean sel;
			// An explicit index selects that row alone; an index past the end of the list selects
			// no row, and Send then reports that there is no recipient.
			if (index >= 0) sel = (i == index);
			else switch (msgType)
			{
				// Reminders go to bids that were sent but have neither a bid nor a no-bid back.
				case 3: sel = !b.bidSentDateString().isEmpty() && !b.bidReceived() && !b.receivedNoBid(); break;
				// Award, order and cancel-order go to the winner, or to every bid when there is no
				// winner.
				case 4: case 7: case 8: sel = (winner == null) || b == winner; break;
				// Declines go to every bid except the winner; with "ExcludeNoBids", suppliers who
				// already answered no-bid are skipped as well.
				case 5: sel = (b != winner) && !(recipient.equals("ExcludeNoBids") && b.receivedNoBid()); break;
				case 6: sel = !b.bidSentDateString().isEmpty(); break;
				// RFQ types 1 and 2 select every bid.
				default: sel = true;
			}
			bidSelected[i] = sel;
		}
		boolean any = false;
		for (boolean s : bidSelected) any |= s;
		// When no bid fits, a reminder or RFQ cancellation falls back to all bids, but only when
		// no explicit index was given.
		if (!any && index < 0 && (msgType == 3 || msgType == 6)) java.util.Arrays.fill(bidSelected, true);
		jLTo.setText("To:");
		jTFTo.setVisible(false);
		jBFindTo.setVisible(false);
		jLCc.setVisible(false);
		jTFCc.setVisible(false);
		jBFindCc.setVisible(false);
		jSPBidders.setVisible(true);
		// The row count changes from 0 to bids.size() here, so the table must be told to reload.
		btm.fireTableDataChanged();
	}

	/**
	 * The display strings built here are what removeSelectedFile matches against: the PDF name, or
	 * documentName + ".html", then local file names, then link names with " (link)".
	 */
	private void refreshAttachments()
	{
		attachModel.clear();
		File pdf = getPDFFile();
		// A usable PDF replaces the HTML document; if the PDF is removed, the document shows up
		// again on the next refresh.
		if (pdf != null) attachModel.addElement(pdf.getName());
		else if (!document.isEmpty()) attachModel.addElement(documentName + ".html");
		for (File f : localFiles) attachModel.addElement(f.getName());
		for (Attachment_Record ar : listModel_FileList) attachModel.addElement(ar.getValue(Attachment_Record.FILENAME) + " (link)");
	}

	private File getPDFFile()
	{
		if (pdfPath.isEmpty()) return null;
		File f = new File(pdfPath);
		// A missing or zero-length file counts as no PDF.
		return (f.isFile() && f.length() > 0) ? f : null;
	}

	private void addFoundAddresses(JTextField field)
	{
		// Each picked object is added through string concatenation.
		Object[] found = EmailAddressFinder.getEmailAddress(this);
		if (found.length == 0) return;
		String current = field.getText().trim();
		for (Object next : found) current += (current.isEmpty() ? "" : ", ") + next;
		field.setText(cleanUpEmails(current, null));
	}

	private void addLocalFile()
	{
		JFileChooser jfc = new JFileChooser(Global.recentDirectory);
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (jfc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		File f = jfc.getSelectedFile();
		// The folder is remembered even when the choice is not a regular file.
		Global.recentDirectory = f.getParentFile();
		if (!f.isFile()) return;
		localFiles.add(f);
		refreshAttachments();
	}

	private void removeSelectedFile()
	{
		String sel = jLAttachments.getSelectedValue();
		if (sel == null) return;
		File pdf = getPDFFile();
		// Entries are matched by display name. Clearing pdfPath makes getPDFFile return null, so
		// collectFiles falls back to the HTML document.
		if (pdf != null && sel.equals(pdf.getName())) pdfPath = "";
		else if (sel.equals(documentName + ".html")) document = "";
		else
		{
			// Every local file with that name is removed, so two files with the same name in
			// different folders both go.
			localFiles.removeIf(f -> f.getName().equals(sel));
			listModel_FileList.removeIf(ar -> sel.equals(ar.getValue(Attachment_Record.FILENAME) + " (link)"));
		}
		refreshAttachments();
	}

	private void cancelAction()
	{
		actioncanceled = true;
		// Calls the JDialog version directly; hiding ends the caller's blocking setVisible(true).
		super.setVisible(false);
	}

	// ============== Sending ==============

	private void sendAction()
	{
		// Commits a Send checkbox that is still being edited, so bidSelected holds the latest
		// choice.
		if (jTBidders.isEditing()) jTBidders.getCellEditor().stopCellEditing();
		ArrayList<String[]> targets = new ArrayList<>();		// {to, cc, html Y/N, bid index or ""}
		String invalid = "";
		if (bids != null)
		{
			for (int i = 0; i < bids.size(); i++)
			{
				if (!bidSelected[i]) continue;
				Data_RFQ_Bid b = bids.get(i);
				// Invalid bidder addresses are still added as targets, but the invalid check below
				// stops the send before anything goes out.
				String to = cleanUpEmails(b.getStringValue("BDEMAIL"), null);
				if (!isValidList(to, false)) invalid += b.getStringValue("BDNAME") + ": \"" + to + "\"\n";
				// The HTML choice comes from each bid's BDHTMLEM flag; the index is kept as text
				// so the bid can be found again in the send loop.
				targets.add(new String[]{to, cleanUpEmails(b.getStringValue("BDCCEMAIL"), null), yn(wantsHTML(b.getStringValue("BDHTMLEM"))), i + ""});
			}
		}
		else
		{
			String to = cleanUpEmails(jTFTo.getText(), null), cc = cleanUpEmails(jTFCc.getText(), null);
			// The cleaned lists are written back, so the user sees the normalised addresses if a
			// message box follows.
			jTFTo.setText(to);
			jTFCc.setText(cc);
			if (!isValidList(to, false)) invalid += "To: \"" + to + "\"\n";
			if (!isValidList(cc, true)) invalid += "Cc: \"" + cc + "\"\n";
			// An empty To adds no target. Because the empty check comes before the invalid check,
			// a blank To with a bad Cc shows "No Recipient".
			if (!to.isEmpty()) targets.add(new String[]{to, cc, yn(recipientWantsHTML()), ""});
		}
		if (targets.isEmpty())
		{
			JOptionPane.showMessageDialog(this, "Please select or enter at least one recipient.", "No Recipient", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (!invalid.isEmpty())
		{
			JOptionPane.showMessageDialog(this, "These e-mail addresses are not valid:\n" + invalid, "Invalid Address", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A blank subject becomes the document label, or "Message from" plus the user's name.
		if (jTFSubject.getText().trim().isEmpty()) jTFSubject.setText(docLabel.isEmpty() ? "Message from " + user.user_Name : docLabel);

		ArrayList<String[]> files = collectFiles();
		// null means writing the HTML attachment failed and the error was already shown, so the
		// dialog stays open.
		if (files == null) return;

		// an RFQ fixes the structure of the responses: lock the bid matrices before it goes out
		if (msgType == 1 || msgType == 2)
		{
			// Locking happens before any message goes out; the records are saved later, in
			// recordSending, and only when at least one message was sent.
			if (job != null) job.lockBidMatrix();
			if (rateCard != null) rateCard.lockBidMatrix();
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		jBSend.setEnabled(false);
		int sent = 0;
		String failures = "";
		for (String[] t : targets)
		{
			// The target's stored bid index finds the bid for the RFQ node; it is null for
			// address-mode targets.
			Data_RFQ_Bid bid = t[3].isEmpty() ? null : bids.get(Integer.parseInt(t[3]));
			SendEmail se = buildEmail(t[0], t[1], t[2].equals("Y"), bid, files);
			se.setRequestLabel(jLStatus);
			// Success needs send() to return true and a result code of "C" in either case.
			boolean ok = se.send() && se.getRequestResultCode().equalsIgnoreCase("C");
			if (ok) sent++;
			else failures += t[0] + ": " + (se.getRequestResultString().isEmpty() ? se.getErrorText() : se.getRequestResultString()) + "\n";
		}
		jBSend.setEnabled(true);
		setCursor(Cursor.getDefaultCursor());

		// The history entry lists every target's address, including any that failed.
		if (sent > 0) recordSending(targets, sent);
		if (!failures.isEmpty())
		{
			JOptionPane.showMessageDialog(this, (sent > 0 ? sent + " message(s) sent, but these failed:\n" : "The message could not be sent:\n")
					+ P3Util.trimToMax(failures, 2000), "Email Problem", JOptionPane.ERROR_MESSAGE);
			if (sent == 0) return;				// stay open: the user may retry or cancel
		}
		// Reached after at least one send, even when others failed, so the caller sees the action
		// as done.
		actioncanceled = false;
		super.setVisible(false);
	}

	// files to attach as {name, path}; null when the user gave up
	private ArrayList<String[]> collectFiles()
	{
		ArrayList<String[]> files = new ArrayList<>();
		File pdf = getPDFFile();
		// At most one document attachment: the PDF if usable, otherwise the HTML written to a temp
		// file. Link files are not attached here.
		if (pdf != null) files.add(new String[]{pdf.getName(), pdf.getPath()});
		else if (!document.isEmpty())
		{
			// May return null when no writable name is found, which is turned into the error
			// below.
			File f = P3Util.getWritableFileInFolder(user.getLocalTempDir(), documentName, "html");
			try
			{
				if (f == null) throw new Exception("no writable file in " + user.getLocalTempDir());
				Files.write(f.toPath(), document.getBytes(StandardCharsets.UTF_8));
				// The temp copy is removed when the JVM exits.
				f.deleteOnExit();
				// The attachment keeps the clean documentName.html, whatever temp file name was
				// chosen.
				files.add(new String[]{documentName + ".html", f.getPath()});
			}
			catch (Exception e)
			{
				new Exception_Dialog(this, e, "Email: writing the document attachment");
				return null;
			}
		}
		for (File f : localFiles) files.add(new String[]{f.getName(), f.getPath()});
		return files;
	}

	private SendEmail buildEmail(String to, String cc, boolean html, Data_RFQ_Bid bid, ArrayList<String[]> files)
	{
		SendEmail se = new SendEmail();
		se.setTo(to);
		// The copy-me address is added to each message's own Cc, so with several bidders the user
		// gets one copy per supplier.
		if (jCBCopyMe.isSelected()) cc += (cc.isEmpty() ? "" : ", ") + user.user_Email.trim().toLowerCase();
		se.setCc(cc);
		se.setFrom(user.user_Email.trim());
		se.setSender(user.user_Name + (user.user_Company.isEmpty() ? "" : " - " + user.user_Company));
		se.setSubject(jTFSubject.getText().trim());
		se.setReturnReceipt(jCBReceipt.isSelected());
		se.setBigBrother(false);

		String link = getWebLink();
		// The text part is the message, a blank line, the optional web link, then the signature;
		// link files follow under "Files:".
		String text = jTAMessage.getText().trim() + "\n\n" + (link.isEmpty() ? "" : link + "\n\n") + getSignature();
		StringBuilder links = new StringBuilder();
		for (Attachment_Record ar : listModel_FileList)
			links.append(ar.getValue(Attachment_Record.FILENAME)).append(": ").append(ar.getValue(Attachment_Record.FILE_URL)).append("\n");
		if (links.length() > 0) text += "\n\nFiles:\n" + links;
		se.setTextContent(text);
		if (html)
		{
			// The HTML part carries the same message, link and signature encoded as HTML text,
			// plus the link files and, after a rule, the body of the document.
			StringBuilder h = new StringBuilder("<div>").append(P3Util.encodeToHtmlText(jTAMessage.getText().trim(), true, false)).append("</div>");
			if (!link.isEmpty()) h.append("<p><a href=\"").append(ParseXML.encodeToXMLSafeString(link)).append("\">")
					.append(ParseXML.encodeToXMLSafeString(link)).append("</a></p>");
			h.append("<p>").append(P3Util.encodeToHtmlText(getSignature(), true, false)).append("</p>");
			for (Attachment_Record ar : listModel_FileList) h.append("<p>").append(ar.getLinkHTML().toString()).append("</p>");
			if (!document.isEmpty()) h.append("<hr/>").append(getDocumentBody());
			se.setHTMLcontent("<html><body>" + h + "</body></html>");
			se.setEnvelope("Y");
		}
		else se.setEnvelope("T");

		// Orders (type 7) carry the job's order data only when the job has a winner.
		if (msgType == 7 && job != null && job.getWinningBidRecord() != null) se.setOrder(job);
		// Only bidder-mode RFQs and reminders carry the RFQ node, which the server needs to match
		// the supplier's answer.
		if (bid != null && (msgType == 1 || msgType == 2 || msgType == 3)) se.setXMLcontent(getRFQNode(bid).getXML());

		se.addAttachmentNodes(new ParseXML(SendEmail.ATTACHMENT_LIST_TAG));
		for (String[] f : files) se.addAttachment(f[0], f[1]);
		se.setRequestTypeAndContent(getRequestType(), se.eB);
		return se;
	}

	/**
	 * The RFQ a supplier is asked to answer, carried in the xml part of the e-mail:
	 * <RFQ jobid="8 chars of the job file, or R + 7 of the rate card's" vcode="bid index" LockUTC="..."
	 *      supplier="..." weblink="Y|N"><PRICEMATRIX><BidParms version="3.0">...</BidParms></PRICEMATRIX></RFQ>
	 * The comm server records it (rfqid = jobid-vcode), adds the response link when weblink is Y, and hands the
	 * supplier's answer back through FetchPrices.
	 */
	private ParseXML getRFQNode(Data_RFQ_Bid bid)
	{
		ParseXML rfq = new ParseXML("RFQ");
		rfq.setNodeParm("jobid", getJobID());
		rfq.setNodeParm("vcode", bid.getBidIndex());
		// Empty when the bid has no price matrix, and then no PRICEMATRIX node follows.
		rfq.setNodeParm("LockUTC", bid.getPriceMatrix() == null ? "" : bid.getPriceMatrix().getBidParam("LockUTC"));
		rfq.setNodeParm("supplier", bid.getStringValue("BDNAME"));
		rfq.setNodeParm("weblink", yn(jCBWebLink.isSelected()));
		if (bid.getPriceMatrix() != null)
			rfq.addSubNode(bid.getPriceMatrix().getNodes().getCloneOfMeAndChildren());	// <PRICEMATRIX><BidParms .../></PRICEMATRIX>
		return rfq;
	}

	// the id FetchPrices uses: 8 characters of the job file name, or "R" + 7 of the rate card's
	private String getJobID()
	{
		// Up to the first 8 characters: "JOB00042XYZ" gives "JOB00042", and a short name like "J7"
		// is kept whole.
		if (job != null) return job.targetname.substring(0, Math.min(8, job.targetname.length()));
		String fn = rateCard.getFileName();
		int fnl = fn.length();
		// Drops the last 4 characters and keeps up to 7 before them: "RC_0001234.xml" gives
		// "R0001234", and "ab.xml" gives "Rab".
		return "R" + fn.substring(Math.max(0, fnl - 11), Math.max(0, fnl - 4));
	}

	private String getRequestType()
	{
		switch (msgType)
		{
			case 1: case 2: return ServerRequest.SR_EM_RFQUOTE;
			case 3: return ServerRequest.SR_EM_REMINDER;
			case 4: return ServerRequest.SR_EM_AWARDED;
			case 5: return ServerRequest.SR_EM_DECLINE;
			case 6: return ServerRequest.SR_EM_CANCELRFQ;
			case 7: return ServerRequest.SR_EM_ORDERJOB;
			case 8: return ServerRequest.SR_EM_CANCELORD;
			case 9: return ServerRequest.SR_EM_PROPOSAL;
			// Type 0 and types 10, 11 and 12 all go out as general messages.
			default: return ServerRequest.SR_EM_GENERAL;
		}
	}

	// proposal link of a project; RFQ links are added by the server (weblink attribute of the RFQ node)
	private String getWebLink()
	{
		if (!jCBWebLink.isVisible() || !jCBWebLink.isSelected()) return "";
		if (project != null && msgType == 9)
		{
			String url = project.getLinkURL();
			// Only an absolute http or https URL is used; anything else adds no link.
			return url.startsWith("http") ? url : "";
		}
		return "";
	}

	private String getSignature()
	{
		// Name, then company and phone when they are set, with the address last.
		String sig = user.user_Name;
		if (!user.user_Company.isEmpty()) sig += "\n" + user.user_Company;
		if (!user.user_Phone.isEmpty()) sig += "\n" + user.user_Phone;
		return sig + "\n" + user.user_Email.trim();
	}

	private String getDocumentBody()
	{
		// The tags are searched in lower case so any case matches: "<html><BODY
		// class=x>Hi</BODY></html>" gives "Hi".
		String lower = document.toLowerCase();
		int b = lower.indexOf("<body");
		int e = lower.lastIndexOf("</body>");
		// Without a body tag pair in order, the whole document is embedded.
		if (b < 0 || e < b) return document;
		return document.substring(document.indexOf('>', b) + 1, e);
	}

	private boolean recipientWantsHTML()
	{
		// Uses the supplier or customer row's HTML flag, then the project's customer, and defaults
		// to HTML.
		if (data instanceof Data_Row_Supplier) return wantsHTML(((Data_Row_Supplier) data).getVal(Data_TableSuppliers.HTMLEMAIL));
		if (data instanceof Data_Row_Customer) return wantsHTML(((Data_Row_Customer) data).getVal(Data_TableCustomers.HTMLEMAIL));
		if (project != null && project.getCustRecord() != null) return wantsHTML(project.getCustRecord().getVal(Data_TableCustomers.HTMLEMAIL));
		return true;
	}

	private static boolean wantsHTML(String flag)
	{
		String f = (flag == null) ? "" : flag.trim().toLowerCase();
		// Only n, 0, false or no (trimmed, any case) mean plain text; null and empty mean HTML.
		return !(f.equals("n") || f.equals("0") || f.equals("false") || f.equals("no"));
	}

	private static String yn(boolean b)
	{
		return b ? "Y" : "N";
	}

	// notes what was sent in the record's history
	private void recordSending(ArrayList<String[]> targets, int sent)
	{
		String addrs = "";
		for (String[] t : targets) addrs += (addrs.isEmpty() ? "" : ", ") + t[0];
		String entry = "Email sent (" + getRequestType() + "): " + jTFSubject.getText().trim() + " To: " + P3Util.trimToMax(addrs, 500);
		try
		{
			if (job != null)
			{
				job.logHistoryEntry(entry);
				// RFQ-type sends save the job file so that the bid-matrix lock set in sendAction
				// is kept.
				if (msgType >= 1 && msgType <= 3) job.save_Job_Record_File();		// keeps the RFQ lock
			}
			if (project != null) project.logHistoryEntry(entry);
			// The rate card gets no history entry, but RFQ-type sends write its file to keep the
			// lock.
			if (rateCard != null && msgType >= 1 && msgType <= 3) rateCard.writeFile();
		}
		catch (Exception e)
		{
			// Failures are only shown; the messages are already sent and the dialog still closes
			// as sent.
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Email: saving the record");
		}
	}

	// ============== Static helpers ==============

	/**
	 * Cleans a list of e-mail addresses: separators , ; space or new line, "Name <a@b>" and mailto:
	 * forms reduced to the address, lower case, no repeats; joined with ", ".  With a component,
	 * addresses that still look wrong are pointed out (once per text).
	 */
	public static String cleanUpEmails(String input, JComponent c)
	{
		if (input == null) return "";
		LinkedHashSet<String> out = new LinkedHashSet<>();
		String bad = "";
		for (String part : input.replaceAll("<([^<>]*)>", " $1 ").split("[,;\\s]+"))
		{
			String a = part.trim().toLowerCase();
			if (a.startsWith("mailto:")) a = a.substring(7);
			a = a.replaceAll("^[\"'(\\[]+|[\"')\\].]+$", "");
			if (a.isEmpty()) continue;
			// Words without "@" are dropped only when the input has "<"; otherwise they are kept
			// and reported as bad.
			if (!a.contains("@") && input.contains("<")) continue;		// display name of a "Name <address>"
			if (!isValidEmail(a)) bad += a + "\n";
			// Invalid addresses stay in the result, so callers still need isValidList.
			out.add(a);
		}
		String retval = String.join(", ", out);
		// A warning needs a component, some bad address, and a cleaned text different from the one
		// last warned about.
		if (c != null && !bad.isEmpty() && !retval.equals(lastWarned))
		{
			lastWarned = retval;
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(c, "Please check these e-mail addresses:\n" + bad, "Email Address", JOptionPane.WARNING_MESSAGE);
		}
		return retval;
	}

	static boolean isValidEmail(String a)
	{
		return a != null && EMAIL_PATTERN.matcher(a).matches();
	}

	private static boolean isValidList(String list, boolean emptyOK)
	{
		if (list.isEmpty()) return emptyOK;
		// Splits on the ", " separator that cleanUpEmails produces.
		for (String a : list.split(",\\s*")) if (!isValidEmail(a)) return false;
		return true;
	}

	/** "Email P3Support": a message to support with the user's details filled in. */
	public static void sendSupportEmail(Container c)
	{
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		// A type 0 message with no record, sent to the support address, so it needs no record
		// permission but still has the licence and sender checks.
		Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(Global.getParentWindow(c), null, 0,
				Global.mainAppName + " Support Request from " + user.user_Email, null, "", "Message to Support", SUPPORT_EMAIL);
		// Replaces the (empty) default message with a form that holds the user's and system
		// details.
		send.jTAMessage.setText("Question/Problem Description: \n \n \n"
				+ "============================================================\n"
				+ "       User Name: " + user.user_Name + "\n"
				+ "    User Company: " + user.user_Company + "\n"
				+ "      User Phone: " + user.user_Phone + "\n"
				+ " License Details: " + user.getLicenseString() + "\n"
				+ "         Version: " + Global.p3eVersion + "\n"
				+ "         Release: " + Global.getReleaseText('v') + "\n"
				+ "Operating System: " + System.getProperty("os.name") + " - " + System.getProperty("os.version") + "\n"
				+ " Java VM Version: " + System.getProperty("java.version") + "\n");
		send.jTAMessage.setCaretPosition(0);
		// The dialog is shown only when the constructor allowed sending; it is disposed either way
		// once the modal call returns.
		if (!send.actioncanceled)
		{
			send.showWebLink(false);
			send.setVisible(true);
		}
		send.dispose();
	}

	/** "Email Supplier" of an ordered job: a general message to the winning supplier about the job. */
	public static void sendEMtoSupplier(JMenuItem mi, Job_Record_Data job)
	{
		Data_RFQ_Bid winner = job.getWinningBidRecord();
		if (winner == null)
		{
			JOptionPane.showMessageDialog(mi, "This Job has no awarded supplier.", "No Supplier", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Two lines, so setRecipients puts the bidder's address in To and its CC in Cc; if the
		// address is empty, that line is skipped and the CC moves up to To.
		String recipients = winner.getStringValue("BDEMAIL") + "\n" + winner.getStringValue("BDCCEMAIL");
		String subject = job.getReportFullDescription(2101);
		Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(Global.getParentWindow(mi), job, 0, subject, null, "",
				"Message to Supplier", recipients);
		// Type 0 keeps address mode even though a job is given, so the addresses above are used
		// and no RFQ data is added.
		if (!send.actioncanceled) send.setVisible(true);
		send.dispose();
	}

	// ============== Bidder table ==============

	class BidderTableModel extends AbstractTableModel
	{
		/**
		 * Rows follow bids by index; only the Send column can be edited.
		 */
		final String[] cols = {"Send", "Supplier", "Email", "Status"};

		/**
		 * No rows until setRecipients switches to bidder mode.
		 */
		public int getRowCount() { return bids == null ? 0 : bids.size(); }
		public int getColumnCount() { return cols.length; }
		public String getColumnName(int col) { return cols[col]; }
		public Class<?> getColumnClass(int col) { return col == 0 ? Boolean.class : String.class; }
		public boolean isCellEditable(int row, int col) { return col == 0; }

		public Object getValueAt(int row, int col)
		{
			Data_RFQ_Bid b = bids.get(row);
			switch (col)
			{
				// Returned as Boolean, which the Boolean column class shows as a checkbox.
				case 0: return bidSelected[row];
				case 1: return b.getStringValue("BDNAME");
				case 2: return b.getStringValue("BDEMAIL") + (b.getStringValue("BDCCEMAIL").isEmpty() ? "" : ", " + b.getStringValue("BDCCEMAIL"));
				// The bid's response status, with "(Awarded)" added for the winning bid.
				default: return b.getResponseStatus() + (b.isWinner() ? " (Awarded)" : "");
			}
		}

		public void setValueAt(Object val, int row, int col)
		{
			// Edits go straight into bidSelected, which sendAction reads after committing any open
			// edit.
			if (col == 0) bidSelected[row] = Boolean.TRUE.equals(val);
		}
	}
}
