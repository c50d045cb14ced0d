package com.taldedor.quantro.model;

import android.content.Context;

import com.taldedor.quantro.model.game.Game;
import com.taldedor.quantro.model.game.GameResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps saved games in the app's private files, one per name: the game's result, with the
 * state it resumes from.
 */
public class GameSaver {

	public static String getSaveName(Integer mode) {
		return "saved_game_" + mode;
	}

	public static boolean hasSave(Context context, String name) {
		return new File(context.getFilesDir(), name).exists();
	}

	public static void saveGame(Context context, String name, Game game) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
		try {
			out.writeObject(new GameResult(game));
		} finally {
			out.close();
		}
	}

	/**
	 * @return the saved game, or null if there is none that can be read
	 */
	public static GameResult loadSave(Context context, String name) {
		try {
			FileInputStream fis = context.openFileInput(name);
			ObjectInputStream in;
			try {
				in = new ObjectInputStream(fis);
			} catch (IOException e) {
				fis.close();
				throw e;
			}
			try {
				return (GameResult) in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}
}
