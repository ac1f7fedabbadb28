/*
 * Replacement for the LX library's parameter listener, written from this project's callers.
 */
package heronarts.lx.parameter;

public interface LXParameterListener {
  public void onParameterChanged(LXParameter parameter);
}
