package gov.va.med.hds.cd.mum.boot.loader;

import gov.va.med.hds.cd.mum.boot.utils.KeyedList;
import gov.va.med.hds.cd.mum.boot.utils.SimpleList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of one plug-in, over its .jar and .zip files. It asks its parent first, then
 * its own files, then the own files of the plug-ins it requires. A file that lists packages
 * serves only the classes of those packages.
 */
public class DesktopClassLoader extends URLClassLoader implements IDesktopClassLoader {
	private IDesktopPlugin plugin;

	/**
	 * @param parent the loader asked first.
	 */
	public DesktopClassLoader(ClassLoader parent) {
		// Starts with no URLs; assignPlugin adds the archive files.
		super(new URL[0], parent);
	}

	/**
	 * Adds the plug-in's .jar and .zip files and makes this the plug-in's class loader.
	 * @param plugin the plug-in to serve.
	 */
	public void assignPlugin(IDesktopPlugin plugin) {
		this.plugin = plugin;
		for (int i = 0; i < plugin.getFileCount(); i++) {
			try {
				// Only .jar and .zip files are added. A file whose URL cannot be formed is left
				// out and the rest still load.
				if (isArchive(i))
					addURL(plugin.getPhysicalFile(i).toURI().toURL());
			} catch (MalformedURLException e) {
			}
		}
		// Set last, after the archives are added, so the plug-in's loader is never seen with its
		// files missing.
		plugin.setClassLoader(this);
	}

	protected Class findClass(String name) throws ClassNotFoundException {
		// loadClass calls this only after the parent fails. It then tries the own files, then the
		// required plug-ins' own files in key order.
		Class result = findOwnClass(name);
		KeyedList required = plugin.getLinkedPlugins();
		for (int i = 0; result == null && i < required.getKeys().size(); i++) {
			// A value that is not an IDesktopPlugin with a DesktopClassLoader is skipped.
			Object spec = required.get((String) required.getKeys().get(i));
			if (spec instanceof IDesktopPlugin
					&& ((IDesktopPlugin) spec).getClassLoader() instanceof DesktopClassLoader)
				result = ((DesktopClassLoader) ((IDesktopPlugin) spec).getClassLoader()).findOwnClass(name);
		}
		if (result == null)
			throw new ClassNotFoundException(name);
		return result;
	}

	/**
	 * Finds a class in the plug-in's own files; a class is defined only once.
	 * @param name the class name.
	 * @return the class, or null when the own files do not serve it.
	 */
	Class findOwnClass(String name) {
		// Locked per name and checked with findLoadedClass first: defining the same name twice in
		// one loader throws LinkageError.
		synchronized (getClassLoadingLock(name)) {
			Class result = findLoadedClass(name);
			// "com.x.Foo" gives "com.x". A name without a dot gives "".
			String pkg = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
			for (int i = 0; result == null && i < plugin.getFileCount(); i++) {
				SimpleList packages = plugin.getFilePackages(i);
				// A file that lists no packages (null) serves every package.
				if (isArchive(i) && (packages == null || packages.contains(pkg)))
					result = define(name, i);
			}
			return result;
		}
	}

	private Class define(String name, int fileIndex) {
		try {
			// For example jar:file:/p/a.jar!/com/x/Foo.class.
			URL url = new URL("jar:" + plugin.getPhysicalFile(fileIndex).toURI().toURL() + "!/"
					+ name.replace('.', '/') + ".class");
			InputStream in = url.openStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1)
					bytes.write(buffer, 0, count);
			} finally {
				in.close();
			}
			return defineClass(name, bytes.toByteArray(), 0, bytes.size());
		} catch (IOException e) {
			// A missing entry gives null, so the next archive is tried.
			return null;
		}
	}

	private boolean isArchive(int fileIndex) {
		// Lowercased so ".JAR" and ".Zip" also count.
		String name = plugin.getPhysicalFile(fileIndex).getName().toLowerCase();
		return name.endsWith(".jar") || name.endsWith(".zip");
	}
}
