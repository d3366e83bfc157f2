package gov.va.med.hds.cd.mum;

import gov.va.med.hds.cd.mum.boot.MUMException;

/**
 * Raised when the configuration is missing, unreadable or breaks one of its rules.
 */
public class InvalidConfigurationException extends MUMException {
	/** Creates the exception without a message. */
	public InvalidConfigurationException() {
		// Without a message, Main reports toString(), which is the class name.
		super();
	}

	/** @param message the detail message */
	public InvalidConfigurationException(String message) {
		super(message);
	}

	/**
	 * @param message the detail message
	 * @param cause the exception that caused this one
	 */
	public InvalidConfigurationException(String message, Throwable cause) {
		// Keep the cause: printStackTrace in Main prints the whole cause chain.
		super(message, cause);
	}

	/** @param cause the exception that caused this one */
	public InvalidConfigurationException(Throwable cause) {
		super(cause);
	}
}
