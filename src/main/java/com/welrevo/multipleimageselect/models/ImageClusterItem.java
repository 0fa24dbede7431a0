/*
 * Immutable marker item for the Maps clustering utility, which reads position, title and snippet
 * through the ClusterItem overrides.
 */
package com.welrevo.multipleimageselect.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A geotagged photo placed on the image map.
 */
public class ImageClusterItem implements ClusterItem {
    private final LatLng latLng;
    private final String name;
    private final String snippet;
    private final String path;

    /**
     * Values are kept as given; getPosition returns the same LatLng object, not a copy.
     */
    public ImageClusterItem(LatLng latLng, String name, String snippet, String path) {
        this.latLng = latLng;
        this.name = name;
        this.snippet = snippet;
        this.path = path;
    }

    @Override
    public LatLng getPosition() {
        return latLng;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }
}
