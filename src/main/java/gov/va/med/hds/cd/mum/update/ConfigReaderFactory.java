package gov.va.med.hds.cd.mum.update;

/** Factory to create config reader objects */
public class ConfigReaderFactory {

	private static IConfigReader reader;

	/** Create a config reader */
	public static IConfigReader newConfigReader() {
		if (reader == null) {
			return new ConfigReader();
		} else {
			return reader;
		}
	}

	/** Inject mock config reader. */
	public static void assignConfigReader(IConfigReader configReader) {
		reader = configReader;
	}

}
