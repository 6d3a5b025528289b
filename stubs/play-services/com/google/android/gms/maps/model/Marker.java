// Stand-in for Google Play services, written for this project from what the app and
// android-maps-extensions call; it draws nothing.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mapa;
    private LatLng posicion;
    private final String titulo;
    private String fragmento;
    private final boolean arrastrable;

    public Marker(GoogleMap mapa, MarkerOptions opciones) {
        this.mapa = mapa;
        posicion = opciones.getPosition();
        titulo = opciones.getTitle();
        fragmento = opciones.getSnippet();
        arrastrable = opciones.isDraggable();
    }

    public LatLng getPosition() {
        return posicion;
    }

    public void setPosition(LatLng latlng) {
        posicion = latlng;
    }

    public String getTitle() {
        return titulo;
    }

    public String getSnippet() {
        return fragmento;
    }

    public void setSnippet(String snippet) {
        fragmento = snippet;
    }

    public boolean isDraggable() {
        return arrastrable;
    }

    /**
     * Google Maps shows the window only if the marker is visible; this stub keeps no visibility
     * and always asks.
     */
    public void showInfoWindow() {
        mapa.muestraVentana(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) {
            mapa.muestraVentana(null);
        }
    }

    public boolean isInfoWindowShown() {
        return mapa.getMarcadorConVentana() == this;
    }

    public void remove() {
        mapa.quita(this);
    }
}
