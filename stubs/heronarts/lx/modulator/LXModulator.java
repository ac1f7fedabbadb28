/*
 * Replacement for the LX library's modulator: a value recomputed on each frame while it runs.
 */
package heronarts.lx.modulator;

import heronarts.lx.parameter.LXParameter;

public abstract class LXModulator implements LXParameter {
  private final String label;
  /**
   * A plain flag here; LX keeps running as a listenable boolean parameter.
   */
  private boolean running = false;
  private double value = 0;

  protected LXModulator(String label) {
    this.label = label;
  }

  public String getLabel() {
    return this.label;
  }

  public double getValue() {
    return this.value;
  }

  public void start() {
    this.running = true;
  }

  public void stop() {
    this.running = false;
  }

  public void loop(double deltaMs) {
    if (this.running) {
      this.value = computeValue(deltaMs);
    }
  }

  protected abstract double computeValue(double deltaMs);

  public void dispose() {
    stop();
  }
}
