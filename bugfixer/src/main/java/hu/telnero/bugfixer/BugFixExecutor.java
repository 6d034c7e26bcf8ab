/*
 * Runs the /bugfix and /bug commands: the first argument picks a subcommand (list, info, enable,
 * disable, reload, developer), each guarded by a BugFixer permission node, and each acts on the
 * list of fixes that the plugin owns through getBugFixes and getBugFix. The inner tab completer
 * reads the same plugin list to suggest subcommands and fix names. The constructor builds the
 * completer so that one executor instance supplies both the executor and the completer for a
 * command.
 */
package hu.telnero.bugfixer;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class BugFixExecutor implements CommandExecutor {
	
	private BugFixerPlugin _plugin;
	private BugCmdTabCompleter _tabHandler;
	
	public BugCmdTabCompleter getTabCompleter() { return _tabHandler; }
	
	/**
	 * Both the executor and its completer hold the same plugin, so they always see the same fix
	 * list.
	 */
	public BugFixExecutor(BugFixerPlugin plugin) {
		_plugin = plugin;
		_tabHandler = new BugCmdTabCompleter(plugin);
	}

	/**
	 * Returns true for every bugfix/bug call it handles, even after a permission or syntax error.
	 * An unknown subcommand falls through to false, which makes Bukkit show the command's usage
	 * text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Bugfix syntax handler
		if(label.equalsIgnoreCase("bugfix") || label.equalsIgnoreCase("bug")) {
			if(args.length > 0) {
				// Only the subcommand is lowercased. The fix name in args[1] is passed on
				// unchanged, and getBugFix prefers an exact name over a case-insensitive match.
				String arg0 = args[0].toLowerCase();
				
				// bugfix list
				if(arg0.equals("list")) {
					if(sender.hasPermission("BugFixer.List")) {
						if(args.length==1) {
							List<BugFix> fixes = _plugin.getBugFixes();
							if(fixes.size()>0) {
								sender.sendMessage("§4Bugfixes:");
								for(BugFix bf : fixes) {
									// Enabled fixes are listed in gold between red markers, and
									// disabled ones in gray.
									if(bf.isEnabled())
										sender.sendMessage("§4  :: §6"+bf.getBugFixName()+"§4 ::");
									else
										sender.sendMessage("§7  :: "+bf.getBugFixName()+" ::");
								}
							} else {
								sender.sendMessage("§4There are no bug fixes yet.");
							}
						} else {
							sender.sendMessage("§4Right syntax: §6/"+label+" list");
						}
					} else {
						sender.sendMessage("§4You has no permission for this bugfix command.");
					}
					return true;
				}
				
				// reload
				if(arg0.equals("reload")||arg0.equals("reset")||arg0.equals("reboot")||arg0.equals("rl")) {
					// bug fix reload
					if(sender.hasPermission("BugFixer.Admin")) {
						// reload first disables and clears every fix, then loads them again from
						// the data folder. It does nothing if the folder is missing, but the
						// "completed" message is sent either way.
						_plugin.reload();
						sender.sendMessage("§4Reload: §6completed§4.");
					} else {
						sender.sendMessage("§4You has no permission for this bugfix command.");
					}
					return true;
				}
				
				// info
				if(arg0.equals("info")||arg0.equals("desc")||arg0.equals("description")) {
					if(sender.hasPermission("BugFixer.List")) {
						// Exactly one name must follow, so a fix whose name contains a space can't
						// be looked up here.
						if(args.length == 2) {
							BugFix bf = _plugin.getBugFix(args[1]);
							if(bf!=null) {
								sender.sendMessage("§4==== [BugFix]");
								sender.sendMessage("§4Name: §6"+bf.getBugFixName());
								
								if(bf.isEnabled())
									sender.sendMessage("§4State: §6active");
								else
									sender.sendMessage("§4State: §6inactive");
								
								String[] desc = bf.getBugFixDescription();
								for(String line : desc)
									sender.sendMessage("§6"+line);
							} else sender.sendMessage("§7No \""+args[1]+"\" bugfix found.");
						} else sender.sendMessage("§4Right syntax: §6/"+label+" "+args[0]+" <bugfix>");
					} else sender.sendMessage("§4You has no permission for this bugfix command.");
					return true;
				}
				
				
				// enable / disable
				if(arg0.equals("enable")||arg0.equals("activate")||arg0.equals("a")||arg0.equals("e")
						||arg0.equals("disable")||arg0.equals("deactivate")||arg0.equals("d")) {
					// One permission covers both enabling and disabling, for a single fix or for
					// all of them.
					if(sender.hasPermission("BugFixer.Handle")) {
						if(args.length==2) {
							BugFix bf = _plugin.getBugFix(args[1]);
							if(bf!=null) {
								// enable
								if(arg0.equals("enable")||arg0.equals("activate")||arg0.equals("e")||arg0.equals("a")) {
									if(!bf.isEnabled()) {
										bf.enable();
										// isEnabled is checked again after enable(), because the
										// fix decides whether it really turned on. A failure is
										// reported instead of assumed away.
										if(bf.isEnabled())
											sender.sendMessage("§4Bugfix enabled: §6"+bf.getBugFixName());
										else
											sender.sendMessage("§4Failed to enable: §7"+bf.getBugFixName()+"§4!");
									}
									else sender.sendMessage("§4Bugfix is §6already active§4.");
								}
								
								// disable
								else {
									if(bf.isEnabled()) {
										bf.disable();
										if(!bf.isEnabled())
											sender.sendMessage("§4Bugfix disabled: §6"+bf.getBugFixName());
										else
											sender.sendMessage("§4Failed to disable: §7"+bf.getBugFixName()+"§4!");
									}
									else sender.sendMessage("§4Bugfix is §6already inactive§4.");	
								}
							} else sender.sendMessage("§4No \"§6"+args[1]+"§4\" bugfix found.");
						}
						
						else {
							// With no name given, the action applies to every loaded fix.
							if(args.length==1) {
								// enable
								if(arg0.equals("enable")||arg0.equals("activate")||arg0.equals("e")||arg0.equals("a")) {
									// Fixes that were already enabled count toward enabled. For
									// example, with 3 fixes where one fails to start, the message
									// reads "2 of 3".
									int all = 0;
									int enabled = 0;
									for(BugFix bf : _plugin.getBugFixes()) {
										all++;
										if(!bf.isEnabled()) bf.enable();
										if(bf.isEnabled()) enabled++;
									}
									if(enabled==all) sender.sendMessage("§4All bugfixes §6enabled§4.");
									else sender.sendMessage("§4Bugfixes enabled: §6"+enabled+"§4 of §6"+all);
								}
								// disable
								else {
									// Unlike enable-all, this branch doesn't check isEnabled
									// afterwards, so it always reports that all fixes were
									// disabled.
									for(BugFix bf : _plugin.getBugFixes()) {
										if(bf.isEnabled())
											bf.disable();
									}
									sender.sendMessage("§4All bugfixes §6disabled§4.");	
								}
								
							} else sender.sendMessage("§4Right syntax: §6/"+label+" "+arg0+" [bugfix]");
						}
					} else sender.sendMessage("§4You has no permission for this bugfix command.");
					return true;
				}
				
				// developer info
				if(arg0.equals("developer")||arg0.equals("dev")) {
					// There is no permission check, so any sender can print these fixed lines.
					for(String line : DeveloperText)
						sender.sendMessage(line);
					return true;
				}
			}
			
			// Send bugfix help
			else {
				// Help is shown only when no argument is given. The Handle and Admin lines sit
				// inside the List check, so they appear only to senders who also hold
				// BugFixer.List.
				sender.sendMessage("§4====[ §6BugFixer§4 ]========");
				sender.sendMessage("§4Version: §6"+"1.2");
				sender.sendMessage("§4Developer: §6"+"ExampleDev");
				
				if(sender.hasPermission("BugFixer.List")) {
					sender.sendMessage("§4Bugfixes: §6/bug list");
					sender.sendMessage("§4Bugfix info: §6/bug info <bugfix>");
					if(sender.hasPermission("BugFixer.Handle")) {
						sender.sendMessage("§4Enable bugfixes: §6/bug e [bugfix]");
						sender.sendMessage("§4Disable bugfixes: §6/bug d [bugfix]");
					}
					if(sender.hasPermission("BugFixer.Admin")) {
						sender.sendMessage("§4Reload bugfixes: §6/bug rl");
					}
				}
				sender.sendMessage("§4======================");
				return true;
			}
		}
		return false;
	}
	
	private static final String[] DeveloperText = {
		"§4Ingame name: §6ExampleDev",
		"§4Bukkit: §6ExampleBukkitUser",
		"§4BukkitDev: §6ExampleBukkitDevUser",
		"§4email: §6developer@mail.example",
		"§4skype: §6example.skype.user",
	};
	
	// Tab completer
	public class BugCmdTabCompleter implements TabCompleter {

		// Dependencies
		private BugFixerPlugin _plugin;

		public BugCmdTabCompleter(BugFixerPlugin plugin) {
			_plugin = plugin;
		}
		
		/**
		 * The order matters: onTabComplete returns the first entry that starts with the typed
		 * text. For example, "d" gives "disable" and "de" gives "description".
		 */
		private String[] arg0cmds = {
			"reload","rl",
			"enable","disable",
			"info","description",
			"list",
		};
		
		public List<String> onTabComplete(CommandSender sender, Command command,
				String alias, String[] args) {
			
			if(args.length>0) {
				
				String arg0 = args[0].toLowerCase();
				if(args.length==1) {
					// An empty first argument lists the subcommands the sender may use, with the
					// same permission nesting as the help text.
					if(arg0.equals("")) {
						List<String> cmds = Lists.newArrayList();
						if(sender.hasPermission("BugFixer.List")) {
							cmds.add("list");
							cmds.add("info");
							if(sender.hasPermission("BugFixer.Handle")) {
								cmds.add("enable");
								cmds.add("disable");
							}
							if(sender.hasPermission("BugFixer.Admin")) {
								cmds.add("reload");
							}
						}
						return cmds;
					}
					// If the text exactly equals a candidate, no suggestion is returned. If the
					// text matches no candidate at all, the method falls through to the empty list
					// at the end.
					for(String cmd : arg0cmds) {
						if(cmd.equals(arg0)) return Lists.newArrayList();
						else if(cmd.startsWith(arg0))
							return Lists.newArrayList(cmd);
					}
				}
				else if(args.length==2 && (arg0.equals("desc") || arg0.equals("description")
						|| arg0.equals("info") || arg0.equals("e") || arg0.equals("enable")
						|| arg0.equals("d") || arg0.equals("disable"))) {
					// Only these aliases get fix-name completion for the second argument.
					return getBugfixList(args[1].toLowerCase());
				}
			}
			// Returning an empty list rather than null stops Bukkit from offering its default
			// player-name completions.
			return new ArrayList<String>();
		}
	}
	
	// Names of bug fixes starting with the keyword
	private List<String> getBugfixList(String keyword) {
		List<String> results = Lists.newArrayList();
		
		String name;
		for(BugFix bf : _plugin.getBugFixes()) {
			name = bf.getBugFixName();
			// The caller has already lowercased keyword, so this prefix match ignores case, while
			// the name is returned with its own casing. For example, "spe" matches a fix named
			// "SpeedFix".
			if(name.toLowerCase().startsWith(keyword))
				results.add(name);
		}
		return results;
	}
}
