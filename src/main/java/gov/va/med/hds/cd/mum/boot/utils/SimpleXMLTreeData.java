/*
 * Keeps an XML DOM document and gives its elements integer ids, so callers walk and edit the tree
 * by id instead of by DOM node. An element's id is its index in the elements list, and id() also
 * stores it on the node as user data under ID_KEY; getElement turns an id back into the element.
 * Loading, createRoot and setRoot all swap the document through setDocument, which empties the
 * list, so ids taken from the previous tree must not be used afterwards. Child walks skip text and
 * other non-element nodes, so counts and indexes cover elements only.
 */
package gov.va.med.hds.cd.mum.boot.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Tree data built on the JDK's XML parser. An element gets its id when it is first reached and
 * keeps it until it is removed, so removing one element leaves the ids of the others valid.
 */
class SimpleXMLTreeData implements ISavableTreeData {
	/**
	 * The user data key under which id() stores each element's id on the node itself.
	 */
	private static final String ID_KEY = SimpleXMLTreeData.class.getName();

	private DocumentBuilderFactory factory;
	private Document document;
	/**
	 * Indexed by id: entry n is the element with id n, or null once removeChild dropped it; within
	 * one document an id is never handed out twice, since new ids come from the list's size.
	 */
	private List elements = new ArrayList();

	/**
	 * TreeDataFactory passes the same factory to every instance it makes until releaseSingleton is
	 * called.
	 */
	SimpleXMLTreeData(DocumentBuilderFactory factory) {
		this.factory = factory;
	}

	public void load(InputStream input) throws TreeDataException {
		load(new InputSource(input));
	}

	public void load(File file) throws TreeDataException {
		// The file's URI is given as system id so the parser opens the file itself; a missing file
		// makes parse throw, which the private load turns into a TreeDataException.
		load(new InputSource(file.toURI().toString()));
	}

	void load(Reader reader) throws TreeDataException {
		load(new InputSource(reader));
	}

	private void load(InputSource source) throws TreeDataException {
		try {
			// Any failure, whether the builder can't be made or the input can't be read or parsed,
			// becomes a TreeDataException; setDocument is then not reached, so the previous tree
			// and its ids stay.
			setDocument(factory.newDocumentBuilder().parse(source));
		} catch (Exception e) {
			throw new TreeDataException(e);
		}
	}

	public int createRoot(String name) {
		// A new empty document replaces the old one, so ids from the previous tree stop being
		// valid.
		setDocument(newDocument());
		document.appendChild(document.createElement(name));
		return getRootID();
	}

	/**
	 * Replaces the tree by a copy of an element of another tree.
	 */
	void setRoot(Element source) {
		setDocument(newDocument());
		// importNode with deep true copies the element and all its descendants into the new
		// document, so later edits here don't touch the source tree.
		document.appendChild(document.importNode(source, true));
	}

	private Document newDocument() {
		try {
			return factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// Rethrown unchecked, so createRoot and setRoot declare no exception.
			throw new IllegalStateException(e);
		}
	}

	private void setDocument(Document document) {
		this.document = document;
		// Clearing the list restarts numbering at 0 for the new document.
		elements.clear();
	}

	public int getRootID() {
		// -1 means there is no tree: nothing loaded or created, or a document without a root
		// element.
		if (document == null || document.getDocumentElement() == null)
			return -1;
		// The root gets its id on the first call; later calls return the same one.
		return id(document.getDocumentElement());
	}

	public String getName(int id) {
		return getElement(id).getNodeName();
	}

	public String getAttribute(int id, String name) {
		Element element = getElement(id);
		// The DOM getAttribute gives an empty string for a missing attribute, so hasAttribute is
		// what lets a missing one come back as null.
		if (!element.hasAttribute(name))
			return null;
		return element.getAttribute(name);
	}

	public String getValue(int id) {
		// getTextContent joins the text of all descendants, so an element with child elements also
		// returns their text.
		return getElement(id).getTextContent();
	}

	public int getChildCount(int id) {
		int count = 0;
		for (Node child = getElement(id).getFirstChild(); child != null; child = child.getNextSibling()) {
			// Only element nodes count: for <r><b/><a/>text<b/></r> the count is 3, the text node
			// being skipped.
			if (child instanceof Element)
				count++;
		}
		return count;
	}

	public int getChildID(int parent, int index) {
		for (Node child = getElement(parent).getFirstChild(); child != null; child = child.getNextSibling()) {
			// index is counted down on elements only, matching getChildCount: index 2 in
			// <r><b/><a/>text<b/></r> gives the second b; a negative index or one past the last
			// element gives -1.
			if (child instanceof Element && index-- == 0)
				return id(child);
		}
		return -1;
	}

	public int findChildID(int parent, String name) {
		return findChildID(parent, name, -1);
	}

	public int findChildID(int parent, String name, int after) {
		Node child;
		// A non-negative after is the id of an earlier child, and the search resumes at its next
		// sibling, so repeated calls step through same-named children and end with -1.
		if (after < 0)
			child = getElement(parent).getFirstChild();
		else
			child = getElement(after).getNextSibling();
		for (; child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(child.getNodeName()))
				return id(child);
		}
		return -1;
	}

	public int createChild(int parent, String name) {
		// The new element goes after the existing children and gets the next free id at once.
		Element child = document.createElement(name);
		getElement(parent).appendChild(child);
		return id(child);
	}

	public void setAttribute(int id, String name, String value) {
		getElement(id).setAttribute(name, value);
	}

	public void removeChild(int parent, int child) {
		getElement(parent).removeChild(getElement(child));
		// The entry is set to null rather than removed, so the list keeps its length and every
		// other element keeps its index; getElement on the removed id then returns null.
		elements.set(child, null);
	}

	public void save(File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			// The default transformer copies the DOM unchanged to the file as XML.
			TransformerFactory.newInstance().newTransformer().transform(
					new DOMSource(document), new StreamResult(out));
		} catch (TransformerException e) {
			// Wrapped so callers handle IOException only.
			throw new IOException(e);
		} finally {
			// Closes the stream whether the write worked or failed.
			out.close();
		}
	}

	Element getElement(int id) {
		// An id never handed out makes ArrayList.get throw IndexOutOfBoundsException; a removed id
		// gives null.
		return (Element) elements.get(id);
	}

	private int id(Node element) {
		// The id kept on the node gives the same element the same id on every walk, without
		// searching the list.
		Integer id = (Integer) element.getUserData(ID_KEY);
		if (id == null) {
			// The next id equals the list's size, so it is also the index the element is stored
			// at: with ids 0 and 1 taken, the third element reached gets 2.
			id = Integer.valueOf(elements.size());
			elements.add(element);
			element.setUserData(ID_KEY, id, null);
		}
		return id.intValue();
	}
}
