package gov.va.med.hds.cd.mum.boot.utils;

import java.io.Reader;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The settings section of the configuration, merged with a settings file and with the command
 * line.
 */
public class Settings {
	private SimpleXMLTreeData data;

	/**
	 * Keeps a copy of the configuration's settings section.
	 * @param configuration the configuration.
	 */
	public Settings(ITreeData configuration) {
		// The settings are always a separate document. Merges below never change the configuration
		// they came from.
		data = (SimpleXMLTreeData) TreeDataFactory.getSimpleXMLTreeDataInstance();
		// A negative id means the configuration has no settings child. The root is then an empty
		// settings element.
		int settings = configuration.findChildID(configuration.getRootID(), "settings");
		if (settings < 0)
			data.createRoot("settings");
		else
			data.setRoot(((SimpleXMLTreeData) configuration).getElement(settings));
	}

	/**
	 * @return the settings, whose root is the settings element.
	 */
	public ITreeData data() {
		return data;
	}

	/**
	 * Merges a settings file: its attributes win, a child element merges into the first child of
	 * the same name, and a new one is added whole.
	 * @param reader the XML with a settings root; null changes nothing.
	 */
	public void mergeWithSettings(Reader reader) {
		if (reader == null)
			return;
		SimpleXMLTreeData file = (SimpleXMLTreeData) TreeDataFactory.getSimpleXMLTreeDataInstance();
		try {
			// A parse failure becomes unchecked, with its cause kept.
			file.load(reader);
		} catch (TreeDataException e) {
			throw new IllegalArgumentException("Invalid settings file: " + e.getMessage(), e);
		}
		merge(data.getElement(data.getRootID()), file.getElement(file.getRootID()));
	}

	/**
	 * Source attributes overwrite same-named target attributes. Text in source is skipped, so
	 * target text stays. Example: target desktop version="1" title="T" merged with version="2"
	 * gives version="2" title="T".
	 */
	private void merge(Element target, Element source) {
		NamedNodeMap attributes = source.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
			target.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		for (Node child = source.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				Node same = target.getFirstChild();
				// Only the first element of the same name is matched. Later same-named elements in
				// target stay untouched.
				while (same != null && !(same instanceof Element && same.getNodeName().equals(child.getNodeName())))
					same = same.getNextSibling();
				if (same == null)
					target.appendChild(target.getOwnerDocument().importNode(child, true));
				else
					merge((Element) same, (Element) child);
			}
		}
	}

	/**
	 * Each argument -a.b.name=value sets attribute name of element a/b under the root, creating
	 * the elements as needed. Other arguments change nothing.
	 * @param args the command line arguments; may be null.
	 */
	public void mergeWithCommandLineParameters(String[] args) {
		if (args == null)
			return;
		for (int i = 0; i < args.length; i++) {
			// The dot is searched only left of '=', so a dot in the value doesn't count. Example:
			// "-a.b.name=v" gives equals=9 and dot=4, so the path is "a.b", the name is "name" and
			// the value is "v". "-test=a.B" has no dot before '=' and is skipped, and so is an
			// argument without '='.
			int equals = args[i].indexOf('=');
			int dot = args[i].lastIndexOf('.', equals);
			if (args[i].startsWith("-") && dot > 0) {
				int id = data.getRootID();
				StringTokenizer names = new StringTokenizer(args[i].substring(1, dot), ".");
				while (names.hasMoreTokens()) {
					String name = names.nextToken();
					// An existing first child of that name is reused. Only missing elements are
					// created.
					int child = data.findChildID(id, name);
					if (child < 0)
						child = data.createChild(id, name);
					id = child;
				}
				data.setAttribute(id, args[i].substring(dot + 1, equals), args[i].substring(equals + 1));
			}
		}
	}
}
