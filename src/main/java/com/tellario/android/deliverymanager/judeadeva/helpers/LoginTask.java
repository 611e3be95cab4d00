/*
 * Checks a driver's number and license against the server as a background task and, on success,
 * opens DeliveryOrders with the parsed Driver. loginUser posts the credentials with tag login,
 * reads the reply as text, parses it as JSON and takes the last entry of its Driver array.
 * onPostExecute then saves or clears the remembered credentials in the default shared preferences.
 * The progress dialog opened in onPreExecute stays up until the login succeeds or the user
 * dismisses the failure alert. The stream, JSON and HTTP fields are static, so all LoginTask
 * instances share them.
 */
package com.tellario.android.deliverymanager.judeadeva.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tellario.android.deliverymanager.judeadeva.DeliveryOrders;
import com.tellario.android.deliverymanager.judeadeva.models.Driver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Integer, Boolean> {

	private static final String LOG_TAG = "LoginTask_Class";

	private static final String POST_ADDRESS = System.getProperty("courier.server", "https://api.courier-hub.example") + "/odbc2v2.php";

	private ArrayList<NameValuePair> driverParams;

	static InputStream inputStream = null;
	static JSONObject jObj = null;
	static String json = "";
	static HttpClient httpclient;
	static HttpPost httppost;
	JSONArray drivers = null;
	Driver driver;
	String alertDialogMessage = "";
	private AlertDialog.Builder alertDialog;
	ProgressDialog dialog = null;
	/**
	 * Decides whether the credentials from a successful login are stored or cleared. It is unboxed
	 * in onPostExecute, so it must not be null.
	 */
	Boolean rememberToggle;

	private Context context;

	public LoginTask(Context _context, Boolean _save) {
		this.context = _context;
		this.rememberToggle = _save;
	}

	private void showAlertDialog() {
		alertDialogMessage = "Sorry, but the username and/or password are "
				+ "incorrect. Please try again.";
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("Incorrect login information");
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface d, int which) {
						// OK closes both the alert and the progress dialog, which stays visible
						// behind the alert until then.
						dialog.dismiss();
						d.dismiss();
					}
				});
		alertDialog.setMessage(alertDialogMessage);
		alertDialog.show();
	}

	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(context, "Login",
				"Logging in ...", true);
	}

	@Override
	protected Boolean doInBackground(String... values) {
		// values[0] is the driver number and values[1] the license.
		return loginUser(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {

		if (result) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			// Both branches commit. Putting null removes the key, so leaving remember unticked
			// also forgets any credentials saved earlier.
			if (rememberToggle) {
				editor.putString("drivernum", driver.getDrivernum());
				editor.putString("license", driver.getLicense());
				editor.commit();
			} else {
				editor.putString("drivernum", null);
				editor.putString("license", null);
				editor.commit();
			}

			dialog.dismiss();
			Intent loginIntent = new Intent(context, DeliveryOrders.class);
			// driver is the last entry parsed by loginUser; result is true only after it has been
			// set.
			loginIntent.putExtra("login_info", driver);
			context.startActivity(loginIntent);
		} else {
			showAlertDialog();
		}

	}

	private Boolean loginUser(String... stringValues) {

		Boolean returnValue = false;

		driverParams = new ArrayList<NameValuePair>();
		driverParams.add(new BasicNameValuePair("tag", "login"));
		driverParams.add(new BasicNameValuePair("drivernum", stringValues[0]));
		driverParams.add(new BasicNameValuePair("license", stringValues[1]));

		httpclient = new DefaultHttpClient();
		httppost = new HttpPost(POST_ADDRESS);
		// Nothing of an earlier login may decide this one.
		inputStream = null;
		jObj = null;
		json = "";

		try {
			httppost.setEntity(new UrlEncodedFormEntity(driverParams));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			inputStream = entity.getContent();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.i(LOG_TAG, "Client Protocol Exception: " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(LOG_TAG, "IO Exception: " + e.getMessage());
		}

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			json = sb.toString();
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		try {
			// An empty or non-JSON reply leaves jObj null. The next block then throws on it and is
			// caught, so the method returns false.
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		try {
			drivers = jObj.getJSONArray("Driver");

			// Each entry overwrites driver and returnValue, so only the last entry decides. A
			// valid driver followed by an INVALID one yields false, and an empty array leaves the
			// result false.
			for (int i = 0; i < drivers.length(); i++) {
				JSONObject jo = drivers.getJSONObject(i);
				driver = new Driver();
				driver.setDrivernum(jo.getString("drivernum"));
				driver.setLicense(jo.getString("license"));
				driver.setInactive(jo.getString("inactive"));
				// A drivernum of INVALID, in any letter case, counts as a rejected login.
				if (driver.getDrivernum().equalsIgnoreCase("INVALID")) {
					returnValue = false;
				} else {
					returnValue = true;
				}
			}
		} catch (Exception e) {
			Log.d("LOGIN_TASK", "Error during login: " + e.getMessage()
					+ " caused by: " + e.getCause());
		}

		return returnValue;
	}

}
