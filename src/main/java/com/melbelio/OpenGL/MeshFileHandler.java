/*
 * Builds a single-part Object3D2 holding a unit square, for a shader with a_Position and
 * a_TexCoordinate attributes.
 */
package com.melbelio.OpenGL;

import android.opengl.GLES20;

import java.util.Arrays;
import java.util.Vector;

/**
 * Builds meshes as Object3D2s.
 */
public class MeshFileHandler {

    /**
     * A unit quad from (0,0) to (1,1) at z = 0, with texture coordinates equal to its x and y,
     * indexed as two triangles.
     */
    public static Object3D2 createZeroAlignQuad() {
        Object3D2 obj = new Object3D2();
        Object3D2Part part = new Object3D2Part();
        // Four corners in the order (0,0), (1,0), (1,1), (0,1), three floats each; indices 0 to 3
        // in setIndices refer to this order.
        part.partBuffers.addBufferFloat(new Vector<>(Arrays.asList(0f, 0f, 0f, 1f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 0f)), 3, "a_Position");
        part.partBuffers.addBufferFloat(new Vector<>(Arrays.asList(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)), 2, "a_TexCoordinate");
        // These indices are only used when the object's drawElements flag is set; otherwise draw()
        // calls glDrawArrays over the four vertices.
        part.setIndices(new short[]{0, 1, 2, 0, 2, 3});
        part.drawMethod = GLES20.GL_TRIANGLES;
        obj.addPart(part);
        return obj;
    }
}
