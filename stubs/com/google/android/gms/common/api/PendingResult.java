// Stand-in for Play services' PendingResult: hands its result to a callback on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** setResultCallback */
    public void a(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(result));
    }
}
