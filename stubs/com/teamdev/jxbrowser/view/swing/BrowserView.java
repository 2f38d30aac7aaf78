// Stand-in for JxBrowser 7's BrowserView (com.teamdev.jxbrowser), which no registry serves: the
// Swing component that shows a Browser's page. The page is shown in a JEditorPane (HTMLEditorKit),
// drawn at the browser's zoom level; scripts and resources on other computers are left out
// (standin.HtmlPdf.clean). Clicked links are loaded through the browser's Navigation.
package com.teamdev.jxbrowser.view.swing;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.StringReader;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

import com.teamdev.jxbrowser.browser.Browser;

import standin.HtmlPdf;

public final class BrowserView extends JComponent {

	private final Browser browser;
	private final ZoomKit kit = new ZoomKit();
	private final JEditorPane pane = new JEditorPane();
	private String shownHtml;

	private BrowserView(Browser browser) {
		this.browser = browser;
		setLayout(new BorderLayout());
		pane.setEditable(false);
		pane.setEditorKit(kit);
		pane.addHyperlinkListener(this::linkActivated);
		JScrollPane scroll = new JScrollPane(pane);
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		add(scroll, BorderLayout.CENTER);
	}

	public static BrowserView newInstance(Browser browser) {
		BrowserView view = new BrowserView(browser);
		browser.attach(view);
		return view;
	}

	/** Stand-in internal: shows the browser's current page at its zoom level (on the event thread). */
	public void refresh() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::refresh);
			return;
		}
		kit.zoom = (float) browser.zoom().level().value();
		String html = browser.html();
		if (html != shownHtml) {
			shownHtml = html;
			String base = HtmlPdf.baseOf(browser.url());
			org.jsoup.nodes.Document page = HtmlPdf.clean(html, base);
			page.select("meta").remove();	// a charset directive would make the Swing parser start over
			HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
			doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
			try {
				if (!base.isEmpty()) doc.setBase(new URL(base));
				kit.read(new StringReader(page.outerHtml()), doc, 0);
			} catch (Exception e) {
				com.teamdev.jxbrowser.logging.Logger.log().warning("Page could not be shown: " + e);
			}
			pane.setDocument(doc);
			pane.setCaretPosition(0);
		} else {
			View root = pane.getUI().getRootView(pane);
			if (root.getViewCount() > 0) root.getView(0).preferenceChanged(null, true, true);
		}
		pane.revalidate();
		pane.repaint();
	}

	private void linkActivated(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
		String description = e.getDescription();
		if (description != null && description.startsWith("#")) {
			pane.scrollToReference(description.substring(1));
			return;
		}
		String url = e.getURL() != null ? e.getURL().toString() : description;
		if (url == null || url.isEmpty()) return;
		new Thread(() -> browser.navigation().loadUrl(url), "BrowserView link").start();
	}

	/** HTMLEditorKit whose root block is laid out at width / zoom and drawn scaled by zoom. */
	private static final class ZoomKit extends HTMLEditorKit {
		float zoom = 1;

		private final ViewFactory factory = new HTMLFactory() {
			@Override
			public View create(Element e) {
				if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.HTML) return new ZoomedBlock(e);
				View v = super.create(e);
				if (v instanceof ImageView) ((ImageView) v).setLoadsSynchronously(true);	// drawn at once, at scale
				return v;
			}
		};

		@Override
		public ViewFactory getViewFactory() {
			return factory;
		}

		private final class ZoomedBlock extends BlockView {
			ZoomedBlock(Element e) {
				super(e, View.Y_AXIS);
			}

			@Override
			public float getPreferredSpan(int axis) {
				return super.getPreferredSpan(axis) * zoom;
			}

			@Override
			public float getMinimumSpan(int axis) {
				return super.getMinimumSpan(axis) * zoom;
			}

			@Override
			public float getMaximumSpan(int axis) {
				return super.getMaximumSpan(axis) * zoom;
			}

			@Override
			public void setSize(float width, float height) {
				super.setSize(width / zoom, height / zoom);
			}

			@Override
			public void paint(Graphics g, Shape a) {
				Graphics2D g2 = (Graphics2D) g.create();
				try {
					g2.scale(zoom, zoom);
					super.paint(g2, scale(a, 1 / zoom));
				} finally {
					g2.dispose();
				}
			}

			@Override
			public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
				return scale(super.modelToView(pos, scale(a, 1 / zoom), b), zoom);
			}

			@Override
			public Shape modelToView(int p0, Position.Bias b0, int p1, Position.Bias b1, Shape a)
					throws BadLocationException {
				return scale(super.modelToView(p0, b0, p1, b1, scale(a, 1 / zoom)), zoom);
			}

			@Override
			public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
				return super.viewToModel(x / zoom, y / zoom, scale(a, 1 / zoom), bias);
			}
		}

		private static Rectangle scale(Shape s, float f) {
			Rectangle2D r = s.getBounds2D();
			return new Rectangle((int) Math.floor(r.getX() * f), (int) Math.floor(r.getY() * f),
					(int) Math.ceil(r.getWidth() * f), (int) Math.ceil(r.getHeight() * f));
		}
	}
}
