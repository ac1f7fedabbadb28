/*
 * Lights a soft band on each sub-model tagged "strip", centered at a fractional position along the
 * strip, with brightness falling off linearly from the center. Alternate strips are read in
 * reverse, so the band lines up on strips laid back and forth. The constructor also prints the
 * coordinates of every such point.
 */
package org.velbenor.pattern;

import heronarts.lx.LX;
import heronarts.lx.LXCategory;
import heronarts.lx.LXComponentName;
import heronarts.lx.color.LXColor;
import heronarts.lx.model.LXModel;
import heronarts.lx.model.LXPoint;
import heronarts.lx.parameter.CompoundParameter;
import heronarts.lx.pattern.LXPattern;

@LXCategory("VelbeNor")
@LXComponentName("Strips")
public class StripsPattern extends LXPattern {
    public final CompoundParameter pos =
            new CompoundParameter("Position", 0.5)
                    .setDescription("Position of strip.");

    public final CompoundParameter size =
            new CompoundParameter("Size", 0.5)
                    .setDescription("Width of strip.");

    public StripsPattern(LX lx) {
        super(lx);
        addParameter("pos", this.pos);
        addParameter("size", this.size);

        for (LXModel strip : model.sub("strip")) {
            for (LXPoint p : strip.points) {
                System.out.println(String.format("x: %s, y: %s, z: %s", p.x, p.y, p.z));
            }
        }
    }

    @Override
    public void run(double deltaMs) {
        float pos = this.pos.getValuef();
        float size = this.size.getValuef();
        // Brightness drops to zero at a distance of size from the position. Example: size 0.5
        // gives a falloff of 200, so a point 0.25 away gets 100 − 50 = 50.
        float falloff = 100 / size;
        boolean flip = true;

        for (LXModel strip : model.sub("strip")) {
            float len = strip.points.length - 1;
            int i = 0;

            for (LXPoint p : strip.points) {
                // Position along the strip runs from 0 at its first point to 1 at its last,
                // reversed on every other strip; the first strip runs forward.
                float pp = flip ? i / len : 1 - i / len;
                colors[p.index] = LXColor.gray(Math.max(0, 100 - falloff * Math.abs(pp - pos)));
                i++;
            }

            flip = !flip;
        }

    }
}
