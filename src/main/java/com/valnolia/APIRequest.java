package com.valnolia;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

//*********************************************************************************
//
//                              APIRequest
//
//  One HTTP request to the P3 REST API (base Data_User_Settings.getAPIURL()) or to
//  another web end point (web hooks, attachment file URLs).  The body is sent as
//  given; the answer is kept as bytes in 'response' (also for error statuses),
//  with the status in 'respCode' and the Content-Disposition header in
//  'contentDisposition'.  An optional JTextArea receives a log of the exchange.
//
//*********************************************************************************
public class APIRequest
{
	public int respCode = -1;								// HTTP status, -1 when no answer was received
	public ByteArrayOutputStream response = new ByteArrayOutputStream();
	public String contentDisposition = null;				// e.g. attachment; filename="x.pdf"
	public String errorText = "";							// exception text when the request could not be made

	private final String url;
	private final String body;
	private final JTextArea log;
	private final boolean sendCredentials;
	private String requestMethod = "POST";
	private String contentType = "text/xml; charset=UTF-8";

	static final int CONNECT_TIMEOUT = 30000;
	static final int READ_TIMEOUT = 120000;

	public APIRequest(String url, String body, JTextArea log)
	{
		this(url, body, log, true);
	}

	/** sendCredentials false: no Authorization header (e.g. the password reset of a user not logged in) */
	public APIRequest(String url, String body, JTextArea log, boolean sendCredentials)
	{
		this.url = (url == null) ? "" : url;
		this.body = (body == null) ? "" : body;
		this.log = log;
		this.sendCredentials = sendCredentials;
	}

	public void setRequestMethod(String method)
	{
		requestMethod = method.toUpperCase();
	}

	public void setContentType(String type)
	{
		contentType = type;
	}

	/** Performs the request and fills respCode, response and contentDisposition; no user interface. */
	public void sendAPIRequest() throws Exception
	{
		respCode = -1;
		response.reset();
		contentDisposition = null;
		errorText = "";
		appendLog(requestMethod + " " + url + (body.isEmpty() ? "" : "\n" + body));

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(requestMethod);
			if (Global.userAgent != null) conn.setRequestProperty("User-Agent", Global.userAgent);
			conn.setRequestProperty("Accept", "application/json, text/xml, */*");
			if (sendCredentials)
			{
				String auth = Global.getPortalAuthorizationString();	// not through Data_User_Settings: web launched, it must not load before the login
				if (auth != null && !auth.isEmpty()) conn.setRequestProperty("Authorization", auth);
			}
			boolean withBody = !body.isEmpty() && !requestMethod.equals("GET");
			if (withBody)
			{
				byte[] out = body.getBytes(StandardCharsets.UTF_8);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				conn.setFixedLengthStreamingMode(out.length);
				try (OutputStream os = conn.getOutputStream()) { os.write(out); }
			}
			respCode = conn.getResponseCode();
			contentDisposition = conn.getHeaderField("Content-Disposition");
			InputStream in = (respCode >= 400) ? conn.getErrorStream() : conn.getInputStream();
			if (in != null)
			{
				try (InputStream is = in) { is.transferTo(response); }
			}
			appendLog("Response " + respCode + ":\n" + P3Util.trimToMax(getResponseString(), 4000));
		}
		finally
		{
			conn.disconnect();
		}
	}

	/** @return true when the server answered with a 2xx status */
	public boolean sendRequest()
	{
		try
		{
			sendAPIRequest();
		}
		catch (Exception e)
		{
			errorText = e.toString();
			appendLog("Request failed: " + errorText);
			return false;
		}
		return respCode >= 200 && respCode < 300;
	}

	/** As sendRequest(), then tells the user: okMsg on success (when not empty), the error otherwise. */
	public boolean sendRequest(Component c, String okMsg, String errTitle)
	{
		boolean ok = sendRequest();
		if (ok)
		{
			if (okMsg != null && !okMsg.isEmpty())
				JOptionPane.showMessageDialog(c, okMsg, errTitle, JOptionPane.INFORMATION_MESSAGE);
		}
		else
		{
			String msg = (respCode < 0)
				? "The request could not be completed:\n" + errorText
				: "The server returned an error (" + respCode + "):\n" + P3Util.wrapTextAt(100, P3Util.trimToMax(getResponseString(), 1000));
			JOptionPane.showMessageDialog(c, msg, errTitle, JOptionPane.ERROR_MESSAGE);
		}
		return ok;
	}

	public String getResponseString()
	{
		return new String(response.toByteArray(), StandardCharsets.UTF_8);
	}

	/** @return the answer as XML; an empty "xml" node when it is not parseable (never null) */
	public ParseXML getResponseXML()
	{
		String text = getResponseString().trim();
		if (text.startsWith("<?"))
		{
			int end = text.indexOf("?>");
			if (end > 0) text = text.substring(end + 2).trim();
		}
		if (!text.isEmpty())
		{
			try
			{
				return ParseXML.parseString(text);
			}
			catch (Exception e)
			{
				appendLog("Response is not XML: " + e.getMessage());
			}
		}
		return new ParseXML("xml");
	}

	/** @return the answer as JSON objects; an empty list when it is not JSON (never null) */
	public ArrayList<P3Json> getResponseJSON()
	{
		try
		{
			return P3Json.parseJSON(getResponseString());
		}
		catch (Exception e)
		{
			appendLog("Response is not JSON: " + e.getMessage());
			return new ArrayList<>();
		}
	}

	private void appendLog(String text)
	{
		if (log == null) return;
		if (SwingUtilities.isEventDispatchThread()) log.append(text + "\n");
		else SwingUtilities.invokeLater(() -> log.append(text + "\n"));
	}

	// ============== Static helpers ==============

	/** Authenticated GET returning the JSON answer; an empty list on any error. */
	public static ArrayList<P3Json> getJSONFromP3API(String url)
	{
		APIRequest ar = new APIRequest(url, "", null);
		ar.setRequestMethod("GET");
		if (!ar.sendRequest())
		{
			System.err.println("APIRequest GET " + url + " failed: " + (ar.respCode < 0 ? ar.errorText : "" + ar.respCode));
			return new ArrayList<>();
		}
		return ar.getResponseJSON();
	}

	/** Authenticated POST of a JSON object; the JSON answer, or an empty list on any error. */
	public static ArrayList<P3Json> postJsonToP3API(String url, P3Json content)
	{
		APIRequest ar = new APIRequest(url, content.toJSONText(), null);
		ar.setRequestMethod("POST");
		ar.setContentType("application/json");
		if (!ar.sendRequest())
		{
			System.err.println("APIRequest POST " + url + " failed: " + (ar.respCode < 0 ? ar.errorText : "" + ar.respCode));
			ArrayList<P3Json> answer = ar.getResponseJSON();	// the server may explain the refusal
			return answer;
		}
		return ar.getResponseJSON();
	}

	/** Posts JSON to an end point (web hook) off the event thread; failures only go to the console. */
	public static void postToEndpointInBackground(Component c, String json, String url)
	{
		if (url == null || url.trim().isEmpty()) return;
		new SwingWorker<Boolean, Void>()
		{
			@Override
			protected Boolean doInBackground()
			{
				APIRequest ar = new APIRequest(url.trim(), json, null);
				ar.setRequestMethod("POST");
				ar.setContentType("application/json");
				boolean ok = ar.sendRequest();
				if (!ok)
					System.err.println("Web hook " + url + " failed: " + (ar.respCode < 0 ? ar.errorText : "" + ar.respCode));
				return ok;
			}
		}.execute();
	}
}
