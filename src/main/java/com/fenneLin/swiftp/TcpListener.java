/*
 * Accept loop for the FTP server. Each accepted socket gets its own SessionThread, which is
 * started and then registered with FTPServerService. The loop ends only when accept throws, and
 * quit makes it throw by closing the listen socket.
 */
package com.fenneLin.swiftp;

import com.fenneLin.activityOff.FTPServerService;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts control connections on the service's listen socket and starts a session for each.
 */
public class TcpListener extends Thread {
	private final ServerSocket listenSocket;
	private final FTPServerService service;

	public TcpListener(ServerSocket listenSocket, FTPServerService service) {
		this.listenSocket = listenSocket;
		this.service = service;
	}

	public void quit() {
		try {
			// wakes the blocked accept()
			listenSocket.close();
		} catch (IOException e) {
		}
	}

	public void run() {
		try {
			while (true) {
				Socket client = listenSocket.accept();
				com.fenneLin.util.LogWriter.logDebug("New connection, spawned thread");
				SessionThread session = new SessionThread(client);
				session.start();
				// Registration comes after start, so the session may already be serving commands
				// when the service learns of it.
				service.registerSession(session);
			}
		} catch (IOException e) {
			com.fenneLin.util.LogWriter.logDebug("TcpListener exiting");
		}
	}
}
