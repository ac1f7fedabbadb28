/*
 * Replacement for the LX library's parameter interface, written from this project's callers.
 */
package heronarts.lx.parameter;

public interface LXParameter {

  public enum Units {
    SECONDS, MILLISECONDS, MILLISECONDS_RAW, DEGREES, PERCENT, PERCENT_NORMALIZED
  }

  public enum Polarity {
    BIPOLAR
  }

  public String getLabel();

  public double getValue();

  default public float getValuef() {
    return (float) getValue();
  }
}
