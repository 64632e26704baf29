/*
 * Exposes one SQLite table through a ContentProvider. The helper is built in onCreate and opens
 * the database lazily on the first query or write, creating the table at that point. Query and
 * update ignore the caller's selection and always match id against the URI's last path segment;
 * insert ignores the URI entirely.
 */
package com.telvalin.ifoneplatinum.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.telvalin.ifoneplatinum.api.SipProfile;

/**
 * The accounts table: insert on SipProfile.ACCOUNT_URI, query and update of one account on
 * SipProfile.ACCOUNT_ID_URI_BASE with its id appended.
 */
public class DBProvider extends ContentProvider {
	/**
	 * Lists every column that SipProfile.getProfileFromDbId reads, so this is the projection to
	 * pass there.
	 */
	public static final String[] ACCOUNT_FULL_PROJECTION = { SipProfile.FIELD_ID, SipProfile.FIELD_DISPLAY_NAME,
			SipProfile.FIELD_USERNAME, SipProfile.FIELD_DATA, SipProfile.FIELD_ACC_ID, SipProfile.FIELD_REG_URI,
			SipProfile.FIELD_REALM, SipProfile.FIELD_SCHEME, SipProfile.FIELD_DATATYPE, SipProfile.FIELD_TRANSPORT,
			SipProfile.FIELD_PROXY, SipProfile.FIELD_RTP_PORT, SipProfile.FIELD_REG_TIMEOUT,
			SipProfile.FIELD_KA_INTERVAL };
	private static final String ACCOUNTS_TABLE = "accounts";
	private static final String WHERE_ID = SipProfile.FIELD_ID + "=?";

	private SQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new SQLiteOpenHelper(getContext(), "accounts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs once, the first time accounts.db is opened. AUTOINCREMENT ids start at 1
				// and are never reused, which is why the first saved account is read at id 1.
				db.execSQL("CREATE TABLE " + ACCOUNTS_TABLE + " (" + SipProfile.FIELD_ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + SipProfile.FIELD_DISPLAY_NAME + " TEXT, "
						+ SipProfile.FIELD_USERNAME + " TEXT, " + SipProfile.FIELD_DATA + " TEXT, "
						+ SipProfile.FIELD_ACC_ID + " TEXT, " + SipProfile.FIELD_REG_URI + " TEXT, "
						+ SipProfile.FIELD_REALM + " TEXT, " + SipProfile.FIELD_SCHEME + " TEXT, "
						+ SipProfile.FIELD_DATATYPE + " INTEGER, " + SipProfile.FIELD_TRANSPORT + " INTEGER, "
						+ SipProfile.FIELD_PROXY + " TEXT, " + SipProfile.FIELD_RTP_PORT + " INTEGER, "
						+ SipProfile.FIELD_REG_TIMEOUT + " INTEGER, " + SipProfile.FIELD_KA_INTERVAL + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The URI's last segment is bound as the id: .../accounts/1 matches row 1, while
		// ACCOUNT_URI itself binds "accounts" and matches nothing.
		return dbHelper.getReadableDatabase().query(ACCOUNTS_TABLE, projection, WHERE_ID, idOf(uri), null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, and that -1 then becomes the returned URI's
		// last segment.
		long id = dbHelper.getWritableDatabase().insert(ACCOUNTS_TABLE, null, values);
		return ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Returns the number of rows changed, which is 0 when no row has that id. No row is
		// inserted in that case.
		return dbHelper.getWritableDatabase().update(ACCOUNTS_TABLE, values, WHERE_ID, idOf(uri));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Accounts are not deleted");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static String[] idOf(Uri uri) {
		return new String[] { uri.getLastPathSegment() };
	}
}
