// Stand-in of the Bukkit API: a command declared in plugin.yml, run by the stand-in server.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
	private CommandExecutor executor;
	private TabCompleter completer;

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		return executor.onCommand(sender, this, label, args);
	}

	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		return completer.onTabComplete(sender, this, alias, args);
	}
}
