/*
 * A SQLiteOpenHelper over two tables. Answered is the set of question ids answered right; State is
 * a name-to-integer store for the best round count, the resume flag and the fields of a saved
 * game. The constructor publishes itself in the static dbHelper, the shared instance that
 * activities and tests read. Each method runs a single statement, except saveGame, which groups
 * its writes in a transaction.
 */
package net.ixtalio.quiz.naughties;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * The player's own state: the questions answered right, the best round and the saved game. Every
 * call opens the database through the helper, so it works again after close().
 */
public class QuizDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "quiz.db";
	private static final int DATABASE_VERSION = 1;
	
	// Names in the State table
	public static final String STATE_CAN_RESUME = "can_resume";
	public static final String STATE_MAX_ROUNDS = "max_rounds";
	public static final String STATE_GAME_TYPE = "game_type";
	public static final String STATE_ROUND = "round";
	public static final String STATE_ROUND_SCORE = "round_score";
	public static final String STATE_JOKER_USED = "joker_used";
	public static final String STATE_QUESTION = "question";
	
	// Most recently created instance
	public static QuizDB dbHelper;
	
	public QuizDB(Context c) {
		super(c, DATABASE_NAME, null, DATABASE_VERSION);
		dbHelper = this;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		// The primary key keeps each id at most once, which both addCorrectAnswer and getProgress
		// rely on.
		database.execSQL("CREATE TABLE Answered (_id INTEGER PRIMARY KEY)");
		database.execSQL("CREATE TABLE State (name TEXT PRIMARY KEY, value INTEGER NOT NULL)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
	
	/**
	 * A value of the State table, 0 when it was never set.
	 */
	public int getState(String name) {
		Cursor c = getWritableDatabase().rawQuery("SELECT value FROM State WHERE name = ?", new String[] {name});
		int value = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return value;
	}
	
	public void setState(String name, int value) {
		// INSERT OR REPLACE overwrites the row for an existing name, so setState both creates and
		// updates a value.
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO State (name, value) VALUES (?, ?)", new Object[] {name, value});
	}
	
	public boolean getGameCanResume() {
		return getState(STATE_CAN_RESUME) == 1;
	}
	
	public void setGameCanResume(boolean canResume) {
		setState(STATE_CAN_RESUME, canResume ? 1 : 0);
	}
	
	public int getMaximumRoundsCleared() {
		return getState(STATE_MAX_ROUNDS);
	}
	
	public void setMaximumRoundsCleared(int rounds) {
		setState(STATE_MAX_ROUNDS, rounds);
	}
	
	/**
	 * Saves the game in play and makes it available to resume.
	 */
	public void saveGame(int gameType, int round, int roundScore, boolean jokerUsed, int questionId) {
		SQLiteDatabase db = getWritableDatabase();
		// setState fetches the database again, and the helper returns the same open database, so
		// those writes join this transaction; all six values are stored together or not at all.
		db.beginTransaction();
		try {
			setState(STATE_GAME_TYPE, gameType);
			setState(STATE_ROUND, round);
			setState(STATE_ROUND_SCORE, roundScore);
			setState(STATE_JOKER_USED, jokerUsed ? 1 : 0);
			setState(STATE_QUESTION, questionId);
			// The flag is set inside the same transaction, so it is never true without the saved
			// fields.
			setGameCanResume(true);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public void addCorrectAnswer(int questionId) {
		// OR IGNORE makes a repeat a no-op, so answering question 4 right twice still stores a
		// single row.
		getWritableDatabase().execSQL("INSERT OR IGNORE INTO Answered (_id) VALUES (?)", new Object[] {questionId});
	}
	
	public Set<Integer> getAnsweredQuestions() {
		Set<Integer> answered = new HashSet<Integer>();
		Cursor c = getWritableDatabase().rawQuery("SELECT _id FROM Answered", null);
		while (c.moveToNext()) {
			answered.add(c.getInt(0));
		}
		c.close();
		return answered;
	}
	
	/**
	 * How many questions have been answered right, each counted once.
	 */
	public int getProgress() {
		return getAnsweredQuestions().size();
	}
	
	public void resetProgress() {
		getWritableDatabase().execSQL("DELETE FROM Answered");
	}
	
	public int getTotalQuestions() {
		return QuestionsDB.dbHelper.getTotalQuestions();
	}

}
