/*
 * Reports changes in a job's price, quantity and status to a Pressero order through an API request
 * built from the user's API URL. setJob copies the job's cost total, quantity total, status byte
 * and stored order ID into static fields. sendPresseroUpdate then compares the job's current
 * values with that snapshot, appends a change summary to a text area, and sends it on a background
 * thread. showPresseroUpdater wraps this in a modal dialog that sends once when opened and offers
 * resend and unlink actions. All state is static, so setJob must run for a job before either entry
 * point is used for it.
 */
package com.valnolia;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExtAcct_Pressero {

    //This class is for managing updates to Pressero Orders
    static Data_User_Settings user = Data_User_Settings.get_Pointer();
    /**
     * These snapshot values are compared with the job's current totals and status to decide which
     * change lines go into the message.
     */
    static double jobCost = 0;
    static double jobQuantity = 0;
    static byte jobStatus = 0;
    static String ordid = "";
    static Job_Record_Data job;
    
    private ExtAcct_Pressero() {
        
    }    
   
    public static void clearJob() {
        // clearJob leaves ordid as it is. sendPresseroUpdate stops at the null-job check before it
        // reads ordid.
        job = null;
        jobQuantity = 0;
        jobCost = 0;
        jobStatus = 0;
    }    
    
    public static void setJob(Job_Record_Data inJob) {
        //Used for updating an existing Job
        job = inJob;
        jobQuantity = job.order.getQuantityTotal();
        jobCost = job.order.getCostTotal();
        jobStatus = job.job_Record.getbyteValue("JOBSTATUS");
        // The QBTxnID field of the job record is where the Pressero order ID is kept.
        ordid = job.job_Record.getStringValue("QBTxnID");
    }    

    public static void showPresseroUpdater(Window parent) {
        JDialog dialog = new JDialog(parent, "Pressero Order Updater: ");
        JMenuBar jmb = new JMenuBar();
        JMenu jmWin = new JMenu("Window");
        JMenuItem jmiResend = new JMenuItem("Resend Update");
        JMenuItem jmiDelete = new JMenuItem("Remove Pressero Link");
        JMenuItem jmiClose = new JMenuItem("Close");
        JButton jBClose = new JButton("Close");
        JScrollPane jSPOutput = new JScrollPane();
        final JTextArea jTAOutput = new JTextArea();
        
        dialog.setJMenuBar(jmb);
        jmb.setBackground(Global.colorMenuBar);
        jmb.setBorder(Global.border);
        jmb.setBorderPainted(true);
        
        jmb.add(jmWin);
        jmWin.add(jmiResend);
        jmWin.add(jmiDelete);
        jmWin.add(jmiClose);
        jmb.add(Box.createHorizontalGlue());
        jmb.add(jBClose);
        
        Container cont = dialog.getContentPane();
        cont.setLayout(null);
        cont.setBackground(Global.colorQB);
        Global.p3init(jSPOutput, cont, true, Global.M11P, 585, 330, 5, 5);
        jSPOutput.getViewport().add(jTAOutput);

        jSPOutput.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jSPOutput.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        jTAOutput.setEditable(false);
        jTAOutput.setWrapStyleWord(true);
        jTAOutput.setVisible(true);
        jTAOutput.setMargin(Global.MARGINS2);
        jTAOutput.setFont(Global.M11P);
        
        jmiResend.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                // Resend passes changesOnly false, so a request is sent even when nothing differs
                // from the snapshot.
                sendPresseroUpdate(jTAOutput, false);
            }
        });
        
        jBClose.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                dialog.dispose(); 
            }
        });
        
        jmiClose.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                dialog.dispose(); 
            }
        });        
   
        jmiDelete.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing both the record field and the cached ID makes later sends stop at the
                // empty-ID check.
                job.job_Record.setValue("QBTxnID", "");
                //Clear the saved ID
                ordid = "";
                JOptionPane.showMessageDialog(jTAOutput, "Pressero link removed from Job");
            }
        });  
        
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // Each time the dialog opens, one full update is sent automatically.
                sendPresseroUpdate(jTAOutput, false);
            }
        });
        
        dialog.setSize(600, 400);
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(parent);
        // Modal, so showPresseroUpdater returns only after the dialog is closed.
        dialog.setModal(true);
        dialog.setVisible(true);
    }   

    public static boolean sendPresseroUpdate(JTextArea jTAOutput, boolean changesOnly) {
        if (jTAOutput == null) {
            // A scratch area lets callers without a dialog pass null and still use the method.
            jTAOutput = new JTextArea();
        }
        //Check job first
        if (job == null) {
            return false;
        }

        //check pressero id
        if (ordid.isEmpty()) {
            jTAOutput.append("No Pressero Order ID found in Job.\n\n");
            return false;
        }
        
        jTAOutput.append("Pressero Order ID: " + ordid + "\n\n");
        
        String message = "";
        // If the snapshot cost was 100 and the order now totals 125, a "New Price/Cost" line with
        // 125 formatted by moneyFormat is added. Equal values add nothing. The snapshot is not
        // refreshed after sending, so each send reports differences against the values taken at
        // setJob.
        if (job.order.getCostTotal() != jobCost) {
            message += "New Price/Cost: " + Global.moneyFormat.format(job.order.getCostTotal()) + "\n";
        }
        
        if (job.order.getQuantityTotal() != jobQuantity) {
            message += "New Quantity: " + Global.quantityFormat.format(job.order.getQuantityTotal()) + "\n";
        }
        
        if (job.job_Record.getbyteValue("JOBSTATUS") != jobStatus) {
            message += "New Status: " + Util_JobStatus.getStatus(job.job_Record.getbyteValue("JOBSTATUS")) + "\n";
        }
        
        // With changesOnly false and no differences, the request still goes out, carrying only the
        // timestamp header.
        if (message.isEmpty() && changesOnly) {
            jTAOutput.append("Job has no changes to send to Pressero.");
            return false;
        }

        
        message = "Order Updated: " + user.getDateTimeFormat().format(Calendar.getInstance().getTime())  + "\n" + message + "\n";
        jTAOutput.append(message);
        final String failMessage = "Pressero Update Request Failed.\nJob: " + job.toString();
        final String goodMessage = "Pressero " + message + "Job: " + job.toString();
        // The target URL and the message are fixed here, and they are held in final locals that
        // the background thread captures.
        final APIRequest apir = new APIRequest(getPresseroUpdateURL(), message, jTAOutput);
        jTAOutput.repaint();
        // The request runs off the calling thread so the dialog is not blocked. Its outcome is
        // reported in a message box over the application frame.
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean success = apir.sendRequest();
                if (!success) {
                    JOptionPane.showMessageDialog(Global.getAppFrame(), failMessage);
                    
                } else {
                    JOptionPane.showMessageDialog(Global.getAppFrame(), goodMessage);
                }
            }
        };
        thread.start();        
        
        // true means the request was started, not that it succeeded.
        return true;
    }    

    private static String getPresseroUpdateURL() {
        // The URL is the user's API base followed by "/pressero/order/update/" and the job's
        // targetname.
        return user.getAPIURL() + "/pressero/order/update/" + job.targetname;
    }    
    
    
}
