/*
 * Builds a plugin's description from one plugin node of a parsed configuration tree and compares
 * it with what is installed on disk. The constructor runs parse, which reads the directory, ID,
 * version, module and source, then the application class, published classes, file entries and
 * required plugins. It throws InvalidConfigurationException at the first bad value. getFiles
 * computes physical paths lazily and caches them, and getManifestURL and getPhysicalFile read that
 * cache. assignNeededUpdates sets a per-file update flag against an existing plugin, which
 * hasUpdates then reads.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.DependentPlugin;
import gov.va.med.hds.cd.mum.InvalidConfigurationException;
import gov.va.med.hds.cd.mum.InvalidPluginException;
import gov.va.med.hds.cd.mum.Version;
import gov.va.med.hds.cd.mum.VersionFormatException;
import gov.va.med.hds.cd.mum.boot.loader.IDesktopClassLoader;
import gov.va.med.hds.cd.mum.boot.utils.ITreeData;
import gov.va.med.hds.cd.mum.boot.utils.KeyedList;
import gov.va.med.hds.cd.mum.boot.utils.SimpleList;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PluginSpec extends DependentPlugin
implements IPluginSpec, IUpdateConstants {

  /**
   * True only when the single publish entry is "*".
   */
  private boolean publishAllClasses;
  /**
   * SpecFileEntry objects in configuration order; the same index is used by getFile,
   * getFilePackages, getPhysicalFile and the files array.
   */
  private List fileEntries;
  /**
   * Null until getFiles first runs; rebuilt by getFiles whenever it is given a different root.
   */
  private File[] files;
  private File fileRoot;
  private ClassLoader classLoader;
  private ITreeData manifestXML;
  /**
   * Computed once on the first toString call and reused after that.
   */
  private String stringValue;

  protected PluginSpec(ITreeData configurationData, int pluginNodeID)
    throws InvalidConfigurationException {

    parse(configurationData, pluginNodeID);
  }

  public boolean publishAllClasses() {
    return publishAllClasses;
  }

  /**
   * Uses List.get, so an id outside 0 to getFileCount()-1 throws IndexOutOfBoundsException.
   */
  public SpecFileEntry getFile(int id) {
    return (SpecFileEntry) fileEntries.get(id);
  }

  public int getFileCount() {
    return fileEntries.size();
  }

  public ClassLoader getClassLoader() {
    return classLoader;
  }

  /**
   * Null is accepted and clears the loader; any other loader must implement IDesktopClassLoader or
   * IllegalArgumentException is thrown.
   */
  public void setClassLoader(ClassLoader loader) {
    if ((loader != null) && (! (loader instanceof IDesktopClassLoader)))
      throw new IllegalArgumentException(INVALID_CLASS_LOADER);

    classLoader = loader;
  }

  // rootDirectory is the parent of the "plugins" directory
  public File[] getFiles(File rootDirectory) {
    // Rebuilds when nothing is cached or the root path text differs from the cached root, so the
    // same directory written differently also forces a rebuild. Example: root /app, directory
    // foo_1.2 and file a.jar give /app/plugins/foo_1.2/a.jar.
    if (files == null || (fileRoot == null) ||
        (! fileRoot.toString().equals(rootDirectory.toString()))) {

      files = new File[getFileCount()];
      fileRoot = rootDirectory;

      for (int i=0; i<getFileCount(); i++)
        files[i] = new File(rootDirectory.getPath() +
                            File.separator + "plugins" +
                            File.separator + getDirectory() + File.separator +
                            getFile(i).getFileName());
    }

    return files;
  }

  /**
   * Slots line up with getFiles by index; a file whose URL conversion throws leaves a null slot
   * instead of failing the whole array.
   */
  public URL[] getURLs(File rootDirectory) {
    File[] files = getFiles(rootDirectory);
    URL[] results = new URL[files.length];
    for (int i=0; i<files.length; i++) {
      try {
         results[i] = files[i].toURL();
      } catch (MalformedURLException e) {
      }
    }

    return results;
  }

  /**
   * Reads only the cached array, so it returns null until getFiles has run; after that, the first
   * file named exactly manifest.xml is used.
   */
  public URL getManifestURL() {

    if (files != null) {
      for (int i=0; i<files.length; i++) {
        if (files[i].getName().equals("manifest.xml")) {
          try {
            return files[i].toURL();
          } catch (MalformedURLException e) {
            return null;
          }
        }
      }
    }

    return null;
  }

  public ITreeData getManifestXML() {
    return manifestXML;
  }

  public void loadManifest(URL manifest)
    throws InvalidPluginException {

    // The inherited initPlugin runs before the manifest tree is read; the tree is kept for
    // getManifestXML and for PluginSource.
    initPlugin();
    manifestXML = getManifestXML(manifest);
  }

  private void parse(ITreeData configurationData, int pluginNodeID)
    throws InvalidConfigurationException {

    // The node ID is checked before the tree, so a negative ID with null data reports
    // PLUGIN_NODE_MISSING.
    if (pluginNodeID < 0) badConfig(PLUGIN_NODE_MISSING);
    if (configurationData == null) throw new InvalidConfigurationException();

    // The steps run in this fixed order and stop at the first error; the ID and version come from
    // the directory before any other section is read.
    getPluginInformation(configurationData, pluginNodeID);
    getClassInformation(configurationData, pluginNodeID);
    getPublishedInformation(configurationData, pluginNodeID);
    getFileInformation(configurationData, pluginNodeID);
    getRequirements(configurationData, pluginNodeID);
  }

  private void getClassInformation(ITreeData configurationData,
                                   int pluginNodeID)
    throws InvalidConfigurationException {

    // Null when there is no application tag; a second tag or a blank class attribute throws.
    String app = getClassEntry(configurationData, pluginNodeID,
                               "application",
                               MULTIPLE_APPLICATION_ENTRIES,
                               MISSING_APPLICATION_CLASS);

      setApplicationClass(app);
  }

  private void getFileInformation(ITreeData configurationData,
                                  int pluginNodeID)
    throws InvalidConfigurationException {
    // find "file"
    int node = -1;
    // Set to false only when an entry is named exactly manifest.xml; if it is still true after the
    // loop, parsing fails.
    boolean noManfiest = true;
    fileEntries = new ArrayList();

    do {
      // Passing the previous match makes each call continue after it; a negative result ends the
      // loop.
      node = configurationData.findChildID(pluginNodeID, "file", node);
      // A file tag was found
      if (node >= 0) {
        // Filename and crc are required, while a missing size defaults to zero.
        SpecFileEntry entry = new SpecFileEntry(getFilename(configurationData, node),
                                            getCRC(configurationData, node),
                                            getSize(configurationData, node));
        addPackages(entry, configurationData, node);
        if (entry.getFileName().equals("manifest.xml"))
          noManfiest = false;
        fileEntries.add(entry);
      }
    } while (node >= 0);

    if (noManfiest)
      badConfig(MISSING_MANIFEST_FILE);
  }

  private void getRequirements(ITreeData configurationData,
                               int pluginNodeID) {

    // Find all of the "requires" - these plugins must be included into facilitate the one being processed
    int node = -1;
    do {
      node = configurationData.findChildID(pluginNodeID, "requires", node);
      // A requires tag was found
      if (node >= 0) {
        // Each requires child adds its plugin attribute as a key in the inherited required-plugin
        // list, with an empty string as its value.
        requiredPlugins().add(configurationData.getAttribute(node, "plugin"), "");
      }
    } while (node >= 0);
  }

  private void addPackages(SpecFileEntry entry,
                           ITreeData configurationData,
                           int parentNodeID) {
    // find "package"
    int node = -1;
    do {
      node = configurationData.findChildID(parentNodeID, "package", node);
      // A package tag was found
      if (node >= 0) {
        // A package tag with no text is stored as an empty string, so every package tag yields one
        // entry.
        String tag = configurationData.getValue(node);
        if (tag == null) tag = "";
        entry.addPackage(tag);
      }
    } while (node >= 0);
  }

  private String getFilename(ITreeData configurationData,
                             int fileNodeID)
    throws InvalidConfigurationException {

    String result = configurationData.getAttribute(fileNodeID, "filename");

    if ((result == null) || (result.length() == 0))
      badConfig(INVALID_FILE_ENTRY);

    return result;
  }

  private long getCRC(ITreeData configurationData,
                      int fileNodeID)
    throws InvalidConfigurationException {

    // A missing or empty crc throws, and so does text that Long.parseLong rejects, such as "12ab";
    // "0" passes this check.
    String crc = configurationData.getAttribute(fileNodeID, "crc");

    if ((crc == null) || (crc.length() == 0))
      badConfig(INVALID_FILE_ENTRY);

    long result = 0;
    try {
      result = Long.parseLong(crc);
    } catch (NumberFormatException e) {
      badConfig(INVALID_FILE_ENTRY, e);
    }

    return result;
  }

  private long getSize(ITreeData configurationData, int fileNodeID)
    throws InvalidConfigurationException {

    long result = 0;
    // A missing or empty size gives 0; text that is not a number throws.
    String size = configurationData.getAttribute(fileNodeID, "size");
    if ((size != null) && (size.length() > 0))
      try {
        result = Long.parseLong(size);
      } catch (NumberFormatException e) {
        badConfig(INVALID_FILE_ENTRY, e);
      }

    return result;
  }

  private void getPublishedInformation(ITreeData configurationData,
                                       int pluginNodeID)
    throws InvalidConfigurationException {

    // Example: one entry "*" sets the flag; "*" together with "a.B" gives a count of 2 and fails
    // after the loop; "a.*" fails the wildcard check; the same class listed twice fails the
    // duplicate check.
    publishAllClasses = false;
    // find "publish"
    int node = -1;
    int count = 0;
    do {
      node = configurationData.findChildID(pluginNodeID, "publish", node);
      // A publish tag was found
      if (node >= 0) {
        ++count;
        // Pull the class name
        String publishClass = configurationData.getAttribute(node, "class");
        // badConfig always throws, so publishClass is non-null and non-empty below.
        if ((publishClass == null) || (publishClass.length() == 0))
          badConfig(MISSING_PUBLISHED_CLASS);

        // Is every class in the plug-in published?
        if (publishClass.equals("*")) {
          publishAllClasses = true;
        } else {
          // none of the publish tags may have wild cards
          if (publishClass.indexOf("*") >= 0)
            badConfig(NO_WILDCARD_ENTRIES);

          if (getPublished().contains(publishClass))
            badConfig(DUPLICATE_CLASS_ENTRIES);

          // The class name is valid, add it to the source class names
          getPublished().add(publishClass);
        }
      }
    } while (node >= 0);

    // If a wild card was specified, no more than 1 publish entry is allowed.
    if (publishAllClasses && (count != 1))
      badConfig("No other publish entries allowed with \"*\" published entry");
  }

  private String getClassEntry(ITreeData configurationData,
                               int pluginNodeID,
                               String tag,
                               String duplicateError,
                               String nullError)
    throws InvalidConfigurationException {

    String result = null;
    int tagID =
          configurationData.findChildID(pluginNodeID, tag);

    if (tagID >= 0) {
      result =
          configurationData.getAttribute(tagID, "class");

      // The search resumes after the first match, so any second tag counts as a duplicate even
      // when its class is blank.
      if (configurationData.findChildID(pluginNodeID, tag, tagID) >= 0)
        badConfig(duplicateError);

      if ((result == null) || (result.length() == 0))
        badConfig(nullError);
    }

    return result;
  }

  private void getPluginInformation(ITreeData configurationData,
                                    int pluginNodeID)
    throws InvalidConfigurationException {

    setName(configurationData.getAttribute(pluginNodeID, "name"));
    // Get the directory tag
    String temp = configurationData.getAttribute(pluginNodeID, "directory");
    // badConfig throws here, so temp is non-null for the underscore checks below.
    if (temp == null)
      badConfig(MISSING_DIRECTORY);

    // The directory must have a '_' in it - name_version
    int index = temp.indexOf("_");

    // Do not allow name_ or _version configurations
    if ((index <= 0) || (index == temp.length()-1))
      badConfig(INVALID_DIRECTORY_ENTRY);

    // index is the first underscore, so "foo_1.2" gives ID "foo" and version text "1.2", while
    // "my_tool_2.0" gives ID "my" and passes "tool_2.0" to Version as it is.
    setDirectory(temp);
    setID(temp.substring(0,index));

    try {
      setVersion(new Version(getDirectory().substring(index + 1)));
    } catch (VersionFormatException e) {
      badConfig(INVALID_PLUGIN_VERSION, e);
    }

    // An absent module defaults to the ID, but a module attribute that is present and empty is
    // rejected, so the two cases differ.
    temp = configurationData.getAttribute(pluginNodeID, "module");
    if (temp == null)
      temp = getID();
    else if (temp.length() == 0)
      badConfig(INVALID_MODULE_ENTRY);

    setModule(temp);

    // An absent source falls back to the whole directory string, for example "foo_1.2".
    temp = configurationData.getAttribute(pluginNodeID, "source");
    if (temp == null)
      temp = getDirectory();
    setSourceDirectory(temp);
  }

  /**
   * Always throws, so code after a failed check never runs with the bad value.
   */
  private void badConfig(String error)
    throws InvalidConfigurationException {

    throw new InvalidConfigurationException(error);
  }

  private void badConfig(String error, Exception e)
    throws InvalidConfigurationException {

    throw new InvalidConfigurationException(error, e);
  }

  public String toString() {
    // Joins the ID, " v" and the version text; the version must be set, which parse guarantees.
    if (stringValue == null)
      stringValue = getID() + " v" + getVersion().toString();

    return stringValue;
  }

  public File getPhysicalFile(int fileIndex) {
    // Reads the cached array, so getFiles must have run first; the index matches getFile.
    return files[fileIndex];
  }

  public SimpleList getFilePackages(int fileIndex) {
    return ((SpecFileEntry)fileEntries.get(fileIndex)).getPackages();
  }

  public SimpleList getPublishedClasses() {
    return getPublished();
  }

  public KeyedList getLinkedPlugins() {
    return requiredPlugins();
  }

  /**
   * Every file is first flagged for update, then cleared only when the existing plugin has a file
   * with the same name and equal crc and size. The first name match ends the inner search, and a
   * null plugin leaves every file flagged. Example: spec a.jar with crc 5 and size 10 against an
   * installed a.jar with crc 5 and size 10 gives no update; an installed size of 11 keeps the
   * flag.
   */
  public void assignNeededUpdates(IExistingPlugin plugin) {
    for (int i=0; i<fileEntries.size(); i++) {
      SpecFileEntry specEntry = getFile(i);
      // Assume we must update the file
      specEntry.setUpdate(true);
      // If we have a plugin previously downloaded
      if (plugin != null) {
        // If a match is found, determine if the file still needs updating
        for (int j=0; j<plugin.getFileCount(); j++) {
          ExistingFileEntry fileEntry = plugin.getFile(j);

          // If the existing file has a same name, crc and size, do not update it
          if (specEntry.getFileName().equals(fileEntry.getFile().getName())) {
            if ((fileEntry.getCRC() == specEntry.getCRC()) &&
                (fileEntry.getSize() == specEntry.getSize()))
              specEntry.setUpdate(false);
            break;
          }
        }
      }
    }
  }

  public boolean hasUpdates() {
    // Returns true at the first flagged entry, using the flags from the last assignNeededUpdates
    // call.
    for (int i=0; i<fileEntries.size(); i++) {
      SpecFileEntry entry = getFile(i);
      if (entry.getUpdate())
        return true;
    }

    return false;
  }

  public boolean samePlugin(IExistingPlugin existing) {
    // Directory, ID and version must all match; the existing plugin's ID and version are compared
    // on their own rather than derived again from its directory.
    return   (existing.getDirectory().equals(getDirectory())) &&
             (existing.getID().equals(getID())) &&
             (existing.getVersion().equals(getVersion()));
  }

}
