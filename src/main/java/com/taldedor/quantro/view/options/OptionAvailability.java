package com.taldedor.quantro.view.options;

/**
 * Whether an option (a background, a free-play mode, a lobby setting) can be
 * chosen: ENABLED for everyone, LOCKED_ENABLED shown but locked behind
 * premium, TIMED_ENABLED open for a limited time.
 */
public enum OptionAvailability {
	ENABLED, LOCKED_ENABLED, TIMED_ENABLED
}
