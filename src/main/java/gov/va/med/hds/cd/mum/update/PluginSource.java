/*
 * Holds a plugin's manifest tree and class loader, taken once from its spec.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.IPluginSource;
import gov.va.med.hds.cd.mum.boot.utils.ITreeData;

public class PluginSource implements IPluginSource {
  
  private ITreeData manifest;
  private ClassLoader loader;
  
  /**
   * Copies the references at construction, so a later setClassLoader on the spec does not change
   * this source.
   */
  protected PluginSource(IPluginSpec spec) {
    this.manifest = spec.getManifestXML();
    this.loader = spec.getClassLoader();
  }

  public ITreeData getManifest() {
    return manifest;
  }

  public ClassLoader getClassLoader() {
    return loader;
  }
}
