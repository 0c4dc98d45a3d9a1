package com.vs98.tsapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets tab hosts run Android's own code: Robolectric's ShadowTabHost keeps its tabs apart from the
 * TabWidget, where the main screen styles each tab. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** The same for tab specs, whose indicators the tab host puts in its TabWidget. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
