/*
 * Shows a modal window for editing automatic job-number settings held in the shared
 * Data_User_Settings object. The constructor lays out the controls and then locks and loads the
 * numbering data. It fills the controls from that data and blocks in setVisible until a button or
 * the window close hides the dialog. Save always writes the on/off switch, but saves the numbering
 * data only when the index, size or zero-fill setting changed. Save, Cancel and closing the window
 * each release the file lock. If loading fails, Save is disabled and only the unlock can follow.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class JobNumberSettingsDialog extends JDialog {

    /**
     * One settings object shared through get_Pointer; the lock, the loaded values and the save all
     * go through it.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();

	JPanel jPAutoJobNum = new JPanel(null, true);
	JLabel jLAutoNum = new JLabel("Automatic Job Number Settings");
	JCheckBox jCBAutoNumOnOff =  new JCheckBox("Use Automatic Job Numbering");
	JLabel jLAutoNumIndex = new JLabel("Index (next number in sequence)");
	Util_Number_Only jTFAutoNumIndex = new Util_Number_Only(16);
	JLabel jLAutoNumLength = new JLabel("Maximum Job Number Size");
	static String lengthOptions[] =  {"4","5","6","7","8","9","10","11","12","13","14","15","16"};
	JComboBox jCBAutoNumLength = new JComboBox(lengthOptions);
	JCheckBox jCBZeroFill = new JCheckBox(" Fill to Max Size with Leading Zeros");  
	/**
	 * Becomes true only after every control has been filled from loaded data; while it is false,
	 * saveChanges skips all writes and only unlocks.
	 */
	boolean autoNumLoadedOK = false;
	JButton jBUpdateFormat = new JButton("Update Format");
	JButton jBSave = new JButton("Save Changes");
	JButton jBCancel = new JButton("Cancel");


    public JobNumberSettingsDialog(Component c) {
        // Created non-modal with the dialog that owns c as parent; modality is switched on only at
        // the end, after the listeners are attached.
        super(Global.getParentDialog(c), false);

		super.getContentPane().setLayout(null);
		super.setSize(370,200);
        super.setResizable(false);
        super.setLocationRelativeTo(c);

		super.setTitle("Automatic Numbering Manager");

        jBSave.setMargin(new Insets(0, 0, 0, 0));
        jBCancel.setMargin(new Insets(0, 0, 0, 0));

        jPAutoJobNum.setBorder(Global.border);

		// Whether a legacy numbering file exists is passed to p3init as the Update Format button's
		// flag below.
		boolean update = user.legacyJobNumberingFileExists();

		Global.p3init(jPAutoJobNum, super.getContentPane(), true, Global.D11B, 350, 160, 5, 5);

		Global.p3init(jLAutoNum, jPAutoJobNum, true, Global.D12B, 220, 20, 5, 5);	
		Global.p3init(jBUpdateFormat, jPAutoJobNum, update, Global.D11B, 120, 20, 225, 5);
		
		Global.p3init(jCBAutoNumOnOff, jPAutoJobNum, true, Global.D11P, 340, 20, 5, 30);
		Global.p3init(jTFAutoNumIndex, jPAutoJobNum, true, Global.D10B, 50, 20, 5, 55);
		Global.p3init(jLAutoNumIndex, jPAutoJobNum, true, Global.D11P, 280, 20, 60, 55);
		Global.p3init(jCBAutoNumLength, jPAutoJobNum, true, Global.D10B, 50, 20, 5, 80);
		Global.p3init(jLAutoNumLength, jPAutoJobNum, true, Global.D11P, 280, 20, 60, 80);
		Global.p3init(jCBZeroFill, jPAutoJobNum, true, Global.D11P, 340, 20, 5, 105);

		Global.p3init(jBSave, jPAutoJobNum, true, Global.D11B, 120, 20, 50, 130);
		Global.p3init(jBCancel, jPAutoJobNum, true, Global.D11B, 120, 20, 175, 130);

	    try {
		    // A false return means the lock or the read failed; throwing sends that case to the
		    // same handler as any error while filling the controls.
		    if (!user.lockAndLoadJobNumerData())
		    	throw new Exception("The job number file is in use by another user or could not be read.");
		    jCBAutoNumOnOff.setSelected(user.isAutoNumberingOn());
		    try {
		    	// If autoJobNumMax is not a number, the error is ignored and the index field keeps
		    	// the limit it was built with; a value of "8" passes 8 to setMaxLen.
		    	int maxlen = Integer.parseInt(user.autoJobNumMax);
			    jTFAutoNumIndex.setMaxLen(maxlen);
		    } catch (Exception e1) {}
		    jTFAutoNumIndex.setText(user.autoJobNumIndex);
			// A value not in lengthOptions leaves the non-editable combo box on its current
			// choice, so a stored "3" would keep the default "4".
			jCBAutoNumLength.setSelectedItem(user.autoJobNumMax);
		    // Only an exact "N" clears the box; "Y", an empty string or any other text checks it.
		    jCBZeroFill.setSelected(!user.autoJobNumLead.equals("N"));
		    autoNumLoadedOK = true;
	    } catch (Exception e1) {
	    	autoNumLoadedOK = false;
	    	jBSave.setEnabled(false);
	    	JOptionPane.showMessageDialog(c, "Unable to load the job number settings; changes cannot be saved.\n" + e1.getMessage(), "Automatic Numbering Manager", JOptionPane.ERROR_MESSAGE);
	    }

        jBUpdateFormat.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
        		user.convertToXMLNumberingFormat(); 
				setVisible(false);
				setModal(false);			
            }
        });

        jBSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
        		saveChanges(); 
				setVisible(false);
				setModal(false);			
            }
        });

        jBCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
				setVisible(false);
				user.unlockJobNumberFile();
				setModal(false);			
            }
        });

        super.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
            }

            @Override
            public void windowClosing(WindowEvent e) {
				setVisible(false);
				user.unlockJobNumberFile();
				setModal(false);			
            }
        });

        // The listeners must already be attached, because the modal setVisible blocks the
        // constructor until the dialog is hidden.
        super.setModal(true);
        super.setVisible(true);
    }
    
	private void saveChanges() {
		if(autoNumLoadedOK) {
			// The switch is written whenever data loaded, even when the other three values are
			// unchanged.
			String onSwitch = "N";
			if(jCBAutoNumOnOff.isSelected()) onSwitch = "Y";
			user.networkdata.enterpriseData.setValue("AutoNumbering", onSwitch);
			String newIndex = jTFAutoNumIndex.getText();
			String newMax = jCBAutoNumLength.getSelectedItem()+"";
			String newZeroFill = "N";
			if(jCBZeroFill.isSelected()) newZeroFill = "Y";
			// Saves once if the index, size or zero-fill value differs from the loaded value; for
			// example, keeping index "1001" but changing size "6" to "8" reaches the second
			// branch.
			if(!newIndex.equals(user.autoJobNumIndex)) {
				user.SaveAndUnlockJobNumerData(newIndex, newMax, newZeroFill);
			} else if(!newMax.equals(user.autoJobNumMax)) {
				user.SaveAndUnlockJobNumerData(newIndex, newMax, newZeroFill);
			} else if(!newZeroFill.equals(user.autoJobNumLead)) {
				user.SaveAndUnlockJobNumerData(newIndex, newMax, newZeroFill);
			}
		}
		// Runs in every case, including when loading failed or nothing changed.
		user.unlockJobNumberFile();
	}

}
