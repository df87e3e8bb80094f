/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.util;

public class Vector implements Cloneable {
    protected double x;
    protected double y;
    protected double z;

    public Vector() {}

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setX(double x) { this.x = x; return this; }
    public Vector setY(double y) { this.y = y; return this; }
    public Vector setZ(double z) { this.z = z; return this; }

    public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }
    public Vector subtract(Vector v) { x -= v.x; y -= v.y; z -= v.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public double dot(Vector v) { return x * v.x + y * v.y + z * v.z; }

    public Vector normalize() {
        double len = length();
        x /= len; y /= len; z /= len;
        return this;
    }

    /** Angle to another vector in radians. */
    public float angle(Vector other) {
        double cos = Math.min(1, Math.max(-1, dot(other) / (length() * other.length())));
        return (float) Math.acos(cos);
    }

    /**
     * Builds a new plain Vector, unlike Bukkit, whose clone goes through Object.clone and so keeps
     * the subclass.
     */
    @Override
    public Vector clone() { return new Vector(x, y, z); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vector v && Math.abs(v.x - x) < 1e-6 && Math.abs(v.y - y) < 1e-6 && Math.abs(v.z - z) < 1e-6;
    }

    /**
     * Hashes the coordinates rounded to millionths, unlike Bukkit, which hashes their exact double
     * bits.
     */
    @Override
    public int hashCode() { return java.util.Objects.hash(Math.round(x * 1e6), Math.round(y * 1e6), Math.round(z * 1e6)); }

    @Override
    public String toString() { return x + "," + y + "," + z; }
}
