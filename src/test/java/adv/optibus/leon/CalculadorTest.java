package adv.optibus.leon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/*
 * The trip planner's rules on the shipped data (assets/datos.sql), one pair of places a kind:
 * Directo: "Zona Centro" -> "San Miguel" (stops on R-05-C1; no paradero near San Miguel).
 * TransbordoParaderos: "Los Paraísos" -> "Blvd. Las Torres" (T-03-I, change at Hilario Medina, T-04-I).
 * UnaEscala: "Valle de Señora" -> "Villas de San Juan" (A-41-I and A-42-I meet at Estación Santa Rita);
 * "Blvd. Las Torres" -> "Valle de Señora" (Paradero Jerez to Estación Santa Rita on T-04-I, then A-41-I).
 * TransbordoEstaciones: "San Nicolás" -> "Jardines de Jerez" (A-21-I, T-01-I Delta-San Jerónimo, A-31-I).
 * Sin ruta: "Zona Centro" -> "Los Castillos" (no stop nor paradero near Los Castillos).
 */
@RunWith(RobolectricTestRunner.class)
public class CalculadorTest {

    Principal principal;

    @Before
    public void antes() throws Exception {
        Reinicio.globales();
        principal = Robolectric.buildActivity(Principal.class).setup().get();
    }

    Triplet<Calculador.TipoRes, List<Resultado>, List<Resultado>> calcula(String origen, String destino) {
        return new Calculador().CalculaRuta(marcador(origen), marcador(destino));
    }

    Marker marcador(String nombre) {
        for (Punto p : Globales.Instancia().getCalles()) {
            if (p.getNombre().equals(nombre)) {
                return principal.mapa.addMarker(new MarkerOptions().position(p.getLocacion()));
            }
        }
        throw new AssertionError("No hay lugar " + nombre);
    }

    void revisa(Resultado r, String ruta, Resultado.TipoViaje tipo, String origen, String destino) {
        assertEquals(ruta, r.RutaAlias);
        assertEquals(tipo, r.Tipo);
        assertEquals(origen, r.Origen.getNombre());
        assertEquals(destino, r.Destino.getNombre());
    }

    @Test
    public void directoEntreParadas() {
        Triplet<Calculador.TipoRes, List<Resultado>, List<Resultado>> res = calcula("Zona Centro", "San Miguel");
        assertEquals(Calculador.TipoRes.Directo, res.a);
        assertEquals(1, res.b.size());
        revisa(res.b.get(0), "R-05-C1", Resultado.TipoViaje.PrimeraEscala, "Parada", "Parada");
        assertNull(res.c);
    }

    @Test
    public void transbordoEntreParaderos() {
        Triplet<Calculador.TipoRes, List<Resultado>, List<Resultado>> res = calcula("Los Paraísos", "Blvd. Las Torres");
        assertEquals(Calculador.TipoRes.TransbordoParaderos, res.a);
        assertEquals(2, res.b.size());
        revisa(res.b.get(0), "T-03-I", Resultado.TipoViaje.PrimeraEscala, "Paradero Los Paraísos", "Paradero Hilario Medina");
        revisa(res.b.get(1), "T-04-I", Resultado.TipoViaje.SegundaEscala, "Paradero Hilario Medina", "Paradero Jerez");
    }

    @Test
    public void unaEscalaEnEstacion() {
        Triplet<Calculador.TipoRes, List<Resultado>, List<Resultado>> res = calcula("Valle de Señora", "Villas de San Juan");
        assertEquals(Calculador.TipoRes.UnaEscala, res.a);
        assertEquals(2, res.b.size());
        revisa(res.b.get(0), "A-41-I", Resultado.TipoViaje.PrimeraEscala, "Parada", "Estación Santa Rita");
        revisa(res.b.get(1), "A-42-I", Resultado.TipoViaje.SegundaEscala, "Estación Santa Rita", "Parada");

        res = calcula("Blvd. Las Torres", "Valle de Señora");
        assertEquals(Calculador.TipoRes.UnaEscala, res.a);
        revisa(res.b.get(1), "T-04-I", Resultado.TipoViaje.PrimeraEscala, "Paradero Jerez", "Estación Santa Rita");
    }

    @Test
    public void transbordoEntreEstaciones() {
        Triplet<Calculador.TipoRes, List<Resultado>, List<Resultado>> res = calcula("San Nicolás", "Jardines de Jerez");
        assertEquals(Calculador.TipoRes.TransbordoEstaciones, res.a);
        assertEquals(3, res.b.size());
        revisa(res.b.get(0), "A-21-I", Resultado.TipoViaje.PrimeraEscala, "Parada", "Estación Delta");
        revisa(res.b.get(1), "A-31-I", Resultado.TipoViaje.SegundaEscala, "Estación San Jerónimo", "Parada");
        revisa(res.b.get(2), "T-01-I", Resultado.TipoViaje.Transbordo, "Estación Delta", "Estación San Jerónimo");
    }

    @Test
    public void sinRuta() {
        assertNull(calcula("Zona Centro", "Los Castillos"));
    }
}
