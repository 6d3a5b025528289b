// Stand-in for Google Play services, written for this project from what the app and
// android-maps-extensions call; it draws nothing.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap mapa;
    private final List<LatLng> puntos;
    private final int color;

    public Polyline(GoogleMap mapa, PolylineOptions opciones) {
        this.mapa = mapa;
        puntos = new ArrayList<LatLng>(opciones.getPoints());
        color = opciones.getColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(puntos);
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        mapa.quita(this);
    }
}
