package com.valnolia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

public class Data_RFQ_Bid
	{
	/**
	 * This single table instance is shared by all bids and supplies the column layout used by
	 * getBidTableRow.
	 */
	static final Data_TableBids bidsTable = Data_TableBids.get_Pointer();

	public static final String tagName = "BEGINBID";
	private ParseXML myNodes = new ParseXML(tagName);
	private final RFQ_Container rfqContainer;
	private Attachments_Container attachmentsContainer;
	private Data_RFQ_Matrix matrix;
	
	
	public static final byte OPENBID = 0;
	public static final byte WINNINGBID = 1;
	public static final byte LOSINGBID = 2;
	public static final byte NOBID = 3;
	public static final byte COPIEDBID = 4;
	/**
	 * These are indexed by the award byte constants above (OPENBID to COPIEDBID), so their order
	 * must match those values.
	 */
	public static final String[] awardStrings = { "Open", "Awarded", "Declined", "No Bid", "Copied" };
	public static final String[] awardStringsLong = { "Open, no bid received yet", "Awarded, is the winner", "Declined, was not winner", "No Bid, supplier declined to bid on job", "Copied, bid copied from another job" };
	
	public static final String strNone = "None";
	public static final String strIncomp = "* Old RFQ Structure";
	public static final String strNotSent = "RFQ Not Sent";
	public static final String strNoResp = "No Response Received";
	public static final String strNoBid = "Responded No Bid";
	public static final String strRecd = "Received";
	public static final String strLate = " LATE";
	public static final String strOnTime = " On Time";
	
	
	
	/** Creates a bid from existing bid nodes, or an empty bid when none are given
	 * 
	 * @param existingBidNodes ParseXML
	 * @param rfq the RFQ container this bid belongs to
	 */
	public Data_RFQ_Bid(ParseXML existingBidNodes, RFQ_Container rfq)
		{
		rfqContainer = rfq;
		// With null nodes, matrix stays null, and most status methods then return false or an
		// empty string.
		if(existingBidNodes != null)
			{
			myNodes = existingBidNodes;
			matrix = new Data_RFQ_Matrix();
			try {matrix.loadXML(	getParseXMLValue("PRICEMATRIX")	); } 
			catch (Exception e) {}
			}
		}

		
	
	
	public Data_Row_Supplier getSupplierRecord()
		{
		// Look the supplier up by its ID first, then by email and name
		Data_TableSuppliers dts = Data_TableSuppliers.get_Pointer();
		Data_Row_Supplier retval = dts.getSupplierRecordByID(getStringValue("BDSUPINX"));
		if(retval != null) return retval;
		retval = dts.get_Supplier_Record(getStringValue("BDEMAIL"), getStringValue("BDNAME"));
		return retval;
		}
	
	


	
	
	
	public Attachments_Container getAttachmentsContainer()
		{
		// The container is created on first request and then reused.
		if(attachmentsContainer == null)
			attachmentsContainer = new Attachments_Container(this);
		return attachmentsContainer;
		}
	

	
	public ArrayList<Attachments_Container> getAttachmentsContainers()
		{
		// convenience method that puts the one attachmentsContainer into an array list
		// this is designed to give bids access to attachment containers as well as supplier
		// and job attachments
		ArrayList<Attachments_Container> retval = new ArrayList<Attachments_Container>();
		retval.add(getAttachmentsContainer());
		return retval;
		}
	
	
	
	public String getJobBidIndex()
		{
		String retval = rfqContainer.getP3Index();
		retval += getBidIndex();
		return retval;
		}

	
	
	public String getJobSupIndex()
		{
		String retval = rfqContainer.getP3Index();
		Data_Row_Supplier sr = getSupplierRecord();
		// If no supplier record is found, only the RFQ's index is returned.
		if(sr != null) retval += sr.getVal(0);
		return retval;
		}
	
	
	
	
	public String getBidIndex()
		{	return getStringValue("BDINX");		
		}
	
	
	
	public void setBidIndex(String index)
		{	setValue("BDINX", index);
		}
	
	
	
	
	/** Make sure that this bid index is unique against all 
	 * indexes in the bid list passed in.
	 * @param newIndex
	 * @param existingBidderList
	 * @return true if it is unique
	 */
	public boolean checkBidIndexForUniqueness(String newIndex, ArrayList existingBidderList)
		{
		for(int i=0; i<existingBidderList.size(); i++)
			{
			// Every list entry must be a Data_RFQ_Bid, or this cast throws. An empty list always
			// counts as unique.
			Data_RFQ_Bid nextbid = (Data_RFQ_Bid)existingBidderList.get(i);
			if( nextbid.getStringValue("BDINX").equals(newIndex) )
				return false;
			}
		return true;
		}
	
	
	
	
	public String setNewUniqueIndex(ArrayList existingBidderList)
		{
		// make up a new bid index, then set it to this bidder
		try
			{
			
			String newIndex = "";
			boolean unique = false;
			// Candidates are the current time in whole seconds, written in hex. For example,
			// 1700000000 gives "6553f100", the next try gives "6553f101", and so on.
			long num = new java.util.Date().getTime()/1000;
			int count = 0;
			while(unique == false)
				{
				// After 1000 clashing candidates the method gives up and returns null without
				// changing this bid's index.
				if(count == 1000) return null;
				newIndex = Long.toHexString(num);
				unique = checkBidIndexForUniqueness(newIndex, existingBidderList);
				count++;
				num++;						
				}
			
			this.setBidIndex(newIndex);
			return newIndex;			
			}
		
		catch(Exception e)
			{	return null;
			}
		}
	
	
	
	
	public void setSupplier(Data_Row_Supplier sup)
		{
		// Set all of the supplier info into the bid
		
		setValue("BDEMAIL", sup.getValue(11));
		setValue("BDSUPINX", sup.getValue(0));
		setValue("BDNAME", sup.getValue(2));
		setValue("BDCONTACT", sup.getValue(3));
		setValue("BDTITLE", sup.getValue(4));
		setValue("BDADDR1", sup.getValue(5));
		setValue("BDADDR2", sup.getValue(6));
		setValue("BDCITY", sup.getValue(7));
		setValue("BDSTATE", sup.getValue(8));
		setValue("BDZIP", sup.getValue(9));
		setValue("BDCOUNTRY", sup.getValue(10));
		
		setValue("BDPHONE", sup.getValue(13));
		setValue("BDFAX", sup.getValue(15));
		setValue("BDCCEMAIL", sup.getValue(12));
		
		setValue("BDHTMLEM", sup.getValue(24));
		setValue("BDTAXID", sup.getValue(16));
		setValue("BDSUPNUM", sup.getValue(19));
		}

	
	
	public void insertBidResponse(ParseXML responseBidParms, boolean responseOnly) throws Exception
		{
		// insert values from saved bid into this RFQ bid
		// throws upon failure
		ParseXML nodes = getParseXMLValue("PRICEMATRIX");
		if(nodes == null)
			throw new Exception("insertBidResponse(): No Bid Matrix Nodes Found in Bid Record...");
		
		if(responseOnly)
			{
			// set this back into the current matrix, only change valus, files, and params
			// unless the bid is sealed, them changing vals and files is not allowed
			String postedUTC = responseBidParms.getValueOfFirstSubNode("PostedUTC");
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(P3Util.stringToLong(postedUTC));
			setBidSentDate(c.getTime(), false);
			matrix.setBidParam("ResponseReceivedUTC", responseBidParms.getValueOfFirstSubNode("ResponseReceivedUTC"));
			matrix.setBidParam("ResponseTurnTime", responseBidParms.getValueOfFirstSubNode("ResponseTurnTime"));
			matrix.setBidParam("ResponseValidUntil", responseBidParms.getValueOfFirstSubNode("ResponseValidUntil"));
			matrix.setBidParam("ResponseEstNum", responseBidParms.getValueOfFirstSubNode("ResponseEstNum"));
			matrix.setBidParam("ResponseNoBid", responseBidParms.getValueOfFirstSubNode("ResponseNoBid"));
			matrix.setBidParam("ResponseComment", responseBidParms.getValueOfFirstSubNode("ResponseComment"));
			
			if(isSealed() == false)
				{
				// the bid is not sealed, so replace the bid values and attachments with new ones
				nodes.getChildren().getFirstSubNode("Values").setChildren( (responseBidParms.getFirstSubNode("Values").getChildren()) );
				// add all of the attachments in the new incoming bid record BUT make sure we don't already have a file with
				// duplicate name in the orig price matrix records
				ArrayList newFiles = responseBidParms.findOccurancesOf("File", new ArrayList<ParseXML>());
				TreeMap existingFiles = nodes.getChildren().findOccurancesOf("File", new TreeMap());
				for(int i=0; i < newFiles.size(); i++)
					{
					ParseXML nextf = (ParseXML)newFiles.get(i);					
					if( existingFiles.containsKey(nextf.dataValue) == false )
						nodes.getChildren().addSubNode(nextf);
					}
					
				}
			
			}
		else
			nodes.setChildren(responseBidParms);
		
		// The matrix is reloaded from the updated nodes, so its derived fields match the new
		// values.
		setValue("PRICEMATRIX", nodes);  // reset, just incase it wasn't set before
		matrix.loadXML(nodes);
		}
	
	
	
	
	
	
	
	
	public void setMatrix(Data_RFQ_Matrix RFQTemplate) throws Exception
		{
		// set given matrix into this bid... must already been vetted to be an RFQ matrix
		ParseXML pm = RFQTemplate.getNodes().getCloneOfMeAndChildren();
		setValue("PRICEMATRIX", pm);
		matrix = new Data_RFQ_Matrix();
		matrix.loadXML(pm);
		// BDRFQSENT gets the raw PostedUTC value from the template.
		setValue("BDRFQSENT", matrix.getBidParam("PostedUTC"));
		}
	
	
	
	
	public boolean lockBid(String lockUTC, Data_RFQ_Matrix RFQTemplate )
		{
		// return true if we successfully got a lock on the matrix
		if(getPriceMatrix() != null && getPriceMatrix().isLocked())
			return false;
		else try 
			{
			setMatrix(RFQTemplate);
			matrix.lockMatrix(lockUTC);
			return true;
			} 
		catch (Exception e) {}

		return false;
		}
	
	
	

	public Data_Table_Row getBidTableRow(String jobFileName, String jobLastMod)
		{
		/** Get a dataset table row representing this bid
		 *  except the first two columns which will be jobindex and lastmod
		 *  these are set by in, the rest are read from this bid
		 * @return Data_Table_Row
		 */
		
		Data_Table_Row bidRow = bidsTable.loadTDTintoDataTableRow("");
		
		// Column 0 is the job file name followed by the value of the field behind column 3, so it
		// differs per bid within one job.
		bidRow.setValue(0, jobFileName + getStringValue( bidsTable.getColumnInfo(3).field ));
		bidRow.setValue(1, jobLastMod);
		
		// The loop fills columns 3 onward from the bid's own fields. The setValue calls after it
		// overwrite columns 9 to 22 with derived values, so they must stay after the loop.
		for(int k=3; k<bidsTable.writeFieldCount; k++)
			bidRow.setValue(k, getStringValue( bidsTable.getColumnInfo(k).field ));  // add basic fields
		
		
		// add jobfilename to row
		bidRow.setValue(2, jobFileName);
		
		// add parameters from matrix values row
		Data_RFQ_Matrix nextbsmatrix = getPriceMatrix();
		// This assumes a price matrix has been loaded. A bid built from null nodes has none, and
		// this call would then throw.
		bidRow.setValue(19,  	nextbsmatrix.getBidParam("ResponseEstNum")  );
		bidRow.setValue(20,  	nextbsmatrix.getBidParam("ResponseTurnTime")  );
		bidRow.setValue(21,  	nextbsmatrix.getBidParam("ResponseValidUntil")  );	
		
		bidRow.setValue(12, bidSentDateString());
		bidRow.setValue(13, bidRecdDateString());		
		bidRow.setValue(22, bidsDueDateString());
		
		// add logics
		if(bidReceived() == true) 		bidRow.setValue(11, "1");
		else							bidRow.setValue(11, "0");
		if(receivedNoBid() == true) 	bidRow.setValue(10, "1");
		else							bidRow.setValue(10, "0");
		if(nextbsmatrix.getBidParam("RequestSealed").equals("Y") )
			{	bidRow.setValue(18, "1");
			}
		else
			{	bidRow.setValue(18, "0");
			}
			
		// get award status
		byte b = getbyteValue( bidsTable.getColumnInfo(9).field );
		// NOBID (3) and COPIEDBID (4) fall outside this range, so they are stored as OPENBID here,
		// and so is any other value. A missing or unparsable field also reads as 0, which is
		// OPENBID.
		if(b > LOSINGBID || b < OPENBID) b = OPENBID;
		bidRow.setValue(9, b+"");
		
		// set supplier ID if not already there
		if(bidRow.getValue(8).length() != 8)
			{
			// Runs only when the stored supplier ID is not exactly 8 characters. It looks the
			// supplier up using the values already copied into columns 4 and 6.
			Data_Row_Supplier supplier = Data_TableSuppliers.get_Pointer().get_Supplier_Record(bidRow.getValue(4), bidRow.getValue(6));
			if(supplier != null)
				{
				String id = supplier.getVal(0);
				if(id != null)
					bidRow.setValue(8, id);
				}
			}
		
		// add first four bid values
		bidRow.setValue(14, P3Util.cleanNumberString(nextbsmatrix.getBidValueString(0, 0, 0)) );
		bidRow.setValue(15, P3Util.cleanNumberString(nextbsmatrix.getBidValueString(0, 1, 0)) );
		bidRow.setValue(16, P3Util.cleanNumberString(nextbsmatrix.getBidValueString(0, 2, 0)) );
		bidRow.setValue(17, P3Util.cleanNumberString(nextbsmatrix.getBidValueString(0, 3, 0)) );
		
		return bidRow;
		}

	
	
	
	
	

	
	
	
	
	@Override
	public String toString()
		{
		return getStringValue("BDNAME") + " - " + getStringValue("BDEMAIL");
		}

	
	
	
	
	
	
	public String getStringValue(String field)
		{
		ParseXML datanode = myNodes.getFirstSubNode(field);
		
		if( datanode != null )
			{
			// This moves a legacy "value" attribute into the node text and clears the attribute,
			// so reading a field can change myNodes.
			if(datanode.dataValue.equals(""))
				if( ! datanode.getNodeParm("value").equals("") )
					{
					datanode.dataValue = datanode.getNodeParm("value");
					datanode.setNodeParm("value","");
					}
			return(datanode.dataValue);
			}
		
		else 
			{
			// if this node doesn't exist anymore, try to supply one for it
			if(field.equals("BDNOBID")) 			return Global.booleanTo10(receivedNoBid()) + "";
			if(field.equals("BDRECD")) 				return Global.booleanTo10(bidReceived()) + "";
			if(field.equals("SEALED"))				return Global.booleanTo10(isSealed()) + "";
			if(field.equals("BDBID0")) 				return P3Util.cleanNumberString(matrix.getBidValueString(0, 0, 0));
			if(field.equals("BDBID1")) 				return P3Util.cleanNumberString(matrix.getBidValueString(0, 1, 0));
			if(field.equals("BDBID2")) 				return P3Util.cleanNumberString(matrix.getBidValueString(0, 2, 0));
			if(field.equals("BDBID3")) 				return P3Util.cleanNumberString(matrix.getBidValueString(0, 3, 0));
			if(field.equals("BDRFQSENT")) 			return bidSentDateString();
			if(field.equals("BDSUPRSP")) 			return bidRecdDateString();
			if(field.equals("BIDDUEDT")) 			return bidsDueDateString();
			if(field.equals("ESTNUM"))				return matrix.getBidParam("ResponseEstNum");
			if(field.equals("TURNTIME"))			return matrix.getBidParam("ResponseTurnTime");
			if(field.equals("VALIDTIL"))			return matrix.getBidParam("ResponseValidUntil");
				
			if(field.startsWith("BIDVQF"))
				{
				// get a particular field value from the matrix
				// code to parse it out from the (row,col) string
				String vqf[] = field.substring(field.indexOf("("), field.indexOf(")")).split(",");
				if (vqf.length != 3) return "";	// is this a BidVQF() field, and if so, did we parse it out correctly?
				String val = matrix.getBidValueString(P3Util.stringToInt(vqf[0]), P3Util.stringToInt(vqf[1]), P3Util.stringToInt(vqf[2]) );
				return val;
				}
			}
		
		return "";
		}
	

	
	
	
	
	
	public int getintValue(String field)
		{
		ParseXML datanode = myNodes.getFirstSubNode(field);
		if(datanode == null) datanode = new ParseXML(field);

		try{
			// This does the same attribute-to-text move as getStringValue. A missing node, empty
			// text or non-numeric text all return 0.
			if(datanode.dataValue.equals(""))
				if( ! datanode.getNodeParm("value").equals("") )
					{
					datanode.dataValue = datanode.getNodeParm("value");
					datanode.setNodeParm("value","");
					}
			
			return( Integer.parseInt(datanode.dataValue) );
			}
		catch(Exception e)
			{	return 0;
			}
		}
	

	
	
	
	
	public boolean isWinner()
		{
		// Is this bidder saved as the winner?
		
		if(getintValue( "BDAWARD" ) == WINNINGBID)
			return true;

		return false;
		}
	
	
	
	
	
	
	public String getResponseStatus()
		{
		/** Return a string that describes the status of this bid response
			Old RFQ Structure
			Not Sent
			No Response Received
			No Bid
			Received
			Received Late / On Time
		*/
		
		if(matrix.getBidParam("IncompatibleBidRecord").equals("Y")) return strIncomp;
		// Incompatible records are checked first, so they report strIncomp even when they were
		// never sent.
		if(matrix.getBidParam("PostedUTC").equals("") && getStringValue("BDRFQSENT").equals("")) return strNotSent;
		// Timestamps below 100000000 are treated as unset. This method does not check for a null
		// matrix.
		if(matrix.brd < 100000000L) return strNoResp;
		if(matrix.getBidParam("ResponseNoBid").equals("declined")) return strNoBid;
		String retval = strRecd;
		if((matrix.brd > 100000000L) && (matrix.bdd > 100000000L) )
			{
			// A response at exactly the due time counts as on time.
			if(matrix.brd > matrix.bdd) retval += strLate;
			else retval += strOnTime;
			}
		return retval;
		}
	
	
	
	
	
	public byte getbyteValue(String field)
		{
		ParseXML datanode = myNodes.getFirstSubNode(field);
		if(datanode == null) datanode = new ParseXML(field);
		try{
			if(datanode.dataValue.equals(""))
				if( ! datanode.getNodeParm("value").equals("") )
					{
					datanode.dataValue = datanode.getNodeParm("value");
					datanode.setNodeParm("value","");
					}
			
			// Values outside -128..127 fail to parse and return 0.
			return( Byte.parseByte(datanode.dataValue) );
			}
		catch(Exception e)
			{	return 0;
			}
		}
	
	
	
	
	
	private ParseXML getParseXMLValue(String field)
		{
		ParseXML datanode = myNodes.getFirstSubNode(field);
		if(datanode == null) datanode = new ParseXML(field);
		return datanode.getChildren();
		}
	
	
	
	
	
	
	public boolean setValue(String field, Object value)
		{
		// set this value in memory, the write out will be handled
		// by the caller
			
		ParseXML datanode = myNodes.getFirstSubNode(field);
		// Missing fields are created on write and added to myNodes. Nothing is persisted here.
		if(datanode == null)
			{
			datanode = new ParseXML(field);
			myNodes.addSubNode(datanode);
			}
		
		// A null value is stored as empty text. A ParseXML value replaces the node's children and
		// clears its text.
		if(value == null) value = "";
		if (String.class.isInstance(value))
			datanode.dataValue = value.toString();
		
		else if (ParseXML.class.isInstance(value))
			{
			datanode.dataValue = "";
			datanode.setChildren( (ParseXML) value );
			}
		
		
		else if (Byte.class.isInstance(value))
			datanode.dataValue = ((Byte) value).toString();
		
		else if (Integer.class.isInstance(value))
			datanode.dataValue = ((Integer) value).toString();

		else datanode.dataValue = value.toString();		// fall back to toString() for any other type
		
		return true;
		}
	
	
	
	
	
	public boolean setbyteValue(String field, byte value)
		{
		// set this value in memory, the write out will be handled
		// by the caller
		
		ParseXML datanode = myNodes.getFirstSubNode(field);
		
		if(datanode == null)
			{
			datanode = new ParseXML(field);
			myNodes.addSubNode(datanode);
			}
		
		datanode.dataValue = Byte.toString(value);
		return true;
		}
		
	

	public boolean setintValue(String field, int value)
		{
		// set this value in memory, the write out will be handled
		// by the caller
	
		ParseXML datanode = myNodes.getFirstSubNode(field);
		
		if(datanode == null)
			{
			datanode = new ParseXML(field);
			myNodes.addSubNode(datanode);
			}
		
		datanode.dataValue = Integer.toString(value);
		return true;
		}

	

	

	
	public boolean isLate()
		{
		/** late only once the due date has passed and the
		 * response came in after the due date
		 */
		if(matrix == null) return false;
		// A bid is not late while the due time is still in the future, even if it has already
		// arrived.
		if(Calendar.getInstance().getTimeInMillis() < matrix.bdd) return false;
		if(matrix.brd <= matrix.bdd) return false;
		return true;
		}
	
	

	
	public boolean isEmpty()
		{
		/** if not received yet, or received as no bid
		 * 
		 */
		if(bidReceived() == false) return true;
		if(receivedNoBid() == true) return true;
		return false;
		}
	
	

	
	public boolean isSealed()
		{
		// during the bidding period and if the RFQ is configured for sealed bids, return true, false otherwise
		if(matrix == null) return false;
		if(matrix.isLocked() == false) return false;
		if(matrix.sealed == false) return false;
		// A bid is sealed only while the matrix is locked, configured as sealed, and its due time
		// has not yet passed.
		if(matrix.bdd < Calendar.getInstance().getTimeInMillis()) return false;
		return true;
		}
	
	

	
	public boolean isRemovable()
		{
		// if the bid record won't allow delete, return false
		String rflg = getStringValue("BDDELALW");
		// Only an explicit "N" blocks deletion. A missing field counts as removable.
		if(rflg.equals( "N" ) )  return false;
		
		return true;
		}
	
	

	
	public boolean receivedNoBid()
		{
		if(matrix == null) return false;
		if(matrix.getBidParam("ResponseNoBid").equals( "declined" ))
			return true;
		
		return false;
		}
	
	
	
	
	public boolean bidReceived()
		{
		if(matrix == null) return false;
		if(matrix.getBidParam("ResponseReceivedUTC").equals("")) return false;
		return true;
		}


	
	
	public String bidSentDateString()
		{
		
		if(matrix == null) return "";
		if(matrix.bqd < 100000000L) return "";
		return Global.simpleDateFormat14.format(new Date(matrix.bqd));
		}
	
	
	
	
	public boolean setBidSentDate(java.util.Date d, boolean ifNotAlreadySet)
		{
		// set the date when the bid request was sent
		// return false if couldn't be done
		// if 'ifNotAlreadySet' is true, only set it if there is currently no sent date in the bid 
		
		if(matrix == null) return false;
		// The sent date is skipped only when both PostedUTC and BDRFQSENT are already filled. The
		// method returns true whether or not it wrote anything.
		if( ifNotAlreadySet == true && !matrix.getBidParam("PostedUTC").equals("") && !getStringValue("BDRFQSENT").equals("")) return true;
		// The formatted date is stored without its first two characters.
		setValue("BDRFQSENT", Global.simpleDateFormat14.format(d).substring(2) );
		matrix.setBidParam("PostedUTC", d.getTime()+"");
		return true;
		}
	
	

	
	public String bidRecdDateString()
		{
		
		if(matrix == null) return "";
		if(matrix.brd < 100000000L) return "";
		return Global.simpleDateFormat14.format(new Date(matrix.brd));
		}
	
	

	
	public String bidsDueDateString()
		{
		if(matrix == null) return "";
		return matrix.getBidsDueDateString();
		}
	
	
	
	
	public void resetBid(Data_RFQ_Matrix RFQTemplate ) throws Exception
		{
		/** This bid is being reset. Get a fresh matrix ready for it
		 */
		setMatrix(RFQTemplate);
		}
	
	
	
	
	
	
	public Data_RFQ_Matrix getPriceMatrix()
		{
		return matrix;
		}
	
	
	
	
	
	public ParseXML 		getDataNodes()
		{
		return myNodes;
		}
	
	
	
	
	public ArrayList<String[]> getBidValueRows()
		{
		// For use by the print rfq report, a list of bid values along with supplier info
		// that will be used to create a table
		
		String bidID = getBidIndex();

		Data_Row_Supplier sr = getSupplierRecord();
		String supDesc = (sr != null) ? sr.toString() : toString();
		
		return matrix.getBidValueRows(bidID, supDesc);
		}
	
	}
