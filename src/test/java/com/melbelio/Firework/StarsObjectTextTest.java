/*
 * Checks StarsObjectText against a font image whose cells the class comment describes. create is
 * expected to build one GL_POINTS part per character cell, and drawText to lay out lines and send
 * uniforms, both seen through RecordingGLES20. setUp resets the recordings and calls create before
 * every test, and init runs the GL setup, camera, placement and calcMatrix that drawing needs.
 */
package com.melbelio.Firework;

import static com.melbelio.OpenGL.RecordingGLES20.draws;
import static com.melbelio.OpenGL.RecordingGLES20.uniforms;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.melbelio.OpenGL.RecordingGLES20;
import com.melbelio.OpenGL.Vec3f;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * font.png has 8-pixel cells: A (65) lit in columns 1..5 for 30 pixels (plus one at red 199),
 * B (66) in columns 2..4 for 24, '"' (34) in columns 3..4, cell 1 in column 0 for 7.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class StarsObjectTextTest {
    StarsObjectText text = new StarsObjectText();

    @Before
    public void setUp() {
        RecordingGLES20.reset();
        text.create(RuntimeEnvironment.getApplication(), "font.png", 1.0f, 1.0f, 0, 16, 0);
    }

    /**
     * The part index equals the character code, so points('A') is the lit-pixel count of cell 65.
     */
    int points(int part) {
        return text.obj.parts.get(part).partBuffers.vertexCount();
    }

    @Test
    public void createBuildsOnePointPartPerCell() {
        // 256 cells, with one part and one size entry each, empty cells included.
        assertEquals(256, text.obj.parts.size());
        assertEquals(256, text.charsizes.size());
        assertEquals(30, points('A'));
        // A's size 1.0 and B's 0.5 are the widths that drawTextCentresLinesOnX adds up.
        assertEquals(1.0f, text.charsizes.get('A'), 1e-6);
        assertEquals(24, points('B'));
        assertEquals(0.5f, text.charsizes.get('B'), 1e-6);
        assertEquals(7, points(1));
        // A cell with no lit pixels still gets a part, with zero points and size 0.
        assertEquals(0, points('C'));
        assertEquals(0.0f, text.charsizes.get('C'), 0);
        assertEquals(GLES20.GL_POINTS, text.obj.parts.get('A').drawMethod);
    }

    float[] proj = new float[16];

    void init() {
        // A 60 degree field of view, aspect 1, near 1 and far 1000.
        Matrix.perspectiveM(proj, 0, 60, 1, 1, 1000);
        text.openGL_init();
        text.openGL_setTextureID(3);
        text.setCamera(new Vec3f(0, 0, 10), new Vec3f(), new Vec3f(0, 1, 0));
        // Replaces the eye from setCamera, so the expected view below uses (0,0,20).
        text.setCameraEye(0, 0, 20);
        text.setXYZ(0, 0, -5);
        text.setRotationY(30);
        text.setScale(2);
        text.setAlpha(0.5f);
        text.calcMatrix(proj);
    }

    /**
     * Each recorded draw is mode, count and the u_Off uniform at draw time, so the offsets show
     * where each character was placed.
     */
    void assertDraw(int index, int count, float offX, float offY) {
        float[] d = draws.get(index);
        assertEquals(GLES20.GL_POINTS, d[0], 0);
        assertEquals(count, d[1], 0);
        assertEquals(offX, d[2], 1e-5);
        assertEquals(offY, d[3], 1e-5);
    }

    @Test
    public void drawTextCentresLinesOnX() {
        init();
        // widest line "AB": 1.0 + 0.2 + 0.5 + 0.2 = 1.9
        text.drawText(1080, 1920, "AB\nAC", 10, 4, 0, false);
        // Half of 1.9 is 0.95, so A starts at 9.05 and B at 9.05 + 1.0 + 0.2 = 10.15. The second
        // line is 1.5 lower, at y 2.5, and starts at 9.05 too, so each line is offset by half the
        // widest line. C has no points and makes no draw, which leaves three draws.
        assertEquals(3, draws.size());
        assertDraw(0, 30, 10 - 0.95f, 4);
        assertDraw(1, 24, 10 - 0.95f + 1.2f, 4);
        assertDraw(2, 30, 10 - 0.95f, 2.5f);
        // The fourth component follows the screen size passed: 750 here for 1080 x 1920, and 400
        // for draw(1000, 600) below.
        assertEquals(750, uniforms.get("u_LightPos")[3], 0);
        assertEquals(20, uniforms.get("u_LightPos")[2], 0);
        assertEquals(0.5f, uniforms.get("u_Alpha")[0], 0);

        // model = translate(0,0,-5) x rotateY(30) x scale(2)
        float[] model = new float[16];
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, 0, 0, -5);
        Matrix.rotateM(model, 0, 30, 0, 1, 0);
        Matrix.scaleM(model, 0, 2, 2, 2);
        float[] view = new float[16], mvp = new float[16];
        Matrix.setLookAtM(view, 0, 0, 0, 20, 0, 0, 0, 0, 1, 0);
        Matrix.multiplyMM(mvp, 0, view, 0, model, 0);
        // The clones keep multiplyMM's output from overlapping its inputs.
        Matrix.multiplyMM(mvp, 0, proj.clone(), 0, mvp.clone(), 0);
        assertArrayEquals(model, uniforms.get("u_ModelMatrix"), 1e-5f);
        assertArrayEquals(mvp, uniforms.get("u_MVPMatrix"), 1e-4f);

        draws.clear();
        // With the final flag set, A starts 0.75 left of x and B exactly at x, a different
        // horizontal anchor from the layout above.
        text.drawText(1080, 1920, "AB", 10, 4, 0, true);
        assertDraw(0, 30, 10 - 0.75f, 4);
        assertDraw(1, 24, 10, 4);

        draws.clear();
        // Cell 1's seven points are drawn at zero offset.
        text.draw(1000, 600);
        assertDraw(0, 7, 0, 0);
        assertEquals(400, uniforms.get("u_LightPos")[3], 0);
    }
}
