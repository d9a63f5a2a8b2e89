/*
 * Immutable holder of the advertised app's name, version, developer, permission and privacy links,
 * permission text and an info-hidden flag. AdMaterial.parse builds it from the appInfo object,
 * giving an empty string for each missing text and false for a missing flag.
 */
package com.calrizo.core.model;

/**
 * The advertised app's details that a splash shows on its info line.
 */
public class AppInfo {
    private final String appName;
    private final String versionName;
    private final String developer;
    private final String permissionsUrl;
    private final String permissions;
    private final String privacyUrl;
    /**
     * Parsed from infoHidden; false unless the server sets it.
     */
    private final boolean infoHidden;

    public AppInfo(String appName, String versionName, String developer, String permissionsUrl,
                   String permissions, String privacyUrl, boolean infoHidden) {
        this.appName = appName;
        this.versionName = versionName;
        this.developer = developer;
        this.permissionsUrl = permissionsUrl;
        this.permissions = permissions;
        this.privacyUrl = privacyUrl;
        this.infoHidden = infoHidden;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getPermissionsUrl() {
        return permissionsUrl;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public boolean isInfoHidden() {
        return infoHidden;
    }
}
