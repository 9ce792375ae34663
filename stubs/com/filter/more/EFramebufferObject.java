// Stand-in for the GL pipeline's framebuffer object: no GL storage.
package com.filter.more;

public class EFramebufferObject {
    public void setup(int width, int height) {
    }
}
