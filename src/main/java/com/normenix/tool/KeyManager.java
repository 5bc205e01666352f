/*
 * Generates a fresh 1024-bit DSA key pair and writes both encoded keys as hex into a properties
 * file under the keys public and private, then prints the public key. Each call overwrites the
 * earlier pair, so licences signed with the old private key no longer verify against the new
 * public key.
 */
package com.normenix.tool;

import com.normenix.util.ByteHex;
import com.normenix.util.PathBuilder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Properties;

/**
 * Makes the licensor's DSA key pair and keeps it in dsakey.cfg in /conf/, both keys in hex.
 */
public class KeyManager
{
    /**
     * Package-private so LicenseTool loads the same file and reads the same key names.
     */
    static final String KEY_FILE = "dsakey.cfg";
    static final String PUBLIC = "public";
    static final String PRIVATE = "private";

    public void create() throws GeneralSecurityException, IOException
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();

        Properties keys = new Properties();
        keys.setProperty(PUBLIC, ByteHex.convert(pair.getPublic().getEncoded()));
        keys.setProperty(PRIVATE, ByteHex.convert(pair.getPrivate().getEncoded()));
        OutputStream out = new FileOutputStream(new PathBuilder().getPath(KEY_FILE));
        try
        {
            keys.store(out, "DSA key pair, X.509 public and PKCS#8 private key in hex");
        }
        finally
        {
            out.close();
        }
        System.out.println("Public key: " + keys.getProperty(PUBLIC));
    }
}
