package com.fenneLin.swiftp;

import com.fenneLin.activityOff.FTPServerService;

/**
 * Stand-in for the connector to an outside relay that would let clients beyond the local network
 * reach the server. FTPServerService never enables the proxy, so this thread does nothing.
 */
public class ProxyConnector extends Thread {
	public ProxyConnector(FTPServerService service) {
	}

	public void quit() {
	}
}
