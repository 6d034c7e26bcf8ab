// Stand-in of the Bukkit API: the console prints each message as a line and holds every permission.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
	@Override
	public void sendMessage(String message) {
		System.out.println(message);
	}

	@Override
	public boolean hasPermission(String permission) {
		return true;
	}
}
