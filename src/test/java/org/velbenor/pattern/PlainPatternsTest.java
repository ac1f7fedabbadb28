/*
 * Runs the simpler patterns and the Feedback effect through Studio for a fixed number of 16 ms
 * frames, then checks levels read from the engine's colors. Most checks use the blue channel of
 * the tagged strands or grid cells. The feedbackAfterAMove helper sets up a fresh Studio for each
 * Feedback mode.
 */
package org.velbenor.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import heronarts.lx.color.LXColor;
import heronarts.lx.studio.Studio;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PlainPatternsTest {

  @Test
  void blankPaintsEveryPointTheGrayOfIntensity() {
    Studio studio = new Studio();
    studio.run("pattern Blank", "set Intensity 40");
    studio.frames(1);
    // Every point, strand and grid cell alike, must hold exactly gray(40).
    assertTrue(Arrays.stream(studio.lx.engine.colors).allMatch(c -> c == LXColor.gray(40)));
  }

  @Test
  void heartShapedLightsItsStrandGroupsInTurnAndFadesThem() {
    Studio studio = new Studio();
    studio.run("pattern HeartShaped", "set Intensity 100", "set Speed 500", "set Fade 400");
    // Every strand starts lit and fades; each step of 500 ms relights one strand of each group.
    studio.frames(32);
    for (String lit : new String[] { "R3", "R7", "L3", "L7" }) {
      // 32 frames of 16 ms make 512 ms, just past the first 500 ms step.
      assertEquals(235, studio.level(lit), lit);
    }
    // A sum of 0 means all three strands are fully dark.
    assertEquals(0, studio.level("R2") + studio.level("R4") + studio.level("L5"));
    studio.frames(12);
    // Twelve more frames, 192 ms, bring R3 down from 235 to 112.
    assertEquals(112, studio.level("R3"));
  }

  @Test
  void radarSweepsAroundTheCenterAndTrailZeroLightsNothing() {
    Studio studio = new Studio();
    studio.run("pattern Radar", "set Speed 1", "set Trail 0.5");
    studio.frames(1);
    int[] before = studio.levels("strip");
    studio.frames(15);
    int[] after = studio.levels("strip");
    assertTrue(Arrays.stream(before).anyMatch(v -> v > 0));
    // Fifteen frames later the strip levels must differ, showing the sweep moved.
    assertFalse(Arrays.equals(before, after));
    studio.run("set Trail 0");
    studio.frames(1);
    // With Trail 0 neither the strands nor the grid cells may show any light.
    assertEquals(0, studio.level("strip") + studio.level("tetris"));
  }

  @Test
  void stripsPutsTheSpotAtPositionReversedOnEverySecondStrip() {
    Studio studio = new Studio();
    studio.run("pattern Strips", "set Position 0", "set Size 0.2");
    studio.frames(1);
    int[] first = studio.levels("R1");
    int[] second = studio.levels("R2");
    // Index 11 is the last of the 12 strand points: Position 0 lights the first point of R1 and
    // the last point of R2.
    assertEquals(255, first[0]);
    assertEquals(0, first[11]);
    assertEquals(255, second[11]);
    assertEquals(0, second[0]);
    studio.run("set Position 1");
    studio.frames(1);
    assertEquals(255, studio.levels("R1")[11]);
  }

  /**
   * Strips' spot held at Position 0 for five frames under the Feedback effect, then moved to 1.
   */
  private static Studio feedbackAfterAMove(String... settings) {
    Studio studio = new Studio();
    // The spot sits at 0 before Feedback is enabled; the caller's settings come after this.
    studio.run("pattern Strips", "set Size 0.3", "set Position 0", "effect Feedback");
    studio.run(settings);
    studio.frames(5);
    studio.run("set Position 1");
    return studio;
  }

  @Test
  void feedbackLeavesADecayingTrailAndEachModeBlendsDifferently() {
    Studio studio = feedbackAfterAMove("set Level 0.8", "set Decay 0.2");
    int trail = Integer.MAX_VALUE;
    for (int i = 0; i < 5; i++) {
      studio.frames(1);
      int head = studio.levels("R1")[0];
      // R1's first point, left behind by the move, must stay lit yet fall strictly frame by frame.
      assertTrue(head > 0 && head < trail, "frame " + i + ": " + head);
      trail = head;
    }

    Set<String> results = new HashSet<String>();
    for (String mode : new String[] { "Mix", "Add", "Screen", "Multiply", "Lightest" }) {
      results.add(Arrays.toString(feedbackAfterAMove("set Level 0.6", "set Mode " + mode).frames(1).levels("R1")));
    }
    // Five distinct level arrays means no two modes give the same first frame after the move.
    assertEquals(5, results.size());
  }
}
