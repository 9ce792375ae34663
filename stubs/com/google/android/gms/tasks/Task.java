// Stand-in for Play services' Task: a finished task whose listeners run on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception error;

    public Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> l) {
        if (error == null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener l) {
        if (error != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onFailure(error));
        }
        return this;
    }
}
