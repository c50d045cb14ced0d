/*
 * Robolectric tests of the preferences screen and its static readers. The first test reaches the
 * screen through the main menu. It checks that a chosen controls layout is read back and that full
 * screen applies to a menu set up afterwards. The second drives the background options dialog
 * through selection, the premium lock and shuffle toggling. The third reads every helper's
 * default, then stores values and reads them again. The shared helpers tap a setting's row and
 * idle the main looper, so that each dialog exists before a test looks for the latest one.
 */
package com.taldedor.quantro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ListView;

import com.taldedor.quantro.content.Background;
import com.taldedor.quantro.content.Background.Template;
import com.taldedor.quantro.view.button.collage.BackgroundButtonCollage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuantroPreferencesTest {

	/**
	 * setup() runs the activity through its whole start-up lifecycle, so the preference list
	 * exists when tap searches it.
	 */
	private static QuantroPreferences open() {
		return Robolectric.buildActivity(QuantroPreferences.class).setup().get();
	}

	/**
	 * Taps the preferences screen's row of the setting key.
	 */
	private static void tap(QuantroPreferences screen, String key) {
		ListView list = screen.getListView();
		// Rows are matched by identity with the Preference object for the key. If no row matches,
		// nothing is clicked, and the test fails later when it looks up the dialog.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == screen.findPreference(key))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// Runs the work queued on the main thread, so a dialog opened by the click is showing
		// before the caller asks ShadowDialog for the latest one.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Finds the option row whose collage shows exactly this background.
	 */
	private static BackgroundButtonCollage collage(Dialog dialog, Background background) {
		ListView list = (ListView) dialog.findViewById(R.id.options_screen_list);
		// Only rows currently laid out as children of the list are searched.
		for (int i = 0; i < list.getChildCount(); i++) {
			BackgroundButtonCollage collage = (BackgroundButtonCollage) list.getChildAt(i).findViewById(R.id.button_collage_background);
			if (background.equals(collage.getContentBackground()))
				return collage;
		}
		// Failing with a message names the missing background, which a null collage would not.
		throw new AssertionError("no row for " + background);
	}

	@Test
	public void menuOpensThePreferencesWhoseChangesReachTheirReaders() throws Exception {
		MainMenuActivity menu = MainMenuActivityTest.startMenu();
		// The item position passed is the index of "preferences" in the menu's item names, so the
		// test follows wherever that item sits.
		menu.mmbs_onItemClick(null, Arrays.asList(menu.menuItemNames).indexOf("preferences"));
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(QuantroPreferences.class.getName(), started.getComponent().getClassName());
		// The screen is built from the intent the menu started, so it is the screen the menu asked
		// for.
		QuantroPreferences screen = Robolectric.buildActivity(QuantroPreferences.class, started).setup().get();

		tap(screen, QuantroPreferences.PREFERENCE_CONTROLS_LAYOUT);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(1, QuantroPreferences.getControlsLayout(screen));

		// the full-screen setting reaches every screen set up after it.
		tap(screen, QuantroPreferences.PREFERENCE_FULL_SCREEN);
		// A menu set up after the tap must carry the FLAG_FULLSCREEN bit in its window flags.
		int flags = MainMenuActivityTest.startMenu().getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void backgroundOptionsSelectShuffleAndLockPremiumBackgrounds() {
		QuantroPreferences screen = open();
		tap(screen, QuantroPreferences.PREFERENCE_BACKGROUND);
		Dialog options = ShadowDialog.getLatestDialog();
		// Two STANDARD backgrounds differing only in the second argument are used below, so a
		// row's status must follow the exact value, not just the template.
		Background standard = new Background(Template.STANDARD, 1), vivid = new Background(Template.VIVID, 0);

		collage(options, standard).performClick();
		assertEquals(standard, QuantroPreferences.getBackground(screen));
		// The selected status is checked as the suffix of the collage text: the picked row has it
		// and its STANDARD sibling does not.
		assertTrue(collage(options, standard).getText().toString().endsWith(screen.getString(R.string.background_status_selected)));
		assertFalse(collage(options, new Background(Template.STANDARD, 0)).getText().toString()
				.endsWith(screen.getString(R.string.background_status_selected)));

		// without premium a premium background stays locked: its tap shows the premium dialog,
		// whose button opens the store.
		collage(options, vivid).performClick();
		Dialog premium = ShadowDialog.getLatestDialog();
		assertTrue(premium.isShowing());
		// The locked tap leaves the earlier selection unchanged.
		assertEquals(standard, QuantroPreferences.getBackground(screen));
		((android.app.AlertDialog) premium).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(premium.isShowing());
		assertEquals(PremiumStoreActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// in shuffle mode a tap takes a background out of the shuffle or puts it back.
		options.findViewById(R.id.options_screen_shuffle).performClick();
		assertTrue(QuantroPreferences.getBackgroundShuffle(screen));
		collage(options, standard).performClick();
		assertFalse(QuantroPreferences.isBackgroundInShuffle(screen, standard));
		assertTrue(QuantroPreferences.isBackgroundInShuffle(screen, new Background(Template.STANDARD, 0)));
		collage(options, standard).performClick();
		assertTrue(QuantroPreferences.isBackgroundInShuffle(screen, standard));

		// with premium it is open.
		((QuantroApplication) screen.getApplication()).hasPremium = true;
		options.cancel();
		idle();
		tap(screen, QuantroPreferences.PREFERENCE_BACKGROUND);
		options = ShadowDialog.getLatestDialog();
		// The shuffle button is pressed again, and the vivid tap then selects vivid as the
		// background rather than toggling it in the shuffle.
		options.findViewById(R.id.options_screen_shuffle).performClick();
		collage(options, vivid).performClick();
		assertEquals(vivid, QuantroPreferences.getBackground(screen));
	}

	@Test
	public void helpersReadTheirDefaultsThenTheStoredSettings() {
		// Nothing is stored yet, so each reader returns its default; an unknown private long key
		// reads 0.
		Context c = RuntimeEnvironment.getApplication();
		assertTrue(QuantroPreferences.analyticsEnabled(c) && QuantroPreferences.getBackKeyFeedbackEnabled(c)
				&& QuantroPreferences.isStatsRecordingEnabled(c) && QuantroPreferences.isBackgroundChallengeRefreshEnabled(c)
				&& QuantroPreferences.isSmsChallengeReceiveEnabled(c));
		assertFalse(QuantroPreferences.isChallengeImportEnabled(c) || QuantroPreferences.isMpKeyRequested(c)
				|| QuantroPreferences.shouldRedeemTickets(c) || QuantroPreferences.getBackgroundShuffle(c));
		assertEquals(0, QuantroPreferences.getControlsOption(c));
		assertEquals(0, QuantroPreferences.getPrivateLong(c, "k"));
		assertEquals(new Background(Template.STANDARD, 0), QuantroPreferences.getBackground(c));

		// commit() writes synchronously, so the reads below see the new values.
		PreferenceManager.getDefaultSharedPreferences(c).edit()
				.putBoolean(QuantroPreferences.PREFERENCE_ANALYTICS, false)
				.putBoolean(QuantroPreferences.PREFERENCE_BACK_KEY_FEEDBACK, false)
				.putBoolean(QuantroPreferences.PREFERENCE_STATS_RECORDING, false)
				.putBoolean(QuantroPreferences.PREFERENCE_CHALLENGE_REFRESH, false)
				.putBoolean(QuantroPreferences.PREFERENCE_CHALLENGE_SMS, false)
				.putBoolean(QuantroPreferences.PREFERENCE_CHALLENGE_IMPORT, true)
				.putString(QuantroPreferences.PREFERENCE_CONTROLS_OPTION, "1").commit();
		QuantroPreferences.setMPTesterRequested(c, true);
		// After these writes both isMpKeyRequested and shouldRedeemTickets read true, and the
		// private long round-trips: 5 written, 5 read.
		QuantroPreferences.setPrivateLong(c, "k", 5);
		assertFalse(QuantroPreferences.analyticsEnabled(c) || QuantroPreferences.getBackKeyFeedbackEnabled(c)
				|| QuantroPreferences.isStatsRecordingEnabled(c) || QuantroPreferences.isBackgroundChallengeRefreshEnabled(c)
				|| QuantroPreferences.isSmsChallengeReceiveEnabled(c));
		assertTrue(QuantroPreferences.isChallengeImportEnabled(c) && QuantroPreferences.isMpKeyRequested(c)
				&& QuantroPreferences.shouldRedeemTickets(c));
		assertEquals(1, QuantroPreferences.getControlsOption(c));
		assertEquals(5, QuantroPreferences.getPrivateLong(c, "k"));
	}
}
