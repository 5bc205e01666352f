/*
 * Signs a text with a PKCS#8-encoded DSA private key and checks a signature with an X.509-encoded
 * public key, both using SHA-1 with DSA. A signature verifies only against exactly the bytes that
 * were signed.
 */
package com.normenix.license;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * SHA1withDSA signatures of a licence's text.
 */
public class SignatureUtil {

    private static final String ALGORITHM = "SHA1withDSA";

    public static boolean verify(String data, byte[] signature, byte[] publicKey) throws GeneralSecurityException {
        Signature sig = Signature.getInstance(ALGORITHM);
        sig.initVerify(KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(publicKey)));
        // getBytes uses the platform default charset, so the signer and the verifier must share it
        // for non-ASCII text to give the same bytes.
        sig.update(data.getBytes());
        return sig.verify(signature);
    }

    public static byte[] sign(String data, byte[] privateKey) throws GeneralSecurityException {
        Signature sig = Signature.getInstance(ALGORITHM);
        sig.initSign(KeyFactory.getInstance("DSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
        sig.update(data.getBytes());
        return sig.sign();
    }
}
