/*
 * Stores one part's vertex attributes as direct native-order float buffers, plus optional short
 * indices and the GL primitive to draw with. PartBuffers keeps three parallel vectors, so entry b
 * of buffers, components and names describes one attribute. Object3D2.prepare walks them by that
 * index and fills bufferIDs and indexBufferID on its first buffered upload.
 */
package com.melbelio.OpenGL;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

/**
 * One drawable piece of an Object3D2: its vertex attributes, its indices and how they are drawn.
 */
public class Object3D2Part {
    public PartBuffers partBuffers = new PartBuffers();
    public int drawMethod = GLES20.GL_TRIANGLES;
    // used when the object draws with elements
    public ShortBuffer indices;
    /**
     * Stays 0 until Object3D2.prepare uploads the indices into a buffer object.
     */
    int indexBufferID = 0;

    /**
     * Float attributes, each fed to the shader attribute of the same name.
     */
    public static class PartBuffers {
        Vector<FloatBuffer> buffers = new Vector<>();
        Vector<Integer> components = new Vector<>();
        Vector<String> names = new Vector<>();
        /**
         * Null until the first buffered prepare, then one GL buffer per entry of buffers, in the
         * same order.
         */
        int[] bufferIDs;

        /**
         * Copies values, so the caller may reuse the vector.
         */
        public void addBufferFloat(Vector<Float> values, int components, String attributeName) {
            // Direct memory in native byte order is the form GL reads from a client-side array;
            // four bytes per float.
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.size() * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            for (Float f : values) buffer.put(f);
            // Rewinds after filling, so GL reads from the first value rather than from the end.
            buffer.position(0);
            buffers.add(buffer);
            this.components.add(components);
            names.add(attributeName);
        }

        public int vertexCount() {
            // Counts from the first attribute only, so every attribute is taken to hold the same
            // number of vertices; with no buffers the count is 0.
            return buffers.isEmpty() ? 0 : buffers.get(0).capacity() / components.get(0);
        }
    }

    public void setIndices(short[] values) {
        indices = ByteBuffer.allocateDirect(values.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        // put leaves the position at the end, so it is rewound to 0.
        indices.put(values).position(0);
    }
}
