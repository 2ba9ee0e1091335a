/*
 * Drives the module home through its instructions video under Robolectric. It registers a 5-second
 * media entry for the module's own instructions file, clicks the Instructions button and builds
 * the Video activity from the intent the home started. It then advances the main looper past the
 * video's length and hands the player's result back to the stopped home. Finally it checks that
 * Training and Achievements became enabled and that instructions progress reached 1.
 */
package com.welnetec.archielesson.view.ilessonsection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.loader.Loader_AppHomepage;
import com.welnetec.archielesson.view.homepage.HomeModule;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class InstructionsVideoTest {

	@Test
	public void theInstructionsVideoPlaysAndWatchedToTheEndUnlocksTraining() throws Exception {
		Application app = HomeModule.reset();
		File module = HomeModule.install();
		// the module's own copy of the video, as a downloaded module carries it
		String video = new File(module, "english/media/movies/instructions.mp4").getAbsolutePath();
		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// it; the 5000 ms duration is what the 5-second idle below runs past.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ActivityController<Loader_AppHomepage> home = Robolectric.buildActivity(Loader_AppHomepage.class, HomeModule.loaderHome(module)).setup();
		// Drains the intro's intent so the next getNextStartedActivity call returns the Video
		// intent from the button click.
		shadowOf(home.get()).getNextStartedActivity(); // the logo intro
		assertFalse(home.get().findViewById(R.id.TrainingImageButton).isEnabled());

		home.get().findViewById(R.id.InstructionsImageButton).performClick();
		Intent play = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Video.class.getName(), play.getComponent().getClassName());
		assertEquals(video, play.getStringExtra("path"));
		// The home is paused and stopped as it would be behind the player, so the restart and
		// resume below run its return path.
		home.pause().stop();

		Video player = Robolectric.buildActivity(Video.class, play).setup().get();
		player.surfaceCreated(((SurfaceView) player.findViewById(R.id.surface)).getHolder());
		// Runs work queued by surfaceCreated, after which the test expects the player to be
		// playing.
		ShadowLooper.idleMainLooper();
		assertTrue(player._myMP.isPlaying());
		// Moves the clock 5 s, the registered duration, so the video completes and the player
		// finishes with RESULT_OK.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals(1f, homepageProgressUtil.getInstructionsProgress(), 0f);

		home.restart();
		// Delivers the player's result to the home with the started intent as the request, as the
		// framework does when a child returns.
		shadowOf(home.get()).receiveResult(play, Activity.RESULT_OK, shadowOf(player).getResultIntent());
		home.resume();
		assertTrue(home.get().findViewById(R.id.TrainingImageButton).isEnabled());
		assertTrue(home.get().findViewById(R.id.AchievementsImageButton).isEnabled());
	}
}
