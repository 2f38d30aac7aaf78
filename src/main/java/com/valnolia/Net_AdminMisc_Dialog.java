/*
 * A modal dialog for editing the enterprise's "netname" value. The text field is filled from the
 * stored enterprise string. Pressing OK writes the field's text into the enterprise data held by
 * the shared user settings, calls saveAndUnlock, and closes the dialog. Closing the window instead
 * discards any edit.
 */
package com.valnolia;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Net_AdminMisc_Dialog extends JDialog  {
	JButton jButton_OK = new JButton("OK");
	JLabel jLabel_name = new JLabel("Enterprise Name", SwingConstants.RIGHT);
	JTextField name_Field = new JTextField();

	Data_User_Settings user = Data_User_Settings.get_Pointer();


	public Net_AdminMisc_Dialog(Dialog input_Parent) {

		super(Global.getParentFrame(input_Parent), true);
		jButton_OK.setVisible(true);
		jButton_OK.setSize(new Dimension(100, 30));
		jButton_OK.setLocation(new Point(355, 20));

		jLabel_name.setSize(new Dimension(110, 20));
		jLabel_name.setLocation(new Point(10, 30));
		jLabel_name.setVisible(true);

		name_Field.setVisible(true);
		name_Field.setSize(new Dimension(200, 20));
		name_Field.setLocation(new Point(125, 30));		
		name_Field.setText(Data_User_Settings.getEnterpriseString("netname"));


		this.setLocation(new Point(0, 0));
		// With a null layout, each component stays where its setSize and setLocation calls put it,
		// in absolute pixels, so resizing one means adjusting its neighbours' coordinates by hand.
		getContentPane().setLayout(null);
		this.setTitle("Set Network Name");
		getContentPane().add(jButton_OK);
		getContentPane().add(jLabel_name);
		getContentPane().add(name_Field);

	

		this.setSize(new Dimension(472, 100));
		jButton_OK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButton_OKMouseClicked();
			}
		});
		  this.addWindowListener(new WindowAdapter() {
			    public void windowClosing(WindowEvent e) {
			      thisWindowClosing();
			    }
			  });
		name_Field.setText(Data_User_Settings.getEnterpriseString("netname"));
		super.setResizable(false);
		this.setLocationRelativeTo(input_Parent);

	}
	
	  /**
	   * Hides and disposes without storing anything, so text typed into the field is lost.
	   */
	  void thisWindowClosing(){
		  setVisible(false);
		  dispose();
	  }
	  
	 public void jButton_OKMouseClicked() {
		 // The value must be set before saveAndUnlock runs, or the old name is what gets saved.
		 user.networkdata.enterpriseData.setValue("netname",name_Field.getText());
		 user.networkdata.saveAndUnlock();
		 setVisible(false);
		 dispose();
	 }
}
