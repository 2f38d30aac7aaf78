/* SKELETON — to be written: the QuickBooks Online company behind the P3 API of the comm-server stand-in. */
package p3server;

import java.io.File;
import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;

public class QBOCompany
{
	final File store;
	final Accounts accounts;

	public QBOCompany(File store, Accounts accounts)
	{
		this.store = store;
		this.accounts = accounts;
	}

	/** path: the request path after "/api/qbo" (e.g. "/qbxml"); email: the signed-in account; writes the answer */
	void handle(HttpExchange ex, String path, String email, byte[] body) throws IOException
	{
		CommServer.send(ex, 404, "Not found\n".getBytes());
	}
}
