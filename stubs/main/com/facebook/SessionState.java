// Stand-in for the Facebook SDK 3.x class com.facebook.SessionState (the SDK is not on Maven
// Central in a form this build can use). Only the states the stand-in Session passes through.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
