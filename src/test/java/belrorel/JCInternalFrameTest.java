package belrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class JCInternalFrameTest {

	static JCInternalFrame ocamlWindow() throws Exception {
		Gui.click("Toplevel", "OCaml");
		JCInternalFrame w = Gui.newWindow(true);
		Gui.waitFor(() -> w.textArea2.getText().trim().endsWith("#"));
		return w;
	}

	static void send(JCInternalFrame w, String text) throws Exception {
		Gui.input(w, text, 0, text.length());
		Gui.click(w, "Caml", "Send");
	}

	@Test
	void sendQueuesThePhrasesAndShowsTheToplevelAnswers() throws Exception {
		JCInternalFrame w = ocamlWindow();
		send(w, "let x = 1 + 2;;\nlet rec loop () = loop ();;");
		Gui.waitFor(() -> w.textArea2.getText().contains("val loop : unit -> 'a = <fun>"));
		String out = w.textArea2.getText();
		assertTrue(out.indexOf("let x = 1 + 2;;") < out.indexOf("val x : int = 3"), out);
	}

	@Test
	void interruptStopsALoopingPhraseAndStopEndsTheToplevel() throws Exception {
		JCInternalFrame w = ocamlWindow();
		File link = new File(JCFrame.jcUserDir, "camltop" + w.uid);
		assertTrue(link.exists());
		send(w, "let rec loop () = loop () in loop ();;");
		Gui.waitFor(() -> w.textArea2.getText().contains("loop ();;"));
		Thread.sleep(500);
		Gui.click(w, "Caml", "Interrupt");
		Gui.waitFor(() -> w.textArea2.getText().contains("Interrupted.") && w.textArea2.getText().trim().endsWith("#"));
		Gui.click(w, "Caml", "Stop");
		assertTrue(w.textArea2.getText().endsWith("Caml has exited\n"));
		Gui.waitFor(() -> !link.exists());
		Gui.click(w, "Caml", "Clear output");
		assertEquals("", w.textArea2.getText());
	}

	@Test
	void clickingAnEchoInTheOutputFoldsAndUnfoldsIt() throws Exception {
		JCInternalFrame w = ocamlWindow();
		send(w, "let y =\n  2 * 21;;");
		Gui.waitFor(() -> w.textArea2.getText().contains("val y : int = 42"));
		Runnable click = () -> {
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
		new File(JCFrame.jcUserDir, "camlbase.txt").delete();
		Gui.click("Toplevel", "Caml-Light");
		JCFrame.topDelayed = false;
		JCFrame f = Gui.desktop();
		SwingUtilities.invokeLater(() -> Gui.item(f.getJMenuBar(), "File", "New").doClick());
		JOptionPane[] pane = new JOptionPane[1];
		Gui.waitFor(() -> (pane[0] = optionPane()) != null);
		assertEquals(" Toplevel Caml-Light not found", pane[0].getMessage());
		Gui.onEdt(() -> { pane[0].setValue(JOptionPane.OK_OPTION); return null; });
		JCInternalFrame w = Gui.onEdt(() -> ((JCFrame.wmActionClass) JCFrame.windowMenu.getItem(0).getAction()).iFrame);
		Gui.waitFor(w::isShowing);
		assertFalse(w.running);
		assertFalse(new File(JCFrame.jcUserDir, w.uid).exists());
	}

	static JOptionPane optionPane() {
		for (Window window : Window.getWindows())
			if (window instanceof JDialog && window.isShowing()) {
				JOptionPane pane = find(((JDialog) window).getContentPane());
				if (pane != null) return pane;
			}
		return null;
	}

	static JOptionPane find(Component c) {
		if (c instanceof JOptionPane) return (JOptionPane) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				JOptionPane pane = find(child);
				if (pane != null) return pane;
			}
		return null;
	}
}
