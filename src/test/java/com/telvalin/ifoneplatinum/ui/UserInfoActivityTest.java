/*
 * Drives the launcher screen under Robolectric and checks what it shows and stores. The helpers
 * read the account at id 1, view texts and hints, and the latest alert, while serve starts
 * OpxmlServer with entries chosen per test. The tests also pin provisioning outcomes to the
 * reply's status: 5 saves the account and opens SipHome, an unknown pin's status 0 shows Wrong
 * Dialer, 2 shows Inactive Dialer, and anything DataParsing turns into 3 shows Server Error.
 */
package com.telvalin.ifoneplatinum.ui;

import static com.telvalin.ifoneplatinum.ui.AppLauncher.launch;
import static com.telvalin.ifoneplatinum.ui.AppLauncher.setNetwork;
import static com.telvalin.ifoneplatinum.ui.AppLauncher.submit;
import static com.telvalin.ifoneplatinum.ui.AppLauncher.useServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telvalin.ifoneplatinum.R;
import com.telvalin.ifoneplatinum.api.SipProfile;
import com.telvalin.ifoneplatinum.db.DBProvider;
import com.telvalin.ifoneplatinum.ui.dialpad.DialerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

import stubs.OpxmlServer;
import stubs.SipServiceStub;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;

	/**
	 * Statics outlive a test method, so the bound service is cleared and the last server stopped
	 * before the next test can see them.
	 */
	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		DialerFragment.service = null;
	}

	/** Starts the provisioning stand-in with these PIN.field=value entries and points the app at it. */
	private void serve(String... entries) throws IOException {
		Properties properties = new Properties();
		for (String entry : entries) {
			properties.setProperty(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
		}
		// Replaces the field without stopping any earlier server, so a test that serves twice must
		// stop the first server itself.
		server = OpxmlServer.start(0, properties);
		useServer("http://127.0.0.1:" + server.getAddress().getPort());
	}

	private SipProfile savedAccount() {
		return SipProfile.getProfileFromDbId(context, 1L, DBProvider.ACCOUNT_FULL_PROJECTION);
	}

	private static String text(UserInfoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String hint(UserInfoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getHint().toString();
	}

	private static String latestAlert() {
		// Throws NullPointerException when no alert has been shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void launcherOpensRegistrationWithHintsAndVersion() throws Exception {
		UserInfoActivity activity = launch();

		assertEquals("Enter Username", hint(activity, R.id.screen_identity_editText_username));
		assertEquals("Enter Password", hint(activity, R.id.screen_identity_editText_password));
		assertEquals("Enter Phone No", hint(activity, R.id.screen_identity_editText_phone));
		assertEquals("Enter Brand Pin", hint(activity, R.id.screen_identity_editText_brandpin));
		assertEquals("Registration", text(activity, R.id.con_add_settings));
		assertEquals("Version:1.0", text(activity, R.id.tv_login_version));
		assertEquals("Version : 1.0", text(activity, R.id.version));
	}

	@Test
	public void savedAccountIsShownAsSettings() throws Exception {
		SipProfile account = new SipProfile();
		account.display_name = "Delta";
		account.username = "alice";
		account.data = "secret";
		account.acc_id = "5551234<sip:alice@127.0.0.1>";
		// The row is inserted through the provider, so it gets id 1 and the screen finds it on
		// launch. The phone is expected to be the text before '<' in acc_id, which is "5551234".
		context.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());

		UserInfoActivity activity = launch();

		assertEquals("Delta", text(activity, R.id.screen_identity_editText_brandpin));
		assertEquals("alice", text(activity, R.id.screen_identity_editText_username));
		assertEquals("secret", text(activity, R.id.screen_identity_editText_password));
		assertEquals("5551234", text(activity, R.id.screen_identity_editText_phone));
		assertEquals("Settings", text(activity, R.id.con_add_settings));
	}

	@Test
	public void showPasswordShowsAndMasksThePassword() throws Exception {
		UserInfoActivity activity = launch();
		CheckBox show = activity.findViewById(R.id.screen_identity_checkBox_showPassword);
		EditText password = activity.findViewById(R.id.screen_identity_editText_password);

		show.setChecked(true);
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		// The drawable is identified by the resource it was created from.
		assertEquals(R.drawable.checkbox_active, shadowOf(show.getButtonDrawable()).getCreatedFromResId());

		show.setChecked(false);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(R.drawable.checkbox_normal, shadowOf(show.getButtonDrawable()).getCreatedFromResId());
	}

	@Test
	public void cancelAndBackCloseTheScreen() throws Exception {
		UserInfoActivity activity = launch();
		// Set to true first so the assertion proves the screen clears it.
		SipHome.home_status = true;
		((Button) activity.findViewById(R.id.screen_btncancel)).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(SipHome.home_status);

		activity = launch();
		SipHome.home_status = true;
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertFalse(SipHome.home_status);
	}

	@Test
	public void emptyCredentialsAreRefused() throws Exception {
		UserInfoActivity activity = launch();

		// An empty password alone is enough for the alert, and no account row is written.
		submit(activity, "alice", "", "5551234");

		assertEquals(" Please enter the credentials ", latestAlert());
		assertEquals(-1L, savedAccount().id);
	}

	@Test
	public void activeDialerSavesTheAccountAndOpensHome() throws Exception {
		setNetwork(true);
		serve("Delta.status=5", "Delta.registrarIp=127.0.0.1:5060", "Delta.vpn=on", "Delta.ip=127.0.0.2",
				"Delta.size=30", "Delta.rtrp=4010", "Delta.rereg=600", "Delta.keep=15", "Delta.key=7");
		UserInfoActivity activity = launch();

		submit(activity, "alice", "secret", "5551234");

		SipProfile account = savedAccount();
		assertEquals(1L, account.id);
		assertEquals("Delta", account.display_name);
		assertEquals("secret", account.data);
		assertEquals("sip:127.0.0.1:5060", account.reg_uri);
		assertEquals("5551234<sip:alice@127.0.0.1>", account.acc_id);
		assertArrayEquals(new String[] { "sip:127.0.0.2" }, account.proxies);
		assertEquals(4010, account.rtp_port);
		assertEquals(600, account.reg_timeout);
		assertEquals(15, account.ka_interval);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		assertEquals("30", prefs.getString("ptime", null));
		assertEquals("7", prefs.getString("key", null));
		// sprt is expected to be 2635 even though the reply carries no sprt entry.
		assertEquals("2635", prefs.getString("sprt", null));
		assertTrue(prefs.getBoolean("callLog_refresh", false));
		assertEquals("127.0.0.2", context.getSharedPreferences("bridgeip", Context.MODE_PRIVATE).getString("bridgeip", null));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SipHome.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Saving again updates the same account
		activity = launch();
		submit(activity, "alice", "newsecret", "5551234");
		assertEquals("newsecret", savedAccount().data);
		// A lookup of id 2 returning -1 shows the second save updated row 1 instead of inserting a
		// new row.
		assertEquals(-1L, SipProfile.getProfileFromDbId(context, 2L, DBProvider.ACCOUNT_FULL_PROJECTION).id);
	}

	@Test
	public void refusedRegistrationAlertsAndEnablesSubmit() throws Exception {
		setNetwork(true);
		// Only Other has entries, so the posted pin gets status 0 from OpxmlServer and the screen
		// is expected to show Wrong Dialer.
		serve("Other.status=5");
		UserInfoActivity activity = launch();
		submit(activity, "alice", "secret", "5551234");
		assertEquals("Wrong Dialer", latestAlert());
		assertTrue(activity.findViewById(R.id.screen_btnsubmit).isEnabled());
		// Each server is stopped before serve replaces it, because tearDown stops only the last
		// one.
		server.stop(0);

		serve("Delta.status=2");
		submit(launch(), "alice", "secret", "5551234");
		assertEquals("Inactive Dialer", latestAlert());
		server.stop(0);

		serve("Delta.status=111");
		activity = launch();
		submit(activity, "alice", "secret", "5551234");
		// An unlisted status such as 111 is expected to leave no dialog showing and Submit
		// enabled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.findViewById(R.id.screen_btnsubmit).isEnabled());
		server.stop(0);

		// "five" fails Integer.parseInt, so DataParsing returns 3.
		serve("Delta.status=five");
		submit(launch(), "alice", "secret", "5551234");
		assertEquals("Server Error", latestAlert());

		int closedPort;
		// Binding port 0 and then closing the socket leaves a port with nothing listening. The
		// connection is therefore refused and DataParsing returns 3.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		useServer("http://127.0.0.1:" + closedPort);
		submit(launch(), "alice", "secret", "5551234");
		assertEquals("Server Error", latestAlert());

		// An empty link makes DataParsing return 3 before any connection is made.
		useServer("");
		activity = launch();
		submit(activity, "alice", "secret", "5551234");
		assertEquals("Server Error", latestAlert());
		assertTrue(activity.findViewById(R.id.screen_btnsubmit).isEnabled());
		assertEquals(-1L, savedAccount().id);
	}

	@Test
	public void noNetworkAsksForIt() throws Exception {
		// No server is started, because the toast is expected before any request.
		setNetwork(false);
		UserInfoActivity activity = launch();

		submit(activity, "alice", "secret", "5551234");

		assertEquals("Please make sure your Network Connection is ON", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savingOverAnAccountStopsTheRunningSip() throws Exception {
		setNetwork(true);
		serve("Delta.status=5", "Delta.registrarIp=127.0.0.1");
		// The first save creates account 1 with no service bound. The second save, made with the
		// recording service set, must ask for registration 0 on account 1 and stop SIP.
		submit(launch(), "alice", "secret", "5551234");
		SipServiceStub sip = new SipServiceStub();
		DialerFragment.service = sip;

		submit(launch(), "alice", "secret", "5551234");

		assertEquals(Integer.valueOf(0), sip.registrations.get(1));
		assertTrue(sip.stopped);
	}
}
