package com.taldedor.quantro;

import android.os.Bundle;

import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.database.ChallengeDatabase;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The challenge manager.  Its screen (view.challenge.ChallengeManagerStripView
 * and the actions on it) comes with the challenge screens; what is here is the
 * part that the background services call: they tell the manager when the
 * stored challenges change, and it reloads them.
 */
public class ChallengeManagerActivity extends QuantroActivity {

	ArrayList<Challenge> challenges = new ArrayList<Challenge>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		refresh();
	}

	/**
	 * Reloads the stored challenges.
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
	}

	/**
	 * The refresher changed stored challenges.
	 */
	public void notifyChallengesChanged() {
		refresh();
	}
}
