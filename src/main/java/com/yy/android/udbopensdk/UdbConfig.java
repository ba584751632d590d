/*
 * Holds the SDK's single set of configuration values: app key, source tag, version string and
 * number, app id and debug server settings. The version values have no setters and stay fixed. The
 * app key and source tag can only be read or set from within this package.
 */
package com.yy.android.udbopensdk;

public enum UdbConfig {

    INSTANCE;

    private UdbConfig() {
    }

    public String getDebugAddress() {
        return debugAddress;
    }

    public void setDebugAddress(String debugAddress) {
        this.debugAddress = debugAddress;
    }

    public int getDebugPort() {
        return debugPort;
    }

    public void setDebugPort(int debugPort) {
        this.debugPort = debugPort;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    private String appKey = "YOUR_APP_KEY";
    private String from="official";
    private String verStr="mob_and_1.0.0";
    private int verInt=1;
    private String appId = "";
    private String debugAddress;
    private int debugPort;
    /**
     * Debug mode is off unless setDebug(true) is called. The debug address and port stay unset
     * until they are given.
     */
    private boolean isDebug = false;

    public String getVerStr() {
        return verStr;
    }

    public int getVerInt() {
        return verInt;
    }

    protected String getAppKey() {
        return appKey;
    }

    protected void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    protected String getFrom() {
        return from;
    }

    protected void setFrom(String from) {
        this.from = from;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
