// Stand-in for Play services' LocationSettingsRequest and its Builder (a(request) adds, a(boolean) always-show, a() builds); the check reads only the providers.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    public static final class Builder {
        public Builder a(LocationRequest request) {
            return this;
        }

        public Builder a(boolean alwaysShow) {
            return this;
        }

        public LocationSettingsRequest a() {
            return new LocationSettingsRequest();
        }
    }
}
