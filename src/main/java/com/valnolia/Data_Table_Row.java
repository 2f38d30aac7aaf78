package com.valnolia;

import javax.swing.JOptionPane;

// This class manages an individual record in a Data_Table,
// with methods to do things like save the record to a file
// or set/get its field values.
//
public class Data_Table_Row implements Comparable {
  public Data_Table myData_Table;
  private String rowData;
  public NetLock mylock = null;
  final static int INDEX_COL = 0;
  final static int LDOC_COL = 1;
  public String index = ""; // Index value for this record

  // Constructor.  //table=The data table containing this record.  //rowData=The string containing the TDT data for this record.
  public Data_Table_Row( Data_Table table,String rowData )
  {
    this.myData_Table = table;
    this.rowData = rowData;
    // index caches field 0. setValue keeps it in step whenever column 0 is written.
    this.index = getValue( INDEX_COL ); // Set index value of this record (field 0).
    if( this.myData_Table==null )
      System.out.println("Data Table is null");
  }

  // Return the TDT string for this record. //return TDT string
  public String getMyTDTRow( )
  {
    // The trailing newline makes this a complete line of the table file.
    return rowData+"\n";
  }

  /**
   * This overloads rather than overrides Object.equals, so collections never call it. Rows match
   * only when every field text is identical.
   */
  public boolean equals(Data_Table_Row compRow) {
    return getMyTDTRow().equals(compRow.getMyTDTRow());
  }

  public long getLastDateOfChange(){
    return P3Util.stringToLong(getVal(LDOC_COL));
  }

  //  Return the value of a column for this record.
  public final String getValue(int column)
  {
    // Column n starts after the nth tab. For "7\t123\tGST", column 2 gives "GST". Column 5 gives
    // "", as does any column after a trailing tab.
    int start = 0;
    for(int i = 0; i < column; i++){
      start = rowData.indexOf('\t',start); // Find next tab character.
      if(start == -1) return ""; // Column not present, return empty string.
      if(start>-1) start++;
      if(start>=rowData.length()) return "";
    }
    int end = rowData.indexOf('\t',start); // Find next tab character.
    if( end==-1 )
      return rowData.substring( start );
    return rowData.substring( start, end );
  }

  // Set field number "column" to "value", appending empty columns as needed.
//  Always returns true.
  public boolean setValue( int column,String value )
  {
    // Tabs and newlines are removed because they separate fields and records.
    value = value.replaceAll( "\t", "" ); // Remove any tab characters from this value.
    value = value.replaceAll( "\n", "" );
    if(column==INDEX_COL) index = value; // Set index value ofthe column
    int start = 0;
    if(column>0)
      for(int i=0;i<column;i++)
      {
        // Missing columns are padded with tabs. Setting column 3 to "X" on "a" gives "a\t\t\tX".
        start = rowData.indexOf('\t',start); // Find next tab character.
        if( start==-1 )
        {
          rowData += '\t';
          start = rowData.length( )-1;
        }
        start++; // Don't have to do error check here because start is checked below for positive
      }

    // Replace old string with new string for this column
    if(start >= rowData.length()){
      rowData += value;
    }else{
      // The new value replaces text up to the next tab, or up to the end for the last field.
      int end = rowData.indexOf('\t',start);
      if( end==-1 )
      {
        rowData = rowData.substring( 0,start );
        rowData += value;
      }
      else
      {
        String newString = rowData.substring( 0,start );
        newString += value;
        newString += rowData.substring( end );
        rowData = newString;
      }
    }


    return true;
  }

  //  Create a lock for this record.
  public void createALock( )
  {

    if( this.myData_Table==null )
      JOptionPane.showMessageDialog( null, "myData_Table is null" );
    // The lock name is built from the table name and index, so index must be set before the first
    // lock call.
    String fileName = this.myData_Table.tableName + "_" + index + ".xxx";
	mylock = new NetLock( fileName );
  }

  // Lock this record.  Return true if lock successful.
  public boolean lock( )
  {
    if( mylock==null )
      createALock( );
    return mylock.lock( );
  }

  @Override
  public int compareTo( Object obj )
  {
    int retval	= toString( ).compareTo( obj.toString( ) );
    if( retval!=0 )
      return retval;
    // Ties in toString are broken by hash codes, so distinct objects seldom compare as 0.
    return hashCode( )-obj.hashCode( );
  }

  // Unlock this record.  //return true if lock successfully cancelled or no lock was active.
  public boolean unlock( )
  {
    if( mylock==null )
      return true;
    // Success means NetLock.unlock returned 0.
    return( mylock.unlock( )==0 );
  }

  // Return true if this record is currently locked for the current user. return true if record locked.
  public boolean isLocked( )
  {
    if( mylock==null )
      createALock( );
    return mylock.isLocked( );
  }

  // Get the value for the named field. fieldname=Name of the desired field.
  // return Value of the field (empty string if no value or invalid field)
  public String getVal( String fieldName )
  {
    Data_Table.ColumnInfo ci	= myData_Table.getColumnInfoByName( fieldName );
    if( ci==null )
    {
      System.out.println( "Invalid Field Name" );
      return "";
    }
    return getVal( ci.index );

  }

  // Get the value for the field with the given index.
  // The first field has an index of 0. fieldIndex=Index of the desired field. //return Value of the field (empty string if no value or invalid field)
  public String getVal( int fieldIndex )
  {
    return getValue( fieldIndex );
  }

  // Set the value for the given field to the given value. fieldIndex=Index of the field, value=Value to set the field to.
  public void setVal(int fieldIndex, String value){
    setValue(fieldIndex, value);
  }

  //  Set the index (field 0) to the supplied value if empty return TRUE if index set and row inserted.
  public boolean setIndexAndSave(){
    // Assigns an index only when field 0 is empty. An existing index returns false without saving.
    String newIndex = getVal(0);
    if(newIndex.isEmpty()){
      // Set the index to the next available value.
      return myData_Table.initializeTableIndex(this);
    }else
      return false;
  }

  // Save this record to the data file.
  // Return true if record successfully posted.
  public boolean saveRecordToFile( )
  {
    // Field 1 (LASTMOD) is stamped with the current time in seconds before the record is posted.
    setLastMod( );
    return myData_Table.postIncrementalUpdates( getMyTDTRow( ),true );
  }

  public void setLastMod( )
  {
    setValue( 1, Long.toString( Global.getNowInSecs( ) ) );
  }

} // end of Data_Table_Row.java
