package com.valnolia;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class GeneralTest_Dialog extends JDialog {

  Data_User_Settings user = Data_User_Settings.get_Pointer();
  CommTestPanel commTestPanel;

  // communication test panel
  public class CommTestPanel extends JPanel
  {

    JLabel jlabel_plan   = new JLabel("",JLabel.LEFT);
    JLabel jlabel_title  = new JLabel("Last Comm Request",JLabel.LEFT);
    JLabel jlabel_status = new JLabel("",JLabel.LEFT);
    JButton BrowseOut = new JButton("Sent Packet");
    JButton BrowseIn = new JButton("Rcvd Packet");

    JTextArea jTextAreaREQ = new JTextArea();                                        // text area for scrlpaneREQ
    JScrollPane xmlREQscrlpane = new JScrollPane();
    JTextArea jTextAreaRSP = new JTextArea();
    JScrollPane xmlRSPscrlpane = new JScrollPane();

    public CommTestPanel()  // start of CommTestPanel
    {
      super(null);

      this.setBorder(Global.BORDERS);
      this.setSize(700, 500);

      int x = 5;
      int y = 5;
      int yinc = 20;

      Global.p3init(jlabel_plan, this, true, Global.D12B, 340, yinc,
                    x, y);
      Global.p3init(jlabel_title, this, true, Global.D12B, 120, yinc,
                    350, y);
      y = y + 20;

      Global.p3init(BrowseOut,   this, true, Global.D12B, 150, yinc,
                    20, y);
      Global.p3init(BrowseIn,   this, true, Global.D12B, 150, yinc,
                    175, y);
      y = y + 30;

      Global.p3init(xmlREQscrlpane, this, true, Global.D12B, 675, 215,
                    20, y);
      y = y + 220;

      Global.p3init(jlabel_status, this, true, Global.D12B, 660, yinc,
                    20, y);
      y = y + 25;

      Global.p3init(xmlRSPscrlpane, this, true, Global.D12B, 675, 185,
                    20, y);

      jTextAreaREQ.setWrapStyleWord(true);
      jTextAreaREQ.setTabSize(2);
      jTextAreaREQ.setLineWrap(true);
      jTextAreaREQ.setVisible(true);
      jTextAreaREQ.setEditable(true);
      jTextAreaREQ.setForeground(new Color(187, 0,   0));
      jTextAreaREQ.setFont(Global.D12B);

      xmlREQscrlpane.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      xmlREQscrlpane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      xmlREQscrlpane.getViewport().add( jTextAreaREQ );

      jTextAreaRSP.setWrapStyleWord(true);
      jTextAreaRSP.setTabSize(2);
      jTextAreaRSP.setLineWrap(true);
      jTextAreaRSP.setVisible(true);
      jTextAreaRSP.setEditable(true);
      jTextAreaRSP.setForeground(new Color(187, 0,   0));
      jTextAreaRSP.setFont(Global.D12B);

      xmlRSPscrlpane.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      xmlRSPscrlpane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      xmlRSPscrlpane.getViewport().add( jTextAreaRSP );

      BrowseOut.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          PrintHTML out =  new PrintHTML();
                 out.filename = "debug";
                 out.setOutputType("xml");
                 out.open();
          if (Global.serverRequest == null) {
            out.write("<xml><title>No Comm object</title></xml>");
          }
          else {
            out.write(
                  Global.serverRequest.requestNode  +
                  Global.serverRequest.requestPacket);
          }
                 out.close("dummy");
                 out.displayInBrowser();
        }});

        BrowseIn.addActionListener(new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            PrintHTML out =  new PrintHTML();
                   out.filename = "debug";
                   out.setOutputType("xml");
                   out.open();
            if (Global.serverRequest == null) {
              out.write("<xml><title>No Comm object</title></xml>");
            }
            else {
              out.write(Global.serverRequest.requestRawResponse);
            }
                   out.close("dummy");
                   out.displayInBrowser();
          }});

      filltxtarea();
    }    // end of CommTestPanel

    private void filltxtarea() {

        if (Global.serverRequest == null) {
          jlabel_plan.setText("");
          jTextAreaREQ.setText("No Comm object");
          jTextAreaRSP.setText("No Comm object");
        }
        else {
          jlabel_plan.setText("Comm URL: " + user.getComURL());
          jlabel_status.setText("" + Global.serverRequest.lastErrorText);
          jTextAreaREQ.setText(Global.serverRequest.requestNode +
                               Global.serverRequest.requestPacket);
          jTextAreaRSP.setText(
                               Global.serverRequest.requestRawResponse);
        }
    }

    // Like filltxtarea, with the given status messages appended to the request text.
    void filltxtareaMsginMid(String msgInMid) {

      if (Global.serverRequest == null) {
        jlabel_plan.setText("");
        jTextAreaREQ.setText("No Comm object");
        jTextAreaRSP.setText("No Comm object");
      }
      else {
        jlabel_plan.setText(
          "Comm URL: " + user.getComURL());
        jlabel_status.setText(
          ""           + Global.serverRequest.lastErrorText);
        jTextAreaREQ.setText(
                             Global.serverRequest.requestNode +
                             Global.serverRequest.requestPacket +
                                    " --------------------  Status Messages  ----------------------\n"+
                                    msgInMid);
        jTextAreaRSP.setText(
                             Global.serverRequest.requestRawResponse);
      }
    }

  }

  /*********************************\
   APICallTestPanel
   \*********************************/
  public class APICallTestPanel extends JPanel {
    JLabel  jLTitle   = new JLabel("API Testing Gizmo", JLabel.LEFT);
    JLabel  jLURL     = new JLabel("", JLabel.LEFT)   ;
    JLabel  jLMessage = new JLabel("", JLabel.LEFT)   ;
    JButton jBMessage = new JButton("Set Message")  ;
    JButton jBURL     = new JButton("Set URL")      ;
    JButton jBSubmit  = new JButton("Submit Request");

    JTextArea  jTextAreaREQ = new JTextArea();                                        // text area for scrlpaneREQ
    JScrollPane xmlREQscrlpane = new JScrollPane()            ;
    Util_Clean_Text    jTextAreaRSP      = new Util_Clean_Text();
    JScrollPane xmlRSPscrlpane = new JScrollPane()            ;
    String      requestURL;
    String      requestData;

    public APICallTestPanel()
    {
      super(null);

      this.setBorder(Global.BORDERS);
      this.setSize(700, 500);

      final int yinc = 20;

      Global.p3init(jLTitle    , this, true, Global.D12B, 125, yinc,  5,   5);

      Global.p3init(jLMessage  , this, true, Global.D12B, 400, yinc, 175, 25);
      Global.p3init(jLURL      , this, true, Global.D12B, 400, yinc, 175, 50);
      Global.p3init(jBMessage  , this, true, Global.D12B, 150, yinc,  20, 25);
      Global.p3init(jBURL      , this, true, Global.D12B, 150, yinc,  20, 50);
      Global.p3init(jBSubmit   , this, true, Global.D12B, 150, yinc,  20, 75);
      Global.p3init(xmlREQscrlpane, this, true,  Global.D12B, 710, 400,  5, 105);
      Global.p3init(xmlRSPscrlpane, this, false, Global.D12B, 710, 185,  5, 300);

      xmlREQscrlpane.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      xmlREQscrlpane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

      xmlRSPscrlpane.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      xmlRSPscrlpane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

      xmlREQscrlpane.getViewport().add( jTextAreaREQ );
      xmlRSPscrlpane.getViewport().add( jTextAreaRSP );

      jTextAreaREQ.setVisible(true);
      jTextAreaREQ.setWrapStyleWord(true);
      jTextAreaREQ.setTabSize(2);
      jTextAreaREQ.setLineWrap(true);
      jTextAreaREQ.setEditable(true);
      jTextAreaREQ.setFont(Global.D12B);

      jTextAreaRSP.setVisible(true);
      jTextAreaRSP.setWrapStyleWord(true);
      jTextAreaRSP.setTabSize(2);
      jTextAreaRSP.setLineWrap(true);
      jTextAreaRSP.setEditable(true);
      jTextAreaRSP.setFont(Global.D12B);

      jBURL.addActionListener(new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent e){ setURL(); }});

      jBMessage.addActionListener(new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent e){ setData(); }});

      jBSubmit.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          APIRequest apir = new APIRequest(requestURL,requestData,jTextAreaREQ);
          apir.sendRequest();
        }});
    }

    private void setURL(){

    // use showInputDialog
    String [] urls = new String[] {"https://test.vendor.example/api/awrc/order/update/58235a4e.PRJ",
                                   "",""};

    Object obj = JOptionPane.showInputDialog(jBURL, "Set the target URL.___________________________________________",urls[0]);

    if (obj == null) {
      return;
    }

    jLURL.setText(obj.toString());
    requestURL =  obj.toString();
    jTextAreaREQ.append(requestURL+"\n");
    }

    private void setData(){

      // use showInputDialog
      requestData = "Hello World!";

      Object obj = JOptionPane.showInputDialog(jBMessage, "Set the message.", requestData);

      if (obj == null) {
        return;
      }

      jLMessage.setText(obj.toString());
      requestData =  obj.toString();
      jTextAreaREQ.append(requestData+"\n");
      }
  }

  /*********************************\
   EmailTestPanel2
   \*********************************/
  public class EmailTestPanel2 extends JPanel {
    SendEmail emailobject= new SendEmail();

    JLabel jlabel_plan   = new JLabel("New General Email Test", JLabel.LEFT);
    JLabel jlabel_title  = new JLabel("jlabel_plan label", JLabel.LEFT);
    JLabel jlabel_status = new JLabel("jlabel_status label", JLabel.LEFT);
    JButton SendEmail     = new JButton("Send Email");
    JButton SendEmailpopup = new JButton("Send Email with Popup");

    JButton AddImage4HTML    = new JButton("Add Image for HTML");
    JLabel jlimagename  = new JLabel( "name", JLabel.RIGHT);
    JTextField jtfimagename  = new JTextField();
    JLabel jlimagetype  = new JLabel( "type", JLabel.RIGHT);
    JTextField jtfimagetype  = new JTextField();

    JButton AddAttachment    = new JButton("Add Attachment");
    JLabel jlattachname  = new JLabel( "Name", JLabel.RIGHT);
    JTextField jtfattachname  = new JTextField();

    JLabel jlto    = new JLabel( "TO", JLabel.RIGHT);
    JTextField jtfto  = new JTextField();
    JLabel jlcc    = new JLabel( "CC", JLabel.RIGHT);
    JTextField jtfcc  = new JTextField();

    JLabel jlsubject    = new JLabel( "Subject", JLabel.RIGHT);
    JTextField jtfsubject  = new JTextField();

    JCheckBox    jcbRtnRcpt = new JCheckBox("Request Return Receipt");

    String[]      optsenv           = {
	"None", "Top Only", "Bottom Only", "Both",};
    JComboBox<String> jcbenvelope     = new JComboBox<>(optsenv);

    JLabel      jlhtml = new JLabel("HTML Body", JLabel.RIGHT);
    JButton jbaddimg        = new JButton("Add IMG text");
    JTextArea     jtahtml   = new JTextArea();
    JScrollPane jsphtml = new JScrollPane();
    JTextArea     jtatext   = new JTextArea();
    JScrollPane jsptext = new JScrollPane();

    Util_Clean_Text jTextAreaRSP      = new Util_Clean_Text();
    JScrollPane xmlRSPscrlpane = new JScrollPane();
    int scrlpaneX                           = 675;
    int scrlpaneY                           = 85;
    String mainrqst = "";

    public EmailTestPanel2()
    {
      super(null);

      this.setBorder(Global.BORDERS);
      this.setSize(700, 500);

      jtfcc.setForeground(new Color(170, 0,0));
      jtfto.setForeground(new Color(170, 0,0));
      jtfsubject.setForeground(new Color(170, 0,0));
      jtfimagename.setForeground(new Color(170, 0,0));
      jtfimagetype.setForeground(new Color(170, 0,0));

      jtahtml.setForeground(new Color(187, 0,0));
      jTextAreaRSP.setForeground(new Color(187, 0,0));

      jtfattachname.setForeground(new Color(170, 0,0));

      jtfsubject.setText("Test Email ");
      jtfto.setText("tester@mail.example");
      jtfimagetype.setText("image/jpeg");

      int x = 5;
      int y = 5;
      int yinc = 20;

      Global.p3init(jlabel_title, this, true, Global.D12B, 125, yinc, x, y );
      Global.p3init(jlabel_plan, this, true, Global.D12B, 120, yinc, 135, y );
      Global.p3init(jlabel_status, this, true, Global.D12B, 400, yinc, 260, y );
      y += 20;

      Global.p3init(SendEmail, this, true, Global.D12B, 200, yinc, 500, y );
      y += 25;
      Global.p3init(SendEmailpopup, this, true, Global.D12B, 200, yinc, 500, y );
      y = 40;

      Global.p3init(jlto, this, true, Global.D12B, 75, 20, 20, y);
      Global.p3init(jtfto, this, true, Global.D12B, 200, 20,  100, y );
      y += 25;
      Global.p3init(jlcc, this, true, Global.D12B, 75, 20, 20, y);
      Global.p3init(jtfcc, this, true, Global.D12B, 200, 20, 100, y );
      y += 25;

      Global.p3init(jlsubject, this, true, Global.D12B, 75, 20, 20, y);
      Global.p3init(jtfsubject, this, true, Global.D12B, 200, 20,  100,  y );
      y += 25;
      Global.p3init(AddImage4HTML, this, true, Global.D12B, 150, 20, 20, y );
      int z = 175;
      Global.p3init(jlimagename, this, true, Global.D12B, 50, 20, z, y);
      Global.p3init(jtfimagename, this, true, Global.D12B, 100, 20, z+55,  y );
      z = z + 160;
      Global.p3init(jlimagetype, this, true, Global.D12B, 50, 20, z, y);
      Global.p3init(jtfimagetype, this, true, Global.D12B, 100, 20, z+55,  y );
      y = y + 25;

      Global.p3init(AddAttachment, this, true, Global.D12B, 150, 20, 20, y );
      z = 175;
      Global.p3init(jlattachname, this, true, Global.D12B, 50, 20, z, y);
      Global.p3init(jtfattachname, this, true, Global.D12B, 150, 20, z+55,  y );
      y = y + 25;

      Global.p3init(jcbenvelope,       this, true,  Global.D12B,125, 20, 20, y);
      Global.p3init(jcbRtnRcpt,   this, true,  Global.D12B,200, 20, 150, y);
      y = y + 25;
      Global.p3init(jlhtml, this, true, Global.D12B, 70, 20, 20, y);
      Global.p3init(jbaddimg, this, true, Global.D12B, 150, 20, 95, y );
      y = y + 25;
      Global.p3init(jsphtml, this, true, Global.D12B, 675, 100,  20, y );
      y = y + 115;
      Global.p3init(jlabel_status, this, true, Global.D12B, 675, 60, 20, y );
      y = y + 70;
      Global.p3init(xmlRSPscrlpane, this, true, Global.D12B, 675, 85, 20, y );

      //--------------
      // HTML Text
      //--------------
      jtahtml.setWrapStyleWord(true);
      jtahtml.setTabSize(2);
      jtahtml.setLineWrap(true);
      jtahtml.setVisible(true);
      jtahtml.setEditable(true);
      jtahtml.setFont(Global.D12B);
      jtahtml.setText("<B>Email HTML text goes here</B>");

      jsphtml.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      jsphtml.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      jsphtml.getViewport().add(jtahtml);

      //--------------
      // Plain Text
      //--------------
      jtatext.setWrapStyleWord(true);
      jtatext.setTabSize(2);
      jtatext.setLineWrap(true);
      jtatext.setVisible(true);
      jtatext.setEditable(true);
      jtatext.setForeground(new Color(187, 0,0));
      jtatext.setFont(Global.D12B);
      jtatext.setText("Email text goes here");

      jsptext.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      jsptext.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      jsptext.getViewport().add(jtatext);

      jTextAreaRSP.setWrapStyleWord(true);
      jTextAreaRSP.setTabSize(2);
      jTextAreaRSP.setLineWrap(true);
      jTextAreaRSP.setVisible(true);
      jTextAreaRSP.setEditable(true);
      jTextAreaRSP.setFont(Global.D12B);

      xmlRSPscrlpane.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      xmlRSPscrlpane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      xmlRSPscrlpane.getViewport().add(jTextAreaRSP);

      SendEmail.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) { sendrequest(false); }});

      SendEmailpopup.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) { sendrequest(true); }});

      jbaddimg.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          jtahtml.append(
              "<br />\n<IMG SRC=\""+jtfimagename.getText()+"\">\n");
        }});

      AddImage4HTML.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          JFileChooser jfc = new JFileChooser();
          jfc.setDialogTitle("Choose File to Add as an Image");
          jfc.setDialogType(JFileChooser.OPEN_DIALOG);
          jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
          jfc.setCurrentDirectory(new File("My Documents"));
          jfc.setApproveButtonText("Add Image File");
          int choice = jfc.showDialog(null, "Add File");
          if (choice == JFileChooser.APPROVE_OPTION) {
            jfc.getCurrentDirectory().getPath();
            jfc.getSelectedFile().length();
            String fpath = jfc.getSelectedFile().getPath();

            if (emailobject.addHTMLImage(jtfimagename.getText(),jtfimagetype.getText(),fpath)) {
                JOptionPane.showMessageDialog(
                    null, "Image successfully added", "Successful",
                    JOptionPane.INFORMATION_MESSAGE);
            }
            else {
                JOptionPane.showMessageDialog(
                    null, "Attempt to add image failed",
                    "Add Failed", JOptionPane.INFORMATION_MESSAGE);
            }
          }
        }});

      AddAttachment.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          JFileChooser jfc = new JFileChooser();
          jfc.setDialogTitle("Choose File to Attach");
          jfc.setDialogType(JFileChooser.OPEN_DIALOG);
          jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
          jfc.setCurrentDirectory(new File("My Documents"));
          jfc.setApproveButtonText("Attach File");
          int choice = jfc.showDialog(null, "Attach File");
          if (choice == JFileChooser.APPROVE_OPTION) {
            jfc.getCurrentDirectory().getPath();
            jfc.getSelectedFile().length();
            String fpath = jfc.getSelectedFile().getPath();

            if (emailobject.addAttachment(jtfattachname.getText(),fpath)) {
                JOptionPane.showMessageDialog(
                    null, "Attachment successfully added", "Successful",
                    JOptionPane.INFORMATION_MESSAGE);
            }
            else {
                JOptionPane.showMessageDialog(
                    null, "Attempt to add attachment failed",
                    "Add Failed", JOptionPane.INFORMATION_MESSAGE);
            }
          }
        }});
    }

    /**
    * Sends the test email built from the panel fields.
    *
    * @param popup send through the popup dialog when true
    */
    void sendrequest(boolean popup) {
      String msg;

      emailobject.setTo(jtfto.getText());
      emailobject.setCc(jtfcc.getText());
      emailobject.setSubject(jtfsubject.getText());
      emailobject.setHTMLcontent(jtahtml.getText());
      emailobject.setTextContent(jtatext.getText());

      switch (jcbenvelope.getSelectedIndex()) {
      case 0:
        emailobject.setEnvelope("N");
        break;
      case 1:
        emailobject.setEnvelope("T");
        break;
      case 2:
        emailobject.setEnvelope("B");
        break;
      case 3:
        emailobject.setEnvelope("Y");
        break;
      }

      if (jcbRtnRcpt.isSelected()) {
        emailobject.setReturnReceipt( true);
      }
      else {
        emailobject.setReturnReceipt( false);
      }

      jTextAreaRSP.setText("");
      emailobject.setRequestMsgArea(jTextAreaRSP);

      boolean rslt = false;
      if (popup) {
        rslt = emailobject.sendWithPopup("This is a POPUP title");
      }
      else {
        rslt = emailobject.doRequest();
      }

      if (!rslt) {
        jTextAreaRSP.append(emailobject.lastErrorText);
        jTextAreaRSP.paintImmediately(0, 0, scrlpaneX, scrlpaneY);
        msg =   "There was a problem connecting to the P3Software Server from your computer.\n" +
                "1) Make sure your computer has an established Internet connection.\n"+
                "2) If you are connected, your local network may be protected by a\n"+
                "   Proxy server. If so, you will need to enter your proxy server information\n"+
                "   in My Settings before connecting to the P3Software Server.\r\n"+
                emailobject.lastErrorText;
        JOptionPane.showMessageDialog(this,
                                        msg,
                                        "Problem Establishing Server Connection",
                                        JOptionPane.INFORMATION_MESSAGE);
        return;
      }

      String rtntxt = emailobject.getRequestResultString();

      jTextAreaRSP.append(rtntxt);
      jTextAreaRSP.paintImmediately(0, 0, scrlpaneX, scrlpaneY);
      commTestPanel.filltxtareaMsginMid(emailobject.errortext);
      emailobject.addAttachment("", "");
      emailobject.addHTMLImage("", "", "");
    }
  }

}
