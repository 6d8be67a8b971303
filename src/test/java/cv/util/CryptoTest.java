/*
 * Exercises Crypto as a symmetric round trip: ASCII and Japanese text encrypted with one key
 * decrypt back unchanged, while a different key does not restore it. check accepts an encrypted
 * string but rejects plain, empty and null input, and decrypt passes null and empty through
 * unchanged.
 */
package cv.util;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * ファイル名：CryptoTest.java
 * <br />解説：Crypto のテスト
 */
public class CryptoTest {

	@Test
	public void encryptThenDecrypt() throws Exception {
		Crypto crypt = new Crypto("mykey");
		assertEquals("SRV01 plain text", crypt.decrypt(crypt.encrypt("SRV01 plain text")));
		assertEquals("秘密のテキスト", crypt.decrypt(crypt.encrypt("秘密のテキスト")));

		//別のキーでは元に戻らない
		assertNotEquals("SRV01 plain text", new Crypto("other").decrypt(crypt.encrypt("SRV01 plain text")));
	}

	@Test
	public void check() throws Exception {
		assertTrue(Crypto.check(new Crypto("mykey").encrypt("text")));
		assertFalse(Crypto.check("text"));
		assertFalse(Crypto.check(""));
		assertFalse(Crypto.check(null));
	}

	@Test
	public void decryptEmpty() throws Exception {
		Crypto crypt = new Crypto("mykey");
		assertNull(crypt.decrypt(null));
		assertEquals("", crypt.decrypt(""));
	}

}
