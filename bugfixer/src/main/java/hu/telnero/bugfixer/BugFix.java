package hu.telnero.bugfixer;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Bugfix class
 * <i>Controls the bug fixing of Minecraft.</i>
 * <p>
 * Do not ever create an instance of this class,
 * because it's abstract.
 * </p>
 */
public abstract class BugFix {
	/** This bug fix is enabled or disabled **/
	public abstract boolean isEnabled();
	/** Called when this bug fix is enabled **/
	public abstract void enable();
	/** Called when this bug fix is disabled **/
	public abstract void disable();
	/** Name of bug fix **/
	public abstract String getBugFixName();
	/** Description of bug fix **/
	public abstract String[] getBugFixDescription();
	
	/** The BugFixer plugin **/
	public BugFixerPlugin getPlugin() {
		// Looks the plugin up by the name "BugFixer". Returns null when no plugin has that name or
		// when it is not a BugFixerPlugin.
		Plugin plugin = Bukkit.getPluginManager().getPlugin("BugFixer");
		if(plugin!=null) {
			if(plugin instanceof BugFixerPlugin) return (BugFixerPlugin) plugin;
		}
		return null;
	}
	
	/** Jar file of bug fix **/
	private File _jarFile = null;
	/** This method should return the jar file of this bug fix **/
	public File getJarFile() {
		return _jarFile;
	}
	/** Sets the jar file of this bug fix once; later calls are ignored **/
	@Deprecated
	public boolean setJarFile(File file) {
		// Only the first non-null file is kept. Passing null leaves the slot open for a later
		// call.
		if(_jarFile==null) {
			_jarFile = file;
			return true;
		}
		return false;
	}
}
