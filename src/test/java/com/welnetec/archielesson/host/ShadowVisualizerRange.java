package com.welnetec.archielesson.host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stands in for the device audio framework's capture limits, which Robolectric's Visualizer leaves
 * unanswered (null range, zero rate).
 */
@Implements(Visualizer.class)
public class ShadowVisualizerRange extends ShadowVisualizer {

	@Implementation
	protected static int[] getCaptureSizeRange() {
		return new int[] { 128, 1024 };
	}

	@Implementation
	protected static int getMaxCaptureRate() {
		return 20000;
	}
}
