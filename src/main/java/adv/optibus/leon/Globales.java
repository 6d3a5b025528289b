/*
 * Shared app-wide state and map helpers for the main screen, reached through the single instance
 * that Instancia returns. It holds the Principal screen, the bundled SQLite database helper,
 * several flags and a few map objects. setContexto must be called first, because the geocoder,
 * getDB and every map method go through that screen. The map methods read stops, recharge points,
 * routes and streets from the database. They draw these as markers or polylines, each carrying a
 * Punto or Ruta data object that later lookups use to find them again. Each database read opens
 * the database through getDB and closes it with cierraDB.
 */
package adv.optibus.leon;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.androidmapsextensions.utils.LatLngUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Globales {

    /**
     * Receives the reverse-geocoded address text. It is invoked on the background thread of
     * geocoderAsync, so an implementation that touches views must switch to the UI thread itself.
     */
    public interface CallbackGeocoder {

        void callbackResultado(String res);
    }
    private static Globales instancia;
    public Boolean AyudaActiva = false;
    /**
     * When true, getParadasCercanas also draws every route serving the stop markers on the map.
     */
    public Boolean CargRutas = false;
    public Boolean Iniciada = true;
    /**
     * Checked by getParadasCercanas before it starts a reverse-geocoding request.
     */
    public Boolean Online = false;
    public PuntosInteres vistaPuntosInteres;
    public InfoParadero vistaInfoParada;
    public Rutas vistaRutas;
    /**
     * Used by getParadasCercanas as the search position when it is given null, so it must be set
     * before such a call.
     */
    public Marker ubicacionActual;
    //Geocoder para consultar la dirección de la posición en el mapa
    Geocoder geoCoder;
    /**
     * Holds the running reverse-geocoding task so that a new request can cancel it.
     */
    AsyncTask<Object, Void, String> tareaGeo;
    /**
     * Filled once by getCalles and then returned on every later call.
     */
    private List<Punto> ListaCalles;
    DatosHelper helperDB;
    private Principal contexto;

    public static synchronized Globales Instancia() {
        if (instancia == null) {
            instancia = new Globales();
        }

        return instancia;
    }

    public void setContexto(Principal c) {
        this.contexto = c;

        geoCoder = new Geocoder(contexto);
    }

    /**
     * On first use, creates the helper and has it create the database, returning null on
     * IOException. Every call then opens the database and returns a readable handle, or null on
     * SQLException. Callers must therefore check for null and hand the handle to cierraDB when
     * finished.
     */
    public SQLiteDatabase getDB() {
        if (helperDB == null) {
            helperDB = new DatosHelper(this.contexto);

            try {
                helperDB.createDataBase();
            } catch (IOException ex) {
                return null;
            }
        }

        try {
            helperDB.openDataBase();
        } catch (SQLException sqle) {
            return null;
        }

        return helperDB.getReadableDatabase();
    }

    public Principal getContexto() {
        return contexto;
    }

    public String getUrl(String sneturl) {
        // The optibus.servicio system property overrides the built-in base address. The argument
        // is appended as is, so getUrl("rutas") gives the base followed directly by "rutas".
        final String surl = System.getProperty("optibus.servicio", "https://servicio.example/");
        return surl + sneturl;
    }

    public void geocoderAsync(final CallbackGeocoder callback, LatLng ubicacion) {
        // A new request first cancels the previous task and drops the reference to it.
        if (tareaGeo != null) {
            tareaGeo.cancel(true);
            tareaGeo = null;
        }
        tareaGeo = new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                String dir = "";

                try {
                    try {
                        // Asks for at most one address for the position in params[0]; params[1] is
                        // the callback, both passed in by the execute call below.
                        List<Address> listaDir = geoCoder.getFromLocation(((LatLng) params[0]).latitude, ((LatLng) params[0]).longitude, 1);

                        Address direccion = null;
                        // An empty result leaves direccion null. The loop below then throws a
                        // NullPointerException, which the outer catch turns into the same fallback
                        // text that a geocoder IOException gives.
                        if (listaDir.size() >= 1) {
                            direccion = listaDir.get(0);

                            listaDir.clear();
                        }

                        // Joins every address line with newlines, so lines "A" and "B" become
                        // "A\nB". The first line is taken alone, so there is no leading newline.
                        for (int i = 0; i <= direccion.getMaxAddressLineIndex(); i++) {
                            if (dir.equals("")) {
                                dir = direccion.getAddressLine(i);
                            } else {
                                dir = dir + "\n" + direccion.getAddressLine(i);
                            }
                        }

                        if (params[1] != null) {
                            ((CallbackGeocoder) params[1]).callbackResultado(dir);
                        }

                        // The address reaches the caller only through the callback on this thread;
                        // onPostExecute does nothing with the returned null.
                        return null;
                    } catch (IOException e) {
                        if (params[1] != null) {
                            ((CallbackGeocoder) params[1]).callbackResultado("Dirección no disponible");
                        }
                        return null;
                    }
                } catch (NullPointerException npe) {
                    if (params[1] != null) {
                        ((CallbackGeocoder) params[1]).callbackResultado("Dirección no disponible");
                    }
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String dir) {

            }
        }.execute(ubicacion, callback);
    }

    /**
     * Establece el valor de transparencia del View
     *
     * @param view View que se verá afectado
     * @param alpha El valor de transparencia a asignar 1-Opaco, 0-Totalmente
     * transparente
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setAlpha(View view, float alpha) {
        // View.setAlpha exists only from Honeycomb (API 11). Older devices get a zero-length
        // AlphaAnimation whose fillAfter keeps the view at the target alpha.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        } else {
            view.setAlpha(alpha);
        }
    }

    /**
     * Adds one marker per Paraderos row. The Base64 ImagenByte column is decoded into a bitmap
     * that serves as the icon, centred on the position by the 0.5/0.5 anchor. The same bitmap, the
     * name and the Id also go into the marker's Punto data.
     */
    public void getParaderos() {
        SQLiteDatabase db = getDB();
        if (db != null) {
            String[] Cols = {"Nombre", "Lat", "Lon", "ImagenByte", "Id"};
            Bitmap imagen;
            Cursor mCursor = db.query("Paraderos", Cols, null, null, null, null, null, null);

            if (mCursor != null) {
                try {
                    while (mCursor.moveToNext()) {
                        byte[] imgByte = Base64.decode(mCursor.getString(3), Base64.DEFAULT);
                        imagen = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);

                        contexto.mapa.addMarker(new MarkerOptions()
                                .position(new LatLng(mCursor.getDouble(1), mCursor.getDouble(2)))
                                .icon(BitmapDescriptorFactory.fromBitmap(imagen))
                                .title(mCursor.getString(0))
                                .anchor(0.5f, 0.5f)
                                .data(new Punto(mCursor.getString(4), mCursor.getString(0), imagen, Punto.TipoObj.Paradero, null, 0)));
                    }
                } finally {
                    // In finally, so the cursor and database are released even if decoding or
                    // adding a marker throws.
                    mCursor.close();
                    cierraDB(db);
                }
            }
        }
    }

    void getPagobus() {
        SQLiteDatabase db = getDB();
        if (db != null) {
            String[] Cols = {"Nombre", "Lat", "Lon"};

            // The distinct flag is true, so identical name and position rows produce a single
            // marker.
            Cursor mCursor = db.query(true, "Pagobus", Cols, null, null, null, null, null, null);

            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    contexto.mapa.addMarker(new MarkerOptions()
                            .position(new LatLng(mCursor.getDouble(1), mCursor.getDouble(2)))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.puntopagobus))
                            .title(mCursor.getString(0))
                            .data(new Punto(null, null, null, Punto.TipoObj.Pagobus, null, 0)));
                }
                mCursor.close();
            }

            cierraDB(db);
        }
    }

    /**
     * Closes the helper and then the handle. Any exception is ignored, including a null helper or
     * handle, so callers can call this unconditionally.
     */
    public void cierraDB(SQLiteDatabase db) {
        try {
            helperDB.close();
            db.close();
        } catch (NullPointerException npe) {
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the route with the given Id unless a polyline carrying a Ruta with that Id is already
     * on the map. Each stored point string becomes two polylines: a wide black one at zIndex 100
     * under a narrow coloured one at 101, which gives a dark outline. Any exception ends the
     * method quietly, possibly after some polylines were already added.
     */
    public void agregaRuta(Ruta ruta, Boolean cortar, LatLng Origen, LatLng Destino, Boolean zoom) {
        for (Polyline r : contexto.mapa.getPolylines()) {
            if (r.getData() != null && r.getData().getClass().equals(Ruta.class)) {
                if (((Ruta) r.getData()).Id.equals(ruta.Id)) {
                    return;
                }
            }
        }

        try {
            SQLiteDatabase db = getDB();

            if (db != null) {
                LatLngBounds.Builder builder;
                // Each Ruta value is a space-separated list of "lat,lon" pairs; "21.1,-101.6
                // 21.2,-101.7" yields two points.
                Cursor mCursorR = db.query(false, "rutas", new String[]{"Ruta"}, "Id = ?", new String[]{ruta.Id}, null, null, null, null);
                String[] pnt;

                if (mCursorR != null) {
                    while (mCursorR.moveToNext()) {
                        pnt = mCursorR.getString(0).split(" ");

                        String color = "#5c5c5c";
                        // Trunk routes pick their colour from characters 2–3 of Nombre: a name
                        // with "03" at index 2 and 3 gets #D5197E. Any other code, or a type not
                        // listed here, keeps the grey default. A name shorter than four characters
                        // throws, and the outer catch then ends the method.
                        switch (ruta.Tipo) {
                            case Troncal:
                                if (ruta.Nombre.substring(2, 4).equals("01")) {
                                    color = "#007BC0";
                                } else if (ruta.Nombre.substring(2, 4).equals("02")) {
                                    color = "#EBC000";
                                } else if (ruta.Nombre.substring(2, 4).equals("03")) {
                                    color = "#D5197E";
                                } else if (ruta.Nombre.substring(2, 4).equals("04")) {
                                    color = "#F86517";
                                } else if (ruta.Nombre.substring(2, 4).equals("05")) {
                                    color = "#99491F";
                                }
                                break;
                            case Convencional:
                                color = "#C01A1E";
                                break;
                            case Alimentadora:
                                color = "#F5CC00";
                                break;
                            case Auxiliar:
                                color = "#077FC2";
                                break;
                        }

                        // Both option sets carry the Ruta as data, so buscaRuta and delRuta find
                        // both lines by Id.
                        PolylineOptions opciones = new PolylineOptions().width(8).geodesic(true);
                        opciones.color(Color.parseColor("#000000"));
                        opciones.data(ruta);
                        opciones.zIndex(100);

                        PolylineOptions opciones2 = new PolylineOptions().width(4).geodesic(true);
                        opciones2.color(Color.parseColor(color));
                        opciones2.data(ruta);
                        opciones2.zIndex(101);

                        for (int i = 0; i < pnt.length; i++) {
                            String[] loc = pnt[i].split(",");
                            LatLng punto = new LatLng(Double.parseDouble(loc[0]), Double.parseDouble(loc[1]));

                            opciones.add(punto);
                            opciones2.add(punto);
                        }

                        List<LatLng> puntos;
                        contexto.mapa.addPolyline(opciones2);

                        // With zoom set, the camera fits the bounds of this row's points with 50
                        // px padding. The points are read back from the black polyline just added.
                        if (zoom) {
                            builder = new LatLngBounds.Builder();
                            puntos = contexto.mapa.addPolyline(opciones).getPoints();
                            for (LatLng punto : puntos) {
                                builder.include(punto);
                            }

                            contexto.mapa.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                        } else {
                            contexto.mapa.addPolyline(opciones);
                        }

                        // Each route adds two polylines, so half the polyline count is the number
                        // of routes shown on the badge: 6 polylines show 3.
                        contexto.txtBadge.setText(Integer.toString(contexto.mapa.getPolylines().size() / 2));
                    }
                    mCursorR.close();
                }

                cierraDB(db);
            }
        } catch (NullPointerException npe) {
        } catch (Exception ex) {
        }
    }

    /**
     * Matches only polylines whose data class is exactly Ruta, because of the getClass().equals
     * check.
     */
    public Boolean buscaRuta(String Id) {
        for (Polyline linea : contexto.mapa.getPolylines()) {
            if (linea.getData() != null && linea.getData().getClass().equals(Ruta.class)) {
                if (((Ruta) linea.getData()).Id.equals(Id)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void delRuta(String Id) {
        for (Polyline linea : contexto.mapa.getPolylines()) {
            if (linea.getData() != null && linea.getData().getClass().equals(Ruta.class)) {
                if (((Ruta) linea.getData()).Id.equals(Id)) {
                    // Removes every matching polyline, which covers both the outline and the
                    // coloured line of the route.
                    linea.remove();
                }
            }
        }
        contexto.txtBadge.setText(Integer.toString(contexto.mapa.getPolylines().size() / 2));
    }

    /**
     * Marks a draggable search point and draws the ten stops nearest to it. With CargRutas set, it
     * also draws every route serving any stop marker on the map. A null position means the
     * position of ubicacionActual.
     */
    public void getParadasCercanas(LatLng ubicacion) {
        if (ubicacion == null) {
            ubicacion = ubicacionActual.getPosition();
        }

        try {
            // The previous search marker is removed first, so only the new one remains; a failure
            // while removing it is ignored.
            if (contexto.markerParadas != null) {
                contexto.markerParadas.remove();
                contexto.markerParadas = null;
            }
        } catch (Exception ex) {
        }

        contexto.markerParadas = contexto.mapa.addMarker(new MarkerOptions()
                .position(ubicacion)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.markerrojo))
                .draggable(true)
                .title("Punto búsqueda de paradas de autobús")
        );

        if (Instancia().Online) {
            // The callback arrives on the geocoder's background thread, hence runOnUiThread.
            // markerParadas is rechecked because it may have been removed by then.
            Instancia().geocoderAsync(new CallbackGeocoder() {
                @Override
                public void callbackResultado(final String res) {
                    contexto.runOnUiThread(new Runnable() {
                        public void run() {
                            if (contexto.markerParadas != null) {
                                contexto.markerParadas.setSnippet(res);
                                contexto.markerParadas.hideInfoWindow();
                                contexto.markerParadas.showInfoWindow();
                            }
                        }
                    });
                }
            }, contexto.markerParadas.getPosition());
        }

        SQLiteDatabase db = getDB();

        if (db != null) {
            // Orders by squared difference in degrees rather than true distance. For a point at
            // (21.10, -101.60), a stop at (21.11, -101.60) scores 0.0001 and one at (21.10,
            // -101.62) scores 0.0004. Only the 10 lowest are drawn, and each Punto stores the real
            // distance from LatLngUtils.
            Cursor mCursor = db.rawQuery("SELECT Lat,Lon,Id FROM paradas ORDER BY ((? - Lat) * (? - Lat) + (? - Lon) * (? - Lon) * 1) LIMIT 10", new String[]{Double.toString(ubicacion.latitude), Double.toString(ubicacion.latitude), Double.toString(ubicacion.longitude), Double.toString(ubicacion.longitude)});

            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    contexto.mapa.addMarker(new MarkerOptions()
                            .position(new LatLng(mCursor.getDouble(0), mCursor.getDouble(1)))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus))
                            .title("Parada")
                            .data(new Punto(mCursor.getString(2), null, null, Punto.TipoObj.Parada, null, LatLngUtils.distanceBetween(ubicacion, new LatLng(mCursor.getDouble(0), mCursor.getDouble(1)))))
                    );
                }

                mCursor.close();

                // Centres the camera at zoom 15 on the search marker and reopens its info window
                // so the current snippet shows.
                contexto.mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(contexto.markerParadas.getPosition(), 15f));
                contexto.markerParadas.hideInfoWindow();
                contexto.markerParadas.showInfoWindow();
            }
        }

        if (CargRutas) {
            List<Ruta> listaRutasTmp = new ArrayList<Ruta>();
            // Scans all markers, so stop markers left from earlier searches count too. Routes are
            // only collected here and drawn afterwards, because agregaRuta closes the database
            // through cierraDB while these queries still use db.
            for (Marker m : contexto.mapa.getMarkers()) {
                if (m.getData() != null && m.getData().getClass().equals(Punto.class)) {
                    if (((Punto) m.getData()).getTipo() == Punto.TipoObj.Parada && ((Punto) m.getData()).getId() != null) {
                        Cursor mCursor = db.rawQuery("SELECT paradas_rutas.idRuta,rutas.Tipo, rutas.idRuta FROM paradas_rutas INNER JOIN rutas ON paradas_rutas.idRuta = rutas.Id where paradas_rutas.idParada = ?", new String[]{((Punto) m.getData()).getId()});

                        if (mCursor != null) {
                            while (mCursor.moveToNext()) {
                                Ruta.TipoObj tipo = null;

                                // T or L maps to Troncal, X or E to Auxiliar, A to Alimentadora
                                // and R to Convencional; any other letter leaves tipo null.
                                if (mCursor.getString(1).equals("T") || mCursor.getString(1).equals("L")) {
                                    tipo = Ruta.TipoObj.Troncal;
                                } else if (mCursor.getString(1).equals("X") || mCursor.getString(1).equals("E")) {
                                    tipo = Ruta.TipoObj.Auxiliar;
                                } else if (mCursor.getString(1).equals("A")) {
                                    tipo = Ruta.TipoObj.Alimentadora;
                                } else if (mCursor.getString(1).equals("R")) {
                                    tipo = Ruta.TipoObj.Convencional;
                                }

                                listaRutasTmp.add(new Ruta(mCursor.getString(0), tipo, mCursor.getString(2)));
                            }
                            mCursor.close();
                        }
                    }
                }
            }

            for (Ruta r : listaRutasTmp) {
                // A route serving several stops appears several times in the list, and
                // agregaRuta's duplicate check draws it only once.
                agregaRuta(r, false, null, null, false);
            }

            contexto.txtBadge.setText(Integer.toString(contexto.mapa.getPolylines().size() / 2));

            if (listaRutasTmp.size() >= 1) {
                listaRutasTmp.clear();
            }
        }

        cierraDB(db);
    }

    void llenaListas() {
    }

    /**
     * On the first call, builds a single list of streets (TipoObj.Calle) and neighbourhoods
     * (TipoObj.Colonia) with their positions, sorted by name ignoring case. Later calls return
     * that same list object, so all callers share it.
     */
    public List<Punto> getCalles() {
        if (ListaCalles == null) {
            SQLiteDatabase db = getDB();
            Cursor mCursor = db.query(false, "calles", new String[]{"Calle", "Lat", "Lon"}, null, null, null, null, null, null);

            if (mCursor != null) {
                ListaCalles = new ArrayList<Punto>();

                while (mCursor.moveToNext()) {
                    ListaCalles.add(new Punto(null, mCursor.getString(0), null, Punto.TipoObj.Calle, new LatLng(mCursor.getDouble(1), mCursor.getDouble(2)), 0));
                }

                mCursor.close();
            }

            // Neighbourhoods are appended to the same list. The null check covers the case where
            // the streets cursor was null and no list was created.
            mCursor = db.query(false, "colonias", new String[]{"Colonia", "Lat", "Lon"}, null, null, null, null, null, null);

            if (mCursor != null) {
                if (ListaCalles == null) {
                    ListaCalles = new ArrayList<Punto>();
                }

                while (mCursor.moveToNext()) {
                    ListaCalles.add(new Punto(null, mCursor.getString(0), null, Punto.TipoObj.Colonia, new LatLng(mCursor.getDouble(1), mCursor.getDouble(2)), 0));
                }

                mCursor.close();
            }

            cierraDB(db);

            Collections.sort(ListaCalles, new Comparator<Punto>() {
                @Override
                public int compare(Punto p1, Punto p2) {
                    return p1.getNombre().compareToIgnoreCase(p2.getNombre());
                }
            });
        }

        return ListaCalles;
    }
}
