package com.valnolia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Data manager object for the RateCard list.
*/
public class Data_TableRateCards  extends Data_Table {

	StringBuilder rcUpdates;

	/**
	 * FILENAME is the row key: scanRateCard stores the card's file name there, and processRow
	 * looks rows up by that name.
	 */
	static int FILENAME = 0;
	static int LASTMOD = 1;
	static int NAME = 2;
	static int CREATEDDATE = 3;
	static int ACTIVE = 4;
	static int STATUS = 5;
	static int OWNER = 6;
	static int ITEMINX = 7;
	static int SALESREP = 8;
	static int NOTES = 9;
	static int HISTORY = 10;
	static int CATEGORY = 11;
	static int TYPE = 12;
	static int VALIDFROM = 13;
	static int VALIDUNTIL = 14;
	static int NUMBIDDERS = 15;
	static int NUMBIDS = 16;
	static int NEWBIDS = 17;
	static int WINBIDINX = 18;
	static int CURSYMBOL = 19;
	static int BIDSDUE = 20;
	static int REQESTNUM = 21;
	static int REQPRODTIME = 22;
	static int RFQSEALED = 23;
	static int BIDSTAT = 24;	

	private final static Data_User_Settings USER = Data_User_Settings.get_Pointer();
	private final static Data_TableRateCards DTRC = new Data_TableRateCards ();

	/**
	 * The instance is created eagerly, so unlike the paper table this returns at once without
	 * waiting for a load.
	 */
	protected static Data_TableRateCards get_Pointer () {
		return DTRC;
	}

	private Data_TableRateCards () {

		fileString = "DT03_RateCards";
		tableLabel = "RateCard Data Records";
		fieldCount = 24;
		writeFieldCount = 24;

		initializeDataColumn (FILENAME,-1, FILENAME, "FILENAME", "filename",  0, false, false, false, false);
		initializeDataColumn (LASTMOD,-1, LASTMOD, "LASTMOD", "Last Changed",  0, false, false, false, false);
		initializeDataColumn (NAME,-1, NAME, "NAME", "Name",  0, true, true, false, true);
		initializeDataColumn (CREATEDDATE,-1, CREATEDDATE, "CREATEDDATE", "Created Date",  4, true, true, true, false);
		initializeDataColumn (ACTIVE,-1, ACTIVE, "ACTIVE", "Active",  11, true, false, false, true);
		initializeDataColumn (STATUS,-1, STATUS, "STATUS", "RateCard Status",  3, true, true, false, true);
		initializeDataColumn (OWNER,-1, OWNER, "OWNER", "Owner",  0, true, true, false, true);
		initializeDataColumn (ITEMINX,-1, ITEMINX, "ITEMINX", "Item: Index",  0, false, false, false, false);
		initializeDataColumn (SALESREP,-1, SALESREP, "SALESREP", "Sales Representative",  0, true, true, false, true);
		initializeDataColumn (NOTES,-1, NOTES, "NOTES", "Notes",  0, false, false, false, false);
		initializeDataColumn (HISTORY,-1, HISTORY, "HISTORY", "History",  0, false, false, false, false);
		initializeDataColumn (CATEGORY,-1, CATEGORY, "CATEGORY", "Category",  0, true, true, false, true);
		initializeDataColumn (TYPE,-1, TYPE, "TYPE", "Type",  0, true, true, false, true);
		initializeDataColumn (VALIDFROM,-1, VALIDFROM, "VALIDFROM", "Valid From",  4, true, false, true, false);
		initializeDataColumn (VALIDUNTIL,-1, VALIDUNTIL, "VALIDUNTIL", "Valid Until",  4, true, false, true, false);
		initializeDataColumn (NUMBIDDERS,-1, NUMBIDDERS, "NUMBIDDERS", "Number Bidders",  2, true, true, false, true);
		initializeDataColumn (NUMBIDS,-1, NUMBIDS, "NUMBIDS", "Number Bids",  2, true, true, false, true);
		initializeDataColumn (NEWBIDS,-1, NEWBIDS, "NEWBIDS", "New Bid(s) Received",  0, true, false, false, false);
		initializeDataColumn (WINBIDINX,-1, WINBIDINX, "WINBIDINX", "Winning Bid Index",  0, false, false, false, false);
		initializeDataColumn (CURSYMBOL,-1, CURSYMBOL, "CURSYMBOL", "Currency Symbol",  0, false, false, false, false);
		initializeDataColumn (BIDSDUE,-1, BIDSDUE, "BIDSDUE", "Bids Due Date-Time",  8, true, true, true, false);
		initializeDataColumn (REQESTNUM,-1, REQESTNUM, "REQESTNUM", "Requested Estimate Number",  11, true, true, false, true);
		initializeDataColumn (REQPRODTIME,-1, REQPRODTIME, "REQPRODTIME", "Requested Production Time",  11, true, true, false, true);
		initializeDataColumn (RFQSEALED,-1, RFQSEALED, "RFQSEALED", "Sealed Bids RFQ",  11, true, true, false, true);
		initializeDataColumn (BIDSTAT,-1, BIDSTAT, "BIDSTAT", "Bid Status",  0, true, false, false, false);
		
		initialize (fileString);

	}
	
	/**
	 * next holds the file name at 0 and its last-modified time at 1. The card is read from disk
	 * and stored with that time. Posting is left to the batch built in processRow.
	 */
	public void scanRateCard (ArrayList next) {
		String fn = next.get (0) + "";
		Data_RateCard rateCard = new Data_RateCard (null, fn);
		rateCard.readFile ();
		String ldoc = next.get (1) + "";
		scanRateCard (rateCard, ldoc, false);
	}
	
	/**
	 * Stamps the row with the current time in whole seconds (12,345 ms becomes 12) and posts the
	 * change at once. Always returns true.
	 */
	public boolean scanRateCard (Data_RateCard rateCard) {
		long ldoc = Calendar.getInstance ().getTimeInMillis () / 1000;
		return scanRateCard (rateCard, Long.toString (ldoc), true);
	}
		
	public boolean scanRateCard (Data_RateCard rateCard, String ldoc, boolean postIncrementalUpdates) {
		Data_Table_Row val = loadTDTintoDataTableRow ("");
		val.setValue (FILENAME, rateCard.getFileName ());
		val.setValue (LASTMOD, ldoc);
		// Copies fields 2 to 23 from the card. BIDSTAT at 24 lies outside this range and is only
		// computed for display.
		for (int j = 2; j < writeFieldCount; j++) {
			String str = rateCard.getStringValue (getColumnInfo (j).field);
			// Strips line breaks and tabs, so multi-line text is stored as one line.
			str = str.replaceAll ("\n", "");
			str = str.replaceAll ("\t", "");
			val.setValue (j, str);
		}
		// Replaces the copied values with counts taken from the card's bidder list and received
		// bids.
		val.setValue (NUMBIDDERS, rateCard.bidder_List.size () + "");
		val.setValue (NUMBIDS, rateCard.getCountOfBidsReceived ()  + "");
		val.setValue (CREATEDDATE, Global.simpleDateFormat14.format (P3Util.getFileCreationDate (val.index)));
		addRecord (val);
		if (postIncrementalUpdates) postIncrementalUpdates (val.getMyTDTRow ());
		
		return true;
	}	


	@Override
	public String getValueString (Data_Table_Row datarow, Data_Table.ColumnInfo ci) {
		if (ci == null)
			return "";
		if (datarow == null)
			return "";

		if (ci.source==-1) {
			int field = ci.index;
			try {
				// A status key missing from the status list makes the lookup null. The resulting
				// exception is caught and shown as "-".
				if (field == STATUS) {
					return ((String)Data_Network.getListTreeMap(25).get(datarow.getValue(field))).toString();
				}
				if (field == BIDSTAT) {
					// NEWBIDS "1", NUMBIDDERS "5" and NUMBIDS "3" give "1 5/3".
					return datarow.getValue (NEWBIDS) + " " + datarow.getValue (NUMBIDDERS) + "/" + datarow.getValue (NUMBIDS);
				}
				
			} catch (Exception er) {
				return "-"; 
			}
		}

		return super.getValueString(datarow,ci);
	}
	
	@Override
	public String getSortableValue (Data_Table_Row dataRow, Data_Table.ColumnInfo ci) {
		if (ci.type == 3) return getEnumSortValue (dataRow, ci);
		return super.getSortableValue (dataRow, ci);
	}

	@Override
	public String getEnumSortValue (Data_Table_Row dataRow, Data_Table.ColumnInfo ci) {
		if (ci.type != 3) return "";
		String val;
		// list field
		val = dataRow.getValue (ci.index);
		// Status sorts by its position in the status list rather than by label text.
		if (ci.index == STATUS) {
			return Data_Network.getPositionInListOfKey (25, val) + "";
		}
		return "";
	}

	@Override
	public Data_Table.ColumnInfo[] getPrimarySearchColumns () {
		Data_Table.ColumnInfo[] cia = new Data_Table.ColumnInfo[2];
		cia[0] = getColumnInfo (OWNER);
		cia[1] = getColumnInfo (CATEGORY);
		return cia;
	}

	/**
	 * Returns null for any name not listed here.
	 */
	public Data_Table.ColumnInfo getColumnInfo (String type) {
		if (type.equals ("DefaultSearch")) return getColumnInfo (NAME);
		if (type.equals ("Owner")) return getColumnInfo (OWNER);
		if (type.equals ("Active")) return getColumnInfo (ACTIVE);
		if (type.equals ("Status")) return getColumnInfo (STATUS);
		return null;
	}

	@Override
	public String getCurrencySymbol (Data_Table_Row datarow) {
		return getValueString (datarow, CURSYMBOL);
	}

	@Override
	public List getFilterSelectionsList (Data_Table.ColumnInfo ci) {
		if (ci == null) {
			return null;
		}
		if (ci.source==-1) {
			int field = ci.index;
			if (field == STATUS) {
				return Data_Network.getListValuesAL (25);
			} else if (field ==  OWNER) {
				TreeSet ts = getColumnValueList (ci.index);
				TreeSet retts = new TreeSet ();
				Iterator tsit = ts.iterator ();
				while (tsit.hasNext ()) {
					retts.add (tsit.next ().toString ().toLowerCase ());
				}											
				TreeMap tm = USER.networkdata.getUsersTreeMap (null);
				retts.addAll (tm.keySet ());
				return new ArrayList (retts);
			}
		}
		return super.getFilterSelectionsList (ci);
	}

	public Object[] getFilterOperationsVector (int field) {
		if (field ==  STATUS) {
			return statusOperators;
		} else {
			return basicFilterOperators;
		}
	}

	@Override
	public void setStringFilter (Data_Table.ColumnInfo ci, int comparator, String value) {
		if (ci == null) {
			return;
		}
		if (ci.source==-1) {
			int field = ci.index;
			// The filter stores the label's position in the selection list, not the label itself.
			// A value not in the list gives an empty position.
			if (field == STATUS) {
				String index = "";
				List list = getFilterSelectionsList (ci);
				for (int i=0; i<list.size (); i++) {
					if (((String)list.get (i)).equals (value)) {
						index = i + "";
						break;
					}
				}
				filters.add (new Data_Table.EnumeratedListRecordFilter (ci,comparator, index));
				return;
			}
		}
		super.setStringFilter (ci, comparator, value);
	}
	
	public ArrayList getRateCardUpdateList (long startAt) {
		return getRateCardUpdateList (startAt, Calendar.getInstance ().getTimeInMillis () / 1000);
	}
	
	/**
	 * Lists RateCard xml files changed between startAt and endAt. The one-argument form passes the
	 * current time in seconds as the end, so startAt uses the same unit.
	 */
	public ArrayList getRateCardUpdateList (long startAt, long endAt) {
		Virtualfile directory = new Virtualfile (9, "directory");
		ArrayList list = directory.getFileListLastMod ("RateCard", "xml", startAt, endAt);	
		return list;
	}

	public void createTableFile () {
 		writefile ();
 		DataTable_Maintenance_Manager.showWindow (Global.mainFrameHome);
	}

	@Override
	public void postUpdateAction () {
		Global.mainApplicationPanel.lpc.rcList.reFilterAndSort ();
	}


	@Override
	protected boolean processRow (ArrayList next, boolean updatesOnly) {
		// In update mode, a row whose stored LASTMOD is equal to or newer than the file's time is
		// skipped and false is returned.
		String fn = next.get (0).toString ();
		if (updatesOnly) {
			long rowLastMod = P3Util.stringToLong (getDataRow (fn).getVal (LASTMOD));
			long fileLastMod = P3Util.stringToLong (next.get (1).toString ());
			if (rowLastMod >= fileLastMod) return false;
		}
		scanRateCard (next);
		// Same key as fn. The refreshed row is appended to rcUpdates, which starts null, so
		// setUpProcess must create it first.
		String jobID = next.get (0).toString ();
		rcUpdates.append (getDataRow (jobID).getMyTDTRow ());
		return true;
	}

	@Override
	protected void sendUpdates (ArrayList<ArrayList> updateQueue) {
		System.out.println ("************************************************************Sending Updates: " + updateQueue.size ());
		System.out.println ("Job Updates Length: " + rcUpdates.length ());				
		postIncrementalUpdates (rcUpdates.toString ());	
		rcUpdates = new StringBuilder ();
		updateQueue.clear ();
		
	}

	@Override
	protected ArrayList<ArrayList> setUpProcess (long startAt, long endAt) {
		rcUpdates = new StringBuilder ();
		return getRateCardUpdateList (startAt, endAt);
	}

}
