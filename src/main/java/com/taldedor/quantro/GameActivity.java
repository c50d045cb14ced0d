package com.taldedor.quantro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldedor.quantro.communications.connect.PeerConnection;
import com.taldedor.quantro.communications.connect.ApprovingPeerListener;
import com.taldedor.quantro.communications.connection.ClientConnection;
import com.taldedor.quantro.communications.connection.StatefulConnection;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.model.GameSaver;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.game.GameManager;
import com.taldedor.quantro.model.game.GameResult;
import com.taldedor.quantro.model.game.GameSettings;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.model.multiplayer.GameMessage;
import com.taldedor.quantro.utils.GameStatsRecorder;
import com.taldedor.quantro.view.controls.ControlsPanel;
import com.taldedor.quantro.view.controls.InvisibleControls;
import com.taldedor.quantro.view.game.GameView;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * The game screen: plays a single-player game of the settings in INTENT_EXTRA_GAME_SETTINGS
 * (resumed from INTENT_EXTRA_GAME_RESULT, when given) with touch controls below it. Pause opens
 * the pause menu (dialog 5), Back asks whether to quit (dialog 4); leaving saves the game. At
 * game over the result screen opens (GameEndRunnable, request 3), and its choice is acted on:
 * retry starts the same settings again, the others leave.
 * <p>
 * Given a game server's address (INTENT_EXTRA_SERVER), it plays a multiplayer game there
 * instead: as player INTENT_EXTRA_SLOT of INTENT_EXTRA_PLAYERS, with the game's nonce, the
 * player's personal nonce and name. The local game and the first other player's are shown side
 * by side; the local game starts once every player is there (PlayerNamesSetRunnable shows the
 * names), and ends on the result screen, for both, when either player's game is over or a player
 * quits. In an internet lobby's game (INTENT_EXTRA_INTERNET_LOBBY) the address is the match-making
 * server's, where the player meets the game server through a peer connection.
 */
public class GameActivity extends QuantroActivity {

	public static final String INTENT_EXTRA_GAME_SETTINGS = "com.taldedor.quantro.GameActivity.INTENT_EXTRA_GAME_SETTINGS";
	public static final String INTENT_EXTRA_GAME_RESULT = "com.taldedor.quantro.GameActivity.INTENT_EXTRA_GAME_RESULT";
	public static final String INTENT_EXTRA_SERVER = "com.taldedor.quantro.GameActivity.INTENT_EXTRA_SERVER";
	public static final String INTENT_EXTRA_NONCE = "com.taldedor.quantro.GameActivity.INTENT_EXTRA_NONCE";
	public static final String INTENT_EXTRA_PERSONAL_NONCE = "com.taldedor.quantro.GameActivity.INTENT_EXTRA_PERSONAL_NONCE";
	public static final String INTENT_EXTRA_NAME = "com.taldedor.quantro.GameActivity.INTENT_EXTRA_NAME";
	public static final String INTENT_EXTRA_SLOT = "com.taldedor.quantro.GameActivity.INTENT_EXTRA_SLOT";
	public static final String INTENT_EXTRA_PLAYERS = "com.taldedor.quantro.GameActivity.INTENT_EXTRA_PLAYERS";
	public static final String INTENT_EXTRA_INTERNET_LOBBY = "com.taldedor.quantro.GameActivity.INTENT_EXTRA_INTERNET_LOBBY";

	/**
	 * Whether the game screen fills the display.
	 */
	class DisplaySettings {
		boolean isFullScreen() {
			return QuantroPreferences.getBoolean(GameActivity.this, QuantroPreferences.PREFERENCE_FULL_SCREEN, false);
		}
	}

	/**
	 * The level, rows and score over the game.
	 */
	class Overlay {
		final TextView text = new TextView(GameActivity.this);

		void refresh() {
			text.setText(getString(R.string.game_status, gameInfo.level, gameInfo.clears, gameInfo.score));
		}
	}

	/**
	 * Players' names of a multiplayer game, which the multiplayer part provides; a
	 * single-player game has none (null).
	 */
	interface NameProvider {
		String[] getNames(int player);

		void setEnabled(boolean enabled);

		void update();
	}

	/**
	 * The names the game server gave; while enabled, the title shows them after the mode.
	 */
	class ServerNames implements NameProvider {
		private boolean enabled;

		public String[] getNames(int player) {
			return gameManager.getNames().clone();
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void update() {
			String mode = ModeRegistry.getModeName(gameInfo.mode);
			setTitle(enabled ? mode + ": " + String.join(" / ", getNames(0)) : mode);
		}
	}

	DialogManager dialogManager;
	Handler handler;
	GameManager gameManager;
	GameInformation gameInfo;
	GameView gameView;
	GameView endEffects;
	/**
	 * The other player's game, in a multiplayer game.
	 */
	GameView otherView;
	InvisibleControls defaultControls, alternateControls;
	ControlsPanel controlsPanel;
	View controlsContainer, overlayView, progressController;
	Overlay overlay;
	DisplaySettings displaySettings = new DisplaySettings();
	NameProvider nameProvider;
	boolean progressShown, menuShown, loading, showControls, showingResult;
	private boolean alternateShown, ending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(1, 1);
		dialogManager = new DialogManager(this);
		handler = new Handler();
		GameStatsRecorder.setContext(this);
		GameSettings settings = (GameSettings) getIntent().getSerializableExtra(INTENT_EXTRA_GAME_SETTINGS);
		if (settings == null)
			settings = new GameSettings(ModeRegistry.MODE_SINGLE_QUANTRO_A).seal();
		SocketAddress server = (SocketAddress) getIntent().getSerializableExtra(INTENT_EXTRA_SERVER);
		if (server == null)
			gameManager = new GameManager(settings, (GameResult) getIntent().getSerializableExtra(INTENT_EXTRA_GAME_RESULT));
		else
			gameManager = multiplayer(settings, server);
		gameInfo = gameManager.getGame().info;
		setTitle(ModeRegistry.getModeName(gameInfo.mode));

		overlay = new Overlay();
		gameView = endEffects = new GameView(this, gameManager.cycle, () -> overlay.refresh(),
				() -> { if (server == null) handler.post(new GameEndRunnable(this, 0, 100)); else endMultiplayer(); });
		if (server != null)
			otherView = new GameView(this, gameManager.other, () -> { }, () -> { });
		defaultControls = new InvisibleControls(this, "left", getString(R.string.game_left), "right",
				getString(R.string.game_right), "down", getString(R.string.game_down), "turn", getString(R.string.game_turn),
				"drop", getString(R.string.game_drop), "hold", getString(R.string.game_hold), "flip", getString(R.string.game_flip));
		alternateControls = new InvisibleControls(this, "turn", getString(R.string.game_turn), "left",
				getString(R.string.game_left), "drop", getString(R.string.game_drop), "right", getString(R.string.game_right),
				"down", getString(R.string.game_down), "hold", getString(R.string.game_hold), "flip", getString(R.string.game_flip));
		controlsPanel = new ControlsPanel(this, defaultControls, alternateControls);
		setContentView(layout());

		loading = showControls = true;
		new GameShowProgressRunnable(this).run();
		handler.post(new GameControlsStartRunnable(this));
		handler.post(new GameHideProgressRunnable(this));
		handler.post(new GameViewVisibilityRunnable(this));
		gameManager.start();
		if (otherView == null)
			gameView.start();
		else
			otherView.start();	// it only draws: the other player's game is played there
	}

	/**
	 * A multiplayer game's session, whose news are posted to this screen.
	 */
	private GameManager multiplayer(GameSettings settings, SocketAddress server) {
		Intent intent = getIntent();
		Nonce nonce = (Nonce) intent.getSerializableExtra(INTENT_EXTRA_NONCE);
		Nonce personal = (Nonce) intent.getSerializableExtra(INTENT_EXTRA_PERSONAL_NONCE);
		String name = intent.getStringExtra(INTENT_EXTRA_NAME);
		nameProvider = new ServerNames();
		InternetLobby internet = (InternetLobby) intent.getSerializableExtra(INTENT_EXTRA_INTERNET_LOBBY);
		try {
			StatefulConnection connection = internet == null ? new ClientConnection(server, GameMessage.class, nonce, personal, name)
					: new PeerConnection(new ApprovingPeerListener(), nonce + "/" + personal, server, internet, (byte) 2, personal, "", name, 0,
							GameMessage.class);
			connection.activate();
			return new GameManager(settings, intent.getIntExtra(INTENT_EXTRA_SLOT, 0), intent.getIntExtra(INTENT_EXTRA_PLAYERS, 2),
					connection, nonce, personal, name, () -> handler.post(new PlayerNamesSetRunnable(this)),
					() -> handler.post(this::endMultiplayer), () -> handler.post(new PlayerNamesResetRunnable(this)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A multiplayer game is over, for this player or another: this player leaves the game server,
	 * which tells the others, and the result screen shows both games.
	 */
	void endMultiplayer() {
		if (ending)
			return;
		ending = true;
		gameManager.stop();
		handler.post(new GameEndRunnable(this, 3, 100));
	}

	private View layout() {
		float dp = getResources().getDisplayMetrics().density;
		LinearLayout top = new LinearLayout(this);
		top.addView(overlay.text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button pause = new Button(this);
		pause.setText(R.string.game_pause);
		pause.setOnClickListener(v -> showMenu(5));
		top.addView(pause);

		FrameLayout controls = new FrameLayout(this);
		controls.addView(controlsPanel);
		controlsContainer = controls;

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(top);
		if (otherView == null)
			content.addView(gameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		else {
			LinearLayout games = new LinearLayout(this);
			games.addView(gameView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
			games.addView(otherView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			content.addView(games, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		content.addView(controls, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (64 * dp)));

		FrameLayout over = new FrameLayout(this);
		over.setBackgroundColor(0xA0000000);
		over.setVisibility(View.GONE);
		progressController = new ProgressBar(this);
		over.addView(progressController, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		overlayView = over;

		FrameLayout root = new FrameLayout(this);
		root.addView(content);
		root.addView(over);
		return root;
	}

	/**
	 * Pauses the game under the menu 'id' (4: quit?, 5: paused).
	 */
	void showMenu(int id) {
		if (menuShown || showingResult)
			return;
		new GameShowMenuRunnable(this).run();
		dialogManager.showDialog(id);
	}

	@Override
	public void onBackPressed() {
		showMenu(4);
	}

	/**
	 * Closes the menu and plays on; 'dismiss' takes its dialogs off the screen.
	 */
	void resumeGame(boolean dismiss) {
		if (dismiss) {
			dialogManager.dismissDialog(4);
			dialogManager.dismissDialog(5);
		}
		menuShown = false;
		overlayView.setVisibility(progressShown ? View.VISIBLE : View.GONE);
		gameView.resume();
	}

	/**
	 * A menu was cancelled (Back): it has closed by itself, and the game plays on.
	 */
	void cancelDialog() {
		dialogManager.onDialogDismissed(4);
		dialogManager.onDialogDismissed(5);
		resumeGame(false);
	}

	void quit() {
		quitGame(true);
	}

	/**
	 * Leaves the game screen, saving the game first with 'save'.
	 */
	void quitGame(boolean save) {
		if (save)
			saveGame();
		finish();
	}

	/**
	 * Switches between the default and the alternate controls.
	 */
	void switchControls() {
		alternateShown = !alternateShown;
		handler.post(alternateShown ? new GameAltControlsStartRunnable(this) : new GameControlsStartRunnable(this));
	}

	private void saveGame() {
		if (otherView != null)
			return;	// a multiplayer game is not resumed alone
		String name = GameSaver.getSaveName(gameInfo.mode);
		try {
			if (gameManager.cycle.isGameOver())
				deleteFile(name);
			else
				GameSaver.saveGame(this, name, gameManager.getGame());
		} catch (IOException e) {
			Log.w("GameActivity", "saving the game failed", e);
		}
	}

	/**
	 * A mode that its file doesn't enable is played with premium only: without it, the game
	 * pauses under the premium upsell (dialog 21), which opens the store or leaves.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!((QuantroApplication) getApplication()).hasPremium && !ModeRegistry.isModeEnabled(gameInfo)) {
			new GameShowMenuRunnable(this).run();
			dialogManager.showDialog(21);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!isFinishing()) {
			showMenu(5);
			saveGame();
		}
	}

	@Override
	protected void onDestroy() {
		gameView.stop();
		if (otherView != null)
			otherView.stop();
		new GameSessionStopRunnable(this).run();
		super.onDestroy();
	}

	/**
	 * The result screen's choice: retry (1) and replay (2, 3) start the same settings again (a
	 * local game's);
	 * close (0) and quit (4) leave.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 3)
			return;
		saveGame();
		int choice = data == null ? 0 : data.getIntExtra(ExamineGameResultActivity.INTENT_RESULT_EXTRA, 0);
		if (choice >= 1 && choice <= 3 && otherView == null)
			startActivity(new Intent(this, GameActivity.class).putExtra(INTENT_EXTRA_GAME_SETTINGS, gameManager.getSettings()));
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 4:
			return builder.setTitle(R.string.game_quit_title).setMessage(R.string.game_quit_message)
					.setPositiveButton(R.string.game_quit, new GameQuitClickListener(this))
					.setNegativeButton(R.string.game_keep_playing, new GameResumeClickListener(this))
					.setOnCancelListener(new GameBackCancelListener(this)).create();
		case 5:
			return builder.setTitle(R.string.game_paused)
					.setPositiveButton(R.string.game_resume, new GamePauseClickListener(this))
					.setNegativeButton(R.string.game_quit, new GameQuitAfterClickListener(this))
					.setNeutralButton(R.string.game_switch_controls, (d, which) -> {
						switchControls();
						resumeGame(true);
					})
					.setOnCancelListener(new GameMenuCancelListener(this)).create();
		case 21:
			return builder.setTitle(R.string.game_premium_title).setMessage(R.string.game_premium_message)
					.setPositiveButton(R.string.game_premium_store, new GamePremiumClickListener(this))
					.setNegativeButton(R.string.game_quit, (d, which) -> finish())
					.setOnCancelListener(new GameCloseCancelListener(this)).create();
		}
		return null;
	}
}
