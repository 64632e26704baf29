/*
 * Maps one account row to public fields and back. getProfileFromDbId reads a row by id through the
 * content resolver, and getDbContentValues builds the values for an insert or update. Proxies live
 * in one text column joined with "|" and are split again on read, so both methods must use the
 * same separator.
 */
package com.telvalin.ifoneplatinum.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/** A SIP account, as one row of the accounts table. */
public class SipProfile {
	public static final Uri ACCOUNT_URI = Uri.parse("content://com.telvalin.ifoneplatinum.db/accounts");
	/**
	 * This is the same URI as ACCOUNT_URI. Appending an id gives .../accounts/1, whose last
	 * segment is the id the provider filters on.
	 */
	public static final Uri ACCOUNT_ID_URI_BASE = ACCOUNT_URI;

	public static final String FIELD_ID = "id";
	public static final String FIELD_DISPLAY_NAME = "display_name";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_ACC_ID = "acc_id";
	public static final String FIELD_REG_URI = "reg_uri";
	public static final String FIELD_REALM = "realm";
	public static final String FIELD_SCHEME = "scheme";
	public static final String FIELD_DATATYPE = "datatype";
	public static final String FIELD_TRANSPORT = "transport";
	// The proxies, joined by PROXIES_SEPARATOR
	public static final String FIELD_PROXY = "proxy";
	public static final String FIELD_RTP_PORT = "rtp_port";
	public static final String FIELD_REG_TIMEOUT = "reg_timeout";
	public static final String FIELD_KA_INTERVAL = "ka_interval";
	private static final String PROXIES_SEPARATOR = "|";

	/**
	 * -1 marks a profile that was not read from the table. getProfileFromDbId leaves it at -1 when
	 * no row matches, for example id 2 when only one account exists.
	 */
	public long id = -1L;
	public String display_name;
	public String username;
	public String data;
	public String acc_id;
	public String reg_uri;
	public String realm;
	public String scheme;
	public int datatype;
	public int transport;
	public String[] proxies;
	public int rtp_port;
	public int reg_timeout;
	public int ka_interval;

	/** The saved account with this id; its id is -1 when there is none. */
	public static SipProfile getProfileFromDbId(Context ctx, long accountId, String[] projection) {
		SipProfile account = new SipProfile();
		// The projection must name every column read below, or getColumnIndexOrThrow throws
		// IllegalArgumentException. That exception is not caught here, but the finally still
		// closes the cursor.
		Cursor c = ctx.getContentResolver().query(ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, accountId),
				projection, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					account.id = c.getLong(c.getColumnIndexOrThrow(FIELD_ID));
					account.display_name = c.getString(c.getColumnIndexOrThrow(FIELD_DISPLAY_NAME));
					account.username = c.getString(c.getColumnIndexOrThrow(FIELD_USERNAME));
					account.data = c.getString(c.getColumnIndexOrThrow(FIELD_DATA));
					account.acc_id = c.getString(c.getColumnIndexOrThrow(FIELD_ACC_ID));
					account.reg_uri = c.getString(c.getColumnIndexOrThrow(FIELD_REG_URI));
					account.realm = c.getString(c.getColumnIndexOrThrow(FIELD_REALM));
					account.scheme = c.getString(c.getColumnIndexOrThrow(FIELD_SCHEME));
					account.datatype = c.getInt(c.getColumnIndexOrThrow(FIELD_DATATYPE));
					account.transport = c.getInt(c.getColumnIndexOrThrow(FIELD_TRANSPORT));
					String proxy = c.getString(c.getColumnIndexOrThrow(FIELD_PROXY));
					// TextUtils.split takes a regex, so the pipe is escaped: "sip:a|sip:b" gives
					// {"sip:a","sip:b"}. Null or empty stored text gives null rather than an empty
					// array.
					account.proxies = TextUtils.isEmpty(proxy) ? null : TextUtils.split(proxy, "\\" + PROXIES_SEPARATOR);
					account.rtp_port = c.getInt(c.getColumnIndexOrThrow(FIELD_RTP_PORT));
					account.reg_timeout = c.getInt(c.getColumnIndexOrThrow(FIELD_REG_TIMEOUT));
					account.ka_interval = c.getInt(c.getColumnIndexOrThrow(FIELD_KA_INTERVAL));
				}
			} finally {
				c.close();
			}
		}
		return account;
	}

	/** The account's columns, without the id: the table gives it on insert. */
	public ContentValues getDbContentValues() {
		// The id is left out, so an insert lets AUTOINCREMENT choose it and an update never
		// changes it. Int fields default to 0 and are always written.
		ContentValues values = new ContentValues();
		values.put(FIELD_DISPLAY_NAME, display_name);
		values.put(FIELD_USERNAME, username);
		values.put(FIELD_DATA, data);
		values.put(FIELD_ACC_ID, acc_id);
		values.put(FIELD_REG_URI, reg_uri);
		values.put(FIELD_REALM, realm);
		values.put(FIELD_SCHEME, scheme);
		values.put(FIELD_DATATYPE, datatype);
		values.put(FIELD_TRANSPORT, transport);
		// A proxy that itself contains "|" would come back from the split as two entries.
		values.put(FIELD_PROXY, proxies == null ? null : TextUtils.join(PROXIES_SEPARATOR, proxies));
		values.put(FIELD_RTP_PORT, rtp_port);
		values.put(FIELD_REG_TIMEOUT, reg_timeout);
		values.put(FIELD_KA_INTERVAL, ka_interval);
		return values;
	}
}
