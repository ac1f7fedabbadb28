/*
 * Renders a grayscale field in which each point's brightness is sin(n·cos(r) + thetaScale·θ),
 * where r is the distance from a movable center and θ is the angle around it in the x–y plane.
 * Each point's normalized position is offset by the x, y and z controls and passed through the
 * kaleidoscope's deform before r and θ are computed. The kaleidoscope's own controls are
 * registered alongside this pattern's.
 */
package org.velbenor.pattern;

import heronarts.lx.LX;
import heronarts.lx.LXCategory;
import heronarts.lx.color.LXColor;
import heronarts.lx.model.LXPoint;
import heronarts.lx.parameter.CompoundParameter;
import heronarts.lx.pattern.LXPattern;
import heronarts.lx.transform.LXVector;

import org.velbenor.utils.Kaleidoscope;

@LXCategory("VelbeNor")
public class GraphingPattern extends LXPattern {

    public final CompoundParameter noiseScale =
            new CompoundParameter("n", 0, 0, 100)
                    .setDescription("scale in the graph equation");
    public final CompoundParameter thetaScale =
            new CompoundParameter("thetaScale", 2, 0.1, 5)
                    .setDescription("scale of rotation");
    public final CompoundParameter xPosition = new CompoundParameter("x", 0, -0.5, .5);
    public final CompoundParameter yPosition = new CompoundParameter("y", 0, -0.5, .5);
    public final CompoundParameter zPosition = new CompoundParameter("z", 0, -0.5, .5);
    public final Kaleidoscope kaleidoscope = new Kaleidoscope();

    public GraphingPattern(LX lx) {
        super(lx);

        addParameter("noiseScale  ", this.noiseScale);
        addParameter("thetaScale", this.thetaScale);
        addParameter("x", this.xPosition);
        addParameter("y", this.yPosition);
        addParameter("z", this.zPosition);

        addParameter("segements", this.kaleidoscope.params.segments);
        addParameter("krtheta", this.kaleidoscope.params.rotateTheta);
        addParameter("krphi",  this.kaleidoscope.params.rotatePhi);
    }

    @Override
    protected void run(double deltaMs) {
        // Divided by 10, so the 0–100 control gives a multiplier of 0–10; at 0 the radial term
        // vanishes and only the angle shapes the output.
        float n = this.noiseScale.getValuef() / 10;
        float xPosition = this.xPosition.getValuef();
        float yPosition = this.yPosition.getValuef();
        float zPosition= this.zPosition.getValuef();
        float thetaScale = this.thetaScale.getValuef();

        for (LXPoint p : model.points) {
            LXVector shiftedPoint = this.kaleidoscope.deform(p.xn - xPosition, p.yn - yPosition, p.zn - zPosition);
            float x = shiftedPoint.x;
            float y = shiftedPoint.y;
            float z = shiftedPoint.z;

            float r = (float) Math.sqrt(x * x + y * y + z * z);
            // θ runs from -π to π. Example: with n at 0 and thetaScale at 2, a point at θ = π/4
            // gives sin(π/2) = 1, which is full brightness.
            float theta = (float) Math.atan2(y, x);  // In radians

            float val = (float) Math.sin(n * Math.cos(r) + (thetaScale * theta));
            // LXColor.gray expects brightness in the 0-100 range
            float grayscaleValue = (float) ((val + 1.0) * 100.0 / 2.0);
            colors[p.index] = LXColor.gray(grayscaleValue);
        }
    }
}
