/*
 * Holds only the nested Callback. Times are longs, and the trim report also carries the sticker
 * clip's id.
 */
package com.video.editor;

/** The time strip of a text sticker: its callback tells of the start being moved and the clip being trimmed. */
public class StickerTextClipContainer {

    public interface Callback {
        void onStickerTextStartChanged(long currentTime, boolean isDragging);

        void onStickerTextTrimmed(int stickerClipId, long startTime, long endTime, boolean isDragging);
    }
}
