/*
 * Runs Quad and GodRays through their whole lifecycle under Robolectric, with GLES20 replaced by
 * RecordingGLES20, then checks the recorded GL calls rather than pixels. Each test calls create,
 * openGL_init, setScreen, calcMatrix, setTextureID and draw in that order. The static recordings
 * are cleared before each test.
 */
package com.drarivo.aquarium;

import static com.melbelio.OpenGL.RecordingGLES20.calls;
import static com.melbelio.OpenGL.RecordingGLES20.draws;
import static com.melbelio.OpenGL.RecordingGLES20.enabled;
import static com.melbelio.OpenGL.RecordingGLES20.uniforms;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.melbelio.OpenGL.RecordingGLES20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class QuadGodRaysTest {
    Context ctx = RuntimeEnvironment.getApplication();
    float[] proj = new float[16];

    @Before
    public void setUp() {
        RecordingGLES20.reset();
        // Identity, so calcMatrix's product with it is the objects' own transform.
        Matrix.setIdentityM(proj, 0);
    }

    /**
     * Transforms (x, y, 0, 1) by mvp and divides by w, then compares normalized device coordinates
     * to within 1e-5.
     */
    static void assertMaps(float[] mvp, float x, float y, float clipX, float clipY) {
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, mvp, 0, new float[]{x, y, 0, 1}, 0);
        assertEquals(clipX, out[0] / out[3], 1e-5);
        assertEquals(clipY, out[1] / out[3], 1e-5);
    }

    @Test
    public void quadAddsTextureOverWholeScreen() {
        Quad quad = new Quad();
        quad.create(ctx);
        quad.openGL_init(ctx);
        quad.setScreen(1080, 1920);
        quad.calcMatrix(proj);
        quad.setTextureID(7);
        quad.draw();

        // The recorded string is unit, target and id: texture 7 bound as 2D on unit 0.
        assertTrue(calls.contains("texture 0 " + GLES20.GL_TEXTURE_2D + " 7"));
        assertArrayEquals(new float[]{0}, uniforms.get("u_TextureA"), 0);
        assertTrue(enabled.contains(GLES20.GL_BLEND));
        // Additive blending with ONE, ONE, and depth test and culling must both be off.
        assertTrue(calls.contains("blend " + GLES20.GL_ONE + " " + GLES20.GL_ONE));
        assertFalse(enabled.contains(GLES20.GL_DEPTH_TEST));
        assertFalse(enabled.contains(GLES20.GL_CULL_FACE));
        assertEquals(1, draws.size());
        assertEquals(GLES20.GL_TRIANGLES, draws.get(0)[0], 0);
        // Six is the index count of two triangles.
        assertEquals(6, draws.get(0)[1], 0);
        // (0,0) maps to the bottom left (-1,-1) and (1,1) to the top right, so the quad spans the
        // viewport.
        assertMaps(uniforms.get("u_MVPMatrix"), 0, 0, -1, -1);
        assertMaps(uniforms.get("u_MVPMatrix"), 1, 1, 1, 1);
    }

    @Test
    public void godRaysSendLightPointAndIntensity() {
        GodRays rays = new GodRays();
        rays.create(ctx);
        rays.openGL_init(ctx);
        rays.setScreen(1080, 1920);
        rays.calcMatrix(proj);
        rays.setTextureID(7);
        rays.setGodRaysXY(0.25f, 0.75f);
        rays.setIntensity(0.8f);
        rays.draw();

        // u_LightPos carries x, y and the intensity, with w left at 0.
        assertArrayEquals(new float[]{0.25f, 0.75f, 0.8f, 0}, uniforms.get("u_LightPos"), 0);
        // A density of 0.75 is expected after these settings.
        assertArrayEquals(new float[]{0.75f}, uniforms.get("u_Density"), 0);
        assertFalse(enabled.contains(GLES20.GL_BLEND));
        assertEquals(6, draws.get(0)[1], 0);
        assertMaps(uniforms.get("u_MVPMatrix"), 1, 1, 1, 1);

        // A second draw with new values must send the uniform again; draws grows to two because
        // reset only runs before each test.
        rays.setGodRaysXY(0.5f, 0.1f);
        rays.setIntensity(0.3f);
        rays.draw();
        assertArrayEquals(new float[]{0.5f, 0.1f, 0.3f, 0}, uniforms.get("u_LightPos"), 0);
        assertEquals(2, draws.size());
    }
}
