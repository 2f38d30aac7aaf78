/*
 * Edits one component subrecord of a job in a two-tab dialog: "Press-Paper-Ink" and "Finishing".
 * The constructor builds a fixed-position Swing layout and wires the listeners that show or hide
 * dependent controls. It then sets up the paper combos, either filtered from a shared papers table
 * or filled with a plain weight list, and calls loadData to copy the subrecord's fields into the
 * controls. refreshInks writes the per-side ink counts into the subrecord whenever an ink control
 * changes. closeWithSave writes every control back into the same subrecord object, and closeNoSave
 * closes without that write-back.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Job_Press_Comp_Dialog extends JDialog
	{
	/**
	 * Settings object from Data_User_Settings.get_Pointer(). It supplies the personal paper names
	 * and the networkdata that decides which paper-selection mode the dialog uses.
	 */
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	/**
	 * Replaced in the constructor by job.getLengthUnitLabel(). The two pocket labels below are
	 * built during field initialisation, before the constructor body runs, so they read this
	 * initial value.
	 */
	String units = "in.";
	boolean metric = false;
	/**
	 * Finishes and colours are only starting lists. In papers-table mode, setList swaps these
	 * models for values taken from the table.
	 */
	String[] paperFinishes = {"Gloss","Dull","Matte","Silk","C/1/S","C/2/S","CastCoated 1/S","CastCoated 2/S","Smooth","Vellum","Felt"};
	String[] paperColors = {"White","Cream","Bright White","Soft White","Pink","Canary"};
	/**
	 * The ink-count combo is not editable, so its selection is always one of these digit strings.
	 * refreshInks and closeWithSave parse it with new Byte, and loadData selects it from a byte
	 * value plus "".
	 */
	String[] inkcount = { "0","1","2","3","4","5","6","7","8","9","10" };
	/**
	 * refreshInks, loadData and closeWithSave all compare against these exact strings. Renaming an
	 * entry breaks the mapping to the SPOT/OVR flag fields and to the ink count.
	 */
	String[] varnopns = { "none","Spot Gloss","Spot Dull","Spot Gloss & Dull","Overall Gloss","Overall Dull" };
	String[] processList= { "Aqueous Coating 1-side","Aqueous Coating 2-sides","UV Coating 2-sides",
			"UV Coating 1-side","Plastic Coating  1-side","Plastic Coating  2-sides","Film Lamination 1-side"
			,"Film Lamination 2-sides" };
	String[] compNames= { "Text","Text Color Pages","Cover","Self-Cover Booklet","Business Reply Card"
			,"Folder","Pocket Folder","Poster", "Sell Sheet","Flat Sheets" };
	/**
	 * The inch lists also seed the pocket combos at construction. loadData replaces them with the
	 * list that matches the job's METRIC byte.
	 */
	String[] pktHeights = {"3.000","3.250","3.500","3.750","4.000","4.250","4.500","4.750","5.000"};
	String[] boxThicknesses = {"0.125" ,"0.250","0.375","0.500","0.625","0.750","0.875","1.000"};
	
	/**
	 * Centimetre variants, used when METRIC is 1.
	 */
	String[] pktHeightscm = {"7.5","8.0","9.0","9.5","10.0","10.5","11.0","11.5","12.0","12.5","13.0"};
	String[] boxThicknessescm = {"0.25","0.50","0.75","1.00","1.25","1.50","1.75","2.00","2.25","2.50","2.75","3.00"};
	
	/**
	 * Millimetre variants, used when METRIC is 2. Each entry is ten times the matching centimetre
	 * entry, for example 7.5 cm and 75.0 mm.
	 */
	String[] pktHeightsmm = {"75.0","80.0","90.0","95.0","100.0","105.0","110.0","115.0","120.0","125.0","130.0"};
	String[] boxThicknessesmm = {"2.5","5.0","7.5","10.0","12.5","15.0","17.5","20.0","22.5","25.0","27.5","30.0"};
	
	/**
	 * Image-area sizes are labelled in inches whatever the job's unit setting. The combos are
	 * editable, so other sizes can be typed.
	 */
	String[] foilSizeList = { "1 x 1 in.","2 x 3 in.","4 x 5 in.","6 x 9 in.","8 x 10 in." };
	/**
	 * The embossing list adds a first choice for combining with foil stamping, ahead of the same
	 * sizes.
	 */
	String[] embossSizeList = { "Combined with Foil Stamping","1 x 1 in.","2 x 3 in.","4 x 5 in.","6 x 9 in.","8 x 10 in." };
	/**
	 * Snapshot of the personal paper list, taken once when the dialog is built. addPaperClicked
	 * casts every element to Data_User_Settings.paperName for its duplicate check, and later
	 * additions do not change this array.
	 */
	Object[] paperNames = user.getPapersList().toArray();
				
	JMenuBar	jmb = new JMenuBar();
	JMenu		jmComp = new JMenu("Component");
	JMenuItem	jmiClose = new JMenuItem("Save & Close");
	JMenuItem	jmiCancel = new JMenuItem("Cancel & Close");
	JMenu		jmHelp = new JMenu("Help");
	JMenuItem	jmiHelp = new JMenuItem("Help");
	JMenuItem	jmiEMS = new JMenuItem("Email P3Support");

	JButton		jBClose = new JButton("Save & Close");
	
	JLabel		jLCompName = new JLabel("Component Description:",SwingConstants.RIGHT);
	JComboBox	jCBCompName = new JComboBox(compNames);
	JLabel		jLCompPages = new JLabel("Pages:",SwingConstants.RIGHT);
	JTextField	jTFCompPages = new JTextField();
	
	JTabbedPane	jTPMain = new JTabbedPane();
			JPanel		jPPaperPressInks = new JPanel(null,true);
				JPanel		jPPPINotes = new JPanel(null,true);
					JPanel		jPDimensions = new JPanel(null,true);
								JPanel jPBleeds = new JPanel(null,true);
								JLabel		jLFlatSize = new JLabel("Flat Size:",SwingConstants.RIGHT);
								JLabel		jLFinSize = new JLabel("Finished Size:",SwingConstants.RIGHT);
								/**
								 * Created in the constructor, not here, because each control needs
								 * the job's METRIC byte.
								 */
								Util_Dimension_Control flatSize=null;
								Util_Dimension_Control finishedSize=null;
								JCheckBox	jCBxAllBleed = new JCheckBox("Edges Bleed");
								JCheckBox	jCBxBleedHead = new JCheckBox("Head");
								JCheckBox	jCBxBleedFace = new JCheckBox("Face");
								JCheckBox	jCBxBleedTail = new JCheckBox("Spine");
								JCheckBox	jCBxBleedFoot = new JCheckBox("Foot");
					JPanel		jPPaper = new JPanel(null,true);
							JLabel jLPaper = new JLabel("Paper Brand/Type",SwingConstants.LEFT);
							JLabel jLPaperWeight = new JLabel("Weight",SwingConstants.LEFT);
							JLabel jLPaperFinish = new JLabel("Finish",SwingConstants.LEFT);
							JLabel jLPaperColor = new JLabel("Color",SwingConstants.LEFT);
							JComboBox	jCBPaperWT = new JComboBox();
							JComboBox	jCBPapersList = new JComboBox(paperNames);
							JComboBox	jCBPaperFinishes = new JComboBox(paperFinishes);
							JComboBox	jCBPaperColor = new JComboBox(paperColors);
							JButton		jBAddPaper = new JButton("Add");
					JPanel		jPPrints = new JPanel(null,true);
								ButtonGroup bGPrints = new ButtonGroup();
								JRadioButton jRBPrintsS2S = new JRadioButton("Same inks both sides");
								JRadioButton jRBPrints1S = new JRadioButton("Prints 1 side only");
								JRadioButton jRBPrintsD2S = new JRadioButton("Different inks each side");
					JPanel		jPInks = new JPanel(null,true);
							JLabel		jLInkCount = new JLabel("Inks: 0/0",SwingConstants.LEFT);
							JLabel		jLInkBlack = new JLabel("Black",SwingConstants.LEFT);
							JLabel		jLInk4CA = new JLabel("4/Color",SwingConstants.LEFT);
							JLabel		jLInk4CB = new JLabel("Process",SwingConstants.LEFT);
							JLabel		jLInkPMSA = new JLabel("Spot or ",SwingConstants.CENTER);
							JLabel		jLInkPMSB = new JLabel("PMS Colors",SwingConstants.CENTER);
							JLabel		jLInkVarnA = new JLabel("",SwingConstants.LEFT);
							JLabel		jLInkVarnB = new JLabel("Varnishes",SwingConstants.LEFT);
							JLabel		jLInkCvrA = new JLabel("Coverage",SwingConstants.CENTER);
							JLabel		jLInkCvrB = new JLabel("Light-Medium-Heavy",SwingConstants.CENTER);
							JLabel		jLInksSide1 = new JLabel("Sides 1&2:",SwingConstants.RIGHT);
							JLabel		jLInksSide2 = new JLabel("Side 2:",SwingConstants.RIGHT);
							JPanel jPInks1 = new JPanel(null,true);
							JComboBox	jCBInkCount1 = new JComboBox(inkcount);
							JComboBox	jCBVarnish1 = new JComboBox(varnopns);
							ButtonGroup bGCover1 = new ButtonGroup();
							JRadioButton jRBCoverLite1 = new JRadioButton();
							JRadioButton jRBCoverMed1 = new JRadioButton();
							JRadioButton jRBCoverHvy1 = new JRadioButton();
							JCheckBox	jCBxBlkOnly1 = new JCheckBox();
							JCheckBox	jCBx4Color1 = new JCheckBox();
							JPanel jPInks2 = new JPanel(null,true);
							JComboBox	jCBInkCount2 = new JComboBox(inkcount);
							JComboBox	jCBVarnish2 = new JComboBox(varnopns);
							ButtonGroup bGCover2 = new ButtonGroup();
							JRadioButton jRBCoverLite2 = new JRadioButton();
							JRadioButton jRBCoverMed2 = new JRadioButton();
							JRadioButton jRBCoverHvy2 = new JRadioButton();
							JCheckBox	jCBxBlkOnly2 = new JCheckBox("");
							JCheckBox	jCBx4Color2 = new JCheckBox("");
							JCheckBox	jCBxPressChk = new JCheckBox("Press Check Required");
							JCheckBox	jCBxCoatLam = new JCheckBox("Coating or Lamination");
							JPanel		jPCoatLam = new JPanel(null,true);
							JComboBox	jCBCoatLam = new JComboBox(processList);
			JLabel		jLPPINotes = new JLabel("Notes",SwingConstants.RIGHT);
			JScrollPane	jSPPPINotes = new JScrollPane( );
			Util_Clean_Text	jTAPPINotes = new Util_Clean_Text();
		JPanel		jPFinishing = new JPanel(null,true);
					JPanel		jPDieCut = new JPanel(null,true);
					JLabel 		jLDieCutting = new JLabel("Diecutting",SwingConstants.LEFT);
					JLabel		jLDieCutInst = new JLabel("(Describe below)",SwingConstants.LEFT);
			JCheckBox	jCBxDieCutOther = new JCheckBox("Other");
			JCheckBox	jCBxPktFolder = new JCheckBox("Pocket Folders");
				JPanel jPPktFolderMain = new JPanel(null,true);
				JCheckBox jCBxFrontPkt = new JCheckBox("Inside front cover - left");
				JCheckBox jCBxRearPkt = new JCheckBox("Inside back cover - right");
				JLabel jLPktLocation = new JLabel("Pocket Location",SwingConstants.LEFT);
				JLabel jLPktDepthA = new JLabel("Pocket",SwingConstants.LEFT);
				JLabel jLPktDepthB = new JLabel("Depth "+units,SwingConstants.LEFT);
				JLabel jLPktGluedA = new JLabel("Glued",SwingConstants.LEFT);
				JLabel jLPktGluedB = new JLabel("Pocket",SwingConstants.LEFT);
				JLabel jLPktSlitsA = new JLabel("Bus. Card",SwingConstants.LEFT);
				JLabel jLPktSlitsB = new JLabel("    Slits",SwingConstants.LEFT);
				JLabel jLPktBoxA = new JLabel("  Box ",SwingConstants.LEFT);
				JLabel jLPktBoxB = new JLabel("Pocket",SwingConstants.LEFT);
				JLabel jLPktThkA = new JLabel("Box Pocket",SwingConstants.LEFT);
				JLabel jLPktThkB = new JLabel("Thickness "+units,SwingConstants.LEFT);
					JPanel jPPktFldFront = new JPanel(null,true);
						JCheckBox jCBxFrontSlit = new JCheckBox(" ");
						JCheckBox jCBxFrontBox = new JCheckBox(" ");
						JCheckBox jCBxFrontGlue = new JCheckBox(" ");
						JComboBox jCBFrontPktHgt = new JComboBox(pktHeights);
						JComboBox jCBFrontPktThk = new JComboBox(boxThicknesses);
					JPanel jPPktFldRear = new JPanel(null,true);
						JCheckBox jCBxRearSlit = new JCheckBox(" ");
						JCheckBox jCBxRearBox = new JCheckBox(" ");
						JCheckBox jCBxRearGlue = new JCheckBox(" ");
						JComboBox jCBRearPktHgt = new JComboBox(pktHeights);
						JComboBox jCBRearPktThk = new JComboBox(boxThicknesses);
				
			JPanel	jPFoilEmboss = new JPanel(null,true);
				JLabel	jLFoilEmboss = new JLabel("Foil Stamping & Embossing");
				JCheckBox		jCBxEmboss = new JCheckBox("Embossing");
				
				JLabel 			jLEmbossSize = new JLabel("Image Area");
				JComboBox		jCBFoilSize = new JComboBox(foilSizeList);
				
				JLabel			jLFoilColor = new JLabel("Foil Color");
				JTextField		jTFFoilColor = new JTextField();
				JCheckBox		jCBxFoilStamp = new JCheckBox("Foil Stamping");
					JLabel 			jLFoilSize = new JLabel("Image Area");
					JComboBox		jCBEmbossSize = new JComboBox(embossSizeList);
				JLabel			jLEmbossInst = new JLabel("(Make note of complex sculpted images.)");
			JPanel	jPPadding = new JPanel(null,true);
					JLabel				jLSheetsPerPad = new JLabel("Sheets per pad:",SwingConstants.RIGHT);
			JCheckBox	jCBxPadding = new JCheckBox ("Paper Pads");
			JTextField	jTFSheetsPerPad = new JTextField();
			JCheckBox 	jCBPadBacker = new JCheckBox("with chipboard backer");
			JPanel jPFinNotes = new JPanel(null,true);
				JScrollPane jSPFinNotes = new JScrollPane();
				JTextArea jTAFinNotes = new JTextArea();
				JLabel jLFinNotes = new JLabel("Notes ",SwingConstants.RIGHT);		
				JTextArea jTAFinInst = new JTextArea("Please also note any other finishing operations such as: index tabbing, " +
						"easel mounting, round cornering, scoring, perforating, sequential numbering, etc.");
	/**
	 * Re-entry guard for setPaperListFilters. That method replaces combo models and selections,
	 * which fire the same action listeners that call it again.
	 */
	boolean adjustingFilters=false;
	
	Job_Record_Data job;
	int row;
	int componentNumber;
	/**
	 * The subrecord edited in place. Nothing is copied, so every setValue call goes straight into
	 * the job's component list.
	 */
	Job_Record_Data.Component_Subrecord component;
	/**
	 * Held as a Job_Record_Master_Dialog and set by a cast in the constructor.
	 */
	Job_Record_Master_Dialog parent;
	/**
	 * Set only when the user's network data has a papers list. setPaperListFilters, setFilter and
	 * setList use it, so they must run only in that mode.
	 */
	Data_TablePapers dtPapers;
	
	public Job_Press_Comp_Dialog(Window parent, boolean modality, Job_Record_Data job, int row,
			int componentNumber)
		{
		// Uses Dialog.DEFAULT_MODALITY_TYPE. The boolean modality argument is not read.
		super(parent,"Press Paper Ink Component",Dialog.DEFAULT_MODALITY_TYPE);
		// The parent window must be a Job_Record_Master_Dialog, or this cast throws
		// ClassCastException.
		this.parent = (Job_Record_Master_Dialog)parent;
		this.job = job;
		this.row = row;
		this.componentNumber = componentNumber;
		// componentNumber must be a valid index into job.component_List. The same index is shown
		// 1-based in the title.
		component = job.component_List.get(componentNumber);
		metric = job.isMetric();
		units = job.getLengthUnitLabel();
		// Both dimension controls get the raw METRIC byte. loadData reads the same byte to choose
		// among the inch, centimetre and millimetre pocket lists.
		byte metricByte = job.job_Record.getbyteValue("METRIC");
		finishedSize = new Util_Dimension_Control(metricByte);
		flatSize = new Util_Dimension_Control(metricByte);
		
		Container cont=super.getContentPane();
		// With a null layout, every child gets an explicit size and position through
		// Global.p3init. The four numbers act as width, height, x and y: the description label,
		// 180 wide at x 5, ends before the combo at x 190.
		cont.setLayout(null);
		cont.setBackground(Color.white);

		super.setJMenuBar(jmb);
		jmb.setBackground(Global.colorMenuBar);
		jmb.setBorder(Global.border);
		jmb.setBorderPainted(true);
		
		jmb.add(jmComp);
		jmComp.add(jmiClose);
		jmComp.add(jmiCancel);

		jmb.add(jmHelp);
		jmHelp.add(jmiHelp);
		jmHelp.add(jmiEMS);
		
		// Glue takes the free width, pushing the Save & Close button to the right end of the menu
		// bar.
		jmb.add(Box.createHorizontalGlue());
		jmb.add(jBClose);
		
		jPPPINotes.setBorder(Global.border);
		jPDimensions.setBorder(Global.border);
		jPPaper.setBorder(Global.border);
		jPInks.setBorder(Global.border);
		jPDieCut.setBorder(Global.border);
		jPFoilEmboss.setBorder(Global.border);
		jPPadding.setBorder(Global.border);
		jPFinNotes.setBorder(Global.border);
		jPPktFolderMain.setBorder(Global.border);
		
		// Each ButtonGroup keeps at most one button selected. The print-mode group decides how
		// refreshInks fills the side-2 ink count.
		bGPrints.add(jRBPrintsS2S);
		bGPrints.add(jRBPrints1S);
		bGPrints.add(jRBPrintsD2S);
		
		// Coverage radios have no text. Their meaning comes from the "Light-Medium-Heavy" header,
		// with columns at x 335, 370 and 405 under it.
		bGCover1.add(jRBCoverLite1);
		bGCover1.add(jRBCoverMed1);
		bGCover1.add(jRBCoverHvy1);
		
		bGCover2.add(jRBCoverLite2);
		bGCover2.add(jRBCoverMed2);
		bGCover2.add(jRBCoverHvy2);
		
		jSPFinNotes.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jSPFinNotes.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jSPPPINotes.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jSPPPINotes.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		jTAPPINotes.setWrapStyleWord(true);
		jTAPPINotes.setLineWrap(true);
		jTAPPINotes.setTabSize(5);

		jTAFinNotes.setVisible(true);
		jTAFinNotes.setFont(Global.M12P);
		jSPFinNotes.getViewport().add(jTAFinNotes);
		
		jTAFinInst.setWrapStyleWord(true);
		jTAFinInst.setLineWrap(true);
		jTAFinInst.setTabSize(5);
		jTAFinInst.setEditable(false);
		jTAFinInst.setOpaque(false);
		
		jTAFinNotes.setWrapStyleWord(true);
		jTAFinNotes.setLineWrap(true);
		jTAFinNotes.setTabSize(5);

		jTAPPINotes.setVisible(true);
		jTAPPINotes.setFont(Global.M12P);
		jSPPPINotes.getViewport().add(jTAPPINotes);
		
		jBAddPaper.setMargin(Global.MARGINS1);
		
		jCBPaperWT.setMaximumRowCount(20);
		jCBPapersList.setMaximumRowCount(20);
		jCBPaperFinishes.setMaximumRowCount(20);
		jCBPaperColor.setMaximumRowCount(20);
		jCBCompName.setMaximumRowCount(20);
		jCBInkCount1.setMaximumRowCount(20);
		jCBInkCount2.setMaximumRowCount(20);
	
		// An editable combo accepts a typed or stored value that is not in its list. The ink-count
		// and varnish combos stay non-editable, so setSelectedItem ignores any value outside their
		// fixed lists.
		jCBCompName.setEditable(true);
		jCBPaperWT.setEditable(true);
		jCBPapersList.setEditable(true);
		jCBPaperFinishes.setEditable(true);
		jCBPaperColor.setEditable(true);
		jCBInkCount1.setEditable(false);
		jCBVarnish1.setEditable(false);
		jCBInkCount2.setEditable(false);
		jCBVarnish2.setEditable(false);
		jCBCoatLam.setEditable(true);
		jCBFrontPktHgt.setEditable(true);
		jCBFrontPktThk.setEditable(true);
		jCBRearPktHgt.setEditable(true);
		jCBRearPktThk.setEditable(true);
		jCBFoilSize.setEditable(true);
		jCBEmbossSize.setEditable(true);
		
		jTPMain.addTab("Press-Paper-Ink",jPPaperPressInks);
		jTPMain.addTab("Finishing",jPFinishing);
		
		// Applies Global.BORDERS to each tab's component through the shared P3Util helper.
		P3Util.setTabbedPaneComponentBorders(jTPMain, Global.BORDERS);
		
		Global.p3init(jLCompName,  cont, true, Global.D12B,180,20,5,5);
		Global.p3init(jCBCompName, cont, true, Global.D12B,200,20,190,5);
		Global.p3init(jLCompPages, cont, true, Global.D12B, 60,20,395,5);
		Global.p3init(jTFCompPages,cont, true, Global.D12B, 40,20,460,5);
		
		// The tab pane is 600 by 385 at y 35, below the description row. Each tab panel then
		// stacks its bordered sections by explicit y offsets.
		Global.p3init(jTPMain					,cont				,true,Global.D12B,600,385,5,35);

		
		Global.p3init(jPDimensions				,jPPaperPressInks	,true,Global.D10P,590, 55 ,3,4);
			Global.p3init(jLFlatSize		,jPDimensions	,true,Global.D10P, 80, 20, 0,5);
			Global.p3init(jLFinSize			,jPDimensions	,true,Global.D10P, 80, 20, 0,30);
			
			Global.p3init(flatSize	,jPDimensions	,true,Global.D11B, 170, 20, 85,5);
			Global.p3init(finishedSize			,jPDimensions	,true,Global.D11B, 170, 20, 85,30);
			Global.p3init(jCBxAllBleed		,jPDimensions	,true,Global.D10P, 85, 15, 315,10);
			
			// The four bleed edges sit in their own panel so that one setVisible call can hide
			// them all while "Edges Bleed" is unchecked.
			Global.p3init(jPBleeds				,jPDimensions	,true,Global.D10P,270,20,310,30);
				Global.p3init(jCBxBleedHead		,jPBleeds	,true,Global.D10P, 50, 15, 5,5);
				Global.p3init(jCBxBleedFoot		,jPBleeds	,true,Global.D10P, 55, 15, 55,5);
				Global.p3init(jCBxBleedFace		,jPBleeds	,true,Global.D10P, 55, 15, 110,5);
				Global.p3init(jCBxBleedTail		,jPBleeds	,true,Global.D10P,100, 15, 165,5);

		Global.p3init(jPPaper				,jPPaperPressInks	,true,Global.D10P,590,50,3,64);
			Global.p3init(jLPaper			,jPPaper	,true,Global.D10P,105, 20, 5,5);
			Global.p3init(jLPaperWeight		,jPPaper	,true,Global.D10P,100, 20, 240,5);
			Global.p3init(jLPaperFinish		,jPPaper	,true,Global.D10P, 70, 20, 345,5);
			Global.p3init(jLPaperColor		,jPPaper	,true,Global.D10P, 70, 20, 465,5);
			
			Global.p3init(jCBPapersList		,jPPaper	,true,Global.D10P,190, 20, 5,25);
			Global.p3init(jBAddPaper		,jPPaper	,true,Global.D10P, 40, 20, 195,25);
			Global.p3init(jCBPaperWT		,jPPaper	,true,Global.D10P,100, 20, 240,25);
			Global.p3init(jCBPaperFinishes	,jPPaper	,true,Global.D10P,120, 20, 345,25);
			Global.p3init(jCBPaperColor		,jPPaper	,true,Global.D10P,115, 20, 470,25);
			

		Global.p3init(jPInks		,jPPaperPressInks	,true,Global.D10P,590,120,3,119);
			Global.p3init(jLInkCount		,jPInks	,true,Global.D11B,195, 15, 5,5);
			Global.p3init(jPPrints			,jPInks	,true,Global.D10P,145, 60, 5,25);

				Global.p3init(jRBPrintsS2S		,jPPrints	,true,Global.D10P,145,20,0,0);
				Global.p3init(jRBPrints1S		,jPPrints	,true,Global.D10P,145,20,0,20);
				Global.p3init(jRBPrintsD2S		,jPPrints	,true,Global.D10P,145,20,0,40);
			
			Global.p3init(jLInkBlack		,jPInks	,true,Global.D10P, 40, 15,200,15);
			Global.p3init(jLInk4CA			,jPInks	,true,Global.D10P, 50, 15,240,5);
			Global.p3init(jLInk4CB			,jPInks	,true,Global.D10P, 50, 15,240,15);
			Global.p3init(jLInkPMSA			,jPInks	,true,Global.D10P, 60, 15,290,5);
			Global.p3init(jLInkPMSB			,jPInks	,true,Global.D10P, 60, 15,290,15);
			Global.p3init(jLInkVarnA		,jPInks	,true,Global.D10P,110, 15,360,5);
			Global.p3init(jLInkVarnB		,jPInks	,true,Global.D10P,110, 15,360,15);
			Global.p3init(jLInkCvrA			,jPInks	,true,Global.D10P,120, 15,470,5);
			Global.p3init(jLInkCvrB			,jPInks	,true,Global.D10P,120, 15,470,15);
			
			// Side-1 ink row. Its panel starts at x 150, so the black box at 60 lands at 210 and
			// the 4-colour box at 100 lands at 250, under the "Black" and "4/Color" headers.
			Global.p3init(jPInks1			,jPInks	,true,Global.D10P,435, 25, 150,30);
				Global.p3init(jLInksSide1		,jPInks1	,true,Global.D10P, 60, 15, 0,5);
				
				Global.p3init(jCBxBlkOnly1		,jPInks1	,true,Global.D10P, 17, 15, 60,5);
				Global.p3init(jCBx4Color1		,jPInks1	,true,Global.D10P, 17, 15,100,5);
				Global.p3init(jCBInkCount1		,jPInks1	,true,Global.D10P, 50, 20,145,5);
				Global.p3init(jCBVarnish1		,jPInks1	,true,Global.D10P,110, 20,210,5);
				Global.p3init(jRBCoverLite1		,jPInks1	,true,Global.D10P, 16, 15,335,5);
				Global.p3init(jRBCoverMed1		,jPInks1	,true,Global.D10P, 16, 15,370,5);
				Global.p3init(jRBCoverHvy1		,jPInks1	,true,Global.D10P, 16, 15,405,5);

			
			// Side-2 ink row, 30 pixels below side 1 with the same column offsets. It is visible
			// only while "Different inks each side" is selected.
			Global.p3init(jPInks2			,jPInks	,true,Global.D10P,435, 25, 150,60);
			Global.p3init(jLInksSide2		,jPInks2	,true,Global.D10P, 60, 15, 0,5);
				
			Global.p3init(jCBxBlkOnly2		,jPInks2	,true,Global.D10P, 17, 15, 60,5);
			Global.p3init(jCBx4Color2		,jPInks2	,true,Global.D10P, 17, 15,100,5);
			Global.p3init(jCBInkCount2		,jPInks2	,true,Global.D10P, 50, 20, 145,5);
			Global.p3init(jCBVarnish2		,jPInks2	,true,Global.D10P,110, 20,210,5);
			Global.p3init(jRBCoverLite2		,jPInks2	,true,Global.D10P, 16, 15,335,5);
			Global.p3init(jRBCoverMed2		,jPInks2	,true,Global.D10P, 16, 15,370,5);
			Global.p3init(jRBCoverHvy2		,jPInks2	,true,Global.D10P, 16, 15,405,5);

			
			Global.p3init(jCBxPressChk		,jPInks	,true,Global.D11B,165, 15,5,95);
			Global.p3init(jPCoatLam			,jPInks	,true,Global.D10B,375, 25,210,90);
				Global.p3init(jCBxCoatLam		,jPCoatLam		,true,Global.D11B,165, 15, 0,5);
				Global.p3init(jCBCoatLam			,jPCoatLam		,true,Global.D10P,200, 20,170,5);
			
		Global.p3init(jPPPINotes	,jPPaperPressInks	,true,Global.D10P,590,110,3,244);
			Global.p3init(jLPPINotes		,jPPPINotes		,true,Global.D11B,105, 20, 5,5);
			Global.p3init(jSPPPINotes		,jPPPINotes		,true,Global.D10P,470,100,115,5);

		Global.p3init(jPDieCut			,jPFinishing	,true,Global.D12P,590,85,3,4);
			Global.p3init(jLDieCutting		,jPDieCut	,true,Global.D11B, 70,20,5,5);
			Global.p3init(jCBxDieCutOther	,jPDieCut	,true,Global.D10B,100,15,10,50);
			Global.p3init(jLDieCutInst		,jPDieCut	,true,Global.D10P, 85,15,10,65);
			Global.p3init(jCBxPktFolder		,jPDieCut	,true,Global.D10B,100,20,10,25);
			
			// Pocket-folder details, shown only while the "Pocket Folders" box is checked.
			Global.p3init(jPPktFolderMain	,jPDieCut	,true,Global.D10B,470,75,115,5);
					Global.p3init(jCBxFrontPkt		,jPPktFolderMain	,true,Global.D10P,150,20,5,25);
					Global.p3init(jLPktLocation		,jPPktFolderMain	,true,Global.D10P, 85,15,5,5);
					Global.p3init(jCBxRearPkt		,jPPktFolderMain	,true,Global.D10P,150,20,5,50);
					Global.p3init(jLPktDepthA		,jPPktFolderMain	,true,Global.D10P, 90,15,155,0);
					Global.p3init(jLPktDepthB		,jPPktFolderMain	,true,Global.D10P, 90,15,155,10);
					Global.p3init(jLPktSlitsA		,jPPktFolderMain	,true,Global.D10P, 50,15,290,0);
					Global.p3init(jLPktSlitsB		,jPPktFolderMain	,true,Global.D10P, 50,15,290,10);
					Global.p3init(jLPktBoxA			,jPPktFolderMain	,true,Global.D10P, 40,15,345,0);
					Global.p3init(jLPktBoxB			,jPPktFolderMain	,true,Global.D10P, 35,10,345,10);
					Global.p3init(jLPktThkA			,jPPktFolderMain	,true,Global.D10P, 85,15,385,0);
					Global.p3init(jLPktThkB			,jPPktFolderMain	,true,Global.D10P, 85,15,385,10);
					Global.p3init(jLPktGluedA		,jPPktFolderMain	,true,Global.D10P, 40,15,245,0);
					Global.p3init(jLPktGluedB		,jPPktFolderMain	,true,Global.D10P, 35,10,245,10);

					// This row sits at y 50, level with the "Inside back cover" box, and that
					// box's listener toggles this row. The front and rear row names are paired
					// with the opposite checkboxes; the pairing follows position on screen.
					Global.p3init(jPPktFldFront		,jPPktFolderMain	,true	,Global.D10P	, 310,20,155, 50);
						Global.p3init(jCBFrontPktHgt		,jPPktFldFront	,true	,Global.D10P	, 80,20,0, 0);
						Global.p3init(jCBxFrontGlue			,jPPktFldFront	,true	,Global.D10P	, 20,20,100, 0);
						Global.p3init(jCBxFrontSlit			,jPPktFldFront	,true	,Global.D10P	, 20,20,150, 0);
						Global.p3init(jCBxFrontBox			,jPPktFldFront	,true	,Global.D10P	, 20,20,200, 0);
						Global.p3init(jCBFrontPktThk		,jPPktFldFront	,true	,Global.D10P	, 80,20,230, 0);
						
					// This row sits at y 25, level with the "Inside front cover" box, which
					// toggles it.
					Global.p3init(jPPktFldRear		,jPPktFolderMain	,true	,Global.D10P	, 310,20,155, 25);
						Global.p3init(jCBRearPktHgt			,jPPktFldRear	,true	,Global.D10P	,  80,20,0, 0);
						Global.p3init(jCBxRearGlue			,jPPktFldRear	,true	,Global.D10P	,  20,20,100, 0);
						Global.p3init(jCBxRearSlit			,jPPktFldRear	,true	,Global.D10P	,  20,20,150, 0);
						Global.p3init(jCBxRearBox			,jPPktFldRear	,true	,Global.D10P	,  20,20,200, 0);
						Global.p3init(jCBRearPktThk			,jPPktFldRear	,true	,Global.D10P	,  80,20,230, 0);
						
		Global.p3init(jPFoilEmboss			,jPFinishing	,true,Global.D10P,590,80,3,94);
			Global.p3init(jLFoilEmboss		,jPFoilEmboss	,true,Global.D11B,180,20,5,5);
			Global.p3init(jCBxFoilStamp		,jPFoilEmboss	,true,Global.D10B,100,20,10,25);
				Global.p3init(jLEmbossSize		,jPFoilEmboss	,true,Global.D10P, 60,20,120,25);
				Global.p3init(jCBFoilSize		,jPFoilEmboss	,true,Global.D10P,180,20,180,25);
				Global.p3init(jLFoilColor		,jPFoilEmboss	,true,Global.D10P, 50,20,370,25);
				Global.p3init(jTFFoilColor		,jPFoilEmboss	,true,Global.D10P,150,20,425,25);
			Global.p3init(jCBxEmboss		,jPFoilEmboss	,true,Global.D10B,100,20,10,50);
				Global.p3init(jLFoilSize		,jPFoilEmboss	,true,Global.D10P, 60,20,120,50);
				Global.p3init(jCBEmbossSize		,jPFoilEmboss	,true,Global.D10P,180,20,180,50);
			Global.p3init(jLEmbossInst		,jPFoilEmboss	,true,Global.D10P,215,20,365,50);

		Global.p3init(jPPadding			,jPFinishing	,true,Global.D10P,590,30,3, 179);		
			Global.p3init(jCBxPadding		,jPPadding	,true,Global.D10B,125,20,10,5);
			Global.p3init(jLSheetsPerPad			,jPPadding	,true,Global.D10P,120,20,140,5);
			Global.p3init(jTFSheetsPerPad			,jPPadding	,true,Global.D10P, 50,20,265,5);
			Global.p3init(jCBPadBacker		,jPPadding	,true,Global.D10P,200,20,320,5);
			
		Global.p3init(jPFinNotes		,jPFinishing	,true,Global.D10P,590,140,3,214);
			
			Global.p3init(jLFinNotes		,jPFinNotes	,true,Global.D11B,105,20,5,5);
			Global.p3init(jSPFinNotes		,jPFinNotes	,true,Global.D10P,470,100,115,5);
			Global.p3init(jTAFinInst		,jPFinNotes		,true	,Global.D10P		,470,30,115, 105);

		jmiClose.addActionListener(new ActionListener()
			{     public void actionPerformed(ActionEvent e)
			{
				closeWithSave();
			}
			});

	jmiCancel.addActionListener(new ActionListener()
			{     public void actionPerformed(ActionEvent e)
			{
				closeNoSave();
			}
			});
	
		jmiHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Opens the help page under Global.helpURL. Any exception is caught and dropped,
				// so a failure shows nothing to the user.
				try {BrowserLauncher.openURL(Global.helpURL+"inkstock.html");}
				catch(Exception exc){}
			}});
	
		jmiEMS.addActionListener(new ActionListener()
		{     public void actionPerformed(ActionEvent e)
			{
				Send_Email_Now_Dialog.sendSupportEmail(jmiEMS);
			}});
		
		// Closing the window goes through closeWithSave rather than an automatic dispose. The
		// empty-description reminder can therefore keep the dialog open.
		super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		super.addWindowListener(new WindowAdapter()
			{
			public void windowClosing(WindowEvent e) 	{		closeWithSave();		}
			});
		
		jBClose.addActionListener(new ActionListener() {   public void actionPerformed(ActionEvent e) {closeWithSave();}});
		jBAddPaper.addActionListener(new ActionListener()     {   public void actionPerformed(ActionEvent e)   {	addPaperClicked();	} });

		// show or hide dependent controls
		jRBPrintsS2S.addActionListener (new ActionListener() {   public void actionPerformed(ActionEvent e)   {	jPInks2.setVisible(jRBPrintsD2S.isSelected());
		jLInksSide1.setText("Sides 1&2:");
		refreshInks();
	}});
	
		// All three print-mode radios share the same steps: show side 2 only for different inks
		// per side, relabel the side-1 row, and recount. Only "Same inks both sides" shows "Sides
		// 1&2:".
		jRBPrints1S.addActionListener (new ActionListener() {   public void actionPerformed(ActionEvent e)   {	jPInks2.setVisible(jRBPrintsD2S.isSelected());
		jLInksSide1.setText("Side 1:");
		refreshInks();
	}});
	
		jRBPrintsD2S.addActionListener (new ActionListener() {   public void actionPerformed(ActionEvent e)   {	jPInks2.setVisible(jRBPrintsD2S.isSelected());
		jLInksSide1.setText("Side 1:");
		refreshInks();
	}});
	
		// Toggles only the visibility of the bleed-edge panel. The edge boxes keep their checked
		// state and are still saved when hidden.
		jCBxAllBleed.addActionListener(new ActionListener() {   public void actionPerformed(ActionEvent e)   {	jPBleeds.setVisible(jCBxAllBleed.isSelected());	} });
		// Hiding the coating combo leaves its selection in place, and closeWithSave stores PROCESS
		// whether or not the box is checked.
		jCBxCoatLam.addActionListener(new ActionListener() {   public void actionPerformed(ActionEvent e)   {	jCBCoatLam.setVisible(jCBxCoatLam.isSelected());	} });
		
		jCBxBlkOnly1.addActionListener(new ActionListener() 
			{	public void actionPerformed(ActionEvent e)   
				{
				// Black plus 4-colour on one side only triggers an advisory; both stay checked.
				// refreshInks then counts both, 1 + 4 = 5 inks.
				if (jCBxBlkOnly1.isSelected() && jCBx4Color1.isSelected())
					JOptionPane.showMessageDialog(jCBxBlkOnly1, "Black ink is included in the 4 process colors. " +
							"\n\nSo unless you want an EXTRA black plate you do \nnot need check the black ink box.", 
							"Black Ink Advisory", JOptionPane.WARNING_MESSAGE);
				refreshInks();
				} });
		
		jCBx4Color1.addActionListener(new ActionListener() 
		{	public void actionPerformed(ActionEvent e)   
			{
			if (jCBx4Color1.isSelected() && jCBxBlkOnly1.isSelected())
				JOptionPane.showMessageDialog(jCBxBlkOnly1, "Black ink is included in the 4 process colors. " +
						"\n\nSo unless you want an EXTRA black plate you do \nnot need check the black ink box.", 
						"Black Ink Advisory", JOptionPane.WARNING_MESSAGE);
			refreshInks();
			} });
	
		jCBxBlkOnly2.addActionListener(new ActionListener() 
		{	public void actionPerformed(ActionEvent e)      
			{ 
			if (jCBxBlkOnly2.isSelected() && jCBx4Color2.isSelected())
				JOptionPane.showMessageDialog(jCBxBlkOnly1, "Black ink is included in the 4 process colors. " +
						"\n\nSo unless you want an EXTRA black plate you do \nnot need check the black ink box.", 
						"Black Ink Advisory", JOptionPane.WARNING_MESSAGE);
			refreshInks();	
			}});
		
		jCBx4Color2.addActionListener(new ActionListener() 
		{	public void actionPerformed(ActionEvent e)      
			{ 
			if (jCBx4Color2.isSelected() && jCBxBlkOnly2.isSelected())
				JOptionPane.showMessageDialog(jCBxBlkOnly1, "Black ink is included in the 4 process colors. " +
						"\n\nSo unless you want an EXTRA black plate you do \nnot need check the black ink box.", 
						"Black Ink Advisory", JOptionPane.WARNING_MESSAGE);
			refreshInks();	
			}});
	
		
		jCBxPktFolder.addActionListener(new ActionListener() {   public void actionPerformed(ActionEvent e)   {	jPPktFolderMain.setVisible(jCBxPktFolder.isSelected());	} });
		jCBxDieCutOther.addActionListener(new ActionListener() {   public void actionPerformed(ActionEvent e)   {	jLDieCutInst.setVisible(jCBxDieCutOther.isSelected());	} });
		
		// Front-pocket box shows the row at y 25, beside it on screen.
		jCBxFrontPkt.addActionListener(new ActionListener() {   public void actionPerformed(ActionEvent e) {jPPktFldRear.setVisible(jCBxFrontPkt.isSelected()); }});
		jCBxRearPkt.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {jPPktFldFront.setVisible(jCBxRearPkt.isSelected()); }});
		// Box-pocket thickness is relevant only for a box pocket, so its combo follows that
		// checkbox.
		jCBxFrontBox.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {jCBFrontPktThk.setVisible(jCBxFrontBox.isSelected()); }});
		jCBxRearBox.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {jCBRearPktThk.setVisible(jCBxRearBox.isSelected()); }});
		
		jCBxPadding.addActionListener(new ActionListener() 
			{ public void actionPerformed(ActionEvent e)
				 {
				// Sheets-per-pad field, backer option and their label all follow the padding
				// checkbox together.
				jTFSheetsPerPad.setVisible(jCBxPadding.isSelected());
				jCBPadBacker.setVisible(jCBxPadding.isSelected());
				jLSheetsPerPad.setVisible(jCBxPadding.isSelected());
				}  });
		
		jCBxFoilStamp.addActionListener(new ActionListener()    {public void actionPerformed(ActionEvent e) 
			// show or hide image area etc for foil stamping
		 {
			jCBFoilSize.setVisible(jCBxFoilStamp.isSelected());
			jTFFoilColor.setVisible(jCBxFoilStamp.isSelected());
			jLFoilColor.setVisible(jCBxFoilStamp.isSelected());
			jLEmbossSize.setVisible(jCBxFoilStamp.isSelected());
		} });

		jCBxEmboss.addActionListener( new ActionListener()  	
			// show or hide embossing image area etc.
		{public void actionPerformed(ActionEvent e) 
		 {
			jCBEmbossSize.setVisible(jCBxEmboss.isSelected());
			jLEmbossInst.setVisible(jCBxEmboss.isSelected());
			jLFoilSize.setVisible(jCBxEmboss.isSelected());
			} });

		
		// recompute number of inks when any ink selection changes
		jCBInkCount1.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e){refreshInks();} });
		// The varnish and ink-count combos also fire when loadData calls setSelectedItem on them.
		// refreshInks can therefore run before every control has been loaded.
		jCBVarnish1.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e){refreshInks();} });
		jCBInkCount2.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e){refreshInks();} });
		jCBVarnish2.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e){refreshInks();} });

		// Papers-table mode: the button opens the shared papers list for selection, and the four
		// paper combos become linked filters. The first setPaperListFilters call replaces their
		// starting models with values from the table.
		if (user.networkdata.hasPapersList())
			{
			                           // In papers-table mode the button selects from the shared
			                           // list instead of adding a name to the personal list.
			                           jBAddPaper.setText("Select");
			jBAddPaper.setToolTipText("Open the Papers List and select paper from there.");
			dtPapers = Data_TablePapers.get_Pointer();
			jCBPaperWT.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){	setPaperListFilters();}});
			jCBPaperColor.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){	setPaperListFilters();}});
			jCBPaperFinishes.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){	setPaperListFilters();}});
			jCBPapersList.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){	setPaperListFilters();}});
			setPaperListFilters();
			}
		else
			{
		// Personal-list mode: no filtering listeners are attached, and the weight combo gets
		// Global's metric or imperial weight list.
		jBAddPaper.setText("Add");
			jBAddPaper.setToolTipText("Adds the current Brand to the permanent Papers List.");
		Object[] paperWeights = Global.getPaperWeightsList(job.isMetric()).toArray();
			jCBPaperWT.setModel(new DefaultComboBoxModel(paperWeights));
			}

		// Runs after all listeners exist. Combo selections made during loading can fire
		// refreshInks or setPaperListFilters, while checkbox setSelected calls fire no action
		// events. That is why loadData sets every dependent visibility itself.
		loadData();

		jTPMain.setSelectedIndex(0);
		
		// componentNumber is zero-based, so index 0 in a list of 3 shows "Press Section: 1 of 3".
		super.setTitle("Job: " + job.toString()+" - Press Section: "+(componentNumber+1)+" of "+job.component_List.size());
		// Size is fixed and resizing is off because every child has absolute bounds.
		super.setSize(630,495);

		super.setResizable(false);
		super.setLocationRelativeTo(parent);
		} // end CONSTRUCTOR
	
	private void loadData()
		{
		// Editable combos accept stored text even when it is not in their list, so a custom
		// description or paper value still appears.
		jCBCompName.setSelectedItem(component.getStringValue("CMPDESC"));
		jTFCompPages.setText(component.getStringValue("STNUMPGS"));
		jTAPPINotes.setText(component.getStringValue("INKPNOTE"));
		flatSize.setWidth(component.getStringValue("STKFLTSIZE"));
		flatSize.setHeight(component.getStringValue("STKFLTSIZE2"));
		finishedSize.setWidth(component.getStringValue("STKFINSIZE"));
		finishedSize.setHeight(component.getStringValue("STKFINSIZE2"));
		jCBPapersList.setSelectedItem(component.getStringValue("PAPERNAME"));
		String weightSuffix = "";
		// PAPERTXTCOV 0 appends "Text" and 1 appends "Cover" to the stored weight; other values
		// append nothing. For example, "80" with 0 selects "80Text". closeWithSave stores the
		// whole combo text and sets the flag to 2, so a saved record loads with no suffix added.
		if (component.getbyteValue("PAPERTXTCOV")==0) weightSuffix = "Text";
		if (component.getbyteValue("PAPERTXTCOV")==1) weightSuffix = "Cover";
		jCBPaperWT.setSelectedItem(component.getStringValue("PAPERWEIGHT")+weightSuffix);
		jCBPaperFinishes.setSelectedItem(component.getStringValue("PAPERFINISH"));
		jCBPaperColor.setSelectedItem(component.getStringValue("PAPERCOLOR"));
		jTFSheetsPerPad.setText(component.getStringValue("SHTPERPAD"));
		jCBCoatLam.setSelectedItem(component.getStringValue("PROCESS"));
		jTFFoilColor.setText(component.getStringValue("FOILCOLOR"));
		jCBFoilSize.setSelectedItem(component.getStringValue("IMGAREA"));
		jCBEmbossSize.setSelectedItem(component.getStringValue("EDIMGAREA"));
		jTAFinNotes.setText( component.getStringValue("FINNOTE"));
		
		// Chooses pocket lists by METRIC: 0 gives inches, 1 centimetres, 2 millimetres. Any other
		// value keeps the inch lists set at construction. This must come before the pocket
		// selections below, so that a stored value matching a list entry selects that entry.
		if (job.job_Record.getbyteValue("METRIC")==0)
			{
			P3Util.stuffComboBox(jCBFrontPktHgt, pktHeights);
			P3Util.stuffComboBox(jCBFrontPktThk, boxThicknesses);
			P3Util.stuffComboBox(jCBRearPktHgt, pktHeights);
			P3Util.stuffComboBox(jCBRearPktThk, boxThicknesses);
			}
		if (job.job_Record.getbyteValue("METRIC")==1)
			{
			P3Util.stuffComboBox(jCBFrontPktHgt, pktHeightscm);
			P3Util.stuffComboBox(jCBFrontPktThk, boxThicknessescm);
			P3Util.stuffComboBox(jCBRearPktHgt, pktHeightscm);
			P3Util.stuffComboBox(jCBRearPktThk, boxThicknessescm);
			}
		if (job.job_Record.getbyteValue("METRIC")==2)
			{
			P3Util.stuffComboBox(jCBFrontPktHgt, pktHeightsmm);
			P3Util.stuffComboBox(jCBFrontPktThk, boxThicknessesmm);
			P3Util.stuffComboBox(jCBRearPktHgt, pktHeightsmm);
			P3Util.stuffComboBox(jCBRearPktThk, boxThicknessesmm);
			}
		// Front combos load the RR fields and rear combos load the LF fields. closeWithSave writes
		// the same pairing, so values survive a round trip.
		jCBFrontPktHgt.setSelectedItem(component.getStringValue("POCKHGTRR"));
		jCBRearPktHgt.setSelectedItem(component.getStringValue("POCKHGTLF"));
		jCBFrontPktThk.setSelectedItem(component.getStringValue("BOXTHKRR"));
		jCBRearPktThk.setSelectedItem(component.getStringValue("BOXTHKLF"));
		
		jCBxBlkOnly1.setSelected(component.getbyteValue("BLACKONLY1")==1);
		jCBxBlkOnly2.setSelected(component.getbyteValue("BLACKONLY2")==1);
		jCBx4Color1.setSelected(component.getbyteValue("FOURCLR1")==1);
		jCBx4Color2.setSelected(component.getbyteValue("FOURCLR2")==1);
		jCBxPressChk.setSelected(component.getbyteValue("PRESSCHK")==1);
		jCBxCoatLam.setSelected(component.getbyteValue("COATLAM")==1);
		jCBxAllBleed.setSelected(component.getbyteValue("EDGESBLEED")==1);
		jCBxBleedHead.setSelected(component.getbyteValue("HEAD")==1);
		jCBxBleedFoot.setSelected(component.getbyteValue("FOOT")==1);
		jCBxBleedFace.setSelected(component.getbyteValue("FACE")==1);
		jCBxBleedTail.setSelected(component.getbyteValue("SPINETAIL")==1);
		jCBxPktFolder.setSelected(component.getbyteValue("DIEPKTFLDR")==1);
		jCBxFrontPkt.setSelected(component.getbyteValue("DIELFTFRTPKT")==1);
		jCBxRearPkt.setSelected(component.getbyteValue("DIERITRERPKT")==1);
		jCBxFrontGlue.setSelected(component.getbyteValue("GLUEDPOCRR")==1);
		jCBxRearGlue.setSelected(component.getbyteValue("GLUEDPOCLF")==1);
		jCBxFrontSlit.setSelected(component.getbyteValue("BUSCRDSLTRR")==1);
		jCBxRearSlit.setSelected(component.getbyteValue("BUSCRDSLTLF")==1);
		// Front box uses BOXPOKLF and rear box uses BOXPOKFF, the same pairing closeWithSave
		// writes back.
		jCBxFrontBox.setSelected(component.getbyteValue("BOXPOKLF")==1);
		jCBxRearBox.setSelected(component.getbyteValue("BOXPOKFF")==1);
		jCBxDieCutOther.setSelected(component.getbyteValue("OTHRDIECT")==1);
		jCBxPadding.setSelected(component.getbyteValue("PADDING")==1);
		jCBPadBacker.setSelected(component.getbyteValue("CHIPBRD")==1);
		jCBxFoilStamp.setSelected(component.getbyteValue("FOILSTMP")==1);
		jCBxEmboss.setSelected(component.getbyteValue("EMBDEB")==1);
		// Varnish is decoded from separate flag fields, and later matches override earlier ones.
		// Priority rises from Spot Gloss to Spot Dull, then both spots, then Overall Gloss, then
		// Overall Dull. For example, SPOTGLS1 = 1 and SPOTDUL1 = 1 give "Spot Gloss & Dull", and
		// adding OVRGLS1 = 1 gives "Overall Gloss".
		jCBVarnish1.setSelectedItem("none");
		jCBVarnish2.setSelectedItem("none");
		
		if (component.getbyteValue("SPOTGLS1")==1) jCBVarnish1.setSelectedItem("Spot Gloss");
		if (component.getbyteValue("SPOTGLS2")==1) jCBVarnish2.setSelectedItem("Spot Gloss");
		if (component.getbyteValue("SPOTDUL1")==1) jCBVarnish1.setSelectedItem("Spot Dull");
		if (component.getbyteValue("SPOTDUL2")==1) jCBVarnish2.setSelectedItem("Spot Dull");
		if ( (component.getbyteValue("SPOTDUL1")==1) && (component.getbyteValue("SPOTGLS1")==1))
			jCBVarnish1.setSelectedItem("Spot Gloss & Dull");
		if ( (component.getbyteValue("SPOTDUL2")==1) && (component.getbyteValue("SPOTGLS2")==1))
			jCBVarnish2.setSelectedItem("Spot Gloss & Dull");
		if (component.getbyteValue("OVRGLS1")==1) jCBVarnish1.setSelectedItem("Overall Gloss");
		if (component.getbyteValue("OVRGLS2")==1) jCBVarnish2.setSelectedItem("Overall Gloss");
		if (component.getbyteValue("OVRDUL1")==1) jCBVarnish1.setSelectedItem("Overall Dull");
		if (component.getbyteValue("OVRDUL2")==1) jCBVarnish2.setSelectedItem("Overall Dull");
		
		// INKTYPE 0, 1 or 2 selects one print mode. Any other value leaves none selected, so
		// refreshInks does not touch NUMINK2 and closeWithSave keeps the stored INKTYPE.
		jRBPrintsS2S.setSelected(component.getbyteValue("INKTYPE")==0);
		jRBPrints1S.setSelected(component.getbyteValue("INKTYPE")==1);
		jRBPrintsD2S.setSelected(component.getbyteValue("INKTYPE")==2);
		
		// Same scheme for coverage, 0 light, 1 medium, 2 heavy. An out-of-range value leaves that
		// side with no coverage radio selected.
		jRBCoverLite1.setSelected(component.getbyteValue("COVRG1")==0);
		jRBCoverMed1.setSelected(component.getbyteValue("COVRG1")==1);
		jRBCoverHvy1.setSelected(component.getbyteValue("COVRG1")==2);
		jRBCoverLite2.setSelected(component.getbyteValue("COVRG2")==0);
		jRBCoverMed2.setSelected(component.getbyteValue("COVRG2")==1);
		jRBCoverHvy2.setSelected(component.getbyteValue("COVRG2")==2);
		// A byte such as 3 becomes "3" and matches an entry. Values above 10 are not in the
		// non-editable list, so the selection stays where it was.
		jCBInkCount1.setSelectedItem(component.getbyteValue("SPOTCLR1")+"");
		jCBInkCount2.setSelectedItem(component.getbyteValue("SPOTCLR2")+"");
		
		// panel visibilities
		jPInks2.setVisible(jRBPrintsD2S.isSelected());
		// These calls repeat the listeners' show/hide rules, because setSelected on the checkboxes
		// does not fire their action listeners.
		jPBleeds.setVisible(jCBxAllBleed.isSelected());
		if (jRBPrintsS2S.isSelected()) jLInksSide1.setText("Sides 1&2:");
		else jLInksSide1.setText("Side 1:");
		
		// Recount once all ink controls hold loaded values. Earlier counts, triggered by combo
		// selections during loading, are overwritten here.
		refreshInks();
		
		jCBCoatLam.setVisible(jCBxCoatLam.isSelected());
		jPPktFolderMain.setVisible(jCBxPktFolder.isSelected());
		// Front row follows the rear-pocket box and rear row follows the front-pocket box,
		// matching the listeners and the on-screen positions.
		jPPktFldFront.setVisible(jCBxRearPkt.isSelected());
		jPPktFldRear.setVisible(jCBxFrontPkt.isSelected());
		jCBFrontPktThk.setVisible(jCBxFrontBox.isSelected());
		jCBRearPktThk.setVisible(jCBxRearBox.isSelected());
		jLDieCutInst.setVisible(jCBxDieCutOther.isSelected());
		jTFSheetsPerPad.setVisible(jCBxPadding.isSelected());
		jCBPadBacker.setVisible(jCBxPadding.isSelected());
		jLSheetsPerPad.setVisible(jCBxPadding.isSelected());
		jCBFoilSize.setVisible(jCBxFoilStamp.isSelected());
		jTFFoilColor.setVisible(jCBxFoilStamp.isSelected());
		jLFoilColor.setVisible(jCBxFoilStamp.isSelected());
		jLEmbossSize.setVisible(jCBxFoilStamp.isSelected());
		jCBEmbossSize.setVisible(jCBxEmboss.isSelected());
		jLEmbossInst.setVisible(jCBxEmboss.isSelected());
		jLFoilSize.setVisible(jCBxEmboss.isSelected());
		}

	private void setPaperListFilters()
		{
		// Any combo change made below fires this method again through the listeners. The guard
		// makes those nested calls return at once.
		if (adjustingFilters) return;
		adjustingFilters = true;
		
		dtPapers.clearFilters();
		// Selections are captured before any model is replaced, because setList swaps models and
		// the originals would otherwise be lost.
		Object currentBrand = jCBPapersList.getSelectedItem();
		Object currentWeight = jCBPaperWT.getSelectedItem();
		Object currentColor = jCBPaperColor.getSelectedItem();
		Object currentFinish = jCBPaperFinishes.getSelectedItem();
		
		dtPapers.clearFilters();
		// Brand list: filter by weight (column 36), finish (5) and colour (4), then rebuild the
		// brand combo from column 3 of the matching rows.
		setFilter( 36,0,jCBPaperWT);
		setFilter(5,0,jCBPaperFinishes);
		setFilter(4,0,jCBPaperColor);
		dtPapers.getResults();
		setList(3,jCBPapersList);
		jCBPapersList.setSelectedItem(currentBrand);
		
		dtPapers.clearFilters();
		// Weight list: filter by the brand only, so every weight offered for that brand appears.
		setFilter(3,0,jCBPapersList);
		dtPapers.getResults();
		setList(36,jCBPaperWT);
		jCBPaperWT.setSelectedItem(currentWeight);
		
		dtPapers.clearFilters();
		// Colour and finish lists: filter by brand and weight together. For example, brand A at
		// one weight shows only the colours and finishes of rows with both.
		setFilter(3,0,jCBPapersList);
		setFilter(36,0,jCBPaperWT);
		dtPapers.getResults();
		setList(4,jCBPaperColor);
		setList(5,jCBPaperFinishes);

		jCBPaperColor.setSelectedItem(currentColor);
		jCBPaperFinishes.setSelectedItem(currentFinish);

		adjustingFilters = false;
		}
	
	/**
	 * Adds one column filter to dtPapers from a combo's current selection. A null selection, or
	 * the "" entry that setList adds to each list, leaves that column unfiltered.
	 */
	private void setFilter(int field, int oper, JComboBox comboBox)			
		{
		Object selection = comboBox.getSelectedItem();
		if (selection==null) return;
		if (selection=="")
			return;
		Data_Table.ColumnInfo ci = dtPapers.getColumnInfo(field);
		dtPapers.setStringFilter(ci,oper,selection.toString());
		}
	
	/**
	 * Rebuilds a combo from one column of the current dtPapers results. The combo is cleared to ""
	 * when its old value is not among them.
	 */
	private void setList(int field, JComboBox comboBox)
		{
		Object currentval = comboBox.getSelectedItem();
		// With no matching rows the old model is kept, so a filter that matches nothing never
		// empties a combo.
		if (dtPapers.resultArray.length>0)
			{
			// The TreeSet keeps the column values ordered and without duplicates. The added ""
			// gives the user a way to clear this filter.
			TreeSet newList = dtPapers.getColumnValueList(field, true);
			newList.add("");
			DefaultComboBoxModel newModel = new DefaultComboBoxModel(newList.toArray());
			comboBox.setModel(newModel);
			comboBox.setMaximumRowCount(25);
			}
		comboBox.setSelectedItem(currentval);
		// setSelectedItem on an editable combo accepts a value that is not in the list, and the
		// index is then -1. For example, brand "X" missing from the filtered brands leaves the
		// combo blank.
		if (comboBox.getSelectedIndex()==-1)
			comboBox.setSelectedItem("");
		}
	
	private void refreshInks()
		{	// recompute the number of inks on each side
		// Per-side count: black adds 1, a single varnish adds 1, spot gloss and dull adds 2,
		// 4-colour adds 4, plus the spot-colour count. For example, black, 4-colour, Spot Gloss &
		// Dull and 2 spots give 1 + 4 + 2 + 2 = 9. The largest total is 17, which fits in a byte.
		byte count = 0;
		if (jCBxBlkOnly1.isSelected()) count++;
		if (jCBVarnish1.getSelectedItem().equals("none")) count += 0;
		else if (jCBVarnish1.getSelectedItem().equals("Spot Gloss")) count++;
		else if (jCBVarnish1.getSelectedItem().equals("Spot Dull")) count++;
		else if (jCBVarnish1.getSelectedItem().equals("Spot Gloss & Dull")) count += 2;
		else if (jCBVarnish1.getSelectedItem().equals("Overall Gloss")) count++;
		else if (jCBVarnish1.getSelectedItem().equals("Overall Dull")) count++;
		
		if (jCBx4Color1.isSelected()) count += 4;
		if (jCBInkCount1.getSelectedItem()!=null)
		count += new Byte((String)jCBInkCount1.getSelectedItem()).byteValue();
		// NUMINK1 and NUMINK2 are stored on the subrecord at every recount, not at save time.
		component.setValue("NUMINK1",count);
		// Same inks on both sides copies side 1's count, one side only stores 0, and different
		// inks recounts from the side-2 controls. For example, 9 on side 1 shows "Inks: 9/9",
		// "Inks: 9/0", or 9 over the side-2 total.
		if (jRBPrintsS2S.isSelected())  component.setValue("NUMINK2",count);
		if (jRBPrints1S.isSelected())  component.setValue("NUMINK2",0);
		if (jRBPrintsD2S.isSelected())
			{
			count = 0;
			if (jCBxBlkOnly2.isSelected()) count++;
			if (jCBVarnish2.getSelectedItem().equals("none")) count += 0;
			else if (jCBVarnish2.getSelectedItem().equals("Spot Gloss")) count++;
			else if (jCBVarnish2.getSelectedItem().equals("Spot Dull")) count++;
			else if (jCBVarnish2.getSelectedItem().equals("Spot Gloss & Dull")) count += 2;
			else if (jCBVarnish2.getSelectedItem().equals("Overall Gloss")) count++;
			else if (jCBVarnish2.getSelectedItem().equals("Overall Dull")) count++;
			if (jCBx4Color2.isSelected()) count += 4;
			if (jCBInkCount2.getSelectedItem()!=null)
			count += new Byte((String)jCBInkCount2.getSelectedItem()).byteValue();
			component.setValue("NUMINK2",count);
			}
		// The label reads both counts back from the subrecord. If no print mode is selected,
		// NUMINK2 shows whatever value it already held.
		jLInkCount.setText("Inks: "+component.getbyteValue("NUMINK1")+"/"+component.getbyteValue("NUMINK2"));
		}

	/**
	 * Button handler for both modes. Papers-table mode opens the papers list and copies the chosen
	 * row into the paper combos. Personal-list mode adds the typed brand to the user's list.
	 */
	public void addPaperClicked()
		{
		// select a paper from the papers list, or add the current brand to the personal list
		if (user.networkdata.hasPapersList())
			{
			// Wait cursor while the papers list loads. The finally block restores the default
			// cursor on every path, including exceptions.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
			// First get the previously selected paper record ID.
			// Pass that to constructor to set selection upon opening.
			String selPaperIndex = job.job_Record.getStringValue("P3PaperID");
			// The job-level P3PaperID is passed in so the list opens with the previous paper
			// selected. selectionMade is read as soon as the constructor returns.
			Papers_List pl = new Papers_List(this,1,"",0,selPaperIndex);
			if (pl.selectionMade)
				{
				Data_Row_Paper rec = pl.selectedPaper;
				// A selection with no record clears the four paper combos and the stored ID. Each
				// setSelectedItem fires setPaperListFilters, which rebuilds the linked lists.
				if (rec == null)
					{
					jCBPaperColor.setSelectedItem("");
					jCBPaperFinishes.setSelectedItem("");
					jCBPaperWT.setSelectedItem("");
					jCBPapersList.setSelectedItem("");
					job.job_Record.setValue("P3PaperID","");
					}
				else
					{
					// Columns 4, 5, 36 and 3 are colour, finish, weight and brand, the same
					// numbers setPaperListFilters filters on. Column 0 is stored on the job record
					// as P3PaperID, the key used to preselect next time.
					jCBPaperColor.setSelectedItem(rec.getVal(4));
					jCBPaperFinishes.setSelectedItem(rec.getVal(5));
					jCBPaperWT.setSelectedItem(rec.getVal(36));
					jCBPapersList.setSelectedItem(rec.getVal(3));
					job.job_Record.setValue("P3PaperID",rec.getVal(0));
					}
				}
			
			} catch (Exception f)
				{
				// Any failure while opening or reading the list goes to the log viewer dialog
				// instead of propagating.
				Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, f, "Exception Opening Papers List");
				}
			finally
				{
				this.setCursor(Cursor.getDefaultCursor());
				}
			return;
			}
		
		// no paper list exists - just add custom paper brand
		Object selItem = jCBPapersList.getSelectedItem();
		// A list entry is a paperName object, while typed text comes back as a String. Both are
		// reduced to the plain name.
		String item = (selItem instanceof Data_User_Settings.paperName)
			? ((Data_User_Settings.paperName) selItem).name : (String) selItem;
		boolean duplicate = false;
		// Duplicate check against the snapshot taken when the dialog opened. It compares the name
		// field of every entry with the name to add.
		for (int count=0;count<paperNames.length;count++)
			{
			Data_User_Settings.paperName newPaper =
				(Data_User_Settings.paperName) paperNames[count];
			if (newPaper.name.equals(item))
				duplicate = true;
			}
		if (duplicate)
			{
			JOptionPane.showMessageDialog(null,
					"That item is already on your personal paper list.",
					"Item already on list",
					JOptionPane.ERROR_MESSAGE);
			}
		else
			{
			// Shows the new name first in the combo and saves it to the network data list under id
			// 4.
			jCBPapersList.insertItemAt(item,0);
			user.networkdata.addItemToList(4,item);
			}
		}
	
	public void closeNoSave()
		{
		// An unlocked job closes at once with no prompt.
		if (!job.isLocked())
			{
			setVisible(false); dispose();
			return;
			}
		// SAVE is button index 1 and the default. A result of 1 saves; OK (0) or closing the
		// prompt (-1) discards.
		String[] btns = {"OK","SAVE"};
		int result = JOptionPane.showOptionDialog(this, "Your changes will not be saved. \n"
				+"Click OK to discard changes or SAVE to save them.","Changes not saved",
				JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null,btns,btns[1]);
		if (result==1)
			closeWithSave();
		else
			{
			setVisible(false); dispose();
			}
		}

	/**
	 * Writes every control into the subrecord and disposes. The one exception is a blank
	 * description with Yes to the reminder, which returns with the dialog still open.
	 */
	public void closeWithSave()
		{
		String compdesc = (String)jCBCompName.getSelectedItem();
		// An editable combo can return null when nothing is selected. Null is treated as blank so
		// the check below works.
		if (compdesc == null) compdesc = "";
		if (compdesc.equals("")
				)
			{
			// Yes refocuses the description combo and keeps the dialog open. No saves with an
			// empty description.
			if (JOptionPane.showConfirmDialog(this, "You neglected to enter a component description!\nPlease type a description or select from the drop list."
					+"\n\nWould you like to enter it now?"
					,"REMINDER!", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
				{
				jCBCompName.requestFocus();
				return;
				}
			}
		
		// The dialog is hidden before the write-back. Only the early return above leaves it
		// showing.
		setVisible(false);
		setModal(false);
		
		component.setValue("CMPDESC",compdesc);
		component.setValue("STNUMPGS",jTFCompPages.getText());
		component.setValue("INKPNOTE",jTAPPINotes.getText());
		component.setValue("SHTPERPAD",jTFSheetsPerPad.getText());
		component.setValue("FINNOTE",jTAFinNotes.getText());
		component.setValue("FOILCOLOR",jTFFoilColor.getText());
		component.setValue("STKFLTSIZE", flatSize.getWidthText());
		component.setValue("STKFLTSIZE2", flatSize.getHeightText());
		component.setValue("STKFINSIZE", finishedSize.getWidthText());
		component.setValue("STKFINSIZE2", finishedSize.getHeightText());
		// Each of these combos must hold a non-null selection, or toString throws and nothing
		// after it is saved.
		component.setValue("PAPERNAME",jCBPapersList.getSelectedItem().toString());
		component.setValue("PAPERWEIGHT",jCBPaperWT.getSelectedItem().toString());
		component.setValue("PAPERFINISH",jCBPaperFinishes.getSelectedItem().toString());
		component.setValue("PAPERCOLOR",jCBPaperColor.getSelectedItem().toString());
		// Flag 2 means the weight text already carries any Text or Cover suffix. loadData appends
		// nothing for this value.
		component.setValue("PAPERTXTCOV",new Byte("2"));
		component.setValue("PROCESS",jCBCoatLam.getSelectedItem().toString());
		component.setValue("POCKHGTRR",jCBFrontPktHgt.getSelectedItem().toString());
		component.setValue("POCKHGTLF",jCBRearPktHgt.getSelectedItem().toString());
		component.setValue("BOXTHKRR",jCBFrontPktThk.getSelectedItem().toString());
		component.setValue("BOXTHKLF",jCBRearPktThk.getSelectedItem().toString());
		component.setValue("IMGAREA",jCBFoilSize.getSelectedItem().toString());
		component.setValue("EDIMGAREA",jCBEmbossSize.getSelectedItem().toString());
		
		// Each checkbox is stored as 1 or 0. loadData tests each field for == 1, so any other
		// stored value loads as unchecked.
		component.setValue("BLACKONLY1",convertBoolToByte(jCBxBlkOnly1.isSelected()));
		component.setValue("BLACKONLY2", convertBoolToByte(jCBxBlkOnly2.isSelected()));
		component.setValue("FOURCLR1", convertBoolToByte(jCBx4Color1.isSelected()));
		component.setValue("FOURCLR2", convertBoolToByte(jCBx4Color2.isSelected()));
		component.setValue("PRESSCHK", convertBoolToByte(jCBxPressChk.isSelected()));
		component.setValue("COATLAM", convertBoolToByte(jCBxCoatLam.isSelected()));
		component.setValue("EDGESBLEED", convertBoolToByte(jCBxAllBleed.isSelected()));
		component.setValue("HEAD", convertBoolToByte(jCBxBleedHead.isSelected()));
		component.setValue("FOOT", convertBoolToByte(jCBxBleedFoot.isSelected()));
		component.setValue("FACE", convertBoolToByte(jCBxBleedFace.isSelected()));
		component.setValue("SPINETAIL", convertBoolToByte(jCBxBleedTail.isSelected()));
		component.setValue("DIEPKTFLDR", convertBoolToByte(jCBxPktFolder.isSelected()));
		component.setValue("DIELFTFRTPKT", convertBoolToByte(jCBxFrontPkt.isSelected()));
		component.setValue("DIERITRERPKT", convertBoolToByte(jCBxRearPkt.isSelected()));
		component.setValue("GLUEDPOCRR", convertBoolToByte(jCBxFrontGlue.isSelected()));
		component.setValue("GLUEDPOCLF", convertBoolToByte(jCBxRearGlue.isSelected()));
		component.setValue("BUSCRDSLTRR", convertBoolToByte(jCBxFrontSlit.isSelected()));
		component.setValue("BUSCRDSLTLF", convertBoolToByte(jCBxRearSlit.isSelected()));
		component.setValue("BOXPOKLF", convertBoolToByte(jCBxFrontBox.isSelected()));
		component.setValue("BOXPOKFF", convertBoolToByte(jCBxRearBox.isSelected()));
		component.setValue("OTHRDIECT", convertBoolToByte(jCBxDieCutOther.isSelected()));
		component.setValue("PADDING", convertBoolToByte(jCBxPadding.isSelected()));
		component.setValue("CHIPBRD", convertBoolToByte(jCBPadBacker.isSelected()));
		component.setValue("FOILSTMP", convertBoolToByte(jCBxFoilStamp.isSelected()));
		component.setValue("EMBDEB", convertBoolToByte(jCBxEmboss.isSelected()));
	
		// parse varnish 1 selection
		String test = (String)jCBVarnish1.getSelectedItem();
		// Each flag is 1 only for its exact varnish string. "none" writes all four as 0.
		component.setValue("SPOTGLS1",convertBoolToByte(test.equals("Spot Gloss")));
		component.setValue("SPOTDUL1",convertBoolToByte(test.equals("Spot Dull")));
		component.setValue("OVRGLS1",convertBoolToByte(test.equals("Overall Gloss")));
		component.setValue("OVRDUL1",convertBoolToByte(test.equals("Overall Dull")));
		// "Spot Gloss & Dull" set both spot flags to 0 in the lines above; both are now set to 1.
		// loadData decodes that pair back to this option.
		if (test.equals("Spot Gloss & Dull"))
			{
			component.setValue("SPOTGLS1",new Byte("1"));
			component.setValue("SPOTDUL1",new Byte("1"));
			}
		
		// parse varnish 2 selection
		test = (String)jCBVarnish2.getSelectedItem();
		// Side-2 varnish uses the same encoding as side 1. The flags are written even when side 2
		// is hidden.
		component.setValue("SPOTGLS2",convertBoolToByte(test.equals("Spot Gloss")));
		component.setValue("SPOTDUL2",convertBoolToByte(test.equals("Spot Dull")));
		component.setValue("OVRGLS2",convertBoolToByte(test.equals("Overall Gloss")));
		component.setValue("OVRDUL2",convertBoolToByte(test.equals("Overall Dull")));
		if (test.equals("Spot Gloss & Dull"))
			{
			component.setValue("SPOTGLS2",new Byte("1"));
			component.setValue("SPOTDUL2",new Byte("1"));
			}
		
		// store values of radio buttons
		if (jRBPrintsS2S.isSelected()) component.setValue("INKTYPE",new Byte("0"));
		else if (jRBPrints1S.isSelected()) component.setValue("INKTYPE",new Byte("1"));
		else if (jRBPrintsD2S.isSelected()) component.setValue("INKTYPE",new Byte("2"));

		// Each coverage field is written only when one of its radios is selected. With none
		// selected, the previous stored value stays.
		if (jRBCoverLite1.isSelected()) component.setValue("COVRG1",new Byte("0"));
		else if (jRBCoverMed1.isSelected()) component.setValue("COVRG1",new Byte("1"));
		else if (jRBCoverHvy1.isSelected()) component.setValue("COVRG1",new Byte("2"));
		if (jRBCoverLite2.isSelected()) component.setValue("COVRG2",new Byte("0"));
		else if (jRBCoverMed2.isSelected()) component.setValue("COVRG2",new Byte("1"));
		else if (jRBCoverHvy2.isSelected()) component.setValue("COVRG2",new Byte("2"));
		
		// The ink-count combos are non-editable digit lists, so each selection parses as a byte
		// from 0 to 10.
		component.setValue("SPOTCLR1",new Byte(jCBInkCount1.getSelectedItem().toString()));
		component.setValue("SPOTCLR2",new Byte(jCBInkCount2.getSelectedItem().toString()));
		
		dispose();
		}

	/**
	 * Maps true to 1 and false to 0, the values loadData compares against for every checkbox
	 * field.
	 */
	public byte convertBoolToByte(boolean input)
		{
		byte output = 0; //false
		if (input)
			output = 1;
		return output;
		}

	} // end JOB_PRESS_COMP_DIALOG
