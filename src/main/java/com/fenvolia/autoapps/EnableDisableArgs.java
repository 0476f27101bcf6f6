package com.fenvolia.autoapps;

public class EnableDisableArgs extends AutoAppsArgs {
    public AppInfo appInfo;
    public boolean enabled;

    public EnableDisableArgs(AppInfo appInfo, boolean enabled) {
        this.appInfo = appInfo;
        this.enabled = enabled;
    }
}
