/*
 * Tests MainMenuActivity under Robolectric. startMenu, which KeyManagerActivityTest also uses,
 * builds the launcher activity and pumps the main looper until setupTask is cleared and
 * listViewsReady is set. The tests then read the activity's fields directly to check page sizing,
 * paging into submenus and the static mergeToWidth split. They also check the start-up notice flag
 * from MainMenuWhatsNewTask and the reset-controls dialog.
 */
package com.taldedor.quantro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.taldedor.quantro.utils.VersionInfo;
import com.taldedor.quantro.view.button.strip.MainMenuButtonStrip;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainMenuActivityTest {

	/**
	 * Starts the launcher activity and runs its set-up chain to its end.
	 */
	static MainMenuActivity startMenu() throws InterruptedException {
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// At most 500 rounds of 10 ms looper time and 5 ms of real sleep. The loop ends as soon as
		// setupTask is null and listViewsReady is true.
		for (int i = 0; i < 500 && (activity.setupTask != null || !activity.listViewsReady); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		assertNull("set-up chain finished", activity.setupTask);
		return activity;
	}

	private static String titleOf(ListView list, int position) {
		// Adapter items are Integer indexes into menuItemTitles, not the titles themselves.
		return ((MainMenuActivity) list.getContext()).menuItemTitles[(Integer) list.getAdapter().getItem(position)];
	}

	@Test
	public void launcherShowsTheMenuAndPagesIntoSubMenus() throws Exception {
		MainMenuActivity activity = startMenu();
		// items per page follow the flipper's measured height.
		assertEquals((int) Math.floor(activity.viewFlipper.getMeasuredHeight() / activity.getMenuItemHeight(activity.getResources())),
				activity.itemsPerPage);
		// This keeps the check above from passing only because both sides are 0, as they would be
		// with a zero measured height.
		assertTrue(activity.itemsPerPage > 0);

		ListView root = activity.listViews[0];
		assertEquals("Options", titleOf(root, 0));
		((MainMenuButtonStrip) root.getAdapter().getView(0, null, root)).getButton(0).performClick();
		// Clicking button 0 of the "Options" row moves the flipper to page 1.
		assertEquals(1, activity.currentPage);
		assertEquals("Reset controls", titleOf(activity.listViews[1], 0));
		// a tap on title bar button 0 does nothing.
		activity.titleBarStrip.getButton(0).performClick();
		assertEquals(1, activity.currentPage);

		activity.onBackPressed();
		assertEquals(0, activity.currentPage);
	}

	@Test
	public void longMenusContinueUnderMoreItems() {
		// Menu 0 has five items, and slots 1 to 5 are empty.
		int[][] hierarchy = { { 1, 2, 3, 4, 5 }, null, null, null, null, null };
		// At width 3, menu 0 keeps two items and gains the new index 6 (the old length). Index 6
		// points at a new menu holding the remaining three items, which grows the array to 7.
		int[][] merged = MainMenuActivity.mergeToWidth(hierarchy, 3);
		assertArrayEquals(new int[] { 1, 2, 6 }, merged[0]);
		assertArrayEquals(new int[] { 3, 4, 5 }, merged[6]);
		assertEquals(7, merged.length);
		// a menu that fits stays as it is.
		assertArrayEquals(hierarchy[0], MainMenuActivity.mergeToWidth(hierarchy, 5)[0]);
	}

	@Test
	public void startUpNoticeIsPremiumUnlockThenWhatsNewOncePerVersion() throws Exception {
		MainMenuActivity activity = startMenu();
		// the first start showed the premium-unlock notice, not what's new.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		MainMenuWhatsNewTask task = new MainMenuWhatsNewTask(activity);
		// Before the notice is answered, the flag is 10001.
		assertEquals(Integer.valueOf(10001), task.computeWhatsNewFlag());

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After pressing positive, the flag becomes null, so nothing is due.
		assertNull(task.computeWhatsNewFlag());

		// Setting the last seen version to one below the current version code makes the app look
		// upgraded, which gives flag 10000.
		QuantroPreferences.putInt(activity, "com.taldedor.quantro.dialog.GlobalDialog.PREFERENCE_LAST_WHATS_NEW",
				VersionInfo.getVersionCode(activity) - 1);
		assertEquals(Integer.valueOf(10000), task.computeWhatsNewFlag());
	}

	@Test
	public void resetControlsDialogResetsTheControlPreferences() throws Exception {
		MainMenuActivity activity = startMenu();
		// A non-default layout is stored first so that the reset can be seen: afterwards the
		// preference reads back as the default -1.
		QuantroPreferences.putInt(activity, QuantroPreferences.PREFERENCE_CONTROLS_LAYOUT, 2);
		activity.dialogManager.showDialog(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(-1, QuantroPreferences.getInt(activity, QuantroPreferences.PREFERENCE_CONTROLS_LAYOUT, -1));
		assertFalse(dialog.isShowing());
		// The toast confirms the controls are being updated.
		assertEquals(activity.getString(R.string.main_menu_toast_updating_controls), ShadowToast.getTextOfLatestToast());
	}
}
