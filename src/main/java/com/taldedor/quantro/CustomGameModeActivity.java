/*
 * Builds the form in code: two option buttons open single-choice dialogs that change base and size
 * as soon as an item is tapped, and the reset and apply buttons open confirmation dialogs. The
 * saved modes are one serialized ArrayList in a private file, and every read goes through
 * loadSavedModes, so a missing or unreadable file acts as an empty list. Apply rewrites the whole
 * list. showOptions must run after base or size changes, so that the buttons' labels follow them.
 * group stays -1 for a new mode until apply gives it an id.
 */
package com.taldedor.quantro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.model.modes.CustomGameModeSettings;
import com.taldedor.quantro.model.modes.ModeRegistry;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The custom game mode editor, for the mode group in INTENT_EXTRA_MODE_GROUP or a new one: name
 * and description (limited in length), the kind of mode (dialog 0: retro or quantro) and the
 * field's size (dialog 1). Reset (dialog 2) goes back to the mode's saved settings; apply
 * (dialog 3) saves the mode among the custom modes kept in the app's files, registers them
 * with ModeRegistry and closes the editor.
 */
public class CustomGameModeActivity extends QuantroActivity {

	public static final String INTENT_EXTRA_MODE_GROUP = "com.taldedor.quantro.CustomGameModeActivity.INTENT_EXTRA_MODE_GROUP";

	static final String FILE_NAME = "custom_game_modes";
	/**
	 * Rows and columns of each field size. Dialog 1's choice indexes both this array and
	 * custom_mode_sizes, so their positions must match; saved modes keep the rows and columns, not
	 * the index.
	 */
	static final int[][] SIZES = { { 16, 8 }, { 20, 10 }, { 24, 12 } };

	DialogManager dialogManager;
	int maxNameLength = 16;
	int maxDescriptionLength = 80;
	/**
	 * -1 while editing a new mode; applyChanges replaces it with a group id before saving.
	 */
	int group;
	/**
	 * base indexes custom_mode_kinds, and size indexes SIZES and custom_mode_sizes; the choice
	 * dialogs write them directly.
	 */
	int base, size;
	EditText name, description;
	private Button kindButton, sizeButton;

	/**
	 * The custom modes saved in the app's files (none if they can't be read).
	 */
	@SuppressWarnings("unchecked")
	static ArrayList<CustomGameModeSettings> loadSavedModes(Context context) {
		// A missing file throws FileNotFoundException, an IOException, so the first run yields an
		// empty list, as does a file whose classes can't be found.
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME));
			try {
				return (ArrayList<CustomGameModeSettings>) in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException | ClassNotFoundException e) {
			return new ArrayList<CustomGameModeSettings>();
		}
	}

	/**
	 * Makes the saved custom modes known to ModeRegistry.
	 */
	static void registerSavedModes(Context context) {
		ModeRegistry.registerCustomModes(loadSavedModes(context));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		setTitle(R.string.custom_mode_title);
		dialogManager = new DialogManager(this);
		// Registered first, so ModeRegistry holds the saved custom modes while the editor runs.
		registerSavedModes(this);
		// -1 when the caller passed no group, which saved() and applyChanges treat as a new mode.
		group = getIntent().getIntExtra(INTENT_EXTRA_MODE_GROUP, -1);

		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setPadding(24, 16, 24, 16);
		// setFilters replaces the whole filter array, so each field keeps only its own filter.
		name = field(form, R.string.custom_mode_name, R.id.custom_mode_name, new CustomGameModeNameFilter(this));
		description = field(form, R.string.custom_mode_description, R.id.custom_mode_description,
				new CustomGameModeDescriptionFilter(this));
		kindButton = button(form, 0);
		sizeButton = button(form, 1);
		button(form, 2).setText(R.string.custom_mode_reset);
		button(form, 3).setText(R.string.custom_mode_apply);
		setContentView(form);
		// Runs last because it writes into the fields and buttons made above; a new mode gets
		// empty texts, kind 0 and size index 1.
		resetSettings();
	}

	private EditText field(LinearLayout form, int label, int id, InputFilter filter) {
		TextView t = new TextView(this);
		t.setText(label);
		form.addView(t);
		EditText e = new EditText(this);
		e.setId(id);
		e.setFilters(new InputFilter[] { filter });
		form.addView(e);
		return e;
	}

	private Button button(LinearLayout form, final int dialog) {
		Button b = new Button(this);
		// The dialog id is captured per button: 0 kind, 1 size, 2 reset, 3 apply. DialogManager
		// shows it and onCreateDialog builds it.
		b.setOnClickListener(v -> dialogManager.showDialog(dialog));
		form.addView(b);
		return b;
	}

	private CustomGameModeSettings saved() {
		// Reads the file afresh on each call and returns the first entry with the edited group's
		// id, or null when none has it.
		for (CustomGameModeSettings s : loadSavedModes(this))
			if (s.getId() == group)
				return s;
		return null;
	}

	/**
	 * Back to the mode's saved settings, or to those of a new mode.
	 */
	void resetSettings() {
		CustomGameModeSettings s = saved();
		name.setText(s == null ? "" : s.getName());
		description.setText(s == null ? "" : s.getDescription());
		base = s == null ? 0 : s.getBase();
		// Defaults to index 1, which is 20 rows by 10 columns. A saved size matching no entry
		// keeps that default: 18 by 9 shows as 20 by 10 and is saved so on apply.
		size = 1;
		for (int i = 0; s != null && i < SIZES.length; i++)
			if (SIZES[i][0] == s.getRows() && SIZES[i][1] == s.getCols())
				size = i;
		showOptions();
	}

	private void showOptions() {
		// Each label puts the chosen entry of its string array into a format string, so base and
		// size must stay inside those arrays.
		kindButton.setText(getString(R.string.custom_mode_kind, getResources().getStringArray(R.array.custom_mode_kinds)[base]));
		sizeButton.setText(getString(R.string.custom_mode_size, getResources().getStringArray(R.array.custom_mode_sizes)[size]));
	}

	/**
	 * Saves the mode among the custom modes (a new one takes the first free group id), registers
	 * them and closes the editor.
	 */
	void applyChanges() {
		ArrayList<CustomGameModeSettings> modes = loadSavedModes(this);
		// A new mode takes the current group count as its id: with groups 0 to 5 registered, it
		// becomes group 6.
		if (group < 0)
			group = ModeRegistry.countModeGroups();
		String n = name.getText().toString().trim();
		// A blank name falls back to the default name string; the description is saved trimmed,
		// possibly empty, and the third argument is always false here.
		CustomGameModeSettings s = new CustomGameModeSettings(group, base, false,
				n.length() > 0 ? n : getString(R.string.custom_mode_default_name), description.getText().toString().trim(),
				SIZES[size][0], SIZES[size][1]);
		// at ends on the last entry with this group's id, or stays at modes.size() when none has
		// it, which appends instead of replacing.
		int at = modes.size();
		for (int i = 0; i < modes.size(); i++)
			if (modes.get(i).getId() == group)
				at = i;
		if (at < modes.size())
			modes.set(at, s);
		else
			modes.add(s);
		// A failed write is only logged: the new list is still registered and the editor closes,
		// though the file keeps the old list.
		try {
			// MODE_PRIVATE overwrites the file, which is why the full list is written, not just
			// the changed mode.
			ObjectOutputStream out = new ObjectOutputStream(openFileOutput(FILE_NAME, MODE_PRIVATE));
			try {
				out.writeObject(modes);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w("CustomGameModeActivity", "saving the custom modes failed", e);
		}
		ModeRegistry.registerCustomModes(modes);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 0:
			return builder.setTitle(R.string.custom_mode_kind_title)
					.setSingleChoiceItems(R.array.custom_mode_kinds, base, (d, which) -> {
						base = which;
						showOptions();
					})
					.setPositiveButton(R.string.custom_mode_done, new CustomModeOption0ClickListener(this))
					.setOnCancelListener(new CustomModeOption0CancelListener(this)).create();
		case 1:
			return builder.setTitle(R.string.custom_mode_size_title)
					.setSingleChoiceItems(R.array.custom_mode_sizes, size, (d, which) -> {
						size = which;
						showOptions();
					})
					.setPositiveButton(R.string.custom_mode_done, new CustomModeOption1ClickListener(this))
					.setOnCancelListener(new CustomModeOption1CancelListener(this)).create();
		case 2:
			return builder.setTitle(R.string.custom_mode_reset).setMessage(R.string.custom_mode_reset_message)
					.setPositiveButton(R.string.custom_mode_reset, new CustomModeResetClickListener(this))
					.setNegativeButton(R.string.custom_mode_keep, new CustomModeOption2ClickListener(this))
					.setOnCancelListener(new CustomModeCancelListener(this)).create();
		case 3:
			return builder.setTitle(R.string.custom_mode_apply).setMessage(R.string.custom_mode_apply_message)
					.setPositiveButton(R.string.custom_mode_save, new CustomModeConfirmClickListener(this))
					.setNegativeButton(R.string.custom_mode_cancel, new CustomModeDismissClickListener(this))
					.setOnCancelListener(new CustomGameModeCancelListener(this)).create();
		}
		// Ids other than 0 to 3 get no dialog.
		return null;
	}
}
