// Stand-in for the Play services tasks OnSuccessListener: a(result).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void a(T result);
}
