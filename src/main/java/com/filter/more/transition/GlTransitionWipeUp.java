/*
 * Renders an upward wipe between two textures as a GL transition filter. The fragment shader shows
 * sTexture wherever a pixel's y coordinate is at most iTime and shows sTexture1 elsewhere, so the
 * boundary moves from y = 0 toward y = 1 as progress grows. setProgress stores the value,
 * uploadTimeUniform sends it as iTime, and bindInputTexture puts the outgoing texture on unit 1
 * before drawing.
 */
package com.filter.more.transition;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.filter.more.filter.FilterType;

public class GlTransitionWipeUp extends GlBaseTransitionFilter {
    /**
     * Holds the single texture name generated by initTextures.
     */
    int[] textureIds = new int[1];
    private String logTag = GlTransitionWipeUp.class.getName();
    /**
     * Location of iTime, refreshed on each upload.
     */
    private int timeHandle;

    public GlTransitionWipeUp(Context context) {
        // With iTime 0.25, rows with y up to 0.25 get step value 1 and show sTexture, and the rest
        // show sTexture1. Once iTime reaches 1.0, main samples sTexture directly.
        super(context, "attribute vec4 aPosition;\n" +
                "attribute highp vec4 aTextureCoord;\n" +
                "varying highp vec2 vTextureCoord;\n" +
                "uniform mat4 uMVPMatrix;\n" +
                "void main() {\n" +
                "    gl_Position =  uMVPMatrix * aPosition;\n" +
                "vTextureCoord = aTextureCoord.xy;\n" +
                "}\n", "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform float iTime;\n" +
                "uniform float intensity;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform sampler2D sTexture1;\n" +
                "const int passes = 6;\n"
                + "\n"
                + "vec4 getFromColor(vec2 t_uv){return texture2D(sTexture1,t_uv);}"
                + "vec4 getToColor(vec2 t_uv){return texture2D(sTexture,t_uv);}"
                + "vec4 transition(vec2 uv) {\n" +
                "  vec2 p=uv.xy/vec2(1.0).xy;\n" +
                "  vec4 a=getFromColor(p);\n" +
                "  vec4 b=getToColor(p);\n" +
                "  return mix(a, b, step(0.0+p.y,iTime));\n" +
                "}" + "void main(){vec4 color = transition(vTextureCoord);" +
                "if(iTime>=1.)" +
                "{gl_FragColor = texture2D(sTexture, vTextureCoord);}else{gl_FragColor = color;}}");

    }

    @Override
    public void initTextures() {
        super.initTextures();
        GLES20.glGenTextures(1, textureIds, 0);

    }

    @Override
    public FilterType getFilterType() {
        return FilterType.TRANSITION_WIPEUP;
    }

    @Override
    protected void uploadTimeUniform() {
        // Queried on each call rather than cached, then set to the stored progress.
        timeHandle = GLES20.glGetUniformLocation(programHandle, "iTime");
        GLES20.glUniform1f(timeHandle, progress);
    }

    @Override
    public void setTimestamp(long timestamp) {

    }

    @Override
    public void bindInputTexture(int nextTextureHandle) {
        // Sampler sTexture1 reads unit 1, which is bound just below.
        int textureHandle = getUniformLocation("sTexture1");
        GLES20.glUniform1i(textureHandle, 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureProvider.getTextureId());

        //设置缩小过滤为线性过滤，通过加权平均算法得到需要绘制的像素颜色
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        //设置环绕方向S为重复
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        //设置环绕方向T为重复
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        // Gives the bound texture width by height RGBA storage, passing no pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Assigns unit 1 to sTexture1 once more after the texture parameters are set.
        textureHandle = getUniformLocation("sTexture1");
        GLES20.glUniform1i(textureHandle, 1);

    }

    @Override
    public void setProgress(float progress) {
        // Read by uploadTimeUniform; values of 1.0 or more make the shader output only sTexture.
        this.progress = progress;
        Log.d(logTag, "setProgress:3 progress = " + progress);
    }
}
