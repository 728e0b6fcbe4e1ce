/*
 * Checks the static GameRes sound wrappers against Robolectric's media player: loading plays
 * silence and makes every listed sound playable, the progress screen plays its win sound only with
 * the sound preference on, a pause keeps its position, and after purging every call returns false
 * or 0.
 */
package net.ixtalio.quiz.naughties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SoundTest extends QuizTestBase {

	@Test
	public void loadResourcesLoadsEverySoundAndPlaysSilence() {
		GameRes.loadResources(app);
		assertTrue(playing(R.raw.silence));
		for (int id : GameRes.mSoundResources) {
			assertTrue(GameRes.playSound(id));
		}
		// A drawable ID is not among the sound resources, so playSound reports false for it.
		assertFalse(GameRes.playSound(R.drawable.tick));
	}

	@Test
	public void progressPlaysEndQuizWinOnlyWithSoundOn() {
		GameRes.loadResources(app);
		Robolectric.buildActivity(ProgressActivity.class).setup();
		assertTrue(playing(R.raw.end_quiz_win));

		// Stopped first, so the second check sees only what the new screen starts.
		GameRes.stopSounds();
		prefs().edit().putBoolean(PrefsActivity.PREF_SOUND, false).commit();
		Robolectric.buildActivity(ProgressActivity.class).setup();
		assertFalse(playing(R.raw.end_quiz_win));
	}

	@Test
	public void pausedSoundGoesOnFromItsPosition() {
		GameRes.loadResources(app);
		GameRes.playSoundFromStart(R.raw.countdown);
		idleFor(3000);
		GameRes.pauseSounds();
		int position = GameRes.getSoundPosition(R.raw.countdown);
		// Three seconds of looper time put the position within 150 ms of 3000; while paused, two
		// more seconds leave it unchanged.
		assertEquals(3000, position, 150);
		idleFor(2000);
		assertEquals(position, GameRes.getSoundPosition(R.raw.countdown));
		GameRes.playSoundFromPosition(R.raw.countdown, position);
		idleFor(1000);
		assertEquals(position + 1000, GameRes.getSoundPosition(R.raw.countdown), 150);
	}

	@Test
	public void afterPurgeTheWrappersDoNothing() {
		GameRes.loadResources(app);
		GameRes.purgeResources();
		assertFalse(GameRes.playSound(R.raw.correct));
		assertFalse(GameRes.playSoundFromStart(R.raw.correct));
		assertFalse(GameRes.playSoundFromPosition(R.raw.correct, 100));
		assertEquals(0, GameRes.getSoundPosition(R.raw.silence));
		GameRes.stopSounds();
		GameRes.pauseSounds();
	}
}
