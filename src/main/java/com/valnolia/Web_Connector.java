package com.valnolia;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class Web_Connector {

	Data_User_Settings user = Data_User_Settings.get_Pointer();

	URL runURL;
	URLConnection con;

	/********************************************** Constructor ********************************************/
	/** This method connects to a GET or POST url
	 * @param thisURL       String the URL to connect to.
	 * @param urlParameters String the parameters to send to the URL.
	 * @param GETorPOST     String GET or POST.
	 * @throws Exception  */
	public Web_Connector(String thisURL, String urlParameters, String GETorPOST) throws Exception {

		commonConstructor(thisURL, urlParameters, GETorPOST);

	}

	/** Constructor defaults to POST method */
	public Web_Connector(String thisURL, String urlParameters) throws Exception {

		commonConstructor(thisURL, urlParameters, "POST");

	}

	private void commonConstructor(String thisURL, String urlParameters, String GETorPOST) throws Exception {

		// The method name is matched case-sensitively, so "get" or "post" throws.
		if (GETorPOST.equals("GET")) {

			// Add parameters to the URL:
			if (!urlParameters.isEmpty() ) {
				// The parameters are appended as given, so they must already be URL-encoded.
				thisURL += "?";
				thisURL += urlParameters;
			}

			// Establish connection:
			runURL = new URL(thisURL);
			con = runURL.openConnection();
			con.setRequestProperty("User-Agent", Global.userAgent);
			con.setDoOutput(true);

			// A connection that is neither HTTP nor HTTPS, such as a file URL, fails this cast
			// with a ClassCastException.
			if ( HttpsURLConnection.class.isInstance(con) ) {
				((HttpsURLConnection)con).setRequestMethod("GET");
			}
			else {
				((HttpURLConnection)con).setRequestMethod("GET");
			}
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		}
		else if (GETorPOST.equals("POST")) {

			// Establish connection:
			runURL = new URL(thisURL);
			con = runURL.openConnection();
			con.setRequestProperty("User-Agent", Global.userAgent);
			// Output must be enabled before getOutputStream is called for the POST body.
			con.setDoOutput(true);

			if ( HttpsURLConnection.class.isInstance(con) ) {
				((HttpsURLConnection)con).setRequestMethod("POST");
			}
			else {
				((HttpURLConnection)con).setRequestMethod("POST");
			}
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// sets the writer to the connections output data stream
			PrintWriter outarg = new PrintWriter (con.getOutputStream());

			// println appends a line separator, so the server receives the parameters followed by
			// a newline.
			outarg.println(urlParameters);

			// Closing flushes the buffered body; without it the parameters may never be sent.
			outarg.close();

		}
		else {
			throw new Exception("Web_Connector: Invalid Method");
		}

	}

	public String getResponseString() throws Exception {
		return getResponseString(true);
	}

	public String getResponseString(boolean decode) throws Exception {

		BufferedInputStream bis = getBufferedInputStream();

		// Read the response:
		int b;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		while ((b = bis.read()) != -1) {
			byte next = (byte) b;
			out.write(next);
		}
		// The whole body is held in memory and decoded as UTF-8, whatever charset the server
		// declares.
		String bstring = new String(out.toByteArray(), StandardCharsets.UTF_8);

		// Decode the net-safe text from the server:
		if (!decode) {
			return bstring;
		}
		else {
			return P3Util.convert_from_net_safe_text(bstring);
		}

	}

	public String getContentEncoding() {
		return con.getContentEncoding();
	}

	public BufferedInputStream getBufferedInputStream() throws Exception {

		BufferedInputStream bis = new BufferedInputStream(con.getInputStream() );

		return bis;

	}

}
