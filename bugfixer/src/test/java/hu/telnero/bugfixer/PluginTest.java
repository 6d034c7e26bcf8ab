/*
 * Drives the plugin through lines typed at the test server's console, both as the console, which
 * holds every permission, and as the player Steve, who holds none. Each test starts a new server
 * over its own folder. startWithFixes loads Alpha, whose enable() turns it on, and Stuck, whose
 * enable() does nothing, so both the success and the failure messages can be reached.
 */
package hu.telnero.bugfixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * The plugin's commands typed at the stand-in server's console
 */
public class PluginTest extends ServerTestBase {

	private static final String NO_PERMISSION = "§4You has no permission for this bugfix command.\n";

	/** Starts with Alpha, which enables, and Stuck, which stays off **/
	private void startWithFixes() throws Exception {
		jar("fixes.jar", "Alpha", "Stuck");
		start();
	}

	@Test
	public void startMakesTheFolderThenLoadsItsJars() throws Exception {
		// The first start only creates the folder. Each later start builds a new server that loads
		// every jar present, so the count grows as jars are added.
		assertEquals("[BugFixer] §eFolder generated, put the bugfix files there!\n", start());
		assertTrue(fixFolder().isDirectory());
		assertEquals("[BugFixer] §eNo any bugfix loaded\n", start());
		jar("alpha.jar", "Alpha");
		// A single fix is worded apart from the plural count.
		assertEquals("[BugFixer] Loaded one fix\n", start());
		jar("beta.jar", "Beta");
		assertEquals("[BugFixer] Loaded 2 fixes\n", start());
		for(BugFix fix : plugin().getBugFixes())
			assertTrue(fix.isEnabled());
		assertTrue(run("bugfix list").contains("Alpha"));
	}

	@Test
	public void helpShowsTheLinesTheSenderMayUse() throws Exception {
		start();
		String banner = "§4====[ §6BugFixer§4 ]========\n§4Version: §61.2\n§4Developer: §6ExampleDev\n";
		assertEquals(banner + "§4Bugfixes: §6/bug list\n§4Bugfix info: §6/bug info <bugfix>\n"
				+ "§4Enable bugfixes: §6/bug e [bugfix]\n§4Disable bugfixes: §6/bug d [bugfix]\n"
				+ "§4Reload bugfixes: §6/bug rl\n§4======================\n", run("bug"));
		// Steve has no permission, so only the banner and the closing rule are shown.
		assertEquals(banner + "§4======================\n", run("@Steve bug"));
	}

	@Test
	public void listShowsActiveFixesInGoldAndInactiveInGrey() throws Exception {
		start();
		assertEquals("§4There are no bug fixes yet.\n", run("bug list"));
		startWithFixes();
		// The server drops the leading slash, and Stuck is grey because it stayed off.
		assertEquals("§4Bugfixes:\n§4  :: §6Alpha§4 ::\n§7  :: Stuck ::\n", run("/bug list"));
		assertEquals("§4Right syntax: §6/bug list\n", run("bug list Alpha"));
	}

	@Test
	public void infoShowsNameStateAndDescription() throws Exception {
		startWithFixes();
		// The lower-case name still finds Alpha.
		assertEquals("§4==== [BugFix]\n§4Name: §6Alpha\n§4State: §6active\n§6Fixes Alpha\n", run("bug info alpha"));
		assertTrue(run("bug desc Stuck").contains("§4State: §6inactive\n"));
		assertEquals("§7No \"nope\" bugfix found.\n", run("bug description nope"));
		assertEquals("§4Right syntax: §6/bug info <bugfix>\n", run("bug info"));
	}

	@Test
	public void enableAndDisableOneFix() throws Exception {
		startWithFixes();
		assertEquals("§4Bugfix disabled: §6Alpha\n", run("bug d Alpha"));
		assertFalse(plugin().getBugFix("Alpha").isEnabled());
		assertEquals("§4Bugfix is §6already inactive§4.\n", run("bug deactivate alpha"));
		assertEquals("§4Bugfix enabled: §6Alpha\n", run("bug activate Alpha"));
		assertTrue(plugin().getBugFix("Alpha").isEnabled());
		assertEquals("§4Bugfix is §6already active§4.\n", run("bug a Alpha"));
		// Stuck's enable() leaves it off, so the state check after enable() reports a failure.
		assertEquals("§4Failed to enable: §7Stuck§4!\n", run("bug enable Stuck"));
		assertEquals("§4No \"§6nope§4\" bugfix found.\n", run("bug disable nope"));
	}

	@Test
	public void enableAndDisableAllFixes() throws Exception {
		startWithFixes();
		assertEquals("§4All bugfixes §6disabled§4.\n", run("bug d"));
		assertFalse(plugin().getBugFix("Alpha").isEnabled());
		// Alpha comes back on but Stuck does not, which gives 1 of 2.
		assertEquals("§4Bugfixes enabled: §61§4 of §62\n", run("bug e"));
		assertTrue(plugin().getBugFix("Alpha").isEnabled());
		// Rewriting the jar with Beta in place of Stuck and then reloading leaves only fixes that
		// enable.
		jar("fixes.jar", "Alpha", "Beta");
		run("bug rl");
		assertEquals("§4All bugfixes §6enabled§4.\n", run("bug e"));
	}

	@Test
	public void reloadDisablesTheOldFixesAndLoadsTheFolderAgain() throws Exception {
		jar("alpha.jar", "Alpha");
		start();
		BugFix old = plugin().getBugFix("Alpha");
		jar("beta.jar", "Beta");
		assertEquals("§4Reload: §6completed§4.\n", run("bug reboot"));
		// Reload disabled the old instance, and the list now holds new ones from both jars.
		assertFalse(old.isEnabled());
		List<BugFix> fixes = plugin().getBugFixes();
		assertEquals(2, fixes.size());
		assertTrue(fixes.get(0) != old && fixes.get(0).isEnabled() && fixes.get(1).isEnabled());
	}

	@Test
	public void developerShowsTheDeveloperLines() throws Exception {
		start();
		String dev = run("bug dev");
		assertTrue(dev.startsWith("§4Ingame name: §6ExampleDev\n"));
		assertEquals(5, dev.split("\n").length);
		// No permission is checked, so Steve gets the same lines.
		assertEquals(dev, run("@Steve bug developer"));
	}

	@Test
	public void aPlayerWithoutPermissionIsRefused() throws Exception {
		startWithFixes();
		String refused = run("@Steve bug list", "@Steve bug info Alpha", "@Steve bug d", "@Steve bug e Alpha",
				"@Steve bug rl");
		assertEquals(NO_PERMISSION + NO_PERMISSION + NO_PERMISSION + NO_PERMISSION + NO_PERMISSION, refused);
		// The refused "bug d" left Alpha on.
		assertTrue(plugin().getBugFix("Alpha").isEnabled());
	}

	@Test
	public void tabCompletesSubcommandsAndFixNames() throws Exception {
		startWithFixes();
		// A trailing Tab asks for completions, and because the console holds every permission the
		// full list comes back in permission order.
		assertEquals("list info enable disable reload\n", run("bug \t"));
		assertEquals("\n", run("@Steve bug \t"));
		// The first entry in order that has the prefix wins, so "d" gives disable and "de" gives
		// description.
		assertEquals("disable\n", run("bug d\t"));
		assertEquals("description\n", run("bug de\t"));
		assertEquals("Alpha Stuck\n", run("bug info \t"));
		// Names match in any case and come back in their stored case.
		assertEquals("Stuck\n", run("bugfix e s\t"));
		// list takes no fix name, so nothing is offered.
		assertEquals("\n", run("bug list \t"));
	}

	@Test
	public void stopDisablesEveryFixAndEmptiesTheList() throws Exception {
		startWithFixes();
		BugFix alpha = plugin().getBugFix("Alpha");
		// "stop" makes command() return false without disabling anything, and stop() then runs
		// onDisable.
		assertFalse(server.command("stop"));
		server.stop();
		assertFalse(alpha.isEnabled());
		assertTrue(plugin().getBugFixes().isEmpty());
	}
}
