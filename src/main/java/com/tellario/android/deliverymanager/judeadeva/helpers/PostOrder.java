/*
 * Sends an order action to the server as a background task and, when a response arrives, starts
 * OrdersService with the current driver number. postData builds the form from positional
 * parameters and posts it through a client whose connection manager registers http on port 80 and
 * https on 443. A failed request shows an alert instead of starting the service. A progress dialog
 * covers the request unless the launching context's class is named Signature.
 */
package com.tellario.android.deliverymanager.judeadeva.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.tellario.android.deliverymanager.judeadeva.services.OrdersService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONObject;

public class PostOrder extends AsyncTask<String, Integer, Boolean> {

	private static final String LOG_TAG = "Post_Order_Class";

	private static final String POST_ADDRESS = System.getProperty("courier.server", "https://api.courier-hub.example") + "/odbc2v2.php";

	ArrayList<NameValuePair> orderParams;

	static InputStream inputStream = null;
	static JSONObject jObj = null;
	static String json = "";
	static HttpClient httpclient;
	static HttpPost httppost;
	String alertDialogMessage = "";
	private AlertDialog.Builder alertDialog;
	ProgressDialog dialog = null;
	Intent intent;
	String currentDriverNumber;
	String activityName;

	private Context context;

	public PostOrder(Context _context, String _drivernum) {
		this.context = _context;
		this.currentDriverNumber = _drivernum;
	}

	public Boolean postData(String... params) {
		Boolean returnValue = false;

		orderParams = new ArrayList<NameValuePair>();
		// Parameters are positional: tag and order id, then an optional datetime, pieces and
		// weight. The array needs at least five entries even when the last three are null, and
		// null entries are left out of the form.
		orderParams.add(new BasicNameValuePair("tag", params[0]));
		orderParams.add(new BasicNameValuePair("orderid", params[1]));
		if (params[2] != null) {
			orderParams.add(new BasicNameValuePair("datetime", params[2]));
		}

		if (params[3] != null) {
			orderParams.add(new BasicNameValuePair("pieces", params[3]));
		}
		
		if (params[4] != null) {
			orderParams.add(new BasicNameValuePair("weight", params[4]));
		}
		
		final BasicHttpParams httpParams = new BasicHttpParams();
		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		final SSLSocketFactory sslSocketFactory = SSLSocketFactory
				.getSocketFactory();
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		// ThreadSafeClientConnManager pools connections and allows the client to be used from
		// several threads. The client is rebuilt on every call and stored in a static field shared
		// by all instances.
		final ClientConnectionManager cm = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);

		httpclient = new DefaultHttpClient(cm, httpParams);
		httppost = new HttpPost(POST_ADDRESS);

		try {
			httppost.setEntity(new UrlEncodedFormEntity(orderParams));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			inputStream = entity.getContent();
			// Any HTTP response counts as success, whatever its status code or body; only a
			// protocol or I/O exception gives false.
			returnValue = true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.i(LOG_TAG, "Client Protocol Exception: " + e.getMessage()
					+ " Cause: " + e.getCause());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(LOG_TAG, "IO Exception: " + e.getMessage() + " Cause: "
					+ e.getCause());
		}
		return returnValue;
	}

	private void showAlertDialog() {
		alertDialogMessage = "Sorry, but the action process did not complete successfully. Please try again.";
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("Order Actions");
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				});
		alertDialog.setMessage(alertDialogMessage);
		alertDialog.show();
	}

	@Override
	protected void onPreExecute() {
		// activityName is set here, before doInBackground runs, and onPostExecute repeats the same
		// test with it.
		activityName = context.getClass().getSimpleName();
		// Creation and dismissal are guarded by the same name test, so dialog is never null when
		// it is dismissed.
		if (!activityName.equalsIgnoreCase("Signature")){
			dialog = ProgressDialog.show(context, "", "Processing ...",
					true);
			dialog.setCancelable(false);
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return postData(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			// The service gets the driver number passed to the constructor, not any value from the
			// posted parameters.
			intent = new Intent(context, OrdersService.class);
			intent.putExtra("drivernum", currentDriverNumber);
			context.startService(intent);
		} else {
			// On failure no service is started, and the alert's OK only closes the alert itself.
			showAlertDialog();
		}
		if (!activityName.equalsIgnoreCase("Signature")){
			dialog.dismiss();
		}

	}

}
