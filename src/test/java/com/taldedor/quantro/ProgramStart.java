package com.taldedor.quantro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taldedor.keyserver.KeyServer;
import com.taldedor.quantro.view.controls.TouchControl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start, with Robolectric as its host: starts the LAUNCHER
 * activity, prints the texts the screen shows and writes a PNG of it
 * (target/screens/), then taps each view named in the system property "taps"
 * (comma-separated: a view's id name or its text), printing and writing after
 * each.  Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

	private Activity activity;
	private org.robolectric.android.controller.ActivityController<? extends Activity> controller;
	private int toasts = 0, scans = 0;
	// the screens under this one, each with the intent that started the one above it
	private final ArrayList<Object[]> under = new ArrayList<Object[]>();
	private Object sms = null, radio = null;

	@Test
	public void start() throws Exception {
		// The stand-in servers the walk needs, on 127.0.0.1, set as the servers.
		KeyServer keyServer = new KeyServer();
		com.taldedor.challengeserver.ChallengeServer challengeServer = new com.taldedor.challengeserver.ChallengeServer();
		// The host's contacts, which the number picker answers from.
		HostContacts.register();
		MediaScannerHost.register();
		// The device's ID, which the host leaves unset.
		android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
				.edit().putString(QuantroPreferences.PREFERENCE_KEY_SERVER, keyServer.url())
				.putString(QuantroPreferences.PREFERENCE_CHALLENGE_SERVER_URL, challengeServer.start()).commit();
		com.taldedor.quantro.lobby.LobbyTestAccess.scanLoopback();
		// Lobby ports free on this machine, which other programs may share.
		try (java.net.ServerSocket tcp = new java.net.ServerSocket(0); java.net.DatagramSocket udp = new java.net.DatagramSocket(0)) {
			com.taldedor.quantro.main.LobbyService.LOBBY_PORT = tcp.getLocalPort();
			com.taldedor.quantro.main.LobbyService.SCAN_PORT = udp.getLocalPort();
		}
		// -Dhost=<name>: another device on this network hosts a WiFi lobby of that name.
		com.taldedor.quantro.main.LobbyService otherDevice = Robolectric.buildService(com.taldedor.quantro.main.LobbyService.class).create().get();
		if (System.getProperty("host") != null)
			otherDevice.host(System.getProperty("host"), 2);
		// The lobby web server and match-making stand-ins, the web server set as the lobby server;
		// -DinternetHost=<name>: another device hosts an internet lobby of that name.
		com.taldedor.servers.MatchmakingServer matchmaker = new com.taldedor.servers.MatchmakingServer();
		com.taldedor.servers.LobbyWebServer lobbyServer = new com.taldedor.servers.LobbyWebServer(matchmaker.getAddress());
		QuantroPreferences.setLobbyServer(org.robolectric.RuntimeEnvironment.getApplication(), lobbyServer.getUrl());
		com.taldedor.quantro.lobby.MutableInternetLobby internet = null;
		if (System.getProperty("internetHost") != null) {
			com.taldedor.quantro.lobby.LobbyOpener opener = new com.taldedor.quantro.lobby.LobbyOpener().setHost(System.getProperty("internetHost"))
					.setName(System.getProperty("internetHost")).setDescription("").setPublic(true).setPrivate(false).setMaxPlayers(2);
			internet = opener.confirm(opener.createWorkOrder());
			otherDevice.host(System.getProperty("internetHost"), 2, internet);
		}
		// -Dopponent=<name> (with -Dhost or -DinternetHost): that device's player is in its room, votes for every mode and plays
		// the games launched there by itself.
		if (System.getProperty("opponent") != null) {
			android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(otherDevice);
			prefs.edit().putString(LobbyActivity.PREFERENCE_PLAYER_NAME, System.getProperty("opponent")).commit();
			shadowOf(otherDevice.getApplication()).setComponentNameAndServiceForBindService(null, otherDevice.onBind(null));
			opponent = Robolectric.buildActivity(LobbyActivity.class, new Intent(otherDevice, LobbyActivity.class)
					.putExtra(LobbyActivity.INTENT_EXTRA_HOST, true).putExtra(LobbyActivity.INTENT_EXTRA_INTERNET_LOBBY, internet)
					.putExtra(LobbyActivity.INTENT_EXTRA_LOBBY_NAME, System.getProperty("host", System.getProperty("internetHost"))))
					.setup().get();
			while (otherDevice.getLobby().playerSlot < 0)
				settle();
			for (int mode : otherDevice.getLobby().getGameModes())
				otherDevice.vote(mode, true);
			prefs.edit().remove(LobbyActivity.PREFERENCE_PLAYER_NAME).commit();
		}
		// The host creates the lobby service that the lobby room binds; its WiFi scans reach this machine.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null,
				Robolectric.buildService(com.taldedor.quantro.main.LobbyService.class).create().get().onBind(null));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.taldedor.quantro");
		String launcherClass = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo.name;
		open(launcher.setClassName("com.taldedor.quantro", System.getProperty("intent", launcherClass)));
		show(0, "start");
		String taps = System.getProperty("taps", "");
		int step = 1;
		for (String tap : taps.split(",")) {
			if (tap.trim().length() == 0)
				continue;
			// "name*": tap it again and again while the screen shows it
			String name = tap.trim().replaceFirst("\\*$", "");
			do {
				tap(name);
				show(step++, name);
			} while (tap.trim().endsWith("*") && step < 200 && find(name) != null);
		}
		keyServer.stop();
		challengeServer.stop();
		otherDevice.stop();
		lobbyServer.stop();
		matchmaker.close();
	}

	/** The opponent's lobby room (-Dopponent). */
	private LobbyActivity opponent;

	private void open(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup();
		activity = controller.get();
	}

	private void settle() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
			if (opponentsGame(shadowOf(activity).peekNextStartedActivity()))
				shadowOf(activity).getNextStartedActivity();
		}
	}

	/**
	 * Whether 'started' is the opponent's game screen, which then runs off this screen.
	 */
	private boolean opponentsGame(Intent started) {
		if (opponent == null || started == null || !System.getProperty("opponent").equals(started.getStringExtra(GameActivity.INTENT_EXTRA_NAME)))
			return false;
		Robolectric.buildActivity(OpponentGame.class, started).setup();
		return true;
	}

	/** The opponent's game screen, whose result screen runs off this screen too. */
	public static class OpponentGame extends GameActivity {
		@Override
		public void startActivityForResult(Intent intent, int requestCode) {
			Robolectric.buildActivity(ExamineGameResultActivity.class, intent).setup();
		}
	}

	/**
	 * The views on screen, top first: the last shown dialog still showing, then the activity.
	 */
	private List<View> screen() {
		List<View> views = new ArrayList<View>();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0 && views.isEmpty(); i--)
			if (dialogs.get(i).isShowing() && ownedBy(dialogs.get(i).getContext()))
				views.add(dialogs.get(i).getWindow().getDecorView());
		views.add(activity.getWindow().getDecorView());
		return views;
	}

	private View find(String name) {
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		View target = null;
		for (View root : screen())
			if (target == null)
				target = id != 0 ? root.findViewById(id) : findText(root, name);
		return target;
	}

	/**
	 * Runs the services started since the last step, as the host would, then lets the screen settle.
	 */
	private void runServices() throws Exception {
		settle();
		for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedService()) != null; settle()) {
			android.app.Service service = Robolectric.buildService(Class.forName(i.getComponent().getClassName())
					.asSubclass(android.app.Service.class), i).create().get();
			if (!(service instanceof android.app.IntentService)) {
				service.onStartCommand(i, 0, 1);
				continue;
			}
			java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(service, i);
		}
	}

	/**
	 * Whether a dialog's context is the screen's (the host leaves a closed screen's dialogs showing).
	 */
	private boolean ownedBy(android.content.Context c) {
		while (c != activity && c instanceof android.content.ContextWrapper)
			c = ((android.content.ContextWrapper) c).getBaseContext();
		return c == activity;
	}

	private void tap(String name) throws Exception {
		if (name.indexOf('=') > 0) {
			// "id=text" types the text, key by key, into the view with that id name (on a showing dialog first).
			String[] typed = name.split("=", 2);
			TextView field = (TextView) find(typed[0]);
			field.setText("");
			for (char c : typed[1].toCharArray())
				field.append(String.valueOf(c));
			settle();
			return;
		}
		if (name.startsWith("sms:")) {
			// "sms:number:text": the host's radio receives that SMS
			String[] sms = name.split(":", 3);
			activity.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
					new Object[] { com.taldedor.quantro.main.ChallengeServicesTest.deliverPdu(sms[1], sms[2]) }),
					null, null, null, Activity.RESULT_OK, null, null);
			runServices();
			return;
		}
		View target = find(name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (name.equals("wait"))
			;	// the screen runs on for a while
		else if (target == null && name.equals("back") && dialog != null && dialog.isShowing())
			dialog.onBackPressed();
		else if (target == null && name.equals("back"))
			activity.onBackPressed();
		else if (target == null)
			throw new IllegalArgumentException("nothing to tap named " + name);
		else if (target instanceof TouchControl)
			touch(target);
		else {
			while (!target.isClickable() && target.isEnabled() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView))
				target = (View) target.getParent();
			if (!target.isEnabled()) {
				System.out.println("(" + name + " is not enabled)");
				return;
			}
			if (!target.isClickable() && target.getParent() instanceof AdapterView) {
				// a list row: the list takes the tap
				AdapterView<?> list = (AdapterView<?>) target.getParent();
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
			} else
				target.performClick();
		}
		settle();
		while (true) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && Intent.ACTION_PICK.equals(next.getAction())) {
				// the host's picker answers with its contact's number
				shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent().setData(
						android.net.Uri.withAppendedPath(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
			} else if (opponentsGame(next)) {
				continue;
			} else if (next != null && next.getComponent() != null) {
				// the screen below is paused, then stopped once the new one shows, as the host would
				under.add(new Object[] { controller.pause(), next });
				open(next);
				((org.robolectric.android.controller.ActivityController<?>) under.get(under.size() - 1)[0]).stop();
			} else if (activity.isFinishing() && !under.isEmpty()) {
				// the screen below comes back, takes the closed one's result and runs again
				controller.pause().stop().destroy();
				Object[] below = under.remove(under.size() - 1);
				controller = (org.robolectric.android.controller.ActivityController<? extends Activity>) below[0];
				controller.restart();
				shadowOf(controller.get()).receiveResult((Intent) below[1], shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
				activity = controller.resume().get();
			} else
				break;
			settle();
		}
		if (activity.isFinishing())
			System.out.println("(the screen closed)");
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getDefault())
				.getLastSentTextMessageParams();
		if (sent != null && sent != radio) {
			// the host's radio sends the SMS and reports so
			radio = sent;
			sent.getSentIntent().send(Activity.RESULT_OK);
		}
		runServices();
	}

	/**
	 * A finger down and up on the middle of 'view', through the window.
	 */
	private void touch(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static View findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void texts(View view, List<String> out) throws Exception {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof WebView) {
			// the host draws no web page: print the shipped page's text instead.
			String url = shadowOf((WebView) view).getLastLoadedUrl();
			out.add("[page " + url + "]");
			String raw = "file:///android_res/raw/";
			if (url != null && url.startsWith(raw))
				out.add(new String(view.getResources().openRawResource(view.getResources().getIdentifier(
						url.substring(raw.length()).replaceFirst("\\..*", ""), "raw", view.getContext().getPackageName()))
						.readAllBytes()).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	private void show(int step, String label) throws Exception {
		settle();
		List<View> views = screen();
		View window = views.get(views.size() - 1);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		List<String> shown = new ArrayList<String>();
		for (int i = views.size() - 1; i >= 0; i--) {
			View view = views.get(i);
			canvas.save();
			canvas.translate((window.getWidth() - view.getWidth()) / 2, (window.getHeight() - view.getHeight()) / 2);
			view.draw(canvas);
			canvas.restore();
			if (i == 0 && views.size() > 1)
				shown.add("[dialog]");
			texts(view, shown);
		}
		File png = new File("target/screens/" + step + ".png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + step + " (" + label + "): " + activity.getClass().getSimpleName() + ", " + png);
		for (String text : shown)
			System.out.println("   " + text);
		if (ShadowToast.shownToastCount() > toasts)
			System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
		toasts = ShadowToast.shownToastCount();
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getDefault())
				.getLastSentTextMessageParams();
		if (sent != null && sent != sms)
			System.out.println("   [sms to " + sent.getDestinationAddress() + "] " + sent.getText());
		sms = sent;
		for (; scans < MediaScannerHost.scanned.size(); scans++) {
			// a file the media scanner was asked to scan, copied where it can be opened
			File scanned = new File(MediaScannerHost.scanned.get(scans)), copy = new File("target/screens/" + scanned.getName());
			java.nio.file.Files.copy(scanned.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			System.out.println("   [media scan] " + scanned + ", copied to " + copy);
		}
	}
}
