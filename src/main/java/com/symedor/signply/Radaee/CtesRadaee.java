package com.symedor.signply.Radaee;

/**
 * Constants to setting the Radaee SDk Global
 */
public class CtesRadaee {
    /**
     * Copied into the Radaee Global fields by UtilRadaee.init().
     */
    public static final int RADAEE_mLicenseType = 0;
    public static final String RADAEE_mCompany = "Sample Corp, SL";
    public static final String RADAEE_mEmail = "dev@company.example";
    public static final String RADAEE_mKey = "YOUR-RADAEE-LICENSE-KEY";
}
