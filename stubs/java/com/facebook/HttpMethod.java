// Stand-in for the Facebook SDK 3 HttpMethod (sign-in service): how a stand-in Request uses its Graph path.
package com.facebook;

public enum HttpMethod {
    /**
     * No DELETE here, unlike the SDK's enum.
     */
    GET, POST
}
