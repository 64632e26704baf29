/*
 * Makes one end-to-end pass: loads the entries, starts OpxmlServer on a free port, sets the
 * network and link, launches, submits the credentials from system properties, and reports the
 * first outcome it finds. Unset properties become empty strings. The static helpers hold no state
 * and are imported by UserInfoActivityTest, so changing them changes those tests too.
 */
package com.telvalin.ifoneplatinum.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.telvalin.ifoneplatinum.R;
import com.telvalin.ifoneplatinum.api.SipProfile;
import com.telvalin.ifoneplatinum.db.DBProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import stubs.OpxmlServer;

/**
 * Starts the app under Robolectric with the provisioning stand-in (stubs/opxml.properties) on
 * 127.0.0.1. It does the device's part (network on, the app's provisioning settings pointed at the
 * stand-in) and the user's part (-Dusername, -Dpassword, -Dphone, then Submit), and prints what the
 * screen shows. The tests share its steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		Properties entries = new Properties();
		try (InputStream in = new FileInputStream("stubs/opxml.properties")) {
			entries.load(in);
		}
		// Port 0 lets the system choose a free port, which is read back on the next lines to build
		// the link.
		HttpServer server = OpxmlServer.start(0, entries);
		try {
			setNetwork(true);
			useServer("http://127.0.0.1:" + server.getAddress().getPort());
			UserInfoActivity activity = launch();
			submit(activity, System.getProperty("username", ""), System.getProperty("password", ""),
					System.getProperty("phone", ""));
			Intent next = shadowOf(activity).getNextStartedActivity();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// Outcomes are checked in order and only the first one found is printed: a started
			// activity means the account was saved, otherwise a toast, otherwise an alert. When
			// none of these exists, nothing is printed.
			if (next != null) {
				// The first row an AUTOINCREMENT table gives is 1, so a fresh database holds the
				// new account at id 1.
				SipProfile account = SipProfile.getProfileFromDbId(activity, 1L, DBProvider.ACCOUNT_FULL_PROJECTION);
				System.out.println("Saved account " + account.id + ": " + account.display_name + ", "
						+ account.username + ", " + account.acc_id + ", " + account.reg_uri + ", proxies "
						+ Arrays.toString(account.proxies) + ", rtp port " + account.rtp_port + ", reg timeout "
						+ account.reg_timeout + ", keep alive " + account.ka_interval);
				System.out.println("Next screen: " + next.getComponent().getShortClassName());
			} else if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			} else if (alert != null) {
				System.out.println("Alert: " + shadowOf(alert).getMessage());
			}
		} finally {
			// Kept in finally so the port is released even when launching or submitting throws.
			// The 0 means no grace period.
			server.stop(0);
		}
	}

	/** Turns the device's mobile and wifi networks on or off. */
	static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types get the same state, so a check on either one agrees. The arguments
		// are detailed state, type, subtype 0, availability and state.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected
					? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, connected,
					connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}

	/** Points the app's provisioning settings at this link. */
	static void useServer(String link) {
		Context context = RuntimeEnvironment.getApplication();
		// The link and the method name each go into their own private preference file, under a key
		// of the same name, and are committed before launch. The method becomes the last path
		// segment, which OpxmlServer does not check.
		context.getSharedPreferences("opxmllink", Context.MODE_PRIVATE).edit().putString("opxmllink", link).commit();
		context.getSharedPreferences("method_name", Context.MODE_PRIVATE).edit().putString("method_name", "opxml").commit();
	}

	/** Opens the manifest's launcher activity. */
	static UserInfoActivity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup drives the activity through create, start and resume. The cast throws
		// ClassCastException if the launcher is another activity.
		return (UserInfoActivity) Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Types the credentials, taps Submit and waits until the screen closes or Submit is enabled again. */
	static void submit(UserInfoActivity activity, String username, String password, String phone)
			throws InterruptedException {
		((EditText) activity.findViewById(R.id.screen_identity_editText_username)).setText(username);
		((EditText) activity.findViewById(R.id.screen_identity_editText_password)).setText(password);
		((EditText) activity.findViewById(R.id.screen_identity_editText_phone)).setText(phone);
		Button submit = activity.findViewById(R.id.screen_btnsubmit);
		submit.performClick();
		// Waits at most 30 s, idling the main looper each round so that work posted back to it
		// runs. On timeout it returns quietly and the caller's assertions report the result. If
		// Submit is still enabled after the first round, the wait ends there.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (activity.isFinishing() || submit.isEnabled()) {
				return;
			}
			Thread.sleep(20);
		}
	}
}
