/*
 * Runs a boid flock in the unit cube and lights each model point by how near the birds are. Each
 * frame, run matches the flock size to n_birds, copies the knob values into every bird and steps
 * each bird against the shared list. It then sums a Gaussian falloff from every bird at every
 * normalized point and writes the scaled, clamped sum as gray. The flock lives in the shared
 * FlockofBirds, which must already exist when the pattern is built.
 */
package flocking.pattern;

import flocking.FlockofBirds;
import flocking.math.Vector;

import heronarts.lx.LX;
import heronarts.lx.LXComponentName;
import heronarts.lx.color.LXColor;
import heronarts.lx.model.LXModel;
import heronarts.lx.model.LXPoint;
import heronarts.lx.parameter.CompoundParameter;
import heronarts.lx.parameter.DiscreteParameter;
import heronarts.lx.pattern.LXPattern;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

@LXComponentName("Flocking")
public class FlockingPattern extends LXPattern {
    /*
        Flocking pattern
    */
    public final DiscreteParameter _p_n_birds = new DiscreteParameter("n_birds", 130, 0, 200);
    public final CompoundParameter _p_max_velocity = new CompoundParameter("max_v", 0.0062, 0.00001, 0.01);
    public final CompoundParameter _p_cohesion = new CompoundParameter("cohesion", 0.005, 0.0, 1.0);
    public final CompoundParameter _p_alignment = new CompoundParameter("alignment", 0.388, 0.0, 1.0);
    public final CompoundParameter _p_separation = new CompoundParameter("separation", 0.335, 0.0, 1.0);
    public final CompoundParameter _p_distance_weight = new CompoundParameter("d_weight", 10, 0.01, 50);
    public final CompoundParameter _p_gain = new CompoundParameter("gain", 0.1, 0.0, 0.5);
    public final CompoundParameter _p_radius = new CompoundParameter("radius", 0.138, 0.001, 1);
    public final CompoundParameter _p_render_size = new CompoundParameter("cubes", 7, 0, 20);
    public final CompoundParameter _p_sharpness = new CompoundParameter("sharpness", 0.1, 2, 0.0001);
    /**
     * Read once at construction, so the pattern stays tied to whichever FlockofBirds was current
     * then.
     */
    final FlockofBirds _flock_of_birds = FlockofBirds.get();
    ArrayList<Vector> _model_points_normalized;
    ArrayList<Double> _model_vertex_value;

    private final double _max_dist = Math.sqrt(2);

    public FlockingPattern(LX lx) {
        super(lx);


        addParameter("n_birds", _p_n_birds);
        addParameter("cohesion", _p_cohesion);
        addParameter("alignment", _p_alignment);
        addParameter("separation", _p_separation);
        addParameter("radius", _p_radius);
        addParameter("max_v", _p_max_velocity);
        addParameter("gain", _p_gain);
        addParameter("sharpness", _p_sharpness);
        addParameter("cubes", _p_render_size);


        // Each new pattern starts the shared flock from an empty list, dropping birds left by any
        // earlier pattern.
        _flock_of_birds.birds = new CopyOnWriteArrayList<Bird>();

        update_model();
        update_birds();

    }

    /**
     * Both lists follow the order of model.points, so index i in run refers to the same point in
     * each.
     */
    public void update_model(){
        _flock_of_birds.set_model(model);
        _model_vertex_value = new ArrayList<Double>();
        _model_points_normalized = new ArrayList<Vector>();
        for (LXPoint p: model.points){
            _model_vertex_value.add(0.0);
            _model_points_normalized.add(new Vector(p.xn, p.yn, p.zn));
        }
    }


    public void add_boid(){
        // Every new bird starts at the model centre, which is 0.5 on each normalized axis.
        Bird b = new Bird(0.5, 0.5, 0.5);
        b.set_index(_flock_of_birds.birds.size());
        _flock_of_birds.birds.add(b);

    }


    public void update_birds(){

        int n_birds_int = (int) _p_n_birds.getValuef();

        while (_flock_of_birds.birds.size() < n_birds_int){
            add_boid();
        }

        while (_flock_of_birds.birds.size() > n_birds_int){
            // Surplus birds are taken from the front of the list, so the oldest go first.
            _flock_of_birds.birds.remove(0);
        }
    }

    // Any permanent objects should be instantiated in the constructor
    protected void run(double deltaMs){
        // Clear the points (set to off)
        setColors(LXColor.BLACK);

        // The flock follows n_birds first, so it refills after the count or the list went to zero.
        update_birds();

        // With no birds, every point stays black from the clear above.
        if (_flock_of_birds.birds.size() == 0){
            return;
        }

        _flock_of_birds.set_cube_size(_p_render_size.getValuef());
        
        // Set Inputs for all _flock_of_birds.birds
        for (Bird b: _flock_of_birds.birds){

            b.set_max_velocity(_p_max_velocity.getValuef());
            b.set_radius(_p_radius.getValuef());
            b.set_cohesion(_p_cohesion.getValuef());
            b.set_alignment(_p_alignment.getValuef());
            b.set_separation(_p_separation.getValuef());
        }

        // Update _flock_of_birds.bird positions
        for (Bird b: _flock_of_birds.birds){
            // Birds move one after another on the shared list, so a bird later in the list
            // measures distances to neighbours that have already moved this frame.
            b.run(_flock_of_birds.birds);
        }

        int i = 0;
        double x = 0.0;
        for (Vector p: _model_points_normalized){
            x = 0.0;
            for (Bird b: _flock_of_birds.birds){
                double distance = b.position.l2_distance(p) / _max_dist;
                // Each bird adds exp(-d²/(2s²)), with d the scaled distance and s the sharpness. A
                // bird on the point adds 1; with s at 0.1, a bird at d 0.1 adds exp(-0.5), about
                // 0.61.
                x += Math.exp(-Math.pow(distance, 2) / (2 * Math.pow(_p_sharpness.getValue(), 2)));
            }
            _model_vertex_value.set(i, x);
            i++;
        }

        i = 0;
        double gray_n = 0.0;
        for (LXPoint p: model.points){
            gray_n = _model_vertex_value.get(i);

            // With gain 0.1, ten birds sitting on a point sum to 10 and reach full white 1.0;
            // larger sums are clamped.
            gray_n *= _p_gain.getValue();
            gray_n = Vector.clamp_scalar(gray_n, 0.0, 1.0);
            colors[p.index] = LXColor.grayn(gray_n);
            _model_vertex_value.set(i, 0.0);
            i++;
        }
    }

    public void clear(){
        while (_flock_of_birds.birds.size() > 0){
            _flock_of_birds.birds.remove(0);
        }
    }

    @Override
    public void dispose() {
        clear();
        super.dispose();
    }

    @Override
    public void onActive() {
        // show_birds is true only while this pattern is active.
        _flock_of_birds.show_birds = true;
        super.onActive();
    }

    @Override
    public void onInactive() {
        _flock_of_birds.show_birds = false;
        super.onInactive();
    }

    @Override
    protected void onModelChanged(LXModel model_) {
        // Caches are rebuilt only for a model other than the current one.
        if (model_ != model) {
            update_model();
        }

        super.onModelChanged(model);

    }

}
