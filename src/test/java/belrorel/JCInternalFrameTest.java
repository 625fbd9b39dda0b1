/*
 * Exercises an editor window: sending phrases to a running OCaml toplevel and reading its answers,
 * interrupting and stopping it, folding echoes, the Edit, File, Options and Colors menus,
 * printing, and the static helpers that strip comments and convert line ends. Tests that need a
 * toplevel get one from ocamlWindow, and most actions go through the window's own menu bar via
 * Gui. Because the desktop and its configuration are shared, tests pick the toplevel they need
 * before opening a window.
 */
package belrorel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class JCInternalFrameTest {

	/**
	 * Selects OCaml, opens a window that starts its toplevel, and waits until the output ends with
	 * the "#" prompt; waitFor gives up after 300 polls of 50 ms, about 15 seconds.
	 */
	static JCInternalFrame ocamlWindow() throws Exception {
		Gui.click("Toplevel", "OCaml");
		JCInternalFrame w = Gui.newWindow(true);
		Gui.waitFor(() -> w.textArea2.getText().trim().endsWith("#"));
		return w;
	}

	/**
	 * Selects the whole text first, so Send acts on all of it.
	 */
	static void send(JCInternalFrame w, String text) throws Exception {
		Gui.input(w, text, 0, text.length());
		Gui.click(w, "Caml", "Send");
	}

	@Test
	void sendQueuesThePhrasesAndShowsTheToplevelAnswers() throws Exception {
		JCInternalFrame w = ocamlWindow();
		// The second phrase only defines loop, so its answer is the last to wait for; the echo of
		// the first phrase must come before its answer.
		send(w, "let x = 1 + 2;;\nlet rec loop () = loop ();;");
		Gui.waitFor(() -> w.textArea2.getText().contains("val loop : unit -> 'a = <fun>"));
		String out = w.textArea2.getText();
		assertTrue(out.indexOf("let x = 1 + 2;;") < out.indexOf("val x : int = 3"), out);
		send(w, "let s = read_line ();;");
		Gui.waitFor(() -> w.textArea2.getText().contains("let s = read_line ();;"));
		// The phrase is 22 characters and the newline one more, so caret 27 sits just after
		// "hello"; Send with no selection must feed that line to the waiting read_line.
		Gui.input(w, "let s = read_line ();;\nhello", 27, 27);
		Gui.click(w, "Caml", "Send");
		Gui.waitFor(() -> w.textArea2.getText().contains("val s : string = \"hello\""));
	}

	@Test
	void interruptStopsALoopingPhraseAndStopEndsTheToplevel() throws Exception {
		JCInternalFrame w = ocamlWindow();
		// The link file named after the window's uid exists while its toplevel runs and must
		// vanish once it is stopped.
		File link = new File(JCFrame.jcUserDir, "camltop" + w.uid);
		assertTrue(link.exists());
		send(w, "let rec loop () = loop () in loop ();;");
		Gui.waitFor(() -> w.textArea2.getText().contains("loop ();;"));
		// Gives the looping phrase time to start running in the toplevel before it is interrupted.
		Thread.sleep(500);
		Gui.click(w, "Caml", "Interrupt");
		Gui.waitFor(() -> w.textArea2.getText().contains("Interrupted.") && w.textArea2.getText().trim().endsWith("#"));
		Gui.click(w, "Caml", "Stop");
		// Checked without waiting: the exit message is expected as soon as Stop returns.
		assertTrue(w.textArea2.getText().endsWith("Caml has exited\n"));
		Gui.waitFor(() -> !link.exists());
		Gui.click(w, "Caml", "Clear output");
		assertEquals("", w.textArea2.getText());
	}

	/**
	 * Counts threads that have a $brListener frame anywhere on their stack; the break counts each
	 * thread once.
	 */
	static int outputReaders() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().endsWith("$brListener")) { n++; break; }
		return n;
	}

	@Test
	void theOutputReaderEndsWhenTheToplevelExitsByItself() throws Exception {
		JCInternalFrame w = ocamlWindow();
		int readers = outputReaders();
		send(w, "exit 0;;");
		// Other windows' readers may still run, so the test expects the count to drop rather than
		// reach zero.
		Gui.waitFor(() -> outputReaders() < readers);
	}

	@Test
	void clickingAnEchoInTheOutputFoldsAndUnfoldsIt() throws Exception {
		JCInternalFrame w = ocamlWindow();
		send(w, "let y =\n  2 * 21;;");
		Gui.waitFor(() -> w.textArea2.getText().contains("val y : int = 42"));
		Runnable click = () -> {
			// commandStartArray.get(0) is where the first echo starts in the output; a single
			// click with the caret there folds the echo to its first line, and a second click
			// unfolds it.
			w.textArea2.setCaretPosition(w.commandStartArray.get(0));
			w.textArea2.dispatchEvent(new MouseEvent(w.textArea2, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		};
		SwingUtilities.invokeAndWait(click);
		assertFalse(w.textArea2.getText().contains("2 * 21;;"));
		assertTrue(w.textArea2.getText().contains("let y =\nval y : int = 42"));
		SwingUtilities.invokeAndWait(click);
		assertTrue(w.textArea2.getText().contains("let y =\n  2 * 21;;\n"));
	}

	@Test
	void aMissingToplevelIsReportedAndNothingHangs() throws Exception {
		// With camlbase.txt gone, starting Caml-Light is expected to fail with the message below,
		// note its leading space.
		new File(JCFrame.jcUserDir, "camlbase.txt").delete();
		Gui.click("Toplevel", "Caml-Light");
		JCFrame.topDelayed = false;
		JCFrame f = Gui.desktop();
		Gui.withDialog(() -> Gui.item(f.getJMenuBar(), "File", "New").doClick(), d -> {
			JOptionPane pane = Gui.find(d, JOptionPane.class);
			assertEquals(" Toplevel Caml-Light not found", pane.getMessage());
			pane.setValue(JOptionPane.OK_OPTION);
		});
		JCInternalFrame w = Gui.newestWindow();
		Gui.waitFor(w::isShowing);
		assertFalse(w.running);
		// After the error the window still shows, but no toplevel runs and no file named after its
		// uid exists.
		assertFalse(new File(JCFrame.jcUserDir, w.uid).exists());
	}

	static String undoLabel(JCInternalFrame w) {
		return (String) w.undoAction.getValue(Action.NAME);
	}

	static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	/**
	 * Clicking the output pane makes it the target of the Edit actions that follow.
	 */
	static void clickOutput(JCInternalFrame w) throws Exception {
		SwingUtilities.invokeAndWait(() ->
			w.textArea2.dispatchEvent(new MouseEvent(w.textArea2, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
	}

	/**
	 * With the caret at 0 Edit > Indent reindents the phrase at the start of the text.
	 */
	static String indent(JCInternalFrame w, String text) throws Exception {
		Gui.input(w, text, 0, 0);
		Gui.click(w, "Edit", "Indent");
		return w.textArea1.getText();
	}

	@Test
	void undoAndRedoAreLabelledWithTheirEdit() throws Exception {
		JCInternalFrame w = Gui.newWindow(false);
		// Both insertions merge into one typing edit, so a single Undo empties the text.
		Gui.onEdt(() -> { w.textArea1.replaceSelection("let"); w.textArea1.replaceSelection(" x"); return null; });
		assertEquals("Undo typing", undoLabel(w));
		Gui.click(w, "Edit", "Undo");
		assertEquals("", w.textArea1.getText());
		assertEquals("Redo typing", w.redoAction.getValue(Action.NAME));
		Gui.click(w, "Edit", "Redo");
		assertEquals("let x", w.textArea1.getText());
		// Indenting is its own edit, so Undo reverts only the added spaces.
		Gui.onEdt(() -> { w.textArea1.replaceSelection(" =\n1;;"); return null; });
		Gui.click(w, "Edit", "Indent");
		assertEquals("let x =\n  1;;", w.textArea1.getText());
		assertEquals("Undo Indent", undoLabel(w));
		Gui.click(w, "Edit", "Undo");
		assertEquals("let x =\n1;;", w.textArea1.getText());
	}

	@Test
	void cutPasteCopyAndSelectAllActOnThePaneLastClicked() throws Exception {
		JCInternalFrame w = Gui.newWindow(false);
		// Offsets 4 to 5 select the "x".
		Gui.input(w, "let x = 1;;", 4, 5);
		Gui.click(w, "Edit", "Cut");
		assertEquals("let  = 1;;", w.textArea1.getText());
		assertEquals("Undo Cut", undoLabel(w));
		Gui.onEdt(() -> { w.textArea1.setCaretPosition(4); return null; });
		Gui.click(w, "Edit", "Paste");
		assertEquals("let x = 1;;", w.textArea1.getText());
		assertEquals("Undo Paste", undoLabel(w));
		Gui.click(w, "Edit", "Select all");
		Gui.click(w, "Edit", "Copy");
		assertEquals("let x = 1;;", clipboard());
		// Text appended to the output pane and selected there must be what Copy puts on the
		// clipboard, not the input text.
		Gui.onEdt(() -> { w.textArea2.append("an answer"); return null; });
		clickOutput(w);
		Gui.click(w, "Edit", "Select all");
		Gui.click(w, "Edit", "Copy");
		assertEquals("an answer", clipboard());
	}

	@Test
	void findSelectsEachMatchOfAPatternAndReplaceChangesIt() throws Exception {
		JCInternalFrame w = Gui.newWindow(false);
		Gui.input(w, "let x1 = 1;;\nlet x22 = 2;;", 0, 0);
		// The find dialog is modal, so it is driven from inside the answer: the regex finds x1
		// then x22, Replace changes the current match only, and Cancel closes it so withDialog can
		// return.
		Gui.withDialog(() -> Gui.item(w.getJMenuBar(), "Edit", "Find...").doClick(), d -> {
			JCInternalFrame.findDialog find = (JCInternalFrame.findDialog) d;
			find.textField1.setText("x[0-9]+");
			find.findButton.doClick();
			assertEquals("x1", w.textArea1.getSelectedText());
			find.findButton.doClick();
			assertEquals("x22", w.textArea1.getSelectedText());
			find.textField2.setText("y");
			find.replaceButton.doClick();
			find.cancelButton.doClick();
		});
		assertEquals("let x1 = 1;;\nlet y = 2;;", w.textArea1.getText());
	}

	@Test
	void includeAppendsAFileAndSendsItsPhrases() throws Exception {
		JCInternalFrame w = ocamlWindow();
		File file = File.createTempFile("include", ".ml");
		// Written as ISO-8859-1 bytes; Include... must append the text to the empty input and send
		// both phrases, and the value 10 shows the second saw the first.
		Files.write(file.toPath(), "let inc = 5;;\nlet inc2 = inc * 2;;\n".getBytes(StandardCharsets.ISO_8859_1));
		Gui.withDialog(() -> Gui.item(w.getJMenuBar(), "File", "Include...").doClick(), Gui.choose(file));
		assertEquals("let inc = 5;;\nlet inc2 = inc * 2;;\n", w.textArea1.getText());
		Gui.waitFor(() -> w.textArea2.getText().contains("val inc2 : int = 10"));
	}

	@Test
	void saveSaveAsAndCloseWriteTheText() throws Exception {
		JCInternalFrame w = Gui.newWindow(false);
		Gui.input(w, "let a = 1;;", 0, 0);
		// createTempFile makes a .d file, and adding ".ml" gives a path that does not exist yet;
		// other adds ".ml" once more.
		File file = new File(File.createTempFile("save", ".d").getPath() + ".ml"), other = new File(file + ".ml");
		Gui.withDialog(() -> Gui.item(w.getJMenuBar(), "File", "Save").doClick(), Gui.choose(file));
		assertEquals("let a = 1;;", new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
		assertEquals(file.getPath(), w.getTitle());
		assertFalse(w.modified);
		int windows = JCFrame.windowMenu.getItemCount();
		// The saved file is already open in w, so opening it must add no window.
		JCFrameTest.open(file);
		assertEquals(windows, JCFrame.windowMenu.getItemCount());
		Gui.withDialog(() -> Gui.item(w.getJMenuBar(), "File", "Save as...").doClick(), Gui.choose(other));
		assertEquals(other.getPath(), w.getTitle());
		assertEquals(other.getPath(), JCFrame.recentFilesMenu.getItem(0).getText());
		// Offset 11 is the end of "let a = 1;;"; the added line makes the window modified, so
		// Close asks to save, and YES writes both lines to the Save as file.
		Gui.onEdt(() -> { w.textArea1.setCaretPosition(11); w.textArea1.replaceSelection("\nlet b = 2;;"); return null; });
		Gui.withDialog(() -> Gui.item(w.getJMenuBar(), "File", "Close").doClick(), Gui.answer(JOptionPane.YES_OPTION));
		assertEquals("let a = 1;;\nlet b = 2;;", new String(Files.readAllBytes(other.toPath()), StandardCharsets.ISO_8859_1));
		assertFalse(w.isShowing());
	}

	@Test
	void theWindowEncodingIsUsedByLaterSaves() throws Exception {
		JCInternalFrame w = Gui.newWindow(false);
		Gui.input(w, "\u00e9", 0, 0);
		File file = new File(File.createTempFile("encoding", ".d").getPath() + ".ml");
		Gui.click(w, "Encoding", "UTF-8");
		// UTF-8 writes the character as two bytes; after switching the window to Unix, a plain
		// Save with no dialog must rewrite it as one byte.
		Gui.withDialog(() -> Gui.item(w.getJMenuBar(), "File", "Save").doClick(), Gui.choose(file));
		assertArrayEquals(new byte[] {(byte) 0xc3, (byte) 0xa9}, Files.readAllBytes(file.toPath()));
		Gui.click(w, "Encoding", "Unix");
		Gui.click(w, "File", "Save");
		assertArrayEquals(new byte[] {(byte) 0xe9}, Files.readAllBytes(file.toPath()));
	}

	@Test
	void printWrapsTheTextToThePageWidth() throws Exception {
		JCInternalFrame w = Gui.newWindow(false);
		// A leading tab and an 80-character word make a line wider than the 300-point page below.
		Gui.input(w, "\tlet x = " + "a".repeat(80) + " in x;;", 0, 0);
		JCPrinter[] printer = new JCPrinter[1];
		// Building a JCPrinter shows a modal dialog, which is simply disposed; print is then
		// called directly on a fixed page.
		Gui.withDialog(() -> printer[0] = new JCPrinter(w.textArea1, w.spaceNumber), d -> d.dispose());
		PageFormat page = new PageFormat();
		Paper paper = new Paper();
		paper.setSize(300, 400);
		paper.setImageableArea(0, 0, 300, 400);
		page.setPaper(paper);
		BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 400);
		g.setColor(Color.BLACK);
		assertEquals(Printable.PAGE_EXISTS, printer[0].print(g, page, 0));
		// All text must fit on page 0, so page 1 must not exist.
		assertEquals(Printable.NO_SUCH_PAGE, printer[0].print(image.getGraphics(), page, 1));
		int inked = 0;
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 400; y++)
				if (image.getRGB(x, y) != Color.WHITE.getRGB()) {
					// The image is 400 wide and the page 300, so ink past x=300 would mean a line
					// was not wrapped; some ink must exist at all.
					assertTrue(x < 300, "ink at " + x);
					inked++;
				}
		assertTrue(inked > 0);
	}

	@Test
	void optionsChangeTheWindowAndAreSaved() throws Exception {
		Gui.click("Toplevel", "Caml-Light");
		JCInternalFrame w = Gui.newWindow(false);
		Gui.click(w, "Options", "Split horizontally");
		assertEquals(JSplitPane.VERTICAL_SPLIT, w.splitPane.getOrientation());
		// Splitting horizontally stacks the panes, which JSplitPane calls VERTICAL_SPLIT, and
		// saves false.
		assertEquals("false", Gui.config().get(JCFrame._ISVERTICAL));
		Gui.click(w, "Options", "Split vertically");
		assertEquals(JSplitPane.HORIZONTAL_SPLIT, w.splitPane.getOrientation());
		Gui.click(w, "Options", "Wrap input");
		assertEquals("true", Gui.config().get(JCFrame._INPUTLINEWRAP));
		assertTrue(w.textArea1.getScrollableTracksViewportWidth());
		Gui.click(w, "Options", "Dont' wrap input");
		Gui.click(w, "Options", "Wrap output");
		assertTrue(w.textArea2.getLineWrap());
		assertEquals("true", Gui.config().get(JCFrame._OUTPUTLINEWRAP));
		Gui.click(w, "Options", "Don't wrap output");
		Gui.click(w, "Options", "Indent filters");
		// With filters indented the case line moves two spaces right and its body to six; without,
		// the case stays put and the body gets two.
		assertEquals("match x with\n  | 0 ->\n      1;;", indent(w, "match x with\n| 0 ->\n1;;"));
		Gui.click(w, "Options", "Don't indent filters");
		assertEquals("match x with\n| 0 ->\n  1;;", indent(w, "match x with\n| 0 ->\n1;;"));
		Gui.click(w, "Options", "Indent with tabs");
		assertEquals("false", Gui.config().get(JCFrame._USESPACES));
		assertEquals("let x =\n\t1;;", indent(w, "let x =\n1;;"));
		Gui.click(w, "Options", "Indent with spaces");
		Gui.click(w, "Options", "Indent after in");
		assertEquals("let x = 1 in\n  x;;", indent(w, "let x = 1 in\nx;;"));
		Gui.click(w, "Options", "Don't indent after in");
		assertEquals("let x = 1 in\nx;;", indent(w, "let x = 1 in\nx;;"));
		// The font size prompt is an input option pane, answered by setting its input value before
		// OK.
		Gui.withDialog(() -> Gui.item(w.getJMenuBar(), "Options", "Input font size").doClick(), d -> {
			JOptionPane pane = Gui.find(d, JOptionPane.class);
			pane.setInputValue("20");
			pane.setValue(JOptionPane.OK_OPTION);
		});
		assertEquals(20, w.textArea1.getFont().getSize());
		assertEquals("20", Gui.config().get(JCFrame._INPUTFONTSIZE));
		Gui.click(w, "Options", "Show Cursor Position");
		Gui.input(w, "let x =\n  1;;", 10, 10);
		assertTrue(w.cursorLabel.isShowing());
		assertEquals("Line 2   Column 3", w.cursorLabel.getText());
		// The second click hides the label again and saves false.
		Gui.click(w, "Options", "Show Cursor Position");
		assertEquals("false", Gui.config().get(JCFrame._CURSORPANEVISIBLE));
	}

	@Test
	void aColourChosenForCommentsRepaintsThemAndDefaultsRestoreIt() throws Exception {
		JCInternalFrame w = Gui.newWindow(false);
		Gui.input(w, "(* c *) let", 0, 0);
		// Kept so the check below can show that Cancel in the chooser leaves the colour, and its
		// saved value, unchanged.
		Color output = w.outputBackgroundColor;
		Gui.withDialog(() -> Gui.item(w.getJMenuBar(), "Colors", "Output background").doClick(), d -> {
			Gui.find(d, JColorChooser.class).setColor(Color.MAGENTA);
			button(d, "Cancel").doClick();
		});
		assertEquals(output, w.outputBackgroundColor);
		Gui.withDialog(() -> Gui.item(w.getJMenuBar(), "Colors", "Comments").doClick(), d -> {
			Gui.find(d, JColorChooser.class).setColor(Color.MAGENTA);
			button(d, "OK").doClick();
		});
		assertEquals(Color.MAGENTA, Gui.onEdt(() -> { w.jcHighlighter.colorize(); return JCHighlighterTest.foreground(w, 0); }));
		// Colours are saved as the decimal of getRGB.
		assertEquals(String.valueOf(Color.MAGENTA.getRGB()), Gui.config().get(JCFrame._COMMENTCOLOR));
		assertEquals(String.valueOf(output.getRGB()), Gui.config().get(JCFrame._OUTPUTBACKGROUNDCOLOR));
		Gui.click(w, "Colors", "Defaults");
		assertEquals(JCHighlighter.COMMENT_COLOR, Gui.onEdt(() -> { w.jcHighlighter.colorize(); return JCHighlighterTest.foreground(w, 0); }));
		assertEquals(String.valueOf(JCHighlighter.COMMENT_COLOR.getRGB()), Gui.config().get(JCFrame._COMMENTCOLOR));
	}

	/**
	 * Searches depth first and returns the first button with exactly that text, or null if none.
	 */
	static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) return (JButton) child;
			if (child instanceof Container) {
				JButton b = button((Container) child, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	@Test
	void shortMediumAndLongOutputShowNoneTheFirstLineOrAllOfEachEcho() throws Exception {
		JCInternalFrame w = ocamlWindow();
		send(w, "let y =\n  2 * 21;;");
		Gui.waitFor(() -> w.textArea2.getText().contains("val y : int = 42"));
		// Short output hides the echo; medium keeps its first line and long all of it; the mode is
		// saved to the configuration.
		Gui.click(w, "Options", "Short output");
		assertFalse(w.textArea2.getText().contains("let y"));
		assertEquals("79", Gui.config().get(JCFrame._OUTPUTMODE));
		Gui.click(w, "Options", "Medium output");
		assertTrue(w.textArea2.getText().contains("# let y =\nval y : int = 42"));
		Gui.click(w, "Options", "Long output");
		assertTrue(w.textArea2.getText().contains("# let y =\n  2 * 21;;\nval y : int = 42"));
		assertEquals("81", Gui.config().get(JCFrame._OUTPUTMODE));
	}

	/**
	 * Expects removeComments to return -1 for balanced text and returns the text with its comments
	 * removed.
	 */
	static String withoutComments(String s) {
		StringBuffer sb = new StringBuffer(s);
		assertEquals(-1, JCInternalFrame.removeComments(sb));
		return sb.toString();
	}

	@Test
	void phrasesAreSentWithoutCommentsAndUnbalancedOnesAreRefused() throws Exception {
		// Nested comments go, a comment inside a string stays, and a quoted "*)" inside a comment
		// does not end it.
		assertEquals("let a = 1;;\nlet s = \"(* ;; *)\" in c;;",
			withoutComments("let a = 1;;\n(* a (* b ;; *) *)\nlet s = \"(* ;; *)\" in (* \"*)\" *)c;;"));
		// A quote in a character literal opens no string.
		assertEquals("let c = '\"' in c;;", withoutComments("let c = '\"' in c;;"));
		// The tests expect 0 for an unclosed comment, 1 for a stray "*)", 2 for an unclosed string
		// inside a comment and 3 for an unclosed string.
		assertEquals(0, JCInternalFrame.removeComments(new StringBuffer("(* a (* b *)")));
		assertEquals(1, JCInternalFrame.removeComments(new StringBuffer("a *) b")));
		assertEquals(2, JCInternalFrame.removeComments(new StringBuffer("(* \"a *)")));
		assertEquals(3, JCInternalFrame.removeComments(new StringBuffer("let s = \"a;;")));
		JCInternalFrame w = ocamlWindow();
		Gui.input(w, "(* not closed\nlet x = 1;;", 0, 0);
		Gui.withDialog(() -> Gui.item(w.getJMenuBar(), "Caml", "Send").doClick(), d -> {
			assertEquals("Unclosed comment", Gui.find(d, JOptionPane.class).getMessage());
			Gui.find(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
		});
		// The refused phrase must not be queued.
		assertTrue(w.commandArray.isEmpty());
	}

	@Test
	void fileTextIsReadWithItsLineEndsAndAGuessedEncoding() throws Exception {
		StringBuffer sb = new StringBuffer("a\r\nb\nc\rd");
		// WIN turns a lone \n into \r\n and keeps \r\n and a lone \r; UNIX turns \r\n back into \n
		// and also keeps the lone \r.
		JCInternalFrame.tuneEndOfLines(sb, JCFrame.WIN);
		assertEquals("a\r\nb\r\nc\rd", sb.toString());
		JCInternalFrame.tuneEndOfLines(sb, JCFrame.UNIX);
		assertEquals("a\nb\nc\rd", sb.toString());
		JCInternalFrame w = Gui.newWindow(false);
		// CR LF gives WIN, a byte 233 gives UNIX and a byte 142 gives MAC, while plain ASCII with
		// LF falls back to the passed UTF8.
		assertEquals(JCFrame.WIN, w.guessEncoding(new byte[] {'a', 13, 10}, JCFrame.UTF8));
		assertEquals(JCFrame.UNIX, w.guessEncoding(new byte[] {'a', (byte) 233, 10}, JCFrame.UTF8));
		assertEquals(JCFrame.MAC, w.guessEncoding(new byte[] {'a', (byte) 142}, JCFrame.UTF8));
		assertEquals(JCFrame.UTF8, w.guessEncoding(new byte[] {'a', 10}, JCFrame.UTF8));
	}
}
