/*
 * Checks SimpleXMLTreeData through the tree-data interfaces: how findChildID searches and that
 * child counts and indexes skip text, that ids survive removing a sibling and a saved file loads
 * back the same tree, and that ill-formed or missing input raises TreeDataException.
 */
package gov.va.med.hds.cd.mum.boot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import gov.va.med.hds.cd.mum.TestFiles;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TreeDataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void findChildIDSearchesFromTheStartOrAfterAChild() throws Exception {
		// The text between a and the second b must be skipped by child counts and indexes.
		ITreeData xml = TestFiles.xml("<r><b n=\"1\"/><a/>text<b n=\"2\">v</b></r>");
		int root = xml.getRootID();
		int first = xml.findChildID(root, "b");
		assertEquals("1", xml.getAttribute(first, "n"));
		// An after of -1 searches from the first child, like the two-argument form.
		assertEquals(first, xml.findChildID(root, "b", -1));
		int second = xml.findChildID(root, "b", first);
		assertEquals("2", xml.getAttribute(second, "n"));
		assertEquals("v", xml.getValue(second));
		// No b follows the second one, so the search gives -1.
		assertEquals(-1, xml.findChildID(root, "b", second));
		assertEquals(-1, xml.findChildID(root, "c"));
		assertNull(xml.getAttribute(second, "missing"));
		assertEquals(3, xml.getChildCount(root));
		// Index 2 skips the text node and lands on the second b.
		assertEquals(second, xml.getChildID(root, 2));
	}

	@Test
	public void removeChildKeepsTheOtherIdsAndSaveKeepsTheTree() throws Exception {
		ISavableTreeData xml = TreeDataFactory.getSimpleXMLTreeDataInstance();
		int root = xml.createRoot("plugins");
		int a = xml.createChild(root, "plugin");
		int b = xml.createChild(root, "plugin");
		int c = xml.createChild(root, "plugin");
		xml.setAttribute(c, "directory", "c_1.0");
		// a is removed before b is written to, so b's and c's ids must still reach their own
		// elements.
		xml.removeChild(root, a);
		xml.setAttribute(b, "directory", "b_1.0");
		assertEquals(2, xml.getChildCount(root));
		assertEquals("c_1.0", xml.getAttribute(c, "directory"));
		File file = new File(folder.getRoot(), "usage.xml");
		xml.save(file);
		ISavableTreeData loaded = TreeDataFactory.getSimpleXMLTreeDataInstance();
		loaded.load(file);
		// A reload gives fresh ids, so the children are found again by position and name instead
		// of reusing b and c.
		int first = loaded.getChildID(loaded.getRootID(), 0);
		assertEquals("b_1.0", loaded.getAttribute(first, "directory"));
		assertEquals("c_1.0", loaded.getAttribute(loaded.findChildID(loaded.getRootID(), "plugin", first), "directory"));
	}

	@Test
	public void unreadableOrIllFormedXmlThrows() throws Exception {
		ILoadableTreeData xml = TreeDataFactory.getSimpleXMLTreeDataInstance();
		try {
			// The b element is never closed, so parsing fails.
			xml.load(new ByteArrayInputStream("<a><b></a>".getBytes()));
			fail();
		} catch (TreeDataException e) {
		}
		try {
			// The file doesn't exist; loading from a File must report that as a TreeDataException
			// too.
			xml.load(new File(folder.getRoot(), "missing.xml"));
			fail();
		} catch (TreeDataException e) {
		}
	}
}
