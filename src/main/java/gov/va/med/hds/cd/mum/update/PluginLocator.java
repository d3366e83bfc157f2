/*
 * Scans a directory named plugins and adds each child that opens as an existing plugin to the
 * given ListMap, keyed by its ID, optionally using a checksum cache rooted beside the plugins
 * directory.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.boot.utils.ListMap;
import gov.va.med.hds.cd.mum.utils.ChecksumCache;

import java.io.File;
import java.io.FileNotFoundException;

public class PluginLocator
implements IPluginLocator, IUpdateConstants {

  private boolean useCache;

  protected PluginLocator(boolean useCache) {
    this.useCache = useCache;
  }

  public void locatePlugins(File plugins, ListMap specs)
    throws FileNotFoundException, InvalidPluginDirectoryException {

    if ((plugins == null) || (specs == null)) throw new NullPointerException();

    if (! plugins.exists()) throw new FileNotFoundException();
    if (! plugins.getName().equals("plugins")) throw new InvalidPluginDirectoryException(NO_PLUGINS_DIRECTORY_FOUND);

    // With caching on, the cache is rooted at the parent of plugins; with it off, the cache is
    // turned off for this scan.
    if (useCache)
      ChecksumCache.enable(plugins.getParentFile());
    else
      ChecksumCache.disable();

    try {
      processPlugins(plugins, specs);
    } finally {
      // Runs even when processing throws, so every cached scan ends with the cache saved and then
      // disabled.
      if (useCache) {
        ChecksumCache.saveCache();
        ChecksumCache.disable();
      }
    }
  }

  private void processPlugins(File _plugins, ListMap _specs) {
    File[] plugins = _plugins.listFiles();

    for (int i=0; i<plugins.length; i++) {
      // Entries that are not valid plugin directories are skipped
      try {
        IExistingPlugin plugin = PluginClassFactory.newExistingPlugin(plugins[i]);
        _specs.add(plugin.getID(), plugin);
      } catch (FileNotFoundException e) {
      } catch (InvalidPluginDirectoryException e) {
      }
    }
  }
}
