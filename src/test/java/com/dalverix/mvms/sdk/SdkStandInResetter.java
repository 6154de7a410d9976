package com.dalverix.mvms.sdk;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Runs the SDK stand-in's @Resetter methods after each test, as Robolectric does for its own
 * shadows; the shadows themselves are registered in robolectric.properties.
 */
public class SdkStandInResetter implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowMsNdkCtrl.reset();
        ShadowMsLocalPlayerCtrl.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
