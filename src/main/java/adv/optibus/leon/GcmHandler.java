/*
 * Receives push messages handed over by GcmReceptor and shows each message text both as a long
 * toast and as a status-bar notification. It then releases the wake lock the receptor took.
 * onHandleIntent runs on the IntentService worker thread, so the toast is posted through a Handler
 * created in onCreate on the main thread.
 */
package adv.optibus.leon;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmHandler extends IntentService {

    private Handler handler;
    String mensaje;

    public GcmHandler() {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs on the main thread, so Runnables posted to it run on the
        // main thread where toasts can be shown.
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Any intent that is not a plain data message only releases the wake lock.
        // completeWakefulIntent must run on every path, or the device stays awake.
        if (!GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(gcm.getMessageType(intent))) {
            GcmReceptor.completeWakefulIntent(intent);
            return;
        }
        mensaje = extras.getString("mensaje");

        muestraToast();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notificacion = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle("Optibús León")
                .setContentText(mensaje)
                .setTicker("Notificación!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(null)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .build();

        // The fixed id 99 makes each new message replace the previous notification instead of
        // adding another.
        mNotificationManager.notify(99, notificacion);
        GcmReceptor.completeWakefulIntent(intent);
    }

    public void muestraToast() {
        // Copied to a final local so that the Runnable shows this message even if a later intent
        // replaces mensaje before the post runs.
        final String texto = mensaje;
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), texto, Toast.LENGTH_LONG).show();
            }
        });
    }
}
