/*
 * Builds the HTML documents and plain-text extracts for a job: job tickets, shipping, costing, bid
 * comparison, job details, purchase and work orders, and requests for quote. Each public report
 * method creates a P3HTML.WebPageDocument and fills it with tables from private block builders,
 * which are assembled from shared row helpers that emit a spacer cell, a label cell and a value
 * cell. Options arrive in an int settings array whose slots switch blocks on and off. Several
 * methods also write into that array, using slots 18, 19 and 24 as loop cursors or counters that
 * their callees read back. Which prices, bids and orders appear depends on the current user's
 * enterprise rights.
 */
package com.valnolia;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JTable;

public class JobSpecString
{
    /**
     * Values of settings[2] in getJobOrderReport: 0 prints only the order part, 1 prints order
     * plus terms, 2 prints only terms.
     */
    public static int PO_ORDER_ONLY = 0;
    public static int PO_ORDER_AND_TERMS = 1;
    public static int PO_TERMS_ONLY = 2;
   
    public static int htmlbasefontsize = 10;

    /**
     * Settings object fetched once when the class loads and shared by every static method here for
     * network labels, rights checks, date formats and default texts.
     */
    public static Data_User_Settings user = Data_User_Settings.get_Pointer();

    /**
     * Not final: getBidComparisonData rewrites it to "Item" or "Version" before rows are built,
     * and buildComparisonReport later recognises version rows by this same prefix.
     */
    private static String label_Version = "Version/Item";
    /**
     * Serves as both the header row's first cell and the marker buildComparisonReport uses to
     * start a new supplier grid.
     */
    private static String label_Supplier = "Supplier";
    /**
     * Label for average rows in the comparison data; buildComparisonReport moves rows starting
     * with this or label_Savings into the table footer.
     */
    private static String label_Average = "Average";
    private static String label_Savings = "Savings Opportunity**";
    /**
     * A single shared array is added to the row list for every blank separator row, so its two
     * elements must stay empty strings; buildComparisonReport drops rows whose first two cells are
     * both empty.
     */
    private static String[] emptyRow = {"",""};
    
    /**
     * Assembles the job ticket page: an optional banner row, then one wide row with the job header
     * cluster on the left and the specification and shipping clusters on the right.
     */
    public static P3HTML.WebPageDocument getJobTickReport( Job_Record_Data job, int[] settings )
    {
        // Decides whether the extra custom-labelled fields (external sales order, external PO and
        // RFQ numbers, order cost) are shown in the header cluster.
        boolean specialFields = user.networkdata.hasSpecialFields();

        String title = "Job: " + job.job_Record.getStringValue("PRJREF");
        
        P3HTML.WebPageDocument page = new P3HTML.WebPageDocument( "Job Ticket: " + job.toString() );
        
        // settings[22] turns on the banner row with the job reference heading and the enterprise
        // logo.
        if ( settings[22] == 1 )
        {
            P3HTML.Table head = new P3HTML.Table();
            // settings[23] tags the tables with an export class; it is checked again for the main
            // layout table below.
            if ( settings[23] == 1 )
                head.setProperty("class", "p3-doc-export-doc");
            
            P3HTML.Row hr = new P3HTML.Row();
            P3HTML.Cell left = hr.addCell("");
            P3HTML.Cell right = hr.addCell("");
            
            left.setStyle("width:65%; max-width:65%; text-align:left; ");
            left.setChildren( new P3HTML.HTMLObject("h1",title));

            right.setStyle("width:35%; max-width:35%; text-align:right; ");
            
            // The logo address comes from the enterprise setting "logo_url" and is rendered 100px
            // high with automatic width.
            String bannerURL = Data_User_Settings.getEnterpriseString("logo_url");
            P3HTML.HTMLObject bannerImg = new P3HTML.HTMLObject("img");
            bannerImg.setProperty("src", bannerURL);
            bannerImg.setStyle("height: 100px; width: auto;");
            right.addSubNode(bannerImg);
            
            head.addBodyRow(hr);
            page.addContent(head);
        }
        
        // Three-cell layout row: 48% left, a 4% empty gutter, 48% right.
        P3HTML.Table all = new P3HTML.Table();
        if ( settings[23] == 1 )
            all.setProperty("class", "p3-doc-export-doc");
        
        P3HTML.Row r = new P3HTML.Row();
        all.addBodyRow(r);
        
        P3HTML.Cell left = r.addCell("");
        left.setStyle("width:48%; ");
        left.addSubNode( getJobHeaderCluster(job, specialFields, settings));
        
        P3HTML.Cell middle = r.addCell("");
        middle.setStyle("width:4%; ");
                
        P3HTML.Cell right = r.addCell("");
        right.setStyle("width:48%; ");
        right.addSubNode( getJobSpecsCluster(job, settings));
        // getShippingCluster returns null when the job has no shipping rows, so the right cell may
        // hold only the specifications.
        right.addSubNode( getShippingCluster(job, settings));
        
        page.addContent(all);
        return page;
    }

    /**
     * Builds the General, Selling and Purchase information tables as a chain of peer tables
     * starting at gtable, so returning gtable returns all of them. Selling figures need the
     * "ResaleView" right and the purchase table needs "CanOrder".
     */
    private static ParseXML getJobHeaderCluster( Job_Record_Data job, boolean specialFields, int[] settings)
    {
        String jcs = job.job_Record.getStringValue("CURSYMBOL");
        // Prices and quantities are cleaned of formatting before parsing, so values stored with
        // currency symbols or separators still convert.
        double ordPrice = P3Util.stringToDouble(P3Util.cleanNumberString(job.job_Record.getStringValue("ORDPRICE")));
        double sellPrice = P3Util.stringToDouble(P3Util.cleanNumberString(job.job_Record.getStringValue("SellPrice")));        
        int ordQuant = P3Util.stringToInt(P3Util.cleanNumberString(job.job_Record.getStringValue("ORDQUANT")));
        int unitOfMeasure = P3Util.stringToInt(P3Util.cleanNumberString(job.job_Record.getStringValue("UnitOfMeasure")));
        // A unit of measure of 0 (or an unparseable one) is treated as 1 so the unit divisions
        // below never divide by zero.
        if ( unitOfMeasure == 0 )
            unitOfMeasure = 1;
        
        String deliveryDate = "";
        Date dd = job.job_Record.getDateValue("DUEDATE");
        if ( dd != null )
        {
            // The date row stays blank when DUEDATE is unset.
            deliveryDate = user.getDateFormat().format(dd);
        }
        
        String custCOMPANY = "";
        String custCONTACT = "";
        String custCATEGORY = "";
        String custEMAIL = "";
        String custPHONE = "";
        String custAddress = "";
        String wsupCOMPANY = "";
        String wsupCONTACT = "";
        String wsupEMAIL = "";
        String wsupPHONE = "";
        String wsupACCTCODE = "";
        String wsupEstNum = "";
        
        // Customer and supplier fields default to empty strings so the rows still render when
        // there is no customer or no winning bid.
        Data_Row_Customer cr = job.getCustomer();
        if ( cr != null )
        {
            // Columns are read by position: 2 company, 3 contact, 11 email, 13 phone; the customer
            // row uses 17 for category and the supplier row uses 19 for account code.
            custCOMPANY = cr.getVal(2);
            custCONTACT = cr.getVal(3);
            custCATEGORY = cr.getVal(17);
            custEMAIL = cr.getVal(11);
            custPHONE = cr.getVal(13);
            custAddress = cr.get_Customer_Address("\n");
        }
        
        Data_RFQ_Bid wb = job.getWinningBidRecord();
        if ( wb != null )
        {
            Data_Row_Supplier sr = wb.getSupplierRecord();
            // The supplier's own estimate number is read from the winning bid's price matrix even
            // when the supplier record itself is missing.
            wsupEstNum = wb.getPriceMatrix().getBidParam("ResponseEstNum");
            if ( sr != null )
            {
                wsupCOMPANY = sr.getVal(2);
                wsupCONTACT = sr.getVal(3);
                wsupEMAIL = sr.getVal(11);
                wsupPHONE = sr.getVal(13);
                wsupACCTCODE = sr.getVal(19);
            }
        }
        
        P3HTML.Table gtable = new P3HTML.Table();
        gtable.setProperty("width", "100%");
        gtable.setProperty("class","p3doc-job-ticket");
        // settings[1] selects the font style applied to every table in this cluster.
        gtable.setStyle(P3HTML.getFontStyle(settings[1]));
        
        // Each heading cell spans three columns to cover the spacer, label and value cells that
        // getLineRow produces.
        gtable.addHeadRow(null).addCell("General Information").setProperty("colspan", "3");
        
        gtable.addBodyRow(getLineRow("Job Number-Name:", job.toString()));
        gtable.addBodyRow(getLineRow("Project:", job.job_Record.getStringValue("JOBCAT")));
        gtable.addBodyRow(getLineRow("Owner:", job.job_Record.getStringValue("CREATOR")));
        gtable.addBodyRow(getLineRow(Data_TableItems.get_Pointer().getGeneralItemName() + ": ",job.getItemVisibleCode()));
        gtable.addBodyRow(getLineRow(user.networkdata.getJobType2ListLabel() + ": ", job.job_Record.getStringValue("InventoryType")));
        gtable.addBodyRow(getLineRow(user.networkdata.getJobType1ListLabel() + ": ", job.job_Record.getStringValue("Reprint")));
        gtable.addBodyRow(getLineRow(user.networkdata.getSalesRepListLabel() + ": ", job.job_Record.getStringValue("SALESREP")));
                        
        P3HTML.Table stable = new P3HTML.Table();
        stable.setProperty("width", "100%");
        stable.setProperty("class","p3doc-job-ticket");
        stable.setStyle(P3HTML.getFontStyle(settings[1]));
        // getLastPeer appends after whatever is currently last in gtable's chain, so the order is
        // General, Selling, then Purchase.
        gtable.getLastPeer().setNext(stable);

        stable.addHeadRow(null).addCell("Selling Information").setProperty("colspan", "3");

        stable.addBodyRow(getLineRow("Customer:", custCOMPANY));
        stable.addBodyRow(getLineRow("Contact:", custCONTACT ));
        stable.addBodyRow(getLineRow("Category:", custCATEGORY));
        // settings[20] adds the customer email, phone and multi-line address.
        if ( settings[20] == 1 )
        {
            stable.addBodyRow(getLineRow("Email:", custEMAIL ));
            stable.addBodyRow(getLineRow("Phone:", custPHONE ));
            stable.addBodyRow(getLineRow("Address:", custAddress));
        }
        
        if ( specialFields )
            stable.addBodyRow( getLineRow( user.networkdata.getCustomLabelValue(15) + ":", job.job_Record.getProjectValue("EXTSALESORDNUM")));
        stable.addBodyRow(getLineRow( "Customer Order#:", job.job_Record.getProjectValue("INVPONUM")));
        
        // Everything about resale figures, including proposal number and price per unit, is hidden
        // unless the enterprise has the "ResaleView" right.
        if (Data_Network.hasRight(user.getMyEnterpriseRecord(), "ResaleView"))
        {
            stable.addBodyRow(getLineRow("Proposal#:", job.job_Record.getProjectValue("PROPNUM")));
            stable.addBodyRow( getLineRow( "Selling Price:", jcs + Global.moneyFormat.format(sellPrice) ));
            if ( specialFields )
                stable.addBodyRow( getLineRow( "Order Cost:", jcs + Global.moneyFormat.format(ordPrice) ));
            
            // settings[21] adds gross margin, computed as (sell − cost) × 100 / sell; for sell 200
            // and cost 150 that is 50 × 100 / 200 = 25, formatted with moneyFormat plus "%". A
            // zero or negative selling price leaves the cell blank.
            if ( settings[21] == 1 )
            {
                String gm = "";
                if ( sellPrice > 0 )
                    gm = Global.moneyFormat.format((sellPrice - ordPrice)*100.0/sellPrice)+"%";          
                stable.addBodyRow( getLineRow( "Gross Margin: ", gm));
            }
            
            // Integer division: 1000 ordered at 250 per unit gives 4, and 1001 would also give 4.
            stable.addBodyRow( getLineRow( "Inventory Units:", Global.quantityFormat.format(ordQuant/unitOfMeasure) ));            

            String ppu = "";
            // Price per unit is sell × UOM / quantity, for example 200 × 250 / 1000 = 50; the
            // value stays blank when nothing is ordered to avoid dividing by zero.
            if ( ordQuant > 0 )
                ppu = Global.moneyFormat.format(sellPrice*unitOfMeasure/ordQuant);
            stable.addBodyRow( getLineRow( "Price/Unit:", jcs + ppu ));
        }
        
        // The purchase table is built only for enterprises with the "CanOrder" right, and it is
        // linked after the selling table.
        if (Data_Network.hasRight(user.getMyEnterpriseRecord(), "CanOrder"))
        {
            P3HTML.Table btable = new P3HTML.Table();
            btable.setProperty("width", "100%");
            btable.setProperty("class","p3doc-job-ticket");
            btable.setStyle(P3HTML.getFontStyle(settings[1]));
            gtable.getLastPeer().setNext(btable);
            

            btable.addHeadRow(null).addCell("Purchase Information").setProperty("colspan", "3");

            btable.addBodyRow(getLineRow("Supplier:", wsupCOMPANY));
            btable.addBodyRow(getLineRow("Contact:", wsupCONTACT ));
            btable.addBodyRow(getLineRow("Phone:", wsupPHONE ));
            btable.addBodyRow(getLineRow("Email:", wsupEMAIL ));
            
            // The supplier code and estimate number rows are skipped when empty rather than shown
            // blank.
            if ( !wsupACCTCODE.isEmpty() )
                btable.addBodyRow(getLineRow("Supplier Code:", wsupACCTCODE ));

            if ( !wsupEstNum.isEmpty() )
                btable.addBodyRow(getLineRow("Estimate Number:", wsupEstNum ));
            
            // Custom labels 7 to 10 name the external RFQ and PO fields; the label lookup comes
            // from network data, so their text varies by network.
            if ( specialFields )
            {
                btable.addBodyRow( getLineRow( user.networkdata.getCustomLabelValue(7) + ":", job.job_Record.getStringValue("EXTPORQ1") ));
                btable.addBodyRow( getLineRow( user.networkdata.getCustomLabelValue(8) + ":", job.job_Record.getStringValue("EXTPORQ2") ));
                btable.addBodyRow( getLineRow( user.networkdata.getCustomLabelValue(9) + ":", job.job_Record.getStringValue("EXTPO1")));
                btable.addBodyRow( getLineRow( user.networkdata.getCustomLabelValue(10) + ":", job.job_Record.getStringValue("EXTPO2")));
            }
            
            btable.addBodyRow( getLineRow( user.networkdata.getPOString() + ":", job.job_Record.getStringValue("ORDNUM")));
            btable.addBodyRow( getLineRow( "Delivery Date:", deliveryDate));
            btable.addBodyRow( getLineRow( "Order Quantity:", Global.quantityFormat.format(ordQuant)));
            btable.addBodyRow( getLineRow( "Inventory UOM:", Global.quantityFormat.format(unitOfMeasure)));
            btable.addBodyRow( getLineRow( "Inventory Units:", Global.quantityFormat.format(ordQuant/unitOfMeasure)));
            btable.addBodyRow( getLineRow( "Order Cost:", jcs + Global.moneyFormat.format(ordPrice)));
            // Cost per inventory unit is cost × UOM / quantity, printed with cpuFormat; with no
            // quantity the row is omitted.
            if ( ordQuant > 0 )
                btable.addBodyRow( getLineRow( "Cost/Inv. Unit:", jcs + Global.cpuFormat.format(ordPrice*unitOfMeasure/ordQuant)));
        }
        
        return gtable;
    }

    
    /**
     * Lists specifications on the ticket: one line per item for multi-item jobs, or the full
     * specification rows for a single-item job.
     */
    private static P3HTML.Table getJobSpecsCluster(Job_Record_Data job, int[] settings)
    {
        P3HTML.Table table = new P3HTML.Table();
        table.setProperty("class","p3doc-job-ticket").setStyle(P3HTML.getFontStyle(settings[1]));        
        table.addHeadRow(null).addCell("Specifications").setProperty("colspan", "3");
        
        if ( job.dataRFQMatrix.isMultiItem())
        {
            for ( int i = 0; i < job.dataRFQMatrix.itm.getRowCount(); i++)
            {
                // settings[25] equal to 0 lists every item; any other value lists only items that
                // match an order line.
                if ( settings[25] == 0 || isItemOrdered(job,i))
                {
                    String desc = job.dataRFQMatrix.itm.getRowAt(i).getValue1stSubNode("Description");
                    String name = job.dataRFQMatrix.getItemLabel(i);
                    table.addBodyRow(getLineRow(name, desc));
                }
            }
        }
        else
            table.addBodyRow(getSpecRows(job));
                    
        return table;
    }

    /**
     * Decides whether an item of a multi-item job appears in the order by a case-insensitive
     * substring test of the item's Name against each order line Description. For example, the name
     * "Poster" matches the line "Large poster, 2 sided". Single-item jobs always count as ordered.
     */
    public static boolean isItemOrdered( Job_Record_Data job, int index)
    {
        if ( !job.dataRFQMatrix.isMultiItem())
            return true;
        
        String iname = job.dataRFQMatrix.itm.getRowAt(index).getValue1stSubNode("Name").toLowerCase();
        for ( Data_Job_Order_LineItem next : job.order.getLineItems())
        {
            if ( next.getValue("Description").toLowerCase().contains(iname) )
                return true;
        }
        return false;
    }
    
    /**
     * Rewraps the shipping rows under a "Shipping" heading so they match the ticket's styling; it
     * returns null when there are no shipping rows.
     */
    private static P3HTML.Table getShippingCluster(Job_Record_Data job, int[] settings)
    {
        P3HTML.Table st = getShippingTable(job, false);
        if ( st == null )
            return null;
        
        if ( !st.tbody.hasChildren() )
            return null;
            
        P3HTML.Table table = new P3HTML.Table();
        table.setProperty("class","p3doc-job-ticket").setStyle(P3HTML.getFontStyle(settings[1]));        
        table.addHeadRow(null).addCell("Shipping").setProperty("colspan", "3");
        
        // Moves the body rows from the generated shipping table into the new table instead of
        // nesting the whole table.
        table.tbody.setChildren( st.tbody.getChildren());
        
        return table;
    }

    
    
    /**
     * Returns the specification table (left out for assortment matrices) followed by the shipping
     * table, as the content of a throwaway page, so callers can insert both as one node.
     */
    public static P3HTML.HTMLObject getSpecsAndShippingBlock(Job_Record_Data job)
    {
        P3HTML.WebPageDocument page = new P3HTML.WebPageDocument("");

        if ( !job.dataRFQMatrix.assortment)
        {
            P3HTML.Table specTable = getSpecTable(job);
            page.addContent(specTable);
        }
        
        P3HTML.Table shipTable = JobSpecString.getShippingTable(job, false);
        if ( shipTable != null )
            page.addContent(shipTable);
        
        return page.getContent();
    }

    /**
     * Produces label/value pairs of the specifications and shipping for the tabular comparison
     * data. Cell 0 of each row is the spacer, so cells 1 and 2 hold the label and the value.
     */
    public static ArrayList<String[]> getSpecsAndShippingDataRows(Job_Record_Data job)
    {
        ArrayList<String[]> tableRows = new ArrayList<String[]>();

        // Only single-item jobs contribute spec rows here; multi-item specs are added per item by
        // addItemBidCompRows.
        if ( !job.dataRFQMatrix.isMultiItem())
        {
            P3HTML.Table specTable = getSpecTable(job);
            for ( P3HTML.Row sr = specTable.getBodyRows(); sr!=null; sr = (P3HTML.Row)sr.getNext() )
            {
                // Spec cell text is decoded from HTML entities so the data rows hold plain text;
                // shipping cells below are copied as they are.
                tableRows.add(makeDataLine( P3Util.decodeFromHtmlText(sr.getNthSubNode(1).dataValue), P3Util.decodeFromHtmlText(sr.getNthSubNode(2).dataValue)));
            }
        }
        
        P3HTML.Table st = JobSpecString.getShippingTable(job, false);
        if ( st != null )
        {
            for ( P3HTML.Row sl = st.getBodyRows(); sl!=null; sl = (P3HTML.Row)sl.getNext())
                tableRows.add(makeDataLine( sl.getNthSubNode(1).dataValue, sl.getNthSubNode(2).dataValue));
        }
             
        return tableRows;
    }
    
    private static String[] makeDataLine( String lbl, String val )
    {
        String[] line = new String[2];
        line[0] = lbl;
        line[1] = val;
        return line;
    }

    /**
     * Full-width specification table with rounded bottom corners around the rows from getSpecRows.
     */
    public static P3HTML.Table getSpecTable( Job_Record_Data job)
    {
        P3HTML.Table specTable = new P3HTML.Table();
        specTable.setProperty("width", "100%");
        specTable.setProperty("class", "job-specifications");
        specTable.addBodyRow(getSpecRows(job));
        specTable.addBottomRoundCorners();
        return specTable;
    }
    
    /**
     * The shipping report header shows the winning supplier's address when there is one; otherwise
     * getDocumentHeader falls back to a generic recipient text.
     */
    public static P3HTML.WebPageDocument getShippingReport( Job_Record_Data job, int[] settings )
    {
        String title = "Shipping Information";
        
        P3HTML.WebPageDocument page = new P3HTML.WebPageDocument( title+": " + job.toString() );
        page.addContent(P3HTML.getBanner(title));

        Data_Row_Supplier sup = null;
        Data_RFQ_Bid bidrec = job.getWinningBidRecord();
        if (bidrec != null)
            sup = bidrec.getSupplierRecord();

        page.addContent( JobSpecString.getDocumentHeader( JobSpecString.getOrderInfoBlock(job, settings), sup, "Prepared By" ));
        page.addContent(JobSpecString.getShippingTable(job, false));

        return page;
    }

    /**
     * The cost block is null when the user lacks the "Costing" right, leaving only banner and
     * header.
     */
    public static P3HTML.WebPageDocument getCostingReport( Job_Record_Data job, int[] settings )
    {
    	String title = "Job Cost";

        P3HTML.WebPageDocument page = new P3HTML.WebPageDocument( title+": " + job.toString() );
        page.addContent(P3HTML.getBanner(title));
        page.addContent(getHeaderTable(job));
        page.addContent(getJobCostHTML( job ));
        return page;
    }
    
    /**
     * The footnotes are always added, even when the user lacks the "ViewBids" right and the
     * comparison grid is omitted.
     */
    public static P3HTML.WebPageDocument getBidCompReport( Job_Record_Data job, int[] settings )
    {
        String title = "Bidding Comparison";
        
        P3HTML.WebPageDocument page = new P3HTML.WebPageDocument( title+": " + job.toString() );
        page.addContent(P3HTML.getBanner(title));

        if (Data_Network.hasRight(user.getMyEnterpriseRecord(), "ViewBids"))
            page.addContent(buildComparisonReport( job, settings ));
        
        page.addContent(new P3HTML.Div("** Savings Opportunity = Average - Lowest Bid").setProperty("style", "float:left;"));
        if (job.hasIPC())
        	page.addContent(new P3HTML.Div("* Implied Price Calculation" ).setProperty("style", "float:right;"));

        return page;
    }
    
    /**
     * Turns the flat rows from getBidComparisonData into nested tables. Row 0 becomes a
     * sub-heading, row 1 a line row, version rows become headings or item tables, each Supplier
     * header starts a new grid, and Average and Savings rows go to that grid's footer. Other rows
     * with any text in their first two cells become body rows of the current grid.
     */
    public static P3HTML.Table buildComparisonReport( Job_Record_Data job, int[] settings )
    {
        // getBidComparisonData must run before the loop because it sets label_Version, which the
        // version test below depends on.
        ArrayList<String[]> dataRows = getBidComparisonData( job, settings );
        
        P3HTML.Table table = new P3HTML.Table();
        P3HTML.Table infotable = new P3HTML.Table();
        
        infotable.setProperty("class", "job-specifications");
        infotable.setProperty("width", "100%" );
        infotable.setStyle(P3HTML.getFontStyle(settings[1]));
        
        // settings[11] links the HTML specs and shipping block after the info table's first rows.
        if ( settings[11] == 1 )
            infotable.getLastPeer().setNext(JobSpecString.getSpecsAndShippingBlock(job));
        
        int fullRowLength = job.dataRFQMatrix.getQCount(0)+4;
        
        for ( int dr = 0; dr < dataRows.size(); dr++ )
        {
            String[] next = dataRows.get(dr);
            
            // When the job uses an implied price calculation, the last cell of rows of the
            // expected length gets a "*" to match the footnote.
            if ( job.hasIPC() && next.length == fullRowLength )
            	next[fullRowLength-1] += "*";
            
            P3HTML.Row row = new P3HTML.Row();
            for ( int c = 0; c < next.length; c++ )
                row.addCell(next[c]);

            if ( dr == 0 )
                infotable.addBodyRow(JobSpecString.getSubHeadingRow(next[0],next[1]));

            else if ( dr == 1 )
            {
            	infotable.addBodyRow(JobSpecString.getLineRow(next[0],next[1]));
            }
            
            else if ( next[0].startsWith(label_Version))
            {
                // In multi-item jobs each version row becomes its own small table, with the item
                // spec text taken from the third cell when specs are requested.
                if (job.dataRFQMatrix.isMultiItem())
                {
                    P3HTML.Table itemtable = new P3HTML.Table();
                    itemtable.setProperty("class", "job-specifications");
                    itemtable.setProperty("width", "100%" );
                    itemtable.setStyle(P3HTML.getFontStyle(settings[1]));

                    String spec = "";
                    if ( settings[11] == 1 && next.length > 2 )
                    {
                        spec = next[2];
                    }
                    itemtable.addBodyRow(JobSpecString.getLineRow(next[0] + " " + next[1], spec ));

                    infotable.getLastPeer().setNext(itemtable);
                }
                
                else
                {
                    P3HTML.HTMLObject vilabel = new P3HTML.HTMLObject("P", next[0] +": "+next[1] );
                    vilabel.setProperty("style", "p3doc-text-heading");
                    // Single-item version headings are linked in only when the version has a
                    // label.
                    if ( !next[1].isEmpty())
                        infotable.getLastPeer().setNext(vilabel);
                }
                
            }
            
            else if ( next[0].equals(label_Supplier) )
            {
                // Each Supplier header starts a fresh grid, and later body and footer rows attach
                // to the newest grid.
                table = new P3HTML.Table();
                table.setProperty("class", "p3doc-report-table");
                table.setProperty("width", "100%" );
                table.setStyle(P3HTML.getFontStyle(settings[1]));
                infotable.getLastPeer().setNext(table);
                
                table.addHeadRow(row);
            }
            
            else if ( next[0].equals(label_Average) || next[0].equals(label_Savings) )
            {
                table.addFootRow(row);
            }
            
            else // skip empty rows
            {
                // Blank separator rows such as emptyRow are dropped here.
                if ( !next[0].equals("") || !next[1].equals("") )
                    table.addBodyRow(row);
            }
            
        }
        
        // Rounded corners go on the info table only; the chained grids keep their own styling.
        infotable.addBottomRoundCorners();
        return infotable;
        
    }
         
    /**
     * Produces the comparison as a list of string rows: job and report time, optional spec and
     * shipping rows, then per version a header row, one row per supplier and response field, and
     * average and savings rows.
     */
    public static ArrayList<String[]> getBidComparisonData( Job_Record_Data job, int[] settings )
    {
        ArrayList<String[]> tableRows = new ArrayList<String[]>();
        
        tableRows.add(makeDataLine("Job Number - Name:" , job.toString()));
        tableRows.add(makeDataLine("Report Date/Time:" , user.getCurrentDateTimeString()));
        
        if ( settings[11] == 1 )
        {
            for ( String[] next : JobSpecString.getSpecsAndShippingDataRows(job))
                tableRows.add(next );
        }
        
        // This writes the shared static label, so the version rows and the later row dispatch in
        // buildComparisonReport both use the current job's wording.
        if ( job.dataRFQMatrix.isMultiItem())
            label_Version = "Item";
        else
            label_Version = "Version";

        // settings[19] below 0 means all versions: the slot is set to each index in turn because
        // addItemBidCompRows and its helpers read the version from it, and it is put back to -1
        // afterwards.
        if ( settings[19] < 0 )
        {
            int vic = job.dataRFQMatrix.getVICount();
            for ( int vi = 0; vi<vic; vi++ )
            {
                settings[19] = vi;
                addItemBidCompRows(job, settings, tableRows);            
            }
            settings[19] = -1;
        }
        else
        {
            addItemBidCompRows(job, settings, tableRows);            
        }
        
        return tableRows;
    }
    
    /**
     * Appends one version's block. stringHolder carries per-row values shared with getDataRow and
     * getDataAverageRow: 0 supplier label, 1 response status, 2 field label, 3 version label, 4
     * implied quantity, 5 display-option text.
     */
    private static void addItemBidCompRows( Job_Record_Data job, int[] settings, ArrayList<String[]> tableRows )
    {
        int vi = settings[19];

        int vc = job.dataRFQMatrix.getVICount();
        int qc = job.dataRFQMatrix.getQCount(vi);
        int fc = job.dataRFQMatrix.getFCount(vi);
        
        tableRows.add(emptyRow);
        
        String[] stringHolder = new String[6];
        stringHolder[3] = job.dataRFQMatrix.getVILabel(vi);
        stringHolder[4] = job.job_Record.getStringValue("IMPLQNT");
        // settings[14] indexes Job_Print_Dialog.CPXOPTIONS, so it must lie within that array's
        // range.
        stringHolder[5] = Job_Print_Dialog.CPXOPTIONS[settings[14]];
    
        // The version heading is added when there are several versions or the single version has a
        // label. Its number is shown one-based, so index 0 prints as 1.
        if ( vc > 1 || !stringHolder[3].isEmpty() )
        {
            tableRows.add(emptyRow);
            
            String[] viRow = new String[3];
            tableRows.add(viRow);        
            viRow[0] = label_Version + ": " + (vi+1);
            viRow[1] = stringHolder[3];
            viRow[2] = "";
            if ( job.dataRFQMatrix.isMultiItem())
                viRow[2] += job.dataRFQMatrix.itm.getSpecTextAt(vi);
        }
        
        // Quantity columns run from q = 0 to q = qc, so the row has 4 label cells plus qc + 1
        // quantities; with qc = 2 that is cells 4, 5 and 6 in an array of length 7.
        String[] headerRow = new String[qc+5];
        tableRows.add(headerRow);

        headerRow[0] = label_Supplier;
        headerRow[1] = "Bid Status";
        headerRow[2] = "Response Field";
        headerRow[3] = "Displayed AS";
        for ( int q = 0; q<=qc; q++ )
            headerRow[q+4] = job.dataRFQMatrix.getQuantityText(vi, q, stringHolder[4]);
        
        int supplierCounter = 0;
        for ( Object next : job.bidder_List )
        {
            Data_RFQ_Bid bidrec = (Data_RFQ_Bid) next;
            
            boolean skip = false;
            // settings[12] drops late bids and settings[13] drops empty bids; the numbering below
            // counts only the bids that remain.
            if ( settings[12] == 1 && bidrec.isLate())
                skip = true;
            if ( settings[13] == 1 && bidrec.isEmpty())
                skip = true;

            if ( !skip )
            {
                supplierCounter++;
                stringHolder[0] = "Supplier "+supplierCounter;
                // Any positive settings[15] shows the bidder's name instead of the anonymous
                // "Supplier n".
                if ( settings[15] > 0 )
                    stringHolder[0] = bidrec.getStringValue("BDNAME");
                stringHolder[1] = bidrec.getResponseStatus();

                // settings[18] below 0 means all response fields, using the same slot-as-cursor
                // pattern as settings[19], so getDataRow can read the field index from the array.
                if ( settings[18] < 0 )
                {
                    for ( int f = 0; f < fc; f++ )
                    {
                        stringHolder[2] = job.dataRFQMatrix.getFLabel(vi,f);
                        settings[18] = f;
                        tableRows.add(getDataRow( settings, bidrec, settings[14], stringHolder ));
                    }
                    settings[18] = -1;
                }
                else
                {
                    stringHolder[2] = job.dataRFQMatrix.getFLabel(vi, settings[18]);
                    tableRows.add(getDataRow( settings, bidrec, settings[14], stringHolder ));
                }
            }
        }
        
        // The average and savings rows follow the same field selection, two rows per field, after
        // all supplier rows.
        if ( settings[18] < 0 )
        {
            for ( int f = 0; f < fc; f++ )
            {
                stringHolder[2] = job.dataRFQMatrix.getFLabel(vi,f);
                settings[18] = f;
                tableRows.add(getDataAverageRow(settings, job, stringHolder, false));
                tableRows.add(getDataAverageRow(settings, job, stringHolder, true));
            }
            settings[18] = -1;
        }
        else
        {
            stringHolder[2] = job.dataRFQMatrix.getFLabel(vi,settings[18]);
            tableRows.add(getDataAverageRow(settings, job, stringHolder, false));

            tableRows.add(getDataAverageRow(settings, job, stringHolder, true));
        }
        
    }
    
    /**
     * Builds an Average row, or a Savings Opportunity row when savings is true, for the version in
     * settings[19] and the field in settings[18], with values from the job's averaging and savings
     * methods.
     */
    private static String[] getDataAverageRow( int[] settings, Job_Record_Data job, String[] stringHolder, boolean savings )
    {
        int vi = settings[19];
        int f = settings[18];
        
        int qc = job.dataRFQMatrix.getQCount(vi);
        
        String[] row = new String[qc+5];

        row[0] = label_Average;
        row[1] = "";
        row[2] = stringHolder[2];
        row[3] = stringHolder[5];
        

        if ( savings)
            row[0] = label_Savings;
        
        for ( int q = 0; q<=qc; q++ )
        {
            if ( savings)
            {
                row[q+4] = job.getSavingsAmt(vi, q, f, settings[14], stringHolder[4]);
            }
            else
            {
                row[q+4] = job.getAverageBid(vi, q, f, settings[14], stringHolder[4]);
            }
        }
        return row;
    }
    
    /**
     * Builds one supplier's row of bid values for the current version and field. The quantity
     * count comes from the bid's own price matrix, so its length follows that bid.
     */
    private static String[] getDataRow( int[] settings, Data_RFQ_Bid bidrec, int cpx, String[] stringHolder )
    {
        int vi = settings[19];
        int f = settings[18];
        
        int qc = bidrec.getPriceMatrix().getQCount(vi);
        
        String[] row = new String[qc+5];

        row[0] = stringHolder[0];
        row[1] = stringHolder[1];
        row[2] = stringHolder[2];
        row[3] = stringHolder[5];
        
        for ( int q = 0; q<=qc; q++ )
        {
            row[q+4] = bidrec.getPriceMatrix().getBidValueString(vi, q, f, true, cpx, stringHolder[4]);
        }
        
        return row;
    }

    /**
     * Job details report: a fixed header, then sections switched on by settings[5] to settings[11]
     * in a set order, with bidding results always attempted between cost and statistics.
     */
    public static P3HTML.WebPageDocument getBiddingReport( Job_Record_Data job, int[] settings )
    {
        String title = "Job Details Report";
        
        P3HTML.WebPageDocument page = new P3HTML.WebPageDocument( title+": " + job.toString() );
        page.addContent(P3HTML.getBanner(title));
        
        page.addContent ( getHeaderTable(job));
            
        if ( settings[5] == 1 )
            page.addContent( getNotesHistoryTable(job));

        if ( settings[6] == 1 )
            page.addContent( getOrderTable(job));

        if ( settings[7] == 1 )
            page.addContent( getPerformanceHTML(job));

        if ( settings[8] == 1 )
            page.addContent( getSavingsTable(job));
            
        if ( settings[9] == 1 )
            page.addContent( getJobCostHTML(job));
            
        // getBiddingResults returns null without the "ViewBids" right or when settings[0] is -1.
        page.addContent( getBiddingResults(job, settings));
            
        if ( settings[10] == 1 )
            page.addContent( getStatsHTML(job));
            
        if ( settings[11] == 1 )
            page.addContent( getSpecsAndShippingBlock(job));
        
        return page;
    }
    
    /**
     * Summary table at the top of detail and cost reports. Optional fields appear only when
     * non-empty, and the item, quantity allowance and currency rows are omitted when their
     * builders return null.
     */
    private static P3HTML.Table getHeaderTable( Job_Record_Data job)
    {
        P3HTML.Table table = new P3HTML.Table();
        table.setProperty("class", "job-specifications");
        table.setProperty("width", "100%" );

        table.tbody.addSubNode(JobSpecString.getSubHeadingRow("Job Number - Name: ", job.toString()));
        
        String cust = job.job_Record.getStringValue("JOBDEPT");
        if ( !cust.equals("") )
            table.addBodyRow(getLineRow("Customer:", cust));
        
        table.addBodyRow(getItemRow(job));
        
        String proj = job.job_Record.getStringValue("JOBCAT");
        if ( !proj.equals("") )
            table.tbody.addSubNode(getLineRow("Project:", proj));
        
        String type1 = job.job_Record.getStringValue("Reprint");
        if ( !type1.equals("") )
            table.addBodyRow(getLineRow( user.networkdata.getJobType1ListLabel() + ":", type1));
        
        String type2 = job.job_Record.getStringValue("InventoryType");
        if ( !type2.equals("") )
            table.addBodyRow(getLineRow( user.networkdata.getJobType2ListLabel() + ":", type2));
        
        String salesrep =  job.job_Record.getStringValue("SALESREP");
        if ( !salesrep.equals("") )
            table.addBodyRow(getLineRow( user.networkdata.getSalesRepListLabel() + ":", salesrep));

        // JOBSTATUS is stored as a byte code and turned into text by Util_JobStatus.
        table.addBodyRow(getLineRow("Job Status:", Util_JobStatus.getStatus(job.job_Record.getbyteValue("JOBSTATUS"))));
        
        table.addBodyRow( getOverUnderRow( job ));
        
        table.addBodyRow( getCurrencyRow( job ));
        
        table.addBottomRoundCorners();
        return table;
    }
    
    /**
     * Notes and history require the "CanOrder" right; without it the caller receives null and adds
     * nothing.
     */
    private static P3HTML.Table getNotesHistoryTable( Job_Record_Data job)
    {
        if (!Data_Network.hasRight( user.getMyEnterpriseRecord(), "CanOrder"))
            return null;
        
        P3HTML.Table table = new P3HTML.Table();
        table.setProperty("width", "100%" );
        table.setProperty("class", "job-specifications");
        table.addBodyRow(JobSpecString.getSubHeadingRow("Notes & History: ", job.toString()));
        table.addBodyRow(JobSpecString.getNoteRow( "Job Notes:", job.job_Record.getStringValue("MYNOTE")));        
        table.addBodyRow(JobSpecString.getNoteRow( "Job History:", job.job_Record.getStringValue("HISTORY")));
        table.addBottomRoundCorners();
        return table;
    }
    
    /**
     * Builds the order and cost section from a fresh Job_Record_CostModel loaded from the job; it
     * returns null without the "Costing" right.
     */
    private static P3HTML.HTMLObject getJobCostHTML( Job_Record_Data job)
    {
        if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "Costing"))
            return null;
        
        Job_Record_CostModel cm = new Job_Record_CostModel();
        cm.loadJob(job);
        
        Job_Record_CostModel.Job_Record_PaymentModel pm = cm.getPmtTableModel();
        
        String cs = job.job_Record.getStringValue("CURSYMBOL");

        P3HTML.Div container = new P3HTML.Div();
        container.setProperty("class", "p3doc-round-corner-wrap");

        if ( job.order.getLineItems().size() > 0 )
        {
            container.addSubNode(getHeadingText("Order Details"));
            container.addSubNode( getOrderItemsAndTotalsTable(job));

            // The cost table is shown only when the model has more than one row and the payment
            // table only when it has more than two.
            if ( cm.getRowCount() > 1)
                container.addSubNode(Job_Panel_Cost_Data.getCostTableHTML(new JTable(cm), cs));

            if ( pm.getRowCount() > 2 )
                container.addSubNode(Job_Panel_Cost_Data.getPmtTableHTML(new JTable(pm), cs));
        }
        else
            container.addSubNode(getHeadingText("Order Details: Nothing Ordered"));
        
        return container;
    }

    /**
     * Order section: "Job not Awarded" when there is no winning bid; otherwise authorization
     * details, or a not-authorized note, followed by the awarded supplier's name.
     */
    private static P3HTML.Table getOrderTable( Job_Record_Data job)
    {
        if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "CanOrder"))
            return null;
        
        P3HTML.Table table = new P3HTML.Table();
        table.setProperty("width", "100%" );
        table.setProperty("class", "job-specifications");
        table.addBodyRow(JobSpecString.getSubHeadingRow("Order Information: ", job.toString()));      

        Data_RFQ_Bid winningBid = job.getWinningBidRecord();
        if (winningBid == null)
        {    
            table.addBodyRow(JobSpecString.getLineRow( "Order Status", "Job not Awarded"));
            return table;
        }
        
        String authorizer = job.job_Record.getStringValue("OrderAuthorizer");
        String authname = job.job_Record.getStringValue("OrderAuthName");
        String orderDate = getFormattedDate("OrderDate", job);
        
        String cs = job.job_Record.getStringValue("CURSYMBOL");
        double orderAmt = P3Util.stringToDouble(job.job_Record.getStringValue("ORDPRICE"));
        double orderQty = P3Util.stringToDouble(job.job_Record.getStringValue("ORDQUANT"));

        // A job counts as authorized when either the authorizer or the authorizer name is
        // non-empty.
        if ( (authname + authorizer).length()>0 )
        {
            table.addBodyRow(getLineRow( "Authorized By:", authname + " - " + authorizer ));            
            table.addBodyRow(getLineRow( "Order Date:", orderDate ));            
            table.addBodyRow(getLineRow( "Order Price:", cs + Global.moneyFormat.format(orderAmt) ));
            table.addBodyRow(getLineRow( "Order Quantity:", Global.quantityFormat.format(orderQty) ));
            table.addBodyRow(getLineRow( user.networkdata.getPOString() + ":", job.job_Record.getStringValue("ORDNUM")));
        }
        else
            table.addBodyRow(getLineRow( "Authorized By:", "Order Not Authorized" ));            
        
        Data_RFQ_Bid bidrec = job.getWinningBidRecord();
        if ( bidrec != null )
            table.addBodyRow(getLineRow( "Awarded Supplier:", bidrec.getStringValue("BDNAME")));
            
        table.addBottomRoundCorners();
        return table;
    }
    
    /**
     * Combines the quality rating and note with the performance table from PerformancePanel.
     */
    private static P3HTML.HTMLObject getPerformanceHTML( Job_Record_Data job)
    {
        P3HTML.Div container = new P3HTML.Div();
        container.setProperty("class", "p3doc-round-corner-wrap");
        container.addSubNode(getHeadingText("Production Performance: " + job.toString()));
            
        P3HTML.Table table = new P3HTML.Table();
        table.setProperty("width", "100%" );
        table.setProperty("class", "job-specifications");        
        table.addBodyRow(JobSpecString.getLineRow("Quality Rating:", job.getRatingString("STRING_RATING")));
        table.addBodyRow(JobSpecString.getNoteRow("Quality Note:", job.job_Record.getStringValue("SUPNOTE")));
        table.addBottomRoundCorners();
        container.addSubNode(table);
        
        container.addSubNode( PerformancePanel.getHTMLTable(job));
        
        return container;
    }

    /**
     * Savings figures come from the job's precomputed savingsQty, savingsStart, savingsPri and
     * savingsAmt fields, with sb1 and sb2 as the benchmark and final labels.
     */
    private static P3HTML.Table getSavingsTable( Job_Record_Data job)
    {
        if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "CanOrder"))
            return null;
        
        P3HTML.Table table = new P3HTML.Table();
        table.setProperty("width", "100%" );
        table.setProperty("class", "job-specifications");
        table.addBodyRow(JobSpecString.getSubHeadingRow("Savings Information: ", job.toString()));      

        table.addBodyRow(JobSpecString.getLineRow("Order Quantity:",Global.quantityFormat.format(job.savingsQty)));
        table.addBodyRow(JobSpecString.getLineRow("Benchmark: " + job.sb1 + ":", Global.moneyFormat.format(job.savingsStart)));
        table.addBodyRow(JobSpecString.getLineRow("Final Amount: " + job.sb2 + ":", Global.moneyFormat.format(job.savingsPri)));
        table.addBodyRow(JobSpecString.getLineRow("Savings Amount: ", Global.moneyFormat.format(job.savingsAmt)));

        table.addBodyRow(JobSpecString.getLineRow("Savings Category:", job.job_Record.getStringValue("SAVETYPE")));
        table.addBodyRow(JobSpecString.getNoteRow("Savings Note:", job.job_Record.getStringValue("SAVENOTE")));
        
        table.addBottomRoundCorners();
        return table;
    }
    
    /**
     * settings[0] selects what to show: -1 shows no bids, -2 shows every bid not filtered by
     * settings[12] and [13], and any other value is an index into bidder_List.
     */
    private static P3HTML.HTMLObject getBiddingResults( Job_Record_Data job, int[] settings )
    {
        if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "ViewBids"))
            return null;
        
        int selSupplier = settings[0];
        
        P3HTML.WebPageDocument container = new P3HTML.WebPageDocument("");
    
        if ( selSupplier == -1 )
            return null;
        
        if ( selSupplier == -2 )
        {
            for ( int k = 0; k < job.bidder_List.size(); k++ )
            {
                Data_RFQ_Bid bidrec = job.bidder_List.get(k);
                
                boolean include = true;

                if ( settings[13] == 1 && bidrec.isEmpty() )
                    include = false;

                if ( settings[12] == 1 && bidrec.isLate() )
                    include = false;
                
                if ( include )
                {
                    P3HTML.Div div = new P3HTML.Div();
                    div.setProperty("class", "p3doc-round-corner-wrap");
                    div.addSubNode(getBidRespHeader(job, k, settings));
                    div.addSubNode(getBidRespGrid(job, k, settings));
                    container.addContent(div);
                }
            }
        }
        
        else
        {
            P3HTML.Div div = new P3HTML.Div();
            div.setProperty("class", "p3doc-round-corner-wrap");
            div.addSubNode(getBidRespHeader(job, selSupplier, settings));
            div.addSubNode(getBidRespGrid(job, selSupplier, settings));
            container.addContent(div);
        }
        

        
        return container.getContent();
    }
    
    /**
     * Builds a bidder's title followed by an info table. The result is null when the price matrix
     * is missing or throws; the table is chained after the title, so returning the title returns
     * both.
     */
    public static P3HTML.HTMLObject getBidRespHeader(Job_Record_Data job, int bidindex, int[] settings )
    {
        Data_RFQ_Bid bidrec = job.bidder_List.get(bidindex);
        
        Data_RFQ_Matrix matrix;

        try
        {
            matrix = bidrec.getPriceMatrix();
        }
        catch (Exception e)
        {
            return null;
        }

        if ( matrix == null )
            return null;
        
        // getBidderTitle returns null for settings[15] values other than 0, 1 or 2, so this method
        // needs one of those.
        P3HTML.HTMLObject retval = getBidderTitle ( bidrec, settings );

        P3HTML.Table table = new P3HTML.Table();
        table.setProperty("width", "100%" );
        table.setProperty("class", "job-specifications");
        
        table.addBodyRow(getBidderInfoRows ( bidrec, settings ));
        
        retval.getLastPeer().setNext(table);

        // settings[16] adds the bid's header information rows and settings[17] adds the supplier
        // comment.
        if ( settings[16] == 1 )
            table.addBodyRow( matrix.getBidResponseHeaderInformationTable().getBodyRows());
        
        if ( settings[17] == 1 )
            table.addBodyRow( JobSpecString.getNoteRow( "Supplier Comment:",  matrix.getBidParam("ResponseComment")));
        
        table.addBodyRow( getFilesRow(matrix));
        table.addBottomRoundCorners();
        
        return retval;
    }
    
    /**
     * Returns the bid's price grid for the version in settings[19] and the display option in
     * settings[14]. Declined bids, missing matrices and matrices that throw yield null.
     */
    private static P3HTML.HTMLObject getBidRespGrid(Job_Record_Data job, int bidindex, int[] settings )
    {
        Data_RFQ_Bid bidrec = job.bidder_List.get(bidindex);
        
        Data_RFQ_Matrix matrix;
        try
        {
            matrix = bidrec.getPriceMatrix();
        }
        catch (Exception e)
        {
            return null;
        }

        if ( matrix == null )
            return null;

        String isDeclined = matrix.getBidParam("ResponseNoBid");
        if ( isDeclined.equals("declined"))
            return null;

    	int selVI = settings[19];
    	int cpx = settings[14];
        
        // Assortment matrices are rendered as items, all others as versions.
        if ( matrix.assortment)
            return matrix.getItemsP3HTMLObject(selVI, cpx);

        return matrix.getVersionsP3HTMLTable( selVI, cpx);
        
    }
    
    
    /**
     * Builds an Attachments row listing every File node of the bid matrix as a link. The label
     * carries a purge date, and the row is null when there are no files.
     */
    private static P3HTML.Row getFilesRow( Data_RFQ_Matrix matrix )
    {
        ArrayList files = new ArrayList();
        if ( matrix.getNodes().getChildren().hasChildren() )
        {
            files = matrix.getNodes().getChildren().getChildren().findOccurancesOfSibblings("File",files);            
        }

        if ( files != null && !files.isEmpty())
        {
            String attachmentsLabel = "";
            // If ResponseReceivedUTC is missing or unparseable the time stays 0, so after the
            // fixed 90-day offset (90 × 24 × 3600 × 1000 = 7,776,000,000 ms) the shown date is 90
            // days after the epoch.
            long purgeUTC = 0;
            
            try
            {
                purgeUTC = Long.parseLong(matrix.getBidParam("ResponseReceivedUTC"));
            }
            catch ( Exception e) {}

            // attachments are purged 90 days after the response was received
            purgeUTC += 90*24*3600*1000L;
            attachmentsLabel += "Attachments<br />";
            attachmentsLabel += "Purge Date: " +user.getDateFormat().format((new Date(purgeUTC)));
                    
            String attachmentsContent = "";
            for ( int i = 0; i < files.size(); i++ )
            {
                ParseXML sfn = (ParseXML) files.get(i);
                ParseXML node = new ParseXML("A", sfn.getNodeParm("name"));
                node.setNodeParm("target", "_blank");
                node.setNodeParm("href", sfn.getNodeParm("url"));
                // Each file becomes an anchor opening in a new window, so the cell content is
                // already markup.
                attachmentsContent += node.getXML() + "<br />";
            }

            P3HTML.Row line = getLineRow(attachmentsLabel, attachmentsContent);
            ArrayList cells = line.findOccurancesOf("TD", new ArrayList<ParseXML>());
            // The cells are flagged as already encoded so the anchors and <br /> tags are emitted
            // instead of escaped.
            for ( int i = 0; i < cells.size(); i++ )
                ((P3HTML.Cell) cells.get(i)).alreadyHTMLEncoded = true;
            
            return line;
        }

        return null;
        
    }
    

    /**
     * Heading for one bidder. For settings[15] 0 it increments settings[24] before using it, so
     * successive calls print "# 1", "# 2" and so on as long as the caller keeps the same array;
     * values 1 and 2 print the bidder name.
     */
    public static P3HTML.HTMLObject getBidderTitle ( Data_RFQ_Bid bidrec, int[] settings )
    {
        int supVis = settings[15];
        
        if ( supVis == 0 )
        {
            settings[24]++;
            return getHeadingText ( "Supplier: # " + (settings[24]) );
        }
        if ( supVis == 1 )
            return getHeadingText( "Supplier: " + bidrec.getStringValue("BDNAME") );
        if ( supVis == 2 )
            return getHeadingText( "Supplier: " + bidrec.getStringValue("BDNAME") );
        
        return null;
    }
    
    /**
     * Returns the bidder's info rows as a detached chain. Contact and email appear only when
     * settings[15] is 2, and the response status is always present.
     */
    public static P3HTML.Row getBidderInfoRows ( Data_RFQ_Bid bidrec, int[] settings )
    {
        P3HTML.HTMLObject container = new P3HTML.HTMLObject( "container" );

        if ( settings[15] == 2 )
        {                    
            container.addSubNode(getLineRow( "Contact:", bidrec.getStringValue("BDCONTACT") + " - " + bidrec.getStringValue("BDPHONE")));
            container.addSubNode(getLineRow( "Email:", bidrec.getStringValue("BDEMAIL") ));
        }
        
        container.addSubNode(getLineRow( "Response Status:", bidrec.getResponseStatus()));
        
        // The first row is unparented from the temporary container so the chain of rows can be
        // added to another table.
        P3HTML.Row retval = (P3HTML.Row) container.getChildren();
        if (retval != null)
            retval.unparentMe();        
        return retval;
    }

    /**
     * One statistics row per version, quantity and response field, computed over all bids. Savings
     * opportunity is average minus lowest, so an average of 120 and a lowest bid of 100 give 20,
     * formatted with the field's number format.
     */
    public static P3HTML.HTMLObject getStatsHTML( Job_Record_Data job )
    {
        P3HTML.Div div = new P3HTML.Div();
        div.setProperty("class", "p3doc-round-corner-wrap");
        div.addSubNode(getHeadingText("Bidding Statistics: " + job.toString()));   
        
        P3HTML.Table table = new P3HTML.Table();
        table.setProperty("width", "100%" );
        table.setProperty("class", "p3doc-report-table");
        div.addSubNode(table);

        P3HTML.Row row = table.addHeadRow(new P3HTML.Row());
        if ( job.dataRFQMatrix.assortment )
            row.addCell("Item");
        else
            row.addCell("Version");
            
        row.addCell("Quantity");
        row.addCell("Cost Type");
        row.addCell("Average");
        row.addCell("Highest");
        row.addCell("Lowest");
        row.addCell("Savings Opportunity");

        for ( int v = 0; v < job.dataRFQMatrix.getVICount(); v++ )
        {
            String vlabel = job.dataRFQMatrix.getVILabel(v);

            for ( int q = 0; q < job.dataRFQMatrix.getQCount(v); q++ )
            {
                String qlabel = job.dataRFQMatrix.getQLabel(v, q);

                for ( int f = 0; f < job.dataRFQMatrix.getFCount(v); f++ )
                {
                    String flabel = job.dataRFQMatrix.getFLabel(v,f);
                    double ave = job.getAverageBidValue( v, q, f, false, -1, "" );
                    double high = job.getHighestBidValue( v, q, f, -1 );
                    double low = job.getLowestBidValue( v, q, f, -1 );
                    NumberFormat nf = job.dataRFQMatrix.getNumberFormat(v,f);

                    P3HTML.Row next = table.addBodyRow( new P3HTML.Row());
                    next.addCell(vlabel);
                    next.addCell(qlabel);
                    next.addCell(flabel);
                    next.addCell(nf.format(ave));
                    next.addCell(nf.format(high));
                    next.addCell(nf.format(low));
                    next.addCell(nf.format(ave-low));
                }
            }
        
        }        
        
        return div;
    }
    
    /**
     * The caller's settings array is changed in place, so anything that reads it after this call
     * sees approvals off and the order-only mode.
     */
    public static P3HTML.WebPageDocument getJobWOReport ( Job_Record_Data job, int[] settings )
    {
        settings[3] = 0; // no approvals on WO report
        settings[2] = 0; // order only
        return getJobOrderReport( job, settings, "Work Order" ) ;
    }

    /**
     * The title is the enterprise's label 4, the same label used for the order number in
     * getOrderInfoBlock.
     */
    public static P3HTML.WebPageDocument getJobPOReport ( Job_Record_Data job, int[] settings )
    {
        return getJobOrderReport( job, settings, user.getEnterpriseLabel(4) );
    }
    
    /**
     * Order document. Without a winning bid only "Job not Awarded" is returned; otherwise
     * settings[2] picks which of the top terms, order details and terms sections appear.
     */
    public static P3HTML.WebPageDocument getJobOrderReport ( Job_Record_Data job, int[] settings, String title )
    {
        int rpttype = settings[2];
        
        P3HTML.WebPageDocument page = new P3HTML.WebPageDocument( title+": " + job.toString() );
        Data_RFQ_Bid winningBid = job.getWinningBidRecord();
        if (winningBid == null)
        {
            page.addContent( new P3HTML.HTMLObject("div", "Job not Awarded"));
            return page;
        }
        
        page.addContent( P3HTML.getBanner(title) );
        page.addContent( getDocumentHeader( getOrderInfoBlock(job, settings), winningBid.getSupplierRecord(), "Ordered By" ));
        
        // Top terms appear in the order-and-terms and terms-only modes.
        if ( settings[2] != PO_ORDER_ONLY )
            page.addContent( getTopTermsBlock(settings));
        
        if ( rpttype != PO_TERMS_ONLY )
        {
            page.addContent( JobSpecString.getHeadingText( "Order Details"));
            
            page.addContent( JobSpecString.getOrderItemsAndTotalsTable(job) );
            
            // settings[3] adds the approval table, settings[4] (read in getGeneralOrderInfoTable)
            // switches to the item's own PO table.
            if ( settings[3] == 1 )
                page.addContent( getApprovalTable( job ));
            
            
            page.addContent( getGeneralOrderInfoTable( job, settings ));

            page.addContent( JobSpecString.getSpecsAndShippingBlock(job) );
        }
        
        // The terms table dereferences the winning bid, which this method has already checked for
        // null.
        if ( rpttype != PO_ORDER_ONLY )
        {
            page.addContent( JobSpecString.getHeadingText( "Terms & Conditions" ));
            page.addContent( getPOTermsTable( job, settings ));
        }
        
        return page;
    }
    
    /**
     * Shows the user's default text 9 above the order; it returns null when that text is empty.
     */
    private static P3HTML.HTMLObject getTopTermsBlock( int[] settings )
    {
        String upperTerms = user.getDefText(9);
        if ( upperTerms.isEmpty() )
            return null;
        
        P3HTML.Table msgTable = new P3HTML.Table();
        msgTable.setStyle("max-width: 100%;width: 100%;border-spacing: 0 0px;margin-bottom: 10px; margin-top: 0px;clear: both; background: #eeeeee; border-radius: 10px; ");
        P3HTML.Row msgrow = msgTable.addRow();
        P3HTML.Cell msgCell = msgrow.addCell("");
        // The text is HTML-encoded here and then marked as encoded, so it is not escaped a second
        // time.
        msgCell.addSubNode(new P3HTML.HTMLObject( "div", P3Util.encodeToHtmlText(upperTerms, true, true)).setContentsHTMLEncoded(true));
        msgCell.setStyle(P3HTML.getFontStyle(settings[1]));
        
        return msgTable;
    }
    
    /**
     * Terms section: supplier payment terms (column 22) and supplier number (column 19) when set,
     * then the user's default text 10. It needs a winning bid, since it calls getSupplierRecord on
     * it directly.
     */
    private static P3HTML.Table getPOTermsTable(  Job_Record_Data job, int[] settings )
    {
        P3HTML.Table termsTable = new P3HTML.Table();
        termsTable.setProperty("class", "job-specifications");
        
        Data_Row_Supplier supplier =  job.getWinningBidRecord().getSupplierRecord();
        if ( supplier != null )
        {
            String sterms = supplier.getVal(22);
            if ( !sterms.isEmpty() )
                termsTable.addBodyRow(getLineRow( "Payment Terms: ", sterms ));
        
            String scode = supplier.getVal(19);
            if ( !scode.isEmpty() )
                termsTable.addBodyRow(getLineRow( "Supplier Number: ", scode ));
        }
        
        String terms = P3Util.encodeToHtmlText( user.getDefText(10), true, true);
        if (!terms.isEmpty())
        {
            P3HTML.Row row = termsTable.addBodyRow(getNoteRow( "", terms ));
            // The terms text is encoded above and the cell marked as encoded, so line breaks
            // survive as markup without double escaping.
            row.getLastCell().setStyle(P3HTML.getFontStyle(settings[1])).setContentsHTMLEncoded(true);
        }
        termsTable.addBottomRoundCorners();
        return termsTable;
    }
    
    /**
     * Job details for an order. Each date row appears only when its X-flag byte is 0 and the date
     * is set, and optional rows are added only when their builders produce them.
     */
    private static P3HTML.Table getGeneralOrderInfoTable( Job_Record_Data job, int[] settings )
    {
        P3HTML.Table specTable = new P3HTML.Table();
        specTable.setProperty("class", "job-specifications");

        specTable.addBodyRow(JobSpecString.getSubHeadingRow("Job Name - Number: ", job.toString()));

        if ( job.job_Record.getbyteValue("XTOPRNDATE" ) == 0 && job.job_Record.getDateValue("TOPRNDATE") != null)
            specTable.addBodyRow(JobSpecString.getLineRow( "Art Ready: ", getFormattedDate("TOPRNDATE", job)));
        
        if ( job.job_Record.getbyteValue("XPROOFDATE" ) == 0 && job.job_Record.getDateValue("PROOFDATE") != null)
            specTable.addBodyRow(JobSpecString.getLineRow( "Proof Due: ", getFormattedDate("PROOFDATE", job)));
        
        if ( job.job_Record.getbyteValue("XDUEDATE" ) == 0 && job.job_Record.getDateValue("DUEDATE") != null)
            specTable.addBodyRow(JobSpecString.getLineRow( "Delivery Due: ", getFormattedDate("DUEDATE", job)));
        
        // settings[4] shows the item's PO table in place of the plain item code row.
        if ( settings[4] == 1 )
            specTable.tbody.addRow(getItemInfoRow( job ));
        else
            specTable.tbody.addRow(JobSpecString.getItemRow(job));
        
        specTable.tbody.addRow(JobSpecString.getOverUnderRow( job ));
        specTable.tbody.addRow(JobSpecString.getCurrencyRow( job ));
        specTable.tbody.addRow(JobSpecString.getEstNumRow( job ));
        specTable.tbody.addRow(JobSpecString.getCustAcctCodeSpecRow( job ));
        specTable.tbody.addRow(JobSpecString.getOptionalJobHeaderRows( job ));
        
        if ( !job.job_Record.getStringValue("ORDNOTES").equals("") )
            specTable.tbody.addRow(getNoteRow("Order Instructions: ", job.job_Record.getStringValue("ORDNOTES")));
        
        specTable.addBottomRoundCorners();
        return specTable;
    }
    
    /**
     * Approval table: the authorizer comes from the ORDDATA sub-nodes, and the order contact
     * resolves the creator's email to a user name when the network knows it, else shows the email
     * alone.
     */
    private static P3HTML.Table getApprovalTable(Job_Record_Data job)
    {
        P3HTML.Table table = new P3HTML.Table();
        table.setProperty("class", "job-specifications");
        
        ParseXML orderdata = job.job_Record.getParseXMLValue("ORDDATA");
        String authorizer = orderdata.getValueOfFirstSubNode("OrderAuthorizer");
        String authname = orderdata.getValueOfFirstSubNode("OrderAuthName");
        if ( (authname + authorizer).length()>0 )
        {
            table.addBodyRow(getLineRow( "Authorized By: ", authname + " (" + authorizer + ")" ));            
            table.addBodyRow(getLineRow( "Order Date: ", getFormattedDate("OrderDate", job) ));            
        }
        else
            table.addBodyRow(getLineRow( "Authorized By: ", "Order Not Authorized" ));            
            
        
        String ordereremail = job.job_Record.getStringValue("CREATOR");
        String orderername;
        ParseXML userRec = user.networkdata.getRecordForUserEmail(ordereremail);
        if ( userRec == null)
            orderername = ordereremail;
        else
            orderername = userRec.getValueOfFirstSubNode("name") + " - "+ ordereremail;
        table.addBodyRow(getLineRow( "Order Contact: ", orderername ));            
        
        table.addBottomRoundCorners();
        return table;            
    }
    
    /**
     * Puts the item record's PO table into the value cell of an "... Information" row; returns
     * null when the item or its table is missing.
     */
    private static P3HTML.Row getItemInfoRow(Job_Record_Data job)
    {
        Data_TableItems dti = Data_TableItems.get_Pointer();
        String itemindex = job.job_Record.getItemCode();
        Data_Row_Item curritem = dti.getItemRecord(itemindex);
        if (curritem != null )
        {
            P3HTML.Table itemTable = curritem.getPOTable();
            if ( itemTable != null )
            {
                itemTable.setProperty("class","rfq-price-grid-horizontal");
                P3HTML.Row row = getLineRow(dti.getGeneralItemName() + " Information", "");
                row.getLastCell().setChildren(itemTable);
                return row;
            }
        }
        return null;
    }
    
    /**
     * Order line table built from the POItem nodes of ORDDATA. The total is taken from ORDPRICE
     * rather than summed from the lines. A Tax column and tax rows appear only when the order's
     * tax rate is positive.
     */
    public static P3HTML.Table getOrderItemsAndTotalsTable(Job_Record_Data job)
    {
        Data_TableTaxRates.get_Pointer();
        String cs = job.job_Record.getStringValue("CURSYMBOL");
        double total = Job_Record_Data.getDouble(job.job_Record.getStringValue("ORDPRICE"));

        boolean hasTax = false;
        ParseXML orderdata = job.job_Record.getParseXMLValue("ORDDATA");
        ParseXML poitems = orderdata.getFirstSubNode("POItems");

        double taxrate = job.order.getTaxRate("");
        if ( taxrate > 0 )
            hasTax = true;

        P3HTML.Table mainTable = new P3HTML.Table();
        mainTable.setProperty("class", "proposal-body");
        
        P3HTML.Row labelRow = mainTable.addHeadRow(null);
        labelRow.addCell("Quantity");
        labelRow.addCell("Description");
        labelRow.addCell("Unit Price");
        labelRow.addCell("Unit Rate");
        labelRow.addCell("Total Price");

        if (hasTax)
            labelRow.addCell("Tax");

        double taxabletotal = 0;
        if ( poitems != null)
        {
            // A line with an unparseable quantity shows 0, and one with a zero or unparseable unit
            // price shows a blank unit price.
            for (int i=0; i<poitems.getSubNodeCount("POItem"); i++)
            {
                ParseXML nextLine = poitems.getNthSubNode("POItem",i);

                P3HTML.Row itemRow = mainTable.addBodyRow(null);

                int qty;
                try {qty = Integer.parseInt(P3Util.cleanNumberString(nextLine.getValue1stSubNode("Quantity")));}
                catch (Exception e) {qty = 0;}

                itemRow.addCell(Global.quantityFormat.format(qty));
                
                itemRow.addCell(nextLine.getValue1stSubNode("Description")).setAlign("left");

                double num;
                try {num = Double.parseDouble(P3Util.cleanNumberString(nextLine.getValue1stSubNode("UnitPrice")));}
                catch (Exception e) {num = 0;}
                
                if ( num == 0 )
                    itemRow.addCell("");
                else
                    itemRow.addCell(cs + Global.cpuFormat.format(num));

                itemRow.addCell(nextLine.getValue1stSubNode("UnitRate"));

                try {num = Double.parseDouble(P3Util.cleanNumberString(nextLine.getValue1stSubNode("Price")));}
                catch (Exception e) {num = 0;}

                itemRow.addCell(cs + Global.moneyFormat.format(num));

                // Only lines marked "Y" add their price to the taxable total; the Taxable flag is
                // also shown in the row.
                if ( hasTax )
                {                
                    String taxable = nextLine.getValue1stSubNode("Taxable");
                    if ( taxable.equals("Y") )
                        taxabletotal += num;
                    itemRow.addCell(taxable);
                }
            }
        }

        P3HTML.Row totalRow = mainTable.addFootRow(null);
        // "Total:" spans four columns (quantity to unit rate), so the amount lands under Total
        // Price.
        totalRow.addCell("Total:").setProperty("colspan", "4");
        totalRow.addCell(cs + Global.moneyFormat.format(total),13).setAlign("RIGHT");
        // A blank cell fills the Tax column so footer rows keep the same width as the body.
        if ( hasTax)
            totalRow.addCell("&nbsp;").alreadyHTMLEncoded = true;

        if ( hasTax)
        {
            // Tax is rate × taxable total; for a rate of 0.08 and a taxable total of 500 that is
            // 40, and with a total of 1000 the last row shows 1040.
            double tax = taxrate*taxabletotal;
            Data_Row_TaxRate tri = job.order.getTaxRateItem();
            // Split rates show two tax rows, taxable total × rate A and × rate B, while the "Total
            // + Tax" row still adds the single combined tax computed above.
            if ( tri != null && tri.isSplitRate())
            {
                P3HTML.Row taxRowA = mainTable.addFootRow(null);
                taxRowA.addCell("Tax ("+tri.getLabelA()+")").setProperty("colspan", "4");
                taxRowA.addCell(cs + Global.moneyFormat.format(taxabletotal*tri.getRateA()));
                taxRowA.addCell("&nbsp;").alreadyHTMLEncoded = true;

                P3HTML.Row taxRowB = mainTable.addFootRow(null);
                taxRowB.addCell("Tax ("+tri.getLabelB()+")").setProperty("colspan", "4");
                taxRowB.addCell(cs + Global.moneyFormat.format(taxabletotal*tri.getRateB()));
                taxRowB.addCell("&nbsp;").alreadyHTMLEncoded = true;              
            }
            else
            {
                P3HTML.Row taxRow = mainTable.addFootRow(null);
                taxRow.addCell("Tax ("+job.order.getTaxLabel()+")").setProperty("colspan", "4");
                taxRow.addCell(cs + Global.moneyFormat.format(tax));
                taxRow.addCell("&nbsp;").alreadyHTMLEncoded = true;                  
            }
            
            P3HTML.Row ttRow = mainTable.addFootRow(null);
            ttRow.addCell("Total + Tax").setProperty("colspan", "4");
            ttRow.addCell(cs + Global.moneyFormat.format(total+tax));
            ttRow.addCell("&nbsp;").alreadyHTMLEncoded = true;        }

        return mainTable;
    }

    /**
     * Request for quote page. A settings[0] value of 0 or more picks the bidder whose address
     * heads the page, while -1 or less leaves the recipient as "Confidential Recipients".
     */
    public static P3HTML.WebPageDocument generateRFQHTML( Job_Record_Data job, int[] settings, boolean includeHeader)
    {
        String title = "Request For Quote";
        Data_Row_Supplier supplier = null;
        
        if ( settings[0] > -1 )
        {
            Data_RFQ_Bid bidder_Subrecord = job.bidder_List.get(settings[0]);
            supplier = bidder_Subrecord.getSupplierRecord();
        }

        P3HTML.WebPageDocument page = new P3HTML.WebPageDocument( title+": " + job.toString());
        page.addContent(P3HTML.getBanner(title));
        page.addContent( JobSpecString.getDocumentHeader( JobSpecString.getRFQInfoBlock(job), supplier, "Requested By" ) );
          
        page.addContent( JobSpecString.getRFQResponseBlock( job.dataRFQMatrix ));
        page.addContent( JobSpecString.getRFQGeneralInfoBlock( job ));
        page.addContent( JobSpecString.getSpecsAndShippingBlock(job) );
        return page;
    }
    
    /**
     * Response grid for suppliers to fill in, followed by blank input rows for estimate number,
     * validity and production time. The wrapper holding those rows is added only when at least one
     * of them is requested.
     */
    public static P3HTML.HTMLObject getRFQResponseBlock( Data_RFQ_Matrix matrix )
    {
        P3HTML.Div retval = new P3HTML.Div("");
        
        if ( matrix.assortment)
            retval.addSubNode(matrix.getItemsP3HTMLTable());
        else
            retval.addSubNode(matrix.getVersionsP3HTMLTable());

        P3HTML.Table table = new P3HTML.Table();
        table.setProperty("class", "p3doc-response-input");

        P3HTML.Div wrapper = new P3HTML.Div("");
        wrapper.setProperty( "class", "p3doc-round-corner-wrap" );
        wrapper.addSubNode(table);
        
        boolean hasOptionalResponses = false;
        
        if ( matrix.isOn("RequestEstNum"))
        {
            table.addBodyRow(getSpecRow("Estimate Number: ","",""));
            hasOptionalResponses = true;
        }
            
        if ( matrix.isOn("RequestValidUntil"))
        {
            table.addBodyRow(getSpecRow("Valid Until: ", "",""));
            hasOptionalResponses = true;
        }
            
        if ( matrix.isOn("RequestTurnTime"))
        {
            table.addBodyRow(getSpecRow("Production Time Needed: ","",""));
            hasOptionalResponses = true;
        }
            
        if ( hasOptionalResponses )
            retval.addSubNode(wrapper);
        
        return retval;
    }
    
    /**
     * General RFQ details. The quotes-due row appears when XNEEDQDATE is 0, and the date rows test
     * the stored string rather than the date value.
     */
    public static P3HTML.HTMLObject getRFQGeneralInfoBlock( Job_Record_Data job )
    {
        P3HTML.Table table = new P3HTML.Table();
        table.setProperty("class", "job-specifications");
        
        table.addBodyRow(JobSpecString.getSubHeadingRow("Job Number - Name: ", job.toString()));

        if ( job.job_Record.getbyteValue("XNEEDQDATE") == 0 )
        {
            String sealedTxt = job.dataRFQMatrix.getFormattedBidsDueDate(user.getDateTimeFormat());
            // Sealed requests get a note that quotes stay sealed until the due date and time.
            if ( job.dataRFQMatrix.isOn("RequestSealed") )
                sealedTxt += " (Quotes sealed until due date/time)";
            
            table.addBodyRow(JobSpecString.getLineRow("Quotes Due: ", sealedTxt ));
        }
        
        if ( job.job_Record.getbyteValue("XTOPRNDATE" ) == 0 && !job.job_Record.getStringValue("TOPRNDATE").equals(""))
            table.addBodyRow(JobSpecString.getLineRow( "Art Ready: ", getFormattedDate("TOPRNDATE", job)));
        
        if ( job.job_Record.getbyteValue("XPROOFDATE" ) == 0 && !job.job_Record.getStringValue("PROOFDATE").equals(""))
            table.addBodyRow(JobSpecString.getLineRow( "Proof Due: ", getFormattedDate("PROOFDATE", job)));
        
        if ( job.job_Record.getbyteValue("XDUEDATE" ) == 0 && !job.job_Record.getStringValue("DUEDATE").equals(""))
            table.addBodyRow(JobSpecString.getLineRow( "Delivery Due: ", getFormattedDate("DUEDATE", job)));

        table.tbody.addRow(getOverUnderRow( job ));
            
        table.tbody.addRow(getCurrencyRow( job ));
         
        table.tbody.addRow(getItemRow( job ));

        table.addBottomRoundCorners();
        return table;
    }

    /**
     * Wraps the document header, with the user's own address as sender and the supplier's address
     * as recipient when known.
     */
    public static P3HTML.HTMLObject getDocumentHeader(String docInfo, Data_Row_Supplier supplier, String byText)
    {
        String recipientText = "Confidential Recipients";
        
        if ( supplier != null )
        {
            recipientText = supplier.getSupplierAddress();
        }
        
        return P3HTML.getDocHeader(byText, user.getMyAddress(), "Supplier", recipientText, "Job Information", docInfo);
    }
    
    /**
     * Returns raw HTML markup; each value is encoded before insertion, so only the fixed tags and
     * &nbsp; are markup.
     */
    private static String getRFQInfoBlock( Job_Record_Data job )
    {
        String retval = "";
        
        retval += "<h6>" + P3Util.encodeToHtmlText(job.job_Record.getStringValue("PRJDESC"), true, true) + "</h6>";
        retval += "Job&nbsp;Number: <B>" + P3Util.encodeToHtmlText(job.job_Record.getStringValue("PRJREF"), true, true) + "</B><br />";
        retval += "Bids&nbsp;Due: <B>" + P3Util.encodeToHtmlText(job.dataRFQMatrix.getFormattedBidsDueDate(user.getDateTimeFormat()), true, true) + "</B><br />";
        return retval;
    }

    /**
     * Order info markup for the document header. The account code line is encoded here as well,
     * and is empty unless getCustAcctCodeString finds a code.
     */
    private static String getOrderInfoBlock( Job_Record_Data job, int[] settings )
    {
        String retval = "";
        
        retval += "<h6>" + P3Util.encodeToHtmlText(job.job_Record.getStringValue("PRJDESC"), true, true) + "</h6>";
        retval += "Job&nbsp;Number: <B>" + P3Util.encodeToHtmlText(job.job_Record.getStringValue("PRJREF"), true, true) + "</B><br />";
        retval += "Order Date: <b>" + P3Util.encodeToHtmlText(getFormattedDate("OrderDate", job), true, true) + "</b><br />";
        retval += P3Util.encodeToHtmlText(user.getEnterpriseLabel(4), true, true) + ": <b>" + P3Util.encodeToHtmlText(job.job_Record.getStringValue("ORDNUM"), true, true) + "</b><br />";
        retval += P3Util.encodeToHtmlText(getCustAcctCodeString(job), true, true);
        return retval;
    }

    public static P3HTML.HTMLObject getHeadingText( String text )
    {
        return new P3HTML.HTMLObject("p", text).setProperty("class","p3doc-text-heading");
    }

    /**
     * Row builders below share one layout: an already-encoded spacer cell, a label cell and a
     * value cell, differing only in the row class (heading, sub-heading, line or note).
     * getSpecsAndShippingDataRows relies on label and value sitting at cells 1 and 2.
     */
    public static P3HTML.Row getHeadingRow( String headlbl, String headval )
    {
        P3HTML.Row row = new P3HTML.Row();
        row.setProperty("class", "spec-head");
        row.addCell("&nbsp;").alreadyHTMLEncoded = true;
        row.addCell(headlbl).setProperty("class", "spec-label-column");
        row.addCell(headval).setProperty("class", "spec-value-column");
        return row;
    }

    public static P3HTML.Row getSubHeadingRow( String headlbl, String headval )
    {
        P3HTML.Row row = new P3HTML.Row();
        row.setProperty("class", "spec-subhead");
        row.addCell("&nbsp;").alreadyHTMLEncoded = true;
        row.addCell(headlbl).setProperty("class", "spec-label-column");
        row.addCell(headval).setProperty("class", "spec-value-column");
        return row;
    }

    public static P3HTML.Row getLineRow( String label, String content )
    {
        P3HTML.Row row = new P3HTML.Row();
        row.setProperty("class", "spec-line");
        row.addCell("&nbsp;").alreadyHTMLEncoded = true;
        row.addCell(label).setProperty("class", "spec-label-column");
        row.addCell(content).setProperty("class", "spec-value-column");
        return row;
    }

    public static P3HTML.Row getNoteRow( String notename, String notetxt )
    {
        P3HTML.Row row = new P3HTML.Row();
        row.setProperty("class", "spec-note");
        // Note rows align to the top so a long note beside a short label does not center the
        // label.
        row.setProperty("valign", "top");
        row.addCell("&nbsp;").alreadyHTMLEncoded = true;
        row.addCell(notename).setProperty("class", "spec-label-column");
        row.addCell(notetxt).setProperty("class", "spec-value-column");
        return row;
    }

    /**
     * Unlike the other row builders it has no spacer cell and no column classes; used for the
     * blank RFQ response inputs.
     */
    public static P3HTML.Row getSpecRow( String section, String label, String content )
    {
        P3HTML.Row row = new P3HTML.Row();
        row.setProperty("class", "spec-row");
        row.addCell(section);
        row.addCell(label);
        row.addCell(content);
        return row;
    }

    public static P3HTML.Table get_RFQ_Table( Job_Record_Data job )
    {
        return null;
    }
    

    public static P3HTML.Table get_Order_Table( Job_Record_Data job )
    {
        return null;
    }

    /**
     * Styled specification table as an HTML string with a fixed width of 356, or "" when the job
     * has no specification rows.
     */
    public static String get_Spec_Table_Text( Job_Record_Data job )
    {
        P3HTML.Table table = wrapWithSpecTable(getSpecRows(job));
        if ( table == null )
            return "";
        P3HTML.applyStyles(table);
        table.setProperty("width", "356");
        return table.toString();
    }
    
    public static P3HTML.Table wrapWithSpecTable( P3HTML.Row rows )
    {
        if ( rows == null )
            return null;
        
        P3HTML.Table table = new P3HTML.Table();
        table.addBodyRow(rows);
        table.setProperty("class","job-specifications");
        
        table.addBottomRoundCorners();
        return table;
    }
    
    /**
     * Plain-text specifications with each line trimmed by removeWhiteSpace.
     */
    public static String get_Spec_Text( Job_Record_Data job )
    {
        P3HTML.Table table = new P3HTML.Table();
        table.setChildren( getSpecRows(job) );
        String st = table.getPlainText();
        return removeWhiteSpace(st);
    }
    
    /**
     * Plain-text shipping details, or "" when the job has none.
     */
    public static String get_Shipping_Text( Job_Record_Data job )
    {
        P3HTML.Table shipTbl = JobSpecString.getShippingTable(job, false);
        if ( shipTbl == null )
            return "";        
        String st = shipTbl.getPlainText();
        return removeWhiteSpace(st);
    }
        
    /**
     * Trims every line and joins them with a newline after each, so "  a \n b" becomes "a\nb\n".
     */
    private static String removeWhiteSpace(String st)
    {
        StringBuilder sb = new StringBuilder();
        String[] lines = st.split("\n");
        for(int l = 0; l<lines.length; l++)
        {
            String next = lines[l];
            sb.append(next.trim()).append("\n");
        }
        return sb.toString();
    }
    
    /**
     * Specification rows chosen by the QSPEC byte: 1 flexi text, 0 full printing, 2 finishing
     * only, 3 manufacturing, 4 multiple items. Any other value gives null. The rows are collected
     * under a holder node and the first is detached so the chain can be added elsewhere.
     */
    public static P3HTML.Row getSpecRows( Job_Record_Data job )
    {
        ParseXML holder = new ParseXML("Holder");

        int spectype = job.job_Record.getbyteValue("QSPEC");
        
        if ( spectype == 1 ) // Flexi-Spec
            holder.addSubNode(JobSpecString.getFlexiSectionRows(job));
        
        else if ( spectype == 0 ) // Full Printing
        {
            holder.addSubNode(getGeneralInstructionsRows( job, false));
            holder.addSubNode(getPrepressRows( job, false));

            for ( int count = 0; count < job.component_List.size(); count++ )
                holder.addSubNode( getComponentRows( job, count, false));

            holder.addSubNode( getBinderyRows( job, false));
            // Full printing jobs list kitting only when the job has collation, while finishing and
            // manufacturing jobs always ask for it.
            if ( job.hasCollation())
                holder.addSubNode(JobSpecString.getKittingRows( job, false));
        }

        else if ( spectype == 2 ) // Finishing Only
        {
            holder.addSubNode(getGeneralInstructionsRows( job, false));
            holder.addSubNode(JobSpecString.getKittingRows( job, false));
        }
        
        else if ( spectype == 3 ) // Manufacturing
        {
            holder.addSubNode(getGeneralInstructionsRows( job, false));
            holder.addSubNode(getPrepressRows( job, false));
            for ( int count = 0; count < job.component_List.size(); count++ )
                holder.addSubNode( getComponentRows( job, count, false));
            holder.addSubNode( getBinderyRows( job, false));
            holder.addSubNode(JobSpecString.getKittingRows( job, false));
        }
        
        else if ( spectype == 4 ) // Multiple items
        {
            holder.addSubNode(getMultiItemRows( job ));
        }
        
        P3HTML.Row retval = (P3HTML.Row) holder.getChildren();
        if (retval != null)
            retval.unparentMe();        
        return retval;
    }

    
    /**
     * Returns "" for an unset date so rows show blank instead of failing.
     */
    private static String getFormattedDate(String dateTag, Job_Record_Data job )
    {
        Date dt = job.job_Record.getDateValue(dateTag);
        if ( dt == null )
            return "";
        return user.getDateFormat().format(dt);
    }
    
    /**
     * Null when the job has no visible item code, so callers that add rows must allow for null.
     */
    public static P3HTML.Row getItemRow( Job_Record_Data job )
    {
        String ivc = job.getItemVisibleCode();
        if ( !ivc.isEmpty() )
            return getLineRow(Data_TableItems.get_Pointer().getGeneralItemName() + ": ", ivc);
        
        return null;
    }
    
    public static P3HTML.Row getOverUnderRow( Job_Record_Data job )
    {
        // empty means not set; 0 is a valid value
        String ova = job.job_Record.getStringValue("OVERPCT");
        // For OVERPCT "10" and UNDERPCT "5" the value is "Over Run: 10% /Under Run: 5% "; the
        // slash is used only when both are set.
        String unda = job.job_Record.getStringValue("UNDERPCT");
        if ( ova.equals("") && unda.equals("") )
            return null;

        String sep = "";
        if ( !ova.equals("") && !unda.equals("")) sep = "/";
        if ( !ova.equals("") ) ova = "Over Run: " + ova + "% ";
        if ( !unda.equals("") ) unda = "Under Run: " + unda + "% ";
        String output = ova + sep + unda;
        return getLineRow( "Quantity Allowances: ", output);
    }
    
    /**
     * The currency row needs both the symbol and the currency string, for example "$ USD".
     */
    private static P3HTML.Row getCurrencyRow( Job_Record_Data job )
    {
        String csym = job.job_Record.getStringValue("CURSYMBOL");
        String cstr = job.job_Record.getStringValue("RFQCURNCY");
        if ( !cstr.equals("") && !csym.equals("") )
            return getLineRow("Currency:", csym + " " + cstr);
        return null;        
    }
    
    /**
     * Shows the customer's account code (column 19) under the enterprise label 23, only when the
     * "CustAcctCodeOnOrders" setting is "Y" and the customer found by JOBDEPTNUM has a code.
     */
    private static P3HTML.Row getCustAcctCodeSpecRow( Job_Record_Data job )
    {
        if (Data_User_Settings.getEnterpriseString("CustAcctCodeOnOrders").equals("Y"))
        {
            String custid = job.job_Record.getStringValue("JOBDEPTNUM");
            Data_Row_Customer cr =Data_TableCustomers.get_Pointer().getCustomerRecordByID(custid);
            if ( cr != null )
            {
                String acctCode = cr.getVal(19);
                if (!acctCode.isEmpty())
                {
                    return getLineRow(user.getEnterpriseLabel(23) + ": ", acctCode );
                }
            }
        }
        return null;
    }

    /**
     * Same rules as getCustAcctCodeSpecRow, returned as text for the order info block, or "".
     */
    private static String getCustAcctCodeString( Job_Record_Data job )
    {
        if (Data_User_Settings.getEnterpriseString("CustAcctCodeOnOrders").equals("Y"))
        {
            String custid = job.job_Record.getStringValue("JOBDEPTNUM");
            Data_Row_Customer cr =Data_TableCustomers.get_Pointer().getCustomerRecordByID(custid);
            if ( cr != null )
            {
                String acctCode = cr.getVal(19);
                if (!acctCode.isEmpty())
                {
                    return  user.getEnterpriseLabel(23) + ": " + acctCode ;
                }
            }
        }
        return "";
    }

    /**
     * Any exception, including the one raised when there is no winning bid, is caught and turned
     * into null, so the row is simply left out.
     */
    private static P3HTML.Row getEstNumRow( Job_Record_Data job )
    {
        Data_RFQ_Bid wbsr = job.getWinningBidRecord();
        Data_RFQ_Matrix bidMatrix;
        
        try
        {            
            bidMatrix = wbsr.getPriceMatrix();
            String supEstNum = bidMatrix.getBidParam("ResponseEstNum");

            if ( supEstNum.equals(""))
                return null;

            return JobSpecString.getLineRow("Supplier's Estimate #:", supEstNum);
        }
        catch (Exception e)
        {
            return null;
        }
    }
    

    /**
     * With showlabel true an empty note still yields a "Nothing Specified" row; the spec builders
     * in this class pass false.
     */
    public static P3HTML.Row getGeneralInstructionsRows( Job_Record_Data job, boolean showlabel )
    {
        String generalNote = job.job_Record.getStringValue("JOBNOTE");
        if ( !generalNote.isEmpty() )
            return JobSpecString.getSubHeadingRow("General Instructions: ", generalNote );
        
        if ( showlabel )
            return JobSpecString.getSubHeadingRow("General Instructions: \n", "Nothing Specified" );

        return null;
    }

    /**
     * Prepress rows: the ARTWORK byte picks digital file details (0), camera-ready art (1) or
     * composed film (2), then scanning, proofs and notes follow in that order.
     */
    public static P3HTML.Row getPrepressRows( Job_Record_Data job, boolean showlabel )
    {
        ParseXML root = new ParseXML("root");
        switch ( job.job_Record.getbyteValue("ARTWORK"))
        {
            case 0:
                root.addSubNode(getLineRow("Artwork Format: ","Digital File"));

                String holder = job.job_Record.getStringValue("DIGPGCOMP");
                if ( !holder.equals("") )
                    root.addSubNode(getLineRow("File Type: ",holder));

                holder = job.job_Record.getStringValue("DIGOS");
                if ( !holder.equals("") )
                    root.addSubNode(getLineRow("Oper. System: ",holder));                

                holder = job.job_Record.getStringValue("DIGMEDIA");
                if ( !holder.equals("") )
                    root.addSubNode(getLineRow("Delivery Media: ",holder));      

                holder = job.job_Record.getStringValue("DIGPPTASK");
                if ( !holder.equals("") )
                    root.addSubNode(getLineRow("Prepress work: ",holder));      
                
                break;

            case 1:
                root.addSubNode(getLineRow("Artwork provided as: ","Camera Ready Art"));
                break;

            case 2:
                root.addSubNode(getLineRow("Artwork provided as: ","Composed Film"));
                break;
        }

        // The scanning sub-heading is added only if at least one scan line was linked after it.
        P3HTML.Row scanrows = getSubHeadingRow("Scanning Required:","");
        String holder = job.job_Record.getStringValue("SCREEN");
        if ( !holder.equals("") )
            scanrows.getLastPeer().setNext(getLineRow("Scan Images for: ",holder+" line screen printing"));
        
        holder = job.job_Record.getStringValue("CLRSEP");
        if ( !holder.equals("") )
            scanrows.getLastPeer().setNext(getLineRow("Color Scans: ",holder));

        holder = job.job_Record.getStringValue("BWHALF");
        if ( !holder.equals("") )
            scanrows.getLastPeer().setNext(getLineRow("Halftones: ",holder));

        holder = job.job_Record.getStringValue("BWDUO");
        if ( !holder.equals("") )
            scanrows.getLastPeer().setNext(getLineRow("Duotones: ",holder));

        holder = job.job_Record.getStringValue("BWLINE");
        if ( !holder.equals("") )
            scanrows.getLastPeer().setNext(getLineRow("Line Art scans: ",holder));

        if (scanrows.hasNext())
            root.addSubNode(scanrows);

        String output = "";
        boolean pr = false;
        // Requested proofs are joined with ", " in a fixed order; for example contract color plus
        // softproof gives "Contract Color, Softproof".
        if ( job.job_Record.getbyteValue("PROFCNTR") == 1 )
        {
            if ( pr )
                output += ", ";
            output += "Contract Color";
            pr = true;
        }
        
        if ( job.job_Record.getbyteValue("PROFLASER") == 1 )
        {
            if ( pr )
                output += ", ";
            output += "Color Layout";
            pr = true;
        }
        
        if ( job.job_Record.getbyteValue("PROFREAD") == 1 )
        {
            if ( pr )
                output += ", ";
            output += "Reader's Proofs";
            pr = true;
        }
        
        if ( job.job_Record.getbyteValue("PROFSOFT") == 1 )
        {
            if ( pr )
                output += ", ";
            output += "Softproof";
            pr = true;
        }
        
        if ( pr ) 
            root.addSubNode(getSubHeadingRow("Proofs Required: ",output));

        if ( !job.job_Record.getStringValue("PPNOTE").equals("") )
            root.addSubNode(getNoteRow("Prepress Notes: ",job.job_Record.getStringValue("PPNOTE")));

        P3HTML.Row retval = null;
        
        // An empty result is null, or a "Nothing Specified" row when showlabel is set.
        if ( root.hasChildren() )
        {
            retval = (P3HTML.Row) root.getChildren();
            if (retval != null)
                retval.unparentMe();        
        }
        
        else if ( showlabel )
            retval = getSubHeadingRow("Prepress: \n", "Nothing Specified" );
        
        return retval;        
    }
    
    
    /**
     * Rows for one press section (component). Print rows go under root and finishing rows under
     * rootf, which gets its own "Finishing:" heading. The finishing chain is appended after the
     * print rows, and the section heading numbers the component as "n of total" when there are
     * several.
     */
    public static P3HTML.Row getComponentRows( Job_Record_Data job, int component_Number, boolean showlabel )
    {
        ParseXML root = new ParseXML("root");
        ParseXML rootf = new ParseXML("rootf");

        Job_Record_Data.Component_Subrecord cc = job.component_List.get(component_Number);

        String h2 = "";
        String output;
        byte byteHolder;

        String[] builder = new String[35];
        for ( int j = 0; j < 35; j++ )
            builder[j] = "";

        // Flat and finished sizes are built from two stored dimension fields each.
        String flatSize = cc.getDimensions( cc.getStringValue("STKFLTSIZE"), cc.getStringValue("STKFLTSIZE2"));

        root.addSubNode(getLineRow("Flat Size: ",flatSize));
          
        String finishedSize = cc.getDimensions( cc.getStringValue("STKFINSIZE"), cc.getStringValue("STKFINSIZE2"));
        root.addSubNode(getLineRow("Finished Size: ",finishedSize));   
    
        if ( !(finishedSize+flatSize).isEmpty() )
            root.addSubNode(getLineRow("Bleeds: ",cc.getBleedsText()));   

        output = cc.getPaperSpec();
        if (!output.trim().isEmpty())
            root.addSubNode(getLineRow("Paper: ",output));             

        byte nis1 = cc.getbyteValue("NUMINK1");
        byte nis2 = cc.getbyteValue("NUMINK2");
        byte inkType = cc.getbyteValue("INKTYPE");
        // Ink counts print as "front/back": with 4 and 1 inks and INKTYPE 2 the text is "4/1
        // different inks on each side", and INKTYPE 0 repeats the first count, as in "4/4".
        if ( nis1+nis2 > 0 )
        {
            if ( inkType == 0 )
                root.addSubNode(getLineRow("Prints: ",nis1+"/"+nis1+" same inks both sides"));

            if ( inkType == 1 )
                root.addSubNode(getLineRow("Prints: ",nis1+"/0 one side only"));

            if ( inkType == 2 )
                root.addSubNode(getLineRow("Prints: ",nis1+"/"+nis2+" different inks on each side"));
        }

        // Single-side and same-inks types list one ink set; different-sides types list each side
        // separately.
        if ( inkType < 2 )
            root.addSubNode(getLineRow("Inks: ",cc.getInksText(1)));
        else
        {
            root.addSubNode(getLineRow("Side 1 Inks: ",cc.getInksText(1)));
            root.addSubNode(getLineRow("Side 2 Inks: ",cc.getInksText(2)));
        }

        if ( cc.getbyteValue("PRESSCHK") == 1 )
            root.addSubNode(getLineRow("Press Check: ","Required"));

        if ( cc.getbyteValue("COATLAM") == 1 )
            root.addSubNode(getLineRow("Coating/Lamination: ",cc.getStringValue("PROCESS")));

        String holder = cc.getStringValue("INKPNOTE");
        if ( !holder.equals("") )
            root.addSubNode(getNoteRow("Ink/Paper Note: ",holder));            

        if ( cc.getbyteValue("DIEPKTFLDR") == 1 )
            rootf.addSubNode(getLineRow("Diecut Pocket Folder: ",cc.getDieCutPktFolderText()));

        if ( cc.getbyteValue("PADDING") == 1 )
        {
            holder = cc.getStringValue("SHTPERPAD") ;
            if ( holder != null )
            {
                String back = "";
                if ( cc.getbyteValue("CHIPBRD") == 1 )
                    back = " with chipboard backer";
                rootf.addSubNode(getLineRow("Padding: ","Convert to paper pads, "+ holder + " sheets per pad"+back));
            }
        }

        if ( cc.getbyteValue("FOILSTMP") == 1 )
        {
            if ( !cc.getStringValue("IMGAREA").equals("") )
                h2 = "Image area: "+cc.getStringValue("IMGAREA");
            
            if ( !cc.getStringValue("FOILCOLOR").equals("") )
                h2 += ", Color: " + cc.getStringValue("FOILCOLOR");
            
            rootf.addSubNode(getLineRow("Foil Stamping: ",h2));
        }

        if ( cc.getbyteValue("EMBDEB") == 1 )
        {
            if ( !cc.getStringValue("EDIMGAREA").equals("") )
                h2 = "Image area: "+cc.getStringValue("EDIMGAREA");
            
            rootf.addSubNode(getLineRow("Embossing: ",h2));
        }

        if ( cc.getbyteValue("OTHRDIECT") == 1 )
            rootf.addSubNode(getLineRow("Diecutting: ","Required (see notes)"));

        // Add legacy block text
        String legacy = "";
        // The legacy text uses fixed slots of the 35-entry builder array, and the loop below joins
        // them in index order, so slot numbers set the order of the lines.
        byteHolder = cc.getbyteValue("SCOREPERF");
        if ( byteHolder == 1 )
        {
            holder = cc.getStringValue("PERFTYP");
            if ( !holder.equals("") )
                builder[23] = "   "+holder+" perforation required (see notes)\n";
        }

        byteHolder = cc.getbyteValue("SCORE");
        if ( byteHolder == 1 )
            builder[24] = "   Scoring required (see notes)\n";

        byteHolder = cc.getbyteValue("INDEXTAB");
        if ( byteHolder == 1 )
            builder[26] = "   Index tabbing required (see notes)\n";

        byteHolder = cc.getbyteValue("ROUNDCNR");
        if ( byteHolder == 1 )
            builder[27] = "   Round Cornering required (see notes)\n";

        byteHolder = cc.getbyteValue("SEQNUM");
        if ( byteHolder == 1 )
            builder[28] = "   Sequential numbering required (see notes)\n";


        for ( int i = 0; i < builder.length; i++ )
        {
            if ( builder[i]!= null && !builder[i].equals("") )
                legacy += builder[i];
        }

        // The legacy lines are wrapped in a PRE block to keep their leading spaces and newlines.
        if ( !legacy.equals("") )
            rootf.addSubNode(getLineRow("","<PRE>"+legacy+"</PRE>"));

        if ( !cc.getStringValue("FINNOTE").equals("") )
            rootf.addSubNode(getNoteRow("Finishing Note: ",cc.getStringValue("FINNOTE")));

        if ( rootf.hasChildren() )
            rootf.insertSubNodeAt(getSubHeadingRow("Finishing: ",""),0);

        holder = "";
        // The default description "New Component" is left out of the section heading.
        if (!cc.getStringValue("CMPDESC").equals("New Component") && !cc.getStringValue("CMPDESC").equals(""))
            holder+= cc.getStringValue("CMPDESC");
        
        if ( !cc.getStringValue("STNUMPGS").equals("") )
            holder += " - "+cc.getStringValue("STNUMPGS") + " Pages";

        if ( root.hasChildren() || rootf.hasChildren() )
        {
            String numstuff = "Press Section: ";
            if (job.component_List.size() > 1 )
                numstuff += (component_Number+1) + " of " + job.component_List.size();

            root.insertSubNodeAt(getSubHeadingRow(numstuff,holder),0);

            P3HTML.Row retvalf = (P3HTML.Row) rootf.getChildren();
            if (retvalf != null)
                retvalf.unparentMe();        
            
            root.addSubNode(retvalf);

            P3HTML.Row retval = (P3HTML.Row) root.getChildren();
            if (retval != null)
                retval.unparentMe();        
            
            return retval;
        }
        
        if ( showlabel )
            return getSubHeadingRow("Press Section: \n", "Nothing Specified");
        return null;
    }
    
    /**
     * Bindery rows. FOLDTYP 0 lists binding details, while any other value shows the trim/fold
     * text; drilling, wafer seal, special kitting, shrink wrap and note rows follow.
     */
    public static P3HTML.Row getBinderyRows( Job_Record_Data job, boolean showlabel )
    {
        ParseXML root = new ParseXML("root");
        String holder = "";
        
        if ( job.job_Record.getbyteValue("FOLDTYP") == 0 )
        {
            if ( job.job_Record.getbyteValue("UPOBLNG") == 1 )
                root.addSubNode(getLineRow("Oblong Binding: ","Yes - binds on short dimension"));

            if ( !job.job_Record.getStringValue("BINDTYP").equals("") )
                root.addSubNode(getLineRow("Binding Type: ",job.job_Record.getStringValue("BINDTYP")));

            if ( job.job_Record.getbyteValue("CVRFOLD") == 1 )
                root.addSubNode(getLineRow("Special cover fold: ",job.job_Record.getStringValue("CVRFLDTXT")));

            if ( job.job_Record.getbyteValue("BINDINS") == 1 )
                root.addSubNode(getLineRow("Bind in inserts: ","Yes, number of Inserts = " + job.job_Record.getStringValue("NBINDINS")));
        }
        else
            if ( !job.job_Record.getStringValue("FOLDTXT").equals("") )
                root.addSubNode(getLineRow("Trim/Fold: ",job.job_Record.getStringValue("FOLDTXT")));

        if ( job.job_Record.getbyteValue("DRILL") == 1 )
            root.addSubNode(getLineRow("Hole Drilling", "Yes (see notes).\n" ));

        
        // Wafer seal details are collected first, so a color of Blue with perforation gives "Yes,
        // color: Blue, with perf", but they show only when WAFSEAL is set.
        if ( !job.job_Record.getStringValue("WAFCLR").equals("") )
            holder = ", color: "+job.job_Record.getStringValue("WAFCLR");

        if ( job.job_Record.getbyteValue("WAFPERF") == 1 )
            holder += ", with perf";

        if ( job.job_Record.getbyteValue("WAFSEAL") == 1 )
            root.addSubNode(getLineRow("Wafer seal: ", "Yes"+holder));

        if ( job.job_Record.getbyteValue("SPECIAL") == 1 )
            root.addSubNode(getLineRow("", "Special kitting and collation (see notes)."));

        if ( job.job_Record.getbyteValue("SHRNK") == 1 )
            root.addSubNode(getLineRow("Shrink wrap: ",job.job_Record.getStringValue("SHRTXT")));

        if ( !job.job_Record.getStringValue("BINDNOTE").equals("") )
            root.addSubNode(getNoteRow("Bindery Note: ",job.job_Record.getStringValue("BINDNOTE")));            

        P3HTML.Row retval = null;
        if ( root.hasChildren() )
        {
            // The heading is inserted at the front only when there is content, so an empty bindery
            // gives null or the "Nothing Specified" row.
            root.insertSubNodeAt(getSubHeadingRow("Bindery: ",""),0);            
            retval = (P3HTML.Row) root.getChildren();
            if (retval != null)
                retval.unparentMe();  
        }
        else if ( showlabel )
            return getSubHeadingRow("Bindery: \n", "Nothing Specified");
        
        return retval;
    }
 
    
    /**
     * Kitting rows come from the job's root kit item, or null when the job has none.
     */
    public static P3HTML.Row getKittingRows( Job_Record_Data job, boolean showlabel )
    {
        if ( job.rootKitItem == null )
            return null;
        
        return job.rootKitItem.getSpecRows(0,0);
    }
    
    /**
     * Shipping table from Job_Dist_Panel. loadJob must run first because getHTMLRows,
     * getCountsText and getTotalsRows read the job it loaded. Without rows the result is null, or
     * a "Nothing Specified" table when mustShowHeadline is true.
     */
    public static P3HTML.Table getShippingTable( Job_Record_Data job, boolean mustShowHeadline )
    {
        Job_Dist_Panel.loadJob(job);
        P3HTML.Row content = Job_Dist_Panel.getHTMLRows();
        
        P3HTML.Table table = new P3HTML.Table();
        table.setProperty("class", "job-specifications");

        if ( content != null )
        {
            table.addBodyRow(JobSpecString.getSubHeadingRow("Shipping & Mailing: ", Job_Dist_Panel.getCountsText()));
            table.addBodyRow(content);
            P3HTML.Row row2 = Job_Dist_Panel.getTotalsRows();
            if ( row2 != null )
            {
                table.addBodyRow(row2);
            }
            table.addBottomRoundCorners();
            return table;
        }

        if ( mustShowHeadline )
        {
            table.addBodyRow(JobSpecString.getSubHeadingRow("Shipping & Mailing: \n", "Nothing Specified"));            
            table.addBottomRoundCorners();
            return table;
        }

        return null;
    }
    
    /**
     * Optional order header rows, each enabled by an enterprise setting equal to "Y": print type,
     * inventory type and account manager. Returns the rows as a detached chain, or null when none
     * apply.
     */
    private static P3HTML.Row getOptionalJobHeaderRows( Job_Record_Data job )
    {
        P3HTML.Table root = new P3HTML.Table();
        
        ParseXML orderdata = job.job_Record.getParseXMLValue("ORDDATA");

        // Print and inventory types are read from the ORDDATA sub-nodes, while the account manager
        // comes from the job record's SALESREP.
        if (Data_User_Settings.getEnterpriseString("PrintTypeInSpecs").equals("Y"))
        {
            if ( !orderdata.getValueOfFirstSubNode("Reprint").isEmpty())
                root.addBodyRow(getLineRow( user.getEnterpriseLabel(5) + ":", orderdata.getValueOfFirstSubNode("Reprint")));
        }

        if (Data_User_Settings.getEnterpriseString("InventoryTypeInSpecs").equals("Y"))
        {
            if ( !orderdata.getValueOfFirstSubNode("InventoryType").isEmpty())
                root.addBodyRow(getLineRow(user.getEnterpriseLabel(6) + ":", orderdata.getValueOfFirstSubNode("InventoryType")));
        }

        if (Data_User_Settings.getEnterpriseString("AcctMgrInSpecs").equals("Y"))
        {
            if ( !job.job_Record.getStringValue("SALESREP").isEmpty())
                root.addBodyRow(getLineRow(user.getEnterpriseLabel(1) + ":", job.job_Record.getStringValue("SALESREP")));
        }
        
        if ( root.tbody.hasChildren() )
        {
            P3HTML.Row retval = (P3HTML.Row) root.tbody.getChildren();
            if (retval != null)
                retval.unparentMe();
            return retval;
        }
        
        return null;
    }
    
    public static P3HTML.Row getFlexiSectionRows( Job_Record_Data job )
    {
        return getNoteRow("Specification Details: ",job.job_Record.getStringValue("BSPEC"));
    }
    
    /**
     * Concatenates each item's specification body rows into one chain, in item order.
     */
    public static P3HTML.Row getMultiItemRows( Job_Record_Data job )
    {
        P3HTML.Table holder = new P3HTML.Table();
        
        for ( int i = 0; i < job.dataRFQMatrix.itm.getRowCount(); i++ )
        {
            P3HTML.Table specs = job.dataRFQMatrix.getItemSpecContent( i);
            // Each item's rows are detached from their own table before being moved, so they can
            // be appended to the holder.
            P3HTML.Row rows = (P3HTML.Row) specs.tbody.getChildren();
            if (rows != null)
                rows.unparentMe();            
            holder.tbody.addSubNode(rows);
        }
        
        if ( holder.tbody.hasChildren() )
        {
            P3HTML.Row retval = (P3HTML.Row) holder.tbody.getChildren();
            if (retval != null)
                retval.unparentMe();            
            return retval;
        }
        
        return null;
    }
    
}
