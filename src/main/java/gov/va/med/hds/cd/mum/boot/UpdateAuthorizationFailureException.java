package gov.va.med.hds.cd.mum.boot;

/**
 * Raised when the workstation's files can not be written during an update.
 */
public class UpdateAuthorizationFailureException extends MUMException {
	/**
	 * @param message the detail message
	 * @param cause the exception that caused this one
	 */
	public UpdateAuthorizationFailureException(String message, Throwable cause) {
		// The only constructor takes a cause, so the failed write is always kept.
		super(message, cause);
	}
}
