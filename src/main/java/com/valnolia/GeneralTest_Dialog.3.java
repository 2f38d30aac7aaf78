package com.valnolia;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

public class GeneralTest_Dialog extends JDialog
{
	
    public class FixJobItemsPanel extends JPanel
    {
        JLabel jlTitle = new JLabel("Job Item Fixer", JLabel.LEFT);

        JProgressBar jPBMonitor = new JProgressBar();
        JButton jbTest = new JButton("Clean Item Data From Jobs");
        JButton jbMvPN2SR = new JButton("Move Project Names to Sales Rep Field");
        JButton jbSetAcctRep = new JButton("Set Account Rep for all Projects.");
        JButton jbImpLocalJobs = new JButton("Import Local Jobs");
        JButton jbImpLocalProjects = new JButton("Import Local Projects");
        JButton jbImpLocalCustomers = new JButton("Import Local Customers");
        JButton jbImpLocalItems = new JButton("Import Local Items");
        JButton jbMoveFileList = new JButton("Move File List");
        JScrollPane jspOutput = new JScrollPane();
        JTextArea jtaOutput = new JTextArea();
        Data_TableProjects dtp = Data_TableProjects.get_Pointer();
        StringBuilder errorLog = new StringBuilder();
        File transferSource = user.projects_Directory;

        int[] counters = new int[7];
        int ADDED = 0;
        int RENUMBERED = 1;
        int UPDATED = 2;
        int DUPLICATE = 3;
        int DELETED = 4;
        int OTHER = 5;
        int TOTAL = 6;
        final String[] labels =
        {
            "Added Normal:      ",
            "Added W/New Index: ",
            "Updated Records:   ",
            "Duplicate Records: ",
            "Deleted Records:   ",
            "Exception Records: ",
            "Total Processed:   "
        };

        public FixJobItemsPanel()
        {
            super(null);
            super.setBorder(Global.BORDERS);
            super.setSize(700, 500);

            Global.p3init(jlTitle,          this, true,  Global.D12B, 300,  20, 5, 5);
            Global.p3init(jbTest,           this, true,  Global.D12B, 300,  20, 5, 35);
            Global.p3init(jbMvPN2SR,        this, true,  Global.D12B, 300,  20, 5, 60);
            Global.p3init(jbSetAcctRep,     this, true,  Global.D12B, 300,  20, 5, 85);
            Global.p3init(jPBMonitor,       this, true,  Global.D12B, 360,  25, 310, 5);
            Global.p3init(jbImpLocalJobs,   this, true,  Global.D12B, 360,  20, 310, 35);
            Global.p3init(jbImpLocalProjects, this, true,  Global.D12B, 360, 20, 310, 60);
            Global.p3init(jbImpLocalCustomers, this, true, Global.D12B, 180, 20, 310, 85);
            Global.p3init(jbImpLocalItems,  this, false, Global.D12B, 180,  20, 490, 85);
            Global.p3init(jbMoveFileList,   this, true,  Global.D12B, 180,  20, 490, 85);


            Global.p3init(jspOutput,        this, true,  Global.M10P, 700, 375, 5, 110);
            Global.p3init(jtaOutput, jspOutput.getViewport(), true, Global.M10P, 700, 375, 5, 110);

            jPBMonitor.setBorder(Global.border);
            jspOutput.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            jspOutput.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

            jtaOutput.setLineWrap(false);
            ((DefaultCaret)jtaOutput.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

            jbImpLocalJobs.addActionListener(new ActionListener()
                    {
                        @Override public void actionPerformed(ActionEvent e)
                        {
                            FixJobItemsPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            ProcessRunner cl = new ProcessRunner();
                            cl.setFunction("Jobs");
                            cl.start();
                            FixJobItemsPanel.this.setCursor(Cursor.getDefaultCursor());
                        }//actionPerformed
                    }); //actionListener

            jbImpLocalProjects.addActionListener(new ActionListener()
                    {
                        @Override public void actionPerformed(ActionEvent e)
                        {
                            FixJobItemsPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            ProcessRunner cl = new ProcessRunner();
                            cl.setFunction("Projects");
                            cl.start();
                            FixJobItemsPanel.this.setCursor(Cursor.getDefaultCursor());
                        }//actionPerformed
                    }); //actionListener

            jbImpLocalItems.addActionListener(new ActionListener()
                    {
                        @Override public void actionPerformed(ActionEvent e)
                        {
                            FixJobItemsPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            ProcessRunner cl = new ProcessRunner();
                            cl.setFunction("Items");
                            cl.start();
                            FixJobItemsPanel.this.setCursor(Cursor.getDefaultCursor());
                        }//actionPerformed
                    }); //actionListener


            jbImpLocalCustomers.addActionListener(new ActionListener()
                    {
                        @Override public void actionPerformed(ActionEvent e)
                        {
                            FixJobItemsPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            ProcessRunner cl = new ProcessRunner();
                            cl.setFunction("Customers");
                            cl.start();
                            FixJobItemsPanel.this.setCursor(Cursor.getDefaultCursor());
                        }//actionPerformed
                    }); //actionListener

            jbSetAcctRep.addActionListener(new ActionListener()
                    {
                        @Override public void actionPerformed(ActionEvent e)
                        {
                            FixJobItemsPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                            ProcessRunner cl = new ProcessRunner();
                            cl.setFunction("AccountRep");
                            cl.start();

                            FixJobItemsPanel.this.setCursor(Cursor.getDefaultCursor());
                        }//actionPerformed
                    }); //actionListener

            jbTest.addActionListener(new ActionListener()
                    {

                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            jtaOutput.setText(fixJobItems());
                        }//actionPerformed
                    }); //actionListener

            jbMvPN2SR.addActionListener(new ActionListener()
                    {
                        @Override public void actionPerformed(ActionEvent e)
                        {
                            MvPN2SR();
                        }//actionPerformed
                    }); //actionListener

        }//constructor FixJobItemsPanel

        /** Runs the selected import in the background and prints the summary counters when done. */
        private class ProcessRunner extends Thread
        {
            String function = "";

            public void setFunction(String functionName)
            {
                function = functionName;
            }//setFunction

            @Override
            public void run()
            {
                if (!setLocalDataFolder() ) return;

                errorLog = new StringBuilder(); 
                counters = new int[7];


                if (function.equals("AccountRep"))
                {
                    setAllAccountReps();
                }//if
                if (function.equals("Customers"))
                {
                    importLocalCustomers();
                }//if
                if (function.equals("Items"))
                {
                    importLocalItems();
                }//if
                if (function.equals("Jobs"))
                {
                    importLocalJobs();
                }//if

                if (function.equals("Projects"))
                {
                    importLocalProjects();
                }//if

                jtaOutput.append("\nException Log:\n");
                jtaOutput.append(errorLog.toString() + "\n\n");
                for (int i = 0; i < 7; ++i)
                {
                    jtaOutput.append(labels[i]);
                    jtaOutput.append(leftFill(Global.quantityFormat.format(counters[i]), ' ', 10));
                    jtaOutput.append("\n");
                }//for i

            }//run

        }//class ProcessRunner

        private String leftFill(String object, char filler, int length)
        {
            int size = object.length();
            if (size >= length) return object;
            StringBuilder retval = new StringBuilder();
            for (int i = 0; i < length - size; ++i)
                retval.append(filler);
            retval.append(object);

            return retval.toString();
        }//leftFill

        public void importLocalCustomers()
        {
            Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();

            jtaOutput.append("=======================================\nGetting Customers List");

            String sep = System.getProperty("file.separator");
            String fn = transferSource.getPath();
            if (!fn.endsWith(sep)) fn += sep;
            fn += (dtc.fileString + ".tdt");

            String rawStr = Virtualfile.readLocalFileString(this, fn);
            String[] rows = rawStr.split("\n");
            if (0 != JOptionPane.showConfirmDialog(this, "" + rows.length + " Customers Found \nWould you like to proceed?", "Results", JOptionPane.YES_NO_OPTION))
                 return;

            jPBMonitor.setBorder(Global.border);
            jPBMonitor.setValue(0);
            jPBMonitor.setMaximum(rows.length);
            jPBMonitor.setStringPainted(true);

            String tail = " of " + rows.length;
            jtaOutput.append("Customers to be uploaded: " + rows.length + "\n");
            jtaOutput.repaint();

            int result;
            for(String next : rows)
            {
                try
                {
                    Data_Row_Customer newRec = new Data_Row_Customer(dtc, next);
                    result = TransferCustomerRecord(newRec);
                    ++counters[result];
                    if (result == ADDED)
                        jtaOutput.append("" + counters[ADDED] +  ")" + " Transferred Customer: " + newRec.getValue(0) + "\n");
                }//try
                catch (Exception e)
                {
                    ++counters[OTHER];
                    jtaOutput.append("EXCEPTION Transferring Customer: " + e.getMessage() + "\n");
                    Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Transferring Customer");
                }//catch
                ++counters[TOTAL];
                jPBMonitor.setValue(counters[TOTAL]);
                jPBMonitor.setString("" + counters[TOTAL] + tail);
            }//for
            dtc.writefile();
        }//importLocalCustomers

        private int TransferCustomerRecord(Data_Row_Customer newRec)
        {
            Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
            String index = newRec.getValue(0);
            if (newRec.getValue(1).toLowerCase().contains("delete"))
            {
                errorLog.append("Previously DELETED Customer Record: ").append(index).append("\n");
                return DELETED;
            }//if

            if (!dtc.table.containsKey(index))
            {
                dtc.addRecord(newRec);
                dtc.postIncrementalUpdates(newRec.getMyTDTRow());
                return ADDED;
            }//if
            errorLog.append("Duplicate Customer Index found: ").append(index);
            Data_Row_Customer oldRec = (Data_Row_Customer)dtc.table.get(index);
            boolean identical = true;
            for (int i = 2; i < dtc.writeFieldCount; ++i)
            {
                if (!newRec.getValue(i).equals(oldRec.getValue(i)))
                {
                    jtaOutput.append("Existing Record: " + oldRec.getMyTDTRow().replaceAll("\t", ", "));
                    jtaOutput.append("Imported Record: " + newRec.getMyTDTRow().replaceAll("\t", ", "));
                    identical = false;
                }//if
            }//for i

            if (identical)
            {
                errorLog.append(" Skipped identical record, all fields equal existing record.\n");
                return DUPLICATE;
            }//if
            else
            {

                String[] opts = {"Replace the Existing Record", "Renumber the New Record", "Skip the New Record"};
                Object sel = JOptionPane.showInputDialog(
                                              GeneralTest_Dialog.this.rootPane,
                                              "Duplicate Index Found, but Records are not identical.\n What would you like to do?",
                                              "Duplicate Record Options", JOptionPane.QUESTION_MESSAGE,
                                              null, opts, opts[0]);

                if (sel.equals(opts[0]))
                {
                    dtc.table.put(index, newRec);
                    dtc.postIncrementalUpdates(newRec + "\n");
                    errorLog.append(" Existing record updated: ").append(index).append("\n");
                    return UPDATED;
                }//if
                else if (sel.equals(opts[1]))
                {
                    // new index is the hex form of the current time in seconds, stepped until unused
                    long ts = Calendar.getInstance().getTimeInMillis()/1000;
                    for(int tries = 0; tries < 100; ++tries)
                    {
                        String trythis = Long.toHexString(ts + tries);
                        if (!dtc.table.containsKey(trythis))
                        {
                            newRec.setValue(0, trythis);
                            dtc.addRecord(newRec);
                            dtc.postIncrementalUpdates(newRec.getMyTDTRow());
                            errorLog.append(" New Index Created: ");
                            errorLog.append(newRec.getMyTDTRow().replaceAll("\t", ", "));
                            errorLog.append("\n");
                            return RENUMBERED;
                        }//if
                    }//for
                    errorLog.append(" Could not create new Customer Index.\n");
                    return OTHER;
                }//else if
                else
                {
                    errorLog.append(" Record Skipped By Choice: ").append(index).append("\n");
                    return OTHER;
                } //else
            }//else
        }//TransferCustomerRecord

        public void importLocalItems()
        {
            Data_TableItems dti = Data_TableItems.get_Pointer();

            jtaOutput.append("=======================================\nGetting Items List");

            HashMap<String, String[]> recs = new HashMap<String, String[]>();

            String sep = System.getProperty("file.separator");
            String fn = transferSource.getPath();
            if (!fn.endsWith(sep)) fn += sep;
            fn += (dti.fileString + ".tdt");

            String rawStr = Virtualfile.readLocalFileString(this, fn);
            String[] rows = rawStr.split("\n");
            if (0 != JOptionPane.showConfirmDialog(this, "" + rows.length + " Items Found \nWould you like to proceed?", "Results", JOptionPane.YES_NO_OPTION))
                return;


            jPBMonitor.setValue(0);
            jPBMonitor.setMaximum(rows.length);
            jPBMonitor.setStringPainted(true);

            String tail = " of " + rows.length;
            jtaOutput.append("Items to be uploaded: " + rows.length + "\n");
            jtaOutput.repaint();

            int result;
            for(String next : rows)
            {
                try
                {
                    Data_Row_Item newRec = new Data_Row_Item(dti, next);
                    result = TransferItemRecord(newRec);
                    ++counters[result];
                    if (result == ADDED)
                        jtaOutput.append("" + counters[ADDED] + ")" + " Transferred Item: " + newRec.getValue(0) + "\n");
                }//try
                catch (Exception e)
                {
                    ++counters[OTHER];
                    jtaOutput.append("EXCEPTION Transferring Item: " + e.getMessage() + "\n");
                    Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Transferring Item");
                }//catch
                ++counters[TOTAL];
                jPBMonitor.setValue(counters[TOTAL]);
                jPBMonitor.setString("" + counters[TOTAL] + tail);
            }//for
            dti.writefile();
        }//importLocalItems

        private int TransferItemRecord(Data_Row_Item newRec)
        {
            Data_TableItems dti = Data_TableItems.get_Pointer();
            String index = newRec.getValue(0);
            if (newRec.getValue(1).toLowerCase().contains("delete"))
            {
                errorLog.append("Previously DELETED Item Record: ").append(index).append("\n");
                return DELETED;
            }//if

            if (!dti.table.containsKey(index))
            {
                dti.addRecord(newRec);
                dti.postIncrementalUpdates(newRec.getMyTDTRow());
                return ADDED;
            }//if
            errorLog.append("Duplicate Item Index found: ").append(index);
            Data_Row_Item oldRec = (Data_Row_Item)dti.table.get(index);
            boolean identical = true;
            for (int i = 2; i < dti.writeFieldCount; ++i)
            {
                if (!newRec.getValue(i).equals(oldRec.getValue(i)))
                {
                    jtaOutput.append("Existing Record: " + oldRec.getCompleteCode() + "\n");
                    jtaOutput.append("Imported Record: " + newRec.getCompleteCode() + "\n");
                    identical = false;
                }//if
            }//for i

            if (identical)
            {
                errorLog.append(" Skipped identical record, all fields equal existing record.\n");
                return DUPLICATE;
            }//if
            else
            {

                String[] opts = {"Replace the Existing Record", "Renumber the New Record", "Skip the New Record"};
                Object sel = JOptionPane.showInputDialog(
                                              GeneralTest_Dialog.this.rootPane,
                                              "Duplicate Index Found, but Records are not identical.\n What would you like to do?",
                                              "Duplicate Record Options", JOptionPane.QUESTION_MESSAGE,
                                              null, opts, opts[0]);

                if (sel.equals(opts[0]))
                {
                    dti.table.put(index, newRec);
                    dti.postIncrementalUpdates(newRec.getMyTDTRow());
                    errorLog.append(" Existing record overwritten: ").append(index).append("\n");
                    return UPDATED;
                }//if
                else if (sel.equals(opts[1]))
                {
                    long ts = Calendar.getInstance().getTimeInMillis()/1000;
                    for(int tries = 0; tries < 100; ++tries)
                    {
                        String trythis = Long.toHexString(ts + tries*1000);
                        if (!dti.table.containsKey(trythis))
                        {
                            newRec.setValue(0, trythis);
                            dti.addRecord(newRec);
                            dti.postIncrementalUpdates(newRec.getMyTDTRow());
                            errorLog.append(" New Index Created: ");
                            errorLog.append(newRec.getMyTDTRow().replaceAll("\t", ", "));
                            errorLog.append("\n");
                            return RENUMBERED;
                        }//if
                    }//for
                    errorLog.append(" Could not create new Item Index.\n");
                    return OTHER;
                }//else if
                else
                {
                    errorLog.append(" Record Skipped: ").append(index).append("\n");
                    return OTHER;
                } //else
            }//else
        }//TransferItemRecord

public void importLocalProjects()
{
    jtaOutput.append("=======================================\n");
    jtaOutput.append("Getting Projects List\n");

    File[] list = transferSource.listFiles(new FilenameFilter()
    {
        @Override
        public boolean accept(File dir, String name)
        {
            return (name.length() == 20) && name.startsWith("Project_");
        }//accept
    });//filter

    if (0 != JOptionPane.showConfirmDialog(this, "" + list.length + " Projects Found \nWould you like to proceed?", "Results", JOptionPane.YES_NO_OPTION))
        return;

    jPBMonitor.setMaximum(list.length);
    jPBMonitor.setStringPainted(true);

    String tail = " of " + list.length;
    jtaOutput.append("Projects to be uploaded: " + list.length + "\n");
    jtaOutput.repaint();

    int result;
    for(File next : list)
    {
        try
        {
            result = TransferProjectFile(next.getName());
            ++counters[result];
            if (result == ADDED)
                jtaOutput.append("" + counters[0] + ") Transferred Project: " + next.getName() + "\n");
        }//try
        catch (Exception e)
        {
            ++counters[OTHER];
            errorLog.append("EXCEPTION Transferring Project: ").append(e.getMessage()).append("\n");
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Transferring Project");
        }//catch
        ++counters[TOTAL];
        jPBMonitor.setValue(counters[TOTAL]);
        jPBMonitor.setString("" + counters[TOTAL] + tail);
    }//for
    dtp.writefile();
}//importLocalProjects

        private File selectAFile()
        {
            JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));
            jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            jfc.setSize(500, 500);
            jfc.setDialogTitle("File Selector");
            int choice = jfc.showDialog(this, "Select File");
            if (choice != JFileChooser.APPROVE_OPTION)
                return null;
            else
                return jfc.getSelectedFile();
        }//selectAFile

        private File selectAFolder()
        {
            JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));
            jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            jfc.setSize(500, 500);
            jfc.setDialogTitle("Folder Selector");
            int choice = jfc.showDialog(this, "Select Folder");
            if (choice != JFileChooser.APPROVE_OPTION)
                return null;
            else
                return jfc.getSelectedFile();
        }//selectAFolder

        public void moveFiles()
        {
            jtaOutput.setText("");
            jtaOutput.append("=======================================\n");
            jtaOutput.append("Get File List\n");

            File listFile = selectAFile();
            if (listFile == null) return;
            String rawStr = Virtualfile.readLocalFileString(this, listFile.getAbsolutePath());
            String[] files = rawStr.split("\n");

            jtaOutput.append("File List Length:" + files.length + "\n");
            jtaOutput.repaint();

            File source = selectAFolder();
            if (source == null) return;
            jtaOutput.append("Source Folder:" + source.getAbsolutePath() + "\n");
            jtaOutput.repaint();

            File destination = selectAFolder();
            if (destination == null) return;
            jtaOutput.append("Destination Folder:" + destination.getAbsolutePath() + "\n");
            jtaOutput.repaint();

            if (0 != JOptionPane.showConfirmDialog(GeneralTest_Dialog.this.rootPane, "Would you like to proceed"))
                return;

            int result = 0;
            int errors = 0;
            for(String next : files)
            {
                try
                {
                    File srcf = new File(source, next.trim());
                    jtaOutput.append(srcf.getAbsolutePath());
                    File dest = new File(destination, next.trim());
                    if (srcf.renameTo(dest))
                    {
                        jtaOutput.append(" OK\n");
                        ++result;
                    }
                    else
                    {
                        jtaOutput.append(" Failed to rename.\n");
                        ++errors;
                    }//else
                }//try
                catch (Exception e)
                {
                    jtaOutput.append(" Exception Thrown.\n");
                    ++errors;
                }//catch
            }//for
            jtaOutput.append("Count of Files Moved: " + result + "\n");
            jtaOutput.append("Count of File Errors: " + errors + "\n");
        }//moveFiles

    }//class FixJobItemsPanel
}//class GeneralTest_Dialog
