/*
 * Launch screen that checks for Google Play Services, registers for GCM push messages and then
 * opens Principal. If it was started with an "error" extra, it first shows a dialog to either
 * continue or post an error report to the server. onResume runs the start-up once, guarded by
 * arrancada, and skips the automatic jump to Principal when hasError is set, so the dialog
 * decides. When Play Services is missing it shows the platform recovery dialog, and
 * onActivityResult ends the activity if the user doesn't resolve it, or lets the next onResume run
 * the start-up again if they do.
 */
package adv.optibus.leon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;

public class Inicio extends Activity implements View.OnClickListener{

    TextView txtTiempo;
    /**
     * Set when an error extra is present, so onResume doesn't open Principal and the report
     * dialog's buttons decide instead.
     */
    Boolean hasError = false;
    /**
     * Makes the start-up in onResume run only on the first resume, because onResume fires again
     * each time the activity comes back to the foreground. onActivityResult clears it when the
     * Play Services resolution screen succeeds, so the start-up runs again.
     */
    Boolean arrancada = false;
    /**
     * Created on first use inside the background task and kept for later registrations.
     */
    GoogleCloudMessaging gcm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inicio);
        if(getIntent().getExtras()!=null)
            if(getIntent().getExtras().containsKey("error"))
                if(!getIntent().getExtras().getString("error").equals(null)){
                    // The flag is set in onCreate, so it is already in place when onResume runs.
                    hasError = true;
                    new AlertDialog.Builder(this).setMessage("Ocurrio un error en la aplicación, puedes ayudar a la solución enviando un informe de error, no se enviaran datos personales")
                        .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both buttons end in Arranca, so the app carries on whether or
                                // not a report is sent.
                                Arranca();
                            }
                        })
                        .setNegativeButton("Enviar informe", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String report;
                                // The report joins device, product, OS release, model and the
                                // error text with "::". If building it throws, the report falls
                                // back to the bare error text.
                                try{
                                    report = Build.DEVICE + "::" + Build.PRODUCT + "::"   + Build.VERSION.RELEASE
                                            + "::" + Build.MODEL + "::" +  getIntent().getExtras().getString("error");
                                }
                                catch (Exception ex){
                                    report = getIntent().getExtras().getString("error");
                                }

                                JsonObject json = new JsonObject();
                                json.addProperty("err", report);
                                Ion.with(Inicio.this)
                                        .load(System.getProperty("optibus.api", "https://api.example/") + "ReporteErrAndroid")
                                        .setJsonObjectBody(json)
                                        .asJsonObject()
                                        .setCallback(new FutureCallback<JsonObject>() {
                                            @Override
                                            public void onCompleted(Exception e, JsonObject result) {
                                                // Arranca runs however the upload ends, because the
                                                // callback ignores both e and result.
                                                Arranca();
                                            }
                                        });
                            }
                        }).show();
                }

    }

    /**
     * Opens the main activity and finishes this one, so pressing Back in Principal doesn't return
     * to the launch screen.
     */
    void Arranca(){
        startActivity(new Intent(Inicio.this,Principal.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!arrancada)
        {
            arrancada = true;
            // Start-up goes on only when Play Services is available. Otherwise checarServicioPlay
            // has already shown a dialog or finished the activity.
            if(this.checarServicioPlay())
            {
                registraGCM();


                // Hides the text and logo panels by setting their alpha to zero through
                // Globales.setAlpha.
                Globales.setAlpha(findViewById(R.id.lyTexto), 0f);
                Globales.setAlpha(findViewById(R.id.lyLogos), 0f);

                if(!hasError){
                    Arranca();
                }
            }
        }
    }

    class timer extends CountDownTimer{

        public timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            txtTiempo.setText(Long.toString(millisUntilFinished/1000));
        }
    }

    /**
     * Registration runs in an AsyncTask because gcm.register blocks on the network. An IOException
     * leaves msg null, so nothing is posted to the server.
     */
    public void registraGCM() {

        final String SENDER_ID = "YOUR_GCM_SENDER_ID";


        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = null;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging
                                .getInstance(getApplicationContext());
                    }
                    msg = gcm.register(SENDER_ID);
                } catch (IOException ex) {

                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Only a registration id that was actually received is posted, as the Id property;
                // the server's reply is ignored.
                if (msg != null) {
                    JsonObject json = new JsonObject();
                    json.addProperty("Id", msg);
                    Ion.with(Inicio.this)
                            .load(System.getProperty("optibus.api", "https://api.example/") + "SuscGCM")
                            .setJsonObjectBody(json)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                }
                            });

                }
            }
        }.execute(null, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the bitmaps behind the logos, the images, the cancel button and the main
        // background when the activity is destroyed. A drawable that isn't a BitmapDrawable is
        // skipped.
        Drawable d = ((ImageView)findViewById(R.id.logo1)).getDrawable();
        if(d instanceof BitmapDrawable)
            ((BitmapDrawable) d).getBitmap().recycle();
        d = ((ImageView)findViewById(R.id.logo2)).getDrawable();
        if(d instanceof BitmapDrawable)
            ((BitmapDrawable) d).getBitmap().recycle();
        d = ((ImageView)findViewById(R.id.imageView1)).getDrawable();
        if(d instanceof BitmapDrawable)
            ((BitmapDrawable) d).getBitmap().recycle();
        d = ((ImageView)findViewById(R.id.imageView2)).getDrawable();
        if(d instanceof BitmapDrawable)
            ((BitmapDrawable) d).getBitmap().recycle();
        d = ((ImageView)findViewById(R.id.btnCancelar)).getDrawable();
        if(d instanceof BitmapDrawable)
            ((BitmapDrawable) d).getBitmap().recycle();
        d = findViewById(R.id.lyPrin).getBackground();
        if(d instanceof BitmapDrawable)
            ((BitmapDrawable) d).getBitmap().recycle();
    }

    @Override
    public void onClick(View v) {
        Arranca();
    }

    /**
     * Returns true only when isGooglePlayServicesAvailable returns 0, the value
     * GOOGLE_PLAY_SERVICES_OK holds, which is the library's success code. A code the user can
     * fix shows the platform dialog, and any other code shows a toast and finishes. Both paths
     * return false.
     */
    private boolean checarServicioPlay() {
        final int GOOGLE_PLAY_SERVICES_OK = 0;
        boolean esCompatible = true;


        int codigo = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(codigo != GOOGLE_PLAY_SERVICES_OK)
        {
            if(GooglePlayServicesUtil.isUserRecoverableError(codigo))
            {
                showErrorDialog(codigo);
            }
            else
            {
                Toast.makeText(this, "El dispositivo no es compatible, no soporta Google Play Services", Toast.LENGTH_LONG).show();
                finish();
            }
            esCompatible = false;
        }
        //En este caso seguir
        return esCompatible;
    }
    void showErrorDialog(int code) {
        // Request code 1001 sends the dialog's outcome back to onActivityResult.
        Dialog dialogo = GooglePlayServicesUtil.getErrorDialog(code, this, 1001);
        dialogo.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode)
        {
            case 1001:
                // RESULT_CANCELED: Play Services wasn't obtained, so the activity ends.
                if(resultCode == RESULT_CANCELED) //Si no se obtuvo play services
                {
                    Toast.makeText(this, "Google Play Services debe de estar instalado. Si se instaló reiniciar la app", Toast.LENGTH_LONG).show();
                    finish();
                }
                else arrancada = false;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
