/*
 * Stand-in for the LX Studio application and its window. It holds the GLX renderer and the UI
 * with its 3D preview, and in place of the window a console reads one command a line: picking the
 * pattern and effects, setting and triggering their parameters, showing a device's controls and
 * pressing their buttons, feeding audio, and reading back colors and 3D-preview draws.
 */
package heronarts.lx.studio;

import heronarts.glx.GLX;
import heronarts.glx.View;
import heronarts.glx.ui.UI2dComponent;
import heronarts.glx.ui.UI2dContainer;
import heronarts.glx.ui.UI3dComponent;
import heronarts.glx.ui.component.UIButton;
import heronarts.lx.LX;
import heronarts.lx.LXCategory;
import heronarts.lx.LXComponent;
import heronarts.lx.LXComponentName;
import heronarts.lx.LXDeviceComponent;
import heronarts.lx.color.LinkedColorParameter;
import heronarts.lx.effect.LXEffect;
import heronarts.lx.model.LXModel;
import heronarts.lx.model.LXPoint;
import heronarts.lx.parameter.BooleanParameter;
import heronarts.lx.parameter.LXListenableParameter;
import heronarts.lx.parameter.LXParameter;
import heronarts.lx.parameter.ObjectParameter;
import heronarts.lx.parameter.StringParameter;
import heronarts.lx.pattern.LXPattern;
import heronarts.lx.studio.ui.device.UIDevice;
import heronarts.lx.studio.ui.device.UIDeviceControls;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LXStudio extends LX {

  public static class UI extends heronarts.glx.ui.UI {
    /**
     * A plain list here; in LX Studio the preview is a window whose 3D components are drawn every
     * frame.
     */
    public final List<UI3dComponent> preview = new ArrayList<UI3dComponent>();

    public UI(GLX glx) {
      super(glx);
    }
  }

  public static final String USAGE = "commands: patterns | pattern NAME | effect NAME | params | set NAME VALUE"
    + " | trigger NAME | controls | click LABEL | audio FILE.wav | wait MS | colors [TAG] | preview | quit";

  public final GLX glx;
  public final UI ui;
  private UIDevice controls = null;

  public LXStudio() {
    this.glx = new GLX();
    this.ui = new UI(this.glx);
  }

  /**
   * Runs commands until quit or the end of input.
   */
  public void console(BufferedReader in, PrintStream out) throws IOException {
    out.println(USAGE);
    for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
      if (!line.isBlank()) {
        command(line.trim(), out);
      }
    }
  }

  public void command(String line, PrintStream out) {
    String[] words = line.split("\\s+", 2);
    String arg = (words.length > 1) ? words[1] : "";
    try {
      if (words[0].equals("wait")) {
        Thread.sleep(Long.parseLong(arg));
        return;
      }
      synchronized (this.engine) {
        run(words[0], arg, out);
      }
    } catch (Exception x) {
      out.println("error: " + x);
    }
  }

  private void run(String command, String arg, PrintStream out) throws Exception {
    switch (command) {
      case "patterns":
        for (Class<?> c : this.registeredPatterns) {
          out.println("pattern " + name(c) + category(c));
        }
        for (Class<?> c : this.registeredEffects) {
          out.println("effect " + name(c) + category(c));
        }
        break;
      case "pattern":
        LXPattern pattern = (LXPattern) device(this.registeredPatterns, this.engine.patterns, arg);
        this.engine.setActivePattern(pattern);
        closeControls();
        out.println("active pattern: " + name(pattern.getClass()));
        break;
      case "effect":
        LXEffect effect = (LXEffect) device(this.registeredEffects, this.engine.effects, arg);
        if (!this.engine.effects.contains(effect)) {
          this.engine.addEffect(effect);
        }
        effect.enabled.setValue(true);
        out.println("effect enabled: " + name(effect.getClass()));
        break;
      case "params":
        for (LXComponent device : devices()) {
          out.println(name(device.getClass()) + ":");
          device.getParameters().values().forEach(p -> out.println("  " + p.getLabel() + " = " + value(p)));
        }
        break;
      case "set":
        String[] tokens = arg.split("\\s+");
        for (int k = tokens.length - 1; k >= 1; k--) {
          LXParameter p = parameter(String.join(" ", Arrays.copyOfRange(tokens, 0, k)));
          if (p != null) {
            set(p, String.join(" ", Arrays.copyOfRange(tokens, k, tokens.length)));
            out.println(p.getLabel() + " = " + value(p));
            return;
          }
        }
        out.println("no parameter in: " + arg);
        break;
      case "trigger":
        LXParameter trigger = parameter(arg);
        if (trigger instanceof BooleanParameter) {
          ((BooleanParameter) trigger).setValue(true);
          out.println(trigger.getLabel() + " = " + value(trigger));
        } else {
          out.println("no trigger: " + arg);
        }
        break;
      case "controls":
        showControls(out);
        break;
      case "click":
        UIButton button = (this.controls == null) ? null : button(this.controls, arg);
        if (button == null) {
          out.println("no button: " + arg);
        } else if (!button.isEnabled()) {
          out.println("disabled: " + arg);
        } else {
          button.click();
          out.println("clicked: " + button.getLabel());
        }
        break;
      case "audio":
        this.engine.audio.input.open(new File(arg));
        out.println("audio: " + arg);
        break;
      case "colors":
        List<LXModel> models = arg.isEmpty() ? Arrays.asList(getModel().children) : getModel().sub(arg);
        for (LXModel m : models) {
          StringBuilder sb = new StringBuilder(m.toString()).append(":");
          for (LXPoint p : m.points) {
            sb.append(String.format(" %06x", this.engine.colors[p.index] & 0xffffff));
          }
          out.println(sb);
        }
        break;
      case "preview":
        View view = new View(this.glx, 0);
        for (UI3dComponent component : this.ui.preview) {
          component.onDraw(this.ui, view);
          out.println(component.getClass().getSimpleName() + ": " + this.glx.program.uniformFill.takeDraws() + " draws");
        }
        this.glx.frame();
        break;
      default:
        out.println(USAGE);
    }
  }

  public static String name(Class<?> c) {
    LXComponentName name = c.getAnnotation(LXComponentName.class);
    return (name != null) ? name.value() : c.getSimpleName().replaceAll("(Pattern|Effect)$", "");
  }

  private static String category(Class<?> c) {
    LXCategory category = c.getAnnotation(LXCategory.class);
    return (category != null) ? " (" + category.value() + ")" : "";
  }

  private static boolean matches(String name, String wanted) {
    return name.replace(" ", "").equalsIgnoreCase(wanted.replace(" ", ""));
  }

  /**
   * The running instance of the registered class with that name, made if there is none yet.
   */
  private LXDeviceComponent device(List<? extends Class<? extends LXDeviceComponent>> registered,
      List<? extends LXDeviceComponent> running, String wanted) throws Exception {
    for (Class<? extends LXDeviceComponent> c : registered) {
      if (matches(name(c), wanted)) {
        for (LXDeviceComponent device : running) {
          if (device.getClass() == c) {
            return device;
          }
        }
        return c.getConstructor(LX.class).newInstance(this);
      }
    }
    throw new IllegalArgumentException("not registered: " + wanted);
  }

  private List<LXComponent> devices() {
    List<LXComponent> devices = new ArrayList<LXComponent>();
    if (this.engine.getActivePattern() != null) {
      devices.add(this.engine.getActivePattern());
    }
    devices.addAll(this.engine.effects);
    devices.add(this.engine);
    return devices;
  }

  /**
   * A parameter of the active pattern, its effects or the engine, by label or by path.
   */
  private LXParameter parameter(String wanted) {
    for (LXComponent device : devices()) {
      for (var entry : device.getParameters().entrySet()) {
        if (matches(entry.getKey(), wanted) || matches(entry.getValue().getLabel(), wanted)) {
          return entry.getValue();
        }
      }
    }
    return null;
  }

  private static String value(LXParameter p) {
    return (p instanceof LXListenableParameter) ? ((LXListenableParameter) p).getString() : Double.toString(p.getValue());
  }

  private static void set(LXParameter p, String value) {
    if (p instanceof LinkedColorParameter) {
      String hex = value.replaceFirst("^(#|0x)", "");
      ((LinkedColorParameter) p).setColor((int) Long.parseLong((hex.length() <= 6 ? "ff" : "") + hex, 16));
    } else if (p instanceof StringParameter) {
      ((StringParameter) p).setValue(value);
    } else if (p instanceof BooleanParameter) {
      ((BooleanParameter) p).setValue(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("on"));
    } else if (p instanceof ObjectParameter) {
      Object[] options = ((ObjectParameter<?>) p).getObjects();
      for (int i = 0; i < options.length; i++) {
        if (matches(String.valueOf(options[i]), value)) {
          ((ObjectParameter<?>) p).setValue(i);
          return;
        }
      }
      throw new IllegalArgumentException("options: " + Arrays.toString(options));
    } else if (p instanceof LXListenableParameter) {
      ((LXListenableParameter) p).setValue(Double.parseDouble(value));
    } else {
      throw new IllegalArgumentException(p.getLabel() + " can not be set");
    }
  }

  /**
   * Builds the active pattern's device panel, as showing it in the window does, and lists it.
   */
  @SuppressWarnings("unchecked")
  private void showControls(PrintStream out) {
    closeControls();
    LXPattern pattern = this.engine.getActivePattern();
    if (!(pattern instanceof UIDeviceControls)) {
      out.println("no device controls");
      return;
    }
    this.controls = new UIDevice();
    ((UIDeviceControls<LXPattern>) pattern).buildDeviceControls(this.ui, this.controls, pattern);
    list(this.controls, out);
  }

  /**
   * The shown device panel belongs to the active pattern; it goes when the panel is rebuilt or
   * another pattern becomes active.
   */
  private void closeControls() {
    if (this.controls != null) {
      this.controls.dispose();
      this.controls = null;
    }
  }

  /**
   * The controls in a panel, in order: every component below it that is not a container.
   */
  private static List<UI2dComponent> controls(UI2dComponent component) {
    List<UI2dComponent> controls = new ArrayList<UI2dComponent>();
    if (component instanceof UI2dContainer) {
      ((UI2dContainer) component).children.forEach(child -> controls.addAll(controls(child)));
    } else {
      controls.add(component);
    }
    return controls;
  }

  private static void list(UI2dComponent panel, PrintStream out) {
    for (UI2dComponent c : controls(panel)) {
      out.println(c.getClass().getSimpleName() + " \"" + c.getLabel() + "\" " + (c.isEnabled() ? "enabled" : "disabled"));
    }
  }

  private static UIButton button(UI2dComponent panel, String label) {
    for (UI2dComponent c : controls(panel)) {
      if (c instanceof UIButton && matches(c.getLabel(), label)) {
        return (UIButton) c;
      }
    }
    return null;
  }
}
