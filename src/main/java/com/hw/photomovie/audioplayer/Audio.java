package com.hw.photomovie.audioplayer;

/**
 * An entry of the audio list that StorageUtil stores and reads back with Gson; its callers read no
 * field of it.
 */
public class Audio {
}
