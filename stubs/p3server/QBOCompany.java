/*
 * STAND-IN for the QuickBooks Online side of the P3 server: Intuit's authorization of P3 (a sign-in service) and the
 * QuickBooks Online company that the P3 server reaches for a NetPlus enterprise. Part of the comm-server stand-in
 * (CommServer routes /api/qbo/... here for signed-in accounts). Per enterprise (Accounts.custid) it keeps, under
 * <store>/qbo/<custid>/:
 *   - connected: present while P3 is authorized with the company. GET /api/qbo/oauth answers "connected" or
 *     "disconnected"; POST connects (a body "disconnect" disconnects), DELETE disconnects.
 *   - ledger.xml: the company's records as qbXML <Kind>Ret nodes: customers (and Customer:Jobs), vendors, items
 *     (ItemService / ItemNonInventory / ItemSalesTax), purchase orders, bills and invoices. A new company holds the
 *     two service items a new QuickBooks Online company comes with, "Hours" and "Services".
 * POST /api/qbo/qbxml takes a qbXML request and answers it from the ledger (refused with 403 while not connected):
 *   <Kind>QueryRq  returns the stored <Kind>Ret records (ItemQueryRq: every Item kind), filtered by
 *                  ListID / TxnID / FullName / RefNumber / NameFilter, MaxReturned, IncludeRetElement;
 *   <Kind>AddRq    stores a new record with a generated ListID or TxnID and EditSequence;
 *   <Kind>ModRq    changes a stored record (EditSequence must match);
 * any other request gets an error status. It grants nothing and talks to no one.
 */
package p3server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;

public class QBOCompany
{
	static final String NOT_CONNECTED = "QuickBooks Online is not connected: authorize P3 with QBO first\n";
	static final String[] TXN_KINDS = {"PurchaseOrder", "Bill", "Invoice"};
	static final String[] LIST_KINDS = {"Customer", "Vendor", "ItemService", "ItemNonInventory", "ItemSalesTax"};
	static final String[] NEW_COMPANY_ITEMS = {"Hours", "Services"};

	final File store;
	final Accounts accounts;
	private long idCounter = System.currentTimeMillis() / 1000L;
	private Document ledger;		// the ledger of the request being answered: <QBOLedger> holding every <Kind>Ret record

	public QBOCompany(File store, Accounts accounts)
	{
		this.store = store;
		this.accounts = accounts;
	}

	/** path: the request path after "/api/qbo" (e.g. "/qbxml"); email: the signed-in account; writes the answer */
	synchronized void handle(HttpExchange ex, String path, String email, byte[] body) throws IOException
	{
		File dir = new File(new File(store, "qbo"), accounts.custid(email));
		File connected = new File(dir, "connected");
		String method = ex.getRequestMethod();
		if (path.equals("/oauth"))
		{
			if (method.equals("POST") && !new String(body, StandardCharsets.UTF_8).trim().equals("disconnect"))
			{
				dir.mkdirs();
				Files.write(connected.toPath(), (email + " " + new Date() + "\n").getBytes(StandardCharsets.UTF_8));
			}
			else if (method.equals("POST") || method.equals("DELETE")) connected.delete();
			else if (!method.equals("GET"))
			{
				CommServer.send(ex, 405, "Method not allowed\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			CommServer.send(ex, 200, (connected.exists() ? "connected\n" : "disconnected\n").getBytes(StandardCharsets.US_ASCII));
		}
		else if (path.equals("/qbxml") && method.equals("POST"))
		{
			if (!connected.exists()) CommServer.send(ex, 403, NOT_CONNECTED.getBytes(StandardCharsets.US_ASCII));
			else CommServer.send(ex, 200, CommServer.ascii(processRequest(new File(dir, "ledger.xml"), body)).getBytes(StandardCharsets.US_ASCII));
		}
		else CommServer.send(ex, 404, "Not found\n".getBytes(StandardCharsets.US_ASCII));
	}

	/** One qbXML round trip on the enterprise's ledger file: request in, response text out. */
	String processRequest(File ledgerFile, byte[] qbxml)
	{
		try
		{
			ledger = openLedger(ledgerFile);
			Document rq = builder().parse(new ByteArrayInputStream(qbxml));
			Document rs = builder().newDocument();
			Element msgsRs = rs.createElement("QBXMLMsgsRs");
			rs.appendChild(rs.createElement("QBXML")).appendChild(msgsRs);
			Element msgsRq = first(rq.getDocumentElement(), "QBXMLMsgsRq");
			boolean changed = false;
			if (msgsRq != null)
				for (Element r : children(msgsRq, null))
					changed |= answer(r, rs, msgsRs);
			if (changed) write(ledger, ledgerFile);
			return "<?xml version=\"1.0\" ?>" + write(rs, null);
		}
		catch (Exception e)
		{
			return "<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs><ErrorRs statusCode=\"-1\" statusSeverity=\"Error\" statusMessage=\""
					+ CommServer.esc(e.getMessage() == null ? e.toString() : e.getMessage()) + "\"/></QBXMLMsgsRs></QBXML>";
		}
		finally
		{
			ledger = null;
		}
	}

	// the stored ledger, or a new company's
	private Document openLedger(File f) throws Exception
	{
		if (f.exists())
		{
			Document d = builder().parse(f);
			stripWhitespace(d.getDocumentElement());
			return d;
		}
		Document d = builder().newDocument();
		d.appendChild(d.createElement("QBOLedger"));
		ledger = d;
		for (String item : NEW_COMPANY_ITEMS)
		{
			Element body = d.createElement("ItemServiceAdd");
			append(body, "Name", item);
			add("ItemService", body, d, d.createElement("ItemServiceAddRs"));
		}
		f.getParentFile().mkdirs();
		write(d, f);
		return d;
	}

	// answers one <...Rq>; returns true when the ledger changed
	private boolean answer(Element rq, Document rs, Element msgsRs)
	{
		String name = rq.getTagName();
		String op = name.endsWith("QueryRq") ? "Query" : name.endsWith("AddRq") ? "Add" : name.endsWith("ModRq") ? "Mod" : "";
		String kind = op.isEmpty() ? name : name.substring(0, name.length() - op.length() - 2);
		Element out = rs.createElement(op.isEmpty() ? name.replaceAll("Rq$", "Rs") : kind + op + "Rs");
		if (rq.hasAttribute("requestID")) out.setAttribute("requestID", rq.getAttribute("requestID"));
		msgsRs.appendChild(out);
		boolean known = kind.equals("Item") || isTxn(kind) || Arrays.asList(LIST_KINDS).contains(kind);
		if (op.isEmpty() || !known || (kind.equals("Item") && !op.equals("Query")))
			return status(out, 1, "Error", "The QuickBooks Online stand-in does not support " + name);
		if (op.equals("Query"))
		{
			ArrayList<Element> found = query(kind, rq);
			for (Element r : found) out.appendChild(rs.importNode(r, true));
			return found.isEmpty() ? status(out, 1, "Info", "A query request did not find a matching object in QuickBooks")
					: status(out, 0, "Info", "Status OK");
		}
		Element body = first(rq, kind + op);
		if (body == null) return status(out, 3120, "Error", "Missing " + kind + op + " element");
		if (op.equals("Add")) return add(kind, body, rs, out);
		return mod(kind, body, rs, out);
	}

	private ArrayList<Element> query(String kind, Element rq)
	{
		String idTag = isTxn(kind) ? "TxnID" : "ListID", nameTag = isTxn(kind) ? "RefNumber" : "FullName";
		ArrayList<Element> ids = children(rq, idTag), names = children(rq, nameTag), incl = children(rq, "IncludeRetElement");
		Element nf = first(rq, "NameFilter");
		int max = Integer.MAX_VALUE;
		Element mr = first(rq, "MaxReturned");
		if (mr != null) try { max = Integer.parseInt(mr.getTextContent().trim()); } catch (NumberFormatException e) {}
		ArrayList<Element> retval = new ArrayList<>();
		for (Element r : children(ledger.getDocumentElement(), null))
		{
			String rk = r.getTagName().replaceAll("Ret$", "");
			if (kind.equals("Item") ? !rk.startsWith("Item") : !rk.equals(kind)) continue;
			if (!ids.isEmpty() && !matches(ids, text(r, idTag))) continue;
			if (!names.isEmpty() && !matches(names, text(r, nameTag))) continue;
			if (nf != null)
			{
				String want = text(nf, "Name").toLowerCase(), have = text(r, "FullName").toLowerCase();
				String how = text(nf, "MatchCriterion");
				if (how.equals("StartsWith") ? !have.startsWith(want) : how.equals("EndsWith") ? !have.endsWith(want) : !have.contains(want)) continue;
			}
			Element copy = (Element) r.cloneNode(true);
			if (!incl.isEmpty())
				for (Element c : children(copy, null))
					if (!matches(incl, c.getTagName())) copy.removeChild(c);
			retval.add(copy);
			if (retval.size() >= max) break;
		}
		return retval;
	}

	private boolean add(String kind, Element body, Document rs, Element out)
	{
		Element rec = ledger.createElement(kind + "Ret");
		String stamp = now();
		append(rec, isTxn(kind) ? "TxnID" : "ListID", Long.toHexString(++idCounter).toUpperCase() + "-" + (System.nanoTime() % 1000000000L));
		append(rec, "TimeCreated", stamp);
		append(rec, "TimeModified", stamp);
		append(rec, "EditSequence", Long.toString(System.currentTimeMillis() / 1000L));
		if (!isTxn(kind))
		{
			String name = text(body, "Name");
			if (name.isEmpty()) return status(out, 3120, "Error", "A Name is required");
			String fullName = name;
			int sublevel = 0;
			Element parentRef = first(body, "ParentRef");
			if (parentRef != null)
			{
				Element parent = findList(kind, text(parentRef, "ListID"), text(parentRef, "FullName"));
				if (parent == null) return status(out, 3140, "Error", "There is an invalid reference to a parent");
				fullName = text(parent, "FullName") + ":" + name;
				sublevel = Integer.parseInt("0" + text(parent, "Sublevel")) + 1;
			}
			if (findList(kind, "", fullName) != null)
				return status(out, 3100, "Error", "The name \"" + fullName + "\" of the list element is already in use.");
			append(rec, "FullName", fullName);
			append(rec, "IsActive", "true");
			append(rec, "Sublevel", Integer.toString(sublevel));
		}
		copyFields(body, rec);
		ledger.getDocumentElement().appendChild(rec);
		out.appendChild(rs.importNode(rec, true));
		status(out, 0, "Info", "Status OK");
		return true;
	}

	private boolean mod(String kind, Element body, Document rs, Element out)
	{
		String idTag = isTxn(kind) ? "TxnID" : "ListID";
		Element rec = null;
		for (Element r : children(ledger.getDocumentElement(), kind + "Ret"))
			if (text(r, idTag).equals(text(body, idTag))) rec = r;
		if (rec == null) return status(out, 3000, "Error", "The given object ID \"" + text(body, idTag) + "\" is invalid.");
		if (!text(rec, "EditSequence").equals(text(body, "EditSequence")))
			return status(out, 3200, "Error", "The provided edit sequence \"" + text(body, "EditSequence") + "\" is out-of-date.");
		boolean linesGiven = false;
		for (Element c : children(body, null)) linesGiven |= c.getTagName().endsWith("LineMod");
		if (linesGiven)		// the given lines replace the stored ones
			for (Element c : children(rec, null))
				if (c.getTagName().endsWith("LineRet")) rec.removeChild(c);
		for (Element c : children(body, null))
			if (!c.getTagName().endsWith("LineMod") && !c.getTagName().equals(idTag) && !c.getTagName().equals("EditSequence"))
			{
				Element old = first(rec, c.getTagName());
				if (old != null) rec.removeChild(old);
			}
		copyFields(body, rec);
		set(rec, "TimeModified", now());
		set(rec, "EditSequence", Long.toString(Math.max(System.currentTimeMillis() / 1000L, Long.parseLong("0" + text(rec, "EditSequence")) + 1)));
		out.appendChild(rs.importNode(rec, true));
		status(out, 0, "Info", "Status OK");
		return true;
	}

	// copies the given fields into the record; transaction lines become <...LineRet> with a TxnLineID
	private void copyFields(Element from, Element rec)
	{
		for (Element c : children(from, null))
		{
			String tag = c.getTagName();
			if (tag.equals("ListID") || tag.equals("TxnID") || tag.equals("EditSequence")) continue;
			Element copy = (Element) ledger.importNode(c, true);
			if (tag.endsWith("LineAdd") || tag.endsWith("LineMod"))
			{
				copy = (Element) ledger.renameNode(copy, null, tag.substring(0, tag.length() - 3) + "Ret");
				Element lineId = first(copy, "TxnLineID");
				if (lineId == null || lineId.getTextContent().trim().equals("-1"))
					set(copy, "TxnLineID", Long.toHexString(++idCounter).toUpperCase());
			}
			rec.appendChild(copy);
		}
	}

	private Element findList(String kind, String listId, String fullName)
	{
		for (Element r : children(ledger.getDocumentElement(), kind + "Ret"))
			if ((!listId.isEmpty() && text(r, "ListID").equals(listId)) || (!fullName.isEmpty() && text(r, "FullName").equalsIgnoreCase(fullName)))
				return r;
		return null;
	}

	// ============== small DOM helpers ==============

	private static boolean isTxn(String kind)
	{
		return Arrays.asList(TXN_KINDS).contains(kind);
	}

	private static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
	}

	private static boolean status(Element out, int code, String severity, String msg)
	{
		out.setAttribute("statusCode", Integer.toString(code));
		out.setAttribute("statusSeverity", severity);
		out.setAttribute("statusMessage", msg);
		return false;
	}

	private static boolean matches(ArrayList<Element> wanted, String value)
	{
		for (Element w : wanted) if (w.getTextContent().trim().equalsIgnoreCase(value)) return true;
		return false;
	}

	private static ArrayList<Element> children(Element parent, String tag)
	{
		ArrayList<Element> retval = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) retval.add((Element) n);
		return retval;
	}

	private static Element first(Element parent, String tag)
	{
		ArrayList<Element> c = children(parent, tag);
		return c.isEmpty() ? null : c.get(0);
	}

	private static String text(Element parent, String tag)
	{
		Element e = first(parent, tag);
		return e == null ? "" : e.getTextContent().trim();
	}

	private static void append(Element parent, String tag, String value)
	{
		Element e = parent.getOwnerDocument().createElement(tag);
		e.setTextContent(value);
		parent.appendChild(e);
	}

	private static void set(Element parent, String tag, String value)
	{
		Element e = first(parent, tag);
		if (e == null) append(parent, tag, value);
		else e.setTextContent(value);
	}

	private static DocumentBuilder builder() throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setIgnoringComments(true);
		DocumentBuilder db = f.newDocumentBuilder();
		db.setErrorHandler(null);
		return db;
	}

	// the document as text, or (with a file) indented into the file
	private static String write(Document d, File f) throws Exception
	{
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, f == null ? "yes" : "no");
		if (f != null)
		{
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(d), new StreamResult(f));
			return "";
		}
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(d), new StreamResult(sw));
		return sw.toString();
	}

	// whitespace text between elements (from the indented ledger file) must not reach the answers
	private static void stripWhitespace(Element e)
	{
		for (Node n = e.getFirstChild(); n != null; )
		{
			Node next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getTextContent().trim().isEmpty() && e.getElementsByTagName("*").getLength() > 0)
				e.removeChild(n);
			else if (n instanceof Element) stripWhitespace((Element) n);
			n = next;
		}
	}
}
