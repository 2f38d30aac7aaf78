/*
 * STAND-IN for the vendor's NetPlus file service (p3netplus.php), which cannot be had here: part of the comm-server
 * stand-in (CommServer calls handle() for every request to /p3script/p3netplus.php). A web-launched P3 user is a
 * NetPlus "remote data" user: Virtualfile, P3File and NetLock send every shared file operation here as one form
 * POST ("r=<op>&n=<name>...&s=<S|L>&i=<custid>&p=<password>&j=j"). The stand-in does the work for real on files in
 * its store:
 *   <store>/netplus/<custid>/                 the enterprise's shared folder (s=S)
 *   <store>/netplus/<custid>/users/<e-mail>/  the signed-in user's own folder (s=L, and requests without s that
 *                                             name a file found only there); names may hold sub-folders, such as
 *                                             the client's userDirectoryName() "dir_<custid>/"
 * The user is the account of the enterprise whose password the request gives (the program sends no e-mail).
 * Answers are what the client code parses: a status line (G good, B bad request or "Invalid Password", E locked,
 * FNF file not found) and then the payload, percent-encoded byte by byte (%0A for a new line, %09 for a tab), since
 * the client URL-decodes what it reads. Lock files are <name>.LOK in the folder: an empty line, the owner's
 * e-mail, the owner's name (the layout of the program's local lock files, whose first non-empty line is the owner).
 * Record tables (apndRec, getRecs, purgRec) hand out a token "<14-digit generation>-<offset>": a reader whose token
 * still names the file's generation gets only the records appended since.
 */
package p3server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NetPlusFiles
{
	static final String INVALID_PASSWORD = "Invalid Password";

	final File store;
	final Accounts accounts;
	final File root;
	/** record table generations (see getRecs), per file; a restart of the stand-in makes every reader read all */
	final Map<String, String> generations = new HashMap<String, String>();
	long lastGeneration;

	public NetPlusFiles(File store, Accounts accounts)
	{
		this.store = store;
		this.accounts = accounts;
		root = new File(store, "netplus");
	}

	/** rawQuery: the URL's query (may be null); body: the POSTed form as sent. @return the answer's bytes */
	byte[] handle(String rawQuery, byte[] body) throws Exception
	{
		String raw = (rawQuery == null ? "" : rawQuery + "&") + new String(body, StandardCharsets.ISO_8859_1);
		// the program sends the form with println: drop that line end only
		if (raw.endsWith("\r\n")) raw = raw.substring(0, raw.length() - 2);
		else if (raw.endsWith("\n")) raw = raw.substring(0, raw.length() - 1);
		Map<String, byte[]> form = fields(raw);
		try
		{
			return answer(form, password(raw));
		}
		catch (Exception e)
		{
			return reply("B", "NetPlus request failed: " + e);
		}
	}

	synchronized byte[] answer(Map<String, byte[]> form, String password) throws Exception
	{
		String custid = text(form.get("i"));
		String op = text(form.get("r"));
		if (custid.isEmpty() || !custid.matches("[A-Za-z0-9_.-]+") || password == null || !accounts.member(custid, password))
			return reply("B", INVALID_PASSWORD);
		String email = user(custid, password);
		File shared = new File(root, custid);
		File own = new File(new File(shared, "users"), email);
		String s = form.containsKey("s") ? text(form.get("s")) : "";
		File area = s.equals("L") ? own : shared;
		String n = op.equals("a") ? writtenName(form.get("n")) : name(form.get("n"));

		switch (op)
		{
			case "e":	// exists: the length, -1 when there is no such file
			{
				File f = file(area, n);
				return reply("G", f.isFile() ? Long.toString(f.length()) : f.isDirectory() ? "0" : "-1");
			}
			case "r":	// read
			{
				File f = file(area, n);
				if (!f.isFile()) return reply("FNF", "File not found: " + n);
				return reply("G", Files.readAllBytes(f.toPath()));
			}
			case "a":	// write in chunks: t bit 1 = first chunk (the file is written anew), bit 2 = last chunk
			{
				File f = file(area, n);
				int t = (int) number(text(form.get("t")));
				byte[] d = bytes(form.get("d"));
				f.getParentFile().mkdirs();
				if ((t & 1) != 0 || !f.exists())
				{
					writeAnew(f, d);
				}
				else Files.write(f.toPath(), d, StandardOpenOption.APPEND);
				if ((t & 2) != 0 && text(form.get("u")).equals("1") && form.containsKey("ln"))
					Files.deleteIfExists(lockFile(area, name(form.get("ln"))).toPath());
				return reply("G", f.length() + "\txyz\t" + f.lastModified() / 1000 + "\t" + f.length());
			}
			case "o":	// write at the offset fo
			{
				File f = file(area, n);
				long at = number(text(form.get("fo")));
				byte[] d = bytes(form.get("d"));
				f.getParentFile().mkdirs();
				try (RandomAccessFile raf = new RandomAccessFile(f, "rw"))
				{
					raf.seek(Math.max(0, at));
					raf.write(d);
				}
				newGeneration(f);
				return reply("G", Long.toString(f.length()));
			}
			case "m":	// rename o to n
			{
				File from = file(area, name(form.get("o")));
				File to = file(area, n);
				if (!from.isFile()) return reply("FNF", "File not found: " + from.getName());
				to.getParentFile().mkdirs();
				Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				newGeneration(from);
				newGeneration(to);
				return reply("G", "Renamed");
			}
			case "k":	// delete; a missing file is deleted already
			{
				File f = file(area, n);
				if (f.isDirectory()) return reply("B", "Not a file: " + n);
				Files.deleteIfExists(f.toPath());
				newGeneration(f);
				return reply("G", "Deleted");
			}
			case "cd":	// make a folder
			{
				File d = file(area, n);
				d.mkdirs();
				return d.isDirectory() ? reply("G", "Created") : reply("B", "Cannot make the folder " + n);
			}
			case "vud":	// verify the user's folders: the own folder and its userDirectoryName()
			{
				shared.mkdirs();
				new File(own, "dir_" + custid).mkdirs();
				return reply("G", "User folders ready");
			}
			case "fi":	// file info: name, length, last modified (seconds)
			{
				File f = found(shared, own, area, s, n);
				if (!f.isFile()) return reply("FNF", "File not found: " + n);
				return reply("G", f.getName() + "\t" + f.length() + "\t" + f.lastModified() / 1000 + "\t" + "F");
			}
			case "edl":
				return list(shared, own, area, s, n, form.containsKey("o") ? name(form.get("o")) : null);
			case "L":	// lock
			{
				File lock = lockFile(area, n);
				if (lock.exists()) return reply("E", lockText(lock));
				return lock(lock, email) ? reply("G", "Locked") : reply("E", lockText(lock));
			}
			case "U":	// unlock (also a lock of another user: "Files & Locks" removes left-over locks)
			{
				File lock = foundLock(shared, own, area, n);
				Files.deleteIfExists(lock.toPath());
				return reply("G", "Unlocked");
			}
			case "I":	// lock info: the lock file
			{
				File lock = foundLock(shared, own, area, n);
				if (!lock.isFile()) return reply("FNF", "No lock " + n);
				return reply("G", Files.readAllBytes(lock.toPath()));
			}
			case "lr":	// lock and read: the file n under the lock ln
			{
				File f = file(area, n);
				File lock = lockFile(area, name(form.get("ln")));
				if (!f.isFile()) return reply("FNF", "File not found: " + n);
				if (lock.exists() && !owner(lock).equalsIgnoreCase(email)) return reply("E", lockText(lock));
				if (!lock.exists() && !lock(lock, email)) return reply("E", lockText(lock));
				return reply("G", Files.readAllBytes(f.toPath()));
			}
			case "apndRec":	// append records; a new table file starts with its time stamp line
			{
				File f = file(area, n);
				byte[] d = bytes(form.get("d"));
				f.getParentFile().mkdirs();
				if (!f.isFile())
				{
					writeAnew(f, (new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "\n").getBytes(StandardCharsets.US_ASCII));
				}
				Files.write(f.toPath(), d, StandardOpenOption.APPEND);
				return reply("G", Long.toString(f.length()));
			}
			case "getRecs":	// records since the token d: first line the new token, then the record lines
			{
				File f = file(area, n);
				if (!f.isFile()) return reply("FNF", "File not found: " + n);
				byte[] all = Files.readAllBytes(f.toPath());
				String gen = generation(f);
				String token = text(form.get("d"));
				int from = 0;
				if (token.startsWith(gen + "-"))
				{
					long at = number(token.substring(gen.length() + 1));
					if (at <= all.length) from = (int) at;
				}
				byte[] recs = Arrays.copyOfRange(all, from, all.length);
				boolean encode = !text(form.get("encode")).equals("false");
				byte[] head = ("G\n" + gen + "-" + all.length + "\n").getBytes(StandardCharsets.US_ASCII);
				return concat(head, encode ? encode(recs) : recs);
			}
			case "purgRec":	// keep the last line of each record index, drop the deleted ones
			{
				File f = file(area, n);
				if (!f.isFile()) return reply("FNF", "File not found: " + n);
				String[] rows = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\n");
				TreeMap<String, String> kept = new TreeMap<String, String>();
				for (int i = 1; i < rows.length; i++)
				{
					String[] vals = rows[i].split("\t", 3);
					if (vals.length < 2) continue;
					if (vals[1].equalsIgnoreCase("DELETE") || vals[1].equalsIgnoreCase("DELETED")) kept.remove(vals[0]);
					else kept.put(vals[0], rows[i]);
				}
				StringBuilder out = new StringBuilder(rows[0]).append('\n');
				for (String row : kept.values()) out.append(row).append('\n');
				writeAnew(f, out.toString().getBytes(StandardCharsets.UTF_8));
				return reply("G", kept.size() + " records");
			}
			default:
				return reply("B", "Unknown NetPlus request " + op);
		}
	}

	// ****************************************************************************
	// ******************************* listings ***********************************
	// ****************************************************************************

	/**
	 * edl: n=LOK lists the locks ("name without .LOK" TAB created, seconds); with o (getFileListLastMod) the files
	 * starting with o and ending with n ("name" TAB length TAB last modified TAB F); else the names ending with n.
	 */
	byte[] list(File shared, File own, File area, String s, String mask, String prefix)
	{
		StringBuilder out = new StringBuilder();
		if (mask.equals("LOK") && prefix == null)
		{
			// the enterprise's locks and the user's own
			Map<String, File> locks = new TreeMap<String, File>();
			for (File dir : s.equals("L") ? new File[] {own} : new File[] {own, shared})
				for (File f : files(dir))
					if (f.getName().endsWith(".LOK")) locks.put(f.getName().substring(0, f.getName().length() - 4), f);
			for (Map.Entry<String, File> e : locks.entrySet())
				out.append(e.getKey()).append('\t').append(e.getValue().lastModified() / 1000).append('\n');
			return reply("G", out.toString());
		}
		List<File> found = new ArrayList<File>();
		if (prefix != null && s.isEmpty())
		{
			// getFileListLastMod sends no share flag: the shared files, and the user's own ones not shared
			Map<String, File> byName = new TreeMap<String, File>();
			for (File f : files(own)) byName.put(f.getName(), f);
			for (File f : files(shared)) byName.put(f.getName(), f);
			found.addAll(byName.values());
		}
		else found.addAll(files(area));
		for (File f : found)
		{
			String name = f.getName();
			if (!name.endsWith(mask) || (prefix != null && !name.startsWith(prefix))) continue;
			if (prefix == null) out.append(name).append('\n');
			else out.append(name).append('\t').append(f.length()).append('\t').append(f.lastModified() / 1000).append("\tF\n");
		}
		return reply("G", out.toString());
	}

	static List<File> files(File dir)
	{
		List<File> out = new ArrayList<File>();
		File[] all = dir.listFiles();
		if (all == null) return out;
		Arrays.sort(all);
		for (File f : all)
			if (f.isFile() && !f.getName().startsWith(".")) out.add(f);
		return out;
	}

	// ****************************************************************************
	// ********************************* files ************************************
	// ****************************************************************************

	/** a name of the request as a file of the folder; no way out of it */
	static File file(File area, String name) throws IOException
	{
		String n = name.replace('\\', '/');
		while (n.startsWith("/")) n = n.substring(1);
		for (String part : n.split("/"))
			if (part.equals("..") || part.equals(".")) throw new IOException("invalid file name " + name);
		if (n.isEmpty()) return area;
		return new File(area, n);
	}

	/** a request without share flag (fi) names a file of either folder: the one asked for first */
	static File found(File shared, File own, File area, String s, String name) throws IOException
	{
		File f = file(area, name);
		if (f.exists() || !s.isEmpty()) return f;
		File other = file(own, name);
		return other.exists() ? other : f;
	}

	/** locks are taken in the folder of the locked file; unlock and lock info look in the other folder too */
	static File foundLock(File shared, File own, File area, String name) throws IOException
	{
		File lock = lockFile(area, name);
		if (lock.exists()) return lock;
		File other = lockFile(area == own ? shared : own, name);
		return other.exists() ? other : lock;
	}

	static File lockFile(File area, String name) throws IOException
	{
		return file(area, name + ".LOK");
	}

	/** takes the lock, false when it is held already */
	static boolean lock(File lock, String email) throws IOException
	{
		lock.getParentFile().mkdirs();
		try
		{
			Files.write(lock.toPath(), ("\n" + email + "\n" + email + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
			return true;
		}
		catch (java.nio.file.FileAlreadyExistsException e)
		{
			return false;
		}
	}

	static String owner(File lock) throws IOException
	{
		for (String line : lockText(lock).split("\n"))
			if (!line.trim().isEmpty()) return line.trim();
		return "";
	}

	static String lockText(File lock) throws IOException
	{
		return lock.isFile() ? new String(Files.readAllBytes(lock.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** a file written anew (not appended to): readers of its records start over */
	void writeAnew(File f, byte[] d) throws IOException
	{
		File tmp = new File(f.getParentFile(), "." + f.getName() + ".writing");
		Files.write(tmp.toPath(), d);
		Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		newGeneration(f);
	}

	void newGeneration(File f)
	{
		generations.remove(f.getAbsolutePath());
	}

	String generation(File f)
	{
		return generations.computeIfAbsent(f.getAbsolutePath(), k -> {
			lastGeneration = Math.max(lastGeneration + 1, System.currentTimeMillis());
			return String.format("%014d", lastGeneration);
		});
	}

	// ****************************************************************************
	// ********************************* users ************************************
	// ****************************************************************************

	/** the account of the enterprise with this password (the first by e-mail when several have it) */
	String user(String custid, String password)
	{
		synchronized (accounts)
		{
			List<String> emails = new ArrayList<String>();
			for (String k : accounts.props.stringPropertyNames())
				if (k.startsWith("cid.") && accounts.props.getProperty(k).equals(custid) && password.equals(accounts.props.getProperty("pw." + k.substring(4))))
					emails.add(k.substring(4));
			emails.sort(null);
			return emails.isEmpty() ? "unknown" : emails.get(0);
		}
	}

	// ****************************************************************************
	// ************************* the form and the answer **************************
	// ****************************************************************************

	/** the form's fields, each value percent-decoded to its bytes (not trimmed) */
	static Map<String, byte[]> fields(String raw)
	{
		Map<String, byte[]> form = new LinkedHashMap<String, byte[]>();
		for (String pair : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0 && !form.containsKey(pair.substring(0, eq))) form.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
		}
		return form;
	}

	/**
	 * The password goes unencoded (setups() appends it as it is), so it may hold '&', '+' or '%': it runs from "p="
	 * to the next field the program sends after it ("&r=" in fi and edl requests, else the closing "&j=j").
	 */
	static String password(String raw)
	{
		int at = raw.startsWith("p=") ? 0 : raw.indexOf("&p=");
		if (at < 0) return null;
		int start = raw.indexOf('=', at) + 1;
		int end = raw.length();
		for (String next : new String[] {"&r=", "&j=j"})
		{
			int i = raw.indexOf(next, start);
			if (i >= 0 && i < end) end = i;
		}
		return new String(raw.substring(start, end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	static byte[] decode(String s)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '+') out.write(' ');
			else if (c == '%' && i + 2 < s.length() + 0 && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0)
			{
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			}
			else out.write(c & 0xff);
		}
		return out.toByteArray();
	}

	static int hex(char c)
	{
		return Character.digit(c, 16);
	}

	static String text(byte[] b)
	{
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	static byte[] bytes(byte[] b)
	{
		return b == null ? new byte[0] : b;
	}

	static String name(byte[] b)
	{
		return text(b);
	}

	/**
	 * The name of a write (r=a): Virtualfile.writeDataToServer of a string encodes it twice, of bytes once. A name
	 * that is, once decoded, still URL-encoder output with an escape in it ('+' or %XX) was encoded twice.
	 */
	static String writtenName(byte[] b)
	{
		String n = text(b);
		if (n.matches("[A-Za-z0-9.*_+%-]*") && n.matches(".*(\\+|%[0-9A-Fa-f]{2}).*")) n = text(decode(n));
		return n;
	}

	static long number(String s)
	{
		try
		{
			return Long.parseLong(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	static byte[] reply(String status, String payload)
	{
		return reply(status, payload.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] reply(String status, byte[] payload)
	{
		return concat((status + "\n").getBytes(StandardCharsets.US_ASCII), encode(payload));
	}

	/** every byte but letters, digits and . - _ * as %XX: the client URL-decodes or reads %XX itself ('+' it does not) */
	static byte[] encode(byte[] in)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length * 2);
		for (byte b : in)
		{
			int c = b & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '_' || c == '*') out.write(c);
			else
			{
				out.write('%');
				out.write(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
				out.write(Character.toUpperCase(Character.forDigit(c & 15, 16)));
			}
		}
		return out.toByteArray();
	}

	static byte[] concat(byte[] a, byte[] b)
	{
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
}
