package gov.va.med.hds.cd.mum.boot;

/**
 * Constants shared by the start and the update classes.
 */
public interface IBootConstants {
	/** The line separator of this system. */
	public static final String EOL = System.getProperty("line.separator");
}
