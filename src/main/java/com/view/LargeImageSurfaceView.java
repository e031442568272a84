package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.util.Utils;

/**
 * Draws bitmap once, when the surface is created. Resizing does not redraw, so bitmap must be set
 * before the surface exists.
 */
public class LargeImageSurfaceView extends SurfaceView implements
		android.view.SurfaceHolder.Callback {
	public boolean isRunning = true;
	private SurfaceHolder surfaceHolder;
	public static int score = 0;
	private Canvas canvas;
	private Paint paint;

	private int startX, startY;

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

	public void drawGame() {
		try {
			if (surfaceHolder == null) {
				return;
			}
			// lockCanvas may return null. Drawing is then skipped, and unlock happens only for a
			// locked canvas.
			canvas = surfaceHolder.lockCanvas();

			if (canvas != null) {
				canvas.drawColor(Color.WHITE);
				// Stretches the bitmap to display width at its own height, with no aspect scaling.
				Rect mDestRect = new Rect(0, 0, Utils.getDisplayWidth(context),
						bitmap.getHeight());

				canvas.drawBitmap(bitmap, null, mDestRect, null);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		drawGame();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The flag is only cleared here.
		isRunning = false;
	}
}
