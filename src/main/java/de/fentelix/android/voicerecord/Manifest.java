/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package de.fentelix.android.voicerecord;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="de.fentelix.android.voicerecord.permission.C2D_MESSAGE";
    }
}
