package com.valnolia;

/**
 * One line of a job's purchase order: a POItem node of the order's POItems
 * (Quantity, Description, UnitPrice, UnitRate, Price, Taxable, QBItem, ID, InvoiceLineID, AllocCode, AllocPct ...).
 */
public class Data_Job_Order_LineItem {

	Job_Record_Data job;
	ParseXML nodes;

	public Data_Job_Order_LineItem(Job_Record_Data inJob, ParseXML poItem) {
		job = inJob;
		nodes = poItem;
	}

	public String getValue(String tag) {
		return nodes.getValue1stSubNode(tag);
	}

	public void setValue(String tag, String value) {
		nodes.setFirstSubNode(tag, value);
	}

	public double getQuantity() {
		return Job_Record_Data.getDouble(getValue("Quantity"));
	}

	public void setQuantity(int quantity) {
		setValue("Quantity", Global.quantityFormat.format(quantity));
	}

	// the line's total price
	public double getAmount() {
		return Job_Record_Data.getDouble(getValue("Price"));
	}

	public void setAmount(double amount) {
		setValue("Price", Global.moneyFormat.format(amount));
	}

	// the price of one unit
	public double getUnitRate() {
		double quantity = getQuantity();
		if (quantity == 0)
			return 0;
		return getAmount() / quantity;
	}

	public double getAmountWithTax() {
		if (!getValue("Taxable").equals("Y"))
			return getAmount();
		return getAmount() * (1 + job.order.getTaxRate(""));
	}

	/**
	 * @param createNewID when the line has no ID, give it one unique in the job's order
	 * @return the ID of the line, "" if it has none
	 */
	public String getID(boolean createNewID) {
		String id = getValue("ID");
		if (!id.isEmpty() || !createNewID)
			return id;
		long stamp = Global.getNowInSecs();
		boolean taken = true;
		while (taken) {
			id = Long.toHexString(stamp++);
			taken = false;
			for (Data_Job_Order_LineItem next : job.order.getLineItems())
				if (next.getValue("ID").equals(id))
					taken = true;
		}
		setValue("ID", id);
		return id;
	}
}
