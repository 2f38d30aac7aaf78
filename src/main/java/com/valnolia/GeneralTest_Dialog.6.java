package com.valnolia;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/*
 * Test dialog. The nested panels here handle downloading a file from the shared folder,
 * generating test vendors and customers through the accounting link, and miscellaneous
 * job-number, command and lock utilities.
 */
@SuppressWarnings("serial")
public class GeneralTest_Dialog extends JDialog {
    Data_User_Settings user = Data_User_Settings.get_Pointer();

    public class FileListPanel extends JPanel {

        JLabel jLSearch = new JLabel("File Name Contains", SwingConstants.RIGHT);
        JProgressBar jPBProgress = new JProgressBar(JProgressBar.HORIZONTAL);

        void saveFileButtonClicked() {
            String fileToGetAndSave = jLSearch.getText();
            if (fileToGetAndSave.equals("")) {
                JOptionPane.showMessageDialog(this, "No file selected!", "Download a File", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            @SuppressWarnings("SpellCheckingInspection") JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));

            jfc.setSize(400, 300);

            jfc.setSelectedFile(new File(System.getProperty("user.dir") + "/"));

            int choice = jfc.showSaveDialog(this);

            if (choice != JFileChooser.APPROVE_OPTION) {
                setCursor(Cursor.getDefaultCursor());
                return;
            }

            File selected_File = jfc.getSelectedFile(); // returns the chosen file or directory
            String fileName = selected_File.getName();

            if (fileName.equals("")) {
                setCursor(Cursor.getDefaultCursor());
                return;
            }

            // 9 selects the shared folder
            Virtualfile p3fFileToGetAndSave = new Virtualfile(9, fileToGetAndSave);
            long rmtFileSize = p3fFileToGetAndSave.exists();

            System.out.println("Retrieving " + fileToGetAndSave + " length: " + rmtFileSize + '\n');

            jPBProgress.setVisible(true);
            jPBProgress.setString("Server->PC");
            jPBProgress.setMinimum(0);
            jPBProgress.setMaximum((int) rmtFileSize);
            jPBProgress.setValue(0);
            FileOutputStream out = null;
            int cursz;
            try {
                try {
                    if (!p3fFileToGetAndSave.open("r")) {
                        JOptionPane.showMessageDialog(this, "Unable to open: " + fileToGetAndSave
                                        + " from the SHAREDFOLDER\n",
                                "Download a File", JOptionPane.INFORMATION_MESSAGE);
                        setCursor(Cursor.getDefaultCursor());
                        return;
                    }
                    out = new FileOutputStream(selected_File.getAbsolutePath());
                    int chunkSize = 100000;
                    byte fileContent[] = new byte[chunkSize];

                    {
                        cursz = 0;

                        int insiz;

                        while ((insiz = p3fFileToGetAndSave.read(fileContent, 0, chunkSize)) > 0) {

                            out.write(fileContent, 0, insiz);
                            cursz += insiz;
                            jPBProgress.setValue(cursz);
                            jPBProgress.paintImmediately(0, 0, 800, 100);
                        }
                    }
                } finally {

                    if (out != null) {
                        out.close();
                    }
                }
            } catch (FileNotFoundException fnfe) {
                JOptionPane.showMessageDialog(this, "File not found.\n" + fnfe.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
                System.out.println(fnfe);
                setCursor(Cursor.getDefaultCursor());
                return;
            } catch (IOException ioe) {
                JOptionPane.showMessageDialog(this, "I/O Error reading File.\n" + ioe.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
                System.out.println(ioe);
                setCursor(Cursor.getDefaultCursor());
                return;
            }

            setCursor(Cursor.getDefaultCursor());
            JOptionPane.showMessageDialog(this, "The file " + fileName + " was successfully saved on your computer."
                    , "File Save Complete", JOptionPane.ERROR_MESSAGE);

        }

        //---------------------------------------------------------------------------------
        class LineExtractora {
            private String instring;
            int strptr;


            LineExtractora(String text) {
                instring = text;

                strptr = 0;
            }

            /*
             * Returns the next line of the text, without carriage returns,
             * or an empty string once the text is used up.
             */
            public String getnext() {
                int lng = instring.length();

                if (strptr >= lng) {
                    return "";
                }

                String rtn = "";

                while (true) {
                    if (strptr >= lng) {
                        break;
                    }

                    char c = instring.charAt(strptr);

                    ++strptr;

                    if (c == '\r') {
                        continue;
                    }
                    if (c == '\n') {
                        break;
                    }

                    rtn = rtn + c;
                }

                return rtn;
            }

        }

    }


    //---------------------------------------------------------------------------------------------------------
    // QB panel

    public class QBPanel extends JPanel {

        JButton crSupButt = new JButton("Create Test Vendors");
        JButton crCltButt = new JButton("Create Test Customers");
        JLabel jlabel_start = new JLabel("Start", SwingConstants.RIGHT);
        JTextField jTFstart = new JTextField();
        JLabel jlabel_number = new JLabel("Number", SwingConstants.RIGHT);
        JTextField jTFnumber = new JTextField();
        JLabel jlabel_counter = new JLabel("", SwingConstants.LEFT);
        JButton qbqryButt = new JButton("Send request to QuickBooks");
        JTextArea jTextArea1 = new JTextArea();
        JScrollPane jScrollPane1 = new JScrollPane();
        JTextArea jTextArea2 = new JTextArea();
        JScrollPane jScrollPane2 = new JScrollPane();
        ExtAcctListPanel lstpanel = new ExtAcctListPanel();

        public QBPanel() {
            super.setBorder(Global.BORDERS);
            super.setLayout(null);
            super.setSize(730, 500);

            Global.p3init(crCltButt, this, true, Global.D11B, 180, 20, 20, 20);
            Global.p3init(crSupButt, this, true, Global.D11B, 160, 20, 205, 20);
            Global.p3init(jlabel_start, this, true, Global.D12B, 50, 20, 370, 20);
            Global.p3init(jTFstart, this, true, Global.D11B, 50, 20, 420, 20);
            Global.p3init(jlabel_number, this, true, Global.D12B, 70, 20, 470, 20);
            Global.p3init(jTFnumber, this, true, Global.D11B, 75, 20, 540, 20);
            Global.p3init(jlabel_counter, this, true, Global.D12B, 85, 20, 615, 20);

            Global.p3init(qbqryButt, this, true, Global.D11B, 250, 20, 20, 60);
            Global.p3init(jScrollPane1, this, true, Global.D11B, 350, 150, 20, 85);
            Global.p3init(jScrollPane2, this, true, Global.D11B, 350, 150, 375, 85);

            Global.p3init(lstpanel, this, true, Global.D11B, 705, 250, 20, 250);

            jTFstart.setText("1");
            jTFnumber.setText("1");

            jTFstart.setToolTipText("Starting Vendor number");
            jTFnumber.setToolTipText("Number of Vendors to generate");

            jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
            jScrollPane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            jScrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

            qbqryButt.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    jTextArea2.setText("Opening QuickBooks");
                    jTextArea2.paintImmediately(0, 0, 350, 150);

                    boolean stat = Accounting_Integration.open(getContentPane());
                    if (!stat) {
                        jTextArea2.setText("Open Error: " + stat);
                        setCursor(Cursor.getDefaultCursor());
                        return;
                    }

                    jTextArea2.setText("Good Open");
                    jTextArea2.paintImmediately(0, 0, 350, 150);

                    jTextArea2.setText(
                            Accounting_Integration.jniExtPkg.doQBXMLQuery(jTextArea1.getText())
                    );

                    setCursor(Cursor.getDefaultCursor());
                }
            });

            jTextArea1.setText("<?xml version=\"1.0\" ?>\n" +
                    "<?qbxml version=\"4.0\"?>\n" +
                    "<QBXML>\n" +
                    "  <QBXMLMsgsRq onError=\"continueOnError\">\n" +
                    "\t <ItemQueryRq requestID = \"0\" />\n" +
                    "\t <CustomerQueryRq requestID = \"1\">\n" +
                    "\t\t<MaxReturned>3</MaxReturned>\n" +
                    "\t\t<ActiveStatus>ActiveOnly</ActiveStatus>\n" +
                    "\t\t<NameRangeFilter>\n" +
                    "\t\t  <FromName>A</FromName>\n" +
                    "\t\t  <ToName>Z</ToName>\n" +
                    "\t\t</NameRangeFilter>\n" +
                    "\t </CustomerQueryRq>\n" +
                    "  </QBXMLMsgsRq>\n" +
                    "</QBXML>\n" +
                    "");

            jTextArea1.setWrapStyleWord(true);
            jTextArea1.setTabSize(2);
            jTextArea1.setLineWrap(true);
            jTextArea1.setVisible(true);
            jTextArea1.setEditable(true);
            jTextArea1.setOpaque(false);
            jTextArea1.setForeground(new Color(0, 0, 0));
            jTextArea1.setBackground(new Color(255, 255, 255));
            jTextArea1.setFont(Global.D12B);
            jScrollPane1.getViewport().add(jTextArea1);

            jTextArea2.setText("");

            jTextArea2.setWrapStyleWord(true);
            jTextArea2.setTabSize(2);
            jTextArea2.setLineWrap(true);
            jTextArea2.setVisible(true);
            jTextArea2.setEditable(true);
            jTextArea2.setOpaque(false);
            jTextArea2.setForeground(new Color(0, 0, 0));
            jTextArea2.setBackground(new Color(255, 255, 255));
            jTextArea2.setFont(Global.D12B);
            jScrollPane2.getViewport().add(jTextArea2);

            crCltButt.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    int startnum = P3Util.stringToInt(jTFstart.getText());

                    int num2generate = P3Util.stringToInt(jTFnumber.getText());

                    boolean stat = Accounting_Integration.open(getContentPane());
                    if (!stat) {
                        setCursor(Cursor.getDefaultCursor());
                        return;
                    }

                    boolean ret = false;

                    int i;

                    for (i = 0; i < num2generate; ++i) {

                        ret = Accounting_Integration.jniExtPkg.addClient(getContentPane(),
                                "Test Clientname " + startnum,
                                "clientcontact " + startnum,
                                "title",
                                "987654321 Maple, Ste " + startnum,
                                "adr2",
                                "Anytown",
                                "MA",
                                "01760",
                                "USA",
                                "555-010-0100",
                                "cell " + startnum,
                                "fax",
                                "tester" + startnum + "@testmail.example",
                                "",
                                "04-1234567",
                                "Auto generated test supplier",
                                "Cat1");

                        jlabel_counter.setText("Added " + startnum);
                        jlabel_counter.paintImmediately(0, 0, 440, 35);

                        ++startnum;

                    }

                    Accounting_Integration.showCommLog(getContentPane());

                    setCursor(Cursor.getDefaultCursor());
                }
            });

            crSupButt.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    int startnum = P3Util.stringToInt(jTFstart.getText());

                    int num2generate = P3Util.stringToInt(jTFnumber.getText());

                    boolean stat = Accounting_Integration.open(getContentPane());
                    if (!stat) {
                        setCursor(Cursor.getDefaultCursor());
                        return;
                    }

                    boolean ret = false;

                    int i;

                    for (i = 0; i < num2generate; ++i) {

                        ret = Accounting_Integration.jniExtPkg.addSupplier(getContentPane(),
                                "Test supname " + startnum,
                                "supcontact " + startnum,
                                "title",
                                "123 Maple, Ste " + startnum,
                                "adr2",
                                "Anytown",
                                "MA",
                                "01760",
                                "USA",
                                "555-010-0100",
                                "cell " + startnum,
                                "fax",
                                "tester" + startnum + "@testmail.example",
                                "",
                                "04-1234567",
                                "Auto generated test supplier",
                                "Cat1");

                        jlabel_counter.setText("Added " + startnum);
                        jlabel_counter.paintImmediately(0, 0, 440, 35);

                        ++startnum;

                    }

                    Accounting_Integration.showCommLog(getContentPane());

                    setCursor(Cursor.getDefaultCursor());
                }
            });

        }

    } // class QBPanel

    @SuppressWarnings("SpellCheckingInspection")
    public class MiscPanel extends JPanel {

        JLabel jLabel_title = new JLabel();
        JTextArea jTextArea1 = new JTextArea();
        JScrollPane jScrollPane1 = new JScrollPane();
        JTextField jTF1 = new JTextField();
        JTextField jTFrfqid = new JTextField();
        JTextField jTFrfqst = new JTextField();
        JButton butt1 = new JButton("Show Job Number");
        JButton butset = new JButton("Store Job Number");

        JTextField jTFjobnumi = new JTextField();
        JTextField jTFjobnumo = new JTextField();

        JButton butgetlockinfo = new JButton("Get Lock Info");
        JTextField jTFlockname = new JTextField();


        JButton butt2 = new JButton("Execute command");
        JButton buttrfqreset = new JButton("Reset RFQ Status");

        public MiscPanel() {
            super(null);
            super.setBorder(Global.BORDERS);
            super.setSize(700, 500);

            jTextArea1.setText("No text yet");
            jTextArea1.setWrapStyleWord(true);
            jTextArea1.setTabSize(2);
            jTextArea1.setLineWrap(true);
            jTextArea1.setVisible(true);
            jTextArea1.setEditable(false);
            jTextArea1.setRequestFocusEnabled(false);
            jTextArea1.setOpaque(false);
            jTextArea1.setForeground(new Color(0, 0, 0));
            jTextArea1.setFont(Global.D12B);
            jScrollPane1.getViewport().add(jTextArea1);
            jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

            butt2.setToolTipText("Execute command in jTF1");
            jTF1.setToolTipText("jTF1");

            jTFrfqid.setToolTipText("Id of RFQ to reset");
            jTFrfqst.setToolTipText("RFQ status - must be O R F");

            jTFjobnumi.setToolTipText("Job number to set");
            jTFjobnumo.setToolTipText("Job number read");

            jTFlockname.setToolTipText("Lock name to get info about");
            jTFlockname.setText("4558cfe6.LOK");


            Global.p3init(jScrollPane1, this, true, Global.D12B, 300, 150, 20, 20);
            Global.p3init(butt2, this, true, Global.D12B, 190, 30, 340, 20);
            Global.p3init(jTF1, this, true, Global.D12B, 100, 25, 535, 20);
            Global.p3init(buttrfqreset, this, true, Global.D12B, 190, 30, 340, 50);
            Global.p3init(jTFrfqid, this, true, Global.D12B, 50, 25, 535, 50);
            Global.p3init(jTFrfqst, this, true, Global.D12B, 50, 25, 550, 50);

            user.lockAndLoadJobNumerData();

            jTextArea1.append("\nIndex: " + user.autoJobNumIndex + " max: " + user.autoJobNumMax + " lead: " + user.autoJobNumLead);

            Global.p3init(butt1, this, true, Global.D12B, 190, 30, 340, 80);
            Global.p3init(jTFjobnumi, this, true, Global.D12B, 50, 25, 535, 80);

            Global.p3init(butset, this, true, Global.D12B, 190, 30, 340, 110);
            Global.p3init(jTFjobnumo, this, true, Global.D12B, 50, 25, 535, 110);

            Global.p3init(butgetlockinfo, this, true, Global.D12B, 190, 30, 340, 140);
            Global.p3init(jTFlockname, this, true, Global.D12B, 150, 25, 535, 140);

            butt2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String cmd = jTF1.getText();

                    try {
                        Runtime rt = Runtime.getRuntime();

                        rt.exec(cmd);

                    } catch (IOException io) {
                        JOptionPane.showMessageDialog(null, "There was an error executing:\n" + cmd, "P3Update Startup Error", JOptionPane.WARNING_MESSAGE);
                    }
                }
            });

            buttrfqreset.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String idbuf = jTFrfqid.getText();
                    String stbuf = jTFrfqst.getText();

                    if (!stbuf.equals("O") && !stbuf.equals("R") && !stbuf.equals("F")) {
                        jTextArea1.setText("Invalid RFQ Status specified!");
                    }
                    else {
                        jTextArea1.setText(Fetch_Prices.resetRFQstatus(idbuf, stbuf));
                    }
                }
            });

            butt1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    user.getJobNumerAndIncrement();

                    jTextArea1.append("\nIndex: " + user.autoJobNumIndex + " max: " + user.autoJobNumMax + " lead: " + user.autoJobNumLead);
                }
            });


            butset.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    user.SaveAndUnlockJobNumerData(jTFjobnumo.getText(), "10", "Y");

                    user.lockAndLoadJobNumerData();

                    jTextArea1.append("\nIndex: " + user.autoJobNumIndex + " max: " + user.autoJobNumMax + " lead: " + user.autoJobNumLead);
                }
            });


            butgetlockinfo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    String lockname = jTFlockname.getText();

                    if (lockname.equals("")) {
                        jTextArea1.append("\nLock name must not be blank/n");
                        return;
                    }
                    else if (lockname.length() < 4) {
                        jTextArea1.append("\nLock name must be greater than 4 characters./n");
                        return;
                    }

                    NetLock thelock = new NetLock(lockname);

                    String rslt = thelock.getLockInfo();

                    jTextArea1.append("\nLock info for: " + lockname + "\nresult: " + rslt +
                            "\nEmail: " + thelock.email + "\n");

                }
            });


        }

    } // class MiscPanel

} // class GeneralTest_Dialog
