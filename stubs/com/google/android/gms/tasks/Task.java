// Stand-in for the Play services Task: an outcome (result or exception) that completes on the main looper, where its listeners are called.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final T result;
    private final Exception exception;

    /** A task with this outcome; its listeners hear it at the main looper's next turn. */
    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** isSuccessful */
    public boolean b() {
        return exception == null;
    }

    /** getResult */
    public T d() {
        return result;
    }

    /** getException */
    public Exception e() {
        return exception;
    }

    public Task<T> a(OnSuccessListener<? super T> listener) {
        handler.post(() -> {
            if (exception == null) {
                listener.a(result);
            }
        });
        return this;
    }

    public Task<T> a(OnFailureListener listener) {
        handler.post(() -> {
            if (exception != null) {
                listener.a(exception);
            }
        });
        return this;
    }

    public Task<T> a(OnCompleteListener<T> listener) {
        handler.post(() -> listener.a(this));
        return this;
    }

    public Task<T> a(Activity activity, OnCompleteListener<T> listener) {
        return a(listener);
    }
}
