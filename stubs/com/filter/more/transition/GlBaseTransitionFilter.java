// Stand-in for the GL pipeline's transition filter: the step that mixes the outgoing frame (the
// provider's texture) into the incoming one by progress; like GlFilter it draws nothing.
package com.filter.more.transition;

import android.content.Context;
import android.opengl.GLES20;

import com.filter.more.filter.FilterType;
import com.filter.more.filter.GlFilter;

public abstract class GlBaseTransitionFilter extends GlFilter {
    protected int programHandle;
    protected float progress;
    protected int width;
    protected int height;
    protected TextureProvider textureProvider;

    public interface TextureProvider {
        int getTextureId();
    }

    public GlBaseTransitionFilter(Context context, String vertexShader, String fragmentShader) {
    }

    @Override
    public void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    protected int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(programHandle, name);
    }

    public abstract FilterType getFilterType();

    protected abstract void uploadTimeUniform();

    public abstract void setTimestamp(long timestamp);

    public abstract void bindInputTexture(int nextTextureHandle);

    public abstract void setProgress(float progress);
}
