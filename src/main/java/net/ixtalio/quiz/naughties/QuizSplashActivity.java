/*
 * Builds the question bank and the player database while the splash shows, and screenCleared
 * replaces the splash with the main menu, finishing it so Back does not return to the splash.
 */
package net.ixtalio.quiz.naughties;

import android.content.Intent;
import android.os.Bundle;

import net.ixtalio.api.SplashScreenActivity;

/**
 * The launcher: prepares both databases while the splash shows, then opens the main menu.
 */
public class QuizSplashActivity extends SplashScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both constructors store themselves in their dbHelper field.
		new QuestionsDB(this).createDatabase();
		new QuizDB(this);
	}
	
	@Override
	public void screenCleared(boolean screenTimedOut) {
		startActivity(new Intent(this, MainMenuListActivity.class));
		finish();
	}

}
