/*
 * Callbacks for what the user asks of the XL and MP keys. The strip view in this package calls
 * eight of them, never the buy, copy or reactivate ones.
 */
package com.taldedor.quantro.view.button;

/**
 * What the key manager's buttons ask for.
 */
public interface KeyViewListener {
	void kvad_userActionOnXLKey();
	void kvad_userBuyXLKeyInApp();
	void kvad_userEnterXLKeyCode();
	void kvad_userContinueBuyingXLKeyInApp();
	void kvad_userReactivateXLKey();
	void kvad_userForgetXLKey();
	void kvad_userActionOnMPKey();
	void kvad_userRequestMPKey();
	void kvad_userEnterMPKeyCode();
	void kvad_userCopyMPKey();
	void kvad_userReactivateMPKey();
	void kvad_userForgetMPKey();
}
