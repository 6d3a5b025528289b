/*
 * Drives the Noticias screen against a local ServidorSustituto reached through optibus.servicio.
 * One test reads the list and taps an item; the other stops the server first and expects the error
 * dialog. esperar, also used by the other test classes, runs the main looper every 20 ms until a
 * condition holds or ten seconds pass. titulo reads the latest AlertDialog's title so it can serve
 * as such a condition.
 */
package adv.optibus.leon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import servidor.ServidorSustituto;

/** The news screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NoticiasTest {
    ServidorSustituto servidor;

    @Before
    public void antes() throws Exception {
        Reinicio.globales();
        servidor = new ServidorSustituto().iniciar(0);
        System.setProperty("optibus.servicio", servidor.url());
    }

    @After
    public void despues() {
        servidor.detener();
        System.clearProperty("optibus.servicio");
    }

    @Test
    public void listaLasNoticiasYElToqueAbreElEnlace() throws Exception {
        Noticias act = Robolectric.buildActivity(Noticias.class).setup().get();
        final ListView lv = (ListView) act.findViewById(R.id.listView1);
        // The adapter is set only after the download finishes, so the test polls for it instead of
        // reading the list right away.
        esperar(() -> lv.getAdapter() != null);

        // La noticia con la foto dañada se omite.
        assertEquals(2, lv.getAdapter().getCount());
        View fila = lv.getAdapter().getView(0, null, lv);
        assertEquals("Nueva ruta al centro", ((TextView) fila.findViewById(R.id.txtTitulo)).getText().toString());
        // The date is checked as text in day/month/year form, as the row shows it.
        assertEquals("12/05/2015", ((TextView) fila.findViewById(R.id.txtFecha)).getText().toString());
        // A drawable on the first row shows that its photo was downloaded and decoded.
        assertNotNull(((ImageView) fila.findViewById(R.id.imagen1)).getDrawable());

        // Tapping the second row must open that item's link with ACTION_VIEW.
        shadowOf(lv).performItemClick(1);
        Intent abierto = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals("https://noticias.example/horario", abierto.getDataString());
    }

    @Test
    public void descargaFallidaMuestraElDialogo() throws Exception {
        // Stopping the server before the activity is built makes the download fail.
        servidor.detener();
        Robolectric.buildActivity(Noticias.class).setup();
        // Polls until the latest dialog carries the error title, then checks its message.
        esperar(() -> ":( Error al descargar noticias...".equals(titulo()));

        assertEquals("Ocurrio un error de conexión intenta nuevamente",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    static String titulo() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no dialog or it has no title, so the condition can be polled
        // before any dialog exists.
        return d == null || shadowOf(d).getTitle() == null ? null : shadowOf(d).getTitle().toString();
    }

    static void esperar(BooleanSupplier listo) throws InterruptedException {
        // The deadline is ten seconds from the call, measured by the wall clock.
        long fin = System.currentTimeMillis() + 10000;
        // The loop ends on success or on timeout alike; esperar never fails by itself, so a
        // timeout shows up in the caller's next assertion.
        while (!listo.getAsBoolean() && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted after the final check, whether the loop ended by
        // success or by timeout.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
