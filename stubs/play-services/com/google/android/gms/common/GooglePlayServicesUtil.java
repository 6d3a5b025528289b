// Stand-in for Google Play services, written for this project from what the app and
// android-maps-extensions call; it draws nothing.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    // 0: disponible, 1: falta el paquete com.google.android.gms.
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException ex) {
            return 1;
        }
    }

    // 1 falta, 2 requiere actualizarse, 3 deshabilitado.
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3;
    }

    // Aceptar abre la tienda en la página de Play services; su resultado vuelve con requestCode.
    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Esta aplicación necesita Google Play services.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms")), requestCode);
                    }
                })
                .create();
    }
}
