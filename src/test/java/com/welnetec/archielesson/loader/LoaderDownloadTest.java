/*
 * Robolectric tests of a tile downloading its module's zip from the stub server, unpacking it into
 * the module folder and opening the module's home screen. They also cover a module that is already
 * on the device, which opens directly, and the error path when the zip is missing or cut short,
 * which leaves no module folder behind.
 */
package com.welnetec.archielesson.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.welnetec.archielesson.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoaderDownloadTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private LoaderTestSupport stub;

	@Before
	public void startStub() throws Exception {
		stub = new LoaderTestSupport(temp.getRoot());
		// Each module gets different content, so the check on the unpacked file shows which zip
		// ended up in which folder.
		stub.putModule("ccat", "Airway", "AllSteps_Nodes.xml", "<LessonSection>airway</LessonSection>");
		stub.putModule("trauma", "Bleeding", "AllSteps_Nodes.xml", "<LessonSection>bleeding</LessonSection>");
	}

	@After
	public void stopStub() {
		stub.server.stop();
	}

	@Test
	public void aTileDownloadsUnpacksAndOpensItsModuleOneDownloadAtATime() throws Exception {
		final ArchieDownloadLessonActivity loader = stub.startLoader().get();
		final View airway = LoaderTestSupport.tile(loader, "Airway");

		// The second tap comes while the first download is still running, so it only shows the
		// one-at-a-time message.
		airway.findViewById(R.id.s3_async_start_down_button).performClick();
		LoaderTestSupport.tile(loader, "Bleeding").findViewById(R.id.s3_async_start_down_button).performClick();
		assertTrue(LoaderTestSupport.message().contains("only allows one module download at a time"));

		// The download button leaving VISIBLE marks the download as finished.
		LoaderTestSupport.waitFor(() -> airway.findViewById(R.id.s3_async_start_down_button).getVisibility() != View.VISIBLE);
		File folder = LoaderTestSupport.moduleFolder("ccat", "Airway");
		assertEquals("<LessonSection>airway</LessonSection>",
				new String(Files.readAllBytes(new File(folder, "AllSteps_Nodes.xml").toPath()), StandardCharsets.UTF_8));
		// The downloaded zip sits beside the folder under the folder's path plus ".zip" and is
		// removed after unpacking.
		assertFalse(new File(folder.getPath() + ".zip").exists());

		// On a downloaded tile the icon opens Loader_AppHomepage. parserPath is the module folder
		// with a trailing slash, and origin is "loader".
		airway.findViewById(R.id.Icon_Button).performClick();
		Intent home = shadowOf(loader).getNextStartedActivity();
		assertEquals(Loader_AppHomepage.class.getName(), home.getComponent().getClassName());
		assertEquals("ccat", home.getStringExtra("project"));
		assertEquals("Airway", home.getStringExtra("package"));
		assertEquals("Airway", home.getStringExtra("modName"));
		assertEquals(folder.getPath() + "/", home.getStringExtra("parserPath"));
		assertEquals(LoaderTestSupport.USER, home.getStringExtra("userId"));
		assertEquals("loader", home.getStringExtra("origin"));
	}

	@Test
	public void aModuleOnTheDeviceOpensWithoutADownload() throws Exception {
		// An empty folder is enough for the module to count as on the device: the icon opens it
		// and nothing is fetched, so no steps file appears.
		File folder = LoaderTestSupport.moduleFolder("trauma", "Bleeding");
		folder.mkdirs();
		ArchieDownloadLessonActivity loader = stub.startLoader().get();

		LoaderTestSupport.tile(loader, "Bleeding").findViewById(R.id.Icon_Button).performClick();

		assertEquals(Loader_AppHomepage.class.getName(), shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new File(folder, "AllSteps_Nodes.xml").exists());
	}

	@Test
	public void aMissingZipEndsInTheDownloadError() throws Exception {
		ArchieDownloadLessonActivity loader = stub.startLoader().get();
		// The zip is deleted after the list is loaded, so the tile is still shown. Its icon then
		// starts a download that fails.
		assertTrue(stub.zip("ccat", "Airway").delete());

		LoaderTestSupport.tile(loader, "Airway").findViewById(R.id.Icon_Button).performClick();

		LoaderTestSupport.waitFor(() -> LoaderTestSupport.message().startsWith("Error downloading files"));
		assertFalse(LoaderTestSupport.moduleFolder("ccat", "Airway").exists());
		// A failed download starts no home screen.
		assertNull(shadowOf(loader).getNextStartedActivity());
	}

	@Test
	public void aBrokenZipLeavesNoModuleFolderAndTheTileOffersDownload() throws Exception {
		// The fixed seed 7 gives the same 64 KiB of random bytes on every run. Random bytes barely
		// compress, so the zip is about as large as the data, and cutting it in half falls inside
		// the entry.
		byte[] data = new byte[64 * 1024];
		new Random(7).nextBytes(data);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		out.putNextEntry(new ZipEntry("AllSteps_Nodes.xml"));
		out.write(data);
		out.close();
		// cut in half, so unpacking ends inside the entry
		Files.write(stub.zip("ccat", "Airway").toPath(), Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2));
		ArchieDownloadLessonActivity loader = stub.startLoader().get();
		View airway = LoaderTestSupport.tile(loader, "Airway");

		airway.findViewById(R.id.Icon_Button).performClick();

		LoaderTestSupport.waitFor(() -> LoaderTestSupport.message().startsWith("Error downloading files"));
		// A failed unpack leaves no partial folder, and the tile goes back to offering "Download".
		assertFalse(LoaderTestSupport.moduleFolder("ccat", "Airway").exists());
		Button download = (Button) airway.findViewById(R.id.s3_async_start_down_button);
		assertEquals(View.VISIBLE, download.getVisibility());
		assertEquals("Download", download.getText().toString());
	}
}
