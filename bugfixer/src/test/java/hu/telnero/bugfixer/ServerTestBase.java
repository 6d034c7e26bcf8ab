package hu.telnero.bugfixer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.bukkit.Bukkit;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Starts the plugin from the module's built classes in the stand-in server, in a new server folder for each test,
 * with fix jars written from the classes below, which only the jars hold.
 */
public abstract class ServerTestBase {
	@ClassRule
	public static TemporaryFolder classes = new TemporaryFolder();
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();

	private static final String[] SOURCES = {
		fix("class Alpha", "on = true;"),
		fix("class Beta", "on = true;"),
		fix("class Stuck", ""),
		fix("abstract class Base", "on = true;"),
		"public class Gamma extends Base {}",
		"public class Helper {}",
	};

	/** A fix whose enable() runs the given body and whose name is its class name **/
	private static String fix(String declaration, String enable) {
		return "public " + declaration + " extends hu.telnero.bugfixer.BugFix { boolean on;"
				+ " public boolean isEnabled() { return on; } public void enable() { " + enable + " }"
				+ " public void disable() { on = false; } public String getBugFixName() { return getClass().getName(); }"
				+ " public String[] getBugFixDescription() { return new String[] { \"Fixes \" + getBugFixName() }; } }";
	}

	@BeforeClass
	public static void compileFixes() throws Exception {
		String[] args = new String[SOURCES.length + 4];
		args[0] = "-d";
		args[1] = classes.getRoot().getPath();
		args[2] = "-cp";
		args[3] = System.getProperty("java.class.path");
		for(int i = 0; i < SOURCES.length; i++) {
			File source = classes.newFile(SOURCES[i].replaceAll("^.*?class (\\w+).*$", "$1") + ".java");
			Files.write(source.toPath(), SOURCES[i].getBytes(StandardCharsets.UTF_8));
			args[i + 4] = source.getPath();
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
	}

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;
	protected StandInServer server;

	@Before
	public void captureOutput() {
		stdout = System.out;
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
	}

	protected File fixFolder() {
		return new File(serverFolder.getRoot(), "plugins/BugFixer");
	}

	/** Writes a jar into the fix folder holding the named classes, in that order **/
	protected File jar(String jarName, String... classNames) throws Exception {
		fixFolder().mkdirs();
		File jar = new File(fixFolder(), jarName);
		try(ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			for(String name : classNames) {
				zip.putNextEntry(new ZipEntry(name + ".class"));
				zip.write(Files.readAllBytes(new File(classes.getRoot(), name + ".class").toPath()));
			}
		}
		return jar;
	}

	/** Starts the server, returning what the plugin printed while it was enabled **/
	protected String start() throws Exception {
		out.reset();
		server = new StandInServer(serverFolder.getRoot(), new File("target/classes"));
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Types the lines at the server's console, returning what they printed **/
	protected String run(String... lines) {
		out.reset();
		for(String line : lines)
			server.command(line);
		return out.toString(StandardCharsets.UTF_8);
	}

	protected BugFixerPlugin plugin() {
		return (BugFixerPlugin) Bukkit.getPluginManager().getPlugin("BugFixer");
	}
}
