/*
 * Small static helpers for the FTP code: an int-to-address conversion and a sleep that ignores
 * interrupts.
 */
package com.fenneLin.swiftp;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Util {
	/**
	 * Converts an address as WifiInfo.getIpAddress() gives it, lowest byte first, e.g. 0x0100007f
	 * is 127.0.0.1.
	 */
	public static InetAddress intToInet(int value) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) (value >>> (i * 8));
		}
		try {
			return InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public static void sleepIgnoreInterrupt(long millis) {
		try {
			// An interrupt ends the sleep early, and the thread's interrupt flag is left cleared.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
