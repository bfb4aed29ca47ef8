package com.dradetia.mjf.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's folders. External folders hold downloaded and cached content (weather icons, feeds,
 * exports) and are emptied when a new database is installed; internal ones hold the skins. A
 * hidden folder gets a .nomedia file so that the gallery skips its images.
 */
public class StorageUtils {

	/** The root of the external (cache) or internal storage; made when missing. */
	public static File getDirectory(Context context, boolean external) {
		File root = external ? context.getExternalFilesDir(null) : null;
		if (root == null) {
			root = context.getFilesDir();
			if (external) {
				root = new File(root, "external");
			}
		}
		root.mkdirs();
		return root;
	}

	public static File getDirectory(Context context, String name, boolean external, boolean hidden) {
		File dir = new File(getDirectory(context, external), name);
		dir.mkdirs();
		if (hidden) {
			try {
				new File(dir, ".nomedia").createNewFile();
			} catch (IOException e) {
				// the gallery may list the folder's images
			}
		}
		return dir;
	}

	public static File getDirectory(Context context, String name, boolean external) {
		return getDirectory(context, name, external, false);
	}

	/** A folder inside a named folder, e.g. html/&lt;page&gt;/; a null sub-path is the named folder. */
	public static File getDirectory(Context context, String name, String subPath, boolean external, boolean hidden) {
		File dir = getDirectory(context, name, external, hidden);
		if (subPath != null) {
			dir = new File(dir, subPath);
			dir.mkdirs();
		}
		return dir;
	}

	/** A folder in the folder of one client event, e.g. &lt;event&gt;/feeds/Timeline/. */
	public static File getDirectory(Context context, int clientEventId, String name, String subPath,
			boolean external, boolean hidden) {
		return getDirectory(context, clientEventId + File.separator + name, subPath, external, hidden);
	}

	/** Whether the shared storage can't be written, e.g. while it is unmounted. */
	public static boolean isRestricted(Context context) {
		return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The whole file as UTF-8 text. */
	public static String readFile(String path, Context context) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return StringUtils.readStream(in);
		} finally {
			in.close();
		}
	}

	/** Deletes what the folder holds; the folder itself stays. */
	public static void clearDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					clearDirectory(file);
				}
				file.delete();
			}
		}
	}

	/** Unpacks a zip into the folder; entries that would land outside it are skipped. */
	public static void unzip(InputStream input, File dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(input);
		try {
			String root = dir.getCanonicalPath() + File.separator;
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				File file = new File(dir, entry.getName());
				if (!file.getCanonicalPath().startsWith(root)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				copy(zip, file);
			}
		} finally {
			zip.close();
		}
	}

	/** Writes what is left of the stream to the file; the stream stays open. */
	public static void copy(InputStream input, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			AppHelper.copyStream(input, out);
		} finally {
			out.close();
		}
	}
}
