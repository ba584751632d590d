package com.yy.android.sdkServices;

import com.yy.android.udbopensdk.entity.LoginAck;

/**
 * Holds the latest login reply, which the second-check screen reads.
 */
public class ContextInfo {

    /**
     * Created once when the class loads; lastLogAck is null until the first reply is set, and each
     * set replaces the last.
     */
    private static final ContextInfo INSTANCE = new ContextInfo();

    private LoginAck lastLogAck;

    public static ContextInfo getContext() {
        return INSTANCE;
    }

    public LoginAck getLastLogAck() {
        return lastLogAck;
    }

    public void setLastLogAck(LoginAck lastLogAck) {
        this.lastLogAck = lastLogAck;
    }
}
