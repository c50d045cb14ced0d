package com.taldedor.quantro.utils.tables;

import java.io.Serializable;

/**
 * A value per level (index = level - 1), in seconds for the timing tables. Levels past the
 * table's end take its last value.
 */
public class LevelTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double[] values;

	/**
	 * @param values comma-separated numbers, as a mode file gives them
	 */
	public LevelTable(String values) {
		String[] s = values.split(",");
		this.values = new double[s.length];
		for (int i = 0; i < s.length; i++)
			this.values[i] = Double.parseDouble(s[i].trim());
	}

	public double valueAt(int index) {
		return values[Math.max(0, Math.min(index, values.length - 1))];
	}
}
