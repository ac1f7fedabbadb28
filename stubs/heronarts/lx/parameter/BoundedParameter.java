/*
 * Replacement for the LX library's bounded parameter: a value within a range that may be reversed,
 * normalized through an exponent and a curve. Written from this project's callers.
 */
package heronarts.lx.parameter;

import heronarts.lx.LXComponent;
import heronarts.lx.utils.LXUtils;

public class BoundedParameter extends LXListenableParameter {

  public enum NormalizationCurve {
    NORMAL, REVERSE
  }

  /**
   * v0 is the value at normalized 0 and v1 the value at 1; v1 may lie below v0.
   */
  public static class Range {
    public final double v0;
    public final double v1;
    public final double min;
    public final double max;

    public Range(double v0, double v1) {
      this.v0 = v0;
      this.v1 = v1;
      this.min = Math.min(v0, v1);
      this.max = Math.max(v0, v1);
    }

    public double getNormalized(double value) {
      return (this.v0 == this.v1) ? 0 : LXUtils.constrain((value - this.v0) / (this.v1 - this.v0), 0, 1);
    }

    public double getValue(double normalized) {
      return this.v0 + (this.v1 - this.v0) * normalized;
    }
  }

  public final Range range;
  private double exponent = 1;
  private NormalizationCurve curve = NormalizationCurve.NORMAL;
  private LXComponent.Formatter formatter = null;

  public BoundedParameter(String label, double value, double v0, double v1) {
    super(label, value);
    this.range = new Range(v0, v1);
  }

  @Override
  protected double updateValue(double value) {
    if (this.wrappable && (this.range.max > this.range.min)) {
      double span = this.range.max - this.range.min;
      return this.range.min + (((value - this.range.min) % span) + span) % span;
    }
    return LXUtils.constrain(value, this.range.min, this.range.max);
  }

  public double getNormalized() {
    double n = this.range.getNormalized(getValue());
    if (this.curve == NormalizationCurve.REVERSE) {
      return 1 - Math.pow(1 - n, 1 / this.exponent);
    }
    return Math.pow(n, 1 / this.exponent);
  }

  public BoundedParameter setNormalized(double normalized) {
    double n = LXUtils.constrain(normalized, 0, 1);
    if (this.curve == NormalizationCurve.REVERSE) {
      n = 1 - Math.pow(1 - n, this.exponent);
    } else {
      n = Math.pow(n, this.exponent);
    }
    setValue(this.range.getValue(n));
    return this;
  }

  public BoundedParameter setExponent(double exponent) {
    this.exponent = exponent;
    return this;
  }

  public BoundedParameter setNormalizationCurve(NormalizationCurve curve) {
    this.curve = curve;
    return this;
  }

  /**
   * Units are ignored here; LX stores them and formats the value by them.
   */
  public BoundedParameter setUnits(LXParameter.Units units) {
    return this;
  }

  /**
   * Polarity is ignored here; LX stores it to draw and apply bipolar modulation.
   */
  public BoundedParameter setPolarity(LXParameter.Polarity polarity) {
    return this;
  }

  public BoundedParameter setFormatter(LXComponent.Formatter formatter) {
    this.formatter = formatter;
    return this;
  }

  @Override
  public String getString() {
    return (this.formatter != null) ? this.formatter.format(getValue()) : super.getString();
  }

  @Override
  public BoundedParameter setDescription(String description) {
    super.setDescription(description);
    return this;
  }
}
