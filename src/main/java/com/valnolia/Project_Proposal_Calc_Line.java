/*
 * Extends an XML node to act as one calculation line of a proposal: numeric values sit in
 * attributes V1, V2 and so on, and a MAXDECIMALS attribute (3 when empty) sets how many fraction
 * digits the formatter writes. It can wrap an existing node, taking its place in the parent and
 * adopting its children, data and attributes. The calctype attribute picks the behaviour: "unit"
 * multiplies values by a quantity, "ratecard" and "quote" let it load a rate card or job record
 * named in SRCRC or SRCJOB.
 */
package com.valnolia;

import java.text.NumberFormat;

public class Project_Proposal_Calc_Line extends ParseXML {

	/**
	 * Grouping is turned off in every constructor so written values carry no thousands separators.
	 */
	NumberFormat nf = NumberFormat.getInstance(Global.locale);
	
	public Project_Proposal_Calc_Line() {
		nf.setMaximumFractionDigits(getPlaces());
		nf.setGroupingUsed(false);
	}
	
	public Project_Proposal_Calc_Line(int inplaces, String tag, String label) {
		super(tag);
		super.setNodeParm("label",label);
		setPlaces(inplaces);
		nf.setMaximumFractionDigits(inplaces);
		nf.setGroupingUsed(false);
	}
	
	public Project_Proposal_Calc_Line(ParseXML node) {
		super(node.nodeName);
		// MAXDECIMALS is read only after the wrapped node's attributes are adopted, so the
		// formatter follows that node's setting.
		transformXMLNode(node);
		nf.setMaximumFractionDigits(getPlaces());
		nf.setGroupingUsed(false);
	}
	
	public void wrapThisAroundXMLNode(ParseXML node) {
		// Unlike the node-taking constructor, this leaves the formatter's digit limit unchanged.
		transformXMLNode(node);
	}
	
	// Puts this in place of node in its parent and takes over node's content.
	private void transformXMLNode(ParseXML node) {
		ParseXML par = node.getParent();
		if (par != null) {
			int pos = par.getSubNodeIndex(node);
			par.remove(pos);
			par.insertSubNodeAt(this, pos);
		}
		super.setChildren(node.getChildren());
		this.dataValue = node.dataValue;
		// The attribute collection is shared by reference with the wrapped node, not copied.
		this.attributes=node.attributes;
	}
	
	public void setPlaces(int inplaces) {
		setNodeParm("MAXDECIMALS", Global.quantityFormat.format(inplaces));
		nf.setMaximumFractionDigits(inplaces);
	}
	private int getPlaces() {
		int places = 3; try {
		String dv = getNodeParm("MAXDECIMALS");
		if (!dv.equals("")) places = Integer.parseInt(dv);
		} catch (NumberFormatException ex) {System.out.println("NFException getPlaces(): "+ex.getMessage());}
		return places;
	}

	/**
	 * Counts consecutive non-empty values from V1 up, stopping at the first empty one and never
	 * passing the attribute count; V1="5", V2="7" and V3 empty give 2.
	 */
	public int getValueCount() {
		int retval = 0;
		while (retval < attributes.size() && !getNodeParm("V"+(retval+1)).equals("")) {
			retval += 1;
		}		
		return retval;
	}
	
	public boolean setValueAt(int i, String d) {
		try {
		setNodeParm("V"+i, d);
		} catch (Exception e) {
			System.out.println("setValueAt(int, String) e: " + e.getMessage());
			return false;
		}
		return true;

	}
	public boolean setValueAt(int i, double d) {
		try {
			setNodeParm("V"+i, nf.format(d));
		} catch (Exception e) {
			System.out.println("setValueAt(int, double) e: " + e.getMessage());
			return false;
		}
		return true;
	}
	
	public boolean addToValueAt(int i, double d) {
		// Reads through getValueAt, so an empty or unparsable value counts as 0; V2="1,200" plus
		// 50 stores "1250".
		double total = getValueAt(i)+d;
		try {
			setNodeParm("V"+i, nf.format(total));
		} catch (Exception e) {
			System.out.println("setValueAt(int, double) e: " + e.getMessage());
			return false;
		}
		return true;
	}

	public double getValueAt(int i) {
		double retval = 0;
		try {
			String str = getNodeParm("V"+i);
			// Commas are stripped before parsing; a value that still fails to parse yields 0.
			str = replace(str,",","");
			retval = Double.parseDouble(str);
		}
		catch(NumberFormatException e) {}
		catch(Exception e) {
			System.out.println("getValueAt e: " + e.getMessage());
		}
		return retval;
	}

	public double getCostAt(int i, double quant) {
		double cost = getValueAt(i);
		// Only "unit" lines scale by quantity: V2=1.5 with quant 100 gives 150; other lines return
		// the value as is.
		if (getNodeParm("calctype").equals("unit")) {
			cost *= quant;
		}
		return cost;
	}
	
	public String getStringValueAt(int i) {
		String str = getNodeParm("V"+i);
		return str;
	}
	
	public String toString() {
		return getNodeParm("label");
	}
	
	public Data_RateCard getRateCard() {
		if (getNodeParm("calctype").equals("ratecard")) {
			String rcfn = getNodeParm("SRCRC");
			try {
				// An empty file name or any failure while loading yields null.
				if (rcfn.isEmpty())	return null;
				Data_RateCard rc = new Data_RateCard(rcfn);
				rc.readFile();
				return rc;
			} catch (Exception e) {
				return null;
			}
			
		}
		return null;
	}
	
	public Job_Record_Data getJobRecord() {
		if (getNodeParm("calctype").equals("quote")) {
			try {
				String jrfn = getNodeParm("SRCJOB");
				if (jrfn.isEmpty()) return null;
				Job_Record_Data job = new Job_Record_Data(jrfn, null);
				job.load_Job_Record_From_File(jrfn);
				return job;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
