/*
 * Starts the device camera app as soon as the screen opens, telling it to write a new JPEG under
 * the external storage "Photos" folder, named from the order number and the current time in
 * milliseconds. When the camera answers OK, onActivityResult decodes that file into the
 * full-screen ImageView and hands its path, with the order and driver numbers, to ImageUploader.
 * Any other answer closes the screen. The order and photoPath fields set in onCreate are what
 * onActivityResult reads back.
 */
package com.tellario.android.deliverymanager.judeadeva;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.tellario.android.deliverymanager.judeadeva.helpers.ImageUploader;
import com.tellario.android.deliverymanager.judeadeva.models.Order;

import java.io.File;

/**
 * Takes a photo of the order passed in as "order_details" with the device's camera app, shows it
 * and uploads it for that order.
 */
public class Camera extends SherlockActivity {
	/**
	 * Request code that onActivityResult checks to recognise the camera's answer.
	 */
	private static final int TAKE_PHOTO = 1;

	Order order;
	ImageView photo;
	String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getSupportActionBar();
		ab.setTitle("Sample Courier");
		ab.setSubtitle("Order Photos");
		ab.setLogo(R.drawable.ee_logo_icon);

		photo = new ImageView(this);
		setContentView(photo);

		order = getIntent().getExtras().getParcelable("order_details");
		// For order A5003 the name is A5003_ followed by the milliseconds and ".jpg", so repeated
		// photos of one order get distinct files.
		File photoFile = new File(Environment.getExternalStorageDirectory() + "/Photos",
				order.getOrdernum() + "_" + System.currentTimeMillis() + ".jpg");
		// The folder must exist before the camera app is asked to write into it.
		photoFile.getParentFile().mkdirs();
		photoPath = photoFile.getAbsolutePath();

		// The camera app writes the full-size photo to the file named here.
		Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(takePhoto, TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture, or an answer to some other request, closes the screen without
		// showing or uploading anything.
		if (requestCode != TAKE_PHOTO || resultCode != RESULT_OK) {
			finish();
			return;
		}
		photo.setImageBitmap(BitmapFactory.decodeFile(photoPath));
		// The upload starts only after the decoded photo is on screen, and the same ImageView goes
		// to the uploader.
		new ImageUploader(this, photo).execute(photoPath, order.getOrdernum(),
				order.getDrivernum(), "", "Photo");
	}
}
