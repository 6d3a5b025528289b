/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package adv.optibus.leon;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "adv.optibus.leon.permission.C2D_MESSAGE";
    }
}
