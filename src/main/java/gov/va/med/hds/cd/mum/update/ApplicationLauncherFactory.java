package gov.va.med.hds.cd.mum.update;

/** Factory to create application launcher objects */
public class ApplicationLauncherFactory {

	private static IApplicationLauncher launcher;

	/** Create a application launcher */
	public static IApplicationLauncher newApplicationLauncher() {
		// Without an injected launcher, every call returns a new instance.
		if (launcher == null) {
			return new ApplicationLauncher();
		} else {
			return launcher;
		}
	}

	/** Inject mock application launcher. */
	public static void assignApplicationLauncher(IApplicationLauncher appLauncher) {
		// Passing null restores the default behaviour of creating a new instance on each call.
		launcher = appLauncher;
	}

}
