/*
 * Replacement for the LX library's AHDSR envelope. Engaging it waits the delay, rises from where
 * it stands (or from the initial level in reset mode) to the peak over the attack, holds, decays to
 * the sustain level (a fraction of the way from initial to peak) and stays there; disengaging it
 * releases from where it stands back to the initial level. Stage times are in milliseconds and
 * are read from their parameters as the envelope runs; the shape is the exponent of each ramp.
 */
package heronarts.lx.modulator;

import heronarts.lx.parameter.BooleanParameter;
import heronarts.lx.parameter.FixedParameter;
import heronarts.lx.parameter.LXParameter;
import heronarts.lx.utils.LXUtils;

public class AHDSREnvelope extends LXModulator {

  private enum Stage {
    OFF, DELAY, ATTACK, HOLD, DECAY, SUSTAIN, RELEASE
  }

  public final BooleanParameter engage = new BooleanParameter("Engage", false);
  public final BooleanParameter resetMode = new BooleanParameter("Reset", false);

  private final LXParameter delay, attack, hold, decay, sustain, release, initial, peak;
  private LXParameter shape = new FixedParameter(1);
  private Stage stage = Stage.OFF;
  private double stageMs = 0;
  private double from = 0;
  private double level;

  public AHDSREnvelope(String label, LXParameter delay, LXParameter attack, LXParameter hold,
      LXParameter decay, LXParameter sustain, LXParameter release, LXParameter initial, LXParameter peak) {
    super(label);
    this.delay = delay;
    this.attack = attack;
    this.hold = hold;
    this.decay = decay;
    this.sustain = sustain;
    this.release = release;
    this.initial = initial;
    this.peak = peak;
    this.level = initial.getValue();
    this.engage.addListener(p -> {
      if (this.engage.isOn()) {
        if (this.resetMode.isOn()) {
          this.level = this.initial.getValue();
        }
        enter(Stage.DELAY);
      } else if (this.stage != Stage.OFF) {
        enter(Stage.RELEASE);
      }
    });
  }

  public AHDSREnvelope setShape(LXParameter shape) {
    this.shape = shape;
    return this;
  }

  @Override
  public double getValue() {
    return this.level;
  }

  private void enter(Stage stage) {
    this.stage = stage;
    this.stageMs = 0;
    this.from = this.level;
  }

  private double sustainLevel() {
    return LXUtils.lerp(this.initial.getValue(), this.peak.getValue(), this.sustain.getValue());
  }

  /**
   * Position from `from` toward `to` after stageMs of a ramp that lasts durationMs.
   */
  private double ramp(double to, double durationMs) {
    return LXUtils.lerp(this.from, to, Math.pow(this.stageMs / durationMs, this.shape.getValue()));
  }

  /**
   * Leaves a finished stage, carrying over the time spent past its end.
   */
  private void next(Stage stage, double durationMs, double endLevel) {
    this.stage = stage;
    this.stageMs -= durationMs;
    this.from = endLevel;
  }

  @Override
  protected double computeValue(double deltaMs) {
    this.stageMs += deltaMs;
    while (true) {
      switch (this.stage) {
        case DELAY:
          if (this.stageMs < this.delay.getValue()) {
            return this.level;
          }
          next(Stage.ATTACK, this.delay.getValue(), this.level);
          break;
        case ATTACK:
          if (this.stageMs < this.attack.getValue()) {
            return this.level = ramp(this.peak.getValue(), this.attack.getValue());
          }
          next(Stage.HOLD, this.attack.getValue(), this.peak.getValue());
          break;
        case HOLD:
          if (this.stageMs < this.hold.getValue()) {
            return this.level = this.peak.getValue();
          }
          next(Stage.DECAY, this.hold.getValue(), this.peak.getValue());
          break;
        case DECAY:
          if (this.stageMs < this.decay.getValue()) {
            return this.level = ramp(sustainLevel(), this.decay.getValue());
          }
          next(Stage.SUSTAIN, this.decay.getValue(), sustainLevel());
          break;
        case SUSTAIN:
          return this.level = sustainLevel();
        case RELEASE:
          if (this.stageMs < this.release.getValue()) {
            return this.level = ramp(this.initial.getValue(), this.release.getValue());
          }
          next(Stage.OFF, this.release.getValue(), this.initial.getValue());
          break;
        default:
          return this.level = this.initial.getValue();
      }
    }
  }
}
