/*
 * Tests licence signing, the manager's validity and days-left rules, the command-line client and
 * PathBuilder's conf-folder lookup. The signing test runs the real tools, so it writes a new key
 * pair into the conf folder. The client test writes license.lic there and deletes it. pathIn
 * defines a separate copy of PathBuilder whose only visible resource is conf/, so the lookup can
 * be tried for other paths and OS names.
 */
package com.normenix.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.normenix.client.LicenseClient;
import com.normenix.tool.KeyManager;
import com.normenix.tool.LicenseTool;
import com.normenix.util.ByteHex;
import com.normenix.util.PathBuilder;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class LicenseTest {

    /** The template LicenseVerifier hands to LicenseManager. */
    private static List names() {
        // The order of these names is the order in which format writes the signed lines.
        return new ArrayList(Arrays.asList("Licensor", "Licensee", "User No", "IP Address", "Feature", "Expiration", "Signature"));
    }

    private static Properties props(String mac, String expiration, String signature) {
        Properties prop = new Properties();
        prop.setProperty("Licensor", "BXTX");
        prop.setProperty("Licensee", "");
        prop.setProperty("User No", "");
        prop.setProperty("Feature", "");
        prop.setProperty("Expiration", expiration);
        prop.setProperty("IP Address", mac);
        prop.setProperty("Signature", signature);
        return prop;
    }

    @Test
    public void licenceToolSignsTheVerifiersTextButNotForThePublicKey() throws Exception {
        new KeyManager().create();
        // With 0 days, LicenseTool keeps the template's "never" Expiration, so the rebuilt licence
        // below uses "never" as well.
        String signature = new LicenseTool("02:FC:00:00:00:01", 0).createLicenseForDB();

        Properties keys = new Properties();
        keys.load(new FileReader(new PathBuilder().getPath("dsakey.cfg")));
        String text = License.loadLicense(names(), props("02:FC:00:00:00:01", "never", signature)).format();
        assertTrue(SignatureUtil.verify(text, ByteHex.convert(signature), ByteHex.convert(keys.getProperty("public"))));
        // Replacing "01\n" with "02\n" changes only the end of the MAC line, and that one change
        // must break the signature.
        assertFalse(SignatureUtil.verify(text.replace("01\n", "02\n"), ByteHex.convert(signature), ByteHex.convert(keys.getProperty("public"))));

        // The manager must reject this signature even though SignatureUtil accepted it with the
        // new public key. It must also reject a blank signature.
        assertFalse(LicenseManager.getInstance(names(), props("02:FC:00:00:00:01", "never", signature)).isValid());
        assertFalse(LicenseManager.getInstance(names(), props("02:FC:00:00:00:01", "never", " ")).isValid());
    }

    @Test
    public void daysLeftCountsToTheExpirationDate() throws Exception {
        Calendar in10 = Calendar.getInstance();
        in10.add(Calendar.DAY_OF_MONTH, 10);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(in10.getTime());
        assertEquals(10, LicenseManager.getInstance(names(), props("m", date, "")).daysLeft());
        // Expected rules: a past date gives a negative count, "never" and a blank value give 0,
        // and a template without Expiration gives -1.
        assertTrue(LicenseManager.getInstance(names(), props("m", "2000-01-01", "")).daysLeft() < 0);
        assertEquals(0, LicenseManager.getInstance(names(), props("m", "never", "")).daysLeft());
        assertEquals(0, LicenseManager.getInstance(names(), props("m", " ", "")).daysLeft());
        // names() returns a fresh list, so removing Expiration here leaves other calls untouched.
        List noExpiration = names();
        noExpiration.remove("Expiration");
        assertEquals(-1, LicenseManager.getInstance(noExpiration, props("m", "never", "")).daysLeft());
    }

    @Test
    public void licenseClientReadsTheLicenceFile() throws Exception {
        Path file = Paths.get(new PathBuilder().getPath("license.lic"));
        // The empty signature must make the client report the licence invalid. The finally block
        // restores System.out and deletes the file even if main throws.
        Files.writeString(file, "Licensor: BXTX\nLicensee: Plains Contractors\nExpiration: never\nSignature: \n");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true));
            LicenseClient.main(new String[0]);
        } finally {
            System.setOut(out);
            Files.delete(file);
        }
        assertTrue(printed.toString(), printed.toString().contains("Valid: false\nDays left: 0\nLicensee: Plains Contractors\n"));
        // With the file gone, the no-argument getInstance must throw an unchecked exception whose
        // message starts with "License file not found".
        try {
            LicenseManager.getInstance();
            fail("no licence file");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("License file not found"));
        }
    }

    /** PathBuilder.getPath for the conf folder at url, on the named OS. */
    private static Object pathIn(String url, String os) throws Exception {
        // With a null parent, PathBuilder and what it loads are defined afresh here from the
        // test's class files, and they see only this getResource.
        ClassLoader loader = new ClassLoader(null) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                try (InputStream in = LicenseTest.class.getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            @Override
            public URL getResource(String name) {
                // Only the conf/ lookup is answered, with the given URL; every other resource is
                // reported missing.
                return name.equals("conf/") ? LicenseTest.url(url) : null;
            }
        };
        String osName = System.getProperty("os.name");
        // os.name is swapped only for this call and restored in finally, so later tests see the
        // real value.
        System.setProperty("os.name", os);
        try {
            Class<?> type = loader.loadClass(PathBuilder.class.getName());
            return type.getMethod("getPath", String.class).invoke(type.getConstructor().newInstance(), "license.lic");
        } finally {
            System.setProperty("os.name", osName);
        }
    }

    private static URL url(String url) {
        try {
            return new URL(url);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void pathBuilderFindsTheConfFolderOnAnyDriveAndWithSpaces() throws Exception {
        // %20 must decode to a space and the slash before the drive letter must be dropped on
        // Windows, but the leading slash stays on Linux.
        assertEquals("C:/Program Files/Plains/conf/license.lic", pathIn("file:/C:/Program%20Files/Plains/conf/", "Windows 10"));
        assertEquals("D:/Apps/Plains/conf/license.lic", pathIn("file:/D:/Apps/Plains/conf/", "Windows 10"));
        assertEquals("/opt/My Apps/conf/license.lic", pathIn("file:/opt/My%20Apps/conf/", "Linux"));
    }
}
