// Stand-in for the maker's SDK type AuthenticationType: whose credentials a request carries.
package com.ua.sdk.authentication;

public enum AuthenticationType {
    USER
}
