/*
 * Shared HTML -> PDF rendering for the stand-ins of JxBrowser 7 (com.teamdev.jxbrowser) and
 * PD4ML (org.zefer.pd4ml), which no registry serves. It renders with the served packages
 * io.github.openhtmltopdf:openhtmltopdf-pdfbox and org.jsoup:jsoup: jsoup makes the HTML
 * well-formed, openhtmltopdf lays it out and writes the PDF through PDFBox.
 * Only local resources are loaded (file:, data:, and http(s) on this machine's loopback
 * address): links, images and style sheets on other hosts are left out, so nothing waits
 * on the network.
 */
package standin;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.util.Matrix;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder.FontStyle;
import com.openhtmltopdf.outputdevice.helper.ExternalResourceControlPriority;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.openhtmltopdf.swing.NaiveUserAgent;
import com.openhtmltopdf.util.XRLog;

public final class HtmlPdf {

	/** Page and rendering settings; lengths in PostScript points (1/72 inch). */
	public static class Layout {
		public float width = 612, height = 792;							// US Letter
		public float top = 28.8f, right = 28.8f, bottom = 28.8f, left = 28.8f;
		public boolean backgrounds = true;		// false: background colours and images are not printed
		public boolean headerFooter = false;	// date and title above, address and page numbers below
		public String url = "";					// shown in the footer
		public int htmlWidth = 0;				// > 0: the HTML is laid out this many px wide, then scaled to the page
		public boolean pdfa = false;			// PDF/A-1b, when every font can be embedded
		public boolean debug = false;			// print a line about each rendered document
		public String serif = "Times New Roman", sans = "Arial", mono = "Courier New";
		public final List<File> fontDirs = new ArrayList<>();

		/** Letter where the default locale uses it, A4 elsewhere. */
		public static Layout forLocale() {
			Layout l = new Layout();
			String c = Locale.getDefault().getCountry();
			if (!c.equals("US") && !c.equals("CA") && !c.equals("MX")) {
				l.width = 595;
				l.height = 842;
			}
			return l;
		}
	}

	// the renderer reports progress at INFO, and PDFBox warns about each standard font it maps
	// to a system font: only warnings and errors of the renderer reach the console
	private static final java.util.logging.Logger PDFBOX_FONTS =
			java.util.logging.Logger.getLogger("org.apache.pdfbox.pdmodel.font.PDType1Font");
	static {
		for (String name : XRLog.listRegisteredLoggers()) XRLog.setLevel(name, java.util.logging.Level.WARNING);
		PDFBOX_FONTS.setLevel(java.util.logging.Level.SEVERE);
	}

	private HtmlPdf() {
	}

	// RESOURCES

	/** True for addresses that may be loaded: file:, data:, and http(s) on the loopback address. */
	public static boolean isAllowed(String uri) {
		if (uri == null || uri.isEmpty()) return false;
		String u = uri.toLowerCase(Locale.ROOT);
		if (u.startsWith("file:") || u.startsWith("data:")) return true;
		if (!u.startsWith("http:") && !u.startsWith("https:")) return false;
		try {
			String host = new URI(uri).getHost();
			return host != null && (host.equalsIgnoreCase("localhost") || host.matches("127\\.\\d+\\.\\d+\\.\\d+")
					|| host.equals("[::1]"));
		} catch (Exception e) {
			return false;
		}
	}

	/** Base address usable for relative links: none for data: and about: pages. */
	public static String baseOf(String url) {
		if (url == null) return "";
		String u = url.toLowerCase(Locale.ROOT);
		return (u.startsWith("file:") || u.startsWith("http:") || u.startsWith("https:")) ? url : "";
	}

	/**
	 * Parses the HTML, drops scripts and every linked resource that may not be loaded
	 * (remote style sheets and fonts; images keep their alt text).
	 */
	public static Document clean(String html, String baseUri) {
		Document doc = Jsoup.parse(html == null ? "" : html, baseOf(baseUri));
		doc.select("script").remove();
		for (Element link : doc.select("link[href]")) {
			if (!isAllowed(link.absUrl("href"))) link.remove();
		}
		for (Element e : doc.select("[src]")) {
			String abs = e.absUrl("src");
			if (isAllowed(abs)) e.attr("src", abs);
			else e.removeAttr("src");
		}
		return doc;
	}

	// RENDERING

	public static byte[] render(String html, String baseUri, Layout l) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		render(html, baseUri, l, out);
		return out.toByteArray();
	}

	public static void render(String html, String baseUri, Layout l, OutputStream out) throws IOException {
		long start = System.currentTimeMillis();
		renderPages(html, baseUri, l, out);
		if (l.debug) System.out.println("HTML to PDF: " + (html == null ? 0 : html.length()) + " characters, page "
				+ l.width + " x " + l.height + " pt, " + (System.currentTimeMillis() - start) + " ms");
	}

	private static void renderPages(String html, String baseUri, Layout l, OutputStream out) throws IOException {
		String base = baseOf(baseUri);
		Document doc = clean(html, base);

		// with an HTML width, lay out on a page shrunk so its content box is that wide, then scale up
		float k = 1;
		float contentPx = (l.width - l.left - l.right) * 96f / 72f;
		if (l.htmlWidth > 0 && Math.abs(contentPx / l.htmlWidth - 1) > 0.005) k = contentPx / l.htmlWidth;

		// page rules go first so that the document's own @page rules win; background removal last
		doc.head().prependElement("style").appendText(pageCss(l, k, doc.title()));
		if (!l.backgrounds) {
			doc.head().appendElement("style").appendText(
					"* { background-color: transparent !important; background-image: none !important; }");
		}

		PdfRendererBuilder b = new PdfRendererBuilder();
		b.useFastMode();
		b.withW3cDocument(W3CDom.convert(doc), base);
		b.useExternalResourceAccessControl((uri, type) -> isAllowed(uri),
				ExternalResourceControlPriority.RUN_AFTER_RESOLVING_URI);
		b.useHttpStreamImplementation(new NaiveUserAgent.DefaultHttpStreamFactory(5000, 10000));
		boolean allFonts = useFonts(b, l);
		if (l.pdfa && allFonts) {
			b.usePdfAConformance(PdfRendererBuilder.PdfAConformance.PDFA_1_B);
			b.useColorProfile(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData());
		}
		b.withProducer("openhtmltopdf");

		if (k == 1) {
			b.toStream(out);
			b.run();
			return;
		}
		ByteArrayOutputStream small = new ByteArrayOutputStream();
		b.toStream(small);
		b.run();
		try (PDDocument pdf = Loader.loadPDF(small.toByteArray())) {
			for (PDPage page : pdf.getPages()) {
				try (PDPageContentStream cs = new PDPageContentStream(pdf, page,
						PDPageContentStream.AppendMode.PREPEND, false)) {
					cs.transform(Matrix.getScaleInstance(k, k));
				}
				page.setMediaBox(new PDRectangle(l.width, l.height));
				page.setCropBox(new PDRectangle(l.width, l.height));
				for (PDAnnotation a : page.getAnnotations()) {
					PDRectangle r = a.getRectangle();
					if (r != null) a.setRectangle(new PDRectangle(r.getLowerLeftX() * k, r.getLowerLeftY() * k,
							r.getWidth() * k, r.getHeight() * k));
				}
			}
			pdf.save(out);
		}
	}

	private static String pageCss(Layout l, float k, String title) {
		StringBuilder css = new StringBuilder();
		css.append("@page { size: ").append(l.width / k).append("pt ").append(l.height / k).append("pt; margin: ")
				.append(l.top / k).append("pt ").append(l.right / k).append("pt ")
				.append(l.bottom / k).append("pt ").append(l.left / k).append("pt;");
		if (l.headerFooter) {
			String box = " font-family: sans-serif; font-size: 8pt; ";
			String date = new SimpleDateFormat("M/d/yy, h:mm a").format(new Date());
			css.append(" @top-left {").append(box).append("content: ").append(cssString(date)).append("; }");
			css.append(" @top-center {").append(box).append("content: ").append(cssString(title)).append("; }");
			String url = baseOf(l.url);
			if (!url.isEmpty())
				css.append(" @bottom-left {").append(box).append("content: ").append(cssString(url)).append("; }");
			css.append(" @bottom-right {").append(box).append("content: counter(page) \"/\" counter(pages); }");
		}
		return css.append(" }").toString();
	}

	private static String cssString(String s) {
		return "\"" + (s == null ? "" : s).replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("[\\r\\n]+", " ") + "\"";
	}

	// FONTS

	// file names: regular, bold, italic, bold italic; the first family found is used
	private static final String[][] SERIF = {
			{ "times.ttf", "timesbd.ttf", "timesi.ttf", "timesbi.ttf" },
			{ "LiberationSerif-Regular.ttf", "LiberationSerif-Bold.ttf", "LiberationSerif-Italic.ttf", "LiberationSerif-BoldItalic.ttf" },
			{ "DejaVuSerif.ttf", "DejaVuSerif-Bold.ttf", "DejaVuSerif-Italic.ttf", "DejaVuSerif-BoldItalic.ttf" } };
	private static final String[][] SANS = {
			{ "arial.ttf", "arialbd.ttf", "ariali.ttf", "arialbi.ttf" },
			{ "LiberationSans-Regular.ttf", "LiberationSans-Bold.ttf", "LiberationSans-Italic.ttf", "LiberationSans-BoldItalic.ttf" },
			{ "DejaVuSans.ttf", "DejaVuSans-Bold.ttf", "DejaVuSans-Oblique.ttf", "DejaVuSans-BoldOblique.ttf" } };
	private static final String[][] MONO = {
			{ "cour.ttf", "courbd.ttf", "couri.ttf", "courbi.ttf" },
			{ "LiberationMono-Regular.ttf", "LiberationMono-Bold.ttf", "LiberationMono-Italic.ttf", "LiberationMono-BoldItalic.ttf" },
			{ "DejaVuSansMono.ttf", "DejaVuSansMono-Bold.ttf", "DejaVuSansMono-Oblique.ttf", "DejaVuSansMono-BoldOblique.ttf" } };

	/** Registers serif, sans-serif and monospace fonts; false if a family had no font file. */
	private static boolean useFonts(PdfRendererBuilder b, Layout l) {
		List<File> dirs = new ArrayList<>(l.fontDirs);
		String windir = System.getenv("WINDIR");
		if (windir != null) dirs.add(new File(windir, "Fonts"));
		dirs.add(new File(System.getProperty("user.home"), ".fonts"));
		dirs.add(new File("/usr/local/share/fonts"));
		dirs.add(new File("/usr/share/fonts"));
		dirs.add(new File("/Library/Fonts"));
		boolean all = useFamily(b, dirs, SERIF, l.serif, "serif", "Serif", "Times");
		all &= useFamily(b, dirs, SANS, l.sans, "sans-serif", "SansSerif", "Helvetica");
		all &= useFamily(b, dirs, MONO, l.mono, "monospace", "Monospaced", "Courier");
		return all;
	}

	private static boolean useFamily(PdfRendererBuilder b, List<File> dirs, String[][] families, String... names) {
		for (String[] files : families) {
			File regular = find(dirs, files[0]);
			if (regular == null) continue;
			for (int i = 0; i < 4; i++) {
				File f = i == 0 ? regular : find(dirs, files[i]);
				if (f == null) f = regular;
				for (String name : names) {
					b.useFont(f, name, (i & 1) == 1 ? 700 : 400, i >= 2 ? FontStyle.ITALIC : FontStyle.NORMAL, true);
				}
			}
			return true;
		}
		return false;
	}

	private static File find(List<File> dirs, String name) {
		for (File dir : dirs) {
			File f = FONT_FILES.computeIfAbsent(dir, HtmlPdf::index).get(name.toLowerCase(Locale.ROOT));
			if (f != null) return f;
		}
		return null;
	}

	// font folders, indexed once: lower-case file name -> file
	private static final Map<File, Map<String, File>> FONT_FILES = new ConcurrentHashMap<>();

	private static Map<String, File> index(File dir) {
		Map<String, File> m = new HashMap<>();
		if (dir.isDirectory()) {
			try (Stream<Path> s = Files.walk(dir.toPath(), 4)) {
				s.forEach(p -> m.putIfAbsent(p.getFileName().toString().toLowerCase(Locale.ROOT), p.toFile()));
			} catch (IOException | UncheckedIOException e) {
				// unreadable folder: use what was found
			}
		}
		return m;
	}
}
