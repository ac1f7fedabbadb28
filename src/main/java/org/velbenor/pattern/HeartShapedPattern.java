/*
 * Animates a chase along named strands arranged as four groups of five, with all groups stepping
 * to their next strand together on a timer set by the speed control. The strand stepped to is
 * reset to full intensity. Every strand then fades linearly toward black over the fade time, so
 * light trails off behind each step. The inner Strand class keeps its own fade progress and paints
 * the points of every sub-model tagged with its name.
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
import heronarts.lx.utils.LXUtils;

@LXCategory("VelbeNor")
@LXComponentName("HeartShaped")
public class HeartShapedPattern extends LXPattern {
  private final float max_grayscale_value = 100.0f;
  /**
   * Step progress measured in steps; starting at 1.0 makes the first frame cross the threshold and
   * step at once.
   */
  private double basis = 1.0;
  /**
   * Index 0–4 into each group; it is advanced before use, so the first step lights index 1.
   */
  private int heartIndex = 0;
    private class Strand {
      /**
       * Fade progress, where 0 is full intensity and 1 or more is black; a new Strand starts at 0,
       * so every strand is lit when the pattern begins.
       */
      private double strandBasis;
      private String strand;

      private Strand(String s) {
        strand = s;
        strandBasis = 0.0;
      }
      private void updateStrand(boolean newStrand, double delta_ms, double strandIntensity, double fadeSpeed) {
        if (newStrand) {
          strandBasis = 0.0;
        }
        // Stops adding once past 1, which keeps the value bounded while the strand is dark.
        // Example: a fade of 500 with 16 ms frames adds 0.032 per frame and reaches black after
        // about 31 frames.
        if (strandBasis <= 1.0)
          strandBasis += (delta_ms / fadeSpeed);

        for (LXModel strip : model.sub(strand)) {
          for (LXPoint p : strip.points) {
            // Example: intensity 50 and a strandBasis of 0.25 give 50 × 0.75 = 37.5.
            colors[p.index] = LXColor.gray(LXUtils.lerp(0.0, strandIntensity, LXUtils.constrainf(1 - (float)strandBasis, 0.0f, 1.0f)));
          }
        }
      }
    }

  private Strand[] strandBackRight =
          {new Strand("R1"), new Strand("R2"), new Strand("R3"), new Strand("R4"), new Strand("R5")};
  private Strand[] strandBackLeft =
          {new Strand("R1"), new Strand("L8"), new Strand("L7"), new Strand("L6"), new Strand("L5")};
  private Strand[] strandFrontLeft =
          {new Strand("L1"), new Strand("L2"), new Strand("L3"), new Strand("L4"), new Strand("L5")};
  private Strand[] strandFrontRight =
          {new Strand("L1"), new Strand("R8"), new Strand("R7"), new Strand("R6"), new Strand("R5")};
  /**
   * Some names appear in two groups; those Strand objects restart and fade in step, so they write
   * the same value to the same points.
   */
  private Strand[][] allStrandGroups = {strandBackLeft, strandBackRight, strandFrontLeft, strandFrontRight};

  public final CompoundParameter p_intensity =
          new CompoundParameter("Intensity",
                  this.max_grayscale_value / 2.0,
                  0.0,
                  this.max_grayscale_value)
                  .setDescription("Set grayscale intensity.");

  public final CompoundParameter p_speed =
          new CompoundParameter("Speed", 500, 1.0, 10000)
                  .setDescription("Set the speed that the vertical stripe moves.");

  public final CompoundParameter p_fade =
          new CompoundParameter("Fade", 500, 1.0, 1000)
                  .setDescription("Set the speed that the strand fades after it lights up.");


  public HeartShapedPattern(LX lx) {
      super(lx);
      System.out.printf("HeartShaped: construct \n");
      addParameter("intensity", this.p_intensity);
      addParameter("speed", this.p_speed);
      addParameter("fade", this.p_fade);
  }

  @Override
  public void dispose() {
    System.out.printf("HeartShaped: dispose \n");
    super.dispose();
  }

  @Override
  protected void run(double delta_ms) {
    // Example: speed 500 and 16 ms frames add 0.032 per frame, so a step comes about every 500 ms
    // and a full cycle of five takes 2.5 s.
    basis += (delta_ms / this.p_speed.getValuef());

    if (basis > 1.0) {
      heartIndex = (heartIndex + 1);
      heartIndex %= 5;
      // Keeps the fractional overshoot so that step timing does not drift.
      basis %= 1.0;
      for (Strand[] strandGroup : allStrandGroups) {
          strandGroup[heartIndex].updateStrand(true,
                  delta_ms,
                  this.p_intensity.getValuef(),
                  this.p_fade.getValuef());
      }
    }

    // Every strand is faded and repainted each frame, including any strand just restarted above.
    for (Strand[] strandGroup : allStrandGroups) {
      for (Strand strand : strandGroup) {
        strand.updateStrand(false,
                delta_ms,
                this.p_intensity.getValuef(),
                this.p_fade.getValuef());
      }
    }
  }
}
