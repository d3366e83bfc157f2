package gov.va.med.hds.cd.mum.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import gov.va.med.hds.cd.mum.TestFiles;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChecksumCalculatorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ChecksumCalculator calc = new ChecksumCalculator();

	private long crc(String name, String text) throws Exception {
		calc.calcCRC(TestFiles.write(new File(folder.newFolder(), name), text).toURI().toURL());
		return calc.getValue();
	}

	private long config(String text) {
		calc.calcConfigFile(new ByteArrayInputStream(text.getBytes()));
		return calc.getValue();
	}

	@Test
	public void textByLineBinaryByByteAndTheConfigurationWithoutItsCrc() throws Exception {
		assertEquals(crc("a.xml", "<a>\n<b/>\n</a>\n"), crc("a.xml", "<a>\r\n<b/>\r\n</a>\r\n"));
		assertEquals(crc("a", "one\ntwo\n"), crc("a", "one\r\ntwo\r\n"));
		assertFalse(crc("a.jar", "one\ntwo\n") == crc("a.jar", "one\r\ntwo\r\n"));
		assertFalse(crc("a", "one\ntwo\u0000") == crc("a", "one\r\ntwo\u0000"));
		assertFalse(crc("a.txt", "one") == crc("a.txt", "two"));
		assertEquals(config("<configuration crc=\"1\">\n<x a=\"b\"/>"), config("<configuration crc=\"987\">\r\n<x a=\"b\"/>"));
		assertFalse(config("<configuration crc=\"1\">\n<x a=\"b\"/>") == config("<configuration crc=\"1\">\n<x a=\"c\"/>"));
		assertFalse(config("<configuration crc=\"1\"><x crc=\"1\"/>") == config("<configuration crc=\"1\"><x crc=\"2\"/>"));
	}
}
