/*
 * Draws a live audio spectrum across the model as colored bars topped by peak markers, with one
 * band for each slice of the rotated x axis. The constructor registers the controls and subscribes
 * to the engine's shared meter. That meter's gain, range, attack, release and slope are copied
 * onto two private GraphicMeter modulators built on the audio input mix: one drives the bars, and
 * the other, given extra release by the sustain control, drives the slower-falling peaks. Changing
 * the band count rebuilds both meters. Each frame, run reads both meters and colors points by band
 * and height; dispose unsubscribes and detaches the meters.
 */
package org.velbenor.pattern;

import heronarts.lx.LX;
import heronarts.lx.LXCategory;
import heronarts.lx.LXComponentName;
import heronarts.lx.audio.GraphicMeter;
import heronarts.lx.color.LXColor;
import heronarts.lx.color.LinkedColorParameter;
import heronarts.lx.model.LXPoint;
import heronarts.lx.parameter.BooleanParameter;
import heronarts.lx.parameter.BoundedParameter;
import heronarts.lx.parameter.CompoundParameter;
import heronarts.lx.parameter.DiscreteParameter;
import heronarts.lx.parameter.LXParameter;
import heronarts.lx.pattern.LXPattern;
import heronarts.lx.transform.LXParameterizedMatrix;
import heronarts.lx.utils.LXUtils;

@LXCategory("Audio")
@LXComponentName("Audio Meter")
public class AudioMeterPattern extends LXPattern {

    /**
     * Sets the band count for both private meters; any change goes through onParameterChanged to
     * createMeters, which replaces both modulators.
     */
    public final DiscreteParameter numBands =
            new DiscreteParameter("NumBands", 15, 1, 50)
                    .setDescription("Number of bands in the audio meter.  Do not change this frequently, it rebuilds the meter each time.");

    public final BooleanParameter showBars =
            new BooleanParameter("Bars", true)
                    .setDescription("Show/Hide the meter bars");

    public final BooleanParameter showPeaks =
            new BooleanParameter("Peaks", true)
                    .setDescription("Show/Hide the meter peaks");

    public final LinkedColorParameter barColor =
            new LinkedColorParameter("BarClr", LXColor.RED)
                    .setDescription("Color of the bars");

    public final LinkedColorParameter peakColor =
            new LinkedColorParameter("PeakClr", LXColor.WHITE)
                    .setDescription("Color of the peaks");

    /**
     * Height of each peak marker in the normalized 0–1 meter range; run subtracts it from the peak
     * level to find the marker's lower edge.
     */
    public CompoundParameter peakSize =
            new CompoundParameter("PeakSize", .05, .001, .5)
                    .setDescription("Size of the peaks")
                    .setExponent(2);

    /**
     * Milliseconds added to the shared meter's release, applied to the peak meter only, so peaks
     * fall more slowly than bars.
     */
    public final BoundedParameter peakSustain =
            new BoundedParameter("Sustain", 100, 0, 1000)
                    .setDescription("Additional release time for peaks over meter response")
                    .setExponent(2)
                    .setUnits(LXParameter.Units.MILLISECONDS);

    public final BooleanParameter mirror =
            new BooleanParameter("Mirror", false)
                    .setDescription("Mirror the output across the center");

    public final BooleanParameter invert =
            new BooleanParameter("Invert", false)
                    .setDescription("Invert the display, particularly effective when combined with Mirror");

    public final CompoundParameter yaw = new CompoundParameter("Yaw", 0, 0, 360)
            .setWrappable(true)
            .setUnits(LXParameter.Units.DEGREES)
            .setDescription("Yaw rotation");

    public final CompoundParameter pitch = new CompoundParameter("Pitch", 0, 0, 360)
            .setWrappable(true)
            .setUnits(LXParameter.Units.DEGREES)
            .setDescription("Pitch rotation");

    public final CompoundParameter roll = new CompoundParameter("Roll", 0, 0, 360)
            .setWrappable(true)
            .setUnits(LXParameter.Units.DEGREES)
            .setDescription("Roll rotation");

    /**
     * The shared engine meter; this pattern never reads its levels, it only copies its settings
     * onto its own two meters and listens for changes to them.
     */
    protected final GraphicMeter meter;

    /**
     * Replaced whenever the band count changes, so these fields are not final.
     */
    protected GraphicMeter meterBars;
    protected GraphicMeter meterPeaks;

    /**
     * Holds yaw, pitch and roll so that run can rebuild the rotation each frame and map points
     * through it.
     */
    private final LXParameterizedMatrix transform = new LXParameterizedMatrix();

    public AudioMeterPattern(LX lx) {
        super(lx);
        addParameter("numBands", this.numBands);
        addParameter("mirror", this.mirror);
        addParameter("invert", this.invert);
        addParameter("showPeaks", this.showPeaks);
        addParameter("showBars", this.showBars);
        addParameter("peakSize", this.peakSize);
        addParameter("peakDelay", this.peakSustain);

        addParameter("peakColor", this.peakColor);
        addParameter("barColor", this.barColor);

        addParameter("yaw", this.yaw);
        addParameter("pitch", this.pitch);
        addParameter("roll", this.roll);

        this.transform.addParameter(this.yaw);
        this.transform.addParameter(this.pitch);
        this.transform.addParameter(this.roll);

        // Listeners go on the shared meter's parameters so that edits made there are copied here;
        // dispose removes each one.
        this.meter = lx.engine.audio.meter;
        this.meter.gain.addListener(this);
        this.meter.range.addListener(this);
        this.meter.attack.addListener(this);
        this.meter.release.addListener(this);
        this.meter.slope.addListener(this);

        // Must come last: the setters it calls read the shared meter assigned above and write into
        // the meters it creates.
        createMeters();
    }

    /**
     * Receives changes both from this pattern's own parameters and from the shared meter
     * parameters it subscribed to.
     */
    @Override
    public void onParameterChanged(LXParameter p) {
        if (p == this.numBands) {
            createMeters();
        } else if (p == this.meter.gain) {
            setGain();
        } else if (p == this.meter.range) {
            setRange();
        } else if (p == this.meter.attack) {
            setAttack();
        } else if (p == this.meter.release || p == this.peakSustain) {
            setRelease();
        } else if (p == this.meter.slope) {
            setSlope();
        }
    }

    protected void setGain() {
        double value = this.meter.gain.getValue();
        this.meterBars.gain.setValue(value);
        this.meterPeaks.gain.setValue(value);
    }

    protected void setRange() {
        double value = this.meter.range.getValue();
        this.meterBars.range.setValue(value);
        this.meterPeaks.range.setValue(value);
    }

    protected void setAttack() {
        double value = this.meter.attack.getValue();
        this.meterBars.attack.setValue(value);
        this.meterPeaks.attack.setValue(value);
    }

    protected void setRelease() {
        double value = this.meter.release.getValue();
        this.meterBars.release.setValue(value);
        // Example: a shared release of 400 ms with 100 ms sustain gives the bars 400 ms and the
        // peaks 500 ms.
        this.meterPeaks.release.setValue(value + this.peakSustain.getValue());
    }

    protected void setSlope() {
        double value = this.meter.slope.getValue();
        this.meterBars.slope.setValue(value);
        this.meterPeaks.slope.setValue(value);
    }

    /**
     * Builds both meters with the same band count on the audio input mix, so band i of each covers
     * the same frequencies.
     */
    private void createMeters() {
        // Skipped on the first call from the constructor, when no meters exist yet.
        if (this.meterBars != null) {
            disposeMeters();
        }
        int numMeterBands = this.numBands.getValuei();
        this.meterBars = new GraphicMeter(lx.engine.audio.input.mix, numMeterBands);
        this.meterPeaks = new GraphicMeter(lx.engine.audio.input.mix, numMeterBands);

        // Copies every shared setting onto the new meters before they start, so they do not run on
        // their defaults.
        setGain();
        setRange();
        setRelease();
        setAttack();
        setSlope();

        // Starting them as modulators of this pattern is what has them process audio and update
        // their band levels.
        startModulator(this.meterBars);
        startModulator(this.meterPeaks);
    }

    /**
     * Detaches both meters from this pattern; the fields keep pointing at them until createMeters
     * replaces them.
     */
    private void disposeMeters() {
        removeModulator(this.meterBars);
        removeModulator(this.meterPeaks);
    }

    @Override
    protected void run(double deltaMs) {
        clearColors();

        // Rotates about the center of normalized space (0.5, 0.5, 0.5). It translates there,
        // applies roll, pitch and yaw with negated angles, and translates back, so the rotation
        // does not shift the display off the model.
        transform.update((matrix) -> (
                matrix
                        .translate(.5f, .5f, .5f)
                        .rotateZ((float) Math.toRadians(-roll.getValue()))
                        .rotateX((float) Math.toRadians(-pitch.getValue()))
                        .rotateY((float) Math.toRadians(-yaw.getValue()))
                        .translate(-.5f, -.5f, -.5f)
        ));

        boolean showPeaks = this.showPeaks.getValueb();
        boolean showBars = this.showBars.getValueb();
        boolean mirror = this.mirror.getValueb();
        boolean invert = this.invert.getValueb();
        int numBands = this.numBands.getValuei();
        int peakColor = this.peakColor.calcColor();
        int barColor = this.barColor.calcColor();
        // Per-band edges for this frame; when peaks or bars are hidden their arrays stay at zero,
        // and the show flags also guard the tests below.
        float[] peakTop = new float[numBands];
        float[] peakBottom = new float[numBands];
        float[] barTop = new float[numBands];

        if (showPeaks) {
            float peakSize = this.peakSize.getValuef();
            for (int i = 0; i < numBands; ++i) {
                peakTop[i] = this.meterPeaks.getBandf(i);
                // Example: a peak level of 0.6 with size 0.05 spans 0.55 to 0.6; the floor at 0
                // keeps a low peak's marker from going negative.
                peakBottom[i] = LXUtils.maxf(0, peakTop[i] - peakSize);
            }
        }

        if (showBars) {
            for (int i = 0; i < numBands; ++i) {
                // Capping each bar at its peak marker's lower edge keeps the bar out of the
                // marker's space; with peaks hidden the cap is 1, the top of the range.
                barTop[i] = Math.min(this.meterBars.getBandf(i), showPeaks ? peakBottom[i] : 1);
            }
        }

        for (LXPoint p : model.points) {
            // Maps the rotated x position to a band by truncation and clamps the result, since
            // rotated points can fall outside 0–1. Example: with 15 bands, x 0.5 gives (int)(0.5 ×
            // 14) = 7.
            int b = LXUtils.constrain((int) (transform.xn(p) * (numBands - 1)), 0, numBands - 1);
            float loc = transform.yn(p);
            if (mirror) {
                // Folds height around the middle: 0.5 becomes 0 while 0 and 1 both become 1, so
                // bars grow outward from the center line in both directions.
                loc = Math.abs((loc - .5f) * 2.f);
            }
            if (invert) {
                // Flips the scale so bars start from the top, or from both edges inward when
                // combined with mirror.
                loc = 1 - loc;
            }

            // Peaks are tested first, so the peak color wins where the two overlap; the marker
            // includes both of its edges while the bar excludes its top.
            if (showPeaks && loc <= peakTop[b] && loc >= peakBottom[b]) {
                colors[p.index] = peakColor;
            } else if (showBars && loc < barTop[b]) {
                colors[p.index] = barColor;
            }
        }
    }

    @Override
    public void dispose() {
        // Unsubscribing keeps the shared meter from calling back into this pattern after disposal.
        this.meter.gain.removeListener(this);
        this.meter.range.removeListener(this);
        this.meter.attack.removeListener(this);
        this.meter.release.removeListener(this);
        this.meter.slope.removeListener(this);

        if (this.meterBars != null) {
            disposeMeters();
        }
        super.dispose();
    }
}
