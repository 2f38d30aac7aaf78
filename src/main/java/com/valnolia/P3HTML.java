/*
 * Builds HTML pages as trees of tag nodes on top of ParseXML and renders them back to markup text.
 * HTMLObject adds chained attribute and style setters and its own rendering. That rendering walks
 * each node's sibling chain, recurses into children, and escapes text unless the node is flagged
 * as pre-encoded. WebPageDocument, Table with its head, body and foot sections, Row and Cell build
 * on that base, and static helpers produce a logo banner, a three-column header and inline font
 * styles. applyStyles turns a few known class names into inline styles on the nodes the tree holds
 * when it is called, so it must run after rows and cells are added. The alternating row color and
 * the settings pointer are static and shared by every caller.
 */
package com.valnolia;

import java.util.ArrayList;

import javax.swing.text.html.HTMLEditorKit;

/**
 * Part of a base library to facilitate HTML document creation.
 * Includes a generic tag node as well as standard HTML structures
 *  like tables, lists, and the overall web page wrapper.
 *
 */
public class P3HTML {

    //  Common CSS classnames
    public static final String CSS_WRAPPER = "wrapper";
    public static final String CSS_WRAPPER_WIDE = "wrapper-wide";
    public static final String CSS_DOCUMENT_INTRO = "document-intro";
    public static final String CSS_P3DOC_ROUND_CORNER_WRAP = "p3doc-round-corner-wrap";
    public static final String CSS_P3DOC_TEXT_HEADING = "p3doc-text-heading";
    public static final String CSS_PROPOSAL_BODY = "proposal-body";
    public static final String CSS_JOB_SPECIFICATIONS = "job-specifications";
    public static final String CSS_RFQ_PRICE_GRID_HORZ = "rfq-price-grid-horizontal";
    public static final String CSS_RFQ_PRICE_GRID_VERT = "rfq-price-grid-vertical";
    public static final String CSS_LINE_DETAILS = "line-details";
    public static final String CSS_P3DOC_JOB_TICKET = "p3doc-job-ticket";
    public static final String CSS_P3DOC_REPORT_TABLE = "p3doc-report-table";
    public static final String CSS_P3DOC_RESPONSE_INPUT = "p3doc-response-input";
    public static final String CSS_ROUND_RIGHT_BOTTOM = "round-right-bottom";
    public static final String CSS_ROUND_LEFT_BOTTOM = "round-left-bottom";
    public static final String CSS_LABEL_COL = "spec-label-column";
    public static final String CSS_VALUE_COL = "spec-value-column";
    public static final String CSS_SPEC_HEAD = "spec-head";
    public static final String CSS_SPEC_SUBHEAD = "spec-subhead";
    public static final String CSS_SPEC_LINE = "spec-line";
    public static final String CSS_SPEC_NOTE = "spec-note";
    public static final String CSS_SPEC_ROW = "spec-row";
    public static final String CSS_EXPORT_DOC = "p3-doc-export-doc";
    // Style Snippets
    public static final String STYLE_BANNER_TITLE = "width: 100%; "
            + "margin-top: 0; margin-bottom: 0; "
            + "vertical-align: middle; ";
    /**
     * getBanner writes this same declaration list inline rather than reading the constant.
     */
    public static final String STYLE_BANNER_IMAGE = "border: none; "
            + "-ms-interpolation-mode: bicubic; "
            + "height: 100px; width: auto;"
            + "max-width: 100%; "
            + "max-height: 100px; ";
    public static final String STYLE_TABLE_BOX_GRAY = "max-width: 100%;"
            + "width: 100%;"
            + "border-spacing: 0 0px;"
            + "margin-bottom: 10px; margin-top: 0px;"
            + "clear: both; "
            + "background: #eeeeee; "
            + "border-radius: 10px; ";
    // end styles

    public static HTMLEditorKit kit = null;
    /**
     * Fetched once when the class is initialized and then read by getBanner, getDocHeader and the
     * proposal-body styling for the accent color.
     */
    public static Data_User_Settings user = Data_User_Settings.get_Pointer();

    // CALL THIS WITH THE HTML WITHOUT HTML OR BODY TAG!
    //
    public static ParseXML Wrap(ParseXML in) {
        // The caller's node becomes the CENTER element's children, so a sibling chain passed in is
        // kept whole inside one CENTER.
        ParseXML page = new ParseXML("HTML");
        ParseXML body = new ParseXML("BODY");
        ParseXML center = new ParseXML("CENTER");

        center.setChildren(in);
        body.setChildren(center);
        page.setChildren(body);
        return page;
    }

    /**
     * Line height is always two points above the font size; for example, getFontStyle(10) gives
     * "font-size: 10pt; line-height: 12pt; ".
     */
    public static String getFontStyle(int size) {
        return "font-size: " + size + "pt; " 
              + "line-height: " + (size + 2) + "pt; "
              ;
    }

    /**
     * Regular weight, because style only emits bold when the weight argument is exactly 1.
     */
    public static String styleSans(int size) {
        return style(size, 0, "sans");
    }

    /**
     * Builds an inline declaration list for the font family, size and optional bold weight. The
     * family comparison is case-sensitive, so "Sans" or any unknown name takes the last branch,
     * which writes the same family list as "sans". For example, style(12, 1, "serif") gives the
     * serif family, then "font-size: 12pt;font-weight: bold;".
     */
    public static String style(int size, int wt, String family) {
        String retval = "";
        if (family.equals("sans")) {
            retval += "font-family: Arial, Helvetica, san-serif;";
        } else if (family.equals("serif")) {
            retval += "font-family: Times New Roman, Times, serif;";
        } else if (family.equals("fixed")) {
            retval += "font-family: Courier New, Courier, monospace;";
        } else {
            retval += "font-family: Arial, Helvetica, san-serif;";
        }
        retval += "font-size: " + size + "pt;";
        if (wt == 1) {
            retval += "font-weight: bold;";
        }

        return retval;
    }
    /**
     * colorA and colorB are the two shades that getNextColor alternates between, and color holds
     * the shade it returned last.
     */
    public static String colorA = "#CCCCCC";
    public static String colorB = "#DDDDDD";
    public static String color = "#DDDDDD";

    /**
     * Sets the stored shade to colorB, so the next getNextColor call returns colorA.
     */
    public static void resetColor() {
        color = colorB;
    }

    /**
     * Toggles the shared shade and returns the new value. After resetColor the calls return
     * #CCCCCC, #DDDDDD, #CCCCCC, and so on. The state is static, so two tables built at the same
     * time share one sequence.
     */
    public static String getNextColor() {
        if (color.equals(colorA)) {
            color = colorB;
        } else {
            color = colorA;
        }
        return color;
    }

    /**
     * Super class that makes the generic tag node more aesthetically pleasing
     * to work with.
     */
    public static class HTMLObject extends ParseXML {

        /**
         * When true, dataValue is written as it is; when false, getNodeHTML escapes it through
         * P3Util.encodeToHtmlText.
         */
        protected boolean alreadyHTMLEncoded = false;

        public HTMLObject(String tag) {
            super(tag);
        }

        /**
         * The text is stored raw and is escaped only at render time unless the node is later
         * flagged as pre-encoded.
         */
        public HTMLObject(String tag, String text) {
            super(tag);
            dataValue = text;
        }

        /**
         * Returns this so that attribute calls can be chained; a second call with the same name
         * goes through setNodeParm again.
         */
        public HTMLObject setProperty(String name, String val) {
            setNodeParm(name, val);
            return this;
        }

        /**
         * Appends to the existing class list with a space separator, unlike setCSSClass, which
         * replaces it. For example, adding "b" to "a" gives "a b", and adding it to an empty list
         * gives "b".
         */
        public void addCSSClass(String aCSSClass) {
            String cssclasses = getNodeParm("class");

            if (cssclasses.isEmpty()) {
                cssclasses = aCSSClass;
            } else {
                cssclasses += " " + aCSSClass;
            }
            setNodeParm("class", cssclasses);
        }

        public HTMLObject setContentsHTMLEncoded(boolean encoded) {
            alreadyHTMLEncoded = encoded;
            return this;
        }

        /**
         * Appends to the current style attribute instead of replacing it, so each call's text must
         * end in a semicolon for the declarations to stay separate.
         */
        public HTMLObject setStyle(String style) {
            setNodeParm("style", getNodeParm("style") + style);
            return this;
        }

        public HTMLObject setCSSClass(String className) {
            setNodeParm("class", className);
            return this;
        }

        /**
         * Renders this node followed by every node reached through getNext. Each sibling is cast
         * to HTMLObject, so a chain holding any other ParseXML node throws ClassCastException
         * here.
         */
        @Override
        public StringBuffer getXMLNR(String indent) {
            StringBuffer acc = new StringBuffer();
            HTMLObject current = this;
            while (current != null) {
                acc.append(current.getNodeHTML(indent));
                current = (HTMLObject) current.getNext();
            }
            return acc;
        }

        /**
         * A node with no children and no text is written self-closed, except td, which always gets
         * an open and a close tag. An empty td with no children and no pre-encoded flag is filled
         * with a non-breaking space, so new Cell("") renders its opening tag, then &nbsp;, then
         * </td>. Children are rendered one indent step deeper through getXMLNR, and the closing
         * tag always ends in a newline.
         */
        public String getNodeHTML(String indent) {
            StringBuilder sb = new StringBuilder();
            sb.append(indent).append(getStartingXMLTag());
            if (!hasChildren() && dataValue.isEmpty()
                    && !nodeName.equalsIgnoreCase("td")) {
                sb.append("/>").append(nlChar);
            } else {
                sb.append(">");
                if (!dataValue.isEmpty()) {
                    if (alreadyHTMLEncoded) {
                        sb.append(dataValue);
                    } else {
                        sb.append(P3Util.encodeToHtmlText(dataValue, true, false));
                    }
                } else if (nodeName.equalsIgnoreCase("TD") && !hasChildren() && !alreadyHTMLEncoded) {
                    sb.append("&nbsp;");
                } // if the table data body is blank write an empty space
                // Text and children can both be present; the text is written first, then the
                // children on their own lines.
                if (hasChildren()) {
                    sb.append(nlChar);
                    sb.append(getChildren().getXMLNR(indent + inChar).toString());
                    sb.append(indent);
                }
                sb.append("</").append(nodeName).append(">\n");
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return getNodeHTML("");
        }
    }

    /**
     * Builds a full HTML document.  Instantiates the basic HTML head, title,
     * external css links, and a content wrapper div inside the body.
     *
     */
    public static class WebPageDocument extends HTMLObject {

        /**
         * The three nodes are built with the object, and the constructor links them as html > head
         * and html > body > div.
         */
        HTMLObject pageHead = new HTMLObject("head");
        HTMLObject pageBody = new HTMLObject("body");
        HTMLObject contentDiv = new HTMLObject("div");

        /**
         * Head entries are written in the order they are added: charset, compatibility and
         * viewport meta tags, the title, a web-font stylesheet link and the enterprise stylesheet
         * link. The title text is escaped like any other node text.
         */
        public WebPageDocument(String title) {
            super("html");

            super.setProperty("lang", "en");

            super.addSubNode(pageHead);
            super.addSubNode(pageBody);
            pageBody.addSubNode(contentDiv);

            String font_url = "https://fonts.googleapis.com/css?family=Roboto:100,300,400,400i,700,700i";
            // The stylesheet address comes from the enterprise setting "css_url", and includeCSS
            // reads the same setting.
            String css_url = Data_User_Settings.getEnterpriseString("css_url");

            pageHead.addSubNode(new HTMLObject("meta").setProperty("charset", "utf-8"));
            pageHead.addSubNode(new HTMLObject("meta").setProperty("http-equiv", "X-UA-Compatible").setProperty("content", "IE=edge"));
            pageHead.addSubNode(new HTMLObject("meta").setProperty("name", "viewport").setProperty("content", "width=device-width, initial-scale=1"));
            pageHead.addSubNode(new HTMLObject("title", title));
            pageHead.addSubNode(new HTMLObject("link").setProperty("href", font_url).setProperty("rel", "stylesheet"));

            pageHead.addSubNode(new HTMLObject("link").setProperty("href", css_url).setProperty("rel", "stylesheet"));

            // Create a main content wrapper for the entire page.
            contentDiv.setProperty("id", "content");
            // The wrapper class set here is what setToWidePage swaps; both use setProperty, so the
            // old class is replaced, not added to.
            contentDiv.setProperty("class", CSS_WRAPPER);
        }

        /**
         * Downloads the enterprise stylesheet with an HTTP GET and embeds its text in a style
         * element, flagged as pre-encoded so the CSS is not escaped. The link tag from the
         * constructor stays in place, so the page carries both.
         */
        public void includeCSS() {
            HTMLObject styleNode = new HTMLObject("style");
            try {
                String css_url = Data_User_Settings.getEnterpriseString("css_url");
                Web_Connector wc = new Web_Connector(css_url, "", "GET");
                String cssString = wc.getResponseString(false);

                // The style node is attached only after the response has been read, so a failed
                // download leaves the head unchanged.
                pageHead.addSubNode(styleNode);
                styleNode.dataValue = cssString;
                styleNode.alreadyHTMLEncoded = true;
            } catch (Exception e) {
                // Any failure is reported through Exception_Dialog and is not passed on, so
                // callers get the page without inline CSS.
                new Exception_Dialog(null, e, "P3HTML: Including CSS into report");
            }
        }

        public void setToWidePage(boolean isWide) {
            if (isWide) {
                contentDiv.setProperty("class", CSS_WRAPPER_WIDE);
            } else {
                contentDiv.setProperty("class", CSS_WRAPPER);
            }
        }

        public void addContent(HTMLObject pageElement) {
            contentDiv.addSubNode(pageElement);
        }

        /**
         * Returns the content div's first child after unparenting it; the caller gets that node
         * with its getNext chain, or null when nothing was added.
         */
        public HTMLObject getContent() {
            HTMLObject retval = (HTMLObject) contentDiv.getChildren();
            if (retval != null) {
                retval.unparentMe();
            }
            return retval;
        }
    }

    // Returns a table containing two columns, the left one
    //  is 300px wide and displays the enterprise logo.  The second
    //  column contains the title as an h1 header.
    public static HTMLObject getBanner(String title) {
        // html for the banner....
        String bannerURL = Data_User_Settings.getEnterpriseString("logo_url");
        // The logo address comes from the enterprise setting "logo_url"; height is set both as an
        // attribute and in CSS so that renderers reading either one get 100 pixels.
        HTMLObject bannerImg = new HTMLObject("img");
        bannerImg.setProperty("src", bannerURL);
        bannerImg.setProperty("height", "100");
        bannerImg.setStyle(
                  "border: none; "
                + "-ms-interpolation-mode: bicubic; "
                + "height: 100px; width: auto;"
                + "max-width: 100%; "
                + "max-height: 100px; ");

        HTMLObject titleText = new HTMLObject("h1", title);
        // The h1 color is taken from the user's network settings each time a banner is built.
        titleText.setStyle("color: " + user.networkdata.getAccentColor() + "; "
                + "width: 100%; margin-top: 0; margin-bottom: 0; "
                + "vertical-align: middle; "
                + "text-align: right; "
                + "width:100%; ");
        //
        Table table = new Table();
        // The row below is added with addRow, so it sits directly under the table element, after
        // the empty head, body and foot sections, which render as nothing.
        table.setStyle("margins: 0 0; height:100px; max-height: 100px");
        table.setProperty("height", "100");

        Row row = table.addRow();

        String cellStyle = "border-bottom: 0px none #ffffff; border: 0; "
                + "padding-left: 0px; "
                + "vertical-align: middle; "
                + "padding: 0 0px; ";

        Cell imgCell = row.addCell("");
        imgCell.setProperty("width", "300");
        imgCell.setProperty("height", "100");
        imgCell.setStyle(cellStyle);
        // setStyle appends, so this cell ends up with the shared cellStyle followed by its own
        // width.
        imgCell.setStyle("width: 300px; ");
        imgCell.addSubNode(bannerImg);

        Cell txtCell = row.addCell("");
        txtCell.setStyle(cellStyle);
        txtCell.setStyle("width: 50%; ");
        txtCell.addSubNode(titleText);

        return table;
    }

    // Returns a one row table with three labelled, pre-encoded HTML
    //  columns separated by narrow gray cells.
    public static HTMLObject getDocHeader(
            String leftLbl, String left,
            String middleLbl, String middle,
            String rightLbl, String right) {

        // The labels share the accent color, and the label markup is built with getXML before it
        // is joined to the caller's content.
        String lblStyle = "color: " + user.networkdata.getAccentColor() + "; ";

        // left, middle and right are joined as markup and the cells below are flagged as
        // pre-encoded, so callers must pass text that is already HTML-encoded.
        String leftText = new HTMLObject("h5", leftLbl).setStyle(lblStyle).getXML() + left;
        String middleText = new HTMLObject("h5", middleLbl).setStyle(lblStyle).getXML() + middle;
        String rightText = new HTMLObject("h5", rightLbl).setStyle(lblStyle).getXML() + right;

        Table table = new Table();
        table.setStyle("max-width: 100%; width: 100%; border-spacing: 0 0px; margin-bottom: 5px; "
                + "margin-top: 5px; clear: both; border: 0px none #ffffff; background: #ffffff; ");

        Row row = table.addRow();
        // The three content cells use this style and are separated by two 3px gray cells, giving
        // five td elements in one row.
        String cellStyle = "width: 319px; padding: 5 8px; padding-left: 15px; border-bottom: 0px none #ffffff; border: 0; ";
        String separatorCell = "background: #eeeeee; font-size: 5px; width: 3px; padding: 0 0px; padding-left: 0px; ";
        row.addCell(leftText).setProperty("width", "318px").setStyle(cellStyle).setContentsHTMLEncoded(true);
        // The separator repeats its gray both as a bgcolor attribute and in its style.
        row.addCell("").setProperty("width", "3px").setProperty("bgcolor", "#eeeeee").setStyle(separatorCell);
        row.addCell(middleText).setProperty("width", "318px").setStyle(cellStyle).setContentsHTMLEncoded(true);
        row.addCell("").setProperty("width", "3px").setProperty("bgcolor", "#eeeeee").setStyle(separatorCell);
        row.addCell(rightText).setProperty("width", "318px").setStyle(cellStyle).setContentsHTMLEncoded(true);

        return table;
    }

    public static class OrderedList extends HTMLObject {
        public OrderedList() {
            super("ol");
        }
    }

    public static class UnOrderedList extends HTMLObject {
        public UnOrderedList() {
            super("ul");
        }
    }

    public static class ListItem extends HTMLObject {
        public ListItem() {
            super("li");
        }
    }

    public static class Div extends HTMLObject {
        public Div() {
            super("div");
        }

        /**
         * The content is stored raw and escaped at render time, as for any HTMLObject text.
         */
        public Div(String content) {
            super("div");
            dataValue = content;
        }
    }

    public static class THead extends TSection {
        public THead() {
            super("thead");
        }
    }

    public static class TBody extends TSection {
        public TBody() {
            super("tbody");
        }
    }

    public static class TFoot extends TSection {
        public TFoot() {
            super("tfoot");
        }
    }

    /**
     * Base for thead, tbody and tfoot; an empty section renders as an empty string, so a table
     * that uses only some sections prints no empty section tags.
     */
    public static class TSection extends HTMLObject {

        public TSection(String tag) {
            super(tag);
        }

        @Override
        public String getNodeHTML(String indent) {
            if (!hasChildren()) {
                return "";
            } else {
                return super.getNodeHTML(indent);
            }
        }

        public void addRow(Row row) {
            addSubNode(row);
        }

        /**
         * Returns the section's first child only when it is a Row; the caller reaches later rows
         * through that row's getNext chain.
         */
        public Row getFirstRow() {
            if (Row.class.isInstance(getChildren())) {
                Row retval = (Row) getChildren();
                return retval;
            }
            return null;
        }
    }

    /**
     * The constructor always adds the three sections as the table's first children. Rows added
     * with addRow go after them, directly under the table, and rows added with addHeadRow,
     * addBodyRow or addFootRow go inside the sections.
     */
    public static class Table extends HTMLObject {

        THead thead = new THead();
        TBody tbody = new TBody();
        TFoot tfoot = new TFoot();

        public Table() {
            super("table");
            super.addSubNode(thead);
            super.addSubNode(tbody);
            super.addSubNode(tfoot);
        }

        /**
         * For example, setPadSpaceBorder(2, 3, 0) appends
         * "padding:2px;border-spacing:3px;border:0px solid black;" to the existing style.
         */
        public Table setPadSpaceBorder(int pad, int space, int border) {
            setStyle("padding:" + pad + "px;");
            setStyle("border-spacing:" + space + "px;");
            setStyle("border:" + border + "px solid black;");
            return this;
        }

        /**
         * A null argument creates a new Row, so addHeadRow(null) is the way to get a fresh header
         * row; the same holds for the foot and body variants.
         */
        public Row addHeadRow(Row row) {
            if (row == null) {
                row = new Row();
            }
            thead.addRow(row);
            return row;
        }

        public Row addFootRow(Row row) {
            if (row == null) {
                row = new Row();
            }
            tfoot.addRow(row);
            return row;
        }

        public Row addBodyRow(Row row) {
            if (row == null) {
                row = new Row();
            }
            tbody.addRow(row);
            return row;
        }

        /**
         * Returns the first body row after calling removeFromParent on it, or null when the body's
         * first child is not a Row.
         */
        public Row getBodyRows() {
            if (Row.class.isInstance(tbody.getChildren())) {
                Row retval = (Row) tbody.getChildren();
                retval.removeFromParent();
                return retval;
            }
            return null;
        }

        /**
         * The row is not placed in tbody, so the tbody loops in applyCSSClassStyle and the
         * fallback in addBottomRoundCorners do not reach it.
         */
        public Row addRow() {
            Row r = new Row();
            addSubNode(r);
            return r;
        }

        /**
         * Collects tr nodes with findOccurancesOf and writes one line per Row, with non-Row tr
         * nodes skipped; a table with no children gives "".
         */
        public String getPlainText() {
            if (!hasChildren()) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            ArrayList<ParseXML> rows = findOccurancesOf("tr", new ArrayList<ParseXML>());
            for (ParseXML row : rows) {
                if (Row.class.isInstance(row)) {
                    sb.append(((Row) row).getPlainText());
                    sb.append("\n");
                }
            }
            return sb.toString();
        }

        /**
         * Rounds the last footer row when the footer has any child; otherwise it rounds the last
         * body row. It returns false when both sections are empty or the chosen row has no td
         * children.
         */
        public boolean addBottomRoundCorners() {
            Row r;
            if (tfoot.getChildren() != null) {
                r = (Row) tfoot.findLastChild("tr");
                return r.addBottomRoundCorners();
            } else if (tbody.getChildren() != null) {
                r = (Row) tbody.findLastChild("tr");
                return r.addBottomRoundCorners();
            }
            return false;
        }
    }

    public static class Row
            extends HTMLObject {

        public Row() {
            super("tr");
        }

        public Cell addCell(String data) {
            Cell c = new Cell(data);
            addSubNode(c);
            return c;
        }

        public Cell addCell(String data, int cw) {
            Cell c = new Cell(data, cw);
            addSubNode(c);
            return c;
        }

        public Row setVAlign(String valign) {
            setNodeParm("valign", valign);
            return this;
        }

        /**
         * Scans the td children and keeps the last one that is a Cell, or returns null if none is.
         */
        public Cell getLastCell() {
            Cell lastCell = null;
            ArrayList myChildren = getChildrenAL("td");
            for (Object child : myChildren.toArray()) {
                if (Cell.class.isInstance(child)) {
                    lastCell = (Cell) child;
                }
            }
            return lastCell;
        }

        public Cell getFirstCell() {            
            ArrayList myChildren = getChildrenAL("td");
            for (Object child : myChildren.toArray()) {
                if (Cell.class.isInstance(child)) {
                    return (Cell) child;
                }
            }
            return null;
        }

        /**
         * Returns false when the row has no td children. A row with one cell gets both the left
         * and right corner classes on that cell.
         */
        public boolean addBottomRoundCorners() {
            if (getSubNodeCount("td") < 1) {
                return false;
            }
            getFirstCell().addCSSClass(CSS_ROUND_LEFT_BOTTOM);
            getLastCell().addCSSClass(CSS_ROUND_RIGHT_BOTTOM);
            return true;
        }

        /**
         * Counts columns only when the first child's class is exactly Cell, so a Cell subclass or
         * any other first child gives 0. Each cell counts by its colspan, and an empty,
         * unparseable or non-positive colspan counts as 1. For example, colspans "", "3", "x" and
         * "0" give 1 + 3 + 1 + 1 = 6.
         */
        public int getColumnCount() {
            int retval = 0;
            if (getChildren() != null && getChildren().getClass() == Cell.class) {
                ArrayList cells = getChildren().findOccurancesOfSibblings("TD", new ArrayList());
                Cell nextCell;
                for (int i = 0; i < cells.size(); i++) {
                    nextCell = (Cell) cells.get(i);
                    String cs = nextCell.getNodeParm("colspan");
                    if (cs.equals("")) {
                        retval++;
                    } else {
                        int csint = 1;
                        try {
                            csint = Integer.parseInt(cs);
                        } catch (Exception e) {
                        };
                        if (csint > 0) {
                            retval += csint;
                        } else {
                            retval++;
                        }
                    }
                }
            }
            return retval;
        }

        /**
         * Joins each cell's plain text with single spaces and trims the result, so leading and
         * trailing blank cells leave no padding.
         */
        public String getPlainText() {
            StringBuilder sb = new StringBuilder();
            if (getChildren() != null && Cell.class.isInstance(getChildren())) {
                ArrayList cells = getChildren().findOccurancesOfSibblings("td", new ArrayList());
                Cell nextCell;
                for (int i = 0; i < cells.size(); i++) {
                    nextCell = (Cell) cells.get(i);
                    sb.append(nextCell.getPlainText());
                    sb.append(" ");
                }
            }
            return sb.toString().trim();
        }
    }

    public static class Cell
            extends HTMLObject {

        /**
         * A width in characters for plain-text output; the code here only stores it, through the
         * two-argument constructor or setPTCWidth.
         */
        public int plainTextCharWidth = 25;

        public Cell() {
            super("td");
        }

        public Cell(String data) {
            super("td");
            dataValue = data;
        }

        public Cell(String data, int cw) {
            super("td");
            dataValue = data;
            plainTextCharWidth = cw;
        }

        public Cell setPTCWidth(int width) {
            this.plainTextCharWidth = width;
            return this;
        }

        /**
         * setHTMLText and setText each set the encoding flag together with the text, so switching
         * between them never leaves a stale flag.
         */
        public Cell setHTMLText(String preEncodedHTMLText) {
            this.alreadyHTMLEncoded = true;
            this.dataValue = preEncodedHTMLText;
            return this;
        }

        public Cell setText(String text) {
            this.alreadyHTMLEncoded = false;
            this.dataValue = text;
            return this;
        }

        public Cell setAlign(String align) {
            setNodeParm("align", align);
            return this;
        }

        public Cell setVAlign(String valign) {
            setNodeParm("valign", valign);
            return this;
        }

        /**
         * Strips tags from the cell text and turns each &nbsp; into a space. When the first
         * child's class is exactly Table, that nested table's text follows on a new line.
         */
        public String getPlainText() {
            String text = P3HTML.removeTags(dataValue);
            text = ParseXML.replace(text, "&nbsp;", " ");
            if (this.hasChildren() && getChildren().getClass().equals(P3HTML.Table.class)) {
                text += "\n";
                text += ((P3HTML.Table) getChildren()).getPlainText();
            }
            return text;
        }
    }

    /**
     * Copies characters outside tags and drops everything from '<' through the matching '>'.
     * Quotes are tracked only inside a tag, so a '>' inside a quoted attribute does not end it;
     * for example, a<b title="x>y">c gives "ac". An unclosed '<' drops the rest of the input, and
     * entities are left as they are.
     */
    public static String removeTags(String input) {
        StringBuilder sb = new StringBuilder();
        char inchars[] = input.toCharArray();
        boolean insideTag = false;
        boolean insideQuote = false;
        boolean inside2Quote = false;
        //
        for (int i = 0; i < inchars.length; i++) {
            if (!insideTag) {
                if (inchars[i] != '<') {
                    sb.append(inchars[i]);
                } else {
                    insideTag = true;
                }
            } else {  // we are inside a tag
                // Inside a quote, only the same kind of quote ends it, so the other kind and '>'
                // are ignored until then.
                if (insideQuote) {
                    if (inchars[i] == '\'') {
                        insideQuote = false;
                    }
                } else if (inside2Quote) {
                    if (inchars[i] == '"') {
                        inside2Quote = false;
                    }
                } else if (inchars[i] == '>') {
                    insideTag = false;
                } else if (inchars[i] == '\'') {
                    insideQuote = true;
                } else if (inchars[i] == '"') {
                    inside2Quote = true;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Walks the tree depth-first, styling this node, then its first child, then its next sibling.
     * Recursion goes down through both children and siblings, so stack depth grows with the length
     * of each sibling chain. A child or sibling that is not an HTMLObject stops the walk on that
     * branch.
     */
    public static void applyStyles(HTMLObject val) {

        // The whole class attribute is compared with each known name, so a node carrying
        // "proposal-body" plus a second class matches no branch.
        String cssclass = val.getNodeParm("class");
        if (!cssclass.isEmpty()) {
            applyCSSClassStyle(val, cssclass);
        }

        if (val.hasChildren()) {
            if (HTMLObject.class.isInstance(val.getChildren())) {
                applyStyles((HTMLObject) val.getChildren());
            }
        }
        if (val.hasNext()) {
            if (HTMLObject.class.isInstance(val.getNext())) {
                applyStyles((HTMLObject) val.getNext());
            }
        }

    }

    /**
     * Each table branch returns early for non-table nodes and otherwise casts to Table, so a plain
     * HTMLObject created with tag "table" and given one of these classes throws
     * ClassCastException. All additions go through setStyle, so calling this twice on the same
     * node appends the declarations twice.
     */
    private static void applyCSSClassStyle(HTMLObject val, String cssclass) {

        // Proposal body: a gray table with white body cells, accent-colored bold white header
        // cells and dark gray bold footer cells.
        if (cssclass.equalsIgnoreCase(CSS_PROPOSAL_BODY)) {
            if (!val.nodeName.equalsIgnoreCase("table")) {
                return;
            }
            Table table = (Table) val;

            table.setPadSpaceBorder(2, 3, 0);
            table.setStyle(styleSans(10));
            table.setStyle("width:100%; ");
            table.setStyle("vertical-align:top; ");
            table.setStyle("background-color:#eeeeee; ");

            // Apply to the tbodies
            table.thead.setStyle("text-align:right; ");
            table.tbody.setStyle("text-align:right; ");
            table.tfoot.setStyle("text-align:right; ");

            // Apply to table cells
            ArrayList hcells = table.thead.getChildrenAL("td");
            for (Object next : hcells) {
                Cell c = (Cell) next;
                c.setStyle("background-color:" + user.networkdata.getAccentColor() + "; ");
                c.setStyle("color:#ffffff; ");
                c.setStyle("font-weight:bold; ");
            }

            // Only rows inside tbody are visited; rows added with Table.addRow keep only the
            // table-level styles.
            ArrayList rowList = table.tbody.getChildrenAL("tr");
            for (Object next : rowList) {
                Row r = (Row) next;
                r.setStyle("text-align:right; ");

                ArrayList cells = r.getChildrenAL("td");
                for (int i = 0; i < cells.size(); i++) {
                    Cell c = (Cell) cells.get(i);
                    c.setStyle("background-color:#ffffff; ");
                }
            }

            ArrayList fcells = table.tfoot.getChildrenAL("td");
            for (Object next : fcells) {
                Cell c = (Cell) next;
                c.setStyle("background-color:#555555; ");
                c.setStyle("color:#ffffff; ");
                c.setStyle("font-weight:bold; ");
            }

        }

        // Response input: each body cell gets a third of the width, and only the second cell
        // (index 1) gets a border, the field the reader fills in.
        if (cssclass.equalsIgnoreCase(CSS_P3DOC_RESPONSE_INPUT)) {
            if (!val.nodeName.equalsIgnoreCase("table")) {
                return;
            }
            Table table = (Table) val;

            table.setPadSpaceBorder(2, 0, 0);
            table.setStyle("width:100%; ");
            table.setStyle(styleSans(10));
            table.setStyle("vertical-align:top; ");
            table.setStyle("background-color:#eeeeee; ");

            ArrayList rowList = table.tbody.getChildrenAL("tr");
            for (Object next : rowList) {
                Row r = (Row) next;
                r.setStyle("text-align:right; ");
                ArrayList cells = r.getChildrenAL("td");
                for (int i = 0; i < cells.size(); i++) {

                    Cell c = (Cell) cells.get(i);
                    c.setStyle("width:33%; ");
                    if (i == 1) {
                        c.setStyle("border:1px solid #999999; ");
                    }
                }
            }

        }

        // The horizontal and vertical price grids share one style: the first body cell of each row
        // is a bold gray label at a third of the width, and the other cells are bordered white
        // values.
        if (cssclass.equalsIgnoreCase(CSS_RFQ_PRICE_GRID_HORZ)
                || cssclass.equalsIgnoreCase(CSS_RFQ_PRICE_GRID_VERT)) {
            if (!val.nodeName.equalsIgnoreCase("table")) {
                return;
            }
            Table table = (Table) val;

            table.setPadSpaceBorder(2, 3, 0);
            table.setStyle("width:100%; ");
            table.setStyle(styleSans(10));
            table.setStyle("vertical-align:top; ");

            // Apply to the tbodies
            table.thead.setStyle("text-align:right; ");
            table.tfoot.setStyle("text-align:right; ");

            ArrayList hcells = table.thead.getChildrenAL("td");
            for (int i = 0; i < hcells.size(); i++) {
                Cell c = (Cell) hcells.get(i);
                if (i == 0) {
                    c.setStyle("background-color:#eeeeee; ");
                }
                c.setStyle("background-color:#eeeeee; ");
                c.setStyle("font-weight:bold; ");
            }

            ArrayList rowList = table.tbody.getChildrenAL("tr");
            for (Object next : rowList) {
                Row r = (Row) next;
                r.setStyle("text-align:right; ");

                ArrayList cells = r.getChildrenAL("td");
                for (int i = 0; i < cells.size(); i++) {
                    Cell c = (Cell) cells.get(i);
                    if (i == 0) {
                        c.setStyle("background-color:#eeeeee; ");
                        c.setStyle("font-weight:bold; ");
                        c.setStyle("width:33%");

                    } else {
                        c.setStyle("border:1px solid #999999; ");
                        c.setStyle("background-color:#ffffff; ");
                    }
                }
            }
        }

        // Job specifications: rows are right-aligned, and the last cell of each body row becomes a
        // left-aligned white value column at 66% width.
        if (cssclass.equalsIgnoreCase(CSS_JOB_SPECIFICATIONS)) {
            if (val.nodeName.equalsIgnoreCase("table")) {
                Table table = (Table) val;

                table.setPadSpaceBorder(2, 0, 0);
                table.setStyle(styleSans(10));
                table.setStyle("width:100%; ");
                table.setStyle("vertical-align:top; ");
                table.setStyle("text-align:right; ");
                table.setStyle("background-color:#eeeeee; ");

                ArrayList rowList = table.tbody.getChildrenAL("tr");
                for (Object next : rowList) {
                    Row r = (Row) next;
                    r.setStyle("text-align:right; ");
                    // getLastCell returns null for a row with no Cell among its td children, and
                    // such rows are left alone.
                    Cell c = r.getLastCell();
                    if (c != null) {
                        c.setProperty("width", "66%");
                        c.setStyle("text-align:left; ");
                        c.setStyle("background-color:#ffffff; ");
                    }
                }
            }
        }

        // The text heading applies to any node type, not only tables: 12pt bold sans, with the
        // bottom margin unset.
        if (cssclass.equalsIgnoreCase(CSS_P3DOC_TEXT_HEADING)) {
            val.setStyle(style(12, 1, "Sans"));
            val.setStyle("margin-bottom:unset; ");
        }

    }

}
