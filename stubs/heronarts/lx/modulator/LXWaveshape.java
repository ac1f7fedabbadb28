/*
 * Replacement for the LX library's waveshapes: a basis from 0 to 1 in, a level from 0 to 1 out.
 */
package heronarts.lx.modulator;

public interface LXWaveshape {

  public double compute(double basis);

  /**
   * Rises from 0 to 1 over the first half and falls back to 0 over the second.
   */
  public static final LXWaveshape TRI = basis -> (basis < 0.5) ? 2 * basis : 2 * (1 - basis);
}
