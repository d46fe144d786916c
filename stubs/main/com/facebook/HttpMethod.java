// Stand-in for the Facebook SDK 3.x enum com.facebook.HttpMethod: only GET is called.
package com.facebook;

public enum HttpMethod {
    GET
}
