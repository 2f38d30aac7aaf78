// Stand-in for JxBrowser 7's PrintHtmlCallback (com.teamdev.jxbrowser), which no registry serves:
// chooses the printer (the PDF printer or a system printer) and its settings for printing a page.
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.print.PdfPrinter;
import com.teamdev.jxbrowser.print.Printer;
import com.teamdev.jxbrowser.print.Printers;
import com.teamdev.jxbrowser.print.SystemPrinter;

@FunctionalInterface
public interface PrintHtmlCallback {

	void on(Params params, Action tell);

	@FunctionalInterface
	interface Params {
		Printers<PdfPrinter.HtmlSettings, SystemPrinter.HtmlSettings> printers();
	}

	interface Action {
		/** Prints with the printer's job and settings; returns when the job has completed. */
		void proceed(Printer<?> printer);

		void cancel();
	}
}
