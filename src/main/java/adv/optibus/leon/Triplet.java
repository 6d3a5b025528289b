/*
 * Holds three values of independent types in public final fields set by the constructor.
 */
package adv.optibus.leon;

public class Triplet<A, B, C> {
    public final A a;
    public final B b;
    public final C c;

    public Triplet(A a, B b, C c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
