/*
 * Replacement for the LX library's color math on ARGB ints, written from this project's callers.
 * The blends take an alpha from 0 to 256, where 256 applies the blend fully.
 */
package heronarts.lx.color;

import heronarts.lx.utils.LXUtils;

import java.util.function.IntBinaryOperator;

public class LXColor {
  public static final int BLACK = 0xff000000;
  public static final int WHITE = 0xffffffff;
  public static final int RED = 0xffff0000;
  public static final int GREEN = 0xff00ff00;
  public static final int BLUE = 0xff0000ff;

  public static int rgba(int r, int g, int b, int a) {
    return ((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
  }

  public static int rgb(int r, int g, int b) {
    return rgba(r, g, b, 0xff);
  }

  /**
   * Brightness from 0 to 100.
   */
  public static int gray(double brightness) {
    int v = (int) Math.round(255 * LXUtils.constrain(brightness, 0, 100) / 100);
    return rgb(v, v, v);
  }

  /**
   * Brightness from 0 to 1.
   */
  public static int grayn(double brightness) {
    return gray(100 * brightness);
  }

  /**
   * Moves each channel of dst toward op(dst, src) by alpha / 256.
   */
  private static int blend(int dst, int src, int alpha, IntBinaryOperator op) {
    alpha = LXUtils.constrain(alpha, 0, 256);
    int result = 0;
    for (int shift = 0; shift < 32; shift += 8) {
      int d = (dst >>> shift) & 0xff;
      int b = op.applyAsInt(d, (src >>> shift) & 0xff);
      result |= (d + (b - d) * alpha / 256) << shift;
    }
    return result;
  }

  public static int lerp(int dst, int src, int alpha) {
    return blend(dst, src, alpha, (d, s) -> s);
  }

  public static int add(int dst, int src, int alpha) {
    return blend(dst, src, alpha, (d, s) -> Math.min(255, d + s));
  }

  public static int multiply(int dst, int src, int alpha) {
    return blend(dst, src, alpha, (d, s) -> d * s / 255);
  }

  public static int screen(int dst, int src, int alpha) {
    return blend(dst, src, alpha, (d, s) -> 255 - (255 - d) * (255 - s) / 255);
  }

  public static int lightest(int dst, int src, int alpha) {
    return blend(dst, src, alpha, Math::max);
  }
}
