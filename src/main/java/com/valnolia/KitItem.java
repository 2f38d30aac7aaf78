package com.valnolia;

import javax.swing.tree.MutableTreeNode;

/**
 * A node of a job's collation and kitting tree (Job_Kitting_Dialog).
 * The KitItem is the tree node shown; dataNode is the stored XML it stands for:
 * the job's KitRecord (KITDATA) for the root, a KitItem node for the others.
 * A data node holds its properties as sub nodes (KIType, KIName, KIQtyPerKit ...) followed by
 * its child KitItem nodes. The children of a KitItem are the KitItems of those child nodes, and
 * inserting, moving or removing children keeps the data node in the same order.
 */
@SuppressWarnings("serial")
public class KitItem extends ParseXML {

	public static final String[] types = {
		"Collation", "Version", "Outer-Container", "Self-mailer", "Container", "Insert", "Loose Item"};

	public static final String[] typeDescriptions = {
		"Collation: the collation and insertion instructions of the job.\n\n",
		"Version: one kit to build, with its own contents and build quantity.\n\n",
		"Outer-Container: the envelope, box or wrap that holds the other items of a version.\n\n",
		"Self-mailer: a piece that is mailed on its own and holds no other items.\n\n",
		"Container: an inner envelope, folder or pocket inside an outer-container; it may hold other items.\n\n",
		"Insert: a piece that goes into a container.\n\n",
		"Loose Item: a piece that is added loose into a container.\n\n"};

	ParseXML dataNode;

	public KitItem() {
		this(new ParseXML("KitItem"));
	}

	public KitItem(ParseXML data) {
		super(data.nodeName);
		dataNode = data;
		ParseXML[] kids = data.getChildrenArray();
		for (ParseXML next : kids)
			if (next.nodeName.equals("KitItem"))
				addSubNode(new KitItem(next));
	}

	//********************************************************************************************
	// Properties
	//********************************************************************************************
	public String getKIProperty(String name) {
		return dataNode.getValue1stSubNode(name);
	}

	public void setKIProperty(String name, String value) {
		if (value == null)
			value = "";
		ParseXML node = dataNode.getFirstSubNode(name);
		if (node != null)
			node.dataValue = value;
		else
			dataNode.insertSubNodeAt(new ParseXML(name, value), 0);	// properties stay ahead of the child items
	}

	// the properties are in the data node
	@Override
	public String getValue1stSubNode(String tag) {
		return dataNode.getValue1stSubNode(tag);
	}

	// links the item to a job (file name) and records the job's number and name as KIJobText
	public void setJob(String jobFileName) {
		if (jobFileName == null)
			jobFileName = "";
		String text = "";
		if (!jobFileName.isEmpty()) {
			Data_Table_Row row = Data_TableJobs.get_Pointer().table.get(jobFileName);
			text = (row == null) ? jobFileName : row.getVal(2) + " - " + row.getVal(3);
		}
		setKIProperty("KIJob", jobFileName);
		setKIProperty("KIJobText", text);
	}

	//********************************************************************************************
	// Tree changes, mirrored into the data node
	//********************************************************************************************
	@Override
	public void insert(MutableTreeNode nn, int index) {
		super.insert(nn, index);
		syncData();
	}

	@Override
	public ParseXML removeFromTree() {
		ParseXML par = getParent();
		super.removeFromTree();
		if (par instanceof KitItem)
			((KitItem) par).syncData();
		return this;
	}

	// puts the child data nodes in the order of the child KitItems, after the property nodes
	private void syncData() {
		for (ParseXML next : dataNode.getChildrenArray())
			if (next.nodeName.equals("KitItem"))
				next.removeFromTree();
		for (ParseXML next : getChildrenArray())
			dataNode.addSubNode(((KitItem) next).dataNode);
	}

	//********************************************************************************************
	// Texts
	//********************************************************************************************
	@Override
	public String toString() {
		String name = getKIProperty("KIName");
		if (name.isEmpty())
			name = getKIProperty("KIType");
		if (name.isEmpty())
			name = types[0];
		return name;
	}

	// one line describing the item (without its type)
	private String getDetailText() {
		String type = getKIProperty("KIType");
		String retval = getKIProperty("KIName");
		if (type.equals(types[1])) {
			if (!getKIProperty("KIBuildQty").isEmpty())
				retval += ", Build Quantity: " + getKIProperty("KIBuildQty");
		} else {
			retval = appendDetail(retval, "", getKIProperty("KISize"));
			retval = appendDetail(retval, "Qty: ", (getKIProperty("KIQtyPerKit") + " " + getKIProperty("KIQtyUnits")).trim());
			retval = appendDetail(retval, "Source: ", getKIProperty("KISource"));
			retval = appendDetail(retval, "", getKIProperty("KISeal"));
			Data_Row_Item ir = Data_TableItems.get_Pointer().getItemRecord(getKIProperty("KIItemCode"));
			if (ir != null)
				retval = appendDetail(retval, Data_TableItems.get_Pointer().getGeneralItemName() + ": ", ir.getVisibleCode());
			retval = appendDetail(retval, "Job: ", getKIProperty("KIJobText"));
		}
		retval = appendDetail(retval, "", getKIProperty("KIComments"));
		return retval;
	}

	private static String appendDetail(String text, String label, String value) {
		if (value.isEmpty())
			return text;
		if (text.isEmpty())
			return label + value;
		return text + ", " + label + value;
	}

	// the html shown for the item in the kitting tree
	public String getHTML() {
		if (getKIProperty("KIType").isEmpty())
			return "<b>Collation &amp; Insertion Instructions</b>";
		return "<b>" + P3Util.encodeToHtmlText(getKIProperty("KIType"), false, false) + ":</b> "
				+ P3Util.encodeToHtmlText(getDetailText(), false, false);
	}

	/**
	 * @param html true for html text, false for plain text
	 * @return the versions with their contents, one line each
	 */
	public String getSummaryText(boolean html) {
		StringBuilder sb = new StringBuilder();
		appendSummary(sb, "");
		if (sb.length() == 0)
			sb.append("No Collation or Insertion Instructions.\n");
		if (!html)
			return sb.toString();
		return P3Util.encodeToHtmlText(sb.toString(), true, false);
	}

	private void appendSummary(StringBuilder sb, String indent) {
		for (ParseXML next = getChildren(); next != null; next = next.getNext()) {
			KitItem ki = (KitItem) next;
			sb.append(indent).append(ki.getKIProperty("KIType")).append(": ").append(ki.getDetailText()).append("\n");
			ki.appendSummary(sb, indent + "    ");
		}
	}

	/**
	 * Rows of the job specification for this item and the items in it.
	 * @param depth 0 for the root (heading row), 1 for versions and so on
	 * @param number position of the item among its siblings, from 1
	 * @return a run of rows, or null when the root holds nothing
	 */
	public P3HTML.Row getSpecRows(int depth, int number) {
		if (depth == 0 && !hasChildren())
			return null;
		ParseXML holder = new ParseXML("Holder");
		if (depth == 0) {
			holder.addSubNode(JobSpecString.getSubHeadingRow("Collation & Insertion: ", ""));
		} else {
			String label = "";
			for (int i = 1; i < depth; i++)
				label += "- ";
			holder.addSubNode(JobSpecString.getLineRow(label + getKIProperty("KIType") + " " + number + ": ", getDetailText()));
		}
		int count = 0;
		for (ParseXML next = getChildren(); next != null; next = next.getNext())
			holder.addSubNode(((KitItem) next).getSpecRows(depth + 1, ++count));
		P3HTML.Row retval = (P3HTML.Row) holder.getChildren();
		retval.unparentMe();
		return retval;
	}
}
