/*
 * Compiles GLSL vertex and fragment sources into a linked GL program, and decodes image streams
 * into bitmaps. LoadProgram calls loadShader once per stage, attaches both results and links them.
 * Compile and link failures are only logged under TAG, and a failed link deletes the program and
 * returns 0. Every GL call here needs a current GL context on the calling thread.
 */
package com.melbelio.OpenGL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shader and bitmap loading for GLES20 code.
 */
public class GLES20Utils {
    static final String TAG = "GLES20Utils";

    /**
     * Returns the shader handle even when compilation fails; a program with an uncompiled shader
     * then fails to link, and LoadProgram reports that.
     */
    static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        // GL writes the status into element 0 of this one-element array, and zero means GL_FALSE.
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * Compiles both shaders and links them; returns the program, or 0 when linking fails.
     */
    public static int LoadProgram(String vertexShader, String fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(program));
            // Deleting the program here leaves a caller that gets 0 with no program handle to
            // release.
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Decodes the stream into a Bitmap, closing the stream afterwards when close is true.
     */
    public static Bitmap GLES20_LoadBitmap(InputStream stream, boolean close) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (close) stream.close();
        return bitmap;
    }
}
