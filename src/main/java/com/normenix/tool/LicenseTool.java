package com.normenix.tool;

import com.normenix.license.License;
import com.normenix.license.SignatureUtil;
import com.normenix.util.ByteHex;
import com.normenix.util.PathBuilder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

/**
 * Signs a licence for one MAC address with the private key in dsakey.cfg.
 */
public class LicenseTool
{
    private String ipAddress;
    private int days;

    /**
     * @param ipAddress the MAC address the licence is bound to
     * @param days days until it expires; 0 keeps the template's "never"
     */
    public LicenseTool(String ipAddress, int days)
    {
        this.ipAddress = ipAddress;
        this.days = days;
    }

    /**
     * Builds the licence from the template feature.txt and returns its signature in hex.
     */
    public String createLicenseForDB() throws Exception
    {
        License lic = License.loadLicense("feature.txt");
        lic.setFeature("IP Address", ipAddress);
        if (days > 0)
        {
            Calendar expiration = Calendar.getInstance();
            expiration.add(Calendar.DAY_OF_MONTH, days);
            lic.setFeature("Expiration", new SimpleDateFormat("yyyy-MM-dd").format(expiration.getTime()));
        }

        Properties keys = new Properties();
        InputStream in = new FileInputStream(new PathBuilder().getPath(KeyManager.KEY_FILE));
        try
        {
            keys.load(in);
        }
        finally
        {
            in.close();
        }
        byte[] signature = SignatureUtil.sign(lic.format(), ByteHex.convert(keys.getProperty(KeyManager.PRIVATE)));
        return ByteHex.convert(signature);
    }
}
