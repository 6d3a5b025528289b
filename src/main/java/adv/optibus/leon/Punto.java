/*
 * Holds a map point: id, name, location, kind, distance, image and the names of the routes that
 * pass it. Values are set only through the package constructor and read through getters. The
 * public no-argument constructor leaves every field null or zero, Rutas included. clone makes a
 * shallow copy, so the copy shares the Rutas list, the LatLng and the Bitmap.
 */
package adv.optibus.leon;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Punto implements Cloneable{
    public enum TipoObj{
        Parada,
        Paradero,
        Estacion,
        Calle,
        Colonia,
        PuntoBusquedaParadas,
        Origen,
        Destino,
        Pagobus,
        Ubicacion,
        PuntoInteres
    }
    private String ID;
    private String Nombre;
    private LatLng Locacion;
    private TipoObj Tipo;
    private float Distancia;
    private Bitmap Imagen;
    public List<String> Rutas;

    public Punto(){

    }
    Punto(String _id,String _nombre,Bitmap _imagen,TipoObj _tipo,LatLng loc,float distancia){
        ID = _id;
        Nombre = _nombre;
        Imagen = _imagen;
        Tipo = _tipo;
        Distancia = distancia;
        Locacion = loc;
        Rutas = new ArrayList<String>();
    }
    public float getDistancia(){
        return Distancia;
    }
    public String getId(){
        return ID;
    }
    public String getNombre(){
        return Nombre;
    }
    public Bitmap getImagen(){
        return Imagen;
    }
    public TipoObj getTipo(){
        return Tipo;
    }
    public LatLng getLocacion(){
        return Locacion;
    }
    @Override
    protected Object clone() throws CloneNotSupportedException{
        return super.clone();
    }
}
