/*
 * Runs start-up under Robolectric with native graphics and reports to standard output and a PNG
 * file. One ServidorSustituto answers both optibus.servicio and optibus.api. Inicio is built after
 * Play services is registered, and the intent Inicio starts is used to build Principal. The
 * markers, camera target and badge are then printed, and the whole window is drawn to
 * target/principal.png.
 */
package adv.optibus.leon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import servidor.ServidorSustituto;

/**
 * Starts the app as its users do (README): the server stand-in on this machine, Play services on
 * the device, the launcher Inicio, then Principal, and prints what Principal shows. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arranca() throws Exception {
        // Port 0 lets the system choose a free port, which url() then reports.
        ServidorSustituto servidor = new ServidorSustituto().iniciar(0);
        System.setProperty("optibus.servicio", servidor.url());
        System.setProperty("optibus.api", servidor.url());
        // Without this package, Inicio shows the Play services dialog instead of opening
        // Principal.
        InicioTest.instalaPlayServices();

        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        // Polls the main looper until the server has at least one registration or ten seconds
        // pass.
        NoticiasTest.esperar(() -> !servidor.registros.isEmpty());
        Intent siguiente = shadowOf(inicio).getNextStartedActivity();
        System.out.println("Inicio: registro push enviado al servidor " + servidor.registros + ", abre " + siguiente.getComponent().getShortClassName());

        // Building Principal from Inicio's own intent gives it the same extras that Inicio sent.
        Principal principal = Robolectric.buildActivity(Principal.class, siguiente).setup().get();
        System.out.println("Principal: rutas dibujadas " + principal.txtBadge.getText() + ", cámara en " + principal.mapa.getCameraPosition().target);
        for (Marker m : principal.mapa.getMarkers()) {
            System.out.println("  marcador: " + m.getTitle() + " " + texto(m.getPosition()));
        }

        View raiz = principal.getWindow().getDecorView();
        // The window is measured and laid out at exactly 1080 by 1920 so that draw has a size to
        // render into the bitmap of the same size.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 1080, 1920);
        Bitmap imagen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        File png = new File("target/principal.png");
        try (FileOutputStream salida = new FileOutputStream(png)) {
            // Quality 100 is passed as required by the call; PNG output is lossless either way.
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Captura: " + png.getAbsolutePath());
        servidor.detener();
    }

    /**
     * Formats a position as "latitude,longitude" with no spaces.
     */
    static String texto(LatLng punto) {
        return punto.latitude + "," + punto.longitude;
    }
}
