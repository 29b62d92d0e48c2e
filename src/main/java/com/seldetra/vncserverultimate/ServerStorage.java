/*
 * Stores the server list as one Java-serialized ServerList object, in a file whose place depends
 * on a setting. Loading never throws: a missing file and unreadable content both give an empty
 * list. Saving creates the parent folders first and reports success as a boolean. The class also
 * holds small helpers the screens and servers share: message dialogs, random ids, port and root
 * checks, and starting a shell.
 */
package com.seldetra.vncserverultimate;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.util.UUID;

/**
 * Loads and saves the server list, and holds the small helpers the screens and servers share.
 */
public final class ServerStorage {
	static final String FILE_NAME = "servers.dat";

	/** The list lives in the app's files dir, or on external storage while "savesettingstosd" is set. */
	static File listFile(Context context) {
		// Flipping this setting changes where the list is both read and written; the file at the
		// other place is then no longer read.
		if (new PrefStore(context).getBoolean("savesettingstosd", false))
			return new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.package_name) + File.separator + FILE_NAME);
		return new File(context.getFilesDir(), FILE_NAME);
	}

	public static ServerList loadServerList(Context context) {
		byte[] bytes = FileUtils.readBytes(listFile(context));
		// A null result from readBytes gives a new empty list.
		if (bytes == null)
			return new ServerList();
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			ServerList list = (ServerList) in.readObject();
			in.close();
			return list;
		} catch (Exception ex) {
			// Any failure to deserialize, such as corrupt bytes or a class mismatch, also gives an
			// empty list, so the next save replaces the unreadable file.
			return new ServerList();
		}
	}

	public static boolean saveServerList(Context context, ServerList list) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(list);
			out.close();
			File file = listFile(context);
			// Needed for the external storage path, where the package folder may not exist yet.
			file.getParentFile().mkdirs();
			return FileUtils.writeBytes(file, bytes.toByteArray());
		} catch (IOException ex) {
			return false;
		}
	}

	public static void showMessage(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}

	public static String generateId() {
		return UUID.randomUUID().toString();
	}

	/** A port is valid in 1..65535 when a server socket can bind it now. */
	public static boolean isPortValid(int port) {
		// Besides the range, the port must be free at this moment. A port already held by a
		// running server, even the entry's own, is therefore reported invalid.
		if (port < 1 || port > 65535)
			return false;
		try {
			new ServerSocket(port).close();
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	public static boolean hasRootAccess() {
		// Root is assumed as soon as an su file exists in any of these folders; it is not run to
		// check.
		for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/"}) {
			if (pathExists(dir + "su"))
				return true;
		}
		return false;
	}

	public static boolean pathExists(String path) {
		return new File(path).exists();
	}

	public static Process openShell(String shell) throws IOException {
		// Starts the named program, such as the "su" or "sh" stored in ServerEntry.shell.
		return Runtime.getRuntime().exec(shell);
	}
}
