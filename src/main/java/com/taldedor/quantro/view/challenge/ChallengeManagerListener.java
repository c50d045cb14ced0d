/*
 * A ChallengeManager view reports the user's actions on challenges here: refreshing, creating,
 * starting, answering or forgetting one or several, and receiving challenges or requesting or
 * pasting an MP key.
 */
package com.taldedor.quantro.view.challenge;

import com.taldedor.quantro.communications.Challenge;

import java.util.ArrayList;

/**
 * The user's actions in a ChallengeManager.
 */
public interface ChallengeManagerListener {

	public void refreshChallenges();

	public void newChallenge();

	public void startChallenge(Challenge c);

	/**
	 * disposition: 5 accept, 6 decline, 7 counter, 8 reset (send again).
	 */
	public void setDisposition(Challenge c, int disposition);

	public void forgetChallenge(Challenge c);

	public void forgetChallenges(ArrayList challenges);

	public void receiveChallenges();

	public void openReceiveOptions();

	public void requestKey(boolean again);

	public void pasteKey();

	public void endChallenge(Challenge c);

	/**
	 * Accepting one challenge and declining the rest arrives as a single call, with the declined
	 * ones passed alongside.
	 */
	public void acceptChallengeDecliningOthers(Challenge c, ArrayList others);

	public void declineChallenges(ArrayList challenges);
}
