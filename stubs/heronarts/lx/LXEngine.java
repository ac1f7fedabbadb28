/*
 * Stand-in for the LX engine: one channel that runs the active pattern and then its effects on
 * the color buffer, with the audio input, its meter, the tempo and the palette. frame() runs one
 * frame; start() runs frames in real time on the engine's own thread, about 60 a second. Both hold
 * this object's lock, which callers from other threads take too. Its parameters are the engine
 * meter's settings and the tempo.
 */
package heronarts.lx;

import heronarts.lx.audio.GraphicMeter;
import heronarts.lx.audio.LXAudioInput;
import heronarts.lx.color.LXColor;
import heronarts.lx.color.LXPalette;
import heronarts.lx.effect.LXEffect;
import heronarts.lx.pattern.LXPattern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LXEngine extends LXComponent {

  public static class Audio {
    public final LXAudioInput input = new LXAudioInput();
    public final GraphicMeter meter = new GraphicMeter(this.input.mix, 16);

    private Audio() {
      this.meter.start();
    }
  }

  private static final long FRAME_MS = 16;

  public final Audio audio = new Audio();
  public final Tempo tempo = new Tempo();
  public final LXPalette palette = new LXPalette();
  public final List<LXPattern> patterns = new ArrayList<LXPattern>();
  public final List<LXEffect> effects = new ArrayList<LXEffect>();
  public long nowMillis = System.currentTimeMillis();
  public int[] colors = new int[0];
  private double elapsedMs = 0;
  private final long startMillis = this.nowMillis;
  private LXPattern activePattern = null;
  private Thread thread = null;

  LXEngine(LX lx) {
    super(lx);
    addParameter("meterGain", this.audio.meter.gain);
    addParameter("meterRange", this.audio.meter.range);
    addParameter("meterAttack", this.audio.meter.attack);
    addParameter("meterRelease", this.audio.meter.release);
    addParameter("meterSlope", this.audio.meter.slope);
    addParameter("bpm", this.tempo.bpm);
  }

  public LXPattern getActivePattern() {
    return this.activePattern;
  }

  public synchronized void setActivePattern(LXPattern pattern) {
    if (!this.patterns.contains(pattern)) {
      this.patterns.add(pattern);
    }
    if (pattern != this.activePattern) {
      if (this.activePattern != null) {
        this.activePattern.onInactive();
      }
      this.activePattern = pattern;
      pattern.onActive();
    }
  }

  public synchronized void addEffect(LXEffect effect) {
    this.effects.add(effect);
  }

  public synchronized void frame(double deltaMs) {
    this.elapsedMs += deltaMs;
    this.nowMillis = this.startMillis + (long) this.elapsedMs;
    this.audio.input.loop(deltaMs);
    this.audio.meter.loop(deltaMs);
    this.tempo.loop(deltaMs);
    if (this.activePattern == null) {
      Arrays.fill(this.colors, LXColor.BLACK);
    } else {
      this.activePattern.loop(deltaMs);
      System.arraycopy(this.activePattern.getColors(), 0, this.colors, 0, this.colors.length);
    }
    for (LXEffect effect : this.effects) {
      if (effect.enabled.isOn()) {
        effect.loop(deltaMs, this.colors);
      }
    }
  }

  public void start() {
    this.thread = new Thread(() -> {
      long last = System.nanoTime();
      while (!Thread.currentThread().isInterrupted()) {
        try {
          Thread.sleep(FRAME_MS);
        } catch (InterruptedException ix) {
          break;
        }
        long now = System.nanoTime();
        try {
          frame((now - last) / 1e6);
        } catch (RuntimeException x) {
          LX.error(x, "Engine frame failed");
        }
        last = now;
      }
    }, "LX Engine");
    this.thread.setDaemon(true);
    this.thread.start();
  }

  public void stop() {
    if (this.thread != null) {
      this.thread.interrupt();
    }
  }
}
