/*
 * Replacement for the LX library's compound parameter: a bounded parameter; every setter returns
 * this type so that declarations can chain them.
 */
package heronarts.lx.parameter;

/**
 * Adds no modulation here; in LX, getValue of a compound parameter includes the modulation applied
 * to it.
 */
public class CompoundParameter extends BoundedParameter {

  public CompoundParameter(String label, double value) {
    this(label, value, 0, 1);
  }

  public CompoundParameter(String label, double value, double v0, double v1) {
    super(label, value, v0, v1);
  }

  @Override
  public CompoundParameter setDescription(String description) {
    super.setDescription(description);
    return this;
  }

  @Override
  public CompoundParameter setExponent(double exponent) {
    super.setExponent(exponent);
    return this;
  }

  @Override
  public CompoundParameter setUnits(LXParameter.Units units) {
    super.setUnits(units);
    return this;
  }

  @Override
  public CompoundParameter setWrappable(boolean wrappable) {
    super.setWrappable(wrappable);
    return this;
  }

  @Override
  public CompoundParameter setNormalizationCurve(NormalizationCurve curve) {
    super.setNormalizationCurve(curve);
    return this;
  }

  @Override
  public CompoundParameter setPolarity(LXParameter.Polarity polarity) {
    super.setPolarity(polarity);
    return this;
  }
}
