// Stand-in of the Bukkit API: only the members that the plugin calls; no Minecraft server can be had here.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
	List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
