package flocking.pattern;

import flocking.math.Vector;

import java.util.HashMap;
import java.util.List;

public class Bird{
    // A single boid, implemented via an acceleration velocity
    // and position and attraction, allignment, and attraction
    // parameters

    public Vector position;
    public Vector velocity;
    public Vector acceleration;
    private double _max_velocity = 0.5; // maximum distance it moves per iteration
    private double _radius = 20; // max distance it will consider flockmates/
    private double _coeff_cohesion = 1.0; // towards center of other birds
    private double _coeff_alignment = 1.0; // trajectory of other birds
    private double _coeff_separation = 1.2; // from the others
    private int _index; 
    HashMap<Bird, Double> distances;

    public Bird(double x, double y, double z){
        position = new Vector(x, y, z);
        // Give start director a random direction
        velocity = new Vector().random().scalar_multiply_mutate(0.1);
        acceleration = new Vector();
        distances = new HashMap<Bird, Double>();
    }

    public String toString(){
        return String.format("index: %d, position: %s \n", _index, position);
    }

    void set_max_velocity(double x){_max_velocity = x;}
    void set_radius(double x){_radius = x;}
    void set_cohesion(double x){_coeff_cohesion = x;}
    void set_alignment(double x){_coeff_alignment = x;}
    void set_separation(double x){_coeff_separation = x;}
    void set_index(int x){_index = x;}

    /**
     * Distances are refreshed first because all three steering rules read them from the map.
     */
    public void run(List<Bird> boids){
        update_distances(boids);
        // Each rule's steering is capped at 0.03 before its coefficient scales it, so the
        // coefficients set the rules' relative strength.
        acceleration
                .add_mutate(separation(boids).limit_magnitude_mutate(0.03).scalar_multiply_mutate(_coeff_separation))
                .add_mutate(alignment(boids).limit_magnitude_mutate(0.03).scalar_multiply_mutate(_coeff_alignment))
                .add_mutate(cohesion(boids).limit_magnitude_mutate(0.03).scalar_multiply_mutate(_coeff_cohesion)); 
        velocity
                .add_mutate(acceleration)
                .limit_magnitude_mutate(_max_velocity);
        position.add_mutate(velocity);
        // This runs on the unclamped position, before constrain_mutate pulls it back into [0, 1].
        velocity.reverse_sign_at_boundary_mutate(position, 0.0, 1.0);
        position.constrain_mutate(0.0, 1.0);
        // Forces are recomputed every step, so acceleration must not carry over to the next one.
        acceleration.zero_mutate();
    }

    public void update_distances(List<Bird> boids){
        for (Bird other: boids){
            distances.put(other, position.l2_distance(other.position));
        }
    }

    public Vector separation(List<Bird> boids){
        // Method checks for nearby boids and steers away

        Vector v = new Vector();
        int n = 0;
        double radius_separation = _radius / 2.0;
        for (Bird other: boids){
            // Every bird in boids must have gone through update_distances first. A missing key
            // unboxes null and throws.
            double d = distances.get(other);
            // The lower bound skips the bird itself and any bird at the same spot.
            if (d > 1e-10 && d < radius_separation){
                // Dividing the unit offset by d makes nearer neighbours push harder. For example,
                // d = 0.01 weighs ten times as much as d = 0.1.
                v.add_mutate(position.subtract(other.position).normalize_mutate().scalar_divide_mutate(d));
                n = n + 1;   
            }
        }
        if (n > 0){
            // Steering is the desired velocity (full speed along the summed direction) minus the
            // current velocity.
            v.normalize_mutate()
                    .scalar_multiply_mutate(_max_velocity)
                    .subtract_mutate(velocity);
        }
        return v;
    }    

    public Vector alignment(List<Bird> boids){
        // For every nearby boid in local neighborhood, calculate the 
        // average velocity.
        Vector v = new Vector();
        int n = 0;
        for (Bird other: boids){
            double d = distances.get(other);
            if (d > 1e-10 && d < _radius){
                v.add_mutate(other.velocity);
                n = n + 1;
            }
        }
        if (n > 0){
            v.normalize_mutate()
                    .scalar_multiply_mutate(_max_velocity)
                    .subtract_mutate(velocity);
        }
        return v;
    }


    public Vector cohesion(List<Bird> boids){
        // Cohesion() method allows the boid to 
        // move towards the center of neighboring boids
        // Hence a boid doesn't leave the swarm

        Vector v = new Vector();
        int n = 0;
        for (Bird other: boids){
            double d = distances.get(other);
            if (d > 1e-10 && d < _radius){
                v.add_mutate(other.position);
                n = n + 1;
            }
        }
        // Steering toward the mean position of the neighbours: full speed along the offset to it,
        // minus the current velocity. It stays the zero vector when none are within _radius.
        if (n > 0){
            v.scalar_divide_mutate(n)
                    .subtract_mutate(position)
                    .normalize_mutate()
                    .scalar_multiply_mutate(_max_velocity)
                    .subtract_mutate(velocity);
        }
        return v;
    }

}
