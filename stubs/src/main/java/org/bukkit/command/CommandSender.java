// Stand-in of the Bukkit API: only the members that the plugin calls; no Minecraft server can be had here.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String permission);
}
