/*
 * Exercises the Warehouse pattern's Auto, Manual and Sync modes by finding the brightest strand
 * after frames run, and checks the Found count and the controls. The warehouse helper restricts
 * View to the heart. The last test runs an AHDSREnvelope by hand with fixed 100 ms times and
 * checks its value after each step.
 */
package org.velbenor.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import heronarts.lx.modulator.AHDSREnvelope;
import heronarts.lx.parameter.FixedParameter;
import heronarts.lx.studio.Studio;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WarehouseTest {

  /**
   * Same order as the strands built round the ring, so index plus one modulo 16 is the next
   * strand, with L8 wrapping to R1.
   */
  private static final String[] STRANDS =
    { "R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8", "L1", "L2", "L3", "L4", "L5", "L6", "L7", "L8" };

  /**
   * The brightest strand, or -1 when all are dark.
   */
  private static int brightest(Studio studio) {
    int best = -1;
    for (int i = 0; i < STRANDS.length; i++) {
      // A strand wins only when strictly brighter than the current best (or than 0 at first), so
      // ties keep the earlier strand and all-dark gives -1.
      if (studio.level(STRANDS[i]) > ((best < 0) ? 0 : studio.level(STRANDS[best]))) {
        best = i;
      }
    }
    return best;
  }

  private static Studio warehouse() {
    Studio studio = new Studio();
    studio.run("pattern Warehouse", "set View heart", "set Interval 0.0625", "set VarInterval 0");
    return studio;
  }

  @Test
  void autoLightsTheStrandsOneAfterAnotherAtTheSetSpeed() throws Exception {
    Studio studio = warehouse();
    studio.run("set Speed 150", "set MinOff 0");
    List<Integer> order = new ArrayList<Integer>();
    // Runs for 1200 ms of wall time and sleeps 16 ms after each frame, so real time passes
    // alongside the 16 ms engine frames.
    for (long end = System.currentTimeMillis() + 1200; System.currentTimeMillis() < end; ) {
      studio.frames(1);
      int lit = brightest(studio);
      // A strand is recorded only when it differs from the last one recorded, so each entry is one
      // change of lit strand.
      if (lit >= 0 && (order.isEmpty() || order.get(order.size() - 1) != lit)) {
        order.add(lit);
      }
      Thread.sleep(16);
    }
    assertTrue(order.size() >= 3, order.toString());
    for (int i = 1; i < order.size(); i++) {
      // Every change must be to the next strand round the ring.
      assertEquals((order.get(i - 1) + 1) % 16, (int) order.get(i), order.toString());
    }
  }

  @Test
  void manualLightsTheNextStrandOnTriggerOrNextButton() {
    Studio studio = warehouse();
    studio.run("controls");
    // Before Manual mode is chosen, clicking Next must report the button disabled.
    assertTrue(studio.run("click Next").contains("disabled: Next"));
    studio.run("set Mode Manual");
    studio.frames(40);
    // In Manual mode nothing lights on its own over 40 frames.
    assertEquals(-1, brightest(studio));
    studio.run("trigger Next");
    studio.frames(40);
    int first = brightest(studio);
    assertTrue(first >= 0);
    assertTrue(studio.run("click Next").contains("clicked: Next"));
    studio.frames(40);
    // The button advances by exactly one strand, as the trigger did.
    assertEquals((first + 1) % 16, brightest(studio));
  }

  @Test
  void syncMovesOnToTheNextStrandOnEachBeat() {
    Studio studio = warehouse();
    // 120 bpm is one beat per 500 ms; the 32 frames below are 512 ms, so the second reading lands
    // one beat after the first.
    studio.run("set Mode Sync", "set bpm 120", "set Attack 0", "set Release 0");
    studio.frames(40);
    int first = brightest(studio);
    studio.frames(32);
    int second = brightest(studio);
    assertTrue(first >= 0);
    assertEquals((first + 1) % 16, second);
  }

  @Test
  void depthAndViewChangeTheModelsFound() {
    Studio studio = new Studio();
    studio.run("pattern Warehouse");
    // Found counts from the model: 2 at depth 1 (heart and tetris), 216 at depth 2 (16 strands
    // plus 200 cells), 16 with View heart.
    assertTrue(studio.run("params").contains("Found = 2"));
    assertTrue(studio.run("set Depth 2").contains("Depth = 2"));
    assertTrue(studio.run("params").contains("Found = 216"));
    studio.run("set View heart");
    assertTrue(studio.run("params").contains("Found = 16"));
  }

  @Test
  void controlsFollowTheCycleMethodAndCountTheModelsFound() {
    Studio studio = new Studio();
    studio.run("pattern Warehouse", "set Cycle Random");
    String controls = studio.run("controls");
    // With Cycle Random the Forward button must be disabled, and the label reports the 2 models
    // found.
    assertTrue(controls.contains("UIButton \"Forward\" disabled") && controls.contains("UILabel \"2 found\""));
  }

  @Test
  void envelopeRunsItsStagesAndReleasesToExactlyTheInitialLevel() {
    FixedParameter ms100 = new FixedParameter(100);
    AHDSREnvelope envelope = new AHDSREnvelope("env", ms100, ms100, ms100, ms100,
      new FixedParameter(0.5), ms100, new FixedParameter(0), new FixedParameter(1));
    envelope.start();
    envelope.engage.setValue(true);
    // Cumulative times 50, 150, 250, 350, 450 and 950 ms, each paired with the value expected
    // then.
    double[] expected = { 0, 0.5, 1, 0.75, 0.5, 0.5 };
    double[] steps = { 50, 100, 100, 100, 100, 500 };
    for (int i = 0; i < steps.length; i++) {
      envelope.loop(steps[i]);
      assertEquals(expected[i], envelope.getValue(), 1e-9, "step " + i);
    }
    envelope.engage.setValue(false);
    envelope.loop(50);
    // 50 ms after disengaging the value is 0.25, half of the 0.5 it held.
    assertEquals(0.25, envelope.getValue(), 1e-9);
    envelope.loop(60);
    // Exact comparison with no tolerance: 110 ms after disengaging the value must be 0 exactly.
    assertEquals(0, envelope.getValue());
  }
}
