/*
 * Runs Inicio against a local ServidorSustituto and checks the two posts it makes. On a normal
 * start it sends the push registration id. When it is opened with the "error" extra, as
 * ReinicioPorError does, the error dialog sends the report. Each test gets a new server on a free
 * port with optibus.api pointing at it. The After step stops the server and clears the property so
 * it does not carry over to other test classes.
 */
package adv.optibus.leon;

import static adv.optibus.leon.NoticiasTest.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import servidor.ServidorSustituto;

/** The start posts the push registration id, the error dialog posts the report. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InicioServidorTest {
    ServidorSustituto servidor;

    @Before
    public void antes() throws Exception {
        Reinicio.globales();
        servidor = new ServidorSustituto().iniciar(0);
        System.setProperty("optibus.api", servidor.url());
        // With Play services registered, Inicio takes the path that registers for push and opens
        // Principal.
        InicioTest.instalaPlayServices();
    }

    @After
    public void despues() {
        servidor.detener();
        System.clearProperty("optibus.api");
    }

    @Test
    public void elInicioPublicaElIdDeRegistro() throws Exception {
        Inicio act = Robolectric.buildActivity(Inicio.class).setup().get();
        // The post reaches the server through the network, so the test polls until it arrives.
        esperar(() -> servidor.registros.size() > 0);

        assertEquals(1, servidor.registros.size());
        // The id stored in the "gcm_sustituto" preferences must be the one the server received,
        // which shows that exactly that value was posted.
        String id = RuntimeEnvironment.getApplication().getSharedPreferences("gcm_sustituto", 0).getString("registro", null);
        assertEquals(id, servidor.registros.get(0));
        assertEquals(Principal.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enviarInformePublicaElErrorYSigueAPrincipal() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Inicio.class).putExtra("error", "java.lang.IllegalStateException: prueba");
        final Inicio act = Robolectric.buildActivity(Inicio.class, intent).setup().get();
        // The negative button is the one that sends the report; Inicio finishes after it, which
        // the next line waits for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        esperar(() -> act.isFinishing());

        assertEquals(1, servidor.errores.size());
        // Only the end of the report is fixed: "::" followed by the trace passed in the extra.
        assertTrue(servidor.errores.get(0).endsWith("::java.lang.IllegalStateException: prueba"));
        // Sending the report still leads on to Principal.
        assertEquals(Principal.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
