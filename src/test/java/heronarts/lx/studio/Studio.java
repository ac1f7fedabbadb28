package heronarts.lx.studio;

import heronarts.lx.model.LXModel;
import heronarts.lx.model.LXPoint;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test harness: the program as it starts, driven through its console, with frames run by hand.
 */
public class Studio {
  public final VelbeNor lx = new VelbeNor();

  public String run(String... commands) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(bytes, true);
    for (String command : commands) {
      this.lx.command(command, out);
    }
    return bytes.toString();
  }

  public Studio frames(int count) {
    for (int i = 0; i < count; i++) {
      this.lx.engine.frame(16);
    }
    return this;
  }

  /**
   * The blue channel of each point of each submodel with the tag, in model order.
   */
  public int[] levels(String tag) {
    List<Integer> levels = new ArrayList<Integer>();
    for (LXModel m : this.lx.getModel().sub(tag)) {
      for (LXPoint p : m.points) {
        levels.add(this.lx.engine.colors[p.index] & 0xff);
      }
    }
    return levels.stream().mapToInt(Integer::intValue).toArray();
  }

  public int level(String tag) {
    return java.util.Arrays.stream(levels(tag)).max().orElse(0);
  }
}
