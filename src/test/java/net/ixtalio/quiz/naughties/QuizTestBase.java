/*
 * Before each test it clears static state left by an earlier test, registers the sounds with
 * Robolectric's media player and creates the splash activity, whose onCreate prepares the
 * databases afresh. The helpers drive the main looper's clock: dialog and click run posted work
 * around a dialog, and playing lets 100 ms pass so that a started sound's position has moved past
 * 0.
 */
package net.ixtalio.quiz.naughties;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each test starts as the app does: the launcher's onCreate prepares both databases.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class QuizTestBase {

	protected Context app;

	@Before
	public void launch() {
		// Static fields outlive a test in Robolectric's class loader; the app's files do not.
		GameRes.purgeResources();
		// The two helpers are closed and nulled together, so QuizDB's helper stands for both.
		if (QuizDB.dbHelper != null) {
			QuizDB.dbHelper.close();
			QuestionsDB.dbHelper.close();
		}
		QuizDB.dbHelper = null;
		QuestionsDB.dbHelper = null;
		StartApp.knowSounds();
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(QuizSplashActivity.class).create();
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences(PrefsActivity.PREFS_NAME, 0);
	}

	protected static MainMenuListActivity menu() {
		return Robolectric.buildActivity(MainMenuListActivity.class).setup().get();
	}

	protected static void idleFor(int millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static AlertDialog dialog() {
		idleFor(0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idles after the click so whatever the button posts has run before the test checks.
	 */
	protected static void click(int button) {
		dialog().getButton(button).performClick();
		idleFor(0);
	}

	protected static boolean playing(int soundResourceID) {
		idleFor(100);
		return GameRes.getSoundPosition(soundResourceID) > 0;
	}
}
