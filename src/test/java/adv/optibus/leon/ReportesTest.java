/*
 * Each test starts a ServidorSustituto, sets its url() as the system property optibus.servicio,
 * sets up Principal after a Globales reset and then opens Reportes. llenar fills and submits the
 * form; the tests wait with NoticiasTest.esperar for the dialog title that marks the outcome. They
 * then read the dialog's message and the fields the server stored in servidor.reportes under the
 * keys Nom, Nuc, Fec and Foto. After each test the server is stopped and the property cleared, so
 * no test sees another's reports.
 */
package adv.optibus.leon;

import static adv.optibus.leon.NoticiasTest.esperar;
import static adv.optibus.leon.NoticiasTest.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import servidor.ServidorSustituto;

/** The report form against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReportesTest {
    ServidorSustituto servidor;
    Reportes act;

    @Before
    public void antes() throws Exception {
        Reinicio.globales();
        servidor = new ServidorSustituto().iniciar(0);
        // Set before either activity is built, so the app has the server's address from its start.
        System.setProperty("optibus.servicio", servidor.url());
        // Principal is set up first, on the reset Globales, as the app opens it before Reportes.
        Robolectric.buildActivity(Principal.class).setup();
        act = Robolectric.buildActivity(Reportes.class).setup().get();
    }

    @After
    public void despues() {
        // Stops this test's server and removes its address, so the next test starts a new one with
        // zero reports.
        servidor.detener();
        System.clearProperty("optibus.servicio");
    }

    /**
     * Place, phone and text are fixed; only nombre and unidad vary, so an empty name trips the
     * form's check and an empty unit reaches the server.
     */
    void llenar(String nombre, String unidad) {
        ((EditText) act.findViewById(R.id.txtLugar)).setText("Estación Delta");
        ((EditText) act.findViewById(R.id.txtNombre)).setText(nombre);
        ((EditText) act.findViewById(R.id.txtTel)).setText("4771234567");
        ((EditText) act.findViewById(R.id.txtReporte)).setText("La unidad no se detuvo");
        ((EditText) act.findViewById(R.id.txtNoUnidad)).setText(unidad);
        act.findViewById(R.id.btnEnviar).performClick();
    }

    static String mensaje() {
        // Message of the newest alert dialog, the one that reports the send result.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void enviaElReporteYMuestraSuId() throws Exception {
        llenar("Ana", "112");
        esperar(() -> "Reporte enviado...".equals(titulo()));

        // The first report on a new server gets ID 1, which is the number the message shows.
        assertEquals(1, servidor.reportes.size());
        assertEquals("Ana", servidor.reportes.get(0).get("Nom"));
        assertEquals("112", servidor.reportes.get(0).get("Nuc"));
        assertEquals("El reporte se ha enviado con exito ID:1", mensaje());
        // After a successful send, Reportes finishes.
        assertTrue(act.isFinishing());
    }

    @Test
    public void campoVacioMuestraElMensajeDelFormulario() throws Exception {
        llenar("", "112");
        // An empty name stops the send in the form: the title is plural and the server stores
        // nothing.
        esperar(() -> "Errores de validación...".equals(titulo()));

        assertTrue(mensaje().contains("El campo nombre de reportante está vacío"));
        assertEquals(0, servidor.reportes.size());
    }

    @Test
    public void muestraElRechazoDelServidor() throws Exception {
        llenar("Ana", "");
        // An empty unit passes the form but the server rejects it; its own text appears in the
        // message, under a singular title.
        esperar(() -> "Error de validación...".equals(titulo()));

        assertEquals("El campo Nuc está vacío", mensaje());
        assertEquals(0, servidor.reportes.size());
    }

    @Test
    public void fechaElegidaYFotoDeGaleriaVanEnElReporte() throws Exception {
        act.findViewById(R.id.txtFecha).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is January and the field shows
        // day/month/year as "5/1/2026".
        fecha.updateDate(2026, 0, 5);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/1/2026", ((EditText) act.findViewById(R.id.txtFecha)).getText().toString());

        // La galería devuelve un content:// y no un archivo; lo que no se puede leer da null, como
        // en un teléfono.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri foto = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(act.getContentResolver()).registerInputStreamSupplier(foto, () -> new ByteArrayInputStream(png.toByteArray()));
        act.findViewById(R.id.btnFoto).performClick();
        // Item 1 of the photo dialog asks for the gallery, which is started with request code 224.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult galeria = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(224, galeria.requestCode);
        shadowOf(act).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(foto));

        llenar("Ana", "112");
        esperar(() -> "Reporte enviado...".equals(titulo()));
        // The Fec field starts with the chosen date and a space: its first 9 characters are
        // "5/1/2026 ".
        assertEquals("5/1/2026 ", servidor.reportes.get(0).get("Fec").substring(0, 9));
        assertTrue(servidor.reportes.get(0).get("Foto").length() > 0);
    }

    @Test
    public void fotoDeLaCamaraVaEnElReporte() throws Exception {
        act.findViewById(R.id.btnFoto).performClick();
        // Clicking btnFoto sets uriImagen to a file; the test writes a 40×30 PNG there as the
        // camera's saved photo.
        try (FileOutputStream salida = new FileOutputStream(act.uriImagen.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        // Robolectric no tiene el MediaStore que recibe el file:// de la cámara, así que la
        // respuesta de la cámara llega directa: un Intent vacío, sin acción ni datos.
        shadowOf(act).callOnActivityResult(223, Activity.RESULT_OK, new Intent());

        llenar("Ana", "112");
        esperar(() -> "Reporte enviado...".equals(titulo()));
        assertTrue(servidor.reportes.get(0).get("Foto").length() > 0);
    }
}
