/*
 * Overlay panel that lists points of interest read from the local SQLite table "Puntos", narrows
 * the list by name as the user types, and drops a marker on the shared map for the chosen point.
 * The constructor loads the rows, builds the adapter and keeps a copy of the full list. The search
 * box feeds the adapter's filter, which rebuilds the displayed list from that copy. Choosing a row
 * and pressing the close button both end in CerrarVentana, which fades the panel out, detaches it
 * from its parent and clears the global reference to it.
 */
package adv.optibus.leon;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PuntosInteres extends RelativeLayout implements AdapterView.OnItemClickListener,View.OnClickListener {

    /**
     * Displayed list. The adapter is given this same list object, so filtering changes it in place
     * and the positions passed to onItemClick index straight into it.
     */
    List<Punto> listaPunto = new ArrayList<>();
    /**
     * Full unfiltered copy, taken once after loading. Every filter pass reads from here because
     * listaPunto is cleared on each pass.
     */
    List<Punto> listaPuntoOriginal;
    AdaptadorPuntos adaptador;
    EditText txtBuscar;
    public PuntosInteres(Context context) {
        super(context);
        LayoutInflater.from( context ).inflate( R.layout.activity_puntos_interes, this );
        findViewById(R.id.btnCerrar).setOnClickListener(this);
        ((ListView)findViewById(R.id.listaPuntos)).setOnItemClickListener(this);
        txtBuscar = (EditText) findViewById(R.id.txtBuscar);

        txtBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // getFilter returns a new Filter on every keystroke. Filtering runs in the
                // background and publishes its result back to this adapter.
                PuntosInteres.this.adaptador.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        AlphaAnimation anim = new AlphaAnimation(0.f, 1.f);
        anim.setDuration(300);
        this.startAnimation(anim);
        // With no database the list stays empty, but the adapter is still created, so the panel
        // shows with no rows.
        SQLiteDatabase db = Globales.Instancia().getDB();
        if (db != null){
            // Distinct query ordered by Nombre. The cursor indices used below are 0 Nombre, 1 Lat,
            // 2 Lon and 3 Tipo.
            Cursor mCursor = db.query(true,"Puntos",
                    new String[]{"Nombre","Lat","Lon","Tipo"},
                    null,null,null,null,"Nombre",null);
            if (mCursor != null){
                while (mCursor.moveToNext()){
                    // The Tipo column is the first constructor argument. getView and onItemClick
                    // later turn getId into a label and a drawable name.
                    listaPunto.add(new Punto(mCursor.getString(3),mCursor.getString(0),null, Punto.TipoObj.PuntoInteres,new LatLng(mCursor.getDouble(1),mCursor.getDouble(2)),0));
                }
                mCursor.close();
            }
            // The database is closed through Globales only after the cursor has been closed.
            Globales.Instancia().cierraDB(db);
        }
        adaptador = new AdaptadorPuntos(getContext(),R.layout.row_puntos, listaPunto);
        ((ListView)findViewById(R.id.listaPuntos)).setAdapter(adaptador);
        // The copy is taken before any text can be typed, so it holds every loaded row.
        listaPuntoOriginal = new ArrayList<>(listaPunto);

        // In help mode the cast requires the hosting context to be a Principal activity.
        if (Globales.Instancia().AyudaActiva){
            ((ToolTipRelativeLayout) findViewById(R.id.tooltipPuntos)).showToolTipForView(Ayuda.Instancia().getPuntosInteres(((Principal)getContext()).getLayoutInflater()),findViewById(R.id.listaPuntos));
        }
    }

    public void onClick(View v) {
        CerrarVentana();
    }
    public void CerrarVentana(){
        // Disabling the button stops a second press from starting another fade-out, which would
        // remove another view.
        findViewById(R.id.btnCerrar).setEnabled(false);
        AlphaAnimation anim = new AlphaAnimation(1.f, 0);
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
                // The removal is posted rather than done inside onAnimationEnd, so the parent's
                // children change only after the animation callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout rootLayout = (RelativeLayout)PuntosInteres.this.getParent();
                        // Removes the parent's last child. This relies on the parent being a
                        // RelativeLayout and on this panel being its topmost view.
                        rootLayout.removeViewAt(rootLayout.getChildCount()-1);
                        if (adaptador!=null){
                            adaptador = null;
                        }
                        // Any NullPointerException from the clears or the global lookup is
                        // swallowed, so closing never throws here.
                        try{
                            listaPunto.clear();
                            listaPuntoOriginal.clear();
                            Globales.Instancia().vistaPuntosInteres = null;
                        }catch(NullPointerException ex){

                        }


                    }
                });


            }
        });
        this.startAnimation(anim);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try{
                // The icon is the drawable named after the lower-cased id. If getId is null,
                // toLowerCase throws and the catch below uses the generic puntobuscar icon
                // instead. The marker data is a Punto of type PuntoInteres with no name or
                // location.
                Globales.Instancia().getContexto().mapa.addMarker(new MarkerOptions().position(listaPunto.get(position).getLocacion()).icon(BitmapDescriptorFactory.fromResource(getResources().getIdentifier(listaPunto.get(position).getId().toLowerCase(), "drawable", "adv.optibus.leon"))).title(listaPunto.get(position).getNombre()).snippet("Dirección no disponible").draggable(false).data(new Punto(null,null,null, Punto.TipoObj.PuntoInteres,null,0)));
            }catch (NullPointerException ex){
                Globales.Instancia().getContexto().mapa.addMarker(new MarkerOptions().position(listaPunto.get(position).getLocacion()).icon(BitmapDescriptorFactory.fromResource(R.drawable.puntobuscar)).title(listaPunto.get(position).getNombre()).snippet("Dirección no disponible").draggable(false).data(new Punto(null,null,null, Punto.TipoObj.PuntoInteres,null,0)));
            }
            // The camera jumps to the point without animation, and then the panel closes.
            Globales.Instancia().getContexto().mapa.moveCamera(CameraUpdateFactory.newLatLng(listaPunto.get(position).getLocacion()));
            CerrarVentana();
    }

    private class AdaptadorPuntos extends ArrayAdapter<Punto> {

        /**
         * Same list object as listaPunto, passed in from the constructor.
         */
        private List<Punto> items;

        public AdaptadorPuntos(Context context, int textViewResourceId,
                               List<Punto> objects) {

            super(context, textViewResourceId, objects);
            items = objects;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // assign the view we are converting to a local variable
            View v = convertView;

            // first check to see if the view is null. if so, we have to inflate it.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // The row is inflated with a null parent, so the layout params of the row's root
                // element are not applied.
                v = inflater.inflate(R.layout.row_puntos, null);
            }
            /*
             * Recuperamos el punto de interés a partir de la posición
             */
            Punto punto = items.get(position);
            TextView campo = (TextView) v.findViewById(R.id.txtTitulo);
            // Maps the two-letter type code to its display label. Any code not listed shows "N/D".
            if (punto.getId().equals("CT"))campo.setText("CENTRO TURISTICO");
            else if (punto.getId().equals("DE"))campo.setText("DEPORTE");
            else if (punto.getId().equals("ES"))campo.setText("ESCUELA");
            else if (punto.getId().equals("ET"))campo.setText("ESTACION DE TRANSFERENCIA");
            else if (punto.getId().equals("HO"))campo.setText("HOSPITAL");
            else if (punto.getId().equals("IG"))campo.setText("IGLESIA");
            else if (punto.getId().equals("ME"))campo.setText("MERCADO");
            else if (punto.getId().equals("PA"))campo.setText("PANTEON");
            else if (punto.getId().equals("PL"))campo.setText("PLAZA PUBLICA");
            else if (punto.getId().equals("CA"))campo.setText("CENTRAL CAMIONERA");
            else if (punto.getId().equals("CC"))campo.setText("CENTRO CULTURAL");
            else campo.setText("N/D");
            ImageView imagen1 = (ImageView) v.findViewById(R.id.imagen1);
            // getIdentifier returns 0 when no drawable has that name.
            imagen1.setImageResource(getResources().getIdentifier(punto.getId().toLowerCase(), "drawable", "adv.optibus.leon"));
            campo = (TextView) v.findViewById(R.id.txtTexto);
            campo.setText(punto.getNombre());
            return v;

        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                    // adaptador.items is listaPunto, so the shown list is replaced wholesale by
                    // the filter result before the list view is refreshed.
                    adaptador.items.clear();
                    adaptador.items.addAll((List<Punto>) results.values);
                    AdaptadorPuntos.this.notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults resultados = new FilterResults();
                    ArrayList<Punto> arrayPuntosFiltrado = new ArrayList<Punto>();
                    // Both sides are lower-cased, so the match ignores case: "plaza" matches
                    // "Plaza Mayor". An empty constraint matches every name, because contains("")
                    // is true.
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());
                    for (int i=0;i<listaPuntoOriginal.size();i++){
                        Punto punto = listaPuntoOriginal.get(i);
                        if (punto.getNombre().toLowerCase().contains(constraint.toString()))  {
                            arrayPuntosFiltrado.add(punto);
                        }
                    }
                    // count mirrors the list size. publishResults uses only values.
                    resultados.count = arrayPuntosFiltrado.size();
                    resultados.values = arrayPuntosFiltrado;

                    return resultados;
                }
            };
        }


    }
}
