/*
 * Builds a panel that fades in and shows a stop and the routes that serve it. It inflates its
 * layout into itself and loads the routes for the stop from the shared SQLite database into
 * listaRutasTmp. adaptadorLista then shows them with one checkbox per route. When the app is
 * online it also asks Globales to geocode the location and writes the result into txtDatos1.
 * Checking a route passes it to Globales.agregaRuta and closes the panel, and unchecking removes
 * it with delRuta. Cerrar fades the panel out, then removes the parent's last child and clears
 * Globales.vistaInfoParada.
 */
package adv.optibus.leon;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class InfoParadero extends LinearLayout implements View.OnClickListener{

    /**
     * Routes for this stop and the list that backs the adapter; Cerrar clears it and sets it to
     * null once the fade-out ends.
     */
    List<Ruta> listaRutasTmp;
    /**
     * paradero picks the join table: true reads paraderos_rutas and shows nombre and imagen, false
     * reads paradas_rutas with a fixed bus icon and title. The Context must be a Principal,
     * because the geocoder callback casts it to reach runOnUiThread.
     */
    public InfoParadero(Context context, Boolean paradero,String id, String nombre, LatLng ubicacion, Bitmap imagen) {
        super(context);

        listaRutasTmp = new ArrayList<Ruta>();

        // The geocode result is posted through runOnUiThread, so the TextView is only touched on
        // the UI thread, whichever thread the callback comes in on.
        if(Globales.Instancia().Online)
        Globales.Instancia().geocoderAsync(new Globales.CallbackGeocoder() {

            @Override
            public void callbackResultado(final String res) {
                ((Principal)getContext()).runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        // If txtDatos1 can't be found when the result arrives, the address is
                        // dropped instead of being written.
                        if(findViewById(R.id.txtDatos1)!=null)
                            ((TextView)findViewById(R.id.txtDatos1)).setText(res);
                    }
                });

            }
        }, ubicacion);

        LayoutInflater li =  LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's views as children of this
        // LinearLayout, which is why the findViewById calls below find them.
        li.inflate(R.layout.activity_info_paradero, this);

        findViewById(R.id.btnCerrar).setOnClickListener(this);

        SQLiteDatabase db = Globales.Instancia().getDB();
        Cursor mCursor;
        if(paradero){
            // Both queries return the same columns: 0 is rutas.Id, 1 is rutas.idRuta and 2 is
            // rutas.Tipo, and the loop below reads them by these indexes.
            mCursor = db.rawQuery("SELECT rutas.Id,rutas.idRuta,rutas.Tipo FROM paraderos_rutas INNER JOIN rutas ON paraderos_rutas.idRuta = rutas.Id WHERE paraderos_rutas.idParadero = ? ",new String[]{id});

            ((TextView)findViewById(R.id.txtTitulo)).setText(nombre);
            // With no image, imagen1x keeps whatever the layout defines.
            if(imagen!=null)
                ((ImageView)findViewById(R.id.imagen1x)).setImageBitmap(imagen);
        }
        else{
            mCursor = db.rawQuery("SELECT rutas.Id,rutas.idRuta,rutas.Tipo FROM paradas_rutas INNER JOIN rutas ON paradas_rutas.idRuta = rutas.Id WHERE paradas_rutas.idParada = ?",new String[]{id});
            ((ImageView)findViewById(R.id.imagen1x)).setImageResource(R.drawable.bus);
            ((TextView)findViewById(R.id.txtTitulo)).setText("Parada de autobús");
        }
        if(mCursor!=null){
            while (mCursor.moveToNext())
            {
                // Maps the one-letter Tipo code to a route kind: A gives Alimentadora, X or E
                // gives Auxiliar, T or L gives Troncal, and R or any other code stays
                // Convencional. For example, a row with Tipo "E" becomes Auxiliar.
                Ruta.TipoObj tipo = Ruta.TipoObj.Convencional;
                if(mCursor.getString(2).equals("A")){
                    tipo = Ruta.TipoObj.Alimentadora;
                }
                else if(mCursor.getString(2).equals("X") || mCursor.getString(2).equals("E")){
                    tipo = Ruta.TipoObj.Auxiliar;
                }
                else if(mCursor.getString(2).equals("R")){
                    tipo = Ruta.TipoObj.Convencional;
                }
                else if(mCursor.getString(2).equals("T") || mCursor.getString(2).equals("L")){
                    tipo = Ruta.TipoObj.Troncal;
                }
                listaRutasTmp.add(new Ruta(mCursor.getString(0), tipo, mCursor.getString(1)));
            }
            // The cursor is closed once every row has been read, so the query's resources are
            // released before the list is shown.
            mCursor.close();
        }

        ((ListView)findViewById(R.id.listaRutas)).setAdapter(new adaptadorLista(this.getContext(), R.layout.row_ruta, listaRutasTmp));
        ((ListView)findViewById(R.id.listaRutas)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                view.findViewById(R.id.swMostrar).performClick();
            }
        });

        // Fades the panel in from fully transparent to opaque over 300 ms.
        AlphaAnimation anim = new AlphaAnimation(0,1);
        anim.setDuration(300);
        startAnimation(anim);

    }

    @Override
    public void onClick(View v) {
        Cerrar();

    }

    /**
     * Disables the close button first, so repeated taps on it don't start another fade-out. After
     * the 300 ms fade it removes the parent's last child, which expects this panel to be the
     * topmost view of a RelativeLayout. It then drops the route list and the reference Globales
     * keeps to the panel.
     */
    void Cerrar(){

        findViewById(R.id.btnCerrar).setEnabled(false);

        AlphaAnimation anim = new AlphaAnimation(1,0);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout rootLayout =(RelativeLayout)getParent();
                rootLayout.removeViewAt(rootLayout.getChildCount() - 1);

                if(listaRutasTmp!=null){
                    if(listaRutasTmp.size()>=1)listaRutasTmp.clear();
                    listaRutasTmp = null;
                }
                Globales.Instancia().vistaInfoParada = null;
            }
        });
        startAnimation(anim);
    }

    /**
     * Shows each Ruta in a row_ruta row. The checkbox state comes from whether Globales already
     * holds the route's Id.
     */
    public class adaptadorLista extends ArrayAdapter<Ruta> {
        private List<Ruta> items;
        public adaptadorLista(Context context,int resource,List<Ruta> items) {
            super(context, resource, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater li;
                li = LayoutInflater.from(getContext());
                v = li.inflate(R.layout.row_ruta, null);
            }
            final Ruta ruta = items.get(position);
            final CheckBox chkMostrar = (CheckBox)v.findViewById(R.id.swMostrar);
            // The Ruta is stored as the checkbox tag, so the click handler works on the route
            // bound to the row right now, even after the view is reused for another position.
            chkMostrar.setTag(ruta);
            // The checked state is set on every bind, because a reused row would otherwise keep
            // the previous route's state.
            if(Globales.Instancia().buscaRuta(ruta.Id)){
                chkMostrar.setChecked(true);
            }
            else{
                chkMostrar.setChecked(false);
            }
            chkMostrar.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // isChecked already shows the new state when the click handler runs. Checked
                    // means the route was just turned on: it is added through agregaRuta and the
                    // panel closes. Unchecked removes it by Id.
                    if(chkMostrar.isChecked())
                    {
                        Globales.Instancia().agregaRuta((Ruta)chkMostrar.getTag(), false, null, null, true);
                        Cerrar();
                    }
                    else{
                        Globales.Instancia().delRuta(((Ruta)chkMostrar.getTag()).Id);
                    }
                }

            });
            TextView tt = (TextView)v.findViewById(R.id.nombreruta);
            switch(ruta.Tipo){
                case Troncal:
                    // A Troncal route is matched on characters 2 and 3 of its name, so the name
                    // must have at least 4 characters. For example, the "03" in "T-03-I" selects
                    // linea03 and swt3. A value outside 01 to 05 sets no image or button here.
                    if(ruta.Nombre.substring(2,4).equals("01")){
                        ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.linea01);
                        chkMostrar.setButtonDrawable(R.drawable.swt1);
                    }
                    else if(ruta.Nombre.substring(2,4).equals("02")){
                        ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.linea02);
                        chkMostrar.setButtonDrawable(R.drawable.swt2);
                    }
                    else if(ruta.Nombre.substring(2,4).equals("03")){
                        ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.linea03);
                        chkMostrar.setButtonDrawable(R.drawable.swt3);
                    }
                    else if(ruta.Nombre.substring(2,4).equals("04")){
                        ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.linea04);
                        chkMostrar.setButtonDrawable(R.drawable.swt4);
                    }
                    else if(ruta.Nombre.substring(2,4).equals("05")){
                        ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.linea05);
                        chkMostrar.setButtonDrawable(R.drawable.swt5);
                    }
                    break;
                case Alimentadora:
                    ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.alimentadoras);
                    chkMostrar.setButtonDrawable(R.drawable.sw_a);
                    break;
                case Auxiliar:
                    ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.auxiliares);
                    chkMostrar.setButtonDrawable(R.drawable.sw_x);
                    break;
                case Convencional:
                    ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.convencionales);
                    chkMostrar.setButtonDrawable(R.drawable.sw_c);
                    break;
            }
            tt.setText(ruta.Nombre);

            return v;
        }
    }
}
