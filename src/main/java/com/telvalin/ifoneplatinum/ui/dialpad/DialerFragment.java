/*
 * Keeps it in one static field, which stays null until something assigns it.
 */
package com.telvalin.ifoneplatinum.ui.dialpad;

import com.telvalin.ifoneplatinum.api.ISipService;

/** The dial pad; it holds the SIP service while the service is bound. */
public class DialerFragment {
	public static ISipService service;
}
