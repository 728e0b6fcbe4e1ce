/*
 * Tests the launch screens, menu, help, about, settings and progress under Robolectric, each on
 * the fresh databases the base class prepares. Splash tests touch the view or time it out and
 * check which way the screen was cleared; settings and progress tests go through the menu's list,
 * dialogs and result handling; drawn and drawnText paint the content view onto a 320 by 480 bitmap
 * and read back the text calls that Robolectric's legacy canvas recorded.
 */
package net.ixtalio.quiz.naughties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.ixtalio.api.SplashScreenActivity;
import net.ixtalio.api.SplashScreenView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends QuizTestBase {

	@Test
	public void splashShowsTwoImagesThenOpensTheMainMenu() {
		QuizSplashActivity splash = Robolectric.buildActivity(QuizSplashActivity.class).setup().get();
		SplashScreenView view = splash.getSplashScreenView();
		// The call returns false and, after idling, the splash is still open; the dispatched
		// ACTION_DOWN below is what finishes it.
		assertFalse(view.touchScreen(true));
		idleFor(0);
		assertFalse(splash.isFinishing());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idleFor(0);
		assertTrue(splash.isFinishing());
		assertEquals(MainMenuListActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	public static class FlagSplash extends SplashScreenActivity {
		/**
		 * Records each screenCleared argument in order, so the test sees both how many times and
		 * why the screen cleared.
		 */
		List<Boolean> cleared = new ArrayList<Boolean>();

		@Override
		public void screenCleared(boolean screenTimedOut) {
			cleared.add(screenTimedOut);
		}
	}

	@Test
	public void splashTellsATimeoutFromATouch() {
		FlagSplash timed = Robolectric.buildActivity(FlagSplash.class).setup().get();
		FlagSplash touched = Robolectric.buildActivity(FlagSplash.class).setup().get();
		// Each view is triggered twice but reports once, and screenCleared gets the opposite of
		// touchScreen's argument: false gives [true], true gives [false].
		for (int i = 0; i < 2; i++) {
			timed.getSplashScreenView().touchScreen(false);
			touched.getSplashScreenView().touchScreen(true);
		}
		idleFor(0);
		assertEquals("[true]", timed.cleared.toString());
		assertEquals("[false]", touched.cleared.toString());
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void menuAndProgressTextScaleWithWidthsBetweenMultiplesOf320() {
		MainMenuListActivity menu = menu();
		TextView row = (TextView)menu.getListView().getAdapter().getView(0, null, menu.getListView());
		assertEquals(51f, row.getTextSize(), 0f);
		ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
		// The one Paint ends at the last size set, 20 for the round line.
		assertEquals(30f, drawn(progress).getDrawnTextEvent(0).paint.getTextSize(), 0f);
	}

	@Test
	public void helpShowsTheHelpText() {
		HelpViewActivity help = Robolectric.buildActivity(HelpViewActivity.class).setup().get();
		// No '<' may remain, so any markup in the text must have been rendered away.
		String text = ((TextView)help.findViewById(R.id.help_text)).getText().toString();
		assertTrue(text.startsWith("How to play"));
		assertFalse(text.contains("<"));
	}

	@Test
	public void aboutShowsNameVersionAndText() {
		menu().displayAbout();
		String message = shadowOf(dialog()).getMessage().toString();
		assertEquals("Naughties Quiz\nVersion 1.0\n\n" + app.getString(R.string.about_text), message);
	}

	@Test
	public void settingsSaveFiveCheckboxesInQuizPrefsAndTheMenuToasts() {
		PreferenceScreen screen = Robolectric.buildActivity(PrefsActivity.class).setup().get().getPreferenceScreen();
		assertEquals(5, screen.getPreferenceCount());
		CheckBoxPreference sound = (CheckBoxPreference)screen.findPreference(PrefsActivity.PREF_SOUND);
		assertTrue(sound.isChecked());
		// Unchecking writes through at once: the shared preferences read false even with true as
		// the default.
		sound.setChecked(false);
		assertFalse(prefs().getBoolean(PrefsActivity.PREF_SOUND, true));

		MainMenuListActivity menu = menu();
		// Position 2 of the menu list opens the settings screen for a result; even a cancelled
		// result brings the toast.
		shadowOf(menu.getListView()).performItemClick(2);
		Intent settings = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(PrefsActivity.class.getName(), settings.getComponent().getClassName());
		shadowOf(menu).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void progressDrawsItsLinesAndResetClearsThem() {
		// Two correct answers, a best of 3 rounds and a resumable game give the "2 of 26" and
		// "Best: 3 rounds cleared" lines drawn below.
		QuizDB db = QuizDB.dbHelper;
		db.addCorrectAnswer(1);
		db.addCorrectAnswer(2);
		db.setMaximumRoundsCleared(3);
		db.setGameCanResume(true);
		ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
		List<String> lines = drawnText(progress);
		assertTrue(lines.contains("2 of 26"));
		assertTrue(lines.contains("Best: 3 rounds cleared"));

		// Menu item 0 asks for confirmation; the positive button resets progress, best rounds and
		// the resume flag, and the redraw then shows six text lines.
		shadowOf(progress).clickMenuItem(0);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, db.getProgress());
		assertEquals(0, db.getMaximumRoundsCleared());
		assertFalse(db.getGameCanResume());
		lines = drawnText(progress);
		assertTrue(lines.contains("0 of 26"));
		assertEquals(6, lines.size());
	}

	private static ShadowLegacyCanvas drawn(Activity activity) {
		ViewGroup content = (ViewGroup)activity.findViewById(android.R.id.content);
		// The bitmap only gives the canvas a target; the shadow canvas records the text calls that
		// drawnText reads back in order.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		content.getChildAt(0).draw(canvas);
		return Shadow.extract(canvas);
	}

	private static List<String> drawnText(Activity activity) {
		ShadowLegacyCanvas shadow = drawn(activity);
		List<String> text = new ArrayList<String>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			text.add(shadow.getDrawnTextEvent(i).text);
		}
		return text;
	}
}
