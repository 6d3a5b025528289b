/*
 * Downloads the news list with Ion by posting an empty JSON object to the URL Globales gives for
 * "Noticias", and expects a JSON array back. Each element becomes a Map with its link, date,
 * title, text and a Bitmap decoded from base64, and ListAdapter binds these maps to row_noticia
 * rows. Tapping a row opens its link in a browser. The back key and the click handler both close
 * the screen with the same transition. A progress dialog covers the download and is dismissed
 * whatever the outcome.
 */
package adv.optibus.leon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Noticias extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
    ListView lvNoticias;
    /**
     * One Map per news item, keyed Url, Fecha, Titulo, Texto and Foto. It is filled only in the
     * download callback.
     */
    List<Map<String, Object>> listaDatos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_noticias);
        listaDatos = new ArrayList<Map<String,Object>>(); // cada 'fila' es un Map

        lvNoticias = (ListView)findViewById(R.id.listView1);
        lvNoticias.setOnItemClickListener(this);
        if(Globales.Instancia().AyudaActiva)
        {
            new AlertDialog.Builder(Noticias.this).setTitle("Ayuda").setMessage("Aquí puedes ver las últimas noticias relacionadas al transporte de la ciudad").setPositiveButton("Continuar", null).show();
        }
        final ProgressDialog dialogoEspera = ProgressDialog.show(this, "", "Espera... Cargando noticias...", true);
        dialogoEspera.show();

        Ion.with(this)
                .load(Globales.Instancia().getUrl("Noticias"))
                .setJsonObjectBody(new JsonObject())
                .asJsonArray()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonArray>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonArray> resultado) {
                        // Dismissed first, so the waiting dialog closes on failure as well as on
                        // success.
                        dialogoEspera.dismiss();
                        // A non-null e means the request itself failed. A reply with a status
                        // other than 200 falls to the last branch, which shows the same message.
                        if(e!=null){
                            //Mensaje de error
                            new AlertDialog.Builder(Noticias.this).setTitle(":( Error al descargar noticias...").setMessage("Ocurrio un error de conexión intenta nuevamente").setPositiveButton("Continuar", null).show();
                        }
                        else if(resultado.getHeaders().code()==200){
                            for (JsonElement objx : resultado.getResult()){
                                // A missing field makes get return null and throw, and bad base64
                                // throws in decode. Either way the element is skipped, so one bad
                                // item doesn't hide the others.
                                try{
                                    JsonObject obj = objx.getAsJsonObject();
                                    HashMap<String, Object> Dato = new HashMap<String, Object>();
                                    Dato.put("Url",obj.get("Link").getAsString());
                                    Dato.put("Fecha",obj.get("Fecha").getAsString());
                                    Dato.put("Titulo",obj.get("Titulo").getAsString());
                                    Dato.put("Texto",obj.get("Texto").getAsString());
                                    byte[] decodificadaString = Base64.decode(obj.get("Foto").getAsString(), Base64.DEFAULT);
                                    Dato.put("Foto",BitmapFactory.decodeByteArray(decodificadaString, 0, decodificadaString.length));
                                    listaDatos.add(Dato);
                                }
                                catch(NullPointerException nex){
                                    //No mostrar elemento
                                }
                                catch(Exception exc){
                                    //No mostrar elemento
                                }
                            }
                            // The adapter is set only after every element has been parsed; an
                            // empty array gives an empty list.
                            ListAdapter miadaptador = new ListAdapter(Noticias.this, R.layout.row_noticia, listaDatos); // un adaptador
                            lvNoticias.setAdapter(miadaptador); // indicas el adaptador al ListView
                        }
                        else{
                            new AlertDialog.Builder(Noticias.this).setTitle(":( Error al descargar noticias...").setPositiveButton("Continuar", null).setMessage("Ocurrio un error de conexión intenta nuevamente").show();
                        }
                    }
                });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Exit transition applied after the activity starts finishing, the same one onClick uses.
        overridePendingTransition(R.anim.anim1, R.anim.anim2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is the row's Map, and its Url string becomes the URI of the browser
        // intent.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(((Map<String, Object>)parent.getAdapter().getItem(position)).get("Url").toString()));
        startActivity(browserIntent);
    }

    @Override
    public void onClick(View v) {
        finish();
        overridePendingTransition(R.anim.anim1, R.anim.anim2);
    }

    /**
     * Binds one news Map per row. Every key is present, because elements with a missing field are
     * never added. Foto may hold a null Bitmap if the bytes weren't an image.
     */
    private class ListAdapter extends ArrayAdapter<Map<String, Object>>{
        //La clase que define el map es Map<String,Object> Porque la llave es de Texto y el valor de cualquier tipo
        private List<Map<String, Object>> items;
        public ListAdapter(Context context, int textViewResourceId, List<Map<String, Object>> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A reused row already has its views, so the layout is inflated only for a new one.
            if (v == null) { // uso un objeto layoutinflater que se encarga de 'pintar' cada elemento
                LayoutInflater li;
                li = LayoutInflater.from(getContext());
                v = li.inflate(R.layout.row_noticia, null);
            }


            Map<String, Object> campos = items.get(position);
            TextView campo = (TextView) v.findViewById(R.id.txtTitulo);
            campo.setText(campos.get("Titulo").toString());

            TextView campo1 = (TextView) v.findViewById(R.id.txtFecha);
            campo1.setText(campos.get("Fecha").toString());

            TextView campo2 = (TextView) v.findViewById(R.id.txtNoticia);
            campo2.setText(campos.get("Texto").toString());
            ((ImageView)v.findViewById(R.id.imagen1)).setImageBitmap((Bitmap)campos.get("Foto"));

            return v;
        }
    }
}
