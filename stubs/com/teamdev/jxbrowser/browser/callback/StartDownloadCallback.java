// Stand-in for JxBrowser 7's StartDownloadCallback (com.teamdev.jxbrowser), which no registry serves:
// asked where to store a file that a link leads to instead of a page.
package com.teamdev.jxbrowser.browser.callback;

import java.nio.file.Path;

import com.teamdev.jxbrowser.download.Download;

@FunctionalInterface
public interface StartDownloadCallback {

	void on(Params params, Action tell);

	@FunctionalInterface
	interface Params {
		Download download();
	}

	@FunctionalInterface
	interface Action {
		/** Writes the downloaded file to the target; returns when it is written. */
		void download(Path target);
	}
}
