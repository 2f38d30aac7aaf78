package com.valnolia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program once per test JVM the way a user does on a fresh working folder: the comm-server stand-in on
 * this machine, JExpeditor.main with -comurl pointing at it, the first-run New_User_Dialog filled in, the licence
 * prompts answered as an unregistered user answers them. Tests then work through the running program's objects.
 * With -Dp3test.web=true (the Web*Test classes, target/p3test-web) it is the web launch instead: JExpeditor -jnlp with
 * the e-mail and password of a web user, who signs in on the stand-in and keeps its data on its NetPlus service.
 */
public class P3TestApp
{
	public static final String EMAIL = "buyer@printco.example";
	public static final String PASSWORD = "secret99";
	public static final String WEB_EMAIL = "web.buyer@printco.example";
	public static final String WEB_PASSWORD = "websecret7";
	static final boolean WEB = Boolean.getBoolean("p3test.web");
	static String userEmail = WEB ? WEB_EMAIL : EMAIL;		// what the first-run dialog is answered with
	static String userPassword = WEB ? WEB_PASSWORD : PASSWORD;

	static File workDir;
	static File serverDir;
	static String comUrl;
	static boolean started;
	static boolean serverStarted;
	static final List<Window> answered = new ArrayList<Window>();
	static final List<String> dialogsSeen = new ArrayList<String>();

	public static synchronized void start() throws Exception
	{
		if (started) return;
		startServer();
		String[] args = WEB ? new String[] {"-jnlp", "-comurl", comUrl, "-email", WEB_EMAIL, "-psw", WEB_PASSWORD} : new String[] {"-comurl", comUrl};
		Thread main = new Thread(() -> JExpeditor.main(args), "P3 main");
		// Daemon, so a main() that never returns does not keep the test JVM alive.
		main.setDaemon(true);
		main.start();
		long until = System.currentTimeMillis() + 120_000;
		while (System.currentTimeMillis() < until)
		{
			answerDialogs();
			// Leaves only when main() has returned, the main window shows and no modal dialog is
			// up; after 120 s it falls through, and the timer wait below then fails with a report.
			if (!main.isAlive() && Global.mainFrameHome != null && Global.mainFrameHome.isShowing() && !modalShowing()) break;
			Thread.sleep(200);
		}
		// the start-up tips and licence nags come after the main window opens
		for (int i = 0; i < 25; i++)
		{
			answerDialogs();
			Thread.sleep(200);
		}
		// the tests fire the background processor's timers themselves (SessionTest): its price fetch 3 minutes
		// after start-up would otherwise take the supplier answers that another test is waiting for
		for (String name : new String[] {"licenseUpdate", "priceUpdate"})
			try
			{
				// waitFor throws AssertionError if the timer is still null after 30 s; the catch
				// adds the dialogs seen and the stacks of threads running program code.
				waitFor(() -> timer(name)).stop();
			}
			catch (AssertionError e)
			{
				StringBuilder threads = new StringBuilder();
				for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
					if (java.util.Arrays.toString(t.getValue()).contains("valnolia") && t.getKey() != Thread.currentThread())
						threads.append("\n" + t.getKey().getName() + java.util.Arrays.toString(t.getValue()).replace(", ", "\n  "));
				throw new AssertionError("the main window did not finish starting; showing: " + BidsTest.showing() + "\nseen: " + dialogsSeen + threads, e);
			}
		started = true;
	}

	/** The comm-server stand-in on a fresh store, and a fresh working folder for the program. */
	static synchronized void startServer() throws Exception
	{
		if (serverStarted) return;
		workDir = new File(System.getProperty("user.dir"));
		serverDir = new File(workDir.getParentFile(), workDir.getName() + "-server");
		// Guard, since clear() below empties the working folder outright.
		if (!workDir.getName().equals(WEB ? "p3test-web" : "p3test")) throw new IllegalStateException("tests must run in target/p3test or p3test-web, not " + workDir);
		clear(workDir);
		clear(serverDir);
		new File(System.getProperty("java.io.tmpdir")).mkdirs();
		new File(System.getProperty("user.home")).mkdirs();
		startCommServer();
		serverStarted = true;
	}

	/** The Background_Processor's timer of this name (null before its thread has made it). */
	static javax.swing.Timer timer(String name)
	{
		try
		{
			java.lang.reflect.Field f = Background_Processor.class.getDeclaredField(name);
			f.setAccessible(true);
			// Null until the processor exists, which keeps waitFor polling.
			return Background_Processor.getPointer() == null ? null : (javax.swing.Timer) f.get(Background_Processor.getPointer());
		}
		catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
	}

	static void clear(File dir) throws Exception
	{
		// Deletes children before their parents (reverse path order), so each directory is empty
		// when its turn comes; the folder itself is kept and recreated if absent.
		if (dir.exists()) Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).filter(f -> !f.equals(dir)).forEach(File::delete);
		dir.mkdirs();
	}

	static void startCommServer() throws Exception
	{
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		File ks = new File(serverDir, "keystore.p12");
		File cer = new File(serverDir, "p3server.cer");
		File ts = new File(serverDir, "truststore.p12");
		run(keytool, "-genkeypair", "-alias", "p3server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1",
				"-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit");
		run(keytool, "-exportcert", "-rfc", "-alias", "p3server", "-keystore", ks.getPath(), "-storepass", "changeit", "-file", cer.getPath());
		run(keytool, "-importcert", "-noprompt", "-alias", "p3server", "-file", cer.getPath(), "-storetype", "PKCS12", "-keystore", ts.getPath(), "-storepass", "changeit");
		System.setProperty("javax.net.ssl.trustStore", ts.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		p3server.CommServer.main(new String[] {Integer.toString(port), serverDir.getPath(), ks.getPath(), "changeit"});
		comUrl = "https://127.0.0.1:" + port + "/p3script/p3comm_rq.php";
		System.setProperty("p3.commServer", "127.0.0.1:" + port + "/p3script/p3comm_rq.php");
		System.setProperty("p3.licenseServer", "127.0.0.1:" + port);
		System.setProperty("p3.netPlusServer", "127.0.0.1:" + port + "/p3script/p3netplus.php");
		System.setProperty("p3.masterDomain", "127.0.0.1:" + port);
	}

	static void run(String... cmd) throws Exception
	{
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Drains the output before waitFor, so keytool cannot stall on a full pipe.
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
	}

	// ****************************************************************************
	// ************************** driving the windows *****************************
	// ****************************************************************************

	static boolean modalShowing()
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) return true;
		return false;
	}

	/** Answers the dialogs of the start-up path as a new, unregistered user does. */
	static void answerDialogs() throws Exception
	{
		for (Window w : Window.getWindows())
		{
			if (!(w instanceof JDialog) || !w.isShowing()) continue;
			JDialog d = (JDialog) w;
			// Polling repeats every 200 ms while the dialog still shows, so each New_User_Dialog
			// is filled in only once.
			if (d instanceof New_User_Dialog && !answered.contains(d))
			{
				answered.add(d);
				New_User_Dialog nu = (New_User_Dialog) d;
				onEdt(() -> {
					nu.email_Field.setText(userEmail);
					nu.password_Field.setText(userPassword);
					nu.jCheckBoxAgree.setSelected(true);
				});
				note(d, "filled in");
				// Not waited on: Continue may open a modal dialog, and invokeAndWait would then
				// block this polling thread.
				click(d, "Continue", false);
			}
			else if (d instanceof Start_Up_Tips_Dialog) onEdt(() -> d.dispose());
			else if (find(d, JOptionPane.class).size() > 0)
			{
				// Labels in order of preference; the first one showing wins, and null leaves the
				// dialog open.
				String answer = firstButton(d, "No", "Remind Me Later", "OK", "Leave Browser Running");
				note(d, answer);
				if (answer != null) click(d, answer, false);
			}
		}
	}

	static void note(JDialog d, String answer)
	{
		String line = d.getTitle() + " -> " + answer;
		// The same dialog is met on every poll, so only a change from the previous line is
		// recorded.
		if (dialogsSeen.isEmpty() || !dialogsSeen.get(dialogsSeen.size() - 1).equals(line))
		{
			dialogsSeen.add(line);
			System.out.println("[P3TestApp] dialog " + line);
		}
	}

	static String firstButton(Container c, String... texts)
	{
		for (String t : texts)
			for (AbstractButton b : find(c, AbstractButton.class))
				if (t.equals(b.getText()) && b.isShowing()) return t;
		return null;
	}

	public static <T extends Component> List<T> find(Container c, Class<T> type)
	{
		List<T> out = new ArrayList<T>();
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k)) out.add(type.cast(k));
			// Depth-first; a matching container is listed before its own matches.
			if (k instanceof Container) out.addAll(find((Container) k, type));
		}
		return out;
	}

	/** Clicks the showing button with this text; with wait, returns only when what it started has finished. */
	public static void click(Container c, String text, boolean wait) throws Exception
	{
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()) && b.isShowing())
			{
				// With wait this blocks until doClick returns, which is after any modal dialog it
				// opens has closed.
				if (wait) SwingUtilities.invokeAndWait(b::doClick);
				else SwingUtilities.invokeLater(b::doClick);
				return;
			}
		throw new AssertionError("no button " + text + " in " + c);
	}

	public static void onEdt(Runnable r) throws Exception
	{
		// invokeAndWait throws if called on the EDT, so an action already there runs directly.
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else SwingUtilities.invokeAndWait(r);
	}

	/** Runs an action on the EDT without waiting (it may open a modal dialog); the flag turns true when it returned. */
	static AtomicBoolean later(Runnable r)
	{
		AtomicBoolean done = new AtomicBoolean();
		SwingUtilities.invokeLater(() -> {
			try
			{
				r.run();
			}
			finally
			{
				done.set(true);
			}
		});
		return done;
	}

	/** The job, project and rate-card lists of the main window. */
	static List_Panel_Combined lists()
	{
		return Global.mainApplicationPanel.lpc;
	}

	/** Waits up to 30 s for a value that is not null (or not false). */
	public static <T> T waitFor(Supplier<T> what) throws Exception
	{
		long until = System.currentTimeMillis() + 30_000;
		while (System.currentTimeMillis() < until)
		{
			T v = what.get();
			// Boolean.FALSE counts as not ready, so a Supplier<Boolean> works as a condition.
			if (v != null && !Boolean.FALSE.equals(v)) return v;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** The showing dialog of this class, once it is there. */
	public static <T extends Window> T waitForWindow(Class<T> type) throws Exception
	{
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) return type.cast(w);
			return null;
		});
	}
}
