/*
 * Replacement for the LX library's tempo: counts beats at its bpm as the engine runs and tells
 * its listeners of each one.
 */
package heronarts.lx;

import heronarts.lx.parameter.BoundedParameter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tempo {

  public interface Listener {
    public void onBeat(Tempo tempo, int beat);
  }

  public final BoundedParameter bpm = new BoundedParameter("BPM", 120, 20, 240);
  private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
  private double sinceBeatMs = 0;
  private int beat = 0;

  public void addListener(Listener listener) {
    this.listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    this.listeners.remove(listener);
  }

  public void loop(double deltaMs) {
    this.sinceBeatMs += deltaMs;
    double periodMs = 60000 / this.bpm.getValue();
    while (this.sinceBeatMs >= periodMs) {
      this.sinceBeatMs -= periodMs;
      ++this.beat;
      for (Listener listener : this.listeners) {
        listener.onBeat(this, this.beat);
      }
    }
  }
}
