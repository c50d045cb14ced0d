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
import com.taldedor.quantro.model.systems.level.LevelSystem;
import com.taldedor.quantro.model.systems.piece.PieceSystem;
import com.taldedor.quantro.model.systems.score.ScoreSystem;
import com.taldedor.quantro.model.systems.spawn.SpawnSystem;
import com.taldedor.quantro.model.systems.special.SpecialSystem;
import com.taldedor.quantro.model.systems.timing.AbstractTimingSystem;
import com.taldedor.quantro.model.systems.timing.TimingSystem;
import com.taldedor.quantro.model.systems.trigger.TriggerSystem;
import com.taldedor.quantro.model.systems.unlock.SystemBase;
import com.taldedor.quantro.model.systems.unlock.UnlockSystem;
import com.taldedor.quantro.model.systems.valley.ValleySystem;
import com.taldedor.quantro.utils.tables.LevelTable;

import org.w3c.dom.Element;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A game mode, read from its mode file: the attributes of the root element give its texts and
 * values, and the factories make the systems of a game in that mode.
 * <p>
 * Values: limitM rows, limitN columns, limitO panes (1 or 2), limitP highest level, limitQ rows
 * per level (the default rate), limitR amount support, limitS
 * default amount, limitT amount-rate support, valueU toggle support, limitV players per game,
 * setting1 hold (first option), setting2 pane flip (second option), base the kind of mode
 * (0 retro, 1 quantro) that custom settings and templates share. Flag Y: the mode is enabled;
 * flag Z: it is a multiplayer mode. Rules: gravity ("shift" or "cascade"), points, attack, and
 * the timing tables fall, lock, enter and softDrop (seconds per level).
 */
public class GameMode implements Cloneable {

	public CustomGameModeSettings customSettings;
	public int groupSize;
	public String name, description, label, key, fileName;
	public int limitM, limitN, limitO, limitP, limitQ, limitR, limitS, limitT, valueU, limitV;
	public int setting1, setting2, base;
	private boolean flagY, flagZ, attack;
	private String gravity, points, fall, lock, enter, softDrop;

	public GameMode(InputStream xml) {
		Element e;
		try {
			e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
			xml.close();
		} catch (Exception ex) {
			throw new IllegalArgumentException("Can't read a game mode file", ex);
		}
		groupSize = number(e, "groupSize");
		name = e.getAttribute("name");
		description = e.getAttribute("description");
		label = e.getAttribute("label");
		key = e.getAttribute("key");
		fileName = e.getAttribute("fileName");
		limitM = number(e, "limitM");
		limitN = number(e, "limitN");
		limitO = number(e, "limitO");
		limitP = number(e, "limitP");
		limitQ = number(e, "limitQ");
		limitR = number(e, "limitR");
		limitS = number(e, "limitS");
		limitT = number(e, "limitT");
		valueU = number(e, "valueU");
		limitV = number(e, "limitV");
		setting1 = number(e, "setting1");
		setting2 = number(e, "setting2");
		base = number(e, "base");
		flagY = Boolean.parseBoolean(e.getAttribute("flagY"));
		flagZ = Boolean.parseBoolean(e.getAttribute("flagZ"));
		attack = Boolean.parseBoolean(e.getAttribute("attack"));
		gravity = e.getAttribute("gravity");
		points = e.getAttribute("points");
		fall = e.getAttribute("fall");
		lock = e.getAttribute("lock");
		enter = e.getAttribute("enter");
		softDrop = e.getAttribute("softDrop");
	}

	private static int number(Element e, String attribute) {
		return Integer.parseInt(e.getAttribute(attribute));
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public boolean isMultiplayerMode() { return flagZ; }
	public boolean isModeFlagY() { return flagY; }
	public boolean isModeFlagZ() { return flagZ; }

	public void applyCustomSettings(CustomGameModeSettings settings) {
		customSettings = settings;
		name = settings.getName();
		if (settings.getDescription().length() > 0)
			description = settings.getDescription();
		limitM = settings.getRows();
		limitN = settings.getCols();
	}

	public CellRules getCellRules() {
		return new CellRules();
	}

	public PieceBag createPieceBag(GameInformation info) {
		return new PieceBag(limitO == 2 ? 3 * PieceSystem.SHAPES : PieceSystem.SHAPES, info.seed);
	}

	public PieceBag createNextPieceBag(GameInformation info) {
		return new PieceBag(limitO == 2 ? 3 * PieceSystem.SHAPES : PieceSystem.SHAPES, ~info.seed);
	}

	public PieceHistory createPieceHistory(GameInformation info, PieceBag randomizer, PieceBag firstPieceBag, PieceBag... pieceBags) {
		return new PieceHistory(randomizer, firstPieceBag);
	}

	/**
	 * @param pieceCreation the main bag and the bag of the first piece
	 */
	public PieceSystem createPieceSystem(GameInformation info, CellRules rules, PieceBag... pieceCreation) {
		return new PieceSystem(info, rules, limitO, createPieceHistory(info, pieceCreation[0], pieceCreation[1]));
	}

	public AttackSystem createAttackSystem(GameInformation info, CellRules rules) {
		return attack ? new AttackSystem(info, rules) : null;
	}

	public ActionSystem createActionSystem(GameInformation info, CellRules rules) {
		return new ActionSystem(info, rules);
	}

	public BoardSystem createBoardSystem(GameInformation info, CellRules rules) {
		return new BoardSystem(info, rules, limitM, limitN);
	}

	public SpawnSystem createSpawnSystem(GameInformation info, CellRules rules) {
		return new SpawnSystem(info, rules, limitM, limitN);
	}

	public ClearSystem createClearSystem(GameInformation info, CellRules rules) {
		return new ClearSystem(info, rules, limitO, "shift".equals(gravity));
	}

	/**
	 * No built-in mode picks sites, so none has a valley system.
	 */
	public ValleySystem createValleySystem(GameInformation info, CellRules rules) {
		return null;
	}

	/**
	 * No built-in mode pushes rows in or out, so none has displacement rules.
	 */
	public DisplacementRules createDisplacementRules(GameInformation info, CellRules rules) {
		return null;
	}

	public AbstractTimingSystem createTimingSystem(GameInformation info, CellRules rules) {
		TimingSystem t = new TimingSystem(info, rules);
		t.setFallTable(new LevelTable(fall));
		t.setLockTable(new LevelTable(lock));
		t.setEnterTable(new LevelTable(enter));
		t.setSoftDropTable(new LevelTable(softDrop));
		return t.finalizeConfiguration();
	}

	/**
	 * No built-in mode has a special rule, so none has a special system.
	 */
	public SpecialSystem createSpecialSystem(GameInformation info, CellRules rules) {
		return null;
	}

	public LevelSystem createLevelSystem(GameInformation info, CellRules rules) {
		int rate = info.gameSettings.getRate();
		return new LevelSystem(info, rules, rate > 0 ? rate : limitQ, limitP);
	}

	public ScoreSystem createScoreSystem(GameInformation info, CellRules rules) {
		String[] s = points.split(",");
		int[] p = new int[s.length];
		for (int i = 0; i < s.length; i++)
			p[i] = Integer.parseInt(s[i].trim());
		return new ScoreSystem(info, rules, p);
	}

	public SystemBase createUnlockSystem(GameInformation info, CellRules rules) {
		return new UnlockSystem(info, rules).finalizeConfiguration();
	}

	public TriggerSystem createTriggerSystem(Game game, GameInformation info, CellRules rules, ActionSystem aSystem, BoardSystem bSystem, SystemBase uSystem, ScoreSystem sSystem) {
		return new TriggerSystem(game, info, rules, aSystem, bSystem, uSystem, sSystem);
	}
}
