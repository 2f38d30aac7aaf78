/*
 * Holds one summary calculation type with a display name and description taken from Data_Table's
 * summary arrays; for types 7 and 8 with a label given, the name is built from that label instead.
 */
package com.valnolia;

/**
 * Summary calculation type with its display name and description.
 */

class SummaryCalcInfo {
    int sumType = 0;
    String name = "";
    String description = "";
    /**
     * -1 means no label-specific name is used.
     */
    int enumVal = -1;
    String enumLabel = "";

    public SummaryCalcInfo(int stype) {
        setSumType(stype, "", -1);
    }

    public SummaryCalcInfo(int stype, String enumlabel, int enumval) {
        setSumType(stype, enumlabel, enumval);
    }

    public void setSummaryType(int stype, String enumlabel, int enumval) {
        setSumType(stype, enumlabel, enumval);
    }

    private void setSumType(int stype, String enumlabel, int enumval) {
        // Types outside 0..10 are ignored, leaving earlier values or the field defaults (type 0,
        // empty name and description).
        if ((stype < 0) || (stype > 10)) {
            return;
        }
        sumType = stype;

        name = Data_Table.SUMMARY_TYPE_NAMES[stype];
        description = Data_Table.SUMMARY_TYPE_DESCRIPTIONS[stype];

        enumLabel = enumlabel;
        enumVal = enumval;

        // With label "Red", type 7 gives name "Red Count" and no description, type 8 gives "Red %"
        // with "Percent".
        if (enumVal != -1) {
            if (sumType == 7) {
                name = enumLabel + " Count";
                description = "";
            }
            if (sumType == 8) {
                name = enumLabel + " %";
                description = "Percent";
            }

        }
    }

    public String toString() {
        String retval = name;
        // The description is added in parentheses only when non-empty, giving "Red % (Percent)"
        // but plain "Red Count".
        if (!description.equals("")) {
            retval = retval + " (" + description + ")";
        }
        return retval;
    }

}
