/*
 * Covers both branches of Inicio's Play services check. With com.google.android.gms installed,
 * Inicio opens Principal and finishes. Without it, a dialog appears and nothing starts until its
 * positive button starts an activity for result with request code 1001. The test then stops the
 * activity, installs the package, delivers RESULT_OK and restarts it, which opens Principal.
 * instalaPlayServices is shared with Arranque and InicioServidorTest.
 */
package adv.optibus.leon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The start checks Play services before it opens Principal. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Before
    public void antes() throws Exception {
        Reinicio.globales();
        // Points the API at a loopback address, so any post made in these tests stays on this
        // machine.
        System.setProperty("optibus.api", "http://127.0.0.1:9/");
    }

    static void instalaPlayServices() {
        // Registers a package named com.google.android.gms with Robolectric's package manager,
        // which these tests rely on to make Inicio's check pass.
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
    public void sinPlayServicesMuestraElDialogoYAlResolverloAbrePrincipal() {
        ActivityController<Inicio> control = Robolectric.buildActivity(Inicio.class).setup();
        Inicio inicio = control.get();
        // Runs the work queued during setup so the dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        // While the dialog is up, Principal has not been started.
        assertNull(shadowOf(inicio).getNextStartedActivity());

        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult tienda = shadowOf(inicio).getNextStartedActivityForResult();
        assertEquals(1001, tienda.requestCode);
        // The activity is paused and stopped as if the user had left for the store; the package is
        // installed before the result so the check passes on return.
        control.pause().stop();
        instalaPlayServices();
        shadowOf(inicio).receiveResult(tienda.intent, Activity.RESULT_OK, null);
        // Restarting and resuming is what makes Inicio check again and move on to Principal.
        control.restart().resume();
        Intent siguiente = shadowOf(inicio).getNextStartedActivity();
        assertEquals(Principal.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(inicio.isFinishing());
    }
}
