// Stand-in for Play services' PlaceLikelihoodBufferResponse: the likely places; a() is the count, b() releases.
package com.google.android.gms.location.places;

import java.util.Iterator;
import java.util.List;

public final class PlaceLikelihoodBufferResponse implements Iterable<PlaceLikelihood> {
    private final List<PlaceLikelihood> places;

    PlaceLikelihoodBufferResponse(List<PlaceLikelihood> places) {
        this.places = places;
    }

    public int a() {
        return places.size();
    }

    public void b() {
        places.clear();
    }

    @Override
    public Iterator<PlaceLikelihood> iterator() {
        return places.iterator();
    }
}
