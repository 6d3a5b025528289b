package adv.optibus.leon;

import java.lang.reflect.Field;

/** Drops the Globales singleton between tests, as a new start of the app does. */
public class Reinicio {
    public static void globales() throws Exception {
        Field f = Globales.class.getDeclaredField("instancia");
        f.setAccessible(true);
        f.set(null, null);
    }
}
