// Stand-in of the Bukkit API: only the members that the plugin calls; no Minecraft server can be had here.
package org.bukkit.plugin;

public interface Plugin {
	String getName();
}
