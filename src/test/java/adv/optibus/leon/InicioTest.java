package adv.optibus.leon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the start checks Play services before it opens Principal. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Before
    public void antes() throws Exception {
        Reinicio.globales();
        System.setProperty("optibus.api", "http://127.0.0.1:9/");
    }

    static void instalaPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void conPlayServicesAbrePrincipalYTermina() {
        instalaPlayServices();
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        Intent siguiente = shadowOf(inicio).getNextStartedActivity();
        assertEquals(Principal.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(inicio.isFinishing());
    }

    @Test
    public void sinPlayServicesMuestraElDialogoYNoAbrePrincipal() {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(inicio).getNextStartedActivity());
    }
}
