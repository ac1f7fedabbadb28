/*
 * Stand-in for the LX engine host: holds the model, the engine that runs on its own thread, the
 * registered pattern and effect classes, and the listeners told when the model changes.
 */
package heronarts.lx;

import heronarts.lx.effect.LXEffect;
import heronarts.lx.model.LXModel;
import heronarts.lx.pattern.LXPattern;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LX {

  public interface Listener {
    default public void modelGenerationChanged(LX lx, LXModel model) {}
  }

  public final LXEngine engine = new LXEngine(this);
  public final List<Class<? extends LXPattern>> registeredPatterns = new ArrayList<Class<? extends LXPattern>>();
  public final List<Class<? extends LXEffect>> registeredEffects = new ArrayList<Class<? extends LXEffect>>();
  private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
  private LXModel model = new LXModel(List.of(), List.of());

  public LXModel getModel() {
    return this.model;
  }

  public void setModel(LXModel model) {
    model.normalizePoints();
    synchronized (this.engine) {
      this.model = model;
      this.engine.colors = new int[model.size()];
    }
    for (Listener listener : this.listeners) {
      listener.modelGenerationChanged(this, model);
    }
  }

  public void addListener(Listener listener) {
    this.listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    this.listeners.remove(listener);
  }

  public void registerPattern(Class<? extends LXPattern> pattern) {
    this.registeredPatterns.add(pattern);
  }

  public void registerEffect(Class<? extends LXEffect> effect) {
    this.registeredEffects.add(effect);
  }

  public static void log(String message) {
    System.out.println("[LX] " + message);
  }

  public static void error(String message) {
    System.err.println("[LX ERROR] " + message);
  }

  /**
   * Prints only the exception's text, whereas LX also prints its stack trace.
   */
  public static void error(Exception exception, String message) {
    error(message + ": " + exception);
  }
}
