package com.seldetra.vncserverultimate;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;

/**
 * Updates a dynamic-DNS host name with the common update protocol and reports each answer.
 */
public final class DynDnsUpdater {
	public Context context;
	public ServerEntry settings;
	boolean running = false;
	Timer timer = null;
	final VncServer reporter;

	public DynDnsUpdater(Context theContext, ServerEntry theSettings) {
		context = theContext;
		settings = theSettings;
		reporter = new VncServer(context, settings);
	}

	/** One update: a GET of the update URL with the host name and basic authentication. */
	void update() {
		try {
			URL url = new URL(settings.updateUrl + (settings.updateUrl.contains("?") ? "&" : "?") + "hostname=" + URLEncoder.encode(settings.hostName, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((settings.userName + ":" + settings.password).getBytes("UTF-8"), Base64.NO_WRAP));
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while (in != null && (read = in.read(buffer)) > 0)
				answer.write(buffer, 0, read);
			connection.disconnect();
			sendUpdate(answer.size() > 0 ? answer.toString("UTF-8").trim() : "HTTP " + code, "");
		} catch (Exception ex) {
			sendUpdate("Error: " + ex.getMessage(), "");
		}
	}

	/** Answers are reported as a VNC server reports: the same action and extras. */
	public void sendUpdate(String message, String connection_ip) {
		reporter.sendUpdate(message, connection_ip);
	}

	public boolean stop() {
		running = false;
		if (timer != null)
			timer.cancel();
		sendUpdate("Stopped Dynamic DNS updates...", "");
		return true;
	}
}
