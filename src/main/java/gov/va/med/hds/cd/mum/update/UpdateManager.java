/*
 * Runs the plugin update at startup. update() first builds a new config reader, plugin locator and
 * updater. It then reads the configuration named by the first argument that does not start with
 * "-", links each spec to its required specs, and scans the local plugins folder into current. If
 * the installed startup plugin differs from its spec, it writes a marker file, shows an error and
 * aborts silently. Otherwise it totals the update size of every spec that is missing locally or
 * has pending changes, and passes them to the updater between beginUpdate and endUpdate.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.IMUMConstants;
import gov.va.med.hds.cd.mum.InvalidConfigurationException;
import gov.va.med.hds.cd.mum.boot.IBootConstants;
import gov.va.med.hds.cd.mum.boot.IStartupInfo;
import gov.va.med.hds.cd.mum.boot.IStatusNotifier;
import gov.va.med.hds.cd.mum.boot.SilentAbortException;
import gov.va.med.hds.cd.mum.boot.UpdateAuthorizationFailureException;
import gov.va.med.hds.cd.mum.boot.utils.ListMap;
import gov.va.med.hds.cd.mum.utils.MUMUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class UpdateManager
    implements IUpdateManager, IUpdateConstants, IBootConstants
{
   private IConfigReader    reader;
   private IPluginLocator   locator;
   private IPluginUpdater   updater;
   /**
    * current is filled by the locator from destFile and looked up by plugin ID; target is filled
    * by the reader and read both by index and by ID.
    */
   private ListMap      current;
   private ListMap      target;
   /**
    * rootURL is the source plugins folder beside the configuration file; destFile is the local
    * plugins folder under the root directory.
    */
   private URL  rootURL;
   private File destFile;
   /**
    * Cached by getConfigFileURL and cleared only by resetConfigURL.
    */
   private URL  configFileURL;
   
   protected UpdateManager()
   {
      super();
   }
   
	/**
	 * The order is required: init creates the collaborators the later steps use, and the startup
	 * check needs current, which queryPlugins fills.
	 */
	public void update(IStartupInfo info) throws
         FileNotFoundException, InvalidPluginDirectoryException,
         UpdateException, InvalidConfigurationException,
         UpdateAuthorizationFailureException
	{
      init();
      queryPlugins(info);
      verifyCorrectStartup(info);
      updatePlugins(info);
      // Settings reach info only when no step above has thrown.
      info.setSettings(reader.getSettings());
	}
   
   /**
    * Before aborting, the splash screen is closed so the modal dialog is not hidden behind it. A
    * failure to create the marker file becomes an UpdateAuthorizationFailureException.
    */
   private void verifyCorrectStartup(IStartupInfo info)
      throws InvalidConfigurationException, UpdateAuthorizationFailureException
   {
      if (!currentMatchesNeededStartup())
      {
         File file = new File(info.getStartupDirectory(),
            FORCE_COPY_FILENAME);
         try
         {
            file.createNewFile();
         }
         catch (IOException e)
         {
            throw new UpdateAuthorizationFailureException(
               IMUMConstants.WRITE_FAILURE_ERROR, e);
         }
         if (info.getSplashScreen() != null)
         {
            info.getSplashScreen().close();
         }
         JOptionPane.showMessageDialog(null, 
            INVALID_STARTUP,
            INVALID_STARTUP_TITLE,
            JOptionPane.ERROR_MESSAGE);
         throw new SilentAbortException();
      }
   }
   
   /**
    * Takes the installed plugin that has the startup spec's ID and directory. It matches only when
    * the file counts are equal and every installed file has a same-named spec file with equal CRC
    * and size. For example, two files each with the second CRC differing gives false.
    */
   private boolean currentMatchesNeededStartup()
      throws InvalidConfigurationException
   {
      boolean matches = false;
      boolean found = false;
      IPluginSpec needed = getStartupSpec();
      List cur = current.get(needed.getID());
      for (int i = 0; i < cur.size(); i ++)
      {
         IExistingPlugin plugin = (IExistingPlugin)cur.get(i);
         if (plugin.getDirectory().equals(needed.getDirectory()))
         {
            matches = (plugin.getFileCount() == needed.getFileCount());
            if (matches)
            {
               for (int j = 0; j < plugin.getFileCount(); j++)
               {
                  // Reset for each file, so an installed file with no same-named spec entry fails
                  // the match.
                  matches = false;
                  ExistingFileEntry curFile = plugin.getFile(j);
                  for (int k = 0; k < needed.getFileCount(); k++)
                  {
                     SpecFileEntry neededFile = needed.getFile(k);
                     if (curFile.getFile().getName().equals(
                        neededFile.getFileName()))
                     {
                        matches = (curFile.getCRC() == neededFile.getCRC());
                        if (matches)
                           matches = (curFile.getSize() == neededFile.getSize());
                        // Only the first spec entry with that name is compared.
                        break;
                     }
                  }
                  if (!matches)
                     break;
               }
            }
            // Set even on a mismatch, so a differing plugin returns false; the exception is thrown
            // only when no installed plugin has the startup directory.
            found = true;
            break;
         }
      }
      if (!found)
         throw new InvalidConfigurationException(
            "Unexpected Startup Failure");
      return matches;
   }
   
   /**
    * Builds the URL once and returns the cached value after that, so later changes to the
    * arguments are ignored until resetConfigURL. An unusable string raises BAD_CONFIG_SPECIFIED.
    */
   public URL getConfigFileURL(IStartupInfo info) 
      throws InvalidConfigurationException
   {
      if (configFileURL == null)
      {
         String configFile = getConfigFileName(info);
         try
         {
            configFileURL = MUMUtils.newURL(configFile);
         }
         catch (MalformedURLException e)
         {
            throw new InvalidConfigurationException(
               BAD_CONFIG_SPECIFIED, e);
         }
      }
      return configFileURL;
   }
   
   /**
    * Having no non-option argument is an error (NO_CONFIG_SPECIFIED) rather than a default.
    */
   private String getConfigFileName(IStartupInfo info)
      throws InvalidConfigurationException
   {
      String result;
      
      result = getConfigFromArgs(info);
      if (result == null)
         throw new InvalidConfigurationException(
            NO_CONFIG_SPECIFIED);
      return result;
   }

   public ListMap getSpecs()
   {
      return target;
   }
   
   public ListMap getCurrentPlugins()
   {
      return current;
   }
   
   /**
    * Depends on reader, which init creates, so it is only valid once update has started.
    */
   public IPluginSpec getStartupSpec()
   {
      return reader.getStartupPlugin();
   }
   
   /**
    * The root URL and the destination are fixed before reading, and prerequisites are resolved
    * against target before the local folder is scanned.
    */
   private void queryPlugins(IStartupInfo info) 
      throws InvalidConfigurationException, 
         FileNotFoundException, InvalidPluginDirectoryException
   {
      URL configURL;
      
      configURL = getConfigFileURL(info);
      assignRootURL(configURL);
      assignDestFile(info);
      reader.readConfiguration(configURL, target);
      updateSplash(info, reader);
      findRequiredPlugins(target);
      locator.locatePlugins(destFile, current);
   }
   
   /**
    * Reads the version attribute of the "desktop" child of the settings root. Negative IDs mean
    * not found, and any missing level shows "Version: Unknown".
    */
   private void updateSplash(IStartupInfo info, IConfigReader reader)
   {
      if (info.getSplashScreen() != null
         && info.getSplashScreen() instanceof IStatusNotifier)
      {
         String version = null;
         int root = reader.getSettings().data().getRootID();
         if (root >= 0)
         {
            int desktop;
            desktop = reader.getSettings().data().findChildID(
               root, "desktop");
            if (desktop >= 0)
               version = reader.getSettings().data().getAttribute(
                  desktop, "version");
         }
         if (version == null)
            version = "Unknown";
         ((IStatusNotifier)info.getSplashScreen()).setVersion(
            "Version: " + version);
      }
   }

   /**
    * Each required key must have the form ID_rest. The text before the first underscore selects
    * the specs with that ID, and the one whose directory equals the whole key is stored against
    * the key. For example, "core_1.2" looks under "core" for directory "core_1.2".
    */
   public void findRequiredPlugins(ListMap specs)
      throws InvalidConfigurationException
   {
      for (int i = 0; i < specs.size(); i++)
      {
         IPluginSpec spec = (IPluginSpec)specs.get(i);
         List    reqKeys = spec.requiredPlugins().getKeys();
         for (int j = 0; j < reqKeys.size(); j++)
         {
            String key = (String)reqKeys.get(j);
            String prefix = key.substring(0, key.indexOf("_"));
            List similars = specs.get(prefix);
            if (similars.size() < 1)
            {
               throw new InvalidConfigurationException(
                  MISSING_PREREQUISITES_ERROR);
            }
            boolean missing = true;
            for (int k = 0; k < similars.size(); k++)
            {
               IPluginSpec testSpec = (IPluginSpec)similars.get(k);
               if (key.equals(testSpec.getDirectory()))
               {
                  spec.requiredPlugins().update(key, testSpec);
                  missing = false;
                  break;
               }
            }
            if (missing)
               throw new InvalidConfigurationException(
                  MISSING_PREREQUISITES_ERROR);
         }
      }
   }
   
   /**
    * Option arguments are skipped. For example, {"-debug", "config.xml"} gives "config.xml"; null
    * args or args that are all options give null.
    */
   private String getConfigFromArgs(IStartupInfo info)
   {
      if (info.getArgs() != null)
      {
         for (int i = 0; i < info.getArgs().length; i++)
         {
            if (!info.getArgs()[i].startsWith("-"))
               return info.getArgs()[i];
         }
      }
      return null;
   }

   /**
    * Example: "a/b.jar!/c.xml" is cut at '!' to "a/b.jar", then at the last '/' to "a", and
    * becomes "a/plugins/". The jar's own name is dropped along with the entry path.
    */
   private void assignRootURL(URL configURL) throws InvalidConfigurationException
   {
      int idx;
      StringBuffer buf = new StringBuffer(configURL.toString());

      // remove everything after the jar filename
      idx = buf.indexOf("!");
      if (idx >= 0)
         buf.setLength(idx);

      // remove the configuration file name
      idx = buf.lastIndexOf("/");
      if (idx >= 0)
         buf.setLength(idx);
      // setLength at the last slash also drops that slash, so it is put back here.
      if (buf.charAt(buf.length()-1) != '/')
         buf.append('/');
      buf.append("plugins");
      buf.append('/');
      try
      {
         rootURL = MUMUtils.newURL(buf.toString());
      }
      catch (MalformedURLException e)
      {
         throw new InvalidConfigurationException(e);
      }
   }
   
   /**
    * Adds a separator only if the root path lacks one, giving root + separator + "plugins" +
    * separator.
    */
   private void assignDestFile(IStartupInfo info)
   {
      StringBuffer buf = new StringBuffer(info.getRootDirectory().getPath());
      if (buf.charAt(buf.length()-1) != File.separatorChar)
         buf.append(File.separatorChar);
      buf.append("plugins");
      buf.append(File.separatorChar);
      destFile = new File(buf.toString());
   }

   /**
    * An unauthorized update shows the exception message in a fatal dialog, then throws
    * SilentAbortException wrapping it.
    */
   private void beginUpdate(IStartupInfo info, String msg, long size) 
      throws UpdateException
   {
      try
      {
         updater.beginUpdate(info.getRootDirectory(), msg, getNotifier(info),
            size);
      }
      catch (UnauthorizedUpdateException e)
      {
         UpdateManagerFactory.newUpdateNotifier().fatalErrorMessage(
            e.getMessage());
         throw new SilentAbortException(e);
      }
   }
   
   /**
    * Counts only the files flagged for update, so assignNeededUpdates must run first. For example,
    * flagged files of 100 and 50 bytes plus an unflagged one of 200 bytes give 150.
    */
   private long getSizeOfUpdate(IPluginSpec spec)
   {
      long result = 0;
      for (int fileIX = 0; fileIX < spec.getFileCount(); fileIX++)
      {
         if (spec.getFile(fileIX).getUpdate())
            result += spec.getFile(fileIX).getSize();
      }
      return result;
   }
   
   /**
    * Returns null when there is no splash or it is not a status notifier, and the updater receives
    * that null.
    */
   private IStatusNotifier getNotifier(IStartupInfo info)
   {
      if (info.getSplashScreen() != null 
            && info.getSplashScreen() instanceof IStatusNotifier)
         return (IStatusNotifier)info.getSplashScreen();
      else 
         return null;
   }
   
   /**
    * The sizes of all selected specs are summed into one total before beginUpdate, and nothing is
    * started when no spec needs work.
    */
   private void updatePlugins(IStartupInfo info)
      throws InvalidConfigurationException, UpdateException,
         UpdateAuthorizationFailureException
   {
      long size = 0;
      ArrayList updList = new ArrayList();
      for (int i = 0; i < target.size(); i++)
      {
         IPluginSpec     spec = (IPluginSpec)target.get(i);
         boolean         needsUpdate = true;
         boolean         found_curPlugin = false;
         List            curList = current.get(spec.getID());
         IExistingPlugin curPlugin = null;
         for (int j = 0; j < curList.size(); j++)
         {
            curPlugin = (IExistingPlugin)curList.get(j);
            // The first installed plugin with this ID that samePlugin accepts decides whether the
            // spec needs updating.
            if (spec.samePlugin(curPlugin))
            {
               spec.assignNeededUpdates(curPlugin);
               needsUpdate = spec.hasUpdates();
               found_curPlugin = true;
               break;
            }
         }
         if (!found_curPlugin)
         {
            // A spec with no installed counterpart gets null and keeps needsUpdate true, so it is
            // always updated.
            spec.assignNeededUpdates(null);
         }
         
         if (needsUpdate)
         {
            size += getSizeOfUpdate(spec);
            updList.add(spec);
         }
      }
      
      if (updList.size() > 0)
      {
         beginUpdate(info, PLUGIN_UPDATE_MESSAGE, size);
         int i = 0;
         try
         {
            for (; i < updList.size(); i++)
            {
               updater.update(rootURL, destFile, (IPluginSpec)updList.get(i));
            }
         }
         finally
         {
            // endUpdate runs even when a plugin update throws, so every begun update is closed.
            updater.endUpdate(getNotifier(info));
         }
      }
   }
   
   /**
    * The next getConfigFileURL call parses the arguments again.
    */
   public void resetConfigURL()
   {
      configFileURL = null;
   }


   /**
    * Builds new collaborators on every call, but reuses the maps and clears them so entries from
    * an earlier update do not carry over.
    */
   private void init()
   {
      reader = ConfigReaderFactory.newConfigReader();
      locator = PluginClassFactory.newPluginLocator(true);
      updater = PluginClassFactory.newPluginUpdater();
      if (current == null)
         current = new ListMap();
      else
         current.clear();
      
      if (target == null)
         target = new ListMap();
      else
         target.clear();
   }
}
