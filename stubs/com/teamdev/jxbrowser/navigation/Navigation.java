// Stand-in for JxBrowser 7's Navigation (com.teamdev.jxbrowser), which no registry serves: loads
// addresses into the browser, with history and navigation events. Loading runs on the calling
// thread, one load at a time: NavigationStarted (an observer may stop() it), LoadStarted, then
// FrameLoadFinished once the page is current, and LoadFinished in every case. It loads data:,
// file: and about: addresses and http(s) on the loopback address only; a link to anything that is
// not HTML or text goes to the StartDownloadCallback; mailto: goes to the system's mail program.
package com.teamdev.jxbrowser.navigation;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Entities;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.download.Download;
import com.teamdev.jxbrowser.download.DownloadTarget;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Observers;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.logging.Logger;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadStarted;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;

import standin.HtmlPdf;

public final class Navigation {

	private static final int HISTORY_SIZE = 50;
	private static final Pattern FILENAME = Pattern.compile("filename\\*?=\"?(?:UTF-8'')?([^\";]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);

	private final Browser browser;
	private final Observers observers = new Observers();
	private final List<String> history = new ArrayList<>();
	private int index = -1;
	private volatile boolean loading;
	private volatile boolean stopped;

	/** Stand-in internal: the navigation of a browser. */
	public Navigation(Browser browser) {
		this.browser = browser;
	}

	public boolean isLoading() {
		return loading;
	}

	public void loadUrl(String url) {
		navigate(url, 0);
	}

	/** Loads the address; returns when it is loaded (every load of the stand-in does). */
	public void loadUrlAndWait(LoadUrlParams params) {
		navigate(params.url(), 0);
	}

	public void reload() {
		navigate(null, 0);
	}

	public void goBack() {
		navigate(null, -1);
	}

	public void goForward() {
		navigate(null, 1);
	}

	/** Stops the navigation that has started (called by a NavigationStarted observer). */
	public void stop() {
		stopped = true;
	}

	public <E> Subscription on(Class<E> eventType, Observer<E> observer) {
		return observers.on(eventType, observer);
	}

	/** Loads url as a new history entry, or with url null the entry at index + step. */
	private synchronized void navigate(String url, int step) {
		int target = index + step;
		boolean fromHistory = url == null;
		if (fromHistory) {
			if (target < 0 || target >= history.size()) return;
			url = history.get(target);
		}
		stopped = false;
		observers.fire(new NavigationStarted(url));
		if (stopped) return;

		if (url.toLowerCase(Locale.ROOT).startsWith("mailto:")) {
			try {
				Desktop.getDesktop().mail(new URI(url));
			} catch (Exception e) {
				Logger.log().warning("No mail program for " + url + ": " + e);
			}
			return;
		}
		loading = true;
		observers.fire(new LoadStarted());
		try {
			Resource r = fetch(url);
			String mime = r.type.toLowerCase(Locale.ROOT);
			if (mime.startsWith("text/html") || mime.startsWith("application/xhtml") || mime.startsWith("text/plain")) {
				String text = new String(r.body, charsetOf(r.type));
				String html = mime.startsWith("text/plain") ? "<html><body><pre>" + Entities.escape(text) + "</pre></body></html>" : text;
				if (fromHistory) {
					index = target;
				} else {
					while (history.size() > index + 1) history.remove(history.size() - 1);
					history.add(url);
					if (history.size() > HISTORY_SIZE) history.remove(0);
					index = history.size() - 1;
				}
				browser.show(html, url);
				observers.fire(new FrameLoadFinished(url));
			} else {
				download(r);
			}
		} catch (Exception e) {
			browser.show("<html><body><h2>This page could not be loaded</h2><p>" + Entities.escape(shorten(url))
					+ "</p><p>" + Entities.escape(String.valueOf(e.getMessage())) + "</p></body></html>", url);
		} finally {
			loading = false;
			observers.fire(new LoadFinished());
		}
	}

	private void download(Resource r) {
		StartDownloadCallback callback = browser.callback(StartDownloadCallback.class);
		if (callback == null) return;	// as in JxBrowser: without this callback, downloads are cancelled
		DownloadTarget suggested = () -> r.name;
		Download download = () -> suggested;
		callback.on(() -> download, target -> {
			try {
				Files.write(target, r.body);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	// LOADING

	private static final class Resource {
		byte[] body;
		String type;
		String name;
	}

	private static Resource fetch(String url) throws IOException {
		Resource r = new Resource();
		String lower = url.toLowerCase(Locale.ROOT);
		if (lower.startsWith("about:")) {
			r.body = new byte[0];
			r.type = "text/html";
		} else if (lower.startsWith("data:")) {
			int comma = url.indexOf(',');
			if (comma < 0) throw new IOException("Malformed data address");
			String meta = url.substring(5, comma);
			String data = url.substring(comma + 1);
			boolean base64 = meta.toLowerCase(Locale.ROOT).endsWith(";base64");
			if (base64) meta = meta.substring(0, meta.length() - 7);
			r.type = meta.isEmpty() ? "text/plain;charset=US-ASCII" : meta;
			r.body = base64 ? Base64.getMimeDecoder().decode(URLDecoder.decode(data.replace("+", "%2B"), StandardCharsets.US_ASCII))
					: URLDecoder.decode(data.replace("+", "%2B"), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
			r.name = "download";
		} else if (HtmlPdf.isAllowed(url)) {
			URLConnection c = new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			try (InputStream in = c.getInputStream()) {
				r.body = in.readAllBytes();
			}
			r.type = c.getContentType();
			if (r.type == null || r.type.equals("content/unknown")) {
				r.type = URLConnection.guessContentTypeFromName(url);
				if (r.type == null) r.type = "application/octet-stream";
			}
			String disposition = c.getHeaderField("Content-Disposition");
			Matcher m = FILENAME.matcher(disposition == null ? "" : disposition);
			String path = new URL(url).getPath();
			r.name = m.find() ? m.group(1) : path.substring(path.lastIndexOf('/') + 1);
			r.name = r.name.replaceAll("[\\\\/:*?\"<>|]", "_");
			if (r.name.isEmpty()) r.name = "download";
		} else {
			throw new IOException("This viewer loads only pages on this computer, not " + shorten(url));
		}
		return r;
	}

	private static Charset charsetOf(String type) {
		Matcher m = CHARSET.matcher(type);
		try {
			return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	private static String shorten(String url) {
		return url.length() > 200 ? url.substring(0, 200) + "..." : url;
	}
}
