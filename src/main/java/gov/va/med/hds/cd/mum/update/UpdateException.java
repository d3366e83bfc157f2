/*
 * Signals a failed plug-in update; each of the four constructors passes its arguments unchanged to
 * the MUMException constructor of the same shape.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.boot.MUMException;

/**
 * Raised when a plug-in update fails.
 */
public class UpdateException extends MUMException {
	public UpdateException() {
		super();
	}

	public UpdateException(String message) {
		super(message);
	}

	public UpdateException(String message, Throwable cause) {
		super(message, cause);
	}

	public UpdateException(Throwable cause) {
		super(cause);
	}
}
