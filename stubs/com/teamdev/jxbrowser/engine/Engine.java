// Stand-in for JxBrowser 7's Engine (com.teamdev.jxbrowser), which no registry serves:
// creates browsers. The stand-in runs no Chromium process: each Browser shows its page in Swing
// and prints and writes PDFs through openhtmltopdf (see standin.HtmlPdf).
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;

public final class Engine {

	private final EngineOptions options;

	private Engine(EngineOptions options) {
		this.options = options;
	}

	public static Engine newInstance(EngineOptions options) {
		return new Engine(options);
	}

	/** Always false: the stand-in engine has no process that could end. */
	public boolean isClosed() {
		return false;
	}

	public Browser newBrowser() {
		return new Browser();
	}
}
