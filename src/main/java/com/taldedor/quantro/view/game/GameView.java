package com.taldedor.quantro.view.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taldedor.quantro.QuantroPreferences;
import com.taldedor.quantro.content.Background;
import com.taldedor.quantro.engine.actioncycle.ActionCycle;
import com.taldedor.quantro.model.game.Game;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.model.pieces.Offset;
import com.taldedor.quantro.model.pieces.Piece;
import com.taldedor.quantro.model.systems.piece.PieceSystem;
import com.taldedor.quantro.view.controls.DirectionListener;
import com.taldedor.quantro.view.controls.DragRepeater;
import com.taldedor.quantro.view.controls.InvisibleControls;
import com.taldedor.quantro.utils.ArrayUtils;
import com.taldedor.quantro.view.game.blocks.AsyncBlockDrawer;
import com.taldedor.quantro.view.game.blocks.BlockDrawer;
import com.taldedor.quantro.view.game.blocks.BlockDrawerListener;

import java.util.ArrayList;
import java.util.Random;

/**
 * Plays a game and draws it: a thread steps the action cycle on while the view is started and
 * not paused, and after each step the next frame (the field, the falling piece and the next
 * piece, over the background the preferences choose) is drawn by a BlockDrawer on its worker
 * thread (AsyncBlockDrawer). The controls given to setControls move the piece, and so do drags
 * on the view (DragRepeater): a block's width of drag shifts it, a drag down drops it softly, a
 * fling down drops it, a fling up holds it, and a tap turns it (left half: the other way). When
 * the game ends, onGameOver is posted; the ending (playStandardEnding) then greys the field out,
 * row by row.
 */
public class GameView extends View implements InvisibleControls.Listener, DirectionListener, BlockDrawerListener {

	private static final long STEP_MILLIS = 30, ENDING_MILLIS = 1000;

	private final ActionCycle cycle;
	private final Game game;
	private final Runnable onChange, onGameOver;
	private final BlockDrawer drawer = new BlockDrawer();
	private final AsyncBlockDrawer async = new AsyncBlockDrawer(drawer);
	private final int panes;
	private final DragRepeater drag;
	private InvisibleControls controls;
	private volatile boolean paused, started, stopped;
	private volatile long endingStart = -1;

	/**
	 * 'onChange' is posted when the level, rows or score change, 'onGameOver' once the game is
	 * over.
	 */
	public GameView(Context context, ActionCycle cycle, Runnable onChange, Runnable onGameOver) {
		super(context);
		this.cycle = cycle;
		this.game = cycle.getGame();
		this.onChange = onChange;
		this.onGameOver = onGameOver;
		panes = ModeRegistry.numberQPanes(game.info.mode);
		drag = new DragRepeater(context, this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		byte[][][] field = game.board.field();
		int size = BlockDrawer.blockSize(w, h, field[0].length, field[0][0].length);
		drag.setSize(size, size);
		drag.setBounds(new Rect(0, 0, w, h));
		if (w > 0 && h > 0)
			drawer.setBackground(chooseBackground(), w, h);
	}

	/**
	 * The background chosen in the preferences, or in shuffle mode one of those in the shuffle.
	 */
	private Background chooseBackground() {
		Context c = getContext();
		ArrayList<Background> shuffle = new ArrayList<Background>();
		for (Background b : Background.all())
			if (QuantroPreferences.getBackgroundShuffle(c) && QuantroPreferences.isBackgroundInShuffle(c, b))
				shuffle.add(b);
		return shuffle.isEmpty() ? QuantroPreferences.getBackground(c) : shuffle.get(new Random().nextInt(shuffle.size()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		drag.handleAction(event);
		return true;
	}

	public void setControls(InvisibleControls c) {
		if (controls != null)
			controls.listener = null;
		controls = c;
		c.listener = this;
	}

	public boolean isPaused() {
		return paused;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	/**
	 * Starts the game's thread, once.
	 */
	public synchronized void start() {
		if (started)
			return;
		started = true;
		Thread t = new Thread("game") {
			public void run() {
				play();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		stopped = true;
	}

	private void play() {
		long last = SystemClock.uptimeMillis();
		long seen = -1;
		while (!stopped) {
			try {
				Thread.sleep(STEP_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			double dt = (now - last) / 1000.0;
			last = now;
			if (dt <= 0)
				continue;
			if (paused) {
				if (!isAnimationDone())
					drawFrame();	// the ending plays on
				continue;
			}
			if (!cycle.isGameOver()) {
				cycle.advance(dt);
				long state = game.info.score * 1000003 + game.info.clears * 1009 + game.info.level;
				if (state != seen) {
					seen = state;
					post(onChange);
				}
				if (cycle.isGameOver())
					post(onGameOver);
			}
			drawFrame();
		}
	}

	public void playStandardEnding() {
		endingStart = SystemClock.uptimeMillis();
	}

	/**
	 * The same ending: a single-player game has one.
	 */
	public void playSpecialEnding() {
		playStandardEnding();
	}

	/**
	 * True unless an ending is still playing.
	 */
	public boolean isAnimationDone() {
		return endingStart < 0 || SystemClock.uptimeMillis() - endingStart >= ENDING_MILLIS;
	}

	/**
	 * What is to be drawn now: a copy of the game's blocks, at the view's size.
	 */
	private DrawSettings snapshot() {
		DrawSettings s = new DrawSettings();
		s.width = getWidth();
		s.height = getHeight();
		s.panes = panes;
		synchronized (cycle) {
			PieceSystem.Falling f = game.fallingCells.falling();
			s.field = ArrayUtils.duplicate(game.board.field());
			if (f.type >= 0) {
				s.piece = new Piece();
				game.fallingCells.build(s.piece, f.type, f.rotation);
				s.piecePos = new Offset().set(f.pos);
			}
			s.next = new Piece();
			game.fallingCells.build(s.next, f.history.peek(), 0);
		}
		int rows = s.field[0].length;
		long ending = endingStart < 0 ? 0 : SystemClock.uptimeMillis() - endingStart;
		s.endedRows = (int) Math.min(rows, rows * ending / ENDING_MILLIS);
		return s;
	}

	/**
	 * Draws the next frame on the block drawer's worker thread, unless it is still drawing.
	 */
	private void drawFrame() {
		if (getWidth() > 0 && getHeight() > 0 && !async.isBusy())
			async.startDrawing(getContext(), this, null, snapshot());
	}

	public void onDrawComplete(AsyncBlockDrawer abd, BlockDrawer d, Object argument) {
		postInvalidate();
	}

	public void onDrawAborted(AsyncBlockDrawer abd, BlockDrawer d, Object argument) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap frame = drawer.getFrame();
		if (frame != null)
			canvas.drawBitmap(frame, 0, 0, null);
	}

	public void onControlPressed(String key) {
		if (paused || controls == null)
			return;
		if (key.equals("left"))
			game.actions.shift(-1);
		else if (key.equals("right"))
			game.actions.shift(1);
		else if (key.equals("turn"))
			game.actions.rotate(controls.option == 1 ? -1 : 1);
		else if (key.equals("down"))
			game.actions.setSoftDrop(true);
		else if (key.equals("drop"))
			game.actions.hardDrop();
		else if (key.equals("hold"))
			game.actions.hold();
		else if (key.equals("flip"))
			game.actions.flip();
	}

	public void onPress() {
	}

	public void onRepeat(int direction) {
		if (paused)
			return;
		if (direction == LEFT || direction == RIGHT)
			game.actions.shift(direction == LEFT ? -1 : 1);
		else if (direction == DOWN)
			game.actions.setSoftDrop(true);
	}

	public void onRelease() {
		game.actions.setSoftDrop(false);
	}

	public void onFling(int direction) {
		if (paused)
			return;
		if (direction == DOWN)
			game.actions.hardDrop();
		else if (direction == UP)
			game.actions.hold();
	}

	public void onTap(int xDirection, int yDirection) {
		if (!paused)
			game.actions.rotate(xDirection == LEFT ? -1 : 1);
	}

	public void onControlReleased(String key) {
		if (key.equals("down"))
			game.actions.setSoftDrop(false);
	}
}
