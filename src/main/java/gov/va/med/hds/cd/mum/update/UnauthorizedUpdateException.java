/*
 * An UpdateException subtype, thrown by beginUpdate's authority check when a recent flag file
 * shows that another update session holds the staging directory.
 */
package gov.va.med.hds.cd.mum.update;

public class UnauthorizedUpdateException extends UpdateException {
	public UnauthorizedUpdateException() {
		super();
	}

	public UnauthorizedUpdateException(String message) {
		super(message);
	}

	public UnauthorizedUpdateException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnauthorizedUpdateException(Throwable cause) {
		super(cause);
	}
}
