/*
 * Keeps the table of paper-stock records: 37 columns, of which the first 36 make up the stored
 * record and the last, WEIGHT, is built for display. The constructor sets the file name and field
 * counts, registers every column with the base class, and then calls initialize. Each stored
 * record string becomes a Data_Row_Paper. The display, format and sort hooks turn the stored
 * basis-type and coating codes into labels from the static arrays, and build WEIGHT from basis
 * weight and type. One shared instance is created when the class initializes, and get_Pointer
 * hands it out.
 */
package com.valnolia;

import java.text.NumberFormat;
import java.util.Comparator;
import java.util.TreeSet;

/**
 *
 * DESC: Manages a file containing all the Paper records
 *
 * DTABLE FIELDS:*
 * 0 	INDEX
 * 1 	LASTMOD
 * 2 	ACTIVE
 * 3 	BRAND
 * 4 	COLOR
 * 5 	FINISH
 * 6 	COATING
 * 7 	FSC CERT
 * 8 	SFI CERT
 * 9 	GREEN SEAL
 * 10 	RECYCLABLE
 * 11 	BASIS WEIGHT
 * 12 	BASIS TYPE
 * 13 	BASIS SIZE
 * 14 	SHEET SIZE
 * 15 	M WEIGHT
 * 16 	WEIGHT UNITS
 * 17 	STOCK TYPE
 * 18 	CALIPER
 * 19 	GSM
 * 20 	SUPPLIER
 * 21	SUPPLIER ID
 * 22 	SUPPLIER SKU
 * 23 	CURRENCY
 * 24 	PRICEUOM
 * 25 	CARTONCNT
 * 26 	PRICE 1
 * 27 	PRICE 2
 * 28 	PRICE 3
 * 29 	PRICE 4
 * 30 	PRICE 5
 * 31 	QUANTITY 1
 * 32 	QUANTITY 2
 * 33 	QUANTITY 3
 * 34 	QUANTITY 4
 * 35 	QUANTITY 5
 * 36	WEIGHT (Display calculated field)
 */
public class Data_TablePapers extends Data_Table {


    /**
     * Each constant is both the position of a value in a row and the column id passed to
     * initializeDataColumn, so it must match the field list above and the constructor.
     */
    public static final int INDEX = 0;
    public static final int LASTMOD = 1;
    public static final int ACTIVE = 2;
    public static final int BRAND = 3;
    public static final int COLOR = 4;
    public static final int FINISH = 5;
    public static final int COATING = 6;
    public static final int FSC_CERT = 7;
    public static final int SFI_CERT = 8;
    public static final int GREENSEAL = 9;
    public static final int RECYCLE = 10;
    public static final int BASISWT = 11;
    public static final int BASISTYPE = 12;
    public static final int BASISSIZE = 13;
    public static final int SHEETSIZE = 14;
    public static final int MWEIGHT = 15;
    public static final int WT_UNITS = 16;
    public static final int STOCKTYPE = 17;
    public static final int CALIPER = 18;
    public static final int GSM = 19;
    public static final int SUP_NAME = 20;
    public static final int SUP_ID = 21;
    public static final int SUP_SKU = 22;
    public static final int CURRENCY = 23;
    public static final int PRICEUOM = 24;
    public static final int CARTONCNT = 25 ;
    public static final int PRICE1 = 26 ;
    public static final int PRICE2 = 27 ;
    public static final int PRICE3 = 28 ;
    public static final int PRICE4 = 29 ;
    public static final int PRICE5 = 30 ;
    public static final int QUANT1 = 31 ;
    public static final int QUANT2 = 32 ;
    public static final int QUANT3 = 33 ;
    public static final int QUANT4 = 34 ;
    public static final int QUANT5 = 35 ;
    /**
     * WEIGHT is index 36, one past writeFieldCount, and getValueString builds its text from
     * BASISWT and BASISTYPE rather than reading a stored value.
     */
    public static final int WEIGHT = 36;

    /**
     * Parallel arrays indexed by the code stored in BASISTYPE, so entry i of each describes the
     * same type and all four must keep the same length and order; for example, code 3 gives
     * "Cover" and "20 x 26". getStockType skips the empty names at 0, 8 and 10.
     */
    static final String[] basisTypes = new String[] {"", "Bond", "Text", "Cover", "Index", "Board", "Blanks", "Vellum Bristol", "", "Blotter", "Label", "Newsprint"};
    static final double[] basisSqInSizes = new double[] {0, 374, 950, 520, 777.75, 864, 864, 641.25, 0, 520, 0, 864};
    static final String[] basisSizes = new String[] {"", "17 x 22", "25 x 38", "20 x 26", "25.5 x 30.5", "24 x 36", "24 x 36", "22.5 x 28.5", "", "20 x 26", "", "24 x 36"};
    static final double[] gsmConversions = new double[] {0, 3.7597, 1.4801, 2.7041, 1.808, 1.6275, 1.6275, 2.1928, 0, 2.7041, 0, 1.6275};
    /**
     * Indexed by the COATING code, so only 0, 1 and 2 have labels; any other code makes
     * getValueString return an empty string.
     */
    static final String[] coatingTypes = new String[] {"Uncoated", "Coated 1/S", "Coated 2/S"};
    static final String[] stockTypes = new String[0];

    private final Data_User_Settings user = Data_User_Settings.get_Pointer();
    private final Data_Network entSet = user.networkdata;

    /**
     * Created eagerly, so building the class also runs initialize("DT03_Papers") in the
     * constructor.
     */
    private final static Data_TablePapers data_TablePapers = new Data_TablePapers();
    /**
     * Shows at most four decimals and forces none, so 80 prints as "80" and 24.5 as "24.5"; only
     * BASISWT uses it.
     */
    private final NumberFormat paperFormat = NumberFormat.getInstance();

    /**
     * Waits in 250 ms steps for the shared instance to finish loading. count is tested after each
     * sleep with a post-increment, so the loop gives up after 12 sleeps (about 3 seconds), and an
     * interrupt returns at once. Every path returns the same instance, which may still be
     * unloaded, so callers can't assume the data is present.
     */
    protected static Data_TablePapers get_Pointer() {
    	int count = 0;
    	while (!data_TablePapers.isLoadedFromFile ()) {
    		try {
    			Thread.sleep (250);
    		}
    		catch (Exception ex) {
    			return data_TablePapers;
    		}
    		if (count ++ > 10) return data_TablePapers;
    	}
    	return data_TablePapers;        
    }
        
    /**
     * Sets the file name, counts and formatter, then registers all columns, and calls initialize
     * last so that it runs with the full column setup in place.
     */
    public Data_TablePapers() {
        fileString = "DT03_Papers";
        fieldCount = 37;
        writeFieldCount = 36;
                
        paperFormat.setMaximumFractionDigits (4);
        paperFormat.setMinimumFractionDigits (0);

        super.initializeDataColumn (INDEX,-1, INDEX, "Index", "Index", 0, false, false, false, false);
        super.initializeDataColumn (LASTMOD,-1, LASTMOD, "LastMod", "Last Modified", 0, false, false, false, false);
        super.initializeDataColumn (ACTIVE,-1, ACTIVE, "ACTIVE", "Active", 11, true, false, false, true);
        super.initializeDataColumn (BRAND,-1, BRAND, "BRAND", "Brand", 0, true, true, false, true);
        super.initializeDataColumn (COLOR,-1, COLOR, "COLOR", "Color", 0, true, true, false, true);
        super.initializeDataColumn (FINISH,-1, FINISH, "FINISH", "Finish", 0, true, true, false, true);
        // COATING and BASISTYPE are registered with type 3, which getSortableValue sends through
        // getEnumSortValue.
        super.initializeDataColumn (COATING,-1, COATING, "COATING", "Coating", 3, true, true, false, true);
        super.initializeDataColumn (FSC_CERT,-1, FSC_CERT, "FSC_CERT", "FSC Certified", 11, true, true, false, true);
        super.initializeDataColumn (SFI_CERT,-1, SFI_CERT, "SFI_CERT", "SFI Certified", 11, true, true, false, true);
        super.initializeDataColumn (GREENSEAL,-1, GREENSEAL, "GREENSEAL", "Green Seal", 11, true, true, false, true);
        super.initializeDataColumn (RECYCLE,-1, RECYCLE, "RECYCLE", "Recycled", 0, true, true, false, true);
        super.initializeDataColumn (BASISWT,-1, BASISWT, "BASISWT", "Basis Weight", 7, true, true, false, true);
        super.initializeDataColumn (BASISTYPE,-1, BASISTYPE, "BASISTYPE", "Basis Type", 3, true, true, false, true);
        super.initializeDataColumn (BASISSIZE,-1, BASISSIZE, "BASISSIZE", "Basis Sheet Size", 0, true, true, false, true);
        super.initializeDataColumn (SHEETSIZE,-1, SHEETSIZE, "SHEETSIZE", "Sheet Size", 0, true, true, false, true);
        super.initializeDataColumn (MWEIGHT,-1, MWEIGHT, "MWEIGHT", "M Weight", 7, true, true, false, true);
        super.initializeDataColumn (WT_UNITS,-1, WT_UNITS, "WT_UNITS", "Metric Y/N", 0, true, true, false, true);
        super.initializeDataColumn (STOCKTYPE,-1, STOCKTYPE, "STOCKTYPE", "Stock Type", 0, true, true, false, true);
        super.initializeDataColumn (CALIPER,-1, CALIPER, "CALIPER", "Thickness", 7, true, true, false, true);
        super.initializeDataColumn (GSM,-1, GSM, "GSM", "GSM", 7, true, true, false, true);
        super.initializeDataColumn (SUP_NAME,-1, SUP_NAME, "SUP_NAME", "Supplier Name", 0, true, true, false, true);
        super.initializeDataColumn (SUP_ID,-1, SUP_ID, "SUP_ID", "Supplier ID", 0, true, true, false, true);
        super.initializeDataColumn (SUP_SKU,-1, SUP_SKU, "SUP_SKU", "Supplier SKU", 0, true, true, false, true);
        super.initializeDataColumn (CURRENCY,-1, CURRENCY, "CURRENCY", "Currency", 0, true, true, false, true);
        super.initializeDataColumn (PRICEUOM,-1, PRICEUOM, "PRICEUOM", "Price Measure", 0, true, true, false, true);
        super.initializeDataColumn (CARTONCNT,-1, CARTONCNT, "CARTONCNT", "Carton Count", 2, true, false, false, true);
        super.initializeDataColumn (PRICE1,-1, PRICE1, "PRICE1", "Price 1", 7, true, false, false, true);
        super.initializeDataColumn (PRICE2,-1, PRICE2, "PRICE2", "Price 2", 7, true, false, false, true);
        super.initializeDataColumn (PRICE3,-1, PRICE3, "PRICE3", "Price 3", 7, true, false, false, true);
        super.initializeDataColumn (PRICE4,-1, PRICE4, "PRICE4", "Price 4", 7, true, false, false, true);
        super.initializeDataColumn (PRICE5,-1, PRICE5, "PRICE5", "Price 5", 7, true, false, false, true);
        super.initializeDataColumn (QUANT1,-1, QUANT1, "QUANT1", "Quantity 1", 2, true, false, false, true);
        super.initializeDataColumn (QUANT2,-1, QUANT2, "QUANT2", "Quantity 2", 2, true, false, false, true);
        super.initializeDataColumn (QUANT3,-1, QUANT3, "QUANT3", "Quantity 3", 2, true, false, false, true);
        super.initializeDataColumn (QUANT4,-1, QUANT4, "QUANT4", "Quantity 4", 2, true, false, false, true);
        super.initializeDataColumn (QUANT5,-1, QUANT5, "QUANT5", "Quantity 5", 2, true, false, false, true);
        // Every column here is registered with source -1, which lets getValueString's calculated
        // branch pick up WEIGHT, COATING and BASISTYPE.
        super.initializeDataColumn (WEIGHT,-1, WEIGHT, "WEIGHT", "Weight", 7, true, false, false, true);

        tableLabel = "Paper Records";

        super.initialize (fileString);
    }

    /**
     * Every row this table builds from a stored string is a Data_Row_Paper, which the casts in
     * getPaperRecord depend on.
     */
    @Override
    public Data_Table_Row loadTDTintoDataTableRow (String tdtString) {
    	return new Data_Row_Paper (this, tdtString);
    }

    /**
     * For BASISTYPE and COATING it swaps the stored code for its array label, and for WEIGHT it
     * joins basis weight and type. Any exception inside, such as a code outside its array, gives
     * an empty string. All other columns use the base class.
     */
    @Override
    public String getValueString (Data_Table_Row datarow, Data_Table.ColumnInfo ci) {
        if (ci == null) {
            return "";
        }
        if (datarow == null) {
            return "";
        }

        if (ci.source == -1) {
            int field = ci.index;
            try {
                if (field == BASISTYPE) {
                    return basisTypes [P3Util.stringToInt (datarow.getValue (BASISTYPE))];
                }
                if (field == COATING) {
                    return coatingTypes [P3Util.stringToInt (datarow.getValue (COATING))];
                }
                // With BASISWT "80" and BASISTYPE "3" this gives "80# Cover"; with an empty
                // BASISWT it gives just "Cover".
                if (field == WEIGHT) {
                	String retval = "";
                	if (!datarow.getValue (BASISWT).isEmpty ()) {
                		retval += datarow.getValue (BASISWT) + "# ";
                	}
                	// The type is added even when there is no weight, and code 0 adds nothing.
                	retval += basisTypes [P3Util.stringToInt (datarow.getValue (BASISTYPE))];
                	return retval;
                }
            } catch (Exception er) {
                return "";
            }
        }

        return super.getValueString (datarow, ci);
    }

    /**
     * Returns the first basis-type index whose name occurs anywhere in label, ignoring case, so
     * order matters: "Text Cover" matches "Text" at 2 before "Cover" at 3. An empty label or no
     * match returns 0.
     */
    public static int getStockType (String label) {
    	if (label.isEmpty ()) return 0;
    	for (int i = 0; i < basisTypes.length; i++) {
    		if (!basisTypes [i].isEmpty ()) {
	    		if (label.toLowerCase ().contains (basisTypes [i].toLowerCase ())) {
	    			return i;
	    		}
    		}
    	}
    	return 0;
    }
    
    /**
     * BASISWT is parsed and passed through paperFormat, and a value that won't parse, including an
     * empty one, shows as "-". WEIGHT returns its built text unchanged.
     */
    @Override
    public String getFormattedValue (Data_Table_Row datarow, Data_Table.ColumnInfo ci) {
    	if (ci.index == BASISWT) {
    		String val = getValueString (datarow, ci);
    		try {
	    		return paperFormat.format (Double.parseDouble (val));
			} catch (Exception e) {
				return "-";
			}
    	}
    	if (ci.index == WEIGHT) {
    		return getValueString (datarow, ci);    			
    	}
    	return super.getFormattedValue (datarow, ci);
    }

    @Override
    public String getSortableValue (Data_Table_Row dataRow, ColumnInfo ci) {
    	// Type-3 columns and WEIGHT take their sort key from getEnumSortValue instead of the base
    	// class.
    	if (ci.type == 3) return getEnumSortValue (dataRow, ci);
    	if (ci.index == WEIGHT) return getEnumSortValue (dataRow, ci);
    	return super.getSortableValue (dataRow, ci);
    }
    
    @Override
    public String getEnumSortValue (Data_Table_Row dataRow, Data_Table.ColumnInfo ci) {
    	// WEIGHT sorts by the raw GSM string, not by its displayed text.
    	if (ci.index == WEIGHT) {
    		return dataRow.getValue (GSM);
    	}
        String val = dataRow.getValue (ci.index);
        // BASISTYPE and COATING sort by their stored code, with an empty code replaced by a single
        // space. Any other column reaching here gets an empty key.
        if (ci.index == BASISTYPE || ci.index == COATING) { 
        	if (val.isEmpty ()) val = " ";
        	return val;
        }
        return "";
    }

    @Override
    public TreeSet getColumnValueList (int field, boolean filtered) {
    	// Orders BASISWT values by their integer form, so "80" comes before "100", where plain
    	// string order would put "100" first. Values that convert to the same integer compare
    	// equal, and the TreeSet keeps only one of them.
    	if (field == BASISWT) {
    		Comparator comp = new Comparator () {
    			public int compare (Object first, Object second) {
    				return P3Util.stringToInt (first.toString ()) - P3Util.stringToInt (second.toString ());
    			}
    		};
			return super.getColumnValueList (field, filtered, comp);
    	}
    	return super.getColumnValueList (field, filtered);
    }
    
    
    /**
     * Looks up by position in resultArray and returns null for an empty slot; an index outside the
     * array throws.
     */
    public Data_Row_Paper getPaperRecord (int row) {
        Data_Table_Row rec = resultArray[row];
        if (rec == null) {
            return null;
        } else {
            return (Data_Row_Paper) rec;
        }
    }

    /**
     * Looks up by the INDEX key in table and returns null when the key is absent.
     */
    public Data_Row_Paper getPaperRecord (String index) {
        Data_Table_Row rec = table.get (index);
        if (rec == null) {
            return null;
        } else {
            return (Data_Row_Paper) rec;
        }
    }

    /**
     * Reads the INDEX value of the row at this position and deletes by that key. Any exception,
     * such as a bad position or an empty slot, returns false, so true only means deleteRecord did
     * not throw.
     */
    public boolean deleteTableRecord (int row) {
    	try {
    		Data_Table_Row obj = resultArray[row];
    		String key = obj.getVal (INDEX);
    		deleteRecord (key);
    		return true;
		} catch (Exception ex) {
			return false;
		}
    }

    /**
     * Builds a row from the given record string and returns it only if initializeTableIndex
     * accepts it, otherwise null.
     */
    public Data_Row_Paper createNewRecord (String newSA) {
    	Data_Row_Paper newRec = new Data_Row_Paper (this, newSA);
        if (initializeTableIndex (newRec)) return newRec;
        return null;
    }

    /**
     * Locks and writes the file, then passes each line of the header row to processUpdateRows
     * before saving and unlocking, so all of this work happens while the file is locked.
     */
    public void createTableFile () {
 		lockFile ();
 		writefile ();
 		String raw = getHeaderRow ();
 		String[] rows = raw.split ("\n");
		processUpdateRows (rows);
		saveAndUnlock ();
    }
    
}
