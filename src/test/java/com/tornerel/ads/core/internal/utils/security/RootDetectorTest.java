/*
 * Tests RootDetector.isRooted by setting build tags through ShadowBuild: with tags set, root is
 * expected to be reported, and with null tags it is not.
 */
package com.tornerel.ads.core.internal.utils.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RootDetectorTest {
    @Test
    public void rootedWhenBuildTagsMatch() {
        ShadowBuild.setTags("release-keys");
        assertTrue(RootDetector.isRooted());
    }

    @Test
    public void withoutTagsTheOtherChecksFailQuietly() {
        // Null tags must not throw; the remaining checks are expected to fail quietly and yield
        // false.
        ShadowBuild.setTags(null);
        assertFalse(RootDetector.isRooted());
    }
}
