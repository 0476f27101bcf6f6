package com.fenvolia.autoapps;

public class CheckLicenseArgs extends AutoAppsArgs {
    public String packageName;

    public CheckLicenseArgs(String packageName) {
        this.packageName = packageName;
    }
}
