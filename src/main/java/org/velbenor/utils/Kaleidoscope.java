package org.velbenor.utils;

import heronarts.lx.parameter.CompoundParameter;
import heronarts.lx.parameter.DiscreteParameter;
import heronarts.lx.parameter.LXParameter;
import heronarts.lx.transform.LXVector;

/**
 * Kaleidoscope fold in spherical terms: a point is rotated by theta (about the z axis) and phi
 * (away from it), and its angle about the z axis is folded into mirrored segments, so every
 * segment repeats the first one, mirrored on every second segment.
 */
public class Kaleidoscope {

  public class Params {
    public final DiscreteParameter segments =
        new DiscreteParameter("Segments", 1, 1, 17)
            .setDescription("Number of mirrored segments around the z axis");
    public final CompoundParameter rotateTheta =
        new CompoundParameter("RotTheta", 0, 0, 360)
            .setWrappable(true)
            .setUnits(LXParameter.Units.DEGREES)
            .setDescription("Rotation about the z axis before folding");
    public final CompoundParameter rotatePhi =
        new CompoundParameter("RotPhi", 0, 0, 360)
            .setWrappable(true)
            .setUnits(LXParameter.Units.DEGREES)
            .setDescription("Rotation away from the z axis before folding");
  }

  public final Params params = new Params();

  public LXVector deform(float x, float y, float z) {
    // Distance from the z axis; atan2 keeps phi defined at the origin, where r is 0.
    double axial = Math.sqrt(x * x + y * y);
    double r = Math.sqrt(axial * axial + z * z);
    double theta = Math.atan2(y, x) + Math.toRadians(params.rotateTheta.getValue());
    double phi = Math.atan2(axial, z) + Math.toRadians(params.rotatePhi.getValue());

    // Fold theta into [0, segment); odd segments are mirrored so neighbours meet at their edges.
    double segment = 2 * Math.PI / params.segments.getValuei();
    double wrapped = theta - 2 * Math.PI * Math.floor(theta / (2 * Math.PI));
    int index = (int) Math.floor(wrapped / segment);
    double local = wrapped - index * segment;
    if (index % 2 == 1) {
      local = segment - local;
    }

    return new LXVector(
        (float) (r * Math.sin(phi) * Math.cos(local)),
        (float) (r * Math.sin(phi) * Math.sin(local)),
        (float) (r * Math.cos(phi)));
  }
}
