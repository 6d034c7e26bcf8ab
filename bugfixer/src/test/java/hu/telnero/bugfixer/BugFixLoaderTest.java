/*
 * Starts the test server over jars written into the fix folder, then checks which fixes the plugin
 * loads from them and what it prints while loading.
 */
package hu.telnero.bugfixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

/**
 * Fix jars loaded from the plugin's folder as the stand-in server starts it
 */
public class BugFixLoaderTest extends ServerTestBase {

	@Test
	public void everyFixInAJarIsLoadedEnabledWithItsJarAndPlugin() throws Exception {
		// Helper is not a BugFix, so it is skipped and only two fixes load.
		File jar = jar("fixes.jar", "Alpha", "Helper", "Beta");
		assertEquals("[BugFixer] Loaded 2 fixes\n", start());
		assertEquals(2, plugin().getBugFixes().size());
		for(BugFix fix : plugin().getBugFixes()) {
			assertTrue(fix.isEnabled());
			assertEquals(jar, fix.getJarFile());
			assertSame(plugin(), fix.getPlugin());
		}
	}

	@Test
	public void jarsThatGiveNoFixOrAFixThatCannotBeMade() throws Exception {
		jar("helper.jar", "Helper");
		// Base is abstract and cannot be made, yet Gamma from the same jar still loads.
		jar("based.jar", "Gamma", "Base");
		// An upper-case extension is still taken as a jar, so with Gamma this gives two fixes.
		jar("UPPER.JAR", "Alpha");
		String out = start();
		// The order of the jars is not asserted, so each printed block is checked with contains.
		assertTrue(out.contains("[BugFixer] §cNo bugfix found in jar: helper.jar\n"
				+ "[BugFixer] Failed to load bugfix: helper.jar\n"));
		assertTrue(out.contains("[BugFixer] §cFailed to generate instance of bugfix from\n"
				+ "[BugFixer] §c  file: based.jar\n[BugFixer] §c  class: Base\n"));
		assertTrue(out.endsWith("[BugFixer] Loaded 2 fixes\n"));
		assertTrue(plugin().getBugFix("Gamma").isEnabled());
		assertEquals(new File(fixFolder(), "UPPER.JAR"), plugin().getBugFix("Alpha").getJarFile());

		try {
			new BugFixLoader(serverFolder.newFile("notes.txt")).load();
			fail("a file that is not a jar was loaded");
		} catch(BugFixLoader.InvalidBugFixException expected) {
		}
	}
}
