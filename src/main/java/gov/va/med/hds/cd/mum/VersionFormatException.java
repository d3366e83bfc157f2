package gov.va.med.hds.cd.mum;

import gov.va.med.hds.cd.mum.boot.MUMException;

/**
 * Raised when a version text is not major[.minor[.micro[.qualifier]]].
 */
public class VersionFormatException extends MUMException {
	/** @param message the detail message */
	public VersionFormatException(String message) {
		// The message holds the rejected text, which reads "null" when none was given.
		super(message);
	}
}
