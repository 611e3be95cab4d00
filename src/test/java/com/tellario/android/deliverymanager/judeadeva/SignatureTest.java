/*
 * Robolectric tests of the proof-of-delivery signature screen. They draw on the pad with synthetic
 * touches, upload the signature with a receiver's name, and then read the saved image and the
 * server's order fields. The tests also cover reaching the screen from the details screen, and
 * refusals when there is no network or the server is down. A final test covers orders that are not
 * yet ready for a signature.
 */
package com.tellario.android.deliverymanager.judeadeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.widget.EditText;

import courier.CourierServer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SignatureTest extends DriverSteps {

	/** Draws a line across the pad, from and to points given as fractions of its size. */
	private static void stroke(DrawView pad, float x1, float y1, float x2, float y2) {
		// Example: from x 0.1 to 0.4 on a pad 400 wide, t goes 0, 0.5, 1, so DOWN, MOVE and UP
		// land at x 40, 100 and 160, with event times 0, 1 and 2 ms.
		int w = pad.getWidth(), h = pad.getHeight();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			float t = i / 2f;
			pad.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], w * (x1 + (x2 - x1) * t), h * (y1 + (y2 - y1) * t), 0));
		}
	}

	private static boolean inked(BufferedImage image, float x, float y) {
		// Takes the low byte of the ARGB pixel, the blue channel, and counts values below 128 as
		// ink. Fractions are truncated to pixels, so a fraction of 1.0 falls outside the image.
		return (image.getRGB((int) (image.getWidth() * x), (int) (image.getHeight() * y)) & 0xff) < 128;
	}

	/**
	 * Opens the upload prompt, types the receiver's name into its field and confirms.
	 */
	private void sign(Signature signature, String name) {
		menu(signature, R.id.sig_upload);
		((EditText) alert().findViewById(R.id.sig_signature_input)).setText(name);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void signedProofOfDeliveryIsUploadedAndOrderDelivered() throws Exception {
		DeliveryOrders orders = logIn("1001", "D1001-CA");
		check(orders, "A5004");
		menu(orders, R.id.do_signature);
		Signature signature = host.follow();
		// A5004 is picked up and has a deliver ETA, so the screen opens with an alert giving its
		// number, pieces and weight.
		assertTrue(alertMessage().contains("Order#: A5004\nPieces: 1 - lbs: 1"));
		answer(AlertDialog.BUTTON_POSITIVE);

		stroke(signature.drawView, 0.1f, 0.2f, 0.4f, 0.2f);
		menu(signature, R.id.sig_clear);
		// Only this stroke survives the clear; its midpoint is x 0.7, which the image check below
		// looks at.
		stroke(signature.drawView, 0.5f, 0.7f, 0.9f, 0.7f);
		sign(signature, "Jane Client");
		host.waitFor(() -> alert() != null && shadowOf(alert()).getTitle().equals("Success"));
		// The server sets droppedoff to 1 on the delivered action and stores the typed name as
		// rcvdby when the upload carries a signame.
		assertEquals("1", server.order("5004", "droppedoff"));
		assertEquals("Jane Client", server.order("5004", "rcvdby"));
		// An upload carrying a signame is saved as signature.jpg in a folder named after the order
		// number.
		BufferedImage uploaded = ImageIO.read(new File(CourierServer.UPLOADS, "A5004/signature.jpg"));
		assertTrue(inked(uploaded, 0.7f, 0.7f));
		// The point 0.25, 0.2 is the middle of the cleared first stroke, so no ink there shows
		// that clearing wipes the pad.
		assertTrue(!inked(uploaded, 0.25f, 0.2f));

		answer(AlertDialog.BUTTON_POSITIVE);
		// Dismissing the success alert returns to the orders screen with the driver number in the
		// DN extra.
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DeliveryOrders.class.getName(), back.getComponent().getClassName());
		assertEquals("1001", back.getStringExtra("DN"));

		menu(signature, R.id.sig_upload);
		// The same screen refuses a second upload once the order is delivered.
		assertTrue(alertMessage().startsWith("The order(s) have already been delivered"));
		answer(AlertDialog.BUTTON_POSITIVE);
		logOut(signature, R.id.sig_log_out);
	}

	@Test
	public void detailsOpensTheSignatureForItsOrder() {
		// Straight away, before the service has sent its first list.
		Details details = open(logIn("1001", "D1001-CA"), "A5004");
		// The details screen opens the signature screen for its own order, without the list's
		// checked rows.
		menu(details, R.id.details_signature);
		Signature signature = host.follow();
		assertTrue(alertMessage().contains("Order#: A5004\n"));
		answer(AlertDialog.BUTTON_POSITIVE);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saves the active network so it can be restored after the offline step.
		NetworkInfo network = cm.getActiveNetworkInfo();
		networkOff();
		sign(signature, "Jane Client");
		assertEquals("No active internet connection. Try again when it is available.", alertMessage());
		// With no network nothing is sent, so the server still has droppedoff at 0.
		assertEquals("0", server.order("5004", "droppedoff"));
		answer(AlertDialog.BUTTON_POSITIVE);

		// The server can't be reached: the upload is not told as a success.
		shadowOf(cm).setActiveNetworkInfo(network);
		server.down = true;
		sign(signature, "Jane Client");
		// The whole list of shown dialogs is scanned, because Host.alert sees only the latest
		// alert dialog.
		host.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof AlertDialog
				&& "File could not be uploaded.".equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))));
	}

	@Test
	public void ordersNotReadyAreRefused() {
		DeliveryOrders orders = logIn("1001", "D1001-CA");
		check(orders, "A5002");
		menu(orders, R.id.do_signature);
		// A5002 is neither accepted nor picked up, so the signature screen is not opened.
		assertEquals("Order# A5002,  must be accepted and/or picked-up first before it can be available for POD signature.",
				alertMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		check(orders, "A5002");
		check(orders, "A5008");
		menu(orders, R.id.do_signature);
		// A5008 lacks a deliver ETA; the message lists it by order number.
		assertTrue(alertMessage().contains("does not have it's Deliver ETA set:\n\nA5008"));
		answer(AlertDialog.BUTTON_POSITIVE);
		// The refusal is followed by the keypad for entering that ETA.
		assertEquals("Edit Deliver ETA", keypadTitle());
	}
}
