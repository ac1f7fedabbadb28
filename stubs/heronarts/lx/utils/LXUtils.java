/*
 * Replacement for the LX library's math helpers, written from this project's callers.
 */
package heronarts.lx.utils;

public class LXUtils {

  public static int constrain(int value, int min, int max) {
    return Math.max(min, Math.min(max, value));
  }

  public static double constrain(double value, double min, double max) {
    return Math.max(min, Math.min(max, value));
  }

  public static float constrainf(float value, float min, float max) {
    return Math.max(min, Math.min(max, value));
  }

  public static int min(int a, int b) {
    return Math.min(a, b);
  }

  public static double min(double a, double b) {
    return Math.min(a, b);
  }

  public static int max(int a, int b) {
    return Math.max(a, b);
  }

  public static float maxf(float a, float b) {
    return Math.max(a, b);
  }

  public static double lerp(double v1, double v2, double amount) {
    return v1 + (v2 - v1) * amount;
  }

  /**
   * Uniform in [min, max).
   */
  public static double random(double min, double max) {
    return min + Math.random() * (max - min);
  }

  /**
   * Uniform whole number from 0 to max, both included.
   */
  public static int randomi(int max) {
    return (int) Math.floor(Math.random() * (max + 1));
  }

  /**
   * Wraps into [0, 1).
   */
  public static double wrapn(double value) {
    return value - Math.floor(value);
  }
}
