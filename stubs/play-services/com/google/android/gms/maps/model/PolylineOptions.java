// Stand-in for Google Play services, written for this project from what the app and
// android-maps-extensions call; it draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> puntos = new ArrayList<LatLng>();
    private int color = 0xff000000;

    public PolylineOptions add(LatLng point) {
        puntos.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        return this;
    }

    public List<LatLng> getPoints() {
        return puntos;
    }

    public int getColor() {
        return color;
    }
}
