/*
 * Rotates a vector by two angles: callers set position and rotation, call calc, then read result.
 * rotation.z is never read.
 */
package com.melbelio.OpenGL;

/**
 * Turns position by rotation (degrees) into result: about x first, then about y, both
 * right-handed. A step (0,0,s) with rotation x = a, y = b becomes
 * (s*cos a*sin b, -s*sin a, s*cos a*cos b), so heading b = atan2(dx,dz) and pitch
 * a = atan2(-dy, dxz) point it at a target.
 */
public class Rotation3DMSf {
    public Vec3f position = new Vec3f();
    public Vec3f rotation = new Vec3f();
    public Vec3f result = new Vec3f();

    public void calc() {
        double a = Math.toRadians(rotation.x), b = Math.toRadians(rotation.y);
        // about x
        double y = position.y * Math.cos(a) - position.z * Math.sin(a);
        double z = position.y * Math.sin(a) + position.z * Math.cos(a);
        // about y
        result.x = (float) (position.x * Math.cos(b) + z * Math.sin(b));
        result.y = (float) y;
        result.z = (float) (-position.x * Math.sin(b) + z * Math.cos(b));
    }
}
