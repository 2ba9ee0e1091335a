// Stand-in for the Google Play APK Expansion zip_file library's ZipResourceFile: reads a real zip and
// gives an AssetFileDescriptor over a stored (uncompressed) entry's data inside the zip file.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

public class ZipResourceFile {
	private static class Entry {
		File file;
		long offset;
		long length;
	}

	private final HashMap<String, Entry> mEntries = new HashMap<String, Entry>();

	public ZipResourceFile(String zipFileName) throws IOException {
		addPatchFile(zipFileName);
	}

	// Reads the zip's central directory; entries of a later file replace those of the same name.
	// A stored entry's data follows its local header: 30 bytes, the name and the extra field.
	void addPatchFile(String zipFileName) throws IOException {
		File file = new File(zipFileName);
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			ByteBuffer end = read(raf, findEndOfCentralDirectory(raf), 22);
			int count = end.getShort(10) & 0xffff;
			ByteBuffer dir = read(raf, end.getInt(16) & 0xffffffffL, end.getInt(12));
			int pos = 0;
			for (int i = 0; i < count; i++) {
				if (dir.getInt(pos) != 0x02014b50)
					throw new ZipException("Bad central directory in " + zipFileName);
				int method = dir.getShort(pos + 10) & 0xffff;
				long size = dir.getInt(pos + 20) & 0xffffffffL;
				int nameLength = dir.getShort(pos + 28) & 0xffff;
				int extraLength = dir.getShort(pos + 30) & 0xffff;
				int commentLength = dir.getShort(pos + 32) & 0xffff;
				long localHeader = dir.getInt(pos + 42) & 0xffffffffL;
				String name = new String(dir.array(), pos + 46, nameLength, "UTF-8");
				pos += 46 + nameLength + extraLength + commentLength;

				// Compressed entries are dropped here, so this stub cannot read them at all,
				// unlike the library's ZipResourceFile, which keeps them and inflates them through
				// getInputStream.
				if (method != ZipEntry.STORED) {
					mEntries.remove(name);
					continue;
				}
				ByteBuffer local = read(raf, localHeader, 30);
				Entry entry = new Entry();
				entry.file = file;
				entry.offset = localHeader + 30 + (local.getShort(26) & 0xffff) + (local.getShort(28) & 0xffff);
				entry.length = size;
				mEntries.put(name, entry);
			}
		} finally {
			raf.close();
		}
	}

	private static long findEndOfCentralDirectory(RandomAccessFile raf) throws IOException {
		long last = raf.length() - 22;
		for (long pos = last; pos >= 0 && pos >= last - 65535; pos--) {
			raf.seek(pos);
			if (Integer.reverseBytes(raf.readInt()) == 0x06054b50)
				return pos;
		}
		throw new ZipException("Not a zip file");
	}

	private static ByteBuffer read(RandomAccessFile raf, long pos, int length) throws IOException {
		byte[] bytes = new byte[length];
		raf.seek(pos);
		raf.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		Entry entry = mEntries.get(assetPath);
		if (entry == null)
			return null;
		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry.offset, entry.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
