package com.valnolia;

import java.util.ArrayList;
import java.util.Date;

/**
 * The purchase order of a job (Job_Record_Data.order).
 * Its data lives in the job record: the ORDDATA node (POItems with one POItem per order line,
 * OrderDate, POTaxID, POTaxRate, OrderAuthorizer, OrderAuthName ...), ORDAUTHDATE, ORDQUANT and ORDPRICE.
 */
public class Data_Job_Order {

	Job_Record_Data job;

	public Data_Job_Order(Job_Record_Data inJob) {
		job = inJob;
	}

	public void setJob(Job_Record_Data inJob) {
		job = inJob;
		getOrderData();
	}

	// the ORDDATA node of the job, created when missing
	private ParseXML getOrderData() {
		ParseXML orderdata = job.job_Record.getParseXMLValue("ORDDATA");
		if (orderdata == null || orderdata.nodeName.isEmpty()) {
			orderdata = new ParseXML("ORDDATA");
			job.job_Record.setValue("ORDDATA", orderdata);
		}
		return orderdata;
	}

	// a value of the order data, "" when not set
	public String getStringValue(String token) {
		ParseXML orderdata = job.job_Record.getParseXMLValue("ORDDATA");
		if (orderdata == null)
			return "";
		return orderdata.getValue1stSubNode(token);
	}

	//********************************************************************************************
	// Order lines
	//********************************************************************************************
	public ParseXML getPOItemsNode() {
		return getOrderData().findOrCreateSubNode("POItems");
	}

	// replaces the order lines by the POItems node passed in (the order dialog's edited copy)
	public void setPOItemsNode(ParseXML items) {
		ParseXML orderdata = getOrderData();
		ParseXML old = orderdata.getFirstSubNode("POItems");
		if (old == items)
			return;
		if (old != null)
			old.removeFromTree();
		items.removeFromTree();
		orderdata.addSubNode(items);
	}

	public ArrayList<Data_Job_Order_LineItem> getLineItems() {
		ArrayList<Data_Job_Order_LineItem> retval = new ArrayList<>();
		ParseXML items = getPOItemsNode();
		for (int i = 0; i < items.getSubNodeCount("POItem"); i++)
			retval.add(new Data_Job_Order_LineItem(job, items.getNthSubNode("POItem", i)));
		return retval;
	}

	public Data_Job_Order_LineItem addNewOrderLine() {
		ParseXML node = new ParseXML("POItem");
		getPOItemsNode().addSubNode(node);
		return new Data_Job_Order_LineItem(job, node);
	}

	//********************************************************************************************
	// Totals and tax
	//********************************************************************************************
	// the sum of the line prices; the order price of the job when it has no lines
	public double getCostTotal() {
		ArrayList<Data_Job_Order_LineItem> lines = getLineItems();
		if (lines.isEmpty())
			return Job_Record_Data.getDouble(job.job_Record.getStringValue("ORDPRICE"));
		double total = 0;
		for (Data_Job_Order_LineItem next : lines)
			total += next.getAmount();
		return total;
	}

	// the order quantity of the job (it may override the lines), else the sum of the line quantities
	public double getQuantityTotal() {
		String ordquant = job.job_Record.getStringValue("ORDQUANT");
		if (!ordquant.isEmpty())
			return Job_Record_Data.getDouble(ordquant);
		double total = 0;
		for (Data_Job_Order_LineItem next : getLineItems())
			total += next.getQuantity();
		return total;
	}

	// the tax rate record chosen for the order (POTaxID), or null
	public Data_Row_TaxRate getTaxRateItem() {
		String taxID = getStringValue("POTaxID");
		if (taxID.isEmpty())
			return null;
		return Data_TableTaxRates.get_Pointer().getTaxRateItemByP3ID(taxID);
	}

	/**
	 * @param rateText a rate as text ("7.5%" or "0.075"); empty for the order's own tax rate
	 * @return the rate as a fraction
	 */
	public double getTaxRate(String rateText) {
		if (!rateText.isEmpty())
			return Data_Row_TaxRate.getRate(rateText);
		Data_Row_TaxRate tri = getTaxRateItem();
		if (tri != null)
			return tri.getRate();
		return Data_Row_TaxRate.getRate(getStringValue("POTaxRate"));
	}

	public String getTaxLabel() {
		Data_Row_TaxRate tri = getTaxRateItem();
		if (tri != null)
			return tri.getLabel();
		return getStringValue("POTaxRate");
	}

	//********************************************************************************************
	// Authorization
	//********************************************************************************************
	public boolean isAuthorized() {
		return !job.job_Record.getStringValue("ORDAUTHDATE").isEmpty();
	}

	public void authorizeOrder(Data_User_Settings user, String logText) {
		ParseXML orderdata = getOrderData();
		orderdata.setFirstSubNode("OrderAuthorizer", user.user_Email);
		orderdata.setFirstSubNode("OrderAuthName", user.user_Name);
		job.job_Record.setValue("ORDAUTHDATE", Global.simpleDateFormat14.format(new Date()));
		job.logHistoryEntry(logText);
	}

	// the authorizer stays recorded, so a new authorization shows who authorized before
	public void unlockAuthorization(String logText) {
		job.job_Record.setValue("ORDAUTHDATE", "");
		job.logHistoryEntry(logText);
	}

	//********************************************************************************************
	// Supplier portal
	//********************************************************************************************
	// saves the job and tells the portal that the order of this job is ready for the supplier
	public void sendOrderToServer(Data_User_Settings user) {
		if (!user.hasSupplierPortal() || user.getAPIURL().isEmpty())
			return;
		job.save_Job_Record_File();
		P3Json body = new P3Json();
		body.put("job", job.targetname);
		body.put("ordnum", job.getStringValue("ORDNUM"));
		APIRequest.postJsonToP3API(user.getAPIURL() + "/job/order/" + job.targetname, body);
		job.orderPortalRecord = null;
		job.orderVersionRecords = null;
	}

	public String getOrderResponseLink(Data_User_Settings user) {
		return getPortalLink(user, "order");
	}

	public String getPostShipmentsLink(Data_User_Settings user) {
		return getPortalLink(user, "order_shipments");
	}

	public String getSubmitInvoiceLink(Data_User_Settings user) {
		return getPortalLink(user, "order_invoices");
	}

	// portal pages of the order, beside the API paths /job/order..., on the enterprise portal_url or else the API host
	private String getPortalLink(Data_User_Settings user, String section) {
		String base = Data_User_Settings.getEnterpriseString("portal_url");
		if (base.isEmpty())
			base = user.getAPIURL().replaceFirst("/api$", "");
		if (base.endsWith("/"))
			base = base.substring(0, base.length() - 1);
		return base + "/job/" + section + "/" + job.targetname;
	}
}
