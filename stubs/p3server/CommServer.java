/*
 * STAND-IN for the vendor's P3 comm server (and the licence server behind the same URL), which cannot be had here.
 * It is not part of the program: it runs as its own process (stubs/p3server/start.sh) and listens with the JDK's
 * HTTPS server on 127.0.0.1 only. It does the work the program's requests ask for, from its own store folder:
 *   - e-mail requests (RFQ, Reminder, Award, Decline, Order, Proposal, GeneralEmail): each message is written to
 *     <store>/outbox/<n>-<type>/ as message.txt (to/cc/from/subject/type, text and html body) plus every attachment
 *     decoded byte for byte; an RFQ e-mail whose xml part carries an <RFQ> node records that RFQ under <store>/rfqs/.
 *   - a supplier's answer to a recorded RFQ: POST /rfq/answer with the form fields rfqid and bidparms (a
 *     <BidParms version="3.0"> node); GET /rfq/list lists the recorded RFQs and their BidParms.
 *   - FetchPrices returns the undelivered answers of that user's jobs / rate cards as <RFQPrices> records and marks
 *     them delivered; FetchReset sets the status that the program sends for one rfqid.
 *   - GetStatus, and the distributor branding calls /api/getDistributorBrandDate and /api/getDistributorBranding
 *     (no branding: empty links, no supplier cap).
 *   - the web sign-in (a sign-in service, not the licence server): GET /api/password/check with the launch's e-mail and
 *     password (Basic authorization) answers {"response":"success", applet_custid, applet_rmtscript = this server's
 *     NetPlus script}; accounts are kept by Accounts. /api/password/reset sets a temporary password and files the
 *     reset e-mail in the outbox.
 *   - the NetPlus file service at /p3script/p3netplus.php (NetPlusFiles), the P3 REST API under /api/ (P3Api) and the
 *     QuickBooks Online company behind it under /api/qbo/ (QBOCompany), for signed-in accounts only.
 *   - LicenseUpdate, UserUpdate, PreRegistered, EmailPsw, /updates/* and p3login.php: always refused.
 */
package p3server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class CommServer
{
	static final String REFUSED = "Licence server not available: request refused";
	static final String BRAND_DATE = "2000-01-01 00:00:00";	// this stand-in has no distributor branding

	final File store;
	final File outbox;
	final File rfqs;
	final Accounts accounts;
	final NetPlusFiles netPlus;
	final P3Api api;
	final QBOCompany qbo;
	int mailCount;

	public CommServer(File store)
	{
		this.store = store;
		outbox = new File(store, "outbox");
		rfqs = new File(store, "rfqs");
		outbox.mkdirs();
		rfqs.mkdirs();
		String[] done = outbox.list();
		mailCount = done == null ? 0 : done.length;
		accounts = new Accounts(store);
		netPlus = new NetPlusFiles(store, accounts);
		api = new P3Api(store, accounts, this);
		qbo = new QBOCompany(store, accounts);
	}

	// usage: CommServer <port> <store folder> <keystore.p12> <keystore password>
	public static void main(String[] args) throws Exception
	{
		int port = Integer.parseInt(args[0]);
		CommServer cs = new CommServer(new File(args[1]));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[2]))
		{
			ks.load(in, args[3].toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, args[3].toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 20);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", cs::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		System.out.println("P3 comm server stand-in on https://127.0.0.1:" + port + "/p3script/p3comm_rq.php, store " + cs.store.getAbsolutePath());
	}

	// ****************************************************************************
	// ******************************** HTTP **************************************
	// ****************************************************************************

	void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		String answer;
		int status = 200;
		try
		{
			if (path.endsWith("p3netplus.php"))
			{
				send(ex, 200, netPlus.handle(ex.getRequestURI().getRawQuery(), body));
				return;
			}
			if (path.startsWith("/job/"))	// the supplier portal pages of an order, opened in the program's browser
			{
				api.page(ex, path);
				return;
			}
			if (path.startsWith("/api/") && !path.startsWith("/api/getDistributor") && !path.startsWith("/api/password/check") && !path.startsWith("/api/password/reset"))
			{
				String email = accounts.signedIn(ex.getRequestHeaders().getFirst("Authorization"));
				if (email == null) send(ex, 401, "Not signed in\n".getBytes(StandardCharsets.US_ASCII));
				else if (path.startsWith("/api/qbo/")) qbo.handle(ex, path.substring(8), email, body);
				else api.handle(ex, path.substring(4), email, body);
				return;
			}
			Map<String, String> form = formFields(ex.getRequestURI().getRawQuery());
			if (ex.getRequestMethod().equals("POST")) form.putAll(formFields(new String(body, StandardCharsets.ISO_8859_1)));
			if (path.startsWith("/updates/") || path.endsWith("p3login.php"))
			{
				status = 403;
				answer = REFUSED + "\n";
			}
			else if (path.equals("/api/password/check")) answer = signIn(ex);
			else if (path.equals("/api/password/reset"))
			{
				answer = resetPassword(form.get("email"));
				if (answer.startsWith("No account")) status = 404;
			}
			else if (path.equals("/api/getDistributorBrandDate")) answer = "good\n" + BRAND_DATE + "\n";
			else if (path.equals("/api/getDistributorBranding")) answer = "good\n" + BRAND_DATE + "\n\n" + "\n\n\n\n\n\n\n\n" + "0\n0\n";
			else if (path.equals("/rfq/answer")) answer = postAnswer(form.get("rfqid"), form.get("bidparms"));
			else if (path.equals("/rfq/list")) answer = listRFQs();
			else if (form.containsKey("request")) answer = request(form.get("request"), form.get("attachments"));
			else
			{
				status = 404;
				answer = "Not found\n";
			}
		}
		catch (Exception e)
		{
			answer = result("E", "Request failed: " + e.getMessage(), "");
		}
		send(ex, status, answer.getBytes(StandardCharsets.US_ASCII));
	}

	static void send(HttpExchange ex, int status, byte[] out) throws IOException
	{
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	static Map<String, String> formFields(String body)
	{
		Map<String, String> form = new LinkedHashMap<String, String>();
		if (body == null) return form;
		for (String pair : body.split("&"))
		{
			pair = pair.trim();
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim());
		}
		return form;
	}

	// ****************************************************************************
	// ************************** comm requests ***********************************
	// ****************************************************************************

	synchronized String request(String xml, String attachmentsXml) throws Exception
	{
		Element rq = first(parse(xml).getDocumentElement(), "request");
		if (rq == null) return result("E", "No request node", "");
		String type = rq.getAttribute("type");
		String uemail = rq.getAttribute("uemail");
		Element inner = firstChild(rq);
		switch (type)
		{
			case "GetStatus":
				return result("C", "P3 comm server stand-in running, " + mailCount + " messages in the outbox", "");
			case "RFQ":
			case "Reminder":
			case "Award":
			case "Decline":
			case "Order":
			case "Proposal":
			case "GeneralEmail":
				return email(type, uemail, inner, attachmentsXml == null ? null : parse(attachmentsXml).getDocumentElement());
			case "FetchPrices":
				return fetchPrices(inner == null ? uemail : inner.getAttribute("uemail"), inner == null ? "" : inner.getAttribute("job"));
			case "FetchReset":
				return fetchReset(inner.getAttribute("rfqid"), inner.getAttribute("status"));
			default:	// LicenseUpdate, UserUpdate, PreRegistered, EmailPsw and anything unknown
				return result("X", REFUSED, "");
		}
	}

	String email(String type, String uemail, Element eb, Element attachments) throws Exception
	{
		if (eb == null || !eb.getTagName().equals("EmailBlock")) return result("E", "No EmailBlock in the request", "");
		String folder = String.format("%05d-%s", ++mailCount, type);
		File dir = new File(store, "writing-" + folder);	// moved into the outbox once complete
		dir.mkdirs();
		StringBuilder msg = new StringBuilder();
		msg.append("Type: ").append(type).append('\n');
		msg.append("User: ").append(uemail).append('\n');
		for (String a : new String[] {"from", "sender", "to", "cc", "subject", "returnack", "AddHeaders"})
			msg.append(a.substring(0, 1).toUpperCase()).append(a.substring(1)).append(": ").append(eb.getAttribute(a)).append('\n');
		if (attachments != null)
		{
			NodeList files = attachments.getElementsByTagName("attachfile");
			for (int i = 0; i < files.getLength(); i++)
			{
				Element f = (Element) files.item(i);
				String name = new File(f.getAttribute("attname")).getName();
				byte[] data = Base64.getMimeDecoder().decode(f.getAttribute("attach"));
				Files.write(new File(dir, name).toPath(), data);
				msg.append("Attachment: ").append(name).append(" (").append(data.length).append(" bytes)\n");
			}
		}
		NodeList images = eb.getElementsByTagName("Image");
		for (int i = 0; i < images.getLength(); i++)
		{
			Element img = (Element) images.item(i);
			Files.write(new File(dir, new File(img.getAttribute("name")).getName()).toPath(), Base64.getMimeDecoder().decode(img.getTextContent()));
		}
		msg.append("\n--- text ---\n").append(eb.getAttribute("text"));
		msg.append("\n--- html ---\n").append(eb.getAttribute("html")).append('\n');
		if (!eb.getAttribute("xml").isEmpty()) msg.append("--- xml ---\n").append(eb.getAttribute("xml")).append('\n');
		Files.write(new File(dir, "message.txt").toPath(), msg.toString().getBytes(StandardCharsets.UTF_8));
		Files.move(dir.toPath(), new File(outbox, folder).toPath());

		String recorded = "";
		if ((type.equals("RFQ") || type.equals("Reminder")) && !eb.getAttribute("xml").isEmpty())
		{
			Element rfq = parse(eb.getAttribute("xml")).getDocumentElement();
			if (rfq.getTagName().equals("RFQ")) recorded = recordRFQ(rfq, uemail);
		}
		return result("C", "Email sent to " + eb.getAttribute("to") + recorded, "");
	}

	// an RFQ: <RFQ jobid="8 chars or R+7" vcode="bid index" LockUTC="..."> <PRICEMATRIX><BidParms .../></PRICEMATRIX> </RFQ>
	String recordRFQ(Element rfq, String uemail) throws Exception
	{
		String rfqid = rfq.getAttribute("jobid") + "-" + rfq.getAttribute("vcode");
		rfq.setAttribute("rfqid", rfqid);
		rfq.setAttribute("uemail", uemail);
		File dir = new File(rfqs, rfqid);
		dir.mkdirs();
		Files.write(new File(dir, "rfq.xml").toPath(), toXml(rfq).getBytes(StandardCharsets.UTF_8));
		return " (RFQ " + rfqid + " recorded)";
	}

	synchronized String postAnswer(String rfqid, String bidparms) throws Exception
	{
		File dir = new File(rfqs, rfqid == null ? "" : new File(rfqid).getName());
		if (rfqid == null || rfqid.isEmpty() || !new File(dir, "rfq.xml").exists()) return "ERROR unknown rfqid " + rfqid + "\n";
		Element bp = parse(bidparms).getDocumentElement();
		if (!bp.getTagName().equals("BidParms") || !bp.getAttribute("version").equals("3.0")) return "ERROR bidparms must be a <BidParms version=\"3.0\"> node\n";
		long now = System.currentTimeMillis();
		if (first(bp, "ResponseReceivedUTC") == null)
		{
			Element rr = bp.getOwnerDocument().createElement("ResponseReceivedUTC");
			rr.setTextContent(Long.toString(now));
			bp.appendChild(rr);
		}
		Files.write(new File(dir, "answer.xml").toPath(), toXml(bp).getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "status").toPath(), "N".getBytes(StandardCharsets.US_ASCII));
		return "OK answer stored for " + rfqid + "\n";
	}

	synchronized String listRFQs() throws Exception
	{
		StringBuilder out = new StringBuilder("<xml>\n");
		String[] ids = rfqs.list();
		if (ids != null) for (String id : ids)
		{
			File f = new File(new File(rfqs, id), "rfq.xml");
			if (f.exists()) out.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).append('\n');
		}
		return ascii(out.append("</xml>\n").toString());
	}

	String fetchPrices(String uemail, String job) throws Exception
	{
		StringBuilder recs = new StringBuilder();
		int count = 0;
		String[] ids = rfqs.list();
		if (ids != null) for (String id : ids)
		{
			File dir = new File(rfqs, id);
			File answer = new File(dir, "answer.xml");
			File status = new File(dir, "status");
			if (!answer.exists() || !new String(Files.readAllBytes(status.toPath())).equals("N")) continue;
			Element rfq = parse(new String(Files.readAllBytes(new File(dir, "rfq.xml").toPath()), StandardCharsets.UTF_8)).getDocumentElement();
			if (!rfq.getAttribute("uemail").equalsIgnoreCase(uemail)) continue;
			if (!job.isEmpty() && !rfq.getAttribute("jobid").equals(job)) continue;
			Element bp = parse(new String(Files.readAllBytes(answer.toPath()), StandardCharsets.UTF_8)).getDocumentElement();
			Element rr = first(bp, "ResponseReceivedUTC");
			recs.append("<RFQPrices>\n");
			recs.append(node("jobid", rfq.getAttribute("jobid"))).append(node("rfqid", rfq.getAttribute("rfqid")));
			recs.append(node("vcode", rfq.getAttribute("vcode"))).append(node("LockUTC", rfq.getAttribute("LockUTC")));
			recs.append(node("ResponseReceivedUTC", rr == null ? "" : rr.getTextContent()));
			recs.append(toXml(bp)).append("\n</RFQPrices>\n");
			Files.write(status.toPath(), "D".getBytes(StandardCharsets.US_ASCII));
			count++;
		}
		if (count == 0) return result("N", "No new prices", "");
		return result("R", count + " new price responses", recs.toString());
	}

	String fetchReset(String rfqid, String status) throws Exception
	{
		File dir = new File(rfqs, new File(rfqid).getName());
		if (rfqid.isEmpty() || !new File(dir, "answer.xml").exists()) return result("E", "Unknown RFQ " + rfqid, "");
		Files.write(new File(dir, "status").toPath(), status.getBytes(StandardCharsets.US_ASCII));
		return result("C", "RFQ " + rfqid + " status set to " + status, "");
	}

	// ****************************************************************************
	// ******************************* sign-in ************************************
	// ****************************************************************************

	// the web launch's sign-in: the first one of an e-mail makes its account, a later one must give its password
	String signIn(HttpExchange ex) throws Exception
	{
		String[] login = Accounts.credentials(ex.getRequestHeaders().getFirst("Authorization"));
		if (login == null) return "{\"response\":\"Login failed: no e-mail address and password given\"}";
		String refused = accounts.signIn(login[0], login[1]);
		if (refused != null) return "{\"response\":\"" + refused.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
		String script = ex.getRequestHeaders().getFirst("Host") + "/p3script/p3netplus.php";
		return "{\"response\":\"Login success\",\"applet_custid\":\"" + accounts.custid(login[0]) + "\",\"applet_rmtscript\":\"" + script + "\"}";
	}

	// a temporary password is set on the account and sent to its e-mail address
	synchronized String resetPassword(String email) throws Exception
	{
		if (email == null || !accounts.exists(email)) return "No account for " + email + "\n";
		String temp = Long.toString(System.nanoTime() % 100000000L, 36);
		accounts.setPassword(email, temp);
		String folder = String.format("%05d-%s", ++mailCount, "PasswordReset");
		File dir = new File(store, "writing-" + folder);
		dir.mkdirs();
		String msg = "Type: PasswordReset\nTo: " + email + "\nSubject: Your P3 password was reset\n\n--- text ---\n"
				+ "Your temporary password is " + temp + "\nSign in with it and change it under My Settings > Change Password.\n";
		Files.write(new File(dir, "message.txt").toPath(), msg.getBytes(StandardCharsets.UTF_8));
		Files.move(dir.toPath(), new File(outbox, folder).toPath());
		return "Password reset e-mail sent to " + email + "\n";
	}

	// ****************************************************************************
	// ****************************** XML *****************************************
	// ****************************************************************************

	static String result(String code, String msg, String body)
	{
		return ascii("<xml>\n<result code=\"" + esc(code) + "\" msg=\"" + esc(msg) + "\"/>\n" + body + "</xml>\n");
	}

	static String node(String tag, String value)
	{
		return "<" + tag + ">" + esc(value) + "</" + tag + ">\n";
	}

	static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// the program reads the answer byte by byte: everything past ASCII goes as a numeric entity
	static String ascii(String s)
	{
		StringBuilder out = new StringBuilder(s.length());
		for (char c : s.toCharArray())
			out.append(c < 128 ? String.valueOf(c) : "&#" + (int) c + ";");
		return out.toString();
	}

	static Document parse(String xml) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	static Element first(Element parent, String tag)
	{
		if (parent.getTagName().equals(tag)) return parent;
		NodeList nl = parent.getElementsByTagName(tag);
		return nl.getLength() == 0 ? null : (Element) nl.item(0);
	}

	static Element firstChild(Element parent)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		return null;
	}

	static String toXml(Element e) throws Exception
	{
		StringWriter sw = new StringWriter();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(e), new StreamResult(sw));
		return sw.toString();
	}
}
