/*
 * Shared constants plus a process-wide switch that gates debug messages written to the LX log with
 * a TETRIS prefix.
 */
package tetris;

import heronarts.lx.LX;

public class Tetris {

  public static final String CATEGORY = "Tetris";

  public enum ControllerOrientation {
    RELATIVE,
    ABSOLUTE,
  };

  private static boolean logVerbose = false;

  public static void setVerbose(boolean verbose) {
    logVerbose = verbose;
  };

  public static void verbose(String message) {
    if (logVerbose) {
      LX.log("TETRIS " + message);
    }
  };
}
