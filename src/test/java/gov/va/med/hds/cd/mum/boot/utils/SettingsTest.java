/*
 * Checks the merge order in Settings: the configuration's settings section, then a settings file,
 * then command-line arguments, each later layer overriding the earlier ones, and that a
 * configuration without a settings section gives an empty settings root.
 */
package gov.va.med.hds.cd.mum.boot.utils;

import static org.junit.Assert.assertEquals;

import gov.va.med.hds.cd.mum.TestFiles;

import java.io.StringReader;

import org.junit.Test;

public class SettingsTest {
	@Test
	public void configurationThenFileThenArguments() throws Exception {
		Settings settings = new Settings(TestFiles.xml("<configuration><plugin/><settings a=\"1\">"
			+ "<desktop version=\"1\" title=\"T\">text</desktop><desktop version=\"x\"/></settings></configuration>"));
		// A null reader must leave the settings unchanged.
		settings.mergeWithSettings(null);
		settings.mergeWithSettings(new StringReader(
			"<settings a=\"2\" b=\"2\"><desktop version=\"2\"/><added x=\"y\"/></settings>"));
		settings.mergeWithCommandLineParameters(new String[] {
			"conf.xml", "-silent", "-test=a.B", "-guitest=c.D", "-x=1", "-desktop.version=3", "-a.b.name=v" });
		ITreeData data = settings.data();
		int root = data.getRootID();
		assertEquals("settings", data.getName(root));
		assertEquals("2", data.getAttribute(root, "a"));
		assertEquals("2", data.getAttribute(root, "b"));
		// Four children: the two desktop elements, added from the file, and a, created by
		// -a.b.name.
		assertEquals(4, data.getChildCount(root));
		int desktop = data.findChildID(root, "desktop");
		// The argument's 3 beats the file's 2, which had replaced the configuration's 1; title and
		// text survive because no later layer sets them.
		assertEquals("3", data.getAttribute(desktop, "version"));
		assertEquals("T", data.getAttribute(desktop, "title"));
		assertEquals("text", data.getValue(desktop));
		// The second desktop keeps version x, since merges only reach the first child of a name.
		assertEquals("x", data.getAttribute(data.findChildID(root, "desktop", desktop), "version"));
		assertEquals("y", data.getAttribute(data.findChildID(root, "added"), "x"));
		assertEquals("v", data.getAttribute(data.findChildID(data.findChildID(root, "a"), "b"), "name"));
	}

	@Test
	public void noSettingsSectionGivesAnEmptyRoot() throws Exception {
		ITreeData data = new Settings(TestFiles.xml("<configuration/>")).data();
		assertEquals("settings", data.getName(data.getRootID()));
		assertEquals(0, data.getChildCount(data.getRootID()));
	}
}
