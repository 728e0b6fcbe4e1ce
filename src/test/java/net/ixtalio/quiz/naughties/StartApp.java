/*
 * Drives the splash with real sleeps because its thread waits on the wall clock, not the looper's;
 * each wait then idles the main looper so what that thread posted gets run. QuizTestBase calls
 * knowSounds too, so its tests see the same media info.
 */
package net.ixtalio.quiz.naughties;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start command (README), not a test: Robolectric plays Android's part. It starts the launcher,
 * lets the splash time out in real time, follows the activity it starts to the main menu and saves
 * a PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		knowSounds();
		Activity splash = Robolectric.buildActivity(QuizSplashActivity.class).setup().get();
		screenshot(splash, "screen-1-splash");
		waitOnSplash(4700);
		screenshot(splash, "screen-2-splash");
		// Polls every 250 ms until the splash has finished, with no upper bound on the wait.
		while (!splash.isFinishing()) {
			waitOnSplash(250);
		}
		// The intent the splash started is used to build the menu, so the menu gets its extras.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity menu = Robolectric.buildActivity(MainMenuListActivity.class, next).setup().get();
		screenshot(menu, "screen-3-main-menu");
	}

	/** The splash's thread sleeps in real time and posts to the main looper. */
	static void waitOnSplash(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Android's media player knows the sounds in res/raw; Robolectric's must be told. */
	static void knowSounds() {
		for (int id : GameRes.mSoundResources) {
			// Keyed by the android.resource URI with the numeric ID, each sound gets a 20000 ms
			// duration and no preparation delay, well past the roughly 4000 ms position SoundTest
			// reaches.
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource("android.resource://net.ixtalio.quiz.naughties/" + id),
					new ShadowMediaPlayer.MediaInfo(20000, 0));
		}
	}

	static void screenshot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		// Quality 100 is ignored for PNG, which is lossless; the file goes under target/ relative
		// to the working directory.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
