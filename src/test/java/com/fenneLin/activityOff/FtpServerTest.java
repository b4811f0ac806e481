package com.fenneLin.activityOff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.*;
import android.net.wifi.*;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenneLin.application.MyApplication;
import com.fenneLin.importer.GlobalState;
import com.fenneLin.swiftp.Defaults;

import org.apache.commons.net.ftp.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.Arrays;

/** The FTP server as the file manager's FTP button starts it, driven by an FTP client over loopback. */
@RunWith(RobolectricTestRunner.class)
public class FtpServerTest {
	private Context app;
	private File root;
	private ActivityController<FtpServer> screen;
	private ServiceController<FTPServerService> service;

	@Before
	public void setUp() throws Exception {
		app = MyApplication.getInstance();
		root = Environment.getExternalStorageDirectory();
		// Every test starts with Wi-Fi connected, because open expects the server to come up and
		// show a loopback URL.
		setWifi(true);
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy(); // frees the static server thread for the next test
		if (screen != null && !screen.get().isDestroyed())
			screen.pause().stop().destroy();
	}

	/** Wi-Fi "T" at 127.0.0.1, so the URL on screen is this machine. */
	private void setWifi(boolean connected) throws Exception {
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		// The screen shows the SSID with its quotes, giving 无线网络【"T"】 in the first test.
		shadowOf(wi).setSSID("T");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
		// Both the detailed and the simple network state are set to match, so either view of the
		// connection agrees.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
						connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true,
						connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Opens the screen from the intent, runs the service it asked for and waits for the URL. */
	private FtpServer open(Intent intent) throws Exception {
		screen = Robolectric.buildActivity(FtpServer.class, intent).setup();
		// The screen's startService call is only recorded; the next recorded service must be
		// FTPServerService.
		Intent started = shadowOf((Application) app).getNextStartedService();
		assertEquals(FTPServerService.class.getName(), started.getComponent().getClassName());
		// Flags 0 and start id 1; the second-start test later sends start id 2 to the same
		// controller.
		service = Robolectric.buildService(FTPServerService.class, started).create().startCommand(0, 1);
		// The screen is first told before the bind, with the last run's port
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& (service.get().listenSocket == null || !service.get().listenSocket.isBound());)
			Thread.sleep(20);
		waitFor(screen.get(), R.id.ftpaddr_tv, "ftp://127.0.0.1:" + FTPServerService.getPortNumber());
		assertEquals("FTP服务创建成功", text(screen.get(), R.id.ftpstate_tv));
		return screen.get();
	}

	private static String text(FtpServer s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	private static void waitFor(FtpServer s, int id, String expected) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Each round idles the main looper, so messages the server thread posted to the screen get
		// handled while waiting.
		while (!text(s, id).equals(expected) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(expected, text(s, id));
	}

	private FTPClient login() throws IOException {
		FTPClient c = new FTPClient();
		// UTF-8 control encoding lets names such as 书.txt cross the control connection intact;
		// binary type below keeps every byte unchanged.
		c.setControlEncoding("UTF-8");
		c.setDefaultTimeout(5000);
		c.setDataTimeout(java.time.Duration.ofSeconds(5));
		c.connect("127.0.0.1", FTPServerService.getPortNumber());
		assertTrue(c.login("anonymous", "a@b"));
		// Passive mode makes the client open the data connection, to the address the server
		// announces in its PASV reply.
		c.enterLocalPassiveMode();
		c.setFileType(FTP.BINARY_FILE_TYPE);
		return c;
	}

	/** The file manager tab inside the bottom tabs. */
	private static Fileman fileman() {
		// A fresh BottomTab is built first, so the file manager has its tab parent during setup
		// and reads the current folder at that moment.
		BottomTab tab = Robolectric.buildActivity(BottomTab.class).setup().get();
		ActivityController<Fileman> fc = Robolectric.buildActivity(Fileman.class);
		shadowOf(fc.get()).setParent(tab);
		return fc.setup().get();
	}

	@Test
	public void fileManagerFtpButtonStartsServerAndShowsItsUrl() throws Exception {
		Fileman fileman = fileman();
		fileman.findViewById(R.id.ftp_imgbtn).performClick();
		FtpServer s = open(shadowOf(fileman).getNextStartedActivity());

		// The chosen port is never below 1024.
		assertTrue(FTPServerService.getPortNumber() >= 1024);
		assertEquals("无线网络【\"T\"】", text(s, R.id.wifiname_tv));
		login().disconnect();
	}

	@Test
	public void pcClientWorksInTheRootAndUploadsShowInFileManager() throws Exception {
		open(new Intent(app, FtpServer.class));
		FTPClient c = login();
		// The FTP root is the external storage directory, so this folder is created at root/books
		// on disk.
		assertTrue(c.makeDirectory("books"));
		assertTrue(c.changeWorkingDirectory("books"));
		assertTrue(c.storeFile("书.txt", new ByteArrayInputStream("第一章".getBytes("UTF-8"))));
		assertEquals(227, c.pasv());
		// The PASV reply carries the address as comma-separated octets, so the announced address
		// must be the loopback one.
		assertTrue(c.getReplyString().contains("(127,0,0,1,"));
		FTPFile[] list = c.listFiles();
		assertEquals("书.txt", list[0].getName());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// An absolute path is resolved from the FTP root, not from the current folder.
		assertTrue(c.retrieveFile("/books/书.txt", got));
		assertEquals("第一章", got.toString("UTF-8"));
		c.disconnect();
		assertEquals("第一章", new String(Files.readAllBytes(new File(root, "books/书.txt").toPath()), "UTF-8"));

		GlobalState.currentPath = root.getAbsolutePath() + "/books/";
		// The file manager built here lists the new current folder, so the uploaded file appears
		// among its rows.
		assertTrue(fileman().items.toString().contains("name=书.txt"));
	}

	@Test
	public void closeButtonStopsServerAndFreesPort() throws Exception {
		FtpServer s = open(new Intent(app, FtpServer.class));
		int port = FTPServerService.getPortNumber();
		s.findViewById(R.id.toolbar_left_btn).performClick();
		assertTrue(s.isFinishing());
		// The stop request is recorded only when the finishing screen is destroyed, so the screen
		// is destroyed before the check.
		screen.pause().stop().destroy();
		Intent stopped = shadowOf((Application) app).getNextStoppedService();
		assertEquals(FTPServerService.class.getName(), stopped.getComponent().getClassName());
		service.destroy(); // what stopService does on a device
		service = null;
		assertFalse(FTPServerService.isRunning());
		// Connecting to the old port must throw; reaching fail means something still listens
		// there.
		try (Socket sock = new Socket()) {
			sock.connect(new InetSocketAddress("127.0.0.1", port), 2000);
			fail("port still open");
		} catch (IOException expected) {
		}
	}

	@Test
	public void secondStartKeepsTheRunningServerWithoutWaiting() throws Exception {
		open(new Intent(app, FtpServer.class));
		long start = System.currentTimeMillis();
		service.startCommand(0, 2);
		// A second start command must return within 5 s, and the running server must still accept
		// a login afterwards.
		assertTrue(System.currentTimeMillis() - start < 5000);
		login().disconnect();
	}

	@Test
	public void losingWifiOrTheCardStopsServer() throws Exception {
		FtpServer s = open(new Intent(app, FtpServer.class));
		setWifi(false);
		// The screen's receiver sees Wi-Fi gone, shows the stopped state with the zero address,
		// and requests the stop recorded below.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(s, R.id.ftpstate_tv, "FTP服务已停止");
		assertEquals("无线网络【无】", text(s, R.id.wifiname_tv));
		assertEquals("ftp://0.0.0.0", text(s, R.id.ftpaddr_tv));
		assertEquals(FTPServerService.class.getName(),
				shadowOf((Application) app).getNextStoppedService().getComponent().getClassName());

		// The unmount broadcast makes the service stop itself, which the shadow records.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(root)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// Back is handled by the screen itself: it returns true and finishes.
		assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(s.isFinishing());
	}

	@Test
	public void busyPortMovesToTheNextOne() throws Exception {
		// If the bind fails, something else already holds the default port; either way it is
		// taken, and the server must settle on one of the next nine ports.
		ServerSocket busy = new ServerSocket();
		try {
			busy.bind(new InetSocketAddress("127.0.0.1", Defaults.portNumber));
		} catch (IOException alreadyBusy) {
		}
		try {
			open(new Intent(app, FtpServer.class));
			int port = FTPServerService.getPortNumber();
			assertTrue(port > Defaults.portNumber && port < Defaults.portNumber + 10);
			login().disconnect();
		} finally {
			busy.close();
		}
	}

	@Test
	public void navigationStaysInsideTheRoot() throws Exception {
		File outside = new File(root.getParentFile(), "outside");
		outside.mkdir();
		// A symbolic link inside the root points to a folder outside it.
		Files.createSymbolicLink(new File(root, "link").toPath(), outside.toPath());
		new File(root, "a").mkdir();
		open(new Intent(app, FtpServer.class));
		FTPClient c = login();
		// Any user name is asked for a password (331), and any password is accepted (230).
		assertEquals(331, c.user("x"));
		assertEquals(230, c.pass("y"));
		assertTrue(c.changeWorkingDirectory("a"));
		assertEquals("/a", c.printWorkingDirectory());
		assertTrue(c.changeToParentDirectory());
		// Going up past the root stops at "/" rather than failing.
		assertTrue(c.changeWorkingDirectory("../../.."));
		assertEquals("/", c.printWorkingDirectory());
		// Entering the link is refused with 550, a missing folder is refused without moving, and
		// RETR through the link also gets 550.
		assertFalse(c.changeWorkingDirectory("link"));
		assertEquals(550, c.getReplyCode());
		assertFalse(c.changeWorkingDirectory("missing"));
		assertEquals("/", c.printWorkingDirectory());
		assertEquals(550, c.sendCommand("RETR", "link/x"));
		assertEquals(502, c.sendCommand("SITE", "CHMOD 777 a"));
		c.disconnect();
	}

	@Test
	public void fileCommandsAndTheirReplies() throws Exception {
		File f = new File(root, "old.txt");
		Files.write(f.toPath(), "hello".getBytes());
		f.setLastModified(System.currentTimeMillis() - 60000);
		open(new Intent(app, FtpServer.class));
		FTPClient c = login();
		// Splitting into at most six fields keeps the date and name together in the last one; the
		// five before it are permissions, link count, owner, group and size.
		String[] raw = c.listFiles("old.txt")[0].getRawListing().split(" +", 6);
		assertArrayEquals(new String[] { "-rw-r--r--", "1", "ftp", "ftp", "5" }, Arrays.copyOf(raw, 5));
		// The file was dated a minute ago, so the listing uses the month, day and time-of-day form
		// before the name.
		assertTrue(raw[5].matches("[A-Z][a-z]{2} \\d\\d \\d\\d:\\d\\d old\\.txt"));

		// All 256 byte values must survive the upload and download unchanged in binary mode.
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++)
			all[i] = (byte) i;
		assertTrue(c.storeFile("bin", new ByteArrayInputStream(all)));
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		assertTrue(c.retrieveFile("bin", back));
		assertArrayEquals(all, back.toByteArray());
		assertFalse(c.retrieveFile("none", new ByteArrayOutputStream()));

		assertTrue(c.rename("old.txt", "new.txt"));
		assertTrue(new File(root, "new.txt").isFile() && !f.exists());
		assertFalse(c.rename("none", "x"));
		// RNTO without a successful RNFR just before it gets 550.
		assertEquals(550, c.sendCommand("RNTO", "y"));

		assertTrue(c.makeDirectory("d"));
		// Creating an existing folder or removing the root gets 550, and deleting a file twice
		// gets 550 the second time.
		assertEquals(550, c.mkd("d"));
		assertEquals(550, c.rmd("/"));
		assertTrue(c.removeDirectory("d"));
		assertTrue(c.deleteFile("new.txt"));
		assertEquals(550, c.dele("new.txt"));
		assertTrue(c.logout());
		c.disconnect();
		assertFalse(new File(root, "d").exists());
	}
}
