/*
 * Replacement for the LX library's device (pattern or effect): the model, the color buffer it
 * writes and the modulators it runs before each frame.
 */
package heronarts.lx;

import heronarts.lx.color.LXColor;
import heronarts.lx.model.LXModel;
import heronarts.lx.model.LXPoint;
import heronarts.lx.modulator.LXModulator;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LXDeviceComponent extends LXComponent {
  protected LXModel model;
  protected int[] colors;
  private final List<LXModulator> modulators = new CopyOnWriteArrayList<LXModulator>();

  protected LXDeviceComponent(LX lx) {
    super(lx);
    this.model = lx.getModel();
    this.colors = new int[this.model.size()];
  }

  public int[] getColors() {
    return this.colors;
  }

  public <T extends LXModulator> T startModulator(T modulator) {
    this.modulators.add(modulator);
    modulator.start();
    return modulator;
  }

  public <T extends LXModulator> T removeModulator(T modulator) {
    this.modulators.remove(modulator);
    modulator.stop();
    return modulator;
  }

  protected void runModulators(double deltaMs) {
    for (LXModulator modulator : this.modulators) {
      modulator.loop(deltaMs);
    }
  }

  protected void setColors(int color) {
    Arrays.fill(this.colors, color);
  }

  protected void clearColors() {
    setColors(LXColor.BLACK);
  }

  protected void setColor(LXModel model, int color) {
    for (LXPoint p : model.points) {
      this.colors[p.index] = color;
    }
  }

  /**
   * Hook for a change of model; the model given here is set once before any device exists.
   */
  protected void onModelChanged(LXModel model) {}
}
