package com.valnolia;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

// begin ServerRequest class definition
/**
 * The ServerRequest class encapsulates all the data required to communicate to the
 * servers to get information back to the user. The "doRequest"
 * method causes the meat of the processing to occur, with first the request
 * information being sent, then this routine will block waiting for the
 * response from the server. The getRequestResultCode and getRequestResultString
 * are used to determine the success or failure of the request.
 */
public class ServerRequest {

    public static final String SR_LICENSE_UPD = "LicenseUpdate";
    public static final String SR_USER_UPDATE = "UserUpdate";
    public static final String SR_GET_STATUS = "GetStatus";
    public static final String SR_EM_RFQUOTE = "RFQ";
    public static final String SR_EM_AWARDED = "Award";
    public static final String SR_EM_DECLINE = "Decline";
    /**
     * This shares the wire value "Decline" with SR_EM_DECLINE, so the server receives the same
     * type for both.
     */
    public static final String SR_EM_CANCELRFQ = "Decline";
    public static final String SR_EM_REMINDER = "Reminder";
    public static final String SR_EM_ORDERJOB = "Order";
    /**
     * This shares the wire value "GeneralEmail" with SR_EM_GENERAL.
     */
    public static final String SR_EM_CANCELORD = "GeneralEmail";
    public static final String SR_EM_PROPOSAL = "Proposal";
    public static final String SR_EM_GENERAL = "GeneralEmail";
    public static final String SR_FETCH_PRICES = "FetchPrices";
    public static final String SR_FETCH_RESET = "FetchReset";
    public static final String SR_PREREGISTER = "PreRegistered";

    String requesttype = SR_GET_STATUS;
    ParseXML requestNode = null;
    String requestPacket = "";
    ParseXML attachments = null;
    String requestRawResponse = "";
    ParseXML xmlresult = null;

    String lastErrorText = "";

    /**
     * -1 means no outcome yet, 0 means no error, and 1 is set by send or receive failures.
     */
    int errorState = -1;
    public boolean verboseStatus = true;

    URL sourceURL = null;
    URLConnection sourceConnection = null;

    InputStream sourceIn = null;

    //Keep a copy of all the error text that has been sent to the screen
    String errortext = "";

    JLabel jLabel_Status = null;
    Util_Clean_Text UCT_Status = null;

    boolean getFile = true;
    long reqStartTime = 0;

    Data_User_Settings user;
    ServerRequest() {
        this(true);
    }

    ServerRequest(boolean getUserSettings) {
        if (Global.commDebug) {
            // Only in comm debug mode is the most recently built request kept in the global.
            Global.serverRequest = this;
        }
        errorState = -1;
        if(getUserSettings){
            user = Data_User_Settings.get_Pointer();
        }
    }

    public String toString() {
        return "ServerRequest: " + lastErrorText;
    }
    /**
     * Sets our request type and our actual request.
     */
    void setRequestTypeAndContent(String arequesttype, ParseXML request) {
        // This overload reads the stored user, so it needs an instance built with getUserSettings
        // set to true.
        setRequestTypeAndContent(arequesttype, request, user.user_Email, user.user_Password);
    }

    void setRequestTypeAndContent(String arequesttype, ParseXML request, String email, String password) {
        // A null password is sent as an empty value. Each call replaces any earlier request packet
        // and resets errorState.
        if(password == null){
            password = "";
        }
        requesttype = arequesttype;
        errorState = -1;
        requestNode = new ParseXML("xml");
        ParseXML main = new ParseXML("request");
        main.setNodeParm("type", arequesttype);
        main.setNodeParm("uemail", email);
        main.setNodeParm("password", password);
        main.setNodeParm("version", "2.0");
        main.setChildren(request);
        requestNode.addSubNode(main);
    }

    /**
     * Builds and returns a UserBlock node from the current user settings.
     */
    public ParseXML getUserBlock() {
        // This method reads the stored user, so it needs an instance built with getUserSettings
        // set to true.
        String syinfo = P3Util.buildSysinfo();
        ParseXML ub = new ParseXML("UserBlock");
        ub.setNodeParm("name", user.user_Name);
        ub.setNodeParm("company", user.user_Company);
        ub.setNodeParm("addr1", user.user_Address1);
        ub.setNodeParm("addr2", user.user_Address2);
        ub.setNodeParm("city", user.user_City);
        ub.setNodeParm("state", user.user_State);
        ub.setNodeParm("zip", user.user_Zip);
        ub.setNodeParm("country", user.user_Country);
        ub.setNodeParm("phone", user.user_Phone);
        ub.setNodeParm("fax", user.user_Fax);
        ub.setNodeParm("did", user.dist_Code);
        // The version is "3", then the current release value for 'v', then the system info string,
        // joined with no separator.
        ub.setNodeParm("version", "3" + ReleaseVersionVars.getCurrentRelease('v') + syinfo);
        ub.setNodeParm("installdate", user.install_Date);
        ub.setNodeParm("installtime", user.install_Time);
        return ub;
    }

    void setRequestLabel(JLabel jlabelarg) {
        jLabel_Status = jlabelarg;
    }

    void setRequestMsgArea(Util_Clean_Text UTCarg) {
        UCT_Status = UTCarg;
    }

    public boolean doRequest() {
        boolean msgSent = false;

        reqStartTime = P3PerformanceQueue.getCurrentTime();

        if (verboseStatus) {
            if (requesttype.equals(ServerRequest.SR_PREREGISTER)) {
                updateLabel("Sending Registration Request");
            } else {
                updateLabel("Sending " + requesttype + " Request");
            }
        }

        msgSent = sendMessageAndReceiveRawResponse();

        // A response is parsed only when it was received. The timing below is queued for failed
        // requests as well.
        if (msgSent) {
            getResponseXMLResult();
        }

        Global.serverRequestPerfQueue.additem(requesttype, reqStartTime);

        return msgSent;
    }

    /**
     * This is a convenience routine to take care of all of the various
     * details in a custom pop-up setup.
     * Params:
     *  String title -
     *          this string is the title that will loaded into the titlebar of the
     *          dialog.
     *  String rqsttype -
     *          this string is the type of the service that will performed.
     *  ParseXML rqst -
     *          this is the inner content of the xml request packet.
     *  String err - This is the string that will be displayed on the screen when the
     *          request fails or does not return the success code.
     *  String successCode - this is the code returned from the server as a result of the
     *          request that indicates the success of the request.
     *  boolean timeflg - whether to display the response time.
     *
     */
    public boolean doRequestWithPopUp(String title, String rqsttype, ParseXML rqst, String err, String successCode, boolean timeflg) {


        setRequestTypeAndContent(rqsttype, rqst);
        progressPopUp senddlg = new ServerRequest.progressPopUp(title, err, successCode, timeflg);
        senddlg.setModal(true);
        // The dialog is modal, so this call blocks until it is closed. By then windowOpened has
        // run the request, and commresult holds its outcome.
        senddlg.setVisible(true);

        return senddlg.commresult;
    }


    public String getRequestRawResult() {
        return requestRawResponse;
    }

    /**
     * This routine parses the XML packet returned from the server and
     * returns the parsed result, or null if it could not be parsed.
     */
    public ParseXML getResponseXMLResult() {
        xmlresult = new ParseXML();

        xmlresult.parseprep(requestRawResponse);
        // On a failed parse, xmlresult is reset to null. The result getters below then parse again
        // on each call instead of reusing a half-built tree.
        if (!xmlresult.parse()) {
            xmlresult = null;
            return null;
        }
        return xmlresult;
    }

    public String getRequestResultCode() {

        if (xmlresult == null) {
            xmlresult = getResponseXMLResult();
            if (xmlresult == null) {
                // This returns error text where a code is expected. Callers that compare against a
                // success code will see it as a mismatch.
                return "Error parsing returned XML response";
            }
        }
        ParseXML resultNode = xmlresult.findFirst("result");
        if (resultNode == null) {
            return "Error no 'result' node in response:\n" + xmlresult.getXML();
        }

        String rsltcode = resultNode.getNodeParm("code");

        return rsltcode;
    }

    public String getRequestResultString() {

        String rsltmsg = "";
        if (xmlresult == null) {
            xmlresult = getResponseXMLResult();
            if (xmlresult == null) {
                String rawResp = requestRawResponse;
                // Only the first 500 characters of an unparsable response are shown, so a large
                // body cannot flood the message area.
                if(rawResp.length() > 500){
                    rawResp = rawResp.substring(0, 500);
                }
                return "Error parsing returned XML response\n" + rawResp;
            }
        }
        ParseXML resultNode = xmlresult.findFirst("result");
        if (resultNode == null) {
            // With no result node, the message is the empty string.
            return rsltmsg;
        }
        rsltmsg = resultNode.getNodeParm("msg");

        return rsltmsg;
    }

    /**
     * This routine parses the new license node and uses the info therein
     * to update the users local config variables.
     */
    public boolean updateLicense() {

        if (xmlresult == null) {
            xmlresult = getResponseXMLResult();
            if (xmlresult == null) {
                lastErrorText = "Error parsing returned XML response";
                return false;
            }
        }

        ParseXML resultNode = xmlresult.findFirst("license");
        if (resultNode == null) {
            lastErrorText = "License not updated. " + getRequestResultString();
            return false;
        }

        //We got a license node. Lets try to parse out the license information.
        user.regnewuserflag = resultNode.getNodeParm("isnewreg");


        ParseXML sublic = resultNode.getChildren();
        for (; sublic != null; sublic = sublic.getNext()) {
            // Only the email is written directly into the live settings and the global. The other
            // fields go into the *temp fields of the user settings. Child nodes that are missing
            // leave the previous values unchanged.
            if (sublic.nodeName.equals("uemail")) {
                user.user_Email = sublic.getNodeParm("v");
                Global.applet_email = sublic.getNodeParm("v");
            }
            if (sublic.nodeName.equals("custid")) {
                user.custidtemp = sublic.getNodeParm("v");
            }
            if (sublic.nodeName.equals("sponsorid")) {
                user.dist_Codetemp = sublic.getNodeParm("v");
            }
            if (sublic.nodeName.equals("sponsorname")) {
                user.dist_Nametemp = sublic.getNodeParm("v");
            }
            if (sublic.nodeName.equals("sponsorweb")) {
                user.dist_URLtemp = sublic.getNodeParm("v");
                // The server sends "none", in any letter case, when there is no sponsor site. It
                // is stored as an empty string.
                if (user.dist_URLtemp.equalsIgnoreCase("none")) {
                    user.dist_URLtemp = "";
                }
            }

            //Get ALL the system configured URLs if we got them.
            if (sublic.nodeName.equals("URLs")) {
                user.comm_URLtemp = sublic.getNodeParm("c");
                user.license_URLtemp = sublic.getNodeParm("l");
                user.script_URLtemp = sublic.getNodeParm("s");
            }

            if (sublic.nodeName.equals("basiclic")) {
                user.basic_Licensetemp = sublic.getNodeParm("v");
            }
            if (sublic.nodeName.equals("dateinstalled")) {
                user.install_Datetemp = sublic.getNodeParm("v");
            }
            if (sublic.nodeName.equals("demoexpdate")) {
                user.demo_Expirestemp = sublic.getNodeParm("v");
            }
            if (sublic.nodeName.equals("supportflag")) {
                user.support_Flagtemp = sublic.getNodeParm("v");
            }
            if (sublic.nodeName.equals("supportexpdate")) {
                user.support_Expirestemp = sublic.getNodeParm("v");
            }
            if (sublic.nodeName.equals("netlicenseflag")) {
                user.network_Licensetemp = sublic.getNodeParm("v");
            }
            if (sublic.nodeName.equals("netinstall")) {
                user.net_Install_datetemp = sublic.getNodeParm("v");
            }
            if (sublic.nodeName.equals("OfficialUpdateDate")) {
                user.webversion = sublic.getNodeParm("v");
            }
        }
        ParseXML rsltNode = xmlresult.findFirst("UserInfo");
        // A license node alone is enough for success, whether or not UserInfo is present.
        if (rsltNode == null) {
            return true;
        }

        return true;
    }

    public void updateLabel() {
        if (jLabel_Status != null) {
            jLabel_Status.setText(lastErrorText);
            // Painting immediately is needed because requests can run on the event thread, which
            // blocks normal repaints until the request returns. The label takes priority over the
            // message area, and errortext collects the text either way.
            jLabel_Status.paintImmediately(jLabel_Status.getBounds());
        } else if (UCT_Status != null) {
            UCT_Status.append(lastErrorText + "\r\n");
            UCT_Status.paintImmediately(UCT_Status.getBounds());
        }
        errortext += lastErrorText + "\r\n";
    }

    public void updateLabel(String txt) {
        if (jLabel_Status != null) {
            jLabel_Status.setText(txt);
            jLabel_Status.paintImmediately(jLabel_Status.getBounds());
        } else if (UCT_Status != null) {
            UCT_Status.append(txt + "\r\n");
            UCT_Status.paintImmediately(UCT_Status.getBounds());
        }
        errortext += txt + "\r\n";
    }

    public String getErrorText() {
        // Failures in sendMessageAndReceiveRawResponse set errorState to 1. They report through
        // updateLabel(String), which leaves lastErrorText unchanged.
        if (errorState == 0) {
            return "No Error";
        }
        return lastErrorText;
    }

    public void setError(int errcode) {
        if (errcode == 0) {
            errorState = 0;
        }
        errorState = errcode;
    }

    /**
     * Purpose: to send the request over an Url connection and read back
     * the raw response
     * Returns: boolean, true on success, false on failure.
     */
    public boolean sendMessageAndReceiveRawResponse() {

        boolean retval = true;

        PrintWriter outarg = null;

        if (Global.BackupRecoveryMode) {
            JOptionPane.showMessageDialog(null, "Request Error - Attempting to communicate with a Northwind\nServer while running in " + Global.BackupRecoveryModeTerm + " Mode.", Global.BackupRecoveryModeTerm + " Mode - Request Error", JOptionPane.ERROR_MESSAGE);
                return false;
        }
        try {
            // The default server is stored back into the global, so every later request uses the
            // same URL.
            if (Global.applet_comurl == null) {
                Global.applet_comurl = "https://" + Global.defaultCommServer;
            }
            if (verboseStatus) {
                updateLabel("Opening connection to:\n" + Global.applet_comurl);
            }

            sourceURL = new URL(Global.applet_comurl);
            sourceConnection = sourceURL.openConnection();
            sourceConnection.setDoOutput(true);
            sourceConnection.setRequestProperty("User-Agent", Global.userAgent);

            //Require that the source URL uses SSL or else we're going to complain
            //and error out.
            if (!sourceURL.getProtocol().equals("https")) {
                throw new Exception("URL Has non-SSL protocol. Please use HTTPS.");
            }

            ((javax.net.ssl.HttpsURLConnection)sourceConnection).setRequestMethod("POST");
            sourceConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        } catch (Exception e) {
            // A failure to open the connection sets errorState to 1 and ends the request before
            // any data is written.
            errorState = 1;
            updateLabel("Exception opening connection:\n  "  + e.getMessage());
            return false;
        }

        if (verboseStatus) {
            updateLabel("Sending request to the server");
        }
        try {
            outarg = new PrintWriter(sourceConnection.getOutputStream());

            if(requestNode == null){
                throw new Exception("No Request Node Set.");
            }

            // The request XML is made net-safe before being sent as a form field. Attachments are
            // only added when set, and the trailing "j=j" field is always sent.
            outarg.println("request=" + urlEncode(requestNode.getXML()));
            if(attachments != null){
                outarg.println("&attachments=" + urlEncode(attachments.getXML()));
            }
            outarg.println("&j=j");
            // Closing the writer completes the request body. The response stream is only read
            // after the whole body has been written.
            outarg.close();

            if (verboseStatus) {
                updateLabel("Looking for response");
            }

            sourceIn = sourceConnection.getInputStream();

            String resp = receiveResponse();
            // receiveResponse returns null after a read error. This turns that into the same
            // failure path as other I/O errors.
            if (resp == null) {
                throw new IOException("No server response received.");
            }
            requestRawResponse = resp;

        } catch (Exception e) {
            if (outarg != null) {
                outarg.close();
            }
            errorState = 1;
            updateLabel("Exception sending/receiving content:\n  " + e.getMessage());
            retval = false;
        }
        return retval;
    }

    /**
     * Purpose: take what's on the in-stream and get it into a string
     * Returns: a string built from the input stream input, or null on error
     */
    private String receiveResponse() {
        int value;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            //Read the whole thing into the byte buffer
            BufferedInputStream bis = new BufferedInputStream(sourceIn);
            value = 0;
            // The whole body is buffered before decoding. That way a multi-byte character is never
            // split across reads.
            while ((value = bis.read()) != -1) {
                out.write(value);
            }
            // Closing the buffered stream also closes sourceIn.
            bis.close();
            if (verboseStatus) {
                updateLabel("Received server response");
            }
            // The body is decoded with Global.charset instead of the platform default.
            return out.toString(Global.charset);
        } catch (Exception ioe) {
            updateLabel("Error receiving server response:\n  " + ioe.getMessage());
        }

        return null;
    }

    public int readURL(char[] buffer, int off, int len) throws IOException {
        byte[] bytes = new byte[len];
        int rslt = readURL(bytes, 0, len);
        //if error or eof just return
        if (rslt < 1) {
            return rslt;
        }
        for (int i = 0; i < rslt; i++) {
            buffer[i] = (char) bytes[i];
        }
        return rslt;
    }

    /**
     * Reads up to len bytes from the connection, decoding %XX escapes.
     * Returns -1 once the end of the stream is reached.
     */
    public int readURL(byte[] buffer, int off, int len) throws IOException {
        int out = 0;
        int value = 0;

        // Reading stops at len output bytes. A %XX escape counts as one byte.
        while ((out < len) && (value = sourceIn.read()) != -1) {
            if (value == '%') {
                int hi, lo;
                // A '%' with no two following characters ends the read and is dropped. The return
                // is then the count so far, which can be 0 rather than -1.
                if ((hi = sourceIn.read()) == -1) {
                    break;
                }
                if ((lo = sourceIn.read()) == -1) {
                    break;
                }
                // Hex digits are decoded from their low four bits, adding 9 for letters. For
                // "%3F", '3' (0x33) gives 3 << 4 = 0x30 and 'F' (0x46) gives 6 + 9 = 15, so the
                // byte is 0x3F. Lowercase letters decode the same way, because 'f' (0x66) also has
                // low bits 6.
                if (hi > '9') {
                    hi = ((hi & 0xf) + 9) << 4;
                } else {
                    hi = (hi & 0xf) << 4;
                }
                if (lo > '9') {
                    lo = ((lo & 0xf) + 9);
                } else {
                    lo = (lo & 0xf);
                }

                buffer[off + out++] = (byte) (hi | lo);
            } else {
                buffer[off + out++] = (byte) value;
            }
        }
        // -1 is returned only when the stream ended before any byte was copied. A partial fill
        // returns its count, and the next call reports -1.
        return (value == -1 && out == 0) ? -1 : out;
    }

    /**
     * Purpose: cleanly close hook to the service requested
     * Returns: boolean indicating a successful close (on success true)
     */
    public boolean closeURL() {
        try {
            if (verboseStatus) {
                updateLabel("Closing connection");
            }
            sourceIn.close();
            return true;
        } catch (IOException ioe) {
            lastErrorText = ioe.getMessage();
            updateLabel();
            return false;
        }
    }
    /**
     * Does a net-safe substitution against an input string and
     * returns the result as a new string.
     */
    public static String urlEncode(String in) {
        return P3Util.make_net_safe_text(in);
    }
    //----------------------------------------------------------------------------
    // Structures of the gui windows and the assorted helper methods are here:
    //----------------------------------------------------------------------------

    public class progressPopUp extends JDialog {

        JLabel jLabelFB = new JLabel();
        Util_Clean_Text lupdcommrslt = new Util_Clean_Text();
        JScrollPane jScrollPane_lupdcommrslt = new JScrollPane();
        JButton jButtClose = new JButton();
        boolean commresult = false;
        JDialog ourdialog = null;
        String errString = "";
        String errCode = "";
        boolean timeflag = true;

        /**
         * Builds the modal progress dialog; the request runs once the window opens.
         */
        public progressPopUp(String title, String err, String errcod,boolean timeflg) {

            // The dialog is modal and owned by the application frame.
            super(Global.getAppFrame(), true);
            if (ourdialog == null) {
                ourdialog = this;
            }

            errString = err;
            errCode = errcod;
            timeflag = timeflg;

            super.setLocation(new Point(0, 0));
            super.setTitle(title);
            super.setSize(new Dimension(431, 257));
            super.getContentPane().setLayout(null);

            lupdcommrslt.setLineWrap(true);
            lupdcommrslt.setWrapStyleWord(true);
            lupdcommrslt.setMargin(new Insets(2, 2, 2, 2));

            lupdcommrslt.setVisible(true);
            lupdcommrslt.setEditable(false);
            lupdcommrslt.setTabSize(5);
            lupdcommrslt.setOpaque(false);
            lupdcommrslt.setText("");
            lupdcommrslt.setFont(new java.awt.Font("Dialog", 1, 12));

            jScrollPane_lupdcommrslt.setLocation(new Point(10, 60));
            jScrollPane_lupdcommrslt.setSize(new Dimension(406, 140));

            jScrollPane_lupdcommrslt.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            jScrollPane_lupdcommrslt.setVisible(true);
            jScrollPane_lupdcommrslt.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            jScrollPane_lupdcommrslt.getViewport().add(lupdcommrslt);

            super.getContentPane().add(jScrollPane_lupdcommrslt);
            // This sends this request's status messages into the dialog's text area. A label set
            // earlier with setRequestLabel still takes priority.
            setRequestMsgArea(lupdcommrslt);


            jLabelFB.setLocation(new Point(10, 10));
            jLabelFB.setSize(new Dimension(200, 40));
            jLabelFB.setVisible(true);
            jLabelFB.setText(title);
            jLabelFB.setFont(new java.awt.Font("Dialog", 1, 14));
            super.getContentPane().add(jLabelFB);

            jButtClose.setVisible(false);
            jButtClose.setSize(new Dimension(80, 40));
            jButtClose.setText("Close");
            jButtClose.setLocation(new Point(335, 10));
            super.getContentPane().add(jButtClose);
            super.setResizable(false);

            super.setLocationRelativeTo(Global.getAppFrame());
            this.addWindowListener(new WindowAdapter() {

                public void windowOpened(WindowEvent e) {
                    // This forces a paint before the request starts. doRequest then blocks the
                    // event thread inside this handler, and the dialog would otherwise stay blank
                    // until the request finished.
                    ourdialog.update(ourdialog.getGraphics());

                    commresult = doRequest();

                    if (!commresult) {
                        updateLabel(errString + "Click the Close button when done viewing.\n");
                    } else {

                        updateLabel("\n" + getRequestResultString().toUpperCase() + "\n");

                        // errCode is the success code the caller expects. Any other code,
                        // including the parse-error text that getRequestResultCode returns in
                        // place of a code, appends the error message.
                        if (!getRequestResultCode().equals(errCode)) {
                            updateLabel(errString);
                        }

                        if (timeflag) {
                            updateLabel("Response time: " + Global.serverRequestPerfQueue.getLastTime() + " ms");
                        }

                        updateLabel("Click the \"Close\" button when done viewing.\n");

                    }
                    // The Close button stays hidden until the request has finished, whether it
                    // succeeded or failed.
                    jButtClose.setVisible(true);
                }

                public void windowClosing(WindowEvent e) {
                    setVisible(false);
                    dispose();
                }
            });

            jButtClose.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    setVisible(false);
                    dispose();
                }
            });
        }
    }
}
