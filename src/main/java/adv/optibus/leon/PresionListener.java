package adv.optibus.leon;

import android.view.MotionEvent;
import android.view.View;

/** Shows the press on a button while it is held; the click goes on as usual. */
public class PresionListener implements View.OnTouchListener {
    float alfaPresionado;

    public PresionListener(int modo) {
        alfaPresionado = modo == 1 ? 0.5f : 0.8f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Globales.setAlpha(v, alfaPresionado);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            Globales.setAlpha(v, 1f);
        }
        return false;
    }
}
