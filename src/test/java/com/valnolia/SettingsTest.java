/*
 * Drives the settings windows of the running app through the shared P3TestApp helpers and checks
 * what ends up in the user settings, in enterprise.xml and in the numbering file. Each action is
 * queued with SwingUtilities.invokeLater so the test thread stays free to find the modal dialogs
 * it opens and answer them with dialog, answer and input. All tests share the static user and net
 * pointers and change them, so each test puts back what it changed, mostly in a finally block.
 * cleanUp also closes dialogs and releases the enterprise lock after every test.
 */
package com.valnolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J77-J83: My Settings, password, Enterprise Settings (users and rights, lists and labels, supplier categories,
 * automatic numbering, file locks) and the Data_Network rules they rest on (enterprise.xml in the job folder).
 */
public class SettingsTest
{
	/**
	 * User settings object shared by every test. Its fields are changed directly and restored in
	 * finally blocks, so a test that skips its restore leaks values into later tests.
	 */
	static Data_User_Settings user;
	/**
	 * Enterprise data and the enterprise.xml lock that the tests check with isLocked and release
	 * in cleanUp.
	 */
	static Data_Network net;

	@BeforeAll
	static void start() throws Exception
	{
		// The app is started before the two pointers are read.
		P3TestApp.start();
		user = Data_User_Settings.get_Pointer();
		net = Data_Network.getPointer();
		// no start-up tips over the My Settings (1) and Enterprise Settings (16) windows
		char[] ta = user.dontShow.toCharArray();
		ta[1] = 'N';
		ta[16] = 'N';
		user.dontShow = new String(ta);
	}

	/** a failed test leaves no window open and no enterprise lock held */
	@AfterEach
	void cleanUp() throws Exception
	{
		// Window.getWindows lists every window the app created, so any dialog left over from a
		// failed step is disposed on the event thread.
		P3TestApp.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) w.dispose();
		});
		// Calls unlock again until isLocked reports false, however many unlock calls that takes.
		while (net.isLocked())
			net.unlock();
	}

	// ****************************************************************************
	// ******************************** helpers ***********************************
	// ****************************************************************************

	/** the showing dialog with this title, once it is there */
	static JDialog dialog(String title) throws Exception
	{
		// waitFor keeps running the lookup until it returns a dialog. On timeout its
		// AssertionError is replaced by one that names every showing dialog, for example "no
		// dialog Message; showing: [Password Error]".
		try
		{
			return P3TestApp.waitFor(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
				return null;
			});
		}
		catch (AssertionError e)
		{
			StringBuilder showing = new StringBuilder();
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) showing.append(" [").append(((JDialog) w).getTitle()).append("]");
			throw new AssertionError("no dialog " + title + "; showing:" + showing);
		}
	}

	static String message(JDialog d)
	{
		// Takes the first JOptionPane in the dialog. String.valueOf turns a non-String message
		// into its toString text.
		return String.valueOf(P3TestApp.find(d, JOptionPane.class).get(0).getMessage());
	}

	/** answers the option pane with this title by its button */
	static void answer(String title, String button) throws Exception
	{
		// Waits for the pane to disappear after the click, so the next lookup by the same title
		// cannot find this dialog again.
		JDialog d = dialog(title);
		P3TestApp.click(d, button, false);
		P3TestApp.waitFor(() -> !d.isShowing());
	}

	/** types into the input pane with this title and presses OK */
	static void input(String title, String text) throws Exception
	{
		JDialog d = dialog(title);
		P3TestApp.onEdt(() -> {
			// The first text field in the pane is the one that receives the typed text.
			JTextField tf = P3TestApp.find(d, JTextField.class).get(0);
			tf.setText(text);
		});
		P3TestApp.click(d, "OK", false);
		P3TestApp.waitFor(() -> !d.isShowing());
	}

	static void closed(Window w) throws Exception
	{
		// Waits until the window is no longer showing.
		P3TestApp.waitFor(() -> !w.isShowing());
		// The empty task on the event thread lets events queued while the window closed run before
		// the caller goes on to its asserts.
		P3TestApp.onEdt(() -> {});
	}

	/** Global > Enterprise Settings, the group name asked for when the enterprise has none */
	static Enterprise_Settings_Dialog openEnterpriseSettings() throws Exception
	{
		// Checked before opening: a blank netname makes the app ask for a group name first, and
		// that input pane has to be answered before the settings window appears.
		boolean unnamed = net.enterpriseData.getStringValue("netname").trim().isEmpty();
		// Queued with invokeLater so the modal window does not block the test thread that has to
		// drive it.
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.actionEnterpriseSettings());
		if (unnamed) input("Enterprise Group Name", "Settings Test Group");
		return P3TestApp.waitForWindow(Enterprise_Settings_Dialog.class);
	}

	static void saveAndClose(Enterprise_Settings_Dialog esd) throws Exception
	{
		P3TestApp.click(esd, "Save & Close", false);
		closed(esd);
		// Closing with Save & Close must leave enterprise.xml unlocked.
		assertFalse(net.isLocked(), "enterprise.xml released");
	}

	/** double-click on a row of a table of the Enterprise Settings (opens the row's editor) */
	static void doubleClick(JTable table, int row) throws Exception
	{
		// The row is selected first so that the double click acts on it.
		P3TestApp.onEdt(() -> table.setRowSelectionInterval(row, row));
		// The event is a MOUSE_CLICKED with no modifiers, at x 5, y 5 and a click count of 2. It
		// is dispatched later so the modal editor it opens does not block the test thread.
		SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 2, false)));
	}

	static String enterpriseFile() throws Exception
	{
		// Reads enterprise.xml from the job folder as UTF-8 text, to check what was written to
		// disk rather than what is held in memory.
		return new String(Files.readAllBytes(new File(P3TestApp.workDir, "enterprise.xml").toPath()), "UTF-8");
	}

	static void setEnterpriseValue(String tag, String value)
	{
		// Takes the lock and loads, changes one value, then saves and unlocks. Both steps must
		// report success.
		assertTrue(net.lockAndLoad());
		net.enterpriseData.setValue(tag, value);
		assertTrue(net.saveAndUnlock());
	}

	// ****************************************************************************
	// ********************************* tests ************************************
	// ****************************************************************************

	// J77: Global > My Settings, edit and Save & Close; the settings file holds them when read back
	@Test
	void mySettingsAreSavedAndReadBack() throws Exception
	{
		// Original values, put back and saved in the finally block.
		String title = user.user_Title, city = user.user_City, overs = user.def_Overs, prefix = user.autoJobNumPrefix;
		String flags = user.generalflags;
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.actionUserSettings());
		User_Settings_Dialog usd = P3TestApp.waitForWindow(User_Settings_Dialog.class);
		try
		{
			P3TestApp.onEdt(() -> {
				usd.user_Title.setText("Print Buyer");
				usd.user_City.setText("Springfield");
				usd.overs.setText("7");
				usd.jText_AJN_prefix.setText("PB");
				// The test expects this choice to appear as 'A' at position 16 of generalflags
				// once the file is read back.
				usd.jcb_OwnerEmail.setSelectedIndex(2);
			});
			P3TestApp.click(usd, "Save & Close", false);
			closed(usd);

			// The in-memory fields are cleared and position 16 of the flags is set to 'P', so the
			// asserts pass only if loadFromFile brings the saved values back.
			user.user_Title = "";
			user.user_City = "";
			user.autoJobNumPrefix = "";
			user.generalflags = user.generalflags.substring(0, 16) + "P" + user.generalflags.substring(17);
			user.loadFromFile();
			assertEquals("Print Buyer", user.user_Title);
			assertEquals("Springfield", user.user_City);
			// Compared as a number within 0.001, so "7" and "7.0" both pass.
			assertEquals(7.0, P3Util.stringToDouble(user.def_Overs), 0.001);
			assertEquals("PB", user.autoJobNumPrefix);
			assertEquals('A', user.generalflags.charAt(16), "always e-mail the new owner");
		}
		finally
		{
			user.user_Title = title;
			user.user_City = city;
			user.def_Overs = overs;
			user.autoJobNumPrefix = prefix;
			user.generalflags = flags;
			// The settings file is rewritten with the original values so that later tests and runs
			// start from them.
			user.save_User_Settings_File();
		}
	}

	// J77: Edit Email Address: the comm server must confirm the change ("UserUpdate"); refused, the address stays in the
	// settings and in the enterprise user list, and the enterprise file is released
	@Test
	void emailChangeRefusedKeepsTheAddress() throws Exception
	{
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.actionUserSettings());
		User_Settings_Dialog usd = P3TestApp.waitForWindow(User_Settings_Dialog.class);
		P3TestApp.click(usd, "Edit Email Address", false);
		input("Modify Email", "New.Buyer@printco.example");
		JDialog upd = dialog("Email Address Updater");
		// An updater label that starts with "Error" shows that the comm server refused the change.
		P3TestApp.waitFor(() -> ((P3_Comm.User_Email_Updater) upd).jLabel1.getText().startsWith("Error"));
		P3TestApp.click(upd, "Close", false);
		closed(upd);
		// The field in My Settings still shows the old address after the refusal.
		assertEquals(P3TestApp.EMAIL, usd.jText_user_email.getText());
		assertFalse(net.isLocked(), "enterprise.xml released");
		P3TestApp.click(usd, "Save & Close", false);
		closed(usd);
		assertEquals(P3TestApp.EMAIL, user.user_Email);
		// load returns 0 on success, as every test here expects.
		assertEquals(0, net.load());
		assertNotNull(net.getRecordForUserEmail(P3TestApp.EMAIL));
		// The refused address appears nowhere on the enterprise user list, in any case.
		assertNull(net.getRecordForUserEmail("new.buyer@printco.example"));
	}

	// J77: User Messages: an administrator edits the RFQ message and saves it as the enterprise version, which then
	// stands in for the user's own
	@Test
	void messageSavedAsTheEnterpriseVersion() throws Exception
	{
		// The user's own RFQ message, restored in the finally block.
		String own = user.DEF_MSGS[0];
		String text = "Please quote by Friday noon. Settings test.";
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.actionUserSettings());
		User_Settings_Dialog usd = P3TestApp.waitForWindow(User_Settings_Dialog.class);
		try
		{
			P3TestApp.onEdt(() -> {
				// Opens tab 2 and selects message row 0, the RFQ message.
				usd.jtpMySettings.setSelectedIndex(2);
				usd.jTMessages.setRowSelectionInterval(0, 0);
			});
			P3TestApp.click(usd, "Edit Message", false);
			JDialog edit = dialog("Edit: " + Data_User_Settings.DEF_MSG_LABELS[0]);
			P3TestApp.onEdt(() -> ((Util_TextAreaDialog) edit).jta.setText(text));
			P3TestApp.click(edit, "Save", false);
			closed(edit);
			// Saving in the editor changes the user's text at once.
			assertEquals(text, user.getDefText(0));
			P3TestApp.onEdt(() -> usd.jTMessages.setRowSelectionInterval(0, 0));
			P3TestApp.click(usd, "Save to Enterprise", false);
			answer("Message", "OK");
			P3TestApp.click(usd, "Save & Close", false);
			closed(usd);

			assertEquals(0, net.load());
			assertEquals(text, net.getDefMsg(0));
			assertTrue(enterpriseFile().contains("Please quote by Friday noon."));
			// Once an enterprise version exists, the user's own text is cleared, getDefText
			// returns the enterprise text, and its location reads "Enterprise Settings".
			assertEquals("", user.DEF_MSGS[0], "the user's own version gives way");
			assertEquals(text, user.getDefText(0));
			assertEquals("Enterprise Settings", user.getDefTextLocation(0));
		}
		finally
		{
			// Clears the enterprise message and puts the user's own message back in the settings
			// file.
			assertTrue(net.lockAndLoad());
			net.setDefMsg(0, "");
			net.saveAndUnlock();
			user.setDefText(0, own);
			user.save_User_Settings_File();
		}
	}

	// J78: Change Password refuses mismatched entries and keeps the password when the server does not confirm;
	// the reset link is asked of the configured comm host, which has no web account for a desktop user
	@Test
	void passwordChangeNeedsTheServersConfirmation() throws Exception
	{
		// Both stored copies of the password, compared after the refused change.
		String before = user.user_Password;
		String appletBefore = Global.applet_password;
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.launchPasswordChangeer());
		PasswordChangeDialog pcd = P3TestApp.waitForWindow(PasswordChangeDialog.class);
		try
		{
			P3TestApp.onEdt(() -> {
				pcd.jPPassword1.setText("NewSecret1");
				pcd.jPPassword2.setText("NewSecret2");
			});
			// Two different entries are refused in the dialog itself with "Password Error".
			P3TestApp.click(pcd, "Change Password", false);
			answer("Password Error", "OK");
			P3TestApp.onEdt(() -> pcd.jPPassword2.setText("NewSecret1"));
			P3TestApp.click(pcd, "Change Password", false);
			// Matching entries go to the server, which does not confirm them. The result is
			// "Change Failed", the dialog stays open and neither stored password changes.
			answer("Change Failed", "OK");
			assertTrue(pcd.isShowing(), "the dialog stays open");
			assertEquals(before, user.user_Password);
			assertEquals(appletBefore, Global.applet_password);
		}
		finally
		{
			// Disposed here because a refused change leaves the dialog open.
			P3TestApp.onEdt(() -> pcd.dispose());
		}

		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.actionUserSettings());
		User_Settings_Dialog usd = P3TestApp.waitForWindow(User_Settings_Dialog.class);
		// doClick is queued because the result it produces is a modal dialog.
		SwingUtilities.invokeLater(() -> usd.miEP.doClick());
		JDialog sent = dialog("Password Reset Email Sent");
		String msg = message(sent);
		P3TestApp.click(sent, "OK", false);
		// The message text must contain both "(404)" and "No account for".
		assertTrue(msg.contains("(404)") && msg.contains("No account for"), "a desktop user has no web account to reset: " + msg);
		P3TestApp.click(usd, "Save & Close", false);
		closed(usd);
	}

	// J79: Enterprise Settings need an administrator; the settings are written to enterprise.xml, which is locked
	// while the window is open
	@Test
	void enterpriseSettingsAreSavedToTheJobFolder() throws Exception
	{
		ParseXML me = user.getMyEnterpriseRecord();
		// Only the in-memory record is demoted to user; nothing is saved to enterprise.xml.
		me.setFirstSubNode("role", "user");
		try
		{
			SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.actionEnterpriseSettings());
			// The empty task lets the queued action run before the windows are checked.
			P3TestApp.onEdt(() -> {});
			for (Window w : Window.getWindows())
				assertFalse(w instanceof Enterprise_Settings_Dialog && w.isShowing(), "no Enterprise Settings for a user");
		}
		finally
		{
			// Restored in finally so the remaining tests run as administrator.
			me.setFirstSubNode("role", "admin");
		}

		// The four values changed below, read first so that they can be put back afterwards.
		String[] tags = {"ProjectNewJobNumPolicy", "ListDataFloorDatePolicy", "CSBRSystemOnOff", "ShowItemSelector"};
		String[] old = new String[tags.length];
		for (int i = 0; i < tags.length; i++)
			old[i] = net.enterpriseData.getStringValue(tags[i]);
		Enterprise_Settings_Dialog esd = openEnterpriseSettings();
		try
		{
			assertTrue(net.isLocked(), "enterprise.xml locked while open");
			P3TestApp.onEdt(() -> {
				// Combo index 2 is expected back as the integer 2, and the date policy index 3 as
				// policy 3.
				esd.jCBNumPolicy.setSelectedIndex(2);
				esd.jCBListDatePolicy.setSelectedIndex(3);
				esd.jCBCSBR.setSelected(true);
				esd.jCBItemList.setSelected(false);
			});
			saveAndClose(esd);

			assertEquals(0, net.load());
			assertEquals(2, net.enterpriseData.getintValue("ProjectNewJobNumPolicy"));
			assertEquals(3, net.getDataFloorDatePolicy());
			assertEquals("Y", net.enterpriseData.getStringValue("CSBRSystemOnOff"));
			assertEquals("N", net.enterpriseData.getStringValue("ShowItemSelector"));
			assertFalse(net.enterpriseData.getStringValue("netname").isEmpty(), "the enterprise has a name");
			// the last 2 calendar quarters: the floor is the start of a quarter within the last 9 months
			String floor = net.getEnterpriseDateFloor();
			assertTrue(floor.compareTo(Global.simpleDateFormat14.format(new java.util.Date(System.currentTimeMillis() - 280L * 86400000L))) > 0, floor);
			assertTrue(floor.substring(4, 8).matches("0101|0401|0701|1001"), floor);
			assertTrue(enterpriseFile().contains("CSBRSystemOnOff"));
		}
		finally
		{
			// Puts back the four saved values under a fresh lock.
			assertTrue(net.lockAndLoad());
			for (int i = 0; i < tags.length; i++)
				net.enterpriseData.setValue(tags[i], old[i]);
			net.saveAndUnlock();
		}
	}

	// J80: Users Rights: Add a standard user with their rights; the rights read back from enterprise.xml are the
	// ones the dialog saved; Delete removes the user
	@Test
	void usersAndRightsAreSavedAndDeleted() throws Exception
	{
		String email = "pat.planner@printco.example";
		Enterprise_Settings_Dialog esd = openEnterpriseSettings();
		// Add asks for a confirmation, then for a user type; Standard is chosen.
		P3TestApp.click(esd, "Add", false);
		answer("Confirm Adding User", "Yes");
		JDialog type = dialog("User Type Selector");
		P3TestApp.onEdt(() -> P3TestApp.find(type, JComboBox.class).get(0).setSelectedItem("Standard"));
		P3TestApp.click(type, "OK", false);
		Enterprise_UserRights_Dialog rd = P3TestApp.waitForWindow(Enterprise_UserRights_Dialog.class);
		// the e-mail address of a user already on the list is refused
		P3TestApp.onEdt(() -> rd.jtfemail.setText(P3TestApp.EMAIL.toUpperCase()));
		P3TestApp.click(rd, "Save & Close", false);
		assertTrue(message(dialog("Email Entry Error")).contains("already exists"));
		answer("Email Entry Error", "OK");
		// After the refusal the rights dialog stays open so the entries can be corrected.
		assertTrue(rd.isShowing());
		P3TestApp.onEdt(() -> {
			rd.jtfname.setText("Pat Planner");
			rd.jtfemail.setText(email);
			rd.jcbSendRFQs.setSelected(false);
			rd.jcbReporting.setSelected(false);
			rd.jcbAward.setSelected(true);
		});
		P3TestApp.click(rd, "Save & Close", false);
		closed(rd);
		saveAndClose(esd);

		assertEquals(0, net.load());
		assertTrue(enterpriseFile().contains(email));
		ParseXML pat = net.getRecordForUserEmail(email);
		assertNotNull(pat);
		assertEquals("Pat Planner", pat.getValue1stSubNode("name"));
		assertEquals("user", pat.getValue1stSubNode("role"));
		// The three rights set in the dialog are read back as set. SelectSups and delete come from
		// the Standard type, not from a checkbox set here.
		assertFalse(Data_Network.hasRight(pat, "SendRFQs"));
		assertFalse(Data_Network.hasRight(pat, "Reporting"));
		assertTrue(Data_Network.hasRight(pat, "CanAward"));
		assertTrue(Data_Network.hasRight(pat, "SelectSups"), "a standard user selects suppliers");
		assertFalse(Data_Network.hasRight(pat, "delete"), "a standard user does not delete");
		assertTrue(user.isEnterpriseAdmin(), "the current user is still the administrator");
		// Counts user records whose email matches the administrator's address in any case. Exactly
		// one means the refused duplicate added no record.
		long admins = net.usersListData.findOccurancesOf("user", new ArrayList<ParseXML>()).stream()
				.filter(u -> u.getValue1stSubNode("email").equalsIgnoreCase(P3TestApp.EMAIL)).count();
		assertEquals(1, admins, "no second record for the administrator's address");

		Enterprise_Settings_Dialog esd2 = openEnterpriseSettings();
		// Column 0 of the user table holds the email; if more than one row matches, the last one
		// wins.
		int row = -1;
		for (int r = 0; r < esd2.eutm.getRowCount(); r++)
			if (email.equals(esd2.eutm.getValueAt(r, 0))) row = r;
		assertTrue(row >= 0, "Pat on the user list");
		// Effectively final copy of the row, needed by the lambda.
		int sel = row;
		P3TestApp.onEdt(() -> esd2.jtUserList.setRowSelectionInterval(sel, sel));
		P3TestApp.click(esd2, "Delete", false);
		answer("Confirm Deleting User", "Yes");
		saveAndClose(esd2);
		assertEquals(0, net.load());
		assertNull(net.getRecordForUserEmail(email));
		// Deleting Pat leaves the administrator's record in place.
		assertNotNull(user.getMyEnterpriseRecord());
	}

	// J80: Edit of the administrator's own rights: the main menus follow what the dialog saved once the Enterprise
	// Settings close; Update Prices All Users needs the right to edit other users' jobs besides Send RFQs
	@Test
	void ownRightsDriveTheMainMenus() throws Exception
	{
		// Saved so that the finally block can put this right back exactly as it was.
		String editAny = user.getMyEnterpriseRecord().getValue1stSubNode("EditAnyJob");
		Enterprise_Settings_Dialog esd = openEnterpriseSettings();
		try
		{
			// The administrator's row is matched ignoring case, and the last match wins.
			int row = -1;
			for (int r = 0; r < esd.eutm.getRowCount(); r++)
				if (P3TestApp.EMAIL.equalsIgnoreCase(esd.eutm.getValueAt(r, 0).toString())) row = r;
			int sel = row;
			P3TestApp.onEdt(() -> esd.jtUserList.setRowSelectionInterval(sel, sel));
			P3TestApp.click(esd, "Edit", false);
			Enterprise_UserRights_Dialog rd = P3TestApp.waitForWindow(Enterprise_UserRights_Dialog.class);
			// The checkbox has to show the saved delete right before it is cleared.
			assertTrue(rd.jcbDeleteJobs.isSelected(), "the dialog shows the saved right");
			P3TestApp.onEdt(() -> {
				rd.jcbDeleteJobs.setSelected(false);
				rd.jcbReporting.setSelected(false);
				rd.jcbEditAnyJob.setSelected(false);
			});
			P3TestApp.click(rd, "Save & Close", false);
			closed(rd);
			saveAndClose(esd);

			assertEquals(0, net.load());
			// Closing the settings updated both the rights and the menus: Delete Job and Reports
			// are hidden. Update Prices stays, because Send RFQs was kept, while Update Prices All
			// Users also needs EditAnyJob.
			assertFalse(user.hasEnterpriseUserRight("delete"));
			assertFalse(Global.mainApplicationPanel.miDeleteJob.isVisible(), "Delete Job hidden");
			assertFalse(Global.mainApplicationPanel.miRpts.isVisible(), "Reports hidden");
			assertTrue(Global.mainApplicationPanel.menuSups.isVisible(), "Suppliers still there");
			assertTrue(Global.mainApplicationPanel.miUpri.isVisible(), "Update Prices with Send RFQs");
			assertFalse(Global.mainApplicationPanel.miUAllPri.isVisible(), "Update Prices All Users hidden");
		}
		finally
		{
			// Writes the rights back to enterprise.xml. Opening and cancelling Enterprise Settings
			// then refreshes the menus, which the check after this block relies on.
			assertTrue(net.lockAndLoad());
			user.getMyEnterpriseRecord().setFirstSubNode("delete", "yes");
			user.getMyEnterpriseRecord().setFirstSubNode("Reporting", "yes");
			user.getMyEnterpriseRecord().setFirstSubNode("EditAnyJob", editAny);
			assertTrue(net.saveAndUnlock());
			Enterprise_Settings_Dialog again = openEnterpriseSettings();
			P3TestApp.click(again, "Cancel", false);
			closed(again);
		}
		assertTrue(Global.mainApplicationPanel.miDeleteJob.isVisible());
	}

	// J81: Lists & Labels: a line added in the list editor and a renamed field label are in enterprise.xml after a reload
	@Test
	void listLineAndLabelAreSavedAndReadBack() throws Exception
	{
		Enterprise_Settings_Dialog esd = openEnterpriseSettings();
		try
		{
			// Tab 2 is Lists & Labels. The row is found from the list number 14 that the list
			// table model holds for it.
			P3TestApp.onEdt(() -> esd.jTPmain.setSelectedIndex(2));
			int listRow = Arrays.asList(esd.listMTM.list).indexOf(14);
			doubleClick(esd.jtLists, listRow);
			Enterprise_List_Editor_Dialog eled = P3TestApp.waitForWindow(Enterprise_List_Editor_Dialog.class);
			// Add opens a new row for editing.
			P3TestApp.click(eled, "Add", true);
			P3TestApp.onEdt(() -> {
				((JTextField) eled.jtListManager.getEditorComponent()).setText("Drone Courier");
				eled.jtListManager.getCellEditor().stopCellEditing();
			});
			// Row count after the manual add; the import below has to add exactly two rows to it.
			int before = eled.dtmListManager.getRowCount();
			SwingUtilities.invokeLater(() -> eled.jmiImport.doClick());
			Util_TextAreaDialog imp = P3TestApp.waitForWindow(Util_TextAreaDialog.class);
			// Three non-blank items would be three lines, so the blank line must add no row. The
			// padded " Cargo Van " must come back as "Cargo Van".
			P3TestApp.onEdt(() -> imp.jta.setText("Bike Messenger\n\n Cargo Van \n"));
			P3TestApp.click(imp, "Add Items", false);
			closed(imp);
			assertEquals(before + 2, eled.dtmListManager.getRowCount(), "Utilities > Import List adds a line per item");
			P3TestApp.click(eled, "Close", false);
			closed(eled);

			// Finds the row of the label table that holds label number 1, the one renamed below.
			int labelRow = -1;
			for (int r = 0; r < esd.labelMTM.list.length; r++)
				if (esd.labelMTM.list[r] == 1) labelRow = r;
			doubleClick(esd.jtLabels, labelRow);
			input("Input", "Account Manager");
			saveAndClose(esd);

			assertEquals(0, net.load());
			ArrayList<String> carriers = Data_Network.getListValuesAL(14);
			assertTrue(carriers.contains("Drone Courier"), carriers.toString());
			assertTrue(carriers.contains("Bike Messenger") && carriers.contains("Cargo Van"), carriers.toString());
			// The lines and their keyed map have the same size, so no two lines share a key.
			assertEquals(carriers.size(), Data_Network.getListTreeMap(14).size(), "every line has its own key");
			assertEquals("Account Manager", net.getSalesRepListLabel());
			// Custom list 27 is described by its default name followed by the new label.
			assertEquals("Sales Rep: Account Manager", net.getCustomListDescription(27));
		}
		finally
		{
			// Removes the three lines added in this test. The empty SalesRepLabel afterwards
			// brings back the default "Sales Rep", as the check after this block confirms.
			for (String added : new String[] {"Drone Courier", "Bike Messenger", "Cargo Van"})
				net.removeItemFromList(14, added);
			setEnterpriseValue("SalesRepLabel", "");
		}
		assertEquals("Sales Rep", net.getSalesRepListLabel());
	}

	// J81: the Job Status list keeps its default statuses; a status added gets a key of its own that the job status
	// labels know at once
	@Test
	void jobStatusListKeepsItsDefaults() throws Exception
	{
		Enterprise_Settings_Dialog esd = openEnterpriseSettings();
		try
		{
			P3TestApp.onEdt(() -> esd.jTPmain.setSelectedIndex(2));
			// Opens list 0, the Job Status list.
			doubleClick(esd.jtLists, Arrays.asList(esd.listMTM.list).indexOf(0));
			Enterprise_List_Editor_Dialog eled = P3TestApp.waitForWindow(Enterprise_List_Editor_Dialog.class);
			int rows = eled.dtmListManager.getRowCount();
			// Deleting row 0, Planning, is refused with an advisory, and the row count stays the
			// same.
			P3TestApp.onEdt(() -> eled.jtListManager.setRowSelectionInterval(0, 0));
			P3TestApp.click(eled, "Delete", false);
			answer("Default Status Advisory", "OK");
			assertEquals(rows, eled.dtmListManager.getRowCount(), "Planning stays");
			assertFalse(eled.dtmListManager.isCellEditable(0, 0), "a default status cannot be renamed");
			P3TestApp.click(eled, "Add", true);
			P3TestApp.onEdt(() -> {
				((JTextField) eled.jtListManager.getEditorComponent()).setText("Proofing");
				eled.jtListManager.getCellEditor().stopCellEditing();
			});
			P3TestApp.click(eled, "Close", false);
			closed(eled);
			saveAndClose(esd);

			assertEquals(0, net.load());
			// The key given to the new status is "8".
			String key = Data_Network.getListTreeMapValuesKeyed(0).get("Proofing");
			assertEquals("8", key, "the first key no default status uses");
			// Byte.valueOf turns the key into the status code that Util_JobStatus looks up.
			assertEquals("Proofing", Util_JobStatus.getStatus(Byte.valueOf(key)));
			assertEquals("Planning", Util_JobStatus.getStatus(Util_JobStatus.PLANNING));
		}
		finally
		{
			// Removes the status and reloads the status list, so that Util_JobStatus does not keep
			// "Proofing".
			net.removeItemFromList(0, "Proofing");
			Util_JobStatus.loadEnterpriseJobStatusList();
		}
	}

	// J81: Lists & Labels > Supplier Category: categories added in the manager are on the enterprise list
	@Test
	void supplierCategoriesAreAddedToTheEnterpriseList() throws Exception
	{
		Enterprise_Settings_Dialog esd = openEnterpriseSettings();
		try
		{
			P3TestApp.onEdt(() -> esd.jTPmain.setSelectedIndex(2));
			doubleClick(esd.jtLists, Arrays.asList(esd.listMTM.list).indexOf(30));
			Supplier_Category_Manager scm = P3TestApp.waitForWindow(Supplier_Category_Manager.class);
			P3TestApp.click(scm, "Add", false);
			// A comma-separated entry makes two categories. "Die Cutting" must come back without
			// the space that follows the comma.
			input("Category Names Input", "Foil Stamping, Die Cutting");
			P3TestApp.click(scm, "Save & Close", false);
			closed(scm);
			saveAndClose(esd);

			assertEquals(0, net.load());
			ArrayList<String> cats = Data_Network.getListValuesAL(30);
			assertTrue(cats.contains("Foil Stamping"), cats.toString());
			assertTrue(cats.contains("Die Cutting"), cats.toString());
			assertTrue(cats.contains("Commercial Printing"), "the default categories stay: " + cats);
			assertEquals(cats.size(), Data_Network.getListTreeMap(30).size(), "every category has its own key");
		}
		finally
		{
			net.removeItemFromList(30, "Foil Stamping");
			net.removeItemFromList(30, "Die Cutting");
			// Also removes the spaced form, for the case where the leading space was kept.
			net.removeItemFromList(30, " Die Cutting");
		}
	}

	// J82: Configure > Automatic Numbering: index, size and zero fill are saved in the numbering file and new job
	// numbers follow them
	@Test
	void automaticNumberingGivesTheNextJobNumbers() throws Exception
	{
		// Switch and prefix saved for the finally block.
		String oldSwitch = net.enterpriseData.getStringValue("AutoNumbering");
		String oldPrefix = user.autoJobNumPrefix;
		Enterprise_Settings_Dialog esd = openEnterpriseSettings();
		try
		{
			// Tab 1 holds the Adjust Automatic Numbering button.
			P3TestApp.onEdt(() -> esd.jTPmain.setSelectedIndex(1));
			P3TestApp.click(esd, "Adjust Automatic Numbering", false);
			JobNumberSettingsDialog jnd = P3TestApp.waitForWindow(JobNumberSettingsDialog.class);
			P3TestApp.onEdt(() -> {
				// Numbering on, next index 500, length 6, zero fill on.
				jnd.jCBAutoNumOnOff.setSelected(true);
				jnd.jTFAutoNumIndex.setText("500");
				jnd.jCBAutoNumLength.setSelectedItem("6");
				jnd.jCBZeroFill.setSelected(true);
			});
			P3TestApp.click(jnd, "Save Changes", false);
			closed(jnd);
			saveAndClose(esd);

			String file = new String(Files.readAllBytes(new File(P3TestApp.workDir, "jobnumber.xml").toPath()), "UTF-8");
			// A loose check only: the file text has to contain "500" and "6".
			assertTrue(file.contains("500") && file.contains("6"), file);
			assertEquals(0, net.load());
			assertEquals("Y", net.enterpriseData.getStringValue("AutoNumbering"));
			// No jobnumber.xml.LOK may be left after the save.
			assertFalse(new File(P3TestApp.workDir, "jobnumber.xml.LOK").exists(), "numbering file released");

			// Worked example: prefix "ST" plus 500 zero-filled to a total length of 6 gives
			// "ST0500". The second call continues from the next index and gives "ST0501".
			user.autoJobNumPrefix = "ST";
			String[] nums = new String[2];
			P3TestApp.onEdt(() -> {
				nums[0] = user.getNewJobNumber(Global.mainApplicationPanel);
				nums[1] = user.getNewJobNumber(Global.mainApplicationPanel);
			});
			assertEquals("ST0500", nums[0]);
			assertEquals("ST0501", nums[1]);
		}
		finally
		{
			user.autoJobNumPrefix = oldPrefix;
			setEnterpriseValue("AutoNumbering", oldSwitch);
		}
	}

	// J82: a job folder that still holds the old binary numbering file: the dialog shows its values and
	// "Update Format" converts it to jobnumber.xml
	@Test
	void legacyNumberingFileIsConverted() throws Exception
	{
		File legacy = new File(P3TestApp.workDir, "jobnumber.ajn");
		File old = new File(P3TestApp.workDir, "jobnumber.ajn.old");
		File xml = new File(P3TestApp.workDir, "jobnumber.xml");
		// The current jobnumber.xml bytes, if the file exists, are kept so that it can be written
		// back afterwards.
		byte[] kept = xml.exists() ? Files.readAllBytes(xml.toPath()) : null;
		// Writes the binary layout the dialog reads: an int index of 1234, a byte length of 9,
		// then "N" as a two-byte char for zero fill. The asserts below expect exactly these
		// values.
		try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.FileOutputStream(legacy)))
		{
			out.writeInt(1234);
			out.writeByte(9);
			out.writeChars("N");
		}
		Enterprise_Settings_Dialog esd = openEnterpriseSettings();
		try
		{
			P3TestApp.onEdt(() -> esd.jTPmain.setSelectedIndex(1));
			P3TestApp.click(esd, "Adjust Automatic Numbering", false);
			JobNumberSettingsDialog jnd = P3TestApp.waitForWindow(JobNumberSettingsDialog.class);
			assertEquals("1234", jnd.jTFAutoNumIndex.getText());
			assertEquals("9", jnd.jCBAutoNumLength.getSelectedItem());
			assertFalse(jnd.jCBZeroFill.isSelected());
			// Update Format asks for confirmation and then closes the numbering dialog.
			P3TestApp.click(jnd, "Update Format", false);
			answer("Confirm Format Update", "OK");
			closed(jnd);
			saveAndClose(esd);

			// The binary file is renamed to jobnumber.ajn.old, and its values are now in
			// jobnumber.xml as index, max_length and zero_fill elements.
			assertFalse(legacy.exists(), "the old file is set aside");
			assertTrue(old.exists());
			String converted = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
			assertTrue(converted.contains("<index>1234</index>") && converted.contains("<max_length>9</max_length>")
					&& converted.contains("<zero_fill>N</zero_fill>"), converted);
		}
		finally
		{
			// Removes both binary files and writes the kept XML back when one existed.
			legacy.delete();
			old.delete();
			if (kept != null) Files.write(xml.toPath(), kept);
		}
	}

	// J83: Files & Locks: Refresh lists a lock left in the job folder with its date; Unlock asks for a selection and
	// runs through the selected locks (the lock file itself is only removed for enterprise licences, see NetLock)
	@Test
	void fileLocksAreListedForRelease() throws Exception
	{
		File stuck = new File(P3TestApp.workDir, "SettingsTestStuck.LOK");
		Enterprise_Settings_Dialog esd = openEnterpriseSettings();
		try
		{
			// Written after the window opened, so only Refresh can bring it into the list. Its
			// three lines are a type, an email and a name.
			Files.write(stuck.toPath(), "PRJ\nother@printco.example\nOther Buyer\n".getBytes("UTF-8"));
			// Tab 4 is Files & Locks.
			P3TestApp.onEdt(() -> esd.jTPmain.setSelectedIndex(4));
			// Unlock with nothing selected only shows "No Selection".
			P3TestApp.click(esd, "Unlock", false);
			answer("No Selection", "OK");
			P3TestApp.click(esd, "Refresh", true);
			int row = -1;
			// Column 0 shows the lock name without ".LOK".
			for (int r = 0; r < esd.lockListTM.getRowCount(); r++)
				if ("SettingsTestStuck".equals(esd.lockListTM.getValueAt(r, 0))) row = r;
			assertTrue(row >= 0, "the stuck lock is listed");
			String date = esd.lockListTM.getValueAt(row, 1).toString();
			// The date column has to begin with the file's last-modified day in yyyy-MM-dd form.
			assertTrue(date.startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(stuck.lastModified()))), date);
			int sel = row;
			P3TestApp.onEdt(() -> esd.jtLockList.setRowSelectionInterval(sel, sel));
			P3TestApp.click(esd, "Unlock", false);
			// The empty task lets the unlock run before the windows are checked for a "Lock Remove
			// Error".
			P3TestApp.onEdt(() -> {});
			for (Window w : Window.getWindows())
				assertFalse(w instanceof JDialog && w.isShowing() && "Lock Remove Error".equals(((JDialog) w).getTitle()), "no unlock error");
			saveAndClose(esd);
		}
		finally
		{
			stuck.delete();
		}
	}

	// Data_Network rules: defaults without enterprise.xml; validateUser refuses a user not on the list (Safe Mode);
	// hasRight; lost job status levels are put back; a list line added from a job's combo box is read back
	@Test
	void enterpriseDataRules() throws Exception
	{
		String email = user.user_Email;
		try
		{
			// An address that is not on the list makes validateUser fail, and then there is no
			// enterprise record and no right.
			user.user_Email = "stranger@elsewhere.example";
			assertFalse(net.validateUser(), "a user not on the enterprise list is refused");
			assertNull(user.getMyEnterpriseRecord());
			assertFalse(user.hasEnterpriseUserRight("SendRFQs"));
			// The same address in upper case is accepted.
			user.user_Email = email.toUpperCase();
			assertTrue(net.validateUser(), "e-mail addresses match whatever their case");
		}
		finally
		{
			user.user_Email = email;
		}
		// A restricted record has SendRFQs but not EditAnyJob. An unknown right name and a null
		// record both give false.
		ParseXML rec = net.make_Restricted_Record("r@x.example", "R");
		assertTrue(Data_Network.hasRight(rec, "SendRFQs"));
		assertFalse(Data_Network.hasRight(rec, "EditAnyJob"));
		assertFalse(Data_Network.hasRight(rec, "NoSuchRight"));
		assertFalse(Data_Network.hasRight(null, "SendRFQs"));

		File ent = new File(P3TestApp.workDir, "enterprise.xml");
		File kept = new File(P3TestApp.workDir, "enterprise.xml.kept");
		// enterprise.xml is renamed away so that load has to build defaults. If the rename fails,
		// the assert stops the test before anything is deleted.
		assertTrue(ent.renameTo(kept));
		try
		{
			assertEquals(0, net.load());
			// Without the file the defaults are one admin record for the current user, the eleven
			// job statuses in order, a carrier list holding UPS Ground, five cost categories and
			// the Sales Rep label.
			assertEquals(1, net.usersListData.getSubNodeCount("user"), "the current user only");
			assertEquals("admin", user.getMyEnterpriseRecord().getValue1stSubNode("role"));
			assertEquals(Arrays.asList("Planning", "Bids Requested", "Reviewing Prices", "Awarded", "Ordered", "Order Accepted",
					"Shipped", "Invoice Received", "Complete", "Canceled", "On Hold"), Data_Network.getListValuesAL(0));
			assertTrue(Data_Network.getListValuesAL(14).contains("UPS Ground"));
			assertEquals(5, net.costCategories.getSubNodeCount("costcategory"));
			assertEquals("Sales Rep", net.getSalesRepListLabel());
		}
		finally
		{
			// The file left by the default load is deleted first, so that the rename of the kept
			// file back to enterprise.xml is not blocked by an existing target.
			ent.delete();
			assertTrue(kept.renameTo(ent));
			assertEquals(0, net.load());
		}

		// a job status lost from the file is put back after the status before it
		assertTrue(net.lockAndLoad());
		// Removes the JOBSTATUS node that holds key "102" and saves, so that the status is missing
		// from the file.
		Data_Network.lists[0].removeNode(Data_Network.lists[0].getNthSubNode("JOBSTATUS", Data_Network.getPositionInListOfKey(0, "102")));
		assertTrue(net.saveAndUnlock());
		assertEquals(0, net.load());
		// A key that is not in the list gives position -1.
		assertEquals(-1, Data_Network.getPositionInListOfKey(0, "102"));
		// checkForJobStatusLevels puts key 102 back right after 101, with the text "Shipped".
		net.checkForJobStatusLevels();
		assertEquals(0, net.load());
		assertEquals(Data_Network.getPositionInListOfKey(0, "101") + 1, Data_Network.getPositionInListOfKey(0, "102"));
		assertEquals("Shipped", Data_Network.getListTreeMap(0).get("102"));

		// used while the Enterprise Settings hold the file, an add saves and leaves the lock to the outer holder
		assertTrue(net.lockAndLoad());
		try
		{
			// addItemToList writes the item to the file at once but leaves the lock held, since
			// the outer holder still owns it.
			net.addItemToList(13, "Palletized");
			assertTrue(net.isLocked(), "still held for the Enterprise Settings");
			assertTrue(enterpriseFile().contains("Palletized"), "written at once");
		}
		finally
		{
			// Released by the outer holder, after which isLocked must be false.
			assertTrue(net.saveAndUnlock());
		}
		assertFalse(net.isLocked());
		net.removeItemFromList(13, "Palletized");

		// the "add to list" of a job's combo box saves the typed option to enterprise.xml
		JComboBox<String> combo = new JComboBox<String>(Data_Network.getListValuesAL(13).toArray(new String[0]));
		combo.setEditable(true);
		try
		{
			P3TestApp.onEdt(() -> {
				// The text is typed into the editor and added on the event thread. The combo then
				// selects it, and after a fresh load it is on list 13.
				combo.getEditor().setItem("Crated");
				net.addToList(combo, 13);
			});
			assertEquals("Crated", combo.getSelectedItem());
			assertEquals(0, net.load());
			assertTrue(Data_Network.getListValuesAL(13).contains("Crated"));
		}
		finally
		{
			net.removeItemFromList(13, "Crated");
		}
		// removeItemFromList also updates the list values held in memory.
		assertFalse(Data_Network.getListValuesAL(13).contains("Crated"));
	}
}
