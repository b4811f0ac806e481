package com.fenneLin.bookstore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;

/**
 * Stand-in for the online cover service that CoverRequester asks (its URL is read from the
 * preference syspref_cover_url, by default "http://127.0.0.1:8181/cover"). It serves the images of
 * one folder on the loopback address:
 * <ul>
 * <li>GET or POST /cover?batch=0&name=NAME (NAME URL-encoded, UTF-8): an image of the folder whose
 * name without extension equals NAME, ignoring case, is answered with
 * {"status":{"code":0},"result":[{"covers":[{"thumb":"http://127.0.0.1:PORT/img/FILE","id":N}]}]};
 * no such image gives {"status":{"code":0},"result":[]}; a request without a name gives
 * {"status":{"code":1}}.</li>
 * <li>GET /img/FILE: the bytes of that image.</li>
 * </ul>
 * It stops by itself after lifeMillis, or on stop(). Run on this machine with
 * "java com.fenneLin.bookstore.CoverService FOLDER [PORT] [SECONDS]" (port 8181 unless given).
 */
public final class CoverService implements Runnable {
	private static final String[] IMAGE_ENDS = { ".jpg", ".jpeg", ".png", ".gif" };
	private final File folder;
	private final ServerSocket server;
	private final long deadline;
	private volatile boolean running = true;

	public CoverService(File folder, int port, long lifeMillis) throws IOException {
		this.folder = folder;
		server = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(200);
		deadline = System.currentTimeMillis() + lifeMillis;
		Thread t = new Thread(this, "CoverService");
		t.setDaemon(true);
		t.start();
	}

	/** The URL to store in syspref_cover_url. */
	public final String coverUrl() {
		return "http://127.0.0.1:" + server.getLocalPort() + "/cover";
	}

	public final void stop() {
		running = false;
	}

	@Override
	public void run() {
		try {
			while (running && System.currentTimeMillis() < deadline) {
				Socket s;
				try {
					s = server.accept();
				} catch (SocketTimeoutException e) {
					continue;
				}
				try {
					answer(s);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					s.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				server.close();
			} catch (IOException e) {
			}
		}
	}

	private void answer(Socket s) throws IOException {
		s.setSoTimeout(5000);
		InputStream in = s.getInputStream();
		// request line and headers, up to the blank line; a POST body is not needed
		StringBuilder head = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			head.append((char) c);
			if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n"))
				break;
		}
		String[] line = head.toString().split(" ");
		String target = line.length > 1 ? line[1] : "/";
		OutputStream out = s.getOutputStream();
		if (target.startsWith("/img/")) {
			File f = new File(folder, URLDecoder.decode(target.substring(5), "UTF-8"));
			if (!f.isFile() || !f.getParentFile().equals(folder)) {
				reply(out, "404 Not Found", "text/plain", new byte[0]);
				return;
			}
			byte[] data = new byte[(int) f.length()];
			FileInputStream fis = new FileInputStream(f);
			int n = 0;
			while (n < data.length && (c = fis.read(data, n, data.length - n)) > 0)
				n += c;
			fis.close();
			reply(out, "200 OK", "image/*", data);
		} else if (target.startsWith("/cover")) {
			String name = null;
			int q = target.indexOf('?');
			if (q != -1) {
				for (String p : target.substring(q + 1).split("&")) {
					if (p.startsWith("name="))
						name = URLDecoder.decode(p.substring(5), "UTF-8");
				}
			}
			String json;
			if (name == null || name.length() == 0) {
				json = "{\"status\":{\"code\":1}}";
			} else {
				File img = find(name);
				if (img == null) {
					json = "{\"status\":{\"code\":0},\"result\":[]}";
				} else {
					String thumb = "http://127.0.0.1:" + server.getLocalPort() + "/img/"
							+ java.net.URLEncoder.encode(img.getName(), "UTF-8").replace("+", "%20");
					json = "{\"status\":{\"code\":0},\"result\":[{\"covers\":[{\"thumb\":\"" + thumb
							+ "\",\"id\":" + (img.getName().hashCode() & 0x7fffffff) + "}]}]}";
				}
			}
			reply(out, "200 OK", "application/json; charset=utf-8", json.getBytes("UTF-8"));
		} else {
			reply(out, "404 Not Found", "text/plain", new byte[0]);
		}
	}

	private File find(String name) {
		File[] files = folder.listFiles();
		if (files == null)
			return null;
		for (File f : files) {
			String fn = f.getName();
			int dot = fn.lastIndexOf('.');
			if (dot <= 0 || !fn.substring(0, dot).equalsIgnoreCase(name))
				continue;
			for (String end : IMAGE_ENDS) {
				if (fn.toLowerCase().endsWith(end))
					return f;
			}
		}
		return null;
	}

	private static void reply(OutputStream out, String status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("UTF-8"));
		out.write(body);
		out.flush();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8181;
		long seconds = args.length > 2 ? Long.parseLong(args[2]) : 600;
		CoverService service = new CoverService(new File(args[0]), port, seconds * 1000);
		System.out.println("syspref_cover_url = " + service.coverUrl());
		Thread.sleep(seconds * 1000);
	}
}
