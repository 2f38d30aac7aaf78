package com.valnolia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web-launched program is a NetPlus user: its shared files are on the NetPlus file service of the comm-server
 * stand-in (NetPlusFiles), kept in the stand-in's store. J70: Enterprise Settings > Transfer Data Files copies the
 * local folder's files into the NetPlus folder; J83: the locks the program takes show in "Files & Locks" and in the
 * store, a left-over lock of another user is removed there; a wrong password is refused as the program expects.
 */
public class WebNetPlusTest
{
	Enterprise_Settings_Dialog esd;

	@BeforeAll
	static void start() throws Exception
	{
		P3TestApp.start();
	}

	@AfterEach
	void closeEnterpriseSettings() throws Exception
	{
		// Cancel, so nothing a test changed in Enterprise Settings is kept; closing is also what
		// gives up the enterprise lock that j83 waits on.
		if (esd != null && esd.isShowing()) P3TestApp.click(esd, "Cancel", false);
		// Waits until the dialog is gone so the next test starts with no Enterprise Settings
		// window showing.
		if (esd != null) P3TestApp.waitFor(() -> !esd.isShowing());
	}

	/** The NetPlus folder of this user in the stand-in's store: the enterprise's, or the user's own when not shared. */
	static File netPlusFolder()
	{
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		File enterprise = new File(P3TestApp.serverDir, "netplus/" + user.custid);
		return user.isEnterprise() ? enterprise : new File(enterprise, "users/" + user.user_Email.toLowerCase());
	}

	Enterprise_Settings_Dialog openEnterpriseSettings() throws Exception
	{
		P3TestApp.later(() -> Global.mainApplicationPanel.actionEnterpriseSettings());
		esd = P3TestApp.waitForWindow(Enterprise_Settings_Dialog.class);
		return esd;
	}

	// J70: Enterprise Settings > Transfer Data Files, from the program's (local) folder to the NetPlus folder: a job file
	// and a rate-card file of the local folder are copied byte for byte into the stand-in's store; the program reads them
	// back from there (the job loads with its name) and lists them when the NetPlus folder is the source.
	@Test
	void j70TransferDataFilesToTheNetPlusFolder() throws Exception
	{
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		assertTrue(user.isRemoteDataUser(), "a NetPlus user");
		// The name changes from run to run (millis % 1000 is 0..999, e.g. "J70NP417.PRJ"), so a
		// file from an earlier run is unlikely to match, though a name can repeat.
		String jobFile = "J70NP" + System.currentTimeMillis() % 1000 + ".PRJ";
		String rcFile = "RateCardJ70NP.xml";
		Job_Record_Data local = new Job_Record_Data("", null);
		local.add_Component();
		local.init_new_job("J70-1");
		local.job_Record.setValue("PRJDESC", "J70 moved to NetPlus & back");
		byte[] job = local.job2xml().getBytes(StandardCharsets.UTF_8);
		byte[] rc = new byte[600];
		// 7 is odd, so i * 7 takes every value 0..255 once for i = 0..255 (i = 37 gives 259,
		// stored as 3); 600 bytes run through that cycle twice and more.
		for (int i = 0; i < rc.length; i++) rc[i] = (byte) (i * 7);	// every byte value, %, +, new lines, NUL
		Files.write(new File(P3TestApp.workDir, jobFile).toPath(), job);
		Files.write(new File(P3TestApp.workDir, rcFile).toPath(), rc);

		openEnterpriseSettings();
		// Run through later so this thread stays free to drive the File_Xfer_Dialog that it opens.
		P3TestApp.later(() -> esd.actionTransferData(null));
		File_Xfer_Dialog fx = P3TestApp.waitForWindow(File_Xfer_Dialog.class);
		// The steps below take index 3 as the NetPlus folder; this check stops the test before a
		// copy to some other place if the list order changes.
		assertTrue(String.valueOf(fx.jcbToLoc.getItemAt(3)).startsWith("NetPlus Folder"), "NetPlus target offered: " + fx.jcbToLoc.getItemAt(3));
		P3TestApp.onEdt(() -> fx.jcbFromLoc.setSelectedIndex(1));	// the program's folder
		P3TestApp.onEdt(() -> {
			// Every other kind is cleared so only jobs and rate cards are copied; those two boxes
			// are not touched here and must already be ticked, which the next check asserts.
			for (javax.swing.JCheckBox cb : Arrays.asList(fx.jcbsupplier, fx.jcbclients, fx.jcbtemplates, fx.jcbautojobnum, fx.jcbnetwork, fx.jcbusers, fx.jcbitems, fx.jcbProjects))
				cb.setSelected(false);
			fx.jcbToLoc.setSelectedIndex(3);
		});
		assertTrue(fx.jcbjobs.isSelected() && fx.jcbratecards.isSelected(), fx.jtaOut.getText());
		// The flag turns true only once runTransfer returns, and it cannot return before both
		// messages below are answered.
		AtomicBoolean ran = P3TestApp.later(() -> fx.runTransfer());
		// The confirmation comes before the copy and the completion message after it, so they are
		// answered in this order.
		answer("Transfer Data Confirmation", "Yes");
		answer("Transfer Complete", "OK");
		P3TestApp.waitFor(() -> ran.get());

		File folder = netPlusFolder();
		assertArrayEquals(job, Files.readAllBytes(new File(folder, jobFile).toPath()), "job file in the store");
		assertArrayEquals(rc, Files.readAllBytes(new File(folder, rcFile).toPath()), "rate-card file in the store, byte for byte");
		// Reading through Virtualfile shows that the service hands back NULs and bytes that are
		// not valid UTF-8 unchanged.
		assertArrayEquals(rc, new Virtualfile(Virtualfile.SHAREDFOLDER, rcFile).readAllBytes(), "read back through the program");
		Job_Record_Data back = new Job_Record_Data(jobFile, Global.mainApplicationPanel);
		assertTrue(back.load_Job_Record_From_File(jobFile), "job loads from NetPlus");
		assertEquals("J70 moved to NetPlus & back", back.job_Record.getStringValue("PRJDESC"));

		// Selecting NetPlus as the source makes the dialog list the files there again, which
		// listFromFiles and jtaOut show.
		P3TestApp.onEdt(() -> fx.jcbFromLoc.setSelectedIndex(3));	// now from the NetPlus folder
		assertTrue(Arrays.asList(fx.listFromFiles).containsAll(Arrays.asList(jobFile, rcFile)), Arrays.toString(fx.listFromFiles));
		assertTrue(fx.jtaOut.getText().contains("Number of RateCards: 1"), fx.jtaOut.getText());
		P3TestApp.click(fx, "Close", true);
		// The local copies are deleted only when every assertion above passed; a failed run leaves
		// them in workDir.
		new File(P3TestApp.workDir, jobFile).delete();
		new File(P3TestApp.workDir, rcFile).delete();
	}

	// J83: the locks the program holds (its user lock, the Enterprise Settings while they are open) are files in the
	// store and rows of "Files & Locks". A lock left by another user keeps the program from locking that file (it is
	// told who holds it); "Unlock" removes it, then the program locks, saves and releases the file.
	@Test
	void j83LocksShowInFilesAndLocksAndAreReleased() throws Exception
	{
		File folder = netPlusFolder();
		// filename2 is the name of this user's lock file without ".LOK"; the "Files & Locks" list
		// shows it the same way.
		String userLock = new NetLock().filename2;
		assertTrue(new File(folder, userLock + ".LOK").isFile(), "user lock taken at start-up");
		openEnterpriseSettings();
		File entLock = new File(folder, "enterprise.LOK");
		String email = Data_User_Settings.get_Pointer().user_Email;
		// A lock file holds the e-mail of its holder; that is what ties the enterprise lock to
		// this user.
		assertTrue(new String(Files.readAllBytes(entLock.toPath()), StandardCharsets.UTF_8).contains(email), "Enterprise Settings locked while open");

		String other = "other.buyer@printco.example";
		Files.write(new File(folder, "J83Doc.xml").toPath(), "<doc>J83</doc>".getBytes(StandardCharsets.UTF_8));
		// Written by hand in the layout that getLockInfo reads below: an empty line, then the
		// other user's e-mail twice.
		Files.write(new File(folder, "J83Doc.LOK").toPath(), ("\n" + other + "\n" + other + "\n").getBytes(StandardCharsets.UTF_8));
		P3TestApp.onEdt(() -> esd.jTPmain.setSelectedComponent(esd.jpLocks));
		// Refresh rereads the list, because these lock files were written straight into the store.
		P3TestApp.click(esd, "Refresh", true);
		assertTrue(lockNames().containsAll(Arrays.asList(userLock, "enterprise", "J83Doc")), lockNames().toString());

		Virtualfile doc = new Virtualfile(Virtualfile.SHAREDFOLDER, "J83Doc.xml");
		// lockAndLoad throws while another user holds the lock, and leaves the holder's e-mail in
		// lockerrtxt.
		assertThrows(Exception.class, doc::lockAndLoad, "locked by the other user");
		assertTrue(doc.lockerrtxt.contains(other), "told who holds it: " + doc.lockerrtxt);
		// The extension does not count when finding the lock: "J83Doc.xxx" reads J83Doc.LOK, as
		// the e-mail check shows.
		NetLock info = new NetLock("J83Doc.xxx");
		info.getLockInfo();
		assertEquals(other, info.email);

		P3TestApp.onEdt(() -> {
			// The row is found and selected on the EDT, where the table model is changed.
			int row = lockNames().indexOf("J83Doc");
			esd.jtLockList.setRowSelectionInterval(row, row);
		});
		P3TestApp.click(esd, "Unlock", true);
		// Unlock deletes the lock file in the store, not only the row in the list.
		assertFalse(new File(folder, "J83Doc.LOK").exists(), "removed from the store");
		assertFalse(lockNames().contains("J83Doc"), lockNames().toString());

		// The same Virtualfile that was refused can lock now that the other user's lock is gone;
		// it returns the file's text.
		assertEquals("<doc>J83</doc>", doc.lockAndLoad());
		assertTrue(new String(Files.readAllBytes(new File(folder, "J83Doc.LOK").toPath()), StandardCharsets.UTF_8).contains(email), "our lock now");
		assertTrue(doc.saveAndUnlock("<doc>J83 saved</doc>"));
		assertFalse(new File(folder, "J83Doc.LOK").exists(), "released");
		assertEquals("<doc>J83 saved</doc>", new String(Files.readAllBytes(new File(folder, "J83Doc.xml").toPath()), StandardCharsets.UTF_8));

		P3TestApp.click(esd, "Cancel", false);
		P3TestApp.waitFor(() -> !esd.isShowing());
		// The enterprise lock is released only after the dialog closes, and possibly later, so its
		// removal is waited for.
		P3TestApp.waitFor(() -> !entLock.exists());
	}

	// The service refuses a wrong password with "Invalid Password": the program asks the user for the right one
	// (instead of taking the file for missing), and with it the request goes through.
	@Test
	void wrongPasswordIsRefusedAndTheProgramAsksForTheRightOne() throws Exception
	{
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		String right = user.user_Password;
		// Five ASCII bytes: exists() gives the file's length, so the right answer is 5.
		Files.write(new File(netPlusFolder(), "J00Pw.txt").toPath(), "12345".getBytes(StandardCharsets.US_ASCII));
		// -9 means exists() never returned; the final check then tells a hung call from a wrong
		// length.
		AtomicLong length = new AtomicLong(-9);
		// The wrong password is set on the shared settings object; the finally puts the right one
		// back even when an assertion fails, since the other tests use the same user.
		user.user_Password = right + "x";
		try
		{
			// A thread of its own, because the call blocks while the program asks for the password
			// and this thread answers that prompt.
			Thread t = new Thread(() -> length.set(new Virtualfile(Virtualfile.SHAREDFOLDER, "J00Pw.txt").exists()));
			t.start();
			int asked = 0;
			// At most 30 s, so a prompt that never comes fails the test instead of hanging it.
			long until = System.currentTimeMillis() + 30_000;
			while (t.isAlive() && System.currentTimeMillis() < until)
			{
				for (Window w : Window.getWindows())
				{
					if (!(w instanceof JDialog) || !w.isShowing() || P3TestApp.find((JDialog) w, JOptionPane.class).isEmpty()) continue;
					JOptionPane pane = P3TestApp.find((JDialog) w, JOptionPane.class).get(0);
					// Only the wrong-password prompt is answered; its text holds a line break, so
					// the match includes the "\n".
					if (!String.valueOf(pane.getMessage()).contains("does not\nmatch the password")) continue;
					List<JTextField> in = P3TestApp.find((JDialog) w, JTextField.class);
					P3TestApp.onEdt(() -> in.get(0).setText(right));
					// The loop goes on after a click: a prompt that shows again is answered again
					// and counted.
					P3TestApp.click((JDialog) w, "OK", true);
					asked++;
				}
				Thread.sleep(100);
			}
			// Gives the call a second to finish after the last prompt; the length is checked only
			// after the finally.
			t.join(1000);
			assertTrue(asked >= 1, "asked for the password");
		}
		finally
		{
			user.user_Password = right;
		}
		assertEquals(5, length.get(), "the file's length, once the right password is given");
	}

	/** The names in the "Files & Locks" list. */
	List<String> lockNames()
	{
		List<String> out = new ArrayList<String>();
		// Column 0 holds the lock's name without ".LOK".
		for (int r = 0; r < esd.lockListTM.getRowCount(); r++)
			out.add(String.valueOf(esd.lockListTM.getValueAt(r, 0)));
		return out;
	}

	/** Presses the button of the message with this title, once it is up. */
	static void answer(String title, String button) throws Exception
	{
		// Matches the title exactly and polls until a showing dialog with it turns up.
		JDialog d = P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
			return null;
		});
		P3TestApp.click(d, button, false);
		P3TestApp.waitFor(() -> !d.isShowing());
	}
}
