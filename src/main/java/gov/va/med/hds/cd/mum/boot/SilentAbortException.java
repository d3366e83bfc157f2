package gov.va.med.hds.cd.mum.boot;

/**
 * Stops the run at once: the user has already been told, or needs no message.
 * It is unchecked because it leaves methods whose throws clauses differ.
 */
public class SilentAbortException extends RuntimeException {
	/** Creates the exception without a cause. */
	public SilentAbortException() {
		super();
	}

	/** @param cause the exception that caused the abort */
	public SilentAbortException(Throwable cause) {
		// Keeps the cause for debugging. Main prints nothing for this exception and exits with
		// status 0.
		super(cause);
	}
}
