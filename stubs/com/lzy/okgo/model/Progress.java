// Stand-in for OkGo's model.Progress (com.lzy.okgo, not served): bytes done and in all (-1 when unknown).
package com.lzy.okgo.model;

/**
 * Only the sizes are kept here, without OkGo's fraction or speed.
 */
public class Progress {
    public long currentSize;
    public long totalSize;
}
