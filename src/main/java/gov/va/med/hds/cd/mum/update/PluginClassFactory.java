/*
 * Creates the update engine's core objects through static methods. The locator, updater and usage
 * tracker can each be replaced by an instance assigned beforehand, and every later request then
 * returns that instance. The other objects are built fresh on each call.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.IPluginSource;
import gov.va.med.hds.cd.mum.InvalidConfigurationException;
import gov.va.med.hds.cd.mum.boot.utils.ITreeData;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The plugin factory is a factory class for creating the core
 * objects used by the rest of the update engine.  It is also
 * a central location for looking up plugin objects.
 */
public class PluginClassFactory {

  /**
   * Each of these three stays null until its assign method is called; assigning null brings back
   * the default behaviour.
   */
  private static IPluginLocator locator;
  private static IPluginUpdater updater;
  private static IPluginUsageTracker tracker;
  
  public static IExistingPlugin newExistingPlugin(File pluginDir)
    throws FileNotFoundException, InvalidPluginDirectoryException {

    return new ExistingPlugin(pluginDir);
  }

  /**
   * With no assigned locator a new one is built on every call, so two calls give two objects; when
   * one is assigned, useCaches is ignored.
   */
  public static IPluginLocator newPluginLocator(boolean useCaches) {
    if (locator == null)
      return new PluginLocator(useCaches);
    else
      return locator;
  }

  public static void assignPluginLocator(IPluginLocator pluginLocator) {
    locator = pluginLocator;
  }
  
  public static IPluginSource newPluginSource(IPluginSpec spec) {
    return new PluginSource(spec);
  }

  public static IPluginSpec newPluginSpec(ITreeData data, int childNodeID)
    throws InvalidConfigurationException {

    return new PluginSpec(data, childNodeID);
  }

  public static IPluginUpdater newPluginUpdater() {
    if (updater == null)
      return new PluginUpdater();
    else
      return updater;
  }
  
  public static void assignPluginUpdater(IPluginUpdater pluginUpdater) {
    updater = pluginUpdater;
  }

  public static IPluginUsageTracker newPluginUsageTracker(File startupDir) {
    if (tracker == null)
      return new PluginUsageTracker(startupDir);
    else
      return tracker;
  }
  
  public static void assignPluginUsageTracker(IPluginUsageTracker pluginTracker) {
    tracker = pluginTracker;
  }

}
