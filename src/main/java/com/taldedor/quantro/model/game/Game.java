package com.taldedor.quantro.model.game;

import com.taldedor.quantro.core.CellRules;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.model.state.GameSystem;
import com.taldedor.quantro.model.systems.action.ActionSystem;
import com.taldedor.quantro.model.systems.attack.AttackSystem;
import com.taldedor.quantro.model.systems.board.BoardSystem;
import com.taldedor.quantro.model.systems.clear.ClearSystem;
import com.taldedor.quantro.model.systems.level.LevelSystem;
import com.taldedor.quantro.model.systems.piece.PieceSystem;
import com.taldedor.quantro.model.systems.score.ScoreSystem;
import com.taldedor.quantro.model.systems.spawn.SpawnSystem;
import com.taldedor.quantro.model.systems.timing.AbstractTimingSystem;
import com.taldedor.quantro.model.systems.trigger.TriggerSystem;
import com.taldedor.quantro.model.systems.unlock.SystemBase;

import java.io.Serializable;

/**
 * One player's game: its information and the systems its mode makes for it. The board holds
 * the locked blocks and fallingCells the piece in motion; an ActionCycle plays it.
 */
public class Game {

	public final GameInformation info;
	public final CellRules rules;
	public final BoardSystem board;
	public final PieceSystem fallingCells;
	public final ActionSystem actions;
	public final AbstractTimingSystem timing;
	public final SystemBase unlock;
	public final SpawnSystem spawn;
	public final ClearSystem clear;
	public final LevelSystem level;
	public final ScoreSystem score;
	public final AttackSystem attack;
	public final TriggerSystem trigger;

	public Game(GameInformation info) {
		this.info = info;
		rules = ModeRegistry.getCellRules(info);
		board = ModeRegistry.createBoardSystem(info, rules);
		fallingCells = ModeRegistry.createPieceSystem(info, rules,
				ModeRegistry.createPieceBag(info), ModeRegistry.createNextPieceBag(info));
		actions = ModeRegistry.createActionSystem(info, rules);
		timing = ModeRegistry.createTimingSystem(info, rules);
		unlock = ModeRegistry.createUnlockSystem(info, rules);
		spawn = ModeRegistry.createSpawnSystem(info, rules);
		clear = ModeRegistry.createClearSystem(info, rules);
		level = ModeRegistry.createLevelSystem(info, rules);
		score = ModeRegistry.createScoreSystem(info, rules);
		attack = ModeRegistry.createAttackSystem(info, rules);
		trigger = ModeRegistry.createTriggerSystem(this, info, rules, actions, board, unlock, score);
	}

	/**
	 * The systems whose states getOtherStates gives, in its order; absent ones are null.
	 */
	private GameSystem[] others() {
		return new GameSystem[] { actions, timing, unlock, spawn, clear, level, score, attack, trigger };
	}

	public static int getOtherStateCount() {
		return 9;
	}

	/**
	 * A copy of the game information.
	 */
	public Serializable getState() {
		GameInformation copy = new GameInformation(info.gameSettings);
		copy.copyFrom(info);
		return copy;
	}

	public void setState(Serializable s) {
		info.copyFrom((GameInformation) s);
	}

	/**
	 * Copies of the other systems' states, getOtherStateCount() of them (null for an absent
	 * system).
	 */
	public Serializable[] getOtherStates() {
		GameSystem[] systems = others();
		Serializable[] states = new Serializable[systems.length];
		for (int i = 0; i < systems.length; i++)
			states[i] = systems[i] == null ? null : systems[i].getStateCopy();
		return states;
	}

	public void setOtherStates(Serializable[] states) {
		GameSystem[] systems = others();
		for (int i = 0; i < systems.length; i++)
			if (systems[i] != null)
				systems[i].setState(states[i]);
	}

	/**
	 * Brings what is derived from the states up to date after they were set.
	 */
	public void refresh() {
		fallingCells.refresh();
	}
}
