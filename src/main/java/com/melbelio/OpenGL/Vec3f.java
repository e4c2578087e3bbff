/*
 * Holds three public float coordinates, with static helpers for straight-line and horizontal
 * distance.
 */
package com.melbelio.OpenGL;

/**
 * A point or direction in 3D, with the distances the simulation measures.
 */
public class Vec3f {
    public float x, y, z;

    public Vec3f() {

    }

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static float distance(Vec3f a, Vec3f b) {
        // Example: (0,0,0) to (3,4,0) gives 5.
        return (float) Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y) + (a.z - b.z) * (a.z - b.z));
    }

    /**
     * Distance in the horizontal plane, ignoring y.
     */
    public static float distanceXZ(Vec3f a, Vec3f b) {
        // (0,50,0) to (3,-50,4) gives 5, because y is left out.
        return (float) Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.z - b.z) * (a.z - b.z));
    }
}
