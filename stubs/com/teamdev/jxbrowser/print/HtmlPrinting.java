// Part of the stand-in for JxBrowser 7 (com.teamdev.jxbrowser), which no registry serves:
// the printing behind Frame.print() for one page. It offers the printers to PrintHtmlCallback
// (the PDF printer and the javax.print services), keeps each job's settings, runs a job
// (HTML -> PDF file with openhtmltopdf, see standin.HtmlPdf; or HTML -> PDF -> java.awt.print
// on the chosen PrintService through PDFBox) and shows the print preview window.
package com.teamdev.jxbrowser.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.Sides;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.pdfbox.rendering.PDFRenderer;

import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Observers;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.logging.Logger;
import com.teamdev.jxbrowser.print.event.PrintCompleted;

import standin.HtmlPdf;

public final class HtmlPrinting {

	private final String html;
	private final String url;
	private Printers<PdfPrinter.HtmlSettings, SystemPrinter.HtmlSettings> printers;

	/** The page to print: its HTML and its address (base of relative links, footer). */
	public HtmlPrinting(String html, String url) {
		this.html = html;
		this.url = url;
	}

	/** The printers offered for this page, each with one job. */
	public synchronized Printers<PdfPrinter.HtmlSettings, SystemPrinter.HtmlSettings> printers() {
		if (printers == null) {
			Pdf pdf = new Pdf();
			List<SystemPrinter<SystemPrinter.HtmlSettings>> list = new ArrayList<>();
			for (PrintService s : PrintServiceLookup.lookupPrintServices(null, null)) list.add(new Device(s));
			PrintService def = PrintServiceLookup.lookupDefaultPrintService();
			printers = new Printers<PdfPrinter.HtmlSettings, SystemPrinter.HtmlSettings>() {
				@Override
				public PdfPrinter<PdfPrinter.HtmlSettings> pdfPrinter() {
					return pdf;
				}

				@Override
				public List<SystemPrinter<SystemPrinter.HtmlSettings>> list() {
					return Collections.unmodifiableList(list);
				}

				@Override
				public Optional<SystemPrinter<SystemPrinter.HtmlSettings>> defaultPrinter() {
					return list.stream().filter(p -> ((Device) p).service.equals(def)).findFirst();
				}
			};
		}
		return printers;
	}

	/** Runs the printer's job with its applied settings; PrintCompleted is fired before this returns. */
	public void run(Printer<?> printer) {
		if (printer instanceof Pdf) {
			Job<?> job = ((Pdf) printer).job;
			job.observers.fire(new PrintCompleted(writePdf(job.settings.applied)));
		} else if (printer instanceof Device) {
			Device device = (Device) printer;
			device.job.observers.fire(new PrintCompleted(print(device, device.job.settings.applied)));
		} else {
			throw new IllegalArgumentException("Not a printer of this print request: " + printer);
		}
	}

	private boolean writePdf(Values v) {
		if (v.pdfFile == null) return false;
		try {
			// Unlike JxBrowser, which saves the page as Chromium has rendered it, this stub lays
			// out the page's HTML string again with openhtmltopdf. openhtmltopdf runs no scripts,
			// so content that JavaScript adds to the page is missing from the PDF.
			byte[] pdf = HtmlPdf.render(html, url, layout(v, null));
			Files.write(v.pdfFile, pdf);
			return true;
		} catch (IOException | RuntimeException e) {
			Logger.log().log(Level.WARNING, "Saving the page as PDF failed: " + v.pdfFile, e);
			return false;
		}
	}

	private boolean print(Device device, Values v) {
		// System printers get the same openhtmltopdf PDF, sent through PDFBox and java.awt.print,
		// rather than Chromium's own print output as in JxBrowser.
		try (PDDocument doc = Loader.loadPDF(HtmlPdf.render(html, url, layout(v, device.service)))) {
			PrinterJob pj = PrinterJob.getPrinterJob();
			pj.setPrintService(device.service);
			pj.setPageable(new PDFPageable(doc));
			PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
			attributes.add(new Copies(Math.max(1, v.copies)));
			if (v.duplex == DuplexMode.SIMPLEX) attributes.add(Sides.ONE_SIDED);
			if (v.duplex == DuplexMode.LONG_EDGE) attributes.add(Sides.TWO_SIDED_LONG_EDGE);
			if (v.duplex == DuplexMode.SHORT_EDGE) attributes.add(Sides.TWO_SIDED_SHORT_EDGE);
			pj.print(attributes);
			return true;
		} catch (Exception e) {
			Logger.log().log(Level.WARNING, "Printing the page on " + device.deviceName() + " failed", e);
			return false;
		}
	}

	/** Page layout: the printer's default paper (else the locale's), the job's orientation and flags. */
	private HtmlPdf.Layout layout(Values v, PrintService service) {
		HtmlPdf.Layout l = HtmlPdf.Layout.forLocale();
		Object media = service == null ? null : service.getDefaultAttributeValue(Media.class);
		MediaSize size = media instanceof MediaSizeName ? MediaSize.getMediaSizeForName((MediaSizeName) media) : null;
		if (size != null) {
			l.width = size.getX(MediaSize.INCH) * 72;
			l.height = size.getY(MediaSize.INCH) * 72;
		}
		if (v.orientation == Orientation.LANDSCAPE) {
			float w = l.width;
			l.width = l.height;
			l.height = w;
		}
		l.backgrounds = v.backgrounds;
		l.headerFooter = v.headerFooter;
		l.url = url;
		return l;
	}

	// PRINT PREVIEW

	/** Shows the pages as printed with the default settings; modal, returns when it is closed. */
	public void preview(Component parent) {
		PDDocument doc;
		try {
			// JxBrowser's showPrintPreview opens Chromium's print preview. This stub instead shows
			// a modal Swing dialog of the PDF, made with the default Values and the default
			// printer's paper. Its Print button goes through Java's own print dialog, bypassing
			// PrintHtmlCallback and firing no PrintCompleted.
			doc = Loader.loadPDF(HtmlPdf.render(html, url, layout(new Values(), PrintServiceLookup.lookupDefaultPrintService())));
		} catch (IOException | RuntimeException e) {
			JOptionPane.showMessageDialog(parent, "The print preview could not be made:\n" + e.getMessage(), "Print Preview",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
			JDialog dialog = new JDialog(owner, "Print Preview", Dialog.ModalityType.APPLICATION_MODAL);
			PDFRenderer renderer = new PDFRenderer(doc);
			JPanel pages = new JPanel(new GridBagLayout());
			pages.setBackground(Color.GRAY);
			for (int i = 0; i < doc.getNumberOfPages(); i++) {
				GridBagConstraints at = new GridBagConstraints();
				at.gridy = i;
				at.insets = new Insets(10, 10, 0, 10);
				pages.add(new PageView(renderer, i, doc.getPage(i).getMediaBox()), at);
			}
			JScrollPane scroll = new JScrollPane(pages);
			scroll.getVerticalScrollBar().setUnitIncrement(20);

			JButton print = new JButton("Print...");
			print.addActionListener(e -> {
				PrinterJob pj = PrinterJob.getPrinterJob();
				pj.setPageable(new PDFPageable(doc));
				try {
					if (pj.printDialog()) {
						pj.print();
						dialog.dispose();
					}
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(dialog, "Printing failed:\n" + ex.getMessage(), "Print",
							JOptionPane.ERROR_MESSAGE);
				}
			});
			JButton close = new JButton("Close");
			close.addActionListener(e -> dialog.dispose());
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(new JLabel(doc.getNumberOfPages() + (doc.getNumberOfPages() == 1 ? " page   " : " pages   ")));
			buttons.add(print);
			buttons.add(close);

			dialog.getContentPane().add(scroll, BorderLayout.CENTER);
			dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
			dialog.setSize(720, 820);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
		} finally {
			try {
				doc.close();
			} catch (IOException ignore) {
				// nothing left to release
			}
		}
	}

	/**
	 * One page of the preview, rendered by PDFBox at 72 dpi into an image (PDFBox sets its own clip,
	 * so it does not draw on Swing's graphics); the image is kept while memory allows.
	 */
	private static final class PageView extends JComponent {
		private final PDFRenderer renderer;
		private final int page;
		private SoftReference<BufferedImage> image = new SoftReference<>(null);

		PageView(PDFRenderer renderer, int page, PDRectangle box) {
			this.renderer = renderer;
			this.page = page;
			setPreferredSize(new Dimension(Math.round(box.getWidth()), Math.round(box.getHeight())));
		}

		@Override
		protected void paintComponent(Graphics g) {
			BufferedImage img = image.get();
			if (img == null) {
				try {
					img = renderer.renderImage(page, 1f);
					image = new SoftReference<>(img);
				} catch (IOException e) {
					g.setColor(Color.WHITE);
					g.fillRect(0, 0, getWidth(), getHeight());
					g.setColor(Color.RED);
					g.drawString("Page " + (page + 1) + " could not be shown: " + e.getMessage(), 10, 20);
					return;
				}
			}
			g.drawImage(img, 0, 0, null);
		}
	}

	// PRINTERS, JOBS AND SETTINGS

	/** The values of a job's settings; Chromium's defaults: one copy, headers and footers, no backgrounds. */
	private static final class Values implements Cloneable {
		Path pdfFile;
		int copies = 1;
		DuplexMode duplex;
		boolean backgrounds = false;
		boolean headerFooter = true;
		Orientation orientation = Orientation.PORTRAIT;

		Values copy() {
			try {
				return (Values) clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Settings of either kind of job: changes are collected and take effect on apply(). */
	private static final class Settings implements PdfPrinter.HtmlSettings, SystemPrinter.HtmlSettings {
		private final Values pending = new Values();
		Values applied = new Values();

		@Override
		public Settings pdfFilePath(Path path) {
			pending.pdfFile = path;
			return this;
		}

		@Override
		public Settings copies(int copies) {
			pending.copies = copies;
			return this;
		}

		@Override
		public Settings duplexMode(DuplexMode mode) {
			pending.duplex = mode;
			return this;
		}

		@Override
		public Settings enablePrintingBackgrounds() {
			pending.backgrounds = true;
			return this;
		}

		@Override
		public Settings disablePrintingBackgrounds() {
			pending.backgrounds = false;
			return this;
		}

		@Override
		public Settings enablePrintingHeaderFooter() {
			pending.headerFooter = true;
			return this;
		}

		@Override
		public Settings disablePrintingHeaderFooter() {
			pending.headerFooter = false;
			return this;
		}

		@Override
		public Settings orientation(Orientation orientation) {
			pending.orientation = orientation;
			return this;
		}

		@Override
		public void apply() {
			applied = pending.copy();
		}
	}

	private static final class Job<S> implements PrintJob<S> {
		final Settings settings = new Settings();
		final Observers observers = new Observers();

		@Override
		@SuppressWarnings("unchecked")
		public S settings() {
			return (S) settings;	// Settings implements both kinds of settings
		}

		@Override
		public <E> Subscription on(Class<E> eventType, Observer<E> observer) {
			return observers.on(eventType, observer);
		}
	}

	private static final class Pdf implements PdfPrinter<PdfPrinter.HtmlSettings> {
		final Job<PdfPrinter.HtmlSettings> job = new Job<>();

		@Override
		public PrintJob<PdfPrinter.HtmlSettings> printJob() {
			return job;
		}

		@Override
		public String deviceName() {
			return "Save as PDF";
		}
	}

	private static final class Device implements SystemPrinter<SystemPrinter.HtmlSettings>, Capabilities {
		final PrintService service;
		final Job<SystemPrinter.HtmlSettings> job = new Job<>();

		Device(PrintService service) {
			this.service = service;
		}

		@Override
		public PrintJob<SystemPrinter.HtmlSettings> printJob() {
			return job;
		}

		@Override
		public String deviceName() {
			return service.getName();
		}

		@Override
		public Capabilities capabilities() {
			return this;
		}

		@Override
		public Set<DuplexMode> duplexModes() {
			Set<DuplexMode> modes = EnumSet.of(DuplexMode.SIMPLEX);
			Object sides = service.getSupportedAttributeValues(Sides.class, null, null);
			if (sides instanceof Sides[]) {
				for (Sides s : (Sides[]) sides) {
					if (s == Sides.TWO_SIDED_LONG_EDGE) modes.add(DuplexMode.LONG_EDGE);
					if (s == Sides.TWO_SIDED_SHORT_EDGE) modes.add(DuplexMode.SHORT_EDGE);
				}
			}
			return modes;
		}

		@Override
		public int maxCopies() {
			Object copies = service.getSupportedAttributeValues(Copies.class, null, null);
			if (copies instanceof CopiesSupported) {
				int[][] ranges = ((CopiesSupported) copies).getMembers();
				return ranges[ranges.length - 1][1];
			}
			return 1;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Device && ((Device) o).service.equals(service);
		}

		@Override
		public int hashCode() {
			return service.hashCode();
		}
	}
}
