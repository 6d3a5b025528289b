/*
 * Builds the red help tooltips that the app shows over its screens, with one factory method per
 * screen or control. Instancia hands out one shared instance. Some methods inflate a dedicated
 * help layout as the tooltip content. The rest inflate one generic layout, write a fixed Spanish
 * hint into its textView1 and wrap it in a ToolTip. Every call builds a fresh view and ToolTip, so
 * callers own what they receive and nothing is reused between calls.
 */
package adv.optibus.leon;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTip;

public class Ayuda {

    /**
     * Created lazily by Instancia and not touched anywhere else in this class.
     */
    private static Ayuda instancia;
    /**
     * Overwritten by every method that uses the generic layout, so it holds the most recently
     * built one of those. The three dedicated-layout methods (getInicial, getMapaInicial,
     * getParadas) never change it.
     */
    ToolTip tBarra;

    /**
     * Synchronized so that two threads hitting the first call cannot create two instances; every
     * later call returns the same object.
     */
    public static synchronized Ayuda Instancia() {
        if (instancia == null) {
            instancia = new Ayuda();
        }
        return instancia;
    }

    /**
     * The content comes entirely from its own layout and no text is set here. Inflating with a
     * null root gives a detached view, so layout_* attributes on the layout's root element are not
     * applied.
     */
    public ToolTip getInicial(LayoutInflater inflater) {
        return new ToolTip()
                .withColor(Color.RED)
                .withContentView(inflater.inflate(R.layout.vista_ayuda_manoinicial, null))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);
    }

    public ToolTip getBarra(LayoutInflater inflater) {
        View vista = inflater.inflate(R.layout.vista_ayuda_generico, null);
        TextView vTxt = (TextView) vista.findViewById(R.id.textView1);
        // textView1 must exist in the generic layout; otherwise the lookup yields null and setText
        // throws.
        vTxt.setText("Presiona un botón para conocer información sobre su función");

        // Uses FROM_TOP like the dedicated-layout tooltips, while the per-control hints further
        // down animate with FROM_MASTER_VIEW.
        tBarra = new ToolTip()
                .withColor(Color.RED)
                .withContentView(vista)
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);

        return tBarra;
    }

    public ToolTip getMapaInicial(LayoutInflater inflater) {
        return new ToolTip()
                .withColor(Color.RED)
                .withContentView(inflater.inflate(R.layout.vista_ayuda_mapainicial, null))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);
    }

    /**
     * Same generic pattern and FROM_TOP animation as getBarra, differing only in the message.
     */
    public ToolTip getRutas1(LayoutInflater inflater) {
        View vista = inflater.inflate(R.layout.vista_ayuda_generico, null);
        TextView vTxt = (TextView) vista.findViewById(R.id.textView1);
        vTxt.setText("Elige un tipo de ruta para actualizar la lista");

        tBarra = new ToolTip()
                .withColor(Color.RED)
                .withContentView(vista)
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);

        return tBarra;
    }

    public ToolTip getRutas2(LayoutInflater inflater) {
        View vista = inflater.inflate(R.layout.vista_ayuda_generico, null);
        TextView vTxt = (TextView) vista.findViewById(R.id.textView1);
        vTxt.setText("Presiona sobre una ruta de la lista para trazarla en el mapa");

        // From here on, every generic-layout method uses FROM_MASTER_VIEW instead of FROM_TOP.
        tBarra = new ToolTip()
                .withColor(Color.RED)
                .withContentView(vista)
                .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);

        return tBarra;
    }

    /**
     * Dedicated layout with FROM_TOP; like getInicial it leaves tBarra unchanged.
     */
    public ToolTip getParadas(LayoutInflater inflater) {
        return new ToolTip()
                .withColor(Color.RED)
                .withContentView(inflater.inflate(R.layout.vista_ayuda_paradas, null))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);
    }

    /**
     * This method and each one after it repeats the generic pattern and differs only in its
     * message. A change to the shared look (colour, layout, animation) must therefore be repeated
     * in every one of them.
     */
    public ToolTip getPagobus(LayoutInflater inflater) {
        View vista = inflater.inflate(R.layout.vista_ayuda_generico, null);
        TextView vTxt = (TextView) vista.findViewById(R.id.textView1);
        vTxt.setText("Muestra los puntos de recarga Pagobús en la ciudad");

        tBarra = new ToolTip()
                .withColor(Color.RED)
                .withContentView(vista)
                .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);

        return tBarra;
    }

    public ToolTip getPuntosInteres(LayoutInflater inflater) {
        View vista = inflater.inflate(R.layout.vista_ayuda_generico, null);
        TextView vTxt = (TextView) vista.findViewById(R.id.textView1);
        vTxt.setText("Elige un lugar para verlo en el mapa");

        tBarra = new ToolTip()
                .withColor(Color.RED)
                .withContentView(vista)
                .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);

        return tBarra;
    }

    public ToolTip getUbicacion(LayoutInflater inflater) {
        View vista = inflater.inflate(R.layout.vista_ayuda_generico, null);
        TextView vTxt = (TextView) vista.findViewById(R.id.textView1);
        vTxt.setText("Posiciona el mapa en la ubicación actual");

        tBarra = new ToolTip()
                .withColor(Color.RED)
                .withContentView(vista)
                .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);

        return tBarra;
    }

    public ToolTip getBorra(LayoutInflater inflater) {
        View vista = inflater.inflate(R.layout.vista_ayuda_generico, null);
        TextView vTxt = (TextView) vista.findViewById(R.id.textView1);
        vTxt.setText("Borra la información mostrada en el mapa");

        tBarra = new ToolTip()
                .withColor(Color.RED)
                .withContentView(vista)
                .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);

        return tBarra;
    }

    public ToolTip getMinimizaCierra(LayoutInflater inflater) {
        View vista = inflater.inflate(R.layout.vista_ayuda_generico, null);
        TextView vTxt = (TextView) vista.findViewById(R.id.textView1);
        vTxt.setText("Cierra o esconde los resultados");

        tBarra = new ToolTip()
                .withColor(Color.RED)
                .withContentView(vista)
                .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);

        return tBarra;
    }

    public ToolTip getMinimizaRest(LayoutInflater inflater) {
        View vista = inflater.inflate(R.layout.vista_ayuda_generico, null);
        TextView vTxt = (TextView) vista.findViewById(R.id.textView1);
        vTxt.setText("Restaura los resultados");

        tBarra = new ToolTip()
                .withColor(Color.RED)
                .withContentView(vista)
                .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);

        return tBarra;
    }
}
