/*
 * Keeps a single shared table of tax rate records, each an eleven-column tab-separated row. The
 * private constructor registers every column with the Data_Table base before it calls initialize
 * with the file name, so the column setup has to come first. During loading, an unnamed rate
 * (empty TLA and DESCRIPTION) is dropped if its row text or rate value matches another unnamed
 * row. Lookups scan either the live table map or resultArray, and the three rate columns are shown
 * as percentages.
 */
package com.valnolia;

public class Data_TableTaxRates extends Data_Table
{
  /**
   * Column positions within a TDT row; each matches the third argument of its initializeDataColumn
   * call below.
   */
  static int INDEX		= 0;
  static int LASTMOD	= 1;
  static int TLA		= 2;
  static int DESCRIPTION= 3;
  static int VALUE		= 4;
  static int EXTACTCODE	= 5;
  static int SPLIT		= 6;
  static int DESCRIPTIONA=7;
  static int VALUEA		= 8;
  static int DESCRIPTIONB=9;
  static int VALUEB		= 10;

  private static Data_TableTaxRates data_TableTaxRates	= new Data_TableTaxRates( );

  private Data_TableTaxRates( )
  {
    fileString 		= "DT03_TaxRates";
    tableLabel 		= "Tax Rate Data Records";
    fieldCount         = 11;							//	NOTE:	Alter this if there are new fields (DATE doesn't count)
    writeFieldCount    = 11;
    super.initializeDataColumn( 0, -1, INDEX, "INDEX", "INDEX", 0,false,false,false,false );
    super.initializeDataColumn( 1, -1, LASTMOD, "LASTMOD", "Last Changed", 4,false,false,true,false );

 	super.initializeDataColumn( 2, -1, TLA, "TLA",     "Abbreviation",          0, true,false,false,true );
    super.initializeDataColumn( 3, -1, DESCRIPTION, "DESCRIPTION", "Description",  0, true,false,false,true );
    super.initializeDataColumn( 4, -1, VALUE, "VALUE",     "Decimal Tax Rate",        10, true,false,false,true );
    super.initializeDataColumn( 5, -1, EXTACTCODE, "EXTACTCODE",   "External Accounting Code",     0, true,false,false,true  );
    super.initializeDataColumn( 6, -1, SPLIT, "SPLIT",     "Split Rate",        11, true,false,false,true );
    super.initializeDataColumn( 7, -1, DESCRIPTIONA, "DESCRIPTIONA", "Description Part A",  0, true,false,false,true );
    super.initializeDataColumn( 8, -1, VALUEA, "VALUEA",     "Decimal Tax Rate A",        10, true,false,false,true );
    super.initializeDataColumn( 9, -1, DESCRIPTIONB, "DESCRIPTIONB", "Description Part B",  0, true,false,false,true );
    super.initializeDataColumn( 10, -1,VALUEB, "VALUEB",     "Decimal Tax Rate B",        10, true,false,false,true );

    super.initialize( fileString );							//	This call initializes the database table
  }

  protected static Data_TableTaxRates get_Pointer( )
  {
    return data_TableTaxRates;
  }

  @Override
  public Data_Table_Row loadTDTintoDataTableRow( String tdtString )
  {
    Data_Row_TaxRate newRow	= new Data_Row_TaxRate( this, tdtString );
    // Only unnamed rates are compared with rows already loaded; a row with a TLA or description is
    // returned as read.
    if( newRow.getVal( TLA ).isEmpty( ) && newRow.getVal( DESCRIPTION ).isEmpty( ) )
    {
      double rate	= newRow.getRate( );
      for( Data_Table_Row row : table.values( ) )
      {
        // A row whose full TDT text is already in the table is rejected by returning null.
        if( newRow.equals( row ) )
        {
          return null;
        }

        // Another unnamed row with exactly the same rate (double ==) makes this one redundant,
        // e.g. an existing unnamed 0.05 and an incoming unnamed 0.05. The incoming row is then
        // marked DELETE, written back and not returned. A row already marked DELETE skips this
        // branch, so it can still be returned below.
        if( row.getVal( TLA ).isEmpty( ) && row.getVal( DESCRIPTION ).isEmpty( ) )
          if( (( Data_Row_TaxRate )row).getRate( )==rate )
            if( !newRow.getVal( LASTMOD ).equals( "DELETE" ) )
            {
              //	Unnamed rate already present: mark this record deleted
              newRow.setVal( LASTMOD, "DELETE" );
              try{
                boolean success	= dataFile.saveTableRecord( newRow.getMyTDTRow( ) );
                System.out.println( "Deleting Tax Rate: "+rate+" - "+newRow.getVal( 0 )+" Deleted: "+success );
              }
              catch( Exception e )
              {
                // A failed save is only logged; the row is still kept out of the table.
                System.out.println( "Deleting Tax Rate Failed." );
              }
              return null;
            }
      }
    }

    return newRow;
  }

  public Data_Row_TaxRate createNewRecord( String newSA )
  {
    Data_Row_TaxRate newRate	= new Data_Row_TaxRate( this, newSA );
    // The record is returned only when initializeTableIndex accepts it; otherwise null.
    if( initializeTableIndex( newRate ) )
      return newRate;
    return null;
  }

  @Override
  public String getFormattedValue( Data_Table_Row datarow, Data_Table.ColumnInfo ci )
  {
    // Rate columns hold decimal fractions, so the value is multiplied by 100 before formatting:
    // 0.0825 becomes 8.25, and a % sign is appended.
    if( ci.index==VALUE || ci.index==VALUEA || ci.index==VALUEB )
    {
      double val	= P3Util.stringToDouble( getValueString( datarow, ci ) );
      return Global.precisionFormat.format( val*100 )+"%";
    }
    else
      return super.getFormattedValue( datarow, ci );
  }

  //	This must be a sequential search
  public Data_Table_Row getRecordByEAC( String eac )
  {
    // Returns the first row in map iteration order whose code equals eac; an empty eac matches any
    // row with no code.
    for( Data_Table_Row nextRec:table.values( ) )
      if( nextRec.getVal( EXTACTCODE ).equals( eac ) )
        return nextRec;

    return null;
  }

  public Data_Row_TaxRate getTaxRateRecord(int row) {
    // Reads resultArray as left by an earlier getResults call, without refreshing it; an index
    // outside the array throws.
    Data_Table_Row obj = resultArray[row];
    if(obj==null)
      return null;

    return (Data_Row_TaxRate)obj;
  }

  public Data_Row_TaxRate getTaxRateItemByP3ID(String p3id)
  {
    // resultArray is rebuilt first, then matched against each row's index field, which is column 0
    // as read when the row was constructed.
    getResults();
    for(Data_Table_Row next : resultArray) {
      Data_Row_TaxRate nextRec = (Data_Row_TaxRate)next;
      if(nextRec.index.equals(p3id)) return nextRec;
    }
    return null;
  }

  public Data_Row_TaxRate getTaxRateItemByEAC(String eac)
  {
    getResults( );
    for( Data_Table_Row next:resultArray )
    {
      Data_Row_TaxRate nextRec	= ( Data_Row_TaxRate )next;
      // The first result row with a matching external accounting code wins.
      if( nextRec.getValue( EXTACTCODE ).equals( eac ) )
        return nextRec;
    }
    return null;
  }

  public static String getLabel(Data_Row_TaxRate recArr)
  {
    // Both static helpers just delegate to Data_Row_TaxRate.
    return Data_Row_TaxRate.getLabel(recArr);
  }

  public static double getRate(String ts) {
    return Data_Row_TaxRate.getRate(ts);
  }
}
