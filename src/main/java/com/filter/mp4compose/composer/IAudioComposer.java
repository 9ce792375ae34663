/*
 * Package-private interface whose implementations expose only a release operation.
 */
package com.filter.mp4compose.composer;

interface IAudioComposer {
    void release();
}
