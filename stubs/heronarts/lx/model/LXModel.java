/*
 * Replacement for the LX library's model: points, child models and tags. A model holds its own
 * points and then those of its children.
 */
package heronarts.lx.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LXModel {
  public final LXPoint[] points;
  public final LXModel[] children;
  public final List<String> tags;
  public final float xMin, xRange;
  public final float yMin, yRange;
  public final float zMin, zRange;

  public LXModel(List<String> tags, List<LXPoint> points, LXModel... children) {
    this.tags = Collections.unmodifiableList(new ArrayList<String>(tags));
    this.children = children;
    List<LXPoint> all = new ArrayList<LXPoint>(points);
    for (LXModel child : children) {
      Collections.addAll(all, child.points);
    }
    this.points = all.toArray(new LXPoint[0]);
    float[] min = { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
    float[] max = { -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
    for (LXPoint p : this.points) {
      float[] xyz = { p.x, p.y, p.z };
      for (int i = 0; i < 3; i++) {
        min[i] = Math.min(min[i], xyz[i]);
        max[i] = Math.max(max[i], xyz[i]);
      }
    }
    if (this.points.length == 0) {
      min = new float[3];
      max = new float[3];
    }
    this.xMin = min[0]; this.xRange = max[0] - min[0];
    this.yMin = min[1]; this.yRange = max[1] - min[1];
    this.zMin = min[2]; this.zRange = max[2] - min[2];
  }

  public int size() {
    return this.points.length;
  }

  /**
   * Every model below this one, at any depth, that carries the tag, in depth-first order.
   */
  public List<LXModel> sub(String tag) {
    List<LXModel> found = new ArrayList<LXModel>();
    for (LXModel child : this.children) {
      if (child.tags.contains(tag)) {
        found.add(child);
      }
      found.addAll(child.sub(tag));
    }
    return found;
  }

  /**
   * Numbers the points in order and normalizes their coordinates to this model's bounds; done on
   * the root model when it is set.
   */
  public void normalizePoints() {
    for (int i = 0; i < this.points.length; i++) {
      LXPoint p = this.points[i];
      p.index = i;
      p.xn = normalize(p.x, this.xMin, this.xRange);
      p.yn = normalize(p.y, this.yMin, this.yRange);
      p.zn = normalize(p.z, this.zMin, this.zRange);
    }
  }

  private static float normalize(float v, float min, float range) {
    return (range == 0) ? 0.5f : (v - min) / range;
  }

  @Override
  public String toString() {
    return this.tags.isEmpty() ? "model" : String.join(" ", this.tags);
  }
}
