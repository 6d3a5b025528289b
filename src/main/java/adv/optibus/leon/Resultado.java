/*
 * Plain holder for one route result: route id, origin and destination, with Instruccion set later;
 * the constructor leaves RutaAlias and Tipo unset.
 */
package adv.optibus.leon;

public class Resultado {
    public String RutaId;
    public String RutaAlias;
    public String Instruccion;
    public Punto Origen,Destino;
    public TipoViaje Tipo;
    public enum TipoViaje{
        PrimeraEscala,SegundaEscala,Transbordo
    }
    public Resultado(Punto o,Punto d,String r){
        this.RutaId = r;
        Origen = o;
        Destino = d;
    }
    public void setInstruccion(String i){
        Instruccion = i;
    }
}
