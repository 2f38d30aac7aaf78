package com.valnolia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class Project_RCCost_Selector_Dialog  
                                extends javax.swing.JDialog {
	static final Color E_COLOR = Color.WHITE;
	static final Color U_COLOR = Global.colorGeneralPanelBG2;
	static final Color L_COLOR = Global.colorGreyf8f8f8;
	
	JMenuBar jmb				= new JMenuBar();
    JMenu jmEditor	    		= new JMenu("Selector"      ,false);
	JMenuItem jmiPrint			= new JMenuItem("Print");
	JMenuItem jmiNJ				= new JMenuItem("Change RateCard Selection");
	JMenuItem jmiClose			= new JMenuItem("Close & Save");
	JButton jButtonOK 			= new JButton("Close");
    JMenu jmHelp                = new JMenu("Help"     ,false);
	JMenuItem jmiHelp 			= new JMenuItem("Web Page");
	JButton jBAddOpt			= new JButton("Add Option");
	JButton jBDelOpt			= new JButton("Remove Option");
	JButton jBLowBids			= new JButton("Load Lowest Bids");
	JButton jBClearSel			= new JButton("Clear Selections");
	JLabel jlJobBids			= new JLabel("Supplier Quotes From RateCard: ");
	JLabel jlSelect		= new JLabel("Current Selections for Proposal Item Cost Calculator");
	JLabel jLVI			= new JLabel("Version");
	JLabel jLField		= new JLabel("Response Field");
	JComboBox jCBVI		= new JComboBox();
	JComboBox jCBField		= new JComboBox();
	JTextArea jtaInstrux		= new JTextArea();
	JScrollPane jspSelect	= new JScrollPane();
	JScrollPane jspBids		= new JScrollPane();

	Data_RateCard rateCard;
	Data_RFQ_Matrix[] bidMatricies = new Data_RFQ_Matrix[0];
	String[] bidderNames = new String[0];

	Data_Project project;
	Data_Project.PIItem_Record item;
	Project_Proposal_Item_Dialog itemDialog;
	Project_Proposal_Calc_Line quoteline;
	int calcrow = 0;
	
	SelTableModel dtmSel;
	BidsTableModel dtmBids;

	DefaultTableCellRenderer CRLabels;
	DefaultTableCellRenderer CRQTY;
	DefaultTableCellRenderer CRMoney;
	DefaultTableCellRenderer CRCPU;
	
	TableCellEditor tce = new Util_NumberEditor(new Util_NumberField(0));
	JComboBox jCBSuppliers = new JComboBox();
	TableCellEditor tCSupplierSelector = new DefaultCellEditor(jCBSuppliers);

	JTable jtSelect;
	JTable jtBids;

    public Project_RCCost_Selector_Dialog (Project_Proposal_Item_Dialog par, boolean modality,Project_Proposal_Calc_Line qline,int row,String workflow){
		super(Global.getAppFrame(),false);
		CommonConstructor( par, qline, row);
		// The dialog is built non-modal and only then made modal and shown, so this constructor
		// does not return until the dialog is disposed. Rate card loading is deferred to
		// windowOpened.
		super.setModal(true);
	    super.setVisible(true);
    }
    
    /**
     * The same flow as the other constructor, except the dialog is owned by the item dialog rather
     * than the application frame.
     */
    public Project_RCCost_Selector_Dialog (Project_Proposal_Item_Dialog par, boolean modality,Project_Proposal_Calc_Line qline, int row){
		super(par,false);
		CommonConstructor( par, qline, row);
		super.setModal(true);
	    super.setVisible(true);
     }
    
    /**
     * The four renderers and the number editor are shared with the item dialog. Any cell
     * background set here also changes what those renderers draw for the next cell they paint.
     */
    private void CommonConstructor(Project_Proposal_Item_Dialog par, Project_Proposal_Calc_Line qline, int row) {
		itemDialog		= par;
		project			= par.project;
		item			= par.item;
		quoteline		= qline;
		calcrow			= row;
		CRLabels		= par.CRLabels;
		CRQTY			= par.CRQTY;
		CRMoney			= par.CRMoney;
		CRCPU			= par.CRCPU;
		tce				= par.tce;
		dtmSel			= new SelTableModel();
		dtmBids			= new BidsTableModel();
	
	    Container cp = super.getContentPane();
	    cp.setLayout(null);
    	cp.setBackground(E_COLOR);
	
	    // Because the renderers are shared, every branch sets its own background before returning.
	    // Otherwise the colour of the previously painted cell would leak through. The selection
	    // table has five rows: 0 quantity, 1 supplier, 2 total cost, 3 cost per unit, 4 cost per
	    // 1000. Column 0 holds the labels.
	    jtSelect = new JTable(dtmSel){
			public TableCellRenderer getCellRenderer(int row, int col) {
				if (col == 0) {
					CRLabels.setBackground(U_COLOR);
					return CRLabels;
				}
				if (row == 0) {
					CRQTY.setBackground(E_COLOR);
					return CRQTY;
				}
				if (row == 1) {
					CRLabels.setBackground(E_COLOR);
					return CRLabels;
				}
				if (row == 3) {
					CRCPU.setBackground(E_COLOR);
					return CRCPU;
				}
				CRMoney.setBackground(E_COLOR);
				return CRMoney;
			}

			// Row 1 edits through the supplier combo, whose first entry is blank so a selection
			// can be cleared. Every other row uses the shared number editor.
			public TableCellEditor getCellEditor(int row, int col) {
				if (row == 1) {
					return tCSupplierSelector;
				}
				return tce;
			}
		};

		// This table's model is replaced on every loadBids. It reads the dtmBids field at paint
		// time, so the lowest-bid shading always follows the current model.
		jtBids = new JTable(dtmBids){
			public TableCellRenderer getCellRenderer(int row, int col) {
				DefaultTableCellRenderer cr;
				if (col == 0) {
					cr = CRLabels;
				} else {
					if (row == 0) {
						cr = CRQTY;
					} else {
						cr = CRMoney;
					}
				}
				// Shared renderers again: the background is reset on both branches, so shading
				// never sticks to the wrong cell.
				if (dtmBids.isLowestBid(row, col) ) {
					cr.setBackground(L_COLOR);
				} else {
					cr.setBackground(U_COLOR);
				}
				return cr;
			}

			public TableCellEditor getCellEditor(int row, int col) {
				return tce;
			}
		};
	    
        super.setJMenuBar(jmb);
        jmb.setBackground(Global.colorMenuBar);
        jmb.add(jmEditor);
        jmEditor.add(jmiPrint);
        jmEditor.add(jmiNJ);
        jmEditor.add(jmiClose);
        jmb.add(jmHelp);
        jmHelp.add(jmiHelp);
        jmb.add(Box.createHorizontalGlue());
        jmb.add(jButtonOK);
		jButtonOK.setVisible(true);
		jButtonOK.setSize(100, 25);
		jmiNJ.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {selectNewRateCard();}});
		jmiClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {jButtonOKActionPerformed();}});
		jmiHelp.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				try {
				    BrowserLauncher.openURL(Global.helpURL+"billing.html");
				} catch (Exception g) {
				}
		}});
	    jButtonOK.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			    jButtonOKActionPerformed();
		    }
	    });

	    Global.p3init(jlSelect,cp,true,Global.D14B,510,20,5,5);
	    Global.p3init(jBAddOpt,cp,true,Global.D10B,100,20,520,5);
	    Global.p3init(jBDelOpt,cp,true,Global.D10B,100,20,620,5);
	    Global.p3init(jspSelect,cp,true,Global.D10P,530,87,190,35);
	    Global.p3init(jBLowBids,cp,true,Global.D10B,180,20,5,35);
	    Global.p3init(jBClearSel,cp,true,Global.D10B,180,20,5,60);
	    Global.p3init(jlJobBids,cp,true,Global.D14B,610,20,5,150);
	    Global.p3init(jspBids,cp,true,Global.D10P,530,220,190,175);
	    Global.p3init(jLVI,cp,false,Global.D12B,180,20,5,175);
	    Global.p3init(jCBVI,cp,false,Global.D10P,180,20,5,195);
	    Global.p3init(jLField,cp,false,Global.D12B,180,20,5,220);
	    Global.p3init(jCBField,cp,false,Global.D10P,180,20,5,240);
	    Global.p3init(jtaInstrux,cp,true,Global.D10P,180,80,5,275);
	    
	    jBAddOpt.setMargin(new Insets(1, 1, 1, 1));
	    jBDelOpt.setMargin(new Insets(1, 1, 1, 1));
	    jBLowBids.setMargin(new Insets(1, 1, 1, 1));
	    jBClearSel.setMargin(new Insets(1, 1, 1, 1));
	    
	    jtaInstrux.setWrapStyleWord(true);
	    jtaInstrux.setLineWrap(true);
	    jtaInstrux.setOpaque(false);
	    jtaInstrux.setText(
	    		  "Double-click the price/quantity"+
	    		  " you want to insert."+
	    		  "\n\n"+
	    		  "Double-click the Supplier's name to insert the whole row."+
	    		  "\n\n");
    
        jspSelect.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jspSelect.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	    
        jspSelect.getViewport().add(jtSelect);
        jtSelect.setFont(Global.D12B);
        jtSelect.setVisible(true);
        jtSelect.setRowSelectionAllowed(false);
        setSelectionTableColumnWidths();
    
        jspBids.setBorder(Global.border);
        jspBids.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        jspBids.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	    
        jspBids.getViewport().add(jtBids);
        jtBids.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        jtBids.setFont(Global.D11P);
        jtBids.setVisible(true);
        jtBids.setRowSelectionAllowed(false);
        jtBids.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if (e.getClickCount()>1) quoteTableClickAction();
			}
        });

		// add action listeners
		jBAddOpt.addActionListener(new ActionListener(){
			public void actionPerformed (ActionEvent e) {
				// Option columns are derived from the project's option count. A structure change
				// rebuilds the column model and drops custom widths, so they are set again.
				int cols = project.getOptCount();
				project.setOptCount(cols+1);
				dtmSel.fireTableStructureChanged();
				setSelectionTableColumnWidths();
		}});
		jBDelOpt.addActionListener(new ActionListener(){
			public void actionPerformed (ActionEvent e) {
				int cols = project.getOptCount();
				// At least one option column is always kept.
				if (cols<2) return;
				project.setOptCount(cols-1);
				dtmSel.fireTableStructureChanged();
				setSelectionTableColumnWidths();
		}});
		jBLowBids.addActionListener(new ActionListener(){
			public void actionPerformed (ActionEvent e) {
				loadLowestBids();
		}});
		jBClearSel.addActionListener(new ActionListener(){
			public void actionPerformed (ActionEvent e) {
				clearSelectedBids();
		}});
		
	    addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				thisWindowClosing(e);
			}
			public void windowOpened(WindowEvent e){
				windowOpenedAction();
			}
	    });

	    this.setTitle("RateCard Quote Selector");
	    this.setSize(800,520);
	    this.setResizable(true);
		this.setLocationRelativeTo(par);
	}
		

	// keep a minimum size and stretch the tables to the window
	private void reSize() {
		// The window is never smaller than 800x520. The 210 px left column holds the buttons and
		// selectors; for example, a 1000x700 window gives both tables 790 px of width and the bids
		// pane 450 px of height.
		Dimension d = getSize();
		if(d.width<800) d.width=800;
		if(d.height<520) d.height=520;
		super.setSize(d.width,d.height);
	    jspSelect.setSize(d.width - 210,104);
	    jspBids.setSize(d.width - 210,d.height - 250);
		super.validate();
	}

	public void setSelectionTableColumnWidths() {
    	for (int c=1; c<jtSelect.getColumnCount(); c++){
    		jtSelect.getColumnModel().getColumn(c).setPreferredWidth(120);
    	}
	}

	/**
	 * The rate card is loaded only once the window is showing, because an empty selection opens
	 * the picker dialog with this dialog as parent. The resize listener is attached afterwards,
	 * and reSize is called once to lay out the initial size.
	 */
	private void windowOpenedAction() {
		setRateCard(quoteline);
		addComponentListener(new ComponentListener(){
			public void componentHidden(ComponentEvent e) {
			}
			public void componentShown(ComponentEvent e) {
			}
			public void componentMoved(ComponentEvent e) {
			}
			public void componentResized(ComponentEvent e) {
				reSize();
			}
		});
		reSize();
	}

	public void selectNewRateCard() {
		// have the user pick the ratecard to load
		RateCard_Selector_Dialog rcsd = new RateCard_Selector_Dialog(this,null);
		if (rcsd.rateCard == null) return; // user cancelled
		// save the new file to the quote line
		rateCard = rcsd.rateCard;
		// The file name is stored under "SRCRC" so setRateCard reloads this card the next time the
		// dialog opens.
		quoteline.setNodeParm("SRCRC", rateCard.getFileName());
		loadRateCard();
	}
	
	/**
	 * Each setValueAt writes straight through to the item quantities, the quote line and its
	 * bidder selections; nothing is stored in the model itself.
	 */
	private void clearSelectedBids(){
		for (int c=1; c<dtmSel.getColumnCount(); c++) {
			dtmSel.setValueAt("",0,c);
			dtmSel.setValueAt("",1,c);
			dtmSel.setValueAt("",2,c);
		}
		dtmSel.fireTableDataChanged();
	}

	private void loadLowestBids(){
		for (int c = 1; c < dtmSel.getColumnCount(); c++) {
			// get the quantities from the proposal for this column
			double selQuant = item.quantities.getValueAt(c);
			
			// A positive proposal quantity is looked up by its formatted string among the rate
			// card's price points. Only the supplier is set, so the cost is recalculated from the
			// existing quantity.
			if (selQuant > 0) {
				// the currently selected version and field
				int selVI = jCBVI.getSelectedIndex();
				int selField = jCBField.getSelectedIndex();
				int quantCount = rateCard.getRFQTemplate().getQCount(selVI);
				String bidID = rateCard.getLowestBidderID(selVI, quantCount, selField, Global.quantityFormat.format(selQuant));
				Data_RFQ_Bid bidRec = rateCard.getBidByID(bidID);
				// now that we have found the lowest bid for this field and quantity on this version, 
				// we can add it in.
				dtmSel.setValueAt(bidRec, 1, c);
			} else {  // empty quantity is interpreted as loading all the selections as indicated in the bids matrix
				// lowBidIDs holds the "Low Bids" label at index 0, so index c lines up with option
				// column c. Option columns beyond the available price points are left alone.
				if (dtmBids.lowBidIDs.size() > c) {
					String bidID = dtmBids.lowBidIDs.get(c);
					Data_RFQ_Bid bidRec = rateCard.getBidByID(bidID);
					// setting this cell to the quantity available from the lowBids table
					Object quant = dtmBids.getValueAt(0, c);
					// load up the bid record and quantity into the proposal
					dtmSel.setValueAt(quant,0,c);
					// The quantity is written before the bid on purpose. Writing row 0 clears the
					// supplier and the cost, so the reverse order would lose the bid.
					dtmSel.setValueAt(bidRec,1,c);
				}
			}
		}
		dtmSel.fireTableDataChanged();
	}

	public void quoteTableClickAction(){
		// get the row and column of the table clicked (from the bid table)
		int r = (jtBids.getSelectedRow());
		int c = (jtBids.getSelectedColumn());
		// total number of selectable options
		int optionCount = item.dtmCalculator.getColumnCount()-1;
		// create a variable and set to the clicked column number
		int targetColumn = c;
		// dynamic list of columns
		Object[] choices = new Object[optionCount];
		// populate the choices (array)
		for (int i=0; i<optionCount; i++){
			choices[i] = " "+(i+1)+" ";
		}
		// make sure there is a column to drop it into, default to last column
		if (targetColumn>optionCount) targetColumn = optionCount;
		// variable to temporarily hold the quantity
		String targetQuantity = ((dtmBids.getValueAt(0, c)).toString());
		// case 0, the quantity row
		if (r==0) {
			// if its the first column (labels) then enter all quantities
			if (c==0) {
				// for each of the columns
				for (int i=0; i<optionCount; i++){
					// check if there is a matching column on the quantities table
					if (i+1<dtmBids.getColumnCount()) {
						// get each quantity and put it in the appropriate column
						targetQuantity = ((dtmBids.getValueAt(0, i+1)).toString());
						dtmSel.setValueAt(targetQuantity,0,i+1);
						// also clear any matching bid selection
						dtmSel.setValueAt("",1,i+1);
					}
				}
			} else {
				// if there is more than one column to place it in, ask which one
				if (optionCount>1) {
					// prompt to let user pick an option
 					targetColumn = selectAnOptionColumn(targetColumn, choices);
				}
				// put in the quantity in the given column
				targetQuantity = ((dtmBids.getValueAt(0, c)).toString());
				dtmSel.setValueAt(targetQuantity,0,targetColumn);
				// also clear any matching bid selection
				dtmSel.setValueAt("",1,targetColumn);
			}
		} else if (r < dtmBids.getRowCount()-1) {
			Data_RFQ_Bid bidRec = rateCard.bidder_Table_Model.getBidRecordAt(r-1);
			// case 1, supplier rows, r is never 0 here (handled above)
			if (c==0) { // case 1-1, the supplier labels cell
				// enter the bid into all columns
				for (int i=0; i<optionCount; i++){
					// for each of the columns cell, just load the bid record
					dtmSel.setValueAt(bidRec, 1, i+1);
				}
			} else { // case 1-2, one of the supplier bid cells
				// if there is more than one column, prompt which one to put it in
				if (optionCount>1) {
					// prompt to let user pick an option
 					targetColumn = selectAnOptionColumn(targetColumn, choices);
				}
				// put in the quantity first
				dtmSel.setValueAt(targetQuantity,0,targetColumn);
				// put in the given supplier bid in the given column
				dtmSel.setValueAt(bidRec,1,targetColumn);
			}
		} else if (r == dtmBids.getRowCount()-1) {
			// Here the averages are entered as plain prices, with no supplier selected.
			if (c==0) { // the title cell clicked on the bid grid (Averages)
				// loop through all the columns and put in the quantities and the averages as well
				for (int i=0; i<optionCount; i++){
					// check if there is a matching column on the quantities table
					if (i+1<dtmBids.getColumnCount()) {
						String targetPrice= ((dtmBids.getValueAt(r, i+1)).toString());
						// get each quantity and put it in the appropriate column
						targetQuantity = ((dtmBids.getValueAt(0, i+1)).toString());
						dtmSel.setValueAt(targetPrice,2,i+1);
						dtmSel.setValueAt(targetQuantity,0,i+1);
						// also clear any matching bid selection
						dtmSel.setValueAt("",1,i+1);
					}
				}
			} else { // one of the table cells was clicked on the average row
				// if there is more than one column, prompt which one to put it in
 				if (optionCount>1) {
					// prompt to let user pick an option
 					targetColumn = selectAnOptionColumn(targetColumn, choices);
				}
				// get the price from the appropriate column from the average row
				String targetPrice= ((dtmBids.getValueAt(r, c)).toString());
				// put the quantity in to match
				targetQuantity = ((dtmBids.getValueAt(0, c)).toString());
				// put the retrieved average into the target column
				dtmSel.setValueAt(targetPrice,2,targetColumn);
				// put in any matching quantity from the relevant column
				dtmSel.setValueAt(targetQuantity,0,targetColumn);
				// also clear any matching supplier selection (bid index)
				dtmSel.setValueAt("",1,targetColumn);
			}
		}
		dtmSel.fireTableDataChanged();
	}
	
	/**
	 * showOptionDialog returns the zero-based index of the chosen button, or -1 when the prompt is
	 * closed. Closing keeps the clicked column, and a choice is converted back to the one-based
	 * option column. The caller's column must be at least 1 so it can be preselected.
	 */
	private int selectAnOptionColumn(int targetColumn, Object[] choices){
		int resp = JOptionPane.showOptionDialog(jtBids,
				"Select an Option column to insert data into:", "Option Selector",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				choices, choices[targetColumn - 1]);
		if (resp==-1) return targetColumn;
		else return resp+1;
	}

	/**
	 * The offer is made only when the item description is empty. The version is shown one-based.
	 * Any exception, including one from a null rate card, ends the offer silently.
	 */
	public void checkDescription(){
		if( itemDialog.jTADescription.getText().equals("") ){
			try{
			String text = rateCard.toString();
			if (jCBVI.isVisible()) text = text + "\n - Version "+ ((jCBVI.getSelectedIndex())+1)+": "+jCBVI.getSelectedItem();
			if(0==JOptionPane.showConfirmDialog(this ,"Would you like to set the Proposal\nItem Description to read:\n\n"+text,"Set Item Description?",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)){
				itemDialog.jTADescription.setText(text);
			}
			} catch (Exception e ) {}
		}
	}
	
	public void jButtonOKActionPerformed(){
		checkDescription();
	    setVisible(false);
		dispose();
	}

	public void setRateCard(Project_Proposal_Calc_Line line) {
		// An empty "SRCRC" means no card has been chosen for this line yet, so the user is asked
		// to pick one.
		String rcfn = line.getNodeParm("SRCRC");
		if (rcfn.length() > 0 ) {
			rateCard = new Data_RateCard(rcfn);
			rateCard.readFile();
			loadRateCard();
		} else {
			selectNewRateCard();
		}
	}

	public void loadRateCard(){
		if (rateCard==null) {
			jlJobBids.setText("Supplier Quotes from RateCard: No RateCard Selected");
			quoteline.setNodeParm("label", "RATECARD: No RateCard Selected");
			return;
		}
		if(rateCard.getRFQTemplate()==null) {
			// no template to load bids from
			dtmSel.fireTableDataChanged();
			return;
		}
		ArrayList selections = new ArrayList();
		selections.addAll(rateCard.bidder_List);
		// The leading blank entry lets the supplier combo clear a selection, because a non-bid
		// value in row 1 removes the supplier.
		selections.add(0,"");
		jCBSuppliers.setModel(new DefaultComboBoxModel(selections.toArray()));
		jCBSuppliers.setEditable(false);
		jCBSuppliers.setMaximumRowCount(20);
		jCBSuppliers.setFont(Global.D9P);
		jCBSuppliers.setBackground(Color.WHITE);

		// only fill in versions and fields for nonassortment matrices
		if (rateCard.getRFQTemplate().assortment) return;
		
		jLVI.setText("Version");

		ArrayList v = rateCard.getRFQTemplate().vtm.nodes.findOccurancesOf("Version", new ArrayList<ParseXML>());
		// There is always at least one entry, so index 0 is valid. The selector is shown only when
		// there is a real choice.
		if (v.isEmpty()) {
			v.add("Base Job");
		}
		jCBVI.setModel(new DefaultComboBoxModel(v.toArray()));
		jCBVI.setVisible(v.size()>1);
		jLVI.setVisible(v.size()>1);
		int versi = P3Util.stringToInt(quoteline.getNodeParm("rcversion"));
		// A stored version index past the end of the list falls back to the first version.
		if (versi>=v.size()) versi=0;

		// The saved index is restored before the listener is added. Otherwise restoring it would
		// fire and clear the line's costs.
		jCBVI.setSelectedIndex(versi);
		jCBVI.addItemListener(new ItemListener(){
        	public void itemStateChanged(ItemEvent e){
        		if (e.getStateChange()==ItemEvent.SELECTED){
        			clearSelections();
					loadBids();
        		}
        }});

		ArrayList f = rateCard.getRFQTemplate().ftm.nodes.findOccurancesOf("ResponseField", new ArrayList<ParseXML>());
		if (f.isEmpty()) {
			f.add("Total Cost");
		}
		jCBField.setModel(new DefaultComboBoxModel(f.toArray()));
		jCBField.setVisible(f.size()>1);
		jLField.setVisible(f.size()>1);
		int field = P3Util.stringToInt(quoteline.getNodeParm("rcfield"));
		if (field>=f.size()) field=0;
		jCBField.setSelectedIndex(field);
		jCBField.addItemListener(new ItemListener(){
        	public void itemStateChanged(ItemEvent e){
        		if (e.getStateChange()==ItemEvent.SELECTED){
        			clearSelections();
					loadBids();
        		}
        }});
		jlJobBids.setText("Supplier Quotes from RateCard: "+rateCard.toString());
		ArrayList<Data_RFQ_Matrix> bidMatrixAL = new ArrayList<Data_RFQ_Matrix>();
		ArrayList<String> bidderNamesAL = new ArrayList<String>();
		for (int i=0; i<rateCard.bidder_List.size(); i++){
			Object next = rateCard.bidder_List.get(i);
			// Only bid entries are collected, keeping bidMatricies and bidderNames parallel by
			// index.
			if (Data_RFQ_Bid.class.isInstance(next)) {
				Data_RFQ_Bid bid = (Data_RFQ_Bid)next;
				bidMatrixAL.add(bid.getPriceMatrix());
				bidderNamesAL.add(bid.toString());
			}
		}
		bidMatricies = bidMatrixAL.toArray(bidMatricies);
		bidderNames = bidderNamesAL.toArray(bidderNames);
		loadBids();
		dtmSel.fireTableDataChanged();
		return;
	}
	
    /**
     * Costs for options 1..count are zeroed when the version or field changes, because they were
     * priced against the previous choice.
     */
    public void clearSelections(){
    	for (int c=1; c<=project.getOptCount(); c++) {
    		quoteline.setValueAt(c, "0");
    	}
    	item.dtmCalculator.fireTableDataChanged();
    }
	
	public void loadBids() {
		// create a new blank model
		dtmBids = new BidsTableModel();
		// see what the user entered in the selectors
		int selVI = jCBVI.getSelectedIndex();
		int selField = jCBField.getSelectedIndex();
		// save to the quoteline
		quoteline.setNodeParm("rcversion",selVI+"");
		quoteline.setNodeParm("rcfield",selField+"");
		// validate there is a rate card loaded
		if (rateCard != null) {
			// get the template matrix for calculations
			Data_RFQ_Matrix masterJobMatrix = rateCard.getRFQTemplate();
			// load the quantities
			ArrayList bidquants = masterJobMatrix.getQuantityNodes(selVI);
			// add the generic label to the front
			bidquants.add(0, "Quantities");
			// fill in the number of columns needed
			dtmBids.setColumnCount(bidquants.size());
			// add the quantities row
			dtmBids.addRow(bidquants.toArray());
			ArrayList colNames = new ArrayList();
			colNames.add("");
			for (int i=1; i<dtmBids.getColumnCount(); i++){
				colNames.add("Price Point "+i);
			}
			dtmBids.setColumnIdentifiers(colNames.toArray());
			// add a row for each bidder's price matrix
			for (int i=0; i<(bidMatricies).length; i++){
				// create dynamic blank array, 
				ArrayList rowData = new ArrayList();
				rowData.add(bidderNames[i]);
				// for each column in the template
				for (int q=0; q<dtmBids.getColumnCount()-1; q++){
					// get the bid value matching the column and version and field
					rowData.add(bidMatricies[i].getBidValueString(selVI, q, selField, false,-1,""));
				}
				dtmBids.addRow(rowData.toArray());
			}
			ArrayList<String> rowData = new ArrayList<String>();
			ArrayList<String> lowData = new ArrayList<String>();
			// set up the averages and low bid rows
			rowData.add("Averages");
			// The low-bid IDs are not shown as a row. They are kept on the model, with the label
			// at index 0, so that column indexes match the table.
			lowData.add("Low Bids");
			for (int q=0; q<dtmBids.getColumnCount()-1; q++){
				rowData.add(rateCard.getAverageBid(selVI, q, selField, -1,""));
				// add the lowest bidder ID to the low bid row. will be needed to find the low
				// bid for a given quantity.
				lowData.add(rateCard.getLowestBidderID(selVI, q, selField,""));
			}
			dtmBids.addRow(rowData.toArray());
			// push the lowData ID array to the dtmBids object
			dtmBids.lowBidIDs = lowData;
		} else {
			ArrayList names = new ArrayList();
			names.add("No RateCard Loaded");
			dtmBids= new BidsTableModel();
			dtmBids.setColumnIdentifiers(names.toArray());
			dtmBids.setColumnCount(1);
			dtmBids.setRowCount(0);
		}
		// reset the table to the modified table model
		jtBids.setModel(dtmBids);
		// setModel rebuilds the columns, so the price point widths have to be applied again.
		for (int c=1; c<jtBids.getColumnCount(); c++){
			jtBids.getColumnModel().getColumn(c).setPreferredWidth(120);
		}

		dtmBids.fireTableDataChanged();
		// update the name of the quote, in case changes were made
		quoteline.setNodeParm("label", 
				"RATECARD: "+rateCard.toString()+" - "+jCBVI.getSelectedItem());
	}

	// this custom model keeps the labels separate from the calculations
	private class SelTableModel extends DefaultTableModel{
		/**
		 * Inner-class field initializers run only after super() returns. While DefaultTableModel's
		 * constructor queries the column count, initialized is therefore still false and the count
		 * is 0.
		 */
		boolean initialized= false;
		private String[] rowNames = {"Quantities","Supplier","Total Cost","Cost per Unit","Cost per 1000"};
		
		// trivial constructor
		public SelTableModel(){
			super();
			this.initialized=true;
		}
		// enforce non-editibility where applicable
	    public boolean isCellEditable(int row, int col){
	    	if (col==0) return false;
	    	return true;
	    }
	    // do stuff when you change the value of a cell
	    @Override
		public void setValueAt(Object value, int row, int col)
		{
	    	// A new quantity invalidates both the chosen supplier and the entered cost for that
	    	// option.
	    	if (row==0) {
	    		item.quantities.setValueAt(col, value.toString());
	    		this.setSupplierSelection(col,"");
	    		quoteline.setValueAt(col,"");
	    	} else if (row==1) {
	    		if (Data_RFQ_Bid.class.isInstance(value)) {
	    			Data_RFQ_Bid selBid = ((Data_RFQ_Bid)value);
	    			this.setSupplierSelection(col,selBid.getBidIndex());
					double q = item.quantities.getValueAt(col);
	    			// The total is the unit cost times the quantity. For example, 0.25 at 4000
	    			// gives 1000.00.
	    			double uc = rateCard.getUnitCost(selBid, 
	    					jCBVI.getSelectedIndex(), -1, 
	    					jCBField.getSelectedIndex(), q);
	    			quoteline.setValueAt(col, Global.moneyFormat.format(uc*q));
	    		} else {
	    			this.setSupplierSelection(col,"");
	    		}
	    	} else { // it's rows 2,3 or 4
	    		Object val = value;
	    		// Rows 3 and 4 are turned back into a total. For example, 12.50 per 1000 at
	    		// quantity 4000 stores 50.00.
	    		if (row>2) {
	    			// when a cost/cpu/c100 changed, back calculate what the total cost would be
    				double uc = P3Util.stringToDouble(value.toString());
    				double q = item.quantities.getValueAt(col);
	    			if (row == 3) val = Global.moneyFormat.format(uc*q);
	    			if (row == 4) val = Global.moneyFormat.format(uc*q/1000);
	    		}
	    		// make sure to enter the base cost
    			quoteline.setValueAt(col,val.toString());
    			// when you enter one of the costs directly, deselect the supplier
    			this.setSupplierSelection(col,"");
	    	}
	    	item.dtmCalculator.fireTableDataChanged();
	    	this.fireTableDataChanged();
		}
	    
		public Object getValueAt(int row, int col) {
	    	if (col==0) return rowNames[row];
	    	if (row==0) return item.quantities.getStringValueAt(col);
	    	if (row==1) return getSelectionString(col);
	    	if (row==2) return quoteline.getStringValueAt(col);
			double q = item.quantities.getValueAt(col);
	    	// A quantity of zero or less leaves the derived rows blank, which avoids dividing by
	    	// zero.
	    	if (q<=0) return "";
			double p = quoteline.getValueAt(col);
	    	// For example, a total of 1000 at quantity 4000 shows 0.25 per unit and 250 per 1000.
	    	if (row==3) return Global.cpuFormat.format(p/q);
	    	if (row==4) return Global.moneyFormat.format(p*1000/q);
			return "";
		}

		public int getRowCount() {return 5;}
		
		public int getColumnCount() {
	    	if (initialized) return project.getOptCount()+1;
	    	return 0;
		}
		
		public String getColumnName(int col) {
			if (col==0) return "Cost Line";
			return "Option "+col;
		}

		/**
		 * The selections node is created on first use, so callers always get a node to read or
		 * write.
		 */
		private ParseXML getSupplierSelections() {
			// retrieve the quote line's bidder selections
			ParseXML bidderSelections = 
				quoteline.getFirstSubNode("BidderSelections");
			if (bidderSelections==null) {
				// add it in if it doesn't exist yet
				bidderSelections = new ParseXML("BidderSelections");
				quoteline.addSubNode(bidderSelections);
			}
			return bidderSelections;
		}
		
		private void setSupplierSelection(int col, String bidID) {
			// modify the quoteline by adding this to the supplier selections permanently
			this.getSupplierSelections().setNodeParm("V"+col,bidID);
		}
			
		private Data_RFQ_Bid getSelectedBid(int col) {
			ParseXML bidderSelections = getSupplierSelections();
			String bidID = bidderSelections.getNodeParm("V"+col);
			// An empty ID or a missing rate card means no supplier is selected for this option.
			if (bidID.isEmpty()) return null;
			if (rateCard==null) return null;
			for (Data_RFQ_Bid next : rateCard.bidder_List){
				if (next.getBidIndex().equals(bidID)) return next;
			}
			return null;
		}
		
		private String getSelectionString(int col) {
			Data_RFQ_Bid rec = getSelectedBid(col);
			if (rec != null) {
				return rec.toString();
			}
			return "";
		}

		public void fireTableStructureChanged() {
			super.fireTableStructureChanged();
		}
	}

	// this custom model tells the renderer which cells hold the lowest bids
	private class BidsTableModel extends DefaultTableModel{
		// lowest bidders' bid IDs by column; index 0 holds the row label
		ArrayList<String> lowBidIDs = new ArrayList<String>();
		public boolean isLowestBid(int row, int col) {
			if (row==0) return false; // the quantities row never holds a bid
			// otherwise compare the current row's bid ID to the lowest bid ID in the list
			try {
				// Any lookup failure counts as not lowest. This covers the averages row, which has
				// no bidder, and columns past the stored IDs.
				return rateCard.bidder_List.get(row-1).getBidIndex().equals(lowBidIDs.get(col)); 
			} catch (Exception e) {return false;}
		}
	    // standard override of cell editing
	    public boolean isCellEditable(int row, int col){
	    	return false;
	    }
	}
	
    /**
     * Closing the window goes through the same path as Close, including the description offer.
     */
    void thisWindowClosing(WindowEvent e) {jButtonOKActionPerformed();}

}
