// Stand-in for Play services' ResultCallback: a(result).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void a(R result);
}
