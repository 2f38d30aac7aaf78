// Stand-in for PD4ML's PD4ML converter (org.zefer.pd4ml), which no registry serves: turns an HTML
// document into a PDF with the page size, insets, HTML width and fonts set on it. It renders with
// the served package openhtmltopdf (through standin.HtmlPdf, shared with the JxBrowser stand-in).
package org.zefer.pd4ml;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;

import standin.HtmlPdf;

public class PD4ML {

	private final HtmlPdf.Layout layout = new HtmlPdf.Layout();
	private boolean protectPhysicalUnits = false;

	public PD4ML() {
		setPageSize(PD4Constants.A4);
		setPageInsetsMM(new Insets(10, 10, 10, 10));
	}

	/** Prints a line about each rendered document. */
	public void enableDebugInfo() {
		layout.debug = true;
	}

	/** PDF/A-1b output; takes effect when every font can be embedded. */
	public void generatePdfa(boolean pdfa) {
		layout.pdfa = pdfa;
	}

	/**
	 * Adds a folder of TrueType fonts to look in before the system's font folders. Fonts packed on the
	 * class path ("java:..." locations) are not used: the system's fonts serve. Fonts are always embedded.
	 */
	public void useTTF(String location, boolean embed) {
		if (location != null && !location.startsWith("java:")) layout.fontDirs.add(new File(location));
	}

	/** Names the fonts for the generic serif, sans-serif and monospace families. */
	public void setDefaultTTFs(String serif, String sansSerif, String monospace) {
		layout.serif = serif;
		layout.sans = sansSerif;
		layout.mono = monospace;
	}

	/** Keeps pt, mm and inch sizes as they are: the HTML is then not scaled to the HTML width. */
	public void protectPhysicalUnitDimensions() {
		protectPhysicalUnits = true;
	}

	public Dimension changePageOrientation(Dimension format) {
		return new Dimension(format.height, format.width);
	}

	/** Page size in points. */
	public void setPageSize(Dimension format) {
		layout.width = format.width;
		layout.height = format.height;
	}

	/** Page margins in points. */
	public void setPageInsets(Insets insets) {
		layout.top = insets.top;
		layout.left = insets.left;
		layout.bottom = insets.bottom;
		layout.right = insets.right;
	}

	/** Page margins in millimetres. */
	public void setPageInsetsMM(Insets insets) {
		float pt = 72f / 25.4f;
		layout.top = insets.top * pt;
		layout.left = insets.left * pt;
		layout.bottom = insets.bottom * pt;
		layout.right = insets.right * pt;
	}

	/** Width in px the HTML is laid out at before it is scaled to the page's width. */
	public void setHtmlWidth(int width) {
		layout.htmlWidth = width;
	}

	/** Reads the whole HTML document and writes it as PDF; base resolves relative links. */
	public void render(Reader html, OutputStream pdf, URL base) throws IOException {
		StringWriter text = new StringWriter();
		html.transferTo(text);
		int htmlWidth = layout.htmlWidth;
		if (protectPhysicalUnits) layout.htmlWidth = 0;
		try {
			HtmlPdf.render(text.toString(), base == null ? "" : base.toString(), layout, pdf);
		} catch (RuntimeException e) {
			throw new IOException("PDF could not be made: " + e.getMessage(), e);
		} finally {
			layout.htmlWidth = htmlWidth;
		}
	}
}
