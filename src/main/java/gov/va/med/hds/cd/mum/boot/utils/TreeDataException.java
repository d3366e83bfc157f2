package gov.va.med.hds.cd.mum.boot.utils;

/**
 * Raised when tree data can not be read or is ill-formed.
 */
public class TreeDataException extends Exception {
	/** @param cause the exception that caused this one */
	public TreeDataException(Throwable cause) {
		// Only a cause is kept. Throwable takes the message from the cause's toString.
		super(cause);
	}
}
