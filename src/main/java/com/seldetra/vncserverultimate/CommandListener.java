/*
 * Runs a background thread that receives UDP datagrams on loopback port 13131. Each datagram is
 * turned into status broadcasts, toasts, clipboard writes, a vibration or a server stop on the
 * owning VncServer. Messages are matched by a leading tilde tag ending in a bar, and unmatched
 * ones are ignored. stopListening, called from VncServer.stopServer, sets the flag and closes the
 * socket so the blocked receive fails and the loop ends.
 */
package com.seldetra.vncserverultimate;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class CommandListener extends Thread {
	final VncServer server;
	DatagramSocket socket = null;
	boolean stopped = false;
	
	public CommandListener(VncServer theServer) {
		server = theServer;
	}
	
	/**
	 * If run has not created the socket yet, the close fails and is ignored; the flag still keeps
	 * the loop from starting.
	 */
	public final void stopListening() {
		stopped = true;
		
		// Closing ends a receive that is waiting (disconnect would wait for the next datagram).
		try { socket.close(); } catch(Exception ex){}
	}
	
	@Override
	public final void run() {
        try {
            // Only the server on this device may send commands, so nothing from the network is heard.
            socket = new DatagramSocket(13131, InetAddress.getLoopbackAddress());
            
            Log.i("AA", "Listening...");
            
            while (!stopped) {
                //Receive a packet
                byte[] recvBuf = new byte[1024];
                // A datagram longer than 1024 bytes is cut to the buffer size.
                DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
                socket.receive(packet);

                String sentence = new String(packet.getData(), 0, packet.getLength());

                Log.i("AA", "RECEIVED " + sentence);
                
                // The length must exceed the tag, so a bare tag is skipped. The payload drops the
                // six-character tag and the final character, e.g. "~CLIP|hello|" gives "hello".
                if(sentence.length()>6 && sentence.substring(0, 6).equals("~CLIP|")) {
                    String element = sentence.substring(6, sentence.length()-1);
                    server.sendUpdate("Copied to clipboard...", "");
                    
                    server.handler.post(new ClipboardCopyTask(server, element));
                }
                else if(sentence.length()>6 && sentence.substring(0, 6).equals("~SHOW|")) {
                	String element = sentence.substring(6, sentence.length()-1);
                    
                    // Text containing "cannot" in any letter case goes out as an error log instead
                    // of an update; both cases also show a toast.
                    if(element.toLowerCase().contains("cannot"))
                    	server.sendLog(element, "");
                    else
                    	server.sendUpdate(element, "");
                    
                    server.handler.post(new ToastTask(server, element));                    
                }
                else if(sentence.length()>15 && (sentence.substring(0, 15).equals("~SERVERSTARTED|") || sentence.substring(0, 15).equals("~SERVERSTOPPED|"))) {
                	if(sentence.substring(0, 15).equals("~SERVERSTARTED|")) {
                        server.sendUpdate("Server started...", "");
                	}
                	else if(sentence.substring(0, 15).equals("~SERVERSTOPPED|")) {
                		// stopServer also calls stopListening on this listener, so the loop ends
                		// after this message.
                		if(server.running)
                			server.stopServer();
                	}
                }
                else if(sentence.length()>11 && sentence.substring(0, 11).equals("~CONNECTED|")) {
                	String element = sentence.substring(11, sentence.length()-1);
                    server.sendUpdate("Client connected...", element);
                    
                    
                    if (server.settings.vibrate) {
                        Vibrator v = (Vibrator)server.context.getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(300);
                    }                    
                }
                else if(sentence.length()>14 && sentence.substring(0, 14).equals("~DISCONNECTED|")) {
                	String element = sentence.substring(14, sentence.length()-1);
                    server.sendUpdate("Client disconnected...", element);
                }
            }

        } catch (Exception ex) {
        	// Any failure ends the loop and the thread; once stopListening has run, the socket
        	// error it causes is not reported.
        	if (!stopped)
        		server.sendLog("Error 2: " + ex.getMessage() + "...", "");
        }
	}
}
