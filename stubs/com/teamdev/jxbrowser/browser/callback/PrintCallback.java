// Stand-in for JxBrowser 7's PrintCallback (com.teamdev.jxbrowser), which no registry serves:
// asked by Frame.print() whether to print at once or to show the print preview.
package com.teamdev.jxbrowser.browser.callback;

@FunctionalInterface
public interface PrintCallback {

	void on(Params params, Action tell);

	/** The print request (the stand-in prints the whole main frame). */
	interface Params {
	}

	interface Action {
		/** Goes on to PrintHtmlCallback to choose the printer. */
		void print();

		/** Shows the pages in a preview window with a Print button. */
		void showPrintPreview();
	}
}
