// Stand-in for JxBrowser 7's Frame (com.teamdev.jxbrowser), which no registry serves: the browser's
// main frame. print() runs Chromium's print sequence on the calling thread: PrintCallback (print or
// preview) -> PrintHtmlCallback (printer and settings) -> the print job -> PrintCompleted, so all
// that the callbacks do (a PDF written, a mail sent) has happened when print() returns.
package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.PrintCallback;
import com.teamdev.jxbrowser.browser.callback.PrintHtmlCallback;
import com.teamdev.jxbrowser.print.HtmlPrinting;
import com.teamdev.jxbrowser.print.Printer;

public final class Frame {

	private final Browser browser;

	/** Stand-in internal: the main frame of a browser. */
	public Frame(Browser browser) {
		this.browser = browser;
	}

	public void print() {
		HtmlPrinting printing = new HtmlPrinting(browser.html(), browser.url());
		PrintCallback.Action action = new PrintCallback.Action() {
			@Override
			public void print() {
				printHtml(printing);
			}

			@Override
			public void showPrintPreview() {
				printing.preview(browser.component());
			}
		};
		PrintCallback callback = browser.callback(PrintCallback.class);
		if (callback == null) action.showPrintPreview();
		else callback.on(new PrintCallback.Params() {
		}, action);
	}

	private void printHtml(HtmlPrinting printing) {
		PrintHtmlCallback callback = browser.callback(PrintHtmlCallback.class);
		if (callback == null) return;	// as in JxBrowser: without this callback, printing is cancelled
		callback.on(printing::printers, new PrintHtmlCallback.Action() {
			@Override
			public void proceed(Printer<?> printer) {
				printing.run(printer);
			}

			@Override
			public void cancel() {
				// nothing was started
			}
		});
	}
}
