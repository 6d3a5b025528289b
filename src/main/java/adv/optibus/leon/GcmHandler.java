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
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        gcm.getMessageType(intent);
        mensaje = extras.getString("mensaje");

        GcmReceptor.completeWakefulIntent(intent);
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

        mNotificationManager.notify(99, notificacion);
    }

    public void muestraToast() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
            }
        });
    }
}
