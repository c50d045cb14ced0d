/*
 * Sorts challenges into up to four ListViews (active, received, received history, sent history),
 * keeps a status TextView and a button strip in step with them, and forwards user actions to a
 * ChallengeManagerListener. The constructors read view IDs from styled attributes and build one
 * ArrayList and ChallengeAdapter per distinct list ID, so categories that share an ID share one
 * list and adapter. allChallenges is the master list; the category lists are derived from it,
 * either one challenge at a time through insertChallenge and insertSorted or all at once by
 * rebuildLists. start() binds the adapters and starts a one-second refresh loop, and stop() ends
 * it.
 */
package com.taldedor.quantro.view.challenge;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldedor.quantro.ChallengeStripStyles;
import com.taldedor.quantro.QuantroPreferences;
import com.taldedor.quantro.R;
import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.feedback.ActionFeedback;
import com.taldedor.quantro.keys.QuantroMPKey;
import com.taldedor.quantro.view.drawable.RoundedRectDrawable;
import com.taldedor.quantro.view.drawable.SolidHeaderDrawable;
import com.taldedor.quantro.view.generic.PinnedHeaderListView;
import com.taldedor.quantro.view.menu.ButtonStripListener;
import com.taldedor.quantro.view.menu.ChallengeButtonStrip;
import com.taldedor.quantro.view.menu.ChallengeButtonStripListener;
import com.taldedor.quantro.view.menu.CustomButtonStrip;
import com.taldedor.quantro.view.menu.KeyButtonStrip;
import com.taldedor.quantro.view.menu.KeyButtonStripListener;

import java.util.ArrayList;

/**
 * Acts as click listener for the optional action button and as listener for the button strip;
 * start() registers both with this object.
 */
public class ChallengeManagerStripView extends RelativeLayout
					implements View.OnClickListener, ChallengeManager, ButtonStripListener, KeyButtonStripListener, ChallengeButtonStripListener {

/**
 * Optional; every action handler checks feedbackEnabled and a non-null feedback before calling
 * onPress or onLongPress, so leaving it null only turns feedback off.
 */
private ActionFeedback feedback = null;
private boolean feedbackEnabled = true;

////////////////////////
// Runtime variables
////////////////////////
Context context;
/**
 * Carries refreshTask; created in initialize, so it posts to the looper of the thread that
 * constructed the view.
 */
Handler handler;
private Runnable refreshTask;
/**
 * True from start() until stop(). It decides whether setChallenges and insertChallenge rebuild the
 * lists, and whether RefreshRunnable posts itself again.
 */
private boolean attached;
/**
 * Master list of every known challenge. Each category list holds a subset of it, and membership
 * tests use contains and remove, which rely on Challenge.equals.
 */
private ArrayList allChallenges;
/**
 * The category lists may be the same ArrayList object when their view IDs match (see setupLists),
 * so one list can hold several categories mixed together.
 */
private ArrayList activeList;
private ArrayList receivedList;
private ArrayList receivedHistoryList;
private ArrayList sentHistoryList;
/**
 * Each adapter is a ChallengeAdapter and is cast back to that type for challengeChanged and
 * allChallengesChanged, and to a scroll listener in start().
 */
private ArrayAdapter activeAdapter;
private ArrayAdapter receivedAdapter;
private ArrayAdapter receivedHistoryAdapter;
private ArrayAdapter sentHistoryAdapter;
private QuantroMPKey mpKey;
private boolean keyRequested;
/**
 * The challenge most recently placed in the active category, or null. refreshText reads it to pick
 * the pending or accepted text; refreshChallenge and removeChallenge clear it when its entry
 * leaves the active list.
 */
private Challenge activeChallenge;

//The various actions we can perform.
private String sendActionName;
/**
 * Loaded from string resources in initialize and compared with equals against the action strings
 * the strip reports, so the strip's button names must match these resources.
 */
private String receiveActionName;
private String refreshActionName;

	////////////////////////
	// Styled attributes
	////////////////////////
	private int buttonStripId;
	
	// Challenge lists
	private int activeListId;
	/**
	 * A value of 0 means the attribute was not given; setupLists throws for any list ID still 0,
	 * and equal IDs make categories share a list.
	 */
	private int receivedListId;
	private int receivedHistoryListId;
	private int sentHistoryListId;
	/**
	 * Item layout resource; initialize sets it to challenge_list_item, and the styled attributes
	 * do not change it.
	 */
	int challengeListItemLayout;
	
	// Other actions
	private int actionButtonId;
	
	// Status Text
	private TextView statusText;
	/**
	 * Fifteen status strings: five list states (empty, history only, received only, pending,
	 * accepted), each in three key variants. refreshText loads them the first time it runs.
	 */
	private String textEmpty;
	private String textHistoryOnly;
	private String textReceivedOnly;
	private String textPending;
	private String textAccepted;
	private String textEmptyNoKey;
	private String textHistoryOnlyNoKey;
	private String textReceivedOnlyNoKey;
	private String textPendingNoKey;
	private String textAcceptedNoKey;
	private String textEmptyRequestedKey;
	private String textHistoryOnlyRequestedKey;
	private String textReceivedOnlyRequestedKey;
	private String textPendingRequestedKey;
	private String textAcceptedRequestedKey;

////////////////////////
// Listeners
////////////////////////
private ChallengeManagerListener listener;


//Use this Runnable to periodically refresh the button strip(s), coordinating the
//text and colors in each.
private class RefreshRunnable implements Runnable {
	
	/**
	 * Holds the view so run() can reach its handler, refreshTask and attached flag.
	 */
	private ChallengeManagerStripView me;
	
	public RefreshRunnable(ChallengeManagerStripView v) {
		
		me = v;
		
	}
	
	/**
	 * Updates every visible button strip, then reposts itself after 1000 ms only while attached.
	 * stop() clears the flag and removes any pending post, so the chain ends even when a run is
	 * already under way.
	 */
	public void run() { 
		
		//Get all list subviews, and update each item view's strip
		me.refreshButtonStrips();
		
		//Request again.
		if (me.attached) {
			
			me.handler.postDelayed(me.refreshTask, 1000);
			
		}
	}
}

/////////////////////////
//Construction
/////////////////////////

	public ChallengeManagerStripView(Context context,
			AttributeSet attrs) {
		
		super(context, attrs);
		
		// Order matters: initialize zeroes the IDs, loadStyleAttributes overwrites them from XML,
		// and setupLists needs the final IDs both to work out which categories share a list and to
		// reject missing ones.
		initialize(context);
        loadStyleAttributes(context, attrs);
        setupLists(context);
		
	}
	
	public ChallengeManagerStripView(Context context,
			AttributeSet attrs,
			int defStyle) {
	
		// Passes defStyle to RelativeLayout; the rest of the setup runs in the same order as the
		// two-argument constructor and throws the same way when a list ID is missing.
		super(context, attrs, defStyle);
	
	
		
	    initialize(context);
	    loadStyleAttributes(context, attrs);
	    setupLists(context);

	}
	
	/**
	 * Redraws one ListView after its adapter changed. The view is found by ID, so listId must name
	 * a ListView inside this layout.
	 */
	private void refreshList(int listId, ArrayAdapter adapter) {
		
		ListView v = (ListView) findViewById(listId);
		
		adapter.notifyDataSetChanged();
		v.invalidateViews();
		v.postInvalidate();
		
	}

	/**
     * Default runtime variable initialization.
     * 
     * @param context
     */
    private void initialize(Context context) {
    	
    	this.context = context;
    	
    	// The refresh runnable and the handler exist before start(), so stop() can remove
    	// callbacks even if start() never ran.
    	handler = new Handler();
    	refreshTask = new RefreshRunnable(this);
    	
    	//Default styled ID values
    	buttonStripId = 0;
    	// Zero is the "not given" value that loadStyleAttributes keeps when an attribute is
    	// absent.
    	activeListId = receivedListId = receivedHistoryListId = sentHistoryListId = 0;
    	actionButtonId = 0;
    	
    	challengeListItemLayout = R.layout.challenge_list_item;
    	
    	listener = null;
    	attached = false;
    	
    	// Resolved once here; updateButtons and the strip handlers look these names up again on
    	// every call.
    	sendActionName = context.getResources().getString(R.string.action_strip_name_send);
    	receiveActionName = context.getResources().getString(R.string.action_strip_name_receive);
    	refreshActionName = context.getResources().getString(R.string.action_strip_name_refresh);
    	
    }
    
	
	/**
     * Load the default style attributes.  These can be set in the view
     * XML declaration.  Typically, each control registers its own attributes
     * inside a 'declare-stylable' element.
     * 
     * @param attrs
     */
    private void loadStyleAttributes(Context context, AttributeSet attrs) {
    	
    	// getIndex returns the position of each given attribute within
    	// ChallengeStripStyles.stripViewAttrs, so the case labels below are positions in that
    	// array: 0 button strip, 1 to 4 the four lists, 5 the action button.
    	TypedArray a = context.obtainStyledAttributes(attrs, ChallengeStripStyles.stripViewAttrs);
    	
    	final int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) { 
	        	// Each read passes the current field as the default, so an attribute that does not
	        	// resolve to a resource leaves the value set in initialize.
	        	case 0: buttonStripId = a.getResourceId(attr, buttonStripId); break;
	            
	        	case 1: activeListId = a.getResourceId(attr, activeListId); break;
	        	case 2: receivedListId = a.getResourceId(attr, receivedListId); break;
	        	case 3: receivedHistoryListId = a.getResourceId(attr, receivedHistoryListId); break;
	        	case 4: sentHistoryListId = a.getResourceId(attr, sentHistoryListId); break;
	        	case 5: actionButtonId = a.getResourceId(attr, actionButtonId); break;
            }
        }
        // Required after obtainStyledAttributes; the TypedArray must not be used after this.
        a.recycle();
    	
    }
	
	
    /**
     * Adds c to the master list and to its category list by state. A challenge that is already
     * present is handed to refreshChallenge instead, which removes it and calls back here with
     * report_to_adapter true. A challenge in none of the three state groups stays in allChallenges
     * only.
     */
    private void insertChallenge(Challenge c, boolean report_to_adapter) {
    	
    	// Add Challenge c to the appropriate list AND add
    	// to the big lists.
    	// If the Challenge already exists, we refresh it instead.
    	
    	if (allChallenges == null) { 

			allChallenges = new ArrayList();
			if (attached) { rebuildLists(); }
			refreshText();
			return;
			
		} else if (allChallenges.contains(c)) {
			
			//Just refresh this challenge
			refreshChallenge(c);
			refreshText();
			return;
			
		} else {
			
			//Just add
			allChallenges.add(c);
			
		}
		
    	//Who is the challenge for?  Find the appropriate list (active,
    	//receivedChallenges, receivedHistory, sentHistory), and add
    	//the challenge there.
		if (c.isAccepted() ||
			((c.isProposed() || c.isAccepting() || c.isDeclining()) && c.isOutgoing())) {
				
					//It's an active challenge.  Set this.
					activeChallenge = c;
					// Active means accepted in either direction, or sent by us and still proposed,
					// accepting or declining. activeChallenge is overwritten, so the last such
					// insert wins.
					insertSorted(activeList, activeAdapter, c);
					//Report?
					if (report_to_adapter) { ((ChallengeAdapter)activeAdapter).challengeChanged(c); }
				
		} else if (c.isCompleted() || c.isExpired() || c.isDeclined() || c.isCancelled() || c.isRemoved()) {
			
			// Finished states are split by direction: outgoing ones to sent history, incoming ones
			// to received history.
			if (c.isOutgoing()) {
				
				//In sent history list.
				insertSorted(sentHistoryList, sentHistoryAdapter, c);
				//Report?
				if (report_to_adapter) { ((ChallengeAdapter)sentHistoryAdapter).challengeChanged(c); }
				
			} else {
				
				//Received history list
				insertSorted(receivedHistoryList, receivedHistoryAdapter, c);
				//Report?
				if (report_to_adapter) { ((ChallengeAdapter)receivedHistoryAdapter).challengeChanged(c); }
				
			}
			
		//Or...received challenge?
		} else if ((c.isProposed() || c.isAccepting() || c.isDeclining()) && (!c.isOutgoing())) {
				
			//Received challenge
			insertSorted(receivedList, receivedAdapter, c);
			//Report?
			if (report_to_adapter) { ((ChallengeAdapter)receivedAdapter).challengeChanged(c); }
			
		}
		
    	// Runs on every successful add so the status line follows the new set of categories.
    	refreshText();
    	
    }
    
	
	//Insert Challenge c into list l, and into adapter a if it is not null.
	private static void insertSorted(ArrayList l, ArrayAdapter a, Challenge c) {
		
		// Recomputes the same active and history tests insertChallenge uses, because a shared list
		// can mix categories and the order has to rank them together.
		boolean c_active = (c.isOutgoing() && (c.isProposed() || c.isAccepting() || c.isDeclining() || c.isAccepted())) ||
							(!c.isOutgoing() && c.isAccepted());
		boolean c_history = (c.isCompleted() || c.isExpired() || c.isDeclined() || c.isRemoved() || c.isCancelled());
		int c_perf = c.getPerformance();
		
		//Place c.  Active challenges go before inactive ones and
		//non-history challenges before history ones.  Non-history
		//challenges are otherwise ranked by perf (lower first), history
		//challenges by date (newest first).
		//
		//The above is true for challenges you receive as well as challenges
		//you send.  Received and sent are intermingled.
		int index;
		// Scans for the first entry c should precede; ties fall through, so equal keys keep their
		// insertion order. Example: list [A active perf 3, B pending perf 5, H history], insert
		// pending C perf 4. At A, 4 < 3 fails every rule; at B, rule three (4 < 5) breaks, giving
		// [A, C, B, H].
		for (index = 0; index < l.size(); index++) {
			
			Challenge oc = (Challenge) l.get(index);
			
			boolean oc_active = (oc.isOutgoing() && (oc.isProposed() || oc.isAccepting() || oc.isDeclining() || oc.isAccepted())) ||
								(!oc.isOutgoing() && oc.isAccepted());
			boolean oc_history = (oc.isCompleted() || oc.isExpired() || oc.isDeclined() || oc.isRemoved() || oc.isCancelled());
			int oc_perf = oc.getPerformance();
			
			//Here we go.
			// If c is active and oc is not, insert here.
			if (c_active && !oc_active) {
				
				break;
				
			}
			// If c is neither active nor history and oc is history, insert here.
			if (!c_active && !c_history && oc_history) {
				
				break;
				
			}
			// If c and oc are both neither active nor history, insert at lower perf.
			if (!c_active && !c_history && !oc_history && c_perf < oc_perf) {
				
				// Lower performance value comes first among pending entries; equal values do not
				// break, so the new entry goes after existing ones.
				break;
				
			}
			// If c is not history and oc is, insert here.
			if (!c_history && oc_history) {
				
				break;
				
			}
			// If c is not history, insert at lower perf.
			if (!c_history && c_perf < oc_perf) {
				
				// Also covers an active c against an active oc, which are ordered by performance
				// the same way.
				break;
				
			}
			
			// If both are history, insert by date --- newest first.
			if (c_history && oc_history && c.getDate().getTime() > oc.getDate().getTime()) {
				
				// History entries compare getDate() milliseconds; a strictly newer c goes first,
				// and an equal time goes after the existing entry.
				break;
				
			}
			
			//Otherwise, don't insert yet.
			
		}
		
		// index equals l.size() when no rule broke, which includes an empty list, so c is
		// appended.
		if (index < l.size()) {
			
			//Insert at index.
			l.add(index, c);
			// Adapter insertion mirrors the list index so adapter rows match list order;
			// rebuildLists passes null and copies the lists into adapters afterwards.
			if (a != null) { a.insert(c, index); }
			
		} else {
			
			//Add at end.
			l.add(c);
			if (a != null) { a.add(c); }
			
		}
		
		
	}
	
	
	private void setupLists(final Context context) {
		
        // Each of the four list IDs must be given in XML; the button strip and action button are
        // optional.
        if (activeListId == 0) { throw new RuntimeException("Must specify an active Challenge list ID"); }
        if (receivedListId == 0) { throw new RuntimeException("Must specify a received Challenge list ID"); }
        if (receivedHistoryListId == 0) { throw new RuntimeException("Must specify a received history list ID"); }
        if (sentHistoryListId == 0) { throw new RuntimeException("Must specify a sent history list ID"); }

        
        mpKey = null;
        activeChallenge = null;
        
		allChallenges = new ArrayList();
        activeList = new ArrayList();
        activeAdapter = new ChallengeAdapter(this, context);
        // Categories whose view IDs are equal share one ArrayList and adapter. Example: with
        // receivedHistoryListId equal to receivedListId, received and received-history challenges
        // go into the same list, ordered by insertSorted.
        if (activeListId == receivedListId) {
        	
        	receivedList = activeList;
        	receivedAdapter = activeAdapter;
        	
        } else {
        	
        	receivedList = new ArrayList();
        	receivedAdapter = new ChallengeAdapter(this, context);
        	
        }
        if (receivedHistoryListId == activeListId) {
        	
        	receivedHistoryList = activeList;
        	receivedHistoryAdapter = activeAdapter;
        	
        } else if (receivedHistoryListId == receivedListId) {
        	
        	receivedHistoryList = receivedList;
        	receivedHistoryAdapter = receivedAdapter;
			
		} else {
        	
			receivedHistoryList = new ArrayList();
			receivedHistoryAdapter = new ChallengeAdapter(this, context);
        	
		}
        
        // Checked against active, received and received history in that order, so sent history
        // joins whichever of those already shares its ID.
        if (sentHistoryListId == activeListId) {
        	
        	sentHistoryList = activeList;
        	sentHistoryAdapter = activeAdapter;
        	
        } else if (sentHistoryListId == receivedListId) {
        	
        	sentHistoryList = receivedList;
        	sentHistoryAdapter = receivedAdapter;
			
		} else if (sentHistoryListId == receivedHistoryListId) {
        	
        	sentHistoryList = receivedHistoryList;
        	sentHistoryAdapter = receivedHistoryAdapter;
        	
		} else {

			sentHistoryList = new ArrayList();
			sentHistoryAdapter = new ChallengeAdapter(this, context);
		
		}
        
        // Leaves the view detached with no listener; start() and setListener must be called before
        // actions reach anyone.
        listener = null;
        attached = false;
        
		
	}
	
	/**
	 * Colours and sets the send button's icon from the key state. The key-requested flag comes
	 * from QuantroPreferences and activation from mpKey, so a null mpKey counts as not activated.
	 */
	private void updateButtons() {
		
		//Is the 'send' button an active button?
		//If the key is activated...then it's active.  Look good.
		//Otherwise, it requires a key, and we'd better look like it.
		//
		//Color and also icon.
		CustomButtonStrip strip = (CustomButtonStrip) findViewById(buttonStripId);
		// A missing strip, including buttonStripId left at 0, makes this a no-op.
		if (strip != null) {
		
			// Three cases: not requested and not activated shows the request colour with a locked
			// icon; activated shows the normal colour; otherwise (requested, not yet activated)
			// shows the forget colour with an unlocked icon.
			if (!QuantroPreferences.isMpKeyRequested(context) &&
				(mpKey == null || !mpKey.isActivated())) {
				
				
				strip.setColorAt(strip.indexOfName(sendActionName),
						context.getResources().getColor(R.color.key_mp_request));
				strip.setIconAt(strip.indexOfName(sendActionName),
						context.getResources().getDrawable(R.drawable.action_new_locked_baked));
				
			} else if (mpKey != null && mpKey.isActivated()){
				
				strip.setColorAt(strip.indexOfName(sendActionName),
						context.getResources().getColor(R.color.challenge_new));
				strip.setIconAt(strip.indexOfName(sendActionName),
						context.getResources().getDrawable(R.drawable.action_new_baked));
				
			} else {
				
				strip.setColorAt(strip.indexOfName(sendActionName),
						context.getResources().getColor(R.color.key_mp_forget));
				strip.setIconAt(strip.indexOfName(sendActionName),
						context.getResources().getDrawable(R.drawable.action_new_unlocked_baked));
				
			}
			
			// And the same for Receive.
			if (QuantroPreferences.isChallengeImportEnabled(context)) {
				
				strip.setIconAt(strip.indexOfName(receiveActionName),
						context.getResources().getDrawable(R.drawable.action_import_export_baked));
				
			} else {
				
				strip.setIconAt(strip.indexOfName(receiveActionName),
						context.getResources().getDrawable(R.drawable.action_import_export_baked));
						
			}
			
			// And refresh the strip.
			strip.updateButtons();
			
		}
		
	}
	
	
	/**
	 * Chooses one of fifteen status strings from which categories are non-empty and from the key
	 * state, or clears the text when the view is short.
	 */
	private void refreshText() {
		
		//Determine the appropriate text...
		Log.d("ChallengeManagerStripView", "refreshText");
		//Initialize?
		if (statusText == null) {
			
			// Lookup and string loading happen once; if the TextView is missing, statusText stays
			// null, the lookup repeats on each later call, and no text is set.
			statusText = (TextView) findViewById(R.id.challenge_manager_text);
			
			//Get the various strings
			Resources r = context.getResources();
			textEmpty = r.getString(R.string.menu_challenge_text_empty);
			textHistoryOnly = r.getString(R.string.menu_challenge_text_history_only);
			textReceivedOnly = r.getString(R.string.menu_challenge_text_received_only);
			textPending = r.getString(R.string.menu_challenge_text_pending);
			textAccepted = r.getString(R.string.menu_challenge_text_accepted);
			textEmptyNoKey = r.getString(R.string.menu_challenge_text_empty_no_mp_key);
			textHistoryOnlyNoKey = r.getString(R.string.menu_challenge_text_history_only_no_mp_key);
			textReceivedOnlyNoKey = r.getString(R.string.menu_challenge_text_received_only_no_mp_key);
			textPendingNoKey = r.getString(R.string.menu_challenge_text_pending_no_mp_key);
			textAcceptedNoKey = r.getString(R.string.menu_challenge_text_accepted_no_mp_key);
			textEmptyRequestedKey = r.getString(R.string.menu_challenge_text_empty_requested_mp_key);
			textHistoryOnlyRequestedKey = r.getString(R.string.menu_challenge_text_history_only_requested_mp_key);
			textReceivedOnlyRequestedKey = r.getString(R.string.menu_challenge_text_received_only_requested_mp_key);
			textPendingRequestedKey = r.getString(R.string.menu_challenge_text_pending_requested_mp_key);
			textAcceptedRequestedKey = r.getString(R.string.menu_challenge_text_accepted_requested_mp_key);
			
		}
		
		// Text is shown only when the TextView is at least 100 pixels tall. Before layout
		// getHeight() is 0, so early calls clear the text instead.
		if (statusText != null && statusText.getHeight() >= 100) {
			
			boolean e;
			boolean a = (activeChallenge != null);
			boolean r = false;
			boolean h = false;
			
			//Search the allChallenges list for received and history challenges.
			for (Challenge ch : (ArrayList<Challenge>) allChallenges) {
				
				// else-if means each challenge counts toward at most one flag; accepted ones count
				// toward neither, since the active flag comes from activeChallenge.
				if ((ch.isProposed() || ch.isAccepting() || ch.isDeclining()) && !ch.isOutgoing()) { r = true; }
				else if (ch.isExpired() || ch.isDeclined() || ch.isCompleted() || ch.isRemoved() || ch.isCancelled()) { h = true; } 
				
			}
			
			// Priority is active, then received, then history, then empty. Within each, the
			// requested-key text needs a non-null, not activated key and the preference set; an
			// activated key gives the plain text; any other case, including a null mpKey, gives
			// the no-key text.
			if (!a && !r && !h) {
				
				//Display "Empty" text as appropriate
				if (mpKey != null && !mpKey.isActivated() && QuantroPreferences.isMpKeyRequested(context)) { statusText.setText(textEmptyRequestedKey); }
				else if (mpKey != null && mpKey.isActivated()) { statusText.setText(textEmpty); }
				else { statusText.setText(textEmptyNoKey); }
				
			} else if (!a && !r) {
				
				//Display "History" text as appropriate
				if (mpKey != null && !mpKey.isActivated() && QuantroPreferences.isMpKeyRequested(context)) { statusText.setText(textHistoryOnlyRequestedKey); }
				else if (mpKey != null && mpKey.isActivated()) { statusText.setText(textHistoryOnly); }
				else { statusText.setText(textHistoryOnlyNoKey); }
				
			} else if (!a) {
				
				//Display "Received" text as appropriate
				if (mpKey != null && !mpKey.isActivated() && QuantroPreferences.isMpKeyRequested(context)) { statusText.setText(textReceivedOnlyRequestedKey); }
				else if (mpKey != null && mpKey.isActivated()) { statusText.setText(textReceivedOnly); }
				else { statusText.setText(textReceivedOnlyNoKey); }
				
			} else {
				
				//Display appropriate active challenge state
				e = activeChallenge.isAccepted();
				
				// A non-accepted active challenge is one we sent that is still awaiting an answer,
				// so it shows the pending text.
				if (!e) {
				
					//Display "Pending" text as appropriate
					if (mpKey != null && !mpKey.isActivated() && QuantroPreferences.isMpKeyRequested(context)) { statusText.setText(textPendingRequestedKey); }
					else if (mpKey != null && mpKey.isActivated()) { statusText.setText(textPending); }
					else { statusText.setText(textPendingNoKey); }
					
				} else {
					
					//Display "Accepted" text
					if (mpKey != null && !mpKey.isActivated() && QuantroPreferences.isMpKeyRequested(context)) { statusText.setText(textAcceptedRequestedKey); }
					else if (mpKey != null && mpKey.isActivated()) { statusText.setText(textAccepted); }
					else { statusText.setText(textAcceptedNoKey); }
					
				}
				
			}
			Log.d("ChallengeManagerStripView", "setting text");

		} else if (statusText != null) {
			
			Log.d("ChallengeManagerStripView", "setting text to empty");
			// Clears any text from an earlier call made while the view was tall enough.
			statusText.setText("");
			
		}
		
		
	}
	
	
	/**
	 * Rebuilds all category lists and adapters from allChallenges, re-deriving activeChallenge on
	 * the way.
	 */
	private void rebuildLists() {
		
		if (allChallenges == null) {
			
			return;
			
		}
		
		// Tell the adapters that all their challenges are changing
		((ChallengeAdapter)activeAdapter).allChallengesChanged();
		// The identity checks make each distinct adapter get allChallengesChanged exactly once,
		// even when categories share an adapter.
		if (receivedAdapter != activeAdapter) { ((ChallengeAdapter)receivedAdapter).allChallengesChanged(); }
		if (receivedHistoryAdapter != activeAdapter && receivedHistoryAdapter != receivedAdapter) { ((ChallengeAdapter)receivedHistoryAdapter).allChallengesChanged(); }
		if (sentHistoryAdapter != activeAdapter && sentHistoryAdapter != receivedAdapter && sentHistoryAdapter != receivedHistoryAdapter) { ((ChallengeAdapter)sentHistoryAdapter).allChallengesChanged(); }
		
		// Clear the lists
		activeList.clear();
		// Clearing a shared list more than once is harmless, and it leaves every list empty before
		// the refill.
		receivedHistoryList.clear();
		sentHistoryList.clear();
		receivedList.clear();
		
		//Now re-add each item
		boolean activeChallengeFound = false;
		for (Challenge ch : (ArrayList<Challenge>) allChallenges) {
			
			// Same active test as insertChallenge; the next branch sends everything that is
			// neither active nor an incoming pending challenge to history, so here every challenge
			// ends up in some list.
			if (ch.isAccepted() || (ch.isOutgoing() &&
					(ch.isProposed() || ch.isAccepting() || ch.isDeclining()))) {
				
				//it's an active challenge.  Set this!
				activeChallenge = ch;
				// More than one active challenge is logged but kept; the last one found becomes
				// activeChallenge.
				if (activeChallengeFound) { Log.e("ChallengeManagerStripView", "in setupChallengeViews: set an active challenge when an active challenge was already found!"); }
				activeChallengeFound = true;
				// Fills the lists with no adapter, then copies them in sorted order below.
				insertSorted(activeList, null, ch);
				
			} else if ((ch.isOutgoing()) || !(ch.isProposed() || ch.isAccepting() || ch.isDeclining())) {
				
				//Sent or received history?
				if (ch.isOutgoing()) {
					
					//in sent history list
					insertSorted(sentHistoryList, null, ch);
					
				} else {
					
					//in received history list
					insertSorted(receivedHistoryList, null, ch);
					
				}
				
				
			} else {
				
				//It's a received challenge
				insertSorted(receivedList, null, ch);
				
			}
			
		}
		
		//Now convert over to adapters, if necessary
		activeAdapter.clear();
		// Each distinct list is copied into its adapter once; comparing lists works because shared
		// categories share list and adapter together.
		for (Challenge ch : (ArrayList<Challenge>) activeList) { activeAdapter.add(ch); }
		
		if (activeList != receivedList) {
			
			receivedAdapter.clear();
			for (Challenge ch : (ArrayList<Challenge>) receivedList) { receivedAdapter.add(ch); }
			
		}
		
		if (receivedHistoryList != activeList && receivedHistoryList != receivedList) {
			
			receivedHistoryAdapter.clear();
			for (Challenge ch : (ArrayList<Challenge>) receivedHistoryList) { receivedHistoryAdapter.add(ch); }
			
		}
		
		// Skipped when sent history shares a list already copied above, so rows are not added
		// twice.
		if (sentHistoryList != activeList && sentHistoryList != receivedHistoryList && sentHistoryList != receivedList) {
			
			sentHistoryAdapter.clear();
			for (Challenge ch : (ArrayList<Challenge>) sentHistoryList) { sentHistoryAdapter.add(ch); }
			
		}
		// Keeps a stale active challenge from surviving a rebuild that found none.
		if (!activeChallengeFound) {
			
			activeChallenge = null;
			
		}
		
		
		
	}
	
	
	
	/////////////////////////
	//Layout and motion events
	/////////////////////////

	/**
     * click events for various buttons.
     */
    @Override
    public void onClick(View v) {
    	
    	// Only the view registered in start() with actionButtonId reaches this; it asks the
    	// listener to refresh.
    	if (v.getId() == actionButtonId) {
    		
    		if (listener != null) { listener.refreshChallenges(); }
    		
    	}	
    	
    }
    
    
    /////////////////////////
    //Interfaces - ChallengeManager
    /////////////////////////
    
	@Override
	public final void start() {
		
        // Sets attached first, binds each adapter to its ListView, schedules the first refresh one
        // second out, and wires the action button and strip. It does not rebuild the lists;
        // challenges given by setChallenges while detached reach the adapters once rebuildLists
        // runs, as through refreshAll.
        attached = true;
        
        activeAdapter.setNotifyOnChange(true);
		ListView activeList_v = (ListView) findViewById(activeListId);
		activeList_v.setAdapter(activeAdapter);
		// The adapter doubles as the scroll listener, so it must implement
		// AbsListView.OnScrollListener or this cast throws.
		activeList_v.setOnScrollListener((AbsListView.OnScrollListener)activeAdapter);
        activeList_v.setItemsCanFocus(true);
        if (activeList_v instanceof PinnedHeaderListView) {
        	// The context must be an Activity to reach its LayoutInflater. Only the active list's
        	// pinned header gets a SolidHeaderDrawable background, and pinned lists drop their
        	// dividers.
        	View headerView = ((Activity) context).getLayoutInflater().inflate(R.layout.standard_list_item_header, activeList_v, false);
	        headerView.setBackgroundDrawable(new SolidHeaderDrawable(context));
	        ((PinnedHeaderListView)activeList_v).setPinnedHeaderView(headerView);
	        activeList_v.setDividerHeight(0);
        }
        
        receivedAdapter.setNotifyOnChange(true);
		ListView receivedList_v = (ListView) findViewById(receivedListId);
		receivedList_v.setAdapter(receivedAdapter);
		receivedList_v.setOnScrollListener((AbsListView.OnScrollListener)receivedAdapter);
        receivedList_v.setItemsCanFocus(true);
        if (receivedList_v instanceof PinnedHeaderListView) {
        	View headerView = ((Activity) context).getLayoutInflater().inflate(R.layout.standard_list_item_header, receivedList_v, false);
        	((PinnedHeaderListView)receivedList_v).setPinnedHeaderView(headerView);
        	receivedList_v.setDividerHeight(0);
        }
        
        receivedHistoryAdapter.setNotifyOnChange(true);
		ListView receivedHistoryList_v = (ListView) findViewById(receivedHistoryListId);
		receivedHistoryList_v.setAdapter(receivedHistoryAdapter);
		receivedHistoryList_v.setOnScrollListener((AbsListView.OnScrollListener)receivedHistoryAdapter);
        receivedHistoryList_v.setItemsCanFocus(true);
        if (receivedHistoryList_v instanceof PinnedHeaderListView) {
        	View headerView = ((Activity) context).getLayoutInflater().inflate(R.layout.standard_list_item_header, receivedHistoryList_v, false);
        	((PinnedHeaderListView)receivedHistoryList_v).setPinnedHeaderView(headerView);
        	receivedHistoryList_v.setDividerHeight(0);
        }
        
        sentHistoryAdapter.setNotifyOnChange(true);
		ListView sentHistoryList_v = (ListView) findViewById(sentHistoryListId);
		sentHistoryList_v.setAdapter(sentHistoryAdapter);
		sentHistoryList_v.setOnScrollListener((AbsListView.OnScrollListener)sentHistoryAdapter);
		sentHistoryList_v.setItemsCanFocus(true);
        if (sentHistoryList_v instanceof PinnedHeaderListView) {
        	View headerView = ((Activity) context).getLayoutInflater().inflate(R.layout.standard_list_item_header, sentHistoryList_v, false);
			((PinnedHeaderListView)sentHistoryList_v).setPinnedHeaderView(headerView);
			sentHistoryList_v.setDividerHeight(0);
        }
        
        //Schedule the refresh task
        handler.postDelayed(refreshTask, 1000);
        
		//Button
		if (actionButtonId != 0 ) { findViewById(actionButtonId).setOnClickListener(this); }
        
        // And the button strip!
        CustomButtonStrip strip = (CustomButtonStrip) findViewById(buttonStripId);
        if (strip != null) {
        	
        	// The strip reports taps to handleStripAction and long presses through
        	// handleReceiveAction and isReceiveAction on this object.
        	strip.setListener(this);
        	strip.enableButton(strip.indexOfName(context.getResources().getString(R.string.action_strip_name_send)));
        	strip.enableButton(strip.indexOfName(context.getResources().getString(R.string.action_strip_name_receive)));
        	// updateButtons already calls strip.updateButtons(); the call after it repeats the
        	// refresh.
        	updateButtons();
			strip.updateButtons();
        	
			RoundedRectDrawable r = new RoundedRectDrawable();
			r.setColor(0xFF404040);
			// Stroke and radius are given in dp and converted to pixels with the display density;
			// at density 2.0, 1 dp becomes 2 px and 5 dp becomes 10 px.
			r.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					1,
					context.getResources().getDisplayMetrics()));
			r.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					5,
					context.getResources().getDisplayMetrics()));
			strip.setBackgroundDrawable(r);
        	
        }
        
        postInvalidate();
        
	}

	@Override
	public final void addChallenge(Challenge c) {

		// Passes false, so the adapter gets the insert but no challengeChanged call.
		insertChallenge(c, false);
		
	}


	@Override
	public final synchronized void setActionFeedback(ActionFeedback feedback) {
	
		this.feedback = feedback;
		
	}
	
	
	@Override
	public final synchronized void setMpKey(QuantroMPKey key) {
	
		this.mpKey = key;
		
		// Updates the strip only; the status text keeps its old key variant until the next
		// refreshText, such as from refreshAll.
		updateButtons();
		
	}


	@Override
	public final synchronized void setListener(ChallengeManagerListener listener) {
		
		this.listener = listener;
		
	}
	

	@Override
	public final void setChallenges(ArrayList challenges) {
		
		// The shallow clone keeps later edits to the caller's list out of the master list, while
		// the Challenge objects stay shared.
		allChallenges = (ArrayList) challenges.clone();
		// While detached the category lists are left as they were; refreshText still runs but
		// reads only allChallenges and activeChallenge.
		if (attached) { rebuildLists(); }
		
		refreshText();
		
	}


	@Override
	public final synchronized void setFeedbackEnabled(boolean state) {
	
		feedbackEnabled = state;
		
	}


	/**
	 * Returns true when the action was passed to the listener; false when there is no listener,
	 * the action code is unknown, or action 1 has nothing to do.
	 */
	@Override
	public final boolean runChallengeAction(int action, Challenge o) {
		
		boolean result = false;
		
		if (listener != null) {
			
			switch (action) {
			
				case 1:
					
					// With no challenge it starts a new one; with an accepted one it starts play;
					// any other state leaves result false and gives no feedback.
					if (o == null) { listener.newChallenge(); result = true; }
					else if (o.isAccepted()) { listener.startChallenge(o); result = true; }
					if (result && feedbackEnabled && feedback != null) { feedback.onPress(); }
					break;
					
				case 2:
					
					// Actions 2 to 5 map to dispositions 5 to 8 (action plus three); for example
					// action 3 calls setDisposition(o, 6).
					listener.setDisposition(o, 5);
					if (feedbackEnabled && feedback != null) { feedback.onPress(); }
					result = true;
					break;
					
				case 3:
					
					listener.setDisposition(o, 6);
					if (feedbackEnabled && feedback != null) { feedback.onPress(); }
					result = true;
					break;
					
				case 4:
					
					listener.setDisposition(o, 7);
					if (feedbackEnabled && feedback != null) { feedback.onPress(); }
					result = true;
					break;
					
				case 5:
					
					listener.setDisposition(o, 8);
					if (feedbackEnabled && feedback != null) { feedback.onPress(); }
					result = true;
					break;
					
				case 6:
					
					// Forgets the single challenge given; the group form in runGroupAction handles
					// several.
					listener.forgetChallenge(o);
					if (feedbackEnabled && feedback != null) { feedback.onPress(); }
					result = true;
					break;
					
			}
			
		}
		
		return result;
		
		
	}
	
	
	@Override
	public final boolean handleStripAction(CustomButtonStrip strip, String action) {
		
		// Matches the strip's action string against the three resource names; equals on the stored
		// name returns false for a null action.
		if (listener == null) {
			
			return false;
			
		} else if (sendActionName.equals(action)) {
			
			listener.newChallenge();
			if (feedbackEnabled && feedback != null) { feedback.onPress(); }
			return true;
			
		} else if (receiveActionName.equals(action)) {
			
			listener.receiveChallenges();
			if (feedbackEnabled && feedback != null) { feedback.onPress(); }
			return true;
			
		} else if (refreshActionName.equals(action)) { 
			
			listener.refreshChallenges();
			if (feedbackEnabled && feedback != null) { feedback.onPress(); }
			return true;
			
		} else {
			
			return false;
			
		}
		
		
	}


	@Override
	public final boolean ignoreKeyPress(KeyButtonStrip strip, int button) {
		
		// No key press is ignored.
		return false;
		
	}


	@Override
	public final boolean handleKeyAction(KeyButtonStrip strip, int action) {
	
		if (listener == null) {
			
			return false;
			
		} else  {
			
			// Actions 0 and 2 call requestKey(false), 1 and 4 call requestKey(true), and 3 pastes
			// a key. Feedback fires before the listener call here, unlike the other handlers.
			switch (action) {
			
				case 0:
				case 2:
				
					if (feedbackEnabled && feedback != null) { feedback.onPress(); }
					listener.requestKey(false);
					return true;
					
				case 1:
				case 4:
				
					if (feedbackEnabled && feedback != null) { feedback.onPress(); }
					listener.requestKey(true);
					return true;
					
				case 3:
					
					if (feedbackEnabled && feedback != null) { feedback.onPress(); }
					listener.pasteKey();
					return true;
				
				default:
					
					return false;
			
			}
			
		}
	}
	
	
	/**
	 * Uses the same tests as runGroupAction, so a true answer means that action would reach the
	 * listener.
	 */
	@Override
	public final boolean canRunGroupAction(int action, Challenge o) {
		

		if (listener == null) {
			
			return false;
			
		} else {
			
			switch (action) { 

				case 1:
					
					// Only needs a target challenge.
					return (o != null);
					
				case 2:
					
					int count = 0;
					ArrayList dList = new ArrayList();
					for(Challenge c : (ArrayList<Challenge>)receivedList) {
						
						// True when at least one incoming pending challenge other than o exists;
						// the check is by identity, so an equal but distinct object still counts.
						if (c != o && !c.isOutgoing() && (c.isProposed() || c.isAccepting() || c.isDeclining())) {
							
							count++;
							dList.add(c);
							
						}
						
					}
					return count > 0;

				case 3:
					
					dList = new ArrayList();
					for (Challenge c : (ArrayList<Challenge>)receivedList) {
						
						// Declining all needs two or more incoming pending challenges.
						if (!c.isOutgoing() && (c.isProposed() || c.isAccepting() || c.isDeclining())) {
							
							dList.add(c);
							
						}
						
					}
					return dList.size() > 1;
					
				case 4:
					
					// Action 4 is never offered; actions 5 and other codes fall to the final
					// return false.
					return false;
					
				case 6:
					
					ArrayList rList = new ArrayList();
					for (Challenge c : (ArrayList<Challenge>)receivedHistoryList) {
						
						// History lists may be shared with the active or received lists, so
						// pending and accepted entries are filtered out first.
						if (c.isProposed() || c.isAccepting() || c.isDeclining() || c.isAccepted()) {
							
							continue;
							
						}
						rList.add(c);
						
					}
					// A shared sent list was already scanned above; scanning it again would count
					// its entries twice.
					if (sentHistoryList != receivedHistoryList) { 
						
						for (Challenge c : (ArrayList<Challenge>)sentHistoryList) {
							
							if (c.isProposed() || c.isAccepting() || c.isDeclining() || c.isAccepted()) {
								
								continue;
								
							}
							rList.add(c);
							
						}
						
					}
					// Same as rList.size() >= 1: one history entry is enough.
					return rList.size() > 1 ? true : rList.size() == 1;
					
			}
			return false;
		}
		
	}
	
	
	/**
	 * Runs a long-press group action and signals it with onLongPress feedback; returns false when
	 * nothing was sent to the listener.
	 */
	@Override
	public final boolean runGroupAction(int action, Challenge o) {
		
		if (listener == null) {
			
			return false;
			
		} else {
			
			switch (action) { 
			
				case 1:
					
					if (o != null) {
						
						// Ends the given challenge; with a null target nothing happens.
						listener.endChallenge(o);
						if (feedbackEnabled && feedback != null) { feedback.onLongPress(); }
						return true;
						
					}
					return false;
					
				case 2:
					
					ArrayList dList = new ArrayList();
					for(Challenge c : (ArrayList<Challenge>)receivedList) {
						
						if (c != o && !c.isOutgoing() && (c.isProposed() || c.isAccepting() || c.isDeclining())) {
							
							dList.add(c);
							
						}
						
					}
					if (dList.size() > 0) {
						
						// Accepts o and declines every other incoming pending challenge in one
						// call; skipped when there are no others.
						listener.acceptChallengeDecliningOthers(o, dList);
						if (feedbackEnabled && feedback != null) { feedback.onLongPress(); }
						return true;
						
					}
					return false;
					
				case 3:
					
					dList = new ArrayList();
					for (Challenge c : (ArrayList<Challenge>)receivedList) {
						
						if (!c.isOutgoing() && (c.isProposed() || c.isAccepting() || c.isDeclining())) {
							
							dList.add(c);
							
						}
						
					}
					
					if (dList.size() > 1) {
						
						// Only with two or more pending challenges, matching canRunGroupAction.
						listener.declineChallenges(dList);
						if (feedbackEnabled && feedback != null) { feedback.onLongPress(); }
						return true;
						
					}
					return false;
					
				case 4:
					return false;
					
				case 6:
					
					ArrayList rList = new ArrayList();
					for (Challenge c : (ArrayList<Challenge>)receivedHistoryList) {
						
						if (c.isProposed() || c.isAccepting() || c.isDeclining() || c.isAccepted()) {
							
							continue;
							
						}
						rList.add(c);
						
					}
					if (sentHistoryList != receivedHistoryList) { 
						
						for (Challenge c : (ArrayList<Challenge>)sentHistoryList) {
							
							if (c.isProposed() || c.isAccepting() || c.isDeclining() || c.isAccepted()) {
								
								continue;
								
							}
							rList.add(c);
							
						}
						
					}
					
					// Several entries go through forgetChallenges and a single one through
					// forgetChallenge, so the listener gets the call that fits the count.
					if (rList.size() > 1) {
						
						listener.forgetChallenges(rList);
						if (feedbackEnabled && feedback != null) { feedback.onLongPress(); }
						return true;
						
					} else if (rList.size() == 1) {
						
						listener.forgetChallenge((Challenge) rList.get(0));
						if (feedbackEnabled && feedback != null) { feedback.onLongPress(); }
						return true;
						
					} else {
						
						return false;
						
					}
					
			}
			return false;
			
		}
		
	}


	@Override
	public final void stop() {
	
		// Clearing attached also stops a run already in progress from posting again.
		attached = false;
		handler.removeCallbacks(refreshTask);
		
	}


	@Override
	public final boolean ignoreKeyHold(KeyButtonStrip strip, int button) {
		
		return false;
		
	}
	
	
	
	/**
	 * Updates the text of each ChallengeButtonStrip row visible in the four ListViews; a shared
	 * ListView is visited once per category that uses it.
	 */
	public final void refreshButtonStrips() {
		
		//Get the list views
		ListView lists[] = new ListView[] {
				(ListView) findViewById(activeListId),
				(ListView) findViewById(receivedListId),
				(ListView) findViewById(receivedHistoryListId),
				(ListView) findViewById(sentHistoryListId)
		};

		//Now iterate through
		for (int j = 0; j < lists.length; j++) {
			
			// getChildCount covers only the rows currently laid out, so off-screen items update
			// when scrolled back into view.
			for (int i = 0; i < lists[j].getChildCount(); i++) {
			
				try {
			
					View v = lists[j].getChildAt(i);
			
					if (v instanceof ChallengeButtonStrip) {
			
						((ChallengeButtonStrip)v).updateButtonText();
						v.postInvalidate();
			
					}
				} catch (Exception e) {
				
					// An exception ends the scan of this ListView only; the outer loop goes on to
					// the next one.
					break;
				
				}
			
			}
			
		}
		
	}


	/**
	 * Moves a challenge whose state changed: it is taken out of whichever list holds it and
	 * inserted again, so insertChallenge reclassifies and resorts it. With shared lists the first
	 * matching branch wins.
	 */
	@Override
	public final void refreshChallenge(Challenge challenge) {
		
		//Find this challenge's current list. We need to
		//refresh that list
		if (activeList.contains(challenge)) {
			
			// Cleared here and set again by insertChallenge if the challenge is still active.
			activeChallenge = null;
			((ChallengeAdapter)activeAdapter).challengeChanged(challenge);
			activeList.remove(challenge);
			activeAdapter.remove(challenge);
			
		} else if (sentHistoryList.contains(challenge)) {
			
			((ChallengeAdapter)sentHistoryAdapter).challengeChanged(challenge);
			sentHistoryList.remove(challenge);
			sentHistoryAdapter.remove(challenge);
			
		} else if (receivedHistoryList.contains(challenge)) {
			
			((ChallengeAdapter)receivedHistoryAdapter).challengeChanged(challenge);
			receivedHistoryList.remove(challenge);
			receivedHistoryAdapter.remove(challenge);
			
		} else if (receivedList.contains(challenge)) {
			
			((ChallengeAdapter)receivedAdapter).challengeChanged(challenge);
			receivedList.remove(challenge);
			receivedAdapter.remove(challenge);
			
		} else {
			
			//This is an error somehow; it means a challenge was
			//added without us knowing about it.
			throw new RuntimeException("Trying to refresh a Challenge we don't have!");
			
		}
		// Removing it from the master list makes insertChallenge take its add path instead of
		// calling back here.
		allChallenges.remove(challenge);
		
		//Now simply INSERT this challenge.
		insertChallenge(challenge, true);
		// insertChallenge has already refreshed the text; this repeats it.
		refreshText();

		//Redraw that list
		if (activeList.contains(challenge)) {
			
			// Redraws only the list that now holds the challenge; the removal from the old adapter
			// above notifies its ListView once start() has set notifyOnChange.
			refreshList(activeListId, activeAdapter);
			
		} else if (sentHistoryList.contains(challenge)) {
			
			refreshList(sentHistoryListId, sentHistoryAdapter);
			
		} else if (receivedHistoryList.contains(challenge)) {

			refreshList(receivedHistoryListId, receivedHistoryAdapter);

		} else if (receivedList.contains(challenge)) {
		
			refreshList(receivedListId, receivedAdapter);
			
		} else {
			
			// Reached when the new state fits none of insertChallenge's groups, so the challenge
			// is in allChallenges but in no category list.
			throw new RuntimeException("Trying to refresh a Challenge we don't have!");
			
		}
		
		
	}


	@Override
	public final boolean handleReceiveAction(String action) {
		
		// Long press on the receive button opens the receive options instead of the plain receive
		// action.
		if (listener != null && receiveActionName.equals(action)) {
			
			listener.openReceiveOptions();
			if (feedbackEnabled && feedback != null) { feedback.onLongPress(); }
			return true;
			
		} else {
			
			return false;
			
		}
	}
	
	//Records whether the key has been requested.
	@Override
	public final synchronized void setKeyRequested(boolean requested) {
		
		this.keyRequested = requested;
		
		updateButtons();
		
	}


	@Override
	public final boolean isReceiveAction(String action) {
		
		return receiveActionName.equals(action);
		
	}


	@Override
	public final void refreshAll() {
		
		// The rebuild comes first because refreshText reads the activeChallenge it sets.
		rebuildLists();
		
		refreshText();
		
		updateButtons();
		
	}


	@Override
	public final void removeChallenge(Challenge challenge) {

		// A challenge not in the master list is ignored. Otherwise it is removed from the first
		// category list that holds it, and its adapter removes the row.
		if (allChallenges.contains(challenge)) {
			
			//Remove from list and adapter
			allChallenges.remove(challenge);
			
			if (activeList.contains(challenge)) {
				
				// Only an entry in the active list clears activeChallenge, so the status text
				// stops reporting it.
				activeChallenge = null;
				activeList.remove(challenge);
				activeAdapter.remove(challenge);
				
			} else if (receivedList.contains(challenge)) {
				
				receivedList.remove(challenge);
				receivedAdapter.remove(challenge);
				
			} else if (receivedHistoryList.contains(challenge)) {
				
				receivedHistoryList.remove(challenge);
				receivedHistoryAdapter.remove(challenge);
				
			} else if (sentHistoryList.contains(challenge)) {

				sentHistoryList.remove(challenge);
				sentHistoryAdapter.remove(challenge);
				
			}
			
			// Only the text is refreshed here; adapter.remove notifies the ListView once start()
			// has enabled notifyOnChange.
			refreshText();
			
		}
		
	}
	
	
	
	
	
}
