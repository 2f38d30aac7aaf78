/*
 * Shows a small non-modal, fixed-size tip window whose title, HTML message, height and offset from
 * its parent depend on an integer tip type, and records in the user settings whether that tip
 * should appear again. showStartUpTip decides whether to open the dialog by reading the character
 * at the tip's index in the settings' dontShow string, where 'Y' means show. The constructor
 * builds everything in initComponents, then centres on the parent and shifts by the offset that
 * initComponents chose. The two close buttons go through jButton_CloseMouseClicked, which writes
 * 'Y' or 'N' back at the same index and saves the settings only when that character changed.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class Start_Up_Tips_Dialog extends javax.swing.JDialog {

	/**
	 * Tip type chosen by the caller; it selects the branch in initComponents and is also the index
	 * into the dontShow string when the dialog closes.
	 */
	int notetype = 0;
	int exitflag = 0;
	/**
	 * Pixel offset added to the position centred on the parent; stays 0 unless the tip type's
	 * branch sets it, and negative dx (types 10 and 11) moves the dialog left.
	 */
	int dx = 0, dy = 0;

	JLabel jLTitle = new JLabel();
	/**
	 * Read-only HTML pane; the setText override lets the tip texts be written with plain newlines
	 * mixed with inline tags such as <I> and <B>.
	 */
	JEditorPane jEPMessage = new JEditorPane("text/html", "") {
		public void setText(String plaintext) {
			// Wraps the text in an HTML body with a white background and a 12pt Arial-family font,
			// turning each \n into <br />, so "A\n\nB" renders as A, a blank line, then B; in a
			// \r\n pair the \r stays before the break and HTML treats it as whitespace.
			plaintext = "<HTML><BODY BGCOLOR='#ffffff' "
					+ "style='font-family: Arial, Helvetica, san-serif; font-size: 12pt;'>"
					+ plaintext.replaceAll("\n", "<br />") + "</BODY></HTML>";
			super.setText(plaintext);
		}
	};

	JButton jBNewJob = new JButton("Build your first job");
	JButton jBGetStarted = new JButton("View Getting Started Videos");
	JButton jBCloseNoShow = new JButton("Close & Do Not Show Again");
	JButton jButton_Close = new JButton("Close");

	/**
	 * Settings object whose dontShow string is read and rewritten when the dialog closes through
	 * its buttons.
	 */
	Data_User_Settings userinfo = Data_User_Settings.get_Pointer();

	public Start_Up_Tips_Dialog(int notetyp, Dialog parent) {
		// false makes the dialog non-modal, so the parent window stays usable while the tip is
		// open.
		super(parent, false);
		notetype = notetyp;
		try {
			initComponents();
			super.setResizable(false);
			// Must come after initComponents, because centring uses the size set there; it also
			// replaces the setLocation(0, 0) made in initComponents.
			super.setLocationRelativeTo(parent);
			// dx and dy are only known once initComponents has run the tip type's branch; for type
			// 1 the dialog ends 236 pixels right of and 100 below the centred position.
			Point p = super.getLocation();
			p.translate(dx, dy);
			super.setLocation(p);
			super.setModal(false);
			super.setVisible(true);
		} catch (Exception e) {
			// Any exception while building or showing disposes the partly built window instead of
			// reaching the caller.
			super.dispose();
		}
	}

	/**
	 * Lays out the title and message with absolute positions, fills them in for the tip type,
	 * sizes the dialog, then attaches the button and window listeners.
	 */
	private void initComponents() throws Exception {
		// Defaults used when notetype matches no branch: the title and message stay empty, the
		// dialog is 400 high and the offset stays 0.
		int vertsize = 390;
		int tasize = 210;

		// Null layout gives every component a fixed position, which is why the constructor makes
		// the dialog non-resizable.
		getContentPane().setLayout(null);
		getContentPane().setBackground(Color.white);

		setTitle("Start Up Tips");
		setLocation(0, 0);

		jLTitle.setHorizontalAlignment(SwingConstants.CENTER);
		jLTitle.setForeground(new java.awt.Color(187, 0, 0));
		jEPMessage.setCaretPosition(0);
		jEPMessage.setEditable(false);
		jEPMessage.setRequestFocusEnabled(false);
		jEPMessage.setOpaque(false);
		jEPMessage.setForeground(new Color(0, 0, 0));

		Global.p3init(jLTitle, getContentPane(), true, Global.D16B, 460, 30, 1, 5);
		// Whatever size p3init gives the message pane here is replaced by setSize(450, tasize)
		// once the branch for the tip type has chosen tasize.
		Global.p3init(jEPMessage, getContentPane(), true, Global.D12P, 450, 380, 10, 40);

		// Each branch sets the title and message, then vertsize (dialog height minus 10) and
		// tasize (message height); most use tasize = vertsize - 120 to leave room below the text
		// for the close buttons.
		if (notetype == 0) {
			jLTitle.setText("Welcome to the " + Global.mainAppName + " system");
			jEPMessage.setText("To get you started, new 'demo' accounts are personalized with some basic"
					+ " information.\n\n"
					+ "A 'demo' customer record and three 'demo' supplier records have been added. Each record includes your email address, so you can easily try out the P3 System. The Customer and Supplier lists may be accessed from top menu bar above.\n\n"
					+ "Three 'demo' Jobs have also been added. They include a variety of sample specifications and show different stages in the production process. To view the Jobs <I>click</I> the <B>[Job List]</b> tab (upper left); then double click on a Job to open it. \n\n");
			// The welcome tip keeps 170 below the text instead of 120 because it has a third
			// button: vertsize 360 gives tasize 190 and puts the video button at 240 in p3init's
			// last argument, above the close buttons at 300.
			vertsize = 360;
			tasize = vertsize - 170;
			// Only this tip type adds the video button to the content pane; for every other type
			// it is created but never shown.
			Global.p3init(jBGetStarted, getContentPane(), true, Global.D12B, 200, 30, 130, vertsize - 120);
		} else if (notetype == 1) {
			jLTitle.setText("My Settings Tips");
			jEPMessage.setText("USER INFO & SETTINGS: Please review, update and approve the information and "
					+ "settings on these tab panels. \n\n"
					+ "USER MESSAGES: There are six customizable email messages that are automatically added to communications. <I>Double click</I> a message to open, review and edit it. There are several other customizable messages which you can add and edit. For Example: introductory notes, terms and conditions.");
			vertsize = 260;
			tasize = vertsize - 120;
			dx = 236;
			dy = 100;
		} else if (notetype == 16) {
			jLTitle.setText("Enterprise Settings Tips");
			jEPMessage.setText("This Enterprise settings window is only accessible to the user(s) designated as Enterprise Administrator(s)."
							+ "\n\nEach Tab above includes enterprise wide controls and settings to configure the P3 System to meet your organization's specific needs. \n\nDid you know that all the communications, forms, etc can be branded with your organization's logo? Click the Configure menu, Logo Images item.\n\n");
			vertsize = 260;
			tasize = vertsize - 120;
			dx = 0;
			dy = 120;
		}

		else if (notetype == 13) {
			jLTitle.setText("Customer List Tips");
			jEPMessage.setText("This is where all your Customers will be listed. \n\nWe have added a demo Customer with your email address. <I>Double click</I> to open, review and edit a Customer record. <I>Click</I> the <B>[Add Customer]</B> button to add a new Customer. \n\nNote: if you\u2019re a print buyer your 'customers' may be internal contacts, departments, etc. \n\nImporting: Customer list and contact information can be imported. \n\n");
			vertsize = 300;
			tasize = vertsize - 120;
			dx = 0;
			dy = 100;
		}

		else if (notetype == 2) {
			jLTitle.setText("Supplier List Tips");
			jEPMessage.setText("This is where your Suppliers will be listed. \n\nWe have added three demo Suppliers to the system. Each demo supplier record has your email address. <I>Double click</I> to open, review and edit a Supplier record. <I>Click</I> the <B>[Add Supplier]</B> button (upper right) to add new Suppliers. \n\nPlease note Supplier records must include an email address. \n\nImporting: Supplier list and contact information can be imported. \n\n");
			vertsize = 300;
			tasize = vertsize - 120;
			dy = 100;
		} else if (notetype == 15) {
			jLTitle.setText("Job List Tips");
			jEPMessage.setText("This is where you easily manage all your active quotes, estimates, production deadlines and more. \n\nWe have included three sample jobs for you. <I>Double click</I> to open a job record. \n\nSuggestion: Double click and open Job 00002 - Presentation Folder. \n\n");
			vertsize = 250;
			tasize = vertsize - 120;
			dy = 100;
		} else if (notetype == 6) {
			jLTitle.setText("Schedule/Calendar Tips");
			jEPMessage
					.setText("The Job Calendar tab helps you track deadlines for all your Jobs. By tracking the action dates, you can manage your time effectively and oversee multiple production schedules.\n\n"
							+ 
							"The number of deadlines for a given day is displayed on the <B>Calendar graphic</B> (upper left). <I>Click</I> a day on the calendar, and the deadlines for the day will appear on the <B>Deadline List</B> (upper right). Then <I>select</I> a Job/Deadline on the list, and the Job status and Supplier information will be displayed in the <B>Summary</B> area across the bottom of the panel. To access/edit the full Job details, <I>double-click</I> on the Job/Deadline listing.");
			vertsize = 280;
			tasize = vertsize - 120;
			dx = 250;
			dy = 100;
		} else if (notetype == 3) {
			jLTitle.setText("Job Master Tips");
			jEPMessage.setText("This is where you create the specifications for a print Job, RFQ or Order. \n\n"
					+ "On the left indicate names, dates and quantities \u2013 on the right Job specs. \n\n"
					+ "Note the Job Spec Type above right.  There are many options insuring you can create a"
					+ " Job spec quickly and easily for every type of Job. \n\n"
					+ "For the demo Jobs we have created specs for you. To edit a specification, "
					+ "<I>double-click</I> on a section to the right. \n\n" + "Once the specification is complete "
					+ "click the  <B>[Select Supplier >]</B> button (upper left)");
			vertsize = 260;
			tasize = vertsize - 120;
			dx = 200;
			dy = 200;
		} else if (notetype == 14) {
			jLTitle.setText("Supplier Selection Tips");
			jEPMessage.setText("Selecting suppliers for a job is quick and easy. <I>Check</I> the boxes (left most column)"
					+ " to select suppliers for the job you are working on. Then <I>click</I> the <B>[Save and Close]</B>"
					+ " button to add the selected suppliers to the Job."
					+ "\n\nWhen you return to the Job Master window, click the <B>[Send RFQ >]</B> button to "
					+ "send the Quote Request RFQ to the suppliers you selected.\n\n");
			vertsize = 250;
			tasize = vertsize - 120;
			dy = 100;
		} else if (notetype == 17) {
			jLTitle.setText("Send RFQ Tips");
			jEPMessage
					.setText("This window shows you the Suppliers you selected and reminds you (red words on left) "
							+ "that communications with each supplier are confidential."
							+ "The message area will have your standard message which you can edit. You can also"
							+ " view the RFQ details and attach files before sending the RFQ.\n\n"
							+ "When you are ready, <I>click</I> the <B>[Send Email]</B> button. "
							+ "\n\nNext check your email inbox. You should receive a 'confirmation notice' and (when"
							+ " in demo mode) an RFQ from each demo supplier you selected.\n\n"
							+ "IMPORTANT: Open the RFQ emails, <I>select</I> the <B>Response link</B> and enter some "
							+ "demo pricing. Repeat if you have received other RFQ\u2019s. Then return to P3 and "
							+ "<I>click</I> the <B>[Compare Bids]</B> button.\n\n");
			vertsize = 330;
			tasize = vertsize - 120;
			dx = 250;
			dy = 100;
		} else if (notetype == 5) {
			jLTitle.setText("Compare Bids Tips");
			jEPMessage.setText("This window lists the Suppliers that were sent RFQs for the Job and their "
					+ "RFQ responses. Please note the key features below:\n\n"
					+ "UPDATE PRICES: <I>Click</I> the <B>[Update Prices]</B> button (above on right) to collect "
					+ "and display RFQ price responses from Suppliers. <I>Double click</I> on a Supplier listing "
					+ "to manually enter prices. \n\n"
					+ "SEND REMINDER: <I>Click</I> once on a Supplier record, then <I>click</I> the "
					+ "<B>[Send Reminder]</B> button.\n\n"
					+ "IMPLIED PRICE CALCULATOR: See pricing for different quantities based on the Supplier's pricing "
					+ "curve. Simply add a quantity in the <B>Implied Price Calculator</B> text field (upper right in red)."
					+ "The new quantity and implied prices will be listed in the IPC pricing column and plotted on the "
					+ "chart (below).\n\n"
					+ "NEXT STEP: Award the job to a supplier. <I>Click</I> once to highlight a supplier and <I>click</I> "
					+ "the <B>[Award Job]</B> button (above)");
			vertsize = 380;
			tasize = vertsize - 120;
			dx = 236;
			dy = 130;
		} else if (notetype == 9) {
			jLTitle.setText("Version Tips");
			jEPMessage.setText("This feature lets you request pricing for different versions of a job. \n\n"
					+ "For example you might request prices for: \n - plain paper vs. fancy paper, "
					+ "\n - 4 color vs. 2 color, \n - 24 pg vs. 28 pg vs. 32 pg. \n\n"
					+ "Set the number of versions at the top then describe each version in the space provided. "
					+ "Be sure to give the versions clear and appropriate names that define the differences "
					+ "between them.\n");
			vertsize = 280;
			tasize = vertsize - 120;
			dx = 450;
			dy = 0;
		} else if (notetype == 8) {
			jLTitle.setText("Cost Break-Out Tips");
			jEPMessage.setText("This feature lets you request pricing of various elements in a job.\n\n"
					+ "For example, you might request breakouts for:\n - Total Job "
					+ "cost,\n - Paper cost,\n - Freight cost,\n - Diecutting cost.\n"
					+ "There are many other things you may want broken out.\n\n"
					+ "First set the number of cost break outs you need. Then select each element and use "
					+ "the details panel to label it and set the desired response format.\n\n");
			vertsize = 300;
			tasize = vertsize - 120;
			dx = 450;
			dy = 0;
		} else if (notetype == 10) {
			jLTitle.setText("Multi-Item Spec Tips");
			jEPMessage.setText("The Multi-Item Specification template enables you to bundle several independent "
					+ "Items into one quote request and into a single order. \n\n"
					+ "This editing window is for setting up the specifications and price request structure for one "
					+ "of the items. Each Item has its own name, specs, quantities and (where desired) cost break-outs.\n\n"
					+ "Example: You might want to create an RFQ for a brochure, cover letter and envelope as separate "
					+ "items with different quantities. \n\n"
					+ "Note: saved Flexi-spec templates are available for use with multi-item specs. "
					+ "You can insert saved flexi-spec templates using the Get Template button.");
			vertsize = 300;
			tasize = vertsize - 120;
			// Negative dx places this dialog 450 pixels left of the centred position.
			dx = -450;
			dy = 0;
		} else if (notetype == 11) {
			jLTitle.setText("Flexi-Spec Tips");
			jEPMessage.setText("Flexi-Spec helps you to write up your Job Specifications using free-form text"
					+ " rather than filling out forms. This flexibility makes it quick and easy to specify all types of "
					+ "Jobs, not just print. \n\n"
					+ "You can save and re-use Flexi-Spec specifications. When saved, the spec text becomes a Template "
					+ "available for use in future jobs. \n\n"
					+ "NOTE: At the bottom of the Flexi-Spec editing panel there are buttons for Saving, Managing "
					+ "and Getting saved Flexi-Spec Templates.");
			vertsize = 260;
			tasize = vertsize - 120;
			dx = -450;
			dy = 0;
		} else if (notetype == 12) {
			jLTitle.setText("Job Order Tips");
			jEPMessage.setText("Ordering a Job is easy. The system already knows the 'Awarded' Supplier. \n\n"
					+ "1) Enter a PO number and delivery date if required or desired. \n"
					+ "2) <I>Click</I> the <B>[Insert Bid]</B> button and select the desired quantity etc. \n"
					+ "3) <I>Click</I> the <B>[Authorize]</B> button below to finalize the price and quantity. \n"
					+ "4) <I>Click</I> the <B>[Send Purchase Order]</B> button to send the Order to the Supplier. \n\n"
					+ "The Send Email window will let you view the final order, attach files and send it to the Supplier.\n\n");

			vertsize = 280;
			tasize = vertsize - 120;
			dx = 180;
			dy = 180;
		} else if (notetype == 4) {
			jLTitle.setText("Press-Paper-Finishing Tips");
			jEPMessage.setText("Start this section by entering the description of the item you are specifying and "
					+ "the number of pages. For example, if you are specifying a brochure,  "
					+ "the description could be \"brochure\", \"6\" pages.\r\n\r\n"
					+ "Multiple-Components: For jobs with more than 1 component "
					+ "(e.g. books with separate text and covers) you can create multiple Press-Paper-Finishing components. "
					+ "Click \"Add Component\" from the Job Master screen, and a new component will be added to the job specs.\r\n\r\n"
					+ "Finishing: Click on the Finishing Services tab to enter specifications on diecutting, embossing, etc. ");
			// No dx or dy is set in this branch, so this tip stays centred on its parent.
			vertsize = 380;
			tasize = vertsize - 120;
		}

		// Both close buttons get vertsize - 60 as p3init's last argument, so they follow each
		// tip's height, e.g. 200 when vertsize is 260.
		Global.p3init(jBCloseNoShow, getContentPane(), true, null, 340, 25, 10, vertsize - 60);
		Global.p3init(jButton_Close, getContentPane(), true, null, 100, 25, 355, vertsize - 60);
		jEPMessage.setSize(450, tasize);
		// The dialog is vertsize + 10 high and always 482 wide.
		setSize(482, vertsize + 10);

		// Add GUI Listeners
		jBGetStarted.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// If the browser cannot be opened, the error is shown in a message box and the
					// dialog still closes below.
					BrowserLauncher.openURL("http://www.vendor-site.example/support/videos");
				} catch (Exception ioe) {
					JOptionPane.showMessageDialog(jBGetStarted, "Exception Opening Browser:\n" + ioe.getMessage());
				}
				try {
					// Sleeps 550 ms inside the listener, that is on the event-dispatch thread,
					// before closing; an interrupt only ends the wait early.
					Thread.sleep(550);
				} catch (InterruptedException e1) {
				}
				// Closing after opening the videos counts as a normal close and stores 'Y', so the
				// tip can appear again.
				jButton_CloseMouseClicked(false);
			}
		});

		jBCloseNoShow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stores 'N' at this tip's index, so showStartUpTip no longer opens it unless
				// skipcheck is true.
				jButton_CloseMouseClicked(true);
			}
		});

		jButton_Close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stores 'Y', keeping the tip enabled.
				jButton_CloseMouseClicked(false);
			}
		});

		jBNewJob.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exitflag = 1;
				thisWindowClosing();
			}
		});

		// Add WindowListener to catch close button clicks
		this.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Brings the non-modal tip in front of its parent when it first appears.
				toFront();
			}

			public void windowClosing(WindowEvent e) {
				// The title-bar close only hides and disposes, so dontShow keeps whatever value it
				// had for this tip.
				thisWindowClosing();
			}
		});

	}

	/**
	 * Shows the tip only if the user settings allow it; see the three-argument form.
	 */
	public static void showStartUpTip(Component c, int tipID) {
		showStartUpTip(c, tipID, false);
	}

	public static void showStartUpTip(Component c, int tipID, boolean skipcheck) {
		// 'Y' at index tipID means show, and skipcheck true skips the lookup so the tip opens even
		// when its character is 'N'; dontShow must be longer than tipID or charAt throws
		// StringIndexOutOfBoundsException, which is not caught here.
		if (skipcheck || Data_User_Settings.get_Pointer().dontShow.charAt(tipID) == 'Y') {
			// The constructor shows the dialog itself, so no reference is kept; the owner comes
			// from Global.getParentDialog for the component passed in.
			new Start_Up_Tips_Dialog(tipID, Global.getParentDialog(c));
		}
	}

	/**
	 * Closes without writing any settings.
	 */
	void thisWindowClosing() {
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * noShow true writes 'N' and false writes 'Y' at notetype's index; e.g. dontShow "YYN" with
	 * notetype 1 and noShow true becomes "YNN" and is saved, while the same call on "YNN" saves
	 * nothing.
	 */
	public void jButton_CloseMouseClicked(boolean noShow) {
		boolean changed = false;

		char[] ta = userinfo.dontShow.toCharArray();

		if (noShow) {
			if (ta[notetype] != 'N') {
				ta[notetype] = 'N';
				changed = true;
			}
		} else if (ta[notetype] != 'Y') {
			ta[notetype] = 'Y';
			changed = true;
		}

		// Saving only on a change avoids rewriting the settings file when the stored character
		// already matches.
		if (changed) {
			userinfo.dontShow = new String(ta);
			userinfo.save_User_Settings_File();
		}

		// Hiding and disposing come after the save, so the setting is written even though the
		// window goes away.
		this.setVisible(false);
		this.dispose();
	}

}
