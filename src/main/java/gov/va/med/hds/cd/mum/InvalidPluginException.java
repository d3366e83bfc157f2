package gov.va.med.hds.cd.mum;

import gov.va.med.hds.cd.mum.boot.MUMException;

/**
 * Raised when an installed plug-in can not be used, such as when its manifest is unreadable.
 */
public class InvalidPluginException extends MUMException {
	/** @param message the detail message */
	public InvalidPluginException(String message) {
		super(message);
	}

	/**
	 * @param message the detail message
	 * @param cause the exception that caused this one
	 */
	public InvalidPluginException(String message, Throwable cause) {
		// getManifestXML passes the IOException or TreeDataException here, so the underlying
		// failure stays in the chain.
		super(message, cause);
	}
}
