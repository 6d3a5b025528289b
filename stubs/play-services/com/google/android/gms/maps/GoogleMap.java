// Stand-in for Google Play services, written for this project from what the app and
// android-maps-extensions call; it draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

// Keeps markers, lines, camera and listeners; tocarMarcador and arrastrarMarcador act as a person.
public class GoogleMap {

    private final List<Marker> marcadores = new ArrayList<Marker>();
    private final List<Polyline> lineas = new ArrayList<Polyline>();
    private CameraPosition camara = new CameraPosition(new LatLng(0, 0), 2f);
    private Marker marcadorConVentana;
    private InfoWindowAdapter adaptadorVentana;
    private OnCameraChangeListener escuchaCamara;
    private OnMarkerClickListener escuchaClic;
    private OnMarkerDragListener escuchaArrastre;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marcador = new Marker(this, options);
        marcadores.add(marcador);
        return marcador;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline linea = new Polyline(this, options);
        lineas.add(linea);
        return linea;
    }

    public void clear() {
        marcadores.clear();
        lineas.clear();
        marcadorConVentana = null;
    }

    public CameraPosition getCameraPosition() {
        return camara;
    }

    public void moveCamera(CameraUpdate update) {
        camara = new CameraPosition(update.objetivo, Float.isNaN(update.zoom) ? camara.zoom : update.zoom);
        if (escuchaCamara != null) {
            escuchaCamara.onCameraChange(camara);
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        adaptadorVentana = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        escuchaCamara = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        escuchaClic = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        escuchaArrastre = listener;
    }

    /** Los marcadores puestos en el mapa, en el orden en que se agregaron. */
    public List<Marker> getMarcadores() {
        // getMarcadores, tocarMarcador, arrastrarMarcador, muestraVentana, getMarcadorConVentana
        // and quita have no counterpart in the public GoogleMap class; the app's own code reaches
        // markers only through the library's API.
        return new ArrayList<Marker>(marcadores);
    }

    /** Un toque en el marcador: el listener, y si no lo consume, su ventana de información. */
    public void tocarMarcador(Marker marcador) {
        if (escuchaClic == null || !escuchaClic.onMarkerClick(marcador)) {
            marcador.showInfoWindow();
        }
    }

    /** Arrastra un marcador arrastrable hasta destino. */
    public void arrastrarMarcador(Marker marcador, LatLng destino) {
        if (!marcador.isDraggable()) {
            return;
        }
        if (escuchaArrastre != null) {
            escuchaArrastre.onMarkerDragStart(marcador);
        }
        marcador.setPosition(destino);
        if (escuchaArrastre != null) {
            escuchaArrastre.onMarkerDrag(marcador);
            escuchaArrastre.onMarkerDragEnd(marcador);
        }
    }

    // Para Marker y Polyline del sustituto: la ventana abierta (null la cierra) y quitar del mapa.
    public void muestraVentana(Marker marcador) {
        if (marcador != null && adaptadorVentana != null && adaptadorVentana.getInfoWindow(marcador) == null) {
            adaptadorVentana.getInfoContents(marcador);
        }
        marcadorConVentana = marcador;
    }

    public Marker getMarcadorConVentana() {
        return marcadorConVentana;
    }

    public void quita(Object objeto) {
        marcadores.remove(objeto);
        lineas.remove(objeto);
        if (objeto == marcadorConVentana) {
            marcadorConVentana = null;
        }
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    // Solo las nombra la extensión (el verificador las carga); nadie las llama aquí.
    public interface CancelableCallback {
    }

    public interface SnapshotReadyCallback {
    }

    public interface OnMapLoadedCallback {
    }

    public interface OnCameraIdleListener {
    }

    public interface OnCameraMoveCanceledListener {
    }

    public interface OnCameraMoveListener {
    }

    public interface OnCameraMoveStartedListener {
    }

    public interface OnCircleClickListener {
    }

    public interface OnGroundOverlayClickListener {
    }

    public interface OnPolygonClickListener {
    }

    public interface OnPolylineClickListener {
    }

    public interface OnPoiClickListener {
    }

    public interface OnInfoWindowClickListener {
    }

    public interface OnInfoWindowCloseListener {
    }

    public interface OnInfoWindowLongClickListener {
    }

    public interface OnMapClickListener {
    }

    public interface OnMapLongClickListener {
    }

    public interface OnMyLocationButtonClickListener {
    }

    public interface OnMyLocationChangeListener {
    }
}
