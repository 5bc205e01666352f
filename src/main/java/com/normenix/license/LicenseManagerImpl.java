/*
 * Loads a License in the constructor, decodes the embedded hex public key, and answers queries by
 * delegating to that License. isValid chains a signature check over the license's formatted text
 * with daysLeft, so the expiry rules there decide validity once the signature passes. The License
 * object and key bytes are shared by all methods for the instance's lifetime.
 */
package com.normenix.license;

import com.normenix.util.ByteHex;
import com.normenix.util.DateParser;

import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class LicenseManagerImpl extends LicenseManager {

    /**
     * Hex text decoded by ByteHex.convert in each constructor into the key field used for
     * signature verification.
     */
    private static final String PUBLIC_KEY =
        "308201B73082012C06072A8648CE3804013082011F02818100FD7F53811D75" +
        "122952DF4A9C2EECE4E7F611B7523CEF4400C31E3F80B6512669455D402251" +
        "FB593D8D58FABFC5F5BA30F6CB9B556CD7813B801D346FF26660B76B9950A5" +
        "A49F9FE8047B1022C24FBBA9D7FEB7C61BF83B57E7C6A8A6150F04FB83F6D3" +
        "C51EC3023554135A169132F675F3AE2B61D72AEFF22203199DD14801C70215" +
        "009760508F15230BCCB292B982A2EB840BF0581CF502818100F7E1A085D69B" +
        "3DDECBBCAB5C36B857B97994AFBBFA3AEA82F9574C0B3D0782675159578EBA" +
        "D4594FE67107108180B449167123E84C281613B7CF09328CC8A6E13C167A8B5" +
        "47C8D28E0A3AE1E2BB3A675916EA37F0BFA213562F1FB627A01243BCCA4F1B" +
        "EA8519089A883DFE15AE59F06928B665E807B552564014C3BFECF492A03818" +
        "4000281804F89C5B934B89D39C6C3F8786D6828B44BCA3BF472A089F44731C" +
        "5BD3A6BADC46F935DE1929A117C236892271ECB2284307C7810F11B541D358" +
        "422B6DF06C395096716A65CE8219CC290F5D916563E3676F009566714A14E5" +
        "9B21E48F92A18497B9941C4B5ED545B2BFD4EFA0E5B3F10EDC5B9ED119E6C4" +
        "96E32E83F63A63B1B";

    private static final int MS_A_DAY = 1000 * 60 * 60 * 24;

    private byte[] key;

    private License lic;

    protected LicenseManagerImpl() {

        try {
            lic = License.loadLicense();
        } catch (LicenseNotFoundException e) {
            // Only the message is kept, so the original exception and its stack trace are dropped.
            throw new RuntimeException(e.getMessage());
        }

        try {
            key = ByteHex.convert(PUBLIC_KEY);
        } catch (Exception e) {
            // A decoding failure is only printed, which leaves key null for later isValid calls.
            e.printStackTrace();
        }
    }

    protected LicenseManagerImpl(List moduleList, Properties licenseKeyProps) {

        try {
            lic = License.loadLicense(moduleList, licenseKeyProps);
        } catch (LicenseNotFoundException e) {
            throw new RuntimeException(e.getMessage());
        }

        try {
            key = ByteHex.convert(PUBLIC_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Valid only if the signature verifies and the license has not expired.
     */
    public boolean isValid() throws GeneralSecurityException {

        String sigHex = lic.getSignature();

        // A missing or blank signature fails before any cryptographic work is done.
        if (sigHex == null || sigHex.trim().length() == 0) {
            return false;
        }

        boolean valid = SignatureUtil.verify(lic.format(), ByteHex.convert(sigHex), key);

        if (!valid) {
            return false;
        }

        // A null expiration gives -1 and fails here, while a blank expiration or one containing
        // never gives 0 and passes.
        if (daysLeft() < 0) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Returns -1 if there is no expiration, and 0 if it is blank
     * or contains "never".
     */
    public int daysLeft() {

        String expirationDateStr = lic.getExpiration();

        if (expirationDateStr == null) {
            return -1;
        }

        if (expirationDateStr.trim().length() == 0
            || expirationDateStr.indexOf("never") != -1) {
            return 0;
        }

        Date licDate = DateParser.toUtilDate(expirationDateStr);

        long diff = licDate.getTime() - System.currentTimeMillis();

        // Division truncates toward zero and then one is added: 2.5 days ahead gives 1 + 2 = 3,
        // 1.5 days past gives 1 + (-1) = 0, and 2.5 days past gives -1.
        int daysLeft = 1 + (int) (diff / MS_A_DAY);

        return daysLeft;
    }

    public String getFeature(String featureName) {
        return lic.getFeature(featureName);
    }

    /**
     * Loading errors from the alternative read are rethrown unchecked, keeping only the message.
     */
    public void readFileAlternative() {
        try {
            lic.readFileAlternative();
        } catch (LicenseNotFoundException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
