// Stand-in for the SIP service, a SIP stack that is not rebuilt here: it keeps what it was asked.
package stubs;

import com.telvalin.ifoneplatinum.api.ISipService;

import java.util.HashMap;
import java.util.Map;

public class SipServiceStub implements ISipService {
	// The last registration asked for each account
	public final Map<Integer, Integer> registrations = new HashMap<Integer, Integer>();
	public boolean stopped = false;

	@Override
	public void setAccountRegistration(int accountId, int renew) {
		registrations.put(accountId, renew);
	}

	@Override
	public void sipStop() {
		stopped = true;
	}
}
