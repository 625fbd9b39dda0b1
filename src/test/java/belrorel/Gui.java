package belrorel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the desktop as a user would, on the event thread: the scratch home is the surefire
 * user.home.
 */
final class Gui {

	static JCFrame frame;

	/** Starts the program as its main does, from an empty ~/BelroRel. */
	static JCFrame start() throws Exception {
		new File(JCFrame.homeDir).mkdirs();
		File[] old = new File(JCFrame.jcUserDir).listFiles();
		if (old != null) for (File f : old) f.delete();
		onEdt(() -> { JCFrame.main(new String[0]); return null; });
		frame = (JCFrame) SwingUtilities.getWindowAncestor(JCFrame.desktop);
		return frame;
	}

	static JCFrame desktop() throws Exception {
		return frame != null ? frame : start();
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try { result[0] = c.call(); } catch (Exception e) { failure[0] = e; }
		});
		if (failure[0] != null) throw failure[0];
		@SuppressWarnings("unchecked") T t = (T) result[0];
		return t;
	}

	static JMenuItem item(JMenuBar bar, String menu, String label) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			if (!m.getText().equals(menu)) continue;
			for (int j = 0; j < m.getItemCount(); j++)
				if (m.getItem(j) != null && m.getItem(j).getText().equals(label)) return m.getItem(j);
			for (int j = 0; j < m.getItemCount(); j++)
				if (m.getItem(j) != null && m.getItem(j).getText().startsWith(label)) return m.getItem(j);
		}
		throw new AssertionError(menu + " > " + label + " not found");
	}

	/** Clicks a desktop menu item. */
	static void click(String menu, String label) throws Exception {
		JCFrame f = desktop();
		onEdt(() -> { item(f.getJMenuBar(), menu, label).doClick(); return null; });
	}

	/** File > New, with or without its toplevel; returns the new editor window. */
	static JCInternalFrame newWindow(boolean startToplevel) throws Exception {
		desktop();
		JCFrame.topDelayed = !startToplevel;
		click("File", "New");
		return newestWindow();
	}

	/** The editor window opened last, first in the Window menu. */
	static JCInternalFrame newestWindow() throws Exception {
		return onEdt(() -> ((JCFrame.wmActionClass) JCFrame.windowMenu.getItem(0).getAction()).iFrame);
	}

	/** The configuration file's lines. */
	static List<String> config() throws Exception {
		return Files.readAllLines(Paths.get(JCFrame.jcUserDir, JCFrame.JAVACAMLCONFIG));
	}

	/** Clicks an editor window's menu item. */
	static void click(JCInternalFrame w, String menu, String label) throws Exception {
		onEdt(() -> { item(w.getJMenuBar(), menu, label).doClick(); return null; });
	}

	/** Sets the input text and the selection, and lets the window find the phrase under it. */
	static void input(JCInternalFrame w, String text, int start, int end) throws Exception {
		onEdt(() -> { w.textArea1.setText(text); w.textArea1.select(start, end); return null; });
		onEdt(() -> null);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}

	/**
	 * Runs an action that opens modal dialogs, one after the other, and answers each on the event
	 * thread once it shows.
	 */
	@SafeVarargs
	static void withDialog(Runnable open, Consumer<JDialog>... answers) throws Exception {
		SwingUtilities.invokeLater(open);
		for (Consumer<JDialog> answer : answers) {
			JDialog[] dialog = new JDialog[1];
			waitFor(() -> (dialog[0] = showingDialog()) != null);
			onEdt(() -> { answer.accept(dialog[0]); return null; });
			waitFor(() -> !dialog[0].isShowing());
		}
		onEdt(() -> null);
	}

	/** Answers an option pane: YES_OPTION is also OK_OPTION. */
	static Consumer<JDialog> answer(int option) {
		return d -> find(d, JOptionPane.class).setValue(option);
	}

	/** Answers a file chooser with the given file. */
	static Consumer<JDialog> choose(File file) {
		return d -> { JFileChooser c = find(d, JFileChooser.class); c.setSelectedFile(file); c.approveSelection(); };
	}

	static JDialog showingDialog() {
		for (Window window : Window.getWindows())
			if (window instanceof JDialog && window.isShowing()) return (JDialog) window;
		return null;
	}

	/** The first component of the given type inside c. */
	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) return found;
			}
		return null;
	}
}
