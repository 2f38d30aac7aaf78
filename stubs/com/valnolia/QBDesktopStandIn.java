/*
 * STAND-IN for the QuickBooks Desktop side of the native accounting bridge: the Windows JNI library
 * (p3qbint.dll) through which JniExtPkg sent qbXML requests to a running QuickBooks company file.
 * Neither the library nor a QuickBooks host can be had here, so this class answers the same qbXML
 * round trip from a local ledger file (QBStandIn_Ledger.xml in the working folder, or the file named
 * by the system property p3.qbstandin.ledger).  It keeps customers (and Customer:Jobs), vendors,
 * items (ItemService / ItemNonInventory / ItemSalesTax), purchase orders, bills and invoices:
 *   <Kind>QueryRq  returns the stored <Kind>Ret records (ItemQueryRq: every Item kind), filtered by
 *                  ListID / TxnID / FullName / NameFilter, MaxReturned, IncludeRetElement;
 *   <Kind>AddRq    stores a new record with a generated ListID or TxnID and EditSequence;
 *   <Kind>ModRq    changes a stored record (EditSequence must match);
 * any other request gets an error status.  It grants nothing and talks to no one.
 */
package com.valnolia;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.XMLConstants;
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
import org.xml.sax.InputSource;

public class QBDesktopStandIn
{
	static final String[] TXN_KINDS = {"PurchaseOrder", "Bill", "Invoice"};
	static final String[] LIST_KINDS = {"Customer", "Vendor", "ItemService", "ItemNonInventory", "ItemSalesTax"};

	private static Document ledger = null;		// <QBStandInLedger> holding every <Kind>Ret record
	private static File ledgerFile = null;
	private static long idCounter = System.currentTimeMillis() / 1000L;

	/** Opens the "company file" (the ledger); the application name is only recorded. */
	public static synchronized boolean open(String appName)
	{
		try
		{
			ledgerFile = new File(System.getProperty("p3.qbstandin.ledger",
					new File(new File("").getAbsoluteFile(), "QBStandIn_Ledger.xml").getPath()));
			DocumentBuilder db = builder();
			if (ledgerFile.exists())
			{
				ledger = db.parse(ledgerFile);
				stripWhitespace(ledger.getDocumentElement());
			}
			else
			{
				ledger = db.newDocument();
				ledger.appendChild(ledger.createElement("QBStandInLedger"));
			}
			ledger.getDocumentElement().setAttribute("lastApp", appName);
			return true;
		}
		catch (Exception e)
		{
			System.err.println("QuickBooks stand-in: cannot open ledger " + ledgerFile + ": " + e);
			ledger = null;
			return false;
		}
	}

	public static synchronized boolean isOpen()
	{
		return ledger != null;
	}

	public static synchronized void close()
	{
		ledger = null;
	}

	/** One qbXML round trip: request text in, response text out. */
	public static synchronized String processRequest(String qbxml)
	{
		try
		{
			if (ledger == null) throw new IllegalStateException("no company file is open");
			Document rq = builder().parse(new InputSource(new StringReader(qbxml)));
			Document rs = builder().newDocument();
			Element msgsRs = rs.createElement("QBXMLMsgsRs");
			rs.appendChild(rs.createElement("QBXML")).appendChild(msgsRs);
			Element msgsRq = first(rq.getDocumentElement(), "QBXMLMsgsRq");
			boolean changed = false;
			if (msgsRq != null)
				for (Element r : children(msgsRq, null))
					changed |= answer(r, rs, msgsRs);
			if (changed) save();
			return "<?xml version=\"1.0\" ?>" + write(rs);
		}
		catch (Exception e)
		{
			return "<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs><ErrorRs statusCode=\"-1\" statusSeverity=\"Error\" statusMessage=\""
					+ esc(e.getMessage() == null ? e.toString() : e.getMessage()) + "\"/></QBXMLMsgsRs></QBXML>";
		}
	}

	// answers one <...Rq>; returns true when the ledger changed
	private static boolean answer(Element rq, Document rs, Element msgsRs)
	{
		String name = rq.getTagName();
		String op = name.endsWith("QueryRq") ? "Query" : name.endsWith("AddRq") ? "Add" : name.endsWith("ModRq") ? "Mod" : "";
		String kind = op.isEmpty() ? name : name.substring(0, name.length() - op.length() - 2);
		Element out = rs.createElement(op.isEmpty() ? name.replaceAll("Rq$", "Rs") : kind + op + "Rs");
		if (rq.hasAttribute("requestID")) out.setAttribute("requestID", rq.getAttribute("requestID"));
		msgsRs.appendChild(out);
		boolean known = kind.equals("Item") || isTxn(kind) || java.util.Arrays.asList(LIST_KINDS).contains(kind);
		if (op.isEmpty() || !known)
			return status(out, 1, "Error", "The QuickBooks stand-in does not support " + name);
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

	private static ArrayList<Element> query(String kind, Element rq)
	{
		ArrayList<Element> ids = children(rq, isTxn(kind) ? "TxnID" : "ListID");
		ArrayList<Element> names = children(rq, isTxn(kind) ? "RefNumber" : "FullName");
		Element nf = first(rq, "NameFilter");
		ArrayList<Element> incl = children(rq, "IncludeRetElement");
		int max = Integer.MAX_VALUE;
		Element mr = first(rq, "MaxReturned");
		if (mr != null) try { max = Integer.parseInt(mr.getTextContent().trim()); } catch (Exception e) {}
		ArrayList<Element> retval = new ArrayList<>();
		for (Element r : children(ledger.getDocumentElement(), null))
		{
			String rk = r.getTagName().replaceAll("Ret$", "");
			if (kind.equals("Item") ? !rk.startsWith("Item") : !rk.equals(kind)) continue;
			if (!ids.isEmpty() && !matches(ids, text(r, isTxn(kind) ? "TxnID" : "ListID"))) continue;
			if (!names.isEmpty() && !matches(names, text(r, isTxn(kind) ? "RefNumber" : "FullName"))) continue;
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

	private static boolean add(String kind, Element body, Document rs, Element out)
	{
		Element rec = ledger.createElement(kind + "Ret");
		String stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
		String id = Long.toHexString(++idCounter).toUpperCase() + "-" + Long.toString(System.nanoTime() % 1000000000L);
		append(rec, isTxn(kind) ? "TxnID" : "ListID", id);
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
		copyFields(body, rec, kind);
		ledger.getDocumentElement().appendChild(rec);
		out.appendChild(rs.importNode(rec, true));
		status(out, 0, "Info", "Status OK");
		return true;
	}

	private static boolean mod(String kind, Element body, Document rs, Element out)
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
		copyFields(body, rec, kind);
		set(rec, "TimeModified", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date()));
		set(rec, "EditSequence", Long.toString(Math.max(System.currentTimeMillis() / 1000L, Long.parseLong("0" + text(rec, "EditSequence")) + 1)));
		out.appendChild(rs.importNode(rec, true));
		status(out, 0, "Info", "Status OK");
		return true;
	}

	// copies the given fields into the record; transaction lines become <...LineRet> with a TxnLineID
	private static void copyFields(Element from, Element rec, String kind)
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

	private static Element findList(String kind, String listId, String fullName)
	{
		for (Element r : children(ledger.getDocumentElement(), kind + "Ret"))
			if ((!listId.isEmpty() && text(r, "ListID").equals(listId)) || (!fullName.isEmpty() && text(r, "FullName").equalsIgnoreCase(fullName)))
				return r;
		return null;
	}

	// ============== small DOM helpers ==============

	private static boolean isTxn(String kind)
	{
		return java.util.Arrays.asList(TXN_KINDS).contains(kind);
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

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static DocumentBuilder builder() throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		f.setIgnoringComments(true);
		DocumentBuilder db = f.newDocumentBuilder();
		db.setErrorHandler(null);
		return db;
	}

	private static String write(Document d) throws Exception
	{
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(d), new StreamResult(sw));
		return sw.toString();
	}

	private static void save() throws Exception
	{
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(ledger), new StreamResult(ledgerFile));
	}

	// whitespace text between elements (from an indented ledger file) must not reach the answers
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
