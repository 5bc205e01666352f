package com.normenix.client;

public class LicenseClient {

    public static void main(String[] args) throws Exception {
    }
}
