package com.fenvolia.autoapps;

public class LicenseResponseArgs extends AutoAppsArgs {
    public String packageName;
    public boolean isLicensed;

    public LicenseResponseArgs(String packageName, boolean isLicensed) {
        this.packageName = packageName;
        this.isLicensed = isLicensed;
    }
}
