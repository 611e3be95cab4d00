/*
 * Collects a client's signature for one or more orders and reports them delivered. Orders come
 * from the intent's "pod_orders" list plus an optional single "details_signature" order, and a
 * dialog listing their contents opens as soon as the screen does. The sig_upload menu item saves
 * the DrawView drawing to a file, then asks for the client's name. Submitting that name runs
 * startUploadProcess, which for each order may post a missing ETA, uploads the signature image and
 * posts a delivered time. isUploaded blocks a second pass once one has run with a network.
 */
package com.tellario.android.deliverymanager.judeadeva;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.tellario.android.deliverymanager.judeadeva.helpers.ImageUploader;
import com.tellario.android.deliverymanager.judeadeva.helpers.PostOrder;
import com.tellario.android.deliverymanager.judeadeva.models.Order;
import com.tellario.android.deliverymanager.judeadeva.services.LocationService;
import com.tellario.android.deliverymanager.judeadeva.services.OrdersService;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

public class Signature extends SherlockActivity {
	
	MenuItem upload;
	DrawView drawView;
	/**
	 * Set only after an upload pass runs with a network; from then on sig_upload shows the
	 * already-uploaded notice instead.
	 */
	private boolean isUploaded;
	
	private ArrayList<Order> signatureOrders;
	Order orderDetails;
	ImageUploader uploader;
	PostOrder po;

	String sourceFileUri = Environment.getExternalStorageDirectory() + "/Signatures/ClientSignature.jpg";
	int serverResponseCode = 0;
	
	List<NameValuePair> orderParams;
	InputStream is;
	AlertDialog.Builder uploadAlertDialog;
	AlertDialog.Builder signatureAlertDialog;
	AlertDialog.Builder networkAlertDialog;
	AlertDialog.Builder alertDialog;
	AlertDialog.Builder verifyAlertDialog;
	View dialogLayout;
	LayoutInflater inflater;
	EditText signame;
	String verifyMessage = "";
	
	String signatureAlertMessage = "";
	String alertDialogMessage = "";
	String clientSignature = "";
	
	/**
	 * Short locale date-time style, used for the ETA values posted through setDropETA.
	 */
	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	/**
	 * Formats the drop-off time sent with "drvdelivered" as year-month-day hours:minutes in the
	 * device locale.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
	SimpleDateFormat tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
	
	/**
	 * Taken from the first order; sent with every PostOrder and passed back to DeliveryOrders.
	 */
	String currentDriverNum = "";
	/**
	 * Where the drawing is saved and later read for upload; chosen at the end of onCreate.
	 */
	String signatureStoragePath = "";

	@Override
	public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    	// Keeps the status bar visible above the drawing surface.
    	getWindow().setFlags(
    		    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
    		    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
    		);
    	ActionBar ab = getSupportActionBar();
    	ab.setTitle("Extra Express");
    	ab.setSubtitle("Client Signature");
    	ab.setLogo(R.drawable.ee_logo_icon);
    	
    	drawView = new DrawView(this);
    	setContentView(drawView);
    	drawView.requestFocus();
    	
    	signatureAlertMessage = "Please enter the full name of the client.";
    	
    	// Either extra may be absent: a missing list becomes empty, and the single order, if
    	// present, is appended to it.
    	signatureOrders = getIntent().getParcelableArrayListExtra("pod_orders");
    	inflater = getLayoutInflater();
    	// The starting intent must carry extras, because getExtras() returns null otherwise.
    	orderDetails = getIntent().getExtras().getParcelable("details_signature");
    	
    	if(signatureOrders == null){
    		signatureOrders = new ArrayList<Order>();
    	}
    	
    	if(orderDetails != null){
    		signatureOrders.add(orderDetails);
    	}
    	
    	// At least one order must arrive through either extra; an empty list throws
    	// IndexOutOfBoundsException here.
    	currentDriverNum = signatureOrders.get(0).getDrivernum();
    	
    	isUploaded = false;
    	// initVerifyAlert reads signatureOrders, so the list must be complete first, and it shows
    	// its dialog at once.
    	initAlertDialog();
    	initUploadAlertDialog();
    	initVerifyAlert();
    	initNetworkAlertDialog();
    	
    	// The image goes to external storage only when that storage is mounted writable; otherwise
    	// it goes to the app cache directory.
    	if (!checkSignatureStorageState()){
    		signatureStoragePath = getCacheDir().getAbsolutePath() + "/ClientSignature.jpg";
    	} else {
    		signatureStoragePath = Environment.getExternalStorageDirectory() + "/Signatures/ClientSignature.jpg";
    	}
    	
	}
	
	/**
     * NETWORK Alert Dialog Init
     */
	private void initNetworkAlertDialog(){
		networkAlertDialog = new AlertDialog.Builder(this);
    	networkAlertDialog.setTitle("Attention!");
    	networkAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
    	networkAlertDialog.setCancelable(false);
    	networkAlertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int which) {
                    	dialog.dismiss();

                    }

                });
	}
		
	/**
	 * SIGNATURE Alert Dialog
	 */
	 private void initSignatureAlert(String message){
		 // A new layout is inflated on each call because a view can have only one parent, and
		 // every call builds a new dialog.
		 dialogLayout = inflater.inflate(R.layout.signature_dialog, null);
		 signame = (EditText) dialogLayout.findViewById(R.id.sig_signature_input);
		 
		 signatureAlertDialog = new AlertDialog.Builder(this);
		 signatureAlertDialog.setTitle("Client Signature");
		 signatureAlertDialog.setIcon(R.drawable.signature);
		 signatureAlertDialog.setCancelable(false);
		 signatureAlertDialog.setView(dialogLayout);
		 signatureAlertDialog.setPositiveButton("Submit / Upload",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
	                            int which) {
	                    	// The name is passed on as typed, even when it is empty.
	                    	clientSignature = signame.getText().toString();
	                    	startUploadProcess(clientSignature);
	                    	dialog.dismiss();
	                    }
	                });
		  signatureAlertDialog.setNegativeButton("Cancel",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
	                            int which) {
	
	                    	dialog.dismiss();
	                    }
	                });
		  
		  signatureAlertDialog.setMessage(message);
		  
		 signame.requestFocus();
		 // show() returns the dialog, and its window is told to keep the soft keyboard open for
		 // the name field.
		 signatureAlertDialog.show().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	 }

	 /**
	 * Multiple Orders Alert Dialog
	 */

	private void initAlertDialog() {
		alertDialog = new AlertDialog.Builder(this);
    	alertDialog.setTitle("Multiple Orders");
    	alertDialog.setIcon(R.drawable.signature);
    	alertDialog.setCancelable(false);
    	alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int which) {
                    	dialog.dismiss();

                    }

                });
    	
    	alertDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int which) {
                    	dialog.dismiss();

                    }

                });
	}
	
	private void initVerifyAlert(){
		// Builds one block per order; for order A1 with 2 pieces and 10 lbs it adds "Order#: A1",
		// then "Pieces: 2 - lbs: 10", then a blank line.
		verifyMessage = "The following are the order(s) content for which you are signing for: \n\n";
		for(Order o : signatureOrders){
			verifyMessage += "Order#: " + o.getOrdernum() + "\n" + 
					"Pieces: " + o.getPieces() + " - lbs: " + o.getLbs() + "\n\n";
		}
		verifyMessage += "\nPlease verify that the data is correct.";
		
		verifyAlertDialog = new AlertDialog.Builder(this);
		verifyAlertDialog.setTitle("Verify Order(s) Content");
		verifyAlertDialog.setIcon(R.drawable.signature);
		verifyAlertDialog.setCancelable(false);
		verifyAlertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int which) {
                    	dialog.dismiss();
                    }

                });
		verifyAlertDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int which) {
                    	dialog.dismiss();
                    	// Choosing No skips signing and returns to DeliveryOrders with the driver
                    	// number, clearing the activities above it.
                    	Intent incorrectInfo = new Intent(Signature.this,
								DeliveryOrders.class);
						incorrectInfo.putExtra("DN", currentDriverNum);
						incorrectInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(incorrectInfo);
						
                    }

                });
		verifyAlertDialog.setMessage(verifyMessage);
		verifyAlertDialog.show();
	}
	
	/**
	 * Upload Alert Dialog
	 */
	
	private void initUploadAlertDialog() {
		uploadAlertDialog = new AlertDialog.Builder(this);
		uploadAlertDialog.setTitle("Order(s) already uploaded.");
		uploadAlertDialog.setIcon(R.drawable.signature);
		uploadAlertDialog.setCancelable(false);
		uploadAlertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int which) {

                    	dialog.dismiss();
                    }

                });
	}
	/**
	 * Initiate Action Bar Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.signature, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.sig_clear:
			drawView.clearContents();
			break;
		case R.id.sig_upload:
			// The drawing is written to the file before the name prompt, so the file exists when
			// the dialog starts the upload.
			if (!isUploaded) {
				drawView.saveSigToFile(signatureStoragePath);
				notifyOfMultipleOrders();
			} else {
				uploadAlertDialog
						.setMessage("The order(s) have already been delivered and POD's submitted. "
								+ "Please return to delivery orders screen.");
				uploadAlertDialog.show();
			}
			break;
		case R.id.sig_log_out:
			logOut();
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	private void notifyOfMultipleOrders() {
		String s = "";
		
		// With orders A1 and B2 the prompt is the intro line, a blank line, "A1", "B2", two more
		// line breaks, then the request for the name.
		if(signatureOrders.size() > 1){
			for(Order order : signatureOrders){
				s += order.getOrdernum() + "\n";
			}
			alertDialogMessage = "This POD will be applied to the following orders:\n\n" + s;
			initSignatureAlert(alertDialogMessage + "\n\n" + signatureAlertMessage);
		} else {
			initSignatureAlert(signatureAlertMessage);
		}
	}

	private void startUploadProcess(String clientSig) {

		if (isNetworkAvailable()) {
			// sigCount is the total and currentCount the 1-based position, so three orders are
			// sent as (3,1), (3,2) and (3,3).
			String sigCount = String.valueOf(signatureOrders.size());
			int currentCount = 0;
			
			for(Order order : signatureOrders){
				currentCount++;

				// Check drop eta
				if (order.getDropeta().equalsIgnoreCase("")) {
					// An empty drop ETA is filled from the deliver-by time, posted again in the
					// short locale date-time form.
					Date deliverbyETA = ConvertToDate(order.getDeliverby());

					// A deliver-by time that can't be read sets no ETA.
					if (deliverbyETA != null)
						setDropETA(order.getOrderid(), df.format(deliverbyETA));
				}

				// An exception while handling one order's upload or drop-off is logged, and the
				// loop carries on with the next order.
				try {
					uploader = new ImageUploader(this);
					uploader.execute(signatureStoragePath, order.getOrdernum(),
							order.getDrivernum(), clientSig, "Signature", sigCount, String.valueOf(currentCount));
					dropoffOrder(order.getOrderid());
				} catch (Exception e) {
					Log.e("UPLOAD", e.getMessage());
				}
			}
			// Set after the loop even if some orders threw, so any later sig_upload only shows the
			// notice.
			isUploaded = true;
		} else {
			// With no network nothing is sent and isUploaded stays false, so the user can try
			// again.
			networkAlertDialog.setMessage("No active internet connection. Try again when it is available.");
			networkAlertDialog.show();
		}
	}

	/**
	 * Convert Date from string
	 */
	private Date ConvertToDate(String dateString) {
		// A parse failure is printed and yields null, which the caller checks before posting an
		// ETA.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		Date convertedDate = null;
		try {
			convertedDate = dateFormat.parse(dateString);
			Log.i("Signature", "convertedDate =  " + convertedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedDate;
	}
	

	/**
	 * Method to save drop-off time for the order
	 */
	private void setDropETA(String orderid, String etaDate){
		
		// Posts the ETA under the "delivereta" action; without a network only the alert appears,
		// and the ETA is not queued for later.
		if(isNetworkAvailable()) {
    		po = new PostOrder(this, currentDriverNum);
    		po.execute("delivereta", orderid, etaDate, null, null);
    	} else {
    		networkAlertDialog.setMessage("No active internet connection. Try again when it is available.");
    		networkAlertDialog.show();
    	}
	}
	
	/**
	 * Dropoff Order method
	 */
	private void dropoffOrder(String orderid) {
				if(isNetworkAvailable()) {
					// The drop-off time is the current time when the upload pass runs.
					Date dropDate = new Date();
					Log.i("DateFormat", sdf.format(dropDate));
					
					po = new PostOrder(this, currentDriverNum);
					po.execute("drvdelivered", orderid, sdf.format(dropDate), null, null);

				} else {
					networkAlertDialog.setMessage("No active internet connection. Try again when it is available.");
		    		networkAlertDialog.show();
				}
	}
	
	/**
	 * Log Out method
	 */
	private void logOut() {
		Intent logoutIntent = new Intent(this, Login.class);
		Intent serviceIntent = new Intent(this, OrdersService.class);
		Intent locationService = new Intent(this, LocationService.class);
		
		// Stops both background services before showing Login; CLEAR_TOP and NEW_TASK bring Login
		// forward and clear the activities above it.
		stopService(serviceIntent);
		stopService(locationService);
		
		logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(logoutIntent);
	}
	
	/**
	 *  Check Known Network for Connection
	 */
	private boolean isNetworkAvailable(){
		final ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo() returns null when no network is active, and that counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/* Checks if external storage is available for read and write */
	private boolean checkSignatureStorageState() {
	    String state = Environment.getExternalStorageState();
	    boolean mExternalStorageWriteable = false;
	    boolean mExternalStorageAvailable = false;
	    
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }
	    
	    // True only for MEDIA_MOUNTED; the read-only branch leaves writable false, so the AND
	    // fails.
	    return (mExternalStorageWriteable && mExternalStorageAvailable);
	}
}
