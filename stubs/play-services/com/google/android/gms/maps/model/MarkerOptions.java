// Stand-in for Google Play services, written for this project from what the app and
// android-maps-extensions call; it draws nothing.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng posicion;
    private String titulo, fragmento;
    private BitmapDescriptor icono;
    private float anclaU = 0.5f, anclaV = 1f, ventanaU = 0.5f, ventanaV = 0f;
    private boolean arrastrable, visible = true, plano;
    private float rotacion, alfa = 1f, zIndex;

    /**
     * Google Maps rejects a null position with IllegalArgumentException; this stub stores null
     * unchecked.
     */
    public MarkerOptions position(LatLng latlng) {
        posicion = latlng;
        return this;
    }

    public MarkerOptions title(String title) {
        titulo = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        fragmento = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icono = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anclaU = u;
        anclaV = v;
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        ventanaU = u;
        ventanaV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        arrastrable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        plano = flat;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        rotacion = rotation;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        alfa = alpha;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LatLng getPosition() {
        return posicion;
    }

    public String getTitle() {
        return titulo;
    }

    public String getSnippet() {
        return fragmento;
    }

    public BitmapDescriptor getIcon() {
        return icono;
    }

    public float getAnchorU() {
        return anclaU;
    }

    public float getAnchorV() {
        return anclaV;
    }

    public float getInfoWindowAnchorU() {
        return ventanaU;
    }

    public float getInfoWindowAnchorV() {
        return ventanaV;
    }

    public boolean isDraggable() {
        return arrastrable;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isFlat() {
        return plano;
    }

    public float getRotation() {
        return rotacion;
    }

    public float getAlpha() {
        return alfa;
    }

    public float getZIndex() {
        return zIndex;
    }
}
