/*
 * Checks the photo path end to end. It opens accepted order A5003 from the details menu, answers
 * the capture intent with a real JPEG at the requested path, and expects the photo to be shown and
 * a non-empty copy to reach the server.
 */
package com.tellario.android.deliverymanager.judeadeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import courier.CourierServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class CameraTest extends DriverSteps {

	@Test
	public void photoIsTakenShownAndUploaded() throws Exception {
		Details details = open(logIn("1001", "D1001-CA"), "A5003");
		menu(details, R.id.details_camera);
		Camera camera = host.follow();
		// The capture intent is only recorded, not run, so the test answers it itself.
		IntentForResult taking = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, taking.intent.getAction());

		// The camera app writes its photo where it was told to.
		Uri output = taking.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A solid blue 800 by 600 image at quality 90 gives the file real content to decode and
		// upload.
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(output.getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// An OK answer makes Camera decode the file and start the upload.
		shadowOf(camera).receiveResult(taking.intent, Activity.RESULT_OK, null);

		assertNotNull(camera.photo.getDrawable());
		// The server keeps uploads in a folder named after the order, under the file's own name.
		File uploaded = new File(CourierServer.UPLOADS, "A5003/" + new File(output.getPath()).getName());
		// The upload runs in the background, so the test waits for its result alert.
		host.waitFor(() -> alert() != null);
		assertEquals("File has been successfully uploaded.", alertMessage());
		assertTrue(uploaded.length() > 0);
	}
}
