// Stand-in for JxBrowser 7's SystemPrinter (com.teamdev.jxbrowser), which no registry serves:
// a printer of the system (a javax.print PrintService); pages are rendered to PDF, then printed
// with java.awt.print through PDFBox.
package com.teamdev.jxbrowser.print;

public interface SystemPrinter<S> extends Printer<S> {

	Capabilities capabilities();

	/** Settings of a system print job; changes take effect on apply(). */
	interface HtmlSettings {
		HtmlSettings copies(int copies);

		HtmlSettings duplexMode(DuplexMode mode);

		HtmlSettings enablePrintingBackgrounds();

		HtmlSettings disablePrintingBackgrounds();

		HtmlSettings enablePrintingHeaderFooter();

		HtmlSettings disablePrintingHeaderFooter();

		HtmlSettings orientation(Orientation orientation);

		void apply();
	}
}
