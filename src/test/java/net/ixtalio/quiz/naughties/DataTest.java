/*
 * Checks the data layer against the bundled question bank: the first copy and its recorded
 * version, when the bank is copied again, how QuizDB counts progress, and how the main menu
 * changes once a game can be resumed.
 */
package net.ixtalio.quiz.naughties;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DataTest extends QuizTestBase {

	@Test
	public void firstStartCopiesTheBankAndRecordsItsVersion() {
		assertEquals("14", prefs().getString("DatabaseVersion", null));
		assertEquals(26, QuestionsDB.dbHelper.getTotalQuestions());
		Cursor c = QuestionsDB.dbHelper.getQuestion(1);
		c.moveToFirst();
		assertEquals("2002", c.getString(c.getColumnIndex("answer")));
		c.close();
	}

	@Test
	public void bankIsCopiedAgainOnlyForALowerRecordedVersion() {
		SQLiteDatabase bank = SQLiteDatabase.openDatabase(app.getDatabasePath("questions.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Emptying the copied bank shows whether createDatabase copies it again. With the same
		// recorded version the table stays empty; after the version is lowered to 13, the 26 rows
		// are back.
		bank.execSQL("DELETE FROM Question");
		bank.close();
		new QuestionsDB(app).createDatabase();
		assertEquals(0, new QuestionsDB(app).getTotalQuestions());

		prefs().edit().putString("DatabaseVersion", "13").commit();
		new QuestionsDB(app).createDatabase();
		assertEquals(26, new QuestionsDB(app).getTotalQuestions());
	}

	@Test
	public void progressCountsEachQuestionOnceAndWorksAfterClose() {
		QuizDB db = QuizDB.dbHelper;
		db.addCorrectAnswer(4);
		db.addCorrectAnswer(4);
		db.addCorrectAnswer(7);
		// getProgress still works after close, which shows that each call reopens the database.
		// The repeated 4 counts once, so two questions count.
		db.close();
		assertEquals(2, db.getProgress());
		assertEquals(26, db.getTotalQuestions());
	}

	@Test
	public void menuOffersResumeExactlyWhenAGameCanResume() {
		ActivityController<MainMenuListActivity> controller = Robolectric.buildActivity(MainMenuListActivity.class).setup();
		MainMenuListActivity menu = controller.get();
		ListAdapter rows = menu.getListView().getAdapter();
		// Without a resumable game there are five rows and position 1 opens ProgressActivity.
		// After the flag is set and the menu is paused and resumed, there are six rows and
		// position 1 is Resume Game.
		assertEquals(5, rows.getCount());
		shadowOf(menu.getListView()).performItemClick(1);
		assertEquals(ProgressActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		QuizDB.dbHelper.setGameCanResume(true);
		controller.pause().resume();
		assertEquals(6, rows.getCount());
		assertEquals("Resume Game", rows.getItem(1));
		shadowOf(menu.getListView()).performItemClick(1);
		Intent resume = shadowOf(menu).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), resume.getComponent().getClassName());
		// gameAction 0 is the value QuestionActivity reads as resume.
		assertEquals(0, resume.getIntExtra("gameAction", -1));
	}
}
