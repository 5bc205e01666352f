package vbx.utils;

/**
 * Standard Base64 over char arrays, as the login form stores the remembered password and builds
 * the browser URL.
 */
public class Base64 {

    public static char[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
    }

    public static byte[] decode(char[] data) {
        return java.util.Base64.getDecoder().decode(new String(data));
    }
}
