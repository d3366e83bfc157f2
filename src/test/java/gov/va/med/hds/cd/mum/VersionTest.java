/*
 * Checks which strings Version accepts: each accepted form must print back unchanged and equal
 * versions must share a hash code, while each refused form must throw VersionFormatException.
 */
package gov.va.med.hds.cd.mum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class VersionTest {
	@Test
	public void acceptedForms() throws Exception {
		String[] forms = { "1", "1.2", "1.2.3", "1.2.3.beta_4.x" };
		for (int i = 0; i < forms.length; i++)
			assertEquals(forms[i], new Version(forms[i]).toString());
		assertEquals(new Version("1.2"), new Version("1.2"));
		assertEquals(new Version("1.2").hashCode(), new Version("1.2").hashCode());
	}

	@Test
	public void refusedForms() {
		String[] forms = { "", "plugin_2.0", "1..2", "x", "1.2.3.", "1.a", "-1" };
		for (int i = 0; i < forms.length; i++) {
			try {
				new Version(forms[i]);
				// Reached only when the constructor accepted the string, which then names the
				// failure.
				fail(forms[i]);
			} catch (VersionFormatException e) {
			}
		}
	}
}
