/*
 * Reads one tax-rate record and turns its rate text into fractions and "TLA: n%" labels. A record
 * is split only when SPLIT is exactly "Y"; then parts A and B carry their own values and
 * descriptions. For an unsplit record the A accessors fall back to the whole rate and label, and B
 * gives 0.0 or "". Every rate passes through the static getRate, which returns 0.0 whenever
 * cleaning or parsing throws.
 */
package com.valnolia;

public class Data_Row_TaxRate extends Data_Table_Row
{

    public Data_Row_TaxRate(Data_TableTaxRates table, String inrec)
    {
        super(table, inrec);
    }

    public double getRate()
    {
        return getRate(getValue(Data_TableTaxRates.VALUE));
    }

    public double getRateA()
    {
        //If not a split then use getRate()
        if (!isSplitRate())
        {
            return getRate();
        }
        return getRate(getValue(Data_TableTaxRates.VALUEA));
    }

    public double getRateB()
    {
        //If not a split there is no second rate
        if (!isSplitRate())
        {
            return 0.0;
        }
        return getRate(getValue(Data_TableTaxRates.VALUEB));
    }


    public String getLabel()
    {
        return getLabel(getValue(Data_TableTaxRates.TLA), getValue(Data_TableTaxRates.VALUE));
    }

    public String getLabelA()
    {
        //If not a split then use getLabel()
        if (!isSplitRate())
        {
            return getLabel();
        }
        return getLabel(getValue(Data_TableTaxRates.DESCRIPTIONA), getValue(Data_TableTaxRates.VALUEA));
    }

    public String getLabelB()
    {
        //If not a split there is no second label
        if (!isSplitRate())
        {
            return "";
        }
        return getLabel(getValue(Data_TableTaxRates.DESCRIPTIONB), getValue(Data_TableTaxRates.VALUEB));
    }


    public String getEAC()
    {
        return getValue(Data_TableTaxRates.EXTACTCODE);
    }

    public String getSummaryText()
    {
        // Percent Rate shows the raw VALUE text, while the first line shows the parsed and
        // formatted rate.
        String retval = getLabel(this) + "\n";
        retval = retval + "Short Name: " + getValue(Data_TableTaxRates.TLA) + "\n";
        retval = retval + "Description: " + getValue(Data_TableTaxRates.DESCRIPTION) + "\n";
        retval = retval + "Percent Rate: " + getValue(Data_TableTaxRates.VALUE) + "\n";
        if (isSplitRate())
        {
            retval += "Split Rate: \n" + getValue(Data_TableTaxRates.DESCRIPTIONA) + ": " + getValue(Data_TableTaxRates.VALUEA) + "\n" + getValue(Data_TableTaxRates.DESCRIPTIONB) + ": " + getValue(Data_TableTaxRates.VALUEB) + "\n";
        }
        if (!getValue(Data_TableTaxRates.EXTACTCODE).isEmpty())
            retval = retval + "External Accounting Code: " + getValue(Data_TableTaxRates.EXTACTCODE) + "\n";

        return retval;
    }

    public boolean isSplitRate()
    {
        // Case matters, so "y" or "Yes" count as unsplit.
        if (getValue(Data_TableTaxRates.SPLIT).equals("Y")) return true;
        return false;
    }


    @Override
    public String toString()
    {
        return getLabel(this);
    }

    public static String getLabel(Data_Table_Row recArr)
    {
        return getLabel(recArr.getValue(Data_TableTaxRates.TLA), recArr.getValue(Data_TableTaxRates.VALUE));
    }

    private static String getLabel(String tla, String value)
    {
        String start = tla;
        // An empty TLA gives a bare "12.5%" with no prefix.
        if (start.length() > 0)
            start = start + ": ";
        double rate = getRate(value);
        // The fraction is scaled back to a percentage; digits and rounding come from
        // Global.precisionFormat.
        return start + Global.precisionFormat.format(rate * 100) + "%";
    }

    public static double getRate(String ts)
    {
        try
        {
            double d = Double.parseDouble(P3Util.cleanNumberString(ts));
            // A "%" in the original text means the number is a percentage, so it is divided by
            // 100. Without one the number is taken as already a fraction, so "7.5%" gives 0.075
            // while "7.5" gives 7.5.
            if (ts.contains("%")) d /= 100;
            return d;
        }
        catch (Exception e)
        {
        }
        // Reached when P3Util.cleanNumberString or parseDouble throws.
        return 0.0;
    }

}
