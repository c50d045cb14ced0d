package com.taldedor.quantro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.lobby.LobbyFinderListener;
import com.taldedor.quantro.lobby.WiFiLobbyFinder;
import com.taldedor.quantro.main.LobbyService;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.utils.GameUtils;
import com.taldedor.quantro.view.button.strip.MainMenuButtonStrip;
import com.taldedor.quantro.view.menu.MainMenuListener;
import com.taldedor.quantro.view.menu.MainMenuTitleBarButtonStrip;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The main menu, where the program starts.  Menus are pages of buttons in a
 * ViewFlipper, one ListView for each level of the menu hierarchy; a menu too
 * long for one page continues under a "more" item.  The set-up runs as a
 * chain of tasks (see startNextSetupTask), each doing its part in the
 * background or on the UI thread as its data needs.
 */
public class MainMenuActivity extends QuantroActivity
		implements MainMenuButtonStrip.Delegate, MainMenuListener, LobbyFinderListener {

	/*
	 * Menu items, by id: their names (as the resources give them), texts,
	 * colours and states.  An id whose name is not in the resources is -1.
	 */
	String[] menuItemNames;
	String[] menuItemTitles;
	String[] menuItemDescriptions;
	String[] menuItemDescriptionsDisabled;
	int[] menuItemColors;
	int[] menuItemStates;
	int rootMenu;
	int moreMenuItem;
	int multiplayerMenuItem;
	int wifiLobbyMenuItem;
	int internetLobbyMenuItem;

	/*
	 * The hierarchy: the items of each menu by id, null for an item that is
	 * not a menu.  menuParent and menuPage place each menu.
	 */
	int[][] menuHierarchy;
	int[] menuParent;
	int[] menuPage;
	String[] cachedMenuResources;

	// Written on the UI thread, polled by MainMenuMergeWidthTask.
	volatile int itemsPerPage = 0;

	int pageCount;
	int[] pageSelection;
	int currentPage = 0;
	int requestedMenu;
	boolean menuRequestPending = false;
	boolean listViewsReady = false;

	ViewFlipper viewFlipper;
	int listViewOffset;
	ListView[] listViews;
	MainMenuButtonAdapter[] listAdapters;
	MainMenuTitleBarButtonStrip titleBarStrip;
	Object[] stripInfo;

	DialogManager dialogManager;
	Handler handler;
	boolean initialSetupDone = false;
	boolean inFront = false;
	long lastPeriodicUpdateTime;

	// Finds WiFi lobbies while the menu is in front, for their count on the lobby items.
	WiFiLobbyFinder lobbyFinder;

	AsyncTask<Object, Integer, ?> setupTask;
	private int setupStep = -1;
	private MainMenuPeriodicRefresher periodicRefresher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 0);
		setContentView(R.layout.main_menu);
		ensureBannerAd();

		handler = new Handler();
		dialogManager = new DialogManager(this);
		periodicRefresher = new MainMenuPeriodicRefresher(this);
		viewFlipper = (ViewFlipper) findViewById(R.id.main_menu_flipper);
		// the flipper's first child is the loading notice; the pages follow it.
		listViewOffset = 1;
		titleBarStrip = (MainMenuTitleBarButtonStrip) findViewById(R.id.main_menu_title_bar);
		titleBarStrip.setListener(this);
		titleBarStrip.setThreeButtonMode();

		lobbyFinder = new WiFiLobbyFinder(this, 0, LobbyService.SCAN_PORT, 2000, 10000, this);
		startNextSetupTask(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		inFront = true;
		dialogManager.revealDialogs();
		if (!initialSetupDone)
			handler.post(new MainMenuInitialSetupRunnable(this));
		else if (setupTask == null)
			handler.post(new MainMenuUpdateRunnable(this));
		handler.post(periodicRefresher);
		lobbyFinder.startScan();
	}

	@Override
	protected void onPause() {
		super.onPause();
		inFront = false;
		dialogManager.hideDialogs();
		handler.removeCallbacks(periodicRefresher);
		lobbyFinder.stopScan();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (setupTask != null)
			setupTask.cancel(true);
	}

	/*
	 * SET-UP CHAIN
	 */

	/**
	 * Starts the set-up task that follows the one just finished (null to start
	 * the chain).  Each task calls this from onPostExecute, on the UI thread.
	 */
	void startNextSetupTask(AsyncTask<?, ?, ?> finished) {
		if (finished != setupTask)
			return;
		if (finished instanceof MainMenuLayoutTask) {
			// one ListView for each page, after the flipper's other children.
			while (viewFlipper.getChildCount() < listViewOffset + pageCount)
				viewFlipper.addView(new ListView(this));
		}
		setupStep++;
		setupTask = newSetupTask(setupStep);
		if (setupTask != null)
			setupTask.execute();
	}

	/**
	 * A cancelled set-up task ends the chain.
	 */
	void cleanupSetupTask(AsyncTask<?, ?, ?> cancelled) {
		if (cancelled == setupTask)
			setupTask = null;
	}

	private AsyncTask<Object, Integer, ?> newSetupTask(int step) {
		switch (step) {
		case 0: return new MainMenuInitResourcesTask(this);
		case 1: return new MainMenuResourcesTask(this);
		case 2: return new MainMenuMergeWidthTask(this);
		case 3: return new MainMenuLayoutTask(this);
		case 4: return new MainMenuAdapterSetupTask(this);
		case 5: return new MainMenuListViewSetupTask(this);
		case 6: return new MainMenuRefreshTask(this);
		case 7: return new MainMenuStripsTask(this);
		case 8: return new MainMenuUpdateMenuTask(this);
		case 9: return new MainMenuResumeTask(this);
		case 10: return new MainMenuWhatsNewTask(this);
		default: return null;
		}
	}

	/*
	 * RESOURCES AND THE MENU HIERARCHY
	 */

	/**
	 * Reads the menu items' names, and finds the items the menu treats apart.
	 */
	void prepareResources(Resources r) {
		menuItemNames = r.getStringArray(R.array.main_menu_item_names);
		rootMenu = findMenuItem("root");
		moreMenuItem = findMenuItem("more");
		multiplayerMenuItem = findMenuItem("multiplayer");
		wifiLobbyMenuItem = findMenuItem("wifi_lobby");
		internetLobbyMenuItem = findMenuItem("internet_lobby");
	}

	private int findMenuItem(String name) {
		return Arrays.asList(menuItemNames).indexOf(name);
	}

	void loadMenuResources(Resources r) {
		menuItemTitles = r.getStringArray(R.array.main_menu_item_titles);
		menuItemDescriptions = r.getStringArray(R.array.main_menu_item_descriptions);
		menuItemDescriptionsDisabled = r.getStringArray(R.array.main_menu_item_descriptions_disabled);
		TypedArray colors = r.obtainTypedArray(R.array.main_menu_item_colors);
		menuItemColors = new int[colors.length()];
		for (int i = 0; i < menuItemColors.length; i++)
			menuItemColors[i] = colors.getColor(i, 0);
		colors.recycle();
	}

	/**
	 * Reads the hierarchy: each entry is "menu:item,item,...", by name.
	 */
	int[][] loadMenuHierarchy(Resources r) {
		int[][] hierarchy = new int[menuItemNames.length][];
		for (String entry : r.getStringArray(R.array.main_menu_hierarchy)) {
			String[] parts = entry.split(":");
			String[] names = parts[1].split(",");
			int[] items = new int[names.length];
			for (int i = 0; i < names.length; i++)
				items[i] = findMenuItem(names[i].trim());
			hierarchy[findMenuItem(parts[0].trim())] = items;
		}
		return hierarchy;
	}

	/**
	 * The hierarchy, merged to the given number of items per page.
	 */
	int[][] mergeMenuHierarchy(Resources r, int width) {
		return mergeToWidth(menuHierarchy, width);
	}

	/**
	 * A menu with more items than fit on a page keeps the first width-1 and a
	 * new "more" item, a menu of the rest (continued the same way).  New items
	 * take the ids after the given ones.
	 */
	static int[][] mergeToWidth(int[][] hierarchy, int width) {
		width = Math.max(width, 2);
		ArrayList<int[]> merged = new ArrayList<int[]>(Arrays.asList(hierarchy));
		for (int menu = 0; menu < merged.size(); menu++) {
			int[] items = merged.get(menu);
			if (items == null || items.length <= width)
				continue;
			int more = merged.size();
			merged.add(Arrays.copyOfRange(items, width - 1, items.length));
			int[] page = Arrays.copyOf(items, width);
			page[width - 1] = more;
			merged.set(menu, page);
		}
		return merged.toArray(new int[merged.size()][]);
	}

	/**
	 * Places the given menu, shown on the given page, and every menu below it
	 * on the pages after it.  Returns the number of pages used.
	 */
	int layoutPages(Resources r, int[][] hierarchy, int menu, int page) {
		if (page == 0) {
			menuParent = new int[hierarchy.length];
			menuPage = new int[hierarchy.length];
			menuParent[menu] = -1;
		}
		menuPage[menu] = page;
		int pages = page + 1;
		for (int item : hierarchy[menu]) {
			if (hierarchy[item] != null) {
				menuParent[item] = menu;
				pages = Math.max(pages, layoutPages(r, hierarchy, item, page + 1));
			}
		}
		return pages;
	}

	/**
	 * Gives the items that merging added the texts and colour of the "more"
	 * item.  Returns the names of every item of the hierarchy.
	 */
	String[] cacheMenuResources(Resources r, int[][] hierarchy) {
		int n = hierarchy.length, given = menuItemNames.length;
		String[] names = Arrays.copyOf(menuItemNames, n);
		menuItemTitles = Arrays.copyOf(menuItemTitles, n);
		menuItemDescriptions = Arrays.copyOf(menuItemDescriptions, n);
		menuItemDescriptionsDisabled = Arrays.copyOf(menuItemDescriptionsDisabled, n);
		menuItemColors = Arrays.copyOf(menuItemColors, n);
		for (int i = given; i < n; i++) {
			names[i] = menuItemNames[moreMenuItem];
			menuItemTitles[i] = menuItemTitles[moreMenuItem];
			menuItemDescriptions[i] = menuItemDescriptions[moreMenuItem];
			menuItemDescriptionsDisabled[i] = menuItemDescriptionsDisabled[moreMenuItem];
			menuItemColors[i] = menuItemColors[moreMenuItem];
		}
		menuItemStates = new int[n];
		return names;
	}

	double getMenuItemHeight(Resources r) {
		return r.getDimension(R.dimen.main_menu_item_height);
	}

	/*
	 * PAGES
	 */

	void setPageMenu(int page, int menu) {
		pageSelection[page] = menu;
		MainMenuButtonAdapter adapter = listAdapters[page];
		adapter.clear();
		for (int item : menuHierarchy[menu])
			adapter.add(item);
		adapter.notifyDataSetChanged();
	}

	void showPage(int page) {
		currentPage = page;
		viewFlipper.setDisplayedChild(listViewOffset + page);
		titleBarStrip.setMenuIndex(pageSelection[page]);
	}

	void refreshPage(Resources r, int page) {
		listAdapters[page].notifyDataSetChanged();
	}

	/**
	 * Shows the given menu on its page, with the menus above it on theirs.  A
	 * request made before the pages exist is kept until they do.
	 */
	void goToMenu(int menu) {
		if (!listViewsReady) {
			requestedMenu = menu;
			menuRequestPending = true;
			return;
		}
		menuRequestPending = false;
		for (int m = menu; m >= 0; m = menuParent[m])
			setPageMenu(menuPage[m], m);
		showPage(menuPage[menu]);
	}

	/**
	 * Shows the items' current states (such as premium ones enabled) on
	 * every page.
	 */
	void updateMenu() {
		if (!listViewsReady)
			return;
		Resources r = getResources();
		for (int page = 0; page < pageCount; page++)
			refreshPage(r, page);
	}

	void updateDynamicContent() {
		if (listViewsReady)
			refreshPage(getResources(), currentPage);
	}

	public void notifyChallengesUpdated() {
		handler.post(new MainMenuUpdateRunnable(this));
	}

	/*
	 * TITLE BAR
	 */

	Object[] loadStripInfo() {
		return new Object[] { menuItemTitles, menuItemDescriptions, menuItemColors };
	}

	void applyStripInfo(Resources r, Object[] info) {
		titleBarStrip.setTitles((String[]) info[0]);
		titleBarStrip.setDescriptions((String[]) info[1]);
		titleBarStrip.setColors((int[]) info[2]);
		for (int i = 1; i < titleBarStrip.getButtonCount(); i++)
			titleBarStrip.getButton(i).setColor(r.getColor(R.color.title_bar_button));
		titleBarStrip.updateButtons();
		handler.post(new MainMenuSliceSequenceRunnable(this));
	}

	/**
	 * Button 1 goes up one menu, button 2 to the top.
	 */
	@Override
	public boolean canSelectTitleBarButton(MainMenuTitleBarButtonStrip strip, int index) {
		return listViewsReady && (index == 1 || currentPage > 0);
	}

	@Override
	public void onTitleBarButtonClick(MainMenuTitleBarButtonStrip strip, int index, int menuIndex) {
		if (!listViewsReady)
			return;
		if (index == 1)
			onBackPressed();
		else if (index == 2)
			goToMenu(rootMenu);
	}

	@Override
	public boolean onTitleBarButtonLongClick(MainMenuTitleBarButtonStrip strip, int index) {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (listViewsReady && currentPage > 0)
			goToMenu(menuParent[pageSelection[currentPage]]);
		else
			finish();
	}

	/*
	 * MENU ITEMS
	 */

	@Override
	public void mmbs_onItemClick(MainMenuButtonStrip strip, int menuItem) {
		if (menuHierarchy[menuItem] != null) {
			goToMenu(menuItem);
			return;
		}
		String name = cachedMenuResources[menuItem];
		if (name.equals("reset_controls"))
			dialogManager.showDialog(0);
		else if (name.equals("help"))
			startActivity(new Intent(this, HtmlViewerActivity.class).setData(Uri.parse("file:///android_res/raw/help.html")));
		else if (name.equals("preferences"))
			startActivity(new Intent(this, QuantroPreferences.class));
		else if (name.equals("key_manager"))
			startActivity(new Intent(this, KeyManagerActivity.class));
		else if (name.equals("premium_store"))
			startActivity(new Intent(this, PremiumStoreActivity.class));
		else if (name.equals("challenges"))
			startActivity(new Intent(this, ChallengeManagerActivity.class));
		else if (name.equals("wifi_lobby"))
			startActivity(new Intent(this, WifiLobbyManagerActivity.class));
		else if (name.equals("free_play"))
			startActivity(new Intent(this, FreePlayGameManagerActivity.class));
		else if (name.equals("internet_lobby"))
			startActivity(new Intent(this, InternetLobbyManagerActivity.class));
		else
			for (int mode : ModeRegistry.getStandardModeIds())
				if (name.equals(ModeRegistry.getModeKey(mode)))
					GameUtils.launchForMode(this, mode);
	}

	/**
	 * New-game settings confirmed: the game starts with them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameUtils.onSettingsResult(this, requestCode, data);
	}

	/*
	 * WIFI LOBBIES: each change recounts them for the lobby items.
	 */

	public void onLobbyFound(WiFiLobbyFinder finder, String url, WiFiLobbyFinder.LobbyDescription description) {
		new MainMenuLobbyCountTask(this).scheduleExecute();
	}

	public void onLobbyUpdated(WiFiLobbyFinder finder, String url, WiFiLobbyFinder.LobbyDescription description) {
		new MainMenuLobbyCountTask(this).scheduleExecute();
	}

	public void onLobbyLost(WiFiLobbyFinder finder, String url) {
		new MainMenuLobbyCountTask(this).scheduleExecute();
	}

	/*
	 * DIALOGS
	 */

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 0:
			return builder.setTitle(R.string.main_menu_dialog_reset_controls_title)
					.setMessage(R.string.main_menu_dialog_reset_controls_message)
					.setPositiveButton(R.string.main_menu_dialog_reset_controls_ok, new MainMenuControlsResetDialogListener(this))
					.setNegativeButton(R.string.main_menu_dialog_cancel, new MainMenuDismissListener(this))
					.setOnCancelListener(new MainMenuCancelDismissListener(this))
					.create();
		case 10000:
			builder.setTitle(R.string.main_menu_dialog_whats_new_title)
					.setMessage(R.string.main_menu_dialog_whats_new_message);
			break;
		case 10001:
			builder.setTitle(R.string.main_menu_dialog_premium_unlock_title)
					.setMessage(R.string.main_menu_dialog_premium_unlock_message);
			break;
		default:
			return null;
		}
		MainMenuNoticeListener listener = new MainMenuNoticeListener(this, id);
		return builder.setPositiveButton(R.string.main_menu_dialog_ok, listener).setOnCancelListener(listener).create();
	}
}
