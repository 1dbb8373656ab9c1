// Stand-in for the maker's SDK type UaException: a failure of an SDK call.
package com.ua.sdk;

public class UaException extends Exception {

    public UaException(String message) {
        super(message);
    }
}
