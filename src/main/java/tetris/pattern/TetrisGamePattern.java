package tetris.pattern;

import heronarts.glx.ui.UI2dComponent;
import heronarts.glx.ui.UI2dContainer;
import heronarts.glx.ui.component.UIColorControl;
import heronarts.glx.ui.component.UIKnob;
import heronarts.glx.ui.vg.VGraphics;
import heronarts.lx.LX;
import heronarts.lx.LXCategory;
import heronarts.lx.color.LXColor;
import heronarts.lx.color.LinkedColorParameter;
import heronarts.lx.parameter.BooleanParameter;
import heronarts.lx.parameter.EnumParameter;
import heronarts.lx.parameter.LXParameter;
import heronarts.lx.parameter.ObjectParameter;
import heronarts.lx.parameter.StringParameter;
import heronarts.lx.parameter.TriggerParameter;
import heronarts.lx.pattern.LXPattern;
import heronarts.lx.studio.LXStudio;
import heronarts.lx.studio.ui.device.UIDevice;
import heronarts.lx.studio.ui.device.UIDeviceControls;

import tetris.Direction;
import tetris.Tetris;
import tetris.TetrisGame;
import tetris.TetrisScreen;
import tetris.TetrisTheme;

/**
 * Pattern that manages a player-controlled TetrisGame instance.
 */
@LXCategory(Tetris.CATEGORY)
public class TetrisGamePattern extends LXPattern implements TetrisGame.Listener, UIDeviceControls<TetrisGamePattern> {
	public final TriggerParameter playPause = new TriggerParameter("Play/Pause", this::onPlayPause).setDescription("Play or Pause game");
	public final BooleanParameter autoStart = new BooleanParameter("Auto Start", true).setMode(BooleanParameter.Mode.TOGGLE).setDescription("Start new game when pattern begins or when a game ends.");
	public final TriggerParameter newGame = new TriggerParameter("New Game",this::onNewGame).setDescription("Start a new game");
	public final TriggerParameter hideGame = new TriggerParameter("Hide Game", this::onHideGame).setDescription("Pause game and go to screensaver");

	public final EnumParameter<Tetris.ControllerOrientation> controllerOrientation = new EnumParameter<>("Controls", Tetris.ControllerOrientation.ABSOLUTE);
	public final TriggerParameter left = new TriggerParameter("Left", this::onLeft).setDescription("Controller Left");
	public final TriggerParameter right = new TriggerParameter("Right", this::onRight).setDescription("Controller Right");
	public final TriggerParameter up = new TriggerParameter("Up", this::onUp).setDescription("Controller Up");
	public final TriggerParameter down = new TriggerParameter("Down", this::onDown).setDescription("Controller Down");
	public final TriggerParameter softDrop = new TriggerParameter("SD", this::onSoftDrop).setDescription("Soft Drop");
	public final TriggerParameter hardDrop = new TriggerParameter("HD", this::onHardDrop).setDescription("Hard Drop");
	public final StringParameter status = new StringParameter("Status", "");
	public final StringParameter score = new StringParameter("Score", "").setDescription("Score of current or most recent game");
	public final StringParameter linesCleared = new StringParameter("Lines", "0").setDescription("Lines cleared in current game");

	public final LinkedColorParameter background = new LinkedColorParameter("Bckgnd", LXColor.BLACK).setDescription("Background color will be initialized from theme but can be manually overridden here");
	public final ObjectParameter<TetrisTheme> theme;

	// game1 is the playable game shown by this pattern.
	TetrisGame game1;
	TetrisGame game2A;
	TetrisGame game2B;

	// Games that receive controller input.
	TetrisGame controller1game;
	TetrisGame controller2game;

	private long nextAutoStart;

	private static final int CONTROLLER_BUTTON_SIZE = 35;

	public TetrisGamePattern(LX lx) {
		super(lx);

		addParameter("playPause", this.playPause);
		addParameter("autoStart", this.autoStart);
		addParameter("newGame", this.newGame);
		addParameter("hideGame", this.hideGame);
		addParameter("controllerOrientation", this.controllerOrientation);
		addParameter("left", this.left);
		addParameter("right", this.right);
		addParameter("up", this.up);
		addParameter("down", this.down);
		addParameter("softDrop", this.softDrop);
		addParameter("hardDrop", this.hardDrop);
		addParameter("status", this.status);
		addParameter("score", this.score);
		addParameter("linesCleared", this.linesCleared);
		addParameter("bgColor", this.background);

		// The first entry, the palette theme, is the default selection.
		final TetrisTheme[] themes = {new TetrisTheme.PaletteTetrisTheme(lx), TetrisTheme.CLASSIC, TetrisTheme.BLACK_AND_WHITE};
		this.theme = new ObjectParameter<>("Theme", themes);
		this.theme.setDescription("Color theme for Tetris game");
		// The theme knob stops at the first and last theme instead of wrapping around.
		this.theme.setWrappable(false);
		addParameter("theme", this.theme);

		// Expose the controller parameters as this pattern's remote controls.
		setTetrisRemoteControls();

		// The theme parameter must already exist here, because onNewGame reads the selected theme;
		// creating game1 in the constructor also means run and the change handlers never see a
		// null game.
		onNewGame();
	}

	@Override
	public void onParameterChanged(LXParameter p) {
		if (p == this.theme) {
			onThemeChanged(this.theme.getObject());
		} else if (p == this.background) {
			onBackgroundChanged(this.background.calcColor());
		}
	}

	protected void onThemeChanged(TetrisTheme theme) {
		this.game1.field.setTheme(theme);
		// Setting the background parameter here also reaches onBackgroundChanged through
		// onParameterChanged, so choosing a theme resets any manual background override.
		this.background.setColor(theme.getBackgroundColor());
	}

	protected void onBackgroundChanged(int color) {
		this.game1.field.setBackground(color);
	}

	/**
	 * Replace the current game with a new one and reset score and lines cleared.
	 */
	private void onNewGame() {
		// Detach the listener before disposing, so events from the old game cannot overwrite the
		// new game's score or status.
		if (this.game1 != null) {
			this.game1.removeListener(this);
			this.game1.dispose();
		}
		TetrisScreen screen = TetrisScreen.get();
		TetrisTheme theme = this.theme.getObject();
		this.game1 = new TetrisGame(lx, screen, Direction.LEFT, theme, screen.height, screen.width, 0, 0);
		// Controller input goes to controller1game, so it must be repointed on every new game or
		// input would reach the disposed one.
		this.controller1game = this.game1;
		this.game1.addListener(this);
		this.linesCleared.setValue("0");
		this.score.setValue("0");
	}

	/**
	 * First check the current status of the game; then either start a new game and play it; resume play if the current
	 * game is paused or ready to start; or if the game is already playing, pause it.
	 */
	private void onPlayPause() {
		switch (this.game1.getStatus()) {
		case GAME_OVER:
			this.onNewGame();
			this.game1.play();
			break;
		case PAUSED:
			this.game1.play();
			break;
		case PLAYING:
			this.game1.pause();
			break;
		case READY_TO_START:
			this.game1.play();
			break;
		default:
			break;
		}
	}

	/**
	 * User has requested to see the screensaver. If the game is currently playing, pause the game.
	 */
	private void onHideGame() {
		if (this.game1.getStatus() == TetrisGame.Status.PLAYING) {
			this.game1.pause();
		}
	}

	protected void setStatus(String status) {
		this.status.setValue(status);
	}

	/**
	 * Event-handling method sets score and lines cleared. Score is updated throughout a game and is retained once the
	 * game is over until a new game is started.
	 */
	@Override
	public void scoreChanged(TetrisGame game, int score) {
		this.score.setValue(Integer.toString(score));
		this.linesCleared.setValue(Integer.toString(game.getLinesCleared()));
	}

	/**
	 * Event-handling method determines if a new high score has been achieved at the end of the game and sets the text
	 * in the GUI accordingly. When the game has ended, schedules the next automatic start.
	 */
	@Override
	public void statusChanged(TetrisGame game, TetrisGame.Status status) {
		boolean high = false;
		if (status == TetrisGame.Status.GAME_OVER) {
			// Auto start waits 10 s (10000 ms) after game over; run compares this against the wall
			// clock. The deadline is set even when auto start is off.
			this.nextAutoStart = System.currentTimeMillis() + 10000L;
			// A score equal to the high score also counts as a high score.
			high = game.getScore() >= game.getHighScore();
		}
		this.setStatus(status.toString() + (high ? " HIGH SCORE" : ""));
	}

	/**
	 * Controller left.
	 */
	private void onLeft() {
		this.onInput(Direction.LEFT);
	}

	/**
	 * Controller right.
	 */
	private void onRight() {
		this.onInput(Direction.RIGHT);
	}

	/**
	 * Controller up.
	 */
	private void onUp() {
		this.onInput(Direction.UP);
	}

	private void onDown() {
		this.onInput(Direction.DOWN);
	}

	/**
	 * Process a controller direction input.
	 *
	 * With absolute controls the input is first turned to match the direction of the game field.
	 */
	private void onInput(Direction input) {
		// Absolute controls turn each press by the field's direction so that presses match the
		// field as it is shown. A field facing UP needs no turn and a DOWN field needs a half
		// turn.
		if (this.controllerOrientation.getEnum() == Tetris.ControllerOrientation.ABSOLUTE) {
			switch (this.getGameDirection()) {
			case DOWN:	input = input.rotateCW().rotateCW();			break;
			case LEFT:	input = input.rotateCW();			break;
			case RIGHT:	input = input.rotateCCW();			break;
			default: break;
			}
		}
		switch (input) {
		case DOWN:	this._down(); break;
		case LEFT:	this._left(); break;
		case RIGHT:	this._right(); break;
		case UP:	this._up(); break;
		default: break;
		}
	}

	private Direction getGameDirection() {
		// Without a game, the direction UP leaves input unturned.
		return (this.controller1game == null) ? Direction.UP : this.controller1game.field.getDirection();
	}

	private void _left() {
		// While paused, any control press only resumes the game, so that press does not also move
		// the piece.
		if (this.controller1game.getStatus() == TetrisGame.Status.PAUSED) {
			this.controller1game.play();
		} else {
			this.controller1game.moveLeft();
		}
	}

	private void _right() {
		if (this.controller1game.getStatus() == TetrisGame.Status.PAUSED) {
			this.controller1game.play();
		} else {
			this.controller1game.moveRight();
		}
	}

	private void _up() {
		if (this.controller1game.getStatus() == TetrisGame.Status.PAUSED) {
			this.controller1game.play();
		} else {
			this.controller1game.rotate();
		}
	}

	private void _down() {
		// Down is mapped to a hard drop, not a soft drop.
		this.onHardDrop();
	}

	private void onSoftDrop() {
		if (this.controller1game.getStatus() == TetrisGame.Status.PAUSED) {
			this.controller1game.play();
		} else {
			this.controller1game.softDrop();
		}
	}

	private void onHardDrop() {
		if (this.controller1game.getStatus() == TetrisGame.Status.PAUSED) {
			this.controller1game.play();
		} else {
			this.controller1game.hardDrop();
		}
	}

	/**
	 * When auto start is on, starts a game that is ready, or starts a new game once enough time has passed after
	 * game over. Then updates and renders the game.
	 */
	@Override
	protected void run(double deltaMs) {

		// This status is read once per frame. It is not reread after onNewGame below, and nothing
		// later in this method needs it.
		TetrisGame.Status status = this.game1.getStatus();

		if (this.autoStart.isOn()) {
			if (status == TetrisGame.Status.READY_TO_START) {
				this.game1.play();
			} else if ((status == TetrisGame.Status.GAME_OVER)
					&& (System.currentTimeMillis() > this.nextAutoStart)) {
				this.onNewGame();
				this.game1.play();
			}
		}

		// The game loops and renders on every frame in every status, so a paused or finished game
		// stays visible.
		this.game1.loop(deltaMs);
		this.game1.render(this.colors);
	}

	/**
	 * Assigns the controller parameters as the pattern's remote controls.
	 */
	private void setTetrisRemoteControls() {

		// Slots are filled in order and null leaves a slot empty. Read in rows of four, Up sits
		// above Left, SD and Right, with Down below them.
		setRemoteControls(
				null,
				this.up,
				null,
				null,
				this.left,
				this.softDrop,
				this.right,
				null,
				null,
				this.down,
				null,
				null,
				this.hardDrop,
				null,
				this.hideGame,
				this.playPause);
	}

	/*
	 * Called prior to a pattern being removed from LX, so do clean up here.
	 */
	@Override
	public void dispose() {
		// Disposal may follow a failed construction, so game1 can still be null here.
		if (this.game1 != null) {
			this.game1.removeListener(this);
			this.game1.dispose();
		}
		super.dispose();
	}

	@Override
	public void buildDeviceControls(LXStudio.UI ui, UIDevice uiDevice, TetrisGamePattern device) {
		uiDevice.setLayout(UI2dContainer.Layout.HORIZONTAL);
		final float col1width = 82f;

		addColumn(uiDevice,
				newButton(this.playPause, col1width).setTriggerable(true),
				newButton(this.newGame, col1width).setTriggerable(true),
				newButton(this.autoStart, col1width),
				UI2dContainer.newHorizontalContainer(42f,4,
						new UIKnob(this.theme),
						new UIColorControl(0,0, this.background)),
				newTextBox(this.status, col1width, 16).setEditable(false).setTopMargin(10f).setHeight(20f)
		).setChildSpacing(6f).setWidth(col1width).setRightMargin(15f);

		addColumn(uiDevice,
				sectionLabel("Score").setTextAlignment(VGraphics.Align.CENTER, VGraphics.Align.BOTTOM),
				newTextBox(this.score).setEditable(false),
				sectionLabel("Lines").setTextAlignment(VGraphics.Align.CENTER, VGraphics.Align.BOTTOM),
				newTextBox(this.linesCleared).setEditable(false)
		).setChildSpacing(4f).setRightMargin(15f);

		// The top margins line the side buttons up with the middle column of the pad.
		addColumn(uiDevice,
				newControllerButton(this.left).setTopMargin(43f),
				newControllerButton(this.hardDrop).setTopMargin(39f)
		).setRightMargin(6f).setWidth(CONTROLLER_BUTTON_SIZE);

		addColumn(uiDevice,
				newControllerButton(this.up),
				newControllerButton(this.softDrop),
				newControllerButton(this.down)
		).setRightMargin( 6f).setWidth(CONTROLLER_BUTTON_SIZE);

		addColumn(uiDevice,
				newControllerButton(this.right).setTopMargin(43f)
		).setRightMargin( 6f).setWidth(CONTROLLER_BUTTON_SIZE);

		addColumn(uiDevice,
				newControllerButton(this.playPause).setTopMargin(126f)
				).setRightMargin( 6f).setWidth(CONTROLLER_BUTTON_SIZE);
	}

	/**
	 * Controller buttons are square, CONTROLLER_BUTTON_SIZE on each side.
	 */
	private UI2dComponent newControllerButton(BooleanParameter p) {
		return newButton(p, CONTROLLER_BUTTON_SIZE).setHeight(CONTROLLER_BUTTON_SIZE);
	}
}
