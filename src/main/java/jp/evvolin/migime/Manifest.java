/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package jp.evvolin.migime;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.evvolin.migime.permission.C2D_MESSAGE";
    }
}
