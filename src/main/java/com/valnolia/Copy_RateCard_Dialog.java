/*
 * Copies an existing rate card into a new one through a small dialog that asks for the new name
 * and whether to bring over suppliers and their prices. The constructor shows the dialog modally
 * and returns only after copyAction or cancelAction hides it, so the caller can then read newRC.
 * copyAction re-reads the old card, builds and reads a new card, then locks it. It copies header
 * tags, the RFQ template, and optionally bids and bid prices. It ends with saveAndUnlock.
 */
package com.valnolia;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Copy_RateCard_Dialog extends JDialog
{
    Data_RateCard newRC;
    Data_RateCard oldRC;

    JLabel      jlNewName           = new JLabel ("New Name", SwingConstants.RIGHT);
    JTextField  jtfNewName          = new JTextField();
    JCheckBox   jcbKeepSuppliers    = new JCheckBox ("Include Suppliers");
    JCheckBox   jcbKeepPrices       = new JCheckBox ("Include Prices");
    JButton     jbCopy              = new JButton ("Make Copy");
    JButton     jbCancel            = new JButton ("Cancel");

    public Copy_RateCard_Dialog(Frame parent, Data_RateCard inRC)
    {
        // Created non-modal, but setModal(true) runs before setVisible, so that setVisible call
        // blocks until one of the actions hides the dialog.
        super(parent, false);
        oldRC = inRC;
        setLayout(null);
        setTitle("Copy RateCard");

        Container cp = getContentPane();

        Global.p3init(jlNewName,            cp, true, Global.D11P, 95,20,5,10);
        Global.p3init(jtfNewName,           cp, true, Global.D11B,170,20,105,10);
        Global.p3init(jcbKeepSuppliers,     cp, true, Global.D11B, 170, 20,105,30);
        Global.p3init(jcbKeepPrices,        cp, true, Global.D11B,170,20,105,50);
        Global.p3init(jbCancel,             cp, true, Global.D12B,100,25,40,90);
        Global.p3init(jbCopy,               cp, true, Global.D12B,100,25,145,90);

        // Proposes a default name, for example old NAME "Spring" gives "[copy] Spring"; the user
        // may edit it before copying.
        jtfNewName.setText("[copy] " + oldRC.getStringValue("NAME"));

        jbCancel.addActionListener(new ActionListener ()
        {
            public void actionPerformed (ActionEvent e)
            {
                cancelAction();
            }
        });

        jbCopy.addActionListener(new ActionListener ()
        {
            public void actionPerformed (ActionEvent e)
            {
                copyAction();
            }
        });

        super.addWindowListener (new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                cancelAction();
            }
        });

        setSize (300, 160);
        setLocationRelativeTo(parent);
        this.setModal(true);
        setVisible(true);
    }

    /**
     * Hides the dialog without disposing it, which releases the blocked constructor; used by
     * Cancel, window closing and copyAction's read-failure path, so newRC stays null when no copy
     * is made.
     */
    public void cancelAction ()
    {
        setVisible(false);
        this.setModal(false);
    }

    public void copyAction ()
    {
        // The old card's file is read again so the values copied below are taken after this read.
        oldRC.readFile();
        newRC = new Data_RateCard(null, "");

        // The new card must be readable; on failure newRC is reset to null and the method returns
        // before lockAndLoad, so nothing is saved.
        if (!newRC.readFile())
        {
            JOptionPane.showMessageDialog(this, "New RateCard file could not be Read or Written.",
                    "Error - Reading RateCard", JOptionPane.ERROR_MESSAGE);
            newRC = null;
            cancelAction();
            return;
        }
        
        // Paired with saveAndUnlock at the end; all later steps catch their own exceptions, so
        // once locked the method reaches the save.
        newRC.lockAndLoad();
        newRC.setValue("NAME", jtfNewName.getText());
        newRC.initializeWithDefaultValues();
        newRC.addHistoryEntry("RateCard created using copy command\nOld Ratecard: " + oldRC.toString());

        // These header values are copied as plain strings, one getStringValue per tag.
        String[] tags = {"BSPEC", "TYPE", "CATEGORY", "STATUS", "VALIDFROM", "VALIDUNTIL"};

        for (int i=0; i<tags.length; i++)
        {
            newRC.setValue(tags[i], oldRC.getStringValue(tags[i]));
        }

        ParseXML rfqm = oldRC.getXMLValue("RFQTEMPLATE");

        // The new card is given the node returned by getCloneOfMeAndChildren rather than the old
        // card's own template node.
        rfqm = rfqm.getCloneOfMeAndChildren();
        newRC.setValue("RFQTEMPLATE", rfqm);

        try
        {
            // The template is loaded into the new card's RFQ template object; a load error is only
            // printed and the copy continues without it.
            if (rfqm != null)
            {
                newRC.getRFQTemplate().loadXML(rfqm);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // One timestamp is taken for the whole copy, so the template and every copied bid get the
        // same due, sent and received times.
        Calendar nowCalendar = Calendar.getInstance();
        String nowInMillis = nowCalendar.getTimeInMillis() + "";

        if (jcbKeepSuppliers.isSelected())
        {
            // Each old bid is handled on its own; an exception for one bid shows an error and the
            // loop moves on to the next bid.
            for (int b=0; b<oldRC.bidder_List.size(); b++)
            {
                Data_RFQ_Bid oldBid = oldRC.getBid(b);
                Data_Row_Supplier sup = oldBid.getSupplierRecord();

                Data_RFQ_Bid newBid = new Data_RFQ_Bid(null, newRC);

                try
                {
                    // The index is chosen against the new card's bidder list; a null index throws
                    // into the catch below, skipping only this bid.
                    String index = newBid.setNewUniqueIndex(newRC.bidder_Table_Model.bidder_List);

                    if (index == null)
                        throw new Exception ("no unique index for new bid record: " + index);

                    // The bid's matrix comes from the new card's template, so its layout follows
                    // the copied template.
                    newBid.setMatrix(newRC.getRFQTemplate());
                    newBid.setSupplier(sup);
                    newRC.addBidderRecord(newBid);

                    Data_RFQ_Matrix newMatrix = newBid.getPriceMatrix();
                    Data_RFQ_Matrix oldMatrix = oldBid.getPriceMatrix();

                    // Nested inside the supplier branch, so Include Prices has no effect unless
                    // Include Suppliers is also ticked.
                    if (jcbKeepPrices.isSelected())
                    {
                        newRC.getRFQTemplate().setBidParam("BidsDueUTCStamp", nowInMillis);
                        newMatrix.lockMatrix(nowInMillis);

                        newMatrix.setBidParam("BidsDueUTCStamp", nowInMillis);

                        newBid.setBidSentDate(nowCalendar.getTime(), false);

                        newMatrix.setBidParam("ResponseReceivedUTC", nowInMillis);
                        newBid.setValue("BDAWARD", new Byte("4"));

                        String cmt = "Bid Copied Into Job on: "
                                    + Data_User_Settings.get_Pointer().getCurrentDateTimeString() + "\n"
                                    + oldMatrix.getBidParam("ResponseComment");

                        newMatrix.setBidParam("ResponseComment", cmt);

                        // These bid parameters are taken verbatim from the old matrix after the
                        // stamps above have been set.
                        String[] brtags = {"BidsDueUTCOffset", "BidsDueZoneDisp", "QSPEC",
                                            "ManualModifications", "IncompatibleBidRecord",
                                            "ResponseTurnTime", "ResponseValidUntil", "ResponseEstNum",
                                            "ResponseNoBid", "ResponseComment"};

                        for (int i=0; i<brtags.length; i++)
                        {
                            newMatrix.setBidParam(brtags[i], oldMatrix.getBidParam(brtags[i]));
                        }

                        // The q and f ranges use the old matrix's counts at index 0 for every v.
                        // For example, a VI count of 2, Q count of 3 and F count of 4 copies 2×3×4
                        // = 24 bid strings.
                        for (int v=0; v<oldMatrix.getVICount(); v++)
                        {
                            for (int q=0; q<oldMatrix.getQCount(0); q++)
                            {
                                for (int f=0; f<oldMatrix.getFCount(0); f++)
                                {
                                    String str = oldMatrix.getBidString(v, q, f);
                                    newMatrix.setBidString(str, v, q, f);
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(this, "Could not create a new bid record.",
                                                        "Bid Creation Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        // Writes the new card and releases the lock taken by lockAndLoad, then hides the dialog to
        // release the constructor.
        newRC.saveAndUnlock();
        setVisible(false);
        this.setModal(false);
    }
}
