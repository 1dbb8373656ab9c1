// Stand-in for the Facebook SDK 3 SessionState (sign-in service): the states the stand-in Session goes through.
package com.facebook;

public enum SessionState {
    CREATED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
