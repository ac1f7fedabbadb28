/*
 * Stand-in for LX Studio's device panel: the container a device's controls are built into. It
 * keeps the parameter listeners the controls add, until dispose.
 */
package heronarts.lx.studio.ui.device;

import heronarts.glx.ui.UI2dContainer;
import heronarts.lx.parameter.LXListenableParameter;
import heronarts.lx.parameter.LXParameterListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class UIDevice extends UI2dContainer {
  private final Map<LXParameterListener, LXListenableParameter> listeners =
    new LinkedHashMap<LXParameterListener, LXListenableParameter>();

  public void addListener(LXListenableParameter parameter, LXParameterListener listener, boolean fireNow) {
    parameter.addListener(listener);
    this.listeners.put(listener, parameter);
    if (fireNow) {
      listener.onParameterChanged(parameter);
    }
  }

  public void dispose() {
    this.listeners.forEach((listener, parameter) -> parameter.removeListener(listener));
    this.listeners.clear();
  }
}
