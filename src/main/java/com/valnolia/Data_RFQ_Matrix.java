/*
 * Holds a request-for-quote price matrix as one XML tree and exposes it to Swing tables, HTML
 * reports and price lookups. The root holds a BidParms node, whose text sub-nodes store settings
 * and timestamps, plus five section lists: Quantities, Versions, ResponseFields, Items and Values.
 * Four table models and the bidValues field keep references into those same lists, so an edit made
 * through a model changes the tree directly. Each price cell is a Values sub-node keyed
 * "v{v}q{q}f{f}". recalculateIPCValues parses numeric cells into the ipcValues cache, and
 * getBidValue and the grids read that cache, so it must be rebuilt after values change. In
 * multi-item mode the v index selects an item, and each item carries its own quantities and
 * fields; otherwise v selects a version, and all versions share one quantity list and one field
 * list.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import com.valnolia.P3HTML.Cell;
import com.valnolia.P3HTML.Div;
import com.valnolia.P3HTML.HTMLObject;
import com.valnolia.P3HTML.Row;
import com.valnolia.P3HTML.Table;

public class Data_RFQ_Matrix {

    /**
     * Codes for a cost basis. They serve both as the type a field is priced in (from getCostType)
     * and as the unit a caller wants back; CONVERT_NONE asks for the field's own basis.
     */
    static final int CONVERT_NONE = -1;
    static final int CONVERT_TOTCOST = 0;
    static final int CONVERT_PERUNIT = 1;
    static final int CONVERT_PER1000 = 2;
    /**
     * Root PRICEMATRIX node. loadXML replaces it wholesale and then re-points the models below
     * into the new tree.
     */
    private ParseXML myNodes;
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    /**
     * Multi-item mode, switched on by loadXML when QSPEC is "4". While it is true, every v index
     * means an item row instead of a version.
     */
    boolean assortment = false;
    verTableModel vtm = new verTableModel();
    fieldTableModel ftm = new fieldTableModel();
    quantTableModel qtm = new quantTableModel();
    ItemsTableModel itm = new ItemsTableModel();
    /**
     * Holds one sub-node per filled price cell, named like "v0q2f1" for version 0, the third
     * quantity and the second field. Its text is the typed value, and it may carry ManualEntryUTC
     * and MEUser attributes.
     */
    ParseXML bidValues = new ParseXML("Values");  // linear version of values.
    /**
     * Bids-due, posted and response-received times in epoch milliseconds. setBidParam and loadXML
     * mirror them from BidsDueUTCStamp, PostedUTC and ResponseReceivedUTC; 0 means not set.
     */
    long bdd = 0;
    long bqd = 0;
    long brd = 0;
    /**
     * Current time, refreshed by getBidValueString when it decides between sealed and unsealed.
     */
    long now = Calendar.getInstance().getTimeInMillis();
    /**
     * Set by loadXML when RequestSealed is Y.
     */
    boolean sealed = false;
    /**
     * Price cache filled by processValues and recalculateIPCValuePair. It holds double arrays
     * indexed by quantity position: "v{v}Xs" for quantities, "v{v}f{f}Ys" for totals and
     * "v{v}f{f}UYs" for unit or per-1000 values. It also holds a Double "slope" and "intercept"
     * per version and field. Entries are overwritten but never cleared.
     */
    TreeMap ipcValues = new TreeMap();
    public int baseFontSize = 10;
    public static final String tagName = "PRICEMATRIX";

    /**
     * Builds an empty tree: BidParms at version 3.0 with blank currency settings, then the section
     * lists in the order quantities, versions, fields, items, values. The models are
     * field-initialized before this body runs, so their node lists already exist to be attached.
     */
    public Data_RFQ_Matrix() {
        myNodes = new ParseXML(tagName);
        myNodes.setChildren(new ParseXML("BidParms"));
        myNodes.getChildren().setNodeParm("version", "3.0");
        // Runs before any field rows exist, so the relabelling loops inside setCurrency find
        // nothing to change.
        setCurrency("", "", "");
        myNodes.getChildren().addSubNode(qtm.nodes);
        myNodes.getChildren().addSubNode(vtm.nodes);
        myNodes.getChildren().addSubNode(ftm.nodes);
        myNodes.getChildren().addSubNode(itm.nodes);
        myNodes.getChildren().addSubNode(bidValues);
        valueCellRenderer.setFont(Global.D11B);
    }

    public boolean isMultiItem() {
        return assortment;
    }

    public ParseXML getNodes() {
        return myNodes;
    }

    /**
     * Appends the quantity as plain integer text to the list used for vi. A zero or negative
     * quantity, or a vi whose list cannot be found, returns false without changing anything.
     */
    public boolean addQuantity(Component c, int newQ, int vi) {
        if (newQ <= 0) {
            return false;
        }
        ParseXML quantities = getQuantitiesNode(vi);
        if (quantities == null) {
            return false;
        }
        quantities.addSubNode(new ParseXML("Quantity", Integer.toString(newQ)));
        return true;
    }

    /**
     * Versions exist only in single-item mode; in multi-item mode the call is refused.
     */
    public boolean addVersion(Component c, String desc) {
        if (assortment) {
            return false;
        }
        ParseXML newVersion = new ParseXML("Version", desc);
        vtm.nodes.addSubNode(newVersion);
        return true;
    }

    /**
     * Adds a numeric total-cost field with exactly two decimals and the currency symbol shown. Its
     * visible text is built from the label and the current CurrencySym. The call is refused in
     * multi-item mode, where each item holds its own field list.
     */
    public boolean addCostBreakout(Component c, String desc) {
        if (assortment) {
            return false;
        }
        ParseXML newLine = new ParseXML("ResponseField");
        newLine.setNodeParm("Type", "Cost");
        newLine.setNodeParm("Label", desc);
        newLine.setNodeParm("ShowCurSym", "Y");
        newLine.setNodeParm("Numeric", "Y");
        newLine.setNodeParm("DMin", "2");
        newLine.setNodeParm("DMax", "2");
        newLine.dataValue = Cost_Breakout_List_Editor.rebuildVisibleFieldLabel(newLine, getBidParam("CurrencySym"));
        ftm.nodes.addSubNode(newLine);
        return true;
    }

    /**
     * Returns the item's own Quantities node in multi-item mode, or the shared list otherwise.
     * Looking up item vi through getRowAt appends empty items up to that index when they are
     * missing. An item without a Quantities node yields null, as does any exception, which is
     * swallowed.
     */
    public ParseXML getQuantitiesNode(int vi) {
        ParseXML quantities = null;
        try {
            if (assortment) {
                if (itm != null) {
                    ParseXML item = itm.getRowAt(vi);
                    quantities = item.getFirstSubNode("Quantities");
                }
            } else {
                if (qtm.nodes != null) {
                    quantities = qtm.nodes;
                }
            }
        } catch (Exception e) {
        }
        return quantities;
    }

    /**
     * Never returns null; an empty list stands for no quantities.
     */
    public ArrayList<ParseXML> getQuantityNodes(int vi) {
        ArrayList<ParseXML> quantities = new ArrayList<ParseXML>();
        ParseXML quantitiesNode = getQuantitiesNode(vi);
        if (quantitiesNode != null) {
            quantities = quantitiesNode.getChildrenAL("Quantity");
        }
        return quantities;
    }

    /**
     * Seeds a new matrix from the enterprise record. It sets the request flags, one empty quantity
     * row, no versions, one field row, an optional default cost grid and the user's default
     * bids-due time.
     */
    public void initializeWithUserDefaults() {
        String sealOpt = user.getMyEnterpriseRecord().getValue1stSubNode("ReqSealedBids");
        // Either of the two listed sealed-bid options requests sealed bids; any other value leaves
        // the flag unset.
        if (sealOpt.equals(Enterprise_UserRights_Dialog.optsSealedBids[1])) {
            setBidParam("RequestSealed", "Y");
        }
        if (sealOpt.equals(Enterprise_UserRights_Dialog.optsSealedBids[2])) {
            setBidParam("RequestSealed", "Y");
        }
        if (user.getMyEnterpriseRecord().getValue1stSubNode("ReqEstNumber").equals("yes")) {
            setBidParam("RequestEstNum", "Y");
        }
        if (user.getMyEnterpriseRecord().getValue1stSubNode("ReqValidUntil").equals("yes")) {
            setBidParam("RequestValidUntil", "Y");
        }
        if (user.getMyEnterpriseRecord().getValue1stSubNode("ReqTurnaround").equals("yes")) {
            setBidParam("RequestTurnTime", "Y");
        }
        // setNumRows grows or trims each list. For fields, row 0 is created as the default Total
        // cost field when the list is empty.
        qtm.setNumRows(1);
        vtm.setNumRows(0);
        ftm.setNumRows(1);
        String defaultCBs = Data_User_Settings.getEnterpriseString("DefaultCostBreakOut");
        if (!defaultCBs.equals("")) {
            // Reads the saved grids file on every call and takes the first grid whose text matches
            // the enterprise default name.
            XMLFile savedCostGridsFile = new XMLFile(null, "SavedCostGrids.xml");
            savedCostGridsFile.readFile();
            ArrayList opts = savedCostGridsFile.findOccurancesOf("CostGrid", new ArrayList<ParseXML>());
            for (int i = 0; i < opts.size(); i++) {
                Object nextCG = opts.get(i);
                if (nextCG.toString().equals(defaultCBs)) {
                    // Replaces the whole field list with the nodes found two levels down in a
                    // clone of the saved grid, so the matrix shares no nodes with the file's tree.
                    ftm.nodes.setChildren(((ParseXML) nextCG).getCloneOfMeAndChildren().getChildren().getChildren());
                    break;
                }
            }
        }
        Calendar calBidsDue = Calendar.getInstance();
        calBidsDue.setTime(user.getDefaultBidsDueDate());
        // Stored both in bdd and, through setBidParam, as BidsDueUTCStamp, so the tree and the
        // field agree.
        bdd = calBidsDue.getTimeInMillis();
        setBidParam("BidsDueUTCStamp", bdd + "");
    }

    public String getQuantityText(int vi, int q) {
        return getQuantityText(vi, q, "");
    }

    /**
     * Returns empty text when the quantity is missing, unparsable, zero or negative.
     */
    public String getQuantityText(int vi, int q, String ipq) {
        int val = getQuantity(vi, q, ipq);
        if (val > 0) {
            return val + "";
        }
        return "";
    }

    public int getQuantity(int vi, int q) {
        return getQuantity(vi, q, "");
    }

    /**
     * Index q equal to the quantity count is the implied-price column, whose quantity comes from
     * ipq rather than from the tree. The method returns -2 for q past that column and -1 when the
     * text is empty or not an integer, so callers can tell these cases from real quantities.
     * Example: with quantities 500 and 1000, q=1 gives 1000, q=2 parses ipq and q=3 gives -2.
     */
    public int getQuantity(int vi, int q, String ipq) {
        ArrayList quants = getQuantityNodes(vi);
        if (q > quants.size()) {
            return -2;  // Q to the right of last defined quantity (should not occur)
        }
        String strVal;
        if (q == quants.size()) {
            strVal = ipq;
        } else {
            Object obj = quants.get(q);
            strVal = ((ParseXML) obj).dataValue;
        }
        try {
            return Integer.parseInt(P3Util.cleanNumberString(strVal));
        } catch (Exception e) {
        }
        return -1; // field value was not integer for some reason (probably because it is empty)
    }

    /**
     * Searches only the shared quantity list for an exact match. When none matches it returns the
     * row count, which is the same index getBidValue treats as the implied-price column.
     */
    public int getIndexForQuantity(int v, double ordQty) {
        for (int q = 0; q < qtm.getRowCount(); q++) {
            double rq = Job_Record_Data.getDouble(qtm.getValueAt(q, 0) + "");
            if (rq == ordQty) {
                return q;
            }
        }
        return qtm.getRowCount();
    }

    /**
     * Reconfigures the single shared renderer for one cell and returns the same object every time.
     * It must therefore be called for each cell just before that cell is painted.
     */
    public DefaultTableCellRenderer getCellRenderer(int quant, int versi, int field) {
        valueCellRenderer.quant = quant;
        valueCellRenderer.field = field;
        valueCellRenderer.versi = versi;
        return valueCellRenderer;
    }

    public String getBidValueString(int v, int q, int f) {
        return getBidValueString(v, q, f, true, -1, "");
    }

    /**
     * Display text for one cell. A declined response shows "no bid" in every cell, and non-numeric
     * fields show their stored text. Numeric fields go through getBidValue: zero shows blank,
     * per-unit and per-1000 requests use the fixed cost-per-unit format, and other requests use
     * the field's own decimals.
     */
    public String getBidValueString(int v, int q, int f, boolean checkCompatability, int convertCostTo, String ipq) {
        if (getBidParam("ResponseNoBid").equals("declined")) {
            return "no bid";
        }
        if (!isNumericField(v, f)) {
            ParseXML valueRec = bidValues.getFirstSubNode("v" + v + "q" + q + "f" + f);
            if (valueRec == null) {
                // An empty non-numeric cell shows a seal state only when a response has been
                // received on a sealed request but no values are stored yet. It shows "sealed"
                // while the due time is still in the future and "unsealed" once it has passed.
                if (brd > 0 && sealed) {
                    if (!bidValues.hasChildren()) {
                        now = Calendar.getInstance().getTimeInMillis();
                        if (bdd > now) {
                            return "sealed";
                        } else if (bdd <= now) {
                            return "unsealed";
                        }
                    }
                }
                return "";
            }
            return valueRec.dataValue;
        }
        double val = getBidValue(v, q, f, convertCostTo, ipq);
        if (val == 0) {
            return "";
        } else if (convertCostTo == CONVERT_PERUNIT || convertCostTo == CONVERT_PER1000) {
            return Global.cpuFormat.format(val);
        }
        return getNumberFormat(v, f).format(val);
    }

    /**
     * Raw stored text, without the no-bid, sealed or numeric handling of getBidValueString.
     */
    public String getBidString(int v, int q, int f) {
        ParseXML valueRec = bidValues.getFirstSubNode("v" + v + "q" + q + "f" + f);
        if (valueRec == null) {
            return "";
        }
        return valueRec.dataValue;
    }

    /**
     * Creates the cell node on first write. It does not refresh ipcValues, so getBidValue keeps
     * returning the old number until recalculateIPCValues runs.
     */
    public void setBidString(String s, int v, int q, int f) {
        ParseXML valueRec = bidValues.getFirstSubNode("v" + v + "q" + q + "f" + f);
        if (valueRec == null) {
            valueRec = new ParseXML("v" + v + "q" + q + "f" + f);
            bidValues.addSubNode(valueRec);
        }
        valueRec.dataValue = s;
    }

    // convertCostTo allows use of total or unit prices in whatever the current currency is
    public double getBidValue(int v, int q, int f, int convertCostTo) {
        return getBidValue(v, q, f, convertCostTo, "");
    }

    /**
     * Reads numbers from the ipcValues cache, not from the stored text. It returns 0 for
     * incompatible or declined records, an empty value list or a non-numeric field. A cache miss
     * or a q outside the cached array throws, and the exception is swallowed into 0. A q equal to
     * the quantity count asks for the implied price at quantity ipq.
     */
    public double getBidValue(int v, int q, int f, int convertCostTo, String ipq) {
        if (getBidParam("IncompatibleBidRecord").equals("Y")) {
            return 0;
        }
        if (getBidParam("ResponseNoBid").equals("declined")) {
            return 0;
        }
        if (!bidValues.hasChildren()) {
            return 0;
        }
        if (!isNumericField(v, f)) {
            return 0;
        }
        if (q == getQCount(v)) {
            return getImpliedPriceValue(v, q, f, convertCostTo, ipq);
        }
        try {
            // A numeric field with an unknown Type is treated as a total cost, matching
            // processValues.
            int costType = getCostType(v, f);
            if (costType == -1) {
                costType = CONVERT_TOTCOST;
            }
            if (convertCostTo == CONVERT_NONE) {
                convertCostTo = costType;
            }
            // UYs holds whatever unit the field was typed in: per unit for total and per-unit
            // fields, per 1000 for per-1000 fields. So per-1000 data is divided by 1000 for a
            // per-unit request, and other data is multiplied by 1000 for a per-1000 request.
            // Example: a total of 100 at quantity 1000 stores UYs 0.1, which comes back as 100.0
            // per 1000.
            if (convertCostTo == CONVERT_TOTCOST) {
                return ((double[]) ipcValues.get("v" + v + "f" + f + "Ys"))[q];
            } else if (convertCostTo == CONVERT_PERUNIT && costType != CONVERT_PER1000) {
                return ((double[]) ipcValues.get("v" + v + "f" + f + "UYs"))[q];
            } else if (convertCostTo == CONVERT_PERUNIT && costType == CONVERT_PER1000) { // only conversion required
                return ((double[]) ipcValues.get("v" + v + "f" + f + "UYs"))[q] / (double) 1000;
            } else if (convertCostTo == CONVERT_PER1000 && costType != CONVERT_PER1000) { // only conversion required
                return ((double[]) ipcValues.get("v" + v + "f" + f + "UYs"))[q] * (double) 1000;
            } else if (convertCostTo == CONVERT_PER1000 && costType == CONVERT_PER1000) {
                return ((double[]) ipcValues.get("v" + v + "f" + f + "UYs"))[q];
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Estimates a price at any quantity from the straight line fitted by recalculateIPCValuePair,
     * where total = intercept + slope * quantity. Example: intercept 50 and slope 0.05 at quantity
     * 1500 give 125 total, 0.0833 per unit or 83.33 per 1000. The costType argument is the
     * requested output unit. A missing slope or intercept, or an unparsable ipq, ends in the catch
     * and returns 0.
     */
    private double getImpliedPriceValue(int v, int q, int f, int costType, String ipq) {
        if (getBidParam("IncompatibleBidRecord").equals("Y")) {
            return 0;
        }
        if (getBidParam("ResponseNoBid").equals("declined")) {
            return 0;
        }
        if (!isNumericField(v, f)) {
            return 0;
        }
        try {
            int ipqty = Integer.parseInt(P3Util.cleanNumberString(ipq));
            double slope = (Double) ipcValues.get("v" + v + "f" + f + "slope");
            double intercept = (Double) ipcValues.get("v" + v + "f" + f + "intercept");
            if (costType == CONVERT_NONE) {
                return (intercept + (slope * ipqty));
            } else if (costType == CONVERT_TOTCOST) {
                return (intercept + (slope * ipqty));
            } else if (costType == CONVERT_PERUNIT) {
                // Dividing the fixed part by the quantity spreads it over the units. A quantity of
                // 0 gives an infinite result rather than an exception.
                return ((intercept / ipqty) + slope);
            } else if (costType == CONVERT_PER1000) {
                return (((intercept / ipqty) + slope) * (1000));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Builds a key that sorts bids by total cost when keys are compared as text. Numeric values
     * are formatted and left-padded with zeros to 14 characters; for example, a formatted "125.00"
     * becomes "00000000125.00". Declined and incompatible records, missing non-numeric cells and
     * zero prices get keys of nines, so they sort after real prices. A record with no values at
     * all returns an empty key, and non-numeric cells sort by their stored text.
     */
    public String getBidSortKey(int v, int q, int f, String ipq) {
        if (!bidValues.hasChildren()) {
            return "";
        }
        if (getBidParam("IncompatibleBidRecord").equals("Y")) {
            return "99999999999999";
        }
        if (getBidParam("ResponseNoBid").equals("declined")) {
            return "99999999999999";
        }
        if (isNumericField(v, f)) {
            double val = getBidValue(v, q, f, CONVERT_TOTCOST, ipq);
            if (val == 0) {
                val = 999999999.99999D;
            }
            String key = getNumberFormat(v, f).format(val);
            while (key.length() < 14) {
                key = "0" + key;
            }
            return key;
        }
        String cellname = "v" + v + "q" + q + "f" + f;
        ParseXML valueNode = bidValues.getFirstSubNode(cellname);
        if (valueNode == null) {
            return "99999999999999";
        }
        return valueNode.toString();
    }

    /**
     * Reads the field from the shared list, or from the item's own list in multi-item mode. A
     * missing or non-numeric field gets the platform default format; otherwise the field's DMin
     * and DMax decimal limits apply.
     */
    public NumberFormat getNumberFormat(int v, int fieldIndex) {
        ParseXML fieldRec = (ParseXML) ftm.nodes.getNthSubNode("ResponseField", fieldIndex);
        if (assortment) {
            ParseXML item = itm.getRowAt(v);
            fieldRec = (ParseXML) item.getFirstSubNode("ResponseFields").getNthSubNode("ResponseField", fieldIndex);
        }
        if (fieldRec == null) {
            return NumberFormat.getInstance();
        }
        if (!fieldRec.getNodeParm("Numeric").equals("Y")) {
            return NumberFormat.getInstance();
        }
        return P3Util.getNumberFormat(fieldRec.getNodeParm("DMin"), fieldRec.getNodeParm("DMax"));
    }

    /**
     * Any lookup failure, such as an item with no ResponseFields node, counts as non-numeric.
     */
    public boolean isNumericField(int v, int fieldIndex) {
        try {
            ParseXML fieldRec = (ParseXML) ftm.nodes.getNthSubNode("ResponseField", fieldIndex);
            if (assortment) {
                ParseXML item = itm.getRowAt(v);
                fieldRec = (ParseXML) item.getFirstSubNode("ResponseFields").getNthSubNode("ResponseField", fieldIndex);
            }
            if (fieldRec == null) {
                return false;
            }
            return fieldRec.getNodeParm("Numeric").equals("Y");
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Maps the field's Type text to a CONVERT code: "Cost", "Cost per Unit" and "Cost per 1000".
     * Non-numeric fields and any other type give -1.
     */
    public int getCostType(int v, int fieldIndex) {
        if (!isNumericField(v, fieldIndex)) {
            return -1;
        }
        ParseXML fieldRec = (ParseXML) ftm.nodes.getNthSubNode("ResponseField", fieldIndex);
        if (assortment) {
            ParseXML item = itm.getRowAt(v);
            fieldRec = (ParseXML) item.getFirstSubNode("ResponseFields").getNthSubNode("ResponseField", fieldIndex);
        }
        if (fieldRec == null) {
            return -1;
        }
        if (fieldRec.getNodeParm("Type").equals("Cost")) {
            return CONVERT_TOTCOST;
        } else if (fieldRec.getNodeParm("Type").equals("Cost per Unit")) {
            return CONVERT_PERUNIT;
        } else if (fieldRec.getNodeParm("Type").equals("Cost per 1000")) {
            return CONVERT_PER1000;
        }
        return -1;
    }

    /**
     * Tooltip text for a manually edited cell, built from its ManualEntryUTC millisecond stamp and
     * optional MEUser attribute. It is empty when the cell is missing, the response is declined,
     * or the stamp is blank, zero or not a number.
     */
    public String getManualEntryInfo(int v, int q, int f) {
        if (!bidValues.hasChildren()) {
            return "";
        }
        if (getBidParam("ResponseNoBid").equals("declined")) {
            return "";
        }
        String cellname = "v" + v + "q" + q + "f" + f;
        ParseXML valueNode = bidValues.getFirstSubNode(cellname);
        if (valueNode == null) {
            return "";
        }
        String meutc = valueNode.getNodeParm("ManualEntryUTC");
        if (meutc.equals("")) {
            return "";
        }
        long ts;
        try {
            ts = Long.parseLong(meutc);
        } catch (Exception e) {
            return "";
        }
        if (ts == 0L) {
            return "";
        }
        String output = "Manual Entry Made On: " + user.getDateTimeFormat().format(new Date(ts));
        String meuser = valueNode.getNodeParm("MEUser");
        if (meuser.length() > 0) {
            output += ", By: " + meuser;
        }
        return output;
    }

    /**
     * Scans every version or item, quantity and field for a cell whose total cost equals cost
     * exactly and whose quantity equals quant truncated to an int. The price comparison is plain
     * double equality.
     */
    public boolean hasMatchingBid(double quant, double cost) {
        for (int vi = 0; vi < getVICount(); vi++) {
            for (int q = 0; q < getQCount(vi); q++) {
                if ((int) quant == getQuantity(vi, q)) {
                    for (int f = 0; f < getFCount(vi); f++) {
                        if (cost == getBidValue(vi, q, f, CONVERT_TOTCOST)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // ********************************************************************************************
    // ********************************** Bid Data Interface **************************************
    // ********************************************************************************************

    public void loadXML(ParseXML input) throws Exception {
        // Adopts input as the matrix tree only after checking that the root tag matches, that the
        // first child is BidParms and that its version attribute is 3.0. Any mismatch throws
        // before any state changes.
        if (!input.nodeName.equals(tagName)) {
            throw new Exception("Invalid XML Structure (A) root is not " + tagName);
        }
        if (!input.hasChildren()) {
            throw new Exception("Invalid XML Structure (B) no sub-nodes to " + tagName);
        }
        if (!input.getChildren().nodeName.equals("BidParms")) {
            throw new Exception("Invalid XML Structure (C) sub-Node not BidParms");
        }
        if (!input.getChildren().getNodeParm("version").equals("3.0")) {
            throw new Exception("Invalid XML Structure (D) BidParms version not 3.0");
        }
        // From here each model is re-pointed at its matching section, so it edits the loaded tree.
        // A missing section is filled with the model's current list, which keeps every model
        // attached to the tree.
        myNodes = input;
        ParseXML qtys = myNodes.getChildren().findFirst("Quantities");
        if (qtys != null) {
            qtm.nodes = qtys;
        } else {
            myNodes.getChildren().addSubNode(qtm.nodes);
        }
        ParseXML vers = myNodes.getChildren().findFirst("Versions");
        if (vers != null) {
            vtm.nodes = vers;
        } else {
            myNodes.getChildren().addSubNode(vtm.nodes);
        }
        ParseXML fs = myNodes.getChildren().findFirst("ResponseFields");
        if (fs != null) {
            ftm.nodes = fs;
        } else {
            myNodes.getChildren().addSubNode(ftm.nodes);
        }
        ParseXML items = myNodes.getChildren().findFirst("Items");
        if (items != null) {
            itm.nodes = items;
        } else {
            myNodes.getChildren().addSubNode(itm.nodes);
        }
        ParseXML bvs = myNodes.getChildren().findFirst("Values");
        if (bvs != null) {
            bidValues = bvs;
        } else {
            myNodes.getChildren().addSubNode(bidValues);
        }
        // A missing or unparsable stamp leaves the previous field value as it was.
        try {
            bdd = Long.parseLong(getBidParam("BidsDueUTCStamp"));
        } catch (Exception e) {
        }
        try {
            bqd = Long.parseLong(getBidParam("PostedUTC"));
        } catch (Exception e) {
        }
        try {
            brd = Long.parseLong(getBidParam("ResponseReceivedUTC"));
        } catch (Exception e) {
        }
        // Both flags are only ever switched on here, never back off.
        if (getBidParam("QSPEC").equals("4")) {
            assortment = true;
        }
        if (getBidParam("RequestSealed").equals("Y")) {
            sealed = true;
        }
        // The cache is rebuilt only when there are stored values.
        if (bidValues.getSubNodeCount() > 0) {
            recalculateIPCValues();
        }
    }

    /**
     * Rebuilds the price cache for every version or item. Quantities are parsed once per row, then
     * each numeric field's cell values are turned into totals, unit values and a fitted line. Any
     * exception stops the whole pass, leaving later rows with their earlier cache entries.
     */
    public void recalculateIPCValues() {
        try {
            if (assortment) {
                int itmCount = itm.getRowCount();
                if (itmCount == 0) {
                    itmCount = 1; // treat an empty item list as a single item
                }
                for (int i = 0; i < itmCount; i++) {
                    // getRowAt creates item 0 when the list is empty, so this pass can add an Item
                    // node. An item lacking Quantities or ResponseFields throws and ends the pass.
                    ParseXML item = itm.getRowAt(i);
                    ArrayList quantities = item.getFirstSubNode("Quantities").findOccurancesOf("Quantity", new ArrayList<ParseXML>());
                    double[] quants = getQuants(quantities);
                    ipcValues.put("v" + i + "Xs", quants);
                    ArrayList fields = item.getFirstSubNode("ResponseFields").findOccurancesOf("ResponseField", new ArrayList<ParseXML>());
                    for (int f = 0; f < fields.size(); f++) {
                        ParseXML field = (ParseXML) fields.get(f);
                        if (field.getNodeParm("Numeric").equals("Y")) {
                            double vals[] = getFieldValues(i, f, quants.length, field);
                            processValues(i, f, quants, field.getNodeParm("Type"), vals);
                        }
                    }
                }
            } else { // not Multi-Item Quote
                ArrayList quantities = qtm.nodes.findOccurancesOf("Quantity", new ArrayList<ParseXML>());
                double[] quants = getQuants(quantities);
                int verCount = vtm.getRowCount();
                if (verCount == 0) {
                    verCount = 1; // treat an empty version list as a single version
                }
                for (int v = 0; v < verCount; v++) {
                    // All versions share one quantity array, stored under each version's key.
                    ipcValues.put("v" + v + "Xs", quants);
                    for (int f = 0; f < ftm.getRowCount(); f++) {
                        ParseXML field = ftm.getRowAt(f);
                        if (field.getNodeParm("Numeric").equals("Y")) {
                            double vals[] = getFieldValues(v, f, quants.length, field);
                            processValues(v, f, quants, field.getNodeParm("Type"), vals);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns typed values into parallel total and unit arrays. Per-unit values are multiplied by
     * the quantity, and per-1000 values by quantity / 1000, so 25 per 1000 at 4000 gives 100. Any
     * other type is taken as a total and divided by the quantity. The unit array keeps the typed
     * unit, so per-1000 fields store per-1000 figures. A zero quantity yields an infinite or NaN
     * unit value instead of an exception.
     */
    private void processValues(int v, int f, double[] quants, String fieldtype, double[] vals) {
        double[] tcvals = new double[quants.length];
        double[] ucvals = new double[quants.length];
        if (fieldtype.equals("Cost per Unit")) {
            ucvals = vals;
            for (int t = 0; t < quants.length; t++) {
                tcvals[t] = vals[t] * quants[t];
            }
        } else if (fieldtype.equals("Cost per 1000")) {
            ucvals = vals;
            for (int t = 0; t < quants.length; t++) {
                tcvals[t] = (vals[t] * quants[t]) / (double) 1000;
            }
        } else {
            tcvals = vals;
            for (int t = 0; t < quants.length; t++) {
                ucvals[t] = tcvals[t] / quants[t];
            }
        }
        // The line is fitted to totals, so implied prices are always derived from total cost.
        recalculateIPCValuePair(quants, tcvals, v, f);
        ipcValues.put("v" + v + "f" + f + "Ys", tcvals);
        ipcValues.put("v" + v + "f" + f + "UYs", ucvals);
    }

    /**
     * One value per quantity for field f of row v. A declined response, a missing cell or
     * unparsable text gives 0, which the line fit later skips.
     */
    private double[] getFieldValues(int v, int f, int numquants, ParseXML field) {
        double vals[] = new double[numquants];
        if (!getBidParam("ResponseNoBid").equals("declined")) {
            for (int q = 0; q < numquants; q++) {
                try {
                    vals[q] = Double.parseDouble(P3Util.cleanNumberString(bidValues.getValue1stSubNode("v" + v + "q" + q + "f" + f)));
                } catch (Exception nfe) {
                    vals[q] = 0.0D;
                }
            }
        }
        return vals;
    }

    /**
     * An unparsable quantity becomes 0, which excludes that column from the line fit.
     */
    private double[] getQuants(List quantities) {
        double[] quants = new double[quantities.size()];
        for (int q = 0; q < quantities.size(); q++) {
            try {
                String qstr = ((ParseXML) quantities.get(q)).dataValue;
                quants[q] = Double.parseDouble(P3Util.cleanNumberString(qstr));
            } catch (Exception nfe) {
                quants[q] = 0.0D;
            }
        }
        return quants;
    }

    /**
     * Fits a least-squares straight line through the points where both quantity and total are
     * positive, and stores its slope and intercept. Example: points (1000, 100) and (2000, 150)
     * give n = 2 with sums 3000, 5000000, 250 and 400000. That makes slope 50000 / 1000000 = 0.05
     * and intercept 125 - 75 = 50. With fewer than two usable points nothing is written, so an
     * earlier line stays in the cache.
     */
    public void recalculateIPCValuePair(double[] xs, double[] ys, int v, int f) {
        int n = 0;
        double sumxs = 0, sumxssq = 0, sumys = 0, sumxsys = 0;
        for (int i = 0; i < xs.length; i++) {
            // Unpriced cells and unparsed quantities are zero and drop out here.
            if ((xs[i] > 0) & (ys[i] > 0)) {
                n++;
                sumxs += xs[i];
                sumxssq += (xs[i] * xs[i]);
                sumys += ys[i];
                sumxsys += (xs[i] * ys[i]);
            }
        }
        if (n > 1) {
            // When every usable quantity is the same, numerator and denominator are both zero and
            // the slope becomes NaN.
            double slope = ((n * sumxsys) - (sumxs * sumys)) / ((n * sumxssq) - (sumxs * sumxs));
            ipcValues.put("v" + v + "f" + f + "slope", slope);
            ipcValues.put("v" + v + "f" + f + "intercept", (sumys / n) - ((sumxs * slope) / n));
        }
    }

    /**
     * Stores the currency name, symbol and ISO code in BidParms. It then rebuilds the visible
     * label of every shared field and every item field so the labels show the new symbol. Errors
     * are reported in a dialog and not rethrown.
     */
    public void setCurrency(String currency, String sym, String iso) {
        try {
            myNodes.getChildren().setFirstSubNode("Currency", currency);
            myNodes.getChildren().setFirstSubNode("CurrencySym", sym);
            myNodes.getChildren().setFirstSubNode("CurrencyISO", iso);
            for (ParseXML nextCB : ftm.nodes.getChildrenArray()) {
                nextCB.dataValue = Cost_Breakout_List_Editor.rebuildVisibleFieldLabel(nextCB, sym);
            }
            for (ParseXML nextItem : itm.nodes.findOccurancesOf("Item", new ArrayList<ParseXML>())) {
                ParseXML fieldList = nextItem.findFirst("ResponseFields");
                if (fieldList != null) {
                    for (ParseXML nextCB : fieldList.findOccurancesOf("ResponseField", new ArrayList<ParseXML>())) {
                        nextCB.dataValue = Cost_Breakout_List_Editor.rebuildVisibleFieldLabel(nextCB, sym);
                    }
                }
            }
        } catch (Exception e) {
            new Exception_Dialog(null, e, "Setting Currency on RFQ Matrix.");
        }
    }

    /**
     * Locked means LockUTC holds any text; unlockMatrix blanks it.
     */
    public boolean isLocked() {
        return !getBidParam("LockUTC").equals("");
    }

    /**
     * A LockUTC that stringToLong turns into 0 is reported as having no lock date.
     */
    public Date getRFQLockedDate() {
        long lockUTC = P3Util.stringToLong(getBidParam("LockUTC"));
        if (lockUTC == 0) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lockUTC);
        return cal.getTime();
    }

    public void lockMatrix(String lockUTC) {
        setBidParam("LockUTC", lockUTC);
    }

    public void unlockMatrix() {
        setBidParam("LockUTC", "");
    }

    /**
     * Reads a BidParms sub-node's text and maps null to an empty string, so callers can compare it
     * with equals.
     */
    public String getBidParam(String tag) {
        String s = myNodes.getChildren().getValue1stSubNode(tag);
        if (s == null) {
            s = "";
        }
        return s;
    }

    /**
     * Writes the value and mirrors the three timestamp tags into bdd, brd and bqd. An unparsable
     * value keeps the old mirror.
     */
    public void setBidParam(String tag, String val) {
        myNodes.getChildren().setFirstSubNode(tag, val);
        if (tag.equals("BidsDueUTCStamp")) {
            try {
                bdd = Long.parseLong(val);
            } catch (Exception e) {
            }
        }
        if (tag.equals("ResponseReceivedUTC")) {
            try {
                brd = Long.parseLong(val);
            } catch (Exception e) {
            }
        }
        if (tag.equals("PostedUTC")) {
            try {
                bqd = Long.parseLong(val);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores Y or N. Unlike the String version, it does not update the timestamp mirrors.
     */
    public void setBidParam(String tag, boolean val) {
        if (val) {
            myNodes.getChildren().setFirstSubNode(tag, "Y");
        } else {
            myNodes.getChildren().setFirstSubNode(tag, "N");
        }
    }

    public boolean isOn(String tag) {
        return myNodes.getChildren().getValue1stSubNode(tag).equals("Y");
    }

    /**
     * Finds the first shared field whose visible text contains "Total". It returns -1 in
     * multi-item mode, with more than one version, or when no field matches.
     */
    public int getTotalCostFieldIndex() {
        int retval = -1;
        if (assortment) {
            return retval;
        }
        if (vtm.getRowCount() > 1) {
            return retval; // cannot use this approach w multiple versions
        }
        for (int rf = 0; rf < ftm.getRowCount(); rf++) {
            if (ftm.getRowAt(rf).dataValue.contains("Total")) {
                return rf;
            } else {
                System.out.println(ftm.getRowAt(rf).dataValue);
            }
        }
        return retval;
    }

    /**
     * A fresh Total field: numeric total cost with two decimals. It is used whenever a field list
     * is empty.
     */
    public ParseXML getDefaultResponseField() {
        ParseXML defaultNode = new ParseXML("ResponseField", "Total");
        defaultNode.setNodeParm("Label", "Total");
        defaultNode.setNodeParm("Type", "Cost");
        defaultNode.setNodeParm("Numeric", "Y");
        defaultNode.setNodeParm("ShowCurSym", "Y");
        defaultNode.setNodeParm("DMin", "2");
        defaultNode.setNodeParm("DMax", "2");
        defaultNode.dataValue = Cost_Breakout_List_Editor.rebuildVisibleFieldLabel(defaultNode, getBidParam("CurrencySym"));
        return defaultNode;
    }

    public HTMLObject getVersionsP3HTMLTable() {
        return getVersionsP3HTMLTable(-1, 0);
    }

    public HTMLObject getVersionsP3HTMLTable(int selection) {
        return getVersionsP3HTMLTable(selection, 0);
    }

    /**
     * Renders each requested version as a heading plus a price grid; version -1 renders all of
     * them. All versions use the shared quantity and field lists, and the version index picks
     * their cell values. With zero or one version the heading is the generic grid title. A cpx of
     * 0 shows values only; CONVERT_PERUNIT or CONVERT_PER1000 adds per-unit or per-1000 figures
     * for Cost fields.
     */
    public HTMLObject getVersionsP3HTMLTable(int version, int cpx) {
        boolean hasVersions = true;
        int vc = vtm.nodes.getSubNodeCount("Version");
        if (vc == 0) {
            vc = 1;
        }
        if (vc <= 1) {
            hasVersions = false;
        }

        Div div = new Div();
        int start = version, stop = version + 1;
        if (version < 0) {
            start = 0;
            stop = vc;
        }
        for (int i = start; i < stop; i++) {
            String label = "RFQ Price Grid";
            if (hasVersions) {
                // i + 1 gives a 1-based version number in the heading.
                label = "Version " + (i + 1) + ": " + vtm.nodes.getNthSubNode("Version", i).dataValue;
            }
            div.addSubNode(JobSpecString.getHeadingText(label));
            div.addSubNode(getQPGridHTML(i, qtm.nodes, ftm.nodes, cpx));
        }
        return div;
    }

    public HTMLObject getItemsP3HTMLTable() {
        return getItemsP3HTMLObject(-1, 0);
    }

    public HTMLObject getItemsP3HTMLTable(int selection) {
        return getItemsP3HTMLObject(selection, 0);
    }

    /**
     * Renders the grid for one item, or for every item when selection is -1, and returns null when
     * there are no items. The divs are collected under a temporary holder, and the holder's first
     * child is returned.
     */
    public HTMLObject getItemsP3HTMLObject(int selection, int cpx) {
        int ic = itm.nodes.getSubNodeCount("Item");
        if (ic == 0) {
            return null;
        }
        int start = selection, stop = selection + 1;
        if (selection < 0) {
            start = 0;
            stop = ic;
        }
        HTMLObject holder = new HTMLObject("holder");
        for (int i = start; i < stop; i++) {
            holder.addSubNode(getItemGridHTML(i, cpx));
        }
        if (!holder.hasChildren()) {
            return null;
        }
        return (HTMLObject) holder.getChildren();
    }

    /**
     * Item block: a specification table followed by the item's price grid.
     */
    public HTMLObject getItemGridHTML(int index, int cpx) {
        Div div = new Div();
        div.addSubNode(getItemSpecContent(index));
        div.addSubNode(getQPGridHTML(index, cpx));
        return div;
    }

    /**
     * Fills in an item before rendering. A missing or empty field list gets a default Total field,
     * and a missing or empty quantity list gets one blank quantity. These additions stay in the
     * tree.
     */
    public Table getQPGridHTML(int index, int cpx) {
        ParseXML rowrec = itm.getRowAt(index);
        ParseXML fl = rowrec.findFirst("ResponseFields");
        if (fl == null) {
            fl = new ParseXML("ResponseFields");
            rowrec.addSubNode(fl);
        }
        if (fl.getSubNodeCount("ResponseField") == 0) {
            fl.addSubNode(getDefaultResponseField());
        }
        ParseXML ql = rowrec.findFirst("Quantities");
        if (ql == null) {
            ql = new ParseXML("Quantities");
            rowrec.addSubNode(ql);
        }
        if (ql.getSubNodeCount("Quantity") == 0) {
            ParseXML newq = new ParseXML("Quantity");
            ql.addSubNode(newq);
        }
        return getQPGridHTML(index, ql, fl, cpx);
    }

    /**
     * One-row table pairing the item label with its description, or with "Nothing Specified" when
     * the description is empty.
     */
    public Table getItemSpecContent(int index) {
        Table specTable = new Table();
        specTable.setProperty("class", "job-specifications");
        String desc = itm.getRowAt(index).getValue1stSubNode("Description");
        if (desc.isEmpty()) {
            desc = "Nothing Specified";
        }
        specTable.addBodyRow(JobSpecString.getLineRow(getItemLabel(index), desc));
        return specTable;
    }

    /**
     * Example: index 0 with the name Brochure gives "Item 1: Brochure"; an empty name leaves just
     * the prefix.
     */
    public String getItemLabel(int index) {
        String inum = "Item " + (index + 1) + ": ";
        String iname = itm.getRowAt(index).getValue1stSubNode("Name");
        return inum + iname;
    }

    public Table getQPGridHTML(int index, ParseXML ql, ParseXML fl) {
        return getQPGridHTML(index, ql, fl, 0);
    }

    /**
     * Builds an HTML price table for row index from a quantity list and a field list, and returns
     * null when there are no quantities. Cells come from getFormattedBidCell with v = index, q =
     * the quantity position and f = the field position. Cells stay blank while no values are
     * stored.
     */
    public Table getQPGridHTML(int index, ParseXML ql, ParseXML fl, int cpx) {
        ParseXML respField;
        int qc = ql.getSubNodeCount("Quantity");
        if (qc == 0) {
            return null;
        }
        int rfc = fl.getSubNodeCount("ResponseField");
        if (rfc == 0) {
            fl.addSubNode(getDefaultResponseField());
        }
        // Quantities your columns or rows?
        Table table = new Table();
        table.setProperty("class", "rfq-price-grid-horizontal");
        // More than five quantities that also outnumber the fields put one quantity on each row;
        // otherwise quantities become columns. Example: 8 quantities and 2 fields give rows, while
        // 4 quantities give columns.
        if (qc > 5 && qc > rfc) {
            // one row per quantity, field values run horizontal
            Row qr = table.addHeadRow(null);
            qr.addCell("Quantities");
            for (int i = 0; i < rfc; i++) {
                respField = fl.getNthSubNode("ResponseField", i);
                qr.addCell(respField.dataValue);
                // Only numeric fields of Type "Cost" get the extra column, headed with the field
                // label and the chosen unit.
                if (cpx > 0 && respField.getNodeParm("Numeric").equals("Y") && respField.getNodeParm("Type").equals("Cost")) {
                    String lbl = respField.getNodeParm("Label");
                    if (cpx == CONVERT_PER1000) {
                        lbl += " (Cost per 1000)";
                    } else {
                        lbl += " (Cost per Unit)";
                    }
                    qr.addCell(lbl);
                }
            }
            for (int j = 0; j < qc; j++) {
                qr = table.addBodyRow(null);
                qr.addCell(ql.getNthSubNode("Quantity", j).dataValue);
                for (int i = 0; i < rfc; i++) {
                    respField = fl.getNthSubNode("ResponseField", i);
                    if (!bidValues.hasChildren()) {
                        qr.addCell("");
                    } else {
                        qr.addSubNode(getFormattedBidCell(respField, index, j, i));
                    }
                    if (cpx > 0 && respField.getNodeParm("Numeric").equals("Y") && respField.getNodeParm("Type").equals("Cost")) {
                        if (!bidValues.hasChildren()) {
                            qr.addCell("");
                        } else {
                            // Divides the stored total by the quantity rather than reading the
                            // cache; for per 1000 the divisor is quantity / 1000. Example: 250 at
                            // quantity 5000 shows 0.05 per unit or 50 per 1000. An unparsable
                            // quantity (-1) leaves the cell blank.
                            double divideby = getQuantity(index, j); // cheat a little to avoid conversions
                            if (divideby == -1) {
                                qr.addCell("");
                            } else {
                                if (cpx == CONVERT_PER1000) {
                                    divideby = divideby / (double) 1000.0;
                                }
                                qr.addSubNode(getFormattedBidCell(respField, index, j, i, divideby));
                            }
                        }
                    }
                }
            }
        } else {
            // quantities run horizontal, one row per field
            Row qr = table.addHeadRow(null);
            qr.addCell("Quantities");
            for (int j = 0; j < qc; j++) {
                qr.addCell(ql.getNthSubNode("Quantity", j).dataValue);
            }
            for (int i = 0; i < rfc; i++) {
                qr = table.addBodyRow(null);
                respField = fl.getNthSubNode("ResponseField", i);
                qr.addCell(respField.dataValue);
                for (int j = 0; j < qc; j++) {
                    if (!bidValues.hasChildren()) {
                        qr.addCell("");
                    } else {
                        qr.addSubNode(getFormattedBidCell(respField, index, j, i));
                    }
                }
                // Extra row under a numeric Cost field, holding per-unit or per-1000 figures for
                // each quantity column.
                if (cpx > 0 && respField.getNodeParm("Numeric").equals("Y") && respField.getNodeParm("Type").equals("Cost")) {
                    qr = table.addBodyRow(null);
                    String lbl = respField.getNodeParm("Label");
                    if (cpx == CONVERT_PER1000) {
                        lbl += " (Cost per 1000)";
                    } else {
                        lbl += " (Cost per Unit)";
                    }
                    qr.addCell(lbl);
                    for (int j = 0; j < qc; j++) {
                        if (!bidValues.hasChildren()) {
                            qr.addCell("");
                        } else {
                            double divideby = getQuantity(index, j); // cheat a little to avoid conversions
                            if (divideby == -1) {
                                qr.addCell("");
                            } else {
                                if (cpx == CONVERT_PER1000) {
                                    divideby = divideby / (double) 1000.0;
                                }
                                qr.addSubNode(getFormattedBidCell(respField, index, j, i, divideby));
                            }
                        }
                    }
                }
            }
        }
        return table;
    }

    public Cell getFormattedBidCell(ParseXML respField, int v, int q, int f) {
        return getFormattedBidCell(respField, v, q, f, 1.0D);
    }

    /**
     * Formats the stored text of one cell as an HTML cell. A missing or non-numeric field shows
     * the raw text. A numeric field is parsed, divided by divideby and formatted with the field's
     * DMin and DMax, and zero shows blank. Cells with a ManualEntryUTC attribute get a yellow
     * background.
     */
    public Cell getFormattedBidCell(ParseXML respField, int v, int q, int f, double divideby) {
        if (!bidValues.hasChildren()) {
            return new Cell("");
        }
        String cellname = "v" + v + "q" + q + "f" + f;
        String rawVal = bidValues.getValue1stSubNode(cellname);
        boolean me = false;
        try {
            me = !bidValues.getFirstSubNode(cellname).getNodeParm("ManualEntryUTC").equals("");
        } catch (Exception e) {
        }
        Cell retval;
        if (respField == null) {
            retval = new Cell(rawVal);
        } else if (!respField.getNodeParm("Numeric").equals("Y")) {
            retval = new Cell(rawVal);
        } else {
            // handle parsing errors for this construction:
            NumberFormat nf = NumberFormat.getNumberInstance();
            // A missing or unparsable DMax or DMin counts as 0 fraction digits.
            int dmax = 0;
            try {
                dmax = Integer.parseInt(respField.getNodeParm("DMax"));
            } catch (Exception e) {
            }
            nf.setMaximumFractionDigits(dmax);
            int dmin = 0;
            try {
                dmin = Integer.parseInt(respField.getNodeParm("DMin"));
            } catch (Exception e) {
            }
            nf.setMinimumFractionDigits(dmin);
            double dval = 0.00;
            try {
                // Unparsable text stays 0 and is shown blank below.
                dval = Double.parseDouble(P3Util.cleanNumberString(rawVal));
            } catch (Exception e) {
            }
            dval = dval / divideby;
            String valstr = "";
            // A divisor above 100 switches to the fixed cost-per-unit format instead of the
            // field's decimals. Per-1000 divisors exceed 100 only above 100000 units.
            if (divideby > 100.00D) {
                nf = Global.cpuFormat;
            }
            if (dval != 0) {
                valstr += nf.format(dval);
            }
            retval = new Cell(valstr);
        }
        if (me) {
            retval.setProperty("bgcolor", "#FFFF99");
        }
        return retval;
    }

    /**
     * The label depends only on RequestSealed.
     */
    public String getBidsDueLabel() {
        if (getBidParam("RequestSealed").equals("Y")) {
            return "Bids Sealed Until";
        }
        return "Bids Due On";
    }

    public String getBidRequestedLabel() {
        return "Bid Requested On";
    }

    public String getBidReceivedLabel() {
        return "Bid Received On";
    }

    /**
     * Stamps at or below 100000000 ms, including the unset 0, show "not available".
     */
    public String getBidsDueDate() {
        String bqdstr = "not available";
        if (bdd > 100000000L) {
            try {
                bqdstr = Global.simpleMySQLDateTimeFormat.format(new Date(bdd));
            } catch (Exception e) {
            }
        }
        return bqdstr;
    }

    public String getBidRequestDate() {
        String bqdstr = "not available";
        if (bqd > 100000000L) {
            try {
                bqdstr = Global.simpleMySQLDateTimeFormat.format(new Date(bqd));
            } catch (Exception e) {
            }
        }
        return bqdstr;
    }

    /**
     * When both stamps are set, appends whether the response arrived after the due time. A
     * formatting failure leaves "not available", but the late or on-time note is still added.
     */
    public String getBidReceivedDate() {
        String brdstr = "not available";
        if (brd > 100000000L) {
            try {
                brdstr = Global.simpleMySQLDateTimeFormat.format(new Date(brd));
            } catch (Exception e) {
            }
            if (bdd > 100000000L) {
                // then we can indicate if late or not:
                if (brd > bdd) {
                    brdstr += " (Bid Received LATE)";
                } else {
                    brdstr += " (Bid Received On Time)";
                }
            }
        }
        return brdstr;
    }

    /**
     * Whole hours between posting and response, rounded down by long division; for example,
     * 5400000 ms gives 1 hour. Empty unless both stamps are set.
     */
    public String getBidResponseTime() {
        String bidresptime = "";
        try {
            if (brd > 100000000L && bqd > 100000000L) {
                bidresptime = Global.quantityFormat.format((brd - bqd) / (60 * 60 * 1000L)) + " hours";
            }
        } catch (Exception e) {
        }
        return bidresptime;
    }

    /**
     * Label/value pairs for the response summary. A declined response replaces the estimate,
     * validity and turnaround rows with a no-quote row.
     */
    public ArrayList<String[]> getBidResponseHeaderInformation() {
        ArrayList<String[]> vals = new ArrayList();
        vals.add(new String[]{getBidRequestedLabel(), getBidRequestDate()});
        vals.add(new String[]{getBidsDueLabel(), getBidsDueDate()});
        vals.add(new String[]{getBidReceivedLabel(), getBidReceivedDate()});
        if (!getBidResponseTime().equals("")) {
            vals.add(new String[]{"ResponseTime", getBidResponseTime()});
        }
        if (getBidParam("ResponseNoBid").equals("declined")) {
            vals.add(new String[]{"No Quote", "Supplier declined opportunity to bid"});
        } else {
            if (getBidParam("RequestEstNum").equals("Y")) {
                vals.add(new String[]{"Estimate #", getBidParam("ResponseEstNum")});
            }
            if (getBidParam("RequestValidUntil").equals("Y")) {
                vals.add(new String[]{"Estimate Valid Until", getBidParam("ResponseValidUntil")});
            }
            if (getBidParam("RequestTurnTime").equals("Y")) {
                vals.add(new String[]{"Production Time Needed", getBidParam("ResponseTurnTime")});
            }
        }
        vals.add(new String[]{"Currency", getBidParam("Currency")});
        if (getBidParam("ManualModifications").equals("Y")) {
            vals.add(new String[]{"MANUAL ENTRIES", "Some prices have been modified manually."});
        }
        if (getBidParam("IncompatibleBidRecord").equals("Y")) {
            vals.add(new String[]{"OLD RFQ STRUCTURE", "* This Bid Record is for an older version of the job RFQ structure. Use the Reset Bid function to clear the old data and synchronize with the current job RFQ structure."});
        }
        return vals;
    }

    /**
     * Two-column table of the header pairs, with text one size above baseFontSize.
     */
    public Table getBidResponseHeaderInformationTable() {
        Table table = new Table();
        table.setProperty("width", "100%");
        table.setStyle(P3HTML.styleSans(baseFontSize + 1));
        table.setPadSpaceBorder(2, 0, 0);
        ArrayList<String[]> vals = getBidResponseHeaderInformation();
        for (String[] val : vals) {
            table.addBodyRow(JobSpecString.getLineRow(val[0] + ":", val[1]));
        }
        return table;
    }

    /**
     * Due date in the user's date-time format, or "not available" when it is unset.
     */
    private String getBidsSealedDate() {
        String bddstr = getFormattedBidsDueDate(user.getDateTimeFormat());
        if (bddstr.isEmpty()) {
            bddstr = "not available";
        }
        return bddstr;
    }

    /**
     * Needs LockUTC, which marks the RFQ as sent; without it the text reports not sent. The
     * wording switches to past tense once the due time has passed.
     */
    public String getBidsDueString() {
        if (getBidParam("LockUTC").equals("")) {
            return "RFQ not sent yet.";
        }
        Date d = new Date();
        String retval = "Bids ";
        if (bdd < d.getTime()) {
            retval += "were ";
        }
        if (getBidParam("RequestSealed").equals("Y")) {
            retval += "Sealed Until: ";
        } else {
            retval += "Due On: ";
        }
        retval += getBidsSealedDate();
        return retval;
    }

    public String getBidsDueDateString() {
        return getFormattedBidsDueDate(Global.simpleDateFormat14);
    }

    /**
     * Stamps below 864000000 ms, including an unset 0, give an empty string.
     */
    public String getFormattedBidsDueDate(SimpleDateFormat sdf) {
        if (bdd < 864000000L) {
            return "";
        }
        return sdf.format(new Date(bdd));
    }

    /**
     * Single-column Swing model over the Versions list; each row's text is the version node's
     * text.
     */
    public class verTableModel
            extends AbstractTableModel {

        /**
         * loadXML replaces this with the loaded section, so the model and the tree share the list.
         */
        ParseXML nodes = new ParseXML("Versions");
        public String[] names = new String[]{"Version"};
        public String rowtag = "Version";
        public boolean editable = true;

        public int getRowCount() {
            return nodes.getSubNodeCount(rowtag);
        }

        public Class getColumnClass(int col) {
            return String.class;
        }

        public String getColumnName(int col) {
            return names[col];
        }

        public int getColumnCount() {
            return 1;
        }

        public boolean isCellEditable(int row, int col) {
            return editable;
        }

        public void setEditable(boolean val) {
            editable = val;
        }

        public Object getValueAt(int row, int col) {
            ParseXML rowrec = getRowAt(row);
            if (rowrec == null) {
                return "";
            }
            return rowrec.dataValue;
        }

        /**
         * getRowAt creates missing rows, so an edit past the end grows the list.
         */
        public void setValueAt(Object obj, int row, int col) {
            ParseXML rowrec = getRowAt(row);
            rowrec.dataValue = obj.toString();
        }

        /**
         * Trims the list by cutting the link after row newNum - 1, creating rows first when the
         * list is shorter; 0 removes every row. Example: 3 rows and newNum 1 keep only the first.
         */
        public void setNumRows(int newNum) {
            if (newNum > 0) {
                getRowAt(newNum - 1).setNext(null);
            }
            if (newNum == 0) {
                nodes.setChildren(null);
            }
            fireTableDataChanged();
        }

        /**
         * Appends blank Version nodes until the row exists, so for row >= 0 the result is never
         * null.
         */
        public ParseXML getRowAt(int row) {
            ParseXML rowrec = nodes.getNthSubNode(rowtag, row);
            if (rowrec != null) {
                return rowrec;
            } // creates any missing version nodes up to the requested row:
            int missingRows = (row + 1) - nodes.getSubNodeCount(rowtag);
            for (int i = 0; i < missingRows; i++) {
                nodes.addSubNode(new ParseXML(rowtag));
            }
            return nodes.getNthSubNode(rowtag, row);
        }
    }

    /**
     * Read-only single-column model over the shared ResponseFields list, showing each field's
     * visible text.
     */
    public class fieldTableModel
            extends AbstractTableModel {

        /**
         * Re-pointed by loadXML and fully replaced by initializeWithUserDefaults when a default
         * grid exists.
         */
        ParseXML nodes = new ParseXML("ResponseFields");
        public String[] names = new String[]{"Breakout Fields (Edit Details below List)"};
        public String[] coltags = new String[]{"Label", "Type"};
        public String rowtag = "ResponseField";

        public int getRowCount() {
            return nodes.getSubNodeCount(rowtag);
        }

        public Class getColumnClass(int col) {
            return String.class;
        }

        public String getColumnName(int col) {
            if (col < names.length) {
                return names[col];
            }
            return "";
        }

        public int getColumnCount() {
            return 1;
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public Object getValueAt(int row, int col) {
            ParseXML rowrec = getRowAt(row);
            return rowrec.dataValue;
        }

        public void setNumRows(int newNum) {
            if (newNum > 0) {
                ParseXML lastRow = getRowAt(newNum - 1);
                lastRow.setNext(null);
            }
            if (newNum == 0) {
                nodes.setChildren(null);
            }
            fireTableDataChanged();
        }

        /**
         * Creates missing rows by linking each new node after the previous row, recursing down to
         * row 0. An empty list starts with the default Total field instead of a blank one.
         */
        public ParseXML getRowAt(int row) {
            ParseXML rowrec = nodes.getNthSubNode(rowtag, row);
            if (rowrec == null) {
                if (row == 0) {
                    rowrec = getDefaultResponseField();
                    nodes.setChildren(rowrec);
                } else {
                    rowrec = new ParseXML(rowtag);
                    getRowAt(row - 1).setNext(rowrec);
                }
            }
            return rowrec;
        }
    }

    /**
     * Single-column model over the shared Quantities list.
     */
    public class quantTableModel
            extends AbstractTableModel {

        ParseXML nodes = new ParseXML("Quantities");
        public String[] names = new String[]{"Quantities"};
        public String rowtag = "Quantity";
        public boolean editable = true;

        public int getRowCount() {
            return nodes.getSubNodeCount(rowtag);
        }

        public Class getColumnClass(int col) {
            return String.class;
        }

        public String getColumnName(int col) {
            if (col < names.length) {
                return names[col];
            }
            return "";
        }

        public int getColumnCount() {
            return 1;
        }

        /**
         * Quantities can be edited only while the matrix is unlocked.
         */
        public boolean isCellEditable(int row, int col) {
            return !isLocked();
        }

        public void setEditable(boolean val) {
            editable = val;
        }

        public Object getValueAt(int row, int col) {
            ParseXML rowrec = getRowAt(row);
            return rowrec.dataValue;
        }

        /**
         * Normalizes typed text through the quantity format. Text that does not parse as a number
         * is stored as an empty string.
         */
        public void setValueAt(Object obj, int row, int col) {
            ParseXML rowrec = getRowAt(row);
            String txt = "";
            try {
                txt = Global.quantityFormat.format(Double.parseDouble(P3Util.cleanNumberString(obj.toString())));
            } catch (Exception e) {
            }
            rowrec.dataValue = txt;
        }

        /**
         * Inserts a blank quantity after row.
         */
        public void addNewRowAt(int row) {
            nodes.insertSubNodeAt(new ParseXML(rowtag), row + 1);
            fireTableDataChanged();
        }

        /**
         * An out-of-range row removes the last node instead. The count covers all sub-nodes, not
         * just Quantity ones.
         */
        public void removeRowAt(int row) {
            int count = nodes.getSubNodeCount();
            if (row < 0 || row >= count) {
                row = count - 1;
            }
            nodes.remove(row);
            fireTableDataChanged();
        }

        public void setNumRows(int newNum) {
            if (newNum > 0) {
                getRowAt(newNum - 1).setNext(null);
            }
            if (newNum == 0) {
                nodes.setChildren(null);
            }
            fireTableDataChanged();
        }

        /**
         * Uses the same creation scheme as the field model, but new rows are blank quantities.
         */
        public ParseXML getRowAt(int row) {
            ParseXML rowrec = nodes.getNthSubNode(rowtag, row);
            if (rowrec == null) {
                rowrec = new ParseXML(rowtag);
                if (row == 0) {
                    nodes.setChildren(rowrec);
                } else {
                    getRowAt(row - 1).setNext(rowrec);
                }
            }
            return rowrec;
        }
    }

    /**
     * Read-only model over the Items list for multi-item mode; each row shows the item number and
     * name.
     */
    public class ItemsTableModel extends AbstractTableModel {

        ParseXML nodes = new ParseXML("Items");
        public String[] names = new String[]{"Item Specifications and RFQ Quantities"};
        public String rowtag = "Item";

        public int getRowCount() {
            return nodes.getSubNodeCount(rowtag);
        }

        public Class getColumnClass(int col) {
            return String.class;
        }

        public String getColumnName(int col) {
            if (col < names.length) {
                return names[col];
            }
            return "";
        }

        public int getColumnCount() {
            return 1;
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public Object getValueAt(int row, int col) {
            return "Item " + (row + 1) + ": " + getItemNameAt(row);
        }

        public void setNumRows(int newNum) {
            if (newNum > 0) {
                ParseXML lastRow = getRowAt(newNum - 1);
                lastRow.setNext(null);
            }
            if (newNum == 0) {
                nodes.setChildren(null);
            }
            fireTableDataChanged();
        }

        /**
         * An empty name shows as "New Item". getRowAt creates the item when row is past the end.
         */
        public String getItemNameAt(int row) {
            ParseXML rowrec = getRowAt(row);
            String iname = rowrec.getValue1stSubNode("Name");
            if (iname.equals("")) {
                iname = "New Item";
            }
            return iname;
        }

        /**
         * Two-line text: the name (or "New Item"), then the description.
         */
        public String getSpecTextAt(int row) {
            String retval = "";
            ParseXML rowrec = getRowAt(row);
            String iname = rowrec.getValue1stSubNode("Name");
            if (iname.equals("")) {
                iname = "New Item";
            }
            retval += iname + "\n";
            retval += rowrec.getValue1stSubNode("Description") + "\n";
            return retval;
        }

        public void removeRowAt(int row) {
            nodes.getNthSubNode(rowtag, row);
        }

        /**
         * A newly created item is linked after the previous row, recursing down to row 0. It then
         * receives the first child of a clone of the enterprise default cost grid from the saved
         * grids file. When several grids match the name, the last one is used. The file is read
         * for every item created.
         */
        public ParseXML getRowAt(int row) {
            ParseXML rowrec = nodes.getNthSubNode(rowtag, row);
            if (rowrec == null) {
                rowrec = new ParseXML(rowtag);
                if (row == 0) {
                    nodes.setChildren(rowrec);
                } else {
                    getRowAt(row - 1).setNext(rowrec);
                }
                String currVal = Data_User_Settings.getEnterpriseString("DefaultCostBreakOut");
                if (!currVal.equals("")) {
                    XMLFile savedCostGridsFile = new XMLFile(null, "SavedCostGrids.xml");
                    savedCostGridsFile.readFile();
                    Object[] opts = savedCostGridsFile.findOccurancesOf("CostGrid", new ArrayList<ParseXML>()).toArray();
                    Object cval = null;
                    for (int op = 0; op < opts.length; op++) {
                        if (opts[op].toString().equals(currVal)) {
                            cval = opts[op];
                        }
                    }
                    if (cval != null) {
                        rowrec.addSubNode(((ParseXML) cval).getCloneOfMeAndChildren().getChildren());
                    }
                }
            }
            return rowrec;
        }
    }

    /**
     * Items in row order; getRowAt never creates rows here because i stays below the count.
     */
    public ArrayList<ParseXML> getMultiItemSpecNodes() {
        ArrayList<ParseXML> retval = new ArrayList();
        for (int i = 0; i < itm.getRowCount(); i++) {
            retval.add(itm.getRowAt(i));
        }
        return retval;
    }

    /**
     * Item name in multi-item mode, otherwise the version text. vtm.getValueAt creates the version
     * row when it is missing.
     */
    public String getVILabel(int vi) {
        Object obj;
        if (assortment) {
            obj = itm.getItemNameAt(vi);
        } else {
            obj = vtm.getValueAt(vi, 0);
        }
        if (obj == null) {
            return "";
        }
        return obj.toString();
    }

    /**
     * Reads the item's own quantity list in multi-item mode, and the shared list otherwise.
     */
    public String getQLabel(int vi, int q) {
        Object obj;
        if (assortment) {
            ParseXML row = itm.getRowAt(vi);
            obj = row.getFirstSubNode("Quantities").getNthSubNode("Quantity", q).dataValue;
        } else {
            obj = qtm.getValueAt(q, 0);
        }
        if (obj == null) {
            return "";
        }
        return obj.toString();
    }

    /**
     * Reads the item's own field list in multi-item mode, and the shared list otherwise.
     */
    public String getFLabel(int vi, int f) {
        Object obj;
        if (assortment) {
            ParseXML row = itm.getRowAt(vi);
            obj = row.getFirstSubNode("ResponseFields").getNthSubNode("ResponseField", f).dataValue;
        } else {
            obj = ftm.getValueAt(f, 0);
        }
        if (obj == null) {
            return "";
        }
        return obj.toString();
    }

    /**
     * In single-item mode an empty version list still counts as one version, matching
     * recalculateIPCValues. In multi-item mode the count is the real item count and may be 0.
     */
    public int getVICount() {
        if (assortment) {
            return itm.getRowCount();
        }
        int num = vtm.getRowCount();
        if (num == 0) {
            num = 1;
        }
        return num;
    }

    /**
     * Looks items up without getRowAt, so counting never adds nodes; a missing item or list counts
     * as 0.
     */
    public int getQCount(int vi) {
        if (assortment) {
            ParseXML rowrec = itm.nodes.getNthSubNode("Item", vi);
            if (rowrec == null) {
                return 0;
            }
            ParseXML ql = rowrec.findFirst("Quantities");
            if (ql == null) {
                return 0;
            }
            return ql.getSubNodeCount("Quantity");

        }
        return qtm.getRowCount();
    }

    public int getFCount(int vi) {
        if (assortment) {
            ParseXML rowrec = itm.nodes.getNthSubNode("Item", vi);
            if (rowrec == null) {
                return 0;
            }
            ParseXML fl = rowrec.findFirst("ResponseFields");
            if (fl == null) {
                return 0;
            }
            return fl.getSubNodeCount("ResponseField");
        }
        return ftm.getRowCount();
    }

    /**
     * One renderer shared by all cells; getCellRenderer sets the coordinates it reads.
     */
    BidTableRenderer valueCellRenderer = new BidTableRenderer();

    /**
     * Paints a bid cell: it highlights manual entries, adds their details to the tooltip and
     * aligns numeric fields to the right.
     */
    class BidTableRenderer
            extends DefaultTableCellRenderer {

        /**
         * Cell coordinates set by getCellRenderer before each paint.
         */
        int quant = 0, field = 0, versi = 0;
        /**
         * Extra tooltip text queued by setTTTMessage for the next painted cell.
         */
        String tttmessage = "";

        public BidTableRenderer() {
            setFont(Global.D11B);
        }

        public void setTTTMessage(String s) {
            tttmessage = s;
        }

        /**
         * Resets the background and tooltip first because the same component is reused for every
         * cell. A queued message is combined with the manual-entry details and cleared once shown,
         * so it appears on one cell only.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int inrow, int column) {
            setBackground(Color.white);
            setToolTipText(null);
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, inrow, column);
            String mei = getManualEntryInfo(versi, quant, field);
            if (!mei.equals("")) {
                if (tttmessage.length() > 0) {
                    tttmessage += "<br />" + mei;
                } else {
                    tttmessage = mei;
                }
                if (isSelected) {
                    setBackground(Global.colorManualBidSelected);
                } else {
                    setBackground(Global.colorManualBid);
                }
            }
            if (tttmessage.length() > 0) {
                setToolTipText("<html>" + tttmessage + "</html>");
                tttmessage = "";
            }
            return c;
        }

        /**
         * Alignment depends on the versi and field last set through getCellRenderer, not on the
         * value.
         */
        public void setValue(Object value) {
            if (value == null) {
                super.setValue("");
                return;
            }
            if (!isNumericField(versi, field)) {
                super.setValue(value.toString());
                setHorizontalAlignment(JLabel.LEFT);
            } else {
                super.setValue(value.toString());
                setHorizontalAlignment(JLabel.RIGHT);
            }
        }
    }

    /**
     * Quantity and total-cost pairs for one field across the row's quantities, sorted by quantity
     * and then price. Points with the same quantity whose prices differ by less than 1 compare
     * equal, so the set keeps only one of them; prices 12.40 and 12.90, for example, truncate to a
     * difference of 0.
     */
    public TreeSet<PricePoint> getPricePoints(int versi, int field) {
        TreeSet<PricePoint> retval = new TreeSet();
        for (int q = 0; q < getQCount(versi); q++) {
            retval.add(new PricePoint(q, getQuantity(versi, q), getBidValue(versi, q, field, CONVERT_TOTCOST)));
        }
        return retval;
    }

    /**
     * A q of -1 marks a point not tied to a matrix column.
     */
    public PricePoint getNewPricePoint(int quantity, double price) {
        return new PricePoint(-1, quantity, price);
    }

    /**
     * Sortable price point, where q is the column index and quantity is the parsed quantity.
     */
    public class PricePoint implements Comparable {

        int quantity;
        int q;
        double price;

        private PricePoint(int q, int quantity, double price) {
            this.q = q;
            this.quantity = quantity;
            this.price = price;
        }

        /**
         * Orders by quantity, then by the price difference truncated to an int. A non-PricePoint
         * object falls back to the difference of hash codes.
         */
        @Override
        public int compareTo(Object other) {
            if (!PricePoint.class.isInstance(other)) {
                return hashCode() - other.hashCode();
            }
            PricePoint otherPP = (PricePoint) other;
            int diffQ = this.quantity - otherPP.quantity;
            if (diffQ != 0) {
                return diffQ;
            }
            // else compare price
            return (int) (this.price - otherPP.price);
        }
    }

    /**
     * Flattens every cell into 7 strings: bid ID, cell key such as "v0q1f2", supplier text,
     * version or item label, quantity text, field label and display value.
     */
    public ArrayList<String[]> getBidValueRows(String bidID, String supDesc) {
        ArrayList<String[]> retval = new ArrayList();
        for (int v = 0; v < getVICount(); v++) {
            String viDesc = getVILabel(v);
            for (int q = 0; q < getQCount(v); q++) {
                String quant = getQuantityText(v, q);
                for (int f = 0; f < getFCount(v); f++) {
                    String[] next = new String[7];
                    next[0] = bidID;
                    next[1] = "v" + v + "q" + q + "f" + f;
                    next[2] = supDesc;
                    next[3] = viDesc;
                    next[4] = quant;
                    next[5] = getFLabel(v, f);
                    next[6] = getBidValueString(v, q, f);
                    retval.add(next);
                }
            }
        }
        return retval;
    }

    /**
     * Writes an imported value into cell valueID. An existing cell is overwritten without checking
     * the ID. A new cell must name a version or item, quantity and field that exist, or the import
     * is refused. The cache is rebuilt after every accepted value, so importing many values
     * repeats the full recalculation each time.
     */
    public boolean processImportData(String valueID, String value) {
        ParseXML valNode = bidValues.getFirstSubNode(valueID);
        if (valNode != null) {
            valNode.dataValue = value;
        } else {
            if (!checkValueID(valueID)) {
                return false;  // failed precheck
            }
            valNode = new ParseXML(valueID, value);
            bidValues.addSubNode(valNode);
        }
        recalculateIPCValues();  // the prices read from the values, as after a manual entry
        return true;
    }

    // valueID = v#q#f#
    private boolean checkValueID(String valueID) {
        // precondition:
        // for valID to be valid, this RFQ quote file (bid record)
        // already has the associated verison, quantity and field values (exactly one each)
        // for valID to be invalid, one or more are missing so no internal structure knows this value in the application
        // return boolean is true for passing validity, and false otherwise
        int vpos = valueID.indexOf("v");
        // Example: "v1q12f0" has v at 0, q at 2 and f at 5, giving v = 1, q = 12 and f = 0, each
        // checked against the counts for version or item 1. indexOf finds the first of each
        // letter, and "vq0f0" fails because q must sit at index 2 or later.
        int qpos = valueID.indexOf("q");
        int fpos = valueID.indexOf("f");
        if (vpos != 0) {
            return false; // badly structed ID
        }
        if (qpos < 2) {
            return false; // badly structured ID
        }
        // At least one digit must sit between q and f.
        if (fpos < qpos + 2) {
            return false; // badly structred ID
        }
        try {
            int v = Integer.parseInt(valueID.substring(1, qpos));
            if (v < 0 || v >= getVICount()) {
                return false; // invalid version for this pricing grid
            }
            int q = Integer.parseInt(valueID.substring(qpos + 1, fpos));
            if (q < 0 || q >= getQCount(v)) {
                return false; // invalid quantity for this pricing grid
            }
            int f = Integer.parseInt(valueID.substring(fpos + 1));
            if (f < 0 || f >= getFCount(v)) {
                return false; // invalid field for this pricing grid
            }
        } catch (Exception e) {
            return false; // invalid integer specified and caught by exception
        }
        return true; // we survived all the above checks, so this is valid
    }

}
