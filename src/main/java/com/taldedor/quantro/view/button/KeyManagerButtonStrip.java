package com.taldedor.quantro.view.button;

import com.taldedor.quantro.feedback.ActionFeedback;
import com.taldedor.quantro.keys.QuantroMPKey;
import com.taldedor.quantro.keys.QuantroXLKey;

/**
 * Shows the XL and MP keys with the buttons that act on them.
 */
public interface KeyManagerButtonStrip {
	void setKey(QuantroXLKey key);
	void setKey(QuantroMPKey key);
	void refresh();
	void setDebugButtonsVisible(boolean visible);
	void setMPVisible(boolean visible);
	void setListener(KeyViewListener listener);
	void setSoundControls(boolean enabled);
	void setActionFeedback(ActionFeedback feedback);
}
