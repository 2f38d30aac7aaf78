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
import org.junit.jupiter.api.Test;

/**
 * J02: the web launch through the browser applet P3Applet. A browser page is its own Java program, so it runs in a
 * second JVM (the AppletHost stand-in hands the applet the page's params); main() below is that browser, driving
 * the dialogs like a user and reporting what it saw on standard output.
 */
public class WebLaunchTest
{
	static final String WEB_EMAIL = "web.buyer@printco.example";

	@BeforeAll
	static void start() throws Exception
	{
		P3TestApp.start();	// the comm server stand-in and its certificate
	}

	// J02: the web login is refused: the login dialog comes up with the page's e-mail, each try is refused, after
	// the fourth the program exits without opening its main window; a second applet page in the same browser is
	// refused while the first is still running.
	@Test
	void webLaunchWithRefusedLoginExitsWithoutOpeningTheProgram() throws Exception
	{
		File dir = new File(P3TestApp.workDir.getParentFile(), "p3test-web");
		P3TestApp.clear(dir);
		new File(dir, "home").mkdirs();
		new File(dir, "tmp").mkdirs();
		String comurl = P3TestApp.comUrl.substring("https://".length());
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("-Duser.home=" + new File(dir, "home"));
		cmd.add("-Djava.io.tmpdir=" + new File(dir, "tmp"));
		for (String p : new String[] {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "p3.commServer", "p3.licenseServer", "p3.netPlusServer", "p3.masterDomain"})
			cmd.add("-D" + p + "=" + System.getProperty(p));
		cmd.add(WebLaunchTest.class.getName());
		cmd.add("email=" + WEB_EMAIL);
		cmd.add("password=notmypassword");
		cmd.add("cid=WEB0042");
		cmd.add("comurl=" + comurl);
		cmd.add("finpage=https://" + comurl.substring(0, comurl.indexOf('/')) + "/goodbye.html");
		Process browser = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		byte[] out = browser.getInputStream().readAllBytes();
		assertTrue(browser.waitFor(150, TimeUnit.SECONDS), "browser program ended");
		String log = new String(out, StandardCharsets.UTF_8);
		System.out.println(log);

		assertTrue(log.contains("[page] params email=" + WEB_EMAIL + " cid=WEB0042 comurl=https://" + comurl + " applet=true web=true"), log);
		String host = comurl.substring(0, comurl.indexOf('/'));
		assertTrue(log.contains("APIRequest GET https://" + host + "/api/password/check failed: 403"), "login asked of the comm server, refused\n" + log);
		assertTrue(log.contains("Browser Instance Old -> Leave Browser Running"), "second page refused\n" + log);
		assertTrue(log.contains("Browser page asked for: https://" + host + "/goodbye.html"), "second page sent to the finish page\n" + log);
		assertEquals(5, count(log, "[page] dialog Login Failed -> OK"), "start-up check and four tries refused\n" + log);
		assertEquals(4, count(log, "[page] login as " + WEB_EMAIL), log);
		assertTrue(log.contains("-> OK (Too Many login attempts, try later)"), log);
		assertFalse(log.contains("[page] main window"), log);
		assertEquals(1, browser.exitValue(), "exit after too many failed logins");
		assertFalse(new File(dir, "userinfo.p3x").exists(), "no local settings written");
	}

	static int count(String s, String what)
	{
		int n = 0;
		for (int i = s.indexOf(what); i >= 0; i = s.indexOf(what, i + 1)) n++;
		return n;
	}

	// ****************************************************************************
	// ***************** the browser: runs in the second JVM **********************
	// ****************************************************************************

	public static void main(String[] params) throws Exception
	{
		Set<Window> seen = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
		new Thread(() -> run(params), "first page").start();
		boolean second = false;
		int logins = 0;
		long lastLogin = 0;
		long until = System.currentTimeMillis() + 120_000;
		while (System.currentTimeMillis() < until)
		{
			if (Global.mainApplicationPanel != null) System.out.println("[page] main window");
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
				else if (P3TestApp.find(d, JOptionPane.class).size() > 0)
				{
					pane = true;
					String answer = P3TestApp.firstButton(d, "Leave Browser Running", "OK");
					if (answer != null && seen.add(d))
					{
						String msg = String.valueOf(P3TestApp.find(d, JOptionPane.class).get(0).getMessage()).replace('\n', ' ');
						System.out.println("[page] dialog " + d.getTitle() + " -> " + answer + " (" + msg + ")");
						P3TestApp.click(d, answer, false);
					}
				}
			}
			if (login != null && !pane)
			{
				if (!second)
				{
					// the page handed the applet its params; now a second page of the same browser starts it again
					System.out.println("[page] params email=" + Global.applet_email + " cid=" + Global.applet_custid + " comurl=" + Global.applet_comurl
							+ " applet=" + Global.isApplet + " web=" + Global.isWebLaunched);
					second = true;
					new Thread(() -> run(params), "second page").start();
				}
				else if (System.currentTimeMillis() - lastLogin > 1500 && logins < 4)
				{
					P3_Comm.LoginDialog ld = login;
					System.out.println("[page] login as " + ld.jTUsername.getText());
					SwingUtilities.invokeAndWait(() -> ld.jPPassword.setText("stillnotmine"));
					SwingUtilities.invokeLater(ld.jButton_OK::doClick);
					logins++;
					lastLogin = System.currentTimeMillis();
				}
			}
			Thread.sleep(200);
		}
		System.out.println("[page] still running");
		System.exit(3);
	}

	static void run(String[] params)
	{
		try
		{
			applethost.AppletHost.main(params);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
