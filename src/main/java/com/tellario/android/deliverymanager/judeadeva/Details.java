/*
 * Shows one delivery order to a driver and lets the driver move it through accept, pick-up and
 * signature, edit its ETAs, pieces and weight, call contacts, take photos and open a map. onCreate
 * reads the launch order through doWork, fills the views, derives the status flags and starts
 * OrdersService. The registered receiver then hands each broadcast list to updateUI, which
 * repaints the screen from the entry whose order number matches. The flags _isAccepted and
 * _isPickedUp gate the menu actions in onOptionsItemSelected, and almost every action there first
 * needs the GPS provider to be enabled. Status changes go to the server through PostOrder, and
 * value edits go through CalcDialog, which receives the shared single-entry editList.
 */
package com.tellario.android.deliverymanager.judeadeva;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.tellario.android.deliverymanager.judeadeva.helpers.CalcDialog;
import com.tellario.android.deliverymanager.judeadeva.helpers.PostOrder;
import com.tellario.android.deliverymanager.judeadeva.models.Order;
import com.tellario.android.deliverymanager.judeadeva.services.LocationService;
import com.tellario.android.deliverymanager.judeadeva.services.OrdersService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

public class Details extends SherlockActivity {
	TextView ordernum, clientName, caller, ref, serviceType, readyDateTime, deliverDateTime;
	TextView piece_desc, pieces, pickupETA, deliverETA, lbs, currentETA, newETA;
	TextView pickupName, paddr, paddr2, pcity_state_zip, pcontact_phone;
	TextView deliveryName, daddr, daddr2, dcity_state_zip, dcontact_phone;
	TextView notes, orderTaker;
	Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn_cancel, btn_clear, btn_delete, btn_save;
	/**
	 * _pieces and _lbs hold the raw pieces and weight strings of the order on screen, copied each
	 * time the view is filled.
	 */
	String alertMessage = "", currentDriverNum = "", currentOrderNum = "", etaAlertMessage = "", _pieces = "", _lbs = "";
	String updatedPickETA = "", updatedDropETA = "";
	/**
	 * Pattern for showing the ready and deliver date lines only; incoming strings are parsed with
	 * the longer pattern in ConvertToDate.
	 */
	final static String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	/**
	 * Type codes handed to CalcDialog to say which value the keypad edits; the same code is stored
	 * in etaDialog.
	 */
	final static int PICKUP_ETA = 1, DELIVER_ETA = 2, EDIT_PIECES = 3, EDIT_WEIGHT = 4, EXIT_APPLICATION = 9999;
	/**
	 * The dispatch numbers are opened with ACTION_CALL, which places the call at once, unlike the
	 * contact numbers further down, which only prefill the dialer.
	 */
	final static String BOEING_DISPATCH = "tel:5550100101";
	final static String BREA_DISPATCH = "tel:5550100102";
	final static String GEX_DISPATCH = "tel:5550100103";
	final static String GEX_ATL_DISPATCH = "tel:5550100104";
	AlertDialog.Builder alertDialog, etaAlertDialog, gpsDialog;
	/**
	 * df uses the device's short locale style and formats only the pick-up timestamp sent to the
	 * server.
	 */
	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
	SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
	/**
	 * tf keeps just hours and minutes, so the ETA labels drop the date part of the parsed value.
	 */
	SimpleDateFormat tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
	/**
	 * Each of these is null when its source string could not be parsed by ConvertToDate.
	 */
	Date rdate, ddate, peta, deta, pickupbyETA, deliverbyETA;
	/**
	 * ol is replaced by every broadcast list, and the map action cleans it out and refills it with
	 * just the launch order.
	 */
	ArrayList<Order> ol;
	/**
	 * editList is never reassigned after onCreate, only cleared and refilled with the order on
	 * screen, so it always holds at most that one order and is the same list object given to every
	 * CalcDialog.
	 */
	ArrayList<Order> editList;
	/**
	 * order is the copy from the launching intent and is not changed by broadcasts, so accept,
	 * decline, pick-up, camera, map and the contact calls all use its id and phones; updatedOrder
	 * follows the broadcasts.
	 */
	Order order;
	Order updatedOrder;
	PostOrder po;
	Dialog calcDialog;
	/**
	 * Set by setIconStatus each time the view is filled, and read by the menu to decide which
	 * actions are allowed.
	 */
	Boolean _isDeclined, _isPickedUp, _isAccepted, _isDelivered;
	int etaDialog;
	List<NameValuePair> orderParams;
	ImageView statusIcon;
	TextView calcView;
	Intent updateIntent;
	private static final String GPS_MESSAGE = "GPS must be enabled for this application to be available. Please enable GPS in your phone settings and try again.";
	LocationManager lm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.details);
		ActionBar ab = getSupportActionBar();
		ab.setTitle("Sample Courier");
		ab.setSubtitle("Order Details");
		ab.setLogo(R.drawable.ee_logo_icon);
		ol = new ArrayList<Order>();
		editList = new ArrayList<Order>();
		// doWork must run before updateIntent is built, because it is the call that sets
		// currentDriverNum; if the order were reversed the service would get an empty driver
		// number.
		doWork();
		initAlertDialog();
		initGPSDialog();
		// Start OrdersService
		updateIntent = new Intent(this, OrdersService.class);
		updateIntent.putExtra("drivernum", currentDriverNum);
		startService(updateIntent);
		registerReceiver(broadcastReceiver, new IntentFilter(
				OrdersService.BROADCAST_ACTION));
	}

	@Override
	public void onResume() {

		super.onResume();
		// Sending a start command again to the running service makes it poll again, so the screen
		// gets a fresh list each time it comes back to the front.
		startService(updateIntent);
		registerReceiver(broadcastReceiver, new IntentFilter(
				OrdersService.BROADCAST_ACTION));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Updates stop while the screen is in the background, and onResume registers the receiver
		// again.
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * A receiver registered this way runs on the main thread, so updateUI can change views
	 * directly.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUI(intent);
		}
	};

	/**
	 * Turns the three "0"/"1" progress strings into flags and an icon. For example, accepted "1",
	 * picked up "1", dropped off "0" sets _isAccepted and _isPickedUp and shows the deliver icon.
	 * Any other combination, such as dropped off "1", leaves all flags false and the icon as it
	 * was.
	 */
	private void setIconStatus(Order order) {
		// Set the initial status
		_isAccepted = false;
		_isDeclined = false;
		_isPickedUp = false;
		_isDelivered = false;

		if (order.getAccepted().equalsIgnoreCase("0")
				&& order.getPickedup().equalsIgnoreCase("0")
				&& order.getDroppedoff().equalsIgnoreCase("0")) {
			// New Order
			_isAccepted = false;
			_isDeclined = false;
			_isPickedUp = false;
			_isDelivered = false;
			statusIcon.setImageResource(R.drawable.new_order);
		}
		if (order.getAccepted().equalsIgnoreCase("1")
				&& order.getPickedup().equalsIgnoreCase("0")
				&& order.getDroppedoff().equalsIgnoreCase("0")) {
			// Accepted
			_isAccepted = true;
			_isDeclined = false;
			_isPickedUp = false;
			_isDelivered = false;
			statusIcon.setImageResource(R.drawable.pickup_box);
		}
		if (order.getAccepted().equalsIgnoreCase("1")
				&& order.getPickedup().equalsIgnoreCase("1")
				&& order.getDroppedoff().equalsIgnoreCase("0")) {
			// Picked-up
			_isAccepted = true;
			_isDeclined = false;
			_isPickedUp = true;
			_isDelivered = false;
			statusIcon.setImageResource(R.drawable.deliver);
		}
	}

	// Inform user about current status of order
	private void updateUI(Intent intent) {
		// Takes the full list the service broadcast and repaints only from entries whose number
		// matches currentOrderNum, ignoring case. If none matches, the screen and state stay as
		// they were. If several match, the last one wins.
		ol = intent
				.getParcelableArrayListExtra("myorders");
		for (Order order : ol) {
			if (order.getOrdernum().equalsIgnoreCase(currentOrderNum)) {
				// The copy saved here is what the signature action sends on.
				updatedOrder = order;
				// Refilled in place, so a keypad opened later sees the newest copy of the order.
				editList.clear();
				editList.add(updatedOrder);

				// Set readydatetime, deliverdatetime, picketa, drop_eta,
				// pickupby, and deliverby date from string to date objects
				rdate = ConvertToDate(order.getReadydatetime());
				// The deliver date line and the fallback deliver ETA both come from the same
				// deliver-by string.
				ddate = ConvertToDate(order.getDeliverby());
				peta = ConvertToDate(order.getPicketa());
				deta = ConvertToDate(order.getDropeta());
				pickupbyETA = ConvertToDate(order.getPickupby());
				deliverbyETA = ConvertToDate(order.getDeliverby());
				setIconStatus(order);
				ordernum.setText("Order Number: " + order.getOrdernum());
				clientName.setText("Client: " + order.getClient());
				caller.setText("Caller: " + order.getCaller());
				ref.setText("Ref: " + order.getRef());
				orderTaker.setText("Order Taker: " + order.getTakenby());
				serviceType.setText("Service: " + order.getService());
				readyDateTime.setText("Ready Date/Time: "
						+ (rdate == null ? "" : sdf.format(rdate)));
				deliverDateTime.setText("Deliver Date/Time: "
						+ (ddate == null ? "" : sdf.format(ddate)));
				pieces.setText("Pieces: " + order.getPieces());
				_pieces = order.getPieces();
				piece_desc.setText("Desc: "
						+ order.getPieces_description());
				lbs.setText("Lbs: " + order.getLbs());
				_lbs = order.getLbs();
				// An empty or unreadable ETA means the driver has not set one. The scheduled time is
				// shown in red as a fallback, and a driver-set ETA is shown in green. If the scheduled
				// time cannot be parsed, only a toast appears and the label keeps its earlier text.
				if (peta == null) {
					// No pickup eta set
					if (pickupbyETA != null) {
						pickupETA.setText("Default Pick-up ETA: "
								+ tf.format(pickupbyETA));
						pickupETA.setTextColor(Color.RED);
					} else
						Toast.makeText(
								Details.this,
								"Error: Pickup By Date is not set in Comet. Please call dispatch and let them know.",
								Toast.LENGTH_LONG).show();
				} else {
					// Display the driver set pickup ETA
					pickupETA.setText("Pick-up ETA: "
							+ tf.format(peta));
					pickupETA.setTextColor(Color.GREEN);
				}

				// Same rule as the pick-up ETA: a green driver-set value, a red scheduled
				// fallback, or a toast when neither parses.
				if (deta == null) {
					// No Deliver ETA set
					if (deliverbyETA != null) {
						deliverETA.setText("Default Deliver ETA: "
								+ tf.format(deliverbyETA));
						deliverETA.setTextColor(Color.RED);
					} else
						Toast.makeText(
								Details.this,
								"Error: Deliver By Date is not set in Comet. Please call dispatch and let them know.",
								Toast.LENGTH_LONG).show();
				} else {
					deliverETA.setText("Deliver ETA: "
							+ tf.format(deta));
					deliverETA.setTextColor(Color.GREEN);
				}
				pickupName.setText("Pick-up: " + order.getPickup());
				paddr.setText("Address: " + order.getPaddr());
				paddr2.setText("Address2: " + order.getPaddr2());
				pcity_state_zip.setText("City/St/Zip: "
						+ order.getPcity() + ", " + order.getPstate()
						+ ", " + order.getPzip());
				pcontact_phone.setText("Contact: " + order.getPcontact()
						+ "\nPhone: " + order.getPphone());
				deliveryName.setText("Drop Off: " + order.getDropoff());
				daddr.setText("Address: " + order.getDaddr());
				daddr2.setText("Address2: " + order.getDaddr2());
				dcity_state_zip.setText("City/St/Zip: "
						+ order.getDcity() + ", " + order.getDstate()
						+ ", " + order.getDzip());
				dcontact_phone.setText("Contact: " + order.getDcontact()
						+ "\nPhone: " + order.getDphone());
				notes.setText("Notes: " + order.getNotes());
			}
		}
	}

	/**
	 * Only configures the builder; each caller sets GPS_MESSAGE and shows it. It cannot be
	 * cancelled, so the driver has to tap OK, which then opens a second dialog offering to go to
	 * location settings.
	 */
	private void initGPSDialog() {
		gpsDialog = new AlertDialog.Builder(this);
		gpsDialog.setTitle("Attention!");
		gpsDialog.setIcon(android.R.drawable.ic_dialog_alert);
		gpsDialog.setCancelable(false);
		gpsDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Prompt user to enable GPS
						dialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Details.this);
						builder.setTitle("Location Manager");
						builder.setMessage("Would you like to enable GPS?");
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Take user to locations services setting
								Intent i = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// Nothing is rechecked when the driver comes back from settings;
								// the next menu tap asks isGPSAvailable again.
								startActivity(i);
							}});
						builder.setNegativeButton("No", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}});
						builder.create().show();
					}
				});
	}
	
	// Setup the Alert Dialog for various alerts
	private void initAlertDialog() {
		// The single builder is reused for every message on this screen. Callers set the text
		// right before each show, and each show builds a new dialog from it.
		alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Attention!");
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Fills the screen from the intent extra "order_details" with the same steps updateUI uses. It
	 * also binds every view and, at the end, records the driver and order numbers that the service
	 * start and the broadcast matching depend on.
	 */
	private void doWork() {
		// Get the order intent
		order = getIntent().getExtras().getParcelable("order_details");
		updatedOrder = order;
		// ol starts as a one-entry list of the launch order until the first broadcast replaces it.
		ol = new ArrayList<Order>();
		ol.clear();
		ol.add(order);
		editList.clear();
		editList.add(order);

		// Status icon
		statusIcon = (ImageView) findViewById(R.id.details_status_image);

		ordernum = (TextView) findViewById(R.id.details_ordernum);
		clientName = (TextView) findViewById(R.id.details_client);
		caller = (TextView) findViewById(R.id.details_caller);
		ref = (TextView) findViewById(R.id.details_ref);
		orderTaker = (TextView) findViewById(R.id.details_order_taker);
		serviceType = (TextView) findViewById(R.id.details_servicetype);
		readyDateTime = (TextView) findViewById(R.id.details_readydatetime);
		deliverDateTime = (TextView) findViewById(R.id.details_deliverdatetime);
		pieces = (TextView) findViewById(R.id.details_pieces);
		piece_desc = (TextView) findViewById(R.id.details_pieces_desc);
		lbs = (TextView) findViewById(R.id.details_lbs);
		pickupETA = (TextView) findViewById(R.id.details_pickup_eta);
		deliverETA = (TextView) findViewById(R.id.details_deliver_eta);
		pickupName = (TextView) findViewById(R.id.details_pickup_name);
		paddr = (TextView) findViewById(R.id.details_paddr);
		paddr2 = (TextView) findViewById(R.id.details_padd2);
		pcity_state_zip = (TextView) findViewById(R.id.details_pcity_state_zip);
		pcontact_phone = (TextView) findViewById(R.id.details_pcontact_phone);
		deliveryName = (TextView) findViewById(R.id.details_deliver_name);
		daddr = (TextView) findViewById(R.id.details_daddr);
		daddr2 = (TextView) findViewById(R.id.details_dadd2);
		dcity_state_zip = (TextView) findViewById(R.id.details_dcity_state_zip);
		dcontact_phone = (TextView) findViewById(R.id.details_dcontact_phone);
		notes = (TextView) findViewById(R.id.details_notes);

		// Set readydatetime, deliverdatetime, picketa, drop_eta, pickupby, and
		// deliverby date from string to date objects
		rdate = ConvertToDate(order.getReadydatetime());
		ddate = ConvertToDate(order.getDeliverby());
		peta = ConvertToDate(order.getPicketa());
		deta = ConvertToDate(order.getDropeta());
		pickupbyETA = ConvertToDate(order.getPickupby());
		deliverbyETA = ConvertToDate(order.getDeliverby());
		setIconStatus(order);
		// Set all text fields
		ordernum.setText("Order Number: " + order.getOrdernum());
		clientName.setText("Client: " + order.getClient());
		caller.setText("Caller: " + order.getCaller());
		ref.setText("Ref: " + order.getRef());
		orderTaker.setText("Order Taker: " + order.getTakenby());
		serviceType.setText("Service: " + order.getService());
		readyDateTime.setText("Ready Date/Time: "
				+ (rdate == null ? "" : sdf.format(rdate)));
		deliverDateTime.setText("Deliver Date/Time: "
				+ (ddate == null ? "" : sdf.format(ddate)));
		pieces.setText("Pieces: " + order.getPieces());
		_pieces = order.getPieces();
		piece_desc.setText("Desc: " + order.getPieces_description());
		lbs.setText("Lbs: " + order.getLbs());
		_lbs = order.getLbs();
		if (peta == null) {
			// No pickup eta set
			if (pickupbyETA != null) {
				pickupETA.setText("Default Pick-up ETA: "
						+ tf.format(pickupbyETA));
				pickupETA.setTextColor(Color.RED);
			} else
				Toast.makeText(
						Details.this,
						"Error: Pickup By Date is not set in Comet. Please call dispatch and let them know.",
						Toast.LENGTH_LONG).show();
		} else {
			pickupETA.setText("Pick-up ETA: " + tf.format(peta));
			pickupETA.setTextColor(Color.GREEN);
		}

		if (deta == null) {
			// No Deliver ETA set
			if (deliverbyETA != null) {
				deliverETA.setText("Default Deliver ETA: "
						+ tf.format(deliverbyETA));
				deliverETA.setTextColor(Color.RED);
			} else
				Toast.makeText(
						Details.this,
						"Error: Deliver By Date is not set in Comet. Please call dispatch and let them know.",
						Toast.LENGTH_LONG).show();
		} else {
			deliverETA.setText("Deliver ETA: " + tf.format(deta));
			deliverETA.setTextColor(Color.GREEN);
		}
		pickupName.setText("Pick-up: " + order.getPickup());
		paddr.setText("Address: " + order.getPaddr());
		paddr2.setText("Address2: " + order.getPaddr2());
		pcity_state_zip.setText("City/St/Zip: " + order.getPcity()
				+ ", " + order.getPstate() + ", " + order.getPzip());
		pcontact_phone.setText("Contact: " + order.getPcontact()
				+ "\nPhone: " + order.getPphone());
		deliveryName.setText("Drop Off: " + order.getDropoff());
		daddr.setText("Address: " + order.getDaddr());
		daddr2.setText("Address2: " + order.getDaddr2());
		dcity_state_zip.setText("City/St/Zip: " + order.getDcity() + ", "
				+ order.getDstate() + ", " + order.getDzip());
		dcontact_phone.setText("Contact: " + order.getDcontact()
				+ "\nPhone: " + order.getDphone());
		notes.setText("Notes: " + order.getNotes());
		// These are set last. currentOrderNum is the key updateUI matches on, and currentDriverNum
		// goes into updateIntent and every PostOrder and CalcDialog.
		currentDriverNum = order.getDrivernum();
		currentOrderNum = order.getOrdernum();
	}

	/**
	 * Parses with the strict pattern year-month-day, hours, minutes, seconds and milliseconds. A
	 * ParseException, for example from an empty string or a value with only hours and minutes,
	 * returns null, which callers treat as not set. The initial new Date() is always overwritten,
	 * by the parsed value or by null.
	 */
	private Date ConvertToDate(String dateString) {
		Date convertedDate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		try {
			convertedDate = dateFormat.parse(dateString);
			Log.i("Details", "convertedDate =  " + convertedDate);
		} catch (ParseException e) {
			convertedDate = null;
			e.printStackTrace();
		}
		return convertedDate;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.details, menu);
		return true;
	}

	/**
	 * Every case except logout shows the GPS dialog instead of acting when the GPS provider is
	 * off. Actions that change the order also require _isAccepted. The method always returns the
	 * superclass result after the switch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.details_edit_pickup_eta:
			// Check is GPS is enabled
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				// Show a dialog with calculator keypad
				// Allow driver to enter ETA
				if (!_isAccepted) {
					alertMessage = "Order must be accepted first.";
					alertDialog.setMessage(alertMessage);
					alertDialog.show();
				} else {
					// Opens the keypad for the pick-up ETA; the new value is applied by
					// CalcDialog, and peta here changes only when a later broadcast brings it
					// back.
					showCalcDialog(PICKUP_ETA);
					etaDialog = PICKUP_ETA;
				}
			}
			break;
		case R.id.details_edit_deliver_eta:
			// Check is GPS is enabled
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				// Show a dialog with calculator keypad
				// Allow driver to enter ETA
				if (!_isAccepted) {
					alertMessage = "Order must be accepted first.";
					alertDialog.setMessage(alertMessage);
					alertDialog.show();
				} else {
					showCalcDialog(DELIVER_ETA);
					etaDialog = DELIVER_ETA;
				}
			}
			break;
		case R.id.details_edit_pieces:
			// Check is GPS is enabled
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				// Allow edit of Pieces
				if (!_isAccepted) {
					alertMessage = "Order must be accepted first.";
					alertDialog.setMessage(alertMessage);
					alertDialog.show();
				} else {
					// Show a dialog with calculator keypad
					showCalcDialog(EDIT_PIECES);
					etaDialog = EDIT_PIECES;
				}
			}
			break;
		case R.id.details_edit_weight:
			// check is GPS is enabled
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				if (!_isAccepted) {
					alertMessage = "Order must be accepted first.";
					alertDialog.setMessage(alertMessage);
					alertDialog.show();
				} else {
					// Allow edit of weight
					// Show a dialog with calculator keypad
					showCalcDialog(EDIT_WEIGHT);
					etaDialog = EDIT_WEIGHT;
				}
			}
			break;

		case R.id.details_accept:
			// Check is GPS is enabled
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				// Network is checked here and again inside acceptOrder.
				if (isNetworkAvailable()) {
					acceptOrder(order.getOrderid());
				} else {
					alertDialog
							.setMessage("No active internet connection. Try again when it is available.");
					alertDialog.show();
				}
			}
			break;
		case R.id.details_decline:
			// check is GPS is enabled
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				// Declining is only offered before acceptance; once accepted, the driver is told
				// to phone dispatch.
				if (!_isAccepted) {
					declineOrder(order.getOrderid());
				} else {
					alertDialog
							.setMessage("This order has already been accepted. If you wish to truly decline this order, please call dispatch.");
					alertDialog.show();
				}
			}
			break;
		case R.id.details_pickup:
			// check is GPS is enabled
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				if (!_isAccepted) {
					alertMessage = "Order must be accepted first before it can be picked-up.";
					alertDialog.setMessage(alertMessage);
					alertDialog.show();
				} else {
					// Pick-up needs a driver-set pick-up ETA. Without one, validateETAIsSet
					// explains why and opens the keypad when the driver taps OK. A value set that
					// way only counts here once a broadcast has refreshed peta.
					if (peta == null) {
						validateETAIsSet(PICKUP_ETA);
					} else {
						pickupOrder(order.getOrderid());
					}
				}
			}
			break;
		case R.id.details_signature:

			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				Log.i("PICKUP_STATE", order.getPickedup());
				// Check first if the driver already picked up the order
				if (!_isAccepted || !_isPickedUp) {
					alertMessage = "Order must be accepted and/or picked-up first before it can be signed and delivered.";
					alertDialog.setMessage(alertMessage);
					alertDialog.show();
				} else {
					if (deta == null) {
						validateETAIsSet(DELIVER_ETA);
					} else {
						Intent sigIntent = new Intent(Details.this,
								Signature.class);
						// updatedOrder is the order this screen opened with until a broadcast
						// brings a newer copy of it.
						sigIntent.putExtra("details_signature", updatedOrder);
						startActivity(sigIntent);
					}
				}
			}
			break;
		case R.id.details_call_brea:
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				// Each dispatch entry places the call straight away, without the dialer screen.
				Intent breaIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse(BREA_DISPATCH));
				startActivity(breaIntent);
			}
			break;
		case R.id.details_call_gexpro:
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				Intent gexIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse(GEX_DISPATCH));
				startActivity(gexIntent);
			}
			break;
		case R.id.details_call_gexpro_atl:
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				Intent gexAtlIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse(GEX_ATL_DISPATCH));
				startActivity(gexAtlIntent);
			}
			break;
		case R.id.details_call_boeing:
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				Intent boeingIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse(BOEING_DISPATCH));
				startActivity(boeingIntent);
			}
			break;
		case R.id.details_call_pu_contact:
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				// ACTION_DIAL only opens the dialer with the pick-up contact's number filled in;
				// the driver still presses call.
				Intent puClientIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + order.getPphone()));
				startActivity(puClientIntent);
			}
			break;
		case R.id.details_call_do_contact:
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				Intent doClientIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + order.getDphone()));
				startActivity(doClientIntent);
			}
			break;
		case R.id.details_camera:
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				if (!_isAccepted) {
					alertMessage = "Order must be accepted first before pictures can be taken and uploaded.";
					alertDialog.setMessage(alertMessage);
					alertDialog.show();
				} else {
					// The camera screen gets the launch copy of the order, not the refreshed one.
					Intent cameraIntent = new Intent(Details.this, Camera.class);
					cameraIntent.putExtra("order_details", order);
					startActivity(cameraIntent);
				}
			}
			break;
		case R.id.details_map:
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				Intent mapIntent = new Intent(Details.this, GMaps.class);
				// Reduced to just this order so the map shows one stop.
				ol.clear();
				ol.add(order);
				mapIntent.putParcelableArrayListExtra("delivery_orders", ol);
				startActivity(mapIntent);
			}
			break;
		case R.id.details_refresh:
			if (!isGPSAvailable()) {
				gpsDialog.setMessage(GPS_MESSAGE);
				gpsDialog.show();
			} else {
				// Just asks the service to poll again; the result comes back through the broadcast
				// receiver and updateUI.
				startService(updateIntent);
			}
			break;
		case R.id.details_logout:
			logOut();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops both background services, then starts Login. FLAG_ACTIVITY_CLEAR_TOP removes
	 * activities above an existing Login in the task, which closes this screen when Login is still
	 * beneath it.
	 */
	private void logOut() {
		Intent logoutIntent = new Intent(Details.this, Login.class);
		// terminate OrdersService
		Intent serviceIntent = new Intent(Details.this, OrdersService.class);
		Intent locationService = new Intent(Details.this, LocationService.class);
		stopService(serviceIntent);
		stopService(locationService);
		logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(logoutIntent);
	}

	/**
	 * Shows a non-cancellable notice whose OK opens the keypad for the same value type. The keypad
	 * is built at once with the current editList but is shown only after OK. A type other than the
	 * two ETA codes leaves the message empty.
	 */
	private void validateETAIsSet(int _etaType) {
		final CalcDialog cd = new CalcDialog(
				Details.this, _etaType, currentDriverNum, editList);
		etaAlertDialog = new AlertDialog.Builder(Details.this);
		etaAlertDialog.setTitle("Attention!");
		etaAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		etaAlertDialog.setCancelable(false);
		etaAlertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cd.show();
					}
				});
		String etaMessage = "";
		if (_etaType == PICKUP_ETA) {
			etaMessage = "Pick-Up ETA must be set first before this order can be picked-up.";
		} else if (_etaType == DELIVER_ETA) {
			etaMessage = "Deliver ETA must be set first before this order can be signed and delivered.";
		}
		etaAlertDialog.setMessage(etaMessage);
		etaAlertDialog.show();
	}

	/**
	 * Same keypad as validateETAIsSet, shown without a notice first.
	 */
	private void showCalcDialog(int etaType) {
		// Dialogs need to be called from inside an activity or fragment class
		CalcDialog cd = new CalcDialog(
				Details.this, etaType, currentDriverNum, editList);
		cd.show();
	}

	/**
	 * PostOrder gets an action word, the order id and three further slots; only pick-up fills the
	 * third slot, here all three are null.
	 */
	private void acceptOrder(String orderid) {
		if (isNetworkAvailable()) {
			po = new PostOrder(Details.this, currentDriverNum);
			po.execute("drvaccepted", orderid, null, null, null);
		} else {
			alertDialog
					.setMessage("No active internet connection. Try again when it is available.");
			alertDialog.show();
		}
	}

	private void declineOrder(String orderid) {
		if (isNetworkAvailable()) {
			po = new PostOrder(Details.this, currentDriverNum);
			po.execute("declined", orderid, null, null, null);
		} else {
			alertDialog
					.setMessage("No active internet connection. Try again when it is available.");
			alertDialog.show();
		}
	}

	private void pickupOrder(String orderid) {
		// The current date/time is sent as the pick-up time
		if (isNetworkAvailable()) {
			// The pick-up time is the phone's clock at the moment of the tap.
			Date pickupDate = new Date();
			po = new PostOrder(Details.this, currentDriverNum);
			// The timestamp uses df, the short locale style, not the sdf pattern used on screen.
			po.execute("drvpickedup", orderid, df.format(pickupDate), null, null);
		} else {
			alertDialog
					.setMessage("No active internet connection. Try again when it is available.");
			alertDialog.show();
		}
	}

	/**
	 * False when there is no active network at all, where getActiveNetworkInfo gives null, or when
	 * that network is not connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Queried on every call, so turning GPS on in settings takes effect on the next menu tap.
	 */
	private boolean isGPSAvailable() {
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

}
