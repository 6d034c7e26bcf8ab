// Stand-in of a Bukkit server, not a Minecraft server: it loads one plugin from its jar (or class folder), reads
// plugin.yml, enables the plugin and runs its commands from console lines; "@Name bug list" runs as a player who
// is not an operator, a line that ends with a Tab prints the completions, and "stop" disables the plugin.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final JavaPlugin plugin;

	/** Loads the plugin, registers it and enables it; its data folder is plugins/name in the server's folder **/
	@SuppressWarnings("unchecked")
	public StandInServer(File folder, File pluginFile) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { pluginFile.toURI().toURL() },
				StandInServer.class.getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		Map<String, Object> declared = (Map<String, Object>) description.get("commands");
		for (String name : declared.keySet())
			commands.put(name, new PluginCommand());
		String name = (String) description.get("name");
		plugin = Class.forName((String) description.get("main"), true, loader).asSubclass(JavaPlugin.class)
				.getDeclaredConstructor().newInstance();
		plugin.init(name, new File(folder, "plugins" + File.separator + name), commands);
		Bukkit.getPluginManager().addPlugin(plugin);
		plugin.onEnable();
	}

	/** Runs one console line; false when it is "stop" **/
	public boolean command(String line) {
		CommandSender sender = Bukkit.getConsoleSender();
		if (line.startsWith("@")) {
			String[] parts = line.split(" ", 2);
			line = parts.length > 1 ? parts[1] : "";
			// A player, not an operator, whose messages are printed as the console's are
			sender = new ConsoleCommandSender() {
				@Override
				public boolean hasPermission(String permission) {
					return false;
				}
			};
		}
		if (line.startsWith("/"))
			line = line.substring(1);
		boolean tab = line.endsWith("\t");
		String[] words = tab ? line.substring(0, line.length() - 1).split(" ", -1) : line.trim().split(" +");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (words[0].equals("stop"))
			return false;
		PluginCommand command = commands.get(words[0]);
		if (command == null) {
			if (!words[0].isEmpty())
				System.out.println("Unknown command: " + words[0]);
		} else if (tab) {
			System.out.println(String.join(" ", command.tabComplete(sender, words[0], args)));
		} else {
			command.execute(sender, words[0], args);
		}
		return true;
	}

	public void stop() {
		plugin.onDisable();
	}

	/** java -jar bukkit-stub.jar plugin.jar, run from the server's folder **/
	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		StandInServer server = new StandInServer(new File("."), new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && server.command(line))
			;
		server.stop();
	}
}
