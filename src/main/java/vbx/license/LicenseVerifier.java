/*
 * Checks whether this machine's MAC address holds a valid license for a person and company. It
 * queries the remote DbExec endpoint and passes the returned signature, with a fixed property set,
 * to a license manager. Request type 7 is tried first and type 5 after it. On success the
 * signature is saved in the shared /vbx/main preferences under license1 or license2. All state is
 * static, so each verifyLicense call overwrites the ids and MAC of the one before, and calls share
 * one signature field.
 */
package vbx.license;

import com.normenix.license.LicenseManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.prefs.Preferences;

import vbx.constants.ConstantsFactory;
import vbx.db.DbExec;

/**
 * Class that verifies the license of the PC against the db,
 * using the machine's MAC address.
 */
public class LicenseVerifier {

    private static boolean error = false;
    private static String cID = ""; //company id
    private static String pID = ""; //person id
    private static String mac = "";
    private String ipAddress = "";
    private String lic = "";
    /**
     * Written by isValidLicenseDB and read afterwards by isValid, so it must be read straight
     * after a successful check and before any other check runs.
     */
    private static String signature = null;
    //license properties
    private static List names = null;
    /**
     * Shared and changed per check: IP Address and Signature are replaced on each database
     * validation, the other entries stay fixed.
     */
    private static Properties prop = null;
    private static Preferences prefs = Preferences.userRoot().node("/vbx/main");

    static {
        // The list gives the property names handed to the license manager together with prop.
        names = new ArrayList();
        names.add("Licensor");
        names.add("Licensee");
        names.add("User No");
        names.add("IP Address");
        names.add("Feature");
        names.add("Expiration");
        names.add("Signature");
        prop = new Properties();
        prop.setProperty("Licensor", "BXTX");
        prop.setProperty("Licensee", "");
        prop.setProperty("User No", "");
        prop.setProperty("Feature", "");
        prop.setProperty("Expiration", "never");
    }

    public static boolean verifyLicense(String persId, String compId, String MAC) {

        // These static fields are the only way the ids and MAC reach isValid.
        cID = compId;
        pID = persId;
        mac = MAC;

        System.out.println("***From License Verifier");

        System.out.println("Customer is enabled for licenses verification!");

        System.out.println("Checking if license is valid...");
        if (isValid()) {
            return true;
        } else {
            System.out.println("\nLicense is not valid");
            return false;
        }



    }

    private static boolean isValid() {
        // 1. check License 1
        System.out.println("\nEnter to DB VALIDATION 1");
        // On success the signature field still holds this call's response, which is what gets
        // stored below.
        boolean valid = isValidLicenseDB("7", cID, pID, mac);
        if (valid) { // store result to local prefs
            System.out.println("CREATE license in preferences");
            // An empty MAC already makes isValidLicenseDB return false, so this test only guards
            // the store step.
            if (!mac.equals("")) {
                CreateLicenseFrame.localStore("license1", signature, mac); // create prefs for later validation
            }
            return valid;
        } else { // try License 2

            System.out.println("\nEnter to DB VALIDATION 2");
            // Reached only when the first check fails; its signature replaces the one from the
            // first attempt.
            valid = isValidLicenseDB("5", cID, pID, mac);
            if (valid) {
                if (!mac.equals("")) {
                    CreateLicenseFrame.localStore("license2", signature, mac); // create prefs for later validation
                }
                return valid;
            }
        }
        return false;
    } // isValid end

    /**
     * Validate license from db.
     *@param String type 7 = License 1, otherwise License 2
     */
    public static boolean isValidLicenseDB(String type, String comp, String pers, String mac) {

        String num = ""; //name of the checked license
        // Only "7" gives License 1; any other type, including "5", is labelled License 2 in the
        // logs.
        if (type.equals("7")) {
            num = "License 1";
        } else {
            num = "License 2";
        }

        try {
            // A null MAC throws NullPointerException here; the catch sets error and returns false.
            if (mac.equals("")) {
                return false;
            }
            // a. get post data
            final String data = "ty=" + encode(type) + "&ci='" + encode(comp) + "'&pi='" + encode(pers) + "'&ma=" + encode(mac);
            // b. send post
            System.out.println("Checking " + num + " for " + mac);
            // Overwrites the shared signature even when the response is null or later found
            // invalid.
            signature = DbExec.connect(ConstantsFactory.getConstants().getURL() + "DbExec.asp", data);
            //check if response was empty
            if (signature == null) {
                return false;
            }
            else {


                // The MAC address is placed under the "IP Address" property.
                prop.setProperty("IP Address", mac);
                prop.setProperty("Signature", signature);
                // The manager is requested again on each check, with the list and the just-updated
                // properties.
                LicenseManager manager = LicenseManager.getInstance(names, prop);

                //check if signature is valid
                if (manager.isValid()) {
                    System.out.println("VALID " + num + "!");
                    return true;
                } else {
                    System.out.println(num + " is NOT VALID or was not found in db!");
                    return false;
                }



            }


        } catch (Exception ex) {
            // Any exception, whether from the request, the manager or a null argument, ends as
            // false with the error flag set.
            error = true;
            System.out.println(num + " is NOT VALID or was not found in db!");
            ex.printStackTrace();

            return false;
        }
    } // isValidLicenseDB end

    /**
     * Same encoding as in CreateLicenseFrame: null becomes "null" text and UTF-8 is always
     * available.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
