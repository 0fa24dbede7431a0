// Stand-in for Play services' GoogleApiClient: b() connects, which always succeeds here, and calls the connection callbacks on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        /** onConnected */
        void a(Bundle bundle);

        /** onConnectionSuspended */
        void a(int cause);
    }

    public interface OnConnectionFailedListener {
        void a(com.google.android.gms.common.ConnectionResult result);
    }

    public final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** connect */
    public void b() {
        if (connected) {
            return;
        }
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ConnectionCallbacks callback : callbacks) {
                callback.a((Bundle) null);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** addApi */
        public Builder a(Api api) {
            return this;
        }

        public Builder a(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /** Kept for the call; a connection never fails here. */
        public Builder a(OnConnectionFailedListener listener) {
            return this;
        }

        /** build */
        public GoogleApiClient b() {
            return new GoogleApiClient(context, callbacks);
        }
    }
}
