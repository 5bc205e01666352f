/*
 * Prints the validity, remaining days and Licensee feature of a license loaded by a newly built
 * LicenseManager.
 */
package com.normenix.client;

import com.normenix.license.LicenseManager;

/**
 * Checks license.lic in /conf/ and prints what it holds.
 */
public class LicenseClient {

    public static void main(String[] args) throws Exception {
        // The license is loaded here, so a missing license surfaces as a RuntimeException before
        // anything is printed.
        LicenseManager manager = LicenseManager.getInstance();
        System.out.println("Valid: " + manager.isValid());
        System.out.println("Days left: " + manager.daysLeft());
        System.out.println("Licensee: " + manager.getFeature("Licensee"));
    }
}
