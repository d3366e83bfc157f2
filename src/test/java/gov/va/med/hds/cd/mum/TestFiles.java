package gov.va.med.hds.cd.mum;

import gov.va.med.hds.cd.mum.boot.ISplashScreen;
import gov.va.med.hds.cd.mum.boot.IStartupInfo;
import gov.va.med.hds.cd.mum.boot.IStatusNotifier;
import gov.va.med.hds.cd.mum.boot.Main;
import gov.va.med.hds.cd.mum.boot.StartupInfo;
import gov.va.med.hds.cd.mum.boot.utils.ILoadableTreeData;
import gov.va.med.hds.cd.mum.boot.utils.TreeDataFactory;
import gov.va.med.hds.cd.mum.update.Startup;
import gov.va.med.hds.cd.mum.utils.ChecksumCalculator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

/**
 * Files the tests make: parsed XML, and jars compiled at test time.
 */
public class TestFiles {
	/**
	 * Grows with each jar built, so later sources compile against earlier jars. It is static, so
	 * this holds across test classes in one JVM.
	 */
	private static String classPath = System.getProperty("java.class.path");

	public static ILoadableTreeData xml(String text) throws Exception {
		ILoadableTreeData xml = TreeDataFactory.getSimpleXMLTreeDataInstance();
		xml.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
		return xml;
	}

	public static File write(File file, String text) throws IOException {
		// Missing parent folders are created, and an existing file is overwritten.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/**
	 * Writes server/desktop.xml from a template: each crc="dir/file" becomes the crc and size of
	 * server/plugins/dir/file, and the root's crc="0" the configuration's own crc.
	 */
	public static File config(File server, String template) throws IOException {
		// Only crc values holding a slash are file paths. crc="0" and fixed values such as crc="1"
		// stay as written.
		Matcher files = Pattern.compile("crc=\"([^\"]+/[^\"]+)\"").matcher(template);
		StringBuffer text = new StringBuffer();
		ChecksumCalculator calc = new ChecksumCalculator();
		while (files.find()) {
			File file = new File(server, "plugins/" + files.group(1));
			calc.calcCRC(file.toURI().toURL());
			// crc="mum_1.0/manifest.xml" becomes the file's crc plus size="4" for a 4-byte file. A
			// missing file gives size="0".
			files.appendReplacement(text, "crc=\"" + calc.getValue() + "\" size=\"" + file.length() + "\"");
		}
		files.appendTail(text);
		// The configuration crc is taken over the text with file crcs filled in but the root still
		// at crc="0". The replaceFirst must come after this step.
		calc.calcConfigFile(new ByteArrayInputStream(text.toString().getBytes()));
		return write(new File(server, "desktop.xml"),
			text.toString().replaceFirst("crc=\"0\"", "crc=\"" + calc.getValue() + "\""));
	}

	/**
	 * Starts in the install folder as the start does: the startup plug-in, then Startup.
	 */
	public static void start(File install, String[] args, ISplashScreen splash) throws Throwable {
		// The install folder serves as both folders the start uses.
		IStartupInfo info = new StartupInfo(install, install, args, splash, TestFiles.class.getClassLoader());
		Main.updateStartupPlugin(info);
		new Startup().run(info);
	}

	/**
	 * A splash screen and status notifier that records each call as "name:first argument" and
	 * is canceled once a call named cancelOn was made.
	 */
	public static ISplashScreen splash(final List calls, final String cancelOn) {
		return (ISplashScreen) Proxy.newProxyInstance(TestFiles.class.getClassLoader(),
			new Class[] { ISplashScreen.class, IStatusNotifier.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					// isCanceled is answered, not recorded. It turns true once cancelOn was
					// recorded. With a null cancelOn it stays false.
					if (method.getName().equals("isCanceled"))
						return Boolean.valueOf(calls.contains(cancelOn));
					calls.add(args == null ? method.getName() : method.getName() + ":" + args[0]);
					if (method.getName().equals(cancelOn))
						calls.add(cancelOn);
					// The null result suits void methods. A call returning a primitive other than
					// isCanceled would fail on unboxing.
					return null;
				}
			});
	}

	/**
	 * Compiles each "package p; public class C ..." source against the test class path and the
	 * jars made before, and puts the classes into a jar.
	 */
	public static File jar(File jar, String[] sources) throws IOException {
		File work = Files.createTempDirectory("src").toFile();
		// Four fixed compiler options come before the source paths.
		String[] args = new String[sources.length + 4];
		args[0] = "-d";
		args[1] = work.getPath();
		args[2] = "-cp";
		args[3] = classPath;
		for (int i = 0; i < sources.length; i++) {
			// "package demo.lib; public class Lib {}" becomes "demo/lib/Lib", written as
			// work/demo/lib/Lib.java. The first "class" word after the package names the file.
			String name = sources[i].replaceAll("(?s)package (\\S+);.*?class (\\w+).*", "$1/$2").replace('.', '/');
			args[i + 4] = write(new File(work, name + ".java"), sources[i]).getPath();
		}
		// Null streams send compiler messages to the console. Nonzero means a compile error.
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args) != 0)
			throw new IOException("compile failed");
		jar.getParentFile().mkdirs();
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		for (int i = 0; i < sources.length; i++) {
			// Each source's path with .class gives the entry name. Only that one class per source
			// goes into the jar.
			String name = args[i + 4].substring(work.getPath().length() + 1).replace(".java", ".class");
			out.putNextEntry(new JarEntry(name));
			out.write(Files.readAllBytes(new File(work, name).toPath()));
		}
		out.close();
		// Later jar calls compile against this jar.
		classPath += File.pathSeparator + jar.getPath();
		return jar;
	}
}
