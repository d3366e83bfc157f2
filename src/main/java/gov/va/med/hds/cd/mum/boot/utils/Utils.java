package gov.va.med.hds.cd.mum.boot.utils;

/**
 * Helpers for the start.
 */
public class Utils {
	/**
	 * @param args the command line arguments; may be null.
	 * @param arg the argument to look for.
	 * @return true when args holds arg exactly.
	 */
	public static boolean hasArgument(String[] args, String arg) {
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				// The match is exact and case-sensitive. Elements of args may be null, but arg
				// must not be.
				if (arg.equals(args[i]))
					return true;
			}
		}
		return false;
	}
}
