/*
 * Starts the whole program through ElviMex.main on a daemon thread, with a temporary user.home and
 * a release URL system property, and checks the version messages it shows. The tests run in
 * @Order: the first expects the start-up check's failure message, the second starts a local update
 * server as a separate Java process and triggers Help > Check Version. Both find their message by
 * scanning showing dialogs for an option pane whose message holds given text, and close it by
 * setting its value.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The version check at start-up and from Help > Check Version, against the stand-in update
 * server of stubs/updateserver.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VersionCheckTest {

	@BeforeAll
	static void startProgram() throws Exception {
		// A new home directory keeps the program's user files out of the real one.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		// nothing listens on this port, so the check at start-up finds the server down
		int port;
		// Port 0 lets the system choose a free port; the socket is closed before the URL that uses
		// it is set.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		System.setProperty("elvimex.releaseURL", "http://127.0.0.1:" + port + "/jmad/jmadrelease.html");
		// main runs on its own daemon thread, so it cannot keep the JVM alive after the tests end.
		Thread t = new Thread(() -> ElviMex.main(new String[0]), "main");
		t.setDaemon(true);
		t.start();
		// Polls every 100 ms for up to 60 s until ElviMex.app is set and showing.
		for (int i = 0; i < 600 && (ElviMex.app == null || !ElviMex.app.isShowing()); i++)
			Thread.sleep(100);
		assertTrue(ElviMex.app != null && ElviMex.app.isShowing(), "the program did not start");
	}

	@Test
	@Order(1)
	void startupCheckWithServerDownSaysItCannotConnect() throws Exception {
		JOptionPane pane = waitForMessage("Could not contact");
		assertNotNull(pane, "no message that the update server cannot be reached");
		close(pane);
		assertTrue(ElviMex.app.isShowing());
	}

	@Test
	@Order(2)
	void checkVersionFindsNewerReleaseOnServer() throws Exception {
		Path downloads = Files.createTempDirectory("downloads");
		// the installer's name carries the tag the check looks for and the version
		Files.createFile(downloads.resolve(cn.appNameStr.replace(" ", "") + "-99.1.0-linux.tar.gz"));
		// Runs the server's source file with the same Java as the tests, on port 0 and serving the
		// downloads directory; its first output line is read as its URL.
		java.lang.Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/updateserver/UpdateServer.java", "0", downloads.toString())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		try {
			String url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			assertNotNull(url, "the update server did not start");
			System.setProperty("elvimex.releaseURL", url);
			// Calls the help menu's actionPerformed with the version command on the event thread,
			// after the property is set, so the check reads the new URL.
			SwingUtilities.invokeAndWait(() -> ElviMex.app.helpMenu.actionPerformed(
					new ActionEvent(ElviMex.app.helpMenu, ActionEvent.ACTION_PERFORMED, cn.versionStr)));
			JOptionPane pane = waitForMessage("99.1.0");
			assertNotNull(pane, "the newer version on the server was not reported");
			assertTrue(ElviMex.app.newerVersionAvailable);
			close(pane);
		} finally {
			// In finally, so the server process is stopped even when an assertion fails.
			server.destroy();
		}
	}

	/** The option pane of a showing dialog whose message holds text, waiting up to 30 s. */
	static JOptionPane waitForMessage(String text) throws Exception {
		JOptionPane[] found = new JOptionPane[1];
		// Up to 300 polls of 100 ms; each scan runs on the event thread because it reads Swing
		// components.
		for (int i = 0; i < 300 && found[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						for (Component c : ((JDialog) w).getContentPane().getComponents())
							if (c instanceof JOptionPane && String.valueOf(((JOptionPane) c).getMessage()).contains(text))
								found[0] = (JOptionPane) c;
			});
		}
		return found[0];
	}

	static void close(JOptionPane pane) throws Exception {
		// Setting the value closes the option pane's dialog as its close button would.
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.CLOSED_OPTION));
	}
}
