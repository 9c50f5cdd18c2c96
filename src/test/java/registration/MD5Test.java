package registration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MD5Test {

	private static String hex(MD5 md5, String s) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		md5.process(b, 0, b.length);
		StringBuilder sb = new StringBuilder();
		for (byte x : md5.digest())
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/** RFC 1321 test values; each digest starts the next one afresh. */
	@Test
	void knownDigests() {
		MD5 md5 = new MD5();
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", hex(md5, ""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(md5, "abc"));
		assertEquals("f96b697d7cb7938d525a2f31aaf161d0", hex(md5, "message digest"));
	}
}
