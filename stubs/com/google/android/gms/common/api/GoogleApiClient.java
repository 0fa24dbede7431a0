// Stand-in for Play services' GoogleApiClient: b() connects, which always succeeds here, and calls the connection callbacks on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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
    private final ConnectionCallbacks callbacks;

    GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** connect */
    public void b() {
        new Handler(Looper.getMainLooper()).post(() -> callbacks.a((Bundle) null));
    }

    /** disconnect: no connection is held open here. */
    public void disconnect() {
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        /** addApi */
        public Builder a(Api api) {
            // The API is dropped and build needs none, unlike Play services, whose builder throws
            // when no API was added.
            return this;
        }

        public Builder a(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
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
