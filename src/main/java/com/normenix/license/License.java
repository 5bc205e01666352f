package com.normenix.license;

import com.normenix.util.PathBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A licence: field names in order, each with its value. A licence file holds one
 * "Name: value" line a field, the Signature last.
 */
public class License {

    private static final String SIGNATURE = "Signature";

    private List names = new ArrayList();
    private Map values = new HashMap();

    private License() {
    }

    /**
     * Loads license.lic from the /conf/ resource folder.
     */
    public static License loadLicense() throws LicenseNotFoundException {
        return loadLicense("license.lic");
    }

    /**
     * Loads a file in the licence-file format from the /conf/ resource folder.
     */
    public static License loadLicense(String fileName) throws LicenseNotFoundException {
        License lic = new License();
        lic.read(fileName);
        return lic;
    }

    /**
     * Builds the licence from a template: the field names and their values.
     */
    public static License loadLicense(List names, Properties props) throws LicenseNotFoundException {
        if (names == null || props == null) {
            throw new LicenseNotFoundException("License template has no properties");
        }
        License lic = new License();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            lic.names.add(name);
            lic.values.put(name, props.getProperty(name, ""));
        }
        return lic;
    }

    /**
     * Reloads the licence from the alternative file licensew.lic in /conf/.
     */
    public void readFileAlternative() throws LicenseNotFoundException {
        read("licensew.lic");
    }

    private void read(String fileName) throws LicenseNotFoundException {
        File file = new File(new PathBuilder().getPath(fileName));
        if (!file.isFile()) {
            throw new LicenseNotFoundException("License file not found: " + file);
        }
        List readNames = new ArrayList();
        Map readValues = new HashMap();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        String name = line.substring(0, colon).trim();
                        readNames.add(name);
                        readValues.put(name, line.substring(colon + 1).trim());
                    }
                }
            } finally {
                br.close();
            }
        } catch (IOException e) {
            throw new LicenseNotFoundException("License file not readable: " + file + " (" + e.getMessage() + ")");
        }
        names = readNames;
        values = readValues;
    }

    /**
     * The signed text: one "Name: value" line a field but the Signature, in order.
     */
    public String format() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            if (!name.equals(SIGNATURE)) {
                sb.append(name).append(": ").append(values.get(name)).append("\n");
            }
        }
        return sb.toString();
    }

    public String getSignature() {
        return (String) values.get(SIGNATURE);
    }

    public String getExpiration() {
        return (String) values.get("Expiration");
    }

    public String getFeature(String name) {
        return (String) values.get(name);
    }

    /**
     * Sets a field's value, adding the field at the end when it is new.
     */
    public void setFeature(String name, String value) {
        if (!names.contains(name)) {
            names.add(name);
        }
        values.put(name, value);
    }
}
