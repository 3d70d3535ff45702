/*
 * Holds the package's C2D_MESSAGE permission name as a compile-time constant.
 */
package in.cylatia.socialize;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "in.cylatia.socialize.permission.C2D_MESSAGE";
    }
}
