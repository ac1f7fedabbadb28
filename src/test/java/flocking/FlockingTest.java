/*
 * Drives the Flocking pattern through the Studio harness and checks the Vector helpers directly,
 * mostly by comparing their four-decimal toString output. The pattern test reads the single bird
 * from the shared FlockofBirds and compares the bird's position with the points' normalized
 * coordinates.
 */
package flocking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import flocking.math.Vector;
import flocking.pattern.Bird;

import heronarts.lx.model.LXPoint;
import heronarts.lx.studio.Studio;

import java.util.List;

import org.junit.jupiter.api.Test;

class FlockingTest {

  @Test
  void flockingMovesItsBirdsAndLightsThePointsNearThem() {
    Studio studio = new Studio();
    // With n_birds 1 the bird at index 0 is the only one, so the near and far points found below
    // concern that bird alone.
    studio.run("pattern Flocking", "set n_birds 1", "set sharpness 0.2", "set gain 1", "set max_v 0.01");
    studio.frames(1);
    Bird bird = FlockofBirds.get().birds.get(0);
    Vector start = new Vector(bird.position.x, bird.position.y, bird.position.z);
    // After one frame the bird is expected within 0.05 of the centre of the unit cube.
    assertTrue(start.l2_distance(new Vector(0.5, 0.5, 0.5)) < 0.05);
    studio.frames(30);
    assertTrue(bird.position.l2_distance(start) > 0.05);

    LXPoint near = null, far = null;
    // Normalized point coordinates share the unit space of bird positions; strict comparisons keep
    // the earlier point on a tie.
    for (LXPoint p : studio.lx.getModel().points) {
      Vector v = new Vector(p.xn, p.yn, p.zn);
      if (near == null || v.l2_distance(bird.position) < new Vector(near.xn, near.yn, near.zn).l2_distance(bird.position)) {
        near = p;
      }
      if (far == null || v.l2_distance(bird.position) > new Vector(far.xn, far.yn, far.zn).l2_distance(bird.position)) {
        far = p;
      }
    }
    int[] colors = studio.lx.engine.colors;
    assertTrue((colors[near.index] & 0xff) > (colors[far.index] & 0xff));
  }

  @Test
  void cohesionSteersTowardTheCentreOfTheNeighbours() {
    Bird bird = new Bird(0.5, 0.5, 0.5);
    bird.velocity.zero_mutate();
    List<Bird> flock = List.of(bird, new Bird(0.4, 0.5, 0.5));
    bird.update_distances(flock);
    // The neighbour sits 0.1 toward -x, and the expected steering points along -x.
    assertEquals("(-0.5000, 0.0000, 0.0000)", bird.cohesion(flock).toString());
  }

  @Test
  void velocityTurnsBackWherePositionLeftTheBoxAndPositionIsPulledIn() {
    Vector position = new Vector(1.2, 0.5, -0.1);
    // Worked: x 1.2 > 1 and z -0.1 < 0 flip, y 0.5 stays, so (0.1, 0.2, -0.3) becomes (-0.1, 0.2,
    // 0.3).
    Vector velocity = new Vector(0.1, 0.2, -0.3).reverse_sign_at_boundary_mutate(position, 0.0, 1.0);
    assertEquals("(-0.1000, 0.2000, 0.3000)", velocity.toString());
    assertEquals("(1.0000, 0.5000, 0.0000)", position.constrain_mutate(0.0, 1.0).toString());
  }

  @Test
  void limitKeepsDirectionAndNormalizingZeroStaysZero() {
    // Magnitude of (3, 4, 0) is 5: above 1 it scales by 1/5 to (0.6, 0.8, 0); below 10 it is
    // untouched; a zero magnitude is not above 0, so normalizing leaves zero.
    assertEquals("(0.6000, 0.8000, 0.0000)", new Vector(3, 4, 0).limit_magnitude_mutate(1).toString());
    assertEquals("(3.0000, 4.0000, 0.0000)", new Vector(3, 4, 0).limit_magnitude_mutate(10).toString());
    assertEquals("(0.0000, 0.0000, 0.0000)", new Vector().normalize_mutate().toString());
  }
}
