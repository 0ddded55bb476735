/*
 * Holds the permission name string as a constant inside a nested permission class.
 */
package esw.mirozo.it.eswmap;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "esw.mirozo.it.eswmap.permission.C2D_MESSAGE";
    }
}
