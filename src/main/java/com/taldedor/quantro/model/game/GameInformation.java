package com.taldedor.quantro.model.game;

import com.taldedor.quantro.utils.ByteUtils;

import java.io.Serializable;

/**
 * What a game is and how far it has come: mode, level (from 1), rows cleared, score and the
 * seed of its pieces, with the settings it was started with.
 */
public class GameInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int BYTES = 4 * 4 + 8 * 2;

	public int mode;
	public int level;
	public int firstLevel;
	public int clears;
	public long score;
	public long seed;
	public GameSettings gameSettings;

	public GameInformation(int mode, int level) {
		this.mode = mode;
		this.level = this.firstLevel = level;
		this.gameSettings = new GameSettings(mode);
		this.seed = System.nanoTime();
	}

	public GameInformation(GameSettings settings) {
		this(settings.getMode(), settings.getLevel());
		this.gameSettings = settings;
	}

	/**
	 * Seals the settings; the information is ready for a game.
	 */
	public GameInformation finalizeConfiguration() {
		gameSettings.seal();
		return this;
	}

	/**
	 * Writes mode, level, first level, clears, score and seed, or only measures them when
	 * 'buf' is null. Returns the bytes written.
	 */
	public int writeToBytes(byte[] buf, int off, int bound) {
		if (buf != null && off + BYTES > bound)
			throw new IndexOutOfBoundsException("GameInformation needs " + BYTES + " bytes from " + off + ", bound " + bound);
		if (buf != null) {
			ByteUtils.writeInt(mode, buf, off);
			ByteUtils.writeInt(level, buf, off + 4);
			ByteUtils.writeInt(firstLevel, buf, off + 8);
			ByteUtils.writeInt(clears, buf, off + 12);
			ByteUtils.writeLong(score, buf, off + 16);
			ByteUtils.writeLong(seed, buf, off + 24);
		}
		return BYTES;
	}

	public int readFromBytes(byte[] buf, int off) {
		mode = ByteUtils.readInt(buf, off);
		level = ByteUtils.readInt(buf, off + 4);
		firstLevel = ByteUtils.readInt(buf, off + 8);
		clears = ByteUtils.readInt(buf, off + 12);
		score = ByteUtils.readLong(buf, off + 16);
		seed = ByteUtils.readLong(buf, off + 24);
		return BYTES;
	}

	/**
	 * Copies the values that the byte form holds; the settings stay.
	 */
	public void copyFrom(GameInformation o) {
		mode = o.mode;
		level = o.level;
		firstLevel = o.firstLevel;
		clears = o.clears;
		score = o.score;
		seed = o.seed;
	}
}
