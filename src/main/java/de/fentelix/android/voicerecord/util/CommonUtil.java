package de.fentelix.android.voicerecord.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import de.fentelix.android.voicerecord.VoiceRecordActivity;

public class CommonUtil {

    /**
     * Get the major version (n in n.n.n) of a given package in the package registry to check
     * if a package is installed and know which version for compatibility checks.
     *
     * @param packageName name of package as it is in the package registry.
     * @return null if package not installed or its version cannot be parsed, Integer of major
     *         version otherwise.
     */
    public static Integer getMajorPackageVersion(Context context, String packageName) {
        // Stays null when either caught exception occurs.
        Integer majorVersion = null;

        try {
            String version = context.getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
            // Keeps the first digit run that is directly followed by a dot, so "v3.10.2" yields 3.
            // Without such a dot the text is left whole, so "12" parses to 12 and "beta" throws,
            // as does a missing version name.
            majorVersion = Integer.valueOf(version == null ? null : version.replaceAll("^.*?([0-9]+)\\..*", "$1"));
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(VoiceRecordActivity.TAG, "Package not installed: " + packageName);
        } catch (NumberFormatException e) {
            Log.d(VoiceRecordActivity.TAG, "Unable to parse version for package: " + packageName);
        }

        return majorVersion;
    }

}
