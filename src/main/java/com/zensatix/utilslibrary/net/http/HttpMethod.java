/*
 * The two request methods an HttpRequest can carry.
 */
package com.zensatix.utilslibrary.net.http;

public enum HttpMethod {
    GET,
    POST
}
