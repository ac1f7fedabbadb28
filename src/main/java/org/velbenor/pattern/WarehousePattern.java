/*
 * Splits the pattern's model view into sub-models found a set number of levels down, and lights
 * some of them at a time, each with its own AHDSR envelope built from shared parameters. The run
 * method refreshes a timestamp once per frame, then retires envelopes that have faded out. In Auto
 * mode it also turns off models that have run long enough and lights new ones once a start
 * interval has passed; in Manual and Sync modes it only sets a readiness flag. A manual trigger or
 * a tempo beat then calls _startTransition, which frees a slot and lights the next model. Five
 * lists share the model state: extracted models, models not in use, every live envelope, models
 * still lit, and models fading out.
 */
package org.velbenor.pattern;

import heronarts.glx.ui.UI2dComponent;
import heronarts.glx.ui.UI2dContainer;
import heronarts.glx.ui.component.UIButton;
import heronarts.glx.ui.component.UIColorControl;
import heronarts.glx.ui.component.UIDoubleBox;
import heronarts.glx.ui.component.UIDropMenu;
import heronarts.glx.ui.component.UIKnob;
import heronarts.glx.ui.component.UILabel;
import heronarts.glx.ui.vg.VGraphics;
import heronarts.lx.LX;
import heronarts.lx.LXCategory;
import heronarts.lx.LXComponentName;
import heronarts.lx.Tempo;
import heronarts.lx.color.LXColor;
import heronarts.lx.color.LinkedColorParameter;
import heronarts.lx.model.LXModel;
import heronarts.lx.modulator.AHDSREnvelope;
import heronarts.lx.parameter.BooleanParameter;
import heronarts.lx.parameter.BoundedParameter;
import heronarts.lx.parameter.CompoundParameter;
import heronarts.lx.parameter.DiscreteParameter;
import heronarts.lx.parameter.EnumParameter;
import heronarts.lx.parameter.FixedParameter;
import heronarts.lx.parameter.FunctionalParameter;
import heronarts.lx.parameter.LXParameter;
import heronarts.lx.parameter.StringParameter;
import heronarts.lx.parameter.TriggerParameter;
import heronarts.lx.pattern.LXPattern;
import heronarts.lx.studio.LXStudio;
import heronarts.lx.studio.ui.device.UIDevice;
import heronarts.lx.studio.ui.device.UIDeviceControls;
import heronarts.lx.utils.LXUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This pattern operates on higher-level "Model" sub-objects of an overall model.
 * The objects are lit up in order with up too X models being lit at once.
 * The pattern can operate in auto, manual or sync mode.  Auto turns models off and on at a steady pace.
 * Sync alternates models with each tempo pulse.
 */
@LXCategory("VelbeNor")
@LXComponentName("Warehouse")
public class WarehousePattern extends LXPattern implements LX.Listener, UIDeviceControls<WarehousePattern> {

  /**
   * Built in the constructor to call trySyncTransition on every beat; it is only registered with
   * the tempo while the pattern is active.
   */
  private Tempo.Listener tempoListener;

  public enum TransitionMode { AUTO("Auto"), MANUAL("Manual"), SYNC("Sync");
    public final String label;
    TransitionMode(String label) {
      this.label = label;
    }
    public String toString() { return this.label; }
  };

  /**
   * Guards onActive against adding the tempo listener twice, and tells dispose whether there is a
   * listener to remove.
   */
  private boolean isTempoListening = false;

  /**
   * Changing this in onParameterChanged clears readyToTransition, so a flag left over from the
   * previous mode cannot trigger a transition.
   */
  public final EnumParameter<TransitionMode> transitionMode = (EnumParameter<TransitionMode>) new EnumParameter<TransitionMode>("Mode", TransitionMode.AUTO).setWrappable(false);
  /**
   * tryManualTransition fires when either this or readyToTransition is on, so with this on the
   * Next trigger ignores the start interval.
   */
  public final BooleanParameter allowOverride = new BooleanParameter("Override", true).setDescription("True: in Manual transition mode, allow transition trigger at any time regardless of time delay.  True is better for manual, False is better for modulated");
  public final TriggerParameter manualTrigger = (TriggerParameter) new TriggerParameter("Next").setDescription("Fire the next transition in manual mode").setMappable(true);
  /**
   * Written every frame in Manual and Sync modes from readyToAdd(); Auto mode leaves it untouched.
   */
  public final BooleanParameter readyToTransition = new BooleanParameter("ReadyTransition", false).setDescription("True when the next model is ready to be lit.  Filters have been satisfied");
  public final DiscreteParameter modelDepth = new DiscreteParameter("Depth",1,1,4).setDescription("How many layers deep in the model to go before extracting models");
  /**
   * Set by refreshModels to the size of the extracted list; the device UI shows it with " found"
   * appended.
   */
  public final StringParameter numModelsFound = new StringParameter("Found", "0").setDescription("Number of models found in the current view and depth");
  public enum CycleMethod { SEQUENTIAL("Sequential"), RANDOM("Random");
    public final String label;
    CycleMethod(String label) {
      this.label = label;
    }
    public String toString() { return this.label; }
  };
  /**
   * Only SEQUENTIAL has its own branch in addNextModel; RANDOM falls through to the default
   * branch.
   */
  public final EnumParameter<CycleMethod> cycleMethod = new EnumParameter<CycleMethod>("Cycle", CycleMethod.SEQUENTIAL).setDescription("Method for selecting the next model to turn on.  Some methods will have additional variables.");
  public final BooleanParameter forward = new BooleanParameter("Forward", true).setDescription("For Sequential cycle method, true = forward, false = reverse");
  /**
   * Added to sequencePosition, a fraction of the list that wraps within one lap. With 10 models,
   * starting from 0 and with no variance, 0.3 gives indexes 3, 6, 9, then 1.2 wraps to 0.2 and
   * gives index 2.
   */
  public final CompoundParameter interval = new CompoundParameter("Interval", 0.3).setDescription("For Sequential cycle method, selects how far ahead in the list to jump each time.  0 = next, 1 = all the way around");
  /**
   * A uniform random amount in [-value, value] is added to each step on top of the interval.
   */
  public final CompoundParameter intervalVariance = new CompoundParameter("VarInterval", 0.02, 0, 0.3).setExponent(2).setDescription("For Sequential cycle method, adds random variability to the Interval parameter");

  private final CompoundParameter peak = new CompoundParameter("Peak", 1, 0, 1)
      .setUnits(LXParameter.Units.PERCENT_NORMALIZED)
      .setDescription("Peak Value");
  private final CompoundParameter delay =
    new CompoundParameter("Delay", 0, 0, 5000)
    .setExponent(2)
    .setUnits(LXParameter.Units.MILLISECONDS)
    .setDescription("Delay Time");

  private final CompoundParameter attack =
    new CompoundParameter("Attack", 500, 0, 5000)
    .setExponent(2)
    .setUnits(LXParameter.Units.MILLISECONDS)
    .setDescription("Attack Time");

  /**
   * Caps attack at half the run time. For example, speed 600 ms with attack 500 gives 300.
   */
  public final FunctionalParameter attackCalc = new FunctionalParameter() {
    public double getValue() {
      return LXUtils.min(attack.getValue(), speed.getValue()/2);
    }
  };

  private final CompoundParameter hold =
    new CompoundParameter("Hold", 0, 0, 5000)
    .setExponent(2)
    .setUnits(LXParameter.Units.MILLISECONDS)
    .setDescription("Hold Time");

  /**
   * Drops hold to zero when a third of the run time is shorter than the raw attack. For example,
   * speed 1200 with attack 500 compares 400 < 500 and returns 0.
   */
  public final FunctionalParameter holdCalc = new FunctionalParameter() {
      public double getValue() {
        return speed.getValue() / 3 < attack.getValue()
          ? 0
          : hold.getValue();
      }
    };

  private final CompoundParameter decay =
    new CompoundParameter("Decay", 1000, 0, 5000)
    .setExponent(2)
    .setUnits(LXParameter.Units.MILLISECONDS)
    .setDescription("Decay Time");

  /**
   * Caps decay at a third of the run time, so attack, hold and decay together stay within speed.
   */
  public final FunctionalParameter decayCalc = new FunctionalParameter() {
      public double getValue() {
        return LXUtils.min(decay.getValue(), speed.getValue()/3);
      }
    };

  private final CompoundParameter sustain =
    new CompoundParameter("Sustain", .9)
    .setUnits(LXParameter.Units.PERCENT_NORMALIZED)
    .setDescription("Sustain Level");

  private final CompoundParameter release =
    new CompoundParameter("Release", 1000, 0, 5000)
    .setExponent(2)
    .setUnits(LXParameter.Units.MILLISECONDS)
    .setDescription("Release Time");

  public final CompoundParameter shape =
    new CompoundParameter("Shape", 0, -1, 1)
      .setUnits(LXParameter.Units.PERCENT_NORMALIZED)
      .setPolarity(LXParameter.Polarity.BIPOLAR)
      .setDescription("Shape of the envelope response curves");

  /**
   * Maps shape in [-1, 1] to an envelope curve exponent in [1/3, 3]. Shape 0.5 gives 2, shape -0.5
   * gives 1/2, and 0 gives 1.
   */
  private final FunctionalParameter shapePow = new FunctionalParameter("Shape") {
    public double getValue() {
      double s = shape.getValue();
      if (s > 0) {
        return LXUtils.lerp(1, 3, s);
      } else {
        return 1 / LXUtils.lerp(1, 3, -s);
      }
    }
  };

  /**
   * How long, in ms, Auto mode keeps a model lit before it may turn it off. It also feeds
   * getStartInterval.
   */
  public final CompoundParameter speed = new CompoundParameter("Speed", 2000, 120000, 10)
    .setExponent(4)
    .setNormalizationCurve(BoundedParameter.NormalizationCurve.REVERSE)
    .setUnits(LXParameter.Units.MILLISECONDS_RAW)
    .setDescription("Run speed slow -> fast.  Value is length of time (in ms) for each model to stay lit");
  /**
   * Added to speed before dividing by the lit count in getStartInterval, so it stretches the gap
   * between starts.
   */
  public final CompoundParameter minOffTime = new CompoundParameter("MinOff", 50, 0, 30000)
    .setExponent(4)
    .setUnits(LXParameter.Units.MILLISECONDS_RAW)
    .setDescription("Minimum number of milliseconds before a new model can turn on");
  /**
   * Integer parameter built on a 0..1 compound parameter. The top bound is stored as max + 0.999,
   * so the highest integer gets a full slice of the normalized range when values are truncated.
   * With min 1 and max 3, normalized 1.0 gives (int)3.999 = 3 and 0.5 gives (int)2.4995 = 2.
   */
  public class IntCompoundParameter extends CompoundParameter implements Formatter {
    private double min = 0;
    private double max = 0.999;
    private double range = max - min;

    /**
     * The field defaults are in place before setRange runs, so the first setRange reads 0 and
     * constrains it to the new min; reset then applies the real starting value.
     */
    public IntCompoundParameter(String label, int value, int min, int max) {
      super(label, 0, 0, 1);
      setRange(min, max);
      reset(getNormalized(value));
      setFormatter(this);
    }

    /**
     * Keeps the current lower bound. refreshModels calls this whenever the model count changes.
     */
    public IntCompoundParameter setMax(int max) {
      return setRange((int)min, max);
    }
    /**
     * Reads the current integer before changing the bounds and writes it back afterwards, so the
     * chosen count survives a range change, clamped to the new bounds.
     */
    public IntCompoundParameter setRange(int min, int max) {
      if (max < min) {
        throw new IllegalArgumentException("IntCompoundParameter must have range of at least 1");
      }
      int value = getValuei();
      this.min = min;
      this.max = max + 0.999;
      this.range = this.max - this.min;
      setValue(value);
      return this;
    }

    /**
     * Passing an int selects this overload, which treats the argument as an integer in range, not
     * as a normalized value.
     */
    public IntCompoundParameter setValue(int value) {
      setNormalized(getNormalized(value));
      return this;
    }

    public int getValuei() {
      return getValuei(getNormalized());
    }

    /**
     * Truncation, not rounding, maps a normalized value to an integer, which is why the top bound
     * carries the extra 0.999.
     */
    public int getValuei(double normalized) {
      return (int) (min + normalized*range);
    }

    /**
     * Out-of-range integers are clamped first; (int) on the stored max drops the 0.999, so the top
     * integer is allowed.
     */
    protected double getNormalized(int valuei) {
      valuei = LXUtils.constrain(valuei, (int)min, (int)max);
      return (valuei - min) / range;
    }
    public String format(double value) {
      // The double field range here hides the parent's field, so super.range is needed to reach
      // the parent's range and turn a raw value into a normalized one.
      return Integer.toString(getValuei(super.range.getNormalized(value)));
    }
    public String toString() {
      return Integer.toString(getValuei());
    }
  }
  /**
   * Starts fixed at 1..1; refreshModels widens the upper bound to the number of models found.
   */
  public final IntCompoundParameter maxLitModels = (IntCompoundParameter) new IntCompoundParameter("NumVisible", 1, 1, 1).setDescription("The maximum number of models that can be lit at once");
  public final LinkedColorParameter color = new LinkedColorParameter("Color", LXColor.WHITE).setDescription("Output color");

  /**
   * Every model extracted from the view at the chosen depth, in tree order; the sequential cycle
   * indexes into this list.
   */
  protected final List<LXModel> models = new LinkedList<LXModel>();
  /**
   * Models not lit or fading. Random picks prefer this list, and a model returns to it once its
   * envelope completes.
   */
  protected final List<LXModel> availableModels = new LinkedList<LXModel>();
  /**
   * Every LitModel whose envelope is still live, lit or fading out; run paints from this list so
   * release tails stay visible.
   */
  protected final List<LitModel> allActive = new ArrayList<LitModel>();
  /**
   * Models turned on and not yet off, oldest first. Both turn-off paths take from the front.
   */
  protected final List<LitModel> litModels = new ArrayList<LitModel>();
  protected final List<LitModel> readyToFinishModels = new ArrayList<LitModel>();
  /**
   * Models turned off and waiting for their envelope to return to its initial level before
   * disposal.
   */
  protected final List<LitModel> decayingModels = new ArrayList<LitModel>();

  public WarehousePattern(LX lx) {
    super(lx);
    addParameter("transitionMode", this.transitionMode);
    addParameter("allowOverride", this.allowOverride);
    addParameter("manualTrigger", this.manualTrigger);
    addParameter("speed", this.speed);
    addParameter("minOffTime", this.minOffTime);
    addParameter("modelDepth", this.modelDepth);
    addParameter("found", this.numModelsFound);
    addParameter("maxLitModels", this.maxLitModels);
    addParameter("cycleMethod", this.cycleMethod);
    addParameter("forward", this.forward);
    addParameter("interval", this.interval);
    addParameter("intervalVariance", this.intervalVariance);
    addParameter("delay", this.delay);
    addParameter("attack", this.attack);
    addParameter("hold", this.hold);
    addParameter("decay", this.decay);
    addParameter("sustain", this.sustain);
    addParameter("release", this.release);
    addParameter("shape", this.shape);
    addParameter("peak", this.peak);
    addParameter("color", this.color);
    addParameter("readyToTransition", this.readyToTransition);

    // Registers for model-generation changes so the extracted list follows model edits; dispose
    // removes it.
    this.lx.addListener(this);
    this.tempoListener = new Tempo.Listener() {
      public void onBeat(Tempo tempo, int beat) {
        trySyncTransition();
      }
    };
    // Fills the model lists at construction, since no parameter change has happened yet.
    refreshModels();
  }

  @Override
  public void onActive() {
    super.onActive();
    if (!this.isTempoListening) {
      // The tempo listener is attached only while active, so Sync transitions stop when the
      // pattern is inactive.
      this.lx.engine.tempo.addListener(this.tempoListener);
      this.isTempoListening = true;
    }
  }

  @Override
  public void onInactive() {
    this.lx.engine.tempo.removeListener(this.tempoListener);
    this.isTempoListening = false;
  }

  @Override
  public void onParameterChanged(LXParameter p) {
    // A change of view or depth alters which sub-models exist, so the lists are rebuilt.
    if ((p == this.view) || (p == this.modelDepth)) {
      refreshModels();
    } else if (p == this.manualTrigger) {
      // Only the on edge of the trigger starts a transition.
      if (this.manualTrigger.isOn()) {
        tryManualTransition();
      }
    } else if (p == this.transitionMode) {
      this.readyToTransition.setValue(false);
    }
  }

  @Override
  public void modelGenerationChanged(LX lx, LXModel model) {
    refreshModels();
  }

  /**
   * Rebuilds models and refills availableModels with the whole list. LitModels already running are
   * left alone. With zero models the lit-count maximum is still set to 1, because the parameter
   * needs a range of at least 1.
   */
  protected void refreshModels() {
    this.models.clear();
    this.availableModels.clear();
    int depth = this.modelDepth.getValuei();
    extractModels(this.models, getModelView(), depth);
    this.availableModels.addAll(this.models);
    int size = this.models.size();
    this.maxLitModels.setMax(LXUtils.max(size, 1));
    this.numModelsFound.setValue(Integer.toString(size));
  }

  /**
   * Recurses until depth reaches zero or a model has no children, adding that model itself. Depth
   * 2 on a model with 3 children, each holding 4 children, yields 12 models; a childless child is
   * added as it stands.
   */
  protected void extractModels(List<LXModel> toList, LXModel fromModel, int depth) {
    if (depth <= 0 || fromModel.children.length <= 0) {
      toList.add(fromModel);
    } else {
      for (LXModel child : fromModel.children) {
        extractModels(toList, child, depth - 1);
      }
    }
  }

  /**
   * Time of the latest start; readyToAdd and Auto turn-off both wait until getStartInterval has
   * passed since this.
   */
  private long lastAddedTime = 0L;
  private long lastOffTime = 0L;

  protected void run(double deltaMs) {
    clearColors();
    // Must run before any now() call so every time check in this frame uses the same timestamp.
    updateNow();
    TransitionMode transitionMode = this.transitionMode.getEnum();
    for (LitModel lit : this.allActive) {
      lit.refreshState();
    }

    // Iterates backwards because completed entries are removed during the loop.
    for (int i = decayingModels.size()-1; i >= 0; i--) {
      LitModel d = decayingModels.get(i);
      if (d.isCompleted()) {
        this.decayingModels.remove(d);
        this.allActive.remove(d);
        // A model returns to the pool only if a refresh has not dropped it from models and it is
        // not already there, so no duplicates build up.
        if (this.models.contains(d.model) && !this.availableModels.contains(d.model)) {
          this.availableModels.add(d.model);
        }
        // Removes the envelope modulator from the pattern; the LitModel is not used again.
        d.dispose();
      }
    }

    if (transitionMode == TransitionMode.AUTO) {

      if (this.lastAddedTime + getStartInterval() < now()) {
        // Turn models off
        int numToTurnOff = LXUtils.max(1, litModels.size() - maxLitModels.getValuei() + 1);
        long runTime = (long)this.speed.getValue();
        // The index only advances when nothing is removed, because a removal shifts the next entry
        // into slot i. Only models lit longer than speed are turned off.
        for (int i = 0; numToTurnOff > 0 && i < this.litModels.size(); ) {
          LitModel lit = this.litModels.get(i);
          if (lit.isRunning() && (lit.startTime + runTime) < now()) {
            lit.turnOff();
            this.lastOffTime = now();
            this.litModels.remove(lit);
            this.decayingModels.add(lit);
            numToTurnOff--;
          } else {
            i++;
          }
        }
      }

      // Turn models on
      if (readyToAdd()) {
        next();
      }
    } else {
      // Manual and Sync modes only report readiness here; the actual start comes from the trigger
      // or a tempo beat.
      this.readyToTransition.setValue(readyToAdd());
    }

    // Update colors
    for (LitModel lit : this.allActive) {
      // The envelope level, 0..1, scales the output color for that model.
      setColor(lit.model, getColor(lit.envelope.getValue()));
    }
  }

  /**
   * Needs at least one model and the start interval elapsed. A free slot is also needed except in
   * Manual mode, where _startTransition frees one itself.
   */
  protected boolean readyToAdd() {
    return (this.models.size() > 0) &&
      ((this.litModels.size() < maxLitModels.getValuei()) || (this.transitionMode.getEnum() == TransitionMode.MANUAL)) &&
      (this.lastAddedTime + getStartInterval() < now());
  }

  /**
   * Spreads starts evenly across the lit slots. For example, speed 2000, min-off 50 and 3 slots
   * give 2050 / 3 = 683 ms.
   */
  protected long getStartInterval() {
    return (long)((this.speed.getValue() + this.minOffTime.getValue()) / maxLitModels.getValuei());
  }

  protected void tryManualTransition() {
    if (this.transitionMode.getEnum() == TransitionMode.MANUAL && (this.readyToTransition.isOn() || allowOverride.isOn())) {
      _startTransition();
    }
  }

  protected void trySyncTransition() {
    if (this.transitionMode.getEnum() == TransitionMode.SYNC) {
      _startTransition();
    }
  }

  /**
   * Turns off the oldest lit models until one slot is free, clears the readiness flag, and fills
   * slots through next(). With max 2 and 2 lit, one is turned off.
   */
  protected void _startTransition() {
    int targetLitSize = maxLitModels.getValuei() - 1;
    while (this.litModels.size() > targetLitSize) {
      LitModel lit = this.litModels.get(0);
      lit.turnOff();
      this.lastOffTime = now();
      this.litModels.remove(lit);
      this.decayingModels.add(lit);
    }
    this.readyToTransition.setValue(false);
    next();
  }

  protected void next() {
    this.lastAddedTime = now();
    // Fills every free slot but asks for no more models than exist. With an empty model list the
    // loop never runs, so addNextModel's null result is not reached from here.
    for (int i = LXUtils.min(maxLitModels.getValuei() - this.litModels.size(), this.models.size()); i > 0; i--) {
      LitModel lit = addNextModel();
      this.availableModels.remove(lit.model);
      this.allActive.add(lit);
      this.litModels.add(lit);
      lit.turnOn();
    }
  }


  /**
   * Current position as a fraction of the model list, kept between calls to give the sequential
   * walk.
   */
  private double sequencePosition = 0;
  /**
   * Frame timestamp in ms, set once per frame by updateNow.
   */
  private long _now;

  protected LitModel addNextModel() {
    this.lastAddedTime = now();
    // The sequential branch picks from models and ignores availableModels, so it can choose a
    // model that is already lit.
    switch (this.cycleMethod.getEnum()) {
      case SEQUENTIAL: {
        int seqSize = models.size();
        if (seqSize == 0) {
          return null;
        }
        double intervalAmt = this.interval.getValue() * (forward.isOn() ? 1 : -1);
        double variance = intervalVariance.getValue();
        sequencePosition += intervalAmt + LXUtils.random(-variance, variance);
        sequencePosition = LXUtils.wrapn(sequencePosition);
        // Scales the wrapped fraction to an index and clamps it, so a position that rounds to the
        // list size still maps to the last model.
        int seqIndex = (int)LXUtils.constrain(sequencePosition*seqSize, 0, seqSize - 1);
        return new LitModel(models.get(seqIndex));
      }
      default: {
        List<LXModel> source;
        // Random picks fall back to the full list when every model is in use.
        if (this.availableModels.size() > 0) {
          source = availableModels;
        } else {
          source = models;
        }
        int modelsSize = source.size();
        if (modelsSize > 0) {
          int randomIndex = LXUtils.randomi(modelsSize - 1);
          LXModel m = source.get(randomIndex);
          return new LitModel(m);
        } else {
          return null;
        }
      }
    }
  }

  protected boolean isActive(LXModel model) {
    for (LitModel lit : this.litModels) {
      if (lit.model == model) {
        return true;
      }
    }
    return false;
  }

  // encapsulates a 'lit' instance of a LXModel.  Sets up the envelope modulator and progresses until the lighting is complete.
  protected class LitModel {
    /**
     * Initial level of each envelope, and also the value refreshState waits for to mark the model
     * completed.
     */
    private final static double INITIAL = 0;

    public final LXModel model;
    public final AHDSREnvelope envelope;
    private boolean started = false;
    private boolean stopped = false;
    private boolean completed = false;
    public long startTime;
    public long stopTime;

    public LitModel(LXModel model) {
      this.model = model;
      // The envelope reads the pattern's shared parameters, including the speed-capped attack,
      // hold and decay. Edits therefore apply at once to every lit model.
      this.envelope = new AHDSREnvelope(
        "envelope",
        delay,
        attackCalc,
        holdCalc,
        decayCalc,
        sustain,
        release,
        new FixedParameter(INITIAL),
        peak);
      this.envelope.resetMode.setValue(true);
      this.envelope.setShape(shapePow);
      // Registers the envelope with the pattern so it runs each frame; dispose must remove it
      // again.
      startModulator(this.envelope);
    }

    public void turnOn() {
      // startTime feeds Auto mode's check of whether a model has run longer than speed.
      this.startTime = now();
      this.started = true;
      this.envelope.engage.setValue(true);
    }

    public boolean isRunning() {
      return this.started && !this.stopped;
    }

    public void turnOff() {
      this.stopTime = now();
      this.stopped = true;
      // Releasing engage starts the envelope's release stage toward its initial level.
      this.envelope.engage.setValue(false);
    }


    public void refreshState() {
      // Completion needs both a turn-off and the envelope level exactly back at INITIAL, so a
      // model is not retired in mid-release.
      if (this.stopped && this.envelope.getValue() == INITIAL) {
        this.completed = true;
      }
    }

    public boolean isCompleted() {
      return this.completed;
    }

    public void dispose() {
      removeModulator(this.envelope);
    }
  }

  protected int getColor(double level) {
    return scaleBrightness(this.color.calcColor(), level);
  }

  /**
   * Multiplies the color by a gray of the given level at full blend. Level 1 keeps the color and
   * level 0 gives black.
   */
  public static int scaleBrightness(int src, double amount) {
    return LXColor.multiply(src, LXColor.grayn(amount), 256);
  }


  protected void updateNow() {
    this._now = System.currentTimeMillis();
  }

  protected long now() {
    return this._now;
  }

  static void log(String message) {
    LX.log(message);
  }


  @Override
  public void dispose() {
    // Removes the LX listener added in the constructor, and the tempo listener only if it is still
    // attached.
    this.lx.removeListener(this);
    if (isTempoListening) {
      this.lx.engine.tempo.removeListener(this.tempoListener);
    }
    super.dispose();
  }

  /**
   * Width of the envelope column; the value boxes use it minus 13 to leave room for the row label.
   */
  private final int ENVELOPE_COL_WIDTH = 75;

  /**
   * Lays out the device panel as columns, one per control group. The listeners at the end pass
   * true, so each runs once at once to set the initial enabled states and label.
   */
  public void buildDeviceControls(final LXStudio.UI ui, UIDevice uiDevice, final WarehousePattern device) {
    uiDevice.setLayout(UI2dContainer.Layout.HORIZONTAL, 4);
    int rowSpacing = 4;
    int selWidth = 70;

    UIButton override;
    UIButton next;
    addColumn(uiDevice, "Transition",
      newDropMenu(this.transitionMode).setDirection(UIDropMenu.Direction.DOWN).setMappable(true),
      override = newButton(this.allowOverride).setTriggerable(true),
      next = (UIButton)(newButton(this.manualTrigger).setTriggerable(true).setHeight(32).setTextAlignment(VGraphics.Align.CENTER, VGraphics.Align.MIDDLE))
    ).setChildSpacing(4);

    UIKnob speed;
    UIDoubleBox minOff;
    addColumn(uiDevice, "Auto",
      speed = newKnob(this.speed),
      minOff = (UIDoubleBox)newDoubleBox(this.minOffTime).setTopMargin(4),
      controlLabel(ui, this.minOffTime.getLabel()).setTopMargin(-2)
    ).setChildSpacing(4);

    UILabel found;
    addColumn(uiDevice,
      sectionLabel("Selection").setWidth(selWidth),
      newDropMenu(this.view).setWidth(selWidth),
      controlLabel(ui, "View").setWidth(selWidth).setTopMargin(-3).setBottomMargin(5),
      newKnob(this.modelDepth),
      found = (UILabel)controlLabel(ui, "").setFont(ui.theme.getLabelFont()).setTopMargin(2).setBottomMargin(2).setWidth(selWidth),
      newKnob(this.maxLitModels)
      ).setChildSpacing(4).setWidth(selWidth).setLeftMargin(1);

    UIButton forward;
    UIKnob interval;
    UIKnob intervalVar;
    addColumn(uiDevice, "Sequence",
      newDropMenu(this.cycleMethod).setDirection(UIDropMenu.Direction.UP),
      forward = newButton(this.forward).setTriggerable(true),
      interval = newKnob(this.interval),
      intervalVar = newKnob(this.intervalVariance)
    ).setChildSpacing(4);

    addColumn(uiDevice,
      sectionLabel("Envelope", ENVELOPE_COL_WIDTH).setBottomMargin(2),
      addEnvelopeRow(ui, "A", this.attack),
      addEnvelopeRow(ui, "H", this.hold),
      addEnvelopeRow(ui, "D", this.decay),
      addEnvelopeRow(ui, "S", this.sustain),
      addEnvelopeRow(ui, "R", this.release),
      addEnvelopeRow(ui, "S", this.shape).setTopMargin(6),
      addEnvelopeRow(ui, "P", this.peak)
    ).setChildSpacing(2).setWidth(ENVELOPE_COL_WIDTH).setLeftMargin(4);

    addColumn(uiDevice, "Output",
      new UIColorControl(6, 0, this.color)
    ).setChildSpacing(4);

    // Contextual disable/enable
    uiDevice.addListener(this.cycleMethod, p -> {
      boolean on = this.cycleMethod.getEnum() == CycleMethod.SEQUENTIAL;
      forward.setEnabled(on);
      interval.setEnabled(on);
      intervalVar.setEnabled(on);
    }, true);

    // Speed and min-off only drive Auto mode, while Override and Next only act in Manual mode.
    uiDevice.addListener(this.transitionMode, p -> {
      TransitionMode transitionMode = this.transitionMode.getEnum();
      speed.setEnabled(transitionMode == TransitionMode.AUTO);
      minOff.setEnabled(transitionMode == TransitionMode.AUTO);
      override.setEnabled(transitionMode == TransitionMode.MANUAL);
      next.setEnabled(transitionMode == TransitionMode.MANUAL);
    }, true);

    // Keep the 'found' label up to date
    uiDevice.addListener(this.numModelsFound, p -> found.setLabel(this.numModelsFound.getString() + " found"), true);

  }

  /**
   * One envelope row, made of a short letter label followed by a value box for the parameter.
   */
  UI2dComponent addEnvelopeRow(LXStudio.UI ui, String label, BoundedParameter p) {
    return UI2dContainer.newHorizontalContainer(16, 2,
      new UILabel(9, 11, label).setFont(ui.theme.getControlFont()),
      newDoubleBox(p).setWidth(ENVELOPE_COL_WIDTH-13)
    );
  }
}
