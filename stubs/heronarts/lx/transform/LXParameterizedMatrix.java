/*
 * Replacement for the LX library's parameterized matrix: a JOML matrix rebuilt by update() after
 * any of its parameters changed, applied to points' normalized coordinates.
 */
package heronarts.lx.transform;

import heronarts.lx.model.LXPoint;
import heronarts.lx.parameter.LXListenableParameter;
import heronarts.lx.parameter.LXParameter;
import heronarts.lx.parameter.LXParameterListener;

import java.util.function.UnaryOperator;

import org.joml.Matrix4f;

public class LXParameterizedMatrix implements LXParameterListener {
  private final Matrix4f matrix = new Matrix4f();
  private boolean dirty = true;

  public LXParameterizedMatrix addParameter(LXListenableParameter parameter) {
    parameter.addListener(this);
    return this;
  }

  public void onParameterChanged(LXParameter parameter) {
    this.dirty = true;
  }

  /**
   * The updater is handed the identity matrix and returns the transform.
   */
  public LXParameterizedMatrix update(UnaryOperator<Matrix4f> updater) {
    if (this.dirty) {
      this.matrix.set(updater.apply(new Matrix4f()));
      this.dirty = false;
    }
    return this;
  }

  public float xn(LXPoint p) {
    return this.matrix.m00() * p.xn + this.matrix.m10() * p.yn + this.matrix.m20() * p.zn + this.matrix.m30();
  }

  public float yn(LXPoint p) {
    return this.matrix.m01() * p.xn + this.matrix.m11() * p.yn + this.matrix.m21() * p.zn + this.matrix.m31();
  }
}
