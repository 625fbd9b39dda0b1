/*
 * Drives the desktop frame through Gui, which starts it once and keeps it in a static field, so
 * every test in the run shares one desktop, its static menus and its configuration file. Tests
 * therefore read the state they depend on, such as a flag's current value or the next window
 * number, rather than assuming defaults. Dialog-opening actions go through Gui.withDialog, which
 * answers each modal dialog from the test thread while the event thread stays blocked in it.
 */
package belrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

class JCFrameTest {

	@Test
	void startShowsTheDesktopMenusAndWritesTheDefaultConfiguration() throws Exception {
		// start empties the user directory first, so the configuration compared below must have
		// been freshly written from defaultConfig.
		JCFrame f = Gui.start();
		assertTrue(f.isShowing());
		List<String> menus = new ArrayList<>();
		for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) menus.add(f.getJMenuBar().getMenu(i).getText());
		assertEquals(Arrays.asList("File", "Window", "Toplevel", "Encoding", "Help"), menus);
		assertEquals(Arrays.asList(JCFrame.defaultConfig), Gui.config());
	}

	@Test
	void helpOpensEachManualPageThroughCamlHelp() throws Exception {
		// Deleted first so that a file left by an earlier run cannot end the wait below; the test
		// expects one line per help item, in click order.
		File opened = new File("target/opened-pages");
		opened.delete();
		Gui.click("Help", "OCaml help");
		Gui.waitFor(opened::exists);
		Gui.click("Help", "Caml-Light help");
		// readAllLines can fail while the file is still being written, so a failure counts as not
		// ready yet and the poll goes on.
		Gui.waitFor(() -> { try { return Files.readAllLines(opened.toPath()).size() == 2; } catch (Exception e) { return false; } });
		String dir = Gui.desktop().dir;
		assertEquals(Arrays.asList(dir + "/ocaml/htmlman/index.html", dir + "/caml-light/man-caml/index.html"),
			Files.readAllLines(opened.toPath()));
		// Beyond the recorded paths, both index pages must really exist under the desktop's dir.
		assertTrue(new File(dir, "ocaml/htmlman/index.html").isFile() && new File(dir, "caml-light/man-caml/index.html").isFile());
	}

	/**
	 * Opens a file through File > Open...; topDelayed set to true means the new window starts no
	 * toplevel, matching newWindow(false). The click runs on the event thread and the chooser is
	 * answered with the file.
	 */
	static void open(File file) throws Exception {
		JCFrame f = Gui.desktop();
		JCFrame.topDelayed = true;
		Gui.withDialog(() -> Gui.item(f.getJMenuBar(), "File", "Open...").doClick(), Gui.choose(file));
	}

	@Test
	void newWindowsAreNumberedAndTheWindowMenuBringsEachForward() throws Exception {
		JCInternalFrame a = Gui.newWindow(false), b = Gui.newWindow(false);
		// The window counter is shared by every test, so the number is read from the title:
		// "Untitled7.ml" gives 7, and the next window must then be "Untitled8.ml".
		int n = Integer.parseInt(a.getTitle().replaceAll("\\D", ""));
		assertEquals("Untitled" + n + ".ml", a.getTitle());
		assertEquals("Untitled" + (n + 1) + ".ml", b.getTitle());
		// Iconifying a first shows that its Window menu item restores it as well as selecting it.
		Gui.onEdt(() -> { a.setIcon(true); return null; });
		Gui.click("Window", a.getTitle());
		assertFalse(a.isIcon());
		Gui.click("Window", b.getTitle());
		assertTrue(b.isSelected());
		Gui.click("Window", a.getTitle());
		assertTrue(a.isSelected());
	}

	@Test
	void openLoadsAFileOnceDetectsUtf8AndListsItFirstInRecentFiles() throws Exception {
		File file = File.createTempFile("open", ".ml");
		// Written as UTF-8, so each accented letter takes two bytes and the window must detect
		// that encoding to show the text unchanged.
		Files.write(file.toPath(), "let s = \"\u00e9t\u00e9\";;\n".getBytes(StandardCharsets.UTF_8));
		open(file);
		JCInternalFrame w = Gui.newestWindow();
		assertEquals(file.getPath(), w.getTitle());
		assertEquals("let s = \"\u00e9t\u00e9\";;\n", w.textArea1.getText());
		assertTrue(w.utf8EncodingMenuItem.getState());
		assertEquals(file.getPath(), JCFrame.recentFilesMenu.getItem(0).getText());
		// The menu lists the newest file first, while the RecentFiles file keeps it as its last
		// line.
		List<String> recent = Files.readAllLines(Paths.get(JCFrame.jcUserDir, "RecentFiles"));
		assertEquals(file.getPath(), recent.get(recent.size() - 1));
		int windows = JCFrame.windowMenu.getItemCount();
		// Opening the same file again must reuse its window, so the Window menu keeps its count.
		open(file);
		assertEquals(windows, JCFrame.windowMenu.getItemCount());
	}

	@Test
	void aRecentFileThatVanishedIsReportedAndDropped() throws Exception {
		File file = File.createTempFile("gone", ".ml");
		// Opening puts the file in the recent list; deleting it afterwards leaves a recent item
		// that points at nothing.
		open(file);
		file.delete();
		// The recent item's click reports "File not found" in an option pane, answered with OK,
		// after which the path must be gone from both the menu and the RecentFiles file.
		Gui.withDialog(() -> JCFrame.recentFilesMenu.getItem(0).doClick(), d -> {
			assertEquals("File not found", Gui.find(d, JOptionPane.class).getMessage());
			Gui.find(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
		});
		for (int i = 0; i < JCFrame.recentFilesMenu.getItemCount(); i++)
			assertFalse(JCFrame.recentFilesMenu.getItem(i).getText().equals(file.getPath()));
		assertFalse(Files.readAllLines(Paths.get(JCFrame.jcUserDir, "RecentFiles")).contains(file.getPath()));
	}

	@Test
	void toplevelAndEncodingChoicesAreSaved() throws Exception {
		// config() returns the configuration file's lines, and JCFrame's underscore constants
		// serve as indexes into that list.
		Gui.click("Toplevel", "OCaml");
		assertEquals("6", Gui.config().get(JCFrame._TOPLEVEL));
		Gui.click("Toplevel", "Caml-Light");
		assertEquals("5", Gui.config().get(JCFrame._TOPLEVEL));
		assertTrue(JCFrame.camllightMenuItem.getState() && !JCFrame.ocamlMenuItem.getState());
		// Read rather than assumed, since earlier tests may have left it either way; "Don't start"
		// toggles it, and the second click restores it.
		String delayed = Gui.config().get(JCFrame._TOPDELAYED);
		Gui.click("Toplevel", "Don't start");
		assertEquals(String.valueOf(!Boolean.parseBoolean(delayed)), Gui.config().get(JCFrame._TOPDELAYED));
		Gui.click("Toplevel", "Don't start");
		Gui.click("Encoding", "UTF-8");
		assertEquals("12", Gui.config().get(JCFrame._ENCODING));
		assertTrue(JCFrame.utf8EncodingMenuItem.getState() && !JCFrame.unixEncodingMenuItem.getState());
		Gui.click("Encoding", "Unix");
		assertEquals("9", Gui.config().get(JCFrame._ENCODING));
		String auto = Gui.config().get(JCFrame._AUTO);
		Gui.click("Encoding", "Auto");
		assertEquals(String.valueOf(!Boolean.parseBoolean(auto)), Gui.config().get(JCFrame._AUTO));
		Gui.click("Encoding", "Auto");
		// Selecting and unselecting the recent menu exercises its handler; the scan of
		// /proc/self/fd then checks that no open descriptor still points at the configuration or
		// RecentFiles file after these saves and reads.
		Gui.onEdt(() -> { JCFrame.recentFilesMenu.setSelected(true); JCFrame.recentFilesMenu.setSelected(false); return null; });
		List<String> open = new ArrayList<>();
		for (File fd : new File("/proc/self/fd").listFiles())
			try { open.add(Files.readSymbolicLink(fd.toPath()).toString()); } catch (java.io.IOException gone) {}
		for (String name : Arrays.asList(JCFrame.JAVACAMLCONFIG, "RecentFiles"))
			assertFalse(open.contains(new File(JCFrame.jcUserDir, name).getCanonicalPath()), open.toString());

		JCFrame f = Gui.desktop();
		Gui.withDialog(() -> Gui.item(f.getJMenuBar(), "Toplevel", "New Caml Distribution...").doClick(),
			Gui.answer(JOptionPane.YES_OPTION));
		// Reset at once so that later tests do not run with the flag raised.
		assertTrue(JCFrame.camlnew);
		JCFrame.camlnew = false;
		// Both files are created empty; Default configuration then asks two questions, answered
		// yes then no, and the test expects camlbase.txt gone and ocamlbase.txt kept, with delete
		// both checking and cleaning up.
		File caml = new File(JCFrame.jcUserDir, "camlbase.txt"), ocaml = new File(JCFrame.jcUserDir, "ocamlbase.txt");
		caml.createNewFile();
		ocaml.createNewFile();
		Gui.withDialog(() -> Gui.item(f.getJMenuBar(), "Toplevel", "Default configuration").doClick(),
			Gui.answer(JOptionPane.YES_OPTION), Gui.answer(JOptionPane.NO_OPTION));
		assertFalse(caml.exists());
		assertTrue(ocaml.delete());
	}

	@Test
	void closingTheDesktopClosesEveryWindowAndItsToplevel() throws Exception {
		JCInternalFrame w = JCInternalFrameTest.ocamlWindow();
		File link = new File(JCFrame.jcUserDir, "camltop" + w.uid);
		JCFrame f = Gui.desktop();
		// onLeaving may show modal dialogs, so it is queued with invokeLater; the wait answers
		// each showing dialog with NO until none shows and no internal frame is left.
		javax.swing.SwingUtilities.invokeLater(f::onLeaving);
		Gui.waitFor(() -> {
			javax.swing.JDialog d = Gui.showingDialog();
			if (d != null) Gui.find(d, JOptionPane.class).setValue(JOptionPane.NO_OPTION);
			return d == null && JCFrame.desktop.getAllFrames().length == 0;
		});
		assertEquals(0, JCFrame.windowMenu.getItemCount());
		assertFalse(w.running);
		Gui.waitFor(() -> !link.exists());
		// A file named like a toplevel link but with an extra suffix; linksRemover, run directly,
		// must remove it too.
		File leftover = new File(JCFrame.jcUserDir, "camltop" + JCFrame.UID + "x");
		leftover.createNewFile();
		new JCFrame.linksRemover().run();
		Gui.waitFor(() -> !leftover.exists());
	}
}
