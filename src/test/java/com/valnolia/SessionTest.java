package com.valnolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The session jobs around the running program: licence update refused (J06), background refresh (J07), reload and
 * "Records Since" (J08), save and exit (J09), Backup Recovery Mode pieces (J03), Safe Mode and the enterprise folder
 * chooser (J05), application update refused (J84), system information (J85), portal and web links (J86), help
 * (J87), start-up tips (J88), about box and licence agreement (J89).
 */
public class SessionTest
{
	@BeforeAll
	static void start() throws Exception
	{
		P3TestApp.start();
	}

	// ****************************************************************************
	// ******************************* helpers ************************************
	// ****************************************************************************

	/** the showing dialog whose title contains this text, once it is there */
	static JDialog dialog(String title) throws Exception
	{
		return P3TestApp.waitFor(() -> showingDialog(title));
	}

	static JDialog showingDialog(String title)
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle() != null && ((JDialog) w).getTitle().contains(title)) return (JDialog) w;
		return null;
	}

	/** the message of the JOptionPane in this dialog */
	static String message(JDialog d)
	{
		List<JOptionPane> panes = P3TestApp.find(d, JOptionPane.class);
		return panes.isEmpty() ? "" : String.valueOf(panes.get(0).getMessage());
	}

	static void later(AbstractButton b)
	{
		SwingUtilities.invokeLater(b::doClick);
	}

	static void waitGone(Window w) throws Exception
	{
		P3TestApp.waitFor(() -> !w.isShowing());
	}

	static MainApplicationPanel map()
	{
		return Global.mainApplicationPanel;
	}

	// ****************************************************************************
	// ********************************* tests ************************************
	// ****************************************************************************

	// J06: Global > Update License asks the licence server, which refuses; the user stays "Not Registered".
	@Test
	void updateLicenseFromTheMenuIsRefusedAndTheUserStaysUnregistered() throws Exception
	{
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		later(map().miULic);
		P3_Comm.License_Updater lu = P3TestApp.waitForWindow(P3_Comm.License_Updater.class);
		String text = P3TestApp.waitFor(() -> lu.lupdcommrslt.getText().contains("LICENSE UPDATE") ? lu.lupdcommrslt.getText() : null);
		assertTrue(text.contains("LICENSE UPDATE FAILED: Server returned an error."), text);
		assertTrue(text.contains("request refused"), text);
		assertNull(showingDialog("Update Successful"));
		P3TestApp.click(lu, "Close", true);
		waitGone(lu);

		user.finalizeLicenseVars();
		assertEquals(0, user.getLicenseType());
		assertEquals("Not Registered", user.getLicenseStatus());
		assertEquals("Not Registered", map().lpc.splashPanel.jLabel_License.getText());
	}

	// J07: the background processor's licence update is refused, its price fetch is answered without prices;
	// the distributor branding was fetched at start-up without an error dialog.
	@Test
	void backgroundRefreshAsksLicencePricesAndBranding() throws Exception
	{
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		Background_Processor bp = Background_Processor.getPointer();
		assertNotNull(bp, "background processor running");

		// the timers fire these the way they do after start-up (1 s) and every 15 minutes
		fire(bp, "licenseUpdate");
		String out = P3TestApp.waitFor(() -> bp.output.contains("LICENSE UPDATE") ? bp.output : null);
		assertTrue(out.contains("LICENSE UPDATE FAILED: Server returned an error."), out);
		assertEquals(0, user.getLicenseType());

		fire(bp, "priceUpdate");
		out = P3TestApp.waitFor(() -> bp.output.contains("No new prices") || bp.output.contains("No Prices Fetched") || bp.output.contains("Exception") ? bp.output : null);
		assertTrue(out.startsWith("Fetching prices for: " + user.user_Email), out);
		assertTrue(out.contains("No new prices"), "the server's answer: nothing to deliver\n" + out);
		assertTrue(Global.serverRequestPerfQueue.getReport().contains("\tFetchPrices\t"));

		// Distcomm: brand date and branding answered, thread finished, no supplier cap
		P3TestApp.waitFor(() -> !map().distcomm.dcrunning);
		assertEquals("2000-01-01 00:00:00", user.newdistdatetime);
		assertEquals(0, user.maxsuppliers);
		for (Window w : Window.getWindows())
			assertFalse(w instanceof Exception_Dialog && w.isShowing(), "error dialog");
	}

	/** Fires the timer's action as the timer does, on a cleared output. */
	static void fire(Background_Processor bp, String timerName) throws Exception
	{
		Timer t = P3TestApp.timer(timerName);
		P3TestApp.onEdt(() -> {
			bp.output = "";
			for (ActionListener l : t.getActionListeners()) l.actionPerformed(null);
		});
	}

	// J08: the Refresh button reloads every table, the list showing re-sorted on the event thread; "Records Since"
	// takes a YYYY-MM date and refuses anything else.
	@Test
	void reloadDataAndRecordsSinceDate() throws Exception
	{
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		String a = "Session Supply A " + System.nanoTime(), b = "Session Supply B " + System.nanoTime();
		newSupplier(a);
		refresh();
		assertNotNull(supplier(a), "supplier kept by the refresh");
		newSupplier(b);		// saved after the refresh: the next refresh reads only the newer lines
		refresh();
		assertNotNull(supplier(b), "new supplier kept by the second refresh");
		assertNotNull(supplier(a), "older supplier kept by the second refresh");

		Data_Table[] tables = {Data_TableItems.get_Pointer(), Data_TableCustomers.get_Pointer(), Data_TableSuppliers.get_Pointer(), Data_TableBids.get_Pointer(),
			Data_TableCosts.get_Pointer(), Data_TableJobs.get_Pointer(), Data_TableProjects.get_Pointer(), Data_TableRateCards.get_Pointer()};
		String before = "", after = "";
		for (Data_Table dt : tables) before += dt.tableName + "=" + dt.getRowCount() + " ";
		AtomicBoolean offEdt = new AtomicBoolean();
		javax.swing.event.TableModelListener edtOnly = e -> offEdt.compareAndSet(false, !SwingUtilities.isEventDispatchThread());
		P3TestApp.onEdt(() -> {
			map().lpc.setSelectedComponent(map().lpc.rfqList);
			map().lpc.rfqList.mltm.addTableModelListener(edtOnly);
		});
		refresh();
		P3TestApp.onEdt(() -> map().lpc.rfqList.mltm.removeTableModelListener(edtOnly));
		assertFalse(offEdt.get(), "the Job List re-sorted off the event thread");
		for (Data_Table dt : tables) after += dt.tableName + "=" + dt.getRowCount() + " ";
		assertEquals(before, after, "every record still there after the refresh");
		assertNull(showingDialog("Data Loading Exception"));

		String floor = user.getDateFloor();
		List_Panel_Generic list = map().lpc.rfqList;
		try
		{
			// not YYYY-MM: refused, nothing changed
			SwingUtilities.invokeLater(list::setDateFloor);
			answerInput(floor.substring(0, 4) + "/3", "Current Records go back to: " + floor.substring(0, 4) + "-" + floor.substring(4, 6));
			JDialog bad = dialog("Invalid Date");
			P3TestApp.click(bad, "OK", false);
			waitGone(bad);
			assertEquals(floor, user.getDateFloor());

			SwingUtilities.invokeLater(list::setDateFloor);
			answerInput("2021-03", null);
			P3TestApp.waitFor(() -> user.getDateFloor().startsWith("202103"));
			P3TestApp.waitFor(() -> list.jLDataFloor.getText().equals("Records Since: 2021-03-01"));	// reloaded
		}
		finally
		{
			if (!user.getDateFloor().equals(floor))
			{
				SwingUtilities.invokeLater(list::setDateFloor);
				answerInput(floor.substring(0, 4) + "-" + floor.substring(4, 6), null);
				P3TestApp.waitFor(() -> user.getDateFloor().startsWith(floor.substring(0, 6)));
				P3TestApp.waitFor(() -> list.jLDataFloor.getText().equals("Records Since: " + user.getFormattedDataFloorDate()));
				user.setDateFloor(floor);
			}
		}
	}

	static void refresh() throws Exception
	{
		later(map().jBReload);
		P3TestApp.waitFor(() -> map().jBReload.getText().equals("Done") ? true : null);
		P3TestApp.waitFor(() -> map().jBReload.getText().equals("\u21bb Refresh") && map().jBReload.isEnabled());
	}

	/** Suppliers > New Supplier, saved and the list closed */
	static void newSupplier(String company) throws Exception
	{
		SwingUtilities.invokeLater(() -> map().jButton_SuppliersMouseClicked(true));
		Supplier_Record_Dialog r = P3TestApp.waitForWindow(Supplier_Record_Dialog.class);
		P3TestApp.onEdt(() -> {
			r.jTFCompany.setText(company);
			r.jTFEmail.setText("session.supply@example.test");
		});
		P3TestApp.click(r, " Save & Close ", false);
		Supplier_List_Dialog l = P3TestApp.waitForWindow(Supplier_List_Dialog.class);
		P3TestApp.waitFor(() -> supplier(company));
		P3TestApp.click(l, "    Close    ", true);
		waitGone(l);
	}

	static Data_Table_Row supplier(String company)
	{
		for (Data_Table_Row row : Data_TableSuppliers.get_Pointer().getRecords())
			if (company.equals(row.getVal(Data_TableSuppliers.COMPANY))) return row;
		return null;
	}

	/** types the answer into the showing input dialog (after checking its question) and presses OK */
	static void answerInput(String answer, String question) throws Exception
	{
		JDialog d = P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && P3TestApp.find((JDialog) w, JOptionPane.class).size() > 0
						&& P3TestApp.find((JDialog) w, JTextField.class).size() > 0) return (JDialog) w;
			return null;
		});
		if (question != null) assertTrue(message(d).startsWith(question), message(d));
		P3TestApp.onEdt(() -> P3TestApp.find(d, JTextField.class).get(0).setText(answer));
		P3TestApp.click(d, "OK", false);
		waitGone(d);
	}

	// J09: Exit saves the list settings and the user settings file, then leaves (System.exit is held back here).
	@Test
	void exitSavesTheSettingsBeforeLeaving() throws Exception
	{
		MainApplicationPanel map = map();
		File settings = new File(P3TestApp.workDir, "userinfo.p3x");
		long before = settings.lastModified();
		AtomicInteger width = new AtomicInteger();
		P3TestApp.onEdt(() -> {
			TableColumn c = map.lpc.rfqList.jTMainList.getColumnModel().getColumn(0);
			c.setPreferredWidth(c.getWidth() + 37);
			map.lpc.rfqList.jTMainList.doLayout();
			width.set(c.getWidth());
		});
		Thread.sleep(1100);		// file times have 1 s steps on some file systems

		AtomicInteger exitStatus = new AtomicInteger(-1);
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkPermission(Permission perm, Object context)
			{
			}

			@Override
			public void checkExit(int status)
			{
				exitStatus.set(status);
				throw new SecurityException("exit held back by the test");
			}
		});
		try
		{
			SwingUtilities.invokeAndWait(map.jBExit::doClick);
		}
		catch (Exception expected)
		{
			// the SecurityException of the held-back exit
		}
		finally
		{
			System.setSecurityManager(old);
		}
		try
		{
			assertEquals(0, exitStatus.get(), "the program asked to exit");
			assertFalse(Global.mainFrameHome.isVisible(), "main window taken down");
			assertTrue(map.savedone);
			assertEquals(0, Data_User_Settings.get_Pointer().getLicenseType(), "still not registered after the save");
			assertNull(map.userLock, "user lock released");
			assertTrue(settings.lastModified() > before, "settings file saved");
			String saved = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
			assertTrue(saved.contains("<UE>" + P3TestApp.EMAIL + "</UE>"), saved);
			assertTrue(saved.contains("w=&quot;" + width.get() + "&quot;") || saved.contains("w=\"" + width.get() + "\""), "job list column width " + width.get() + " saved");
		}
		finally
		{
			// put the program back the way the other tests need it
			P3TestApp.onEdt(() -> Global.mainFrameHome.setVisible(true));
			map.savedone = false;
			map.userLock = new NetLock();
			map.userLock.lock();
		}
	}

	// J03: Backup Recovery Mode lets the user pick a settings file by its e-mail, and sends nothing to the server.
	@Test
	void backupRecoveryPicksASettingsFileAndBlocksServerTraffic() throws Exception
	{
		File a = new File(P3TestApp.workDir, "settingT03A.user");
		File b = new File(P3TestApp.workDir, "settingT03B.user");
		Files.write(a.toPath(), "<xml>\n<UE>first.t03@printco.example</UE>\n</xml>\n".getBytes(StandardCharsets.UTF_8));
		Files.write(b.toPath(), "<xml>\n<UE>second.t03@printco.example</UE>\n</xml>\n".getBytes(StandardCharsets.UTF_8));
		try
		{
			// the pick JExpeditor makes before the start (without starting a second program)
			Class<?> uc = Class.forName("sun.misc.Unsafe");
			Field uf = uc.getDeclaredField("theUnsafe");
			uf.setAccessible(true);
			Object unsafe = uf.get(null);
			JExpeditor je = (JExpeditor) uc.getMethod("allocateInstance", Class.class).invoke(unsafe, JExpeditor.class);
			Method pick = JExpeditor.class.getDeclaredMethod("checkForAutoBackupSituation");
			pick.setAccessible(true);
			AtomicReference<Throwable> failed = new AtomicReference<Throwable>();
			SwingUtilities.invokeLater(() -> {
				try
				{
					pick.invoke(je);
				}
				catch (Throwable t)
				{
					failed.set(t);
				}
			});
			JDialog d = dialog("Backup Recovery Mode");
			assertTrue(message(d).contains("limited to only accessing work you have already done"), message(d));
			@SuppressWarnings("unchecked")
			JComboBox<Object> emails = P3TestApp.find(d, JComboBox.class).get(0);
			P3TestApp.onEdt(() -> emails.setSelectedItem("second.t03@printco.example"));
			P3TestApp.click(d, "OK", false);
			JDialog chose = P3TestApp.waitFor(() -> {
				JDialog c = showingDialog("Command Argument Error");
				return c != null && message(c).startsWith("You chose") ? c : null;
			});
			assertTrue(message(chose).contains("settingT03B.user"), message(chose));
			P3TestApp.click(chose, "OK", false);
			waitGone(chose);
			assertNull(failed.get());
			assertEquals("settingT03B.user", Global.backupRecoveryUserSettingFileName);
		}
		finally
		{
			Global.backupRecoveryUserSettingFileName = "";
			a.delete();
			b.delete();
		}

		// in the mode every server request is refused before it leaves the program
		AtomicBoolean sent = new AtomicBoolean(true);
		Thread t;
		Global.BackupRecoveryMode = true;
		try
		{
			t = new Thread(() -> {
				ServerRequest sr = new ServerRequest();
				sr.setRequestTypeAndContent("GetStatus", null);
				sent.set(sr.doRequest());
			});
			t.start();
			JDialog err = dialog("Backup Recovery Mode - Request Error");
			P3TestApp.click(err, "OK", false);
			t.join(30_000);
		}
		finally
		{
			Global.BackupRecoveryMode = false;
		}
		assertFalse(sent.get(), "request refused in Backup Recovery Mode");
	}

	// J05: in Safe Mode the actions are refused with the Safe Mode alert; leaving the enterprise folder chooser
	// keeps the folder.
	@Test
	void safeModeBlocksActionsAndFolderChooserCancelKeepsFolder() throws Exception
	{
		int jobs = Data_TableJobs.get_Pointer().getRowCount();
		Global.restrict = true;
		try
		{
			later(map().miNewJob);
			RestrictedMode_Dialog rd = P3TestApp.waitForWindow(RestrictedMode_Dialog.class);
			assertEquals("Safe Mode Alert", rd.getTitle());
			P3TestApp.click(rd, RestrictedMode_Dialog.RestrictedMsg, false);
			waitGone(rd);
			assertEquals(jobs, Data_TableJobs.get_Pointer().getRowCount(), "no job created in Safe Mode");
		}
		finally
		{
			Global.restrict = false;
		}

		Data_User_Settings user = Data_User_Settings.get_Pointer();
		String folder = user.getJobDirectory();
		AtomicInteger result = new AtomicInteger(-1);
		SwingUtilities.invokeLater(() -> result.set(user.setEnterpriseDataPath(map())));
		JDialog chooser = dialog("Enterprise Data File Folder Selector");
		JFileChooser fc = P3TestApp.find(chooser, JFileChooser.class).get(0);
		P3TestApp.onEdt(fc::cancelSelection);
		P3TestApp.waitFor(() -> result.get() >= 0);
		assertEquals(1, result.get(), "cancelled");
		assertEquals(folder, user.getJobDirectory());
	}

	// J84: Update Application asks the licence host for the files; it refuses, nothing is replaced, no restart.
	@Test
	void updateApplicationIsRefusedAndReplacesNothing() throws Exception
	{
		later(map().miUApp);
		JDialog d = P3TestApp.waitForWindow(Application_Update_Dialog.class);
		P3TestApp.click(d, "Update Now", false);
		int failures = 0;
		while (d.isShowing() || showingDialog("Update Failed") != null)
		{
			JDialog f = showingDialog("Update Failed");
			if (f != null)
			{
				assertTrue(message(f).startsWith("Unable to connect"), message(f));
				P3TestApp.click(f, "OK", true);
				failures++;
				P3TestApp.waitFor(() -> !f.isShowing());
			}
			else if (failures >= 4 && ((Application_Update_Dialog) d).jButton_close.isEnabled())
			{
				P3TestApp.click(d, "Close", true);
			}
			Thread.sleep(100);
		}
		assertEquals(4, failures, "pd4ml libraries and p3update.jar refused");
		assertFalse(map().dop3update, "no restart for an update");
		assertFalse(map().allowupdates);
		for (String name : new String[] {"lib/pd4ml.jar", "lib/pd4ml_rc.jar", "lib/ss_css2.jar", "p3update.new", "p3update.jar", "valnolia.new"})
			assertFalse(new File(P3TestApp.workDir, name).exists(), name);
		assertTrue(Global.mainFrameHome.isShowing());
	}

	// J85: View System Information shows the servers in use and the log of comm requests.
	@Test
	void systemInformationShowsServersAndRequests() throws Exception
	{
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		later(map().miSystemInfo);
		SysInfo si = P3TestApp.waitForWindow(SysInfo.class);
		String info = si.jTextArea_info.getText();
		assertTrue(info.contains("Comm Server: " + user.getComURL()), info);
		assertTrue(user.getComURL().contains("127.0.0.1"), user.getComURL());
		assertTrue(info.contains("NetPlus Server: Not NetPlus"), info);
		assertTrue(info.contains("License Server: " + user.getLicURL()), info);
		assertFalse(si.jBshowNPQ.isVisible(), "no NetPlus requests for a local user");
		P3TestApp.click(si, "Comm Requests", false);
		Util_TextAreaDialog log = P3TestApp.waitForWindow(Util_TextAreaDialog.class);
		assertTrue(java.util.regex.Pattern.compile("\t(LicenseUpdate|FetchPrices|FetchReset|GetStatus|RFQ|Reminder|Award|Decline|Order|Proposal|GeneralEmail)\t")
				.matcher(log.jta.getText()).find(), log.jta.getText());
		P3TestApp.onEdt(log::dispose);
		P3TestApp.click(si, "Close", false);
		waitGone(si);
	}

	// J86, J87: the portal without an address is refused with a message; the web-link buttons follow the user's
	// links; the help pages are addressed on the configured help site for this customer.
	@Test
	void portalWebLinksAndHelpAddresses() throws Exception
	{
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		assertEquals("", Data_User_Settings.getEnterpriseString("portal_url"));
		later(map().miPortal);
		JDialog p = dialog("P3Browser");
		assertEquals("No web address is set for this page.", message(p));
		P3TestApp.click(p, "OK", false);
		waitGone(p);

		MainApplicationPanel.AdvButtonBar bar = map().jTBBottomButtons;
		try
		{
			user.webLink2 = "http://127.0.0.1:9/supplier-portal";
			P3TestApp.onEdt(bar::refreshDist);
			assertEquals(!user.webLink1.isEmpty(), bar.jBWebLinks[0].isVisible());
			assertTrue(bar.jBWebLinks[1].isVisible());
			assertEquals(user.webLink2, bar.jBWebLinks[1].link);
			assertEquals("Website " + user.webLink2, bar.jBWebLinks[1].getToolTipText());
		}
		finally
		{
			user.webLink2 = "";
			P3TestApp.onEdt(bar::refreshDist);
		}
		assertFalse(bar.jBWebLinks[1].isVisible());

		String help = Global.helpURL;
		assertTrue(help.startsWith("http://" + Global.P3MasterDomain + "/help/index.php?v="), help);
		assertTrue(help.endsWith("&i=" + user.custid + "&p="), help);
		assertTrue(Global.P3MasterDomain.startsWith("127.0.0.1:"), Global.P3MasterDomain);
	}

	// J88: the tips come back after "Close" and stay away after "Close & Do Not Show Again", saved for the user.
	@Test
	void startUpTipsCanBeSwitchedOff() throws Exception
	{
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		File settings = new File(P3TestApp.workDir, "userinfo.p3x");
		later(map().jmiStartUpJL);
		Start_Up_Tips_Dialog tip = P3TestApp.waitForWindow(Start_Up_Tips_Dialog.class);
		assertEquals("Job List Tips", tip.jLTitle.getText());
		P3TestApp.click(tip, "Close", true);
		waitGone(tip);
		assertEquals('Y', user.dontShow.charAt(15));

		P3TestApp.onEdt(() -> Start_Up_Tips_Dialog.showStartUpTip(map().lpc, 15));
		Start_Up_Tips_Dialog again = P3TestApp.waitForWindow(Start_Up_Tips_Dialog.class);
		P3TestApp.click(again, "Close & Do Not Show Again", true);
		waitGone(again);
		assertEquals('N', user.dontShow.charAt(15));
		String saved = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved.contains("<DSH>" + user.dontShow + "</DSH>"), "tips setting saved");

		P3TestApp.onEdt(() -> Start_Up_Tips_Dialog.showStartUpTip(map().lpc, 15));
		Thread.sleep(500);
		for (Window w : Window.getWindows())
			assertFalse(w instanceof Start_Up_Tips_Dialog && w.isShowing(), "tip switched off");
	}

	// J89: the about box names the release; the licence agreement shows its text and the user's (absent) licence.
	@Test
	void aboutBoxAndLicenceAgreement() throws Exception
	{
		later(map().miAbout);
		JDialog about = dialog("About the " + Global.mainAppName);
		assertTrue(message(about).contains("Release: " + Global.getReleaseText('v')), message(about));
		P3TestApp.click(about, "OK", false);
		waitGone(about);

		SwingUtilities.invokeLater(() -> new License_Dialog(Global.mainFrameHome, true, true).setVisible(true));
		License_Dialog ld = P3TestApp.waitForWindow(License_Dialog.class);
		assertTrue(ld.jTAText.getText().startsWith("ORBIT LABS SOFTWARE LICENSE AGREEMENT"), ld.jTAText.getText());
		assertEquals("Your license: Not Registered", ld.jLStatus.getText());
		P3TestApp.click(ld, "Close", false);
		waitGone(ld);
		P3TestApp.onEdt(ld::dispose);
	}
}
