// Stand-in for JxBrowser 7's PdfPrinter (com.teamdev.jxbrowser), which no registry serves:
// "Save as PDF": the page is written as a PDF file (through openhtmltopdf, see standin.HtmlPdf).
package com.teamdev.jxbrowser.print;

import java.nio.file.Path;

public interface PdfPrinter<S> extends Printer<S> {

	/** Settings of a PDF job; changes take effect on apply(). */
	interface HtmlSettings {
		HtmlSettings pdfFilePath(Path path);

		HtmlSettings disablePrintingHeaderFooter();

		void apply();
	}
}
