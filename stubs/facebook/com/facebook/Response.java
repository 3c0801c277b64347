// Stand-in for the Facebook SDK 3.x com.facebook.Response: handed to request callbacks; it carries nothing the app reads.
package com.facebook;

public class Response {
}
