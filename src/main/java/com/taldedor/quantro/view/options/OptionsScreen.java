/*
 * Backs the background options list and turns taps into requests to a BackgroundOptionsHost.
 * setHost has to come first: it registers this screen as the host's listener, reads the stored
 * background, shuffle mode and shuffle membership, fills the availability table, builds the
 * adapter and wires the list and shuffle button. The screen's own state changes only in the
 * listener callbacks (selectBackground, updateBackground, clearSelection, setShuffle), each of
 * which refreshes the affected row or the whole list; a tap never changes it directly.
 */
package com.taldedor.quantro.view.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taldedor.quantro.QuantroApplication;
import com.taldedor.quantro.QuantroPreferences;
import com.taldedor.quantro.R;
import com.taldedor.quantro.content.Background;
import com.taldedor.quantro.sound.GameSounds;
import com.taldedor.quantro.view.button.collage.BackgroundButtonCollage;
import com.taldedor.quantro.view.colors.ColorScheme;
import com.taldedor.quantro.view.generic.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The background options: every background in a list with a section per
 * template, and a button that turns shuffle mode on and off.  A tap on a
 * background asks the host to select it, or in shuffle mode to put it in or
 * take it out of the shuffle; the host reports back what changed.
 */
public class OptionsScreen extends LinearLayout
		implements BackgroundSelectionListener, BackgroundButtonCollage.Delegate, View.OnClickListener {

	ColorScheme colorScheme = new ColorScheme();
	GameSounds soundPool = new GameSounds();
	/**
	 * Pixel height of a background button, read in the constructor.
	 */
	int collageSettings;
	/**
	 * Colour used to mark backgrounds, read in the constructor.
	 */
	int collageStyle;

	Background currentBackground;
	/**
	 * Whether each background is in the shuffle; bbc_onClick unboxes the entry, so every
	 * background the list shows needs one, as setHost puts for each.
	 */
	Hashtable<Background, Boolean> shuffleFlags = new Hashtable<Background, Boolean>();
	boolean shuffleMode;

	private BackgroundOptionsHost host;
	private BackgroundListAdapter adapter;
	/**
	 * Filled once in setHost and handed to the adapter; taps pass the stored value on to the host.
	 */
	private Hashtable<Background, OptionAvailability> availabilities = new Hashtable<Background, OptionAvailability>();
	private Button shuffleButton;

	public OptionsScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		collageSettings = getResources().getDimensionPixelSize(R.dimen.background_button_height);
		collageStyle = getResources().getColor(R.color.background_mark);
	}

	/**
	 * Shows the stored choice, with premium backgrounds locked unless the
	 * user has premium, and reports taps to host.
	 */
	public void setHost(BackgroundOptionsHost host) {
		this.host = host;
		host.addListener(this);
		Context context = getContext();
		boolean premium = ((QuantroApplication) context.getApplicationContext()).hasPremium;
		currentBackground = QuantroPreferences.getBackground(context);
		shuffleMode = QuantroPreferences.getBackgroundShuffle(context);
		ArrayList<Background> backgrounds = Background.all();
		for (Background background : backgrounds) {
			// With premium every background is ENABLED; without it, only STANDARD-template ones
			// are, and the rest are LOCKED_ENABLED.
			availabilities.put(background, premium || background.getTemplate() == Background.Template.STANDARD
					? OptionAvailability.ENABLED : OptionAvailability.LOCKED_ENABLED);
			shuffleFlags.put(background, QuantroPreferences.isBackgroundInShuffle(context, background));
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		adapter = new BackgroundListAdapter(this, inflater, R.layout.options_background_row,
				R.id.quantro_list_item_header_text, R.id.button_collage_background);
		adapter.setData(backgrounds, availabilities);
		PinnedHeaderListView list = (PinnedHeaderListView) findViewById(R.id.options_screen_list);
		View header = inflater.inflate(R.layout.options_background_header, list, false);
		header.setTag(new SectionHeaderHolder(header));
		list.setPinnedHeaderView(header);
		list.setAdapter(adapter);
		// The adapter is both the data source and the scroll listener of the pinned-header list.
		list.setOnScrollListener(adapter);
		shuffleButton = (Button) findViewById(R.id.options_screen_shuffle);
		shuffleButton.setOnClickListener(this);
		// Runs last because it sets the button text and notifies the adapter, both made just
		// above.
		setShuffle(shuffleMode);
	}

	@Override
	public void bbc_onClick(BackgroundButtonCollage collage) {
		Background background = collage.getContentBackground();
		OptionAvailability availability = availabilities.get(background);
		// Outside shuffle mode a tap asks to select the background; in shuffle mode it asks to
		// remove it if it is in the shuffle and to add it otherwise.
		if (!shuffleMode)
			host.updateOptionState(this, background, true, availability);
		else if (shuffleFlags.get(background))
			host.removeOption(this, background, availability);
		else
			host.updateOption(this, background, availability);
	}

	/**
	 * The shuffle button.
	 */
	@Override
	public void onClick(View v) {
		// Only a request: shuffleMode and the button text change when setShuffle is called.
		host.handleToggle(this, false);
	}

	@Override
	public void selectBackground(Background background) {
		currentBackground = background;
		adapter.refreshBackground(background);
	}

	@Override
	public void updateBackground(Background background, boolean selected) {
		shuffleFlags.put(background, selected);
		adapter.refreshBackground(background);
	}

	@Override
	public void clearSelection() {
		// Kept so the old row can be redrawn as unselected once currentBackground is null; a null
		// previous is passed to the adapter as is.
		Background previous = currentBackground;
		currentBackground = null;
		adapter.refreshBackground(previous);
	}

	@Override
	public void setShuffle(boolean shuffle) {
		shuffleMode = shuffle;
		shuffleButton.setText(shuffle ? R.string.options_screen_shuffle_on : R.string.options_screen_shuffle_off);
		// The whole list is refreshed because the mode affects how every row shows.
		adapter.notifyDataSetChanged();
	}
}
