/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex digits, or
 * null when any step throws, including a null input.
 */
package chk.goo.lib.hash;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String msg) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(msg.getBytes("UTF-8"));
            String ret = new BigInteger(1, bytes).toString(16);

            // BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints as 31
            // digits and gets one '0' prepended here.
            if (ret.length() < 32) {//fill 0 to 32
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 32 - ret.length(); i++) {
                    builder.append("0");
                }
                ret = builder.append(ret).toString();
            }

            return ret;
        } catch (Exception ignored) { }
        return null;
    }

}
