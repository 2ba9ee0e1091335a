// Stand-in for the Google Play APK Expansion zip_file library's APKExpansionSupport: opens the app's
// expansion files main.<version>.<package>.obb and patch.<version>.<package>.obb in
// <external storage>/Android/obb/<package>/, the patch's entries replacing the main's.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class APKExpansionSupport {
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
		String packageName = ctx.getPackageName();
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android" + File.separator + "obb" + File.separator + packageName);
		ZipResourceFile zipFile = null;
		File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
		if (mainVersion > 0 && main.isFile())
			zipFile = new ZipResourceFile(main.getPath());
		File patch = new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb");
		if (patchVersion > 0 && patch.isFile()) {
			if (zipFile == null)
				zipFile = new ZipResourceFile(patch.getPath());
			else
				zipFile.addPatchFile(patch.getPath());
		}
		if (zipFile == null)
			throw new FileNotFoundException("No expansion file in " + obbDir);
		return zipFile;
	}
}
