/*
 * Replacement for the LX library's component: owns named parameters and hears their changes
 * through onParameterChanged.
 */
package heronarts.lx;

import heronarts.lx.parameter.LXListenableParameter;
import heronarts.lx.parameter.LXParameter;
import heronarts.lx.parameter.LXParameterListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class LXComponent implements LXParameterListener {

  /**
   * Turns a parameter's raw value into the text shown for it.
   */
  public interface Formatter {
    public String format(double value);
  }

  public final LX lx;
  private final Map<String, LXParameter> parameters = new LinkedHashMap<String, LXParameter>();

  public LXComponent(LX lx) {
    this.lx = lx;
  }

  public LXComponent addParameter(String path, LXParameter parameter) {
    this.parameters.put(path, parameter);
    if (parameter instanceof LXListenableParameter) {
      ((LXListenableParameter) parameter).addListener(this);
    }
    return this;
  }

  public Map<String, LXParameter> getParameters() {
    return Collections.unmodifiableMap(this.parameters);
  }

  public void onParameterChanged(LXParameter parameter) {}

  public void dispose() {
    for (LXParameter parameter : this.parameters.values()) {
      if (parameter instanceof LXListenableParameter) {
        ((LXListenableParameter) parameter).removeListener(this);
      }
    }
  }
}
