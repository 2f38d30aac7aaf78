/*
 * Turns customer, vendor, job, item, tax-rate, purchase order and invoice operations into XML
 * requests, wraps each in one QBXML message envelope and posts it to the user's API server, then
 * reads the single response message back. The record operations funnel through request or query,
 * then exchange and doQBXMLQuery. qboURL clears lastError at the start of each round trip, so the
 * error text belongs to the latest call. Failures reach the user through tell, which also writes
 * the shared communication log. Results land in static fields and lists shared by all instances,
 * and in the job or project passed in; the oauth calls read and change the authorization and set
 * Accounting_Integration.extAcctRunningOK.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

//*********************************************************************************
//
//                              JniExtPkg
//
//  Bridge from Accounting_Integration to QuickBooks Online.  Every call becomes a
//  qbXML request that is POSTed to the P3 server of the NetPlus user
//  (Data_User_Settings.getAPIURL() + "/qbo/qbxml"), which answers it from the
//  enterprise's QuickBooks Online company; the qbXML answer is read back here.
//  The Intuit authorization of P3 is kept by the P3 server too ("/qbo/oauth":
//  GET its state, POST connects, DELETE disconnects); while P3 is not
//  authorized the server refuses the requests (403) and the user is told so.
//
//*********************************************************************************
public class JniExtPkg
{
	// which accounting mode (Accounting_Integration.EXTACCT_*) went through an in-process native library
	// (Accounting_Integration.setMode sets nativeMethods from it): none does in this build
	static final boolean[] EXTACCT_NATIVEMETHODS = {false, false, false, false, false, false, false,
	                                                false, false, false, false, false, false};
	static boolean nativeMethods = false;

	// document type the P3 purchase orders become (enterprise setting ExtAcctPOvsBill is the index)
	static final String[] POvsBillOptions = {"Purchase Order", "Bill"};

	/**
	 * Static and shared by every instance: each successful get or add call replaces these, so
	 * their value belongs to the most recent such call on any instance.
	 */
	static ParseXML customer = null;									// last customer read or added (CustomerRet)
	static ParseXML vendor = null;										// last vendor read or added (VendorRet)
	static ArrayList<ParseXML> customersList = new ArrayList<>();		// CustomerRet nodes of loadCustomerData
	static ArrayList<ParseXML> vendorsList = new ArrayList<>();		// VendorRet nodes of loadSupplierData
	static ArrayList<String> itemsList = new ArrayList<>();			// item full names of loadItemList

	/**
	 * Besides being shown to the user, this exact text is the marker exchange compares lastError
	 * against to clear the running flag after a 403.
	 */
	static final String QBO_NOT_CONNECTED = "QuickBooks Online is not connected.\n"
			+ "Authorize P3 with QBO under My Settings > Configure > Accounting Integration.";
	static final String QBO_NOT_NETPLUS = "QuickBooks Online is reached through the NetPlus server:\n"
			+ "this account has no NetPlus server.";

	/**
	 * Shared by all instances and bounded by log; showCommLog displays a snapshot of it.
	 */
	private static final StringBuilder commLog = new StringBuilder();
	/**
	 * Per instance, unlike the static caches; it is empty after a round trip that went well.
	 */
	private String lastError = "";

	public JniExtPkg()
	{
	}

	// ============== Session ==============

	/** Whether P3 is authorized with the enterprise's QuickBooks Online company; offerToAuthorize: authorize it when not. */
	public boolean QBOOauthCheck(boolean offerToAuthorize)
	{
		// Only the answer body "connected" counts as authorized; any other body, or a call that
		// could not be made, counts as not connected.
		APIRequest ar = oauth("GET");
		boolean connected = ar != null && ar.getResponseString().trim().equals("connected");
		// A POST is tried only when the GET itself went through; when there is no server address
		// or the call failed, ar is null and lastError already explains why.
		if (!connected && offerToAuthorize && ar != null)
		{
			ar = oauth("POST");
			connected = ar != null && ar.getResponseString().trim().equals("connected");
			if (!connected) tell(null, "The authorization of P3 with QuickBooks Online failed:\n" + lastError, "QuickBooks Online Error");
		}
		// The shared running flag follows the outcome of every check, true as well as false.
		Accounting_Integration.extAcctRunningOK = connected;
		return connected;
	}

	public Boolean QBOOauthDisconnect()
	{
		APIRequest ar = oauth("DELETE");
		// Only the literal answer "disconnected" clears the running flag; any other answer leaves
		// it as it was.
		boolean disconnected = ar != null && ar.getResponseString().trim().equals("disconnected");
		if (disconnected) Accounting_Integration.extAcctRunningOK = false;
		// Emptying the cached item names makes the next getItemsAL call load them again from the
		// server.
		itemsList = new ArrayList<>();
		return disconnected;
	}

	// one call of the authorization service; null (lastError set) when it could not be made
	private APIRequest oauth(String method)
	{
		String url = qboURL("/oauth");
		if (url == null) return null;
		// Only POST carries a body, the word "connect"; GET and DELETE send an empty one.
		APIRequest ar = new APIRequest(url, method.equals("POST") ? "connect" : "", null);
		ar.setRequestMethod(method);
		ar.setContentType("text/plain; charset=UTF-8");
		if (ar.sendRequest())
		{
			log("Authorization " + method + ": " + ar.getResponseString().trim());
			return ar;
		}
		// A negative respCode means no HTTP answer came back, so the transport's errorText is
		// used; otherwise the status code and the trimmed body, such as code 500 with body X
		// giving "500 X".
		lastError = ar.respCode < 0 ? ar.errorText : ar.respCode + " " + ar.getResponseString().trim();
		log("Authorization " + method + " failed: " + lastError);
		return null;
	}

	// the P3 server's QuickBooks Online address; null (lastError set) for a user without NetPlus server
	private String qboURL(String path)
	{
		String base = Data_User_Settings.get_Pointer().getAPIURL();
		// Resetting lastError here, as the first step of every oauth and request round trip, is
		// what lets callers treat an empty lastError as success of the latest call.
		lastError = base.isEmpty() ? QBO_NOT_NETPLUS : "";
		// For a base B and path "/qbxml" the address is B + "/qbo/qbxml".
		return base.isEmpty() ? null : base + "/qbo" + path;
	}

	public boolean open(Component c)
	{
		if (QBOOauthCheck(false))
		{
			log("Connected");
			return true;
		}
		// The specific reason (no server, failed GET) is preferred over the generic not-connected
		// text.
		tell(c, lastError.isEmpty() ? QBO_NOT_CONNECTED : lastError, "QuickBooks Online");
		return false;
	}

	public String close()
	{
		return "Good";		// every request is a round trip of its own: nothing stays open
	}

	/** Raw qbXML round trip (test dialog); answers the error text when the request is refused. */
	public String doQBXMLQuery(String qbxml)
	{
		String url = qboURL("/qbxml");
		// With no server address the error text itself is returned in place of an answer; callers
		// tell the two apart by lastError, not by the returned string.
		if (url == null) return lastError;
		log("Request:\n" + qbxml);
		APIRequest ar = new APIRequest(url, qbxml, null);
		boolean ok = ar.sendRequest();
		// A 403 means the server holds no authorization; mapping it to QBO_NOT_CONNECTED lets
		// exchange recognise it and clear the running flag.
		if (!ok) lastError = (ar.respCode == 403) ? QBO_NOT_CONNECTED : (ar.respCode < 0) ? ar.errorText : ar.respCode + " " + ar.getResponseString().trim();
		String answer = ok ? ar.getResponseString() : lastError;
		log("Response:\n" + answer);
		return answer;
	}

	public void showCommLog(Component c)
	{
		Util_Text_Area_LogViewer_Dialog.showLog(Global.getParentWindow(c), commLog.toString(), Accounting_Integration.getName() + " Communications");
	}

	// ============== Customers and suppliers ==============

	public boolean addClient(Container c, String name, String contact, String title, String addr1, String addr2,
			String city, String state, String zip, String country, String phone, String cell, String fax,
			String email, String ccEmail, String taxId, String notes, String category)
	{
		// f drops empty values, so only filled fields reach the request; the cell number goes into
		// AltPhone and the tax ID into ResaleNumber.
		ParseXML ret = request(c, "Customer", "Add", "<CustomerAdd>" + nameAndAddress(name, contact, title, addr1, addr2, city, state, zip, country, "BillAddress")
				+ f("Phone", phone) + f("AltPhone", cell) + f("Fax", fax) + f("Email", email) + f("Cc", ccEmail)
				+ f("ResaleNumber", taxId) + f("Notes", joinNotes(notes, category)) + "</CustomerAdd>");
		// On failure request has already told the user, and customer keeps its previous value.
		if (ret == null) return false;
		customer = ret;
		return true;
	}

	public boolean addSupplier(Container c, String name, String contact, String title, String addr1, String addr2,
			String city, String state, String zip, String country, String phone, String cell, String fax,
			String email, String ccEmail, String taxId, String notes, String category)
	{
		// Same layout as addClient, but with the VendorAddress tag and the tax ID in
		// VendorTaxIdent.
		ParseXML ret = request(c, "Vendor", "Add", "<VendorAdd>" + nameAndAddress(name, contact, title, addr1, addr2, city, state, zip, country, "VendorAddress")
				+ f("Phone", phone) + f("AltPhone", cell) + f("Fax", fax) + f("Email", email) + f("Cc", ccEmail)
				+ f("VendorTaxIdent", taxId) + f("Notes", joinNotes(notes, category)) + "</VendorAdd>");
		if (ret == null) return false;
		vendor = ret;
		return true;
	}

	/** Fills customersList with the active customers (and Customer:Jobs), only the given elements. */
	public void loadCustomerData(Container c, String[] returnTags, String filter)
	{
		ArrayList<ParseXML> found = query(c, "Customer", listQuery(returnTags, filter));
		// A failed query (null) keeps the previous list, while a query matching nothing replaces
		// it with an empty one.
		if (found != null) customersList = found;
	}

	/** Fills vendorsList with the active vendors, only the given elements. */
	public void loadSupplierData(Container c, String[] returnTags, String filter)
	{
		ArrayList<ParseXML> found = query(c, "Vendor", listQuery(returnTags, filter));
		if (found != null) vendorsList = found;
	}

	public boolean getCustomer(Component c, String listId)
	{
		// Lookup by exact ListID; only the first returned record is kept.
		ArrayList<ParseXML> found = query(c, "Customer", f("ListID", listId));
		if (found == null || found.isEmpty()) return false;
		customer = found.get(0);
		return true;
	}

	public boolean getSupplier(Component c, String listId)
	{
		ArrayList<ParseXML> found = query(c, "Vendor", f("ListID", listId));
		if (found == null || found.isEmpty()) return false;
		vendor = found.get(0);
		return true;
	}

	// ============== Customer:Jobs ==============

	/** Fills the combo box with the QuickBooks customer of the P3 customer (second, the parent of a new job) and its jobs, the add-job entry last. */
	public void rebuildExtJobList(Component c, String p3cust, JComboBox jcbExtJob, String curCustJob)
	{
		ArrayList<String> names = new ArrayList<>();
		names.add("");
		// Empty when the P3 customer has no external code or the lookup fails; the list then holds
		// only "", any current choice and the add-job entry.
		String parent = getCustomerFullName(c, p3cust);
		if (!parent.isEmpty())
		{
			names.add(parent);
			// All active customers are fetched and filtered here: parent "Smith" keeps
			// "Smith:Kitchen" but not "Smithson:Deck", thanks to the colon.
			ArrayList<ParseXML> found = query(c, "Customer", f("ActiveStatus", "ActiveOnly"));
			if (found != null)
				for (ParseXML next : found)
					if (next.getValue1stSubNode("FullName").startsWith(parent + ":"))
						names.add(next.getValue1stSubNode("FullName"));
		}
		// A saved job no longer found in the list is appended so the current selection can still
		// be shown and kept.
		if (curCustJob != null && !curCustJob.isEmpty() && !names.contains(curCustJob)
				&& !curCustJob.equals(Accounting_Integration.getAddJobString()))
			names.add(curCustJob);
		names.add(Accounting_Integration.getAddJobString());
		jcbExtJob.setModel(new DefaultComboBoxModel(names.toArray()));
		// A null selection maps onto the empty first entry.
		jcbExtJob.setSelectedItem(curCustJob == null ? "" : curCustJob);
	}

	public boolean addJob(Component c, String p3CustID, String qbName)
	{
		String parentId = getCustomerListID(p3CustID);
		// The ListID is the value the customer record keeps at index 19; without one the job would
		// have no parent.
		if (parentId.isEmpty())
		{
			tell(c, "The customer has no " + Accounting_Integration.getName() + " customer code.\n"
					+ "Link the customer to a " + Accounting_Integration.getName() + " customer first.", "No Customer Code");
			return false;
		}
		// The name is cut to 41 characters, and ParentRef by ListID makes the new record a job
		// under that customer; true only when a record came back.
		return request(c, "Customer", "Add", "<CustomerAdd>" + f("Name", trimTo(qbName, 41))
				+ "<ParentRef>" + f("ListID", parentId) + "</ParentRef></CustomerAdd>") != null;
	}

	// ============== Items and tax items ==============

	public boolean loadItemList(Component c)
	{
		// An item query answers several Ret kinds; sales tax items are left out here and handled
		// as tax rates by synchronizeTaxRates.
		ArrayList<ParseXML> found = query(c, "Item", f("ActiveStatus", "ActiveOnly"));
		if (found == null) return false;
		// The cached list is replaced only after a successful query.
		itemsList = new ArrayList<>();
		for (ParseXML next : found)
			if (!next.nodeName.equals("ItemSalesTaxRet")) itemsList.add(next.getValue1stSubNode("FullName"));
		return true;
	}

	public ArrayList getItemsAL(Component c, boolean addNewItemOption)
	{
		// Lazy load: a failed load leaves the list empty, so the next call tries again.
		if (itemsList.isEmpty()) loadItemList(c);
		ArrayList<String> retval = new ArrayList<>();
		// The empty first entry stands for no choice; the add-item entry goes last only when asked
		// for.
		retval.add("");
		retval.addAll(itemsList);
		if (addNewItemOption) retval.add(Accounting_Integration.ADD_ITEM_STRING);
		return retval;
	}

	public boolean addItem(Container c, String itemName)
	{
		// The name is limited to 31 characters while Desc keeps the full text, so a 40-character
		// text gives its first 31 characters as the name.
		ParseXML ret = request(c, "ItemService", "Add", "<ItemServiceAdd>" + f("Name", trimTo(itemName, 31))
				+ "<SalesOrPurchase>" + f("Desc", itemName) + "</SalesOrPurchase></ItemServiceAdd>");
		if (ret == null) return false;
		// Appending the returned FullName lets the cached list show the new item without a reload.
		itemsList.add(ret.getValue1stSubNode("FullName"));
		return true;
	}

	/** Brings the sales tax items into the P3 tax rates (matched by the external accounting code). */
	public boolean synchronizeTaxRates(Component c)
	{
		ArrayList<ParseXML> found = query(c, "ItemSalesTax", f("ActiveStatus", "ActiveOnly"));
		if (found == null) return false;
		Data_TableTaxRates dttr = Data_TableTaxRates.get_Pointer();
		for (ParseXML next : found)
		{
			String listId = next.getValue1stSubNode("ListID");
			// Rates are matched by the external code holding the tax item's ListID; unmatched
			// items become new records.
			Data_Table_Row rate = dttr.getRecordByEAC(listId);
			boolean isNew = (rate == null);
			if (isNew) rate = dttr.createNewRecord("");
			// When no new record could be created the tax item is skipped.
			if (rate == null) continue;
			String desc = next.getValue1stSubNode("ItemDesc");
			rate.setValue(Data_TableTaxRates.TLA, next.getValue1stSubNode("Name"));
			rate.setValue(Data_TableTaxRates.DESCRIPTION, desc.isEmpty() ? next.getValue1stSubNode("Name") : desc);
			rate.setValue(Data_TableTaxRates.EXTACTCODE, listId);
			// The percentage becomes a fraction: a TaxRate of "5" is stored as "0.05".
			rate.setValue(Data_TableTaxRates.VALUE, Double.toString(P3Util.stringToDouble(next.getValue1stSubNode("TaxRate")) / 100.0));
			// New records get SPLIT "N" and are indexed and saved; existing ones are saved in
			// place.
			if (isNew)
			{
				rate.setValue(Data_TableTaxRates.SPLIT, "N");
				rate.setIndexAndSave();
			}
			else rate.saveRecordToFile();
		}
		return true;
	}

	// ============== Purchase orders (or bills) and invoices ==============

	public boolean addmodPO(Component c, Job_Record_Data job, String supExtId, String qbCustJob)
	{
		if (supExtId == null || supExtId.isEmpty())
		{
			tell(c, "The supplier has no " + Accounting_Integration.getName() + " vendor code.\n"
					+ "Link the supplier to a vendor first.", "No Vendor Code");
			return false;
		}
		// A setting of 1 makes bills; any other value makes purchase orders.
		boolean bill = Data_User_Settings.get_Pointer().networkdata.enterpriseData.getbyteValue("ExtAcctPOvsBill") == 1;
		String kind = bill ? "Bill" : "PurchaseOrder";
		String lineTag = bill ? "ItemLine" : "PurchaseOrderLine";
		String txnId = job.getStringValue("ACCTSYSPO");
		// Mod only when the stored TxnID is still found; an empty ID, no match or a failed lookup
		// all lead to Add, which creates a new transaction.
		String editSeq = getEditSequence(c, kind, txnId);
		boolean mod = !editSeq.isEmpty();
		String op = mod ? "Mod" : "Add";

		StringBuilder body = new StringBuilder("<" + kind + op + ">");
		if (mod) body.append(f("TxnID", txnId)).append(f("EditSequence", editSeq));
		body.append("<VendorRef>").append(f("ListID", supExtId)).append("</VendorRef>");
		body.append(f("TxnDate", qbDate(job.getDateValue("OrderDate"))));
		// The reference limit is 20 characters for bills and 11 for purchase orders, so a
		// 14-character order number stays whole on a bill but is cut to 11 on a purchase order.
		body.append(f("RefNumber", trimTo(job.getStringValue("ORDNUM"), bill ? 20 : 11)));
		body.append(f("Memo", trimTo(job.toString(), 4095)));
		// A null job or the add-job placeholder means no job was chosen, so the lines carry no
		// CustomerRef.
		String cust = (qbCustJob == null || qbCustJob.equals(Accounting_Integration.getAddJobString())) ? "" : qbCustJob;
		for (Data_Job_Order_LineItem li : job.order.getLineItems())
		{
			body.append("<").append(lineTag).append(op).append(">");
			if (mod) body.append(f("TxnLineID", "-1"));
			String item = li.getValue("EXTITEMID");	// checkPOLine fills in the default item
			if (!item.isEmpty()) body.append("<ItemRef>").append(f("FullName", item)).append("</ItemRef>");
			body.append(f("Desc", li.getValue("Description")));
			body.append(f("Quantity", Double.toString(li.getQuantity())));
			body.append(f(bill ? "Cost" : "Rate", Double.toString(li.getUnitRate())));
			// Locale.ROOT keeps a dot separator and no grouping: 1234.5 becomes "1234.50".
			body.append(f("Amount", String.format(Locale.ROOT, "%.2f", li.getAmount())));
			if (!cust.isEmpty()) body.append("<CustomerRef>").append(f("FullName", cust)).append("</CustomerRef>");
			body.append("</").append(lineTag).append(op).append(">");
		}
		body.append("</").append(kind).append(op).append(">");

		ParseXML ret = request(c, kind, op, body.toString());
		if (ret == null)
		{
			// The user was already told by request; the job is only marked SYNC_ERR.
			job.setExtAcctPOSync(Accounting_Integration.SYNC_ERR);
			return false;
		}
		// Storing the returned TxnID lets the next call find the transaction and send a Mod.
		job.job_Record.setValue("ACCTSYSPO", ret.getValue1stSubNode("TxnID"));
		job.setExtAcctPOSync(Accounting_Integration.SYNC_YES);
		job.logHistoryEntry((mod ? "Updated " : "Created ") + POvsBillOptions[bill ? 1 : 0] + " in " + Accounting_Integration.getName());
		return true;
	}

	public boolean syncInvoice(Data_Project project, Dialog d)
	{
		String custRef = project.budget_Header.getStringValue("EXTJOB");
		// The add-job placeholder means no job was chosen for the invoice.
		if (custRef.equals(Accounting_Integration.getAddJobString())) custRef = "";
		String custId = "";
		Data_Row_Customer cr = project.getCustRecord();
		// Index 19 of the customer record is read as the customer ListID, as getCustomerListID
		// does.
		if (cr != null) custId = cr.getVal(19);
		if (custRef.isEmpty() && custId.isEmpty())
		{
			tell(d, "The project's customer has no " + Accounting_Integration.getName() + " customer code.", "No Customer Code");
			return false;
		}
		String txnId = project.getExtAcctInvID();
		String editSeq = getEditSequence(d, "Invoice", txnId);
		boolean mod = !editSeq.isEmpty();
		String op = mod ? "Mod" : "Add";

		StringBuilder body = new StringBuilder("<Invoice" + op + ">");
		if (mod) body.append(f("TxnID", txnId)).append(f("EditSequence", editSeq));
		// A chosen job's FullName wins over the customer ListID.
		body.append("<CustomerRef>").append(custRef.isEmpty() ? f("ListID", custId) : f("FullName", custRef)).append("</CustomerRef>");
		body.append(f("RefNumber", trimTo(project.budget_Header.getStringValue("INVNUM"), 11)));
		body.append(f("Memo", trimTo(project.toString(), 4095)));
		for (Data_Project.PIItem_Record it : project.projectItemList)
		{
			// Only items marked for the invoice become lines.
			if (!it.isOnInv()) continue;
			String item = it.getStringValue("EXTITEMID");
			// An empty item or the add-item placeholder is replaced by the default item, so every
			// line has an ItemRef.
			if (item.isEmpty() || item.equals(Accounting_Integration.ADD_ITEM_STRING)) item = Accounting_Integration.getDefaultItem();
			body.append("<InvoiceLine").append(op).append(">");
			if (mod) body.append(f("TxnLineID", "-1"));
			body.append("<ItemRef>").append(f("FullName", item)).append("</ItemRef>");
			body.append(f("Desc", it.getStringValue("ITEMNAME")));
			body.append(f("Quantity", Double.toString(it.getInvQty())));
			body.append(f("Amount", String.format(Locale.ROOT, "%.2f", it.getInvPrice())));
			body.append("</InvoiceLine").append(op).append(">");
		}
		body.append("</Invoice").append(op).append(">");

		ParseXML ret = request(d, "Invoice", op, body.toString());
		if (ret == null)
		{
			project.setExtAcctInvSync(Accounting_Integration.SYNC_ERR);
			return false;
		}
		project.setExtAcctInvID(ret.getValue1stSubNode("TxnID"));
		// The EditSequence is kept in EXTINVVER so syncInvFromExt can detect later changes to the
		// invoice.
		project.budget_Header.setValue("EXTINVVER", ret.getValue1stSubNode("EditSequence"));
		project.setExtAcctInvSync(Accounting_Integration.SYNC_YES);
		String msg = (mod ? "Updated" : "Created") + " invoice in " + Accounting_Integration.getName();
		project.logHistoryEntry(msg);
		// The title contains neither "Error" nor a leading "No ", so tell shows this as
		// information.
		tell(d, msg, "Invoice Synchronized");
		return true;
	}

	/** Reads the invoice back and returns (and stores) its sync status: SYNC_NONE, SYNC_YES, SYNC_NO or SYNC_ERR. */
	public int syncInvFromExt(Dialog d, Data_Project project)
	{
		String txnId = project.getExtAcctInvID();
		// Without a stored ID the status SYNC_NONE is returned without being stored.
		if (txnId.isEmpty()) return Accounting_Integration.SYNC_NONE;
		ArrayList<ParseXML> found = query(d, "Invoice", f("TxnID", txnId));
		int status;
		// A failed query returns the stored status unchanged; no match means the invoice is gone
		// (SYNC_ERR), and a different EditSequence means it changed since the last sync (SYNC_NO).
		if (found == null) return project.getExtAcctInvSync();
		else if (found.isEmpty()) status = Accounting_Integration.SYNC_ERR;
		else if (found.get(0).getValue1stSubNode("EditSequence").equals(project.budget_Header.getStringValue("EXTINVVER")))
			status = Accounting_Integration.SYNC_YES;
		else status = Accounting_Integration.SYNC_NO;
		project.setExtAcctInvSync(status);
		return status;
	}

	/** the error of the last request, "" when it went well */
	public String getLastError()
	{
		return lastError;
	}

	// ============== qbXML plumbing ==============

	// sends <kind op Rq> and returns the <kind>Ret node, or null after telling the user the error
	private ParseXML request(Component c, String kind, String op, String body)
	{
		// For kind "Customer" and op "Add" the request element is CustomerAddRq.
		ParseXML rs = exchange(c, "<" + kind + op + "Rq requestID=\"1\">" + body + "</" + kind + op + "Rq>");
		if (rs == null) return null;
		// The first child of the response element is taken as the returned record.
		ParseXML ret = rs.getChildren();
		if (ret == null)
		{
			tell(c, "No record returned by " + Accounting_Integration.getName(), "QuickBooks Error");
			return null;
		}
		return ret;
	}

	// sends <kind>QueryRq; the Ret nodes found (empty when none match), or null on error
	private ArrayList<ParseXML> query(Component c, String kind, String body)
	{
		ParseXML rs = exchange(c, "<" + kind + "QueryRq requestID=\"1\">" + body + "</" + kind + "QueryRq>");
		if (rs == null) return null;
		ArrayList<ParseXML> retval = new ArrayList<>();
		// Every child whose name ends in "Ret" is kept, so one item query can return service and
		// sales tax items alike.
		for (ParseXML next = rs.getChildren(); next != null; next = next.getNext())
			if (next.nodeName.endsWith("Ret")) retval.add(next);
		return retval;
	}

	// one round trip; returns the ...Rs node when its status is OK (or "no match" for queries), else null
	private ParseXML exchange(Component c, String rq)
	{
		String answer = doQBXMLQuery("<?xml version=\"1.0\" ?><?qbxml version=\"13.0\"?><QBXML><QBXMLMsgsRq onError=\"stopOnError\">"
				+ rq + "</QBXMLMsgsRq></QBXML>");
		// doQBXMLQuery leaves lastError empty only after an HTTP success, so the answer is parsed
		// only then; otherwise the transport error goes straight to the dialog.
		if (lastError.isEmpty()) try
		{
			ParseXML msgs = ParseXML.parseString(answer).findFirst("QBXMLMsgsRs");
			ParseXML rs = (msgs == null) ? null : msgs.getChildren();
			if (rs == null) throw new Exception("No response message in the answer");
			String code = rs.getNodeParm("statusCode");
			// Status "0" is success; "1" is accepted only for query responses, where it means no
			// match and query returns an empty list, while on an add or mod it is an error.
			if (code.equals("0") || (code.equals("1") && rs.nodeName.endsWith("QueryRs"))) return rs;
			// A message M with code 3100 gives "M (3100)".
			lastError = rs.getNodeParm("statusMessage") + " (" + code + ")";
		}
		catch (Exception e)
		{
			lastError = "Unreadable answer: " + e.getMessage();
		}
		// A 403 clears the shared running flag, so later checks see the service as not connected.
		if (lastError.equals(QBO_NOT_CONNECTED)) Accounting_Integration.extAcctRunningOK = false;
		tell(c, Accounting_Integration.getName() + " returned an error:\n" + lastError, "QuickBooks Error");
		return null;
	}

	private String getEditSequence(Component c, String kind, String txnId)
	{
		// Without an ID there is nothing to modify, and the caller adds a new transaction.
		if (txnId == null || txnId.isEmpty()) return "";
		ArrayList<ParseXML> found = query(c, kind, f("TxnID", txnId));
		if (found == null || found.isEmpty()) return "";
		return found.get(0).getValue1stSubNode("EditSequence");
	}

	private static String listQuery(String[] returnTags, String filter)
	{
		// Active records only; a filter "Ace" adds a NameFilter matching names that contain "Ace",
		// and each return tag limits the elements answered.
		StringBuilder sb = new StringBuilder(f("ActiveStatus", "ActiveOnly"));
		if (filter != null && !filter.isEmpty())
			sb.append("<NameFilter>").append(f("MatchCriterion", "Contains")).append(f("Name", filter)).append("</NameFilter>");
		if (returnTags != null)
			for (String tag : returnTags) sb.append(f("IncludeRetElement", tag));
		return sb.toString();
	}

	private String getCustomerListID(String p3CustID)
	{
		// An unknown P3 customer gives "", as does a record with no stored code.
		Data_Row_Customer cr = Data_TableCustomers.get_Pointer().getCustomerRecordByID(p3CustID);
		return (cr == null) ? "" : cr.getVal(19);
	}

	private String getCustomerFullName(Component c, String p3CustID)
	{
		String listId = getCustomerListID(p3CustID);
		if (listId.isEmpty()) return "";
		ArrayList<ParseXML> found = query(c, "Customer", f("ListID", listId));
		return (found == null || found.isEmpty()) ? "" : found.get(0).getValue1stSubNode("FullName");
	}

	private static String nameAndAddress(String name, String contact, String title, String addr1, String addr2,
			String city, String state, String zip, String country, String addressTag)
	{
		// Name and CompanyName both come from name cut to 41 characters; the address starts with
		// the name, so addr1 and addr2 move to Addr2 and Addr3.
		return f("Name", trimTo(name, 41)) + f("CompanyName", trimTo(name, 41)) + f("JobTitle", title)
				+ "<" + addressTag + ">" + f("Addr1", name) + f("Addr2", addr1) + f("Addr3", addr2) + f("City", city)
				+ f("State", state) + f("PostalCode", zip) + f("Country", country) + "</" + addressTag + ">"
				+ f("Contact", contact);
	}

	private static String joinNotes(String notes, String category)
	{
		// Notes "Net 30" with category "Retail" give "Net 30\nCategory: Retail"; empty notes give
		// "Category: Retail", and an empty category leaves notes as passed.
		if (category == null || category.isEmpty()) return notes;
		return ((notes == null || notes.isEmpty()) ? "" : notes + "\n") + "Category: " + category;
	}

	// <tag>value</tag>, or nothing for an empty value
	private static String f(String tag, String value)
	{
		// Escaping "&" first keeps the later entities from being escaped twice: "A&B<C" becomes
		// "A&amp;B&lt;C".
		if (value == null || value.isEmpty()) return "";
		return "<" + tag + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
	}

	private static String trimTo(String s, int max)
	{
		// A null string becomes "", and shorter strings are returned unchanged.
		if (s == null) return "";
		return s.length() > max ? s.substring(0, max) : s;
	}

	private static String qbDate(Date d)
	{
		// A new formatter per call, as SimpleDateFormat is not thread-safe; a null date drops
		// TxnDate through f.
		return (d == null) ? "" : new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	private static synchronized void log(String text)
	{
		// Synchronized on the class because StringBuilder is not thread-safe and log is reached
		// from the event thread and background loaders alike.
		commLog.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("  ").append(text).append("\n");
		// Past 500,000 characters the oldest text is cut to keep the newest 400,000: at 500,100
		// the first 100,100 go.
		if (commLog.length() > 500000) commLog.delete(0, commLog.length() - 400000);
	}

	// messages may come from background loaders: always shown on the event thread
	private static void tell(Component c, String msg, String title)
	{
		log(title + ": " + msg);
		// An error icon when the title contains "Error" or starts with "No ", otherwise an
		// information icon.
		Runnable r = () -> JOptionPane.showMessageDialog(c, msg, title,
				title.contains("Error") || title.startsWith("No ") ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
		// Off the event thread the dialog is queued with invokeLater, so the caller does not wait
		// for it to close.
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else SwingUtilities.invokeLater(r);
	}
}
