/*
 * Robolectric tests of the game screen and the screens around it: new-game settings, play with
 * touch controls, the pause menu, the upsell for a locked mode, game over, and the result screen
 * with score submission. runUntil is the shared wait, also used by other test classes; it advances
 * the main looper in 25 ms steps and sleeps real time so the game's own thread can move. touch
 * taps a control through its parent, and click presses a dialog button and drains the looper.
 * Screen size and density are fixed for the class so that layout coordinates stay the same.
 */
package com.taldedor.quantro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taldedor.quantro.model.GameSaver;
import com.taldedor.quantro.model.game.GameResult;
import com.taldedor.quantro.model.game.GameSettings;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.utils.GameStatsRecorder;
import com.taldedor.quantro.utils.GameUtils;
import com.taldedor.scores.ScoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameScreensTest {

	/** Lets the game's thread and the main looper run until 'done' holds (at most 10 s of game time). */
	static void runUntil(Callable<Boolean> done) throws Exception {
		// Up to 400 rounds of 25 ms of looper time give the 10 s bound, and the loop stops early
		// once done holds; the 10 ms real sleep lets threads other than main progress, which
		// idling the looper does not do.
		for (int i = 0; i < 400 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(10);
		}
		// Checking once more after the loop turns a timeout into a test failure instead of a
		// silent return.
		assertTrue(done.call());
	}

	static void touch(View control) {
		// Both events share one timestamp, so the gesture is a plain tap with no time for a long
		// press.
		long now = SystemClock.uptimeMillis();
		View parent = (View) control.getParent();
		// getLeft and getTop are in the parent's coordinates, so the centre computed here lands on
		// the control when the events go to the parent.
		float x = control.getLeft() + control.getWidth() / 2f, y = control.getTop() + control.getHeight() / 2f;
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	static GameActivity startGame() {
		// Every game started through this helper plays Retro A; the settings travel in the intent
		// extra that GameActivity reads.
		GameSettings settings = new GameSettings(ModeRegistry.MODE_SINGLE_RETRO_A).seal();
		return Robolectric.buildActivity(GameActivity.class,
				new Intent().putExtra(GameActivity.INTENT_EXTRA_GAME_SETTINGS, settings)).setup().get();
	}

	static void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void confirmedSettingsStartTheGameAndCancelReturnsNone() {
		Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
		GameUtils.launchForMode(menu, ModeRegistry.MODE_SINGLE_QUANTRO_A);
		// launchForMode records a start of the settings screen on the menu; the echo extra added
		// here must come back unchanged in the result.
		Intent open = shadowOf(menu).getNextStartedActivity().putExtra(NewGameSettingsActivity.INTENT_EXTRA_ECHO, "e");
		NewGameSettingsActivity settings = Robolectric.buildActivity(NewGameSettingsActivity.class, open).setup().get();
		settings.levelPicker.setValue(3);
		// Option 7 of the rate picker is applied through the click listener directly; the rate it
		// gives is 15, as checked below.
		new NewGameSettingsChoiceClickListener(settings).onClick(settings.ratePicker, 7);
		click(DialogInterface.BUTTON_POSITIVE);
		Intent result = shadowOf(settings).getResultIntent();
		// Confirming returns action 1, and cancelling further down returns 0.
		assertEquals(1, result.getIntExtra(NewGameSettingsActivity.INTENT_RESULT_EXTRA_ACTION, -1));
		assertEquals("e", result.getSerializableExtra(NewGameSettingsActivity.INTENT_EXTRA_ECHO));
		GameSettings chosen = (GameSettings) result.getSerializableExtra(NewGameSettingsActivity.INTENT_RESULT_EXTRA_GAME_SETTINGS);
		assertEquals(3, chosen.getLevel());
		assertEquals(15, chosen.getRate());

		// Handing the result back under REQUEST_NEW_GAME_SETTINGS makes the menu start
		// GameActivity with the chosen settings, checked here by level.
		GameUtils.onSettingsResult(menu, GameUtils.REQUEST_NEW_GAME_SETTINGS, result);
		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(chosen.getLevel(), ((GameSettings) game.getSerializableExtra(GameActivity.INTENT_EXTRA_GAME_SETTINGS)).getLevel());

		// A second settings screen built from the same intent is cancelled this time.
		settings = Robolectric.buildActivity(NewGameSettingsActivity.class, open).setup().get();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, shadowOf(settings).getResultIntent().getIntExtra(NewGameSettingsActivity.INTENT_RESULT_EXTRA_ACTION, -1));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aDropLandsThePieceOnTheBoard() throws Exception {
		GameActivity game = startGame();
		// The field array is read once before the drop, so the check below sees only changes made
		// in place to this array.
		byte[][][] field = game.gameManager.getGame().board.field();
		// A type below zero means no piece is falling yet; waiting avoids a drop that would do
		// nothing.
		runUntil(() -> game.gameManager.getGame().fallingCells.falling().type >= 0);
		touch(game.defaultControls.getChildAt(5));	// Drop
		// The drop counts as landed once the first row of layer 0 holds any non-zero cell.
		runUntil(() -> {
			int blocks = 0;
			for (byte b : field[0][0])
				blocks += b != 0 ? 1 : 0;
			return blocks > 0;
		});
	}

	@Test
	public void aDragAcrossTheBoardShiftsThePiece() throws Exception {
		GameActivity game = startGame();
		// The Falling object is read once; the waits read its fields as the game thread updates
		// them.
		com.taldedor.quantro.model.systems.piece.PieceSystem.Falling f = game.gameManager.getGame().fallingCells.falling();
		runUntil(() -> f.type >= 0);
		int x = f.pos.x;
		long now = SystemClock.uptimeMillis();
		float step = game.gameView.getWidth() / 16f;	// a block
		// Down at (100, 300), eight moves of a third of a block each 16 ms apart, then up at 200
		// ms: the finger covers 8/3, about 2.67 blocks, and the piece must end exactly two columns
		// right of where it started.
		game.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 8; i++)
			game.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 16, MotionEvent.ACTION_MOVE, 100 + i * step / 3, 300, 0));
		game.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100 + 8 * step / 3, 300, 0));
		runUntil(() -> f.pos.x == x + 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theGameShowsTheBackgroundChosen() throws Exception {
		// commit() writes the preference synchronously, so the game started next reads it.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(QuantroPreferences.PREFERENCE_BACKGROUND, "VIVID:0").commit();
		GameActivity game = startGame();
		android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(game.gameView.getWidth(),
				game.gameView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		// The view is redrawn into the bitmap each round until pixel (1, 1) has the expected
		// value, since the background may only appear after some frames.
		runUntil(() -> {
			game.gameView.draw(new android.graphics.Canvas(shown));
			return shown.getPixel(1, 1) == 0xFF1E4FA0;
		});
	}

	@Test
	public void pauseMenuPausesResumesSwitchesControlsAndQuitLeaves() throws Exception {
		GameActivity game = startGame();
		// Menu 5 pauses the game at once.
		game.showMenu(5);
		assertTrue(game.gameView.isPaused());
		// OK keeps the game paused for a while; only after 600 ms of looper time does it run again
		// with the overlay hidden.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.gameView.isPaused());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(game.gameView.isPaused());
		assertEquals(View.GONE, game.overlayView.getVisibility());

		game.showMenu(5);
		click(DialogInterface.BUTTON_NEUTRAL);	// switch controls
		// Switching hides the default controls, shows the alternate ones and leaves the game
		// running.
		assertEquals(View.GONE, game.defaultControls.getVisibility());
		assertEquals(View.VISIBLE, game.alternateControls.getVisibility());
		assertFalse(game.gameView.isPaused());

		// Back and then OK finishes the activity and saves the game, so the save read back below
		// carries this game's seed.
		game.onBackPressed();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		GameResult saved = GameSaver.loadSave(game, GameSaver.getSaveName(ModeRegistry.MODE_SINGLE_RETRO_A));
		assertEquals(game.gameInfo.seed, saved.getGameInformation(0).seed);
		// A new GameActivity given the saved result resumes the same game, shown by the equal
		// seed.
		GameActivity resumed = Robolectric.buildActivity(GameActivity.class, new Intent(game.getIntent())
				.putExtra(GameActivity.INTENT_EXTRA_GAME_RESULT, saved)).setup().get();
		assertEquals(game.gameInfo.seed, resumed.gameInfo.seed);
	}

	@Test
	public void aModeItsFileDoesNotEnablePausesUnderTheUpsellThatOpensTheStoreOrLeaves() throws Exception {
		// With Quantro C the game opens paused under a dialog whose OK opens the premium store at
		// item 1.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, new Intent()
				.putExtra(GameActivity.INTENT_EXTRA_GAME_SETTINGS, new GameSettings(ModeRegistry.MODE_SINGLE_QUANTRO_C).seal())).setup();
		GameActivity game = controller.get();
		assertTrue(game.gameView.isPaused());
		click(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(PremiumStoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(1, store.getIntExtra(PremiumStoreActivity.INTENT_EXTRA_ITEM, -1));
		// Pausing and resuming the activity, as a return from the store would, shows the dialog
		// again; Cancel then finishes the game.
		controller.pause().resume();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void gameOverOpensTheResultScreen() throws Exception {
		GameActivity game = startGame();
		// Filling the board under the cycle's lock keeps the game thread from reading it
		// half-filled.
		synchronized (game.gameManager.cycle) {
			for (byte[] row : game.gameManager.getGame().board.field()[0])
				java.util.Arrays.fill(row, 1, row.length, (byte) 2);	// full to the top, no row clears
		}
		// The play count is read before the game ends; game over must add exactly one.
		int played = GameStatsRecorder.getPlayed(ModeRegistry.MODE_SINGLE_RETRO_A);
		runUntil(() -> game.showingResult);
		assertEquals(played + 1, GameStatsRecorder.getPlayed(ModeRegistry.MODE_SINGLE_RETRO_A));
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// The result screen is started for request code 3, in style 1, with one game result.
		assertEquals(3, started.requestCode);
		assertEquals(1, started.intent.getIntExtra(ExamineGameResultActivity.INTENT_EXTRA_STYLE, 0));
		assertEquals(1, ((Object[]) started.intent.getSerializableExtra(ExamineGameResultActivity.INTENT_EXTRA_GAME_RESULT_ARRAY)).length);
	}

	@Test
	public void resultChoicesReturnToTheGameOrTheMenu() throws Exception {
		GameActivity game = startGame();
		Intent open = new Intent().putExtra(ExamineGameResultActivity.INTENT_EXTRA_GAME_RESULT_ARRAY,
				new GameResult[] { game.gameManager.getResult() }).putExtra(ExamineGameResultActivity.INTENT_EXTRA_ECHO, 9);
		// The number of scores received before; opening the result screen must submit exactly one
		// more.
		int sent = ScoreService.received().size();
		ExamineGameResultActivity result = Robolectric.buildActivity(ExamineGameResultActivity.class, open).setup().get();
		runUntil(() -> result.state == 3 && result.submission != null && result.submission.getResponse() != null);
		assertEquals(sent + 1, ScoreService.received().size());

		click(DialogInterface.BUTTON_POSITIVE);	// retry
		Intent retry = shadowOf(result).getResultIntent();
		// Retry returns 1 and passes the echo back.
		assertEquals(1, retry.getIntExtra(ExamineGameResultActivity.INTENT_RESULT_EXTRA, -1));
		assertEquals(9, retry.getSerializableExtra(ExamineGameResultActivity.INTENT_EXTRA_ECHO));
		// Fed that result under request code 3, the game starts a new GameActivity and finishes
		// itself.
		game.onActivityResult(3, Activity.RESULT_OK, retry);
		assertEquals(GameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());

		// A second game with its own result screen; Cancel returns a result under which the game
		// starts nothing and finishes.
		GameActivity other = startGame();
		ExamineGameResultActivity quit = Robolectric.buildActivity(ExamineGameResultActivity.class, open).setup().get();
		click(DialogInterface.BUTTON_NEGATIVE);
		other.onActivityResult(3, Activity.RESULT_OK, shadowOf(quit).getResultIntent());
		assertNull(shadowOf(other).getNextStartedActivity());
		assertTrue(other.isFinishing());
	}

	@Test
	public void aClosedScoreServiceShowsItsStateAndATapRetries() throws Exception {
		GameActivity game = startGame();
		Intent open = new Intent().putExtra(ExamineGameResultActivity.INTENT_EXTRA_GAME_RESULT_ARRAY,
				new GameResult[] { game.gameManager.getResult() });
		// The score service is closed for this test; the finally block reopens it so later tests
		// are unaffected even when this one fails.
		ScoreService.setOpen(false);
		try {
			ExamineGameResultActivity result = Robolectric.buildActivity(ExamineGameResultActivity.class, open).setup().get();
			// With the service closed, the screen settles in state 1 with touches enabled.
			runUntil(() -> result.state == 1 && result.touchEnabled);
			ScoreService.setOpen(true);
			// After reopening the service, a tap on the status view retries the submission, which
			// now reaches state 3 with a response.
			touch(result.status);
			runUntil(() -> result.state == 3 && result.submission != null && result.submission.getResponse() != null);
			assertNotNull(result.status.getText());
		} finally {
			ScoreService.setOpen(true);
		}
	}
}
