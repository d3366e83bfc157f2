package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.boot.MUMException;

/**
 * Raised when JUnit can not be run on the test class.
 */
public class TestFailureException extends MUMException {
	/**
	 * Carries the message and the failure that stopped JUnit as cause.
	 */
	public TestFailureException(String message, Throwable cause) {
		super(message, cause);
	}
}
