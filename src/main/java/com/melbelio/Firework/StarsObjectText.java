/*
 * Turns a 16x16 grid font bitmap into text made of star sprites. create scans the bitmap on the
 * CPU, builds one point-list part per grid cell with a point for every bright pixel, and records
 * each glyph's width in charsizes. openGL_init compiles the point shaders and looks up their
 * uniforms. drawText lays out a string by using each character code as a part index, while draw
 * renders part 1 alone. Both draw methods share matrixA, alpha and angle, and both advance angle
 * so point sizes pulse over time.
 */
package com.melbelio.Firework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import com.melbelio.OpenGL.GLES20Utils;
import com.melbelio.OpenGL.Object3D2;
import com.melbelio.OpenGL.Object3D2Matrix;
import com.melbelio.OpenGL.Object3D2Part;
import com.melbelio.OpenGL.Vec3f;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class StarsObjectText {
    //objects
    Vector<Float> charsizes = new Vector<Float>();
    Vector<Object3D2>vectorObj=new Vector<>();
    Object3D2 obj = new Object3D2();
    Object3D2Part objpart = new Object3D2Part();
    Object3D2Matrix matrixA=new Object3D2Matrix();
    float scale=1.0f;
    int shader = -1, star_u_MatDiffuse = -1, star_u_MVPMatrix = -1, star_u_ModelMatrix = -1, star_u_Angle = -1, star_u_LightPos = -1,star_u_Alpha=-1,star_u_Off=-1;
    float angle=0;
    float alpha=1.0f;

    //tmp
    int i,tmpInt;
    /**
     * Scratch state for drawText, reset at its start. tmpFloatA is the pen x, tmpFloatB the width
     * of the line being measured, xoff the widest line and yoff the current line's downward
     * offset.
     */
    float tmpFloatA,tmpFloatB,xoff,yoff;

    /**
     * Takes the sprite's mean brightness d at gl_PointCoord. d weights the sprite color at half
     * strength plus u_MatDiffuse, and also becomes the alpha, so dark texels fade out; u_Alpha
     * scales all of it.
     */
    String strFS="precision mediump float;" +
            "uniform sampler2D u_TextureA;" +
            "uniform vec4 u_MatDiffuse;" +
            "uniform float u_Alpha;"+
            "void main()" +
            "{" +
            "vec3 color;" +
            "color = texture2D(u_TextureA, gl_PointCoord).rgb;" +
            "float d= (color.r+color.g+color.b)/3.0;" +
            "gl_FragColor.rgb = (color*(d*0.5)+u_MatDiffuse.rgb*d)*u_Alpha;" +
            "gl_FragColor.a = d*u_Alpha;" +
            "}";
    /**
     * Point size is tex.x times the pulse sin(u_Angle*tex.y)*0.5+0.5, times u_LightPos.w, divided
     * by the distance from the camera eye to the model-space point. For example, tex.x 40, pulse
     * 0.5, w 750 and distance 500 give a size of 30.
     */
    String strVS=""+
            "precision mediump float;" +
            "uniform mat4 u_MVPMatrix;" +
            "uniform mat4 u_ModelMatrix;" +
            "attribute vec3 a_Position;" +
            "attribute vec2 a_TexCoordinate;" +
            "uniform float u_Angle;"+
            "uniform vec4 u_LightPos;"+
            "uniform vec3 u_Off;"+
            "const float pi = 3.14159265;"+
            "void main()" +
            "{" +
            "vec3 pos = a_Position+u_Off;" +
            "vec3 v = (u_ModelMatrix* vec4(pos,1.0)).xyz;" +
            "float l=distance(u_LightPos.xyz,v);" +
            "if (a_TexCoordinate.y>=0.0) {"+
            "gl_PointSize = ((sin(u_Angle*a_TexCoordinate.y)*0.5+0.5)*a_TexCoordinate.x)*u_LightPos.w/l;"+
            "} else {"+
            "gl_PointSize = a_TexCoordinate.x*u_LightPos.w/l;}"+
            "gl_Position = u_MVPMatrix *vec4(pos,1.0);" +
            "}";

    public StarsObjectText(){

    }

    public void create(Context context,String filename,float textScale,float xysize,float zvariance,int letterXY,float variationmax){
        matrixA.setScale(textScale,textScale,textScale);

        Bitmap bitmap=null;
        try {
            // If the asset cannot be opened, the exception is only printed and bitmap stays null,
            // so the getWidth call below throws.
            bitmap = GLES20Utils.GLES20_LoadBitmap(context.getAssets().open(filename),true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Vector<Float>verts=new Vector<>();
        Vector<Float>tex=new Vector<>();
        Random rnd=new Random();

        // the font bitmap is a 16x16 grid of glyphs; every bright pixel becomes one star point
        float charsize=bitmap.getWidth()/16.0f;
        float charstartX,charstartY,vertstep;
        float lowest,highest;
        float pixelvalue=0;
        boolean isChar=false;

        for (int cy=0;cy<16;cy++) {
            for (int cx = 0; cx < 16; cx++) {

                charstartX = cx * charsize;
                charstartY = cy*charsize;
                // Each cell spans 2 units across. With a 512-pixel-wide bitmap, charsize is 32 and
                // vertstep is 0.0625, so columns map to x from 0 to 1.9375 and rows to y from 1
                // down to -0.9375.
                vertstep = 2.0f/ charsize;
                // These sentinels survive when a cell has no pixel with red >= 200, which is why
                // such cells store width 0 instead of highest - lowest.
                lowest = 10000.0f; highest = -10000.0f;

                // horizontal extent of the glyph
                for (int y=0;y<charsize;y++) {
                    for (int x = 0; x < charsize; x++) {
                        if (Color.red(bitmap.getPixel((int) (x + charstartX), (int) (y + charstartY))) >= 200.0f) {
                            if (x * vertstep < lowest) {
                                lowest =  vertstep * x;
                            }
                            if (x * vertstep > highest) {
                                highest =  vertstep * x;
                            }
                        }
                    }
                }

                isChar=false;
            for (int y=0;y<charsize;y++){
                for (int x=0;x<charsize;x++) {

                    pixelvalue = Color.red(bitmap.getPixel((int) (x + charstartX), (int) (y + charstartY)));
                    if (pixelvalue >= 200.0f) {
                        isChar=true;
                        // Subtracting lowest moves the glyph's leftmost bright column to x = 0, so
                        // each pen position in drawText starts at the glyph's ink.
                        verts.add((x * vertstep) - lowest);
                        verts.add(1 - y * vertstep);
                        verts.add(0.0f);
                        // Each point gets a random base size in [30, 60) and a random pulse rate
                        // in [0, 1).
                        tex.add(rnd.nextFloat()*30.0f+30);
                        tex.add(rnd.nextFloat());
                    }
                }
            }
                // A glyph whose bright pixels all lie in one column also gets width 0, so drawText
                // skips it like an empty cell.
                if (isChar) {
                    charsizes.add(highest - lowest);
                } else {
                    charsizes.add(0.0f);
                }

                // A part is added for every cell, including empty ones, in scan order; drawText
                // relies on that order by using the character code as the part index.
                objpart = new Object3D2Part();
                objpart.partBuffers.addBufferFloat(verts, 3, "a_Position");
                objpart.partBuffers.addBufferFloat(tex, 2, "a_TexCoordinate");
                objpart.drawMethod = GLES20.GL_POINTS;
                obj.addPart(objpart);
                verts.clear();
                tex.clear();
            }
        }
        // The bitmap is only needed for this CPU scan. The stars are later textured from the id
        // passed to openGL_setTextureID.
        bitmap.recycle();
    }

    public void openGL_init(){
        shader = GLES20Utils.LoadProgram(strVS, strFS);
        obj.addShaderProgram(shader);
        obj.useBlend(true);
        obj.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        obj.enableCullFace(false);
        obj.enableDepthTest(false);
        obj.setDrawElements(false);
        obj.setDrawWithBuffers(true);

        star_u_MatDiffuse = obj.getUniformLocation(shader, "u_MatDiffuse");
        star_u_MVPMatrix = obj.getUniformLocation(shader, "u_MVPMatrix");
        star_u_ModelMatrix = obj.getUniformLocation(shader, "u_ModelMatrix");
        star_u_Angle = obj.getUniformLocation(shader, "u_Angle");
        star_u_LightPos = obj.getUniformLocation(shader, "u_LightPos");
        star_u_Alpha=obj.getUniformLocation(shader, "u_Alpha");
        star_u_Off=obj.getUniformLocation(shader, "u_Off");
    }

    public void drawText(int width,int height,String text,float x,float y,float z,boolean equalXspacing){

        tmpFloatB=0; yoff=0;  xoff=0;

        // measure the widest line so the text can be centered
        if (equalXspacing) {
            // every character advances 0.75, so the width is 0.75 per character
            for (i = 0; i < text.length(); i++) {
                xoff += 0.75f;
            }
        } else {
            // Finds the widest line, counting each glyph as its width plus a 0.2 gap. A newline
            // (10) ends a line. Other codes below 32, and codes above 255, which have no
            // charsizes entry, are skipped.
            for (i = 0; i < text.length(); i++) {
                tmpInt = text.charAt(i);

                if (tmpInt == 10) {
                    if (tmpFloatB > xoff) {
                        xoff = tmpFloatB;
                    }
                    tmpFloatB = 0;

                } else if (tmpInt == 32) {
                    // a space advances by the width of the '"' glyph
                    tmpFloatB += charsizes.get((int) '"');
                } else if (tmpInt >= 32 && tmpInt < charsizes.size()) {
                    tmpFloatB += charsizes.get(tmpInt)+0.2f;
                    if (tmpFloatB>xoff) xoff=tmpFloatB;
                }
            }
        }
        tmpFloatA=0;

        for (i=0;i<text.length();i++){
            tmpInt = text.charAt(i);

            if (tmpInt==10){
                yoff+=1.5f;
                tmpFloatA=0;
            } else if (tmpInt==32){
                // Spaces move the pen by the width of the '"' glyph in both spacing modes,
                // although the equal-spacing measure counts each one as 0.75.
                tmpFloatA += charsizes.get((int) '"');
            } else if (tmpInt>=32 && tmpInt<charsizes.size() && charsizes.get(tmpInt)!=0) {

                // This is reached only for codes 32 to 255 with a non-zero width, so empty cells
                // are never drawn.
                obj.prepare(tmpInt);
                obj.uniform1f(star_u_Alpha, alpha);
                obj.uniformMatrix4fv(star_u_MVPMatrix, matrixA.mMVPMatrix);
                obj.uniformMatrix4fv(star_u_ModelMatrix, matrixA.mModelMatrix);
                obj.uniform1f(star_u_Angle, angle);
                obj.uniform4f(star_u_MatDiffuse, 1.0f, 0.5f, 0.0f, 1.0f);
                // Subtracting half of xoff centers the widest line on x. For "AB" with widths 1.0
                // and 0.8 in proportional mode, xoff is 2.2, so A is offset to x-1.1 and B, after
                // a 1.2 advance, to x+0.1.
                obj.uniform3f(star_u_Off,tmpFloatA+x-xoff*0.5f,y-yoff,z);
                // The w component is (width+height)/4, for example 750 for a 1080 by 1920 surface,
                // so point sizes grow with the screen.
                obj.uniform4f(star_u_LightPos, matrixA.cameraEye.x,matrixA.cameraEye.y,matrixA.cameraEye.z, (width+height)/2.0f*0.5f);
                obj.draw(tmpInt);

                if (equalXspacing) {
                    tmpFloatA += 0.75f;
                } else {
                    tmpFloatA += charsizes.get(tmpInt) + 0.2;
                }
            }
        }
        // angle advances once per call rather than per character, so all glyphs pulse in step
        // within a frame.
        angle+=0.1;
    }

    public void draw(int width,int height){

        // Draws only part 1, the cell at column 1 of the first row, with no offset. drawText never
        // reaches this part because it skips codes below 32.
        obj.prepare(1);
        obj.uniform1f(star_u_Alpha, alpha);
        obj.uniformMatrix4fv(star_u_MVPMatrix, matrixA.mMVPMatrix);
        obj.uniformMatrix4fv(star_u_ModelMatrix, matrixA.mModelMatrix);
        obj.uniform1f(star_u_Angle, angle);
        obj.uniform4f(star_u_MatDiffuse, 1.0f, 0.5f, 0.0f, 1.0f);
        obj.uniform3f(star_u_Off,0,0,0);
        obj.uniform4f(star_u_LightPos, matrixA.cameraEye.x,matrixA.cameraEye.y,matrixA.cameraEye.z, (width+height)/2.0f*0.5f);
        obj.draw(1);
        angle+=0.1;
    }

    public void setCamera(Vec3f eye,Vec3f center,Vec3f up){
        matrixA.setCamera(eye,center,up);
    }

    public void setCameraEye(float x,float y,float z){
        matrixA.setCameraEye(x,y,z);
    }

    public void calcMatrix(float[] projectionMatrix){
        matrixA.calcMatrix(projectionMatrix,0,0);
    }

    public void setXYZ(float x,float y,float z){
        matrixA.setXYZ(x,y,z);
    }

    public void setRotationY(float ry){
        matrixA.ry=ry;
    }

    public void setScale(float s){
        matrixA.setScale(s,s,s);
    }
    public void setAlpha(float a){
        alpha=a;
    }

    public void openGL_setTextureID(int texid){
        // Slot 0 holds the star sprite that strFS samples for every point; it is not the font
        // bitmap.
        obj.setTextureID(0,texid,false);
    }

}
