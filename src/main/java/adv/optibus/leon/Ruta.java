/*
 * Holds one route's id, its classified type and its display name.
 */
package adv.optibus.leon;

public class Ruta {
	public enum TipoObj {Auxiliar, Alimentadora, Troncal, Convencional}

	public String Id;
	public TipoObj Tipo;
	public String Nombre;

	public Ruta(String i, TipoObj t, String n) {
		Id = i;
		Tipo = t;
		Nombre = n;
	}
}
