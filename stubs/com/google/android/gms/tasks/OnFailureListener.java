// Stand-in for the Play services tasks OnFailureListener: a(exception).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void a(Exception e);
}
