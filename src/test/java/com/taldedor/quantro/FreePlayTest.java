/*
 * Robolectric tests of the free-play mode list and the custom-mode editor, driven through the real
 * activities on the main looper. Helpers find a row by its exact visible text in the view tree,
 * click that text's parent row, and press alert dialog buttons, draining the main looper
 * afterwards; waits reuse runUntil from GameScreensTest. The tests cover resuming a saved game
 * versus asking for new settings, an unreadable save, timed and premium unlocks, and making,
 * saving and reloading a custom mode. The custom modes registered in ModeRegistry are cleared
 * after each test.
 */
package com.taldedor.quantro;

import static com.taldedor.quantro.GameScreensTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldedor.quantro.model.GameSaver;
import com.taldedor.quantro.model.game.Game;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.game.GameSettings;
import com.taldedor.quantro.model.modes.CustomGameModeSettings;
import com.taldedor.quantro.model.modes.ModeRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class FreePlayTest {

	/**
	 * Runs after every test because registerCustomModes is a static call, so modes registered by
	 * one test would otherwise still be listed in the next.
	 */
	@After
	public void forgetCustomModes() {
		ModeRegistry.registerCustomModes(new ArrayList<CustomGameModeSettings>());
	}

	/** The text view showing 'text' under 'view', or null. */
	static TextView find(View view, String text) {
		// Depth-first in child order, testing the view itself before its children, so the first
		// match in layout order wins; the text must match exactly.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return (TextView) view;
		// The instanceof test in the loop condition ends the search at a plain View without
		// visiting any children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Free play, once its mode list shows 'row'; then taps that row. */
	static FreePlayGameManagerActivity tapMode(String row) throws Exception {
		// setup() takes the activity through create, start and resume, so its list is laid out
		// before it is searched.
		FreePlayGameManagerActivity freePlay = Robolectric.buildActivity(FreePlayGameManagerActivity.class).setup().get();
		View content = freePlay.findViewById(android.R.id.content);
		// The row may only appear after later looper work, so it is polled for rather than looked
		// up once.
		runUntil(() -> find(content, row) != null);
		((View) find(content, row).getParent()).performClick();
		return freePlay;
	}

	/**
	 * Presses a button of the most recently shown dialog, then idles the main looper so that work
	 * posted by the click has run before the caller checks anything.
	 */
	static void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theListMarksASaveAndATapResumesItOrOpensANewGame() throws Exception {
		// Builds a fresh Retro B game and saves it under that mode's save name, so the list opened
		// next finds a save for Retro B.
		Game game = new Game(new GameInformation(new GameSettings(ModeRegistry.MODE_SINGLE_RETRO_B)).finalizeConfiguration());
		GameSaver.saveGame(RuntimeEnvironment.getApplication(), GameSaver.getSaveName(ModeRegistry.MODE_SINGLE_RETRO_B), game);
		FreePlayGameManagerActivity freePlay = Robolectric.buildActivity(FreePlayGameManagerActivity.class).setup().get();

		View content = freePlay.findViewById(android.R.id.content);
		for (String mode : new String[] { "Quantro A", "Quantro B", "Quantro C", "Retro A", "Retro B", "Retro C" })
			runUntil(() -> find(content, mode) != null);
		// The save made above must be reported on its row as level 1, score 0.
		runUntil(() -> find(content, "Unlocked · saved game: level 1, score 0") != null);

		((View) find(content, "Retro B").getParent()).performClick();
		// The start may come from posted work, so this waits until one is recorded before taking
		// it.
		runUntil(() -> shadowOf(freePlay).peekNextStartedActivity() != null);
		Intent resumed = shadowOf(freePlay).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), resumed.getComponent().getClassName());
		// A tap on a mode with a save resumes it: the started GameActivity carries the saved
		// result.
		assertNotNull(resumed.getSerializableExtra(GameActivity.INTENT_EXTRA_GAME_RESULT));

		((View) find(content, "Quantro A").getParent()).performClick();
		// Quantro A has no save, so the tap asks for new-game settings for a result and passes the
		// mode id; the default of -1 makes a missing extra fail the check.
		IntentForResult settings = shadowOf(freePlay).getNextStartedActivityForResult();
		assertEquals(ModeRegistry.MODE_SINGLE_QUANTRO_A, settings.intent.getIntExtra(NewGameSettingsActivity.INTENT_EXTRA_GAME_MODE, -1));
	}

	@Test
	public void aSaveThatCantBeReadShowsDialog0AndOkClosesIt() throws Exception {
		// Three arbitrary bytes written under Quantro B's save name give a save file that exists
		// but can't be read back as a game.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(GameSaver.getSaveName(ModeRegistry.MODE_SINGLE_QUANTRO_B), 0);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		FreePlayGameManagerActivity freePlay = tapMode("Quantro B");
		runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After OK nothing has been started: the unreadable save neither resumes a game nor opens
		// the settings screen.
		assertNull(shadowOf(freePlay).getNextStartedActivity());
	}

	@Test
	public void timedUnlocksComeFirstExpireAndLockedModesOnlyOpenTheStore() throws Exception {
		// With the flag false and no timed entries, mode 999 is locked; with the flag true, the
		// same id with no timed entry is unlocked.
		FreePlayGameManagerActivity.UnlockState free = new FreePlayGameManagerActivity.UnlockState(false, new Hashtable<Integer, Long>());
		assertFalse(free.isUnlocked(999));
		assertTrue(new FreePlayGameManagerActivity.UnlockState(true, new Hashtable<Integer, Long>()).isUnlocked(999));

		Hashtable<Integer, Long> timed = new Hashtable<Integer, Long>();
		// Retro A's timed unlock ends one minute from now; Retro C's ended 1 ms ago, so it has
		// already expired.
		timed.put(ModeRegistry.MODE_SINGLE_RETRO_A, System.currentTimeMillis() + 60000);
		timed.put(ModeRegistry.MODE_SINGLE_RETRO_C, System.currentTimeMillis() - 1);
		// Only create() runs here, so unlockState can be replaced before start and resume build
		// the list with it.
		ActivityController<FreePlayGameManagerActivity> c = Robolectric.buildActivity(FreePlayGameManagerActivity.class).create();
		FreePlayGameManagerActivity freePlay = c.get();
		freePlay.unlockState = new FreePlayGameManagerActivity.UnlockState(false, timed);
		c.start().postCreate(null).resume().visible();
		View content = freePlay.findViewById(android.R.id.content);
		runUntil(() -> find(content, "Open for a limited time") != null && find(content, "Retro C") != null);
		View retroC = (View) find(content, "Retro C").getParent();
		// The status text is the row's third child (index 2); the expired timed unlock leaves
		// Retro C locked.
		assertEquals("Locked (premium)", ((TextView) ((ViewGroup) retroC).getChildAt(2)).getText().toString());

		// Choosing a locked mode opens the premium store at item 1 instead of starting a game.
		freePlay.onOptionSelected(freePlay.optionsView, ModeRegistry.MODE_SINGLE_RETRO_C);
		Intent store = shadowOf(freePlay).getNextStartedActivity();
		assertEquals(PremiumStoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(1, store.getIntExtra(PremiumStoreActivity.INTENT_EXTRA_ITEM, -1));
	}

	@Test
	public void aCustomModeIsMadeSavedRegisteredAndListed() throws Exception {
		FreePlayGameManagerActivity freePlay = Robolectric.buildActivity(FreePlayGameManagerActivity.class).setup().get();
		((View) find(freePlay.findViewById(android.R.id.content), "New custom mode")).performClick();
		// The "New custom mode" entry starts the editor, and that intent is reused to build it.
		Intent open = shadowOf(freePlay).getNextStartedActivity();
		CustomGameModeActivity editor = Robolectric.buildActivity(CustomGameModeActivity.class, open).setup().get();
		// Typing one character at a time, the name keeps only its first 16 characters of the 20.
		for (char c : "Twenty letters long!".toCharArray())
			editor.name.append(String.valueOf(c));
		assertEquals("Twenty letters l", editor.name.getText().toString());
		// An 81-character text is refused whole, leaving the description empty, whereas the name
		// above is cut short.
		editor.description.setText(new String(new char[81]));
		assertEquals("", editor.description.getText().toString());
		editor.description.setText("Mine");

		// Dialog 0 lists choices; clicking item 1 and then OK sets base to 1.
		editor.dialogManager.showDialog(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		click(DialogInterface.BUTTON_POSITIVE);
		editor.dialogManager.showDialog(2);	// reset, then keep: nothing changes
		click(DialogInterface.BUTTON_NEGATIVE);
		// Declining dialog 2 leaves base at the 1 chosen earlier.
		assertEquals(1, editor.base);
		// Confirming dialog 3 closes the editor; the steps below show the mode was saved.
		editor.dialogManager.showDialog(3);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());

		// Emptying the registry in memory means the row can only appear if the list reads the
		// custom modes back from storage.
		ModeRegistry.registerCustomModes(new ArrayList<CustomGameModeSettings>());
		FreePlayGameManagerActivity again = tapMode("Twenty letters l A");
		// The one saved mode yields three custom mode ids.
		assertEquals(3, ModeRegistry.getCustomModeIds(true, false).length);
		assertNotNull(find(again.findViewById(android.R.id.content), "Mine"));
		// The selected mode, built on base 1, has two panes.
		assertEquals(2, ModeRegistry.numberQPanes(again.selectedMode));
		// Tapping the custom mode asks for new-game settings for a result.
		assertNotNull(shadowOf(again).getNextStartedActivityForResult());

		// An editor opened on the saved mode's group, with name and base changed and dialog 2
		// confirmed, goes back to the saved values: the cut name and base 1.
		CustomGameModeActivity edit = Robolectric.buildActivity(CustomGameModeActivity.class, new Intent().putExtra(
				CustomGameModeActivity.INTENT_EXTRA_MODE_GROUP, ModeRegistry.getModeGroup(again.selectedMode))).setup().get();
		edit.name.setText("Other");
		edit.base = 0;
		edit.dialogManager.showDialog(2);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Twenty letters l", edit.name.getText().toString());
		assertEquals(1, edit.base);
	}
}
