/*
 * Writes a zip of uncompressed entries at the path used for zip videos. It checks that
 * GetZipResourceFile returns a descriptor whose start offset and declared length cover exactly the
 * named entry's stored bytes, or null for an absent name. A lookup of a missing expansion file
 * likewise yields null.
 */
package com.welnetec.archielesson.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoUtilZipTest {

	/**
	 * ZipOutputStream requires size and CRC before putNextEntry for a STORED entry. The optional
	 * extra field lengthens that entry's local header and so moves where its data begins.
	 */
	private static void putStored(ZipOutputStream zip, String name, byte[] data, byte[] extra) throws Exception {
		ZipEntry entry = new ZipEntry(name);
		CRC32 crc = new CRC32();
		crc.update(data);
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(data.length);
		entry.setCrc(crc.getValue());
		entry.setExtra(extra);
		zip.putNextEntry(entry);
		zip.write(data);
		zip.closeEntry();
	}

	@Test
	public void zipVideoIsADescriptorOverItsStoredBytes() throws Exception {
		// the path InitVideoAsset builds for a "zip:" video
		File zipFile = new File(Environment.getExternalStorageDirectory() + File.separator + ".CCAT" + File.separator + Global.packageName + ".zip");
		zipFile.getParentFile().mkdirs();
		byte[] movie = "the movie bytes".getBytes("UTF-8");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
		putStored(zip, "intro.mp4", new byte[100], null);
		// The preceding 100-byte entry and this entry's 8-byte extra field mean a correct start
		// offset must account for both, not just one local header.
		putStored(zip, "media/lesson.mp4", movie, new byte[] { (byte) 0xca, (byte) 0xfe, 4, 0, 1, 2, 3, 4 });
		zip.close();

		AssetFileDescriptor afd = VideoUtil.GetZipResourceFile("media/lesson.mp4", zipFile.getPath());
		// Reading declared-length bytes from the start offset of the raw file gives back the movie
		// text only because the entry is stored rather than deflated.
		byte[] read = new byte[(int) afd.getDeclaredLength()];
		RandomAccessFile raf = new RandomAccessFile(zipFile, "r");
		raf.seek(afd.getStartOffset());
		raf.readFully(read);
		raf.close();
		assertArrayEquals(movie, read);

		assertNull(VideoUtil.GetZipResourceFile("missing.mp4", zipFile.getPath()));
	}

	@Test
	public void missingExpansionFileGivesNoVideo() {
		// No expansion file exists in the test environment, so the lookup returns null instead of
		// a descriptor.
		assertNull(VideoUtil.GetAPKExpansionResourceFile(RuntimeEnvironment.getApplication(), 1, 0, "instructions.mp4"));
	}
}
