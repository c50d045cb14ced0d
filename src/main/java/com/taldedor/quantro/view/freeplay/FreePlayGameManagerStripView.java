/*
 * Keeps per-mode state (order, availability, save flag, result, enabled flag, selection) in tables
 * keyed by mode id, all changed under the view's lock by synchronized setters that any thread may
 * call. Each change calls refresh, which posts one redraw to the main thread; the redraw takes the
 * same lock and rebuilds every header and row from scratch. setOptionAvailability is what adds a
 * mode: it inserts the id by section, then gives the adapter the new order so its section starts
 * match the rows. Row taps and long presses go to the delegate, if one is set.
 */
package com.taldedor.quantro.view.freeplay;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldedor.quantro.R;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.game.GameResult;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.sound.GameSounds;
import com.taldedor.quantro.view.colors.ColorScheme;
import com.taldedor.quantro.view.options.OptionAvailability;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The free-play modes as a strip of rows, one per mode (an option is a mode, by its id), under
 * the headers of FreePlayStripAdapter's sections. A row shows the mode's name and description, its
 * availability and its saved game; a tap selects it, a long press asks for more (both told to the delegate).
 * Availability and results may be set from any thread; the rows are redrawn on the UI thread.
 */
public class FreePlayGameManagerStripView extends ScrollView implements FreePlayView {

	private final LinearLayout rows;
	/**
	 * Runs on the main looper, so the redraw and the visibility changes touch views on the UI
	 * thread whichever thread calls the setters.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Starts with no modes; it is given the current order each time a mode is added.
	 */
	private final FreePlayStripAdapter adapter = new FreePlayStripAdapter(this, new Integer[0]);
	/**
	 * Mode ids in display order: grouped by section, and within a section in the order they were
	 * first added.
	 */
	private final ArrayList<Integer> modes = new ArrayList<Integer>();
	private final Hashtable<Integer, OptionAvailability> availability = new Hashtable<Integer, OptionAvailability>();
	private final Hashtable<Integer, Boolean> saved = new Hashtable<Integer, Boolean>();
	private final Hashtable<Integer, GameResult> results = new Hashtable<Integer, GameResult>();
	private final Hashtable<Integer, Boolean> disabled = new Hashtable<Integer, Boolean>();
	/**
	 * A mode id, compared with each row's mode; -1 matches none.
	 */
	private int selected = -1;
	private FreePlayViewListener delegate;

	public FreePlayGameManagerStripView(Context context) {
		this(context, null);
	}

	public FreePlayGameManagerStripView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		addView(rows);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Tells the delegate only if it was set before the view was attached.
		if (delegate != null)
			delegate.onViewAttached(this);
	}

	/**
	 * Synchronized like every setter, on the same lock the redraw takes, so the tables never
	 * change halfway through a rebuild.
	 */
	public synchronized void clearSelection() {
		selected = -1;
		refresh();
	}

	public synchronized void setSelectedOption(int optionIndex) {
		selected = optionIndex;
		refresh();
	}

	public synchronized void showResult(int optionIndex, GameResult result) {
		if (result == null)
			results.remove(optionIndex);
		else
			results.put(optionIndex, result);
		refresh();
	}

	public synchronized void showResultWithAvailability(int optionIndex, OptionAvailability availability, GameResult result) {
		// hasSave follows the result: with null the stored result is dropped, otherwise the save
		// flag is set before the result is stored. The two refreshes merge into one redraw.
		setOptionAvailability(optionIndex, availability, result != null);
		showResult(optionIndex, result);
	}

	/**
	 * Adds the mode if it is new, and drops the rows of modes no longer registered.
	 */
	public synchronized void setOptionAvailability(int optionIndex, OptionAvailability opav, boolean hasSave) {
		// Only the ordering drops unregistered modes; their entries in the other tables stay but
		// get no row.
		for (int i = modes.size() - 1; i >= 0; i--)
			if (!ModeRegistry.isKnownMode(modes.get(i)))
				modes.remove(i);
		if (!modes.contains(optionIndex)) {
			// grouped by section, in the order the modes come within one
			int section = section(optionIndex), at = modes.size();
			// Walks back past modes of later sections. Example: sections [0, 0, 1, 2] and a new
			// mode of section 1: 'at' starts at 4, steps to 3 because section 2 > 1, then stops at
			// the section-1 mode, so the new mode goes after it, at index 3.
			while (at > 0 && section(modes.get(at - 1)) > section)
				at--;
			modes.add(at, optionIndex);
		}
		availability.put(optionIndex, opav);
		saved.put(optionIndex, hasSave);
		if (!hasSave)
			results.remove(optionIndex);
		// A fresh array each time, so the adapter's sections follow the new order.
		adapter.setModes(modes.toArray(new Integer[modes.size()]));
		refresh();
	}

	private static int section(int mode) {
		// Built-in two-pane modes are 0, other built-in 1, custom two-pane 2, other custom 3.
		return (ModeRegistry.isCustom(mode) ? 2 : 0) + (ModeRegistry.numberQPanes(mode) == 2 ? 0 : 1);
	}

	public synchronized void setOptionEnabled(int optionIndex, boolean enabled) {
		// Stored inverted, so a mode never passed here counts as enabled (a missing entry is not
		// TRUE).
		disabled.put(optionIndex, !enabled);
		refresh();
	}

	public void showPanel() {
		// Posted, so isShowing reports the old visibility until the main thread has run it.
		handler.post(() -> setVisibility(View.VISIBLE));
	}

	public void hidePanel() {
		handler.post(() -> setVisibility(View.GONE));
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * The rows keep their own colours.
	 */
	public void setColorScheme(ColorScheme cs) {
	}

	public void setDelegate(FreePlayViewListener delegate) {
		this.delegate = delegate;
	}

	/**
	 * The strip plays no sounds.
	 */
	public void setSoundControls(boolean controls) {
	}

	public void setSoundPool(GameSounds freeplaySoundPool) {
	}

	private void refresh() {
		// Drops a redraw still waiting, so many changes before the main thread runs give one
		// rebuild.
		handler.removeCallbacks(redraw);
		handler.post(redraw);
	}

	private final Runnable redraw = new Runnable() {
		public void run() {
			synchronized (FreePlayGameManagerStripView.this) {
				rows.removeAllViews();
				Object[] sections = adapter.getSections();
				for (int i = 0; i < modes.size(); i++) {
					// A header comes before the first row of each section, with its title taken
					// from the adapter's sections.
					if (adapter.isSectionStart(i))
						rows.addView(text(sections[adapter.getSectionForPosition(i)].toString(), 14, 0xFF8899AA));
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// Pixels, like the text padding: the gap between rows does not scale with
					// screen density.
					p.bottomMargin = 2;
					rows.addView(row(modes.get(i)), p);
				}
			}
		}
	};

	private TextView text(String s, int sp, int color) {
		TextView t = new TextView(getContext());
		t.setText(s);
		t.setTextSize(sp);
		t.setTextColor(color);
		t.setPadding(16, 6, 16, 6);
		return t;
	}

	private View row(final int mode) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.VERTICAL);
		OptionAvailability a = availability.get(mode);
		boolean enabled = !Boolean.TRUE.equals(disabled.get(mode));
		String name = ModeRegistry.getModeName(mode);
		if (ModeRegistry.isCustom(mode))
			name += " " + ModeRegistry.getModeLabel(mode);
		// Grey when the mode is locked or disabled, white otherwise.
		row.addView(text(name, 20, a == OptionAvailability.LOCKED_ENABLED || !enabled ? Color.GRAY : Color.WHITE));
		row.addView(text(ModeRegistry.getModeDescription(mode), 12, 0xFF99AABB));
		Context c = getContext();
		// Anything but locked or timed, including a mode with no availability yet, reads as
		// unlocked.
		String status = c.getString(a == OptionAvailability.LOCKED_ENABLED ? R.string.free_play_locked
				: a == OptionAvailability.TIMED_ENABLED ? R.string.free_play_timed : R.string.free_play_unlocked);
		GameResult result = results.get(mode);
		// A stored result wins over the save flag; its line shows the first player's level and
		// score.
		if (result != null) {
			GameInformation info = result.getGameInformation(0);
			status += c.getString(R.string.free_play_saved_result, info.level, info.score);
		} else if (Boolean.TRUE.equals(saved.get(mode)))
			status += c.getString(R.string.free_play_saved);
		row.addView(text(status, 14, Color.LTGRAY));
		row.setBackgroundColor(mode == selected ? 0xFF2A4A6A : 0xFF202830);
		row.setPadding(0, 4, 0, 4);
		row.setEnabled(enabled);
		row.setOnClickListener(v -> {
			if (delegate != null)
				delegate.onOptionSelected(this, mode);
		});
		row.setOnLongClickListener(v -> {
			if (delegate != null)
				delegate.onOptionLongPressed(this, mode);
			// Consumes the long press.
			return true;
		});
		return row;
	}
}
