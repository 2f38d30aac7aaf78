/*
 * Shows a small Swing dialog that edits one item record: four editable combo boxes for columns 3
 * to 6 of the items table, a description field for column 7 and an Active box for column 2. The
 * static openItem and openNewItem methods build the dialog, fill it, and show it modally, so each
 * call blocks until Save or Cancel hides the window and then returns the dialog's item, or null
 * after a cancel or an error. While the user edits, each change is copied into the scratch row
 * visDispTemp, and the Visible and Complete code fields are rebuilt from it on the spot.
 */
package com.valnolia;

import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

/**
 * Item edit dialog window
 */
public class Item_Editor_Dialog extends JDialog {

    /**
     * Taken once when the class loads and shared by every dialog; the titles, labels, combo lists
     * and record calls all go through it.
     */
    static Data_TableItems dti = Data_TableItems.get_Pointer();
    
    /**
     * Built per instance, so the general item name in the tooltip text is read again each time a
     * dialog is made.
     */
    String vcdesc = "<HTML>The Visible Code identifier is shown on the Job List and <br />" +
            		 "Job Master Window. The parts included in the Visible Code can be <br />" +
            		 "configured using the " + dti.getGeneralItemName() + " List settings. The code consists of the<br />" +            		 
            		 "selected parts separated by - delimiters.</HTML>";
    
    String fcdesc = "<HTML>The Complete Code consists of all parts of the <br />" +
    		     dti.getGeneralItemName() + " record separated by - delimiters.</HTML>";			            		 
   
	JMenuBar jmb = new JMenuBar();
	JLabel jlG1 = new JLabel(dti.getColLabelString(3),JLabel.CENTER);
	JLabel jlG2 = new JLabel(dti.getColLabelString(4),JLabel.CENTER);
	JLabel jlG3 = new JLabel(dti.getColLabelString(5),JLabel.CENTER);
	JLabel jlG4 = new JLabel(dti.getColLabelString(6),JLabel.CENTER);
	JLabel jldesc = new JLabel("Description",JLabel.CENTER);	
	JLabel jlVis = new JLabel("Visible Code: ",JLabel.RIGHT);
	JLabel jlFull = new JLabel("Complete Code: ",JLabel.RIGHT);
	JComboBox jcbG1 = new JComboBox();
	JComboBox jcbG2 = new JComboBox();
	JComboBox jcbG3 = new JComboBox();
	JComboBox jcbG4 = new JComboBox();
	JCheckBox jcbAct = new JCheckBox("Active");
	JTextField jtfDesc = new JTextField();
	JTextField jtfVis = new JTextField();
	JTextField jtfFull = new JTextField();
	JButton jbSave = new JButton("Save & Close");
	JButton jbCancel = new JButton("Cancel");
	boolean isNewRecord = false;
	
	/**
	 * Never saved; it only collects the current choices so getVisCode and getCompCode can be
	 * called on it for the two read-only fields.
	 */
	Data_Row_Item visDispTemp = new Data_Row_Item(Data_TableItems.get_Pointer(),"");  // used for generating VIS codes on the fly
	
   	/**
   	 * paint is overridden so the connector lines are drawn over the panel after its normal
   	 * painting.
   	 */
   	JPanel jpVisLines = new JPanel() { 		
   		public void paint(Graphics g) {
   			super.paint(g);
   			paintpanel(g);
   		}
   	};
	
   	/**
   	 * Draws one line for each visible code part switched on in visParts[0..4], from above its
   	 * column (x 70, 210, 350, 490, 630, about the centers of the three-column-offset inputs) down
   	 * to y 25, across to x 240, then down to the panel's bottom at y 55, near the Visible Code
   	 * field.
   	 */
   	public void paintpanel(Graphics g) {
   		
   		int xps = 240;
   		
   		int x0s[] = new int[] {70,70,xps,xps};
   		int y0s[] = new int[] {0,25,25,55};
   		if (Data_TableItems.visParts[0]) {
   			g.drawPolyline(x0s, y0s, 4);
   		}
   		int x1s[] = new int[] {210,210,xps,xps};   		
   		if (Data_TableItems.visParts[1]) {
   			g.drawPolyline(x1s, y0s, 4);
   		}
   		int x2s[] = new int[] {350,350,xps,xps};   		
   		if (Data_TableItems.visParts[2]) {
   			g.drawPolyline(x2s, y0s, 4);
   		}
   		int x3s[] = new int[] {490,490,xps,xps};   		
   		if (Data_TableItems.visParts[3]) {
   			g.drawPolyline(x3s, y0s, 4);
   		}
   		int x4s[] = new int[] {630,630,xps,xps};   		
   		if (Data_TableItems.visParts[4]) {
   			g.drawPolyline(x4s, y0s, 4);
   		}
   		
   		// The triangle's points (235,45), (245,45), (240,55) form a down-pointing arrowhead at the
   		// shared end point of the lines.
   		int txs[] = new int[] {xps-5,xps+5,xps};
   		int tys[] = new int[] {45,45,55};
   		
   		// The arrowhead is drawn only when at least one line was drawn.
   		if (Data_TableItems.visParts[0]|| Data_TableItems.visParts[1] ||
   			Data_TableItems.visParts[2] || Data_TableItems.visParts[3] ||
   			Data_TableItems.visParts[4]) {
   			g.fillPolygon(txs, tys, 3);
   		}
   	}
    
	Data_Row_Item item;
	
	public Item_Editor_Dialog(Dialog parent) {
		// Built non-modal; openItem and openNewItem switch modality on just before showing.
		super(parent, false);

		// With a null layout, every component needs its own bounds, which the p3init calls below
		// supply.
		super.getContentPane().setLayout(null);
		super.setTitle(dti.getGeneralItemName() + " Editor");
		super.setSize(740, 230);

		super.setJMenuBar(jmb);
		jmb.setBackground(Global.colorMenuBar);
		jmb.add(Box.createHorizontalGlue());

		Global.p3init(jbCancel, jmb, true, null);
		Global.p3init(jbSave, jmb, true, null);
				
		// Each combo lists the values already used in its column, and setEditable lets the user
		// type a new one too.
		jcbG1.setModel(new DefaultComboBoxModel(dti.getColumnValueList(3).toArray()));
		jcbG2.setModel(new DefaultComboBoxModel(dti.getColumnValueList(4).toArray()));
		jcbG3.setModel(new DefaultComboBoxModel(dti.getColumnValueList(5).toArray()));
		jcbG4.setModel(new DefaultComboBoxModel(dti.getColumnValueList(6).toArray()));
		
		jcbG1.setEditable(true);
		jcbG2.setEditable(true);
		jcbG3.setEditable(true);
		jcbG4.setEditable(true);

		jcbG1.setMaximumRowCount(25);
		jcbG2.setMaximumRowCount(25);
		jcbG3.setMaximumRowCount(25);
		jcbG4.setMaximumRowCount(25);
		
		Global.p3init(jlG1, getContentPane(), true, Global.D11B, 80, 20, 5, 15);
		Global.p3init(jlG2, getContentPane(), true, Global.D11B, 80, 20, 150, 15);
	  	Global.p3init(jlG3, getContentPane(), true, Global.D11B, 80, 20, 295, 15);
  	   	Global.p3init(jlG4, getContentPane(), true, Global.D11B, 80, 20, 440, 15);
	  	Global.p3init(jldesc, getContentPane(), true, Global.D11B, 130, 20, 585, 15);    	    		    	   	    	
	  		
		Global.p3init(jcbG1, getContentPane(), true, Global.D11P, 140, 20, 5, 35);
		Global.p3init(jcbG2, getContentPane(), true, Global.D11P, 140, 20, 150, 35);
	  	Global.p3init(jcbG3, getContentPane(), true, Global.D11P, 140, 20, 295, 35);
  	   	Global.p3init(jcbG4, getContentPane(), true, Global.D11P, 140, 20, 440, 35);
	  	Global.p3init(jtfDesc, getContentPane(), true, Global.D11P, 130, 20, 585, 35);
	  		
	  	Global.p3init(jpVisLines, getContentPane(), true, Global.D11P, 725, 55, 5, 55);
	  	
	  	Global.p3init(jlVis, getContentPane(), true, Global.D11P, 120, 20, 5, 110);
	  	Global.p3init(jtfVis, getContentPane(), true, Global.D11P, 250, 20, 130, 110);
	  	Global.p3init(jcbAct, getContentPane(), true, Global.D11B, 100, 20, 380, 110);	  	
	  		
	  	Global.p3init(jlFull, getContentPane(), true, Global.D11P, 120, 20, 5, 140);
	  	Global.p3init(jtfFull, getContentPane(), true, Global.D11P, 350, 20, 130, 140);
	  			    		
    	jcbAct.setHorizontalAlignment(SwingConstants.RIGHT);
    	jcbAct.setHorizontalTextPosition(SwingConstants.LEFT);
    		    	
	  	jtfVis.setBackground(Global.colorGeneralPanelBG);
	  	jtfFull.setBackground(Global.colorGeneralPanelBG);
	  		
	  	jtfVis.setEditable(false);
	  	jtfFull.setEditable(false);	
	  	
        // The shared ToolTipManager is application-wide, so this 12-second dismiss delay also
        // applies to every other tooltip.
        ToolTipManager.sharedInstance().setDismissDelay(12000);        

	  	jtfVis.setToolTipText(vcdesc);
	  	jpVisLines.setToolTipText(vcdesc);
	  	jtfFull.setToolTipText(fcdesc);
	  	
    	// Each combo listener writes its choice into the matching column of visDispTemp and
    	// refreshes both code fields; the four listeners differ only in combo and column (3 to 6).
    	jcbG1.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			visDispTemp.setValue(3,jcbG1.getSelectedItem().toString());
    			jtfVis.setText(Data_TableItems.getVisCode(visDispTemp));
    			jtfFull.setText(Data_TableItems.getCompCode(visDispTemp)); 			
    						   
    		}
    	});	

    	jcbG2.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			visDispTemp.setValue(4,jcbG2.getSelectedItem().toString());
    			jtfVis.setText(Data_TableItems.getVisCode(visDispTemp));
    			jtfFull.setText(Data_TableItems.getCompCode(visDispTemp)); 			
    						   
    		}
    	});	
	    	
    	jcbG3.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			visDispTemp.setValue(5,jcbG3.getSelectedItem().toString());
    			jtfVis.setText(Data_TableItems.getVisCode(visDispTemp));
    			jtfFull.setText(Data_TableItems.getCompCode(visDispTemp)); 			
    						   
    		}
    	});	
    	
    	jcbG4.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			visDispTemp.setValue(6,jcbG4.getSelectedItem().toString());
    			jtfVis.setText(Data_TableItems.getVisCode(visDispTemp));
    			jtfFull.setText(Data_TableItems.getCompCode(visDispTemp)); 			
    						   
    		}
    	});	
    	
    	// The description is copied both on focus loss and on Enter, because typing alone fires
    	// neither listener.
    	jtfDesc.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent e) {
    			visDispTemp.setValue(7,jtfDesc.getText());
    			jtfVis.setText(Data_TableItems.getVisCode(visDispTemp));
    			jtfFull.setText(Data_TableItems.getCompCode(visDispTemp));
					
    		}
    	});
       	
    	jtfDesc.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			visDispTemp.setValue(7,jtfDesc.getText());
    			jtfVis.setText(Data_TableItems.getVisCode(visDispTemp));
    			jtfFull.setText(Data_TableItems.getCompCode(visDispTemp));				
    						   
    		}
    	});		    	
    	    	    	    	
    	jbSave.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			saveAndClose();
    		}
    	});	
    	
    	jbCancel.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			cancel();
    		}
    	});	
    	
    	// Closing the window is treated like Cancel, so a new record made by openNewItem is
    	// removed as well.
    	super.addWindowListener(new WindowAdapter() {
    		public void windowClosing(WindowEvent e) {
    			cancel();
    		}
    	});	

    	super.setLocationRelativeTo(parent);
        super.setResizable(false);    
        
        
	} // end of constructor
	
	/**
	 * The dialog closes even when saveItem failed and logged an exception; item stays set, so the
	 * caller still gets it back.
	 */
	public void saveAndClose() {		
		saveItem();
    	super.setVisible(false);
    	// Modality is cleared after hiding; the blocked setVisible(true) in openItem or
    	// openNewItem returns once the window is hidden.
    	super.setModal(false);	    		
	} // end of saveAndClose()
	
	/**
	 * For a new record, the record keyed by the item's column 0 is deleted from the table; an
	 * existing record is left as it was.
	 */
	public void cancel() {		
		try {			
			if (isNewRecord) {
				dti.deleteRecord(item.getValue(0));
			}			
		}
		catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception Canceling New Item Record");			
		}
		// Clearing item makes openItem and openNewItem return null, which tells the caller the
		// edit was cancelled.
		item = null;
    	super.setVisible(false);
    	super.setModal(false);	    		
	} // end of cancel()
	
	public void saveItem() {
		
		try {			
			// Column 2 holds the active flag as "Y" or "N".
			if (jcbAct.isSelected()){
				item.setValue(2,"Y");
			}
			else {
				item.setValue(2,"N");
			}			
			// getSelectedItem also returns text typed into an editable combo, so new values are
			// saved as entered; a null selection throws here and is logged.
			item.setValue(3,jcbG1.getSelectedItem().toString());
			item.setValue(4,jcbG2.getSelectedItem().toString());
			item.setValue(5,jcbG3.getSelectedItem().toString());
			item.setValue(6,jcbG4.getSelectedItem().toString());
			item.setValue(7,jtfDesc.getText());
			
			// The row is handed to the table before it is written out by saveRecordToFile.
			dti.addRecord(item);
			item.saveRecordToFile();
		}
		catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception Saving Item Record");
		}
		
	} // end of saveItem()
		
    /**
     * Locks inItem for the whole edit and unlocks it once the modal dialog returns; if lock
     * returns false, an exception is thrown and logged, and null is returned.
     */
    public static Data_Row_Item openItem(Dialog parent,Data_Row_Item inItem,boolean isNew) {
    	
    	try {
    		if (! inItem.lock()) {
    			throw new Exception("Could not lock Item record");
    		}
    		Item_Editor_Dialog d = new Item_Editor_Dialog(parent);
    		        
    		d.item = inItem;
    		d.isNewRecord = isNew;
    		      		
    		d.jtfDesc.setText(inItem.getValue(7));
    		// setText fires no listener, so the description is copied into visDispTemp by hand;
    		// the combos below reach visDispTemp through their action listeners when
    		// setSelectedItem changes the selection.
    		d.visDispTemp.setValue(7,inItem.getValue(7));
    		d.jcbAct.setSelected(inItem.getValue(2).equals("Y"));
    		d.jcbG1.setSelectedItem(inItem.getValue(3));
    		d.jcbG2.setSelectedItem(inItem.getValue(4));
    		d.jcbG3.setSelectedItem(inItem.getValue(5));
    		d.jcbG4.setSelectedItem(inItem.getValue(6));
    		   		    	
    		d.setModal(true);
    		// Blocks here until saveAndClose or cancel hides the dialog.
    		d.setVisible(true);
    		
    		inItem.unlock();
    		
    		return d.item;    		
   	
    	}
    	catch (Exception e) {
    		
    		// Any failure, including one during construction, still unlocks inItem so the record
    		// is not left locked.
    		if (inItem != null) {
    			inItem.unlock();
    		}
    		Util_Text_Area_LogViewer_Dialog.showThrowableLog(parent, e, "Exception Opening Item Record");
    		return null;
    	}
    	
    }  // end of openItem()
    
    /**
     * selection is a dash-joined code such as "A-B"; its tokens fill, in order, only the parts
     * switched on in visParts. With visParts {true,false,true,false,false}, "A-B" puts A in the
     * first combo and B in the third.
     */
    public static Data_Row_Item openNewItem(Dialog parent,String selection) {
    	    	
    	try {
    		Item_Editor_Dialog d = new Item_Editor_Dialog(parent);
    		    		
    		d.isNewRecord = true;    		    		
    		// The record is created before the dialog is shown, which is why cancel deletes it
    		// when isNewRecord is true.
    		d.item = dti.createNewRecord("");
    		    		
    		// StringTokenizer skips empty tokens, so "A--B" yields just A and B; a part whose
    		// token is missing keeps its default.
    		StringTokenizer toke = new StringTokenizer(selection,"-",false);
    		    		
    		if (Data_TableItems.visParts[0]) {
        		if (toke.hasMoreTokens()) {
        			d.jcbG1.setSelectedItem(toke.nextElement());	  			
       			}
       		}

     		if (Data_TableItems.visParts[1]) {
        		if (toke.hasMoreTokens()) {
        			d.jcbG2.setSelectedItem(toke.nextElement());	  			
       			}
       		}
    		
     		if (Data_TableItems.visParts[2]) {
        		if (toke.hasMoreTokens()) {
        			d.jcbG3.setSelectedItem(toke.nextElement());	  			
       			}
       		}	    		
     		
     		if (Data_TableItems.visParts[3]) {
        		if (toke.hasMoreTokens()) {
        			d.jcbG4.setSelectedItem(toke.nextElement());	  			
        		}
        	}
     		
     		// Part 4 is the description, so its token goes to the text field rather than a combo.
     		if (Data_TableItems.visParts[4]) {
        		if (toke.hasMoreTokens()) {
        			d.jtfDesc.setText(toke.nextElement().toString());	  			
 	 			}
    		}
     		
     		// New items start as active.
     		d.jcbAct.setSelected(true);
    		       		
    		d.setModal(true);
    		d.setVisible(true);
    		
    		return d.item;    		
   	
    	}
    	catch (Exception e) {    		    		
    		Util_Text_Area_LogViewer_Dialog.showThrowableLog(parent, e, "Exception Opening New Item");
    		return null;
    	}
    	
    }  // end of openNewItem()
    
}  // end of Item_Editor_Dialog class
