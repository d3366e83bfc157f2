package gov.va.med.hds.cd.mum.update;

/**
 * Called for each plugin spec staged in the "updates" directory.
 */
public interface IUpdateListener {
  /**
   * @param spec - The plugin spec that is moved to the intermediate "updates" directory
   * before it is copied to "plugins" directory.
   */
  void copiedToUpdateFolder(IPluginSpec spec);
}
