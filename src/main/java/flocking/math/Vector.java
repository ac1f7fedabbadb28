package flocking.math;

/**
 * A 3D vector of doubles. The *_mutate methods change this vector and return it, so calls chain.
 */
public class Vector{

    public double x;
    public double y;
    public double z;

    public Vector(){
        this(0.0, 0.0, 0.0);
    }

    public Vector(double x_, double y_, double z_){
        x = x_;
        y = y_;
        z = z_;
    }

    public String toString(){
        return String.format("(%.4f, %.4f, %.4f)", x, y, z);
    }

    /**
     * Sets this to a unit vector in a direction uniform over the sphere.
     */
    public Vector random(){
        double theta = 2 * Math.PI * Math.random();
        double cos_phi = 2 * Math.random() - 1;
        double sin_phi = Math.sqrt(1 - cos_phi * cos_phi);
        x = sin_phi * Math.cos(theta);
        y = sin_phi * Math.sin(theta);
        z = cos_phi;
        return this;
    }

    private double magnitude(){
        return Math.sqrt(x * x + y * y + z * z);
    }

    public Vector add_mutate(Vector v){
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector subtract_mutate(Vector v){
        x -= v.x;
        y -= v.y;
        z -= v.z;
        return this;
    }

    public Vector subtract(Vector v){
        return new Vector(x - v.x, y - v.y, z - v.z);
    }

    public Vector scalar_multiply_mutate(double s){
        x *= s;
        y *= s;
        z *= s;
        return this;
    }

    public Vector scalar_divide_mutate(double s){
        return scalar_multiply_mutate(1.0 / s);
    }

    /**
     * The zero vector has no direction and stays zero.
     */
    public Vector normalize_mutate(){
        double m = magnitude();
        return (m > 0) ? scalar_divide_mutate(m) : this;
    }

    /**
     * Scales this down to magnitude max when it is longer; the direction is kept.
     */
    public Vector limit_magnitude_mutate(double max){
        double m = magnitude();
        return (m > max) ? scalar_multiply_mutate(max / m) : this;
    }

    public Vector zero_mutate(){
        x = y = z = 0.0;
        return this;
    }

    public Vector constrain_mutate(double min, double max){
        x = clamp_scalar(x, min, max);
        y = clamp_scalar(y, min, max);
        z = clamp_scalar(z, min, max);
        return this;
    }

    /**
     * Treating this as a velocity: each component whose coordinate in position lies outside
     * [min, max] changes sign, turning the motion back.
     */
    public Vector reverse_sign_at_boundary_mutate(Vector position, double min, double max){
        if (position.x < min || position.x > max){
            x = -x;
        }
        if (position.y < min || position.y > max){
            y = -y;
        }
        if (position.z < min || position.z > max){
            z = -z;
        }
        return this;
    }

    public double l2_distance(Vector v){
        return subtract(v).magnitude();
    }

    /**
     * Direction in the x-z plane, in degrees: 0 along +z, 90 along +x, as a rotation about y.
     */
    public double heading(){
        return Math.toDegrees(Math.atan2(x, z));
    }

    public static double clamp_scalar(double s, double min, double max){
        return Math.max(min, Math.min(max, s));
    }
}
