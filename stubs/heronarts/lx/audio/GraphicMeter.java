/*
 * Replacement for the LX library's graphic meter: splits the latest audio buffer into frequency
 * bands spaced evenly in octaves from 40 Hz up to 16 kHz (or half the sample rate), through a
 * Hann-windowed FFT. A band's level in dB, plus gain and slope (dB per octave above the lowest
 * band), maps onto 0 to 1 over range dB below full scale; levels rise over attack ms and fall over
 * release ms. Its value is the mean of the bands.
 */
package heronarts.lx.audio;

import heronarts.lx.modulator.LXModulator;
import heronarts.lx.parameter.CompoundParameter;
import heronarts.lx.utils.LXUtils;

public class GraphicMeter extends LXModulator {
  private static final double MIN_HZ = 40;
  private static final double MAX_HZ = 16000;

  public final CompoundParameter gain = new CompoundParameter("Gain", 0, -48, 48);
  public final CompoundParameter range = new CompoundParameter("Range", 48, 6, 96);
  public final CompoundParameter attack = new CompoundParameter("Attack", 10, 0, 1000);
  public final CompoundParameter release = new CompoundParameter("Release", 100, 0, 2000);
  public final CompoundParameter slope = new CompoundParameter("Slope", 0, -12, 12);
  public final int numBands;

  private final LXAudioInput.Buffer buffer;
  private final float[] bands;
  private final double[] re = new double[LXAudioInput.BUFFER_SIZE];
  private final double[] im = new double[LXAudioInput.BUFFER_SIZE];
  private final double[] window = new double[LXAudioInput.BUFFER_SIZE];
  private double windowSquares = 0;

  public GraphicMeter(LXAudioInput.Buffer buffer, int numBands) {
    super("Meter");
    this.buffer = buffer;
    this.numBands = numBands;
    this.bands = new float[numBands];
    int n = LXAudioInput.BUFFER_SIZE;
    for (int i = 0; i < n; i++) {
      this.window[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (n - 1));
      this.windowSquares += this.window[i] * this.window[i];
    }
  }

  public float getBandf(int i) {
    return this.bands[i];
  }

  @Override
  protected double computeValue(double deltaMs) {
    int n = LXAudioInput.BUFFER_SIZE;
    for (int i = 0; i < n; i++) {
      this.re[i] = this.buffer.samples[i] * this.window[i];
      this.im[i] = 0;
    }
    fft(this.re, this.im);

    double binHz = this.buffer.sampleRate / n;
    double topHz = Math.min(MAX_HZ, this.buffer.sampleRate / 2);
    double octaves = Math.log(topHz / MIN_HZ) / Math.log(2);
    double sum = 0;
    for (int b = 0; b < this.numBands; b++) {
      double lowHz = MIN_HZ * Math.pow(2, octaves * b / this.numBands);
      double highHz = MIN_HZ * Math.pow(2, octaves * (b + 1) / this.numBands);
      int first = Math.max(1, (int) Math.ceil(lowHz / binHz));
      int last = Math.max(first, (int) Math.ceil(highHz / binHz) - 1);
      double power = 0;
      for (int k = first; k <= Math.min(last, n / 2 - 1); k++) {
        power += this.re[k] * this.re[k] + this.im[k] * this.im[k];
      }
      // A sine of amplitude A puts N * sum(w^2) * A^2 / 4 into the bins of positive frequency.
      double amplitude = 2 * Math.sqrt(power / (n * this.windowSquares));
      double db = 20 * Math.log10(Math.max(amplitude, 1e-9)) + this.gain.getValue()
        + this.slope.getValue() * octaves * b / this.numBands;
      double target = LXUtils.constrain(1 + db / this.range.getValue(), 0, 1);
      double timeMs = (target > this.bands[b]) ? this.attack.getValue() : this.release.getValue();
      double amount = (timeMs <= 0) ? 1 : 1 - Math.exp(-deltaMs / timeMs);
      this.bands[b] += (float) ((target - this.bands[b]) * amount);
      sum += this.bands[b];
    }
    return sum / this.numBands;
  }

  /**
   * In-place radix-2 FFT; the length is a power of two.
   */
  private static void fft(double[] re, double[] im) {
    int n = re.length;
    for (int i = 1, j = 0; i < n; i++) {
      int bit = n >> 1;
      for (; (j & bit) != 0; bit >>= 1) {
        j ^= bit;
      }
      j ^= bit;
      if (i < j) {
        double t = re[i]; re[i] = re[j]; re[j] = t;
        t = im[i]; im[i] = im[j]; im[j] = t;
      }
    }
    for (int len = 2; len <= n; len <<= 1) {
      double angle = -2 * Math.PI / len;
      for (int i = 0; i < n; i += len) {
        for (int k = 0; k < len / 2; k++) {
          double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
          int a = i + k, b = a + len / 2;
          double xr = re[b] * wr - im[b] * wi, xi = re[b] * wi + im[b] * wr;
          re[b] = re[a] - xr; im[b] = im[a] - xi;
          re[a] += xr; im[a] += xi;
        }
      }
    }
  }
}
