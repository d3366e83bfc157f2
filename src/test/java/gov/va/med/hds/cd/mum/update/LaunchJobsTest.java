/*
 * Runs the whole start against server and install folders built for each test: five plug-in
 * folders with manifests, jars compiled at test time for a library, an application and a JUnit
 * test, and a copy of the JUnit jar. One test starts in this JVM and inspects what the application
 * received, which the compiled App leaves in a system property; another runs Main in a child JVM
 * with -test and reads JUnit's output; the last checks the errors for a missing JUnit plug-in or
 * application class.
 */
package gov.va.med.hds.cd.mum.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.va.med.hds.cd.mum.IPluginSource;
import gov.va.med.hds.cd.mum.TestFiles;
import gov.va.med.hds.cd.mum.boot.ISplashScreen;
import gov.va.med.hds.cd.mum.boot.Main;
import gov.va.med.hds.cd.mum.boot.utils.ITreeData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import junit.framework.TestCase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LaunchJobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Holds desktop.xml, the settings file and the plugins folder; its desktop.xml path is passed
	 * as an argument.
	 */
	private File server;
	/**
	 * Passed to the start as its install folder and used as the child JVM's working folder.
	 */
	private File install;

	@Before
	public void makeServer() throws Exception {
		server = folder.newFolder("server");
		install = folder.newFolder("install");
		String[] dirs = { "mum_1.0", "app_1.0", "lib_1.0", "org.junit_4", "tests_1.0" };
		for (int i = 0; i < dirs.length; i++)
			TestFiles.write(new File(server, "plugins/" + dirs[i] + "/manifest.xml"), "<manifest id=\"" + dirs[i] + "\"/>");
		File plugins = new File(server, "plugins");
		// Compiled before app.jar, which uses demo.lib.Lib; TestFiles.jar adds each jar to the
		// class path of later compiles.
		TestFiles.jar(new File(plugins, "lib_1.0/lib.jar"), new String[] { "package demo.lib; public class Lib {}" });
		// App puts what run received, plus its own class and Lib's class, into a system property,
		// where the test can reach objects made inside plug-in loaders; demo.other.Hidden lies
		// outside the listed package demo.app.
		TestFiles.jar(new File(plugins, "app_1.0/app.jar"), new String[] {
			"package demo.app; public class App implements gov.va.med.hds.cd.mum.IApplication {"
				+ " public void run(String[] args, gov.va.med.hds.cd.mum.boot.utils.ITreeData settings,"
				+ " gov.va.med.hds.cd.mum.IPluginSource[] plugins, gov.va.med.hds.cd.mum.boot.ISplashScreen splash) {"
				+ " System.getProperties().put(\"launched\", new Object[] { args, settings, plugins, splash,"
				+ " getClass(), new demo.lib.Lib().getClass() }); } }",
			"package demo.other; public class Hidden {}" });
		// Compiled after lib.jar for the same reason; its one test only needs Lib to load.
		TestFiles.jar(new File(plugins, "tests_1.0/tests.jar"), new String[] {
			"package demo.tests; public class SampleTest extends junit.framework.TestCase {"
				+ " public void testLib() { new demo.lib.Lib(); } }" });
		// Copies the jar that JUnit's TestCase came from into the org.junit_4 plug-in folder.
		Files.copy(new File(TestCase.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath(),
			new File(plugins, "org.junit_4/junit.jar").toPath());
	}

	/**
	 * Builds a plugin entry with its manifest and, when file isn't null, one file entry holding
	 * packages; each crc names the file under plugins, so TestFiles.config can replace it with the
	 * real crc and size.
	 */
	private static String plugin(String dir, String inner, String file, String packages) {
		return "<plugin directory=\"" + dir + "\">" + inner + "<file filename=\"manifest.xml\" crc=\"" + dir
			+ "/manifest.xml\"/>" + (file == null ? "" : "<file filename=\"" + file + "\" crc=\"" + dir + "/" + file
			+ "\">" + packages + "</file>") + "</plugin>";
	}

	/**
	 * Writes desktop.xml with mum as startup plug-in, app with the given application class
	 * requiring lib, lib publishing Lib, tests publishing SampleTest, and the JUnit plug-in only
	 * when junit is true; returns the file's path.
	 */
	private String config(String application, boolean junit) throws Exception {
		return TestFiles.config(server, "<configuration crc=\"0\"><settings><desktop version=\"2\" title=\"T\"/>"
			+ "</settings><startup plugin=\"mum_1.0\"/>" + plugin("mum_1.0", "", null, null)
			+ plugin("app_1.0", "<application class=\"" + application + "\"/><requires plugin=\"lib_1.0\"/>", "app.jar",
				"<package>demo.app</package>")
			+ plugin("lib_1.0", "<publish class=\"demo.lib.Lib\"/>", "lib.jar", "")
			+ (junit ? plugin("org.junit_4", "<publish class=\"*\"/>", "junit.jar", "") : "")
			+ plugin("tests_1.0", "<publish class=\"demo.tests.SampleTest\"/>", "tests.jar", "")
			+ "</configuration>").getPath();
	}

	private void start(String[] args, ISplashScreen splash) throws Throwable {
		TestFiles.start(install, args, splash);
	}

	@Test
	public void launchHandsTheApplicationItsArgumentsSettingsPluginsAndSplash() throws Throwable {
		// The argument sets desktop version 4, above the file's 3 and the configuration's 2.
		String[] args = { "-desktop.version=4", config("demo.app.App", false) };
		// This file is merged as the settings file: its title replaces T and added is new.
		TestFiles.write(new File(server, "desktop.settings"), "<settings><desktop title=\"file\" version=\"3\"/><added/></settings>");
		List calls = new ArrayList();
		ISplashScreen splash = TestFiles.splash(calls, null);
		start(args, splash);
		// Removing the property keeps it from carrying over into later tests.
		Object[] launched = (Object[]) System.getProperties().remove("launched");
		// The application gets the very array passed to the start.
		assertSame(args, launched[0]);
		ITreeData settings = (ITreeData) launched[1];
		int desktop = settings.findChildID(settings.getRootID(), "desktop");
		assertEquals("4", settings.getAttribute(desktop, "version"));
		assertEquals("file", settings.getAttribute(desktop, "title"));
		assertTrue(settings.findChildID(settings.getRootID(), "added") >= 0);
		IPluginSource[] plugins = (IPluginSource[]) launched[2];
		// With junit false, four plug-ins are configured: mum, app, lib and tests, in
		// configuration order.
		assertEquals(4, plugins.length);
		assertEquals("app_1.0", plugins[1].getManifest().getAttribute(plugins[1].getManifest().getRootID(), "id"));
		// App's class came from app's loader and Lib's from lib's, so each plug-in defines its own
		// classes.
		assertSame(plugins[1].getClassLoader(), ((Class) launched[4]).getClassLoader());
		assertSame(plugins[2].getClassLoader(), ((Class) launched[5]).getClassLoader());
		assertSame(splash, launched[3]);
		// The splash proxy records each call as name:first argument; the version and the launch
		// message must be among them, whatever else was shown.
		assertTrue(calls.toString(), calls.containsAll(Arrays.asList(new String[] {
			"setVersion:Version: 2", "displayMessage:Launching Application..." })));
		// demo.other.Hidden is in app.jar but outside the package demo.app, so app's loader
		// refuses it.
		assertMissing(plugins[1].getClassLoader(), "demo.other.Hidden");
		// Plug-in classes stay invisible to the test's own loader.
		assertMissing(getClass().getClassLoader(), "demo.app.App");
	}

	@Test
	public void testArgumentRunsJUnitsTextRunnerFromTheJUnitPlugin() throws Exception {
		// The -test run uses a child JVM, headless, started in install, with only the code source
		// of Main on its class path, so JUnit is reachable only through the org.junit_4 plug-in;
		// error output joins standard output.
		Process child = new ProcessBuilder(new String[] {
			new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true", "-cp",
			new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
			Main.class.getName(), "-test=demo.tests.SampleTest", config("demo.app.App", true) })
			.directory(install).redirectErrorStream(true).start();
		// The \A delimiter makes the whole output one token, read before waiting for the child.
		String output = new Scanner(child.getInputStream()).useDelimiter("\\A").next();
		// The output is the failure message, so a failed run shows what the child printed.
		assertEquals(output, 0, child.waitFor());
		// JUnit's text runner prints OK (1 test) when SampleTest's one test passes.
		assertTrue(output, output.contains("OK (1 test)"));
	}

	@Test
	public void aMissingJUnitPluginOrApplicationClassStopsTheLaunch() throws Throwable {
		try {
			// Without the JUnit plug-in, -test stops the start with an IllegalArgumentException
			// carrying JUNIT_PLUGIN_NOT_FOUND.
			start(new String[] { "-test=demo.tests.SampleTest", config("demo.app.App", false) }, null);
			fail("tests ran");
		} catch (IllegalArgumentException e) {
			assertEquals(IUpdateConstants.JUNIT_PLUGIN_NOT_FOUND, e.getMessage());
		}
		try {
			// An application class absent from app.jar surfaces as a ClassNotFoundException whose
			// message is the class name.
			start(new String[] { config("demo.app.Missing", false) }, null);
			fail("launched");
		} catch (ClassNotFoundException e) {
			assertEquals("demo.app.Missing", e.getMessage());
		}
	}

	/**
	 * Passes only when loadClass throws ClassNotFoundException.
	 */
	private static void assertMissing(ClassLoader loader, String name) {
		try {
			loader.loadClass(name);
			fail(name + " was found");
		} catch (ClassNotFoundException e) {
		}
	}
}
