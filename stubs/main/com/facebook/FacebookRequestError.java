// Stand-in for the Facebook SDK 3.x class com.facebook.FacebookRequestError: the error a
// stand-in Request answers with (Response.getError()).
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
