/*
 * Maps integer game mode ids to GameMode definitions and hands out each mode's game systems and
 * settings. Built-in ids are fixed constants whose GameMode is parsed from a bundled XML resource
 * on first lookup and then cached. Custom modes come from registerCustomModes, which clones each
 * of eight lazily loaded template modes that fits a settings object and stores the clones in two
 * parallel lists. Every lookup, from the create* factories to the name and limit getters, goes
 * through findMode, which checks built-in ids before custom ones. Custom ids pack a settings id
 * and a template index as group * 1000 + index, which getModeGroup and getModeIndex unpack.
 */
package com.taldedor.quantro.model.modes;

import com.taldedor.quantro.core.CellRules;
import com.taldedor.quantro.model.game.Game;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.pieces.bags.PieceBag;
import com.taldedor.quantro.model.pieces.history.PieceHistory;
import com.taldedor.quantro.model.systems.action.ActionSystem;
import com.taldedor.quantro.model.systems.attack.AttackSystem;
import com.taldedor.quantro.model.systems.board.BoardSystem;
import com.taldedor.quantro.model.systems.clear.ClearSystem;
import com.taldedor.quantro.model.systems.displacement.DisplacementRules;
import com.taldedor.quantro.model.systems.spawn.SpawnSystem;
import com.taldedor.quantro.model.systems.piece.PieceSystem;
import com.taldedor.quantro.model.systems.level.LevelSystem;
import com.taldedor.quantro.model.systems.score.ScoreSystem;
import com.taldedor.quantro.model.systems.special.SpecialSystem;
import com.taldedor.quantro.model.systems.timing.AbstractTimingSystem;
import com.taldedor.quantro.model.systems.trigger.TriggerSystem;
import com.taldedor.quantro.model.systems.unlock.SystemBase;
import com.taldedor.quantro.model.systems.valley.ValleySystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ModeRegistry {

	////////////////////////////////////////
	////////////////////////////////////////
	
	private static GameMode findModeForInfo(GameInformation info) {
		// Every create* factory and getCellRules call a method on this result directly, so a mode
		// id that neither the built-in list nor the custom list knows ends in a
		// NullPointerException there rather than a null return.
		return findMode(info.mode);
	}
	
	/**
	 * Resolves a mode id in two stages: an id in allModeIds is served from modeCache or, on first
	 * use, parsed from its XML resource; any other id is matched against customModeIds. Returns
	 * null when neither knows it. Because built-ins are checked first, a custom id equal to a
	 * built-in id (settings id 0 with template index 0 to 5) resolves to the built-in mode.
	 */
	private static GameMode findMode(int mode) {
		GameMode m = null;
		
		if (allModeIds.contains(mode)) {
			// This is a built-in mode; find it.
			Integer key = mode;
			// The Hashtable is keyed by the boxed id; a hit skips reading the resource again.
			m = (GameMode) modeCache.get(key);
			if (m != null) {
				return m;
			}
			else {
				// Load from file
				switch (mode) {
				case MODE_SINGLE_QUANTRO_A:
					m = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_0000_sp_quantro_a.xml"));
					break;
				case MODE_SINGLE_RETRO_A:
					m = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_0001_sp_retro_a.xml"));
					break;
				case MODE_SINGLE_QUANTRO_B:
					m = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_0002_sp_quantro_b.xml"));
					break;
				case MODE_SINGLE_RETRO_B:
					m = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_0003_sp_retro_b.xml"));
					break;
				case MODE_SINGLE_QUANTRO_C:
					m = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_0004_sp_quantro_c.xml"));
					break;
				case MODE_SINGLE_RETRO_C:
					m = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_0005_sp_retro_c.xml"));
					break;
					
				case MODE_MULTI_QUANTRO_A:
					m = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_0100_1v1_quantro_a.xml"));
					break;
				case MODE_MULTI_RETRO_A:
					m = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_0101_1v1_retro_a.xml"));
					break;
				case MODE_MULTI_QUANTRO_C:
					m = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_0102_1v1_quantro_c.xml"));
					break;
				case MODE_MULTI_RETRO_C:
					m = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_0103_1v1_retro_c.xml"));
					break;
					
				case MODE_MULTI_BITTER_PILL:
					m = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_0200_1v1_quantro_bitter_pill.xml"));
					break;
				case MODE_MULTI_GRAVITY:
					m = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_0201_1v1_retro_gravity.xml"));
					break;
					
				}
				
				// Every id in allModeIds has a case above, so m is set here; caching it lets later
				// lookups return the same instance instead of parsing the XML again.
				if (m != null)
					modeCache.put(key, m);
				
				return m;
			}
		}
		else {
			// Check custom modes
			for (int i = 0; i < customModes.size(); i++)
				if (customModeIds.get(i) == mode)
					m = customModes.get(i);
			
			// Return or null
			return m;
		}
	}
	
	////////////////////////////////////////
	////////////////////////////////////////
	
	public static int countModeGroups() {
		// Distinct settings ids of the registered custom modes, one entry per settings object
		// however many templates it produced.
		ArrayList<Integer> groupIds = new ArrayList<Integer>();
		for (int i = 0; i < customModes.size(); i++) {
			int gid = customModes.get(i).customSettings.getId();
			if (!groupIds.contains(gid))
				groupIds.add(gid);
		}
		
		// Count the group ids that run consecutively upward from 1.
		Collections.sort(groupIds);
		// trueId ends one past the last id of the gapless run: for ids {1, 2, 4} it moves 1, 2, 3
		// and misses 4, returning 3; with no custom modes it returns 1.
		int trueId = 1;
		for (int i = 0; i < groupIds.size(); i++)
			if (groupIds.get(i) == trueId)
				trueId++;
		
		return trueId;
	}
	
	public static int[] getModeIdsInGroup(int groupId) {
		// Count how many members we have
		int members = 0;
		// The first pass sizes the array exactly; the second pass uses the same test so j ends at
		// members. Ids come out in registration order, and a group id nobody uses gives an empty
		// array.
		for (int i = 0; i < customModes.size(); i++)
			if (customModes.get(i).customSettings.getId() == groupId)
				members++;
		
		// Accumulate custom mode ids.
		int[] ids = new int[members];
		int j = 0;
		for (int i = 0; i < customModes.size(); i++)
			if (customModes.get(i).customSettings.getId() == groupId)
				ids[j++] = customModeIds.get(i);
		
		return ids;
	}
	
	public static int getModeGroup(int mode) {
		// Integer division by 1000: custom id 3005 gives group 3, while every built-in id (0 to
		// 201) gives group 0.
		return mode / modeGroupBase;
	}
	
	public static int getModeIndex(int mode) {
		// Remainder by 1000: 3005 gives 5, the template index it was built from; built-in 201
		// gives 201.
		return mode % modeGroupBase;
	}
	
	
	public static int getModeGroupSize(int mode) {
		GameMode m = findMode(mode);
		// -1 marks an unknown mode.
		return (m == null) ? -1 : m.groupSize;
	}
	
	public static int combineModeId(int customModeGroupId, int customModeIndex) {
		// Inverse of getModeGroup and getModeIndex while 0 <= customModeIndex < 1000: (3, 5) gives
		// 3005.
		return customModeGroupId * modeGroupBase + customModeIndex;
	}
	
	
	public static boolean isKnownMode(int mode) {
		// Unlike findMode, a built-in id answers true here without loading or caching its XML.
		if (allModeIds.contains(mode)) {
			return true;
		}
		else {
			for (int i = 0; i < customModes.size(); i++)
				if (customModeIds.get(i) == mode)
					return true;
			
			// if here, this run mode is not recognized
			return false;
		}
	}
	
	/**
	 * <p>Returns an array of registered custom mode IDs, optionally filtered by
	 * their mode type (custom single-player, custom multiplayer; if neither
	 * argument is true, the result is empty).
	 * 
	 * @param singlePlayer Include custom single-player modes
	 * @param multiplayer Include custom multiplayer modes
	 * @return The ids of the matching custom modes
	 */
	public static int[] getCustomModeIds(boolean singlePlayer, boolean multiplayer) {
		// Count how many registered custom modes satisfy this requirement, so that
		// we can properly size our result array.
		int n = 0;
		// This test must match the one in the filling loop exactly; if they differ, j either runs
		// past n or leaves trailing zeros in the result.
		for (int i = 0; i < customModes.size(); i++) {
			GameMode mode = customModes.get(i);
			if ( (singlePlayer && !mode.isMultiplayerMode()) || (multiplayer && mode.isMultiplayerMode()) )
				n++;
		}
		
		// Now, create and populate a result array with these ids.
		int[] result = new int[n];
		for (int i = 0, j = 0; i < customModes.size(); i++) {
			GameMode mode = customModes.get(i);
			if ( (singlePlayer && !mode.isMultiplayerMode()) || (multiplayer && mode.isMultiplayerMode()) )
				result[j++] = customModeIds.get(i);
		}
		
		// populated, return
		return result;
	}
	
	
	public static Integer findCustomModeId(int id) {
		// Calling findMode first loads a built-in mode from its resource as a side effect. The
		// result is the id itself, boxed, for any built-in or registered custom id, and null for
		// an unknown one.
		if (findMode(id) == null)
			return null;
		else if (allModeIds.contains(id))
			return id;
		else {
			for (int i = 0; i < customModeIds.size(); i++)
				if (customModeIds.get(i).intValue() == id)
					return id;
			
			// if we made it here, this is not a registered custom mode id
			return null;
		}
	}
	
	public static int[] getStandardModeIds() {
		// Order follows the static initializer, not numeric order: 0, 2, 1, 3, 4, 5.
		int[] arr = new int[standardModeIds.size()];
		for (int i = 0; i < arr.length; i++)
			arr[i] = (Integer) standardModeIds.get(i);
		
		return arr;
	}
	
	public static int[] getMultiplayerModeIds() {
		// Fills a fresh array, so callers may change it without touching the unmodifiable list.
		int[] arr = new int[multiplayerModeIds.size()];
		for (int i = 0; i < arr.length; i++)
			arr[i] = (Integer) multiplayerModeIds.get(i);
		
		return arr;
	}
	
	public static Iterator iterateAllModeIds() {
		// Covers built-in ids only; the list is unmodifiable, so Iterator.remove throws
		// UnsupportedOperationException.
		return allModeIds.iterator();
	}
	
	public static Iterator iterateMultiplayerModeIds() {
		return multiplayerModeIds.iterator();
	}
	
	public static int countMultiplayerModes() {
		return multiplayerModeIds.size();
	}
	
	public static boolean isMultiplayerMode(GameInformation info) {
		// Multiplayer status is whatever GameMode.isModeFlagZ reports; an unknown mode counts as
		// not multiplayer.
		return isModeFlagZ(info.mode);
	}
	
	public static boolean hasTemplate(int mode) {
		// True only for a known mode carrying customSettings; isCustom uses this same test.
		GameMode m = findMode(mode);
		return ( (m != null) && (m.customSettings != null) );
	}
	
	/**
	 * Creates an appropriate PieceBag based on the specified game information.
	 */
	public static PieceBag createPieceBag(GameInformation info) {
		return findModeForInfo(info).createPieceBag(info);
	}
	
	/**
	 * Creates an appropriate PieceBag for previews of the "next" piece.
	 */
	public static PieceBag createNextPieceBag(GameInformation info) {
		return findModeForInfo(info).createNextPieceBag(info);
	}
	
	public static AttackSystem createAttackSystem(GameInformation info, CellRules rules) {
		return findModeForInfo(info).createAttackSystem(info, rules);
	}
	
	public static PieceHistory createPieceHistory(GameInformation info, PieceBag randomizer, PieceBag firstPieceBag, PieceBag ...pieceBags) {
		return findModeForInfo(info).createPieceHistory(info, randomizer, firstPieceBag, pieceBags);
	}
	
	public static PieceSystem createPieceSystem(GameInformation info, CellRules cellRules, PieceBag... pieceCreation) {
		return findModeForInfo(info).createPieceSystem(info, cellRules, pieceCreation);
	}
	
	public static ActionSystem createActionSystem(GameInformation info, CellRules rules) {
		return findModeForInfo(info).createActionSystem(info, rules);
	}
	
	public static BoardSystem createBoardSystem(GameInformation info, CellRules rules) {
		return findModeForInfo(info).createBoardSystem(info, rules);
	}
	
	public static SpawnSystem createSpawnSystem(GameInformation info, CellRules rules) {
		return findModeForInfo(info).createSpawnSystem(info, rules);
	}
	
	public static ClearSystem createClearSystem(GameInformation info, CellRules rules) {
		return findModeForInfo(info).createClearSystem(info, rules);
	}

	public static ValleySystem createValleySystem(GameInformation info, CellRules rules) {
		return findModeForInfo(info).createValleySystem(info, rules);
	}

	public static DisplacementRules createDisplacementRules(GameInformation info, CellRules rules) {
		return findModeForInfo(info).createDisplacementRules(info, rules);
	}
	
	public static AbstractTimingSystem createTimingSystem(GameInformation info, CellRules rules) {
		return findModeForInfo(info).createTimingSystem(info, rules);
	}

	public static SpecialSystem createSpecialSystem(GameInformation info, CellRules rules) {
		return findModeForInfo(info).createSpecialSystem(info, rules);
	}

	public static LevelSystem createLevelSystem(GameInformation info, CellRules rules) {
		return findModeForInfo(info).createLevelSystem(info, rules);
	}

	public static ScoreSystem createScoreSystem(GameInformation info, CellRules rules) {
		return findModeForInfo(info).createScoreSystem(info, rules);
	}

	public static SystemBase createUnlockSystem(GameInformation info, CellRules rules) {
		return findModeForInfo(info).createUnlockSystem(info, rules);
	}

	/**
	 * The caller must build the action, board, unlock and score systems first, since they are
	 * passed in to the trigger system.
	 */
	public static TriggerSystem createTriggerSystem(Game game, GameInformation info, CellRules rules, ActionSystem aSystem, BoardSystem bSystem, SystemBase uSystem, ScoreSystem sSystem) {
		return findModeForInfo(info).createTriggerSystem(game, info, rules, aSystem, bSystem, uSystem, sSystem);
	}

	public static CellRules getCellRules(GameInformation info) {
		return findModeForInfo(info).getCellRules();
	}

	public static String getModeName(int mode) {
		GameMode m = findMode(mode);
		// Unknown modes yield an empty string rather than null, as do the other text getters
		// below.
		return (m == null) ? "" : m.name;
	}
	
	public static String getModeDescription(int mode) {
		GameMode m = findMode(mode);
		return (m == null) ? "" : m.description;
	}
	
	public static int getModeValue(GameInformation info) {
		// Reads valueU through getModeValueU, so an unknown mode gives -1.
		return getModeValueU(info.mode);
	}
	
	public static String getModeLabel(int mode) {
		GameMode m = findMode(mode);
		return (m == null) ? "" : m.label;
	}
	
	public static String getModeKey(int mode) {
		GameMode m = findMode(mode);
		return (m == null) ? "" : m.key;
	}

	public static String getModeFileName(int mode) {
		GameMode m = findMode(mode);
		return (m == null) ? "" : m.fileName;
	}

	public static int getModeLimitM(int mode) {
		GameMode m = findMode(mode);
		// Each numeric limit getter returns -1 for an unknown mode; callers that need a
		// non-negative count clamp it, as the support helpers further down do.
		return (m == null) ? -1 : m.limitM;
	}

	public static int getModeLimitN(int mode) {
		GameMode m = findMode(mode);
		return (m == null) ? -1 : m.limitN;
	}

	public static int getModeLimitO(int mode) {
		GameMode m = findMode(mode);
		return (m == null) ? -1 : m.limitO;
	}

	public static int getModeLimitP(int mode) {
		GameMode m = findMode(mode);
		return (m == null) ? -1 : m.limitP;
	}

	public static int getModeLimitQ(int mode) {
		GameMode m = findMode(mode);
		return (m == null) ? -1 : m.limitQ;
	}
	
	public static int getModeLimitR(int mode) {
		GameMode m = findMode(mode);
		return (m == null) ? -1 : m.limitR;
	}

	public static int getModeLimitS(int mode) {
		GameMode m = findMode(mode);
		return (m == null) ? -1 : m.limitS;
	}

	public static int getModeLimitT(int mode) {
		GameMode m = findMode(mode);
		return (m == null) ? -1 : m.limitT;
	}

	public static int getModeValueU(int mode) {
		GameMode m = findMode(mode);
		return (m == null) ? -1 : m.valueU;
	}

	public static int getModeLimitV(int mode) {
		GameMode m = findMode(mode);
		return (m == null) ? -1 : m.limitV;
	}
	
	public static int getModeLimitW(int mode) {
		GameMode m = findMode(mode);
		// This returns setting1, the same field getModeSetting returns.
		return (m == null) ? -1 : m.setting1;
	}
	
	public static int getModeLimitX(int mode) {
		GameMode m = findMode(mode);
		// Returns the mode's base, the value registerCustomModes compares against
		// settings.getBase() when picking templates.
		return (m == null) ? -1 : m.base;
	}
	
	public static boolean isModeFlagY(int mode) {
		GameMode m = findMode(mode);
		// Unknown modes read as false for both flags.
		return (m == null) ? false : m.isModeFlagY();
	}
	
	public static boolean isModeFlagZ(int mode) {
		GameMode m = findMode(mode);
		return (m == null) ? false : m.isModeFlagZ();
	}
	
	public static boolean isModeEnabled(GameInformation info) {
		// Enabled state is GameMode.isModeFlagY for this mode, false when unknown.
		return isModeFlagY(info.mode);
	}

	public static int getModeSetting(GameInformation info) {
		// findModeForInfo can return null for an unknown mode, so this checks for it instead of
		// throwing like the create* factories.
		GameMode m = findModeForInfo(info);
		return (m == null) ? -1 : m.setting1;
	}

	public static int getModeSetting2(GameInformation info) {
		GameMode m = findModeForInfo(info);
		return (m == null) ? -1 : m.setting2;
	}
	
	public static int getModeSetting3(GameInformation info) {
		// Same value as getModeLimitX: the mode's base.
		return getModeLimitX(info.mode);
	}

	// The values the game screens ask for by what they mean; GameMode names each letter.

	public static boolean hasFirstOption(int mode) { return getModeLimitW(mode) > 0; }
	/**
	 * Both option tests read an unknown mode's -1 or a zero setting as absent: hasFirstOption via
	 * setting1, this one via setting2.
	 */
	public static boolean hasSecondOption(int mode) {
		GameMode m = findMode(mode);
		return m != null && m.setting2 > 0;
	}
	/**
	 * Clamping turns the -1 of an unknown mode into 0 for the support counts; getDefaultAmount and
	 * numberQPanes are not clamped and pass -1 through.
	 */
	public static int getRateSupport(int mode) { return Math.max(0, getModeLimitQ(mode)); }
	public static int getAmountSupport(int mode) { return Math.max(0, getModeLimitR(mode)); }
	public static int getDefaultAmount(int mode) { return getModeLimitS(mode); }
	public static int getAmountRateSupport(int mode) { return Math.max(0, getModeLimitT(mode)); }
	public static int getToggleSupport(int mode) { return Math.max(0, getModeValueU(mode)); }
	public static int numberQPanes(int mode) { return getModeLimitO(mode); }
	public static boolean isCustom(int mode) { return hasTemplate(mode); }

	////////////////////////////////////////
	////////////////////////////////////////
	
	
	public static final int modeGroupBase = 1000;
	
	
	// Built-in game modes.  Custom game modes are added and removed
	// dynamically
	public static final int MODE_SINGLE_QUANTRO_A 	= 	    0;
	/**
	 * Single-player built-ins use 0 to 5 and multiplayer ones 100 to 103 and 200 to 201; all fall
	 * inside group 0 under modeGroupBase, so custom ids built from settings id 0 would overlap
	 * them.
	 */
	public static final int MODE_SINGLE_RETRO_A 		= 	    1;
	public static final int MODE_SINGLE_QUANTRO_B 	= 	    2;
	public static final int MODE_SINGLE_RETRO_B		= 	    3;
	public static final int MODE_SINGLE_QUANTRO_C	=	    4;
	public static final int MODE_SINGLE_RETRO_C		= 	    5;

    public static final int MODE_MULTI_QUANTRO_A 	= 	  100;
    public static final int MODE_MULTI_RETRO_A 		= 	  101;
    public static final int MODE_MULTI_QUANTRO_C 	= 	  102;
    public static final int MODE_MULTI_RETRO_C 		= 	  103;

    public static final int MODE_MULTI_BITTER_PILL  =    200;
    public static final int MODE_MULTI_GRAVITY		=	 201;
    
	
	////////////////////////////////////////
	// STATIC STATE
	
	// Built-in game modes, and lists to differentiate them
	public  static List allModeIds   	= null;
	/**
	 * Raw lists of boxed ids, filled once by the static block below; allModeIds decides what
	 * findMode treats as built-in.
	 */
	public  static List standardModeIds    = null;
	public  static List multiplayerModeIds	= null;
	
	
	static {
		// The order ids are added here is the order getStandardModeIds returns.
		ArrayList<Integer> standardM = new ArrayList<Integer>();
		
		
		
		standardM.add(MODE_SINGLE_QUANTRO_A);
		standardM.add(MODE_SINGLE_QUANTRO_B);
		standardM.add(MODE_SINGLE_RETRO_A);
		standardM.add(MODE_SINGLE_RETRO_B);
		standardM.add(MODE_SINGLE_QUANTRO_C);
		standardM.add(MODE_SINGLE_RETRO_C);
		
		
		
		ArrayList<Integer> multiplayerM = new ArrayList<Integer>();
		multiplayerM.add(MODE_MULTI_QUANTRO_A);
		multiplayerM.add(MODE_MULTI_RETRO_A);
		multiplayerM.add(MODE_MULTI_QUANTRO_C);
		multiplayerM.add(MODE_MULTI_RETRO_C);
		multiplayerM.add(MODE_MULTI_BITTER_PILL);
		multiplayerM.add(MODE_MULTI_GRAVITY);

		// allModeIds is the standard ids followed by the multiplayer ids, skipping any id already
		// present.
		ArrayList<Integer> allM = new ArrayList<Integer>();
		for (int i = 0; i < standardM.size(); i++)
			if (!allM.contains(standardM.get(i)))
				allM.add(standardM.get(i));
		for (int i = 0; i < multiplayerM.size(); i++)
			if (!allM.contains(multiplayerM.get(i)))
				allM.add(multiplayerM.get(i));

		// Finally, use unmodifiable wrappers to ensure these lists cannot be altered
		allModeIds = Collections.unmodifiableList(allM);
		standardModeIds = Collections.unmodifiableList(standardM);
		multiplayerModeIds = Collections.unmodifiableList(multiplayerM);
	}

	/**
	 * Holds only built-in modes, keyed by boxed id; registerCustomModes never clears it.
	 */
	private static Hashtable modeCache = new Hashtable();
	/**
	 * customModes and customModeIds are parallel: index i of one matches index i of the other, and
	 * both are replaced together.
	 */
	private static ArrayList<GameMode> customModes = new ArrayList<GameMode>();
	private static ArrayList<Integer> customModeIds = new ArrayList<Integer>();
	/**
	 * One slot per template file, filled on first use by loadTemplate; its length sets how many
	 * templates registerCustomModes tries for each settings object.
	 */
	private static GameMode[] templateModes = new GameMode[8];
	
	////////////////////////////////////////
	////////////////////////////////////////
	
	private static GameMode loadTemplate(int templateIndex) {
		// Returns null for an index outside the template table.
		GameMode m = null;
		if (templateIndex < 0 || templateIndex >= templateModes.length)
			return m;
		else if (templateModes[templateIndex] != null) {
			// A loaded template stays in its slot and is returned as the same instance each time,
			// which is why registerCustomModes clones it before applying settings.
			m = templateModes[templateIndex];
			return m;
		}
		else {
			// The slot index is also the index part of every custom id built from that template.
			switch (templateIndex) {
			case 0:
				m = templateModes[templateIndex] = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_template_sp_retro_a.xml"));
				break;
			case 1:
				m = templateModes[templateIndex] = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_template_sp_retro_b.xml"));
				break;
			case 2:
				m = templateModes[templateIndex] = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_template_1v1_retro_a.xml"));
				break;
			case 3:
				m = templateModes[templateIndex] = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_template_sp_quantro_a.xml"));
				break;
			case 4:
				m = templateModes[templateIndex] = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_template_sp_quantro_b.xml"));
				break;
			case 5:
				m = templateModes[templateIndex] = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_template_1v1_quantro_a.xml"));
				break;
			case 6:
				m = templateModes[templateIndex] = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_template_sp_retro_c.xml"));
				break;
			case 7:
				m = templateModes[templateIndex] = new GameMode(ModeRegistry.class.getResourceAsStream("/xml/game_mode_template_sp_quantro_c.xml"));
				break;
			}
			
			return m;
		}
	}
	
	////////////////////////////////////////
	////////////////////////////////////////
	
	/**
	 * <p>Adds the specified custom modes to the list of "known" modes.
	 * This can be later queried via getCustomModeIds().  Any existing custom
	 * modes will be removed.
	 * 
	 * <p>Note that no IDs may be duplicated; this method will throw an IllegalArgumentException
	 * in that case.
	 * 
	 * @param batchSettings A list of ready-made CustomGameModeSettings, which must each have
	 * a distinct id
	 * @throws IllegalArgumentException If any of the CustomGameModeSettings shares its id
	 * with another
	 */
	public static void registerCustomModes(ArrayList<CustomGameModeSettings> batchSettings) {
		// First check no duplicate ids, then unpack for later reference
		ArrayList<Integer> givenIds = new ArrayList<Integer>();
		// Sorting puts equal ids side by side, so one pass of adjacent comparisons finds any
		// duplicate.
		for (int i = 0; i < batchSettings.size(); i++)
			givenIds.add(batchSettings.get(i).getId());
		Collections.sort(givenIds);
		// With an empty batch the bound is -1 and nothing is checked; the commit then leaves no
		// custom modes registered.
		for (int i = 0; i < batchSettings.size()-1; i++)
			if (givenIds.get(i).equals(givenIds.get(i+1)))
				throw new IllegalArgumentException("CustomGameModeSettings id "+givenIds.get(i) + " is used more than once");
		
		// Do it
		ArrayList<GameMode> newModes = new ArrayList<GameMode>();
		ArrayList<Integer> newModeIds = new ArrayList<Integer>();
		for (int i = 0; i < batchSettings.size(); i++) {
			// For this batch, we'll generate GameModes from the templates.
			// For each template, check if it suits the model, and if so, create and maintain.
			CustomGameModeSettings settings = batchSettings.get(i);
			
			// One settings object can yield several modes, one per fitting template.
			for (int t = 0; t < templateModes.length; t++) {
				GameMode template = loadTemplate(t);
				boolean fits = true;
				
				// single- / multi-player?
				fits = fits && (settings.allowsMultiplayer() || !template.isMultiplayerMode());
				// base mode?
				fits = fits && (template.base == settings.getBase());
				
				// A template fits when it is single-player or the settings allow multiplayer, and
				// its base equals the settings' base.
				if (fits) {
					// The clone is what receives the settings, so the template held in
					// templateModes is not the object handed to applyCustomSettings.
					GameMode mode = (GameMode) template.clone();
					mode.applyCustomSettings(settings);
					
					newModes.add(mode);
					// The id is the settings id times 1000 plus the template index: settings id 3
					// fitting templates 0 and 2 gives 3000 and 3002.
					newModeIds.add(combineModeId(settings.getId(), t));
				}
			}
		}
		
		// Commit!
		customModes = newModes;
		// Both lists are swapped in only after the whole batch is built, so an exception earlier
		// leaves the previous custom modes in place.
		customModeIds = newModeIds;
	}

}
