package com.hw.photomovie.audioplayer;

/**
 * An entry of the audio list that StorageUtil reads back with Gson; its callers read no field of it.
 */
public class Audio {
}
