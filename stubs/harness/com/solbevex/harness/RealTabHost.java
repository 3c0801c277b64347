/*
 * Host part: Robolectric's own TabHost shadow only records tab specs and never adds their indicators to the
 * TabWidget, so the tab screens (ActivitiesTabAct styles each indicator) find no tabs. This shadow takes its
 * place and lets TabHost run its own code, as on a device.
 */
package com.solbevex.harness;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Likewise for its tab specs, whose indicators TabHost builds. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
