/*
 * Draws one window-sized quad whose fragment shader blurs the source texture radially toward a
 * light point, which produces god-ray streaks. create supplies the quad mesh. openGL_init compiles
 * the god-ray shader pair, records its uniform locations and applies render state to that same
 * mesh object. setScreen and calcMatrix build the orthographic matrix that draw uploads.
 * setGodRaysXY and setIntensity only change fields that draw packs into u_LightPos on each frame,
 * and create must run before openGL_init because create replaces obj.
 */
package com.drarivo.aquarium;

import android.content.Context;
import android.opengl.GLES20;

import com.melbelio.OpenGL.GLES20Utils;
import com.melbelio.OpenGL.MeshFileHandler;
import com.melbelio.OpenGL.Object3D2;
import com.melbelio.OpenGL.Object3D2Matrix;
import com.melbelio.OpenGL.Vec3f;

public class GodRays {
    //varibles
    Object3D2 tmpObj = null;
    Object3D2 obj =new Object3D2();
    Object3D2Matrix matrixWindow=new Object3D2Matrix();
    /**
     * The program id and the uniform locations below stay -1 until openGL_init runs, and GL
     * ignores uniform writes to location -1.
     */
    int shader=-1;
    int gr_u_MVPMatrix=-1;
    int gr_u_MatDiffuse=-1;
    int gr_u_Density=-1;
    int gr_u_LightPos=-1;
    int textureID=-1;
    int textureDiscID=-1;
    float scaleA=1000.0f,scaleB=scaleA*0.5f;
    Vec3f scale=new Vec3f(scaleA,scaleA,scaleA);
    /**
     * grX and grY are in the quad's texture-coordinate space, because the fragment shader
     * subtracts them from v_TexCoordinate. intensity is the last multiplier applied to the
     * averaged samples.
     */
    float grX=0,grY=0,intensity=0.5f;
    long timeSeconds=0;

    //simple
    String strFS="" +
            "precision mediump float;" +
            "uniform sampler2D u_TextureA;" +
            "uniform vec4 u_MatDiffuse;" +
            "varying vec2 v_TexCoordinate;" +
            "void main()" +
            "{" +
            "vec3 color;" +
            "color = texture2D(u_TextureA, v_TexCoordinate).rgb;" +
            "gl_FragColor.rgb = color.rgb;" +
            "gl_FragColor.a = 1.0;" +
            "}";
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

    //god rays: radial blur towards the light position
    String strFSGodRays=""+
            "precision mediump float;" +
            "uniform sampler2D u_TextureA;" +
            "uniform vec4 u_MatDiffuse;" +
            "uniform float u_Density;"+
            "uniform vec4 u_LightPos;"+
            "varying vec2 v_TexCoordinate;" +
            "const float decay = 0.999;"+
            "const float weight = 1.0;"+
            // GLSL ES 1.00 loops need a constant bound, so the loop runs to maxSamples and stops
            // after ns samples, which is capped there.
            "const int maxSamples = 256;"+
            "void main()" +
            "{" +
            "float density = u_Density;"+
            "vec2 deltaTextCoord = (v_TexCoordinate.xy - u_LightPos.xy);"+
            "int ns = int(min(distance(v_TexCoordinate, u_LightPos.xy)*120.0*density, float(maxSamples-1)))+1;" +
            "deltaTextCoord *= (density);"+
            "vec3 sample;" +
            "gl_FragColor.rgb = vec3(0.0);" +
            "for(int i=0; i < maxSamples ; i++){" +
                "if(i >= ns) break;" +
                "vec2 v2TexCoord = deltaTextCoord * float(-i);" +
                "v2TexCoord /= float(ns);" +
                "v2TexCoord += v_TexCoordinate;"+
                "gl_FragColor.rgb += texture2D(u_TextureA, v2TexCoord ).rgb;"+
                "}"+
            "gl_FragColor.rgb *= u_LightPos.z/float(ns);" +
            "gl_FragColor.a = 1.0;" +
            "}";
    String strVSGodRays="" +
            "precision mediump float;" +
            "uniform mat4 u_MVPMatrix;" +
            "attribute vec3 a_Position;" +
            "attribute vec2 a_TexCoordinate;" +
            "varying vec2 v_TexCoordinate;" +
            "void main()" +
            "{" +
            "v_TexCoordinate = a_TexCoordinate;" +
            "gl_Position = u_MVPMatrix*vec4(a_Position,1.0);" +
            "}";


    public void create(Context context){
        obj = MeshFileHandler.createZeroAlignQuad();
    }

    public void setScreen(int width,int height){
        // Width and height are stored as the matrix scale, which calcMatrix reads back to size the
        // orthographic projection, so this must come before calcMatrix.
        matrixWindow.setScale(width,height,0);
    }
    public void setCamera(Vec3f eye,Vec3f center,Vec3f up){
        matrixWindow.setCamera(eye,center,up);
    }

    public void openGL_init(Context context){
        shader= GLES20Utils.LoadProgram(strVSGodRays,strFSGodRays);
        gr_u_MVPMatrix=obj.getUniformLocation(shader,"u_MVPMatrix");
        gr_u_MatDiffuse=obj.getUniformLocation(shader,"u_MatDiffuse");
        gr_u_LightPos=obj.getUniformLocation(shader,"u_LightPos");
        gr_u_Density=obj.getUniformLocation(shader,"u_Density");

        obj.addShaderProgram(shader);

        obj.setDrawElements(true);
        obj.setDrawWithBuffers(true);
        obj.enableDepthTest(false);
        obj.enableCullFace(false);
        obj.useBlend(false);
        obj.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
    }



    public void setTextureID(int id){
        obj.setTextureID(0,id,false);
    }

    public void setGodRaysXY(float x,float y){
        grX=x;
        grY=y;
    }
    public void setIntensity(float intens){
        intensity=intens;
    }

    /**
     * Only part 0 is drawn, and every uniform is rewritten on each call, so new values from
     * setGodRaysXY or setIntensity show on the next frame.
     */
    public void draw(){
        obj.prepare(0);

        obj.uniformMatrix4fv(gr_u_MVPMatrix,matrixWindow.mMVPMatrix);
        obj.uniform4f(gr_u_MatDiffuse,1.0f,1.0f,1.0f,1.0f);
        // u_LightPos carries the light x and y with the intensity in z. Per fragment the shader
        // takes ns = int(min(distance*120*density, 255))+1 samples stepping toward the light, sums
        // them and multiplies by z/ns, so z scales their average.
        obj.uniform4f(gr_u_LightPos,grX,grY,intensity,0.0f);
        // Density sets both the sample count and how far the samples reach. A fragment 0.5 away
        // gives ns = int(45)+1 = 46, and the last sample lies 0.75*45/46 of the way to the light.
        // Far fragments cap at 256 samples.
        obj.uniform1f(gr_u_Density,0.75f);

        obj.draw(0);
    }

    public void calcMatrix(float[]projectionMatrix){
        matrixWindow.calcMatrixOrtho(matrixWindow.scale.x,matrixWindow.scale.y,1.0f);
    }
}
