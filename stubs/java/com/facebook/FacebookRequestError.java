// Stand-in for the Facebook SDK 3 FacebookRequestError (sign-in service): why a stand-in Request got no answer.
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // Gives only the message, unlike the SDK, whose toString also lists HTTP status, error
        // code and type.
        return errorMessage;
    }
}
