/*
 * Writes one-second sine WAV files into a JUnit temporary folder, plays them through the console's
 * audio command, and checks which meter bands or Tetris grid columns light up. Helpers read the
 * engine's color buffer directly: exact bar color matches for bands and columns, any non-black
 * color for the lit count. A separate test checks that a disposed meter pattern keeps its
 * GraphicMeter when a parameter changes.
 */
package org.velbenor.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import heronarts.lx.audio.GraphicMeter;
import heronarts.lx.color.LXColor;
import heronarts.lx.model.LXModel;
import heronarts.lx.model.LXPoint;
import heronarts.lx.studio.Studio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AudioMeterTest {

  @TempDir
  Path dir;

  /**
   * One second of a stereo 16-bit sine at the given frequency, half of full scale.
   */
  private String tone(double hz) throws Exception {
    // 44100 frames of 2 channels times 2 bytes per sample make 176400 bytes.
    byte[] bytes = new byte[44100 * 4];
    for (int i = 0; i < 44100; i++) {
      // 16384 is half of the 16-bit signed full scale of 32768.
      short s = (short) (16384 * Math.sin(2 * Math.PI * hz * i / 44100));
      for (int c = 0; c < 2; c++) {
        // Low byte first, then high byte, matching the little-endian format declared below.
        bytes[4 * i + 2 * c] = (byte) s;
        bytes[4 * i + 2 * c + 1] = (byte) (s >> 8);
      }
    }
    File file = this.dir.resolve(hz + ".wav").toFile();
    // Sample rate 44100, 16 bits, 2 channels, signed, bigEndian false.
    AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
    // The length argument is in frames, so 44100 frames make exactly one second.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, 44100),
      AudioFileFormat.Type.WAVE, file);
    return file.getPath();
  }

  /**
   * Bands (by the pattern's own rule, rotated x times 14) that have any point in the bar color.
   */
  private static Set<Integer> litBands(Studio studio) {
    Set<Integer> bands = new TreeSet<Integer>();
    for (LXPoint p : studio.lx.getModel().points) {
      if (studio.lx.engine.colors[p.index] == LXColor.RED) {
        // Example: a red point at xn 0.6 counts as band 8, since 0.6 times 14 is 8.4.
        bands.add((int) (p.xn * 14));
      }
    }
    return bands;
  }

  private static int litPoints(Studio studio) {
    int count = 0;
    for (int color : studio.lx.engine.colors) {
      count += (color != LXColor.BLACK) ? 1 : 0;
    }
    return count;
  }

  @Test
  void audioMeterLightsTheBandsOfTheToneAndGainMovesTheBars() throws Exception {
    Studio studio = new Studio();
    studio.run("pattern Audio Meter", "set Peaks false");
    studio.frames(20);
    // With peaks off and no audio, every point is expected black after 20 frames.
    assertEquals(0, litPoints(studio));

    studio.run("audio " + tone(1000));
    studio.frames(20);
    Set<Integer> bands = litBands(studio);
    assertTrue(bands.contains(8), bands.toString());
    // A 1000 Hz tone must light band 8 and nothing outside bands 7 to 9.
    assertTrue(Set.of(7, 8, 9).containsAll(bands), bands.toString());

    int loud = litPoints(studio);
    studio.run("set meterGain -24");
    studio.frames(60);
    // Lowering meterGain to -24 and running 60 frames must leave fewer points lit than at full
    // gain.
    assertTrue(litPoints(studio) < loud);
  }

  @Test
  void aDisposedAudioMeterNoLongerHearsItsParameters() {
    Studio studio = new Studio();
    studio.run("pattern Audio Meter");
    AudioMeterPattern pattern = (AudioMeterPattern) studio.lx.engine.getActivePattern();
    GraphicMeter bars = pattern.meterBars;
    pattern.dispose();
    pattern.numBands.setValue(20);
    // After dispose, changing numBands must leave meterBars as the same object.
    assertSame(bars, pattern.meterBars);
  }

  /**
   * Grid columns with a cell in the meter color; the bars are drawn straight in it.
   */
  private static TreeSet<Integer> meterColumns(Studio studio) {
    TreeSet<Integer> columns = new TreeSet<Integer>();
    for (int col = 1; col <= 20; col++) {
      for (LXModel cell : studio.lx.getModel().sub("tetris_col_" + col)) {
        // Each grid cell has a single point, and MetrClr was set to #0000ff, so an exact BLUE
        // match marks a meter bar.
        if (studio.lx.engine.colors[cell.points[0].index] == LXColor.BLUE) {
          columns.add(col);
        }
      }
    }
    return columns;
  }

  @Test
  void tetrisAudioMeterRaisesOnlyTheColumnsOfTheTone() throws Exception {
    Studio studio = new Studio();
    studio.run("pattern TetrisAudioMeter", "set MetrClr #0000ff", "set PeaksTheme B&W");
    studio.frames(20);
    assertTrue(meterColumns(studio).isEmpty());
    studio.run("audio " + tone(1000));
    studio.frames(20);
    TreeSet<Integer> columns = meterColumns(studio);
    // The tone must light some columns, and the lit columns must span fewer than 8.
    assertTrue(!columns.isEmpty() && columns.last() - columns.first() < 8, columns.toString());
  }
}
