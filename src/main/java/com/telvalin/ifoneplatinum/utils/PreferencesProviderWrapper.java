/*
 * Each setter opens a fresh editor, writes one key and commits it synchronously. The boolean
 * result of commit is not returned to the caller.
 */
package com.telvalin.ifoneplatinum.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Writes the app's settings into its default shared preferences. */
public class PreferencesProviderWrapper {
	private final SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setPreferenceStringValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
