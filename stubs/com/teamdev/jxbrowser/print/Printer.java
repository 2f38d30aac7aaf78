// Stand-in for JxBrowser 7's Printer (com.teamdev.jxbrowser), which no registry serves:
// the PDF printer or a system printer, each with the job that PrintHtmlCallback proceeds with.
package com.teamdev.jxbrowser.print;

public interface Printer<S> {

	PrintJob<S> printJob();

	String deviceName();
}
