/*
 * Lists at most one folder, the external storage directory, and returns an empty array when it is
 * missing or is not a directory.
 */
package com.EvveVik.Common;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * The storage folders the app can keep its data in: the external storage directory, when it is
 * there.
 */
public class StorageManager
{
	public static String[] getStorageDirectories()
	{
		ArrayList<String> dirs = new ArrayList<String>();
		File external = Environment.getExternalStorageDirectory();
		if (external != null && external.isDirectory())
			dirs.add(external.getPath());
		return dirs.toArray(new String[dirs.size()]);
	}
}
