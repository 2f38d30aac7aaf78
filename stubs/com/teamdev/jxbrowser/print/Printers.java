// Stand-in for JxBrowser 7's Printers (com.teamdev.jxbrowser), which no registry serves:
// the printers a page can be printed with: the PDF printer and the system's printers (javax.print).
package com.teamdev.jxbrowser.print;

import java.util.List;
import java.util.Optional;

public interface Printers<P, S> {

	PdfPrinter<P> pdfPrinter();

	List<SystemPrinter<S>> list();

	Optional<SystemPrinter<S>> defaultPrinter();
}
