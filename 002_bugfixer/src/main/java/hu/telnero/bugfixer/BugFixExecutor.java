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

    public BugCmdTabCompleter getTabCompleter() {
        return _tabHandler;
    }

    public BugFixExecutor(BugFixerPlugin plugin) {
        _plugin = plugin;
        _tabHandler = new BugCmdTabCompleter(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The label is the alias the sender typed, so only "bugfix" and "bug" are handled here.
        // Any other label falls through to the return at the end.
        if (label.equalsIgnoreCase("bugfix") || label.equalsIgnoreCase("bug")) {
            if (args.length > 0) {
                // Subcommands are matched case-insensitively, but args[1] is passed to getBugFix
                // exactly as typed.
                String arg0 = args[0].toLowerCase();
                if (arg0.equals("list")) {
                    if (sender.hasPermission("BugFixer.List")) {
                        if (args.length == 1) {
                            List<BugFix> fixes = _plugin.getBugFixes();
                            if (fixes.size() > 0) {
                                sender.sendMessage("§4Bugfixes:");
                                for (BugFix bf : fixes) {
                                    if (bf.isEnabled())
                                        sender.sendMessage("§4  :: §6" + bf.getBugFixName() + "§4 ::");
                                    else
                                        sender.sendMessage("§7  :: " + bf.getBugFixName() + " ::");
                                }
                            } else
                                sender.sendMessage("§4There are no bug fixes yet.");
                        } else
                            sender.sendMessage("§4Right syntax: §6/" + label + " list");
                    } else
                        sender.sendMessage("§4You has no permission for this bugfix command.");
                } else if (arg0.equals("reload") || arg0.equals("reset") || arg0.equals("reboot") || arg0.equals("rl")) {
                    if (sender.hasPermission("BugFixer.Admin")) {
                        _plugin.reload();
                        sender.sendMessage("§4Reload: §6completed§4.");
                    } else
                        sender.sendMessage("§4You has no permission for this bugfix command.");
                } else if (arg0.equals("info") || arg0.equals("desc") || arg0.equals("description")) {
                    if (sender.hasPermission("BugFixer.List")) {
                        if (args.length == 2) {
                            // A null result means no fix has that name, and the not-found message
                            // echoes the name back.
                            BugFix bf = _plugin.getBugFix(args[1]);
                            if (bf != null) {
                                sender.sendMessage("§4==== [BugFix]");
                                sender.sendMessage("§4Name: §6" + bf.getBugFixName());
                                if (bf.isEnabled())
                                    sender.sendMessage("§4State: §6active");
                                else
                                    sender.sendMessage("§4State: §6inactive");
                                
                                for (String line : bf.getBugFixDescription()) {
                                    sender.sendMessage("§6" + line);
                                }
                            } else
                                sender.sendMessage("§7No \"" + args[1] + "\" bugfix found.");
                        } else
                            sender.sendMessage("§4Right syntax: §6/" + label + " " + args[0] + " <bugfix>");
                    } else
                        sender.sendMessage("§4You has no permission for this bugfix command.");
                } else if (arg0.equals("enable") || arg0.equals("activate") || arg0.equals("a") || arg0.equals("e") ||
                        arg0.equals("disable") || arg0.equals("deactivate") || arg0.equals("d")) {
                    if (sender.hasPermission("BugFixer.Handle")) {
                        // With two arguments, one named fix is toggled. With one argument, every
                        // fix is toggled. More arguments get the syntax message.
                        if (args.length == 2) {
                            BugFix bf = _plugin.getBugFix(args[1]);
                            if (bf != null) {
                                // The alias list here must match the one in the outer condition
                                // and the one at line 106, or some aliases will fall into the
                                // disable branch.
                                if (arg0.equals("enable") || arg0.equals("activate") || arg0.equals("e") || arg0.equals("a")) {
                                    if (!bf.isEnabled()) {
                                        bf.enable();
                                        // The state is checked again because enable() may leave
                                        // the fix inactive, so the message reports the actual
                                        // result.
                                        if (bf.isEnabled())
                                            sender.sendMessage("§4Bugfix enabled: §6" + bf.getBugFixName());
                                        else
                                            sender.sendMessage("§4Failed to enable: §7" + bf.getBugFixName() + "§4!");
                                    } else
                                        sender.sendMessage("§4Bugfix is §6already active§4.");
                                } else {
                                    if (bf.isEnabled()) {
                                        bf.disable();
                                        // The state is checked again after disable(), for the same
                                        // reason as with enable().
                                        if (!bf.isEnabled())
                                            sender.sendMessage("§4Bugfix disabled: §6" + bf.getBugFixName());
                                        else
                                            sender.sendMessage("§4Failed to disable: §7" + bf.getBugFixName() + "§4!");
                                    } else
                                        sender.sendMessage("§4Bugfix is §6already inactive§4.");
                                }
                            } else
                                sender.sendMessage("§4No \"§6" + args[1] + "§4\" bugfix found.");
                        } else if (args.length == 1) {
                            if (arg0.equals("enable") || arg0.equals("activate") || arg0.equals("e") || arg0.equals("a")) {
                                // Every fix is counted, even ones already active, so 5 fixes with
                                // one failing to enable report "4 of 5". With no fixes at all,
                                // both counts are 0 and the all-enabled message is sent.
                                int all = 0;
                                int enabled = 0;
                                for (BugFix bf : _plugin.getBugFixes()) {
                                    if (!bf.isEnabled())
                                        bf.enable();
                                    
                                    ++all;
                                    if (bf.isEnabled())
                                        ++enabled;
                                }
                                
                                if (enabled == all)
                                    sender.sendMessage("§4All bugfixes §6enabled§4.");
                                else
                                    sender.sendMessage("§4Bugfixes enabled: §6" + enabled + "§4 of §6" + all);
                            } else {
                                for (BugFix bf : _plugin.getBugFixes()) {
                                    if (bf.isEnabled())
                                        bf.disable();
                                }
                                sender.sendMessage("§4All bugfixes §6disabled§4.");
                            }
                        } else
                            sender.sendMessage("§4Right syntax: §6/" + label + ' ' + arg0 + " [bugfix]");
                    } else
                        sender.sendMessage("§4You has no permission for this bugfix command.");
                } else if (arg0.equals("developer") || arg0.equals("dev")) {
                    // This subcommand has no permission check.
                    for (String line : DeveloperText) {
                        sender.sendMessage(line);
                    }
                }
            } else {
                sender.sendMessage("§4====[ §6BugFixer§4 ]========");
                sender.sendMessage("§4version: §6beta 1.1");
                sender.sendMessage("§4developer: §6ExampleDev");
                if (sender.hasPermission("BugFixer.List")) {
                    sender.sendMessage("§4bugfixes: §6/bug list");
                    sender.sendMessage("§4bugfix info: §6/bug info <bugfix>");
                    // The Handle and Admin hints appear only for senders who also have
                    // BugFixer.List.
                    if (sender.hasPermission("BugFixer.Handle")) {
                        sender.sendMessage("§4enable bugfixes: §6/bug e [bugfix]");
                        sender.sendMessage("§4disable bugfixes: §6/bug d [bugfix]");
                    }
                    if (sender.hasPermission("BugFixer.Admin")) {
                        sender.sendMessage("§4reload bugfixes: §6/bug rl");
                    }
                }
                sender.sendMessage("§4======================");
            }
        }
        
        // The result is false on every path, including handled ones.
        return false;
    }
    
    private static final String[] DeveloperText = { 
        "§4Ingame name: §6ExampleDev"
        ,"§4Bukkit: §6ExampleUser"
        ,"§4BukkitDev: §6ExampleAuthor"
        ,"§4email: §6dev@mail.example"
        ,"§4skype: §6example_contact"
    };
    
    /**
     * This is an inner class that completes only the fix name after info, desc or description.
     */
    public class BugCmdTabCompleter implements TabCompleter {
        private BugFixerPlugin _plugin;
        
        public BugCmdTabCompleter(BugFixerPlugin plugin) {
            _plugin = plugin;
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            // args.length is 2 while the second word is being typed, so the first word is already
            // complete.
            if (args.length == 2) {
                String arg0 = args[0].toLowerCase();
                if (arg0.equals("desc") || arg0.equals("description") || arg0.equals("info")) {
                    List<String> results = Lists.newArrayList();
                    String keyword = args[1].toLowerCase();
                    String name;
                    for (BugFix bf : _plugin.getBugFixes()) {
                        // The prefix match ignores case, but the name is returned in its stored
                        // case. An empty keyword matches every fix.
                        if ((name = bf.getBugFixName()).toLowerCase().startsWith(keyword)) {
                            results.add(name);
                        }
                    }
                    return results;
                }
            }
            
            // An empty list is returned rather than null, so Bukkit offers no default completions
            // for other positions.
            return new ArrayList<String>();
        }
    }
}
