package gov.va.med.hds.cd.mum;

/**
 * A plug-in version: major[.minor[.micro[.qualifier]]], where major, minor and micro are whole
 * numbers and the qualifier is any non-empty text.
 */
public class Version {
	private String text;

	/**
	 * @param text the version text.
	 * @throws VersionFormatException when the text is not a version.
	 */
	public Version(String text) throws VersionFormatException {
		// Accepts "1", "1.2", "1.2.3" and "1.2.3.beta". Rejects "1.", "1.2.beta" and null, since a
		// qualifier needs all three numbers first.
		if (text == null || !text.matches("\\d+(\\.\\d+(\\.\\d+(\\..+)?)?)?"))
			throw new VersionFormatException("Invalid version: " + text);
		this.text = text;
	}

	public String toString() {
		return text;
	}

	public boolean equals(Object other) {
		// Equality is by text, so "1.0" and "1.0.0" are different versions.
		return (other instanceof Version) && text.equals(other.toString());
	}

	public int hashCode() {
		return text.hashCode();
	}
}
