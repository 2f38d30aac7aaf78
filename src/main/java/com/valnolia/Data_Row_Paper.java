package com.valnolia;

/**
 * Some additional functions to make it easy to pass a data record to something that works in terms of sheets of paper
 * and some raw methods to help make sense out of all the paper pricing fields. Also provides formatted values.
 * 
 */
public class Data_Row_Paper extends Data_Table_Row {

    /**
     * Filled on the first getPriceFor call and then kept. Later edits to fields 26 to 35 on this
     * row are not seen by getPriceFor.
     */
    int[] quants = null;
    double[] costRates = null;

    public Data_Row_Paper(Data_TablePapers table, java.lang.String paper) {
        super(table, paper);
    }

    /**
     * Get The <b>Paper Title</b> record with a Color and Surface indicator.
     * @return
     */
    public String getProfileText() {
        String retval = "";
        retval = retval + this.toString() + " (" + getFMTVal(19) + " GSM)";
        retval = retval + "\nSurface: " + getFMTVal(5);
        retval = retval + " - " + getFMTVal(6);
        retval = retval + " - Color: " + getFMTVal(4);
        // field 17 holds the product form: S = sheet, E = envelopes, R = roll
        if (getVal(17).equals("S")) {
            // Field 15 goes through P3Util.stringToInt before mweightFormat, so only its integer
            // value is shown.
            retval = retval + "\nSheet Size: " + getFMTVal(14) + " (MWeight: " + Global.mweightFormat.format(P3Util.stringToInt(getVal(15))) + ")";
            retval = retval + "\nThickness: " + getFMTVal(18) + " pt.";
            retval = retval + "\nCarton Count: " + getFMTVal(25);
        } else if (getVal(17).equals("E")) {
            retval = retval + "\nSize: " + getFMTVal(14);
            retval = retval + "\nCarton Count: " + getFMTVal(25);
        } else if (getVal(17).equals("R")) {
            retval = retval + "\nRoll Width: " + getFMTVal(14) + " ";
            retval = retval + "\nThickness: " + getFMTVal(18) + " pt.";
        }
        retval = retval + "\nCertifications: ";
        if (getVal(7).equals("Y")) {
            retval = retval + " FSC ";
        }
        if (getVal(8).equals("Y")) {
            retval = retval + " SFI ";
        }
        if (getVal(9).equals("Y")) {
            retval = retval + " GreenSeal ";
        }
        retval = retval + getFMTVal(10);
        retval = retval + "\n" + getFMTVal(20) + " SKU: " + getFMTVal(22);
        return retval;
    }

    /**
     * Returns the full detailed Paper specification in a {@link String}.
     * @return
     */
    public String getPaperSpecText() {
        String retval = "";
        retval = retval + this.toString();
        retval = retval + "\nSurface: " + getFMTVal(5);
        retval = retval + " - " + getFMTVal(6);
        retval = retval + "\nColor: " + getFMTVal(4);
        // field 17 holds the product form: S = sheet, E = envelopes, R = roll
        if (getVal(17).equals("S")) {
            retval = retval + "\nSheet Size: " + getFMTVal(14) + " (MWeight: " + Global.mweightFormat.format(P3Util.stringToInt(getVal(15))) + ")";
        } else if (getVal(17).equals("E")) {
            retval = retval + "\nSize: " + getFMTVal(14);
        } else if (getVal(17).equals("R")) {
            retval = retval + "\nRoll Width: " + getFMTVal(14) + " ";
        }
        retval = retval + "\nCertifications: ";
        if (getVal(7).equals("Y")) {
            retval = retval + " FSC ";
        }
        if (getVal(8).equals("Y")) {
            retval = retval + " SFI ";
        }
        if (getVal(9).equals("Y")) {
            retval = retval + " GreenSeal ";
        }
        retval = retval + "\n" + getFMTVal(20) + " SKU: " + getFMTVal(22);
        return retval;
    }

    /**
     * Convenience method to allow direct access to the supplier used by this paper.
     * @return {@link Data_Row_Supplier}
     */
    public Data_Row_Supplier getSupplierRecord() {
        String supid = getVal(21);
        Data_TableSuppliers TABLE_SUPPLIERS = Data_TableSuppliers.get_Pointer();
        return TABLE_SUPPLIERS.getSupplierRecordByID(supid);
    }

    /**
     * Convenience method... Used primarily to return the Paper Title followed by field 36
     * @return Paper Title as {@link java.lang.String}   */
    @Override
    public String toString() {
        // Field 36 is computed by the table, not stored.
        return getFMTVal(3) + " " + getFMTVal(36);
    }

    @Override
    public String getVal(String fldName) {
        Data_Table.ColumnInfo ci = myData_Table.getColumnInfoByName(fldName);
        if (ci != null) {
            return getVal(ci.index);
        }
        // An unknown field name prints a message and returns "".
        System.out.println("Invalid Paper Record Field Name");
        return "";
    }

    @Override
    public String getVal(int idx) {
        // Field 36 always comes from the table's getValueString and never from the stored record.
        if (idx == 36) {
            return myData_Table.getValueString(this, 36);
        }
        return super.getVal(idx);
    }

    /**
     * Formatting is left entirely to the table's getFormattedValue.
     */
    public String getFMTVal(int idx) {
        return myData_Table.getFormattedValue(this, idx);
    }

    /**
     * Utility to look into the many price values available in a paper item and to calculate the applicable price for that
     * quantity.
     * @param quantityOrdered
     * @return unit cost appropriate for that quantity.
     */
    public double getPriceFor(double quantityOrdered) {

        // quantity breaks are held in fields 31-35, their rates in fields 26-30
        if (quants == null) {
            quants = new int[5];
            quants[0] = P3Util.stringToInt(getVal(31));
            quants[1] = P3Util.stringToInt(getVal(32));
            quants[2] = P3Util.stringToInt(getVal(33));
            quants[3] = P3Util.stringToInt(getVal(34));
            quants[4] = P3Util.stringToInt(getVal(35));
        }
        if (costRates == null) {
            costRates = new double[5];
            costRates[0] = P3Util.stringToDouble(getVal(26));
            costRates[1] = P3Util.stringToDouble(getVal(27));
            costRates[2] = P3Util.stringToDouble(getVal(28));
            costRates[3] = P3Util.stringToDouble(getVal(29));
            costRates[4] = P3Util.stringToDouble(getVal(30));
        }

        // The rate in field 26 applies whatever the quantity until a later tier matches.
        double costRate = costRates[0];

        // Tiers 1 to 4 are checked in order, and a tier counts only if both its break and its rate
        // are non-zero. The last tier whose break is at or below the quantity wins, so the breaks
        // need not be sorted. For example, breaks 500 and 1000 with rates 1.5 and 1.2 give 1.5 for
        // 750 and 1.2 for 1000.
        for (int i = 1; i < 5; i++) {
            if ((quants[i] != 0) && (costRates[i] != 0) && (quants[i] <= quantityOrdered)) {
                costRate = costRates[i];
            }
        }
        return costRate;

    }
}
