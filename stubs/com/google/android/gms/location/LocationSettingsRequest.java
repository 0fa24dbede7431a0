// Stand-in for Play services' LocationSettingsRequest and its Builder (a(request) adds, a(boolean) always-show, a() builds).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
    final List<LocationRequest> requests;

    LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = requests;
    }

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();

        public Builder a(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public Builder a(boolean alwaysShow) {
            return this;
        }

        public LocationSettingsRequest a() {
            return new LocationSettingsRequest(requests);
        }
    }
}
