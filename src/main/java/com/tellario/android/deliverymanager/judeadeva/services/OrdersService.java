package com.tellario.android.deliverymanager.judeadeva.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.tellario.android.deliverymanager.judeadeva.DeliveryOrders;
import com.tellario.android.deliverymanager.judeadeva.R;
import com.tellario.android.deliverymanager.judeadeva.helpers.JSONParser;
import com.tellario.android.deliverymanager.judeadeva.models.Order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Started service that polls the order feed for one driver every REFRESH_LENGTH ms, raises a
 * notification for each order whose orderid was not in the previous fetch, and broadcasts both the
 * full list and the new orders.
 */
public class OrdersService extends Service {

	private static final String TAG = "***OrdersService***";
	public final static String BROADCAST_ACTION = "com.tellario.android.deliverymanager.judeadeva.action.DISPLAY_ORDER_UPDATE";
	private static final int REFRESH_LENGTH = 60000; // delay time in ms
														// NOTE: 1000 = 1 second
	int counter = 0;
	/**
	 * The driver number is appended to this on every request.
	 */
	String url = System.getProperty("courier.server", "https://webservices.delivery.example") + "/odbcv2.php?tag=ver2&drivernum=";

	JSONParser jParser;
	JSONObject json;
	JSONArray orders = null;

	// Intent for broadcasting
	Intent intent;

	// Loop set up for handling service
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;

	// Order object arraylist
	ArrayList<Order> ordersList;
	ArrayList<Order> currentList;
	ArrayList<Order> newList;
	boolean isNewOrder;
	String currentDriverNum;
	String orderMessage;

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			OrdersService.this.stopSelf(msg.arg1);
		}
	}

	/**
	 * Starts with an empty currentList, so the first fetch takes the first-run branch in doWork.
	 */
	public OrdersService() {
		currentList = new ArrayList<Order>();
		newList = new ArrayList<Order>();
		isNewOrder = false;
		currentDriverNum = "";
		orderMessage = "";
	}

	@Override
	public void onCreate() {

		intent = new Intent(BROADCAST_ACTION);
		// Limits delivery of the broadcast to receivers in this app.
		intent.setPackage(getPackageName());
		HandlerThread thread = new HandlerThread("OrdersStartService",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		// Each start replaces the driver number. The runnable drops earlier queued copies, so only
		// one polling loop runs.
		currentDriverNum = intent.getStringExtra("drivernum");

		Log.d(TAG, "Running Service");

		/* Executes the periodic task */
		mServiceHandler.post(sendUpdatesToUI);

		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		mServiceHandler.removeCallbacks(sendUpdatesToUI);
		mServiceLooper.quit();
		super.onDestroy();
	}

	/** Periodic task to fetch the orders and broadcast them * */
	private Runnable sendUpdatesToUI = new Runnable() {
		public void run() {
			mServiceHandler.removeCallbacks(sendUpdatesToUI);
			doWork();
			mServiceHandler.postDelayed(this, REFRESH_LENGTH);
		}
	};

	private void doWork() {

		Log.d(TAG, "Running doWork()");

		ordersList = new ArrayList<Order>();

		jParser = new JSONParser();

		// Getting JSON from url with driver number
		Log.d(TAG, "current url: " + url + currentDriverNum);
		json = jParser.getJSONFromUrl(url + currentDriverNum);

		try {
			// Every key below is required. A missing key, or a feed that can't be fetched, throws,
			// and this fetch is dropped: the last list stays current and nothing is broadcast.
			orders = json.getJSONArray("Orders");

			for (int i = 0; i < orders.length(); i++) {
				JSONObject jo = orders.getJSONObject(i);

				Order o = new Order();

				o.setOrderid(jo.getString("orderid"));
				o.setServiceid(jo.getString("serviceid"));
				o.setClient(jo.getString("client"));
				o.setOrdernum(jo.getString("ordernum"));
				o.setDrivernum(jo.getString("drivernum"));
				o.setCaller(jo.getString("caller"));
				o.setRef(jo.getString("ref"));
				o.setTakenby(jo.getString("takenby"));
				o.setService(jo.getString("service"));
				o.setDispatched(jo.getString("dispatched"));
				o.setCancelled(jo.getString("cancelled"));
				o.setAccepted(jo.getString("accepted"));
				o.setPickedup(jo.getString("pickedup"));
				o.setDroppedoff(jo.getString("droppedoff"));
				o.setCompleted(jo.getString("completed"));
				o.setOrddate(jo.getString("orddate"));
				o.setReadydate(jo.getString("readydate"));
				o.setDispdate(jo.getString("dispdate"));
				o.setPickupdate(jo.getString("pickupdate"));
				o.setDropdate(jo.getString("dropdate"));
				o.setDonedate(jo.getString("donedate"));
				o.setPicktime(jo.getString("picktime"));
				o.setPickuptime(jo.getString("pickuptime"));
				o.setReadytime(jo.getString("readytime"));
				o.setDelvrtime(jo.getString("delvrtime"));
				o.setPicketa(jo.getString("picketa"));
				o.setDropeta(jo.getString("dropeta"));
				o.setReadydatetime(jo.getString("readydatetime"));
				o.setDispatchby(jo.getString("dispatchby"));
				o.setPickupby(jo.getString("pickupby"));
				o.setDeliverby(jo.getString("deliverby"));
				o.setPieces(jo.getString("pieces"));
				o.setPieces_description(jo.getString("piece_desc"));
				o.setLbs(jo.getString("lbs"));
				o.setMiles(jo.getString("miles"));
				o.setTotal(jo.getString("total"));
				o.setNotes(jo.getString("notes"));
				o.setDropoff(jo.getString("dropoff"));
				o.setDaddr(jo.getString("daddr"));
				o.setDaddr2(jo.getString("daddr2"));
				o.setDcity(jo.getString("dcity"));
				o.setDstate(jo.getString("dstate"));
				o.setDzip(jo.getString("dzip"));
				o.setDphone(jo.getString("dphone"));
				o.setDcontact(jo.getString("dcontact"));
				o.setDlat(jo.getString("dlat"));
				o.setDlng(jo.getString("dlng"));
				o.setPickup(jo.getString("pickup"));
				o.setPaddr(jo.getString("paddr"));
				o.setPaddr2(jo.getString("paddr2"));
				o.setPcity(jo.getString("pcity"));
				o.setPstate(jo.getString("pstate"));
				o.setPzip(jo.getString("pzip"));
				o.setPphone(jo.getString("pphone"));
				o.setPcontact(jo.getString("pcontact"));
				o.setPlat(jo.getString("plat"));
				o.setPlng(jo.getString("plng"));
				o.setRcvdby(jo.getString("rcvdby"));

				// adding order object to the orders list
				ordersList.add(o);
			}

		} catch (Exception e) {
			Log.i(TAG, "Exception: " + e.getMessage() + " Cause: "
					+ e.getCause());
			e.printStackTrace();
			return;
		}

		/**
		 * check to see if current list is empty, if yes, add all orders
		 * otherwise
		 */

		if (currentList.isEmpty()) {
			// First-run branch: only the first order is notified, but every order goes into
			// newList. An empty fetch also empties currentList, so the next non-empty fetch lands
			// here again.
			if (ordersList.size() >= 1) {
				notifyMe(ordersList.get(0));
			}
			for (Order o : ordersList) {
				currentList.add(o);
				newList.add(o);
			}
		} else {
			/**
			 * Current list is not empty compare each order to the current order
			 * list. If the order did not exist then notify and add that order
			 * to the new list
			 */

			newList.clear(); // make sure list is empty-- start with a
			// clean list

			/**
			 * Schedule notification
			 */
			Order o;

			for (Order ord : ordersList) {
				isNewOrder = true; // assume its a new order
				for (int i = 0; i < currentList.size(); i++) {
					o = currentList.get(i);
					// Orders are matched by orderid alone, ignoring case. Other fields changing on
					// a known order do not count as new.
					if (ord.getOrderid().equalsIgnoreCase(o.getOrderid())) {
						isNewOrder = false;
					}
				}
				if (isNewOrder) {
					/* This is new order add order to notification */
					notifyMe(ord);
					/* Add it to new list */
					newList.add(ord);
				}
			}

			// currentList becomes exactly the latest fetch. An order that drops out and later
			// comes back is notified again.
			currentList.clear(); // Get ready for update to current list

			for (Order curOrder : ordersList) {
				currentList.add(curOrder);
			}
		}

		// Set all improtant ArrayLists and send them via Intent
		intent.putParcelableArrayListExtra("myorders", ordersList); // Current
																	// orders
		intent.putParcelableArrayListExtra("neworders", newList); // New Orders
		// "myorders" holds every fetched order. "neworders" holds the orders first seen in this
		// run, or all of them on a first run.
		sendBroadcast(intent);
	}

	/* Function to send a local user notification on new order */
	private void notifyMe(Order order) {

		orderMessage = "You have received order#: " + order.getOrdernum()
				+ " to be P/U in " + order.getPcity() + " and dropped off in "
				+ order.getDcity() + ". This order has " + order.getPieces()
				+ " pieces.";

		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);

		// Vibration values alternate off and on, in ms, starting with a delay. One pass takes
		// 19500 ms.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ee_logo_icon)
				.setContentTitle("A new order has arrived!")
				.setVibrate(new long[] { 1000, 2000, 1000, 500, 1500, 500, 750,
						250, 1000, 5000, 1000, 5000 }).setSound(soundUri)
				.setAutoCancel(true).setContentText(orderMessage);
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		// Sets a title for the Inbox style big view
		inboxStyle.setBigContentTitle("Order Details: ");
		inboxStyle.setSummaryText(orderMessage);

		mBuilder.setStyle(inboxStyle);

		Intent resultIntent = new Intent(this, DeliveryOrders.class);
		resultIntent.putExtra("DN", order.getDrivernum());
		// The stack builder object will contain an artificial back stack for
		// the
		// started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(DeliveryOrders.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
		// PendingIntent. The "DN" extra from the latest order replaces the extra in older
		// notifications.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		// orderid must parse as an int; a notification with the same id replaces the earlier one.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The order id is used as the notification id
		mNotificationManager.notify(Integer.parseInt(order.getOrderid()),
				mBuilder.build());
	}
}
