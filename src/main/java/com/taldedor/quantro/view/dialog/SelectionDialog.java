package com.taldedor.quantro.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A dialog that lists labelled choices, one of them selected; a tap on a choice goes to the
 * listener given. The selection's index and its value are kept while the dialog is closed.
 */
public class SelectionDialog extends AlertDialog {

	private final String[] labels;
	private final int[] values;
	private int selected;
	private final ListView list;

	public SelectionDialog(Context context, String title, String[] labels, int[] values, int selected,
			DialogInterface.OnClickListener listener) {
		super(context);
		this.labels = labels;
		this.values = values;
		setTitle(title);
		list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, labels));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener((parent, view, position, id) -> listener.onClick(this, position));
		setView(list);
		setSelection(selected, true);
	}

	/**
	 * Selects the choice at 'index'; the dialog stays open only with 'keepOpen'.
	 */
	public void setSelection(int index, boolean keepOpen) {
		selected = index;
		list.setItemChecked(index, true);
		if (!keepOpen)
			dismiss();
	}

	public int getSelectedIndex() {
		return selected;
	}

	public int getValue() {
		return values[selected];
	}

	public String getLabel() {
		return labels[selected];
	}
}
