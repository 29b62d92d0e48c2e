/*
 * Starts the VNC server chosen by the entry's serverVersion, on the worker thread created by
 * ServerHandler. Version "1" starts the CommandListener and pings the native server. If there is
 * no answer, it builds a command line from the settings and runs the bundled library binary
 * through a shell. Versions "2" and "3" hand off to VncServer. Any exception becomes a stop error,
 * and an unknown version does nothing.
 */
package com.seldetra.vncserverultimate;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

final class ServerStartTask implements Runnable {

	final VncServer server;
	
	ServerStartTask(VncServer theServer) {
		server = theServer;
	}
	
	/**
	 * Wraps a value in single quotes so the shell passes it as one word, turning each inner quote
	 * into '\''; e.g. it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
	@Override
	public final void run() {
		try {
			if(server.settings.serverVersion.equals("1")) {
				server.sendUpdate("Preparing...", "");
	            try {            	
	            	// Only one listener exists at a time; stopServer sets the field back to null
	            	// so a later start makes a fresh one. Failures here are ignored.
	            	if(server.listener==null) {
	            		server.listener = new CommandListener(server);
	            		server.listener.start();
	            	}
	            }
	            catch(Exception ex) {
	            	
	            }					
				
			    // A ~PONG| reply on port 13132 means a server is already up, so nothing is
			    // launched.
			    if (!VncServer.pingServer())
			    {
                    String password = server.settings.password;
                    if(password.equals(""))
                    	password = "";
                    else
                    	password = "-p " + shellQuote(password);
                    String viewonlypassword = server.settings.viewOnlyPassword;
                    if(viewonlypassword.equals(""))
                    	viewonlypassword = "";
                    else
                    	viewonlypassword = "-r " + shellQuote(viewonlypassword);
                    String scale = server.settings.scale;
                    if(scale.equals(""))
                    	scale = "";
                    else
                    	scale = "-s " + shellQuote(scale);
                    String portnumber = server.settings.port + "";
                    // Normalizes the port text; a non-numeric value falls back to 5901, e.g. "abc"
                    // gives -P 5901.
                    try {
                        portnumber = String.valueOf(Integer.parseInt(portnumber));
                    }
                    catch (NumberFormatException e)
                    {
                        portnumber = "5901";
                    }
                    if(portnumber.equals(""))
                    	portnumber = "";
                    else
                    	portnumber = "-P " + portnumber;
                    String vncrepeater = server.settings.reverseConnection;
		            if (vncrepeater == null || vncrepeater.equals(""))
                    	vncrepeater = "";
                    else
                    	vncrepeater = "-R " + shellQuote(vncrepeater);
		            String vncnetworkin = server.settings.accessMethod;
		            if(!vncnetworkin.equals("auto"))
		            	vncnetworkin = "-m " + shellQuote(vncnetworkin);
                    else
                    	vncnetworkin = "";
		            String vnczlib = "";
		            if(server.settings.zlib)
		            	vnczlib = "-z";
		            			
			        // Looks for the binary in the app's native library folder, under the parent of
			        // the files directory.
			        String androidVNCserverLocation = server.context.getFilesDir().getParent() + "/lib/libandroidvncserver.so";
			        if (!(new File(androidVNCserverLocation)).exists())
			        {
			        	server.sendStopError("Error, no files found...", "");
			        }
			        else
			        {
			            String chmodCommand = "chmod 755 " + androidVNCserverLocation;
			            String startCommand = androidVNCserverLocation + " " + password + " " + viewonlypassword + " " + scale + " " + portnumber + " " + vncrepeater + " " + vncnetworkin + " " + vnczlib;
			            
			            // This shell only launches the server; the server is later stopped with a
			            // ~KILL| datagram, not through this process.
			            Process process = ServerStorage.openShell(server.settings.shell);
			            OutputStream stdin = process.getOutputStream();
			            
						VncServer.writeCommand(stdin, chmodCommand);
						VncServer.writeCommand(stdin, startCommand);
			            
			            InputStream processOutput = process.getInputStream();
			            
					    String response_full = new String();
					    try {
					    int byteRead = 0;
					    // Reads until a read returns less than a full 1024-byte buffer; a -1 at
					    // end of stream throws inside the loop, and the empty catch keeps what was
					    // gathered.
					    do {
					    	byte[] buf = new byte[1024];
					    	byteRead = processOutput.read(buf);
					    	String response_part = new String(buf,0,byteRead);
					    	response_full+=response_part;
					    } while (byteRead>=1024);
					    }
					    catch(Exception e){
					    	
					    }
					    Log.i("aq", "4");
						server.sendUpdate("Returned during start: \"" + response_full + "\"...", "");
						
						// Waits 300 ms before closing the shell's streams and destroying the
						// process.
						try { Thread.sleep(300); } catch(Exception ex) {}
				              
					    try { stdin.close(); } catch(Exception ex){}
					    try { processOutput.close(); } catch(Exception ex){}
					    try { process.destroy(); } catch(Exception ex){}
			        }
			    }
			    else
			    {
				    server.sendUpdate("Server already started...", "");
			    }
		    }
			else if(server.settings.serverVersion.equals("2")) {
				server.startFastDroidVnc();
		    }
			else if(server.settings.serverVersion.equals("3")) {
				server.startAndroidVncServer();
		    }
		}
		catch(Exception e) {
			// sendStopError also calls stopServer, so a failure here tears down the listener too.
			server.sendStopError("Error: " + e.toString(), "");
		}
	}
    
}
