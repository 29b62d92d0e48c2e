/*
 * Copies one raw resource of the app into a file on disk through an 8 KB buffer. The caller picks
 * the resource id and the target path.
 */
package com.seldetra.vncserverultimate;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class FileExtractor {
	/** Copies a raw resource to the given file. */
	static void extractRawFile(Context context, int resourceId, String fileName) throws IOException {
		InputStream in = context.getResources().openRawResource(resourceId);
		// The target file is created, or overwritten if it already exists.
		OutputStream out = new FileOutputStream(fileName);
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0)
			out.write(buffer, 0, read);
		out.close();
		in.close();
	}
}
