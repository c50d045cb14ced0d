/*
 * Runs a dialog-styled screen for composing a challenge: the user picks a contact through a phone
 * number picker, picks how long until it expires, types an ASCII-filtered message, and sends it.
 * The contact fields and the hour and minute duration are the shared state; refreshDisplay renders
 * them and enables Send only once a contact number exists. Dialogs are addressed by integer id
 * through DialogManager: 0 picks the duration, 1 is the wait dialog shown while sending, and 2 and
 * 3 report a failed send. sendChallenge shows dialog 1 and then starts SendChallengeTask on a new
 * thread. finish hands newChallenge back to the caller as the activity result when it is non-null.
 */
package com.taldedor.quantro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.feedback.ActionFeedback;
import com.taldedor.quantro.database.ChallengeDatabase;
import com.taldedor.quantro.database.ContactsAdapter;
import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.dialog.TextFormatting;
import com.taldedor.quantro.view.dialog.BaseDialog;
import com.taldedor.quantro.view.dialog.DialogBuilder;
import com.taldedor.quantro.view.dialog.DurationDialog;
import com.taldedor.quantro.view.dialog.DurationPickerListener;
import com.taldedor.quantro.view.dialog.WaitDialog;
import com.taldedor.quantro.view.menu.DialogButtonStrip;

import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

public class NewChallengeActivity extends QuantroActivity implements View.OnClickListener, DurationPickerListener {
	
	private static final String TAG = "NewChallengeActivity";
	
	//	Most of the "new challenge" dialog is a single view
	//	in the appropriate layout.
	
	//	Margin, in pixels, applied to the dialogs we create.
	int dialogMargin;
	
	// A Quantro manager to help deal with all our dialogs.
	DialogManager dialogManager;
	
	//	A database of challenges.
	ChallengeDatabase challengeDatabase;
	
	//	An adapter, to select contacts, etc.
	ContactsAdapter contactsAdapter;
	
	//	The challenge we return as our result, if any.
	Challenge newChallenge;
	
	// State tracking. Challenge parameters.
	int durationHours = 4;
	/**
	 * Default expiry is 4 hours 0 minutes; these two values seed dialog 0 and are clamped to the
	 * resource limits in onDurationSet.
	 */
	int durationMinutes = 0;
	/**
	 * Filled from the contact picker result; a non-null contactNumber is what enables Send and
	 * what sendChallenge requires, and contactName is kept null rather than empty so displays fall
	 * back to the number.
	 */
	String contactKey = null;
	String contactNumber = null;
	String contactName = null;
	
	//	Our layout objects.
	int contactViewId;
	int expiresViewId;
	int expiresDescriptionViewId;
	int messageViewId;
	int charsRemainingViewId;
	TextView messageView;
	TextView charsRemainingView;
	DialogButtonStrip buttonStrip;
	
	/**
	 * Created in onCreate on the main thread, so periodicUpdate runs on that thread; it is posted
	 * 1000 ms after each onResume and removed in onPause.
	 */
	Handler handler;
	Runnable periodicUpdate;
	
	String charsRemainingSuffix;
	String charsRemainingPrefix;
	int maxMessageLength;
	
	/**
	 * Limits in milliseconds, derived from minute counts in resources; a resource value of 30
	 * gives 60*1000*30 = 1,800,000.
	 */
	private long minDurationMillis;
	private long maxDurationMillis;
	
	/**
	 * The \A and \Z anchors make a match require every character of the input to be ASCII, and an
	 * empty string matches.
	 */
	Pattern asciiPattern;
	
	//	Feedback given when the back key is pressed.
	ActionFeedback backKeyHandler;
    /**
     * Re-read from preferences on every onResume; when true, the first back press, not key
     * repeats, is reported to backKeyHandler before normal back handling still runs.
     */
    boolean confirmBackKey;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//	This looks like a dialog.
		setupQuantroActivity(-1, 1);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The generic dialog layout supplies title, content area and button strip; the challenge
		// layout is inflated into its content area, so the later findViewById calls depend on this
		// order.
		setContentView(R.layout.dialog);
		
        ViewGroup contentView = (ViewGroup) findViewById(R.id.dialog_content);
        
        getLayoutInflater().inflate(R.layout.new_challenge_layout, contentView);
        
		//	Remember to set the title
		TextView titleView = (TextView) contentView.findViewById(R.id.dialog_content_title);
		if (titleView != null) {
			titleView.setText(getTitle());
		}
		
		dialogMargin = getResources().getDimensionPixelSize(R.dimen.margin_inset_dialog);
		
		dialogManager = new DialogManager(this);
		
		challengeDatabase = new ChallengeDatabase(this);
		// Opened for the activity's lifetime and closed in onDestroy.
		challengeDatabase.open();
		
		contactsAdapter = new ContactsAdapter(this);

		newChallenge = null;
		
		//	Initialize layout values.
		contactViewId = R.id.new_challenge_layout_text_contact;
		expiresViewId = R.id.new_challenge_layout_text_expires;
		expiresDescriptionViewId = R.id.new_challenge_layout_text_expires_description;
		messageViewId = R.id.new_challenge_layout_message;
		charsRemainingViewId = R.id.new_challenge_layout_message_characters_remaining;
		
		//	Our message input layout
		messageView = (TextView) findViewById(messageViewId);
		charsRemainingView = (TextView) findViewById(charsRemainingViewId);
		
		Resources res = getResources();
		charsRemainingPrefix = res.getString(R.string.characters_remaining_prefix);
		charsRemainingSuffix = res.getString(R.string.characters_remaining_suffix);
		maxMessageLength = res.getInteger(R.integer.challenge_maximum_message_length);
		
		minDurationMillis = 60*1000*res.getInteger(R.integer.challenge_minimum_duration_minutes);
		maxDurationMillis = 60*1000*res.getInteger(R.integer.challenge_maximum_duration_minutes);
		
		//	Our back key handler and behavior.
		backKeyHandler = ((QuantroApplication) getApplicationContext()).getActionFeedback(this);
		confirmBackKey = false;
		
		//	Our button layout
		buttonStrip = (DialogButtonStrip) contentView.findViewById(R.id.dialog_content_button_strip);
		buttonStrip.setColoredButton(
				DialogInterface.BUTTON_POSITIVE, 
				res.getString(R.string.new_challenge_button_send), 
				res.getColor(R.color.challenge_new), 
				new SendClickListener(this));
		// Send starts disabled; refreshDisplay enables it once a contact number has been picked.
		buttonStrip.setButtonEnabled(DialogInterface.BUTTON_POSITIVE, false, true);
		buttonStrip.setButton(
				DialogInterface.BUTTON_NEGATIVE, 
				res.getString(R.string.new_challenge_button_cancel), 
				new CancelClickListener(this));
		buttonStrip.setButtonEnabled(DialogInterface.BUTTON_NEGATIVE, true, true);

		
		contentView.findViewById(R.id.new_challenge_layout_text_contact).
				   setOnClickListener(this);
		contentView.findViewById(R.id.new_challenge_layout_text_expires).
				   setOnClickListener(this);
		
		//	Our message character listener
		asciiPattern = Pattern.compile("\\A\\p{ASCII}*\\Z");
		// Every edit to the message passes the ASCII filter first, and the watcher then sees the
		// accepted text.
		messageView.setFilters(new InputFilter[] { new AsciiInputFilter(this) });
		messageView.addTextChangedListener(new MessageTextWatcher(this));
		
		handler = new Handler();
		periodicUpdate = new PeriodicUpdate(this);
		
		
		//	Update the display to reflect our current state.
		//
		//	This needs to run AFTER everything above is set
		//	up.
		refreshDisplay();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		
		this.challengeDatabase.close();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent data) {

		// Only request code 1001, the picker launched from onClick, is handled; other successful
		// results are ignored and unsuccessful ones are only logged.
		if (resultCode == Activity.RESULT_OK) {
		    switch (requestCode) {
		        
		    case 1001:
		    	
		    	//	A contact?  We should have a valid URI to work with.
				Bundle extras = data.getExtras();
				if (extras != null) {
				    Set<String> ks = extras.keySet();
				    Iterator<String> iterator = ks.iterator();
				    while (iterator.hasNext()) {
				        String key = iterator.next();
				        Log.v(TAG, key + "[" + extras.get(key) + "]");
				    }
				}

				Uri result = data.getData();

				Log.v(TAG, "Got a result: " + result.toString());
		    	
		    	// Number, key and name are all read from the same result URI.
		    	contactNumber = contactsAdapter.getContactNumberFromPhoneNumberPickerIntentResultUri(result);
		    	contactKey = contactsAdapter.getContactKeyFromPhoneNumberPickerIntentResultUri(result);
		    	// Name will be null if there is no name.
		    	contactName = contactsAdapter.getContactNameFromPhoneNumberPickerIntentResultUri(result);
		    	// An empty name is turned into null, so the contact text and the wait message show
		    	// the number alone.
		    	if (contactName != null && contactName.length() == 0)
		    		contactName = null;
		    	
				refreshDisplay();
		    	break;
		    }
		} else {
		    Log.w(TAG, "Warning: activity result not ok");
		}
	}
	
	@Override
	public void finish() {

		// Without a challenge no result is set, so the caller gets Android's default
		// RESULT_CANCELED.
		if (newChallenge != null) {
			Intent rdata = new Intent();
			// Callers read the challenge back under this key; putExtra needs Challenge to be
			// Parcelable or Serializable.
			rdata.putExtra("com.taldedor.quantro.NewChallengeActivity.INTENT_EXTRA_NEW_CHALLENGE", newChallenge);
			setResult(RESULT_OK, rdata);
		}
		
		super.finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Log.d(TAG, "onResume");
		
		// Dialogs hidden in onPause are shown again here.
		this.dialogManager.revealDialogs();
		
		//	Start updating.
		handler.postDelayed(periodicUpdate, 1000);
		
		this.confirmBackKey = QuantroPreferences.getBackKeyFeedbackEnabled(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		
		this.dialogManager.hideDialogs();
		
		//	Stop updating.
		handler.removeCallbacks(periodicUpdate);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && confirmBackKey) {
			backKeyHandler.backButtonPressed();
		}
	
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		
		// Clicks are routed by view id: the contact row opens the picker under request 1001,
		// matched in onActivityResult, and the expiry row opens the duration dialog.
		if (vid == contactViewId) {
			startActivityForResult(
					contactsAdapter.newPhoneNumberPickerIntent(), 
					1001);
		}
		else if (vid == expiresViewId) {
			dialogManager.showDialog(0);
		}
	}
	
	private void refreshDisplay() {
		Resources res = getResources();
		TextView contactText = (TextView) findViewById(contactViewId);
		// The contact text is replaced only once a number exists; before that the layout's own
		// text stays. A name "N" with number "123" is shown as "N (123)".
		if (contactNumber != null) {
			contactText.setText(TextFormatting.format(this, res, 
					103, 
					950, 10000, contactName == null ? contactNumber : contactName + " (" + contactNumber + ")"));
		}
		
		// Hours and minutes become milliseconds: the default 4 h 0 min gives 1000*60*(60*4 + 0) =
		// 14,400,000.
		String s = TextFormatting.format((Context) this, getResources(), 
				103,
				955, 10000, 
				(long) (1000*60*(60*durationHours + durationMinutes)));
		((TextView) findViewById(expiresViewId)).setText(s);
		refreshExpiresDescription();
		
		//	The "Send" button of the DialogButtonStrip is enabled
		//	only if there is a contact number.
		buttonStrip.setButtonEnabled(DialogInterface.BUTTON_POSITIVE, contactNumber != null, true);
	}
	
	/**
	 * Formats the same millisecond value as refreshDisplay, with a different format code, into the
	 * description view.
	 */
	protected final void refreshExpiresDescription() {
		String s = TextFormatting.format((Context) this, getResources(), 
				103,
				956, 10000, 
				(long) (1000*60*(60*durationHours + durationMinutes)));
		
		((TextView) findViewById(expiresDescriptionViewId)).setText(s);
	}
	
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	
    	// Runs before each showing, so the wait message uses the current contact name, or the
    	// number when there is no name.
    	switch (id) {
		case 1:
			String message = TextFormatting.format(this, 
					getResources(), 100, 
					401, 
					10000, contactName != null ? contactName : contactNumber);
			((WaitDialog) dialog).setMessage(message);
			break;
		}
    	
    }
	
	/**
	 * 	Start a thread that sends our challenge.
	 */
	public final void sendChallenge() {
		// Throws instead of sending when no contact has been chosen.
		if (contactNumber == null) {
			throw new RuntimeException("In sendChallenge, but contactNumber is null!");
		}
		
		//	Show a "Please Wait..." action dialog, and then 
		//	spawn the task.
		dialogManager.showDialog(1);
		 
		// The wait dialog is already requested before the task starts, and the task runs off the
		// UI thread.
		Runnable r = new SendChallengeTask(this);
		
		new Thread(r).start();
		
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		BaseDialog dialog = null;
		Resources res = getResources();
		
		// Ids 2 and 3 differ only in message code, margin setting and listener classes; any other
		// id returns null.
		switch (id) {
		case 0: {
			// Passing this as listener is what routes the picked duration to onDurationSet.
			DurationDialog durationDialog = new DurationDialog(this, this, durationHours, durationMinutes);
			dialog = durationDialog;
			durationDialog.setContentMargin(dialogMargin);
			durationDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DurationCancelListener(this));
			durationDialog.setOnCancelListener(new DurationDismissListener(this));
			durationDialog.setMessage("Duration: ");
			break;
		}
		
		case 1: {
			WaitDialog waitDialog = new WaitDialog(this);
			dialog = waitDialog;
			waitDialog.setContentMargin(dialogMargin);
			// The message starts empty; onPrepareDialog fills it with the contact each time the
			// dialog is shown.
			WaitDialog.prepare();
			waitDialog.setCancelable(false);
			waitDialog.setMessage("");
			break;
		}
			
		case 2: {
			DialogBuilder builder = new DialogBuilder(this);
			builder.setContentMargin(dialogMargin);
			builder.setTitle(R.string.challenge_dialog_sending_failed_title);
			builder.setMessage(TextFormatting.format((Context) this, res, 
					100,
					571,
					10000, (Challenge) null));
			builder.setCancelable(true);
			builder.setButton(TextFormatting.format((Context) this, res, 
					100,
					573,
					10000, (Challenge) null),
					new FailedRetryClickListener(this));
			builder.setOnCancelListener(new FailedCancelListener(this));
			dialog = builder.create();
			break;
		}
			
		case 3: {
			DialogBuilder builder = new DialogBuilder(this);
			builder.setDefaultContentMargin();
			builder.setTitle(R.string.challenge_dialog_sending_failed_title);
			builder.setMessage(TextFormatting.format((Context) this, res, 
					100,
					572,
					10000, (Challenge) null));
			builder.setCancelable(true);
			builder.setButton(TextFormatting.format((Context) this, res, 
					100,
					573,
					10000, (Challenge) null),
					new FailedRetryClickListener2(this));
			builder.setOnCancelListener(new FailedCancelListener2(this));
			dialog = builder.create();
			break;
		}
		
		}
		
		return dialog;
	}
	
	@Override
	public final void onDurationSet(int hours, int minutes) {
		try {
    		// A failed dismiss, for example when dialog 0 is not showing, does not stop the new
    		// duration from being applied.
    		dialogManager.dismissDialog(0);
    	}
    	catch (Exception e) {
    		// Ignore failures.
    	}
		
    	this.durationHours = hours;
    	this.durationMinutes = minutes;
    	
    	//	If this is lower or higher than our minimums
    	//	and maximums, adjust.
    	long dmillis = 1000*60*(60*durationHours + durationMinutes);
    	
    	System.err.println("expires in " + dmillis + " millis");
    	
    	// Out-of-range values are replaced by the limit split into hours and minutes: a 90-minute
    	// minimum gives durationHours 1 and durationMinutes 30, and a toast reports the limit.
    	if (dmillis < minDurationMillis) {
    		
    		durationMinutes = (int) (minDurationMillis / (60L*1000));
    		durationHours = durationMinutes / 60;
    		durationMinutes = durationMinutes % 60;
    		
    		System.err.println("using instead " + durationMinutes + " minutes, " + durationHours + " hours");
    		
    		String text = TextFormatting.format(this, getResources(), 102, 
        			960, 
        			10000, this.minDurationMillis);
        	
    		System.err.println("toasting with text " + text);
    		
        	Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    	}
    	else if (dmillis > maxDurationMillis) {
    		// Same clamp to the maximum: a 1440-minute limit gives 24 hours 0 minutes.
    		durationMinutes = (int) (maxDurationMillis / (60L*1000));
    		durationHours = durationMinutes / 60;
    		durationMinutes = durationMinutes % 60;
    		
    		String text = TextFormatting.format(this, getResources(), 102, 
        			961, 
        			10000, this.maxDurationMillis);
        	
    		System.err.println("toasting with text " + text);
    		
        	Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    	}
    	
    	// Runs for every picked value, clamped or not, so both expiry texts show the value now
    	// stored.
    	refreshDisplay();
	}

}
