/*
 * Checks the Kaleidoscope fold through the Graphing pattern's picture and directly on chosen
 * points. The at helper keeps radius and height fixed, so only the angle about z varies.
 */
package org.velbenor.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import heronarts.lx.studio.Studio;
import heronarts.lx.transform.LXVector;

import org.junit.jupiter.api.Test;

class KaleidoscopeTest {

  @Test
  void graphingShadesPointsAndTheKaleidoscopeChangesThePicture() {
    Studio studio = new Studio();
    studio.run("pattern Graphing", "set thetaScale 3");
    studio.frames(1);
    int[] plain = studio.levels("heart");
    // Six segments and a 30 degree rotation must change the heart's picture.
    studio.run("set segements 6", "set krtheta 30");
    studio.frames(1);
    assertFalse(java.util.Arrays.equals(plain, studio.levels("heart")));
  }

  private static LXVector at(Kaleidoscope k, double degrees) {
    double a = Math.toRadians(degrees);
    return k.deform((float) (0.8 * Math.cos(a)), (float) (0.8 * Math.sin(a)), 0.3f);
  }

  private static void assertSame(LXVector a, LXVector b) {
    assertArrayEquals(new float[] { a.x, a.y, a.z }, new float[] { b.x, b.y, b.z }, 1e-5f);
  }

  @Test
  void mirrorImagesAcrossASegmentBoundaryLandOnOnePlace() {
    Kaleidoscope k = new Kaleidoscope();
    k.params.segments.setValue(4);
    // With 4 segments of 90 degrees: 80 stays 80; 100 is 10 into odd segment 1, mirrored to 80.
    // Likewise 170 and 190 both fold to 10, and 350 (80 into segment 3, mirrored) meets 10.
    assertSame(at(k, 80), at(k, 100));
    assertSame(at(k, 170), at(k, 190));
    assertSame(at(k, 10), at(k, 350));
  }

  @Test
  void oneSegmentWithoutRotationLeavesPointsInPlace() {
    Kaleidoscope k = new Kaleidoscope();
    LXVector v = k.deform(-0.3f, 0.2f, -0.4f);
    // One segment spans the full circle, so the index is always 0 and the angle is kept; with no
    // rotation the point comes back within 1e-5.
    assertArrayEquals(new float[] { -0.3f, 0.2f, -0.4f }, new float[] { v.x, v.y, v.z }, 1e-5f);
  }
}
