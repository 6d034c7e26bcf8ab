package hu.telnero.bugfixer;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class of BugFixer plugin
 */
public class BugFixerPlugin extends JavaPlugin {

	/** List of loaded fixes **/
	private List<BugFix> _fixes = Lists.newArrayList();
	
	/** List of loaded fixes **/
	public List<BugFix> getBugFixes() {
		// Returns the live list itself, and the command loops iterate it directly.
		return _fixes;
	}
	
	/** Called when BugFixer plugin enabled **/
	@Override
	public void onEnable() {
		
		// Command executor and tab completer
		BugFixExecutor executor = new BugFixExecutor(this);
  		// getCommand returns null for a command not declared in plugin.yml, and that command is
  		// skipped.
  		for(String cmd : new String[] {"bugfix","bug"}) {
  			PluginCommand c = getCommand(cmd);
  	        if(c != null){
  	            c.setExecutor(executor);
  	            c.setTabCompleter(executor.getTabCompleter());
  	        }
  		}
		
		// On first run the folder is only created, so no fixes load until a reload or restart.
		File folder = getDataFolder();
		if(folder.exists()) {
			loadBugFixes(folder);
			if(_fixes.size()>1) {
				Bukkit.getConsoleSender().sendMessage("[BugFixer] " + "Loaded "
						+_fixes.size()+" fixes");
			} else if(_fixes.size()==1) {
				Bukkit.getConsoleSender().sendMessage("[BugFixer] " + "Loaded one fix");
			} else Bukkit.getConsoleSender().sendMessage("[BugFixer] " + "§eNo any bugfix loaded");
		} else {
			folder.mkdirs();
			Bukkit.getConsoleSender().sendMessage("[BugFixer] " + "§eFolder generated, put the bugfix files there!");
		}
	}
	
	/** Called when BugFixer plugin disabled **/
	@Override
	public void onDisable() {
		clearBugFixes();
	}
	
	/** Loads bugfixes from a folder **/
	public void loadBugFixes(File folder) {
		if(folder!=null) {
			if(folder.exists()) {
				if(folder.isDirectory()) {
					List<File> jars = Lists.newArrayList();
					for(File f : folder.listFiles())
						if(BugFixLoader.isJarFile(f.getAbsolutePath())) jars.add(f);
					BugFix[] fixes;
					for(File file : jars) {
						BugFixLoader loader = new BugFixLoader(file);
						try {
							loader.load();
						} catch (Exception e1) {
							Bukkit.getConsoleSender().sendMessage("[BugFixer] "
									+"§cFailed to load bugfix from \""+file.getName()+"\"!");
						}
						if(loader.isLoaded()) {
							fixes = loader.getBugFixes();
							if(fixes!=null)
								for(BugFix bf : fixes)
									addBugFix(bf);
						} else {
							Bukkit.getConsoleSender().sendMessage("[BugFixer] "
									+"Failed to load bugfix: "+file.getName());
						}
					}
				}
			}
		}
	}
	
	/** Remove all available fixes **/
	public void clearBugFixes() {
		// Enabled fixes are disabled before the list is dropped, so none stays active once
		// removed.
		for(BugFix fix : _fixes)
			if(fix.isEnabled()) fix.disable();
		_fixes.clear();
	}
	
	/** Add bug fix to fix list **/
	public void addBugFix(BugFix bf) {
		// Fixes start enabled as soon as they are added; duplicate names are not rejected.
		_fixes.add(bf);
		if(!bf.isEnabled())
			bf.enable();
	}
	
	/** Get a bug fix by name, an exact match is preferred over a case-insensitive one **/
	public BugFix getBugFix(String name) {
		BugFix match = null;
		for(BugFix fix : _fixes) {
			// With duplicates, the first exact match wins; otherwise the last case-insensitive
			// match is returned.
			if(fix.getBugFixName().equalsIgnoreCase(name)) {
				if(fix.getBugFixName().equals(name)) return fix;
				else match = fix;
			}
		}
		return match;
	}
	
	/** Reloads all bug fix **/
	public void reload() {
		File folder = getDataFolder();
		if(folder.exists()) {
			// Old fixes are disabled before new ones load, so old and new instances are not both
			// enabled by this step. A missing folder leaves the current fixes in place.
			clearBugFixes();
			loadBugFixes(getDataFolder());
		}
	}
}
