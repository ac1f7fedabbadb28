/*
 * Replacement for the LX library's parameter interface, written from this project's callers.
 */
package heronarts.lx.parameter;

public interface LXParameter {

  public enum Units {
    NONE, SECONDS, MILLISECONDS, MILLISECONDS_RAW, DEGREES, PERCENT, PERCENT_NORMALIZED
  }

  public enum Polarity {
    UNIPOLAR, BIPOLAR
  }

  public String getLabel();

  public double getValue();

  default public float getValuef() {
    return (float) getValue();
  }
}
