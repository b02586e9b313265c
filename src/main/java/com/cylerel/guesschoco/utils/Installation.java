/*
 * id() is synchronized on the class, so two threads cannot both find the file missing and write
 * different UUIDs. The first call creates the file and every call, the first included, reads it
 * back.
 */
package com.cylerel.guesschoco.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * One id per install: a random UUID written once to the app's files folder and read back after, so
 * it lasts until the app's data is cleared.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	public synchronized static String id(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!installation.exists()) {
				writeInstallationFile(installation);
			}
			return readInstallationFile(installation);
		} catch (IOException e) {
			// An I/O failure is rethrown unchecked, so callers get an exception rather than an
			// empty id.
			throw new RuntimeException(e);
		}
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// Reads the whole file, which holds the 36-character UUID text, decoded with the platform
		// charset as it was written.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		out.write(UUID.randomUUID().toString().getBytes());
		out.close();
	}
}
