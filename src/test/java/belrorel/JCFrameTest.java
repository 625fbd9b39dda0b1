package belrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class JCFrameTest {

	@Test
	void startShowsTheDesktopMenusAndWritesTheDefaultConfiguration() throws Exception {
		JCFrame f = Gui.start();
		assertTrue(f.isShowing());
		List<String> menus = new ArrayList<>();
		for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) menus.add(f.getJMenuBar().getMenu(i).getText());
		assertEquals(Arrays.asList("File", "Window", "Toplevel", "Encoding", "Help"), menus);
		assertEquals(Arrays.asList(JCFrame.defaultConfig),
			Files.readAllLines(Paths.get(JCFrame.jcUserDir, JCFrame.JAVACAMLCONFIG)));
	}

	@Test
	void helpOpensEachManualPageThroughCamlHelp() throws Exception {
		File opened = new File("target/opened-pages");
		opened.delete();
		Gui.click("Help", "OCaml help");
		Gui.waitFor(opened::exists);
		Gui.click("Help", "Caml-Light help");
		Gui.waitFor(() -> { try { return Files.readAllLines(opened.toPath()).size() == 2; } catch (Exception e) { return false; } });
		String dir = Gui.desktop().dir;
		assertEquals(Arrays.asList(dir + "/ocaml/htmlman/index.html", dir + "/caml-light/man-caml/index.html"),
			Files.readAllLines(opened.toPath()));
		assertTrue(new File(dir, "ocaml/htmlman/index.html").isFile() && new File(dir, "caml-light/man-caml/index.html").isFile());
	}
}
