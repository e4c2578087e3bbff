/*
 * Holds a list of mesh parts, one shader program, on/off flags for depth test, culling and
 * blending, and up to two textures, and issues the GL calls that draw a part. The setters only
 * record values. prepare applies them to GL, binds the textures, uploads vertex and index data to
 * buffer objects on first use when drawWithBuffers is set, and points each named attribute at its
 * data. draw reads the attribute locations that prepare stored in attributes, so each draw belongs
 * to the most recent prepare.
 */
package com.melbelio.OpenGL;

import android.opengl.GLES20;

import java.util.Vector;

/**
 * A mesh of parts drawn with one shader program and the GL state and textures set here.
 * prepare(part) sets them up and draw(part) draws that part; call both on the GL thread.
 */
public class Object3D2 {
    /**
     * Indexed by the part number that prepare and draw take.
     */
    public Vector<Object3D2Part> parts = new Vector<>();
    int shaderProgram = 0;
    /**
     * drawElements chooses glDrawElements over glDrawArrays in draw; drawWithBuffers chooses GPU
     * buffer objects over client-side arrays in both prepare and draw.
     */
    boolean depthTest = true, cullFace = true, blend = false, drawElements = false, drawWithBuffers = false;
    int blendSrc = GLES20.GL_SRC_ALPHA, blendDst = GLES20.GL_ONE_MINUS_SRC_ALPHA;
    // texture per unit; unit 0 feeds u_TextureA, unit 1 u_TextureB
    int[] textureIDs = {-1, -1};
    /**
     * Per unit, true binds the texture as GL_TEXTURE_CUBE_MAP and false as GL_TEXTURE_2D.
     */
    boolean[] textureCubeMap = new boolean[2];
    /**
     * One location per buffer of the last prepared part, with -1 for a name the shader lacks.
     */
    int[] attributes = new int[0];

    public void addPart(Object3D2Part part) {
        parts.add(part);
    }

    public void addShaderProgram(int program) {
        shaderProgram = program;
    }

    public void setDrawElements(boolean b) {
        drawElements = b;
    }

    public void setDrawWithBuffers(boolean b) {
        drawWithBuffers = b;
    }

    public void enableDepthTest(boolean b) {
        depthTest = b;
    }

    public void enableCullFace(boolean b) {
        cullFace = b;
    }

    public void useBlend(boolean b) {
        blend = b;
    }

    public void setBlendFunction(int src, int dst) {
        blendSrc = src;
        blendDst = dst;
    }

    /**
     * unit must be 0 or 1, the length of textureIDs, or this throws
     * ArrayIndexOutOfBoundsException; a negative id makes prepare skip that unit.
     */
    public void setTextureID(int unit, int id, boolean cubeMap) {
        textureIDs[unit] = id;
        textureCubeMap[unit] = cubeMap;
    }

    public int getUniformLocation(int program, String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    public void uniform1f(int location, float a) {
        GLES20.glUniform1f(location, a);
    }

    public void uniform3f(int location, float a, float b, float c) {
        GLES20.glUniform3f(location, a, b, c);
    }

    public void uniform4f(int location, float a, float b, float c, float d) {
        GLES20.glUniform4f(location, a, b, c, d);
    }

    /**
     * Sends one matrix, not transposed, from offset 0, so matrix needs at least 16 floats in the
     * column-major order that android.opengl.Matrix builds.
     */
    public void uniformMatrix4fv(int location, float[] matrix) {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }

    private static void enable(int cap, boolean on) {
        if (on) GLES20.glEnable(cap);
        else GLES20.glDisable(cap);
    }

    /**
     * Sets the state, the program, the textures and the part's attribute arrays. Buffer objects
     * are made the first time a part is prepared with setDrawWithBuffers(true).
     */
    public void prepare(int part) {
        Object3D2Part p = parts.get(part);
        Object3D2Part.PartBuffers pb = p.partBuffers;

        // Every flag is set on each call, on or off, so state left by another object does not
        // carry over.
        enable(GLES20.GL_DEPTH_TEST, depthTest);
        enable(GLES20.GL_CULL_FACE, cullFace);
        enable(GLES20.GL_BLEND, blend);
        // The blend function is only sent while blending is on; otherwise GL keeps the last
        // function set.
        if (blend) GLES20.glBlendFunc(blendSrc, blendDst);
        GLES20.glUseProgram(shaderProgram);

        for (int unit = 0; unit < textureIDs.length; unit++) {
            if (textureIDs[unit] < 0) continue;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            GLES20.glBindTexture(textureCubeMap[unit] ? GLES20.GL_TEXTURE_CUBE_MAP : GLES20.GL_TEXTURE_2D, textureIDs[unit]);
            // 'A' + 1 is 'B', so the sampler name follows the unit. The sampler gets the unit
            // number, not the texture id, and glUseProgram above must run first because glUniform
            // writes to the current program.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "u_Texture" + (char) ('A' + unit)), unit);
        }

        // The null check makes the upload happen once per part, and later prepares reuse
        // bufferIDs; changes made to the FloatBuffers after that are not sent again.
        if (drawWithBuffers && pb.bufferIDs == null) {
            pb.bufferIDs = new int[pb.buffers.size()];
            GLES20.glGenBuffers(pb.bufferIDs.length, pb.bufferIDs, 0);
            for (int b = 0; b < pb.bufferIDs.length; b++) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, pb.bufferIDs[b]);
                // capacity() * 4 is the size in bytes, four bytes per float: the quad's 12
                // position floats upload 48 bytes.
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, pb.buffers.get(b).capacity() * 4, pb.buffers.get(b), GLES20.GL_STATIC_DRAW);
            }
            if (p.indices != null) {
                int[] id = new int[1];
                GLES20.glGenBuffers(1, id, 0);
                p.indexBufferID = id[0];
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, p.indexBufferID);
                // Two bytes per short index, so the quad's six indices upload 12 bytes.
                GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, p.indices.capacity() * 2, p.indices, GLES20.GL_STATIC_DRAW);
            }
        }

        // Reallocated on every prepare so its length matches this part's buffer count.
        attributes = new int[pb.buffers.size()];
        for (int b = 0; b < attributes.length; b++) {
            attributes[b] = GLES20.glGetAttribLocation(shaderProgram, pb.names.get(b));
            // -1 means the program has no active attribute of this name; that buffer is then
            // neither enabled nor pointed at.
            if (attributes[b] < 0) continue;
            GLES20.glEnableVertexAttribArray(attributes[b]);
            if (drawWithBuffers) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, pb.bufferIDs[b]);
                // With a buffer bound, the last argument is a byte offset into it, here 0; stride
                // 0 means tightly packed values.
                GLES20.glVertexAttribPointer(attributes[b], pb.components.get(b), GLES20.GL_FLOAT, false, 0, 0);
            } else {
                GLES20.glVertexAttribPointer(attributes[b], pb.components.get(b), GLES20.GL_FLOAT, false, 0, pb.buffers.get(b));
            }
        }
        // Unbinding makes later glVertexAttribPointer calls with client arrays read memory instead
        // of offsets into a bound buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Draws the part that prepare set up, with its drawMethod, then disables its attribute arrays.
     */
    public void draw(int part) {
        Object3D2Part p = parts.get(part);
        if (!drawElements) {
            // The count comes from the first buffer alone: 12 floats over 3 components gives 4
            // vertices for the quad.
            GLES20.glDrawArrays(p.drawMethod, 0, p.partBuffers.vertexCount());
        } else if (drawWithBuffers) {
            // indexBufferID is the buffer made by prepare's first upload; while it is bound, the
            // last argument of glDrawElements is a byte offset.
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, p.indexBufferID);
            GLES20.glDrawElements(p.drawMethod, p.indices.capacity(), GLES20.GL_UNSIGNED_SHORT, 0);
            // Unbound again so that a later client-side glDrawElements reads its indices from
            // memory.
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        } else {
            // indices must be non-null when drawElements is set; the count is the whole index
            // buffer, six for the quad.
            GLES20.glDrawElements(p.drawMethod, p.indices.capacity(), GLES20.GL_UNSIGNED_SHORT, p.indices);
        }
        // Skips the -1 locations, which prepare never enabled.
        for (int a : attributes) {
            if (a >= 0) GLES20.glDisableVertexAttribArray(a);
        }
    }
}
