/*
 * Shows an audio spectrum as vertical bars across a Tetris field, each with a tetrimino floating
 * at its peak level. onRandomize lays pieces side by side from column 0 and makes one Band per
 * piece. It then builds two GraphicMeters with a few more bands than pieces, one for bars and one
 * for slower-falling peaks. Both copy gain, attack, release and range from the engine's global
 * meter whenever those change. Each frame, run fills each band's columns up to the meter level and
 * moves its piece to the peak level.
 */
package tetris.pattern;

import heronarts.lx.LX;
import heronarts.lx.LXCategory;
import heronarts.lx.audio.GraphicMeter;
import heronarts.lx.color.LXColor;
import heronarts.lx.color.LinkedColorParameter;
import heronarts.lx.parameter.BoundedParameter;
import heronarts.lx.parameter.LXParameter;
import heronarts.lx.parameter.ObjectParameter;
import heronarts.lx.parameter.TriggerParameter;
import heronarts.lx.pattern.LXPattern;

import java.util.ArrayList;
import java.util.List;

import tetris.Margin;
import tetris.Tetris;
import tetris.TetrisField;
import tetris.TetrisScreen;
import tetris.TetrisTheme;
import tetris.tetrimino.Tetrimino;

@LXCategory(Tetris.CATEGORY)
public class TetrisAudioMeterPattern extends LXPattern {

  public final TriggerParameter randomize =
    new TriggerParameter("Randomize", this::onRandomize)
    .setDescription("Create new random tetriminos");

  /**
   * Added only to the peaks meter's release, so pieces fall back more slowly than the bars.
   */
  public final BoundedParameter peaksDelay =
    new BoundedParameter("ReleasePeaks", 500, 0, 1000)
    .setDescription("Additional release time for peaks over meter response")
    .setUnits(LXParameter.Units.MILLISECONDS);

  public final LinkedColorParameter meterColor =
    new LinkedColorParameter("MetrClr", LXColor.BLUE)
    .setDescription("Meter color");

  public final ObjectParameter<TetrisTheme> theme;

  protected final TetrisField field;
  /**
   * Lets the first onRandomize call skip tearing down meters that do not exist yet.
   */
  boolean initialized = false;
  /**
   * The engine's shared meter. This pattern only listens to it and copies its settings, and stops
   * listening in dispose.
   */
  final GraphicMeter meter;

  /**
   * Rebuilt by every onRandomize call; starts null until the constructor calls onRandomize.
   */
  GraphicMeter meterBands;

  GraphicMeter meterPeaks;

  private final List<Band> bands = new ArrayList<Band>();

  /**
   * Ties a piece to the columns it covers, starting at x and spanning width, and to the meter band
   * index that drives it.
   */
  private class Band {
    public final int iBand;
    public final Tetrimino tetrimino;
    public final int x;
    public final int width;

    public Band(Tetrimino tetrimino, int x, int width, int iBand) {
      this.tetrimino = tetrimino;
      this.x = x;
      this.width = width;
      this.iBand = iBand;
    }
  }

  public TetrisAudioMeterPattern(LX lx) {
    super(lx);
    addParameter("randomize", this.randomize);
    addParameter("peaksDelay", this.peaksDelay);
    addParameter("meterColor", this.meterColor);
    TetrisTheme[] themes = new TetrisTheme[] {
      new TetrisTheme.PaletteTetrisTheme(lx), TetrisTheme.CLASSIC, TetrisTheme.BLACK_AND_WHITE };
    this.theme = new ObjectParameter<TetrisTheme>("PeaksTheme", themes);
    this.theme.setDescription("Color theme for Tetrimino peaks");
    this.theme.setWrappable(false);
    addParameter("theme", this.theme);
    this.field = new TetrisField(TetrisScreen.get(), new Margin());
    this.meter = lx.engine.audio.meter;
    // These listeners are added before onRandomize, but onParameterChanged uses meterBands and
    // meterPeaks, so any change arriving before they exist would hit null.
    this.meter.attack.addListener(this);
    this.meter.release.addListener(this);
    this.meter.slope.addListener(this);
    this.meter.gain.addListener(this);
    this.meter.range.addListener(this);
    onRandomize();
    // Bang sends the current theme through onParameterChanged, so the field gets a theme without
    // waiting for the user to change it.
    this.theme.bang();
  }

  @Override
  public void onParameterChanged(LXParameter p) {
    if (p == this.meter.gain) {
      setGain();
    } else if (p == this.meter.release || p == this.peaksDelay) {
      setRelease();
    } else if (p == this.meter.attack) {
      setAttack();
    } else if (p == this.meter.range) {
      setRange();
    } else if (p == this.theme) {
      onThemeChanged(this.theme.getObject());
    }
  }

  protected void onThemeChanged(TetrisTheme theme) {
    this.field.setTheme(theme);
  }

  private void setGain() {
    this.meterBands.gain.setValue(this.meter.gain.getValue());
    this.meterPeaks.gain.setValue(this.meter.gain.getValue());
  }

  private void setRelease() {
    this.meterBands.release.setValue(this.meter.release.getValue());
    // For example, a global release of 250 ms with the default peaksDelay of 500 gives the peaks
    // meter 750 ms.
    this.meterPeaks.release.setValue(this.meter.release.getValue() + this.peaksDelay.getValue());
  }

  private void setAttack() {
    this.meterBands.attack.setValue(this.meter.attack.getValue());
    this.meterPeaks.attack.setValue(this.meter.attack.getValue());
  }

  private void setRange() {
    this.meterBands.range.setValue(this.meter.range.getValue());
    this.meterPeaks.range.setValue(this.meter.range.getValue());
  }

  private void onRandomize() {
    if (!this.initialized) {
      this.initialized = true;
    } else {
      // The old meters are removed and disposed before the bands and field pieces are cleared, so
      // nothing still refers to stale pieces.
      removeModulator(this.meterBands).dispose();
      removeModulator(this.meterPeaks).dispose();
      this.bands.clear();
      this.field.clear();
    }

    int numTetriminos = 0;
    int x = 0;
    // Tiles pieces left to right: each starts one column past the previous piece's xMax. A piece
    // wider than the space left can reach past the field width, and run skips those columns.
    while (x < this.field.width) {
      Tetrimino tetrimino = this.field.addTetrimino();
      this.field.locateBottomLeft(tetrimino, x, this.field.yMax);
      this.bands.add(new Band(tetrimino, x, tetrimino.getWidth(), numTetriminos));
      x = (tetrimino.getXmax() + 1);
      numTetriminos++;
    }

    // Five extra bands are requested, but only bands 0 through numTetriminos - 1 are read. For
    // example, 4 pieces give meters of 9 bands with bands 0 to 3 used.
    int numMeterBands = numTetriminos + 5;
    this.meterBands = new GraphicMeter(this.lx.engine.audio.input.mix, numMeterBands);
    this.meterPeaks = new GraphicMeter(this.lx.engine.audio.input.mix, numMeterBands);
    // Copies the global settings before the meters start, because the listeners only react to
    // later changes.
    setGain();
    setRelease();
    setAttack();
    setRange();

    // Add these as modulators to ensure that they're cleaned up when this
    // pattern
    // gets removed.
    startModulator(this.meterBands);
    startModulator(this.meterPeaks);
  }

  @Override
  protected void run(double deltaMs) {
    clearColors();
    int meterColor = this.meterColor.calcColor();
    for (Band band : this.bands) {
      float percent = this.meterBands.getBandf(band.iBand);
      // Truncates toward zero; for example, height 20 at 0.37 lights 7 rows, filled upward from
      // the bottom row, height - 1.
      int litRows = (int) (this.field.height * percent);
      for (int xOffset = 0; xOffset < band.width; ++xOffset) {
        for (int row = 0; row < litRows; ++row) {
          if ((band.x + xOffset) < this.field.width) {
            this.field.renderCellDirect(colors, band.x + xOffset, this.field.height - 1 - row, meterColor);
          }
        }
      }
      float peakPercent = this.meterPeaks.getBandf(band.iBand);
      // For example, height 20 with a peak of 0.5 puts the piece's bottom edge on row 20 - 1 - 10
      // = 9.
      int peak = (int) (this.field.height * peakPercent);
      this.field.locateBottomLeft(band.tetrimino, band.x, this.field.height - 1 - peak);
    }
    // Pieces are rendered after every bar has been written, so each frame paints the bars first
    // and then the pieces.
    this.field.render(colors, false);
  }

  @Override
  public void dispose() {
    // Removes the listeners from the engine's shared meter, which outlives this pattern. The
    // meters themselves were started as modulators, and only the references are dropped here.
    this.meter.attack.removeListener(this);
    this.meter.release.removeListener(this);
    this.meter.slope.removeListener(this);
    this.meter.gain.removeListener(this);
    this.meter.range.removeListener(this);
    this.meterBands = null;
    this.meterPeaks = null;
    this.bands.clear();
    this.field.clear();
    super.dispose();
  }
}
