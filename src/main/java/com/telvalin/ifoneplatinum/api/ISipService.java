/*
 * Both calls cross a binder boundary, so each declares RemoteException.
 */
package com.telvalin.ifoneplatinum.api;

import android.os.RemoteException;

/** The SIP service that the dialer binds to. */
public interface ISipService {
	void setAccountRegistration(int accountId, int renew) throws RemoteException;

	void sipStop() throws RemoteException;
}
