package gov.va.med.hds.cd.mum.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.va.med.hds.cd.mum.TestFiles;
import gov.va.med.hds.cd.mum.boot.ISplashScreen;
import gov.va.med.hds.cd.mum.boot.IStartupInfo;
import gov.va.med.hds.cd.mum.boot.SilentAbortException;
import gov.va.med.hds.cd.mum.boot.utils.ListMap;
import gov.va.med.hds.cd.mum.utils.MUMUtils;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateJobsTest {
	private static final String CONFIG = "<configuration crc=\"0\"><startup plugin=\"mum_1.0\"/>"
		+ "<plugin directory=\"mum_1.0\"><file filename=\"manifest.xml\" crc=\"mum_1.0/manifest.xml\"/>"
		+ "<file filename=\"readme.txt\" crc=\"mum_1.0/readme.txt\"/></plugin>"
		+ "<plugin directory=\"app_1.0\"><application class=\"demo.App\"/><requires plugin=\"lib_1.0\"/>"
		+ "<file filename=\"manifest.xml\" crc=\"app_1.0/manifest.xml\"/><file filename=\"app.jar\" crc=\"app_1.0/app.jar\"/></plugin>"
		+ "<plugin directory=\"lib_1.0\"><file filename=\"manifest.xml\" crc=\"lib_1.0/manifest.xml\"/>"
		+ "<file filename=\"lib.jar\" crc=\"lib_1.0/lib.jar\"/></plugin></configuration>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File server;
	private File install;
	private String config;

	@Before
	public void makeServerAndFirstInstall() throws Throwable {
		server = folder.newFolder("server");
		install = folder.newFolder("install");
		String[] dirs = { "mum_1.0", "app_1.0", "lib_1.0" };
		for (int i = 0; i < dirs.length; i++)
			serverFile(dirs[i] + "/manifest.xml", "<manifest/>");
		serverFile("mum_1.0/readme.txt", "startup");
		serverFile("app_1.0/app.jar", "app\u0000");
		serverFile("lib_1.0/lib.jar", "lib\u0000");
		config = TestFiles.config(server, CONFIG).getPath();
		update();
	}

	@After
	public void resetFactories() {
		UpdateManagerFactory.assignUpdateNotifier(null);
		PluginClassFactory.assignPluginUpdater(null);
		ApplicationLauncherFactory.assignApplicationLauncher(null);
	}

	private void serverFile(String name, String text) throws Exception {
		TestFiles.write(new File(server, "plugins/" + name), text);
	}

	private File installed(String name) {
		return new File(install, "plugins/" + name);
	}

	private void start(String[] args, ISplashScreen splash) throws Throwable {
		TestFiles.start(install, args, splash);
	}

	private void update() throws Throwable {
		try {
			start(new String[] { "-silent", config }, null);
			fail("not silent");
		} catch (SilentAbortException e) {
		}
	}

	@Test
	public void firstInstallWithoutForceUpdateThenOnlyChangedFilesAreCopied() throws Throwable {
		assertFalse(new File(install, "updates").exists());
		File[] files = { installed("mum_1.0/readme.txt"), installed("app_1.0/app.jar"),
			installed("lib_1.0/manifest.xml"), installed("lib_1.0/lib.jar") };
		for (int i = 0; i < files.length; i++)
			files[i].setLastModified(1000);
		update();
		for (int i = 0; i < files.length; i++)
			assertEquals(1000, files[i].lastModified());
		serverFile("lib_1.0/lib.jar", "lib2\u0000");
		config = TestFiles.config(server, CONFIG).getPath();
		update();
		assertEquals("lib2\u0000", new String(Files.readAllBytes(files[3].toPath())));
		assertEquals(1000, files[2].lastModified());
	}

	@Test
	public void installedPluginsAreFoundAndOtherEntriesSkipped() throws Exception {
		TestFiles.write(installed("nomanifest_1.0/a.txt"), "a");
		TestFiles.write(installed("plain_1.0"), "a");
		TestFiles.write(installed("noversion/manifest.xml"), "a");
		ListMap found = new ListMap();
		PluginClassFactory.newPluginLocator(true).locatePlugins(new File(install, "plugins"), found);
		assertEquals(3, found.size());
		IExistingPlugin lib = (IExistingPlugin) found.get("lib").get(0);
		assertEquals("1.0", lib.getVersion().toString());
		assertEquals(2, lib.getFileCount());
		assertTrue(new File(install, "configuration/crcCache.ser").exists());
	}

	@Test
	public void changedStartupPluginWritesForceUpdateAndANewStartupVersionIsInstalled() throws Throwable {
		serverFile("mum_1.0/readme.txt", "startup 2");
		config = TestFiles.config(server, CONFIG).getPath();
		try {
			start(new String[] { config }, null);
			fail("no restart message");
		} catch (HeadlessException e) {
			// the restart message is a dialog
		}
		assertTrue(new File(install, "force.update").exists());
		update();
		assertFalse(new File(install, "force.update").exists());
		assertEquals("startup 2", new String(Files.readAllBytes(installed("mum_1.0/readme.txt").toPath())));
		serverFile("mum_1.1/manifest.xml", "<manifest/>");
		serverFile("mum_1.1/readme.txt", "startup 3");
		config = TestFiles.config(server, CONFIG.replaceAll("mum_1.0", "mum_1.1")).getPath();
		update();
		assertFalse(new File(install, "force.update").exists());
		assertEquals("startup 3", new String(Files.readAllBytes(installed("mum_1.1/readme.txt").toPath())));
	}

	@Test
	public void unusedPluginsAreDeletedAfter90Days() throws Throwable {
		TestFiles.write(installed("old_1.0/manifest.xml"), "<manifest/>");
		TestFiles.write(installed("recent_1.0/manifest.xml"), "<manifest/>");
		int today = MUMUtils.getDaysSince1970();
		TestFiles.write(new File(install, "configuration/usage.xml"), "<plugins>"
			+ "<plugin directory=\"old_1.0\" used=\"" + (today - 91) + "\"/>"
			+ "<plugin directory=\"recent_1.0\" used=\"" + (today - 90) + "\"/>"
			+ "<plugin directory=\"app_1.0\" used=\"" + (today - 200) + "\"/></plugins>");
		update();
		assertFalse(installed("old_1.0").exists());
		assertTrue(installed("recent_1.0").exists());
		assertTrue(installed("app_1.0/app.jar").exists());
		String usage = new String(Files.readAllBytes(new File(install, "configuration/usage.xml").toPath()));
		assertTrue(usage, usage.contains("directory=\"app_1.0\" used=\"" + today + "\""));
		assertFalse(usage, usage.contains("old_1.0"));
	}

	@Test
	public void aFolderThatCannotBeListedDoesNotStopTheDeletion() throws Exception {
		File locked = folder.newFolder("locked");
		MUMUtils.deleteTree(new File(locked.getPath()) {
			public File[] listFiles() {
				return null;
			}
		});
		assertFalse(locked.exists());
	}

	@Test
	public void silentStopsBeforeTheLaunch() throws Throwable {
		final List launched = new ArrayList();
		ApplicationLauncherFactory.assignApplicationLauncher(new IApplicationLauncher() {
			public void launchApplication(java.net.URL configFile, ListMap specs, IStartupInfo info,
					IPluginSpec startupSpec) {
				launched.add(startupSpec.getDirectory());
			}
		});
		update();
		assertTrue(launched.isEmpty());
		start(new String[] { config }, null);
		assertEquals("[mum_1.0]", launched.toString());
	}

	@Test
	public void aFileThatDoesNotMatchItsCrcFailsAfterThreeTries() throws Throwable {
		final List copies = new ArrayList();
		IPluginUpdater updater = PluginClassFactory.newPluginUpdater();
		updater.assignUpdateListener(new IUpdateListener() {
			public void copiedToUpdateFolder(IPluginSpec spec) {
				copies.add(spec.getDirectory());
			}
		});
		PluginClassFactory.assignPluginUpdater(updater);
		serverFile("app_1.0/app.jar", "app2\u0000");
		config = TestFiles.config(server, CONFIG).getPath();
		serverFile("app_1.0/app.jar", "app3\u0000");
		try {
			update();
			fail("updated");
		} catch (UpdateException e) {
			assertEquals("Failure updating plugin app v1.0" + IUpdateConstants.COPY_FAILED_REASON, e.getMessage());
		}
		assertEquals("[app_1.0, app_1.0, app_1.0]", copies.toString());
		assertEquals("app\u0000", new String(Files.readAllBytes(installed("app_1.0/app.jar").toPath())));
	}

	@Test
	public void aSecondUpdateIsRefusedWhileOneIsRunning() throws Throwable {
		final List messages = new ArrayList();
		UpdateManagerFactory.assignUpdateNotifier(new IUpdateNotifier() {
			public void fatalErrorMessage(String message, String title) {
				messages.add(message + title);
			}

			public void fatalErrorMessage(String message) {
				messages.add(message);
			}
		});
		serverFile("lib_1.0/lib.jar", "lib2\u0000");
		config = TestFiles.config(server, CONFIG).getPath();
		TestFiles.write(new File(install, "updates/updating"), "");
		update();
		assertEquals("[" + IUpdateConstants.UPDATE_IN_PROGRESS_ERROR + "]", messages.toString());
		assertEquals("lib\u0000", new String(Files.readAllBytes(installed("lib_1.0/lib.jar").toPath())));
		new File(install, "updates/updating").setLastModified(System.currentTimeMillis() - IUpdateConstants.UPDATE_TIMEOUT - 1000);
		update();
		assertEquals("lib2\u0000", new String(Files.readAllBytes(installed("lib_1.0/lib.jar").toPath())));
	}

	@Test
	public void cancelStopsTheUpdateAndKeepsTheInstalledFiles() throws Throwable {
		List calls = new ArrayList();
		serverFile("app_1.0/app.jar", "app2\u0000");
		config = TestFiles.config(server, CONFIG).getPath();
		try {
			start(new String[] { config }, TestFiles.splash(calls, "updateProgressBar"));
			fail("not canceled");
		} catch (SilentAbortException e) {
		}
		assertTrue(calls.toString(), calls.contains("setCancelMessage:Canceling Plug-in Update..."));
		assertEquals("app\u0000", new String(Files.readAllBytes(installed("app_1.0/app.jar").toPath())));
		assertFalse(new File(install, "updates").exists());
	}
}
