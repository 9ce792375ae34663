/*
 * Plain data holder; path names the frame's image file on disk.
 */
package com.video.editor.bean;

/**
 * One thumbnail of a video strip: the picture file a frame grab wrote.
 */
public class VideoEditInfo {
    public String path;
}
