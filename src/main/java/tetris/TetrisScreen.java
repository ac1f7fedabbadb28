/*
 * Maps a width-by-height grid of cells to lists of LED points, taken from model tags of the form
 * tetris_col_N and tetris_row_N. Each time the model generation changes, the grid is rebuilt by
 * scanning the column submodels. render then writes one color to every point in a cell. The last
 * screen constructed is exposed through a static accessor.
 */
package tetris;

import heronarts.lx.LX;
import heronarts.lx.LXComponent;
import heronarts.lx.model.LXModel;
import heronarts.lx.model.LXPoint;

import java.util.ArrayList;
import java.util.List;

public class TetrisScreen extends LXComponent implements LX.Listener {

  /**
   * Set by the most recently run constructor; stays null, and isLoaded() false, until one is
   * built.
   */
  private static TetrisScreen current;

  public static TetrisScreen get() {
    return current;
  }

  public static boolean isLoaded() {
    return current != null;
  }

  public final int width;
  public final int height;
  /**
   * Indexed [x][y]. Each cell may hold any number of points, including none when no submodel
   * carries the matching tags.
   */
  public final List<LXPoint> points[][];

  public TetrisScreen(LX lx, int width, int height) {
    super(lx);
    current = this;
    this.width = width;
    this.height = height;
    // Generic array creation is not allowed, so a raw List array is allocated here and each cell
    // is filled below.
    this.points = new List[width][height];
    for (int x = 0; x < width; ++x) {
      for (int y = 0; y < height; ++y) {
        this.points[x][y] = new ArrayList<LXPoint>();
      }
    }
    // Cells stay empty until modelGenerationChanged runs, so render draws nothing before then.
    lx.addListener(this);
  }

  /*
   * Lookup the distinct LEDs by row and column       
   */
  @Override
  public void modelGenerationChanged(LX lx, LXModel model) {
    // Tags are 1-based: cell (0, 2) gathers points from submodels tagged tetris_col_1 that also
    // carry tetris_row_3. The model is read from this.lx rather than from the parameter.
    for (int x = 0; x < this.width; ++x) {
      String col = "tetris_col_" + (x + 1);
      for (int y = 0; y < this.height; ++y) {
        this.points[x][y].clear();
        String row = "tetris_row_" + (y + 1);
        for (LXModel m : this.lx.getModel().sub(col)) {
          if (m.tags.contains(row)) {
            for (LXPoint p : m.points) {
              this.points[x][y].add(p);
            }
          }
        }
      }
    }
  }

  /**
   * x and y must lie within width and height, or the array lookup throws. Cells with no points
   * leave colors unchanged.
   */
  public void render(int[] colors, int x, int y, int color) {
    for (LXPoint p : this.points[x][y]) {
      colors[p.index] = color;
    }
  }

  @Override
  public void dispose() {
    // Stops model-change callbacks before disposal so a disposed screen is no longer rebuilt.
    this.lx.removeListener(this);
    super.dispose();
  }
}
