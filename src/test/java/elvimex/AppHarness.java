package elvimex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program once per JVM as main() does (main() on a thread of its own,
 * run from the project root), with a temporary user.home so that the preferences and registration
 * files are fresh, and the startup version check switched off in the preferences file.
 */
public final class AppHarness {
	/**
	 * Set once per JVM, so later test classes reuse the running program.
	 */
	private static boolean started;

	private AppHarness() {
	}

	/** Starts the program if needed and returns it once its main window is up. */
	public static synchronized ElviMex start() throws Exception {
		// Also checks app so a program already started in this JVM is not launched twice.
		if (!started && ElviMex.app == null) {
			Path home = Files.createTempDirectory("elvimex-home");
			// the folder ElviMex.getUserMadonnaDir gives on Linux
			Path dir = Files.createDirectories(home.resolve(".madonna"));
			// Writes Startup.CheckForNewVersionAtStartup=false before launch, so the preferences
			// read at startup already hold it.
			Files.writeString(dir.resolve(prefStrs.MadonnaPreferences + ".txt"),
					prefStrs.Startup + "." + prefStrs.CheckForNewVersionAtStartup + "=false\n");
			// Must be set before main runs so the program finds the temporary home.
			System.setProperty("user.home", home.toString());
			Thread t = new Thread(() -> ElviMex.main(new String[0]), "main");
			// A daemon thread, so the launched program does not keep the test JVM alive.
			t.setDaemon(true);
			t.start();
			started = true;
		}
		// Every caller waits here, not just the first, until the window shows and its File menu
		// exists. The wait fails after 60 s.
		waitFor(() -> ElviMex.app != null && ElviMex.app.isShowing() && ElviMex.app.fileMenu != null, 60000);
		return ElviMex.app;
	}

	/** Runs c on the event thread, waits for it and passes back its result or exception. */
	public static <T> T onEdt(Callable<T> c) throws Exception {
		// res[0] holds the result and res[1] the throwable. Catching inside keeps invokeAndWait
		// from wrapping it in InvocationTargetException.
		Object[] res = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				res[0] = c.call();
			} catch (Throwable ex) {
				res[1] = ex;
			}
		});
		if (res[1] instanceof Exception)
			throw (Exception) res[1];
		// Errors such as a failed assertion come back wrapped in a RuntimeException.
		if (res[1] != null)
			throw new RuntimeException((Throwable) res[1]);
		@SuppressWarnings("unchecked")
		T t = (T) res[0];
		return t;
	}

	/**
	 * Runs c on the event thread as a registered copy would: the test's own stand-in for the
	 * registration, put back afterwards. The program's gate stays as it is.
	 */
	public static <T> T registered(Callable<T> c) throws Exception {
		Registration unregistered = ElviMex.app.registration;
		ElviMex.app.registration = new Registration() {
			public boolean isValid() {
				return true;
			}
		};
		try {
			return onEdt(c);
		} finally {
			ElviMex.app.registration = unregistered;
		}
	}

	/** Waits until cond holds, failing after ms milliseconds. */
	public static void waitFor(BooleanSupplier cond, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			// The condition is checked before the clock, so one that already holds never times
			// out, even with ms 0.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(50);
		}
	}

	/**
	 * Clicks the item labelled label in menu, as the user does, on the event thread. Returns once
	 * the click has been handled, or once it waits in a modal dialog.
	 */
	public static void clickMenu(JMenu menu, String label) throws Exception {
		JMenuItem item = onEdt(() -> {
			for (Component c : menu.getMenuComponents())
				if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText()))
					return (JMenuItem) c;
			throw new AssertionError("no menu item " + label);
		});
		// invokeLater, so a modal dialog opened by the click does not block the test thread. The
		// empty onEdt task then runs after the click, or inside that dialog's event loop.
		SwingUtilities.invokeLater(() -> item.doClick(0));
		onEdt(() -> null);
	}

	/** Opens menu as the user does, so that it refreshes its items, and clicks the item labelled label. */
	public static void openAndClickMenu(JMenu menu, String label) throws Exception {
		onEdt(() -> {
			// Selecting and deselecting fires the menu's listeners, which rebuild its items.
			menu.setSelected(true);
			menu.setSelected(false);
			return null;
		});
		clickMenu(menu, label);
	}

	/** The value of the field name of o, declared in its class or a superclass. */
	public static Object field(Object o, String name) throws Exception {
		// Walks up to Object. Only a field absent from every class rethrows NoSuchFieldException.
		for (Class<?> c = o.getClass();; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException ex) {
				if (c.getSuperclass() == null)
					throw ex;
			}
	}

	/** The showing window of the given type, or null. */
	public static <T extends Window> T findWindow(Class<T> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	/** Every component of the given type inside c. */
	public static <T extends Component> List<T> findAll(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(type.cast(k));
			// Depth-first, so a parent comes before its children in the list.
			if (k instanceof Container)
				found.addAll(findAll((Container) k, type));
		}
		return found;
	}

	/** The first component of the given type inside c labelled text (any, when text is null), or null. */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (T k : findAll(c, type))
			if (text == null || k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				return k;
		return null;
	}

	/** Such a component in a showing window of the type window, or null. */
	public static <T extends Component> T findShowing(Class<? extends Window> window, Class<T> type, String text) {
		for (Window w : Window.getWindows())
			if (window.isInstance(w) && w.isShowing() && find(w, type, text) != null)
				return find(w, type, text);
		return null;
	}

	/** Waits until no run is going and the event thread has shown its results. */
	public static void waitIdle() throws Exception {
		// Both fields null means no run is in progress. The pause and the empty event-thread task
		// let queued result updates be handled first.
		waitFor(() -> ElviMex.app.rdoc == null && ElviMex.app.curEngineProcess == null, 60000);
		Thread.sleep(300);
		onEdt(() -> null);
	}

	/** Waits until idle and closes every document, as a test ends. */
	public static void closeDocuments() throws Exception {
		waitIdle();
		onEdt(() -> {
			for (Document d : ElviMex.app.getDocuments())
				d.closeDoc();
			return null;
		});
	}

	/** File > New Document, and the document it selects. */
	public static Document newDocument() throws Exception {
		clickMenu(ElviMex.app.fileMenu, cn.newDocumentStr);
		return onEdt(() -> ElviMex.app.getSelectedDoc());
	}

	/** File > New Document with equations in place of the default model. */
	public static Document newDocument(String equations) throws Exception {
		Document doc = newDocument();
		onEdt(() -> {
			doc.equationPanel.setEquations(equations);
			return null;
		});
		return doc;
	}

	/**
	 * Waits for a modal dialog (such as a JOptionPane message) to show, closes it and returns
	 * the texts of its labels and option-pane messages.
	 */
	public static String closeDialog(long ms) throws Exception {
		// Takes the first showing modal JDialog that Window.getWindows lists.
		waitFor(() -> findDialog() != null, ms);
		return onEdt(() -> {
			JDialog d = findDialog();
			List<String> texts = new ArrayList<>();
			collectTexts(d.getContentPane(), texts);
			d.dispose();
			return String.join("\n", texts);
		});
	}

	private static JDialog findDialog() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
				return (JDialog) w;
		return null;
	}

	private static void collectTexts(Container c, List<String> texts) {
		for (Component k : c.getComponents()) {
			if (k instanceof JOptionPane) {
				texts.add(String.valueOf(((JOptionPane) k).getMessage()));
				// An option pane gives its message once through getMessage; its inner labels are
				// not walked as well.
				continue;
			}
			if (k instanceof javax.swing.JLabel)
				texts.add(((javax.swing.JLabel) k).getText());
			else if (k instanceof javax.swing.text.JTextComponent)
				texts.add(((javax.swing.text.JTextComponent) k).getText());
			// Buttons are not walked, so their labels stay out of the texts.
			if (k instanceof Container && !(k instanceof AbstractButton))
				collectTexts((Container) k, texts);
		}
	}
}
