/*
 * Plays QuestionActivity under Robolectric through its buttons and dialogs, checking the sounds,
 * vibration, stored progress and rounds, the joker, the countdown and resume. Each test starts a
 * game with play, which builds the activity from an intent carrying gameAction and gameType.
 * Answers are found by matching the question text on screen against the bank, so the tests need
 * every question text to be distinct.
 */
package net.ixtalio.quiz.naughties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class GameTest extends QuizTestBase {

	private static final int[] ANSWERS = {R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4};

	private ActivityController<QuestionActivity> controller;
	private QuestionActivity game;

	private void play(int gameAction, int gameType) {
		Intent intent = new Intent(app, QuestionActivity.class).putExtra("gameAction", gameAction).putExtra("gameType", gameType);
		controller = Robolectric.buildActivity(QuestionActivity.class, intent).setup();
		game = controller.get();
	}

	private String question() {
		return ((TextView)game.findViewById(R.id.question_text)).getText().toString();
	}

	/** A shown button with the right answer, or with a wrong one. */
	private Button answer(boolean right) {
		String rightAnswer = null;
		for (int id = 1; id <= QuestionsDB.dbHelper.getTotalQuestions(); id++) {
			Cursor c = QuestionsDB.dbHelper.getQuestion(id);
			c.moveToFirst();
			if (c.getString(c.getColumnIndex("question")).equals(question())) {
				rightAnswer = c.getString(c.getColumnIndex("answer"));
			}
			c.close();
		}
		for (int id : ANSWERS) {
			Button button = (Button)game.findViewById(id);
			// The comparison with right picks a matching or non-matching button: answer(false)
			// returns the first visible button whose text is not the right answer, and null comes
			// back when no button qualifies.
			if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(rightAnswer) == right) {
				return button;
			}
		}
		return null;
	}

	/**
	 * Each right answer opens the Right! dialog, and its OK moves on to the next question.
	 */
	private void answerRight(int times) {
		for (int i = 0; i < times; i++) {
			answer(true).performClick();
			click(AlertDialog.BUTTON_POSITIVE);
		}
	}

	private static String title() {
		return shadowOf(dialog()).getTitle().toString();
	}

	private boolean vibrating() {
		return shadowOf((Vibrator)app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	@Test
	public void newGameAsksWhenAGameCanResumeThenStartsTheChosenType() {
		QuizDB.dbHelper.setGameCanResume(true);
		MainMenuListActivity menu = menu();
		shadowOf(menu.getListView()).performItemClick(0);
		click(AlertDialog.BUTTON_POSITIVE);
		((RadioButton)dialog().findViewById(R.id.game_type_round)).setChecked(true);
		click(AlertDialog.BUTTON_POSITIVE);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("gameAction", -1));
		assertEquals(0, started.getIntExtra("gameType", -1));
	}

	@Test
	public void rightAnswerIsRecordedAndOffersItsLink() {
		play(1, 1);
		assertTrue(playing(R.raw.start_quiz));
		String first = question();
		answer(true).performClick();
		assertTrue(playing(R.raw.correct));
		assertEquals(1, QuizDB.dbHelper.getProgress());
		assertEquals("Right!", title());
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("The answer is: "));
		// The neutral button exists because the question has a link and web links default to on.
		click(AlertDialog.BUTTON_NEUTRAL);
		Intent link = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().startsWith("https://"));
		// The link button also runs the next step, and a question answered right is left out of
		// the draw, so a different question must be showing.
		assertNotEquals(first, question());
	}

	@Test
	public void wrongAnswerInContinuousPlayGoesOn() {
		play(1, 1);
		answer(false).performClick();
		assertTrue(playing(R.raw.incorrect));
		assertTrue(vibrating());
		assertEquals("Wrong!", title());
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(game.isFinishing());
		assertEquals(0, QuizDB.dbHelper.getProgress());
	}

	@Test
	public void wrongAnswerEndsARoundGame() {
		play(1, 0);
		answer(false).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(playing(R.raw.end_quiz_lose));
		assertEquals("Rounds cleared: 0", shadowOf(dialog()).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		// Pausing a finished round game must not save it, so the flag stays false.
		controller.pause();
		assertFalse(QuizDB.dbHelper.getGameCanResume());
	}

	@Test
	public void tenRightAnswersClearARoundAndGiveTheJokerBack() {
		// A stored best of 1 shows that clearing round 1 leaves the best alone and clearing round
		// 2 raises it to 2.
		QuizDB.dbHelper.setMaximumRoundsCleared(1);
		play(1, 0);
		game.findViewById(R.id.joker).performClick();
		answerRight(9);
		assertEquals(1, QuizDB.dbHelper.getMaximumRoundsCleared());
		// The tenth right answer clears the round; its first OK leads to the round cleared dialog,
		// whose OK leads to the next question with the joker enabled again.
		answer(true).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(playing(R.raw.end_quiz_win));
		assertEquals("Rounds cleared: 1. On to the next round!", shadowOf(dialog()).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.findViewById(R.id.joker).isEnabled());
		answerRight(10);
		assertEquals(2, QuizDB.dbHelper.getMaximumRoundsCleared());
	}

	@Test
	public void jokerLeavesTheRightAnswerAndOneWrong() {
		play(1, 1);
		game.findViewById(R.id.joker).performClick();
		assertTrue(playing(R.raw.joker));
		int shown = 0;
		for (int id : ANSWERS) {
			shown += game.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(2, shown);
		assertTrue(answer(true) != null);
		assertFalse(game.findViewById(R.id.joker).isEnabled());
	}

	@Test
	public void countdownRunningOutIsAWrongAnswerAndPausesWithTheScreen() {
		play(1, 1);
		assertTrue(playing(R.raw.countdown));
		idleFor(5000);
		controller.pause();
		int position = GameRes.getSoundPosition(R.raw.countdown);
		// The 30000 ms while paused count for nothing; after resume, 1000 and 13000 ms bring the
		// total to 19000 of 20000, so there is no dialog yet, and the next 1000 reaches zero and
		// shows Wrong!.
		idleFor(30000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		controller.resume();
		idleFor(1000);
		// The sound went on from its paused position, not from 0.
		assertTrue(GameRes.getSoundPosition(R.raw.countdown) > position);
		idleFor(13000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idleFor(1000);
		assertEquals("Wrong!", title());
	}

	@Test
	public void leavingSavesTheGameAndResumeBringsItBack() {
		play(1, 0);
		// Leaving after three right answers and the joker saves round score 3, the joker as used
		// and the question on screen.
		answerRight(3);
		game.findViewById(R.id.joker).performClick();
		String question = question();
		controller.pause().stop().destroy();
		assertTrue(QuizDB.dbHelper.getGameCanResume());

		// The gameType 1 extra is ignored when resuming, so the round game goes on: six more right
		// answers make nine, and the next one clears the round.
		play(0, 1);
		assertEquals(question, question());
		assertFalse(game.findViewById(R.id.joker).isEnabled());
		answerRight(6);
		answer(true).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Round cleared", title());
	}

	@Test
	public void eachSettingOffTurnsOffWhatItNames() {
		prefs().edit().putBoolean(PrefsActivity.PREF_COUNTDOWN, false).putBoolean(PrefsActivity.PREF_YOUTUBE_LINKS, false)
				.putBoolean(PrefsActivity.PREF_VIBRATION, false).putBoolean(PrefsActivity.PREF_SOUND, false)
				.putBoolean(PrefsActivity.PREF_SHOW_ANSWERS, false).commit();
		play(1, 1);
		ImageView banner = (ImageView)game.findViewById(R.id.page_banner);
		// With the countdown off, the banner is the shared main menu bitmap, not a drawable copy.
		assertSame(GameRes.mMainMenuTitleBitmap, ((BitmapDrawable)banner.getDrawable()).getBitmap());
		assertFalse(playing(R.raw.start_quiz));
		// 25000 ms is more than the 20000 ms countdown, so the absence of a dialog shows that no
		// countdown runs.
		idleFor(25000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		answer(false).performClick();
		assertFalse(playing(R.raw.incorrect));
		assertFalse(vibrating());
		assertEquals("", shadowOf(dialog()).getMessage().toString());
		// With links off, no neutral button is set, so it is not shown.
		assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
	}
}
