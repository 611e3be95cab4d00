package com.tellario.android.deliverymanager.judeadeva.helpers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a url with GET and parses the reply as one JSON object, the way LoginTask reads its
 * reply. Answers null when nothing could be read or parsed.
 */
public class JSONParser {

	private static final String LOG_TAG = "JSONParser_Class";

	public JSONObject getJSONFromUrl(String url) {
		InputStream inputStream = null;
		String json = "";
		JSONObject jObj = null;

		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			inputStream = response.getEntity().getContent();
		} catch (ClientProtocolException e) {
			Log.i(LOG_TAG, "Client Protocol Exception: " + e.getMessage());
		} catch (IOException e) {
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
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
		return jObj;
	}
}
