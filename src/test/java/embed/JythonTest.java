/*
 * These tests drive the shared ElviMex instance through AppHarness: a document's Jython console,
 * the application console and the socket server each get Python input, and the tests check the
 * console's text pane or the lines sent back on the socket. The application starts once for the
 * class, and every document is closed after each test, so each test starts with no documents open.
 * The console runs input in the background and answers with a prompt, so openConsole and type wait
 * for ">>> " or "... " before they act. The two server tests pick a free loopback port and hand it
 * to the server through the Jython.JythonServerPort preference.
 */
package embed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import elvimex.AppHarness;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.Features;
import elvimex.cn;

/** The Jython console of a document, the application's console (-jython) and the server. */
class JythonTest {
	/**
	 * Set once in startProgram and shared by every test in the class.
	 */
	static ElviMex app;

	@BeforeAll
	static void startProgram() throws Exception {
		app = AppHarness.start();
	}

	@AfterEach
	void closeDocuments() throws Exception {
		// The console and server tests read len(app.getDocuments()) and expect 0, which holds only
		// because this closes the previous test's documents.
		AppHarness.closeDocuments();
	}

	/** A new document with its console opened from the Scripts menu, behind the licence gate. */
	private JythonPanel openConsole() throws Exception {
		Document doc = AppHarness.newDocument();
		// the gate's state for this test only: a Full licence shows the Scripts menu
		Features.set_full(true);
		// opening the menu refreshes it: its items are enabled once a document is selected
		AppHarness.onEdt(() -> {
			app.scriptsMenu.setSelected(true);
			return null;
		});
		AppHarness.clickMenu(app.scriptsMenu, cn.consoleStr);
		// The panel exists before its interpreter does, so readiness means a console object is
		// present and the pane ends with the first ">>> " prompt.
		AppHarness.waitFor(() -> {
			JythonPanel jp = app.modelMenu.findJythonPanel(doc);
			return jp != null && jp.getJythonConsole() != null && jp.getTextPane().getText().endsWith(">>> ");
		}, 60000);
		// Looked up again because the panel found inside the wait lambda cannot be returned from
		// it.
		return app.modelMenu.findJythonPanel(doc);
	}

	/** Waits for the prompt, types line at the end of the console and presses Enter. */
	private void type(JTextPane tp, String line) throws Exception {
		// Either prompt is accepted, since "... " follows an unfinished block line; this lets the
		// continuation lines of a def be typed.
		AppHarness.waitFor(() -> tp.getText().endsWith(">>> ") || tp.getText().endsWith("... "), 10000);
		AppHarness.onEdt(() -> {
			// Moves the caret to the end first, so the line is added after the prompt and not
			// wherever the caret was left.
			tp.setCaretPosition(tp.getDocument().getLength());
			tp.replaceSelection(line);
			// Enter is sent as a KEY_PRESSED event straight to the pane; the console's key
			// handling submits the line.
			tp.dispatchEvent(new KeyEvent(tp, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			return null;
		});
	}

	@Test
	void scriptRunFromConsoleChangesParameterAndRunsModel() throws Exception {
		JythonPanel jp = openConsole();
		Document doc = jp.getDoc();
		AppHarness.onEdt(() -> {
			// The parameter change and run_single go through invokeAndWait, so they run on the
			// event thread and finish before the print line reads ka back.
			jp.editor.jEditorPane.setText("from javax.swing import SwingUtilities\n"
					+ "def go():\n"
					+ "    doc.set_param(doc.find_parm('ka').symidx, 3.0, False, True)\n"
					+ "    doc.run_single()\n"
					+ "SwingUtilities.invokeAndWait(go)\n"
					+ "print 'ka is', doc.getModel().getparam(doc.find_parm('ka').symidx)\n");
			jp.editor.setDirty(true);
			// what the editor's Run button does
			jp.editor.actionPerformed(new ActionEvent(jp.editor, ActionEvent.ACTION_PERFORMED, JythonPanel.runScriptStr));
			return null;
		});
		// A run in the list means the model ran; waitIdle then lets the event queue drain before
		// the arrays are read.
		AppHarness.waitFor(() -> doc.getTopGraph() != null && !doc.getTopGraph().get_runs().isEmpty(), 30000);
		AppHarness.waitIdle();
		double b = AppHarness.onEdt(() -> {
			// The last element of B is its value at the final time step.
			double[] a = doc.getTopGraph().get_runs().lastElement().get_array("B");
			return a[a.length - 1];
		});
		// ka = 3, kb = 1: B = 150 (e^-10 - e^-30) at TIME 10
		assertEquals(150 * (Math.exp(-10) - Math.exp(-30)), b, 1e-6);
		// The print comes after invokeAndWait returns, so its output can arrive after the run is
		// already visible.
		AppHarness.waitFor(() -> jp.getTextPane().getText().contains("ka is 3.0"), 10000);
		assertTrue(jp.getTextPane().getText().endsWith(">>> "));
	}

	@Test
	void failingScriptShowsItsOutputThenTheError() throws Exception {
		JythonPanel jp = openConsole();
		JTextPane tp = jp.getTextPane();
		AppHarness.onEdt(() -> {
			jp.editor.jEditorPane.setText("print 'before error', 10*10\n1/0\n");
			jp.editor.setDirty(true);
			// reopened, so that the menu names the current script
			app.scriptsMenu.setSelected(false);
			app.scriptsMenu.setSelected(true);
			return null;
		});
		AppHarness.clickMenu(app.scriptsMenu, "Run Script " + jp.editor.currentScriptName);
		AppHarness.waitFor(() -> tp.getText().contains("ZeroDivisionError") && tp.getText().endsWith(">>> "), 10000);
		String text = tp.getDocument().getText(0, tp.getDocument().getLength());
		// The 100 comes from 10*10, and the traceback must follow that line directly.
		int at = text.indexOf("before error 100\nTraceback");
		assertTrue(at >= 0, text);
		// "before error 100" has 16 characters plus the newline, so at + 17 is the "T" of
		// "Traceback"; the error text must be red.
		assertEquals(Color.red, StyleConstants.getForeground(tp.getStyledDocument().getCharacterElement(at + 17).getAttributes()));
	}

	@Test
	void typedBlockRunsOnceComplete() throws Exception {
		JTextPane tp = openConsole().getTextPane();
		type(tp, "def twice(a):");
		type(tp, "    return 2 * a");
		// The empty line ends the def block, so the function is defined before it is called.
		type(tp, "");
		type(tp, "print twice(21)");
		// The ZeroDivisionError appears only after every earlier line has run, so waiting for it
		// waits for the 42 as well.
		type(tp, "1/0");
		AppHarness.waitFor(() -> tp.getText().contains("ZeroDivisionError"), 10000);
		// The blank line leaves a "... " prompt, then the print is echoed after ">>> " and its
		// result 42 follows.
		assertTrue(tp.getText().contains("... \n>>> print twice(21)\n42\n>>> "), tp.getText());
	}

	@Test
	void jythonArgumentRunsScriptInApplicationConsole() throws Exception {
		Path script = Files.createTempFile("start", ".py");
		Files.writeString(script, "print 'started with', len(app.getDocuments()), 'documents'\n");
		AppHarness.onEdt(() -> {
			// Opens the application console and runs the script file in it.
			app.showSystemJythonConsole(script.toString());
			return null;
		});
		AppHarness.waitFor(() -> {
			JythonPanel jp = app.findSystemJythonPanel();
			return jp != null && jp.getTextPane().getText().contains("started with 0 documents");
		}, 60000);
	}

	/**
	 * java -jar elvimex.jar -jythonserver -jython, in a program of its own: the console opens and
	 * the server answers.
	 */
	@Test
	void serverAndConsoleStartTogether() throws Exception {
		int port;
		// Port 0 asks the system for any free port; the socket is closed again so that the server
		// can bind that port.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		// A temporary home directory gives the child program its own preferences file, which turns
		// off the version check at startup and sets the server port.
		Path home = Files.createTempDirectory("elvimex-home");
		Files.writeString(Files.createDirectories(home.resolve(".madonna")).resolve("MadonnaPreferences.txt"),
				"Startup.CheckForNewVersionAtStartup=false\nJython.JythonServerPort=" + port + "\n");
		// The child runs on the same Java with the same class path, and user.home points at the
		// temporary home; its output is discarded, so an unread pipe cannot block it.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-cp",
				System.getProperty("java.class.path"), "elvimex.ElviMex", "-jythonserver", "-jython")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			// Connection attempts are repeated until the child's server is listening.
			AppHarness.waitFor(() -> {
				try (Socket s = new Socket("127.0.0.1", port)) {
					return true;
				} catch (IOException ex) {
					return false;
				}
			}, 60000);
			try (Socket socket = new Socket("127.0.0.1", port)) {
				// With this timeout, a server that never answers fails the readLine after 60 s
				// instead of hanging the test.
				socket.setSoTimeout(60000);
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				// answered once the application's console shows its prompt
				out.println("while not app.findSystemJythonPanel() or not app.findSystemJythonPanel().getTextPane().getText().endswith('>>> '): __import__('time').sleep(0.1)");
				// The blank line ends the one-line while block: "... " answers the while line, and
				// ">>> " comes only once the loop has ended.
				out.println("");
				assertEquals("... ", in.readLine());
				assertEquals(">>> ", in.readLine());
			}
		} finally {
			// Runs in finally, so the child is stopped even when an assertion fails.
			p.destroyForcibly();
		}
	}

	@Test
	void serverRunsWhatClientSends() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		// Set before startJythonServer so that the in-process server listens on the chosen free
		// port.
		app.prefs.props.setProperty("Jython.JythonServerPort", "" + port);
		app.startJythonServer();
		try (Socket socket = new Socket("127.0.0.1", port)) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out.println("for i in range(2):");
			// Each line of an open block is answered with the continuation prompt "... ".
			assertEquals("... ", in.readLine());
			out.println("    print i * 21");
			assertEquals("... ", in.readLine());
			// The blank line runs the loop: its two printed values come first, then the ">>> "
			// prompt.
			out.println("");
			assertEquals("0", in.readLine());
			assertEquals("21", in.readLine());
			assertEquals(">>> ", in.readLine());
			out.println("len(app.getDocuments())");
			assertEquals("0", in.readLine());
		}
	}
}
