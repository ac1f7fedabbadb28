/*
 * Adds a decaying echo of earlier frames onto the current colors. A ModelBuffer holds the last
 * output. Each run first darkens that buffer by a time-based factor, then blends it into colors
 * using the chosen Mode at a strength of level times the effect amount. The result is copied back
 * into the buffer, so the echo keeps feeding itself. The buffer is cleared to black at
 * construction and on each enable, and released in dispose.
 */
package org.velbenor.effect;

import heronarts.lx.LX;
import heronarts.lx.LXCategory;
import heronarts.lx.LXComponentName;
import heronarts.lx.ModelBuffer;
import heronarts.lx.color.LXColor;
import heronarts.lx.effect.LXEffect;
import heronarts.lx.parameter.CompoundParameter;
import heronarts.lx.parameter.EnumParameter;
import heronarts.lx.parameter.LXParameter;

@LXCategory("Texture")
@LXComponentName("Feedback")
public class FeedbackEffect extends LXEffect {
    /**
     * Blend choices for combining the stored frame with the incoming one; toString returns the
     * label so the UI shows it.
     */
    public enum Mode {
            MIX("Mix"),
            ADD("Add"),
            SCREEN("Screen"),
            MULTIPLY("Multiply"),
            LIGHTEST("Lightest");
        
        public final String label;
        
        private Mode(String label) {
            this.label = label;
        }
        
        public String toString() {
            return this.label;
        }
    };

    public final CompoundParameter level =
        new CompoundParameter("Level", 0.0, 0.0, 1.0)
        .setDescription("Sets the level of the feedback relative to original signal");

    /**
     * This is a true half-life only when Slope is 50, because the per-frame factor is Slope/100
     * raised to the elapsed seconds divided by Decay.
     */
    public final CompoundParameter decay =
        new CompoundParameter("Decay", 1, 0.01, 60)
        .setDescription("Sets the decay of the feedback, time to half brightness")
        .setExponent(3)
        .setUnits(LXParameter.Units.SECONDS);
    
    public final CompoundParameter decaySlope =
        new CompoundParameter("Slope", 50, 0, 100)
        .setDescription("Sets the slope of the decay")
        .setExponent(3)
        .setUnits(LXParameter.Units.PERCENT);
    
    public final EnumParameter<Mode> mode =
            new EnumParameter<Mode>("Mode", Mode.MIX)
            .setDescription("Which blending mode the feedback uses");
    
    /**
     * Holds the previous output frame, one color per model point, indexed the same way as colors.
     */
    private final ModelBuffer feedbackBuffer;
    
    public FeedbackEffect(LX lx) {
        super(lx);
        this.feedbackBuffer = new ModelBuffer(lx);
        int[] feedbackArray = feedbackBuffer.getArray();
        for (int i = 0; i < feedbackArray.length; ++i) {
            feedbackArray[i] = LXColor.BLACK;
        }
        addParameter("level", this.level);
        addParameter("decay", this.decay);
        addParameter("decaySlop", this.decaySlope);
        addParameter("mode", this.mode);
    }
    
    /**
     * Clears the buffer so trails from before the effect was disabled do not reappear.
     */
    protected void onEnable() {
        int[] feedbackArray = feedbackBuffer.getArray();
        for (int i = 0; i < feedbackArray.length; ++i) {
            feedbackArray[i] = LXColor.BLACK;
        }
    }
    
    @Override
    public void run(double deltaMs, double amount) {
        float amp = (float) (amount * this.level.getValuef());

        // At zero strength the buffer is neither decayed nor refreshed, so it keeps its last frame
        // until level or amount rises again.
        if (amp > 0) {
            final int[] feedbackArray = feedbackBuffer.getArray();
            // Example: with Slope 50, Decay 1 s and deltaMs 500, the factor is 0.5^0.5 ≈ 0.707, so
            // brightness halves after one second of frames. Slope 0 blacks the trail out whenever
            // any time has elapsed.
            final double decayFactor = Math.pow(this.decaySlope.getValue() / 100.0, deltaMs / (1000*this.decay.getValue()));
            // gray takes a percent brightness, so the factor is scaled to 0–100. The multiply at
            // alpha 256 then scales every channel of the stored color by it.
            int decayColor = LXColor.gray(decayFactor * 100);
            for (int i = 0; i < feedbackArray.length; ++i) {
                feedbackArray[i] = LXColor.multiply(feedbackArray[i], decayColor, 256);
            }
            // With amount at 1 and level at its maximum of 1, alpha reaches 256, the full-strength
            // value for the blend helpers.
            int alpha = (int) (256.0F*amp);
            // Every branch writes the blended color back into the buffer, so the next frame's
            // feedback includes this frame's feedback.
            switch (this.mode.getEnum()) {
            case ADD:
                for (int i = 0; i < feedbackArray.length; ++i) {
                    colors[i] = LXColor.add(colors[i], feedbackArray[i], alpha);
                    feedbackArray[i] = colors[i];
                }
                break;
            case LIGHTEST:
                for (int i = 0; i < feedbackArray.length; ++i) {
                    colors[i] = LXColor.lightest(colors[i], feedbackArray[i], alpha);
                    feedbackArray[i] = colors[i];
                }
                break;
            case MIX:
                for (int i = 0; i < feedbackArray.length; ++i) {
                    colors[i] = LXColor.lerp(colors[i], feedbackArray[i], alpha);
                    feedbackArray[i] = colors[i];
                }
                break;
            case MULTIPLY:
                for (int i = 0; i < feedbackArray.length; ++i) {
                    colors[i] = LXColor.multiply(colors[i], feedbackArray[i], alpha);
                    feedbackArray[i] = colors[i];
                }
                break;
            case SCREEN:
                for (int i = 0; i < feedbackArray.length; ++i) {
                    colors[i] = LXColor.screen(colors[i], feedbackArray[i], alpha);
                    feedbackArray[i] = colors[i];
                }
                break;
            default:
                break;
            }
            
        }
    }
    
    @Override
    public void dispose() {
        // The buffer is released before the superclass teardown runs.
        this.feedbackBuffer.dispose();
        super.dispose();
    }
}
