/*
 * Static registry of Handlers that updateClients pings with an empty message 0. Each Handler then
 * handles that message on its own looper thread, and every access to the list goes through the
 * list's lock.
 */
package com.fenneLin.swiftp;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens that the server state changed. Called from the server thread, so
 * the client list is guarded.
 */
public class UiUpdater {
	private static final List<Handler> clients = new ArrayList<Handler>();

	public static void registerClient(Handler client) {
		synchronized (clients) {
			// onCreate and onResume register the same handler
			if (!clients.contains(client)) {
				clients.add(client);
			}
		}
	}

	public static void unregisterClient(Handler client) {
		synchronized (clients) {
			clients.remove(client);
		}
	}

	public static void updateClients() {
		synchronized (clients) {
			for (Handler client : clients) {
				client.sendEmptyMessage(0);
			}
		}
	}
}
