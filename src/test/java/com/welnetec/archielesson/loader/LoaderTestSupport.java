package com.welnetec.archielesson.loader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Shared steps of the loader tests: the stub's module store and the loader as sign-in starts it. */
class LoaderTestSupport {

	static final String USER = "member@group.example";

	final File data;
	final StubServer server;

	LoaderTestSupport(File data) {
		this.data = data;
		// A server another test left running keeps that test's backend state.
		StubServer.start(data).stop();
		server = StubServer.start(data);
		// Sign-in opens the group user's preferences before it starts the loader.
		new GroupModeUserPreferencesUtil(RuntimeEnvironment.getApplication());
	}

	/** The loader as the sign-in screen starts it. */
	static ActivityController<ArchieDownloadLessonActivity> openLoader() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArchieDownloadLessonActivity.class);
		intent.putExtra("userID", USER);
		return Robolectric.buildActivity(ArchieDownloadLessonActivity.class, intent).setup();
	}

	/** The loader as the sign-in screen starts it, once its tiles are shown. */
	ActivityController<ArchieDownloadLessonActivity> startLoader() {
		final ActivityController<ArchieDownloadLessonActivity> loader = openLoader();
		waitFor(() -> tiles(loader.get()).getChildCount() > 0);
		return loader;
	}

	/** Opens the side menu and taps its item at position (Help, Scores, Assignments, Admin Group, Delete, Logout). */
	static void tapMenu(final ArchieDownloadLessonActivity loader, int position) {
		loader.findViewById(R.id.optionsButton).performClick();
		waitFor(() -> loader.getSupportFragmentManager().findFragmentByTag("f1") != null);
		ListView menu = ((ListFragment) loader.getSupportFragmentManager().findFragmentByTag("f1")).getListView();
		menu.performItemClick(menu, position, position);
	}

	/** The message of the last dialog shown, or "". */
	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	static ViewGroup tiles(ArchieDownloadLessonActivity loader) {
		return (ViewGroup) loader.findViewById(R.id.scroll_view_layout);
	}

	static View tile(ArchieDownloadLessonActivity loader, String name) {
		ViewGroup tiles = tiles(loader);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			if (name.equals(tiles.getChildAt(i).findViewById(R.id.Icon_Button).getContentDescription())) {
				return tiles.getChildAt(i);
			}
		}
		return null;
	}

	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	File zip(String type, String name) {
		return new File(data, "s3.amazonaws.com/" + Constants.CCAT_DOWNLOAD_BUCKET + "/" + type + "/" + name + ".zip");
	}

	/** Puts a module zip holding one file (path, text) into the stub's module store. */
	void putModule(String type, String name, String path, String text) throws IOException {
		File zip = zip(type, name);
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry(path));
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	void putMediaPack(String type, String name, String version) throws IOException {
		Files.write(new File(data, "s3.amazonaws.com/" + Constants.CCAT_DOWNLOAD_BUCKET + "/" + type + "/" + name + ".plist").toPath(),
				("<plist><dict><key>version</key><string>" + version + "</string></dict></plist>").getBytes(StandardCharsets.UTF_8));
	}

	static File moduleFolder(String type, String name) {
		return new File(Environment.getExternalStorageDirectory(), "." + type + "/" + name);
	}
}
