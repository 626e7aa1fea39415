/*
 * Calls the root check, which takes no arguments, and the hook check, which needs a Context;
 * nothing is asserted, so the test passes whatever either check returns.
 */
package com.tornerel.ads;

import android.content.Context;

import com.tornerel.ads.core.internal.utils.security.HookDetector;
import com.tornerel.ads.core.internal.utils.security.RootDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Example: runs both checks under Robolectric and prints their verdicts. */
@RunWith(RobolectricTestRunner.class)
public class SecurityExample {
    @Test
    public void printVerdicts() {
        // Robolectric's application serves as the Context for the hook check.
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("isRooted: " + RootDetector.isRooted());
        System.out.println("isHooked: " + HookDetector.isHooked(context));
    }
}
