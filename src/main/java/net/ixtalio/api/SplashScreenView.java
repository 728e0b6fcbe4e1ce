/*
 * A full-screen View that holds two decoded bitmaps and an index into them. touchScreen advances
 * the index and either redraws or, once past the end, posts a callback to the
 * SplashScreenActivity. Real touches arrive through onTouchEvent and timed ones through the
 * activity, and synchronization keeps them from both changing the index at once. onDraw clamps the
 * index, so the last image stays drawn after the screen is cleared.
 */
package net.ixtalio.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the splash images one after the other, centred and scaled to fit. Each touch, real or
 * simulated by the parent's TimeoutThread, moves on one image; a touch on the last one clears the
 * screen.
 */
public class SplashScreenView extends View 
{
	private SplashScreenActivity mParent;
	private Bitmap[] mImages;
	private int mCurrentImage = 0;

	public SplashScreenView(SplashScreenActivity parent, int firstImage, int secondImage) 
	{
		super(parent);
		mParent = parent;
		mImages = new Bitmap[] {
			BitmapFactory.decodeResource(getResources(), firstImage),
			BitmapFactory.decodeResource(getResources(), secondImage)};
	}

	/**
	 * Called on the UI thread for a real touch and on the TimeoutThread otherwise.
	 * 
	 * @return false when the touch only moved on to the next image, true when it cleared the screen
	 */
	public synchronized boolean touchScreen(final boolean userTouched) 
	{
		// With two images, the first touch makes 1 and shows the second image; the second touch
		// makes 2, equal to the length, and posts the callback; later touches reach 3 and beyond
		// and only return true.
		mCurrentImage++;
		if (mCurrentImage < mImages.length) 
		{
			mParent.resetTimeoutThreadTimer();
			// postInvalidate, not invalidate, because this can run off the UI thread.
			postInvalidate();
			return false;
		}
		// Only the first touch past the last image clears the screen.
		if (mCurrentImage == mImages.length) 
		{
			post(new Runnable() 
			{
				public void run() 
				{
					if (userTouched) 
					{
						mParent.screenCleared(false);
					} 
					else 
					{
						mParent.screenTimedOut();
					}
				}
			});
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			touchScreen(true);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		canvas.drawColor(Color.BLACK);
		Bitmap image = mImages[Math.min(mCurrentImage, mImages.length - 1)];
		if (image == null) 
		{
			return;
		}
		// The smaller ratio makes the whole image fit. A 480x800 view and a 240x320 image give
		// min(2, 2.5) = 2, so the image is drawn 480x640 at left 0, top 80.
		float scale = Math.min((float)getWidth() / image.getWidth(), (float)getHeight() / image.getHeight());
		int w = (int)(image.getWidth() * scale);
		int h = (int)(image.getHeight() * scale);
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		canvas.drawBitmap(image, null, new Rect(left, top, left + w, top + h), null);
	}

}//class SplashScreenView;
