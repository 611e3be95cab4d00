// The start: the device stand-in (Robolectric and Host) launches the app's launcher activity
// against the server stand-in, types the driver number and licence given as the system properties
// drivernum and license, taps Log in, and prints what the orders screen then lists, or the alert
// that came up instead. Run by the README's start command.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellario.android.deliverymanager.judeadeva.DeliveryOrders;
import com.tellario.android.deliverymanager.judeadeva.R;

import courier.CourierServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		CourierServer.start();
		Host host = new Host();
		Activity login = host.launchApp();
		((TextView) login.findViewById(R.id.login_drivernum)).setText(System.getProperty("drivernum", ""));
		((TextView) login.findViewById(R.id.login_license)).setText(System.getProperty("license", ""));
		login.findViewById(R.id.login_button).performClick();

		host.awaitAlertOrScreen();
		AlertDialog alert = Host.alert();
		if (alert != null) {
			System.out.println("ALERT: " + shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage());
			return;
		}
		DeliveryOrders orders = host.follow();
		ListView list = orders.getListView();
		host.waitFor(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		System.out.println("Delivery Orders: " + adapter.getCount() + " order(s)");
		if (adapter.getCount() == 0) {
			System.out.println(((TextView) orders.findViewById(R.id.emptyListView)).getText());
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			StringBuilder line = new StringBuilder();
			for (int id : new int[] { R.id.delivery_ordernum, R.id.delivery_client, R.id.delivery_city,
					R.id.delivery_zip, R.id.delivery_ETP, R.id.delivery_ETD }) {
				line.append(((TextView) row.findViewById(id)).getText()).append(" | ");
			}
			System.out.println(line);
		}
	}
}
