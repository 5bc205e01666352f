package com.normenix.license;

/**
 * A licence file or template that could not be had.
 */
public class LicenseNotFoundException extends Exception {

    public LicenseNotFoundException(String message) {
        super(message);
    }
}
