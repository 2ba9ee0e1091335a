package com.welnetec.archielesson.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoaderModuleListTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private LoaderTestSupport stub;

	@Before
	public void startStub() throws Exception {
		stub = new LoaderTestSupport(temp.getRoot());
	}

	@After
	public void stopStub() {
		stub.server.stop();
	}

	@Test
	public void listsTheServersModulesAndOfflineTheSavedCopy() throws Exception {
		stub.putModule("ccat", "Airway", "AllSteps_Nodes.xml", "<LessonSection/>");
		stub.putModule("trauma", "Bleeding", "AllSteps_Nodes.xml", "<LessonSection/>");

		ArchieDownloadLessonActivity loader = stub.startLoader().get();

		assertEquals(2, LoaderTestSupport.tiles(loader).getChildCount());
		assertNotNull(LoaderTestSupport.tile(loader, "Airway"));
		assertNotNull(LoaderTestSupport.tile(loader, "Bleeding"));

		// Without a network the loader reads the copy saved on external storage.
		File saved = new File(Environment.getExternalStorageDirectory(), ".XmlParser/AllApps_Nodes.xml");
		saved.getParentFile().mkdirs();
		Files.write(saved.toPath(), ("<LessonSection><Nodes><Node type=\"emt\" name=\"Cardiac\">c</Node>"
				+ "<Node type=\"emt\" name=\"Stroke\">s</Node><Node type=\"ccat\" name=\"Burns\">b</Node></Nodes></LessonSection>")
				.getBytes(StandardCharsets.UTF_8));
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		ArchieDownloadLessonActivity offline = stub.startLoader().get();

		assertEquals(3, LoaderTestSupport.tiles(offline).getChildCount());
		assertNotNull(LoaderTestSupport.tile(offline, "Stroke"));
	}
}
