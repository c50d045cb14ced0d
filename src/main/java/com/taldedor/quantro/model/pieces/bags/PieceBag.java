package com.taldedor.quantro.model.pieces.bags;

import java.io.Serializable;
import java.util.Random;

/**
 * Deals piece types in random order, every type once per round ("bag"), from a seeded generator.
 */
public class PieceBag implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Random random;
	private final int[] bag;
	private int index;

	public PieceBag(int types, long seed) {
		random = new Random(seed);
		bag = new int[types];
		index = types;
	}

	public int next() {
		if (index == bag.length) {
			for (int i = 0; i < bag.length; i++) {
				int j = random.nextInt(i + 1);
				bag[i] = bag[j];
				bag[j] = i;
			}
			index = 0;
		}
		return bag[index++];
	}
}
