/*
 * Plans a public transport trip between two map markers using an SQLite database of paradas,
 * paraderos, stations and routes. CalculaRuta loads the stops, the nearest paradero and the
 * nearest station around each marker into instance fields. The get* planners then read those
 * fields, so CalculaRuta must run before any of them. The planners pair points that share a route
 * id through the comparacion helpers, look up each route's code with getRutaNombreStr and attach a
 * Spanish instruction to each Resultado. Direct and paradero-transfer options are tried first;
 * station-based options are tried only when none of those yields anything.
 */
package adv.optibus.leon;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.utils.LatLngUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Calculador {

    /**
     * Nearest rows with Estacion = 1 to each marker, found by getParadero with no distance limit,
     * so these are null only when the table has no station rows.
     */
    private Punto EstacionOrigen;
    private Punto EstacionDestino;
    /**
     * Nearest non-station paradero (Estacion ISNULL) to each marker, or null when it lies at
     * distMinima or farther from the marker.
     */
    private Punto ParaderoOrigen;
    private Punto ParaderoDestino;
    /**
     * Stops within distMinima - 100 of each marker, sorted nearest first, then reduced by
     * sanitizaParadas so that each route id stays only on the nearest stop carrying it.
     */
    private List<Punto> ParadasOrigen;
    private List<Punto> ParadasDestino;
    private LatLng locPuntoA;
    private LatLng locPuntoB;
    /**
     * Search radius for paraderos; stops use this value minus 100, so the default 600 gives a 500
     * cutoff for stops. It is public, so changing it before CalculaRuta widens or narrows both
     * searches.
     */
    public Float distMinima = 600f;

    /**
     * Kind of plan returned as the first element of CalculaRuta's Triplet; CalculaRuta itself
     * produces Directo, TransbordoParaderos, UnaEscala and TransbordoEstaciones.
     */
    public enum TipoRes {
        Directo, Transbordo, TransbordoEstaciones, TransbordoParaderos, UnaEscala
    }


    /**
     * Returns (kind, main results, extra results), or null when no plan is found, which includes
     * the case where either station is null. It overwrites every instance field, so one instance
     * holds the state of the last call only.
     */
    public Triplet<TipoRes, List<Resultado>, List<Resultado>> CalculaRuta(Marker puntoA, Marker puntoB) {

        List<Resultado> directoParadas;
        List<Resultado> directoParaderos;
        List<Resultado> transbordoParaderos;
        List<Resultado> unaEscala = null;
        List<Resultado> transbordoEstaciones;
        Triplet<TipoRes, List<Resultado>, List<Resultado>> tupleRes = null;

        locPuntoA = puntoA.getPosition();
        locPuntoB = puntoB.getPosition();

        // getParadas expects its parameters in the order lat, lat, lon, lon, because each
        // coordinate appears twice in the squared-distance ORDER BY.
        ParadasOrigen = getParadas(new String[]{Double.toString(locPuntoA.latitude), Double.toString(locPuntoA.latitude), Double.toString(locPuntoA.longitude),Double.toString(locPuntoA.longitude)}, locPuntoA);
        ParadasDestino = getParadas(new String[]{Double.toString(locPuntoB.latitude), Double.toString(locPuntoB.latitude), Double.toString(locPuntoB.longitude),Double.toString(locPuntoB.longitude)}, locPuntoB);

        // Must run before any planner, because it fills each stop's Rutas list, which starts
        // empty, and drops stops that have no matching route.
        ParadasDestino = sanitizaParadas(ParadasDestino);
        ParadasOrigen = sanitizaParadas(ParadasOrigen);

        // true selects stations (Estacion = 1) and false selects plain paraderos; only the latter
        // are subject to the distMinima limit.
        EstacionOrigen = getParadero(puntoA.getPosition(), true);
        EstacionDestino = getParadero(puntoB.getPosition(), true);

        ParaderoDestino = getParadero(puntoB.getPosition(), false);
        ParaderoOrigen = getParadero(puntoA.getPosition(), false);


        // Each of these returns null when it finds nothing, and the null checks below rely on
        // that.
        directoParadas = getDirectoParadas();
        directoParaderos = getDirectoParaderos();
        transbordoParaderos = getTransbordoParaderos();

        // Any direct or paradero-transfer option suppresses the station search entirely.
        if (directoParadas != null || directoParaderos != null || transbordoParaderos != null) {

            List<Resultado> resDirecto = null;
            if (directoParadas != null && directoParaderos == null) {
                resDirecto = directoParadas;
            } else if (directoParadas == null && directoParaderos != null) {
                resDirecto = directoParaderos;
            } else if (directoParadas != null && directoParaderos != null) {
                // When both direct lists exist, the stop results are appended after the paradero
                // results, and the paradero list object is reused as the combined list.
                directoParaderos.addAll(directoParadas);
                resDirecto = directoParaderos;
            }

            // With a transfer available the kind becomes TransbordoParaderos even when direct
            // options exist; the direct options then sit in the second slot and the transfer legs
            // in the third.
            if (transbordoParaderos == null) {
                tupleRes = new Triplet<Calculador.TipoRes, List<Resultado>, List<Resultado>>(TipoRes.Directo, resDirecto, null);
            } else {
                if (resDirecto != null) {
                    tupleRes = new Triplet<Calculador.TipoRes, List<Resultado>, List<Resultado>>(TipoRes.TransbordoParaderos, resDirecto, transbordoParaderos);
                } else {
                    tupleRes = new Triplet<Calculador.TipoRes, List<Resultado>, List<Resultado>>(TipoRes.TransbordoParaderos, transbordoParaderos, null);
                }
            }

        } else {

            // Only one station is used for the one-stop search: the one with the smaller total
            // walk-and-ride length A to station plus station to B.
            float distEstOrig = 0;
            float distEstDest = 0;

            if (EstacionOrigen != null && EstacionDestino != null) {

                // Example: if A is 200 from EstacionOrigen and that station is 3000 from B,
                // distEstOrig is 3200; if EstacionDestino gives 2800 + 300 = 3100, the destination
                // station is chosen.
                distEstOrig = LatLngUtils.distanceBetween(EstacionOrigen.getLocacion(), puntoB.getPosition()) + LatLngUtils.distanceBetween(puntoA.getPosition(), EstacionOrigen.getLocacion());

                distEstDest = LatLngUtils.distanceBetween(EstacionDestino.getLocacion(), puntoB.getPosition()) + LatLngUtils.distanceBetween(puntoA.getPosition(), EstacionDestino.getLocacion());

                Punto Estacion;

                // On a tie the strict comparison keeps EstacionOrigen.
                if (distEstOrig > distEstDest) {
                    Estacion = EstacionDestino;
                } else {
                    Estacion = EstacionOrigen;
                }

                unaEscala = getUnaEscala(Estacion);
                if (unaEscala != null) {
                    tupleRes = new Triplet<Calculador.TipoRes, List<Resultado>, List<Resultado>>(TipoRes.UnaEscala, unaEscala, null);

                } else {
                    // Used only when the one-stop plan fails; it needs a route between the two
                    // stations as well as links to nearby stops at both ends.
                    transbordoEstaciones = getTransbordoEstaciones();

                    if (transbordoEstaciones != null) {
                        tupleRes = new Triplet<Calculador.TipoRes, List<Resultado>, List<Resultado>>(TipoRes.TransbordoEstaciones, transbordoEstaciones, null);
                    }
                }
            }
        }

        // Stays null when both stations are null or neither station plan succeeds.
        return tupleRes;
    }



    /**
     * Builds a three-leg trip: stop near A to EstacionOrigen, EstacionOrigen to EstacionDestino,
     * then EstacionDestino to a stop near B. It reads the shared fields, so the stations must be
     * non-null, as CalculaRuta ensures before calling it.
     */
    List<Resultado> getTransbordoEstaciones() {

        List<Resultado> resA_E;
        List<Resultado> resE_B;
        List<Resultado> resE_E;
        List<Resultado> resFinal = null;
        SQLiteDatabase db;
        String rutaNombre;

        // comparacion1a1 and comparacion1aN return null when no route is shared, so the check
        // below drops the plan if any leg is missing.
        resE_E = comparacion1a1(EstacionOrigen, EstacionDestino);
        resA_E = comparacion1aN(ParadasOrigen, EstacionOrigen, false);
        // Passing true puts the station as Origen and the stop as Destino, matching the
        // station-to-stop direction of this leg.
        resE_B = comparacion1aN(ParadasDestino, EstacionDestino, true);


        // All three legs must exist; otherwise resFinal stays null and no database handle is
        // opened.
        if (resE_E != null && resA_E != null && resE_B != null) {
            resFinal = new ArrayList<Resultado>();
            db = Globales.Instancia().getDB();

            for (int i = 0; i < resA_E.size(); i++) {
                rutaNombre = getRutaNombreStr(db, resA_E.get(i).RutaId);
                if (rutaNombre != null) {
                    resA_E.get(i).RutaAlias = rutaNombre;
                    resA_E.get(i).Tipo = Resultado.TipoViaje.PrimeraEscala;
                    // RutaAlias keeps the full route code, while the instruction text strips the
                    // "-I" and "-C1" markers for display.
                    resA_E.get(i).setInstruccion("Caminar a la parada más cercana y tomar la ruta " + rutaNombre.replace("-I", "").replace("-C1", "") + " para llegar a la estación " + resA_E.get(i).Destino.getNombre());
                } else {
                    resA_E.remove(i);
                }
            }
            resFinal.addAll(resA_E);

            for (int i = 0; i < resE_B.size(); i++) {
                rutaNombre = getRutaNombreStr(db, resE_B.get(i).RutaId);
                if (rutaNombre != null) {
                    resE_B.get(i).RutaAlias = rutaNombre;
                    resE_B.get(i).Tipo = Resultado.TipoViaje.SegundaEscala;
                    resE_B.get(i).setInstruccion("En la estación " + resE_B.get(i).Origen.getNombre() + " tomar la ruta " + rutaNombre.replace("-I", "").replace("-C1", "") + " para llegar a la parada más cercana al destino");
                } else {
                    resE_B.remove(i);
                }
            }

            resFinal.addAll(resE_B);
            for (int i = 0; i < resE_E.size(); i++) {
                rutaNombre = getRutaNombreStr(db, resE_E.get(i).RutaId);
                if (rutaNombre != null) {
                    resE_E.get(i).RutaAlias = rutaNombre;
                    resE_E.get(i).Tipo = Resultado.TipoViaje.Transbordo;
                    resE_E.get(i).setInstruccion("En la estación " + resE_E.get(i).Origen.getNombre() + " tomar la ruta " + rutaNombre.replace("-I", "").replace("-C1", "") + " para transbordar a la estación " + resE_E.get(i).Destino.getNombre());
                } else {
                    resE_E.remove(i);
                }
            }
            resFinal.addAll(resE_E);
            // One handle serves all three lookup loops and is released only after the last one.
            Globales.Instancia().cierraDB(db);
        }

        return resFinal;
    }

    /**
     * Builds a trip with one change at the given station. The first leg comes from stops near A or
     * from ParaderoOrigen, and the second goes to stops near B or to ParaderoDestino; results from
     * all four sources are combined.
     */
    List<Resultado> getUnaEscala(Punto Estacion) {
        List<Resultado> resA_E;
        List<Resultado> resE_B;
        List<Resultado> resE_BP = null;
        List<Resultado> resAP_E = null;
        List<Resultado> resFinal = null;
        SQLiteDatabase db;
        String rutaNombre;

        resA_E = comparacion1aN(ParadasOrigen, Estacion, false);
        resE_B = comparacion1aN(ParadasDestino, Estacion, true);

        // The paradero fields can be null when the nearest one was too far, so these legs are
        // computed only when a paradero exists.
        if (ParaderoOrigen != null) {
            resAP_E = comparacion1a1(ParaderoOrigen, Estacion);
        }
        if (ParaderoDestino != null) {
            resE_BP = comparacion1a1(Estacion, ParaderoDestino);
        }

        // Needs at least one way into the station and at least one way out of it; otherwise it
        // returns null.
        if ((resA_E != null || resAP_E != null) && (resE_B != null || resE_BP != null)) {

            resFinal = new ArrayList<Resultado>();

            if (resA_E != null) {
                // Each of the four blocks opens and closes its own database handle around its name
                // lookups.
                db = Globales.Instancia().getDB();
                for (int i = 0; i < resA_E.size(); i++) {
                    rutaNombre = getRutaNombreStr(db, resA_E.get(i).RutaId);
                    if (rutaNombre != null) {
                        resA_E.get(i).RutaAlias = rutaNombre;
                        resA_E.get(i).Tipo = Resultado.TipoViaje.PrimeraEscala;
                        resA_E.get(i).setInstruccion("Caminar a la parada más cercana y tomar la ruta " + rutaNombre.replace("-I", "").replace("-C1", "") + " para llegar a la estación " + resA_E.get(i).Destino.getNombre());
                    } else {
                        resA_E.remove(i);
                    }
                }
                resFinal.addAll(resA_E);
                Globales.Instancia().cierraDB(db);
            }

            if (resE_B != null) {
                db = Globales.Instancia().getDB();
                for (int i = 0; i < resE_B.size(); i++) {
                    rutaNombre = getRutaNombreStr(db, resE_B.get(i).RutaId);
                    if (rutaNombre != null) {
                        resE_B.get(i).RutaAlias = rutaNombre;
                        resE_B.get(i).Tipo = Resultado.TipoViaje.SegundaEscala;
                        resE_B.get(i).setInstruccion("En la estación " + resE_B.get(i).Origen.getNombre() + " tomar la ruta " + rutaNombre.replace("-I", "").replace("-C1", "") + " para llegar a la parada más cercana al destino");
                    } else {
                        resE_B.remove(i);
                    }
                }
                resFinal.addAll(resE_B);
                Globales.Instancia().cierraDB(db);
            }

            if (resAP_E != null) {
                db = Globales.Instancia().getDB();
                for (int i = 0; i < resAP_E.size(); i++) {
                    rutaNombre = getRutaNombreStr(db, resAP_E.get(i).RutaId);
                    if (rutaNombre != null) {
                        resAP_E.get(i).RutaAlias = rutaNombre;
                        resAP_E.get(i).Tipo = Resultado.TipoViaje.PrimeraEscala;
                        // Unlike stop legs, paradero legs name the boarding point through
                        // Origen.getNombre().
                        resAP_E.get(i).setInstruccion("Caminar hacia el paradero " + resAP_E.get(i).Origen.getNombre() + " y tomar la ruta " + rutaNombre.replace("-I", "").replace("-C1", "") + " para llegar a la estación " + resAP_E.get(i).Destino.getNombre());
                    } else {
                        resAP_E.remove(i);
                    }
                }
                resFinal.addAll(resAP_E);
                Globales.Instancia().cierraDB(db);
            }

            if (resE_BP != null) {
                db = Globales.Instancia().getDB();
                for (int i = 0; i < resE_BP.size(); i++) {
                    rutaNombre = getRutaNombreStr(db, resE_BP.get(i).RutaId);
                    if (rutaNombre != null) {
                        resE_BP.get(i).RutaAlias = rutaNombre;
                        resE_BP.get(i).Tipo = Resultado.TipoViaje.SegundaEscala;
                        resE_BP.get(i).setInstruccion("En la estación " + resE_BP.get(i).Origen.getNombre() + " tomar la ruta " + rutaNombre.replace("-I", "").replace("-C1", "") + " para llegar al paradero " + resE_BP.get(i).Destino.getNombre());
                    } else {
                        resE_BP.remove(i);
                    }
                }
                resFinal.addAll(resE_BP);
                Globales.Instancia().cierraDB(db);
            }
        }
        return resFinal;
    }

    /*! Calculamos directo entre paradas */
    List<Resultado> getDirectoParadas() {

        // Direct trips where a stop near A and a stop near B share a route; because
        // sanitizaParadas leaves each route id on at most one stop per side, there is at most one
        // result per route.
        List<Resultado> listaResultado;
        SQLiteDatabase db;
        String rutaNombre;

        // comparacionNaN never returns null, so an empty list is what signals no match here.
        listaResultado = comparacionNaN(ParadasOrigen, ParadasDestino);
        if (listaResultado.size() >= 1) {
            db = Globales.Instancia().getDB();
            for (int i = 0; i < listaResultado.size(); i++) {
                rutaNombre = getRutaNombreStr(db, listaResultado.get(i).RutaId);
                if (rutaNombre != null) {
                    listaResultado.get(i).Tipo = Resultado.TipoViaje.PrimeraEscala;
                    listaResultado.get(i).RutaAlias = rutaNombre;
                    listaResultado.get(i).setInstruccion("Caminar a la parada más cercana y tomar la ruta " + rutaNombre.replace("-I", "").replace("-C1", "") + " para llegar a la parada cercana al destino");
                } else {
                    listaResultado.remove(i);
                }
            }
            Globales.Instancia().cierraDB(db);
        } else {
            // Empty results become null so CalculaRuta can test all planners the same way.
            listaResultado = null;
        }

        return listaResultado;
    }

    /*! Calculamos directo entre paraderos */
    List<Resultado> getDirectoParaderos() {

        // Direct trips between the two nearest paraderos using any route they share; null when
        // either paradero is missing or they share no route.
        List<Resultado> listaResultadoTmp;
        SQLiteDatabase db;
        String rutaNombre;
        if (ParaderoOrigen != null && ParaderoDestino != null) {

            listaResultadoTmp = comparacion1a1(ParaderoOrigen, ParaderoDestino);

            if (listaResultadoTmp != null && listaResultadoTmp.size() >= 1) {

                db = Globales.Instancia().getDB();
                for (int i = 0; i < listaResultadoTmp.size(); i++) {
                    rutaNombre = getRutaNombreStr(db, listaResultadoTmp.get(i).RutaId);
                    if (rutaNombre != null) {
                        listaResultadoTmp.get(i).RutaAlias = rutaNombre;
                        // This instruction is set through the field directly and keeps the full
                        // route code, without the "-I"/"-C1" stripping used elsewhere.
                        listaResultadoTmp.get(i).Instruccion = "Caminar al paradero " + ParaderoOrigen.getNombre() + " y tomar la ruta " + rutaNombre + " para llegar al paradero " + ParaderoDestino.getNombre();
                        listaResultadoTmp.get(i).Tipo = Resultado.TipoViaje.PrimeraEscala;
                    } else {
                        listaResultadoTmp.remove(i);
                    }
                }
                Globales.Instancia().cierraDB(db);
            } else {
                listaResultadoTmp = null;
            }
        } else {
            listaResultadoTmp = null;
        }
        return listaResultadoTmp;
    }

    /*! Calculamos transbordo entre paraderos */
    List<Resultado> getTransbordoParaderos() {
        // Trips with one change between ParaderoOrigen and ParaderoDestino at an intermediate
        // paradero served by both a route of the origin and a route of the destination.
        List<Resultado> listaResultadoTmp;
        List<Resultado> listaResultadoTmp2;
        List<Resultado> listaResultado;
        SQLiteDatabase db;
        String rutaNombre;


        Punto puntoMedio;
        if (ParaderoOrigen != null && ParaderoDestino != null) {

            // Tries each pair of routes in list order and returns the plan for the first pair that
            // produces both legs, so later pairs are never examined after a success.
            for (String rutaOrigen : ParaderoOrigen.Rutas) {
                for (String rutaDestino : ParaderoDestino.Rutas) {

                    // The transfer point is searched near the origin paradero, not near the
                    // destination.
                    puntoMedio = getPuntoMedio(rutaOrigen, rutaDestino, ParaderoOrigen.getLocacion());
                    if (puntoMedio != null) {


                        db = Globales.Instancia().getDB();
                        listaResultado = new ArrayList<Resultado>();

                        // The legs are computed from route sets, so a leg may use any route the
                        // two points share, not only the pair that selected the transfer point.
                        listaResultadoTmp = comparacion1a1(puntoMedio, ParaderoDestino);
                        listaResultadoTmp2 = comparacion1a1(ParaderoOrigen, puntoMedio);

                        if (listaResultadoTmp2 != null && listaResultadoTmp != null) {

                            for (int i = 0; i < listaResultadoTmp2.size(); i++) {
                                rutaNombre = getRutaNombreStr(db, listaResultadoTmp2.get(i).RutaId);
                                if (rutaNombre != null) {
                                    listaResultadoTmp2.get(i).RutaAlias = rutaNombre;
                                    listaResultadoTmp2.get(i).Instruccion = "Caminar al paradero " + ParaderoOrigen.getNombre() + " y tomar la ruta " + rutaNombre + " para llegar al paradero " + puntoMedio.getNombre() + " para transbordar";
                                    listaResultadoTmp2.get(i).Tipo = Resultado.TipoViaje.PrimeraEscala;
                                } else {
                                    listaResultadoTmp2.remove(i);
                                }
                            }

                            listaResultado.addAll(listaResultadoTmp2);

                            for (int i = 0; i < listaResultadoTmp.size(); i++) {
                                rutaNombre = getRutaNombreStr(db, listaResultadoTmp.get(i).RutaId);
                                if (rutaNombre != null) {
                                    listaResultadoTmp.get(i).RutaAlias = rutaNombre;
                                    listaResultadoTmp.get(i).Instruccion = "El en paradero " + puntoMedio.getNombre() + "  tomar la ruta " + rutaNombre + " para llegar al paradero " + ParaderoDestino.getNombre();
                                    listaResultadoTmp.get(i).Tipo = Resultado.TipoViaje.SegundaEscala;
                                } else {
                                    listaResultadoTmp.remove(i);
                                }
                            }
                            Globales.Instancia().cierraDB(db);
                            listaResultado.addAll(listaResultadoTmp);

                            // Returns null if the name lookups remove every leg result.
                            if (listaResultado.size() < 1) {
                                listaResultado = null;
                            }
                            return listaResultado;
                        }
                    }

                }
            }
        }
        // Reached when a paradero is missing, no pair has a transfer point, or no transfer point
        // links both ends.
        return null;
    }

    /*! Quedarnos solo con paradas que tengan rutas */
    List<Punto> sanitizaParadas(List<Punto> Original) {
        // Collects route ids across the whole list, so a route is credited only to the first stop
        // in list order that has it; because getParadas sorts nearest first, that is the nearest
        // stop.
        List<String> listaRutas = new ArrayList<String>();
        SQLiteDatabase db = Globales.Instancia().getDB();
        for (Punto puntoOrigen : Original) {
            // Only routes whose code contains "-I" or "-C1" count. SQLite LIKE ignores ASCII case,
            // and the returned value is the internal rutas.Id that getRutaNombreStr later maps to
            // the code.
            Cursor mCursor = db.rawQuery("SELECT paradas_rutas.idRuta FROM paradas_rutas INNER JOIN rutas ON paradas_rutas.idRuta = rutas.Id where paradas_rutas.idParada = ? AND (rutas.idRuta like '%-I%' or rutas.idRuta like '%-C1%')", new String[]{puntoOrigen.getId()});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    // Example: if stops P1 (100 away) and P2 (300 away) both serve route 7, only
                    // P1 gets 7; if P2 has no other matching route, it is removed below.
                    if (!listaRutas.contains(mCursor.getString(0))) {
                        listaRutas.add(mCursor.getString(0));
                        puntoOrigen.Rutas.add(mCursor.getString(0));
                    }
                }
                mCursor.close();
            }
        }
        Globales.Instancia().cierraDB(db);
        if (listaRutas.size() >= 1) {
            listaRutas.clear();
        }

        // The input list and its Punto objects are changed in place; i-- keeps the index on the
        // element that slid into the removed slot.
        for (int i = 0; i < Original.size(); i++) {
            if (Original.get(i).Rutas.size() == 0) {
                Original.remove(i);
                i--;
            }
        }
        return Original;
    }

    /**
     * Finds the non-station paradero nearest to punto that is served by both ruta1 and ruta2, with
     * its matching routes loaded; returns null when none exists.
     */
    private Punto getPuntoMedio(String ruta1, String ruta2, LatLng punto) {
        Punto pnt = null;
        String imgByte = null;
        byte[] byteArray = null;
        Cursor mCursor;
        Cursor mCursor2;
        // Parameter order follows the placeholders: the two route ids for the EXISTS subqueries,
        // then lat, lat, lon, lon for the distance ordering.
        String datos[] = {ruta1, ruta2, Double.toString(punto.latitude), Double.toString(punto.latitude), Double.toString(punto.longitude), Double.toString(punto.longitude)};
        SQLiteDatabase db = Globales.Instancia().getDB();
        if (db != null) {
            mCursor = db.rawQuery("SELECT Nombre,Lat,Lon,Id,ImagenByte  from Paraderos WHERE Estacion ISNULL AND EXISTS (SELECT Paraderos_Rutas.Id from Paraderos_Rutas WHERE Paraderos_Rutas.idParadero = Paraderos.Id AND Paraderos_Rutas.idRuta = ?)  AND EXISTS (SELECT Paraderos_Rutas.Id from Paraderos_Rutas WHERE Paraderos_Rutas.idParadero = Paraderos.Id AND Paraderos_Rutas.idRuta = ?)  ORDER BY ((? - Lat) * (? - Lat) + (? - Lon) * (? - Lon) * 1) LIMIT 1", datos);

            if (mCursor != null) {
                if (mCursor.moveToNext()) {
                    imgByte = mCursor.getString(4);
                    // ImagenByte holds Base64 text that is decoded into the marker bitmap stored
                    // on the Punto.
                    byteArray = Base64.decode(imgByte,Base64.DEFAULT);
                    pnt = new Punto(mCursor.getString(3), mCursor.getString(0), BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), Punto.TipoObj.Paradero, new LatLng(mCursor.getDouble(1), mCursor.getDouble(2)), 0f);
                    // Loads the same filtered route set as getParadero so the comparacion helpers
                    // can match against it; unlike getParadero, ids are not de-duplicated here.
                    mCursor2 = db.rawQuery("SELECT paraderos_rutas.idRuta FROM paraderos_rutas INNER JOIN rutas ON paraderos_rutas.idRuta = rutas.Id where paraderos_rutas.idParadero = ? AND (rutas.idRuta like '%-I%' or rutas.idRuta like '%-C1%')", new String[]{pnt.getId()});
                    if (mCursor2 != null) {
                        while (mCursor2.moveToNext()) {
                            pnt.Rutas.add(mCursor2.getString(0));
                        }
                        mCursor2.close();
                    }
                }
                mCursor.close();
            }
        }
        Globales.Instancia().cierraDB(db);
        return pnt;
    }


    /**
     * Obtenemos paradero más cercano a punto dado
     */
    public Punto getParadero(LatLng punto, Boolean estacion) {
        // Returns the nearest station or plain paradero to punto, with its "-I"/"-C1" route ids
        // loaded into Rutas, or null when there is no row or a plain paradero is too far.
        Cursor mCursor;
        Cursor mCursor2;
        SQLiteDatabase db;
        Boolean bypass;
        Punto puntoR = null;
        String sqlEst = "ISNULL";

        String imgByte = null;
        byte[] byteArray = null;
        // The fragment is appended to the SQL text rather than bound, since it selects between two
        // fixed conditions: "= 1" for stations and "ISNULL" for plain paraderos.
        if (estacion) {
            sqlEst = "= 1";
        } else {
            sqlEst = "ISNULL";
        }
        String datos[] = {Double.toString(punto.latitude), Double.toString(punto.latitude), Double.toString(punto.longitude), Double.toString(punto.longitude)};
        db = Globales.Instancia().getDB();
        // The ordering key is (lat - Lat)^2 + (lon - Lon)^2 in degrees with longitude unscaled, so
        // it ranks candidates only roughly; the exact distance check below uses LatLngUtils.
        mCursor = db.rawQuery("SELECT  Nombre,Lat,Lon,Id,ImagenByte FROM paraderos where Estacion " + sqlEst + " ORDER BY ((? - Lat) * (? - Lat) + (? - Lon) * (? - Lon) * 1) LIMIT 1", datos);
        List<String> listaRutas = new ArrayList<String>();
        if (mCursor != null) {

            if (mCursor.moveToNext()) {
                imgByte = mCursor.getString(4);
                byteArray = Base64.decode(imgByte,Base64.DEFAULT);

                puntoR = new Punto(mCursor.getString(3), mCursor.getString(0), BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), Punto.TipoObj.Paradero, new LatLng(mCursor.getDouble(1), mCursor.getDouble(2)), 0f);
                bypass = false;
                // Los paraderos (no estaciones) demasiado lejanos se descartan
                if (!estacion) {
                    // Example: with distMinima 600, a plain paradero at 650 is discarded and the
                    // method returns null, while a station at any distance is kept.
                    if (LatLngUtils.distanceBetween(punto, puntoR.getLocacion()) >= distMinima) {
                        bypass = true;
                    }
                }
                if (!bypass) {
                    mCursor2 = db.rawQuery("SELECT paraderos_rutas.idRuta FROM paraderos_rutas INNER JOIN rutas ON paraderos_rutas.idRuta = rutas.Id where paraderos_rutas.idParadero = ? AND (rutas.idRuta like '%-I%' or rutas.idRuta like '%-C1%')", new String[]{puntoR.getId()});
                    if (mCursor2 != null) {
                        while (mCursor2.moveToNext()) {
                            // De-duplicates route ids, since the join can return the same route
                            // more than once for one paradero.
                            if (!listaRutas.contains(mCursor2.getString(0))) {
                                listaRutas.add(mCursor2.getString(0));
                                puntoR.Rutas.add(mCursor2.getString(0));
                            }
                        }
                        mCursor2.close();
                    }
                } else {
                    puntoR = null;
                }
            }
            mCursor.close();
        }
        if (listaRutas.size() >= 1) {
            listaRutas.clear();
        }
        Globales.Instancia().cierraDB(db);
        return puntoR;
    }

    /**
     * Obtenemos hasta 20 paradas más cercanas a punto dado
     */
    public List<Punto> getParadas(String[] datos, LatLng punto) {
        // Returns the stops within distMinima - 100 of punto, nearest first. It returns an empty
        // list when none qualify and null only when the query gives no cursor.
        List<Punto> Resultado = new ArrayList<Punto>();
        SQLiteDatabase db;
        Cursor mCursor;
        LatLng l;

        db = Globales.Instancia().getDB();

        // The SQL ordering picks the 20 candidates by degree distance; the true distance from
        // punto is stored on each Punto for the sort and the filter below.
        mCursor = db.rawQuery("SELECT  Lat,Lon,Id FROM paradas ORDER BY ((? - Lat) * (? - Lat) + (? - Lon) * (? - Lon) * 1) LIMIT 20", datos);

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                l = new LatLng(mCursor.getDouble(0), mCursor.getDouble(1));

                Resultado.add(new Punto(mCursor.getString(2), "Parada", null, Punto.TipoObj.Parada, l, LatLngUtils.distanceBetween(punto, l)));

            }
            // Re-sorts by the stored distance, because degree ordering and true distance can
            // disagree, for example when one stop is offset in latitude and another in longitude.
            Collections.sort(Resultado, new Comparator<Punto>() {
                @Override
                public int compare(Punto p1, Punto p2) {
                    return Float.compare(p1.getDistancia(), p2.getDistancia());
                }
            });

            List<Punto> Resultado2 = new ArrayList<Punto>();

            for (Punto resP : Resultado) {
                // Example: with distMinima 600, stops at 480 and 500 are kept and one at 520 is
                // dropped, so fewer than 20 stops, or none, may remain.
                if (resP.getDistancia() <= distMinima-100) {
                    Resultado2.add(resP);
                }
            }
            Resultado.clear();
            mCursor.close();
            Globales.Instancia().cierraDB(db);
            return Resultado2;
        }


        Globales.Instancia().cierraDB(db);
        return null;
    }

    /**
     * Pairs every origin stop with every destination stop that carries one of its routes, one
     * Resultado per match; it returns an empty list rather than null.
     */
    List<Resultado> comparacionNaN(List<Punto> Punto1Lista, List<Punto> Punto2Lista) {
        List<Resultado> listaResultado = new ArrayList<Resultado>();
        for (Punto puntoOrigen : Punto1Lista) {
            for (String rutaOrigen : puntoOrigen.Rutas) {
                for (Punto puntoDestino : Punto2Lista) {
                    // Contains compares route id strings, so both lists must hold ids from the
                    // same rutas.Id column, as sanitizaParadas ensures.
                    if (puntoDestino.Rutas.contains(rutaOrigen)) {
                        listaResultado.add(new Resultado(puntoOrigen, puntoDestino, rutaOrigen));
                    }
                }
            }
        }
        return listaResultado;
    }

    /**
     * Matches each stop's routes against one point's routes; returns null, not an empty list, when
     * nothing matches.
     */
    List<Resultado> comparacion1aN(List<Punto> Punto1Lista, Punto Punto2Ob, Boolean OrigenPunto) {
        List<Resultado> listaResultado = null;
        for (Punto puntoOrigen : Punto1Lista) {
            for (String rutaOrigen : puntoOrigen.Rutas) {
                if (Punto2Ob.Rutas.contains(rutaOrigen)) {
                    if (listaResultado == null) {
                        listaResultado = new ArrayList<Resultado>();
                    }
                    // OrigenPunto true makes the single point the Origen, for legs that leave a
                    // station toward stops; false makes the stop the Origen.
                    if (OrigenPunto)
                        listaResultado.add(new Resultado(Punto2Ob, puntoOrigen, rutaOrigen));
                    else
                        listaResultado.add(new Resultado(puntoOrigen, Punto2Ob, rutaOrigen));
                }
            }
        }
        return listaResultado;
    }


    /**
     * Emits one Resultado per route of Punto1Ob also found in Punto2Ob's routes, keeping Punto1Ob
     * as Origen.
     */
    List<Resultado> comparacion1a1(Punto Punto1Ob, Punto Punto2Ob) {
        List<Resultado> listaResultado = new ArrayList<Resultado>();
        for (String rutaOrigen : Punto1Ob.Rutas) {
            if (Punto2Ob.Rutas.contains(rutaOrigen)) {
                listaResultado.add(new Resultado(Punto1Ob, Punto2Ob, rutaOrigen));
            }
        }
        // Null on no match lets callers combine conditions with simple null checks.
        if (listaResultado.size() == 0) {
            listaResultado = null;
        }
        return listaResultado;
    }


    /**
     * Maps an internal rutas.Id to its idRuta code, which callers show and strip of "-I"/"-C1";
     * returns null when no row has that Id, and callers then drop the result. The caller owns and
     * closes db.
     */
    public static String getRutaNombreStr(SQLiteDatabase db, String id) {
        Cursor mCursor;
        String res = null;

        mCursor = db.rawQuery("SELECT idRuta FROM rutas where Id = ? LIMIT 1", new String[]{id});
        if (mCursor != null) {
            if (mCursor.moveToNext()) {
                res = mCursor.getString(0);
            }
            mCursor.close();
        }
        return res;
    }
}
