// Stand-in for JxBrowser 7's Browser (com.teamdev.jxbrowser), which no registry serves: one page
// with its navigation, zoom, callbacks and events. The page is shown by BrowserView (Swing) and
// printed by the main Frame; no Chromium process is involved.
package com.teamdev.jxbrowser.browser;

import java.awt.Component;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Observers;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.view.swing.BrowserView;
import com.teamdev.jxbrowser.zoom.Zoom;

public final class Browser {

	private final Map<Class<?>, Object> callbacks = new ConcurrentHashMap<>();
	private final Observers observers = new Observers();
	private final List<BrowserView> views = new CopyOnWriteArrayList<>();
	private final Navigation navigation = new Navigation(this);
	private final Zoom zoom = new Zoom(this::refreshViews);
	private final Frame mainFrame = new Frame(this);
	private volatile String html = "";
	private volatile String url = "about:blank";

	/** Always false: the stand-in browser has no process or window that could close it. */
	public boolean isClosed() {
		return false;
	}

	public Zoom zoom() {
		return zoom;
	}

	public Navigation navigation() {
		return navigation;
	}

	public Optional<Frame> mainFrame() {
		return Optional.of(mainFrame);
	}

	/** Writes the page's HTML (UTF-8) to the file; ONLY_HTML needs no resource folder. */
	public boolean saveWebPage(Path file, Path resourcesDir, SavePageType type) {
		try {
			Files.write(file, html.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Sets (or with null removes) the callback of a type, e.g. PrintCallback.class. */
	public <C> void set(Class<C> callbackType, C callback) {
		if (callback == null) callbacks.remove(callbackType);
		else callbacks.put(callbackType, callback);
	}

	public <E> Subscription on(Class<E> eventType, Observer<E> observer) {
		return observers.on(eventType, observer);
	}

	// STAND-IN INTERNALS, used by Navigation, Frame and BrowserView

	public <C> C callback(Class<C> callbackType) {
		return callbackType.cast(callbacks.get(callbackType));
	}

	public String html() {
		return html;
	}

	public String url() {
		return url;
	}

	/** Makes the page current and shows it in the views. */
	public void show(String html, String url) {
		this.html = html;
		this.url = url;
		refreshViews();
	}

	public void attach(BrowserView view) {
		views.add(view);
		view.refresh();
	}

	/** The view on screen (else the one made last), as parent of dialogs. */
	public Component component() {
		for (BrowserView v : views) {
			if (v.isShowing()) return v;
		}
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}

	private void refreshViews() {
		for (BrowserView v : views) v.refresh();
	}
}
