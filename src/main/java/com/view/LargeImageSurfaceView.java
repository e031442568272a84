/*
 * Keeps one bitmap and redraws it onto the surface each time it is set, the surface is created, or
 * a drag changes offsetY. Each draw locks the canvas, clears it to white, draws the bitmap scaled
 * to display width and shifted up by offsetY, then posts it.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.util.Utils;

/**
 * Draws bitmap across the display width, scaled to keep its proportions, when the surface is
 * created or a bitmap is set; a vertical drag moves a picture taller than the view.
 */
public class LargeImageSurfaceView extends SurfaceView implements
		android.view.SurfaceHolder.Callback {
	public boolean isRunning = true;
	private SurfaceHolder surfaceHolder;
	public static int score = 0;
	private Canvas canvas;
	private Paint paint;

	/**
	 * Position of the previous touch event, updated on every event, so each move is measured from
	 * the last one.
	 */
	private int startX, startY;
	/** How far the picture is moved up, from 0 to its scaled height minus the view's height. */
	int offsetY;

	Bitmap bitmap;
	private Context context;

	public LargeImageSurfaceView(Context context) {
		super(context);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		paint.setTextSize(20);

		this.context = context;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		offsetY = 0;
		drawPicture();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int width = Utils.getDisplayWidth(context);
			// Scaled height minus view height. Example: display width 1080 and a 500x1000 bitmap
			// give 2160; with a view height of 1800, max is 360, and a shorter picture gives 0.
			int max = Math.max(0, width * bitmap.getHeight() / bitmap.getWidth() - getHeight());
			// Moving the finger up lowers getY, so startY minus getY is positive and the picture
			// scrolls up, clamped to the range 0 to max.
			offsetY = Math.max(0, Math.min(max, offsetY + startY - (int) event.getY()));
			drawPicture();
		}
		startX = (int) event.getX();
		startY = (int) event.getY();
		return true;
	}

	public void drawPicture() {
		try {
			if (surfaceHolder == null) {
				return;
			}
			// lockCanvas returns null before the surface exists; nothing is drawn then, and
			// surfaceCreated draws again.
			canvas = surfaceHolder.lockCanvas();

			if (canvas != null && bitmap != null) {
				canvas.drawColor(Color.WHITE);
				int width = Utils.getDisplayWidth(context);
				// The destination starts at -offsetY, so the top offsetY scaled pixels fall above
				// the canvas and are not seen.
				Rect destRect = new Rect(0, -offsetY, width,
						width * bitmap.getHeight() / bitmap.getWidth() - offsetY);

				canvas.drawBitmap(bitmap, null, destRect, null);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null && bitmap != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		drawPicture();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isRunning = false;
	}
}
