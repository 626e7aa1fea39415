/*
 * Tests HookDetector.isHooked under Robolectric against two inputs: the installed packages and a
 * file named by the process ID. A fresh sandbox is expected not to count as hooked, while
 * installing a package or writing a library line into that file should flip the verdict.
 */
package com.tornerel.ads.core.internal.utils.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HookDetectorTest {
    private static final int PID = 424242;
    /**
     * A relative path, so the file is created in the working directory under the PID's name.
     */
    private final File maps = new File(String.valueOf(PID));
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test so a leftover file cannot change another test's result; delete on a
     * missing file just returns false.
     */
    @After
    public void removeMaps() {
        maps.delete();
    }

    @Test
    public void cleanSandboxIsNotHooked() {
        assertFalse(HookDetector.isHooked(context));
    }

    @Test
    public void hookedWhenAMatchingAppIsInstalled() {
        PackageInfo info = new PackageInfo();
        info.packageName = "";
        shadowOf(context.getPackageManager()).installPackage(info);
        assertTrue(HookDetector.isHooked(context));
    }

    @Test
    public void mapsFileOfThePidDecides() throws Exception {
        // Ties the file to this process by making its name the reported PID.
        ShadowProcess.setPid(PID);
        Files.createFile(maps.toPath());
        // An empty file alone should leave the verdict false.
        assertFalse(HookDetector.isHooked(context));
        Files.writeString(maps.toPath(), "7f00-7f01 r-xp 00000000 00:00 0 /system/lib/libhook.so\n");
        assertTrue(HookDetector.isHooked(context));
    }
}
