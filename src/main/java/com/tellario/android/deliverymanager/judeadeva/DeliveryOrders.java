package com.tellario.android.deliverymanager.judeadeva;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.tellario.android.deliverymanager.judeadeva.adapters.DeliveryOrdersAdapter;
import com.tellario.android.deliverymanager.judeadeva.helpers.CalcDialog;
import com.tellario.android.deliverymanager.judeadeva.helpers.PostOrder;
import com.tellario.android.deliverymanager.judeadeva.models.Driver;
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

public class DeliveryOrders extends SherlockListActivity {
	private static final String LOG_TAG = "Delivery Orders";
	
	
	ArrayList<Order> ol;
	ArrayList<Order> signatureList;
	ArrayList<Order> invalidList;
	ArrayList<Order> notPickedUpList;
	ArrayList<Order> editList;
	ArrayList<Order> processList;
	Intent intent;
	Intent locationIntent;
	PostOrder po;
	String currentDriverNumber;
	DeliveryOrdersAdapter adapter;
	ListView lv;
	List<NameValuePair> orderParams;
	View emptyView;
	LayoutInflater emptyViewLayoutInflater;
	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
	SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
	SimpleDateFormat tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
	Driver driver;
	AlertDialog.Builder etaAlertDialog, alertDialog, gpsDialog, signatureAlertDialog, invalidDialog;
	LocationManager lm;
	String etaAlertMessage = "";
	String alertMessage = "";
	String etaAlertOrderNumbers = "";
	boolean signatureSelectionMade = false;
	boolean acceptSelectionMade = false;
	boolean declineSelectionMade = false;
	boolean pickupSelectionMade = false;
	boolean deliverSelectionMade = false;
	Boolean isForPOD = false;
	
	static final int EXIT_APPLICATION = 9999;
	private static final int ORDER_DECLINE = 100;
	private static final int ORDER_ACCEPT = 101;
	private static final int ORDER_PICKUP = 102;
	private static final int ORDER_DELIVER = 103;
	private static final int ORDER_SIGNATURE = 104;
	static final int PICKUP_ETA = 1;	
	static final int DELIVER_ETA = 2;	
    static final int EDIT_PIECES = 3;
    static final int EDIT_WEIGHT = 4;
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String GPS_MESSAGE = "GPS must be enabled for this application to be available. Please enable GPS in your phone settings and try again.";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.delivery_orders);
		
		//Set up action bar
    	ActionBar ab = getSupportActionBar();
		ab.setTitle("Parcel Runner");
		ab.setSubtitle("Delivery Orders");
		ab.setLogo(R.drawable.ee_logo_icon);
		
		// Grab the driver, or fall back to the driver number passed in the intent
		driver = getIntent().getExtras().getParcelable("login_info");
		if (driver == null) {
			currentDriverNumber = getIntent().getStringExtra("DN");
		}
		else {
			currentDriverNumber = driver.getDrivernum();
		}
		
		// Create an intent for order service calls
        intent = new Intent(this, OrdersService.class);
        // Create an intent for location service calls
        locationIntent = new Intent(this, LocationService.class);
        
        // Pass drivernum to the service for processing
        intent.putExtra("drivernum", currentDriverNumber);
        locationIntent.putExtra("drivernum", currentDriverNumber);
        
		// Start the order service
        startService(intent);
        
        // Start the location service
        startService(locationIntent);

        // Register broadcast receiver
        registerReceiver(broadcastReceiver, new IntentFilter(OrdersService.BROADCAST_ACTION));
        
        // Dynamically create lists belonging to this class; ol stays empty until the first list arrives
		ol = new ArrayList<Order>();
		signatureList = new ArrayList<Order>();
		invalidList = new ArrayList<Order>();
		notPickedUpList = new ArrayList<Order>();
		editList = new ArrayList<Order>();
		processList = new ArrayList<Order>();
				
		initAlertDialog();
        initSignatureAlertDialog();
		initETADialog();
		initGPSDialog();
	}
	
	@Override
	public void onBackPressed() {
		alertDialog.setMessage("The back button has been disabled on this screen. " +
				"If you would like to log-out, hit the menu button on the top right corner and select Log Out.");
		alertDialog.show();
	}
	
	private void initGPSDialog() {
		gpsDialog = new AlertDialog.Builder(this);
		gpsDialog.setTitle("Attention!");
        gpsDialog.setIcon(android.R.drawable.ic_dialog_alert);
        gpsDialog.setCancelable(false);
        gpsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
              dialog.dismiss();
              // Offer the settings screen to enable GPS
              AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryOrders.this);
              builder.setTitle("Location Manager");
              builder.setMessage("Would you like to enable GPS?");
              builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                      startActivity(i);
                  }
              });
              builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                  }
              });
              builder.create().show();
          }
        });
	}
	
	private void initAlertDialog() {
		alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Attention!");
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setCancelable(false);
        
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
	}
	
	private void initETADialog() {
		etaAlertDialog = new AlertDialog.Builder(this);
		etaAlertDialog.setTitle("Attention!");
	    etaAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
	    etaAlertDialog.setCancelable(false);
	    
	    etaAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int whichButton) {
	          dialog.dismiss();
	      }
	    });			
	}
	
	private void initSignatureAlertDialog() {
		signatureAlertDialog = new AlertDialog.Builder(this);
		signatureAlertDialog.setTitle("Attention!");
		signatureAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		signatureAlertDialog.setCancelable(false);
        
		signatureAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    startService(intent);
	    registerReceiver(broadcastReceiver, new IntentFilter(OrdersService.BROADCAST_ACTION));
	}

	@Override
	public void onPause() {
	    super.onPause();
	    unregisterReceiver(broadcastReceiver);
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	updateUI(intent);
	    }
	};

	private void updateUI(Intent intent) {
		ol = intent.getParcelableArrayListExtra("myorders");
		Log.d(LOG_TAG, "got my list of orders");
		Log.d(LOG_TAG, "List count is: " + ol.size());
		adapter = new DeliveryOrdersAdapter(this, R.layout.delivery_order_list_item, ol);
		setListAdapter(adapter);
		lv = getListView();
		lv.setEmptyView(findViewById(R.id.emptyListView));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	            final Order order = (Order)lv.getItemAtPosition(position);
                lv.isItemChecked(position);
                // Open the details screen for the tapped order
                Intent intent = new Intent(DeliveryOrders.this, Details.class);
                intent.putExtra("order_details", order);
                startActivity(intent);
	        }
	    });
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.delivery_orders, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.do_accept:
            	if (!isGPSAvailable()) {
        			gpsDialog.setMessage(GPS_MESSAGE);
        			gpsDialog.show();
        		} else {
            		processCheckedItems(ORDER_ACCEPT);
            	}
                break;
            case R.id.do_decline:
            	if (!isGPSAvailable()) {
        			gpsDialog.setMessage(GPS_MESSAGE);
        			gpsDialog.show();
        		} else {
            		processCheckedItems(ORDER_DECLINE);
            	}
                break;
            case R.id.do_pickup:
            	if (!isGPSAvailable()) {
        			gpsDialog.setMessage(GPS_MESSAGE);
        			gpsDialog.show();
        		} else {
            		validateEditOrderInfo(ORDER_PICKUP, currentDriverNumber);
            	}
                break;
            case R.id.do_signature:
            	if (!isGPSAvailable()) {
        			gpsDialog.setMessage(GPS_MESSAGE);
        			gpsDialog.show();
        		} else {
            		signPODOrders();
            	}
                break;   
            case R.id.do_edit_pickup_eta:
            	if (!isGPSAvailable()) {
        			gpsDialog.setMessage(GPS_MESSAGE);
        			gpsDialog.show();
        		} else {
            		processCheckedItems(PICKUP_ETA);
            		validateIsAccepted(PICKUP_ETA);
            	}
                break;
            case R.id.do_edit_deliver_eta:
            	if (!isGPSAvailable()) {
        			gpsDialog.setMessage(GPS_MESSAGE);
        			gpsDialog.show();
        		} else {
        			processCheckedItems(DELIVER_ETA);
                    validateIsAccepted(DELIVER_ETA);
            	}
                break;
            case R.id.do_edit_pieces:
            	if (!isGPSAvailable()) {
        			gpsDialog.setMessage(GPS_MESSAGE);
        			gpsDialog.show();
        		} else {
        			processCheckedItems(EDIT_PIECES);
                    validateIsAccepted(EDIT_PIECES);
            	}
                break;
            case R.id.do_edit_weight:
            	if (!isGPSAvailable()) {
        			gpsDialog.setMessage(GPS_MESSAGE);
        			gpsDialog.show();
        		} else {
        			processCheckedItems(EDIT_WEIGHT);
                    validateIsAccepted(EDIT_WEIGHT);
            	}
                break;
            case R.id.do_map:
            	if (!isGPSAvailable()) {
        			gpsDialog.setMessage(GPS_MESSAGE);
        			gpsDialog.show();
        		} else {
            	Intent mapIntent = new Intent(DeliveryOrders.this, GMaps.class);
            	mapIntent.putParcelableArrayListExtra("delivery_orders", ol);
                startActivity(mapIntent);
            	}
                break;
            case R.id.do_refresh:
            	if (!isGPSAvailable()) {
        			gpsDialog.setMessage(GPS_MESSAGE);
        			gpsDialog.show();
        		} else {
            	startService(intent);
            	}
                break;
            case R.id.do_logout:
            	logOut();
            	break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void validateIsAccepted(int _etaType) {
		// Orders that are not accepted cannot be edited
		if (invalidList.size() > 0) {
			String invalidOrders = "";
			for (Order order : invalidList) {
				invalidOrders = invalidOrders.concat(order.getOrdernum() + "\n");
			}
			
			String invalidListMessage = "The following order(s) have not been accepted yet:\n\n" + invalidOrders +
					"\nPlease accept or deselect them to make edits to the order info.";			
			etaAlertDialog.setMessage(invalidListMessage);
			etaAlertDialog.show();
			return;
		}
		else {
			// Start calc dialog here
            CalcDialog cd = new CalcDialog(DeliveryOrders.this, _etaType, currentDriverNumber, editList);
            cd.show();
		}
	}
	
	private void validateEditOrderInfo(int _etaType, String _driverNumber) {
		String etaName="";
		if (_etaType == ORDER_PICKUP) { etaName = "Pick-up ETA"; }
		else if (_etaType == ORDER_SIGNATURE) { etaName = "Deliver ETA"; }
		// - get list of orders with no ETA's
		processCheckedItems(_etaType);
		if (invalidList.size() > 0) {
			invalidDialog = new AlertDialog.Builder(this);
			invalidDialog.setTitle("Attention!");
			invalidDialog.setIcon(android.R.drawable.ic_dialog_alert);
			invalidDialog.setCancelable(false);
			
			final CalcDialog cd = new CalcDialog(DeliveryOrders.this, _etaType, _driverNumber, invalidList);
		    invalidDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int whichButton) {
		    	  dialog.dismiss();
		    	  cd.show();
		      }
		    });
		    
		    invalidDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int whichButton) {
			    	  dialog.dismiss();
			      }
			    });
		    
			String invalidOrders = "";
			for (Order order : invalidList) {
				invalidOrders = invalidOrders.concat(order.getOrdernum() + "\n");
			}
			
			String invalidListMessage = "The following order(s) does not have it's " + etaName + " set:\n\n" + invalidOrders +
					"\nETA's must be set before you can proceed. Adjust " + etaName + " for these order(s)?";			
			invalidDialog.setMessage(invalidListMessage);
			invalidDialog.show();
			return;			
		}
	}
	
	private void signPODOrders() {
		// Collect the checked orders that can be signed for
		validateEditOrderInfo(ORDER_SIGNATURE, currentDriverNumber);
		
		if (signatureSelectionMade == true) {		
			if (notPickedUpList.size() > 0) {
				String orderNumberList = "";
				for (Order order : notPickedUpList) {
					orderNumberList = orderNumberList.concat(order.getOrdernum() + ", ");
				}
				alertMessage = "Order# " + orderNumberList + " must be accepted and/or picked-up first before it can be available for POD signature.";
				signatureAlertDialog.setMessage(alertMessage);
				signatureAlertDialog.show();
			}
			else if (invalidList.size() == 0) {
				// Pass the list of orders to Signature screen
				Intent signatureIntent = new Intent(DeliveryOrders.this, Signature.class);
				signatureIntent.putParcelableArrayListExtra("pod_orders", signatureList);
                startActivity(signatureIntent);
			}
			signatureSelectionMade = false;
		}
		else {
			alertMessage = "You must select an item before you can submit POD's for these order(s).";
			alertDialog.setMessage(alertMessage);
			alertDialog.show();
		}
	}
	
	private void processCheckedItems(int processType) {
		editList.clear();
		invalidList.clear();
		notPickedUpList.clear();
		signatureList.clear();
		processList.clear();
		etaAlertOrderNumbers = "";
        // Until the first list arrives there is no list view and nothing is checked.
        for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
            Order ord = (Order)lv.getAdapter().getItem(i);
            Log.d(LOG_TAG, ord.getOrdernum() + " - is checked");            
            if (ord.getIsChecked()) {
            	
            // Accept if not already accepted, picked up or delivered
            if ((processType == ORDER_ACCEPT) && (ord.getAccepted().equalsIgnoreCase("0")) &&
            		(ord.getPickedup().equalsIgnoreCase("0")) && (ord.getDroppedoff().equalsIgnoreCase("0")) ) {            	
                    acceptOrder(ord.getOrderid());
                    acceptSelectionMade = true;
                    Log.d(LOG_TAG, ord.getOrdernum() + " - is accepted");     
            	}
            
                // Decline if not already accepted
            if ((processType == ORDER_DECLINE) && (ord.getAccepted().equalsIgnoreCase("0")) &&
            		(ord.getPickedup().equalsIgnoreCase("0")) && (ord.getDroppedoff().equalsIgnoreCase("0"))) {
                    declineOrder(ord.getOrderid());
                    declineSelectionMade = true;
                    Log.d(LOG_TAG, ord.getOrdernum() + " - is declined");     
                }
            
            // Pick-up - only accepted orders that are not yet picked up
            //         - check the pick-up eta
            if (processType == ORDER_PICKUP) {
            	if ((ord.getAccepted().equalsIgnoreCase("1")) && (ord.getPickedup().equalsIgnoreCase("0")) &&
            			(ord.getDroppedoff().equalsIgnoreCase("0"))) {
                	// Make sure the item has a pick up ETA set
                	String strPickETA = ord.getPicketa();
                	
                	if (!strPickETA.equalsIgnoreCase("")) {
                		pickupOrder(ord.getOrderid());
                        pickupSelectionMade = true;
                        Log.d(LOG_TAG, ord.getOrdernum() + " - is picked up");
                	}
                	// Else - add to list to display an alert for: Pick-up ETA
                	else {
                		invalidList.add(ord);
                	}
                }
            }

            // Deliver - only accepted and picked up orders that are not yet delivered
            if (processType == ORDER_DELIVER) {
            	if ((ord.getAccepted().equalsIgnoreCase("1")) && (ord.getPickedup().equalsIgnoreCase("1")) &&
            			(ord.getDroppedoff().equalsIgnoreCase("0"))) {
                    dropoffOrder(ord.getOrderid());
                    deliverSelectionMade = true;
                    Log.d(LOG_TAG, ord.getOrdernum() + " - is delivered");
            	}
            }

            // Signature Process - accepted and picked up orders with a delivery ETA set
            if (processType == ORDER_SIGNATURE) {
               	if ((ord.getAccepted().equalsIgnoreCase("1")) && (ord.getPickedup().equalsIgnoreCase("1")) &&
            			(ord.getDroppedoff().equalsIgnoreCase("0")) ) {
                	// Check to see if there is a Delivery ETA
                	if(!ord.getDropeta().equalsIgnoreCase("")) {
                		signatureList.add(ord);
                		Log.d(LOG_TAG, ord.getOrdernum() + " - for POD signature");
                	}
                	// Else - add to list to display an alert for: Delivery ETA
                	else {
                		invalidList.add(ord);
                	}
                }
               	else {
               		notPickedUpList.add(ord);
               	}
               	signatureSelectionMade = true;
            }
            
            if ((ord.getIsChecked()) && (processType == PICKUP_ETA || processType == DELIVER_ETA || processType == EDIT_PIECES || processType == EDIT_WEIGHT)) {
            	if ((ord.getAccepted().equalsIgnoreCase("1")) && (ord.getDroppedoff().equalsIgnoreCase("0"))) {
            		editList.add(ord);
            	}
            	// Else - add to invalid list to display an alert for: Not Accepted
            	else {
            		invalidList.add(ord);
            	}
            }
            }
        }
    }
	
    private void acceptOrder(String orderid) {
  		// Check for active internet connection
  		if (isNetworkAvailable()) {	
  			// Pass it to PostOrder
  	        po = new PostOrder(this, currentDriverNumber);
  	        po.execute("drvaccepted", orderid, null, null, null);
      	}
      	else {
      		// Display message saying there is no active connection
      		alertDialog.setMessage("No active internet connection. Try again when it is available.");
      		alertDialog.show();
          }
    }

    private void declineOrder(String orderid) {
  		// Check for active internet connection
  		if (isNetworkAvailable()) {	
  			// Pass it to PostOrder
  	        po = new PostOrder(this, currentDriverNumber);
  	        po.execute("declined", orderid, null, null, null);
		}
		else {
      		// Display message saying there is no active connection
      		alertDialog.setMessage("No active internet connection. Try again when it is available.");
      		alertDialog.show();
          }
    }

    private void setPickETA(String orderid, String etaDate) {		
  		// Check for active internet connection
  		if (isNetworkAvailable()) {
  			
  			po = new PostOrder(this, currentDriverNumber);
  	    	po.execute("picketa", orderid, etaDate, null, null);
		}
		else {
      		// Display message saying there is no active connection
      		alertDialog.setMessage("No active internet connection. Try again when it is available.");
      		alertDialog.show();
          }
    }
    
    private void pickupOrder(String orderid) {			
 		// Check for active internet connection
   		if (isNetworkAvailable()) {	    		
			Date pickupDate = new Date();			
    		// Pass it to PostOrder
   	        po = new PostOrder(this, currentDriverNumber);
   	        po.execute("drvpickedup", orderid, df.format(pickupDate), null, null);
   		}
   		else {
    			alertDialog.setMessage("No active internet connection. Try again when it is available.");
				alertDialog.show();
		}
    }
    
    private void dropoffOrder(String orderid) {			
		// Check for active internet connection
  		if (isNetworkAvailable()) {	
  			Date dropDate = new Date();			
    		// Pass it to PostOrder
   	        po = new PostOrder(this, currentDriverNumber);
   	        po.execute("drvdelivered", orderid, df.format(dropDate), null, null);
  		}
  		else {
  			alertDialog.setMessage("No active internet connection. Try again when it is available.");
  			alertDialog.show();
  		}
    }

	private void logOut() {
		// Bring up login screen
		Intent intent = new Intent(this, Login.class);
		// Stop the order service
	    stopService(this.intent);
        // Stop the location service
        stopService(locationIntent);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
    private Date ConvertToDate(String dateString) {
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    	Date convertedDate = null;
    	try {
    	    convertedDate = dateFormat.parse(dateString);
    	    Log.i("DeliveryOrders", "convertedDate =  " + convertedDate); 
    	} catch (ParseException e) {
    	    e.printStackTrace();
    	}
    	return convertedDate;
	}
        
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
	private boolean isGPSAvailable() {
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
