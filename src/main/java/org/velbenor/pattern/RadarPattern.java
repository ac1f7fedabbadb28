package org.velbenor.pattern;

import heronarts.lx.LX;
import heronarts.lx.LXCategory;
import heronarts.lx.LXComponentName;
import heronarts.lx.color.LXColor;
import heronarts.lx.model.LXPoint;
import heronarts.lx.parameter.CompoundParameter;
import heronarts.lx.pattern.LXPattern;

/**
 * A beam sweeps around a center in the x-z plane; points within Trail radians on either side light
 * up, brightest at the beam.
 */
@LXCategory("VelbeNor")
@LXComponentName("Radar")
public class RadarPattern extends LXPattern {
    private final CompoundParameter speed = new CompoundParameter("Speed", 0.5, 0, 2).setDescription("Controls the speed of the radar sweep");
    private final CompoundParameter trail = new CompoundParameter("Trail", 0.5, 0, 1).setDescription("Controls the length of the radar trail");
    private final CompoundParameter centerX = new CompoundParameter("Center X", 0.5, 0, 1).setDescription("Controls the Z position of the radar center");
    private final CompoundParameter centerZ = new CompoundParameter("Center Z", 0.5, 0, 1).setDescription("Controls the Z position of the radar center");
    private float sweepPos = 0;

    public RadarPattern(LX lx) {
        super(lx);
        addParameter("speed", speed);
        addParameter("trail", trail);
        addParameter("centerX", centerX);
        addParameter("centerZ", centerZ);
    }

    @Override
    public void run(double deltaMs) {
        // Speed is in turns per second: 0.5 gives a full sweep every 2 s.
        sweepPos += speed.getValuef() * (float) (deltaMs / 1000);
        // Speed is never negative, so this keeps sweepPos in 0 to 1.
        sweepPos %= 1;
        float trailLength = trail.getValuef();
        float centerXPos = centerX.getValuef();
        float centerZPos = centerZ.getValuef();
        for (LXPoint p : model.points) {
            // Calculate the angle of the point relative to the center of the sweep.
            float angle = (float) Math.atan2(p.zn - centerZPos, p.xn - centerXPos);
            // atan2 gives -pi to pi; shifting to 0 to 2pi matches the range of sweepAngle.
            if (angle < 0) {
                angle += 2 * Math.PI;
            }

            // Check if the point is within the trail of the sweeping bar.
            float sweepAngle = (float) (2 * Math.PI) * sweepPos;
            float diff = Math.abs(sweepAngle - angle);
            // The second test catches points just across the 0/2pi wrap. With Trail 0 neither test
            // can pass, so the division below never sees zero.
            if (diff < trailLength || diff > 2 * Math.PI - trailLength) {
                // Angular distance, taking the wrap-around at 2*PI into account.
                float dist = Math.min(diff, (float) (2 * Math.PI) - diff);
                // Set the color of the point to white or black, depending on how far along the trail it is.
                float brightness = 100.0f * (1 - dist / trailLength);
                colors[p.index] = LXColor.gray(brightness);
            } else {
                colors[p.index] = LXColor.gray(0.0f);
            }
        }
    }
}
