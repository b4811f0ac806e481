/*
 * Runs one FTP control connection on its own thread. run sends the 220 greeting, reads commands
 * line by line as UTF-8 and passes each to handle until QUIT or until the client disconnects, then
 * closes both sockets. Client paths go through virtualPath, which normalises them against
 * workingDir, and then through toFile, which maps them under Globals.getChrootDir and rejects
 * anything that resolves outside it. Data commands need a PASV first: openPassive opens a
 * listening socket, acceptData waits on it, and transfer or list stream over the accepted socket
 * and close both again. Each transfer therefore needs a fresh PASV. The data socket fields are
 * guarded by this object's lock, so closeDataSocket can be called from another thread.
 */
package com.fenneLin.swiftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Serves one FTP control connection. Login is anonymous, transfers are binary and passive. Paths
 * are virtual, "/" being Globals.getChrootDir(), and never leave that directory.
 */
public class SessionThread extends Thread {
	/**
	 * How long, in milliseconds, acceptData waits for the client to connect to the passive socket
	 * before answering 425.
	 */
	private static final int DATA_TIMEOUT = 20000;
	// A year in ms; entries older than half of it show the year instead of the time in listings
	private static final long YEAR = 365L * 24 * 3600 * 1000;

	private final Socket cmdSocket;
	/**
	 * Created in run before the greeting; reply cannot be used before that.
	 */
	private Writer out;
	private ServerSocket pasvSocket;
	private Socket dataSocket;
	/**
	 * Always a normalised virtual path as returned by virtualPath, starting with "/".
	 */
	private String workingDir = "/";
	/**
	 * Set by a successful RNFR and used up by the very next command.
	 */
	private File renameFrom;

	public SessionThread(Socket socket) {
		this.cmdSocket = socket;
	}

	public void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					cmdSocket.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(cmdSocket.getOutputStream(), "UTF-8");
			reply("220 FTP server ready");
			String line;
			// readLine returns null when the client closes the connection, which ends the session
			// the same way QUIT does.
			while ((line = in.readLine()) != null) {
				if (!handle(line)) {
					break;
				}
			}
		} catch (IOException e) {
			// Any I/O error on the control connection ends the session here, including one caused
			// by a closeSocket call from another thread.
			com.fenneLin.util.LogWriter.logDebug("Session ended: " + e);
		} finally {
			// Both sockets are closed whatever ended the loop, so a PASV without a transfer does
			// not leave a listening port open.
			closeDataSocket();
			closeSocket();
		}
	}

	public void closeSocket() {
		try {
			cmdSocket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Synchronized because another thread may call it while this session is blocked in accept or
	 * in a copy. Closing the sockets makes those calls throw, which aborts the transfer.
	 */
	public synchronized void closeDataSocket() {
		try {
			if (dataSocket != null) {
				dataSocket.close();
			}
		} catch (IOException e) {
		}
		try {
			if (pasvSocket != null) {
				pasvSocket.close();
			}
		} catch (IOException e) {
		}
		dataSocket = null;
		pasvSocket = null;
	}

	private void reply(String text) throws IOException {
		out.write(text + "\r\n");
		out.flush();
	}

	/** Handles one command line; returns false when the session should end. */
	private boolean handle(String line) throws IOException {
		int space = line.indexOf(' ');
		// The verb is upper-cased with Locale.US so the device locale cannot change letters such
		// as i. The argument keeps its case and everything after the first space, spaces included.
		String cmd = (space < 0 ? line : line.substring(0, space)).toUpperCase(Locale.US);
		String arg = space < 0 ? "" : line.substring(space + 1);
		// A rename source only holds for the command right after RNFR
		if (!cmd.equals("RNTO")) {
			renameFrom = null;
		}
		if (cmd.equals("USER")) {
			reply("331 Send any password");
		} else if (cmd.equals("PASS")) {
			reply("230 Logged in");
		} else if (cmd.equals("SYST")) {
			reply("215 UNIX Type: L8");
		} else if (cmd.equals("TYPE")) {
			reply("200 Type set (all transfers are binary)");
		} else if (cmd.equals("NOOP")) {
			reply("200 OK");
		} else if (cmd.equals("OPTS") && arg.toUpperCase(Locale.US).startsWith("UTF8")) {
			reply("200 UTF8 always on");
		} else if (cmd.equals("PWD") || cmd.equals("XPWD")) {
			reply("257 \"" + workingDir + "\" is the current directory");
		} else if (cmd.equals("CWD") || cmd.equals("CDUP")) {
			// CDUP is handled as CWD "..". At the root virtualPath keeps "/", so CDUP there
			// succeeds and stays at "/".
			String path = virtualPath(cmd.equals("CDUP") ? ".." : arg);
			File dir = toFile(path);
			if (dir != null && dir.isDirectory()) {
				// The normalised path is stored, never the raw argument.
				workingDir = path;
				reply("250 Directory changed to " + path);
			} else {
				reply("550 No such directory");
			}
		} else if (cmd.equals("PASV")) {
			openPassive();
		} else if (cmd.equals("LIST") || cmd.equals("NLST")) {
			list(arg, cmd.equals("NLST"));
		} else if (cmd.equals("RETR")) {
			// toFile returns null for paths outside the root, and these get the same 550 as a
			// missing file.
			File file = toFile(virtualPath(arg));
			if (file == null || !file.isFile()) {
				reply("550 No such file");
				return true;
			}
			InputStream fis;
			try {
				fis = new FileInputStream(file);
			} catch (IOException e) {
				reply("550 Cannot read file");
				return true;
			}
			try {
				// The file stream is closed even when transfer fails or no data connection is
				// made.
				transfer(fis, null);
			} finally {
				fis.close();
			}
		} else if (cmd.equals("STOR")) {
			File file = toFile(virtualPath(arg));
			if (file == null || file.isDirectory()) {
				reply("550 Cannot write file");
				return true;
			}
			OutputStream fos;
			try {
				// The target is opened, and so created or truncated, before the data connection is
				// accepted. A missing parent folder makes this throw and gives 550.
				fos = new FileOutputStream(file);
			} catch (IOException e) {
				reply("550 Cannot write file");
				return true;
			}
			try {
				transfer(null, fos);
			} finally {
				fos.close();
			}
		} else if (cmd.equals("SIZE")) {
			File file = toFile(virtualPath(arg));
			if (file != null && file.isFile()) {
				reply("213 " + file.length());
			} else {
				reply("550 No such file");
			}
		} else if (cmd.equals("MKD") || cmd.equals("XMKD")) {
			String path = virtualPath(arg);
			File dir = toFile(path);
			// mkdir creates only the last path component, so a missing parent gives 550.
			if (dir != null && dir.mkdir()) {
				reply("257 \"" + path + "\" created");
			} else {
				reply("550 Cannot create directory");
			}
		} else if (cmd.equals("RMD") || cmd.equals("XRMD")) {
			// File.delete removes only empty directories, so a directory with contents gets 550.
			File dir = toFile(virtualPath(arg));
			// The root itself is never removed
			if (dir != null && dir.isDirectory() && !virtualPath(arg).equals("/") && dir.delete()) {
				reply("250 Directory removed");
			} else {
				reply("550 Cannot remove directory");
			}
		} else if (cmd.equals("DELE")) {
			File file = toFile(virtualPath(arg));
			if (file != null && file.isFile() && file.delete()) {
				reply("250 File deleted");
			} else {
				reply("550 Cannot delete file");
			}
		} else if (cmd.equals("RNFR")) {
			File file = toFile(virtualPath(arg));
			// The root is refused as a rename source; any other existing file or folder is
			// remembered for RNTO.
			if (file != null && file.exists() && !virtualPath(arg).equals("/")) {
				renameFrom = file;
				reply("350 Send the new name");
			} else {
				renameFrom = null;
				reply("550 No such file");
			}
		} else if (cmd.equals("RNTO")) {
			File to = toFile(virtualPath(arg));
			// An existing target is refused, so RNTO never overwrites anything.
			if (renameFrom != null && to != null && !to.exists() && renameFrom.renameTo(to)) {
				reply("250 Renamed");
			} else {
				reply("550 Rename failed");
			}
			// Cleared in every case, so a second RNTO needs a new RNFR.
			renameFrom = null;
		} else if (cmd.equals("QUIT")) {
			reply("221 Goodbye");
			return false;
		} else {
			reply("502 Command not implemented");
		}
		return true;
	}

	/**
	 * Resolves arg against the working directory into a clean "/"-based path; ".." stops at "/".
	 */
	private String virtualPath(String arg) {
		// Example: with workingDir /books, "../a/./b" becomes /books/../a/./b and normalises to
		// /a/b. "../../.." from /books gives "/".
		String path = arg.startsWith("/") ? arg : workingDir + "/" + arg;
		LinkedList<String> parts = new LinkedList<String>();
		for (String part : path.split("/")) {
			if (part.length() == 0 || part.equals(".")) {
				continue;
			}
			if (part.equals("..")) {
				if (!parts.isEmpty()) {
					parts.removeLast();
				}
			} else {
				parts.add(part);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append('/').append(part);
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	/** The file for a virtual path, or null when it would lie outside the root. */
	private File toFile(String virtualPath) throws IOException {
		File root = Globals.getChrootDir();
		// The virtual path is appended to the root, so its leading "/" does no harm. The canonical
		// paths then resolve symbolic links before the containment check.
		File file = new File(root, virtualPath);
		String rootPath = root.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The separator is appended so that root "/sd/x" does not accept "/sd/x2/a".
		String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
		if (filePath.equals(rootPath) || filePath.startsWith(prefix)) {
			// The File returned is root plus virtual path, not the canonical form.
			return file;
		}
		return null;
	}

	private void openPassive() throws IOException {
		// A new PASV drops any earlier data sockets, so only the latest passive port stays open.
		closeDataSocket();
		// The reply names the address the client reached us on, which is the wifi address on a
		// device.
		InetAddress addr = cmdSocket.getLocalAddress();
		byte[] ip = addr.getAddress();
		// A 227 reply has room for only four address bytes, so an IPv6 control connection cannot
		// be described in it.
		if (ip.length != 4) {
			reply("425 Passive mode needs an IPv4 connection");
			return;
		}
		// Port 0 lets the system pick a free port, and the backlog of 1 allows one pending client.
		// The socket is bound to the same local address as the control connection.
		ServerSocket socket = new ServerSocket(0, 1, addr);
		synchronized (this) {
			pasvSocket = socket;
		}
		int port = socket.getLocalPort();
		// The port is sent as a high byte and a low byte: port 50000 is sent as 195,80, since
		// 195*256+80 = 50000. The & 255 turns Java's signed address bytes into 0..255.
		reply("227 Entering Passive Mode (" + (ip[0] & 255) + "," + (ip[1] & 255) + ","
				+ (ip[2] & 255) + "," + (ip[3] & 255) + "," + (port >> 8) + ","
				+ (port & 255) + ")");
	}

	/** Sends 150, waits for the client on the passive socket and returns the data connection. */
	private Socket acceptData() throws IOException {
		ServerSocket socket;
		synchronized (this) {
			// Read under the lock because closeDataSocket may clear it from another thread.
			socket = pasvSocket;
		}
		if (socket == null) {
			reply("425 Use PASV first");
			return null;
		}
		reply("150 Opening data connection");
		try {
			socket.setSoTimeout(DATA_TIMEOUT);
			Socket data = socket.accept();
			synchronized (this) {
				dataSocket = data;
			}
			return data;
		} catch (IOException e) {
			// A timeout after DATA_TIMEOUT or a closed socket ends up here. The passive socket is
			// closed, so the client must send PASV again.
			closeDataSocket();
			reply("425 Cannot open data connection");
			return null;
		}
	}

	/**
	 * Copies fileIn over the data connection, or the data connection into fileOut, then closes
	 * the data connection and replies 226.
	 */
	private void transfer(InputStream fileIn, OutputStream fileOut) throws IOException {
		Socket data = acceptData();
		if (data == null) {
			return;
		}
		boolean ok = true;
		try {
			// The direction follows which stream is given. With fileIn (RETR) the file goes out
			// over the socket; otherwise (STOR) the socket is read into fileOut until the client
			// closes its side.
			InputStream in = fileIn != null ? fileIn : data.getInputStream();
			OutputStream os = fileIn != null ? data.getOutputStream() : fileOut;
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
			os.flush();
		} catch (IOException e) {
			// A failed copy still closes the data connection and answers 426; the session itself
			// goes on.
			ok = false;
		}
		// Closing the data socket marks end of file for the client and also drops the passive
		// socket, so every transfer uses a PASV of its own.
		closeDataSocket();
		reply(ok ? "226 Transfer complete" : "426 Transfer aborted");
	}

	private void list(String arg, boolean namesOnly) throws IOException {
		// Options such as "-la" are skipped; what is left is the path.
		String path = arg.trim();
		// Example: "-la /books" drops "-la" and lists /books. "-la" alone leaves "", which
		// resolves to the working directory.
		while (path.startsWith("-")) {
			int space = path.indexOf(' ');
			path = space < 0 ? "" : path.substring(space + 1).trim();
		}
		File target = toFile(virtualPath(path));
		if (target == null || !target.exists()) {
			reply("550 No such file or directory");
			return;
		}
		// A plain file is listed as a single line. listFiles returns null on an I/O error, which
		// gives an empty listing.
		File[] files = target.isDirectory() ? target.listFiles() : new File[] { target };
		StringBuilder sb = new StringBuilder();
		if (files != null) {
			for (File f : files) {
				if (namesOnly) {
					sb.append(f.getName());
				} else {
					sb.append(listLine(f));
				}
				sb.append("\r\n");
			}
		}
		// The listing is built before the data connection opens, so a missing path is reported
		// without opening one.
		Socket data = acceptData();
		if (data == null) {
			return;
		}
		boolean ok = true;
		try {
			OutputStream os = data.getOutputStream();
			// Names are sent as UTF-8, the same encoding as the control connection.
			os.write(sb.toString().getBytes("UTF-8"));
			os.flush();
		} catch (IOException e) {
			ok = false;
		}
		closeDataSocket();
		reply(ok ? "226 Transfer complete" : "426 Transfer aborted");
	}

	/** One "ls -l" style line, e.g. "-rw-r--r-- 1 ftp ftp 1024 Mar 05 14:30 a.txt". */
	private static String listLine(File f) {
		long modified = f.lastModified();
		String pattern = System.currentTimeMillis() - modified > YEAR / 2 ? "MMM dd  yyyy" : "MMM dd HH:mm";
		String date = new SimpleDateFormat(pattern, Locale.US).format(new Date(modified));
		// Permissions, link count and owner are fixed text. Only the type, size, date and name
		// come from the file, and directories always show size 0.
		return (f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--") + " 1 ftp ftp "
				+ (f.isDirectory() ? 0 : f.length()) + " " + date + " " + f.getName();
	}
}
