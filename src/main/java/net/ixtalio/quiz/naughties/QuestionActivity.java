/*
 * Runs one quiz game as a loop. showQuestion loads a row from QuestionsDB and starts the
 * countdown; a button press or the countdown reaching zero calls answer. answer records the result
 * in QuizDB and chains one or two modal dialogs, whose OK either calls nextQuestion or finishes
 * the activity. The game fields live only in memory until onPause writes them with the question on
 * screen, and onCreate reads them back when resuming. Listeners, dialog callbacks and the
 * countdown runnable all run on the main thread, so they share these fields without locks.
 */
package net.ixtalio.quiz.naughties;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The game: one question at a time with its answers shuffled over four buttons, the countdown in
 * the banner, the joker, and the continuous or round rules. Leaving saves the game in QuizDB, from
 * where Resume (gameAction 0) restores it.
 */
public class QuestionActivity extends Activity {

	/**
	 * Milliseconds allowed per question; the bar is drawn as the fraction of this that is left.
	 */
	private static final int COUNTDOWN_TIME = 20000;
	/**
	 * Milliseconds between ticks; each tick subtracts the real time that has passed, so a late
	 * tick does not slow the clock.
	 */
	private static final int COUNTDOWN_TICK = 100;
	private static final int ROUND_LENGTH = 10;
	
	private QuizDB db;
	private Random mRandom = new Random();
	private Handler mHandler = new Handler();
	
	private ImageView mTitleBar;
	/**
	 * A mutable copy of the countdown banner, redrawn on every tick. It is null when the countdown
	 * setting is off, and drawCountdown is reached only when the setting is on.
	 */
	private Bitmap mTitleBarBitmap;
	private TextView mQuestionText;
	private Button[] mAnswerButtons;
	private Button mJokerButton;
	
	// Settings
	private boolean mUseCountdown;
	private boolean mUseWebLinks;
	private boolean mUseVibration;
	private boolean mUseSound;
	private boolean mShowAnswers;
	
	// The game: type 1 = continuous, 0 = round; mRound counts the rounds cleared
	private int mGameType;
	private int mRound;
	/**
	 * Right answers in the current round; set back to 0 when it reaches ROUND_LENGTH in round
	 * play, while in continuous play it only grows.
	 */
	private int mRoundScore;
	private boolean mJokerUsed;
	private boolean mGameOver = false;
	
	// The question on screen; mAnswered is set while its result is shown
	private int mQuestionId;
	private String mRightAnswer;
	private String mLink;
	/**
	 * Index 0 to 3 of the button that holds mRightAnswer after the shuffle.
	 */
	private int mRightButton;
	private boolean mAnswered;
	
	private int mTimeLeft;
	private long mLastTick;
	/**
	 * Where the countdown sound stood at onPause, so the sound resumes from there; 0 for a new
	 * question.
	 */
	private int mCountdownSoundPosition;
	
	private Runnable mCountdownTick = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			// Subtracts the measured gap, so a tick that fires after 130 ms takes 130 from the
			// time left, not 100.
			mTimeLeft -= now - mLastTick;
			mLastTick = now;
			drawCountdown();
			if (mTimeLeft <= 0) {
				// Time running out is a wrong answer.
				answer(-1);
			} else {
				mHandler.postDelayed(this, COUNTDOWN_TICK);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load resources and databases, as the main menu does
		if (!GameRes.resourcesLoaded) {
			GameRes.loadResources(this);
		}
		if (QuizDB.dbHelper == null) {
			new QuizDB(this);
		}
		if (QuestionsDB.dbHelper == null) {
			new QuestionsDB(this);
		}
		db = QuizDB.dbHelper;
		
		SharedPreferences prefs = getSharedPreferences(PrefsActivity.PREFS_NAME, 0);
		mUseCountdown = prefs.getBoolean(PrefsActivity.PREF_COUNTDOWN, true);
		mUseWebLinks = prefs.getBoolean(PrefsActivity.PREF_YOUTUBE_LINKS, true);
		mUseVibration = prefs.getBoolean(PrefsActivity.PREF_VIBRATION, true);
		mUseSound = prefs.getBoolean(PrefsActivity.PREF_SOUND, true);
		mShowAnswers = prefs.getBoolean(PrefsActivity.PREF_SHOW_ANSWERS, true);
		
		View questionView = getLayoutInflater().inflate(R.layout.question_view, null);
		questionView.setBackgroundDrawable(new BitmapDrawable(GameRes.mBackgroundBitmap));
		
		mTitleBar = (ImageView)questionView.findViewById(R.id.page_banner);
		if (mUseCountdown) {
			// A copy of the countdown banner that the bar is drawn on
			mTitleBarBitmap = GameRes.mQuestionCountdownTitleBitmap.copy(Bitmap.Config.ARGB_8888, true);
			mTitleBar.setImageBitmap(mTitleBarBitmap);
		} else {
			mTitleBar.setImageBitmap(GameRes.mMainMenuTitleBitmap);
		}
		
		mQuestionText = (TextView)questionView.findViewById(R.id.question_text);
		mAnswerButtons = new Button[] {
				(Button)questionView.findViewById(R.id.answer_1),
				(Button)questionView.findViewById(R.id.answer_2),
				(Button)questionView.findViewById(R.id.answer_3),
				(Button)questionView.findViewById(R.id.answer_4)};
		for (int i = 0; i < mAnswerButtons.length; i++) {
			final int button = i;
			mAnswerButtons[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					answer(button);
				}
			});
		}
		mJokerButton = (Button)questionView.findViewById(R.id.joker);
		mJokerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				useJoker();
			}
		});
		
		setContentView(questionView);
		
		// A recreated screen goes on from the game that onPause saved.
		if (savedInstanceState != null || getIntent().getIntExtra("gameAction", 1) == 0) {
			// When resuming, only the saved fields are used; the gameType extra is not read on
			// this path.
			mGameType = db.getState(QuizDB.STATE_GAME_TYPE);
			mRound = db.getState(QuizDB.STATE_ROUND);
			mRoundScore = db.getState(QuizDB.STATE_ROUND_SCORE);
			mJokerUsed = db.getState(QuizDB.STATE_JOKER_USED) == 1;
			int questionId = db.getState(QuizDB.STATE_QUESTION);
			// 0: the game was left while a result was shown
			if (questionId > 0) {
				showQuestion(questionId);
			} else {
				nextQuestion();
			}
		} else {
			mGameType = getIntent().getIntExtra("gameType", 1);
			playSound(R.raw.start_quiz, 0);
			nextQuestion();
		}
		// Follows the restored flag; a new game starts with mJokerUsed false, so the joker is
		// enabled.
		mJokerButton.setEnabled(!mJokerUsed);
	}
	
	/**
	 * Draws a question at random from those not yet answered right, or from all of them once every
	 * one is.
	 */
	private void nextQuestion() {
		Set<Integer> answered = db.getAnsweredQuestions();
		List<Integer> choices = new ArrayList<Integer>();
		for (int id = 1; id <= QuestionsDB.dbHelper.getTotalQuestions(); id++) {
			choices.add(id);
		}
		// Answered ids are removed unless every id is already answered. With 26 questions and 25
		// answered, only the last one can be drawn; with all 26 answered, every one can come
		// again. Candidate ids are 1 to getTotalQuestions with no gaps.
		if (!answered.containsAll(choices)) {
			choices.removeAll(answered);
		}
		// Needs at least one question, because nextInt requires a positive bound.
		showQuestion(choices.get(mRandom.nextInt(choices.size())));
	}
	
	private void showQuestion(int questionId) {
		Cursor c = QuestionsDB.dbHelper.getQuestion(questionId);
		c.moveToFirst();
		mQuestionId = questionId;
		mRightAnswer = c.getString(c.getColumnIndex("answer"));
		mLink = c.getString(c.getColumnIndex("link"));
		mQuestionText.setText(c.getString(c.getColumnIndex("question")));
		List<String> answers = new ArrayList<String>(Arrays.asList(mRightAnswer,
				c.getString(c.getColumnIndex("wrong1")),
				c.getString(c.getColumnIndex("wrong2")),
				c.getString(c.getColumnIndex("wrong3"))));
		c.close();
		
		Collections.shuffle(answers, mRandom);
		for (int i = 0; i < mAnswerButtons.length; i++) {
			mAnswerButtons[i].setText(answers.get(i));
			mAnswerButtons[i].setVisibility(View.VISIBLE);
		}
		// indexOf finds the first equal text, so if a wrong answer had the same text as the right
		// one, the lower button would count as right.
		mRightButton = answers.indexOf(mRightAnswer);
		// Clearing the flag before runCountdown lets the countdown start and lets button presses
		// count again.
		mAnswered = false;
		
		mTimeLeft = COUNTDOWN_TIME;
		mCountdownSoundPosition = 0;
		runCountdown();
	}
	
	/**
	 * Starts or goes on with the countdown and its sound, from where onPause left them.
	 */
	private void runCountdown() {
		// Nothing starts while a result is shown, so onResume during a result dialog does not
		// restart the clock.
		if (mUseCountdown && !mAnswered) {
			playSound(R.raw.countdown, mCountdownSoundPosition);
			mLastTick = SystemClock.uptimeMillis();
			drawCountdown();
			// onCreate and then onResume both call this for the first question; removing the
			// queued tick first keeps a single tick chain running.
			mHandler.removeCallbacks(mCountdownTick);
			mHandler.postDelayed(mCountdownTick, COUNTDOWN_TICK);
		}
	}
	
	/**
	 * The countdown bar fills its slot in the banner as wide as the time left.
	 */
	private void drawCountdown() {
		Canvas canvas = new Canvas(mTitleBarBitmap);
		// Clearing, then redrawing the untouched banner, erases the previous wider bar before the
		// shorter one is drawn.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(GameRes.mQuestionCountdownTitleBitmap, 0, 0, null);
		
		// Fraction of time left, clamped at 0. With 15000 ms left it is 0.75, so the left three
		// quarters of the bar image are drawn into the left three quarters of its slot.
		float timeLeft = Math.max(mTimeLeft, 0) / (float)COUNTDOWN_TIME;
		Bitmap bar = GameRes.mCountdownBarBitmap;
		canvas.drawBitmap(bar,
				new Rect(0, 0, (int)(bar.getWidth() * timeLeft), bar.getHeight()),
				new RectF(GameRes.mCountdownBarX, GameRes.mCountdownBarY,
						GameRes.mCountdownBarX + GameRes.mCountdownBarW * timeLeft,
						GameRes.mCountdownBarY + GameRes.mCountdownBarH),
				null);
		mTitleBar.invalidate();
	}
	
	/**
	 * @param button the button pressed, -1 when the time ran out
	 */
	private void answer(int button) {
		if (mAnswered) {
			return;
		}
		mAnswered = true;
		mHandler.removeCallbacks(mCountdownTick);
		GameRes.stopSound(R.raw.countdown);
		
		// -1 never equals a button index, so a timeout always counts as wrong.
		boolean right = button == mRightButton;
		boolean roundCleared = false;
		if (right) {
			playSound(R.raw.correct, 0);
			db.addCorrectAnswer(mQuestionId);
			mRoundScore++;
			// The tenth right answer in a round sets roundCleared, adds one to mRound, resets the
			// round score and gives the joker back. Clearing round 2 when the stored best is 1
			// raises the best to 2.
			if (mGameType == 0 && mRoundScore == ROUND_LENGTH) {
				roundCleared = true;
				mRound++;
				mRoundScore = 0;
				mJokerUsed = false;
				mJokerButton.setEnabled(true);
				if (mRound > db.getMaximumRoundsCleared()) {
					db.setMaximumRoundsCleared(mRound);
				}
			}
		} else {
			playSound(R.raw.incorrect, 0);
			if (mUseVibration) {
				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
			}
			if (mGameType == 0) {
				// A wrong answer ends a round game: there is nothing to resume.
				mGameOver = true;
				db.setGameCanResume(false);
			}
		}
		
		final boolean showRoundCleared = roundCleared;
		showMessage(right ? R.string.ui_right : R.string.ui_wrong,
				mShowAnswers ? String.format(getString(R.string.ui_right_answer), mRightAnswer) : null,
				mUseWebLinks ? mLink : null,
				new Runnable() {
					public void run() {
						// mGameOver is set only by a wrong answer in round play, and roundCleared
						// only in round play, so continuous play always goes straight to the next
						// question.
						if (mGameOver || showRoundCleared) {
							playSound(mGameOver ? R.raw.end_quiz_lose : R.raw.end_quiz_win, 0);
							showMessage(mGameOver ? R.string.ui_game_over_title : R.string.ui_round_cleared_title,
									String.format(getString(mGameOver ? R.string.ui_game_over_text : R.string.ui_round_cleared_text), mRound),
									null,
									new Runnable() {
										public void run() {
											if (mGameOver) {
												finish();
											} else {
												nextQuestion();
											}
										}
									});
						} else {
							nextQuestion();
						}
					}
				});
	}
	
	/**
	 * A dialog whose OK, and link button when there is a link, go on with next.
	 */
	private void showMessage(int titleId, String message, final String link, final Runnable next) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId);
		builder.setMessage(message);
		// Cannot be cancelled, so the dialog can only close through a button that runs next, and
		// the game never stalls without a question.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.cmd_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				next.run();
			}
		});
		if (link != null && link.length() > 0) {
			builder.setNeutralButton(R.string.ui_web_link, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// next runs as soon as the browser is started, so the game does not wait for
					// the page.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					next.run();
				}
			});
		}
		builder.show();
	}
	
	/**
	 * Hides two of the wrong answers, once per round (once per game in continuous play).
	 */
	private void useJoker() {
		mJokerUsed = true;
		mJokerButton.setEnabled(false);
		List<Integer> wrongButtons = new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3));
		// remove(Object) on the boxed value drops the right button's index, not the element at
		// that position. With the right answer on button 3, the list becomes 0, 1, 2, and two of
		// those are hidden.
		wrongButtons.remove(Integer.valueOf(mRightButton));
		Collections.shuffle(wrongButtons, mRandom);
		mAnswerButtons[wrongButtons.get(0)].setVisibility(View.INVISIBLE);
		mAnswerButtons[wrongButtons.get(1)].setVisibility(View.INVISIBLE);
		playSound(R.raw.joker, 0);
	}
	
	private void playSound(int soundResourceID, int position) {
		if (mUseSound) {
			GameRes.playSoundFromPosition(soundResourceID, position);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The tick stops here and the time left stays where the last tick put it; runCountdown in
		// onResume takes a fresh mLastTick, so paused time is not counted.
		mHandler.removeCallbacks(mCountdownTick);
		mCountdownSoundPosition = GameRes.getSoundPosition(R.raw.countdown);
		GameRes.pauseSounds();
		// A finished round game is not saved, so the can-resume flag that answer cleared stays
		// false.
		if (!mGameOver) {
			// A game left while a result is shown goes on with a new question.
			db.saveGame(mGameType, mRound, mRoundScore, mJokerUsed, mAnswered ? 0 : mQuestionId);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		runCountdown();
	}

}
