/*
 * Holds one shared flock list, model and cube size that patterns reach through the static get().
 * The constructor registers itself as that instance, so it must run before any caller of get().
 * The bird list is copy-on-write, so it can be iterated while birds are added or removed.
 */
package flocking;

import flocking.pattern.Bird;

import heronarts.lx.LX;
import heronarts.lx.model.LXModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlockofBirds{

    public List<Bird> birds;
    public boolean show_birds = false;
    private static FlockofBirds _instance = null;
    private LX _lx;

    public static FlockofBirds get(){
        return _instance;
    }
    public static boolean is_loaded(){
        return _instance != null;
    }

    public FlockofBirds(LX lx){
        _lx = lx;
        // A later construction replaces the instance that get() returns.
        _instance = this;
        birds = new CopyOnWriteArrayList<Bird>();
    }

    public void add_bird(Bird b){
        System.out.println("Added bird: " + b);
        birds.add(b);
    }
    private float _cube_size = 7;
    private LXModel _model;

    public void set_cube_size(float cube_size){_cube_size = cube_size;}
    public float get_cube_size(){return _cube_size;}


    public LXModel get_model(){return _model;}
    public void set_model(LXModel model) {
        if (model == null) {
            throw new IllegalArgumentException("May not set null model");
        }
        if (_model != model) {
            _model = model;
        }
    }    

}
