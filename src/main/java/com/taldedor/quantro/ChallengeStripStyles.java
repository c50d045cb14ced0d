package com.taldedor.quantro;

/**
 * The styled attributes of the challenge views (res/values/attrs_challenges.xml), as the arrays
 * that obtainStyledAttributes takes; an attribute's position in its array is the index the views
 * read it by.
 */
public class ChallengeStripStyles {

	/**
	 * view.challenge.ChallengeManagerStripView: the ids of its button strip, its four lists and its
	 * action button.
	 */
	public static final int[] stripViewAttrs = { R.attr.buttonStrip, R.attr.activeList, R.attr.receivedList,
			R.attr.receivedHistoryList, R.attr.sentHistoryList, R.attr.actionButton };

	/**
	 * view.menu.ChallengeButtonStrip: colours (0-9), backgrounds (10-18) and icons (19-27), first
	 * by challenge type, then by button.
	 */
	public static final int[] challengeButtonStrip = { R.attr.challengeColor, R.attr.fallbackColor,
			R.attr.resetTypeColor, R.attr.cancelTypeColor, R.attr.defaultColor, R.attr.acceptColor, R.attr.rejectColor,
			R.attr.counterColor, R.attr.resetColor, R.attr.cancelColor, R.attr.challengeBackground,
			R.attr.resetTypeBackground, R.attr.cancelTypeBackground, R.attr.defaultBackground, R.attr.acceptBackground,
			R.attr.rejectBackground, R.attr.counterBackground, R.attr.resetBackground, R.attr.cancelBackground,
			R.attr.challengeIcon, R.attr.resetTypeIcon, R.attr.cancelTypeIcon, R.attr.defaultIcon, R.attr.acceptIcon,
			R.attr.rejectIcon, R.attr.counterIcon, R.attr.resetIcon, R.attr.cancelIcon };

	/**
	 * view.menu.CustomButtonStrip: per button position 0-3, its text, subtext, colour, icon and name.
	 */
	public static final int[] customButtonStrip = { R.attr.button0Text, R.attr.button1Text, R.attr.button2Text,
			R.attr.button3Text, R.attr.button0Subtext, R.attr.button1Subtext, R.attr.button2Subtext,
			R.attr.button3Subtext, R.attr.button0Color, R.attr.button1Color, R.attr.button2Color, R.attr.button3Color,
			R.attr.button0Icon, R.attr.button1Icon, R.attr.button2Icon, R.attr.button3Icon, R.attr.button0Name,
			R.attr.button1Name, R.attr.button2Name, R.attr.button3Name };
}
