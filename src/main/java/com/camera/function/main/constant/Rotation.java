/*
 * An enum of the four right-angle turns, in order of angle.
 */
package com.camera.function.main.constant;

// How far a camera frame is turned (clockwise) from upright.
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        // Depends on declaration order: ordinal 3 (ROTATION_270) gives 270.
        return ordinal() * 90;
    }
}
