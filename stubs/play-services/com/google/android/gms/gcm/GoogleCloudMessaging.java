// Stand-in for Google Play services, written for this project from what the app and
// android-maps-extensions call; it draws nothing.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context contexto;

    private GoogleCloudMessaging(Context contexto) {
        this.contexto = contexto;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    // El id de registro: un UUID guardado en las preferencias de la app.
    public String register(String... senderIds) throws IOException {
        SharedPreferences prefs = contexto.getSharedPreferences("gcm_sustituto", Context.MODE_PRIVATE);
        String id = prefs.getString("registro", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("registro", id).commit();
        }
        return id;
    }

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    // El tipo viaja en el extra message_type; un mensaje normal no lo trae.
    public String getMessageType(Intent intent) {
        String tipo = intent.getStringExtra("message_type");
        return tipo == null ? MESSAGE_TYPE_MESSAGE : tipo;
    }
}
