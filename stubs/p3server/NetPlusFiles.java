/* SKELETON — to be written: the NetPlus file service of the comm-server stand-in. */
package p3server;

import java.io.File;

public class NetPlusFiles
{
	final File store;
	final Accounts accounts;

	public NetPlusFiles(File store, Accounts accounts)
	{
		this.store = store;
		this.accounts = accounts;
	}

	/** rawQuery: the URL's query (may be null); body: the POSTed form as sent. @return the answer's bytes */
	byte[] handle(String rawQuery, byte[] body) throws Exception
	{
		return "B\nnot written yet\n".getBytes();
	}
}
