/*
 * Replaces android.opengl.GLES20 under Robolectric so that tests can read the GL calls that
 * rendering code made. Each intercepted method writes into public static collections, which keep
 * their content across calls and tests until reset runs; that is why the tests' setUp methods call
 * it first. Uniform locations are fake: glGetUniformLocation hands out a name's index in
 * uniformNames, and the glUniform methods map that index back, so values are stored by name.
 */
package com.melbelio.OpenGL;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records the GL calls a job makes: uniforms by name, enabled caps, blending, bound textures and
 * draws (mode, count, u_Off x, u_Off y at the time of the draw).
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    /**
     * A name's position is its fake location; names are only ever appended, so a location stays
     * valid as more names arrive.
     */
    public static List<String> uniformNames = new ArrayList<>();
    /**
     * Latest value per uniform; each set replaces the whole array.
     */
    public static Map<String, float[]> uniforms = new HashMap<>();
    public static Set<Integer> enabled = new HashSet<>();
    public static List<String> calls = new ArrayList<>();
    /**
     * Each entry is {mode, count, u_Off x, u_Off y}.
     */
    public static List<float[]> draws = new ArrayList<>();
    /**
     * Unit number counted from GL_TEXTURE0, so GL_TEXTURE0 + 1 gives 1; it tags the following bind
     * calls.
     */
    static int activeUnit;

    public static void reset() {
        uniformNames.clear();
        uniforms.clear();
        enabled.clear();
        calls.clear();
        draws.clear();
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        // The program argument is ignored, so a name gets the same location in every program: the
        // first name asked for gets 0, the next new one 1.
        if (!uniformNames.contains(name)) uniformNames.add(name);
        return uniformNames.indexOf(name);
    }

    static void set(int location, float... values) {
        // A location never handed out, -1 included, throws IndexOutOfBoundsException.
        uniforms.put(uniformNames.get(location), values);
    }

    /**
     * The int is widened to float, so a sampler set to unit 0 reads back as {0}.
     */
    @Implementation
    protected static void glUniform1i(int location, int x) {
        set(location, x);
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        set(location, x);
    }

    @Implementation
    protected static void glUniform3f(int location, float x, float y, float z) {
        set(location, x, y, z);
    }

    @Implementation
    protected static void glUniform4f(int location, float x, float y, float z, float w) {
        set(location, x, y, z, w);
    }

    /**
     * Cloned, so later changes to the caller's array do not alter the recorded matrix.
     */
    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        set(location, value.clone());
    }

    @Implementation
    protected static void glEnable(int cap) {
        // A set, so enabling twice records the cap once, and one glDisable removes it.
        enabled.add(cap);
    }

    @Implementation
    protected static void glDisable(int cap) {
        enabled.remove(cap);
    }

    @Implementation
    protected static void glBlendFunc(int src, int dst) {
        calls.add("blend " + src + " " + dst);
    }

    @Implementation
    protected static void glActiveTexture(int unit) {
        activeUnit = unit - GLES20.GL_TEXTURE0;
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        // Recorded as "texture <unit> <target> <id>", which tests match as a whole string.
        calls.add("texture " + activeUnit + " " + target + " " + texture);
    }

    static void draw(int mode, int count) {
        // Until some u_Off uniform is set, the offsets record as 0, 0.
        float[] off = uniforms.getOrDefault("u_Off", new float[2]);
        draws.add(new float[]{mode, count, off[0], off[1]});
    }

    /**
     * first is dropped; only mode and count are kept.
     */
    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draw(mode, count);
    }

    /**
     * Both glDrawElements overloads, buffer offset and client array, record the same way, so tests
     * cannot tell which path Object3D2 took.
     */
    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        draw(mode, count);
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
        draw(mode, count);
    }
}
