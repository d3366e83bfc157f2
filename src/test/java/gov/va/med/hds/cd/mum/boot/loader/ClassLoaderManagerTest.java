/*
 * Builds four plug-ins from jars compiled at test time, assigns their class loaders once for the
 * whole class, and checks what each loader serves. a requires b, b requires a and c, and d
 * publishes d.Pub; a's jar also holds b.Hidden outside its listed package a. The tests check that
 * the parent loader is asked first, that a plug-in's own jar serves only its listed packages, that
 * required plug-ins serve their own classes, and that a published class is defined once by its
 * plug-in.
 */
package gov.va.med.hds.cd.mum.boot.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import gov.va.med.hds.cd.mum.IApplication;
import gov.va.med.hds.cd.mum.TestFiles;
import gov.va.med.hds.cd.mum.boot.utils.ITreeData;
import gov.va.med.hds.cd.mum.boot.utils.ListMap;
import gov.va.med.hds.cd.mum.update.IPluginSpec;
import gov.va.med.hds.cd.mum.update.PluginClassFactory;
import gov.va.med.hds.cd.mum.update.UpdateManager;
import gov.va.med.hds.cd.mum.update.UpdateManagerFactory;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassLoaderManagerTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set once in assignLoaders and shared by every test, so a class loaded in one test stays
	 * loaded for the next.
	 */
	private static ClassLoader a, b, d;

	@BeforeClass
	public static void assignLoaders() throws Exception {
		File plugins = new File(folder.getRoot(), "plugins");
		// Each jar goes into a folder named like the directory attribute of its plugin entry
		// below, so the specs' files point at these jars.
		TestFiles.jar(new File(plugins, "a_1.0/a.jar"), new String[] {
			"package a; public class Own {}", "package b; public class Hidden {}" });
		TestFiles.jar(new File(plugins, "b_1.0/b.jar"), new String[] { "package b; public class Lib {}" });
		TestFiles.jar(new File(plugins, "c_1.0/c.jar"), new String[] { "package c; public class C {}" });
		TestFiles.jar(new File(plugins, "d_1.0/d.jar"), new String[] {
			"package d; public class Pub {}", "package d; public class Private {}" });
		String manifest = "<file filename=\"manifest.xml\" crc=\"1\"/>";
		// a and b require each other, a cycle findRequiredPlugins must accept; only a's file lists
		// a package, and d publishes one of its two classes.
		ITreeData xml = TestFiles.xml("<configuration>"
			+ "<plugin directory=\"a_1.0\"><requires plugin=\"b_1.0\"/>" + manifest
			+ "<file filename=\"a.jar\" crc=\"1\"><package>a</package></file></plugin>"
			+ "<plugin directory=\"b_1.0\"><requires plugin=\"a_1.0\"/><requires plugin=\"c_1.0\"/>"
			+ manifest + "<file filename=\"b.jar\" crc=\"1\"/></plugin>"
			+ "<plugin directory=\"c_1.0\">" + manifest + "<file filename=\"c.jar\" crc=\"1\"/></plugin>"
			+ "<plugin directory=\"d_1.0\"><publish class=\"d.Pub\"/>" + manifest
			+ "<file filename=\"d.jar\" crc=\"1\"/></plugin></configuration>");
		ListMap specs = new ListMap();
		// Plugin entries are added in document order, so ListMap positions 0 to 3 are a, b, c and
		// d, which the get calls below rely on.
		for (int i = 0; i < xml.getChildCount(xml.getRootID()); i++) {
			IPluginSpec spec = PluginClassFactory.newPluginSpec(xml, xml.getChildID(xml.getRootID(), i));
			// Called with the temporary folder, where the plugins folder with the jars was
			// written.
			spec.getFiles(folder.getRoot());
			specs.add(spec.getID(), spec);
		}
		((UpdateManager) UpdateManagerFactory.newUpdateManager()).findRequiredPlugins(specs);
		ClassLoaderManager.init(null);
		ClassLoaderManager.assignClassLoaders(ClassLoaderManagerTest.class.getClassLoader(), specs);
		a = ((IPluginSpec) specs.get(0)).getClassLoader();
		b = ((IPluginSpec) specs.get(1)).getClassLoader();
		d = ((IPluginSpec) specs.get(3)).getClassLoader();
	}

	@Test
	public void parentFirstThenOwnFilesLimitedToTheirPackages() throws Exception {
		// A class the test's own loader can see comes back as the identical Class, so the parent
		// answers first.
		assertSame(IApplication.class, a.loadClass(IApplication.class.getName()));
		assertSame(a, a.loadClass("a.Own").getClassLoader());
		// b.Hidden sits in a's jar but outside the listed package a, so a refuses it.
		assertMissing(a, "b.Hidden");
	}

	@Test
	public void requiredPluginsServeOnlyTheirOwnFiles() throws Exception {
		// a serves b.Lib by delegating to b, whose loader defines it.
		assertSame(b, a.loadClass("b.Lib").getClassLoader());
		assertEquals("c.C", b.loadClass("c.C").getName());
		// c.C is reachable from b, which requires c, but not from a: requirements don't carry over
		// from b to a.
		assertMissing(a, "c.C");
		assertMissing(b, "x.Missing");
	}

	@Test
	public void publishedClassesAreDefinedOnceByTheirPlugin() throws Exception {
		// a doesn't require d, yet gets d.Pub because d publishes it; d's loader defines it, and d
		// loading it itself yields the same Class.
		Class pub = a.loadClass("d.Pub");
		assertSame(d, pub.getClassLoader());
		assertSame(pub, d.loadClass("d.Pub"));
		// d.Private isn't published, so only d itself serves it.
		assertMissing(a, "d.Private");
		assertEquals("d.Private", d.loadClass("d.Private").getName());
	}

	/**
	 * Passes only when loadClass throws ClassNotFoundException.
	 */
	private static void assertMissing(ClassLoader loader, String name) {
		try {
			loader.loadClass(name);
			fail(name + " was served");
		} catch (ClassNotFoundException e) {
		}
	}
}
