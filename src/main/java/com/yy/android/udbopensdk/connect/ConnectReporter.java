package com.yy.android.udbopensdk.connect;

/**
 * Why a connection's key exchange failed.
 */
public class ConnectReporter {

    /**
     * ordinal() follows declaration order, so inserting a constant shifts those after it.
     */
    public enum ConnectErr {
        UNKNOWN,
        RSADECRYPTFAIL,
        PARSEKEYFAIL
    }
}
