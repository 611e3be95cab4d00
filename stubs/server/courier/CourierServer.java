// Stand-in for the company's servers, which can't be had here: one loopback HTTP server that
// answers the paths of both hosts the app calls (odbc2v2.php and upload2.php of the order API,
// odbcv2.php and location.php of the web services). Its state comes from courier-data.json beside
// this folder and is kept in memory; every answer is worked out from what the app sends.
package courier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourierServer {
	/** The system property that points the app's addresses at this server. */
	public static final String ADDRESS_PROPERTY = "courier.server";
	public static final File UPLOADS = new File("target/uploads");

	/** Every key of the orders feed, in the order the app reads them. */
	static final String[] FEED_KEYS = { "orderid", "serviceid", "client", "ordernum", "drivernum",
			"caller", "ref", "takenby", "service", "dispatched", "cancelled", "accepted", "pickedup",
			"droppedoff", "completed", "orddate", "readydate", "dispdate", "pickupdate", "dropdate",
			"donedate", "picktime", "pickuptime", "readytime", "delvrtime", "picketa", "dropeta",
			"readydatetime", "dispatchby", "pickupby", "deliverby", "pieces", "piece_desc", "lbs",
			"miles", "total", "notes", "dropoff", "daddr", "daddr2", "dcity", "dstate", "dzip", "dphone",
			"dcontact", "dlat", "dlng", "pickup", "paddr", "paddr2", "pcity", "pstate", "pzip", "pphone",
			"pcontact", "plat", "plng", "rcvdby" };
	static final String FEED_DATE = "yyyy-MM-dd HH:mm:ss.SSS";

	private static CourierServer running;

	private final HttpServer http;
	private JSONArray drivers;
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	private final List<String> orderIds = new ArrayList<String>();
	private final Set<String> declined = new HashSet<String>();
	public final List<Map<String, String>> locations = new ArrayList<Map<String, String>>();
	/** While down, every request is dropped without an answer; refused counts them. */
	public volatile boolean down;
	public volatile int refused;

	/**
	 * Starts the one server of this JVM on a free loopback port, the first time only, and points
	 * the app at it; then loads the data file afresh.
	 */
	public static synchronized CourierServer start() throws IOException, JSONException {
		if (running == null) {
			running = new CourierServer();
			System.setProperty(ADDRESS_PROPERTY, "http://127.0.0.1:" + running.http.getAddress().getPort());
		}
		running.load();
		return running;
	}

	private CourierServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	synchronized void load() throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(
				Paths.get("stubs/server/courier-data.json")), StandardCharsets.UTF_8));
		drivers = data.getJSONArray("Drivers");
		orders.clear();
		orderIds.clear();
		declined.clear();
		locations.clear();
		down = false;
		refused = 0;
		JSONArray list = data.getJSONArray("Orders");
		for (int i = 0; i < list.length(); i++) {
			JSONObject order = list.getJSONObject(i);
			orders.put(order.getString("orderid"), order);
			orderIds.add(order.getString("orderid"));
		}
	}

	/** The dispatcher gives the driver named in the order a new order. */
	public synchronized void dispatch(JSONObject order) throws JSONException {
		orders.put(order.getString("orderid"), order);
		orderIds.add(order.getString("orderid"));
	}

	/** The stored value of one order's field, or null. */
	public synchronized String order(String orderid, String key) {
		return orders.get(orderid).optString(key, null);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (down) {
			refused++;
			System.out.println("[courier stand-in] down, dropped " + path);
			throw new IOException("down");
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> form = parse("GET".equals(exchange.getRequestMethod())
				? exchange.getRequestURI().getRawQuery() : body);
		int status = 200;
		String reply;
		try {
			synchronized (this) {
				if (path.endsWith("/odbc2v2.php")) {
					reply = orderAction(form);
				} else if (path.endsWith("/odbcv2.php") && "ver2".equals(form.get("tag"))) {
					reply = feed(form.get("drivernum"));
				} else if (path.endsWith("/upload2.php")) {
					reply = upload(form);
				} else if (path.endsWith("/location.php")) {
					locations.add(form);
					status = 204;
					reply = "";
				} else {
					status = 404;
					reply = "No such page: " + path;
				}
			}
		} catch (IllegalArgumentException | JSONException e) {
			status = 400;
			reply = "Refused: " + e.getMessage();
		}
		form.remove("Filedata");
		System.out.println("[courier stand-in] " + exchange.getRequestMethod() + " " + path + " " + form
				+ " -> " + status);
		byte[] bytes = reply.getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> form = new HashMap<String, String>();
		if (encoded == null || encoded.isEmpty()) {
			return form;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.ISO_8859_1),
					URLDecoder.decode(value, StandardCharsets.ISO_8859_1));
		}
		return form;
	}

	private String orderAction(Map<String, String> form) throws JSONException {
		String tag = String.valueOf(form.get("tag"));
		if (tag.equals("login")) {
			return login(form.get("drivernum"), form.get("license"));
		}
		JSONObject order = orders.get(form.get("orderid"));
		if (order == null) {
			throw new IllegalArgumentException("no order " + form.get("orderid"));
		}
		switch (tag) {
		case "drvaccepted":
			order.put("accepted", "1");
			break;
		case "declined":
			declined.add(order.getString("orderid"));
			break;
		case "picketa":
			order.put("picketa", feedDate(form.get("datetime")));
			break;
		case "delivereta":
			order.put("dropeta", feedDate(form.get("datetime")));
			break;
		case "drvpickedup":
			order.put("pickupdate", feedDate(form.get("datetime")));
			order.put("pickedup", "1");
			break;
		case "drvdelivered":
			order.put("dropdate", feedDate(form.get("datetime")));
			order.put("droppedoff", "1");
			break;
		case "editpieces":
			order.put("pieces", String.valueOf(Integer.parseInt(form.get("pieces"))));
			break;
		case "editweight":
			order.put("lbs", String.valueOf(Integer.parseInt(form.get("weight"))));
			break;
		default:
			throw new IllegalArgumentException("unknown tag " + tag);
		}
		return new JSONObject().put("success", 1).put("tag", tag).put("orderid", order.getString("orderid"))
				.toString();
	}

	private String login(String drivernum, String license) throws JSONException {
		for (int i = 0; i < drivers.length(); i++) {
			JSONObject driver = drivers.getJSONObject(i);
			if (driver.getString("drivernum").equals(drivernum) && driver.getString("license").equals(license)) {
				return new JSONObject().put("Driver", new JSONArray().put(driver)).toString();
			}
		}
		JSONObject invalid = new JSONObject().put("drivernum", "INVALID").put("license", "").put("inactive", "");
		return new JSONObject().put("Driver", new JSONArray().put(invalid)).toString();
	}

	private String feed(String drivernum) throws JSONException {
		JSONArray list = new JSONArray();
		for (String id : orderIds) {
			JSONObject order = orders.get(id);
			if (order.getString("drivernum").equals(drivernum) && !declined.contains(id)) {
				JSONObject row = new JSONObject();
				for (String key : FEED_KEYS) {
					row.put(key, order.optString(key, "null"));
				}
				list.put(row);
			}
		}
		return new JSONObject().put("Orders", list).toString();
	}

	/**
	 * Reads a time in any form the app sends (CalcDialog's, Signature's, the locale's short one)
	 * and gives it back in the feed's form.
	 */
	static String feedDate(String text) {
		List<DateFormat> forms = new ArrayList<DateFormat>();
		forms.add(new SimpleDateFormat("MM/dd/yy HH:mm", Locale.US));
		forms.add(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US));
		forms.add(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()));
		forms.add(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US));
		for (DateFormat form : forms) {
			form.setLenient(false);
			try {
				Date date = form.parse(String.valueOf(text));
				return new SimpleDateFormat(FEED_DATE, Locale.US).format(date);
			} catch (ParseException e) {
				// try the next form
			}
		}
		throw new IllegalArgumentException("unreadable time " + text);
	}

	private String upload(Map<String, String> form) throws IOException, JSONException {
		String data = form.get("Filedata");
		String ordernum = form.get("ordernum");
		if (data == null || ordernum == null) {
			throw new IllegalArgumentException("no image or order number");
		}
		File folder = new File(UPLOADS, ordernum);
		folder.mkdirs();
		String name = form.get("signame") != null ? "signature.jpg" : new File(form.get("filename")).getName();
		File saved = new File(folder, name.isEmpty() ? "photo.jpg" : name);
		Files.write(saved.toPath(), Base64.getMimeDecoder().decode(data));
		if (form.get("signame") != null) {
			for (JSONObject order : orders.values()) {
				if (order.getString("ordernum").equals(ordernum)) {
					order.put("rcvdby", form.get("signame"));
				}
			}
		}
		return "Saved " + saved.getName() + " for order " + ordernum + "\n";
	}
}
