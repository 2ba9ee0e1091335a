/*
 * Shows one module tile, downloads the module's zip in a background task, unpacks it to external
 * storage, and tracks the server's media pack version so a later change can be offered as an
 * update. The tile must be set up in order: constructor, setViewRoot, checkIsDownloaded, then
 * init, because init reads appDownloaded and calls into the root activity. The activity's
 * isDownloadingZip flag is shared by all tiles, so only one download runs at a time. The version
 * is kept in homepageProgressUtil under a key built from type and name. cleanup cancels any
 * running task and detaches the buttons.
 */
package com.welnetec.archielesson.loader;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.xml.parser.MediaPackXMLParser;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One loader tile per module. A module that is not on the device is downloaded as
 * <bucket>/<type>/<name>.zip from S3 and unpacked into <external>/.<type>/<name>; a module that is
 * on the device opens in Loader_AppHomepage. The media pack <name>.plist beside the zip holds the
 * module's version: the version seen at download time is kept, and a different one on the server
 * offers an update.
 */
public class AndroidS3DonwloadExtractZipView extends LinearLayout {

	private static final String S3_PATH = "https://s3.amazonaws.com/";
	/**
	 * Prefix of the stored version key; type "EMT" and name "Heart_Basics" give
	 * "MEDIA_PACK_VERSION/EMT/Heart_Basics".
	 */
	private static final String MEDIA_PACK_VERSION = "MEDIA_PACK_VERSION";

	/**
	 * Set only by checkIsDownloaded; it decides whether an icon click opens the module or
	 * downloads it.
	 */
	public boolean appDownloaded = false;

	private String type;
	private String name;
	private boolean updateAvailable = false;
	/**
	 * init, startDownload and LaunchModuleDownload call root.get() directly, so setViewRoot must
	 * run before any of them.
	 */
	private WeakReference<ArchieDownloadLessonActivity> root;
	/**
	 * Non-null only while a download runs; cleanup and onPostExecute clear it.
	 */
	private DownloadZipTask downloadTask;
	/**
	 * Non-null only from checkMediaPack until hasUpdate or cleanup, so a parser callback after
	 * cleanup is ignored.
	 */
	private MediaPackXMLParser mediaPackParser;

	private ImageButton iconButton;
	private ProgressBar downloadProgress;
	private TextView downloadAmount;
	private Button downloadButton;

	public AndroidS3DonwloadExtractZipView(Context context, String moduleType, String moduleName) {
		super(context);
		type = moduleType;
		name = moduleName;
		// Inflating into this view lets init find the children with findViewById, so init must
		// come after construction.
		LayoutInflater.from(context).inflate(R.layout.download_layout, this);
	}

	public void setViewRoot(ArchieDownloadLessonActivity activity) {
		root = new WeakReference<ArchieDownloadLessonActivity>(activity);
	}

	public void checkIsDownloaded() {
		// Only the folder's presence counts. A failed first download removes the folder it made,
		// so the flag stays false.
		appDownloaded = new File(getProjectDirectory()).isDirectory();
	}

	public String getProjectDirectory() {
		// Type "EMT" and name "Heart_Basics" give <external>/.EMT/Heart_Basics; the leading dot
		// names a hidden folder.
		return Environment.getExternalStorageDirectory().getPath() + "/." + type + "/" + name;
	}

	public void init() {
		iconButton = (ImageButton) findViewById(R.id.Icon_Button);
		downloadProgress = (ProgressBar) findViewById(R.id.loader_menu_progress);
		downloadAmount = (TextView) findViewById(R.id.s3_download_amount);
		downloadButton = (Button) findViewById(R.id.s3_async_start_down_button);

		// The icon is looked up by name, as the delete list does: type "abc" uses drawable/abc_icon.
		int iconResource = getResources().getIdentifier("drawable/" + type + "_icon", null, getContext().getPackageName());
		// getIdentifier returns 0 when no drawable has that name, and then the layout's own image
		// stays.
		if (iconResource != 0) {
			iconButton.setImageResource(iconResource);
		}
		iconButton.setContentDescription(name.replace("_", " "));
		iconButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (appDownloaded) {
					LaunchModuleDownload();
				} else {
					startDownload();
				}
			}
		});
		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startDownload();
			}
		});
		// Runs before checkMediaPack because hasUpdate may refresh the views again with
		// updateAvailable set.
		updateViews();

		// Only a module whose media pack was seen at download time is checked for an update.
		if (appDownloaded && !homepageProgressUtil.getString(getMediaPackKey()).equals("") && Global.isOnline(getContext())) {
			checkMediaPack();
		}

		// These calls need root to be set and its activity still alive.
		root.get().updateLoaderMenuCount();
		root.get().canAutoLaunch();
	}

	/** Opens the downloaded module in its homepage. */
	public void LaunchModuleDownload() {
		Intent launchIntent = new Intent(getContext(), Loader_AppHomepage.class);
		launchIntent.putExtra("project", type);
		launchIntent.putExtra("package", name);
		launchIntent.putExtra("parserPath", getProjectDirectory() + "/");
		launchIntent.putExtra("modName", name);
		launchIntent.putExtra("origin", "loader");
		root.get().LaunchModule(launchIntent);
	}

	/** Called by the MediaPackXMLParser once the server's media pack is parsed. */
	public void hasUpdate() {
		if (mediaPackParser == null) {
			return;
		}
		// The parser is dropped before the version is read, so a repeated callback returns at the
		// null check.
		String version = mediaPackParser.getXMLString();
		mediaPackParser = null;
		if (version == null) {
			return;
		}
		// The first media pack after a download is the module's version; a later different one is an update.
		String downloadedVersion = homepageProgressUtil.getString(getMediaPackKey());
		// Stored "" with server "1.2" stores "1.2". Stored "1.2" with server "1.3" sets
		// updateAvailable and shows the Update button.
		if (downloadedVersion.equals("")) {
			homepageProgressUtil.setString(getMediaPackKey(), version);
		} else if (!downloadedVersion.equals(version)) {
			updateAvailable = true;
			updateViews();
		}
	}

	public void cleanup() {
		if (downloadTask != null) {
			// cancel(true) makes the loops stop at their isCancelled checks. The task's finally
			// block then deletes the zip and any folder it created.
			downloadTask.cancel(true);
			downloadTask = null;
			if (root.get() != null) {
				// The shared flag is cleared here, because a cancelled task never reaches
				// onPostExecute, which would otherwise clear it.
				root.get().setIsDownloadingZip(false);
			}
		}
		mediaPackParser = null;
		if (iconButton != null) {
			iconButton.setOnClickListener(null);
			ImageUtil.ReleaseImageView(iconButton);
			// A null iconButton is what tells onPostExecute that this tile was cleaned up.
			iconButton = null;
		}
		if (downloadButton != null) {
			downloadButton.setOnClickListener(null);
			downloadButton = null;
		}
	}

	private void startDownload() {
		// The flag lives on the activity, so a second tile's click is refused while any tile is
		// downloading.
		if (root.get().getIsDownloadingZip()) {
			root.get().OneDownloadAtTimeMessage();
			return;
		}
		root.get().setIsDownloadingZip(true);
		downloadProgress.setProgress(0);
		downloadProgress.setVisibility(View.VISIBLE);
		downloadAmount.setText("Downloading: 0%");
		downloadTask = new DownloadZipTask();
		// The order matters: doInBackground reads the zip URL as urls[0] and the plist URL as
		// urls[1].
		downloadTask.execute(getModulePath() + ".zip", getModulePath() + ".plist");
	}

	private void checkMediaPack() {
		try {
			mediaPackParser = new MediaPackXMLParser(getModulePath() + ".plist", getContext(), this);
			mediaPackParser.parseMediaPack();
		} catch (IOException e) {
			// With no parser, a late hasUpdate call does nothing.
			mediaPackParser = null;
		}
	}

	private void updateViews() {
		downloadProgress.setVisibility(View.GONE);
		downloadAmount.setText(name.replace("_", " "));
		if (!appDownloaded) {
			downloadButton.setText("Download");
			downloadButton.setVisibility(View.VISIBLE);
		} else if (updateAvailable) {
			downloadButton.setText("Update");
			downloadButton.setVisibility(View.VISIBLE);
		} else {
			downloadButton.setVisibility(View.INVISIBLE);
		}
	}

	private String getModulePath() {
		return S3_PATH + getBucket() + "/" + type + "/" + name;
	}

	private String getBucket() {
		// The comparison ignores case. Any type other than TRAUMA or EMT uses the CCAT bucket.
		if (type.equalsIgnoreCase("TRAUMA")) {
			return Constants.TRAUMA_DOWNLOAD_BUCKET;
		} else if (type.equalsIgnoreCase("EMT")) {
			return Constants.EMT_DOWNLOAD_BUCKET;
		}
		return Constants.CCAT_DOWNLOAD_BUCKET;
	}

	private String getMediaPackKey() {
		return MEDIA_PACK_VERSION + "/" + type + "/" + name;
	}

	/**
	 * Downloads the zip (params[0]) beside the module folder, unpacks it into the folder and
	 * deletes it. The result tells whether the media pack (params[1]) is on the server; null means
	 * the download failed.
	 */
	private class DownloadZipTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... urls) {
			File moduleFolder = new File(getProjectDirectory());
			File zipFile = new File(getProjectDirectory() + ".zip");
			HttpURLConnection connection = null;
			InputStream in = null;
			OutputStream out = null;
			ZipInputStream zip = null;
			// True only from a successful mkdirs until extraction ends. For an update the folder
			// already exists, so mkdirs returns false and the existing module is kept on failure.
			boolean unpacking = false;
			try {
				connection = (HttpURLConnection) new URL(urls[0]).openConnection();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// This is -1 when the server gives no length, and then progress is skipped. With
				// 4,096,000 total and 1,024,000 loaded, it reports 25. Because loaded is a long,
				// loaded * 100 cannot overflow.
				int total = connection.getContentLength();
				zipFile.getParentFile().mkdirs();
				in = connection.getInputStream();
				out = new FileOutputStream(zipFile);
				byte[] buffer = new byte[8192];
				long loaded = 0;
				int read;
				while (!isCancelled() && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					loaded += read;
					if (total > 0) {
						publishProgress((int) (loaded * 100 / total));
					}
				}
				out.close();
				in.close();
				if (isCancelled()) {
					return null;
				}

				// only a folder made by this download is removed when unpacking fails
				unpacking = moduleFolder.mkdirs();
				zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
				ZipEntry entry;
				while (!isCancelled() && (entry = zip.getNextEntry()) != null) {
					File file = new File(moduleFolder, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Entries can arrive without their directory entries, so the parent folders
					// are created here.
					file.getParentFile().mkdirs();
					out = new FileOutputStream(file);
					// The zip stream returns -1 at the end of the current entry, so each file
					// receives only its own entry's bytes.
					while ((read = zip.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					out.close();
				}
				zip.close();
				if (isCancelled()) {
					return null;
				}
				// This is cleared before the plist check. If that request throws, the result is
				// null and an error is reported, but the unpacked module is kept.
				unpacking = false;

				HttpURLConnection mediaPack = (HttpURLConnection) new URL(urls[1]).openConnection();
				// The result is true only for HTTP 200. Any other status stores no version.
				boolean hasMediaPack = mediaPack.getResponseCode() == HttpURLConnection.HTTP_OK;
				mediaPack.disconnect();
				return hasMediaPack;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				closeQuietly(out);
				closeQuietly(in);
				closeQuietly(zip);
				if (connection != null) {
					connection.disconnect();
				}
				// The zip is deleted on every path, whether the download succeeded or failed.
				zipFile.delete();
				if (unpacking) {
					deleteRecursively(moduleFolder);
				}
			}
		}

		private void closeQuietly(Closeable stream) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		private void deleteRecursively(File file) {
			// listFiles returns null for a plain file, which ends the recursion. Children are
			// deleted first because File.delete fails on a non-empty folder.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
			file.delete();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (downloadProgress != null) {
				downloadProgress.setProgress(progress[0]);
				downloadAmount.setText("Downloading: " + progress[0] + "%");
			}
		}

		@Override
		protected void onPostExecute(Boolean hasMediaPack) {
			downloadTask = null;
			// A null iconButton means cleanup ran, so the UI and root are left untouched.
			if (root.get() == null || iconButton == null) {
				return;
			}
			root.get().setIsDownloadingZip(false);
			// This re-checks the folder. After a failed update the old folder remains, so the tile
			// still opens the module.
			checkIsDownloaded();
			if (hasMediaPack == null) {
				updateViews();
				root.get().downloadError();
				return;
			}
			// A first download joins the loader's module lists; an updated module is in them already.
			if (!updateAvailable) {
				root.get().addDownloadedModule(name, type, AndroidS3DonwloadExtractZipView.this);
			}
			updateAvailable = false;
			updateViews();
			// The stored version is cleared so the next hasUpdate stores the server version as the
			// downloaded one instead of flagging an update.
			homepageProgressUtil.setString(getMediaPackKey(), "");
			// Without a media pack no version is stored, and init then never checks this module
			// for updates.
			if (hasMediaPack) {
				checkMediaPack();
			}
			root.get().canAutoLaunch();
		}
	}
}
