/*
 * Lets the user enter SIP credentials, checks them against a remote service through
 * DataParsing.setOPXMLData, and stores the result as the SIP profile with database id 1. onCreate
 * loads that profile and the saved web-service settings into Splash's static fields. The submit
 * button runs buildAccount, which validates the input and starts the getAccount_details task. On
 * status 5, setProfileAccount copies the parsed DataParsing values into preferences and the
 * profile, the profile is inserted or updated through the content provider, and close() returns to
 * SipHome. saveAccount holds a threaded variant of the same flow that can also refetch the
 * web-service settings and retry once.
 */
package com.telvalin.ifoneplatinum.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvalin.ifoneplatinum.Iconstants.DataParsing;
import com.telvalin.ifoneplatinum.R;
import com.telvalin.ifoneplatinum.api.SipProfile;
import com.telvalin.ifoneplatinum.db.DBProvider;
import com.telvalin.ifoneplatinum.ui.dialpad.DialerFragment;
import com.telvalin.ifoneplatinum.utils.PreferencesProviderWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class UserInfoActivity extends Activity {
	private SipProfile account;
	private EditText mEtUsername;
	private EditText mEtPassword;
	private EditText mEtbrandpin;
	private EditText mEtPhone;
	private CheckBox mshowPassword;
	private Button titleButton;
	private Button saveButton;
	private InputMethodManager mInputMethodManager;
	private TextView tv_version;
	/**
	 * Holds the last result code of setOPXMLData. It is static and is written from background work
	 * but read in UI-thread callbacks. onCreate seeds it from Splash.status, so a call that throws
	 * leaves that earlier value in place.
	 */
	private static int status = 0;
	private PreferencesProviderWrapper prefProviderWrapper;
	// Cleared when the screen is left, so that background results show no alerts
	private static boolean is_screen_active = false;
	/**
	 * Kept as the context for every AlertDialog built inside runOnUiThread runnables and AsyncTask
	 * callbacks.
	 */
	private Activity showAlert;
	private SharedPreferences sp, sp_webmethod, sp_brandkey, sp_countrykey,
			sp_carrierkey, sp_imeikey, sp_versionkey, bridgeip;
	private String username;
	private String password;
	private String callId;
	private String branpin;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_activity);
		status = Splash.status;
		showAlert = this;
		is_screen_active = true;
		mInputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The profile is always looked up by id 1. An id of -1 is handled as "no stored account":
		// the form shows hints only, and saving inserts a row instead of updating one.
		account = SipProfile.getProfileFromDbId(this, 1L, DBProvider.ACCOUNT_FULL_PROJECTION);

		mEtbrandpin = findViewById(R.id.screen_identity_editText_brandpin);
		mEtUsername = findViewById(R.id.screen_identity_editText_username);
		mEtPassword = findViewById(R.id.screen_identity_editText_password);
		mEtPhone = findViewById(R.id.screen_identity_editText_phone);
		mshowPassword = findViewById(R.id.screen_identity_checkBox_showPassword);
		tv_version = findViewById(R.id.tv_login_version);
		titleButton = findViewById(R.id.con_add_settings);

		if (account.id != -1L) {
			updateDataBaseDescriptions();
		} else {
			updateDescriptions();
		}

		sp = getApplicationContext().getSharedPreferences("opxmllink", Context.MODE_PRIVATE);
		// Soap method name (WebService)
		sp_webmethod = getApplicationContext().getSharedPreferences("method_name", Context.MODE_PRIVATE);
		// Brand key name (WebService)
		sp_brandkey = getApplicationContext().getSharedPreferences("key", Context.MODE_PRIVATE);
		sp_countrykey = getApplicationContext().getSharedPreferences("counrtkey", Context.MODE_PRIVATE);
		sp_carrierkey = getApplicationContext().getSharedPreferences("ispkey", Context.MODE_PRIVATE);
		sp_imeikey = getApplicationContext().getSharedPreferences("imeikey", Context.MODE_PRIVATE);
		sp_versionkey = getApplicationContext().getSharedPreferences("versionkey", Context.MODE_PRIVATE);
		// Copies the stored web-service settings into Splash's static fields, which are the inputs
		// setOPXMLData reads later. A key that was never saved yields an empty string.
		Splash.userSettings_httpLink = sp.getString("opxmllink", "");
		Splash.METHOD_NAME = sp_webmethod.getString("method_name", "");
		// SOAP_ACTION is always the same string as METHOD_NAME.
		Splash.SOAP_ACTION = Splash.METHOD_NAME;
		Splash.brand_key = sp_brandkey.getString("webkey", "").trim();
		Splash.country_key = sp_countrykey.getString("save_country_key", "").trim();
		Splash.isp_key = sp_carrierkey.getString("save_carrier_key", "").trim();
		Splash.imei_key = sp_imeikey.getString("save_imei_key", "").trim();
		Splash.versionNum_key = sp_versionkey.getString("save_version_key", "").trim();

		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Failures reading the package info are swallowed, so the label simply keeps its
			// layout text.
			tv_version.setText("Version:" + pinfo.versionName);
		} catch (Exception e) {

		}
		// register listeners
		mshowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					mshowPassword.setButtonDrawable(R.drawable.checkbox_active);
					// without the text class the password is no longer masked
					mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					mshowPassword.setButtonDrawable(R.drawable.checkbox_normal);
					mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		// cancel button
		Button bt = findViewById(R.id.screen_btncancel);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SipHome.home_status = false;
				is_screen_active = false;
				finish();
			}
		});
		// A second version label is filled the same way, with a different separator ("Version : "
		// instead of "Version:").
		TextView textView = findViewById(R.id.version);
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			textView.setText("Version : " + pinfo.versionName);
		} catch (Exception e) {

		}
		saveButton = findViewById(R.id.screen_btnsubmit);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keyboard is hidden before buildAccount, because buildAccount may open an
				// alert or a progress dialog.
				if (mInputMethodManager != null) {
					mInputMethodManager.hideSoftInputFromWindow(mEtbrandpin.getWindowToken(), 0);
				}
				buildAccount();
			}
		});

	}

	/**
	 * Does the same as the cancel button and does not call super, so finishing is done only
	 * through finish().
	 */
	public void onBackPressed() {
		is_screen_active = false;
		SipHome.home_status = false;
		finish();
	}

	// Reads the entered credentials and starts the registration task
	private void buildAccount() {

		// The brand pin field is not read. branpin is fixed, so only the username or password can
		// fail the emptiness check.
		branpin ="Delta";
		// Spaces are removed everywhere, not only at the ends. For example, " ab c " becomes
		// "abc"; the same applies to the password and phone.
		username = mEtUsername.getText().toString().trim().replace(" ", "");
		password = mEtPassword.getText().toString().trim().replace(" ", "");
		callId = mEtPhone.getText().toString().trim().replace(" ", "");
		if ((branpin.trim().length() != 0) && (username.trim().length() != 0) && password.length() != 0) {
			if (branpin.contains(" ") || username.contains(" ")) {
				new AlertDialog.Builder(this).setTitle("ALERT").setMessage("Please enter the valid credentials").show();
			
			} else {
				// The task reads the username, password, callId and branpin fields set just above,
				// so they must be assigned before execute().
				new getAccount_details().execute();
			}
		} else {
			new AlertDialog.Builder(this).setTitle("ALERT").setMessage(" Please enter the credentials ").show();
		

		}
	}

	/**
	 * Checks for a mobile or Wi-Fi connection, then runs the registration on a plain Thread.
	 * Status 5 saves the profile. Status 3 fetches new web-service settings, stores them and calls
	 * setOPXMLData again. Any other status shows "Wrong Dialer" or "Inactive Dialer". Each failure
	 * branch returns before close(), so close() runs only after a save or when an exception
	 * escapes.
	 */
	private void saveAccount() {
		// Save the account in database using a content provider

		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean conection_3g = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		boolean conection_wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

		if (conection_3g || conection_wifi) {

			saveButton.setEnabled(false);
			DataParsing.balance = "";
			// The profile is reloaded so that the insert-or-update choice below uses the current
			// database state.
			account = SipProfile.getProfileFromDbId(this, 1L, DBProvider.ACCOUNT_FULL_PROJECTION);

			try {
				Thread t = new Thread() {
					public void run() {
						try {

							// OPXML file reading
							status = DataParsing.setOPXMLData(Splash.userSettings_httpLink,Splash.METHOD_NAME, branpin, username,password);
							if (status == 5) {
								setProfileAccount();
								if (account.id == -1L) {
									UserInfoActivity.this.getContentResolver().insert(SipProfile.ACCOUNT_URI,
											account.getDbContentValues());
								} else {
									UserInfoActivity.this.getContentResolver().update(
											ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id),
											account.getDbContentValues(), null, null);
								}
							}

							else {
								if (status == 3) {

									String webser_details[] = null;
									try {
										URL url = new URL("http://config-lookup.example");
										URLConnection conn = url.openConnection();
										conn.setDoOutput(true);
										OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
										wr.write("Cxnheyrn=htrnht");
										wr.flush();

										// Get the response
										StringBuffer answer = new StringBuffer();
										BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

										String line;
										while ((line = rd.readLine()) != null) {

											answer.append(line);
										}

										wr.close();
										rd.close();

										String responsedata = answer.toString();
										// The reply is expected as at least seven comma-separated
										// fields. Fewer fields make the indexing below throw,
										// which the outer catch turns into close().
										webser_details = responsedata.split(",");
									} catch (IOException e) {
										System.out.println(e);
									} catch (Exception e) {
										System.out.println(e);
									}

									// webser_details is still null only when the request or the
									// read threw. Returning here keeps the null array from being
									// indexed.
									if (webser_details == null) {
										UserInfoActivity.this.runOnUiThread(new Runnable() {
											public void run() {

												if (is_screen_active) {
													saveButton.setEnabled(true);
													new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage("Server Error 1").show();
												}
											}
										});
										return;
									}
									SharedPreferences.Editor save_link = sp.edit();
									save_link.putString("opxmllink", "http://" + webser_details[0]);
									save_link.commit();

									SharedPreferences.Editor save_method = sp_webmethod.edit();
									save_method.putString("method_name", webser_details[1]);
									save_method.commit();

									SharedPreferences.Editor save_key = sp_brandkey.edit();
									save_key.putString("webkey", webser_details[2]);
									save_key.commit();

									SharedPreferences.Editor save_country_key = sp_countrykey.edit();
									save_country_key.putString("save_country_key", webser_details[3]);
									save_country_key.commit();

									SharedPreferences.Editor save_isp_key = sp_carrierkey.edit();
									save_isp_key.putString("save_carrier_key", webser_details[4]);
									save_isp_key.commit();

									SharedPreferences.Editor save_imei_key = sp_imeikey.edit();
									save_imei_key.putString("save_imei_key", webser_details[5]);
									save_imei_key.commit();

									SharedPreferences.Editor save_version_key = sp_versionkey.edit();
									save_version_key.putString("save_version_key", webser_details[6]);
									save_version_key.commit();

									// The Splash fields are reloaded from the just-committed
									// preferences, so the retry below uses the new link, method
									// and keys.
									Splash.userSettings_httpLink = sp.getString("opxmllink", "");
									Splash.METHOD_NAME = sp_webmethod.getString("method_name", "");
									Splash.SOAP_ACTION = Splash.METHOD_NAME;

									Splash.brand_key = sp_brandkey.getString("webkey", "").trim();
									Splash.country_key = sp_countrykey.getString("save_country_key", "").trim();
									Splash.isp_key = sp_carrierkey.getString("save_carrier_key", "").trim();
									Splash.imei_key = sp_imeikey.getString("save_imei_key", "").trim();
									Splash.versionNum_key = sp_versionkey.getString("save_version_key", "").trim();

									status = DataParsing.setOPXMLData(Splash.userSettings_httpLink, Splash.METHOD_NAME, branpin, username,
											password);
									// A second status 3 stops with "Server Error 2". Any other
									// non-5 status shows the dialer message. Only status 5 falls
									// through to saving.
									if (status != 5) {
										if (status == 3) {

											UserInfoActivity.this.runOnUiThread(new Runnable() {
												public void run() {

													saveButton.setEnabled(true);
													new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage("Server Error 2").show();

												}
											});
											return;
										}

										else {
											UserInfoActivity.this.runOnUiThread(new Runnable() {
												public void run() {

													String msg = "Wrong Dialer.";
													if (status == 2)
														msg = "Inactive Dialer.";

													if (is_screen_active) {
														saveButton.setEnabled(true);
														new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(msg).show();
													}

												}
											});
											return;
										}
									}
									setProfileAccount();
									if (account.id == -1L) {
										UserInfoActivity.this.getContentResolver().insert(SipProfile.ACCOUNT_URI,
												account.getDbContentValues());
									} else {
										UserInfoActivity.this.getContentResolver().update(
												ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id),
												account.getDbContentValues(), null, null);
									}
								} else {
									UserInfoActivity.this.runOnUiThread(new Runnable() {
										public void run() {

											String msg = "Wrong Dialer";
											if (status == 2)
												msg = "Inactive Dialer";

											if (is_screen_active) {
												saveButton.setEnabled(true);
												new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(msg).show();
											}

										}
									});
									return;
								}
							}
							// Reached only after a successful insert or update, since every
							// failure path has already returned.
							close();
						} catch (Exception ee) {
							close();
							ee.printStackTrace();
						}
					}
				};
				t.start();
			} catch (Exception e) {
				close();
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "Please make sure your Network Connection is ON", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Moves the fields parsed by DataParsing into the app preferences and into the in-memory
	 * account. Empty values fall back to defaults: sprt 2635, rtrp 4000, rereg 1800, keep 5. It
	 * does not write the account to the database; its callers do that right after. A non-numeric
	 * rtrp, rereg or keep value makes Integer.parseInt throw NumberFormatException out of this
	 * method.
	 */
	private void setProfileAccount() {

		prefProviderWrapper = new PreferencesProviderWrapper(getApplicationContext());
		// preferences (ptime,vpn,newkey, en_pref, pref, oldkey,key,
		// webcdr,sprt,rtrp)
		prefProviderWrapper.setPreferenceStringValue("ptime", DataParsing.size.trim());
		prefProviderWrapper.setPreferenceStringValue("vpn", DataParsing.vpn.trim());
		prefProviderWrapper.setPreferenceStringValue("newkey", DataParsing.newkey.trim());
		prefProviderWrapper.setPreferenceStringValue("en_pref", DataParsing.en_pref);
		prefProviderWrapper.setPreferenceStringValue("pref", DataParsing.prefix.trim());
		prefProviderWrapper.setPreferenceStringValue("oldkey", DataParsing.oldkey.trim());
		prefProviderWrapper.setPreferenceStringValue("key", DataParsing.key.trim());
		prefProviderWrapper.setPreferenceStringValue("webcdr", DataParsing.webcdr);
		if (DataParsing.sprt != null && DataParsing.sprt.length() != 0) {
			prefProviderWrapper.setPreferenceStringValue("sprt", DataParsing.sprt.trim());
		} else {
			prefProviderWrapper.setPreferenceStringValue("sprt", "2635");
		}

		if (DataParsing.rtrp.trim() != null && DataParsing.rtrp.trim().length() != 0) {
			prefProviderWrapper.setPreferenceStringValue("rtrp", DataParsing.rtrp.trim());
			// The parsed value sets both the stored preference and the profile's RTP port. For
			// example, "4010" gives rtp_port 4010.
			account.rtp_port = Integer.parseInt(DataParsing.rtrp.trim());
		} else {
			prefProviderWrapper.setPreferenceStringValue("rtrp", "4000");
			account.rtp_port = 4000;
		}

		account.display_name = branpin;
		account.username = username;
		account.data = password;

		if (DataParsing.rereg.trim() != null && DataParsing.rereg.trim().length() != 0) {
			prefProviderWrapper.setPreferenceStringValue("rereg", DataParsing.rereg.trim());
			account.reg_timeout = Integer.parseInt(DataParsing.rereg.trim());
		} else {
			prefProviderWrapper.setPreferenceStringValue("rereg", "1800");
			account.reg_timeout = 1800;
		}

		if (DataParsing.keep.trim() != null && DataParsing.keep.trim().length() != 0) {
			account.ka_interval = Integer.parseInt(DataParsing.keep.trim());
		} else {
			account.ka_interval = 5;
		}

		account.reg_uri = "sip:" + DataParsing.registrarIp.trim();
		String serverParts[] = account.reg_uri.split(":");
		account.acc_id = callId + "<sip:" + Uri.encode(username) + "@" + serverParts[1].trim() + ">";
		account.realm = "*";
		account.scheme = "Digest";
		account.datatype = 0;
		account.transport = 0;

		// A proxy route through DataParsing.ip is set only when vpn equals "on" (ignoring case).
		// Otherwise any earlier proxy list is dropped.
		if (DataParsing.vpn.trim().equalsIgnoreCase("on")) {
			account.proxies = new String[] { "sip:" + DataParsing.ip.trim() };
		} else {
			account.proxies = null;
		}

		bridgeip = getApplicationContext().getSharedPreferences("bridgeip", Context.MODE_PRIVATE);
		SharedPreferences.Editor save_method = bridgeip.edit();
		// The raw, untrimmed ip value is stored here, unlike the trimmed one used for the proxy.
		save_method.putString("bridgeip", DataParsing.ip);
		save_method.commit();

		// Only for an already stored account and when DialerFragment.service is set, it calls
		// setAccountRegistration(1, 0) and then sipStop(). A RemoteException from either call is
		// logged and the rest still runs.
		if (account.id != -1L && DialerFragment.service != null) {
			try {
				DialerFragment.service.setAccountRegistration(1, 0);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

			try {
				DialerFragment.service.sipStop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// After every profile build, two boolean flags are set to true and callLog_list is reset
		// to an empty string.
		prefProviderWrapper.setPreferenceBooleanValue("callLog_refresh", true);
		prefProviderWrapper.setPreferenceBooleanValue("bal_hit", true);
		prefProviderWrapper.setPreferenceStringValue("callLog_list", "");

	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing SipHome in the task and drops the activities
	 * above it. This screen is then finished.
	 */
	private void close() {
		Intent i = new Intent(this, SipHome.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	// updating data
	private void updateDescriptions() {
		mEtbrandpin.setHint("Enter Brand Pin");
		mEtUsername.setHint("Enter Username");
		mEtPassword.setHint("Enter Password");
		mEtPhone.setHint("Enter Phone No");
		titleButton.setText("Registration");

	}

	/**
	 * Refills the form from the stored profile and sets the title button to "Settings". The phone
	 * number is read back from the part of acc_id before "<", which reverses the format built in
	 * setProfileAccount.
	 */
	private void updateDataBaseDescriptions() {

		mEtbrandpin.setText(account.display_name);
		mEtUsername.setText(account.username);
		mEtPassword.setText(account.data);
		titleButton.setText("Settings");
		// acc_id must contain "<". Otherwise indexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		String callid = account.acc_id.substring(0, account.acc_id.indexOf("<"));

		if (callid != null && callid.length() > 0) {
			mEtPhone.setText(callid);

		} else {
			mEtPhone.setHint("Enter Phone No");
		}
	}

	/**
	 * Runs setOPXMLData off the UI thread behind a progress dialog. onPostExecute then saves the
	 * profile or shows an alert on the UI thread.
	 */
	private class getAccount_details extends AsyncTask<Void, Void, Void> {
		// Declare Progress Dialog
		private ProgressDialog progressDialog;

		/**
		 * The progress dialog is created only when a network is present. The dismiss calls in
		 * onPostExecute are wrapped in try blocks, which also absorb the case where it was never
		 * created.
		 */
		protected void onPreExecute() {
			// Create a new progress dialog
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean is3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			boolean isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			if (!is3g && !isWifi) {
				Toast.makeText(UserInfoActivity.this, "Please make sure your Network Connection is ON", Toast.LENGTH_LONG).show();
			} else {
				saveButton.setEnabled(false);
				DataParsing.balance = "";
				account = SipProfile.getProfileFromDbId(UserInfoActivity.this, 1L, DBProvider.ACCOUNT_FULL_PROJECTION);

				progressDialog = ProgressDialog.show(UserInfoActivity.this, null, "Registering ...", false);

			}
		}

		protected Void doInBackground(Void... params) {
			try {
				// Splash.status_opxml is set to 11 before every call.
				Splash.status_opxml = 11;
				// If setOPXMLData throws, status keeps its previous value, and onPostExecute acts
				// on that value.
				status = DataParsing.setOPXMLData(Splash.userSettings_httpLink, Splash.METHOD_NAME, branpin, username,
						password);
			} catch (Exception e) {
				System.out.println("Exception in Reading the Opxml UserInfo");
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// Status 5 is the only code that saves. The account loaded in onPreExecute decides
			// between insert (id -1) and update by id.
			if (status == 5) {
				setProfileAccount();
				if (account.id == -1L)
					UserInfoActivity.this.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
				else
					UserInfoActivity.this.getContentResolver().update(
							ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id), account.getDbContentValues(),
							null, null);
				try {
					if (is_screen_active) {
						// Navigation to SipHome happens only while this screen is active.
						// Otherwise the dialog is just dismissed and the saved profile stays in
						// the database.
						close();
						progressDialog.dismiss();
					} else {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					System.out.println("Error displaying progress first");
				}
			} else {

				String msg = "Server Error";

				// Mapping of codes to messages: 0 gives "Wrong Dialer", 2 gives "Inactive Dialer",
				// and every other code gives "Server Error".
				if (status == 0)
					msg = "Wrong Dialer";
				if (status == 2)
					msg = "Inactive Dialer";

				// Before displaying again, make sure the login button is activated
				saveButton.setEnabled(true);
				try {
					if (is_screen_active && status != 111) // no alert for status 111
						new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(msg).show();
				} catch (Exception e) {
					Log.e("UserInfoActivity", "Error in alert first");
				}
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					System.out.println("Error displaying progress wrong");
				}

			}

		}

	}

}
