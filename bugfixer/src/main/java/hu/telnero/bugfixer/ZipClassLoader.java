package hu.telnero.bugfixer;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the names of the classes held in a jar
 */
public class ZipClassLoader {

	/** Class names in the jar, in its order: "a/b/Fix.class" gives "a.b.Fix" **/
	public static List<String> getClassNames(File jarFile) throws IOException {
		List<String> names = Lists.newArrayList();
		try(ZipFile zip = new ZipFile(jarFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while(entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if(name.endsWith(".class"))
					names.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
			}
		}
		return names;
	}
}
