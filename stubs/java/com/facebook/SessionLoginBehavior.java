// Stand-in for the Facebook SDK 3 SessionLoginBehavior (sign-in service): the stand-in Session shows no login
// screen, so the behaviour changes nothing.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}
