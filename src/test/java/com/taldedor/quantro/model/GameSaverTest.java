/*
 * Saves a single-player game after it has run for a while. It then checks that loading the save
 * restores the score, field, falling piece row, level, clears and seed into a fresh game of the
 * same mode.
 */
package com.taldedor.quantro.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.taldedor.quantro.engine.EngineTest;
import com.taldedor.quantro.engine.actioncycle.ActionCycle;
import com.taldedor.quantro.model.game.Game;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.game.GameResult;
import com.taldedor.quantro.model.game.GameSettings;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.model.multiplayer.NoOpClientCommunications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameSaverTest {

	/**
	 * Both the played game and the one restored into are built this way, so they share mode and
	 * configuration.
	 */
	static Game newGame() {
		GameInformation info = new GameInformation(new GameSettings(ModeRegistry.MODE_SINGLE_RETRO_B));
		return new Game(info.finalizeConfiguration());
	}

	@Test
	public void aSavedGameLoadsAsTheSameGame() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String name = GameSaver.getSaveName(ModeRegistry.MODE_SINGLE_RETRO_B);
		// No save exists for this mode yet, and loadSave returns null for a missing one.
		assertFalse(GameSaver.hasSave(context, name));
		assertNull(GameSaver.loadSave(context, name));

		Game game = newGame();
		NoOpClientCommunications cc = new NoOpClientCommunications();
		ActionCycle cycle = new ActionCycle(cc, 0, game);
		// The recorder takes the delegate callbacks while the cycle advances.
		cc.delegate = new EngineTest.Recorder();
		cc.start();
		// A hundred steps of 0.6 advance the game by 60 in all before it is saved.
		for (int i = 0; i < 100; i++)
			cycle.advance(0.6);
		GameSaver.saveGame(context, name, game);
		assertTrue(GameSaver.hasSave(context, name));

		GameResult saved = GameSaver.loadSave(context, name);
		assertEquals(game.info.score, saved.getGameInformation(0).score);
		Game loaded = newGame();
		saved.restore(loaded);
		assertTrue(Arrays.deepEquals(game.board.field(), loaded.board.field()));
		assertEquals(game.fallingCells.falling().pos.y, loaded.fallingCells.falling().pos.y);
		// The seed is compared by its low 32 bits, after the cast to int.
		assertArrayEquals(new int[] { game.info.level, game.info.clears, (int) game.info.seed },
				new int[] { loaded.info.level, loaded.info.clears, (int) loaded.info.seed });
	}
}
