/*
 * The owner pushes challenges in and refreshes them, one at a time or all together, and supplies
 * the MP key and feedback settings. The view hands the user's choices back through the listener
 * set here.
 */
package com.taldedor.quantro.view.challenge;

import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.feedback.ActionFeedback;
import com.taldedor.quantro.keys.QuantroMPKey;

import java.util.ArrayList;

/**
 * A view that shows the challenges and reports the user's actions on them to a
 * ChallengeManagerListener.
 */
public interface ChallengeManager {

	public void start();

	public void stop();

	public void addChallenge(Challenge c);

	public void removeChallenge(Challenge c);

	public void refreshChallenge(Challenge c);

	public void setChallenges(ArrayList challenges);

	public void refreshAll();

	public void setActionFeedback(ActionFeedback feedback);

	public void setFeedbackEnabled(boolean enabled);

	public void setMpKey(QuantroMPKey key);

	public void setKeyRequested(boolean requested);

	public void setListener(ChallengeManagerListener listener);
}
