package com.seldetra.vncserverultimate;

import java.io.Serializable;

/**
 * One stored entry: a VNC server ("vnc1") or a dynamic-DNS updater ("dydns1").
 */
public final class ServerEntry implements Serializable {
	public String uniqueId, name, type, wifiSsid, password, rotate, scale, accessMethod, reverseConnection, serverVersion;
	public boolean wifiAutoStart, logging, logErrorsOnly, vibrate, startOnBoot, respawn, startDirectly, rotate180;
	public int port;
	/** "su" when the entry runs as root, else "sh". */
	public String shell;
	public String viewOnlyPassword = "";
	public boolean zlib = false, statusEnabled = true, suppressUpdates = false;
	/** Dynamic-DNS values; the interval is in minutes. */
	public String updateUrl = "", hostName = "", userName = "";
	public int updateInterval = 10;
	/** Set from the service's running handlers, not stored. */
	public transient boolean isRunning = false;

	public ServerEntry(String uniqueId, String name, String type, boolean wifiAutoStart, String wifiSsid, int port, boolean logging, boolean logErrorsOnly, boolean vibrate, boolean startOnBoot, boolean respawn, boolean startDirectly, String password, String rotate, String scale, boolean rotate180, String accessMethod, boolean executeAsRoot, String reverseConnection, String serverVersion) {
		this.uniqueId = uniqueId;
		this.name = name;
		this.type = type;
		this.wifiAutoStart = wifiAutoStart;
		this.wifiSsid = wifiSsid;
		this.port = port;
		this.logging = logging;
		this.logErrorsOnly = logErrorsOnly;
		this.vibrate = vibrate;
		this.startOnBoot = startOnBoot;
		this.respawn = respawn;
		this.startDirectly = startDirectly;
		this.password = password;
		this.rotate = rotate;
		this.scale = scale;
		this.rotate180 = rotate180;
		this.accessMethod = accessMethod;
		this.shell = executeAsRoot ? "su" : "sh";
		this.reverseConnection = reverseConnection;
		this.serverVersion = serverVersion;
	}
}
