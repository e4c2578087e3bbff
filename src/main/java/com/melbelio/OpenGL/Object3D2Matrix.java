/*
 * Keeps an object's position, y rotation, scale and a look-at camera, and multiplies them into
 * model, view and MVP matrices for a shader. The setters only copy values; nothing is computed
 * until calcMatrix or calcMatrixOrtho runs. Both rebuild mModelMatrix from identity and write
 * mMVPMatrix for the caller to upload, and they share tmpMatrix as scratch.
 */
package com.melbelio.OpenGL;

import android.opengl.Matrix;

/**
 * Model, view and model-view-projection matrices of one object. The model matrix comes from the
 * position, the rotation ry (degrees about y) and the scale; the view from the camera.
 */
public class Object3D2Matrix {
    public float[] mMVPMatrix = new float[16];
    public float[] mModelMatrix = new float[16];
    public float[] mViewMatrix = new float[16];
    public Vec3f position = new Vec3f();
    public Vec3f scale = new Vec3f(1.0f, 1.0f, 1.0f);
    public float ry = 0;
    public Vec3f cameraEye = new Vec3f(), cameraCenter = new Vec3f(0, 0, -1), cameraUp = new Vec3f(0, 1, 0);
    /**
     * Scratch space for view x model or for the ortho projection; its content means nothing
     * between calls.
     */
    float[] tmpMatrix = new float[16];

    public Object3D2Matrix() {
        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.setIdentityM(mViewMatrix, 0);
    }

    public void setXYZ(float x, float y, float z) {
        position.x = x;
        position.y = y;
        position.z = z;
    }

    public void setScale(float x, float y, float z) {
        scale.x = x;
        scale.y = y;
        scale.z = z;
    }

    /**
     * Copies components, so later changes to the passed vectors do not move the camera.
     */
    public void setCamera(Vec3f eye, Vec3f center, Vec3f up) {
        setCameraEye(eye.x, eye.y, eye.z);
        cameraCenter.x = center.x;
        cameraCenter.y = center.y;
        cameraCenter.z = center.z;
        cameraUp.x = up.x;
        cameraUp.y = up.y;
        cameraUp.z = up.z;
    }

    public void setCameraEye(float x, float y, float z) {
        cameraEye.x = x;
        cameraEye.y = y;
        cameraEye.z = z;
    }

    /**
     * MVP = projection x view x model, the model turned by rx and rz degrees about x and z before
     * ry about y.
     */
    public void calcMatrix(float[] projectionMatrix, int rx, int rz) {
        // translateM, rotateM and scaleM post-multiply, so a vertex meets the last call first:
        // scale, then rz, rx and ry, then the translation.
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.translateM(mModelMatrix, 0, position.x, position.y, position.z);
        Matrix.rotateM(mModelMatrix, 0, ry, 0, 1, 0);
        Matrix.rotateM(mModelMatrix, 0, rx, 1, 0, 0);
        Matrix.rotateM(mModelMatrix, 0, rz, 0, 0, 1);
        Matrix.scaleM(mModelMatrix, 0, scale.x, scale.y, scale.z);
        Matrix.setLookAtM(mViewMatrix, 0, cameraEye.x, cameraEye.y, cameraEye.z,
                cameraCenter.x, cameraCenter.y, cameraCenter.z, cameraUp.x, cameraUp.y, cameraUp.z);
        // multiplyMM's result must not overlap its inputs, which is why tmpMatrix holds the first
        // product.
        Matrix.multiplyMM(tmpMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, projectionMatrix, 0, tmpMatrix, 0);
    }

    /**
     * Screen space: (0,0) is the bottom left and (width,height) the top right of the viewport,
     * depth spans -depth to depth. The model is scaled by scale, so after setScale(width,height,0)
     * a unit quad covers the whole viewport.
     */
    public void calcMatrixOrtho(float width, float height, float depth) {
        // The view matrix, ry and the rotations are left out here. With width 1080, x = 0 maps to
        // clip -1 and x = 1080 to clip +1.
        Matrix.orthoM(tmpMatrix, 0, 0, width, 0, height, -depth, depth);
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.translateM(mModelMatrix, 0, position.x, position.y, position.z);
        Matrix.scaleM(mModelMatrix, 0, scale.x, scale.y, scale.z);
        Matrix.multiplyMM(mMVPMatrix, 0, tmpMatrix, 0, mModelMatrix, 0);
    }
}
