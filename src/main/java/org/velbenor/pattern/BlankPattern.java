/*
 * Fills every point with one gray level taken from the intensity control, and prints a line to
 * standard output when it is constructed, disposed or triggered.
 */
package org.velbenor.pattern;

import heronarts.lx.LX;
import heronarts.lx.LXCategory;
import heronarts.lx.LXComponentName;
import heronarts.lx.color.LXColor;
import heronarts.lx.model.LXPoint;
import heronarts.lx.parameter.CompoundParameter;
import heronarts.lx.parameter.TriggerParameter;
import heronarts.lx.pattern.LXPattern;

@LXCategory("Shady")
@LXComponentName("Blank")
public class BlankPattern extends LXPattern {
    /**
     * Top of the intensity range, matching the 0–100 brightness scale that LXColor.gray uses.
     */
    private final float max_grayscale_value = 100.0f;

    public final TriggerParameter p_trigger =
        new TriggerParameter("Trig", this::on_trigger)
            .setDescription("Trigger something.");

    public final CompoundParameter p_intensity =
        new CompoundParameter("Intensity",
            0.0,
            0.0,
            max_grayscale_value)
        .setDescription("Set grayscale intensity.");

    public BlankPattern(LX lx) {
        super(lx);
        System.out.printf("Blank: construct \n");
        addParameter("trigger", this.p_trigger);
        addParameter("intensity", this.p_intensity);
    }

    @Override
    public void dispose() {
        System.out.printf("Blank: dispose \n");
        super.dispose();
    }

    @Override
    protected void run(double delta_ms) {
        // Clears the whole color buffer first, then writes the same gray to every model point.
        setColors(0);
        for (LXPoint p : model.points) {
            colors[p.index] = LXColor.gray(this.p_intensity.getValuef());
        }
    }

    /**
     * Only prints a message; the trigger changes nothing that is drawn.
     */
    private void on_trigger() {
        System.out.printf("Blank: trigger \n");
    }
}
