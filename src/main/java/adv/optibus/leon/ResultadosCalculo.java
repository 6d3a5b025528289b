/*
 * Shows the results of a route calculation as a floating panel with a row of tabs over one list,
 * each tab standing for one kind of trip leg. The constructor builds the tabs for the result kind
 * and fills listaRes with the first-leg results. The tab listener then refills that same list in
 * place and notifies the adapter, which holds the same list object. Tapping a row adds its route
 * to the global route set and drops map markers for the trip ends and for the nearest stops of a
 * related route found in the local database. It then minimizes the panel, which swaps visibility
 * with the activity's btnMinimizaPrincipal button using one-second fades.
 */
package adv.optibus.leon;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ResultadosCalculo extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Kind of calculation plus every result it produced; each tab shows the subset of the second
     * element whose Tipo matches that tab.
     */
    Pair<Calculador.TipoRes, List<Resultado>> resultado;
    ListView lvRutas;
    /**
     * The list currently on screen; it is the same object given to adaptador, so it must be
     * changed in place with clear and add, followed by notifyDataSetChanged, and never reassigned.
     */
    private List<Resultado> listaRes;
    /**
     * btnPrin is looked up in the host activity, not in this layout, and is the button that brings
     * the panel back after minimizing.
     */
    ImageButton btnPrin, btnCerrar, btnMinimiza;
    AdaptadorResultado adaptador;

    /**
     * The context must be a Principal activity, since it is cast to reach the activity's views,
     * its layout inflater and its map.
     */
    public ResultadosCalculo(Context context,
                             Pair<Calculador.TipoRes, List<Resultado>> r) {
        super(context);
        resultado = r;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(
                R.layout.activity_resultados_calculo, this);
        // Help tooltips are attached to the txtAyuda label and to the close button only while
        // global help is on.
        if (Globales.Instancia().AyudaActiva) {
            ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout) findViewById(R.id.tooltipResultado);
            toolTipRelativeLayout.showToolTipForView(Ayuda.Instancia().getRutas2(((Principal) getContext()).getLayoutInflater()), findViewById(R.id.txtAyuda));
            toolTipRelativeLayout.showToolTipForView(Ayuda.Instancia().getMinimizaCierra(((Principal) getContext()).getLayoutInflater()), findViewById(R.id.btnCerrar));
        }
        lvRutas = (ListView) findViewById(R.id.listaRutas);
        lvRutas.setOnItemClickListener(this);
        listaRes = new ArrayList<>();
        btnPrin = (ImageButton) ((Principal) getContext()).findViewById(R.id.btnMinimizaPrincipal);
        btnPrin.setOnClickListener(this);
        // The tabs drive filtering only, so they are set up before the adapter is built and the
        // listener is attached last.
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        btnCerrar = (ImageButton) findViewById(R.id.btnCerrar);
        btnCerrar.setOnClickListener(this);
        btnMinimiza = (ImageButton) findViewById(R.id.btnMinimiza);
        btnMinimiza.setOnClickListener(this);
        // setup must run before any tab is added because this TabHost is found by id inside a
        // plain layout.
        tabHost.setup();
        tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
        TabHost.TabSpec tab;
        View tabIndicator;
        // Tab ids "D", "1", "2" and "3" are exactly what onTabChanged compares against; every
        // branch preloads listaRes with PrimeraEscala results because the first tab is the one
        // selected at start.
        if (resultado.first == Calculador.TipoRes.Directo) {
            tab = tabHost.newTabSpec("D");
            tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(
                    R.layout.apptheme_tab_indicator_holo,
                    tabHost.getTabWidget(), false);
            ((ImageView) tabIndicator
                    .findViewById(android.R.id.icon)).setImageResource(R.drawable.opdirecto);
            ((TextView) tabIndicator.findViewById(android.R.id.title))
                    .setText("Directo");
            // The single Directo tab lists the PrimeraEscala results, and the tab listener never
            // changes it.
            for (Resultado el : resultado.second) {
                if (el.Tipo == Resultado.TipoViaje.PrimeraEscala) {
                    listaRes.add(el);
                }
            }
            tab.setIndicator(tabIndicator);
            tab.setContent(new EmptyTabFactory());
            tabHost.addTab(tab);
        } else if (resultado.first == Calculador.TipoRes.TransbordoParaderos) {
            tab = tabHost.newTabSpec("1");
            tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(
                    R.layout.apptheme_tab_indicator_holo,
                    tabHost.getTabWidget(), false);
            ((TextView) tabIndicator.findViewById(android.R.id.title))
                    .setText("1° escala");
            tab.setIndicator(tabIndicator);
            ((ImageView) tabIndicator
                    .findViewById(android.R.id.icon)).setImageResource(R.drawable.oppaso1);
            tab.setContent(new EmptyTabFactory());
            tabHost.addTab(tab);
            for (Resultado el : resultado.second) {
                if (el.Tipo == Resultado.TipoViaje.PrimeraEscala) {
                    listaRes.add(el);
                }
            }
            tab = tabHost.newTabSpec("2");
            tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(
                    R.layout.apptheme_tab_indicator_holo,
                    tabHost.getTabWidget(), false);
            ((TextView) tabIndicator.findViewById(android.R.id.title))
                    .setText("2° escala");
            ((ImageView) tabIndicator
                    .findViewById(android.R.id.icon)).setImageResource(R.drawable.oppaso2);
            tab.setIndicator(tabIndicator);
            tab.setContent(new EmptyTabFactory());
            tabHost.addTab(tab);
            List<Resultado> listaRes2 = new ArrayList<>();
            for (Resultado el : resultado.second) {
                if (el.Tipo == Resultado.TipoViaje.SegundaEscala) {
                    listaRes2.add(el);
                }
            }

        } else if (resultado.first == Calculador.TipoRes.UnaEscala) {
            tab = tabHost.newTabSpec("1");
            tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(
                    R.layout.apptheme_tab_indicator_holo,
                    tabHost.getTabWidget(), false);
            ((TextView) tabIndicator.findViewById(android.R.id.title))
                    .setText("1° escala");
            tab.setIndicator(tabIndicator);
            ((ImageView) tabIndicator
                    .findViewById(android.R.id.icon)).setImageResource(R.drawable.oppaso1);
            tab.setContent(new EmptyTabFactory());
            tabHost.addTab(tab);
            for (Resultado el : resultado.second) {
                if (el.Tipo == Resultado.TipoViaje.PrimeraEscala) {
                    listaRes.add(el);
                }
            }
            tab = tabHost.newTabSpec("2");
            tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(
                    R.layout.apptheme_tab_indicator_holo,
                    tabHost.getTabWidget(), false);
            ((TextView) tabIndicator.findViewById(android.R.id.title))
                    .setText("2° escala");
            ((ImageView) tabIndicator
                    .findViewById(android.R.id.icon)).setImageResource(R.drawable.oppaso2);
            tab.setIndicator(tabIndicator);
            tab.setContent(new EmptyTabFactory());
            tabHost.addTab(tab);
            int cuenta = 0;
            for (Resultado el : resultado.second) {
                if (el.Tipo == Resultado.TipoViaje.SegundaEscala) {
                    cuenta++;
                }
            }

        } else if (resultado.first == Calculador.TipoRes.TransbordoEstaciones) {
            tab = tabHost.newTabSpec("1");
            tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(
                    R.layout.apptheme_tab_indicator_holo,
                    tabHost.getTabWidget(), false);
            ((TextView) tabIndicator.findViewById(android.R.id.title))
                    .setText("1° escala");
            tab.setIndicator(tabIndicator);
            ((ImageView) tabIndicator
                    .findViewById(android.R.id.icon)).setImageResource(R.drawable.oppaso1);
            tab.setContent(new EmptyTabFactory());
            tabHost.addTab(tab);
            for (Resultado el : resultado.second) {
                if (el.Tipo == Resultado.TipoViaje.PrimeraEscala) {
                    listaRes.add(el);
                }
            }
            tab = tabHost.newTabSpec("2");
            tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(
                    R.layout.apptheme_tab_indicator_holo,
                    tabHost.getTabWidget(), false);
            ((TextView) tabIndicator.findViewById(android.R.id.title))
                    .setText("Transbordo");
            ((ImageView) tabIndicator
                    .findViewById(android.R.id.icon)).setImageResource(R.drawable.opdirecto);
            tab.setIndicator(tabIndicator);
            tab.setContent(new EmptyTabFactory());
            tabHost.addTab(tab);
            int cuenta = 0;
            for (Resultado el : resultado.second) {
                if (el.Tipo == Resultado.TipoViaje.Transbordo) {
                    cuenta++;
                }
            }
            tab = tabHost.newTabSpec("3");
            tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(
                    R.layout.apptheme_tab_indicator_holo,
                    tabHost.getTabWidget(), false);
            ((TextView) tabIndicator.findViewById(android.R.id.title))
                    .setText("2° escala");
            ((ImageView) tabIndicator
                    .findViewById(android.R.id.icon)).setImageResource(R.drawable.oppaso2);
            tab.setIndicator(tabIndicator);
            tab.setContent(new EmptyTabFactory());
            tabHost.addTab(tab);
            cuenta = 0;
            for (Resultado el : resultado.second) {
                if (el.Tipo == Resultado.TipoViaje.SegundaEscala) {
                    cuenta++;
                }
            }
        }
        // The adapter is created only after listaRes holds the first tab's rows, so the list is
        // filled on first display.
        adaptador = new AdaptadorResultado(getContext(),
                R.layout.row_resultado, listaRes);
        lvRutas.setAdapter(adaptador);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Directo has a single tab, so there is nothing to reload.
                if (resultado.first == Calculador.TipoRes.Directo) {
                } else if (resultado.first == Calculador.TipoRes.TransbordoParaderos
                        || resultado.first == Calculador.TipoRes.UnaEscala) {
                    listaRes.clear();
                    // For the two-tab kinds, any id other than "1" is treated as the second-leg
                    // tab.
                    if (tabId.equals("1")) {
                        for (Resultado el : resultado.second) {
                            if (el.Tipo == Resultado.TipoViaje.PrimeraEscala) {
                                listaRes.add(el);
                            }
                        }
                    } else {
                        for (Resultado el : resultado.second) {
                            if (el.Tipo == Resultado.TipoViaje.SegundaEscala) {
                                listaRes.add(el);
                            }
                        }
                    }
                    adaptador.notifyDataSetChanged();
                } else if (resultado.first == Calculador.TipoRes.TransbordoEstaciones) {
                    // Each branch clears first, so switching tabs never mixes rows of two leg
                    // kinds.
                    listaRes.clear();
                    if (tabId.equals("1")) {
                        for (Resultado el : resultado.second) {
                            if (el.Tipo == Resultado.TipoViaje.PrimeraEscala) {
                                listaRes.add(el);
                            }
                        }
                    } else if (tabId.equals("2")) {
                        for (Resultado el : resultado.second) {
                            if (el.Tipo == Resultado.TipoViaje.Transbordo) {
                                listaRes.add(el);
                            }
                        }
                    } else if (tabId.equals("3")) {
                        for (Resultado el : resultado.second) {
                            if (el.Tipo == Resultado.TipoViaje.SegundaEscala) {
                                listaRes.add(el);
                            }
                        }
                    }
                    adaptador.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * position indexes listaRes, which at that moment holds only the rows of the selected tab.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The first letter of the alias picks the route type: T or L gives Troncal, X or E gives
        // Auxiliar, A gives Alimentadora and R gives Convencional, for example "A12-I" becomes
        // Alimentadora; any other letter leaves tipo null, and an empty alias throws from
        // substring.
        String tipoR = listaRes.get(position).RutaAlias.substring(0, 1);
        Ruta.TipoObj tipo = null;
        if (tipoR.equals("T") || tipoR.equals("L")) {
            tipo = Ruta.TipoObj.Troncal;
        } else if (tipoR.equals("X") || tipoR.equals("E")) {
            tipo = Ruta.TipoObj.Auxiliar;
        } else if (tipoR.equals("A")) {
            tipo = Ruta.TipoObj.Alimentadora;
        } else if (tipoR.equals("R")) {
            tipo = Ruta.TipoObj.Convencional;
        }
        // Registers the chosen route in the global state together with the trip's origin and
        // destination positions.
        Globales.Instancia().agregaRuta(new Ruta(listaRes.get(position).RutaId, tipo, listaRes.get(position).RutaAlias), true, listaRes.get(position).Origen.getLocacion(), listaRes.get(position).Destino.getLocacion(), false );
        if (listaRes.get(position).Origen != null && listaRes.get(position).Destino != null) {
            // Ends of type Paradero get no marker here; any other end gets a marker with its own
            // image, or the bus icon when it has none, and carries the Punto as marker data.
            if (listaRes.get(position).Origen.getTipo() != Punto.TipoObj.Paradero) {
                BitmapDescriptor bdf;
                if (listaRes.get(position).Origen.getImagen() != null)
                    bdf = BitmapDescriptorFactory.fromBitmap(listaRes.get(position).Origen.getImagen());
                else
                    bdf = BitmapDescriptorFactory.fromResource(R.drawable.bus);
                ((Principal) getContext()).mapa
                        .addMarker(new MarkerOptions()
                                .position(listaRes.get(position).Origen.getLocacion())
                                .icon(bdf).data(listaRes.get(position).Origen)
                                .title("Parada"));
            }
            if (listaRes.get(position).Destino.getTipo() != Punto.TipoObj.Paradero) {
                BitmapDescriptor bdf;
                if (listaRes.get(position).Destino.getImagen() != null)
                    bdf = BitmapDescriptorFactory.fromBitmap(listaRes.get(position).Destino.getImagen());
                else
                    bdf = BitmapDescriptorFactory.fromResource(R.drawable.bus);
                ((Principal) getContext()).mapa
                        .addMarker(new MarkerOptions()
                                .position(listaRes.get(position).Destino.getLocacion())
                                .icon(bdf).data(listaRes.get(position).Destino)
                                .title("Parada"));
            }
            // getParRuta finds a related route alias and, on that route, the stops nearest to this
            // trip's origin and destination.
            Triplet<Punto, Punto, String> pares = getParRuta(listaRes.get(position).RutaAlias, listaRes.get(position).Origen, listaRes.get(position).Destino);
            // A null triplet means the derived alias was not in the rutas table; otherwise each
            // stop may still be null on its own.
            if (pares != null) {
                if (pares.a != null) {
                    ((Principal) getContext()).mapa
                            .addMarker(new MarkerOptions()
                                    .position(pares.a.getLocacion())
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.bus))
                                    .data(pares.a)
                                    .title("Parada"));
                }
                if (pares.b != null) {
                    ((Principal) getContext()).mapa
                            .addMarker(new MarkerOptions()
                                    .position(pares.b.getLocacion())
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.bus))
                                    .data(pares.b)
                                    .title("Parada"));
                }
                // c is the Id from the rutas table; its name is resolved and classified with the
                // same first-letter rule, then the route is added without end positions.
                if (pares.c != null) {
                    SQLiteDatabase db = Globales.Instancia().getDB();
                    String nombre = Calculador.getRutaNombreStr(db, pares.c);
                    if (nombre != null) {
                        Ruta.TipoObj tipoO = null;
                        if (nombre.substring(0, 1).equals("T") || nombre.substring(0, 1).equals("L")) {
                            tipoO = Ruta.TipoObj.Troncal;
                        } else if (nombre.substring(0, 1).equals("X") || nombre.substring(0, 1).equals("E")) {
                            tipoO = Ruta.TipoObj.Auxiliar;
                        } else if (nombre.substring(0, 1).equals("A")) {
                            tipoO = Ruta.TipoObj.Alimentadora;
                        } else if (nombre.substring(0, 1).equals("R")) {
                            tipoO = Ruta.TipoObj.Convencional;
                        }
                        Globales.Instancia().agregaRuta(new Ruta(pares.c, tipoO, nombre), false, null, null, false);
                    }
                    // The database handle obtained for the name lookup is closed here on both the
                    // found and not-found paths.
                    Globales.Instancia().cierraDB(db);
                }
            }

        }
        // The panel minimizes after every row tap, whether or not markers were added.
        minimizaVentana();
    }

    /**
     * Derives an alias by replacing every "I" with "R" and every "C1" with "C2", so "T01-I"
     * becomes "T01-R". It looks up that alias's Id in rutas and then finds the stop on that route
     * closest to each given point.
     */
    Triplet<Punto, Punto, String> getParRuta(String Ruta, Punto puntoOrigen, Punto puntoDestino) {
        SQLiteDatabase db = Globales.Instancia().getDB();
        String s = Ruta.replace("I", "R").replace("C1", "C2");
        Log.e("xx", s);
        String Consulta = "SELECT Id FROM rutas WHERE  idRuta = ? LIMIT 1";
        Cursor mCursor = db.rawQuery(Consulta, new String[]{s});
        String Id = null;
        if (mCursor != null) {
            if (mCursor.moveToNext()) {
                Id = mCursor.getString(0);
            }
            mCursor.close();
        }
        // The database is closed before the stop lookups because getParadaCercanaRuta opens and
        // closes its own handle.
        Globales.Instancia().cierraDB(db);
        boolean Paradero = false;
        Triplet<Punto, Punto, String> triplet;
        if (Id != null) {
            // Array order must match the query's five placeholders: route id, latitude twice, then
            // longitude twice, one pair for each squared difference.
            Punto pO2 = getParadaCercanaRuta(new String[]{Id, Double.toString(puntoOrigen.getLocacion().latitude), Double.toString(puntoOrigen.getLocacion().latitude),
                Double.toString(puntoOrigen.getLocacion().longitude), Double.toString(puntoOrigen.getLocacion().longitude)}, Paradero);
            Punto pD2 = getParadaCercanaRuta(new String[]{Id, Double.toString(puntoDestino.getLocacion().latitude), Double.toString(puntoDestino.getLocacion().latitude),
                Double.toString(puntoDestino.getLocacion().longitude), Double.toString(puntoDestino.getLocacion().longitude)}, Paradero);
            triplet = new Triplet<>(pO2, pD2, Id);
        } else
            triplet = null;
        return triplet;
    }

    /**
     * Returns the stop on route datos[0] with the smallest squared difference in degrees, latitude
     * difference squared plus longitude difference squared; a point at (21.1, -101.7) and a stop
     * at (21.2, -101.7) score 0.01. The result is a Punto of type Parada with the stop id and
     * position, or null when the route has no stops.
     */
    public Punto getParadaCercanaRuta(String[] datos, Boolean Paradero) {
        Punto punto;
        String Consulta = "SELECT  Lat,Lon,paradas.Id FROM paradas INNER JOIN paradas_rutas ON paradas.Id = paradas_rutas.idParada WHERE paradas_rutas.idRuta = ? ORDER BY ((? - Lat) * (? - Lat) + (? - Lon) * (? - Lon) * 1) LIMIT 1";
        SQLiteDatabase db = Globales.Instancia().getDB();
        Cursor mCursor = db.rawQuery(Consulta, datos);
        // Both paths close the cursor and the database before returning.
        if (mCursor != null && mCursor.moveToNext()) {
            punto = new Punto(mCursor.getString(2), null, null, Punto.TipoObj.Parada, new LatLng(mCursor.getDouble(0), mCursor.getDouble(1)), 0);
            mCursor.close();
            Globales.Instancia().cierraDB(db);
        } else {
            if (mCursor != null) mCursor.close();
            Globales.Instancia().cierraDB(db);
            punto = null;
        }
        return punto;
    }

    /**
     * Each tab's content is a blank view; the one ListView below the tabs shows all data, and the
     * tabs only select the filter.
     */
    private class EmptyTabFactory implements TabHost.TabContentFactory {
        @Override
        public View createTabContent(String tag) {
            return new View(getContext());
        }
    }


    /**
     * Renders one result row. items is the same list object as listaRes, so the tab listener's
     * in-place changes reach this adapter through notifyDataSetChanged.
     */
    private class AdaptadorResultado extends ArrayAdapter<Resultado> {

        private List<Resultado> items;

        public AdaptadorResultado(Context context, int textViewResourceId,
                                  List<Resultado> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused as is; only a missing one is inflated.
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.row_resultado, null);
            }
            Resultado campos = items.get(position);
            TextView campo;
            campo = (TextView) v.findViewById(R.id.titulo);
            // The title drops "-I" and "-C1" from the alias, so "T03-C1" is shown as "T03"; the
            // color rules below read this shortened text.
            campo.setText(campos.RutaAlias.replace("-I", "").replace("-C1", ""));
            // Each end shows its own image when it has one, otherwise the bus icon.
            if (campos.Origen.getImagen() != null)
                ((ImageView) v.findViewById(R.id.imagen1)).setImageBitmap(campos.Origen.getImagen());
            else
                ((ImageView) v.findViewById(R.id.imagen1)).setImageResource(R.drawable.bus);
            if (campos.Destino.getImagen() != null)
                ((ImageView) v.findViewById(R.id.imagen2)).setImageBitmap(campos.Destino.getImagen());
            else
                ((ImageView) v.findViewById(R.id.imagen2)).setImageResource(R.drawable.bus);
            // Trunk routes (T or L) are colored by the last two characters of the shown title,
            // "01" to "05", so "L02" gets the second color; X or E, A and R each have one fixed
            // color.
            if (campo.getText().toString().substring(0, 1).equals("T") || campo.getText().toString().substring(0, 1).equals("L")) {
                if (campo.getText().toString().substring(campo.getText().toString().length() - 2).equals("01")) {
                    campo.setBackgroundColor(Color.parseColor("#007BC0"));
                } else if (campo.getText().toString().substring(campo.getText().toString().length() - 2).equals("02")) {
                    campo.setBackgroundColor(Color.parseColor("#EBC000"));
                } else if (campo.getText().toString().substring(campo.getText().toString().length() - 2).equals("03")) {
                    campo.setBackgroundColor(Color.parseColor("#D5197E"));
                } else if (campo.getText().toString().substring(campo.getText().toString().length() - 2).equals("04")) {
                    campo.setBackgroundColor(Color.parseColor("#F86517"));
                } else if (campo.getText().toString().substring(campo.getText().toString().length() - 2).equals("05")) {
                    campo.setBackgroundColor(Color.parseColor("#99491F"));
                }
            } else if (campo.getText().toString().substring(0, 1).equals("X") || campo.getText().toString().substring(0, 1).equals("E")) {
                campo.setBackgroundColor(Color.parseColor("#077FC2"));
            } else if (campo.getText().toString().substring(0, 1).equals("A")) {
                campo.setBackgroundColor(Color.parseColor("#F5CC00"));
            } else if (campo.getText().toString().substring(0, 1).equals("R")) {
                campo.setBackgroundColor(Color.parseColor("#C01A1E"));
            }
            campo = (TextView) v.findViewById(R.id.txtInstr);
            // A missing instruction is set to empty text so a recycled row does not keep an
            // earlier row's instruction.
            if (campos.Instruccion != null)
                campo.setText(campos.Instruccion);
            else
                campo.setText("");
            return v;
        }
    }

    /**
     * Handles the close, minimize and restore buttons, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCerrar: {
                // Disabling the button stops a second tap from starting another fade that would
                // remove a second child of the parent.
                btnCerrar.setEnabled(false);
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(1000L);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removes the parent's last child once the fade ends, which assumes this
                        // panel is the most recently added view of that RelativeLayout.
                        RelativeLayout rootLayout = (RelativeLayout) getParent();
                        rootLayout.removeViewAt(rootLayout.getChildCount() - 1);
                    }
                });
                startAnimation(anim);
                break;
            }
            // Restore: the panel fades in and becomes visible while btnPrin fades out and becomes
            // invisible, the reverse of minimizaVentana.
            case R.id.btnMinimizaPrincipal: {
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(1000L);
                startAnimation(anim);
                setVisibility(View.VISIBLE);
                AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0.0f);
                anim2.setDuration(1000L);
                btnPrin.startAnimation(anim2);
                btnPrin.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.btnMinimiza:
                minimizaVentana();
                break;
        }
    }

    /**
     * Hides the panel with INVISIBLE rather than removing it, so the same instance and its list
     * can be shown again through btnPrin. When help is on, it also shows a tooltip on btnPrin.
     */
    void minimizaVentana() {
        setClickable(false);
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(1000L);
        startAnimation(anim);
        setVisibility(View.INVISIBLE);
        AlphaAnimation anim2 = new AlphaAnimation(0.0f, 1.0f);
        anim2.setDuration(1000L);
        btnPrin.startAnimation(anim2);
        btnPrin.setVisibility(View.VISIBLE);
        if (Globales.Instancia().AyudaActiva) {
            ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout) findViewById(R.id.tooltipResultado);
            toolTipRelativeLayout.showToolTipForView(Ayuda.Instancia().getMinimizaRest(((Principal) getContext()).getLayoutInflater()), btnPrin);
        }
    }
}
