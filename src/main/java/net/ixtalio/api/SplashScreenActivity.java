package net.ixtalio.api;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import net.ixtalio.quiz.naughties.R;

/**
 * Base for a full-screen splash that clears itself about 4 s after it is shown. Subclasses decide
 * what follows via screenCleared().
 */
public abstract class SplashScreenActivity extends Activity 
{
	private TimeoutThread mTimeoutThread;
	private SplashScreenView mSplashScreen;

	protected void onCreate(Bundle savedInstanceState) 
	{

		/////////////////////////////////////////////////////
		// Make the screen full screen and remove the
		// title bar
		/////////////////////////////////////////////////////
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								  WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Window features have to be requested before any content is added, so this must stay
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
	
		Log.d(getClass().getName(), "onCreate()");

		mSplashScreen = new SplashScreenView(this, R.drawable.splash, R.drawable.ixtalio_splash);

		setContentView(mSplashScreen);

		// The thread is only created here. It is started on the first onResume, since a Thread can
		// be started only once.
		mTimeoutThread = new TimeoutThread(this);
	}//onCreate();




	public void resetTimeoutThreadTimer() 
	{
		mTimeoutThread.resetTimer();
	}
	
	
	

	public SplashScreenView getSplashScreenView()
	{
		return mSplashScreen;
	}
	
	
	
	
	/////////////////////////////////////////////////////////////////////////
	// Use pausing to ensure that when resumed, the timeout thread doesn't
	// assume it's timed out while the Activity was actually paused 
	////////////////////////////////////////////////////////////////////////
	protected void onPause() 
	{
		super.onPause();
		mTimeoutThread.pauseTimeout();
	}

	protected void onResume() 
	{
		super.onResume();
		// The first resume starts the countdown. Later resumes continue it without counting the
		// time spent paused.
		if (!mTimeoutThread.isAlive()) 
		{
			mTimeoutThread.start();
		} 
		else 
		{
			mTimeoutThread.resumeTimeout();
		}
	}

	protected void onDestroy() 
	{
		super.onDestroy();
		mTimeoutThread.terminateTimeout();
	}
	

	/**
	 * Sub classes should implement this method and handle for themselves
	 * what should happen once the splash screen is cleared.
	*/
	abstract public void screenCleared(boolean screenTimedOut);

	/**
	 * Stop the thread first so it cannot simulate another touch after the hand-off, then tell the
	 * subclass that the screen timed out.
	 */
	public void screenTimedOut() 
	{
		mTimeoutThread.terminateTimeout();
		screenCleared(true);
	}




	/**
	 * The TimeoutThread provides a simple way to auto finish each screen.
	 *
	 */
	private class TimeoutThread extends Thread 
	{
		private long mTimeoutDuration = 4000L;
		private long mStartTime = 0L;
		private long mPauseTime = 0L;
		volatile boolean mTimedOut = false;
		volatile boolean mPaused = false;
		private SplashScreenActivity mParent;

		public TimeoutThread(SplashScreenActivity parent) 
		{
			this.mParent = parent;
		}

		public void run() 
		{
			mStartTime = System.currentTimeMillis();
			mTimedOut = false;
			mPaused = false;

			while (!mTimedOut) 
			{

				if (!mPaused) 
				{
					long time = System.currentTimeMillis();

					// With polling every 250 ms, a start at 1000 fires on the first check after
					// 5000, so up to about 250 ms late.
					if ((time - mStartTime) > mTimeoutDuration) 
					{
						// Simulate a touch on the splash screen;
						// the thread stops once the touch is accepted
						if (mParent.mSplashScreen.touchScreen(false)) 
						{
							mTimedOut = true;
						}
						// A refused touch restarts the full 4 s wait before the next try.
						mStartTime = System.currentTimeMillis();
						continue;
					}
				}
				try 
				{
					sleep(250);
				} 
				catch (Exception ex) 
				{

				}
			}//while (!mTimedOut)

		}//run();
		
		
		

		public void resetTimer() 
		{
			mStartTime = System.currentTimeMillis();
		}
		
		
		

		public void terminateTimeout()
		{
			mTimedOut = true;
			Log.d(getClass().getName(), "Terminating Timeout");
		}
		
		
		

		public void pauseTimeout() 
		{
			// pause the counting
			mPaused = true;
			mPauseTime = System.currentTimeMillis();
			Log.d(getClass().getName(), "Pausing Timeout");
		}
		
		

		public void resumeTimeout() 
		{
			// shift the start time by the time spent paused
			mStartTime = mStartTime + (System.currentTimeMillis() - mPauseTime);
			mPaused = false;
			Log.d(getClass().getName(), "Resuming Timeout");
		}

	}//inner class TimeoutThread;

}//class SplashScreenActivity;
