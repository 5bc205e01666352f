/*
 * Abstract license facade whose static factories construct a LicenseManagerImpl that loads a
 * license, so callers query validity, expiry and features through this type.
 */
package com.normenix.license;

import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Properties;

public abstract class LicenseManager {

    /**
     * Public and reassigned by every getInstance call, so it holds whichever manager was built
     * most recently.
     */
    public static LicenseManager instance;

    public static final LicenseManager getInstance() throws Exception {

        instance = new LicenseManagerImpl();

        return instance;
    }

    public static final LicenseManager getInstance(List moduleList, Properties licenseKeyProps) throws Exception {

        instance = new LicenseManagerImpl(moduleList, licenseKeyProps);

        return instance;
    }

    public abstract boolean isValid() throws GeneralSecurityException;

    public abstract int daysLeft();

    public abstract String getFeature(String feature);
    
    public abstract void readFileAlternative();
}
