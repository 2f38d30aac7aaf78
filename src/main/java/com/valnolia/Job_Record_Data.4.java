package com.valnolia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Job_Record_Data implements RFQ_Container{
	String targetname="NoneSpecified";
	ParseXML jobRecordNode = new ParseXML("P3Job");
	Job_Record job_Record = new Job_Record();
	ArrayList<Component_Subrecord> component_List = new ArrayList<Component_Subrecord>();
	Data_RFQ_Matrix dataRFQMatrix = new Data_RFQ_Matrix();
	
	protected class Job_Record {

		public void setDateValue(String token,Date val){
			if (val==null){setValue(token, "");}
			else {setValue(token, Global.simpleDateFormat14.format(val));}
			if (token.equals( "NEEDQDATE" )){
				if (val==null){
					dataRFQMatrix.setBidParam("BidsDueUTCStamp", "");
					dataRFQMatrix.setBidParam("BidsDueUTCOffset", "");
					dataRFQMatrix.setBidParam("BidsDueZoneDisp", "");
					dataRFQMatrix.bdd = 0L;
				}
				else {
					Calendar bdc= Calendar.getInstance();
					bdc.setTime(val);
					dataRFQMatrix.setBidParam("BidsDueUTCStamp", bdc.getTimeInMillis()+"");
					dataRFQMatrix.setBidParam("BidsDueUTCOffset", bdc.getTimeZone().getOffset(bdc.getTimeInMillis())+"");
					dataRFQMatrix.setBidParam("BidsDueZoneDisp", bdc.getTimeZone().getDisplayName(true, 0));
					dataRFQMatrix.bdd = bdc.getTimeInMillis();
				}
			}
		}
		
		public java.util.Date getDateValue(String token){
			if (token.equals("NEEDQDATE")){//return date and time from rfq matrix param
				long l = P3Util.stringToLong(dataRFQMatrix.getBidParam("BidsDueUTCStamp"));
				if (l>100000L){return new Date(l);}
				else {return null;}
			}
			String s = getStringValue(token);
			// empty values fall back to derived sources
			if (s.equals(""))
				if (token.equals("CreatedDate")
				){
					return P3Util.getFileCreationDate(targetname);
				}
				else if (token.equals("RFQSENT")){
					return dataRFQMatrix.getRFQLockedDate();
				}
				else if (token.equals("ORDACCEPT")){
					return getPortalDate(token);
				}
				else if (token.equals("SHIPFIRST")){
					return getPortalDate(token);
				}
				else if (token.equals("SHIPLAST")){
					return getPortalDate(token);
				}
				else if (token.equals("INVRECEIPT")){
					return getPortalDate(token);
				}
				else if (token.equals("OrderDate")){
					ParseXML orderdata = job_Record.getParseXMLValue("ORDDATA");
					if (null == orderdata) return null;
					s = orderdata.getValueOfFirstSubNode("OrderDate");
					if (s.equals("")) return null;
				}
				else {
					return null;
				}
			if (s.length()!=14){
				P3Date p3dt = new P3Date(s,0);
				s = p3dt.getCompactTimeformat();
			}
			try {
				Date dt = Global.simpleDateFormat14.parse(s);
				return dt;
			}
			catch (Exception e){
				return null;
			}
		}

		public java.util.Date getPortalDate(String token){
			if (token.equals("ORDACCEPT")){
				ArrayList<P3Json> ovrs = Job_Record_Data.this.getOrderVersionRecords();
				if (ovrs==null) return null;
				if (ovrs.isEmpty()) return null;
				for (P3Json next : ovrs){
					if (next.get("version_status").toString().equals("Accepted")){
						String strDate = next.get("response_received").toString();
						try{
							return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
						}
						catch (Exception e){
							
						}
						
					}
				}
			}
			if (token.equals("SHIPFIRST")){
				ArrayList<P3Json> osrs = Job_Record_Data.this.getOrderShipmentRecords();
				if (osrs==null) return null;
				if (osrs.isEmpty()) return null;
				Date retVal = new Date(Long.MAX_VALUE);

				for (P3Json next : osrs){
					String strDate = next.get("updated_at").toString();
					try{
						Date nextDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
						if (nextDate.getTime() < retVal.getTime()){
							retVal = nextDate;
						}
					}
					catch (Exception e){
						
					}
				}
				if (retVal.getTime()<Long.MAX_VALUE){
					return retVal;
				}

			}
			if (token.equals("SHIPLAST")){
				ArrayList<P3Json> osrs = Job_Record_Data.this.getOrderShipmentRecords();
				if (osrs==null) return null;
				if (osrs.isEmpty()) return null;
				Date retVal = new Date(0);

				for (P3Json next : osrs){
					String strDate = next.get("updated_at").toString();
					try{
						Date nextDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
						if (nextDate.getTime() > retVal.getTime()){
							retVal = nextDate;
						}
					}
					catch (Exception e){
						
					}
				}
				if (retVal.getTime()>0){
					return retVal;
				}
			}
			if (token.equals("INVRECEIPT")){
				ArrayList<P3Json> oirs = Job_Record_Data.this.getOrderInvoiceRecords();
				if (oirs==null) return null;
				if (oirs.isEmpty()) return null;
				Date retVal = new Date(0);

				for (P3Json next : oirs){
					if (!next.get("status").toString().equals("Rejected")){
						String strDate = next.get("posted_timestamp").toString();
						try{
							Date nextDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
							if (nextDate.getTime() > retVal.getTime()){
								retVal = nextDate;
							}
						}
						catch (Exception e){
							
						}
					}
				}
				if (retVal.getTime()>0){
					return retVal;
				}
			}


			
			return null;
		}
			
		
		public String getStringValue(String token){
			return getStrValue(token);
			
		
		}
		
		public int getintValue(String token){
			Record_Element recElement = get_Record_Element(token);
			if (recElement!=null){
				return recElement.Data1;
			}
			ParseXML target = jobRecordNode.getFirstSubNode( token );
			if (target!=null){
				int val=0;
				try {val=Integer.parseInt(target.dataValue);} catch (Exception e){}
				return val;
			}
			return 0;
		}
		
		public byte getbyteValue(String token){
			Record_Element recElement = get_Record_Element(token);
			if (recElement!=null){
				return recElement.Data2;
			}
			ParseXML target = jobRecordNode.getFirstSubNode( token );
			if (target!=null){
				byte val=0;
				try {val=Byte.parseByte(target.dataValue);} catch (Exception e){}
				return val;
			}
			return 0;
		}
		
		public ParseXML getParseXMLValue(String token){
			Record_Element recElement = get_Record_Element(token);
			if (recElement!=null){
				ParseXML out = recElement.Data3;
				if (out!=null){
					if (! (out.nodeName.equals("") ) ){
						return out;
					}
					else return null;
				}
				String str = get_Record_Element(token).Data0;
				out = new ParseXML();
				out.parseprep(str);
				if (out.parse()) return out;
				else return null;
			}
			ParseXML target = jobRecordNode.getFirstSubNode( token );
			if (target !=null) return target.getChildren();
			else 
				return null;
		}
		
		public String getProjectValue(String token){
			String jobVal = job_Record.getStringValue(token);
			if (!hasProject()) return jobVal;
			if (!jobVal.isEmpty()) return jobVal;
			return getProject().budget_Header.getStringValue(token);
		}
		
		public boolean setProjectValue(String token, String value){
			if (hasProject()){
				Data_Project dp = getProject();
				String projectVal=dp.budget_Header.getStringValue(token);
				if (projectVal.equals(value)){
					job_Record.setValue(token, "");
					return true;
				}
				try {
					if (dp.isLocked()){
						dp.budget_Header.setValue(token, value);
						dp.writeFile();
						job_Record.setValue(token, "");
						return true;
					}
					else {
						if (dp.lockAndLoad()){
							dp.budget_Header.setValue(token, value);
							dp.saveAndUnlock();
							job_Record.setValue(token, "");
							return true;
						}
						else {
							job_Record.setValue(token, value);
							return true;
						}
					}
				}
				catch (Exception e){
					return false;
				}
			}
			else {
				job_Record.setValue(token, value);
				return true;
			}
		}
		
		public boolean setValue(String token, Object value){
			try{
				if(value ==null) return false;
				Record_Element curr = get_Record_Element( token );
				if (curr !=null){
					return curr.setValue( value );
				}
				// these fields live inside the order data node
				if (
					(token.equals( "OrderAuthName" ))||
					(token.equals( "OrderAuthorizer" ))||
					(token.equals( "POTaxID" ))||
					(token.equals( "POTaxRate" ))
				){
					ParseXML orderdata = getParseXMLValue( "ORDDATA" );
					orderdata.setFirstSubNode( token, value.toString() );
					return false;
				}
				ParseXML target = jobRecordNode.getFirstSubNode( token );
				if (target==null){
					jobRecordNode.setFirstSubNode( token, "" );
					target = jobRecordNode.getFirstSubNode( token );
				}
				if (Byte.class.isInstance( value )){
					target.setNodeParm( "type", "b" );
					target.dataValue =  ((Byte)value).toString();
				}
				else if (Integer.class.isInstance( value )){
					target.setNodeParm( "type", "i" );
					target.dataValue = ((Integer)value).toString();
				}
				else if (ParseXML.class.isInstance( value )){
					target.setNodeParm( "type", "x" );
					target.setChildren( (ParseXML) value);
				}
				else {
					target.setNodeParm( "type", "s" );
					jobRecordNode.setFirstSubNode( token, value.toString() );
				}
				
				return true;
			}
			catch (Exception e){
				new Exception_Dialog(Global.getAppFrame(), e, "Job_Record_Data: Saving Job Data");
				return false;
			}
		}
		
		public boolean setItemCode(String itemIndex){
			setValue("ITEMCODE", itemIndex);
			if (itemIndex.isEmpty()){
				if (getParseXMLValue("ITEMDATA")!=null){
					setValue("ITEMDATA", itemIndex);
					
				}
			}
			return true;
		}
		
		public String getItemCode(){
			String retval=getStringValue("ITEMCODE");
			if (retval.isEmpty()){
				ParseXML pxml = getParseXMLValue("ITEMDATA");
				if (pxml!=null) retval = pxml.dataValue;
			}
			return retval;
		}
		
		public Data_Row_Item getItemRecord(){
			String code = getItemCode();
			return Data_TableItems.get_Pointer().getItemRecord(code);
		}
		public boolean setCustomer(String custID){
			Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
			Data_Row_Customer customer = dtc.getCustomerRecordByID(custID);
			if (customer!=null){
				setValue("JOBDEPTNUM", custID);
				setValue("JOBDEPT", customer.getVal(2));
				setValue("CUSTEMAIL", customer.getVal(11));
				setValue("CUSTCCEMAIL", customer.getVal(12));
				setValue("CUSTTEXT", customer.getVal(2));
				setValue("CUSTACCTCD", customer.getVal(19));
				return true;
			}
			else return false;
			}
		public ArrayList<ParseXML> getQuantitiesArrayList(){
			return Job_Record_Data.this.dataRFQMatrix.getQuantityNodes(0);
		}
	}
	

	public ArrayList<Component_Subrecord> getComponentsList(){
		return  component_List;
	}

}
