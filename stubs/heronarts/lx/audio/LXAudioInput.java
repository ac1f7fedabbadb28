/*
 * Stand-in for the audio input device: plays a WAV file, read with javax.sound.sampled, looping
 * and mixed to mono, as time passes in the engine. mix holds the latest BUFFER_SIZE samples;
 * silence when no file is open.
 */
package heronarts.lx.audio;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Each loop call advances the position by deltaMs × sampleRate / 1000 samples (16 ms at 44100 Hz
 * gives 705.6) and copies the BUFFER_SIZE samples just before it, wrapping to the file's end.
 */
public class LXAudioInput {
  public static final int BUFFER_SIZE = 2048;

  public static class Buffer {
    public final float[] samples = new float[BUFFER_SIZE];
    public float sampleRate = 44100;
  }

  public final Buffer mix = new Buffer();
  private float[] file = null;
  private double position = 0;

  public void open(File wav) throws IOException, UnsupportedAudioFileException {
    try (AudioInputStream source = AudioSystem.getAudioInputStream(wav)) {
      AudioFormat format = source.getFormat();
      int channels = format.getChannels();
      AudioFormat pcm = new AudioFormat(format.getSampleRate(), 16, channels, true, false);
      byte[] bytes = AudioSystem.getAudioInputStream(pcm, source).readAllBytes();
      float[] mono = new float[bytes.length / (2 * channels)];
      for (int i = 0; i < mono.length; i++) {
        for (int c = 0; c < channels; c++) {
          int at = 2 * (i * channels + c);
          mono[i] += (short) ((bytes[at] & 0xff) | (bytes[at + 1] << 8)) / 32768f / channels;
        }
      }
      this.mix.sampleRate = format.getSampleRate();
      this.file = (mono.length > 0) ? mono : null;
      this.position = 0;
    }
  }

  public void loop(double deltaMs) {
    if (this.file == null) {
      Arrays.fill(this.mix.samples, 0);
      return;
    }
    this.position = (this.position + deltaMs * this.mix.sampleRate / 1000) % this.file.length;
    int end = (int) this.position;
    for (int i = 0; i < BUFFER_SIZE; i++) {
      this.mix.samples[i] = this.file[Math.floorMod(end - BUFFER_SIZE + i, this.file.length)];
    }
  }
}
