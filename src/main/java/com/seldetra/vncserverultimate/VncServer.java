/*
 * Holds one VNC entry's settings and runtime state, and reports progress as broadcasts whose
 * action is the package_name resource plus "update". Version 1 servers are reached over UDP on
 * local port 13132, for ping and kill, while CommandListener receives their events. Versions 2 and
 * 3 stay running under a shell whose process and streams are stored here for stopServer. Start
 * methods run on ServerStartTask's worker thread.
 */
package com.seldetra.vncserverultimate;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public final class VncServer {
	public Context context;
	public ServerEntry settings; 
	
	String serviceName = "BroadcastService";
	String updateAction = "com.seldetra.serverthreadupdate";
	/**
	 * Cleared by stopServer and sendStopError; CommandListener checks it before reacting to a stop
	 * message.
	 */
	boolean running = false;
	boolean started = false;
	Thread serviceThread;
	/**
	 * One intent is reused for every broadcast; each send method rewrites all eight extras first,
	 * so values from an earlier message do not carry over.
	 */
	Intent broadcastIntent;
	
	/**
	 * Shell process and its streams for versions 2 and 3, set by the start methods and closed by
	 * stopServer.
	 */
	Process serverProcess;
	OutputStream processInput;
	InputStream processOutput;
	
	/**
	 * Main-looper handler, so clipboard and toast tasks from the listener thread run on the UI
	 * thread.
	 */
	Handler handler;
	
	CommandListener listener = null;
	
	public VncServer(Context theContext, ServerEntry theSettings) {
		context = theContext;
		settings = theSettings;
		
		updateAction = context.getResources().getString(R.string.package_name) + "update";
		broadcastIntent = new Intent(updateAction);
		
		handler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Stops the configured server version, then the CommandListener, and always returns true;
	 * errors from the kill and close steps are swallowed.
	 */
	public boolean stopServer() {
		running = false;
		sendLog("Stopping...", "");
		
		try {
			if(settings.serverVersion.equals("1")) {
				// Version 1 is stopped by a ~KILL| datagram to port 13132 on the local host, the
				// port pingServer also uses.
				DatagramSocket clientSocket = new DatagramSocket();
	            InetAddress IPAddress = InetAddress.getLocalHost();
	            byte[] sendData = "~KILL|".getBytes();
	            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, 13132);
	            clientSocket.send(sendPacket);
	            clientSocket.close();
		    }
			else if(settings.serverVersion.equals("2")) {
				// Each step has its own catch, so a null stream or process, e.g. when the server
				// never started, does not skip the rest.
				try { processInput.flush(); } catch(Exception ex){}
	    		try { processInput.close(); } catch(Exception ex){}
	    		try { processOutput.close(); } catch(Exception ex){}
	    		
	    		try { serverProcess.destroy(); } catch(Exception ex){}
			} else if(settings.serverVersion.equals("3")) {
				try { processInput.flush(); } catch(Exception ex){}
	    		try { processInput.close(); } catch(Exception ex){}
	    		try { processOutput.close(); } catch(Exception ex){}
	    		
	    		try { serverProcess.destroy(); } catch(Exception ex){}
			}
		}
		catch(Exception ex) {
			
		}
		
		try {
			// Clearing the field lets the next version 1 start create a new listener.
			if(listener!=null) {
				listener.stopListening();
				listener = null;
			}
		} catch(Exception ex){}
		
		sendLog("Stopped...", "");
		return true;
	}
	
	
	static void writeCommand(OutputStream os, String str) throws IOException {
		// The trailing newline makes the shell run the line, and flushing sends it at once rather
		// than leaving it buffered.
		os.write((str+"\n").getBytes("ASCII"));
		os.flush();
	}
	
	public void sendUpdate(String message, String connection_ip) {
		// With status disabled nothing is sent; with suppressUpdates set the extras are filled but
		// the broadcast is skipped.
		if(!settings.statusEnabled) {
			return;
		}
		broadcastIntent.putExtra("time", new Date().getTime());
		broadcastIntent.putExtra("from", "ClassThreadVNC");
    	
		broadcastIntent.putExtra("server_uniqueid", settings.uniqueId);
		broadcastIntent.putExtra("server_name", settings.name);
    	broadcastIntent.putExtra("server_type", settings.type);
    	broadcastIntent.putExtra("connection_ip", connection_ip);
    	
    	broadcastIntent.putExtra("data_type", "update");
    	broadcastIntent.putExtra("data_message", message);
    	
    	if(settings.suppressUpdates)
    		return;
    	
    	context.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Sent with data_type "error"; unlike sendUpdate it ignores suppressUpdates, and it sleeps 100
	 * ms after the broadcast.
	 */
	public void sendLog(String message, String connection_ip) {
		if(!settings.statusEnabled) {
			return;
		}
		broadcastIntent.putExtra("time", new Date().getTime());
		broadcastIntent.putExtra("from", "ClassThreadVNC");
    	
		broadcastIntent.putExtra("server_uniqueid", settings.uniqueId);
		broadcastIntent.putExtra("server_name", settings.name);
    	broadcastIntent.putExtra("server_type", settings.type);
    	broadcastIntent.putExtra("connection_ip", connection_ip);
    	
    	broadcastIntent.putExtra("data_type", "error");
    	broadcastIntent.putExtra("data_message", message);
    	
    	context.sendBroadcast(broadcastIntent);
	    
	    try { Thread.sleep(100); } catch(Exception ex) {}
	}
	
	/**
	 * Stops the server first, which may itself broadcast Stopping and Stopped logs, then
	 * broadcasts an error_stop message even when status reporting is disabled.
	 */
	public void sendStopError(String message, String connection_ip) {
		running = false;
		stopServer();
		
		try { Thread.sleep(100); } catch(Exception ex) {}
		
		broadcastIntent.putExtra("time", new Date().getTime());
		broadcastIntent.putExtra("from", "ClassThreadVNC");
    	
		broadcastIntent.putExtra("server_uniqueid", settings.uniqueId);
		broadcastIntent.putExtra("server_name", settings.name);
    	broadcastIntent.putExtra("server_type", settings.type);
    	broadcastIntent.putExtra("connection_ip", connection_ip);
    	
    	broadcastIntent.putExtra("data_type", "error_stop");
    	broadcastIntent.putExtra("data_message", message);
    	
    	context.sendBroadcast(broadcastIntent);
	    
	    try { Thread.sleep(100); } catch(Exception ex) {}
	}
	
	/**
	 * Returns true only when exactly ~PONG| arrives within 100 ms of sending ~PING| to local host
	 * port 13132; a timeout or any other error gives false.
	 */
	public static boolean pingServer() {
		DatagramSocket clientSocket = null;
		try {
	        byte[] receiveData = new byte[1024];
	        String sentence = "";
            String modifiedSentence = "";
            
            clientSocket = new DatagramSocket();
            
            InetAddress IPAddress = InetAddress.getLocalHost();
            
            // Set the socket timeout
            clientSocket.setSoTimeout(100);
            sentence = "~PING|";                    
            byte[] sendData = sentence.getBytes();
            DatagramPacket sendPacket = new DatagramPacket(sendData,sendData.length, IPAddress,13132);
            clientSocket.send(sendPacket); 
            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
            clientSocket.receive(receivePacket);                   
            modifiedSentence = new String(receivePacket.getData());
            modifiedSentence = modifiedSentence.substring(0, receivePacket.getLength());

            // Verify the received packet
            return modifiedSentence.equals("~PONG|");
		}
		catch(Exception e) {
	        return false;
		}
		finally {
			if(clientSocket!=null)
				clientSocket.close();
		}
	}
	
	/**
	 * Extracts the bundled binary to the files directory if absent and runs it in the background
	 * through a stored shell. It reports the first output and stops with an input error if that
	 * output contains "cannot get ABS_X".
	 */
	public void startAndroidVncServer() throws IOException
	{
	    String cmd;
	    
		String filesDir = context.getFilesDir().getAbsolutePath();
		String fileName = filesDir + File.separator + "androidvncserver";
		boolean freshInstall = false;
		if(!(new File(fileName)).isFile()) {
			// extract the binary on first use
			freshInstall = true;
			FileExtractor.extractRawFile(context, R.raw.androidvncserver, fileName);
		}
		
	    serverProcess = ServerStorage.openShell(settings.shell);
	    processInput = serverProcess.getOutputStream();
	    // chmod runs only right after extraction; an existing file gets none.
	    if (freshInstall)
	    {
	    	cmd = "chmod 755 " + fileName;
	    	writeCommand(processInput, cmd);
	    }
	    
	    // The trailing & backgrounds the binary so the shell returns while it runs.
	    cmd = fileName + " &";
	    writeCommand(processInput, cmd);
	 
	    processOutput = serverProcess.getInputStream();
	    
	    String response_full = new String();
	    try {
	    int byteRead = 0;
	    do {
	    	byte[] buf = new byte[1024];
	    	byteRead = processOutput.read(buf);
	    	String response_part = new String(buf,0,byteRead);
	    	response_full+=response_part;
	    } while (byteRead>=1024);
	    }
	    catch(Exception e){
	    	
	    }
	    
		sendUpdate("Returned during start: \"" + response_full + "\"...", "");
		
		try { Thread.sleep(300); } catch(Exception ex) {}
		sendUpdate("Listening for connections...", "");
		
		// Checked after the listening message, so a failing input device first reports listening,
		// then stops.
		if(response_full.contains("cannot get ABS_X"))
			sendStopError("Input error: ABS_X", "");
	}
	
	/**
	 * Same steps as startAndroidVncServer, but runs the fastdroidvnc binary in the shell's
	 * foreground, without a trailing &.
	 */
	public void startFastDroidVnc() throws IOException {
	    String cmd;
	    
		String filesDir = context.getFilesDir().getAbsolutePath();
		String fileName = filesDir + File.separator + "fastdroidvnc";
		boolean freshInstall = false;
		if(!(new File(fileName)).isFile()) {
			// extract the binary on first use
			freshInstall = true;
			FileExtractor.extractRawFile(context, R.raw.fastdroidvnc, fileName);
		}
		
	    serverProcess = ServerStorage.openShell(settings.shell);
	    processInput = serverProcess.getOutputStream();
	    if (freshInstall)
	    {
	    	cmd = "chmod 755 " + fileName;
	    	writeCommand(processInput, cmd);
	    }
	    
	    cmd = fileName;
	    writeCommand(processInput, cmd);
	 
	    processOutput = serverProcess.getInputStream();
	    
	    String response_full = new String();
	    try {
		    int byteRead = 0;
		    do {
		    	byte[] buf = new byte[1024];
		    	byteRead = processOutput.read(buf);
		    	String response_part = new String(buf,0,byteRead);
		    	response_full+=response_part;
		    } while (byteRead>=1024);
	    }
	    catch(Exception e){
	    	
	    }
	    
		sendUpdate("Returned during start: \"" + response_full + "\"...", "");
		
		try { Thread.sleep(300); } catch(Exception ex) {}
		sendUpdate("Listening for connections...", "");
		
		if(response_full.contains("cannot get ABS_X"))
			sendStopError("Input error: ABS_X", "");
	}

	}
