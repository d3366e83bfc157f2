package gov.va.med.hds.cd.mum;

/**
 * Messages and file types shared by the update and utility classes.
 */
public interface IMUMConstants {
	/**
	 * These are the texts reported to the user as they stand. Changing one changes only the
	 * wording, not which rule fails.
	 */
	public static final String WRITE_FAILURE_ERROR =
		"Unable to write the plug-in files on the local file system";
	/**
	 * The configuration may hold at most one startup entry and at most one application entry.
	 */
	public static final String MULTIPLE_STARTUP_CLASSES =
		"No more than one startup entry is allowed";
	public static final String MISSING_STARTUP_PLUGIN_TXT =
		"The startup plugin was not found in the configuration";
	public static final String MISSING_APPLICATION_PLUGINS_TXT =
		"No plugin in the configuration has an application entry";
	public static final String MULTIPLE_APPLICATION_CLASSES =
		"No more than one application entry is allowed";

	/** Endings of files checksummed line by line, without the line ends. */
	public static final String[] TEXT_EXTENSIONS =
		{ ".xml", ".txt", ".properties", ".settings", ".html" };
	/** Endings of files checksummed byte by byte. */
	public static final String[] BINARY_EXTENSIONS =
		{ ".jar", ".zip", ".class", ".gif", ".png", ".jpg", ".dll", ".exe" };
}
