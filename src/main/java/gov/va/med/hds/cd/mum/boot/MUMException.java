package gov.va.med.hds.cd.mum.boot;

/**
 * Base of the checked exceptions raised while updating and launching plug-ins.
 */
public class MUMException extends Exception {
	/** Creates the exception without a message. */
	public MUMException() {
		super();
	}

	/** @param message the detail message */
	public MUMException(String message) {
		// Main shows this message to the user when an exception reaches it.
		super(message);
	}

	/**
	 * @param message the detail message
	 * @param cause the exception that caused this one
	 */
	public MUMException(String message, Throwable cause) {
		// Subclasses pass their cause here, so the printed stack trace shows the full chain.
		super(message, cause);
	}

	/** @param cause the exception that caused this one */
	public MUMException(Throwable cause) {
		super(cause);
	}
}
