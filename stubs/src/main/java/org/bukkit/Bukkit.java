// Stand-in of the Bukkit API: only the members that the plugin calls; no Minecraft server can be had here.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	private static final PluginManager pluginManager = new PluginManager();
	private static final ConsoleCommandSender consoleSender = new ConsoleCommandSender();

	private Bukkit() {
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static ConsoleCommandSender getConsoleSender() {
		return consoleSender;
	}
}
