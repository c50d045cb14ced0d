package com.taldedor.quantro.view.menu;

import com.taldedor.quantro.communications.Challenge;

/**
 * What a ChallengeButtonStrip tells its host.  The actions are the strip's
 * button types: 1 view, 2 accept, 3 reject, 4 counter, 5 reset, 6 cancel.
 * A click runs the row's action; a long press runs the group action, such as
 * accepting one challenge and declining the others.
 */
public interface ChallengeButtonStripListener {

	public boolean runChallengeAction(int action, Challenge challenge);

	public boolean canRunGroupAction(int action, Challenge challenge);

	public boolean runGroupAction(int action, Challenge challenge);
}
