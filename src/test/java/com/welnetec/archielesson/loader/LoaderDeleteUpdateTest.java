/*
 * Robolectric tests of the loader's delete list, of which modules that list offers, of its help
 * text, and of media-pack updates. Before each test, LoaderTestSupport sets up a stub server over
 * a temporary folder, and the server is stopped after each test. Each test drives
 * ArchieDownloadLessonActivity by clicking tile buttons and menu items. Intents and results are
 * handed between activities by hand through the shadows, and waitFor polls until background
 * downloads change the tiles.
 */
package com.welnetec.archielesson.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoaderDeleteUpdateTest {

	/**
	 * A fresh folder is created for each test and removed after it, so stub data does not carry
	 * over between tests.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private LoaderTestSupport stub;

	@Before
	public void startStub() throws Exception {
		stub = new LoaderTestSupport(temp.getRoot());
		// Two modules in two different packages, each with one steps file.
		stub.putModule("ccat", "Airway", "AllSteps_Nodes.xml", "<LessonSection/>");
		stub.putModule("trauma", "Bleeding", "AllSteps_Nodes.xml", "<LessonSection/>");
	}

	@After
	public void stopStub() {
		// The server is stopped after every test, so the next test's stub starts on its own.
		stub.server.stop();
	}

	/**
	 * Returns null while no tile with that name is shown, which is why the waits below check for
	 * null before reading visibility.
	 */
	private static Button downloadButton(ArchieDownloadLessonActivity loader, String name) {
		View tile = LoaderTestSupport.tile(loader, name);
		return tile == null ? null : (Button) tile.findViewById(R.id.s3_async_start_down_button);
	}

	@Test
	public void deleteRemovesTheModuleFolderAndItsTileReturnsToNotDownloaded() throws Exception {
		// A module folder already on the device makes the loader count the module as downloaded,
		// which hides the tile's download button.
		File folder = LoaderTestSupport.moduleFolder("ccat", "Airway");
		new File(folder, "english").mkdirs();
		ActivityController<ArchieDownloadLessonActivity> controller = stub.startLoader();
		final ArchieDownloadLessonActivity loader = controller.get();
		assertEquals(View.INVISIBLE, downloadButton(loader, "Airway").getVisibility());

		// Menu item 4 opens the delete list.
		LoaderTestSupport.tapMenu(loader, 4);
		Intent deleteIntent = shadowOf(loader).getNextStartedActivity();
		assertEquals(DeleteListView.class.getName(), deleteIntent.getComponent().getClassName());
		// Pauses and stops the loader as a device would while the delete list is in front, so the
		// later restart and resume follow the return path.
		controller.pause().stop();

		DeleteListView deleteList = Robolectric.buildActivity(DeleteListView.class, deleteIntent).setup().get();
		// Ticks the first row, which is Airway, the only module on the device.
		deleteList.getListView().getChildAt(0).findViewById(R.id.delete_checkbox).performClick();
		deleteList.findViewById(R.id.delete_button).performClick();

		controller.restart();
		// The delete list's result is delivered between restart and resume, in the same order as
		// on a device.
		shadowOf(loader).receiveResult(deleteIntent, Activity.RESULT_OK, shadowOf(deleteList).getResultIntent());
		controller.resume();

		assertFalse(folder.exists());
		LoaderTestSupport.waitFor(() -> downloadButton(loader, "Airway") != null
				&& downloadButton(loader, "Airway").getVisibility() == View.VISIBLE);
		// After the folder is deleted the tile is rebuilt, with its button showing "Download"
		// again.
		assertEquals("Download", downloadButton(loader, "Airway").getText().toString());
	}

	@Test
	public void modulesDownloadedDuringTheVisitAreListedForDelete() throws Exception {
		ArchieDownloadLessonActivity loader = stub.startLoader().get();
		for (String name : new String[] {"Airway", "Bleeding"}) {
			// Each download is allowed to finish, with its button turning invisible, before the
			// next one starts, because the loader runs one download at a time.
			final Button download = downloadButton(loader, name);
			download.performClick();
			LoaderTestSupport.waitFor(() -> download.getVisibility() == View.INVISIBLE);
		}

		LoaderTestSupport.tapMenu(loader, 4);
		Intent deleteIntent = shadowOf(loader).getNextStartedActivity();
		// The extras are parallel lists in download order: modules, their packages, and one size
		// per module.
		assertEquals(Arrays.asList("Airway", "Bleeding"), deleteIntent.getStringArrayListExtra("modules"));
		assertEquals(Arrays.asList("ccat", "trauma"), deleteIntent.getStringArrayListExtra("packages"));
		assertEquals(2, deleteIntent.getIntegerArrayListExtra("sizes").size());
	}

	@Test
	public void helpTellsHowToUseTheLoader() throws Exception {
		ArchieDownloadLessonActivity loader = stub.startLoader().get();
		// Menu item 0 is help.
		LoaderTestSupport.tapMenu(loader, 0);
		assertTrue(LoaderTestSupport.message().startsWith("Tap a module's tile to download it"));
	}

	@Test
	public void aNewerMediaPackOffersAnUpdateThatDownloadsTheModuleAgain() throws Exception {
		// another module than the other tests use: the progress store outlives a test
		stub.putModule("ccat", "Splinting", "AllSteps_Nodes.xml", "version 1");
		// The server now offers media pack "1" for this module.
		stub.putMediaPack("ccat", "Splinting", "1");
		ActivityController<ArchieDownloadLessonActivity> controller = stub.startLoader();
		final ArchieDownloadLessonActivity loader = controller.get();
		downloadButton(loader, "Splinting").performClick();
		// the media pack seen at download time is the module's version
		LoaderTestSupport.waitFor(() -> homepageProgressUtil.getString("MEDIA_PACK_VERSION/ccat/Splinting").equals("1"));

		// Replacing the steps file and raising the pack to "2", then cycling the activity, makes
		// the loader read the server list again.
		stub.putModule("ccat", "Splinting", "AllSteps_Nodes.xml", "version 2");
		stub.putMediaPack("ccat", "Splinting", "2");
		controller.pause().stop().restart().resume();

		LoaderTestSupport.waitFor(() -> downloadButton(loader, "Splinting") != null
				&& downloadButton(loader, "Splinting").getVisibility() == View.VISIBLE);
		// The stored version is "1" and the server now offers "2", so the button offers an update.
		assertEquals("Update", downloadButton(loader, "Splinting").getText().toString());
		downloadButton(loader, "Splinting").performClick();

		File steps = new File(LoaderTestSupport.moduleFolder("ccat", "Splinting"), "AllSteps_Nodes.xml");
		// The update downloads the module again, so the steps file now holds the second content
		// and the stored pack version follows it.
		LoaderTestSupport.waitFor(() -> downloadButton(loader, "Splinting").getVisibility() == View.INVISIBLE);
		assertEquals("version 2", new String(Files.readAllBytes(steps.toPath()), StandardCharsets.UTF_8));
		LoaderTestSupport.waitFor(() -> homepageProgressUtil.getString("MEDIA_PACK_VERSION/ccat/Splinting").equals("2"));
	}
}
