/*
 * Uploads an image file for an order as a background task: it scales the picture to 400 pixels
 * wide, JPEG-compresses and Base64-encodes it, and posts it as a URL-encoded form with the order
 * and driver numbers. A blocking spinner is shown from onPreExecute until onPostExecute.
 * onPostExecute then shows a success or failure alert that initAlertDialog prepared before the
 * task ran. When the launching context's class is named Signature, the alert appears only for a
 * failure or when the counts match, and its OK button returns to DeliveryOrders with the driver
 * number.
 */
package com.tellario.android.deliverymanager.judeadeva.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.tellario.android.deliverymanager.judeadeva.DeliveryOrders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ImageUploader extends AsyncTask<String, Integer, String> {

	AlertDialog.Builder alertDialog;

	/**
	 * The host comes from the courier.server system property, falling back to the default. It is
	 * read once when the class loads, and the upload path is appended to it.
	 */
	private static String EE_UPLOAD_SERVER = System.getProperty("courier.server", "https://api.courier-hub.example") + "/upload2.php";
	String signame;
	ProgressDialog dialog = null;
	String ordernum, drivernum, currentCount, sigCount, fileName, filePath , outPut;
	Activity currentActivity;
	String tag;
	ImageView uploadedIcon;

	private Context context;
	
	/**
	 * The context must be an Activity, because onPreExecute casts it and shows dialogs on it.
	 */
	public ImageUploader (Context ctx){
		this.context = ctx;
	
	}
	
	public ImageUploader (Context ctx, ImageView image){
		this.context = ctx;
		this.uploadedIcon = image;
	}


	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.d("PROGRESS_UPDATE", "Values: " + values);
	}

	@Override
	protected void onPreExecute() {
		currentActivity = (Activity) context;
		dialog = ProgressDialog.show(context, "File Upload",
				"Uploading file...", true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		// The alert builder is made on the UI thread before the task runs, so onPostExecute only
		// has to adjust it and show it.
		initAlertDialog();
	}

	@Override
	protected String doInBackground(String... params) {
		outPut = null;
		fileName = "";
		// Parameters are positional: file path, order number, driver number, signature name and
		// tag. For a Signature context, the signature count and current count follow at indexes 5
		// and 6.
		filePath = params[0];
		ordernum = params[1];
		drivernum = params[2];
		signame = params[3];
		tag = params[4];
		
		// The counts are read only for a Signature context, and onPostExecute reads them only
		// under the same test, so they are always set before use.
		if (context.getClass().getSimpleName().equalsIgnoreCase("Signature")) {
			sigCount = params[5];
			currentCount = params[6];
		}
		
		File f = new File(params[0]);
		// If the path is not a regular file, fileName stays empty and that empty name is still
		// sent.
		if (f.isFile()) {
			fileName = f.getName();
		}
		
		Bitmap bitmapOrg = BitmapFactory.decodeFile(filePath);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// If decoding fails, no Filedata field is added, and the remaining fields are still
		// posted.
		if (bitmapOrg != null) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();

			double width = bitmapOrg.getWidth();
			double height = bitmapOrg.getHeight();
			// Because 400 is divided by a double, the ratio keeps its fraction. An 800 by 600
			// image gives 0.5 and a new height of 300, which keeps the aspect ratio. Images
			// narrower than 400 are scaled up.
			double ratio = 400 / width;
			int newheight = (int) (ratio * height);

			System.out.println("———-width" + width);
			System.out.println("———-height" + height);

			bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, 400, newheight,
					true);
			// Quality 95 of 100 keeps nearly all detail while still shrinking the payload before
			// encoding.
			bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 95, bao);
			byte[] ba = bao.toByteArray();
			// Base64.DEFAULT inserts line breaks into the encoded text.
			String encodedImage = Base64.encodeToString(ba, Base64.DEFAULT);

			System.out.println("uploading image now ——–" + encodedImage);

			nameValuePairs.add(new BasicNameValuePair("Filedata", encodedImage));
		}

		nameValuePairs.add(new BasicNameValuePair("filename", fileName));
		nameValuePairs.add(new BasicNameValuePair("ordernum", ordernum));
		nameValuePairs.add(new BasicNameValuePair("drivernum", drivernum));
		
		// The signature name is sent only when the tag parameter is Signature; this test looks at
		// the parameter, not at the context class.
		if (tag.equalsIgnoreCase("Signature")) {
			nameValuePairs.add(new BasicNameValuePair("signame", signame));
		}

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(EE_UPLOAD_SERVER);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			// The whole response body becomes the task result. An exception thrown before this
			// assignment leaves outPut null, which onPostExecute reports as a failure.
			outPut = EntityUtils.toString(response.getEntity());

			Log.i("GET RESPONSE—-", outPut);

			Log.e("log_tag ******", "good connection");
			bitmapOrg.recycle();

		} catch (Exception e) {
			Log.e("log_tag ******", "Error in http connection " + e.toString());
		}
		return outPut;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			// The builder starts with the success title and message from initAlertDialog, and a
			// null result overwrites both before the alert is shown.
			if (result == null) {
				alertDialog.setTitle("Attention!");
				alertDialog.setMessage("File could not be uploaded.");
			}

			if (context.getClass().getSimpleName().equalsIgnoreCase("Signature")) {
					// On the Signature screen, the success dialog appears only when the two counts
					// match as strings, ignoring case. A failed upload is always told.
					if(sigCount.equalsIgnoreCase(currentCount) || result == null) {
						alertDialog.show();
					}
			} else {
				alertDialog.show();
			}
		} catch (Exception e) {
			Log.d("ImageUploader", "Error: " + e.getMessage() + " Cause: " + e.getCause());
		}
	}

	private void initAlertDialog() {
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("Success");
		alertDialog.setIcon(android.R.drawable.ic_menu_upload);

		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				// For a Signature context, OK opens DeliveryOrders with the driver number under
				// DN. CLEAR_TOP brings an existing DeliveryOrders forward and closes the
				// activities above it.
				if (context.getClass().getSimpleName().equalsIgnoreCase("Signature")) {
					d.dismiss();
					Intent uploadComplete = new Intent (context, DeliveryOrders.class);
					uploadComplete.putExtra("DN", drivernum);
					uploadComplete.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(uploadComplete);
				} else { 
					d.dismiss();
				}
			}
		});
		alertDialog.setMessage("File has been successfully uploaded.");
	}

}
