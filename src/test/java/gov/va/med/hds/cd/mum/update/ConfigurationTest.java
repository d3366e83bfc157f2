/*
 * Checks that the config reader turns a valid configuration into one plug-in spec per plugin
 * entry, plus the startup plug-in and the settings, and that each configuration rule refuses its
 * breach with its own message. Files are written into a temporary folder; TestFiles.config writes
 * real crc and size values where a test needs the file to be read without error, while breach
 * gives the root a fixed crc of 5.
 */
package gov.va.med.hds.cd.mum.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import gov.va.med.hds.cd.mum.IMUMConstants;
import gov.va.med.hds.cd.mum.InvalidConfigurationException;
import gov.va.med.hds.cd.mum.TestFiles;
import gov.va.med.hds.cd.mum.boot.utils.ListMap;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest implements IUpdateConstants {
	/**
	 * A manifest entry that every plug-in here carries; dropping it is one of the breaches.
	 */
	private static final String MANIFEST = "<file filename=\"manifest.xml\" crc=\"1\"/>";
	/**
	 * The startup entry together with the plug-in it names, the base of most breach cases.
	 */
	private static final String STARTUP = "<startup plugin=\"mum_1.0\"/><plugin directory=\"mum_1.0\">" + MANIFEST + "</plugin>";
	/**
	 * The one plug-in with an application class; copies with a changed directory make further
	 * plug-ins.
	 */
	private static final String APP = "<plugin directory=\"app_1.0\"><application class=\"A\"/>" + MANIFEST + "</plugin>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the text to a new file and reads it, through its URL, into a fresh ListMap.
	 */
	private ListMap read(String text) throws Exception {
		ListMap specs = new ListMap();
		File file = TestFiles.write(folder.newFile(), text);
		ConfigReaderFactory.newConfigReader().readConfiguration(file.toURI().toURL(), specs);
		return specs;
	}

	private static String[] breach(String body, String message) {
		// Pairs a configuration whose root has crc="5" with the message it must be refused with.
		return new String[] { "<configuration crc=\"5\">" + body + "</configuration>", message };
	}

	@Test
	public void aValidConfigurationIsRead() throws Exception {
		File server = folder.newFolder();
		// The one file whose crc and size TestFiles.config computes; the other entries keep their
		// literal values.
		TestFiles.write(new File(server, "plugins/mum_1.0/manifest.xml"), "<m/>");
		IConfigReader reader = ConfigReaderFactory.newConfigReader();
		ListMap specs = new ListMap();
		// The template's crc="mum_1.0/manifest.xml" becomes the real crc and size of that file,
		// and the root's crc="0" the configuration's own crc.
		reader.readConfiguration(TestFiles.config(server, "<configuration crc=\"0\">"
			+ "<settings><desktop version=\"2\"/></settings><startup plugin=\"mum_1.0\"/>"
			+ "<plugin name=\"MUM\" directory=\"mum_1.0\"><file filename=\"manifest.xml\" crc=\"mum_1.0/manifest.xml\"/></plugin>"
			+ "<plugin directory=\"app_1.0\" module=\"m\" source=\"src\"><application class=\"A\"/><publish class=\"*\"/>"
			+ "<requires plugin=\"mum_1.0\"/>" + MANIFEST + "<file filename=\"a.jar\" crc=\"2\" size=\"3\"><package>p</package></file>"
			+ "</plugin></configuration>").toURI().toURL(), specs);
		// Two plugin entries give two specs; the settings and startup entries add none.
		assertEquals(2, specs.size());
		assertEquals("MUM", reader.getStartupPlugin().getName());
		// The spec is found under the key app for the directory app_1.0.
		IPluginSpec app = (IPluginSpec) specs.get("app").get(0);
		assertEquals("src", app.getSourceDirectory());
		assertEquals("A", app.getApplicationClassName());
		// Required plug-ins are keyed by the directory named in each requires entry.
		assertEquals("[mum_1.0]", app.requiredPlugins().getKeys().toString());
		// publish class="*" makes publishAllClasses true, and the package child of file 1, a.jar,
		// is listed for it.
		assertEquals(true, app.publishAllClasses() && app.getFilePackages(1).contains("p"));
		// File 1 keeps the size written in its entry.
		assertEquals(3, app.getFile(1).getSize());
		// File 0, the manifest entry, has no package children and reports null rather than an
		// empty set.
		assertNull(app.getFilePackages(0));
		// The startup plug-in has no source attribute, and its source directory comes back as its
		// directory.
		assertEquals("mum_1.0", reader.getStartupPlugin().getSourceDirectory());
		assertEquals("2", reader.getSettings().data().getAttribute(
			reader.getSettings().data().findChildID(reader.getSettings().data().getRootID(), "desktop"), "version"));
	}

	@Test
	public void eachConfigurationRuleRefusesItsBreach() throws Exception {
		// Each row pairs a configuration with the exact message its InvalidConfigurationException
		// must carry; a row that reads without error fails the test with that message.
		String[][] cases = {
			breach(STARTUP + APP, INCORRET_CONFIGURATION_CRC),
			{ "<configuration crc=\"0\">" + STARTUP + APP + "</configuration>", MISSING_CONFIG_CRC },
			{ "<configuration crc=\"x\"/>", MISSING_CONFIG_CRC },
			{ "<configuration/>", MISSING_CONFIG_CRC },
			{ "<config crc=\"5\"/>", NO_CONFIG_ROOT },
			breach("<startup plugin=\"app_1.0\"/>" + STARTUP + APP, MULTIPLE_STARTUP_ENTRIES),
			breach("<startup plugin=\"x_1.0\"/>" + APP, IMUMConstants.MISSING_STARTUP_PLUGIN_TXT),
			breach(STARTUP, IMUMConstants.MISSING_APPLICATION_PLUGINS_TXT),
			breach(STARTUP + APP + APP.replace("app_", "b_"), IMUMConstants.MULTIPLE_APPLICATION_CLASSES),
			breach("<settings/><settings/>" + STARTUP + APP, MULTIPLE_SETTINGS),
			breach(STARTUP + APP.replace("app_1.0", "app"), INVALID_DIRECTORY_ENTRY),
			breach(STARTUP + APP.replace("app_1.0", "app_x"), INVALID_PLUGIN_VERSION),
			breach(STARTUP + APP.replace(MANIFEST, ""), MISSING_MANIFEST_FILE),
			breach(STARTUP + APP.replace("crc=\"1\"", ""), INVALID_FILE_ENTRY),
			breach(STARTUP + APP.replace("<app", "<publish class=\"a.*\"/><app"), NO_WILDCARD_ENTRIES),
			breach(STARTUP + APP.replace("<app", "<publish class=\"*\"/><publish class=\"B\"/><app"),
				"No other publish entries allowed with \"*\" published entry"),
			breach(STARTUP + APP.replace("<app", "<publish class=\"B\"/><publish class=\"B\"/><app"), DUPLICATE_CLASS_ENTRIES),
			breach(STARTUP + APP.replace("<app", "<application class=\"B\"/><app"), MULTIPLE_APPLICATION_ENTRIES),
		};
		for (int i = 0; i < cases.length; i++) {
			try {
				read(cases[i][0]);
				fail(cases[i][1]);
			} catch (InvalidConfigurationException e) {
				// All rules raise the same exception type, so only the message tells them apart.
				assertEquals(cases[i][1], e.getMessage());
			}
		}
		// Missing prerequisites are found after reading, by findRequiredPlugins, so this
		// configuration gets a matching crc from TestFiles.config and must read without error
		// first.
		ListMap specs = new ListMap();
		ConfigReaderFactory.newConfigReader().readConfiguration(TestFiles.config(folder.newFolder(),
			"<configuration crc=\"0\">" + STARTUP + APP.replace("<app", "<requires plugin=\"mum_2.0\"/><app")
			+ "</configuration>").toURI().toURL(), specs);
		try {
			((UpdateManager) UpdateManagerFactory.newUpdateManager()).findRequiredPlugins(specs);
			fail();
		} catch (InvalidConfigurationException e) {
			assertEquals(MISSING_PREREQUISITES_ERROR, e.getMessage());
		}
	}
}
