package com.valnolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * J02: the web launch, through the browser applet P3Applet and through `JExpeditor -jnlp`. Each start is its own Java
 * program, so it runs in a second JVM (for the applet the AppletHost stand-in hands it the page's params); main() below
 * drives its dialogs like a user and reports what it saw on standard output. It runs first in the web test JVM,
 * before that JVM starts its own program (one program a machine).
 */
@Order(1)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class WebLaunchTest
{
	/**
	 * The same account is passed to every start, so the second start finds the records made by the
	 * first.
	 */
	static final String WEB_EMAIL = "launch.buyer@printco.example";
	static final String WEB_PASSWORD = "launch4me";

	@BeforeAll
	static void start() throws Exception
	{
		P3TestApp.startServer();
	}

	// J02: the applet page signs in (a new account on the first sign-in), reaches the main window as a NetPlus user
	// and a supplier and a job are made there; after the exit a -jnlp start of the same user lists both again,
	// read from the stand-in's NetPlus folder; neither start writes its settings into its working folder, and the
	// locks the program took are released on exit.
	@Test
	@Order(1)
	void webLaunchSignsInAndKeepsRecordsOnTheNetPlusService() throws Exception
	{
		// A tag from the clock, such as "Web 48213", ties the later listing to records made in
		// this run.
		String tag = "Web " + System.currentTimeMillis() % 100000;
		String made = run("first", "applet", "make:" + tag, "email=" + WEB_EMAIL, "password=" + WEB_PASSWORD, "comurl=" + comurl());
		assertTrue(made.contains("[page] main window netplus=true api=https://" + host() + "/api"), made);
		assertTrue(made.contains("[page] made " + tag), made);
		assertTrue(made.contains("[page] exit 0"), made);
		// Takes the text after "custid=" (7 characters) up to the next whitespace, from the
		// child's main-window line.
		String custid = made.substring(made.indexOf("custid=") + 7).split("\\s")[0];
		File store = new File(P3TestApp.serverDir, "netplus/" + custid);
		assertTrue(store.isDirectory(), "enterprise folder in the stand-in's store\n" + made);
		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(store.toPath()))
		{
			// A lock file left in the enterprise folder would mean a lock was not released on
			// exit.
			assertFalse(files.anyMatch(f -> f.toString().endsWith(".LOK")), "locks released on exit");
		}

		String listed = run("second", "jnlp", "list", "-comurl", "https://" + comurl(), "-email", WEB_EMAIL, "-psw", WEB_PASSWORD);
		assertTrue(listed.contains("[page] main window netplus=true"), listed);
		assertTrue(listed.contains("[page] supplier " + tag + " Supply"), listed);
		assertTrue(listed.contains("[page] job file " + tag + " Job"), "the job file is read from the stand-in\n" + listed);
	}

	// J02: a later sign-in with a wrong password is refused with the stand-in's message; the login dialog's own limit
	// of tries ends the program after the fourth without opening the main window.
	@Test
	@Order(2)
	void wrongPasswordIsRefusedAndTheTriesAreLimited() throws Exception
	{
		String log = run("third", "jnlp", "refuse", "-comurl", "https://" + comurl(), "-email", WEB_EMAIL, "-psw", "notmypassword");
		// Five refusals: the start-up check, then the four tries that main() makes at most.
		assertEquals(5, count(log, "[page] dialog Login Failed -> (Login failed: wrong password for " + WEB_EMAIL + ")"), "start-up check and four tries refused\n" + log);
		assertTrue(log.contains("(Too Many login attempts, try later)"), log);
		assertFalse(log.contains("[page] main window"), log);
		assertTrue(log.contains("[page] exit 1"), "exit after too many failed logins\n" + log);
	}

	static String comurl()
	{
		return P3TestApp.comUrl.substring("https://".length());
	}

	static String host()
	{
		// The part before the first '/', which is "host:port" in the example above.
		return comurl().substring(0, comurl().indexOf('/'));
	}

	/** Runs one start of the program in a JVM of its own in a fresh working folder; its output. */
	static String run(String name, String... args) throws Exception
	{
		File dir = new File(P3TestApp.workDir.getParentFile(), "p3test-" + name);
		P3TestApp.clear(dir);
		// Home and temp folders inside the work folder keep each start from reading or leaving
		// settings elsewhere.
		new File(dir, "home").mkdirs();
		new File(dir, "tmp").mkdirs();
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("-Duser.home=" + new File(dir, "home"));
		cmd.add("-Djava.io.tmpdir=" + new File(dir, "tmp"));
		// The child has to reach the same test server and trust its certificate, so these settings
		// are passed on.
		for (String p : new String[] {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "p3.commServer", "p3.licenseServer", "p3.netPlusServer", "p3.masterDomain"})
			cmd.add("-D" + p + "=" + System.getProperty(p));
		cmd.add(WebLaunchTest.class.getName());
		for (String a : args) cmd.add(a);
		Process program = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		// The output is read to the end before waiting, so the child cannot block on a full pipe.
		// This also means it ends about when the child does.
		byte[] out = program.getInputStream().readAllBytes();
		// 150 s covers the child's own 120 s loop plus margin.
		assertTrue(program.waitFor(150, TimeUnit.SECONDS), "program ended");
		// The exit code is appended as a "[page] exit" line so the tests can match it like any
		// other output.
		String log = new String(out, StandardCharsets.UTF_8) + "\n[page] exit " + program.exitValue() + "\n";
		System.out.println(log);
		assertTrue(log.contains("[page] params email=" + WEB_EMAIL), log);
		// The settings file must not appear in the working folder of a web start.
		assertFalse(new File(dir, "userinfo.p3x").exists(), "no local settings written");
		return log;
	}

	static int count(String s, String what)
	{
		int n = 0;
		// Restarts one character past each match, so overlapping matches are counted too.
		for (int i = s.indexOf(what); i >= 0; i = s.indexOf(what, i + 1)) n++;
		return n;
	}

	// ****************************************************************************
	// ******************* the user: runs in the second JVM ***********************
	// ****************************************************************************

	/** args: applet|jnlp, make:<tag>|list|refuse, then the page's params or the command line */
	public static void main(String[] args) throws Exception
	{
		// Drops the two script arguments; the rest goes to the launcher unchanged.
		String[] launch = java.util.Arrays.copyOfRange(args, 2, args.length);
		P3TestApp.userEmail = WEB_EMAIL;
		P3TestApp.userPassword = WEB_PASSWORD;
		// The program runs on its own thread so this thread can watch and answer its windows.
		new Thread(() -> {
			try
			{
				if (args[0].equals("applet")) applethost.AppletHost.main(launch);
				else
				{
					List<String> cmd = new ArrayList<String>(java.util.Arrays.asList(launch));
					cmd.add(0, "-jnlp");
					JExpeditor.main(cmd.toArray(new String[0]));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}, "page").start();
		// Identity-based, so each dialog is reported once even while it stays open.
		Set<Window> seen = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
		boolean params = false;
		int logins = 0;
		long lastLogin = 0;
		long until = System.currentTimeMillis() + 120_000;
		while (System.currentTimeMillis() < until)
		{
			if (!params && Global.applet_email != null && !Global.applet_email.isEmpty())
			{
				System.out.println("[page] params email=" + Global.applet_email + " web=" + Global.isWebLaunched);
				params = true;
			}
			P3_Comm.LoginDialog login = null;
			boolean pane = false;
			for (Window w : Window.getWindows())
			{
				if (!(w instanceof JDialog) || !w.isShowing()) continue;
				JDialog d = (JDialog) w;
				if (d instanceof P3_Comm.LoginDialog) login = (P3_Comm.LoginDialog) d;
				else if (d instanceof Exception_Dialog && seen.add(d))
					for (javax.swing.text.JTextComponent t : P3TestApp.find(d, javax.swing.text.JTextComponent.class))
						System.out.println("[page] error " + d.getTitle() + ": " + t.getText());
				else if (P3TestApp.find(d, JOptionPane.class).size() > 0 && seen.add(d))
				{
					pane = true;
					String msg = String.valueOf(P3TestApp.find(d, JOptionPane.class).get(0).getMessage()).replace('\n', ' ');
					System.out.println("[page] dialog " + d.getTitle() + " -> (" + msg + ")");
				}
			}
			// Answered only while no message box is up, at least 1.5 s apart and at most 4 times.
			// Any login dialog gets a wrong password, which is what the refuse run counts on.
			if (login != null && !pane && System.currentTimeMillis() - lastLogin > 1500 && logins < 4)
			{
				P3_Comm.LoginDialog ld = login;
				System.out.println("[page] login as " + ld.jTUsername.getText());
				SwingUtilities.invokeAndWait(() -> ld.jPPassword.setText("stillnotmine"));
				SwingUtilities.invokeLater(ld.jButton_OK::doClick);
				logins++;
				lastLogin = System.currentTimeMillis();
			}
			P3TestApp.answerDialogs();
			// Work starts only once no modal dialog is showing, so the scripted clicks are not
			// blocked.
			if (Global.mainFrameHome != null && Global.mainFrameHome.isShowing() && Global.mainApplicationPanel != null && !P3TestApp.modalShowing())
			{
				Data_User_Settings user = Data_User_Settings.get_Pointer();
				System.out.println("[page] main window netplus=" + user.isRemoteDataUser() + " api=" + user.getAPIURL() + " custid=" + user.custid);
				work(args[1]);
				System.out.println("[page] closing");
				SwingUtilities.invokeLater(Global.mainApplicationPanel.jBExit::doClick);
				// The exit is expected to end the JVM during this pause. If it does not, the loop
				// is left and the child ends with code 3.
				Thread.sleep(30_000);
				break;
			}
			Thread.sleep(200);
		}
		System.out.println("[page] still running");
		System.exit(3);
	}

	static void work(String script) throws Exception
	{
		// About 3 s (15 × 200 ms) of answering the start-up dialogs before the script begins.
		for (int i = 0; i < 15; i++)
		{
			P3TestApp.answerDialogs();
			Thread.sleep(200);
		}
		if (script.startsWith("make:"))
		{
			String tag = script.substring(5);
			SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.jButton_SuppliersMouseClicked(true));
			Supplier_Record_Dialog r = RecordsTest.win(Supplier_Record_Dialog.class);
			P3TestApp.onEdt(() -> r.jTFCompany.setText(tag + " Supply"));
			P3TestApp.click(r, " Save & Close ", false);
			Supplier_List_Dialog l = RecordsTest.win(Supplier_List_Dialog.class);
			P3TestApp.waitFor(() -> RecordsTest.supplier(tag + " Supply"));
			P3TestApp.click(l, "    Close    ", true);
			ListsTest.newJob(tag + " Job", Util_JobStatus.PLANNING, 10, "250", true);
			System.out.println("[page] made " + tag);
		}
		else if (script.equals("list"))
		{
			for (Data_Table_Row row : Data_TableSuppliers.get_Pointer().getRecords())
				System.out.println("[page] supplier " + row.getVal(Data_TableSuppliers.COMPANY));
			for (Data_Table_Row row : Data_TableJobs.get_Pointer().getRecords())
			{
				String fn = row.getVal(Data_TableJobs.JOBFILENAME);
				// Each job file is loaded, which shows it is read from the server and not only
				// listed.
				System.out.println("[page] job file " + ListsTest.load(fn).job_Record.getStringValue("PRJDESC"));
			}
		}
	}
}
