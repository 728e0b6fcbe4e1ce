/*
 * Holds shared static graphics and sound state for the quiz screens. loadResources decodes the
 * drawable resources once and builds new ARGB bitmaps from them: four title-bar variants, a tinted
 * countdown bar, a tinted background and a progress panel. It also creates and loads the sound
 * manager. purgeResources clears the loaded flag and releases the sounds, so the next
 * loadResources call builds everything again. The static play, stop, pause and position methods
 * pass calls on to the sound manager, and return false or 0 while it is null. Screens read the
 * bitmap fields directly, so loadResources has to run before they are displayed.
 */
package net.ixtalio.quiz.naughties;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.Log;

import net.ixtalio.api.SimpleSoundManager;

public class GameRes 
{
	
	/**
	 * Both colours are opaque ARGB values used with PorterDuff MULTIPLY, which scales each colour
	 * channel of the image beneath. Fully transparent pixels stay transparent.
	 */
	public static final int BACKGROUND_COLOUR = 0xFF63DA2B;
	public static final int COUNTDOWN_BAR_COLOUR = 0xFF00FF00;
	
	
	
	///////////////
	// Resources
	//////////////
	public static final int[] mSoundResources = new int[]{
		R.raw.countdown,
		R.raw.silence,
		R.raw.correct, 
		R.raw.incorrect, 
		R.raw.joker, 
		R.raw.end_quiz_lose, 
		R.raw.end_quiz_win,
		R.raw.start_quiz};
	
	
	
	/**
	 * Size and top-left position of the countdown frame within mQuestionCountdownTitleBitmap, in
	 * that bitmap's pixels. They stay zero until loadResources computes them.
	 */
	public static Bitmap mCountdownBarBitmap;
	public static float mCountdownBarX = 0.0f;
	public static float mCountdownBarY = 0.0f;
	public static int mCountdownBarW = 0;
	public static int mCountdownBarH = 0;
	
	public static Bitmap mQuestionCountdownTitleBitmap;
	public static Bitmap mHelpTitleBitmap;
	public static Bitmap mSettingsTitleBitmap;
	public static Bitmap mMainMenuTitleBitmap;
	public static Bitmap mBackgroundBitmap;
	public static Bitmap mProgressPanelBitmap;
	
	
	/**
	 * Null before the first load and after a purge; every sound wrapper below checks for that.
	 */
	public static SimpleSoundManager mSoundProcessor;
	public static boolean resourcesLoaded = false;
	
	
	
	
	/**
	 * Clearing the flag first lets the next loadResources call rebuild everything. Nulling the
	 * sound manager makes that call create and load a new one.
	 */
	public static void purgeResources()
	{
		resourcesLoaded = false;
		
		try
		{
			mCountdownBarBitmap = null;
			mQuestionCountdownTitleBitmap = null;
			mHelpTitleBitmap = null;
			mSettingsTitleBitmap = null;
			mMainMenuTitleBitmap = null;
			if (mSoundProcessor != null)
			{
				mSoundProcessor.releaseSounds();
				mSoundProcessor = null;
			}//if
		}//try
		catch(Exception ex)
		{
			//do nothing
		}//catch
		
		// Only asks the VM to collect garbage; the dropped bitmaps and sounds are freed whenever
		// it actually runs.
		System.gc();
	}//purgeResources();
	
	
	
	
	public static void loadResources(Context ctx)
	{
		// Repeat calls do nothing until purgeResources clears the flag.
		if (!resourcesLoaded)
		{
			Log.d("GameRes.loadResources()", "Loading resources...");
			
			Resources res = ctx.getResources();
			
			// Any exception thrown while decoding or composing is swallowed. The sound setup and
			// the flag assignment below still run.
			try
			{	
				Bitmap titleBarBitmap = BitmapFactory.decodeResource(res, R.drawable.title_bar);
				Bitmap titleBarIconBitmap = BitmapFactory.decodeResource(res, R.drawable.title_bar_icon);
				Bitmap titleBarTitleBitmap = BitmapFactory.decodeResource(res, R.drawable.title_bar_title);
				Bitmap titleBarSettingsBitmap = BitmapFactory.decodeResource(res, R.drawable.title_bar_settings);
				Bitmap titleBarHelpBitmap = BitmapFactory.decodeResource(res, R.drawable.title_bar_help);
				Bitmap titleBarCountdownBitmap = BitmapFactory.decodeResource(res, R.drawable.title_bar_countdown);
				
				Bitmap backgroundBitmap = BitmapFactory.decodeResource(res, R.drawable.question_background);
				
				Bitmap progressPanelBitmap = BitmapFactory.decodeResource(res, R.drawable.progress_panel);
				Bitmap progressPanelDotsBitmap = BitmapFactory.decodeResource(res, R.drawable.progress_panel_dots);
				Bitmap progressPanelTitleBitmap = BitmapFactory.decodeResource(res, R.drawable.progress_panel_title);
				
				Bitmap titleBarCountdownBarBitmap = BitmapFactory.decodeResource(res, R.drawable.title_bar_countdown_bar);
				
				
				
				/////////////////////////////////////////////////
				// Weird silly offsets to match graphic layout
				/////////////////////////////////////////////////
				float scaleFactor = titleBarBitmap.getWidth() / 480.0f;
				
				// These offsets are measured on a 480 px wide title bar and scaled to the real
				// one. For example, a 720 px bar gives a scale of 1.5, an icon offset of -18,-18
				// and a section label inset of 27,10.5. The half height in titleOffsetY uses
				// integer division, so a 45 px title gives 22.
				float iconOffsetX = -12.0f * scaleFactor;
				float iconOffsetY = -12.0f * scaleFactor;
				float titleOffsetX = 14.0f * scaleFactor;
				float titleOffsetY = (36.0f * scaleFactor) - (titleBarTitleBitmap.getHeight() / 2);
				
				float sectionLabelOffsetX = 18.0f * scaleFactor;
				float sectionLabelOffsetY = 7.0f * scaleFactor;
				
				float countdownBarOffsetX = 14.0f * scaleFactor;
				float countdownBarOffsetY = 7.0f * scaleFactor;
				
				Log.d("GameRes.loadResources()",
					  "baseBitmap.getWidth()=" + titleBarBitmap.getWidth());
				Log.d("GameRes.loadResources()",
						"scalingFactor=" + scaleFactor);
				Log.d("GameRes.loadResources()",
						"iconOffset=" + iconOffsetX + "," + iconOffsetY);
				Log.d("GameRes.loadResources()",
						"titleOffset=" + titleOffsetX + "," + titleOffsetY);
				Log.d("GameRes.loadResources()",
						"sectionLabelOffset=" + sectionLabelOffsetX + "," + sectionLabelOffsetY);
				Log.d("GameRes.loadResources()",
						"countdownBarOffset=" + countdownBarOffsetX + "," + countdownBarOffsetY);
				
				Log.d("GameRes.loadResources()",
						"backgroundBitmap=" + backgroundBitmap.getWidth() + "x" + backgroundBitmap.getHeight());
				
				
				
				
				/////////////////////////////////
				// Compose variations
				////////////////////////////////
				mMainMenuTitleBitmap = Bitmap.createBitmap(titleBarBitmap.getWidth(), titleBarBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				// The bitmap is cleared to transparent before drawing. The negative offsets push
				// the icon partly past the top-left corner, where it is clipped. The title is
				// right-aligned with an inset of titleOffsetX.
				Canvas canvas = new Canvas(mMainMenuTitleBitmap);
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(titleBarBitmap, 0, 0, null);
				canvas.drawBitmap(titleBarIconBitmap, iconOffsetX, iconOffsetY, null);
				canvas.drawBitmap(titleBarTitleBitmap, canvas.getWidth() - titleBarTitleBitmap.getWidth() - titleOffsetX, titleOffsetY, null);
				
				
				// Starts from a copy of the finished main-menu bar. The settings label is placed
				// at the bottom-right, inset by the section label offsets. The help variant below
				// does the same with its own label.
				mSettingsTitleBitmap = Bitmap.createBitmap(titleBarBitmap.getWidth(), titleBarBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				canvas = new Canvas(mSettingsTitleBitmap);
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(mMainMenuTitleBitmap, 0, 0, null);
				canvas.drawBitmap(titleBarSettingsBitmap, 
								  canvas.getWidth() - titleBarSettingsBitmap.getWidth() - sectionLabelOffsetX, 
								  canvas.getHeight() - titleBarSettingsBitmap.getHeight() - sectionLabelOffsetY, 
								  null);
				
				
				mHelpTitleBitmap = Bitmap.createBitmap(titleBarBitmap.getWidth(), titleBarBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				canvas = new Canvas(mHelpTitleBitmap);
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(mMainMenuTitleBitmap, 0, 0, null);
				canvas.drawBitmap(titleBarHelpBitmap, 
								  canvas.getWidth() - titleBarHelpBitmap.getWidth() - sectionLabelOffsetX, 
								  canvas.getHeight() - titleBarHelpBitmap.getHeight() - sectionLabelOffsetY, 
								  null);
				
				
				// The main-menu bar plus the empty countdown frame. The frame's position is kept
				// in the static fields so the bar can be drawn over it later.
				mQuestionCountdownTitleBitmap = Bitmap.createBitmap(titleBarBitmap.getWidth(), titleBarBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				canvas = new Canvas(mQuestionCountdownTitleBitmap);
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(mMainMenuTitleBitmap, 0, 0, null);
				
				
				mCountdownBarW = titleBarCountdownBitmap.getWidth();
				mCountdownBarH = titleBarCountdownBitmap.getHeight();
				// Right-aligned inside the bar. For example, a 480 px bar, a 200 px frame and the
				// unscaled offset of 14 give x = 266.
				mCountdownBarX = canvas.getWidth() - countdownBarOffsetX - titleBarCountdownBitmap.getWidth(); 
				mCountdownBarY = canvas.getHeight() - titleBarCountdownBitmap.getHeight() - countdownBarOffsetY;
				
				canvas.drawBitmap(titleBarCountdownBitmap, mCountdownBarX, mCountdownBarY, null);
				
				
				// Multiplying by opaque green keeps each pixel's alpha and green channel and sets
				// red and blue to zero, so the bar graphic turns green.
				mCountdownBarBitmap = Bitmap.createBitmap(titleBarCountdownBarBitmap.getWidth(), titleBarCountdownBarBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				canvas = new Canvas(mCountdownBarBitmap);
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(titleBarCountdownBarBitmap, 0, 0, null);
				canvas.drawColor(COUNTDOWN_BAR_COLOUR, PorterDuff.Mode.MULTIPLY);
				
				
				
				//////////////////////
				// Question Panel
				/////////////////////
				mBackgroundBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				// The same tinting with BACKGROUND_COLOUR. The result is used as the background of
				// screens such as the help view.
				canvas = new Canvas(mBackgroundBitmap);
				canvas.drawBitmap(backgroundBitmap, 0, 0, null);
				canvas.drawColor(BACKGROUND_COLOUR, PorterDuff.Mode.MULTIPLY);
				
				
				/////////////////////////
				// Progress Panel
				/////////////////////////
				mProgressPanelBitmap = Bitmap.createBitmap(progressPanelBitmap.getWidth(), progressPanelBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				// The tint is applied before the dots and title are drawn, so those two overlays
				// keep their original colours.
				canvas = new Canvas(mProgressPanelBitmap);
				canvas.drawBitmap(progressPanelBitmap, 0, 0, null);
				canvas.drawColor(BACKGROUND_COLOUR, PorterDuff.Mode.MULTIPLY);
				canvas.drawBitmap(progressPanelDotsBitmap, 0, 0, null);
				canvas.drawBitmap(progressPanelTitleBitmap, 0, 0, null);
				
				
			}//try
			catch(Exception ex)
			{
				//do nothing
			}//catch
			
			// A manager left over from an earlier load is reused. A new one is built only after a
			// purge or on the first load.
			if (mSoundProcessor == null)
			{
				mSoundProcessor = new SimpleSoundManager(ctx, mSoundResources);
				mSoundProcessor.loadSounds();
				mSoundProcessor.playSound(R.raw.silence);
			}//if
			
			// This is set even when the bitmap block threw, so a later call will not retry the
			// load.
			resourcesLoaded = true;
		}//if
		
	}//loadResources();
	
	
	
	
	/**
	 * Returns false when no sound manager exists, that is before loading or after a purge.
	 * Otherwise it returns the manager's own result. The two wrappers below behave the same way.
	 */
	public static boolean playSound(int soundResourceID)
	{
		boolean done = false;
		
		if (mSoundProcessor != null)
			done = mSoundProcessor.playSound(soundResourceID);
		else
			done = false;
		
		return done;
	}//playSound();
	
	
	
	
	public static boolean playSoundFromStart(int soundResourceID)
	{
		boolean done = false;
		
		if (mSoundProcessor != null)
			done = mSoundProcessor.playSoundFromStart(soundResourceID);
		else
			done = false;
		
		return done;
	}//playSoundFromStart();
	
	
	
	
	public static boolean playSoundFromPosition(int soundResourceID, int seekToPosition)
	{
		boolean done = false;
		
		if (mSoundProcessor != null)
			done = mSoundProcessor.playSoundFromPosition(soundResourceID, seekToPosition);
		else
			done = false;
		
		return done;
	}//playSoundFromPosition();
	
	
	
	
	/**
	 * Does nothing when there is no sound manager. The same holds for stopSounds and pauseSounds.
	 */
	public static void stopSound(int soundResourceID)
	{
		if (mSoundProcessor != null)
		{
			mSoundProcessor.stopSound(soundResourceID);
		}
	}
	
	
	
	
	public static void stopSounds()
	{
		if (mSoundProcessor != null)
		{
			mSoundProcessor.stopSounds();
		}
	}
	
	
	
	
	public static void pauseSounds()
	{
		if (mSoundProcessor != null)
		{
			mSoundProcessor.pauseSounds();
		}
	}
	
	
	
	
	/**
	 * Returns 0 when there is no sound manager, the same value as a sound at its start.
	 */
	public static int getSoundPosition(int soundResourceID)
	{
		if (mSoundProcessor != null)
		{
			return mSoundProcessor.getSoundPosition(soundResourceID);
		}
		else
		{
			return 0;
		}
	}
}
