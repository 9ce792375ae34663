/*
 * Holds one public Toast reference, null until a caller assigns it.
 */
package com.camera.function.main.ui;

import android.widget.Toast;

public class ToastBoxer {

  public Toast toast;

  public ToastBoxer() {
  }

}
