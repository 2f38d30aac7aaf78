package com.valnolia;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The FileBank attachments of one record (job, project, rate card, bid, customer, supplier or user).
 * The files live on the P3 server (API mode). Each record is known there by a container type and id;
 * the attachments of a container are listed with GET  /attachments/<type>/<id>, a file is uploaded with
 * POST /attachments/<type>/<id> and removed by setting its "disabled" element through POST /attachment/<id>
 * (the request form Attachment_Record uses for its other elements).
 */
public class Attachments_Container {

	static final Data_User_Settings user = Data_User_Settings.get_Pointer();
	static final String[] LABELS = {"Container Name", "Container ID", "Container Type", "Attached To"};

	TreeMap<String, Attachment_Record> attachmentsList = new TreeMap<>();

	Object owner;
	Job_Record_Data job = null;
	Data_Project project = null;
	Data_RateCard ratecard = null;

	public Attachments_Container(Object inOwner) {
		owner = inOwner;
		if (owner instanceof Job_Record_Data)
			job = (Job_Record_Data) owner;
		else if (owner instanceof Data_Project)
			project = (Data_Project) owner;
		else if (owner instanceof Data_RateCard)
			ratecard = (Data_RateCard) owner;
	}

	//********************************************************************************************
	// Identity of the container
	//********************************************************************************************
	public static String getLabel(int index) {
		if (index > -1 && index < LABELS.length)
			return LABELS[index];
		return "";
	}

	// 0 name, 1 id, 2 type, 3 "type: name"
	public String getValue(int index) {
		switch (index) {
			case 0: return getName();
			case 1: return getID();
			case 2: return getType();
			case 3: return getType() + ": " + getName();
			default: return "";
		}
	}

	private String getType() {
		if (job != null) return "Job";
		if (project != null) return "Project";
		if (ratecard != null) return "RateCard";
		if (owner instanceof Data_RFQ_Bid) return "Bid";
		if (owner instanceof Data_Row_Customer) return "Customer";
		if (owner instanceof Data_Row_Supplier) return "Supplier";
		return "User";
	}

	private String getID() {
		if (job != null) return job.targetname;
		if (project != null) return project.getFileName();
		if (ratecard != null) return ratecard.getFileName();
		if (owner instanceof Data_RFQ_Bid) return ((Data_RFQ_Bid) owner).getJobBidIndex();
		if (owner instanceof Data_Row_Customer) return ((Data_Row_Customer) owner).getVal(0);
		if (owner instanceof Data_Row_Supplier) return ((Data_Row_Supplier) owner).getVal(0);
		if (owner instanceof Data_User_Settings) return ((Data_User_Settings) owner).user_Email;
		return "";
	}

	private String getName() {
		if (owner instanceof Data_User_Settings) return ((Data_User_Settings) owner).user_Name;
		return owner == null ? "" : owner.toString();
	}

	// e-mail of the user who owns the record, "" when it has none
	public String getOwner() {
		if (job != null) return job.job_Record.getStringValue("CREATOR");
		if (project != null) return project.budget_Header.getStringValue("OWNER");
		if (ratecard != null) return ratecard.getStringValue("OWNER");
		if (owner instanceof Data_User_Settings) return ((Data_User_Settings) owner).user_Email;
		return "";
	}

	private String getContainerURL() {
		return user.getAPIURL() + "/attachments/" + getType().toLowerCase() + "/" + P3Util.make_net_safe_text(getID());
	}

	//********************************************************************************************
	// Server access
	//********************************************************************************************
	// reads the list of attachments from the server; the list stays empty without API access
	public void loadData(Component c) {
		TreeMap<String, Attachment_Record> loaded = new TreeMap<>();
		if (!user.getAPIURL().isEmpty()) {
			APIRequest ar = new APIRequest(getContainerURL(), "", null);
			ar.setRequestMethod("GET");
			if (ar.sendRequest()) {
				for (ParseXML next : ar.getResponseXML().findOccurancesOf("attachment", new ArrayList<ParseXML>())) {
					Attachment_Record rec = new Attachment_Record(next, this);
					if (!rec.getRawValue(Attachment_Record.DISABLED).equals("1"))
						loaded.put(rec.getRawValue(Attachment_Record.ID), rec);
				}
			}
		}
		attachmentsList = loaded;
	}

	/**
	 * Uploads a file into this container.
	 * @param file the local file
	 * @param status parent of messages; a JLabel also shows the upload
	 * @return the new attachment, or null
	 */
	public Attachment_Record addFile(File file, JComponent status) {
		if (file == null || !file.isFile())
			return null;
		if (user.getAPIURL().isEmpty()) {
			JOptionPane.showMessageDialog(status, "The FileBank needs a connection to the " + Global.mainAppName + " server.",
					"FileBank Not Available", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		if (status instanceof JLabel)
			((JLabel) status).setText("  Uploading: " + file.getName());
		try {
			String mimetype = Files.probeContentType(file.toPath());
			ParseXML request = new ParseXML("request");
			request.addSubNode(new ParseXML(Attachment_Record.TAGS[Attachment_Record.FILENAME], file.getName()));
			request.addSubNode(new ParseXML(Attachment_Record.TAGS[Attachment_Record.EXTENSION], P3Util.getExtension(file)));
			request.addSubNode(new ParseXML(Attachment_Record.TAGS[Attachment_Record.MIMETYPE], mimetype == null ? "application/octet-stream" : mimetype));
			request.addSubNode(new ParseXML(Attachment_Record.TAGS[Attachment_Record.SIZE], file.length() + ""));
			request.addSubNode(new ParseXML(Attachment_Record.TAGS[Attachment_Record.DATA],
					java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()))));
			APIRequest ar = new APIRequest(getContainerURL(), request.getXML(), null);
			if (!ar.sendRequest(status, "", "Error uploading file: " + file.getName()))
				return null;
			ParseXML node = ar.getResponseXML().findFirst("attachment");
			if (node == null)
				return null;
			Attachment_Record rec = new Attachment_Record(node, this);
			attachmentsList.put(rec.getRawValue(Attachment_Record.ID), rec);
			return rec;
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(status), e, "Exception uploading file: " + file.getName());
			return null;
		}
	}

	public void removeFile(Attachment_Record rec, Component c) {
		if (JOptionPane.showConfirmDialog(c, "Remove the file " + rec.toString() + "\nfrom the " + Attachments_List_Panel.LABEL_FILEBANK + "?",
				"Confirm Removal", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
			return;
		ParseXML request = new ParseXML("request");
		request.addSubNode(new ParseXML(Attachment_Record.TAGS[Attachment_Record.DISABLED], "1"));
		APIRequest ar = new APIRequest(user.getAPIURL() + "/attachment/" + rec.getRawValue(Attachment_Record.ID), request.getXML(), null);
		if (ar.sendRequest(c, "", "Error removing file: " + rec.toString()))
			attachmentsList.remove(rec.getRawValue(Attachment_Record.ID));
	}

	/**
	 * Lets the user pick a file of the containers, or upload a new one into this container.
	 * @return the chosen attachment, or null
	 */
	public Attachment_Record selectAttachAFile(JPanel parent, ArrayList<Attachments_Container> containers) {
		final String upload = "Upload a new File...";
		ArrayList<Object> options = new ArrayList<>();
		options.add(upload);
		for (Attachments_Container next : containers) {
			next.loadData(parent);
			options.addAll(next.attachmentsList.values());
		}
		Object sel = JOptionPane.showInputDialog(parent, "Select the File to attach:", "FileBank File Selector",
				JOptionPane.QUESTION_MESSAGE, null, options.toArray(), null);
		if (sel == null)
			return null;
		if (sel != upload)
			return (Attachment_Record) sel;
		JFileChooser jfc = new JFileChooser(Global.recentDirectory);
		if (jfc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		Global.recentDirectory = jfc.getCurrentDirectory();
		return addFile(jfc.getSelectedFile(), parent);
	}
}
