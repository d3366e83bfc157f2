package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.InvalidConfigurationException;
import gov.va.med.hds.cd.mum.boot.IStartupInfo;
import gov.va.med.hds.cd.mum.boot.UpdateAuthorizationFailureException;
import gov.va.med.hds.cd.mum.boot.utils.ListMap;

import java.io.FileNotFoundException;
import java.net.URL;

/**
 * Interface for the update manager object.  Callers
 * can get a list of the plugin specs, or can call
 * the "public void update(IStartupInfo startupInfo)
 * throws InvalidConfigurationException,
 * FileNotFoundException, InvalidPluginDirectoryException,
 * UpdateException, UpdateAuthorizationFailureException"
 * to do plugin maintenance.
*/
public interface IUpdateManager {

  /**
   * Update the plugin manager with the updated
   * configuration data in startupInfo and do
   * plugin maintenance.
   * @param startupInfo the startup information.
   */
  void update(IStartupInfo startupInfo) throws
    InvalidConfigurationException, FileNotFoundException,
    InvalidPluginDirectoryException, UpdateException,
    UpdateAuthorizationFailureException ;

  /**
   * 
   * @param startupInfo the startup information. 
   * @return the URL of the configuration file
   */
  URL getConfigFileURL(IStartupInfo startupInfo)
    throws InvalidConfigurationException;

  /**
   * Returns a list of the plugin specs.
   * @return list of plugin specs.
   */
  public ListMap getSpecs();

  /**
   * The registered plugins.
   * @return map of plugin specs.
   */
  public ListMap getCurrentPlugins();

  /**
   * Returns the startup plugin spec.
   * @return the startup plugin spec
   */
  public IPluginSpec getStartupSpec();

}
