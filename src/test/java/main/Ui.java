/*
 * Static helpers that let the JUnit thread drive Swing windows. The test thread polls with waitFor
 * while looking components up in the showing windows. Changes run on the event dispatch thread
 * through onEdt, which returns only after they are done. For a button whose action opens a modal
 * dialog, the click is queued with clickLater, and the test thread then answers the chooser with
 * choose or reads and closes the message. field reads private state of the code under test by
 * reflection.
 */
package main;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds components in the showing windows, answers modal choosers and dialogs.
 */
public class Ui {

	/**
	 * Polls every 50 ms for up to 60 seconds. fail throws an AssertionError, which ends the loop
	 * and the test.
	 */
	public static void waitFor(String _what, BooleanSupplier _condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!_condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + _what);
			}
			sleep(50);
		}
	}

	public static void sleep(long _ms) {
		try {
			Thread.sleep(_ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void onEdt(Runnable _r) {
		try {
			// invokeAndWait blocks until _r has run. An exception thrown by _r comes back wrapped
			// and is rethrown as a RuntimeException.
			SwingUtilities.invokeAndWait(_r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Walks every showing window depth-first; callers that take get(0) get the first match in
	 * Window.getWindows order.
	 */
	public static <T extends Component> List<T> all(Class<T> _type) {
		List<T> res = new ArrayList<T>();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				collect(w, _type, res);
			}
		}
		return res;
	}

	private static <T extends Component> void collect(Component _c, Class<T> _type, List<T> _res) {
		if (_type.isInstance(_c)) {
			_res.add(_type.cast(_c));
		}
		// Items in a menu's popup are not children of the JMenu, so getMenuComponents is walked
		// too, or menu items would never be found.
		if (_c instanceof javax.swing.JMenu) {
			for (Component m : ((javax.swing.JMenu) _c).getMenuComponents()) {
				collect(m, _type, _res);
			}
		}
		if (_c instanceof Container) {
			for (Component child : ((Container) _c).getComponents()) {
				collect(child, _type, _res);
			}
		}
	}

	public static <T extends Window> T window(Class<T> _type) {
		// Returns the first showing window of the type, waiting up to the waitFor limit for one to
		// appear.
		waitFor("a " + _type.getSimpleName(), () -> showing(_type) != null);
		return showing(_type);
	}

	public static <T extends Window> T showing(Class<T> _type) {
		for (Window w : Window.getWindows()) {
			if (_type.isInstance(w) && w.isShowing()) {
				return _type.cast(w);
			}
		}
		return null;
	}

	/**
	 * Clicks the enabled, showing button or menu item with this text.
	 */
	public static void click(String _text) {
		waitFor("button " + _text, () -> button(_text) != null);
		AbstractButton b = button(_text);
		onEdt(() -> b.doClick());
	}

	/**
	 * Clicks later, for buttons whose action opens a modal dialog.
	 */
	public static void clickLater(String _text) {
		waitFor("button " + _text, () -> button(_text) != null);
		AbstractButton b = button(_text);
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	public static AbstractButton button(String _text) {
		for (Window w : Window.getWindows()) {
			List<AbstractButton> res = new ArrayList<AbstractButton>();
			collect(w, AbstractButton.class, res);
			for (AbstractButton b : res) {
				// A menu item counts even when its menu is closed and the item is not showing, but
				// its window must be showing and the item enabled.
				if (_text.equals(b.getText()) && b.isEnabled() && (b.isShowing() || b instanceof JMenuItem)
						&& w.isShowing()) {
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * Approves the open file chooser with _file.
	 */
	public static void choose(File _file) {
		waitFor("a file chooser", () -> !all(JFileChooser.class).isEmpty());
		// Uses the first chooser found.
		JFileChooser chooser = all(JFileChooser.class).get(0);
		onEdt(() -> {
			chooser.setSelectedFile(_file);
			chooser.approveSelection();
		});
	}

	/**
	 * Waits for a message dialog, closes it and returns its text.
	 */
	public static String message() {
		waitFor("a message", () -> !all(JOptionPane.class).isEmpty());
		JOptionPane pane = all(JOptionPane.class).get(0);
		// getMessage returns an Object, and String.valueOf turns a null message into "null"
		// instead of throwing.
		String text = String.valueOf(pane.getMessage());
		onEdt(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		return text;
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object _o, String _name) {
		try {
			// getDeclaredField looks only at the object's own runtime class, not its superclasses;
			// a missing name becomes a RuntimeException.
			Field f = _o.getClass().getDeclaredField(_name);
			f.setAccessible(true);
			return (T) f.get(_o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void closeAll() {
		onEdt(() -> {
			// Disposes of every window, hidden ones included, so no window is left over for the
			// next test.
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}
}
