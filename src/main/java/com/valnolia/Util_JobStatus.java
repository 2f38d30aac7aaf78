/*
 * Maps numeric job status keys to display labels and to a sort position, both loaded from the
 * first network list, and also serves as a table cell renderer and comparator for status values.
 * Ordering follows each status's position in that list rather than its key, so checks such as
 * isAwarded or isCanceled depend on the list order. A single shared instance is built when the
 * class loads and performs the first load. Later calls to loadEnterpriseJobStatusList rebuild both
 * static maps in place.
 */
package com.valnolia;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.table.DefaultTableCellRenderer;

public class Util_JobStatus
	extends DefaultTableCellRenderer 
	implements Comparator
{
	/**
	 * The key values do not rise in step with one another, which is why every ordering check goes
	 * through sortValuesByKey instead of comparing keys.
	 */
	public static final Byte PLANNING = new Byte("0");
	public static final Byte BIDSREQUESTED = new Byte("1");
	public static final Byte REVIEWINGPRICES = new Byte("7");
	public static final Byte AWARDED = new Byte("2");
	public static final Byte ORDERED = new Byte("3");
	public static final Byte ORDER_ACCEPTED = new Byte("101");
	public static final Byte SHIPPED = new Byte("102");
	public static final Byte INVOICE_RECEIVED = new Byte("103");
	public static final Byte COMPLETE = new Byte("4");
	public static final Byte CANCELED = new Byte("5");	
	public static final Byte ONHOLD = new Byte("6");

	/**
	 * Key to label, and key to its zero-based position in the loaded list.
	 */
	public static TreeMap<Byte,String> labelsByKey = new TreeMap<Byte,String>();
	public static TreeMap sortValuesByKey = new TreeMap();

	//single pointer
	private static final Util_JobStatus me = new Util_JobStatus();
	
	private Util_JobStatus(){
		loadEnterpriseJobStatusList();
	}
	
	public static Util_JobStatus getPointer(){
		return me;
	}
	
	/**
	 * Clears both maps, then refills them from the lines of list 0. Column 0 gives the label,
	 * column 1 gives the key, and the loop index becomes the sort position. A key that appears
	 * twice keeps the later line's label and position.
	 */
	public static void loadEnterpriseJobStatusList(){
		ParseXML list =Data_Network.lists[0];
		String linetag = Data_Network.lineTags[0];
		ArrayList lines = list.findOccurancesOf( linetag, new ArrayList<ParseXML>());
		Byte key;
		ParseXML line;
		labelsByKey.clear();
		sortValuesByKey.clear();
		String label;
		for (byte i=0; i<lines.size(); i++){
			line = (ParseXML)lines.get(i);
			label = line.getValueOfFirstSubNode(Data_Network.listColumnTags[0]);
			key = P3Util.stringToByte(line.getValueOfFirstSubNode(Data_Network.listColumnTags[1]));
			Util_JobStatus.labelsByKey.put( key, label);
			Util_JobStatus.sortValuesByKey.put( key, new Byte(i));
		}
	}	
	
	/**
	 * Linear search that returns the first key, in ascending key order, whose label equals the
	 * input; unmatched or null input yields key 0.
	 */
	public static Byte getValue(String in){
		Iterator lbkit = labelsByKey.keySet().iterator();

		while (lbkit.hasNext()){
			Byte nextKey = (Byte)lbkit.next();
			if (labelsByKey.get(nextKey).equals(in))
				return nextKey;
		}
		return new Byte("0");
	}
	
	public Byte getValue(){
		String in = super.getText();
		return Util_JobStatus.getValue(in);
	}
	
	/**
	 * Only Byte values are rendered. Any other type, null, or an unknown key shows an empty cell,
	 * and the finally block sets the text even after a caught exception.
	 */
	public void setValue(Object in){
		String output = "";
		try{
			if (in != null && in.getClass() == Byte.class){
				Object val = (Object)labelsByKey.get((Byte) in);
				if (val != null) {
					output = val.toString();
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return;
		}
		finally {
			super.setValue(output);
		}
	}

	/**
	 * Subtracts list positions, with keys absent from the list counted as -1, so unknown statuses
	 * sort before every known one; for example, positions 2 and 5 give -3.
	 */
	public static int compare(Byte vA, Byte vB){
		int intA = -1;
		int intB = -1;
		Byte valA = (Byte)sortValuesByKey.get(vA);
		Byte valB = (Byte)sortValuesByKey.get(vB);
		if (valA != null) intA = valA.intValue();
		if (valB != null) intB = valB.intValue();
		return (intA-intB);
	}

	public static String getStatus(Byte in){
		Object retVal = labelsByKey.get(in);
		if (retVal == null) return "";
		return retVal.toString();
	}
	
	public static String getStatus(byte b){ return Util_JobStatus.getStatus(new Byte(b)); }

	public static boolean isPreAward(Byte b){
		return (((Util_JobStatus.compare(b, Util_JobStatus.AWARDED)) < 0)? true : false);
	}
	public static boolean isAwarded(Byte b){
		if (Util_JobStatus.isCanceled(b)) return false;
		return (((Util_JobStatus.compare(b, Util_JobStatus.AWARDED)) >= 0)? true : false);
	}

	public static boolean isPreOrder(Byte b){
		return (((Util_JobStatus.compare(b, Util_JobStatus.ORDERED)) < 0)? true : false);
	}
	public static boolean isOrdered(Byte b){
		if (Util_JobStatus.isCanceled(b)) return false;
		return (((Util_JobStatus.compare(b, Util_JobStatus.ORDERED)) >= 0)? true : false);
	}

	/**
	 * True for CANCELED and for any status listed after it. If CANCELED itself is absent from the
	 * list, its position is -1 and every status counts.
	 */
	public static boolean isCanceled(Byte b){
		return (((Util_JobStatus.compare(b, Util_JobStatus.CANCELED)) >= 0)? true : false);
	}

	/**
	 * Comparator form: both objects are turned into keys through their string form, and any
	 * failure, including a null argument, surfaces as ClassCastException.
	 */
	public int compare(Object o1,Object o2){
		Byte vA = null;
		Byte vB = null;
		try{
			vA = P3Util.stringToByte(o1.toString());
			vB = P3Util.stringToByte(o2.toString());
			return Util_JobStatus.compare(vA, vB);
		}
		catch(Exception e){
			throw new ClassCastException();
		}
	}

	/**
	 * Returns the list position as text, or -1 when the string is not a byte or the key is not
	 * loaded.
	 */
	public static String getSortValue(String s){
		try{
			Byte enumval = new Byte(s);
			return sortValuesByKey.get(enumval).toString();
		}catch(Exception e){
			return "-1";
		}
	}
}
