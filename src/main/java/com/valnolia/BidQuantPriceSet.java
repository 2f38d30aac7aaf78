/*
 * Pairs one bid with a price matrix version and field so bid prices can be sorted. The static
 * sortCol and dir fields set the ordering for every instance. A sortCol from 0 up to below the
 * quantity count sorts by the value in that quantity column, and the negative constants order by
 * field and version. Supplier, then version, then field break ties.
 */
package com.valnolia;

/*
 * for sorting bid prices by quantity
 */
class BidQuantPriceSet implements Comparable<BidQuantPriceSet> {
    Data_RFQ_Bid rec;
    String sup;
    int vi;
    int f;
    public final static int SORT_FLD_SUP_VER = -1;
    public final static int SORT_VER_SUP_FLD = -2;
    public final static int SORT_FLD_VER_SUP = -3;
    public final static int SORT_VER_FLD_SUP = -4;
    
    /**
     * Static, so one sort setting applies to all instances; it must be set before sorting. dir 1
     * keeps the order and -1 reverses it.
     */
    public static int sortCol = 0;
    public static int dir = 1;
    boolean numeric = true;

    public BidQuantPriceSet(Data_RFQ_Bid rec, int vi, int f) {
        this.rec = rec;
        this.vi = vi;
        this.f = f;
        this.numeric = rec.getPriceMatrix().isNumericField(vi, f);
        // Lowercased name plus email, so the supplier tie-break ignores case.
        this.sup = (rec.getStringValue("BDNAME") + " " + rec.getStringValue("BDEMAIL")).toLowerCase();
    }
    
    public int getQuantity(int col) {
        return rec.getPriceMatrix().getQuantity(vi, col);
    }

    public int getQuantityCount() {
        return rec.getPriceMatrix().getQCount(vi);
    }

    public String getValue(int col) {
        return rec.getPriceMatrix().getBidString(vi, col, f);
    }

    @Override
    public int compareTo(BidQuantPriceSet recB) {
        if(sortCol > -1 && sortCol < this.getQuantityCount()) {
            // Scaled by 1000000 and truncated: 2.5 vs 2.4 gives 100000, while differences below
            // 0.000001 become 0 and fall through to the string comparison.
            int d = (int)((P3Util.stringToDouble(this.getValue(sortCol)) - P3Util.stringToDouble(recB.getValue(sortCol)))*1000000);
            if(d != 0) return dir*d;
            int s = this.getValue(sortCol).compareTo(recB.getValue(sortCol));
            if(s != 0) return dir*s;
        }
        if(sortCol == SORT_FLD_SUP_VER && this.f != recB.f) return dir*(f-recB.f);
        if(sortCol == SORT_VER_SUP_FLD && this.vi != recB.vi) return dir*(vi-recB.vi);
        if(sortCol == SORT_FLD_VER_SUP) {
            if(this.f != recB.f) return dir*(f-recB.f);
            if(this.vi != recB.vi) return dir*(vi-recB.vi);
        }
        if(sortCol == SORT_VER_FLD_SUP) {
            if(this.vi != recB.vi) return dir*(vi-recB.vi);
            if(this.f != recB.f) return dir*(f-recB.f);
        }
        /*------------- Default / tie breaker when above is inconclusive --------------------*/
        if(!sup.equals(recB.sup)) return dir*(sup.compareTo(recB.sup)); /* supplier first sort key */
        if(this.vi != recB.vi) return dir*(vi-recB.vi); /* version second sort key */
        return dir*(f-recB.f); /* field number third sort key */
    }

}
