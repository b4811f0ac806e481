/*
 * Mutable static default for the FTP listen port, shared by everything in the process.
 */
package com.fenneLin.swiftp;

/**
 * Default FTP server settings. The port is above 1023 because an app without root cannot bind the
 * privileged ports.
 */
public class Defaults {
	public static int portNumber = 2121;
}
