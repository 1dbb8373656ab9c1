// Stand-in for the Facebook SDK 3 android.FacebookError (sign-in service): a Graph error; the local Graph of the
// stand-in answers none.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
