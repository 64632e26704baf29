package com.telvalin.ifoneplatinum.ui;

import android.app.Activity;

/** The dialer's home screen, opened once an account is saved. */
public class SipHome extends Activity {
	// Cleared when the account screen is left without saving
	public static boolean home_status = false;
}
