/*
 * Checks the open dialog's filter on names that need not exist: .ml, .MLI and .oml pass, while
 * .mll, .txt, a bare ".ml", "ml" and a trailing dot fail; a real folder passes.
 */
package belrorel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class JCFileFilterTest {

	@Test
	void theOpenChooserShowsCamlFilesAndFoldersButNotApplications() throws Exception {
		JCFileFilter filter = new JCFileFilter();
		File dir = Files.createTempDirectory("filter").toFile();
		for (String name : new String[] {"a.ml", "b.MLI", "c.oml"}) assertTrue(filter.accept(new File(dir, name)), name);
		for (String name : new String[] {"a.mll", "b.txt", ".ml", "ml", "c.ml."}) assertFalse(filter.accept(new File(dir, name)), name);
		assertTrue(filter.accept(dir));
		// Created on disk, unlike the names above, so the filter sees an existing directory whose
		// name ends in .app, and it is expected to refuse it.
		File app = new File(dir, "Caml.app");
		app.mkdir();
		assertFalse(filter.accept(app));
	}
}
