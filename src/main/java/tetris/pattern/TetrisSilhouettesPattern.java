package tetris.pattern;

import heronarts.lx.LX;
import heronarts.lx.LXCategory;
import heronarts.lx.parameter.TriggerParameter;
import heronarts.lx.pattern.LXPattern;

import tetris.Margin;
import tetris.Tetris;
import tetris.TetrisField;
import tetris.TetrisScreen;
import tetris.TetrisTheme;
import tetris.tetrimino.Tetrimino;

/**
 * Display a row of random tetriminos using the black and white theme.
 */
@LXCategory(Tetris.CATEGORY)
public class TetrisSilhouettesPattern extends LXPattern {
	public final TriggerParameter randomize = new TriggerParameter("Randomize", this::onRandomize)
		.setDescription("Create new random tetriminos");

	protected final TetrisField field;

	public TetrisSilhouettesPattern(LX lx) {
		super(lx);

		addParameter("randomize", this.randomize);

		this.field = new TetrisField(TetrisScreen.get(), new Margin());
		this.field.setTheme(TetrisTheme.BLACK_AND_WHITE);
		onRandomize();
	}

	private void onRandomize() {
		// Clear first so that each randomize replaces the row instead of adding to it.
		this.field.clear();
		final int width = field.width;
		Tetrimino t;
		// Each tetrimino starts two columns after the right edge of the previous one
		for (int x = 0; x < width; x = t.getXmax() + 2) {
			t = this.field.addTetrimino();
			t.setRandomDirection();
			this.field.locateBottomLeft(t, x, this.field.yMax);		// rotate first; then position!
		}
	}

	@Override
	protected void run(double deltaMs) {
		this.field.render(this.colors);
	}
}
