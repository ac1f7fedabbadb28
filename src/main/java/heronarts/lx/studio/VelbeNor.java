package heronarts.lx.studio;

import flocking.FlockofBirds;
import flocking.pattern.FlockingPattern;
import flocking.ui.UIBirds;

import heronarts.lx.model.LXModel;
import heronarts.lx.model.LXPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.velbenor.effect.FeedbackEffect;
import org.velbenor.pattern.AudioMeterPattern;
import org.velbenor.pattern.BlankPattern;
import org.velbenor.pattern.GraphingPattern;
import org.velbenor.pattern.HeartShapedPattern;
import org.velbenor.pattern.RadarPattern;
import org.velbenor.pattern.StripsPattern;
import org.velbenor.pattern.WarehousePattern;

import tetris.TetrisScreen;
import tetris.pattern.SingleTetriminoPattern;
import tetris.pattern.TetrisAudioMeterPattern;
import tetris.pattern.TetrisGamePattern;
import tetris.pattern.TetrisSilhouettesPattern;

/**
 * The program: builds the model, creates the shared flock and Tetris screen, registers the
 * patterns and the effect, puts the birds into the 3D preview and hands over to the console.
 */
public class VelbeNor extends LXStudio {

  /**
   * Options of the 3D preview that the birds are drawn in.
   */
  public static class ViewOptions {}

  public static final int STRAND_POINTS = 12;
  public static final int TETRIS_COLUMNS = 20;
  public static final int TETRIS_ROWS = 10;

  public final ViewOptions viewOptions = new ViewOptions();

  public VelbeNor() {
    new FlockofBirds(this);
    // Created before the model is set, so that setting it fills the screen's cells.
    new TetrisScreen(this, TETRIS_COLUMNS, TETRIS_ROWS);
    setModel(buildModel());

    registerPattern(FlockingPattern.class);
    registerPattern(AudioMeterPattern.class);
    registerPattern(BlankPattern.class);
    registerPattern(GraphingPattern.class);
    registerPattern(HeartShapedPattern.class);
    registerPattern(RadarPattern.class);
    registerPattern(StripsPattern.class);
    registerPattern(WarehousePattern.class);
    registerPattern(TetrisGamePattern.class);
    registerPattern(SingleTetriminoPattern.class);
    registerPattern(TetrisAudioMeterPattern.class);
    registerPattern(TetrisSilhouettesPattern.class);
    registerEffect(FeedbackEffect.class);

    this.ui.preview.add(new UIBirds(this.glx, this.viewOptions));
  }

  /**
   * The heart: 16 vertical strands on a ring, R1..R8 then L1..L8 going round, each tagged with its
   * name and "strip". The Tetris grid: a 20 x 10 wall of one-point cells in front of it, tagged
   * tetris_col_N and tetris_row_M, row 1 at the top.
   */
  public static LXModel buildModel() {
    List<LXModel> strands = new ArrayList<LXModel>();
    for (int s = 0; s < 16; s++) {
      String name = ((s < 8) ? "R" : "L") + (s % 8 + 1);
      double angle = 2 * Math.PI * s / 16;
      List<LXPoint> points = new ArrayList<LXPoint>();
      for (int i = 0; i < STRAND_POINTS; i++) {
        points.add(new LXPoint(60 * Math.sin(angle), 10 * i, 60 * Math.cos(angle)));
      }
      strands.add(new LXModel(List.of(name, "strip"), points));
    }
    List<LXModel> cells = new ArrayList<LXModel>();
    for (int col = 1; col <= TETRIS_COLUMNS; col++) {
      for (int row = 1; row <= TETRIS_ROWS; row++) {
        LXPoint point = new LXPoint(10 * col - 105, 200 - 10 * row, 100);
        cells.add(new LXModel(List.of("tetris_col_" + col, "tetris_row_" + row), List.of(point)));
      }
    }
    return new LXModel(List.of(), List.of(),
      new LXModel(List.of("heart"), List.of(), strands.toArray(new LXModel[0])),
      new LXModel(List.of("tetris"), List.of(), cells.toArray(new LXModel[0])));
  }

  public static void main(String[] args) throws IOException {
    VelbeNor lx = new VelbeNor();
    lx.engine.start();
    lx.console(new BufferedReader(new InputStreamReader(System.in)), System.out);
    lx.engine.stop();
  }
}
