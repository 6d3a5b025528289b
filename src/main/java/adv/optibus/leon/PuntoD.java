/*
 * Mutable 2D point that rotates in place about another point.
 */
package adv.optibus.leon;

public class PuntoD{
    public double x;
    public double y;
    public PuntoD(double x,double y){
        this.x = x;
        this.y = y;
    }
    /**
     * Shifts so origin sits at zero, applies the rotation matrix and shifts back. For example,
     * (1,0) about (0,0) by 90 ends near (0,1).
     */
    public void rotate(PuntoD origin,float angleDeg)
    {
        double angleRad = Math.toRadians(angleDeg);

        x -= origin.x;
        y -= origin.y;

        // a proper rotation matrix needs 4 values for rotation.
        double rotX = x*Math.cos(angleRad) - y*Math.sin(angleRad);
        double rotY = x*Math.sin(angleRad) + y*Math.cos(angleRad);

        x = rotX;
        y = rotY;

        x += origin.x;
        y += origin.y;
    }
}
