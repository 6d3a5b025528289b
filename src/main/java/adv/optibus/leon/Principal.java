/*
 * Main screen: the map with the stations, the current location and the bar of actions. The panels
 * (routes, points of interest, stop details, trip results) are added as the last child of the root
 * RelativeLayout, which is what their close removes.
 */
package adv.optibus.leon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapFragment;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.Polyline;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Buttons in the layout send their clicks to onClick, and the map's marker listeners are set up in
 * onCreate.
 */
public class Principal extends Activity implements View.OnClickListener {

    /**
     * mapa and txtBadge are public so other classes and the tests can read the map and the badge.
     */
    public GoogleMap mapa;
    public TextView txtBadge;
    /**
     * The stops marker: dragging it reloads nearby stops at its new position, and btnBorrar clears
     * it.
     */
    public Marker markerParadas;
    /**
     * At most one origin and one destination marker exist at a time, because ponLugar removes the
     * old one before keeping the new one.
     */
    Marker markerOrigen, markerDestino;
    RelativeLayout lyPrincipal;
    ToolTipRelativeLayout tooltipPrincipal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_principal);
        // Installed before the rest of onCreate, so an error later in start-up is already routed
        // back to Inicio.
        ReinicioPorError.instala(getApplicationContext());
        Globales.Instancia().setContexto(this);

        NetworkInfo red = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Connectivity is read once here, from the network that is active when the activity is
        // created.
        Globales.Instancia().Online = red != null && red.isConnected();

        lyPrincipal = (RelativeLayout) findViewById(R.id.lyPrincipal);
        tooltipPrincipal = (ToolTipRelativeLayout) findViewById(R.id.tooltipPrincipal);
        txtBadge = (TextView) findViewById(R.id.txtBadge);
        // The extended map lets markers carry an object through data(), which the click listener
        // reads back with getData().
        mapa = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapa)).getExtendedMap();
        mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Object dato = marker.getData();
                // While vistaInfoParada is set, no second stop panel opens and the click falls
                // through to the map's default handling.
                if (dato instanceof Punto && Globales.Instancia().vistaInfoParada == null) {
                    Punto punto = (Punto) dato;
                    if ((punto.getTipo() == Punto.TipoObj.Paradero || punto.getTipo() == Punto.TipoObj.Parada) && punto.getId() != null) {
                        // The second argument is true for a Paradero and false for a Parada.
                        Globales.Instancia().vistaInfoParada = new InfoParadero(Principal.this, punto.getTipo() == Punto.TipoObj.Paradero, punto.getId(), punto.getNombre(), marker.getPosition(), punto.getImagen());
                        agregaPanel(Globales.Instancia().vistaInfoParada);
                        // Returning true consumes the click, so the map skips its own info window
                        // and camera move; the false below keeps them.
                        return true;
                    }
                }
                return false;
            }
        });
        mapa.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // Dragging the stops marker reloads stops around its new spot, and dragging the
                // origin or destination recomputes the trip.
                if (marker.equals(markerParadas)) {
                    Globales.Instancia().getParadasCercanas(marker.getPosition());
                } else if (marker.equals(markerOrigen) || marker.equals(markerDestino)) {
                    calcula();
                }
            }
        });

        Globales.Instancia().getParaderos();

        // Fallback centre used when there is no last-known fix or the location permission is
        // missing.
        LatLng ubicacion = new LatLng(21.1220, -101.6860);
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A GPS fix is tried first and a network fix second; whichever is found first sets the
            // position.
            Location ultima = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (ultima == null) {
                ultima = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (ultima != null) {
                ubicacion = new LatLng(ultima.getLatitude(), ultima.getLongitude());
            }
        } catch (SecurityException ex) {
        }
        // The location marker's Punto has type Ubicacion and a null id, so the marker click
        // listener ignores it; btnBorrar keeps this marker and btnUbicacion centres on it.
        Globales.Instancia().ubicacionActual = mapa.addMarker(new MarkerOptions().position(ubicacion).title("Ubicación actual")
                .data(new Punto(null, "Ubicación actual", null, Punto.TipoObj.Ubicacion, ubicacion, 0)));
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacion, 14f));

        // The names come from getCalles in order. With duplicate names, the lookup in eligeLugar
        // picks the first Punto that has the name.
        List<String> nombres = new ArrayList<String>();
        for (Punto p : Globales.Instancia().getCalles()) {
            nombres.add(p.getNombre());
        }
        eligeLugar((AutoCompleteTextView) findViewById(R.id.txtOrigen), nombres, Punto.TipoObj.Origen);
        eligeLugar((AutoCompleteTextView) findViewById(R.id.txtDestino), nombres, Punto.TipoObj.Destino);
    }

    void eligeLugar(final AutoCompleteTextView campo, List<String> nombres, final Punto.TipoObj tipo) {
        campo.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, nombres));
        campo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is read from the adapter rather than from the list, because the
                // filtered dropdown's positions differ from those in the full list.
                String nombre = (String) campo.getAdapter().getItem(position);
                for (Punto p : Globales.Instancia().getCalles()) {
                    if (p.getNombre().equals(nombre)) {
                        ponLugar(tipo, p);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Any tipo other than Origen is treated as the destination. The camera follows the new place,
     * and the trip is computed once both markers exist.
     */
    void ponLugar(Punto.TipoObj tipo, Punto lugar) {
        Marker marcador = mapa.addMarker(new MarkerOptions().position(lugar.getLocacion()).title(tipo.name())
                .snippet(lugar.getNombre()).draggable(true)
                .data(new Punto(null, lugar.getNombre(), null, tipo, lugar.getLocacion(), 0)));
        if (tipo == Punto.TipoObj.Origen) {
            if (markerOrigen != null) markerOrigen.remove();
            markerOrigen = marcador;
        } else {
            if (markerDestino != null) markerDestino.remove();
            markerDestino = marcador;
        }
        mapa.moveCamera(CameraUpdateFactory.newLatLng(lugar.getLocacion()));
        if (markerOrigen != null && markerDestino != null) {
            calcula();
        }
    }

    void calcula() {
        // A null result means no route; otherwise b and c are joined into one list. c may be null,
        // as in the Directo case where b holds a single leg.
        Triplet<Calculador.TipoRes, List<Resultado>, List<Resultado>> res = new Calculador().CalculaRuta(markerOrigen, markerDestino);
        if (res == null) {
            Toast.makeText(this, "No se encontró una ruta entre el origen y el destino", Toast.LENGTH_LONG).show();
            return;
        }
        // Copying b keeps addAll from changing the list that Calculador returned.
        List<Resultado> lista = new ArrayList<Resultado>(res.b);
        if (res.c != null) {
            lista.addAll(res.c);
        }
        agregaPanel(new ResultadosCalculo(this, Pair.create(res.a, lista)));
    }

    void agregaPanel(View panel) {
        // Each panel fills the area below the action bar, lyBarra, and goes on top of the map as
        // the newest child.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.lyBarra);
        lyPrincipal.addView(panel, params);
    }

    @Override
    public void onClick(View v) {
        Globales g = Globales.Instancia();
        switch (v.getId()) {
            case R.id.btnRutas:
                // The routes and points-of-interest panels are held in Globales; while one is set,
                // pressing its button again adds nothing.
                if (g.vistaRutas == null) {
                    g.vistaRutas = new Rutas(this);
                    agregaPanel(g.vistaRutas);
                }
                break;
            case R.id.btnParadas:
                g.getParadasCercanas(null);
                break;
            case R.id.btnPagobus:
                g.getPagobus();
                break;
            case R.id.btnPuntos:
                if (g.vistaPuntosInteres == null) {
                    g.vistaPuntosInteres = new PuntosInteres(this);
                    agregaPanel(g.vistaPuntosInteres);
                }
                break;
            case R.id.btnUbicacion:
                mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(g.ubicacionActual.getPosition(), 15f));
                break;
            case R.id.btnBorrar:
                // Clearing removes every polyline and every marker except the current location and
                // Paradero markers, then resets the badge to "0".
                for (Polyline linea : mapa.getPolylines()) {
                    linea.remove();
                }
                for (Marker m : mapa.getMarkers()) {
                    Object dato = m.getData();
                    if (!m.equals(g.ubicacionActual) && !(dato instanceof Punto && ((Punto) dato).getTipo() == Punto.TipoObj.Paradero)) {
                        m.remove();
                    }
                }
                // The fields are nulled so a later ponLugar or drag does not act on markers
                // already removed from the map.
                markerParadas = markerOrigen = markerDestino = null;
                txtBadge.setText("0");
                break;
            case R.id.btnNoticias:
                startActivity(new Intent(this, Noticias.class));
                break;
            case R.id.btnReportes:
                startActivity(new Intent(this, Reportes.class));
                break;
            case R.id.btnAyuda:
                // Help toggles on each press. The tooltips are always cleared first, so one press
                // shows them, the next hides them, and showing them again never duplicates them.
                g.AyudaActiva = !g.AyudaActiva;
                tooltipPrincipal.removeAllViews();
                if (g.AyudaActiva) {
                    Ayuda a = Ayuda.Instancia();
                    tooltipPrincipal.showToolTipForView(a.getInicial(getLayoutInflater()), findViewById(R.id.txtOrigen));
                    tooltipPrincipal.showToolTipForView(a.getBarra(getLayoutInflater()), findViewById(R.id.btnAyuda));
                    tooltipPrincipal.showToolTipForView(a.getMapaInicial(getLayoutInflater()), findViewById(R.id.mapa));
                    tooltipPrincipal.showToolTipForView(a.getParadas(getLayoutInflater()), findViewById(R.id.btnParadas));
                    tooltipPrincipal.showToolTipForView(a.getPagobus(getLayoutInflater()), findViewById(R.id.btnPagobus));
                    tooltipPrincipal.showToolTipForView(a.getPuntosInteres(getLayoutInflater()), findViewById(R.id.btnPuntos));
                    tooltipPrincipal.showToolTipForView(a.getUbicacion(getLayoutInflater()), findViewById(R.id.btnUbicacion));
                    tooltipPrincipal.showToolTipForView(a.getBorra(getLayoutInflater()), findViewById(R.id.btnBorrar));
                }
                break;
        }
    }

    /**
     * An uncaught error starts Inicio again with the error's trace in the extra "error", then
     * ends as Android does.
     */
    static class ReinicioPorError implements Thread.UncaughtExceptionHandler {
        final Context contexto;
        final Thread.UncaughtExceptionHandler previo;

        ReinicioPorError(Context contexto, Thread.UncaughtExceptionHandler previo) {
            this.contexto = contexto;
            this.previo = previo;
        }

        /**
         * Each Principal.onCreate calls instala. Unwrapping an earlier ReinicioPorError keeps the
         * chain one level deep. For example, on the second call the default handler is
         * ReinicioPorError(old context, original), so the new handler wraps the original again
         * instead of the old wrapper.
         */
        static void instala(Context contexto) {
            Thread.UncaughtExceptionHandler previo = Thread.getDefaultUncaughtExceptionHandler();
            if (previo instanceof ReinicioPorError) {
                previo = ((ReinicioPorError) previo).previo;
            }
            Thread.setDefaultUncaughtExceptionHandler(new ReinicioPorError(contexto, previo));
        }

        @Override
        public void uncaughtException(Thread hilo, Throwable error) {
            StringWriter traza = new StringWriter();
            error.printStackTrace(new PrintWriter(traza));
            // NEW_TASK is required because contexto is the application context, not an activity;
            // CLEAR_TASK drops the existing back stack.
            contexto.startActivity(new Intent(contexto, Inicio.class).putExtra("error", traza.toString())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            if (previo != null) {
                // Passing the error on after Inicio is queued lets the earlier handler end the
                // process as it normally would.
                previo.uncaughtException(hilo, error);
            }
        }
    }
}
