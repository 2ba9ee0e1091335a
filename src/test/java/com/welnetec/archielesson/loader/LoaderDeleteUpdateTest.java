package com.welnetec.archielesson.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private LoaderTestSupport stub;

	@Before
	public void startStub() throws Exception {
		stub = new LoaderTestSupport(temp.getRoot());
		stub.putModule("ccat", "Airway", "AllSteps_Nodes.xml", "<LessonSection/>");
		stub.putModule("trauma", "Bleeding", "AllSteps_Nodes.xml", "<LessonSection/>");
	}

	@After
	public void stopStub() {
		stub.server.stop();
	}

	private static Button downloadButton(ArchieDownloadLessonActivity loader, String name) {
		View tile = LoaderTestSupport.tile(loader, name);
		return tile == null ? null : (Button) tile.findViewById(R.id.s3_async_start_down_button);
	}

	@Test
	public void deleteRemovesTheModuleFolderAndItsTileReturnsToNotDownloaded() throws Exception {
		File folder = LoaderTestSupport.moduleFolder("ccat", "Airway");
		new File(folder, "english").mkdirs();
		ActivityController<ArchieDownloadLessonActivity> controller = stub.startLoader();
		final ArchieDownloadLessonActivity loader = controller.get();
		assertEquals(View.INVISIBLE, downloadButton(loader, "Airway").getVisibility());

		loader.findViewById(R.id.optionsButton).performClick();
		LoaderTestSupport.waitFor(() -> loader.getSupportFragmentManager().findFragmentByTag("f1") != null);
		ListView menu = ((ListFragment) loader.getSupportFragmentManager().findFragmentByTag("f1")).getListView();
		menu.performItemClick(menu, 4, 4);
		Intent deleteIntent = shadowOf(loader).getNextStartedActivity();
		assertEquals(DeleteListView.class.getName(), deleteIntent.getComponent().getClassName());
		controller.pause().stop();

		DeleteListView deleteList = Robolectric.buildActivity(DeleteListView.class, deleteIntent).setup().get();
		deleteList.getListView().getChildAt(0).findViewById(R.id.delete_checkbox).performClick();
		deleteList.findViewById(R.id.delete_button).performClick();

		controller.restart();
		shadowOf(loader).receiveResult(deleteIntent, Activity.RESULT_OK, shadowOf(deleteList).getResultIntent());
		controller.resume();

		assertFalse(folder.exists());
		LoaderTestSupport.waitFor(() -> downloadButton(loader, "Airway") != null
				&& downloadButton(loader, "Airway").getVisibility() == View.VISIBLE);
		assertEquals("Download", downloadButton(loader, "Airway").getText().toString());
	}

	@Test
	public void aNewerMediaPackOffersAnUpdateThatDownloadsTheModuleAgain() throws Exception {
		// another module than the other tests use: the progress store outlives a test
		stub.putModule("ccat", "Splinting", "AllSteps_Nodes.xml", "version 1");
		stub.putMediaPack("ccat", "Splinting", "1");
		ActivityController<ArchieDownloadLessonActivity> controller = stub.startLoader();
		final ArchieDownloadLessonActivity loader = controller.get();
		downloadButton(loader, "Splinting").performClick();
		// the media pack seen at download time is the module's version
		LoaderTestSupport.waitFor(() -> homepageProgressUtil.getString("MEDIA_PACK_VERSION/ccat/Splinting").equals("1"));

		stub.putModule("ccat", "Splinting", "AllSteps_Nodes.xml", "version 2");
		stub.putMediaPack("ccat", "Splinting", "2");
		controller.pause().stop().restart().resume();

		LoaderTestSupport.waitFor(() -> downloadButton(loader, "Splinting") != null
				&& downloadButton(loader, "Splinting").getVisibility() == View.VISIBLE);
		assertEquals("Update", downloadButton(loader, "Splinting").getText().toString());
		downloadButton(loader, "Splinting").performClick();

		File steps = new File(LoaderTestSupport.moduleFolder("ccat", "Splinting"), "AllSteps_Nodes.xml");
		LoaderTestSupport.waitFor(() -> downloadButton(loader, "Splinting").getVisibility() == View.INVISIBLE);
		assertEquals("version 2", new String(Files.readAllBytes(steps.toPath()), StandardCharsets.UTF_8));
		LoaderTestSupport.waitFor(() -> homepageProgressUtil.getString("MEDIA_PACK_VERSION/ccat/Splinting").equals("2"));
	}
}
