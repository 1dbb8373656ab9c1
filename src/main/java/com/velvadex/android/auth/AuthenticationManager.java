/*
 * Adds a user_key Authorization header only to USER-type requests, and only while a user key is
 * stored; all other requests pass through unchanged.
 */
package com.velvadex.android.auth;

import com.velvadex.android.storage.UserInfo;
import com.ua.sdk.authentication.AuthenticationType;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Request;

/**
 * Adds the signed-in user's credentials to a request built with OkHttp.
 */
@Singleton
public class AuthenticationManager {

    @Inject
    public AuthenticationManager() {
    }

    public void addAuthentication(Request.Builder request, AuthenticationType type) {
        if (type == AuthenticationType.USER && UserInfo.getUserKey() != null) {
            // Builder.header replaces any Authorization header already set on the builder.
            request.header("Authorization", "user_key " + UserInfo.getUserKey());
        }
    }
}
