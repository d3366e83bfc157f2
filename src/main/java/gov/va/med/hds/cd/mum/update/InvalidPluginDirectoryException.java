/*
 * Signals that a directory cannot be used as a plugin directory; each constructor passes its
 * message and cause straight to MUMException.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.boot.MUMException;

public class InvalidPluginDirectoryException extends MUMException {
  public InvalidPluginDirectoryException() {
    super();
  }

  public InvalidPluginDirectoryException(String message) {
    super(message);
  }

  public InvalidPluginDirectoryException(String message, Throwable cause) {
    super(message, cause);
  }

  public InvalidPluginDirectoryException(Throwable cause) {
    super(cause);
  }
}
