// Stand-in for the GL pipeline's filter: one step of the renderer, which draws nothing here.
package com.filter.more.filter;

import com.filter.more.EFramebufferObject;

import java.util.Map;

public class GlFilter {
    public void initTextures() {
    }

    public void setFrameSize(int width, int height) {
    }

    public void draw(int texName, EFramebufferObject fbo, Map<String, Integer> extraTextures) {
    }
}
