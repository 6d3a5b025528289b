/*
 * Screen for writing a report or complaint about the transport service and posting it as form
 * fields to the "NuevoReporte" endpoint. onCreate prefills the date and time with the current
 * moment. When online, it also fills the place field from a reverse geocode of the current
 * position. Tapping the date or time field opens a picker that overwrites it. The photo buttons
 * prepare a file URI and open the camera or the gallery, and onActivityResult settles which URI
 * uriImagen holds and previews it. Enviar checks the required fields and sends the report with a
 * scaled Base64 JPEG when the image can be read, or without it otherwise; one shared callback
 * reports the server's answer.
 */
package adv.optibus.leon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Reportes extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Enviar does not check txtHora or txtNoUnidad; every other field here must be non-empty.
     */
    EditText txtLugar,txtFecha,txtHora,txtNombre,txtTelefono,txtReporte,txtNoUnidad;
    /**
     * Holds the camera's target file, set before the source is chosen. onActivityResult replaces
     * it with the gallery URI when the image came from the gallery. When it is non-null, Enviar
     * tries to attach the image.
     */
    Uri uriImagen;
    Boolean enviado = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reportes);
        txtLugar = (EditText)findViewById(R.id.txtLugar);
        txtFecha = (EditText)findViewById(R.id.txtFecha);
        txtHora = (EditText)findViewById(R.id.txtHora);
        txtNombre = (EditText)findViewById(R.id.txtNombre);
        txtTelefono = (EditText)findViewById(R.id.txtTel);
        txtReporte = (EditText)findViewById(R.id.txtReporte);
        txtNoUnidad = (EditText)findViewById(R.id.txtNoUnidad);
        txtHora.setOnClickListener(this);
        txtFecha.setOnClickListener(this);
        Calendar actual = Calendar.getInstance();

        // In help mode two dialogs are shown one after the other, and the connectivity notice
        // appears over the help text.
        if (Globales.Instancia().AyudaActiva){
            new AlertDialog.Builder(this).setTitle("Ayuda").setMessage("Aquí puedes enviar reportes o quejas sobre el servicio de transporte").setPositiveButton("Continuar",null).show();
        }
        new AlertDialog.Builder(this).setMessage("Esta función requiere internet, en caso de no contar con él se guardara el reporte y será enviado al abrir nuevamente la aplicación con conexión a internet disponible.").setPositiveButton("Continuar",null).show();
        // Calendar.MONTH is zero-based, hence the +1. Neither day nor month is zero-padded, so the
        // third day of the fourth month reads 3/4/ followed by the year.
        txtFecha.setText(actual.get(Calendar.DAY_OF_MONTH) + "/" + (actual.get(Calendar.MONTH) + 1) + "/" + actual.get(Calendar.YEAR));
        // Minutes are not padded either: five past nine becomes "9:5", the same format onTimeSet
        // writes.
        txtHora.setText(actual.get(Calendar.HOUR_OF_DAY) + ":" + actual.get(Calendar.MINUTE));
        findViewById(R.id.btnEnviar).setOnClickListener(this);
        findViewById(R.id.btnCancelar).setOnClickListener(this);
        findViewById(R.id.btnEnviar).setOnTouchListener(new PresionListener(1));
        findViewById(R.id.btnCancelar).setOnTouchListener(new PresionListener(1));
        // Geocoding runs only when the shared Online flag is set. Otherwise the place field stays
        // empty and must be typed.
        if (Globales.Instancia().Online){
            Globales.Instancia().geocoderAsync(new Globales.CallbackGeocoder() {
                @Override
                public void callbackResultado(final String res) {
                    // The result is applied on the UI thread, since views may only be touched
                    // there. The view is looked up again and null-checked before it is written.
                    Reportes.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView txtLugar  = (TextView)findViewById(R.id.txtLugar);
                            if (txtLugar != null){
                                txtLugar.setText(res);
                            }
                        }
                    });

                }
            }, Globales.Instancia().ubicacionActual.getPosition());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnFoto:
            case R.id.btnFoto2:
                // Photos go to a dirRep folder on external storage. mkdirs does nothing when the
                // folder already exists.
                File root = new File(Environment.getExternalStorageDirectory() + File.separator + "dirRep" + File.separator);
                root.mkdirs();
                // The millisecond timestamp gives each capture its own file name.
                final String fname = "img_"+ System.currentTimeMillis() + ".jpg";
                final File sdImageMainDirectory = new File(root, fname);
                // The URI is stored before the choice is made so the camera intent can write the
                // full-size image to it.
                uriImagen = Uri.fromFile(sdImageMainDirectory);

                final AlertDialog.Builder getImagenDe = new AlertDialog.Builder(this);
                getImagenDe.setTitle("Seleccionar:");
                CharSequence[] opsChars = {"Tomar fotografía", "Desde galeria"};
                getImagenDe.setItems(opsChars, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == 0) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT the camera saves into uriImagen. The codes 223 for
                            // camera and 224 for gallery are passed along, but onActivityResult
                            // does not read them.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uriImagen);
                            startActivityForResult(cameraIntent, 223);
                        }else if(which == 1) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Elegir galeria"), 224);
                        }
                        dialog.dismiss();
                    }
                });
                getImagenDe.show();
                break;
            case R.id.txtFecha:
                Calendar actual = Calendar.getInstance();
                // The picker opens on today, not on the value in the field. The chosen date
                // arrives in onDateSet.
                DatePickerDialog dialogo = new DatePickerDialog(this,
                        this,
                        actual.get(Calendar.YEAR),
                        actual.get(Calendar.MONTH),
                        actual.get(Calendar.DAY_OF_MONTH));
                dialogo.show();
                break;
            case R.id.txtHora:
                Calendar actual2 = Calendar.getInstance();
                // 24-hour picker. The chosen time arrives in onTimeSet.
                TimePickerDialog dialogo2 = new TimePickerDialog(this,
                        this,
                        actual2.get(Calendar.HOUR_OF_DAY),
                        actual2.get(Calendar.MINUTE),
                        true);
                dialogo2.show();
                break;
            case R.id.btnEnviar:
                this.Enviar();
                break;
            case R.id.btnCancelar:
                this.finish();
                // Uses the same exit transition as onBackPressed.
                overridePendingTransition(R.anim.anim1, R.anim.anim2);
                break;
            default:
                break;

        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based like Calendar.MONTH, so it gets the same +1 and unpadded
        // format as in onCreate.
        txtFecha.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        txtHora.setText(hourOfDay + ":" + minute);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. The source is inferred from the returned intent
        // rather than the request code.
        if (resultCode == RESULT_OK){

            // A camera given EXTRA_OUTPUT may return no intent, or one without a data URI, so both
            // cases count as camera. A gallery pick returns its content URI in getData.
            final boolean esCamara;
            if(data == null ){
                esCamara = true;
            }else{
                final String action = data.getAction();
                if(action == null)esCamara = data.getData() == null;
                else esCamara = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            if(!esCamara ){
                // For a gallery pick, uriImagen switches from the prepared file to the picked
                // content URI. For the camera it keeps pointing at the file just written.
                uriImagen = (data == null ) ? null:data.getData();
            }
            // The preview loads the full-size bitmap. If the URI cannot be opened, the camera
            // placeholder icon is shown instead.
            try {
                ((ImageButton)findViewById(R.id.btnFoto2)).setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(),uriImagen));
            } catch (FileNotFoundException e) {
                ((ImageButton)findViewById(R.id.btnFoto2)).setImageResource(R.drawable.imgcam);
            } catch (IOException e) {
                ((ImageButton)findViewById(R.id.btnFoto2)).setImageResource(R.drawable.imgcam);
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same exit transition as the cancel button.
        overridePendingTransition(R.anim.anim1,R.anim.anim2);
    }

    void Enviar(){
        List<String> errores = new ArrayList<>();
        if(txtFecha.getText().length() == 0 ) errores.add("El campo fecha está vacío");
        if(txtLugar.getText().length() == 0 ) errores.add("El campo lugar está vacío");
        if(txtNombre.getText().length() == 0 ) errores.add("El campo nombre de reportante está vacío");
        if(txtTelefono.getText().length() == 0 ) errores.add("El campo teléfono está vacío");
        if(txtReporte.getText().length() == 0 ) errores.add("El campo reporte está vacío");
        // Messages are joined with tabs into one dialog message. For example, an empty name and
        // phone give "El campo nombre de reportante está vacío\tEl campo teléfono está vacío\t".
        // Nothing is sent in this case.
        if (errores.size() >= 1){
            String erroresStr = "";
            for (String s:errores){
                erroresStr += s + "\t";
            }
            new AlertDialog.Builder(this)
                .setPositiveButton("Aceptar",null)
                .setTitle("Errores de validación...")
            .setMessage(erroresStr).create().show();
        }
        else{
            // Indeterminate progress dialog, dismissed first thing in the callback whatever the
            // outcome.
            final ProgressDialog dialogoEspera = ProgressDialog.show(this,"Espera...","Enviando reporte...",true);
            dialogoEspera.show();
            final FutureCallback<Response<JsonObject>> cb = new FutureCallback<Response<JsonObject>>() {
                @Override
                public void onCompleted(Exception e, Response<JsonObject> result) {
                    dialogoEspera.dismiss();
                    if (e != null){
                        new AlertDialog.Builder(Reportes.this).setTitle(":( Error al enviar reporte...").setPositiveButton("Continuar",null).setMessage("Ocurrio un error de conexión intenta nuevamente").show();
                    }
                    else{
                        // Only status 200 has its body read. Any other status gets the same
                        // message as a connection failure.
                        if (result.getHeaders().code() == 200){
                            // The body's "E" flag marks acceptance. "M" carries either the report
                            // ID or the server's validation message.
                            if (result.getResult().get("E").getAsBoolean()){
                                // This dialog is built on the shared Globales context rather than
                                // on this activity, which is finished on the next line.
                                new AlertDialog.Builder(Globales.Instancia().getContexto()).setTitle("Reporte enviado...").setMessage("El reporte se ha enviado con exito ID:" + result.getResult().get("M").getAsString()).setPositiveButton("Continuar",null).show();
                                Reportes.this.finish();
                                Reportes.this.overridePendingTransition(R.anim.anim1, R.anim.anim2);
                            }
                            else{
                                new AlertDialog.Builder(Reportes.this).setTitle("Error de validación...").setPositiveButton("Continuar",null).setMessage(result.getResult().get("M").getAsString()).show();
                            }
                        }
                        else{

                            new AlertDialog.Builder(Reportes.this).setTitle(":( Error al enviar reporte...").setPositiveButton("Continuar",null).setMessage("Ocurrio un error de conexión intenta nuevamente").show();


                        }
                    }
                }
            };
            // The photo request is tried first. Any exception while reading, scaling or encoding
            // the image falls through to the request without a photo below.
            if (uriImagen != null){
                try{
                    Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImagen);
                    bm = redimensionaImagen(bm);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The scaled bitmap is compressed at quality 100. Base64.DEFAULT output
                    // includes line breaks, and it is sent as the "Foto" field. "Fec" joins the
                    // date and time fields with a space.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    Ion.with(this).load(Globales.Instancia().getUrl("NuevoReporte"))
                            .setBodyParameter("Fec",txtFecha.getText().toString() + " " + txtHora.getText().toString())
                            .setBodyParameter("Lug",txtLugar.getText().toString())
                            .setBodyParameter("Nom",txtNombre.getText().toString())
                            .setBodyParameter("Tel",txtTelefono.getText().toString())
                            .setBodyParameter("Rep",txtReporte.getText().toString())
                            .setBodyParameter("Nuc",txtNoUnidad.getText().toString())
                            .setBodyParameter("Foto",Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)).asJsonObject().withResponse().setCallback(cb);
                    // Returning here keeps the request without a photo below from also being sent.
                    return;
                } catch (NullPointerException ex){}
                catch (Exception exc){}
                // Si la imagen no se pudo procesar, se envía el reporte sin foto
                Ion.with(this).load(Globales.Instancia().getUrl("NuevoReporte"))
                        .setBodyParameter("Fec",txtFecha.getText().toString() + " " + txtHora.getText().toString())
                        .setBodyParameter("Lug",txtLugar.getText().toString())
                        .setBodyParameter("Nom",txtNombre.getText().toString())
                        .setBodyParameter("Tel",txtTelefono.getText().toString())
                        .setBodyParameter("Rep",txtReporte.getText().toString())
                        .setBodyParameter("Nuc",txtNoUnidad.getText().toString()).asJsonObject().withResponse().setCallback(cb);
            }
            else {
                // No image chosen: same fields as the other requests, without Foto.
                Ion.with(this).load(Globales.Instancia().getUrl("NuevoReporte"))
                        .setBodyParameter("Fec",txtFecha.getText().toString() + " " + txtHora.getText().toString())
                        .setBodyParameter("Lug",txtLugar.getText().toString())
                        .setBodyParameter("Nom",txtNombre.getText().toString())
                        .setBodyParameter("Tel",txtTelefono.getText().toString())
                        .setBodyParameter("Rep",txtReporte.getText().toString())
                        .setBodyParameter("Nuc",txtNoUnidad.getText().toString()).asJsonObject().withResponse().setCallback(cb);
            }
        }
    }
    /**
     * Scales the longer side to 960 pixels and keeps the ratio with integer division. 4000x3000
     * becomes 960x720 and 3000x4000 becomes 720x960. A square image takes the else branch and
     * becomes 960x960. Smaller images are enlarged too, so 480x320 becomes 960x640.
     */
    private Bitmap redimensionaImagen(Bitmap bm){
        int inWidth = bm.getWidth();
        int inHeight = bm.getHeight();
        int outWidth;
        int outHeight;
        if (inWidth > inHeight){
            outWidth = 960;
            outHeight = (inHeight * 960)/inWidth;
        }else{
            outHeight = 960;
            outWidth = (inWidth * 960)/inHeight;
        }
        // With filter false, the bitmap is sampled by nearest neighbour instead of being smoothed
        // bilinearly.
        return Bitmap.createScaledBitmap(bm, outWidth, outHeight, false);
    }
}
