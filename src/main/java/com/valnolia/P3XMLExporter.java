/*
 * Fills a ParseXML template tree with record data by expanding directive nodes in place. P3FOREACH
 * repeats its child chain once per record in a named list, and P3IF keeps only the children of its
 * P3THEN or P3ELSE branch. P3VALUE writes a looked-up, formatted string into the dataValue of the
 * node that holds it as first child, or of the node it follows as next peer. process drives a
 * recursive walk over children and next peers, handing each directive to executeSubNode or
 * executeNextNode, which splice the expansion into the chain and re-enter process. Lookups read
 * the current record for a source key from selectionMap and iterate lists from listMap, both
 * changed as loops select jobs or projects, and every value passes through the format directive
 * chain.
 */
package com.valnolia;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * State is per instance: executeForEach changes selectionMap while it runs and restores only its
 * own list key and the counter afterwards.
 */
class P3XMLExporter {

    /**
     * Node names recognized as directives; process matches them exactly, while executeSubNode and
     * executeNextNode ignore case, so a node must use these exact spellings to be expanded at all.
     */
    static final String P3FOREACH = "P3FOREACH";
    static final String P3IF = "P3IF";
    static final String P3THEN = "P3THEN";
    static final String P3ELSE = "P3ELSE";

    /**
     * Node name whose evaluation writes a string into the dataValue of its parent or preceding
     * peer and then drops out of the tree.
     */
    static final String P3VALUE = "P3VALUE";

    /**
     * Attribute names read with getNodeParm: format holds the semicolon-separated directive chain,
     * source names the selectionMap or listMap key, and p3tag names the field to read from the
     * selected record.
     */
    static final String FORMAT = "format";
    static final String SOURCE = "source";
    static final String P3TAG = "p3tag";

    /**
     * Keywords accepted as the argument of the Date(...) directive, compared trimmed and ignoring
     * case; any other keyword leaves the value as is.
     */
    static final String DATETIMEMYSQL = "mysqldatetime";
    static final String DATEMYSQL = "mysqldate";
    static final String DATEUSA = "usadate";
    static final String DATEEURO = "eurodate";





    /**
     * COUNTER holds the zero-based pass index of the innermost running P3FOREACH; it starts at 0
     * from the constructor and is restored when a loop ends.
     */
    static final String COUNTER = "Counter";
    static final String CUSTOMER = "Customer";
    static final String SUPPLIER = "Supplier";
    static final String WINBID = "WinBid";

    /**
     * ITEMREC is filled by loadCurrentJob; nothing in this class stores a TAXREC entry, so a
     * TaxRec source yields an empty string unless a caller puts a record into selectionMap under
     * this key.
     */
    static final String ITEMREC = "ItemRec";
    static final String TAXREC = "TaxRec";

    /**
     * Current record per source key. List keys such as Jobs, JobBids or PIItems get an entry only
     * while a P3FOREACH over that list runs, so their values resolve only inside such a loop;
     * Customer, Supplier, WinBid and ItemRec are filled from the selected job or project.
     */
    HashMap<String, Object> selectionMap = new HashMap<>();


    /**
     * Keys into listMap usable as the source of a P3FOREACH; PIITEMS is refreshed per project by
     * loadCurrentProject.
     */
    static final String PROJECTS = "Projects";
    static final String PIITEMS = "PIItems";



    /**
     * Lists tied to the selected job, refreshed by loadCurrentJob each time a Jobs loop moves to
     * the next job.
     */
    static final String JOBS = "Jobs";
    static final String JOBBIDS = "JobBids";
    static final String JOBPPIS = "JobPPIs";
    static final String POLINES = "POLines";

    /**
     * Lists a P3FOREACH can iterate, keyed by source name; a missing or null list makes the loop
     * produce nothing.
     */
    HashMap<String, ArrayList>  listMap = new HashMap<>();


    /**
     * Only the top-level job and project lists are registered here; every other list appears when
     * a job or project is selected inside a loop.
     */
    public P3XMLExporter(ArrayList<Job_Record_Data> jobs, ArrayList<Data_Project> projects){

        // Seeds the counter so a Counter lookup outside any loop prints 0 instead of calling
        // toString on a missing entry.
        selectionMap.put(COUNTER, 0);

        listMap.put(JOBS, jobs);
        listMap.put(PROJECTS, projects);

    }


    /**
     * Pulls the dependents of the project selected under PROJECTS: its customer into CUSTOMER and
     * its item list into PIITEMS, so templates nested in a Projects loop reach them. With no
     * selection, project, customer and item list are all cleared so nothing from an earlier
     * project is read.
     */
    public void loadCurrentProject(){

        Object obj = selectionMap.get(PROJECTS);
        if (obj != null){
            Data_Project project = (Data_Project)obj;
            selectionMap.put(CUSTOMER, project.getCustRecord());
            listMap.put(PIITEMS, project.projectItemList);


        } else {
            selectionMap.put(PROJECTS, null);
            selectionMap.put(CUSTOMER, null);
            listMap.put(PIITEMS, null);

        }

    }

    /**
     * Pulls the dependents of the job selected under JOBS: customer, winning bid and its supplier,
     * the item code record, and the bid, component and PO line lists used by nested loops.
     */
    public void loadCurrentJob(){

        Object obj = selectionMap.get(JOBS);

        if (obj != null){
            Job_Record_Data job = (Job_Record_Data)obj;
            selectionMap.put(CUSTOMER, job.getCustomer());
            Data_RFQ_Bid wb = job.getWinningBidRecord();
            Data_Row_Supplier sr = null;
            // The supplier is read through the winning bid, so a job with no winning bid gets null
            // for both WINBID and SUPPLIER.
            if (wb != null) sr = wb.getSupplierRecord();
            selectionMap.put(SUPPLIER, sr);
            selectionMap.put(WINBID, wb);
            selectionMap.put(ITEMREC, job.job_Record.getItemCode());

            listMap.put(JOBBIDS, job.bidder_List);
            listMap.put(JOBPPIS, job.component_List);
            listMap.put(POLINES, job.order.getLineItems());

        } else {
            // Clears every dependent key so records and lists of a previously selected job are not
            // read.
            selectionMap.put(CUSTOMER, null);
            selectionMap.put(SUPPLIER, null);
            selectionMap.put(WINBID, null);
            selectionMap.put(ITEMREC, null);

            listMap.put(JOBBIDS, null);
            listMap.put(JOBPPIS, null);
            listMap.put(POLINES, null);

        }

    }


   /**
    * Walks the tree depth first, children before next peers. A directive in the first-child or
    * next-peer slot is expanded before descending, so the recursion walks the expanded content.
    * Exceptions are printed and swallowed, and the same node object comes back with whatever
    * expansion was done.
    */
   public ParseXML process(ParseXML node) throws Exception{


        if (node == null) return null;

        try {

            if (node.hasChildren()){
                // Exact, case-sensitive match: a directive spelled in different case stays in the
                // output unexpanded.
                if (node.getChildren().nodeName.equals(P3VALUE)
                        || node.getChildren().nodeName.equals(P3FOREACH)
                        || node.getChildren().nodeName.equals(P3IF)
                        || node.getChildren().nodeName.equals(P3THEN)
                        || node.getChildren().nodeName.equals(P3ELSE)
                ){
                    // executeSubNode ends by calling process on this same node, so its children
                    // have already been walked once when the next statement runs.
                    node = executeSubNode(node);
                }
                // always move down  - the execute sub node should replace the child node reference
                node.setChildren( process(node.getChildren()) );
            }

            if (node.hasNext()){
                if (node.getNext().nodeName.equals(P3VALUE)
                        || node.getNext().nodeName.equals(P3FOREACH)
                        || node.getNext().nodeName.equals(P3IF)
                        || node.getNext().nodeName.equals(P3THEN)
                        || node.getNext().nodeName.equals(P3ELSE)
                ){
                    // As with children, executeNextNode re-enters process on this node before the
                    // peer chain is walked again.
                    node = executeNextNode(node);
                }
                // always move on - the execute next node should replace the next node reference
                node.setNext( process(node.getNext())  );

            }

        } catch (Exception e){
            // Only the message is printed; a failure midway leaves the rest of this node's subtree
            // and peer chain unexpanded.
            System.out.println("EXCEPTION: P3XMLExporter.process() " + e.getMessage());
        }

        return node;

    }

    /**
     * Replaces the directive in the node's first-child slot by its expansion and keeps the
     * directive's following siblings. Example: for children P3IF, A, B with a true condition, the
     * THEN branch's children take the P3IF's place and A and B are added back through addSubNode.
     * Returns null without a first child.
     */
    public  ParseXML executeSubNode(ParseXML node) throws Exception{


        if (node == null)                     return null;
        if (!node.hasChildren())               return null;


        // Saved before the child slot is overwritten, since the expansion replaces the directive
        // together with its next link.
        ParseXML nextnode = node.getChildren().getNext(); // keep alive the rest of the next  chain


        if (node.getChildren().nodeName.equalsIgnoreCase(P3IF)){
            node.setChildren(executeIfThenElse(node.getChildren()));
        } else if (node.getChildren().nodeName.equalsIgnoreCase(P3THEN)) {
            // A THEN or ELSE met outside a P3IF is unwrapped: its children take its place
            // unconditionally.
            node.setChildren(node.getChildren().getChildren());
        } else if (node.getChildren().nodeName.equalsIgnoreCase(P3ELSE)) {
            node.setChildren(node.getChildren().getChildren());
        } else if (node.getChildren().nodeName.equalsIgnoreCase(P3FOREACH)) {
            // The loop output may be null, for example when the source list is missing, leaving
            // only the saved siblings.
            node.setChildren(executeForEach(node.getChildren()));
        } else if (node.getChildren().nodeName.equalsIgnoreCase(P3VALUE)) {
            // A P3VALUE first child sets the parent's own text, so the parent becomes a
            // value-bearing node followed by any saved siblings.
            node.dataValue = getValue(node.getChildren());
            node.setChildren(null);
        }

        node.addSubNode(nextnode); // leave alive rest of the chain

        // call process again to keep driver at this node
        return process(node);

        
    }


    /**
     * Same expansion for a directive in the next-peer slot: the expansion is linked after this
     * node and the directive's followers are reattached at the end of the resulting peer chain. A
     * P3VALUE peer writes into this node's dataValue, filling the element just before it.
     */
    public  ParseXML executeNextNode(ParseXML node) throws Exception{

        if (node == null)                     return null;
        if (!node.hasNext())                   return null;


        ParseXML nextnode = node.getNext().getNext(); // keep the remainder of the chain to attach at the end of the process


        if (node.getNext().nodeName.equalsIgnoreCase(P3IF)){
            node.setNext(executeIfThenElse(node.getNext()));
        } else if (node.getNext().nodeName.equalsIgnoreCase(P3THEN)){
            node.setNext(node.getNext().getChildren());
        } else if (node.getNext().nodeName.equalsIgnoreCase(P3ELSE)){
            node.setNext(node.getNext().getChildren());
        } else if (node.getNext().nodeName.equalsIgnoreCase(P3FOREACH)){
            node.setNext(executeForEach(node.getNext()));
        } else if (node.getNext().nodeName.equalsIgnoreCase(P3VALUE)){
            node.dataValue = getValue(node.getNext());
            // The next link is cut here and restored just below, so the P3VALUE peer drops out
            // while its followers stay.
            node.setNext(null);
        }

        // this should remain at the end of its own next chain
        node.getLastPeer().setNext(nextnode);

        // call process again to keep driver at this node
        return process(node);


    }

    /**
     * Picks the first P3THEN child when the condition holds, else the first P3ELSE child, and
     * returns that branch's children as the replacement chain. A missing branch returns null, so
     * an IF without ELSE vanishes when false.
     */
    private ParseXML executeIfThenElse(ParseXML node) {

        boolean result = evaluateCondition(node);

        // get sub set of nodes Then or Else
        if (result){
            node = node.getFirstSubNode(P3THEN);
        } else {
            node = node.getFirstSubNode(P3ELSE);
        }

        if (node == null) return null;

        return node.getChildren();

    }

    /**
     * The IF node is itself a value lookup: its source, p3tag and format attributes give the value
     * tested by the cmd attribute, written as name(args). Example: greaterthan(100) splits into
     * command greaterthan and parameters [100]. Unknown commands, missing parentheses and
     * unparsable numbers all give false.
     */
    private boolean evaluateCondition(ParseXML node) {

        System.out.println("If Condition Command: " + node.getNodeParm("cmd"));

        // execute the get value command here then pass that result view to command
        String value = getValue(node);
        String cmd = node.getNodeParm("cmd");

        // lastIndexOf lets parentheses inside the arguments survive; a missing close gives -1,
        // caught by the close < open check.
        int open = cmd.indexOf("(");
        int close = cmd.lastIndexOf(")");

        // check for format errors
        // errors handled - empty result
        if (open < 0)  return false;
        if (close < open) return false;


        String command =  cmd.substring(0,open);
        // String.split always returns at least one element, so the length checks below always
        // pass; contains() with empty parentheses tests for the empty string and is true for any
        // value.
        String[] parameters = cmd.substring(open +1, close).split(",");


        // check for contains
        if (command.equalsIgnoreCase("contains") && parameters.length > 0){
            // Case-sensitive substring test on the formatted value; arguments after the first are
            // ignored.
            return value.contains(parameters[0]);
        }

        // check greater than
        if (command.equalsIgnoreCase("greaterthan") && parameters.length > 0){
            try{
                // Both sides pass through P3Util.cleanNumberString before parsing; if either fails
                // to parse the condition is false rather than an error.
                double valnum = Double.valueOf(P3Util.cleanNumberString(value));
                double target = Double.valueOf(P3Util.cleanNumberString(parameters[0]));

                return valnum > target;
            } catch (Exception e){
                return false;
            }

        }

        // default condition
        return false;

    }


    /**
     * The source attribute names a list in listMap, and the node's child chain is the template
     * cloned and processed once per non-null element. Returns the processed clones as a chain in
     * list order, or null when the list or template is missing.
     */
    private ParseXML executeForEach(ParseXML node) throws Exception {

        // this executed the sub nodes and returns the returned parent for the P3VALUES
        if (node == null)                       return null;
        if (!node.hasChildren())                return null;

        String reclist = node.getNodeParm(SOURCE);
        // Raw list: elements are only stored in selectionMap and read back by the matching getter,
        // which casts them to its record type.
        ArrayList list = listMap.get(reclist);

        System.out.println("Execute ForEach reclist: " + reclist);

        // skip on null range variables
        if (list == null)   return null;


        // save presently selected object before refreshing
        Object outerLoopSelection = selectionMap.get(reclist);
        Object outerLoopCount = selectionMap.get(COUNTER);

        ParseXML actionNode = node.getChildren();

        // skip on null action object chain
        if (actionNode == null) return null;

        int count = 0;


        ParseXML outputRoot = new ParseXML("outputRoot");


        for (Object next : list){

            if (next != null) {
                // Selecting the element under the list's own key is what makes getters for that
                // source read it; for Jobs and Projects the dependent records and lists are
                // refreshed too, so nested loops see the current job's bids or the current
                // project's items.
                selectionMap.put(reclist,next);
                if (reclist.equalsIgnoreCase(JOBS))     loadCurrentJob();
                if (reclist.equalsIgnoreCase(PROJECTS))     loadCurrentProject();
                // Counts only non-null elements, from 0: for a list of job, null, job the passes
                // see 0 and 1.
                selectionMap.put(COUNTER, count++);
                // Each pass works on a clone so the template stays unexpanded for the next
                // element; processing reads the selection set just above.
                ParseXML nextout = actionNode.getFullClone();
                nextout = process(nextout);
                outputRoot.addSubNode(nextout);
            }
        }

        // return the selection records to starting state
        selectionMap.put(reclist, outerLoopSelection);
        selectionMap.put(COUNTER, outerLoopCount);

        // The scratch root's children are the outputs in the order added; the root itself is
        // discarded.
        return outputRoot.getChildren();


    }



    /**
     * Resolves source to a getter that reads the record selected for that key by p3tag, then
     * applies the format attribute. An unknown source or unselected record yields an empty string
     * before formatting; LeadFill and Label still act on it.
     */
    public String getValue(ParseXML node){

        // run source object and return value at point as string
        String source = node.getNodeParm(SOURCE);
        String p3tag = node.getNodeParm(P3TAG);
        String value  = "";


        if (source.equalsIgnoreCase(COUNTER)){
            // Counter is stored as an Integer, so this prints the plain index, e.g. 0 on the first
            // pass.
            value = selectionMap.get(COUNTER).toString();
        } else if (source.equalsIgnoreCase(JOBS)) {
            value = getJobRecValue(p3tag);
        } else if (source.equalsIgnoreCase(WINBID)) {
            value = getWinBidValue(p3tag);
        } else if (source.equalsIgnoreCase(JOBBIDS)) {
            value = getJobBidValue(p3tag);
        } else if (source.equalsIgnoreCase(JOBPPIS)) {
            value = getJobPPIValue(p3tag);
        } else if (source.equalsIgnoreCase(POLINES)) {
            value = getPOLineValue(p3tag);
        } else if (source.equalsIgnoreCase(PROJECTS)) {
            value = getProjectValue(p3tag);
        } else if (source.equalsIgnoreCase(PIITEMS)) {
            value = getPIItemValue(p3tag);
        } else if (source.equalsIgnoreCase(CUSTOMER)) {
            value = getCustomerValue(p3tag);
        } else if (source.equalsIgnoreCase(SUPPLIER)) {
            value = getSupplierValue(p3tag);
        } else if (source.equalsIgnoreCase(ITEMREC)) {
            value = getItemValue(p3tag);
        } else if (source.equalsIgnoreCase(TAXREC)) {
            value = getTaxValue(p3tag);
        } else {
            System.out.println("Source not recognized: " + source);
        }

        // run formatter and return value
        return format(node.getNodeParm(FORMAT), value);

    }


    /**
     * Applies semicolon-separated directives left to right, each feeding the next. Example:
     * Left(3);Label(ID:) on ABCDEF gives ABC, then ID:ABC. Unknown directive names are skipped,
     * but a directive without a valid name(args) shape stops the chain and returns the value as
     * transformed so far.
     */
    public static String format(String formatinstrx, String value){
        /*
         * Format Commands:
         * left(#)         - return left side of string
         * leftOf(x)       - return all char left of the delimiter
         * date({mysqldatetime,mysqldate,usadate,eurodate})
         * leadfill(x,#)  - add lead characters to string
         * number(m,n)     - format number with min and max fraction digits
         * label(text)     - prepend text for inline label
         * replace(a,b)    - replace a with b
         * stripCommas()   - remove all commas
         */


        // APPLY FORMATTING DIRECTIVES
        if (formatinstrx.isEmpty()) return value;

        // DETERMINE FORMATTING DIRECTIVES TO APPLY
        String[] formats = formatinstrx.split(";");

        // APPLY EACH FORMATTING INSTRUCTION
        for (String format : Arrays.asList(formats)) {

            // DECODE THE FORMATTING DIRECTIVE
            // EXAMPLE: Label(Item:)
            int startParams = format.indexOf("(");
            // lastIndexOf keeps parentheses inside arguments: Label(Qty (ea):) passes Qty (ea): as
            // its one argument.
            int endParams   = format.lastIndexOf(")");

            // parenthesis check
            if (startParams == -1) return value;
            // A malformed directive ends the whole chain here, not just this step; later
            // directives are not applied.
            if (endParams == -1) return value;
            if (endParams <= startParams) return value;

            String cmd      = format.substring(0, startParams).trim();
            // Arguments are split on commas below, so no argument can contain a comma; Date and
            // Number trim the arguments they parse, while Label and Replace use them as written.
            String pstr     = format.substring(startParams + 1, endParams);

            // DETERMINE FORMAT PARAMETERS TO APPLY
            String[] params = pstr.split(",");

            //**********************************************************************************
            // EXECUTE COMMANDS
            //**********************************************************************************
            if (cmd.equalsIgnoreCase("Left")) {
                value = left(params,value);
            } else if (cmd.equalsIgnoreCase("LeftOf")) {
                value = leftOf(params,value);
            } else if (cmd.equalsIgnoreCase("Date")) {
                value = dateformat(params,value);
            } else if (cmd.equalsIgnoreCase("LeadFill")) {
                value = leadfill(params,value);
            } else if (cmd.equalsIgnoreCase("Number")) {
                value = numberformat(params,value);
            } else if (cmd.equalsIgnoreCase("Label")) {
                value = staticLabel(params,value);
            }  else if (cmd.equalsIgnoreCase("Replace")) {
                value = replace(params,value);
            } else if (cmd.equalsIgnoreCase("StripCommas")) {
                value = stripCommas(params,value);
            }

        }

        //**********************************************************************************
        // RETURN RESULTING VALUE
        //**********************************************************************************
        return value;

    }

    /**
     * Removes every comma, e.g. 1,234,567 becomes 1234567; the argument list is ignored.
     */
    private static String stripCommas(String[] params, String value) {


        if (value.isEmpty()) return "";


        try {

            return value.replaceAll(",", "");

        } catch (Exception e) {

            return value;

        }


    }

    /**
     * The first argument is a regular expression and the second its replacement, so characters
     * like . or $ have regex meaning. Because split drops trailing empty strings, Replace(x,)
     * yields one argument, reading the second fails, and the value comes back unchanged.
     */
    private static String replace(String[] params, String value) {


        if (value.isEmpty()) return "";


        try {

            return value.replaceAll(params[0], params[1]);

        } catch (Exception e) {

            return value;

        }


    }

    /**
     * Keeps the text before the first occurrence of the delimiter, e.g. LeftOf(-) on AB-12 gives
     * AB. An absent delimiter makes indexOf return -1, substring throws, and the whole value
     * returns; LeftOf() passes an empty delimiter found at index 0, so the result is empty.
     */
    private static String leftOf(String[] params, String value ){

        if (value.isEmpty()) return "";

        try{

            String delimiter = " "; // default

            if (params != null) {
                if (params.length > 0) delimiter = params[0];
            }

            int size = value.indexOf(delimiter);

            if (value.length() > size) value = value.substring(0,size);

        } catch (Exception e) {
            return value;
        }

        return value;
    }

    /**
     * Truncates to at most the given count; shorter values pass unchanged, and a negative count
     * throws inside substring and is caught, leaving the value as is.
     */
    private static String left(String[] params, String value ){

        if (value.isEmpty()) return "";

        if (params == null) return value;
        if (params.length < 1) return value;

        try{
            int size = P3Util.stringToInt(params[0]);
            if (value.length() > size) value = value.substring(0,size);

        } catch (Exception e) {
            return value;
        }

        return value;
    }


    /**
     * Parses the value with Global.simpleDateFormat14 and reprints it in the named style; a value
     * that does not parse is noted on the console and returned unchanged.
     */
    private static String dateformat(String[] params, String value){

        // NO DATA - NO FORMATTING
        if (value.isEmpty()) return "";

        // NO FORMAT DIRECTIVE  - NO FORMATTING
        if (params == null) return value;
        if (params.length < 1) return value;

        try {
            // APPLY THE FORMATTING

            Date d = Global.simpleDateFormat14.parse(value);

            // The keyword is trimmed, so Date( usadate ) works; an unknown keyword returns the
            // original text.
            if (params[0].trim().equalsIgnoreCase(DATETIMEMYSQL)) {
                return Global.simpleMySQLDateTimeFormat.format(d);
            } else if (params[0].trim().equalsIgnoreCase(DATEMYSQL)) {
                return Global.simpleMySQLDateFormat.format(d);
            } else if (params[0].trim().equalsIgnoreCase(DATEUSA)) {
                return Global.simpleUSADateFormat.format(d);
            } else if (params[0].trim().equalsIgnoreCase(DATEEURO)) {
                return Global.simpleEURDateFormat.format(d);
            } else {
                // NEITHER ANY OF THESE DATE FORMATS - NO FORMATTING
                return value;
            }

        } catch (Exception e){
            System.out.println("Exception parsing/formatting a date: " + value );
        }

        // ALL ELSE FAILS - NO FORMATTING
        return value;

    }

    /**
     * Prepends the first character of the first argument until the value reaches the requested
     * length. Example: LeadFill(0,6) on 42 gives 000042; LeadFill(,6) pads with spaces. Unlike
     * Left, LeftOf, Date, Replace and StripCommas it also runs on an empty value, producing a full
     * run of fill characters.
     */
    private static String leadfill(String[] params, String value){
        // PREPEND a fill character to the local field string
        // parm = fill character, size

        // NO FORMAT DIRECTIVE - NO FORMATING
        if (params == null) return value;
        if (params.length < 2) return value;

        // FORMATTING PARAMETER MISSING - NO FORMATTING
        if (params[1].isEmpty()) return value;

        try {

            // APPLY THE FORMATTING
            String filler = " ";
            if (!params[0].isEmpty()) filler = params[0].substring(0,1);

            int size = P3Util.stringToInt(params[1]);

            // One character per pass, so values already at or over the size, or a size of 0 or
            // less, stay as they are.
            while (value.length() < size){
                value = filler + value;
            }


        } catch (Exception e){
            // ALL PARSING ERRORS USING NO FORMATTING DIRECTIVE
        }

        // DATA PASSES THROUGH LIKE A PRINTF STATEMENT
        return value;

    }

    /**
     * Prefixes the first argument with no separator, e.g. Label(Qty:) on 5 gives Qty:5. An empty
     * argument, as in Label(), prefixes a single space instead; text after a comma in the argument
     * is dropped.
     */
    private static String staticLabel(String[] params, String value ){

        // NO FORMAT DIRECTIVE - NO FORMATING
        if (params == null) return " " + value;
        if (params.length < 1) return " " + value;

        // NO LABEL PREFIX SPECIFIED - NO FORMATING
        if (params[0].isEmpty()) return " " + value;

        // APPLY THE FORMATTING - PREFIX THE LABEL TO THE DATA VALUE
        return params[0] + value;

    }

    /**
     * Formats with the given minimum and maximum fraction digits and no grouping, using
     * NumberFormat for the default locale, so the decimal separator follows that locale. Example:
     * a parsed value of 3.5 with Number(2,2) prints as 3.50 where the locale uses a dot.
     */
    private static String numberformat(String[] params, String value ){


        // NO FORMATTING DIRECTIVE - NO FORMATTING
        if (params == null) return value;
        if (params.length < 2) return value;

        // NO PARAMETERS DEFINED - NO FORMATING
        if (params[0].isEmpty()) return value;
        if (params[1].isEmpty()) return value;

        // APPLY THE FORMATTING
        try {
            // Sanitize input
            double dval = P3Util.stringToDouble(P3Util.cleanNumberString(value));

            // An optional third argument Y turns a zero into 1; it is matched ignoring case but
            // not trimmed, so Number(0,0, Y) with a space keeps the zero.
            if (dval == 0D && params.length > 2 && params[2].equalsIgnoreCase("Y")) dval = 1D;

            // Non-numeric digit counts raise NumberFormatException, caught below, and the value
            // passes through unformatted.
            int min = Integer.valueOf(params[0].trim());
            int max = Integer.valueOf(params[1].trim());

            NumberFormat nf = NumberFormat.getInstance();

            nf.setMinimumFractionDigits(min);
            nf.setMaximumFractionDigits(max);
            nf.setGroupingUsed(false);

            // Build custom number format and format the number per template
            value = nf.format(dval);

        } catch ( NumberFormatException nfe ) {
            // invalid format parameters - value passes through unformatted
        } catch ( Exception e ) {
            // formatting failed - value passes through unformatted
        }

        // DATA PASSES THROUGH LIKE A PRINTF STATEMENT
        return value;

    }


    /**
     * Reads the named field from the job's main record; outside a Jobs loop no job is selected, so
     * the console notes it and an empty string returns.
     */
    private  String getJobRecValue(String p3tag){

        Object rec = selectionMap.get(JOBS);
        if (rec == null) {
            System.out.println("Source Record is Null: " + "Job");
            return "";
        }
        return  ((Job_Record_Data)rec).job_Record.getStringValue(p3tag);

    }
    /**
     * The winning bid is set by loadCurrentJob, so it resolves anywhere inside a Jobs loop, not
     * only in a loop over bids.
     */
    private String getWinBidValue(String p3tag) {

        Object rec = selectionMap.get(WINBID);
        if (rec == null) {
            System.out.println("Source Record is Null: " + "Winning Bid");
            return "";
        }
        return  ((Data_RFQ_Bid)rec).getStringValue(p3tag);

    }

    /**
     * Reads the bid selected by a JobBids loop; outside such a loop the key holds no bid and the
     * result is empty.
     */
    private String getJobBidValue(String p3tag) {

        Object rec = selectionMap.get(JOBBIDS);
        if (rec == null) {
            System.out.println("Source Record is Null: " + "RFQ Bid");
            return "";
        }
        return  ((Data_RFQ_Bid)rec).getStringValue(p3tag);

    }

    /**
     * Reads the component selected by a JobPPIs loop, with the same empty-string fallback.
     */
    private String getJobPPIValue(String p3tag) {

        Object rec = selectionMap.get(JOBPPIS);
        if (rec == null) {
            System.out.println("Source Record is Null: " + "PPI Component");
            return "";
        }
        return  ((Job_Record_Data.Component_Subrecord)rec).getStringValue(p3tag);

    }

    /**
     * PO line values come through the line item's getValue rather than getStringValue, and need a
     * POLines loop to select a line.
     */
    private String getPOLineValue(String p3tag) {

        Object rec = selectionMap.get(POLINES);
        if (rec == null) {
            System.out.println("Source Record is Null: " + "POLine");
            return "";
        }
        return  ((Data_Job_Order_LineItem)rec).getValue(p3tag);

    }

    /**
     * Project fields are read from the project's budget header, not the project object itself.
     */
    private String getProjectValue(String p3tag) {

        Object rec = selectionMap.get(PROJECTS);
        if (rec == null) {
            System.out.println("Source Record is Null: " + "Project");
            return "";
        }
        return  ((Data_Project)rec).budget_Header.getStringValue(p3tag);

    }

    /**
     * Reads the item selected by a PIItems loop, whose list loadCurrentProject supplies.
     */
    private String getPIItemValue(String p3tag) {

        Object rec = selectionMap.get(PIITEMS);
        if (rec == null) {
            System.out.println("Source Record is Null: " + "Project PI Item");
            return "";
        }
        return  ((Data_Project.PIItem_Record)rec).getStringValue(p3tag);

    }


    /**
     * CUSTOMER may be filled from a job or a project; only a Data_Row_Customer yields a value,
     * anything else gives an empty string without a console note.
     */
    private String getCustomerValue(String p3tag) {

        Object rec = selectionMap.get(CUSTOMER);
        if (rec == null) {
            System.out.println("Source Record is Null: " + "Customer");
            return "";
        }
        // only a customer record can supply the value, otherwise return an empty string
        if (!Data_Row_Customer.class.isInstance(rec)) return "";

        Data_Row_Customer cust = (Data_Row_Customer)rec;

        return  cust.getVal(p3tag);

    }

    /**
     * The supplier comes through the winning bid, so a job without one leads to the console note
     * and an empty string.
     */
    private String getSupplierValue(String p3tag) {

        Object rec = selectionMap.get(SUPPLIER);
        if (rec == null) {
            System.out.println("Source Record is Null: " + "Supplier");
            return "";
        }

        // only a supplier record can supply the value, otherwise return an empty string
        if (!Data_Row_Supplier.class.isInstance(rec)) return "";

        return  ((Data_Row_Supplier)rec).getVal(p3tag);

    }

    /**
     * The record is the job record's item code object stored by loadCurrentJob, cast without a
     * type check.
     */
    private String getItemValue(String p3tag) {

        Object rec = selectionMap.get(ITEMREC);
        if (rec == null) {
            System.out.println("Source Record is Null: " + "Item");
            return "";
        }

        return  ((Data_Row_Item)rec).getVal(p3tag);

    }

    private String getTaxValue(String p3tag) {

        Object rec = selectionMap.get(TAXREC);
        if (rec == null) {
            System.out.println("Source Record is Null: " + "Tax Rate");
            return "";
        }

        return  ((Data_Row_TaxRate)rec).getVal(p3tag);

    }



    class ExportColumnField {

    }

    /**
     * Pairs a value with a description; toString renders value - description, while getValue
     * returns only the value.
     */
    class ExportColumnType {
        String value;
        String description;

        public ExportColumnType(String value, String description){
            this.value = value;
            this.description = description;
        }

        public String getValue(){
            return value;
        }
        @Override
        public String toString(){
            return value + " - " + description;
        }
    }





}
