/*
 * Base Activity for the app's screens, which subclasses must configure through
 * setupQuantroActivity before onStart runs. Setup settles an activity type: an explicit 0, 1 or 2
 * wins, and otherwise the type comes from the launching intent's extra. It then runs a reflective
 * key check that may fill securedInstance, and applies type-specific preferences depending on
 * whether the finish mode is the root mode. Every start-activity wrapper copies the current type
 * into the outgoing Intent, so the next screen inherits it. The lifecycle overrides tie analytics
 * sessions to onStart/onStop, report pause and resume to the application object, and finish either
 * at once or after a short delay.
 */
package com.taldedor.quantro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.taldedor.quantro.keys.KeyStorage;
import com.taldedor.quantro.keys.QuantroXLKey;
import com.taldedor.quantro.utils.Analytics;
import com.taldedor.quantro.utils.ViewUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * As Android likes to say, Activities can be a resource drag.
 * This class exists to simplify handling of memory-heavy and tricky
 * artifacts like the ad banner.
 */


public class QuantroActivity extends Activity {

	/**
	 * Lookup tables indexed to build strings one character at a time. Both alphabet tables hold 31
	 * entries: indices 0 to 25 are letters, and 26 to 30 are the same five punctuation characters
	 * in each table.
	 */
	private final static String [] digits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	private final static String [] lowerAlphabet = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", ".", "_", "/", "+", "=" };
	private final static String [] upperAlphabet = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", ".", "_", "/", "+", "=" };
	
	/**
	 * Intent extra key written by putActivityType on every outgoing Intent and read back in
	 * setupQuantroActivity when no explicit type is given.
	 */
	private static final String EXTRA_ACTIVITY_TYPE = "com.taldedor.quantro.QuantroActivity.ACTIVITY_TYPE";
	
	/**
	 * Generated blob.
	 */
	private final static String encodedBlobA =
        digits[6] + lowerAlphabet[6] + upperAlphabet[25] + upperAlphabet[21] + lowerAlphabet[15] + digits[6] + lowerAlphabet[22] + lowerAlphabet[23] + upperAlphabet[16] + lowerAlphabet[14] + digits[2] + digits[1] + upperAlphabet[22] + digits[0] + lowerAlphabet[20] + upperAlphabet[21] + lowerAlphabet[19] + lowerAlphabet[13] + upperAlphabet[6] + lowerAlphabet[9] +
        lowerAlphabet[11] + digits[3] + lowerAlphabet[8] + upperAlphabet[19] + upperAlphabet[25] + lowerAlphabet[14] + lowerAlphabet[25] + upperAlphabet[10] + lowerAlphabet[23] + upperAlphabet[9] + digits[7] + lowerAlphabet[15] + upperAlphabet[1] + upperAlphabet[29] + lowerAlphabet[10] + digits[3] + upperAlphabet[4] + upperAlphabet[2] + digits[7] + upperAlphabet[6] +
        lowerAlphabet[14] + upperAlphabet[20] + upperAlphabet[7] + upperAlphabet[9] + lowerAlphabet[2] + upperAlphabet[23] + digits[7] + lowerAlphabet[15] + upperAlphabet[14] + digits[7] + lowerAlphabet[6] + lowerAlphabet[4] + upperAlphabet[1] + upperAlphabet[25] + lowerAlphabet[8] + lowerAlphabet[14] + lowerAlphabet[8] + lowerAlphabet[24] + lowerAlphabet[5] + upperAlphabet[22] +
        upperAlphabet[4] + upperAlphabet[11] + upperAlphabet[28] + upperAlphabet[7] + lowerAlphabet[2] + lowerAlphabet[4] + upperAlphabet[4] + upperAlphabet[25] + lowerAlphabet[9] + upperAlphabet[7] + lowerAlphabet[15] + lowerAlphabet[22] + lowerAlphabet[9] + lowerAlphabet[1] + lowerAlphabet[23] + upperAlphabet[24] + lowerAlphabet[8] + lowerAlphabet[1] + lowerAlphabet[24] +
        upperAlphabet[23] + lowerAlphabet[7] + upperAlphabet[14] + upperAlphabet[22] + lowerAlphabet[10] + upperAlphabet[0] + lowerAlphabet[15] + upperAlphabet[8] + digits[7] + upperAlphabet[21] + upperAlphabet[10] + lowerAlphabet[16] + upperAlphabet[5] + digits[3] + upperAlphabet[7] + digits[7] + upperAlphabet[9] + lowerAlphabet[5] + lowerAlphabet[23] + upperAlphabet[28] + upperAlphabet[22] +
        digits[6] + upperAlphabet[9] + upperAlphabet[2] + digits[0] + lowerAlphabet[4] + lowerAlphabet[13] + digits[9] + lowerAlphabet[24] + lowerAlphabet[12] + lowerAlphabet[12] + upperAlphabet[4] + digits[0] + upperAlphabet[12] + lowerAlphabet[19] + digits[5] + upperAlphabet[2] + lowerAlphabet[0] + lowerAlphabet[18] + upperAlphabet[10] + upperAlphabet[6] +
        upperAlphabet[13] + upperAlphabet[8] + digits[7] + upperAlphabet[16] + lowerAlphabet[23] + lowerAlphabet[0] + upperAlphabet[25] + lowerAlphabet[11] + lowerAlphabet[7] + lowerAlphabet[5] + digits[5] + lowerAlphabet[13] + upperAlphabet[9] + lowerAlphabet[25] + upperAlphabet[12] + upperAlphabet[23] + lowerAlphabet[13] + lowerAlphabet[2] + upperAlphabet[8] + lowerAlphabet[10] +
        lowerAlphabet[6] + upperAlphabet[8] + digits[0] + upperAlphabet[23] + upperAlphabet[25] + digits[6] + lowerAlphabet[24] + lowerAlphabet[22] + upperAlphabet[20] + lowerAlphabet[16] + lowerAlphabet[20] + upperAlphabet[0] + upperAlphabet[6] + upperAlphabet[6] + upperAlphabet[15] + upperAlphabet[1] + upperAlphabet[4] + upperAlphabet[21] + lowerAlphabet[17] + lowerAlphabet[7] + upperAlphabet[16] +
        upperAlphabet[18] + upperAlphabet[3] + upperAlphabet[17] + digits[1] + lowerAlphabet[4] + lowerAlphabet[13] + lowerAlphabet[10] + upperAlphabet[10] + upperAlphabet[10] + lowerAlphabet[7] + upperAlphabet[14] + upperAlphabet[2] + upperAlphabet[28] + upperAlphabet[24] + lowerAlphabet[5] + lowerAlphabet[21] + lowerAlphabet[16] + lowerAlphabet[6] + upperAlphabet[4] + upperAlphabet[10] +
        lowerAlphabet[11] + upperAlphabet[24] + upperAlphabet[7] + upperAlphabet[9] + digits[4] + upperAlphabet[5] + digits[9] + upperAlphabet[23] + digits[3] + lowerAlphabet[12] + lowerAlphabet[4] + upperAlphabet[6] + upperAlphabet[19] + lowerAlphabet[13] + digits[2] + digits[0] + upperAlphabet[8] + lowerAlphabet[0] + upperAlphabet[28] + digits[2] + upperAlphabet[28] +
        upperAlphabet[29] + upperAlphabet[14] + upperAlphabet[10] + lowerAlphabet[11] + lowerAlphabet[7] + upperAlphabet[29] + digits[0] + upperAlphabet[9] + digits[1] + lowerAlphabet[23] + upperAlphabet[20] + lowerAlphabet[13] + lowerAlphabet[5] + upperAlphabet[21] + digits[5] + lowerAlphabet[1] + lowerAlphabet[17] + upperAlphabet[6] +
        upperAlphabet[6] + upperAlphabet[23] + upperAlphabet[20] + upperAlphabet[15] + upperAlphabet[8] + digits[0] + lowerAlphabet[8] + upperAlphabet[20] + digits[7] + lowerAlphabet[19] + lowerAlphabet[20] + lowerAlphabet[11] + lowerAlphabet[8] + upperAlphabet[5] + digits[7] + lowerAlphabet[8] + upperAlphabet[3] + upperAlphabet[11] + lowerAlphabet[24] + upperAlphabet[29] +
        lowerAlphabet[20] + lowerAlphabet[17] + lowerAlphabet[23] + upperAlphabet[16] + lowerAlphabet[13] + digits[9] + digits[4] + upperAlphabet[1] + lowerAlphabet[6] + upperAlphabet[15] + upperAlphabet[19] + lowerAlphabet[4] + upperAlphabet[17] + upperAlphabet[14] + lowerAlphabet[6] + digits[9] + upperAlphabet[1] + lowerAlphabet[14] + lowerAlphabet[7] + lowerAlphabet[1] + lowerAlphabet[6] +
        upperAlphabet[13] + digits[0] + lowerAlphabet[1] + lowerAlphabet[20] + upperAlphabet[10] + digits[6] + lowerAlphabet[20] + upperAlphabet[10] + upperAlphabet[15] + lowerAlphabet[21] + digits[3] + upperAlphabet[21] + lowerAlphabet[7] + upperAlphabet[17] + lowerAlphabet[6] + digits[4] + lowerAlphabet[7] + lowerAlphabet[2] + digits[5] + lowerAlphabet[22] + upperAlphabet[6] + digits[8] + upperAlphabet[14] +
        upperAlphabet[6] + lowerAlphabet[11] + digits[8] + upperAlphabet[14] + upperAlphabet[9] + lowerAlphabet[23] + digits[0] + upperAlphabet[17] + digits[5] + lowerAlphabet[16] + digits[6] + upperAlphabet[2] + upperAlphabet[15] + lowerAlphabet[8] + upperAlphabet[13] + upperAlphabet[25] + upperAlphabet[10] + digits[9] + lowerAlphabet[1] + lowerAlphabet[14] + lowerAlphabet[18] + lowerAlphabet[12] +
        lowerAlphabet[23] + upperAlphabet[15] + lowerAlphabet[22] + upperAlphabet[15] + lowerAlphabet[11] + lowerAlphabet[13] + digits[8] + upperAlphabet[12] + upperAlphabet[17] + upperAlphabet[9] + digits[8] + lowerAlphabet[14] + upperAlphabet[3] + lowerAlphabet[11] + upperAlphabet[25] + upperAlphabet[4] + upperAlphabet[22] + lowerAlphabet[8] + lowerAlphabet[4] + lowerAlphabet[20] + upperAlphabet[17] + upperAlphabet[1] + lowerAlphabet[10] +
        digits[6] + upperAlphabet[23] + lowerAlphabet[10] + lowerAlphabet[10] + lowerAlphabet[3] + upperAlphabet[19] + lowerAlphabet[4] + digits[1] + digits[3] + lowerAlphabet[5] + upperAlphabet[5] + lowerAlphabet[1] + upperAlphabet[28] + upperAlphabet[10] + upperAlphabet[1] + lowerAlphabet[4] + upperAlphabet[5] + lowerAlphabet[20] + upperAlphabet[20] + lowerAlphabet[5] + digits[4] +
        upperAlphabet[0] + digits[9] + digits[3] + lowerAlphabet[10] + upperAlphabet[20] + upperAlphabet[23] + lowerAlphabet[17] + upperAlphabet[5] + lowerAlphabet[12] + lowerAlphabet[19] + upperAlphabet[12] + lowerAlphabet[2] + upperAlphabet[13] + lowerAlphabet[23] + lowerAlphabet[23] + digits[4] + lowerAlphabet[22] + digits[1] + lowerAlphabet[6] + lowerAlphabet[14] + upperAlphabet[12] + upperAlphabet[6] +
        digits[8] + digits[3] + lowerAlphabet[20] + lowerAlphabet[9] + upperAlphabet[18] + upperAlphabet[6] + digits[1] + upperAlphabet[4] + upperAlphabet[20] + lowerAlphabet[8] + lowerAlphabet[3] + upperAlphabet[4] + digits[9] + upperAlphabet[19] + digits[4] + upperAlphabet[11] + digits[4] + upperAlphabet[14] + upperAlphabet[8] + lowerAlphabet[3];
	
	/**
	 * Generated blob.
	 */
    private final static String encodedBlobB =
        upperAlphabet[0] + lowerAlphabet[23] + lowerAlphabet[23] + digits[9] + lowerAlphabet[9] + upperAlphabet[18] + upperAlphabet[24] + lowerAlphabet[25] + digits[5] + digits[4] + upperAlphabet[24] + lowerAlphabet[21] + upperAlphabet[14] + upperAlphabet[5] + upperAlphabet[2] + lowerAlphabet[0] + lowerAlphabet[20] + digits[3] + upperAlphabet[15] + lowerAlphabet[6] +
        digits[3] + upperAlphabet[21] + lowerAlphabet[21] + lowerAlphabet[11] + lowerAlphabet[10] + lowerAlphabet[21] + upperAlphabet[24] + lowerAlphabet[22] + digits[2] + lowerAlphabet[7] + upperAlphabet[19] + lowerAlphabet[24] + lowerAlphabet[23] + upperAlphabet[17] + lowerAlphabet[5] + upperAlphabet[20] + upperAlphabet[3] + lowerAlphabet[15] + lowerAlphabet[0] + upperAlphabet[4] +
        lowerAlphabet[24] + lowerAlphabet[18] + upperAlphabet[3] + lowerAlphabet[11] + upperAlphabet[7] + lowerAlphabet[8] + upperAlphabet[10] + lowerAlphabet[13] + digits[3] + lowerAlphabet[11] + lowerAlphabet[10] + lowerAlphabet[14] + lowerAlphabet[0] + upperAlphabet[15] + digits[9] + lowerAlphabet[23] + digits[5] + digits[2] + upperAlphabet[19] + upperAlphabet[17]
        + digits[7] + upperAlphabet[7] + lowerAlphabet[10] + lowerAlphabet[14] + upperAlphabet[20] + upperAlphabet[20] + digits[3] + upperAlphabet[4] + lowerAlphabet[1] + upperAlphabet[29] + upperAlphabet[4] + upperAlphabet[28] + upperAlphabet[16] + lowerAlphabet[2] + lowerAlphabet[12] + lowerAlphabet[13] + upperAlphabet[0] + upperAlphabet[18] + upperAlphabet[3] + upperAlphabet[28] +
        upperAlphabet[28] + upperAlphabet[3] + lowerAlphabet[21] + lowerAlphabet[8] + digits[3] + upperAlphabet[21] + digits[5] + lowerAlphabet[7] + digits[6] + lowerAlphabet[7] + upperAlphabet[23] + upperAlphabet[4] + lowerAlphabet[13] + upperAlphabet[11] + lowerAlphabet[0] + upperAlphabet[21] + upperAlphabet[6] + upperAlphabet[8] + upperAlphabet[4] + lowerAlphabet[5] + lowerAlphabet[21] +
        lowerAlphabet[19] + lowerAlphabet[18] + lowerAlphabet[4] + digits[8] + upperAlphabet[10] + lowerAlphabet[12] + lowerAlphabet[22] + digits[3] + lowerAlphabet[24] + upperAlphabet[19] + lowerAlphabet[16] + upperAlphabet[11] + upperAlphabet[7] + upperAlphabet[4] + upperAlphabet[8] + upperAlphabet[19] + lowerAlphabet[9] + upperAlphabet[17] + upperAlphabet[8] + upperAlphabet[14] +
        lowerAlphabet[13] + upperAlphabet[21] + upperAlphabet[9] + digits[2] + upperAlphabet[5] + upperAlphabet[15] + lowerAlphabet[13] + digits[5] + lowerAlphabet[9] + upperAlphabet[4] + lowerAlphabet[12] + digits[7] + lowerAlphabet[12] + upperAlphabet[0] + lowerAlphabet[17] + upperAlphabet[9] + upperAlphabet[12] + digits[2] + lowerAlphabet[0] + upperAlphabet[21] + upperAlphabet[17]
        + upperAlphabet[20] + upperAlphabet[16] + upperAlphabet[22] + lowerAlphabet[4] + upperAlphabet[19] + upperAlphabet[28] + upperAlphabet[5] + lowerAlphabet[20] + lowerAlphabet[23] + digits[0] + lowerAlphabet[2] + upperAlphabet[7] + upperAlphabet[8] + upperAlphabet[11] + upperAlphabet[29] + upperAlphabet[19] + upperAlphabet[18] + lowerAlphabet[6] + upperAlphabet[6] + upperAlphabet[3]
        + lowerAlphabet[3] + upperAlphabet[28] + lowerAlphabet[4] + upperAlphabet[11] + digits[0] + lowerAlphabet[15] + upperAlphabet[19] + upperAlphabet[8] + upperAlphabet[6] + upperAlphabet[13] + upperAlphabet[22] + upperAlphabet[14] + upperAlphabet[6] + upperAlphabet[16] + upperAlphabet[16] + lowerAlphabet[5] + upperAlphabet[6] + upperAlphabet[0] + upperAlphabet[20] + digits[1] +
        upperAlphabet[29] + upperAlphabet[5] + upperAlphabet[2] + lowerAlphabet[9] + lowerAlphabet[7] + lowerAlphabet[17] + upperAlphabet[23] + lowerAlphabet[3] + upperAlphabet[3] + lowerAlphabet[23] + upperAlphabet[18] + upperAlphabet[29] + upperAlphabet[17] + lowerAlphabet[9] + lowerAlphabet[2] + lowerAlphabet[1] + digits[9] + lowerAlphabet[0] + upperAlphabet[24] +
        upperAlphabet[11] + upperAlphabet[19] + digits[1] + digits[5] + lowerAlphabet[8] + lowerAlphabet[3] + digits[2] + lowerAlphabet[5] + upperAlphabet[23] + lowerAlphabet[22] + upperAlphabet[14] + lowerAlphabet[12] + upperAlphabet[7] + upperAlphabet[8] + digits[1] + upperAlphabet[14] + upperAlphabet[19] + upperAlphabet[9] + digits[2] + lowerAlphabet[10] + lowerAlphabet[12] +
        lowerAlphabet[24] + lowerAlphabet[11] + lowerAlphabet[1] + digits[8] + digits[7] + lowerAlphabet[14] + lowerAlphabet[1] + upperAlphabet[5] + lowerAlphabet[8] + upperAlphabet[0] + upperAlphabet[12] + upperAlphabet[2] + upperAlphabet[21] + lowerAlphabet[16] + lowerAlphabet[8] + lowerAlphabet[18] + upperAlphabet[25] + upperAlphabet[10] + upperAlphabet[18] + lowerAlphabet[11] +
        lowerAlphabet[1] + upperAlphabet[24] + lowerAlphabet[11] + digits[9] + digits[5] + lowerAlphabet[13] + lowerAlphabet[2] + digits[0] + lowerAlphabet[18] + upperAlphabet[16] + lowerAlphabet[18] + lowerAlphabet[0] + lowerAlphabet[17] + lowerAlphabet[3] + upperAlphabet[19] + upperAlphabet[18] + upperAlphabet[28] + lowerAlphabet[14] + lowerAlphabet[9] + lowerAlphabet[23] +
        upperAlphabet[25] + digits[4] + lowerAlphabet[20] + digits[1] + upperAlphabet[14] + upperAlphabet[9] + lowerAlphabet[0] + lowerAlphabet[2] + upperAlphabet[12] + upperAlphabet[0] + upperAlphabet[2] + lowerAlphabet[25] + lowerAlphabet[17] + upperAlphabet[6] + lowerAlphabet[15] + lowerAlphabet[17] + lowerAlphabet[10] + lowerAlphabet[5] + lowerAlphabet[17] +
        lowerAlphabet[17] + lowerAlphabet[9] + lowerAlphabet[25] + upperAlphabet[15] + upperAlphabet[3] + lowerAlphabet[9] + digits[9] + digits[3] + upperAlphabet[11] + lowerAlphabet[21] + lowerAlphabet[0] + lowerAlphabet[24] + lowerAlphabet[20] + upperAlphabet[15] + lowerAlphabet[10] + upperAlphabet[11] + upperAlphabet[18] + upperAlphabet[11] + lowerAlphabet[12] +
        lowerAlphabet[2] + upperAlphabet[22] + upperAlphabet[2] + upperAlphabet[11] + lowerAlphabet[20] + lowerAlphabet[20] + lowerAlphabet[22] + upperAlphabet[0] + upperAlphabet[17] + lowerAlphabet[16] + upperAlphabet[4] + lowerAlphabet[18] + upperAlphabet[16] + upperAlphabet[1] + upperAlphabet[6] + upperAlphabet[16] + upperAlphabet[7] + lowerAlphabet[19] + upperAlphabet[7] +
        upperAlphabet[22] + upperAlphabet[29] + lowerAlphabet[19] + digits[7] + digits[2] + upperAlphabet[12] + lowerAlphabet[2] + upperAlphabet[25] + upperAlphabet[21] + upperAlphabet[10] + upperAlphabet[4] + digits[5] + lowerAlphabet[19] + lowerAlphabet[14] + lowerAlphabet[3] + lowerAlphabet[13] + lowerAlphabet[10] + lowerAlphabet[23] + lowerAlphabet[16] + lowerAlphabet[14] +
        upperAlphabet[15] + lowerAlphabet[23] + upperAlphabet[25] + lowerAlphabet[21] + digits[8] + upperAlphabet[3] + digits[6] + lowerAlphabet[25] + upperAlphabet[29] + upperAlphabet[18] + upperAlphabet[9] + upperAlphabet[2] + digits[0] + upperAlphabet[23] + upperAlphabet[7] + digits[0] + upperAlphabet[18] + upperAlphabet[3] + lowerAlphabet[15] + lowerAlphabet[24] +
        lowerAlphabet[15] + upperAlphabet[24] + lowerAlphabet[18] + lowerAlphabet[1] + upperAlphabet[6] + upperAlphabet[29] + lowerAlphabet[24] + lowerAlphabet[13] + upperAlphabet[16] + upperAlphabet[4] + lowerAlphabet[11] + upperAlphabet[11] + digits[1] + digits[2] + lowerAlphabet[6] + upperAlphabet[0] + lowerAlphabet[20] + upperAlphabet[5] + lowerAlphabet[12] + upperAlphabet[17] +
        lowerAlphabet[20] + digits[0] + digits[9] + digits[3] + upperAlphabet[20] + digits[3] + lowerAlphabet[6] + upperAlphabet[2] + lowerAlphabet[14] + lowerAlphabet[23] + lowerAlphabet[22] + upperAlphabet[12] + lowerAlphabet[22];
	
	/**
	 * Generated blob.
	 */
    private final static String encodedBlobC =
        lowerAlphabet[11] + upperAlphabet[17] + upperAlphabet[15] + lowerAlphabet[24] + digits[9] + lowerAlphabet[22] + upperAlphabet[12] + upperAlphabet[15] + upperAlphabet[11] + lowerAlphabet[6] + lowerAlphabet[2] + upperAlphabet[8] + lowerAlphabet[0] + upperAlphabet[20] + lowerAlphabet[24] + digits[2] + digits[6] + lowerAlphabet[3] + upperAlphabet[7] + lowerAlphabet[23] + upperAlphabet[25] + upperAlphabet[7] + lowerAlphabet[14] +
        digits[4] + digits[8] + upperAlphabet[25] + lowerAlphabet[21] + lowerAlphabet[23] + lowerAlphabet[23] + upperAlphabet[22] + lowerAlphabet[7] + upperAlphabet[16] + lowerAlphabet[19] + upperAlphabet[25] + upperAlphabet[2] + upperAlphabet[1] + upperAlphabet[11] + upperAlphabet[28] + upperAlphabet[3] + lowerAlphabet[1] + lowerAlphabet[18] + lowerAlphabet[15] + upperAlphabet[11] + lowerAlphabet[2] +
        lowerAlphabet[8] + digits[7] + lowerAlphabet[3] + lowerAlphabet[3] + upperAlphabet[15] + digits[5] + lowerAlphabet[19] + upperAlphabet[17] + upperAlphabet[10] + lowerAlphabet[13] + upperAlphabet[28] + lowerAlphabet[21] + upperAlphabet[19] + upperAlphabet[29] + upperAlphabet[29] + lowerAlphabet[9] + upperAlphabet[29] + upperAlphabet[13] + upperAlphabet[12] + lowerAlphabet[18] + lowerAlphabet[19] +
        upperAlphabet[9] + upperAlphabet[15] + upperAlphabet[9] + lowerAlphabet[5] + digits[0] + lowerAlphabet[23] + lowerAlphabet[14] + digits[8] + lowerAlphabet[12] + upperAlphabet[8] + digits[5] + lowerAlphabet[13] + upperAlphabet[23] + lowerAlphabet[13] + upperAlphabet[11] + lowerAlphabet[1] + upperAlphabet[7] + lowerAlphabet[15] + lowerAlphabet[8] + upperAlphabet[7] + upperAlphabet[28] +
        upperAlphabet[11] + upperAlphabet[9] + lowerAlphabet[8] + upperAlphabet[6] + lowerAlphabet[9] + lowerAlphabet[22] + lowerAlphabet[14] + digits[7] + lowerAlphabet[20] + lowerAlphabet[3] + upperAlphabet[16] + upperAlphabet[9] + upperAlphabet[16] + lowerAlphabet[6] + upperAlphabet[6] + upperAlphabet[5] + lowerAlphabet[18] + upperAlphabet[17] + lowerAlphabet[6] + lowerAlphabet[4] +
        upperAlphabet[11] + digits[6] + upperAlphabet[6] + upperAlphabet[7] + lowerAlphabet[23] + upperAlphabet[24] + digits[4] + upperAlphabet[9] + lowerAlphabet[2] + lowerAlphabet[7] + upperAlphabet[24] + lowerAlphabet[23] + lowerAlphabet[3] + upperAlphabet[5] + digits[3] + lowerAlphabet[13] + lowerAlphabet[18] + lowerAlphabet[12] + lowerAlphabet[12] + upperAlphabet[23] + lowerAlphabet[7] +
        lowerAlphabet[1] + upperAlphabet[19] + lowerAlphabet[24] + lowerAlphabet[18] + upperAlphabet[28] + lowerAlphabet[20] + digits[1] + lowerAlphabet[2] + upperAlphabet[8] + upperAlphabet[3] + upperAlphabet[18] + lowerAlphabet[14] + lowerAlphabet[25] + upperAlphabet[19] + digits[4] + lowerAlphabet[9] + lowerAlphabet[20] + lowerAlphabet[2] + upperAlphabet[4] + upperAlphabet[15] +
        digits[5] + upperAlphabet[19] + digits[4] + digits[2] + upperAlphabet[2] + digits[6] + lowerAlphabet[17] + upperAlphabet[19] + lowerAlphabet[23] + upperAlphabet[12] + lowerAlphabet[1] + lowerAlphabet[25] + upperAlphabet[18] + upperAlphabet[4] + lowerAlphabet[13] + upperAlphabet[13] + upperAlphabet[7] + digits[9] + upperAlphabet[20] + digits[6] + lowerAlphabet[8] + lowerAlphabet[25] +
        upperAlphabet[17] + lowerAlphabet[20] + lowerAlphabet[2] + lowerAlphabet[8] + upperAlphabet[23] + upperAlphabet[6] + upperAlphabet[4] + digits[2] + upperAlphabet[20] + upperAlphabet[4] + lowerAlphabet[1] + digits[7] + upperAlphabet[25] + upperAlphabet[4] + upperAlphabet[17] + upperAlphabet[24] + lowerAlphabet[22] + lowerAlphabet[18] + upperAlphabet[6] + upperAlphabet[21] +
        digits[1] + upperAlphabet[21] + lowerAlphabet[3] + upperAlphabet[8] + lowerAlphabet[7] + lowerAlphabet[0] + upperAlphabet[19] + upperAlphabet[16] + upperAlphabet[18] + lowerAlphabet[0] + lowerAlphabet[18] + lowerAlphabet[0] + upperAlphabet[25] + lowerAlphabet[19] + upperAlphabet[28] + lowerAlphabet[25] + upperAlphabet[7] + upperAlphabet[16] + upperAlphabet[10] +
        upperAlphabet[6] + upperAlphabet[22] + lowerAlphabet[10] + digits[1] + upperAlphabet[5] + lowerAlphabet[9] + lowerAlphabet[10] + upperAlphabet[13] + lowerAlphabet[25] + upperAlphabet[14] + upperAlphabet[22] + upperAlphabet[2] + upperAlphabet[1] + upperAlphabet[7] + upperAlphabet[17] + upperAlphabet[15] + lowerAlphabet[1] + upperAlphabet[1] + lowerAlphabet[25] + lowerAlphabet[3] +
        lowerAlphabet[14] + digits[4] + upperAlphabet[14] + upperAlphabet[9] + upperAlphabet[2] + upperAlphabet[1] + lowerAlphabet[7] + lowerAlphabet[8] + upperAlphabet[7] + digits[4] + upperAlphabet[15] + lowerAlphabet[16] + upperAlphabet[3] + upperAlphabet[3] + digits[0] + upperAlphabet[0] + upperAlphabet[18] + digits[8] + lowerAlphabet[5] + lowerAlphabet[21] + lowerAlphabet[8] +
        lowerAlphabet[6] + upperAlphabet[5] + upperAlphabet[0] + lowerAlphabet[23] + lowerAlphabet[17] + lowerAlphabet[13] + upperAlphabet[16] + lowerAlphabet[20] + upperAlphabet[12] + upperAlphabet[29] + lowerAlphabet[5] + lowerAlphabet[21] + lowerAlphabet[13] + digits[9] + lowerAlphabet[21] + lowerAlphabet[7] + upperAlphabet[1] + digits[0] + lowerAlphabet[13] + lowerAlphabet[15] +
        digits[7] + upperAlphabet[20] + lowerAlphabet[16] + upperAlphabet[4] + lowerAlphabet[13] + upperAlphabet[11] + upperAlphabet[24] + lowerAlphabet[20] + digits[2] + lowerAlphabet[6] + digits[6] + upperAlphabet[11] + lowerAlphabet[6] + lowerAlphabet[16] + upperAlphabet[19] + lowerAlphabet[11] + upperAlphabet[1] + digits[4] + lowerAlphabet[6] + digits[6] + upperAlphabet[0] +
        upperAlphabet[9] + upperAlphabet[10] + upperAlphabet[8] + digits[4] + upperAlphabet[5] + upperAlphabet[4] + digits[3] + upperAlphabet[15] + digits[1] + lowerAlphabet[6] + upperAlphabet[19] + lowerAlphabet[19] + upperAlphabet[19] + digits[6] + lowerAlphabet[14] + digits[8] + digits[1] + upperAlphabet[5] + lowerAlphabet[13] + upperAlphabet[28] + lowerAlphabet[17] +
        upperAlphabet[21] + lowerAlphabet[21] + lowerAlphabet[22] + digits[8] + lowerAlphabet[9] + digits[9] + lowerAlphabet[9] + lowerAlphabet[23] + upperAlphabet[24] + upperAlphabet[17] + lowerAlphabet[12] + digits[7] + digits[0] + lowerAlphabet[1] + lowerAlphabet[14] + digits[8] + lowerAlphabet[10] + upperAlphabet[5] + upperAlphabet[4] + digits[7] + digits[1] + lowerAlphabet[10] + upperAlphabet[17] +
        lowerAlphabet[2] + lowerAlphabet[18] + upperAlphabet[7] + lowerAlphabet[3] + digits[2] + lowerAlphabet[22] + lowerAlphabet[12] + lowerAlphabet[0] + lowerAlphabet[20] + lowerAlphabet[18] + lowerAlphabet[15] + upperAlphabet[12] + upperAlphabet[11] + lowerAlphabet[9] + digits[5] + upperAlphabet[25] + upperAlphabet[5] + upperAlphabet[3] + lowerAlphabet[1] + lowerAlphabet[22] +
        upperAlphabet[0] + lowerAlphabet[2] + lowerAlphabet[16] + lowerAlphabet[4] + lowerAlphabet[11] + upperAlphabet[13] + upperAlphabet[6] + lowerAlphabet[15] + upperAlphabet[6] + upperAlphabet[0] + upperAlphabet[5] + digits[2] + upperAlphabet[6] + lowerAlphabet[22] + upperAlphabet[14] + upperAlphabet[15] + lowerAlphabet[11] + upperAlphabet[25] + upperAlphabet[28] + upperAlphabet[25] +
        upperAlphabet[6] + digits[9] + digits[9] + lowerAlphabet[0] + lowerAlphabet[3] + upperAlphabet[24] + lowerAlphabet[23] + upperAlphabet[14] + upperAlphabet[12] + upperAlphabet[3] + lowerAlphabet[24] + upperAlphabet[12] + lowerAlphabet[1] + upperAlphabet[18] + upperAlphabet[18] + lowerAlphabet[19] + lowerAlphabet[17] + lowerAlphabet[1];
	
	/**
	 * Shared prefix for codecPackage, keyPackage and contextCheckPackage. Each of those appends
	 * further entries and a class name, and the result is passed to Class.forName.
	 */
	private final static String basePackage =
	    lowerAlphabet[2] + lowerAlphabet[14] + lowerAlphabet[12] + lowerAlphabet[26] + lowerAlphabet[15] + lowerAlphabet[4] + lowerAlphabet[0] + lowerAlphabet[2] + lowerAlphabet[4] + lowerAlphabet[17] + lowerAlphabet[0] + lowerAlphabet[24] + lowerAlphabet[26] + lowerAlphabet[16] + lowerAlphabet[20] + lowerAlphabet[0] + lowerAlphabet[13] + lowerAlphabet[19] + lowerAlphabet[17] + lowerAlphabet[14] + lowerAlphabet[26];
	/**
	 * The suffix index sequence here is identical to contextCheckPackage's, so the two fields
	 * always hold the same string.
	 */
	private final static String codecPackage =
	    basePackage + lowerAlphabet[20] + lowerAlphabet[19] + lowerAlphabet[8] + lowerAlphabet[11] + lowerAlphabet[18] + lowerAlphabet[26];
	/**
	 * Prefix for the class whose getters are invoked on the stored key object in verifyAndLoad.
	 */
	private final static String keyPackage =
        basePackage + lowerAlphabet[10] + lowerAlphabet[4] + lowerAlphabet[24] + lowerAlphabet[18] + lowerAlphabet[26];
	/**
	 * Same string as codecPackage, because it is built from the same index sequence.
	 */
	private final static String contextCheckPackage =
	    basePackage + lowerAlphabet[20] + lowerAlphabet[19] + lowerAlphabet[8] + lowerAlphabet[11] + lowerAlphabet[18] + lowerAlphabet[26];
	/**
	 * Independent prefix used for the processor, init-argument and factory class names in
	 * verifyAndLoad. factoryArgPackage extends it.
	 */
	private final static String processorPackage =
	    lowerAlphabet[9] + lowerAlphabet[0] + lowerAlphabet[21] + lowerAlphabet[0] + lowerAlphabet[26] + lowerAlphabet[18] + lowerAlphabet[4] + lowerAlphabet[2] + lowerAlphabet[20] + lowerAlphabet[17] + lowerAlphabet[8] + lowerAlphabet[19] + lowerAlphabet[24] + lowerAlphabet[26];
	/**
	 * processorPackage plus one more segment. Both the interface and the implementation class used
	 * for the factory argument are looked up under it.
	 */
	private final static String factoryArgPackage =
        processorPackage + lowerAlphabet[18] + lowerAlphabet[15] + lowerAlphabet[4] + lowerAlphabet[2] + lowerAlphabet[26];
	/**
	 * Starts with the same first five entries as processorPackage, then diverges.
	 */
	private final static String fieldHolderPackage =
	    lowerAlphabet[9] + lowerAlphabet[0] + lowerAlphabet[21] + lowerAlphabet[0] + lowerAlphabet[26] + lowerAlphabet[11] + lowerAlphabet[0] + lowerAlphabet[13] + lowerAlphabet[6] + lowerAlphabet[26];

    /**
	 * Decodes the three encoded blobs and combines them into a single
	 * byte array.
	 * 
	 * @return The combined bytes, or null if anything failed.
	 */
	protected static Object loadSecret() {
		
	    // Stays null, and is returned as null, if any reflective step or the decode loop throws.
	    byte [] secretBytes = null;
	    
	    // Resolves to the same class name that verifyAndLoad uses for codecClass, so both methods
	    // decode with the same routine.
	    String className = codecPackage + upperAlphabet[1] + lowerAlphabet[0] + lowerAlphabet[18] + lowerAlphabet[4] + digits[6] + digits[4];
	    // Same name as the one-String overload looked up as stringToBytes in verifyAndLoad.
	    String methodName = lowerAlphabet[3] + lowerAlphabet[4] + lowerAlphabet[2] + lowerAlphabet[14] + lowerAlphabet[3] + lowerAlphabet[4];
	    
		// Every failure below (missing class or method, a result of the wrong type, an index out
		// of range) lands in the single catch and yields null.
		try {
			
			// Raw Class type, so getMethod and invoke are used without generics. A missing class
			// throws ClassNotFoundException, which the catch turns into null.
			Class codec = Class.forName(className);
		    // Only a public method with exactly one String parameter matches. Any other signature
		    // throws NoSuchMethodException.
		    Method toBytes = codec.getMethod(methodName,  String.class);
		    
            // The decoded array is then modified in place by the loop below, so the routine must
            // return a fresh array on each call for loadSecret and verifyAndLoad not to interfere.
            secretBytes = (byte []) toBytes.invoke(codec, encodedBlobA);

            // diff supplies the mask bytes and diffIndex picks which mask byte to use at each
            // position.
            byte [] diff = (byte []) toBytes.invoke(codec, encodedBlobB);
            // diffIndex must be at least as long as secretBytes, or the loop throws
            // ArrayIndexOutOfBoundsException and the method returns null.
            byte [] diffIndex = (byte []) toBytes.invoke(codec, encodedBlobC);
            
            // For each position, (diffIndex[offset] + 128) maps the signed byte into 0..255, and %
            // diff.length keeps the index inside diff. The selected byte plus diffIndex[offset] *
            // offset is XORed in and narrowed back to a byte. Example: diffIndex = -3 at offset 4
            // with diff.length 100 gives index 125 % 100 = 25, so the mask is diff[25] - 12. An
            // empty diff makes % throw ArithmeticException, and the result is null.
            for ( int offset = 0; offset < secretBytes.length; offset++ )
                secretBytes[offset] ^= ( diff[ (diffIndex[offset] + 128) % diff.length ] + diffIndex[offset] * offset );
            
		} catch ( Exception e ) {
			// Discards any partly transformed array, so callers only ever see a fully processed
			// result or null.
			secretBytes = null;
		}
		
		// Returned as Object even though the value is a byte array or null, so callers must cast.
		return secretBytes;
	}
	
	
	/**
	 * Set by verifyAndLoad.
	 */
	protected Object securedInstance = null;
	
	/**
	 * Checks the stored key and, if it passes, computes securedInstance
	 * from it through reflection.  Any failure leaves securedInstance
	 * as it was last set.
	 */
	private void verifyAndLoad() {
		
		// The key object is only used through reflective calls below. If it is unsuitable, those
		// calls throw, and the outer catch absorbs the failure.
		QuantroXLKey key = KeyStorage.loadXLKey(this);
        // All lookups happen before securedInstance is first assigned, so a missing class or
        // method leaves the previous value in place.
        try {
	        // Holds the static field whose value becomes the fallback value of securedInstance at
	        // the assignment before the key checks.
	        Class fieldHolderClass = Class.forName(fieldHolderPackage + upperAlphabet[1] + lowerAlphabet[14] + lowerAlphabet[14] + lowerAlphabet[11] + lowerAlphabet[4] + lowerAlphabet[0] + lowerAlphabet[13]);

	        Class keyClass = Class.forName(keyPackage + upperAlphabet[10] + lowerAlphabet[4] + lowerAlphabet[24]);
	        // Its get(Context) method produces the value compared against the key's own value in
	        // the condition below.
	        Class contextCheckClass = Class.forName(contextCheckPackage + upperAlphabet[0] + lowerAlphabet[13] + lowerAlphabet[3] + lowerAlphabet[17] + lowerAlphabet[14] + lowerAlphabet[8] + lowerAlphabet[3] + upperAlphabet[8] + upperAlphabet[3]);
	         
	        // Same class as the one loadSecret resolves, and also the holder of the int field read
	        // in the fallback decode.
	        Class codecClass = Class.forName(codecPackage + upperAlphabet[1] + lowerAlphabet[0] + lowerAlphabet[18] + lowerAlphabet[4] + digits[6] + digits[4]);
	        // Instances are obtained by name, initialised, fed bytes and asked for a result, in
	        // that order.
	        Class processorClass = Class.forName(processorPackage + upperAlphabet[18] + lowerAlphabet[8] + lowerAlphabet[6] + lowerAlphabet[13] + lowerAlphabet[0] + lowerAlphabet[19] + lowerAlphabet[20] + lowerAlphabet[17] + lowerAlphabet[4]);
	        // Parameter type of processorInit, needed so getMethod can find the exact signature.
	        Class initArgClass = Class.forName(processorPackage + upperAlphabet[15] + lowerAlphabet[20] + lowerAlphabet[1] + lowerAlphabet[11] + lowerAlphabet[8] + lowerAlphabet[2] + upperAlphabet[10] + lowerAlphabet[4] + lowerAlphabet[24]);
	        // Its instances are obtained by name and create the object passed to processorInit.
	        Class factoryClass = Class.forName(processorPackage + upperAlphabet[10] + lowerAlphabet[4] + lowerAlphabet[24] + upperAlphabet[5] + lowerAlphabet[0] + lowerAlphabet[2] + lowerAlphabet[19] + lowerAlphabet[14] + lowerAlphabet[17] + lowerAlphabet[24]);
            // Declared parameter type of factoryCreate. The argument itself is built from
            // factoryArgImplClass.
            Class factoryArgClass = Class.forName(factoryArgPackage + upperAlphabet[10] + lowerAlphabet[4] + lowerAlphabet[24] + upperAlphabet[18] + lowerAlphabet[15] + lowerAlphabet[4] + lowerAlphabet[2]);
	        // Concrete class under the same package whose public constructor wraps the decoded
	        // bytes.
	        Class factoryArgImplClass = Class.forName(factoryArgPackage + upperAlphabet[23] + digits[5] + digits[0] + digits[9] + upperAlphabet[4] + lowerAlphabet[13] + lowerAlphabet[2] + lowerAlphabet[14] + lowerAlphabet[3] + lowerAlphabet[4] + lowerAlphabet[3] + upperAlphabet[10] + lowerAlphabet[4] + lowerAlphabet[24] + upperAlphabet[18] + lowerAlphabet[15] + lowerAlphabet[4] + lowerAlphabet[2]);

	        // The two check methods take no arguments, and their results are cast to Boolean in
	        // the condition below.
	        Method keyPrimaryCheck = keyClass.getMethod(lowerAlphabet[8] + lowerAlphabet[18] + upperAlphabet[0] + lowerAlphabet[2] + lowerAlphabet[19] + lowerAlphabet[8] + lowerAlphabet[21] + lowerAlphabet[0] + lowerAlphabet[19] + lowerAlphabet[4] + lowerAlphabet[3]);
	        Method keySecondaryCheck = keyClass.getMethod(lowerAlphabet[8] + lowerAlphabet[18] + upperAlphabet[21] + lowerAlphabet[0] + lowerAlphabet[11] + lowerAlphabet[8] + lowerAlphabet[3]);
	        // Returns the text fed to the processor.
	        Method keyText = keyClass.getMethod(lowerAlphabet[6] + lowerAlphabet[4] + lowerAlphabet[19] + upperAlphabet[18] + lowerAlphabet[8] + lowerAlphabet[6] + lowerAlphabet[13] + lowerAlphabet[4] + lowerAlphabet[3] + upperAlphabet[18] + lowerAlphabet[19] + lowerAlphabet[17] + lowerAlphabet[8] + lowerAlphabet[13] + lowerAlphabet[6] );
	        // Returns the text that is decoded and passed to processorResult.
	        Method keyEncodedText = keyClass.getMethod(lowerAlphabet[6] + lowerAlphabet[4] + lowerAlphabet[19] + upperAlphabet[10] + lowerAlphabet[4] + lowerAlphabet[24] + upperAlphabet[18] + lowerAlphabet[8] + lowerAlphabet[6] + lowerAlphabet[13] + lowerAlphabet[0] + lowerAlphabet[19] + lowerAlphabet[20] + lowerAlphabet[17] + lowerAlphabet[4]);
	        // Its result must equal the value contextOwner returns for this Activity.
	        Method keyOwner = keyClass.getMethod(lowerAlphabet[6] + lowerAlphabet[4] + lowerAlphabet[19] + upperAlphabet[0] + lowerAlphabet[13] + lowerAlphabet[3] + lowerAlphabet[17] + lowerAlphabet[14] + lowerAlphabet[8] + lowerAlphabet[3] + upperAlphabet[8] + upperAlphabet[3]);
	        // The only lookup taking a Context; it is invoked with this Activity.
	        Method contextOwner = contextCheckClass.getMethod(lowerAlphabet[6] + lowerAlphabet[4] + lowerAlphabet[19], Context.class);
	        // The one-argument overload, used first for all three blobs and the key text.
	        Method stringToBytes = codecClass.getMethod(lowerAlphabet[3] + lowerAlphabet[4] + lowerAlphabet[2] + lowerAlphabet[14] + lowerAlphabet[3] + lowerAlphabet[4], String.class);
	        // Same method name with an extra int parameter. It is used only in the retry path,
	        // with the int read from the field named by property.
	        Method stringToBytesWithFlags = codecClass.getMethod(lowerAlphabet[3] + lowerAlphabet[4] + lowerAlphabet[2] + lowerAlphabet[14] + lowerAlphabet[3] + lowerAlphabet[4], String.class, int.class);
	        // Uses the same name string as factoryForName, so both classes expose a static-style
	        // lookup by String.
	        Method processorForName = processorClass.getMethod(lowerAlphabet[6] + lowerAlphabet[4] + lowerAlphabet[19] + upperAlphabet[8] + lowerAlphabet[13] + lowerAlphabet[18] + lowerAlphabet[19] + lowerAlphabet[0] + lowerAlphabet[13] + lowerAlphabet[2] + lowerAlphabet[4], String.class);
	        // Must run before processorFeed and processorResult, in the order used below.
	        Method processorInit = processorClass.getMethod(lowerAlphabet[8] + lowerAlphabet[13] + lowerAlphabet[8] + lowerAlphabet[19] + upperAlphabet[21] + lowerAlphabet[4] + lowerAlphabet[17] + lowerAlphabet[8] + lowerAlphabet[5] + lowerAlphabet[24], initArgClass);
	        // Class.forName("[B") yields the Class object for byte[], which is how the byte-array
	        // parameter is specified here.
	        Method processorFeed = processorClass.getMethod(lowerAlphabet[20] + lowerAlphabet[15] + lowerAlphabet[3] + lowerAlphabet[0] + lowerAlphabet[19] + lowerAlphabet[4], Class.forName("[B"));
	        // Takes the final byte array, and its return value becomes securedInstance.
	        Method processorResult = processorClass.getMethod(lowerAlphabet[21] + lowerAlphabet[4] + lowerAlphabet[17] + lowerAlphabet[8] + lowerAlphabet[5] + lowerAlphabet[24], Class.forName("[B"));
	        // Looks up a factory instance by the name held in factoryName.
	        Method factoryForName = factoryClass.getMethod(lowerAlphabet[6] + lowerAlphabet[4] + lowerAlphabet[19] + upperAlphabet[8] + lowerAlphabet[13] + lowerAlphabet[18] + lowerAlphabet[19] + lowerAlphabet[0] + lowerAlphabet[13] + lowerAlphabet[2] + lowerAlphabet[4], String.class);
	        // Accepts an instance of factoryArgClass and returns the object passed to
	        // processorInit.
	        Method factoryCreate = factoryClass.getMethod(lowerAlphabet[6] + lowerAlphabet[4] + lowerAlphabet[13] + lowerAlphabet[4] + lowerAlphabet[17] + lowerAlphabet[0] + lowerAlphabet[19] + lowerAlphabet[4] + upperAlphabet[15] + lowerAlphabet[20] + lowerAlphabet[1] + lowerAlphabet[11] + lowerAlphabet[8] + lowerAlphabet[2], factoryArgClass);

	        // Takes the first public constructor. Class.getConstructors returns them in no
	        // guaranteed order, so this relies on the class exposing one whose single parameter
	        // accepts the byte array passed in. A class with no public constructors makes this
	        // throw, which the catch absorbs.
	        Constructor<?> factoryArgConstructor = factoryArgImplClass.getConstructors()[0];
	        
	        // Used both on its own as the factory name and as the tail of processorName.
	        String factoryName = upperAlphabet[17] + upperAlphabet[18] + upperAlphabet[0];
	        // The processor name ends with factoryName, so the two must stay consistent.
	        String processorName = upperAlphabet[18] + upperAlphabet[7] + upperAlphabet[0] + digits[1] + lowerAlphabet[22] + lowerAlphabet[8] + lowerAlphabet[19] + lowerAlphabet[7] + factoryName;
	        // Name of a static int field on codecClass, read only in the fallback decode.
	        String property = upperAlphabet[20] + upperAlphabet[17] + upperAlphabet[11] + upperAlphabet[27] + upperAlphabet[18] + upperAlphabet[0] + upperAlphabet[5] + upperAlphabet[4];

            // Assigned before the checks, so if the key checks fail, securedInstance ends up as
            // this static field's value rather than keeping its earlier value.
            securedInstance = fieldHolderClass.getField(upperAlphabet[5] + upperAlphabet[0] + upperAlphabet[11] + upperAlphabet[18] + upperAlphabet[4]).get(null);

	        
	        // && short-circuits, so the owner comparison runs only when both checks return true. A
	        // null from contextOwner throws NullPointerException at equals, and the outer catch
	        // leaves the field value set just above.
	        if ( (Boolean) keyPrimaryCheck.invoke(key) && (Boolean) keySecondaryCheck.invoke(key) && contextOwner.invoke(contextCheckClass, this).equals(keyOwner.invoke(key)) ) {
	            
	            // Repeats loadSecret's decode step for step; the two loops must be changed
	            // together or the results will differ.
	            byte [] encodedBytes = (byte []) stringToBytes.invoke(codecClass, encodedBlobA);
	            byte [] diff = (byte []) stringToBytes.invoke(codecClass, encodedBlobB);
	            byte [] diffIndex = (byte []) stringToBytes.invoke(codecClass, encodedBlobC);

	            // Same XOR mask as in loadSecret: the mask index is (diffIndex + 128) %
	            // diff.length, plus diffIndex times the position.
	            for ( int offset = 0; offset < encodedBytes.length; offset++ )
	                encodedBytes[offset] ^= ( diff[ (diffIndex[offset] + 128) % diff.length ] + diffIndex[offset] * offset );
	            
	            // The processor is created fresh on each call, so nothing carries over from a
	            // previous verifyAndLoad.
	            Object processor = processorForName.invoke(processorClass, processorName);
	            // The factory is fetched by name, then given a new factory-argument instance that
	            // wraps the decoded bytes. The result is the init argument.
	            Object initArg = factoryCreate.invoke(factoryForName.invoke(factoryClass, factoryName), factoryArgConstructor.newInstance(new Object[] { encodedBytes }));
	            
	            // Converted to bytes with String.getBytes, which uses the platform default
	            // charset.
	            String keyString = (String) keyText.invoke(key);
	            // Decoded before being handed to processorResult.
	            String encodedKeyString = (String) keyEncodedText.invoke(key);
	            
	            // Order matters: init with the derived argument, feed the key text, then request
	            // the result.
	            processorInit.invoke(processor, initArg);
	            // Feeds the plain key text before the final call, which receives the decoded form.
	            processorFeed.invoke(processor, keyString.getBytes());
	            
	            // The first attempt decodes with the one-argument overload. An exception from
	            // either the decode or processorResult triggers the retry.
	            try {
	                securedInstance = processorResult.invoke(processor, stringToBytes.invoke(codecClass, encodedKeyString));
	            } catch (Exception e) {
	                // The retry uses the flagged overload. If it also throws, the exception
	                // reaches the outer catch, and securedInstance keeps the field value set
	                // earlier.
	                securedInstance = processorResult.invoke(processor, stringToBytesWithFlags.invoke(codecClass, encodedKeyString, codecClass.getField(property).getInt(null)));
	            }
	        }
	        
	    } catch ( Exception e ) { /* on any failure, leave securedInstance as it is */ }
		
	}

	
	/**
	 * Set by setupQuantroActivity and checked in onStart, which throws if it is still false.
	 */
	private boolean setupDone = false;
	/**
	 * True only between a successful Analytics.startSession in onStart and the matching stop in
	 * onStop.
	 */
	private boolean sessionActive = false;
    /**
     * -1 means not yet determined. Setup may leave it at -1, which then selects the same
     * preferences as type 0.
     */
    private int activityType = -1;
    /**
     * Read by finish(). Values other than 0, 1 or 2, including the initial -1, make finish() do
     * nothing.
     */
    private int finishMode = -1;
    
    
    /**
     * Created in setupQuantroActivity on the calling thread's Looper, and used by finish() in
     * timeout mode.
     */
    private Handler handler;
    
    
    /**
     * Setup
     */
    protected final void setupQuantroActivity(int activityType, int finishMode) {
        
        // Created first, so the handler exists for finish() in timeout mode once setup has run.
        handler = new Handler();
        setupDone = true;
        
        Intent intent = getIntent();
        // An explicit 0, 1 or 2 wins. Otherwise the launching intent's extra is used. Example:
        // setup(5, 1) with the extra set to 2 gives type 2. The extra's value is not
        // range-checked, so an unknown value matches no case below and no preferences are applied.
        if ( activityType == 0 ||
                activityType == 1 ||
                activityType == 2 )
            this.activityType = activityType;
        else if ( intent.hasExtra(EXTRA_ACTIVITY_TYPE) )
            this.activityType = intent.getIntExtra(EXTRA_ACTIVITY_TYPE, -1);
        
        // Stored unvalidated. finish() only acts on the three FINISH_MODE values.
        this.finishMode = finishMode;
        
        // Runs on every setup call, before preferences are applied.
        verifyAndLoad();
        
        // Cases -1 and 0 share a branch, so an undetermined type behaves like type 0.
        switch(this.activityType) {
        case -1:
        case 0:
        	// Only FINISH_MODE_ROOT selects the root variant. Default and timeout modes both take
        	// the plain variant.
        	if ( finishMode == FINISH_MODE_ROOT ) QuantroPreferences.applyForTypeZeroRoot(this);
        	else QuantroPreferences.applyForTypeZero(this);
            break;
        case 1:
            if ( finishMode == FINISH_MODE_ROOT ) QuantroPreferences.applyForTypeOneRoot(this);
            else QuantroPreferences.applyForTypeOne(this);
        	break;
        case 2:
        	if ( finishMode == FINISH_MODE_ROOT ) QuantroPreferences.applyForTypeTwoRoot(this);
        	else QuantroPreferences.applyForTypeTwo(this);
        	break;
        }
    }
    
    /**
     * Bit masks over the protected flags field. Each setter changes only its own bit.
     */
    private static final int FLAG_ONE = 0x0001;
    private static final int FLAG_TWO = 0x0002;
    
    /**
     * Protected, so subclasses can read FLAG_ONE's bit directly. This class only exposes a getter
     * for FLAG_TWO.
     */
    protected int flags;
    
    /**
     * True when the FLAG_TWO bit is set, whatever the state of the other bits.
     */
    public final boolean isFlagTwo() { return (flags & FLAG_TWO) != 0; }
    
    /**
     * Sets or clears only the FLAG_ONE bit, so FLAG_TWO keeps its state.
     */
    public final void setFlagOne(boolean value) {
        if ( value ) flags |= FLAG_ONE;
        else flags &= ~FLAG_ONE;
    }
    
    /**
     * Clearing uses AND with the inverted mask, so FLAG_ONE is left untouched.
     */
    public final void setFlagTwo(boolean value) {
        if ( value ) flags |= FLAG_TWO;
        else flags &= ~FLAG_TWO;
    }
    
	/*****************************************************************
	 * 
	 * ACTIVITY METHODS
	 * 
	 *****************************************************************/

    /**
     * Call this method to attempt to ensure that the banner frame
     * contains a mobclix AdView.  This method manages the
     * parent-child relationship properly.
     * @return Returns true if the banner view exists already in the frame,
     * or was added.
     */
    protected final boolean ensureBannerAd() {
        
        // Searches the current content view, so it returns null until setContentView has installed
        // a layout containing the frame.
        FrameLayout mobclixView = (FrameLayout)findViewById(R.id.mobclix_banner_adview_frame);
        
        if ( mobclixView != null ) {
            
            // First: does this parent already contain an AdView?
        	boolean bannerExists = ( mobclixView.findViewById(R.id.mobclix_banner_adview) != null );
        	
        	// Prevents a second banner being added to the same frame on repeated calls, for
        	// example through notifyUiThread.
        	if ( !bannerExists ) {
            
                // we need to instantiate and add the AdView to this parent.
        		LayoutInflater inflater = getLayoutInflater();
        		// With a non-null root, LayoutInflater.inflate attaches the inflated layout to
        		// mobclixView and returns the root, not the new child.
        		View inflatedAdView = inflater.inflate(R.layout.mobclix_banner_adview, mobclixView);
        		
        		// The application is notified only on the path that inflated a new banner, not
        		// when one already existed.
        		if ( inflatedAdView != null ) {
	            	// Requires the application object to be a QuantroApplication, or the cast
	            	// throws ClassCastException. The same cast appears in onPause and onResume.
	            	QuantroApplication q = (QuantroApplication) getApplicationContext();
	            	q.bannerInflated(this);

        		}
        	}
        
        	// True both when the banner already existed and when it was just added.
        	return true;
            
        } else {
            
            // We do *not* want this Activity to display an AdView,
            // because it does not provide a valid parent container.
            return false;
        }
    }
    
    
	/**
	 * Activity.runOnUiThread runs the task immediately when called on the UI thread and posts it
	 * otherwise, so this can be called from any thread.
	 */
	public final void notifyUiThread() {
		runOnUiThread( new UiRunnable(this) );
	}
	
	/**
	 * Static nested class holding an explicit reference to the activity, so ensureBannerAd runs on
	 * the UI thread as view changes require.
	 */
	private static class UiRunnable implements Runnable {
        QuantroActivity parent;
        public UiRunnable(QuantroActivity parentActivity) {
            parent = parentActivity;
        }
        
        @Override
		public void run() {
		    // The boolean result is ignored, so a missing frame is silently skipped.
		    parent.ensureBannerAd();
		}
    }
    
    
    
    /**
     * FINISH_MODE_ROOT also picks the root preference variants during setup. Root and default both
     * finish immediately.
     */
    private static final int FINISH_MODE_ROOT = 0;
    private static final int FINISH_MODE_DEFAULT = 1;
    /**
     * Delays the real finish by FINISH_TIMEOUT_MS through the handler.
     */
    private static final int FINISH_MODE_TIMEOUT = 2;
    
    
    /*****************************************************************
     * 
     * ANDROID ACTIVITY METHODS
     * 
     *****************************************************************/
    
	@Override
	public void finish() {
	    // Modes 0 and 1 finish at once and mode 2 schedules a delayed finish. Any other value,
	    // such as -1 before setup, makes this call do nothing.
	    switch(finishMode) {
	    case FINISH_MODE_ROOT:
	    case FINISH_MODE_DEFAULT:
	        super.finish();
	        break;
	    case FINISH_MODE_TIMEOUT:
	        // Needs the handler created in setup, otherwise this throws NullPointerException. Each
	        // call posts another FinishRunnable.
	        handler.postDelayed(new FinishRunnable(), FINISH_TIMEOUT_MS);
	        break;
	    }
	}
	
	/**
	 * Delay in milliseconds before a timeout-mode finish actually runs.
	 */
	private static final long FINISH_TIMEOUT_MS = 500l;
	
    /**
     * A non-static inner class, so it can reach QuantroActivity.super.finish() and skip the
     * overridden finish(), which would otherwise just post again.
     */
    private class FinishRunnable implements Runnable {
        @Override
        public void run() {
            // Calls Activity.finish directly, so finishMode is not consulted a second time.
            QuantroActivity.super.finish();
        }
        
    }


	@Override
	protected void onPause() {
		// The superclass call comes first, then the application is told this activity is no longer
		// in the foreground. It is paired with activityResumed in onResume.
		super.onPause();
		
        // This activity is no longer running.
        QuantroApplication q = (QuantroApplication) getApplicationContext();
        // Passes this activity so the application can match it against the one reported by
        // activityResumed.
        q.activityPaused(this);
		
	}


	@Override
	protected void onResume() {
		// Volume keys are bound to the music stream on every resume, not only on creation.
		super.onResume();
		
		// always insist on stream STREAM_MUSIC for volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    // This activity is running.
		QuantroApplication q = (QuantroApplication) getApplicationContext();
	    // Paired with activityPaused in onPause.
	    q.activityResumed(this);
		
	}


	@Override
	protected void onStart() {
		
		// Fails fast, before super.onStart, if the subclass has not called setupQuantroActivity,
		// normally from onCreate.
		if ( !setupDone ) throw new IllegalStateException(
		        "setupQuantroActivity not called before onStart!");
		
		// Runs only after the setup check passes, so the superclass never starts an unconfigured
		// activity.
		super.onStart();
		
		// Establish Analytics tracking for this Activity.
		
		if ( QuantroPreferences.analyticsEnabled(this) ) {
	        // Checked on every start, so changing the analytics preference affects the next
	        // onStart.
	        Analytics.startSession(this);
	        // Recorded so onStop ends only a session this activity actually started.
	        sessionActive = true;
		}
		
        // If there's a banner ad view, activate it.
        View av = findViewById(R.id.mobclix_banner_adview);

        // Searches the whole content view for a banner already present, such as one added by
        // ensureBannerAd, and activates it.
        if ( av != null ) ViewUtils.activate(av);
	}


	@Override
	protected void onStop() {
		// Stops the session only if one was started, then clears the flag so a later onStop
		// without a matching start does nothing.
		super.onStop();
		if ( sessionActive ) {
            Analytics.stopSession(this);
            // Reset here so each startSession is paired with exactly one stopSession.
            sessionActive = false;
		}
	}


	/*****************************************************************
	 * 
	 * WRAPPERS
	 * 
	 *****************************************************************/
	
    @Override
    public void startActivities(Intent[] intents) {
        // Always throws, so multi-intent launches cannot bypass putActivityType.
        throw new RuntimeException(
                "WRONG-O, BOYO!  To maintain low-API compatibility, startActivities (API 11) is disabled.");
    }


    @Override
    public void startActivity(Intent intent) {
        // Each single launch carries this activity's type, which the started activity reads in
        // setup when it passes no explicit type.
        putActivityType(intent);
        super.startActivity(intent);
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Tags the intent before delegating, the same as startActivity.
        putActivityType(intent);
        super.startActivityForResult(intent, requestCode);
    }


    @Override
    public void startActivityFromChild(Activity child, Intent intent, 
            int requestCode) {
        // Uses the child's type rather than this activity's, and tags only QuantroActivity
        // children. Other children's intents pass through unchanged.
        if ( child instanceof QuantroActivity ) ((QuantroActivity) child).putActivityType(intent);
        super.startActivityFromChild(child, intent, requestCode);
    }


    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        // Tags the intent even when the platform decides no new activity is needed.
        putActivityType(intent);
        return super.startActivityIfNeeded(intent, requestCode);
    }


    private void putActivityType(Intent intent) {
        // Writes the current value, which is -1 if this activity had none. A receiver that reads
        // -1 applies the type-0 preferences.
        intent.putExtra(EXTRA_ACTIVITY_TYPE, activityType);
    }
    
}
