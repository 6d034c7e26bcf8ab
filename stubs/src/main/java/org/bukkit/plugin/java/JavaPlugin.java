// Stand-in of the Bukkit API: the base of a plugin, given its name, data folder and commands by the stand-in server.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private String name;
	private File dataFolder;
	private Map<String, PluginCommand> commands;

	public void init(String name, File dataFolder, Map<String, PluginCommand> commands) {
		this.name = name;
		this.dataFolder = dataFolder;
		this.commands = commands;
	}

	@Override
	public String getName() {
		return name;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/** The command declared in plugin.yml under that name, or null **/
	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
