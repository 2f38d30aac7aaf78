/*
 * Lays out a supplier picker on the left and a document viewer from Control_Browser_Panel on the
 * right, both inside a null-layout panel. Choosing an entry in the picker calls setReportText,
 * which uses report type 2001 for a plain label and 2002 for a bid record. It stores the bidder's
 * index in settings[0] and loads the job's report page into the viewer. The viewer's email button
 * is rewired so that it mails the current docType, docPage and settings[0]. setJob and loadData
 * rebuild the supplier list and refresh the report.
 */
package com.valnolia;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class Job_Panel_Reports extends JPanel {
	
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	Control_Browser_Panel jXBReport = Control_Browser_Panel.getDocViewer(7);
	JPanel jPControls = new JPanel();
	Job_Record_Data job;
	Job_Record_Master_Dialog jmdr; 
	JComboBox jCBSupplierSel = new JComboBox(); 

	/**
	 * cpW is the width of the control column used by resizeComponents; cpWidth and labelWidth size
	 * the labeled picker row. The constructor widens all three when the regular font is larger
	 * than 12 points.
	 */
	int labelWidth = 100, cpWidth = 270, cpW = 280, minW = 700, minH = 500;
	/**
	 * settings[0] holds the selected bidder's index, or -2 when no bid record is selected. It is
	 * passed to getReportContentPage and, as text, to emailReport.
	 */
	int[] settings = { -2, 0};
	
	/**
	 * Constructor of the RFQ report panel
	 */
	public Job_Panel_Reports(Job_Record_Master_Dialog jmdr) {
		
		super(null);
		this.jmdr = jmdr;
		job = jmdr.job; 

		try {
			
			jXBReport.jobManager = jmdr;
			jXBReport.setDocumentName(job.getReportFullDescription(2001));
			if(user.getFontRegular().getSize() > 12) {
				cpWidth = 300; cpW = 310; labelWidth = 120;
			}
			
		    // Controls
            
	        super.add(jPControls);
	        jPControls.setVisible(true);
	        jPControls.setBackground(Global.colorSearch);

            // Report Panel
	        
	        super.add(jXBReport);
            jXBReport.setVisible(true);
		        
	        P3_Labeled_Panel.Configuration plpConfig = P3_Labeled_Panel.getDefaultConfiguration();
		    plpConfig.labelWidth = labelWidth;
	        Global.p3init(jPControls, cpWidth, 20,
	      		new P3_Labeled_Panel(plpConfig, jCBSupplierSel, "Send RFQ To"));
			// Type 2001 yields "All Suppliers" followed by every bidder on the job.
			jCBSupplierSel.setModel(new DefaultComboBoxModel(getSupplierOptions(2001)));

	        // Listeners

		    super.addComponentListener(new ComponentListener() {
		    	public void componentHidden(ComponentEvent i_e) {    }
		    	public void componentShown(ComponentEvent i_e) {    }
		    	public void componentMoved(ComponentEvent i_e) {    }			
		    	public void componentResized(ComponentEvent i_e) {
		    		resizeComponents();				
		    	}
		    });
		    jCBSupplierSel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
			    	setReportText(); 
				}	    	
		    });
	        
		    // Clearing the existing listeners means the button runs only the handler below, which
		    // uses this panel's report state.
		    for(ActionListener next : jXBReport.jBEmail.getActionListeners()) 
		    	jXBReport.jBEmail.removeActionListener(next);
	    	jXBReport.jBEmail.addActionListener(new ActionListener() {
		    	public void actionPerformed(ActionEvent e) {
		    		// settings[0] is read at click time, so the email always uses the supplier
		    		// most recently chosen.
		    		job.emailReport(Global.getParentWindow(jXBReport), jXBReport.docType, jXBReport, jXBReport.docPage, settings[0] + "");		
		    	}
	    	});
	        
 		    super.setVisible(true);
	        
		    super.setBackground(Global.colorSearch);
	        // Starting size of 700x500; later resize events redo the layout.
	        super.setSize(minW, minH);		        
	        resizeComponents();	

		} catch (Exception e) {
			new Exception_Dialog(Global.getParentWindow(jmdr), e, "RFQ Panel Constructor");
		}
	};
	
	private void resizeComponents() {
        Dimension jPRSize = getSize();
        // The viewer gets the width left after the control column and 15 px of gaps; e.g. a
        // 700x500 panel with cpW 280 gives a 405x490 viewer at x=290.
        jXBReport.setSize(jPRSize.width-15-cpW, jPRSize.height-10); 
        jXBReport.setPreferredSize(new Dimension(jPRSize.width-15-cpW, jPRSize.height-10)); 
        jXBReport.setLocation(cpW+10, 5);
        jPControls.setLocation(5, 5); 
        jPControls.setSize(cpW, jPRSize.height-10);
        jPControls.setPreferredSize(new Dimension(cpW, jPRSize.height-10));
        revalidate();
	}
	
	public void setJob(Job_Record_Data job) { 
		
		this.job = job;
		jXBReport.jobManager = jmdr;
		jXBReport.setDocumentName(job.getReportFullDescription(2001));
		loadData(); 
		
	}
	private void setReportText() {
		
		if(jXBReport != null) { 
			
			jXBReport.docType = 2001;
			// Resets to the all-suppliers state first, so a plain string entry such as "All
			// Suppliers" keeps type 2001 and index -2.
			settings[0] = -2;
			Object obj = jCBSupplierSel.getSelectedItem();
			if(Data_RFQ_Bid.class.isInstance(obj)) {
				// lastIndexOf matches using equals, giving the bid's position in bidder_List.
				settings[0] = job.bidder_List.lastIndexOf(obj);
				jXBReport.docType = 2002; 
				Data_Row_Supplier sr = ((Data_RFQ_Bid)obj).getSupplierRecord();
				// The recipient comes from field 11 of the supplier record when there is one;
				// otherwise it comes from the bid's BDEMAIL value.
				jXBReport.recipient = (sr != null) ? sr.getVal(11) : ((Data_RFQ_Bid)obj).getStringValue("BDEMAIL");
			}
			jXBReport.setDocumentName(job.getReportFullDescription(jXBReport.docType));
			P3HTML.WebPageDocument rfqNodes = job.getReportContentPage(jXBReport.docType, settings);
			// When no page comes back, the viewer keeps its previous document and docPage.
			if(rfqNodes != null) {
				jXBReport.docPage = rfqNodes;
				jXBReport.loadHTML(rfqNodes.getXML()); 
			}
		}
	}
	public void loadData() { 
		
		// Rebuilding the model picks up any bidders added since the last load, and setReportText
		// then matches the report to the new selection.
		jCBSupplierSel.setModel(new DefaultComboBoxModel(getSupplierOptions(2001)));
		setReportText(); 
		
	}
	public void saveData() {}

	/********************************************************
	 *  Returns the supplier choices (labels and bid records)
	 *  for the given report type.
	 *********************************************************/
    
    private Object[] getSupplierOptions(int reportType) {
		
		// Type 2003 lists only bidders whose bid has not been received, with no leading label.
		// Type 2201 adds a second label. Any other type lists "All Suppliers" and then every
		// bidder.
		ArrayList al = new ArrayList();
		if(reportType != 2003)
			al.add("All Suppliers");
		if(reportType == 2201)
			al.add("Do Not Show Bid Information");
		if(job != null) {
			ArrayList blist = job.bidder_List;
			for(int i = 0; i < blist.size(); i++) {
				if(reportType != 2003)
				al.add(blist.get(i));
				else {
					Data_RFQ_Bid bidRec = (Data_RFQ_Bid)blist.get(i);
					if(!bidRec.bidReceived())
						al.add(bidRec);
				}
			} 
			// Only type 2003 can reach this point with an empty list, because every other type has
			// already added a label. The user then sees an error dialog and null is returned.
			if(al.size() < 1) {
				String msg = "No Suppliers Found";
				if(reportType == 2003) 
					msg = "All Suppliers have Responded.";
				JOptionPane.showMessageDialog(this, msg, "Empty List Advisory", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			return al.toArray();
		}
		else return al.toArray();
	} 
}
