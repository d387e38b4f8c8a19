/*
 * Checks that Md5Util.md5 gives 32 lowercase hex digits, also for digests that begin with zeros.
 */
package chk.goo.lib.hash;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilTest {

    @Test
    public void givesTheKnownHexDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
    }

    @Test
    public void padsLeadingZerosTo32Digits() {
        // md5("168") starts with two zero digits, which BigInteger drops.
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", Md5Util.md5("168"));
    }
}
