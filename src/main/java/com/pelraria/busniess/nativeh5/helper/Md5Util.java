/*
 * Produces the lowercase hex MD5 of a string's default-charset bytes; md5 returns null for null or
 * empty input, while md5Digest hashes without that check.
 */
package com.pelraria.busniess.nativeh5.helper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    private static final String[] strDigits = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    private static String byteToHexString(byte b) {
        // Java bytes are signed, so negatives are shifted into 0..255, e.g. -1 becomes 255 and
        // gives "ff", while 26 gives "1a".
        int n = b;
        if (n < 0) {
            n += 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return strDigits[d1] + strDigits[d2];
    }

    public static String md5(String string) {
        if (string == null || string.equals("")) {
            return null;
        }
        return md5Digest(string);
    }

    private static String bytesToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    public static String md5Digest(String strObj) {
        return computeMd5(strObj);
    }

    private static String computeMd5(String inStr) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            byte[] bytes = inStr.getBytes();
            inStr = bytesToHexString(md.digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return inStr;

    }
}
