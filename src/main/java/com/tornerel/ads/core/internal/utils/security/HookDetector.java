/*
 * Reports whether the running process shows signs of code hooking by combining three independent
 * checks: installed package names, frames on the current call stack, and native library paths
 * listed in a per-process file. isHooked short-circuits, so a later check runs only when every
 * earlier one returned false. Every compared name and log text is produced by StringDecoder at
 * call time, and matches are logged through LogUtil under the shared TAG.
 */
package com.tornerel.ads.core.internal.utils.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tornerel.ads.StringDecoder;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HookDetector {
    private static String TAG = "";

    /**
     * Returns true at the first check that fires; because of ||, the remaining checks, and their
     * logging, are skipped.
     */
    public static boolean isHooked(Context context) {
        return hasHookAppInstalled(context)
                || hasHookInStackTrace(context)
                || hasHookInProcessMaps();
    }

    private static boolean hasHookAppInstalled(Context context) {
        boolean result = false;
        try {
            List<ApplicationInfo> applications = context.getPackageManager()
                    .getInstalledApplications(PackageManager.GET_META_DATA);
            if (applications == null) return false;

            // The loop never breaks, so both decoded names are compared against every package and
            // each match is logged, though one match is enough for true.
            for (ApplicationInfo info : applications) {
                if (info.packageName.equals(StringDecoder.decode(""))) {
                    LogUtil.d(TAG, StringDecoder.decode(""));
                    result = true;
                }
                if (info.packageName.equals(StringDecoder.decode(""))) {
                    result = true;
                    LogUtil.d(TAG, StringDecoder.decode(""));
                }
            }
        } catch (Exception e) {
            // A failure from the package manager is logged and the method returns whatever result
            // had already been set, false if no package was compared yet.
            LogUtil.e(TAG, StringDecoder.decode(""));
        }
        return result;
    }

    private static boolean hasHookInStackTrace(Context context) {
        boolean result = false;
        // Throw and catch to get hold of the current call stack.
        try {
            throw new Exception(StringDecoder.decode(""));
        } catch (Exception e) {
            // The message passed to the exception is never read; only the stack captured when it
            // was constructed is used.
            StackTraceElement[] elements = e.getStackTrace();
            // Counts frames whose class equals the first decoded name, and flags only when the
            // second such frame is seen. For example, frames A, X, B, X set the flag at the fourth
            // frame, while a single X does not; a third X changes nothing.
            int xposedClassCount = 0;
            for (StackTraceElement element : elements) {
                if (element.getClassName().equals(StringDecoder.decode(""))) {
                    if (++xposedClassCount == 2) {
                        LogUtil.d(TAG, StringDecoder.decode(""));
                        result = true;
                    }
                }
                // In each of these three checks, the class and method must both match on the same
                // frame; a match on either part alone is ignored.
                if (element.getClassName().equals(StringDecoder.decode(""))
                        && element.getMethodName().equals(StringDecoder.decode(""))) {
                    LogUtil.d(TAG, StringDecoder.decode(""));
                    result = true;
                }
                if (element.getClassName().equals(StringDecoder.decode(""))
                        && element.getMethodName().equals(StringDecoder.decode(""))) {
                    LogUtil.d(TAG, StringDecoder.decode(""));
                    result = true;
                }
                if (element.getClassName().equals(StringDecoder.decode(""))
                        && element.getMethodName().equals(StringDecoder.decode(""))) {
                    LogUtil.d(TAG, StringDecoder.decode(""));
                    result = true;
                }
            }
        }
        return result;
    }

    private static boolean hasHookInProcessMaps() {
        boolean result = false;
        try {
            Set<String> libraries = new HashSet<>();
            // The path joins a decoded prefix, this process's pid and a decoded suffix, so each
            // process reads its own file.
            String mapsFilename = StringDecoder.decode("")
                    + android.os.Process.myPid() + StringDecoder.decode("");
            BufferedReader reader = new BufferedReader(new FileReader(mapsFilename));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith(StringDecoder.decode("")) || line.endsWith(StringDecoder.decode(""))) {
                    // Keeps the text after the last space of each line that ends in one of two
                    // decoded suffixes; for example, "a b c" yields "c". The HashSet drops
                    // repeats, so a library listed on many lines is tested once.
                    libraries.add(line.substring(line.lastIndexOf(" ") + 1));
                }
            }
            for (String library : libraries) {
                // contains is a substring test, so any kept path that includes either decoded name
                // counts.
                if (library.contains(StringDecoder.decode(""))) {
                    LogUtil.d(TAG, StringDecoder.decode("") + library);
                    result = true;
                }
                if (library.contains(StringDecoder.decode(""))) {
                    LogUtil.d(TAG, StringDecoder.decode("") + library);
                    result = true;
                }
            }
            reader.close();
        } catch (Exception e) {
            // Matching happens only after the whole file is read, so a file that cannot be opened
            // or read gives false.
            LogUtil.e(TAG, StringDecoder.decode(""));
        }
        return result;
    }
}
