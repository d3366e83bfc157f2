package gov.va.med.hds.cd.mum.boot.loader;

import gov.va.med.hds.cd.mum.boot.utils.ListMap;

/**
 * Builds the plug-in class loaders of a launch. Each plug-in loader's parent is the shared
 * loader, which serves the published classes of every plug-in through that plug-in's own loader.
 */
public class ClassLoaderManager {
	/**
	 * Built on the first assignClassLoaders after init or resetSharedLoader, then reused by later
	 * calls.
	 */
	private static ClassLoader shared;

	/**
	 * Starts a launch afresh, forgetting the shared loader of an earlier one.
	 * @param args the command line arguments.
	 */
	public static void init(String[] args) {
		// The next assignClassLoaders builds a new shared loader over its own spec list.
		shared = null;
	}

	/**
	 * Gives every plug-in without a class loader its own.
	 * @param parent the parent of the shared loader.
	 * @param specs the plug-ins, each an IDesktopPlugin.
	 */
	public static void assignClassLoaders(ClassLoader parent, ListMap specs) {
		// An existing shared loader keeps its first spec list. Plug-ins only in a later list are
		// never searched for published classes.
		if (shared == null)
			shared = new SharedClassLoader(parent, specs);
		for (int i = 0; i < specs.size(); i++) {
			IDesktopPlugin spec = (IDesktopPlugin) specs.get(i);
			// Plug-ins that already hold a loader are left alone, so calling again only adds
			// loaders for new plug-ins.
			if (spec.getClassLoader() == null)
				new DesktopClassLoader(shared).assignPlugin(spec);
		}
	}

	/** Drops the hold on the shared loader; the loaders handed out keep working. */
	public static void resetSharedLoader() {
		shared = null;
	}

	/**
	 * Serves the classes that a plug-in publishes, through that plug-in's own loader.
	 */
	private static class SharedClassLoader extends ClassLoader {
		private ListMap specs;

		SharedClassLoader(ClassLoader parent, ListMap specs) {
			super(parent);
			this.specs = specs;
		}

		protected Class findClass(String name) throws ClassNotFoundException {
			for (int i = 0; i < specs.size(); i++) {
				IDesktopPlugin spec = (IDesktopPlugin) specs.get(i);
				// Asked in list order, and the first plug-in that defines the class wins. Plug-ins
				// whose loader is not a DesktopClassLoader are skipped.
				if ((spec.publishAllClasses() || spec.getPublishedClasses().contains(name))
						&& spec.getClassLoader() instanceof DesktopClassLoader) {
					Class result = ((DesktopClassLoader) spec.getClassLoader()).findOwnClass(name);
					if (result != null)
						return result;
				}
			}
			throw new ClassNotFoundException(name);
		}
	}
}
