/*
 * Shows the player's progress: answered count, total questions and highest round cleared come from
 * QuizDB, are formatted into up to four lines and drawn centred over two bitmaps with a grey drop
 * shadow. The options menu offers a reset that, once confirmed, clears progress, highest round and
 * the resume flag in QuizDB and pushes the new values into the view. A sound plays on opening when
 * the sound setting is on.
 */
package net.ixtalio.quiz.naughties;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import net.ixtalio.api.IxtalioTools;

public class ProgressActivity extends Activity {

	private QuizDB quizDb;
	private ProgressView mProgressView;
	
	/**
	 * Decoded in onCreate and drawn first by ProgressView.onDraw.
	 */
	public Bitmap mProgressBackgroundBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing setting counts as sound on.
		boolean useSound = getSharedPreferences(PrefsActivity.PREFS_NAME, 0).getBoolean(PrefsActivity.PREF_SOUND, true);
		
		try {
			mProgressBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_panel_bg);
		} catch (Exception e) {
			
		}
		
		quizDb = QuizDB.dbHelper;
		int maxRound = quizDb.getMaximumRoundsCleared();
		// Total questions are taken from QuizDB here, not from QuestionsDB.
		mProgressView = new ProgressView(this, quizDb.getProgress(), quizDb.getTotalQuestions(), maxRound);
		setContentView(mProgressView);
		if (useSound) {
			GameRes.playSound(R.raw.end_quiz_win);
		}
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        // onPrepareOptionsMenu runs each time the menu opens, so group 0 is cleared before its one
        // item is added again, avoiding duplicates.
        menu.removeGroup(0);
        
        menu.add(0, 0, 0, R.string.ui_quiz_reset_menu).setIcon(android.R.drawable.ic_menu_revert);
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Id 0 is the reset item added in onPrepareOptionsMenu.
		switch (item.getItemId()) {
			case 0: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.ui_quiz_reset_title);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(R.string.ui_quiz_reset_text);
				builder.setPositiveButton(R.string.cmd_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						resetQuiz();
					}});
				builder.setNegativeButton(R.string.cmd_no, null);
				builder.show();
				handled = true;
				break;
			}
		}
		return handled;
	}
	
	private void resetQuiz() {
		quizDb.resetProgress();
		quizDb.setMaximumRoundsCleared(0);
		quizDb.setGameCanResume(false);
		// Passes 0 as the round, matching the stored value, which hides the fourth line.
		mProgressView.setProgress(quizDb.getProgress(), quizDb.getTotalQuestions(), 0);
		Toast t = Toast.makeText(this, R.string.ui_quiz_reset, Toast.LENGTH_SHORT);
		t.show();
	}
	
	private class ProgressView extends View {
		
		private ProgressActivity parent;
		private int mProgress = 0;
		private int mTotalQuestions = 0;
		private int mMaximumRound = 0;
		
		private DisplayMetrics metrics;
		
		private String l1;
		private String l2;
		private String l3;
		private String l4;
		
		
		/**
		 * Lines are formatted here and again in setProgress; onDraw only draws them.
		 */
		public ProgressView(ProgressActivity p, int progress, int totalQuestions, int maxRound) {
			super(p);
			parent = p;
			mProgress = progress;
			mTotalQuestions = totalQuestions;
			mMaximumRound = maxRound;
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			l1 = getResources().getString(R.string.ui_quiz_progress_line1);
			l2 = String.format(getResources().getString(R.string.ui_quiz_progress_line2), mProgress, mTotalQuestions);
			l3 = getResources().getString(R.string.ui_quiz_progress_line3);
			l4 = String.format(getResources().getString(R.string.ui_quiz_progress_line4), mMaximumRound);
		}
		
		public void setProgress(int progress, int totalQuestions, int maxRound) {
			mProgress = progress;
			mTotalQuestions = totalQuestions;
			mMaximumRound = maxRound;
			
			l1 = getResources().getString(R.string.ui_quiz_progress_line1);
			l2 = String.format(getResources().getString(R.string.ui_quiz_progress_line2), mProgress, mTotalQuestions);
			l3 = getResources().getString(R.string.ui_quiz_progress_line3);
			l4 = String.format(getResources().getString(R.string.ui_quiz_progress_line4), mMaximumRound);
			// Requests a redraw with the new lines.
			invalidate();
		}
		
		@Override
		public void onDraw(Canvas c) {
			
			// Background
			c.drawBitmap(mProgressBackgroundBitmap, (c.getWidth() - mProgressBackgroundBitmap.getWidth()) / 2, (c.getHeight() - mProgressBackgroundBitmap.getHeight()) / 2, null);
			// Draw bezel
			c.drawBitmap(GameRes.mProgressPanelBitmap, (c.getWidth() - GameRes.mProgressPanelBitmap.getWidth()) / 2, (c.getHeight() - GameRes.mProgressPanelBitmap.getHeight()) / 2, null);
			
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setTextSize(dp2px(28));
			p.setTextAlign(Paint.Align.CENTER);
			
			// Text
			
			int lineHeight = IxtalioTools.fontHeight(p);
			
			// Sits a fiftieth of the canvas height above centre; e.g. 800 px high gives 400 - 16 =
			// 384.
			int middleY = getHeight() / 2 - c.getHeight() / 50;
			// Centres a five-line block: three text lines, a gap, then the round line. With
			// lineHeight 40 and middleY 384, textTop is 284; with no round shown only three lines
			// are centred, giving 324.
			int textTop = middleY - (lineHeight * 5) / 2;
			
			if (mMaximumRound <= 0) {
				textTop = middleY - (lineHeight * 3) / 2;
			}
			
			// drop shadow
			int offset = dp2px(1);
			// dp2px(1) is 0 below 320 px width, so the shadow offset is at least 1 px.
			if (offset == 0) {
				offset = 1;
			}
			
			// drawText takes a baseline, so the top of the block is moved down to the first
			// baseline.
			textTop += IxtalioTools.fontBaseline(p);
			// Shadow pass first, offset down and right; the main text is drawn over it below.
			p.setColor(0xFF666666);
			c.drawText(l1, (c.getWidth() / 2) + offset, textTop + offset, p);
			c.drawText(l2, (c.getWidth() / 2) + offset, textTop + lineHeight + offset, p);
			c.drawText(l3, (c.getWidth() / 2) + offset, textTop + (lineHeight * 2) + offset, p);
			// The round line is smaller but still placed four line heights down, measured at the
			// 28 size.
			p.setTextSize(dp2px(20));	
			if (mMaximumRound > 0) {
				c.drawText(l4, (c.getWidth() / 2) + offset, textTop + (lineHeight * 4) + offset, p);
			}
			
			// Restores the large size for the main pass.
			p.setTextSize(dp2px(28));
			p.setColor(GameRes.BACKGROUND_COLOUR);
			c.drawText(l1, (c.getWidth() / 2), textTop, p);
			c.drawText(l2, (c.getWidth() / 2), textTop + lineHeight, p);
			c.drawText(l3, (c.getWidth() / 2), textTop + (lineHeight * 2), p);
			p.setTextSize(dp2px(20));	
			if (mMaximumRound > 0) {
				c.drawText(l4, (c.getWidth() / 2), textTop + (lineHeight * 4), p);
			}

		}
		
		private int dp2px(int dp) {
			// Same ratio as the menu: 480 px wide gives 1.5, 1080 gives 3.375.
			double ratio = metrics.widthPixels / 320.0;
			return (int)(dp * ratio);
		}
	}

}
