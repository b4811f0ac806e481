/*
 * Runs an FTP server as an Android service, with the work done on a separate thread that executes
 * run(). onStart creates that thread unless one already exists. run then loads the port, picks the
 * root directory, binds a listen socket and takes wifi and wake locks. After that it loops about
 * once a second, keeping a TcpListener (and a ProxyConnector when proxyEnabled is set) alive until
 * stopRequested is set. onDestroy sets that flag, interrupts and joins the thread, and closes the
 * socket. Static state such as serverThread, port and wifiLock outlives one service instance and
 * backs the static accessors.
 */
package com.fenneLin.activityOff;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.fenneLin.swiftp.Defaults;
import com.fenneLin.swiftp.Globals;
import com.fenneLin.swiftp.ProxyConnector;
import com.fenneLin.swiftp.SessionThread;
import com.fenneLin.swiftp.TcpListener;
import com.fenneLin.swiftp.UiUpdater;
import com.fenneLin.swiftp.Util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FTPServerService extends Service implements Runnable{
	/**
	 * Feature switches read by run's main loop; run sets proxyEnabled false and the other two true
	 * each time it starts, before the loop reads them.
	 */
	protected static boolean wifiEnabled,
			proxyEnabled = false,
			screenWakeLockEnabled;
	
	/**
	 * The single server thread. It is non-null from onStart until onDestroy sees it finish, and
	 * being non-null is all that isRunning and onStart test.
	 */
	protected static Thread serverThread = null;
	/**
	 * Polled by run's main loop about once a second; onDestroy sets it, and onStart and the end of
	 * run clear it.
	 */
	protected boolean stopRequested = false;
	private TcpListener wifiListener = null;
	private ProxyConnector proxyConnector = null;
	protected static WifiManager.WifiLock wifiLock = null;
	PowerManager.WakeLock wakeLock;

	protected static List reservedList = new ArrayList(), pendingList = new ArrayList();
	/**
	 * Running and finished client sessions, guarded by synchronizing on this service;
	 * registerSession prunes dead ones and closeSessions closes them all.
	 */
	private List sessionThreads = new ArrayList();
	protected ServerSocket listenSocket;

	private static SharedPreferences prefs = null;
	
	protected static int port;
	/**
	 * Returns true for any non-null serverThread, even one that has finished but not yet been
	 * cleared by onDestroy; the liveness check only changes the log message.
	 */
	public static boolean isRunning(){
		if(serverThread == null){
			com.fenneLin.util.LogWriter.logDebug("Server is not running (null serverThread)");
			return false;
		}
		else {
			if(!serverThread.isAlive()){
				com.fenneLin.util.LogWriter.logDebug("serverThread non-null but !isAlive()");
			} else {
				com.fenneLin.util.LogWriter.logDebug("Server is alive");
			}
			return true;
		}
	}
	
	/**
	 * Registered in onCreate and unregistered on both return paths of onDestroy.
	 */
	private final BroadcastReceiver unmountReceiver = new UnmountReceiver(this);
	/**
	 * Throws if no global context is set (onCreate sets one). Returns null when wifi is not
	 * connected or reports address 0; otherwise returns the int address converted by
	 * Util.intToInet.
	 */
	public static InetAddress getWifiAddress() {
		Context global = Globals.getContext();
		if (global == null) {
			throw new NullPointerException("Global context is null");
		}
		WifiManager wifiMgr = (WifiManager) global
				.getSystemService(Context.WIFI_SERVICE);
		// Only report an address while wifi is connected
		if(isWifiConnected()){
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			int ipAsInt = wifiInfo.getIpAddress();
			if (ipAsInt == 0) {
				return null;
			} else {
				return Util.intToInet(ipAsInt);
			}
		} else {
			return null;
		}
	}

	/**
	 * Needs both the wifi radio in the enabled state and the wifi network connected; a radio that
	 * is enabled but not connected gives false.
	 */
	public static boolean isWifiConnected(){
		Context global = Globals.getContext();
		if (global == null) {
			throw new NullPointerException("Global context is null");
		}
		WifiManager wifiMgr = (WifiManager) global
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			ConnectivityManager connManager = (ConnectivityManager) global
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return wifiInfo.isConnected();
		} else {
			return false;
		}
	}
	
	public static void refreshUi(){
		UiUpdater.updateClients();
	}
	
	public static void reserved(){
		
	}
	/**
	 * Reports the port run actually bound, which can be higher than the preference if earlier
	 * ports were taken.
	 */
	public static int getPortNumber(){
		return port;
	}

	/**
	 * Binds a fresh ServerSocket to port on all interfaces; on failure it closes the socket and
	 * returns false, so run can retry on the next port.
	 */
	private boolean openListenSocket() {
		try {
			listenSocket = new ServerSocket();
			// Address reuse only takes effect if set before bind; it lets the port be rebound
			// while an earlier socket on it lingers in TIME_WAIT.
			listenSocket.setReuseAddress(true);
			listenSocket.bind(new InetSocketAddress(port));
			return true;
		} catch (IOException e) {
			com.fenneLin.util.LogWriter.logDebug("Error opening port, check your network connection.");
			try {
				listenSocket.close();
			} catch (IOException e2) {
			}
			return false;
		}
	}
	
	/**
	 * Adds the new session after reaping dead ones: each finished thread is joined, its socket is
	 * closed and it is dropped. Removals are collected first because removing from sessionThreads
	 * while iterating it would throw ConcurrentModificationException. A thread whose join is
	 * interrupted stays in the list and is retried at the next registration.
	 */
	public final void registerSession(SessionThread session) {
		synchronized (this) {
			List toRemove = new ArrayList();
			for (Iterator i = sessionThreads.iterator(); i.hasNext();) {
				SessionThread st = (SessionThread) i.next();
				if (!st.isAlive()) {
					com.fenneLin.util.LogWriter.logDebug("Cleaning up finished session...");
					try {
						st.join();
						com.fenneLin.util.LogWriter.logDebug("Thread joined");
						toRemove.add(st);
						st.closeSocket();
					} catch (InterruptedException e) {
						com.fenneLin.util.LogWriter.logDebug("Interrupted while joining");
					}
				}
			}
			for (Iterator i = toRemove.iterator(); i.hasNext();)
				sessionThreads.remove(i.next());
			sessionThreads.add(session);
		}
		com.fenneLin.util.LogWriter.logDebug("Registered session thread");
	}

	/**
	 * Closes the data and control sockets of every registered session; the threads are not joined
	 * and the list is not emptied here.
	 */
	private void closeSessions() {
		com.fenneLin.util.LogWriter.logDebug("Terminating " + sessionThreads.size()
				+ " session thread(s)");
		synchronized (this) {
			for (Iterator it = sessionThreads.iterator(); it.hasNext();) {
				SessionThread sessionThread = (SessionThread) it.next();
				if (sessionThread != null) {
					sessionThread.closeDataSocket();
					sessionThread.closeSocket();
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		com.fenneLin.util.LogWriter.logDebug("SwiFTP server created");
		
		// The static wifi helpers need the global context, so the application context is supplied
		// if none is set yet.
		if (Globals.getContext() == null) {
			Context appContext = getApplicationContext();
			if (appContext != null) {
				Globals.setContext(appContext);
			}
		}
		// Register the handler for unmount events
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media intents carry a file: URI, so without this scheme the filter would not match them.
		filter.addDataScheme("file");
		this.registerReceiver(unmountReceiver, filter);
	}

	/**
	 * Used by the server thread when it cannot start: stopping the service leads the system to
	 * call onDestroy, and both locks are released here as well.
	 */
	private void shutdown() {
		Context appContext = getApplicationContext();
		appContext.stopService(new Intent(appContext, FTPServerService.class));
		releaseWifiLock();
		releaseWakeLock();
	}
	@Override
	public void onDestroy() {
		com.fenneLin.util.LogWriter.logDebug("onDestroy() Stopping server");
		// Set before the interrupt so that the loop, woken from its sleep, sees the flag and
		// exits.
		stopRequested = true;
		if (serverThread == null) {
			com.fenneLin.util.LogWriter.logDebug("Stopping with null serverThread");
			this.unregisterReceiver(unmountReceiver);
			return;
		} else {
			serverThread.interrupt();
			try {
				// If the thread outlives the 10 s wait, serverThread stays non-null, and a later
				// onStart starts no new one while it is alive.
				serverThread.join(10000); // wait 10 sec for server thread to
											// finish
			} catch (InterruptedException e) {
			}
			if (serverThread.isAlive()) {
				com.fenneLin.util.LogWriter.logDebug("Server thread failed to exit");
			} else {
				com.fenneLin.util.LogWriter.logDebug("serverThread join()ed ok");
				serverThread = null;
			}
		}
		try {
			if (listenSocket != null) {
				com.fenneLin.util.LogWriter.logDebug("Closing listenSocket");
				// Closed only after the wait for the server thread, whose own cleanup stops the
				// listener first.
				listenSocket.close();
			}
		} catch (IOException e) {
		}
		// Lets UI clients refresh their state now that the server is stopping.
		UiUpdater.updateClients();
		if (wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
		}
		this.unregisterReceiver(unmountReceiver);
		com.fenneLin.util.LogWriter.logDebug("FTPServerService.onDestroy() finished");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Cleared so that a new thread's loop does not exit at once on a flag left over from an
		// earlier stop.
		stopRequested = false;
		
		// A server thread still alive keeps running and no second one is started. A finished one
		// is waited for up to 10 × 1 s to be cleared by onDestroy; if it never clears, no new
		// thread is started.
		int tries = 10;
		while (serverThread != null) {
			com.fenneLin.util.LogWriter.logDebug("Won't start, server thread exists");
			if (tries <= 0 || serverThread.isAlive()) {
				com.fenneLin.util.LogWriter.logDebug("Server thread already exists");
				return;
			} else {
				--tries;
				Util.sleepIgnoreInterrupt(1000);
			}
		}
		com.fenneLin.util.LogWriter.logDebug("Creating server thread");
		// The thread runs this instance's run, so it shares stopRequested and the listener fields
		// with the lifecycle methods.
		serverThread = new Thread(this);
		serverThread.start();
	}

	public void run() {
		long proxyStartTime = 0;
		int proxyFailCount = 0;
		UiUpdater.updateClients();
		com.fenneLin.util.LogWriter.logDebug("Server thread running");
		com.fenneLin.util.LogWriter.logDebug("Loading settings");

		// The port is read at every start, so a changed preference takes effect on the next start.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		port = prefs.getInt("portNum",
				Defaults.portNumber);
		if (port == 0) { // can happen when an int preference is
			// left blank
			port = Defaults.portNumber;
		}
		com.fenneLin.util.LogWriter.logDebug("Using port " + port);
		proxyEnabled = false;

		// Decide whether to enable WiFi/autoconnect
		wifiEnabled = true;
		// Decide what to do about wifi sleep
		screenWakeLockEnabled = true;

		File chrootDir;
		// Serves the storage path when StorageManager reports it readable, else the filesystem
		// root; a path that is not a directory stops the service.
		if (com.fenneLin.application.StorageManager.getInstance().readable) {
			chrootDir = new File(com.fenneLin.application.StorageManager
					.getInstance().storagePath);
		} else {
			chrootDir = new File("/");
		}
		boolean chrootDirIsValid = true;
		if (!chrootDir.isDirectory()) {
			com.fenneLin.util.LogWriter.logDebug("Chroot dir is invalid");
			chrootDirIsValid = false;
		} else {
			Globals.setChrootDir(chrootDir);
		}

		// Initialize resources:
		// open up a listen socket here, select/accept in the TcpListener

		if (chrootDirIsValid) {
			if (wifiEnabled) {
				boolean socketFailed = false;
				int tries = 0;
				// Tries ten ports in a row before giving up. With a preference of 2121, binds are
				// tried on 2121 through 2130, and after the tenth failure the service shuts down;
				// the port that binds stays in port.
				while (!openListenSocket()) {
					++tries;
					if (tries < 10) {
						++port;
					} else {
						socketFailed = true;
						break;
					}
				}
				if (socketFailed) {
					shutdown();
					return;
				}

				// Take the wifi lock:
				com.fenneLin.util.LogWriter.logDebug("Taking wifi lock");
				if (wifiLock == null) {
					WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					wifiLock = manager.createWifiLock("SwiFTP");
					// Not reference counted, so one release undoes any number of acquire calls
					// made across restarts.
					wifiLock.setReferenceCounted(false);
				}
				wifiLock.acquire();
			}

			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// With screenWakeLockEnabled as run sets it above, the full wake lock is the one
				// created.
				if (screenWakeLockEnabled)
					wakeLock = pm.newWakeLock(
							PowerManager.FULL_WAKE_LOCK, "SwiFTP");
				else
					wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
							"SwiFTP");
				wakeLock.setReferenceCounted(false);
			}
			com.fenneLin.util.LogWriter.logDebug("Acquiring wake lock");
			wakeLock.acquire();

			com.fenneLin.util.LogWriter.logDebug("SwiFTP server ready");
			UiUpdater.updateClients();
			// Runs once a second until stopRequested is set; each pass restarts any listener or
			// proxy thread that has died.
			while (true) {
				// Main loop
				if (stopRequested) {
					break;
				}

				if (wifiEnabled) {
					// A listener thread that ended is joined and replaced with a new one on the
					// same listenSocket.
					if (wifiListener != null && !wifiListener.isAlive()) {
						com.fenneLin.util.LogWriter.logDebug("Joining crashed wifiListener thread");
						try {
							wifiListener.join();
						} catch (InterruptedException e) {
						}

						wifiListener = null;
					}
					if (wifiListener == null) {
						wifiListener = new TcpListener(listenSocket, this);
						wifiListener.start();
					}
				}
				if (proxyEnabled) {
					if (proxyConnector != null && !proxyConnector.isAlive()) {
						com.fenneLin.util.LogWriter.logDebug("Joining crashed proxy connector");
						try {
							proxyConnector.join();
						} catch (InterruptedException e) {
						}

						proxyConnector = null;
						// A connector that died within 3 s of its start counts as a failed start;
						// one that ran longer resets the count.
						if (new Date().getTime() - proxyStartTime < 3000) {
							com.fenneLin.util.LogWriter.logDebug("Incrementing proxy start failures");
							++proxyFailCount;
						} else {
							com.fenneLin.util.LogWriter.logDebug("Resetting proxy start failures");
							proxyFailCount = 0;
						}
					}
					if (proxyConnector == null) {
						long nowTime = (new Date()).getTime();
						// A restart waits 5 s after the last start, or 30 s once three quick
						// failures have built up. For example, three connectors each dying within
						// 3 s leave proxyFailCount at 3, so the next one starts 30 s after the
						// third start. proxyStartTime begins at 0, so the first start is
						// immediate.
						boolean shouldStart = proxyFailCount < 3 ? nowTime
								- proxyStartTime > 5000
								: nowTime - proxyStartTime > 30000;
						if (shouldStart) {
							com.fenneLin.util.LogWriter.logDebug("Spawning ProxyConnector");
							proxyConnector = new ProxyConnector(this);
							proxyConnector.start();
							proxyStartTime = nowTime;
						}
					}

				}

				try {
					// onDestroy's interrupt cuts this sleep short, so the stop flag is seen
					// without waiting the full second.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					com.fenneLin.util.LogWriter.logDebug("Thread interrupted");
				}
			}

			// Cleanup resources:

			closeSessions();

			// After the sessions are closed, the proxy is told to quit, and the listener is told
			// to quit and joined before the locks are released.
			if (proxyConnector != null) {
				proxyConnector.quit();
				proxyConnector = null;
			}

			if (wifiListener != null) {
				wifiListener.quit();
				try {
					wifiListener.join();
				} catch (InterruptedException e) {
				}
				wifiListener = null;
			}

			stopRequested = false;
			
			com.fenneLin.util.LogWriter.logDebug("Exiting cleanly, returning from run()");
			releaseWakeLock();
			releaseWifiLock();
		} else {
			// Reached when the root is not a directory: the service stops without opening a
			// socket.
			shutdown();
			return;
		}
	}

	/**
	 * Nulls the lock after release, so a second call only logs.
	 */
	private void releaseWakeLock() {
		com.fenneLin.util.LogWriter.logDebug("Releasing wake lock");

		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
			
			com.fenneLin.util.LogWriter.logDebug("Finished releasing wake lock");
		} else {
			com.fenneLin.util.LogWriter.logDebug("Couldn't release null wake lock");
		}
	}

	/**
	 * Static because wifiLock is static; nulling it lets the next run create a fresh lock.
	 */
	private static void releaseWifiLock() {
		com.fenneLin.util.LogWriter.logDebug("Releasing wifi lock");
		
		if (wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
		}
	}
}
