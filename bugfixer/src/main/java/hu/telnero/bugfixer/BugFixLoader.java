/*
 * Loads every BugFix subclass found in one jar. It reads each class entry's bytes through an open
 * ZipFile, defines the classes with this loader (whose parent is the loader of BugFix), keeps the
 * ones that cast to BugFix, and makes one instance of each through its no-argument constructor.
 * load must run before getBugFixes. When no instance is produced, the list is set back to null, so
 * isLoaded turns false.
 */
package hu.telnero.bugfixer;

import com.google.common.collect.Lists;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.bukkit.Bukkit;

public class BugFixLoader extends ClassLoader {
	private List<BugFix> _fixes = null;
	private File _file;
	private ZipFile _zfile;

	private Class<?> _bugFixClass;

	public boolean isLoaded() {
		return this._fixes != null;
	}

	/**
	 * Returns a new array, so callers can't add to or remove from the internal list. The elements
	 * themselves are shared.
	 */
	public BugFix[] getBugFixes() {
		BugFix[] fixes = new BugFix[this._fixes.size()];
		for (int i = 0; i < this._fixes.size(); i++)
			fixes[i] = this._fixes.get(i);
		return fixes;
	}

	public BugFixLoader(File jarFile) {
		// Using the plugin's loader as parent lets jar classes resolve BugFix and the Bukkit
		// types.
		super(BugFix.class.getClassLoader());
		this._file = jarFile;
		this._bugFixClass = BugFix.class;
	}

	public void load() throws InvalidBugFixException, IOException {
		this._fixes = Lists.newArrayList();
		_load();
		if (this._fixes.size() == 0)
			this._fixes = null;
	}

	public void _load() throws InvalidBugFixException, IOException {
		// Only the file name's extension is checked here. The contents are checked as they are
		// read.
		if (!isJarFile(this._file)) {
			throw new InvalidBugFixException("File is not jar file.");
		}
		// The zip must be open before the loop, because findClass reads each entry through _zfile.
		this._zfile = new ZipFile(this._file);

		List<String> classNames = ZipClassLoader.getClassNames(this._file);
		List<Class<?>> bugClasses = Lists.newArrayList();
		Class<?> clazz;
		for (String className : classNames) {
			try {
				// A class that fails to define comes back null, or throws. In both cases it is
				// skipped, like any class that isn't a bug fix.
				clazz = findClass(className);
				// asSubclass throws for classes that are not bug fixes
				if ((clazz != null) && (clazz.asSubclass(this._bugFixClass) != null))
					bugClasses.add(clazz);
			} catch (Exception e) {
			}
		}
		if (bugClasses.size() == 0) {
			Bukkit.getConsoleSender().sendMessage(
					"[BugFixer] §cNo bugfix found in jar: "
							+ this._file.getName());
		} else {
			BugFix bugfix;
			for (Class<?> bugclass : bugClasses)
				try {
					// newInstance needs an accessible no-argument constructor. An abstract class
					// passes the subclass check but fails here, and is only logged.
					bugfix = (BugFix)bugclass.newInstance();
					bugfix.setJarFile(this._file);
					this._fixes.add(bugfix);
				} catch (Exception e) {
					Bukkit.getConsoleSender().sendMessage(
							"[BugFixer] §cFailed to generate instance of bugfix from");
					Bukkit.getConsoleSender().sendMessage(
							"[BugFixer] §c  file: " + this._file.getName());
					Bukkit.getConsoleSender().sendMessage(
							"[BugFixer] §c  class: " + bugclass.getName());
				}
		}
		// Every class of the jar is defined by now.
		this._zfile.close();
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		// A class that an earlier class of the jar extends is already defined.
		Class<?> loaded = findLoadedClass(name);
		// Calling defineClass twice for one name throws, so the already-defined class is returned
		// instead.
		if (loaded != null)
			return loaded;
		String entryText = name.replace('.', '/') + ".class";
		ZipEntry entry = this._zfile.getEntry(entryText);

		if (entry == null) {
			// A name with no entry in this jar yields null, and _load skips it.
			return null;
		}
		try {
			byte[] buffer = new byte[1024];
			InputStream in = this._zfile.getInputStream(entry);
			ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);

			// read returns -1 at end of stream, which ends the loop. Chunks of up to 1024 bytes
			// are appended.
			for (int length = in.read(buffer); length > 0; length = in
					.read(buffer)) {
				out.write(buffer, 0, length);
			}
			in.close();
			Class<?> clazz;
			try {
				clazz = defineClass(name, out.toByteArray(), 0, out.size());
			} catch (Exception e) {
				Bukkit.getConsoleSender().sendMessage("§cFailed to get the class");
				return null;
			}
			return clazz;
		} catch (IOException exception) {
			// An I/O failure is reported as the class being not found, with the cause kept.
			throw new ClassNotFoundException(name, exception);
		}
	}

	public static final boolean isJarFile(String path) {
		return isJarFile(new File(path));
	}

	public static final boolean isJarFile(File jarFile) {
		String name = jarFile.getName();
		// Only the text after the last dot is compared, ignoring case. For example, "fix.JAR"
		// passes, while "fix.jar.bak" and "fix" fail.
		return (name.contains(".")) && (name.substring(name.lastIndexOf("."))
				.equalsIgnoreCase(".jar"));
	}

	/**
	 * Thrown by _load when the file doesn't end in .jar.
	 */
	public class InvalidBugFixException extends Exception {
		private static final long serialVersionUID = 4424741269518901505L;

		public InvalidBugFixException() {
		}

		public InvalidBugFixException(String text) {
			super(text);
		}
	}
}
