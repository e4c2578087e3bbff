/*
 * Draws one window-sized textured quad through an orthographic matrix and adds it onto what is
 * already drawn. create supplies the quad mesh, and openGL_init compiles the simple shader pair
 * and sets render state on that mesh. setScreen and calcMatrix build the matrix, and draw uploads
 * it and renders part 0. create has to come before openGL_init because it replaces window. The
 * class also holds two environment-mapping shader pairs as string fields.
 */
package com.drarivo.aquarium;

import android.content.Context;
import android.opengl.GLES20;

import com.melbelio.OpenGL.GLES20Utils;
import com.melbelio.OpenGL.MeshFileHandler;
import com.melbelio.OpenGL.Object3D2;
import com.melbelio.OpenGL.Object3D2Matrix;
import com.melbelio.OpenGL.Vec3f;

public class Quad {
    //varibles
    Object3D2 tmpObj = null;
    Object3D2 window =new Object3D2();
    Object3D2Matrix matrixWindow=new Object3D2Matrix();
    int shader=-1;
    int quad_u_MVPMatrix=-1;
    int quad_u_MatDiffuse=-1;
    int textureID=-1;
    int textureDiscID=-1;
    float scaleA=1000.0f,scaleB=scaleA*0.5f;
    Vec3f scale=new Vec3f(scaleA,scaleA,scaleA);
    long timeSeconds=0;

    //environment
    String strEnvirFS=""+
            "precision mediump float;" +
            "uniform sampler2D u_TextureA;" +
            "uniform vec4 u_MatDiffuse;" +
            "varying vec3 v;"+
            "varying vec3 v_Normal;"+
            "void main() {"+
            "vec3 v = (v);"+
            "vec3 n = (v_Normal);"+
            "vec3 r = (reflect( v, n ));"+
            "float m = sqrt( 2.0* ( r.z+ 1.0) ) ;" +
            "vec2 texCoord;"+
            "texCoord.s = r.x/m + 0.5;"+
            "texCoord.t = r.y/m + 0.5;"+
            "vec4 env = texture2D(u_TextureA, texCoord.st);" +
            "gl_FragColor = vec4(vec3(1.0),1.0)*0.5*u_MatDiffuse+env*0.5*u_MatDiffuse;"+
            "}";
    /**
     * Offsets each vertex by u_XYZOFF.xyz and passes the normalized eye-space position on as the
     * view direction v. The normal is transformed with w = 0, so any translation in u_NormalMatrix
     * has no effect on it.
     */
    String strEnvirVS=""+
            "precision mediump float;" +
            "uniform mat4 u_MVPMatrix;" +
            "uniform mat4 u_MVMatrix;" +
            "uniform mat4 u_NormalMatrix;"+
            "uniform vec4 u_XYZOFF;" +
            "attribute vec3 a_Position;"+
            "attribute vec3 a_Normal;"+
            "varying vec3 v;" +
            "varying vec3 v_Normal;"+
            "void main() {"+
            "vec3 position = vec3(a_Position.x+u_XYZOFF.x,a_Position.y+u_XYZOFF.y,a_Position.z+u_XYZOFF.z);"+
            "v =  normalize(vec3(u_MVMatrix*vec4(position,1.0)));"+
            "v_Normal = normalize(vec3(u_NormalMatrix*vec4(a_Normal,0.0)));" +
            "gl_Position =  u_MVPMatrix * vec4(position,1.0);" +
            "}";

    /**
     * Reflects the view direction about the normal and maps the reflection to sphere-map style
     * coordinates, s = r.x/m + 0.5 and t = r.y/m + 0.5 with m = sqrt(2(r.z+1)). The environment
     * sample is added at quarter strength, weighted by the base texture's alpha, on top of half
     * the base color tinted by u_MatDiffuse.
     */
    String strEnvir2FS=""+
            "precision mediump float;" +
            "uniform sampler2D u_TextureA;" +
            "uniform sampler2D u_TextureB;" +
            "uniform vec4 u_MatDiffuse;" +
            "varying vec3 v;"+
            "varying vec3 v_Normal;"+
            "varying vec2 v_TexCoordinate;"+
            "void main() {"+
            "vec3 v = (v);"+
            "vec3 n = (v_Normal);"+
            "vec3 r = (reflect( v, n ));"+
            "float m = sqrt( 2.0* ( r.z+ 1.0) ) ;" +
            "vec2 texCoord;"+
            "texCoord.s = r.x/m + 0.5;"+
            "texCoord.t = r.y/m + 0.5;"+
            "vec4 env = texture2D(u_TextureA, texCoord.st);" +
            "vec4 color = texture2D(u_TextureB, v_TexCoordinate.st);"+
            "gl_FragColor = (env*0.25)*color.a+color*0.5*u_MatDiffuse;"+
            "}";
    /**
     * Matches strEnvirVS, but also passes the base texture coordinates through so the fragment
     * shader can sample u_TextureB.
     */
    String strEnvir2VS=""+
            "precision mediump float;" +
            "uniform mat4 u_MVPMatrix;" +
            "uniform mat4 u_MVMatrix;" +
            "uniform mat4 u_NormalMatrix;"+
            "uniform vec4 u_XYZOFF;" +
            "attribute vec3 a_Position;"+
            "attribute vec2 a_TexCoordinate;"+
            "attribute vec3 a_Normal;"+
            "varying vec3 v;" +
            "varying vec3 v_Normal;"+
            "varying vec2 v_TexCoordinate;"+
            "void main() {"+
            "v_TexCoordinate = a_TexCoordinate;" +
            "vec3 position = vec3(a_Position.x,a_Position.y,a_Position.z);"+
            "position+=u_XYZOFF.xyz;"+
            "v =  normalize(vec3(u_MVMatrix*vec4(position,1.0)));"+
            "v_Normal = normalize(vec3(u_NormalMatrix*vec4(a_Normal,0.0)));" +
            "gl_Position =  u_MVPMatrix * vec4(position,1.0);" +
            "}";

    //simple
    String strFS=""+
            "precision mediump float;" +
            "uniform sampler2D u_TextureA;" +
            "uniform vec4 u_MatDiffuse;" +
            "varying vec2 v_TexCoordinate;" +
            "void main()" +
            "{" +
            "vec4 color;" +
            "color = texture2D(u_TextureA, v_TexCoordinate);" +
            "gl_FragColor= color;" +
            "gl_FragColor.a = 0.15;" +
            "}";
    /**
     * Transforms positions by u_MVPMatrix alone and passes texture coordinates through. strFS then
     * writes the texture color with alpha fixed at 0.15.
     */
    String strVS="" +
            "precision mediump float;" +
            "uniform mat4 u_MVPMatrix;" +
            "attribute vec3 a_Position;" +
            "attribute vec2 a_TexCoordinate;" +
            "varying vec2 v_TexCoordinate;" +
            "void main()" +
            "{" +
            "v_TexCoordinate = a_TexCoordinate;" +
            "gl_Position = u_MVPMatrix *vec4(a_Position,1.0);" +
            "}";

    public void create(Context context){
        window = MeshFileHandler.createZeroAlignQuad();
    }

    public void setScreen(int width,int height){
        // Width and height become the matrix scale, which calcMatrix reads back as the size of the
        // orthographic projection.
        matrixWindow.setScale(width,height,0);
    }
    public void setCamera(Vec3f eye,Vec3f center,Vec3f up){
        matrixWindow.setCamera(eye,center,up);
    }

    public void openGL_init(Context context){
        shader= GLES20Utils.LoadProgram(strVS,strFS);
        quad_u_MVPMatrix=window.getUniformLocation(shader,"u_MVPMatrix");
        quad_u_MatDiffuse=window.getUniformLocation(shader,"u_MatDiffuse");

        window.addShaderProgram(shader);

        window.setDrawElements(true);
        window.setDrawWithBuffers(true);
        window.enableDepthTest(false);
        window.enableCullFace(false);
        // With both blend factors GL_ONE, the texture color is added at full strength to the
        // framebuffer. The 0.15 alpha from strFS therefore does not scale the color, and black
        // texels leave the image unchanged.
        window.useBlend(true);
        window.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
    }



    public void setTextureID(int id){
        window.setTextureID(0,id,false);
    }

    /**
     * Uniforms are uploaded on every call between prepare(0) and draw(0), using the matrix from
     * the most recent calcMatrix.
     */
    public void draw(){
        window.prepare(0);

        window.uniformMatrix4fv(quad_u_MVPMatrix,matrixWindow.mMVPMatrix);
        window.uniform4f(quad_u_MatDiffuse,1.0f,1.0f,1.0f,1.0f);

        window.draw(0);
    }

    public void calcMatrix(float[]projectionMatrix){
        matrixWindow.calcMatrixOrtho(matrixWindow.scale.x,matrixWindow.scale.y,1.0f);
    }
}
