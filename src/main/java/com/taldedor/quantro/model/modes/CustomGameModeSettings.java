package com.taldedor.quantro.model.modes;

import java.io.Serializable;

/**
 * A player's custom mode: an id (its mode group), the base of the templates it is made from
 * (that of the built-in modes it varies), whether it may be played by several players, and what
 * it changes: its name, its description and the field's size.
 */
public class CustomGameModeSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final int base;
	private final boolean multiplayer;
	private final String name;
	private final String description;
	private final int rows;
	private final int cols;

	public CustomGameModeSettings(int id, int base, boolean multiplayer, String name, int rows, int cols) {
		this(id, base, multiplayer, name, "", rows, cols);
	}

	public CustomGameModeSettings(int id, int base, boolean multiplayer, String name, String description, int rows, int cols) {
		this.id = id;
		this.base = base;
		this.multiplayer = multiplayer;
		this.name = name;
		this.description = description;
		this.rows = rows;
		this.cols = cols;
	}

	public int getId() { return id; }
	public int getBase() { return base; }
	public boolean allowsMultiplayer() { return multiplayer; }
	public String getName() { return name; }
	public String getDescription() { return description; }
	public int getRows() { return rows; }
	public int getCols() { return cols; }
}
