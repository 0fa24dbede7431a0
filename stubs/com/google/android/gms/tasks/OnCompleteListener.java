// Stand-in for the Play services tasks OnCompleteListener: a(task).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void a(Task<T> task);
}
