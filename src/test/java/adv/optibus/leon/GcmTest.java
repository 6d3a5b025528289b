/*
 * Checks the push path in two steps. A broadcast with the GCM receive action must start GcmHandler
 * as a service. Running that service's onHandleIntent on the same intent must then show the
 * "mensaje" extra both as the latest toast and as the text of notification 99.
 */
package adv.optibus.leon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A push message reaches GcmHandler, which shows a toast and a notification. */
@RunWith(RobolectricTestRunner.class)
public class GcmTest {

    @Test
    public void mensajePushMuestraToastYNotificacion() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("mensaje", "Cambio de ruta en T-01");
        // Sent as an ordered broadcast, as GCM delivers messages; the idle call below lets the
        // receiver run and start the service.
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent alServicio = shadowOf(app).getNextStartedService();
        // Only the class of the started component is checked here, not its extras.
        assertEquals(GcmHandler.class.getName(), alServicio.getComponent().getClassName());

        // create() alone does not deliver the intent, so onHandleIntent is called directly with
        // the intent the receiver started.
        GcmHandler servicio = Robolectric.buildService(GcmHandler.class, alServicio).create().get();
        servicio.onHandleIntent(alServicio);
        // Runs anything the handler posted to the main thread before the toast and the
        // notification are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Cambio de ruta en T-01", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(99);
        assertEquals("Cambio de ruta en T-01", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
