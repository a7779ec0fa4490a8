/*
 * Declares an empty class with no fields or methods.
 */
package com.welbevo.app.http;

public class HttpUtils {

}
