package com.tellario.android.deliverymanager.judeadeva.helpers;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fetches a url with GET and parses the reply, read as iso-8859-1 like LoginTask's, as one JSON
 * object. Answers null when nothing could be fetched or parsed.
 */
public class JSONParser {

	private static final String LOG_TAG = "JSONParser_Class";

	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			return new JSONObject(EntityUtils.toString(response.getEntity(), "iso-8859-1"));
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error reading " + url + ": " + e.toString());
			return null;
		}
	}
}
