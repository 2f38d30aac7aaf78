/*
 * Draws each bidder's bid amounts against quantity as coloured dots, with a line per bidder built
 * from a stored slope and intercept. The constructor and both index setters call fireDataChanged,
 * which fills quants first and then the per-bidder amounts that are read against it. paint then
 * rebuilds the layout from the component size, rounds the highest quantity and amount into axis
 * maxima, and draws the border, grid, labels and points. A chart type of 0 plots total amounts;
 * any other value plots amount divided by quantity.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JComponent;

public class ChartComp extends JComponent {

    private String ctitle = "No title";
    /**
     * 0 selects total amounts; any other value selects per-unit amounts.
     */
    private int chtyp;
    private Job_Record_Data job = null;
    private int height;
    private int width;
    /**
     * Width and height are each cut into 28 units; the plot spans x units 4 to 28 and y units 3 to
     * 24.
     */
    private int xfract;
    private int yfract;
    private int numsups;
    /**
     * One int[] per bidder, indexed in parallel with quants; suplstSI holds {slope, intercept} per
     * bidder in the same order.
     */
    private Vector suplst = new Vector();
    private Vector suplstSI = new Vector();
    /**
     * Largest and smallest quantities; paint replaces highqnt with a rounded axis value.
     */
    private int highqnt;
    private int lowqnt;
    /**
     * Largest total amount and largest amount per unit; paint overwrites both with rounded axis
     * maxima.
     */
    private int highbid;
    private double highbidunit;
    /**
     * One slot per Quantity node plus a final slot for IMPLQNT.
     */
    private int quants[] = new int[2];
    private int numquants = 2;
    private int numquantsni = 1;
    private int xoff;
    private int yoff;
    /**
     * Pixels per quantity unit and per amount unit, set on each paint.
     */
    private double sclx;
    private double scly;
    private FontMetrics fontMetrics;
    /**
     * Select the Item (for assortments) and the "v<version>f<field>" keys of stored values.
     */
    private int versionindex = 0;
    private int fieldindex = 0;

    /**
     * input_Job must be non-null, because its bidder list is read before any data is loaded.
     */
    public ChartComp(int chart_type, String title, Job_Record_Data input_Job, int inVerInx, int inFldInx) {
        this.versionindex = inVerInx;
        this.fieldindex = inFldInx;
        this.job = input_Job;
        this.numsups = job.bidder_List.size();
        this.chtyp = chart_type;
        this.ctitle = title;
        fireDataChanged();
        this.repaint();
    }

    /**
     * Does not repaint; the new title shows on the next paint.
     */
    public void setTitle(String title) {
        ctitle = title;
    }

    public void setFieldIndex(int f) {
        this.fieldindex = f;
        fireDataChanged();
        this.repaint();
    }

    public void setVersionIndex(int v) {
        this.versionindex = v;
        fireDataChanged();
        this.repaint();
    }

    /**
     * Quantities must load first, since loadValues sizes its arrays from quants and divides by its
     * entries.
     */
    public void fireDataChanged() {
        loadQuantities();
        loadValues();
    }


    /**
     * Layout is recomputed from the current size on every paint, so resizing rescales the chart.
     */
    public void paint(Graphics g) {
        height = this.getHeight();
        width = this.getWidth();
        xfract = width / 28;
        yfract = height / 28;
        xoff = xfract * 4;
        yoff = yfract * 24;
        drawborder(g);
        drawxyaxis(g);
        // Floors of 10 and .01 keep the scale divisors non-zero when no data loaded.
        if (highqnt < 10) {
            highqnt = 10;
        }
        // The axis spans 24 units and six gridline steps. Dividing the rounded value by 1.2 lets
        // highqnt fill 20 units, so the full axis covers 1.2 times highqnt. For example, 100 pads
        // to 105, rounds to 120, and gives back 100.
        highqnt = (int) (getRoundMaxScaleValue(6, 1.05, highqnt) / 1.2);
        sclx = (double) (xfract * 20) / (double) highqnt;
        if (chtyp != 0) {
            if (highbidunit < .01) {
                highbidunit = .01;
            }
            // The value is scaled by 1000 before rounding so fractional unit prices round on a
            // finer grid, then divided by 1250. For example, 0.5 becomes 525, rounds to 750, and
            // yields 0.6, so labels step by 0.15 up to 0.75.
            highbidunit = getRoundMaxScaleValue(5, 1.05, highbidunit * 1000.0) / 1250;
            scly = (double) (yfract * 16) / (double) highbidunit;
        } else {
            if (highbid < 10) {
                highbid = 10;
            }
            // The y axis has five steps across 20 units, so dividing by 1.25 leaves room above the
            // highest bid. For example, 10 pads to 10.5, rounds to 12.5, and returns 10.
            highbid = (int) (getRoundMaxScaleValue(5, 1.05, highbid) / 1.25);
            scly = (double) (yfract * 16) / (double) highbid;
        }
        xaxislabels(g);
        yaxislabels(g);
        plotsuppliers(g);
    }

    /**
     * Pads startValue, then grows rup from numIncrements by steps of 1.5, 2, 2.5, 3, 4, 5, 6, 8 or
     * 10 until it reaches the padded value. Each pass picks its step from the first multiplier
     * test that stays below the target. If the padded value is at most numIncrements,
     * numIncrements is returned.
     */
    private double getRoundMaxScaleValue(int numIncrements, double padFactor, double startValue) {
        startValue *= padFactor;
        double rup = numIncrements;
        while (rup < startValue) {
            if (rup * 10.0 < startValue) {
                rup *= 10.0;
            } else if (rup * 8.0 < startValue) {
                rup *= 10.0;
            } else if (rup * 6.0 < startValue) {
                rup *= 8.0;
            } else if (rup * 5.0 < startValue) {
                rup *= 6.0;
            } else if (rup * 4.0 < startValue) {
                rup *= 5.0;
            } else if (rup * 3.0 < startValue) {
                rup *= 4.0;
            } else if (rup * 2.5 < startValue) {
                rup *= 3.0;
            } else if (rup * 2.0 < startValue) {
                rup *= 2.5;
            } else if (rup * 1.5 < startValue) {
                rup *= 2.0;
            } else if (rup * 1.0 < startValue) {
                rup *= 1.5;
            }
        }
        return rup;
    }

    private void drawborder(Graphics g) {
        g.setColor(Color.black);
        // A black fill with a white fill inset by 2 pixels leaves a 2-pixel frame.
        g.fillRect(0, 0, width, height);
        g.setColor(Color.white);
        g.fillRect(2, 2, width - 4, height - 4);
        // The font scales with height and has a floor of 2.
        int fontsize = height / 24;
        if (fontsize < 2) {
            fontsize = 2;
        }
        g.setFont(new Font("Dialog", Font.PLAIN, fontsize));
        // yaxislabels uses fontMetrics for right-aligning its labels, so the font must be set
        // before paint reaches it.
        fontMetrics = g.getFontMetrics();
        g.setColor(new Color(0xaa, 0, 0));
        String buf = " " + ctitle + " ";
        g.drawString(buf, (width / 2) - (fontMetrics.stringWidth(buf) / 2), fontsize + 5);
    }


    private void drawxyaxis(Graphics g) {
        int i;
        g.setColor(Color.black);
        g.drawLine(xfract * 4, yfract * 24, xfract * 28, yfract * 24);
        g.drawLine(xfract * 4, yfract * 3, xfract * 4, yfract * 24);
        g.setColor(new Color(0x80, 0x80, 0x80));
        // Vertical grid lines fall at units 8 through 28; horizontal lines fall at units 4 through
        // 20, above the x axis.
        for (i = xfract * 8; i < (xfract * 29); i += (xfract * 4)) {
            g.drawLine(i, yfract * 24, i, yfract * 3);
        }
        for (i = (yfract * 4); i < (yfract * 24); i += (yfract * 4)) {
            g.drawLine(xfract * 4, i, xfract * 28, i);
        }
    }

    private void loadQuantities() {
        double val;
        int i;
        highqnt = 0;
        lowqnt = 0;
        try {
            ParseXML quantities = new ParseXML();
            quantities.setChildren(job.dataRFQMatrix.qtm.nodes.getChildren());
            // For assortments, quantities come from the versionindex-th Item rather than the
            // shared quantity node.
            if (job.dataRFQMatrix.assortment) {
                ParseXML item = job.dataRFQMatrix.itm.nodes.getNthSubNode("Item", versionindex);
                quantities.setChildren(item.getFirstSubNode("Quantities").getChildren());
            }
            numquants = quantities.getSubNodeCount("Quantity") + 1;
            quants = new int[numquants];
            for (i = 0; i < (numquants - 1); i++) {
                val = 0.0;
                try {
                    // A quantity that fails to parse counts as 0 and is later skipped when
                    // plotting.
                    val = Double.parseDouble(P3Util.cleanNumberString(quantities.getNthSubNode("Quantity", i).dataValue));
                } catch (Exception ex) {
                }
                if (val > highqnt) {
                    highqnt = (int) val;
                }
                // A lowqnt of 0 is treated as not yet set, so the first quantity always replaces
                // it.
                if ((val < lowqnt) || (lowqnt == 0)) {
                    lowqnt = (int) val;
                }
                quants[i] = (int) val;
            }
            try {
                // IMPLQNT fills the final slot; text that is not an integer copies the previous
                // quantity instead. For example, 100 and 500 become {100, 500, 500}.
                int val2 = Integer.parseInt(job.job_Record.getStringValue("IMPLQNT"));
                if (val2 > highqnt) {
                    highqnt = val2;
                }
                if ((val2 < lowqnt) || (lowqnt == 0)) {
                    lowqnt = val2;
                }
                quants[numquants - 1] = val2;
            } catch (Exception ex) {
                quants[numquants - 1] = quants[numquants - 2];
            }
        } catch (Exception ex) {
            System.out.println("Exception Caught - loading quantities into chart.");
            ex.printStackTrace();
        }
    }


    /**
     * Each bidder always gets one entry in both vectors, so index i lines up with the bidder and
     * its colour. Amounts are filled only when a matrix exists, it is not flagged incompatible,
     * its LockUTC matches the job's, and values are stored for the key; otherwise they stay zero
     * and draw nothing.
     */
    private void loadValues() {
        int j;
        highbid = 0;
        highbidunit = 0.0;
        numsups = job.bidder_List.size();
        suplst.removeAllElements();
        suplstSI.removeAllElements();
        for (int i = 0; i < numsups; i++) {
            int[] amts = new int[quants.length];
            double[] si = new double[2];
            try {
                Data_RFQ_Matrix matrix = job.getBidderMatrix(i);
                if (matrix != null) {
                    // For example, version 0 and field 2 give "v0f2Ys".
                    String vstr = "v" + versionindex + "f" + fieldindex + "Ys";
                    double ps[] = (double[]) matrix.ipcValues.get(vstr);
                    if (!matrix.getBidParam("IncompatibleBidRecord").equals("Y")) {
                        if (matrix.getBidParam("LockUTC").equals(job.dataRFQMatrix.getBidParam("LockUTC"))) {
                            if (ps != null) {
                                // Copies up to the shorter array, truncating amounts to int.
                                for (j = 0; (j < ps.length) && (j < amts.length); j++) {
                                    amts[j] = (int) ps[j];
                                    if (amts[j] > highbid) {
                                        highbid = amts[j];
                                    }
                                    if (quants[j] != 0) {
                                        double tmp = ((double) amts[j]) / ((double) quants[j]);
                                        if (tmp > highbidunit) {
                                            highbidunit = tmp;
                                        }
                                    }
                                }
                                try {
                                    // A missing key fails to unbox and is caught, leaving the
                                    // remaining slope or intercept at 0.
                                    si[0] = (Double) matrix.ipcValues.get("v" + versionindex + "f" + fieldindex + "slope");
                                    si[1] = (Double) matrix.ipcValues.get("v" + versionindex + "f" + fieldindex + "intercept");
                                } catch (Exception ex) {
                                }
                                // The final slot holds a fitted value at the IMPLQNT quantity. For
                                // example, slope 2.5, intercept 100 and quantity 1000 give 2600.
                                amts[quants.length - 1] = (int) (si[1] + (si[0] * quants[quants.length - 1]));
                                if (amts[quants.length - 1] > highbid) {
                                    highbid = amts[quants.length - 1];
                                }
                                if (quants[quants.length - 1] != 0) {
                                    double tmp = ((double) amts[quants.length - 1]) / ((double) quants[quants.length - 1]);
                                    if (tmp > highbidunit) {
                                        highbidunit = tmp;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                System.out.println("Exception Caught - loading price data into chart.");
                ex.printStackTrace();
                amts = new int[quants.length];
                si = new double[2];
            }
            suplst.addElement(amts);
            suplstSI.addElement(si);
        }
    }


    private void xaxislabels(Graphics g) {
        int fontsize = height / 24;
        if (fontsize < 2) {
            fontsize = 2;
        }
        g.setFont(new Font("Dialog", Font.PLAIN, fontsize));
        fontMetrics = g.getFontMetrics();
        g.setColor(new Color(0xaa, 0, 0));
        g.drawString("Quantity", xfract * 14, yfract * 27);
        int yf24 = (yfract * 24) + fontsize;
        int xf4 = xfract * 4;
        g.setColor(Color.black);
        g.drawString("0", xf4 - (int) (fontMetrics.stringWidth("0") / 2), yf24);
        String buf;
        // Label step is a sixth of 1.2 times highqnt; for highqnt 100 the labels run 20 to 120.
        int qval = (highqnt + (highqnt / 5)) / 6;
        int qvala = qval;
        for (int i = 0; i < 6; i++) {
            if (qval < 1000) {
                buf = "" + qval;
            } else if (qval < 1000000) {
                buf = "" + qval / 1000 + "K";
                // Two-character results gain one decimal, so 1500 becomes "1K", then "15K", then
                // "1.5K", while 25000 stays "25K".
                if (buf.length() == 2) {
                    buf = "" + qval / 100 + "K";
                    buf = buf.charAt(0) + "." + buf.substring(1);
                }
            } else {
                buf = "" + qval / 1000000 + "M";
                if (buf.length() == 2) {
                    buf = "" + qval / 100000 + "M";
                    buf = buf.charAt(0) + "." + buf.substring(1);
                }
            }
            g.drawString(buf, (i * xf4) + (xf4 * 2) - (int) (fontMetrics.stringWidth(buf) / 2), yf24);
            qval += qvala;
        }
    }

    private void yaxislabels(Graphics g) {
        int yf24 = yfract * 24;
        int xf4 = xfract * 4;
        g.setColor(Color.black);
        g.drawString("0.0", xf4 - fontMetrics.stringWidth("0.0") - 2, yf24);
        String buf;
        double pvald;
        double dpvala;
        int pval;
        int pvala;
        if (chtyp != 0) {
            // Step is a fifth of 1.25 times highbidunit, matching the scale set in paint; the
            // formatted text is cut to five characters.
            pvald = (highbidunit + (highbidunit / 4.0)) / 5.0;
            dpvala = pvald;
            for (int i = 0; i < 5; i++) {
                buf = "" + Global.moneyFormat.format(pvald);
                if (buf.length() > 5) {
                    buf = buf.substring(0, 5);
                }
                g.drawString(buf, xf4 - fontMetrics.stringWidth(buf) - 2, yf24 - ((i + 1) * yfract * 4));
                pvald += dpvala;
            }
        } else {
            pval = (highbid + (highbid / 4)) / 5;
            pvala = pval;
            for (int i = 0; i < 5; i++) {
                if (pval < 1000) {
                    buf = "" + pval;
                } else if (pval < 1000000) {
                    buf = "" + pval / 1000 + "K";
                    if (buf.length() == 2) {
                        buf = "" + pval / 100 + "K";
                        buf = buf.charAt(0) + "." + buf.substring(1);
                    }
                } else {
                    buf = "" + pval / 1000000 + "M";
                    if (buf.length() == 2) {
                        buf = "" + pval / 100000 + "M";
                        buf = buf.charAt(0) + "." + buf.substring(1);
                    }
                }
                g.drawString(buf, xf4 - fontMetrics.stringWidth(buf) - 2, yf24 - ((i + 1) * yfract * 4));
                pval += pvala;
            }
        }
    }

    private void plotsuppliers(Graphics g) {
        int i;
        for (i = 0; i < suplst.size(); i++) {
            try {
                int ix = i;
                // Colours repeat every nine bidders; bidder 10 uses colour 1.
                while (ix > 8) {
                    ix -= 9;
                }
                g.setColor(Global.supplier_colors[ix]);
                int[] amts = (int[]) suplst.elementAt(i);
                int j;
                for (j = 0; j < numquants; j++) {
                    // Zero quantities are skipped, and zero amounts draw no dot, so bidders
                    // without loaded data show nothing.
                    if (quants[j] == 0) {
                        continue;
                    }
                    if ((j != 4) || (numquants != 1)) {
                        double x = quants[j];
                        double y;
                        if (chtyp != 0) {
                            if (quants[j] != 0) {
                                y = ((double) amts[j]) / ((double) quants[j]);
                            } else {
                                y = 0.0;
                            }
                        } else {
                            y = amts[j];
                        }
                        int px = ((int) (x * sclx)) + xoff;
                        int py = yoff - ((int) (y * scly));
                        if (y != 0.0) {
                            g.fillOval(px - 3, py - 3, 7, 7);
                        }
                    } else {
                        break;
                    }
                }
                // Draw the fitted price line after the individual bid points
                double[] si = (double[]) suplstSI.elementAt(i);
                int frstflg = 1;
                // Both coefficients at 0 means no fit was loaded, so no line is drawn.
                if (((si[0] == 0.0) && (si[1] == 0.0)) ||
                        (numquantsni <= 0)) {
                    continue;
                }
                // Total-amount lines are straight, drawn from half of lowqnt to 1.1 times highqnt.
                // For example, 100 and 1000 span 50 to 1100.
                if (chtyp == 0) {
                    double x = highqnt + (highqnt / 10);
                    double y = (si[0] * x) + si[1];
                    int px = ((int) (x * sclx)) + xoff;
                    int py = yoff - ((int) (y * scly));
                    double x1 = lowqnt - (lowqnt / 2);
                    double y1 = (si[0] * x1) + si[1];
                    int px1 = (int) ((x1 * sclx) + xoff);
                    int py1 = yoff - ((int) (y1 * scly));
                    g.drawLine(px, py, px1, py1);
                    continue;
                }
                // A per-unit curve, (slope·x + intercept)/x, is not straight. It is sampled at 51
                // evenly spaced quantities over the same range, and points above 1.2 times
                // highbidunit are dropped.
                double pvald = highbidunit + (highbidunit / 5.0);
                double inc = highqnt + (highqnt / 10) - (lowqnt - (lowqnt / 2));
                inc /= 50.0;
                double x = lowqnt - (lowqnt / 2);
                double y = (si[0] * x) + si[1];
                int px1 = (int) ((x * sclx) + xoff);
                int py1 = (int) (yoff - (y * scly));
                double base = lowqnt - (lowqnt / 2);
                for (j = 0; j < 51; j++) {
                    x = base + (inc * j);
                    // A quantity of zero is skipped to avoid dividing by zero.
                    if (x != 0.0) {
                        y = ((si[0] * x) + si[1]) / x;
                        if (y <= pvald) {
                            int px = (int) ((x * sclx) + xoff);
                            int py = (int) (yoff - (y * scly));
                            // The first kept point draws a single pixel; each later one joins the
                            // previous kept point.
                            if (frstflg == 1) {
                                frstflg = 0;
                                g.drawLine(px, py, px, py);
                            } else {
                                g.drawLine(px, py, px1, py1);
                            }
                            px1 = px;
                            py1 = py;
                        }
                    }
                }
            } catch (Exception ex) {
                System.out.println("Exception Caught - writing Chart.");
                ex.printStackTrace();
            }
        }
    }
}
