/*
 * An empty interface with no methods; its instances are only stored.
 */
package com.camera.function.main.callback;

public interface GoToMainCallback {
}
