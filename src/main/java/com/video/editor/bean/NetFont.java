/*
 * Plain data holder with public fields for one downloadable font entry.
 */
package com.video.editor.bean;

/** A font of the online fonts config: its id, display name and download address. */
public class NetFont {
    public String id;
    public String name;
    public String url;
}
