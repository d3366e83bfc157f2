package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.boot.IBootConstants;

/**
 * Constants for the Update Manager
 */
public interface IUpdateConstants {
  
  // Root of the JUnit classes
  public static final String JUNIT = "org.junit";
  // Fully qualified name of the JUnit text test class
  public static final String JUNIT_TEXT_TEST_CLASS = "junit.textui.TestRunner";
  // Fully qualified name of the JUnit gui test class
  public static final String JUNIT_UI_TEST_CLASS = "junit.swingui.TestRunner";
  // Error message for the JUnit running
  public static final String JUNIT_RUN_ERROR = "Error running JUnit";
  // Name of the main method
  public static final String MAIN_METHOD = "main";
  // Name of the run method
  public static final String JUNIT_RUN_METHOD = "run";

  /**
   * Name of the progress marker file; UPDATE_TIMEOUT below is given alongside it.
   */
  public static final String UPDATE_PROGRESS_FILE = "updating";
  /**
   * 12 h * 60 min * 60 s * 1000 ms = 43200000 ms.
   */
  public static final long UPDATE_TIMEOUT = 43200000;           // 12 hours, in ms

  // Error message to be displayed when the JUnit plugin is missing.
  public static final String JUNIT_PLUGIN_NOT_FOUND =
      "The JUnit plugin was not found.";

  // Errors having to deal with the passed in text xml configuration
   static final String NO_CONFIG_SPECIFIED = "No Configuration File Specified";
   static final String BAD_CONFIG_SPECIFIED = "Invalid Configuration File Specified";
  // Errors relating to a plugin not found in the configuration
   static final String PLUGIN_NODE_MISSING = "Plugin node was null";
   static final String MISSING_DIRECTORY = "Plugin directory information not found in configuration";
   /**
    * For example "core_1.2"; PluginSpec splits the directory at its first underscore into ID and
    * version.
    */
   static final String INVALID_DIRECTORY_ENTRY = "Plugin directory is not in the format \"name_version\"";
   static final String INVALID_PLUGIN_VERSION = "Plugin directory version is invalid";
   static final String INVALID_MODULE_ENTRY = "Plugin module entry can not be blank";

  // More than one sub-tag entries found
   static final String NO_MORE_TEXT = "No more than one ";
   /**
    * NO_MORE_TEXT + tag name + ENTRY_ALLOWED_TEXT builds the same text as the fixed messages
    * below, e.g. "No more than one " + "startup" + " entry is allowed".
    */
   static final String ENTRY_ALLOWED_TEXT = " entry is allowed";
   static final String MULTIPLE_STARTUP_ENTRIES =
      "No more than one startup entry is allowed";
   static final String MULTIPLE_APPLICATION_ENTRIES =
      "No more than one application entry is allowed";

  // Publish tag error messages
   static final String NO_WILDCARD_ENTRIES =
      "No configuration wild card publish classes allowed other than \"*\" published entry";
   static final String DUPLICATE_CLASS_ENTRIES =
      "The same class is entered twice in the configuration";
   /**
    * Meant to follow a tag name: "publish" + MISSING_CLASS_TEXT equals MISSING_PUBLISHED_CLASS.
    */
   static final String MISSING_CLASS_TEXT = " entry has a blank or missing class value";

   static final String MISSING_STARTUP_CLASS =
    "startup entry has a blank or missing class value";
   static final String MISSING_APPLICATION_CLASS =
      "application entry has a blank or missing class value";
   static final String MISSING_PUBLISHED_CLASS =
      "publish entry has a blank or missing class value";

  // File related error messages
   static final String MISSING_MANIFEST_FILE =
      "No manifest.xml file found in plugin";
   /**
    * PluginSpec also uses this when a size attribute is present but not a number.
    */
   static final String INVALID_FILE_ENTRY =
      "File entry does not have a valid file name or crc";
   static final String NO_CONFIG_ROOT =
      "configuration files must have a root configuration section";
  // Biggie - crc not found or wrong
   static final String MISSING_CONFIG_CRC =
      "configuration element must have a valid, non-zero crc";
   static final String MULTIPLE_SETTINGS = 
      "More than one settings sections found in configuration";
   static final String INCORRET_CONFIGURATION_CRC = 
      "The configuration's crc value is incorrect";
   
 
  // Non-xml errors
   static final String FILE_NOT_DIRECTORY = "File is not a directory";
   static final String NO_PLUGINS_DIRECTORY_FOUND = "No plugins directory found";
   /**
    * PluginSpec.setClassLoader throws with this text when a non-null loader does not implement
    * IDesktopClassLoader.
    */
   static final String INVALID_CLASS_LOADER = "Plugin Class Loader must be a descendant of the java.lang.ClassLoader Class";

  // Update manager status messages
   static final String MUM_UPDATE_MESSAGE = "Updating Module Update Manager...";
   static final String PLUGIN_UPDATE_MESSAGE = "Updating Plug-ins...";
   static final String PLUGINS_UPDATED_MESSAGE = "All plug-ins are up to date.";
   static final String LAUNCHING_APP_MESSAGE = "Launching Application...";

  // Plugin move error messages
   static final String ERROR_MOVING_PLUGIN_FILES =
      "A plug-in update has failed on this workstation." + IBootConstants.EOL +
      "The plug-in being updated may be in use by another application." + IBootConstants.EOL
      + "Plugin reason for failure:" + IBootConstants.EOL + "    Unable to move plugin on local file system:" + IBootConstants.EOL + "    ";
   
   final static int MAX_COPY_TRIES = 3;
   /**
    * COPY_FAILED_ERROR is followed by the plugin text; COPY_FAILED_REASON starts with EOL so the
    * reason lands on its own line.
    */
   final static String COPY_FAILED_ERROR = "Failure updating plugin ";
   final static String COPY_FAILED_REASON = IBootConstants.EOL + "The configuration file may be out of date, or the plugin may contain corrupt files.";
   
   /**
    * beginUpdate and endUpdate must alternate; these messages name whichever call came out of
    * order.
    */
   static final String UPDATER_NOT_STARTED_ERROR = "beginUpdate must be called before updates are allowed";
   static final String UPDATER_NOT_STOPPED_ERROR = "endUpdate must be called before calling beginUpdate again";
   
   static final String UPDATE_ABORTED_TITLE = "Update Aborted";
   static final String UPDATE_IN_PROGRESS_ERROR = "A plug-in update is currently in progress on this workstation." + IBootConstants.EOL +
  		"You can not launch this application until the update has completed.";
   
   static final String FORCE_COPY_FILENAME = "force.update";
   
   // Invalid startup message
   static final String INVALID_STARTUP_TITLE = "Internal Error";
   static final String INVALID_STARTUP = "System updates require you to restart the HealtheVet Application"; 
   static final String MISSING_PREREQUISITES_ERROR = "Prerequisite plugins not found in configuration";
   
}
