/*
 * Replacement for the LX library's effect: while enabled it runs after the pattern, on the
 * channel's color buffer.
 */
package heronarts.lx.effect;

import heronarts.lx.LX;
import heronarts.lx.LXDeviceComponent;
import heronarts.lx.parameter.BooleanParameter;

public abstract class LXEffect extends LXDeviceComponent {
  public final BooleanParameter enabled = new BooleanParameter("Enabled", false);

  protected LXEffect(LX lx) {
    super(lx);
    addParameter("enabled", this.enabled);
    this.enabled.addListener(p -> {
      if (this.enabled.isOn()) {
        onEnable();
      }
    });
  }

  protected void onEnable() {}

  public void loop(double deltaMs, int[] colors) {
    this.colors = colors;
    runModulators(deltaMs);
    run(deltaMs, 1);
  }

  protected abstract void run(double deltaMs, double amount);
}
