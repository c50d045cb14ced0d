/*
 * Robolectric checks of two screens: the main menu's help button, which opens the HTML viewer on
 * the help page packaged as a raw resource, and the developer console's dialogs. The console part
 * checks that a dialog button shows a toast and closes its dialog, and that a dialog dismissed
 * directly, not through the dialog manager, can be shown again by it.
 */
package com.taldedor.quantro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.taldedor.quantro.view.button.strip.MainMenuButtonStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HelpAndConsoleTest {

	@Test
	public void helpItemOpensTheShippedHelpPage() throws Exception {
		MainMenuActivity menu = MainMenuActivityTest.startMenu();
		ListView root = menu.listViews[0];
		((MainMenuButtonStrip) root.getAdapter().getView(1, null, root)).getButton(0).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		HtmlViewerActivity viewer = Robolectric.buildActivity(HtmlViewerActivity.class, intent).setup().get();
		// Idling lets the viewer's posted page load run before the loaded URL is read.
		shadowOf(Looper.getMainLooper()).idle();

		WebView webView = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		// The WebView is the content's first child; its URL names the raw help resource, and that
		// resource must contain the help heading.
		assertEquals("file:///android_res/raw/help.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(new String(viewer.getResources().openRawResource(R.raw.help).readAllBytes()).contains("<h1>Help</h1>"));
	}

	@Test
	public void consoleDialogButtonsToastAndCloseAndSelfDismissalsAreForgotten() {
		DeveloperConsoleActivity console = Robolectric.buildActivity(DeveloperConsoleActivity.class).setup().get();
		// The view tagged "1" opens a dialog whose neutral button shows the toast "Maybe" and
		// closes it.
		console.findViewById(android.R.id.content).findViewWithTag("1").performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Maybe", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());

		// dialog 2 closed by itself (not through the manager) can be shown again.
		console.dialogManager.showDialog(2);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.dismiss();
		// Idling lets the dismissal's callbacks run before the manager is asked for dialog 2
		// again.
		shadowOf(Looper.getMainLooper()).idle();
		console.dialogManager.showDialog(2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
