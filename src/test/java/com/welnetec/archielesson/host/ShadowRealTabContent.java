package com.welnetec.archielesson.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's TabActivity hands out a bare TabHost without the framework's tab content frame,
 * which the score screens hide behind their loading icon. This lets the real getTabHost build the
 * frame; Robolectric's TabHost still records the tabs (ShadowTabHost.getSpecByTag).
 */
@Implements(TabActivity.class)
public class ShadowRealTabContent extends ShadowTabActivity {

	@RealObject
	private TabActivity realActivity;

	@Implementation
	@Override
	protected TabHost getTabHost() {
		return reflector(TabActivityReflector.class, realActivity).getTabHost();
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();
	}
}
