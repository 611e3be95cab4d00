/*
 * A finger-drawing pad that keeps every stroke in one Path and paints it in black round-capped
 * 6-pixel lines over a white background. Touch events extend the path and redraw, clearContents
 * empties it, and saveSigToFile renders it into a view-sized bitmap written out as a JPEG.
 */
package com.tellario.android.deliverymanager.judeadeva;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The pad the client signs on with a finger: black strokes on white, saved as a JPEG for upload.
 */
public class DrawView extends View {
	/**
	 * Holds every stroke since the last clearContents; each new touch-down begins a separate
	 * subpath within it.
	 */
	Path path = new Path();
	Paint paint = new Paint();

	public DrawView(Context context) {
		super(context);
		setFocusable(true);
		setBackgroundColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(6f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Starts a new subpath at the touch point without drawing a line from the previous
			// stroke's end.
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			path.lineTo(event.getX(), event.getY());
			break;
		default:
			// Other actions, such as a cancel, are not consumed and do not change the path.
			return false;
		}
		// Invalidating makes onDraw repaint the grown path.
		invalidate();
		return true;
	}

	public void clearContents() {
		path.reset();
		invalidate();
	}

	/**
	 * Writes the drawing as a JPEG at filePath, making its folder first.
	 */
	public void saveSigToFile(String filePath) {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The view's white background is not part of this bitmap, so it is painted here; otherwise
		// the transparent pixels would come out black in the JPEG, which has no alpha.
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// A write failure is only logged, and the caller is not told the file is missing.
			Log.e("DrawView", "Could not save signature: " + e.getMessage());
		}
	}
}
