/*
 * Each test clears the Globales singleton, builds a new Principal through Robolectric and keeps
 * the GoogleMap behind the R.id.mapa fragment as mapaSustituto. Buttons are pressed with
 * performClick, and markers are tapped or dragged through mapaSustituto so the app's own listeners
 * run. Results are read back from principal.mapa, principal.txtBadge, the last panel in
 * lyPrincipal and the panel references held in Globales. Delayed work posted to the main looper
 * runs only when avanza idles it, and filtered lists are awaited with NoticiasTest.esperar before
 * they are read.
 */
package adv.optibus.leon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polyline;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Principal, as Inicio opens it, on the shipped data: its map, panels, trip planner, help and error restart. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    Principal principal;
    /**
     * The raw map under principal.mapa; tocarMarcador and arrastrarMarcador take its gms model
     * markers, not the extension Markers that principal.mapa returns.
     */
    GoogleMap mapaSustituto;

    @Before
    public void antes() throws Exception {
        // Must run before the activity is built, or panel references such as vistaRutas and flags
        // such as AyudaActiva would carry over from the previous test.
        Reinicio.globales();
        principal = Robolectric.buildActivity(Principal.class).setup().get();
        // MapFragment.getMap caches its map, so this is the same GoogleMap instance Principal got
        // from the fragment.
        mapaSustituto = ((MapFragment) principal.getFragmentManager().findFragmentById(R.id.mapa)).getMap();
    }

    void avanza() {
        // Idles the main looper with the clock moved 2 seconds ahead, so tasks posted with delays
        // up to that run; panels that close after a choice are checked only after this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Includes markers whose title is null, so the size counts every marker on the map.
     */
    List<String> titulos() {
        List<String> titulos = new ArrayList<String>();
        for (Marker m : principal.mapa.getMarkers()) {
            titulos.add(m.getTitle());
        }
        return titulos;
    }

    /**
     * Uses titulo.equals, so null titles never match; ten nearby stops titled "Parada" give 10.
     */
    int cuenta(String titulo) {
        int n = 0;
        for (String t : titulos()) {
            if (titulo.equals(t)) n++;
        }
        return n;
    }

    View ultimoPanel() {
        // ViewGroup.getChildAt returns null when the layout is empty (index -1), and instanceof on
        // null is false, so the "panel is gone" asserts still hold then.
        return principal.lyPrincipal.getChildAt(principal.lyPrincipal.getChildCount() - 1);
    }

    CheckBox casilla(ListView lista, int fila) {
        // The row is built anew by the adapter with no convertView, so its checkbox shows the
        // adapter's state at call time and a click runs whatever listener getView attached.
        return (CheckBox) lista.getAdapter().getView(fila, null, lista).findViewById(R.id.swMostrar);
    }

    void tocar(String titulo) {
        // Takes the first match in the order markers were added; a missing title fails the test
        // with that title as its message.
        for (com.google.android.gms.maps.model.Marker m : mapaSustituto.getMarcadores()) {
            if (titulo.equals(m.getTitle())) {
                mapaSustituto.tocarMarcador(m);
                return;
            }
        }
        throw new AssertionError(titulo);
    }

    void elige(int campo, String lugar) throws Exception {
        final AutoCompleteTextView texto = (AutoCompleteTextView) principal.findViewById(campo);
        texto.setText(lugar);
        // The filter runs asynchronously, so the wait ends only when exactly one suggestion
        // remains; the click then passes null parent and view, with only position 0.
        NoticiasTest.esperar(() -> texto.getAdapter().getCount() == 1);
        texto.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    @Test
    public void mapaConEstacionesYUbicacion() {
        assertTrue(titulos().contains("Estación San Juan de Dios"));
        assertTrue(titulos().contains("Paradero Jerez"));
        // Nine markers at start, the current-location marker among them; this count is restored by
        // btnBorrar below.
        assertEquals(9, titulos().size());
        LatLng ubicacion = Globales.Instancia().ubicacionActual.getPosition();
        assertEquals(21.1220, ubicacion.latitude, 1e-9);
        assertEquals(ubicacion, principal.mapa.getCameraPosition().target);
        // No route is drawn yet, so the badge counting drawn routes reads "0".
        assertEquals("0", principal.txtBadge.getText().toString());
    }

    @Test
    public void panelDeRutasDibujaYQuitaRutas() {
        principal.findViewById(R.id.btnRutas).performClick();
        Rutas rutas = Globales.Instancia().vistaRutas;
        // Lets the route list load before the adapter is read.
        avanza();
        ListView lista = (ListView) rutas.findViewById(R.id.listaRutas);
        assertEquals(10, lista.getAdapter().getCount());
        // The Auxiliares filter swaps the list so its first entry is X-12-I; Troncales then
        // restores the trunk list for the rows below.
        rutas.findViewById(R.id.btnAuxiliares).performClick();
        assertEquals("X-12-I", ((Ruta) lista.getAdapter().getItem(0)).Nombre);
        rutas.findViewById(R.id.btnTroncales).performClick();

        casilla(lista, 2).performClick();
        // Checking row 2 draws that route and closes the panel after the delay, so vistaRutas is
        // null and the panel is no longer last in lyPrincipal.
        avanza();
        assertNull(Globales.Instancia().vistaRutas);
        assertFalse(ultimoPanel() instanceof Rutas);
        assertEquals("1", principal.txtBadge.getText().toString());
        List<Polyline> lineas = principal.mapa.getPolylines();
        // One chosen route gives two polylines; the check accepts #EBC000 on either one, since
        // their order is not fixed by the test.
        assertEquals(2, lineas.size());
        assertTrue(lineas.get(0).getColor() == Color.parseColor("#EBC000") || lineas.get(1).getColor() == Color.parseColor("#EBC000"));

        principal.findViewById(R.id.btnRutas).performClick();
        rutas = Globales.Instancia().vistaRutas;
        avanza();
        // The reopened panel counts 1 drawn trunk route and rebuilds row 2 as checked.
        assertEquals("1", ((TextView) rutas.findViewById(R.id.txtTroncales)).getText().toString());
        CheckBox dibujada = casilla((ListView) rutas.findViewById(R.id.listaRutas), 2);
        assertTrue(dibujada.isChecked());
        // Unchecking removes both lines at once, without avanza, and both counters drop back to
        // "0".
        dibujada.performClick();
        assertEquals(0, principal.mapa.getPolylines().size());
        assertEquals("0", ((TextView) rutas.findViewById(R.id.txtTroncales)).getText().toString());
        assertEquals("0", principal.txtBadge.getText().toString());
    }

    @Test
    public void paradasCercanasYArrastre() {
        principal.findViewById(R.id.btnParadas).performClick();
        // btnParadas puts the draggable marker markerParadas, ten "Parada" markers around it, and
        // zooms to 15.
        assertNotNull(principal.markerParadas);
        assertEquals(10, cuenta("Parada"));
        assertEquals(15f, principal.mapa.getCameraPosition().zoom, 0f);

        LatLng otro = new LatLng(21.1405, -101.671);
        // Only markerParadas is expected to be draggable; dragging through mapaSustituto fires the
        // drag listener, so the marker and camera both follow to otro.
        for (com.google.android.gms.maps.model.Marker m : mapaSustituto.getMarcadores()) {
            if (m.isDraggable()) mapaSustituto.arrastrarMarcador(m, otro);
        }
        assertEquals(otro, principal.markerParadas.getPosition());
        assertEquals(otro, principal.mapa.getCameraPosition().target);
    }

    @Test
    public void puntosPagobus() {
        principal.findViewById(R.id.btnPagobus).performClick();
        int pagobus = 0;
        // Counts by the marker's data object, not its title, so only Punto items of type Pagobus
        // are counted (4 here).
        for (Marker m : principal.mapa.getMarkers()) {
            if (m.getData() instanceof Punto && ((Punto) m.getData()).getTipo() == Punto.TipoObj.Pagobus) pagobus++;
        }
        assertEquals(4, pagobus);
    }

    @Test
    public void puntoDeInteresFiltradoYMarcado() throws Exception {
        principal.findViewById(R.id.btnPuntos).performClick();
        PuntosInteres panel = Globales.Instancia().vistaPuntosInteres;
        final ListView lista = (ListView) panel.findViewById(R.id.listaPuntos);
        // Eleven points before filtering; typing "hosp" narrows the adapter asynchronously to one,
        // hence the wait.
        assertEquals(11, lista.getAdapter().getCount());
        ((EditText) panel.findViewById(R.id.txtBuscar)).setText("hosp");
        NoticiasTest.esperar(() -> lista.getAdapter().getCount() == 1);
        // Choosing the point adds exactly one "Hospital General" marker and, after the delay,
        // closes the panel.
        lista.performItemClick(null, 0, 0);
        avanza();
        assertEquals(1, cuenta("Hospital General"));
        assertNull(Globales.Instancia().vistaPuntosInteres);
    }

    @Test
    public void detallesDeEstacionListaSusRutas() {
        // Tapping a station opens InfoParadero with its 12 routes; checking the first draws its
        // two lines and closes the panel.
        tocar("Estación San Juan de Dios");
        InfoParadero info = Globales.Instancia().vistaInfoParada;
        assertEquals("Estación San Juan de Dios", ((TextView) info.findViewById(R.id.txtTitulo)).getText().toString());
        ListView lista = (ListView) info.findViewById(R.id.listaRutas);
        assertEquals(12, lista.getAdapter().getCount());
        casilla(lista, 0).performClick();
        avanza();
        assertEquals(2, principal.mapa.getPolylines().size());
        assertNull(Globales.Instancia().vistaInfoParada);

        principal.findViewById(R.id.btnParadas).performClick();
        // A plain stop opened by btnParadas is titled "Parada" on the map but "Parada de autobús"
        // in the panel, and lists at least one route.
        tocar("Parada");
        info = Globales.Instancia().vistaInfoParada;
        assertEquals("Parada de autobús", ((TextView) info.findViewById(R.id.txtTitulo)).getText().toString());
        assertTrue(((ListView) info.findViewById(R.id.listaRutas)).getAdapter().getCount() > 0);
    }

    @Test
    public void viajeCalculadoDibujaResultado() throws Exception {
        elige(R.id.txtOrigen, "Los Paraísos");
        // Choosing the destination after the origin triggers the calculation, and the results
        // panel becomes the last child of lyPrincipal with T-03 first.
        elige(R.id.txtDestino, "Blvd. Las Torres");
        ResultadosCalculo panel = (ResultadosCalculo) ultimoPanel();
        ListView lista = (ListView) panel.findViewById(R.id.listaRutas);
        assertEquals("T-03", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.titulo)).getText().toString());

        // Picking a result draws at least two lines, hides the panel and shows
        // btnMinimizaPrincipal, which brings the panel back when clicked.
        lista.performItemClick(null, 0, 0);
        assertTrue(principal.mapa.getPolylines().size() >= 2);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        View restaura = principal.findViewById(R.id.btnMinimizaPrincipal);
        assertEquals(View.VISIBLE, restaura.getVisibility());
        restaura.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Closing removes the panel only after the delayed task runs.
        panel.findViewById(R.id.btnCerrar).performClick();
        avanza();
        assertFalse(ultimoPanel() instanceof ResultadosCalculo);
    }

    @Test
    public void viajeSinRutaLoDice() throws Exception {
        elige(R.id.txtOrigen, "Zona Centro");
        elige(R.id.txtDestino, "Los Castillos");
        // With no route, only a toast appears and no results panel is added.
        assertEquals("No se encontró una ruta entre el origen y el destino", ShadowToast.getTextOfLatestToast());
        assertFalse(ultimoPanel() instanceof ResultadosCalculo);
    }

    @Test
    public void ubicacionYBorrarMapa() {
        principal.findViewById(R.id.btnParadas).performClick();
        principal.findViewById(R.id.btnPagobus).performClick();
        tocar("Estación San Juan de Dios");
        casilla((ListView) Globales.Instancia().vistaInfoParada.findViewById(R.id.listaRutas), 0).performClick();
        // Moves the camera away so the btnUbicacion press below must recenter it.
        principal.mapa.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(21.2, -101.7)));

        principal.findViewById(R.id.btnUbicacion).performClick();
        assertEquals(Globales.Instancia().ubicacionActual.getPosition(), principal.mapa.getCameraPosition().target);

        // Clears route lines, stops and Pagobus points together, leaving the original nine
        // markers, current location among them, and a "0" badge.
        principal.findViewById(R.id.btnBorrar).performClick();
        assertEquals(0, principal.mapa.getPolylines().size());
        assertEquals(9, titulos().size());
        assertTrue(titulos().contains("Ubicación actual"));
        assertEquals("0", principal.txtBadge.getText().toString());
    }

    @Test
    public void modoAyudaMuestraLosConsejos() {
        // Help mode adds 8 tips on the main screen, 2 on the Rutas panel, and a dialog titled
        // "Ayuda" when Reportes opens.
        principal.findViewById(R.id.btnAyuda).performClick();
        assertTrue(Globales.Instancia().AyudaActiva);
        assertEquals(8, principal.tooltipPrincipal.getChildCount());
        principal.findViewById(R.id.btnRutas).performClick();
        assertEquals(2, ((android.view.ViewGroup) Globales.Instancia().vistaRutas.findViewById(R.id.tooltipRutas)).getChildCount());
        Robolectric.buildActivity(Reportes.class).setup();
        boolean dialogoAyuda = false;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Scans every dialog shown so far, since the latest one need not be the help dialog.
            dialogoAyuda |= d instanceof android.app.AlertDialog && "Ayuda".equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle()));
        }
        assertTrue(dialogoAyuda);

        // A second press turns help off and removes the main screen's tips.
        principal.findViewById(R.id.btnAyuda).performClick();
        assertFalse(Globales.Instancia().AyudaActiva);
        assertEquals(0, principal.tooltipPrincipal.getChildCount());
    }

    @Test
    public void errorNoAtrapadoReiniciaConInforme() {
        // Calls the installed default handler directly, as an uncaught exception would; it starts
        // Inicio with the message inside the "error" extra.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("falla de prueba"));
        Intent reinicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Inicio.class.getName(), reinicio.getComponent().getClassName());
        assertTrue(reinicio.getStringExtra("error").contains("falla de prueba"));

        Inicio inicio = Robolectric.buildActivity(Inicio.class, reinicio).create().get();
        // Inicio built from that intent shows a dialog; its positive button leads, once the looper
        // is idled, to Principal being started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Principal.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
    }
}
