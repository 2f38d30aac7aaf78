/*
 * STAND-IN for the web browser's Java plug-in, which loaded P3Applet from the vendor's web page: no browser here
 * runs applets any more. It does the browser's part and nothing else: it puts the applet in a window, hands it the
 * <param> values of the page as name=value arguments, and calls init() and start(); documents the applet asks the
 * browser to show are handed on to the desktop's browser where there is one.
 * Usage: java -cp <class path> applethost.AppletHost email=me@example.com password=... cid=... comurl=127.0.0.1:8443/p3script/p3comm_rq.php
 */
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.valnolia.P3Applet;

@SuppressWarnings({"deprecation", "removal"})
public class AppletHost implements AppletStub, AppletContext
{
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, InputStream> streams = new HashMap<String, InputStream>();
	final P3Applet applet = new P3Applet();

	public static void main(String[] args) throws Exception
	{
		AppletHost host = new AppletHost();
		for (String a : args)
		{
			int eq = a.indexOf('=');
			if (eq > 0) host.params.put(a.substring(0, eq), a.substring(eq + 1));
		}
		SwingUtilities.invokeAndWait(() -> {
			JFrame page = new JFrame("P3 - applet page");
			page.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			host.applet.setStub(host);
			page.getContentPane().add(host.applet);
			page.setSize(520, 160);
			page.setVisible(true);
			host.applet.init();
		});
		host.applet.start();
	}

	// ******************************** AppletStub ********************************
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return getCodeBase(); }
	public URL getCodeBase()
	{
		try
		{
			return new URL("https://" + params.getOrDefault("comurl", "127.0.0.1/"));
		}
		catch (Exception e)
		{
			return null;
		}
	}
	public String getParameter(String name) { return params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { applet.setSize(width, height); }

	// ******************************* AppletContext ******************************
	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return name.equals(params.get("name")) ? applet : null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target)
	{
		try
		{
			Desktop.getDesktop().browse(url.toURI());
		}
		catch (Exception e)
		{
			System.out.println("Browser page asked for: " + url);
		}
	}
	public void showStatus(String status) { System.out.println(status); }
	public void setStream(String key, InputStream stream) { streams.put(key, stream); }
	public InputStream getStream(String key) { return streams.get(key); }
	public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }
}
