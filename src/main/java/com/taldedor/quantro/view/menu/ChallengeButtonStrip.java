/*
 * Shows a row of up to three buttons for one Challenge and forwards presses on them to a
 * ChallengeButtonStripListener. Construction first allocates the appearance tables in initialize()
 * and then fills them from styled XML attributes in readAttributes(). setChallenge() and
 * setListener() both call updateButtons(), which picks a layout from the challenge's type and
 * isMine(), fills each button through setButtonContent() and hides the rest. The click, long-click
 * and touch handlers map a pressed button back to a button type by the same type-and-ownership
 * rule, so those switches and the one in updateButtons() must stay in step. updateButtonText()
 * refreshes only the subtexts of the buttons that layout shows.
 */
package com.taldedor.quantro.view.menu;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.taldedor.quantro.ChallengeStripStyles;
import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.dialog.TextFormatting;

/**
 * A strip of buttons for acting on a single Challenge.  Which buttons
 * are shown depends on the challenge's type and on Challenge.isMine().
 * Clicks, long-clicks and touches are forwarded to a ChallengeButtonStripListener
 * along with the type of the button involved.
 */
public class ChallengeButtonStrip extends QuantroButtonStrip implements View.OnClickListener, View.OnLongClickListener, ButtonCallback {

	
	/*************************************************
	 * Constants
	 *************************************************/
	
	
	private final static String LOG_TAG = "ChallengeButtonStrip";

	/**
	 * These values are passed to the listener to say which action a button stands for, and
	 * readAttributes also uses them as slot indices into the per-challenge-type arrays, so each
	 * must stay within 0..LAST_BUTTON_TYPE_NUMBER.
	 */
	public static final int DEFAULT_BUTTON_TYPE = 0; //!< Shown when there is no challenge
	public static final int VIEW_BUTTON_TYPE = 1; //!< View challenge
	public static final int ACCEPT_BUTTON_TYPE = 2; //!< Accept this challenge
	public static final int REJECT_BUTTON_TYPE = 3; //!< Reject this challenge
	public static final int COUNTER_BUTTON_TYPE = 4; //!< Respond to this challenge
	public static final int RESET_BUTTON_TYPE = 5; //!< Reset this challenge
	public static final int CANCEL_BUTTON_TYPE = 6; //!< Cancel this challenge
	public static final int DISPUTE_BUTTON_TYPE = 7;
	public static final int SUPERSEDE_BUTTON_TYPE = 8;
	public static final int REINSTATE_BUTTON_TYPE = 9;
	public static final int CUSTOM_BUTTON_TYPE = 10;
	
	/**
	 * Highest slot index: every per-type array is allocated with LAST_BUTTON_TYPE_NUMBER + 1
	 * entries, so a type above 10 needs this raised or the array writes throw.
	 */
	protected final static int LAST_BUTTON_TYPE_NUMBER = 10;

	
	/*************************************************
	 * Member Variables
	 *************************************************/

	// Just a few pass-through variables
	protected int challengeType;
	/**
	 * May be null; each content path checks for null before reading appearance data, and
	 * updateButtons then shows only the default button.
	 */
	protected Challenge challenge;
	protected int selectedIndex;
	
	// Template
	protected ChallengeButtonStripListener listener;

	// Button appearance.  The arrays are indexed by challenge type; the
	// 'challenge' arrays are used when the challenge isMine(), the
	// 'fallback' arrays otherwise.  The single fields apply to one
	// button type each.
	protected int[] challengeColors;
	protected int[] fallbackColors;
		
	protected int defaultColor;
	protected int acceptColor;
	protected int rejectColor;
	protected int counterColor;
	protected int resetColor;
	protected int cancelColor;

	/**
	 * Tells setButtonContent whether the matching color slot was supplied by an attribute; an
	 * unset slot skips updateColor, so the button keeps its current color instead of getting 0x0.
	 */
	protected boolean[] challengeColorSet;
	protected boolean[] fallbackColorSet;
	
	/**
	 * Per-button-type counterparts of the flags above, raised only when the matching attribute is
	 * present.
	 */
	protected boolean hasDefaultColor;
	protected boolean hasAcceptColor;
	protected boolean hasRejectColor;
	protected boolean hasCounterColor;
	protected boolean hasResetColor;
	protected boolean hasCancelColor;
	
	/**
	 * Null entries are handed to the holder as they are, unlike colors, which are skipped when
	 * unset.
	 */
	protected Drawable[] challengeBackgrounds;
	protected Drawable[] fallbackBackgrounds;

	protected Drawable defaultBackground;
	protected Drawable acceptBackground;
	protected Drawable rejectBackground;
	protected Drawable counterBackground;
	protected Drawable resetBackground;
	protected Drawable cancelBackground;

	protected Drawable[] challengeIcons;
	protected Drawable[] fallbackIcons;

	protected Drawable defaultIcon;
	protected Drawable acceptIcon;
	protected Drawable rejectIcon;
	protected Drawable counterIcon;
	protected Drawable resetIcon;
	protected Drawable cancelIcon;

	
	

	/*************************************************
	 * Construction
	 *************************************************/
	
	public ChallengeButtonStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initialize() must run before readAttributes(), which writes into the arrays it
		// allocates; in the reverse order the first array write would hit a null array.
		initialize();
		readAttributes(context, attrs);
	}
	
	public ChallengeButtonStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Same order as the two-argument constructor, for the same reason.
		initialize();
		readAttributes(context, attrs);
	}
	

	/*************************************************
	 * Internal Logic
	 *************************************************/
	
	private void readAttributes(Context context, AttributeSet attrs) {
		// getIndexCount/getIndex enumerate only attributes actually present, so any slot without
		// an attribute keeps the empty value initialize() gave it.
		TypedArray values = context.obtainStyledAttributes(attrs, ChallengeStripStyles.challengeButtonStrip);
		
		// Read!
		int n = values.getIndexCount();
		for (int a = 0; a < n; ++a) {
			int attr = values.getIndex(a);
			switch (attr) {
			// Case values are indices into the ChallengeStripStyles.challengeButtonStrip array.
			// One color fills owner-side slots 2, 3 and 4 together, matching updateButtons, which
			// treats challenge types 2 through 4 alike.
			case 0:
				challengeColors[ChallengeButtonStrip.ACCEPT_BUTTON_TYPE] = values.getColor(attr, 0x0);
				challengeColors[ChallengeButtonStrip.REJECT_BUTTON_TYPE] = challengeColors[ChallengeButtonStrip.ACCEPT_BUTTON_TYPE];
				challengeColors[ChallengeButtonStrip.COUNTER_BUTTON_TYPE] = challengeColors[ChallengeButtonStrip.ACCEPT_BUTTON_TYPE];
				challengeColorSet[ChallengeButtonStrip.ACCEPT_BUTTON_TYPE] = true;
				challengeColorSet[ChallengeButtonStrip.REJECT_BUTTON_TYPE] = true;
				challengeColorSet[ChallengeButtonStrip.COUNTER_BUTTON_TYPE] = true;
				break;
			// Same grouping as above, but for the fallback table used when isMine() is false.
			case 1:
				fallbackColors[ChallengeButtonStrip.ACCEPT_BUTTON_TYPE] = values.getColor(attr, 0x0);
				fallbackColors[ChallengeButtonStrip.REJECT_BUTTON_TYPE] = fallbackColors[ChallengeButtonStrip.ACCEPT_BUTTON_TYPE];
				fallbackColors[ChallengeButtonStrip.COUNTER_BUTTON_TYPE] = fallbackColors[ChallengeButtonStrip.ACCEPT_BUTTON_TYPE];
				fallbackColorSet[ChallengeButtonStrip.ACCEPT_BUTTON_TYPE] = true;
				fallbackColorSet[ChallengeButtonStrip.REJECT_BUTTON_TYPE] = true;
				fallbackColorSet[ChallengeButtonStrip.COUNTER_BUTTON_TYPE] = true;
				break;
			// One attribute colors slot 5 in both tables, so ownership makes no difference to this
			// slot's color.
			case 2:
				challengeColors[ChallengeButtonStrip.RESET_BUTTON_TYPE] = values.getColor(attr, 0x0);
				fallbackColors[ChallengeButtonStrip.RESET_BUTTON_TYPE] = challengeColors[ChallengeButtonStrip.RESET_BUTTON_TYPE];
				challengeColorSet[ChallengeButtonStrip.RESET_BUTTON_TYPE] = true;
				fallbackColorSet[ChallengeButtonStrip.RESET_BUTTON_TYPE] = true;
				break;
			// One color covers slots 6 through 10 in both tables, the same group that
			// updateButtons shows with a Cancel button; slot 6 is read back from challengeColors,
			// so the owner-side write must come first.
			case 3:
				challengeColors[ChallengeButtonStrip.CANCEL_BUTTON_TYPE] = values.getColor(attr, 0x0);
				challengeColors[ChallengeButtonStrip.DISPUTE_BUTTON_TYPE] = challengeColors[ChallengeButtonStrip.CANCEL_BUTTON_TYPE];
				challengeColors[ChallengeButtonStrip.SUPERSEDE_BUTTON_TYPE] = challengeColors[ChallengeButtonStrip.CANCEL_BUTTON_TYPE];
				challengeColors[ChallengeButtonStrip.REINSTATE_BUTTON_TYPE] = challengeColors[ChallengeButtonStrip.CANCEL_BUTTON_TYPE];
                challengeColors[ChallengeButtonStrip.CUSTOM_BUTTON_TYPE] = challengeColors[ChallengeButtonStrip.CANCEL_BUTTON_TYPE];
                        
				fallbackColors[ChallengeButtonStrip.CANCEL_BUTTON_TYPE] = challengeColors[ChallengeButtonStrip.CANCEL_BUTTON_TYPE];
                fallbackColors[ChallengeButtonStrip.DISPUTE_BUTTON_TYPE] = challengeColors[ChallengeButtonStrip.CANCEL_BUTTON_TYPE];
                fallbackColors[ChallengeButtonStrip.SUPERSEDE_BUTTON_TYPE] = challengeColors[ChallengeButtonStrip.CANCEL_BUTTON_TYPE];
                fallbackColors[ChallengeButtonStrip.REINSTATE_BUTTON_TYPE] = challengeColors[ChallengeButtonStrip.CANCEL_BUTTON_TYPE];
                fallbackColors[ChallengeButtonStrip.CUSTOM_BUTTON_TYPE] = challengeColors[ChallengeButtonStrip.CANCEL_BUTTON_TYPE];

                challengeColorSet[ChallengeButtonStrip.CANCEL_BUTTON_TYPE] = true;
                challengeColorSet[ChallengeButtonStrip.DISPUTE_BUTTON_TYPE] = true;
                challengeColorSet[ChallengeButtonStrip.SUPERSEDE_BUTTON_TYPE] = true;
                challengeColorSet[ChallengeButtonStrip.REINSTATE_BUTTON_TYPE] = true;
                challengeColorSet[ChallengeButtonStrip.CUSTOM_BUTTON_TYPE] = true;

                fallbackColorSet[ChallengeButtonStrip.CANCEL_BUTTON_TYPE] = true;
                fallbackColorSet[ChallengeButtonStrip.DISPUTE_BUTTON_TYPE] = true;
                fallbackColorSet[ChallengeButtonStrip.SUPERSEDE_BUTTON_TYPE] = true;
                fallbackColorSet[ChallengeButtonStrip.REINSTATE_BUTTON_TYPE] = true;
                fallbackColorSet[ChallengeButtonStrip.CUSTOM_BUTTON_TYPE] = true;
				break;
			// Cases 4 to 9 set the colors of individual action buttons, independent of challenge
			// type, and raise their has flags so setButtonContent applies them.
			case 4:
				defaultColor = values.getColor(attr, 0x0);
				hasDefaultColor = true;
				break;
			case 5:
				acceptColor = values.getColor(attr, 0x0);
				hasAcceptColor = true;
				break;
			case 6:
				rejectColor = values.getColor(attr, 0x0);
				hasRejectColor = true;
				break;
			case 7:
				counterColor = values.getColor(attr, 0x0);
				hasCounterColor = true;
				break;
			case 8:
				resetColor = values.getColor(attr, 0x0);
				hasResetColor = true;
				break;
			case 9:
				cancelColor = values.getColor(attr, 0x0);
				hasCancelColor = true;
				break;

			// Background attributes are shared by both ownership tables, so the view button's
			// background depends only on the challenge type's group.
			case 10: {
				Drawable challengeBackground = values.getDrawable(attr);
				challengeBackgrounds[ChallengeButtonStrip.ACCEPT_BUTTON_TYPE] = challengeBackground;
				challengeBackgrounds[ChallengeButtonStrip.REJECT_BUTTON_TYPE] = challengeBackground;
				challengeBackgrounds[ChallengeButtonStrip.COUNTER_BUTTON_TYPE] = challengeBackground;
				fallbackBackgrounds[ChallengeButtonStrip.ACCEPT_BUTTON_TYPE] = challengeBackground;
				fallbackBackgrounds[ChallengeButtonStrip.REJECT_BUTTON_TYPE] = challengeBackground;
				fallbackBackgrounds[ChallengeButtonStrip.COUNTER_BUTTON_TYPE] = challengeBackground;
				break;
			}
			case 11: {
				Drawable fallbackChallengeBackground = values.getDrawable(attr);
				challengeBackgrounds[ChallengeButtonStrip.RESET_BUTTON_TYPE] = fallbackChallengeBackground;
				fallbackBackgrounds[ChallengeButtonStrip.RESET_BUTTON_TYPE] = fallbackChallengeBackground;
				break;
			}
			case 12: {
				Drawable cancelTypeBackground = values.getDrawable(attr);
				challengeBackgrounds[ChallengeButtonStrip.DISPUTE_BUTTON_TYPE] = cancelTypeBackground;
				challengeBackgrounds[ChallengeButtonStrip.CANCEL_BUTTON_TYPE] = cancelTypeBackground;
				challengeBackgrounds[ChallengeButtonStrip.CUSTOM_BUTTON_TYPE] = cancelTypeBackground;
				fallbackBackgrounds[ChallengeButtonStrip.DISPUTE_BUTTON_TYPE] = cancelTypeBackground;
				fallbackBackgrounds[ChallengeButtonStrip.CANCEL_BUTTON_TYPE] = cancelTypeBackground;
				fallbackBackgrounds[ChallengeButtonStrip.CUSTOM_BUTTON_TYPE] = cancelTypeBackground;
				break;
			}
				
			// Per-button backgrounds, used by setButtonContent for the default, accept, reject,
			// counter, reset and cancel buttons.
			case 13:
				defaultBackground = values.getDrawable(attr);
				break;
			case 14:
				acceptBackground = values.getDrawable(attr);
				break;
			case 15:
				rejectBackground = values.getDrawable(attr);
				break;
			case 16:
				counterBackground = values.getDrawable(attr);
				break;
			case 17:
				resetBackground = values.getDrawable(attr);
				break;
			case 18:
				cancelBackground = values.getDrawable(attr);
				break;
				
			// Icons follow the same grouping as the backgrounds above, one drawable for both
			// ownership tables.
			case 19: {
				Drawable challengeIcon = values.getDrawable(attr);
				challengeIcons[ChallengeButtonStrip.ACCEPT_BUTTON_TYPE] = challengeIcon;
				challengeIcons[ChallengeButtonStrip.REJECT_BUTTON_TYPE] = challengeIcon;
				challengeIcons[ChallengeButtonStrip.COUNTER_BUTTON_TYPE] = challengeIcon;
				fallbackIcons[ChallengeButtonStrip.ACCEPT_BUTTON_TYPE] = challengeIcon;
				fallbackIcons[ChallengeButtonStrip.REJECT_BUTTON_TYPE] = challengeIcon;
				fallbackIcons[ChallengeButtonStrip.COUNTER_BUTTON_TYPE] = challengeIcon;
				break;
			}
			case 20: {
				Drawable fallbackChallengeIcon = values.getDrawable(attr);
				challengeIcons[ChallengeButtonStrip.RESET_BUTTON_TYPE] = fallbackChallengeIcon;
				fallbackIcons[ChallengeButtonStrip.RESET_BUTTON_TYPE] = fallbackChallengeIcon;
				break;
			}
			case 21: {
				Drawable cancelTypeIcon = values.getDrawable(attr);
				challengeIcons[ChallengeButtonStrip.DISPUTE_BUTTON_TYPE] = cancelTypeIcon;
				challengeIcons[ChallengeButtonStrip.CANCEL_BUTTON_TYPE] = cancelTypeIcon;
				challengeIcons[ChallengeButtonStrip.CUSTOM_BUTTON_TYPE] = cancelTypeIcon;
				fallbackIcons[ChallengeButtonStrip.DISPUTE_BUTTON_TYPE] = cancelTypeIcon;
				fallbackIcons[ChallengeButtonStrip.CANCEL_BUTTON_TYPE] = cancelTypeIcon;
				fallbackIcons[ChallengeButtonStrip.CUSTOM_BUTTON_TYPE] = cancelTypeIcon;
				break;
			}
				
			// Per-button icons, matched one-to-one with the per-button backgrounds.
			case 22:
				defaultIcon = values.getDrawable(attr);
				break;
			case 23:
				Log.d(LOG_TAG, "loading accept drawable");
				acceptIcon = values.getDrawable(attr);
				Log.d(LOG_TAG, "drawable is " + acceptIcon);
				break;
			case 24:
				rejectIcon = values.getDrawable(attr);
				break;
			case 25:
				counterIcon = values.getDrawable(attr);
				break;
			case 26:
				resetIcon = values.getDrawable(attr);
				break;
			case 27:
				cancelIcon = values.getDrawable(attr);
				break;
			}
		}
		// Returns the TypedArray to the framework; values must not be read after this call.
		values.recycle();
	}
	
	/**
	 * 
	 * @param buttonNum
	 * @param buttonType
	 * @return either of:
	 * 			<ul>
	 * 				<li>'true' if this (successfully) changed the button's appearance
	 * 				<li>'false' if this (successfully) did NOT change, or failed
	 * 					(check log for failure errors)
	 * 			</ul>
	 */
	private boolean setButtonContent(int buttonNum, int buttonType) {
		
		// Determine what kind of button this is, then set data.
		// Returns 'true' if something is changed.
		
		int color = 0x0;
		// Stays false when no color attribute applies to this button, which leaves the button's
		// color untouched.
		boolean hasColor = false;
		int nameStringRes;
		int textStringRes;
		// Sentinel meaning no subtext resource; the subtext is then set to an empty string further
		// down.
		int subtextStringRes = -1; //if -1, subtext is empty
		
		// Null unless a case assigns one; with a null challenge every action button gets a null
		// background and icon.
		Drawable background = null;
		Drawable icon = null;
		
		
		switch (buttonType) {
		case DEFAULT_BUTTON_TYPE:
			textStringRes = 891;
			nameStringRes = 890;
			
			if (hasDefaultColor) {
				color = defaultColor;
				hasColor = true;
			}
			background = defaultBackground;
			icon = defaultIcon;
			
			break;
			
		case VIEW_BUTTON_TYPE:
			textStringRes = 861;
			nameStringRes = 860;
			subtextStringRes = 862;
			
			// The view button takes its look from the challenge's own type, choosing the
			// owner-side or fallback table by isMine(). For example a type-3 challenge that is not
			// mine reads fallbackColors[3], which readAttributes case 1 filled. getType() must be
			// within 0..LAST_BUTTON_TYPE_NUMBER for these lookups.
			if (challenge != null && challenge.isMine()) {
				int localType = challenge.getType();
				if (challengeColorSet[localType]) {
					color = challengeColors[localType];
					hasColor = true;
				}
				background = challengeBackgrounds[localType];
				icon = challengeIcons[localType];
			
			} else if (challenge != null) {
				int localType = challenge.getType();
				if (fallbackColorSet[localType]) {
					color = fallbackColors[localType];
					hasColor = true;
				}
				background = fallbackBackgrounds[localType];
				icon = fallbackIcons[localType];
			}
			
			break;
			
		case ACCEPT_BUTTON_TYPE:
			textStringRes = 866;
			nameStringRes = 865;
			subtextStringRes = 867;
			
			// Action buttons each use one fixed appearance, regardless of challenge type or
			// ownership, and take none when there is no challenge.
			if (challenge != null) {
				if (hasAcceptColor) {
					color = acceptColor;
					hasColor = true;
				}
				background = acceptBackground;
				icon = acceptIcon;
			}
			
			break;
		case REJECT_BUTTON_TYPE:
			textStringRes = 871;
			nameStringRes = 870;
			subtextStringRes = 872;
			
			if (challenge != null) {
				if (hasRejectColor) {
					color = rejectColor;
					hasColor = true;
				}
				background = rejectBackground;
				icon = rejectIcon;
			}
			
			break;
		case COUNTER_BUTTON_TYPE:
			textStringRes = 876;
			nameStringRes = 875;
			subtextStringRes = 877;
			
			if (challenge != null) {
				if (hasCounterColor) {
					color = counterColor;
					hasColor = true;
				}
				background = counterBackground;
				icon = counterIcon;
			}
			
			break;

		case RESET_BUTTON_TYPE:
			textStringRes = 881;
			nameStringRes = 880;
			subtextStringRes = 882;
			
			if (challenge != null) {
				if (hasResetColor) {
					color = resetColor;
					hasColor = true;
				}
				background = resetBackground;
				icon = resetIcon;
			}
			
			break;

		case CANCEL_BUTTON_TYPE:
			textStringRes = 886;
			nameStringRes = 885;
			subtextStringRes = 887;
			
			if (challenge != null) {
				if (hasCancelColor) {
					color = cancelColor;
					hasColor = true;
				}
				background = cancelBackground;
				icon = cancelIcon;
			}
			
			break;
			
		// Returns false before touching the button, so its content is left as it was.
		default:
			Log.e(LOG_TAG, "setButtonContent: unrecognized buttonType " + buttonType);
			return false;
		}
		
		// Retrieve the text, format accordingly.
		Resources r = context.getResources();
		// Name, text and subtext are each formatted with the current challenge passed in.
		String name = TextFormatting.format(context, r, 103, nameStringRes, 
				10001, challenge);
		String text = TextFormatting.format(context, r, 103, textStringRes, 
				10001, challenge);
		// A subtext of -1 skips formatting and yields an empty string.
		String subtext = (subtextStringRes == -1) ?
				"" :
				TextFormatting.format(context, r, 103, subtextStringRes, 
						10001, challenge);
		
		// Retrieve the button, set appropriately
		QuantroContentWrappingButton b = getButton(buttonNum);
		// The holder is created on first use and stored as the button's tag, then reused; nothing
		// else may be stored in these buttons' tags or the cast below fails.
		Object tag = b.getTag();
		ButtonContentHolder holder;
		if (tag == null) {
			holder = new ButtonContentHolder(b);
			b.setTag(holder);
		} else {
			holder = (ButtonContentHolder)tag;
		}
		
		boolean changed = false;
		// Each update call sits before '|| changed' so it always runs; with the operands swapped,
		// short-circuiting would skip every later update once one reported a change.
		changed = holder.updateTitle(name) || changed;
		changed = holder.updateSubtitle(text) || changed;
		changed = holder.updateSubtext(subtext) || changed;
		changed = holder.updateBackground(background) || changed;
		changed = holder.updateIcon(icon) || changed;
		// Color is pushed only when a matching attribute was set.
		if (hasColor) {
			changed = holder.updateColor(color) || changed;
		}
		
		// True if any holder update reported a change; updateButtons uses this to decide whether
		// to rerun the superclass update.
		return changed;
	}
	
	
	/**
	 * Puts every field in its empty state: all appearance slots unset or null, no challenge and no
	 * listener. challengeType starts at Integer.MIN_VALUE, which differs from the -1 that
	 * updateButtons stores for a null challenge, so the first update with no challenge counts as a
	 * change.
	 */
	private void initialize() {
		// Template
		challengeType = Integer.MIN_VALUE;
		challenge = null;
		selectedIndex = -1;
		listener = null;

		// Colors, backgrounds and icons
		challengeColors = new int[LAST_BUTTON_TYPE_NUMBER + 1];
		fallbackColors = new int[LAST_BUTTON_TYPE_NUMBER + 1];
		challengeColorSet = new boolean[LAST_BUTTON_TYPE_NUMBER + 1];
		fallbackColorSet = new boolean[LAST_BUTTON_TYPE_NUMBER + 1];
		// New Java arrays are already zero and false; the loop just makes the unset state
		// explicit.
		for (int i = 0; i < challengeColors.length; ++i) {
			challengeColors[i] = 0x0;
			fallbackColors[i] = 0x0;
			challengeColorSet[i] = false;
			fallbackColorSet[i] = false;
		}
		
		defaultColor = 0x0;
		acceptColor = 0x0;
		rejectColor = 0x0;
		counterColor = 0x0;
		resetColor = 0x0;
		cancelColor = 0x0;

		hasDefaultColor = false;
		hasAcceptColor = false;
		hasRejectColor = false;
		hasCounterColor = false;
		hasResetColor = false;
		hasCancelColor = false;
		
		challengeBackgrounds = new Drawable[LAST_BUTTON_TYPE_NUMBER + 1];
		fallbackBackgrounds = new Drawable[LAST_BUTTON_TYPE_NUMBER + 1];
		for (int i = 0; i < challengeBackgrounds.length; ++i) {
			challengeBackgrounds[i] = null;
			fallbackBackgrounds[i] = null;
		}

		defaultBackground = null;
		acceptBackground = null;
		rejectBackground = null;
		counterBackground = null;
		resetBackground = null;
		cancelBackground = null;

		challengeIcons = new Drawable[LAST_BUTTON_TYPE_NUMBER + 1];
		fallbackIcons = new Drawable[LAST_BUTTON_TYPE_NUMBER + 1];
		for (int i = 0; i < challengeIcons.length; ++i) {
			challengeIcons[i] = null;
			fallbackIcons[i] = null;
		}

		defaultIcon = null;
		acceptIcon = null;
		rejectIcon = null;
		counterIcon = null;
		resetIcon = null;
		cancelIcon = null;
	}
	
	
	
	/*************************************************
	 * Getters and Setters
	 *************************************************/
	
	/**
	 * Retrieves the challenge that is the focus of this strip.
	 * @return
	 */
	public final Challenge getChallenge() { return challenge; }

	/**
	 * Sets the challenge that is the focus of this strip.  This
	 * will generate appropriate buttons.
	 * @param c
	 */
	public final void setChallenge(Challenge c) {
		challenge = c;
		// Rebuilds the buttons at once, so the strip reflects the new challenge's type and
		// ownership.
		updateButtons();
	}
	
	/**
	 * Sets a listener for this button strip's buttons.
	 * MUST BE CALLED, else nothing will happen.
	 * @param l
	 */
	public final void setListener(ChallengeButtonStripListener l) {
		listener = l;
		// Runs a full update, which also reattaches this strip as click, long-click and touch
		// handler on the first three buttons.
		updateButtons();
	}
	
	
	/*************************************************
	 * Method Overrides
	 *************************************************/
    @Override
    public final boolean onButtonTouched(QuantroContentWrappingButton b) {
    	// We might get pinged by the buttons.  Handle these events by ourself
    	// via the Listener.
    	if (listener == null) {
    		// Without a listener, touches are reported as not handled.
    		return false;
    	}

    	// Button 0 is reported as VIEW_BUTTON_TYPE even when it shows the default button because
    	// there is no challenge.
    	if (b == getButton(0)) {
    		return listener.canRunGroupAction(VIEW_BUTTON_TYPE, challenge);
    	} else if (b == getButton(1)) {
    		// Resolve the TYPE of this button.
    		int type;
    		// Mirrors the type updateButtons gives button 1: types 2 to 4 give Counter if mine and
    		// Accept otherwise, 5 gives Reset, anything else Cancel. For example a type-4
    		// challenge from another player resolves to ACCEPT_BUTTON_TYPE. This switch relies on
    		// a non-null challenge.
    		switch (challenge.getType()) {
    		case 2:
    		case 3:
    		case 4:
    			if (challenge.isMine()) {
    				type = COUNTER_BUTTON_TYPE;
    			} else {
    				type = ACCEPT_BUTTON_TYPE;
    			}
    			break;
    		case 5:
    			type = RESET_BUTTON_TYPE;
    			break;
            default:
                type = CANCEL_BUTTON_TYPE;
                break;
    		}
    		
    		return listener.canRunGroupAction(type, challenge);
    	} else if (b == getButton(2)) {
    		// Button 2 is visible only for types 2 to 4 when not mine, where it shows Reject.
    		return listener.canRunGroupAction(
    				REJECT_BUTTON_TYPE,
    				challenge);
    	} else {
    		// Any other button reports false.
    		return false;
    	}
    }
    
	
    
	/**
	 * Call this to tell the strip that data it uses to manage/generate/sort/store/
	 * modify buttons has changed.
	 */
	@Override
	public final void updateButtons() {

        // The superclass update runs if anything changes.
        boolean changed = false;
		
		// First: ensure we have enough buttons to achieve our maximum needed count.
		// This requires 3.
		while (getCount() < 3) {
			// Adding a button counts as a change so the superclass update reruns.
			addButton();
			changed = true;
		}
		
		// The first three buttons forward clicks, long-clicks and touches to us.
        for (int i = 0; i < 3; ++i) {
            // Reassigned on every update, so buttons just added also get this strip as their
            // handler.
            QuantroContentWrappingButton b = getButton(i);
            b.setOnClickListener(this);
            b.setOnLongClickListener(this);
            b.setButtonCallback(this);
        }

        // A change in challenge type since the last update counts as a change.
        int newChallengeType = (challenge == null) ? -1 : challenge.getType();
        // A type change forces the superclass update even if setButtonContent reports nothing new.
        changed = (newChallengeType != challengeType) || changed;
        challengeType = newChallengeType;
        
		// Layouts: types 2 to 4 give View and Counter when mine, or View, Accept and Reject
		// otherwise; type 5 gives View and Reset; 6 to 10 give View and Cancel; anything else,
		// including no challenge, shows only the default button. onClick, onLongClick,
		// onButtonTouched and updateButtonText all assume this mapping.
		switch (challengeType) {
		
        case 2:
        case 3:
        case 4: {
			// challenge is non-null here, since a null challenge yields -1 and lands in the
			// default case.
			if (challenge.isMine()) {
				// Remove buttons 2 and above
	        	for (int i = 2; i < getCount(); ++i) {
	        		// GONE rather than INVISIBLE, so hidden buttons take no space in the strip.
	        		getButton(i).setVisibility(View.GONE);
	        	}

	        	// View and Counter.
	    		changed = (setButtonContent(0, VIEW_BUTTON_TYPE)) || changed;
	    		
	        	// Content is set before visibility, so a button is shown only once its content is
	        	// in place.
	        	changed = setButtonContent(1, COUNTER_BUTTON_TYPE) || changed;
	            
	            // This strip needs 2 buttons.
	        	getButton(0).setVisibility(View.VISIBLE);
	        	getButton(1).setVisibility(View.VISIBLE);
			} else {		
				// Remove buttons 3 and above
	        	for (int i = 3; i < getCount(); ++i) {
	        		getButton(i).setVisibility(View.GONE);
	        	}
	
	        	// View, Accept and Reject.
	    		changed = (setButtonContent(0, VIEW_BUTTON_TYPE)) || changed;
	    		
	        	// setButtonContent is evaluated first so it runs even when changed is already
	        	// true.
	        	changed = (setButtonContent(1, ACCEPT_BUTTON_TYPE) || changed) || changed;
	
	            changed = (setButtonContent(2, REJECT_BUTTON_TYPE) || changed) || changed;
	            
	            // This strip needs 3 buttons.
	        	getButton(0).setVisibility(View.VISIBLE);
	        	getButton(1).setVisibility(View.VISIBLE);
	        	getButton(2).setVisibility(View.VISIBLE);
			}
			
			break;
        }
        
        case 5:
			// Remove buttons 2 and above
        	for (int i = 2; i < getCount(); ++i) {
        		getButton(i).setVisibility(View.GONE);
        	}

        	// View and Reset.
    		changed = (setButtonContent(0, VIEW_BUTTON_TYPE)) || changed;
    		
        	// For type 5, button 1 becomes Reset, which the handlers also resolve to
        	// RESET_BUTTON_TYPE.
        	changed = (setButtonContent(1, RESET_BUTTON_TYPE) || changed) || changed;
            
            // This strip needs 2 buttons.
        	getButton(0).setVisibility(View.VISIBLE);
        	getButton(1).setVisibility(View.VISIBLE);
        	break;

        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
			// Remove buttons 2 and above
        	for (int i = 2; i < getCount(); ++i) {
        		getButton(i).setVisibility(View.GONE);
        	}

        	// View and Cancel.
    		changed = (setButtonContent(0, VIEW_BUTTON_TYPE)) || changed;
    		
        	// For types 6 to 10, button 1 becomes Cancel, the default branch of the handlers' type
        	// switch.
        	changed = (setButtonContent(1, CANCEL_BUTTON_TYPE) || changed) || changed;
            
            // This strip needs 2 buttons.
        	getButton(0).setVisibility(View.VISIBLE);
        	getButton(1).setVisibility(View.VISIBLE);
        	break;

        default:
        	// No challenge, or an unhandled type: just the default button.
        	
			// Remove buttons 1 and above
        	for (int i = 1; i < getCount(); ++i) {
        		// Only button 0 stays; every other button, including any beyond the third, is
        		// hidden.
        		getButton(i).setVisibility(View.GONE);
        	}

        	// Fills button 0 with the default text and appearance, which need no challenge.
        	changed = (setButtonContent(0, DEFAULT_BUTTON_TYPE)) || changed;
            
            // This strip needs 1 button.
        	getButton(0).setVisibility(View.VISIBLE);
        	
        	break;
		}
        
        if (changed) {
        	// Skipped when neither button count, challenge type nor any button content changed.
        	super.updateButtons();
        }
	}
	
	/**
	 * Call this when you don't need to change availability, icons, colors or backgrounds,
	 * but do need to change TEXT fields holding information about the Challenge itself.
	 */
	public final void updateButtonText() {
		// Iterate over the buttons which should be visible (this changes based on the
		// challenge type and ownership).  Reformat the subtext of each, without altering
		// anything else.
		int[] subtextStringRes;
		// Picks the subtext resources for the buttons updateButtons shows, in button order; with
		// no challenge the array is empty and nothing is touched. For example a type-6 challenge
		// gives {862, 887}, so buttons 0 and 1 are updated.
		switch (challenge == null ? -1 : challenge.getType()) {
		case 2:
		case 3:
		case 4:
			if (challenge.isMine()) {
				subtextStringRes = new int[] {862, 877};
			} else {
				subtextStringRes = new int[] {862, 867, 872};
			}
			break;
		case 5:
			subtextStringRes = new int[] {862, 882};
			break;
		case 6:
		case 7:
		case 8:
		case 9:
        case 10:
			subtextStringRes = new int[] {862, 887};
			break;
		default:
			subtextStringRes = new int[0];
		}
		Resources res = context.getResources();
		// Position i in the array is button i, so this relies on updateButtons having already
		// created at least three buttons, as setChallenge does.
		for (int i = 0; i < subtextStringRes.length; ++i) {
			String text = TextFormatting.format(context, res, 
					103, 
					subtextStringRes[i], 
					10000, 
					challenge);
			QuantroContentWrappingButton button = getButton(i);
			// Same tag-held holder as setButtonContent, created here if this button has none yet.
			Object tag = button.getTag();
			ButtonContentHolder holder;
			if (tag == null) {
				holder = new ButtonContentHolder(button);
				button.setTag(holder);
			} else {
				holder = (ButtonContentHolder)tag;
			}
			
			// Only the subtext changes; the return value is ignored and the superclass update is
			// not rerun.
			holder.updateSubtext(text);
		}
	}
	

	/*************************************************
	 * Event Handlers
	 *************************************************/
	
	@Override
	public void onClick(View v) {
		// Forward clicks on our buttons to the listener, if one is registered.
		Log.d(LOG_TAG, "onClick");
		// With no listener, clicks do nothing beyond the log line.
		if (listener != null) {
			Log.d(LOG_TAG, "has a listener");
			// Buttons are matched by identity against their positions, which updateButtons keeps
			// fixed.
			if (v == getButton(0)) {
				listener.runChallengeAction(VIEW_BUTTON_TYPE, challenge);
			} else if (v == getButton(1)) {
        		// Resolve the TYPE of this button.
        		int type;
        		// Same button-1 type resolution as onButtonTouched and onLongClick; it relies on a
        		// non-null challenge.
        		switch (challenge.getType()) {
        		case 2:
        		case 3:
        		case 4:
        			if (challenge.isMine()) {
        				type = COUNTER_BUTTON_TYPE;
        			} else {
        				type = ACCEPT_BUTTON_TYPE;
        			}
        			break;
        		case 5:
        			type = RESET_BUTTON_TYPE;
        			break;
                default:
                    type = CANCEL_BUTTON_TYPE;
                    break;
        		}
        		
				listener.runChallengeAction(type, challenge);
			} else if (v == getButton(2)) {
				listener.runChallengeAction(
						REJECT_BUTTON_TYPE, 
						challenge);
			} else {
				// Reached for a view that is none of the first three buttons.
				Log.d(LOG_TAG, "not a button");
			}
		}
	}

	/**
	 * Returning true tells Android the long-click was consumed; the listener's runGroupAction
	 * result decides that, and false is returned with no listener or for an unknown view.
	 */
	@Override
	public boolean onLongClick(View v) {
		// Forward long-clicks on our buttons to the listener, if one is registered.
    	if (listener == null) {
    		return false;
    	}

    	if (v == getButton(0)) {
    		return listener.runGroupAction(VIEW_BUTTON_TYPE, challenge);
    	} else if (v == getButton(1)) {
    		// Resolve the TYPE of this button.
    		int type;
    		// Same button-1 type resolution as onClick, so a long-click and a click on one button
    		// name the same action.
    		switch (challenge.getType()) {
    		case 2:
    		case 3:
    		case 4:
    			if (challenge.isMine()) {
    				type = COUNTER_BUTTON_TYPE;
    			} else {
    				type = ACCEPT_BUTTON_TYPE;
    			}
    			break;
    		case 5:
    			type = RESET_BUTTON_TYPE;
    			break;
            default:
                type = CANCEL_BUTTON_TYPE;
                break;
    		}
    		
    		return listener.runGroupAction(type, challenge);
    	} else if (v == getButton(2)) {
    		return listener.runGroupAction(
    				REJECT_BUTTON_TYPE,
    				challenge);
    	} else {
    		// Views other than the first three buttons do not consume the long-click.
    		return false;
    	}
	}
	

	

}
