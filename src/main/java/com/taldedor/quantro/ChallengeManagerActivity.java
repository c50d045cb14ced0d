package com.taldedor.quantro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.communications.QuantroSMSMessageBody;
import com.taldedor.quantro.database.ChallengeDatabase;
import com.taldedor.quantro.dialog.TextFormatting;
import com.taldedor.quantro.keys.KeyStorage;
import com.taldedor.quantro.main.ChallengeRefresherService;
import com.taldedor.quantro.view.challenge.ChallengeManagerListener;
import com.taldedor.quantro.view.challenge.ChallengeManagerStripView;
import com.taldedor.quantro.view.menu.KeyButtonStrip;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The challenge manager: the stored challenges in a ChallengeManagerStripView, and the user's
 * actions on them.  An answer (accept, decline) goes to the other phone by SMS; a change of
 * state is also told to the challenge server.  The background services tell the manager when
 * the stored challenges change, and it reloads them.
 */
public class ChallengeManagerActivity extends QuantroActivity implements ChallengeManagerListener {

	static final int REQUEST_NEW_CHALLENGE = 1;

	ArrayList<Challenge> challenges = new ArrayList<Challenge>();
	ChallengeDatabase challengeDatabase;
	ChallengeManagerStripView manager;
	KeyButtonStrip keyStrip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		setContentView(R.layout.challenge_manager);
		challengeDatabase = new ChallengeDatabase(this);
		challengeDatabase.open();
		manager = (ChallengeManagerStripView) findViewById(R.id.challenge_manager_strip_view);
		manager.setListener(this);
		manager.setActionFeedback(((QuantroApplication) getApplication()).getActionFeedback(this));
		keyStrip = (KeyButtonStrip) findViewById(R.id.challenge_manager_key_strip);
		keyStrip.setListener(manager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager.setMpKey(KeyStorage.loadMPKey(this));
		manager.setKeyRequested(QuantroPreferences.isMpKeyRequested(this));
		keyStrip.setKey(KeyStorage.loadMPKey(this), QuantroPreferences.isMpKeyRequested(this));
		manager.start();
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		challengeDatabase.close();
	}

	/**
	 * Reloads the stored challenges into the manager; any thread may call it, so it reads them
	 * through its own connection.  The manager takes them once it is laid out, as its status text
	 * needs its height.
	 */
	public void refresh() {
		ChallengeDatabase db = new ChallengeDatabase(this);
		db.open();
		try {
			challenges = db.getChallenges();
		} catch (IOException e) {
			// the list keeps what it had
		} finally {
			db.close();
		}
		final ArrayList<Challenge> loaded = challenges;
		manager.post(new Runnable() {
			@Override
			public void run() {
				manager.setChallenges(loaded);
				manager.refreshAll();
			}
		});
	}

	/**
	 * The refresher changed stored challenges.
	 */
	public void notifyChallengesChanged() {
		refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_NEW_CHALLENGE && resultCode == RESULT_OK)
			manager.addChallenge((Challenge) data.getSerializableExtra("com.taldedor.quantro.NewChallengeActivity.INTENT_EXTRA_NEW_CHALLENGE"));
	}

	/**
	 * Stores the challenge's new status, shows it and tells the server.
	 */
	private void changeStatus(Challenge c, int status) {
		c.setStatus(status);
		challengeDatabase.updateChallenge(c);
		manager.refreshChallenge(c);
		tellServer(c);
	}

	/**
	 * Sends the answer to the challenge's sender; an SMS that can't go is recorded as failed.
	 */
	private void answer(Challenge c, int status, int type) {
		changeStatus(c, status);
		try {
			new QuantroSMSMessageBody(type, c.getNonce(), null).send(this, c.getNumber());
		} catch (RuntimeException e) {
			challengeDatabase.recordSendFailure(c);
			manager.refreshChallenge(c);
		}
	}

	private void tellServer(final Challenge c) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (c.tellServerSent()) {
					ChallengeDatabase db = new ChallengeDatabase(ChallengeManagerActivity.this);
					db.open();
					db.updateChallenge(c);
					db.close();
					refresh();
				}
			}
		}).start();
	}

	private void startRefresher(String extra) {
		startService(new Intent(this, ChallengeRefresherService.class).putExtra(extra, true));
	}

	@Override
	public void refreshChallenges() {
		startRefresher("com.taldedor.quantro.main.ChallengeRefresherService.INTENT_EXTRA_SHOULD_REFRESH_ALL");
	}

	@Override
	public void newChallenge() {
		startActivityForResult(new Intent(this, NewChallengeActivity.class), REQUEST_NEW_CHALLENGE);
	}

	/**
	 * Nothing a challenge carries (no game mode or settings) says which game it plays: this
	 * shows the challenge.
	 */
	@Override
	public void startChallenge(Challenge c) {
		Toast.makeText(this, TextFormatting.format(this, null, 102, 860, 10000, c) + ": "
				+ TextFormatting.format(this, null, 102, 861, 10000, c), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setDisposition(Challenge c, int disposition) {
		switch (disposition) {
		case 5:
			answer(c, Challenge.STATUS_ACCEPTED, QuantroSMSMessageBody.TYPE_ACCEPT);
			break;
		case 6:
			answer(c, Challenge.STATUS_DECLINED, QuantroSMSMessageBody.TYPE_REFUSAL);
			break;
		case 7:
			// a counter is a challenge of one's own
			newChallenge();
			break;
		case 8:
			// a challenge whose SMS failed goes again
			answer(c, Challenge.STATUS_SENDING, QuantroSMSMessageBody.TYPE_CHALLENGE);
			break;
		}
	}

	/**
	 * A challenge in the history is forgotten; an open one is cancelled first.
	 */
	@Override
	public void forgetChallenge(Challenge c) {
		if (c.isFinished() || c.isDeclined() || c.isCancelled()) {
			challengeDatabase.deleteChallenge(c);
			manager.removeChallenge(c);
		} else {
			changeStatus(c, Challenge.STATUS_CANCELLED);
		}
	}

	@Override
	public void forgetChallenges(ArrayList challenges) {
		for (Object c : challenges)
			forgetChallenge((Challenge) c);
	}

	@Override
	public void receiveChallenges() {
		startRefresher("INTENT_EXTRA_SHOULD_REFRESH_ALL_INCOMING");
	}

	/**
	 * The settings of receiving challenges are in the preferences.
	 */
	@Override
	public void openReceiveOptions() {
		startActivity(new Intent(this, QuantroPreferences.class));
	}

	@Override
	public void requestKey(boolean again) {
		startActivity(new Intent(this, KeyManagerActivity.class));
	}

	@Override
	public void pasteKey() {
		startActivity(new Intent(this, ManualKeyActivationActivity.class)
				.putExtra("com.taldedor.quantro.ManualKeyActivationActivity.INTENT_EXTRA_KEY_CLASS", 1));
	}

	@Override
	public void endChallenge(Challenge c) {
		changeStatus(c, Challenge.STATUS_COMPLETED);
	}

	@Override
	public void acceptChallengeDecliningOthers(Challenge c, ArrayList others) {
		setDisposition(c, 5);
		declineChallenges(others);
	}

	@Override
	public void declineChallenges(ArrayList challenges) {
		for (Object c : challenges)
			setDisposition((Challenge) c, 6);
	}
}
