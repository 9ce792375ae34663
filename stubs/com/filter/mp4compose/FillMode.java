// Stand-in for the GL pipeline's fill mode: how a frame fills the output.
package com.filter.mp4compose;

public enum FillMode {
    CUSTOM
}
