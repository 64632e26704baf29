/*
 * Sends one URL-encoded UTF-8 form POST to link/methodName, pulls the reply's top-level elements
 * into a map keyed by tag name, and copies each known tag into its public static field, with
 * absent tags becoming empty strings. The int result is the parsed status. Callers read the
 * settings from the static fields afterwards, so those fields always hold the last reply any
 * caller received.
 */
package com.telvalin.ifoneplatinum.Iconstants;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The provisioning (OPXML) client. It posts the brand pin and credentials to link/methodName and
 * reads the reply, an XML root holding one element per value: the status and the account's
 * settings.
 */
public class DataParsing {
	/**
	 * Each field starts empty. Every call whose reply parses overwrites it, even when the status
	 * then fails to parse and 3 is returned.
	 */
	public static String balance = "";
	public static String size = "";
	public static String vpn = "";
	public static String newkey = "";
	public static String en_pref = "";
	public static String prefix = "";
	public static String oldkey = "";
	public static String key = "";
	public static String webcdr = "";
	public static String sprt = "";
	public static String rtrp = "";
	public static String rereg = "";
	public static String keep = "";
	public static String registrarIp = "";
	public static String ip = "";

	/** Returns the reply's status: 3 when the link is empty, the server is down or the reply unreadable. */
	public static int setOPXMLData(String link, String methodName, String brandPin, String username,
			String password) {
		if (link == null || link.length() == 0) {
			return 3;
		}
		try {
			// Any failure from here on is caught below and becomes 3: a refused connection, a
			// timeout, an HTTP error status when reading the body, or malformed XML.
			HttpURLConnection conn = (HttpURLConnection) new URL(link + "/" + methodName).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			// A null brand pin, username or password makes URLEncoder throw NullPointerException,
			// which also ends in 3.
			String body = "brandpin=" + URLEncoder.encode(brandPin, "UTF-8") + "&username="
					+ URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();

			Map<String, String> values = new HashMap<String, String>();
			InputStream in = conn.getInputStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					// Depth 2 means the root's direct children. In
					// <opxml><status>5</status></opxml> only status is taken, giving {status=5}. A
					// repeated tag keeps its last text, and a child that holds further elements
					// makes nextText throw, which ends in 3.
					if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
						values.put(parser.getName(), parser.nextText());
					}
				}
			} finally {
				in.close();
				conn.disconnect();
			}
			balance = valueOf(values, "balance");
			size = valueOf(values, "size");
			vpn = valueOf(values, "vpn");
			newkey = valueOf(values, "newkey");
			en_pref = valueOf(values, "en_pref");
			prefix = valueOf(values, "prefix");
			oldkey = valueOf(values, "oldkey");
			key = valueOf(values, "key");
			webcdr = valueOf(values, "webcdr");
			sprt = valueOf(values, "sprt");
			rtrp = valueOf(values, "rtrp");
			rereg = valueOf(values, "rereg");
			keep = valueOf(values, "keep");
			registrarIp = valueOf(values, "registrarIp");
			ip = valueOf(values, "ip");
			// A missing status becomes "", parseInt throws, and the result is 3. Surrounding
			// blanks are trimmed, so " 5 " gives 5.
			return Integer.parseInt(valueOf(values, "status").trim());
		} catch (Exception e) {
			return 3;
		}
	}

	private static String valueOf(Map<String, String> values, String name) {
		String value = values.get(name);
		return value == null ? "" : value;
	}
}
