/*
 * Starts the whole program through Studio and checks what the constructor sets up: the strand and
 * Tetris model, the registered patterns and effect, and how many bird cubes the preview draws as
 * the pattern and n_birds change.
 */
package heronarts.lx.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import heronarts.lx.model.LXModel;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import tetris.TetrisScreen;

class VelbeNorTest {

  @Test
  void startBuildsTheModelRegistersThePatternsAndTheEffectAndFillsTheTetrisScreen() {
    Studio studio = new Studio();
    LXModel model = studio.lx.getModel();
    // Sixteen strands tagged "strip", and each name R1..R8 and L1..L8 names exactly one submodel.
    assertEquals(16, model.sub("strip").size());
    for (int i = 1; i <= 8; i++) {
      assertEquals(1, model.sub("R" + i).size());
      assertEquals(1, model.sub("L" + i).size());
    }

    TetrisScreen screen = TetrisScreen.get();
    Set<Integer> indices = new HashSet<Integer>();
    for (int x = 0; x < 20; x++) {
      for (int y = 0; y < 10; y++) {
        assertEquals(1, screen.points[x][y].size());
        indices.add(screen.points[x][y].get(0).index);
      }
    }
    // 200 distinct point indices means each of the 20 x 10 grid positions holds its own point.
    assertEquals(200, indices.size());

    String list = studio.run("patterns");
    assertEquals(13, list.lines().count());
    for (String name : new String[] { "Flocking", "Audio Meter", "Blank", "Graphing", "HeartShaped", "Radar",
        "Strips", "Warehouse", "TetrisGame", "SingleTetrimino", "TetrisAudioMeter", "TetrisSilhouettes" }) {
      // Each registered name is selected through the console, and the reply must confirm it as the
      // active pattern.
      assertTrue(studio.run("pattern " + name).contains("active pattern: " + name), name);
    }
    assertTrue(studio.run("effect Feedback").contains("effect enabled: Feedback"));
  }

  @Test
  void previewDrawsOneCubePerBirdOnlyWhileFlockingIsActive() {
    Studio studio = new Studio();
    studio.run("pattern Flocking");
    studio.frames(2);
    assertTrue(studio.run("preview").contains("UIBirds: 130 draws"));
    studio.run("set n_birds 0");
    studio.frames(1);
    // Draws follow n_birds: 0 birds give 0 draws, and 20 give 20, one frame after each change.
    assertTrue(studio.run("preview").contains("UIBirds: 0 draws"));
    studio.run("set n_birds 20");
    studio.frames(1);
    assertTrue(studio.run("preview").contains("UIBirds: 20 draws"));
    studio.run("pattern Blank");
    // Switching to Blank drops the draws to 0 without running a frame.
    assertTrue(studio.run("preview").contains("UIBirds: 0 draws"));
  }
}
