/*
 * STAND-IN for the accounts of the vendor's sign-in service (web launch, NetPlus, P3 REST API): part of the comm-server
 * stand-in (CommServer). It keeps <store>/accounts.properties: per e-mail address its password and its enterprise
 * (custid). The first sign-in of an e-mail makes its account; the users of one e-mail domain form one enterprise and
 * share its custid. It grants no licence: it only tells whether an e-mail and password belong together.
 */
package p3server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

public class Accounts
{
	final File file;
	final Properties props = new Properties();

	public Accounts(File store)
	{
		file = new File(store, "accounts.properties");
		if (file.exists()) try (InputStream in = new FileInputStream(file))
		{
			props.load(in);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("cannot read " + file, e);
		}
	}

	/** @return e-mail and password of a Basic Authorization header, null when there is none */
	static String[] credentials(String authorization)
	{
		if (authorization == null || !authorization.startsWith("Basic ")) return null;
		String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		if (colon <= 0 || colon == pair.length() - 1) return null;
		return new String[] {pair.substring(0, colon).trim().toLowerCase(), pair.substring(colon + 1)};
	}

	/** @return null when signed in (a new e-mail gets its account), else the reason for the refusal */
	synchronized String signIn(String email, String password) throws IOException
	{
		email = email.toLowerCase();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Login failed: " + email + " is not an e-mail address";
		String known = props.getProperty("pw." + email);
		if (known == null)
		{
			String domain = email.substring(email.indexOf('@') + 1);
			String cid = props.getProperty("domain." + domain);
			if (cid == null)
			{
				cid = String.format("NP%05d", props.stringPropertyNames().stream().filter(k -> k.startsWith("domain.")).count() + 1);
				props.setProperty("domain." + domain, cid);
			}
			props.setProperty("cid." + email, cid);
			props.setProperty("pw." + email, password);
			save();
			return null;
		}
		return known.equals(password) ? null : "Login failed: wrong password for " + email;
	}

	/** @return the e-mail of the account that the Authorization header signs in, null when it signs in none */
	synchronized String signedIn(String authorization)
	{
		String[] login = credentials(authorization);
		if (login == null || !login[1].equals(props.getProperty("pw." + login[0]))) return null;
		return login[0];
	}

	/** @return whether some user of the enterprise custid has this password */
	synchronized boolean member(String custid, String password)
	{
		for (String k : props.stringPropertyNames())
			if (k.startsWith("cid.") && props.getProperty(k).equals(custid) && password.equals(props.getProperty("pw." + k.substring(4)))) return true;
		return false;
	}

	synchronized boolean exists(String email)
	{
		return props.getProperty("pw." + email.toLowerCase()) != null;
	}

	synchronized String custid(String email)
	{
		return props.getProperty("cid." + email.toLowerCase(), "");
	}

	synchronized void setPassword(String email, String password) throws IOException
	{
		props.setProperty("pw." + email.toLowerCase(), password);
		save();
	}

	void save() throws IOException
	{
		try (OutputStream out = new FileOutputStream(file))
		{
			props.store(out, "P3 sign-in stand-in: pw.<e-mail>, cid.<e-mail>, domain.<domain> = custid");
		}
	}
}
