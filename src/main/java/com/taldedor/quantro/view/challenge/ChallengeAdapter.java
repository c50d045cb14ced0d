package com.taldedor.quantro.view.challenge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.view.menu.ChallengeButtonStrip;

/**
 * The rows of one of a ChallengeManagerStripView's lists: a ChallengeButtonStrip
 * per challenge, reporting to the view.
 */
class ChallengeAdapter extends ArrayAdapter<Challenge> implements AbsListView.OnScrollListener {

	final ChallengeManagerStripView manager;

	ChallengeAdapter(ChallengeManagerStripView manager, Context context) {
		super(context, manager.challengeListItemLayout);
		this.manager = manager;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChallengeButtonStrip strip = (ChallengeButtonStrip) (convertView != null ? convertView
				: LayoutInflater.from(manager.context).inflate(manager.challengeListItemLayout, parent, false));
		strip.setChallenge(getItem(position));
		strip.setListener(manager);
		return strip;
	}

	/**
	 * The challenge's state changed: its row is bound again.
	 */
	void challengeChanged(Challenge c) {
		notifyDataSetChanged();
	}

	/**
	 * Every challenge may have changed: the rows are bound again.
	 */
	void allChallengesChanged() {
		notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
